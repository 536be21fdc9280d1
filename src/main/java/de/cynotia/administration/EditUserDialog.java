/*
 * Builds a modal Swing dialog that edits one user's attributes, password and group memberships
 * through the application's CORBA session and applies the changes via the user administration
 * model. The constructor takes the user from a given USER_INFO, or logs in a separate admin
 * session and looks the user up (auto-login mode). It then loads the user's groups into the table
 * model, builds the form, and fills the fields. OK validates the passwords and calls setUserInfo,
 * which also sets isOK. Cancel and window closing just dispose the dialog. In auto-login mode
 * every exit path, and a successful save, logs that session off again.
 */
package de.cynotia.administration;

import de.cynotia.bitinterface.GROUP_INFO;
import de.cynotia.bitinterface.IAccessDenied;
import de.cynotia.bitinterface.IBadInvocationOrder;
import de.cynotia.bitinterface.IConstraintViolation;
import de.cynotia.bitinterface.IFatalError;
import de.cynotia.bitinterface.IInvalidObjectReference;
import de.cynotia.bitinterface.INoPrivilege;
import de.cynotia.bitinterface.INotFound;
import de.cynotia.bitinterface.IParamError;
import de.cynotia.bitinterface.ISession;
import de.cynotia.bitinterface.ITransactionRolledback;
import de.cynotia.bitinterface.IUnknownError;
import de.cynotia.bitinterface.IUser;
import de.cynotia.bitinterface.IUserHelper;
import de.cynotia.bitinterface.USER_INFO;
import de.cynotia.orbconnection.OrbConnection;
import de.cynotia.orbconnection.OrbConnectionException;
import de.cynotia.util.CancelButton;
import de.cynotia.util.EscapeDlg;
import de.cynotia.util.GUIHelper;
import de.cynotia.util.JExtendedTextField;
import de.cynotia.util.ScreenUtil;
import de.cynotia.util.tablesorting.SQSSortableJTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.omg.CORBA.SystemException;
import org.omg.CORBA.UserException;

/**
 * Dialog zum Bearbeiten der Attribute eines Nutzers und seiner
 * Gruppenmitgliedschaften.
 */
public class EditUserDialog extends EscapeDlg implements ListSelectionListener {

	private static final long serialVersionUID = 1L;
	/**
	 * Owning frame, cast from the constructor's parent; it supplies the ORB connection, status
	 * model and user admin model.
	 */
	private AdminClient theApp = null;
	/**
	 * Set true only after setUserInfo has stored the changes; callers read it through isOK() once
	 * the dialog is hidden.
	 */
	private boolean isOK = false;
	private String mName = null;
	private String mFullName = null;
	private String mDescription = null;
	private String mPhone = null;
	private String mEMail = null;
	/**
	 * Shown in the old-password field; stays null in auto-login mode, so that field starts empty.
	 */
	private String mPWDFiller = null;
	private JPanel mAttributesButtonsPanel = null;
	private JPanel mGroupsPanel = null;
	private JLabel mGroupLabel = null;
	private JPanel mGroupsButtonsPanel = null;
	private JPanel mInnerGroupsButtonsPanel = null;
	private JButton mAddButton = null;
	private JButton mRemoveButton = null;
	private JScrollPane mGroupListScrollPane = null;
	private SQSSortableJTable mGroupTable;
	/**
	 * Holds the GROUP_INFO entries shown in mGroupTable; fillMemberList and the add/remove buttons
	 * change it, and getMembers reads it back.
	 */
	private AkteurListModel mGroupTableModel = new AkteurListModel(AkteurListModel.MODE.GROUP);
	private USER_INFO mUserInfo = null;
	private IUser mUser = null;
	/**
	 * True when the constructor opened its own admin session; logoffAutoLogin only acts in that
	 * case.
	 */
	private boolean mAutoLogin = false;
	/**
	 * Stays false if loading the groups failed, so setUserInfo then leaves memberships untouched
	 * instead of sending an incomplete list.
	 */
	private boolean mMembersLoaded = false;
	private JPasswordField passwordField;
	private JLabel nameLabel;
	private JExtendedTextField descriptionTextField;
	private JPanel labelPanel;
	private JPanel innerButtonsPanel;
	private JPanel attributesPanel;
	private JButton okButton;
	private CancelButton cancelButton;
	private JPanel fieldPanel;
	private JExtendedTextField fullNameTextField;
	private JLabel password2Label;
	private JLabel oldPasswordLabel;
	private JLabel descriptionLabel;
	private JExtendedTextField phoneTextField;
	private JLabel phoneLabel;
	private JExtendedTextField emailTextField;
	private JLabel emailLabel;
	private JPanel buttonsPanel;
	private JPasswordField password2Field;
	private JPasswordField oldPasswordField;
	private JLabel passwordLabel;
	private JExtendedTextField nameTextField;
	private JLabel fullNameLabel;
	
