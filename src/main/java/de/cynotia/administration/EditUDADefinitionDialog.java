/*
 * Shows a dialog for editing an existing UDA definition's name, default value and description, and
 * picks the editor for the default from the definition's type. The constructor stores the
 * definition and calls initComponents, which fills the widgets from it. For enum-typed definitions
 * it opens the workspace to list enum types, fills the element combo box through
 * onEnumTypeSelected, then closes the workspace. onOK reads the edits back through the
 * getAttribute methods, writes them into the shared UDADEFINITION_INFO and sends it to the server;
 * if that fails it restores the old fields, and isOK reports the outcome. A nested thread class
 * renames a UDA offline by stopping the workspace's application server, running DBEdit and
 * restarting the server, logging into a progress dialog.
 */
package de.cynotia.administration;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.toedter.calendar.JDateChooser;

import de.cynotia.bitinterface.ENUMELEMENT_INFO;
import de.cynotia.bitinterface.ENUMTYPE_INFO;
import de.cynotia.bitinterface.IAccessDenied;
import de.cynotia.bitinterface.IBadInvocationOrder;
import de.cynotia.bitinterface.IConstraintViolation;
import de.cynotia.bitinterface.IEnumType;
import de.cynotia.bitinterface.IEnumTypeHelper;
import de.cynotia.bitinterface.IFatalError;
import de.cynotia.bitinterface.IInvalidObjectReference;
import de.cynotia.bitinterface.INoPrivilege;
import de.cynotia.bitinterface.INotFound;
import de.cynotia.bitinterface.IParamError;
import de.cynotia.bitinterface.IProcessManager;
import de.cynotia.bitinterface.ITransactionRolledback;
import de.cynotia.bitinterface.IUDADefinitionHelper;
import de.cynotia.bitinterface.IUnknownError;
import de.cynotia.bitinterface.OPEN_WS_INFO;
import de.cynotia.bitinterface.UDADEFINITION_INFO;
import de.cynotia.bitinterface.WORKSPACE_ADMIN_INFO;
import de.cynotia.orbconnection.IServerManager;
import de.cynotia.orbconnection.ServerManager;
import de.cynotia.util.CancelButton;
import de.cynotia.util.CommandExecutionHelper;
import de.cynotia.util.EscapeDlg;
import de.cynotia.util.FocusPolicy;
import de.cynotia.util.GUIHelper;
import de.cynotia.util.PrintfFormat;
import de.cynotia.util.ProcessBarDialog;
import de.cynotia.util.ProcessBarHandler;
import de.cynotia.util.ScreenUtil;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.NumberFormatter;

import org.omg.CORBA.NO_PERMISSION;

/**
 * Dialog for editing simple UDAs or UDAs of UDA_ENUMTYPEs.
 * 
 */
public class EditUDADefinitionDialog extends EscapeDlg {

	private static final long serialVersionUID = 1L;

	// Static Declarations
	private static String                             CPUDAEnum     = "CPUDAEnum";
	/**
	 * Maps server type codes such as CPUDALong to the names shown in the type combo box. It is
	 * static, so every dialog instance shares it; the constructor fills it.
	 */
	private static HashMap<String, String>            udaTypes      = new HashMap<String, String>();

	/**
	 * Localized title with its two placeholders filled in. The rename thread also uses it as the
	 * title of its progress dialog.
	 */
	protected String                                  dialogTitle;

	// declarations
	private String                                    className     = null;
	/**
	 * Becomes true only when the server accepts the update in onOK, or from DBEdit's exit code in
	 * the rename thread. The finally block in onOK uses it to decide whether to roll back the
	 * edited fields.
	 */
	private boolean                                   isOK          = false;
	private boolean                                   isOffline     = false;

	/**
	 * False only when the definition's type is CPUDAEnum. It selects between the typed value
	 * editors and the enum type and element combo boxes throughout the dialog.
	 */
	private boolean                                   isSimple      = true;
	private IAdminClient                              client        = null;
	private WORKSPACE_ADMIN_INFO                      workspace;
	/**
	 * The definition being edited. onOK changes its fields in place before sending it, so the
	 * caller's object shows the new values after a successful update.
	 */
	private UDADEFINITION_INFO                        udaDefInfo;
	/**
	 * Enum types read from the workspace, in the same order as the type combo box entries, so
	 * onEnumTypeSelected can use the combo index to pick the array element. Stays null for simple
	 * UDAs.
	 */
	private ENUMTYPE_INFO[]                           enumTypeInfos = null;

