/*
 * Runs a modal dialog for managing the user-defined extra menus of one workspace. The constructor
 * opens the workspace through the admin client's workspace model. The dialog then shows the menus
 * and menu items in a JTree backed by a MenuTreeModel, with buttons to edit, create, delete,
 * reorder and copy entries. A tree selection listener enables only the buttons that fit the
 * current selection. Each handler reads the selected MenuTreeNode, narrows the CORBA object in its
 * info struct to the matching interface, calls the server or opens a sub-dialog, then reloads the
 * model and restores a selection. The workspace opened here is closed again in onClose, which both
 * the close button and ESC use.
 */
package de.cynotia.administration;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.cynotia.bitinterface.EXTRAMENUFOLDER_INFO;
import de.cynotia.bitinterface.EXTRAMENUITEM_INFO;
import de.cynotia.bitinterface.EXTRAMENU_INFO;
import de.cynotia.bitinterface.IAccessDenied;
import de.cynotia.bitinterface.IAppServBase;
import de.cynotia.bitinterface.IBadInvocationOrder;
import de.cynotia.bitinterface.IConstraintViolation;
import de.cynotia.bitinterface.IExtraMenu;
import de.cynotia.bitinterface.IExtraMenuFolder;
import de.cynotia.bitinterface.IExtraMenuFolderHelper;
import de.cynotia.bitinterface.IExtraMenuHelper;
import de.cynotia.bitinterface.IExtraMenuItem;
import de.cynotia.bitinterface.IExtraMenuItemHelper;
import de.cynotia.bitinterface.IFatalError;
import de.cynotia.bitinterface.IInvalidObjectReference;
import de.cynotia.bitinterface.INoPrivilege;
import de.cynotia.bitinterface.INotFound;
import de.cynotia.bitinterface.IParamError;
import de.cynotia.bitinterface.ITransactionRolledback;
import de.cynotia.bitinterface.IUnknownError;
import de.cynotia.bitinterface.OPEN_WS_INFO;
import de.cynotia.bitinterface.WORKSPACE_ADMIN_INFO;
import de.cynotia.util.EscapeDlg;
import de.cynotia.util.PrintfFormat;
import de.cynotia.util.ScreenUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Diese Klasse stellt einen Dialog dar, mit Hilfe dessen die Menutree Struktur verwaltet werden
 * kann. Mit dem Admin Tool k"nnen User Defined Menues verwaltet werden. 
 */

public class UserDefinedMenusDialog extends EscapeDlg
{
    private static final long       serialVersionUID = 4845916909885581813L;
    /**
     * Admin-side description of the workspace; its WSName fills the title and it is handed to the
     * copy dialog in onImport.
     */
    private WORKSPACE_ADMIN_INFO            workspaceInfo           = null;
    /**
     * Handle returned by openWorkspace; its obj feeds the tree model, the create dialogs and the
     * menu catalog calls, and it must be passed back to closeWorkspace when the dialog closes.
     */
    private OPEN_WS_INFO			wsInfo 	   = null;
    /**
     * Shows the menu structure; all handlers read their target from its last selected path
     * component and write the new selection back after reloading.
     */
    private JTree                   extraMenusTree   = null;
    private JButton                 closeButton      = null;
    private JButton                 editButton       = null;
    private JButton                 createMenuButton = null;
    private JButton                 createMenuItemButton = null;
    private JButton                 deleteButton     = null;
    private JButton                 upButton         = null;
    private JButton                 downButton       = null;
    private JButton                 importButton     = null;
    /**
     * Shared by every handler: reload() rebuilds the whole tree, reload(node) refreshes one
     * subtree, and both can throw the server exceptions caught around them.
     */
    private MenuTreeModel           treeModel;
    /**
     * The AdminClient passed to the constructor, used to close the workspace and, cast to Frame,
     * as owner of the copy dialog.
     */
    private IAdminClient        ParentContainer     = null;

    /**
     * Initalisiert das Dialogfenster.
     * @param rootWindow Das MDI Hauptfenster
     * @param workspaceInfo Der Workspace, dessen Menues verwaltet werden
     */
    public UserDefinedMenusDialog(AdminClient rootWindow, WORKSPACE_ADMIN_INFO workspaceInfo)
        throws IParamError, IConstraintViolation, IAccessDenied, INotFound,
               INoPrivilege, IFatalError, IInvalidObjectReference, ITransactionRolledback, IUnknownError, IBadInvocationOrder, org.omg.CORBA.NO_PERMISSION
    {
        // The second argument makes the dialog modal, so the caller blocks until onClose disposes
        // it.
        super(rootWindow, true);
        ParentContainer = rootWindow;
        this.workspaceInfo = workspaceInfo;
        // The workspace must be open before initialize runs, because the tree model built there
        // reads from wsInfo.obj; a server exception here leaves the constructor.
        wsInfo = rootWindow.getWorkspaceModel().openWorkspace(workspaceInfo, true);
        initialize();
    }

