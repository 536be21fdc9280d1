/*
 * Removes a server context after asking the user, and lets them tick subdirectories of the
 * context's data directory to delete with it when that directory can be shown as a checkbox tree.
 * The constructor points the context helper at the context's default database config file, loads
 * the locale-specific resource bundle into a static field and builds the panel, whose layout
 * depends on whether the tree could be built. Pressing OK collects the ticked directories, hands
 * them to a RemoveContext runnable on a new thread and disposes the dialog. The runnable asks
 * again, then clears the TPA environment, the context's files and registration and the chosen
 * directories, reporting each step in a progress dialog.
 */
package de.cynotia.administration;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.cynotia.bitinterface.IAccessDenied;
import de.cynotia.bitinterface.IParamError;
import de.cynotia.bitinterface.ITPAManagement;
import de.cynotia.bitinterface.IUnknownError;
import de.cynotia.orbconnection.ServerManager;
import de.cynotia.util.AdminActionLogger;
import de.cynotia.util.ContextHelper;
import de.cynotia.util.EscapeDlg;
import de.cynotia.util.JFileTreeChecker;
import de.cynotia.util.JFileTreeChecker.JFileTreeCheckerNode;
import de.cynotia.util.ParameterResourceBundle;
import de.cynotia.util.ProcessBarDialog;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

public class ServerContextDeleteDialog extends EscapeDlg {

	private static final String SEP = File.separator;
	private static final long serialVersionUID = 1L;

	private static final String name = "ServerContextDeleteDialog";
	private static final String ressourceBundleName = "de.cynotia.administration.AdminClient";
	/**
	 * Static, so it is shared by all instances and read by RemoveContext; each new dialog
	 * overwrites it with the bundle for its client's language, so a running removal uses whichever
	 * bundle was loaded last.
	 */
	private static ParameterResourceBundle rb;

	private IAdminClient client;
	private ContextHelper contextHelper;
	
	/**
	 * Set by getJContentPane to record which layout was built; initialize reads it afterwards to
	 * pick the minimum size.
	 */
	private boolean complete = true;

	private JPanel jContentPane = null;
	private JButton jButtonOk = null;
	private JButton jButtonCancel = null;
	private JScrollPane jScrollPaneTree = null;
	private JFileTreeChecker jTree = null;
	private String context;


