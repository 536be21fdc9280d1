/*
 * Collects a new user's login name, full name, description, phone, e-mail, a password typed twice
 * and a list of groups, then creates the user through the application's user admin model. The
 * constructor builds the whole layout in initComponents; the Add button fills the group table from
 * a selection dialog, Remove drops the selected rows, and the selection listener keeps Remove
 * enabled only while a row is selected. okButtonActionPerformed validates the input and hands over
 * to createUser, which creates the user and attaches it to each listed group. isOK becomes true
 * only after all of these calls succeed, and callers can read it together with the getters once
 * the dialog has closed.
 */
package de.cynotia.administration;

import de.cynotia.bitinterface.GROUP_INFO;
import de.cynotia.bitinterface.IAccessDenied;
import de.cynotia.bitinterface.IConstraintViolation;
import de.cynotia.bitinterface.IGroup;
import de.cynotia.bitinterface.IGroupHelper;
import de.cynotia.bitinterface.INoPrivilege;
import de.cynotia.bitinterface.INotFound;
import de.cynotia.bitinterface.IParamError;
import de.cynotia.bitinterface.USER_INFO;
import de.cynotia.util.CancelButton;
import de.cynotia.util.EscapeDlg;
import de.cynotia.util.GUIHelper;
import de.cynotia.util.JExtendedTextField;
import de.cynotia.util.ScreenUtil;
import de.cynotia.util.tablesorting.SQSSortableJTable;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.event.ListSelectionListener;

import org.omg.CORBA.SystemException;
import org.omg.CORBA.UserException;

/**
 *
 * Dialog fuer die Erzeugung von neuen Benutzern.
 *
 */
public class CreateUserDialog extends EscapeDlg implements ListSelectionListener {

    private static final long serialVersionUID = 6813964413558024164L;
    /**
     * The parent frame, cast to AdminClient in the constructor; it supplies the user and group
     * admin models used in createUser and is the owner of the group selection dialog.
     */
    private AdminClient theApp = null;
    /**
     * Stays false on cancel, on window close and on any failure; only the end of a fully
     * successful createUser sets it to true.
     */
    private boolean isOK = false;

	private javax.swing.JPanel groupsPanel;
	private javax.swing.JLabel groupLabel;
	private javax.swing.JPanel groupsButtonsPanel;
	private javax.swing.JPanel innerGroupsButtonsPanel;
	private javax.swing.JButton addButton;
	private javax.swing.JButton removeButton;
	private javax.swing.JScrollPane groupListScrollPane;
	private SQSSortableJTable groupTable;
	/**
	 * Holds the groups the new user will join; the same instance is handed to AddAkteurDialog and
	 * is read again in createUser through getMembers.
	 */
	private AkteurListModel groupTableModel = new AkteurListModel(AkteurListModel.MODE.GROUP);
	private javax.swing.JPanel attributesButtonsPanel;
    /**
     * Handed to AddAkteurDialog; the USER_INFO returned in createUser is kept in a local variable
     * of the same name, not in this field.
     */
    private USER_INFO userInfo = null;
    private javax.swing.JPasswordField passwordField;
    private javax.swing.JLabel nameLabel;
    private JExtendedTextField descriptionTextField;
    private JExtendedTextField phoneTextField;
    private JExtendedTextField emailTextField;
    private javax.swing.JPanel labelPanel;
    private javax.swing.JPanel innerButtonsPanel;
    private javax.swing.JPanel attributesPanel;
    private javax.swing.JButton okButton;
    private CancelButton cancelButton;
    private javax.swing.JPanel fieldPanel;
    private JExtendedTextField fullNameTextField;
    private javax.swing.JLabel password2Label;
    private javax.swing.JLabel descriptionLabel;
    private javax.swing.JLabel phoneLabel;
    private javax.swing.JLabel emailLabel;
    private javax.swing.JPanel buttonsPanel;
    private javax.swing.JPasswordField password2Field;
    private javax.swing.JLabel passwordLabel;
    private JExtendedTextField nameTextField;
    private javax.swing.JLabel fullNameLabel;

	/**
	 * Dialog zum anlegen eines neuen Benutzers.
	 * 
	 * @param parent
	 * @param isModal
	 */
	public CreateUserDialog(java.awt.Frame parent, boolean isModal) {
		super(parent, isModal);
		// The cast throws a ClassCastException if the parent frame is not an AdminClient.
		this.theApp = (AdminClient) parent;
		initComponents();
		// Makes Enter trigger OK, so pressing Enter runs the same validation as clicking the
		// button.
		getRootPane().setDefaultButton(okButton);
	}