	// Swing Declarations
	private JButton                                   okButton;
	private CancelButton                              cancelButton;
	private JLabel                                    nameLabel;
	private JLabel                                    descriptionLabel;
	private JTextField                                nameTextField;
	private JTextArea                                 descriptionTextArea;
	private JComboBox                                 typeComboBox;
	/**
	 * The value editor that matches the type; it is the only value editor placed in the layout.
	 */
	private JComponent                                valueComponent = null;
	private JLabel                                    valueLabel;
	private JTextField                                valueStringField;
	private JFormattedTextField                       valueLongField;
	private JFormattedTextField                       valueFloatField;
	private JDateChooser                              valueDateChooser;
	private JComboBox                                 valueComboBox;
	/**
	 * Backs the element combo box for enum definitions; onEnumTypeSelected refills it.
	 */
	private DefaultComboBoxModel                      valueComboBoxModel;

	/**
	 * Holds the keyboard focus order; onNameTextField adds the OK button to it or removes it.
	 */
	private FocusPolicy                               focusPolicy;
	// Detect a LocalSystem where GUI should run on
	private static String                             LocalSuffix   = System.getProperty("file.separator").equals("/") ? ".sh" : ".bat";
	/**
	 * A '/' file separator is taken to mean a Unix-like system. DBEdit is then started as
	 * ./DBEdit, otherwise as DBEdit plus the .bat suffix from LocalSuffix.
	 */
	private static boolean                            LocalSystemIsUx       = System.getProperty("file.separator").equals("/");


	/** Creates the dialog for editing the given UDA definition. */
	public EditUDADefinitionDialog(final IAdminClient client, final JDialog parent, final boolean modal, final WORKSPACE_ADMIN_INFO workspace, final String className, final UDADEFINITION_INFO udaDefInfo, String title, int fontsize)
			throws NO_PERMISSION, IParamError, IConstraintViolation, IAccessDenied, INotFound, INoPrivilege, IFatalError, IInvalidObjectReference, ITransactionRolledback, IUnknownError, IBadInvocationOrder
	{
		super(client.getFrame(), modal);
		this.client = client;
		this.workspace = workspace;
		this.className = className;
		this.udaDefInfo = udaDefInfo;
		// Putting the same five entries again on each construction leaves the shared map unchanged
		// after the first dialog.
		udaTypes.put("CPUDAString", "String");
		udaTypes.put("CPUDALong", "Long");
		udaTypes.put("CPUDAFloat", "Float");
		udaTypes.put("CPUDADate", "Date");
		udaTypes.put("CPUDABool", "Boolean");
		// Only CPUDAEnum counts as non-simple; every other type code uses the simple editors.
		isSimple = !udaDefInfo.type.equals(CPUDAEnum);

		// Any remote exception thrown while the enum types are read propagates out of the
		// constructor.
		initComponents();
	}

