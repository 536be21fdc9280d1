/*
 * Builds one Swing form for a workspace's properties and exposes the entered values through
 * getters. The constructor loads the language bundle and then builds the form in initComponents,
 * so any flag that method reads must already hold its value at that point. Pressing OK runs the
 * input check; OK, Cancel and Escape all hide the dialog and leave the result in isOK. Callers
 * read isOK and the getters after fillAndShowDialog returns. Label texts all come from one bundle,
 * with every key given the prefix rbName.
 */
package de.cynotia.administration;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.FormLayout;

import de.cynotia.bitinterface.Language;
import de.cynotia.util.EscapeDlg;
import de.cynotia.util.JExtendedTextField;
import de.cynotia.util.ParameterResourceBundle;
import de.cynotia.util.ScreenUtil;
import de.cynotia.util.UndoableJTextArea;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Form of the workspace properties, shared by the dialogs to create and to edit a workspace.
 * The subclasses fill the fields (fillAndShowDialog) and check their own rules before the
 * general check of this class (okButtonActionPerformed).
 */
public abstract class AbstractWorkspaceDialog extends EscapeDlg {

	private static final long serialVersionUID = 1L;
	/**
	 * Prefix that getText puts before every key, so "name" is looked up as
	 * "WSPropertiesDialog.name".
	 */
	private static final String rbName = "WSPropertiesDialog";
	/**
	 * Base name of the bundle; the constructor appends the ISO3 language code of the application
	 * locale to it.
	 */
	private static final String ressourceBundleName = "de.cynotia.administration.AdminClient";

	/**
	 * Set by casting the owner frame in the constructor, so the owner must be an AdminClient or
	 * construction fails with a ClassCastException.
	 */
	protected AdminClient theApp = null;
	private ParameterResourceBundle wsRB = null;
	/**
	 * Outcome of the dialog: set to true only when the input check passes, and reset to false by
	 * Cancel and Escape.
	 */
	private boolean isOK = false;
	/**
	 * Stays null unless the connection reports TPA as installed while the form is built.
	 */
	private TPAEnvironmentPanel tpaEnvironmentPanel = null;

	/**
	 * Text and title of the yes/no question asked when the hyperlink directory is empty; these
	 * stay empty unless a subclass sets them.
	 */
	protected String m_sEmptyHyperlinkDirWarnMsg = "";
	protected String m_sEmptyHyperlinkDirWarnMsgTitle = "";
	protected String mLanguageWS = "";
	/**
	 * Read only in initComponents, so a change after construction does not add or remove the
	 * application server row.
	 */
	protected boolean showAppServComboBox = true;
	protected boolean m_HasTestSchedules = false;
	protected boolean m_HasSchemes = false;

	protected JExtendedTextField workspaceNameTextField;
	protected JExtendedTextField workspaceShortNameTextField;
	protected JExtendedTextField hyperlinkDirectoryTextField;
	protected JExtendedTextField workingHoursPerDayTextField;
	protected JExtendedTextField workingDaysPerWeekTextField;
	/**
	 * Display only: initComponents makes this field non-editable.
	 */
	protected JTextField tparesultDirectoryTextField;
	protected JTextField importDirectoryTextField;
	protected JTextField exportDirectoryTextField;
	protected UndoableJTextArea descriptionText;
	protected JCheckBox preconditionCheckBox;
	protected JCheckBox inputCheckBox;
	protected JCheckBox postConditionCheckBox;
	protected JCheckBox outputCheckBox;
	protected JCheckBox TeststepProtocolEnabledCheckBox;
	protected JCheckBox ignoreRequirementsOnTestCaseDeleteCheckBox;
	protected JCheckBox isBlockedCheckBox;
	protected JCheckBox useTestSchedules;
	protected JCheckBox useSchemes;
	protected JComboBox<String> appLangComboBox;
	protected JComboBox<String> appServComboBox;

	/**
	 * The frame's locale is read here and when the language names are built, so the owner must be
	 * fully set up before the dialog is created.
	 */
	public AbstractWorkspaceDialog(Frame owner, boolean modal, String title) {
		super(owner, title, modal);
		theApp = (AdminClient) owner;
		// For a German locale the ISO3 code is "deu", which gives the bundle
		// "de.cynotia.administration.AdminClient_deu".
		wsRB = new ParameterResourceBundle(ressourceBundleName + "_" + theApp.getLocale().getISO3Language());
		// Runs while the superclass is still being constructed, so field initializers in a
		// subclass have not run yet if that subclass overrides this method.
		initComponents();
	}