	/**
	 * Konstruktor eines Dialogs zum Editieren von Nutzerattributen. Ist
	 * userInfo null, wird mit Name und Passwort eine Admin-Session geöffnet
	 * und der Nutzer darüber ermittelt.
	 *
	 * @param parent
	 *            Das parent-Frame
	 * @param modal
	 *            Steuert das Verhalten des Fenstermanagers für den Dialog
	 * @param userInfo
	 *            USER_INFO-Objekt des zu editierenden Nutzers
	 * @param name
	 *            Name des Nutzers
	 * @param pwdFiller
	 *            Passwort zur Anmeldung, falls userInfo null ist, sonst
	 *            Platzhalter-String für das Feld des alten Passworts.
	 */
	public EditUserDialog(Frame parent, boolean modal, USER_INFO userInfo, String name, String pwdFiller) {
		super(parent, modal);
		// The parent must be an AdminClient; any other Frame throws ClassCastException here.
		theApp = (AdminClient) parent;
		// A null userInfo selects auto-login mode: name and pwdFiller are used as login
		// credentials for a new admin session.
		if (userInfo == null) {
			mUserInfo = getUserInfo(name, pwdFiller);
			mAutoLogin = true;
			if (mUserInfo == null) { // no user to edit (getUserInfo shows the server's error): the dialog is not built
				theApp.theOrbConnection.logoffContext();
				theApp.getStatusModel().update();
				return;
			}
		} else {
			mUserInfo = userInfo;
			mPWDFiller = pwdFiller;
		}
		// From here on, both modes work on mUserInfo; the copied strings are only the initial
		// field values.
		mUser = IUserHelper.narrow(mUserInfo.akteur.base.obj);
		mName = mUserInfo.akteur.base.name;
		mFullName = mUserInfo.full_name;
		mDescription = mUserInfo.akteur.base.description;
		mPhone = mUserInfo.phone;
		mEMail = mUserInfo.email;
		// Groups are loaded before initComponents, so the table shows them as soon as it is bound
		// to mGroupTableModel.
		fillMemberList();
		initComponents();
		// Must follow initComponents, which creates okButton; Enter then triggers OK.
		getRootPane().setDefaultButton(okButton);
		initFields();
	}
	
	/**
	 * Opens an admin session with the given credentials, updates the status display, enumerates
	 * all users and returns the first match. Returns null when nothing matches or when any listed
	 * exception occurred; the exception is first shown in an error dialog.
	 */
	private USER_INFO getUserInfo(String name, String pwdFiller) {
		try {
			OrbConnection orb = (OrbConnection) theApp.theOrbConnection;
			ISession session = orb.getAdminSessionForUser(name, pwdFiller);
			theApp.getStatusModel().update();
			// Users are enumerated through the new session's administration interface, not the
			// user object.
			USER_INFO[] aUserInfos = session.get_IAdministration().EnumUsers(-1L);
			for (USER_INFO ui : aUserInfos) {
				if (pwdFiller.equals(ui.akteur.base.name)) {
					return ui;
				}
			}
			// No matching entry: the caller logs the context off and leaves the dialog unbuilt.
			return null;
		} catch (OrbConnectionException e) {
			// Connection failures get their own dialog, which shows the exception itself rather
			// than a text field.
			new OrbExceptionDialog(theApp, AdminClient.rb.getString("ERR_DLG_TITLE"), e).setVisible(true);
		} catch (IParamError e) {
			showErrorDialog(e.Text);
		} catch (IConstraintViolation e) {
			showErrorDialog(e.Text);
		} catch (IAccessDenied e) {
			showErrorDialog(e.Text);
		} catch (INotFound e) {
			showErrorDialog(e.Text);
		} catch (INoPrivilege e) {
			showErrorDialog(e.Text);
		} catch (IFatalError e) {
			showErrorDialog(e.Text);
		} catch (IInvalidObjectReference e) {
			showErrorDialog(e.Text);
		} catch (ITransactionRolledback e) {
			showErrorDialog(e.Text);
		} catch (IUnknownError e) {
			showErrorDialog(e.Text);
		} catch (IBadInvocationOrder e) {
			showErrorDialog(e.Text);
		}
		// Reached only after an error dialog, so the caller never gets a partly filled result.
		return null;
	}
	
