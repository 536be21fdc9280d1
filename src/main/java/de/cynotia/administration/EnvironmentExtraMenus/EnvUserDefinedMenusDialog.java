/*
 * Runs a dialog for administering environment-wide extra menus, shown as a tree of top-level
 * entries, folders and items held in an EnvMenuTreeModel that reads them through the session's
 * IAdministration. A selection listener turns the Edit, Create, Delete, Up, Down and Copy buttons
 * on or off to match what is selected. Each button handler either opens a sub-dialog or calls
 * Delete or a Move operation on the remote object narrowed from the selected node's info record.
 * After each change the handler reloads the model, or only the affected subtree, and restores a
 * sensible selection; nextSelectionAfterDelete picks the neighbour of a removed node. Remote
 * exceptions are caught in each handler and shown with their Text in an error dialog, so a failed
 * call leaves this dialog open.
 */
package de.cynotia.administration.EnvironmentExtraMenus;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.cynotia.administration.AdminClient;
import de.cynotia.administration.IAdminClient;
import de.cynotia.bitinterface.EXTRAMENUENVFOLDER_INFO;
import de.cynotia.bitinterface.EXTRAMENUENVITEM_INFO;
import de.cynotia.bitinterface.EXTRAMENUENV_INFO;
import de.cynotia.bitinterface.IAccessDenied;
import de.cynotia.bitinterface.IAdministration;
import de.cynotia.bitinterface.IBadInvocationOrder;
import de.cynotia.bitinterface.IBase;
import de.cynotia.bitinterface.IConstraintViolation;
import de.cynotia.bitinterface.IExtraMenuEnv;
import de.cynotia.bitinterface.IExtraMenuEnvFolder;
import de.cynotia.bitinterface.IExtraMenuEnvFolderHelper;
import de.cynotia.bitinterface.IExtraMenuEnvHelper;
import de.cynotia.bitinterface.IExtraMenuEnvItem;
import de.cynotia.bitinterface.IExtraMenuEnvItemHelper;
import de.cynotia.bitinterface.IFatalError;
import de.cynotia.bitinterface.IInvalidObjectReference;
import de.cynotia.bitinterface.INoPrivilege;
import de.cynotia.bitinterface.INotFound;
import de.cynotia.bitinterface.IParamError;
import de.cynotia.bitinterface.ITransactionRolledback;
import de.cynotia.bitinterface.IUnknownError;
import de.cynotia.util.EscapeDlg;
import de.cynotia.util.PrintfFormat;
import de.cynotia.util.ScreenUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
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

import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.SystemException;

/**
 * All state lives in Swing fields built once by initialize(); the handlers read the current tree
 * selection instead of keeping their own record of what is selected.
 */
public class EnvUserDefinedMenusDialog extends EscapeDlg {

  private static final long serialVersionUID = 4845916909885581813L;
  /**
   * Model shared by the tree and every handler; after each server-side change a handler calls
   * reload() or reload(node) on it so the tree shows the new state.
   */
  private EnvMenuTreeModel treeModel;
  /**
   * Session administration object; it feeds the tree model and is the reference passed to the
   * create and copy dialogs when a new entry belongs at top level.
   */
  private IAdministration administration = null;
  /**
   * Tree view over treeModel; every handler takes the node or nodes it works on from this tree's
   * selection.
   */
  private JTree extraMenusTree = null;
  private JButton closeButton = null;
  private JButton editButton = null;
  private JButton createMenuButton = null;
  private JButton createMenuItemButton = null;
  private JButton deleteButton = null;
  private JButton upButton = null;
  private JButton downButton = null;
  private JButton copyButton = null;
  /**
   * The AdminClient that opened the dialog; onCopy casts it to Frame to own the copy dialog.
   */
  private IAdminClient ParentContainer = null;

  public EnvUserDefinedMenusDialog(AdminClient parent) throws IParamError,
       IConstraintViolation, IAccessDenied, INotFound, INoPrivilege, IFatalError,
       IInvalidObjectReference, ITransactionRolledback, IUnknownError, IBadInvocationOrder, NO_PERMISSION {
    // The administration reference must be fetched before initialize(), because the tree model
    // built there reads the menus through it; any exception from that read escapes this
    // constructor to the caller.
    super(parent, true);
    ParentContainer = parent;
    administration = ParentContainer.getConnection().getCorbaSession().get_IAdministration();
    initialize();
  }

