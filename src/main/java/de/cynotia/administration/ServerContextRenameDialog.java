/*
 * Swing modal dialog for entering a new name for the current server context, with the rename
 * itself done in a background thread. The constructor reads the current name from a ContextHelper,
 * loads a locale-specific resource bundle into a static field and builds the form. It then runs
 * the validation once, so OK starts disabled. Each edit of the name field checks the text against
 * an allowed character set and the list of existing server contexts. OK is enabled only for a new,
 * well-formed name. Pressing OK or Enter starts ServerContextRenameThread and disposes the dialog;
 * the thread renames through the TPA management interface, switches to the new context, removes
 * the old one from the CORBA configuration and reports each step in a progress dialog.
 */
package de.cynotia.administration;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;

import de.cynotia.bitinterface.IAccessDenied;
import de.cynotia.bitinterface.IConstraintViolation;
import de.cynotia.bitinterface.IParamError;
import de.cynotia.bitinterface.ITPAManagement;
import de.cynotia.bitinterface.IUnknownError;
import de.cynotia.orbconnection.IServerManager;
import de.cynotia.orbconnection.ServerManager;
import de.cynotia.util.AdminActionLogger;
import de.cynotia.util.ContextHelper;
import de.cynotia.util.EscapeDlg;
import de.cynotia.util.ParameterResourceBundle;
import de.cynotia.util.ProcessBarDialog;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.UserException;

/**
 * Dieser Dialog dient dem Umbenennen einer vorhandenen Umgebung. Die
 * eigentlichen Umbenennungsarbeiten werden von einem separaten Thread erledigt.
 */
public class ServerContextRenameDialog extends EscapeDlg {

	private static final long serialVersionUID = -8858893087321350971L;

	private final static String name = "ServerContextRenameDialog";

	private static final String ressourceBundleName = "de.cynotia.administration.AdminClient";

	/**
	 * Shared by every instance and read by the lazy component getters and the rename thread, so it
	 * must be assigned before initComponents runs; each new dialog replaces it with a bundle for
	 * its own owner's locale.
	 */
	private static ParameterResourceBundle rb = null;

	/**
	 * Supplies the owner frame, the connection, the locale and the GUI refresh used after a failed
	 * rename.
	 */
	private final IAdminClient myRootAnchor;

	// ---------------------------------------------------------------------------------------------
	
	private ContextHelper contextHelper;
	/**
	 * Captured once in the constructor; the rename thread later removes this name from the CORBA
	 * configuration and writes it to the log.
	 */
	private String oldContextName = "";
	private JPanel mRenamePane;
	private JPanel mRenamePanel;
	private JLabel mNameLabel;
	private JTextField mNewName;
	private JSeparator mSeparator1;
	private JLabel mInfoIcon;
	private JLabel mTheRenameText;
	private JSeparator mSeparator2;
	private JPanel mButtonBar;
	private JLabel mNameHint;
	private JButton mOkButton;
	private JButton mCancelButton;

	// ---------------------------------------------------------------------------------------------

	public ServerContextRenameDialog(IAdminClient rootAnchor) {
		super(rootAnchor.getFrame(), true);
		this.myRootAnchor = rootAnchor;

		// The helper is bound to the working directory of the running JVM and is handed to the
		// rename thread, which changes its context name on success.
		contextHelper = new ContextHelper(myRootAnchor.getConnection(), System.getProperty("user.dir"));
		oldContextName = contextHelper.getContextName();

		// The bundle name gets the three-letter ISO language code of the client locale appended,
		// e.g. the base name plus "_deu" for a German locale.
		rb = new ParameterResourceBundle(ressourceBundleName + "_" + myRootAnchor.getLocale().getISO3Language());

		// initComponents sets texts without a context name; the next two lines replace the title
		// and info text with versions that include the current name.
		initComponents();

		setTitle(rb.getString("ServerContextRenameDialog.title", contextHelper.getContextName()));
		mTheRenameText.setText(rb.getString("ServerContextRenameDialog.rename.text", contextHelper.getContextName()));
		// The field is still empty here, so this disables OK and shows the empty-name hint before
		// the dialog is first displayed.
		updateRenameButton(mNewName.getText());
	}

