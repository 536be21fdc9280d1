/*
 * Adapts a three-level menu hierarchy, read through an administration interface, to Swing's
 * TreeModel so a JTree can display it. The model holds only the root node and hands every
 * structural query to the node passed in. That node answers from arrays fetched when it was built
 * or last reloaded. Listeners hear of changes only through the fire methods. reload is the one
 * caller that fires: it refetches a node's data, then announces a structure change for the subtree
 * rooted there.
 */
package de.cynotia.administration.EnvironmentExtraMenus;

import de.cynotia.bitinterface.IAccessDenied;
import de.cynotia.bitinterface.IAdministration;
import de.cynotia.bitinterface.IBadInvocationOrder;
import de.cynotia.bitinterface.IConstraintViolation;
import de.cynotia.bitinterface.IFatalError;
import de.cynotia.bitinterface.IInvalidObjectReference;
import de.cynotia.bitinterface.INoPrivilege;
import de.cynotia.bitinterface.INotFound;
import de.cynotia.bitinterface.IParamError;
import de.cynotia.bitinterface.ITransactionRolledback;
import de.cynotia.bitinterface.IUnknownError;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.omg.CORBA.NO_PERMISSION;

class EnvMenuTreeModel implements TreeModel {

    /**
     * Built once by the constructor and never replaced; getPathToRoot stops its upward walk when
     * it meets this exact instance.
     */
    private EnvMenuTreeNode     rootNode              = null;

    /**
     * Kept in registration order; addTreeModelListener refuses null and duplicates.
     */
    private Collection<TreeModelListener> treeModelListeners = new ArrayList<TreeModelListener>();

    public EnvMenuTreeModel(IAdministration admin, String name) throws IParamError,
    			IConstraintViolation, IAccessDenied, INotFound, INoPrivilege,
    			IFatalError, IInvalidObjectReference, ITransactionRolledback,
    			IUnknownError, IBadInvocationOrder, NO_PERMISSION {
        // Building the root node enumerates the catalog at once, so any of the declared errors
        // surfaces here and no model is created.
        rootNode = new EnvMenuTreeNode(admin, name);
    }

    public Object getRoot() {
        return rootNode;
    }

    /**
     * A null parent yields null rather than failing; otherwise the node builds a fresh child
     * object on each call.
     */
    public Object getChild(Object parent, int index) {
        if (parent == null)
            return null;
        return ((EnvMenuTreeNode) parent).getChildAt(index);
    }

    public int getChildCount(Object parent) {
        if (parent == null)
            return 0;
        return ((EnvMenuTreeNode) parent).getChildCount();
    }

    public boolean isLeaf(Object node) {
        return ((EnvMenuTreeNode) node).isLeaf();
    }

    public void valueForPathChanged(TreePath path, Object newValue) {
        /* the tree will not change its content, 
           no implementation needed */
    }

    /**
     * The child is located by name, so with duplicate names the first match wins; a null argument
     * or an unmatched name both give index 0.
     */
    public int getIndexOfChild(Object parent, Object child) {
        if (parent == null || child == null)
            return 0;
        return ((EnvMenuTreeNode) parent).getIndex((TreeNode) child);
    }

    /**
     * Adding a listener that is already present does nothing, so each listener receives an event
     * once per fire.
     */
    public void addTreeModelListener(TreeModelListener l) {
        if (l != null && !treeModelListeners.contains(l))
            treeModelListeners.add(l);
    }

    public void removeTreeModelListener(TreeModelListener l) {
        if (l != null)
            treeModelListeners.remove(l);
    }

    /**
     * Each fire method passes the same event object to every listener in registration order.
     */
    public void fireTreeNodesChanged(TreeModelEvent e) {
        Iterator it = treeModelListeners.iterator();
        TreeModelListener l;
        while (it.hasNext()) {
            l = (TreeModelListener) it.next();
            l.treeNodesChanged(e);
        }
    }

    public void fireTreeNodesInserted(TreeModelEvent e) {
        Iterator it = treeModelListeners.iterator();
        TreeModelListener l;
        while (it.hasNext()) {
            l = (TreeModelListener) it.next();
            l.treeNodesInserted(e);
        }
    }

    public void fireTreeNodesRemoved(TreeModelEvent e) {
        Iterator it = treeModelListeners.iterator();
        TreeModelListener l;
        while (it.hasNext()) {
            l = (TreeModelListener) it.next();
            l.treeNodesRemoved(e);
        }
    }

    public void fireTreeStructureChanged(TreeModelEvent e) {
        Iterator it = treeModelListeners.iterator();
        TreeModelListener l;
        while (it.hasNext()) {
            l = (TreeModelListener) it.next();
            l.treeStructureChanged(e);
        }
    }

    /**
     * Returns the nodes from the root down to aNode, or null for a null node.
     */
    public TreeNode[] getPathToRoot(TreeNode aNode) {
        return getPathToRoot(aNode, 0);
    }

    /**
     * Recursion climbs parent links, counting depth on the way up; the array is allocated at the
     * top with the final depth, and each frame on the way back stores its node at length minus its
     * own depth. For an item under a folder under the root: item is at depth 1, folder 2, root 3,
     * giving an array of 3 filled as root at 0, folder at 1, item at 2.
     */
    protected TreeNode[] getPathToRoot(TreeNode aNode, int depth) {

        TreeNode[] retNodes;

        /** This method recursively traverses the tree toward the root in order 
         ** to determine the path to the node
         */

        /* Check for null, in case someone passed in a null node, or they passed in 
         an element that isn't rooted at root. */

        if (aNode == null) {
            // A null reached above a non-null node means the chain ended without meeting rootNode;
            // the path is then sized to the nodes seen, so it starts at that topmost ancestor.
            if (depth == 0)
                return null;
            else
                retNodes = new TreeNode[depth];
        } else {
            depth++;
            // Identity comparison: a different object with the same content as the root keeps
            // climbing.
            if (aNode == rootNode)
                retNodes = new TreeNode[depth];
            else
                retNodes = getPathToRoot(aNode.getParent(), depth);
            retNodes[retNodes.length - depth] = aNode;
        }

        return retNodes;
    }

    public void reload() throws IParamError, IConstraintViolation, IAccessDenied,
						INotFound, INoPrivilege, IFatalError, 
						IInvalidObjectReference, ITransactionRolledback, 
						IUnknownError, IBadInvocationOrder {
        this.reload(rootNode);
    }

    /**
     * The node refetches its own data first, so listeners reacting to the event read the new
     * arrays. The event carries the node's path and no child indices, which under the
     * TreeModelListener contract means anything below that node may have changed.
     */
    public void reload(TreeNode node) throws IParamError, IConstraintViolation, 
						IAccessDenied, INotFound, INoPrivilege, 
						IFatalError, IInvalidObjectReference,
						ITransactionRolledback, IUnknownError,
						IBadInvocationOrder {
        // A null node is ignored and nothing is fired.
        if (node != null) {
            ((EnvMenuTreeNode) node).reload();
            fireTreeStructureChanged(new TreeModelEvent(this, 
							getPathToRoot(node), 
							null, null));
        }
    }
}
