/*
 * Modal dialog that asks the user to confirm configuring TPA workspaces for the processes passed
 * in, or for all of them, and then runs the configuration on a background thread. The constructor
 * stores the client, list and context, binds a ServerManager to the context, and copies the
 * process names into mProcList. When the content is built, a single process has its server started
 * and its process manager fetched; otherwise the ManagementServer's manager is used. Each confirm
 * button starts a ConfigureTPAThread and disposes the dialog. The thread walks mProcList, starts
 * each server, waits until an application process is running, calls ConfigureTPAWorkspace, and
 * reports and logs each outcome in a ProcessBarDialog.
 */
package de.cynotia.administration;

import com.iona.corba.IT_IMRAdmin.ProcessEntry;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.cynotia.bitinterface.IParamError;
import de.cynotia.bitinterface.IProcessManager;
import de.cynotia.bitinterface.IProcessTypePackage.ProcessType;
import de.cynotia.bitinterface.ITPAManagement;
import de.cynotia.bitinterface.PROCESS_INFO;
import de.cynotia.orbconnection.IServerManager;
import de.cynotia.orbconnection.ServerManager;
import de.cynotia.util.AdminActionLogger;
import de.cynotia.util.EscapeDlg;
import de.cynotia.util.ParameterResourceBundle;
import de.cynotia.util.ProcessBarDialog;
import de.cynotia.util.SQSXMLUtilities;
import de.cynotia.util.ScreenUtil;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.omg.CORBA.StringHolder;

/**
 * Dialog for configuring TPA workspaces
 */
public class ConfigTPADialog extends EscapeDlg {

    private static final long serialVersionUID = 1L;

    // Name
    private static final String sName = "ConfigTPADialog";

    // Resource Bundle Name
    private static final String sRessourceBundleName = "de.cynotia.administration.AdminClient";

    // Admin client which calls the dialog
    private IAdminClient mClient = null;

    // Parameter resource bundle
    private ParameterResourceBundle mRB = null;

    // Server Manager
    private IServerManager mServerManager = null;

    // Process which would process
    private String mProcessName = null;

    // Context of process
    private String mContext = null;

    // Dialog objects
    private JPanel mContentPane = null;
    private JPanel mButtonPanel = null;
    private JButton mButtonAllTPA = null;
    private JButton mButtonAllTC = null;
    private JButton mButtonOK = null;
    private JButton mButtonCancel = null;
    
    // Object for process management
    private IProcessManager mPM = null;

    // List of Processes from table
    private List<ProcessEntry> mProcessList = null;

    // list of all processes
    private List<String> mProcList = new ArrayList<String>();

    /**
     * Constructor
     * 
     * @throws Throwable
     */
    public ConfigTPADialog(IAdminClient thisClient, List<ProcessEntry> procList, String thisContext) throws Throwable {
        // The second argument makes the dialog modal over the client's frame.
        super(thisClient.getFrame(), true);

        //
        // safe the information
        //
        // Client which call this
        mClient = thisClient;

        // List of all processes
        mProcessList = procList;

        // Context of processes
        mContext = thisContext;

        // Create ServerManager
        mServerManager = new ServerManager(mClient.getConnection());
        // The context is set before any name conversion or server lookup below, and those calls
        // depend on it.
        mServerManager.setContext(mContext);

        // Parameter resource bundle
        mRB = new ParameterResourceBundle(sRessourceBundleName + "_" + mClient.getLocale().getISO3Language());

        // Get the Processname
        if (mProcessList != null && mProcessList.size() > 0) {
            // Only the first entry's server name is kept; it is used for the single-process title
            // and for starting that process.
            mProcessName = mServerManager.processToServerName(mProcessList.get(0).name);

            // fill process list
            for (ProcessEntry p : mProcessList) {
                // mProcList holds raw process names; the worker thread converts each to a server
                // name itself.
                mProcList.add(p.name);
            }
        }

        //
        // GUI initialize
        //
        initialize();
        // pack() runs after initialize(), so the fixed 463x211 size is replaced by the packed
        // size, which then becomes the minimum size.
        pack();

        // Centered
        int width = this.getWidth();
        int height = this.getHeight();
        ScreenUtil.center(this, width, height);
        setMinimumSize(new Dimension(width, height));
    }

    /**
     * initialize Content Pane
     * 
     * @throws Throwable
     */
    private void initialize() throws Throwable {
        setSize(463, 211);
        setContentPane(getContentPanel());

        // Pressing Enter in the dialog triggers the OK button.
        getRootPane().setDefaultButton(getButtonOK());
    }

