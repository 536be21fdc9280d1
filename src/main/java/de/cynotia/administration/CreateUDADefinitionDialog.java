/*
 * Collects a name, a type, an initial value and a description for a new user-defined attribute of
 * one entity template, then creates it in one of two ways. One way is a remote call on the
 * template object. The other runs the DBEdit command-line tool while the owning application server
 * is stopped. The constructor opens the workspace, and initComponents builds the form; after that,
 * onTypeSelected swaps the value editor whenever the type changes. onOK counts the entity's
 * objects, lets UDAOfflineDialog choose the path, and runs the online method or the offline
 * method. The workspace handle wsInfo is shared and is closed on cancel, after a successful online
 * creation, or just before the offline thread starts. The public getters read the widgets
 * directly, so the offline thread and later callers see the values the user entered.
 */
package de.cynotia.administration;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.toedter.calendar.JDateChooser;

import de.cynotia.bitinterface.APPSERVBASE_INFO;
import de.cynotia.bitinterface.BASE_INFO;
import de.cynotia.bitinterface.CONDITION_INFO;
import de.cynotia.bitinterface.CONDITION_LISTHolder;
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
import de.cynotia.bitinterface.IObjectCursor;
import de.cynotia.bitinterface.IObjectFilter;
import de.cynotia.bitinterface.IParamError;
import de.cynotia.bitinterface.IProcessManager;
import de.cynotia.bitinterface.ITransactionRolledback;
import de.cynotia.bitinterface.IUDADefinition;
import de.cynotia.bitinterface.IUDADefinitionHelper;
import de.cynotia.bitinterface.IUDATemplate;
import de.cynotia.bitinterface.IUDATemplateHelper;
import de.cynotia.bitinterface.IUnknownError;
import de.cynotia.bitinterface.OPEN_WS_INFO;
import de.cynotia.bitinterface.PATH_INFO;
import de.cynotia.bitinterface.RUNTIME_KEY;
import de.cynotia.bitinterface.TimeStamp;
import de.cynotia.bitinterface.UDADEFINITION_INFO;
import de.cynotia.bitinterface.UDATEMPLATE_INFO;
import de.cynotia.bitinterface.UDO_INFO;
import de.cynotia.bitinterface.WORKSPACE_ADMIN_INFO;
import de.cynotia.orbconnection.IServerManager;
import de.cynotia.orbconnection.ServerManager;
import de.cynotia.util.CancelButton;
import de.cynotia.util.CommandExecutionHelper;
import de.cynotia.util.EscapeDlg;
import de.cynotia.util.FocusPolicy;
import de.cynotia.util.GUIHelper;
import de.cynotia.util.ParameterResourceBundle;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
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

public class CreateUDADefinitionDialog extends EscapeDlg
{
	private static final long serialVersionUID = 1L;

	/** Reference to the ClientBean */
	private IAdminClient client;

	private ParameterResourceBundle rb;

	/** Name of the Dialog */
	private static final String name = "CreateUDADefinitionDialog";

	/** Ressourcen-Bundle */
	private static final String ressourceBundleName = "de.cynotia.administration.AdminClient";

	/**
	 * Type code that getAttributeType returns in enum mode, in place of a lookup in udaTypes.
	 */
	private static String CPUDAEnum = new String("CPUDAEnum");

	/**
	 * Static map from the type names shown in the simple-mode combo to the type codes sent to the
	 * server. Each constructor puts the same five pairs again, so it never grows beyond them.
	 */
	private static HashMap<String, String> udaTypes = new HashMap<String, String>();

	/** Titel des Dialogs */
	protected String dialogTitle;

	/**
	 * Inserted into the dialog title through PrintfFormat.
	 */
	private String className = null;

    /** return value of Dialog */
	private boolean isOK = false;

	/**
	 * Set to true only when the offline path passes validation and starts its thread. It says
	 * nothing about whether DBEdit later succeeded.
	 */
	private boolean isOffline = false;

	/**
	 * True means the type combo lists the fixed basic types. False means it lists the workspace's
	 * enum types, and the value combo holds the elements of the chosen enum type.
	 */
	private boolean isSimple = true;

	/**
	 * Source of ProcessID, which names the application server process, and of WSName, which is
	 * passed to DBEdit.
	 */
	private WORKSPACE_ADMIN_INFO workspace;

	/**
	 * Open-workspace handle obtained in the constructor. Its obj enumerates enum types and creates
	 * the filter and cursor used for counting objects.
	 */
	private OPEN_WS_INFO wsInfo = null;

	/**
	 * Template the attribute is added to. Its base name is the entity name, and its base obj is
	 * narrowed to IUDATemplate for online creation.
	 */
	private UDATEMPLATE_INFO templateInfo;

	/** Enum-Typen, nach Namen abgelegt */
	private Hashtable<String, ENUMTYPE_INFO> enumTypeInfos = new Hashtable<String, ENUMTYPE_INFO>();

    /** GUI */
    private JButton okButton;

	/**
	 * Cancelbutton
	 */
	private CancelButton cancelButton;

	/**
	 * JLabel nameLabel;
	 */
	private JLabel nameLabel;

	/** JLabel als Überschrift über descriptionTextArea */
    private JLabel descriptionLabel;

    /**
     * JTextField nameTextField
     */
    private JTextField nameTextField;

