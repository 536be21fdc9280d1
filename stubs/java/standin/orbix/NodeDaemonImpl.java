// Stand-in for Orbix's node daemon of this host (iona_services.node_daemon.<host>) with the
// NodeDaemonRegistry and the ActiveProcessRegistry: it starts the local processes of the
// implementation repository (output to <log dir>/<process name>.log) and holds them while they run.
package standin.orbix;

import com.iona.corba.IT_IMRAdmin.ProcessRegistryHelper;
import com.iona.corba.IT_LocationCommon.CreateProcessFailed;
import com.iona.corba.IT_LocationCommon.StartUpInformation;
import com.iona.corba.IT_LocatorAdmin.ActiveProcess;
import com.iona.corba.IT_LocatorAdmin.ActiveProcessHelper;
import com.iona.corba.IT_LocatorAdmin.ActiveProcessPOA;
import com.iona.corba.IT_LocatorAdmin.ActiveProcessPackage.NotConnected;
import com.iona.corba.IT_LocatorAdmin.ActiveProcessRegistryPOA;
import com.iona.corba.IT_NodeDaemon.NodeDaemon;
import com.iona.corba.IT_NodeDaemon.NodeDaemonEntry;
import com.iona.corba.IT_NodeDaemon.NodeDaemonHelper;
import com.iona.corba.IT_NodeDaemon.NodeDaemonPOA;
import com.iona.corba.IT_NodeDaemon.NodeDaemonRegistryPOA;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class NodeDaemonImpl extends NodeDaemonPOA {

	private final String name;
	private final File logDir;
	private final Map<String, ActiveProcessImpl> running = new HashMap<String, ActiveProcessImpl>();
	private int started;

	final ActiveProcessRegistryPOA activeProcesses = new ActiveProcessRegistryPOA() {
		@Override
		public ActiveProcess find(String name) {
			synchronized (NodeDaemonImpl.this) {
				ActiveProcessImpl active = running.get(name);
				return active == null || !active.process.isAlive() ? null : active.ref;
			}
		}
	};

	NodeDaemonImpl(String name, File logDir) {
		this.name = name;
		this.logDir = logDir;
		logDir.mkdirs();
		// the processes end with their node daemon
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			synchronized (NodeDaemonImpl.this) {
				running.values().forEach(active -> active.process.destroy());
			}
		}));
	}

	/** The NodeDaemonRegistry holding this (only) node daemon, whose processes are in processRegistry. */
	NodeDaemonRegistryPOA registry(org.omg.CORBA.Object processRegistry) {
		NodeDaemon daemon = NodeDaemonHelper.unchecked_narrow(OrbixServices.activate(this, name));
		return new NodeDaemonRegistryPOA() {
			@Override
			public NodeDaemon find(String name) {
				return name.equals(NodeDaemonImpl.this.name) ? daemon : null;
			}

			@Override
			public NodeDaemonEntry[] list() {
				return new NodeDaemonEntry[] { new NodeDaemonEntry(name, daemon, ProcessRegistryHelper.unchecked_narrow(processRegistry)) };
			}
		};
	}

	@Override
	public String user() {
		return System.getProperty("user.name");
	}

	@Override
	public String group() {
		try {
			// The group is that of the log directory, not of the daemon's process; on a file
			// system without POSIX attributes, such as a default Windows one, it is an empty
			// string.
			return Files.readAttributes(logDir.toPath(), PosixFileAttributes.class).group().getName();
		} catch (IOException | UnsupportedOperationException e) {
			return "";
		}
	}

	/** Starts the process unless it runs already. */
	synchronized void start(String processName, StartUpInformation info) throws CreateProcessFailed {
		if (activeProcesses.find(processName) != null) {
			return;
		}
		List<String> command = new ArrayList<String>();
		command.add(info.pathname);
		command.addAll(Arrays.asList(info.arguments));
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.appendTo(new File(logDir, processName + ".log")));
		for (String variable : info.env_variables) {
			int eq = variable.indexOf('=');
			if (eq > 0) {
				builder.environment().put(variable.substring(0, eq), variable.substring(eq + 1));
			}
		}
		if (!info.current_directory.isEmpty()) {
			builder.directory(new File(info.current_directory));
		}
		try {
			ActiveProcessImpl active = new ActiveProcessImpl(builder.start(), "active:" + processName + ":" + ++started);
			running.put(processName, active);
			new Thread(() -> {
				try {
					active.process.waitFor();
				} catch (InterruptedException e) {
					return;
				}
				synchronized (NodeDaemonImpl.this) {
					running.remove(processName, active);
				}
				OrbixServices.deactivate(active.id);
			}, processName).start();
		} catch (IOException e) {
			throw new CreateProcessFailed(processName + ": " + e.getMessage());
		}
	}

	private static class ActiveProcessImpl extends ActiveProcessPOA {
		private final Process process;
		private final String id;
		private final ActiveProcess ref;

		ActiveProcessImpl(Process process, String id) {
			this.process = process;
			this.id = id;
			ref = ActiveProcessHelper.unchecked_narrow(OrbixServices.activate(this, id));
		}

		@Override
		public String pid() {
			// On a Java 8 runtime Process has no pid method, so the look-up fails and this gives
			// an empty string instead of a process id.
			try {
				// Process.pid() is Java 9, the project compiles against Java 8
				return String.valueOf(Process.class.getMethod("pid").invoke(process));
			} catch (ReflectiveOperationException e) {
				return "";
			}
		}

		@Override
		public void shutdown() throws NotConnected {
			if (!process.isAlive()) {
				throw new NotConnected();
			}
			process.destroy();
		}

		@Override
		public void kill(int signal_number) {
			// Only 9 is told apart: it maps to destroyForcibly (SIGKILL on Unix). Every other
			// signal_number is not sent as such but falls back to destroy (SIGTERM on Unix).
			if (signal_number == 9) {
				process.destroyForcibly();
			} else {
				process.destroy();
			}
		}
	}
}
