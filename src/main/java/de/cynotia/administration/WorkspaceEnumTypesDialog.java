/*
 * Modal administration dialog that opens a workspace, shows its enumeration types and their
 * elements in a tree, and lets the user edit, create and delete them, reorder elements and choose
 * a default element through remote server objects. The constructor opens the workspace and builds
 * the window; onClose closes that workspace again and is reached from both the close button and
 * the Escape key. Each action reads the tree selection, narrows the selected node's info object to
 * the remote IEnumType or IEnumElement interface, calls the server, then reloads the affected part
 * of the EnumTreeModel and restores a selection. A selection listener enables only the buttons
 * whose handlers fit the selected kind of node: root, enumeration type, single element or a
 * contiguous set of elements. Server exceptions raised by actions are shown in error dialogs; only
 * those raised during construction reach the caller.
 */
package de.cynotia.administration;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.cynotia.bitinterface.APPSERVBASE_INFO;
import de.cynotia.bitinterface.BASE_INFO;
import de.cynotia.bitinterface.ENUMELEMENT_INFO;
import de.cynotia.bitinterface.ENUMTYPE_INFO;
import de.cynotia.bitinterface.IAccessDenied;
import de.cynotia.bitinterface.IBadInvocationOrder;
import de.cynotia.bitinterface.IConstraintViolation;
import de.cynotia.bitinterface.IEnumElement;
import de.cynotia.bitinterface.IEnumElementHelper;
import de.cynotia.bitinterface.IEnumType;
import de.cynotia.bitinterface.IEnumTypeHelper;
import de.cynotia.bitinterface.IFatalError;
import de.cynotia.bitinterface.IInvalidObjectReference;
import de.cynotia.bitinterface.INoPrivilege;
import de.cynotia.bitinterface.INotFound;
import de.cynotia.bitinterface.IParamError;
import de.cynotia.bitinterface.ITransactionRolledback;
import de.cynotia.bitinterface.IUnknownError;
import de.cynotia.bitinterface.OPEN_WS_INFO;
import de.cynotia.bitinterface.RUNTIME_KEY;
import de.cynotia.bitinterface.TimeStamp;
import de.cynotia.bitinterface.UDO_INFO;
import de.cynotia.bitinterface.WORKSPACE_ADMIN_INFO;
import de.cynotia.util.EscapeDlg;
import de.cynotia.util.PrintfFormat;
import de.cynotia.util.ScreenUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.SystemException;

/**
 * The tree has three levels: the root at level 0, enumeration types (ENUMTYPE_INFO) as its
 * children, and enumeration elements (ENUMELEMENT_INFO) as their leaf children. Every handler
 * relies on this layout when it casts info objects.
 */
public class WorkspaceEnumTypesDialog extends EscapeDlg {
	private static final long serialVersionUID = 4845916909885581813L;
	
	/**
	 * Supplies the workspace model used to open and close the workspace, and is the owner passed
	 * to child dialogs.
	 */
	private AdminClient theApp;
	/**
	 * Used to open the workspace and to put the workspace name into the window title.
	 */
	private WORKSPACE_ADMIN_INFO workspaceInfo;
    /**
     * Opened in the constructor and closed in onClose. Its obj reference feeds the tree model and
     * the create-type dialog.
     */
    private OPEN_WS_INFO workspace = null;
	
	/**
	 * Its selection drives every button handler, and its model is treeModel.
	 */
	private JTree enumTypesTree = null;
	private JButton closeButton = null;
	private JButton editButton = null;
	private JButton createButton = null;
	private JButton deleteButton = null;
	private JButton upButton = null;
	private JButton downButton = null;
	private JButton standardButton = null;
    /**
     * Read-only display of the selected type's or element's description. It is cleared when the
     * root is selected.
     */
    private JTextArea descriptionTextArea = new JTextArea();
    /**
     * Loads types and elements from the workspace. Its reload methods can throw the server
     * exceptions, which is why every reload sits in a try block.
     */
    private EnumTreeModel treeModel;
	
	/**
	 * The workspace is opened on the server before any UI exists, so a failure in openWorkspace or
	 * in building the tree reaches the caller as one of the declared exceptions.
	 */
	public WorkspaceEnumTypesDialog(AdminClient theApp, WORKSPACE_ADMIN_INFO workspaceInfo) 
    	throws IParamError, IConstraintViolation, IAccessDenied,
        INotFound, INoPrivilege, IFatalError, IInvalidObjectReference,
        ITransactionRolledback, IUnknownError, IBadInvocationOrder,
        NO_PERMISSION
	{
		super(theApp, true);	// Dialog ist modal!
		this.theApp = theApp;
        this.workspaceInfo = workspaceInfo;
        
        // Workspace oeffnen.
        workspace = theApp.theWorkspaceModel.openWorkspace(workspaceInfo, true);
		
		// Fenster initialisieren.
		initialize();
	}

