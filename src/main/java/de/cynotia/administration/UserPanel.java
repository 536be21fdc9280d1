/*
 * Shows the live list of user sessions in a sortable, filterable table, with a count label
 * underneath. The constructor builds the layout once through initialize, then creates a Swing
 * timer whose ticks call update. update reloads UserTableModel and rewrites the count label.
 * Typing in the filter field installs a row filter on the shared TableRowSorter. The clear button
 * empties the field, which removes the filter through the same document listener. The sorter keeps
 * rows ordered by user name and compares the logon time column as dates.
 */
package de.cynotia.administration;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.cynotia.util.DateCellRenderer;
import de.cynotia.util.FilterActivateButton;
import de.cynotia.util.PrintfFormat;
import de.cynotia.util.tablesorting.SQSSortableJTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableColumn;

/**
 * Panel listing the user sessions
 */
public class UserPanel extends AdminPanel {

	/**
	 * Poll interval in milliseconds. initialize overwrites it from the PollTimeout argument before
	 * the constructor builds the timer. Because it is static, the last value read is shared by
	 * every instance.
	 */
	private static int UPDATE_TIME=5000;

	private static final long serialVersionUID = 1L;

    /**
     * Callback kinds handed to AdminPanel: the user list and the workspace list.
     */
    private static final KindOfCallback[] myCallbacks = new KindOfCallback[]{
    	KindOfCallback.UserList, 
    	KindOfCallback.WorkspaceList
    };		

	private SQSSortableJTable userTable;
	private UserTableModel myUserTableModel;
	private JLabel userCountLabel;
	
	private JPanel myCommandPanel;
	
	// buttons
	private JButton endSessionBtn;

	private JTextField filterText;
	private JButton filterButton;
		
    /**
     * Shared by the table and the filter listener; the listener replaces its row filter on every
     * text change.
     */
    private javax.swing.table.TableRowSorter<UserTableModel> sorter;

