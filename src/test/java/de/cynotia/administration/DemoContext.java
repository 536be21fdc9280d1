package de.cynotia.administration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.cynotia.orbconnection.OrbConnection;
import de.cynotia.orbconnection.ServerManager;
import de.cynotia.orbconnection.Services;


/**
 * Starts the stand-in of the product's server for tests: the services (Services), the context Demo registered by
 * stubs/run/PrepareBGServer.sh with a sample installation in the services' temporary directory, and an AdminClient whose
 * ServerManager starts Demo's ManagementServer (J17).
 */
public class DemoContext {

	public static AdminClient start() throws Exception {
		Services.start();
		assertEquals(0, Services.prepare("-fi", "-ServerContext", "Demo", "-f"));
		AdminClient app = new AdminClient(new String[] { "-ServerContext", "Demo" });
		ServerManager demo = new ServerManager((OrbConnection) app.theOrbConnection);
		demo.setContext("Demo");
		assertTrue(demo.startServer("ManagementServer", 30));
		return app;
	}

	public static void stop() throws Exception {
		Services.stop();
	}
}
