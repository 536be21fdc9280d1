/*
 * Restores a workspace database from a backup directory. The constructor starts the workspace's
 * application server and keeps its process manager, which supplies the database directory and lets
 * the remote file chooser browse the server's files. Pressing OK closes the dialog and runs
 * RestoreThread in the background. That thread disables and stops the server, copies the backup
 * over the database directory, and then always re-enables and restarts the server. Every status
 * step goes to a ProcessBarDialog.
 */
package de.cynotia.administration;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.cynotia.bitinterface.IProcessManager;
import de.cynotia.bitinterface.WORKSPACE_ADMIN_INFO;
import de.cynotia.orbconnection.ArgumentManager;
import de.cynotia.orbconnection.IServerManager;
import de.cynotia.orbconnection.ServerManager;
import de.cynotia.util.ContextHelper;
import de.cynotia.util.EscapeDlg;
import de.cynotia.util.IniFile;
import de.cynotia.util.ParameterResourceBundle;
import de.cynotia.util.ProcessBarDialog;
import de.cynotia.util.RemoteJFileChooser;
import de.cynotia.util.ScreenUtil;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Restores the database of a workspace process from a backup directory written by the
 * backup (ServerBackupDialog): the application server is stopped, the backup is copied
 * into its database directory and the server is started again.
 */
public class RestoreWorkspaceDialog extends EscapeDlg {

	private static final long serialVersionUID = 1L;

	/**
	 * Prefix of every resource key this dialog reads, for example "RestoreWorkspaceDialog.title".
	 */
	private static final String sRBName = "RestoreWorkspaceDialog";
	/**
	 * Base name only; the constructor appends "_" and the ISO3 language of the client locale,
	 * giving for example "de.cynotia.administration.AdminClient_eng" for English.
	 */
	private static final String sRessourceBundleName = "de.cynotia.administration.AdminClient";
	/**
	 * Used both for the start in the constructor and for the restart after the copy.
	 */
	private static final int sTimeout = 20; // in seconds

	private IAdminClient	mClient				= null;
	private ParameterResourceBundle mRB			= null;
	private IServerManager	mServerManager		= null;
	private IProcessManager	mPM					= null;
	private String			mProcessName		= null;

	private JTextField jTextFieldPath = null;

	/**
	 * Runs outside the event dispatch thread so the stop, copy and restart do not block the UI;
	 * the progress dialog's range of 0 to 3 matches the three step messages a successful run posts
	 * (stopped, copied, started).
	 */
	class RestoreThread extends Thread {
		String message = null;
		ProcessBarDialog mPBD = null;

		public void run() {
			String path = jTextFieldPath.getText();
			boolean ok = false;

			mPBD = new ProcessBarDialog(mClient.getConnection(), getTitle(), 0, 3);
			mPBD.setVisible(true);
			mPBD.setStatus(ProcessBarDialog.STATUS_RUNNING);
			mPBD.setMessage(mRB.getString(sRBName + ".status.start", path));
			try {
				// The database directory is read before the server is stopped, because it comes
				// from the running server's process manager.
				File target = new File(mPM.ProcessInformation().DBDirectory);
				// Disabling before stopping keeps the server down while its database files are
				// overwritten.
				mServerManager.disableServer(mProcessName);
				if (!mServerManager.stopServer(mProcessName)) {
					// If the server cannot be stopped, nothing is copied; the catch reports the
					// error and the finally block still restarts the server.
					throw new Exception(mRB.getString(sRBName + ".status.not.stopped", mProcessName));
				}
				step(mRB.getString(sRBName + ".status.stopped", mProcessName));
				ContextHelper.copyDirectory(new File(path), target);
				step(mRB.getString(sRBName + ".status.copied", path, target.getPath()));
				ok = true;
			} catch (Exception e) {
				step(mRB.getString(sRBName + ".status.error") + e.getMessage());
			} finally {
				// Runs on success and on failure, so a failed stop or copy never leaves the
				// workspace server disabled.
				mServerManager.enableServer(mProcessName);
				boolean started = mServerManager.startServer(mProcessName, sTimeout);
				step(mRB.getString(sRBName + (started ? ".status.started" : ".status.not.started"), mProcessName));
				// A failed restart turns a successful copy into an overall failure, so
				// "status.finished.errors" is shown instead of "status.finished.ok".
				ok &= started;
			}
			message = mRB.getString(sRBName + (ok ? ".status.finished.ok" : ".status.finished.errors"));
			mPBD.setMessage(message);
			mPBD.addDetailedMessage(message);
			mPBD.setStatus(ProcessBarDialog.STATUS_FINISHED);
		}