  /**
   * Builds the layout, the tree with its selection listener and the buttons, then wires each
   * button to its handler; exceptions raised while the tree model loads its data propagate out of
   * here unchanged.
   */
  private void initialize() throws IParamError, IConstraintViolation, IAccessDenied,
      INotFound, INoPrivilege, IFatalError, IInvalidObjectReference, ITransactionRolledback,
      IUnknownError, IBadInvocationOrder, NO_PERMISSION {

    // Column 1 holds the tree and grows with the window; column 3 holds the buttons after a 16dlu
    // gap. Rows alternate pref-sized content with 4dlu gaps, and the final gap row absorbs any
    // extra height.
    FormLayout layout = new FormLayout(
        "pref:grow, 16dlu, pref",
        "pref, 4dlu, pref, 4dlu, pref, 4dlu, pref, 4dlu, pref, 4dlu," +
        " pref, 4dlu, pref, 4dlu, pref, 4dlu:grow");

    PanelBuilder builder = new PanelBuilder(layout);
    builder.setDefaultDialogBorder();
    CellConstraints cc = new CellConstraints();

    // Setting up the components at first

    setTitle(AdminClient.rb.getString("EXTRAMENU_DLG_TITLE"));
    // The model is built with the administration and with the same localized label that titles the
    // separator above the tree.
    treeModel = new EnvMenuTreeModel(administration, AdminClient.rb.getString("EXTRAMENU_DLG_EXTRAMENUS_LBL"));
    extraMenusTree = new JTree(treeModel);
    // Contiguous ranges may be selected, which is what makes the multi-delete path in onDelete and
    // the isOnlyLeafs check reachable.
    extraMenusTree.getSelectionModel().setSelectionMode(TreeSelectionModel.CONTIGUOUS_TREE_SELECTION);
    extraMenusTree.setCellRenderer(new MyTreeCellRenderer());
    // Recomputes which buttons apply to the new selection; each branch returns after setting the
    // buttons it is responsible for, so the order of the checks decides the final state.
    extraMenusTree.addTreeSelectionListener(new
          TreeSelectionListener() {
        public void valueChanged(TreeSelectionEvent e) {
          // Copy starts enabled on every selection change and is disabled again further down only
          // for a single non-root node.
          copyButton.setEnabled(true);
          // With several nodes selected only Delete can apply, and only when every selected node
          // is a leaf, which is the same rule onDelete enforces before a multi-delete.
          if (extraMenusTree.getSelectionCount() > 1) {
             deleteButton.setEnabled(isOnlyLeafs());
             createMenuButton.setEnabled(false);
             createMenuItemButton.setEnabled(false);
             upButton.setEnabled(false);
             downButton.setEnabled(false);
             editButton.setEnabled(false);
             return;
          }
          // A null here means the selection was cleared; the buttons then keep whatever state they
          // had before.
          EnvMenuTreeNode v = (EnvMenuTreeNode)extraMenusTree.getLastSelectedPathComponent();
          if (v == null)
            return;
          // Level 0 is the root row: new menus and items can be created under it, but it cannot be
          // edited, deleted or moved.
          if (v.getLevel() == 0) {
            createMenuButton.setEnabled(true);
            createMenuItemButton.setEnabled(true);
            deleteButton.setEnabled(false);
            upButton.setEnabled(false);
            downButton.setEnabled(false);
            editButton.setEnabled(false);
            return;
          }
          editButton.setEnabled(true);
          deleteButton.setEnabled(true);
          // A leaf gets no create buttons, while a node with children enables both create buttons.
          if (v.isLeaf()) {
            createMenuButton.setEnabled(false);
            createMenuItemButton.setEnabled(false);
          }
          else {
            createMenuButton.setEnabled(true);
            createMenuItemButton.setEnabled(true);
            deleteButton.setEnabled(true);

          }
          // Up needs a sibling above and Down a sibling below; for example, at index 2 of 3
          // children Up is enabled and Down is not, since 2 is not less than 3 - 1.
          if (!v.isRoot()) {
            int index = v.getParent().getIndex(v);
            int children = v.getParent().getChildCount();
            if (index > 0)
              upButton.setEnabled(true);
            else
              upButton.setEnabled(false);
            if (index < children -1)
              downButton.setEnabled(true);
            else
              downButton.setEnabled(false);
            // Copy therefore stays enabled only while the root or several nodes are selected.
            copyButton.setEnabled(false);
          }
          else {
            upButton.setEnabled(false);
            downButton.setEnabled(false);
          }
          return;
        }
      });

    // The fixed preferred size gives the tree a starting area, and spanning rows 3 to 16 lets it
    // stretch alongside the whole button column.
    JScrollPane scrollPane1 = new JScrollPane(extraMenusTree);
    scrollPane1.setPreferredSize(new Dimension(150, 200));
    builder.add(scrollPane1, cc.xywh(1, 3, 1, 14));

    // The separator title and the Close button share row 1, so the tree starts level with the Edit
    // button in row 3.
    builder.addSeparator(AdminClient.rb.getString("EXTRAMENU_DLG_EXTRAMENUS_LBL"), cc.xy(1, 1));

    closeButton = new
              JButton(AdminClient.rb.getString("EXTRAMENU_DLG_CLOSE_BTN"));
          // Each mnemonic is the first character of its resource string, so an empty resource
          // value would throw StringIndexOutOfBoundsException while the dialog is being built.
          closeButton.setMnemonic(AdminClient.rb.getString("EXTRAMENU_DLG_CLOSE_BTN_MNC").charAt(0));
          builder.add(closeButton, cc.xy(3, 1));

    editButton = new
              JButton(AdminClient.rb.getString("EXTRAMENU_DLG_EDIT_BTN"));
          editButton.setMnemonic(AdminClient.rb.getString("EXTRAMENU_DLG_EDIT_BTN_MNC").charAt(0));
          // Edit and the buttons after it start disabled; the initial root selection at the end of
          // initialize fires the listener, which turns on the ones that apply.
          editButton.setEnabled(false);
          builder.add(editButton, cc.xy(3, 3));

    createMenuButton = new
              JButton(AdminClient.rb.getString("EXTRAMENU_DLG_CREATE_MENU_BTN"));
          createMenuButton.setMnemonic(AdminClient.rb.getString("EXTRAMENU_DLG_CREATE_MENU_BTN_MNC").charAt(0));
          createMenuButton.setEnabled(false);
          builder.add(createMenuButton, cc.xy(3, 5));

    createMenuItemButton = new
              JButton(AdminClient.rb.getString("EXTRAMENU_DLG_CREATE_MENUITEM_BTN"));
          createMenuItemButton.setMnemonic(AdminClient.rb.getString("EXTRAMENU_DLG_CREATE_MENUITEM_BTN_MNC").charAt(0));
          createMenuItemButton.setEnabled(false);
          builder.add(createMenuItemButton, cc.xy(3, 7));

    deleteButton = new
              JButton(AdminClient.rb.getString("EXTRAMENU_DLG_DELETE_BTN"));
          deleteButton.setMnemonic(AdminClient.rb.getString("EXTRAMENU_DLG_DELETE_BTN_MNC").charAt(0));
          deleteButton.setEnabled(false);
          builder.add(deleteButton, cc.xy(3, 9));

    upButton = new
              JButton(AdminClient.rb.getString("EXTRAMENU_DLG_UP_BTN"));
          upButton.setMnemonic(AdminClient.rb.getString("EXTRAMENU_DLG_UP_BTN_MNC").charAt(0));
          upButton.setEnabled(false);
          builder.add(upButton, cc.xy(3, 11));

    downButton = new
              JButton(AdminClient.rb.getString("EXTRAMENU_DLG_DOWN_BTN"));
          downButton.setMnemonic(AdminClient.rb.getString("EXTRAMENU_DLG_DOWN_BTN_MNC").charAt(0));
          downButton.setEnabled(false);
          builder.add(downButton, cc.xy(3, 13));

    copyButton = new JButton("Extra-Menüs kopieren...");
    copyButton = new JButton(AdminClient.rb.getString("EXTRAMENU_DLG_COPY_BTN"));
    copyButton.setMnemonic(AdminClient.rb.getString("EXTRAMENU_DLG_COPY_BTN_MNC").charAt(0));
    copyButton.setEnabled(true);

    // Registering event listener

    closeButton.addActionListener(new ActionListener() {
          // Each button only delegates to a handler method, keeping the remote calls and their
          // error handling out of the listeners.
          public void actionPerformed(ActionEvent e) {
            onClose();
          }
        });

    editButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            onEdit();
          }
        });

    createMenuButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            onCreateMenu();
          }
        });

    createMenuItemButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            onCreateMenuItem();
          }
        });

    deleteButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            onDelete();
          }
        });

    upButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            onMove(true);
          }
        });

    downButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            onMove(false);
          }
        });

    copyButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            onCopy();
          }
        });

    JPanel p = builder.getPanel();
    getContentPane().add(p);
    // Selecting row 0, the root, runs the selection listener once so the button states match the
    // tree before the dialog is shown.
    extraMenusTree.setSelectionInterval(0, 0);
    extraMenusTree.requestFocus();
    // Enter triggers Close through the default button.
    this.getRootPane().setDefaultButton(closeButton);
    this.pack();
    // Packing first gives the dialog a size from the layout; ScreenUtil.center is then called with
    // 800 by 450 to place the window.
    ScreenUtil.center(this, 800, 450);
  }

  /**
   * Closing only disposes the window; every change was already sent to the server by its own
   * handler, so nothing is left to save here.
   */
  private void onClose() {
    dispose();
  }

  /**
   * Opens the matching editor for the one selected node and, once it returns, reloads the tree and
   * reselects the node at the same position under its parent.
   */
  private void onEdit() {
    IExtraMenuEnvItem menuItem;
    IExtraMenuEnvFolder menuFolder;
    Object v = extraMenusTree.getLastSelectedPathComponent();
    if (v == null) {
      return;
    }

    // The root carries no server object to edit, so nothing happens for it.
    if(((EnvMenuTreeNode)v).getLevel() == 0) {
      return;
    }

    EnvMenuTreeNode parent = ((EnvMenuTreeNode)v).getParent();
    if (parent == null) {
      return;
    }

    // The position is captured before any reload so that the same slot can be reselected after the
    // model has been refreshed.
    int index = parent.getIndex((TreeNode)v);


    // A leaf's info record type depends on its depth: a leaf directly under the root carries an
    // EXTRAMENUENV_INFO whose base.obj is narrowed to the item, while a leaf inside a folder
    // carries an EXTRAMENUENVITEM_INFO that reaches the object through extramenuenv.base.obj.
    if ((((EnvMenuTreeNode)v).isLeaf())) {
      menuItem = null;
      if (parent.isRoot())
        menuItem = IExtraMenuEnvItemHelper.narrow
            (((EXTRAMENUENV_INFO)(((EnvMenuTreeNode)v).getInfoObject())).base.obj);
      else menuItem = IExtraMenuEnvItemHelper.narrow
            (((EXTRAMENUENVITEM_INFO)(((EnvMenuTreeNode)v).getInfoObject())).extramenuenv.base.obj);

      // The editor receives the narrowed remote item; the reload below only runs after setVisible
      // returns.
      CreateEnvMenuItemDialog dlg = new CreateEnvMenuItemDialog(this, menuItem);
      dlg.setVisible(true);

      try {
        // The whole model and then the parent's subtree are reloaded before the child at the saved
        // index is looked up, so the selection points at current nodes.
        treeModel.reload();
        treeModel.reload(parent);
        // getChildAt needs the saved index to still lie within the parent's children after the
        // reload.
        EnvMenuTreeNode node = (EnvMenuTreeNode)parent.getChildAt(index);
        TreePath path = new TreePath(treeModel.getPathToRoot(node));
        extraMenusTree.setSelectionPath(path);
        extraMenusTree.requestFocus();
      }
      catch (IParamError e ) {
        // Each remote failure is reported with its Text in an error dialog owned by this window;
        // the dialog itself stays open.
        AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
      }
      catch (IConstraintViolation e ) {
        AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
      }
      catch (IAccessDenied e ) {
        AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
      }
      catch (INotFound e ) {
        AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
      }
      catch (INoPrivilege e ) {
        AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
      }
      catch (IFatalError e ) {
        AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
      }
      catch (IInvalidObjectReference e ) {
        AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
      }
      catch (ITransactionRolledback e ) {
        AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
      }
      catch (IUnknownError e ) {
        AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
      }
      catch (IBadInvocationOrder e ) {
        AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
      }
      catch (SystemException e ) {
        // CORBA system exceptions carry no Text field, so their toString() is shown instead,
        // through the showErrorDialog overload that takes no owner window.
        AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.toString());
      }
    }


    else {
      // Any non-leaf is handled as a folder, narrowed from the base.obj of its EXTRAMENUENV_INFO,
      // and edited in the menu dialog rather than the item dialog.
      menuFolder = IExtraMenuEnvFolderHelper.narrow
            (((EXTRAMENUENV_INFO)(((EnvMenuTreeNode)v).getInfoObject())).base.obj);

      CreateEnvMenuDialog dlg = new CreateEnvMenuDialog(this, menuFolder);
      dlg.setVisible(true);

      try {
        // Unlike the leaf branch, only the full reload runs here before the saved index is
        // reselected.
        treeModel.reload();
        EnvMenuTreeNode node = (EnvMenuTreeNode)parent.getChildAt(index);
        TreePath path = new TreePath(treeModel.getPathToRoot(node));
        extraMenusTree.setSelectionPath(path);
        extraMenusTree.requestFocus();
      }
      catch (IParamError e ) {
        AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
      }
      catch (IConstraintViolation e ) {
        AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
      }
      catch (IAccessDenied e ) {
        AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
      }
      catch (INotFound e ) {
        AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
      }
      catch (INoPrivilege e ) {
        AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
      }
      catch (IFatalError e ) {
        AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
      }
      catch (IInvalidObjectReference e ) {
        AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
      }
      catch (ITransactionRolledback e ) {
        AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
      }
      catch (IUnknownError e ) {
        AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
      }
      catch (IBadInvocationOrder e ) {
        AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
      }
      catch (SystemException e ) {
        AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.toString());
      }
    }

  }


  /**
   * Deletes the selection after confirmation: a single node with children is deleted as a whole,
   * otherwise every selected node must be a leaf and each one is deleted with its own call.
   */
  private void onDelete() {
    Object v = null;
      // This branch handles exactly one selected node that has children; a single selected leaf
      // falls through to the leaf path below.
      if (extraMenusTree.getSelectionCount() == 1) {
        v = extraMenusTree.getLastSelectedPathComponent();
        if (v == null)
          return;
        if (!((TreeNode)v).isLeaf()) {
          // A node without a parent is the root, which cannot be deleted.
          if (((EnvMenuTreeNode)v).getParent() == null) {
            return;
          }
          String messageStr = AdminClient.rb.getString("MENU_DELETE_DLG_TEXT");
          String title = AdminClient.rb.getString("MENU_DELETE_DLG_TITLE");
          // The localized text is a printf-style pattern that PrintfFormat fills with the node's
          // name.
          int dlgAnswer = JOptionPane.showConfirmDialog(this,
                new PrintfFormat(messageStr).sprintf(((EnvMenuTreeNode)v).getName()),
                title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

          if (dlgAnswer != JOptionPane.YES_OPTION)
            return;

          try {
            // The info record type decides which helper narrows the remote object: a folder record
            // reaches it through extramenuenv.base.obj, a plain environment record through
            // base.obj. A record of neither type causes no server call at all.
            if (EXTRAMENUENVFOLDER_INFO.class.isInstance(((EnvMenuTreeNode)v).getInfoObject()))
              IExtraMenuEnvFolderHelper.narrow
                  (((EXTRAMENUENVFOLDER_INFO)((EnvMenuTreeNode)v).getInfoObject()).extramenuenv.base.obj).Delete();
            else if (EXTRAMENUENV_INFO.class.isInstance(((EnvMenuTreeNode)v).getInfoObject()))
              IExtraMenuEnvHelper.narrow
                  (( (EXTRAMENUENV_INFO)(((EnvMenuTreeNode)v).getInfoObject())).base.obj).Delete();
          }
          catch (IConstraintViolation e) {
            // On failure the error is shown, but the code still continues below to reload the
            // parent and move the selection.
            AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this,
                AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
          }
          catch (IAccessDenied e) {
            AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this,
                AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
          }
          catch (INotFound e) {
            AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this,
                AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
          }
          catch (INoPrivilege e) {
            AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this,
                AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
          }
          catch (IFatalError e) {
            AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this,
                AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
          }
          catch (IInvalidObjectReference e) {
            AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this,
                AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
          }
          catch (ITransactionRolledback e) {
            AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this,
                AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
          }
          catch (IUnknownError e) {
            AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this,
                AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
          }
          catch (IBadInvocationOrder e) {
            AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this,
                AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
          }
          // The tree is refreshed and a neighbour selected whether or not the delete succeeded.
          nextSelectionAfterDelete((EnvMenuTreeNode)v);
          return;
        }
      }

      // A selection containing any non-leaf is ignored here, just as the listener keeps Delete
      // disabled for it.
      if (!isOnlyLeafs())
        return;

      String title = AdminClient.rb.getString("ENUMTYPE_DELETE_DLG_TITLE");
      String messageStr;
      // Several nodes get a generic confirmation text; a single leaf gets one that names it.
      if (extraMenusTree.getSelectionCount() > 1) {
        messageStr = AdminClient.rb.getString("UDA_DELETE_DLG_TEXT_MULTI");
      }
      else {
        EnvMenuTreeNode w = (EnvMenuTreeNode)extraMenusTree.getLastSelectedPathComponent();
        if (w == null)
          return;
        messageStr = AdminClient.rb.getString("UDA_DELETE_DLG_TEXT");
        messageStr = (new PrintfFormat(messageStr)).sprintf(w.getName());
      }
      int dlgAnswer = JOptionPane.showConfirmDialog(this, messageStr,
                                                    title, JOptionPane.YES_NO_OPTION,
                                                    JOptionPane.QUESTION_MESSAGE);

      if (dlgAnswer != JOptionPane.YES_OPTION)
        return;

      TreePath [] tp = null;
      EnvMenuTreeNode w = null;
      v = null;

      tp = extraMenusTree.getSelectionPaths();

      // Each selected leaf is deleted with its own remote call; a failure shows an error and the
      // loop continues with the next path, so some leaves may be removed while others remain.
      for (TreePath path : tp) {
        w = (EnvMenuTreeNode)path.getLastPathComponent();
        if (w == null)
          return;
        // Reaching a parentless node ends the whole method, which also skips the reselection
        // below.
        if (w.getParent() == null) {
            return;
        }

          try {
            // Leaves inside folders carry EXTRAMENUENVITEM_INFO and top-level leaves
            // EXTRAMENUENV_INFO; each is narrowed to the matching interface before Delete is
            // called.
            if (EXTRAMENUENVITEM_INFO.class.isInstance(w.getInfoObject()))
              IExtraMenuEnvItemHelper.narrow
                  (((EXTRAMENUENVITEM_INFO)w.getInfoObject()).extramenuenv.base.obj).Delete();
            else if (EXTRAMENUENV_INFO.class.isInstance(w.getInfoObject()))
              IExtraMenuEnvHelper.narrow
                  (( (EXTRAMENUENV_INFO)(w.getInfoObject())).base.obj).Delete();
          }
          catch (IConstraintViolation e) {
            AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this,
                AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
          }
          catch (IAccessDenied e) {
            AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this,
                AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
          }
          catch (INotFound e) {
            AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this,
                AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
          }
          catch (INoPrivilege e) {
            AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this,
                AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
          }
          catch (IFatalError e) {
            AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this,
                AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
          }
          catch (IInvalidObjectReference e) {
            AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this,
                AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
          }
          catch (ITransactionRolledback e) {
            AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this,
                AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
          }
          catch (IUnknownError e) {
            AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this,
                AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
          }
          catch (IBadInvocationOrder e) {
            AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this,
                AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
          }
        }
        // The selection follows the last path processed, so after a multi-delete the neighbour of
        // the last deleted leaf is chosen.
        nextSelectionAfterDelete((EnvMenuTreeNode)w);
  }

  /**
   * Reloads the parent of a just-deleted node and selects the node now at its old position,
   * otherwise the last remaining child, otherwise the parent itself.
   */
  private void nextSelectionAfterDelete(EnvMenuTreeNode selected) {
    try {
      if (selected == null)
        return;
      EnvMenuTreeNode parent = selected.getParent();
      if (parent == null)
        return;
      EnvMenuTreeNode next = null;
      // The index must be read before the reload, because afterwards the deleted node is no longer
      // a child and TreeNode.getIndex would return -1.
      int index = parent.getIndex(selected);
      treeModel.reload(parent);
      int children = parent.getChildCount();
      // Example: deleting index 1 of 3 leaves 2 children, and 1 <= 1, so the former third child,
      // now at index 1, is selected; deleting index 2 of 3 leaves 2 children, 2 > 1, so child 1,
      // the new last one, is selected.
      if (index <= children - 1)
        try {
          next = (EnvMenuTreeNode)parent.getChildAt(index);
        }
        catch (ArrayIndexOutOfBoundsException e) {
          // An index of -1, from a node the parent did not hold, passes the bound test but
          // getChildAt(-1) throws, and this fallback then selects the parent.
          next = null;
        }
      else if (children > 0)
        next = (EnvMenuTreeNode)parent.getChildAt(children - 1);
      // A parent left without children becomes the selection itself.
      if (next == null)
        next = parent;
      TreePath path = new TreePath(treeModel.getPathToRoot(next));
      extraMenusTree.setSelectionPath(path);
      extraMenusTree.requestFocus();
    }
    catch (IParamError e ) {
      AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
    }
    catch (IConstraintViolation e ) {
      AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
    }
    catch (IAccessDenied e ) {
      AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
    }
    catch (INotFound e ) {
      AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
    }
    catch (INoPrivilege e ) {
      AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
    }
    catch (IFatalError e ) {
      AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
    }
    catch (IInvalidObjectReference e ) {
      AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
    }
    catch (ITransactionRolledback e ) {
      AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
    }
    catch (IUnknownError e ) {
      AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
    }
    catch (IBadInvocationOrder e ) {
      AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
    }
  }

  /**
   * Opens the new-menu dialog for the administration and, once it returns, reloads the whole tree
   * and selects the root.
   */
  private void onCreateMenu() {
    Object v = extraMenusTree.getLastSelectedPathComponent();
    if (v == null)
      return;
    EnvMenuTreeNode node = (EnvMenuTreeNode)v;
    // Only the root and top-level entries, levels 0 and 1, allow this; deeper nodes return without
    // doing anything.
    if (node.getLevel() > 1)
    return;
    // The dialog receives the administration rather than the selected node, so it gets the same
    // reference whichever of the allowed nodes is selected.
    CreateEnvMenuDialog dlg = new CreateEnvMenuDialog(this,
          administration);
    dlg.setVisible(true);

    try {
      treeModel.reload();
      extraMenusTree.setSelectionInterval(0, 0);
    }
    catch (IParamError e ) {
      AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
    }
    catch (IConstraintViolation e ) {
      AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
    }
    catch (IAccessDenied e ) {
      AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
    }
    catch (INotFound e ) {
      AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
    }
    catch (INoPrivilege e ) {
      AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
    }
    catch (IFatalError e ) {
      AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
    }
    catch (IInvalidObjectReference e ) {
      AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
    }
    catch (ITransactionRolledback e ) {
      AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
    }
    catch (IUnknownError e ) {
      AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
    }
    catch (IBadInvocationOrder e ) {
      AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
    }
  }

  /**
   * Chooses the owner for a new item from the selection: the administration for top-level
   * placement, otherwise the folder object that should hold it.
   */
  private void onCreateMenuItem() {
    Object v = extraMenusTree.getLastSelectedPathComponent();
    if (v == null)
      return;
    EnvMenuTreeNode node = (EnvMenuTreeNode)v;
    if (node.getLevel() > 1)
    return;
    EXTRAMENUENV_INFO info;
    CreateEnvMenuItemDialog dlg = null;
    // A selected leaf is treated as a sibling of the new item, so the owner is taken from its
    // parent: the administration when that parent is the root.
    if (((EnvMenuTreeNode)v).isLeaf()) {
      if (((EnvMenuTreeNode)v).getParent() != null) {
        if (((EnvMenuTreeNode)v).getParent().isRoot()) {
          dlg = new CreateEnvMenuItemDialog(this,
                                           administration);
        }
        else {
          info = (EXTRAMENUENV_INFO)(((EnvMenuTreeNode)v).getParent().getInfoObject());
          dlg = new CreateEnvMenuItemDialog(this,
                IExtraMenuEnvFolderHelper.narrow(info.base.obj));
        }
      }
    }
    else {
     // A selected node with children is the container itself: the root maps to the administration,
     // any other node to its own folder object.
     if (((EnvMenuTreeNode)v).isRoot()) {
          dlg = new CreateEnvMenuItemDialog(this,
                                           administration);
        }
        else {
          info = (EXTRAMENUENV_INFO)((EnvMenuTreeNode)v).getInfoObject();
          dlg = new CreateEnvMenuItemDialog(this,
                IExtraMenuEnvFolderHelper.narrow(info.base.obj));
      }
    }

    // dlg stays null only for a leaf without parent, in which case no dialog opens but the reload
    // below still runs.
    if (dlg != null)
      dlg.setVisible(true);

    try {
      EnvMenuTreeNode tnd = ((EnvMenuTreeNode)v).getParent();
      // The path is built before the subtree reload and reused afterwards to reselect the same
      // node.
      TreePath path = new TreePath(treeModel.getPathToRoot((EnvMenuTreeNode)v));
      treeModel.reload((EnvMenuTreeNode)v);
      extraMenusTree.setSelectionPath(path);
      extraMenusTree.requestFocus();
    }
    catch (IParamError e ) {
      AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
    }
    catch (IConstraintViolation e ) {
      AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
    }
    catch (IAccessDenied e ) {
      AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
    }
    catch (INotFound e ) {
      AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
    }
    catch (INoPrivilege e ) {
      AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
    }
    catch (IFatalError e ) {
      AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
    }
    catch (IInvalidObjectReference e ) {
      AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
    }
    catch (ITransactionRolledback e ) {
      AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
    }
    catch (IUnknownError e ) {
      AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
    }
    catch (IBadInvocationOrder e ) {
      AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
    }
  }

  /**
   * Moves the single selected node one place up (true) or down (false) among its siblings on the
   * server, then reloads the parent and reselects the moved node.
   */
  private void onMove(boolean direction) {
    EXTRAMENUENV_INFO entryInfo= null;
    IExtraMenuEnv entry = null;
    IExtraMenuEnvFolder folder = null;
    IBase before = null;
    EXTRAMENUENV_INFO beforeInfo = null;
    IExtraMenuEnvItem [] entries;

    Object v = extraMenusTree.getLastSelectedPathComponent();
    if (v == null)
      return;
    // This relies on the listener keeping Up and Down disabled for the root, which has no parent.
    EnvMenuTreeNode parent = ((EnvMenuTreeNode)v).getParent();
    try {
      if (parent.isRoot()) {

        //v is a top-level menu entry
        int current = parent.getIndex((TreeNode)v);
        // Moving up at top level passes the sibling two places up as the reference, or leaves it
        // null when the node is at index 1; for example, moving index 3 up passes the node at
        // index 1.
        if (direction) {
          if (current > 1) {
             beforeInfo = (EXTRAMENUENV_INFO)
             (((EnvMenuTreeNode)parent.getChildAt(current - 2)).getInfoObject());
             before = IExtraMenuEnvHelper.narrow(beforeInfo.base.obj);
            }
        }

        else {
          // Moving down passes the next sibling, at current + 1, as the reference; the listener
          // enables Down only when that sibling exists.
          beforeInfo = (EXTRAMENUENV_INFO)
          (((EnvMenuTreeNode)parent.getChildAt(current + 1)).getInfoObject());
          before = IExtraMenuEnvHelper.narrow(beforeInfo.base.obj);
       }

       if (folder != null) {
          entries = null;
          IExtraMenuEnvItem entries1 [] = new IExtraMenuEnvItem[1];
          entries1[0] = IExtraMenuEnvItemHelper.narrow((((EXTRAMENUENV_INFO)(((EnvMenuTreeNode)v).getInfoObject())).base.obj));
          folder.MoveExtraMenuEnvItems(entries1, before);
      }
      else {
           // Top-level entries are reordered through the administration's extra-menu catalog, with
           // a one-element array holding the moved entry.
           entries = null;
           IExtraMenuEnv entries1 [] = new IExtraMenuEnv[1];
           entries1[0] = IExtraMenuEnvHelper.narrow((((EXTRAMENUENV_INFO)(((EnvMenuTreeNode)v).getInfoObject())).base.obj));
        administration.GetExtraMenuEnvCatalog().MoveExtraMenuEnvs(entries1,before);
      }
    }

    else {
      entries = null;
      // Inside a folder both the moved entry and its reference are items reached through
      // extramenuenv.base.obj, and the folder is the parent node's object.
      int current = parent.getIndex((TreeNode)v);
      entries = new IExtraMenuEnvItem[1];
       entries[0] = IExtraMenuEnvItemHelper.narrow
                    ((( EXTRAMENUENVITEM_INFO)(((EnvMenuTreeNode)v).getInfoObject())).extramenuenv.base.obj);
      if (direction) {
        // At index 1 an upward move passes the folder with a null reference, and from index 2 on
        // it passes the sibling at current - 2, the same scheme as at top level.
        if (current == 1) {
          folder = null;
          folder = IExtraMenuEnvFolderHelper.narrow(((EXTRAMENUENV_INFO)(((EnvMenuTreeNode)parent).getInfoObject())).base.obj);
          beforeInfo = null;
          before = null;
        }
       else if (current > 1) {
           folder = IExtraMenuEnvFolderHelper.narrow(((EXTRAMENUENV_INFO)(((EnvMenuTreeNode)parent).getInfoObject())).base.obj);
           before = IExtraMenuEnvItemHelper.narrow(((EXTRAMENUENVITEM_INFO)
             (((EnvMenuTreeNode)parent.getChildAt(current - 2)).getInfoObject())).extramenuenv.base.obj);
        }
      }
      else {
        folder = IExtraMenuEnvFolderHelper.narrow(((EXTRAMENUENV_INFO)(((EnvMenuTreeNode)parent).getInfoObject())).base.obj);
        before = IExtraMenuEnvItemHelper.narrow(((EXTRAMENUENVITEM_INFO)
              (((EnvMenuTreeNode)parent.getChildAt(current + 1)).getInfoObject())).extramenuenv.base.obj);

      }

      // The folder performs moves of the items it holds.
      if (folder != null) {
        folder.MoveExtraMenuEnvItems(entries, before);
      }
      else {
           administration.GetExtraMenuEnvCatalog().MoveExtraMenuEnvItems(entries,before);
      }
    }

    // Only the parent's subtree is reloaded, since a move reorders siblings and changes nothing
    // outside that parent.
    treeModel.reload(parent);
    TreePath path = new TreePath(treeModel.getPathToRoot((EnvMenuTreeNode)v));
    extraMenusTree.setSelectionPath(path);
    extraMenusTree.requestFocus();
    }
    catch (IParamError e ) {
      AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
    }
    catch (IConstraintViolation e ) {
      AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
    }
    catch (IAccessDenied e ) {
      AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
    }
    catch (INotFound e ) {
      AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
    }
    catch (INoPrivilege e ) {
      AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
    }
    catch (IFatalError e ) {
      AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
    }
    catch (IInvalidObjectReference e ) {
      AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
    }
    catch (ITransactionRolledback e ) {
      AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
    }
    catch (IUnknownError e ) {
      AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
    }
    catch (IBadInvocationOrder e ) {
      AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
    }
  }

  /**
   * Opens the copy dialog owned by the AdminClient frame and, once it returns, reloads the whole
   * tree and selects the root, since the copy dialog works on the administration rather than on a
   * node.
   */
  private void onCopy() {
    try {
      CopyEnvUserDefinedMenuDialog dlg = new CopyEnvUserDefinedMenuDialog((Frame)ParentContainer, true,
            administration);
      dlg.setVisible(true);
      treeModel.reload();
      extraMenusTree.setSelectionInterval(0, 0);
    }
    catch (IParamError e ) {
      AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
    }
    catch (IConstraintViolation e ) {
      AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
    }
    catch (IAccessDenied e ) {
      AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
    }
    catch (INotFound e ) {
      AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
    }
    catch (INoPrivilege e ) {
      AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
    }
    catch (IFatalError e ) {
      AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
    }
    catch (IInvalidObjectReference e ) {
      AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
    }
    catch (ITransactionRolledback e ) {
      AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
    }
    catch (IUnknownError e ) {
      AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
    }
    catch (IBadInvocationOrder e ) {
      AdminClient.showErrorDialog(EnvUserDefinedMenusDialog.this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
    }
  }

  /**
   * True when every selected path ends in a leaf; the first non-leaf found ends the scan with
   * false. It both decides whether Delete is enabled and guards the multi-delete path.
   */
  private boolean isOnlyLeafs() {
    TreePath [] tp = extraMenusTree.getSelectionPaths();


    for (TreePath path : tp) {
      TreeNode w = (TreeNode)path.getLastPathComponent();
      if (!w.isLeaf())
        return false;

    }
    return true;
  }

  /**
   * Escape behaves exactly like the Close button.
   */
  @Override
  protected void performESCAction() {
    onClose();
  }

  /**
   * Draws every node in a plain 11-point Tahoma font and picks the icon by node kind.
   */
  private static class MyTreeCellRenderer extends DefaultTreeCellRenderer {
	private static final long serialVersionUID = 1L;
	/**
	 * The font is created once with the renderer and reused for every cell it paints.
	 */
	private Font plainFont = new Font("Tahoma", Font.PLAIN, 11);

    public MyTreeCellRenderer() {
      super();
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
    boolean expanded, boolean leaf, int row, boolean hasFocus) {
      // The superclass call sets text, colours and the default icon first; the code below only
      // replaces font and icon.
      super.getTreeCellRendererComponent(tree, value, selected,
      expanded, leaf, row, hasFocus);
      this.setFont(plainFont);
      EnvMenuTreeNode extraNode = (EnvMenuTreeNode)value;
      EXTRAMENUENV_INFO extraInfo;
      // ImageIcon loads these files by path relative to the working directory, so the pics folder
      // must be reachable from where the client is started.
      if (leaf) {
            this.setIcon(new ImageIcon("pics/menuitem.gif"));
      }

      if (expanded) {
        extraInfo = (EXTRAMENUENV_INFO)(extraNode).getInfoObject();
        if ((extraInfo != null) &&
            ("Test Ordner").compareTo(extraInfo.base.name) == 0 && !leaf) {
             this.setIcon(new ImageIcon("pics/menuitem.gif"));
             DefaultMutableTreeNode n = (DefaultMutableTreeNode) value;
             boolean b = tree.isExpanded(new TreePath(n));
             String test = "Dummy";
        }
      }

      // The root check comes last, so the root keeps the workspace icon even when it has no
      // children and counts as a leaf.
      if (extraNode.isRoot()) {
          this.setIcon(new ImageIcon("pics/workspaces.gif"));
      }

      return this;
    }

  }
}
