package de.cynotia.administration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.cynotia.orbconnection.Services;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.swing.SwingUtilities;
import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * J01: the client starts against the services and builds every tab without a missing resource; J04: a plugin jar
 * somewhere under ./plugins is loaded by the PluginLoader and added by AdminClient.addPlugin as a tab before About;
 * the logon-dependent plugin tab, not About, is off while nobody is logged on.
 * PluginLoader looks at ./plugins of the working directory, so the client runs in a second JVM (main below) started
 * in a temporary directory.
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

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void stopServices() throws Exception {
		Services.stop();
	}

	@Test
	public void startBuildsEveryTabAndAddsPluginTab() throws Exception {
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

		Services.start();
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp", cp));
		command.addAll(Arrays.asList(Services.jvmArgs()));
		command.add(getClass().getName());
		Process p = new ProcessBuilder(command).directory(tmp.getRoot()).redirectErrorStream(true).start();
		String out = new Scanner(p.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		assertTrue(out, p.waitFor(2, TimeUnit.MINUTES));
		assertTrue(out, out.contains("tabs: [Contexts, Workspaces, Users, User Administration, Hello, About]"));
		assertTrue(out, out.contains("enabled: [true, false, false, false, false, true]"));
		assertFalse(out, out.contains("MissingResourceException") || out.contains("Resource not found"));
	}

	/** Runs in the temporary directory: the real client start, then the titles of its tabs. */
	public static void main(String[] args) throws Exception {
		final AdminClient client = new AdminClient(new String[0]);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				client.theStatusModel.update();
				List<String> titles = new ArrayList<String>();
				List<Boolean> enabled = new ArrayList<Boolean>();
				for (int i = 0; i < client.theTabbedPane.getTabCount(); i++) {
					titles.add(client.theTabbedPane.getTitleAt(i));
					enabled.add(client.theTabbedPane.isEnabledAt(i));
				}
				System.out.println("tabs: " + titles);
				System.out.println("enabled: " + enabled);
			}
		});
		System.exit(0);
	}
}
