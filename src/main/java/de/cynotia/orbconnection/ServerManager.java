/*
 * Manages the server processes of one server context through a CORBA process manager, a
 * naming-service wrapper and a configuration scope manager, all taken from the connection passed
 * to the constructor. Process entries whose names start with "SQS.<context>." are cached in an
 * unmodifiable map keyed by a short server name, with a parallel list. updateAllServerProcessesMap
 * rebuilds both by setting m_Update around a process-manager update. Most operations look a server
 * up in that cache, then delegate to the process manager or to the server's own IProcessManager,
 * resolved from the naming service. Port ranges and published host names are read and written in
 * the dotted configuration scope hierarchy, and DeclarationLevel maps the depth of a scope path to
 * a level.
 */
package de.cynotia.orbconnection;

import com.iona.corba.IT_ConfigPDK.ConfigContext;
import com.iona.corba.IT_IMRAdmin.ProcessEntry;
import com.iona.corba.IT_IMRAdmin.ProcessPackage.StartupMode;

import de.cynotia.bitinterface.IAccessDenied;
import de.cynotia.bitinterface.IConstraintViolation;
import de.cynotia.bitinterface.IFilesystemError;
import de.cynotia.bitinterface.INotFound;
import de.cynotia.bitinterface.IParamError;
import de.cynotia.bitinterface.IProcessManager;
import de.cynotia.bitinterface.IProcessManagerHelper;
import de.cynotia.bitinterface.IUnknownError;
import de.cynotia.bitinterface.PROCESS_INFO;
import de.cynotia.util.CommandExecutionHelper;
import de.cynotia.util.ContextHelper;
import de.cynotia.util.IniFile;
import de.cynotia.util.LocaleGlobal;
import de.cynotia.util.ParameterResourceBundle;
import de.cynotia.util.WaitWindow;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.TRANSIENT;
import org.omg.CosNaming.NamingContextPackage.CannotProceed;
import org.omg.CosNaming.NamingContextPackage.InvalidName;
import org.omg.CosNaming.NamingContextPackage.NotFound;

/**
 * This class implements the ServerManager class of this project
 * 
 */
public class ServerManager implements IServerManager {

    // ===========================================================
    // Variablendeklarationen
    // ===========================================================
    //
    // Class.
    private static final String SQS_PREFIX = "SQS.";

    /**
     * The value under this key is read by getPortRange as "from:to" and written in the same form
     * by setPortRange.
     */
    private static final String PORT_RANGE_NAME = "policies:iiop:server_address_mode_policy:port_range"; //$NON-NLS-1$
    /**
     * setPortRange always writes this key together with the port range, and removePortRange and
     * setPortRange remove it together with the range.
     */
    private static final String PORT_RANGE_REUSE = "plugins:iiop:ip:reuse_addr"; //$NON-NLS-1$

    /**
     * The host name to publish for a server or client scope; getPublishedName reads it and
     * setPublishedName writes or removes it.
     */
    private static final String PUBLISHED_NAME = "policies:iiop:server_address_mode_policy:local_hostname"; //$NON-NLS-1$

    /**
     * The value setPortRange writes under PORT_RANGE_REUSE each time it stores a port range.
     */
    private static final boolean PORT_RANGE_REUSE_VALUE = false;

    /**
     * Seconds; the constructor replaces it with the AdminClient/ServerStartTimeout entry of the
     * default ini file. It is static, so every instance sees the value read by the most recent
     * construction.
     */
    private static int StartTimeout = 15;

    /**
     * VerboseLevel and VerboseMode are parallel tables indexed by log level 0 to 3. setLogLevel
     * writes both entries of one index, and getLogLevel maps a pair back to that index. Levels 1
     * and 2 share "0x03" and differ only in the mode, so both parameters are needed to tell them
     * apart.
     */
    private static String[] VerboseLevel = { "0x00", "0x03", "0x03", "0x0f" }; //$NON-NLS-1$
    private static String[] VerboseMode = { "0x00000000", "0x00000002", //$NON-NLS-1$
            "0x0fffffff", "0x7fffffff" }; //$NON-NLS-1$
    // Class - End.

    // GUI.
    private boolean mHasGUI = false;

    // Instance.
    private IOrbConnection m_Connection;
    /**
     * Taken from the connection in the constructor; getAllServerProcessesMap fetches it again if
     * it is null.
     */
    private ICorbaProcessManager m_ProcessManager;
    private IScopeManager m_ScopeManager;

    /**
     * setContext sets these three together. For context "Ctx" they become "Ctx", "SQS.Ctx.Server."
     * (the prefix serverNameToProcess adds to a short name) and "Ctx/Processes/" (the
     * naming-service prefix used by processToPath).
     */
    private String m_Context;
    private String m_PrefixContext;
    private String m_PrefixProcess;
    /**
     * Cache of the filtered process entries keyed by short server name, with the same entries as a
     * list. After each rebuild both are unmodifiable views, so callers cannot change them.
     */
    private Map<String, ProcessEntry> m_ServerMap;
    private List<ProcessEntry> m_ServerList;
    /**
     * True only while updateAllServerProcessesMap runs, so that getAllServerProcessesMap rebuilds
     * even when a cached map exists.
     */
    private boolean m_Update;

    // For Resources.
    private ParameterResourceBundle resourceBundle;

    // Instance - End.
    //
    // ===========================================================
    // Konstruktoren
    // ===========================================================
    //
    public ServerManager(IOrbConnection connection) {
        // Every later method uses the connection, so a null one is rejected here.
        if (connection == null) {
            throw new IllegalArgumentException("Connection is null."); //$NON-NLS-1$
        }
        this.m_Connection = connection;
        this.m_Update = false;
        // The managers must be set before setContext, because setContext asks the process manager
        // for an update and fills the cache for the initial context.
        m_ProcessManager = connection.getCorbaProcessManager();
        m_ScopeManager = connection.getScopeManager();
        setContext(connection.getServerContext());

        // When ArgumentManager.get() returns null, mHasGUI stays false and WaitForStartup shows no
        // wait window.
        if (ArgumentManager.get() != null) {
            this.mHasGUI = ArgumentManager.get().GetArgumentAsFlag(
                    "HasGUI"); //$NON-NLS-1$
        }

        // The bundle name ends with the ISO 639-2 three-letter code of the current locale, so each
        // language loads its own properties; WaitForStartup uses it for the wait message.
        String resId = "de.cynotia.orbconnection.ORBConnection_" //$NON-NLS-1$
                + LocaleGlobal.getLocale().getISO3Language();
        this.resourceBundle = new ParameterResourceBundle(resId);
        try {
            // The current static value, as a string, is the default when the key is missing. Only
            // IOException is caught and keeps the old value. A value that is not an integer makes
            // new Integer throw NumberFormatException out of the constructor.
            String value = new IniFile(IniFile.GetDefaultProperties())
            .getValue("AdminClient", "ServerStartTimeout", //$NON-NLS-1$
                    (new Integer(ServerManager.StartTimeout)).toString());
            ServerManager.StartTimeout = new Integer(value).intValue();
        } catch (IOException ex) {
            ;
        }
    }

    // Konstruktoren - End
    //
    // ===========================================
    // Methoden
    // ===========================================
    //
    // IServerManager Methods
    //
    /**
     * @see IServerManager#getContext()
     */
    public String getContext() {
        return m_Context;
    }

    /**
     * @see IServerManager#setContext(String)
     */
    public Map<String, ProcessEntry> setContext(String context) {
        // Passing the current context again returns the cache without refreshing it. This compares
        // via context.equals, so a null context throws NullPointerException.
        if (context.equals(m_Context)) {
            return getAllServerProcessesMap();
        }

        // An empty context returns null and leaves the previous context and its prefixes in place.
        if (context.equals("")) { //$NON-NLS-1$
            return null;
        }

        m_Context = context;
        m_PrefixContext = SQS_PREFIX + context + ".Server."; //$NON-NLS-1$
        m_PrefixProcess = context + "/Processes/"; //$NON-NLS-1$
        // A new context always forces a rebuild, because the cache still holds the previous
        // context's servers.
        return updateAllServerProcessesMap();
    }

    /**
     * Forces a rebuild. The process manager updates first so its list is current, and m_Update is
     * set so the cached map is not simply returned.
     */
    private Map<String, ProcessEntry> updateAllServerProcessesMap() {
        m_Update = true;
        m_ProcessManager.update();
        Map<String, ProcessEntry> map = this.getAllServerProcessesMap();
        m_Update = false;
        return map;
    }

