/*
 * Shows a modal Swing dialog with the runtime and startup details of one server process, taken
 * from the server manager, the process manager and the CORBA process entry, and keeps its log view
 * current. The constructor builds the manager objects and a Swing timer, then lays out the form
 * lazily through the getJ… getters; updateProcessInfo copies the current values into the read-only
 * fields and decides which buttons are enabled. Each timer tick and the update button call
 * updateLog. It reads the log from the running process, or from the last log file once the server
 * has stopped. The hasChanged and isRunning flags make the field refresh happen only on the first
 * tick and when the running state flips. Argument and environment buttons open editors on the
 * startup entry. The static helpers and the two Runnable classes form a standalone file-reading
 * benchmark that the dialog itself does not use.
 */
package de.cynotia.administration;

import com.iona.corba.IT_IMRAdmin.ProcessEntry;
import com.iona.corba.IT_IMRAdmin.ProcessPackage.StartupMode;
import com.iona.corba.IT_NodeDaemon.NodeDaemonEntry;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.cynotia.bitinterface.IProcessManager;
import de.cynotia.bitinterface.PROCESS_INFO;
import de.cynotia.orbconnection.ArgumentManager;
import de.cynotia.orbconnection.CorbaProcessManager;
import de.cynotia.orbconnection.ICorbaProcessManager;
import de.cynotia.orbconnection.IScopeManager;
import de.cynotia.orbconnection.IServerManager;
import de.cynotia.orbconnection.ServerManager;
import de.cynotia.util.ContextHelper;
import de.cynotia.util.EditTable;
import de.cynotia.util.EscapeDlg;
import de.cynotia.util.ParameterResourceBundle;
import de.cynotia.util.ScopeBrowserDialog;
import de.cynotia.util.ScreenUtil;
import de.cynotia.util.WaitWindow;
import de.cynotia.util.tablesorting.ColumnFitAdapter;
import de.cynotia.util.tablesorting.GenericSortingTableModel;
import de.cynotia.util.tablesorting.SortableJTable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.omg.CORBA.IntHolder;

/**
 * Dialog for details about a server.<br>
 *
 */
public class ServerDetailsDialog extends EscapeDlg
{
	private static final long serialVersionUID = 1L;

	/** Prefix for ressource bundle ID's. */
	private static final String rbNamePrefix = "ServerDetailsDialog";

	/** Name of ressource bundle. */
	private static final String ressourceBundleName = "de.cynotia.administration.AdminClient";

	/**
	 * Bounds for logLevel that the up and down buttons enforce. The range 0..3 matches the four
	 * level texts chosen in setLogLevelText.
	 */
	private static final int logMax = 3;
	private static final int logMin = 0;

	/**
	 * Platform line separator, with "\n" as the fallback. readFile appends it after each line it
	 * reads, and updateLog uses it to separate the error text from the log.
	 */
	private static String CRLF = System.getProperty("line.separator", "\n");

	/**
	 * Starts as true so that the first updateLog call always refreshes the process fields,
	 * whichever state the server is in.
	 */
	private boolean hasChanged = true;
	/**
	 * Running state seen by the last updateLog. A change compared with isServerActive triggers
	 * updateProcessInfo again.
	 */
	private boolean isRunning  = false;

	/** Resourcebundle for langspec's */
	private ParameterResourceBundle rb = null;

	/** Reference to AdminClient */
	private IAdminClient client = null;

	/** Timer for cyclic log update */
	private Timer getLogfileTimer = null;

	/** Reference to IServerManager */
	private IServerManager serverManager = null;

	/**
	 * Used for PID lookup, the node daemon list, and creating or modifying the process entry when
	 * arguments are edited.
	 */
	private ICorbaProcessManager corbaProcessManager = null;

	/** Name of the server */
	private String serverName = null;

	/** Server context */
	private String context = null;

	private JPanel jContentPane = null;
	private JPanel jPanelServerDetails = null;
	private JPanel jLogButtonPane = null;
	private JPanel jLogFileInfoPane = null;
	private JButton jButtonOK = null;
	private JButton jButtonSave = null;
	private JButton jButtonArgs = null;
	private JButton jButtonEnv = null;
	private JButton jButtonLogUp = null;
	private JButton jButtonLogDown = null;
	private JButton jButtonLogSave = null;
	private JButton jButtonLogUpdate = null;
	private JSpinner jLogDelaySpinner = null;
	private JScrollPane jScrollPaneTable = null;
	private SortableJTable jTable = null;
	private JTextArea jTextAreaLog = null;
	private JScrollPane jScrollPaneLog = null;
	private JTextField jLabelLog = null;
	/**
	 * Level shown in jLabelLog. updateProcessInfo loads it from the server, the up and down
	 * buttons change it only locally, and the log save button sends it to the server.
	 */
	private int logLevel = 0;

	private JTextField processName;
	private JTextField configuration;
	private JTextField status;
	private JTextField version;
	private JTextField hostname;
	private JTextField hostip;
	private JTextField dbName;
	private JTextField dbHost;
	private JTextField dbPath;
	private JTextField startup;
	private JTextField nodedaemon;
	private JTextField executablePath;
	private JTextField resource;
	private JTextField pid;
	private JTextField fileaccess;
	private JTextField user;
	private JTextField group;
	private JTextField umask;
	private JTextField logFileInfo;
	private JCheckBox autoscroll;
	private JButton jButtonScope;
	
	/**
	 * Line count of the local log file, set by getLogFromFile through countLines. It stays -1
	 * until a file has been counted, and countLines also returns -1 on error.
	 */
	private long logfileLines = -1;
	/**
	 * Log refresh interval in milliseconds, shared by the timer, the spinner (which shows it in
	 * seconds) and updateLog. Values below 5000 stop the timer after one tick.
	 */
	private long mLogCycle = 0;
	/**
	 * Settings for the standalone benchmark only: the file name, 200000 lines of 80 characters,
	 * and chunks of 10 lines.
	 */
	private static String FILENAME = "test.txt";
    private static int LINE_COUNT = 200000;
    private static int LINE_LENGTH = 80;
    private static int LINES_PER_CHUNK = 10;
	
	/**
	 * Constructs the server details dialog.
	 *
	 * @param frame parent frame
	 * @param client reference to current AdminClient used to get access to shown values
	 * @param context server context
	 * @param serverName name of server to show
	 *
	 * @throws IllegalArgumentException if client or context are null
	 */
	public ServerDetailsDialog(Frame frame, IAdminClient client, String context, String serverName)
	{
		// Modal dialog. The checks below run after the super call because a constructor must call
		// super first.
		super(frame, true);

		// Only client and context are checked; serverName is stored unchecked. A null client or
		// context throws IllegalArgumentException without showing anything.
		if (client != null && context != null) {
			//init of member variables
			rb = new ParameterResourceBundle(ressourceBundleName + "_" + client.getLocale().getISO3Language());

			// The wait window is shown for the whole setup, and the finally block removes it even
			// if initialize or pack throws.
			WaitWindow await = new WaitWindow(rb.getString(rbNamePrefix + ".waittext"));
			try
			{
				await.showMe();
				this.client = client;
				this.serverName = serverName;
				this.context = context;

	    		//get refence to ServerManager
		    	try
		    	{
		    		// The server manager is bound to the dialog's context before any lookup by
		    		// serverName.
		    		serverManager =new ServerManager(client.getConnection());
		    		serverManager.setContext(context);
		    		corbaProcessManager = new CorbaProcessManager(client.getConnection());
		    		// The CyclicLogDelay argument supplies the interval in milliseconds; the
		    		// current mLogCycle of 0 is passed in along with the name.
		    		mLogCycle = ArgumentManager.get().GetArgumentAsNumber(mLogCycle, "CyclicLogDelay");
		    		
			    	// The timer fires on the Swing event thread and calls updateLog. Its delay is
			    	// mLogCycle cast to int.
			    	getLogfileTimer = new Timer((int) mLogCycle, new ActionListener()
			    	{
			    		public void actionPerformed(ActionEvent arg0)
			    		{
			    			updateLog();
			    		}
			    	});
			    	// first update without delay
			    	getLogfileTimer.setInitialDelay(0);
			    }
		    	catch (Exception e)
		    	{
		    		// On a setup failure the user sees an error and the dialog is disposed, but
		    		// the code then still goes on to initialize and start the timer.
		    		JOptionPane.showMessageDialog(client.getFrame(),
		    				rb.getString(rbNamePrefix + ".error.init.details"),
		    				rb.getString(rbNamePrefix + ".error.init.title"),
		    				JOptionPane.ERROR_MESSAGE);
		    		dispose();
		    	}

				// initialize must follow the manager setup, because updateProcessInfo queries
				// serverManager and corbaProcessManager.
				initialize();
				pack();

				ScreenUtil.center(this);
				// Because the initial delay is 0, the first updateLog runs right after the dialog
				// is constructed, without waiting one interval.
				getLogfileTimer.start();
			} finally {
				await.destroyMe();
			}
		} else {
			throw new IllegalArgumentException();
		}
	}
	
