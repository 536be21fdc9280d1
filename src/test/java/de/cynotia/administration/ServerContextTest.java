/*
 * Drives the Context tab of one running client through its dialogs and popup menus, then checks
 * each outcome through the ORB connection, the naming service and the files under the
 * configuration directory. startDemo runs once before all tests: it keeps the client, its panel
 * and connection in static fields, derives that directory from the NLConfigPath argument, writes
 * environment files and creates, then closes, two workspaces. Tests share this state, and every
 * test calls select to set which context is selected and, where needed, logged on. The helpers
 * find components with DemoContext's lookups and wait on conditions with waitFor.
 */
package de.cynotia.administration;

import static de.cynotia.administration.DemoContext.click;
import static de.cynotia.administration.DemoContext.components;
import static de.cynotia.administration.DemoContext.names;
import static de.cynotia.administration.DemoContext.showing;
import static de.cynotia.administration.DemoContext.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.cynotia.administration.EnvironmentExtraMenus.CreateEnvMenuDialog;
import de.cynotia.administration.EnvironmentExtraMenus.EnvUserDefinedMenusDialog;
import de.cynotia.administration.TPAConfigurationDialog.TPAConfigurationDialog;
import de.cynotia.bitinterface.ITPAManagement;
import de.cynotia.bitinterface.Language;
import de.cynotia.bitinterface.OPEN_WS_INFO;
import de.cynotia.orbconnection.ArgumentManager;
import de.cynotia.orbconnection.OrbConnection;
import de.cynotia.orbconnection.ServerManager;
import de.cynotia.util.ProcessBarDialog;
import de.cynotia.util.tablesorting.SQSSortableJTable;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Context tab against the stand-in server: the panel's actions and popups,
 * the context dialogs and their threads, driven through their windows as a user would. Demo holds the workspaces
 * Alpha (ApplicationServer.0001) and Beta (ApplicationServer.0002); the contexts Old and Gone are registered by the
 * installation's PrepareBGServer.sh, Local has only its environment file.
 */
public class ServerContextTest {

	/**
	 * Set once by startDemo and shared by every test; nothing resets the contexts, processes or
	 * logon between tests, so a test sees what earlier ones left.
	 */
	private static AdminClient app;
	private static ServerContextPanel panel;
	private static OrbConnection connection;
	/**
	 * Parent of the file named by NLConfigPath; the etc, config, data and backup paths below are
	 * resolved against it.
	 */
	private static File sqs;

	@BeforeClass
	public static void startDemo() throws Exception {
		app = DemoContext.start();
		panel = app.getServerContextPanel();
		connection = (OrbConnection) app.theOrbConnection;
		sqs = new File(ArgumentManager.get().GetArgument("NLConfigPath")).getParentFile();
		// Each script run must exit with 0, otherwise the whole class fails before any test runs.
		for (String context : new String[] { "Old", "Gone" })
			assertEquals(0, new ProcessBuilder(System.getProperty("user.dir") + "/PrepareBGServer.sh", "-fi", "-ServerContext", context, "-f")
					.inheritIO().start().waitFor());
		// Gone's file lets removeDeletesTheContext check that removal deletes it.
		Files.write(env("Gone").toPath(), Arrays.asList("setenv \"STP_Context Gone\""));
		Files.write(env("Local").toPath(), Arrays.asList("setenv \"STP_Context Local\""));
		select("Demo", true);
		// The short name is the first three letters upper-cased, e.g. Alpha gives ALP and Beta
		// gives BET; each workspace is closed right after it is created.
		for (String name : new String[] { "Alpha", "Beta" })
			app.theWorkspaceModel.closeWorkspace(app.theWorkspaceModel.ro_createWorkspace(name, name.substring(0, 3).toUpperCase(), "", Language.langEnglish));
	}

	@AfterClass
	public static void stopDemo() throws Exception {
		DemoContext.stop();
	}

