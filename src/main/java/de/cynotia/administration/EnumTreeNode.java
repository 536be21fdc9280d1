package de.cynotia.administration;

import de.cynotia.bitinterface.ENUMELEMENT_INFO;
import de.cynotia.bitinterface.ENUMTYPE_INFO;
import de.cynotia.bitinterface.IAccessDenied;
import de.cynotia.bitinterface.IBadInvocationOrder;
import de.cynotia.bitinterface.IConstraintViolation;
import de.cynotia.bitinterface.IEnumType;
import de.cynotia.bitinterface.IEnumTypeHelper;
import de.cynotia.bitinterface.IFatalError;
import de.cynotia.bitinterface.IInvalidObjectReference;
import de.cynotia.bitinterface.INoPrivilege;
import de.cynotia.bitinterface.INotFound;
import de.cynotia.bitinterface.IParamError;
import de.cynotia.bitinterface.ITransactionRolledback;
import de.cynotia.bitinterface.IUnknownError;
import de.cynotia.bitinterface.IWorkspace;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;

import javax.swing.tree.TreeNode;

import org.omg.CORBA.NO_PERMISSION;

/**
 * One class serves three kinds of node. The root holds the workspace and the sorted enum types; a
 * type node holds its IEnumType and its elements; an element node is a leaf holding only its info.
 */
class EnumTreeNode implements TreeNode {
	
	
	//
	//  Instance variables
	//
	private boolean isLeaf 	= false;
	private boolean isRoot = false;
	/**
	 * Only type nodes compute this; the root and element nodes keep true.
	 */
	private boolean isSystemType = true;

	private EnumTreeNode parent	= null;
	private String   name;
	private IWorkspace workspace = null;
	private IEnumType  enumType = null;
	private Object	info = null;

	ENUMTYPE_INFO  []enumTypeInfoArray    = null;
	ENUMELEMENT_INFO []enumElementInfoArray = null;
	
	
	//
	// constructor for the root node
	//
	public EnumTreeNode(IWorkspace workspace, String nodeName) 
	throws IParamError, IConstraintViolation, IAccessDenied, INotFound, INoPrivilege, IFatalError, 
			IInvalidObjectReference, ITransactionRolledback, IUnknownError, IBadInvocationOrder  {

		this.workspace = workspace;
		this.name = nodeName;
		
		isRoot = true;
		reload();
	}
	
	//
	// constructor for enumtype-nodes
	//
	public EnumTreeNode(EnumTreeNode parent, ENUMTYPE_INFO enumTypeInfo) 
	throws IParamError, IConstraintViolation, IAccessDenied, INotFound, INoPrivilege, IFatalError,
			IInvalidObjectReference, ITransactionRolledback, IUnknownError, IBadInvocationOrder  {

		this.parent = parent;
		this.name = enumTypeInfo.appservbase.base.name;
		this.info = enumTypeInfo;
		
		// Narrows the CORBA object reference from the info record to the enum type interface.
		this.enumType = IEnumTypeHelper.narrow(enumTypeInfo.appservbase.base.obj);
		
		isSystemType = (enumTypeInfo.system_id != 0);
		// Loads the elements at once, so every getChildAt on the root makes a remote call.
		reload();
	}
	
	
	//
	// constructor for enumelement-nodes
	//
	public EnumTreeNode(EnumTreeNode parent, ENUMELEMENT_INFO enumElementInfo) {
		
		this.parent = parent;
		this.name = enumElementInfo.appservbase.base.name;
		this.info = enumElementInfo;
		
		isLeaf = true;
	}
	
	//
	// Node is Root of tree
	//
	boolean isRoot() {
		return this.isRoot;
	}
	
	//
	// (re)load all infos
	//
	public void reload() throws IParamError, IConstraintViolation, IAccessDenied, INotFound, INoPrivilege, IFatalError, IInvalidObjectReference, ITransactionRolledback, IUnknownError, IBadInvocationOrder, NO_PERMISSION {

		if (isRoot) {
			enumTypeInfoArray = workspace.EnumEnumTypes(54526469L);
			// sort it by name 
			Arrays.sort(enumTypeInfoArray, new Comparator<ENUMTYPE_INFO>() {
				@Override
				public int compare(ENUMTYPE_INFO info1, ENUMTYPE_INFO info2) {
					return info1.appservbase.base.name.compareTo(info2.appservbase.base.name);
				}
			});
		}
		else {
			if (isLeaf) {
				// A leaf has nothing of its own to load, so it reloads its parent type's elements.
				parent.reload();
			}
			else {
				enumElementInfoArray = enumType.EnumEnumElements(4194821L);
			}
		}
	}
	