	/**
	 * Constructor 
	 * @param client
	 */
	public UserPanel(final AdminClient client) {
		super(myCallbacks);
		ParentContainer = client;
		// Must run before the timer is created, because it sets UPDATE_TIME and builds the model
		// and table that update relies on.
		initialize();
		timer = new Timer(UPDATE_TIME, new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				update();
			}
		});
	}
	
	/**
	 * Insets
	 * @return Insets
	 */
	@Override
	public Insets getInsets() {
		return new Insets(10,10,10,10);
	}
	
	/**
	 * Initialize Gui
	 */
	private void initialize() {
		this.setLayout(new BorderLayout(8, 8));
		// new Integer throws NumberFormatException if PollTimeout is not a decimal integer.
		// Without the argument, the default string gives 5000 ms.
		UPDATE_TIME=(new Integer(ParentContainer.getArgumentManager().GetArgument("PollTimeout", "5000"))).intValue();

		// top panel with title and filter option
		FormLayout layout = new FormLayout("4px, p, 4px, p:grow, 4px, p",
				"4px, p, 4px, p");
		// Columns 2, 4 and 6 hold the label, the growing text field and the clear button, with 4px
		// gaps between them. The title spans columns 2 to 5 on row 2, and the filter controls sit
		// on row 4.
		PanelBuilder builder = new PanelBuilder(layout);
		CellConstraints cc = new CellConstraints();
			
		builder.addTitle(AdminClient.rb.getString("USER_TAB_USERLIST_LBL"),cc.xyw(2, 2, 4));
		
		builder.addLabel(AdminClient.rb.getString("WS_TAB_FILTER_LBL"), cc.xy(2, 4));
		filterText = new JTextField();
		builder.add(filterText, cc.xyw(4, 4, 1));
		
		filterButton = new FilterActivateButton(AdminClient.rb.getString("WS_TAB_FILTER_BTN_LBL"));
		filterButton.addActionListener(new java.awt.event.ActionListener(){	public void actionPerformed(java.awt.event.ActionEvent e){
			// Clearing the text fires removeUpdate, which disables this button and resets the row
			// filter, so nothing else is needed here.
			filterText.setText("");
		}});
		builder.add(filterButton, cc.xy(6,4));
											
		this.add(builder.getPanel(), BorderLayout.NORTH);
		
		filterText.getDocument().addDocumentListener(new DocumentListener(){
			public void changedUpdate(DocumentEvent e) {
				updateFilter();			
			}

			public void insertUpdate(DocumentEvent e) {
				updateFilter();
			}

			public void removeUpdate(DocumentEvent e) {
				updateFilter();
			}

			// Runs on every edit. The button is enabled only while there is text, and the table
			// builds a new filter from the text for column 0, the user name column.
			private void updateFilter() {
				filterButton.setEnabled(filterText.getText().length()>0);				
				sorter.setRowFilter(userTable.newFilter(filterText.getText(), 0));			
			}
			
		});
		
		// Sets the starting button state for the empty field, since the listener only fires on
		// later edits.
		filterButton.setEnabled(filterText.getText().length()>0);

		this.myUserTableModel = new UserTableModel((AdminClient)ParentContainer);
		userTable = new SQSSortableJTable();
		userTable.setModel(this.myUserTableModel);
		sorter = new javax.swing.table.TableRowSorter<UserTableModel>(myUserTableModel);
        
        // compare the logon time column as dates
        java.util.Comparator<java.util.Date> c2 = new java.util.Comparator<java.util.Date>(){
            public int compare(java.util.Date d1, java.util.Date d2) {
            	return d1.compareTo(d2);
            }
        };
        
        // Column 3 is UserTableModel.USER_LOGONTIME, whose cells hold Date values, so rows sort
        // chronologically rather than by display text.
        sorter.setComparator(3, c2);
        
        userTable.setRowSorter(sorter);
        // Re-sorts whenever the model reports changed rows, so the order holds after each poll.
        sorter.setSortsOnUpdates(true);
                
        List list = new ArrayList();
        // The initial order is column 0, the user name, ascending.
        list.add(new javax.swing.RowSorter.SortKey(0, javax.swing.SortOrder.ASCENDING));
        sorter.setSortKeys(list);
        
		userTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		userTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane jsp = new JScrollPane(userTable);
		jsp.getViewport().setBackground(Color.white);
		this.add(jsp, BorderLayout.CENTER);
		String usercountMessage = "";
		// With a row sorter installed, getRowCount counts the rows in the view. Exactly one row
		// picks the singular message; zero or two and more rows use the plural one.
		switch (userTable.getRowCount()) {
			case 1:
				usercountMessage = AdminClient.rb
					.getString("USER_TAB_USERCOUNTINFO_1");
				break;

			default:
				usercountMessage = AdminClient.rb
					.getString("USER_TAB_USERCOUNTINFO_N");
				break;
		}


		// user table column sizing
		TableColumn tc;
		for (int i = 0; i < userTable.getColumnCount(); i++) {
			tc = userTable.getColumnModel().getColumn(i);
			// The name and workspace columns get 200 pixels of preferred width; every other column
			// gets 100.
			switch (i) {
				case UserTableModel.USER_NAME:
				case UserTableModel.USER_WORKSPACE:
					tc.setPreferredWidth(200);					
					break;
					
				default:
					tc.setPreferredWidth(100);					
					break;
			}
		}
		DateCellRenderer dcr = new DateCellRenderer(AdminClient.rb.getString("DATETIME_WO_SECS"));
		userTable.getColumnModel().getColumn(UserTableModel.USER_LOGONTIME).setCellRenderer(dcr);
		PrintfFormat usercountMessageFormatted = new PrintfFormat(usercountMessage);		
		// The chosen message is used as a printf-style pattern and filled with the row count.
		usercountMessage = usercountMessageFormatted
			.sprintf(userTable.getRowCount());
		this.userCountLabel = new JLabel(usercountMessage);
		this.add(userCountLabel, BorderLayout.SOUTH);
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BorderLayout());
		this.endSessionBtn = new JButton("Dummy");
		myCommandPanel = new JPanel();
		myCommandPanel.setLayout(new GridLayout(10,1,0,8));
		myCommandPanel.add(endSessionBtn);
		buttonPanel.add(myCommandPanel, BorderLayout.NORTH);

		// register the table header listeners
		this.userTable.manageTableHeaderListeners();
	}

	/**
	 * update callback for timer
	 */
	public void update(){
		// reload the user sessions
		this.myUserTableModel.update();
		// Revalidate and repaint so the reloaded rows show at once.
		this.userTable.revalidate();
		this.userTable.repaint();		
		String usercountMessage = "";
		// Same singular/plural choice as in initialize. The label is refreshed only here, so a
		// filter change reaches the count on the next timer tick.
		switch (userTable.getRowCount()) {
			case 1:
				usercountMessage = AdminClient.rb
					.getString("USER_TAB_USERCOUNTINFO_1");
				break;

			default:
				usercountMessage = AdminClient.rb
					.getString("USER_TAB_USERCOUNTINFO_N");
				break;
		}
		PrintfFormat usercountMessageFormatted = new PrintfFormat(usercountMessage);
		usercountMessage = usercountMessageFormatted.sprintf(userTable.getRowCount());
		this.userCountLabel.setText(usercountMessage);		
	}

}
