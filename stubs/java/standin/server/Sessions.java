package standin.server;

// Stand-in for the product server's session manager (IPlatoSessionManager, ISession), its user
// administration (IAdministration with users, groups and access rights: IUser, IGroup, ACEs) and its
// lifeness manager, kept by Store in the ManagementServer's database directory. It starts with the user Administrator (password Administrator) in the
// groups Administrators and Webline, whose fixed OIDs the client checks. The single-sign-on service
// account ppm/mpp (CSAlive.setSingleSignedOnParams) logs on the ClientUser it names without password,
// and creates that user (no password, no groups) if it does not exist. A session is the caller of the
// requests that come over the connection it logged on with; changes to users, groups, rights,
// workspaces and menus need a caller in Administrators, except a user's own details and password.

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.omg.CORBA.SystemException;
import org.omg.PortableServer.Servant;

import de.cynotia.bitinterface.ACE_INFO;
import de.cynotia.bitinterface.AKTEUR_INFO;
import de.cynotia.bitinterface.CLIENT_INFO;
import de.cynotia.bitinterface.CPO_TYPE;
import de.cynotia.bitinterface.EVENT_TYPE;
import de.cynotia.bitinterface.GROUP_INFO;
import de.cynotia.bitinterface.GROUP_INFOHolder;
import de.cynotia.bitinterface.IAdministration;
import de.cynotia.bitinterface.IAdministrationHelper;
import de.cynotia.bitinterface.IAdministrationOperations;
import de.cynotia.bitinterface.IAdministrationPOATie;
import de.cynotia.bitinterface.IAkteurHelper;
import de.cynotia.bitinterface.IConstraintViolation;
import de.cynotia.bitinterface.IExtraMenuEnvCatalog;
import de.cynotia.bitinterface.IExtraMenuEnvCatalogHelper;
import de.cynotia.bitinterface.IGroup;
import de.cynotia.bitinterface.IGroupOperations;
import de.cynotia.bitinterface.IGroupPOATie;
import de.cynotia.bitinterface.IInterfaceError;
import de.cynotia.bitinterface.INoPrivilege;
import de.cynotia.bitinterface.IParamError;
import de.cynotia.bitinterface.IPlatoSessionManagerOperations;
import de.cynotia.bitinterface.IPlatoSessionManagerPOATie;
import de.cynotia.bitinterface.ISession;
import de.cynotia.bitinterface.ISessionHelper;
import de.cynotia.bitinterface.ISessionOperations;
import de.cynotia.bitinterface.ISessionPOATie;
import de.cynotia.bitinterface.IUser;
import de.cynotia.bitinterface.IUserHelper;
import de.cynotia.bitinterface.IUserOperations;
import de.cynotia.bitinterface.IUserPOATie;
import de.cynotia.bitinterface.SESSION_INFO;
import de.cynotia.bitinterface.USER_INFO;
import de.cynotia.bitinterface.USER_INFOHolder;

final class Sessions extends Watched implements IPlatoSessionManagerOperations {
	static final String ADMIN_USER = "01010101-0101-0101-0101-010101010101", ADMIN_GROUP = "10101010-1010-1010-1010-101010101010",
			WEBLINE_GROUP = "20202020-2020-2020-2020-202020202020";
	static final Sessions manager = new Sessions();
	static final Watched lifeness = new Watched("PlatoLifenessManager", CPO_TYPE.cpoPROCESSLIST);
	static final Administration admin = new Administration();

	static {
		Akteur user = new Akteur(ADMIN_USER, "Administrator", false), group = new Akteur(ADMIN_GROUP, "Administrators", true);
		user.password = codes("Administrator");
		group.members.add(user);
		new Akteur(WEBLINE_GROUP, "Webline", true).members.addAll(Arrays.asList(user, group));
	}

	private Sessions() {
		super("PlatoSessionManager", CPO_TYPE.cpoUSERLIST);
	}

	Servant tie() {
		return new IPlatoSessionManagerPOATie(this);
	}

	static int[] codes(String s) {
		return s.codePoints().toArray();
	}

	static Session session(String id) throws IParamError {
		Session s = named(manager.children, Session.class, id);
		if (s == null)
			throw new IParamError(1010, "No session '" + id + "'.", "session");
		return s;
	}