    /**
     * Fill Content Pane
     * 
     * @return JPanel
     * @throws Throwable
     */
    private JPanel getContentPanel() throws Throwable {
        // Built lazily, so the server start and process-manager lookup below happen only on the
        // first call.
        if (mContentPane == null) {
            //
            // Build content
            //
            mPM = null;
            int waitSeconds = 20;
            String label = mRB.getString(sName + ".text.one");

            // Any count other than one, including zero, takes this branch: the title shows the
            // count and the ManagementServer manager is used.
            if (mProcessList.size() != 1) {
                label = mRB.getString(sName + ".text.many");
                setTitle(mRB.getString(sName + ".title.many", new Integer(mProcessList.size()).toString()));

                // Get management server
                mPM = mServerManager.getServerPM("ManagementServer");
            } else {
                // Get process name
                setTitle(mRB.getString(sName + ".title.one", mProcessName));

                // Try to pull up Process
                boolean isRunning = mServerManager.startServer(mProcessName, waitSeconds);
                // A start failure propagates out of the constructor as an Exception, so no dialog
                // is built for that process.
                if (!isRunning) {
                    // Error message
                    System.err.println(this.getClass().getName() + " (Build TPA Config Dialog): " + "Process '"
                        + mProcessName + "' could not be startet, at least after " + waitSeconds + " seconds!");
                    throw new Exception("Not startable");
                }

                // Get process pm
                mPM = mServerManager.getServerPM(mProcessName);
            }

            // Layout
            FormLayout layout = new FormLayout("100dlu:grow, 3dlu, d", "d, 3dlu, d, 3dlu, d, 3dlu, d, 3dlu, t:d:grow");

            // Construct layout
            CellConstraints cc = new CellConstraints();
            PanelBuilder builder = new PanelBuilder(layout);
            builder.setDefaultDialogBorder();

            // Add Object
            builder.addLabel(label, cc.xyw(1, 1, 3));
            // The label spans all three columns in row 1 and the button panel spans row 5; rows 3,
            // 7 and 9 stay empty as spacing.
            builder.add(getButtonPanel(), cc.xyw(1, 5, 3));

            mContentPane = builder.getPanel();
            // With an empty process list, OK stays disabled and only the all-TPA button or Cancel
            // can be used.
            getButtonOK().setEnabled(mProcessList.size() >= 1);
        } // End of mContentPane == null

        return mContentPane;
    }

    /**
     * @return the JPanel with OK and Cancel buttons
     */
    private JPanel getButtonPanel() {
        if (mButtonPanel == null) {
            // Layout
            FormLayout layout = new FormLayout("d:grow, 3dlu, d:grow, 3dlu, d:grow", "t:d");

            // Construct layout
            CellConstraints cc = new CellConstraints();
            PanelBuilder builder = new PanelBuilder(layout);

            // Add Object
            builder.add(getButtonOK(), cc.xy(1, 1));
            builder.add(getButtonAllTPA(), cc.xy(3, 1));
            builder.add(getButtonCancel(), cc.xy(5, 1));

            mButtonPanel = builder.getPanel();
        }

        return mButtonPanel;
    }