    private void initComponents() {
        attributesPanel = new javax.swing.JPanel();
        labelPanel = new javax.swing.JPanel();
        nameLabel = new javax.swing.JLabel();
        fullNameLabel = new javax.swing.JLabel();
        descriptionLabel = new javax.swing.JLabel();
        phoneLabel = new javax.swing.JLabel();
        emailLabel = new javax.swing.JLabel();
        passwordLabel = new javax.swing.JLabel();
        password2Label = new javax.swing.JLabel();
        fieldPanel = new javax.swing.JPanel();
        nameTextField = new JExtendedTextField();
        fullNameTextField = new JExtendedTextField();
        descriptionTextField = new JExtendedTextField();
        phoneTextField = new JExtendedTextField();
        emailTextField = new JExtendedTextField();
        passwordField = new javax.swing.JPasswordField();
        password2Field = new javax.swing.JPasswordField();
        buttonsPanel = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        cancelButton = new CancelButton();
        attributesButtonsPanel = new javax.swing.JPanel();
        innerButtonsPanel = new javax.swing.JPanel();
        groupsPanel = new javax.swing.JPanel();
        groupLabel = new javax.swing.JLabel();
        groupsButtonsPanel = new javax.swing.JPanel();
        innerGroupsButtonsPanel = new javax.swing.JPanel();
        addButton = new javax.swing.JButton();
        removeButton = new javax.swing.JButton();
        groupListScrollPane = new javax.swing.JScrollPane();
        groupTable = new SQSSortableJTable();
        // Closing the window only hides and disposes the dialog, like Cancel, so isOK keeps its
        // value.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });
        attributesPanel.setLayout(new java.awt.BorderLayout(8, 8));
        attributesPanel.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(10, 10, 10, 10)));
        // Zero rows means any number of rows in one column, so each label gets its own row in the
        // order it is added, matching the order of the fields in fieldPanel.
        labelPanel.setLayout(new java.awt.GridLayout(0, 1, 8, 8));
        innerButtonsPanel.setLayout(new java.awt.GridLayout(0, 1, 8, 8));
        getContentPane().setLayout(new java.awt.BorderLayout(8, 8));
        setTitle(AdminClient.rb.getString("USER_DLG_CREATE_TITLE"));
        nameLabel.setText(AdminClient.rb.getString("USER_DLG_NAME_LBL"));
        GUIHelper.setMnemonic(nameLabel, nameTextField, AdminClient.rb.getString("USER_DLG_NAME_LBL_MNC"));
        labelPanel.add(nameLabel);
        fullNameLabel.setText(AdminClient.rb.getString("USER_DLG_FULLNAME_LBL"));
        GUIHelper.setMnemonic(fullNameLabel, fullNameTextField, AdminClient.rb.getString("USER_DLG_FULLNAME_LBL_MNC"));
        labelPanel.add(fullNameLabel);
        descriptionLabel.setText(AdminClient.rb.getString("USER_DLG_DESCR_LBL"));
        GUIHelper.setMnemonic(descriptionLabel, descriptionTextField, AdminClient.rb.getString("USER_DLG_DESCR_LBL_MNC"));
        labelPanel.add(descriptionLabel);
        phoneLabel.setText(AdminClient.rb.getString("USER_DLG_PHONE_LBL"));
        GUIHelper.setMnemonic(phoneLabel, phoneTextField, AdminClient.rb.getString("USER_DLG_PHONE_LBL_MNC"));
        labelPanel.add(phoneLabel);
        emailLabel.setText(AdminClient.rb.getString("USER_DLG_EMAIL_LBL"));
        GUIHelper.setMnemonic(emailLabel, emailTextField, AdminClient.rb.getString("USER_DLG_EMAIL_LBL_MNC"));
        labelPanel.add(emailLabel);
        passwordLabel.setText(AdminClient.rb.getString("USER_DLG_PWD_LBL"));
        GUIHelper.setMnemonic(passwordLabel, passwordField, AdminClient.rb.getString("USER_DLG_PWD_LBL_MNC"));
        labelPanel.add(passwordLabel);
        password2Label.setText(AdminClient.rb.getString("USER_DLG_PWDTWICE_LBL"));
        GUIHelper.setMnemonic(password2Label, password2Field, AdminClient.rb.getString("USER_DLG_PWDTWICE_LBL_MNC"));
        labelPanel.add(password2Label);
        attributesPanel.add(labelPanel, java.awt.BorderLayout.WEST);
        fieldPanel.setLayout(new java.awt.GridLayout(0, 1, 8, 1));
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
        fieldPanel.add(passwordField);
        fieldPanel.add(password2Field);
        attributesPanel.add(fieldPanel, java.awt.BorderLayout.CENTER);
        getContentPane().add(attributesPanel, java.awt.BorderLayout.NORTH);
        buttonsPanel.setLayout(new java.awt.BorderLayout());
        buttonsPanel.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(10, 10, 10, 10)));
        okButton.setText(AdminClient.rb.getString("USER_DLG_OK_BTN"));
        // Only the first character of the resource string is used as mnemonic; an empty string
        // here would throw StringIndexOutOfBoundsException.
        okButton.setMnemonic(AdminClient.rb.getString("USER_DLG_OK_BTN_MNC").charAt(0));
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        innerButtonsPanel.add(okButton);
        cancelButton.setText(AdminClient.rb.getString("USER_DLG_CANCEL_BTN"));
        cancelButton.setMnemonic(AdminClient.rb.getString("USER_DLG_CANCEL_BTN_MNC").charAt(0));
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        innerButtonsPanel.add(cancelButton);
        attributesButtonsPanel.add(innerButtonsPanel, java.awt.BorderLayout.NORTH);
        attributesPanel.add(attributesButtonsPanel, java.awt.BorderLayout.EAST);
        getContentPane().add(attributesPanel, java.awt.BorderLayout.NORTH);
	    GUIHelper.setMnemonic(groupLabel, groupTable, AdminClient.rb.getString("GROUP_DLG_MEMBERS_LBL_MNC"));
