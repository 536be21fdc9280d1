/*
 * Wraps one tree node for drag and drop and offers only DnDTree's JVM-local flavor.
 * getTransferData returns that node object itself and throws UnsupportedFlavorException for any
 * other flavor.
 */
package de.cynotia.util;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

import javax.swing.tree.TreeNode;

/**
 * Transfers a tree node of a {@link DnDTree} as the node itself.
 */
class RJLTransferable implements Transferable {

	private final TreeNode node;

	public RJLTransferable(TreeNode node) {
		this.node = node;
	}

	public Object getTransferData(DataFlavor df) throws UnsupportedFlavorException {
		if (!isDataFlavorSupported(df))
			throw new UnsupportedFlavorException(df);
		return node;
	}

	public boolean isDataFlavorSupported(DataFlavor df) {
		return df.equals(DnDTree.localObjectFlavor);
	}

	public DataFlavor[] getTransferDataFlavors() {
		// A new array is built on each call, so a caller that changes it does not affect later
		// calls.
		return new DataFlavor[] { DnDTree.localObjectFlavor };
	}
}
