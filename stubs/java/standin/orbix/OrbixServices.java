// Stand-in for the Orbix services of a configuration domain: the locator daemon (IT_Locator), the
// implementation repository (ProcessRegistry), the node daemon of this host with the
// ActiveProcessRegistry, and the configuration repository (CFR), whose store this locator also
// serves through stubs/idl/standin.idl.
// Settings (system properties): standin.port (IT_Locator is corbaloc::127.0.0.1:<port>/IT_Locator),
// standin.dir (data directory: processes, configuration, process logs), standin.domain (the domain name).
package standin.orbix;

import com.iona.corba.IT_Config.ConfigListHelper;
import com.iona.corba.IT_ConfigPDK.ConfigException;
import com.iona.corba.IT_Location.LocatorPackage.InvalidName;
import com.iona.corba.IT_LocationCommon.StartUpInformationDefaultFactory;
import com.iona.corba.IT_LocationCommon.StartUpInformationHelper;
import com.iona.corba.standin.Binding;
import com.iona.corba.standin.LocatorPOA;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.PortableServer.IdAssignmentPolicyValue;
import org.omg.PortableServer.LifespanPolicyValue;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.Servant;

public class OrbixServices extends LocatorPOA {

	private static ORB orb;
	private static POA poa;

	private final String domain;
	private final String host;
	private final File configFile;
	private final org.omg.CORBA.Object[] services;
	// scope name -> root context; a context maps names to contexts (TreeMap) or values
	// (String, Integer, Double, Boolean, String[], or null for a name without a value)
	private final TreeMap<String, TreeMap<String, Object>> scopes;

	private OrbixServices(String domain, File dir) throws Exception {
		this.domain = domain;
		host = InetAddress.getLocalHost().getHostName().split("\\.")[0];
		configFile = new File(dir, "config.ser");
		scopes = load(configFile, new TreeMap<String, TreeMap<String, Object>>());
		scopes.putIfAbsent("", new TreeMap<String, Object>());
		NodeDaemonImpl daemon = new NodeDaemonImpl("iona_services.node_daemon." + host, new File(dir, "log"));
		org.omg.CORBA.Object processes = activate(new ProcessRegistryImpl(new File(dir, "processes.ser"), daemon), "ProcessRegistry");
		services = new org.omg.CORBA.Object[] { activate(daemon.activeProcesses, "ActiveProcessRegistry"), processes,
				activate(daemon.registry(processes), "NodeDaemonRegistry") };
	}

	public static void main(String[] args) throws Exception {
		File dir = new File(System.getProperty("standin.dir"));
		dir.mkdirs();
		Properties props = new Properties();
		props.setProperty("OAIAddr", "127.0.0.1");
		props.setProperty("OAPort", System.getProperty("standin.port"));
		props.setProperty("jacorb.implname", "OrbixServices");
		orb = ORB.init(args, props);
		((org.omg.CORBA_2_3.ORB) orb).register_value_factory(StartUpInformationHelper.id(), new StartUpInformationDefaultFactory());
		POA root = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
		poa = root.create_POA("OrbixServices", root.the_POAManager(), new org.omg.CORBA.Policy[] {
				root.create_lifespan_policy(LifespanPolicyValue.PERSISTENT),
				root.create_id_assignment_policy(IdAssignmentPolicyValue.USER_ID) });
		((org.jacorb.orb.ORB) orb).addObjectKey("IT_Locator",
				activate(new OrbixServices(System.getProperty("standin.domain"), dir), "IT_Locator"));
		root.the_POAManager().activate();
		System.out.println("Orbix stand-in: IT_Locator at corbaloc::127.0.0.1:" + props.getProperty("OAPort") + "/IT_Locator");
		orb.run();
	}

	static org.omg.CORBA.Object activate(Servant servant, String id) {
		try {
			poa.activate_object_with_id(id.getBytes("UTF-8"), servant);
			return poa.id_to_reference(id.getBytes("UTF-8"));
		} catch (Exception e) {
			throw new IllegalStateException("activating " + id, e);
		}
	}

	static void deactivate(String id) {
		try {
			poa.deactivate_object(id.getBytes("UTF-8"));
		} catch (Exception e) {
			throw new IllegalStateException("deactivating " + id, e);
		}
	}

	@SuppressWarnings("unchecked")
	static <T> T load(File file, T empty) throws IOException, ClassNotFoundException {
		if (!file.exists()) {
			return empty;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return (T) in.readObject();
		}
	}

