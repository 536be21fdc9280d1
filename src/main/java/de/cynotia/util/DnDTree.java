package de.cynotia.util;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetListener;

import javax.swing.JTree;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeNode;

/**
 * A tree whose nodes can be dragged and dropped (copy or move) within it. The
 * node is transferred as itself with {@link #localObjectFlavor} (see
 * {@link RJLTransferable}). Subclasses start the drag in
 * dragGestureRecognized (setting {@link #draggedNode}) and do the change in
 * drop, dragOver and dragExit.
 */
public abstract class DnDTree extends JTree implements DragGestureListener, DragSourceListener, DropTargetListener {

	private static final long serialVersionUID = 1L;

	/** transfers a node within this JVM as the node object itself */
	protected static final DataFlavor localObjectFlavor = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType
			+ ";class=" + TreeNode.class.getName(), "TreeNode");

	protected DragSource dragSource;

	/** the node being dragged, null if none */
	protected TreeNode draggedNode = null;

	/** the node under the mouse when the drag entered the tree */
	private TreeNode dropTargetNode = null;

	public DnDTree() {
		dragSource = new DragSource();
		dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE, this);
		new DropTarget(this, this);
	}

	/**
	 * @return the node under the mouse during a drag, null if none
	 */
	public TreeNode getDropTargetNode() {
		return dropTargetNode;
	}

	public void dragEnter(DropTargetDragEvent dtde) {
		Point p = dtde.getLocation();
		TreePath path = getPathForLocation(p.x, p.y);
		dropTargetNode = (path == null) ? null : (TreeNode) path.getLastPathComponent();
		repaint();
	}

	public void dropActionChanged(DropTargetDragEvent dtde) {
		// the drop decides by its action
	}

	public void dragEnter(DragSourceDragEvent dsde) {
		// nothing to show at the source
	}

	public void dragOver(DragSourceDragEvent dsde) {
		// nothing to show at the source
	}

	public void dropActionChanged(DragSourceDragEvent dsde) {
		// nothing to show at the source
	}

	public void dragExit(DragSourceEvent dse) {
		// nothing to show at the source
	}

	public void dragDropEnd(DragSourceDropEvent dsde) {
		draggedNode = null;
		dropTargetNode = null;
		repaint();
	}
}
