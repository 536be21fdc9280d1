package standin.server;

// Stand-in for the product server's workspace manager (IPlatoWorkspaceManager) and its workspaces
// (IWorkspace) with their enum types and elements, UDA templates and definitions, extra menus (Menus)
// and object filters and cursors, in the ManagementServer process, kept by Store in the database
// directory of the workspace's process. A workspace belongs to
// the process ApplicationServer.<ProcessID>; a workspace made for a new process number registers that
// process with ./PrepareBGServer.sh. The offline DBEdit tool leaves its UDA changes in the file
// DBEdit.journal of the process's database directory; they are taken over when the UDAs are read.
// When a workspace's ApplicationServer process stops (it is bound anew or no longer), the opens of its
// workspaces end in every session, as they do in the product's application server.

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.omg.CORBA.SystemException;
import org.omg.CORBA.UserException;
import org.omg.PortableServer.Servant;

import de.cynotia.bitinterface.CONDITION_INFO;
import de.cynotia.bitinterface.CONDITION_LISTHolder;
import de.cynotia.bitinterface.CONVERSION_PARAMS;
import de.cynotia.bitinterface.CPO_TYPE;
import de.cynotia.bitinterface.ENUMELEMENT_INFO;
import de.cynotia.bitinterface.ENUMTYPE_INFO;
import de.cynotia.bitinterface.EVENT_TYPE;
import de.cynotia.bitinterface.IConstraintViolation;
import de.cynotia.bitinterface.IEnumElement;
import de.cynotia.bitinterface.IEnumElementOperations;
import de.cynotia.bitinterface.IEnumElementPOATie;
import de.cynotia.bitinterface.IEnumType;
import de.cynotia.bitinterface.IEnumTypeOperations;
import de.cynotia.bitinterface.IEnumTypePOATie;
import de.cynotia.bitinterface.IExtraMenuCatalog;
import de.cynotia.bitinterface.IExtraMenuCatalogHelper;
import de.cynotia.bitinterface.INoPrivilege;
import de.cynotia.bitinterface.INotFound;
import de.cynotia.bitinterface.IObjectCursor;
import de.cynotia.bitinterface.IObjectCursorHelper;
import de.cynotia.bitinterface.IObjectCursorOperations;
import de.cynotia.bitinterface.IObjectCursorPOATie;
import de.cynotia.bitinterface.IObjectFilter;
import de.cynotia.bitinterface.IObjectFilterHelper;
import de.cynotia.bitinterface.IObjectFilterOperations;
import de.cynotia.bitinterface.IObjectFilterPOATie;
import de.cynotia.bitinterface.IParamError;
import de.cynotia.bitinterface.IPlatoWorkspaceManagerOperations;
import de.cynotia.bitinterface.IPlatoWorkspaceManagerPOATie;
import de.cynotia.bitinterface.IUDADefinition;
import de.cynotia.bitinterface.IUDADefinitionOperations;
import de.cynotia.bitinterface.IUDADefinitionPOATie;
import de.cynotia.bitinterface.IUDATemplateCatalog;
import de.cynotia.bitinterface.IUDATemplateCatalogHelper;
import de.cynotia.bitinterface.IUDATemplateCatalogOperations;
import de.cynotia.bitinterface.IUDATemplateCatalogPOATie;
import de.cynotia.bitinterface.IUDATemplateOperations;
import de.cynotia.bitinterface.IUDATemplatePOATie;
import de.cynotia.bitinterface.IUnknownError;
import de.cynotia.bitinterface.IWorkspace;
import de.cynotia.bitinterface.IWorkspaceHelper;
import de.cynotia.bitinterface.IWorkspaceOperations;
import de.cynotia.bitinterface.IWorkspacePOATie;
import de.cynotia.bitinterface.Language;
import de.cynotia.bitinterface.OPEN_WS_INFO;
import de.cynotia.bitinterface.PROCESSES_RESOURCE_INFO;
import de.cynotia.bitinterface.RESOURCE_INFO;
import de.cynotia.bitinterface.UDADEFINITION_INFO;
import de.cynotia.bitinterface.UDATEMPLATE_INFO;
import de.cynotia.bitinterface.UsedPlaningMethod;
import de.cynotia.bitinterface.WORKSPACE_ADMIN_INFO;
import de.cynotia.bitinterface.WORKSPACE_INFO;