    /**
     * @see IServerManager#getAllServerProcessesMap()
     */
    public Map<String, ProcessEntry> getAllServerProcessesMap() {
        // Ordinary calls return the cached map; only the first call or a call during
        // updateAllServerProcessesMap reaches the rebuild below.
        if (!m_Update && m_ServerMap != null) {
            return m_ServerMap;
        }

        // Each rebuild uses fresh collections. Views handed out earlier keep the old content and
        // are not updated.
        m_ServerMap = new HashMap<String, ProcessEntry>();
        m_ServerList = new ArrayList<ProcessEntry>();

        if (m_ProcessManager == null && m_Connection != null) {
            m_ProcessManager = m_Connection.getCorbaProcessManager();
        }

        // Without a process manager or a nonempty context, the cache is left empty and a message
        // is printed.
        if (m_ProcessManager != null && m_Context != null && !m_Context.equals("")) { //$NON-NLS-1$
            for (ProcessEntry proc : m_ProcessManager.getAllProcesses()) {
                // Filters on "SQS.<context>." only, not on ".Server.", and skips names ending in
                // "Restore" or "PrepareBGServer". For example,
                // "SQS.Ctx.Server.ApplicationServer.2" passes and is stored under the key
                // "ApplicationServer.2".
                if (proc.name.startsWith(SQS_PREFIX + m_Context + ".") //$NON-NLS-1$
                        && !proc.name.endsWith("Restore") //$NON-NLS-1$
                        && !proc.name.endsWith("PrepareBGServer") //$NON-NLS-1$
                ) {
                    String key = processToServerName(proc.name);
                    m_ServerMap.put(key, proc);
                    m_ServerList.add(proc);
                }
            }
        } else {
            System.out.print(">>> ORB Connection invalid?!?!"); //$NON-NLS-1$
        }

        // Replaces the fields with read-only views, so every map and list returned from here on
        // cannot be modified.
        m_ServerMap = Collections.unmodifiableMap(m_ServerMap);
        m_ServerList = Collections.unmodifiableList(m_ServerList);
        return m_ServerMap;

    }

    /**
     * @see IServerManager#getAllServerProcesses()
     */
    public List<ProcessEntry> getAllServerProcesses() {
        // The list is null only before the first build; afterwards it is returned as cached, even
        // if it is stale.
        if (m_ServerList == null) {
            updateAllServerProcessesMap();
        }
        return m_ServerList;
    }

    /**
     * @see IServerManager#getServerProcess(String)
     */
    public ProcessEntry getServerProcess(String name) {
        // A name missing from the cache triggers a full refresh and a second lookup, so each call
        // with an unknown name costs one process-manager update.
        if (getAllServerProcessesMap().get(name) == null) {
            this.update();
        }
        return getAllServerProcessesMap().get(name);
    }

    /**
     * @see IServerManager#getServerPM(String)
     */
    public IProcessManager getServerPM(String name) {
        ProcessEntry entry = getServerProcess(name);

        IProcessManager imngr = null;
        // A handle is resolved only for an entry the process manager reports as active; otherwise
        // the result is null.
        if (entry != null && m_ProcessManager.isProcessActive(entry.name)) {

            try {
                org.omg.CORBA.Object obj;
                String path = this.processToPath(entry.name);
                // Example: entry "SQS.Ctx.Server.ApplicationServer.2" gives the server name
                // "ApplicationServer.2" and the path "Ctx/Processes/ApplicationServer2", resolved
                // as "@Ctx/Processes/ApplicationServer2".
                obj = m_Connection.getNSWrapper().resolveName("@" + path);
                imngr = IProcessManagerHelper.narrow(obj);
            } catch (Exception ex) {
                // Any failure to resolve or narrow the reference leaves imngr null, so callers
                // only see "no handle".
                ;// pass
            }

        }
        return imngr;
    }

    /**
     * @see IServerManager#getServerVariables(String)
     */
    public Map<String, String> getServerVariables(String server_name) {
        // Builds one map from three sources in order: configuration scopes from most to least
        // specific, then the startup environment, then the startup arguments. In the scopes the
        // first value found for a name wins. Environment and argument values overwrite earlier
        // ones.
        Map<String, String> server_var = new HashMap<String, String>();

        ProcessEntry proc = getServerProcess(server_name);
        String scope_name = null;
        String host_name = null;
        Object object = null;

        // Without a known process or its startup info, the empty map is returned at once.
        if (proc != null && proc.ref.startup_info() != null) {
            // Example: server "ApplicationServer.2" in context "Ctx" starts at scope
            // "SQS.Ctx.ApplicationServer.2".
            scope_name = SQS_PREFIX + m_Context + "." + server_name; //$NON-NLS-1$
            // The host name comes from the running process itself, so for a stopped server the
            // host-specific scope is not searched.
            IProcessManager imngr = getServerPM(server_name);
            if (imngr != null) {
                PROCESS_INFO p_info = imngr.ProcessInformation();
                if (p_info != null) {
                    host_name = p_info.HostName;
                }
            }
            // With host "h1", the search starts one level deeper, at
            // "SQS.Ctx.ApplicationServer.2.h1".
            if (host_name != null && !host_name.equals("")) { //$NON-NLS-1$
                scope_name = scope_name + "." + host_name; //$NON-NLS-1$
            }
        } else {
            return server_var;
        }

        String variable, value;
        Map<String, Object> scope_var = null;

        // Walks up one dotted level per pass. For example, "SQS.Ctx.AS.h1" is followed by
        // "SQS.Ctx.AS", "SQS.Ctx" and "SQS". The loop ends after reading the scope that has no dot
        // left.
        while (true) {

            // Only the values defined directly in this scope are read; parents are visited by
            // later passes of the loop.
            scope_var = m_ScopeManager.getAllValuesFromScopeOnly(scope_name);
            Iterator<Map.Entry<String, Object>> p = scope_var.entrySet()
            .iterator();
            Map.Entry<String, Object> entry = null;
            while (p.hasNext()) {
                entry = p.next();
                variable = entry.getKey();
                object = entry.getValue();
                // An array value becomes one string joined with ", ". For example, {"a","b"}
                // becomes "a, b".
                if (object instanceof String[]) {
                    // Map the String-Array
                    String[] array = (String[]) object;
                    String temp = null;
                    for (String element : array) {
                        if (temp == null) {
                            temp = element;
                        } else {
                            temp += ", " + element; //$NON-NLS-1$
                        }
                    }
                    object = temp;
                }

                value = object.toString();

                variable = convertVariable(variable);

                // Because the more specific scope is read first, its value is kept over the same
                // name in a parent scope.
                if (!server_var.containsKey(variable)) {
                    server_var.put(variable, value);
                }
            }

            // Is it the root scope?
            if (scope_name.lastIndexOf(".") == -1) { //$NON-NLS-1$
                break;
            }

            scope_name = scope_name.substring(0, scope_name.lastIndexOf(".")); //$NON-NLS-1$
        }

        // Nun muessen noch folgende Variable untersucht werden:
        int pos;
        // Entries have the form NAME=VALUE and are split at the first '='. Entries without '=' are
        // skipped. Converted names overwrite values taken from the scopes.
        String[] env_variables = proc.ref.startup_info().env_variables;
        if (env_variables != null) {
            for (int i = 0; i < env_variables.length; i++) {
                if ((pos = env_variables[i].indexOf("=")) == -1) { //$NON-NLS-1$
                    continue;
                }

                variable = env_variables[i].substring(0, pos);
                value = env_variables[i].substring(pos + 1);

                variable = convertVariable(variable);

                if (variable != null) {
                    server_var.put(variable, value);
                }

            }
        }

        // Arguments are read as name/value pairs. A name followed by a token that starts with '-'
        // is a flag and gets "". Otherwise the next token is consumed as its value. Trace for
        // ["-ORBname","x","-f","-d"]: "-ORBname" gets "x", then "-f" gets "" because "-d" follows.
        // The loop stops before the last element.
        String[] arguments = proc.ref.startup_info().arguments;
        if (arguments != null && arguments.length > 0) {
            // Stops one short of the end so that arguments[i + 1] always exists; the last element
            // is handled after the loop.
            for (int i = 0; i < arguments.length - 1; i++) {

                String var = convertVariable(arguments[i]);
                // convertVariable does not return null for non-null input, so this fallback keeps
                // the raw argument only in that case.
                if (var == null) {
                    var = arguments[i];
                }

                if (arguments[i + 1].startsWith("-")) { //$NON-NLS-1$
                    server_var.put(var, ""); //$NON-NLS-1$
                } else {
                    i++;
                    value = arguments[i];
                    server_var.put(var, value);
                }
            }
            // Is Last Element a Flag?
            if (arguments[arguments.length - 1].startsWith("-")) { //$NON-NLS-1$
                // A trailing flag is stored without its leading dash. In the trace above, "-d" is
                // stored as "d". A trailing value that was consumed by the pair before it does not
                // start with '-' and is not added again.
                server_var.put(arguments[arguments.length - 1].substring(1), ""); //$NON-NLS-1$
            }
        }

        return server_var;

    }

