/*
 * Manages server processes through a CORBA locator service: it registers, modifies, starts, stops
 * and removes process definitions and reports on their state. The constructor resolves the locator
 * from the ORB, then asks it for the active-process, process and node-daemon registries; every
 * public method works through these references. Definitions are read and changed in the process
 * registry, while running state is read from the active-process registry by name, so start and
 * stop poll that registry until the process appears or disappears. The sorted process list is
 * cached and rebuilt only on first use or through update().
 */
package de.cynotia.orbconnection;

import com.iona.corba.IT_IMRAdmin.ProcessEntry;
import com.iona.corba.IT_IMRAdmin.ProcessPackage.StartupMode;
import com.iona.corba.IT_IMRAdmin.ProcessRegistry;
import com.iona.corba.IT_IMRAdmin.ProcessRegistryHelper;
import com.iona.corba.IT_IMRAdmin.ProcessRegistryPackage.ProcessAlreadyExists;
import com.iona.corba.IT_Location.Locator;
import com.iona.corba.IT_Location.LocatorHelper;
import com.iona.corba.IT_LocationCommon.CreateProcessFailed;
import com.iona.corba.IT_LocationCommon.DestroyType;
import com.iona.corba.IT_LocationCommon.HasReferences;
import com.iona.corba.IT_LocationCommon.StartProcessFailed;
import com.iona.corba.IT_LocationCommon.StartUpInformation;
import com.iona.corba.IT_LocationCommon.StartUpInformationDefaultFactory;
import com.iona.corba.IT_LocatorAdmin.ActiveProcess;
import com.iona.corba.IT_LocatorAdmin.ActiveProcessPackage.NotConnected;
import com.iona.corba.IT_LocatorAdmin.ActiveProcessRegistry;
import com.iona.corba.IT_LocatorAdmin.ActiveProcessRegistryHelper;
import com.iona.corba.IT_NodeDaemon.NodeDaemon;
import com.iona.corba.IT_NodeDaemon.NodeDaemonEntry;
import com.iona.corba.IT_NodeDaemon.NodeDaemonRegistry;
import com.iona.corba.IT_NodeDaemon.NodeDaemonRegistryHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CORBA.TRANSIENT;

/**
 * Every public method that takes a ProcessEntry returns false, null, an empty string or nothing
 * when that entry is null.
 */
public class CorbaProcessManager implements ICorbaProcessManager {

	private org.omg.CORBA.ORB orb;
	private Locator locator;
	private ActiveProcessRegistry activeProcessReg;
	private ProcessRegistry processReg;
	private NodeDaemonRegistry nodeDaemonReg;
	/**
	 * Cached result of getAllProcesses, sorted by name; it stays null until the first call.
	 */
	private List<ProcessEntry> processes;
	/**
	 * Set only during update() so that getAllProcesses rebuilds the cache instead of returning the
	 * old list.
	 */
	private boolean update;

	/**
	 * Poll interval in milliseconds; together with MAX it bounds each wait at 200 * 70 = 14000 ms,
	 * which is 14 seconds.
	 */
	private static final int SLEEP = 200;
	private static final int MAX = 70;

	public CorbaProcessManager(IOrbConnection orbConnection) {
		orb = null;
		locator = null;
		activeProcessReg = null;
		processReg = null;
		nodeDaemonReg = null;
		processes = null;
		update = false;

		// A null connection is rejected before any remote lookup is attempted.
		if (orbConnection == null) {
			throw new IllegalArgumentException("OrbConnection is null");
		}

		// The getters are called in dependency order: the locator must exist before the three
		// registries can be resolved through it, and any unknown service name ends construction
		// with IllegalArgumentException.
		orb = orbConnection.getORB();
		locator = getLocator();
		activeProcessReg = getActiveProcessReg();
		processReg = getProcessReg();
		nodeDaemonReg = getNodeDaemonReg();
	}

	private org.omg.CORBA.ORB getOrb() {
		return orb;
	}

	/**
	 * Resolves the locator lazily and keeps it, so later calls reuse the same reference.
	 */
	private Locator getLocator() {
		if (locator == null) {
			try {
				locator = LocatorHelper.narrow(getOrb().resolve_initial_references("IT_Locator"));
			} catch (InvalidName e) {
				throw new IllegalArgumentException();
			}
		}
		return locator;
	}

	/**
	 * Unlike the other registry getters, this one resolves and narrows the registry again on each
	 * call instead of reusing the stored field.
	 */
	private synchronized ActiveProcessRegistry getActiveProcessReg() {
		try {
			activeProcessReg = ActiveProcessRegistryHelper.narrow(getLocator().resolve_service("IT_LocatorAdmin::ActiveProcessRegistry"));
		} catch (com.iona.corba.IT_Location.LocatorPackage.InvalidName e) {
			throw new IllegalArgumentException();
		}
		return activeProcessReg;
	}