	/**
	 * Initialisierung des Fensters.
	 */
	private void initialize()
    	throws IParamError, IConstraintViolation, IAccessDenied,
        INotFound, INoPrivilege, IFatalError, IInvalidObjectReference,
        ITransactionRolledback, IUnknownError, IBadInvocationOrder,
        NO_PERMISSION 
    {
        // Three columns: tree and description grow in column 1, then a 16dlu gap, then the buttons
        // in column 3. Of the nineteen rows, row 1 holds the separator and the close button, and
        // the other six buttons sit on odd rows 3 to 13. Rows 14 and 19 grow, and row 15 is a gap
        // before the description separator on row 16 and the text on rows 18 to 19.
        FormLayout layout = new FormLayout(
            "pref:grow, 16dlu, pref",
            "pref, 4dlu, pref, 4dlu, pref, 4dlu, pref, 4dlu, " +
    		"pref, 4dlu, pref, 4dlu, pref, 4dlu:grow, " +
            "16dlu, pref, 4dlu, pref, 4dlu:grow");
        PanelBuilder builder = new PanelBuilder(layout);
        
        builder.setDefaultDialogBorder();
        CellConstraints cc = new CellConstraints();
		// The resource string is used as a printf-style pattern that is filled with the workspace
		// name.
		String s = AdminClient.rb.getString("WS_ENUMTYPES_DLG_TITLE");
		setTitle((new PrintfFormat(s)).sprintf(workspaceInfo.WSName));
		
		// enumTypesTree
		this.treeModel = new EnumTreeModel(workspace.obj, AdminClient.rb.getString("ENUMTYPE_DLG_ENUMTYPES_LBL"));
		this.enumTypesTree = new JTree(treeModel);
		// Contiguous selection allows several adjacent rows. The listener limits such selections
		// to deletion, which onDelete carries out element by element.
		enumTypesTree.getSelectionModel().setSelectionMode(TreeSelectionModel.CONTIGUOUS_TREE_SELECTION);
		enumTypesTree.setCellRenderer(new MyTreeCellRenderer());
		// Sets the button states from the kind of node selected. onMove relies on these states:
		// moving down reads the sibling after the selected element, so the down button must be off
		// for the last child.
		enumTypesTree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				EnumTreeNode selectedNode;
				
				// Ist MulitSelection aktiv?
				if (enumTypesTree.getSelectionCount() > 1) {
					deleteButton.setEnabled(isOnlyLeafs());
					createButton.setEnabled(false);
					upButton.setEnabled(false);
					downButton.setEnabled(false);
					editButton.setEnabled(false);
					standardButton.setEnabled(false);
					return;
				}
				
				// Null when nothing is selected. The buttons then keep their previous state.
				selectedNode = (EnumTreeNode)enumTypesTree.getLastSelectedPathComponent();
				if (selectedNode == null) 
					return;

				// Level 0 is the root. The only action possible there is creating a new
				// enumeration type.
				if (selectedNode.getLevel() == 0) {
					// Root-Node
					descriptionTextArea.setText("");
					createButton.setEnabled(true);
					deleteButton.setEnabled(false);
					upButton.setEnabled(false);
					downButton.setEnabled(false);
					editButton.setEnabled(false);
					standardButton.setEnabled(false);
					return;
				}
				
				// Types and elements can both be edited from this point on.
				editButton.setEnabled(true);
				
				// Leaves are treated as enumeration elements, so the info object is cast to
				// ENUMELEMENT_INFO.
				if (selectedNode.isLeaf()) {
					// Leaf-Node
					EnumTreeNode parent;
					int children, idx;
					ENUMELEMENT_INFO eli = (ENUMELEMENT_INFO)selectedNode.getInfoObject();
					descriptionTextArea.setText(eli.appservbase.base.description);
					createButton.setEnabled(false);
					deleteButton.setEnabled(true);
					standardButton.setEnabled(true);
					// Up and down depend on the position among siblings. With three elements,
					// index 0 enables only down, index 2 only up, and index 1 both.
					parent = (EnumTreeNode)selectedNode.getParent();
					// Anzahl der Kinder:
					children = parent.getChildCount();
					// Aktueller Kindindex:
					idx = parent.getIndex(selectedNode);
					if (idx > 0)
						upButton.setEnabled(true);
					else
						upButton.setEnabled(false);
					if (idx < children-1)
						downButton.setEnabled(true);
					else
						downButton.setEnabled(false);
				}
				else {
					// Kein Leaf-Node, also ein Enumtyp
					ENUMTYPE_INFO eti = (ENUMTYPE_INFO)selectedNode.getInfoObject();
					descriptionTextArea.setText(eti.appservbase.base.description);
					createButton.setEnabled(true);
					// System enumeration types keep delete disabled, but they can still be edited
					// and receive new elements.
					if (selectedNode.isSystemType()) {
						// System-Enumeration ist nicht loeschbar
						deleteButton.setEnabled(false);
					}
					else {
						deleteButton.setEnabled(true);
					}
					// Setting the default and moving apply only to elements, so these buttons stay
					// off for types.
					standardButton.setEnabled(false);
					upButton.setEnabled(false);
					downButton.setEnabled(false);
				}
			}
		});
		// The 150x200 preferred size is only a starting point. The growing rows and columns
		// stretch it, and the window later gets an 800x600 minimum.
		JScrollPane scrollPane = new JScrollPane(enumTypesTree);
		scrollPane.setPreferredSize(new Dimension(150, 200));
		// Spans column 1 from row 3 through row 14, beside the column of buttons.
		builder.add(scrollPane, cc.xywh(1, 3, 1, 12));

		builder.addSeparator(AdminClient.rb.getString("ENUMTYPE_DLG_ENUMTYPES_LBL"), 
								cc.xy(1, 1));
		
		// Desciptiontitle
		builder.addSeparator(AdminClient.rb.getString("ENUMTYPE_DLG_DESCRIPTION_LBL"),
									cc.xy(1, 16));
		// und dazu die Beschreibung
		descriptionTextArea.setRows(4);
        // Neither editable nor focusable, so keyboard focus moves only between the tree and the
        // buttons.
        descriptionTextArea.setEditable(false);
        descriptionTextArea.setFocusable(false);
        builder.add(new JScrollPane(descriptionTextArea), cc.xywh(1, 18, 1, 2));
		
		// closeButton
		closeButton = new JButton(AdminClient.rb.getString("ENUMTYPE_DLG_CLOSE_BTN"));
		// The mnemonic is the first character of a separate resource string, which therefore must
		// not be empty.
		closeButton.setMnemonic(AdminClient.rb.getString("ENUMTYPE_DLG_CLOSE_BTN_MNC").charAt(0));
		builder.add(closeButton, cc.xy(3, 1));
		
		// editButton
		editButton = new JButton(AdminClient.rb.getString("ENUMTYPE_DLG_EDIT_BTN"));
		editButton.setMnemonic(AdminClient.rb.getString("ENUMTYPE_DLG_EDIT_BTN_MNC").charAt(0));
		// Every button except close starts disabled. They stay that way until the first selection
		// fires the listener.
		editButton.setEnabled(false);
		builder.add(editButton, cc.xy(3, 3));
		
		// createButton
		createButton = new JButton(AdminClient.rb.getString("ENUMTYPE_DLG_CREATE_BTN"));
		createButton.setMnemonic(AdminClient.rb.getString("ENUMTYPE_DLG_CREATE_BTN_MNC").charAt(0));
		createButton.setEnabled(false);
		builder.add(createButton, cc.xy(3, 5));
		
		// deleteButton
		deleteButton = new JButton(AdminClient.rb.getString("ENUMTYPE_DLG_DELETE_BTN"));
		deleteButton.setMnemonic(AdminClient.rb.getString("ENUMTYPE_DLG_DELETE_BTN_MNC").charAt(0));
		deleteButton.setEnabled(false);
		builder.add(deleteButton, cc.xy(3, 7));
		
		// upButton
		upButton = new JButton(AdminClient.rb.getString("ENUMTYPE_DLG_UP_BTN"));
		upButton.setMnemonic(AdminClient.rb.getString("ENUMTYPE_DLG_UP_BTN_MNC").charAt(0));
		upButton.setEnabled(false);
		builder.add(upButton, cc.xy(3, 9));
		
		downButton = new JButton(AdminClient.rb.getString("ENUMTYPE_DLG_DOWN_BTN"));
		downButton.setMnemonic(AdminClient.rb.getString("ENUMTYPE_DLG_DOWN_BTN_MNC").charAt(0));
		downButton.setEnabled(false);
		builder.add(downButton, cc.xy(3, 11));
		
		// standardButton
		standardButton = new JButton(AdminClient.rb.getString("ENUMTYPE_DLG_STANDARD_BTN"));
		standardButton.setMnemonic(AdminClient.rb.getString("ENUMTYPE_DLG_STANDARD_BTN_MNC").charAt(0));
		standardButton.setEnabled(false);
		builder.add(standardButton, cc.xy(3, 13));
		
		// ActionListeners
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onClose();
			}
		});
		// After the modal child dialog closes, focus returns to the tree so keyboard navigation
		// can continue.
		editButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onEdit();
				enumTypesTree.requestFocus();
			}
		});
		createButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onCreate();	
				enumTypesTree.requestFocus();
			}
		});
		// Delete sets its own selection and focus after reloading.
		deleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onDelete();			
			}
		});
		// true moves the selected element one position up, and false moves it one position down.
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
		standardButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onStandard();		
			}
		});
		
		// JPanel holen und einbinden
		JPanel pane = builder.getPanel();
		// The panel is added before pack so that its preferred sizes are known when the window is
		// sized.
		getContentPane().add(pane);
		
		// und jetzt die Teile bewohnen
		enumTypesTree.setSelectionInterval(0, 0);	// erstes Element markieren
		// The root row is selected just above. This must come after all buttons are created,
		// because the listener dereferences every button; the selection leaves only create
		// enabled.
		enumTypesTree.requestFocus();
		
		// Enter triggers close unless the focused component consumes the key itself.
		getRootPane().setDefaultButton(closeButton);
		
		pack();
		
		// The same 800x600 values are passed to ScreenUtil.center and set as the minimum size, so
		// the window cannot shrink below them.
		int width = 800;
		int height = 600;
		ScreenUtil.center(this, width, height);

		setMinimumSize(new Dimension(width, height));
	}
    
    /**
     * Closes the workspace opened by the constructor, then disposes the window. The close button
     * and Escape both route here, so the workspace is released on either path.
     */
    private void onClose() {
        // Workspace dicht machen!
        theApp.theWorkspaceModel.closeWorkspace(workspace);
    	dispose();	// Fenster schliessen (freigeben)
    }
    
	// --- Bearbeiten der selektierten Enumeration
	private void onEdit() {
		EnumTreeNode selectedNode;
		
		selectedNode = (EnumTreeNode)enumTypesTree.getLastSelectedPathComponent();
		if (selectedNode == null || selectedNode.getLevel() == 0)
			return;	// Root-Node
		
		// After the change, the parent is reloaded and searched for the new name so the edited
		// node can be selected again.
		EnumTreeNode parent = (EnumTreeNode)selectedNode.getParent();
        
        if (selectedNode.isLeaf()) {
    		// Editieren des Elements
    		ENUMELEMENT_INFO eli = (ENUMELEMENT_INFO)selectedNode.getInfoObject();
    		String eliName = eli.appservbase.base.name;
    		String eliDescription = eli.appservbase.base.description;
    		
    		// The final true makes the element's name editable as well as its description.
    		NameDescriptionDialog dialog = new NameDescriptionDialog(theApp,
    				                                                 this,
    				                                                 AdminClient.rb.getString("ENUMELEMENT_EDIT_DLG_TITLE"), 
    				                                                 eliName,
    				                                                 eliDescription,
    				                                                 true);
    		// After each server error the same dialog instance is shown again. It is disposed only
    		// on success or on cancel.
    		while (true) {
    			dialog.setVisible(true);	// Wird modal angezeigt
    			if (dialog.isOK()) {
					// Narrowing turns the generic object reference into the element interface
					// before it is called.
					IEnumElement theEnum = IEnumElementHelper.narrow(eli.appservbase.base.obj);
    				try {
						// Only the name and description come from the dialog. 516 is the sum of
						// the 4 and 512 that the type branch passes separately for name and
						// description.
						theEnum.set_BaseInfo(new BASE_INFO(null,
						                                   new char[48],
					                                       dialog.getName(), 
					                                       new TimeStamp("", "", 0, 0), 
					                                       dialog.getDescription(), 
					                                       "", 
					                                       new RUNTIME_KEY("","","","",""), 
					                                       new UDO_INFO[0]),
                                             516L);	// Name und Beschreibung
                        
                        // Dialog schliessen
                        treeModel.reload(parent);
                        // Selects the node by its new name because the parent's children were
                        // reloaded. If several children share the name, the first match wins.
                        selectChild(parent, dialog.getName());
                        dialog.dispose();
                        return;
					} catch (IParamError e) {
						// Each server error shows its Text and falls through to the next pass of
						// the loop. That reopens the dialog so the user can correct the input or
						// cancel.
						AdminClient.showErrorDialog(this,
	                                                AdminClient.rb.getString("ERR_DLG_TITLE"), 
	                                                e.Text);
					} catch (IConstraintViolation e) {
						AdminClient.showErrorDialog(this,
	                                                AdminClient.rb.getString("ERR_DLG_TITLE"), 
	                                                e.Text);
					} catch (IAccessDenied e) {
						AdminClient.showErrorDialog(this,
	                                                AdminClient.rb.getString("ERR_DLG_TITLE"), 
	                                                e.Text);
					} catch (INotFound e) {
						AdminClient.showErrorDialog(this,
	                                                AdminClient.rb.getString("ERR_DLG_TITLE"), 
	                                                e.Text);
					} catch (INoPrivilege e) {
						AdminClient.showErrorDialog(this,
	                                                AdminClient.rb.getString("ERR_DLG_TITLE"), 
	                                                e.Text);
					} catch (IFatalError e) {
						AdminClient.showErrorDialog(this,
	                                                AdminClient.rb.getString("ERR_DLG_TITLE"), 
	                                                e.Text);
					} catch (IInvalidObjectReference e) {
						AdminClient.showErrorDialog(this,
	                                                AdminClient.rb.getString("ERR_DLG_TITLE"), 
	                                                e.Text);
					} catch (ITransactionRolledback e) {
						AdminClient.showErrorDialog(this,
	                                                AdminClient.rb.getString("ERR_DLG_TITLE"), 
	                                                e.Text);
					} catch (IUnknownError e) {
						AdminClient.showErrorDialog(this,
	                                                AdminClient.rb.getString("ERR_DLG_TITLE"), 
	                                                e.Text);
					} catch (IBadInvocationOrder e) {
						AdminClient.showErrorDialog(this,
	                                                AdminClient.rb.getString("ERR_DLG_TITLE"), 
	                                                e.Text);
					} catch (SystemException se) {
						// CORBA system exceptions are shown in their string form, using the
						// overload without a parent component.
						AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), se.toString());
					}
    			}
    			else {
    				// Cancel closes the dialog without any server call.
    				dialog.dispose();
    				return;
    			}
    		}
        }
        	
		// Editieren der Enumeration
		ENUMTYPE_INFO eti = (ENUMTYPE_INFO)selectedNode.getInfoObject();
		// Reuses the variable names of the element branch, but here they hold the type's name and
		// description.
		String eliName = eti.appservbase.base.name;
		String eliDescription = eti.appservbase.base.description;
		
		// The name field is editable only when system_id is 0, which matches the condition for
		// sending the name below.
		NameDescriptionDialog dialog = new NameDescriptionDialog(theApp,
				                                                 this,
				                                                 AdminClient.rb.getString("ENUMTYPE_EDIT_DLG_TITLE"), 
				                                                 eliName,
				                                                 eliDescription,
				                                                 (eti.system_id == 0));	// Name nur aenderbar bei system_id == 0
		
		while (true) {
			dialog.setVisible(true);	// Wird modal angezeigt
			
			if (dialog.isOK()) {
				IEnumType theEnum = IEnumTypeHelper.narrow(eti.appservbase.base.obj);
				try {
					BASE_INFO baseinfo= new BASE_INFO(null,
                                         new char[48],
                                         dialog.getName(), 
                                         new TimeStamp("", "", 0, 0), 
                                         dialog.getDescription(), 
                                         "", 
                                         new RUNTIME_KEY("","","","",""), 
                                         new UDO_INFO[0]);
                    
                    // The name is sent only for types with system_id 0. The description is always
                    // sent, in a separate call after it.
                    if (eti.system_id == 0)
                        theEnum.set_BaseInfo(baseinfo, 4L);	// Name
                    theEnum.set_BaseInfo(baseinfo, 512L);	// Beschreibung
                    
                    // Dialog schliessen
                    treeModel.reload(parent);
                    // Selects the edited type among the root's reloaded children, looked up by its
                    // new name.
                    selectChild(parent, dialog.getName());
                    dialog.dispose();
                    return;
				} catch (IParamError e) {
					// Same handling as the element branch: the error Text is shown and the dialog
					// reopens.
					AdminClient.showErrorDialog(this,
                                                AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                                e.Text);
				} catch (IConstraintViolation e) {
					AdminClient.showErrorDialog(this,
                                                AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                                e.Text);
				} catch (IAccessDenied e) {
					AdminClient.showErrorDialog(this,
                                                AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                                e.Text);
				} catch (INotFound e) {
					AdminClient.showErrorDialog(this,
                                                AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                                e.Text);
				} catch (INoPrivilege e) {
					AdminClient.showErrorDialog(this,
                                                AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                                e.Text);
				} catch (IFatalError e) {
					AdminClient.showErrorDialog(this,
                                                AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                                e.Text);
				} catch (IInvalidObjectReference e) {
					AdminClient.showErrorDialog(this,
                                                AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                                e.Text);
				} catch (ITransactionRolledback e) {
					AdminClient.showErrorDialog(this,
                                                AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                                e.Text);
				} catch (IUnknownError e) {
					AdminClient.showErrorDialog(this,
                                                AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                                e.Text);
				} catch (IBadInvocationOrder e) {
					AdminClient.showErrorDialog(this,
                                                AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                                e.Text);
				} catch (SystemException se) {
					AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), se.toString());
				}
			}
			else {
				dialog.dispose();
				return;
			}
		}
	}
	
	/**
	 * Deletes either one enumeration type (a single non-leaf selection) or one or more elements (a
	 * selection of leaves only). A yes/no confirmation comes first in each case.
	 */
	private void onDelete() {
		
		// A single selected non-leaf is taken to be a type. A single leaf falls through to the
		// element branch further down.
		if (enumTypesTree.getSelectionCount() == 1) {
		
			EnumTreeNode selectedNode;
			selectedNode = (EnumTreeNode)enumTypesTree.getLastSelectedPathComponent();
			if (selectedNode == null)
				return;
			
			if (!selectedNode.isLeaf()) {
    			// Nur wenn wir ein Enumtype selektiert haben, gehen wir hier lang!
	    
				EnumTreeNode parent = (EnumTreeNode)selectedNode.getParent();
				// The root has no parent, so a selected root returns here before any question is
				// asked.
				if (parent == null)
					return;
			
				String s = AdminClient.rb.getString("ENUMTYPE_DELETE_DLG_TEXT");
				PrintfFormat pf = new PrintfFormat(s);
				
				// showConfirmDialog returns 0 for YES_OPTION. Any other result, including closing
				// the box, cancels.
				int rc = JOptionPane.showConfirmDialog(
						this, 
						pf.sprintf(selectedNode.getName()),
						AdminClient.rb.getString("ENUMTYPE_DELETE_DLG_TITLE"), 
						JOptionPane.YES_NO_OPTION, 
						JOptionPane.QUESTION_MESSAGE);
				if (rc != 0)
					return;
			
				ENUMTYPE_INFO eti = (ENUMTYPE_INFO)selectedNode.getInfoObject();
				IEnumType delEnum = IEnumTypeHelper.narrow(eti.appservbase.base.obj);
				try {
					// Once the type is deleted, the tree is reloaded from the root level and row
					// 0, the root, is selected, because the deleted node no longer exists.
					delEnum.Delete();	// JETZT wird's ernst! :)
					treeModel.reload(parent);
					enumTypesTree.setSelectionRow(0);
					enumTypesTree.requestFocus();
				} 
				catch (IConstraintViolation e) {
					// Errors are only reported; the tree is left as it was.
					AdminClient.showErrorDialog(this,
                                                AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                                e.Text);
				}
				catch (IAccessDenied e) {
					AdminClient.showErrorDialog(this,
                                                AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                                e.Text);
				}
				catch (INotFound e) {
					AdminClient.showErrorDialog(this,
                                                AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                                e.Text);
				}
				catch (INoPrivilege e) {
					AdminClient.showErrorDialog(this,
                                                AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                                e.Text);
				}
				catch (IFatalError e) {
					AdminClient.showErrorDialog(this,
                                                AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                                e.Text);
				}
				catch (IInvalidObjectReference e) {
					AdminClient.showErrorDialog(this,
                                                AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                                e.Text);
				}
				catch (ITransactionRolledback e) {
					AdminClient.showErrorDialog(this,
                                                AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                                e.Text);
				}
				catch (IUnknownError e) {
					AdminClient.showErrorDialog(this,
                                                AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                                e.Text);
				}
				catch (IBadInvocationOrder e) {
					AdminClient.showErrorDialog(this,
                                                AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                                e.Text);
				}
                catch (IParamError e) {
                    AdminClient.showErrorDialog(this,
                                                AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                                e.Text);
                }
				// The type branch ends here even after an error, so it never reaches the element
				// code.
				return;
			}
		}

        // Beim Enumtype wird hier Schluss gemacht!
		if (!isOnlyLeafs())
			return;
		
		// The checks above have already stopped on any non-leaf in the selection. For several
		// elements the text is a fixed message; for one element it is a pattern filled with that
		// element's name.
		String s;
		
		if (enumTypesTree.getSelectionCount() > 1)
			s = AdminClient.rb.getString("UDA_DELETE_DLG_TEXT_MULTI");
		else {
			EnumTreeNode selectedNode;
			selectedNode = (EnumTreeNode)enumTypesTree.getLastSelectedPathComponent();
			if (selectedNode == null)
				return;
			s = AdminClient.rb.getString("UDA_DELETE_DLG_TEXT");
			PrintfFormat pf = new PrintfFormat(s);
			s = pf.sprintf(selectedNode.getName());
		}
		int rc = JOptionPane.showConfirmDialog(
				this, 
				s,
				AdminClient.rb.getString("ENUMTYPE_DELETE_DLG_TITLE"), 
				JOptionPane.YES_NO_OPTION, 
				JOptionPane.QUESTION_MESSAGE);
		if (rc != 0)
			return;
		
		// Holds the parent of the last element processed. That node is reloaded and selected after
		// the loop.
		EnumTreeNode parent = null;
		
		TreePath[] selectedNodes = enumTypesTree.getSelectionPaths();
		// Elements are deleted one at a time. An element that fails shows an error and the loop
		// moves on to the next, so only part of the selection may be deleted.
		for (int i=0; i < selectedNodes.length; i++) {
			EnumTreeNode selectedNode = (EnumTreeNode)selectedNodes[i].getLastPathComponent();
			if (selectedNode == null)
				return;	
			parent = (EnumTreeNode)selectedNode.getParent();
			if (parent == null)
				return;
		
			ENUMELEMENT_INFO eli = (ENUMELEMENT_INFO)selectedNode.getInfoObject();
			IEnumElement delEnum = IEnumElementHelper.narrow(eli.appservbase.base.obj);
			try {
				delEnum.Delete();	// JETZT wird's ernst! :)
			}
			catch (IConstraintViolation e) {
				AdminClient.showErrorDialog(this,
                                            AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                            e.Text);
			}
			catch (IAccessDenied e) {
				AdminClient.showErrorDialog(this,
                                            AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                            e.Text);
			}
			catch (INotFound e) {
				AdminClient.showErrorDialog(this,
                                            AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                            e.Text);
			}
			catch (INoPrivilege e) {
				AdminClient.showErrorDialog(this,
                                            AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                            e.Text);
			}
			catch (IFatalError e) {
				AdminClient.showErrorDialog(this,
                                            AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                            e.Text);
			}
			catch (IInvalidObjectReference e) {
				AdminClient.showErrorDialog(this,
                                            AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                            e.Text);
			}
			catch (ITransactionRolledback e) {
				AdminClient.showErrorDialog(this,
                                            AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                            e.Text);
			}
			catch (IUnknownError e) {
				AdminClient.showErrorDialog(this,
                                            AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                            e.Text);
			}
			catch (IBadInvocationOrder e) {
				AdminClient.showErrorDialog(this,
                                            AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                            e.Text);
			}
		}
        
        // Baum neu laden und den Elternknoten selektieren
        try {
            // The path to the parent is built before the reload and selected afterwards, so the
            // enumeration type that lost elements stays selected.
            TreePath pp = new TreePath(treeModel.getPathToRoot(parent));
            treeModel.reload(parent);
            enumTypesTree.setSelectionPath(pp);
            enumTypesTree.requestFocus();
        }
        catch (IParamError e) {
            AdminClient.showErrorDialog(this,
                                        AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                        e.Text);
        }
        catch (IConstraintViolation e) {
            AdminClient.showErrorDialog(this,
                                        AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                        e.Text);
        }
        catch (IAccessDenied e) {
            AdminClient.showErrorDialog(this,
                                        AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                        e.Text);
        }
        catch (INotFound e) {
            AdminClient.showErrorDialog(this,
                                        AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                        e.Text);
        }
        catch (INoPrivilege e) {
            AdminClient.showErrorDialog(this,
                                        AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                        e.Text);
        }
        catch (IFatalError e) {
            AdminClient.showErrorDialog(this,
                                        AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                        e.Text);
        }
        catch (IInvalidObjectReference e) {
            AdminClient.showErrorDialog(this,
                                        AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                        e.Text);
        }
        catch (ITransactionRolledback e) {
            AdminClient.showErrorDialog(this,
                                        AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                        e.Text);
        }
        catch (IUnknownError e) {
            AdminClient.showErrorDialog(this,
                                        AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                        e.Text);
        }
        catch (IBadInvocationOrder e) {
            AdminClient.showErrorDialog(this,
                                        AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                        e.Text);
        }
	}
	
	/**
	 * With the root selected, creates a new enumeration type through CreateEnumTypeDialog. With a
	 * type selected, creates a new element in it through NameDescriptionDialog. The listener
	 * disables create for leaves.
	 */
	private void onCreate() {
        // Generell: wenn der Root-Knoten ausgewaehlt ist, wird ein neuer 
        // Enumtyp angelegt.
        // Wird ein Enumtyp ausgewaehlt, wird ein neues 
        // KindElement diesem Enum Typ zugeordnet.
        EnumTreeNode selectedNode = (EnumTreeNode)enumTypesTree.getLastSelectedPathComponent();
		if (selectedNode == null)
			return;
		
		IEnumType enumType;
		
		if (selectedNode.getLevel() == 0) {
			// Root-Node, Enumtyp anlegen
			CreateEnumTypeDialog dialog = new CreateEnumTypeDialog(this, workspace.obj);
			dialog.setVisible(true);
            
            // Enumerationenbaum neu aufbauen!
            try {
                // After the dialog returns, the whole tree is reloaded and the root selected
                // again, whether or not a type was created.
                treeModel.reload();
                enumTypesTree.setSelectionInterval(0, 0);
            }
            catch (IParamError e) {
                AdminClient.showErrorDialog(this,
                                            AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                            e.Text);
            }
            catch (IConstraintViolation e) {
                AdminClient.showErrorDialog(this,
                                            AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                            e.Text);
            }
            catch (IAccessDenied e) {
                AdminClient.showErrorDialog(this,
                                            AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                            e.Text);
            }
            catch (INotFound e) {
                AdminClient.showErrorDialog(this,
                                            AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                            e.Text);
            }
            catch (INoPrivilege e) {
                AdminClient.showErrorDialog(this,
                                            AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                            e.Text);
            }
            catch (IFatalError e) {
                AdminClient.showErrorDialog(this,
                                            AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                            e.Text);
            }
            catch (IInvalidObjectReference e) {
                AdminClient.showErrorDialog(this,
                                            AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                            e.Text);
            }
            catch (ITransactionRolledback e) {
                AdminClient.showErrorDialog(this,
                                            AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                            e.Text);
            }
            catch (IUnknownError e) {
                AdminClient.showErrorDialog(this,
                                            AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                            e.Text);
            }
            catch (IBadInvocationOrder e) {
                AdminClient.showErrorDialog(this,
                                            AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                            e.Text);
            }
            return;
		}
		else {
        
		    // Starts with an empty name and description; true makes the name editable.
		    NameDescriptionDialog dialog = new NameDescriptionDialog(theApp,
                                                                     this,
                                                                     AdminClient.rb.getString("ENUMELEMENT_CREATE_DLG_TITLE"), 
                                                                     "",
                                                                     "",
                                                                     true); // Name eingebbar!
            while (true) {
    			dialog.setVisible(true);	// Wird modal angezeigt
    			if (dialog.isOK()) {
    				// The cast to ENUMTYPE_INFO relies on the selection being a type. Because the
    				// root case has already returned, only a type can reach this point while the
    				// button rules hold.
    				enumType = IEnumTypeHelper.narrow(
    								((ENUMTYPE_INFO)selectedNode.getInfoObject()).appservbase.base.obj);
    				long create_flags = 517L;
    				try {
						// The element is created with the dialog's name. Its description is
						// written afterwards by changing the description in the returned BASE_INFO
						// and sending that with flag 512.
						ENUMELEMENT_INFO eli = enumType.CreateEnumElement(dialog.getName(), 
						                                                  enumType,
                                                                          create_flags);
						IEnumElement newEnumElement = IEnumElementHelper.narrow(eli.appservbase.base.obj);
						eli.appservbase.base.description = dialog.getDescription();
						newEnumElement.set_BaseInfo(eli.appservbase.base, 512L);	// Beschreibung
                        
                        // Tree neu aufbauen und den Enumtyp wieder anwaehlen.
                        treeModel.reload(selectedNode);
                        TreePath pp = new TreePath(treeModel.getPathToRoot(selectedNode));
                        enumTypesTree.setSelectionPath(pp);
                        
                        // Dialog schliessen
                        dialog.dispose();
                        
                        return;
					}
					catch (IParamError e) {
                        AdminClient.showErrorDialog(this,
                                                    AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                                    e.Text);}
					catch (IConstraintViolation e) {
                        AdminClient.showErrorDialog(this,
                                                    AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                                    e.Text);
                    }
					catch (IAccessDenied e) {
                        AdminClient.showErrorDialog(this,
                                                    AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                                    e.Text);
					}
					catch (INotFound e) {
                        AdminClient.showErrorDialog(this,
                                                    AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                                    e.Text);
					}
					catch (INoPrivilege e) {
                        AdminClient.showErrorDialog(this,
                                                    AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                                    e.Text);
					}
					catch (IFatalError e) {
                        AdminClient.showErrorDialog(this,
                                                    AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                                    e.Text);
					}
					catch (IInvalidObjectReference e) {
                        AdminClient.showErrorDialog(this,
                                                    AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                                    e.Text);
					}
					catch (ITransactionRolledback e) {
                        AdminClient.showErrorDialog(this,
                                                    AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                                    e.Text);
					}
					catch (IUnknownError e) {
                        AdminClient.showErrorDialog(this,
                                                    AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                                    e.Text);
					}
					catch (IBadInvocationOrder e) {
                        AdminClient.showErrorDialog(this,
                                                    AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                                    e.Text);
					}
    			}
    			else {
    				dialog.dispose();
    				return;
    			}
		    }
        }
	}
	
	/**
	 * Moves one element one place up or down within its type. It tells the server which sibling
	 * the element should follow, then reloads and moves the selection by one row.
	 */
	private void onMove(boolean up) {
		EnumTreeNode selectedNode = (EnumTreeNode)enumTypesTree.getLastSelectedPathComponent();
		if (selectedNode == null)
			return;
		if (!selectedNode.isLeaf())
			return;
		EnumTreeNode parent = (EnumTreeNode)selectedNode.getParent();
		if (parent == null)
			return;
		
		// This is the visible row number, not the index within the parent. It is used to reselect
		// the moved element after the reload.
		int selIdx = enumTypesTree.getSelectionRows()[0];	// der Index des selektierten Eintrags (sichtbar)
		
		IEnumType enumType;
		// MoveEnumElements takes an array, which here holds only the selected element.
		IEnumElement[] enumElements = new IEnumElement[1];
		IEnumElement enumElementAfter = null;
		int idxInParent;
		
		enumType = IEnumTypeHelper.narrow(((ENUMTYPE_INFO)parent.getInfoObject()).appservbase.base.obj);
		enumElements[0] = IEnumElementHelper.narrow(
								((ENUMELEMENT_INFO)selectedNode.getInfoObject()).appservbase.base.obj);
		
		// Das Element ermitteln, hinter das verschoben wird
		idxInParent = parent.getIndex(selectedNode);
		if (up) {
			if (idxInParent > 1) {
				enumElementAfter = 
					IEnumElementHelper.narrow(
						((ENUMELEMENT_INFO)((EnumTreeNode)parent.getChildAt(idxInParent-2)).getInfoObject()).appservbase.base.obj);
			}
		}
		else {
			// Needs a next sibling. The down button is disabled for the last child, which
			// otherwise would make getChildAt fail.
			enumElementAfter = 
				IEnumElementHelper.narrow(
					((ENUMELEMENT_INFO)((EnumTreeNode)parent.getChildAt(idxInParent+1)).getInfoObject()).appservbase.base.obj);
		}
		try {
			enumType.MoveEnumElements(enumElements, enumElementAfter);
			treeModel.reload(parent);
			// Only adjacent siblings change places, so the moved element ends up one row above or
			// below its former row.
			if (up)
				selIdx--;
			else
				selIdx++;
			enumTypesTree.setSelectionRow(selIdx);
			enumTypesTree.scrollRowToVisible(selIdx);
		}
		catch (IParamError e) {
			AdminClient.showErrorDialog(this,
                                        AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                        e.Text);
		}
		catch (IConstraintViolation e) {
			AdminClient.showErrorDialog(this,
                                        AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                        e.Text);
		}
		catch (IAccessDenied e) {
			AdminClient.showErrorDialog(this,
                                        AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                        e.Text);
		}
		catch (INotFound e) {
			AdminClient.showErrorDialog(this,
                                        AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                        e.Text);
		}
		catch (INoPrivilege e) {
			AdminClient.showErrorDialog(this,
                                        AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                        e.Text);
		}
		catch (IFatalError e) {
			AdminClient.showErrorDialog(this,
                                        AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                        e.Text);
		}
		catch (IInvalidObjectReference e) {
			AdminClient.showErrorDialog(this,
                                        AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                        e.Text);
		}
		catch (ITransactionRolledback e) {
			AdminClient.showErrorDialog(this,
                                        AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                        e.Text);
		}
		catch (IUnknownError e) {
			AdminClient.showErrorDialog(this,
                                        AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                        e.Text);
		}
		catch (IBadInvocationOrder e) {
			AdminClient.showErrorDialog(this,
                                        AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                        e.Text);
		}
	}
	
	/**
	 * Makes the selected element the default of its type on the server. After the reload the
	 * renderer shows it in bold.
	 */
	private void onStandard() {
		EnumTreeNode selectedNode = (EnumTreeNode)enumTypesTree.getLastSelectedPathComponent();
		if (selectedNode == null)
			return;
		if (!selectedNode.isLeaf())
			return;
		EnumTreeNode parent = (EnumTreeNode)selectedNode.getParent();
		if (parent == null)
			return;
		
		// The visible row number, used to select the same element again after the reload.
		int selIdx = enumTypesTree.getSelectionRows()[0];	// der Index des selektierten Eintrags (sichtbar)

		IEnumType enumType;
		IEnumElement enumElement;
		
		enumType = IEnumTypeHelper.narrow(((ENUMTYPE_INFO)parent.getInfoObject()).appservbase.base.obj);
		enumElement = IEnumElementHelper.narrow(
						((ENUMELEMENT_INFO)selectedNode.getInfoObject()).appservbase.base.obj);
		
		try {
			// The default is set on the parent type, with the selected element passed as the
			// argument.
			enumType.set_DefaultElement(enumElement);
			treeModel.reload(parent);
			enumTypesTree.setSelectionRow(selIdx);
		}
		catch (IParamError e) {
			AdminClient.showErrorDialog(this,
                                        AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                        e.Text);
		}
		catch (IConstraintViolation e) {
			AdminClient.showErrorDialog(this,
                                        AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                        e.Text);
		}
		catch (IAccessDenied e) {
			AdminClient.showErrorDialog(this,
                                        AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                        e.Text);
		}
		catch (INotFound e) {
			AdminClient.showErrorDialog(this,
                                        AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                        e.Text);
		}
		catch (INoPrivilege e) {
			AdminClient.showErrorDialog(this,
                                        AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                        e.Text);
		}
		catch (IFatalError e) {
			AdminClient.showErrorDialog(this,
                                        AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                        e.Text);
		}
		catch (IInvalidObjectReference e) {
			AdminClient.showErrorDialog(this,
                                        AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                        e.Text);
		}
		catch (ITransactionRolledback e) {
			AdminClient.showErrorDialog(this,
                                        AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                        e.Text);
		}
		catch (IUnknownError e) {
			AdminClient.showErrorDialog(this,
                                        AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                        e.Text);
		}
		catch (IBadInvocationOrder e) {
			AdminClient.showErrorDialog(this,
                                        AdminClient.rb.getString("ERR_DLG_TITLE"), 
                                        e.Text);
		} 
		catch (NO_PERMISSION e) {
			AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"),
			                            AdminClient.rb.getString("ERR_NO_PERMISSION"));
		}
	}
	
	/**
	 * Selects the first child of node whose base name equals name. Nothing is selected when no
	 * child matches.
	 */
	private void selectChild(EnumTreeNode node, String name) {
        // passenden Kindeintrag selektieren
        int children = node.getChildCount();
        for (int i = 0; i < children; i++) {
        	APPSERVBASE_INFO asbi;
        	EnumTreeNode ettn = (EnumTreeNode)node.getChildAt(i);
        	
        	Object obj = ettn.getInfoObject();
        	if (obj instanceof ENUMELEMENT_INFO) {
        		asbi = ((ENUMELEMENT_INFO)obj).appservbase;
        	}
            else
            if (obj instanceof ENUMTYPE_INFO) {
				asbi = ((ENUMTYPE_INFO)obj).appservbase;
        	}
			else {
                // A child whose info object is neither type ends the search at once.
                return;	
			}
            // A case-sensitive exact comparison. name must not be null, because equals is called
            // on it.
            if (name.equals(asbi.base.name)) {
                TreePath pp = new TreePath(treeModel.getPathToRoot(ettn));
                enumTypesTree.setSelectionPath(pp);
                break;
            }
        }
	}
	
	/**
	 * Returns true when every selected path ends in a leaf, that is, when only elements are
	 * selected. Both the listener and onDelete use it for multi-row selections.
	 */
	private boolean isOnlyLeafs() {
		TreePath[] selectedNodes = enumTypesTree.getSelectionPaths();
		for (int i=0; i < selectedNodes.length; i++) {
			if (!((TreeNode)selectedNodes[i].getLastPathComponent()).isLeaf())
				return false;
		}
		return true;
	}
	
    /**
     * Escape behaves like the close button, so the workspace is closed on this path too.
     */
    @Override
    protected void performESCAction() { 
        onClose();	
    }
    
    /**
     * Shows some nodes in bold: among leaves, the default element; among non-leaves, every node
     * that is not a system type. The root also counts as a non-leaf and is judged by isSystemType.
     */
    private static class MyTreeCellRenderer extends DefaultTreeCellRenderer {
		private static final long serialVersionUID = 1L;
		
		/**
		 * Both fonts are created once per renderer instance, not once per cell.
		 */
		private Font plainFont = new Font("Tahoma", Font.PLAIN, 11);
		private Font boldFont = plainFont.deriveFont(Font.BOLD);
		
		public MyTreeCellRenderer() {}
		
		public Component getTreeCellRendererComponent(
							JTree tree,
							Object value,
							boolean sel,
                    		boolean expanded,
                    		boolean leaf,
                    		int row,
                    		boolean hasFocus) 
		{
			// The superclass sets text, icon and colours first; only the font is changed
			// afterwards.
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			
			// Every node in the model must be an EnumTreeNode for this cast to succeed.
			EnumTreeNode etn = (EnumTreeNode)value;
			if (leaf) {
				if (etn.isDefaultElement())
					setFont(boldFont);
				else
					setFont(plainFont);
			}
			else {
				if (etn.isSystemType())
					setFont(plainFont);
				else
					setFont(boldFont);
			}
			
			// Returns the renderer itself, as DefaultTreeCellRenderer does, so one component
			// paints every cell.
			return this;
		}
	}
}