// Aufbau der GruppenTabelle		
		groupsPanel.setLayout(new java.awt.BorderLayout(8, 8));
		groupsPanel.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(10, 10, 10, 10)));
		groupLabel.setText(AdminClient.rb.getString("USER_DLG_MEMBERS_LBL"));
		groupsPanel.add(groupLabel, java.awt.BorderLayout.NORTH);
		groupsButtonsPanel.setLayout(new java.awt.BorderLayout(8, 8));
		innerGroupsButtonsPanel.setLayout(new java.awt.GridLayout(0, 1, 8, 1));
		addButton.setText(AdminClient.rb.getString("GROUP_DLG_ADD_BTN"));
		addButton.setMnemonic(AdminClient.rb.getString("GROUP_DLG_ADD_BTN_MNC").charAt(0));
		addButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				addButtonActionPerformed(evt);
			}
		});
		innerGroupsButtonsPanel.add(addButton);
		removeButton.setText(AdminClient.rb.getString("GROUP_DLG_REMOVE_BTN"));
		removeButton.setMnemonic(AdminClient.rb.getString("GROUP_DLG_REMOVE_BTN_MNC").charAt(0));
		removeButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				removeButtonActionPerformed(evt);
			}
		});
		// The table starts empty with no selection, so Remove starts disabled; valueChanged
		// switches it on and off afterwards.
		removeButton.setEnabled(false);
		innerGroupsButtonsPanel.add(removeButton);
		groupsButtonsPanel.add(innerGroupsButtonsPanel, java.awt.BorderLayout.NORTH);
		groupsPanel.add(groupsButtonsPanel, java.awt.BorderLayout.EAST);
		groupTable.setModel(groupTableModel);
		// The renderer for column 0 is given the model so it can draw the entries the model holds.
		groupTable.getColumnModel().getColumn(0).setCellRenderer(new AkteurListCellRenderer(groupTableModel));
		// Several rows may be selected at once, which lets Remove drop many groups in one call to
		// removeAll.
		groupTable.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		groupTable.getSelectionModel().addListSelectionListener(this);
		groupListScrollPane.setViewportView(groupTable);
		groupsPanel.add(groupListScrollPane, java.awt.BorderLayout.CENTER);
		getContentPane().add(groupsPanel, java.awt.BorderLayout.CENTER);
