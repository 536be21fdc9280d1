/*
 * Adapts a workspace's extra-menu catalog to Swing's TreeNode so a tree can show it in three
 * levels: a root holding the catalog's menus, menu-folder nodes holding their items, and leaves.
 * Each node fetches its child info arrays through reload, which the root and menu constructors
 * call, and getChildAt builds a new child node from the array entry on every call instead of
 * keeping child nodes. A null parent marks the root, and most methods branch on that before
 * checking isLeaf.
 */
package de.cynotia.administration;

import de.cynotia.bitinterface.EXTRAMENUITEM_INFO;
import de.cynotia.bitinterface.EXTRAMENU_INFO;
import de.cynotia.bitinterface.IAccessDenied;
import de.cynotia.bitinterface.IBadInvocationOrder;
import de.cynotia.bitinterface.IConstraintViolation;
import de.cynotia.bitinterface.IExtraMenuFolder;
import de.cynotia.bitinterface.IExtraMenuFolderHelper;
import de.cynotia.bitinterface.IFatalError;
import de.cynotia.bitinterface.IInvalidObjectReference;
import de.cynotia.bitinterface.INoPrivilege;
import de.cynotia.bitinterface.INotFound;
import de.cynotia.bitinterface.IParamError;
import de.cynotia.bitinterface.ITransactionRolledback;
import de.cynotia.bitinterface.IUnknownError;
import de.cynotia.bitinterface.IWorkspace;

import java.util.Enumeration;

import javax.swing.tree.TreeNode;

import org.omg.CORBA.NO_PERMISSION;

class MenuTreeNode implements TreeNode {

	    private boolean isLeaf = false;
	    private boolean isRoot = false;
	    private MenuTreeNode parent = null;
	    private String name;
	    
	    private IWorkspace workspace = null;
	    private IExtraMenuFolder extraMenuFolder = null;
	    private Object info = null;

	    /**
	     * Filled only on the root by reload; getChildAt, getChildCount and getIndex read it there.
	     */
	    EXTRAMENU_INFO[] extraMenuInfoArray = null;
	    /**
	     * Filled only on folder nodes by reload; it supplies their children, which are always item
	     * leaves.
	     */
	    EXTRAMENUITEM_INFO[] extraMenuItemInfoArray = null; 
	    
	    public MenuTreeNode(IWorkspace workspace, String name) throws IParamError, IConstraintViolation, IAccessDenied, INotFound, INoPrivilege, IFatalError, IInvalidObjectReference, ITransactionRolledback, IUnknownError, IBadInvocationOrder {
	    	this.workspace = workspace;
	        this.name = name;
	        isRoot = true;
	    	reload();
	    }

	    public MenuTreeNode(MenuTreeNode parent, EXTRAMENU_INFO info) throws IParamError, IConstraintViolation, IAccessDenied, INotFound, INoPrivilege, IFatalError, IInvalidObjectReference, ITransactionRolledback, IUnknownError, IBadInvocationOrder {
	    	this.parent = parent;
	    	this.name = info.appservbase.base.name;
	        this.info = info;
	        // A menu entry that is not a folder becomes a leaf with no folder reference, so its
	        // reload refreshes the parent instead.
	        this.isLeaf = info.isFolder == true ? false : true;
	        if (info.isFolder == true) {
	        	// Narrows the remote object reference to the folder interface so that reload can
	        	// enumerate its items.
	        	extraMenuFolder = IExtraMenuFolderHelper.narrow(info.appservbase.base.obj);
	        }
	    	reload();
	    }
	    
	    /**
	     * Item nodes are always leaves, and unlike the other constructors this one makes no remote
	     * call.
	     */
	    public MenuTreeNode(MenuTreeNode parent, EXTRAMENUITEM_INFO info ) {
	        this.parent = parent;
	    	this.name = info.extramenu.appservbase.base.name;
	        this.info = info;
	        this.isLeaf = true;
	    }