    private JButton getButtonAllTPA() {
        if (mButtonAllTPA == null) {
            mButtonAllTPA = new JButton(mRB.getString(sName + ".button.ok1"));
            mButtonAllTPA.setMnemonic(mRB.getString(sName + ".button.ok1.mnemonic").charAt(0));
            mButtonAllTPA.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Clearing the list makes the worker take its empty-list path: one pass with
                    // an empty process name and empty target workspace, titled as the "all" case.
                    mProcList.clear();
                    (new ConfigureTPAThread()).start();
                    // The dialog is disposed right away; the worker keeps running and reports
                    // through its own progress dialog.
                    dispose();
                }
            });
        }

        return mButtonAllTPA;
    }
    
    /**
     * @return the "OK" JButton - configure TPA workspaces and ciphering keys
     */
    private JButton getButtonAllTC() {
        if (mButtonAllTC == null) {
            mButtonAllTC = new JButton(mRB.getString(sName + ".button.ok2"));
            mButtonAllTC.setMnemonic(mRB.getString(sName + ".button.ok2.mnemonic").charAt(0));
            // Unlike the all-TPA button, this keeps mProcList, so only the listed processes are
            // configured.
            mButtonAllTC.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    (new ConfigureTPAThread()).start();
					dispose();
                }
            });
        }

        return mButtonAllTC;
    }

	/**
	 * @return the "OK" JButton - configure selected TPA workspaces and ciphering keys
	 */
	private JButton getButtonOK() 
	{
		if (mButtonOK == null)
		{
			mButtonOK = new JButton(mRB.getString(sName + ".button.allselected"));
			mButtonOK.setMnemonic(mRB.getString(sName + ".button.allselected.mnemonic").charAt(0));
			mButtonOK.addActionListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
				{
					(new ConfigureTPAThread()).start();
					dispose();
				}
			});
		}

		return mButtonOK;
	}  

	private JButton getButtonCancel() 
	{
		if (mButtonCancel == null)
		{
			mButtonCancel = new JButton(mRB.getString(sName + ".button.cancel"));
			mButtonCancel.setMnemonic(mRB.getString(sName + ".button.cancel.mnemonic").charAt(0));
			mButtonCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dispose();
				}
			});
		}

		return mButtonCancel;
	}  

	//-----------------------------------------------------------------------------
	// Class helper thread (configure TPA workspaces and ciphering keys)
	//-----------------------------------------------------------------------------
	private class ConfigureTPAThread extends Thread 
	{
		/**
		 * mCount is incremented for each entry and decremented only when the service returns a
		 * code other than 200; its value is written into each log line.
		 */
		private ProcessBarDialog mPBD;
		private String mMessage = "";
		private String mWorkspaces = "";
		private int mCount;
		private ITPAManagement mTPA;
		private boolean mStop = false;
		private boolean mError = false;
		
		/**
		 * These status prefixes are resolved once, when the thread object is created.
		 */
		private String mRun = mRB.getString(sName + ".status.running");
		private String mErrorText = mRB.getString(sName + ".status.error");
		private String mInfoText = mRB.getString(sName + ".status.info");

		public void run() 
		{
			String title;
		
			// The title is chosen from the list as it stands at thread start: several entries show
			// the count, one entry shows mProcessName, and an empty list uses the "all" title.
			if ( mProcList.size() > 1)
				title = mRB.getString(sName + ".title.many", new Integer(mProcList.size()).toString());
			else if ( mProcList.size() == 1)
				title = mRB.getString(sName + ".title.one", mProcessName);
			else
				title=  mRB.getString(sName + ".title.all");
			
			// Object to access to tpa management on server
			mTPA = mClient.getConnection().getPlatoTPAManagement();

			long retval = -1;

			// Without a TPA management object the thread ends before any progress dialog is shown.
			if (mTPA == null)
				return;

			// The maximum is the list size before the empty placeholder is added, so the
			// all-workspaces pass has a maximum of 0.
			mPBD = new ProcessBarDialog(mClient.getConnection(), // Connection 
					title, 			 		 // Title
					0, 				 		 // Minimum
					mProcList.size());       // ProcessList size

			mPBD.setVisible(true);                                                   // the Process bar shall be visible  
			mPBD.setMessage(mRB.getString(sName + ".status.start"));                 // The message Text
			mPBD.addDetailedMessage(mRB.getString(sName + ".status.start") + "\n");  // The Detailed Message Text

			// On Single select set the progressbar indeternimate
			if (mProcList.size() <= 1)
				mPBD.setIndeternimate(true);

			// Set the status to running
			mPBD.setStatus(ProcessBarDialog.STATUS_RUNNING);

			// For all processes do ...
			if (mProcList.size() == 0)
				mProcList.add("");

			// An empty list has just received a single "" entry, so the loop always runs at least
			// once.
			for(String p : mProcList) 
			{
				// The outer dialog's mProcessName is overwritten so the Swing runnable below reads
				// the current entry.
				mProcessName = p;
				mCount++;
				
				if (mStop)
					break;

				// Status 2: cancelled by the user
				if (mPBD.getStatus() == ProcessBarDialog.STATUS_ABORTING) 
				{
					// A user abort sets both flags, so the final status is "aborted" and the
					// remaining entries are skipped.
					mStop = true;
					mError = true;
					break;
				}

				try 
				{
					//
					// Runnable, because of following an swing type object
					//
					SwingUtilities.invokeAndWait(new Runnable() {
						// Runs on the event dispatch thread; invokeAndWait blocks the worker until
						// the status text has been updated.
						public void run() {
							String tname;

							// An empty name means the all-workspaces pass, which is shown with a
							// generic label instead of a server name.
							if ( mProcessName != null && mProcessName.length() != 0) 
								tname = mServerManager.processToServerName(mProcessName);
							else 
								tname = mRB.getString(sName + ".alltpa.workspaces");

							mPBD.setMessage(mRun + tname);
							mPBD.addDetailedMessage("\n" + mRun + tname + "\n");
						}
					});
					
					//
					// Update finished for Logging
					//
					final AdminActionLogger logger = ServerContextPanel.logger;
					// The level stays SEVERE unless the service returns 200.
					Level lvl = Level.SEVERE;

					try 
					{
						// The target Workspace
						String targetWS = "";
						boolean run = true;

						// Target ProcessType
						if (p.length() > 0) 
						{
							// Servername
							String s = mServerManager.processToServerName(p);

							// Entsprechend den Serverprozess starten
							mServerManager.startServer(s, 20);

							// Get Server Process Manager
							mPM = mServerManager.getServerPM(s);

							if (mPM != null) 
							{
								PROCESS_INFO pi = mPM.ProcessInformation();
	
								// Only application-type servers are polled and supply a workspace
								// name; for other types targetWS stays "", the same value used by
								// the all-workspaces pass.
								if (pi.ServerType == ProcessType.stApplication) 
								{
									int i = 0;
	
									// Polls every 100 ms for up to 200 tries, about the same 20
									// seconds given to startServer, then throws and is handled
									// like any other exception.
									while (!pi.ProcessRunning) 
									{
										i++;
										// give up after the same 20 seconds granted to startServer
										if (i > 20 * 10)
											throw new Exception("Process '" + s + "' is not running");
										sleep(100);
										pi = mPM.ProcessInformation();
									}
	
									targetWS = pi.WSName;
								}
							}
							else
								run = false;
						}

						//
						// Execute ConfigureTPAWorkspace on the Platform Service
						//
						if (run) 
						{
							// CORBA out-parameter; the service writes its XML reply into
							// Result.value.
							StringHolder Result = new StringHolder("");
							retval = mTPA.ConfigureTPAWorkspace(targetWS, 
																mClient.getConnection().getCSAlive().getClientInfo(),
																Result);
							mMessage = Result.value;

							if (retval != -1 && retval == 200) 
							{
								lvl = Level.INFO;
								mMessage = SQSXMLUtilities.readFromXMLString(Result.value).message;
								// Indents every line of the reply by four spaces; e.g. "a\nb"
								// becomes "    a\n    b".
								mWorkspaces = "    " + mMessage.replaceAll("\\\n", "\\\n    ");
								mPBD.addDetailedMessage(mWorkspaces + "\n");
							} 
							else 
							{
								mError = true;           
								// A rejected entry is not counted, so the logged count only grows
								// on successful calls or on exceptions.
								mCount--;
								mMessage = SQSXMLUtilities.readFromXMLString(Result.value).message;
								mMessage = mErrorText + mMessage;
								mPBD.addDetailedMessage("  " + mMessage + " (" + retval+ ")\n");
							}
						}
					}
					catch (IParamError IPE) 
					{
						mError = true;
						mMessage = mErrorText + IPE.Text;
					}
					catch (Exception e) 
					{
						mError = true;
						mMessage = mErrorText + e.getMessage();               
					}
					finally 
					{
						// Logging sits in finally, so each attempted entry is logged even after an
						// exception, provided a logger exists; an empty message is replaced by the
						// "ok" text.
						if (logger != null) 
						{
							mMessage = (mMessage != null && !mMessage.equals("") ? mMessage : mRB.getString(sName + ".log.ok"));
							logger.log(lvl, mRB.getString(sName + ".log", (new Integer(mCount)).toString(), mMessage));
						}
					}
					
					// Progress advances after every entry, whether it succeeded or failed.
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run()  {
							mPBD.increaseProgressBarCount();
						}
					});

				} // try
				catch (InterruptedException ie) 
				{
					// do nothing
				}
				catch (InvocationTargetException e) 
				{
					// do nothing
				}
			}

			// Set the progressbar determinate
			mPBD.setIndeternimate(false);

			// Message by error
			String exit = mError ? mRB.getString(sName + ".status.finished.errors") : mRB.getString(sName + ".status.finished.ok");

			// A user abort ends in STOPPED with the aborted text; otherwise the status is FINISHED
			// with either the ok or the error summary.
			if (mStop) 
			{
				mPBD.setStatus(ProcessBarDialog.STATUS_STOPPED);
				exit = mRB.getString(sName + ".status.aborted");
				mPBD.setMessage(exit);
				mPBD.addDetailedMessage(exit + "\n");
			} 
			else 
			{
				mPBD.setMessage(exit);
				mPBD.addDetailedMessage("\n" + exit);
				mPBD.setStatus(ProcessBarDialog.STATUS_FINISHED);
			}
		}
	}
}