final class Workspaces extends Watched implements IPlatoWorkspaceManagerOperations {
	static final Workspaces manager = new Workspaces();
	/** the entity types a workspace has UDA templates for */
	static final String[] ENTITIES = { "CPSTestPlan", "CPSTestPreparation", "CPSTestPreparationTheme", "CPSTestExecution",
			"CPSTestExecutionTheme", "CPSActionWord", "CPSParameter", "CPSataStructure", "CPSRequirementFolder",
			"CPSSystemelementFolder" };

	private Workspaces() {
		super("PlatoWorkspaceManager", CPO_TYPE.cpoWSLIST);
	}

	Servant tie() {
		return new IPlatoWorkspaceManagerPOATie(this);
	}

	/** the process number at the end of "ApplicationServer.<n>" or "<n>", four digits; "" for none */
	static String pid(String process) {
		String n = process.replaceAll(".*?(\\d*)$", "$1");
		return n.isEmpty() ? "" : String.format("%04d", Integer.parseInt(n));
	}

	static List<Workspace> list() {
		Store.reload();
		List<Workspace> r = new ArrayList<Workspace>();
		for (Node n : manager.children)
			r.add((Workspace) n);
		return r;
	}

	static Workspace find(String oid) throws INotFound {
		String key = Node.unpad(oid.toCharArray());
		for (Workspace w : list())
			if (w.oid.equals(key))
				return w;
		throw new INotFound(1030, "No workspace '" + key + "'.", "find");
	}

	/** makes a workspace; without a process number it gets a new process, which is registered */
	static Workspace create(String name, String shortName, String pid, Language lang, String user) throws IParamError, IConstraintViolation, IUnknownError {
		if (pid.isEmpty())
			pid = pid(Integer.toString(list().stream().mapToInt(w -> Integer.parseInt(w.pid)).max().orElse(0) + 1));
		String p = pid;
		boolean used = list().stream().anyMatch(w -> w.pid.equals(p));
		Workspace w = (Workspace) new Workspace(pid, shortName, lang, user).init(name);
		if (!used && PlatoServer.script("./PrepareBGServer.sh", "-fi", "-Server", "AS", "-ServerContext", PlatoServer.ctx, "-f", "-ProcessNumber", pid) != 0) {
			w.remove();
			throw new IUnknownError(1031, "The process ApplicationServer." + pid + " could not be prepared.", "CreateWorkspace");
		}
		w.changed(EVENT_TYPE.evSTORED);
		return w;
	}

	/** the reference each ApplicationServer process was bound with when the opens of its workspaces last saw it, by process number ("": not running) */
	private static final Map<String, String> processRefs = new HashMap<String, String>();

	private static String processRef(String pid) {
		try {
			return PlatoServer.orb.object_to_string(PlatoServer.ns.resolve_str(PlatoServer.ctx + "/Processes/ApplicationServer" + pid));
		} catch (UserException | SystemException e) {
			return "";
		}
	}

	/** ends the opens, in every session, of the workspaces whose ApplicationServer process stopped since (before each request to the ManagementServer) */
	static void endOpensOfStoppedProcesses() {
		Map<String, String> now = new HashMap<String, String>();
		for (Node s : Sessions.manager.children)
			for (Workspace w : ((Sessions.Session) s).open)
				now.computeIfAbsent(w.pid, Workspaces::processRef);
		for (Node s : Sessions.manager.children)
			if (((Sessions.Session) s).open.removeIf(w -> !processRefs.getOrDefault(w.pid, "").isEmpty() && !processRefs.get(w.pid).equals(now.get(w.pid))))
				Watched.notify(CPO_TYPE.cpoWSLIST, EVENT_TYPE.evSTORED, ((Sessions.Session) s).user.name);
		processRefs.putAll(now);
	}