    /**
     * Initalisiert alle schreib und lesegeschuetzten Eigenschaften der Klasse.
     */
    private void initialize() throws IParamError, IConstraintViolation, IAccessDenied, INotFound,
                                     INoPrivilege, IFatalError, IInvalidObjectReference, ITransactionRolledback, IUnknownError, IBadInvocationOrder, org.omg.CORBA.NO_PERMISSION
    {
        // einheitliche Variable fuer die Platzierung der GUI Controls definieren:
        FormLayout layout = new FormLayout("pref:grow, 16dlu, pref",
                                           "pref, 4dlu, pref, 4dlu, pref, 4dlu, pref, 4dlu, pref, 4dlu, pref, 4dlu, pref, 4dlu, pref, 4dlu:grow");
        // Panel erstellen:
        PanelBuilder builder = new PanelBuilder(layout);
        // Standard Rand anlegen:
        builder.setDefaultDialogBorder();
        // Zellen Konstraintvariable erzeugen:
        CellConstraints constraints = new CellConstraints();
        // The title resource is a printf-style pattern into which the workspace name is inserted.
        String s = AdminClient.rb.getString("EXTRAMENU_DLG_TITLE");
        this.setTitle(new PrintfFormat(s).sprintf(workspaceInfo.WSName));

        // Treemodel anlegen
        treeModel = new MenuTreeModel (wsInfo.obj, AdminClient.rb.getString("EXTRAMENU_DLG_EXTRAMENUS_LBL"));
        // The model's root is labelled with the same resource text as the separator above the
        // tree.
        extraMenusTree = new JTree(treeModel);
        // Contiguous selection allows several adjacent rows to be selected at once, which the
        // listener and onDelete treat as a multi-delete of leaves only.
        extraMenusTree.getSelectionModel().setSelectionMode(TreeSelectionModel.CONTIGUOUS_TREE_SELECTION);
        // The custom renderer sets a plain font and picks icons for root and leaf nodes.
        MyTreeCellRenderer renderer = new MyTreeCellRenderer();
        extraMenusTree.setCellRenderer(renderer);

        // Die Buttons je nach Selektion im Baum aktivieren oder deaktivieren
        extraMenusTree.addTreeSelectionListener(new TreeSelectionListener()
        {
            // Recomputes every button state from the new selection. Several rows allow at most
            // Delete; the root allows only the two create buttons; any other single node allows
            // Edit and Delete. Up and Down depend on the node's index among its siblings.
            public void valueChanged(TreeSelectionEvent event)
            {
                // Import is switched on first so it stays enabled for multiple selection and for
                // the root; the single non-root branch below switches it off again.
                importButton.setEnabled(true);
                // Wenn mehr als ein Menuepunkt im Baum selektiert wurde, dann ist hoechstens der
                // Loeschen Button aktiviert und die anderen muessen alle deaktiviert sein.
                if (extraMenusTree.getSelectionCount() > 1)
                {
                    // Several rows can be deleted together only when every one of them is a leaf,
                    // matching the check in onDelete.
                    deleteButton.setEnabled(isOnlyLeafs());
                    createMenuButton.setEnabled(false);
                    createMenuItemButton.setEnabled(false);
                    upButton.setEnabled(false);
                    downButton.setEnabled(false);
                    editButton.setEnabled(false);
                    return;
                }
                // Wenn einzelne Selektion erfolgt ist, wird erst einmal das Objekt nachgesehen
                MenuTreeNode obj = (MenuTreeNode) extraMenusTree.getLastSelectedPathComponent();
                // Erster Durchlauf wird das noch null sein
                if (obj == null)
                    return;

                // Wurde die Root markiert, kann nur ein Create durchgefuehrt werden
                if (obj.getLevel() == 0)
                {
                    // Menu erstellen und Menu Item erstellen
                    createMenuButton.setEnabled(true);
                    // The root is level 0; it cannot be edited, deleted or moved, only receive new
                    // children.
                    createMenuItemButton.setEnabled(true);
                    deleteButton.setEnabled(false);
                    upButton.setEnabled(false);
                    downButton.setEnabled(false);
                    editButton.setEnabled(false);
                    return;
                }

                // Every single non-root node can be edited or deleted; only the create buttons
                // depend on whether it is a leaf.
                editButton.setEnabled(true);
                deleteButton.setEnabled(true);
                // Wurde ein Menu Item markiert, dann ist kein Erstellen erlaubt
                if (obj.isLeaf())
                {
                    // A leaf cannot have children, so both create buttons are off for it.
                    createMenuButton.setEnabled(false);
                    createMenuItemButton.setEnabled(false);
                }
                // Ansonsten nur das Erstellen von Menues oder Menu Items und das Loeschen in Frage
                else
                {
                    createMenuButton.setEnabled(true);
                    createMenuItemButton.setEnabled(true);
                    deleteButton.setEnabled(true);
                }

                // Bei den Move Operationen muessen die die Position im Vater enden und die Position des 
                // selber uebergebenen Elementes miteinander verglichen werden
                if (!obj.isRoot())
                {
                    // Move buttons follow the node's index among its siblings. Example: a parent
                    // with four children and the third selected gives pos 2 and childcount 4, so
                    // Up is on (2 > 0) and Down is on (2 < 3).
                    MenuTreeNode parent = (MenuTreeNode) obj.getParent();
                    int pos = parent.getIndex(obj);
                    int childcount = parent.getChildCount();
                    if (pos > 0)
                        upButton.setEnabled(true);
                    else
                        upButton.setEnabled(false);
                    if (pos < (childcount -1))
                        downButton.setEnabled(true);
                    else
                        downButton.setEnabled(false);
                    // Import is only available while the root or several rows are selected.
                    importButton.setEnabled(false);
                }
                else
                {
                    // A node without a parent has no siblings to swap with, so both move buttons
                    // stay off.
                    upButton.setEnabled(false);
                    downButton.setEnabled(false);
                }
            }
        });
        // Scrollpanel mit dem JTree anlegen
        final JScrollPane scrollPane = new JScrollPane(extraMenusTree);
        // Die bevorzugte Groesse des Scrollpanels festlegen
        scrollPane.setPreferredSize(new Dimension(150, 200));
        // Hinzufuegen
        builder.add(scrollPane, constraints.xywh(1,3, 1, 14));
        // Trennlinie einfuegen:
        builder.addSeparator(AdminClient.rb.getString("EXTRAMENU_DLG_EXTRAMENUS_LBL"), constraints.xy(1, 1));

        // Dialogbuttons haben konstante Buttonbreite, deswegen werden alle Buttons in der rechten Spalte untergebracht
        closeButton = new JButton(AdminClient.rb.getString("EXTRAMENU_DLG_CLOSE_BTN"));
        // The mnemonic is the first character of its own resource string; an empty resource string
        // would make charAt(0) throw while the dialog is being built.
        closeButton.setMnemonic(AdminClient.rb.getString("EXTRAMENU_DLG_CLOSE_BTN_MNC").charAt(0));
        // All buttons sit in column 3 on the odd rows 1 to 15, separated by the 4dlu gap rows,
        // while the tree spans rows 3 through 16 in column 1.
        builder.add(closeButton, constraints.xy(3, 1));

        editButton = new JButton(AdminClient.rb.getString("EXTRAMENU_DLG_EDIT_BTN"));
        editButton.setMnemonic(AdminClient.rb.getString("EXTRAMENU_DLG_EDIT_BTN_MNC").charAt(0));
        // Buttons other than Close and Import start disabled; the selection listener turns them on
        // once a node is selected.
        editButton.setEnabled(false);
        builder.add(editButton, constraints.xy(3, 3));

        createMenuButton = new JButton(AdminClient.rb.getString("EXTRAMENU_DLG_CREATE_MENU_BTN"));
        createMenuButton.setMnemonic(AdminClient.rb.getString("EXTRAMENU_DLG_CREATE_MENU_BTN_MNC").charAt(0));
        createMenuButton.setEnabled(false);
        builder.add(createMenuButton, constraints.xy(3, 5));

        createMenuItemButton = new JButton(AdminClient.rb.getString("EXTRAMENU_DLG_CREATE_MENUITEM_BTN"));
        createMenuItemButton.setMnemonic(AdminClient.rb.getString("EXTRAMENU_DLG_CREATE_MENUITEM_BTN_MNC").charAt(0));
        createMenuItemButton.setEnabled(false);
        builder.add(createMenuItemButton, constraints.xy(3, 7));

        deleteButton = new JButton(AdminClient.rb.getString("EXTRAMENU_DLG_DELETE_BTN"));
        deleteButton.setMnemonic(AdminClient.rb.getString("EXTRAMENU_DLG_DELETE_BTN_MNC").charAt(0));
        deleteButton.setEnabled(false);
        builder.add(deleteButton, constraints.xy(3, 9));

        upButton = new JButton(AdminClient.rb.getString("EXTRAMENU_DLG_UP_BTN"));
        upButton.setMnemonic(AdminClient.rb.getString("EXTRAMENU_DLG_UP_BTN_MNC").charAt(0));
        upButton.setEnabled(false);
        builder.add(upButton, constraints.xy(3, 11));

        downButton = new JButton(AdminClient.rb.getString("EXTRAMENU_DLG_DOWN_BTN"));
        downButton.setMnemonic(AdminClient.rb.getString("EXTRAMENU_DLG_DOWN_BTN_MNC").charAt(0));
        downButton.setEnabled(false);
        builder.add(downButton, constraints.xy(3, 13));

        importButton = new JButton(AdminClient.rb.getString("EXTRAMENU_DLG_COPY_BTN"));
        importButton.setMnemonic(AdminClient.rb.getString("EXTRAMENU_DLG_COPY_BTN_MNC").charAt(0));
        // Import starts enabled because the initial selection is the root, where copying menus is
        // allowed.
        importButton.setEnabled(true);
        builder.add(importButton, constraints.xy(3, 15));

        // Und nun an den Buttons die gewuenschten Funktionen anlegen
        closeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onClose();
            }
        });

        editButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onEdit();
            }
        });

        createMenuButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onCreateMenu();
            }
        });

        createMenuItemButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onCreateMenuItem();
            }
        });

        deleteButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onDelete();
            }
        });

        // Up and Down share onMove; the boolean chooses the direction.
        upButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onMove(true);
            }
        });

        downButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onMove(false);
            }
        });

        importButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onImport();
            }
        });

        // Das Panel erzeugen
        JPanel dialogPane = builder.getPanel();
        // The panel built by the form builder becomes the dialog's only content.
        this.getContentPane().add(dialogPane);


        // Selecting row 0, the root, fires the listener once, so the buttons start in the root
        // state with only the create buttons enabled.
        extraMenusTree.setSelectionInterval(0,0);
        extraMenusTree.requestFocus();
        // Nun noch wie immer den Default-Button setzen:
        // hier mit ENTER zu betaetigen:
        this.getRootPane().setDefaultButton(closeButton);
        // Fenstergroesse brauchen wir hier nicht mehr von Hand zu ermitteln,
        // das weiss das Layout selbst am besten ...
        this.pack();

        // Eigentlich sollen die Dialogfenster immer auf Bildschirm zentriert werden:
        int width = 600;
        // The same 600 by 400 size passed to ScreenUtil.center is also set as the minimum size, so
        // the user cannot shrink the dialog below it.
        int height = 400;
        ScreenUtil.center(this, width, height);
        this.setMinimumSize(new Dimension(width, height));
    }

    /**
     * Wurde der Schliessen Button betaetigt, dann wird das Objekt hier freigegeben
     */
    private void onClose()
    {
    	// Releases the workspace opened in the constructor before the window is disposed; ESC goes
    	// through the same path via performESCAction.
    	this.ParentContainer.getWorkspaceModel().closeWorkspace(wsInfo);
        this.dispose();
    }

    /**
     * Wurde der Edit Button betaetigt, das Menu Objekt bearbeitet
     */
    private void onEdit()
    {
        // Edit is only enabled for a single non-root selection, but the node is checked again
        // because the handler reads the tree state directly.
        MenuTreeNode obj = (MenuTreeNode) extraMenusTree.getLastSelectedPathComponent();
        if (obj == null)
            return;
        // Wenn die Root markiert wurde, kann nur die create Operation funktionieren
        if (obj.getLevel() == 0)
            return;
        MenuTreeNode parent = (MenuTreeNode) obj.getParent();
        if (parent == null)
            return;
        // The index is kept so that the node at the same position can be reselected after the tree
        // has been rebuilt.
        int pos = parent.getIndex(obj);
        // Es handelt sich um ein Menu Item

        if (obj.isLeaf())
        {
            IExtraMenuItem obj2 = null;
            // Leaves directly under the root carry an EXTRAMENU_INFO, while leaves inside a folder
            // carry an EXTRAMENUITEM_INFO whose object sits one level deeper under extramenu; both
            // are narrowed to a menu item.
            if (parent.isRoot())
                obj2 = IExtraMenuItemHelper.narrow(((EXTRAMENU_INFO) obj.getInfoObject()).appservbase.base.obj);
            else
                obj2 = IExtraMenuItemHelper.narrow(((EXTRAMENUITEM_INFO) obj.getInfoObject()).extramenu.appservbase.base.obj);

            // Menu Item Dialog zum Bearbeiten anlegen
            CreateMenuItemDialog createDialog = new CreateMenuItemDialog(UserDefinedMenusDialog.this, obj2);
            // The tree is reloaded only after setVisible returns, so it picks up whatever the item
            // dialog changed on the server.
            createDialog.setVisible(true);
            try
            {
                // Baum neu aufbauen
                treeModel.reload();
                // parent neu laden
                treeModel.reload(parent);
                // Assumes the edited item still sits at the same index under the same parent after
                // the reload.
                MenuTreeNode temp = (MenuTreeNode) parent.getChildAt(pos);
                TreePath path = new TreePath(treeModel.getPathToRoot(temp));
                extraMenusTree.setSelectionPath(path);
                extraMenusTree.requestFocus();
                // alle Exceptions abfangen
            }
            catch (IParamError ex)
            {
                // Each server exception is reported the same way: a localized error title and the
                // exception's Text field.
                String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
                AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
            }
            catch (IConstraintViolation ex)
            {
                String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
                AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
            }
            catch (IAccessDenied ex)
            {
                String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
                AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
            }
            catch (INotFound ex)
            {
                String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
                AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
            }
            catch (INoPrivilege ex)
            {
                String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
                AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
            }
            catch (IFatalError ex)
            {
                String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
                AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
            }
            catch (IInvalidObjectReference ex)
            {
                String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
                AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
            }
            catch (ITransactionRolledback ex)
            {
                String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
                AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
            }
            catch (IUnknownError ex)
            {
                String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
                AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
            }
            catch (IBadInvocationOrder ex)
            {
                String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
                AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
            }
            catch (org.omg.CORBA.SystemException ex)
            {
                String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
                // CORBA system exceptions have no Text field, so their toString is shown through
                // the overload that takes no owner window.
                AdminClient.showErrorDialog(sTitle, ex.toString());
            }


        }
        // Es handelt sich um ein Menu
        else
        {
            IExtraMenuFolder iFolder = null;
            // Non-leaf nodes carry an EXTRAMENU_INFO whose object is narrowed to a menu folder for
            // the edit dialog.
            iFolder = IExtraMenuFolderHelper.narrow (((EXTRAMENU_INFO)obj.getInfoObject()).appservbase.base.obj);

            // ein MenueDialog zum Bearbeiten anlegen
            CreateMenuDialog createDialog = new CreateMenuDialog(UserDefinedMenusDialog.this, iFolder);
            createDialog.setVisible(true);

            // Only the full reload is done here; the folder is then reselected by its remembered
            // index under the parent.
            try
            {
                // Der Treemodel wird neu aufgebaut
                treeModel.reload();
                MenuTreeNode temp = (MenuTreeNode) parent.getChildAt(pos);
                TreePath path = new TreePath(treeModel.getPathToRoot(temp));
                extraMenusTree.setSelectionPath(path);
                extraMenusTree.requestFocus();
            }
            catch(IParamError ex)
            {
                String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
                AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
            }
            catch (IConstraintViolation ex)
            {
                String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
                AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
            }
            catch (IAccessDenied ex)
            {
                String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
                AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
            }
            catch (INotFound ex)
            {
                String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
                AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
            }
            catch (INoPrivilege ex)
            {
                String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
                AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
            }
            catch (IFatalError ex)
            {
                String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
                AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
            }
            catch (IInvalidObjectReference ex)
            {
                String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
                AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
            }
            catch (ITransactionRolledback ex)
            {
                String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
                AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
            }
            catch (IUnknownError ex)
            {
                String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
                AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
            }
            catch (IBadInvocationOrder ex)
            {
                String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
                AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
            }
            catch (org.omg.CORBA.SystemException ex)
            {
                String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
                AdminClient.showErrorDialog(sTitle, ex.toString());
            }
        }
    }

    /**
     * Wurde der Delete Button betaetigt, wird das entsprechende Objekt geloescht
     */
    private void onDelete()
    {
        // Es ist ein einzelnes Objekt selektiert
        if (extraMenusTree.getSelectionCount() == 1)
        {
            // A single selected folder is handled here with its own confirmation; a single leaf
            // falls through to the leaf deletion below.
            MenuTreeNode obj = (MenuTreeNode) extraMenusTree.getLastSelectedPathComponent();
            if (obj == null)
                return;
            // Da im Baum Menu Containerobjekte bis zur Root nie markiert werden koennen,
            // brauchen diese nicht abgefragt zu werden
            if (!obj.isLeaf())
            {
                // A folder without a parent is not deleted; the node at the top of the tree falls
                // into this case.
                MenuTreeNode parent = (MenuTreeNode) obj.getParent();
                if (parent == null)
                    return;

                // The confirmation text is a printf-style pattern that receives the folder's name.
                String sText = AdminClient.rb.getString("MENU_DELETE_DLG_TEXT");
                String sTitle = AdminClient.rb.getString("MENU_DELETE_DLG_TITLE");
                // Geloescht werden nur MenuFolder object
                // Abfragescreen
                if (JOptionPane.showConfirmDialog(UserDefinedMenusDialog.this, new PrintfFormat(sText).sprintf(obj.getName()), sTitle, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
                {
                    try
                    {
                        // Je nachdem, welches Objekt vorliegt, muss entweder der MenuFolder oder das ExtraMenu geloescht werden
                        if (EXTRAMENUFOLDER_INFO.class.isInstance(obj.getInfoObject()))
                        {
                            // A folder node can carry either an EXTRAMENUFOLDER_INFO or an
                            // EXTRAMENU_INFO, and each needs its own narrow and Delete call; a
                            // node with any other info type is left untouched.
                            IExtraMenuFolder iFolder = IExtraMenuFolderHelper.narrow (((EXTRAMENUFOLDER_INFO)obj.getInfoObject()).extramenu.appservbase.base.obj );
                            iFolder.Delete();
                        }
                        else if (EXTRAMENU_INFO.class.isInstance(obj.getInfoObject()))
                        {
                            IExtraMenu iMenu = IExtraMenuHelper.narrow (((EXTRAMENU_INFO)obj.getInfoObject()).appservbase.base.obj);
                            iMenu.Delete();
                        }
                    }
                    catch (IConstraintViolation ex)
                    {
                        String s = AdminClient.rb.getString("ERR_DLG_TITLE");
                        AdminClient.showErrorDialog(UserDefinedMenusDialog.this, s, ex.Text);
                    }
                    catch (IAccessDenied ex)
                    {
                        String s = AdminClient.rb.getString("ERR_DLG_TITLE");
                        AdminClient.showErrorDialog(UserDefinedMenusDialog.this, s, ex.Text);
                    }
                    catch (INotFound ex)
                    {
                        String s = AdminClient.rb.getString("ERR_DLG_TITLE");
                        AdminClient.showErrorDialog(UserDefinedMenusDialog.this, s, ex.Text);
                    }
                    catch (INoPrivilege ex)
                    {
                        String s = AdminClient.rb.getString("ERR_DLG_TITLE");
                        AdminClient.showErrorDialog(UserDefinedMenusDialog.this, s, ex.Text);
                    }
                    catch (IFatalError ex)
                    {
                        String s = AdminClient.rb.getString("ERR_DLG_TITLE");
                        AdminClient.showErrorDialog(UserDefinedMenusDialog.this, s, ex.Text);
                    }
                    catch (IInvalidObjectReference ex)
                    {
                        String s = AdminClient.rb.getString("ERR_DLG_TITLE");
                        AdminClient.showErrorDialog(UserDefinedMenusDialog.this, s, ex.Text);
                    }
                    catch (ITransactionRolledback ex)
                    {
                        String s = AdminClient.rb.getString("ERR_DLG_TITLE");
                        AdminClient.showErrorDialog(UserDefinedMenusDialog.this, s, ex.Text);
                    }
                    catch (IUnknownError ex)
                    {
                        String s = AdminClient.rb.getString("ERR_DLG_TITLE");
                        AdminClient.showErrorDialog(UserDefinedMenusDialog.this, s, ex.Text);
                    }
                    catch (IBadInvocationOrder ex)
                    {
                        String s = AdminClient.rb.getString("ERR_DLG_TITLE");
                        AdminClient.showErrorDialog(UserDefinedMenusDialog.this, s, ex.Text);
                    }
                    // Runs after both success and a reported error, since the catch blocks fall
                    // through, so the tree is always refreshed from the server.
                    nextSelectionAfterDelete(obj);
                }
                // Abbrechen
                else
                    return;
                // Ends the folder path so the leaf-deletion code below is not reached for the same
                // node.
                return;
            }
        }
        // Ansonsten duerfen nur Blaetter entfernt werden
        if (!isOnlyLeafs())
            return;
            
        // From here on all selected nodes are leaves, whether one or several were selected.
        String sTitle = AdminClient.rb.getString("ENUMTYPE_DELETE_DLG_TITLE");
        String sText = "";

        // With several rows the generic multi-delete text is used; a single leaf gets the text
        // with its name filled in.
        if (extraMenusTree.getSelectionCount() > 1)
        {
            sText = AdminClient.rb.getString("UDA_DELETE_DLG_TEXT_MULTI");
        }
        else
        {
            MenuTreeNode obj = (MenuTreeNode) extraMenusTree.getLastSelectedPathComponent();
            if (obj == null)
                return;
            sText = AdminClient.rb.getString("UDA_DELETE_DLG_TEXT");
            sText = new PrintfFormat(sText).sprintf(obj.getName());
        }
        if (JOptionPane.showConfirmDialog(UserDefinedMenusDialog.this, sText, sTitle, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
            return;


        // Ein ausgewaehltes Objekt ist zu loeschen
        MenuTreeNode obj = null;
        MenuTreeNode parent = null;
        // Each selected path is deleted with its own server call; an error on one item is shown
        // and the loop continues with the next.
        TreePath[] path = extraMenusTree.getSelectionPaths();
        // durchlaeuft alle markierten Objecte und loescht diese
        for (int i = 0; i < path.length; i++)
        {
            obj = (MenuTreeNode) path[i].getLastPathComponent();
            // A null node or parent ends the whole delete without refreshing the tree, so later
            // items are not deleted.
            if (obj == null)
                return;
            parent = (MenuTreeNode) obj.getParent();
            if (parent == null)
                return;
            // Je nach Objekttyp wird das MenuItem oder das ExtraMenu geloescht
            try
            {
                // Items inside a folder carry EXTRAMENUITEM_INFO with the object under extramenu;
                // items directly under the root carry EXTRAMENU_INFO and are deleted as extra
                // menus.
                if (EXTRAMENUITEM_INFO.class.isInstance(obj.getInfoObject()))
                {
                    IExtraMenuItem iItem = IExtraMenuItemHelper.narrow (((EXTRAMENUITEM_INFO)obj.getInfoObject()).extramenu.appservbase.base.obj);
                    iItem.Delete();
                }
                else
                {
                    if (EXTRAMENU_INFO.class.isInstance(obj.getInfoObject()))
                    {
                        IExtraMenu iMenu = IExtraMenuHelper.narrow (((EXTRAMENU_INFO)obj.getInfoObject()).appservbase.base.obj);
                        iMenu.Delete();
                    }
                }
            }
            catch (IConstraintViolation ex)
            {
                String s = AdminClient.rb.getString("ERR_DLG_TITLE");
                AdminClient.showErrorDialog(UserDefinedMenusDialog.this, s, ex.Text);
            }
            catch (IAccessDenied ex)
            {
                String s = AdminClient.rb.getString("ERR_DLG_TITLE");
                AdminClient.showErrorDialog(UserDefinedMenusDialog.this, s, ex.Text);
            }
            catch (INotFound ex)
            {
                String s = AdminClient.rb.getString("ERR_DLG_TITLE");
                AdminClient.showErrorDialog(UserDefinedMenusDialog.this, s, ex.Text);
            }
            catch (INoPrivilege ex)
            {
                String s = AdminClient.rb.getString("ERR_DLG_TITLE");
                AdminClient.showErrorDialog(UserDefinedMenusDialog.this, s, ex.Text);
            }
            catch (IFatalError ex)
            {
                String s = AdminClient.rb.getString("ERR_DLG_TITLE");
                AdminClient.showErrorDialog(UserDefinedMenusDialog.this, s, ex.Text);
            }
            catch (IInvalidObjectReference ex)
            {
                String s = AdminClient.rb.getString("ERR_DLG_TITLE");
                AdminClient.showErrorDialog(UserDefinedMenusDialog.this, s, ex.Text);
            }
            catch (ITransactionRolledback ex)
            {
                String s = AdminClient.rb.getString("ERR_DLG_TITLE");
                AdminClient.showErrorDialog(UserDefinedMenusDialog.this, s, ex.Text);
            }
            catch (IUnknownError ex)
            {
                String s = AdminClient.rb.getString("ERR_DLG_TITLE");
                AdminClient.showErrorDialog(UserDefinedMenusDialog.this, s, ex.Text);
            }
            catch (IBadInvocationOrder ex)
            {
                String s = AdminClient.rb.getString("ERR_DLG_TITLE");
                AdminClient.showErrorDialog(UserDefinedMenusDialog.this, s, ex.Text);
            }
        }
        // Only the last processed node decides the new selection; its parent is reloaded, which
        // also shows earlier deletions under that parent.
        nextSelectionAfterDelete(obj);
    }


    /**
     * Picks a selection after a delete. It reloads the parent and selects, in order of preference,
     * the child now at the deleted node's old index, the new last child, or the parent itself.
     */
    private void nextSelectionAfterDelete(MenuTreeNode obj)
    {
        if (obj == null)
            return;
        MenuTreeNode parent = (MenuTreeNode) obj.getParent();
        if (parent == null)
            return;
        // The index must be read before the reload, because afterwards the deleted node is no
        // longer among the parent's children.
        int pos = parent.getIndex(obj);
        try
        {
            // Parent neu laden
            treeModel.reload(parent);
            // Example: deleting index 2 of three children leaves size 2, so pos 2 > 1 and the last
            // child at index 1 is selected; deleting the only child leaves size 0, temp stays null
            // and the parent is selected.
            int size = parent.getChildCount();
            MenuTreeNode temp = null;
            if (pos <= (size - 1))
            {
                try
                {
                    temp = (MenuTreeNode) parent.getChildAt(pos);
                }
                catch (ArrayIndexOutOfBoundsException ex){ temp = null;}
            }
            else if (size > 0)
                temp= (MenuTreeNode) parent.getChildAt(size - 1);
            if (temp != null)
                parent = temp;
            TreePath path = new TreePath(treeModel.getPathToRoot(parent));
            extraMenusTree.setSelectionPath(path);
            extraMenusTree.requestFocus();
        }
        catch(IParamError ex)
        {
            String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
            AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
        }
        catch (IConstraintViolation ex)
        {
            String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
            AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
        }
        catch (IAccessDenied ex)
        {
            String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
            AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
        }
        catch (INotFound ex)
        {
            String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
            AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
        }
        catch (INoPrivilege ex)
        {
            String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
            AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
        }
        catch (IFatalError ex)
        {
            String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
            AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
        }
        catch (IInvalidObjectReference ex)
        {
            String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
            AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
        }
        catch (ITransactionRolledback ex)
        {
            String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
            AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
        }
        catch (IUnknownError ex)
        {
            String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
            AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
        }
        catch (IBadInvocationOrder ex)
        {
            String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
            AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
        }
    }

    /**
     * Wurde der Create Menu Button betaetigt, wird der Dialog zum Erstellen des
     * MenuFolder oder ExtraMenu geoeffnet
     */
    private void onCreateMenu()
    {
        // Menus are only created from the root or a top-level node; deeper selections do nothing.
        MenuTreeNode obj = (MenuTreeNode) extraMenusTree.getLastSelectedPathComponent();
        if (obj == null)
            return;
        // Es ist nur ein Menu und kein Menu Item vorhanden
        if (obj.getLevel() <= 1)
        {
            // Der Dialog wird angelegt
            CreateMenuDialog createDialog = new CreateMenuDialog(UserDefinedMenusDialog.this, wsInfo.obj);
            createDialog.setVisible(true);

            // Der gesamte Tree wird neu aufgebaut
            try
            {
                treeModel.reload();
                // After the full rebuild the root is selected again, which also resets the buttons
                // to the root state.
                extraMenusTree.setSelectionInterval(0,0);
            }
            catch(IParamError ex)
            {
                String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
                AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
            }
            catch (IConstraintViolation ex)
            {
                String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
                AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
            }
            catch (IAccessDenied ex)
            {
                String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
                AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
            }
            catch (INotFound ex)
            {
                String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
                AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
            }
            catch (INoPrivilege ex)
            {
                String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
                AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
            }
            catch (IFatalError ex)
            {
                String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
                AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
            }
            catch (IInvalidObjectReference ex)
            {
                String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
                AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
            }
            catch (ITransactionRolledback ex)
            {
                String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
                AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
            }
            catch (IUnknownError ex)
            {
                String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
                AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
            }
            catch (IBadInvocationOrder ex)
            {
                String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
                AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
            }
            return;
        }
    }

    /**
     * Wurde der Create Menu Item Button betaetigt, wird der Dailog zum Erstellen des MenuItems geoefnet
     */
    private void onCreateMenuItem()
    {
        // Like onCreateMenu, only the root or a top-level node is acted on.
        MenuTreeNode obj = (MenuTreeNode) extraMenusTree.getLastSelectedPathComponent();
        if (obj == null)
            return;
        if (obj.getLevel() <= 1)
        {


            // Picks the container for the new item: the workspace for the root or a leaf under the
            // root, otherwise the menu folder narrowed from an EXTRAMENU_INFO.
            CreateMenuItemDialog createDialog = null;
            // Es ist ein MenueItem selektiert
            if (obj.isLeaf() && obj.getParent() != null)
            {
                // Das selektierte MenueItem kommt aus der Root
                if (((MenuTreeNode) obj.getParent()).isRoot())
                {
                    createDialog = new CreateMenuItemDialog(UserDefinedMenusDialog.this, wsInfo.obj);
                }
                // Das selektierte MenueItem kommt aus dem MenuFolder
                else
                {
                    EXTRAMENU_INFO info = (EXTRAMENU_INFO) ((MenuTreeNode)obj.getParent()).getInfoObject();
                    IExtraMenuFolder folder = IExtraMenuFolderHelper.narrow (info.appservbase.base.obj);
                    createDialog = new CreateMenuItemDialog(UserDefinedMenusDialog.this, folder);
                }
            }
            else
            {
                // Ein Ordner wurde direkt selektiert
                if (!obj.isLeaf())
                {
                    // Der selektierte Ordner ist die Root
                    if (obj.isRoot())
                    {
                        createDialog = new CreateMenuItemDialog(UserDefinedMenusDialog.this, wsInfo.obj);
                    }
                    // Der selektierte Ordner ist ein MenuFolder
                    else
                    {
                        EXTRAMENU_INFO info = (EXTRAMENU_INFO) obj.getInfoObject();
                        IExtraMenuFolder folder = IExtraMenuFolderHelper.narrow (info.appservbase.base.obj);
                        createDialog = new CreateMenuItemDialog(UserDefinedMenusDialog.this, folder);
                    }
                }
            }

            // Stays null when no case above matched, and then no dialog is shown, but the node is
            // still reloaded.
            if (createDialog != null)
                createDialog.setVisible(true);

            try
            {
                // The path is built before reload(obj) and used afterwards to reselect the same
                // node.
                TreePath path = new TreePath(treeModel.getPathToRoot(obj));
                treeModel.reload(obj);
                extraMenusTree.setSelectionPath(path);
                extraMenusTree.requestFocus();
            }
            catch(IParamError ex)
            {
                String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
                AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
            }
            catch (IConstraintViolation ex)
            {
                String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
                AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
            }
            catch (IAccessDenied ex)
            {
                String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
                AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
            }
            catch (INotFound ex)
            {
                String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
                AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
            }
            catch (INoPrivilege ex)
            {
                String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
                AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
            }
            catch (IFatalError ex)
            {
                String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
                AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
            }
            catch (IInvalidObjectReference ex)
            {
                String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
                AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
            }
            catch (ITransactionRolledback ex)
            {
                String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
                AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
            }
            catch (IUnknownError ex)
            {
                String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
                AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
            }
            catch (IBadInvocationOrder ex)
            {
                String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
                AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
            }
            return;
        }
    }

    /**
     * Wurde der Up oder Down Button betaetigt, wird die entspechende Item Objekt im Baum nach oben
     * oder nach unten verschoben
     */
    private void onMove(boolean up)
    {
        // Holds the sibling after which the selected node is placed. Example with children A, B,
        // C, D: moving C (index 2) up passes A (index 0) and gives A, C, B, D; moving B (index 1)
        // down passes C (index 2) and gives the same order.
        MenuTreeNode parent = null;
        IAppServBase iAppServAfter = null;

        MenuTreeNode obj = (MenuTreeNode) extraMenusTree.getLastSelectedPathComponent();
        parent = (MenuTreeNode) obj.getParent();
        IExtraMenuFolder iFolder = null;
        if (obj == null)
            return;
        try
        {
            // Parent ist die Root und es wurde ein Menu markiert
            if (parent.isRoot())
            {
                // Dann muss zuerst die Position ermittelt werden
                int pos = parent.getIndex(obj);
                if (up)
                {
                    // Moving up from index 1 leaves iAppServAfter null, which is the value passed
                    // when the node should become the first child.
                    if (pos > 1)
                        iAppServAfter = IExtraMenuHelper.narrow (((EXTRAMENU_INFO) (((MenuTreeNode)(parent.getChildAt(pos-2))).getInfoObject())).appservbase.base.obj);
                }
                else
                    iAppServAfter = IExtraMenuHelper.narrow (((EXTRAMENU_INFO) (((MenuTreeNode)(parent.getChildAt(pos+1))).getInfoObject())).appservbase.base.obj);

                // Wenn ein MenuFolder vorhanden ist, die Methode gleich bei diesem aufrufen
                if (iFolder != null)
                {
                    IExtraMenuItem[] iExtraMenuItem =  new IExtraMenuItem[1];
                    iExtraMenuItem[0] = IExtraMenuItemHelper.narrow (((EXTRAMENU_INFO) (obj.getInfoObject())).appservbase.base.obj);
                    iFolder.MoveExtraMenuItems(iExtraMenuItem, iAppServAfter);
                }
                // Wenn nicht, muss der Catalog angesprochen werden
                else
                {
                    // Top-level nodes are reordered through the workspace's extra menu catalog,
                    // with the node narrowed from its EXTRAMENU_INFO.
                    IExtraMenu[] iExtraMenu = new IExtraMenu[1];
                    iExtraMenu[0] = IExtraMenuHelper.narrow (((EXTRAMENU_INFO) (obj.getInfoObject())).appservbase.base.obj);
                    wsInfo.obj.GetExtraMenuCatalog().MoveExtraMenus(iExtraMenu, iAppServAfter);
                }
            }
            // Parent ist ein MenuFolder und es wurde ein MenuItem markiert
            else
            {
                // Inside a folder the item comes from its EXTRAMENUITEM_INFO, and the folder that
                // performs the move is narrowed from the parent's EXTRAMENU_INFO.
                IExtraMenuItem[] iExtraMenuItem =  new IExtraMenuItem[1];
                iExtraMenuItem[0] = IExtraMenuItemHelper.narrow (((EXTRAMENUITEM_INFO) (obj.getInfoObject())).extramenu.appservbase.base.obj);
                int pos = parent.getIndex(obj);
                if (up)
                {
                    // Index 1 moving up becomes the first item, so null is passed as the
                    // predecessor.
                    if (pos == 1)
                    {
                        iAppServAfter = null;
                        iFolder = IExtraMenuFolderHelper.narrow (((EXTRAMENU_INFO) (parent.getInfoObject())).appservbase.base.obj);
                    }
                    else if (pos > 1)
                    {
                        iAppServAfter = IExtraMenuItemHelper.narrow (((EXTRAMENUITEM_INFO) (((MenuTreeNode)parent.getChildAt(pos-2)).getInfoObject())).extramenu.appservbase.base.obj);
                        iFolder = IExtraMenuFolderHelper.narrow (((EXTRAMENU_INFO) (parent.getInfoObject())).appservbase.base.obj);
                    }
                }
                else
                {
                    // Moving down places the item after its next sibling, index pos + 1; the Down
                    // button is only enabled when that sibling exists.
                    iAppServAfter = IExtraMenuItemHelper.narrow (((EXTRAMENUITEM_INFO) (((MenuTreeNode)parent.getChildAt(pos+1)).getInfoObject())).extramenu.appservbase.base.obj);
                    iFolder = IExtraMenuFolderHelper.narrow (((EXTRAMENU_INFO) (parent.getInfoObject())).appservbase.base.obj);
                }
                if (iFolder != null)
                    iFolder.MoveExtraMenuItems(iExtraMenuItem, iAppServAfter);
                else
                    wsInfo.obj.GetExtraMenuCatalog().MoveExtraMenuItems(iExtraMenuItem, iAppServAfter);
            }
            // Only the parent's subtree is refreshed, then the moved node is reselected through
            // its path so the move buttons are recomputed for its new index.
            treeModel.reload(parent);
            TreePath path = new TreePath(treeModel.getPathToRoot(obj));
            extraMenusTree.setSelectionPath(path);
            extraMenusTree.requestFocus();
        }
        catch (IParamError ex)
        {
            String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
            AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
        }
        catch (IConstraintViolation ex)
        {
            String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
            AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
        }
        catch (IAccessDenied ex)
        {
            String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
            AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
        }
        catch (INotFound ex)
        {
            String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
            AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
        }
        catch (INoPrivilege ex)
        {
            String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
            AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
        }
        catch (IFatalError ex)
        {
            String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
            AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
        }
        catch (IInvalidObjectReference ex)
        {
            String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
            AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
        }
        catch (ITransactionRolledback ex)
        {
            String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
            AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
        }
        catch (IUnknownError ex)
        {
            String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
            AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
        }
        catch (IBadInvocationOrder ex)
        {
            String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
            AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
        }
    }

    /**
     * Wurde der Import Button betaetigt, wird das Fenster zum Importieren geoeffnet
     */
    private void onImport()
    {
        try
        {
            // The copy dialog is owned by the main window rather than this dialog and works on the
            // same workspace description.
            CopyUserDefinedMenuDialog copyDialog = new CopyUserDefinedMenuDialog((Frame) ParentContainer, true, workspaceInfo);
            copyDialog.setVisible(true);
            // Der gesamte Tree wird neu aufgebaut
            treeModel.reload();
            extraMenusTree.setSelectionInterval(0,0);
        }
        catch(IParamError ex)
        {
            String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
            AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
        }
        catch (IConstraintViolation ex)
        {
            String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
            AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
        }
        catch (IAccessDenied ex)
        {
            String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
            AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
        }
        catch (INotFound ex)
        {
            String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
            AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
        }
        catch (INoPrivilege ex)
        {
            String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
            AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
        }
        catch (IFatalError ex)
        {
            String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
            AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
        }
        catch (IInvalidObjectReference ex)
        {
            String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
            AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
        }
        catch (ITransactionRolledback ex)
        {
            String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
            AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
        }
        catch (IUnknownError ex)
        {
            String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
            AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
        }
        catch (IBadInvocationOrder ex)
        {
            String sTitle = AdminClient.rb.getString("ERR_DLG_TITLE");
            AdminClient.showErrorDialog(UserDefinedMenusDialog.this, sTitle, ex.Text);
        }
    }

    /**
     * Diese Methode stellt fest, ob die ausgewaehlten Objekte Blaetter sind.
     * Wenn ja, wird true returned, wenn nicht, dann false
     * @return Wenn alle Objekte Blaetter sind, dann true, sonst false
     */
    private boolean isOnlyLeafs()
    {
        // Returns true only when every selected node is a leaf; the listener uses it for multiple
        // selection and onDelete uses it before deleting leaves.
        TreePath[] path = extraMenusTree.getSelectionPaths();
        for (int i = 0; i < path.length; i++)
        {
            TreeNode obj = (TreeNode) path[i].getLastPathComponent();
            // Wenn ein selektiertes Objekt kein Blatt ist, wird das abgebrochen
            if (! obj.isLeaf())
                return false;
        }
        // Alle selektierten Objekte sind Blaetter
        return true;
    }
    
	
    /**
     * Wird durch das Betaetigen der [ESC]-Taste darueber gefeuert den Dialog zu schliessen.
     * Entspricht damit dem Betaetigen des 'Schliessen' Buttons
     */
    protected void performESCAction()
    {
        // ESC takes the same path as the Close button, so the workspace is closed before the
        // dialog is disposed.
        onClose();
    }


    /**
     * Renders the menu tree in a plain 11-point Tahoma font, with the menu item picture for leaves
     * and the workspace picture for the root node.
     */
    private static class MyTreeCellRenderer extends DefaultTreeCellRenderer
    {
        private static final long serialVersionUID = 1L;
        /**
         * One font instance is created per renderer and reused for every cell.
         */
        private java.awt.Font plainFont = new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 11);

        /* (non-Javadoc)
         * @see javax.swing.tree.TreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree, java.lang.Object, boolean, boolean, boolean, int, boolean)
         */
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
        {
            // The default renderer first sets text, colours and its standard icons; the overrides
            // below replace only the font and icon.
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            setFont(plainFont);
            // Leaves get the menu item picture, loaded from a path relative to the working
            // directory on every call.
            if (leaf)
            {
                setIcon(new ImageIcon("pics/menuitem.gif"));
            }

            if (expanded)
            {

                EXTRAMENU_INFO extraMenuFolderInfo = (EXTRAMENU_INFO) ((MenuTreeNode) value).getInfoObject();
                if (extraMenuFolderInfo != null)
                {
                    if ("Test Ordner".compareTo(extraMenuFolderInfo.appservbase.base.name) == 0)
                        if (!leaf)
                        {
                            setIcon(new ImageIcon("pics/menuitem.gif"));
                            DefaultMutableTreeNode t = (DefaultMutableTreeNode) value;
                            tree.isExpanded(new TreePath(t));
                            String k = "Dummy";
                        }
                }
            }


            // The root check comes last so its workspace icon wins over any icon set above.
            if (((MenuTreeNode) value).isRoot())
            {
                setIcon(new ImageIcon("pics/workspaces.gif"));
            }
            // The renderer itself is the component returned for every cell, as with the default
            // renderer.
            return this;
        }
    }

}
