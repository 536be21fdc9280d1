/*
 * Shows a modal dialog that collects a backup directory and options, then backs up one or more
 * server processes on a background thread while a progress dialog reports each step. Building the
 * panel sets mPM, the process manager for the single chosen server (started first) or for
 * "ManagementServer". The path field and the remote file chooser use mPM to browse that server's
 * file system. OK starts BackupThread and closes the dialog. The thread saves the chosen path as
 * the last directory, calls backupServer for each process and, when TPA is selected and running,
 * also backs up the matching TPA workspace, logging each outcome.
 */
package de.cynotia.administration;

import com.iona.corba.IT_IMRAdmin.ProcessEntry;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.cynotia.bitinterface.IFilesystemError;
import de.cynotia.bitinterface.INotFound;
import de.cynotia.bitinterface.IParamError;
import de.cynotia.bitinterface.IProcessManager;
import de.cynotia.bitinterface.ITPAManagement;
import de.cynotia.bitinterface.IUnknownError;
import de.cynotia.bitinterface.PROCESS_INFO;
import de.cynotia.orbconnection.ArgumentManager;
import de.cynotia.orbconnection.IServerManager;
import de.cynotia.orbconnection.ServerManager;
import de.cynotia.util.AdminActionLogger;
import de.cynotia.util.EscapeDlg;
import de.cynotia.util.IniFile;
import de.cynotia.util.ParameterResourceBundle;
import de.cynotia.util.ProcessBarDialog;
import de.cynotia.util.RemoteJFileChooser;
import de.cynotia.util.SQSXMLUtilities;
import de.cynotia.util.ScreenUtil;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.omg.CORBA.StringHolder;

public class ServerBackupDialog extends EscapeDlg {

	private static final long serialVersionUID = 1L;

	private static final String sRBName = "ServerBackupDialog";
	private static final String sRessourceBundleName = "de.cynotia.administration.AdminClient";
	private static final String sLastDirKey = "LastBackupDir";
	/**
	 * Shared by all dialog instances; an empty value means it has not been loaded yet, so the
	 * constructor reads it from the ini file only once.
	 */
	private static String sLastBackupDir = "";
	
	private IAdminClient	mClient				= null;
	private ParameterResourceBundle mRB					= null;
	private IServerManager	mServerManager		= null;
	private String			mProcessName		= null;
	private String			mContext 			= null;
	
	private JPanel jContentPane = null;
	private JTextField jTextFieldPath = null;
	private JButton jButtonSearch = null;
	private JPanel jPanelButtons = null;
	private JButton jButtonOK = null;
	private JButton jButtonCancel = null;
	private IProcessManager		mPM					= null;
	private JCheckBox jCheckBoxTime = null;
	private JCheckBox jCheckBoxTPA = null;

	private List<ProcessEntry>	mProcessList	= null;
	private ITPAManagement		mTPA				= null;
	
	
	/**
	 * Runs the backups off the event thread; UI updates that need ordering go through
	 * SwingUtilities.invokeAndWait, and the final status tells the progress dialog whether the run
	 * stopped, failed or finished.
	 */
	private class BackupThread extends Thread {
		private ProcessBarDialog mPBD = null;
		private List<ProcessEntry>	mProcList = null;
		private String mPath = null;
		private String mMessage = null;
		private boolean mStop = false;
		private boolean mError = false;
		private int mCount = 0;
		
		/**
		 * Field initializers run when the thread object is built in the OK handler, so these texts
		 * are resolved before the thread starts.
		 */
		private String mRun = mRB.getString(sRBName + ".status.running");
		private String mErrorText = mRB.getString(sRBName + ".status.error");
		private String mInfoText = mRB.getString(sRBName + ".status.info");