	/**
	 * Init Jdialog
	 *
	 */
	private void initialize()
	{
		// The localized title takes serverName as its parameter.
		setTitle(rb.getString(rbNamePrefix + ".title", serverName));

		getRootPane().setDefaultButton(getJButtonOK());
		setContentPane(getJContentPane());

		// Fills the fields once at open; after that, updateLog refreshes them only when the
		// running state changes.
		updateProcessInfo();
	}

	/** Stops the log timer and closes the dialog. */
	@Override
	protected void performESCAction()
	{
		// The timer is stopped before dispose so that no tick calls updateLog on a closed dialog.
		// The OK button does the same.
		getLogfileTimer.stop();
		dispose();
	}

	private JPanel getJContentPane()
	{
		if (jContentPane == null) {
			// Two columns: the growing details panel on the left, and buttons on the right in rows
			// 1, 5, 7 and 9. The details panel spans all nine rows, and the last row takes the
			// extra height.
			FormLayout layout = new FormLayout("d:grow, 5dlu, d", "d, 3dlu, d, 10dlu, d, 3dlu, d, 3dlu, top:d:grow");
			CellConstraints cc = new CellConstraints();

			PanelBuilder builder = new PanelBuilder(layout);
			builder.setDefaultDialogBorder();
			// The details panel occupies column 1 over rows 1 to 9. The other four lines place OK,
			// arguments, environment and scope buttons.
			builder.add(getJPanelServerDetails(), cc.xywh(1, 1, 1, 9));
			builder.add(getJButtonOK(), cc.xy(3, 1));
			builder.add(getJButtonArgs(), cc.xy(3, 5));
			builder.add(getJButtonEnv(), cc.xy(3, 7));
			builder.add(getJButtonScope(), cc.xy(3, 9));
			jContentPane = builder.getPanel();
		}
		return jContentPane;
	}

	private JPanel getJPanelServerDetails()
	{
		if (jPanelServerDetails == null) {
			// Every field is created read-only. updateProcessInfo writes them, and the save button
			// reads umask, user, group, executablePath, resource and nodedaemon back from them.
			processName = new JTextField();
			processName.setEditable(false);
			configuration = new JTextField();
			configuration.setEditable(false);
			status = new JTextField();
			status.setEditable(false);
			version = new JTextField();
			version.setEditable(false);
			hostname = new JTextField();
			hostname.setEditable(false);
			hostip = new JTextField();
			hostip.setEditable(false);
			dbName = new JTextField();
			dbName.setEditable(false);
			dbHost = new JTextField();
			dbHost.setEditable(false);
			dbPath = new JTextField();
			dbPath.setEditable(false);
			startup = new JTextField();
			startup.setEditable(false);
			executablePath = new JTextField();
			executablePath.setEditable(false);
			resource = new JTextField();
			resource.setEditable(false);
			pid = new JTextField();
			pid.setEditable(false);
			fileaccess = new JTextField();
			fileaccess.setEditable(false);
			user = new JTextField();
			user.setEditable(false);
			group = new JTextField();
			group.setEditable(false);
			umask = new JTextField();
			umask.setEditable(false);

			// hide parameters table: its rows get zero height
			String par = "d, 3dlu, f:d:grow, 5dlu";
			// With the flag set to true, the four parameter-table rows get zero height and the
			// table is not added further down, so the row numbers after it still line up.
			boolean showParameters = true;
			 if ( showParameters ) {
				 par ="0px, 0px, 0px, 0px";
			 }
			 // The seven columns are label, gap, field, gap, label, gap, field. The field columns
			 // share the extra width equally through grow(0.5), capped at a minimum of 150dlu.
			 FormLayout layout = new FormLayout(
                    "r:d, 3dlu, min(150dlu;d):grow(0.5), 5dlu, r:d, 3dlu, min(150dlu;d):grow(0.5)",
                    "d, 3dlu, d, 3dlu, d, 3dlu, d, 3dlu, d, 3dlu, d, 5dlu, d, 3dlu, d, 3dlu, " +
                    "d, 5dlu, d, 3dlu, d, 5dlu, " + par + ", d, 3dlu, f:d:grow, 3dlu, f:d:grow, 3dlu, d");
			// Groups columns 1 and 5 (labels) and 3 and 7 (fields) so that each pair gets the same
			// width and the two halves align.
			layout.setColumnGroups(new int[][]{{1, 5},{3, 7}});
			
			CellConstraints cc = new CellConstraints();
			
			PanelBuilder builder = new PanelBuilder(layout);
			// Rows 1 to 11 form the server block: name, configuration, status, version and startup
			// on the left, and host, IP and database details on the right.
			builder.addSeparator(rb.getString(rbNamePrefix + ".title.server"), cc.xyw(1, 1, 7));
			builder.addLabel(rb.getString(rbNamePrefix + ".label.name"), cc.xy(1, 3));
			builder.addLabel(rb.getString(rbNamePrefix + ".label.configuration"), cc.xy(1, 5));
			builder.addLabel(rb.getString(rbNamePrefix + ".label.status"), cc.xy(1, 7));
			builder.addLabel(rb.getString(rbNamePrefix + ".label.version"), cc.xy(1, 9));
			builder.addLabel(rb.getString(rbNamePrefix + ".label.startup"), cc.xy(1, 11));
			
			builder.add(processName, cc.xy(3, 3));
			builder.add(configuration, cc.xy(3, 5));
			builder.add(status, cc.xy(3, 7));
			builder.add(version, cc.xy(3, 9));
			builder.add(startup, cc.xy(3, 11));

			builder.addLabel(rb.getString(rbNamePrefix + ".label.hostname"), cc.xy(5, 3));
			builder.addLabel(rb.getString(rbNamePrefix + ".label.hostip"), cc.xy(5, 5));
			builder.addLabel(rb.getString(rbNamePrefix + ".label.rep.name"), cc.xy(5, 7));
			builder.addLabel(rb.getString(rbNamePrefix + ".label.rep.host"), cc.xy(5, 9));
			builder.addLabel(rb.getString(rbNamePrefix + ".label.rep.path"), cc.xy(5, 11));
			
			builder.add(hostname, cc.xy(7, 3));
			builder.add(hostip, cc.xy(7, 5));
			builder.add(dbName, cc.xy(7, 7));
			builder.add(dbHost, cc.xy(7, 9));
			builder.add(dbPath, cc.xy(7, 11));

			// Rows 13 to 21 form the process block with the node daemon, path, resource limits,
			// PID, file access, user, group and file-creation mask.
			builder.addSeparator(rb.getString(rbNamePrefix + ".title.process"), cc.xyw(1, 13, 7));
			builder.addLabel(rb.getString(rbNamePrefix + ".label.nodedaemon"), cc.xy(1, 15));
			builder.addLabel(rb.getString(rbNamePrefix + ".label.path"), cc.xy(1, 17));
			builder.addLabel(rb.getString(rbNamePrefix + ".label.resource"), cc.xy(1, 19));

			builder.addLabel(rb.getString(rbNamePrefix + ".label.pid"), cc.xy(1, 21));

			builder.add(getJTextFieldNodeDaemon(), cc.xy(3, 15));
			builder.add(executablePath, cc.xy(3, 17));
			builder.add(resource, cc.xy(3, 19));
			builder.add(pid, cc.xy(3, 21));

			builder.addLabel(rb.getString(rbNamePrefix + ".label.fileaccess"), cc.xy(5, 15));
			builder.addLabel(rb.getString(rbNamePrefix + ".label.user"), cc.xy(5, 17));
			builder.addLabel(rb.getString(rbNamePrefix + ".label.group"), cc.xy(5, 19));
			builder.addLabel(rb.getString(rbNamePrefix + ".label.filecreation"), cc.xy(5, 21));

			builder.add(fileaccess, cc.xy(7, 15));
			builder.add(user, cc.xy(7, 17));
			builder.add(group, cc.xy(7, 19));
			builder.add(umask, cc.xy(7, 21));

			// hide parameters table
			if ( !showParameters ) {
				builder.addSeparator(rb.getString(rbNamePrefix + ".title.param"), cc.xyw(1, 23, 7));
				builder.add(getJScrollPaneTable(), cc.xyw(1, 25, 7));
			}
			
			// Rows 27 to 33 hold the log separator, the log area, the log file info panel and the
			// log button row, whatever the parameter-table flag is.
			builder.addSeparator(rb.getString(rbNamePrefix + ".title.log"), cc.xyw(1, 27, 7));
			builder.add(getJScrollPaneLog(), cc.xyw(1, 29, 7));
			builder.add(getJLogFileInfoPanel(), cc.xyw(1, 31, 7));
			builder.add(getJLogButtonPanel(), cc.xyw(1, 33, 7));

			jPanelServerDetails = builder.getPanel();
		}
		return jPanelServerDetails;
	}
	