	/**
	 * Initialize Swing components and add them to its container.
	 * 
	 * @throws IParamError
	 * @throws IConstraintViolation
	 * @throws IAccessDenied
	 * @throws INotFound
	 * @throws INoPrivilege
	 * @throws IFatalError
	 * @throws IInvalidObjectReference
	 * @throws ITransactionRolledback
	 * @throws IUnknownError
	 * @throws IBadInvocationOrder
	 * @throws NO_PERMISSION
	 */
	private void initComponents() throws IParamError, IConstraintViolation, IAccessDenied, INotFound, INoPrivilege, IFatalError, IInvalidObjectReference, ITransactionRolledback, IUnknownError,
			IBadInvocationOrder, NO_PERMISSION
	{

		// Current layout row. It advances by 2 to skip the 4dlu gap rows in FORMY, so components
		// sit on rows 1, 3, 5 and 7.
		int lCount = 1;
		// components which should allow the keyboard focus
		ArrayList<JComponent> focusable = new ArrayList<JComponent>();

		// Row 8 grows; the description area spans rows 7 and 8, so it receives any extra height.
		String FORMY = "pref, 4dlu, pref, 4dlu, pref, 4dlu, pref, pref:grow";
		// Column 1 holds labels, column 3 holds the growing fields and column 5 holds the OK and
		// Cancel buttons.
		String FORMX = "pref, 4dlu, min(100dlu;d):grow, 16dlu, min";
		FormLayout formLayout = new FormLayout(FORMX, FORMY);

		PanelBuilder builder = new PanelBuilder(formLayout);
		builder.setDefaultDialogBorder();
		CellConstraints cc = new CellConstraints();

		// examine whether we have to update an UDA of type Simple

		if (isSimple) {
			dialogTitle = AdminClient.rb.getString("UDA_EDIT_SIMPLE_DLG_TITLE");
		} else {
			dialogTitle = AdminClient.rb.getString("UDA_EDIT_ENUM_DLG_TITLE");
		}

		// The title pattern takes two arguments in this order: the class name, then the UDA's
		// current name.
		String[] tmpArgs = { className, udaDefInfo.appservbase.base.name };
		PrintfFormat titleStmt = new PrintfFormat(dialogTitle);
		dialogTitle = titleStmt.sprintf(tmpArgs);
		setTitle(dialogTitle);

		// create Buttons
		okButton = new JButton(AdminClient.rb.getString("USER_DLG_OK_BTN"));
		okButton.setMnemonic(AdminClient.rb.getString("USER_DLG_OK_BTN_MNC").charAt(0));
		okButton.setEnabled(true);
		cancelButton = new CancelButton(AdminClient.rb.getString("USER_DLG_CANCEL_BTN"));
		cancelButton.setMnemonic(AdminClient.rb.getString("USER_DLG_CANCEL_BTN_MNC").charAt(0));

		// create Name-Components
		nameLabel = new JLabel(AdminClient.rb.getString("UDA_CREATE_ENUM_DLG_NAME_LBL"));
		nameTextField = new JTextField(udaDefInfo.appservbase.base.name, 30);
		// Every insert, removal or attribute change re-checks the name, so an empty name disables
		// OK at once.
		nameTextField.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent event) {
				onNameTextField();
			}

			public void removeUpdate(DocumentEvent event) {
				onNameTextField();
			}