		public void run() {
			mProcList = mProcessList;
			
			String title = null;
			if(mProcList.size() > 1) {
				title = mRB.getString(sRBName + ".title.many", (new Integer(mProcList.size())).toString());				
			} else {
				title = mRB.getString(sRBName + ".title.one", mProcessName);
			}
			
        	// The path is read at thread start and persisted only if it differs, ignoring case,
        	// from the remembered one, so the next dialog opens at this directory.
        	mPath = getJTextFieldPath().getText();
        	if(!mPath.equalsIgnoreCase(sLastBackupDir)) {
        		sLastBackupDir = SetUserParam(mContext, sLastDirKey, mPath);
        	}
        	
			// With the timestamp box ticked, a subfolder named by the "BackupTimestampFormat"
			// argument (default yyyyMMdd-HHmmss) is appended; the separator is '/' if the path
			// already contains one, otherwise a backslash, e.g. "/data/Backup" gets "/" plus the
			// formatted time.
			if(getJCheckBoxTime().isSelected()) {
				SimpleDateFormat sFormat = new SimpleDateFormat(mClient.getArgumentManager().GetArgument("BackupTimestampFormat", "yyyyMMdd-HHmmss"));
				mPath += (mPath.contains("/") ? '/' : '\\') + sFormat.format(new Date());
			}
        	
        	// Progress runs from 0 to the process count, advanced once per process below.
        	mPBD = new ProcessBarDialog(mClient.getConnection(), title, 0, mProcList.size());       	
        	mPBD.setVisible(true);
        	
        	mPBD.setMessage(mRB.getString(sRBName + ".status.start"));
        	mPBD.addDetailedMessage(mRB.getString(sRBName + ".status.start")+"\n");
        	
        	// With one process there is nothing to count, so the bar is switched to indeterminate
        	// mode.
        	if(mProcList.size() == 1) {
        		mPBD.setIndeternimate(true);
        	} 
        	
            mPBD.setStatus(ProcessBarDialog.STATUS_RUNNING);
            mPBD.addDetailedMessage(mRB.getString(sRBName + ".text.dir") + mPath+"\n");
                      
			// mCount is a field rather than a local so the anonymous Runnable can read it;
			// invokeAndWait blocks until the Runnable has run, so it sees the current index.
			for(mCount = 0; mCount < mProcList.size() && !mStop; mCount++) {
            	// status 2: the user requested to stop
            	if(mPBD.getStatus() == ProcessBarDialog.STATUS_ABORTING) {
            		// An abort counts as an error too, but the mStop branch after the loop takes
            		// precedence in the final status.
            		mStop = true;
            		mError = true;
            		break;
            	}
            	
				try {
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							String mServerName = mServerManager.processToServerName(mProcList.get(mCount).name);
							mPBD.setMessage(mRun+mServerName);
							mPBD.addDetailedMessage("\n"+mRun+mServerName+"\n");
						}
					});
	            	
