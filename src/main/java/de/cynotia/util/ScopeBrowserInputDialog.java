/*
 * Shows a modal dialog that asks for a node name and one of four node kinds, each kind shown as an
 * icon beside a radio button with indices 0 to 3, and enables only the kinds that the given parent
 * type allows. The constructor loads the icons and the locale-specific resource bundle, then calls
 * initialize, which builds the content through lazy getters, makes OK the default button, packs
 * and centers. OK checks the name and sets approved before disposing, while Cancel only disposes.
 * Callers read isApproved, getSelectedType and getNodeName once the dialog has closed.
 */
package de.cynotia.util;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.cynotia.orbconnection.IOrbConnection;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Dialog to enter Name and Caption, when users wants to create a new node in the 
 * Scope Browser
 */
public class ScopeBrowserInputDialog extends EscapeDlg {

	private static final long serialVersionUID = 1L;
	private static final String name = "ScopeBrowserInputDialog"; //$NON-NLS-1$
    /**
     * The constructor appends "_" and the locale's ISO3 language code, so a German locale loads
     * "de.cynotia.util.Util_deu".
     */
    private static final String ressourceBundleName = "de.cynotia.util.Util"; //$NON-NLS-1$

    private ParameterResourceBundle rb = null;
    private JPanel jContentPane = null;
    private JTextField jTextFieldName = null;
    private JButton jButtonOK = null;
    private JButton jButtonCancel = null;
    private JPanel jPanelCaption = null;

    /**
     * Holds the parent's kind using the constructor's 0 to 3 numbering, and getJPanelCaption reads
     * it only to decide which radio buttons to enable.
     */
    private int type;
    /** Indicates success or error */
    private boolean approved = false;
    /**
     * Both arrays have length 4, and index i in each array and the key suffix "icons.i" all refer
     * to the same node kind, so their order must stay aligned.
     */
    private JRadioButton[] jRadioButtonCaption = new JRadioButton[4];
    private Icon[] icons = new Icon[4];

    /**
     * This is the constructor of the dialog
     * @param orbconnection the current open orb connection
     * @param ctype	0 = Scope
     * 				1 = ConfigurationContext
     * 				2 = KeySpace
     *				3 = KeySpaceEntry
     */
    public ScopeBrowserInputDialog(IOrbConnection orbconnection, int ctype) {
        // The dialog is modal and owned by the application frame from LocaleGlobal.
        super(LocaleGlobal.getFrame(), true);
        type = ctype;
        URL iconURL;
        // create the icons array
        // Scope
        iconURL = ClassLoader.getSystemResource("pics/scope.gif");
        // The icon order sets the kind index that getSelectedType returns, so reordering these
        // lines changes which kind a caller gets.
        icons[0] = new ImageIcon(iconURL);
        // Config Context
        iconURL = ClassLoader.getSystemResource("pics/configcontext.gif");
        icons[1] = new ImageIcon(iconURL);
        // Key Space
        iconURL = ClassLoader.getSystemResource("pics/valuename.gif");
        icons[2] = new ImageIcon(iconURL);
        // Key Space entry
        iconURL = ClassLoader.getSystemResource("pics/value.gif");
        icons[3] = new ImageIcon(iconURL);
        // Loaded before initialize, because every getter reads its labels and mnemonics from rb.
        rb = new ParameterResourceBundle(ressourceBundleName + "_" + LocaleGlobal.getLocale().getISO3Language());
        // Runs last, because the getters it triggers need icons, type and rb to be set already.
        initialize();
    }

    private void initialize() {
        this.setTitle(rb.getString("ScopeBrowserInputDialog.title")); //$NON-NLS-1$
        this.setContentPane(getJContentPane());
        // With OK as the default button, Enter runs the same name checks as clicking OK.
        this.getRootPane().setDefaultButton(getJButtonOK());
        this.pack();
        // Comes after pack, because centering uses the window's current width and height.
        ScreenUtil.center(this);
    }

