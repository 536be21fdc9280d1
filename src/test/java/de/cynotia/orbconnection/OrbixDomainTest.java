/*
 * Exercises the client's view of an Orbix domain end to end, against naming and Orbix services
 * that Services launches as child processes before all tests and stops after them. One ORB
 * connection and one ServerManager are built once and shared by every test. Processes, scopes and
 * port ranges that one test creates stay in the domain for later tests, so each test uses its own
 * server or scope name. Processes are registered as SQS.Demo.Server.<name>, and ServerManager then
 * starts, stops, disables or reads them by the bare name.
 */
package de.cynotia.orbconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.iona.corba.IT_IMRAdmin.ProcessEntry;
import com.iona.corba.IT_IMRAdmin.ProcessPackage.StartupMode;
import com.iona.corba.IT_LocationCommon.StartUpInformation;
import com.jgoodies.looks.plastic.PlasticLookAndFeel;

import de.cynotia.orbconnection.ServerManager.DeclarationLevel;
import de.cynotia.orbconnection.ServerManager.PortRangeHolder;
import de.cynotia.util.ScopeBrowserDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;

/**
 * The Orbix domain as the client uses it (processes, contexts, scopes, port ranges, status bar), against the naming
 * service and the Orbix stand-in: processes of the implementation repository, the contexts' active state,
 * configuration scopes and port ranges.
 */
public class OrbixDomainTest {

	/**
	 * Shared by all tests and set once in startServices.
	 */
	private static OrbConnection connection;
	private static ServerManager serverManager;

	@BeforeClass
	public static void startServices() throws Exception {
		// Must run first: it launches the services and sets the ORBInitRef system properties the
		// connection below relies on.
		Services.start();
		new ArgumentManager(null);
		connection = new OrbConnection(new String[0], "AdminClient");
		connection.preConnectToORB();
		serverManager = new ServerManager(connection);
		// Selects Demo on the manager and binds it as a new naming context, so the context exists
		// for the tests; bind_new_context fails if the name is already bound, which holds here
		// because this runs once per class.
		serverManager.setContext("Demo");
		NamingContextExt ns = NamingContextExtHelper.narrow(connection.getORB().resolve_initial_references("NameService"));
		ns.bind_new_context(ns.to_name("Demo"));
	}

	@AfterClass
	public static void stopServices() throws Exception {
		// Destroys the child processes and deletes their temporary directory, so a later test
		// class starts from nothing.
		Services.stop();
	}

	/** registers SQS.Demo.Server.<server> as "sleep 60", the way ServerDetailsDialog creates a process */
	private static void addProcess(String server) {
		// get(0) takes the first node daemon and throws if the domain lists none; the empty
		// strings and arrays fill the remaining createProcess parameters.
		ICorbaProcessManager processManager = connection.getCorbaProcessManager();
		String nodeDaemon = processManager.getAllNodeDaemons().get(0).name;
		processManager.createProcess("SQS.Demo.Server." + server, "", StartupMode.ON_DEMAND, nodeDaemon, "sleep",
				new String[] { "60" }, new String[0], "", "", "", ".", "", new byte[0][]);
	}

	@Test
	public void statusBarShowsDomainAndHostOfTheLocator() {
		assertEquals("test", connection.getCorbaDomainName());
		assertEquals("127.0.0.1", connection.getCorbaDomainHost());
	}

	@Test
	public void contextIsActiveWhileItsManagementServerRuns() throws Exception {
		addProcess("ManagementServer");

		// The context's active state follows its ManagementServer process: it must read true after
		// the start and false after the stop; the first listed context is checked by name to be
		// Demo.
		assertTrue(serverManager.startServer("ManagementServer", 0));
		ContextHolder demo = connection.getContextManager().getAllContexts().get(0);
		assertEquals("Demo", demo.name);
		assertTrue(demo.active);
		assertTrue(serverManager.stopServer("ManagementServer"));
		assertFalse(connection.getContextManager().isContextActive("Demo"));
	}

