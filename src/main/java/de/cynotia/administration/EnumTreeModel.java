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

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.omg.CORBA.NO_PERMISSION;

/**
 * Read-only tree model over a workspace's enum types (level 1) and their elements (level 2). Nodes
 * are created on demand by EnumTreeNode.
 */
class EnumTreeModel implements TreeModel {
	
	//
	//  Instance variables
	//
	private EnumTreeNode rootNode = null;;
	/**
	 * Holds each listener at most once; add ignores null and duplicates.
	 */
	private Collection<TreeModelListener> treeModelListeners = new ArrayList<TreeModelListener>();
	
	
	//
	// constructor
	//
	public EnumTreeModel(IWorkspace workspace, String workspaceName)
	throws IParamError, IConstraintViolation, IAccessDenied, INotFound, INoPrivilege, IFatalError, 
			IInvalidObjectReference, ITransactionRolledback, IUnknownError, IBadInvocationOrder, NO_PERMISSION {
		// The root node loads the enum types at once, so construction can throw any of the listed
		// remote exceptions.
		rootNode = new EnumTreeNode(workspace, workspaceName);		
	}

	////////////////  Fire events //////////////////////////////////////////////

    /**
     * Notifies all registered listeners that nodes have changed.
     */
    public void fireTreeNodesChanged(TreeModelEvent e) {
        // Listeners are called synchronously, in registration order.
        for (TreeModelListener tml : treeModelListeners) {
        	tml.treeNodesChanged(e);
        }    	
    }   

    /**
     * Notifies all registered listeners that nodes have been inserted.
     */
    public void fireTreeNodesInserted(TreeModelEvent e) {
        for (TreeModelListener tml : treeModelListeners) {
        	tml.treeNodesInserted(e);
        }    	
    }    
    
    /**
     * Notifies all registered listeners that nodes have been removed.
     */
    public void fireTreeNodesRemoved(TreeModelEvent e) {
        for (TreeModelListener tml : treeModelListeners) {
        	tml.treeNodesRemoved(e);
        }    	
    }    
    
    /**
     * Notifies all registered listeners that the structure of the tree
     * below the event's path has changed.
     */
    public void fireTreeStructureChanged(TreeModelEvent e) {
        for (TreeModelListener tml : treeModelListeners) {
        	tml.treeStructureChanged(e);
        }    	
    }    

    //
    // getPathToRoot
    //   public TreeNode[] getPathToRoot( TreeNode aNode )
    //
    /* 
     * Builds the parents of node up to and including the root node,
     * where the original node is the last element in the returned array.
     * The length of the returned array gives the node's depth in the
     * tree.
     *
     * @param aNode  the TreeNode to get the path for
     */
    public TreeNode[] getPathToRoot(TreeNode aNode) {
        return getPathToRoot(aNode, 0);
    }



    //
    // getPathToRoot
    //   protected TreeNode[] getPathToRoot( TreeNode aNode, int depth )
    //
    /* 
     * Builds the parents of node up to and including the root node,
     * where the original node is the last element in the returned array.
     * The length of the returned array gives the node's depth in the
     * tree.
     *
     * @param aNode  the TreeNode to get the path for
     * @param depth  an int giving the number of steps already taken towards
     *        the root (on recursive calls), used to size the returned array
     * @return an array of TreeNodes giving the path from the root to the
     *         specified node
     */ 
    protected TreeNode[] getPathToRoot(TreeNode aNode, int depth) {
        // Example for root -> type -> element: depth rises to 3, the array has length 3, and root,
        // type and element land at indices 0, 1 and 2. Nodes are matched to rootNode by identity.
        TreeNode[] retNodes;
        /* Check for null, in case someone passed in a null node, or
               they passed in an element that isn't rooted at root. */
        if (aNode == null) {
            // A null node at the top call gives null. Reaching a null parent further up means the
            // chain never met rootNode, so the path starts at the topmost ancestor found.
            if (depth == 0)
                return null;
            else
                retNodes = new TreeNode[depth];
        }
        else {
            depth++;
            if (aNode == rootNode)
                retNodes = new TreeNode[depth];
            else
                retNodes = getPathToRoot(aNode.getParent(), depth);
            retNodes[retNodes.length - depth] = aNode;
        }
        return retNodes;
    }

    
    //
    // Reload
    //   public void reload()
    //   
    /*
     *  Reload the root node and its children
     */
    public void reload()  throws IParamError, IConstraintViolation, 
    								IAccessDenied, INotFound, INoPrivilege, 
    								IFatalError,   IInvalidObjectReference, ITransactionRolledback, 
    								IUnknownError, IBadInvocationOrder {
    	reload(rootNode);
    }

    
    //
    // Reload
    //   public void reload( TreeNode node )
    //   
    /*
     *  Reload the given node and its children and notify the listeners
     *
     * @param node  the TreeNode to reload
     */
    public void reload(TreeNode node) throws IParamError, IConstraintViolation, 
			IAccessDenied, INotFound, INoPrivilege, 
			IFatalError,   IInvalidObjectReference, ITransactionRolledback, 
			IUnknownError, IBadInvocationOrder   {
    	
        // A null node is ignored and no event is fired.
        if (node != null) {
        	((EnumTreeNode)node).reload();   
        	// Null children and indices tell listeners the whole subtree below this path has
        	// changed.
        	fireTreeStructureChanged(new TreeModelEvent(this, getPathToRoot(node), null, null));
        }
    }

    
    /* **************************************************************
     * 						Interface: TreeModel
     ****************************************************************/	
	
