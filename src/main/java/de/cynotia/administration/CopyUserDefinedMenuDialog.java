/*
 * Lets an administrator pick another workspace and copy its user-defined extra menus into the
 * workspace the dialog was opened for. The constructor opens that target workspace, and
 * initComponents lists every other workspace by name. Each settled selection change runs check4OK,
 * which enables OK and adds it to or removes it from the focus order. onOK opens the selected
 * source, narrows each entry of its extra menu catalog to IExtraMenu, copies them into the target
 * catalog and closes the source. The target workspace is closed and the dialog disposed on both
 * the OK and the Cancel/Escape paths.
 */
package de.cynotia.administration;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.cynotia.bitinterface.EXTRAMENU_INFO;
import de.cynotia.bitinterface.IAccessDenied;
import de.cynotia.bitinterface.IBadInvocationOrder;
import de.cynotia.bitinterface.IConstraintViolation;
import de.cynotia.bitinterface.IExtraMenu;
import de.cynotia.bitinterface.IExtraMenuHelper;
import de.cynotia.bitinterface.IFatalError;
import de.cynotia.bitinterface.IInvalidObjectReference;
import de.cynotia.bitinterface.INoPrivilege;
import de.cynotia.bitinterface.INotFound;
import de.cynotia.bitinterface.IParamError;
import de.cynotia.bitinterface.ITransactionRolledback;
import de.cynotia.bitinterface.IUnknownError;
import de.cynotia.bitinterface.OPEN_WS_INFO;
import de.cynotia.bitinterface.WORKSPACE_ADMIN_INFO;
import de.cynotia.util.CancelButton;
import de.cynotia.util.EscapeDlg;
import de.cynotia.util.FocusPolicy;
import de.cynotia.util.PrintfFormat;
import de.cynotia.util.ScreenUtil;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.omg.CORBA.NO_PERMISSION;

/**
 * From construction until onCancel or onOK runs, the dialog holds an open target workspace, so
 * every exit path must go through one of those two methods.
 */
public class CopyUserDefinedMenuDialog extends EscapeDlg
{
	private static final long serialVersionUID = 4481563442855144905L;
	/**
	 * Cast of the owning frame; the constructor throws ClassCastException if the parent is not an
	 * AdminClient.
	 */
	private AdminClient   ParentContainer = null;
	private WORKSPACE_ADMIN_INFO workspaceInfo = null;
	/**
	 * Target workspace handle opened in the constructor; menus are copied into its catalog, and it
	 * is closed in onCancel or in onOK's finally block.
	 */
	private OPEN_WS_INFO workspace = null;
	private WORKSPACE_ADMIN_INFO[] wsInfoArray = null;
	private JList         sourceWsList = null;
	private JButton       okButton;
	private CancelButton  cancelButton;
	/**
	 * Keyed by workspace name, so being a TreeMap the list shows names sorted; two workspaces with
	 * the same name collapse into the one seen last.
	 */
	private TreeMap<String, WORKSPACE_ADMIN_INFO> workspaceInfoMap = new TreeMap<String, WORKSPACE_ADMIN_INFO>();
	private FocusPolicy focusPolicy;

	public CopyUserDefinedMenuDialog(Frame parent, boolean modal, WORKSPACE_ADMIN_INFO ws)
	  throws IParamError, IConstraintViolation, IAccessDenied, INotFound, INoPrivilege,
	         IFatalError, IInvalidObjectReference, ITransactionRolledback, IUnknownError,
	         IBadInvocationOrder
	{
		super(parent, modal);
		ParentContainer = (AdminClient) parent;

		workspaceInfo = ws;
		// Any of the declared exceptions thrown here leaves the constructor before any component
		// is built.
		workspace = ParentContainer.theWorkspaceModel.openWorkspace(workspaceInfo);

		initComponents();
	}