	/** the Details dialog writes the arguments back as -Name value pairs, the known ones first, the rest sorted */
	@Test
	public void processStartsAgainWithEditedArguments() throws Exception {
		// The script registers ApplicationServer.0001 for Demo; its exit code must be 0 before the
		// process can be read.
		assertEquals(0, Services.run("stubs/run/PrepareBGServer.sh", "-fi", "-Server", "AS", "-ServerContext", "Demo", "-ProcessNumber", "1", "-f"));
		ProcessEntry entry = serverManager.getServerProcess("ApplicationServer.0001");
		StartUpInformation info = entry.ref.startup_info();
		Map<String, String> known = new LinkedHashMap<String, String>(), rest = new TreeMap<String, String>();
		rest.put("Trace", "on");
		// Splits the startup arguments into -Name value pairs: a name followed by a token not
		// starting with "-" takes it as value and skips it with ++i, otherwise the value is "1".
		// For example, "-bg -ServerContext Demo" gives bg=1 and ServerContext=Demo. bg,
		// ServerContext and ProcessNumber keep their order; all others go into the sorted map that
		// already holds Trace=on, so a Trace argument would replace that value.
		for (int i = 0; i < info.arguments.length; i++)
			if (info.arguments[i].startsWith("-"))
				(info.arguments[i].matches("-(bg|ServerContext|ProcessNumber)") ? known : rest).put(info.arguments[i].substring(1),
						i + 1 < info.arguments.length && !info.arguments[i + 1].startsWith("-") ? info.arguments[++i] : "1");
		List<String> args = new ArrayList<String>();
		for (Map<String, String> part : Arrays.asList(known, rest))
			for (Map.Entry<String, String> e : part.entrySet())
				args.addAll(Arrays.asList("-" + e.getKey(), e.getValue()));
		// Only the argument list changes; every other startup field is passed back as it was read.
		connection.getCorbaProcessManager().modifyProcess(entry, entry.ref.description(), entry.ref.startup_mode(), info.node_daemon,
				info.pathname, args.toArray(new String[0]), info.env_variables, info.user, info.group, info.file_creation_permissions,
				info.current_directory, info.resource_limits, info.security_details);

		assertTrue(serverManager.startServer("ApplicationServer.0001", 30));
		assertTrue(serverManager.stopServer("ApplicationServer.0001"));
	}

	/** a variable of the process's own scope wins over the same variable of the context's scope */
	@Test
	public void serverVariablesOfTheProcessScopeWinOverTheContexts() {
		addProcess("Vars");
		IScopeManager scopes = connection.getScopeManager();
		scopes.createScope("SQS.Demo.Vars");
		// SQS_level is defined both in the process scope and in the context scope SQS.Demo;
		// getServerVariables reports it under the key -Level, and the process scope's value must
		// win.
		assertTrue(scopes.addValue("SQS.Demo.Vars", "SQS_level", "server"));
		assertTrue(scopes.addValue("SQS.Demo", "SQS_level", "context"));

		assertEquals("server", serverManager.getServerVariables("Vars").get("-Level"));
	}

	@Test
	public void disabledProcessDoesNotStart() {
		addProcess("LicenseManager");
		// Once disabled, the start is refused and the server stays inactive.
		serverManager.disableServer("LicenseManager");

		assertFalse(serverManager.startServer("LicenseManager", 0));
		assertFalse(serverManager.isServerActive("LicenseManager"));
	}

	@Test
	public void scopeValuesAreCreatedReadRenamedAndRemoved() {
		IScopeManager scopes = connection.getScopeManager();
		assertTrue(scopes.createScope("SQS.Demo.Server.Srv"));
		assertTrue(scopes.addValue("SQS.Demo.Server.Srv", "TPAConfig:StartPort", "8080"));

		// renameContext changes the prefix before ":", so TPAConfig:StartPort becomes
		// TPA:StartPort; after the scope rename the value is read from Srv2, and removing the
		// prefix TPA deletes it.
		assertTrue(scopes.renameContext("SQS.Demo.Server.Srv", "TPAConfig", "TPA"));
		assertTrue(scopes.renameScope("SQS.Demo.Server.Srv", "SQS.Demo.Server.Srv2"));
		assertEquals(Arrays.asList("SQS.Demo.Server.Srv2"), scopes.getAllSubScopes("SQS.Demo.Server"));
		assertEquals("8080", scopes.getValueFromScope("SQS.Demo.Server.Srv2", "TPA:StartPort"));
		assertTrue(scopes.removeValue("SQS.Demo.Server.Srv2", "TPA"));
		assertNull(scopes.getValueFromScope("SQS.Demo.Server.Srv2", "TPA:StartPort"));
	}