	@Test
	public void filterShowsTheMatchingWorkspaceProcesses() throws Exception {
		select("Demo", true);
		SQSSortableJTable table = (SQSSortableJTable) table(0);
		JTextField filter = components(panel, JTextField.class).get(0);
		waitFor(() -> names(table).contains("Alpha")); // Beta too, unless the process removal has run
		// Matching is on part of the name and ignores case: "alp" keeps Alpha only.
		SwingUtilities.invokeAndWait(() -> filter.setText("alp"));
		assertEquals(Arrays.asList("Alpha"), names(table));
		// All four steps run in one EDT task, so no other update can run between storing and
		// restoring the selection.
		SwingUtilities.invokeAndWait(() -> {
			table.setRowSelectionInterval(0, 0);
			table.storeRowSelection(); // the update keeps the selection of Alpha
			filter.setText("bet");
			table.restoreRowSelection();
		});
		// Alpha is filtered out, so restoring its stored selection leaves no row selected.
		assertFalse(names(table).contains("Alpha"));
		assertEquals(-1, table.getSelectedRow());
		// Clears the filter so later tests see every row again.
		SwingUtilities.invokeAndWait(() -> filter.setText(""));
	}

	@Test
	public void createRegistersAndStartsTheContext() throws Exception {
		select("Demo", false);
		// invokeLater keeps the test thread free to find and drive the dialog while it shows.
		SwingUtilities.invokeLater(() -> new ServerContextCreateDialog(app).setVisible(true));
		ServerContextCreateDialog dialog = showing(ServerContextCreateDialog.class);
		List<JTextField> fields = components(dialog, JTextField.class); // name, host, port, DB configuration, licence server
		SwingUtilities.invokeAndWait(() -> {
			fields.get(0).setText("Second");
			// Only the name and the licence server are typed; host, port and DB configuration keep
			// the dialog's values.
			fields.get(4).setText("27000@127.0.0.1");
		});
		click(dialog, "ServerContextCreateDialog.button.ok");
		// Success is checked three ways: the context runs, its environment file marks the
		// installation, and its server config has a management database section named after it.
		waitFor(() -> connection.getContextManager().isContextActive("Second"));
		assertTrue(Files.readAllLines(env("Second").toPath()).contains("setenv \"AS_INSTALLED 1\""));
		assertTrue(Files.readAllLines(new File(sqs, "config/Second/ptserver.cfg").toPath()).contains("[databases\\ManagementDB_Second]"));
	}