    /**
     * JComboBox typeComboBox
     */
    private JComboBox typeComboBox;

    /**
     * aktuell angezeigte Komponente für den Initialwert
     */
    private JComponent valueComponent = null;

    /**
     * Label of the value row. It stays in place while the component beside it is swapped.
     */
    private JLabel valueLabel;

    /**
     * JTextField valueStringField
     */
    private JTextField valueStringField;

    /**
     * JFormattedTextField valueLongField
     */
    private JFormattedTextField valueLongField;

    /**
     * JFormattedTextField valueFloatField
     */
    private JFormattedTextField valueFloatField;

    /**
     * JDateChooser valueDateChooser
     */
    private JDateChooser valueDateChooser;

    /**
     * JTextArea descriptionJTextArea
     */
    private JTextArea descriptionTextArea;

    /** JComboBox zum Auswählen der Werte für 'Boolean' und 'Enum' */
    private JComboBox valueComboBox;

    /** Model für valueComboBox */
    private DefaultComboBoxModel valueComboBoxModel;

	/** Panel */
	private JPanel panel = null;

    /* Builder nimmt panel auf */
    private PanelBuilder builder = null;

    /**
     * Constraints
     */
    private CellConstraints cc = new CellConstraints();

	/** Formatter */
	private SimpleDateFormat formatter = null;

	/** Bevorzugte Größe des Panels */
	private Dimension dimension = new Dimension(700, 250);

	/** klasseneigener Fokusmanager */
	private FocusPolicy focusPolicy;

    /**
     * Plattformabhängige Einstellungen
     */
    private static String LocalSuffix = System.getProperty("file.separator").equals("/") ? ".sh" : ".bat";

    /**
     * True on systems whose file separator is '/'. It is passed to QuoteIt to choose the quoting
     * style, just as LocalSuffix picks ".sh" or ".bat" for the DBEdit script.
     */
    private static boolean LocalSystemIsUx = System.getProperty("file.separator").equals("/");

    /**
     * Create the dialog for a new UDA definition
     *
     * @param client Reference to the application context.
     * @param modal true if user Dialog should be modal, false in other case
     * @throws IBadInvocationOrder
     * @throws IUnknownError
     * @throws ITransactionRolledback
     * @throws IInvalidObjectReference
     * @throws IFatalError
     * @throws INoPrivilege
     * @throws INotFound
     * @throws IAccessDenied
     * @throws IConstraintViolation
     * @throws NO_PERMISSION
     * @throws IParamError
     */
    public CreateUDADefinitionDialog(IAdminClient client, JDialog parent, boolean modal, boolean isSimple,
            WORKSPACE_ADMIN_INFO workspace, UDATEMPLATE_INFO templateInfo,
			String className) throws NO_PERMISSION, IParamError, IConstraintViolation, IAccessDenied, INotFound,
            INoPrivilege, IFatalError, IInvalidObjectReference, ITransactionRolledback, IUnknownError,
            IBadInvocationOrder
    {
        super(client.getFrame(), modal);

        this.formatter = new SimpleDateFormat(AdminClient.rb.getString("DATE_FORMAT"));
        this.formatter.setLenient(false);
        this.formatter.format(new Date());
		this.client = client;
		this.workspace = workspace;
		this.templateInfo = templateInfo;
		this.className = className;

        // Bundle name plus the locale's three-letter language code; for a German locale this gives
        // "de.cynotia.administration.AdminClient_deu".
        this.rb = new ParameterResourceBundle(ressourceBundleName + "_"
                + client.getLocale().getISO3Language());

		// Must run before initComponents, because enum mode lists the enum types through wsInfo.
		// Every way of leaving the dialog is expected to close this workspace again.
		this.wsInfo = this.client.getWorkspaceModel().openWorkspace(workspace);
		// The keys become the simple-mode type names and the values are their server type codes.
		CreateUDADefinitionDialog.udaTypes.put("String", "CPUDAString");
		CreateUDADefinitionDialog.udaTypes.put("Long", "CPUDALong");
		CreateUDADefinitionDialog.udaTypes.put("Float", "CPUDAFloat");
		CreateUDADefinitionDialog.udaTypes.put("Date", "CPUDADate");
		CreateUDADefinitionDialog.udaTypes.put("Boolean", "CPUDABool");

		this.isSimple = isSimple;

		// Runs last, because building the form reads isSimple, className and wsInfo, which are set
		// above.
		initComponents();
    }