	private synchronized ProcessRegistry getProcessReg() {
		if (processReg == null) {
			try {
				processReg = ProcessRegistryHelper.narrow(getLocator().resolve_service("IT_IMRAdmin::ProcessRegistry"));
			} catch (com.iona.corba.IT_Location.LocatorPackage.InvalidName e) {
				throw new IllegalArgumentException();
			}
		}
		return processReg;
	}

	private synchronized NodeDaemonRegistry getNodeDaemonReg() {
		if (nodeDaemonReg == null) {
			try {
				nodeDaemonReg = NodeDaemonRegistryHelper.narrow(getLocator().resolve_service("IT_NodeDaemon::NodeDaemonRegistry"));
			} catch (com.iona.corba.IT_Location.LocatorPackage.InvalidName e) {
				throw new IllegalArgumentException();
			}
		}
		return nodeDaemonReg;
	}

	@Override
	public ProcessEntry createProcess(String name, String description, StartupMode mode, String monitoredBy,
			String directory, String[] args, String[] environment, String username, String password, String domain,
			String logfile, String rest, byte[][] credentials) {
		StartUpInformation info;
		com.iona.corba.IT_IMRAdmin.Process process;
		ProcessEntry entry;

		if (name == null || description == null || mode == null || monitoredBy == null || directory == null || args == null
				|| environment == null || username == null || password == null || domain == null || logfile == null
				|| rest == null || credentials == null) {
			return null;
		}

		// The monitoring node daemon must be registered; an unknown name returns null before
		// anything is added to the process registry.
		NodeDaemon nodeDaemon = getNodeDaemonReg().find(monitoredBy);

		if (nodeDaemon == null) {
			return null;
		}

		StartUpInformationDefaultFactory factory = new StartUpInformationDefaultFactory();
		info = factory.create(monitoredBy, directory, args, environment, username, password, domain, logfile, rest,
				credentials);

		try {
			// A duplicate name surfaces as ProcessAlreadyExists and is reported as null rather
			// than overwriting the existing definition.
			process = getProcessReg().add(name, description, mode, monitoredBy, info);
		} catch (ProcessAlreadyExists e) {
			return null;
		}

		// The entry takes its name from the registry's process object, not from the name argument.
		entry = new ProcessEntry(process.name(), process);
		return entry;
	}

	@Override
	public boolean removeProcess(ProcessEntry entry) {
		if (entry == null) {
			return false;
		}

		// Removing a name the registry does not know returns false.
		if (!isProcessExisting(entry.name)) {
			return false;
		}

		// A running process is first stopped gracefully, with kill as the fallback inside
		// stopProcess, because the definition is destroyed only afterwards; stopProcess's result
		// is not checked.
		if (isProcessActive(entry.name)) {
			stopProcess(entry, false);
		}

		try {

			// Existence is checked again because the process may have disappeared during the stop;
			// in that case removal still reports true.
			if (entry != null && isProcessExisting(entry.name)) {
				entry.ref.destroy(DestroyType.DEEP);
			}

			return true;
		} catch (HasReferences e) {
			return false;
		}
	}

	@Override
	public boolean startProcess(ProcessEntry entry) {
		int maxWaits = 0;
		boolean waiting = true;

		if (entry == null) {
			return false;
		}

		try {
			if (maxWaits < MAX && waiting) {
				try {
					System.err.println("Try to start process '" + entry.name + "'...");
					entry.ref.start();
				} catch (StartProcessFailed f) {
					System.err.println("Start of process '" + entry.name + "' failed, with exception '" + f.getMessage()
							+ "', return false!");
					return false;
				} catch (CreateProcessFailed e) {
					System.err.println("Creating of process '" + entry.name + "' failed, with exception '" + e.getMessage()
							+ "', return false!");
					return false;
				}

				// Polls every 200 ms until the process shows up in the active-process registry;
				// for example, after three unsuccessful polls it logs "600.0" milliseconds.
				while (maxWaits < MAX && waiting) {
					waiting = getActiveProcessReg().find(entry.name) == null;

					if (waiting) {
						Thread.sleep(SLEEP);
						maxWaits++;
						System.err.println("Wait for process '" + entry.name + "' since "
								+ new Float(maxWaits * SLEEP).toString() + " milliseconds...");
					}
				}

				// maxWaits reaches MAX only when all 70 polls missed the process, which is the
				// 14-second timeout.
				if (maxWaits == MAX) {
					Float mFloat = new Float(SLEEP * MAX / 1000);
					System.err.println("Start of process '" + entry.name + "' timed out after " + mFloat.toString()
							+ " seconds, return false!");
					return false;
				}
			} else
				return false;
		} catch (TRANSIENT st) {
			System.err.println(
					"Start of process '" + entry.name + "' failed, with exception '" + st.getMessage() + "', return false!");
			return false;
		} catch (Exception e) {
			System.err.println("Start of process '" + entry.name + "' failed, with exception '" + e.getMessage()
					+ "', return false!");
			return false;
		} catch (Throwable e) {
			System.err.println("Start of process '" + entry.name + "' failed, with exception '" + e.getMessage()
					+ "', return false!");
			return false;
		}
		return true;
	}