	/**
	 * The name as String representation
	 * @return string representation of this node
	 */
	@Override
	public String toString() {
		return name;
	}

	/**
	 * The name
	 * @return name
	 */
	public String getName() {
		return name;
	}


	/**
	 * Obtain the info-object corresponding to the node
	 * @return info-object
	 */
	public Object getInfoObject() {
		return info;
	}

	/**
	 * Is this node a leaf-node ?
	 * @return is this node a leaf-node
	 */
	@Override
	public boolean isLeaf() {
		return isLeaf;
	}

	/**
	 * Tree level of this node 0=root 1=enum type 2=enum element
	 * @return tree level 
	 */
	public int getLevel() {
		// The root is the only node without an info object.
		if (info==null){
			return 0;
		} else {
			if (isLeaf){
				return 2;
			} else {
				return 1;
			}
		}
	}
	
	/* **************************************************************
	 * 						Interface: TreeNode
	 ****************************************************************/

	//
	// Interface TreeNode
	//
	//	TreeNode getChildAt(int childIndex)
	//
	/**
	 * Returns the child TreeNode at index childIndex.
	 */
	@Override
	public TreeNode getChildAt(int childIndex) {
		try {
			// A missing parent marks the root here, not the isRoot flag.
			if (parent == null) {
				return new EnumTreeNode(this, enumTypeInfoArray[childIndex]);
			}
			else {
				if (isLeaf) {
					return null;
				}
				else {
					return new EnumTreeNode(this, enumElementInfoArray[childIndex]);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException("Could not load child node " + childIndex + " of " + name, e);
		}
	}

	
	//
	// Interface TreeNode
	//
	//	int getChildCount()
	//
	/**
	 * Returns the number of child TreeNode's
	 */
	@Override
	public int getChildCount() {
		if (parent == null) {
			if (enumTypeInfoArray != null) {
				return enumTypeInfoArray.length;
			}
			else {
				return 0;
			}
		}
		else {
			// Type nodes have their element array filled in the constructor, so it is not null
			// here.
			return (isLeaf)?0:enumElementInfoArray.length;
		}
	}

	
	//
	// Interface TreeNode
	//
	//	TreeNode getParent();
	//
	/**
	 * Returns the parent TreeNode of this node
	 */
	@Override
	public TreeNode getParent() {
		return parent;
	}

	
	//
	// Interface TreeNode
	//
	//	int getIndex(TreeNode node)
	//
	/**
	 * Returns the index of node in the receivers children, 0 if not found. 
	 */
	@Override
	public int getIndex(TreeNode node) {
		// Matches by name because child objects are recreated on every access. A duplicate name
		// gives its first index, and a missing name gives 0.
		String name = ((EnumTreeNode)node).getName();

		if (parent == null) {
			for (int i=0; i < enumTypeInfoArray.length; i++) {
				if (enumTypeInfoArray[i].appservbase.base.name.equals(name)) {
					return i;
				}
			}
		}
		else {
			if (!isLeaf) {
				for (int i=0; i < enumElementInfoArray.length; i++) {
					if (enumElementInfoArray[i].appservbase.base.name.equals(name)) {
						return i;
					}
				}
			}
		}
		return 0;
	}

	
	//
	// Interface TreeNode
	//
	//	boolean getAllowsChildren()
	//
	/**
	 * Returns true if the receiver allows children
	 */
	@Override
	public boolean getAllowsChildren() {
		// Returns false for every node, including the root and type nodes, which do have children.
		return false;
	}

	
	//
	// Interface TreeNode
	//
	//	Enumeration<TreeNode> children()
	//
	/**
	 * Returns the children of the receiver as an Enumeration; not supported, always null
	 */
	@Override
	public Enumeration<TreeNode> children() {
		return null;
	}

	public boolean isDefaultElement() {
		if (isLeaf()) {
			// Any nonzero isdefault marks the default element.
			return ((ENUMELEMENT_INFO)info).isdefault != 0;
		}
		else {
			return false;
		}
	}

	public boolean isSystemType() {
		return isSystemType;
	}
}