    /**
     * Normalizes a variable name to the ORB's dash form. "IT_CONFIG_FILE" becomes
     * "-ORBconfig_file". "-ORBname" is kept. "ORBname" becomes "-ORBname". "SQS_handles_terminal"
     * becomes "-HandlesTerminal". Any other name is returned unchanged. The "it_", "orb" and
     * "-orb" tests ignore case; the "SQS_" test does not.
     */
    private String convertVariable(String variable) {
        // Map the server-it-variable to an orb-variable.
        // Here: IT_CONFIG_FILE -> -ORBconfig_file.
        if (variable.toLowerCase().startsWith("it_")) { //$NON-NLS-1$
            // Drops everything up to and including the first '_', then lowercases the rest;
            // "IT_CONFIG_FILE" leaves "config_file".
            variable = variable.substring(variable.indexOf('_') + 1)
            .toLowerCase();
            variable = "-ORB" + variable; //$NON-NLS-1$
        } else if (variable.toLowerCase().startsWith("-orb")) { //$NON-NLS-1$
            ;
            // Don't change string
        } else if (variable.toLowerCase().startsWith("orb")) { //$NON-NLS-1$
            // Prepend a dash
            variable = "-" + variable; //$NON-NLS-1$
        } else if (variable.startsWith("SQS_")) { //$NON-NLS-1$
            // Keeps the first '_' so that the loop below turns it into the capital of the first
            // word. "SQS_handles_terminal" leaves "_handles_terminal".
            variable = variable.substring(variable.indexOf("_"), variable //$NON-NLS-1$
                    .length());
            variable = variable.toLowerCase();
            // Camel case will be applied.
            // SQS_handles_terminal --> -HandlesTerminal
            StringBuffer buffer = new StringBuffer(variable);
            // Trace for "-_handles_terminal": the '_' at 1 is deleted and 'h' is uppercased,
            // giving "-Handles_terminal". The '_' at 8 is deleted and 't' is uppercased, giving
            // "-HandlesTerminal".
            buffer.insert(0, "-"); //$NON-NLS-1$
            int pos = buffer.indexOf("_"); //$NON-NLS-1$
            // Stops when no '_' is left or the only one is the last character. "SQS_a_" therefore
            // ends as "-A_".
            while (pos != -1 && pos < buffer.length() - 1) {
                buffer.delete(pos, pos + 1);
                buffer.replace(pos, pos + 1, buffer.substring(pos, pos + 1)
                        .toUpperCase());
                pos = buffer.indexOf("_"); //$NON-NLS-1$
            }

            variable = buffer.toString();

            // Modify the SPECIAL-NAMES "-Db", "-Nl", "-Cl"
            if (variable.startsWith("-Db") || variable.startsWith("-Nl") //$NON-NLS-1$
                    || variable.startsWith("-Cl")) { //$NON-NLS-1$
                // These names keep an all-caps three-character prefix. For example, "-Dbname"
                // becomes "-DBname".
                String prefix = variable.substring(0, 3).toUpperCase();
                variable = prefix + variable.substring(3);
            }

            // Uppercases a four-character prefix. "SQS_orb_x" first becomes "-OrbX", then "-ORBX",
            // which matches the form produced for IT_ and ORB names.
            if (variable.startsWith("-Tcs") || variable.startsWith("-Orb")) { //$NON-NLS-1$
                String prefix = variable.substring(0, 4).toUpperCase();
                variable = prefix + variable.substring(4);
            }

        }

        return variable;

    }

    /**
     * @see IServerManager#startServer(String, int)
     */
    public boolean startServer(String name, int timeout) {
        // A server that is already active counts as started, and nothing is done.
        boolean isactive = isServerActive(name);
        if (!isactive) {
            ProcessEntry entry = getServerProcess(name);
            if (entry != null) {
                isactive = m_ProcessManager.startProcess(entry);
                // With a timeout of 0 or less, the result is only whether the start request
                // succeeded, without waiting for the process to run.
                if (isactive && timeout > 0) {
                    isactive = WaitForStartup(timeout, name);
                }
                // Names starting with "ApplicationServer" notify the connection after any start
                // attempt on a known entry, whether or not it succeeded.
                if (name.startsWith("ApplicationServer")) { //$NON-NLS-1$
                    m_Connection.WorkspaceListInfoHasChanged();
                }
            }
        }
        return isactive;
    }