	/**
	 * Returns an empty string when the entry is null, the process is not running or its pid is
	 * null.
	 */
	@Override
	public String getPID(ProcessEntry entry) {
		if (entry == null) {
			return "";
		}

		ActiveProcess activeProcess = getActiveProcessReg().find(entry.name);

		if (activeProcess != null) {
			String pid = activeProcess.pid();

			if (pid != null) {
				return pid;
			} else {
				return "";
			}
		} else {
			return "";
		}
	}

	@Override
	public boolean stopProcess(ProcessEntry entry, boolean force) {
		int maxWaits = 0;
		ActiveProcess activeProcess;

		if (entry == null) {
			return false;
		}

		// A process that is not running makes the stop fail with false, even when force is set.
		activeProcess = getActiveProcessReg().find(entry.name);

		if (activeProcess == null) {
			System.err.println("Process '" + entry.name + "' was not running at all.");
			return false;
		} else if (!force) {
			// Without force, a graceful shutdown is requested first; NotConnected or
			// OBJECT_NOT_EXIST ends the stop with false before any kill.
			try {
				activeProcess.shutdown();
			} catch (NotConnected e) {
				System.err.println("Stop of process '" + entry.name + "' failed with exception '"
						+ e.getLocalizedMessage() + "', return false!");
				return false;
			} catch (OBJECT_NOT_EXIST nex) {
				System.err.println("Stop of process '" + entry.name + "' failed with exception '"
						+ nex.getLocalizedMessage() + "', return false!");
				return false;
			}

			try {
				// Waits up to 70 polls of 200 ms for the process to leave the active-process
				// registry.
				while (maxWaits < MAX && getActiveProcessReg().find(entry.name) != null) {
					Thread.sleep(SLEEP);
					maxWaits++;
				}

				// The message always reports the full 14 seconds, not the time actually waited.
				if (getActiveProcessReg().find(entry.name) == null) {
					System.out.println("Process '" + entry.name + "' stopped after " + new Float(SLEEP * MAX / 1000).toString()
							+ " seconds!");
				}
			} catch (Exception e) {
				System.err.println("Wait for stop of process '" + entry.name + "' failed with exception '"
						+ e.getLocalizedMessage() + "' after " + new Float(SLEEP * MAX / 1000).toString() + " seconds!");
				maxWaits = MAX;
			}
		}
		// still running (or forced): kill the process
		try {
			// Reached after a graceful attempt or directly when force is true; a process already
			// gone counts as stopped.
			if ((activeProcess = getActiveProcessReg().find(entry.name)) == null) {
				return true;
			} else {
				System.out.println("Force stop of process '" + entry.name + "'!");
				// Sends signal 9 to the process.
				activeProcess.kill(9);

				// Waits a single 200 ms interval before checking whether the kill took effect.
				Thread.sleep(SLEEP);

				if (getActiveProcessReg().find(entry.name) != null) {
					System.err.println("Process '" + entry.name + "' still there after force stop, return false!");
					return false;
				} else {
					return true;
				}
			}
		} catch (Exception e) {
			return true;
		}
	}

	@Override
	public void enableProcess(ProcessEntry entry) {
		if (entry == null) {
			return;
		}
		entry.ref.startup_mode(StartupMode.ON_DEMAND);
	}

	@Override
	public void disableProcess(ProcessEntry entry) {
		if (entry == null) {
			return;
		}
		entry.ref.startup_mode(StartupMode.DISABLE_START);
	}

