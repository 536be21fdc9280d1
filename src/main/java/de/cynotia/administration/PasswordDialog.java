/*
 * Logon dialog that collects a user name and password and shows the target domain and server
 * context. The constructor prefills the user, lays out the form and wires OK and Cancel. onOk
 * stores the entries in the public fields and closes only when both are non-empty; otherwise it
 * shows a message and the dialog stays open. Callers check wasCanceled and then read
 * strUserEntered and strPasswordEntered.
 */
package de.cynotia.administration;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.cynotia.util.CancelButton;
import de.cynotia.util.EscapeDlg;
import de.cynotia.util.GUIHelper;
import de.cynotia.util.JExtendedTextField;
import de.cynotia.util.ScreenUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * Password dialog to enter login information.
 */

public class PasswordDialog extends EscapeDlg {

	private static final long serialVersionUID = 1L;
	private static final String defaultUser = "Administrator";
	
	/**
	 * False until Cancel or performESCAction sets it; onOk clears it again.
	 */
	private boolean isCanceld = false;
	private JExtendedTextField userTextField;
	private JPasswordField userPasswordField;
    /**
     * These public fields stay empty until OK succeeds with both a user and a password.
     */
    public String strUserEntered = "";
    public String strPasswordEntered = "";
	
	private String strDomain = null;
    private String strServerContext = null;
    private AdminClient theApp;

	public PasswordDialog(AdminClient theApp, String title, boolean modal, String strDomain, String strServerContext, boolean dummy) {
		super(theApp, title, modal);

		this.theApp = theApp;
		this.strDomain = strDomain;
		this.strServerContext = strServerContext;
		
		JButton okBtn = new JButton(AdminClient.rb.getString("LOGON_DLG_LOGON_BTN"));
		okBtn.setMnemonic(AdminClient.rb.getString("LOGON_DLG_LOGON_BTN_MNC").charAt(0));
		CancelButton cancelBtn = new CancelButton(AdminClient.rb.getString("LOGON_DLG_CANCEL_BTN"));
		cancelBtn.setMnemonic(AdminClient.rb.getString("LOGON_DLG_CANCEL_BTN_MNC").charAt(0));

		String text = "";
		// When dummy is set, both the user field and the password field get the default user name.
		// Otherwise the user comes from the UserName program argument, falling back to the
		// default, and the password starts empty.
		if (dummy == true) {
			text = defaultUser;
		} else {
			text = this.theApp.getArgumentManager().GetArgument("UserName", defaultUser);
		}
		
		userTextField = new JExtendedTextField(text);
		userPasswordField = new JPasswordField(dummy == true ? text : "", 40);

		JLabel userLabel = new JLabel(AdminClient.rb.getString("LOGON_DLG_USER_LBL"));
		GUIHelper.setMnemonic(userLabel, userTextField, AdminClient.rb.getString("LOGON_DLG_USER_LBL_MNC"));
		JLabel pwdLabel = new JLabel(AdminClient.rb.getString("LOGON_DLG_PWD_LBL"));
		GUIHelper.setMnemonic(pwdLabel, userPasswordField, AdminClient.rb.getString("LOGON_DLG_PWD_LBL_MNC"));
		
		// The columns are labels, a growing value column, a gap and a button column. The buttons
		// sit in column 5, beside the domain and server-context rows.
		FormLayout layout = new FormLayout(
        		"pref, 4dlu, pref:grow, 8dlu, min",
        		"pref, 2dlu, pref, 2dlu, pref, 2dlu, pref");
		JPanel panel = new JPanel(layout);
		panel.setBorder(Borders.DIALOG_BORDER);
        CellConstraints cc = new CellConstraints();
       
        panel.add(new JLabel(AdminClient.rb.getString("STATUS_DOMAIN_LBL")),	cc.xy(1,1));
		panel.add(new JLabel(strDomain),										cc.xy(3,1));

        panel.add(new JLabel(AdminClient.rb.getString("STATUS_SERVERCONTEXT_LBL")), cc.xy(1,3));		
		panel.add(new JLabel(strServerContext),									cc.xy(3,3));		
		
		panel.add(okBtn,														cc.xy(5,1));
		panel.add(cancelBtn,													cc.xy(5,3));
		
		panel.add(userLabel, 													cc.xy(1,5));
		panel.add(userTextField,												cc.xy(3,5));
		
		panel.add(pwdLabel, 	cc.xy(1,7));
		panel.add(userPasswordField,											cc.xy(3,7));

		getContentPane().add(panel);
		
		okBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onOk();
			}
		});

		cancelBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onCancel();
			}
		});

		// Pressing Enter runs onOk.
		this.getRootPane().setDefaultButton(okBtn);
		this.setResizable(false);
		pack();
		
		ScreenUtil.center(this, getWidth(), getHeight());

		// Focus goes to the password field, the one field left empty when dummy is false.
		userPasswordField.requestFocus();
	}

	/**
	 * Only strings longer than one character replace the fields, so empty or one-character values
	 * keep the prefilled text. For example, setUserPW("", "x") changes nothing.
	 */
	public void setUserPW(String user, String password) {
		if (user.length() > 1) {
			userTextField.setText(user);
		}
		if (password.length() > 1) {
			userPasswordField.setText(password);
		}
	}

	/* --- Action handling ---------------------------------------------------------------------- */
	
	private void onCancel() {
		this.isCanceld = true;
		this.dispose();
	}

	/**
	 * Marks the dialog as canceled without disposing it, so wasCanceled reports true afterwards.
	 */
	protected void performESCAction() {
		this.isCanceld = true;
	}
	
	public boolean wasCanceled() {
		return this.isCanceld;
	}
	
	private void onOk() {
		this.isCanceld = false;
		
		String u = userTextField.getText();
		char  [] passwordChar = userPasswordField.getPassword();
		// The password characters are copied into a String, which ends up in a public field.
		String p = new String(passwordChar);
		
		// Both fields are required. For example, a filled user with an empty password shows the
		// message, and the dialog stays open with isCanceld false.
		if ((u.length() > 0) && (p.length() > 0)) {
			strUserEntered = u;
			strPasswordEntered = p;
			this.dispose();
		} else {
			JOptionPane.showMessageDialog(
					this, 
					AdminClient.rb.getString("LOGON_DLG_ERR_MISSING_INFO"), 
					AdminClient.rb.getString("LOGON_DLG_ERR_MISSING_INFO_TITLE"), 
					JOptionPane.INFORMATION_MESSAGE);
		}
	}
}
