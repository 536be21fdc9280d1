/*
 * Modal dialog that creates an enum type in a given workspace from a name, a default element and
 * an optional description. OK stays disabled until both the name and the default element are
 * non-empty, and each edit to either field re-checks this through a document listener. onOK
 * creates the type, narrows the returned reference to IEnumType and writes the description back
 * through set_BaseInfo. The dialog is disposed only after success. On failure it shows an error
 * and stays open for another attempt.
 */
package de.cynotia.administration;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.cynotia.bitinterface.ENUMTYPE_INFO;
import de.cynotia.bitinterface.IAccessDenied;
import de.cynotia.bitinterface.IBadInvocationOrder;
import de.cynotia.bitinterface.IConstraintViolation;
import de.cynotia.bitinterface.IEnumType;
import de.cynotia.bitinterface.IEnumTypeHelper;
import de.cynotia.bitinterface.IFatalError;
import de.cynotia.bitinterface.IInvalidObjectReference;
import de.cynotia.bitinterface.INoPrivilege;
import de.cynotia.bitinterface.INotFound;
import de.cynotia.bitinterface.IParamError;
import de.cynotia.bitinterface.ITransactionRolledback;
import de.cynotia.bitinterface.IUnknownError;
import de.cynotia.bitinterface.IWorkspace;
import de.cynotia.util.CancelButton;
import de.cynotia.util.EscapeDlg;
import de.cynotia.util.ScreenUtil;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.SystemException;

public class CreateEnumTypeDialog extends EscapeDlg
{
	private static final long serialVersionUID = 1L;
	/**
	 * Supplied by the caller; this dialog only uses it and never closes it.
	 */
	private IWorkspace workspace = null;
    private JButton       okButton;
    private CancelButton  cancelButton;
    private JTextField    nameTextField;
    private JTextField    defaultElementTextField;
    private JTextArea     descriptionTextArea;

	/** Creates the dialog
	 *  @param parent The parent dialog
	 */
	CreateEnumTypeDialog(JDialog parent, IWorkspace ws)
	{
		// Always modal, whatever the caller's context.
		super(parent, true);

		workspace = ws;

		initComponents();
	}