    /**
     * This method initializes jContentPane
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane() {
        if (jContentPane == null) {
            // define FormLayout
            FormLayout formlayout = new FormLayout(
                "d, 3dlu, r:m:grow, 3dlu, l:d:grow", //$NON-NLS-1$
                "d, 3dlu, d, 3dlu, d:grow, 3dlu, d" //$NON-NLS-1$
            );

            // define Constraints for every cell
            CellConstraints cc = new CellConstraints();

            // generate panel
            PanelBuilder panelbuilder;
            panelbuilder = new PanelBuilder(formlayout);
            panelbuilder.setDefaultDialogBorder();

            panelbuilder.addLabel(rb.getString("ScopeBrowserInputDialog.text"), cc.xyw(1, 1, 5)); //$NON-NLS-1$

            panelbuilder.addLabel(rb.getString("ScopeBrowserInputDialog.label.name"), cc.xy(1, 3)); //$NON-NLS-1$
            // The text field spans columns 3 to 5, so the name field runs across both button
            // columns.
            panelbuilder.add(getJTextFieldName(), cc.xyw(3, 3, 3));

            panelbuilder.add(getJPanelCaption(), cc.xyw(1, 5, 5));

            panelbuilder.add(getJButtonOK(), cc.xy(3, 7));
            panelbuilder.add(getJButtonCancel(), cc.xy(5, 7));

            jContentPane = panelbuilder.getPanel();
        }
        return jContentPane;
    }

    private JPanel getJPanelCaption() {
        if (jPanelCaption == null) {
            jPanelCaption = new JPanel(new FlowLayout(10));

            ButtonGroup group = new ButtonGroup();
            // Builds one radio button per icon and looks up its text at keys such as
            // "ScopeBrowserInputDialog.icons.2" and the matching ".mnemonic" key.
            for (int i = 0; i < icons.length; i++) {
                jRadioButtonCaption[i] =
                    new JRadioButton(rb.getString("ScopeBrowserInputDialog.icons." + i)); //$NON-NLS-1$
                jRadioButtonCaption[i].setMnemonic(
                    rb.getString("ScopeBrowserInputDialog.icons." + i + ".mnemonic").charAt(0)); //$NON-NLS-1$ //$NON-NLS-2$
                // The ButtonGroup lets only one kind be selected, so getSelectedType finds a
                // single index.
                group.add(jRadioButtonCaption[i]);

                JPanel panel = new JPanel(new BorderLayout(2, 2));
                panel.add(new JLabel(icons[i]), BorderLayout.WEST);
                panel.add(jRadioButtonCaption[i], BorderLayout.CENTER);
                jPanelCaption.add(panel);
            }
            // For type 0, kinds 0 to 2 stay enabled. For type 1, kinds 1 and 2 stay enabled. For
            // type 2 or 3, only kind 3 stays enabled.
            if (type < 2) {
                // an KeyspaceEntry cannot be created directly below a Scope or ConfigurationContext
                jRadioButtonCaption[3].setEnabled(false);
                if (type == 1) {
                    // an ConfigurationContext cannot contain an Scope
                    jRadioButtonCaption[0].setEnabled(false);
                }
            } else {
                // only a KeyspaceEntry can be created here
                jRadioButtonCaption[0].setEnabled(false);
                jRadioButtonCaption[1].setEnabled(false);
                jRadioButtonCaption[2].setEnabled(false);
            }
            // Preselects the first enabled kind, so type 1 starts with kind 1 selected and type 3
            // starts with kind 3 selected.
            for (int i = 0; i < jRadioButtonCaption.length; i++) {
                if (jRadioButtonCaption[i].isEnabled()) {
                    jRadioButtonCaption[i].setSelected(true);
                    break;
                }
            }
        }
        return jPanelCaption;
    }

    /**
     * This method initializes jTextFieldName
     *
     * @return javax.swing.JTextField
     */
    private JTextField getJTextFieldName() {
        if (jTextFieldName == null) {
            jTextFieldName = new JTextField();
        }
        return jTextFieldName;
    }

    /**
     * This method initializes jButtonOK
     *
     * @return javax.swing.JButton
     */
    private JButton getJButtonOK() {
        if (jButtonOK == null) {
            jButtonOK = new JButton(rb.getString("ScopeBrowserInputDialog.button.ok")); //$NON-NLS-1$
            jButtonOK.setMnemonic(rb.getString("ScopeBrowserInputDialog.button.ok.mnemonic").charAt(0)); //$NON-NLS-1$
            jButtonOK.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The trim makes a name of only spaces count as empty, but getNodeName still
                    // returns the untrimmed text.
                    if (getJTextFieldName().getText().trim().equals("")) { //$NON-NLS-1$
                        JOptionPane.showMessageDialog(
                            LocaleGlobal.getFrame(),
                            rb.getString("ScopeBrowserInputDialog.error.name.empty.text"), //$NON-NLS-1$
                            rb.getString("ScopeBrowserInputDialog.error.name.title"), //$NON-NLS-1$
                            JOptionPane.ERROR_MESSAGE);
                        // Returning leaves the dialog open with approved still false.
                        return;
                    }
                    // A '.' or ':' is rejected unless kind 3 is selected, so "a.b" passes as kind
                    // 3 but is refused as kind 0.
                    if (!(jRadioButtonCaption[3].isSelected())
                        && (getJTextFieldName().getText().contains(".")
                            || getJTextFieldName().getText().contains(":"))) {
                        JOptionPane.showMessageDialog(
                            LocaleGlobal.getFrame(),
                            rb.getString("ScopeBrowserInputDialog.error.name.char.text"), //$NON-NLS-1$
                            rb.getString("ScopeBrowserInputDialog.error.name.title"), //$NON-NLS-1$
                            JOptionPane.ERROR_MESSAGE);
                        return;
                    }

                    // Set before dispose, so the flag is already true once the dialog has closed.
                    approved = true;
                    dispose();
                }
            });
        }
        return jButtonOK;
    }

    /**
     * This method initializes jButtonCancel
     *
     * @return javax.swing.JButton
     */
    private JButton getJButtonCancel() {
        if (jButtonCancel == null) {
            jButtonCancel = new JButton(rb.getString("ScopeBrowserInputDialog.button.cancel")); //$NON-NLS-1$
            jButtonCancel.setMnemonic(rb.getString("ScopeBrowserInputDialog.button.cancel.mnemonic").charAt(0)); //$NON-NLS-1$
            jButtonCancel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Closes without touching approved, so isApproved stays false.
                    dispose();
                }
            });
        }
        return jButtonCancel;
    }

    // ==========================================================================
    //
    // Methods
    //
    // ==========================================================================

    /**
     * @return <tt>true</tt> if the user has approved, otherwise <tt>false</tt>.
     */
    public boolean isApproved() {
        // Stays false until OK has passed both name checks.
        return approved;
    }

    /**
     * 
     * @return the index of the selected type
     */
    public int getSelectedType() {
        // Returns the index of the first selected button, which matches the icon and kind
        // numbering.
        for (int i = 0; i < jRadioButtonCaption.length; i++) {
            if (jRadioButtonCaption[i].isSelected())
                return i;
        }
        // Returns 4, a value outside the range 0 to 3, when no button is selected.
        return jRadioButtonCaption.length;
    }
    /** 
     * 
     * @return the given node name 
     * */
    public String getNodeName() {
    	// Returns the field's raw text, including any leading or trailing spaces.
    	return getJTextFieldName().getText();
    	
    }
}
