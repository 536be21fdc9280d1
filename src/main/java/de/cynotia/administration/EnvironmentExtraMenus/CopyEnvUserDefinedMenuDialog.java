package de.cynotia.administration.EnvironmentExtraMenus;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.cynotia.administration.AdminClient;
import de.cynotia.bitinterface.IAccessDenied;
import de.cynotia.bitinterface.IAdministration;
import de.cynotia.bitinterface.IBadInvocationOrder;
import de.cynotia.bitinterface.IConstraintViolation;
import de.cynotia.bitinterface.IFatalError;
import de.cynotia.bitinterface.IInvalidObjectReference;
import de.cynotia.bitinterface.INoPrivilege;
import de.cynotia.bitinterface.INotFound;
import de.cynotia.bitinterface.IParamError;
import de.cynotia.bitinterface.ITransactionRolledback;
import de.cynotia.bitinterface.IUnknownError;
import de.cynotia.util.CancelButton;
import de.cynotia.util.EscapeDlg;
import de.cynotia.util.FocusPolicy;
import de.cynotia.util.ScreenUtil;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialog with a single source list. OK stays disabled and out of the focus order until at least
 * one entry is selected.
 */
public class CopyEnvUserDefinedMenuDialog extends EscapeDlg {

  private static final long serialVersionUID = 4481563442855144905L;

  private AdminClient ParentContainer = null;

  /** Referenz auf die Administrationsschnittstelle */
  IAdministration administration = null;

  /** Liste der Quell-Elemente */
  private JList sourceWsList = null;

  private JButton okButton;
  private CancelButton cancelButton;

  private FocusPolicy focusPolicy;

  /**
   * Konstruktor.
   * @param frame
   * @param modal
   * @param administration
   * @throws IParamError
   * @throws IConstraintViolation
   * @throws IAccessDenied
   * @throws INotFound
   * @throws INoPrivilege
   * @throws IFatalError
   * @throws IInvalidObjectReference
   * @throws ITransactionRolledback
   * @throws IUnknownError
   * @throws IBadInvocationOrder
   */
  public CopyEnvUserDefinedMenuDialog(Frame frame, boolean modal,
      IAdministration administration) throws IParamError, IConstraintViolation,
          IAccessDenied, INotFound, INoPrivilege, IFatalError,
          IInvalidObjectReference, ITransactionRolledback, IUnknownError,
          IBadInvocationOrder {
    super(frame, modal);
    // The frame must be an AdminClient; any other Frame throws a ClassCastException here.
    this.ParentContainer = (AdminClient) frame;
    this.administration = administration;

    initComponents();
  }

  /**
   * Erzeugt die Komponenten.
   */
  private void initComponents() {
    FormLayout layout = new FormLayout(
        // columns
        "pref:grow, 16dlu, pref",
        // Zeilen
        "pref, 4dlu, pref, 4dlu:grow");

    setTitle(AdminClient.rb.getString("MENU_COPY_DLG_TITLE"));

    // create the panel builder
    PanelBuilder builder = new PanelBuilder(layout);

    // set default border
    builder.setDefaultDialogBorder();

    // get reusable constraints
    CellConstraints constraints = new CellConstraints();

    // create OK, Cancel button
    okButton = new JButton(AdminClient.rb.getString("USER_DLG_OK_BTN"));
    // charAt(0) throws if the mnemonic resource is empty.
    okButton.setMnemonic(AdminClient.rb.getString("USER_DLG_OK_BTN_MNC")
        .charAt(0));
    // Starts disabled because nothing is selected yet; check4OK is the only place that enables it.
    okButton.setEnabled(false);
    cancelButton =
        new CancelButton(AdminClient.rb.getString("USER_DLG_CANCEL_BTN"));
    cancelButton.setMnemonic(AdminClient.rb
        .getString("USER_DLG_CANCEL_BTN_MNC").charAt(0));

    // add action listeners to buttons
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onCancel();
      }
    });
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onOK();
      }
    });

    // add components
    builder.addSeparator(AdminClient.rb.getString("MENU_COPY_DLG_NAME_LBL"),
        constraints.xy(1, 1));

    sourceWsList = new JList();
    sourceWsList.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        check4OK();
      }
    });
    builder.add(new JScrollPane(sourceWsList), constraints.xy(1, 3));

    builder.add(okButton, constraints.xy(3, 1));
    builder.add(cancelButton, constraints.xy(3, 3));

    // get panel
    JPanel panel = builder.getPanel();
    // set panel to dialog
    getContentPane().add(panel);

    // Der FocusPolicy bestimmen wir nacheinander welche Komponente wie ab
    // welchem Zeitpunkt
    // fokusierbar sein sollen
    ArrayList<Component> componentList = new ArrayList<Component>();
    // The OK button is left out of the initial focus order; check4OK inserts it when a selection
    // exists and removes it again when there is none.
    componentList.add(sourceWsList);
    componentList.add(cancelButton);

    focusPolicy = new FocusPolicy(componentList);
    setFocusTraversalPolicy(focusPolicy);
    // As default button, Enter triggers OK only while it is enabled.
    getRootPane().setDefaultButton(okButton);
    // pack() must run before centering, so that getWidth and getHeight return the packed size.
    pack();

    // Fenster zentriert darstellen
    ScreenUtil.center(this, getWidth(), getHeight());
  } // initComponents

  /**
   * Aktiviert den OK-Button nur bei vorhandener Auswahl und nimmt ihn in die
   * Fokusreihenfolge auf bzw. entfernt ihn daraus.
   */
  private void check4OK() {
    boolean flagEnabled = false;
    // valueChanged can fire several times during one selection gesture, because
    // getValueIsAdjusting is not checked. Every step here must therefore tolerate repeated calls.
    if (sourceWsList.getSelectedIndices().length > 0) {
      flagEnabled = true;
      // Der Fokus setzt sich nun auf den OK-Button
      if (focusPolicy.getFocusOrderNumber(okButton) == -1) {
        int componentCount = focusPolicy.getFocusableComponentCount();
        // With the list and the cancel button registered, the count is 2, so OK is added at
        // position 1.
        focusPolicy.addFocusableComponent(okButton, componentCount - 1);
      }
    } else {
      focusPolicy.removeFocusableComponent(okButton);
    }
    okButton.setEnabled(flagEnabled);
  }

  /**
   * Cancel-Button - Aktion - schließt den Dialog.
   */
  private void onCancel() {
    dispose();
  }

  /**
   * OK-Button - Aktion - derzeit ohne Wirkung.
   */
  private void onOK() {
  }

  /** Behandlung der Escape-Taste */
  protected void performESCAction() {
    // Escape behaves exactly like Cancel: the dialog is disposed and nothing is sent.
    this.onCancel();
  }
}