	private OPEN_WS_INFO open(Sessions.Session s, Workspace w) {
		processRefs.put(w.pid, processRef(w.pid));
		s.open.add(w);
		Watched.notify(CPO_TYPE.cpoWSLIST, EVENT_TYPE.evREAD, w.name);
		return new OPEN_WS_INFO(IWorkspaceHelper.unchecked_narrow(w.ref()));
	}

	public PROCESSES_RESOURCE_INFO[] EnumOpenResources(String serverName) {
		Map<String, Integer> users = new TreeMap<String, Integer>();
		for (Node s : Sessions.manager.children)
			for (Workspace w : ((Sessions.Session) s).open)
				if (w.pid.equals(pid(serverName)))
					users.merge(((Sessions.Session) s).user.name, 1, Integer::sum);
		List<RESOURCE_INFO> r = new ArrayList<RESOURCE_INFO>();
		users.forEach((user, count) -> r.add(new RESOURCE_INFO(user, count)));
		return new PROCESSES_RESOURCE_INFO[] { new PROCESSES_RESOURCE_INFO(r.toArray(new RESOURCE_INFO[0])) };
	}

	public String[] GetAllOpenedWorkspaces(String sessionId) throws IParamError {
		Set<String> names = new LinkedHashSet<String>();
		for (Workspace w : Sessions.session(sessionId).open)
			names.add(w.name);
		return names.toArray(new String[0]);
	}

	public int GetUserOfWorkspaceProcess(String processName) {
		int users = 0;
		for (Node s : Sessions.manager.children)
			users += ((Sessions.Session) s).open.stream().anyMatch(w -> w.pid.equals(pid(processName))) ? 1 : 0;
		return users;
	}

	public WORKSPACE_ADMIN_INFO[] GetWorkspaceList() {
		return list().stream().map(w -> new WORKSPACE_ADMIN_INFO(w.name, w.shortName, w.oid, w.pid, w.tpa, w.createdBy, w.createdBy, w.created, w.changed))
				.toArray(WORKSPACE_ADMIN_INFO[]::new);
	}

	public boolean IsWorkspaceShortNameUnique(String shortName, String processId) {
		return list().stream().noneMatch(w -> !w.pid.equals(pid(processId)) && w.shortName.equalsIgnoreCase(shortName));
	}

	public OPEN_WS_INFO OpenWorkspace(String sessionId, String wsOID) throws IParamError, INotFound {
		return open(Sessions.session(sessionId), find(wsOID));
	}

	public void CloseWorkspace(String sessionId, IWorkspace ws) throws IParamError, INotFound {
		Workspace w = of(ws, Workspace.class);
		if (!Sessions.session(sessionId).open.remove(w))
			throw new INotFound(1032, "Workspace '" + w.name + "' is not open.", "CloseWorkspace");
		Watched.notify(CPO_TYPE.cpoWSLIST, EVENT_TYPE.evREAD, w.name);
	}

	public OPEN_WS_INFO CreateWorkspace(String sessionId, String name, String shortName, String appServerId, Language lang)
			throws IParamError, IConstraintViolation, IUnknownError, INoPrivilege {
		Sessions.privileged(null, "CreateWorkspace");
		Sessions.Session s = Sessions.session(sessionId);
		return open(s, create(name, shortName, pid(appServerId), lang, s.user.name));
	}

	public OPEN_WS_INFO CopyWorkspace(String sessionId, String wsOID, String targetAppServer, boolean adjustRights)
			throws IParamError, IConstraintViolation, INotFound, IUnknownError, INoPrivilege {
		Sessions.privileged(null, "CopyWorkspace");
		Sessions.Session s = Sessions.session(sessionId);
		Workspace src = find(wsOID);
		String name = "Copy of " + src.name;
		for (int i = 2; named(children, Workspace.class, name) != null; i++)
			name = "Copy of " + src.name + " (" + i + ")";
		Workspace w = create(name, src.shortName, pid(targetAppServer), src.settings.ws_language, s.user.name);
		w.set_WorkspaceInfo(src.get_WorkspaceInfo(-1), ~4L);
		w.rtf = src.rtf;
		for (Node n : src.children)
			if (n instanceof EnumType)
				((EnumType) n).copyTo(w);
		for (Node t : src.udas.children)
			for (Node d : t.children)
				((UdaDefinition) d).copyTo(named(w.udas.children, UdaTemplate.class, t.name));
		for (Node m : src.menus.children)
			((Menus) m).copyTo(w.menus);
		if (adjustRights)
			new TreeMap<String, Integer>(Sessions.admin.aces).forEach((k, right) -> {
				if (k.contains("|" + src.oid + "|"))
					Sessions.admin.aces.put(k.replace(src.oid, w.oid), right);
			});
		return open(s, w);
	}

