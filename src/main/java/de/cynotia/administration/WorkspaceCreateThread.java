/*
 * Runs the interactive creation of one workspace on its own thread, and does nothing unless the
 * connection is logged on. run shows a modal CreateWorkspaceDialog and copies its values into
 * fields. It then either creates a TPA workspace from a template and opens it by name, or creates
 * the workspace directly through the model. Next it reads the new workspace's info, overwrites the
 * entries chosen in the dialog, writes the info back and stores the description in the scope
 * manager. Progress and errors go to a ProcessBarDialog, and the opened workspace is closed in
 * finally whenever it was opened.
 */
package de.cynotia.administration;

import de.cynotia.bitinterface.IAccessDenied;
import de.cynotia.bitinterface.IConstraintViolation;
import de.cynotia.bitinterface.INotFound;
import de.cynotia.bitinterface.IParamError;
import de.cynotia.bitinterface.ITPAManagement;
import de.cynotia.bitinterface.Language;
import de.cynotia.bitinterface.OPEN_WS_INFO;
import de.cynotia.bitinterface.TEMPLATE;
import de.cynotia.bitinterface.TEMPLATE_PARAM;
import de.cynotia.bitinterface.TYPE_INFO;
import de.cynotia.bitinterface.UsedPlaningMethod;
import de.cynotia.bitinterface.WORKSPACE_ADMIN_INFO;
import de.cynotia.bitinterface.WORKSPACE_INFO;
import de.cynotia.orbconnection.IScopeManager;
import de.cynotia.orbconnection.ServerManager;
import de.cynotia.util.ParameterResourceBundle;
import de.cynotia.util.ProcessBarDialog;
import de.cynotia.util.SQSThread;
import de.cynotia.util.SQSXMLUtilities;
import de.cynotia.util.ScreenUtil;

import java.util.ArrayList;

import javax.naming.ServiceUnavailableException;

import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.StringHolder;
import org.omg.CORBA.UserException;

/**
 * The dialog's values are kept in fields between reading them and writing them into the workspace
 * info; the field initialisers also serve as the baseline for which display flags are written.
 */
public class WorkspaceCreateThread extends SQSThread {
   private final static String name = "WorkspaceCreateThread";
   private final static String ressourceBundleName = "de.cynotia.administration.AdminClient";

   private IAdminClient client;
   private WorkspaceModel model;
   private ParameterResourceBundle rb;
   private ProcessBarDialog pbd;
   private ITPAManagement mTPA;
   private String mContext;

   private String strNewWorkspaceName = "";
   private String strNewWorkspaceShortName = "";
   private String strApplicationServerID = "";
   private String strNewHyperlinkDirectory = "";
   private String strNewImportDirectory = "";
   private String strNewExportDirectory = "";
   private String strNewWorkspaceDescription = "";
   private boolean showPreCondition = false;
   private boolean showInput = true;
   private boolean showPostCondition = true;
   private boolean showOutput = false;
   private boolean ignoreRequirementsOnTestCaseDelete = false;
   private Language language;
   private int newHoursPerDay = 8;
   private int newDaysPerWeek = 5;

   public WorkspaceCreateThread(IAdminClient c, WorkspaceModel m) {
      super("CreateWorkspace");
      client = c;
      model = m;
      // The bundle name ends in the locale's three-letter ISO language code; for example, a German
      // locale gives "de.cynotia.administration.AdminClient_deu".
      rb = new ParameterResourceBundle(
         ressourceBundleName + "_" + c.getLocale().getISO3Language());

   }