	// ---------------------------------------------------------------------------------------------

	private JTextField getJTextFieldNewName() {
		// Created lazily so the document listener is attached exactly once, whichever of
		// initComponents or updateRenameButton asks first.
		if (mNewName == null) {
			mNewName = new JTextField();
			// Insert, remove and attribute changes all revalidate the full current text, so
			// typing, deleting and pasting keep the OK button in step.
			mNewName.getDocument().addDocumentListener(new DocumentListener() {

				public void changedUpdate(DocumentEvent paramDocumentEvent) {
					updateRenameButton(mNewName.getText());
				}

				public void insertUpdate(DocumentEvent paramDocumentEvent) {
					updateRenameButton(mNewName.getText());
				}

				public void removeUpdate(DocumentEvent paramDocumentEvent) {
					updateRenameButton(mNewName.getText());
				}
			});
		}
		return mNewName;
	}

	// ---------------------------------------------------------------------------------------------

	private JLabel getJLabelNameHint() {
		if (mNameHint == null) {
			// This initial text is overwritten in initComponents and again by the first call to
			// updateRenameButton.
			mNameHint = new JLabel(rb.getString("ServerContextRenameDialog.name.empty", oldContextName));
		}
		return mNameHint;
	}

	// ---------------------------------------------------------------------------------------------

	/**
	 * Prüft den neuen Kontextnamen auf Korrektheit. Wenn er leer ist, unzulässige Zeichen enthält 
	 * oder wenn es diesen Kontext bereits gibt, dann kann der Button <code>OK</code> nicht betätigt werden.
	 * 
	 * @param newContextName
	 */
	protected void updateRenameButton(String newContextName) {

		// Checks run from cheapest to most expensive, and each failing check sets its own tooltip
		// and hint and returns; the server lookup is reached only for a well-formed name.
		if (newContextName == null || newContextName.isEmpty()) {
			getJTextFieldNewName().setToolTipText(rb.getString("ServerContextRenameDialog.info.context.empty"));
			getJLabelNameHint().setText(rb.getString("ServerContextRenameDialog.name.empty"));
			getOKButton().setEnabled(false);
			return;
		}

		// matches() must cover the whole string and + needs at least one character, so only ASCII
		// letters, digits, hyphen and underscore pass: "test_env-2" is accepted, while "test env"
		// or "umgebung.neu" disables OK.
		if (!newContextName.matches("[ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789\\-_]+$")) {
			getJTextFieldNewName().setToolTipText(rb.getString("ServerContextRenameDialog.info.context.invalid", newContextName));
			getJLabelNameHint().setText(rb.getString("ServerContextRenameDialog.name.invalid", newContextName));
			getOKButton().setEnabled(false);
			return;
		}
		
		if (contextExist(newContextName)) {
			getJTextFieldNewName().setToolTipText(rb.getString("ServerContextRenameDialog.info.context.exist", newContextName));
			getJLabelNameHint().setText(rb.getString("ServerContextRenameDialog.name.exist", newContextName));
			getOKButton().setEnabled(false);
			return;
		} 
		
		// A valid name clears the hint but leaves the tooltip set by the last rejected input.
		getJLabelNameHint().setText("");
		getOKButton().setEnabled(true);
		return;
	}

	// ---------------------------------------------------------------------------------------------

	protected boolean contextExist(String newContextName) {

		// Queries the naming service on every call, and through updateRenameButton on every
		// keystroke that passes the format check.
		String[] allServerContexts = myRootAnchor.getConnection().getNSWrapper().getAllServerContexts();
		
		for (String string : allServerContexts) {
			// Comparison is case sensitive, so "Prod" is not treated as existing when only "prod"
			// is listed.
			if (string.equals(newContextName)) { // context gibt es schon
				return true;
			}
		}
		
		return false;
	}

	// ---------------------------------------------------------------------------------------------

	public JPanel getRenamePane() {
		return mRenamePane;
	}

	// ---------------------------------------------------------------------------------------------

	public JPanel getRenamePanel() {
		return mRenamePanel;
	}

	// ---------------------------------------------------------------------------------------------