	@Override
	public ProcessEntry modifyProcess(ProcessEntry entry, String description, StartupMode mode, String monitoredBy,
			String directory, String[] args, String[] environment, String username, String password, String domain,
			String logfile, String rest, byte[][] credentials) {
		StartUpInformation info;

		if (entry == null || description == null || mode == null || monitoredBy == null || directory == null || args == null
				|| environment == null || username == null || password == null || domain == null || logfile == null
				|| rest == null || credentials == null) {
			return null;
		}

		NodeDaemon nodeDaemon = getNodeDaemonReg().find(monitoredBy);

		if (nodeDaemon == null) {
			return null;
		}

		StartUpInformationDefaultFactory factory = new StartUpInformationDefaultFactory();
		info = factory.create(monitoredBy, directory, args, environment, username, password, domain, logfile, rest,
				credentials);

		try {
			// The attributes are set one at a time, so if a later call throws, the ones already
			// set stay changed even though null is returned.
			entry.ref.description(description);
			entry.ref.startup_mode(mode);
			entry.ref.monitored_by(monitoredBy);
			entry.ref.startup_info(info);
		} catch (Exception e) {
			return null;
		}
		return entry;
	}

	@Override
	public boolean isProcessActive(String name) {
		try {
			ActiveProcess activeProcess = getActiveProcessReg().find(name);

			if (activeProcess != null) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public boolean isProcessEnabled(ProcessEntry entry) {
		// Only ON_DEMAND counts as enabled; any other startup mode, or a missing entry, reference
		// or mode, returns false.
		if (entry == null || entry.ref == null || entry.ref.startup_mode() == null) {
			return false;
		}
		if (entry.ref.startup_mode() == StartupMode.ON_DEMAND) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isProcessPrepared(ProcessEntry entry) {
		try {
			// A missing startup info, or a pathname equal to the empty string, counts as not
			// prepared; a null entry or reference raises NullPointerException, which is caught and
			// also yields false.
			if (entry.ref.startup_info() == null || entry.ref.startup_info().pathname.equals("")) {
				return false;
			}
			return true;
		} catch (org.omg.CORBA.SystemException e) {
			return false;
		} catch (java.lang.NullPointerException e) {
			return false;
		}
	}

	@Override
	public boolean isProcessExisting(String name) {
		try {
			com.iona.corba.IT_IMRAdmin.Process process;

			if ((process = getProcessReg().find(name)) != null) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public ProcessEntry getProcess(String name) {
		ProcessEntry entry;
		com.iona.corba.IT_IMRAdmin.Process process;

		if ((process = getProcessReg().find(name)) != null) {
			entry = new ProcessEntry(process.name(), process);
			return entry;
		} else {
			return null;
		}
	}

	@Override
	public List<ProcessEntry> getAllProcesses() {
		if (getProcessReg() != null) {
			try {
				// The cached list is returned unchanged unless it was never built or update() set
				// the flag.
				if (processes == null || update) {
					List<ProcessEntry> list = new ArrayList<ProcessEntry>();

					ProcessEntry[] entries;

					entries = getProcessReg().list_entries();
					for (ProcessEntry entry : entries)
						list.add(entry);
					// Sorting ignores case and puts entries with a null name last.
					Collections.sort(list, new ProcessComparator());
					processes = list;
				}
				ProcessEntry[] objects = {};
				Collections.addAll(processes, objects);
			} catch (org.omg.CORBA.SystemException e) {
				System.out.println("Exception caught: " + e.getLocalizedMessage());
				// A CORBA system failure replaces the cache with an empty list, so callers get an
				// empty list instead of an exception.
				processes = new ArrayList<ProcessEntry>();
			}
		}
		return processes;
	}

	@Override
	public List<NodeDaemonEntry> getAllNodeDaemons() {
		List<NodeDaemonEntry> entries;
		NodeDaemonEntry[] array;

		entries = new ArrayList<NodeDaemonEntry>();

		array = getNodeDaemonReg().list();

		for (NodeDaemonEntry entry : array)
			entries.add(entry);

		return entries;
	}

	@Override
	public NodeDaemon getLocalNodeDaemon() {
		// The daemon name is the fixed prefix followed by the locator's host, so host "srv1" looks
		// up the prefix plus "srv1".
		return getNodeDaemonReg().find("iona_services.node_daemon." + getLocator().host());
	}

	/**
	 * Forces a rebuild of the cached process list; the flag is cleared again afterwards, so later
	 * calls use the new cache.
	 */
	@Override
	public void update() {
		update = true;
		getAllProcesses();
		update = false;
	}

	/**
	 * Compares process entries by name without regard to case; "alpha" sorts before "Beta", and a
	 * null name sorts after any non-null one.
	 */
	private class ProcessComparator implements Comparator<ProcessEntry> {
		@Override
		public int compare(ProcessEntry outer, ProcessEntry inner) {
			if (outer.name == null && inner.name == null) {
				return 0;
			} else if (outer.name == null) {
				return 1;
			} else if (inner.name == null) {
				return -1;
			}

			return outer.name.compareToIgnoreCase(inner.name);
		}
	}
}
