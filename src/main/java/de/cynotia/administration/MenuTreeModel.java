/*
 * Tree model that passes every call on to a DefaultTreeModel whose root is a MenuTreeNode for the
 * given workspace and name. Edits made through the tree are ignored. reload asks a node to read
 * its children again and then tells listeners that the structure below that node has changed.
 */
package de.cynotia.administration;

import de.cynotia.bitinterface.IAccessDenied;
import de.cynotia.bitinterface.IBadInvocationOrder;
import de.cynotia.bitinterface.IConstraintViolation;
import de.cynotia.bitinterface.IFatalError;
import de.cynotia.bitinterface.IInvalidObjectReference;
import de.cynotia.bitinterface.INoPrivilege;
import de.cynotia.bitinterface.INotFound;
import de.cynotia.bitinterface.IParamError;
import de.cynotia.bitinterface.ITransactionRolledback;
import de.cynotia.bitinterface.IUnknownError;
import de.cynotia.bitinterface.IWorkspace;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.omg.CORBA.NO_PERMISSION;

/**
 * Tree of the extra menus of a workspace (root: the workspace, then menus, then menu items).
 * The nodes are read from the server by MenuTreeNode; reload reads them again.
 */
class MenuTreeModel implements TreeModel {

    /**
     * All TreeModel calls go to this model, so listeners registered here receive its change
     * events.
     */
    private DefaultTreeModel model = null;

    public MenuTreeModel(IWorkspace workspace, String name) throws IParamError,
    			IConstraintViolation, IAccessDenied, INotFound, INoPrivilege,
    			IFatalError, IInvalidObjectReference, ITransactionRolledback,
    			IUnknownError, IBadInvocationOrder, NO_PERMISSION {
        // Building the root node can raise the listed server exceptions; if it does, no model is
        // created.
        model = new DefaultTreeModel(new MenuTreeNode(workspace, name));
    }

    public Object getRoot() {
        return model.getRoot();
    }

    public Object getChild(Object parent, int index) {
        return model.getChild(parent, index);
    }

    public int getChildCount(Object parent) {
        return model.getChildCount(parent);
    }

    public boolean isLeaf(Object node) {
        return model.isLeaf(node);
    }

    /**
     * An edit is dropped and listeners are not notified, so the tree keeps its old value.
     */
    public void valueForPathChanged(TreePath path, Object newValue) {
        /* the tree will not change its content, 
           no implementation needed */
    }

    public int getIndexOfChild(Object parent, Object child) {
        return model.getIndexOfChild(parent, child);
    }

    public void addTreeModelListener(TreeModelListener l) {
        model.addTreeModelListener(l);
    }

    public void removeTreeModelListener(TreeModelListener l) {
        model.removeTreeModelListener(l);
    }

    public TreeNode[] getPathToRoot(TreeNode aNode) {
        return model.getPathToRoot(aNode);
    }

    public void reload() throws IParamError, IConstraintViolation, IAccessDenied,
						INotFound, INoPrivilege, IFatalError, 
						IInvalidObjectReference, ITransactionRolledback, 
						IUnknownError, IBadInvocationOrder {
        // Reloads from the root, so the whole tree is read again.
        this.reload((TreeNode) model.getRoot());
    }

    public void reload(TreeNode node) throws IParamError, IConstraintViolation, 
						IAccessDenied, INotFound, INoPrivilege, 
						IFatalError, IInvalidObjectReference,
						ITransactionRolledback, IUnknownError,
						IBadInvocationOrder {
        // A null node is ignored; any other node must be a MenuTreeNode, or the cast fails.
        if (node != null) {
            ((MenuTreeNode) node).reload();
            // Runs after the node has reloaded, so listeners see the new children; expansion below
            // that node is reset by this event.
            model.nodeStructureChanged(node);
        }
    }
}