	    /**
	     * The node kind decides which array is refreshed. A leaf has nothing of its own to list,
	     * so it re-enumerates the parent's list.
	     */
	    public void reload() throws IParamError, IConstraintViolation, IAccessDenied, INotFound, INoPrivilege, IFatalError, IInvalidObjectReference, ITransactionRolledback, IUnknownError, IBadInvocationOrder, NO_PERMISSION {
	    	// the numeric arguments are combined enumeration flags
	    	if (isRoot == true) {
		    	extraMenuInfoArray = this.workspace.GetExtraMenuCatalog().EnumExtraMenus(4194821L);
	    	} else if (isLeaf == true) {
	    		parent.reload();
	    	} else {
		    	extraMenuItemInfoArray = this.extraMenuFolder.EnumExtraMenuItems(125829125L);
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

	    public int getLevel() {
	    	// Only the root has no info object, so it is level 0. Any leaf reports 2 and a folder
	    	// reports 1.
	    	if (info == null) {
	    		return 0;
	    	} else if (isLeaf == true) {
	    		return 2;
	    	} else { // child is folder - we know that only because we have a parent
	    		return 1;
	    	}
		}
	    
		public TreeNode getChildAt(int indexOfChild) {
	        try {
				if (parent == null) { // We are the parent
					// Building a child from a menu entry runs that constructor's reload. A folder
					// child therefore enumerates its items remotely, and a non-folder child makes
					// the root re-enumerate the whole catalog.
					return new MenuTreeNode(this, extraMenuInfoArray[indexOfChild]);
				} else {
					if (isLeaf == true) {
						return null;
					} else {
						return new MenuTreeNode(this, extraMenuItemInfoArray[indexOfChild]);
					}
				}
	        } catch (Exception e) {
				e.printStackTrace();
				// TreeNode.getChildAt cannot declare checked exceptions, so any remote exception
				// or an out-of-range index is printed and rethrown unchecked with the cause
				// attached.
				throw new IllegalStateException("Could not load child node " + indexOfChild + " of " + name, e);
	        }
	    }
		
	    public int getChildCount() {
	    	if (parent == null) {
	    		// The root reports 0 children when the catalog enumeration left the array null.
	    		if (extraMenuInfoArray != null) {
	    			return extraMenuInfoArray.length;
	    		} 
	    	} else {
		    	if (isLeaf == true) {
		    		return 0;
		    	} else {
		    		return extraMenuItemInfoArray.length;
		    	}
	    	}		
	    	return 0;
	    }

	    public MenuTreeNode getParent() {
	        return parent;
	    }

	    /**
	     * Children are matched by name, not by identity, so the first entry with an equal name
	     * wins when names repeat. The cast assumes the argument is a MenuTreeNode.
	     */
	    public int getIndex(TreeNode node) {
	    	
	    	String nodeName = ((MenuTreeNode) node).getName();
	    	
	        if (parent == null) {
	        	for (int i = 0; i < extraMenuInfoArray.length; i++) {
	        		if (extraMenuInfoArray[i].appservbase.base.name.equals(nodeName)) {
	        			return i;
	        		}
	        	}
	        } else {
	        	if (isLeaf == true) {
	        	} else {
		        	for (int i = 0; i < extraMenuItemInfoArray.length; i++) {
		        		if (extraMenuItemInfoArray[i].extramenu.appservbase.base.name.equals(nodeName)) {
		        			return i;
		        		}
		        	}
	        	}
	        }
        	// This is reached when no name matches or when this node is a leaf, and the 0 it
        	// returns looks the same as a match on the first child.
        	return 0;
		}

		/**
		 * Reports false for every node, including the root and folders that do have children.
		 */
		public boolean getAllowsChildren() {
	        return false;
	    }

		public Enumeration<TreeNode> children() {
	        // children are not enumerated
	        return null;
	    }
	    
	}