	private JPanel getJLogFileInfoPanel()
	{
		if ( jLogFileInfoPane == null ) {
			// logFileInfo is created here; getLogFromFile writes the file name, date and line
			// count into it. This getter therefore has to run before a local log file is read.
			logFileInfo = new JTextField();
			logFileInfo.setEditable(false);
			final FormLayout layout = new FormLayout("d, 1px:grow, m, 1px:grow, d", "pref");
			// The checkbox starts from the text area's current autoscroll setting, which is false.
			autoscroll = new JCheckBox(rb.getString(rbNamePrefix + ".checkbox.autoscroll"), getJTextAreaLog().getAutoscrolls());
			autoscroll.addMouseListener(new MouseAdapter(){
				@Override
				public void mouseClicked(MouseEvent arg0)
				{
					// Copies the checkbox state to the text area on a mouse click, not on a
					// selection-change event.
					getJTextAreaLog().setAutoscrolls(autoscroll.isSelected()); 
				}
			});

			jLogFileInfoPane = new PanelBuilder(layout).getPanel();
		}

		return jLogFileInfoPane;
	}
	
    private JPanel getJLogButtonPanel()
    {
        if (jLogButtonPane == null) {
			// The level label must exist before setLogLevelText writes to it, so it is created
			// before that call.
			jLabelLog = new JTextField();
			jLabelLog.setColumns(20);
			jLabelLog.setEditable(false);
    		setLogLevelText();
            // Update button and delay spinner on the left, a growing gap, then level down, the
            // level text, level up, and save.
            FormLayout layout = new FormLayout("d, right:50px, 1px:grow, m, 3dlu, d, 3dlu, m, 3dlu, m","pref");
		    
            CellConstraints cc = new CellConstraints();
            PanelBuilder builder = new PanelBuilder(layout);
            builder.add(getJButtonLogUpdate(), cc.xy(1, 1));
            builder.add(getJLogDelaySpinner(), cc.xy(2, 1));
            builder.add(getJButtonLogDown(), cc.xy(4, 1));
            builder.add(jLabelLog, cc.xy(6, 1));
            builder.add(getJButtonLogUp(), cc.xy(8, 1));
            builder.add(getJButtonLogSave(), cc.xy(10, 1));
            jLogButtonPane = builder.getPanel();
        }

        return jLogButtonPane;
    }