    /**
     * @see IServerManager#stopServer(String)
     */
    public boolean stopServer(String name) {
        // A server that is not active counts as stopped. An active name without a cache entry
        // returns false.
        boolean result = true;
        if (isServerActive(name)) {
            ProcessEntry entry = getServerProcess(name);
            if (entry != null) {
                // Stops without force, while ForceStopContext passes true.
                result = m_ProcessManager.stopProcess(entry, false);
                if (name.startsWith("ApplicationServer")) { //$NON-NLS-1$
                    m_Connection.WorkspaceListInfoHasChanged();
                }
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * @see IServerManager#prepareServer(String, String, String, int, int)
     */
    public boolean prepareServer(String name, String context,
            String install_directory, int server_number, int os_type) {
        String file_separator, script_ext;

        // The Windows separator and ".bat" are used only when both the requested OS type and the
        // local platform are Windows.
        if (os_type == SYSTEM_WIN && ContextHelper.isWindows) {
            file_separator = "\\"; //$NON-NLS-1$
            script_ext = ".bat"; //$NON-NLS-1$
        } else {
            file_separator = "/"; //$NON-NLS-1$
            script_ext = ".sh"; //$NON-NLS-1$
        }

        String command;
        // An empty install directory means the script is looked up in the current working
        // directory (the "user.dir" property).
        if (install_directory.length() == 0) {
            command = System.getProperty("user.dir") + file_separator //$NON-NLS-1$
                    + "PrepareBGServer" + script_ext; //$NON-NLS-1$
        } else {
            command = install_directory + file_separator + "PrepareBGServer" //$NON-NLS-1$
                    + script_ext;

        }

        // The name is split at dots into a server kind and an optional process number.
        // "ApplicationServer.2" gives "ApplicationServer" and "2". An empty name makes nextToken
        // throw NoSuchElementException.
        StringTokenizer tokenize = new StringTokenizer(name, "."); //$NON-NLS-1$
        tokenize.countTokens();
        String first_name;
        String processnumber = "0"; //$NON-NLS-1$
        String servertype = ""; //$NON-NLS-1$

        first_name = tokenize.nextToken();
        if (tokenize.hasMoreTokens()) {
            processnumber = tokenize.nextToken();
        }

        // A number in the name replaces the server_number argument, so "ApplicationServer.2"
        // always prepares process 2. "0", a missing number or a non-numeric token keeps the
        // argument.
        if (!processnumber.equalsIgnoreCase("0")) { //$NON-NLS-1$
            try {
                server_number = Integer.parseInt(processnumber);
            } catch (java.lang.NumberFormatException ex) {
                ;
            }
        }

        // The first ContextHelper.Server constant whose executable name starts with the first
        // token supplies the server type passed to the script.
        for (ContextHelper.Server elem : ContextHelper.Server.values()) {
            if (elem.getExeName().startsWith(first_name)) {
                servertype = elem.getServerType();
                if (servertype == "MS") { //$NON-NLS-1$
                    server_number = 0;
                }
                break;
            }
        }

        // When no constant matched, servertype still holds its initial literal, and the method
        // returns false without running anything.
        if (servertype == "") { //$NON-NLS-1$
            return false;
        }

        // Example command line: "<dir>/PrepareBGServer.sh -fi -Server <type> -ServerContext
        // <m_Context> -f -d -ProcessNumber 2". The context passed is the manager's current
        // m_Context.
        List<String> arguments = new ArrayList<String>();
        arguments.add(command);
        arguments.add("-fi"); //$NON-NLS-1$
        arguments.add("-Server"); //$NON-NLS-1$
        arguments.add(servertype);
        arguments.add("-ServerContext"); //$NON-NLS-1$
        arguments.add(m_Context);
        arguments.add("-f"); //$NON-NLS-1$
        arguments.add("-d"); //$NON-NLS-1$
        // -ProcessNumber is added only for a positive number, so 0 leaves it out.
        if (server_number > 0) {
            arguments.add("-ProcessNumber"); //$NON-NLS-1$
            arguments.add(Integer.toString(server_number));
        }

        // 3 is the result kept when the script cannot be run. Only an exit code of 0 counts as
        // success.
        int result = 3;
        // start process
        try {
            result = CommandExecutionHelper.run(arguments.toArray(new String[0]), false, null);
        } catch (IOException e) {
            result = 3;
        }
        return (result == 0);
    }

    /**
     * @see IServerManager#enableServer(String)
     */
    public boolean enableServer(String name) {
        // Returns true once the entry is found and enableProcess is called; the outcome of that
        // call is not checked.
        ProcessEntry entry = getServerProcess(name);
        if (entry != null) {
            m_ProcessManager.enableProcess(entry);
            if (name.startsWith("ApplicationServer")) { //$NON-NLS-1$
                m_Connection.WorkspaceListInfoHasChanged();
            }
            return true;
        }
        return false;

    }

    /**
     * @see IServerManager#disableServer(String)
     */
    public boolean disableServer(String name) {
        ProcessEntry entry = getServerProcess(name);
        if (entry != null) {
            m_ProcessManager.disableProcess(entry);
            if (name.startsWith("ApplicationServer")) { //$NON-NLS-1$
                m_Connection.WorkspaceListInfoHasChanged();
            }
            return true;
        }
        return false;

    }

    /**
     * @see IServerManager#backupServer(String)
     */
    public boolean backupServer(String name) throws INotFound, IParamError,
    IFilesystemError, IUnknownError, IConstraintViolation, IAccessDenied {
        // An empty file name is passed through to BackupDatabase unchanged.
        return backupServer(name, "", false); //$NON-NLS-1$
    }

    /**
     * @param name of the server
     * @param filename filename to backup
     * @return boolean true if successful false otherwise
     */
    public boolean backupServer(String name, String filename) throws INotFound,
    IParamError, IFilesystemError, IUnknownError, IConstraintViolation,
    IAccessDenied {
        return backupServer(name, filename, false);
    }

    /**
     * @see IServerManager#backupServer(String, String, boolean)
     * @param name of the server
     * @param filename filename to backup
     * @param delete_log unused
     * @return boolean result true if successful false otherwise
     */
    public boolean backupServer(String name, String filename,
            boolean delete_log) throws INotFound, IParamError, IFilesystemError,
            IUnknownError, IConstraintViolation, IAccessDenied {

        // Backup needs the server's own IProcessManager. If none resolves, the server is started
        // when it is enabled, waiting up to 10 seconds, and the handle is resolved again. Each
        // failure path prints its reason to standard error and returns false.
        IProcessManager imngr = getServerPM(name);

        if (imngr == null) {
            // A server that is not enabled is never started just to back it up.
            if (!isServerEnabled(name)) {
                System.err.println((getClass()).getName()
                        + " (method: backupServer): Process '" + name //$NON-NLS-1$
                        + "' is not prepared for automatic startup!"); //$NON-NLS-1$
                return false;
            }

            if (!startServer(name, 10)) {
                System.err.println((getClass()).getName()
                        + " (method: backupServer): Process '" + name //$NON-NLS-1$
                        + "' could not be startet!"); //$NON-NLS-1$
                return false;
            }

            imngr = getServerPM(name);
            if (imngr == null) {
                System.err.println((getClass()).getName()
                        + " (method: backupServer): Got no handle for process '" //$NON-NLS-1$
                        + name + "'!"); //$NON-NLS-1$
                return false;
            }
        }

        // The second argument to BackupDatabase is always empty here.
        if (!imngr.BackupDatabase(filename, "")) { //$NON-NLS-1$
            System.err.println((getClass()).getName()
                    + " (method: backupServer): Backup of process '" + name //$NON-NLS-1$
                    + "' to directory '" + filename + "' failed!"); //$NON-NLS-1$ //$NON-NLS-2$
            return false;
        }

        return true;
    }

    /**
     * Display the HTML Content in a window.
     * 
     * @param title
     *            title for the window
     * @param html
     *            HTML-Content
     */
    private void ShowHTML(String title, String html) {
        // Null or empty HTML shows nothing.
        if (html == null || html.length() == 0) {
            return;
        }

        // The pane is read-only and uses an HTMLEditorKit, so the string is rendered as HTML in a
        // modal error dialog with no parent.
        JEditorPane jep = new JEditorPane();
        jep.setEditable(false);
        HTMLEditorKit kit = new HTMLEditorKit();
        jep.setEditorKit(kit);

        StyleSheet styleSheet = kit.getStyleSheet();
        styleSheet.addRule("body {color:#000; font-family:times; margin: 4px; }"); //$NON-NLS-1$
        styleSheet.addRule("h1 {color: blue;}"); //$NON-NLS-1$
        styleSheet.addRule("h2 {color: #ff0000;}"); //$NON-NLS-1$
        styleSheet.addRule("pre {font : 10px monaco; color : black; background-color : #fafafa; }"); //$NON-NLS-1$

        // create a document, set it on the jeditorpane, then add the html
        Document doc = kit.createDefaultDocument();
        // The document comes from the kit, so the rules added to its style sheet apply to the text
        // set next.
        jep.setDocument(doc);
        jep.setText(html);

        JOptionPane.showMessageDialog(null, jep, title,
                JOptionPane.ERROR_MESSAGE);
        return;
    }

    /**
     * @see IServerManager#backupAllServers()
     */
    public boolean backupAllServers() {
        // Backs up only active servers, using each entry's short name, which is the same key it
        // has in the map. One failure makes the result false, but the remaining servers are still
        // tried.
        Map<String, ProcessEntry> list = getAllServerProcessesMap();
        boolean result = true;

        for (ProcessEntry proc : list.values()) {
            String servername = processToServerName(proc.name);
            if (isServerActive(servername)) {
                try {
                    // INotFound leaves the result unchanged, while any other exception counts as a
                    // failure.
                    if (!backupServer(servername)) {
                        result = false;
                    }
                    // Got no IProcessmanager?
                } catch (INotFound ex) {
                } catch (Exception ex) {
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * @see IServerManager#changeServerProperties(String, StartupMode, String, String[], String[], String, String, String, String, String, byte[][])
     */
    public boolean changeServerProperties(String name, StartupMode sm,
            String login, String[] environment_variables,
            String[] program_arguments, String infokeeper_url,
            String loggingfile, String databasedir, String executable,
            String pid_file, byte[][] password) {
        // Every argument is required; any null returns false before the process manager is
        // contacted.
        if (name == null || sm == null || login == null
                || environment_variables == null || program_arguments == null
                || infokeeper_url == null || loggingfile == null
                || databasedir == null || executable == null
                || pid_file == null || password == null) {
            return false;
        }

        ProcessEntry pe = getServerProcess(name);
        if (pe == null) {
            return false;
        }

        // The working directory is the executable path up to its last platform separator. For
        // example, "/opt/app/bin/server" gives "/opt/app/bin" where '/' is the separator. An
        // executable with no separator makes substring(0, -1) throw
        // StringIndexOutOfBoundsException.
        String workingdir = executable.substring(0, executable
                .lastIndexOf(File.separatorChar));
        // The entry's existing description is passed back unchanged. A null result from
        // modifyProcess is reported as false.
        ProcessEntry modified = m_ProcessManager.modifyProcess(pe,
                pe.ref.description(), sm, login, executable,
                environment_variables, program_arguments, infokeeper_url,
                loggingfile, databasedir, workingdir, pid_file, password);

        return modified != null;

    }

    /**
     * @see IServerManager#setLogLevel(String, int)
     */
    public boolean setLogLevel(String name, int level /* Number in [0 ;3] */
    ) {
        // level indexes the two tables, so only 0 to 3 are valid. Any other value throws
        // ArrayIndexOutOfBoundsException, which the RuntimeException handler below catches, giving
        // false.
        boolean result = true;
        IProcessManager imngr = getServerPM(name);
        if (imngr != null) {
            try {
                // The two parameters are set in this order. If the mode fails after the level
                // succeeded, the level stays changed and the result is false.
                imngr.setProcessParameter("VerboseLevel", VerboseLevel[level]); //$NON-NLS-1$
                imngr.setProcessParameter("VerboseMode", VerboseMode[level]); //$NON-NLS-1$
            } catch (IParamError ex) {
                System.out.println(ex.getLocalizedMessage());
                result = false;
            } catch (IUnknownError ex) {
                System.out.println(ex.getLocalizedMessage());
                result = false;
            } catch (RuntimeException ex) {
                System.out.println(ex.getLocalizedMessage());
                result = false;
            }
        } else {
            return false;
        }

        return result;
    }

    /**
     * @see IServerManager#getLogLevel(String)
     */
    public int getLogLevel(String name) {
        // Returns the index whose level and mode both match. For example, "0x03" with "0x0fffffff"
        // gives 2. It returns -1 for no handle, an unknown pair or a remote error.
        IProcessManager imngr = getServerPM(name);
        String vl;
        String vm;
        if (imngr != null) {
            try {
                vl = imngr.getProcessParameter("VerboseLevel"); //$NON-NLS-1$
                vm = imngr.getProcessParameter("VerboseMode"); //$NON-NLS-1$

                if (vl.equals(VerboseLevel[0]) && vm.equals(VerboseMode[0])) {
                    return 0;
                }

                if (vl.equals(VerboseLevel[1]) && vm.equals(VerboseMode[1])) {
                    return 1;
                }

                if (vl.equals(VerboseLevel[2]) && vm.equals(VerboseMode[2])) {
                    return 2;
                }

                if (vl.equals(VerboseLevel[3]) && vm.equals(VerboseMode[3])) {
                    return 3;
                }

            } catch (IParamError e) {
                e.printStackTrace();
                return -1;
            } catch (IUnknownError e) {
                e.printStackTrace();
                return -1;
            }
        }

        return -1;
    }

    /**
     * @see IServerManager#removeServer(String)
     */
    public boolean removeServer(String name) {
        ProcessEntry entry = getServerProcess(name);
        if (entry != null) {
            if (m_ProcessManager.removeProcess(entry)) {
                // After a successful removal the cache is rebuilt, so the server disappears from
                // later lookups.
                updateAllServerProcessesMap();
                return true;
            }
        }
        return false;
    }

    /**
     * @see IServerManager#isServerActive(String)
     */
    public boolean isServerActive(String name) {
        // The short name gets the context prefix; "ManagementServer" in context "Ctx" is checked
        // as "SQS.Ctx.Server.ManagementServer".
        String pname = serverNameToProcess(name);
        return m_ProcessManager.isProcessActive(pname);
    }

    public boolean isContextActive() {
        // The context counts as active exactly when its ManagementServer process is active.
        return isServerActive("ManagementServer"); //$NON-NLS-1$
    }

    public int ForceStopContext() {
        // Force-stops every other active process first and the management server last. Each
        // process's naming-service entry is removed whether or not its stop worked. The result is
        // the number of successful stops.
        Map<String, ProcessEntry> procs = getAllServerProcessesMap();
        int stopped = 0;
        ProcessEntry ms = null;
        for (ProcessEntry entry : procs.values()) {
            if (entry.name.endsWith("ManagementServer")) { //$NON-NLS-1$
                ms = entry;
                continue;
            }
            // Inactive processes are not stopped, but their entries are still removed below.
            if (m_ProcessManager.isProcessActive(entry.name)) {
                if (m_ProcessManager.stopProcess(entry, true)) {
                    stopped++;
                }
            }
            // remove old NS entries
            // if something fails
            RemoveNSEntry(entry.name);
        }
        // The management server, found by name suffix, is handled after all others.
        if (ms != null) {
            if (m_ProcessManager.isProcessActive(ms.name)) {
                if (m_ProcessManager.stopProcess(ms, true)) {
                    stopped++;
                }
            }
            // remove old MS NS entry
            // if something fails
            RemoveNSEntry(ms.name);
        }
        return stopped;
    }

    /**
     * @see IServerManager#isServerEnabled(String)
     */
    public boolean isServerEnabled(String name) {
        ProcessEntry entry = getServerProcess(name);
        if (entry != null) {
            return m_ProcessManager.isProcessEnabled(entry);
        } else {
            return false;
        }
    }

    /**
     * @see IServerManager#isServerPrepared(String)
     */
    public boolean isServerPrepared(String name) {
        ProcessEntry entry = getServerProcess(name);
        if (entry != null) {
            return m_ProcessManager.isProcessPrepared(entry);
        } else {
            return false;
        }
    }

    /**
     * @see IServerManager#isServerExisting(String)
     */
    public boolean isServerExisting(String name) {
        return getServerProcess(name) != null;
    }

    /**
     * @see IServerManager#isDatabaseAvailable(String)
     */
    public boolean isDatabaseAvailable(String name) {
        // Needs a handle, and therefore an active process. ProcessInformation is called twice, so
        // two remote calls are made.
        IProcessManager imngr = getServerPM(name);
        if (imngr == null) {
            return false;
        }

        if (imngr.ProcessInformation() != null) {
            String dbdir = imngr.ProcessInformation().DBDirectory;
            // A directory counts as available when it is non-empty and does not contain "TempDB".
            if (dbdir != null && !dbdir.equals("") && !dbdir.contains("TempDB")) { //$NON-NLS-1$ //$NON-NLS-2$
                return true;
            }
        }
        return false;
    }

    /**
     * @see IServerManager#isLastServerofType(String)
     */
    public boolean isLastServerofType(String name) {
        // The type is the name without trailing digits. "ApplicationServer2" gives
        // "ApplicationServer", and "ApplicationServer.2" gives "ApplicationServer.". Cached short
        // names starting with that prefix are counted, and the loop stops at the second one.
        String prefix = extraktServerType(name);
        Map<String, ProcessEntry> servers = getAllServerProcessesMap();
        int count = 0;
        for (ProcessEntry entry : servers.values()) {
            String sname = processToServerName(entry.name);
            if (sname.startsWith(prefix)) {
                count++;
                if (count > 1) {
                    return false;
                }
            }
        }
        // With no match (count 0), the name also counts as last of its type.
        return count < 2;
    }

    public PortRangeHolder getPortRange(ProcessEntry process,
            DeclarationLevel declarationlevel) {
        // Uses the name of the process entry's reference, not the cache key.
        return getPortRange(process.ref.name(), declarationlevel);
    }

    public PortRangeHolder getPortRange(String process_name,
            DeclarationLevel declarationlevel) {
        // Searches from the given scope toward the root until a port range is found. stepsBackward
        // counts how many levels were dropped, so the host can be found in the original path.
        ConfigContext ctx = null;
        Object value = null;

        String scopePath = process_name;
        int point = 0;
        // needed to know how far to get back for host name
        int stepsBackward = 0;

        // A scope that is missing or has no value loses its last dotted segment. The loop ends
        // when a value is found or no dot is left. For example, "SQS.Ctx.h1.c1" with nothing there
        // falls back to "SQS.Ctx.h1", and stepsBackward becomes 1.
        do {
            // Über das Dynamic Scope zur Process Entry (prefix) Hierarchie
            // "zurückspringen" von den Portranges des Processes bis hin zur
            // globalen des Systems.
            ctx = m_ScopeManager.getContextFromScope(scopePath);
            if (ctx != null) {
                value = m_ScopeManager.getValueFromConfigContext(ctx,
                        PORT_RANGE_NAME);
            }

            // Immer wieder ein bisschen "schrenken", bis man oben im "Rootscope"
            // gelandet ist.
            if (value == null || ctx == null) {
                point = scopePath.lastIndexOf(".");
                if (point != -1) {
                    scopePath = scopePath.substring(0, point);
                    stepsBackward++;
                }
            }
        } while (value == null && point != -1);

        // Keinen Value für den Port Range gefunden?
        if (value == null) {
            // With no range anywhere, -1/-1 means "no port range"; PortRangeHolder accepts that
            // pair without validation.
            return new PortRangeHolder(-1, -1, "", //$NON-NLS-1$
                    DeclarationLevel.GLOBAL /* default scope */);
        }

        // The value is cast to String and split at the first ':'. "3000:3010" gives 3000 and 3010.
        // If only the second part fails to parse, as in "3000:x", from is 3000 and to stays -1.
        String v = (String) value;
        int from = -1;
        int to = -1;

        try {
            from = Integer.valueOf(v.substring(0, v.indexOf(":"))); //$NON-NLS-1$
            to = Integer.valueOf(v.substring(v.indexOf(":") + 1)); //$NON-NLS-1$
        } catch (NumberFormatException nfe) {
            // from, to = -1
        }
        // The level and host are taken from the path where the value was found. In the example
        // above, "SQS.Ctx.h1" has three tokens and gives HOST (or SERVER when SERVER was
        // requested), and the host is "h1".
        DeclarationLevel src = DeclarationLevel.getSourceFromPath(scopePath,
                declarationlevel);
        String host = DeclarationLevel.getHostFromPath(scopePath,
                declarationlevel, stepsBackward);
        return new PortRangeHolder(from, to, host, src);
    }

    public boolean setPortRange(DeclarationLevel declarationlevel,
            String process_name, PortRangeHolder prh) {
        // Only server and client ranges can be set; any other level throws
        // IllegalArgumentException.
        if (declarationlevel != DeclarationLevel.SERVER
                && declarationlevel != DeclarationLevel.CLIENT) {
            throw new IllegalArgumentException("Wrong type"); //$NON-NLS-1$
        }

        // The old range is read first so that its source level is known for the cleanup below.
        PortRangeHolder oldrange = null;
        try {
            oldrange = getPortRange(process_name, declarationlevel);
        } catch (NumberFormatException nfe) {
            // Keep oldportrange to null
            // Should be ok
        }

        // The value is written at the scope of the holder's own level; see
        // getSourcePathFromProcessName for how the path is cut.
        String path = DeclarationLevel
        .getSourcePathFromProcessName(process_name, prh.getSource());
        // Each failed step sets its own bit: 1 for the scope, 2 for the range, 4 for the reuse
        // flag, 8 and 16 for the removals. The method returns true only when no bit is set.
        int result = 0; // bitcoded error-result
        // scope has not been created
        result |= m_ScopeManager.createScope(path) ? 0 : 1;
        // port-range has not been set
        result |= m_ScopeManager.addValue(path, PORT_RANGE_NAME, prh.getFrom()
                + ":" + prh.getTo()) ? 0 : 2; //$NON-NLS-1$
        // reuse address flag has not been set
        result |= m_ScopeManager.addValue(path, PORT_RANGE_REUSE,
                PORT_RANGE_REUSE_VALUE) ? 0 : 4;

        // The levels are compared in declaration order. When the new level is less specific than
        // the old one (for example HOST below CLIENT), the old, more specific value is removed.
        // Otherwise getPortRange would still find the old value first.
        if (oldrange != null
                && prh.getSource().compareTo(oldrange.getSource()) < 0) {
            // have different source
            // delete the values
            path = DeclarationLevel.getSourcePathFromProcessName(process_name,
                    oldrange.getSource());
            result |= m_ScopeManager.removeValue(path, PORT_RANGE_NAME) ? 0 : 8;
            result |= m_ScopeManager.removeValue(path, PORT_RANGE_REUSE) ? 0
                    : 16;
        }
        return result == 0;
    }

    public boolean removePortRange(String process_name) {
        boolean result = true;

        // &= evaluates both calls, so the reuse flag is removed even when removing the range
        // fails.
        result &= m_ScopeManager.removeValue(process_name, PORT_RANGE_NAME);
        result &= m_ScopeManager.removeValue(process_name, PORT_RANGE_REUSE);

        return result;
    }

    public PublishedNameHolder getPublishedName(
            DeclarationLevel declarationlevel, String process_name) {
        // The server has a published name which will be returned in the
        // published ior...
        if (declarationlevel == DeclarationLevel.SERVER) {
            // A server reads its published name only from its own process scope, with no fallback
            // to parent scopes.
            ConfigContext ctx = null;
            Object value = null;

            ctx = m_ScopeManager.getContextFromScope(process_name);
            if (ctx != null) {
                value = m_ScopeManager.getValueFromConfigContext(ctx,
                        PUBLISHED_NAME);
            }

            if (value == null) {
                value = ""; //$NON-NLS-1$
            }
            return new PublishedNameHolder(/* Name */value.toString(),
                    DeclarationLevel.SERVER);

            // The client has a published name...
        } else if (declarationlevel == DeclarationLevel.CLIENT) {
            // A client reports CLIENT as the source when the value sits in its own scope. The host
            // is the third token of a four-token path, for example "h1" for "SQS.Ctx.h1.c1".
            DeclarationLevel source = DeclarationLevel.CLIENT;
            String path = process_name;
            String hostname = DeclarationLevel.getHostFromPath(process_name,
                    DeclarationLevel.CLIENT, 0 /* not necessary */);

            ConfigContext ctx = null;
            Object value = null;

            ctx = m_ScopeManager.getContextFromScope(path);
            if (ctx != null) {
                value = m_ScopeManager.getValueFromConfigContext(ctx,
                        PUBLISHED_NAME);
            }

            // Not Found on CLIENT-Level? Then search on HOST-Level
            if (value == null) {
                // The source becomes HOST before the parent is searched, so an empty result for a
                // client is reported at HOST level.
                source = DeclarationLevel.HOST;
                int pos = path.lastIndexOf(".");
                if (pos != -1) {
                    path = path.substring(0, pos);
                    ctx = m_ScopeManager.getContextFromScope(path);
                    if (ctx != null) {
                        value = m_ScopeManager.getValueFromConfigContext(ctx,
                                PUBLISHED_NAME);
                    }
                }
            }

            if (value == null) {
                value = ""; //$NON-NLS-1$
            }

            return new PublishedNameHolder(/* Name */value.toString(),
                    hostname, source);
        }

        throw new IllegalArgumentException("Wrong type"); //$NON-NLS-1$
    }

    public boolean setPublishedName(DeclarationLevel declarationlevel,
            String process_name, PublishedNameHolder publishednameholder) {
        // A null level fails this first test and is reported as "Invalid level" rather than by the
        // null check that follows.
        if (declarationlevel != DeclarationLevel.SERVER
                && declarationlevel != DeclarationLevel.CLIENT) {
            throw new IllegalArgumentException("Invalid level"); //$NON-NLS-1$
        } else if (declarationlevel == null || process_name == null
                || publishednameholder == null) {
            throw new IllegalArgumentException("No null allowed"); //$NON-NLS-1$
        }

        // The current name and its level are read before anything is written, so the cleanup below
        // can find the older setting.
        PublishedNameHolder oldpublishedname = getPublishedName(
                declarationlevel, process_name);
        String path = DeclarationLevel.getSourcePathFromProcessName(
                process_name, publishednameholder.getDeclarationLevel());

        // An empty name removes the value at the target level only and returns that removal's
        // result.
        if (publishednameholder.getPublishedName().equals("")) { //$NON-NLS-1$
            // We remove the given published name
            // from the level where we want to add it
            return m_ScopeManager.removeValue(path, PUBLISHED_NAME);
        }

        // Bit 1 means scope creation failed, 2 means the add failed and 4 means the old value
        // could not be removed; only 0 is success.
        int result = 0; // bitcoded error-result
        // scope has not been created
        result |= m_ScopeManager.createScope(path) ? 0 : 1;
        // published name has not been set
        result |= m_ScopeManager.addValue(path, PUBLISHED_NAME,
                publishednameholder.getPublishedName()) ? 0 : 2;

        // As in setPortRange, a less specific new level removes the more specific old value so it
        // cannot shadow the new one.
        if (publishednameholder.getDeclarationLevel().compareTo(
                oldpublishedname.getDeclarationLevel()) < 0) {
            // have different source
            // delete the values
            path = DeclarationLevel.getSourcePathFromProcessName(process_name,
                    oldpublishedname.getDeclarationLevel());
            result |= m_ScopeManager.removeValue(path, PUBLISHED_NAME) ? 0 : 4;
        }
        return result == 0;
    }

    private String extraktServerType(String name) {
        // Die Namensgebung des Servers wird mit alphanum von 0 - 9
        // hochgezählt.
        // Daher den String von hinten durchlaufen, bis der 1. String-Wert in
        // Erscheinung tritt.
        for (int i = name.length() - 1; i >= 0; i--) {
            // Scans from the end and keeps everything up to the last non-digit.
            // "ApplicationServer12" gives "ApplicationServer". An all-digit or empty name gives
            // "".
            if (!Character.isDigit(name.charAt(i))) {
                return name.substring(0, i + 1);
            }
        }

        return ""; //$NON-NLS-1$
    }

    public static String getProcessNumberFromString(String name) {
        // Die Namensgebung des Servers wird mit alphanum von 0 - 9
        // hochgezählt.
        // Daher den String von hinten durchlaufen, bis der 1. String-Wert in
        // Erscheinung tritt.
        for (int i = name.length() - 1; i >= 0; i--) {
            // Returns the trailing digits: "ApplicationServer12" gives "12", and a name without
            // trailing digits gives "". An all-digit name never meets a non-digit and also gives
            // "".
            if (!Character.isDigit(name.charAt(i))) {
                return name.substring(i + 1);
            }
        }

        return ""; //$NON-NLS-1$
    }

    /**
     * @see IServerManager#isServerTypeExisting(String)
     */
    public boolean isServerTypeExisting(String name) {
        // Compares full process names. "ApplicationServer3" checks for any entry starting with
        // "SQS.Ctx.Server.ApplicationServer".
        String prefix = extraktServerType(name);
        Map<String, ProcessEntry> servers = getAllServerProcessesMap();

        // Jeden Serverprozess untersuchen
        for (ProcessEntry entry : servers.values()) {
            // Prozessname.
            String pname = entry.name;
            if (pname.startsWith(serverNameToProcess(prefix))) {
                return true;
            }
        }

        return false;
    }

    private String serverNameToProcess(String name) {
        return m_PrefixContext + name;
    }

    /**
     * @see IServerManager#processToServerName(String)
     */
    public String processToServerName(String name) {
        // A numeric last segment is joined to the segment before it; otherwise the last segment
        // alone is the name. "SQS.Ctx.Server.ApplicationServer.2" gives "ApplicationServer.2".
        // "SQS.Ctx.Server.ManagementServer" gives "ManagementServer". The name needs at least one
        // dot, or substring(0, -1) throws StringIndexOutOfBoundsException.
        String temp = name.substring(name.lastIndexOf('.') + 1, name.length());
        String path = name.substring(0, name.lastIndexOf('.'));
        String var = path.substring(path.lastIndexOf('.') + 1, path.length());

        // parseInt serves only as the numeric test; its result is discarded.
        try {
            @SuppressWarnings("unused")
            int n = Integer.parseInt(temp);
            var += "." + temp; //$NON-NLS-1$
        } catch (java.lang.NumberFormatException ex) {
            var = temp;
        }

        return var;
    }

    private String processToPath(String name) {
        // All dots of the short name are removed, so "ApplicationServer.2" is registered under
        // "<context>/Processes/ApplicationServer2".
        return m_PrefixProcess + processToServerName(name).replace(".", ""); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * @see IServerManager#update()
     */
    public void update() {
        this.updateAllServerProcessesMap(); // Erneuere ServerMap
    }

    /**
     * Warte fuer x Millisekunden
     * 
     * @param milliseconds
     *            Anzahl der Millisekunden, eine Pause von einzulegen.
     */
    public static void sleep(int milliseconds) {
        // An interrupt ends the pause early and is swallowed; the InterruptedException has already
        // cleared the thread's interrupted status.
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException ex) {
        }
    }

    /**
     * @param seconds
     *            Warte eine bestimmte Zeit - als Timeout. Ist der Server nach
     *            Ablauf dieser Sekunden noch nicht gestartet, wird false
     *            zurueckgegeben.
     * 
     * @param name
     *            Servername
     * 
     * @return true wenn der Start in einer gegebenen Anzahl von Sekunden
     *         erfolgreich durchgefuehrt werden konnte
     */
    private boolean WaitForStartup(int seconds, String name) {
        // Show wait window.
        WaitWindow waitwindow = null;
        // The wait window appears only when the HasGUI flag is set, and the finally block below
        // always destroys it.
        if (mHasGUI) {
            String message = resourceBundle.getString(
                    "Process.wait.for.process.start", //$NON-NLS-1$
                    name);
            waitwindow = new WaitWindow(message);
            waitwindow.showMe();
        }
        // Polls every 200 ms, five tries per second, so 15 seconds gives 75 tries.
        int milisconds = seconds * 1000;
        int sleep = 200; // 200 Millisekunden pro Versuch
        int maxtries = milisconds / sleep;
        int iteration = 0;
        float time_needed = -1;
        IProcessManager imngr = null;
        try {

            // PROCESS_INFO
            PROCESS_INFO p_info;
            // Each try resolves the handle again, because the name-service entry may appear only
            // after the process has registered.
            while (iteration++ < maxtries) {
                imngr = getServerPM(name);
                if (imngr != null) {

                    try {
                        p_info = imngr.ProcessInformation();
                        if (p_info != null) {
                            if (p_info.ProcessRunning) {
                                // The elapsed time is counted in whole tries before this one.
                                // Success on the third try reports 0.4 seconds.
                                time_needed = (iteration - 1) * sleep / 1000f;
                                System.out
                                .println((getClass()).getName()
                                        + " (method: WaitForStartup): Process '" //$NON-NLS-1$
                                        + name
                                        + "' was up after " //$NON-NLS-1$
                                        + time_needed + " seconds!"); //$NON-NLS-1$
                                return true;
                            }
                        }
                    } catch (TRANSIENT ex) {
                        // This exception may occur if the process started...
                        // ...but the server is not responding.
                        System.out.println("WaitForStartup '" + name + "': " //$NON-NLS-1$ //$NON-NLS-2$
                                + ex.getLocalizedMessage());
                    } catch (OBJECT_NOT_EXIST ex) {
                        // This exception may occur if the process started...
                        // ...but the server is not responding.
                        System.out.println("WaitForStartup '" + name + "': " //$NON-NLS-1$ //$NON-NLS-2$
                                + ex.getLocalizedMessage());
                    }
                }
                // Sleep 200 ms.
                sleep(sleep);
            }

            // The timeout message is printed only when no handle was obtained on the last try. A
            // server that answered but was not yet running returns false without a message.
            if (imngr == null) {
                System.err.println((getClass()).getName()
                        + " (method: WaitForStartup): Process '" + name //$NON-NLS-1$
                        + "' was not up after " + maxtries * sleep / 1000 //$NON-NLS-1$
                        + " seconds!"); //$NON-NLS-1$
            }
            return false;
        } finally {
            // Runs on every exit, including the early return true and any exception not caught
            // above.
            if (waitwindow != null) {
                waitwindow.destroyMe();
            }
        }

    }

    private boolean RemoveNSEntry(String name) {
        String path;

        // Removes the same "@<context>/Processes/<name>" entry that getServerPM resolves. Every
        // exception is swallowed, and true means the removal call returned normally.
        try {
            path = processToPath(name);
            m_Connection.getNSWrapper().removeEntry("@" + path); //$NON-NLS-1$
            return true;
        } catch (InvalidName ex) {
        } catch (NotFound ex) {
        } catch (CannotProceed ex) {
        } catch (OrbConnectionException e) {
        } catch (Exception e) {
        }
        return false;
    }

    public boolean installService(String params) {
        // Always returns false, doing nothing with params.
        return false;
    }

    /**
     * @see IServerManager#removeService(String)
     */
    public boolean removeService(String params) {
        // Always returns false, doing nothing with params.
        return false;
    }

    /**
     * @see IServerManager#getReleaseVersionOfProcess(String, boolean)
     */
    public String getReleaseVersionOfProcess(String name,
            boolean buildversion) {
        String version = ""; //$NON-NLS-1$

        IProcessManager imngr = getServerPM(name);
        if (imngr != null) {
            try {
                // The version is read only when the process reports itself active; otherwise "" is
                // returned.
                if (imngr.IsActive(name)) {
                    version = imngr.ProcessInformation().ProcessVersion;

                    version = version.substring(0, version.lastIndexOf('.'));

                    if (!buildversion && version.length() > 2) {
                        version = version.substring(0, version.length() - 2);
                    }
                }
            } catch (IParamError ex) {
                ex.printStackTrace();
            } catch (IUnknownError ex) {
                ex.printStackTrace();
            }
        }
        return version;

    }

    public String convertToFileSystemChar(String token) {
        // Trims first, then deletes every character other than ASCII letters, digits, '_' and
        // space. "My-Server 1!" gives "MyServer 1". " a !" gives "a ", because the space before
        // the removed '!' is not trimmed again.
        token = token.trim();
        token = token
        .replaceAll("[^a-zA-Z0-9_ ]", ""); //$NON-NLS-1$ //$NON-NLS-2$
        return token;
    }

    // ===========================================================
    // Enums, Inner Classes.
    // ===========================================================
    //
    public enum DeclarationLevel {
        /**
         * The declaration order matters: compareTo ranks GLOBAL lowest and SERVER highest, and
         * setPortRange and setPublishedName use that order to decide which older value to remove.
         */
        GLOBAL,
        CONTEXT,
        HOST,
        CLIENT,
        SERVER;

        public static DeclarationLevel getSourceFromPath(String path,
                DeclarationLevel declarationlevel) {
            // The level comes from the number of dotted tokens: "SQS" is GLOBAL and "SQS.Ctx" is
            // CONTEXT. Three tokens give SERVER when SERVER was requested and HOST otherwise, and
            // four tokens give CLIENT. Other counts trip the assertion only when assertions are
            // enabled, and then yield GLOBAL.
            switch (new StringTokenizer(path, ".").countTokens()) { //$NON-NLS-1$
                case 1:
                    return GLOBAL;
                case 2:
                    return CONTEXT;
                case 3:
                    return declarationlevel == SERVER ? SERVER : HOST;
                case 4:
                    return CLIENT;
                default:
                    assert false : "Wrong token count"; //$NON-NLS-1$
                    return GLOBAL;
            }
        }

        /**
         * Returns a host only for CLIENT lookups that moved back at most one level. The path must
         * then have 4 - stepsBackward tokens, and the third token is returned. All other cases
         * give "".
         */
        public static String getHostFromPath(String path,
                DeclarationLevel declarationlevel, int stepsBackward) {
            // The host name is the third token of a client path
            if (declarationlevel == CLIENT && stepsBackward < 2) {
                StringTokenizer tokenizer = new StringTokenizer(path, "."); //$NON-NLS-1$
                // "SQS.Ctx.h1.c1" with 0 steps, or "SQS.Ctx.h1" with 1 step, gives "h1".
                if (tokenizer.countTokens() == 4 - stepsBackward) {
                    for (int i = 0; i < 2; i++) {
                        tokenizer.nextToken();
                    }
                    return tokenizer.nextToken();
                }
            }
            return ""; //$NON-NLS-1$
        }

        public static String getSourcePathFromProcessName(String process_name,
                DeclarationLevel declarationlevel) {
            // Example for "SQS.Ctx.h1.c1": CLIENT, HOST and SERVER give "SQS.Ctx.h1", CONTEXT
            // gives "SQS.Ctx" and GLOBAL gives "SQS". A name with too few tokens keeps the
            // trailing dot; "SQS" at CONTEXT gives "SQS.".
            StringTokenizer tokenizer = new StringTokenizer(process_name, "."); //$NON-NLS-1$
            StringBuilder builder = new StringBuilder(process_name.length());
            int countTokens = tokenizer.countTokens();
            // Each level falls through to the lower ones, so CLIENT/HOST/SERVER
            // take three leading tokens, CONTEXT two and GLOBAL one.
            switch (declarationlevel) {
                case CLIENT:
                case HOST:
                case SERVER:
                    if (countTokens > 0) {
                        countTokens--;
                        builder.append(tokenizer.nextElement());
                        builder.append("."); //$NON-NLS-1$
                    }
                case CONTEXT:
                    if (countTokens > 0) {
                        countTokens--;
                        builder.append(tokenizer.nextToken());
                        builder.append("."); //$NON-NLS-1$
                    }
                case GLOBAL:
                    if (countTokens > 0) {
                        countTokens--;
                        builder.append(tokenizer.nextToken());
                    }
                    break;
                default:
                    break;
            }
            return builder.toString();
        }
    }

    /**
     * A port range with the level where it was found or should be stored; -1/-1 means no range.
     * The fields have no setters, and equality and hashing ignore the host.
     */
    public static final class PortRangeHolder {
        private int from;
        private int to;
        private DeclarationLevel source;
        private String host;

        public PortRangeHolder(int from, int to,
                DeclarationLevel declarationlevel) {
            this(from, to, "", declarationlevel); //$NON-NLS-1$
        }

        public PortRangeHolder(String from, String to,
                DeclarationLevel declarationlevel) {
            // Strings that are not integers, null included, are reported as
            // IllegalArgumentException with the NumberFormatException as cause. Range errors from
            // init pass through unchanged.
            try {
                init(new Integer(from), new Integer(to), "", declarationlevel); //$NON-NLS-1$
            } catch (NumberFormatException nfe) {
                throw new IllegalArgumentException("Not an integer", nfe); //$NON-NLS-1$
            }
        }

        public PortRangeHolder(int from, int to, String host,
                DeclarationLevel declarationlevel) {
            init(from, to, host, declarationlevel);
        }

        private void init(int from, int to, String host,
                DeclarationLevel declarationlevel) {
            // -1 is no portrange
            if (from != -1 && to != -1) {
                // Checked only when neither bound is -1: both must lie in 1024 to 65535, and to
                // must not be below from. (3000, 2999) is rejected, while (-1, 80) is accepted
                // unchecked.
                if (from < 1024 || from > 65535) {
                    throw new IllegalArgumentException("Port out of range"); //$NON-NLS-1$
                }
                if (to < 1024 || to > 65535) {
                    throw new IllegalArgumentException("Port out of range"); //$NON-NLS-1$
                }
                if (to < from) {
                    throw new IllegalArgumentException(
                            "From greater than to"); //$NON-NLS-1$
                }
            }
            this.from = from;
            this.to = to;
            this.host = host;
            this.source = declarationlevel;
        }

        public int getFrom() {
            return from;
        }

        public int getTo() {
            return to;
        }

        public DeclarationLevel getSource() {
            return source;
        }

        public String getHost() {
            return host;
        }

        /**
         * Uses from, to and source, the same fields as equals, so equal holders hash alike even
         * when their hosts differ.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + from;
            result = prime * result + (source == null ? 0 : source.hashCode());
            result = prime * result + to;
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (!(obj instanceof PortRangeHolder)) {
                return false;
            }
            PortRangeHolder other = (PortRangeHolder) obj;
            if (from != other.from) {
                return false;
            }
            if (source == null) {
                if (other.source != null) {
                    return false;
                }
            } else if (!source.equals(other.source)) {
                return false;
            }
            if (to != other.to) {
                return false;
            }
            return true;
        }

    }

    /**
     * A published host name with its declaration level and client host, fixed at construction.
     */
    public static final class PublishedNameHolder {
        private final String name;
        private final DeclarationLevel source;
        private final String host;

        public PublishedNameHolder(String publishednamevalue,
                DeclarationLevel declarationlevel) {
            this(publishednamevalue, "", declarationlevel); //$NON-NLS-1$
        }

        /**
         * Rejects nulls, and rejects every level but CLIENT, HOST and SERVER, so getPublishedName
         * cannot return GLOBAL or CONTEXT.
         */
        public PublishedNameHolder(String publishednamevalue, String host,
                DeclarationLevel declarationlevel) {
            if (publishednamevalue == null || host == null
                    || declarationlevel == null) {
                throw new IllegalArgumentException("No null allowed"); //$NON-NLS-1$
            }
            if (declarationlevel != DeclarationLevel.CLIENT
                    && declarationlevel != DeclarationLevel.HOST
                    && declarationlevel != DeclarationLevel.SERVER) {
                throw new IllegalArgumentException("Wrong level"); //$NON-NLS-1$
            }
            this.name = publishednamevalue;
            this.source = declarationlevel;
            this.host = host;
        }

        public String getPublishedName() {
            return name;
        }

        public DeclarationLevel getDeclarationLevel() {
            return source;
        }

        public String getHost() {
            return host;
        }

        /**
         * Uses host, name and source, matching equals, which compares all three.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + (host == null ? 0 : host.hashCode());
            result = prime * result + (name == null ? 0 : name.hashCode());
            result = prime * result + (source == null ? 0 : source.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (!(obj instanceof PublishedNameHolder)) {
                return false;
            }
            PublishedNameHolder other = (PublishedNameHolder) obj;
            if (host == null) {
                if (other.host != null) {
                    return false;
                }
            } else if (!host.equals(other.host)) {
                return false;
            }
            if (name == null) {
                if (other.name != null) {
                    return false;
                }
            } else if (!name.equals(other.name)) {
                return false;
            }
            if (source == null) {
                if (other.source != null) {
                    return false;
                }
            } else if (!source.equals(other.source)) {
                return false;
            }
            return true;
        }
    }

    // Enums, Inner Classes - End.

}
