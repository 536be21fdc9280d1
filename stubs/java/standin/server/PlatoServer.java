package standin.server;

// Stand-in for the product's server processes of a server context: the ManagementServer (sessions,
// users, groups, workspaces, TPA management; see Sessions, Workspaces, Menus, Tpa) and the
// ApplicationServer.<n> processes (only their IProcessManager; their workspaces live in the
// ManagementServer process), and the LicenseManager.<n> and TPAManager.<n> processes (only their
// IProcessManager, no database; the licence manager grants nothing). Store keeps the data in files of the
// databases' directories that the context's ptserver.cfg names (ManagementDB_<ctx>, ApplicationDB_<ctx><n>).
// It writes its log to <DataDir>/<ctx>/nl-logs/<process>.log and names that file in the scope SQS.<ctx>.Server
// (LastLogInfo:<server>[:<number>]:LastLogFile, :LastHostName); the ManagementServer names there the
// workspace of each ApplicationServer (Workspaces:<number>:WSName). The Orbix stand-in's node daemon starts it
// through the executables stubs/run/ManagementServer, ApplicationServer, LicenseManager and TPAManager, as
// registered by stubs/run/PrepareBGServer.sh:
//   java -DORBInitRef.NameService=<corbaloc> -DORBInitRef.IT_Locator=<corbaloc> standin.server.PlatoServer
//        -Server MS|AS|LM|TPA -ServerContext <ctx> [-ProcessNumber <n>] -DataDir <dir> -ConfigDir <dir> -NLConfigPath <dir>
// It binds its objects under the naming context <ctx> and unbinds them when it ends.
// With -Prepare it only creates the naming contexts <ctx> and <ctx>/Processes and ends.

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import org.jacorb.orb.portableInterceptor.ServerRequestInfoImpl;
import org.omg.CORBA.Any;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.ORB;
import org.omg.CORBA.Policy;
import org.omg.CORBA.UserException;
import org.omg.CosNaming.BindingIteratorHolder;
import org.omg.CosNaming.BindingListHolder;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.CosNaming.NamingContextPackage.AlreadyBound;
import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.PortableInterceptor.ORBInitInfoPackage.DuplicateName;
import org.omg.PortableInterceptor.ORBInitializer;
import org.omg.PortableInterceptor.ServerRequestInfo;
import org.omg.PortableInterceptor.ServerRequestInterceptor;
import org.omg.PortableServer.IdAssignmentPolicyValue;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.Servant;

import com.iona.corba.standin.LocatorHelper;

import de.cynotia.bitinterface.CPO_TYPE;
import de.cynotia.bitinterface.EVENT_TYPE;
import de.cynotia.bitinterface.IAccessDenied;
import de.cynotia.bitinterface.IFilesystemError;
import de.cynotia.bitinterface.INotFound;
import de.cynotia.bitinterface.IParamError;
import de.cynotia.bitinterface.IPlatoImpexManagerOperations;
import de.cynotia.bitinterface.IPlatoImpexManagerPOATie;
import de.cynotia.bitinterface.IPlatoImportManagerOperations;
import de.cynotia.bitinterface.IPlatoImportManagerPOATie;
import de.cynotia.bitinterface.IPlatoLicenseManagerOperations;
import de.cynotia.bitinterface.IPlatoLicenseManagerPOATie;
import de.cynotia.bitinterface.IPlatoWorkspaceManagerHelper;
import de.cynotia.bitinterface.IProcessManagerOperations;
import de.cynotia.bitinterface.IProcessManagerPOATie;
import de.cynotia.bitinterface.IProcessTypePackage.ProcessType;
import de.cynotia.bitinterface.ITPAManagementPOATie;
import de.cynotia.bitinterface.PROCESS_INFO;
import de.cynotia.bitinterface.WORKSPACE_ADMIN_INFO;

public class PlatoServer implements IProcessManagerOperations {
	static final String VERSION = "11.0.702.1";
	static final Map<String, String> args = new HashMap<String, String>();
	static ORB orb;
	static POA root, objects;
	static NamingContextExt ns;
	static String ctx, pid, processName;
	private static final List<String> bound = new ArrayList<String>();
	private static final StringBuilder logText = new StringBuilder();
	private static final Map<String, String> parameters = new HashMap<String, String>();
	private static final int started = now();
	private static PrintStream logFile;
	/** the connection of the request being served, by which Sessions.caller finds the calling client's session */
	static final ThreadLocal<Object> connection = new ThreadLocal<Object>();

