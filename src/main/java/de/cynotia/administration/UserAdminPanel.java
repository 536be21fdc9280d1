/*
 * Builds an administration sheet with a user table above a group table, each with a text filter,
 * sort order and multi-row selection, plus buttons to create, edit and delete entries. Selecting
 * or focusing one table clears the other, so edit and delete normally act on a single table, and
 * their enabled state follows both the selection and whether an admin user is logged on. After
 * every dialog or delete, the application-wide user and group models are reloaded through
 * update(), and then the table models and views. update() is gated by three shared atomic fields:
 * one switches refreshing off while a dialog or delete is in progress, one marks a refresh in
 * progress, and one counts calls that arrived during it.
 */
package de.cynotia.administration;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.cynotia.bitinterface.GROUP_INFO;
import de.cynotia.bitinterface.IAccessDenied;
import de.cynotia.bitinterface.IConstraintViolation;
import de.cynotia.bitinterface.INoPrivilege;
import de.cynotia.bitinterface.INotFound;
import de.cynotia.bitinterface.IParamError;
import de.cynotia.bitinterface.USER_INFO;
import de.cynotia.util.FilterActivateButton;
import de.cynotia.util.ScreenUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.RootPaneContainer;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

/**
 * 
 * Sheet "Users & Groups"
 * 
 */
public class UserAdminPanel extends AdminPanel {
    private static final long serialVersionUID = 1L;
    /**
     * Table selectors for update(int); any other value, such as the -1 that update() passes,
     * refreshes both tables.
     */
    public static final int USER = 1;
    public static final int GROUP = 2;

    private AdminClient theApp;
    private UserAdminTableModel myUserAdminTableModel = null;
    private GroupAdminTableModel myGroupAdminTableModel = null;
    private JTextField userFilterText;
    private JButton userFilterButton;
    private TableRowSorter<UserAdminTableModel> userSorter;
    private JTextField groupFilterText;
    private JButton groupFilterButton;
    private TableRowSorter<GroupAdminTableModel> groupSorter;
    
    /**
     * Callback kinds handed to the AdminPanel constructor; only user changes are listed.
     */
    private static final KindOfCallback[] myCallbacks = new KindOfCallback[] {
        KindOfCallback.UserChange
    };
    
    /**
     * While false, update() returns at once without counting the call in missedUpdates, so every
     * code path that disables updates calls update() itself after re-enabling them.
     */
    protected AtomicBoolean enableUpdates=new AtomicBoolean(true);
    /**
     * Set for the duration of update(); a second call arriving meanwhile only increments
     * missedUpdates.
     */
    protected AtomicBoolean updateIsRunning=new AtomicBoolean(false);
    /**
     * Number of update() calls skipped because a refresh was already running; any non-zero value
     * triggers one extra full refresh, not one per missed call.
     */
    protected AtomicLong missedUpdates=new AtomicLong(0L);

    protected synchronized void enableUpdates(){
        enableUpdates.set(true);
    }
    protected synchronized void disableUpdates(){
        enableUpdates.set(false);
    }
    protected synchronized boolean updatesEnabled(){
        return enableUpdates.get();
    }
    
    /**
     * ParentContainer must be assigned before initComponents(), because the table model
     * constructors there cast it to AdminClient.
     */
    public UserAdminPanel(final AdminClient client) {
        super(myCallbacks);
        ParentContainer = client;
        theApp = client;
        initComponents();
    }