	/** a value renamed in the scope browser (the new value is added, then the old one removed) keeps the new value */
	@Test
	public void scopeBrowserRenamesAValue() throws Exception {
		IScopeManager scopes = connection.getScopeManager();
		assertTrue(scopes.createScope("SQS.Browsed.Server.Srv"));
		assertTrue(scopes.addValue("SQS.Browsed.Server.Srv", "Timeout", "25"));
		UIManager.setLookAndFeel(new PlasticLookAndFeel()); // the client's look and feel, as AdminClient sets it
		ScopeBrowserDialog[] dialog = new ScopeBrowserDialog[1];
		// Built on the event thread; the one-element array carries the dialog out of the lambda.
		SwingUtilities.invokeAndWait(() -> dialog[0] = new ScopeBrowserDialog(connection, connection, "SQS.Browsed.Server.Srv", true));
		ScopeBrowserDialog browser = dialog[0];
		SwingUtilities.invokeLater(() -> browser.setVisible(true));
		// Waits up to 100 × 100 ms, that is 10 s, for the dialog to show.
		for (int i = 0; i < 100 && !browser.isShowing(); i++)
			Thread.sleep(100);
		JTree tree = find(browser, JTree.class);
		// Each pass must leave the stored value reading "30"; the second pass enters 030, which
		// names the same number.
		for (String[] rename : new String[][] { { "25", "30" }, { "30", "030" } }) { // the second to the same value
			TreePath[] value = new TreePath[1];
			SwingUtilities.invokeAndWait(() -> {
				// getRowCount is read again on each loop, so rows that expanding reveals are
				// visited too; the last row whose label starts with "[<old> - " is kept.
				for (int row = 0; row < tree.getRowCount(); row++) {
					tree.expandRow(row);
					if (tree.getPathForRow(row).getLastPathComponent().toString().startsWith("[" + rename[0] + " - "))
						value[0] = tree.getPathForRow(row);
				}
				Rectangle bounds = tree.getPathBounds(value[0]);
				// A right-button click just inside the node's bounds opens the tree's context
				// menu.
				tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, bounds.x + 1, bounds.y + 1, 1, false, MouseEvent.BUTTON3));
			});
			SwingUtilities.invokeAndWait(() -> {
				// Reaches the popup through the first JMenuItem found in the dialog and clicks its
				// "Rename..." sibling.
				for (Component item : find(browser, JMenuItem.class).getParent().getComponents())
					if (item instanceof JMenuItem && ((JMenuItem) item).getText().equals("Rename..."))
						((JMenuItem) item).doClick();
			});
			SwingUtilities.invokeAndWait(() -> {
				// The editor's text field receives the new value, and stopEditing commits it.
				tree.startEditingAtPath(value[0]); // the click on the node after "Rename..."
				find(tree, JTextField.class).setText(rename[1]);
				tree.stopEditing();
			});
			// The message names the old value whose rename failed.
			assertEquals(rename[0] + " renamed", "30", String.valueOf(scopes.getValueFromScope("SQS.Browsed.Server.Srv", "Timeout")));
		}
		SwingUtilities.invokeAndWait(() -> browser.dispose());
	}

	/** the first component of the type in the container */
	private static <T extends Component> T find(Container container, Class<T> type) {
		// Searches depth-first in component order and returns null when nothing matches.
		for (Component component : container.getComponents()) {
			T found = type.isInstance(component) ? type.cast(component)
					: component instanceof Container ? find((Container) component, type) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void portRangeIsSetAndRemoved() {
		assertTrue(serverManager.setPortRange(DeclarationLevel.SERVER, "SQS.Demo.Server",
				new PortRangeHolder("20000", "20100", DeclarationLevel.SERVER)));
		// Reads back the upper bound 20100 at server level; after removal the same query must give
		// -1.
		assertEquals(20100, serverManager.getPortRange("SQS.Demo.Server", DeclarationLevel.SERVER).getTo());

		assertTrue(serverManager.removePortRange("SQS.Demo.Server"));
		assertEquals(-1, serverManager.getPortRange("SQS.Demo.Server", DeclarationLevel.SERVER).getTo());
	}
}
