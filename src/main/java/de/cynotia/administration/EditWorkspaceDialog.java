/*
 * Edits the settings of an existing workspace in a dialog built on AbstractWorkspaceDialog. The
 * constructor copies the current values from WORKSPACE_INFO and WORKSPACE_ADMIN_INFO into
 * initial-value fields. fillAndShowDialog pushes those values into the inherited widgets before
 * the base class shows the dialog. okButtonActionPerformed compares each widget with its initial
 * value, sets one changed flag per setting plus the combined m_SomethingChanged, and callers read
 * them through the has...Changed getters. Before handing over to the base OK handler it may ask
 * two confirmation questions, and it returns to the dialog early depending on the answers.
 */
package de.cynotia.administration;

import de.cynotia.bitinterface.IAccessDenied;
import de.cynotia.bitinterface.IConstraintViolation;
import de.cynotia.bitinterface.INotFound;
import de.cynotia.bitinterface.IParamError;
import de.cynotia.bitinterface.Language;
import de.cynotia.bitinterface.UsedPlaningMethod;
import de.cynotia.bitinterface.WORKSPACE_ADMIN_INFO;
import de.cynotia.bitinterface.WORKSPACE_INFO;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class EditWorkspaceDialog  extends AbstractWorkspaceDialog {
	
	  public EditWorkspaceDialog(IAdminClient client, boolean modal, WORKSPACE_INFO wsInfo, WORKSPACE_ADMIN_INFO _WsAdminInfo) {
		    // The title is the resource text followed by the process ID in parentheses, so
		    // ProcessID 7 gives "<title> (7)".
		    super((Frame) client, modal, AdminClient.rb.getString("WS_EDIT_DLG_TITLE")+" ("+_WsAdminInfo.ProcessID+")");
		    
		    m_WsAdminInfo = _WsAdminInfo;
		    
		    m_isAdministrator = client.getStatusModel().isAdminUserLoggedOn();
		    
		    m_sInitialName 	= wsInfo.appservbase.base.name;
		    m_sInitialShortName= wsInfo.shortname;
		    // Only this single ID is shown in the disabled server combo box, for example
		    // "ApplicationServer.3" for ProcessID 3.
		    m_sAppServerID = "ApplicationServer."+_WsAdminInfo.ProcessID;
		    m_sInitialHyperlinkDir = wsInfo.hyperlink_directory;
		    m_sInitialImportDir = wsInfo.standard_import_dir;
		    m_sInitialExportDir = wsInfo.standard_export_dir;
		    // hours_per_day is treated as seconds, since fillAndShowDialog divides it by 3600.0.
		    m_hoursPerDay = wsInfo.conversionparams.hours_per_day;
		    m_daysPerWeek = wsInfo.conversionparams.days_per_week;
		    // The numeric language value is later used as m_language-1 to select the combo entry,
		    // so value 1 selects the first item.
		    m_language = wsInfo.ws_language.value();
		    // Any language other than German maps to "en"; this code is only passed to the TPA
		    // panel.
		    mLanguageWS = wsInfo.ws_language == Language.langGerman ? "de" : "en";
		    
		    m_isBlockedFlag = wsInfo.appservbase.is_blocked;
		    // SHOW_ALL_PLANING_METHODS sets both flags, while each *_ONLY value sets just its own
		    // flag.
		    m_UseTestSchedules = (wsInfo.used_planing_methods == UsedPlaningMethod.SHOW_ALL_PLANING_METHODS) ||
		    		(wsInfo.used_planing_methods == UsedPlaningMethod.SHOW_TEST_SCHEDULES_ONLY );
		    m_UseSchemes = (wsInfo.used_planing_methods == UsedPlaningMethod.SHOW_ALL_PLANING_METHODS) ||
    				(wsInfo.used_planing_methods == UsedPlaningMethod.SHOW_SCHEMES_ONLY );
		    
		    //Bool Argument holen. Wenn vorhanden, checkt er nicht, ob es bereits test schedules gibt.
		    boolean bT_WITHOUT_CHECK = client.getArgumentManager().GetArgumentAsFlag("DoNotCheckPlaningMode");
		    // Unless the DoNotCheckPlaningMode flag is given, existing test schedules or schemes
		    // are recorded here. fillAndShowDialog then disables the matching checkbox. With the
		    // flag set, both m_Has... fields stay false and the checkboxes depend only on
		    // administrator rights.
		    if(bT_WITHOUT_CHECK == false){
				m_HasTestSchedules = wsInfo.test_schedules_count > 0;
				m_HasSchemes = wsInfo.schemes_count > 0;
		    }

		    m_PreConditionFlag = wsInfo.show_precondition;
		    m_PostConditionFlag = wsInfo.show_postcondition;
		    m_InputFlag = wsInfo.show_input;
		    m_OutputFlag = wsInfo.show_output;
		    // The server stores a disabled flag, so it is inverted here to match the "enabled"
		    // checkbox.
		    m_TeststepProtocolEnabled = !wsInfo.teststep_protocol_disabled;
		    m_IgnoreRequirementsOnTestCaseDelete = wsInfo.ingnore_requirements_on_testcase_delete;

			m_sInitialDescription = wsInfo.appservbase.base.description;
			
			m_sInitialTPAResultDir = wsInfo.tpa_result_directory;
			
			// Without a TPA panel, m_TPAEnabled stays false. The OK handler then compares it with
			// itself, so TPA never counts as changed.
			if (getTPAEnvironmentPanel() != null) {
				m_TPAEnabled =  m_WsAdminInfo.TPAEnabled;
				getTPAEnvironmentPanel().setTPASelected(m_TPAEnabled, mLanguageWS);
			}

		  }

	@Override
	protected void initComponents() {    
	    // These are assigned before super.initComponents() runs, so the base implementation
	    // already sees the messages and the hidden server combo box.
	    m_sEmptyHyperlinkDirWarnMsg 		= AdminClient.rb.getString("WS_CONFIRM_EDIT_TEXT");
	    m_sEmptyHyperlinkDirWarnMsgTitle 	= AdminClient.rb.getString("WS_CONFIRM_EDIT_TITLE");
		showAppServComboBox = false;
	
		super.initComponents();
	}
	  
	/**
	 * All has...Changed getters return false until OK has been pressed. After that they hold the
	 * result of the latest OK click, including a click that returned to the dialog.
	 */
	public boolean hasNameChanged() {
		return m_bNameChanged;
	}

	public boolean hasShortNameChanged() {
		return m_bShortNameChanged;
	}
	  
	public boolean hasHyperlinkDirChanged() {
		return m_bHyperlinkDirChanged;
	}
	  
	public boolean hasImportDirChanged() {
		return m_bImportDirChanged;
	}
	  
	public boolean hasExportDirChanged() {
		return m_bExportDirChanged;
	}
	
	public boolean hasDescriptionChanged() {
		  return m_bDescriptionChanged;
	}	  
	 
	public boolean hasHoursPerDayChanged() {
	    return m_hoursPerDayChanged;
	}

	public boolean hasDaysPerWeekChanged() {
	    return m_daysPerWeekChanged;
	}

	public boolean hasShowPreConditionChanged() {
	    return m_PreConditionFlagChanged;
	}

	public boolean hasShowPostConditionChanged() {
	    return m_PostConditionFlagChanged;
	}

	public boolean hasInputChanged() {
	    return m_InputFlagChanged;
	}

	public boolean hasOutputChanged() {
	    return m_OutputFlagChanged;
	}

	public boolean hasIsBlockedChanged() {
	    return m_IsBlockedFlagChanged;
	}

	public boolean hasUseTestSchedulesChanged() {
	    return m_UseTestSchedulesChanged;
	}
	  
	public boolean hasUseSchemesChanged() {
	    return m_UseSchemesChanged;
	}
	
	public boolean hasTeststepProtocolEnabledChanged() {
	    return m_TeststepProtocolEnabledChanged;
	}
	
	public boolean hasIgnoreRequirementsOnTestCaseDeleteChanged() {
	    return m_IgnoreRequirementsOnTestCaseDeleteChanged;
	}
	
	public boolean hasTPAEnabledChanged(){
		return m_TPAEnabledChanged;
	}
	
	@Override
	public void fillAndShowDialog(){
		workspaceNameTextField.setText(m_sInitialName);		
		workspaceNameTextField.discardAllEdits();
		workspaceShortNameTextField.setText(m_sInitialShortName);
		
		hyperlinkDirectoryTextField.setText(m_sInitialHyperlinkDir);		
		hyperlinkDirectoryTextField.discardAllEdits();

		tparesultDirectoryTextField.setText(m_sInitialTPAResultDir);		

		importDirectoryTextField.setText(m_sInitialImportDir);		
		exportDirectoryTextField.setText(m_sInitialExportDir);		
		
		descriptionText.setTextAndMoveToStartPos(m_sInitialDescription);
		
		// Converts seconds to hours for display, for example 28800 becomes "8.0".
		workingHoursPerDayTextField.setText(Double.toString(m_hoursPerDay / 3600.0));
		workingHoursPerDayTextField.discardAllEdits();
		workingDaysPerWeekTextField.setText(Integer.toString(m_daysPerWeek));
		workingDaysPerWeekTextField.discardAllEdits();

		preconditionCheckBox.setSelected(m_PreConditionFlag);		
		inputCheckBox.setSelected(m_InputFlag);		
		postConditionCheckBox.setSelected(m_PostConditionFlag);		
		outputCheckBox.setSelected(m_OutputFlag);		
		TeststepProtocolEnabledCheckBox.setSelected(m_TeststepProtocolEnabled);		
		ignoreRequirementsOnTestCaseDeleteCheckBox.setSelected(m_IgnoreRequirementsOnTestCaseDelete);		
		isBlockedCheckBox.setSelected(m_isBlockedFlag);		

		// Only an administrator may change the blocked flag.
		isBlockedCheckBox.setEnabled(m_isAdministrator);

		useTestSchedules.setSelected(m_UseTestSchedules);
		// A planning mode can be toggled only by an administrator, and only while no objects of
		// that kind exist.
		useTestSchedules.setEnabled(!m_HasTestSchedules && m_isAdministrator);
		
		useSchemes.setSelected(m_UseSchemes);
		useSchemes.setEnabled(!m_HasSchemes && m_isAdministrator);
		
		// Language and server are display-only in edit mode; both combo boxes are filled and then
		// disabled.
		appLangComboBox.setSelectedIndex(m_language-1);
		appLangComboBox.setEditable(false);
		appLangComboBox.setEnabled(false);
		
		appServComboBox.removeAllItems();
		appServComboBox.addItem(m_sAppServerID);
		appServComboBox.setEditable(false);
		appServComboBox.setEnabled(false);

		// The base call comes last so every widget is filled before the dialog becomes visible.
		super.fillAndShowDialog();
	}
	

	 /**
     * Check if anything was changed 
     * General check was done by Super class
     * @param evt
     */
	@Override
	protected void okButtonActionPerformed(ActionEvent evt){
		// The combined flag is reset so an earlier OK click that returned to the dialog does not
		// leak its result. Each CheckChanged call below assigns one field flag and ORs it into the
		// total.
		m_SomethingChanged = false;
		// Only the short name is trimmed. "abc " therefore equals an initial "abc" here, while a
		// trailing space in the name or a directory counts as a change.
		String workspaceShortName = workspaceShortNameTextField.getText().trim();
	    
		CheckChanged(m_bNameChanged = !m_sInitialName.equals(workspaceNameTextField.getText())); 
		CheckChanged(m_bShortNameChanged = !m_sInitialShortName.equals( workspaceShortName)); 
		CheckChanged(m_bHyperlinkDirChanged = !m_sInitialHyperlinkDir.equals(hyperlinkDirectoryTextField.getText())); 
		CheckChanged(m_bImportDirChanged = !m_sInitialImportDir.equals(importDirectoryTextField.getText())); 
		CheckChanged(m_bExportDirChanged = !m_sInitialExportDir.equals(exportDirectoryTextField.getText())); 
		CheckChanged(m_bDescriptionChanged = !m_sInitialDescription.equals(descriptionText.getText()));
		// Compared in the stored unit against getHoursPerDay(), not against the text shown in
		// hours.
		CheckChanged(m_hoursPerDayChanged = (m_hoursPerDay != getHoursPerDay())); 
	    CheckChanged(m_daysPerWeekChanged = (m_daysPerWeek != getDaysPerWeek())); 
	    CheckChanged(m_PreConditionFlagChanged = (m_PreConditionFlag != getShowPreCondition())); 
	    CheckChanged(m_PostConditionFlagChanged = (m_PostConditionFlag != getShowPostCondition())); 
	    CheckChanged(m_InputFlagChanged = (m_InputFlag != getShowInput())); 
	    CheckChanged(m_OutputFlagChanged = (m_OutputFlag != getShowOutput())); 
	    CheckChanged(m_IsBlockedFlagChanged = (m_isBlockedFlag != isBlockedCheckBox.isSelected())); 
	    CheckChanged(m_UseTestSchedulesChanged = (m_UseTestSchedules != useTestSchedules.isSelected())); 
	    CheckChanged(m_UseSchemesChanged = (m_UseSchemes != useSchemes.isSelected())); 
	    CheckChanged(m_TeststepProtocolEnabledChanged = (m_TeststepProtocolEnabled != TeststepProtocolEnabledCheckBox.isSelected())); 
	    CheckChanged(m_IgnoreRequirementsOnTestCaseDeleteChanged = (m_IgnoreRequirementsOnTestCaseDelete != ignoreRequirementsOnTestCaseDeleteCheckBox.isSelected())); 
	    // Falls back to the initial value when there is no TPA panel, which yields "unchanged".
	    boolean tpaEnabledPanel =  m_TPAEnabled;
	    if (getTPAEnvironmentPanel() != null) {
	    	tpaEnabledPanel = getTPAEnvironmentPanel().isTPASelected();
		}
	    CheckChanged(m_TPAEnabledChanged = (m_TPAEnabled != tpaEnabledPanel));	    
	    try {
	      // If the server reports the short name as not unique, a confirm dialog with option type
	      // 0 (yes/no) appears. Answer 0 (yes) returns to the dialog without saving. Any exception
	      // from the check is swallowed and processing continues as if the name were unique.
	      if (!theApp.theOrbConnection.getPlatoWorkspaceManager().IsWorkspaceShortNameUnique(workspaceShortName, m_WsAdminInfo.ProcessID))
	        if (JOptionPane.showConfirmDialog(AdminClient.theApp.getFrame(), AdminClient.rb.getString("CONFIRM_DLG_SHORTNAMEEXISTS_QUESTION"), AdminClient.rb.getString("CONFIRM_DLG_SHORTNAMEEXISTS_TITEL"), 0) == 0)
	          return; // Nutzer will nicht speichern, er geht zurück zu dieser Maske 
	    }
	    catch (IConstraintViolation cv) {}	// darf nie auftreten
	    catch (IParamError pe) {}	// darf nie auftreten
	    catch (INotFound nf) {}	// darf nie auftreten
	    catch (IAccessDenied ad) {}	// darf nie auftreten
	    catch (Exception e) {}		// darf nie auftreten
	    
	    if(m_bShortNameChanged) {
	        // Any answer other than yes, including closing the dialog, restores the initial short
	        // name and returns. The changed flags computed above keep their values.
	        if( JOptionPane.showConfirmDialog(AdminClient.theApp.getFrame(), AdminClient.rb.getString("CONFIRM_DLG_CHANGESHORTNAME_QUESTION"), AdminClient.rb.getString("CONFIRM_DLG_CHANGESHORTNAME_TITEL"), 0) != 0){
	            workspaceShortNameTextField.setText(m_sInitialShortName);
	            return; // Nutzer will die Änderung nicht, er geht zurück zu dieser Maske
	        }
	    }
		
		super.okButtonActionPerformed(evt);
	}
	
	/**
	 * Accumulates with OR, so once a change is found the total stays true for this OK click.
	 */
	private void CheckChanged(boolean loc_Changed){
		m_SomethingChanged |= loc_Changed;
	}

	public boolean hasSomethingChanged(){
		return m_SomethingChanged;
	}

	  /**
	   * Cancel closes the dialog without recomputing any flags, so they keep their last values.
	   */
	  private void onCancel() {
	        setVisible(false);
	        dispose();
	 }

	@Override
	protected void performESCAction() {
		onCancel();
	}


	private static final long serialVersionUID = -4718250371854374787L;
	private String m_sInitialName; 
    private String m_sInitialShortName; 
    private String m_sInitialHyperlinkDir;
    private String m_sInitialTPAResultDir;
    private String m_sInitialImportDir;
    private String m_sInitialExportDir; 
    private String m_sInitialDescription;
    private String m_sAppServerID; 
    /**
     * Initial working time per day in the server's seconds unit, not hours.
     */
    private int m_hoursPerDay = 0;
    private int m_daysPerWeek = 0;
    private int m_language;
    private boolean m_bNameChanged = false;
    private boolean m_bShortNameChanged = false;
    private boolean m_bHyperlinkDirChanged = false;
    private boolean m_bImportDirChanged = false;
    private boolean m_bExportDirChanged = false; 
    private boolean m_bDescriptionChanged = false;
    private boolean m_hoursPerDayChanged = false;
    private boolean m_daysPerWeekChanged = false;
    private boolean m_PreConditionFlagChanged = false;
    private boolean m_PostConditionFlagChanged = false; 
    private boolean m_InputFlagChanged = false;
    private boolean m_OutputFlagChanged = false;
    private boolean m_IsBlockedFlagChanged = false;
    private boolean m_UseTestSchedulesChanged = false;
    private boolean m_UseSchemesChanged = false;
    private boolean m_TeststepProtocolEnabledChanged = false;	
    private boolean m_IgnoreRequirementsOnTestCaseDeleteChanged = false;
    private boolean m_TPAEnabledChanged = false;
   
    private boolean m_PreConditionFlag = false;
    private boolean m_PostConditionFlag = false; 
    private boolean m_InputFlag = false;
    private boolean m_OutputFlag = false;
    private boolean m_isBlockedFlag = false;
    private boolean m_UseTestSchedules = false;
    private boolean m_UseSchemes = false;
    private boolean m_isAdministrator = false;

    /**
     * True when at least one setting differed at the latest OK click.
     */
    private boolean m_SomethingChanged;

	private boolean m_TeststepProtocolEnabled = false;
	private boolean m_IgnoreRequirementsOnTestCaseDelete = false;
	
	//TPA
	private boolean m_TPAEnabled = false; 
	/**
	 * Kept for the process ID used in the short-name uniqueness check and for the TPA state.
	 */
	private WORKSPACE_ADMIN_INFO m_WsAdminInfo;
	
		  
}