	static void save(File file, Serializable data) {
		File tmp = new File(file.getPath() + ".tmp");
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp))) {
			out.writeObject(data);
		} catch (IOException e) {
			throw new org.omg.CORBA.PERSIST_STORE("writing " + tmp + ": " + e);
		}
		try {
			Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		} catch (IOException e) {
			throw new org.omg.CORBA.PERSIST_STORE("writing " + file + ": " + e);
		}
	}

	// IT_Location::Locator

	@Override
	public String domain_name() {
		return domain + ".standin";
	}

	@Override
	public String host() {
		return host;
	}

	@Override
	public org.omg.CORBA.Object resolve_service(String service_name) throws InvalidName {
		String[] names = { "IT_LocatorAdmin::ActiveProcessRegistry", "IT_IMRAdmin::ProcessRegistry", "IT_NodeDaemon::NodeDaemonRegistry" };
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(service_name)) {
				return services[i];
			}
		}
		throw new InvalidName(service_name);
	}

	// configuration store

	@Override
	public synchronized boolean scope_exists(String scope) {
		return scopes.containsKey(scope);
	}

	@Override
	public synchronized String[] subscopes(String scope) {
		String prefix = scope.isEmpty() ? "" : scope + ".";
		List<String> names = new ArrayList<String>();
		for (String name : scopes.keySet()) {
			if (name.length() > prefix.length() && name.startsWith(prefix) && name.indexOf('.', prefix.length()) < 0) {
				names.add(name.substring(prefix.length()));
			}
		}
		return names.toArray(new String[names.size()]);
	}

	@Override
	public synchronized void create_scope(String scope) {
		for (int i = scope.indexOf('.'); i != -1; i = scope.indexOf('.', i + 1)) {
			scopes.putIfAbsent(scope.substring(0, i), new TreeMap<String, Object>());
		}
		scopes.putIfAbsent(scope, new TreeMap<String, Object>());
		save(configFile, scopes);
	}

	@Override
	public synchronized void destroy_scope(String scope) {
		scopes.keySet().removeIf(name -> name.equals(scope) || name.startsWith(scope + "."));
		save(configFile, scopes);
	}

	@Override
	public synchronized Binding lookup(String scope, String[] name, boolean search_parents) {
		String last = name[name.length - 1];
		for (String s = scope; s != null; s = search_parents ? parentScope(s) : null) {
			TreeMap<String, Object> ctx = walk(scopes.get(s), name, name.length - 1, false);
			if (ctx != null && ctx.containsKey(last)) {
				return binding(last, ctx.get(last));
			}
		}
		return binding(last, null);
	}

	@Override
	public synchronized Binding[] list(String scope, String[] context_name) {
		List<Binding> bindings = new ArrayList<Binding>();
		TreeMap<String, Object> ctx = walk(scopes.get(scope), context_name, context_name.length, false);
		if (ctx != null) {
			for (String name : ctx.keySet()) {
				bindings.add(binding(name, ctx.get(name)));
			}
		}
		return bindings.toArray(new Binding[bindings.size()]);
	}

	@Override
	public synchronized void bind(String scope, String[] name, Any value, boolean replace) throws ConfigException {
		String last = name[name.length - 1];
		TreeMap<String, Object> ctx = walk(scopes.get(scope), name, name.length - 1, true);
		if (ctx == null || !replace && ctx.containsKey(last)) {
			throw new ConfigException(scope + ": cannot bind " + String.join(":", name));
		}
		ctx.put(last, value(value));
		save(configFile, scopes);
	}

	@Override
	public synchronized void create_context(String scope, String[] name) throws ConfigException {
		if (walk(scopes.get(scope), name, name.length, true) == null) {
			throw new ConfigException(scope + ": cannot create context " + String.join(":", name));
		}
		save(configFile, scopes);
	}

	@Override
	public synchronized void remove(String scope, String[] name) {
		TreeMap<String, Object> ctx = walk(scopes.get(scope), name, name.length - 1, false);
		if (ctx != null) {
			ctx.remove(name[name.length - 1]);
			save(configFile, scopes);
		}
	}

	@Override
	public synchronized void rename(String scope, String[] old_name, String[] new_name) throws ConfigException {
		String last = old_name[old_name.length - 1];
		String newLast = new_name[new_name.length - 1];
		TreeMap<String, Object> ctx = walk(scopes.get(scope), old_name, old_name.length - 1, false);
		TreeMap<String, Object> target = walk(ctx, new_name, new_name.length - 1, true);
		if (ctx == null || !ctx.containsKey(last) || target == null || target.containsKey(newLast)) {
			throw new ConfigException(scope + ": cannot rename " + String.join(":", old_name) + " to " + String.join(":", new_name));
		}
		target.put(newLast, ctx.remove(last));
		save(configFile, scopes);
	}

	/** The name of the parent scope, null for the root scope. */
	static String parentScope(String scope) {
		return scope.isEmpty() ? null : scope.substring(0, Math.max(scope.lastIndexOf('.'), 0));
	}

	/** The context at the first count parts of path below ctx (missing ones created if create), or null. */
	@SuppressWarnings("unchecked")
	private static TreeMap<String, Object> walk(TreeMap<String, Object> ctx, String[] path, int count, boolean create) {
		for (int i = 0; ctx != null && i < count; i++) {
			if (create && !ctx.containsKey(path[i])) {
				ctx.put(path[i], new TreeMap<String, Object>());
			}
			Object next = ctx.get(path[i]);
			ctx = next instanceof TreeMap ? (TreeMap<String, Object>) next : null;
		}
		return ctx;
	}

	private Binding binding(String name, Object value) {
		Any any = orb.create_any();
		if (value instanceof String) {
			any.insert_string((String) value);
		} else if (value instanceof Integer) {
			any.insert_long((Integer) value);
		} else if (value instanceof Double) {
			any.insert_double((Double) value);
		} else if (value instanceof Boolean) {
			any.insert_boolean((Boolean) value);
		} else if (value instanceof String[]) {
			ConfigListHelper.insert(any, (String[]) value);
		}
		return new Binding(name, value instanceof TreeMap, any);
	}

	private static Object value(Any any) throws ConfigException {
		switch (any.type().kind().value()) {
		case TCKind._tk_null:
			return null;
		case TCKind._tk_string:
			return any.extract_string();
		case TCKind._tk_long:
			return any.extract_long();
		case TCKind._tk_double:
			return any.extract_double();
		case TCKind._tk_boolean:
			return any.extract_boolean();
		default:
			if (any.type().equal(ConfigListHelper.type())) {
				return ConfigListHelper.extract(any);
			}
			throw new ConfigException("unsupported value type (TCKind " + any.type().kind().value() + ")");
		}
	}
}