	public void DeleteWorkspace(String wsOID, boolean deleteBase) throws IConstraintViolation, INotFound, INoPrivilege {
		Sessions.privileged(null, "DeleteWorkspace");
		Workspace w = find(wsOID);
		for (Node s : Sessions.manager.children)
			if (((Sessions.Session) s).open.contains(w))
				throw new IConstraintViolation(1033, "Workspace '" + w.name + "' is open by " + ((Sessions.Session) s).user.name + ".", "DeleteWorkspace");
		w.remove();
		Sessions.admin.dropAces(w.oid);
		if (list().stream().noneMatch(o -> o.pid.equals(w.pid))) {
			PlatoServer.scopeValue(new String[] { "Workspaces", w.pid, "WSName" }, ""); // the process's row names no workspace
			if (deleteBase)
				delete(new File(PlatoServer.dbDir(w.pid)));
		}
		w.changed(EVENT_TYPE.evDELETED);
	}

	private static void delete(File f) {
		File[] content = f.listFiles();
		if (content != null)
			for (File c : content)
				delete(c);
		f.delete();
	}

	static final class Workspace extends Node implements IWorkspaceOperations {
		final String pid, createdBy;
		String shortName;
		boolean tpa, blocked;
		final WORKSPACE_INFO settings = new WORKSPACE_INFO();
		final Node udas = new UdaCatalog(this);
		final Menus menus = new Menus(this, Menus.CATALOG, false, "");

		Workspace(String pid, String shortName, Language lang, String user) {
			super(manager, null, "");
			this.pid = pid;
			this.shortName = shortName;
			createdBy = user;
			settings.ws_language = lang;
			settings.used_planing_methods = UsedPlaningMethod.SHOW_ALL_PLANING_METHODS;
			settings.show_postcondition = settings.show_input = true;
			settings.conversionparams = new CONVERSION_PARAMS(8, 5);
			new EnumType(this, "Worker", 110);
			for (String entity : ENTITIES)
				new UdaTemplate(udas, entity);
		}

		Servant tie() {
			return new IWorkspacePOATie(this);
		}

		CPO_TYPE cpo() {
			return CPO_TYPE.cpoWSLIST;
		}

		String server() {
			return "ApplicationServer." + pid;
		}

		/** also names the workspace in the scope, where the client reads it while the ManagementServer is stopped */
		void rename(String newName) throws IParamError, IConstraintViolation {
			super.rename(newName);
			PlatoServer.scopeValue(new String[] { "Workspaces", pid, "WSName" }, newName);
		}

		public WORKSPACE_INFO get_WorkspaceInfo(long mask) {
			settings.appservbase = asb();
			settings.appservbase.is_blocked = blocked;
			settings.shortname = shortName;
			return settings;
		}