		/**
		 * Stores the text in the shared message field, then waits on the event dispatch thread for
		 * the closure built from this thread; any failure of that hand-off is ignored so the
		 * restore continues.
		 */
		private void step(String text) {
			try {
				message = text;
				SwingUtilities.invokeAndWait(new RestoreWorkspaceDialogRestoreThreadClosure(this));
			} catch (Exception e) {
			}
		}
	}

	public RestoreWorkspaceDialog(IAdminClient pClient, WORKSPACE_ADMIN_INFO pWorkspace) throws Exception {
		super(pClient.getFrame(), true);
		mClient = pClient;
		// Server processes are named "ApplicationServer." plus the workspace's process ID, e.g.
		// "ApplicationServer.7".
		mProcessName = "ApplicationServer." + pWorkspace.ProcessID;
		mRB = new ParameterResourceBundle(sRessourceBundleName+"_"+mClient.getLocale().getISO3Language());
		mServerManager = new ServerManager(mClient.getConnection());

		// Start the server to get its database directory
		if (!mServerManager.startServer(mProcessName, sTimeout)) {
			// Thrown from the constructor, so the dialog is never shown when the server cannot be
			// started.
			throw new Exception(mRB.getString(sRBName + ".status.not.started", mProcessName));
		}
		mPM = mServerManager.getServerPM(mProcessName);

		setTitle(mRB.getString(sRBName + ".title", pWorkspace.WSName));
		setContentPane(getJContentPane());
		pack();
		setResizable(false);
		ScreenUtil.center(this);
	}

	private JPanel getJContentPane() {
		// the backup directory used last for this context
		String context = mClient.getConnection().getServerContext();
		// The path is prefilled with the "LastBackupDir" value of the current server context in
		// the property file, or left empty when there is none.
		jTextFieldPath = new JTextField(IniFile.getPropertyFile(ArgumentManager.get().getPropertyFileName())
				.getValue(context, "LastBackupDir", ""), 30);

		JButton jButtonSearch = new JButton(mRB.getString(sRBName + ".button.search"));
		jButtonSearch.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// Browses through mPM, so the chosen path is a directory on the server's side,
				// where the copy also runs.
				RemoteJFileChooser chooser = new RemoteJFileChooser(mClient.getConnection(), mPM, true, jTextFieldPath.getText());
				chooser.setVisible(true);
				if(chooser.isSelected()) {
					jTextFieldPath.setText(chooser.getSelectedItem());
				}
			}
		});
		JButton jButtonOK = new JButton(mRB.getString(sRBName + ".button.ok"));
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// The restore thread reads the path from the text field when it runs, after this
				// dialog has been disposed.
				new RestoreThread().start();
				dispose();
			}
		});
		JButton jButtonCancel = new JButton(mRB.getString(sRBName + ".button.cancel"));
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				dispose();
			}
		});
		getRootPane().setDefaultButton(jButtonOK);

		FormLayout layout = new FormLayout(
				"100dlu:grow, 3dlu, d", // columns
				"d, 3dlu, d, 3dlu, t:d:grow"); // rows
		CellConstraints cc = new CellConstraints();
		PanelBuilder builder = new PanelBuilder(layout);
		builder.setDefaultDialogBorder();
		builder.addLabel(mRB.getString(sRBName + ".text", mProcessName), cc.xyw(1, 1, 3));
		builder.add(jTextFieldPath, cc.xy(1, 3));
		builder.add(jButtonSearch, cc.xy(3, 3));
		JPanel buttons = new JPanel();
		buttons.add(jButtonOK);
		buttons.add(jButtonCancel);
		builder.add(buttons, cc.xyw(1, 5, 3));
		return builder.getPanel();
	}

	@Override
	protected void performESCAction() {
		dispose();
	}
}
