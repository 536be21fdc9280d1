package de.cynotia.administration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.cynotia.orbconnection.Services;
import de.cynotia.util.StoreWindowPosition;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.beans.XMLDecoder;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.tools.ToolProvider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The client starts against the services and builds every tab without a missing resource; a plugin jar
 * somewhere under ./plugins is loaded by the PluginLoader and added by AdminClient.addPlugin as a tab before About;
 * the logon-dependent plugin tab, not About, is off while nobody is logged on. The About tab shows the version
 * and the interface version. Help opens the window of its help set. Support Mail serves the events while CheckEnv.bat runs. Exit stores the window position and
 * ends the client. -verbose prints the version and exits.
 * PluginLoader looks at ./plugins of the working directory, so the client runs in a second JVM (main below) started
 * once in a temporary directory, which is also its home for the stored window position.
 */
public class AdminClientStartTest {

	private static final String PLUGIN = "package de.cynotia.administration.plugins;\n"
			+ "public class HelloPlugin implements de.cynotia.administration.IAdminClientPlugin {\n"
			+ "  private javax.swing.JLabel label;\n"
			+ "  public void initialize(de.cynotia.administration.IAdminClient client) { label = new javax.swing.JLabel(\"Hello\"); }\n"
			+ "  public String getName() { return \"Hello\"; }\n"
			+ "  public javax.swing.Icon getIcon() { return null; }\n"
			+ "  public java.awt.Component getPanel() { return label; }\n"
			+ "  public String getToolTip() { return \"Example plugin\"; }\n"
			+ "  public boolean isLogonDependent() { return true; }\n"
			+ "  public boolean isContextDependent() { return false; }\n"
			+ "  public void update() { }\n"
			+ "}\n";

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static String out;