					AdminActionLogger mActionLogger = ServerContextPanel.logger;
					String msg = "";
					// The log level starts at SEVERE and becomes INFO only after a successful TPA
					// backup or an INotFound with a positive ID.
					Level l = Level.SEVERE;
					try {
						// TPA is included only if the checkbox is visible (TPA installed),
						// selected and enabled (TPA running when the dialog was built).
						boolean tpa  = getJCheckBoxTPA().isVisible() && getJCheckBoxTPA().isSelected() && getJCheckBoxTPA().isEnabled() ;
						
						msg = mServerManager.processToServerName(mProcList.get(mCount).name);
						System.out.println("TC backup start: '"+msg + "'\n    Path: '"+mPath+"'\n    '"+ (tpa ? " with TPA" : " without TPA")+"'");
	 					if(mServerManager.backupServer(msg, mPath, tpa)) {
	 						mPBD.addDetailedMessage(mRB.getString(sRBName + ".status.finished.tc.ok")+"\n");
	 						
	 						// mPM is replaced by this server's process manager to read its
	 						// workstation name, which identifies the TPA workspace.
	 						mPM = mServerManager.getServerPM(msg);
	 						String ws = mPM.ProcessInformation().WSName;
	 						System.out.println("TC backup of '"+ws+"' to '"+mPath + "' successfully finished!");
	 						
	 						// TPA is checked again at backup time because it may have stopped
	 						// since the dialog was shown.
	 						if(tpa && mClient.getConnection().IsTPARunning()) {
		 	    	    		StringHolder pStatus = new StringHolder("");
		 	    	    		
		 	    	    		// A result code of 200 means the workspace exists; any other code
		 	    	    		// skips the TPA backup for this server without a message.
		 	    	    		if(200 == mTPA.ExistTPAWorkspace(ws, mClient.getConnection().getCSAlive().getClientInfo(), pStatus)) {
		 	    	    			StringHolder pTpaMsg = new StringHolder("");
		 	    	    			System.out.println("Start backup of TPA workspace: '"+ws+"'...");
		 	    	    			// The TPA data goes into a subfolder named after the server,
		 	    	    			// e.g. "/data/Backup" and server "S1" give "/data/Backup/S1".
		 	    	    			String tpaPath = mPath + (mPath.contains("/") ? '/' : '\\') + msg;
		 	    	    			long rc = mTPA.BackupTPAWorkspace(ws, mClient.getConnection().getCSAlive().getClientInfo(), tpaPath, false, pTpaMsg);
		 	    	    			// The reply is XML, and only its message text is kept for the
		 	    	    			// log entry.
		 	    	    			mMessage = SQSXMLUtilities.readFromXMLString(pTpaMsg.value).message;
		 	    	    			if(rc == 200) {
		 	    	    				mPBD.addDetailedMessage(mRB.getString(sRBName + ".status.finished.tpa.ok")+"\n");
		 	    	    				System.out.println("TPA backup to '"+tpaPath + "' successfully finished!");
		 	    	    				l = Level.INFO;
		 	    	    			} else {
		 	    	    				mPBD.addDetailedMessage(mRB.getString(sRBName + ".status.finished.tpa.errors", ws)+"\n");
		 	    	    				System.out.println("TPA backup to '"+ tpaPath + "' failed!\n    " + mMessage);
		 	    	    			}
		 	    	    		}
	 						}
						} else  {
							mPBD.addDetailedMessage(mRB.getString(sRBName + ".status.finished.tc.errors")+"\n");
							mError = true;
							mMessage = mErrorText + mRB.getString(sRBName + ".status.error.process");
							System.out.println("TC backup to '" + mPath +"' failed!");
						}
					} catch (INotFound pE) {
						// A positive ID is treated as information rather than failure, so mError
						// stays unchanged and the entry is logged at INFO.
						if(pE.ID > 0) {
							l = Level.INFO;
							mMessage = mInfoText+pE.Text;
						} else {
							mError = true;
							mMessage = mErrorText+pE.Text;
						}
					}  catch (IParamError pEx) {
						mError = true;
						mMessage = mErrorText+pEx.Text;
					} catch (IFilesystemError pFS) {
						mError = true;
						mMessage = mErrorText+pFS.Text;
					} catch (IUnknownError pUnknown) {
						mError = true;
						mMessage = mErrorText+pUnknown.Text;
					} catch (Exception pExc) {
						mError = true;
						mMessage = mErrorText+pExc.getMessage();
					} finally {
						// One log entry per process, whatever happened; mMessage is used when
						// non-empty, otherwise a generic ok or error text chosen by mError.
						if (mActionLogger != null) {
							mActionLogger.log(l, mRB.getString(sRBName + ".log", 
									msg, mContext, mPath, 
									mMessage != null && mMessage.length() >= 1 ? 
											mMessage : mRB.getString(sRBName + ".log."+(mError ? "error" : "ok"))));
						}
					}
	            	
