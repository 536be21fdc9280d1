/*
 * Shows a dialog for creating a new group or editing an existing one, with name and description
 * fields and a sortable table of member users and groups. The editing constructor loads the
 * current members from the remote group object before building the widgets, while the create
 * constructor leaves the table empty. Members enter only through addMember, which also records per
 * OID whether they may be removed; the selection listener reads that record to enable the remove
 * button. OK checks the name, then passes name, description and member list to the application's
 * group admin model and closes only if that call returns without exception. When no admin user is
 * logged on, the description field, the add button and the member table are locked and OK is
 * hidden.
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

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.omg.CORBA.SystemException;
import org.omg.CORBA.UserException;

public class CreateGroupDialog 
	extends EscapeDlg
	implements ListSelectionListener
{
	private static final long serialVersionUID = 1L;
	/**
	 * Owning frame, cast from the constructor's parent; it supplies the status model and the group
	 * admin model. A parent that is not an AdminClient fails here with a ClassCastException.
	 */
	private AdminClient theApp = null;
	/**
	 * Set to true only after the server call in createGroup or setGroupInfo returns normally;
	 * cancelling or closing the window leaves it false.
	 */
	private boolean isOK = false;
	/**
	 * Null in create mode; isObjectDeletable relies on that to treat every member as removable.
	 */
	private GROUP_INFO groupInfo = null;
	/**
	 * Remote group narrowed from groupInfo; it is used only to enumerate the existing members.
	 */
	private IGroup group = null;
	/**
	 * One model instance is shared by the member table, its cell renderer and AddAkteurDialog, so
	 * all of them work on the same list.
	 */
	private AkteurListModel groupMembersListModel = new AkteurListModel(AkteurListModel.MODE.AKTEUR);
	private boolean isEditMode = false;
	private javax.swing.JLabel nameLabel;	
	private JExtendedTextField descriptionTextField;
	private javax.swing.JPanel attributesButtonsPanel;
	private javax.swing.JPanel attributesPanel;
	private javax.swing.JButton okButton;
	private javax.swing.JButton addButton;
	private CancelButton cancelButton;
	private javax.swing.JPanel fieldPanel;
	private javax.swing.JLabel memberLabel;
	private javax.swing.JScrollPane memberListScrollPane;
	private SQSSortableJTable memberTable;
	private javax.swing.JPanel innerAttributesButtonsPanel;
	private javax.swing.JLabel descriptionLabel;	
	private javax.swing.JPanel innerMembersButtonsPanel;
	private javax.swing.JPanel membersButtonsPanel;
	private JExtendedTextField nameTextField;	
	private javax.swing.JPanel membersPanel;
	private javax.swing.JPanel lablePanel;
	private javax.swing.JButton removeButton;

	/** Löschbarkeit der Objekte wird in addMember initialisiert */
	private HashMap<String,Boolean> isDeletableMap = new HashMap<String,Boolean>();
	
	/** Wird gesetzt, wenn die Mitgliederliste nicht vollständig geladen werden konnte. */
	private boolean memberListLoadFailed = false;
	
	/** Konstanten für das Markieren von Objekten, die nicht gelöscht werden dürfen. */
	private static final String adminUserOID = "01010101-0101-0101-0101-010101010101";
	private static final String pppUserOID = "02020202-0202-0202-0202-020202020202";
	private static final String adminGroupOID = "10101010-1010-1010-1010-101010101010";
	private static final String weblineGroupOID = "20202020-2020-2020-2020-202020202020";
	/**
	 * Member OIDs that may not be removed while the group with adminGroupOID is edited; the next
	 * list does the same for weblineGroupOID.
	 */
	private static final Vector<String> unDeletableAdminGroupOIDs = new Vector<String>();
	private static final Vector<String> unDeletableWeblineGroupOIDs = new Vector<String>();
	/**
	 * Fills both lists once at class load: the admin group protects the admin and ppp users, and
	 * the webline group protects the admin user and the admin group.
	 */
	static 
	{
		unDeletableAdminGroupOIDs.add(adminUserOID);
		unDeletableAdminGroupOIDs.add(pppUserOID);
		unDeletableWeblineGroupOIDs.add(adminUserOID);
		unDeletableWeblineGroupOIDs.add(adminGroupOID);
	}
    
    /**
     * Create mode: groupInfo and group stay null, so the table starts empty and every member added
     * later counts as removable.
     */
    public CreateGroupDialog(Frame parent, boolean modal) 
    {
    	super(parent, modal);
    	isEditMode = false;
    	theApp = (AdminClient) parent;
        initComponents();
        getRootPane().setDefaultButton(okButton);
    }
    
    public CreateGroupDialog(Frame parent, boolean modal, GROUP_INFO groupInfo) 
    {
    	super(parent, modal);
    	isEditMode = true;
    	theApp = (AdminClient) parent;
    	// groupInfo must be set before fillMemberList, because addMember asks isObjectDeletable,
    	// which reads it; if assigned later, the protected members would be marked removable.
    	this.groupInfo = groupInfo;
		group = IGroupHelper.narrow(this.groupInfo.akteur.base.obj);
		// Runs before initComponents; this works because the table model is created at field
		// initialization, and the table is later attached to the already filled model.
		fillMemberList();
        initComponents();
        getRootPane().setDefaultButton(okButton);
        // Needs okButton from initComponents. After a failed load the model holds an incomplete
        // list, and disabling OK keeps setGroupInfo from being called with it.
        okButton.setEnabled(!memberListLoadFailed);
        nameTextField.setText(this.groupInfo.akteur.base.name);
        nameTextField.discardAllEdits();
        descriptionTextField.setText(this.groupInfo.akteur.base.description);
        descriptionTextField.discardAllEdits();
        
        // The two groups with fixed OIDs keep their names. This setEditable runs after
        // initComponents and replaces whatever editable state that method gave the name field.
        boolean isNameEditable = 
        	!this.groupInfo.akteur.base.key.oid.equals(adminGroupOID)	&&
			!this.groupInfo.akteur.base.key.oid.equals(weblineGroupOID);
        nameTextField.setEditable(isNameEditable);
    }
	    
	/**
	 * Adds all users and then all subgroups of the remote group through addMember. An exception
	 * from either call stops the loops, keeps whatever was added so far, sets memberListLoadFailed
	 * and shows the message.
	 */
	private void fillMemberList()
	{
		try
		{
			USER_INFO [] users = group.EnumUsers(-1);
			for(int i=0;i<users.length;i++)
			{
				addMember(users[i]);
			}
			GROUP_INFO [] groups = group.EnumGroups(-1);
			for(int i=0;i<groups.length;i++)
			{
				addMember(groups[i]);
			}
		}
		catch(UserException e)
		{
			e.printStackTrace();
			memberListLoadFailed = true;
			showErrorDialog(e.getMessage());
		}
		catch(SystemException e)
		{
			e.printStackTrace();
			memberListLoadFailed = true;
			showErrorDialog(e.getMessage());
		}
	}
	
    /**
     * Builds the layout: name and description with OK and Cancel in the top panel, member table
     * with Add and Remove in the centre panel, then applies the read-only mode if no admin is
     * logged on.
     */
    private void initComponents() 
    {                          
        attributesPanel = new JPanel();
        lablePanel = new JPanel();
        nameLabel = new JLabel();
        descriptionLabel = new JLabel();
        fieldPanel = new JPanel();
        nameTextField = new JExtendedTextField();
        descriptionTextField = new JExtendedTextField();
        attributesButtonsPanel = new JPanel();
        innerAttributesButtonsPanel = new JPanel();
        okButton = new JButton();
        cancelButton = new CancelButton();
        membersPanel = new JPanel();
        memberLabel = new JLabel();
        membersButtonsPanel = new JPanel();
        innerMembersButtonsPanel = new JPanel();
        addButton = new JButton();
        removeButton = new JButton();
        memberListScrollPane = new JScrollPane();
        memberTable = new SQSSortableJTable();
        
        // Each mnemonic string comes from the resource bundle and links the label to its
        // component.
        GUIHelper.setMnemonic(nameLabel, nameTextField, AdminClient.rb.getString("GROUP_DLG_NAME_LBL_MNC"));
        GUIHelper.setMnemonic(descriptionLabel, descriptionTextField, AdminClient.rb.getString("GROUP_DLG_DESCR_LBL_MNC"));
		GUIHelper.setMnemonic(memberLabel, memberTable, AdminClient.rb.getString("GROUP_DLG_MEMBERS_LBL_MNC"));
    	
        getContentPane().setLayout(new BorderLayout(8,8));

        setTitle(AdminClient.rb.getString("GROUP_DLG_CREATE_TITLE"));
        addWindowListener(new WindowAdapter() 
        {
            public void windowClosing(WindowEvent evt) 
            {
                closeDialog(evt);
            }
        });

        attributesPanel.setLayout(new BorderLayout(8,8));

        lablePanel.setLayout(new GridLayout(0, 1, 8, 8));
        lablePanel.setBorder(new EmptyBorder(new Insets(10,10,10,10)));
        
        nameLabel.setText(AdminClient.rb.getString("GROUP_DLG_NAME_LBL"));
        lablePanel.add(nameLabel);
        descriptionLabel.setText(AdminClient.rb.getString("GROUP_DLG_DESCR_LBL"));
        lablePanel.add(descriptionLabel);
        attributesPanel.add(lablePanel, BorderLayout.WEST);

        fieldPanel.setLayout(new GridLayout(0, 1, 8, 8));
        fieldPanel.setBorder(new EmptyBorder(new Insets(10,10,10,10)));

        nameTextField.setColumns(20);
        fieldPanel.add(nameTextField);

        descriptionTextField.setColumns(20);
        fieldPanel.add(descriptionTextField);
        
        attributesPanel.add(fieldPanel, BorderLayout.CENTER);

        attributesButtonsPanel.setLayout(new BorderLayout(8,8));
        attributesButtonsPanel.setBorder(new EmptyBorder(new Insets(10,10,10,10)));
        
        innerAttributesButtonsPanel.setLayout(new java.awt.GridLayout(0, 1, 8, 8));
        
        okButton.setText(AdminClient.rb.getString("GROUP_DLG_OK_BTN"));
        // charAt(0) needs a non-empty resource string; an empty one throws
        // StringIndexOutOfBoundsException. The same holds for every button mnemonic below.
        okButton.setMnemonic(AdminClient.rb.getString("GROUP_DLG_OK_BTN_MNC").charAt(0));
        okButton.addActionListener(new java.awt.event.ActionListener() 
        {
            public void actionPerformed(ActionEvent evt) 
            {
                okButtonActionPerformed(evt);
            }
        });

        innerAttributesButtonsPanel.add(okButton);

        cancelButton.setText(AdminClient.rb.getString("GROUP_DLG_CANCEL_BTN"));
        cancelButton.setMnemonic(AdminClient.rb.getString("GROUP_DLG_CANCEL_BTN_MNC").charAt(0));
        cancelButton.addActionListener(new java.awt.event.ActionListener() 
        {
            public void actionPerformed(ActionEvent evt) 
            {
                cancelButtonActionPerformed(evt);
            }
        });

        innerAttributesButtonsPanel.add(cancelButton);

        attributesButtonsPanel.add(innerAttributesButtonsPanel, BorderLayout.NORTH);

        attributesPanel.add(attributesButtonsPanel, BorderLayout.EAST);

        getContentPane().add(attributesPanel, BorderLayout.NORTH);

        membersPanel.setLayout(new BorderLayout(8,8));
        membersPanel.setBorder(new EmptyBorder(new Insets(10,10,10,10)));

        memberLabel.setText(AdminClient.rb.getString("GROUP_DLG_MEMBERS_LBL"));
        membersPanel.add(memberLabel, BorderLayout.NORTH);

        membersButtonsPanel.setLayout(new BorderLayout(8, 8));

        innerMembersButtonsPanel.setLayout(new GridLayout(0, 1, 8, 1));
        addButton.setText(AdminClient.rb.getString("GROUP_DLG_ADD_BTN"));
        addButton.setMnemonic(AdminClient.rb.getString("GROUP_DLG_ADD_BTN_MNC").charAt(0));
        addButton.addActionListener(new java.awt.event.ActionListener() 
        {
            public void actionPerformed(ActionEvent evt) 
            {
                addButtonActionPerformed(evt);
            }
        });

        innerMembersButtonsPanel.add(addButton);

        removeButton.setText(AdminClient.rb.getString("GROUP_DLG_REMOVE_BTN"));
        removeButton.setMnemonic(AdminClient.rb.getString("GROUP_DLG_REMOVE_BTN_MNC").charAt(0));
        removeButton.addActionListener(new java.awt.event.ActionListener() 
        {
            public void actionPerformed(ActionEvent evt) 
            {
                removeButtonActionPerformed(evt);
            }
        });
        // Stays disabled until valueChanged finds a removable selection.
        removeButton.setEnabled(false);

        innerMembersButtonsPanel.add(removeButton);

        membersButtonsPanel.add(innerMembersButtonsPanel, BorderLayout.NORTH);

        membersPanel.add(membersButtonsPanel, BorderLayout.EAST);
        
		memberTable.setModel(groupMembersListModel);
		memberTable.getColumnModel().getColumn(0).setCellRenderer(new AkteurListCellRenderer(groupMembersListModel));
		// Several ranges may be selected; removal and the deletable check both go through every
		// selected row.
		memberTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// The dialog itself is the listener; see valueChanged.
		memberTable.getSelectionModel().addListSelectionListener(this);
		memberListScrollPane.setViewportView(memberTable);

        membersPanel.add(memberListScrollPane, BorderLayout.CENTER);

        getContentPane().add(membersPanel, BorderLayout.CENTER);
		
		// Ist der Adminuser nicht am Server angemeldet, wird die Gruppe
		// im read-only-Modus gezeigt.
		boolean userIsAdmin = false;
		// Without a status model the user is treated as non-admin, so the dialog opens read-only.
		if(theApp.theStatusModel != null)
		{
			userIsAdmin = theApp.theStatusModel.isAdminUserLoggedOn();
		}
		
		if(!userIsAdmin)
		{
			Color undeletableBackground = UIManager.getDefaults().getColor("TextArea.disabledBackground");

			nameTextField.setEditable(false);
			nameTextField.setBackground(undeletableBackground);
			descriptionTextField.setEditable(false);
			descriptionTextField.setBackground(undeletableBackground);
			addButton.setEnabled(false);
			// So wird sichergestellt, dass die Tabelle nur lesbar ist und keinen "selected-Hintergrund" darstellt
			memberTable.setEnabled(false);
			// OK is hidden rather than disabled, and Cancel gets a close label, so closing is the
			// only action left.
			okButton.setVisible(false);
			cancelButton.setText(AdminClient.rb.getString("SRV_LOG_DLG_CLOSE_BTN"));
		}
		
		pack();        
    }
    
	public void valueChanged(ListSelectionEvent e)
	{
		// Skips the intermediate events of a selection that is still changing, so the check runs
		// once per finished selection.
		if(e.getValueIsAdjusting()) return;
		
		int selectedIndex = memberTable.getSelectedRowDiscardSorting();
		// A result of -1 means no row is selected, so nothing can be removed.
		if(selectedIndex == -1)
		{
			removeButton.setEnabled(false);
		}
		else
		{
			// With several rows selected, one protected row is enough to keep the button disabled.
			removeButton.setEnabled(isSelectionDeletable());
		}
	}
    
    private void removeButtonActionPerformed(ActionEvent evt)
    {
		// Removes all selected rows at once. Their entries in isDeletableMap remain; addMember
		// overwrites them if the actor is added again.
		groupMembersListModel.removeAll(memberTable.getSelectedRowsDiscardSorting());
    }
    
    private void addButtonActionPerformed(ActionEvent evt)
    {
    	// Modal, so setVisible blocks until the child dialog closes; it receives groupInfo and the
    	// shared model.
    	AddAkteurDialog dialog = new AddAkteurDialog(theApp, true, groupInfo, groupMembersListModel);
    	dialog.setSize(960, 560);
    	ScreenUtil.center(dialog, dialog.getWidth(), dialog.getHeight());
    	dialog.setVisible(true);
    	// A cancelled child dialog changes nothing; otherwise the returned actors go through
    	// addMember, which skips any already in the table.
    	if(!dialog.isOK()) return; 
    	addMembers(dialog.getAddedAkteure());
    }
    
    private void cancelButtonActionPerformed(ActionEvent evt) 
    {
    	setVisible(false);
    	dispose();
    }                                          

    private void okButtonActionPerformed(ActionEvent evt) 
    { 
    	// Only a zero-length name is rejected; a name made of spaces reaches the server.
    	if(nameTextField.getText().length() == 0)
    	{
    		showErrorDialog(AdminClient.rb.getString("ERR_EMPTY_GROUPNAME"));
    		return;
    	}
   
    	// Edit mode changes the existing group described by groupInfo; create mode makes a new
    	// one.
    	if(isEditMode)
    	{
    		setGroupInfo();
    	}
    	else
    	{
    		createGroup();
    	}
    }
      
    /**
     * Same effect as Cancel: isOK stays false.
     */
    private void closeDialog(WindowEvent evt) 
    {
    	setVisible(false);
    	dispose();
    }
    
	private void showErrorDialog(String errorText)
	{
	    String dialogTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
		AdminClient.showErrorDialog(dialogTitle, errorText);  
	}
	
	/**
	 * Duplicates are skipped before the map is touched. Example: an actor already listed is passed
	 * again from AddAkteurDialog; contains returns true, and both the model and isDeletableMap
	 * stay unchanged.
	 */
	private void addMember(Object akteur)
	{
		if(groupMembersListModel.contains(akteur)) return;
		groupMembersListModel.addElement(akteur);
		
		// Deletability is fixed when the actor enters the model and stored by OID for
		// isSelectionDeletable.
		boolean isDelatable = isObjectDeletable(akteur);
		String oid = groupMembersListModel.getOID(akteur);
		isDeletableMap.put(oid, new Boolean(isDelatable));
	}
		
	private void addMembers(Vector<?> akteure)
	{
		for(Object akteur : akteure)
		{
			addMember(akteur);
		}
	}
	
	public boolean isOK()
	{
		return isOK;
	}
	
	public String getGroupName()
	{
		return nameTextField.getText();
	}
	
	public String getDescription()
	{
		return descriptionTextField.getText();
	}
	
	/**
	 * Both server calls take this as the complete new member list.
	 */
	public Vector<Object> getMembers()
	{
		return groupMembersListModel.getElements();
	}
	
	private void createGroup()
	{
		// Reset first; it becomes true only if the model call below returns without exception.
		isOK = false;
		try
		{
			theApp.theGroupAdminModel.createGroup(getGroupName(), getDescription(), getMembers());				
			isOK = true;
			// Only on success does the dialog close; after any caught exception it stays open with
			// its input, so the user can correct it and press OK again.
			setVisible(false);
			dispose();
		}
		catch(IConstraintViolation exc) 
		{
			AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), exc.Text);  
		}
		catch(IAccessDenied exc) 
		{
			AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), exc.Text);  
		}
		catch(IParamError exc) 
		{
			AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), exc.Text);  
		}
		catch(INotFound exc) 
		{
			AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), exc.Text);  
		}
		catch(INoPrivilege exc) 
		{
			AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), exc.Text);  
		}
		catch(UserException ex)
		{
			AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), ex.getMessage());
		}
		catch(SystemException ex) 
		{
			AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), ex.getMessage());
		}		
	}
	
	/**
	 * Same flow as createGroup, but additionally passes the original groupInfo to the model.
	 */
	private void setGroupInfo()
	{
		isOK = false;
		try
		{
			theApp.theGroupAdminModel.setGroupInfo(groupInfo, getGroupName(), getDescription(), getMembers());				
			isOK = true;
			setVisible(false);
			dispose();
		}
		catch(IConstraintViolation exc) 
		{
			AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), exc.Text);  
		}
		catch(IAccessDenied exc) 
		{
			AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), exc.Text);  
		}
		catch(IParamError exc) 
		{
			AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), exc.Text);  
		}
		catch(INotFound exc) 
		{
			AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), exc.Text);  
		}
		catch(INoPrivilege exc) 
		{
			AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), exc.Text);  
		}
		catch(UserException ex)
		{
			AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), ex.getMessage());
		}
		catch(SystemException ex) 
		{
			AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), ex.getMessage());
		}		
	}
	
	/**
	 * Liefert <tt>true</tt> wenn alle selektierten Einträge der Tabelle
	 * gelöscht werden dürfen. In diesem Fall ist der Remove-Button aktiv. 
	 */
	private boolean isSelectionDeletable()
	{
		// A row whose OID has no entry in isDeletableMap counts as protected. Example: in the
		// admin group, selecting an ordinary user and the row with adminUserOID returns false when
		// the loop reaches the second row.
		int[] selectedRows = memberTable.getSelectedRowsDiscardSorting();
		for(int selectedRow : selectedRows)
		{
			Object akteur = groupMembersListModel.getAkteurAt(selectedRow); 
			String oid = groupMembersListModel.getOID(akteur);
			Boolean isDeletable = isDeletableMap.get(oid);
			if(isDeletable == null || !isDeletable.booleanValue())
			{
				return false;
			}
		}
		// With no selected rows the loop does nothing and this gives false, so an empty selection
		// never enables Remove.
		return selectedRows.length > 0;
	}
	
	/**
	 * Prüft, ob das übergebene Objekt gelöscht werden darf.
	 * In den Grundgruppen dürfen bestimmte Nutzer/Gruppen nicht gelöscht werden.
	 * In allen anderen Gruppen dürfen alle Akteure gelöscht werden.
	 * 
	 * @return <tt>true</tt> wenn das Objekt gelöscht werden darf, <tt>false</tt> für <tt>null</tt>.  
	 */
	private boolean isObjectDeletable(Object akteur)
	{
		// A null actor is never removable.
		if(akteur == null) return false;
		
		// Beim Anlegen einer neuen Gruppe gibt es noch keine Gruppeninfo
		if(groupInfo == null) return true;
		
		String oid = groupMembersListModel.getOID(akteur);
		// Example: while the group with adminGroupOID is edited, a member with pppUserOID is found
		// in unDeletableAdminGroupOIDs and gives false, whereas the same user in the webline group
		// gives true.
		if(groupInfo.akteur.base.key.oid.equals(adminGroupOID))
		{
			return !unDeletableAdminGroupOIDs.contains(oid);
		}
		if(groupInfo.akteur.base.key.oid.equals(weblineGroupOID))
		{
			return !unDeletableWeblineGroupOIDs.contains(oid);
		}
		
		// Sonstige Gruppenobjekte sind per Definition alle löschbar:
		return true;
	}
}
