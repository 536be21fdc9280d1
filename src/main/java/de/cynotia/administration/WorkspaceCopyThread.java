/*
 * Copies a list of workspaces one after another on a background thread and reports each step in a
 * ProcessBarDialog. For each entry, run calls WorkspaceModel.ro_copyWorkspace and logs either
 * success or the error text. It then refreshes the model, looks up the new copy and, if the copy's
 * short name is not unique, asks whether to open it for editing through the calling
 * WorkspacePanel. The workspace is closed through the model after every entry, whatever the
 * result. The progress dialog stays open when a copy failed or the user aborted, and is disposed
 * otherwise.
 */
package de.cynotia.administration;

import de.cynotia.bitinterface.IAccessDenied;
import de.cynotia.bitinterface.IConstraintViolation;
import de.cynotia.bitinterface.INoPrivilege;
import de.cynotia.bitinterface.INotFound;
import de.cynotia.bitinterface.IParamError;
import de.cynotia.bitinterface.IPlatoWorkspaceManager;
import de.cynotia.bitinterface.OPEN_WS_INFO;
import de.cynotia.bitinterface.WORKSPACE_ADMIN_INFO;
import de.cynotia.bitinterface.WORKSPACE_INFO;
import de.cynotia.util.ParameterResourceBundle;
import de.cynotia.util.ProcessBarDialog;

import javax.swing.JOptionPane;

import org.omg.CORBA.NO_PERMISSION;

/**
 * This class will execute a workspace copy action.
 */
public class WorkspaceCopyThread extends Thread {

	private static final String name = "WorkspaceCopyThread";
	private static final String ressourceBundleName = "de.cynotia.administration.AdminClient";
	/**
	 * Line separator used to format the detailed messages; it falls back to \n.
	 */
	private static final String crlf = System.getProperty("line.separator","\n");

	private static final String className = "WorkspaceCopyThread";	
	private IAdminClient client;
	private WorkspaceModel model;
	private WorkspacePanel caller;

	private ParameterResourceBundle rb;
	
	private ProcessBarDialog pbd;
	private WORKSPACE_ADMIN_INFO workspaceList[];

	private String targetAppServer;

	
	/**
	 * Passed unchanged to each ro_copyWorkspace call.
	 */
	private boolean adjustRights=false;
	/**
	 * The constructor needs the client, the workspace model and the list of
	 * workspaces to copy.
	 * 
	 * @param client
	 *            the admin client
	 * @param model
	 *            the workspace model
	 * @param workspaceList
	 *            the workspaces to copy
	 * @param targetAppServer
	 *            the target application server
	 * @param adjustRights
	 *            whether the rights are adjusted for the copies
	 * @param caller
	 *            the workspace panel used to edit a copy
	 */
	public WorkspaceCopyThread(
	            IAdminClient client,
				WorkspaceModel model,
				WORKSPACE_ADMIN_INFO[] workspaceList,
				String targetAppServer,
				boolean adjustRights,
				WorkspacePanel caller) {
	  	super("WorkspaceCopyThread");
		this.client = client;
		this.model = model;
		this.workspaceList = workspaceList;
		this.targetAppServer = targetAppServer;
		this.caller = caller;
		this.adjustRights=adjustRights;

		// Same bundle naming as the dialog: the base name, an underscore and the three-letter ISO
		// language code.
		this.rb =
			new ParameterResourceBundle(
				ressourceBundleName
					+ "_"
					+ this.client.getLocale().getISO3Language());
	}
	
