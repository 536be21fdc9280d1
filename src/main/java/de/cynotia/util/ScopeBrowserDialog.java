/*
 * Shows the configuration scopes reachable through a connection as a lazily loaded JTree and lets
 * the user edit, copy, move, import and export them. Every tree node carries a ScopeChooser whose
 * type is scope, config context, value name (a binding) or value. readScope and readContext fill a
 * node on demand and give each expandable child a single DUMMY child; the will-expand listener and
 * readCompleteNode replace that placeholder with real content. The popup menu, the in-place editor
 * and drag-and-drop route edits through addToNode, removeNode, changeNode, copyNode and moveNode,
 * which call scopeManager and change the shared model mostly after the server call reports
 * success. Import replays an XML file through importNode and addToNode on the event thread, and
 * export writes the selected path plus its fully read subtree to XML; both run on SQSThread
 * workers behind a WaitWindow.
 */
package de.cynotia.util;

import com.iona.corba.IT_ConfigPDK.ConfigContext;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.cynotia.orbconnection.IOrbConnection;
import de.cynotia.orbconnection.IScopeManager;
import de.cynotia.orbconnection.ScopeManager;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 
 *                                     ScopeBrowserDialog.java
 *
 *      Scope browser
 *
 **/
public class ScopeBrowserDialog extends EscapeDlg {

    private static final long serialVersionUID = 1L;

    /**
     * Prefix of every resource key looked up through rb, so name + ".title" becomes the key
     * "ScopeBrowserDialog.title"; parameters and locals also called name, in addToNode, readScope
     * and readContext, hide this field inside those methods.
     */
    private static final String name = "ScopeBrowserDialog";
    /**
     * Base name of the resource bundle; the constructor appends "_" and the ISO 639-2 code of the
     * global locale, so a German locale loads "de.cynotia.util.Util_deu".
     */
    private static final String ressourceBundleName = "de.cynotia.util.Util";

    /**
     * The two top-level scopes listed when the "all" check box is off; updateViewMode creates them
     * on the server when they are missing.
     */
    private static final String COMET = "COMet";
    private static final String SQS = "SQS";
    /**
     * Matched against the runtime class name of each value read from a config context, to tell
     * nested contexts apart from plain values.
     */
    private static final String CONFIG_CONTEXT_IMPL = "CFRConfigContextImpl";

    /**
     * Element and attribute names of the XML format shared by export and importNode; value
     * elements carry their content as text, the other three carry a name attribute.
     */
    private static final String VALUE = "value";
    private static final String NAME = "name";
    private static final String BINDING = "binding";
    private static final String CONFIGCONTEXT = "configcontext";
    private static final String SCOPE = "scope";
    /**
     * Name of the placeholder child that marks a node as not yet read from the server; it is typed
     * SCOPE and has no path.
     */
    private static final String DUMMY = "DUMMY";

    /**
     * Only handed to ScopeBrowserInputDialog by the popup's Add action; reads and writes of scopes
     * go through connection instead.
     */
    private IOrbConnection client;
    private ParameterResourceBundle rb;
    /**
     * Supplies the title shown above the tree and is the connection scopeManager is built on.
     */
    private IOrbConnection connection;
    private IScopeManager scopeManager;

    private DnDTree jTree = null;
    private JScrollPane jScrollPaneTree = null;
    private JPanel jPanelCaption = null;
    private JPanel jPanelButtons = null;
    private JButton jButtonOK = null;
    private JCheckBox jCheckBoxAll = null;
    private JPanel jContentPane = null;
    private JFileChooser fileChooser;
    private WaitWindow waitWindow;

    /**
     * Indexed by ScopeChooser.type, 0 to 3, by the renderer, the editor and the legend, so the
     * order must match those constants.
     */
    private Icon[] icons = new Icon[4];
    /**
     * Dot-separated scope path to open first; updateViewMode consumes it once and then sets it to
     * null, so later rebuilds use the check-box branch.
     */
    private String startScope;
    /**
     * Turns on the warning label, the Import button, the popup menu, the in-place editor and the
     * drag handling; it is read while the GUI is built, so it cannot be changed later.
     */
    private boolean editing;
    /**
     * Localized name of the root node; the popup disables Rename and Remove for any node with this
     * name, export writes it as the outer element's name, and import rejects a file whose outer
     * element has another name.
     */
    private String rootName;
    /**
     * Shared between export and its exportScope, exportConfigContext and exportBinding helpers,
     * which create elements through it, so export must assign it before calling them; importScope
     * stores the parsed file here too.
     */
    private Document document;
    private JButton jButtonImport = null;
    private JPopupMenu jPopupMenu = null;
    private JMenuItem jMenuItemAdd = null;
    private JMenuItem jMenuItemRename = null;
    private JMenuItem jMenuItemRemove = null;
    private JMenuItem jMenuItemExport = null;
    /**
     * Set by the popup's Rename action and cleared as soon as the editor component is requested,
     * so isCellEditable allows only an edit started from the popup.
     */
    private boolean renameNode;
    /**
     * The one model behind the tree; updateViewMode swaps its root, and every insertion or removal
     * that should show at once goes through it so the tree is notified.
     */
    private DefaultTreeModel model = new DefaultTreeModel(new DefaultMutableTreeNode());

    /**
     * 
     * creates an editable browser without a start scope. The arguments are
     * passed on in this order to the four-argument constructor.
     * 
     * @param connection
     *            passed on as the client connection
     * @param client
     *            passed on as the connection to the ConfigurationServer
     */
    public ScopeBrowserDialog(IOrbConnection connection, IOrbConnection client) {
        // An empty start scope makes updateViewMode skip the drill-down and build the default view
        // from the check box.
        this(connection, client, "", true);
    }

    /**
     * 
     * 
     * @param client
     *            a connection to the ConfigurationServer, which is used by the
     *            popup action add. This should be a connection from a client to
     *            the NameService server.
     * @param connection
     *            the connection to the ConfigurationServer, on which this
     *            configuration context ressides
     * @param startScope
     *            the scope, to which the browser should scroll after being
     *            displayed
     * @param editing
     *            if the button inport and the popup menu is shown
     */
    public ScopeBrowserDialog(IOrbConnection client, IOrbConnection connection, String startScope, boolean editing) {
        super(LocaleGlobal.getFrame(), true);
        this.client = client;
        this.connection = connection;
        this.startScope = startScope;
        this.editing = editing;
        // Picks the bundle for the global locale by ISO3 language code, and the wait text is read
        // from it at once.
        rb = new ParameterResourceBundle(ressourceBundleName + "_" + LocaleGlobal.getLocale().getISO3Language());
        waitWindow = new WaitWindow(rb.getString("ScopeBrowserDialog.wait"));

        // Every server read and write of this dialog goes through this manager, which works on
        // connection, not on client.
        scopeManager = new ScopeManager(connection);
        // Must be read before initialize, because building the tree runs updateViewMode, which
        // names the root node with it.
        rootName = rb.getString("ScopeBrowserDialog.root");
        fileChooser = new JFileChooser();
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // Directories pass so the user can navigate; files pass only when their name ends in
        // ".xml" with that exact case, so "data.XML" is hidden.
        fileChooser.setFileFilter(new FileFilter() {
            @Override
            public boolean accept(File f) {
                if (f.isDirectory()) {
                    return true;
                }
                if (f.getName().endsWith(".xml")) {
                    return true;
                }
                return false;
            }

            @Override
            public String getDescription() {
                return "XML File";
            }
        });

        // Order matches ScopeChooser.SCOPE through VALUE and the legend keys ".icons.0" to
        // ".icons.3".
        icons[0] = new ImageIcon(ClassLoader.getSystemResource("pics/scope.gif"));
        icons[1] = new ImageIcon(ClassLoader.getSystemResource("pics/configcontext.gif"));
        icons[2] = new ImageIcon(ClassLoader.getSystemResource("pics/valuename.gif"));
        icons[3] = new ImageIcon(ClassLoader.getSystemResource("pics/value.gif"));
        // Building the content pane creates the tree and performs the first server read, so pack
        // runs with the tree already filled and sizes the dialog from the 600 by 400 preference.
        initialize();
        pack();
        ScreenUtil.center(this);
    }

    // //////////////////////////
    // GUI stuff

    /**
     * This method initializes this
     * 
     * @return void
     */
    private void initialize() {
        this.setPreferredSize(new Dimension(600, 400));
        this.setTitle(rb.getString(name + ".title"));
        this.setContentPane(getJContentPane());
        // Enter in the dialog fires OK, which only disposes the window.
        getRootPane().setDefaultButton(getJButtonOK());
    }

