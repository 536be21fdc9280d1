/*
 * Represents one entry of the menu tree and fetches its children through the administration
 * interface. A root node enumerates a catalog of entries, and a folder entry enumerates its items;
 * items and non-folder entries are leaves. Child nodes are not kept: getChildAt builds a new node
 * from the stored info record on every call, and building a folder node fetches its items straight
 * away. reload refreshes the arrays in place, and a leaf built from a catalog entry forwards
 * reload to its parent.
 */
package de.cynotia.administration.EnvironmentExtraMenus;

import de.cynotia.bitinterface.EXTRAMENUENVITEM_INFO;
import de.cynotia.bitinterface.EXTRAMENUENV_INFO;
import de.cynotia.bitinterface.IAccessDenied;
import de.cynotia.bitinterface.IAdministration;
import de.cynotia.bitinterface.IBadInvocationOrder;
import de.cynotia.bitinterface.IConstraintViolation;
import de.cynotia.bitinterface.IExtraMenuEnvFolder;
import de.cynotia.bitinterface.IExtraMenuEnvFolderHelper;
import de.cynotia.bitinterface.IFatalError;
import de.cynotia.bitinterface.IInvalidObjectReference;
import de.cynotia.bitinterface.INoPrivilege;
import de.cynotia.bitinterface.INotFound;
import de.cynotia.bitinterface.IParamError;
import de.cynotia.bitinterface.ITransactionRolledback;
import de.cynotia.bitinterface.IUnknownError;

import java.util.Enumeration;

import javax.swing.tree.TreeNode;

import org.omg.CORBA.NO_PERMISSION;

class EnvMenuTreeNode implements TreeNode {

	/**
	 * Set for items and for catalog entries that are not folders; decides which branch reload,
	 * getChildAt and getChildCount take.
	 */
	private boolean isLeaf = false;

	private boolean isRoot = false;

	/**
	 * Null only on the root; getChildAt, getChildCount and getIndex test this instead of isRoot to
	 * pick the catalog array.
	 */
	private EnvMenuTreeNode parent = null;

	private String name;

	private IAdministration administration = null;

	/**
	 * Set only for folder entries, narrowed from the entry's object reference; reload uses it to
	 * list the folder's items.
	 */
	private IExtraMenuEnvFolder extraMenuFolder = null;

	/**
	 * Holds the EXTRAMENUENV_INFO or EXTRAMENUENVITEM_INFO the node came from; null on the root,
	 * which getLevel relies on.
	 */
	private Object info = null;

	/**
	 * Filled only on the root, by reload.
	 */
	EXTRAMENUENV_INFO[] extraMenuInfoArray = null;

	/**
	 * Filled only on folder nodes, by reload.
	 */
	EXTRAMENUENVITEM_INFO[] extraMenuItemInfoArray = null;

	public EnvMenuTreeNode(IAdministration admin, String rootName)
			throws IParamError, IConstraintViolation, IAccessDenied,
			INotFound, INoPrivilege, IFatalError, IInvalidObjectReference,
			ITransactionRolledback, IUnknownError, IBadInvocationOrder {

		administration = admin;
		name = rootName;
		isRoot = true;
		// Loads the catalog immediately, so getChildCount has data as soon as the root exists.
		reload();
	}

	public EnvMenuTreeNode(EnvMenuTreeNode parent, EXTRAMENUENV_INFO extraMenuInfo)
			throws IParamError, IConstraintViolation, IAccessDenied,
			INotFound, INoPrivilege, IFatalError, IInvalidObjectReference,
			ITransactionRolledback, IUnknownError, IBadInvocationOrder {
		this.parent = parent;
		name = extraMenuInfo.base.name;
		info = extraMenuInfo;
		isLeaf = (!extraMenuInfo.isFolder);
		if (extraMenuInfo.isFolder)
			extraMenuFolder = IExtraMenuEnvFolderHelper
					.narrow(extraMenuInfo.base.obj);
		// For a folder this fetches its items; for a non-folder entry it goes to the parent's
		// reload, refetching the whole catalog each time such a child is created.
		reload();
	}

