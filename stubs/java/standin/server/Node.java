package standin.server;

// Stand-in for the product server's object store: every object the server hands out (user, group,
// session, workspace, enum type, UDA, menu, filter ...) is a Node in a tree held in memory, reachable
// by its OID. Its CORBA reference is made on first use in the POA "objects" with the OID as object id.
// Nodes are serializable without their parent and reference (Store keeps them in files).
// Watched is a manager whose change notifications a client can register for.

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.omg.CORBA.Any;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.UserException;
import org.omg.PortableServer.Servant;

import de.cynotia.bitinterface.APPSERVBASE_INFO;
import de.cynotia.bitinterface.BASE_INFO;
import de.cynotia.bitinterface.CPO_INFO;
import de.cynotia.bitinterface.CPO_TYPE;
import de.cynotia.bitinterface.EVENT_TYPE;
import de.cynotia.bitinterface.IAppServBaseOperations;
import de.cynotia.bitinterface.IConstraintViolation;
import de.cynotia.bitinterface.INoPrivilege;
import de.cynotia.bitinterface.INotifySink;
import de.cynotia.bitinterface.IParamError;
import de.cynotia.bitinterface.IPlatoLifenessManagerOperations;
import de.cynotia.bitinterface.IPlatoLifenessManagerPOATie;
import de.cynotia.bitinterface.MESSAGE_INFO;
import de.cynotia.bitinterface.PATH_INFO;
import de.cynotia.bitinterface.RUNTIME_KEY;
import de.cynotia.bitinterface.TimeStamp;
import de.cynotia.bitinterface.UDO_INFO;
import de.cynotia.bitinterface.WATCH_INFO1;
import de.cynotia.bitinterface.WATCH_LIST1Holder;

abstract class Node implements IAppServBaseOperations, Serializable {
	static final Map<String, Node> all = new ConcurrentHashMap<String, Node>();

	final String oid;
	String name, description = "";
	byte[] rtf = {};
	final int created = PlatoServer.now();
	int changed = created;
	transient Node parent;
	final List<Node> children = new CopyOnWriteArrayList<Node>();
	private transient org.omg.CORBA.Object ref;

	Node(Node parent, String oid, String name) {
		this.oid = oid == null ? UUID.randomUUID().toString() : oid;
		this.name = name;
		this.parent = parent;
		if (parent != null)
			parent.children.add(this);
		all.put(this.oid, this);
	}

	/** the servant (a POA tie on this node) of the interface the node is handed out as */
	abstract Servant tie();

	/** the CPO type whose watchers hear of changes of this node, or null */
	CPO_TYPE cpo() {
		return null;
	}

	org.omg.CORBA.Object ref() {
		if (ref == null)
			ref = PlatoServer.activate(oid, tie());
		return ref;
	}

	static <T extends Node> T of(org.omg.CORBA.Object ref, Class<T> type) {
		if (ref == null)
			return null;
		Node n = null;
		try {
			n = all.get(new String(PlatoServer.objects.reference_to_id(ref)));
		} catch (UserException e) {
		}
		if (!type.isInstance(n))
			throw new OBJECT_NOT_EXIST("no " + type.getSimpleName() + " of this server");
		return type.cast(n);
	}

	static <T extends Node> T named(List<Node> nodes, Class<T> type, String name) {
		for (Node n : nodes)
			if (type.isInstance(n) && n.name.equals(name))
				return type.cast(n);
		return null;
	}

	static char[] pad(String oid) {
		char[] c = new char[48];
		oid.getChars(0, Math.min(oid.length(), 48), c, 0);
		return c;
	}

	static String unpad(char[] oid) {
		return new String(oid).replace("\0", "").trim();
	}

	String server() {
		return parent == null ? "ManagementServer" : parent.server();
	}

	BASE_INFO base() {
		return new BASE_INFO(ref(), pad(oid), name, new TimeStamp("", "", created, changed), description, "",
				new RUNTIME_KEY(oid, server(), "", "", ""), new UDO_INFO[0]);
	}

	static BASE_INFO none() {
		return new BASE_INFO(null, new char[48], "", new TimeStamp("", "", 0, 0), "", "", new RUNTIME_KEY("", "", "", "", ""), new UDO_INFO[0]);
	}

	APPSERVBASE_INFO asb() {
		String oids = oid, names = name;
		for (Node p = parent; p != null && p.parent != null; p = p.parent) {
			oids = p.oid + "/" + oids;
			names = p.name + "/" + names;
		}
		return new APPSERVBASE_INFO(base(), rtf, "", name, new PATH_INFO(oids, names), "", "", false);
	}

