// Stand-in for Orbix's implementation repository (IT_IMRAdmin ProcessRegistry and Process): the
// process definitions, kept in a file so that they outlive a restart. A process is started by the
// node daemon.
package standin.orbix;

import com.iona.corba.IT_IMRAdmin.Process;
import com.iona.corba.IT_IMRAdmin.ProcessEntry;
import com.iona.corba.IT_IMRAdmin.ProcessHelper;
import com.iona.corba.IT_IMRAdmin.ProcessPOA;
import com.iona.corba.IT_IMRAdmin.ProcessRegistryPOA;
import com.iona.corba.IT_IMRAdmin.ProcessPackage.StartupMode;
import com.iona.corba.IT_IMRAdmin.ProcessRegistryPackage.ProcessAlreadyExists;
import com.iona.corba.IT_LocationCommon.CreateProcessFailed;
import com.iona.corba.IT_LocationCommon.DestroyType;
import com.iona.corba.IT_LocationCommon.StartProcessFailed;
import com.iona.corba.IT_LocationCommon.StartUpInformation;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.function.Function;

import org.omg.CORBA.OBJECT_NOT_EXIST;

class ProcessRegistryImpl extends ProcessRegistryPOA {

	private final File file;
	private final NodeDaemonImpl daemon;
	private final TreeMap<String, Definition> definitions;
	private final TreeMap<String, Process> refs = new TreeMap<String, Process>();

	private static class Definition implements Serializable {
		private static final long serialVersionUID = 1L;
		String description;
		int mode;
		String monitoredBy;
		StartUpInformation info;
	}

	ProcessRegistryImpl(File file, NodeDaemonImpl daemon) throws IOException, ClassNotFoundException {
		this.file = file;
		this.daemon = daemon;
		definitions = OrbixServices.load(file, new TreeMap<String, Definition>());
		for (String name : definitions.keySet()) {
			activate(name);
		}
	}

	private Process activate(String name) {
		Process ref = ProcessHelper.unchecked_narrow(OrbixServices.activate(new ProcessImpl(name), "process:" + name));
		refs.put(name, ref);
		return ref;
	}

	@Override
	public synchronized Process add(String name, String description, StartupMode mode, String monitored_by,
			StartUpInformation startup_info) throws ProcessAlreadyExists {
		if (definitions.containsKey(name)) {
			throw new ProcessAlreadyExists(name);
		}
		Definition definition = new Definition();
		definition.description = description;
		definition.mode = mode.value();
		definition.monitoredBy = monitored_by;
		definition.info = startup_info;
		definitions.put(name, definition);
		OrbixServices.save(file, definitions);
		return activate(name);
	}

	@Override
	public synchronized Process find(String name) {
		return refs.get(name);
	}

	@Override
	public synchronized ProcessEntry[] list_entries() {
		List<ProcessEntry> entries = new ArrayList<ProcessEntry>();
		refs.forEach((name, ref) -> entries.add(new ProcessEntry(name, ref)));
		return entries.toArray(new ProcessEntry[entries.size()]);
	}

	@Override
	public synchronized String[] list_names() {
		return refs.keySet().toArray(new String[refs.size()]);
	}

	private class ProcessImpl extends ProcessPOA {
		private final String name;

		ProcessImpl(String name) {
			this.name = name;
		}

		private Definition definition() {
			Definition definition = definitions.get(name);
			if (definition == null) {
				throw new OBJECT_NOT_EXIST(name);
			}
			return definition;
		}

		@Override
		public String name() {
			return name;
		}

		private <T> T read(Function<Definition, T> field) {
			synchronized (ProcessRegistryImpl.this) {
				return field.apply(definition());
			}
		}

		private void update(Consumer<Definition> change) {
			synchronized (ProcessRegistryImpl.this) {
				change.accept(definition());
				OrbixServices.save(file, definitions);
			}
		}

		@Override
		public String description() {
			return read(d -> d.description);
		}

		@Override
		public void description(String value) {
			update(d -> d.description = value);
		}

		@Override
		public StartupMode startup_mode() {
			return StartupMode.from_int(read(d -> d.mode));
		}

		@Override
		public void startup_mode(StartupMode value) {
			update(d -> d.mode = value.value());
		}

		@Override
		public String monitored_by() {
			return read(d -> d.monitoredBy);
		}

		@Override
		public void monitored_by(String value) {
			update(d -> d.monitoredBy = value);
		}

		@Override
		public StartUpInformation startup_info() {
			return read(d -> d.info);
		}

		@Override
		public void startup_info(StartUpInformation value) {
			update(d -> d.info = value);
		}

		@Override
		public void start() throws StartProcessFailed, CreateProcessFailed {
			if (startup_mode() == StartupMode.DISABLE_START) {
				throw new StartProcessFailed(name + " is disabled");
			}
			StartUpInformation info = startup_info();
			if (info == null || info.pathname.isEmpty()) {
				throw new StartProcessFailed(name + " has no path name");
			}
			daemon.start(name, info);
		}

		@Override
		public void destroy(DestroyType how) {
			synchronized (ProcessRegistryImpl.this) {
				definitions.remove(name);
				refs.remove(name);
				OrbixServices.save(file, definitions);
				OrbixServices.deactivate("process:" + name);
			}
		}
	}
}