		/** bits: 4 name, 0x200 description, 0x40000000 hyperlink, 0x40_00000000 import, 0x80_00000000 export directory, any other the rest */
		public void set_WorkspaceInfo(WORKSPACE_INFO i, long mask) throws IParamError, IConstraintViolation, INoPrivilege {
			Sessions.privileged(null, "set_WorkspaceInfo");
			if ((mask & 0x40000000L) != 0)
				settings.hyperlink_directory = i.hyperlink_directory;
			if ((mask & 0x4000000000L) != 0)
				settings.standard_import_dir = i.standard_import_dir;
			if ((mask & 0x8000000000L) != 0)
				settings.standard_export_dir = i.standard_export_dir;
			if ((mask & ~0xC040000204L) != 0) {
				shortName = i.shortname;
				blocked = i.appservbase.is_blocked;
				settings.tpa_result_directory = i.tpa_result_directory;
				settings.ws_language = i.ws_language;
				settings.used_planing_methods = i.used_planing_methods;
				settings.show_precondition = i.show_precondition;
				settings.show_postcondition = i.show_postcondition;
				settings.show_input = i.show_input;
				settings.show_output = i.show_output;
				settings.teststep_protocol_disabled = i.teststep_protocol_disabled;
				settings.ingnore_requirements_on_testcase_delete = i.ingnore_requirements_on_testcase_delete;
				settings.conversionparams = new CONVERSION_PARAMS(i.conversionparams.hours_per_day, i.conversionparams.days_per_week);
			}
			set_BaseInfo(i.appservbase.base, mask);
		}

		public ENUMTYPE_INFO[] EnumEnumTypes(long filter) {
			return children.stream().filter(n -> n instanceof EnumType).map(n -> ((EnumType) n).info()).toArray(ENUMTYPE_INFO[]::new);
		}

		public ENUMTYPE_INFO CreateEnumType(String name, String defaultElementName, IWorkspace parent, long flags) throws IParamError, IConstraintViolation, INoPrivilege {
			Sessions.privileged(null, "CreateEnumType");
			EnumType t = (EnumType) new EnumType(this, "", 0).init(name);
			if (!defaultElementName.isEmpty())
				t.CreateEnumElement(defaultElementName, null, flags);
			return t.info();
		}

		public void CopyEnumTypes(IEnumType[] types, IWorkspace target, long flags) throws INoPrivilege {
			Sessions.privileged(null, "CopyEnumTypes");
			for (IEnumType t : types)
				of(t, EnumType.class).copyTo(target == null ? this : of(target, Workspace.class));
		}

		public IExtraMenuCatalog GetExtraMenuCatalog() {
			return IExtraMenuCatalogHelper.unchecked_narrow(menus.ref());
		}

		public IUDATemplateCatalog get_UDATemplateCatalog() {
			return IUDATemplateCatalogHelper.unchecked_narrow(udas.ref());
		}

		public IObjectFilter CreateDefaultFilter(String entity) {
			return IObjectFilterHelper.unchecked_narrow(new Filter(this, entity).ref());
		}

		public IObjectCursor CreateCursor(IObjectFilter filter) {
			return IObjectCursorHelper.unchecked_narrow(new Cursor(this, count(this, of(filter, Filter.class).name)).ref());
		}

		/** the objects of the entity ("I" + type name) below n */
		private static int count(Node n, String entity) {
			int c = entity.equals("I" + n.getClass().getSimpleName()) ? 1 : 0;
			for (Node k : n.children)
				c += count(k, entity);
			return c;
		}

		/** DBEdit's default of an Enum UDA, "Type::Element", as the server keeps it online: "Type\Element" */
		private static String udaDefault(String type, String value) {
			return type.equals("Enum") ? value.replaceFirst("::", "\\\\") : value;
		}

		/** takes over the UDA changes the offline tool DBEdit left for this workspace */
		void applyJournal() {
			File f = new File(PlatoServer.dbDir(pid), "DBEdit.journal");
			if (!f.exists())
				return;
			try {
				List<String> rest = new ArrayList<String>();
				for (String line : Files.readAllLines(f.toPath())) {
					String[] c = line.split("\t", -1); // command, workspace, entity, arguments
					UdaTemplate t = c.length > 4 && c[1].equals(name) ? named(udas.children, UdaTemplate.class, c[2]) : null;
					if (t == null)
						rest.add(line);
					else if (c[0].equals("CreateUDA"))
						((UdaDefinition) new UdaDefinition(t, "CPUDA" + c[3].replace("Boolean", "Bool"), c.length > 5 ? udaDefault(c[3], c[5]) : "").init(c[4])).changed(EVENT_TYPE.evSTORED);
					else if (named(t.children, UdaDefinition.class, c[3]) != null)
						named(t.children, UdaDefinition.class, c[3]).rename(c[4]);
				}
				if (rest.isEmpty())
					f.delete();
				else
					Files.write(f.toPath(), rest);
			} catch (IOException | IParamError | IConstraintViolation e) {
				PlatoServer.log("DBEdit journal of " + name + ": " + e);
			}
		}
	}