	@BeforeClass
	public static void startClient() throws Exception {
		String cp = System.getProperty("java.class.path");
		File src = new File(tmp.newFolder("src"), "HelloPlugin.java");
		Files.write(src.toPath(), PLUGIN.getBytes("UTF-8"));
		File classes = tmp.newFolder("classes");
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", cp, "-d", classes.getPath(),
				src.getPath()));
		String entry = "de/cynotia/administration/plugins/HelloPlugin.class";
		JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(tmp.newFolder("plugins", "example"),
				"hello.jar")));
		jar.putNextEntry(new JarEntry(entry));
		jar.write(Files.readAllBytes(new File(classes, entry).toPath()));
		jar.close();

		File checkEnv = new File(tmp.getRoot(), "CheckEnv.bat");
		Files.write(checkEnv.toPath(), Arrays.asList("#!/bin/sh", "sleep 3", "echo analysis.zip >&2"));
		checkEnv.setExecutable(true);
		Services.start();
		List<String> args = new ArrayList<String>(Arrays.asList(Services.jvmArgs()));
		args.addAll(Arrays.asList("-Duser.home=" + tmp.getRoot(), AdminClientStartTest.class.getName()));
		out = java("client", args);
	}

	@AfterClass
	public static void stopServices() throws Exception {
		Services.stop();
	}

	@Test
	public void startBuildsEveryTabAndAddsPluginTab() throws Exception {
		assertTrue(out, out.contains("tabs: [Contexts, Workspaces, Users, User Administration, Hello, About]"));
		assertTrue(out, out.contains("enabled: [true, false, false, false, false, true]"));
		assertFalse(out, out.contains("MissingResourceException") || out.contains("Resource not found"));
	}

	@Test
	public void aboutShowsVersionAndInterfaceVersion() {
		assertTrue(out, out.contains("Adminclient Version: 11.0.702.3550"));
		assertTrue(out, out.contains("Interface Version   : " + Constants.INTERFACE_VERSION_LONG + "\n"));
	}

	@Test
	public void helpOpensTheWindowOfItsHelpSet() {
		assertTrue(out, out.contains("windows after Help: [AdminClient, AdminClient Help]"));
	}

	@Test
	public void supportMailServesTheEventsDuringTheAnalysis() {
		assertTrue(out, out.contains("events during the analysis: served"));
	}

	@Test
	public void exitStoresTheWindowPositionAndEnds() throws Exception {
		assertTrue(out, out.endsWith("exit: 0"));
		XMLDecoder stored = new XMLDecoder(new FileInputStream(new File(tmp.getRoot(), StoreWindowPosition.MainWindowProps)));
		stored.readObject();
		assertEquals(new Point(37, 41), stored.readObject());
		stored.close();
	}

	@Test
	public void verbosePrintsTheVersionAndExits() throws Exception {
		String verbose = java("verbose", Arrays.asList(AdminClient.class.getName(), "-verbose"));
		assertTrue(verbose, verbose.contains("AdminClient Version 11.0.702.3550\n"));
		assertTrue(verbose, verbose.endsWith("exit: 0") && !verbose.contains("Initializing ORB"));
	}

	/** runs java with the test's class path in the temporary directory: its output, then "exit: " and its exit code */
	private static String java(String name, List<String> args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path")));
		command.addAll(args);
		File output = new File(tmp.getRoot(), name + ".out");
		Process p = new ProcessBuilder(command).directory(tmp.getRoot()).redirectErrorStream(true).redirectOutput(output).start();
		if (!p.waitFor(2, TimeUnit.MINUTES))
			p.destroyForcibly().waitFor();
		return new String(Files.readAllBytes(output.toPath()), "UTF-8") + "exit: " + p.exitValue();
	}

	/** Runs in the temporary directory: the real client start, its tabs and About text, then Help, then the support mail with its analysis, then Exit. */
	public static void main(String[] args) throws Exception {
		final AdminClient client = new AdminClient(new String[0]);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				List<String> titles = new ArrayList<String>();
				List<Boolean> enabled = new ArrayList<Boolean>();
				for (int i = 0; i < client.theTabbedPane.getTabCount(); i++) {
					titles.add(client.theTabbedPane.getTitleAt(i));
					enabled.add(client.theTabbedPane.isEnabledAt(i));
				}
				System.out.println("tabs: " + titles);
				System.out.println("enabled: " + enabled);
				System.out.println("about: " + find(find(client.theTabbedPane, AboutPanel.class, null), JTextArea.class, null).getText());
			}
		});
		click(client, "HELP_BTN");
		SwingUtilities.invokeAndWait(new Runnable() { // after Help's window, or within an error dialog
			public void run() {
				List<String> titles = new ArrayList<String>();
				for (Window window : Window.getWindows())
					if (window.isShowing())
						titles.add(window instanceof Frame ? ((Frame) window).getTitle() : ((Dialog) window).getTitle());
				System.out.println("windows after Help: " + titles);
				client.setLocation(37, 41);
			}
		});
		AbstractButton supportMail = find(client.getContentPane(), AbstractButton.class, "Support Mail");
		SwingUtilities.invokeLater(() -> supportMail.doClick());
		JOptionPane question = null;
		while (question == null) {
			Thread.sleep(100);
			for (Window window : Window.getWindows())
				question = window.isShowing() && window instanceof Dialog && "Analysis Data".equals(((Dialog) window).getTitle())
						? find((Dialog) window, JOptionPane.class, null) : question;
		}
		question.setValue(JOptionPane.YES_OPTION);
		Thread.sleep(1000); // CheckEnv.bat runs for 3 s
		long start = System.currentTimeMillis();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		System.out.println("events during the analysis: " + (System.currentTimeMillis() - start < 1000 ? "served" : "blocked"));
		Thread.sleep(3000);
		click(client, "EXIT_BTN");
		Thread.sleep(60000);
		System.out.println("Exit did not end the client");
		System.exit(1);
	}

	/** clicks the button of the window with the bundle key's text; a dialog it opens does not block */
	private static void click(AdminClient client, String key) {
		final AbstractButton button = find(client.getContentPane(), AbstractButton.class, AdminClient.rb.getString(key));
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
	}

	/** the first component of the type in the container, a button only with the text if one is given */
	private static <T extends Component> T find(Container container, Class<T> type, String text) {
		for (Component component : container.getComponents()) {
			if (type.isInstance(component) && (text == null || text.equals(((AbstractButton) component).getText())))
				return type.cast(component);
			T found = component instanceof Container ? find((Container) component, type, text) : null;
			if (found != null)
				return found;
		}
		return null;
	}
}