	@Test
	public void renameRegistersTheNewNameAndRemovesTheOld() throws Exception {
		// A ServerManager of its own starts Old's ManagementServer, so the TPA environment can be
		// created and its server started in that context before the renames.
		ServerManager old = new ServerManager(connection);
		old.setContext("Old");
		assertTrue(old.startServer("ManagementServer", 30));
		select("Old", false);
		ITPAManagement tpa = connection.getPlatoTPAManagement();
		tpa.CreateTPAEnvironment();
		tpa.StartTPAServer();
		// Files for both names exist, so the first rename finds Left already present.
		for (String context : new String[] { "Old", "Left" })
			Files.write(env(context).toPath(), Arrays.asList("setenv \"STP_Context " + context + "\""));
		rename("Old", "Left"); // fails, an environment file of Left is left: the TPA server stopped for it runs again
		// The failed rename shows a progress dialog whose title ends with the target name; waiting
		// for STATUS_FINISHED lets it end before the TPA server is checked.
		waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w.isShowing() && w instanceof ProcessBarDialog
				&& ((ProcessBarDialog) w).getTitle().endsWith("Left") && ((ProcessBarDialog) w).getStatus() == ProcessBarDialog.STATUS_FINISHED));
		assertTrue(tpa.IsRunning());
		// New has no environment file, so this rename succeeds and the old name must leave the
		// naming service.
		rename("Old", "New");
		waitFor(() -> connection.getContextManager().isContextActive("New"));
		assertFalse(contexts().contains("Old"));
	}

	/**
	 * Selects the context, types the name into the dialog's first text field and presses OK; it
	 * returns without waiting, so callers wait for the outcome.
	 */
	private static void rename(String context, String name) throws Exception {
		select(context, false);
		SwingUtilities.invokeLater(() -> new ServerContextRenameDialog(app).setVisible(true));
		ServerContextRenameDialog dialog = showing(ServerContextRenameDialog.class);
		SwingUtilities.invokeAndWait(() -> components(dialog, JTextField.class).get(0).setText(name));
		click(dialog, "ServerContextRenameDialog.button.ok");
	}

	@Test
	public void removeDeletesTheContext() throws Exception {
		select("Gone", false);
		SwingUtilities.invokeLater(() -> new ServerContextDeleteDialog(app, "Gone").setVisible(true));
		click(showing(ServerContextDeleteDialog.class), "ServerContextDeleteDialog.button.ok");
		// OK in the dialog asks for confirmation, answered by setting the option pane's value on
		// the EDT.
		JOptionPane confirm = showing(JOptionPane.class);
		SwingUtilities.invokeAndWait(() -> confirm.setValue(JOptionPane.OK_OPTION));
		// The test waits for the naming service first, then for the environment file, and only
		// then checks the config directory.
		waitFor(() -> !contexts().contains("Gone"));
		waitFor(() -> !env("Gone").exists());
		assertFalse(new File(sqs, "config/Gone").exists());
	}

	@Test
	public void configureRegistersALocalContext() throws Exception {
		select("Local", false);
		// Configure on a context known only by its environment file registers it in the naming
		// service.
		click(panel, "ServerContextPanel.button.configure");
		waitFor(() -> contexts().contains("Local"));
		JOptionPane hint = showing(JOptionPane.class); // Local is registered, not running
		SwingUtilities.invokeAndWait(() -> hint.setValue(JOptionPane.OK_OPTION));
	}

	@Test
	public void usersColumnShowsWhoHasTheWorkspaceOpen() throws Exception {
		select("Demo", true);
		// Opens Alpha through the model under the client's own logon; updateAll refreshes the
		// table before the popup is read.
		OPEN_WS_INFO alpha = app.theWorkspaceModel.openWorkspace(Arrays.stream(app.theWorkspaceModel.getWSList("Demo"))
				.filter(w -> w.WSName.equals("Alpha")).findFirst().get());
		SwingUtilities.invokeAndWait(() -> panel.updateAll());
		// Column 3 of the workspace table is the users column; its popup holds an editor pane with
		// the names.
		JPopupMenu users = popup(table(0), "Alpha", 3);
		String list = components(users, JEditorPane.class).get(0).getText().trim();
		// The popup is hidden and the workspace closed before asserting, so a failed check leaves
		// neither for later tests.
		SwingUtilities.invokeAndWait(() -> users.setVisible(false));
		app.theWorkspaceModel.closeWorkspace(alpha);
		assertEquals("Administrator", list);
	}

	@Test
	public void removeProcessDeletesItsDatabase() throws Exception {
		select("Demo", true);
		// The test makes the database directory itself so its deletion can be observed.
		File db = new File(sqs, "data/Demo/Repository/ApplicationServer/base-0002");
		db.mkdirs();
		click(popup(table(0), "Beta", 0), "ServerContextPanel.table.context.process");
		ServerRemoveDialog dialog = showing(ServerRemoveDialog.class);
		// The checkbox is clicked before OK; the checks that follow expect the database directory
		// and the process registration gone together.
		click(dialog, "ServerRemoveDialog.checkbox.text");
		click(dialog, "ServerRemoveDialog.button.ok");
		File cfg = new File(sqs, "config/Demo/ptserver.cfg");
		// Waits until the Demo config loses the 0002 database section.
		waitFor(() -> !Files.readAllLines(cfg.toPath()).contains("[databases\\ApplicationDB_Demo0002]"));
		assertFalse(db.exists());
		assertFalse(new ServerManager(connection).isServerExisting("ApplicationServer.0002"));
		SwingUtilities.invokeAndWait(() -> panel.updateAll());
		assertFalse(names(table(0)).contains("Beta")); // its workspace is gone with its database
	}

	@Test
	public void backupWritesTheDatabaseOfOneProcess() throws Exception {
		select("Demo", true);
		// The popup of ManagementServer in the table of the other processes offers the backup.
		click(popup(table(1), "ManagementServer", 0), "ServerContextPanel.table.context.backup");
		ServerBackupDialog dialog = showing(ServerBackupDialog.class);
		File backup = new File(sqs, "backup");
		// The target directory is typed in, and the time button is pressed before OK.
		SwingUtilities.invokeAndWait(() -> components(dialog, JTextField.class).get(0).setText(backup.getPath()));
		click(dialog, "ServerBackupDialog.button.time");
		click(dialog, "ServerBackupDialog.button.ok");
		waitFor(() -> new File(backup, "management_objects.dat").exists()); // the stand-in's data file
	}

	/** the Details of a stopped process show the log it wrote last, as its scope names it; so do the stopped environment's workspace names */
	@Test
	public void detailsShowTheLogOfAStoppedProcess() throws Exception {
		select("Demo", true);
		ServerManager servers = new ServerManager(connection);
		// ApplicationServer.0001 serves Alpha; stopping it first means the Details dialog cannot
		// read a running process.
		assertTrue(servers.stopServer("ApplicationServer.0001"));
		click(popup(table(0), "Alpha", 0), "ServerContextPanel.table.context.details");
		ServerDetailsDialog details = showing(ServerDetailsDialog.class);
		// The log is taken as the first text area that is not editable.
		JTextArea log = components(details, JTextArea.class).stream().filter(a -> !a.isEditable()).findFirst().get();
		waitFor(() -> log.getText().contains("ApplicationServer.0001 of context Demo started"));
		SwingUtilities.invokeAndWait(() -> details.dispose());
		// while the ManagementServer is stopped, the workspace names come from the scope
		AdminClient.isUp = false; // keeps the poll timer from logging off with its message
		try {
			assertTrue(servers.stopServer("ManagementServer"));
			// The client's logon is dropped before updateAll, so the names cannot come through a
			// session.
			connection.logoffContext();
			SwingUtilities.invokeAndWait(() -> panel.updateAll());
			assertTrue(names(table(0)).contains("Alpha"));
		} finally {
			AdminClient.isUp = true;
			assertTrue(servers.startServer("ManagementServer", 30));
		}
	}

	/** the popup of the TPA manager process starts and stops the TPA service */
	@Test
	public void tpaProcessStartsAndStopsTheService() throws Exception {
		select("Demo", true);
		ITPAManagement tpa = connection.getPlatoTPAManagement();
		if (!tpa.ExistTPAEnvironment())
			tpa.CreateTPAEnvironment(); // registers TPAManager.0001
		// Stopping first makes the start from the popup observable; both steps wait on IsRunning.
		tpa.StopTPAServer();
		SwingUtilities.invokeAndWait(() -> panel.updateAll());
		click(popup(table(1), "TPAManager", 0), "ServerContextPanel.table.context.service.start");
		waitFor(() -> tpa.IsRunning());
		click(popup(table(1), "TPAManager", 0), "ServerContextPanel.table.context.service.stop");
		waitFor(() -> !tpa.IsRunning());
	}

	/** the TPA manager of a context made with the TPA option makes its TPA environment, saves a changed port, starts and stops the service */
	@Test
	public void tpaManagerConfiguresStartsAndStopsTheService() throws Exception {
		select("Demo", true);
		ITPAManagement tpa = connection.getPlatoTPAManagement();
		// Writing CreateTPAServer into the SQS.Demo scope marks the context as made with the TPA
		// option; the check after the dialog opens expects the TPA manager button to have created
		// the environment.
		if (!tpa.ExistTPAEnvironment())
			assertTrue(connection.getScopeManager().addValue("SQS.Demo", "CreateTPAServer", "create"));
		tpa.StopTPAServer();
		SwingUtilities.invokeAndWait(() -> panel.updateAll());
		click(panel, "ServerContextPanel.button.tpamanager");
		TPAConfigurationDialog dialog = showing(TPAConfigurationDialog.class);
		assertTrue(tpa.ExistTPAEnvironment());
		JFormattedTextField port = components(dialog, JFormattedTextField.class).get(0);
		// 8090 must come back from GetTPAServerInfo as StartPort after Save.
		SwingUtilities.invokeAndWait(() -> port.setText("8090"));
		click(dialog, "Save");
		waitFor(() -> Arrays.stream(tpa.GetTPAServerInfo()).anyMatch(p -> p.name.equals("StartPort") && p.value.equals("8090")));
		click(dialog, "Start");
		waitFor(() -> tpa.IsRunning());
		click(dialog, "Stop");
		// Stop asks for confirmation before stopping.
		JOptionPane confirm = showing(JOptionPane.class);
		SwingUtilities.invokeAndWait(() -> confirm.setValue(JOptionPane.OK_OPTION));
		waitFor(() -> !tpa.IsRunning());
		click(dialog, "Close");
	}

	@Test
	public void extraMenusCreateAnEnvironmentMenu() throws Exception {
		select("Demo", true);
		click(panel, "ServerContextPanel.button.extramenue");
		EnvUserDefinedMenusDialog menus = showing(EnvUserDefinedMenusDialog.class);
		// The model is taken before the menu is created, so the wait watches this model until the
		// root has exactly one child named Tools.
		TreeModel tree = components(menus, JTree.class).get(0).getModel();
		click(menus, "EXTRAMENU_DLG_CREATE_MENU_BTN");
		CreateEnvMenuDialog dialog = showing(CreateEnvMenuDialog.class);
		SwingUtilities.invokeAndWait(() -> components(dialog, JTextField.class).get(0).setText("Tools"));
		click(dialog, "USER_DLG_OK_BTN");
		waitFor(() -> tree.getChildCount(tree.getRoot()) == 1 && tree.getChild(tree.getRoot(), 0).toString().equals("Tools"));
		click(menus, "EXTRAMENU_DLG_CLOSE_BTN");
	}

	private static File env(String context) {
		// E.g. the context Gone gives etc/Env.Gone.sh under sqs.
		return new File(sqs, "etc/Env." + context + ".sh");
	}

	private static List<String> contexts() {
		// Asked anew on each call, so conditions passed to waitFor see changes.
		return Arrays.asList(connection.getNSWrapper().getAllServerContexts());
	}

	/**
	 * selects the context in the Context tab, again if an update of the panel from another thread (notification,
	 * timer) has put back the previous one meanwhile; logon: logged on to it as Administrator
	 */
	private static void select(String context, boolean logon) throws Exception {
		waitFor(() -> {
			SwingUtilities.invokeAndWait(() -> {
				// updateAll runs before setSelectedContext, so a newly registered context is in
				// the list when it is selected.
				panel.updateAll();
				panel.setSelectedContext(context);
			});
			return panel.getSelectedEnvName().equals(context);
		});
		// An existing logon, even to another context, is left as it is.
		if (logon && !connection.isLogedOn()) {
			connection.logonToContext(context, "Administrator", "Administrator", "3550");
			// The status model and the panel are refreshed on the EDT so the tab reflects the new
			// logon.
			SwingUtilities.invokeAndWait(() -> {
				app.getStatusModel().update();
				panel.updateAll();
			});
		}
	}

	/** the workspace process table (0) or the table of the other processes (1) */
	private static JTable table(int index) {
		return components(panel, JTable.class).get(index);
	}

	/** right-clicks the cell of the named row in the column, as the user opens the popup menu */
	private static JPopupMenu popup(JTable table, String name, int column) throws Exception {
		// The row may arrive later from another thread's update, so the helper waits for it.
		waitFor(() -> names(table).contains(name));
		SwingUtilities.invokeAndWait(() -> {
			// The row is the name's position in names(table); the column is converted from model
			// to view index so a moved column still hits the intended cell, pressed at its centre.
			Rectangle cell = table.getCellRect(names(table).indexOf(name), table.convertColumnIndexToView(column), true);
			// The popup-trigger flag is true with BUTTON3, so this single press opens the popup as
			// a right-click would.
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
					cell.x + cell.width / 2, cell.y + cell.height / 2, 1, true, MouseEvent.BUTTON3));
		});
		return showing(JPopupMenu.class);
	}
}