	public static void main(String[] a) throws Exception {
		for (int i = 0; i < a.length; i++) {
			boolean valued = i + 1 < a.length && !a[i + 1].startsWith("-");
			if (!a[i].startsWith("-ORB"))
				args.put(a[i].substring(1), valued ? a[i + 1] : "1");
			if (valued)
				i++;
		}
		Properties p = new Properties();
		p.setProperty("OAIAddr", "127.0.0.1");
		// one request at a time: the in-memory data needs no further locking
		p.setProperty("jacorb.poa.thread_pool_min", "1");
		p.setProperty("jacorb.poa.thread_pool_max", "1");
		p.setProperty("jacorb.poa.thread_pool_shared", "true");
		p.setProperty("jacorb.connection.client.connect_timeout", "3000");
		p.setProperty("jacorb.connection.client.pending_reply_timeout", "10000");
		p.setProperty("jacorb.retries", "0");
		p.setProperty("org.omg.PortableInterceptor.ORBInitializerClass." + Caller.class.getName(), "");
		orb = ORB.init(a, p);
		ns = NamingContextExtHelper.narrow(orb.resolve_initial_references("NameService"));
		ctx = args.get("ServerContext");
		context(ctx + "/Processes");
		if (args.containsKey("Prepare")) {
			orb.shutdown(false);
			return;
		}
		String server = args.get("Server");
		boolean ms = "MS".equals(server);
		pid = ms ? "" : String.format("%04d", Integer.parseInt(args.getOrDefault("ProcessNumber", "1")));
		processName = ms ? "ManagementServer" : ("LM".equals(server) ? "LicenseManager." : "TPA".equals(server) ? "TPAManager." : "ApplicationServer.") + pid;
		parameters.put("VerboseLevel", "0x00");
		parameters.put("VerboseMode", "0x00000000");
		if (ms || application())
			new File(dbDir(pid)).mkdirs();
		lastLog(new File(args.get("DataDir"), ctx + File.separator + "nl-logs" + File.separator + processName + ".log"));
		root = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
		objects = root.create_POA("objects", root.the_POAManager(), new Policy[] { root.create_id_assignment_policy(IdAssignmentPolicyValue.USER_ID) });
		root.the_POAManager().activate();
		Runtime.getRuntime().addShutdownHook(new Thread(PlatoServer::unbindAll));
		if (ms) {
			Store.load();
			bind("PlatoSessionManager", Sessions.manager.ref());
			bind("PlatoWorkspaceManager", Workspaces.manager.ref());
			bind("PlatoLifenessManager", Sessions.lifeness.ref());
			bind("PlatoLicenseManager", activate(null, new IPlatoLicenseManagerPOATie(new IPlatoLicenseManagerOperations() {
			})));
			bind("PlatoImportManager", activate(null, new IPlatoImportManagerPOATie(new IPlatoImportManagerOperations() {
			})));
			bind("PlatoImpexManager", activate(null, new IPlatoImpexManagerPOATie(new IPlatoImpexManagerOperations() {
			})));
			bind("PlatoTPAManagement", activate(null, new ITPAManagementPOATie(new Tpa())));
			new Timer("Watch", true).schedule(new TimerTask() {
				String last = "";

				public void run() {
					Sessions.dropDeadClients();
					String now = Arrays.toString(processes());
					if (!now.equals(last))
						Watched.notify(CPO_TYPE.cpoPROCESSLIST, EVENT_TYPE.evSTORED, last = now);
				}
			}, 3000, 3000);
		}
		bind("Processes/" + processName.replace(".", ""), activate(null, new IProcessManagerPOATie(new PlatoServer())));
		log(processName + " of context " + ctx + " started");
		orb.run();
	}

	static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	static void log(String line) {
		String text = new java.util.Date() + " " + line;
		System.out.println(text);
		if (logFile != null)
			logFile.println(text);
		synchronized (logText) {
			logText.append(text).append('\n');
			if (logText.length() > 1 << 20)
				logText.delete(0, logText.length() >> 1);
		}
	}

	/** opens the log file and enters it and this host in the scope keys the client's Details dialog reads */
	private static void lastLog(File file) throws IOException {
		file.getParentFile().mkdirs();
		logFile = new PrintStream(new FileOutputStream(file, true), true);
		String[] key = ("LastLogInfo." + processName + ".").split("\\.", -1);
		for (String[] v : new String[][] { { "LastLogFile", file.getPath() }, { "LastHostName", InetAddress.getLocalHost().getHostName() } }) {
			key[key.length - 1] = v[0];
			scopeValue(key, v[1]);
		}
	}