	/**
	 * Copies the cached values into the text fields and calls discardAllEdits on each after
	 * setting its text. The new-password fields stay empty.
	 */
	private void initFields() {
		nameTextField.setText(mName);
		nameTextField.discardAllEdits();
		fullNameTextField.setText(mFullName);
		fullNameTextField.discardAllEdits();
		descriptionTextField.setText(mDescription);
		descriptionTextField.discardAllEdits();
		phoneTextField.setText(mPhone);
		phoneTextField.discardAllEdits();
		emailTextField.setText(mEMail);
		emailTextField.discardAllEdits();
		// In auto-login mode mPWDFiller is null, which leaves the old-password field empty.
		oldPasswordField.setText(mPWDFiller);
	}
	
	
	/**
	 * This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {
		// All components are created first because the GUIHelper.setMnemonic calls below pair
		// labels with fields that must already exist.
		attributesPanel = new JPanel();
		labelPanel = new JPanel();
		nameLabel = new JLabel();
		fullNameLabel = new JLabel();
		descriptionLabel = new JLabel();
		phoneLabel = new JLabel();
		emailLabel = new JLabel();
		oldPasswordLabel = new JLabel();
		passwordLabel = new JLabel();
		password2Label = new JLabel();
		fieldPanel = new JPanel();
		nameTextField = new JExtendedTextField();
		fullNameTextField = new JExtendedTextField();
		descriptionTextField = new JExtendedTextField();
		phoneTextField = new JExtendedTextField();
		emailTextField = new JExtendedTextField();
		oldPasswordField = new JPasswordField();
		passwordField = new JPasswordField();
		password2Field = new JPasswordField();
		buttonsPanel = new JPanel();
		innerButtonsPanel = new JPanel();
		okButton = new JButton();
		cancelButton = new CancelButton();
		mAttributesButtonsPanel = new JPanel();
		innerButtonsPanel = new JPanel();
		mGroupsPanel = new JPanel();
		mGroupLabel = new JLabel();
		mGroupsButtonsPanel = new JPanel();
		mInnerGroupsButtonsPanel = new JPanel();
		mAddButton = new JButton();
		mRemoveButton = new JButton();
		mGroupListScrollPane = new JScrollPane();
		mGroupTable = new SQSSortableJTable();
		// Layout: attributes in NORTH, the group table panel in CENTER.
		getContentPane().setLayout(new BorderLayout(8, 8));
		
		setTitle(AdminClient.rb.getString("USER_DLG_EDIT_TITLE"));
		// The dialog is made modal whatever the constructor's modal argument was.
		setModal(true);
		// The close box goes through closeDialog, so an auto-login session is logged off there
		// too.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				closeDialog(evt);
			}
		});
		
		attributesPanel.setLayout(new BorderLayout(8, 8));
		
		attributesPanel.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));
		// One row per label; fieldPanel uses the same grid, so each label lines up with its field.
		labelPanel.setLayout(new GridLayout(0, 1, 8, 8));
		
		nameLabel.setText(AdminClient.rb.getString("USER_DLG_NAME_LBL"));
		nameLabel.setHorizontalAlignment(SwingConstants.LEFT);
		labelPanel.add(nameLabel);
		
		fullNameLabel.setText(AdminClient.rb.getString("USER_DLG_FULLNAME_LBL"));
		labelPanel.add(fullNameLabel);
		
		descriptionLabel.setText(AdminClient.rb.getString("USER_DLG_DESCR_LBL"));
		labelPanel.add(descriptionLabel);
		
		phoneLabel.setText(AdminClient.rb.getString("USER_DLG_PHONE_LBL"));
		GUIHelper.setMnemonic(phoneLabel, phoneTextField, AdminClient.rb.getString("USER_DLG_PHONE_LBL_MNC"));
		labelPanel.add(phoneLabel);
		
		emailLabel.setText(AdminClient.rb.getString("USER_DLG_EMAIL_LBL"));
		GUIHelper.setMnemonic(emailLabel, emailTextField, AdminClient.rb.getString("USER_DLG_EMAIL_LBL_MNC"));
		labelPanel.add(emailLabel);
		
		oldPasswordLabel.setText(AdminClient.rb.getString("USER_DLG_OLDPWD_LBL"));
		labelPanel.add(oldPasswordLabel);
		
		passwordLabel.setText(AdminClient.rb.getString("USER_DLG_PWDNEW_LBL"));
		labelPanel.add(passwordLabel);
		
		password2Label.setText(AdminClient.rb.getString("USER_DLG_PWDTWICE_LBL"));
		labelPanel.add(password2Label);
		
		
		GUIHelper.setMnemonic(nameLabel, nameTextField, AdminClient.rb.getString("USER_DLG_NAME_LBL_MNC"));
		
		GUIHelper.setMnemonic(fullNameLabel, fullNameTextField, AdminClient.rb.getString("USER_DLG_FULLNAME_LBL_MNC"));
		
		GUIHelper.setMnemonic(descriptionLabel, descriptionTextField, AdminClient.rb.getString("USER_DLG_DESCR_LBL_MNC"));
		
		GUIHelper.setMnemonic(oldPasswordLabel, oldPasswordField, AdminClient.rb.getString("USER_DLG_PWD_LBL_MNC"));
		
		GUIHelper.setMnemonic(passwordLabel, passwordField, AdminClient.rb.getString("USER_DLG_PWDNEW_LBL_MNC"));
		
		GUIHelper.setMnemonic(password2Label, password2Field, AdminClient.rb.getString("USER_DLG_PWDTWICE_LBL_MNC"));
		
		
		attributesPanel.add(labelPanel, BorderLayout.WEST);
		
		fieldPanel.setLayout(new GridLayout(0, 1, 8, 8));
		
		nameTextField.setColumns(20);
		
		fieldPanel.add(nameTextField);
		
		fullNameTextField.setColumns(20);
		
		fieldPanel.add(fullNameTextField);
		
		descriptionTextField.setColumns(20);
		
		fieldPanel.add(descriptionTextField);
		
		phoneTextField.setColumns(20);
		
		fieldPanel.add(phoneTextField);
		
		emailTextField.setColumns(20);
		
		fieldPanel.add(emailTextField);
		
		fieldPanel.add(oldPasswordField);
		
		fieldPanel.add(passwordField);
		
		fieldPanel.add(password2Field);
		
		attributesPanel.add(fieldPanel, BorderLayout.CENTER);
		
		getContentPane().add(attributesPanel, BorderLayout.NORTH);
		
		buttonsPanel.setLayout(new BorderLayout());
		
		buttonsPanel.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));
		innerButtonsPanel.setLayout(new GridLayout(0, 1, 8, 8));
		
		okButton.setText(AdminClient.rb.getString("USER_DLG_OK_BTN"));
		okButton.setSelected(true);
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				okButtonActionPerformed(evt);
			}
		});
		
		innerButtonsPanel.add(okButton);
		
		cancelButton.setText(AdminClient.rb.getString("USER_DLG_CANCEL_BTN"));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				cancelButtonActionPerformed(evt);
			}
		});
		
		innerButtonsPanel.add(cancelButton);
		
		mAttributesButtonsPanel.add(innerButtonsPanel, BorderLayout.NORTH);
		
		attributesPanel.add(mAttributesButtonsPanel, BorderLayout.EAST);
		
		getContentPane().add(attributesPanel, BorderLayout.NORTH);
		
		GUIHelper.setMnemonic(mGroupLabel, mGroupTable, AdminClient.rb.getString("GROUP_DLG_MEMBERS_LBL_MNC"));
		
		mGroupsPanel.setLayout(new BorderLayout(8, 8));
		
		mGroupsPanel.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));
		mGroupLabel.setText(AdminClient.rb.getString("USER_DLG_MEMBERS_LBL"));
		
		mGroupsPanel.add(mGroupLabel, java.awt.BorderLayout.NORTH);
		
		mGroupsButtonsPanel.setLayout(new BorderLayout(8, 8));
		
		mInnerGroupsButtonsPanel.setLayout(new GridLayout(0, 1, 8, 1));
		
		mAddButton.setText(AdminClient.rb.getString("GROUP_DLG_ADD_BTN"));
		// Takes the first character of the resource string; an empty string would throw
		// StringIndexOutOfBoundsException.
		mAddButton.setMnemonic(AdminClient.rb.getString("GROUP_DLG_ADD_BTN_MNC").charAt(0));
		mAddButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				addButtonActionPerformed(evt);
			}
		});
		
		mInnerGroupsButtonsPanel.add(mAddButton);
		
		mRemoveButton.setText(AdminClient.rb.getString("GROUP_DLG_REMOVE_BTN"));
		mRemoveButton.setMnemonic(AdminClient.rb.getString("GROUP_DLG_REMOVE_BTN_MNC").charAt(0));
		mRemoveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				removeButtonActionPerformed(evt);
			}
		});
		
		// Starts disabled because no row is selected yet; valueChanged enables it later.
		mRemoveButton.setEnabled(false);
		mInnerGroupsButtonsPanel.add(mRemoveButton);
		
		mGroupsButtonsPanel.add(mInnerGroupsButtonsPanel, java.awt.BorderLayout.NORTH);
		
		mGroupsPanel.add(mGroupsButtonsPanel, java.awt.BorderLayout.EAST);
		
		// The renderer gets the same model instance as the table. The dialog listens to selection
		// changes to toggle the remove button.
		mGroupTable.setModel(mGroupTableModel);
		mGroupTable.getColumnModel().getColumn(0).setCellRenderer(new AkteurListCellRenderer(mGroupTableModel));
		mGroupTable.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		mGroupTable.getSelectionModel().addListSelectionListener(this);
		mGroupListScrollPane.setViewportView(mGroupTable);
		
		mGroupsPanel.add(mGroupListScrollPane, java.awt.BorderLayout.CENTER);
		
		getContentPane().add(mGroupsPanel, java.awt.BorderLayout.CENTER);
		
		// Ohne angemeldeten Admin sind Name, voller Name und Beschreibung schreibgeschützt;
		// bei fremden Nutzern zusätzlich die Passwortfelder.
		boolean adminLoggedOn = false;
		// A missing status model counts as "no admin logged on".
		if (theApp.theStatusModel != null) {
			adminLoggedOn = theApp.theStatusModel.isAdminUserLoggedOn();
		}
		if (!adminLoggedOn) {
			Color bgColor = UIManager.getDefaults().getColor("TextArea.disabledBackground");
			nameTextField.setEditable(false);
			nameTextField.setBackground(bgColor);
			fullNameTextField.setEditable(false);
			fullNameTextField.setBackground(bgColor);
			descriptionTextField.setEditable(false);
			descriptionTextField.setBackground(bgColor);
			// Only the logged-in user may change their own password; for anyone else OK is hidden,
			// Cancel becomes a close button and all password fields are read-only.
			if (!mName.equals(theApp.theStatusModel.getCurrentUser())) {
				okButton.setVisible(false);
				cancelButton.setText(AdminClient.rb.getString("SRV_LOG_DLG_CLOSE_BTN"));
				oldPasswordField.setEditable(false);
				oldPasswordField.setBackground(bgColor);
				passwordField.setEditable(false);
				passwordField.setBackground(bgColor);
				password2Field.setEditable(false);
				password2Field.setBackground(bgColor);
			}
		}
		// Sizes the dialog to its components' preferred sizes.
		pack();
	}
	
	/**
	 * Discards all edits: nothing is saved, isOK stays false, and an auto-login session is logged
	 * off first.
	 */
	private void cancelButtonActionPerformed(ActionEvent evt) {
		logoffAutoLogin();
		setVisible(false);
		dispose();
	}
	