	/**
	 * Item nodes are leaves with no folder reference and make no remote call when built.
	 */
	public EnvMenuTreeNode(EnvMenuTreeNode parent, EXTRAMENUENVITEM_INFO info) {

		this.parent = parent;
		name = info.extramenuenv.base.name;
		this.info = info;
		isLeaf = true;
	}

	public void reload() throws IParamError, IConstraintViolation,
			IAccessDenied, INotFound, INoPrivilege, IFatalError,
			IInvalidObjectReference, ITransactionRolledback, IUnknownError,
			IBadInvocationOrder, NO_PERMISSION {

		if (isRoot) {
		    // field selection mask for the catalog entries
		    extraMenuInfoArray =
			    administration.GetExtraMenuEnvCatalog().EnumExtraMenuEnvs(1541L);
		} else if (isLeaf) {
			// A leaf holds no array of its own, so refreshing it means refreshing its parent's
			// list; for an item whose parent is a folder, that folder re-lists its items.
			parent.reload();
		} else {
			// field selection mask for the folder items
			extraMenuItemInfoArray =
				extraMenuFolder
							.EnumExtraMenuEnvItems(30725L);
		}
	}

	public String toString() {
		return name;
	}
	
	public String getName() {
		return name;
	}
	
	public Object getInfoObject() {
		return info;
	}
	
	public boolean isRoot() {
		return isRoot;
	}

	public boolean isLeaf() {
		return isLeaf;
	}

    /**
     * Computed from the info record, not from depth: 0 for the root, 1 for a folder, 2 for any
     * leaf, so a non-folder catalog entry directly under the root also reports 2.
     */
    public int getLevel( ) {
        if ( info == null )
            return 0;
        if ( isLeaf )
            return 2;
        return 1;
	}

	/**
	 * Each call makes a new node, so two calls with the same index return distinct objects; the
	 * root indexes the catalog, folders index their item list, and a leaf returns null.
	 */
	public TreeNode getChildAt(int index) {
		try {
			if (parent == null) {
				return new EnvMenuTreeNode(this, extraMenuInfoArray[index]);
			}

			if (isLeaf) {
				return null;
			} else {
				return new EnvMenuTreeNode(this, extraMenuItemInfoArray[index]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Errors from building the child, such as a folder's item enumeration or an index out
			// of range, are rethrown unchecked because TreeNode.getChildAt declares no checked
			// exceptions.
			throw new IllegalStateException("Could not load child node " + index + " of " + name, e);
		}
	}

	public int getChildCount() {
		// If the catalog was never loaded, the root reports no children.
		if (parent == null) {
		    if ( extraMenuInfoArray != null )
		            return extraMenuInfoArray.length;
		    else
		            return 0;
		} else if ( !isLeaf )
			return extraMenuItemInfoArray.length;
		else 
			return 0;			
	}

	public EnvMenuTreeNode getParent() {
		return parent;
	}

	/**
	 * Matches by name against the stored array rather than by identity, since children are rebuilt
	 * on each request; the first equal name wins.
	 */
	public int getIndex(TreeNode node) {
		String name = ((EnvMenuTreeNode) node).getName();
		if (parent == null) {
			for (int i = 0; i < extraMenuInfoArray.length; i++) {
				if (extraMenuInfoArray[i].base.name.equals(name)) {
					return i;
				}
			}
		} else {
			if (isLeaf)
				return 0;
			else
				for (int i = 0; i < extraMenuItemInfoArray.length; i++) {
					if (extraMenuItemInfoArray[i].extramenuenv.base.name
							.equals(name)) {
						return i;
					}
				}
		}
		// A name not in the list falls through to 0, the same as the first child's index.
		return 0;
	}

	public boolean getAllowsChildren() {
		return false;
	}

	public Enumeration<TreeNode> children() {
		return null;
	}
}
