/*
 * Confirms removal of one server from a context and then carries it out in the background. The
 * constructor loads a language-specific resource bundle and builds a modal form with a message, OK
 * and Cancel buttons, and a delete-database checkbox that appears only when the server's process
 * has a database. OK starts ServerRemoveThread and closes the form at once, and the thread goes on
 * reading this dialog's fields, including the checkbox state, after it is disposed. The thread
 * removes the server from CORBA, and depending on flags also from the context file, its database
 * folder and its config file. It reports each step in a ProcessBarDialog, logs the outcome and
 * asks the client to refresh.
 */
package de.cynotia.administration;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.cynotia.orbconnection.ScopeManager;
import de.cynotia.util.AdminActionLogger;
import de.cynotia.util.ContextHelper;
import de.cynotia.util.EscapeDlg;
import de.cynotia.util.ParameterResourceBundle;
import de.cynotia.util.ProcessBarDialog;
import de.cynotia.util.ScreenUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Dialog zum Entfernen von Servern
 */
public class ServerRemoveDialog extends EscapeDlg {

	private static final long serialVersionUID = 1L;

	private static final String name = "ServerRemoveDialog";

	private static final String ressourceBundleName = "de.cynotia.administration.AdminClient";

	private IAdminClient client;

	private ParameterResourceBundle rb;

	/**
	 * When true, the removal also deletes the server's entry from the context file.
	 */
	private boolean lastOne;

	private String server;

	/**
	 * Enum entry matched from the prefix of the server name; getJPanel dereferences it, so the
	 * server name must start with a known exe name.
	 */
	private ContextHelper.Server mServerConfig = null;

	private String context;

	private JPanel jPanel = null;

	private JButton jButtonOK = null;

	private JButton jButtonCancel = null;

	private JCheckBox jCheckBoxDeleteDB = null;

	public ServerRemoveDialog(IAdminClient client, String server, String context, boolean lastOne) {
		super(client.getFrame(), true);
		// The bundle name gets the three-letter ISO language code appended; for example, a German
		// locale yields the suffix "_deu".
		rb = new ParameterResourceBundle(ressourceBundleName + "_" + client.getLocale().getISO3Language());
		this.client = client;
		this.server = server;
		this.context = context;
		this.lastOne = lastOne;
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		this.setTitle(rb.getString("ServerRemoveDialog.title", server));
		// Must run before getJPanel, which reads mServerConfig to decide whether to add the
		// checkbox.
		mServerConfig = getServerConfig(server);
		// The pack() call below resizes the dialog to the preferred size of the form, replacing
		// this size.
		this.setSize(400, 150);
		this.setContentPane(getJPanel());

		this.pack();
		ScreenUtil.center(this);
	}

	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			// The two growing outer columns center the right-aligned OK and left-aligned Cancel
			// buttons, which sit in columns 2 and 4 with a 5dlu gap between them; rows 1, 3 and 5
			// hold the message, the checkbox and the buttons.
			FormLayout layout = new FormLayout("d:grow, r:d, 5dlu, l:d, d:grow", // columns
			        "d, 5dlu, d, 5dlu, d"); // rows

			PanelBuilder builder = new PanelBuilder(layout);
			builder.setDefaultDialogBorder();
			CellConstraints cc = new CellConstraints();

			builder.addLabel(rb.getString("ServerRemoveDialog.text", this.server), cc.xyw(1, 1, 5));

			// Without a database the checkbox is never added, so row 3 stays empty and the thread
			// skips its checkbox lookup under the same condition.
			if (ContextHelper.hasProcessADatabase(mServerConfig.getProcessName())) {
				builder.add(getJCheckBoxDeleteDB(), cc.xyw(1, 3, 5));
			}

			builder.add(getJButtonOK(), cc.xy(2, 5));
			builder.add(getJButtonCancel(), cc.xy(4, 5));