	static final class EnumType extends Node implements IEnumTypeOperations {
		final int systemId;
		Node deflt;

		EnumType(Node ws, String name, int systemId) {
			super(ws, null, name);
			this.systemId = systemId;
		}

		Servant tie() {
			return new IEnumTypePOATie(this);
		}

		ENUMTYPE_INFO info() {
			return new ENUMTYPE_INFO(asb(), systemId, deflt == null ? none() : deflt.base());
		}

		public void Delete() throws IConstraintViolation, INoPrivilege {
			if (systemId != 0)
				throw new IConstraintViolation(1034, "The system type '" + name + "' cannot be deleted.", "Delete");
			super.Delete();
		}

		void copyTo(Workspace w) {
			EnumType t = named(w.children, EnumType.class, name);
			if (t == null)
				t = new EnumType(w, name, systemId);
			t.description = description;
			for (Node e : children)
				t.copy((EnumElement) e);
		}

		private void copy(EnumElement src) {
			EnumElement e = named(children, EnumElement.class, src.name);
			if (e == null)
				e = new EnumElement(this, src.name);
			e.description = src.description;
			e.rtf = src.rtf;
			if (deflt == null || ((EnumType) src.parent).deflt == src)
				deflt = e;
		}

		public void CopyEnumElements(IEnumElement[] elements, IEnumType target, long flags) throws INoPrivilege {
			Sessions.privileged(null, "CopyEnumElements");
			for (IEnumElement e : elements)
				(target == null ? this : of(target, EnumType.class)).copy(of(e, EnumElement.class));
			changed(EVENT_TYPE.evSTORED);
		}

		public ENUMELEMENT_INFO CreateEnumElement(String name, IEnumType parent, long flags) throws IParamError, IConstraintViolation, INoPrivilege {
			Sessions.privileged(null, "CreateEnumElement");
			EnumType t = parent == null ? this : of(parent, EnumType.class);
			EnumElement e = (EnumElement) new EnumElement(t, "").init(name);
			if (t.deflt == null)
				t.deflt = e;
			return e.info();
		}

		public ENUMELEMENT_INFO[] EnumEnumElements(long filter) {
			return children.stream().map(e -> ((EnumElement) e).info()).toArray(ENUMELEMENT_INFO[]::new);
		}

		public void MoveEnumElements(IEnumElement[] elements, IEnumElement after) throws INoPrivilege {
			move(elements, after);
		}

		public void set_DefaultElement(IEnumElement element) throws INoPrivilege {
			Sessions.privileged(null, "set_DefaultElement");
			deflt = of(element, EnumElement.class);
			changed(EVENT_TYPE.evSTORED);
		}

		public void set_EnumTypeInfo(ENUMTYPE_INFO info, long mask) throws IParamError, IConstraintViolation, INoPrivilege {
			set_BaseInfo(info.appservbase.base, mask);
		}
	}

	static final class EnumElement extends Node implements IEnumElementOperations {
		EnumElement(Node type, String name) {
			super(type, null, name);
		}

		Servant tie() {
			return new IEnumElementPOATie(this);
		}

		ENUMELEMENT_INFO info() {
			return new ENUMELEMENT_INFO(asb(), ((EnumType) parent).deflt == this ? 1 : 0);
		}

		/** bit 0x400000 with isdefault set makes the element the default */
		public void set_EnumElementInfo(ENUMELEMENT_INFO info, long mask) throws IParamError, IConstraintViolation, INoPrivilege {
			Sessions.privileged(null, "set_EnumElementInfo");
			if ((mask & 0x400000) != 0 && info.isdefault != 0)
				((EnumType) parent).deflt = this;
			set_BaseInfo(info.appservbase.base, mask);
		}

