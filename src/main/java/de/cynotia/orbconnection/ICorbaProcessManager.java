package de.cynotia.orbconnection;

import com.iona.corba.IT_IMRAdmin.ProcessEntry;
import com.iona.corba.IT_IMRAdmin.ProcessPackage.StartupMode;
import com.iona.corba.IT_NodeDaemon.NodeDaemon;
import com.iona.corba.IT_NodeDaemon.NodeDaemonEntry;

import java.util.List;

/**
 * <p>
 * The interface of the {@link OrbConnection} corba process management
 * </p>
 * Handles everything concerning corba processes on a domain host, e.g. getting
 * information about processes, starting, enabling, disabling or modifying them
 * <p>
 * Starting processes is also possible with the NodeDaemon - different to the
 * corba implementation it is possible to stop a process with the NodeDaemon as
 * well - {@link IServerManager}
 * <p>
 * The entry point for all oeprations is the {@link IOrbConnection}:
 * {@link OrbConnection#getCorbaProcessManager()}
 */
public interface ICorbaProcessManager {

	/**
	 * Create a new corba process with the given parameters
	 * 
	 * @param activeName
	 *            Name of the created process
	 * @param imrName
	 *            IMR Name for the process
	 * @param startupMode
	 *            {@see StartupMode}
	 * @param hostName
	 *            Hostname or null for every host
	 * @param workingDirectory
	 *            Working directory
	 * @param commandLine
	 *            Command line arguments, e.g. as String array
	 * @param environmentVariables
	 *            Environment variables for this process
	 * @param logFile
	 *            Path to the corba logfile
	 * @param logLevel
	 *            log level, e.g. "ERROR"
	 * @param expectedUser
	 *            Required user for calling this process
	 * @param expectedGroup
	 *            Required group for calling this process
	 * @param description
	 *            Description for this process
	 * @param userData
	 *            User data (byte array)
	 * @return the created process
	 */
	public ProcessEntry createProcess(String activeName, String imrName,
			StartupMode startupMode, String hostName, String workingDirectory,
			String commandLine[], String environmentVariables[],
			String logFile, String logLevel, String expectedUser,
			String expectedGroup, String description, byte userData[][]);

	/**
	 * Remove the given process from the domain
	 * 
	 * @param process
	 *            Process
	 * @return true if the process had been removed successfully
	 */
	public boolean removeProcess(ProcessEntry process);

	/**
	 * Start a process
	 * 
	 * @param process
	 *            Process
	 * @return status of the started process
	 */
	public boolean startProcess(ProcessEntry process);

	/**
	 * Stop a process
	 * 
	 * @param process
	 *            Process
	 * @param terminate
	 *            hard termination, true or false?
	 * @return true if the process has been stopped successfully
	 */
	public boolean stopProcess(ProcessEntry process, boolean terminate);

	/**
	 * Enable a process
	 * 
	 * @param process
	 *            Process
	 */
	public void enableProcess(ProcessEntry process);

	/**
	 * Disable a process
	 * 
	 * @param process
	 *            Process
	 */
	public void disableProcess(ProcessEntry process);

	/**
	 * Modify an existing process with the given parameters
	 * 
	 * @param process
	 *            Process
	 * @param activeName
	 *            IMR Name for the process
	 * @param startupMode
	 *            {@see StartupMode}
	 * @param hostName
	 *            Hostname or null for every host
	 * @param workingDirectory
	 *            Working directory
	 * @param commandLine
	 *            Command line arguments, e.g. as String array
	 * @param environmentVariables
	 *            Environment variables for this process
	 * @param logFile
	 *            Path to the corba logfile
	 * @param logLevel
	 *            log level, e.g. "ERROR"
	 * @param expectedUser
	 *            Required user for calling this process
	 * @param expectedGroup
	 *            Required group for calling this process
	 * @param description
	 *            Description for this process
	 * @param userData
	 *            User data (byte array)
	 * @return the modified process
	 */
	public ProcessEntry modifyProcess(ProcessEntry process, String activeName,
			StartupMode startupMode, String hostName, String workingDirectory,
			String commandLine[], String environmentVariables[],
			String logFile, String logLevel, String expectedUser,
			String expectedGroup, String description, byte userData[][]);

	/**
	 * Test if the given process is currently active
	 * 
	 * @param process
	 *            Process
	 * @return true if the process is active
	 */
	public boolean isProcessActive(String process);

	/**
	 * Test if the given process is currently enabled
	 * 
	 * @param process
	 *            Process
	 * @return true if the process is enabled
	 */
	public boolean isProcessEnabled(ProcessEntry process);

	/**
	 * Test if the given process is prepared, i.e. if it has curently been
	 * started or run in the past
	 * 
	 * @param process
	 *            Process
	 * @return true if the process is prepared
	 */
	public boolean isProcessPrepared(ProcessEntry process);

	/**
	 * Test if the given process is already existing
	 * 
	 * @param process
	 *            Process to check
	 * @return true if the process already exist
	 */
	public boolean isProcessExisting(String process);

	/**
	 * Get a process from the domain
	 * 
	 * @param activeName
	 *            Active name of the process to get from the domain
	 * @return the process
	 */
	public ProcessEntry getProcess(String activeName);

	/**
	 * Get all existing processes
	 * 
	 * @return List with all existing processes
	 */
	public List<ProcessEntry> getAllProcesses();

	/**
	 * Get the PID for the given process
	 * 
	 * @param process
	 *            Process
	 * @return PID of the process, if existing
	 */
	public String getPID(ProcessEntry process);

	/**
	 * Get interface of the local NodeDaemon
	 * 
	 * @return interface of the local NodeDaemon
	 */
	public NodeDaemon getLocalNodeDaemon();

	/**
	 * Get a list with all NodeDaemons of the current domain
	 * 
	 * @return List with all NodeDaemons
	 */
	public List<NodeDaemonEntry> getAllNodeDaemons();

	/**
	 * Update the information about Corba processes
	 */
	public void update();
}
