package de.cynotia.orbconnection;

import com.iona.corba.IT_IMRAdmin.ProcessEntry;
import com.iona.corba.IT_IMRAdmin.ProcessPackage.StartupMode;

import de.cynotia.bitinterface.IAccessDenied;
import de.cynotia.bitinterface.IConstraintViolation;
import de.cynotia.bitinterface.IFilesystemError;
import de.cynotia.bitinterface.INotFound;
import de.cynotia.bitinterface.IParamError;
import de.cynotia.bitinterface.IProcessManager;
import de.cynotia.bitinterface.IUnknownError;

import java.util.List;
import java.util.Map;

/**
 * Interface of the Server Manager
 * <p>
 * Handles everything concerning Servermanagement for osde, e.g. starting and
 * stopping processes or creating backups
 * <p>
 * Import & Export is handled by the {@link NSWrapper}, server starting and
 * stopping besides that also by the {@link CorbaProcessManager}, but only the
 * server Manager can create and stop servers!
 */
public interface IServerManager {

	// Loglevels for Servers
	/**
	 * Loglevel 1
	 */
	public static final int LOGLEVEL_1 = 0;
	/**
	 * Loglevel 2
	 */
	public static final int LOGLEVEL_2 = 1;
	/**
	 * Loglevel 3
	 */
	public static final int LOGLEVEL_3 = 2;
	/**
	 * Loglevel 4
	 */
	public static final int LOGLEVEL_4 = 3;

	/**
	 * Windows
	 */
	public static final int SYSTEM_WIN = 1;
	/**
	 * Unix/Sun
	 */
	public static final int SYSTEM_UNIX = 2;

	/**
	 * Get the currently active context for the server manager provided by
	 * getAllServerProcesses
	 * 
	 * @return currently active or last activated context. may be null !
	 */
	public String getContext();

	/**
	 * Set and activate the given context for the server manager to provide server
	 * informations provided by getAllServerProcesses
	 * 
	 * @param context a valid (existing) context, may be null (used internally to
	 *                change the "internal" context)
	 * @return a node-map-copy to given context or an empty-map or null (if no
	 *         context given)
	 */
	public Map<String, ProcessEntry> setContext(String context);

	/**
	 * Get the server informations as map
	 * 
	 * @return internal map with server informations
	 */
	public Map<String, ProcessEntry> getAllServerProcessesMap();

	/**
	 * Get all server processes
	 * 
	 * @return List of ProcessEntry
	 */
	public List<ProcessEntry> getAllServerProcesses();

	/**
	 * Get a specific server
	 * <p>
	 * The server can be identified by its name but also by an OSDE Server:
	 * MyContext.ALFA (e.g. for Workbench Tree:
	 * 
	 * @param serverName The server name, e.g. MyContext.ALFA
	 * @return Interface of the server, or null if no server has been found
	 */
	public ProcessEntry getServerProcess(String serverName);

	/**
	 * This returns the bitinterface IProcessManager of the named server. getServerProcess returns
	 * the IONA ProcessEntry instead.
	 */
	public IProcessManager getServerPM(String serverName);
	
	/**
	 * All keys and values are Strings, so callers convert any numeric variable themselves.
	 */
	public Map<String, String> getServerVariables(String serverName);

	/**
	 * Start the given server
	 * 
	 * @param serverName Name of the server
	 * @param param      Parameter for this server
	 * @return
	 */
	public boolean startServer(String serverName, int param);

	/**
	 * Stop the server with the given server name
	 * 
	 * @param serverName name of the server
	 */
	public boolean stopServer(String serverName);

	/**
	 * Prepare the server with the given names and parameters
	 * 
	 * @param serverName    name of the new server
	 * @param hostname      name of the hostname
	 * @param workDirectory working directory
	 * @param logLevel      logging information
	 * @param mode          preparation mode
	 * @return If the server has been prepared successfully
	 */
	public boolean prepareServer(String serverName, String hostname, String workDirectory, int logLevel, int mode);

	/**
	 * Enable the server with the given servername
	 * 
	 * @param serverName Server to enable
	 * @return
	 */
	public boolean enableServer(String serverName);

	/**
	 * Disable the server with the given servername
	 * 
	 * @param serverName Server to disable
	 * @return
	 */
	public boolean disableServer(String serverName);

	/**
	 * Backup the server with the given servername, and the last backup folder
	 * 
	 * @param serverName Name of the server to backup
	 * @return
	 */
	public boolean backupServer(String serverName) throws INotFound, IParamError, IFilesystemError, IUnknownError, IConstraintViolation, IAccessDenied;

	/**
	 * 
	 * Backup the server with the given servername, and folder
	 * 
	 * @param serverName Name of the server to backup
	 * @param path       Folder to backup to
	 * @param overwrite  Overwritemode
	 * @return
	 */
	public boolean backupServer(String serverName, String path, boolean overwrite) throws INotFound, IParamError, IFilesystemError, IUnknownError, IConstraintViolation, IAccessDenied;

	/**
	 * Backup all servers (SQS Test context) to their backupdirectories.
	 * 
	 * @return <c>true</c> - ok, Backup will be started <br>
	 *         <c>false</c> - NotFound, ConstraintViolation, IUnknownError or **IO
	 *         Error
	 */
	public boolean backupAllServers();