	/** ends the sessions whose client no longer answers */
	static void dropDeadClients() {
		for (Node n : manager.children)
			try {
				if (((Session) n).client.ClientRef != null)
					((Session) n).client.ClientRef.Ping();
			} catch (SystemException e) {
				PlatoServer.log("client of session " + n.name + " gone: " + e);
				((Session) n).Logoff();
			}
	}

	/** the session of the client whose request is served: the newest one logged on over the request's connection */
	static Session caller() {
		Session caller = null;
		for (Node n : manager.children)
			if (((Session) n).connection == PlatoServer.connection.get())
				caller = (Session) n;
		return caller;
	}

	/** refuses a change unless the caller's user is in Administrators or is own (a user changing its own details) */
	static void privileged(Node own, String method) throws INoPrivilege {
		Session s = caller();
		if (s == null || s.user != own && !((Akteur) all.get(ADMIN_GROUP)).members.contains(s.user))
			throw new INoPrivilege(1060, (s == null ? "Not logged on" : "User '" + s.user.name + "' is not in Administrators") + ": no privilege for " + method + ".", method);
	}

	public ISession Logon(CLIENT_INFO c) throws IParamError, IInterfaceError {
		if (!c.InterfaceVersion.startsWith(PlatoServer.VERSION.substring(0, 9)))
			throw new IInterfaceError(1020, "Interface version " + c.InterfaceVersion + " does not fit server " + PlatoServer.VERSION + ".", "Logon");
		boolean sso = !c.AdminUser.isEmpty();
		if (sso && !(c.AdminUser.equals("ppm") && c.AdminPassword.equals("mpp")))
			throw new IParamError(1022, "Wrong password for user '" + c.AdminUser + "'.", "Logon");
		Akteur user = named(admin.children, Akteur.class, c.ClientUser);
		if (user == null && sso && !c.ClientUser.trim().isEmpty()) {
			user = new Akteur(null, c.ClientUser, false);
			user.changed(EVENT_TYPE.evSTORED);
		}
		if (user == null || user.group)
			throw new IParamError(1511, "Unknown user '" + c.ClientUser + "'.", "Logon");
		if (!sso && !Arrays.equals(user.password, codes(c.ClientPassword)))
			throw new IParamError(1022, "Wrong password for user '" + c.ClientUser + "'.", "Logon");
		Session s = new Session(user, c);
		PlatoServer.log("logon of " + user.name + " from " + c.ClientName + (sso ? " (single sign-on)" : ""));
		Watched.notify(CPO_TYPE.cpoUSERLIST, EVENT_TYPE.evSTORED, user.name);
		return ISessionHelper.unchecked_narrow(s.ref());
	}

	public SESSION_INFO[] getUserList() {
		List<SESSION_INFO> r = new ArrayList<SESSION_INFO>();
		for (Node n : children)
			r.add(((Session) n).getSessionInfo());
		return r.toArray(new SESSION_INFO[0]);
	}

	static final class Session extends Node implements ISessionOperations {
		final Akteur user;
		final CLIENT_INFO client;
		final Object connection = PlatoServer.connection.get();
		/** the workspaces the session has open, once per opening */
		final List<Workspaces.Workspace> open = new ArrayList<Workspaces.Workspace>();

		Session(Akteur user, CLIENT_INFO client) {
			super(manager, null, null);
			name = oid;
			this.user = user;
			this.client = client;
		}

		Servant tie() {
			return new ISessionPOATie(this);
		}

		CPO_TYPE cpo() {
			return CPO_TYPE.cpoUSERLIST;
		}

		public void Logoff() {
			remove();
			PlatoServer.log("logoff of " + user.name);
			changed(EVENT_TYPE.evDELETED);
			if (!open.isEmpty())
				Watched.notify(CPO_TYPE.cpoWSLIST, EVENT_TYPE.evSTORED, user.name);
		}

		public SESSION_INFO getSessionInfo() {
			return new SESSION_INFO(oid, user.name, client.ProcessHost, client.ProcessVersion, created);
		}

		public IAdministration get_IAdministration() {
			return IAdministrationHelper.unchecked_narrow(admin.ref());
		}