	//
	// Interface TreeModel
	//
    //   Object getRoot()
    //
    /**
     * Returns the root of the tree.
     *
     *  @return  the root of the tree
     */       
    @Override
    public Object getRoot() {
    	return rootNode;
    }


    //
    // Interface TreeModel
    //
    //   Object getChild(Object parent, int index)
    //
    /**
     *  Returns the child of parent at index index in the parent's
     *  child array.  parent must be a node previously obtained
     *  from this data source. Returns null if parent is null.
     *
     *  @param   parent  a node in the tree, obtained from this data source
     *  @return  the child of parent at index
     */
    @Override
    public Object getChild(Object parent, int index) {        
        if (parent == null)
            return null;
        // Each call returns a new node object, so nodes from different calls are never identical.
        // Indices are therefore resolved by name.
        return((EnumTreeNode)parent).getChildAt(index);
    }


    //
    // Interface TreeModel
    //
    //   int getChildCount(Object parent)
    //
    /**
     * Returns the number of children of parent.
     * Returns 0 if the node
     * is a leaf or if it has no children.  parent must be a node
     * previously obtained from this data source.
     *
     * @param   parent  a node in the tree, obtained from this data source
     * @return  the number of children of the node parent
     */   
    @Override
    public int getChildCount(Object parent) {
        if (parent == null)
            return 0;
        return ((EnumTreeNode)parent).getChildCount();
    }


    //
    // Interface TreeModel
    //
    //   boolean isLeaf(Object node)
    //
    /**
     * Returns true if node is a leaf.
     *
     * @param   node  a node in the tree, obtained from this data source
     * @return  true if node is a leaf
     */
    @Override
    public boolean isLeaf(Object node) {
        // Unlike the other methods, there is no null check; node must not be null.
        return ((EnumTreeNode)node).isLeaf();
    }


    //
    // Interface TreeModel
    //
    //  void valueForPathChanged(TreePath path, Object newValue)
    //
    /**
     * Messaged when the user has altered the value for the item
     * identified by path to newValue. Editing is not supported,
     * so nothing is done.
     *
     * @param path   the path for the changed element
     * @param newValue  the new value for the element
     */
    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {}


    //
    // Interface TreeModel
    //
    //   int getIndexOfChild(Object parent, Object child)
    //
    /**
     * Returns the index of child in parent.
     * If either the parent or child is null,
     * returns 0.
     *
     * @param parent  a note in the tree, obtained from this data source
     * @param child  the node we are interested in
     * @return  the index of the child in the parent, or 0
     *          if either the parent or the child is null
     */
    @Override
    public int getIndexOfChild(Object parent, Object child) {
        // 0 is also the index of the first child, so a null argument cannot be told apart from it.
        if (parent == null || child == null) {
        	return 0;
        }
        return ((EnumTreeNode)parent).getIndex((TreeNode)child);
    }

    
    //
    // Interface TreeModel
    //
    //  void addTreeModelListener(TreeModelListener listener)
    //
    /**
     * Adds a listener for the TreeModelEvent
     * posted after the tree changes.
     *
     * @param   listener  the listener to add
     * @see #removeTreeModelListener
     */
    @Override
    public void addTreeModelListener(TreeModelListener listener) {
    	if ((listener != null) && !treeModelListeners.contains(listener)) {	
    		treeModelListeners.add(listener);
    	}
    }


    //
    // Interface TreeModel
    //
    //  void removeTreeModelListener(TreeModelListener listener)
    //
    /**
     * Removes a listener previously added with addTreeModelListener.
     *
     * @see #addTreeModelListener
     *
     * @param listener The TreeModelListener to remove.
     */
    @Override
    public void removeTreeModelListener(TreeModelListener listener) {
    	if (listener != null) {
    		treeModelListeners.remove(listener);
    	}
    }


}
