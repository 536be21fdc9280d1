package standin.server;

// Stand-in for the product server's TPA management (ITPAManagement, NS "<ctx>/PlatoTPAManagement"),
// in memory: whether TPA is installed and whether the TPA server runs; the context's TPA environment
// (the directory <DataDir>/<ctx>/tpa, so it outlasts the process, and its process TPAManager.0001, registered
// with ./PrepareBGServer.sh -Server TPA); the server's parameters and logs;
// the TPA workspaces, whose calls answer with an HTTP-like code and an XML reply
// <tpaservice><rc/><message/>...</tpaservice>. A TPA workspace is made together with its workspace.
// Renaming the environment moves the context's files and directories and registers the new context
// with ./PrepareBGServer.sh.

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.omg.CORBA.IntHolder;
import org.omg.CORBA.StringHolder;

import de.cynotia.bitinterface.CLIENT_INFO;
import de.cynotia.bitinterface.IAccessDenied;
import de.cynotia.bitinterface.IConstraintViolation;
import de.cynotia.bitinterface.INotFound;
import de.cynotia.bitinterface.IParamError;
import de.cynotia.bitinterface.ITPAManagementOperations;
import de.cynotia.bitinterface.IUnknownError;
import de.cynotia.bitinterface.Language;
import de.cynotia.bitinterface.TEMPLATE_PARAM;
import de.cynotia.bitinterface.TPA_PARAM;
import de.cynotia.bitinterface.TYPE_INFO;

final class Tpa implements ITPAManagementOperations {
	private boolean installed = true, running;
	private final File environment = new File(PlatoServer.args.getOrDefault("DataDir", "."), PlatoServer.ctx + File.separator + "tpa");
	private final Map<String, TPA_PARAM> params = new LinkedHashMap<String, TPA_PARAM>();
	private final Map<String, StringBuilder> logs = new LinkedHashMap<String, StringBuilder>();
	private final TreeSet<String> workspaces = new TreeSet<String>();

	Tpa() {
		ResetParams();
		for (String log : new String[] { "service", "stdout", "stderr" })
			logs.put(log, new StringBuilder());
	}

	private static TPA_PARAM param(String name, String value, boolean path) {
		return new TPA_PARAM(name, value, true, true, true, path, false, TYPE_INFO.tString);
	}

	private void log(String log, String line) {
		logs.get(log).append(new java.util.Date()).append(' ').append(line).append('\n');
	}

	private String value(String name) {
		return params.containsKey(name) ? params.get(name).value : "";
	}

