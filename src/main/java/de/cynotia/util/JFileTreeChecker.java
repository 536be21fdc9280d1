/*
 * Reads the whole directory tree once, when the tree is built, by recursing through the file
 * system; each node holds its File and a checked flag. A renderer draws each node as a check box
 * for that flag. A click on a row flips the flag for that node's whole subtree, and unchecking
 * also clears every ancestor, while checking leaves ancestors as they were. isSelected reads the
 * flag.
 */
package de.cynotia.util;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Enumeration;

import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * A tree of the directories below a root directory, each with a check box. A
 * click checks or unchecks a directory with all directories below it;
 * unchecking also unchecks the directories above it.
 */
public class JFileTreeChecker extends JTree {

	private static final long serialVersionUID = 1L;

	/**
	 * A directory in the tree.
	 */
	public static class JFileTreeCheckerNode extends DefaultMutableTreeNode {

		private static final long serialVersionUID = 1L;

		private boolean selected = false;

		/**
		 * Recurses into each subdirectory at once, so building time grows with the size of the
		 * whole tree. listFiles returns null for a directory that cannot be read, which leaves
		 * that node a leaf. Children are sorted in File's natural order.
		 */
		JFileTreeCheckerNode(File file) {
			super(file);
			File[] dirs = file.listFiles();
			if (dirs != null) {
				Arrays.sort(dirs);
				for (File dir : dirs)
					if (dir.isDirectory())
						add(new JFileTreeCheckerNode(dir));
			}
		}

		public File getFile() {
			return (File) getUserObject();
		}

		public String getName() {
			return getFile().getName();
		}

		public boolean isSelected() {
			return selected;
		}

		@Override
		public String toString() {
			return getName();
		}
	}

	/**
	 * @param root
	 *            the directory shown as root
	 * @throws IllegalArgumentException
	 *             if root is not a directory
	 */
	public JFileTreeChecker(File root) throws IllegalArgumentException {
		if (!root.isDirectory())
			throw new IllegalArgumentException("Not a directory: " + root.getPath());
		setModel(new DefaultTreeModel(new JFileTreeCheckerNode(root)));
		setCellRenderer(new TreeCellRenderer() {
			// One box is reused for every row because the renderer only draws it.
			private final JCheckBox box = new JCheckBox();

			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
					boolean expanded, boolean leaf, int row, boolean hasFocus) {
				JFileTreeCheckerNode node = (JFileTreeCheckerNode) value;
				box.setText(node.getName());
				box.setSelected(node.isSelected());
				box.setOpaque(false);
				return box;
			}
		});
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				TreePath path = getPathForLocation(e.getX(), e.getY());
				if (path != null)
					toggle((JFileTreeCheckerNode) path.getLastPathComponent());
			}
		});
	}

	private void toggle(JFileTreeCheckerNode node) {
		// Example: with A checked and children B and C, unchecking B clears B and all below it,
		// then clears A, while C stays checked.
		boolean selected = !node.isSelected();
		Enumeration<?> en = node.breadthFirstEnumeration();
		while (en.hasMoreElements())
			((JFileTreeCheckerNode) en.nextElement()).selected = selected;
		if (!selected)
			for (TreeNode parent = node.getParent(); parent != null; parent = parent.getParent())
				((JFileTreeCheckerNode) parent).selected = false;
		repaint();
	}
}
