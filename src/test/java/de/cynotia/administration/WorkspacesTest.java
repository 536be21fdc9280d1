/*
 * Drives the Workspaces tab, its dialogs and its worker threads against Demo. Setup logs on as
 * Administrator once, creates the workspace Base and keeps its WORKSPACE_ADMIN_INFO for every
 * test. Tests either start the client's threads directly and join them, or open dialogs with
 * invokeLater, find them with showing, fill their fields and click their buttons by bundle key.
 * Results are read back by opening a workspace through the model and closing it again, or through
 * the server manager or the TPA management. The helpers at the end look up workspaces by name,
 * read table columns and search trees.
 */
package de.cynotia.administration;

import static de.cynotia.administration.DemoContext.click;
import static de.cynotia.administration.DemoContext.components;
import static de.cynotia.administration.DemoContext.showing;
import static de.cynotia.administration.DemoContext.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.cynotia.bitinterface.ENUMELEMENT_INFO;
import de.cynotia.bitinterface.ENUMTYPE_INFO;
import de.cynotia.bitinterface.IEnumTypeHelper;
import de.cynotia.bitinterface.ITPAManagement;
import de.cynotia.bitinterface.Language;
import de.cynotia.bitinterface.OPEN_WS_INFO;
import de.cynotia.bitinterface.TEMPLATE_PARAM;
import de.cynotia.bitinterface.TYPE_INFO;
import de.cynotia.bitinterface.WORKSPACE_ADMIN_INFO;
import de.cynotia.bitinterface.WORKSPACE_INFO;
import de.cynotia.orbconnection.OrbConnection;
import de.cynotia.orbconnection.ServerManager;
import de.cynotia.util.TextViewer;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.StringHolder;

/**
 * The Workspaces tab against the stand-in server of the context Demo: the workspace threads,
 * the model and the workspace dialogs, driven through their windows as a user would.
 */
public class WorkspacesTest {

	private static AdminClient app;
	private static WorkspaceModel model;
	/**
	 * Base as listed right after setup; its ProcessID names its ApplicationServer, for example in
	 * backups and server stops.
	 */
	private static WORKSPACE_ADMIN_INFO base;
	/**
	 * Bound to Demo in setup, for backups and for stopping and starting workspace servers.
	 */
	private static ServerManager servers;

	@BeforeClass
	public static void startDemo() throws Exception {
		app = DemoContext.start();
		((OrbConnection) app.theOrbConnection).logonToContext("Demo", "Administrator", "Administrator", "3550");
		model = app.theWorkspaceModel;
		// Base is closed right after it is created, so setup leaves no workspace open.
		model.closeWorkspace(model.ro_createWorkspace("Base", "BAS", "", Language.langEnglish));
		base = workspace("Base");
		servers = new ServerManager((OrbConnection) app.theOrbConnection);
		servers.setContext("Demo");
	}

	@AfterClass
	public static void stopDemo() throws Exception {
		DemoContext.stop();
	}

	@Test
	public void createRefusesADuplicateName() throws Exception {
		createWorkspace("Alpha");
		// The first create runs in its own thread, so the second waits until Alpha is listed.
		waitFor(() -> workspace("Alpha") != null);
		CreateWorkspaceDialog dialog = createWorkspace("Alpha");
		JOptionPane message = showing(JOptionPane.class); // the name exists in the context
		SwingUtilities.invokeAndWait(() -> message.setValue(JOptionPane.OK_OPTION));
		// After the message the dialog stays open and unconfirmed; ESC then closes it.
		assertTrue(dialog.isShowing());
		assertFalse(dialog.isOK());
		SwingUtilities.invokeAndWait(() -> dialog.performESCAction());
		SwingUtilities.invokeAndWait(() -> app.theWorkspacePanel.update()); // the tab's list
		// After the refresh, the tab's list must hold Alpha exactly once.
		assertEquals(1, column(panelTable().getModel(), 0).stream().filter("Alpha"::equals).count());
	}

