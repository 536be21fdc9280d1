/*
 * Shows a non-modal window that lists the workspaces with TPA enabled as checkboxes beside a
 * sortable table of the jobs running in the checked workspaces. A Swing timer refreshes both
 * models at a fixed interval, and changing the checkboxes refreshes the table at once. The
 * workspace model rebuilds its set from the server's workspace list. The task model fetches the
 * active jobs as an XML string over the TPA management interface, parses them with a StAX reader
 * into ACTIVE_JOB_INFO objects, and keeps only jobs whose workspace checkbox is selected. Closing
 * by button, window close or Escape goes through one routine that tells the parent panel, stops
 * the timer and disposes the window.
 */
package de.cynotia.administration;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;

import de.cynotia.bitinterface.ACTIVE_JOB_INFO;
import de.cynotia.bitinterface.IAccessDenied;
import de.cynotia.bitinterface.IConstraintViolation;
import de.cynotia.bitinterface.IParamError;
import de.cynotia.bitinterface.ITPAManagement;
import de.cynotia.bitinterface.WORKSPACE_ADMIN_INFO;
import de.cynotia.orbconnection.ArgumentManager;
import de.cynotia.util.DateCellRenderer;
import de.cynotia.util.EscapeDlg;
import de.cynotia.util.JCheckBoxList;
import de.cynotia.util.JCheckBoxWithObject;
import de.cynotia.util.ParameterResourceBundle;
import de.cynotia.util.SQSXMLUtilities;
import de.cynotia.util.ShowHelp;
import de.cynotia.util.tablesorting.SQSSortableJTable;
import de.cynotia.util.tablesorting.SQSSortingTableModel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.naming.ServiceUnavailableException;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.Timer;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.omg.CORBA.StringHolder;

/**
 * Escape is routed to doClose through performESCAction, so every way of closing the dialog runs
 * the same cleanup.
 */
public class TestExecutionsDialog extends EscapeDlg {
	
	private static final long serialVersionUID = 1L;
	private static final String rbName = "TestExecutionsDialog";
	private static final String ressourceBundleName = "de.cynotia.administration.AdminClient";
	private static ParameterResourceBundle rb;
	/**
	 * Read once when the class loads; it only switches on console tracing in the XML parser below.
	 */
	private static boolean debug = ArgumentManager.getFlag("Debug",false);

	/**
	 * Drives the periodic refresh; it must be stopped on close, or it keeps calling update after
	 * the window is gone.
	 */
	private Timer UpdateTimerWS = null;
	private IAdminClient theApp = null;
	/**
	 * Lets the anonymous listeners below reach the dialog, because inside them "this" means the
	 * listener object.
	 */
	private TestExecutionsDialog mySelf = null;
	/**
	 * Told in doClose that the dialog has closed.
	 */
	private WorkspacePanel myParent = null;
	private WorkspaceListModel workspaceListModel = null;
	private TasksTableModel tableTasksModel = null;
	