	/**
	 * Modify the properties of the server with the given servername
	 * 
	 * @param serverName  Server to be changed
	 * @param mode        Startup mode
	 * @param hostname    Hostname
	 * @param commandline Commandline (String-Array)
	 * @param environment Environment (Date-Time String)
	 * @param logfile     Logfile
	 * @param level       Loglevel
	 * @param user        User => Uses current Idear-User
	 * @param group       Group
	 * @param notes       Description
	 * @param envCommands Environment Comamnds (not needed)
	 * @return
	 */
	public boolean changeServerProperties(String serverName, StartupMode mode, String hostname, String commandline[],
			String environment[], String logfile, String level, String user, String group, String notes,
			byte envCommands[][]);

	/**
	 * Remove the server with the given servername
	 * 
	 * @param serverName Server to be removed
	 * @return
	 */
	public boolean removeServer(String serverName);

	/**
	 * Set the loglevel for the given server by adding the appropriate option in
	 * the processentry options The server must be active to enable the used method
	 * "setLogLevel"
	 * 
	 * @param serverName Server to enable
	 * @param level      Loglevel (Number)
	 * @return
	 */
	public boolean setLogLevel(String serverName, int level);

	/**
	 * Get the loglevel from the given server processentry
	 * <p>
	 * Perhaps not exactly returning the right "loglevel" since this value is
	 * taken from a given option !!
	 * 
	 * @param serverName Server of which the loglevel is wanted
	 * @return
	 */
	public int getLogLevel(String serverName);

	/**
	 * Check the given server for being active
	 * 
	 * @return <code>true</code> if the server is active<BR>
	 *         <code>false</code> if the server is NOT active
	 */
	public boolean isServerActive(String serverName);

	/**
	 * Check the given server for being enabled
	 * 
	 * @return <code>true</code> if the server is enabled<BR>
	 *         <code>false</code> if the server is NOT enabled
	 */
	public boolean isServerEnabled(String serverName);

	/**
	 * Check the given server for being prepared
	 * 
	 * @return <code>true</code> if the server is prepared<BR>
	 *         <code>false</code> if the server is NOT prepared
	 */
	public boolean isServerPrepared(String serverName);

	/**
	 * Check the given server for existing in the server list
	 * 
	 * @return <code>true</code> if the server was detected within the server list
	 *         <BR>
	 *         <code>false</code> if the server name did not match anything
	 */
	public boolean isServerExisting(String serverName);

	/**
	 * Check the given server for a active running database
	 * 
	 * @return <code>true</code> if the server has a database that responds after
	 *         loging in with the given password as system:[password] <BR>
	 *         <code>false</code> if the server runs no database or the database /
	 *         log management data directory is not accessible
	 */
	public boolean isDatabaseAvailable(String serverName);

	/**
	 * Check the given server type for a active running server of the given type
	 * 
	 * @return <code>true</code> if the every server with serverType is not active
	 */
	public boolean isServerTypeExisting(String serverType);

	/**
	 * Check the given server type for a active running server of the given type
	 * 
	 * @return <code>true</code> if the every server with serverType is not active
	 */
	public boolean isLastServerofType(String serverType);

	/**
	 * Build the original servername from the given processname.
	 * 
	 * @param processName A processname, e.g. LH50_alfa
	 * @return The servername e.g. LH50.alfa
	 */
	public String processToServerName(String processName);

	/**
	 * Get the declared port range of the ProcessEntry for the given
	 * DeclarationLevel
	 * 
	 * @param process          Server
	 * @param declarationLevel {@link ServerManager.DeclarationLevel}
	 * @return
	 */
	public ServerManager.PortRangeHolder getPortRange(ProcessEntry process, ServerManager.DeclarationLevel declarationLevel);

	/**
	 * Get the declared port range of the ProcessEntry for the given
	 * DeclarationLevel and server identification
	 * 
	 * @param server           Name of the server
	 * @param declarationLevel {@link ServerManager.DeclarationLevel}
	 * @return
	 */
	public ServerManager.PortRangeHolder getPortRange(String server, ServerManager.DeclarationLevel declarationLevel);

	/**
	 * Set the port range for the given server - The port range information will be
	 * added as host options of the given server represented by a given Servername.
	 * The Declaration Level is needed to determine if the port range should be
	 * specified for a server group instance.
	 * <p>
	 * If the given declaration levels can't be applied, the method will return
	 * "false" without setting the declarationlevel
	 * 
	 * @param level     {@link ServerManager.DeclarationLevel}
	 * @param server    Name of the server.
	 * @param portRange {@link ServerManager.PortRangeHolder}
	 * @return
	 */
	public boolean setPortRange(ServerManager.DeclarationLevel level, String server, ServerManager.PortRangeHolder portRange);

	/**
	 * @see {@link ServerManager#getPublishedName(ServerManager.DeclarationLevel, String)}
	 * 
	 * @param declarationLevel = {@link ServerManager.DeclarationLevel}
	 * 
	 * @param server           = Name of the server.
	 * @return PublishedNameHolder
	 */
	public ServerManager.PublishedNameHolder getPublishedName(ServerManager.DeclarationLevel declarationLevel, String server);

	/**
	 * @see {@link ServerManager#setPublishedName(ServerManager.DeclarationLevel, String, ServerManager.PublishedNameHolder)}
	 * 
	 * @param declarationLevel = {@link ServerManager.DeclarationLevel}
	 * @param server           = Name of the server.
	 * @param pubname          = {@link ServerManager.PublishedNameHolder}
	 * @return
	 */
	public boolean setPublishedName(ServerManager.DeclarationLevel declarationLevel, String server, ServerManager.PublishedNameHolder pubname);

	/**
	 * Update the serverlist
	 */
	public void update();

	public boolean removeService(String p);

	/**
	 * The boolean argument named major selects which release version is returned for the named
	 * server.
	 */
	public String getReleaseVersionOfProcess(String serverName, boolean major);
}
