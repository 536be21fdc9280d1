package standin.server;

// Stand-in for the product server's user defined extra menus: the catalog, folders and
// items of a workspace (IExtraMenuCatalog, IExtraMenuFolder, IExtraMenuItem) and of the whole
// environment (IExtraMenuEnvCatalog, IExtraMenuEnvFolder, IExtraMenuEnvItem, reached through
// IAdministration). One node class serves all six interfaces.

import org.omg.PortableServer.Servant;

import de.cynotia.bitinterface.EXTRAMENUENVFOLDER_INFO;
import de.cynotia.bitinterface.EXTRAMENUENVITEM_INFO;
import de.cynotia.bitinterface.EXTRAMENUENV_INFO;
import de.cynotia.bitinterface.EXTRAMENUFOLDER_INFO;
import de.cynotia.bitinterface.EXTRAMENUITEM_INFO;
import de.cynotia.bitinterface.EXTRAMENU_INFO;
import de.cynotia.bitinterface.IAppServBase;
import de.cynotia.bitinterface.IBase;
import de.cynotia.bitinterface.IConstraintViolation;
import de.cynotia.bitinterface.IExtraMenu;
import de.cynotia.bitinterface.IExtraMenuCatalog;
import de.cynotia.bitinterface.IExtraMenuCatalogOperations;
import de.cynotia.bitinterface.IExtraMenuCatalogPOATie;
import de.cynotia.bitinterface.IExtraMenuEnv;
import de.cynotia.bitinterface.IExtraMenuEnvCatalog;
import de.cynotia.bitinterface.IExtraMenuEnvCatalogOperations;
import de.cynotia.bitinterface.IExtraMenuEnvCatalogPOATie;
import de.cynotia.bitinterface.IExtraMenuEnvFolder;
import de.cynotia.bitinterface.IExtraMenuEnvFolderOperations;
import de.cynotia.bitinterface.IExtraMenuEnvFolderPOATie;
import de.cynotia.bitinterface.IExtraMenuEnvItem;
import de.cynotia.bitinterface.IExtraMenuEnvItemOperations;
import de.cynotia.bitinterface.IExtraMenuEnvItemPOATie;
import de.cynotia.bitinterface.IExtraMenuFolder;
import de.cynotia.bitinterface.IExtraMenuFolderOperations;
import de.cynotia.bitinterface.IExtraMenuFolderPOATie;
import de.cynotia.bitinterface.IExtraMenuItem;
import de.cynotia.bitinterface.IExtraMenuItemOperations;
import de.cynotia.bitinterface.IExtraMenuItemPOATie;
import de.cynotia.bitinterface.INoPrivilege;
import de.cynotia.bitinterface.IParamError;

