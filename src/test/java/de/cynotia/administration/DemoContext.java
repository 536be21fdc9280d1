package de.cynotia.administration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.cynotia.orbconnection.OrbConnection;
import de.cynotia.orbconnection.ServerManager;
import de.cynotia.orbconnection.Services;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

/**
 * Starts the stand-in of the product's server for tests: the services (Services), the context Demo registered by
 * stubs/run/PrepareBGServer.sh with a sample installation in the services' temporary directory (stubs/demo.sh
 * install), and an AdminClient with the options of stubs/run-client.sh whose ServerManager starts Demo's
 * ManagementServer (J17). The client runs the product's scripts from user.dir: the directory bin, whose scripts run
 * those of stubs/run with the settings of the services.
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
		for (File script : new File("stubs/run").listFiles(f -> f.isFile() && f.canExecute())) {
			File wrapper = new File(bin, script.getName());
			Files.write(wrapper.toPath(), Arrays.asList("#!/bin/sh", "exec env" + settings + " '" + script.getAbsolutePath() + "' \"$@\""));
			wrapper.setExecutable(true);
		}
		System.setProperty("user.dir", bin.getPath());
		String sqs = dir + "/sqs/";
		AdminClient app = new AdminClient(new String[] { "-ServerContext", "Demo", "-NLConfigPath", sqs + "etc", "-DataDir", sqs + "data",
				"-ConfigDir", sqs + "config", "-TemplateDir", sqs + "templates", "-ORBconfig_domains_dir", sqs + "domains",
				"-ORBdomain_name", "test", "-CTXAccess" });
		ServerManager demo = new ServerManager((OrbConnection) app.theOrbConnection);
		demo.setContext("Demo");
		assertTrue(demo.startServer("ManagementServer", 30));
		return app;
	}

	public static void stop() throws Exception {
		Services.stop();
	}
}