	/**
	 * Builds the form; subclasses set their texts and flags before calling it.
	 */
	protected void initComponents() {
		workspaceNameTextField = new JExtendedTextField();
		workspaceShortNameTextField = new JExtendedTextField();
		hyperlinkDirectoryTextField = new JExtendedTextField();
		workingHoursPerDayTextField = new JExtendedTextField();
		workingDaysPerWeekTextField = new JExtendedTextField();
		tparesultDirectoryTextField = new JTextField();
		tparesultDirectoryTextField.setEditable(false);
		importDirectoryTextField = new JTextField();
		exportDirectoryTextField = new JTextField();
		descriptionText = new UndoableJTextArea(4, 40);
		preconditionCheckBox = newCheckBox("precondition");
		inputCheckBox = newCheckBox("input");
		postConditionCheckBox = newCheckBox("postcondition");
		outputCheckBox = newCheckBox("output");
		TeststepProtocolEnabledCheckBox = newCheckBox("teststepprotocol");
		ignoreRequirementsOnTestCaseDeleteCheckBox = newCheckBox("ignorerequirements");
		isBlockedCheckBox = newCheckBox("blocked");
		useTestSchedules = newCheckBox("testschedules");
		useSchemes = newCheckBox("schemes");
		appServComboBox = new JComboBox<String>();
		// The order of these two entries is what getLanguage relies on: index 0 maps to German and
		// any other index to English.
		appLangComboBox = new JComboBox<String>(new String[] {
				Locale.GERMAN.getDisplayLanguage(theApp.getLocale()),
				Locale.ENGLISH.getDisplayLanguage(theApp.getLocale()) });

		// Three columns: label, a 4dlu gap, and a field that grows; each two-argument append fills
		// a label and a field in one row.
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, 200dlu:grow"));
		builder.setDefaultDialogBorder();
		builder.appendSeparator(getText("general"));
		builder.append(getText("name"), workspaceNameTextField);
		builder.append(getText("shortname"), workspaceShortNameTextField);
		// The server combo box is always created and read by getApplicationServerID, but it is
		// shown only when this flag is true.
		if (showAppServComboBox) {
			builder.append(getText("appserver"), appServComboBox);
		}
		builder.append(getText("language"), appLangComboBox);
		builder.append(getText("description"), new JScrollPane(descriptionText));
		builder.appendSeparator(getText("directories"));
		builder.append(getText("hyperlink"), hyperlinkDirectoryTextField);
		builder.append(getText("import"), importDirectoryTextField);
		builder.append(getText("export"), exportDirectoryTextField);
		builder.append(getText("tparesult"), tparesultDirectoryTextField);
		builder.appendSeparator(getText("worktime"));
		builder.append(getText("hoursperday"), workingHoursPerDayTextField);
		builder.append(getText("daysperweek"), workingDaysPerWeekTextField);
		builder.appendSeparator(getText("testcases"));
		JPanel checkBoxPanel = new JPanel(new GridLayout(0, 2));
		checkBoxPanel.add(preconditionCheckBox);
		checkBoxPanel.add(inputCheckBox);
		checkBoxPanel.add(postConditionCheckBox);
		checkBoxPanel.add(outputCheckBox);
		checkBoxPanel.add(TeststepProtocolEnabledCheckBox);
		checkBoxPanel.add(ignoreRequirementsOnTestCaseDeleteCheckBox);
		// The span of 3 lets the panel cover the label, gap and field columns, so the two-column
		// check box grid uses the full width.
		builder.append(checkBoxPanel, 3);
		builder.appendSeparator(getText("planning"));
		JPanel planningPanel = new JPanel(new GridLayout(0, 3));
		planningPanel.add(useTestSchedules);
		planningPanel.add(useSchemes);
		planningPanel.add(isBlockedCheckBox);
		builder.append(planningPanel, 3);

		JButton okButton = new JButton(getText("button.ok"));
		// Subclasses override okButtonActionPerformed, so this listener reaches their checks
		// first.
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				okButtonActionPerformed(evt);
			}
		});
		JButton cancelButton = new JButton(getText("button.cancel"));
		// Cancel takes the same path as the Escape key, so both leave isOK false.
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				performESCAction();
			}
		});

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(builder.getPanel(), BorderLayout.CENTER);
		// The TPA panel is placed east of the form only when TPA is installed; it receives the
		// inverse of showAppServComboBox and whether TPA is running.
		if (theApp.getConnection().IsTPAInstalled()) {
			tpaEnvironmentPanel = new TPAEnvironmentPanel(theApp.getConnection().getServerContext(), this,
					!showAppServComboBox, theApp.getConnection().IsTPARunning());
			getContentPane().add(tpaEnvironmentPanel, BorderLayout.EAST);
		}
		JPanel buttonPanel = ButtonBarFactory.buildOKCancelBar(okButton, cancelButton);
		buttonPanel.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(0, 10, 10, 10)));
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		// Makes Enter trigger the OK check.
		getRootPane().setDefaultButton(okButton);
		pack();
	}

	/**
	 * General check of the input; asks before an empty hyperlink directory is accepted.
	 */
	protected void okButtonActionPerformed(ActionEvent evt) {
		String error = null;
		// Names are trimmed by their getters, so input made only of blanks counts as empty here.
		if (getWorkspaceName().length() == 0 || getWorkspaceShortName().length() == 0) {
			error = getText("error.name");
		} else if (getHoursPerDay() <= 0 || getDaysPerWeek() <= 0) {
			error = getText("error.worktime");
		}
		// On an error the dialog stays open and isOK is not changed.
		if (error != null) {
			JOptionPane.showMessageDialog(this, error, AdminClient.rb.getString("ERR_DLG_TITLE"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Asked only after the other checks pass; any answer except Yes, including closing the
		// question, keeps the dialog open.
		if (getHyperlinkDirectory().length() == 0
				&& JOptionPane.showConfirmDialog(this, m_sEmptyHyperlinkDirWarnMsg, m_sEmptyHyperlinkDirWarnMsgTitle,
						JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			return;
		}
		// Hiding a modal dialog returns control to the caller of fillAndShowDialog.
		isOK = true;
		setVisible(false);
	}

	/**
	 * Shows the modal dialog with the filled fields.
	 */
	public void fillAndShowDialog() {
		// Packs again so the window fits the contents the subclass has filled in since
		// construction.
		pack();
		ScreenUtil.center(this);
		// When the dialog is modal, this call blocks until OK or Cancel hides the dialog.
		setVisible(true);
	}

	@Override
	protected void performESCAction() {
		isOK = false;
		setVisible(false);
	}

	public boolean isOK() {
		return isOK;
	}

	/**
	 * Returns null when TPA was not installed while the form was built.
	 */
	public TPAEnvironmentPanel getTPAEnvironmentPanel() {
		return tpaEnvironmentPanel;
	}

	public String getWorkspaceName() {
		return workspaceNameTextField.getText().trim();
	}

	public String getWorkspaceShortName() {
		return workspaceShortNameTextField.getText().trim();
	}

	/**
	 * This class adds no items to the combo box, so the result is null unless a subclass fills it.
	 */
	public String getApplicationServerID() {
		return (String) appServComboBox.getSelectedItem();
	}

	public String getHyperlinkDirectory() {
		return hyperlinkDirectoryTextField.getText().trim();
	}

	public String getImportDirectory() {
		return importDirectoryTextField.getText().trim();
	}

	public String getExportDirectory() {
		return exportDirectoryTextField.getText().trim();
	}

	public String getDescription() {
		// Unlike the text field getters, this one does not trim the description.
		return descriptionText.getText();
	}

	/**
	 * @return the working time per day in seconds, -1 if the input is no number
	 */
	public int getHoursPerDay() {
		try {
			// A comma is turned into a point so that both decimal separators work; for example
			// "7,5" becomes 7.5, and 7.5 * 3600 rounds to 27000 seconds.
			return (int) Math.round(Double.parseDouble(workingHoursPerDayTextField.getText().trim().replace(',', '.')) * 3600);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * @return the working days per week, -1 if the input is no number
	 */
	public int getDaysPerWeek() {
		try {
			// Only whole numbers are accepted: "5" gives 5, while "5.5" or an empty field gives
			// -1.
			return Integer.parseInt(workingDaysPerWeekTextField.getText().trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public Language getLanguage() {
		// An index of -1 (no selection) also maps to English.
		return appLangComboBox.getSelectedIndex() == 0 ? Language.langGerman : Language.langEnglish;
	}

	public boolean getShowPreCondition() {
		return preconditionCheckBox.isSelected();
	}

	public boolean getShowInput() {
		return inputCheckBox.isSelected();
	}

	public boolean getShowPostCondition() {
		return postConditionCheckBox.isSelected();
	}

	public boolean getShowOutput() {
		return outputCheckBox.isSelected();
	}

	public boolean getIgnoreRequirementsOnTestCaseDelete() {
		return ignoreRequirementsOnTestCaseDeleteCheckBox.isSelected();
	}

	public boolean getTeststepProtocolEnabled() {
		return TeststepProtocolEnabledCheckBox.isSelected();
	}

	public void setLangComboBoxEnabled(boolean enabled) {
		appLangComboBox.setEnabled(enabled);
	}

	public void setLangComboBoxSelectedIndex(int index) {
		appLangComboBox.setSelectedIndex(index);
	}

	private JCheckBox newCheckBox(String key) {
		return new JCheckBox(getText(key));
	}

	/**
	 * A key missing from the bundle makes the bundle lookup fail while the form is built.
	 */
	private String getText(String key) {
		return wsRB.getString(rbName + "." + key);
	}
}