	public JLabel getNameLabel() {
		return mNameLabel;
	}

	// ---------------------------------------------------------------------------------------------

	public JSeparator getSeparator1() {
		return mSeparator1;
	}

	// ---------------------------------------------------------------------------------------------

	public JLabel getInfoIcon() {
		return mInfoIcon;
	}

	// ---------------------------------------------------------------------------------------------

	public JLabel getTheRenameText() {
		return mTheRenameText;
	}

	// ---------------------------------------------------------------------------------------------

	public JSeparator getSeparator2() {
		return mSeparator2;
	}

	// ---------------------------------------------------------------------------------------------

	public JPanel getButtonBar() {
		return mButtonBar;
	}

	// ---------------------------------------------------------------------------------------------

	public JLabel getNameHint() {
		return mNameHint;
	}

	// ---------------------------------------------------------------------------------------------

	public JButton getOkButton() {
		return mOkButton;
	}

	// ---------------------------------------------------------------------------------------------

	public JTextField getNewName() {
		return mNewName;
	}

	// ---------------------------------------------------------------------------------------------

	private void initComponents() {

		ResourceBundle resources = rb.getResourceBundle();

		mRenamePane = new JPanel();
		mRenamePanel = new JPanel();
		mNameLabel = new JLabel();
		// The lazy getters are used for these components so their listeners are attached; the
		// plain components below carry no behaviour.
		mNewName = getJTextFieldNewName();
		mSeparator1 = new JSeparator();
		mInfoIcon = new JLabel();
		mTheRenameText = new JLabel();
		mSeparator2 = new JSeparator();
		mButtonBar = new JPanel();
		mNameHint = getJLabelNameHint();
		mOkButton = getOKButton();
		mCancelButton = getCancelButton();

		CellConstraints cc = new CellConstraints();

		// ======== this ========
		setTitle(resources.getString("ServerContextRenameDialog.title"));
		// The dialog is not resizable, so this minimum together with pack() fixes the final size.
		setMinimumSize(new Dimension(560, 180));
		setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setName("renameDialog");
		setResizable(false);
		setAlwaysOnTop(true);
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		// ======== mRenamePane ========
		{
			mRenamePane.setBorder(Borders.createEmptyBorder("7dlu, 7dlu, 7dlu, 7dlu"));
			mRenamePane.setMaximumSize(new Dimension(750, 300));
			mRenamePane.setPreferredSize(new Dimension(560, 120));
			mRenamePane.setMinimumSize(new Dimension(461, 120));
			mRenamePane.setLayout(new BorderLayout());

			// ======== mRenamePanel ========
			{
				mRenamePanel.setPreferredSize(new Dimension(744, 100));
				// Five columns: a centered icon column, a 32 dlu column and a growing 229 dlu fill
				// column, with label gaps between them; rows 1, 3 and 5 hold the name line, the
				// separator and the info text.
				mRenamePanel.setLayout(new FormLayout(new ColumnSpec[] {
						new ColumnSpec("center:max(pref;30dlu)"), FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
						new ColumnSpec(Sizes.dluX(32)), FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
						new ColumnSpec(ColumnSpec.FILL, Sizes.dluX(229), 1), }, new RowSpec[] {
						new RowSpec(RowSpec.CENTER, Sizes.DEFAULT, 1), FormFactory.LINE_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC,
						new RowSpec(RowSpec.CENTER, Sizes.DEFAULT, 1), FormFactory.LINE_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC, }));

				// ---- mNameLabel ----
				mNameLabel.setText(resources.getString("ServerContextRenameDialog.newname"));
				// The label spans columns 1 to 3 so the text field in column 5 lines up with the
				// info text, which also starts after the icon column.
				mRenamePanel.add(mNameLabel, cc.xywh(1, 1, 3, 1));
				mRenamePanel.add(mNewName, cc.xy(5, 1));
				mRenamePanel.add(mSeparator1, cc.xywh(1, 3, 5, 1));

				// ---- mInfoIcon ----
				mInfoIcon.setIcon(UIManager.getIcon("OptionPane.informationIcon"));
				mRenamePanel.add(mInfoIcon, cc.xy(1, 5, CellConstraints.CENTER, CellConstraints.CENTER));

				// ---- mTheRenameText ----
				mTheRenameText.setText(resources.getString("ServerContextRenameDialog.rename.text"));
				mTheRenameText.setVerticalAlignment(SwingConstants.TOP);
				mRenamePanel.add(
						mTheRenameText,
						cc.xywh(3, 5, 3, 1, CellConstraints.DEFAULT, CellConstraints.CENTER));
				mRenamePanel.add(mSeparator2, cc.xywh(1, 6, 5, 1));
			}
			mRenamePane.add(mRenamePanel, BorderLayout.CENTER);

			// ======== mButtonBar ========
			{
				mButtonBar.setBorder(Borders.createEmptyBorder("5dlu, 0dlu, 0dlu, 0dlu"));
				// The glue column between the hint and the buttons takes all spare width, pushing
				// OK and Cancel to the right edge.
				mButtonBar.setLayout(new FormLayout(new ColumnSpec[] { FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
						FormFactory.DEFAULT_COLSPEC, // name hint
						FormFactory.GLUE_COLSPEC,
						FormFactory.BUTTON_COLSPEC,
						FormFactory.RELATED_GAP_COLSPEC,
						FormFactory.BUTTON_COLSPEC,
						}, RowSpec.decodeSpecs("pref")));

				// ---- mNameHint ----
				mNameHint.setText(resources.getString("ServerContextRenameDialog.name.empty"));
				// The hint spans the default column and the glue column, so long validation
				// messages can use the free space left of the buttons.
				mButtonBar.add(mNameHint, cc.xywh(2, 1, 2, 1));

				// ---- mOkButton ----
				mOkButton.setText(resources.getString("ServerContextRenameDialog.button.ok"));
				mOkButton.setMnemonic(resources.getString("ServerContextRenameDialog.button.ok.mnemonic").charAt(0));
				mButtonBar.add(mOkButton, cc.xy(4, 1));

				// ---- mCancelButton ----
				mCancelButton.setText(resources.getString("ServerContextRenameDialog.button.cancel"));
				mCancelButton.setMnemonic(resources.getString("ServerContextRenameDialog.button.cancel.mnemonic").charAt(
						0));
				mButtonBar.add(mCancelButton, cc.xy(6, 1));
			}
			mRenamePane.add(mButtonBar, BorderLayout.SOUTH);
		}
		contentPane.add(mRenamePane, BorderLayout.CENTER);

		// pack() must come first so the final size is known when the dialog is centered on its
		// owner.
		pack();
		setLocationRelativeTo(getOwner());
	}