    /**
     * This method initializes jContentPane
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane() {
        if (jContentPane == null) {
            // Columns: a growing tree column, a 5dlu gap and a button column; rows: 1 warning
            // label, 3 title, 5 and 6 the tree, where row 6 starts at 0px and takes all extra
            // height, and 8 the check box.
            FormLayout layout = new FormLayout("d:grow, 5dlu, d", "d, 3dlu, d, 3dlu, d, 0px:grow, 3dlu, d");
            CellConstraints cc = new CellConstraints();

            PanelBuilder builder = new PanelBuilder(layout);
            builder.setDefaultDialogBorder();

            // The title spans all three columns and shows the CORBA domain name of the connection.
            builder.addTitle(connection.getCorbaDomainName(), cc.xyw(1, 3, 3));
            // The tree spans rows 5 and 6, so it grows while the button panel beside it in row 5
            // keeps its natural height.
            builder.add(getJScrollPaneTree(), cc.xywh(1, 5, 1, 2));
            builder.add(getJCheckBoxAll(), cc.xy(1, 8));
            builder.add(getJPanelButtons(), cc.xy(3, 5));
            // In browse-only mode row 1 stays empty and the layout gives it no height.
            if (editing) {
                JLabel jLabel = new JLabel(rb.getString(name + ".text"));
                jLabel.setForeground(Color.red);
                builder.add(jLabel, cc.xyw(1, 1, 3));
            }

            jContentPane = builder.getPanel();
        }
        return jContentPane;
    }

    /**
     * This method initializes jButtonOK
     * 
     * @return javax.swing.JButton
     */
    private JButton getJButtonOK() {
        if (jButtonOK == null) {
            jButtonOK = new JButton(rb.getString(name + ".button.ok"));
            // The mnemonic is the first character of the localized mnemonic text.
            jButtonOK.setMnemonic(rb.getString(name + ".button.ok.mnemonic").charAt(0));
            jButtonOK.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // Edits reach the server the moment they are made, so closing needs no commit
                    // step.
                    dispose();
                }
            });
        }
        return jButtonOK;
    }

    /**
     * This method initializes jButtonImport
     * 
     * @return javax.swing.JButton
     */
    private JButton getJButtonImport() {
        if (jButtonImport == null) {
            jButtonImport = new JButton(rb.getString(name + ".button.import"));
            jButtonImport.setMnemonic(rb.getString(name + ".button.import.mnemonic").charAt(0));
            jButtonImport.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // Only an approved choice with a file starts the worker; cancelling the
                    // chooser does nothing.
                    if (fileChooser.showDialog(LocaleGlobal.getFrame(), rb.getString(name + ".import.button.text")) == JFileChooser.APPROVE_OPTION) {
                        if (fileChooser.getSelectedFile() != null) {

                            // Runs the import off the event thread; importScope hands its tree
                            // work back to the event thread with invokeAndWait, and the result
                            // dialogs here are queued with invokeLater.
                            SQSThread t = new SQSThread("ScopeImport") {
                                @Override
                                public void run() {
                                    try {
                                        waitWindow.showMe();
                                        boolean b = importScope(fileChooser.getSelectedFile());
                                        // Hidden before the result dialog is queued; the finally
                                        // block hides it again so the exception path also closes
                                        // it.
                                        waitWindow.hideMe();
                                        if (b) {
                                            SwingUtilities.invokeLater(new Runnable() {
                                                @Override
                                                public void run() {
                                                    JOptionPane.showMessageDialog(LocaleGlobal.getFrame(),
                                                            rb.getString(name + ".import.text.ok"), rb.getString(name + ".import.title"),
                                                            JOptionPane.INFORMATION_MESSAGE);
                                                }
                                            });
                                        }
                                        else {
                                            SwingUtilities.invokeLater(new Runnable() {
                                                @Override
                                                public void run() {
                                                    JOptionPane.showMessageDialog(LocaleGlobal.getFrame(),
                                                            rb.getString(name + ".import.text.error"), rb.getString(name + ".import.title"),
                                                            JOptionPane.ERROR_MESSAGE);
                                                }
                                            });
                                        }
                                    }
                                    catch (Exception e) {
                                        SwingUtilities.invokeLater(new Runnable() {
                                            @Override
                                            public void run() {
                                                JOptionPane.showMessageDialog(LocaleGlobal.getFrame(), rb.getString(name
                                                        + ".import.text.error") + "\n",
                                                        rb.getString(name + ".import.title"), JOptionPane.ERROR_MESSAGE);
                                            }
                                        });

                                    }
                                    finally {
                                        waitWindow.hideMe();
                                        repaint();
                                    }

                                }
                            };
                            t.start();
                        }
                    }
                }
            });

        }
        return jButtonImport;
    }

    /**
     * This method initializes jCheckBoxAll
     * 
     * @return javax.swing.JCheckBox
     */
    private JCheckBox getJCheckBoxAll() {
        if (jCheckBoxAll == null) {
            jCheckBoxAll = new JCheckBox(rb.getString(name + ".checkbox.all"));
            jCheckBoxAll.setMnemonic(rb.getString(name + ".checkbox.all.mnemonic").charAt(0));
            jCheckBoxAll.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // Each toggle rebuilds the tree from scratch, so expansion state and selection
                    // are lost.
                    updateViewMode();
                }
            });
        }
        return jCheckBoxAll;
    }

    /**
     * This method initializes jPanelButtons
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJPanelButtons() {
        if (jPanelButtons == null) {
            // Rows: OK in 1, Import in 3 only when editing, the legend in 5; without Import, row 3
            // stays empty.
            FormLayout layout = new FormLayout("d:grow", "d, 3dlu, d, 5dlu, d");
            CellConstraints cc = new CellConstraints();

            PanelBuilder builder = new PanelBuilder(layout);
            builder.add(getJButtonOK(), cc.xy(1, 1));
            builder.add(getJPanelCaption(), cc.xy(1, 5));
            if (editing) {
                builder.add(getJButtonImport(), cc.xy(1, 3));
            }
            jPanelButtons = builder.getPanel();
        }
        return jPanelButtons;
    }

    /**
     * This method initializes jPanelCaption
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJPanelCaption() {
        if (jPanelCaption == null) {
            jPanelCaption = new JPanel();
            jPanelCaption.setLayout(new BoxLayout(jPanelCaption, BoxLayout.Y_AXIS));
            jPanelCaption.setBorder(new TitledBorder(rb.getString(name + ".legend")));
            // For each of the four icons the legend adds a label with the text of key ".icons."
            // plus its index, between two 2-pixel spacers.
            for (int i = 0; i < icons.length; i++) {
                jPanelCaption.add(Box.createRigidArea(new Dimension(1, 2)));
                jPanelCaption.add(new JLabel(rb.getString(name + ".icons." + i), icons[i], JLabel.LEFT));
                jPanelCaption.add(Box.createRigidArea(new Dimension(1, 2)));
            }
        }
        return jPanelCaption;
    }

    /**
     * Routes popup actions by comparing the action command with the localized menu texts;
     * getJPopupMenu sets each item's command to its own label, so both must read the same key, and
     * if two labels translate to the same text the first matching branch wins.
     */
    private class PopupActionListener implements ActionListener {

        public void actionPerformed(ActionEvent arg0) {
            if (arg0.getActionCommand().equals(rb.getString(name + ".popup.export"))) {
                onExport();
            }
            else if (arg0.getActionCommand().equals(rb.getString(name + ".popup.add"))) {
                onAdd();
            }
            else if (arg0.getActionCommand().equals(rb.getString(name + ".popup.rename"))) {
                onRename();
            }
            else if (arg0.getActionCommand().equals(rb.getString(name + ".popup.remove"))) {
                onRemove();
            }
        }

        private void onRemove() {
            // The right-click handler selects the clicked row before showing the menu, so the
            // selection is the node under the cursor.
            DefaultMutableTreeNode node = getSelectedNode();
            if (node != null) {
                removeNode(node);
            }
        }

        private void onAdd() {
            DefaultMutableTreeNode node = getSelectedNode();
            if (node != null) {
                // The input dialog gets the client connection and the type of the selected node,
                // and reports the new name and type chosen by the user.
                ScopeChooser sc = (ScopeChooser) node.getUserObject();
                ScopeBrowserInputDialog sbid = new ScopeBrowserInputDialog(client, sc.type);
                sbid.setVisible(true);
                if (sbid.isApproved()) {
                    // A null result means the server refused or the type combination is not
                    // allowed, so the user sees an error and the tree stays as it was.
                    DefaultMutableTreeNode r = addToNode(node, sbid.getNodeName(), sbid.getSelectedType());
                    if (r != null) {
                        // On success the new node is expanded, scrolled into view and selected.
                        TreePath tp = new TreePath(r.getPath());
                        getJTree().expandPath(tp);
                        getJTree().scrollPathToVisible(tp);
                        getJTree().setSelectionPath(tp);
                    }
                    else {
                        JOptionPane.showMessageDialog(LocaleGlobal.getFrame(), rb.getString(name + ".error.add.text"),
                                ScopeBrowserDialog.this.rb.getString(name + ".error"), JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        }

        private void onRename() {
            DefaultMutableTreeNode node = getSelectedNode();
            if (node != null) {
                // Opens the gate in isCellEditable, then a synthetic left-button press 1 pixel
                // inside the row's bounds goes to the tree's mouse handling, which can start
                // editing that row; the editor clears the flag again when it opens.
                renameNode = true;
                TreePath tp = new TreePath(node.getPath());
                Rectangle rectangle = getJTree().getPathBounds(tp);
                getJTree().dispatchEvent(
                        new MouseEvent(getJTree(), MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), MouseEvent.BUTTON1, rectangle.x + 1,
                                rectangle.y + 1, 1, false));
            }
        }

        private void onExport() {
            if (fileChooser.showDialog(LocaleGlobal.getFrame(), rb.getString(name + ".export.button.text")) == JFileChooser.APPROVE_OPTION) {
                if (fileChooser.getSelectedFile() != null) {
                    File file = fileChooser.getSelectedFile();
                    // A name with no dot gets ".xml" appended, so "backup" becomes "backup.xml",
                    // while "v1.2" is kept as typed.
                    if (file.getName().indexOf(".") == -1) {
                        fileChooser.setSelectedFile(new File(file.getPath() + ".xml"));
                    }
                    SQSThread t = new SQSThread("ScopeExport") {
                        @Override
                        public void run() {
                            try {
                                waitWindow.showMe();
                                // Exports the subtree of the current selection; any exception ends
                                // in the error dialog with its localized message appended.
                                export(fileChooser.getSelectedFile());
                                waitWindow.hideMe();
                                JOptionPane.showMessageDialog(LocaleGlobal.getFrame(), rb.getString(name + ".export.text.ok"),
                                        rb.getString(name + ".export.title"), JOptionPane.INFORMATION_MESSAGE);
                            }
                            catch (Exception e) {
                                JOptionPane.showMessageDialog(LocaleGlobal.getFrame(), rb.getString(name + ".export.text.error")
                                        + e.getLocalizedMessage(), rb.getString(name + ".export.title"), JOptionPane.ERROR_MESSAGE);
                            }
                            finally {
                                // Hides the wait window on the exception path as well.
                                waitWindow.hideMe();
                            }

                        }
                    };
                    t.start();

                }
            }
        }
    }

    /**
     * This method initializes jPopupMenu
     * 
     * @return javax.swing.JPopupMenu
     */
    private JPopupMenu getJPopupMenu() {
        // Built once and reused; the right-click handler toggles Add, Remove and Rename per node
        // before each show, while Export stays enabled.
        if (jPopupMenu == null) {
            jPopupMenu = new JPopupMenu();
            PopupActionListener listener = new PopupActionListener();

            jMenuItemAdd = new JMenuItem(rb.getString(name + ".popup.add"));
            // The action command equals the label text, which PopupActionListener compares
            // against.
            jMenuItemAdd.setActionCommand(rb.getString(name + ".popup.add"));
            jMenuItemAdd.addActionListener(listener);
            jPopupMenu.add(jMenuItemAdd);
            jMenuItemRemove = new JMenuItem(rb.getString(name + ".popup.remove"));
            jMenuItemRemove.setActionCommand(rb.getString(name + ".popup.remove"));
            jMenuItemRemove.addActionListener(listener);
            jPopupMenu.add(jMenuItemRemove);
            jMenuItemRename = new JMenuItem(rb.getString(name + ".popup.rename"));
            jMenuItemRename.setActionCommand(rb.getString(name + ".popup.rename"));
            jMenuItemRename.addActionListener(listener);
            jPopupMenu.add(jMenuItemRename);
            jPopupMenu.addSeparator();
            jMenuItemExport = new JMenuItem(rb.getString(name + ".popup.export"));
            jMenuItemExport.setActionCommand(rb.getString(name + ".popup.export"));
            jMenuItemExport.addActionListener(listener);
            jPopupMenu.add(jMenuItemExport);
        }
        return jPopupMenu;
    }

    // //////////////////////
    // HANDLING THE TREE

    /**
     * 
     * This routine adds a new scope,context,binding or value (depending on the
     * type) to a node if allowed and returns the result
     * 
     * @param node
     *            target node
     * @param name
     *            name of the new node
     * @param type
     *            type the new node
     * @return the new node or null if failed
     */
    private DefaultMutableTreeNode addToNode(DefaultMutableTreeNode node, String name, int type) {

        // Allowed parent and child pairs: scope under scope; config context or value name under
        // scope or config context; value under value name; any other pair returns null without a
        // server call. The drop handler checks the same table.
        ScopeChooser sc = (ScopeChooser) node.getUserObject();
        DefaultMutableTreeNode newNode = null;
        if ((sc.type == ScopeChooser.SCOPE) && (type == ScopeChooser.SCOPE)) {
            // add scope to scope
            String targetScope = "".equals(sc.path) ? name : sc.path + "." + name;
            // A false result leaves the model untouched and the caller receives null.
            if (scopeManager.createScope(targetScope)) {
                newNode = new DefaultMutableTreeNode(new ScopeChooser(name, type, targetScope));
            }
            else {
                // ERROR scope bereits vorhanden
                return null;
            }
        }
        else if ((type == ScopeChooser.CONFICCONTEXT) && ((sc.type == ScopeChooser.SCOPE) || (sc.type == ScopeChooser.CONFICCONTEXT))) {
            // add context to scope
            String targetScope = name;
            if (sc.type == ScopeChooser.CONFICCONTEXT) {
                targetScope = sc.path + ":" + name;

            }
            ConfigContext context = scopeManager.createContext(getScopeOfNode(node), targetScope);
            if (context != null) {
                // The returned ConfigContext is kept on the node so readContext can list it later
                // without a new lookup.
                newNode = new DefaultMutableTreeNode(new ScopeChooser(name, type, targetScope, context));
            }
            else {
                // ERROR Context bereits vorhanden
                return null;
            }
        }
        else if ((type == ScopeChooser.VALUENAME) && ((sc.type == ScopeChooser.SCOPE) || (sc.type == ScopeChooser.CONFICCONTEXT))) {
            // add valuename to scope
            String targetValue = name;
            if (sc.type == ScopeChooser.CONFICCONTEXT) {
                targetValue = sc.path + ":" + name;

            }
            if (scopeManager.addValue(getScopeOfNode(node), targetValue, null)) {
                newNode = new DefaultMutableTreeNode(new ScopeChooser(name, type, targetValue));
            }
            else {
                return null;
            }
        }
        else if ((type == ScopeChooser.VALUE) && (sc.type == ScopeChooser.VALUENAME)) {
            // add value to valuename
            Object value = name;
            try {
                value = Integer.valueOf(name);
            }
            catch (NumberFormatException ne) {
                try {
                    value = Double.valueOf(name);
                }
                catch (NumberFormatException ne2) {
                    if (name.toLowerCase().equals("true")) {
                        value = Boolean.valueOf(true);
                    }
                    else if (name.toLowerCase().equals("false")) {
                        value = Boolean.valueOf(false);
                    }
                    else {
                        // For text, the names of the binding's current value children are
                        // collected and children with an empty name are taken out of the model; if
                        // any names remain the value becomes an array with the new text appended,
                        // so children "a" and "b" plus "c" give {"a", "b", "c"}, otherwise the
                        // value is the plain String.
                        List<String> strings = new ArrayList<String>();
                        Enumeration<?> enu = node.children();
                        while (enu.hasMoreElements()) {
                            DefaultMutableTreeNode n = (DefaultMutableTreeNode) enu.nextElement();
                            ScopeChooser sc2 = (ScopeChooser) n.getUserObject();
                            if (!sc2.name.equals("")) {
                                strings.add(sc2.name);
                            }
                            else {
                                model.removeNodeFromParent(n);
                            }
                        }
                        if (!strings.isEmpty()) {
                            strings.add(name);
                            value = strings.toArray(new String[strings.size()]);
                        }
                    }
                }
            }
            // The whole value of the binding at sc.path in the enclosing scope is replaced on the
            // server.
            if (scopeManager.changeValue(getScopeOfNode(node), sc.path, value)) {
                // Value nodes carry no path; their name is the displayed value.
                newNode = new DefaultMutableTreeNode(new ScopeChooser(name, type));
                // For an array the old children stay and the new value is appended after them; any
                // other value replaces them all, so the new node ends up as the only child.
                if (!(value instanceof String[])) {
                    // a single value replaces all previous values
                    while (node.getChildCount() > 0) {
                        model.removeNodeFromParent((DefaultMutableTreeNode) node.getChildAt(0));
                    }
                }
            }
            else {
                return null;
            }
        }

        else {
            // ERROR unbekannter Typ
            return null;
        }

        // remove dummy node, if needed
        if (node.getChildCount() == 1) {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode) node.getChildAt(0);
            sc = (ScopeChooser) n.getUserObject();
            if (sc.name.equals(DUMMY)) {
                model.removeNodeFromParent(n);
            }
        }

        // Inserting through the model appends the node and tells the tree to show it.
        model.insertNodeInto(newNode, node, node.getChildCount());

        return newNode;
    }

    /**
     * removes a node and all sub-nodes from the browser and also from the
     * ConfigurationServer
     * 
     * @param node
     *            target node
     * @return if successfull
     */
    private boolean removeNode(DefaultMutableTreeNode node) {
        System.out.println("REMOVE");
        // Scopes are removed with their whole subtree, values rewrite their parent binding, and
        // contexts and bindings are removed by path in their enclosing scope.
        ScopeChooser sc = (ScopeChooser) node.getUserObject();
        boolean b = false;
        if (sc.type == ScopeChooser.SCOPE) {
            b = scopeManager.removeScopeDeep(sc.path);
        }
        else {
            // For a value node the binding is read from the server and every entry equal to this
            // node's name is dropped: {"a", "b"} minus "a" gives "b", and {"a", "b", "c"} minus
            // "b" gives {"a", "c"}. If the stored value is not a String array, null is written as
            // the new value.
            if (sc.type == ScopeChooser.VALUE) {
                DefaultMutableTreeNode newNode = (DefaultMutableTreeNode) node.getParent();
                ScopeChooser sc2 = (ScopeChooser) newNode.getUserObject();
                String scope = getScopeOfNode(newNode);
                Object value = scopeManager.getValueFromScope(scope, sc2.path);
                Object newValue = null;
                if (value instanceof String[]) {
                    String[] strarray = (String[]) value;
                    List<String> strings = new ArrayList<String>();
                    for (String string : strarray) {
                        if (!string.equals(sc.name)) {
                            strings.add(string);
                        }
                    }
                    if (strings.size() == 1) {
                        newValue = strings.get(0);
                    }
                    else {
                        newValue = strings.toArray(new String[strings.size()]);
                    }
                }
                b = scopeManager.changeValue(scope, sc2.path, newValue);
            }
            else {
                b = scopeManager.removeValue(getScopeOfNode(node), sc.path);
            }
        }

        // Only a successful server call removes the node and clears the selection; on failure the
        // tree is left as it was.
        if (b) {
            getJTree().clearSelection();
            model.removeNodeFromParent(node);
        }
        return b;
    }

    /**
     * this routine renames a node and updates all not loaded sub-nodes.
     * 
     * @param node
     *            target node to be renamed
     * @param newName
     * @return false if renaming failed
     */
    private boolean changeNode(DefaultMutableTreeNode node, String newName) {
        // Reached only for non-root nodes, since the popup disables Rename on the root and the
        // editor disables the text field for the root, so the parent lookup has a node to work on.
        ScopeChooser sc = (ScopeChooser) node.getUserObject();
        DefaultMutableTreeNode node2 = (DefaultMutableTreeNode) node.getParent();
        ScopeChooser sc2 = (ScopeChooser) node2.getUserObject();

        // do not rename a value node directly
        if (sc.type == ScopeChooser.VALUE) {
            if (sc2.type == ScopeChooser.VALUENAME) {
                if (addToNode(node2, newName, ScopeChooser.VALUE) != null) {
                    if (scopeManager.getValueFromScope(getScopeOfNode(node2), sc2.path) instanceof String[]) {
                        return removeNode(node);
                    }
                    getJTree().clearSelection(); // a single value: addToNode has replaced it
                    if (node.getParent() != null) {
                        model.removeNodeFromParent(node);
                    }
                    return true;
                }
                return false;// error
            }
        }

        // The parent part of the path is everything before the last "." or, if there is none,
        // before the last ":", else empty: "SQS.db" gives "SQS", "ctx:sub" gives "ctx", "SQS"
        // gives "".
        String newType = sc.path;
        int index = newType.lastIndexOf(".");
        if (index == -1) {
            index = newType.lastIndexOf(":");
            if (index == -1) {
                index = 0;
            }
        }
        newType = newType.substring(0, index);

        boolean b = false;
        // A scope's new full path is the parent part, a dot and the new name: renaming "SQS.db" to
        // "store" gives "SQS.store", and a top-level "SQS" becomes just "store".
        if (sc.type == ScopeChooser.SCOPE) {
            if (newType.length() > 0) {
                newType += ".";
            }
            newType += newName;
            b = scopeManager.renameScope(sc.path, newType);
        }
        else if (sc.type == ScopeChooser.CONFICCONTEXT) {
            if (newType.length() > 0) {
                newType += ":";
            }
            newType += newName;
            b = scopeManager.renameContext(getScopeOfNode(node), sc.path, newType);
        }
        else if (sc.type == ScopeChooser.VALUENAME) {
            if (newType.length() > 0) {
                newType += ":";
            }
            newType += newName;
            b = scopeManager.renameValue(getScopeOfNode(node), sc.path, newType);
        }
        // Name and path change only after the server accepts the rename; child paths are then
        // recomputed and the subtree is redrawn. A type with no branch above leaves b false and
        // returns false.
        if (b) {
            sc.name = newName;
            sc.path = newType;
            model.nodeChanged(node);
            updateSubNodes(node, newType);
            model.nodeStructureChanged(node);

            return true;
        }
        return false;

    }

    /**
     * this routine updates all not loaded sub-nodes after a node was renamed
     * 
     * @param node
     *            target node
     * @param path
     *            path of node up to the renamed node
     */
    private void updateSubNodes(DefaultMutableTreeNode node, String path) {
        // Walks the whole loaded subtree. Child scopes become path plus "." plus name; contexts
        // and bindings get path plus ":" plus name only when their parent is not a scope, because
        // under a scope they keep bare names. Renaming "SQS" to "X" turns child scope "SQS.db"
        // into "X.db" and leaves a context "ctx" under it unchanged. Value nodes keep their null
        // path; DUMMY nodes, typed SCOPE, also get a path.
        ScopeChooser sc = (ScopeChooser) node.getUserObject();
        Enumeration<?> enu = node.children();
        while (enu.hasMoreElements()) {
            DefaultMutableTreeNode node2 = (DefaultMutableTreeNode) enu.nextElement();
            ScopeChooser sc2 = (ScopeChooser) node2.getUserObject();

            switch (sc2.type) {
            case ScopeChooser.SCOPE:
                sc2.path = path + "." + sc2.name;
                break;
            case ScopeChooser.CONFICCONTEXT:
            case ScopeChooser.VALUENAME:
                if (sc.type != ScopeChooser.SCOPE) {
                    sc2.path = path + ":" + sc2.name;
                }
                break;
            }
            updateSubNodes(node2, sc2.path);
        }
    }

    /**
     * copies a node as well as the sub-nodes.
     * 
     * @param srcNode
     *            copy form
     * @param targetNode
     *            copy to
     * @return true if successfull
     */
    private boolean copyNode(DefaultMutableTreeNode srcNode, DefaultMutableTreeNode targetNode) {
        // The source subtree is read completely first, so every descendant is a real node and none
        // is a placeholder when it is copied.
        System.out.println("COPY");
        // read nodes
        readCompleteNode(srcNode);

        // copy node
        ScopeChooser sc = (ScopeChooser) srcNode.getUserObject();
        // A refused top node aborts the copy and nothing is created under the target.
        DefaultMutableTreeNode n2 = addToNode(targetNode, sc.name, sc.type);
        if (n2 == null) {
            return false;
        }

        // copy subnodes
        boolean all = true;
        int cnt = srcNode.getChildCount();
        for (int i = 0; i < cnt; i++) {
            if (!copyNode2((DefaultMutableTreeNode) srcNode.getChildAt(i), n2)) {
                all = false;
            }
        }
        // remove dummy nodes, and re-add 1-level dummy node, to be able to
        // expand the node
        cnt = targetNode.getChildCount();
        for (int i = 0; i < cnt; i++) {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode) targetNode.getChildAt(0);
            model.removeNodeFromParent(n);
        }
        DefaultMutableTreeNode n = new DefaultMutableTreeNode(new ScopeChooser(DUMMY, ScopeChooser.SCOPE));
        targetNode.add(n);
        getJTree().expandPath(new TreePath(n.getPath()));

        return all;
    }

    /**
     * called by copyNode, copies a node, executed over the browser connection
     * 
     * @param srcNode
     *            node to be copied
     * @param targetNode
     *            target node
     * @return if successfull
     */
    private boolean copyNode2(DefaultMutableTreeNode srcNode, DefaultMutableTreeNode targetNode) {
        // Recreates one node and its children under targetNode; a refused node skips its whole
        // subtree and reports false.
        boolean all = true;
        ScopeChooser sc = (ScopeChooser) srcNode.getUserObject();
        DefaultMutableTreeNode n2 = addToNode(targetNode, sc.name, sc.type);
        if (n2 != null) {
            int cnt = srcNode.getChildCount();
            for (int i = 0; i < cnt; i++) {
                if (!copyNode2((DefaultMutableTreeNode) srcNode.getChildAt(i), n2)) {
                    all = false;
                }
            }
        }
        else {
            return false;
        }
        return all;
    }

    /**
     * moves a node from source node to target node. First copying, then
     * removing.
     * 
     * @param srcNode
     *            node to be moved
     * @param targetNode
     *            target node
     * @return if successfull
     */
    private boolean moveNode(DefaultMutableTreeNode srcNode, DefaultMutableTreeNode targetNode) {
        // The source is removed only when every node was copied; the result reflects the copy, and
        // removeNode's own result is not consulted.
        System.out.println("MOVE");
        if (copyNode(srcNode, targetNode)) {
            removeNode(srcNode);
            return true;
        }
        return false;
    }

    /**
     * This method initializes jScrollPaneTree
     * 
     * @return javax.swing.JScrollPane
     */
    private JScrollPane getJScrollPaneTree() {
        if (jScrollPaneTree == null) {
            jScrollPaneTree = new JScrollPane();
            jScrollPaneTree.getViewport().setView(getJTree());
        }
        return jScrollPaneTree;
    }

    /**
     * This method initializes jTree
     * 
     * @return javax.swing.JTree
     */
    private DnDTree getJTree() {
        if (jTree == null) {
            // ScopeTree supplies the drag handling and the hover timer.
            jTree = new ScopeTree();

            jTree.setModel(model);
            jTree.setCellRenderer(new ScopeRenderer());

            jTree.setDragEnabled(false);

            // Populates the model the first time the tree is built; the renderer must be set
            // already.
            updateViewMode();

            if (editing) {
                jTree.setCellEditor(new ScopeEditor());
                jTree.setEditable(true);

                getJPopupMenu();

                // A right click on a row selects it and sets the menu items: Add is off for
                // values, Remove and Rename are off for any node named rootName. Any click outside
                // a row clears the selection.
                jTree.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseClicked(java.awt.event.MouseEvent e) {
                        TreePath tp = jTree.getPathForLocation(e.getX(), e.getY());
                        if (tp != null) {
                            if (e.getButton() == MouseEvent.BUTTON3) {
                                jTree.setSelectionPath(tp);

                                DefaultMutableTreeNode x = (DefaultMutableTreeNode) tp.getLastPathComponent();
                                ScopeChooser sc = (ScopeChooser) x.getUserObject();
                                jMenuItemAdd.setEnabled(!(sc.type == ScopeChooser.VALUE));
                                jMenuItemRemove.setEnabled(!(sc.name.equals(rootName)));
                                jMenuItemRename.setEnabled(!(sc.name.equals(rootName)));
                                getJPopupMenu().show(jTree, e.getX(), e.getY());

                            }
                        }
                        else {
                            jTree.clearSelection();
                        }
                    }
                });
            }
            jTree.addKeyListener(new KeyListener() {
                @Override
                public void keyPressed(java.awt.event.KeyEvent e) {
                    // "*" expands every non-leaf node below the selected one; each expansion fires
                    // the will-expand listener, so this reads the whole subtree from the server.
                    if (e.getKeyChar() == '*') {
                        DefaultMutableTreeNode r = (DefaultMutableTreeNode) jTree.getSelectionPath().getLastPathComponent();
                        expandTree(jTree, r);
                    }
                }

                @Override
                public void keyReleased(java.awt.event.KeyEvent e) {
                }

                @Override
                public void keyTyped(java.awt.event.KeyEvent e) {
                }
            });
            jTree.addTreeWillExpandListener(new TreeWillExpandListener() {
                @Override
                public void treeWillCollapse(final TreeExpansionEvent e) throws ExpandVetoException {
                }

                @Override
                public void treeWillExpand(final TreeExpansionEvent e) throws ExpandVetoException {
                    // A node whose only child is DUMMY is filled now: the placeholder is removed
                    // directly from the node, and readScope or readContext inserts the real
                    // children through the model before the expansion is shown. Value-name nodes
                    // never get a placeholder, so nothing is read for them.
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.getPath().getLastPathComponent();
                    if (node.getChildCount() == 1) {
                        DefaultMutableTreeNode n = (DefaultMutableTreeNode) node.getChildAt(0);
                        ScopeChooser sc = (ScopeChooser) n.getUserObject();
                        if (sc.name.equals(DUMMY)) {
                            node.remove(n);
                            sc = (ScopeChooser) node.getUserObject();
                            if (sc.type == ScopeChooser.SCOPE) {
                                readScope(node);
                            }
                            else if (sc.type == ScopeChooser.CONFICCONTEXT) {
                                readContext(node);
                            }
                        }
                    }
                }
            });
        }
        return jTree;
    }

    /**
     * updates the tree; will be called by startup, after changing browser mode
     * (all/not All), or after import.
     * 
     * reads the first level of scope the user mode settings, or the startScope
     * setting set in the contructor.
     */
    private void updateViewMode() {
        // create root node and note it
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(new ScopeChooser(rootName, ScopeChooser.SCOPE, ""));
        getJTree().clearSelection();
        model.setRoot(root);

        if ((startScope != null) && !startScope.equals("")) {

            // build nodes up to start
            String[] starts = startScope.split("\\.");
            DefaultMutableTreeNode n = root;
            DefaultMutableTreeNode n2 = null;
            for (int i = 0; i < starts.length; i++) {
                String sc = starts[i];
                if (i == 0) {
                    n2 = new DefaultMutableTreeNode(new ScopeChooser(sc, ScopeChooser.SCOPE, sc));
                    if (getScopeOfNode(n2) == null)
                        break;
                    model.insertNodeInto(n2, n, n.getChildCount());
                    readScope(n2);
                }
                else {
                    n2 = isChildExisting(n, sc, ScopeChooser.SCOPE);
                    if (n2 == null) {
                        break;
                    }

                }
                n = n2;
            }
            model.reload();

            TreePath tp = new TreePath(model.getPathToRoot(n));
            getJTree().expandPath(tp);
            getJTree().makeVisible(tp);
            startScope = null;

        }
        else {
            // With "all" on, the root itself is read, listing whatever getAllSubScopes returns for
            // the empty path.
            if (getJCheckBoxAll().isSelected()) {
                readScope(root);
            }
            else {
                // Otherwise only SQS and COMet are shown; a missing one is created on the server
                // through addToNode, so opening the dialog can create these scopes.
                DefaultMutableTreeNode n1 = new DefaultMutableTreeNode(new ScopeChooser(SQS, ScopeChooser.SCOPE, SQS));
                DefaultMutableTreeNode n2 = new DefaultMutableTreeNode(new ScopeChooser(COMET, ScopeChooser.SCOPE, COMET));
                if (scopeManager.getScope(SQS) != null) {
                    model.insertNodeInto(n1, root, root.getChildCount());
                    readScope(n1);
                }
                else {
                    addToNode(root, SQS, ScopeChooser.SCOPE);
                }
                if (scopeManager.getScope(COMET) != null) {
                    model.insertNodeInto(n2, root, root.getChildCount());
                    readScope(n2);
                }
                else {
                    addToNode(root, COMET, ScopeChooser.SCOPE);
                }
            }
            model.reload();
        }
    }

    /**
     * reads a complete scope and all sub-scopes, contexts, bindings and values.
     * 
     * @param node
     *            starting node
     */
    private void readCompleteNode(DefaultMutableTreeNode node) {
        // Same placeholder swap as the will-expand listener, without expanding anything; the
        // recursion then reaches every node, so the whole subtree is loaded with one read per
        // scope and context.
        if (node.getChildCount() == 1) {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode) node.getChildAt(0);
            ScopeChooser sc = (ScopeChooser) n.getUserObject();
            if (sc.name.equals(DUMMY)) {
                node.remove(n);
                sc = (ScopeChooser) node.getUserObject();
                if (sc.type == ScopeChooser.SCOPE) {
                    readScope(node);
                }
                else if (sc.type == ScopeChooser.CONFICCONTEXT) {
                    readContext(node);
                }
            }
        }
        Enumeration<?> enu = node.children();
        while (enu.hasMoreElements()) {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode) enu.nextElement();
            readCompleteNode(n);
        }
    }

    /**
     * reads a scope and inserts it a node.
     * 
     * @param node
     *            target node in the tree
     */
    private void readScope(DefaultMutableTreeNode node) {
        // The scope's own contexts and bindings are added before its sub-scopes.
        String path = ((ScopeChooser) node.getUserObject()).path;
        readContext(node);
        List<String> subScopes = scopeManager.getAllSubScopes(path);
        for (String sub : subScopes) {
            // The child's name is the text after the last dot: "SQS.db" gives "db", and "SQS"
            // gives "SQS" because lastIndexOf returns -1.
            String name = sub.substring(sub.lastIndexOf(".") + 1);
            DefaultMutableTreeNode n = new DefaultMutableTreeNode(new ScopeChooser(name, ScopeChooser.SCOPE, sub));
            model.insertNodeInto(n, node, node.getChildCount());
            // Dummy Knoten deswegen, damit nicht beim ersten aufklappen
            // per click
            // ein Abfrage an den Server geschickt wird,
            // also nur bei 1. Level "Aufklappen" des Knoten
            DefaultMutableTreeNode dummy = new DefaultMutableTreeNode(new ScopeChooser(DUMMY, ScopeChooser.SCOPE));
            model.insertNodeInto(dummy, n, n.getChildCount());

        }
    }

    /**
     * reads a context and inserts it a node.
     * 
     * @param node
     *            target node in the tree
     */
    private void readContext(DefaultMutableTreeNode node) {
        // A scope's context is looked up by path; a context node uses the one stored on it; any
        // other node, or a scope without a context, adds nothing.
        ScopeChooser sc = (ScopeChooser) node.getUserObject();
        ConfigContext context = null;
        if (sc.type == ScopeChooser.SCOPE) {
            context = scopeManager.getContextFromScope(sc.path);
        }
        else if (sc.type == ScopeChooser.CONFICCONTEXT) {
            context = sc.context;
        }
        if (context == null) {
            return;
        }

        Map<String, Object> values = scopeManager.getAllValuesFromConfigContext(context);
        Set<Entry<String, Object>> cc = values.entrySet();

        for (Entry<String, Object> entry : cc) {
            // In a scope the key is the path; in a context the parent path and ":" are prefixed,
            // so key "port" in context "ctx" gives "ctx:port".
            String path = entry.getKey();
            if (sc.type == ScopeChooser.CONFICCONTEXT) {
                path = sc.path + ":" + path;
            }
            Object value = entry.getValue();
            // Nested contexts are recognized by the runtime class name of the value and get a
            // DUMMY child so they can be expanded later.
            if ((value != null) && (value.getClass().getName().contains(CONFIG_CONTEXT_IMPL))) {
                DefaultMutableTreeNode n = new DefaultMutableTreeNode(new ScopeChooser(entry.getKey(), ScopeChooser.CONFICCONTEXT, path,
                        (ConfigContext) value));
                model.insertNodeInto(n, node, node.getChildCount());
                DefaultMutableTreeNode dummy = new DefaultMutableTreeNode(new ScopeChooser(DUMMY, ScopeChooser.SCOPE));
                model.insertNodeInto(dummy, n, n.getChildCount());
            }
            else {
                DefaultMutableTreeNode n = new DefaultMutableTreeNode(new ScopeChooser(entry.getKey(), ScopeChooser.VALUENAME, path));
                model.insertNodeInto(n, node, node.getChildCount());
                // An array value is cast to String[] and gives one value child per element; any
                // other value gives one child with its toString, so Integer 42 shows "42"; null
                // leaves the binding without children.
                if (value != null) {
                    if (value.getClass().isArray()) {
                        String[] valuenames = (String[]) value;
                        for (String name : valuenames) {
                            DefaultMutableTreeNode n2 = new DefaultMutableTreeNode(new ScopeChooser(name, ScopeChooser.VALUE));
                            model.insertNodeInto(n2, n, n.getChildCount());
                        }
                    }
                    else {
                        DefaultMutableTreeNode n2 = new DefaultMutableTreeNode(new ScopeChooser(value.toString(), ScopeChooser.VALUE));
                        model.insertNodeInto(n2, n, n.getChildCount());
                    }
                } // do nothing, keine value untergeordnet
            }
        }
    }

    /**
     * creates scopes in the ConfigurationServer connection from an XML file.
     * 
     * @param file
     *            file to read from
     * @return if successfull
     * @throws SAXException
     * @throws IOException
     * @throws ParserConfigurationException
     */
    public boolean importScope(File file) throws SAXException, IOException, ParserConfigurationException {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // no DOCTYPE, so no external entities are resolved
        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder db = dbf.newDocumentBuilder();
        // The parsed file is kept in the shared document field.
        document = db.parse(file);

        // The outer element must have a name attribute equal to the localized rootName, else the
        // import stops with a SAXException before any server change.
        if (!document.getFirstChild().getAttributes().getNamedItem(NAME).getNodeValue().equals(rootName)) {
            throw new SAXException();
        }
        // A one-element array lets the anonymous Runnable pass its result back to this method.
        final boolean[] result = new boolean[1];
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // The check box is forced on and the tree rebuilt, so the root lists all existing
                // top-level scopes and importNode reuses them instead of creating them again;
                // afterwards the user's setting is restored and the tree rebuilt to match it.
                boolean all = getJCheckBoxAll().isSelected();
                getJCheckBoxAll().setSelected(true);
                updateViewMode();
                result[0] = importNode((DefaultMutableTreeNode) getJTree().getModel().getRoot(), document.getFirstChild());
                getJCheckBoxAll().setSelected(all);
                updateViewMode();
            }
        };
        // Tree and model work must run on the event thread: directly when already there, otherwise
        // through invokeAndWait, whose interruption restores the thread's flag and returns false,
        // while RuntimeExceptions and Errors from the Runnable are rethrown here.
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        }
        else {
            try {
                SwingUtilities.invokeAndWait(r);
            }
            catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
                return false;
            }
            catch (InvocationTargetException ite) {
                if (ite.getCause() instanceof RuntimeException) {
                    throw (RuntimeException) ite.getCause();
                }
                if (ite.getCause() instanceof Error) {
                    throw (Error) ite.getCause();
                }
                return false;
            }
        }
        return result[0];
    }

    /**
     * create a node and a scope and continues reading child node. called by
     * importScope
     * 
     * @param node
     *            tree target node
     * @param n
     *            XML Schema for the target node
     * @return if successfull
     */
    private boolean importNode(DefaultMutableTreeNode node, Node n) {
        // Each child is matched by node name; anything else, whitespace text between elements
        // included, sets ok to false and is skipped while the rest is still imported.
        NodeList nl = n.getChildNodes();
        DefaultMutableTreeNode n2 = null;
        boolean ok = true;
        for (int i = 0; i < nl.getLength(); i++) {
            Node cn = nl.item(i);
            int type;
            if (cn.getNodeName().equals(SCOPE)) {
                type = ScopeChooser.SCOPE;
            }
            else if (cn.getNodeName().equals(CONFIGCONTEXT)) {
                type = ScopeChooser.CONFICCONTEXT;
            }
            else if (cn.getNodeName().equals(BINDING)) {
                type = ScopeChooser.VALUENAME;
            }
            else if (cn.getNodeName().equals(VALUE)) {
                type = ScopeChooser.VALUE;
            }
            else {
                ok = false;
                continue;
            }
            String name = "";
            // A value's name is its text content; scopes, contexts and bindings take their name
            // attribute.
            if (type == ScopeChooser.VALUE) {
                name = cn.getTextContent();
            }
            else {
                name = cn.getAttributes().getNamedItem(NAME).getNodeValue();
            }
            // An existing child with the same name and type is reused and read; only a missing one
            // is created, so importing into an existing tree merges rather than duplicates.
            n2 = isChildExisting(node, name, type);
            if (n2 == null) {
                n2 = addToNode(node, name, type);
            }
            if (n2 != null) {
                // value elements hold only text, which is not imported as a node
                if (!importNode(n2, cn) && (type != ScopeChooser.VALUE)) {
                    ok = false;
                }
            }
            else {
                ok = false;
            }
        }

        return ok;
    }

    /**
     * called by importNode, if a node already exists in the browser
     * 
     * @param node
     *            target node in the tree
     * @param name
     *            name of the new node
     * @param type
     *            type of the new node
     * @return the existing node, or null if there is none
     */
    private DefaultMutableTreeNode isChildExisting(DefaultMutableTreeNode node, String name, int type) {
        // Linear scan matching both name and type. A match whose only child is DUMMY loses the
        // placeholder, and a scope or context match is then read through readScope or readContext,
        // so the caller can descend into it.
        Enumeration<?> enu = node.children();
        while (enu.hasMoreElements()) {
            DefaultMutableTreeNode n2 = (DefaultMutableTreeNode) enu.nextElement();
            ScopeChooser sc = (ScopeChooser) n2.getUserObject();
            if (sc.name.equals(name) && (sc.type == type)) {

                if (n2.getChildCount() == 1) {
                    DefaultMutableTreeNode n = (DefaultMutableTreeNode) n2.getChildAt(0);
                    ScopeChooser child = (ScopeChooser) n.getUserObject();
                    if (child.name.equals(DUMMY)) {
                        model.removeNodeFromParent(n);
                    }
                }
                // lesen nur, wennn noetig
                switch (sc.type) {
                case ScopeChooser.SCOPE:
                    readScope(n2);
                    break;
                case ScopeChooser.CONFICCONTEXT:
                    readContext(n2);
                    break;
                }
                return n2;
            }
        }
        return null;
    }

    /**
     * exports scopes of the selected path of the tree to an XML file
     * 
     * @param file
     *            target file
     * @throws ParserConfigurationException
     * @throws TransformerFactoryConfigurationError
     * @throws TransformerException
     * @throws FileNotFoundException
     */
    public void export(File file) throws ParserConfigurationException, TransformerFactoryConfigurationError, TransformerException,
            FileNotFoundException {
        BufferedOutputStream bos = null;
        try {
            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            bos = new BufferedOutputStream(new FileOutputStream(file));
            StreamResult fos = new StreamResult(bos);

            // The outer element is always a scope named rootName, which importScope checks on the
            // way back in.
            document = db.newDocument();
            Element e = document.createElement(SCOPE);
            e.setAttribute(NAME, rootName);
            document.appendChild(e);
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) getJTree().getModel().getRoot();
            ScopeChooser sc = new ScopeChooser("", ScopeChooser.SCOPE);
            // selection node, ignoring root Node
            for (int i = 1; i < getJTree().getSelectionPath().getPathCount(); i++) {
                node = (DefaultMutableTreeNode) getJTree().getSelectionPath().getPathComponent(i);
                sc = (ScopeChooser) node.getUserObject();
                if (sc.type == ScopeChooser.SCOPE) {
                    Element e2 = document.createElement(SCOPE);
                    e2.setAttribute(NAME, sc.name);
                    e.appendChild(e2);
                    e = e2;
                }
                else if (sc.type == ScopeChooser.CONFICCONTEXT) {
                    Element e2 = document.createElement(CONFIGCONTEXT);
                    e2.setAttribute(NAME, sc.name);
                    e.appendChild(e2);
                    e = e2;
                }
                else if (sc.type == ScopeChooser.VALUENAME) {
                    Element e2 = document.createElement(BINDING);
                    e2.setAttribute(NAME, sc.name);
                    e.appendChild(e2);
                    e = e2;
                }
                else if (sc.type == ScopeChooser.VALUE) {
                    Element e2 = document.createElement(VALUE);
                    e2.setTextContent(sc.name);
                    e.appendChild(e2);
                    e = e2;
                }
            }
            // The selected subtree is read fully so placeholders are not written; if the root is
            // selected the loop does not run and the whole tree is exported under the root's name.
            readCompleteNode(node);
            // A selected value has no branch here, so only the ancestor chain with that value is
            // written.
            if (sc.type == ScopeChooser.SCOPE) {
                exportScope(node, e);
            }
            else if (sc.type == ScopeChooser.CONFICCONTEXT) {
                exportConfigContext(node, e);
            }
            else if (sc.type == ScopeChooser.VALUENAME) {
                exportBinding(node, e);
            }

            document.normalize();
            Source source = new DOMSource(document);

            // A default Transformer copies the DOM to the stream unchanged.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.transform(source, fos);

        }
        finally {
            // The stream is closed in every case; an IOException from close is discarded.
            if (bos != null) {
                try {
                    bos.close();
                }
                catch (IOException e) {
                }
            }
        }
    }

    /**
     * exports a binding to the XML structure
     * 
     * @param node
     *            tree node
     * @param e
     *            target node
     */
    private void exportBinding(DefaultMutableTreeNode node, Element e) {

        // Sets the binding's name and adds one value element with text per value child; children
        // of other types are not written.
        ScopeChooser sc = (ScopeChooser) node.getUserObject();
        Enumeration<?> en = node.children();
        e.setAttribute(NAME, sc.name);
        while (en.hasMoreElements()) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) en.nextElement();
            sc = (ScopeChooser) child.getUserObject();
            // export nur values
            if (sc.type == ScopeChooser.VALUE) {
                Element e2 = document.createElement(VALUE);
                e2.setTextContent(sc.name);
                e.appendChild(e2);
            }
        }

    }

    /**
     * 
     * exports a context to the XML structure
     * 
     * @param node
     *            tree node
     * @param e
     *            target node
     */
    private void exportConfigContext(DefaultMutableTreeNode node, Element e) {
        // Writes the context's name and recurses into nested contexts and bindings; other child
        // types are skipped.
        ScopeChooser sc = (ScopeChooser) node.getUserObject();
        Enumeration<?> en = node.children();
        e.setAttribute(NAME, sc.name);
        while (en.hasMoreElements()) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) en.nextElement();
            sc = (ScopeChooser) child.getUserObject();
            Element e2;
            switch (sc.type) {
            case ScopeChooser.CONFICCONTEXT:
                e2 = document.createElement(CONFIGCONTEXT);
                e.appendChild(e2);
                exportConfigContext(child, e2);
                break;
            case ScopeChooser.VALUENAME:
                e2 = document.createElement(BINDING);
                e.appendChild(e2);
                exportBinding(child, e2);
                break;
            }
        }

    }

    /**
     * 
     * exports a scope to the XML structure
     * 
     * @param node
     *            tree node
     * @param e
     *            target node
     */
    private void exportScope(DefaultMutableTreeNode node, Element e) {
        // Writes the scope's name and recurses into child scopes, contexts and bindings, so each
        // element mirrors its loaded node.
        ScopeChooser sc = (ScopeChooser) node.getUserObject();
        Enumeration<?> en = node.children();
        e.setAttribute(NAME, sc.name);
        while (en.hasMoreElements()) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) en.nextElement();
            sc = (ScopeChooser) child.getUserObject();
            Element e2;
            switch (sc.type) {
            case ScopeChooser.SCOPE:
                e2 = document.createElement(SCOPE);
                e.appendChild(e2);
                exportScope(child, e2);
                break;
            case ScopeChooser.CONFICCONTEXT:
                e2 = document.createElement(CONFIGCONTEXT);
                e.appendChild(e2);
                exportConfigContext(child, e2);
                break;
            case ScopeChooser.VALUENAME:
                e2 = document.createElement(BINDING);
                e.appendChild(e2);
                exportBinding(child, e2);
                break;
            }
        }
    }

    /**
     * scans upwards the tree up to the root node for scope type node and
     * returns its path.
     * 
     * @param node
     *            start node
     * @return path of scope node
     */
    private String getScopeOfNode(DefaultMutableTreeNode node) {
        // Starts at the node itself and walks up to the root, returning the path of the first
        // SCOPE on the way: a binding under context "ctx" under scope "SQS.db" gives "SQS.db". The
        // root is a SCOPE with an empty path, so nodes under it that are not scopes get "".
        TreePath tp = new TreePath(node.getPath());
        String scope = "";
        for (int i = tp.getPathCount() - 1; i > -1; i--) {
            DefaultMutableTreeNode node2 = (DefaultMutableTreeNode) tp.getPathComponent(i);
            ScopeChooser sc = (ScopeChooser) node2.getUserObject();
            if (sc.type == ScopeChooser.SCOPE) {
                scope = sc.path;
                break;
            }
        }
        return scope;
    }

    /**
     * returns the current selected node
     * 
     * @return node
     */
    private DefaultMutableTreeNode getSelectedNode() {
        // With several rows selected, getSelectionPath returns the path to the first selected
        // node.
        return (DefaultMutableTreeNode) getJTree().getSelectionPath().getLastPathComponent();
    }

    /**
     * expands all non-leaf nodes below the given node
     * 
     * @param tree
     *            the tree
     * @param node
     *            start node
     */
    private static void expandTree(JTree tree, DefaultMutableTreeNode node) {
        // Each non-leaf child is expanded before the recursion, so its placeholder is already
        // replaced by real children when the loop descends; values and empty bindings are leaves
        // and skipped.
        Enumeration<?> enu = node.children();
        while (enu.hasMoreElements()) {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode) enu.nextElement();
            if (!n.isLeaf()) {
                tree.expandPath(new TreePath(n.getPath()));
                expandTree(tree, n);
            }
        }
    }

    // //////////////
    // INNERE KLASSEN

    /**
     * Component used to edit/rename a node
     */
    private class ScopeEditor implements TreeCellEditor {
        /**
         * Shows the node's icon beside a text field; tmp keeps the name when editing began, and n
         * and sc2 refer to the node being edited.
         */
        private JPanel panel = new JPanel();
        private JLabel label = new JLabel();
        private JTextField text = new JTextField();
        private String tmp;
        private ScopeChooser sc2;
        private DefaultMutableTreeNode n;
        private List<CellEditorListener> list = Collections.synchronizedList(new ArrayList<CellEditorListener>());

        public ScopeEditor() {
            super();
            panel.setLayout(new BorderLayout());
            panel.add(label, BorderLayout.WEST);
            panel.add(text, BorderLayout.CENTER);

            text.addKeyListener(new KeyAdapter() {
                /*
                 * (non-Javadoc)
                 * 
                 * @see java.awt.event.KeyAdapter#keyPressed(java.awt.event.KeyEvent)
                 */
                @Override
                public void keyPressed(KeyEvent e) {
                    // Enter in the text field ends the edit, which starts the rename.
                    if (e.getKeyChar() == '\n') {
                        ScopeEditor.this.stopCellEditing();
                    }
                }
            });
        }

        @Override
        public Component getTreeCellEditorComponent(JTree arg0, Object value, boolean arg2, boolean arg3, boolean arg4, int arg5) {
            // Requested by the tree when editing starts; the root's text is disabled, and
            // renameNode is cleared so the next edit again needs the popup's Rename.
            n = (DefaultMutableTreeNode) value;
            sc2 = (ScopeChooser) n.getUserObject();
            tmp = sc2.name;
            label.setIcon(icons[sc2.type]);
            text.setText(sc2.name);
            text.setEnabled(!(sc2.name.equals(rootName)));
            renameNode = false;

            return panel;
        }

        @Override
        public void addCellEditorListener(CellEditorListener arg0) {
            list.add(arg0);

        }

        @Override
        public void cancelCellEditing() {
            for (CellEditorListener cl : list) {
                cl.editingCanceled(new ChangeEvent(ScopeEditor.this));
            }

        }

        @Override
        public Object getCellEditorValue() {
            // Returns the node's own ScopeChooser, so when the tree commits the edit
            // DefaultTreeModel puts the same object back and only the name and path set by
            // changeNode take effect.
            return sc2;
        }

        @Override
        public boolean isCellEditable(EventObject arg0) {
            // True only between the popup's Rename and the opening of the editor, so clicks cannot
            // start editing by themselves.
            return renameNode;
        }

        @Override
        public void removeCellEditorListener(CellEditorListener arg0) {
            list.remove(arg0);
        }

        @Override
        public boolean shouldSelectCell(EventObject arg0) {
            return true;
        }

        @Override
        public boolean stopCellEditing() {
            // The server is asked only when the text differs from the starting name; if changeNode
            // fails, sc2 is unchanged and the old name stays.
            if (!tmp.equals(text.getText())) {
                changeNode(n, text.getText());
            }

            // Listeners are told the edit stopped whatever the rename result, and the editor
            // always closes.
            for (CellEditorListener cl : list) {
                cl.editingStopped(new ChangeEvent(ScopeEditor.this));
            }
            return true;
        }

    }

    /**
     * class for the representation of a tree element (Trees store elements
     * here)
     */
    static class ScopeChooser {

        /**
         * Type constants also index icons and the legend keys.
         */
        public static final int SCOPE = 0;
        public static final int CONFICCONTEXT = 1;
        public static final int VALUENAME = 2;
        public static final int VALUE = 3;

        public String name;
        public int type;
        /**
         * Full dotted path for scopes, bare name or "parent:name" for contexts and bindings as
         * built by addToNode and readContext; values and DUMMY nodes leave it null.
         */
        public String path;
        /**
         * Set only for config-context nodes, by the four-argument constructor.
         */
        public ConfigContext context;

        public ScopeChooser(String n, int i, String p) {
            name = n;
            type = i;
            path = p;
        }

        public ScopeChooser(String n, int i, String p, ConfigContext c) {
            name = n;
            type = i;
            context = c;
            path = p;
        }

        public ScopeChooser(String n, int i) {
            name = n;
            type = i;
        }

        /**
         * Not used for display; the renderer sets the text from name.
         */
        @Override
        public String toString() {
            return "[" + name + " - " + type + " - " + path + " - " + context + "]";
        }
    }

    /**
     * Renderer for tree
     */
    private class ScopeRenderer extends DefaultTreeCellRenderer {
        private static final long serialVersionUID = 1L;

        boolean isTargetNode;

        boolean isTargetNodeLeaf;

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row,
                boolean hasFocus) {
            // Records on each paint whether this cell is the tree's current drop target.
            isTargetNode = value == getJTree().getDropTargetNode();
            isTargetNodeLeaf = isTargetNode && ((TreeNode) value).isLeaf();

            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

            DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
            ScopeChooser sc = (ScopeChooser) node.getUserObject();

            // The default call above still applies selection colors; text and icon are then
            // replaced with the node's name and type icon.
            setText(sc.name);

            setIcon(icons[sc.type]);

            return this;
        }
    }

    /**
     * extension of DnDTree for searching scope
     */
    private class ScopeTree extends DnDTree {
        private static final long serialVersionUID = 1L;
        /**
         * Drag state: the ghost image, the grab offset inside the row, the last pointer position
         * and hovered row, and the rectangles painted last so they can be erased.
         */
        private BufferedImage imgGhost;
        private Point ptOffset = new Point();
        private Point ptLastPoint = new Point();

        private TreePath lastPath = null;

        private Rectangle2D raGhost = new Rectangle2D.Float();
        private Rectangle2D raCueLine = new Rectangle2D.Float();
        /**
         * The platform shadow color at alpha 64, so the cue line is translucent.
         */
        private Color colorCueLine = new Color(SystemColor.controlShadow.getRed(), SystemColor.controlShadow.getGreen(),
                SystemColor.controlShadow.getBlue(), 64);

        private Timer timerHover;

        public ScopeTree() {
            // Fires once, 1000 ms after the drag rests on a new row, and toggles that row's
            // expansion unless it is the root; setRepeats(false) makes every restart a single
            // shot.
            timerHover = new Timer(1000, new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    if (((DefaultMutableTreeNode) lastPath.getLastPathComponent()).isRoot())
                        return;

                    if (isExpanded(lastPath))
                        collapsePath(lastPath);
                    else
                        expandPath(lastPath);
                }
            });

            timerHover.setRepeats(false);
        }

        @Override
        public void dragGestureRecognized(DragGestureEvent dge) {
            // Without editing no drag starts, so the tree cannot be rearranged.
            if (!ScopeBrowserDialog.this.editing)
                return;

            System.out.println("dragGestureRecognized");
            Point ptDragOrigin = dge.getDragOrigin();
            TreePath path = getPathForLocation(ptDragOrigin.x, ptDragOrigin.y);
            if (path == null) {

                System.out.println("NOT A NODE");
                return;
            }

            // Work out the offset of the drag point from the TreePath bounding
            // rectangle origin
            Rectangle raPath = getPathBounds(path);

            // The offset keeps the ghost positioned relative to the point where the row was
            // grabbed.
            ptOffset.setLocation(ptDragOrigin.x - raPath.x, ptDragOrigin.y - raPath.y);
            // Stored in the inherited draggedNode and wrapped below for the transfer.
            draggedNode = (TreeNode) path.getLastPathComponent();
            // Get the cell renderer (which is a JLabel) for the path being
            // dragged
            JLabel lbl = (JLabel) getCellRenderer().getTreeCellRendererComponent(this, draggedNode, false, isExpanded(path),
                    getModel().isLeaf(draggedNode), 0, false);
            lbl.setSize((int) raPath.getWidth(), (int) raPath.getHeight()); // <---
                                                                            // The
                                                                            // layout
                                                                            // manager
                                                                            // would
                                                                            // normally
                                                                            // do
                                                                            // this

            // Get a buffered image of the selection for dragging a ghost image
            imgGhost = new BufferedImage((int) raPath.getWidth(), (int) raPath.getHeight(), BufferedImage.TYPE_INT_ARGB_PRE);
            // The renderer's pixels are painted into a translucent image, then a DstIn gradient
            // keeps 0.7 of their alpha at the top-left and fades to 0 toward 80% of the width and
            // the bottom.
            Graphics2D g2 = imgGhost.createGraphics();

            // Ask the cell renderer to paint itself into the BufferedImage
            lbl.paint(g2);

            // Make the image ghostlike
            g2.setPaint(new GradientPaint(0, 0, new Color(1.0f, 1.0f, 1.0f, 0.7f), (float) (imgGhost.getWidth() * 0.8), imgGhost.getHeight(),
                    new Color(1.0f, 1.0f, 1.0f, 0.0f)));
            g2.setComposite(AlphaComposite.DstIn);
            g2.fillRect(0, 0, imgGhost.getWidth(), imgGhost.getHeight());

            g2.dispose();

            // The drop handler reads this transferable back with localObjectFlavor and expects a
            // DefaultMutableTreeNode.
            RJLTransferable rjlt = new RJLTransferable(draggedNode);

            // Now we can finaly start the drag
            dragSource.startDrag(dge, null, // Cursor
                    imgGhost, new Point(5, 5), // Offset (in image) of the drag
                                               // point
                    rjlt, this);
        }

        @Override
        public void dragOver(DropTargetDragEvent dtde) {
            Point ptDragOrigin = dtde.getLocation();

            // Pointer events without movement change nothing, so the repaint is skipped.
            if (ptDragOrigin.equals(ptLastPoint))
                return;

            ptLastPoint = ptDragOrigin;

            // Create a graphics context for this component. This is used for
            // drawing the drag cue
            Graphics2D g2 = (Graphics2D) getGraphics().create();

            // When the platform cannot show the drag image, the previous ghost area is repainted
            // and the ghost is drawn by hand at the pointer minus the grab offset; otherwise only
            // the old cue line is erased.
            if (!DragSource.isDragImageSupported()) {
                // <BEGIN KLUDGE>
                // If drag images are not supported by the platform, then draw
                // one manually

                // Rub out the last ghost image and cue line
                paintImmediately(raGhost.getBounds());

                // And remember where we are about to draw the new ghost image
                raGhost.setRect(ptDragOrigin.x - ptOffset.x, ptDragOrigin.y - ptOffset.y, imgGhost.getWidth(), imgGhost.getHeight());
                g2.drawImage(imgGhost, AffineTransform.getTranslateInstance(raGhost.getX(), raGhost.getY()), null);

                // <END KLUDGE>
            }
            else {
                // Rub out the last cue line
                paintImmediately(raCueLine.getBounds());
            }

            // A change of row restarts the hover timer, so a row must stay under the pointer for a
            // full second to toggle.
            TreePath path = getClosestPathForLocation(ptDragOrigin.x, ptDragOrigin.y);
            if (path != lastPath) {
                lastPath = path;
                timerHover.restart();
            }

            // Work out the position of the cue line and move to that position
            // in this component
            Rectangle raPath = getPathBounds(path);
            // The cue line is 2 pixels high, spans the tree's width and lies directly below the
            // hovered row.
            raCueLine.setRect(0, (int) (raPath.y + raPath.getHeight()), getWidth(), 2);

            // Draw the new drag cue and remember where it is
            g2.setColor(colorCueLine);
            g2.fill(raCueLine);
            // The ghost rectangle grows to cover the cue line, so the next repaint erases both.
            raGhost = raGhost.createUnion(raCueLine);

            g2.dispose();
        }

        @Override
        public void dragExit(DropTargetEvent dte) {
            if (!DragSource.isDragImageSupported()) {
                repaint(raGhost.getBounds());
            }
        }

        @Override
        public void drop(DropTargetDropEvent dtde) {
            System.out.println("drop");
            // Stopped first so a pending hover cannot toggle a row after the drop.
            timerHover.stop();
            Point ptDropOrigin = dtde.getLocation();
            TreePath path = getPathForLocation(ptDropOrigin.x, ptDropOrigin.y);

            System.out.println("drop path is: " + path);
            if (path == null) {
                return;
            }

            Object transferData = null;
            boolean ok = false;
            try {
                // Unreadable transfer data rejects the drop with no change.
                transferData = dtde.getTransferable().getTransferData(localObjectFlavor);
            }
            catch (UnsupportedFlavorException ufe) {
                dtde.rejectDrop();
                System.out.println("rejected - localObjectFlavor");
                return;
            }
            catch (IOException ufe) {
                dtde.rejectDrop();
                System.out.println("rejected - localObjectFlavor");
                return;
            }
            if (transferData instanceof DefaultMutableTreeNode) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) transferData;
                DefaultMutableTreeNode targetNode = (DefaultMutableTreeNode) path.getLastPathComponent();
                // Dropping on itself, or onto one of its own descendants, would copy a subtree
                // into itself, so both are rejected.
                if (targetNode == node) {
                    dtde.rejectDrop();
                    System.out.println("rejected - same node");
                    return;
                }
                if (node.isNodeDescendant(targetNode)) {
                    dtde.rejectDrop();
                    System.out.println("rejected - ancestor");
                    return;
                }
                ScopeChooser sc = (ScopeChooser) node.getUserObject();
                ScopeChooser sc2 = (ScopeChooser) targetNode.getUserObject();

                // Same parent and child table as addToNode, checked before accepting so a refused
                // pair never touches the server.
                if ((sc.type == ScopeChooser.SCOPE) && (sc2.type == ScopeChooser.SCOPE)) {
                    ok = true;
                }
                else if ((sc.type == ScopeChooser.CONFICCONTEXT)
                        && ((sc2.type == ScopeChooser.SCOPE) || (sc2.type == ScopeChooser.CONFICCONTEXT))) {
                    ok = true;
                }
                else if ((sc.type == ScopeChooser.VALUENAME) && ((sc2.type == ScopeChooser.SCOPE) || (sc2.type == ScopeChooser.CONFICCONTEXT))) {
                    ok = true;
                }
                else if ((sc.type == ScopeChooser.VALUE) && (sc2.type == ScopeChooser.VALUENAME)) {
                    ok = true;
                }

                if (!ok) {
                    dtde.rejectDrop();
                    dtde.dropComplete(true);
                    System.out.println("rejected - relationship");
                    return;
                }

                dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);

                // COPY keeps the source and MOVE removes it after a full copy; any other action
                // changes nothing.
                int action = dtde.getDropAction();
                if (action == DnDConstants.ACTION_COPY) {
                    copyNode(node, targetNode);
                }
                else if (action == DnDConstants.ACTION_MOVE) {
                    moveNode(node, targetNode);
                }
                System.out.println("accepted");
                dtde.dropComplete(true);
            }
            else {
                dtde.rejectDrop();
                System.out.println("rejected - no DefaultMutableTreeNode");
            }
        }
    }

}
