/*
 * Provides a modal dialog that either creates a new server process in a context or reconfigures an
 * existing one. The constructor connects a ServerManager and CorbaProcessManager to the client's
 * connection. It then calls initialize, which builds the form lazily through the getJ... getters,
 * fills in a default executable path and computes a process number. Pressing OK starts a
 * ServerPrepareThread and disposes the dialog, and that thread reads the widgets' values. For
 * creation, the thread runs checks, copies a database template and edits server and context files
 * before calling serverManager.prepareServer, and cleanup undoes completed steps when a later one
 * fails. The field server is shared state: it holds the edited server's name, or during creation
 * it follows the server type combo box.
 */
package de.cynotia.administration;

import com.iona.corba.IT_IMRAdmin.ProcessEntry;
import com.iona.corba.IT_NodeDaemon.NodeDaemonEntry;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.cynotia.bitinterface.IProcessManager;
import de.cynotia.orbconnection.CorbaProcessManager;
import de.cynotia.orbconnection.ICorbaProcessManager;
import de.cynotia.orbconnection.IServerManager;
import de.cynotia.orbconnection.ServerManager;
import de.cynotia.util.AdminActionLogger;
import de.cynotia.util.ContextHelper;
import de.cynotia.util.EscapeDlg;
import de.cynotia.util.ParameterResourceBundle;
import de.cynotia.util.ProcessBarDialog;
import de.cynotia.util.RemoteJFileChooser;
import de.cynotia.util.ScreenUtil;
import de.cynotia.util.WaitWindow;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

public class ServerPrepareDialog extends EscapeDlg {
	/**
	 * Every cleanup call in the worker thread is guarded by this flag; while it is true, a failed
	 * creation step rolls back the files and entries written by earlier steps.
	 */
	private static final boolean CLEAN_UP = true; 

	private static final long serialVersionUID = 1L;

	/**
	 * prepareServer joins this prefix to the short node daemon name shown in the combo box,
	 * rebuilding the full name that getJComboBoxNodeDaemon cut off.
	 */
	private static final String IONA_SERVICES_NODE_DAEMON = "iona_services.node_daemon.";
	/**
	 * Every resource-bundle key in this dialog starts with this value, e.g. name + ".title.create"
	 * for the creation title.
	 */
	private static final String name = "ServerPrepareDialog";
	/**
	 * The bundle actually loaded is this base plus "_" plus the client's ISO3 language code.
	 */
	private static final String ressourceBundleName = "de.cynotia.administration.AdminClient";
	private IAdminClient client;
	private ParameterResourceBundle rb;
	private IServerManager serverManager;
	private ICorbaProcessManager processManager;
	private ContextHelper contextHelper;
	/**
	 * For editing, this is the edited server's name; for creation, it is set to the selected type
	 * name by getJComboBoxServer and the combo listener, and read by setProcessNumber and the file
	 * chooser.
	 */
	private String server;
	private String context;
	private boolean create;

	// User Interface
	private JPanel jContentPane;

	/** select server type to create (ObjBroker, LM, ...); disabled if edit */
	private JComboBox jComboBoxServer;

	/** path of server executable */
	private JTextField jTextFieldPath;

	/** select node daemon */
	private JComboBox jComboBoxNodeDaemon;

	/** Ok-button */
	private JButton jButtonOK;

	/** Cancel-button */
	private JButton jButtonCancel;

	/** Button to start RemoteFileChooser */
	private JButton jButtonRemoteChooser;

	/** Button-Panel */
	private JPanel jPanelButtons;
	
	/** the number of the new process */
	private JSpinner jSpinnerProcessNumber;
	
	/** if checked the option is chosen to create a system service */
	private JCheckBox jCheckBoxSystem;

	/** selects a label part for different purposes (create/config, ok/error) */
	private String label;

	/**
	 * ServerPrepareThread gets this panel and calls update on it after a successful prepare.
	 */
	protected AdminPanel guiParent = null;