   public void run() {

      // Without a logged-on connection no dialog appears and no message is shown.
      if (client.getConnection().isLogedOn()) {
         CreateWorkspaceDialog dialog;
         OPEN_WS_INFO newWSInfo = null;
         
         // Retrieve the ApplicationServerConext
         mContext = client.getConnection().getServerContext();

         dialog = new CreateWorkspaceDialog(client, true);
         ScreenUtil.center(dialog);

         boolean err = false;
         // Falls back to "en" when no Language argument is given; a running TPA with templates
         // replaces this value below.
         String lang = client.getArgumentManager().GetArgument("Language", "en");
         mTPA = client.getConnection().getPlatoTPAManagement();
         
         
         // Enable the TPA environment only if TPA is running and templates are available
         if(dialog.getTPAEnvironmentPanel() != null && mTPA!=null)
         try {
	         // The try covers only the body of the preceding if. Either exception from the
	         // template lookup or IsRunning disables the TPA panel, and creation can go on without
	         // TPA.
	         TPAWorkspaceTemplates templates = TPAWorkspaceTemplates.getMe(mContext);
	         if(mTPA.IsRunning() && null != templates) {
		         lang = templates.getLanguage();
		         // The template set fixes the language, so the combo box is locked to keep the
		         // user from picking another one.
		         dialog.appLangComboBox.setEnabled(false);
		         dialog.getTPAEnvironmentPanel().setTPASelected(true, lang);
		         dialog.getTPAEnvironmentPanel().setEnabled(true);
	         }
	         else   {
	        	 dialog.getTPAEnvironmentPanel().setEnabled(false);
	         }
         }
         catch(ServiceUnavailableException ex) {
        	 dialog.getTPAEnvironmentPanel().setEnabled(false);
         }
         catch(UserException ex) {
        	dialog.getTPAEnvironmentPanel().setEnabled(false);
         }
         
         
         
        // Preselect the application language
        if(lang.equalsIgnoreCase("de")) {
        	// Only "de" (in any case) selects index 0. Every other value, including the default
        	// "en", selects index 1.
        	dialog.appLangComboBox.setSelectedIndex(0);        	
        }
        else {
        	dialog.appLangComboBox.setSelectedIndex(1);
        }

         // fillAndShowDialog is modal here, so isOK is read after the user closes the dialog.
         dialog.fillAndShowDialog();
         // Cancel disposes the dialog and returns before any progress dialog is created or
         // anything is written.
         if (!dialog.isOK()) {
            dialog.dispose();
            return; // User has canceled
         }
         // get configuration from dialog and create progress dialog
         dialog.setVisible(false);

         strNewWorkspaceName = dialog.getWorkspaceName();
         strNewWorkspaceShortName = dialog.getWorkspaceShortName();
         strApplicationServerID = dialog.getApplicationServerID();
         // The default-server entry is recognised by its localized label and sent as an empty ID
         // instead of the label text.
         if (AdminClient.rb.getString("WS_DEFAULT_APPSERV").equals(strApplicationServerID))
            strApplicationServerID = "";

         pbd = new ProcessBarDialog(client.getConnection(),
            (String) rb.getString(name + ".title", strNewWorkspaceName));
         pbd.setMessage((String) rb.getString(name + ".start", strNewWorkspaceName));
         pbd.addDetailedMessage(
            (String) rb.getString(name + ".start", strNewWorkspaceName));
         pbd.setIndeternimate(true);
         pbd.setStatus(ProcessBarDialog.STATUS_RUNNING);

         pbd.setVisible(true);

         // The dialog was only hidden, not disposed, so its getters still work; it is disposed in
         // finally.
         strNewHyperlinkDirectory = dialog.getHyperlinkDirectory();
         strNewImportDirectory = dialog.getImportDirectory();
         strNewExportDirectory = dialog.getExportDirectory();
         strNewWorkspaceDescription = dialog.getDescription();
         newHoursPerDay = dialog.getHoursPerDay();
         newDaysPerWeek = dialog.getDaysPerWeek();
         language = dialog.getLanguage();
         showPreCondition = dialog.getShowPreCondition();
         showInput = dialog.getShowInput();
         showPostCondition = dialog.getShowPostCondition();
         showOutput = dialog.getShowOutput();
         ignoreRequirementsOnTestCaseDelete =
            dialog.getIgnoreRequirementsOnTestCaseDelete();		 
		 // Inverted because the workspace info stores the disabled state, not the enabled one.
		 boolean teststepProtocolDisabled = ! dialog.getTeststepProtocolEnabled();
		 		 
		 // TPA Templates
		 boolean TPASelected =  dialog.getTPAEnvironmentPanel() != null ? dialog.getTPAEnvironmentPanel().isTPASelected() :  false;  
		 String TPATemplate = "";
		 
		 // create TC-Workspace and TPA-Workspace
         try
         {
        	 // Create workspace 
        	 if(TPASelected) {
		         
        		 // The panel is non-null here, because TPASelected is false whenever the panel is
        		 // null.
        		 TPATemplate = dialog.getTPAEnvironmentPanel().getTemplateName();
        		 pbd.addDetailedMessage(rb.getString("WorkspaceCreateThread.create.workspace.tpa",  TPATemplate));
        		 
		         // A missing template is reported and turned into a plain Exception, which the
		         // last catch below logs as an error.
		         TEMPLATE T = GetSelectedTemplate(TPATemplate);
		         if(T==null) {  
		        	 pbd.addDetailedMessage(rb.getString("WorkspaceCreateThread.template.notfound")); 
		        	 throw new Exception(rb.getString("WorkspaceCreateThread.template.notfound"));
		         }
		         else {
			         
			         // Set parameters
			          TEMPLATE_PARAM[] Params = null;
			          ArrayList<TEMPLATE_PARAM> paramarray = new ArrayList<TEMPLATE_PARAM>();
				      
				      // The five fixed parameters come first, followed by the template's own
				      // parameters in their stored order.
				      paramarray.add(new TEMPLATE_PARAM("assistant", T.ID, "", "", "assistant",  TYPE_INFO.tString, true, true, true, false, false)); 
				      paramarray.add(new TEMPLATE_PARAM("template", T.template, "", "", "template",  TYPE_INFO.tString, true, true, true, false, false)); 
				      paramarray.add(new TEMPLATE_PARAM("name", strNewWorkspaceName, "", "", "name",  TYPE_INFO.tString, true, true, true, false, false)); 
				      paramarray.add(new TEMPLATE_PARAM("wskey", strNewWorkspaceShortName, "", "", "wskey", TYPE_INFO.tString, true, true, true, false, false)); 
				      paramarray.add(new TEMPLATE_PARAM("description", strNewWorkspaceDescription, "", "", "description", TYPE_INFO.tString, true, true, true, false, false)); 

					 // A null parameter list leaves only the five fixed entries.
					 if(GetTemplateParams(TPATemplate)!=null) {
					 
						 TEMPLATE_PARAM[] dll = GetTemplateParams(TPATemplate); 
					 
						 for(TEMPLATE_PARAM s : dll) 
						 {
					        paramarray.add(s);					 
						 } 
					 }
			      
			         Params = paramarray.toArray(new TEMPLATE_PARAM[0]);
			         
			         
			         // CreateTPAWorkspace fills this holder with an XML reply, which is parsed
			         // into a return code and a message.
			         StringHolder sh = new StringHolder(""); 
		          	 
		          	 int rval = mTPA.CreateTPAWorkspace(client.getConnection().getCSAlive().getClientInfo(), Params, sh);
		          	 
		          	 SQSXMLUtilities.ReplayInfos info = GetTemplateMapFromXML.readFromXMLString(sh.value);
		              	
		          	 // Creation counts as failed when the call does not return 200 or the reply's
		          	 // rc is 500. For example, rval 200 with rc 500 still fails.
		          	 if(rval != 200 || info.rc == 500) {
		          		 pbd.addDetailedMessage(rb.getString("WorkspaceCreateThread.create.workspace.tpa.failed", Integer.toString(rval), info.message));
				         
		          		 System.out.println("HTTP return code: " + rval + "'" + sh + "'");
		          		 	         	         
		          		 throw new Exception(rb.getString("WorkspaceCreateThread.create.workspace.tpa.failed.ex"));
		          	 }
		         }
        	 
        	 	 // Open the workspace created by the TPA
        		 WORKSPACE_ADMIN_INFO dwi = new  WORKSPACE_ADMIN_INFO();        		        	        		 
        		 // The TPA has already created the workspace, so it is only opened by name, and
        		 // WSName is the only field set on the admin info.
        		 dwi.WSName = strNewWorkspaceName;
        		 newWSInfo = model.openWorkspace(dwi);
        		 
             	 // A missing workspace object after opening is treated like a failed creation.
             	 if(newWSInfo == null || newWSInfo.obj == null) {     		
          		    throw new Exception(rb.getString("WorkspaceCreateThread.create.tcworkspace.tpa.failed"));
             	 }
        	 }
        	 else {
                 // Without TPA the model creates the workspace directly from the name, short name,
                 // server ID and language.
                 newWSInfo = model.ro_createWorkspace(
                    strNewWorkspaceName,
                    strNewWorkspaceShortName,
                    strApplicationServerID,
                    language);
                 if (newWSInfo == null || newWSInfo.obj == null)
	             {
	
	            	throw new Exception(rb.getString("WorkspaceCreateThread.create.tcworkspace.failed")); 
	             }
        	 }        	 
			 
        	 // The workspace information is read (mask selects the info parts)
        	 long mask = 31559021332791936L; 
        	 
  		     // The same mask is passed to set_WorkspaceInfo below, so reading and writing use the
  		     // same selection of info parts.
  		     WORKSPACE_INFO info = newWSInfo.obj.get_WorkspaceInfo(mask);
  		     
  		   // This key becomes part of the scope-manager entry that holds the description.
  		   String ServerKey = ServerManager.getProcessNumberFromString(info.appservbase.base.key.servername);
			
	       // change the selected entries
          pbd.addDetailedMessage(rb.getString("WorkspaceCreateThread.create.hyperlink"));
          // An empty directory field keeps the value the server already holds; the import and
          // export directories below follow the same rule.
          if (strNewHyperlinkDirectory.length() > 0)
             info.hyperlink_directory = strNewHyperlinkDirectory;
          pbd.addDetailedMessage(rb.getString("WorkspaceCreateThread.create.import"));
          if (strNewImportDirectory.length() > 0)
             info.standard_import_dir = strNewImportDirectory;
          pbd.addDetailedMessage(rb.getString("WorkspaceCreateThread.create.export"));
          if (strNewExportDirectory.length() > 0)
             info.standard_export_dir = strNewExportDirectory;
          
          pbd.addDetailedMessage(rb.getString("WorkspaceCreateThread.create.testcasedefaults"));
          
          // Each display flag is written only when it differs from its field initialiser.
          // Otherwise the value read from the server stays.
          if (showPreCondition) {  
			 info.show_precondition = showPreCondition;
		  }	            
		     
          // Both boxes give all planning methods and test schedules alone give schedules only.
          // Schemes alone, or neither box, gives schemes only.
          if (dialog.useTestSchedules.isSelected() && dialog.useSchemes.isSelected()) {
        	  info.used_planing_methods = UsedPlaningMethod.SHOW_ALL_PLANING_METHODS;
          }
          else if (dialog.useTestSchedules.isSelected()) {
        	  info.used_planing_methods = UsedPlaningMethod.SHOW_TEST_SCHEDULES_ONLY;
          }
          else {
        	  info.used_planing_methods =  UsedPlaningMethod.SHOW_SCHEMES_ONLY ;
          }
          
          info.teststep_protocol_disabled = teststepProtocolDisabled;
          
		  if (! showPostCondition) {
			 info.show_postcondition = showPostCondition;
		  }
		  if (! showInput) { 			 
			 info.show_input = showInput; 
		  }
		  if (showOutput) {
			 info.show_output = showOutput;
		  }
		     
	      if (ignoreRequirementsOnTestCaseDelete) {
			     info.ingnore_requirements_on_testcase_delete = ignoreRequirementsOnTestCaseDelete;
		     }
	         pbd.addDetailedMessage(rb.getString("WorkspaceCreateThread.create.desc"));
	         // Only null is skipped, so an empty description still overwrites the stored one.
	         if (strNewWorkspaceDescription != null)
	            info.appservbase.base.description = strNewWorkspaceDescription;
	         pbd.addDetailedMessage(rb.getString("WorkspaceCreateThread.create.time"));
	         info.conversionparams.hours_per_day = newHoursPerDay;
	         info.conversionparams.days_per_week = newDaysPerWeek;
	         pbd.addDetailedMessage(rb.getString("WorkspaceCreateThread.create.info"));
	         // The info object, with all changes made above, is written back in one call.
	         newWSInfo.obj.set_WorkspaceInfo(info, mask);
	         
	         // We set the description directly with the connection resource property manager
	         if (strNewWorkspaceDescription != null &&
	       		 client.getConnection() != null ) 
	         {
	   			IScopeManager scopeManager = client.getConnection().getScopeManager();
	   			if(scopeManager!=null)
	   			{
	   				
	   				// For example, context "X" and server key "2" give the scope "SQS.X.Server"
	   				// and the key "Workspaces:2:Description".
	   				scopeManager.changeValue("SQS."+mContext+".Server", "Workspaces:" + ServerKey +":Description", strNewWorkspaceDescription);
	   				// Inform the other views that there is a change in the workspace list
	   				client.getConnection().WorkspaceListInfoHasChanged();
	            } 
	         }
         } catch (IConstraintViolation cve) {
            // Each handler appends the localized error prefix and the exception text, sets err and
            // skips the remaining steps of the try block.
            pbd.addDetailedMessage(
               (String) rb.getString(name+".error")+cve.Text+"\n");
            err = true;
         } catch (IParamError pe) {
            pbd.addDetailedMessage(
               (String) rb.getString(name+".error")+pe.Text+"\n");
            err = true;
         } catch (INotFound nf) {
            pbd.addDetailedMessage(
               (String) rb.getString(name+".error")+nf.Text+"\n");
            err = true;
         } catch (IAccessDenied iad) {
            pbd.addDetailedMessage(
               (String) rb.getString(name+".error")+iad.Text+"\n");
            err = true;
         } catch (NO_PERMISSION np) {
            pbd.addDetailedMessage(
               (String) rb.getString(name+".error")+
               (String) AdminClient.rb.getString("ERR_NO_PERMISSION")+"\n");
            err = true;
         } catch (Exception ex) {
            pbd.addDetailedMessage(
               (String) rb.getString(name+".error")+ex.getMessage()+"\n");
            err = true;
         } finally {
            // The workspace is closed whether or not an error occurred, including the TPA case
            // where it was only opened. updateAll then refreshes the client views.
            if (newWSInfo!=null)
               model.closeWorkspace(newWSInfo); // release the new workspace
            dialog.dispose();
            client.updateAll();
         }

         String[] strArgs = new String[]{ strNewWorkspaceName };

         // The progress dialog is marked finished in both cases; err only selects the text of the
         // final message.
         pbd.setStatus(ProcessBarDialog.STATUS_FINISHED);

         if (err) {
            pbd.setMessage(
               (String) rb.getString(name+".finished.error", strArgs));
            pbd.addDetailedMessage(
               (String) rb.getString(name+".finished.error", strArgs));
         } else {
            pbd.setMessage(
               (String) rb.getString(name+".finished.ok", strArgs));
            pbd.addDetailedMessage(
               (String) rb.getString(name+".finished.ok", strArgs));
         }
      }
   }
   
   /**
    * mContext is set at the start of run, before either helper is called. Both helpers look up the
    * template set for that context again on each call.
    */
   private TEMPLATE GetSelectedTemplate(String selectedTemplate) throws ServiceUnavailableException, UserException {
	   return TPAWorkspaceTemplates.getMe(mContext).getTemplate(selectedTemplate);   
   }
   
   private TEMPLATE_PARAM[] GetTemplateParams(String selectedTemplate) throws ServiceUnavailableException, UserException {
	   return TPAWorkspaceTemplates.getMe(mContext).getTemplateParams(selectedTemplate); 
   }
   
}
