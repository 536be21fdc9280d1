/*
 * A DefaultMutableTreeNode subclass that adds only a serialization version id.
 */
package de.cynotia.util;

import javax.swing.tree.DefaultMutableTreeNode;

public class MyMutableTreeNode extends DefaultMutableTreeNode {

    private static final long serialVersionUID = 1L;
}