    /** Raises logLevel up to max value 3. */
    private JButton getJButtonLogUp()
    {
        if (jButtonLogUp == null)
        {
            jButtonLogUp = new JButton(rb.getString(rbNamePrefix + ".button.log.up"));
            jButtonLogUp.setMnemonic(rb.getString(rbNamePrefix + ".button.log.up.mnemonic").charAt(0));
            jButtonLogUp.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent arg0)
                {
                    // Changes only the local value, capped at logMax. Example: at 3 a click leaves
                    // 3, and only the label is rewritten. Nothing reaches the server until save.
                    if ( logLevel < logMax )
                        logLevel++;
                    setLogLevelText();
                }
            });
        }
        return jButtonLogUp;
    }

    /** Sends logLevel to the server. */
    private JButton getJButtonLogSave()
    {
        if (jButtonLogSave == null)
        {
            jButtonLogSave = new JButton(rb.getString(rbNamePrefix + ".button.log.save"));
            jButtonLogSave.setMnemonic(rb.getString(rbNamePrefix + ".button.log.save.mnemonic").charAt(0));
            jButtonLogSave.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent arg0)
                {
                	// Sends the current logLevel for serverName. The boolean result picks between
                	// the info message and the error message.
                	if ( serverManager.setLogLevel(serverName, logLevel) )
                		JOptionPane.showMessageDialog(client.getFrame(),
                				rb.getString(rbNamePrefix + ".info.log.text"),
                				rb.getString(rbNamePrefix + ".info.log.title"),
                				JOptionPane.INFORMATION_MESSAGE);
                	else
                		JOptionPane.showMessageDialog(client.getFrame(),
                				rb.getString(rbNamePrefix + ".error.log.text"),
                				rb.getString(rbNamePrefix + ".error.log.title"),
                				JOptionPane.ERROR_MESSAGE);
                }
            });
        }
        return jButtonLogSave;
    }

    private JButton getJButtonLogUpdate()
    {
    	if ( jButtonLogUpdate == null ) {
    		jButtonLogUpdate = new JButton(rb.getString(rbNamePrefix + ".button.log.update"));
            jButtonLogUpdate.setMnemonic(rb.getString(rbNamePrefix + ".button.log.update.mnemonic").charAt(0));
    		jButtonLogUpdate.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0)
				{
					// Triggers an immediate update. The full field refresh and log file read
					// inside updateLog still depend on the running-state flags.
					updateLog();
				}
    		});
    	}
    	
    	return jButtonLogUpdate;
    }

    private JSpinner getJLogDelaySpinner()
    {
		if ( jLogDelaySpinner == null ) {
			jLogDelaySpinner = new JSpinner();
			// Whole seconds from 0 to 99999 in steps of 1.
			SpinnerNumberModel numberModel = new SpinnerNumberModel(0, 0, 99999, 1);
			jLogDelaySpinner.setModel(numberModel);
			// Shows the current interval in seconds, truncated. Example: 7500 ms shows 7. The
			// value is set before the listener is added, so opening the dialog does not call
			// SetLogCycle.
			jLogDelaySpinner.setValue((int) (mLogCycle / 1000));
			jLogDelaySpinner.setSize(50, getSize().height);
			jLogDelaySpinner.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent arg0)
				{
					// value 4 (stepping down from 5) switches off, 1..3 are raised to the minimum of 5 seconds
					JSpinner spinner = (JSpinner) arg0.getSource();
					// Example: stepping down from 5 gives 4, which becomes 0 and turns cyclic
					// updates off. Stepping up from 0 gives 1, which becomes 5. Each setValue
					// fires this listener again with the corrected value; that nested call applies
					// the cycle, and the outer call then finds it unchanged.
					if((Integer)spinner.getValue()>0)
					{
						if(((Integer)spinner.getValue())==4)
							spinner.setValue(0);
						else if (((Integer)spinner.getValue())<5)
								spinner.setValue(5);
					}
					// Seconds are converted to milliseconds. Example: 5 becomes 5000, which
					// SetLogCycle uses as the timer delay.
					Integer logCycle = (Integer)spinner.getValue() * 1000;
					SetLogCycle(logCycle.intValue());
				}
			});
		}

    	return jLogDelaySpinner;
    }

    private void setLogLevelText()
    {
        // Levels 0 to 3 map to resource keys .1 to .4, one higher than the level. Any other value,
        // including -1, shows "--".
        switch (logLevel) {
          case -1:
        	  jLabelLog.setText( "--" );
        	  break;
          case 0:
        	  jLabelLog.setText( rb.getString(rbNamePrefix + ".info.loglevel.1") );
        	  break;
          case 1:
        	  jLabelLog.setText( rb.getString(rbNamePrefix + ".info.loglevel.2") );
        	  break;
          case 2:
        	  jLabelLog.setText( rb.getString(rbNamePrefix + ".info.loglevel.3") );
        	  break;
          case 3:
        	  jLabelLog.setText( rb.getString(rbNamePrefix + ".info.loglevel.4") );
        	  break;
          default:
        	  jLabelLog.setText( "--" );        	  
        }
    }

    /** Lowers logLevel down to minimum value 0. */
    private JButton getJButtonLogDown()
    {
        if (jButtonLogDown == null)
        {
            jButtonLogDown = new JButton(rb.getString(rbNamePrefix + ".button.log.down"));
            jButtonLogDown.setMnemonic(rb.getString(rbNamePrefix + ".button.log.down.mnemonic").charAt(0));
            jButtonLogDown.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent arg0)
                {
                    // Lowers the local level by one, but never below logMin.
                    if (logLevel > logMin)
                        logLevel--;
                    setLogLevelText();
                }
            });
        }
        return jButtonLogDown;
    }

	private JScrollPane getJScrollPaneLog()
	{
		if (jScrollPaneLog == null) {
			jScrollPaneLog = new JScrollPane();
			jScrollPaneLog.setViewportView(getJTextAreaLog());
			// Fixes the log view at 700 by 300 pixels, so pack() sizes the dialog around it.
			jScrollPaneLog.setPreferredSize(new Dimension(700, 300));
		}
		return jScrollPaneLog;
	}

	private JScrollPane getJScrollPaneTable()
	{
		if ( jScrollPaneTable == null ) {
			jScrollPaneTable = new JScrollPane();
			jScrollPaneTable.setViewportView(getJTable());
		}
		return jScrollPaneTable;
	}

    private SortableJTable getJTable()
	{
		if ( jTable == null ) {
			jTable = new SortableJTable();
			// The model reads its rows from fillTable when it is constructed. Since TableModel is
			// an inner class, this must run after serverManager and serverName are set.
			jTable.setModel(new ServerDetailsDialog.TableModel());

			// Needed for sorting table
			jTable.addMouseListenerToHeader();
			jTable.getTableHeader().addMouseListener(new ColumnFitAdapter());
			jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}
		return jTable;
	}

    /** This method initializes jTextArea */
    private JTextArea getJTextAreaLog()
    {
        if (jTextAreaLog == null)
        {
            // The text area is replaced on every log refresh, so this subclass carries the user's
            // selection across each setText.
            jTextAreaLog = new JTextArea()
            {
				private static final long serialVersionUID = 1L;
                private int start = 0;
                private int end   = 0;

				@Override
                public void setText(String data)
                {
                    // remember selected Textarea to prevent newly painted Chars cancel the current selection
                    start = getSelectionStart();
                    end = getSelectionEnd();
                    super.setText(data);
                    // reset selection if selected 
                    if (end - start > 0)
                    {
                        setSelectionStart(start);
                        setSelectionEnd(end);
                    }
                }
            };
            // Autoscroll starts off; the autoscroll checkbox is the only thing that changes it.
            jTextAreaLog.setAutoscrolls(false);
            jTextAreaLog.setEditable(false);
        }
        return jTextAreaLog;
    }

    private JTextField getJTextFieldNodeDaemon()
	{
    	if ( nodedaemon == null ) {
			nodedaemon = new JTextField();
			
			nodedaemon.setEditable(false);
		}
    	return nodedaemon;
	}

	private JButton getJButtonOK()
	{
		if (jButtonOK == null) {
			jButtonOK = new JButton(rb.getString(rbNamePrefix + ".button.ok"));
			jButtonOK.setMnemonic(rb.getString(rbNamePrefix + ".button.ok.mnemonic").charAt(0));
			jButtonOK.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e)
				{
					// Stops the timer before dispose so no later tick runs against the closed
					// dialog. The argument dialog's restart path also uses this button through
					// doClick.
					getLogfileTimer.stop();
					dispose();
				}
			});
		}
		return jButtonOK;
	}

	private JButton getJButtonSave()
	{
		if (jButtonSave == null) {
			jButtonSave = new JButton(rb.getString(rbNamePrefix + ".button.save"));
			jButtonSave.setMnemonic(rb.getString(rbNamePrefix + ".button.save.mnemonic").charAt(0));
			jButtonSave.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e)
				{
					// Keeps the startup mode, arguments and environment of the current entry, and
					// takes all other values from the text fields. Nothing is sent if the entry or
					// its startup info is missing.
					ProcessEntry entry = serverManager.getServerProcess(serverName);
					
					if (entry == null || entry.ref.startup_info() == null)
						return;
					
					StartupMode mode = entry.ref.startup_mode();

					String[] env_variables = entry.ref.startup_info().env_variables;
					String[] params = entry.ref.startup_info().arguments;
					byte[][] security_details = new byte[3][1];
					String umaskString = umask.getText();
					// Only a mask of exactly three digits fills the security bytes. Example: "022"
					// gives {0},{2},{2}. Any other text leaves all three bytes at 0.
					if (umaskString.matches("^\\d\\d\\d$"))
					{
						security_details[0][0] = Byte.parseByte(String.valueOf(umaskString.charAt(0)));
						security_details[1][0] = Byte.parseByte(String.valueOf(umaskString.charAt(1)));
						security_details[2][0] = Byte.parseByte(String.valueOf(umaskString.charAt(2)));	
					}
					
					serverManager.changeServerProperties(serverName, mode,  nodedaemon.getText(), params, env_variables, user.getText(), group.getText(), umask.getText(), executablePath.getText(), resource.getText(), security_details);
					
				}
			});
		}
		return jButtonSave;
	}

	private JButton getJButtonArgs()
	{
		if (jButtonArgs == null) {
			jButtonArgs = new JButton(rb.getString(rbNamePrefix + ".button.arguments"));
			jButtonArgs.setMnemonic(rb.getString(rbNamePrefix + ".button.arguments.mnemonic").charAt(0));
			jButtonArgs.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0)
				{
					// Note: Servers are handled as processes 
					ProcessEntry entry = serverManager.getServerProcess(serverName);
					
					// Known options keep their order of appearance and are not shown in the
					// editor. All other options go to a TreeMap, sorted by name, which the editor
					// receives.
					Map<String,String> mapKnown     = new LinkedHashMap<String,String>();
					Map<String,String> mapRemaining = new TreeMap<String,String>();
					Set<String> knownParameters     = new HashSet<String>(Arrays.asList("bg", "ServerContext", "ProcessNumber"));
					
					// get params, split at '-'
					if (entry != null && entry.ref.startup_info() != null) {
						String name		    = entry.name;
						String description  = entry.ref.description();
						StartupMode mode    = entry.ref.startup_mode();
						String node_daemon  = entry.ref.startup_info().node_daemon;
						String pathname 	= entry.ref.startup_info().pathname;
						String[] arguments	= entry.ref.startup_info().arguments;
						String[] env_variables	= entry.ref.startup_info().env_variables;
						String user			= entry.ref.startup_info().user;
						String group		= entry.ref.startup_info().group;
						String file_creation_permissions	= entry.ref.startup_info().file_creation_permissions;
						String current_directory			= entry.ref.startup_info().current_directory;
						String resource_limits 				= entry.ref.startup_info().resource_limits;
						byte [][] security_details			= entry.ref.startup_info().security_details;
						
						// multiple lines for arguments
						StringBuffer params = new StringBuffer();
					
						// Parses the arguments in pairs. Example: ["-bg", "-ServerContext", "X",
						// "foo"] gives bg=1 and ServerContext=X. "foo" is dropped because it
						// follows neither a flag nor a flag that takes a value. An option not
						// followed by a value gets "1".
						for (int i = 0; i < arguments.length; i++) {
							String key = null;
							String val = "1";
							if (arguments[i].startsWith("-")) {
								key = arguments[i].substring(1);
								params.append(arguments[i]);
								// A newline goes into params only when another argument follows.
								// The buffer is only built here and not read afterwards.
								if (i + 1 < arguments.length) {
									if (!arguments[i + 1].startsWith("-")) {
										// next argument is the value
										val = arguments[++i];
										// key and value on one line
										params.append(" ").append(arguments[i]);
									}
									params.append("\n");
								}
							}
							if (key != null) {
								if (knownParameters.contains(key)) {
									mapKnown.put(key, val);
								} else {
									mapRemaining.put(key, val);
								}
							}
						}

						boolean editable = true;
						// Users who are not admin get the read-only title and editor. Editing
						// itself is always requested.
						boolean readOnly = !client.getStatusModel().isAdminUserLoggedOn();
			    		
			    		// Modify process
						String title = rb.getString(rbNamePrefix + (readOnly?".button.arguments.readonly":".button.arguments"));
				        // Removes a trailing "..." from the button text so it can serve as a
				        // window title.
				        if ( title.endsWith("...") )
				        	title = title.substring(0, title.length() - "...".length());
						// The cast works because mapRemaining is created as a TreeMap above. The
						// code goes on only if the editor reports a change.
						EditTable edit = new EditTable(client.getFrame(), editable, readOnly, title, (TreeMap) mapRemaining);
						if ( edit.hasChanged() ) {
							edit.dispose();
							// Ask user, prepare to change entry
							if ( JOptionPane.showConfirmDialog(client.getFrame(),
									rb.getString(rbNamePrefix + ".change.start.params"), 
									rb.getString(rbNamePrefix + ".change.start.params.title"), 
									JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION ) {
								
								// Two slots per option, the flag and then its value, with known
								// options first. Example: bg=1 and debug=2 become "-bg", "1",
								// "-debug", "2".
								String[] cvars = new String[(mapKnown.size() + mapRemaining.size()) * 2];
								int count = 0;
								// Copy known parameters 
								for ( Map.Entry<String,String> e: mapKnown.entrySet() ) {
									cvars[count++] = "-" + (String)e.getKey();
									cvars[count++] = (String)e.getValue();
								}
								ContextHelper helper = null;
								// Copy the other parameters 
								for ( Map.Entry<String,String> e: mapRemaining.entrySet() ) {
									cvars[count++] = "-" + (String)e.getKey();
									cvars[count++] = (String)e.getValue();
									System.out.println(cvars[count-2] + " '" + cvars[count-1] + "'"); 
								}
								
								try {
									if ( helper != null ) {
										helper.createContextFile(context, null);
									}
								} catch ( IOException ex ) {
									System.out.println("Could not write env file: " + ex.getLocalizedMessage());
								}
								
								// The process is modified in place when the entry exists; it is
								// created only when it does not.
								boolean bNoProcess = true;
								if ( entry != null && entry.ref.startup_info() != null )
									bNoProcess = false;
								
								if ( bNoProcess )
									corbaProcessManager.createProcess(name, description, mode, node_daemon, pathname, cvars, env_variables, user, group, file_creation_permissions, current_directory, resource_limits, security_details);
								else
									corbaProcessManager.modifyProcess(entry, description, mode, node_daemon, pathname, cvars, env_variables, user, group, file_creation_permissions, current_directory, resource_limits, security_details);

								// A new server manager checks the active state, and the stop and
								// start go through it too.
								IServerManager serverManager1 = new ServerManager(client.getConnection());
								if ( serverManager1.isServerActive(serverName) )
									// Restart process for changes to take effect
									if ( JOptionPane.showConfirmDialog(client.getFrame(),
											rb.getString(rbNamePrefix + ".restart.server"), 
											rb.getString(rbNamePrefix + ".restart.server.title"), 
											JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION ) {
										WaitWindow await = new WaitWindow("restat " + serverName);
										// The dialog is closed through the OK button, which stops
										// the timer, before the server is stopped and started with
										// the argument 5.
										getJButtonOK().doClick();
										await.showMe();
										serverManager1.stopServer(serverName);
										serverManager1.startServer(serverName, 5);
										await.destroyMe();
									}
							}
						}
					}
					else {
						JOptionPane.showMessageDialog(client.getFrame(),
									rb.getString(rbNamePrefix + ".error.args.text"),
									rb.getString(rbNamePrefix + ".error.args.title"),
									JOptionPane.ERROR_MESSAGE);
					}
						
				}
			});
		}
		return jButtonArgs;
	}

	private JButton getJButtonEnv()
	{
		if (jButtonEnv == null) {
			jButtonEnv = new JButton(rb.getString(rbNamePrefix + ".button.envirement"));
			jButtonEnv.setMnemonic(rb.getString(rbNamePrefix + ".button.envirement.mnemonic").charAt(0));
			jButtonEnv.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0)
				{
					// Note: Servers are handled as processes 
					ProcessEntry entry = serverManager.getServerProcess(serverName);
					
					Map<String,String> mapKnown     = new LinkedHashMap<String,String>();
					Map<String,String> mapRemaining = new TreeMap<String,String>();
					// system variables that are not shown for editing
					Set<String> knownParameters     = new HashSet<String>(Arrays.asList(
							"OS", "PATHEXT", 
							"ProgramData", "ProgramFiles", "ProgramFiles(x86)", "ProgramW6432", 
							"SystemDrive", "SystemRoot", 
							"USERDNSDOMAIN", "USERDOMAIN", "USERDOMAIN_ROAMINGPROFILE", "USERNAME", 
							"USERPROFILE"));
					
					// get variables, split at '='
					if (entry != null && entry.ref.startup_info() != null) {
						String[] env_variables	= entry.ref.startup_info().env_variables;
						
						// multiple lines for env
						StringBuffer vars = new StringBuffer();
					
						// Splits each entry at its first '='. Example: "PATH=C:\a=b" gives key
						// PATH and value "C:\a=b". An entry without '=' goes into neither map.
						for (String env: env_variables) {
							int pos = 0;
							String key = null;
							String val = null;
							if ((pos = env.indexOf("=")) >= 0) {
								key = env.substring(0, pos);
								val = env.substring(pos+1);
								if ( key != null ) {
									if ( knownParameters.contains(key) )
										mapKnown.put(key, val);
									else
										mapRemaining.put(key, val);
								}
							}
							vars.append(env);
							vars.append("\n");
						}

						String title = rb.getString(rbNamePrefix + ".button.envirement");
				        if ( title.endsWith("...") )
				        	title = title.substring(0, title.length() - "...".length());
						// The editor gets only the non-system variables. The result is not sent
						// back to the process entry; the editor is just disposed when it reports a
						// change.
						EditTable edit = new EditTable(client.getFrame(), true, true, title, (TreeMap)mapRemaining);
						if ( edit.hasChanged() ) {
							edit.dispose();
						}
					}
					else
						JOptionPane.showMessageDialog(client.getFrame(),
								rb.getString(rbNamePrefix + ".error.env.text"),
								rb.getString(rbNamePrefix + ".error.env.title"),
								JOptionPane.ERROR_MESSAGE);
				}
			});
		}
		return jButtonEnv;
	}
	
	private JButton getJButtonScope()
	{
		if (jButtonScope == null) {
			jButtonScope = new JButton(rb.getString(rbNamePrefix + ".button.scope"));
			jButtonScope.setMnemonic(rb.getString(rbNamePrefix + ".button.scope.mnemonic").charAt(0));
			jButtonScope.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0)
				{
					// Opens the scope browser at "SQS.<context>.Server.<serverName>". Admin rights
					// are granted only when the admin is logged on in this same context.
					String scopePath = "SQS." + context + ".Server." + serverName;
			    	ScopeBrowserDialog sbd = new ScopeBrowserDialog(client.getConnection(), client.getConnection(), scopePath, isAdminLoggedInContext());
			        sbd.setVisible(true);
				}
			});
		}
		return jButtonScope;
	}
	/**
	 * Fills parameter table with model.
	 *
	 * @see de.cynotia.administration.ServerDetailsDialog.TableModel
	 * @return map with entrys to display in parameter table
	 */
	private Map<String,String> fillTable()
	{
		// Stays empty when no process entry exists for the server. HashMap order means the table
		// rows come in no fixed order.
		Map<String,String> map = new HashMap<String,String>();

		if ( serverManager.getServerProcess(serverName) != null ) {
			map.putAll(serverManager.getServerVariables(serverName));
		}

		return map;
	}

	/**
	 * Returns true, if admin user is logged in client with given context.<br>
	 * Both given parameters must be valid but method doesn't check it.
	 *
	 * @return true, if admin user is logged in client with given context
	 */
	private boolean isAdminLoggedInContext()
	{
		// True only when an admin is logged on and the dialog's context equals the current server
		// context. context is never null here because the constructor rejects null.
		if (client.getStatusModel().isAdminUserLoggedOn() && context.equals(client.getStatusModel().getCurrentServerContext()))
			return true;
		else
			return false;
	}

	/**
	 * Workarround for Object to String cast problem.
	 *
	 * @param obj value from scope
	 * @return obj as String or empty String if not valid
	 */
	private String GetStringFromObject(Object obj)
	{
		// Returns "" for null, and also for a non-String value, whose ClassCastException is
		// caught.
		String result = "";
		if (obj != null) {
			try {
				result = (String) obj;
			} catch (Exception exc) {
				result = "";
			}
		}
		return result;
	}

    /** Reads the last log file of the server and returns the content as String. */
    private String getLogFromFile()
    {
    	//building scope-path
    	String prefix = "SQS." + context + ".Server";
    	String suffix = serverName;

    	// replace the last '.' with ':'
    	int pos = suffix.lastIndexOf('.');
        if (pos >= 0)
        {
            suffix = suffix.substring(0, pos) + ":" + suffix.substring(pos+1);
        }
    	String scopeBasePath = "LastLogInfo" + ":" + suffix + ":";
    	IScopeManager mng = client.getConnection().getScopeManager();
    	String logFile = GetStringFromObject(mng.getValueFromScope(prefix, scopeBasePath + "LastLogFile"));
    	String host = GetStringFromObject(mng.getValueFromScope(prefix, scopeBasePath + "LastHostName"));
    	// An empty file name, which includes a missing scope value, gives the "no log" message.
    	if (logFile.length() > 0)
    	{
    		// The recorded host is compared case-insensitively with the local host name. A local
    		// file is read from disk; otherwise the log is requested from the process manager.
    		if ( host.equalsIgnoreCase(ContextHelper.getLocalHostName()) ) {
        		File file = new File(logFile);
        		if ( !file.exists() || !file.isFile() || !file.canRead() )
        			 return rb.getString(rbNamePrefix + ".error.log", logFile);
	        	// The file is read twice: once to count lines and once in readFile. The count and
	        	// the modification time go into logFileInfo.
	        	logfileLines = countLines(file);
	        	final SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
	        	final String date = format.format(new Date(file.lastModified()));
	        	logFileInfo.setText(rb.getString(
	        			rbNamePrefix + ".info.log.lastfileaccess",
	        			logFile, date, Long.toString(logfileLines)));
	        	return readFile(logFile);
    		} else {
    			return readRemoteFile(logFile, host);
    		}
        } else {
        	return rb.getString(rbNamePrefix + ".error.log.nolog", serverName);
        }
    }

    /**
     * Reads the log from the process manager of an active server process.
     * 
     * @param logFile name of the log file, used in messages
     * @param host host of the log file, used in messages
     * @return log text or error message
     */
    private String readRemoteFile(String logFile, String host)
    {
    	IProcessManager pm = null;
    	// Takes the process manager only if the entry with this server's name is active. Otherwise
    	// the "no server access" message is returned.
    	for ( Map.Entry<String, ProcessEntry> entry: serverManager.getAllServerProcessesMap().entrySet() ) {
    		if ( entry.getKey().equals(serverName) && serverManager.isServerActive(entry.getKey()) ) {
    			System.out.println("Process '" + entry.getKey() + "' is active!");
    			pm = serverManager.getServerPM(entry.getKey());
    		}
    	}
    	if ( pm != null ) {
    		try {
    			// Asks for the log with the same arguments as updateLog. Any exception turns into
    			// the "no access" message, which names the file and host.
    			return pm.GetLog(10 * 1024, -1, new IntHolder(0));
    		} catch ( Exception ex ) {
    			return rb.getString(rbNamePrefix + ".error.log.noaccess", logFile, host);
    		}
    	}
    	return rb.getString(rbNamePrefix + ".error.log.noserveraccess", logFile, host);
    }
    
    /** Reads and returns a log file content as String. */
    public String readFile(String file)
    {
    	BufferedReader reader = null;
    	String record = "";
    	String text = "";

    	try {
    	  // Each line is read and followed by CRLF, so line endings are normalised. Any error is
    	  // printed, and whatever text was read up to that point is returned; that text is empty
    	  // if the file cannot be opened.
    	  reader = new BufferedReader(new FileReader(file));

    	  while ((record = reader.readLine()) != null) {
    		text = text.concat(record);
    		text = text.concat(CRLF);
    	  }
    	} catch (Exception e) {
    	  System.err.println(e);
    	} finally {
    	  try {
    		if (reader != null) {
    		  reader.close();
    		}
    	  } catch (IOException e) {
    		System.err.println(e);
    	  }
    	  reader = null;
    	}
    	return text;
    }

    /** Updates the displayed server and process information. */
    private void updateProcessInfo()
    {
        // All values start empty so that fields the server or entry cannot supply are cleared, not
        // left stale.
        String    version_  	= "";
        String    hostname_ 	= "";
        String    hostip_   	= "";
        String    dbname_   	= "";
        String    dbhost_   	= "";
        String    dbpath_   	= "";
        String    startup_  	= "";
        String    path_     	= "";
        String    resource_ 	= "";
        String    pid_      	= "";
        String    fileaccess_ = "";
        String    user_     	= "";
        String    group_    	= "";
        String    umask_    	= "";
        String    title_ 	  	= "SQS." + context + ".Server." + serverName;
        Color     color_    	= Color.BLACK;
        String    log_      	= "";
        String    nodedaemon_ 	= "";

        // process manager available
        boolean   isEnabled = false;
        // process entry available
        boolean   isRepEnabled 		  = false;
        boolean   isAlwaysAllowedRep  = false;

        Vector<String> nodeDaemons = new Vector<String>();
        
        IProcessManager pm = serverManager.getServerPM(serverName);
        ProcessEntry    entry = serverManager.getServerProcess(serverName);
        
        StringBuffer security_details = new StringBuffer();

        // Runtime details come from the process manager, which the server manager supplies while
        // the server runs. When there is none, logging controls stay disabled.
        if ( pm != null ) {
            PROCESS_INFO info = pm.ProcessInformation();

            version_  	= info.ProcessVersion;
            hostname_ 	= info.HostName;
            hostip_   	= info.HostIP;
            dbname_   	= info.DBName;
            dbpath_   	= info.DBDirectory;
            dbhost_		= info.DBHost;
            
            // An empty database host is shown as "local" unless the server name contains "API".
            if (dbhost_.equals("") && !serverName.contains("API"))
            	dbhost_ = "local";
            
            // Multiplying by 1000 turns the seconds in StartUpTime into milliseconds for Date.
            // Example: 1 becomes 1000 ms.
            Date da = new Date((long)info.StartUpTime * 1000l);
            SimpleDateFormat sdf = new SimpleDateFormat();
            startup_ = sdf.format(da);
            
            isAlwaysAllowedRep = isAdminLoggedInContext();
            
            logLevel = serverManager.getLogLevel(serverName);
            isEnabled = true;
        }

        if (entry != null && entry.ref.startup_info() != null) {
            path_     	= entry.ref.startup_info().pathname;
            resource_    = entry.ref.startup_info().resource_limits;
            pid_ = corbaProcessManager.getPID(entry);
            umask_    	= entry.ref.startup_info().file_creation_permissions;
            user_       = entry.ref.startup_info().user;
            group_       = entry.ref.startup_info().group;
            
            // build monitoring nodedaemon
            String nodedaemon = entry.ref.monitored_by();
            // Keeps the part after the last dot. Example: "a.b.node1" gives "node1". A name
            // without a dot stays whole because lastIndexOf returns -1.
            nodedaemon_ = nodedaemon.substring(nodedaemon.lastIndexOf(".")+1);

            isRepEnabled = true;
            
            // Joins all security bytes as decimal text. Example: {{0},{2},{2}} gives "022", the
            // format the save button parses back into bytes.
            for (byte[] bb : entry.ref.startup_info().security_details) {
            	for (byte b : bb) {
            		security_details.append(Byte.toString(b));
            	}
            }
            fileaccess_ = security_details.toString();
        }
        
        final String config_;
        if ( serverManager.isServerActive(serverName) ) {
        	color_ = Color.green;
        	config_ = rb.getString(rbNamePrefix + ".status.run");
        } else {
        	color_ = Color.RED;
        	config_ = rb.getString(rbNamePrefix + ".status.stop");
        }
        	
		String config = null;
		try {
			// The switch reads the startup mode value. A missing startup info, or a null entry
			// that throws NullPointerException, shows "Disabled".
			if(entry.ref.startup_info() != null){
				switch (entry.ref.startup_mode().value())
				{
				case 0:
					config = "On Demand";
					break;
				case 1:
					config = "Always";
					break;
				case 2:
					config = "Disabled";
					break;
				case 3:
					config = "Per Client";
					break;
				default:
					config = "-";
				}
			} else {
				config = "Disabled";
			}
		} catch (NullPointerException npe) {
			config = "Disabled";
		}
        
        nodeDaemons.add("");
        for (final NodeDaemonEntry daemon: corbaProcessManager.getAllNodeDaemons()) {
        	// short names for display
        	String name = daemon.name;
        	nodeDaemons.add(name.substring(name.lastIndexOf(".")+1));
        }

        // Clears the log area here. updateLog fills it right after this refresh.
        getJTextAreaLog().setText(log_);

        processName.setText(title_);
        configuration.setText(config);
        status.setText(config_);
        status.setForeground(color_);
        version.setText(version_);
        hostname.setText(hostname_);
        hostip.setText(hostip_);
        dbName.setText(dbname_);
        dbHost.setText(dbhost_);
        dbPath.setText(dbpath_);
        startup.setText(startup_);
        executablePath.setText(path_);
        resource.setText(resource_);
        pid.setText(pid_);
        fileaccess.setText(fileaccess_);
        user.setText(user_);
        group.setText(group_);
        umask.setText(umask_);
        // The argument, environment and scope buttons need a process entry. The save and log-level
        // buttons need a running process manager and an admin logged on in this context.
        getJButtonArgs().setEnabled(isRepEnabled);
        getJButtonEnv().setEnabled(isRepEnabled);
        getJButtonScope().setEnabled(isRepEnabled);
        final boolean logEnabled = isAlwaysAllowedRep && isEnabled;
        getJButtonSave().setEnabled(logEnabled);
        getJButtonLogUp().setEnabled(logEnabled);
        getJButtonLogDown().setEnabled(logEnabled);
        getJButtonLogSave().setEnabled(logEnabled);
        getJButtonLogUpdate().setEnabled(isEnabled);
        // The update button ends up enabled in every case, because this call overrides the one
        // before it.
        getJButtonLogUpdate().setEnabled(true);

    	getJScrollPaneLog().repaint();

        // Runs after logLevel may have been reloaded from the server, so the label shows the
        // server's level.
        setLogLevelText();
        nodedaemon.setText(nodedaemon_);
    }

    /** Synchronized update the log text. */
    private synchronized void updateLog()
    {
 	   	// synchronized guards the flag updates between timer ticks and button clicks. While the
 	   	// server runs, the fields are refreshed only on the first call or when the server has just
 	   	// started.
 	   	if ( serverManager.isServerActive(serverName) ) {
 	   		if ( hasChanged || !isRunning ) {
 	   			updateProcessInfo();
 	   			hasChanged = false;
 	   			isRunning  = true;
 	   		}
 	   		IProcessManager pm = serverManager.getServerPM(serverName);
	        try  {
	        		// ask the process manager for the log
	        		IntHolder lines = new IntHolder(0);
	        		String log = pm.GetLog(10 * 1024, -1, lines);
	        		
	            // A line count of zero or less puts the error text, a blank line, and whatever log
	            // text came back into the area.
	            if(lines.value <= 0) 
	        			getJTextAreaLog().setText(rb.getString(rbNamePrefix + ".error.log", serverName) + CRLF + CRLF + log);
	            else {
	        		getJTextAreaLog().setText(log);
	        	}
	        } catch (Exception exc)
	        {
	        	getJTextAreaLog().setText(rb.getString(rbNamePrefix + ".error.log", serverName));
	        }
 	   	} else {
			// For a stopped server, the log file is read only on the first call or right after it
			// stopped, not on every tick.
			if ( hasChanged || isRunning ) {
				updateProcessInfo();
				hasChanged = false;
				isRunning  = false;
				getJTextAreaLog().setText(getLogFromFile());
			}
 	   	}
 	   	
		// No cyclic update below 5 seconds => stop the timer
 	   	if ( mLogCycle < 5000 )
 	   		getLogfileTimer.stop();
    }

    private long countLines(File file) 
    {
	    // count the lines
	    BufferedReader reader = null; 
	    try {
	        // Counts lines by reading the file to its end. It returns -1 on any error, which
	        // getLogFromFile then shows as the line count.
	        reader = new BufferedReader(new FileReader(file));
	        long lines = 0;
	        while (reader.readLine() != null) {
	            lines++;
	        }
	        System.out.println("Linecount '" + file.getName() + "': " + lines);
	        return lines;
	    } catch(Exception ex) {ex.printStackTrace();
	    } finally {
	        try { reader.close();} catch ( Exception ex) { ex.printStackTrace();}
	    }
	    return -1;
    }
    
    /**
     * Benchmark helper: writes LINE_COUNT lines of LINE_LENGTH 'X' characters. Each line is
     * followed by '\n' and by the platform line separator, and the file is removed when the JVM
     * exits.
     */
    public static void createFile(String path)throws FileNotFoundException, IOException{
        File file = new File(path);
        file.deleteOnExit();

        FileOutputStream outputStream = new FileOutputStream(file);
        OutputStreamWriter writer = new OutputStreamWriter(outputStream);
        BufferedWriter buffered = new BufferedWriter(writer);

        for (int i = 0; i < LINE_COUNT; i++) {
            StringBuilder builder = new StringBuilder();
            for (int j = 0; j < LINE_LENGTH; j++) {
                builder.append('X');
            }
            builder.append('\n');
            buffered.write(builder.toString());
            buffered.newLine();
        }
        buffered.close();
    }
    
    /**
     * Times one run of the task in wall-clock milliseconds and prints it with the task's class
     * name.
     */
    public static void bench(Runnable task) {
        long start = System.currentTimeMillis();
        task.run();
        long end = System.currentTimeMillis();
        System.out.println(task.getClass().getName() + ": " + (end - start) + " ms");
    }

    /**
     * Sets the log update interval; an interval of 0 stops the timer.
     *
     * @return true, if the interval was changed
     */
    public boolean SetLogCycle(int time)
    {
		// Changes nothing and returns false when the interval is the same. 0 stops the timer, and
		// any other value sets the delay and restarts it.
		if ( time != mLogCycle ) {
			mLogCycle = time;

			if ( mLogCycle == 0 ) {
	        	getLogfileTimer.stop();
				return true;
			}
        	// The restarted timer keeps its initial delay of 0, so a new interval triggers an
        	// immediate update. updateLog stops it again if the value is below 5000.
        	getLogfileTimer.setDelay((int)mLogCycle);
			getLogfileTimer.start();
			return true;
		}
		return false;
	}

	/**
	 * This method uses {@link LineNumberReader} to read a file from disk in
	 * chunks of {@link #LINES_PER_CHUNK} lines.
	 */
	public static class LineNumberTest implements Runnable
	{
		/**
		 * Runs LINE_COUNT / LINES_PER_CHUNK times, which with the defaults is 20000 chunks. Each
		 * chunk reopens FILENAME and skips i * 10 lines before reading 10, so the total lines read
		 * grow quadratically.
		 */
		public void run()
		{
			try {
				for (int i = 0; i < LINE_COUNT / LINES_PER_CHUNK; i++) {
					File file = new File(FILENAME);
					FileReader fileReader = new FileReader(file);
					LineNumberReader reader = new LineNumberReader(fileReader);
					int skipTo = i * LINES_PER_CHUNK;
					// skip to the current position
					for (int j = 0; j < skipTo; j++) {
						reader.readLine();
					}
					// read the next chunk of text
					for (int j = 0; j < LINES_PER_CHUNK; j++) {
						reader.readLine();
					}
					reader.close();
				}
			} catch (Exception e) {
				System.out.println(e.toString());
			}
		}
	}

	/**
	 * This method uses {@link RandomAccessFile} to read a file,
	 * keeping track of the file pointer between reads.
	 */
    public static class RandomAccessTest implements Runnable {

        @Override
		public void run()
		{
        	// Reopens FILENAME for each chunk, seeks to the byte offset saved after the previous
        	// chunk and reads 10 lines. No earlier lines are re-read.
        	try {
        		// keep track of our current position
        		long lastFilePointer = 0;
        		for (int i = 0; i < LINE_COUNT / LINES_PER_CHUNK; i++) {
        			File file = new File(FILENAME);
        			RandomAccessFile reader = new RandomAccessFile(file, "r");
        			// seek to the last known position
        			reader.seek(lastFilePointer);
        			for (int j = 0; j < LINES_PER_CHUNK; j++) {
        				reader.readLine();
        			}
        			// remember where we were for next time
        			lastFilePointer = reader.getFilePointer();
        			reader.close();
        		}
        	} catch (Exception e) {
        		System.out.println(e.toString());
        	}
        }
    }
    
	/**
	 * Two-column variable and value model for the parameter table. It uses the outer dialog's
	 * resource bundle and fillTable, so it has to be created on a constructed dialog.
	 */
	private class TableModel extends GenericSortingTableModel
	{
		private static final long serialVersionUID = 1L;
	
	    /**
	     * Constructor of TableModel.
	     */
	    public TableModel()
	    {
	        super();
	        // The column names must be set before update is called.
	        createColumnNames();
	        super.update();
	    }
	
	    /**
	     * All cells of this model are editable.
	     */
	    @Override
		public boolean isCellEditable(int row, int column)
	    {
	    	// Every cell reports editable; nothing in this dialog writes the edited values back.
	    	return true;
	    }
	
		@Override
        protected void createColumnNames()
	    {
	        columnNames = new Vector<>();
	        columnNames.add(rb.getString(rbNamePrefix + ".table.variable"));
	        columnNames.add(rb.getString(rbNamePrefix + ".table.value"));
	    }
	
		/* (non-Javadoc)
		 * @see de.cynotia.util.tablesorting.GenericSortingTableModel#getTableRows()
		 */
	    @SuppressWarnings("unchecked")
		@Override
        protected Vector getTableRows()
	    {
	        // Builds one row per map entry, key then value. An empty map gives an empty table.
	        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
	        Map<String,String> map = fillTable();
	        Iterator<Map.Entry<String,String>> iterator = map.entrySet().iterator();
	        while (iterator.hasNext())
	        {
	            Vector<Object> row =  new Vector<Object>();
	            Map.Entry entry = (Map.Entry) iterator.next();
	            row.add(entry.getKey());
	            row.add(entry.getValue());
	            rows.add(row);
	        }
	
	        return rows;
	    }
	}

}