	/**
	 * Logs off the session the constructor opened and refreshes the status display. It does
	 * nothing when the user was passed in.
	 */
	private void logoffAutoLogin() {
		if (mAutoLogin) {
			try {
				// If Logoff throws IUnknownError, the method returns quietly and the status model
				// is not refreshed.
				theApp.theOrbConnection.getCorbaSession().Logoff();
				theApp.getStatusModel().update();
			}
			catch (IUnknownError e) {
				return;
			}
		}
	}
	
	/**
	 * Validates the input, then saves through setUserInfo. On an error the dialog stays open,
	 * because only a successful setUserInfo disposes it.
	 */
	private void okButtonActionPerformed(ActionEvent evt) {
		if (nameTextField.getText().length() == 0) {
			showErrorDialog(AdminClient.rb.getString("ERR_EMPTY_USERNAME"));
			return;
		}
		String pwd1 = new String(passwordField.getPassword());
		// Retyping is checked only when a new password was entered. For example, new "" with
		// retype "abc" passes, while "abc" against "abd" clears both fields.
		if (pwd1.length() > 0 && pwd1.compareTo(new String(password2Field.getPassword())) != 0) {
			showErrorDialog(AdminClient.rb.getString("ERR_DIFF_AT_PASSWDANDRETYPE"));
			passwordField.setText("");
			password2Field.setText("");
			return;
		}
		// In auto-login mode a new password is required, and the session is logged off only after
		// a successful save.
		if (mAutoLogin) {
			if (pwd1.length() != 0) {
				setUserInfo();
				if (isOK) {
					logoffAutoLogin();
				}
			} else {
				showErrorDialog(AdminClient.rb.getString("ERR_CHOOSE_PASSWD"));
			}
		} else {
			setUserInfo();
		}
	}
	