    /**
     * Builds the dialog's components and layout.
     * @throws NO_PERMISSION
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
     */
    private void initComponents() throws NO_PERMISSION, IParamError, IConstraintViolation, IAccessDenied, INotFound,
            INoPrivilege, IFatalError, IInvalidObjectReference, ITransactionRolledback, IUnknownError,
            IBadInvocationOrder
	{
        // The order of adds here becomes the tab order given to FocusPolicy: name, type, value,
        // description, cancel. The OK button is inserted later by onNameTextField.
        List<Object> focusableComponentsList = new ArrayList<Object>();

        // Five columns: label, gap, growing field, gap, buttons. The description spans the last
        // two rows, and the final row grows.
        FormLayout layout = new FormLayout("pref, 4dlu, min(100dlu;d):grow, 16dlu, pref",
						"pref, 4dlu, pref, 4dlu, pref, 4dlu, pref, pref:grow"
		);
        this.builder = new PanelBuilder(layout);
        this.builder.setDefaultDialogBorder();

		if (this.isSimple)
		{
			this.dialogTitle = AdminClient.rb.getString("UDA_CREATE_SIMPLE_DLG_TITLE");
		}
		else
		{
			this.dialogTitle = AdminClient.rb.getString("UDA_CREATE_ENUM_DLG_TITLE");
		}
		this.dialogTitle = new PrintfFormat(this.dialogTitle).sprintf(this.className);

        this.setTitle(this.dialogTitle);

        this.okButton = new JButton(AdminClient.rb.getString("USER_DLG_OK_BTN"));
		this.okButton.setMnemonic(AdminClient.rb.getString("USER_DLG_OK_BTN_MNC").charAt(0));
		// Stays disabled until the name field holds at least one character.
		this.okButton.setEnabled(false);

        this.cancelButton = new CancelButton(AdminClient.rb.getString("USER_DLG_CANCEL_BTN"));
		this.cancelButton.setMnemonic(AdminClient.rb.getString("USER_DLG_CANCEL_BTN_MNC").charAt(0));

		this.nameLabel = new JLabel(AdminClient.rb.getString("UDA_CREATE_ENUM_DLG_NAME_LBL"));
		this.nameTextField = new JTextField(20);
		// Every insert, remove or attribute change re-runs onNameTextField, so the OK button's
		// state always follows the current text.
		this.nameTextField.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e)
			{
				onNameTextField();
			}

			public void removeUpdate(DocumentEvent e)
			{
				onNameTextField();
			}