		public IUser get_IUser() {
			return IUserHelper.unchecked_narrow(user.ref());
		}
	}

	static final class Administration extends Watched implements IAdministrationOperations {
		/** granted right bits by "akteur oid|object oid|unit" */
		final Map<String, Integer> aces = new TreeMap<String, Integer>();
		final Menus env = new Menus(this, Menus.CATALOG, true, "");

		Administration() {
			super("Administration", CPO_TYPE.cpoUSER, CPO_TYPE.cpoGROUP, CPO_TYPE.cpoRIGHT);
		}

		Servant tie() {
			return new IAdministrationPOATie(this);
		}

		private Akteur create(AKTEUR_INFO info, boolean group) throws IParamError, IConstraintViolation, INoPrivilege {
			privileged(null, group ? "CreateGroup" : "CreateUser");
			Akteur a = (Akteur) new Akteur(null, "", group).init(info.base.name);
			a.description = info.base.description;
			a.changed(EVENT_TYPE.evSTORED);
			return a;
		}

		public void CreateUser(USER_INFOHolder user, long flags) throws IParamError, IConstraintViolation, INoPrivilege {
			Akteur a = create(user.value.akteur, false);
			a.password = user.value.passwd;
			a.fullName = user.value.full_name;
			a.phone = user.value.phone;
			a.email = user.value.email;
			user.value = a.user();
		}

		public void CreateGroup(GROUP_INFOHolder group, long flags) throws IParamError, IConstraintViolation, INoPrivilege {
			group.value = create(group.value.akteur, true).group();
		}

		public USER_INFO[] EnumUsers(long filter) {
			List<USER_INFO> r = new ArrayList<USER_INFO>();
			for (Node n : children)
				if (n instanceof Akteur && !((Akteur) n).group)
					r.add(((Akteur) n).user());
			return r.toArray(new USER_INFO[0]);
		}

		public GROUP_INFO[] EnumGroups(long filter) {
			List<GROUP_INFO> r = new ArrayList<GROUP_INFO>();
			for (Node n : children)
				if (n instanceof Akteur && ((Akteur) n).group)
					r.add(((Akteur) n).group());
			return r.toArray(new GROUP_INFO[0]);
		}

		private String key(ACE_INFO ace) {
			return of(ace.akteur, Akteur.class).oid + "|" + unpad(ace.oid) + "|" + ace.unit;
		}

		public void CreateACE(ACE_INFO ace) throws INoPrivilege {
			privileged(null, "CreateACE");
			aces.merge(key(ace), ace.right, (a, b) -> a | b);
			Watched.notify(CPO_TYPE.cpoRIGHT, EVENT_TYPE.evSTORED, key(ace));
		}

		public void DeleteACE(ACE_INFO ace) throws INoPrivilege {
			privileged(null, "DeleteACE");
			String key = key(ace);
			if (aces.containsKey(key) && aces.merge(key, ace.right, (a, b) -> a & ~b) == 0)
				aces.remove(key);
			Watched.notify(CPO_TYPE.cpoRIGHT, EVENT_TYPE.evDELETED, key);
		}

		/** the ACEs of "AKTEUR(<oid>)OBJEKT(<oid>)"; an empty or missing part selects all */
		public ACE_INFO[] EnumACEs1(String selection, long filter) {
			String akteur = selection.replaceAll(".*AKTEUR\\(([^)]*)\\).*", "$1"), object = selection.replaceAll(".*OBJEKT\\(([^)]*)\\).*", "$1");
			List<ACE_INFO> r = new ArrayList<ACE_INFO>();
			for (Map.Entry<String, Integer> ace : aces.entrySet()) {
				String[] k = ace.getKey().split("\\|", 3);
				if ((akteur.equals(selection) || akteur.isEmpty() || akteur.equals(k[0])) && (object.equals(selection) || object.isEmpty() || object.equals(k[1])))
					r.add(new ACE_INFO(1, pad(k[1]), IAkteurHelper.unchecked_narrow(all.get(k[0]).ref()), ace.getValue(), k[2]));
			}
			return r.toArray(new ACE_INFO[0]);
		}