			public void changedUpdate(DocumentEvent event) {
				onNameTextField();
			}
		});
		GUIHelper.setMnemonic(nameLabel, nameTextField, AdminClient.rb.getString("UDA_CREATE_ENUM_DLG_NAME_LBL_MNC"));
		focusable.add(nameTextField);

		// **************************
		// description
		// **************************
		descriptionLabel = new JLabel(AdminClient.rb.getString("UDA_CREATE_ENUM_DLG_DESC_LBL"));
		descriptionTextArea = new JTextArea(udaDefInfo.appservbase.base.description, 6, 60);
		GUIHelper.setMnemonic(descriptionLabel, descriptionTextArea, AdminClient.rb.getString("UDA_CREATE_ENUM_DLG_DESC_LBL_MNC"));

		// **************************
		// Value selector
		// **************************
		JLabel typeLabel = new JLabel(AdminClient.rb.getString("UDA_CREATE_ENUM_DLG_TYPE_LBL"));

		valueStringField = new JTextField(30);
		NumberFormat formatInts;
		// Default-locale integer format without grouping separators and with at most 10 integer
		// digits.
		formatInts = NumberFormat.getInstance(); // get default Format
		formatInts.setGroupingUsed(false);
		formatInts.setMaximumIntegerDigits(10);
		NumberFormatter longFormatter = new NumberFormatter(formatInts);
		// With invalid edits disallowed, the field rejects keystrokes that would leave unparsable
		// text.
		longFormatter.setAllowsInvalid(false);
		valueLongField = new JFormattedTextField(longFormatter);
		DecimalFormat formatFloats;
		// The US locale fixes the decimal separator as '.' whatever the default locale is; exactly
		// three fraction digits are shown, so 2.5 appears as 2.500.
		formatFloats = (DecimalFormat) DecimalFormat.getInstance(new Locale("en", "US"));
		formatFloats.setGroupingUsed(false);
		formatFloats.setDecimalSeparatorAlwaysShown(true);
		formatFloats.setMinimumFractionDigits(3);
		formatFloats.setMaximumFractionDigits(3);
		NumberFormatter floatFormatter = new NumberFormatter(formatFloats);
		floatFormatter.setAllowsInvalid(false);
		valueFloatField = new JFormattedTextField(floatFormatter);

		valueDateChooser = new JDateChooser();
		// The chooser displays dates in the DATE_FORMAT pattern from the resources; onOK names the
		// same pattern in its date error message.
		valueDateChooser.setDateFormatString(AdminClient.rb.getString("DATE_FORMAT"));
		Calendar myCal = Calendar.getInstance();
		myCal.set(1970, 1, 1);
		valueDateChooser.setMinSelectableDate(myCal.getTime());
		myCal.set(2037, 12, 31);
		valueDateChooser.setMaxSelectableDate(myCal.getTime());

		if (isSimple) {
			// Lists all the simple type names, but the box is disabled further down, so it only
			// shows the current type.
			typeComboBox = new JComboBox(udaTypes.values().toArray());
			// Translates the stored type code into its display name, for example CPUDALong into
			// Long.
			typeComboBox.setSelectedItem(udaTypes.get(udaDefInfo.type));
			String tmpValue = udaDefInfo.defaultvalue;
			// decide which component to use for the value
			if (udaDefInfo.type.equals("CPUDADate")) {
				// Stored date defaults use the fixed dd.MM.yyyy pattern that getAttributeDefault
				// writes. "24.12.2020" parses; text that does not parse gives null, and the
				// chooser then starts empty.
				SimpleDateFormat parserSDF = new SimpleDateFormat("dd.MM.yyyy");
				Date parsedDate = parserSDF.parse(tmpValue, new ParsePosition(0));
				if (parsedDate != null) {
					parserSDF.applyPattern(AdminClient.rb.getString("DATE_FORMAT"));
					tmpValue = parserSDF.format(parsedDate);
				}
				valueDateChooser.setDate(parsedDate);
				valueComponent = valueDateChooser;
			} else if (udaDefInfo.type.equals("CPUDAFloat")) {
				valueFloatField.setText(tmpValue);
				valueComponent = valueFloatField;
			} else if (udaDefInfo.type.equals("CPUDALong")) {
				valueLongField.setText(tmpValue);
				valueComponent = valueLongField;
			} else if (udaDefInfo.type.equals("CPUDABool")) {
				String[] tmpL = new String[2];
				tmpL[0] = "0"; // maps to [False]
				tmpL[1] = "1"; // maps to [True]
				// Boolean defaults are the strings "0" and "1" and are selected by exact match
				// with the stored text.
				valueComboBox = new JComboBox(tmpL);
				valueComboBox.setSelectedItem(udaDefInfo.defaultvalue);
				valueComponent = valueComboBox;
			} else {
				// CPUDAString
				valueStringField.setText(tmpValue);
				valueComponent = valueStringField;
			}
		} else {
			// open an enum Type and a combo box will come

			OPEN_WS_INFO theWsInfo = null;
			// The workspace stays open only while enum types and elements are read; it is closed
			// again at the end of this branch.
			theWsInfo = client.getWorkspaceModel().openWorkspace(workspace);
			enumTypeInfos = theWsInfo.obj.EnumEnumTypes(4194309L);
			// Names are copied index for index, so combo position i refers to enumTypeInfos[i].
			String[] tmpL = new String[enumTypeInfos.length];
			for (int i = 0; i < enumTypeInfos.length; i++) {
				tmpL[i] = enumTypeInfos[i].appservbase.base.name;
			}
			typeComboBox = new JComboBox(tmpL);
			// Enum defaults are stored as "Type\Element", and the text before the first backslash
			// selects the type: "Colors\Red" selects Colors. Without a backslash, indexOf returns
			// -1 and substring throws StringIndexOutOfBoundsException.
			typeComboBox.setSelectedItem(udaDefInfo.defaultvalue.substring(0, udaDefInfo.defaultvalue.indexOf("\\")));

			valueComboBoxModel = new DefaultComboBoxModel();
			valueComboBox = new JComboBox(valueComboBoxModel);
			// The element list must be filled for the selected type before an element can be
			// selected at the next step.
			onEnumTypeSelected();
			// Selects the part after the backslash: "Colors\Red" gives Red.
			valueComboBox.setSelectedItem(udaDefInfo.defaultvalue.substring(udaDefInfo.defaultvalue.indexOf("\\") + "\\".length()));
			client.getWorkspaceModel().closeWorkspace(theWsInfo);
			valueComponent = valueComboBox;
		}
		// The type cannot be changed while the definition is being edited.
		typeComboBox.setEnabled(false);
		GUIHelper.setMnemonic(typeLabel, typeComboBox, AdminClient.rb.getString("UDA_CREATE_ENUM_DLG_TYPE_LBL_MNC"));

		// **************************************
		// Add Button functionality
		// **************************************
		valueLabel = new JLabel(AdminClient.rb.getString("UDA_CREATE_ENUM_DLG_INITIAL_LBL"));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onCancel();
			}
		});
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onOK();
			}
		});

		// ***********************************
		// fill builder
		// ***********************************
		builder.add(nameLabel, cc.xy(1, lCount));
		// Layout: row 1 holds the name and OK, row 3 the type and Cancel, row 5 the value and row
		// 7 the description.
		builder.add(nameTextField, cc.xy(3, lCount));
		builder.add(okButton, cc.xy(5, lCount));
		lCount = lCount + 2;

		builder.add(cancelButton, cc.xy(5, lCount));
		builder.add(typeLabel, cc.xy(1, lCount));
		builder.add(typeComboBox, cc.xy(3, lCount));
		lCount = lCount + 2;

		builder.add(valueLabel, cc.xy(1, lCount));
		builder.add(valueComponent, cc.xy(3, lCount));
		GUIHelper.setMnemonic(valueLabel, valueComponent, AdminClient.rb.getString("UDA_CREATE_ENUM_DLG_INITIAL_LBL_MNC"));
		focusable.add(valueComponent);
		lCount = lCount + 2;

		builder.add(descriptionLabel, cc.xy(1, lCount));
		builder.add(new JScrollPane(descriptionTextArea), cc.xywh(3, lCount, 1, 2));
		focusable.add(descriptionTextArea);
		lCount = lCount + 2;

		// Focus order: name, value, description, OK, Cancel. The disabled type box is left out.
		focusable.add(okButton);
		focusable.add(cancelButton);

		// ***********************
		// FOCUS POLICY
		// ***********************
		focusPolicy = new FocusPolicy(focusable);
		setFocusTraversalPolicy(focusPolicy);

		JPanel panel = builder.getPanel();
		// pack uses this preferred size; the packed size then becomes the minimum size, so the
		// dialog cannot shrink below it.
		panel.setPreferredSize(new Dimension(700, 250));
		getContentPane().add(panel);
		getRootPane().setDefaultButton(okButton);

		pack();
		int w = getWidth();
		int h = getHeight();
		// Centers the dialog using its packed size.
		ScreenUtil.center(this, w, h);
		setMinimumSize(new Dimension(w, h));

	}

	/**
	 * Returns without a server call when nothing changed, and refuses a null default, which stands
	 * for an invalid date. Otherwise it writes the new values into udaDefInfo, sends it and closes
	 * on success; on failure it shows the error and keeps the dialog open.
	 */
	private void onOK() {

		final long options = 12583428L;

		String newName = getAttributeName();
		String newInitial = getAttributeDefault();
		String newDescription = getAttributeDescription();
		// Save old values to restore in case of failure
		String oldName = udaDefInfo.appservbase.base.name;
		String oldInitial = udaDefInfo.defaultvalue;
		String oldDescription = udaDefInfo.appservbase.base.description;

		// Each field is compared to its stored value; only a real difference leads to a server
		// call.
		boolean theNameChanged = oldName.equals(newName) ? false : true;
		boolean theDefaultChanged = oldInitial.equals(newInitial) ? false : true;
		boolean theDescriptionChanged = oldDescription.equals(newDescription) ? false : true;

		if (theNameChanged || theDefaultChanged || theDescriptionChanged) {
		} else {
			// Nothing has changed
			dispose();
			return;
		}

		// an invalid date yields no default value
		if (newInitial == null) {
			String theFormat = AdminClient.rb.getString("DATE_FORMAT");
			String theErrMsg = AdminClient.rb.getString("UDA_EDIT_SIMPLE_DATE_ERR");
			PrintfFormat thereplace = new PrintfFormat(theErrMsg);
			// The error text gets the DATE_FORMAT pattern inserted, so the user sees the expected
			// format.
			theErrMsg = thereplace.sprintf(theFormat);
			AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), theErrMsg);
			return;
		}

		// Wait cursor during the remote call; the finally block resets it on every path.
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {

			// The whole struct is sent, so the new values must be in it before the call.
			udaDefInfo.appservbase.base.name = newName;
			udaDefInfo.defaultvalue = newInitial;
			udaDefInfo.appservbase.base.description = newDescription;

			// Narrows the generic object reference to the UDA-definition interface and sends the
			// updated struct with fixed option flags.
			IUDADefinitionHelper.narrow(udaDefInfo.appservbase.base.obj).set_UDADefinitionInfo(udaDefInfo, options);

			// All operations worked -> OK !
			isOK = true;
			dispose();

		} catch (IParamError pe) {
			// Replaces the greedy quoted span starting with 'UDA in the server text with the
			// selected type name. For example, "'UDA_x' invalid" becomes "'Long' invalid".
			String reason = pe.Text.replaceAll("'UDA.*'", "'" + typeComboBox.getSelectedItem().toString() + "'");
			AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), reason);
			return;
		} catch (IConstraintViolation cv) {
			AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), cv.Text);
			return;
		} catch (IAccessDenied ad) {
			AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), ad.Text);
			return;
		} catch (INotFound nf) {
			AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), nf.Text);
			return;
		} catch (INoPrivilege np) {
			AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), np.Text);
			return;
		} catch (IFatalError fe) {
			AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), fe.Text);
			return;
		} catch (IInvalidObjectReference io) {
			AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), io.Text);
			return;
		} catch (ITransactionRolledback tr) {
			AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), tr.Text);
			return;
		} catch (IUnknownError ue) {
			AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), ue.Text);
			return;
		} catch (IBadInvocationOrder bi) {
			AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), bi.Text);
			return;
		} catch (Exception e) {
			// Any other exception is shown through its toString text.
			AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.toString());
			return;
		} finally {

			// Runs after every catch, even those that return, so the struct goes back to the last
			// values the server accepted. After success isOK is true and nothing is restored.
			if (!isOK) {
				// Worked wrong, restore old values
				udaDefInfo.appservbase.base.name = oldName;
				udaDefInfo.defaultvalue = oldInitial;
				udaDefInfo.appservbase.base.description = oldDescription;
			}
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}

	private void onCancel() {
		dispose();
	}

	/**
	 * Enables/disables <B>OK</B> button.
	 */
	private void onNameTextField() {

		// A non-empty name enables OK and returns it to the focus order.
		if (nameTextField.getText().length() > 0) {
			okButton.setEnabled(true);
			// OK is added only when it is missing, so it never appears twice in the order.
			if (focusPolicy.getFocusOrderNumber(okButton) == -1) {
				// "add" OK button only to the focus, if not there
				int count = focusPolicy.getFocusableComponentCount();
				focusPolicy.addFocusableComponent(okButton, count - 1);
			}
		} else {
			// An empty name disables OK and takes it out of keyboard traversal.
			okButton.setEnabled(false);
			// "remove" the OK button, because it is not enabled
			focusPolicy.removeFocusableComponent(okButton);
		}

	}

	/**
	 * The user has selected an EnumType. So we must fill the Value combo box, with its EnumElements.
	 */
	private void onEnumTypeSelected() {
		// The combo index is used directly as an array index, relying on the parallel order. With
		// no selection the index is -1 and the array access throws.
		int selection = typeComboBox.getSelectedIndex();
		ENUMTYPE_INFO theType = enumTypeInfos[selection];
		IEnumType theEtObj = IEnumTypeHelper.narrow(theType.appservbase.base.obj);
		long menu = 4L;
		ENUMELEMENT_INFO[] elementInfos = null;

		try {

			// Clears the list first, so elements of a previously shown type do not remain.
			valueComboBoxModel.removeAllElements();
			elementInfos = theEtObj.EnumEnumElements(menu);
			for (int i = 0; i < elementInfos.length; i++) {
				valueComboBoxModel.addElement(elementInfos[i].appservbase.base.name);
			}
			// Preselects the type's default element; initComponents then replaces it with the
			// stored default.
			valueComboBoxModel.setSelectedItem(theType.default_enumelement.name);

		} catch (Exception e) {
			System.out.println(e);
			e.printStackTrace();
		}
	}

	public boolean isOK() {
		return isOK;
	}

	public boolean isOffline() {
		return isOffline;
	}

	public String getAttributeName() {
		return nameTextField.getText();
	}

	public String getAttributeDescription() {
		return descriptionTextArea.getText();
	}

	/**
	 * Enum definitions always give CPUDAEnum. For simple ones, the selected combo text is looked
	 * up as a key in udaTypes.
	 */
	public String getAttributeType() {
		String result = null;
		String seltype = typeComboBox.getSelectedItem().toString();
		if (isSimple) {
			result = udaTypes.get(seltype);
		} else {
			result = CPUDAEnum;
		}
		return result;
	}

	/**
	 * Builds the default in its stored form. It returns null when no date is chosen or the year
	 * lies outside 1971–2037.
	 */
	public String getAttributeDefault() {
		String result = null;
		if (isSimple) {
			String selitem = typeComboBox.getSelectedItem().toString();
			java.util.Date local_Date = null;
			// Branches on the display name shown in the type combo box.
			if (selitem.equals("Boolean")) {
				result = valueComboBox.getSelectedItem().toString();
			} else if (selitem.equals("Date")) {
				SimpleDateFormat sdf = new SimpleDateFormat(AdminClient.rb.getString("DATE_FORMAT"));
				sdf.setLenient(false);
				local_Date = valueDateChooser.getDate();
				if (local_Date == null) {
					return null;
				}
				Calendar cl = Calendar.getInstance();
				cl.setTime(local_Date);
				int _year = cl.get(Calendar.YEAR);
				// A date in the year 2040 returns null here, and onOK then shows the date error.
				if (!(_year >= 1971 && _year <= 2037)) {
					return null;
				}
				// Always writes dd.MM.yyyy whatever the display pattern, matching the parser in
				// initComponents; 5 March 2021 becomes "05.03.2021".
				sdf.applyPattern("dd.MM.yyyy");
				result = sdf.format(local_Date);
			} else if (selitem.equals("Long")) {
				result = valueLongField.getText();
			} else if (selitem.equals("Float")) {
				result = valueFloatField.getText();
			} else {
				result = valueStringField.getText();
			}
		} else {
			String selitem = typeComboBox.getSelectedItem().toString();
			// Enum default as "Type\Element", the reverse of the split done in initComponents.
			result = selitem + "\\" + valueComboBoxModel.getSelectedItem().toString();
		}
		return result;
	}

	/**
	 * Renames a UDA offline on its own thread and shows progress and the outcome in a
	 * ProcessBarDialog.
	 */
	private class RenameUdaThread extends Thread{

		private String entityName = null;
		private String attributeName = null;
		private String newAttributeName = null;

		RenameUdaThread(String entity, String attribute, String newAttribute){
			this.entityName = entity;
			this.attributeName = attribute;
			this.newAttributeName = newAttribute;
		}

		@Override
		public void run(){
			// The progress dialog is shown before the work starts, so logged lines appear as they
			// arrive.
			ProcessBarDialog dialog = new ProcessBarDialog(client.getConnection(), dialogTitle);

			int lResult = 0;
			dialog.setMessage("DBEdit started");
			dialog.addDetailedMessage("DBEdit started\n");
			dialog.setStatus(ProcessBarDialog.STATUS_RUNNING);
			dialog.setVisible(true);
			// renameUDA returns 0 on success. Both outcomes set the FINISHED status; only the
			// messages differ.
			lResult = this.renameUDA(dialog);

			if (lResult == 0) {
				dialog.setMessage("DBEdit finished");
				dialog.addDetailedMessage("DBEdit finished");
				dialog.setStatus(ProcessBarDialog.STATUS_FINISHED);
			} else{
				dialog.setMessage("DBEdit finished with errors");
				dialog.addDetailedMessage("DBEdit finished with errors");
				dialog.setStatus(ProcessBarDialog.STATUS_FINISHED);
			}
		}

		/**
		 * Stops the application server, renames the UDA offline with DBEdit and restarts the server.
		 * 
		 * @param dialog dialog receiving the log output
		 * @return 0 on success, otherwise an error code
		 */
		private int renameUDA(ProcessBarDialog dialog) {
			// The server manager uses the client's connection and that connection's server
			// context.
			IServerManager serverManager = new ServerManager(client.getConnection());
			serverManager.setContext(client.getConnection().getServerContext());
	
			// The process is addressed as "ApplicationServer." plus the workspace's process ID; if
			// it is not found, the method returns error code 3.
			IProcessManager appPM = serverManager.getServerPM("ApplicationServer." + workspace.ProcessID);
			if (appPM == null) {
				return 3;
			}
			// The database directory is read from the running process before it is stopped.
			String dbDirectory = appPM.ProcessInformation().DBDirectory;
	
			List<String> cmdArray = new java.util.ArrayList<String>();
			if (LocalSystemIsUx){
				// On Unix the tool is started from the current directory.
				cmdArray.add("./DBEdit");
			}else{
				cmdArray.add("DBEdit" + LocalSuffix);
			}
	
			cmdArray.add("-fi");
			cmdArray.add("-f");
			cmdArray.add("-NoContext");
			cmdArray.add("-DBName");
			// Each path and name is quoted for the platform, so values containing spaces stay a
			// single argument.
			cmdArray.add(CommandExecutionHelper.QuoteIt(dbDirectory, LocalSystemIsUx));
	
			cmdArray.add("-Command");
			cmdArray.add("RenameUDA");
			cmdArray.add("-Workspace");
			cmdArray.add(CommandExecutionHelper.QuoteIt(workspace.WSName, LocalSystemIsUx));
			cmdArray.add("-Entity");
			cmdArray.add(CommandExecutionHelper.QuoteIt(this.entityName, LocalSystemIsUx));
			cmdArray.add("-UDAName");
			cmdArray.add(CommandExecutionHelper.QuoteIt(this.attributeName, LocalSystemIsUx));
			cmdArray.add("-NewName");
			cmdArray.add(CommandExecutionHelper.QuoteIt(this.newAttributeName, LocalSystemIsUx));
			int retCode = -1;
			Logger dbLogger = Logger.getLogger(RenameUdaThread.class.getName());
			// Sends log records to the progress dialog so DBEdit output and server steps show up
			// there.
			dbLogger.addHandler(new ProcessBarHandler(dialog));
			try {
				// Order matters: DBEdit runs only after the server stops, and the server is
				// restarted afterwards.
				boolean successful = serverManager.stopServer("ApplicationServer." + workspace.ProcessID);
				if (successful) {
					dbLogger.log(Level.INFO, "DBEdit: Server 'ApplicationServer." + workspace.ProcessID + "' was stopped.");
					retCode = CommandExecutionHelper.run(cmdArray.toArray(new String[0]), false, dbLogger);
					// Stores DBEdit's exit code as the outer dialog's success flag.
					isOK = (retCode == 0);
					// The server is restarted only if it is not already active.
					if(! serverManager.isServerActive("ApplicationServer." + workspace.ProcessID)){
						successful = serverManager.startServer("ApplicationServer." + workspace.ProcessID, 10);
						if(successful){
							dbLogger.log(Level.INFO, "DBEdit: Server 'ApplicationServer." + workspace.ProcessID + "' was started.");
						}else{
							dbLogger.log(Level.SEVERE, "Start of server 'ApplicationServer." + workspace.ProcessID + "' failed!");
							// A failed restart overrides DBEdit's exit code with 3.
							retCode = 3;
						}
					}
				} else {
					dbLogger.log(Level.SEVERE, "Stopping server 'ApplicationServer." + workspace.ProcessID + "' failed!");
					retCode = 3;
				}
	
			} catch (IOException e) {
				// An IOException anywhere in the stop, run or restart steps is logged and reported
				// as 3.
				dbLogger.log(Level.SEVERE, "Offline execution for  'ApplicationServer." + workspace.ProcessID + "' failed!");
				retCode = 3;
			}
	
			return retCode;
		}
	}
	
}