		public void Delete() throws IConstraintViolation, INoPrivilege {
			EnumType t = (EnumType) parent;
			super.Delete();
			if (t.deflt == this)
				t.deflt = t.children.isEmpty() ? null : t.children.get(0);
		}
	}

	static final class UdaCatalog extends Node implements IUDATemplateCatalogOperations {
		UdaCatalog(Node ws) {
			super(ws, null, "UDATemplateCatalog");
		}

		Servant tie() {
			return new IUDATemplateCatalogPOATie(this);
		}

		public UDATEMPLATE_INFO[] EnumUDATemplates(long filter) {
			((Workspace) parent).applyJournal();
			return children.stream().map(t -> new UDATEMPLATE_INFO(t.asb())).toArray(UDATEMPLATE_INFO[]::new);
		}
	}

	static final class UdaTemplate extends Node implements IUDATemplateOperations {
		UdaTemplate(Node catalog, String entity) {
			super(catalog, null, entity);
		}

		Servant tie() {
			return new IUDATemplatePOATie(this);
		}

		public UDADEFINITION_INFO CreateUDADefinition(UDADEFINITION_INFO info, long flags) throws IParamError, IConstraintViolation, INoPrivilege {
			Sessions.privileged(null, "CreateUDADefinition");
			UdaDefinition d = (UdaDefinition) new UdaDefinition(this, info.type, info.defaultvalue).init(info.appservbase.base.name);
			d.description = info.appservbase.base.description;
			d.changed(EVENT_TYPE.evSTORED);
			return d.info();
		}

		public UDADEFINITION_INFO[] EnumUDADefinitions(long filter) {
			((Workspace) parent.parent).applyJournal();
			return children.stream().map(d -> ((UdaDefinition) d).info()).toArray(UDADEFINITION_INFO[]::new);
		}

		public void MoveUDADefinitions(IUDADefinition[] definitions, IUDADefinition after) throws INoPrivilege {
			move(definitions, after);
		}
	}

	static final class UdaDefinition extends Node implements IUDADefinitionOperations {
		String type, defaultValue;

		UdaDefinition(Node template, String type, String defaultValue) {
			super(template, null, "");
			this.type = type;
			this.defaultValue = defaultValue;
		}

		Servant tie() {
			return new IUDADefinitionPOATie(this);
		}

		UDADEFINITION_INFO info() {
			return new UDADEFINITION_INFO(asb(), type, defaultValue);
		}

		void copyTo(UdaTemplate t) {
			UdaDefinition d = named(t.children, UdaDefinition.class, name);
			if (d == null)
				(d = new UdaDefinition(t, type, defaultValue)).name = name;
			d.description = description;
		}

		/** bits: 4 name, 0x200 description, 0x400000 type, 0x800000 default value */
		public void set_UDADefinitionInfo(UDADEFINITION_INFO info, long mask) throws IParamError, IConstraintViolation, INoPrivilege {
			Sessions.privileged(null, "set_UDADefinitionInfo");
			if ((mask & 0x400000) != 0)
				type = info.type;
			if ((mask & 0x800000) != 0)
				defaultValue = info.defaultvalue;
			set_BaseInfo(info.appservbase.base, mask);
		}
	}

	static final class Filter extends Node implements IObjectFilterOperations {
		CONDITION_INFO[] conditions = {};
		String expression = "";

		Filter(Node ws, String entity) {
			super(ws, null, entity);
		}

		Servant tie() {
			return new IObjectFilterPOATie(this);
		}

		/** a session's own object: deleted without privilege */
		public void Delete() {
			remove();
		}

		public CONDITION_INFO[] GetMetaInfo() {
			return conditions;
		}

		public void SetCondition(CONDITION_LISTHolder conditions, String expression) {
			this.conditions = conditions.value;
			this.expression = expression;
		}
	}

	static final class Cursor extends Node implements IObjectCursorOperations {
		final int num;

		Cursor(Node ws, int num) {
			super(ws, null, "Cursor");
			this.num = num;
		}

		Servant tie() {
			return new IObjectCursorPOATie(this);
		}

		public void Delete() {
			remove();
		}

		public int GetNum() {
			return num;
		}
	}
}