	/**
	 * Implements the run method of the thread. Copies each workspace of the
	 * list and reports the progress.
	 */
	public void run ()
	{

		boolean errors = false;
		boolean anyErrors = false;
		Integer max;
		Integer act;
		Integer idx;
		// Requires a non-empty workspaceList, because index 0 is read before the loop.
		String wsName = this.workspaceList[0].WSName;

		max = new Integer(this.workspaceList.length);

		// With several workspaces, the title shows the position and the total, starting at 1 of
		// max; a single copy shows its name instead.
		this.pbd =
			new ProcessBarDialog(
				this.client.getConnection(),
				(this.workspaceList.length > 1)
					? this.rb.getString(name + ".title.2", "1", max.toString())
					: this.rb.getString(name + ".title", wsName));

		// No measurable progress is available, so the bar runs indeterminate.
		this.pbd.setIndeternimate(true);
		this.pbd.setStatus(ProcessBarDialog.STATUS_RUNNING);
		this.pbd.setVisible(true);

		for (int idx1 = 0; idx1 < this.workspaceList.length; idx1++) {
			// Folds the previous entry's result into anyErrors before resetting errors. The final
			// check also reads errors, so the last entry counts too. Example: the first of two
			// fails and the second succeeds; anyErrors is true at the end and the dialog stays
			// open.
			anyErrors = anyErrors || errors;
			errors = false;
			act = new Integer(idx1 + 1);
			wsName = this.workspaceList[idx1].WSName;
			// the user requested to stop
			if (this.pbd.getStatus() == ProcessBarDialog.STATUS_ABORTING) {
				idx=act;
				// act minus one is the number of entries already processed. For example, an abort
				// before the third entry reports 2 in the canceled message.
				idx = new Integer(idx.intValue() - 1);
				// Marked as an error so the dialog is not disposed at the end.
				errors = true;
				this.pbd.addDetailedMessage(
					crlf+crlf +
					this.rb.getString(name + ".finished.canceled", idx.toString())
						+ crlf);
				break;
			}
			if (idx1>0) {
				this.pbd.addDetailedMessage(
					crlf + crlf);		
				// Updates the title to the current position, for example 2 of 3.
				this.pbd.setTitle(this.rb.getString(name + ".title.2", act.toString(), max.toString()));
			}
			this.pbd.setMessage(this.rb.getString(name + ".start", wsName));
			this.pbd.addDetailedMessage(
				this.rb.getString(name + ".start", wsName) + crlf);

			OPEN_WS_INFO woinfo = null;		
			try
			{
				// woinfo stays null if the copy throws, which skips the short name check below.
				woinfo = this.model.ro_copyWorkspace(this.workspaceList[idx1], this.targetAppServer, this.adjustRights, this.pbd);
			}
			catch (IConstraintViolation ex)
			{
				this.pbd.addDetailedMessage(this.rb.getString(name + ".error") + ex.Text + crlf);
				errors = true;
			}
			catch (IParamError ex)
			{
				this.pbd.addDetailedMessage(this.rb.getString(name + ".error") + ex.Text + crlf);
				errors = true;
			}
			catch (INotFound ex)
			{				
				this.pbd.addDetailedMessage(this.rb.getString(name + ".error") + ex.Text + crlf);
				errors = true;
			}
			catch (IAccessDenied ex)
			{
				this.pbd.addDetailedMessage(this.rb.getString(name + ".error") + ex.Text + crlf);
				errors = true;
			}
			catch (INoPrivilege ex)
			{
				this.pbd.addDetailedMessage(this.rb.getString(name + ".error") + ex.Text + crlf);
				errors = true;
			}
			catch (NO_PERMISSION ex)
			{
				// This CORBA permission failure carries no Text field, so the localized message is
				// used instead.
				this.pbd.addDetailedMessage(this.rb.getString(name + ".error") + AdminClient.rb.getString("ERR_NO_PERMISSION") + crlf);
				errors = true;
			}
			catch (Exception ex)
			{
				this.pbd.addDetailedMessage(this.rb.getString(name + ".error") + ex.getMessage() + crlf);
				errors = true;
			}

			if (errors) {
				this.pbd.setMessage(this.rb.getString(name + ".finished.error", wsName));
				this.pbd.addDetailedMessage(
					this.rb.getString(name + ".finished.error", wsName));
			} else {
				this.pbd.setMessage(this.rb.getString(name + ".finished.ok"));
				this.pbd.addDetailedMessage(this.rb.getString(name + ".finished.ok"));
			}
			
			try{				
				// Refreshed before the lookup so that findWorkspaceAdminInfo can find the new
				// copy.
				this.model.update();

				if (woinfo != null) {
					WORKSPACE_INFO copyInfo=woinfo.obj.get_WorkspaceInfo(WorkspaceModel.wsFlags);
					WORKSPACE_ADMIN_INFO copyAdminInfo=this.model.findWorkspaceAdminInfo(woinfo);

					IPlatoWorkspaceManager wsMgr = this.client.getConnection().getPlatoWorkspaceManager();
					
					// Uniqueness is checked with the copy's short name and process id. The user is
					// asked only on a clash, and Yes opens the copy in the calling panel's editor.
					if (!wsMgr.IsWorkspaceShortNameUnique(copyInfo.shortname, copyAdminInfo.ProcessID)) {
						 if (JOptionPane.showConfirmDialog(
						       null,
				                    AdminClient.rb.getString("CONFIRM_DLG_SHORTNAMEEXISTS_QUESTION"),
				                    AdminClient.rb.getString("CONFIRM_DLG_SHORTNAMEEXISTS_TITEL"),
						            JOptionPane.YES_NO_OPTION)
						    == JOptionPane.YES_OPTION) {
							 this.caller.editWorkspace(copyInfo, copyAdminInfo, woinfo);
						 }
					}																			
				}

			} catch (Exception ex) {
				// Shows the dialog again so the error can be read.
				this.pbd.setVisible(true);
				this.pbd.addDetailedMessage(
					this.rb.getString(name + ".error") + ex.getMessage() + crlf);
				errors = true;
			} finally {
				// Runs for every entry, including failed copies where woinfo is null.
				this.model.closeWorkspace(woinfo);
			}

		}
		this.pbd.setStatus(ProcessBarDialog.STATUS_FINISHED);
		// The dialog is disposed only when every entry succeeded; otherwise it stays open to show
		// the messages.
		if (!errors && !anyErrors) {
			this.pbd.dispose();
		}
	}

}