	private static String reply(int rc, String message, String content) {
		return "<tpaservice><rc>" + rc + "</rc><message>" + xml(message) + "</message>" + content + "</tpaservice>";
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** the code of a workspace call: 503 without running TPA server, 404 for an unknown TPA workspace, else 200 */
	private int check(String wsName, StringHolder msg) {
		int rc = !running ? 503 : workspaces.contains(wsName) ? 200 : 404;
		msg.value = reply(rc, rc == 503 ? "The TPA server is not running." : rc == 404 ? "No TPA workspace '" + wsName + "'." : "TPA workspace '" + wsName + "'.", "");
		return rc;
	}

	public boolean IsTPAInstalled() {
		return installed;
	}

	public boolean ExistTPAEnvironment() {
		return environment.isDirectory();
	}

	public boolean IsRunning() {
		return running;
	}

	public void InstallTPAService(TPA_PARAM[] p) throws IConstraintViolation {
		ConfigureTPAServer(p);
		installed = true;
		log("service", "service installed");
	}

	public void UninstallTPAService() throws IConstraintViolation {
		if (running)
			throw new IConstraintViolation(1040, "The TPA server is running.", "UninstallTPAService");
		installed = false;
		log("service", "service uninstalled");
	}

	public void CreateTPAEnvironment() throws IParamError {
		if (ExistTPAEnvironment() || !installed || !environment.mkdirs())
			throw new IParamError(1041, installed ? "The TPA environment " + environment + " exists already or cannot be made." : "TPA is not installed.", "CreateTPAEnvironment");
		if (PlatoServer.script("./PrepareBGServer.sh", "-fi", "-Server", "TPA", "-ServerContext", PlatoServer.ctx, "-f", "-ProcessNumber", "1") != 0) {
			environment.delete();
			throw new IParamError(1053, "The process TPAManager.0001 could not be registered.", "CreateTPAEnvironment");
		}
		log("service", "environment of " + PlatoServer.ctx + " created");
	}

	public void DeleteTPAEnvironment() throws IParamError {
		if (!environment.delete())
			throw new IParamError(1042, "There is no (empty) TPA environment " + environment + ".", "DeleteTPAEnvironment");
		running = false;
		workspaces.clear();
		log("service", "environment of " + PlatoServer.ctx + " deleted");
	}

	public void StartTPAServer() throws IConstraintViolation {
		if (!ExistTPAEnvironment())
			throw new IConstraintViolation(1043, "There is no TPA environment.", "StartTPAServer");
		running = true;
		log("service", "server started");
		log("stdout", "TPA server listening on port " + value("StartPort") + ", stop port " + value("StopPort"));
	}

	public void StopTPAServer() {
		if (running)
			log("stdout", "TPA server stopped");
		running = false;
		log("service", "server stopped");
	}

	public TPA_PARAM[] GetTPAServerInfo() {
		return params.values().toArray(new TPA_PARAM[0]);
	}

	public void ConfigureTPAServer(TPA_PARAM[] p) throws IConstraintViolation {
		for (TPA_PARAM t : p) {
			if (params.containsKey(t.name) && !params.get(t.name).writeable)
				throw new IConstraintViolation(1044, "The parameter '" + t.name + "' cannot be changed.", "ConfigureTPAServer");
			params.put(t.name, t);
			log("service", "parameter " + t.name + " = " + (t.hidden ? "********" : t.value));
		}
	}

	public void ResetParams() {
		params.clear();
		String ctx = PlatoServer.ctx, dir = PlatoServer.args.getOrDefault("DataDir", ".") + File.separator + ctx + File.separator + "tpa-logs";
		for (TPA_PARAM p : new TPA_PARAM[] { param("StartPort", "8080", false), param("StopPort", "8005", false),
				param("DisplayName", "TPA server " + ctx, false), param("ServiceName", "TPA_" + ctx, false),
				param("Description", "Test process automation of context " + ctx, false), param("Startup", "manual", false),
				param("LogPath", dir, true), param("LogLevel", "INFO", false), param("JavaHome", System.getProperty("java.home"), true),
				param("Jvm", "", true), param("Language", "en", false), param("OSArchitecture", System.getProperty("os.arch"), false),
				param("Use64Bit", System.getProperty("os.arch").contains("64") ? "1" : "0", false), param("RunAsService", "0", false) })
			params.put(p.name, p);
	}

	public void RemoveParam(String name) throws IParamError {
		if (params.remove(name) == null)
			throw new IParamError(1045, "No parameter '" + name + "'.", "RemoveParam");
	}

	public String GetLog(String logName, int start, int count, IntHolder size) throws INotFound {
		StringBuilder log = logs.get(logName);
		if (log == null)
			throw new INotFound(1046, "No log '" + logName + "'.", "GetLog");
		size.value = log.length();
		int from = Math.max(0, Math.min(start, size.value));
		return log.substring(from, count > 0 ? Math.min(size.value, from + count) : size.value);
	}

	public int GetWSTemplates(CLIENT_INFO client, StringHolder msg) {
		if (!running) {
			msg.value = reply(503, "The TPA server is not running.", "");
			return 503;
		}
		msg.value = reply(200, "", "<templates language=\"" + value("Language") + "\"><template id=\"standard\" title=\"Standard workspace\" template=\"standard\">"
				+ "<param name=\"project\" value=\"\" tooltip=\"Project of the test executions\" displayname=\"Project\" hidden=\"false\"/>"
				+ "</template></templates>");
		return 200;
	}

	public int CreateTPAWorkspace(CLIENT_INFO client, TEMPLATE_PARAM[] p, StringHolder msg) throws IParamError, IConstraintViolation {
		Map<String, String> values = new LinkedHashMap<String, String>();
		for (TEMPLATE_PARAM t : p)
			values.put(t.name, t.value);
		String name = values.getOrDefault("name", "");
		if (!running || workspaces.contains(name)) {
			msg.value = reply(running ? 409 : 503, running ? "The TPA workspace '" + name + "' exists already." : "The TPA server is not running.", "");
			return running ? 409 : 503;
		}
		try {
			Workspaces.Workspace w = Workspaces.create(name, values.getOrDefault("wskey", ""), "",
					value("Language").equals("de") ? Language.langGerman : Language.langEnglish, client.ClientUser);
			w.description = values.getOrDefault("description", "");
			w.tpa = true;
		} catch (IUnknownError e) {
			msg.value = reply(500, e.Text, "");
			return 500;
		}
		workspaces.add(name);
		log("stdout", "TPA workspace '" + name + "' made from template '" + values.get("template") + "' for " + client.ClientUser);
		msg.value = reply(200, "TPA workspace '" + name + "' created.", "");
		return 200;
	}

	public int ExistTPAWorkspace(String wsName, CLIENT_INFO client, StringHolder msg) {
		return check(wsName, msg);
	}

	/** configures the TPA workspace, all of them for an empty name; the message names them, one a line */
	public int ConfigureTPAWorkspace(String wsName, CLIENT_INFO client, StringHolder msg) {
		int rc = check(wsName.isEmpty() && !workspaces.isEmpty() ? workspaces.first() : wsName, msg);
		if (rc == 200) {
			String done = "";
			for (String w : wsName.isEmpty() ? workspaces : Collections.singleton(wsName)) {
				log("stdout", "TPA workspace '" + w + "' configured for " + client.ClientUser);
				done += (done.isEmpty() ? "" : "\n") + "TPA workspace '" + w + "' configured.";
			}
			msg.value = reply(rc, done, "");
		}
		return rc;
	}

	public int DeleteTPAWorkspace(String wsName, CLIENT_INFO client, StringHolder msg) {
		int rc = check(wsName, msg);
		if (rc == 200) {
			workspaces.remove(wsName);
			log("stdout", "TPA workspace '" + wsName + "' deleted");
			msg.value = reply(200, "TPA workspace '" + wsName + "' deleted.", "");
		}
		return rc;
	}

	public int BackupTPAWorkspace(String wsName, CLIENT_INFO client, String path, boolean flag, StringHolder msg) {
		int rc = check(wsName, msg);
		if (rc == 200)
			try {
				new File(path).mkdirs();
				Files.write(new File(path, "TPAWorkspace.txt").toPath(), ("TPA workspace '" + wsName + "' of context " + PlatoServer.ctx + "\n").getBytes(StandardCharsets.UTF_8));
				msg.value = reply(200, "TPA workspace '" + wsName + "' backed up to " + path + ".", "");
			} catch (IOException e) {
				msg.value = reply(rc = 500, e.toString(), "");
			}
		return rc;
	}

	/** the running test jobs whose name matches regexp: there are none, the stand-in runs no tests */
	public int GetAllActiveJobs(String regexp, CLIENT_INFO client, StringHolder jobs) throws IParamError {
		try {
			Pattern.compile(regexp);
		} catch (PatternSyntaxException e) {
			throw new IParamError(1047, e.getMessage(), "GetAllActiveJobs");
		}
		jobs.value = reply(running ? 200 : 503, running ? "" : "The TPA server is not running.", "<jobs/>");
		return running ? 200 : 503;
	}

	public void CheckRenameEnvironment(String newName) throws IParamError, IConstraintViolation {
		if (!newName.matches("[A-Za-z0-9_-]+"))
			throw new IParamError(1048, "'" + newName + "' is no valid context name.", "CheckRenameEnvironment");
		if (running)
			throw new IConstraintViolation(1049, "The TPA server is running.", "CheckRenameEnvironment");
		if (PlatoServer.exists(newName))
			throw new IConstraintViolation(1050, "The context '" + newName + "' exists already.", "CheckRenameEnvironment");
	}

	/** moves the context's files and directories to the new name and registers the new context */
	public void RenameEnvironment(String newName) throws IParamError, IConstraintViolation, IAccessDenied, IUnknownError {
		CheckRenameEnvironment(newName);
		String old = PlatoServer.ctx;
		List<File[]> moves = new ArrayList<File[]>();
		for (String[] f : new String[][] { { "NLConfigPath", "Env.", ".sh" }, { "NLConfigPath", "Client.", ".ini" }, { "DataDir", "", "" }, { "ConfigDir", "", "" } })
			moves.add(new File[] { new File(PlatoServer.args.get(f[0]), f[1] + old + f[2]), new File(PlatoServer.args.get(f[0]), f[1] + newName + f[2]) });
		try {
			for (File[] m : moves)
				if (m[0].exists())
					Files.move(m[0].toPath(), m[1].toPath());
			for (File f : new File[] { moves.get(0)[1], moves.get(1)[1], new File(moves.get(3)[1], "ptserver.cfg") })
				if (f.exists())
					Files.write(f.toPath(), new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)
							.replaceAll("(?m)(?<=[_/\\\\ ])" + Pattern.quote(old) + "(?=\\d*([\\]/\\\\\"]|$))", Matcher.quoteReplacement(newName))
							.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IAccessDenied(1051, e.toString(), "RenameEnvironment");
		}
		if (PlatoServer.script("./PrepareBGServer.sh", "-fi", "-ServerContext", newName, "-f") != 0)
			throw new IUnknownError(1052, "The context '" + newName + "' could not be registered.", "RenameEnvironment");
		log("service", "environment " + old + " renamed to " + newName);
	}
}
