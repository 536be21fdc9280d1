package de.cynotia.administration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * J04: a plugin jar somewhere under ./plugins is loaded by the PluginLoader and handed to the host's addPlugin, which
 * initializes it and adds its tab. PluginLoader looks at ./plugins of the working directory, so the loader runs in a
 * second JVM (main below) started in a temporary directory.
 */
public class PluginLoaderTest {

	private static final String PLUGIN = "package de.cynotia.administration.plugins;\n"
			+ "public class HelloPlugin implements de.cynotia.administration.IAdminClientPlugin {\n"
			+ "  private javax.swing.JLabel label;\n"
			+ "  public void initialize(de.cynotia.administration.IAdminClient client) { label = new javax.swing.JLabel(\"Hello\"); }\n"
			+ "  public String getName() { return \"Hello\"; }\n"
			+ "  public javax.swing.Icon getIcon() { return null; }\n"
			+ "  public java.awt.Component getPanel() { return label; }\n"
			+ "  public String getToolTip() { return \"Example plugin\"; }\n"
			+ "  public boolean isLogonDependent() { return false; }\n"
			+ "  public boolean isContextDependent() { return false; }\n"
			+ "  public void update() { }\n"
			+ "}\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void pluginJarUnderPluginsIsAddedAsTab() throws Exception {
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

		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", cp, getClass().getName())
				.directory(tmp.getRoot()).redirectErrorStream(true).start();
		String out = new Scanner(p.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		assertEquals(out, 0, p.waitFor());
		assertTrue(out, out.contains("tab added: Hello (initialized, panel javax.swing.JLabel)"));
	}

	/** Runs in the temporary directory: the real PluginLoader with a host that adds the tab of each plugin. */
	public static void main(String[] args) {
		IAdminClient host = (IAdminClient) Proxy.newProxyInstance(IAdminClient.class.getClassLoader(),
				new Class<?>[] { IAdminClient.class }, (proxy, method, a) -> {
					if (method.getName().equals("addPlugin")) {
						IAdminClientPlugin plugin = (IAdminClientPlugin) a[0];
						plugin.initialize((IAdminClient) proxy);
						System.out.println("tab added: " + plugin.getName() + " (initialized, panel "
								+ plugin.getPanel().getClass().getName() + ")");
					}
					return null;
				});
		new PluginLoader(host).init();
	}
}