	// ---------------------------------------------------------------------------------------------

	private JButton getOKButton() {

		if (mOkButton == null) {

			// Text and mnemonic are set here and again in initComponents from the same bundle
			// keys.
			mOkButton = new JButton(rb.getString("ServerContextRenameDialog.button.ok"));
			mOkButton.setMnemonic(rb.getString("ServerContextRenameDialog.button.ok.mnemonic").charAt(0));

			mOkButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent arg0) {
					String newEnvName = getJTextFieldNewName().getText();
					// The thread receives the shared contextHelper and the name as typed; the
					// dialog is disposed at once, so all further feedback comes from the thread's
					// progress dialog.
					new ServerContextRenameThread(contextHelper, newEnvName).start();

					dispose();
				}
			});
		}

		return mOkButton;
	}

	// ---------------------------------------------------------------------------------------------

	private JButton getCancelButton() {
		if (mCancelButton == null) {
			mCancelButton = new JButton(rb.getString("ServerContextRenameDialog.button.cancel"));
			mCancelButton.setMnemonic(rb.getString("ServerContextRenameDialog.button.cancel.mnemonic").charAt(0));

			mCancelButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent paramActionEvent) {
					setVisible(false);
					dispose();
				}
			});
		}
		return mCancelButton;
	}

	// ---------------------------------------------------------------------------------------------

	@Override
	protected void performEnterAction(KeyEvent evt) {
		// Enter goes through the OK button, so while validation keeps that button disabled the
		// click has no effect and no rename starts.
		this.getOKButton().doClick();
	}

	// ---------------------------------------------------------------------------------------------
	// ---------------------------------------------------------------------------------------------

	private final class ServerContextRenameThread extends Thread {

		private final String checkedFailed = rb.getString("ServerContextRenameDialog.thread.checked.failed");

		private final String newEnvName;
		private final ContextHelper envHelper;

		/**
		 * Created at the start of run and used in the finally block to report the outcome and mark
		 * the process finished.
		 */
		private ProcessBarDialog pbd;
		private String oldEnvName;

		public ServerContextRenameThread(ContextHelper envHelper, String newEnvName) {
			if (envHelper == null || newEnvName == null || newEnvName.equals("")) {
				new IllegalArgumentException("Parameter has no valid values.");
			}

			this.newEnvName = newEnvName;
			this.envHelper = envHelper;
			// Read before the rename changes the helper, so the server manager can first be bound
			// to the old context.
			this.oldEnvName = this.envHelper.getContextName();
		}

		// ---------------------------------------------------------------------------------------------

		public void run() {
			// Set only when starting the management server in the new context fails, and then
			// shown in the finally block after the normal outcome message.
			String failMessage = null;

			// Turns false on any caught rename error, on a missing management server, or when
			// removing the old context from CORBA fails; the later branches all depend on it.
			boolean ok = true;
			try {
				pbd = new ProcessBarDialog(myRootAnchor.getConnection(), rb.getString(
						"ServerContextRenameDialog.thread.title", newEnvName));
				pbd.setMessage(rb.getString("ServerContextRenameDialog.thread.start", newEnvName));
				pbd.addDetailedMessageLine(rb.getString("ServerContextRenameDialog.thread.start", newEnvName));
				pbd.setStatus(ProcessBarDialog.STATUS_RUNNING);
				pbd.setVisible(true);

				IServerManager sm = new ServerManager(myRootAnchor.getConnection());
				// The server manager must point at the old context so the following lookup checks
				// whether that environment's management server is present.
				sm.setContext(oldEnvName);

				if (sm.getServerPM("ManagementServer") != null) {
					pbd.addDetailedMessageLine(rb.getString("ServerContextRenameDialog.thread.precheck"));
					boolean tpaStopped = false;
					try {
						ITPAManagement iTPASrv = myRootAnchor.getConnection().getPlatoTPAManagement();
						getCancelButton().setEnabled(false);

						if (iTPASrv.IsRunning()) {
							iTPASrv.StopTPAServer();
							// True only when the stop actually took effect, e.g. if IsRunning
							// still reports true after StopTPAServer, no restart is attempted on
							// failure.
							tpaStopped = !iTPASrv.IsRunning();
						}
						// The check runs before the rename, so a rejected name throws here and
						// RenameEnvironment is never called.
						iTPASrv.CheckRenameEnvironment(newEnvName);
						pbd.addDetailedMessageLine(rb.getString("ServerContextRenameDialog.thread.precheck.ok"));

						if (tpaStopped) {
							pbd.addDetailedMessageLine(rb.getString("ServerContextRenameDialog.thread.prepare"));
						}

						pbd.addDetailedMessageLine(rb.getString("ServerContextRenameDialog.thread.operation.running"));
						// Client messages are suppressed for the duration of the rename and
						// switched back on in the finally block whatever the outcome.
						AdminClient.getMe().disableMessages();
						iTPASrv.RenameEnvironment(newEnvName);

						pbd.addDetailedMessageLine(rb.getString("ServerContextRenameDialog.thread.operation.success"));

					} catch (IConstraintViolation ex) {
						pbd.addDetailedMessageLine(rb.getString("ServerContextRenameDialog.thread.operation.error",
								ex.Text, Integer.toString(ex.ID)));
						ok = false;
					} catch (IParamError ex) {
						pbd.addDetailedMessageLine(rb.getString("ServerContextRenameDialog.thread.operation.error",
								ex.Text, Integer.toString(ex.ID)));
						ok = false;
					} catch (IUnknownError ex) {
						pbd.addDetailedMessageLine(rb.getString("ServerContextRenameDialog.thread.operation.error",
								ex.Text, Integer.toString(ex.ID)));
						ok = false;
					} catch (IAccessDenied ex) {
						pbd.addDetailedMessageLine(rb.getString("ServerContextRenameDialog.thread.operation.error",
								ex.Text, Integer.toString(ex.ID)));
						ok = false;
					} catch (BAD_OPERATION ex) {
						pbd.addDetailedMessageLine(

						rb.getString("ServerContextRenameDialog.thread.operation.nointerface", Integer.toString(ex.minor)));
						ok = false;
					}
					// A TPA server stopped by this thread is restarted only when the rename
					// failed; a failed restart is just printed to standard output and leaves ok
					// unchanged.
					if (!ok && tpaStopped) {
						// the rename failed: the TPA server stopped for it runs again
						try {
							myRootAnchor.getConnection().getPlatoTPAManagement().StartTPAServer();
						} catch (UserException ex) {
							System.out.println("Start of TPA Service failed!" + ex.getLocalizedMessage());
						}
					}
				} else {
					pbd.addDetailedMessageLine(rb.getString("ServerContextRenameDialog.thread.env.notrunning"));
					ok = false;
				}

				if (ok) {
					pbd.addDetailedMessageLine(rb.getString("ServerContextRenameDialog.thread.select.new.env",
							newEnvName));
					// contextHelper is the same object passed in as envHelper, so from here both
					// point at the new name.
					contextHelper.setContextName(newEnvName);
					sm.setContext(newEnvName);

					ContextHelper.getInstalledContexts(true);

					pbd.addDetailedMessageLine(rb.getString("ServerContextRenameDialog.thread.process", oldContextName));
					// The result overwrites ok, so a rename that succeeded on the server but could
					// not clean up CORBA still ends with the failure message, the warning log
					// entry and a GUI refresh.
					ok = envHelper.removeContextFromCorba(oldContextName);
					pbd.addDetailedMessageLine(rb.getString("ServerContextRenameDialog.thread.corbacfg."
							+ (ok ? "success" : "error"), oldContextName));

				}

				String msg = rb.getString("ServerContextRenameDialog.thread.finished.ok");
				if (ok) {
					pbd.setMessage(msg);
					pbd.addDetailedMessageLine(msg);

				} else {

					msg = rb.getString("ServerContextRenameDialog.thread.finished.failed");
					pbd.setMessage(msg);
					pbd.addDetailedMessageLine(msg);
				}

				// The logger is a static field of ServerContextPanel and may be null, in which
				// case the outcome is not logged.
				AdminActionLogger logger = ServerContextPanel.logger;
				if (ok) {
					if (logger != null) {
						logger.log(Level.INFO, rb.getString("ServerContextRenameDialog.log.ok", oldContextName,
								newEnvName));
					}

					// The server manager now points at the new context; if its management server
					// is not found there, the thread starts that process itself.
					if (sm.getServerPM("ManagementServer") == null) {
						pbd.addDetailedMessageLine(rb.getString("ServerContextRenameDialog.thread.start.new.env",
								newEnvName));
						if (!contextHelper.startProcess(ContextHelper.Server.MS.getProcessName())) {
							failMessage = rb.getString("ServerContextRenameDialog.thread.env.not.started",
									ContextHelper.Server.MS.getProcessName(), newEnvName);
						}
					}

				} else {

					if (logger != null) {
						logger.log(Level.WARNING, rb.getString("ServerContextRenameDialog.log.error", oldContextName,
								newEnvName));
					}

					pbd.addDetailedMessageLine(rb.getString("ServerContextRenameDialog.thread.update.gui"));
					myRootAnchor.updateAll();
				}

			} finally {
				// Any start failure is shown last, after the finished message, so it stays visible
				// in the progress dialog.
				if (failMessage != null) {
					pbd.setMessage(failMessage);
					pbd.addDetailedMessageLine(failMessage);
				}

				AdminClient.getMe().enableMessages();

				((AdminClient) myRootAnchor).getServerContextPanel().setSelectedContext(newEnvName);
				// Setting the finished status is the last step, after the message state and the
				// panel selection are updated.
				pbd.setStatus(ProcessBarDialog.STATUS_FINISHED);
			}

		}

	}

}