	/** sets the string value of the key in the context's scope SQS.<ctx>.Server */
	static void scopeValue(String[] key, String text) {
		Any value = orb.create_any();
		value.insert_string(text);
		try {
			LocatorHelper.narrow(orb.resolve_initial_references("IT_Locator")).bind("SQS." + ctx + ".Server", key, value, true);
		} catch (UserException | org.omg.CORBA.SystemException e) {
			log("scope key " + String.join(":", key) + ": " + e);
		}
	}

	/** notes each request's connection, has the ManagementServer end the opens of stopped processes before it and save its data after it (installed by ORBInitializerClass) */
	public static final class Caller extends LocalObject implements ORBInitializer, ServerRequestInterceptor {
		public void pre_init(ORBInitInfo info) {
		}

		public void post_init(ORBInitInfo info) {
			try {
				info.add_server_request_interceptor(this);
			} catch (DuplicateName e) {
				throw new INTERNAL(e.toString());
			}
		}

		public String name() {
			return "Caller";
		}

		public void destroy() {
		}

		public void receive_request_service_contexts(ServerRequestInfo ri) {
		}

		public void receive_request(ServerRequestInfo ri) {
			connection.set(((ServerRequestInfoImpl) ri).getConnection());
			if (pid.isEmpty())
				Workspaces.endOpensOfStoppedProcesses();
		}

		public void send_reply(ServerRequestInfo ri) {
			if (pid.isEmpty())
				Store.save();
		}

		public void send_exception(ServerRequestInfo ri) {
			send_reply(ri);
		}

		public void send_other(ServerRequestInfo ri) {
		}
	}

	/** the database directories that the context's ptserver.cfg names ("[databases\<name>]", "name=<directory>"), by name */
	static Map<String, String> databases() {
		Map<String, String> dirs = new HashMap<String, String>();
		String db = "";
		try {
			for (String line : Files.readAllLines(new File(args.get("ConfigDir"), ctx + File.separator + "ptserver.cfg").toPath()))
				if (line.trim().matches("\\[databases\\\\.*\\]"))
					db = line.trim().substring(11, line.trim().length() - 1);
				else if (line.startsWith("name="))
					dirs.put(db, line.substring(5).trim());
		} catch (IOException e) {
			log("ptserver.cfg: " + e);
		}
		return dirs;
	}

	/** the database directory of the ManagementServer ("") or of the ApplicationServer with the process number */
	static String dbDir(String pid) {
		return databases().get(pid.isEmpty() ? "ManagementDB_" + ctx : "ApplicationDB_" + ctx + pid);
	}

