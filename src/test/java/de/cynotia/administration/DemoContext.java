package de.cynotia.administration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.cynotia.orbconnection.OrbConnection;
import de.cynotia.orbconnection.ServerManager;
import de.cynotia.orbconnection.Services;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Starts the stand-in of the product's server for tests: the services (Services), the context Demo registered by
 * stubs/run/PrepareBGServer.sh with a sample installation in the services' temporary directory (stubs/demo.sh
 * install), and an AdminClient with the options of stubs/run-client.sh whose ServerManager starts Demo's
 * ManagementServer. The client runs the product's scripts from user.dir: the directory bin, whose scripts run
 * those of stubs/run with the settings of the services. The other methods drive the client's windows as a user would.
 */
public class DemoContext {

	public static AdminClient start() throws Exception {
		Services.start();
		assertEquals(0, Services.run("stubs/demo.sh", "install"));
		String settings = "";
		for (Map.Entry<String, String> setting : Services.settings().entrySet())
			settings += " " + setting.getKey() + "='" + setting.getValue() + "'";
		File dir = new File(Services.settings().get("STANDIN_DIR"));
		File bin = new File(dir, "bin");
		bin.mkdir();
		// Only executable regular files in stubs/run get a wrapper in bin.
		for (File script : new File("stubs/run").listFiles(f -> f.isFile() && f.canExecute())) {
			File wrapper = new File(bin, script.getName());
			// A wrapper replaces itself with the real script, running it with the services'
			// settings in its environment and passing on all of its arguments.
			Files.write(wrapper.toPath(), Arrays.asList("#!/bin/sh", "exec env" + settings + " '" + script.getAbsolutePath() + "' \"$@\""));
			wrapper.setExecutable(true);
		}
		// The client finds the product's scripts through user.dir, so it must be set before the
		// AdminClient is built.
		System.setProperty("user.dir", bin.getPath());
		String sqs = dir + "/sqs/";
		AdminClient app = new AdminClient(new String[] { "-ServerContext", "Demo", "-NLConfigPath", sqs + "etc", "-DataDir", sqs + "data",
				"-ConfigDir", sqs + "config", "-TemplateDir", sqs + "templates", "-ORBconfig_domains_dir", sqs + "domains",
				"-ORBdomain_name", "test", "-CTXAccess" });
		ServerManager demo = new ServerManager((OrbConnection) app.theOrbConnection);
		demo.setContext("Demo");
		// Demo's ManagementServer must be running, or no test can log on to the context.
		assertTrue(demo.startServer("ManagementServer", 30));
		return app;
	}

	public static void stop() throws Exception {
		Services.stop();
	}

	/** waits up to 30 s for the condition */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// 300 tries of 100 ms give the 30 s, and the last call decides the result.
		for (int i = 0; i < 300 && !condition.call(); i++)
			Thread.sleep(100);
		assertTrue(condition.call());
	}

	/** the first showing window of the type, or component of the type in a showing window, waited for */
	static <T extends Component> T showing(Class<T> type) throws Exception {
		List<T> found = new ArrayList<T>();
		waitFor(() -> {
			for (Window window : Window.getWindows())
				if (window.isShowing())
					found.addAll(type.isInstance(window) ? Arrays.asList(type.cast(window)) : components(window, type));
			return !found.isEmpty();
		});
		return found.get(0);
	}

	static <T extends Component> List<T> components(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component component : container.getComponents()) {
			if (type.isInstance(component))
				found.add(type.cast(component));
			if (component instanceof Container)
				found.addAll(components((Container) component, type));
		}
		return found;
	}

	/** the names in the table's rows (its first column) as shown */
	static List<Object> names(JTable table) {
		List<Object> names = new ArrayList<Object>();
		for (int row = 0; row < table.getRowCount(); row++)
			names.add(table.getValueAt(row, 0));
		return names;
	}

	/** clicks the button or menu item labelled with the text of the bundle key (or the text); a dialog it opens does not block */
	static void click(Container container, String key) {
		// The key is looked up in AdminClient.rb, then in the English bundle; otherwise it is used
		// as the text itself, as with "Save".
		ResourceBundle texts = ResourceBundle.getBundle("de.cynotia.administration.AdminClient_eng");
		String text = AdminClient.rb.containsKey(key) ? AdminClient.rb.getString(key) : texts.containsKey(key) ? texts.getString(key) : key;
		for (AbstractButton button : components(container, AbstractButton.class)) {
			if (text.equals(button.getText())) {
				// invokeLater is used so a modal dialog opened by the click does not block the
				// test thread.
				SwingUtilities.invokeLater(() -> button.doClick());
				return;
			}
		}
		fail("no button '" + text + "' in " + container.getClass().getSimpleName());
	}
}