					// The bar is advanced on the event thread after each process, including failed
					// ones.
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							mPBD.increaseProgressBarCount();
						}
					});
				} catch(InterruptedException e) {
				} catch (InvocationTargetException j) {}
            }
			
			// After the loop the bar leaves indeterminate mode and the status is set to STOPPED on
			// abort, else FINISHED with an ok or error summary.
			mPBD.setIndeternimate(false);
			if(mStop) {
				mPBD.setStatus(ProcessBarDialog.STATUS_STOPPED);
				mPBD.setMessage(mRB.getString(sRBName + ".status.aborted"));
				mPBD.addDetailedMessage(mRB.getString(sRBName + ".status.aborted")+"\n");			}
			else {
				String s = null;
				if(mError) {
					s = mRB.getString(sRBName + ".status.finished.errors");
				} else {
					s = mRB.getString(sRBName + ".status.finished.ok");
				}
				mPBD.setMessage(s);
				mPBD.addDetailedMessage("\n"+s);
				mPBD.setStatus(ProcessBarDialog.STATUS_FINISHED);
			}
		}
	}

	/**
	 * Throws if the panel cannot be built, for example when a single server cannot be started
	 * within the timeout.
	 */
	public ServerBackupDialog(IAdminClient pClient, List<ProcessEntry> pProcesses, String pContext) throws Throwable {
		super(pClient.getFrame(), true);
		mClient = pClient;
		mProcessList = pProcesses;
		mContext = pContext;
		
		mServerManager = new ServerManager(mClient.getConnection());			
		mServerManager.setContext(mContext);

		// The bundle name gets the ISO3 language code appended, e.g. "deu" gives
		// "de.cynotia.administration.AdminClient_deu".
		mRB = new ParameterResourceBundle(sRessourceBundleName+"_"+mClient.getLocale().getISO3Language());
		

		if(mProcessList.size() == 1) {
			mProcessName = mServerManager.processToServerName(mProcessList.get(0).name);	
		}
		
		mTPA = mClient.getConnection().getPlatoTPAManagement();
	
		if(sLastBackupDir.length() == 0) {
			sLastBackupDir = GetUserParam(mContext, sLastDirKey);
		}
		
		initialize();
		pack();   				
		setResizable(false);
		ScreenUtil.center(this);
	}
	
	/**
	 * Reads the value from the property file section named by the context; if it is missing or
	 * empty, a default is built and written back so later reads find it.
	 */
	private String GetUserParam(String pContext, String pParam)
    {
        ArgumentManager mgr = ArgumentManager.get();

        IniFile properties = IniFile.getPropertyFile(mgr.getPropertyFileName());
        String param = properties.getValue(pContext ,pParam , "");
        if(param == null || param.length() == 0) {        
			String fs = null; // default backup directory
			String root = mgr.GetArgument("ContextDataRoot");
			// With ContextDataRoot "C:\Data" the default becomes "C:\Data\.\Backup"; without it,
			// ".\Backup". An argument named like pParam overrides either default.
			if(root != null && root.length() > 0) {
				fs = root + "\\.\\Backup";
			}
			else {
				fs = ".\\Backup";
			}
			param = mgr.GetArgument(pParam, fs);           	
        	properties.setValue(pContext, pParam, param);            	
        }
        return param; 
    }
	
	/**
	 * Returns the stored value so the caller can assign it to the static cache in one step.
	 */
	private String SetUserParam(String pContext, String pParam, String pValue)
    {
        ArgumentManager mgr = ArgumentManager.get();
        IniFile properties = IniFile.getPropertyFile(mgr.getPropertyFileName());       
        properties.setValue(pContext, pParam, pValue);           
        return pValue;
    }
	
	private void initialize() throws Throwable {
		// pack() in the constructor recomputes the size afterwards.
		setSize(463, 211);
		setContentPane(getJContentPane());
		getRootPane().setDefaultButton(getJButtonOK());
	}

	private JPanel getJContentPane() throws Throwable {
		if (jContentPane == null) {
			
			// Rows are label, timestamp box, TPA box, path row and button row, with 3dlu gaps.
			String lines = "d, 3dlu, d, 3dlu, d, 3dlu, d, 3dlu, t:d:grow";
			String msg = null;
			mPM = null; 
			int rowCount = 5;
			int timeout = 20; // in seconds
			
			// Several processes browse through the "ManagementServer" manager; a single process
			// must be running first, so it is started with a 20 second timeout and the dialog is
			// not built if that fails.
			if(mProcessList.size() > 1) {
				msg = mRB.getString(sRBName + ".text.many");
				setTitle(mRB.getString(sRBName + ".title.many", (new Integer(mProcessList.size())).toString()));
				mPM = mServerManager.getServerPM("ManagementServer");
			} else {
				msg = mRB.getString(sRBName + ".text.one");
				setTitle(mRB.getString(sRBName + ".title.one", mProcessName));
				// Start the server to get access on the file system of this operation system
				if(!mServerManager.startServer(mProcessName, timeout)) {
					System.err.println(this.getClass().getName()+ " (Build Backup Dialog): Process '" +mProcessName+"' could not be startet, at least after "+timeout+" seconds!");
					throw new Exception("Not startable");
				}	
				mPM = mServerManager.getServerPM(mProcessName);
			}
			
			// Without TPA the TPA row and its gap are dropped, leaving seven row specs.
			if(!getJCheckBoxTPA().isVisible()) {
				lines = "d, 3dlu, d, 3dlu, d, 3dlu, t:d:grow";
			} 
			
			FormLayout layout = new FormLayout(
					"100dlu:grow, 3dlu, d", // columns
					lines); // rows

			CellConstraints cc = new CellConstraints();

			PanelBuilder builder = new PanelBuilder(layout);
			builder.setDefaultDialogBorder();

			builder.addLabel(msg, cc.xyw(1,1,3));
			builder.add(getJCheckBoxTime(), cc.xyw(1,3,3));
			
			// rowCount moves from 5 to 7 when the TPA box is shown, putting the path row at 7 and
			// the buttons at 9; without it they sit at rows 5 and 7.
			if(getJCheckBoxTPA().isVisible()) {
				builder.add(getJCheckBoxTPA(), cc.xyw(1,rowCount,3));
				rowCount++;
				rowCount++;
			}
			
			builder.add(getJTextFieldPath(), cc.xy(1,rowCount));
			builder.add(getJButtonSearch(), cc.xy(3,rowCount));
			builder.add(getJPanelButtons(), cc.xyw(1,rowCount+2,3));
			
			jContentPane = builder.getPanel();
		}
		return jContentPane;
	}

	/**
	 * This method initializes jCheckBoxTime	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getJCheckBoxTime() {
		if (jCheckBoxTime == null) {
			jCheckBoxTime = new JCheckBox(mRB.getString(sRBName + ".button.time"));
			// Timestamped subfolders are the default, so each run gets its own directory.
			jCheckBoxTime.setSelected(true);
		}
		return jCheckBoxTime;
	}
	
	/**
	 * This method initializes jCheckBoxTPA	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getJCheckBoxTPA() {
		if (jCheckBoxTPA == null) {
			jCheckBoxTPA = new JCheckBox(mRB.getString(sRBName + ".button.tpa"));
			// The box is shown and pre-ticked when TPA is installed but can be changed only while
			// TPA is running; the thread checks all three states.
			boolean tpaInstalled = mClient.getConnection().IsTPAInstalled();
			jCheckBoxTPA.setVisible(tpaInstalled);
			jCheckBoxTPA.setSelected(tpaInstalled);
			jCheckBoxTPA.setEnabled(mClient.getConnection().IsTPARunning());
		}
		return jCheckBoxTPA;
	}

	/**
	 * This method initializes jTextFieldPath
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextFieldPath() {
		if (jTextFieldPath == null) {
			jTextFieldPath = new JTextField();
			
			// Enter in the path field runs the OK action, just like the dialog's default button.
			jTextFieldPath.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent pE) {
					if(pE.getKeyCode() == KeyEvent.VK_ENTER) {
						getJButtonOK().doClick();
					}
				}
			});
			
			try {
				mClient.getArgumentManager().GetArgument("DataDir");
				// mPM is set in getJContentPane before this field is first requested there, so the
				// starting path can come from the server; with no manager the field stays empty.
				if(mPM != null) {
					PROCESS_INFO pi = mPM.ProcessInformation();
					// The separator follows the server's operating system, not the client's.
					String fs = pi.IsWindows ? "\\" : "/";

					String startingPoint;
		
					// The remembered directory wins; otherwise the path is derived from the
					// database directory via getPartPath, falling back to the data directory plus
					// context plus "Backup".
					if(sLastBackupDir.length() > 0)
					    startingPoint = sLastBackupDir;
					else {
						String dataRoot = RemoteJFileChooser.getPartPath(pi.DBDirectory, 3, fs);
						if(dataRoot.length() > 0) {					
							startingPoint = dataRoot + fs + "Backup";
						} else {
							startingPoint = mPM.GetDataDir() + fs + mContext + fs + "Backup";
						}
					}

					jTextFieldPath.setText(startingPoint);
				}
			} catch (Exception eEx) {
			}			
		}
		return jTextFieldPath;
	}

	/**
	 * This method initializes jButtonSearch
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonSearch() {
		if (jButtonSearch == null) {
			jButtonSearch = new JButton(mRB.getString(sRBName + ".button.search"));
			jButtonSearch.setMnemonic(mRB.getString(sRBName + ".button.search.mnemonic").charAt(0));
			jButtonSearch.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					
					// The chooser browses the remote file system through mPM, starting at the
					// current text; the field changes only if the user confirms a choice.
					RemoteJFileChooser chooser = new RemoteJFileChooser(mClient.getConnection(), mPM, true, getJTextFieldPath().getText());
				
					chooser.setVisible(true);
					if(chooser.isSelected()) {
						getJTextFieldPath().setText(chooser.getSelectedItem());
					}
				}
			});
		}
		return jButtonSearch;
	}

	/**
	 * This method initializes jPanelButtons
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelButtons() {
		if (jPanelButtons == null) {
			FormLayout l = new FormLayout(
					"r:d:grow, 3dlu, l:d:grow", // columns
					"t:d"); // rows

			CellConstraints cc = new CellConstraints();
			PanelBuilder builder = new PanelBuilder(l);

			builder.add(getJButtonOK(), cc.xy(1, 1));
			builder.add(getJButtonCancel(), cc.xy(3, 1));

			jPanelButtons = builder.getPanel();
		}
		return jPanelButtons;
	}

	/**
	 * This method initializes jButtonOK
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonOK() {
		if (jButtonOK == null) {
			jButtonOK = new JButton(mRB.getString(sRBName + ".button.ok"));
			jButtonOK.setMnemonic(mRB.getString(sRBName + ".button.ok.mnemonic").charAt(0));
			jButtonOK.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {			
					// The thread reads the path and checkboxes after dispose(), so the components
					// must stay referenced by this dialog.
					BackupThread backup = new BackupThread();
					backup.start();
					dispose();
				}
			});
		}
		return jButtonOK;
	}

	/**
	 * This method initializes jButtonCancel
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonCancel() {
		if (jButtonCancel == null) {
			jButtonCancel = new JButton(mRB.getString(sRBName + ".button.cancel"));
			jButtonCancel.setMnemonic(mRB.getString(sRBName + ".button.cancel.mnemonic").charAt(0));
			jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Closes the dialog without running any backup.
					dispose();
				}
			});
		}
		return jButtonCancel;
	}
}
