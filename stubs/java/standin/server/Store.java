package standin.server;

// Stand-in for the product's databases: the ManagementServer keeps the data of its context in files
// of the database directories that the context's ptserver.cfg names, as Java serialization of its
// nodes: the users, groups, rights and environment menus in that of ManagementDB_<ctx>
// (management_objects.dat), the workspaces of the process ApplicationServer.<n> (settings, enum types,
// UDAs, menus) in that of ApplicationDB_<ctx><n> (workspaces_objects.dat); the names end as the
// product's database files, which the client deletes with a database. After each request it
// writes the files whose content changed. It reads management_objects.dat at start, and a
// workspaces_objects.dat whenever the workspaces are listed and the file differs from what it wrote or
// read last: at first, and after a restore of the process's database. The workspaces of a database that
// ptserver.cfg no longer names leave the lists.

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Store {
	private static final String MANAGEMENT = "management_objects.dat", WORKSPACES = "workspaces_objects.dat";
	/** the content of each file as last written or read; an absent file is empty */
	private static final Map<File, byte[]> known = new HashMap<File, byte[]>();

	private static File management() {
		return new File(PlatoServer.dbDir(""), MANAGEMENT);
	}

	/** the workspace file of each ApplicationServer database of the context, by process number */
	private static Map<String, File> workspaceFiles() {
		Map<String, File> files = new TreeMap<String, File>();
		String prefix = "ApplicationDB_" + PlatoServer.ctx;
		PlatoServer.databases().forEach((db, dir) -> {
			if (db.startsWith(prefix))
				files.put(db.substring(prefix.length()), new File(dir, WORKSPACES));
		});
		return files;
	}

	/** the file's data if its content differs from what was written or read last (an absent file: null), else the file itself */
	private static Object read(File f) {
		try {
			byte[] b = f.exists() ? Files.readAllBytes(f.toPath()) : new byte[0];
			if (Arrays.equals(b, known.getOrDefault(f, new byte[0])))
				return f;
			Object data = b.length == 0 ? null : new ObjectInputStream(new ByteArrayInputStream(b)).readObject();
			known.put(f, b);
			PlatoServer.log("read " + f);
			return data;
		} catch (IOException | ClassNotFoundException e) {
			PlatoServer.log("read " + f + ": " + e);
			return f;
		}
	}

	/** writes the data (null: removes the file) unless the file has that content already */
	private static void write(File f, Object data) {
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			if (data != null)
				try (ObjectOutputStream out = new ObjectOutputStream(b)) {
					out.writeObject(data);
				}
			if (Arrays.equals(b.toByteArray(), known.getOrDefault(f, new byte[0])))
				return;
			if (data == null) {
				f.delete();
				known.remove(f); // a file removed here is not known: a later workspace of its process is written
				return;
			}
			if (!f.getParentFile().isDirectory() && known.containsKey(f))
				return; // the database was deleted: not made anew
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), b.toByteArray());
			known.put(f, b.toByteArray());
		} catch (IOException e) {
			PlatoServer.log("write " + f + ": " + e);
		}
	}

	/** takes over the nodes read from a file below parent */
	@SuppressWarnings("unchecked")
	private static void adopt(Node parent, Object nodes) {
		for (Node n : (List<Node>) nodes) {
			parent.children.add(n);
			n.adopt(parent);
		}
	}

	/** reads the users, groups, rights and environment menus at the ManagementServer's start */
	@SuppressWarnings("unchecked")
	static void load() {
		Object data = read(management());
		if (!(data instanceof Object[]))
			return;
		for (Node n : Sessions.admin.children)
			if (n instanceof Sessions.Akteur)
				n.remove();
		adopt(Sessions.admin, ((Object[]) data)[0]);
		adopt(Sessions.admin.env, ((Object[]) data)[1]);
		Sessions.admin.aces.putAll((Map<String, Integer>) ((Object[]) data)[2]);
	}

	/** takes over the workspaces of each process whose file changed */
	static void reload() {
		Map<String, File> files = workspaceFiles();
		// a database that ptserver.cfg no longer names is gone, as after the client's delete of a process with its data: its file is forgotten
		known.keySet().removeIf(f -> f.getName().equals(WORKSPACES) && !files.containsValue(f));
		Map<String, Object> changed = new TreeMap<String, Object>(); // the data read, by process number (null: no file)
		files.forEach((pid, f) -> {
			Object data = read(f);
			if (!(data instanceof File))
				changed.put(pid, data);
		});
		// the workspaces of a changed file, or of a database that is gone, leave
		for (Node w : Workspaces.manager.children)
			if (!files.containsKey(((Workspaces.Workspace) w).pid) || changed.containsKey(((Workspaces.Workspace) w).pid))
				w.remove();
		for (Object data : changed.values())
			if (data != null)
				adopt(Workspaces.manager, data);
		// the sessions that have a workspace open keep it open
		if (!changed.isEmpty())
			for (Node s : Sessions.manager.children)
				((Sessions.Session) s).open.replaceAll(w -> Node.all.get(w.oid) instanceof Workspaces.Workspace ? (Workspaces.Workspace) Node.all.get(w.oid) : w);
	}

	/** writes the files whose content changed, after each request to the ManagementServer */
	static void save() {
		if (PlatoServer.dbDir("") == null)
			return; // the context's databases are gone (renamed or removed)
		List<Node> akteurs = new ArrayList<Node>();
		for (Node n : Sessions.admin.children)
			if (n instanceof Sessions.Akteur)
				akteurs.add(n);
		write(management(), new Object[] { akteurs, new ArrayList<Node>(Sessions.admin.env.children), new TreeMap<String, Integer>(Sessions.admin.aces) });
		for (Map.Entry<String, File> f : workspaceFiles().entrySet()) {
			ArrayList<Node> ws = new ArrayList<Node>();
			for (Node n : Workspaces.manager.children)
				if (((Workspaces.Workspace) n).pid.equals(f.getKey())) {
					((Workspaces.Workspace) n).settings.appservbase = null; // made anew by get_WorkspaceInfo, with a CORBA reference
					ws.add(n);
				}
			write(f.getValue(), ws.isEmpty() ? null : ws);
		}
	}
}