		/** removes the ACEs of an akteur or on an object */
		void dropAces(String oid) {
			aces.keySet().removeIf(k -> Arrays.asList(k.split("\\|")).contains(oid));
		}

		public IExtraMenuEnvCatalog GetExtraMenuEnvCatalog() {
			return IExtraMenuEnvCatalogHelper.unchecked_narrow(env.ref());
		}
	}

	static final class Akteur extends Node implements IUserOperations, IGroupOperations {
		final boolean group;
		int[] password = {};
		String fullName = "", phone = "", email = "";
		/** a group's member users and groups */
		final Set<Akteur> members = new LinkedHashSet<Akteur>();

		Akteur(String oid, String name, boolean group) {
			super(admin, oid, name);
			this.group = group;
		}

		Servant tie() {
			return group ? new IGroupPOATie(this) : new IUserPOATie(this);
		}

		CPO_TYPE cpo() {
			return group ? CPO_TYPE.cpoGROUP : CPO_TYPE.cpoUSER;
		}

		USER_INFO user() {
			return new USER_INFO(new AKTEUR_INFO(base()), fullName, phone, email, new int[0]);
		}

		GROUP_INFO group() {
			return new GROUP_INFO(new AKTEUR_INFO(base()));
		}

		public void Delete() throws IConstraintViolation, INoPrivilege {
			privileged(null, "Delete");
			if (Arrays.asList(ADMIN_USER, ADMIN_GROUP, WEBLINE_GROUP).contains(oid))
				throw new IConstraintViolation(1011, "'" + name + "' is built in and cannot be deleted.", "Delete");
			for (Node n : admin.children)
				if (n instanceof Akteur)
					((Akteur) n).members.remove(this);
			admin.dropAces(oid);
			super.Delete();
		}

		public GROUP_INFO[] EnumMemberOfGroups(long filter) {
			List<GROUP_INFO> r = new ArrayList<GROUP_INFO>();
			for (Node n : admin.children)
				if (n instanceof Akteur && ((Akteur) n).members.contains(this))
					r.add(((Akteur) n).group());
			return r.toArray(new GROUP_INFO[0]);
		}

		public void set_Password(int[] oldPassword, int[] newPassword) throws IParamError, INoPrivilege {
			privileged(this, "set_Password");
			if (!Arrays.equals(password, oldPassword))
				throw new IParamError(1022, "Wrong password for user '" + name + "'.", "set_Password");
			password = newPassword;
			changed(EVENT_TYPE.evSTORED);
		}

		public void set_UserInfo(USER_INFO info, long mask) throws IParamError, IConstraintViolation, INoPrivilege {
			privileged(this, "set_UserInfo");
			if ((mask & 0x800) != 0)
				fullName = info.full_name;
			if ((mask & 0x4000) != 0)
				phone = info.phone;
			if ((mask & 0x8000) != 0)
				email = info.email;
			set_BaseInfo(info.akteur.base, mask);
		}

		public void set_GroupInfo(GROUP_INFO info, long mask) throws IParamError, IConstraintViolation, INoPrivilege {
			set_BaseInfo(info.akteur.base, mask);
		}

		private void member(org.omg.CORBA.Object akteur, boolean add, String method) throws INoPrivilege {
			privileged(null, method);
			Akteur a = of(akteur, Akteur.class);
			if (add ? members.add(a) : members.remove(a))
				changed(EVENT_TYPE.evSTORED);
		}

		public void AttachUser(IUser user) throws INoPrivilege {
			member(user, true, "AttachUser");
		}

		public void DetachUser(IUser user) throws INoPrivilege {
			member(user, false, "DetachUser");
		}

		public void AttachGroup(IGroup group) throws INoPrivilege {
			member(group, true, "AttachGroup");
		}

		public void DetachGroup(IGroup group) throws INoPrivilege {
			member(group, false, "DetachGroup");
		}

		public USER_INFO[] EnumUsers(long filter) {
			return members.stream().filter(m -> !m.group).map(Akteur::user).toArray(USER_INFO[]::new);
		}

		public GROUP_INFO[] EnumGroups(long filter) {
			return members.stream().filter(m -> m.group).map(Akteur::group).toArray(GROUP_INFO[]::new);
		}
	}
}
