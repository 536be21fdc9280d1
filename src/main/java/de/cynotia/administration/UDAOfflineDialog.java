/*
 * Asks the user whether an operation over a number of items should run offline, online or not at
 * all, and records the choice as 0 (cancel), 1 (offline) or 2 (online). The constructor loads a
 * language-specific resource bundle and builds the components, which show a message filled with
 * the item count and a threshold text from that bundle. Each button stores its code and disposes
 * the dialog, so callers read doOffline() once the dialog has closed.
 */
package de.cynotia.administration;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.cynotia.util.EscapeDlg;
import de.cynotia.util.ParameterResourceBundle;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class UDAOfflineDialog extends EscapeDlg {

  private static final long serialVersionUID = 1L;
  private static final String name = "UDAOfflineDialog";
  private static final String ressourceBundleName = "de.cynotia.administration.AdminClient";
  private ParameterResourceBundle rb;
  /**
   * Stays 0 unless the Offline or Online button is pressed.
   */
  private int doOffline = 0;
  private int itemCount = 0;
  private JPanel dialogPane;
  private JPanel contentPanel;
  private JLabel label1;
  private JPanel buttonBar;
  private JButton onlineButton;
  private JButton offlineButton;
  private JButton cancelButton;

  public UDAOfflineDialog(IAdminClient theApp, String title, int itemCount) {
    super(theApp.getFrame(), true);
    // The bundle name is the base name plus an underscore and the locale's three-letter ISO
    // language code.
    this.rb = new ParameterResourceBundle(ressourceBundleName + "_" + theApp.getLocale().getISO3Language());
    this.itemCount = itemCount;
    // itemCount must be assigned before this call because the message text is built from it.
    initComponents(title);
  }

  /**
   * 
   * @return 0 for CANCEL, 1 for OFFLINE or 2 for ONLINE.
   */
  public int doOffline() {
    return doOffline;
  }

  private void cancelButtonActionPerformed(ActionEvent e) {
    doOffline = 0;
    dispose();
  }

  private void offlineButtonActionPerformed(ActionEvent e) {
    doOffline = 1;
    dispose();
  }

  private void onlineButtonActionPerformed(ActionEvent e) {
    doOffline = 2;
    dispose();
  }

  private void initComponents(String title) {
    dialogPane = new JPanel();
    contentPanel = new JPanel();
    label1 = new JLabel();
    buttonBar = new JPanel();
    onlineButton = new JButton();
    offlineButton = new JButton();
    cancelButton = new JButton();

    // ======== this ========
    CellConstraints cc = new CellConstraints();

    setTitle(title);
    Container contentPane = getContentPane();
    contentPane.setLayout(new BorderLayout());

    // ======== dialogPane ========
    {
      dialogPane.setBorder(Borders.DIALOG_BORDER);
      dialogPane.setLayout(new BorderLayout());

      // ======== contentPanel ========
      {
        contentPanel.setLayout(new FormLayout("pref", "pref"));

        // ---- label1 ----
        Integer _itemCount = new Integer(itemCount);
        String treshhold = rb.getString("UDAOfflineDialog.treshhold");
        // The first argument is the item count and the second the threshold text, both substituted
        // into the localized message.
        String infoText = rb.getString("UDAOfflineDialog.infotext", _itemCount.toString(), treshhold);
        label1.setText(infoText);
        contentPanel.add(label1, cc.xy(1, 1));
      }
      dialogPane.add(contentPanel, BorderLayout.CENTER);

      // ======== buttonBar ========
      {
        buttonBar.setBorder(Borders.BUTTON_BAR_GAP_BORDER);
        // Column 1 grows and pushes the buttons to the right; the buttons sit in columns 3, 5 and
        // 7 with 4dlu gap columns between them.
        buttonBar.setLayout(new FormLayout("pref:grow, 4dlu, pref, 4dlu, pref, 4dlu, pref, 4dlu, pref", "pref"));

        // ---- offlineButton ----
        offlineButton.setText("Offline");
        offlineButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            offlineButtonActionPerformed(e);
          }
        });
        buttonBar.add(offlineButton, cc.xy(3, 1));

        // ---- onlineButton ----
        onlineButton.setText("Online");
        onlineButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            onlineButtonActionPerformed(e);
          }
        });
        buttonBar.add(onlineButton, cc.xy(5, 1));

        // ---- cancelButton ----
        cancelButton.setText(rb.getString("UDAOfflineDialog.button.cancel"));
        cancelButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            cancelButtonActionPerformed(e);
          }
        });
        buttonBar.add(cancelButton, cc.xy(7, 1));
      }
      dialogPane.add(buttonBar, BorderLayout.SOUTH);
    }
    contentPane.add(dialogPane, BorderLayout.CENTER);
    pack();
    // Packing first gives the dialog its final size, so centring over the owner uses the right
    // dimensions.
    setLocationRelativeTo(getOwner());
  }
}