	private void initComponents()
	{
		ResourceBundle rb = AdminClient.rb;

		// Row 12 is the only growing row, so extra height goes to the description area, which
		// spans rows 11 and 12.
		FormLayout layout = new FormLayout
		(
		//   col1   col2   col3    col4   col5   col6   col7
			"pref,  4dlu,  pref, 8dlu:grow,  pref, 4dlu, pref",

		//   row 1  row2    row3     row4     row5     row6         row7
		//   row8   row9    row10    row11    row12    row13        row14
			"pref, 4dlu, pref,    4dlu,    pref,    4dlu,      pref, " +
			"8dlu, pref, 4dlu,    pref,    pref:grow, 8dlu,     pref"
		);

		PanelBuilder builder = new PanelBuilder(layout);
		builder.setDefaultDialogBorder();

		CellConstraints cc = new CellConstraints();

		setTitle(rb.getString("ENUMTYPE_CREATE_DLG_TITLE"));

		// Buttons
		okButton = new JButton(rb.getString("USER_DLG_OK_BTN"));
		okButton.setMnemonic(rb.getString("USER_DLG_OK_BTN_MNC").charAt(0));
		// Starts disabled because both required fields are empty at this point.
		okButton.setEnabled(false);
		cancelButton = new CancelButton(rb.getString("USER_DLG_CANCEL_BTN"));
		cancelButton.setMnemonic(rb.getString("USER_DLG_CANCEL_BTN_MNC").charAt(0));
	
		// All three document events are routed to the check, so typing, deleting and attribute
		// changes all refresh the OK state.
		nameTextField = new JTextField(60);
		nameTextField.getDocument().addDocumentListener(
			new DocumentListener() {
				public void insertUpdate(DocumentEvent e) {onNameTextField();}
				public void removeUpdate(DocumentEvent e) {onNameTextField();}
				public void changedUpdate(DocumentEvent e){onNameTextField();}
			}
		);
		defaultElementTextField = new JTextField(60);
		defaultElementTextField.getDocument().addDocumentListener(
				new DocumentListener() {
					public void insertUpdate(DocumentEvent e) {onDefaultElementTextField();}
					public void removeUpdate(DocumentEvent e) {onDefaultElementTextField();}
					public void changedUpdate(DocumentEvent e){onDefaultElementTextField();}
				}
		);
	
		descriptionTextArea = new JTextArea(6, 60);
	
		// Nothing has been created yet, so cancelling only has to close the window.
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
			// 	 This must be the cancel button, kill the window
				dispose();
			};
		}
		);

		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onOK();
			};
		}
		);

		// Name
		builder.add(new JLabel(rb.getString("NAMEDESC_DLG_NAME_LBL")), cc.xy(1, 1));
		builder.add(nameTextField, cc.xywh(1,3, 7, 1));

		// Default Element
		builder.add(new JLabel(rb.getString("ENUMTYPE_CREATE_DLG_DEFAULT_LBL")), cc.xy(1, 5));
		builder.add(defaultElementTextField, cc.xywh(1,7, 7, 1));

		// Description TextArea
		builder.add(new JLabel(rb.getString("NAMEDESC_DLG_DESC_LBL")), cc.xy(1, 9));
		builder.add(new JScrollPane(descriptionTextArea), cc.xywh(1, 11, 7, 2));

		// Buttons
		builder.add(okButton,             cc.xy(5, 14));
		builder.add(cancelButton,         cc.xy(7, 14));

		JPanel panel = builder.getPanel();
		// The fixed preferred size feeds pack, and the resulting size then becomes the minimum
		// size.
		panel.setPreferredSize(new Dimension(700,250));
		getContentPane().add(panel);
		
		this.getRootPane().setDefaultButton(okButton);

		pack();
		int width  = this.getWidth();
		int height = this.getHeight();
		ScreenUtil.center(this,width,height);
		setMinimumSize(new Dimension(width,height));
	}
	
	/**
	 * Both fields are tested, so the order of typing does not matter; for example a name "Color"
	 * with an empty default element keeps OK disabled.
	 */
	private void onNameTextField() {
		if (nameTextField.getText().length() > 0 && defaultElementTextField.getText().length() > 0) {
			okButton.setEnabled(true);
		}
		else {
			okButton.setEnabled(false);
		}
	}
	
	/**
	 * Applies the same rule as onNameTextField, so an edit in either field gives the same result.
	 */
	private void onDefaultElementTextField() {
		if (nameTextField.getText().length() > 0 && defaultElementTextField.getText().length() > 0) {
			okButton.setEnabled(true);
		}
		else {
			okButton.setEnabled(false);
		}

	}
	
	private void onOK(){
		try {
			// The description is not part of the creation call; it is applied afterwards through
			// set_BaseInfo.
			ENUMTYPE_INFO enumtypeInfo = workspace.CreateEnumType(nameTextField.getText(), defaultElementTextField.getText(), null, 1);

			IEnumType enumtype = IEnumTypeHelper.narrow(enumtypeInfo.appservbase.base.obj);

			// The returned info struct is edited locally and written back whole; 512L is passed to
			// set_BaseInfo as given.
			enumtypeInfo.appservbase.base.description = descriptionTextArea.getText();
			enumtype.set_BaseInfo(enumtypeInfo.appservbase.base, 512L);

			// Reached only when creation and the description update both succeed; otherwise the
			// dialog stays open with its input kept.
			dispose();
		} catch (IParamError e) {
			// Each interface exception shows its Text and leaves the dialog open.
			AdminClient.showErrorDialog(
					this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
		} catch (IConstraintViolation e) {
			AdminClient.showErrorDialog(
					this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
		} catch (IAccessDenied e) {
			AdminClient.showErrorDialog(
					this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
		} catch (INotFound e) {
			AdminClient.showErrorDialog(
					this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
		} catch (INoPrivilege e) {
			AdminClient.showErrorDialog(
					this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
		} catch (IFatalError e) {
			AdminClient.showErrorDialog(
					this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
		} catch (IInvalidObjectReference e) {
			AdminClient.showErrorDialog(
					this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
		} catch (ITransactionRolledback e) {
			AdminClient.showErrorDialog(
					this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
		} catch (IUnknownError e) {
			AdminClient.showErrorDialog(
					this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
		} catch (IBadInvocationOrder e) {
			AdminClient.showErrorDialog(
					this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
		} catch (NO_PERMISSION e) {
			// NO_PERMISSION is a subclass of SystemException and must be caught first, or this
			// clause would be unreachable and would not compile.
			AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), AdminClient.rb.getString("ERR_NO_PERMISSION"));
		} catch (SystemException e) {
			// Any other CORBA system failure is shown through its toString text.
			AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.toString());
		}

	}
}