    private void initComponents() {
	    this.theTablesPanel = new javax.swing.JPanel();
	    this.userPanel = new javax.swing.JPanel();
	    this.userScrollPane = new javax.swing.JScrollPane();
	    this.userTable = new de.cynotia.util.tablesorting.SQSSortableJTable();
	    this.groupPanel = new javax.swing.JPanel();
	    this.groupTable = new de.cynotia.util.tablesorting.SQSSortableJTable();
	    this.theButtonsPanel = new javax.swing.JPanel();
	    this.actionsPanel = new javax.swing.JPanel();
	    this.deleteButton = new javax.swing.JButton();
	    this.editButton = new javax.swing.JButton();
	    this.createPanel = new javax.swing.JPanel();
	    this.createLabel = new javax.swing.JLabel();
	    this.createButtonsPanel = new javax.swing.JPanel();
	    this.createUserButton = new javax.swing.JButton();
	    this.createGroupButton = new javax.swing.JButton();
	
	    setLayout(new java.awt.BorderLayout(16, 8));
	
	    setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(10, 10, 10, 10)));
	    // Zero rows and one column stack the user panel above the group panel at equal heights.
	    this.theTablesPanel.setLayout(new java.awt.GridLayout(0, 1, 8, 8));
	    
			    // Columns are spacer, label, spacer, growing text field, spacer, clear button;
			    // rows are spacer, title, spacer, filter line.
			    FormLayout layout = new FormLayout(
				      "4px, p, 4px, p:grow, 4px, p",
					"4px, p, 4px, p");
			    PanelBuilder builder = new PanelBuilder(layout);
			    CellConstraints cc = new CellConstraints();
			    // The title spans columns 2 to 5, so it ends before the clear-button column.
			    builder.addTitle(AdminClient.rb.getString("USERADMIN_TAB_USER_LBL"), cc.xyw(2, 2, 4));			    
			    builder.addLabel(AdminClient.rb.getString("WS_TAB_FILTER_LBL"), cc.xy(2,4));
			    this.userFilterText = new JTextField();
			    builder.add(this.userFilterText, cc.xyw(4, 4, 1));
			    // Filter button
				this.userFilterButton = new FilterActivateButton(AdminClient.rb.getString("WS_TAB_FILTER_BTN_LBL"));
				// Emptying the field fires a document removal, which in turn drops the row filter
				// and disables this button through the listener below.
				this.userFilterButton.addActionListener (new ActionListener ()
				{            @Override
				    public void actionPerformed (ActionEvent event)
				    {
				         // Clear filter text field.
				         userFilterText.setText ("");
				    }

				});

				builder.add(this.userFilterButton, cc.xy(6, 4));
				
				this.userPanel.setLayout(new java.awt.BorderLayout(8, 8));
			    this.userPanel.add(builder.getPanel(), BorderLayout.NORTH);
			    
				// The listener reads userSorter only when it fires, by which time the constructor
				// has assigned it further down.
				this.userFilterText.getDocument().addDocumentListener(
						new DocumentListener()
						{            @Override
							public void changedUpdate(DocumentEvent event)
							{
								updateFilter();
							}
		            @Override
							public void insertUpdate (DocumentEvent event)
							{
								updateFilter();
							}
		            @Override
							public void removeUpdate (DocumentEvent event)
							{
								updateFilter();
							}
		 
							// Each document change rebuilds the row filter from the whole current
							// text over user columns 0, 1 and 2, and enables the clear button only
							// when the text is non-empty.
							private void updateFilter()
							{
								// Enables/disables the clear filter text button.
								userFilterButton.setEnabled (userFilterText.getText().length() > 0);
								userSorter.setRowFilter(userTable.newFilter(userFilterText.getText(),0, 1, 2));

							}
						});				
				// Clear filter button has not yet been pressed and filter text is empty.
				this.userFilterButton.setEnabled (this.userFilterText.getText().length() > 0);
			    
			    
	    this.myUserAdminTableModel = new UserAdminTableModel((AdminClient)ParentContainer);
	    this.userTable.setModel(this.myUserAdminTableModel);
	    // Add sorting of lines to table.
		this.userSorter = new TableRowSorter<UserAdminTableModel>(this.myUserAdminTableModel);
		this.userTable.setRowSorter(this.userSorter);
		// Keep rows sorted when the model changes.
		this.userSorter.setSortsOnUpdates (true);
		List<RowSorter.SortKey> sortKeys = 
			new ArrayList<RowSorter.SortKey> ();
		// Sort by default by the first column.
		sortKeys.add(new RowSorter.SortKey(0, SortOrder.ASCENDING));
		this.userSorter.setSortKeys(sortKeys);

	    userTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
	    userTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	    // Any change in user selection recomputes the edit and delete button state, which also
	    // considers the group table.
	    userTable.getSelectionModel().addListSelectionListener(new javax.swing.event.ListSelectionListener() {
		@Override
		public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
		    updateButtonActivationState();
		}
	    });
	    userTable.addFocusListener(new java.awt.event.FocusAdapter() {
		@Override
		public void focusGained(java.awt.event.FocusEvent evt) {
		    UserTableFocusGained(evt);
		}
	    });
	    userTable.addMouseListener(new java.awt.event.MouseAdapter() {
		@Override
		public void mouseClicked(java.awt.event.MouseEvent evt) {
		    UserTableMouseClicked(evt);
		}
	    });
	    
			// The first column gets 200 pixels and every other column 150; with
			// AUTO_RESIZE_LAST_COLUMN only the last column absorbs changes in width.
			TableColumn column = null;
			for (int c = 0; c < this.userTable.getColumnCount(); c++) {
				column = this.userTable.getColumnModel().getColumn(c);
				if (c == 0) {
					column.setPreferredWidth(200);
				} else {
					column.setPreferredWidth(150);
				}
			}    
	    this.userScrollPane.setViewportView(userTable);
	    this.userScrollPane.getViewport().setBackground(Color.white);
	    this.userPanel.add(this.userScrollPane, BorderLayout.CENTER);

	    this.theTablesPanel.add(this.userPanel);
	    this.groupPanel.setLayout(new java.awt.BorderLayout(8, 8));
	    
	    
	    
			    // Same layout as the user filter row; the group filter only covers columns 0 and
			    // 1.
			    FormLayout layout1 = new FormLayout(
				      "4px, p, 4px, p:grow, 4px, p",
					"4px, p, 4px, p");
			    PanelBuilder builder1 = new PanelBuilder(layout1);
			    CellConstraints cc1 = new CellConstraints();
			    builder1.addTitle(AdminClient.rb.getString("USERADMIN_TAB_GROUP_LBL"), cc1.xyw(2, 2, 4));			    
			    builder1.addLabel(AdminClient.rb.getString("WS_TAB_FILTER_LBL"), cc1.xy(2,4));
			    this.groupFilterText = new JTextField();
			    builder1.add(this.groupFilterText, cc1.xyw(4, 4, 1));
			    // Filter button
				this.groupFilterButton = new FilterActivateButton(AdminClient.rb.getString("WS_TAB_FILTER_BTN_LBL"));
				this.groupFilterButton.addActionListener (new ActionListener ()
				{           @Override
					public void actionPerformed (ActionEvent event)
					{
						 // Clear filter text field.
						 groupFilterText.setText ("");
					}

				});

				builder1.add(this.groupFilterButton, cc1.xy(6, 4));
				
			    
			    this.groupPanel.add(builder1.getPanel(), BorderLayout.NORTH);   			
				
				this.groupFilterText.getDocument().addDocumentListener(
						new DocumentListener()
						{            @Override
							public void changedUpdate(DocumentEvent event)
							{
								updateFilter();
							}
		            @Override
							public void insertUpdate (DocumentEvent event)
							{
								updateFilter();
							}
		            @Override
							public void removeUpdate (DocumentEvent event)
							{
								updateFilter();
							}
		 
							private void updateFilter()
							{
								// Enables/disables the clear filter text button.
								groupFilterButton.setEnabled (groupFilterText.getText().length() > 0);
								// Group rows are matched on two columns, against three for users.
								groupSorter.setRowFilter(groupTable.newFilter(groupFilterText.getText(),0, 1));

							}
						});				
				// Clear filter button has not yet been pressed and filter text is empty.
				this.groupFilterButton.setEnabled (this.groupFilterText.getText().length() > 0);
	      
	    
	    this.myGroupAdminTableModel = new GroupAdminTableModel((AdminClient)ParentContainer);
	    this.groupTable.setModel(this.myGroupAdminTableModel);
	    // Add sorting of lines to table.
		this.groupSorter = new TableRowSorter<GroupAdminTableModel>(this.myGroupAdminTableModel);
		this.groupTable.setRowSorter(this.groupSorter);
		// Keep rows sorted when the model changes.
		this.groupSorter.setSortsOnUpdates (true);
		List<RowSorter.SortKey> sortKeys1 = 
			new ArrayList<RowSorter.SortKey> ();
		// Sort by default by the first column.
		sortKeys1.add(new RowSorter.SortKey(0, SortOrder.ASCENDING));
		this.groupSorter.setSortKeys(sortKeys1);

	    groupTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
	    this.groupScrollPane = new javax.swing.JScrollPane(groupTable);
	    this.groupScrollPane.getViewport().setBackground(Color.white);
	    // Group selection feeds the same button-state check as the user table.
	    groupTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	    groupTable.getSelectionModel().addListSelectionListener(new javax.swing.event.ListSelectionListener() {
		@Override
		public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
		    updateButtonActivationState();
		}
	    });
	    // Focus on the group table clears the user selection, so edit and delete then act on
	    // groups only.
	    groupTable.addFocusListener(new java.awt.event.FocusAdapter() {
		@Override
		public void focusGained(java.awt.event.FocusEvent evt) {
		    GroupTableFocusGained(evt);
		}
	    });
	    groupTable.addMouseListener(new java.awt.event.MouseAdapter() {
		@Override
		public void mouseClicked(java.awt.event.MouseEvent evt) {
		    GroupTableMouseClicked(evt);
		}
	    });
	    this.groupPanel.add(this.groupScrollPane, BorderLayout.CENTER);

	    this.theTablesPanel.add(this.groupPanel);

	    add(this.theTablesPanel, BorderLayout.CENTER);

	    this.theButtonsPanel.setLayout(new java.awt.BorderLayout(8, 8));

	    this.actionsPanel.setLayout(new java.awt.GridLayout(0, 1, 8, 8));

	    this.deleteButton.setText(AdminClient.rb.getString("USERADMIN_TAB_DELETE_BTN"));
	    // The mnemonic is the first character of the resource text, which therefore must not be
	    // empty or charAt(0) throws.
	    this.deleteButton.setMnemonic(AdminClient.rb.getString("USERADMIN_TAB_DELETE_BTN_MNC").charAt(0));
	    this.deleteButton.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
		    deleteButtonActionPerformed(evt);
		}
	    });
	    this.deleteButton.setEnabled(false);
	    this.editButton.setText(AdminClient.rb.getString("USERADMIN_TAB_EDIT_BTN"));
	    this.editButton.setMnemonic(AdminClient.rb.getString("USERADMIN_TAB_EDIT_BTN_MNC").charAt(0));
	    this.editButton.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
		    editButtonActionPerformed(evt);
		}
	    });
	    this.editButton.setEnabled(false);

	    this.theButtonsPanel.add(this.actionsPanel, BorderLayout.SOUTH);

	    this.createPanel.setLayout(new java.awt.BorderLayout(0, 4));

	    // A single space gives the label a text height, leaving a gap above the stacked buttons.
	    this.createLabel.setText(" ");
	    this.createPanel.add(this.createLabel, BorderLayout.NORTH);

	    this.createButtonsPanel.setLayout(new java.awt.GridLayout(0, 1, 8, 8));

	    this.createUserButton.setText(AdminClient.rb.getString("USERADMIN_TAB_CREATEUSER_BTN"));
	    this.createUserButton.setMnemonic(AdminClient.rb.getString("USERADMIN_TAB_CREATEUSER_BTN_MNC").charAt(0));
	    this.createUserButton.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
		    createUserButtonActionPerformed(evt);
		}
	    });
	    // Buttons stack top to bottom in the order added: create user, create group, edit, delete.
	    this.createButtonsPanel.add(this.createUserButton);

	    this.createGroupButton.setText(AdminClient.rb.getString("USERADMIN_TAB_CREATEGROUP_BTN"));
	    this.createGroupButton.setMnemonic(AdminClient.rb.getString("USERADMIN_TAB_CREATEGROUP_BTN_MNC").charAt(0));
	    this.createGroupButton.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
		    createGroupButtonActionPerformed(evt);
		}
	    });
	    this.createButtonsPanel.add(this.createGroupButton);
	    this.createButtonsPanel.add(this.editButton);
	    this.createButtonsPanel.add(this.deleteButton);
	    this.createPanel.add(this.createButtonsPanel, BorderLayout.SOUTH);

	    this.theButtonsPanel.add(this.createPanel, BorderLayout.NORTH);

	    add(this.theButtonsPanel, BorderLayout.EAST);
	    
	    this.userTable.manageTableHeaderListeners();
	    this.groupTable.manageTableHeaderListeners();
	    
	    // Starts with edit and delete off and the create buttons following the current admin
	    // state.
	    enableSelectionDependentButtons(false);
    }

    private void GroupTableMouseClicked(java.awt.event.MouseEvent evt) {
	// A double-click opens the same edit dialog as the edit button; the null event is fine because
	// the handler does not read it.
	if (evt.getClickCount() == 2) {
	    editButtonActionPerformed(null);
	}
    }

    private void UserTableMouseClicked(java.awt.event.MouseEvent evt) {
	if (evt.getClickCount() == 2) {
	    editButtonActionPerformed(null);
	}
    }

    private void GroupTableFocusGained(java.awt.event.FocusEvent evt) {
	// Clearing the user selection here, and the group selection in the sibling handler, keeps at
	// most one table selected in normal use, which the edit and delete handlers rely on to pick
	// their target.
	userTable.clearSelection();
	updateButtonActivationState();
    }

    private void UserTableFocusGained(java.awt.event.FocusEvent evt) {
	groupTable.clearSelection();
	updateButtonActivationState();
    }

    /**
     * Handles user rows first, then group rows; cancelling the user confirmation returns before
     * any selected groups are considered.
     */
    private void deleteButtonActionPerformed(java.awt.event.ActionEvent evt) {
	// collect the selected users and delete them.
	int selectedRows[] = userTable.getSelectedRowsDiscardSorting();
	if (selectedRows != null && selectedRows.length > 0) {
	    // OK_OPTION and YES_OPTION share the same value, so only OK proceeds; Cancel and closing
	    // the dialog both abort.
	    if (JOptionPane.showConfirmDialog(this, AdminClient.rb.getString("USERADMIN_DELETE_USER_DLG_TEXT"),
		    AdminClient.rb.getString("USERADMIN_DELETE_USER_DLG_TITLE"), JOptionPane.OK_CANCEL_OPTION) != JOptionPane.YES_OPTION) {
		return;
	    }
	    UserAdminModel uam = theApp.theUserAdminModel;

	    // Updates stay off during the deletion so no refresh runs in between; the finally block
	    // restores the cursor, re-enables updates and forces one full refresh whether the delete
	    // succeeded or failed.
	    try {
	        startWaitCursor();
	        disableUpdates();
		// The indices come from getSelectedRowsDiscardSorting and are passed to the application
		// user model unchanged.
		uam.deleteUser(selectedRows);
	    } catch (IConstraintViolation ice) {
		AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), ice.Text);
	    } catch (de.cynotia.bitinterface.IAccessDenied iad) {
		AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), iad.Text);
	    } catch (de.cynotia.bitinterface.IParamError pe) {
		AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), pe.Text);
	    } catch (de.cynotia.bitinterface.INotFound nf) {
		AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), nf.Text);
	    } catch (de.cynotia.bitinterface.INoPrivilege np) {
		AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), np.Text);
	    } catch (org.omg.CORBA.UserException ue) {
		AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), ue.getMessage());
	    } catch (org.omg.CORBA.SystemException se) {
		AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), se.getMessage());
	    } catch (Exception e) {
		AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.toString());
	    } finally {
		stopWaitCursor();
		enableUpdates();
		update();
	    }
	}

	// Reached after a user delete or when no user was selected; the group path repeats the
	// confirm, wait cursor and refresh sequence.
	int selectedRows2[] = groupTable.getSelectedRowsDiscardSorting();
	if (selectedRows2 != null && selectedRows2.length > 0) {
	    if (JOptionPane.showConfirmDialog(this, AdminClient.rb.getString("USERADMIN_DELETE_GROUP_DLG_TEXT"),
		    AdminClient.rb.getString("USERADMIN_DELETE_GROUP_DLG_TITLE"), JOptionPane.OK_CANCEL_OPTION) != JOptionPane.YES_OPTION) {
		return;
	    }

	    GroupAdminModel gam = theApp.theGroupAdminModel;
	    try {
	        startWaitCursor();
	        disableUpdates();
		gam.deleteGroup(selectedRows2);
	    } catch (IConstraintViolation ice) {
		AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), ice.Text);
	    } catch (IAccessDenied iad) {
		AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), iad.Text);
	    } catch (IParamError pe) {
		AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), pe.Text);
	    } catch (INotFound nf) {
		AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), nf.Text);
	    } catch (INoPrivilege np) {
		AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), np.Text);
	    } catch (org.omg.CORBA.UserException ue) {
		// Unlike the user path, CORBA exceptions here are reported with toString rather than
		// getMessage.
		AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), ue.toString());
	    } catch (org.omg.CORBA.SystemException se) {
		AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), se.toString());
	    } catch (Exception e) {
		AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.toString());
	    } finally {
		stopWaitCursor();
		enableUpdates();
		update();
	    }
	}

    }

    private void createGroupButtonActionPerformed(java.awt.event.ActionEvent evt) {
	CreateGroupDialog createGroupDlg = new CreateGroupDialog(theApp, true);
	// Group dialogs get a fixed 960 by 560 size before centring; the user dialogs are centred at
	// whatever size they already have.
	createGroupDlg.setSize(960, 560);
	ScreenUtil.center(createGroupDlg, createGroupDlg.getWidth(), createGroupDlg.getHeight());
	// Updates are switched off from just before the dialog is shown until setVisible returns, then
	// one explicit update() picks up whatever the dialog changed.
	disableUpdates();
	createGroupDlg.setVisible(true);
	enableUpdates();
	update();
    }

    private void createUserButtonActionPerformed(java.awt.event.ActionEvent evt) {
	CreateUserDialog createUserDlg = new CreateUserDialog(theApp, true);
	ScreenUtil.center(createUserDlg, createUserDlg.getWidth(), createUserDlg.getHeight());
	disableUpdates();
	createUserDlg.setVisible(true);
	enableUpdates();
	update();
    }

    private void editButtonActionPerformed(java.awt.event.ActionEvent evt) {
	// A negative result means no user row is selected; the same check on the group table follows,
	// so if both tables somehow had a selection both dialogs would open in turn.
	int onlySelectedUserRow = userTable.getSelectedRowDiscardSorting();
	if (onlySelectedUserRow >= 0) {
	    UserAdminModel uam = theApp.theUserAdminModel;
	    // The row index is used directly to fetch the user record from the application user model.
	    USER_INFO ui = uam.getUserInfo(onlySelectedUserRow);
	    // The two trailing arguments are passed as empty strings.
	    EditUserDialog editUserDlg = new EditUserDialog(theApp, true, ui, "", "");
	    ScreenUtil.center(editUserDlg, editUserDlg.getWidth(), editUserDlg.getHeight());
	    disableUpdates();
	    editUserDlg.setVisible(true);
	    enableUpdates();
	    update();
	}
	int onlySelectedGroupRow = groupTable.getSelectedRowDiscardSorting();
	if (onlySelectedGroupRow >= 0) {
	    GroupAdminModel gam = theApp.theGroupAdminModel;
	    GROUP_INFO gi = gam.getGroupInfo(onlySelectedGroupRow);
	    // Editing a group reuses the create dialog, given the existing record and a separate
	    // title.
	    CreateGroupDialog createGroupDlg = new CreateGroupDialog(theApp, true, gi);
	    createGroupDlg.setTitle(AdminClient.rb.getString("GROUP_DLG_EDIT_TITLE"));
	    createGroupDlg.setSize(960, 560);
	    ScreenUtil.center(createGroupDlg, createGroupDlg.getWidth(), createGroupDlg.getHeight());
	    disableUpdates();
	    createGroupDlg.setVisible(true);
	    enableUpdates();
	    update();
	}
    }

    

    /**
     * An empty listener shared by all instances; registering it on the glass pane makes the pane
     * take mouse events, so clicks do not reach the components beneath it, and the same object
     * must be removed again.
     */
    static MouseAdapter mouseListener = new MouseAdapter() {
    };

    /**
     * Only repaints the view; unlike update(int) it reloads neither the application model nor the
     * table model.
     */
    public void updateUserTable() {
    	System.out.println("UserAdminPanel.updateUserTable() called");
		userTable.revalidate();
		userTable.repaint();
    }

    public void updateGroupTable() {
    	System.out.println("UserAdminPanel.updateGroupTable() called");
		groupTable.revalidate();
		groupTable.repaint();    		
    }
    
    /**
     * Example: a refresh is running and two more calls arrive; both return at once with
     * missedUpdates at 2, then the running call does one extra full refresh and resets the count
     * to 0.
     */
    @Override
    public void update() {
        // Calls made while updates are disabled are dropped entirely rather than counted.
        if (!updatesEnabled())return;
        
        try {
            if (updateIsRunning.get()) {
                missedUpdates.incrementAndGet();
                return;  
            }
            updateIsRunning.set(true);
        	update(-1);
        	if (missedUpdates.get()>0){
        	    System.out.println("Update - Missed: "+missedUpdates.get());
        	    update(-1);
        	    missedUpdates.set(0); 
        	}
        	updateIsRunning.set(false);
        }
        catch (Exception e) {
            updateIsRunning.set(false);
        }
    }
        	
    /**
     * For each table the application model is refreshed before the table model, so the table model
     * sees the new data before the view is revalidated and repainted.
     */
    public void update(int kindOfTable) {
    	switch (kindOfTable) {
    	case USER:
        	System.out.println("Updating user table"); 
    		theApp.theUserAdminModel.update();
    		myUserAdminTableModel.update();
    		userTable.revalidate();
    		userTable.repaint(); 
    		break;
    	case GROUP:
        	System.out.println("Updating group table");
    		theApp.theGroupAdminModel.update();
    		myGroupAdminTableModel.update();
    		groupTable.revalidate();
    		groupTable.repaint(); 
    		break;
    	default:
        	// The default branch refreshes groups first, then users.
        	System.out.println("Updating user and group table");
    		theApp.theGroupAdminModel.update();
    		myGroupAdminTableModel.update();
    		groupTable.revalidate();
    		groupTable.repaint(); 
    		theApp.theUserAdminModel.update();
    		myUserAdminTableModel.update();
    		userTable.revalidate();
    		userTable.repaint(); 
        }
    }

    /**
     * Edit and delete are enabled if either table has a selection; the admin check run afterwards
     * may still turn delete off.
     */
    protected void updateButtonActivationState() {
	ListSelectionModel lsm_user = userTable.getSelectionModel();
	ListSelectionModel lsm_group = groupTable.getSelectionModel();

	if ((lsm_user.isSelectionEmpty()) && (lsm_group.isSelectionEmpty())) {
	    enableSelectionDependentButtons(false);
	} else {
	    enableSelectionDependentButtons(true);
	}
    }

    /**
     * Disables/enables all buttons which only should be active after any user
     * or group row has been selected.
     * 
     * @param enabled
     *            flag indicating if the buttons have to be enabled or disabled.
     */
    protected void enableSelectionDependentButtons(boolean enabled) {
	deleteButton.setEnabled(enabled);
	editButton.setEnabled(enabled);
	// This runs after the two setEnabled calls, so without an admin it overrides the delete button
	// to disabled while edit keeps the selection-based state.
	disableAdminUserDependentButtons();
    }

    /**
     * Disables buttons which only makes sense if an admin user is logged on.
     */
    protected void disableAdminUserDependentButtons() {
	boolean isAdminLoggedOn = false;
	// A missing status model counts as no admin logged on.
	if (theApp.theStatusModel != null) {
	    isAdminLoggedOn = theApp.theStatusModel.isAdminUserLoggedOn();
	}
	if (!isAdminLoggedOn) {
	    deleteButton.setEnabled(false);
	}
	createUserButton.setEnabled(isAdminLoggedOn);
	createGroupButton.setEnabled(isAdminLoggedOn);
    }

    /**
     * Handle the visibility of this panel. Overrides the base method
     * <code>java.awt.Component.setVisible</code> in order to disables buttons
     * which can only be enabled if an admin user is logged on....
     * 
     * @see java.awt.Component#setVisible(boolean)
     */
    @Override
    public void setVisible(boolean b) {
	// The admin state is rechecked each time the panel is shown, before the superclass makes it
	// visible.
	if (b == true) {
	    disableAdminUserDependentButtons();
	}
	super.setVisible(b);
    }

    private void startWaitCursor() {
	// Requires the panel to sit inside a window whose top-level ancestor is a RootPaneContainer;
	// otherwise the cast or the null ancestor fails.
	RootPaneContainer root = (RootPaneContainer) getTopLevelAncestor();

	// The visible glass pane shows the wait cursor over the whole window and, with the shared
	// listener, holds back mouse input until stopWaitCursor runs.
	root.getGlassPane().setCursor(new Cursor(Cursor.WAIT_CURSOR));
	root.getGlassPane().addMouseListener(mouseListener);
	root.getGlassPane().setVisible(true);
    }

    private void stopWaitCursor() {
	RootPaneContainer root = (RootPaneContainer) getTopLevelAncestor();

	// Reverses startWaitCursor on the same root: default cursor, listener removed, glass pane
	// hidden.
	root.getGlassPane().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	root.getGlassPane().removeMouseListener(mouseListener);
	root.getGlassPane().setVisible(false);
    }

    private javax.swing.JButton createGroupButton;
    private javax.swing.JButton createUserButton;
    private javax.swing.JButton deleteButton;
    private javax.swing.JButton editButton;
    private javax.swing.JLabel createLabel;
    private javax.swing.JPanel actionsPanel;
    private javax.swing.JPanel createButtonsPanel;
    private javax.swing.JPanel createPanel;
    private javax.swing.JPanel groupPanel;
    private javax.swing.JPanel userPanel;
    private javax.swing.JPanel theButtonsPanel;
    private javax.swing.JPanel theTablesPanel;
    private javax.swing.JScrollPane groupScrollPane;
    private de.cynotia.util.tablesorting.SQSSortableJTable groupTable;
    private javax.swing.JScrollPane userScrollPane;
    private de.cynotia.util.tablesorting.SQSSortableJTable userTable;
}