			jPanel = builder.getPanel();
		}
		return jPanel;
	}

	/**
	 * This method initializes jButtonOK
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonOK() {
		if (jButtonOK == null) {
			jButtonOK = new JButton(rb.getString("ServerRemoveDialog.button.ok"));
			// The mnemonic is the first character of the localized string, so that resource must
			// not be empty.
			jButtonOK.setMnemonic(rb.getString("ServerRemoveDialog.button.ok.mnemonic").charAt(0));
			jButtonOK.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The removal runs off the event thread so the dialog can close right away;
					// progress appears in a separate ProcessBarDialog.
					ServerRemoveThread removeThread = new ServerRemoveThread();
					removeThread.start();
					ServerRemoveDialog.this.dispose();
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
			jButtonCancel = new JButton(rb.getString("ServerRemoveDialog.button.cancel"));
			jButtonCancel.setMnemonic(rb.getString("ServerRemoveDialog.button.cancel.mnemonic").charAt(0));
			jButtonCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					ServerRemoveDialog.this.dispose();
				}
			});
		}
		return jButtonCancel;
	}

	/**
	 * This method initializes jCheckBoxDeleteDB
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getJCheckBoxDeleteDB() {
		if (jCheckBoxDeleteDB == null) {
			jCheckBoxDeleteDB = new JCheckBox(rb.getString("ServerRemoveDialog.checkbox.text"));
			jCheckBoxDeleteDB.setMnemonic(rb.getString("ServerRemoveDialog.checkbox.mnemonic").charAt(0));

			if (!ContextHelper.hasProcessADatabase(getServerConfig(server).getProcessName())) {
				jCheckBoxDeleteDB.setEnabled(false);
			}
		}
		return jCheckBoxDeleteDB;
	}

	/**
	 * Returns the first enum constant, in declaration order, whose exe name is a prefix of
	 * serverName, or null when none matches; where prefixes overlap, the earlier constant wins.
	 */
	private ContextHelper.Server getServerConfig(String serverName) {
		ContextHelper.Server serverConfig = null;
		for (ContextHelper.Server server : ContextHelper.Server.values()) {
			if (serverName.startsWith(server.getExeName())) {
				serverConfig = server;
				break;
			}
		}

		return serverConfig;
	}

	private class ServerRemoveThread extends Thread {

		@Override
		public void run() {
			ContextHelper.Server server = getServerConfig(ServerRemoveDialog.this.server);
			int pNumber = 0;

			// A name no longer than the exe name keeps pNumber at 0. Otherwise dots are stripped
			// and the rest after the exe name must parse as an int; with a two-character exe name,
			// "ab.12" becomes "ab12" and yields 12.
			if (ServerRemoveDialog.this.server.length() > server.getExeName().length()) {
				String suffix = ServerRemoveDialog.this.server.replace(".", "").substring(server.getExeName().length());
				pNumber = Integer.parseInt(suffix);
			}
			ContextHelper contextHelper = new ContextHelper(client.getConnection(), System.getProperty("user.dir"));

			// Each flag starts true and is cleared only by a failed step; later steps still run
			// after an earlier failure.
			boolean corba = true;
			boolean contextFile = true;
			boolean serverFile = true;
			boolean db = true;
			boolean success;

			ProcessBarDialog dialog = new ProcessBarDialog(client.getConnection(), ServerRemoveDialog.this.rb.getString("ServerRemoveDialog.title", new Object[] { ServerRemoveDialog.this.server }));

			dialog.setMessage(rb.getString("ServerRemoveDialog.thread", ServerRemoveDialog.this.server));
			dialog.addDetailedMessage(rb.getString("ServerRemoveDialog.thread", ServerRemoveDialog.this.server));
			dialog.setStatus(ProcessBarDialog.STATUS_RUNNING);
			dialog.setVisible(true);

			// The step message is written before the attempt, and an error line follows it if the
			// attempt fails.
			dialog.addDetailedMessage(rb.getString("ServerRemoveDialog.thread.success.corba"));
			if (!contextHelper.removeFromCorba(context, ServerRemoveDialog.this.server)) {
				dialog.addDetailedMessage(rb.getString("ServerRemoveDialog.thread.error.remove.corba"));
				corba = false;
			}

			// db is still true here, so at this point success reflects only the CORBA step.
			success = corba & db;

			// Only the last server of the context is also taken out of the context file.
			if (lastOne) {
				try {
					dialog.addDetailedMessage(rb.getString("ServerRemoveDialog.thread.success.contextfile"));
					contextHelper.removeFromContextFile(context, server);
				} catch (IOException e1) {
					dialog.addDetailedMessage(rb.getString("ServerRemoveDialog.thread.error.remove.contextfile"));
					contextFile = false;
				}

				success = success & contextFile;
			}

			// The database and config-file steps apply only to processes with a database; the
			// config-file entry is removed even when the checkbox is cleared.
			if (ContextHelper.hasProcessADatabase(server.getProcessName())) {
				// The checkbox exists here because the panel added it under the same database
				// condition.
				if (getJCheckBoxDeleteDB().isSelected()) {
					dialog.addDetailedMessage(rb.getString("ServerRemoveDialog.thread.success.db"));
					db = contextHelper.removeDBFolder(context, server, pNumber);
					if (!db) {
						dialog.addDetailedMessage(rb.getString("ServerRemoveDialog.thread.error.remove.db"));
					}

					// For the AS constant, the workspace entry keyed by the formatted pNumber is
					// also removed from the context's scope value, and the connection is told the
					// workspace list changed.
					if (server == ContextHelper.Server.AS) {
						new ScopeManager(client.getConnection()).removeValue("SQS." + context + ".Server", "Workspaces:" + ContextHelper.PNumberToString(pNumber));
						client.getConnection().WorkspaceListInfoHasChanged();
					}

					success = success & db;
				}

				try {
					dialog.addDetailedMessage(rb.getString("ServerRemoveDialog.thread.success.serverfile"));
					contextHelper.removeFromPtConfigFile(context, server, pNumber);
				} catch (IOException e) {
					dialog.addDetailedMessage(rb.getString("ServerRemoveDialog.thread.error.remove.serverfile"));
					serverFile = false;
				}

				success = success & serverFile;
			}

			// The same text goes into both the headline and the detail log.
			if (success) {
				dialog.setMessage(rb.getString("ServerRemoveDialog.thread.success", new Object[] { ServerRemoveDialog.this.server }));
				dialog.addDetailedMessage(rb.getString("ServerRemoveDialog.thread.success", new Object[] { ServerRemoveDialog.this.server }));
			} else {
				dialog.setMessage(rb.getString("ServerRemoveDialog.thread.error.remove", new Object[] { ServerRemoveDialog.this.server }));
				dialog.addDetailedMessage(rb.getString("ServerRemoveDialog.thread.error.remove", new Object[] { ServerRemoveDialog.this.server }));
			}
			dialog.setStatus(ProcessBarDialog.STATUS_FINISHED);

			// Aktion protokollieren
			AdminActionLogger logger = ServerContextPanel.logger;
			// The shared logger may be unset, in which case nothing is logged; the entry combines
			// server, context and the localized ok or error word chosen by the key suffix.
			if (logger != null) {
				String res = rb.getString("ServerRemoveDialog.log." + (success ? "ok" : "error"));
				String message = rb.getString("ServerRemoveDialog.log", new Object[] {
				        ServerRemoveDialog.this.server,
				        ServerRemoveDialog.this.context,
				        res });
				logger.log(Level.INFO, message);
			}

			// Refreshes the client views after the removal, whether it succeeded or not.
			client.updateAll();
		}
	}
}