	/**
	 * Order matters here: initComponents creates listWorkspaces and tableTasks, so the models can
	 * only be attached after it, and the timer starts last, once both models exist.
	 */
	public TestExecutionsDialog(WorkspacePanel myParent) {
		// No owner frame and false for modal, so the dialog does not block the rest of the client
		// while it polls.
		super((Frame)null, false);

		mySelf = this;
		theApp = myParent.ParentContainer;
		this.myParent = myParent;
		
		initComponents();
		
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				mySelf.doClose();
			}
		});
		
		// The constructor of WorkspaceListModel already fetches the list and may call
		// workspaceSelectionChanged; tableTasksModel is still null at that point, which is why
		// that method checks for null.
		workspaceListModel = new WorkspaceListModel();
		listWorkspaces.setModel(workspaceListModel);
		
		// The cast assumes the IAdminClient behind the parent panel is an AdminClient; any other
		// type fails here with a ClassCastException.
		tableTasksModel = new TasksTableModel((AdminClient)this.theApp);
		tableTasks.setModel(tableTasksModel);
		
		DateCellRenderer dateCellListener = new DateCellRenderer(AdminClient.rb.getString("DATETIME_WO_SECS"));
        // Set after setModel so the start column, which holds Date values, exists and shows them
        // in the localized format without seconds.
        tableTasks.getColumnModel().getColumn(TasksTableModel.TE_START).setCellRenderer(dateCellListener);

        listWorkspaces.addWorkspaceSelectionListener(this);
        // Checks every workspace on open, so all running jobs are listed at first.
        listWorkspaces.selectAll();
		
		// Poll interval in milliseconds, 5000 when the argument is not given; a non-numeric value
		// throws NumberFormatException and the dialog is not built.
		int msec = Integer.parseInt( theApp.getArgumentManager().GetArgument("PollTimeout", "5000"));
		
		// A Swing timer fires on the event dispatch thread, so update can touch the list and table
		// models directly.
		UpdateTimerWS = new Timer(msec, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// Any exception is swallowed so one failed poll does not reach the event
					// thread; the timer keeps running and tries again on the next tick.
					mySelf.update();
				}
				catch (Exception exc) {
					// errors during the periodic update are ignored
				}
			}
		});

		UpdateTimerWS.start();

	}

	/**
	 * Workspaces come first, since a changed workspace set already triggers a table refresh
	 * through workspaceSelectionChanged.
	 */
	protected void update() {
		workspaceListModel.update();
		tableTasksModel.update();
	}

	/**
	 * Reached from the Exit button, the window close button and Escape, so the parent is notified
	 * once for each close path.
	 */
	private void doClose() {
		myParent.testExecutionsDialogClosed();
		UpdateTimerWS.stop();
		dispose();
	}

	private void buttonAllActionPerformed(ActionEvent e) {
		listWorkspaces.selectAll();
	}

	private void buttonNoneActionPerformed(ActionEvent e) {
		listWorkspaces.deselectAll();
	}

	private void buttonExitActionPerformed(ActionEvent e) {
		doClose();
	}

	/**
	 * Reloads only the workspace list; the table is reloaded only if that list actually changed.
	 */
	private void buttonRefreshActionPerformed(ActionEvent e) {
		workspaceListModel.update();
	}

	private void buttonHelpActionPerformed(ActionEvent e) {
		new ShowHelp(theApp.getLocale(), "AdminClient").OpenHelp(theApp.getFrame());
	}

	/**
	 * Builds the layout: a split pane with the workspace checkbox list on the left and the job
	 * table on the right, above a bar of Exit, Refresh and Help buttons.
	 */
	private void initComponents() {
		// The bundle name ends with the three-letter ISO language code of the client locale; if no
		// such bundle exists, getBundle throws MissingResourceException.
		ResourceBundle bundle = ResourceBundle.getBundle(
				"de.cynotia.administration.AdminClient_" + theApp.getLocale().getISO3Language());

		dialogPane = new JPanel();
		contentPanel = new JPanel();
		splitPane1 = new JSplitPane();
		panelWorkspaceList = new JPanel();
		labelWorkspaces = new JLabel();
		buttonAll = new JButton();
		buttonNone = new JButton();
		scrollPane2 = new JScrollPane();
		listWorkspaces = new JCheckBoxList();
		scrollPane1 = new JScrollPane();
		tableTasks = new SQSSortableJTable();
		buttonBar = new JPanel();
		buttonExit = new JButton();
		buttonRefresh = new JButton();
		buttonHelp = new JButton();
		CellConstraints cc = new CellConstraints();

		//======== this ========
		setTitle(bundle.getString("TestExecutionsDialog.title"));
		setMinimumSize(new Dimension(800, 600));
		// The window's own close action is switched off, and the WindowListener from the
		// constructor runs doClose instead.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		//======== dialogPane ========
		{
			dialogPane.setBorder(Borders.createEmptyBorder("7dlu, 7dlu, 7dlu, 7dlu"));
			dialogPane.setPreferredSize(new Dimension(800, 600));
			dialogPane.setMinimumSize(new Dimension(800, 600));
			dialogPane.setLayout(new BorderLayout());

			//======== contentPanel ========
			{
				contentPanel.setLayout(new FormLayout(
					"pref:grow",
					"fill:default:grow"));

				//======== panelWorkspaceList ========
				{
					// Seven columns: label in 1, a growing filler in 3, the All and None buttons
					// in 5 and 7; row 3 grows and holds the list.
					panelWorkspaceList.setLayout(new FormLayout(
						new ColumnSpec[] {
							FormFactory.PREF_COLSPEC,
							FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
							new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1),
							FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
							FormFactory.DEFAULT_COLSPEC,
							FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
							FormFactory.DEFAULT_COLSPEC
						},
						new RowSpec[] {
							FormFactory.DEFAULT_ROWSPEC,
							FormFactory.LINE_GAP_ROWSPEC,
							new RowSpec(RowSpec.FILL, Sizes.DEFAULT, 1)
						}));

					//---- labelWorkspaces ----
					labelWorkspaces.setText(bundle.getString("TestExecutionsDialog.labelWorkspaces.text"));
					labelWorkspaces.setFont(new Font("Tahoma", Font.BOLD, 11));
					panelWorkspaceList.add(labelWorkspaces, cc.xy(1, 1));

					//---- buttonAll ----
					buttonAll.setText(bundle.getString("TestExecutionsDialog.buttonAll.text"));
					// The mnemonic is the first character of the localized text, so an empty entry
					// in the bundle throws StringIndexOutOfBoundsException.
					buttonAll.setMnemonic(bundle.getString("TestExecutionsDialog.buttonAll.mnemonic").charAt(0));
					buttonAll.addActionListener(e -> buttonAllActionPerformed(e));
					panelWorkspaceList.add(buttonAll, cc.xy(5, 1));

					//---- buttonNone ----
					buttonNone.setText(bundle.getString("TestExecutionsDialog.buttonNone.text"));
					buttonNone.setMnemonic(bundle.getString("TestExecutionsDialog.buttonNone.mnemonic").charAt(0));
					buttonNone.addActionListener(e -> buttonNoneActionPerformed(e));
					panelWorkspaceList.add(buttonNone, cc.xy(7, 1));

					//======== scrollPane2 ========
					{
						scrollPane2.setViewportView(listWorkspaces);
					}
					// The list spans all seven columns of the third row.
					panelWorkspaceList.add(scrollPane2, cc.xywh(1, 3, 7, 1));
				}
				splitPane1.setLeftComponent(panelWorkspaceList);

				//======== scrollPane1 ========
				{
					scrollPane1.setViewportView(tableTasks);
				}
				splitPane1.setRightComponent(scrollPane1);
				contentPanel.add(splitPane1, cc.xy(1, 1));
			}
			dialogPane.add(contentPanel, BorderLayout.CENTER);

			//======== buttonBar ========
			{
				buttonBar.setBorder(Borders.createEmptyBorder("5dlu, 0dlu, 0dlu, 0dlu"));
				buttonBar.setLayout(new FormLayout(
					new ColumnSpec[] {
						FormFactory.GLUE_COLSPEC,
						FormFactory.BUTTON_COLSPEC,
						FormFactory.RELATED_GAP_COLSPEC,
						FormFactory.BUTTON_COLSPEC,
						FormFactory.RELATED_GAP_COLSPEC,
						FormFactory.BUTTON_COLSPEC
					},
					RowSpec.decodeSpecs("pref")));

				//---- buttonExit ----
				buttonExit.setText(bundle.getString("TestExecutionsDialog.buttonExit.text"));
				buttonExit.setMnemonic(bundle.getString("TestExecutionsDialog.buttonExit.mnemonic").charAt(0));
				buttonExit.setIcon(new ImageIcon(getClass().getResource("/pics/action_stop.gif")));
				buttonExit.addActionListener(e -> buttonExitActionPerformed(e));
				buttonBar.add(buttonExit, cc.xy(2, 1));

				//---- buttonRefresh ----
				buttonRefresh.setText(bundle.getString("TestExecutionsDialog.buttonRefresh.text"));
				buttonRefresh.setMnemonic(bundle.getString("TestExecutionsDialog.buttonRefresh.mnemonic").charAt(0));
				buttonRefresh.setIcon(new ImageIcon(getClass().getResource("/pics/action_refresh.gif")));
				buttonRefresh.addActionListener(e -> buttonRefreshActionPerformed(e));
				buttonBar.add(buttonRefresh, cc.xy(4, 1));

				//---- buttonHelp ----
				buttonHelp.setText(bundle.getString("TestExecutionsDialog.buttonHelp.text"));
				buttonHelp.setMnemonic(bundle.getString("TestExecutionsDialog.buttonHelp.mnemonic").charAt(0));
				buttonHelp.setIcon(new ImageIcon(getClass().getResource("/pics/icon_info.gif")));
				buttonHelp.addActionListener(e -> buttonHelpActionPerformed(e));
				buttonBar.add(buttonHelp, cc.xy(6, 1));
			}
			dialogPane.add(buttonBar, BorderLayout.SOUTH);
		}
		contentPane.add(dialogPane, BorderLayout.CENTER);
		pack();
		setLocationRelativeTo(getOwner());
	}

	
	/**
	 * Called by WorkspaceListModel.update when the workspace set changes; the null check covers
	 * the first call, which comes from the constructor before the table model exists.
	 */
	public void workspaceSelectionChanged() {
		System.out.println("Workspace selection has changed!");
		if ( tableTasksModel != null)
			tableTasksModel.update();
	}
	
	/**
	 * Escape closes the dialog the same way as the Exit button.
	 */
	protected void performESCAction() {
		doClose();
	}

	// JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
	private JPanel dialogPane;
	private JPanel contentPanel;
	private JSplitPane splitPane1;
	private JPanel panelWorkspaceList;
	private JLabel labelWorkspaces;
	private JButton buttonAll;
	private JButton buttonNone;
	private JScrollPane scrollPane2;
	private JCheckBoxList listWorkspaces;
	private JScrollPane scrollPane1;
	private SQSSortableJTable tableTasks;
	private JPanel buttonBar;
	private JButton buttonExit;
	private JButton buttonRefresh;
	private JButton buttonHelp;
	// JFormDesigner - End of variables declaration  //GEN-END:variables
	


	class WorkspaceListModel extends DefaultListModel 
	{
		private static final long serialVersionUID = 1L;
		/**
		 * Outer theApp is already set when this field initializer runs, since the model is created
		 * after the constructor assigns it; the server's workspace list is fetched through it.
		 */
		AdminClient adminClient = (AdminClient) theApp;
		WORKSPACE_ADMIN_INFO[] workspaceInfos = null;
		/**
		 * Kept sorted, so the list shows workspaces in the order the TreeSet gives its
		 * JCheckBoxWithObject entries; both contains and remove depend on that ordering.
		 */
		SortedSet<Object> workspaces = new TreeSet<Object>();
		/**
		 * Array copy of the set, rebuilt on each update, so getElementAt can index by position.
		 */
		Object[] workspacesArray = null;

	   /**
	    * Fills the set right away, so the list has content when it is attached.
	    */
	   public WorkspaceListModel() {
		   update();
	   }

	   public SortedSet<Object> getAllElements() {
		  return workspaces; 
	   }
	   
	   /**
	    * Merges the server list into the set instead of replacing it, so existing checkboxes keep
	    * their state. Example: set {A, B}, server lists A and C with TPA enabled: A stays with its
	    * state, C is added already checked, B is removed, and changed becomes true.
	    */
	   private void update() {
		   
		   boolean changed = false;
	        JCheckBoxWithObject jcbwo = null;

		   // Starts with every known workspace marked for removal; each one the server still lists
		   // is taken out of this copy in the loop below.
		   SortedSet<Object> loga_structures_to_delete = new TreeSet<Object>(workspaces);
		   workspaceInfos = adminClient.theWorkspaceModel.getWSList(adminClient.theStatusModel.getCurrentServerContext());
		   
		   for( WORKSPACE_ADMIN_INFO wsInfo : workspaceInfos) {
			   // we only need workspaces with TPA enabled
			   if ( wsInfo.TPAEnabled ) {
				   jcbwo = new JCheckBoxWithObject(wsInfo.WSName);
				   // A fresh checkbox is built only to look up the existing entry; when found, it
				   // is discarded and the old one stays.
				   if ( workspaces.contains( jcbwo) ) {
					   // Workspace still exists, make sure it is not deleted after this loop
					   loga_structures_to_delete.remove( jcbwo);
				   }
				   else {
					   // Newly seen workspaces start checked, so their jobs show up without user
					   // action.
					   jcbwo.setSelected(true);
					   workspaces.add(jcbwo);
					   changed = true;
				   }
			   }
		   }
		   // Anything left here is no longer on the server or no longer has TPA enabled.
		   for ( Object o : loga_structures_to_delete) {
			   workspaces.remove(o);
			   changed = true;
		   }
		   // Refreshed on every call, even without changes, so getElementAt always matches the
		   // current set.
		   workspacesArray = workspaces.toArray();
		   
		   // Listeners and the table are notified only on real changes, so a poll that finds the
		   // same workspaces does not reload the table.
		   if ( changed ) {
			   fireContentsChanged(this, 0, getSize());
			   mySelf.workspaceSelectionChanged();
		   }
	   }

	   public int getSize() { return workspaces.size();}
	   /**
	    * Reads the snapshot; an index outside the current size throws
	    * ArrayIndexOutOfBoundsException.
	    */
	   public Object getElementAt(int i) { 
		   return workspacesArray[i]; 
	   }
	}

	/**
	 * The TE_ constants are the column indexes used both for names and types and for each row
	 * vector, so a column must use the same index in all three places.
	 */
	class TasksTableModel  extends SQSSortingTableModel {
		
		private static final long serialVersionUID = 1L;
		private AdminClient theApp = null;
		
		// Spalten in Ergebnistabelle
		private static final int TE_NAME = 0;
		private static final int TE_TYPE = 1;
		private static final int TE_WORKSPACE = 2;
		private static final int TE_USER = 3;
		private static final int TE_START = 4;
		private static final int TE_DURATION = 5;
		private static final int TE_PATH = 6;
		
		/**
		 * Number of columns; names, types and every row are sized to it.
		 */
		private static final int TE_MAX_COLUMN = 7;

		public TasksTableModel( AdminClient theApp) {
		   super();
		   this.theApp = theApp;
		   // Assigns the outer class's static bundle, which getActiveJobList also reads for its
		   // error texts; it is set again each time a table model is created.
		   rb = new ParameterResourceBundle(
		            ressourceBundleName + "_" + this.theApp.getLocale().getISO3Language());
		   this.createColumnNames();
	   }

		protected void createColumnNames() 
		{
			columnNames = new Vector<String>(TE_MAX_COLUMN);
			columnTypes = new Class[TE_MAX_COLUMN];
			// A Vector built with capacity 7 still has size 0, and set would throw
			// ArrayIndexOutOfBoundsException; setSize makes 7 null slots that can be filled in any
			// order.
			columnNames.setSize( TE_MAX_COLUMN );

			columnNames.set(TE_NAME, rb.getString( rbName + ".TE_TAB_NAME_TBLCOL"));
	        columnTypes[TE_NAME] = String.class;

	        columnNames.set(TE_TYPE, rb.getString( rbName + ".TE_TAB_TYPE_TBLCOL"));
	        columnTypes[TE_TYPE] = String.class;

	        columnNames.set(TE_WORKSPACE, rb.getString( rbName + ".TE_TAB_WORKSPACE_TBLCOL"));
	        columnTypes[TE_WORKSPACE] = String.class;

			columnNames.set(TE_USER, rb.getString( rbName + ".TE_TAB_USER_TBLCOL"));
	        columnTypes[TE_USER] = String.class;

	        columnNames.set(TE_START, rb.getString( rbName + ".TE_TAB_START_TBLCOL"));
	        columnTypes[TE_START] = Date.class;

	        columnNames.set(TE_DURATION, rb.getString( rbName + ".TE_TAB_DURATION_TBLCOL"));
	        columnTypes[TE_DURATION] = String.class;

	        columnNames.set(TE_PATH, rb.getString( rbName + ".TE_TAB_PATH_TBLCOL"));
	        columnTypes[TE_PATH] = String.class;

            // Tells the table that columns have changed, so it picks up the new names and types.
            fireTableStructureChanged();
	   }

		/**
		 * Builds all rows fresh on each call: every active job whose workspace checkbox is
		 * selected becomes one row.
		 */
		@Override
		protected Vector<Object> getTableRows() {
			// First put all workspace names in a Map for quick lookup.
		    HashMap<String,Object> wsMap = new HashMap<String,Object>();
		    // Each workspace is keyed by its toString text, which must equal the wsname a job
		    // reports for the two to match.
		    for ( Object o : workspaceListModel.getAllElements()) {
		    	wsMap.put(o.toString(), o);
		    }
			
			Vector<Object> resultVec = new Vector<Object>();
			
			// The empty string is passed on unchanged as the server's filter argument.
			List<ACTIVE_JOB_INFO> all_active_jobs = getActiveJobList("");
			
			// Null means the request failed or TPA is not running; the table is then left empty.
			if ( all_active_jobs != null) {
				Vector<Object> rowDataRunning = null;
				for ( ACTIVE_JOB_INFO ajl : all_active_jobs) {
					// Jobs from workspaces that are unknown or unchecked give null or false here
					// and are skipped.
					JCheckBoxWithObject jcbwo = (JCheckBoxWithObject) wsMap.get(ajl.wsname);
					if ( jcbwo != null && jcbwo.isSelected()) {
	                    rowDataRunning = new Vector<Object>(TE_MAX_COLUMN);
	                    
	                    // Same reason as in createColumnNames: the row needs size 7 before set can
	                    // be used by index.
	                    rowDataRunning.setSize(TE_MAX_COLUMN);
	                    rowDataRunning.set(TE_NAME, ajl.name);
	                    rowDataRunning.set(TE_WORKSPACE, ajl.wsname);
	                    rowDataRunning.set(TE_USER, ajl.user);
	                    // Elapsed time is worked out again on each refresh from the current clock
	                    // and the job's start time in milliseconds, so this column grows while the
	                    // job runs.
	                    rowDataRunning.set(TE_DURATION, ShowTimeDiff((System.currentTimeMillis()) - ajl.starttime));
	                    rowDataRunning.set(TE_START, new Date(ajl.starttime));
	                    rowDataRunning.set(TE_PATH, ajl.path);
	                    rowDataRunning.set(TE_TYPE, ajl.objecttype);
	                    
	                    resultVec.add(rowDataRunning);
					}
				}
			}
			
			return resultVec;
		}
		
		/**
		 * Returns null when TPA is not running, when the request fails or when the reply reports
		 * an error, after showing an error dialog; otherwise returns the parsed jobs.
		 */
		private List<ACTIVE_JOB_INFO> getActiveJobList(String regexp) {
			
			ITPAManagement tpaMgmt = null;
			
			  List<ACTIVE_JOB_INFO> joblist = null;

		        // Aktive Jobliste abrufen
		        if (theApp.getConnection().IsTPARunning()) {
		            // Only fetched once TPA is known to be running.
		            tpaMgmt = theApp.getConnection().getPlatoTPAManagement();
		            // CORBA out parameter; the call fills jobs.value with the XML reply.
		            StringHolder jobs = new StringHolder("");
		            int HTTPResultCode = 0;
		            try {
		                // The return value is treated as an HTTP status code, and the client info
		                // from the connection goes along with the request.
		                HTTPResultCode = tpaMgmt.GetAllActiveJobs(regexp, theApp.getConnection().getCSAlive().getClientInfo(),
		                        jobs);
		                
		                // The reply is parsed for its status fields before the job list is read,
		                // so an error reply can be shown with its message.
		                SQSXMLUtilities.ReplayInfos infos = GetJobListFromXML.readFromXMLString(jobs.value);
		                
		                // Jobs are parsed only for HTTP 200 together with a reply rc other than
		                // 500.
		                if (HTTPResultCode == 200 && infos.rc != 500) {
		                    joblist = GetJobListFromXML.getJobList(jobs.value);
		                }
		                else {
		                	System.out.println("HTTP return code: " + HTTPResultCode + " '" + infos.message + "'");
		                	AdminClient.showErrorDialog(rb.getString(rbName + ".getjoblist.error.title"), 
	                				rb.getString(rbName + ".getjoblist.tpa.request.failed",infos.message,new Integer(HTTPResultCode).toString()));
		                    // ServiceUnavailableException is also in the catch below, so this
		                    // throw lands there: a second error dialog is shown with the exception
		                    // text and joblist stays null.
		                    throw new ServiceUnavailableException(
	                				rb.getString(rbName + ".getjoblist.tpa.request.failed",infos.message,new Integer(HTTPResultCode).toString()));
		                }
		            } 
		            catch (IConstraintViolation | IParamError | IAccessDenied | ServiceUnavailableException exc) {
		            	// Shows the exception's localized message; the method then goes on to
		            	// return null.
		            	AdminClient.showErrorDialog(rb.getString(rbName + ".getjoblist.error.title"), 
		                				rb.getString(rbName + ".getjoblist.tpa.failed.withexception",exc.getLocalizedMessage()));
		                // The exception is created and caught at once, so it only prints a stack
		                // trace and nothing leaves the method.
		                try {
		                	throw new ServiceUnavailableException(
		                				rb.getString(rbName + ".getjoblist.tpa.failed.withexception",exc.getLocalizedMessage()));
						} 
		                catch (ServiceUnavailableException e) {
							e.printStackTrace();
						}
		            }
		        }
		        else {
		        	// TPA not running: the user gets an error dialog and the method returns null.
		        	String message = rb.getString(rbName + ".getjoblist.tpa.not.started");
		        	AdminClient.showErrorDialog(rb.getString(rbName + ".getjoblist.error.title"), 
		        			message);
		            try {
						throw new ServiceUnavailableException(message);
					} 
		            catch (ServiceUnavailableException e) {
						e.printStackTrace();
					}
		        }
			
			// Still null on every error path above.
			return joblist;
		}

        /**
         * Formats a millisecond span, dropping leading units that are zero, with no zero padding.
         * Example: 3723456 gives 0 days, 1 hour, 2 minutes, 3 seconds, 456 ms, so "1:2:3,456 Std";
         * 90061001 gives "1, 1:1:1,1 Tage".
         */
        private String ShowTimeDiff(long diff) {
            int tage = (int) (diff / (24 * 60 * 60 * 1000));
            int stunden = (int) ((diff / (60 * 60 * 1000)) % 24);
            int minuten = (int) ((diff / (60 * 1000)) % 60);
            int sekunden = (int) ((diff / (1000)) % 60);
            int msekunden = (int) (diff % 1000);
            String ausgabe = tage + ", " + stunden + ":" + minuten + ":" + sekunden + "," + msekunden
                    + " Tage";
            // Each nested check drops the next larger unit while it is zero; a span under one
            // second shows only milliseconds.
            if (tage <= 0) {
                ausgabe = stunden + ":" + minuten + ":" + sekunden + "," + msekunden + " Std";
                if (stunden <= 0) {
                    ausgabe = minuten + ":" + sekunden + "," + msekunden + " Min";
                    if (minuten <= 0) {
                        ausgabe = sekunden + "," + msekunden + " Sec";
                        if (sekunden <= 0) {
                            ausgabe = msekunden + " ms";
                        }
                    }
                }
            }
            return ausgabe;
        }
	}

    /**
     * Turns the job list XML into ACTIVE_JOB_INFO objects; it is static, so it uses no dialog
     * state.
     */
    static class GetJobListFromXML extends SQSXMLUtilities {

    	/**
    	 * Static, so every call shares the job currently being filled between its start and end
    	 * tags.
    	 */
    	static ACTIVE_JOB_INFO activeJobInfo = null;
    	
        
        /**
         * Streams through the XML: each job start tag creates an object from its attributes and
         * the matching end tag adds it to the list. On an XMLStreamException the error is printed
         * and the jobs collected so far are returned.
         */
        static List<ACTIVE_JOB_INFO> getJobList( String inputString) {
        	
    		List<ACTIVE_JOB_INFO> activeJobList = new ArrayList<ACTIVE_JOB_INFO>();
            
            XMLInputFactory inputFactory = XMLInputFactory.newInstance();
            // DTDs and external entities are switched off, so the reply is parsed only as plain
            // elements and attributes.
            inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            
            try {
                XMLEventReader eventReader = inputFactory.createXMLEventReader(new StringReader(inputString));
                String tab="";
                // Nesting depth; only used to indent the debug output.
                int level=0;
                tab = generateStringWithLength(level,'\t');
                
                while (eventReader.hasNext()) {
                    XMLEvent event = eventReader.nextEvent();
                    switch (event.getEventType()) {

	                    case XMLStreamConstants.START_DOCUMENT:
	                        if ( debug )
	                        	System.out.println("START_DOCUMENT");
	                        break;
	
	                    case XMLStreamConstants.END_DOCUMENT:
	                        if ( debug )
	                        	System.out.println("END_DOCUMENT");
	                        eventReader.close();
	                        break;
                        
                        case XMLStreamConstants.CHARACTERS:
                            Characters characters = event.asCharacters();
				            if ( !characters.isWhiteSpace() ) {
				            	if ( debug )
				            		System.out.println(tab+"\tCHARACTERS: "+characters.getData()+"'");
                            }
                            break;

                        case XMLStreamConstants.START_ELEMENT:
                            StartElement startElement = event.asStartElement();
                            level++;
                            tab = generateStringWithLength(level,'\t');
                            String elementName = startElement.getName().toString();
                            if ( debug )
                            	System.out.println(tab+"START_ELEMENT: '"+elementName+"'");
                            // Only job elements are read; other elements just change the nesting
                            // depth.
                            if ( elementName.equals("job")) {
                            	
                            	activeJobInfo = new ACTIVE_JOB_INFO();
                            	
                            	@SuppressWarnings("unchecked")
					            Iterator<Attribute> attributes = startElement.getAttributes();
                                while (attributes.hasNext()) {
                                    Attribute attribute = attributes.next();
                                    String attName = attribute.getName().toString();
                                    String attValue = attribute.getValue().toString();
                                    if ( debug )
                                    	System.out.println(tab+"\tAttribut: '"+attName+"'='"+attValue+"'");
                                    if ( attName.equals("objecttype")) {
                                    	activeJobInfo.objecttype = attValue;
                                    }
                                    else 
                                    if ( attName.equals("path")) {
                                    	activeJobInfo.path = attValue;
                                    }
                                    else 
                                    if ( attName.equals("lastduration")) {
                                    	// lastduration and starttime must be decimal numbers;
                                    	// anything else throws NumberFormatException, which the
                                    	// XMLStreamException catch does not handle.
                                    	activeJobInfo.lastduration = Long.parseLong(attValue);
                                    }
                                    else 
                                    if ( attName.equals("name")) {
                                    	activeJobInfo.name = attValue;
                                    }
                                    else 
                                    if ( attName.equals("description")) {
                                    	activeJobInfo.description = attValue;
                                    }
                                    else 
                                    if ( attName.equals("starttime")) {
                                    	activeJobInfo.starttime = Long.parseLong(attValue);
                                    }
                                    else 
                                    if ( attName.equals("user")) {
                                    	activeJobInfo.user = attValue;
                                    }
                                    else 
                                    if ( attName.equals("wsname")) {
                                    	activeJobInfo.wsname = attValue;
                                    }
                                }
                            }
                            break;

                        case XMLStreamConstants.END_ELEMENT :
                            EndElement endElement = event.asEndElement();
                            elementName = endElement.getName().toString();
                            if ( debug )
                            	System.out.println(tab+"END_ELEMENT: '"+elementName+"'");
                            level--;
                            tab = generateStringWithLength(level,'\t');
                            // The job is only added when its element closes, so a job cut off by a
                            // parse error is not in the result.
                            if ( elementName.equals("job")) {
                            	
                            	activeJobList.add(activeJobInfo);
                            	activeJobInfo = null;
                            }
					}
				}
			}
			catch (XMLStreamException e) {
				// Parsing stops at the first error, and the partial list is still returned below.
				System.out.println("Problem in XML input! Error: "+e.getLocalizedMessage());
    		}

			return activeJobList;
		}

	}

}