	/** runs a script of the installation directory (this process's working directory) with this process's settings; its exit code */
	static int script(String... command) {
		ProcessBuilder b = new ProcessBuilder(command).directory(new File(System.getProperty("user.dir"))).redirectErrorStream(true);
		b.environment().put("CP", System.getProperty("java.class.path"));
		b.environment().put("JAVA", System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		b.environment().put("SQS", new File(args.get("DataDir")).getParent());
		b.environment().put("NS_PORT", System.getProperty("ORBInitRef.NameService", "").replaceAll(".*:(\\d+)/.*", "$1"));
		b.environment().put("ORBIX_PORT", System.getProperty("ORBInitRef.IT_Locator", "").replaceAll(".*:(\\d+)/.*", "$1"));
		try {
			Process p = b.start();
			BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
			for (String line; (line = out.readLine()) != null;)
				log(command[0] + ": " + line);
			return p.waitFor();
		} catch (IOException | InterruptedException e) {
			log(command[0] + ": " + e);
			return -1;
		}
	}

	static org.omg.CORBA.Object activate(String oid, Servant servant) {
		try {
			if (oid == null)
				return root.servant_to_reference(servant);
			objects.activate_object_with_id(oid.getBytes(), servant);
			return objects.id_to_reference(oid.getBytes());
		} catch (UserException e) {
			throw new INTERNAL(e.toString());
		}
	}

	static void deactivate(String oid) {
		try {
			objects.deactivate_object(oid.getBytes());
		} catch (UserException e) {
			log("deactivate " + oid + ": " + e);
		}
	}

	private static void context(String path) throws UserException {
		String name = "";
		for (String part : path.split("/"))
			try {
				ns.bind_new_context(ns.to_name(name += part));
				name += "/";
			} catch (AlreadyBound e) {
				name += "/";
			}
	}

	private static void bind(String name, org.omg.CORBA.Object obj) throws UserException {
		ns.rebind(ns.to_name(ctx + "/" + name), obj);
		bound.add(name);
	}

	private static void unbindAll() {
		for (String name : bound)
			try {
				ns.unbind(ns.to_name(ctx + "/" + name));
			} catch (Exception e) {
				System.out.println("unbind " + name + ": " + e);
			}
		log(processName + " of context " + ctx + " ended");
	}

	static boolean exists(String context) {
		try {
			ns.resolve_str(context);
			return true;
		} catch (UserException | org.omg.CORBA.SystemException e) {
			return false;
		}
	}

	/** the names bound in <ctx>/Processes */
	static String[] processes() {
		try {
			BindingListHolder list = new BindingListHolder();
			NamingContextExtHelper.narrow(ns.resolve_str(ctx + "/Processes")).list(1000, list, new BindingIteratorHolder());
			String[] names = new String[list.value.length];
			for (int i = 0; i < names.length; i++)
				names[i] = list.value[i].binding_name[0].id;
			Arrays.sort(names);
			return names;
		} catch (UserException | org.omg.CORBA.SystemException e) {
			return new String[0];
		}
	}

	/** whether this process is an ApplicationServer */
	static boolean application() {
		return processName.startsWith("ApplicationServer");
	}

	/** the workspaces of this ApplicationServer, as the ManagementServer lists them */
	private static List<WORKSPACE_ADMIN_INFO> workspaces() {
		List<WORKSPACE_ADMIN_INFO> r = new ArrayList<WORKSPACE_ADMIN_INFO>();
		try {
			for (WORKSPACE_ADMIN_INFO w : IPlatoWorkspaceManagerHelper.narrow(ns.resolve_str(ctx + "/PlatoWorkspaceManager")).GetWorkspaceList())
				if (w.ProcessID.equals(pid))
					r.add(w);
		} catch (Exception e) {
			log("workspace list: " + e);
		}
		return r;
	}

	public PROCESS_INFO ProcessInformation() {
		String host = "localhost", ip = "127.0.0.1", names = "";
		try {
			host = InetAddress.getLocalHost().getHostName();
			ip = InetAddress.getLocalHost().getHostAddress();
		} catch (IOException e) {
		}
		if (application())
			for (WORKSPACE_ADMIN_INFO w : workspaces())
				names += (names.isEmpty() ? "" : ", ") + w.WSName;
		File db = new File(pid.isEmpty() || application() ? dbDir(pid) : "");
		return new PROCESS_INFO(names, host, ip, db.getName(), db.getPath(), host, VERSION, File.separatorChar == '\\', true,
				application() ? ProcessType.stApplication : ProcessType.stUNKNOWN, started);
	}

	public boolean IsActive(String name) {
		return Arrays.asList(processes()).contains(name.replace(".", ""));
	}

	public String GetLog(int maxBytes, int start, IntHolder lines) {
		String text;
		synchronized (logText) {
			text = logText.substring(Math.max(0, start < 0 ? logText.length() - maxBytes : Math.min(start, logText.length())));
		}
		text = text.substring(0, Math.min(text.length(), maxBytes));
		lines.value = text.isEmpty() ? 0 : text.split("\n").length;
		return text;
	}

	public String getProcessParameter(String name) throws IParamError {
		if (!parameters.containsKey(name))
			throw new IParamError(1003, "Unknown parameter '" + name + "'.", "getProcessParameter");
		return parameters.get(name);
	}

	public void setProcessParameter(String name, String value) throws IParamError {
		getProcessParameter(name);
		parameters.put(name, value);
		log("parameter " + name + " = " + value);
	}

	/** copies the files of the database directory into the directory */
	public boolean BackupDatabase(String directory, String options) throws IFilesystemError {
		try {
			new File(directory).mkdirs();
			for (File f : new File(dbDir(pid)).listFiles(File::isFile))
				Files.copy(f.toPath(), new File(directory, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new IFilesystemError(1004, e.toString(), "BackupDatabase");
		}
		log("database backed up to " + directory);
		return true;
	}

	public String GetDataDir() {
		return args.get("DataDir");
	}

	public String GetInstallDir() {
		return System.getProperty("user.dir");
	}

	/** the names of the directory's sub-directories */
	public String[] ListDirectory(String directory) throws IParamError, IAccessDenied, INotFound {
		if (directory.isEmpty())
			throw new IParamError(1005, "No directory given.", "ListDirectory");
		File dir = new File(directory);
		if (!dir.isDirectory())
			throw new INotFound(1006, "No directory '" + directory + "'.", "ListDirectory");
		File[] content = dir.listFiles(File::isDirectory);
		if (content == null)
			throw new IAccessDenied(1007, "Directory '" + directory + "' cannot be read.", "ListDirectory");
		String[] names = new String[content.length];
		for (int i = 0; i < names.length; i++)
			names[i] = content[i].getName();
		Arrays.sort(names);
		return names;
	}
}