			public void changedUpdate(DocumentEvent e)
			{
				onNameTextField();
			}
		});

		GUIHelper.setMnemonic(this.nameLabel, this.nameTextField, AdminClient.rb.getString("UDA_CREATE_ENUM_DLG_NAME_LBL_MNC"));
		focusableComponentsList.add(this.nameTextField);

		JLabel typeLabel = new JLabel(AdminClient.rb.getString("UDA_CREATE_ENUM_DLG_TYPE_LBL"));
		if (this.isSimple)
		{
			Object[] typeNames = udaTypes.keySet().toArray();

			// Reverse order gives String, Long, Float, Date, Boolean, so String is the first entry
			// and the default choice.
			Arrays.sort(typeNames, Collections.reverseOrder());

			this.typeComboBox = new JComboBox(typeNames);
		}
		else
		{
			Object[] udas;
			ENUMTYPE_INFO[] enumTypes = null;

            udas = this.wsInfo.obj.EnumEnumTypes(4194309L);

			enumTypes = new ENUMTYPE_INFO[udas.length];
			String[] enumTypeNames = new String[enumTypes.length];

			// Hashtable der Enum-Typen füllen
            for (int i = 0; i < enumTypes.length; i++)
            {
                // Keyed by name so that onTypeSelected can turn the selected combo string back
                // into its ENUMTYPE_INFO. If two types share a name, the later one wins in the
                // table while both names appear in the combo.
                this.enumTypeInfos.put(((ENUMTYPE_INFO) udas[i]).appservbase.base.name,
                        (ENUMTYPE_INFO) udas[i]);
                enumTypeNames[i] = ((ENUMTYPE_INFO) udas[i]).appservbase.base.name;
            }
			// Only the displayed order is sorted; the lookup table does not depend on it.
			Arrays.sort(enumTypeNames);

			this.typeComboBox = new JComboBox(enumTypeNames);
		}
		GUIHelper.setMnemonic(typeLabel, this.typeComboBox, AdminClient.rb
				.getString("UDA_CREATE_ENUM_DLG_TYPE_LBL_MNC"));
		focusableComponentsList.add(this.typeComboBox);
        typeComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                onTypeSelected();
            }
        });

        this.valueLabel = new JLabel(AdminClient.rb.getString("UDA_CREATE_ENUM_DLG_INITIAL_LBL"));
        this.valueStringField = new JTextField(30);
        // Long editor uses the default locale, no grouping and at most ten integer digits. Because
        // setAllowsInvalid(false) is set, keystrokes that would not parse are rejected.
        NumberFormat nf = NumberFormat.getInstance();
        nf.setGroupingUsed(false);
        nf.setMaximumIntegerDigits(10);
        NumberFormatter numberFormatter = new NumberFormatter(nf);
        numberFormatter.setAllowsInvalid(false);
        this.valueLongField = new JFormattedTextField(numberFormatter);

        // Fixed to en_US, so the decimal separator is always '.', which the float check in the
        // create methods relies on. With exactly three fraction digits, a value of 2.5 is shown as
        // "2.500".
        DecimalFormat decimalFormater = (DecimalFormat) DecimalFormat.getInstance(new Locale("en", "US"));
        decimalFormater.setGroupingUsed(false);
        decimalFormater.setDecimalSeparatorAlwaysShown(true);
        decimalFormater.setMinimumFractionDigits(3);
        decimalFormater.setMaximumFractionDigits(3);
        NumberFormatter numberFormatter2 = new NumberFormatter(decimalFormater);
        numberFormatter2.setAllowsInvalid(false);
        this.valueFloatField = new JFormattedTextField(numberFormatter2);

        this.valueDateChooser = new JDateChooser();
        this.valueDateChooser.setDateFormatString(AdminClient.rb.getString("DATE_FORMAT"));
        // Untergrenze 01.01.1970
        Calendar calendar = Calendar.getInstance();
        // Only the date fields are set, so the bound keeps the current time of day and the default
        // time zone.
        calendar.set(Calendar.YEAR, 1970);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        this.valueDateChooser.setMinSelectableDate(calendar.getTime());
        // Obergrenze 31.12.2037
        calendar.set(Calendar.YEAR, 2037);
        calendar.set(Calendar.MONTH, Calendar.DECEMBER);
        // Calendar.DATE is the same field as DAY_OF_MONTH.
        calendar.set(Calendar.DATE, 31);
        this.valueDateChooser.setMaxSelectableDate(calendar.getTime());

        // Starts with "0" and "1" as the Boolean values. In enum mode onTypeSelected replaces them
        // with element names.
        this.valueComboBoxModel = new DefaultComboBoxModel();
        this.valueComboBoxModel.addElement("0");
        this.valueComboBoxModel.addElement("1");
        this.valueComboBox = new JComboBox(valueComboBoxModel);

        this.descriptionLabel = new JLabel(AdminClient.rb.getString("UDA_CREATE_ENUM_DLG_DESC_LBL"));
        this.descriptionTextArea = new JTextArea(6, 59);

        GUIHelper.setMnemonic(this.descriptionLabel, this.descriptionTextArea,
                AdminClient.rb.getString("UDA_CREATE_ENUM_DLG_DESC_LBL_MNC"));

        this.builder.add(this.nameLabel, this.cc.xy(1, 1));
        this.builder.add(this.nameTextField, this.cc.xy(3, 1));

        this.builder.add(typeLabel, this.cc.xy(1, 3));
        this.builder.add(this.typeComboBox, this.cc.xy(3, 3));

        this.builder.add(this.valueLabel, this.cc.xy(1, 5));
        // At this point the panel does not exist yet and valueComponent is null, so nothing is
        // removed. The call picks the first value editor so it can be placed just below.
        this.onTypeSelected();
        // The mnemonic targets the string field whichever editor is shown.
        GUIHelper.setMnemonic(this.valueLabel, this.valueStringField, AdminClient.rb
                .getString("UDA_CREATE_ENUM_DLG_INITIAL_LBL_MNC"));
        this.builder.add(this.valueComponent, this.cc.xy(3, 5));
        focusableComponentsList.add(this.valueComponent);

        focusableComponentsList.add(this.descriptionTextArea);
        this.builder.add(this.descriptionLabel, this.cc.xy(1, 7));
        // Spans rows 7 and 8, so the description area takes all the extra height from the growing
        // last row.
        this.builder.add(new JScrollPane(this.descriptionTextArea), this.cc.xywh(3, 7, 1, 2));

        this.builder.add(this.okButton, this.cc.xy(5, 1));
        this.builder.add(this.cancelButton, this.cc.xy(5, 3));

		this.okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev)
			{
				onOK();
			}
		});

		this.cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev)
			{
                CreateUDADefinitionDialog.this.onCancel();
			}
		});
		focusableComponentsList.add(this.cancelButton);

		// Panel erstellen
		this.panel = this.builder.getPanel();
		this.panel.setPreferredSize(this.dimension);
		this.getContentPane().add(this.panel);

		// JComboBox fires its action event on setSelectedIndex, so onTypeSelected runs again, now
		// with the panel built.
		this.typeComboBox.setSelectedIndex(0);

        this.focusPolicy = new FocusPolicy(focusableComponentsList);
        this.setFocusTraversalPolicy(focusPolicy);
		// Pressing Enter triggers OK, but only while it is enabled.
		this.getRootPane().setDefaultButton(this.okButton);

		// Größe des Dialoges anpassen und zentrieren
		this.pack();

		// The packed size is used both to center the dialog and as its minimum size.
		int dlgWidth = this.getWidth();
		int dlgHeight = this.getHeight();

		ScreenUtil.center(this, dlgWidth, dlgHeight);
		this.setMinimumSize(new Dimension(dlgWidth, dlgHeight));
	}

	/**
	 * Asks whether to create the UDA online or offline and runs the chosen variant.
	 */
	private void onOK()
	{
		// Number of existing objects of the template's entity, handed to the online/offline choice
		// dialog.
		int items = getItemCount(this.templateInfo.appservbase.base.name);

		UDAOfflineDialog offlineDlg = new UDAOfflineDialog(client, dialogTitle, items);
		ScreenUtil.center(offlineDlg, offlineDlg.getWidth(), offlineDlg.getHeight());
		offlineDlg.setVisible(true);

		// A result of 0 does nothing and leaves this dialog open, 1 takes the offline path, and 2
		// or more takes the online path.
		if (offlineDlg.doOffline() < 2) {
			if (offlineDlg.doOffline() == 1) {
				createUDADefinitionOffline();
			}
			return;
		}
		else {
			createUDADefinitionOnline();
			// The workspace is closed only after success. On an error the dialog stays open with
			// the workspace still held, so the user can correct the input.
			if (this.isOK) {
				client.getWorkspaceModel().closeWorkspace(this.wsInfo);
				dispose();
			}
		}
	}

    private void onCancel()
	{
		// Releases the workspace opened by the constructor; isOK stays false.
		this.client.getWorkspaceModel().closeWorkspace(wsInfo);
		this.dispose();
	}

	/* (non-Javadoc)
	 * @see de.cynotia.util.EscapeDlg#performESCAction()
	 */
	protected void performESCAction()
	{
		// Escape behaves exactly like Cancel.
		this.onCancel();
	}

	/**
	 * Enables the OK button only while a name is entered.
	 */
	private void onNameTextField()
	{
		// Any character counts, including spaces.
		if (this.nameTextField.getText().length() > 0)
		{
			this.okButton.setEnabled(true);
            // -1 means the button is not in the tab order. Inserting at count - 1 puts it just
            // before the cancel button, which is last: with name, type, value, description and
            // cancel (5 entries), OK goes to index 4.
            if (this.focusPolicy.getFocusOrderNumber(this.okButton) == -1)
			{
                int count = this.focusPolicy.getFocusableComponentCount();
		   this.focusPolicy.addFocusableComponent(this.okButton, count - 1);
              }
		}
		else
		{
			this.okButton.setEnabled(false);
            // Removed so that tabbing skips the disabled button.
            this.focusPolicy.removeFocusableComponent(okButton);
		}
	}

    /**
     * Shows the input component matching the selected type.
     */
    private void onTypeSelected()
    {
        if (this.isSimple)
        {
            if (this.valueComponent != null)
            {
                // The previous editor is taken out of the value cell before the new one is added
                // there.
                this.panel.remove(valueComponent);
            }

            // The size is saved and restored around pack, so switching types never resizes the
            // dialog.
            Dimension dlgSize = this.getSize();
            // Reference comparison matches because the combo items are the map's own keys, the
            // same interned literals as these constants.
            if (typeComboBox.getSelectedItem() == "Boolean")
            {
                valueComponent = valueComboBox;
            }
            else if (typeComboBox.getSelectedItem() == "Date")
            {
                // Each type switch resets its editor: the date becomes today, Float becomes "0.0",
                // Long "0" and String empty, so a value typed earlier is discarded.
                this.valueDateChooser.setDate(new Date());
                valueComponent = valueDateChooser;
            }
            else if (typeComboBox.getSelectedItem() == "Float")
            {
                this.valueFloatField.setText("0.0");
                valueComponent = valueFloatField;
            }
            else if (typeComboBox.getSelectedItem() == "Long")
            {
                this.valueLongField.setText("0");
                valueComponent = valueLongField;
            }
            else
            {
                this.valueStringField.setText("");
                valueComponent = valueStringField;
            }
            this.builder.add(this.valueComponent, this.cc.xy(3, 5));
            this.pack();
            this.setSize(dlgSize);
        }
        else
        {
            // In enum mode the editor is always the value combo. Its list is rebuilt from the
            // selected enum type's elements.
            this.valueComponent = this.valueComboBox;

            Object selectedItem = this.typeComboBox.getSelectedItem();
            ENUMTYPE_INFO enumTypeInfo = (ENUMTYPE_INFO) this.enumTypeInfos.get(selectedItem);
            IEnumType enum_object = IEnumTypeHelper.narrow(enumTypeInfo.appservbase.base.obj);
            // The filter flag is passed to EnumEnumElements unchanged.
            long filterFlag = 4L;
            ENUMELEMENT_INFO[] udas = null;

            try
            {
                this.valueComboBoxModel.removeAllElements();
                // Elemente des Enum-Typs bestimmen
                udas = enum_object.EnumEnumElements(filterFlag);

                for (int j = 0; j < udas.length; j++)
                {
                    this.valueComboBoxModel.addElement(udas[j].appservbase.base.name);
                }
                // Preselects the element named as the enum type's default.
                this.valueComboBoxModel.setSelectedItem(enumTypeInfo.default_enumelement.name);
            }
            catch (Exception ex)
            {
                // Any failure is only printed, and the value list may be left empty.
                System.out.println(ex);
                ex.printStackTrace();
            }
        }
    }

	/************************************
	 * Getter-Methoden
	 ************************************/

    public boolean isOK()
    {
        return this.isOK;
    }

	public boolean isOffline() {
		return isOffline;
	}

    private String getEntityType()
    {
        return this.templateInfo.appservbase.base.name;
    }

    public String getAttributeName()
    {
        return this.nameTextField.getText();
    }

    public String getAttributeType() {
		String type;
		if (this.isSimple)
		{
			// Maps the shown name to its server code, for example "Float" to "CPUDAFloat".
			type = udaTypes.get(this.typeComboBox.getSelectedItem().toString());
		}
		else
		{
			type = CPUDAEnum;
		}
		return type;
	}

	/**
	 * Returns the default value
	 * @param appendJName if true, "::" is used as separator in case of enum, otherwise "\"
	 * @return the default value, or null if the date is missing or out of range
	 */
	public String getAttributeDefault(boolean appendJName) {
		String defaultValue;

		if (this.isSimple)
		{
			String selectedType = this.typeComboBox.getSelectedItem().toString();
			if (selectedType.equals("Boolean"))
			{
				// Boolean yields "0" or "1".
				defaultValue = this.valueComboBox.getSelectedItem().toString();
			}
			else if (selectedType.equals("Date"))
			{
                String value = "";
                java.util.Date date = this.valueDateChooser.getDate();
                if (date == null)
                {
                    return null;
                }
                Calendar myCal = Calendar.getInstance();
                myCal.setTime(date);
                // Only years 1971 through 2037 pass; any other year returns null, as does an empty
                // chooser. Callers turn null into the date error message.
                if (myCal.get(Calendar.YEAR) < 1971 || myCal.get(Calendar.YEAR) > 2037)
                {
                    return null;
                }
				// Overrides the DATE_FORMAT pattern for this and any later use of formatter, so
				// the value is always day, month and four-digit year, joined by dots.
				this.formatter.applyPattern("dd.MM.yyyy");
				defaultValue = this.formatter.format(date);
			}
			else if (selectedType.equals("Long"))
			{
				// Long and Float return the editor text as it is shown; Float carries three
				// fraction digits.
				defaultValue = this.valueLongField.getText();
			}
			else if (selectedType.equals("Float"))
			{
				defaultValue = this.valueFloatField.getText();
			}
			else
			{
				defaultValue = this.valueStringField.getText();
			}
		}
		else
		{
			// Enum: Typname und Elementname verbinden
			String selectedType = this.typeComboBox.getSelectedItem().toString();
			// For type Color and element Red this gives "Color::Red" when true, which the DBEdit
			// option uses, and "Color\Red" when false, which server creation uses.
			if (appendJName)
			{
				defaultValue = selectedType + "::" + this.valueComboBoxModel.getSelectedItem().toString();
			}
			else
			{
				defaultValue = selectedType + "\\" + this.valueComboBoxModel.getSelectedItem().toString();
			}
		}

		return defaultValue;
	}

    public String getAttributeDescription()
    {
        return this.descriptionTextArea.getText();
    }

	/**
	 * Counts the existing objects of the given entity.
	 * @return number of objects, 0 on error
	 */
	private int getItemCount(String entityName) {
		IObjectFilter filter = null;
		IObjectCursor cursor = null;
		CONDITION_LISTHolder fc = new CONDITION_LISTHolder(null);
		int nItems = 0;

		try
		{
			// The filter name is "I" plus the entity name; entity "Part" gives "IPart". The filter
			// gets its own meta-info conditions and an empty string.
			filter = this.wsInfo.obj.CreateDefaultFilter("I" + entityName);
			CONDITION_INFO[] conditionInfo = filter.GetMetaInfo();
			filter.SetCondition(new CONDITION_LISTHolder(conditionInfo), "");
			cursor = this.wsInfo.obj.CreateCursor(filter);
			// The cursor's row count is the result; the cursor and filter are deleted once it has
			// been read.
			nItems = cursor.GetNum();

			cursor.Delete();
			filter.Delete();
			System.out.println("nItems: " + nItems);
		}
		catch (Exception e)
		{
			// On failure, whatever filter or cursor was created is deleted, and 0 is returned
			// unless the count was already read.
			e.printStackTrace();

			try
			{
				if (filter != null)
				{
					filter.Delete();
				}
				if (cursor != null)
				{
					cursor.Delete();
				}
			}
			catch (Exception np)
			{
				np.printStackTrace();
			}
		}
		return nItems;
	}

    /**
     * Creates the UDA definition directly on the application server.
     */
    private void createUDADefinitionOnline()
	{
		// Null means a Date value that is missing or out of range. The error text is filled with
		// DATE_FORMAT, and the dialog stays open.
		String defaultValue = getAttributeDefault(false);
		if (defaultValue == null)
		{
            String pattern =  AdminClient.rb.getString("DATE_FORMAT");
            String errorString = AdminClient.rb.getString("UDA_EDIT_SIMPLE_DATE_ERR");
            PrintfFormat errorText = new PrintfFormat(errorString);
            errorString = errorText.sprintf(pattern);
            AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), errorString);

			return;
		}

		// check whether default value is correct
		if (this.typeComboBox.getSelectedItem().toString().equals("Float"))
		{
			// Counts the characters after the last '.', so "1.2345" gives 4 and is rejected, while
			// "1.234" passes.
			int filterPosition = defaultValue.lastIndexOf(".");

			if (filterPosition != -1)
			{
				int number = defaultValue.substring(filterPosition + 1).length();

				if (number > 3)
				{
                    String errorString = AdminClient.rb.getString("UDA_CREATE_ENUM_DLG__FLOAT_TO_LONG");
                    AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), errorString);

					return;
				}
			}
		}

		IUDATemplate udaTemplate = IUDATemplateHelper.narrow(this.templateInfo.appservbase.base.obj);
		long misc = 12583429L;
		// Blank base info carrying only the new name and description; the server fills in the
		// rest.
		BASE_INFO base_info = new BASE_INFO(null, new char[48], this.getAttributeName(), new TimeStamp(
				"", "",
				0L,
				0L),
				this.getAttributeDescription(),
				"",
				new RUNTIME_KEY("",
						"",
						"",
						"",
						""), new UDO_INFO[0]);

		// Every string member is set to "" rather than left null, because IDL strings cannot be
		// null when marshalled.
		PATH_INFO path = new PATH_INFO();
		APPSERVBASE_INFO as_info = new APPSERVBASE_INFO();
		as_info.base = base_info;
		as_info.descriptionrtf = new byte[0x0];
		as_info.external_id = "";
		as_info.displayname = "";
		as_info.path = path;
		as_info.path.oid_path = "";
		as_info.path.name_path = "";
		as_info.block_user = "";
		as_info.unblock_user = "";

		UDADEFINITION_INFO uda_info = new UDADEFINITION_INFO();
		uda_info.appservbase = as_info;
		uda_info.type = this.getAttributeType();
		uda_info.defaultvalue = defaultValue;
		// Wait cursor on the main frame; the finally block restores it on every exit.
		client.getFrame().setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try
		{
			// After creation, the description is written again through set_BaseInfo on the new
			// definition object.
			UDADEFINITION_INFO info = udaTemplate.CreateUDADefinition(uda_info, misc);

			// set the description again
			info.appservbase.base.description = this.getAttributeDescription();
			IUDADefinition uda = IUDADefinitionHelper.narrow(info.appservbase.base.obj);
			long nMisc = 512L;
			uda.set_BaseInfo(info.appservbase.base, nMisc);

			this.isOK = true;
			this.dispose();
		}
		catch (IParamError e1)
		{
			// The greedy pattern replaces everything from the first quote starting with UDA to the
			// last quote with the shown type name. "bad value 'UDAFloat'" becomes "bad value
			// 'Float'".
			String errorString = e1.Text.replaceAll("'UDA.*'", "'" + this.typeComboBox.getSelectedItem().toString() + "'");
            AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), errorString);
			return;
		}
		catch (IConstraintViolation e1)
		{
			AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e1.Text);
			return;
		}
		catch (IAccessDenied e1)
		{
			AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e1.Text);
			return;
		}
		catch (INotFound e1)
		{
			AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e1.Text);
			return;
		}
		catch (INoPrivilege e1)
		{
			AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e1.Text);
			return;
		}
		catch (IFatalError e1)
		{
			AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e1.Text);
			return;
		}
		catch (IInvalidObjectReference e1)
		{
			AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e1.Text);
			return;
		}
		catch (ITransactionRolledback e1)
		{
			AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e1.Text);
			return;
		}
		catch (IUnknownError e1)
		{
			AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e1.Text);
			return;
		}
		catch (IBadInvocationOrder e1)
		{
			AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e1.Text);
			return;
		}
        catch (NO_PERMISSION e1)
        {
            AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), AdminClient.rb
                    .getString("ERR_NO_PERMISSION"));
            return;
        }
        catch (Exception e)
        {
            AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.toString());
            return;
        }
        finally
        {
            client.getFrame().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }

	/**
	 * Creates the UDA definition via DBEdit in a background thread.
	 */
	private void createUDADefinitionOffline() {
		// Same date and three-decimal checks as the online path, made before anything is stopped
		// or started.
		String defaultValue = getAttributeDefault(false);
		if (defaultValue == null) {
			String pattern =  AdminClient.rb.getString("DATE_FORMAT");
			String errorString = AdminClient.rb.getString("UDA_EDIT_SIMPLE_DATE_ERR");
			PrintfFormat errorText = new PrintfFormat(errorString);
			errorString = errorText.sprintf(pattern);
			AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), errorString);

			return;
		}

		// check whether default value is correct
		if (this.typeComboBox.getSelectedItem().toString().equals("Float")) {
			int filterPosition = defaultValue.lastIndexOf(".");

			if (filterPosition != -1) {
				int number = defaultValue.substring(filterPosition + 1).length();

				if (number > 3) {
					String errorString = AdminClient.rb.getString("UDA_CREATE_ENUM_DLG__FLOAT_TO_LONG");
					AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), errorString);

					return;
				}
			}
		}

		// The workspace is released and the dialog disposed at once. The thread then runs on its
		// own and reads the widget values through the getters.
		client.getWorkspaceModel().closeWorkspace(this.wsInfo);
		CreateUdaThread udtThread = new CreateUdaThread();
		udtThread.start();

		this.isOffline = true;
		this.dispose();
	}

	public String getSelectedType() {
		return this.typeComboBox.getSelectedItem().toString();
	}

	/**
	 * Runs DBEdit outside the event thread and reports progress in its own ProcessBarDialog.
	 */
	private class CreateUdaThread extends Thread
	{
        @Override
        public void run()
        {
			ProcessBarDialog pbDlg = new ProcessBarDialog(client.getConnection(), dialogTitle);
			pbDlg.setMessage("DBEdit started");
			pbDlg.addDetailedMessage("DBEdit started\n");
			pbDlg.setStatus(ProcessBarDialog.STATUS_RUNNING);
			pbDlg.setVisible(true);

			// Only exit code 0 counts as success. Both outcomes end in the finished status, and
			// only the message differs.
			int exitCode = createUDA(pbDlg);
			if (exitCode == 0) {
				pbDlg.setMessage("DBEdit finished");
				pbDlg.addDetailedMessage("DBEdit finished");
				pbDlg.setStatus(ProcessBarDialog.STATUS_FINISHED);
			}
			else {
				pbDlg.setMessage("DBEdit finished with errors");
				pbDlg.addDetailedMessage("DBEdit finished with errors");
				pbDlg.setStatus(ProcessBarDialog.STATUS_FINISHED);
			}
		}

		private int createUDA(ProcessBarDialog pbDlg) {
			IServerManager servman = new ServerManager(client.getConnection());
			servman.setContext(client.getConnection().getServerContext());
			IProcessManager procman = null;
			List<String> cmdList = new ArrayList<String>();
			int exitCode = 0;

			// The process name is "ApplicationServer." plus the workspace's ProcessID; ID 7 gives
			// "ApplicationServer.7". If no process manager is found, the code returns 3 and runs
			// nothing.
			procman = servman.getServerPM("ApplicationServer." + workspace.ProcessID);

			if (procman == null)
			{
				exitCode = 3;
				return exitCode;
			}

			// set database name
			String dbDirectory =  procman.ProcessInformation().DBDirectory;

			// Command-String erzeugen
			String command = "DBEdit" + LocalSuffix;

			// erzeugen der Parameter-Liste
            cmdList.add(command);
            // The arguments are built as separate list items, and only user or server supplied
            // values go through QuoteIt.
            cmdList.add("-fi");
            cmdList.add("-f");
            cmdList.add("-NoContext");
            cmdList.add("-DBName");
            cmdList.add(CommandExecutionHelper.QuoteIt(dbDirectory, LocalSystemIsUx));
            cmdList.add("-Command");
            cmdList.add("CreateUDA");
            cmdList.add("-Workspace");
            cmdList.add(CommandExecutionHelper.QuoteIt(workspace.WSName, LocalSystemIsUx));
            cmdList.add("-Entity");
            cmdList.add(CommandExecutionHelper.QuoteIt(getEntityType(), LocalSystemIsUx));
            cmdList.add("-Type");
            // Simple mode passes the shown name such as "Long", while enum mode always passes
            // "Enum".
            String type = typeComboBox.getSelectedItem().toString();

            if (!isSimple)
            {
                type = "Enum";
            }

            cmdList.add(type);
            cmdList.add("-UDAName");
            cmdList.add(CommandExecutionHelper.QuoteIt(getAttributeName(), LocalSystemIsUx));

			// The option is added only for a non-empty value, so an empty String default sends no
			// -UDADefaultValue. The value itself uses the "::" enum separator.
			if (getAttributeDefault(false).length() > 0)
			{
				cmdList.add("-UDADefaultValue");
				cmdList.add(CommandExecutionHelper.QuoteIt(getAttributeDefault(true), LocalSystemIsUx));
			}

			Logger log = Logger.getLogger(CreateUdaThread.class.getName());
			// Log records from this run, including those passed to CommandExecutionHelper, are
			// forwarded to the progress dialog.
			log.addHandler(new ProcessBarHandler(pbDlg));

			boolean serverIsEnabled = false;
			boolean serverIsActive = false;
			String processName = "ApplicationServer." + workspace.ProcessID;
			try
			{
				// A prepared, enabled server is disabled first and remembered, so that it can be
				// re-enabled afterwards.
				if (servman.isServerPrepared(processName)) {
					if (servman.isServerEnabled(processName)) {
						servman.disableServer(processName);
						serverIsEnabled = true;
					}
				}

				// The server is stopped only if it is running; serverIsActive records whether it
				// must be restarted afterwards.
				if (servman.isServerActive(processName)) {
					servman.stopServer(processName);
					serverIsActive = true;
				}

				// If the server is still active after the stop request, DBEdit is not run and the
				// result is 3.
				if (servman.isServerActive(processName)) {
					// stopping server has failed
					log.log(Level.SEVERE, "Stopping server '" + processName  + "' failed!");
					exitCode = 3;
				}
				else {
					// server was stopped successfully, now the actual DBEdit command can be executed
					log.log(Level.INFO, "DBEdit: Server '" + processName  + "' was stopped.");
					// DBEdit's own exit code becomes the result, and isOK is true only for 0.
					exitCode = CommandExecutionHelper.run(cmdList.toArray(new String[0]), false, log);
					isOK = (exitCode == 0);

					if (serverIsEnabled) {
						servman.enableServer(processName);
					}

					// The server is restarted only if it was running before and is not running
					// now. A failed start overrides the result with 3.
					if (!servman.isServerActive(processName)) {
						if (serverIsActive) {
							if (servman.startServer(processName, 10)) {
								log.log(Level.INFO, "DBEdit: Server '" + processName  + "' was started.");
							}
							else {
								// restarting the server has failed
								log.log(Level.SEVERE, "Start of server '" + processName  + "' failed!");
								exitCode = 3;
							}
						}
					}
				}

				if (serverIsEnabled) {
					servman.enableServer(processName);
				}
			} catch (IOException e) {
				// An IOException from any step gives 3, and the code makes a best effort to
				// re-enable and restart the server. Failures during that recovery are only logged.
				log.log(Level.SEVERE, "Offline execution for  'ApplicationServer." + workspace.ProcessID  + "' failed!");
				exitCode = 3;
				try {
					if (serverIsEnabled) {
						servman.enableServer(processName);
					}
					if (serverIsActive && !servman.isServerActive(processName)) {
						servman.startServer(processName, 10);
					}
				} catch (Exception e2) {
					log.log(Level.SEVERE, "Start of server '" + processName  + "' failed!");
				}
			}

			return exitCode;
		}
	}
}