	/**
	 * creates the dialog to create or configure a server
	 */
	public ServerPrepareDialog(IAdminClient client, JComponent parent,
			String context, String servername, boolean create) {
		super(client.getFrame(), true);
		// Any exception raised here, including a ClassCastException when parent is not an
		// AdminPanel, is rethrown wrapped in a RuntimeException, so the dialog is never left half
		// wired.
		try {
			this.client = client;
			guiParent = (AdminPanel) parent;
			rb = new ParameterResourceBundle(ressourceBundleName + "_"
					+ client.getLocale().getISO3Language());
			processManager = new CorbaProcessManager(client.getConnection());
			serverManager = new ServerManager(client.getConnection());
			serverManager.setContext(context);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// label selects the ".create" or ".config" variant of the title and OK button text, so it
		// must be set before initialize reads it.
		label = ".config";

		if (create) {
			label = ".create";
		}
		// These fields are assigned before initialize because the lazy getters and
		// setProcessNumber read server and create.
		server = servername;
		this.create = create;
		this.context = context;
		initialize();
		// pack runs after the content pane exists, so the dialog takes the FormLayout's preferred
		// size.
		pack();
		ScreenUtil.center(this);
	}

	/**
	 * initialises the dialog
	 */
	private void initialize() {
		// Order matters: getJContentPane builds and fills the server combo box, which
		// setProcessNumber and the path search below read.
		setTitle(rb.getString(name + ".title" + label));
		getRootPane().setDefaultButton(getJButtonOK());
		setContentPane(getJContentPane());
		setProcessNumber();
		// The path is searched in three steps, and each success returns early. First comes the
		// install dir of the process manager (ManagementServer when creating, the edited server
		// otherwise). Next comes the directory of the first server process with a usable startup
		// path. Last comes user.dir, if it holds the selected executable; if all three fail, the
		// gray placeholder stays.
		IProcessManager pmObjBrk=null;
		if (create){
			pmObjBrk = serverManager.getServerPM("ManagementServer");
		}
		else {
			pmObjBrk = serverManager.getServerPM(server);
		}
		if (pmObjBrk != null) {
			// Any exception in this block, including a failing remote GetInstallDir call, is
			// swallowed and the search falls through to the process scan.
			try {
				// get the install directory of the process
				String pathToEXE = pmObjBrk.GetInstallDir();
				// put the path as default into the dialog
				getJTextFieldPath().setText(pathToEXE);
				// Black text marks a real value; gray is used only for the placeholder.
				getJTextFieldPath().setForeground(Color.black);

				// Wenn Lizenzmanager-Pfad, dann ohne \x64
				String selectedServer = (String) getJComboBoxServer().getSelectedItem();
				if (selectedServer.startsWith("License")) {
					checkPath();
				}
				return;
			}
			catch (Exception e1) {
				// nothing to do - do nothing
			}
		}
		// In a non-local domain the chooser button is disabled; this only runs when no install dir
		// was found, because a found one returns before here.
		if (!client.getStatusModel().isLocalDomain()){
			getJButtonFileChooser().setEnabled(false);
		}
		// The directory is cut at the last separator, e.g. with "/" as separator "/opt/srv/bin/LM"
		// gives "/opt/srv/bin"; empty paths and paths without a separator are skipped.
		for (ProcessEntry process : serverManager.getAllServerProcesses()) {
			// A NullPointerException while reading an entry's startup info skips just that entry.
			try {
				String startInfo = process.ref.startup_info().pathname;
				if (startInfo.equals("")){
					continue;
				}
				int separatorIndex = startInfo.lastIndexOf(File.separator);
				if (separatorIndex < 0){
					continue;
				}
				String path = startInfo.substring(0, separatorIndex);
				// put the path as default into the dialog
				getJTextFieldPath().setText(path);
				getJTextFieldPath().setForeground(Color.black);
				return;
			}
			catch (NullPointerException ex) {
			}
		}
		
		// No valid server path in our servermap was found
		// use the working directory as default if it holds the executable
		String path = System.getProperty("user.dir");
		
		if (path == null)
			return;
		
		File dirPath = new File(path);
		
		String selectedServer = (String) getJComboBoxServer().getSelectedItem();
		// On Windows, where the separator is "\\", ".exe" is appended, e.g. user.dir "C:\\app"
		// with selection "LM" checks for "C:\\app\\LM.exe".
		String extension = File.separator.equals("\\") ? ".exe" : "";
		File exePath = new File(dirPath.getPath() + File.separator + selectedServer + extension);
		if (!exePath.exists()){
			return;
		}

		// put the dir as default into the dialog
		getJTextFieldPath().setText(dirPath.getPath());
		getJTextFieldPath().setForeground(Color.black);
	}
	
	/**
	 * Counts server processes whose name starts with the selected type. Editing starts at -1 so
	 * the edited server itself is not counted, and the result is clamped at 0. E.g. with two "LM"
	 * processes, creation gives 2 and editing gives 1; with no selection the result is 0.
	 */
	private int countTypeServers() {
		int count = create ? 0 : -1;
		String server = (String) getJComboBoxServer().getSelectedItem();
		if(server == null){
			return count < 0 ? 0 : count;
		}
		for (ProcessEntry process : serverManager.getAllServerProcesses()) {
			String serverName = serverManager.processToServerName(process.name);
			if (serverName.startsWith(server))
				count++;
		}
		
		return count < 0 ? 0 : count;
	}
	
	/**
	 * Computes the process number that is shown in the spinner and later read back by the worker
	 * thread.
	 */
	private void setProcessNumber(){
		String selectedServer = (String)getJComboBoxServer().getSelectedItem();
		int count = 1;
		// When editing, the number is parsed from the name's suffix after the type, with dots
		// removed: "LM.3" with type "LM" gives ".3", then "3", then 3. A name equal to the type
		// keeps 1.
		if (!create && server!=null){
			if (server.length()>selectedServer.length()){
				count = Integer.parseInt(server.substring(selectedServer.length()).replace(".", ""));
			}
		}
		else{
			if(server!="ManagementServer"){
				// Starts one past the existing count and then skips numbers whose built name
				// already exists, stopping at 9999.
				count = countTypeServers() + 1;
				String serverName = ContextHelper.buildServerName(selectedServer, count);
				while(serverManager.isServerExisting(serverName) && count < 9999){
					serverName = ContextHelper.buildServerName(selectedServer, ++count);
				}
			}
			else{
				count = 0;
			}
		}
		// The spinner is disabled, so this computed value is the one the worker thread uses.
		getJSpinnerProcessNumber().getModel().setValue(count);
	}

	/**
	 * Fills the content pane of the dialog with dynamic elements
	 * 
	 * @return a JPanel for the contentPane of the dialog
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			// The columns are label, gap, a field at least 200dlu wide that grows, gap, and
			// button. Two zero-height rows come first, followed by five component rows 3dlu apart,
			// with the button panel in row 13.
			FormLayout l = new FormLayout("d, 3dlu, max(200dlu;d):grow, 3dlu, min",
					"0px, 0px, d, 3dlu, d, 3dlu, min, 3dlu, d, 3dlu, d, 3dlu, d");
			PanelBuilder builder = new PanelBuilder(l);
			builder.setDefaultDialogBorder();
			CellConstraints cc = new CellConstraints();

			builder.addLabel(rb.getString(name + ".label.server"), cc.xy(1, 3));
			builder.add(getJComboBoxServer(), cc.xyw(3, 3, 3));

			builder.addLabel(rb.getString(name + ".label.nodedaemon"), cc.xy(1, 5));
			builder.add(getJComboBoxNodeDaemon(), cc.xyw(3, 5, 3));

			builder.addLabel(rb.getString(name + ".label.path"), cc.xy(1, 7));
			// Only the path row leaves column 5 free, for the file chooser button; the other rows
			// span columns 3 to 5.
			builder.add(getJTextFieldPath(), cc.xy(3, 7));
			builder.add(getJButtonFileChooser(), cc.xy(5, 7));
			
			builder.addLabel(rb.getString(name + ".label.processnumber"), cc.xy(1, 9));
			builder.add(getJSpinnerProcessNumber(), cc.xyw(3, 9, 3));
			
			builder.addLabel(rb.getString(name + ".label.system"), cc.xy(1, 11));
			builder.add(getJCheckBoxSystem(), cc.xyw(3, 11, 3));

			builder.add(getJPanelButtons(), cc.xyw(1, 13, 5));

			jContentPane = builder.getPanel();
		}
		return jContentPane;
	}

	/**
	 * puts the buttons into a panel
	 * 
	 * @return JPanel with all necessary buttons
	 */
	private JPanel getJPanelButtons() {
		if (jPanelButtons == null) {
			jPanelButtons = new JPanel();
			jPanelButtons.setLayout(new FlowLayout());
			jPanelButtons.add(getJButtonOK(), null);
			jPanelButtons.add(getJButtonCancel(), null);
		}

		return jPanelButtons;
	}

	/**
	 * Fills a comboBox with the server types that can be run on the local
	 * platform and are not yet prepared
	 * 
	 * @return JComboBox with the selectable server types
	 */
	private JComboBox getJComboBoxServer() {
		// A type is listed when it can run on this platform (any type when editing) and its
		// instance number 1 either does not exist or is not yet prepared.
		if (jComboBoxServer == null) {
			jComboBoxServer = new JComboBox();

			// for every server type ensure it can be started on local platform
			// and is not existing
			for (ContextHelper.Server server : ContextHelper.Server.values()) {
				String serverName = ContextHelper.buildServerName(server.getExeName(), 1);
				if ((ValidateServerOnLocalPlatform(server.getServerType()) || !create)
					&& (!serverManager.isServerExisting(serverName) || !serverManager.isServerPrepared(serverName)))
					jComboBoxServer.addItem(server.getExeName());
			}
			// Editing locks the type; the listener then ignores events because it returns while
			// the box is disabled.
			if (!create && server != null) {
				jComboBoxServer.setEnabled(false);
			}
			if (server != null) {
				int ncnt = jComboBoxServer.getItemCount();
				for (int n = 0; n < ncnt; n++) {
					// Selects the first item that is a prefix of server, e.g. "LM" for "LM.3".
					if (server.startsWith((String) jComboBoxServer.getItemAt(n))) {
						jComboBoxServer.setSelectedIndex(n);
						break;
					}
				}
			} else {
				// jComboBoxServer is already assigned at this point, so this getter call returns
				// it without rebuilding; an empty box leaves server null.
				server = (String) getJComboBoxServer().getSelectedItem();
			}
			// A selection change makes the chosen type the new server, recomputes the process
			// number, and strips a trailing "\x64" for License types. Null selections, as fired
			// while the box is cleared, are ignored.
			jComboBoxServer.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					String selectedItem = (String) getJComboBoxServer().getSelectedItem();
					if (selectedItem == null || !getJComboBoxServer().isEnabled()) {
						return;
					}
					server = selectedItem;
					setProcessNumber();
					
					// Wenn Lizenzmanager-Pfad, dann ohne \x64
					if (server.startsWith("License")) {
						checkPath();
					}
				}
			});
		}
		return jComboBoxServer;
	}

	/**
	 * Only a path ending in "\x64" is changed; e.g. "C:\\srv\\x64" becomes "C:\\srv".
	 */
	private void checkPath() {
		String pathText = getJTextFieldPath().getText();
		String pathToSubtract = "\\x64";
		if (pathText.endsWith(pathToSubtract)) {
			pathText = pathText.substring(0, pathText.length() - pathToSubtract.length());
			getJTextFieldPath().setText(pathText);
		}
	}

	/**
	 * Repeats the filter of getJComboBoxServer on the existing box; it is called when the system
	 * checkbox changes, because ValidateServerOnLocalPlatform reads that checkbox.
	 */
	private JComboBox refreshJComboBoxServer() {
		getJComboBoxServer().removeAllItems();
		// for every server type ensure it can be started on local platform
		// and is not existing
		for (ContextHelper.Server server : ContextHelper.Server.values()) {
			String serverName = ContextHelper.buildServerName(server.getExeName(), 1);
			if ((ValidateServerOnLocalPlatform(server.getServerType()) || !create)
				&& (!serverManager.isServerExisting(serverName) || !serverManager.isServerPrepared(serverName)))
				jComboBoxServer.addItem(server.getExeName());
		}
		if (!create && server != null) {
			jComboBoxServer.setEnabled(false);
		}
		if (server != null) {
			int ncnt = jComboBoxServer.getItemCount();
			for (int n = 0; n < ncnt; n++) {
				if (server.startsWith((String) jComboBoxServer.getItemAt(n))) {
					jComboBoxServer.setSelectedIndex(n);
					break;
				}
			}
		} else {
			server = (String) getJComboBoxServer().getSelectedItem();
		}
		return jComboBoxServer;
	}
	
	/**
	 * check if the server type can be run on the platform
	 */
	private boolean ValidateServerOnLocalPlatform(String serverType){		
		if(serverType.equals("AS") || serverType.equals("IMP_XML") || serverType.equals("API")){
			return false;
		}
		else if(serverType.equals("LM") || serverType.equals("TPA")){
			if(!getJCheckBoxSystem().isSelected()){
				return false;
			}
			else if(serverType.equals("LM")){
				if(!"amd64".equalsIgnoreCase(System.getenv("PROCESSOR_ARCHITECTURE")) && System.getenv("PROCESSOR_ARCHITEW6432") == null){
					return false;
				}
			}
			if(serverType.equals("TPA")){
				return false;
			}
		}

		return true;
	}

	/**
	 * Fills the textfield with the path to the process destination
	 * 
	 * @return JTextField with the destination directory
	 */
	private JTextField getJTextFieldPath() {
		if (jTextFieldPath == null) {
			jTextFieldPath = new JTextField();
			// The gray placeholder doubles as the "no path chosen" marker that the OK handler
			// compares against.
			jTextFieldPath.setText(rb.getString(name + ".label.path.text"));
			jTextFieldPath.setForeground(Color.gray);
			jTextFieldPath.addFocusListener(new FocusListener() {
				// Focus clears the placeholder so the user types into an empty field, and leaving
				// the field empty puts the placeholder back.
				public void focusGained(FocusEvent e){
					if (jTextFieldPath.getText().equals(rb.getString(name + ".label.path.text"))) {
						jTextFieldPath.setText("");
						jTextFieldPath.setForeground(Color.black);
					}
				}
				public void focusLost(FocusEvent e){
					if (jTextFieldPath.getText().equals("")) {
						jTextFieldPath.setText(rb.getString(name + ".label.path.text"));
						jTextFieldPath.setForeground(Color.gray);
					}
				}
			});
		}
		return jTextFieldPath;
	}
	
	
	private JSpinner getJSpinnerProcessNumber(){
		if (jSpinnerProcessNumber == null) {
			
			// The range is 0 to 99 with start value 0; setProcessNumber supplies the real value,
			// and the spinner is disabled for the user.
			SpinnerNumberModel processNumberModel = new SpinnerNumberModel(0, 0, 99, 1);
			jSpinnerProcessNumber = new JSpinner(processNumberModel);
			jSpinnerProcessNumber.setEnabled(false);
		}
		
		return jSpinnerProcessNumber;
	}

	/**
	 * drops a combobox with all node daemons known to the process manager
	 * 
	 * @return a JComboBox with all available Nodedaemons
	 */
	private JComboBox getJComboBoxNodeDaemon() {
		if (jComboBoxNodeDaemon == null) {
			jComboBoxNodeDaemon = new JComboBox();
			jComboBoxNodeDaemon.setEditable(false);
			for (NodeDaemonEntry nodedaemon : processManager.getAllNodeDaemons()) {
				// Keeps the text after the last dot, e.g. "iona_services.node_daemon.host1" gives
				// "host1"; a name without a dot is kept whole.
				String nodeDaemonName = nodedaemon.name.substring(nodedaemon.name.lastIndexOf(".") + 1);
				String user = nodedaemon.node_daemon.user();
				String group = nodedaemon.node_daemon.group();
				String[] procregs = nodedaemon.process_registry.list_names();
				for (String procreg : procregs) {
				}
				jComboBoxNodeDaemon.addItem(nodeDaemonName);
			}
		}
		return jComboBoxNodeDaemon;
	}

	/**
	 * creates the Ok-button with the concerning listener
	 * 
	 * @return a JButton with Listener to create the new process
	 */
	private JButton getJButtonOK() {
		if (jButtonOK == null) {
			jButtonOK = new JButton(rb.getString(name + ".button.ok" + label));
			jButtonOK.setMnemonic(rb.getString(name + ".button.ok.mnemonic").charAt(0));
			jButtonOK.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// While the placeholder is still shown, an error box appears and the dialog
					// stays open.
					if (getJTextFieldPath().getText().equals(rb.getString(name + ".label.path.text"))) {
						JOptionPane.showMessageDialog(client.getFrame(),
								rb.getString(name + ".error.start.dir.text"), rb
								.getString(name + ".error.start.dir.title"),
								JOptionPane.ERROR_MESSAGE);
					} else {
						// The thread reads this dialog's widgets after dispose, which only
						// releases the window.
						new ServerPrepareThread(guiParent).start();
						dispose();
					}
				}
			});
		}
		return jButtonOK;
	}

	/**
	 * creates the Cancel button to cancel the actions
	 * 
	 * @return a JButton with Listener to escape the Dialog
	 */
	private JButton getJButtonCancel() {
		if (jButtonCancel == null) {
			jButtonCancel = new JButton(rb.getString(name + ".button.cancel"));
			jButtonCancel.setMnemonic(rb.getString(name + ".button.cancel.mnemonic").charAt(0));
			jButtonCancel.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					dispose();
				}
			});
		}
		return jButtonCancel;
	}

	/**
	 * creates a Button to open a FileChooser
	 * 
	 * @return JButton to start File Choosing
	 */
	private JButton getJButtonFileChooser() {
		if (jButtonRemoteChooser == null) {
			jButtonRemoteChooser = new JButton(rb.getString(name + ".button.rfc"));
			jButtonRemoteChooser.setMnemonic(rb.getString(name + ".button.rfc.mnemonic").charAt(0));
			jButtonRemoteChooser.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Uses the same process manager choice as initialize: ManagementServer when
					// creating, the edited server otherwise.
					IProcessManager pm=null;
					if (create){
						pm = serverManager.getServerPM("ManagementServer");
					}
					else {
						pm = serverManager.getServerPM(server);
					}
					
					// Without a process manager, a local directory chooser opens, and only in a
					// local domain; in a remote domain the click does nothing. With a manager,
					// RemoteJFileChooser browses through it.
					if(pm == null) {
						if (client.getStatusModel().isLocalDomain()){
							JFileChooser f = new JFileChooser(getJTextFieldPath().getText());
							f.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
							if (f.showOpenDialog(client.getFrame()) == JFileChooser.APPROVE_OPTION) {
								getJTextFieldPath().setText(f.getSelectedFile().getPath());
								getJTextFieldPath().setForeground(Color.black);
							}							
						}	
					} else {
						RemoteJFileChooser f = new RemoteJFileChooser(client.getConnection(), pm, true,
							getJTextFieldPath().getText());
						if (f != null) {
							f.setVisible(true);
							// isSelected is read right after setVisible returns, so the path
							// changes only if the user confirmed a choice.
							if (f.isSelected()) {
								getJTextFieldPath().setText(f.getSelectedItem());
								getJTextFieldPath().setForeground(Color.black);
							}
						}
					}
				}
			});
		}
		return jButtonRemoteChooser;
	}
	
	/**
	 * creates a CheckBox to select if a new service should be started as service or not. 
	 * 
	 * @return JCheckBox to select system or user
	 */
	private JCheckBox getJCheckBoxSystem() {
		if (jCheckBoxSystem == null) {
			jCheckBoxSystem = new JCheckBox(rb.getString(name + ".label.system.win"));
			jCheckBoxSystem.setMnemonic(rb.getString(name + ".label.system.win.mnemonic").charAt(0));
			// Checked by default on Windows, where the separator is "\\".
			jCheckBoxSystem.setSelected(File.separator.equals("\\"));
			jCheckBoxSystem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// LM and TPA eligibility depends on this checkbox, so the type list is rebuilt
					// on every toggle.
					refreshJComboBoxServer();
					getJComboBoxServer().revalidate();
				}
			});
		}
		
		return jCheckBoxSystem;
	}

	/**
	 * Runs the prepare work off the Swing event thread, reading its inputs from the outer dialog's
	 * widgets.
	 */
	private class ServerPrepareThread extends Thread {

		private AdminPanel guiParent = null;

		ServerPrepareThread(AdminPanel parent) {
			super();
			guiParent = parent;
		}

		public void run() {
			ContextHelper.Server chServerType = null;
			
			// Maps the selected exe name back to its enum entry; with no match, e.g. an empty
			// combo box, the thread ends without logging.
			for (ContextHelper.Server currentChServerType : ContextHelper.Server.values()) {
				if (currentChServerType.getExeName().equals(
						(String)getJComboBoxServer().getSelectedItem())) {	
					chServerType = currentChServerType;
					break;
				}
			}

			if (chServerType == null)
				return;
			
			int serverNumber = (Integer)getJSpinnerProcessNumber().getValue();
			String serverName = ContextHelper.buildServerName(chServerType.getExeName(), serverNumber);

			String label = create ? ".create" : ".config";

			ProcessBarDialog pbd = null;
			WaitWindow wait = null;
			boolean error = false;

			File dbDir = null;

			// The creation checks run in order (system admin, needed files, existing server-file
			// entry, existing DB folder), and the first failure shows a message and stops.
			if (create) {			
				contextHelper = new ContextHelper(client.getConnection(), getJTextFieldPath().getText());

				if (!client.getStatusModel().isSystemAdmin()) {
					showErrorMessage(rb.getString(name + ".error.create.local"));
					error = true;
				} else if (!error && !this.checkNeededFiles(chServerType)) {
					showErrorMessage(rb.getString(name + ".error.create.neededfiles"));
					error = true;
				// if server or db already there, do nothing
				} else if (!error && contextHelper.isInServerFile(context, chServerType, serverNumber)) {
					showErrorMessage(rb.getString(name + ".error.create.serverfile.existing"));
					error = true;
				} else if (!error && contextHelper.isDestinedDBFolderExisting(context, chServerType, serverNumber)) {
					showErrorMessage(rb.getString(name + ".error.create.db.existing"));
					error = true;
				} else if (!error) {
					// A progress dialog is used only when all checks passed; up to three steps
					// follow: copying the DB template, adding a server-file entry, and adding a
					// context-file entry.
					pbd = new ProcessBarDialog(client.getConnection(), rb.getString(name + ".title" + label));
					pbd.setMessage(rb.getString(name + label, serverName));
					pbd.addDetailedMessage(rb.getString(name + label, serverName) + "\n");
					pbd.setStatus(ProcessBarDialog.STATUS_RUNNING);
					pbd.setVisible(true);

					// creates the needed environment
					try {
						// no db if the server type has no repository dir
						if (chServerType.getRepositoryDir().length() > 0) {
							pbd.addDetailedMessage(rb.getString(name + ".create.db.copy", serverName));
							// The copy and the server-file entry happen only for types with a
							// repository dir; a failed copy sets error without any cleanup.
							dbDir = contextHelper.copyTemplateForServer(context, chServerType, serverNumber);
						}

					} catch (IOException ex) {
						pbd.addDetailedMessage(rb.getString(name + ".error.create.db.copy", serverName));
						error = true;
					}

					if (!error) {
						try {
							// no serverfile if the server type has no repository dir
							if (chServerType.getRepositoryDir().length() > 0) {
								pbd.addDetailedMessage(rb.getString(name + ".create.serverfile", serverName));
								// dbDir is non-null here because the same repository-dir condition
								// guarded the copy.
								contextHelper.addToServerFile(context, chServerType, dbDir.getAbsolutePath(), serverNumber);
							}
						} catch (IOException ex) {
							pbd.addDetailedMessage(rb.getString(name + ".error.create.serverfile.add"));
							error = true;
							if (CLEAN_UP){								
								// Step 1 cleanup deletes the copied database directory.
								cleanup(1, context, chServerType, serverNumber, dbDir);
							}
						}

						if (!error) {
							// adds the type of server to the context
							try {
								pbd.addDetailedMessage(rb.getString(name + ".create.contextfile", serverName));
								contextHelper.addToContextFile(context, chServerType);
							} catch (IOException ex) {
								pbd.addDetailedMessage(rb.getString(name + ".error.create.contextfile"));
								error = true;
								if (CLEAN_UP){
									// Step 2 cleanup also removes the pt config entry before
									// deleting the directory.
									cleanup(2, context, chServerType, serverNumber, dbDir);
								}
							}
						}
					}
					if (error) {
						pbd.setMessage(rb.getString(name + ".error.create.text", serverName));
						pbd.addDetailedMessage(rb.getString(name + ".error.create.text", serverName));
						pbd.setStatus(ProcessBarDialog.STATUS_FINISHED);
					}
				}
				// Every creation failure ends here with the progress dialog showing a finished
				// state and nothing logged.
				if (error) {
					return;
				}
			} else { // edit (not create)
				// Editing shows a wait window in place of the progress dialog.
				wait = new WaitWindow(rb.getString(name + ".waitwindow"));
				wait.showMe();
			}

			if (create) {
				// pbd is non-null here, because every create path that skipped the progress dialog
				// has already returned.
				pbd.addDetailedMessage(rb.getString(name + ".config.prepare", serverName));
			}

			if (!prepareServer()) {
				error = true;
			}

			if (!error) {
				if (create) {
					pbd.setMessage(rb.getString(name + label + ".text", serverName));
					pbd.addDetailedMessage(rb.getString(name + label + ".text", serverName));
					pbd.setStatus(ProcessBarDialog.STATUS_FINISHED);

				} else {
					wait.hideMe();
					JOptionPane.showMessageDialog(
						client.getFrame(),
						rb.getString(name + label + ".text", serverName),
						rb.getString(name + label + ".title", serverName),
						JOptionPane.INFORMATION_MESSAGE);
				}

				if (guiParent != null) {
					guiParent.update();
				}
			}
			else if (create){
				if (CLEAN_UP){
					// A failed prepare after successful creation rolls back everything with step 3
					// cleanup.
					cleanup(3, context, chServerType, serverNumber, dbDir);
				}
				pbd.setMessage(rb.getString(name + ".error" + label + ".text", serverName));
				pbd.addDetailedMessage(rb.getString(name + ".error" + label + ".text", serverName));
				pbd.setStatus(ProcessBarDialog.STATUS_FINISHED);
			}
			else{
				wait.hideMe();
				JOptionPane.showMessageDialog(client.getFrame(),
					rb.getString(name + ".error"	+ label + ".text", serverName), 
					rb.getString(name + ".error" + label + ".title", serverName),
					JOptionPane.ERROR_MESSAGE);
			}
			
			// logs action to the admin protocol
			AdminActionLogger logger = ServerContextPanel.logger;
			// Only runs that reached prepareServer are logged, with the action, server name,
			// context and ok/error status.
			if (logger != null) {
				String status = error ? rb.getString(name + ".log.error")
					: rb.getString(name + ".log.ok");
				String action = create ? rb.getString(name + ".log.create")
					: rb.getString(name + ".log.prepare");
				String msg = rb.getString(name + ".log", action, serverName, context, status);
				logger.log(Level.INFO, msg);
			}
		}
		
		/**
		 * cleans up the environment from a to create server to prevent 
		 * overheads. 
		 * 
		 * @param error the step that failed (1 to 3)
		 * @param context the context of the server
		 * @param chServerType the server type
		 * @param serverNumber the number of the server
		 * @param dbDir the copied database directory
		 */
		private void cleanup(int error, String context, ContextHelper.Server chServerType, int serverNumber, File dbDir){
			// Each step code undoes more. 1 deletes only dbDir. 2 removes the pt config entry and
			// deletes dbDir. 3 also removes the registered server and, if no other server of the
			// type remains, the context-file entry. Any other code does nothing.
			switch (error) {
				case 1:
					ContextHelper.deleteTree(dbDir);
					return;
				case 2:
					break;
				case 3:
					serverManager.removeServer("SQS." + chServerType.getExeName()
						+ serverNumber);
					// only delete if no server of this type for this context
					if(!serverManager.isServerTypeExisting(chServerType.getExeName())){					
						try	{
							contextHelper.removeFromContextFile(context, chServerType);
						}catch(IOException e){ }
					}
					break;
				default:
					return;
			}
			try{
				contextHelper.removeFromPtConfigFile(context, chServerType, serverNumber);
			}catch(IOException e){ }
			ContextHelper.deleteTree(dbDir);
		}

		/**
		 * The checks short-circuit: DB config file, then needed files, then a server check by enum
		 * name.
		 */
		private boolean checkNeededFiles(ContextHelper.Server serverType) {
			boolean checked = contextHelper.checkDBConfigFile(false);
			checked = checked && contextHelper.checkNeededFiles();
			checked = checked && contextHelper.checkServer(serverType.name());
			return checked;
		}

		/**
		 * prepares the server
		 */
		private boolean prepareServer() {
			// Reads the spinner, node daemon, path and checkbox values and returns
			// serverManager.prepareServer's success flag.
			int serverNumber = (Integer)getJSpinnerProcessNumber().getValue();
			String node_daemon =
				IONA_SERVICES_NODE_DAEMON
				+ (String) getJComboBoxNodeDaemon().getSelectedItem();
			
			// Passes 1 when the system checkbox is checked and 2 otherwise.
			int system = getJCheckBoxSystem().isSelected() ? 1 : 2;
	
			boolean succ =
				serverManager.prepareServer(
					(String) getJComboBoxServer().getSelectedItem(),
					node_daemon,
					getJTextFieldPath().getText(),
					serverNumber,
					system);
	
			return succ;
		}

		/**
		 * Uses the create-error title with an information icon; it is only called for failed
		 * creation checks.
		 */
		private void showErrorMessage(String msg) {
			JOptionPane.showMessageDialog(client.getFrame(), msg,
				rb.getString(name + ".error.create.title"),	JOptionPane.INFORMATION_MESSAGE);
		}
	}

}
