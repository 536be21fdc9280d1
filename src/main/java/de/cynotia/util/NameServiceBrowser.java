/*
 * Shows the naming service behind an IOrbConnection as a tree in a dialog, loading each context
 * only when it is opened. Every node holds a Map.Entry whose key is the name passed to
 * getContextMap (the empty string for the root) and whose value marks a context and picks the
 * icon. loadContext adds one node per entry and gives each context a single dummy child so the
 * tree draws an expand handle; the will-expand listener swaps that dummy for the real children. In
 * editing mode a right-click menu removes an entry from the naming service and, on success, its
 * node from the model.
 */
package de.cynotia.util;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.cynotia.orbconnection.INSWrapper;
import de.cynotia.orbconnection.IOrbConnection;
import de.cynotia.orbconnection.OrbConnectionException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

import org.omg.CosNaming.NamingContextPackage.CannotProceed;
import org.omg.CosNaming.NamingContextPackage.InvalidName;
import org.omg.CosNaming.NamingContextPackage.NotFound;

public class NameServiceBrowser extends EscapeDlg {

    private static final long serialVersionUID = 1L;

    private static final String name = "NameServiceBrowser";
    private static final String ressourceBundleName = "de.cynotia.util.Util";
    /**
     * Built in the constructor from the base name plus the locale's three-letter language code,
     * for example Util_deu for German; every title, label and menu text comes from it.
     */
    private ParameterResourceBundle rb;

    private IOrbConnection connection;
    /**
     * Naming service access taken from the connection; every tree load and every removal goes
     * through it.
     */
    private INSWrapper ns;
    /**
     * Shared by loadContext, the expand listener and removeNode; all structural changes go through
     * it so the JTree receives change events.
     */
    private DefaultTreeModel model;

    private JTree jTree = null;
    private JScrollPane jScrollPaneTree = null;
    private JPanel jPanelCaption = null;
    private JPanel jPanelButtons = null;
    private JButton jButtonOK = null;

    private JPanel jContentPane = null;

    /**
     * Indexed directly by an entry's value, so getContextMap must only return 0 or 1; icons[1] is
     * the one used for contexts.
     */
    private Icon[] icons = new Icon[2];

    private JPopupMenu jPopupMenu = null;
    private JMenuItem jMenuItemRemove = null;

    /**
     * When true, a red warning label is shown and the remove popup is attached to the tree.
     */
    private boolean editing = false;

	/**
	 * Key of placeholder entries; a node whose only child has this key has not been loaded yet.
	 */
	private static final String DUMMY = "-|-DummY-|-";
	/**
	 * Entry value for a naming context; nodes with any other value are never loaded on expansion.
	 */
	private static final int CONTEXT = 1;
	/**
	 * One entry shared by all placeholder nodes; setValue changes nothing.
	 */
	private Map.Entry<String, Integer> dummyEntry =
			new Map.Entry<String, Integer>() {
		public String getKey() {
			return DUMMY;
		}

		public Integer getValue() {
			return CONTEXT;
		}

		public Integer setValue(Integer value) {
			return null;
		}
	};

    public NameServiceBrowser(IOrbConnection connection) {
        this(connection, true);
    }

    /**
     * ns and icons must be set before initialize, because building the tree calls loadContext and
     * both the legend and the renderer read icons.
     */
    public NameServiceBrowser(IOrbConnection connection, boolean editing) {

        super(LocaleGlobal.getFrame(), false);
        this.connection = connection;
        this.editing = editing;
        rb = new ParameterResourceBundle(ressourceBundleName + "_" + LocaleGlobal.getLocale().getISO3Language());
        this.ns = this.connection.getNSWrapper();

        icons[0] = new ImageIcon(ClassLoader.getSystemResource("pics/configcontext.gif"));
        icons[1] = new ImageIcon(ClassLoader.getSystemResource("pics/scope.gif"));

        initialize();
    }

    private void initialize() {
        this.setPreferredSize(new Dimension(600,400));

        this.setTitle(rb.getString(name + ".title"));
        this.setContentPane(getJContentPane());
        this.pack();

        ScreenUtil.center(this);
    }

    private JPanel getJContentPane() {

        if (jContentPane == null) {

            // Columns: growing tree, 5dlu gap, buttons. Rows: warning, title, then the tree
            // spanning rows 5 and 6, so the growing last row takes extra height while the buttons
            // stay at the top of row 5.
            FormLayout layout = new FormLayout(
                    "d:grow, 5dlu, d",
            "d, 3dlu, d, 3dlu, d, 0px:grow");

            CellConstraints cc = new CellConstraints();
            PanelBuilder builder = new PanelBuilder(layout);
            builder.setDefaultDialogBorder();
            builder.addTitle(connection.getCorbaDomainName(), cc.xyw(1, 3, 3));
            builder.add(getJScrollPaneTree(), cc.xywh(1, 5, 1, 2));
            builder.add(getJPanelButtons(), cc.xy(3, 5));

            if (editing) {
                JLabel lblNewLabel = new JLabel(rb.getString(name + ".text"));
                lblNewLabel.setForeground(Color.red);
                builder.add(lblNewLabel, cc.xyw(1, 1, 3));
            }

            jContentPane = builder.getPanel();
        }
        return jContentPane;
    }

