package de.cynotia.administration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.cynotia.orbconnection.OrbConnection;
import de.cynotia.orbconnection.ServerManager;
import de.cynotia.orbconnection.Services;

import java.io.File;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.Map;

/**
 * Starts the stand-in of the product's server for tests: the services (Services), the context Demo registered by
 * stubs/run/PrepareBGServer.sh with a sample installation in a temporary directory, and an AdminClient whose
 * ServerManager starts Demo's ManagementServer (J17).
 */
public class DemoContext {

	private static File dir;

	public static AdminClient start() throws Exception {
		Services.start();
		dir = Files.createTempDirectory("standin").toFile();
		ProcessBuilder prepare = new ProcessBuilder("stubs/run/PrepareBGServer.sh", "-fi", "-ServerContext", "Demo", "-f").inheritIO();
		Map<String, String> env = prepare.environment();
		env.put("NS_PORT", Integer.toString(Services.getNameServicePort()));
		env.put("ORBIX_PORT", Integer.toString(Services.getOrbixPort()));
		env.put("STANDIN_DIR", dir.getPath());
		env.put("CP", System.getProperty("java.class.path"));
		env.put("JAVA", System.getProperty("java.home") + "/bin/java");
		assertEquals(0, prepare.start().waitFor());
		AdminClient app = new AdminClient(new String[] { "-ServerContext", "Demo" });
		ServerManager demo = new ServerManager((OrbConnection) app.theOrbConnection);
		demo.setContext("Demo");
		assertTrue(demo.startServer("ManagementServer", 30));
		return app;
	}

	public static void stop() throws Exception {
		Services.stop();
		Files.walk(dir.toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
	}
}
