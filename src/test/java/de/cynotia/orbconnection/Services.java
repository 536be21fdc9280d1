package de.cynotia.orbconnection;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts the services of the domain for tests, as child processes on free ports of 127.0.0.1 with
 * their data in a temporary directory: JacORB's naming service and the Orbix stand-in
 * (standin.orbix.OrbixServices). start() also sets the system properties by which a client ORB of
 * the test (OrbConnection) finds them; run() runs the stand-in scripts against them.
 */
public class Services {

	/**
	 * Set by start(). Before it, dir is null and both ports are 0, so settings() fails on
	 * dir.getPath() and the other getters give port 0.
	 */
	private static File dir;
	private static int nsPort;
	private static int orbixPort;
	private static final List<Process> processes = new ArrayList<Process>();

	public static void start() throws Exception {
		dir = Files.createTempDirectory("services").toFile();
		// Both ports are picked before either child starts. freePort() closes its socket again, so
		// each child binds its port itself.
		nsPort = freePort();
		orbixPort = freePort();
		start("naming", nsPort, "-DOAIAddr=127.0.0.1", "-DOAPort=" + nsPort, "-Djacorb.naming.db_dir=" + dir,
				"org.jacorb.naming.NameServer");
		start("orbix", orbixPort, "-Dstandin.port=" + orbixPort, "-Dstandin.dir=" + dir, "-Dstandin.domain=test",
				"standin.orbix.OrbixServices");
		// Each "-Dkey=value" becomes the same system property in this JVM. substring(2) drops
		// "-D", and the split limit 2 keeps any later '=' in the value. The initializer option has
		// no '=', so its key is set to "".
		for (String arg : jvmArgs()) {
			String[] property = arg.substring(2).split("=", 2);
			System.setProperty(property[0], property.length > 1 ? property[1] : "");
		}
	}

	public static void stop() throws Exception {
		// waitFor() lets each child end before its files in dir are deleted below.
		for (Process process : processes) {
			process.destroy();
			process.waitFor();
		}
		// Cleared so that a later stop() does not wait on ended processes again.
		processes.clear();
		// Reverse order visits a path before its parent, so each directory is already empty when
		// it is deleted. Results of delete() are ignored.
		Files.walk(dir.toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
	}

	/** the settings of the stand-in scripts (stubs/run/standin-env.sh) for the services, with the installation in their directory */
	public static Map<String, String> settings() {
		Map<String, String> settings = new LinkedHashMap<String, String>();
		settings.put("NS_PORT", Integer.toString(nsPort));
		settings.put("ORBIX_PORT", Integer.toString(orbixPort));
		settings.put("STANDIN_DIR", dir.getPath());
		settings.put("ORBIX_DOMAIN", "test");
		settings.put("CP", System.getProperty("java.class.path"));
		settings.put("JAVA", System.getProperty("java.home") + "/bin/java");
		return settings;
	}

	/** Runs a stand-in script (as stubs/run/PrepareBGServer.sh) with the arguments and the settings; its exit code. */
	public static int run(String... command) throws Exception {
		// With inheritIO the script's output appears in the test's own output. Its environment is
		// this JVM's, with settings() laid over it.
		ProcessBuilder script = new ProcessBuilder(command).inheritIO();
		script.environment().putAll(settings());
		return script.start().waitFor();
	}

	public static int getNameServicePort() {
		return nsPort;
	}

	public static int getOrbixPort() {
		return orbixPort;
	}

	/** ORB.init arguments for a client of the services */
	public static String[] orbArgs() {
		return new String[] { "-ORBInitRef", "NameService=corbaloc::127.0.0.1:" + nsPort + "/NameService",
				"-ORBInitRef", "IT_Locator=corbaloc::127.0.0.1:" + orbixPort + "/IT_Locator" };
	}

	/** JVM options of a client of the services (OrbConnection's ArgumentManager hands on only one -ORBInitRef) */
	public static String[] jvmArgs() {
		return new String[] { "-DORBInitRef.NameService=corbaloc::127.0.0.1:" + nsPort + "/NameService",
				"-DORBInitRef.IT_Locator=corbaloc::127.0.0.1:" + orbixPort + "/IT_Locator",
				"-Dorg.omg.PortableInterceptor.ORBInitializerClass.standin.orbix.OrbixClientInitializer" };
	}

	private static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			return socket.getLocalPort();
		}
	}

	/** Starts java with the class path of the test and the arguments, and waits for its port. */
	private static void start(String name, int port, String... args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path")));
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(new File(dir, name + ".log")).start();
		// Added before the wait, so stop() also ends a child whose start() threw.
		processes.add(process);
		// At most 150 tries 200 ms apart, about 30 s. The loop ends early if the child has exited,
		// and then start() throws.
		for (int i = 0; process.isAlive() && i < 150; i++) {
			// A successful connect means the service is listening. The socket is closed again at
			// once.
			try (Socket socket = new Socket("127.0.0.1", port)) {
				return;
			} catch (IOException e) {
				Thread.sleep(200);
			}
		}
		throw new IllegalStateException(name + " did not start, see " + new File(dir, name + ".log"));
	}
}