final class Menus extends Node implements IExtraMenuCatalogOperations, IExtraMenuFolderOperations, IExtraMenuItemOperations,
		IExtraMenuEnvCatalogOperations, IExtraMenuEnvFolderOperations, IExtraMenuEnvItemOperations {
	static final int CATALOG = 0, FOLDER = 1, ITEM = 2;
	final int kind;
	final boolean env;
	String command = "", args = "", workDir = "";
	long objectTypes;

	Menus(Node parent, int kind, boolean env, String name) {
		super(parent, null, name);
		this.kind = kind;
		this.env = env;
	}

	Servant tie() {
		if (env)
			return kind == CATALOG ? new IExtraMenuEnvCatalogPOATie(this) : kind == FOLDER ? new IExtraMenuEnvFolderPOATie(this) : new IExtraMenuEnvItemPOATie(this);
		return kind == CATALOG ? new IExtraMenuCatalogPOATie(this) : kind == FOLDER ? new IExtraMenuFolderPOATie(this) : new IExtraMenuItemPOATie(this);
	}

	private Menus create(org.omg.CORBA.Object parent, int kind, String name) throws IParamError, IConstraintViolation, INoPrivilege {
		Sessions.privileged(null, "CreateExtraMenu" + (env ? "Env" : "") + (kind == FOLDER ? "Folder" : "Item"));
		return (Menus) new Menus(parent == null ? this : of(parent, Menus.class), kind, env, "").init(name);
	}

	/** copies the menu into the catalog or folder target, merging it into one of the same name */
	void copyTo(Menus target) {
		Menus m = named(target.children, Menus.class, name);
		if (m == null)
			m = new Menus(target, kind, env, name);
		m.description = description;
		m.item(command, args, workDir, objectTypes);
		for (Node c : children)
			((Menus) c).copyTo(m);
	}

	private void item(String command, String args, String workDir, long objectTypes) {
		this.command = command;
		this.args = args;
		this.workDir = workDir;
		this.objectTypes = objectTypes;
	}

	EXTRAMENU_INFO info() {
		return new EXTRAMENU_INFO(asb(), kind == FOLDER);
	}

	EXTRAMENUITEM_INFO itemInfo() {
		return new EXTRAMENUITEM_INFO(info(), command, args, workDir, objectTypes);
	}

	EXTRAMENUENV_INFO envInfo() {
		return new EXTRAMENUENV_INFO(base(), kind == FOLDER);
	}

	EXTRAMENUENVITEM_INFO envItemInfo() {
		return new EXTRAMENUENVITEM_INFO(envInfo(), command, args, workDir, objectTypes);
	}

	public void CreateExtraMenuFolder(String name, IExtraMenuCatalog parent, long flags) throws IParamError, IConstraintViolation, INoPrivilege {
		create(parent, FOLDER, name);
	}

	public EXTRAMENUITEM_INFO CreateExtraMenuItem(String name, IExtraMenuCatalog parent, long flags) throws IParamError, IConstraintViolation, INoPrivilege {
		return create(parent, ITEM, name).itemInfo();
	}

	public EXTRAMENUITEM_INFO CreateExtraMenuItem(String name, IExtraMenuFolder parent, long flags) throws IParamError, IConstraintViolation, INoPrivilege {
		return create(parent, ITEM, name).itemInfo();
	}

	public EXTRAMENU_INFO[] EnumExtraMenus(long filter) {
		return children.stream().map(m -> ((Menus) m).info()).toArray(EXTRAMENU_INFO[]::new);
	}

	public EXTRAMENUITEM_INFO[] EnumExtraMenuItems(long filter) {
		return children.stream().map(m -> ((Menus) m).itemInfo()).toArray(EXTRAMENUITEM_INFO[]::new);
	}

	public void CopyExtraMenus(IExtraMenu[] menus, IExtraMenuCatalog target, long flags) throws INoPrivilege {
		Sessions.privileged(null, "CopyExtraMenus");
		for (IExtraMenu m : menus)
			of(m, Menus.class).copyTo(target == null ? this : of(target, Menus.class));
	}

	public void MoveExtraMenus(IExtraMenu[] menus, IAppServBase after) throws INoPrivilege {
		move(menus, after);
	}

	public void MoveExtraMenuItems(IExtraMenuItem[] items, IAppServBase after) throws INoPrivilege {
		move(items, after);
	}

	public EXTRAMENUFOLDER_INFO get_ExtraMenuFolderInfo(long mask) {
		return new EXTRAMENUFOLDER_INFO(info());
	}

	public EXTRAMENUITEM_INFO get_ExtraMenuItemInfo(long mask) {
		return itemInfo();
	}

	/** bit 4 the name, 0x200 the description, any other bit the command, arguments, directory and object types */
	public void set_ExtraMenuItemInfo(EXTRAMENUITEM_INFO info, long mask) throws IParamError, IConstraintViolation, INoPrivilege {
		Sessions.privileged(null, "set_ExtraMenuItemInfo");
		if ((mask & ~0x204L) != 0)
			item(info.command, info.args, info.workDir, info.flagged_object_types);
		set_BaseInfo(info.extramenu.appservbase.base, mask);
	}

	public void CreateExtraMenuEnvFolder(String name, IExtraMenuEnvCatalog parent, long flags) throws IParamError, IConstraintViolation, INoPrivilege {
		create(parent, FOLDER, name);
	}

	public EXTRAMENUENVITEM_INFO CreateExtraMenuEnvItem(String name, IExtraMenuEnvCatalog parent, long flags) throws IParamError, IConstraintViolation, INoPrivilege {
		return create(parent, ITEM, name).envItemInfo();
	}

	public EXTRAMENUENVITEM_INFO CreateExtraMenuEnvItem(String name, IExtraMenuEnvFolder parent, long flags) throws IParamError, IConstraintViolation, INoPrivilege {
		return create(parent, ITEM, name).envItemInfo();
	}

	public EXTRAMENUENV_INFO[] EnumExtraMenuEnvs(long filter) {
		return children.stream().map(m -> ((Menus) m).envInfo()).toArray(EXTRAMENUENV_INFO[]::new);
	}

	public EXTRAMENUENVITEM_INFO[] EnumExtraMenuEnvItems(long filter) {
		return children.stream().map(m -> ((Menus) m).envItemInfo()).toArray(EXTRAMENUENVITEM_INFO[]::new);
	}

	public void MoveExtraMenuEnvs(IExtraMenuEnv[] menus, IBase after) throws INoPrivilege {
		move(menus, after);
	}

	public void MoveExtraMenuEnvItems(IExtraMenuEnvItem[] items, IBase after) throws INoPrivilege {
		move(items, after);
	}

	public EXTRAMENUENVFOLDER_INFO get_ExtraMenuEnvFolderInfo(long mask) {
		return new EXTRAMENUENVFOLDER_INFO(envInfo());
	}

	public EXTRAMENUENVITEM_INFO get_ExtraMenuEnvItemInfo(long mask) {
		return envItemInfo();
	}

	public void set_ExtraMenuEnvItemInfo(EXTRAMENUENVITEM_INFO info, long mask) throws IParamError, IConstraintViolation, INoPrivilege {
		Sessions.privileged(null, "set_ExtraMenuEnvItemInfo");
		if ((mask & ~0x204L) != 0)
			item(info.command, info.args, info.workDir, info.flagged_object_types);
		set_BaseInfo(info.extramenuenv.base, mask);
	}
}