    private JButton getJButtonOK() {
        if (jButtonOK == null) {

            jButtonOK = new JButton(rb.getString(name + ".button.ok"));
            // The mnemonic is the first character of its resource string, which therefore must not
            // be empty.
            jButtonOK.setMnemonic(rb.getString(name + ".button.ok.mnemonic").charAt(0));
            jButtonOK.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    NameServiceBrowser.this.dispose();
                }
            });
        }
        return jButtonOK;
    }

    private JPanel getJPanelButtons() {
        if (jPanelButtons == null) {

            FormLayout layout = new FormLayout(
                    "d:grow",
            "d, 5dlu, d");

            CellConstraints cc = new CellConstraints();
            PanelBuilder builder = new PanelBuilder(layout);

            builder.add(getJButtonOK(), cc.xy(1, 1));

            builder.add(getJPanelCaption(), cc.xy(1, 3));

            jPanelButtons = builder.getPanel();
        }
        return jPanelButtons;
    }

    private JPanel getJPanelCaption() {

        if (jPanelCaption == null) {

            jPanelCaption = new JPanel();

            jPanelCaption.setLayout(new BoxLayout(jPanelCaption, BoxLayout.PAGE_AXIS));
            jPanelCaption.setBorder(new TitledBorder(rb.getString(name + ".legend")));

            // One legend row per icon, with texts under keys ending in .icons.0 and .icons.1,
            // padded by 2-pixel-high struts above and below.
            for (int i=0; i<icons.length; i++) {
                jPanelCaption.add(Box.createRigidArea(new Dimension(1,2)));
                jPanelCaption.add(new JLabel(rb.getString(name + ".icons." + i), icons[i],SwingConstants.CENTER));
                jPanelCaption.add(Box.createRigidArea(new Dimension(1,2)));
            }
        }
        return jPanelCaption;
    }

    private JPopupMenu getJPopupMenu() {

        if (jPopupMenu == null) {
            jPopupMenu = new JPopupMenu();
            PopupActionListener popupAL = new PopupActionListener();

            jMenuItemRemove = new JMenuItem(rb.getString(name + ".popup.remove"));
            // The action command is the same localized text that PopupActionListener compares
            // against, so both must read the same key.
            jMenuItemRemove.setActionCommand(rb.getString(name + ".popup.remove"));
            jMenuItemRemove.addActionListener(popupAL);
            jPopupMenu.add(jMenuItemRemove);
        }
        return jPopupMenu;
    }

    private JScrollPane getJScrollPaneTree() {

        if (jScrollPaneTree == null) {
            jScrollPaneTree = new JScrollPane();
            jScrollPaneTree.getViewport().setView(getJTree());
        }
        return jScrollPaneTree;
    }

    private JTree getJTree() {

        if (jTree == null) {

            jTree = new JTree();

            // Root entry: the empty key lists the top level of the naming service, and the CONTEXT
            // value gives it the context icon.
            Map.Entry<String, Integer> rootEntry =
                new Map.Entry<String, Integer> () {
                    public String getKey() {
                        return "";
                    }
                    public Integer getValue() {
                        return CONTEXT;
                    }
                    public Integer setValue(Integer value) {
                        return null;
                    }
            };

            DefaultMutableTreeNode root = new DefaultMutableTreeNode(rootEntry);

            // model must be assigned before loadContext, which inserts through it; the tree
            // receives the model only after the first level is filled.
            model = new DefaultTreeModel(root);
            loadContext(root);
            jTree.setModel(model);
            jTree.setCellRenderer(new NameServiceRenderer());

            if (editing) {
                getJPopupMenu();

                jTree.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent event) {
                        // A right-click on a row selects it first so getSelectedNode finds it
                        // later; the menu item is disabled on the root because it cannot be
                        // removed. A click outside any row clears the selection.
                        TreePath tree_path = jTree.getPathForLocation(event.getX(), event.getY());
                        if (tree_path != null) {
                            if (event.getButton() == MouseEvent.BUTTON3) {
                                jTree.setSelectionPath(tree_path);

                                DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree_path.getLastPathComponent();
                                if (model.getRoot().equals(node))
                                    jMenuItemRemove.setEnabled(false);
                                else
                                    jMenuItemRemove.setEnabled(true);

                                getJPopupMenu().show(jTree, event.getX(), event.getY());
                            }
                        }
                        else {
                            jTree.clearSelection();
                        }
                    }
                });
            }

            jTree.addTreeWillExpandListener(new TreeWillExpandListener() {
                public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
                }

                @SuppressWarnings("unchecked")
                public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {

                    DefaultMutableTreeNode node =
                        (DefaultMutableTreeNode) event.getPath().getLastPathComponent();

                    // a single dummy child marks a context whose entries are not loaded yet
                    if (node.getChildCount() == 1) {
                        DefaultMutableTreeNode child =
                            (DefaultMutableTreeNode) node.getChildAt(0);
                        Map.Entry<String, Integer> entry =
                            (Map.Entry<String, Integer>) child.getUserObject();

                        if (entry.getKey().equals(DUMMY)) {
                            // Removing the dummy before loading leaves the node empty, so
                            // loadContext only appends real entries; a node whose single child is
                            // a real entry fails the key check and is left as it is.
                            model.removeNodeFromParent(child);

                            entry = 
                                (Map.Entry<String, Integer>) node.getUserObject();
                            // Unboxes the Integer, so this compares numbers rather than
                            // references.
                            if (entry.getValue() == CONTEXT) {
                                loadContext(node);
                            }
                        }
                    }
                }
            });
        }
        return jTree;
    }

    @SuppressWarnings("unchecked")
    private void loadContext(DefaultMutableTreeNode root)
    {
        // Covers calls on a node that still holds its placeholder; when reached from the expand
        // listener the dummy is already gone.
        if (root.getChildCount() == 1) {
            DefaultMutableTreeNode child =
                (DefaultMutableTreeNode) root.getFirstChild();
            Map.Entry<String, Integer> entry =
                (Map.Entry<String, Integer>) child.getUserObject();

            if (entry.getKey().equals(DUMMY))
                model.removeNodeFromParent(child);
        }

        Map.Entry<String, Integer> rootEntry =
                (Map.Entry<String, Integer>) root.getUserObject();

        // The node's own key is the lookup name, '' for the root; entries come back in the map's
        // iteration order and are appended after any existing children.
        Map<String, Integer> map = this.ns.getContextMap((String)rootEntry.getKey());

        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            DefaultMutableTreeNode dmtn = new DefaultMutableTreeNode(entry);
            model.insertNodeInto(dmtn, root, root.getChildCount());
            if (entry.getValue() == CONTEXT) {
                // placeholder child so the context can be expanded and loaded lazily
                DefaultMutableTreeNode dummy = new DefaultMutableTreeNode(dummyEntry);
                model.insertNodeInto(dummy, dmtn, dmtn.getChildCount());
            }
        }
    }

    /**
     * Shows only the part of a key after its last '/', for example 'a/b/c' as 'c'; a key without
     * '/' is shown whole, except the empty root key, which is shown as 'Root'.
     */
    private class NameServiceRenderer extends DefaultTreeCellRenderer {

        private static final long serialVersionUID = 1L;

        private static final String SEPERATOR = "/";

        @SuppressWarnings("unchecked")
        @Override
        public Component getTreeCellRendererComponent(
                JTree tree, Object value, boolean selected, boolean expanded,
                boolean leaf, int row, boolean hasFocus) {

            super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

            DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
            Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>) node.getUserObject();
            String text = (String) entry.getKey();

            int pos = text.lastIndexOf(SEPERATOR);
            if (pos != -1) {
                text = text.substring(pos+1);
            }
            else {
                if (text.equals("")) { text = "Root"; }
            }

            setText(text);
            // Throws for a value outside 0..1, since it indexes icons.
            setIcon(icons[entry.getValue()]);

            return this;
        }
    }

    // ////////////////
    // Actionlistener
    // ////////////////

    private void removeNode(DefaultMutableTreeNode node) {

        // The root entry, with its empty key, is never removed.
        @SuppressWarnings("unchecked")
        Map.Entry<String, Integer> entry =
            (Map.Entry<String, Integer>) node.getUserObject();

        if (entry.getKey().equals("")) {
            return;
        }

        try {
            // The key is sent prefixed with '@', so 'a/b' becomes '@a/b'; the node leaves the tree
            // only when removeEntry reports success, and naming exceptions surface as unchecked
            // exceptions in the event handler.
            boolean rc = this.ns.removeEntry("@" + entry.getKey());
            if (rc) {
                model.removeNodeFromParent(node);
            }
        } catch (InvalidName e) {
            throw new RuntimeException(e);
        } catch (NotFound e) {
            throw new RuntimeException(e);
        } catch (CannotProceed e) {
            throw new RuntimeException(e);
        } catch (OrbConnectionException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Relies on a selection existing: the popup opens only after the right-clicked row was
     * selected, and getSelectionPath returns null when nothing is selected.
     */
    private DefaultMutableTreeNode getSelectedNode() {
        TreePath tpNode = getJTree().getSelectionPath();
        return (DefaultMutableTreeNode) tpNode.getLastPathComponent();
    }
    
    /**
     * Routes popup commands by their localized text; only the remove command is handled.
     */
    private class PopupActionListener implements ActionListener {

        public void actionPerformed(ActionEvent event) {

            if (event.getActionCommand().equals(rb.getString(name + ".popup.remove"))) {
                DefaultMutableTreeNode node = NameServiceBrowser.this.getSelectedNode();
                if (node != null) {
                    NameServiceBrowser.this.removeNode(node);
                }
            }
        }
    }
}