	/** renames the node; the name must be given and unique among its siblings of the same class */
	void rename(String newName) throws IParamError, IConstraintViolation {
		if (newName == null || newName.trim().isEmpty())
			throw new IParamError(1001, "A name is needed.", "set_Name");
		if (parent != null && !newName.equals(name) && named(parent.children, getClass(), newName) != null)
			throw new IConstraintViolation(1002, "'" + newName + "' exists already.", "set_Name");
		name = newName;
	}

	/** names a node just made; one whose name is refused is removed again */
	Node init(String newName) throws IParamError, IConstraintViolation {
		try {
			rename(newName);
		} catch (IParamError | IConstraintViolation e) {
			remove();
			throw e;
		}
		return this;
	}

	void changed(EVENT_TYPE event) {
		changed = PlatoServer.now();
		if (cpo() != null)
			Watched.notify(cpo(), event, name);
	}

	/** moves the nodes into this node's children, behind after (null: to the front) */
	void move(org.omg.CORBA.Object[] nodes, org.omg.CORBA.Object after) throws INoPrivilege {
		Sessions.privileged(null, "Move");
		Node behind = of(after, Node.class);
		for (org.omg.CORBA.Object r : nodes) {
			Node n = of(r, Node.class);
			n.parent.children.remove(n);
			children.add(behind == null ? 0 : children.indexOf(behind) + 1, n);
			n.parent = this;
			behind = n;
		}
	}

	void remove() {
		for (Node c : children)
			c.remove();
		if (parent != null)
			parent.children.remove(this);
		all.remove(oid);
		if (ref != null)
			PlatoServer.deactivate(oid);
	}

	/** makes a node read from a file, with its children, a node of this process below parent */
	void adopt(Node parent) {
		this.parent = parent;
		all.put(oid, this);
		for (Node c : children)
			c.adopt(this);
	}

	public void Delete() throws IConstraintViolation, INoPrivilege {
		Sessions.privileged(null, "Delete");
		remove();
		changed(EVENT_TYPE.evDELETED);
	}

	public String get_Name() {
		return name;
	}

	public void set_BaseInfo(BASE_INFO info, long mask) throws IParamError, IConstraintViolation, INoPrivilege {
		Sessions.privileged(this, "set_BaseInfo");
		if ((mask & 4) != 0)
			rename(info.name);
		if ((mask & 0x200) != 0)
			description = info.description;
		changed(EVENT_TYPE.evSTORED);
	}

	public void set_DescriptionRtf(byte[] rtf) throws INoPrivilege {
		Sessions.privileged(this, "set_DescriptionRtf");
		this.rtf = rtf;
		changed(EVENT_TYPE.evSTORED);
	}
}

class Watched extends Node implements IPlatoLifenessManagerOperations {
	private static final Map<String, Object[]> watches = new ConcurrentHashMap<String, Object[]>();
	private static final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "Notify");
		t.setDaemon(true);
		return t;
	});
	private final CPO_TYPE[] cpos;

	Watched(String name, CPO_TYPE... cpos) {
		super(null, null, name);
		this.cpos = cpos;
	}

	Servant tie() {
		return new IPlatoLifenessManagerPOATie(this);
	}

	public CPO_INFO[] EnumCPOs() {
		CPO_INFO[] r = new CPO_INFO[cpos.length];
		for (int i = 0; i < r.length; i++)
			r[i] = new CPO_INFO(pad(oid), cpos[i]);
		return r;
	}

	/** each watch gets the id of its registration in its oid */
	public void RegisterWatch(INotifySink sink, WATCH_LIST1Holder list) {
		for (WATCH_INFO1 w : list.value) {
			String id = unpad(w.oid);
			if (!watches.containsKey(id))
				w.oid = pad(id = UUID.randomUUID().toString());
			watches.put(id, new Object[] { sink, w.data });
		}
	}

	public void UnregisterWatch(WATCH_INFO1[] list) {
		for (WATCH_INFO1 w : list)
			watches.remove(unpad(w.oid));
	}

	static void notify(CPO_TYPE type, EVENT_TYPE event, String text) {
		for (Map.Entry<String, Object[]> w : watches.entrySet())
			if (w.getValue()[1].equals(type.value()))
				sender.execute(() -> {
					Any any = PlatoServer.orb.create_any();
					any.insert_string(text);
					try {
						((INotifySink) w.getValue()[0]).Notify(new MESSAGE_INFO[] { new MESSAGE_INFO(event, type.value(), any) });
					} catch (SystemException e) {
						watches.remove(w.getKey());
					}
				});
	}
}