// Ende Aufbau der Gruppentabelle        
        pack();
    }


	private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
		setVisible(false);
		dispose();
	}

	private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
	    // The test is on the untrimmed text while getUserName trims, so a name made only of blanks
	    // passes this check and reaches createUser as an empty string.
	    if(nameTextField.getText().length() == 0) {
	        showErrorDialog(AdminClient.rb.getString("ERR_EMPTY_USERNAME"));
	        return;
	    }
    	
    	String pw1 = new String(passwordField.getPassword());
    	// The checks run in order: name, password, then the retyped password; the first failure
    	// shows its message and leaves the dialog open.
    	if(pw1.length() == 0) {
    		showErrorDialog(AdminClient.rb.getString("ERR_EMPTY_PASSWD"));
            return;
    	}     	

    	String pw2 = new String(password2Field.getPassword());
    	// On a mismatch both password fields are cleared so the user has to type both again; an
    	// empty password, by contrast, leaves the fields as they are.
    	if(pw1.compareTo(pw2) != 0) {
    		showErrorDialog(AdminClient.rb.getString("ERR_DIFF_AT_PASSWDANDRETYPE"));
    		passwordField.setText("");
    		password2Field.setText("");
    		return;
        }
     	
    	// Reached only when the name is not empty, the password is not empty and both password
    	// entries are equal.
    	createUser();
	}

	/** Closes the dialog */
	private void closeDialog(java.awt.event.WindowEvent evt) {
		setVisible(false);
		dispose();
	}

	private void showErrorDialog(String errorText) {
	    AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), errorText);
	}
	
	public boolean isOK() {
	    return isOK;
	}

	/**
	 * Leading and trailing blanks are cut, e.g. " admin2 " becomes "admin2"; the other getters
	 * return the text unchanged.
	 */
	public String getUserName() {
	    return nameTextField.getText().trim();
	}

	public String getFullName() {
	    return fullNameTextField.getText();
	}
	
	public String getDescription() {
	    return descriptionTextField.getText();
	}
	
	public String getPhone() {
	    return phoneTextField.getText();
	}

	public String getEmail() {
	    return emailTextField.getText();
	}
	
	public String getPassword() {
	    // Builds a new String from the field's character array on each call.
	    return new String(passwordField.getPassword());
	}
	/** Entfernt die selektierten Gruppen aus der Liste.
     *
     * @param evt
     */
	private void removeButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// The indices go straight to groupTableModel.removeAll, so they have to refer to model
		// rows, not to positions in the sorted view.
		int[] selectedIndices = groupTable.getSelectedRowsDiscardSorting();
		groupTableModel.removeAll(selectedIndices);
	}
	/** Oeffnet den Dialog "Akteure auswaehlen".
	 *
	 * @param evt
	 */
	private void addButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// The dialog is modal, so setVisible blocks until it closes and its result can be read
		// right after.
		AddAkteurDialog dialog = new AddAkteurDialog(theApp, true, userInfo, groupTableModel);
		dialog.setSize(480, 560);
		ScreenUtil.center(dialog, dialog.getWidth(), dialog.getHeight());
		dialog.setVisible(true);
		// If the selection dialog was not confirmed, the table is left unchanged.
		if(!dialog.isOK()) return;
		addMembers(dialog.getAddedAkteure());
	}

	public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
		// Abfrage um doppelte Ausloesung des Listeners zu unterbinden
		if(!evt.getValueIsAdjusting()) {
			// -1 means no row is selected, so Remove is disabled.
			if(groupTable.getSelectedRowDiscardSorting() == -1)
				removeButton.setEnabled(false);
			else
				removeButton.setEnabled(true);
		}
	}
	private void addMember(Object member) {
		// Skips a group that is already listed, so picking the same group twice still leaves one
		// row.
		if(groupTableModel.contains(member)) return;
		groupTableModel.addElement(member);
	}

	private void addMembers(Vector<?> members) {
		// Each element passes through addMember, so duplicates inside the vector and groups
		// already in the table are dropped.
		Iterator<?> it = members.iterator();
		while(it.hasNext())
			addMember(it.next());
	}

	public Vector<?> getMembers() {
		// createUser casts each element to GROUP_INFO, so the table must only hold group entries.
		return groupTableModel.getElements();
	}

	private void createUser() {
	    // Reset first so that a failed attempt after an earlier one still leaves isOK false.
	    isOK = false;
	    try {
	        // If attachAkteur throws later in the loop, createUser has already returned, yet the
	        // dialog stays open with isOK false.
	        USER_INFO userInfo = theApp.theUserAdminModel.createUser(getUserName(), getFullName(), getDescription(), getPhone(), getEmail(), getPassword());
// Den neuen Benutzer den ausgewaehlten Gruppen zuordnen
		    Iterator<?> it = getMembers().iterator();
		    GROUP_INFO curGroup = null;
		    IGroup theGroup = null;
		    while(it.hasNext()) {
		    	curGroup = (GROUP_INFO)it.next();
		    	// narrow turns the CORBA object reference stored in the group info into an IGroup
		    	// stub that attachAkteur can use.
		    	theGroup = IGroupHelper.narrow(curGroup.akteur.base.obj);
                theApp.theGroupAdminModel.attachAkteur(userInfo, theGroup);
		    }
		    // Set only after every group has been attached; the dialog then hides and disposes
		    // itself.
		    isOK = true;
			setVisible(false);
			dispose();	        
	    } catch(IConstraintViolation e) {
	    	// The five specific exceptions show their Text field; the dialog stays open so the
	    	// input can be corrected and OK pressed again.
	    	AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
        } catch(IAccessDenied e) {
        	AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);	
	    } catch (IParamError e) { // ParamError
	    	AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
	    } catch (INotFound e) {
	    	AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);		
		} catch (INoPrivilege e) {
			AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
		} catch(UserException e) {
            // Any other CORBA user exception shows getMessage() instead of a Text field.
            AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.getMessage());
        } catch(SystemException e) {
            // SystemException is a RuntimeException in CORBA, so this also catches remote failures
            // such as a lost connection and shows them instead of letting them escape the event
            // handler.
            AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.getMessage());
        }		
	}
}