	/**
	* Closes the dialog
	*/
	private void closeDialog(WindowEvent evt) {
		// Same exit path as Cancel: logs off an auto-login session, then hides and disposes the
		// dialog.
		logoffAutoLogin();
		setVisible(false);
		dispose();
	}
	
	/**
	 * Gibt eine Fehlermeldung aus.
	 *
	 * @param text
	 *            Der Fehlertext
	 */
	private void showErrorDialog(String text) {
		// All error messages share the resource-bundle title ERR_DLG_TITLE.
		AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), text);
	}
	
	/**
	* Liefert true, wenn der Dialog mit "OK" beendet, sonst false.
	*
	* @return true, wenn der Dialog ordnungsgemäß verlassen, sonst false.
	*/
	public boolean isOK() {
		return isOK;
	}
	
	/**
	* Liefert den Namen des Nutzers.
	*
	* @return Nutzername.
	*/
	public String getUserName() {
		return nameTextField.getText();
	}
	
	/**
	* Liefert den kompletten Namen des Nutzers.
	*
	* @return Kompletter Nutzername.
	*/
	public String getFullName() {
		return fullNameTextField.getText();
	}
	
	/**
	* Liefert die Beschreibung des Nutzers.
	*
	* @return Beschreibung des Nutzers.
	*/
	public String getDescription() {
		return descriptionTextField.getText();
	}
	
	/**
	* Liefert die Telefonnummer des Nutzers.
	*
	* @return Telefonnummer des Nutzers.
	*/
	public String getPhone() {
		return phoneTextField.getText();
	}
	
	/**
	* Liefert die eMail-Adresse des Nutzers als String.
	*
	* @return eMail-Adresse des Nutzers als String.
	*/
	public String getEmail() {
		return emailTextField.getText();
	}
	
	/**
	* Liefert das neue Passwort des Nutzers aus dem ersten Eingabefeld.
	*
	* @return Neues Passwort des Nutzers.
	*/
	public String getPassword() {
		// Builds a String from the password field's char array on each call.
		return new String(passwordField.getPassword());
	}
	
	/**
	 * Returns what is currently in the old-password field: the filler text unless the user changed
	 * it.
	 */
	public String getOldPassword() {
		return new String(oldPasswordField.getPassword());
	}
	
	/**
	 * Entfernt die in mGroupTable ausgwählten Gruppen.
	 *
	 * @param evt
	 *            Argument des Events
	 */
	private void removeButtonActionPerformed(ActionEvent evt) {
		// Passes the rows from getSelectedRowsDiscardSorting to the model, which removes them in
		// one call.
		mGroupTableModel.removeAll(mGroupTable.getSelectedRowsDiscardSorting());
	}
	
	/**
	 * Fügt der Gruppentabelle die im Auswahldialog gewählten Gruppen hinzu.
	 *
	 * @param evt
	 *            Argument des Events
	 */
	private void addButtonActionPerformed(ActionEvent evt) {
		// The chooser gets the user and the current table model; a fixed 480x560 size is centred
		// on screen.
		AddAkteurDialog dlg = new AddAkteurDialog(theApp, true, mUserInfo, mGroupTableModel);
		dlg.setSize(480, 560);
		ScreenUtil.center(dlg, dlg.getWidth(), dlg.getHeight());
		dlg.setVisible(true);
		// A cancelled chooser adds nothing.
		if (!dlg.isOK()) {
			return;
		}
		// Chosen groups go through addMember, so entries already in the table are skipped.
		addMembers(dlg.getAddedAkteure());
	}
	
	/**
	 * Überwacht die Selektion in der Gruppentabelle.
	 *
	 * @param evt
	 *            Argument des Events
	 */
	public void valueChanged(ListSelectionEvent evt) {
		// Intermediate events of a drag selection are ignored; only the final state toggles the
		// button.
		if (evt.getValueIsAdjusting() == false) {
			// Returns -1 when no row is selected, which disables Remove.
			if (mGroupTable.getSelectedRowDiscardSorting() == -1) {
				mRemoveButton.setEnabled(false);
			} else {
				mRemoveButton.setEnabled(true);
			}
		}
	}
	
	/**
	 * Fügt der Tabelle mit den Nutzergruppen ein Objekt hinzu, falls das
	 * Objekt nicht schon enthalten ist.
	 *
	 * @param o
	 *            Objekt, das zur Tabelle mit den Nutzergruppen hinzugefügt
	 *            werden soll
	 */
	private void addMember(Object o) {
		// Falls das Element schon drinsteht, dann muss es nicht hinzugefügt werden
		if (mGroupTableModel.contains(o)) {
			// Skips duplicates, so adding the same group twice leaves one row.
			return;
		}
		mGroupTableModel.addElement(o);
	}
	
	/**
	 * Fügt der Tabelle mit den Nutzergruppen alle Elemente eines Vektors hinzu,
	 * falls das Objekt nicht schon enthalten ist.
	 *
	 * @param objects
	 *            Vektor mit Objekten, die zur Tabelle mit den Nutzergruppen
	 *            hinzugefügt werden sollen
	 */
	private void addMembers(Vector<?> objects) {
		// Adds the entries in the vector's order, each through addMember's duplicate check.
		for (Object o : objects) {
			addMember(o);
		}
	}
	
	/**
	 * Liefert einen Vektor mit den in der Tabelle enthaltenen Objecten
	 * zurück.
	 *
	 * @return Vektor mit den in der Gruppentabelle enthaltenen Objekten
	 */
	public Vector<?> getMembers() {
		// Returns the elements from mGroupTableModel.getElements(); setUserInfo passes these to
		// adjustGroupMembership.
		return mGroupTableModel.getElements();
	}
	
	/**
	 * Asks the user object for its groups and adds each one to the table model. On success it sets
	 * mMembersLoaded. On a CORBA exception the stack trace is printed and the flag stays false.
	 */
	private void fillMemberList() {
		try {
			GROUP_INFO[] aGroupInfos = mUser.EnumMemberOfGroups(-1L);
			for (int i = 0; i < aGroupInfos.length; ++i) {
				addMember(aGroupInfos[i]);
			}
			// Reached only when every group was added without an exception.
			mMembersLoaded = true;
		}
		catch (org.omg.CORBA.UserException e) {
			e.printStackTrace();
		}
		catch (org.omg.CORBA.SystemException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends all field values, including old and new password, to the user admin model, then
	 * adjusts memberships. Only when both steps succeed does it set isOK and close the dialog.
	 */
	private void setUserInfo() {
		// Reset first, so a failed retry after an earlier success cannot report OK.
		isOK = false;
		try {
			UserAdminModel uam = theApp.theUserAdminModel;
			uam.setUserInfo(
				mUserInfo,
				getUserName(),
				getFullName(),
				getDescription(),
				getPhone(),
				getEmail(),
				getOldPassword(),
				getPassword()
			);
			Vector members = getMembers();
			// When loading failed, the table does not reflect the server's memberships, so they
			// are not changed.
			if (mMembersLoaded) {
				uam.adjustGroupMembership(mUserInfo, members);
			}
			// The dialog is disposed only on success; on any caught exception it stays open for
			// correction.
			isOK = true;
			setVisible(false);
			dispose();
		}
		catch (IConstraintViolation e) {
			// The specific user exceptions show their Text field. They must come before the
			// general UserException catch, which would otherwise handle them.
			AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
		}
		catch (IAccessDenied e) {
			AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
		}
		catch (IParamError e) {
			AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
		}
		catch (INotFound e) {
			AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
		}
		catch (INoPrivilege e) {
			AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
		}
		catch (org.omg.CORBA.UserException e) {
			// Any other CORBA user exception falls back to getMessage.
			AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.getMessage());
		}
		catch (org.omg.CORBA.SystemException e) {
			// System exceptions carry no Text, so the class name is prefixed to make the failure
			// identifiable.
			AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.getClass().getName() + ": " + e.getMessage());
		}
	}
	
}