	/**
	 * Creates the dialog for deleting the given server context
	 */
	public ServerContextDeleteDialog(IAdminClient client,
			String context) {
		super(client.getFrame(), true);
		this.client = client;
		this.context = context;
		this.contextHelper = new ContextHelper(client.getConnection(),
				System.getProperty("user.dir"));
		
		//init context
		File defaultDBConfigFile = new File(contextHelper.getDefaultDBConfigFile(context));
		// The helper is switched only if the default file exists and differs from the current one;
		// File.equals compares abstract paths, not canonical ones. If getting the canonical path
		// fails, the helper keeps its current file.
		if(defaultDBConfigFile.exists() 
				&& !new File(contextHelper.getDBConfigFile()).equals(defaultDBConfigFile)) {
			try {
				contextHelper.setDBConfigFile(defaultDBConfigFile.getCanonicalPath());
			} catch (IOException e) {
				//ignore
			}
		}

		// The bundle name gets the three-letter language code appended, for example "_deu" for a
		// German locale.
		rb = new ParameterResourceBundle(ressourceBundleName + "_" +
				client.getLocale().getISO3Language());
		// Must run after rb is set, because every label and title lookup uses it.
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		setTitle(rb.getString(name+".title", context));
		// The content pane is built before the minimum size is chosen because building it sets
		// complete.
		this.setContentPane(getJContentPane());
		if(complete)
			this.setMinimumSize(new Dimension(400,300));
		else
			this.setMinimumSize(new Dimension(350,120));
		this.setLocationRelativeTo(getParent());
		this.pack();
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			// A null scroll pane means the tree could not be built, which selects the simple
			// layout with nothing to tick.
			if (getJScrollPaneTree() != null) {
				//build complete panel
				FormLayout layout = new FormLayout(
						"d:grow, 5dlu, d", 
						"d, 3dlu, d, 3dlu, d, 1px:grow");
				CellConstraints cc = new CellConstraints();
				PanelBuilder builder = new PanelBuilder(layout);
				builder.setDefaultDialogBorder();

				builder.addLabel(rb.getString(name+".text", context), cc.xyw(1, 1, 3));
				builder.add(getJButtonOk(), cc.xy(3, 3));
				builder.add(getJButtonCancel(), cc.xy(3, 5));
				builder.add(getJScrollPaneTree(), cc.xywh(1, 3, 1, 4));
				
				this.complete = true;

				jContentPane = builder.getPanel();
			} else {
				//build simple panel
				FormLayout layout = new FormLayout(
						"5dlu, 45dlu, d:grow, 10dlu, d:grow, 45dlu, 5dlu", 
						"1dlu, d, 10dlu, d, 1dlu");
				CellConstraints cc = new CellConstraints();
				PanelBuilder builder = new PanelBuilder(layout);
				builder.setDefaultDialogBorder();
				
				builder.addLabel(rb.getString(name+".text.without", context), cc.xyw(2, 2, 6));
				builder.add(getJButtonOk(), cc.xy(3, 4));
				builder.add(getJButtonCancel(), cc.xy(5, 4));
				
				this.complete = false;
				
				jContentPane = builder.getPanel();
			}
		}
		return jContentPane;
	}

	/**
	 * This method initializes jButtonOk	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonOk() {
		if (jButtonOk == null) {
			jButtonOk = new JButton(rb.getString(name+".button.ok"));
			// Only the first character of the mnemonic text is used; an empty string here would
			// throw.
			jButtonOk.setMnemonic(rb.getString(name+".button.ok.mnemonic").charAt(0));
			jButtonOk.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The selected directories are read on the event thread before dispose; the
					// removal itself runs on its own thread, so its waiting and deleting do not
					// block the interface.
					new Thread(new RemoveContext(client, contextHelper, context,getDirsToDelete())).start();
					dispose();
				}
			});
		}
		return jButtonOk;
	}

	/**
	 * @return the files of all selected nodes of the tree
	 */
	private List<File> getDirsToDelete() {
		// Stays empty when no tree exists, so only the context itself is removed.
		List<File> retVal = new ArrayList<File>();
		
		JTree tree = getJTree();
		if(tree != null) {
			JFileTreeCheckerNode rootNode = (JFileTreeCheckerNode) tree.getModel().getRoot();
			checkNode(rootNode, retVal);
		}
		
		return retVal;
	}

	/**
	 * Adds the file of the node to the list if it is selected, otherwise checks its children
	 */
	private void checkNode(JFileTreeCheckerNode node, List<File> list) {
		// A selected node adds its own file and its children are not visited, so the list holds
		// only the topmost selected directories; selecting Repository and a folder inside it
		// yields just Repository.
		if(node.isSelected()) {
			list.add(node.getFile());
		} else {
			// Raw Enumeration; each child is cast, so the tree must contain only
			// JFileTreeCheckerNode nodes.
			Enumeration en = node.children();
			while(en.hasMoreElements()) {
				JFileTreeCheckerNode child = (JFileTreeCheckerNode) en.nextElement();
				checkNode(child, list);
			}
		}
	}

	/**
	 * This method initializes jButtonCancel	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonCancel() {
		if (jButtonCancel == null) {
			jButtonCancel = new JButton(rb.getString(name+".button.cancel"));
			jButtonCancel.setMnemonic(rb.getString(name+".button.cancel.mnemonic").charAt(0));
			jButtonCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dispose();
				}
			});
		}
		return jButtonCancel;
	}

	/**
	 * This method initializes jScrollPaneTree	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPaneTree() {
		// Created once and only when the tree exists; otherwise null is returned and, as jTree
		// stays null, each call tries to build the tree again.
		if(jScrollPaneTree == null && getJTree() != null) {
			jScrollPaneTree = new JScrollPane();
			jScrollPaneTree.setViewportView(getJTree());
		}
		return jScrollPaneTree;
	}

	/**
	 * This method initializes jTree	
	 * 	
	 * @return javax.swing.JTree	
	 */
	private JFileTreeChecker getJTree() {
		if (jTree == null) {
			try {
				// The root is the DataDir argument joined to the context name with the platform
				// separator. An IllegalArgumentException from the constructor leaves jTree null
				// and returns null.
				jTree = new JFileTreeChecker(new File(client.getArgumentManager().GetArgument("DataDir")
						+ SEP + context));

				// expand server-tree
				JFileTreeCheckerNode node = (JFileTreeCheckerNode) jTree.getModel().getRoot();
				JFileTreeCheckerNode repositoryNode = null;
				// Expands the first root child named Repository. If none matches, repositoryNode
				// still holds the last child examined, hence the name check again below.
				for (int i = 0; i < node.getChildCount(); i++) {
					repositoryNode = (JFileTreeCheckerNode) node.getChildAt(i);
					if (repositoryNode.getName().equals("Repository")) {
						jTree.expandPath(new TreePath(repositoryNode.getPath()));
						break;
					}
				}
				if (repositoryNode != null && repositoryNode.getName().equals("Repository")) {
					// Inside Repository, expands the first child named IntegrationServer, so that
					// branch is visible when the dialog opens.
					for(int j=0; j<repositoryNode.getChildCount(); j++) {
						JFileTreeCheckerNode intServerNode = (JFileTreeCheckerNode) repositoryNode.getChildAt(j);
						if (intServerNode.getName().equals("IntegrationServer")) {
							jTree.expandPath(new TreePath(intServerNode.getPath()));
							break;
						}
					}
				}
			} catch (IllegalArgumentException e) {
				//ignore
				return null;
			}
		}
		return jTree;
	}

	/**
	 * Removes the server context and the selected directories
	 */
	private static class RemoveContext implements Runnable {
		private final IAdminClient client;
		private final ContextHelper helper;
		private final String context;

		/**
		 * Filled by getDirsToDelete and processed from last to first in run.
		 */
		private final List<File> dirsToDelete;

		/**
		 * Created on first use from the client's connection by getServerManager.
		 */
		private ServerManager mServerManager;

		public RemoveContext(IAdminClient client, ContextHelper helper,
				String context, List<File> dirsToDelete) {
			this.client = client;
			this.helper = helper;
			this.context = context;
			this.dirsToDelete = dirsToDelete;
		}


		/**
		 * @return the lazily created server manager
		 */
		public ServerManager getServerManager() {
			if (mServerManager == null)
				mServerManager = new ServerManager(client.getConnection());
			return mServerManager;
		}

		public void run() {
			//first confirm the removal
			if(JOptionPane.showConfirmDialog(client.getFrame(), rb.getString(name+".info.remove.text"), rb.getString(name+".info.remove.title"),
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE) == JOptionPane.OK_OPTION) {
				// Everything below runs only after OK in the confirmation; any other answer
				// returns without changing anything.
				ProcessBarDialog processBarDialog = new ProcessBarDialog(client.getConnection(),
						rb.getString(name + ".thread.title", context));
				processBarDialog.setMessage(rb.getString(name + ".thread.text", context));
				processBarDialog.addDetailedMessage(rb.getString(name + ".thread.text", context));
				processBarDialog.setStatus(ProcessBarDialog.STATUS_RUNNING);
				processBarDialog.setVisible(true);

				boolean success = true;

				// Starts the management server, passing 5 as given, so the loop below can poll for
				// the TPA management interface.
				getServerManager().startServer("ManagementServer", 5);
				
				//wait till management is started
				int i = 5000;
				ITPAManagement platoTPAManagement = null; 
				while (i > 0) {
					platoTPAManagement = client.getConnection().getPlatoTPAManagement();
					if (platoTPAManagement == null) {
						i = i - 200;
					} else {
						i = 0;
					}
					if (i > 0) {
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							//ignore
						}
					}
				}
				
				// A failure here marks the run as failed but does not stop the rest of the
				// removal; the management server is stopped only when the interface was obtained
				// and no exception was thrown.
				try {
					if (platoTPAManagement != null) {
						if (platoTPAManagement.ExistTPAEnvironment()) {
							String info = rb.getString(name + ".thread.tpa.start");
							processBarDialog.setMessage(info);
							processBarDialog.addDetailedMessage(info
									+ ContextHelper.NEW_LINE_LOCAL);
							platoTPAManagement.DeleteTPAEnvironment();
							info = rb.getString(name + ".thread.tpa.success");
							processBarDialog.setMessage(info);
							processBarDialog.addDetailedMessage(info
									+ ContextHelper.NEW_LINE_LOCAL);
						}
						getServerManager().stopServer("ManagementServer");
					} else {
						// When the interface never appeared, the TPA step is skipped and success
						// is left unchanged.
						String info = rb.getString(name + ".thread.tpa.notstartable");
						processBarDialog.setMessage(info);
						processBarDialog.addDetailedMessage(info
								+ ContextHelper.NEW_LINE_LOCAL);
						System.out.println(info);
					}
				} catch (IUnknownError e) {
					String info = rb.getString(name + ".thread.tpa.notstartable2",
							e.Text);
					processBarDialog.setMessage(info);
					processBarDialog.addDetailedMessage(info
							+ ContextHelper.NEW_LINE_LOCAL);
					success = false;
					System.out.println(info);
				} catch (IAccessDenied e) {
					String info = rb.getString(name + ".thread.tpa.noaccess",
							e.Text);
					processBarDialog.setMessage(info);
					processBarDialog.addDetailedMessage(info
							+ ContextHelper.NEW_LINE_LOCAL);
					success = false;
					System.out.println(info);
				} catch (IParamError e) {
					String info = rb.getString(name + ".thread.tpa.wrongparam", e.Text);
					processBarDialog.setMessage(info);
					processBarDialog.addDetailedMessage(info
							+ ContextHelper.NEW_LINE_LOCAL);
					success = false;
					System.out.println(info);
				} catch (Exception e) {
					String info = rb.getString(name + ".thread.tpa.exception", e.getLocalizedMessage());
					processBarDialog.setMessage(info);
					processBarDialog.addDetailedMessage(info
							+ ContextHelper.NEW_LINE_LOCAL);
					success = false;
					System.out.println(info);
				}
				// Logs off only when the context being removed is the current one, before its
				// files and registration go.
				if(client.getStatusModel().getCurrentServerContext().equals(context))
					client.getConnection().logoffContext();
				// The key suffix grows with the outcome: ".dir" when the whole directory is
				// deleted, ".error" when the config file is missing or its path cannot be
				// resolved.
				String info = name + ".thread.server";
				File dbConfigFile;
				try {
					dbConfigFile = new File(helper.getDBConfigFile());
					if(dbConfigFile.exists()) {
						// Compares the name of the config file's canonical parent directory with
						// the context; a config in a directory named after the context causes that
						// directory to be deleted, otherwise only the context's entry is removed
						// from the server file.
						String parentDir = new File(dbConfigFile.getParentFile().getCanonicalPath()).getName();
						if(context.equals(parentDir)) {
							info += ".dir";
							// remove all
							ContextHelper.deleteTree(dbConfigFile.getParentFile());
							processBarDialog.addDetailedMessage(rb.getString(info, 
									dbConfigFile.getParentFile().getCanonicalPath()));
						} else {
							helper.removeFromServerFile(context);
							processBarDialog.addDetailedMessage(rb.getString(info));
						}
					} else {
						processBarDialog.addDetailedMessage(rb.getString(info + ".error"));
						success = false;
					}
				} catch (IOException e) {
					processBarDialog.addDetailedMessage(rb.getString(info + ".error"));
					success = false;
				}
				processBarDialog.addDetailedMessage(rb.getString(name + ".thread.env"));
				// Each removal reports failure through its boolean result and is attempted even if
				// earlier steps failed.
				if(!helper.removeContextFile(context)) {
					processBarDialog.addDetailedMessage(rb.getString(name + ".thread.env.error"));
					success = false;
				}
				processBarDialog.addDetailedMessage(rb.getString(name + ".thread.process"));
				if(!helper.removeContextFromCorba(context)) {
					processBarDialog.addDetailedMessage(rb.getString(name + ".thread.process.error"));
					success = false;
				}
				// Directories already gone are reported and count as a failure rather than being
				// skipped silently.
				for (int i1 = dirsToDelete.size() - 1; i1 >= 0; i1--) {
					File file = dirsToDelete.get(i1);
					processBarDialog.addDetailedMessage(rb.getString(name + ".thread.dir", file.getPath()));
					if(file.exists())
						ContextHelper.deleteTree(file);
					else {
						processBarDialog.addDetailedMessage(rb.getString(name + ".thread.dir.error", file.getPath()));
						success = false;
					}
				}
				processBarDialog.setStatus(ProcessBarDialog.STATUS_FINISHED);
				if(success) {
					processBarDialog.setMessage(rb.getString(name + ".thread.finished.ok", context));
					processBarDialog.addDetailedMessage(rb.getString(name + ".thread.finished.ok", context));
				} else {
					processBarDialog.setMessage(rb.getString(name + ".thread.finished.failed", context));
					processBarDialog.addDetailedMessage(rb.getString(name + ".thread.finished.failed", context));
				}
				// The logger is a static field of ServerContextPanel; when it is null nothing is
				// logged. The ok or error text is passed with the context into the ".log" message.
				AdminActionLogger logger = ServerContextPanel.logger;
				if (logger != null) {
					String dateString = rb.getString(name + ".log." + (success ? "ok" : "error"));
					String message = rb.getString(name + ".log", context, dateString);
					logger.log(Level.INFO, message);
				}
				// The client is refreshed whether or not the removal succeeded.
				client.updateAll();
			}
		}

	}
}