	@Test
	public void editStoresTheChangedProperties() throws Exception {
		OPEN_WS_INFO owi = model.openWorkspace(base);
		WORKSPACE_INFO info = owi.obj.get_WorkspaceInfo(WorkspaceModel.wsFlags);
		// editWorkspace does not return until its dialog closes, so it runs in its own thread,
		// which is joined after OK.
		Thread edit = new Thread(() -> app.theWorkspacePanel.editWorkspace(info, base, owi));
		edit.start();
		EditWorkspaceDialog dialog = showing(EditWorkspaceDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			dialog.hyperlinkDirectoryTextField.setText("/data/links");
			dialog.workingDaysPerWeekTextField.setText("4");
			// Calling the OK handler with a null event acts as a click on OK.
			dialog.okButtonActionPerformed(null);
		});
		edit.join();
		// Read through the same open workspace before it is closed.
		WORKSPACE_INFO stored = owi.obj.get_WorkspaceInfo(WorkspaceModel.wsFlags);
		model.closeWorkspace(owi);
		assertEquals("/data/links", stored.hyperlink_directory);
		assertEquals(4, stored.conversionparams.days_per_week);
	}

	@Test
	public void copyThenDeleteTheCopy() throws Exception {
		// Copies Base with an empty name argument; the copy is then found as Copy of Base.
		Thread copy = new WorkspaceCopyThread(app, model, new WORKSPACE_ADMIN_INFO[] { base }, "", false, app.theWorkspacePanel);
		copy.start();
		JOptionPane question = showing(JOptionPane.class); // the copy keeps the short name: edit it?
		SwingUtilities.invokeAndWait(() -> question.setValue(JOptionPane.NO_OPTION));
		copy.join();
		WORKSPACE_ADMIN_INFO copied = workspace("Copy of Base");
		assertNotNull(copied);
		assertEquals(base.WSShortName, copied.WSShortName);
		// The copy keeps Base's short name but must run in a process of its own.
		assertFalse(base.ProcessID.equals(copied.ProcessID));
		// Deletes the copy through the delete thread; Base must still be listed afterwards.
		Thread delete = new WorkspaceDeleteThread(app, model, new WORKSPACE_ADMIN_INFO[] { copied }, true, false);
		delete.start();
		delete.join();
		assertEquals(null, workspace("Copy of Base"));
		assertNotNull(workspace("Base"));
	}

	@Test
	public void restoreUndoesTheChangesSinceTheBackup() throws Exception {
		File backup = Files.createTempDirectory("backup").toFile();
		// Backs up Base's server before the change, so the restore has a state to go back to.
		assertTrue(servers.backupServer("ApplicationServer." + base.ProcessID, backup.getPath()));
		OPEN_WS_INFO owi = model.openWorkspace(base);
		WORKSPACE_INFO info = owi.obj.get_WorkspaceInfo(WorkspaceModel.wsFlags);
		String backedUp = info.hyperlink_directory;
		info.hyperlink_directory = "/data/changed";
		// Writes the change with the same flags that were used to read it.
		owi.obj.set_WorkspaceInfo(info, WorkspaceModel.wsFlags);
		model.closeWorkspace(owi);

		RestoreWorkspaceDialog dialog = new RestoreWorkspaceDialog(app, base);
		JTextField path = components(dialog, JTextField.class).get(0);
		SwingUtilities.invokeAndWait(() -> path.setText(backup.getPath()));
		// RestoreThread is an inner class made from the dialog and reads the path typed into it;
		// the dialog itself is never shown.
		RestoreWorkspaceDialog.RestoreThread restore = dialog.new RestoreThread();
		restore.start();
		restore.join();
		dialog.dispose();
		owi = model.openWorkspace(base);
		assertEquals(backedUp, owi.obj.get_WorkspaceInfo(WorkspaceModel.wsFlags).hyperlink_directory);
		model.closeWorkspace(owi);
	}

	@Test
	public void createsASimpleAttribute() throws Exception {
		WorkspaceAttributesDialog attributes = new WorkspaceAttributesDialog(app, base);
		SwingUtilities.invokeLater(() -> attributes.setVisible(true));
		// Clicks New, types Priority into the definition dialog and confirms it; Online is then
		// chosen in the dialog that follows.
		create(showing(WorkspaceAttributesDialog.class), "UDA_DLG_NEW_BTN", CreateUDADefinitionDialog.class, "Priority");
		click(showing(UDAOfflineDialog.class), "Online");
		JTable table = components(attributes, JTable.class).get(0);
		waitFor(() -> column(table.getModel(), 0).contains("Priority"));
		// offline, DBEdit runs between a stop and a start of the workspace's server: the dialog's open ends with the stop
		assertTrue(servers.stopServer("ApplicationServer." + base.ProcessID));
		assertTrue(servers.startServer("ApplicationServer." + base.ProcessID, 30));
		// The server's restart must leave no user on the workspace process.
		assertEquals(0, app.getConnection().getPlatoWorkspaceManager().GetUserOfWorkspaceProcess("ApplicationServer." + base.ProcessID));
		click(attributes, "UDA_DLG_CLOSE_BTN");
	}

	@Test
	public void createsAnEnumTypeWithElements() throws Exception {
		WorkspaceEnumTypesDialog enumTypes = new WorkspaceEnumTypesDialog(app, base);
		JTree tree = showTree(enumTypes);
		// Creating with the root selected makes the type Severity with the element low.
		create(enumTypes, "ENUMTYPE_DLG_CREATE_BTN", CreateEnumTypeDialog.class, "Severity", "low");
		waitFor(() -> select(tree, "Severity"));
		// With Severity selected, the same button opens a name dialog for a further element, high.
		create(enumTypes, "ENUMTYPE_DLG_CREATE_BTN", NameDescriptionDialog.class, "high");
		waitFor(() -> select(tree, "high"));
		Object severity = tree.getSelectionPath().getParentPath().getLastPathComponent();
		// Severity must then hold two elements, low and high.
		assertEquals(2, tree.getModel().getChildCount(severity));
		click(enumTypes, "ENUMTYPE_DLG_CLOSE_BTN");
	}

	@Test
	public void createsAnExtraMenu() throws Exception {
		UserDefinedMenusDialog menus = new UserDefinedMenusDialog(app, base);
		JTree tree = showTree(menus);
		create(menus, "EXTRAMENU_DLG_CREATE_MENU_BTN", CreateMenuDialog.class, "Tools");
		waitFor(() -> select(tree, "Tools"));
		click(menus, "EXTRAMENU_DLG_CLOSE_BTN");
	}

	@Test
	public void grantsAndRemovesARight() throws Exception {
		// readRight(null) only reads the right; true and false grant and remove it, and each
		// result is checked by reading again in a new dialog.
		assertFalse(readRight(null));
		readRight(true);
		assertTrue(readRight(null));
		readRight(false);
		assertFalse(readRight(null));
	}

	/** the adjust dialog copies an enum type of Base into the target workspace */
	@Test
	public void adjustCopiesAnEnumType() throws Exception {
		OPEN_WS_INFO owi = model.openWorkspace(base);
		// Base gets the enum type Phase, and the adjust dialog must copy it into Target.
		owi.obj.CreateEnumType("Phase", "", null, 0);
		model.closeWorkspace(owi);
		model.closeWorkspace(model.ro_createWorkspace("Target", "TAR", "", Language.langEnglish));
		AdjustWorkspaceDialog adjust = new AdjustWorkspaceDialog(app, true, base);
		SwingUtilities.invokeLater(() -> adjust.setVisible(true));
		JList<?> targets = components(showing(AdjustWorkspaceDialog.class), JList.class).get(0);
		SwingUtilities.invokeAndWait(() -> targets.setSelectedValue("Target", false));
		click(adjust, "ADJUST_WS_DLG_ENUMTYPES_CHKBOX");
		click(adjust, "USER_DLG_OK_BTN");
		// The dialog closes itself once the copy is done, which is waited for before Target is
		// read.
		waitFor(() -> !adjust.isDisplayable());
		OPEN_WS_INFO target = model.openWorkspace(workspace("Target"));
		ENUMTYPE_INFO[] types = target.obj.EnumEnumTypes(-1);
		model.closeWorkspace(target);
		assertTrue(Arrays.stream(types).anyMatch(t -> t.appservbase.base.name.equals("Phase")));
	}

	/** the workers dialog enters the checked users into the worker enumeration of Base */
	@Test
	public void workersGetTheCheckedUsers() throws Exception {
		AdjustUserDialog workers = new AdjustUserDialog(app, true, app, base);
		SwingUtilities.invokeLater(() -> workers.setVisible(true));
		// All users are checked, and start enters them as workers.
		click(showing(AdjustUserDialog.class), "AdjustUserDialog.button.all");
		click(workers, "AdjustUserDialog.button.start");
		click(showing(TextViewer.class), "OK"); // the log
		waitFor(() -> !workers.isDisplayable());
		OPEN_WS_INFO owi = model.openWorkspace(base);
		// The worker enumeration is found by system_id 110.
		ENUMTYPE_INFO worker = Arrays.stream(owi.obj.EnumEnumTypes(-1)).filter(t -> t.system_id == 110).findFirst().get();
		ENUMELEMENT_INFO[] elements = IEnumTypeHelper.narrow(worker.appservbase.base.obj).EnumEnumElements(-1);
		model.closeWorkspace(owi);
		assertTrue(Arrays.stream(elements).anyMatch(e -> e.appservbase.base.name.equals("Administrator")));
	}

	/** the test-executions dialog lists the TPA workspaces and reads the TPA server's job list, which is empty */
	@Test
	public void testExecutionsReadTheJobList() throws Exception {
		tpaWorkspace("Monitored");
		click(app, "WorkspacePanel.button.tests");
		TestExecutionsDialog executions = showing(TestExecutionsDialog.class); // an error of the job list would show before it
		ListModel<?> list = components(executions, JList.class).get(0).getModel();
		List<Object> names = new ArrayList<Object>();
		for (int i = 0; i < list.getSize(); i++) {
			names.add(list.getElementAt(i).toString());
		}
		assertTrue(names.contains("Monitored"));
		assertFalse(names.contains("Base"));
		// No rows, since the job list is empty.
		assertEquals(0, components(executions, JTable.class).get(0).getRowCount());
		click(executions, "TestExecutionsDialog.buttonExit.text");
		waitFor(() -> !executions.isDisplayable());
		app.getConnection().getPlatoTPAManagement().StopTPAServer(); // the other tests make plain workspaces
	}

	/** the TPA configuration of the selected workspace configures its TPA workspace only */
	@Test
	public void configuresTheSelectedTPAWorkspace() throws Exception {
		tpaWorkspace("Unselected");
		tpaWorkspace("Selected");
		SwingUtilities.invokeAndWait(() -> {
			app.theWorkspacePanel.update();
			// The model row of Selected is mapped to the view, since the table may be sorted or
			// filtered.
			int row = panelTable().convertRowIndexToView(column(panelTable().getModel(), 0).indexOf("Selected"));
			panelTable().setRowSelectionInterval(row, row);
		});
		click(app, "WorkspacePanel.button.tpa");
		// The all-selected button configures the TPA workspaces of the selected rows; the TPA log
		// must then name Selected and not Unselected.
		click(showing(ConfigTPADialog.class), "ConfigTPADialog.button.allselected");
		ITPAManagement tpa = app.getConnection().getPlatoTPAManagement();
		waitFor(() -> tpa.GetLog("stdout", 0, 0, new IntHolder()).contains("TPA workspace 'Selected' configured"));
		assertFalse(tpa.GetLog("stdout", 0, 0, new IntHolder()).contains("'Unselected' configured"));
		tpa.StopTPAServer();
	}

	/** starts Demo's TPA server, with its TPA environment made first, and makes the TPA workspace (the calls of the workspace create with TPA) */
	private static void tpaWorkspace(String name) throws Exception {
		ITPAManagement tpa = app.getConnection().getPlatoTPAManagement();
		if (!tpa.ExistTPAEnvironment()) {
			tpa.CreateTPAEnvironment();
		}
		// The TPA server is started before the workspace is created.
		tpa.StartTPAServer();
		TEMPLATE_PARAM param = new TEMPLATE_PARAM("name", name, "", "", "name", TYPE_INFO.tString, true, true, true, false, false);
		// The creation is expected to return 200; the StringHolder takes a second result, which is
		// not read here.
		assertEquals(200, tpa.CreateTPAWorkspace(app.getConnection().getCSAlive().getClientInfo(), new TEMPLATE_PARAM[] { param }, new StringHolder()));
		waitFor(() -> app.getConnection().IsTPARunning());
	}

	/** the Workspaces tab's table */
	private static JTable panelTable() {
		// First table in the tab's component tree.
		return components(app.theWorkspacePanel, JTable.class).get(0);
	}

	/** the read right of the group Webline on the base workspace in the rights dialog; a given right is then stored */
	private static boolean readRight(Boolean read) throws Exception {
		RightsDialog rights = new RightsDialog(app, base);
		TableModel table = components(rights, JTable.class).get(0).getModel();
		// The row is found by the group name in column 1, and column 2 holds the read right as a
		// Boolean.
		int row = column(table, 1).indexOf("Webline");
		// Read before any change, so readRight(true) returns the previous value, not the new one.
		boolean right = (Boolean) table.getValueAt(row, 2);
		if (read != null) {
			SwingUtilities.invokeAndWait(() -> table.setValueAt(read, row, 2));
			click(rights, "WS_RIGHTS_DLG_OK_BTN");
			waitFor(() -> !rights.isDisplayable());
		}
		// Disposed in both cases, since the dialog is built even when the right is only read.
		rights.dispose();
		return right;
	}

	/** starts the create thread and confirms its dialog with the name; returns the dialog */
	private static CreateWorkspaceDialog createWorkspace(String name) throws Exception {
		new WorkspaceCreateThread(app, model).start();
		CreateWorkspaceDialog dialog = showing(CreateWorkspaceDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			dialog.workspaceNameTextField.setText(name);
			// The short name is the first three letters upper-cased; for example, Alpha gives ALP.
			dialog.workspaceShortNameTextField.setText(name.substring(0, 3).toUpperCase());
			dialog.hyperlinkDirectoryTextField.setText("/data/" + name);
		});
		// OK is sent with invokeLater, so a message it opens, such as the one for a duplicate
		// name, does not block the test thread.
		SwingUtilities.invokeLater(() -> dialog.okButtonActionPerformed(null));
		return dialog;
	}

	/** shows the modal dialog and selects the root of its tree */
	private static JTree showTree(Window dialog) throws Exception {
		SwingUtilities.invokeLater(() -> dialog.setVisible(true));
		// The table-independent lookup takes the first showing dialog of the same class, which
		// must be this one.
		JTree tree = components(showing(dialog.getClass()), JTree.class).get(0);
		// Row 0 is the root, so a create from it makes a top-level entry.
		SwingUtilities.invokeAndWait(() -> tree.setSelectionRow(0));
		return tree;
	}

	/** clicks the button of the window, types the texts into the dialog it opens and confirms it */
	private static void create(Window window, String button, Class<? extends Window> dialogType, String... texts) throws Exception {
		click(window, button);
		// showing returns the first showing window of the type, so only one dialog of that type
		// should be open.
		Window dialog = showing(dialogType);
		type(dialog, texts);
		click(dialog, "USER_DLG_OK_BTN");
	}

	/**
	 * Gives null when no workspace of Demo has the name; each call asks the model for the list
	 * again.
	 */
	private static WORKSPACE_ADMIN_INFO workspace(String name) {
		for (WORKSPACE_ADMIN_INFO wai : model.getWSList("Demo")) {
			if (wai.WSName.equals(name)) {
				return wai;
			}
		}
		return null;
	}

	private static List<Object> column(TableModel table, int column) {
		List<Object> values = new ArrayList<Object>();
		for (int row = 0; row < table.getRowCount(); row++) {
			values.add(table.getValueAt(row, column));
		}
		return values;
	}

	/** selects the tree node with the name; false if there is none */
	private static boolean select(JTree tree, String name) throws Exception {
		// Depth-first search from the root; when nothing is found, the null path clears the
		// selection and false lets waitFor try again.
		TreePath path = find(tree.getModel(), new TreePath(tree.getModel().getRoot()), name);
		SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(path));
		return path != null;
	}

	private static TreePath find(TreeModel tree, TreePath path, String name) {
		// Nodes are compared by their toString, the root included.
		if (path.getLastPathComponent().toString().equals(name)) {
			return path;
		}
		for (int i = 0; i < tree.getChildCount(path.getLastPathComponent()); i++) {
			TreePath found = find(tree, path.pathByAddingChild(tree.getChild(path.getLastPathComponent(), i)), name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** types the texts into the window's text fields, in order */
	private static void type(Window window, String... texts) throws Exception {
		// The fields are filled in component order, so every text needs a field; more texts than
		// fields end in an index error.
		List<JTextField> fields = components(window, JTextField.class);
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < texts.length; i++) {
				fields.get(i).setText(texts[i]);
			}
		});
	}
}