	private void initComponents()
	{
		FormLayout layout = new FormLayout(

				"pref:grow, 16dlu, pref",     // cols
				"pref, 4dlu, pref, 4dlu:grow" ); // rows

		setTitle(AdminClient.rb.getString("MENU_COPY_DLG_TITLE"));

		PanelBuilder builder = new PanelBuilder(layout);
		builder.setDefaultDialogBorder();
		CellConstraints cc = new CellConstraints();

		// get all available WORKSPACES, except the current workspace
		WorkspaceModel model = new WorkspaceModel(ParentContainer);
		model.update();
		wsInfoArray = model.getWorkspaces();
		// OIDs are turned into Strings so that equal content, not array identity, decides which
		// entry is the current workspace.
		String currentWorkspaceOid = new String(workspaceInfo.OID);

		for (int i = 0; i < wsInfoArray.length; i++) {
			if (new String(wsInfoArray[i].OID).compareTo(currentWorkspaceOid) != 0) {
				workspaceInfoMap.put(wsInfoArray[i].WSName, wsInfoArray[i]);
			}
		}

		// The list holds only names; onOK maps each selected name back to its info through
		// workspaceInfoMap.
		sourceWsList = new JList(workspaceInfoMap.keySet().toArray());
		sourceWsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		sourceWsList.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e) {
				// Intermediate events during a drag selection are skipped, so check4OK runs once
				// per settled selection.
				if (e.getValueIsAdjusting() == false) {
					check4OK();
				}
	        }
		});
		sourceWsList.setVisibleRowCount(15);

		JScrollPane sourceWsScrollPane = new JScrollPane(sourceWsList);
		sourceWsScrollPane.setPreferredSize(new Dimension(150, 200));

		// The list spans rows 3 and 4, and row 4 is the growing row, so extra height goes to the
		// list.
		builder.add(sourceWsScrollPane,             cc.xywh(1,3,1,2));

		// -------- Buttons
		okButton = new JButton(AdminClient.rb.getString("USER_DLG_OK_BTN"));
		okButton.setMnemonic(AdminClient.rb.getString("USER_DLG_OK_BTN_MNC").charAt(0));
		// OK starts disabled and outside the focus order until check4OK sees a selection.
		okButton.setEnabled(false);
		cancelButton = new CancelButton(AdminClient.rb.getString("USER_DLG_CANCEL_BTN"));
		cancelButton.setMnemonic(AdminClient.rb.getString("USER_DLG_CANCEL_BTN_MNC").charAt(0));

		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onCancel();
			}
		}
		);

		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onOK();
			}
		}
		);

		builder.addSeparator(AdminClient.rb.getString("MENU_COPY_DLG_NAME_LBL"),     cc.xy(1, 1));
		builder.add(okButton,             cc.xy(3, 1));
		builder.add(cancelButton,         cc.xy(3, 3));

		JPanel panel = builder.getPanel();
		getContentPane().add(panel);

		// The initial focus order is list then cancel; check4OK inserts okButton between them.
		ArrayList list = new ArrayList();
		list.add(sourceWsList);
		list.add(cancelButton);

		focusPolicy = new FocusPolicy(list);
		this.setFocusTraversalPolicy(focusPolicy);
		// Enter triggers onOK only while okButton is enabled.
		this.getRootPane().setDefaultButton(okButton);

		pack();
		int width  = this.getWidth();
		int height = this.getHeight();
		ScreenUtil.center(this,width,height);
		// The packed size becomes the minimum, so the dialog cannot be shrunk below its laid-out
		// size.
		setMinimumSize(new Dimension(width,height));
	}

	private void check4OK() {

		boolean enable = false;

		if (sourceWsList.getSelectedIndices().length > 0)
		{
			enable = true;

			// -1 means okButton is not in the order yet; the guard stops repeated selection events
			// from inserting it twice. With list and cancel registered, count is 2 and it is added
			// at position 1.
			if (focusPolicy.getFocusOrderNumber(okButton) == -1) {
				int count = focusPolicy.getFocusableComponentCount();
				focusPolicy.addFocusableComponent(okButton, count-1);
			}
		} else {
			focusPolicy.removeFocusableComponent(okButton);
		}

		okButton.setEnabled(enable);
	}

	private void onCancel()
	{
		// Closes the target workspace opened in the constructor before the window goes away.
		ParentContainer.getWorkspaceModel().closeWorkspace(workspace);
		dispose();
	}

	private void onOK()
	{
		try {
			// Copy all user defined menus of the selected source workspace(s) into the current workspace
			Object[] sourceWsNames = sourceWsList.getSelectedValues();
			WORKSPACE_ADMIN_INFO sourceWorkspaceInfo = null;
			OPEN_WS_INFO srcworkspace = null;

			ResourceBundle rb = AdminClient.rb;
			String msg = rb.getString("ADJUST_WS_DLG_TITLE");
			new PrintfFormat(msg).sprintf(workspaceInfo.WSName);

			for (int i = 0; i < sourceWsNames.length; ++i) {

				// open source ws
				sourceWorkspaceInfo = (WORKSPACE_ADMIN_INFO) workspaceInfoMap.get((String)sourceWsNames[i]);
				// Each source workspace is opened for its own iteration and closed at the end of
				// that iteration.
				srcworkspace = ParentContainer.theWorkspaceModel.openWorkspace(sourceWorkspaceInfo);

				// Catalog entries carry generic object references, which must be narrowed before
				// they can be passed as IExtraMenu.
				EXTRAMENU_INFO[] extraMenuCatalog = srcworkspace.obj.GetExtraMenuCatalog().EnumExtraMenus(-1);
				IExtraMenu[] uibase = new IExtraMenu[extraMenuCatalog.length];
				for(int j=0; j<uibase.length ; j++)
					uibase[j] = IExtraMenuHelper.narrow(extraMenuCatalog[j].appservbase.base.obj);

				// The target catalog is both the receiver and the destination argument of the
				// copy.
				workspace.obj.GetExtraMenuCatalog().CopyExtraMenus(uibase, workspace.obj.GetExtraMenuCatalog(), -1);

				// close source ws
				ParentContainer.theWorkspaceModel.closeWorkspace(srcworkspace);
			}
		}
		catch (IParamError e)
		{
			// Every interface exception shows its Text in an error dialog; because of the finally
			// block the dialog still closes afterwards.
			AdminClient.showErrorDialog(
					this,
					AdminClient.rb.getString("ERR_DLG_TITLE"),
					e.Text);
		}
		catch (IConstraintViolation e)
		{
			AdminClient.showErrorDialog(
					this,
					AdminClient.rb.getString("ERR_DLG_TITLE"),
					e.Text);
		}
		catch (IAccessDenied e)
		{
			AdminClient.showErrorDialog(
					this,
					AdminClient.rb.getString("ERR_DLG_TITLE"),
					e.Text);
		}
		catch (INotFound e)
		{
			AdminClient.showErrorDialog(
					this,
					AdminClient.rb.getString("ERR_DLG_TITLE"),
					e.Text);
		}
		catch (INoPrivilege e)
		{
			AdminClient.showErrorDialog(
					this,
					AdminClient.rb.getString("ERR_DLG_TITLE"),
					e.Text);
		}
		catch (IFatalError e)
		{
			AdminClient.showErrorDialog(
					this,
					AdminClient.rb.getString("ERR_DLG_TITLE"),
					e.Text);
		}
		catch (IInvalidObjectReference e)
		{
			AdminClient.showErrorDialog(
					this,
					AdminClient.rb.getString("ERR_DLG_TITLE"),
					e.Text);
		}
		catch (ITransactionRolledback e)
		{
			AdminClient.showErrorDialog(
					this,
					AdminClient.rb.getString("ERR_DLG_TITLE"),
					e.Text);
		}
		catch (IUnknownError e)
		{
			AdminClient.showErrorDialog(
					this,
					AdminClient.rb.getString("ERR_DLG_TITLE"),
					e.Text);
		}
		catch (IBadInvocationOrder e)
		{
			AdminClient.showErrorDialog(
					this,
					AdminClient.rb.getString("ERR_DLG_TITLE"),
					e.Text);
		}
		catch (NO_PERMISSION e) {
			// NO_PERMISSION carries no Text field, so a fixed message from the resource bundle is
			// shown instead.
			AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), AdminClient.rb.getString("ERR_NO_PERMISSION"));
		}
		finally {
			// Runs after success and after any caught error, so the target workspace is closed
			// exactly on this path.
			ParentContainer.getWorkspaceModel().closeWorkspace(workspace);
		    dispose();
		}
	}

	/**
     * Invoked when this window should take some action to escape.
     */
    protected void performESCAction()
    {
    	// Escape is handled exactly like Cancel, so it also closes the target workspace.
    	onCancel();
    }
}
