/*
 * Creates a new workspace by reusing the form of AbstractWorkspaceDialog, with preset defaults and
 * two name checks in front of the base class's OK handling. initComponents sets the confirmation
 * texts, lets the base build the form, then fixes the checkbox defaults. fillAndShowDialog fills
 * the application server list and the working time defaults before the base shows the dialog.
 * okButtonActionPerformed asks the workspace manager whether the name or short name is already in
 * use, and calls the base handler only when neither check stops it.
 */
package de.cynotia.administration;

import de.cynotia.bitinterface.IAccessDenied;
import de.cynotia.bitinterface.IConstraintViolation;
import de.cynotia.bitinterface.INotFound;
import de.cynotia.bitinterface.IParamError;
import de.cynotia.bitinterface.WORKSPACE_ADMIN_INFO;
import de.cynotia.util.ParameterResourceBundle;

import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Dialog to create a new workspace.
 * This dialog extends the AbstractWorkspaceDialog.
 *
 */
public class CreateWorkspaceDialog extends AbstractWorkspaceDialog {
	
	private static final long serialVersionUID = -4309755815781457758L;
	private static final String rbName = "WorkspaceCreateDialog";
    private static final String ressourceBundleName = "de.cynotia.administration.AdminClient";
    private ParameterResourceBundle rb = null;

    public CreateWorkspaceDialog(IAdminClient client, boolean isModal) {
        super((java.awt.Frame) client, isModal, AdminClient.rb.getString("WS_NEW_DLG_TITLE"));
        // The bundle name is the base name plus "_" and the three-letter language code, e.g. a
        // German locale gives "de.cynotia.administration.AdminClient_deu".
        rb = new ParameterResourceBundle(ressourceBundleName + "_" + theApp.getLocale().getISO3Language());
    }

    protected void initComponents() {
        m_sEmptyHyperlinkDirWarnMsg = AdminClient.rb.getString("WS_CONFIRM_CREATION_TEXT");
        m_sEmptyHyperlinkDirWarnMsgTitle = AdminClient.rb.getString("WS_CONFIRM_CREATION_TITLE");

        super.initComponents();

        // A new workspace cannot be marked as blocked from this dialog.
        isBlockedCheckBox.setEnabled(false);
        
        preconditionCheckBox.setSelected(false);
        inputCheckBox.setSelected(true);
        postConditionCheckBox.setSelected(true);
        outputCheckBox.setSelected(false);
        
        ignoreRequirementsOnTestCaseDeleteCheckBox.setSelected(false);
        
        useTestSchedules.setSelected(true);
        
        useSchemes.setSelected(true);
    }

    protected void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
        String workspaceShortName = getWorkspaceShortName();
        String workspaceName = getWorkspaceName();
        try {
	        WORKSPACE_ADMIN_INFO[] extendedWorkspaceInfos =
	            theApp.theOrbConnection.getPlatoWorkspaceManager().GetWorkspaceList();
	        int iSize = extendedWorkspaceInfos.length;
	        for (int i = 0; i < iSize; i++) {
	            // Exact, case-sensitive match of the long name against every existing workspace; a
	            // match shows an information message and stops, with no way to go on.
	            if (extendedWorkspaceInfos[i].WSName.equals(workspaceName)) {
	            	String serverContext = theApp.getStatusModel().getCurrentServerContext();
	            	JOptionPane.showMessageDialog(theApp,
	            			rb.getString(rbName + ".message.text", workspaceName, serverContext),
	            			rb.getString(rbName + ".message.title"),
	            			JOptionPane.INFORMATION_MESSAGE);
	                return;
	            }
	        }
	        boolean isUnique =
	        	theApp.theOrbConnection.getPlatoWorkspaceManager().IsWorkspaceShortNameUnique(workspaceShortName, "");
	        // A short name that is not unique only warns: Yes cancels the creation, while No or
	        // closing the question box goes on with it.
	        if (!isUnique) {
	        	int answer = JOptionPane.showConfirmDialog(theApp,
	                rb.getString(rbName + ".warning.text", workspaceShortName),
	                rb.getString(rbName + ".warning.title"),
	                JOptionPane.YES_NO_OPTION);
	          	if (answer == JOptionPane.YES_OPTION) {
	          		return;
	          	}
	        }
        } catch (IConstraintViolation e) {
        	return;
        } catch (IParamError e) {
        	return;
        } catch (INotFound e) {
        	return;
        } catch (IAccessDenied e) {
        	return;
        } catch (Exception e) {
        	return;
        }
        // Reached only when the long name is new and the short name is unique or its warning was
        // not answered with Yes.
        super.okButtonActionPerformed(evt);
    }

    public void fillAndShowDialog() {
    	appServComboBox.removeAllItems();
    	Vector<String> appServVect = new Vector<String>();
    	appServVect.add(0, AdminClient.rb.getString("WS_DEFAULT_APPSERV"));
    	Vector<?> dialogResultPairs = null;
		// The list holds only the default entry, so the loop adds it unless its localized text
		// ends with "Restore".
		for (int i = 0; i < appServVect.size(); i++) {
			String curAppServ = (String)appServVect.get(i);
			if (!curAppServ.endsWith("Restore")) {
                appServComboBox.addItem(curAppServ);
            }
		}
		workingHoursPerDayTextField.setText("8.0"); 									// Standardwerte fuer Arbeits
		workingDaysPerWeekTextField.setText("5");										// zeiten
		TeststepProtocolEnabledCheckBox.setSelected(true);								// Teststeps standardmaessig
																						// protokollieren
		super.fillAndShowDialog();
    }
}
