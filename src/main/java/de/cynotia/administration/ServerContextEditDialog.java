/*
 * Lets the user edit the license server, domain configuration directory and domain name of the
 * current server context. Each input gets a status color from file checks and network pings, and
 * the changes are applied in a worker thread. The constructor loads the context through a
 * ContextHelper, builds the widgets lazily through their getters and runs the first checks. Every
 * edit, focus change or combo selection re-runs a check, stores a color in one of three status
 * fields and calls CheckFieldChanges, which enables OK only when all three are green and something
 * differs from the helper's values. OK hands the field texts to ServerContextEditThread and closes
 * the dialog. The thread writes changed keys into the local Env file, restarts the license manager
 * on a license change, and for a confirmed domain change deregisters the context from Corba and
 * registers it again.
 */
package de.cynotia.administration;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;

import de.cynotia.orbconnection.ArgumentManager;
import de.cynotia.orbconnection.IORHelper;
import de.cynotia.orbconnection.IServerManager;
import de.cynotia.orbconnection.ServerManager;
import de.cynotia.util.ContextHelper;
import de.cynotia.util.EscapeDlg;
import de.cynotia.util.ParameterResourceBundle;
import de.cynotia.util.Ping;
import de.cynotia.util.ProcessBarDialog;
import de.cynotia.util.ProcessBarHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;

public class ServerContextEditDialog extends EscapeDlg
{

	private static final long serialVersionUID = -8858893087321350972L;

	/**
	 * File-name prefix, compared case-insensitively, that the file chooser's filter accepts.
	 */
	private static final String ENV = "Env.";

	private final static String name = "ServerContextEditDialog";

	/**
	 * Base name of the resource bundle; the constructor appends an underscore and the locale's
	 * three-letter ISO language code, e.g. "de.cynotia.administration.AdminClient_eng".
	 */
	private final static String ressourceBundleName = "de.cynotia.administration.AdminClient";

	/**
	 * Shared by every instance and replaced by each constructor call; the widget getters and
	 * tooltip methods read it, so it must be loaded before any widget is built.
	 */
	private static ParameterResourceBundle rb = null;

	/** This object allows to communicate with AdminClient. */
	private final IAdminClient myRootAnchor;

	/* Colors describing the status of the fields input */
	private final static Color HOST_UNRESOLVED = Color.MAGENTA;

	/**
	 * The four colors serve as status tokens: the three status fields only ever hold one of them,
	 * and AllAdressesResolved and the tooltip methods compare them by identity.
	 */
	private final static Color CONNECTION_NOTREACHABLE = Color.ORANGE;

	/**
	 * Only this value counts as resolved in AllAdressesResolved; it is also the start value of all
	 * three status fields.
	 */
	private final static Color CONNECTION_ACTVE = Color.GREEN;

	/**
	 * Stored when a domain file is missing, a directory does not exist or a license address fails
	 * validation.
	 */
	private final static Color WRONG_CONFIG = Color.RED;

	private javax.swing.JTextField jTextFieldConfigFile = null;

	private JButton jButtonCanel = null;

	private JFileChooser mFileChooser;

	private JTextField jTextFieldContextName;

	private ContextHelper mContextHelper;

	private JTextField jTextFieldHost;

	private JSpinner jSpinnerPort;

	private String mOldContextName = "";

	/**
	 * Set by CheckFieldChanges to its latest result.
	 */
	private boolean mChanged = false;

	/**
	 * Passed in by the caller; when false the three inputs stay disabled and OK is never enabled.
	 */
	private boolean mEdit = false;

	/**
	 * License server address as [host, port], rebuilt by checkLicenseFile on every check;
	 * isLicServerAdressValid may replace a one-element array by a padded two-element one.
	 */
	private String[] licAdress;

	/*
	 * Indicates the Status of connection state of the dialog input fields 
	 * Initial all fields are set to the default OK -> Green (tri-state ui ...)
	 */
	private Color mLicenseFileOK = CONNECTION_ACTVE;

	/**
	 * Status of the domain directory; written both by the directory field's document listener and
	 * by the combo's action listener.
	 */
	private Color mDomainConfigDirOK = CONNECTION_ACTVE;

	/**
	 * Status of the selected domain name; only DomainNameListCellRenderer.setLabel writes it, so
	 * it reflects the value the combo last rendered or edited.
	 */
	private Color mDomainNameOK = CONNECTION_ACTVE;

	private JPanel mPanelBox;

	private JPanel mInputPanel;

	private JLabel mLicenseLabel;

	private JTextField mLicenseFile;

	private JLabel mDomainConfigDirLabel;

	private JTextField mDomainConfigDir;

	private JLabel mDomainNameLabel;

	private JComboBox<String> mComboBoxDomains;

	private JPanel mButtonPanel;

	private JButton mOKButton;

	private JButton mCancelButton;

	/*========================================================================*/
	// Contrcutor -----------------------------------------------------------
	/** Initiates the ServerContextEditDialog Frame */
	public ServerContextEditDialog(IAdminClient rootAnchor, boolean edit)
	{
		// The helper must exist before initComponents because the lazy getters read the domain
		// dir, domain name and license file from it.
		super(rootAnchor.getFrame(), true);
		myRootAnchor = rootAnchor;
		this.mEdit = edit;
		this.mChanged = false;
		mContextHelper = new ContextHelper(rootAnchor.getConnection(), System
				.getProperty("user.dir"));
		// The installed-contexts map is keyed by context name; a FileNotFoundException is
		// swallowed, so the dialog still opens with the helper's values as they were before
		// parsing.
		String contextFromFile = mContextHelper.getContextName();
		try
		{
			mContextHelper.parseEnvFile((File) ContextHelper.getInstalledContexts()
					.get(contextFromFile));
		}
		catch (FileNotFoundException e)
		{
		}

		// Loaded before initComponents because the button getters it triggers read their texts and
		// mnemonics from rb.
		rb = new ParameterResourceBundle(ressourceBundleName + "_"
				+ rootAnchor.getLocale().getISO3Language());
		initComponents();
		// Replaces the plain title set in initComponents with one that takes the context name as a
		// parameter.
		this.setTitle(rb.getString("ServerContextEditDialog.title",
				mContextHelper.getContextName()));
		// In view mode the inputs stay disabled but are still checked below, so their tooltips
		// still show a status.
		getJTextFieldLicenseServer().setEnabled(mEdit);
		getJTextFieldDomainDir().setEnabled(mEdit);
		getJComboBoxDomains().setEnabled(mEdit);
		//check the LicenseFile field
		checkLicenseFile(true);
		// The returned color is discarded, so this call changes no status field;
		// checkDomainConnection itself writes none.
		checkDomainConnection((String) getJComboBoxDomains().getSelectedItem());

	}

	/**
	 * Builds the form with JGoodies FormLayout: an input panel with three label/field rows above a
	 * right-aligned button panel, both stacked inside mPanelBox.
	 */
	private void initComponents()
	{

		ResourceBundle bundle = rb.getResourceBundle();

		mPanelBox = new JPanel();
		mInputPanel = new JPanel();
		mLicenseLabel = new JLabel();
		// Each getter stores its widget in the same field it is assigned to here, so these lines
		// only force creation; an earlier getter call would already have built the widget.
		mLicenseFile = getJTextFieldLicenseServer();
		mDomainConfigDirLabel = new JLabel();
		mDomainConfigDir = getJTextFieldDomainDir();
		mDomainNameLabel = new JLabel();
		mComboBoxDomains = getJComboBoxDomains();
		mButtonPanel = new JPanel();
		mOKButton = getJButtonOk();
		mCancelButton = getJButtonCanel();

		CellConstraints cc = new CellConstraints();

		//======== this ========
		this.setName("ServerContextEditDialog");
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Overwritten by the constructor's parameterized title right after this method returns.
		this.setTitle(bundle.getString("ServerContextEditDialog.title"));
		this.setMinimumSize(new Dimension(500, 170));
		this.setResizable(false);

		Container contentPane = this.getContentPane();
		// One growing 315dlu column; mPanelBox spans both rows, the second being a 7dlu gap.
		contentPane.setLayout(new FormLayout("315dlu:grow",
				"default:grow, 7dlu"));

		//======== mPanelBox ========
		{
			mPanelBox.setMaximumSize(new Dimension(700, 200));
			mPanelBox.setMinimumSize(new Dimension(456, 150));
			mPanelBox.setPreferredSize(new Dimension(456, 150));
			mPanelBox.setLayout(new FormLayout(ColumnSpec.decodeSpecs("307dlu"),
					new RowSpec[] { new RowSpec(RowSpec.CENTER,
							Sizes.DEFAULT, 1),
							FormFactory.LINE_GAP_ROWSPEC, new RowSpec(
									RowSpec.CENTER, Sizes.PREFERRED, 1) }));

			//======== mInputPanel ========
			{
				mInputPanel
						.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
				mInputPanel.setPreferredSize(new Dimension(514, 106));
				mInputPanel.setMinimumSize(null);
				// Column 1 holds labels and column 3 the inputs (182dlu); even rows are line gaps,
				// so the fields sit in rows 1, 3 and 5.
				mInputPanel
						.setLayout(new FormLayout(new ColumnSpec[] {
								new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT,
										1),
								FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
								new ColumnSpec(ColumnSpec.FILL, Sizes
										.dluX(182), 1) }, new RowSpec[] {
								FormFactory.DEFAULT_ROWSPEC,
								FormFactory.LINE_GAP_ROWSPEC,
								FormFactory.DEFAULT_ROWSPEC,
								FormFactory.LINE_GAP_ROWSPEC,
								FormFactory.DEFAULT_ROWSPEC }));

				//---- mLicenseLabel ----
				mLicenseLabel.setText(bundle
						.getString("ServerContextEditDialog.label.licensefile.text"));
				mInputPanel.add(mLicenseLabel, cc.xy(1, 1));
				mLicenseFile
						.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
				mInputPanel.add(mLicenseFile, cc.xy(3, 1));

				//---- mDomainConfigDirLabel ----
				mDomainConfigDirLabel
						.setText(bundle
								.getString("ServerContextEditDialog.label.domainconfigdir.text"));
				mInputPanel.add(mDomainConfigDirLabel, cc.xy(1, 3));
				mInputPanel.add(mDomainConfigDir, cc.xy(3, 3));

				//---- mDomainNameLabel ----
				mDomainNameLabel
						.setText(bundle
								.getString("ServerContextEditDialog.label.domainname.text"));
				mInputPanel.add(mDomainNameLabel, cc.xy(1, 5));

				//---- mComboBoxDomains ----
				mComboBoxDomains.setMinimumSize(new Dimension(200, 22));
				mInputPanel.add(mComboBoxDomains, cc.xy(3, 5));
			}
			mPanelBox.add(mInputPanel, new CellConstraints(1, 1, 1, 1,
					CellConstraints.DEFAULT, CellConstraints.DEFAULT,
					new Insets(2, 4, 2, 4)));

			//======== mButtonPanel ========
			{
				mButtonPanel.setLayout(new FormLayout(new ColumnSpec[] {
						new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1),
						FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
						new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1) },
						RowSpec.decodeSpecs("default")));

				//---- mOkButton ----
				mOKButton.setText(bundle
						.getString("ServerContextEditDialog.okbutton.text"));
				mButtonPanel.add(mOKButton, cc.xy(1, 1,
						CellConstraints.RIGHT, CellConstraints.DEFAULT));

				//---- mCancelButton ----
				mCancelButton
						.setText(bundle
								.getString("ServerContextEditDialog.cancelbutton.text"));
				mButtonPanel.add(mCancelButton, cc.xy(3, 1,
						CellConstraints.RIGHT, CellConstraints.DEFAULT));
			}
			mPanelBox
					.add(mButtonPanel, new CellConstraints(1, 3, 1, 1,
							CellConstraints.RIGHT, CellConstraints.CENTER,
							new Insets(0, 4, 0, 4)));
		}
		contentPane.add(mPanelBox, new CellConstraints(1, 1, 1, 2,
				CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(
						10, 10, 10, 10)));

		// pack sizes the dialog before it is centered on the owner frame.
		this.pack();
		this.setLocationRelativeTo(getOwner());

	}

	/**
	 * Returns the text between the first and last dot of the file name, e.g. "Env.prod.bat" gives
	 * "prod"; a null file gives the empty string.
	 */
	private String getContextFromFile(File f)
	{
		String currentName = "";
		if (f == null)
			return currentName;

		currentName = f.getName();
		if (!currentName.equals(""))
			currentName = currentName.substring(currentName.indexOf(".") + 1, 
					currentName.lastIndexOf("."));
		return currentName;
	}

	/**
	 * Builds the combo once, filling it with the base names of the *.cfg files in the helper's
	 * domain directory; later calls return the same instance.
	 */
	private JComboBox<String> getJComboBoxDomains()
	{
		if (mComboBoxDomains == null)
		{
			/* Get the domains dir from the ContextHelper
			 * Use it to find all available *.cfg files in this location 
			 */
			String domainsDir  = mContextHelper.getDomainDir();
			File domainDir = new File(domainsDir);

			//Filter the cfg files for the domain names
			File[] domainFiles = domainDir.listFiles(new FilenameFilter()
			{
				public boolean accept(File dir, String name)
				{
					/*
					 * The Corba Registry configuration files are named: cfr-*.cfg 
					 * So we leave these files out of consideration  
					 */
					if (!name.toLowerCase().startsWith("cfr-")
							&& name.toLowerCase().endsWith(".cfg"))
						return true;
					else
						return false;
				}
			});
			mComboBoxDomains = new JComboBox<String>();
			DefaultComboBoxModel<String> model = new DefaultComboBoxModel<String>();
			// listFiles returns null if the domains dir does not exist
			if (domainFiles != null)
			{
				for (File configFile : domainFiles)
				{
					String domainFileName = configFile.getName();
					// Case-insensitive match, so "Prod.CFG" becomes "Prod"; an index of 0 means
					// the name is only the extension, e.g. ".cfg", and it is skipped.
					int extensionIndex = domainFileName.toLowerCase().lastIndexOf(".cfg");
					//skip files that consist of the extension only
					if (extensionIndex > 0)
						model.addElement(domainFileName.substring(0, extensionIndex));
				}
			}
			//set the relevant and updated model for the combobox
			mComboBoxDomains.setModel(model);

			//set the renderer
			mComboBoxDomains.setRenderer(new DomainNameListCellRenderer());
			// Separate renderer and editor instances are created after setModel and after the
			// field is assigned, because their constructor calls getJComboBoxDomains and reads
			// item 0 of this combo, which is null for an empty model.
			mComboBoxDomains.setEditor(new DomainNameListCellRenderer());
			// Editable so the combo shows the editor component; that component holds only a label,
			// so no text can be typed.
			mComboBoxDomains.setEditable(true);

			// Attached before the preselection below, and JComboBox.setSelectedItem fires an
			// action event, so selecting the helper's domain during construction already runs this
			// listener.
			mComboBoxDomains.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					System.out.println("Selected Domain: "
							+ (String) mComboBoxDomains.getSelectedItem());
					// The returned color goes into mDomainConfigDirOK, one of the three values
					// AllAdressesResolved requires to be green, while the tooltip below is built
					// from mDomainNameOK.
					mDomainConfigDirOK = checkDomainConnection((String) getJComboBoxDomains()
							.getSelectedItem());

					// changing the ToolTip text
					getJComboBoxDomains().setToolTipText(
							GetTooltipDomainName(mDomainNameOK));
					CheckFieldChanges();
				}
			});
			// Because the combo is editable, the helper's domain name is selected even when no
			// listed file matches it; with an empty model nothing is preselected.
			if (model.getSize() > 0)
			{
				mComboBoxDomains.setSelectedItem(mContextHelper.getDomainName());
			}
		}
		return mComboBoxDomains;
	}

	/**
	 * Maps a domain name to a status color: WRONG_CONFIG when <dir>/<name>.cfg is not a regular
	 * file, otherwise the ping result for one entry of the parsed file; an empty map returns
	 * mDomainNameOK unchanged. For dir "/opt/domains" and name "prod" it checks
	 * "/opt/domains/prod.cfg".
	 */
	protected Color checkDomainConnection(String aNewDomainName)
	{

		Color ret = mDomainNameOK;

		/*
		 * Before selecting an item for the domains combo review check 
		 * if the domain is resolvable and pingable 
		 * And: this after validation of availability of domains directory 
		 */
		File workingDomainFile = new File(getJTextFieldDomainDir().getText()
				+ File.separator + aNewDomainName + ".cfg");
		if (workingDomainFile.exists() && workingDomainFile.isFile())
		{
			Map<String, IORHelper> hashTable = ContextHelper
					.parseDomainCFGFile(workingDomainFile);

			String[] adress;

			// Only one entry is pinged; which one depends on the map's iteration order.
			for (IORHelper helper : hashTable.values())
			{
				adress = new String[2];
				adress[0] = helper.getHost();
				adress[1] = new Integer(helper.getPort()).toString();
				//check only the first address
				ret = checkConnection(adress);
				break;
			}
		}
		else
		{
			ret = WRONG_CONFIG;
		}

		return ret;

	}

	/**
	 * Compares the three inputs with the helper's stored values, ignoring case, enables OK
	 * accordingly and records the result in mChanged.
	 */
	protected boolean CheckFieldChanges()
	{
		// && binds tighter than ||, so this reads dirChanged || (selection != null && nameChanged)
		// || licenseChanged; a null selection never counts as a change.
		boolean isChanged = mContextHelper.getDomainDir().compareToIgnoreCase(
				getJTextFieldDomainDir().getText()) != 0
				|| getJComboBoxDomains().getSelectedItem() != null
				&& mContextHelper.getDomainName().compareToIgnoreCase(
						(String) getJComboBoxDomains().getSelectedItem()) != 0
				|| mContextHelper.getLicenseFile().compareToIgnoreCase(
						getJTextFieldLicenseServer().getText()) != 0
				? true
				: false;

		//if the changes are resolved the OK is enabled and visa versa 
		getJButtonOk().setEnabled(
				AllAdressesResolved() && isChanged && this.mEdit
						&& myRootAnchor.getStatusModel().isLocalDomain());
		this.mChanged = isChanged;
		return isChanged;
	}

	/**
	 * Host field filled only by checkEnvFile; initComponents does not place it in the layout.
	 */
	private JTextField getJTextFieldHost()
	{
		if (jTextFieldHost == null)
		{
			jTextFieldHost = new JTextField();
			jTextFieldHost.setColumns(30);
			jTextFieldHost.setText("--HOST--");
		}
		return jTextFieldHost;
	}

	/**
	 * Port spinner defaulting to 13075 within 0..65535 in steps of 1, filled by checkEnvFile; like
	 * the host field it is not placed in the layout.
	 */
	private JSpinner getJSpinnerPort()
	{
		if (jSpinnerPort == null)
		{
			jSpinnerPort = new JSpinner();
			jSpinnerPort.setModel(new SpinnerNumberModel(13075, 0, 65535, 1));
		}
		return jSpinnerPort;
	}

	/**
	 * Creates the field once but disables it on every call.
	 */
	private javax.swing.JTextField getJTextFieldConfigFile()
	{
		if (jTextFieldConfigFile == null)
		{
			jTextFieldConfigFile = new javax.swing.JTextField();
		}
		jTextFieldConfigFile.setEnabled(false);
		return jTextFieldConfigFile;
	}

	/**
	 * Creates the directory field with the helper's value; the text is set before the listener is
	 * attached, so the initial value triggers no check.
	 */
	private javax.swing.JTextField getJTextFieldDomainDir()
	{
		if (mDomainConfigDir == null)
		{
			mDomainConfigDir = new javax.swing.JTextField();
			mDomainConfigDir.setText(mContextHelper.getDomainDir());
			mDomainConfigDir.getDocument().addDocumentListener(
					new DocumentListener()
					{
						private void checkDomainsDir()
						{

							/**
							 * Set the color indication of the domains directory
							 * field to visually signal its status
							 */
							Color ret = mDomainNameOK;

							/*
							 * Before selecting an item for the domains combo review check 
							 * if the domains directory is exist
							 */
							File domainsDir = new File(
									getJTextFieldDomainDir().getText());
							// File.exists also holds for a regular file, so a file path passes
							// this check too.
							if (!domainsDir.exists())
							{
								ret = WRONG_CONFIG;
							}

							// ret is compared by identity with mDomainNameOK, so any result equal
							// to the current domain-name status is stored as CONNECTION_ACTVE; an
							// existing path always ends up green.
							mDomainConfigDirOK = ret == mDomainNameOK
									? CONNECTION_ACTVE
									: ret;
							// changing the ToolTip text
							getJTextFieldDomainDir().setToolTipText(
									GetTooltipDomainDir(mDomainConfigDirOK));
							CheckFieldChanges();
						}

						//				==================== DocumentListener
						@Override
						public void changedUpdate(DocumentEvent arg0)
						{
							// Every insert, removal or attribute change re-runs the check, i.e.
							// once per keystroke.
							checkDomainsDir();
						}

						@Override
						public void insertUpdate(DocumentEvent arg0)
						{
							checkDomainsDir();
						}

						@Override
						public void removeUpdate(DocumentEvent arg0)
						{
							checkDomainsDir();
						}
						//				==================== End: DocumentListener

					});
		}
		return mDomainConfigDir;
	}

	/**
	 * Creates the license field with the helper's value; the text is set before the listeners are
	 * attached, so only later edits and focus changes trigger checks.
	 */
	private javax.swing.JTextField getJTextFieldLicenseServer()
	{
		if (mLicenseFile == null)
		{
			mLicenseFile = new javax.swing.JTextField();
			mLicenseFile.setText(mContextHelper.getLicenseFile());
			mLicenseFile.addFocusListener(new FocusListener()
			{
				public void focusGained(FocusEvent e)
				{
					// Gaining and losing focus both re-check, including the ping, even when the
					// text did not change.
					checkLicenseFile(true);
				}

				public void focusLost(FocusEvent e)
				{
					checkLicenseFile(true);
				}
			});
			mLicenseFile.getDocument().addDocumentListener(
					new DocumentListener()
					{
						//				==================== DocumentListener
						@Override
						public void changedUpdate(DocumentEvent arg0)
						{
							// Each document change runs a full check with a ping, so typing an
							// address pings once per keystroke.
							checkLicenseFile(true);
						}

						@Override
						public void insertUpdate(DocumentEvent arg0)
						{
							checkLicenseFile(true);
						}

						@Override
						public void removeUpdate(DocumentEvent arg0)
						{
							checkLicenseFile(true);
						}
						//				==================== End: DocumentListener
					});
		}
		return mLicenseFile;
	}

	/**
	 * Checking changes for the status of Field of License file  
	 * @param checkConnection - if we need to check the Connection of resolved license server
	 * 
	 * Each change sets status color indication on the 
	 * checked element 
	 */
	private void checkLicenseFile(boolean checkConnection)
	{
		// An existing regular file is parsed for its server address; any other text is split at
		// the first "@", e.g. "lichost@27001" gives ["lichost", "27001"] and "a@b@c" gives ["a",
		// "b@c"].
		String enteredLic = getJTextFieldLicenseServer().getText();
		boolean isvalid = false;
		Color ret = mLicenseFileOK;
		File licenseFile = new File(enteredLic);
		if (licenseFile.exists() && licenseFile.isFile())
		{

			this.licAdress = ContextHelper.parseLicenseFile(licenseFile);
			// isvalid is true when the address is NOT usable, so only a usable address is pinged.
			isvalid = isLicServerAdressValid();
			if (!isvalid && checkConnection)
			{
				// Validation runs first because it pads a host-only address with port 27000, and
				// checkConnection reads adress[1].
				ret = checkConnection(this.licAdress);
			}
		}
		else //retrying if the licenseFile is not a File but text such as host@port
		{
			this.licAdress = enteredLic.split("@", 2);
			isvalid = isLicServerAdressValid();
			if (!isvalid && checkConnection)
			{
				ret = checkConnection(this.licAdress);
			}
		}
		// An unusable address always ends as WRONG_CONFIG; e.g. empty text splits to [""], the
		// empty host fails, and the field turns red without a ping.
		ret = isvalid ? WRONG_CONFIG : ret;
		mLicenseFileOK = ret;
		getJTextFieldLicenseServer().setToolTipText(
				GetTooltipLicenseFile(mLicenseFileOK));
		CheckFieldChanges();
	}

	/*
	* This method serves for checking the connection between the client and given endpoint [Host;Port]
	*/
	private Color checkConnection(String[] adress)
	{

		// Serves both license and domain addresses; a Ping result other than 0, 1 or 2 returns the
		// current license status unchanged.
		Color ret = mLicenseFileOK;
		//now checking the connection 
		ContextHelper.startWaitCursor(AdminClient.getMe().theServerContextPanel);
		// adress[1] is parsed as the port and 400 is passed as the timeout argument; the wait
		// cursor is shown on the server context panel around the call.
		switch (Ping.testServer(adress[0], Integer.parseInt(adress[1]), 400))
		{

			case 0 : // server reachable
				ret = CONNECTION_ACTVE;
				break;

			case 1 : // host not resolvable
				ret = HOST_UNRESOLVED;
				break;

			case 2 : // connection not possible
				ret = CONNECTION_NOTREACHABLE;
				break;

			default :
				break;
		}
		ContextHelper.stopWaitCursor(AdminClient.getMe().theServerContextPanel);
		return ret;
	}

	/*
	 * Validation of the license server address [host, port].
	 * Returns true if the address is NOT usable.
	 */
	private boolean isLicServerAdressValid()
	{
		// Arrays of one or two elements are checked; any other length returns false without
		// checks. A host that is empty or contains a slash or backslash fails, as a path to a
		// missing file would.
		if (licAdress.length > 0 && licAdress.length <= 2)
		{
			//check first the host name and protect from exception
			boolean failed = (licAdress[0].length() == 0
					|| licAdress[0].contains("\\") || licAdress[0]
					.contains("/"))
					? true
					: false;

			//only a host name given: add the default port
			if (licAdress.length == 1)
			{
				// Pads a host-only address, e.g. ["lichost"] becomes ["lichost", "27000"]; this
				// replaces the field, so the caller sees the padded array even when the host
				// failed.
				ArrayList<String> tmp = new ArrayList<String>();
				tmp.add(licAdress[0]);
				tmp.add("27000");
				licAdress = tmp.toArray(new String[0]);
			}

			// The port is parsed only when the host passed; a non-numeric value or one outside
			// 1..65535 fails, e.g. "abc" or "70000".
			if (!failed)
				try
				{

					int port = Integer.parseInt(licAdress[1]);
					if (port < 1 || port > 65535)
						failed = true;
					else
						failed = false;
				}
				catch (Exception e)
				{
					failed = true;
				}

			return failed;
		}
		else
			return false;
	}

	/**
	 * Builds the OK button once; its mnemonic is the first character of the bundle entry.
	 */
	private JButton getJButtonOk()
	{
		if (mOKButton == null)
		{
			mOKButton = new JButton(rb
					.getString("ServerContextEditDialog.okbutton.text"));
			mOKButton.setMnemonic(rb.getString(
					"ServerContextEditDialog.okbutton.mnemonic").charAt(0));
			mOKButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Field texts are read here, before dispose, and handed to the thread, which
					// then runs without the dialog.
					Thread t = new ServerContextEditThread(mContextHelper,
							getJTextFieldLicenseServer().getText(),
							(String) getJComboBoxDomains().getSelectedItem(),
							getJTextFieldDomainDir().getText());
					t.start();
					dispose(); // close the frame
				}
			});
		}
		return mOKButton;
	}

	/**
	 * True only for an exact, case-sensitive match among the names the naming-service wrapper
	 * returns.
	 */
	protected boolean contextExist(String name)
	{
		String[] contextList = myRootAnchor.getConnection().getNSWrapper()
				.getAllServerContexts();
		for (String s : contextList)
		{
			if (s.equals(name))
				return true;
		}
		return false;
	}

	/**
	 * Cancel only disposes the dialog; the checks write nothing but status fields, so nothing
	 * needs undoing.
	 */
	private JButton getJButtonCanel()
	{
		if (jButtonCanel == null)
		{
			jButtonCanel = new JButton(rb
					.getString("ServerContextEditDialog.button.cancel"));
			jButtonCanel.setMnemonic(rb.getString(
					"ServerContextEditDialog.button.cancel.mnemonic").charAt(0));
			jButtonCanel.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					dispose();
				}
			});
		}
		return jButtonCanel;
	}

	/**
	 * Single-file chooser whose filter also accepts directories so the user can navigate, and
	 * files whose names start with "Env." in any case.
	 */
	private JFileChooser getJFileChooser()
	{
		if (mFileChooser == null)
		{
			mFileChooser = new JFileChooser();
			mFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			mFileChooser.setMultiSelectionEnabled(false);
			mFileChooser.setFileFilter(new FileFilter()
			{
				public boolean accept(File f)
				{
					if (f.isDirectory()
							|| f.getName().toLowerCase().startsWith(ENV.toLowerCase()))
						return true;
					return false;
				}

				public String getDescription()
				{
					return "Env.*";
				}
			});
		}
		return mFileChooser;
	}

	/**
	 * Resolves an existing path to its canonical form; a missing path, or one whose resolution
	 * throws IOException, is returned as given.
	 */
	private String getCanonicalPathString(String adress)
	{
		File f = new File(adress);
		if (f.exists())
		{
			try
			{
				return f.getCanonicalPath();
			}
			catch (IOException ioex)
			{
			}
		}
		return adress;
	}

	/**
	 * Fills host, port, license and domain-dir fields from a parsed Env file, falling back to
	 * command-line arguments, the connection's Corba defaults or paths under the NL config
	 * directory when an entry is empty; a null or unreadable file changes nothing.
	 */
	private void checkEnvFile(File f)
	{
		ArgumentManager argMgr = myRootAnchor.getArgumentManager();
		String configDomainsDir = argMgr.GetArgument("ConfigDomainsDir");
		String nlConfigDir = argMgr.GetArgument("NLConfigDir");
		String cfgFile = argMgr.GetArgument("DBConfigFile");
		String licenseFile = argMgr.GetArgument("LicenseFile");
		getContextFromFile(f);
		if (cfgFile == null)
		{
			cfgFile = "ptserver.cfg";
		}
		// Without an NLConfigDir argument the relative path ../../../etc is used as the base.
		if (nlConfigDir == null)
		{
			nlConfigDir = ".." + File.separator + ".." + File.separator + ".."
					+ File.separator + "etc";
		}
		if (f != null)
		{
			if (f.exists() && f.canRead())
			{
				try
				{
					mContextHelper.parseEnvFile(f);
					if (!mContextHelper.getCorba_host().equals(""))
					{
						getJTextFieldHost().setText(mContextHelper.getCorba_host());
					}
					else
					{
						getJTextFieldHost().setText(myRootAnchor.getConnection().getCorbaDomainHost());
					}
					if (!mContextHelper.getCorba_cfr_port().equals(""))
					{
						getJSpinnerPort().setValue(Integer.parseInt(mContextHelper.getCorba_cfr_port()));
					}
					else
					{
						getJSpinnerPort().setValue(myRootAnchor.getConnection().getCorbaDomainPort());
					}
					// Setting the license text fires the field's document listener, so this also
					// runs checkLicenseFile with a ping.
					if (!mContextHelper.getLicenseFile().equals(""))
					{
						getJTextFieldLicenseServer().setText(mContextHelper.getLicenseFile());
					}
					else
					{
						// The LicenseFile argument wins over <NLConfigDir>/licenses.txt; the field
						// keeps its text when the chosen file does not exist.
						File nlLicenses;
						if (licenseFile == null)
							nlLicenses = new File(nlConfigDir + File.separator + "licenses.txt");
						else
							nlLicenses = new File(licenseFile);
						if (nlLicenses.exists())
						{
							String licenseTxt = getCanonicalPathString(nlLicenses.getPath());
							getJTextFieldLicenseServer().setText(licenseTxt);
						}
					}
					// Fallback order is Env value, then ConfigDomainsDir argument, then
					// <NLConfigDir>/domains; each is canonicalized when it exists, and setting the
					// text re-runs the directory check.
					if (!mContextHelper.getDomainDir().equals(""))
					{
						String domainsDir = getCanonicalPathString(mContextHelper.getDomainDir());
						getJTextFieldDomainDir().setText(domainsDir);
					}
					else
					{
						if (configDomainsDir != null)
						{
							String domainsDir = getCanonicalPathString(configDomainsDir);
							getJTextFieldDomainDir().setText(domainsDir);
						}
						else
						{
							String domainsDir = getCanonicalPathString(
									nlConfigDir + File.separator + "domains");
							getJTextFieldDomainDir().setText(domainsDir);
						}
					}
				}
				catch (FileNotFoundException ex)
				{
					Logger.getLogger(ServerContextCreateDialog.class.getName())
							.log(Level.SEVERE, null, ex);
				}
			}
		}
	}

	private boolean TPAIsInstalled()
	{
		return ContextHelper.isTPAInstalled(myRootAnchor.getConnection());
	}

	/*===========================================================================*/
	// Code realted to handling ToolTipText with Color Indicatio ---------------- 
	/**
	 * Function returns the text for tooltip of the Domain Name field, 
	 * according the color 
	 * @param clr
	 * @return tooltip text
	 */
	String GetTooltipDomainName(Color clr)
	{
		// Identity comparison works because status fields only ever hold one of the four
		// constants; green yields an empty tooltip.
		if (clr == HOST_UNRESOLVED)
		{
			return rb
					.getString("ServerContextEditDialog.tooltip.domainname.unresolved");
		}
		else if (clr == CONNECTION_NOTREACHABLE)
		{
			return rb
					.getString("ServerContextEditDialog.tooltip.domainname.notconnectable");
		}
		else if (clr == WRONG_CONFIG)
		{
			return rb
					.getString("ServerContextEditDialog.tooltip.domainname.notexist");
		}
		else
		{
			return "";
		}
	}

	/**
	 * Function returns the text for tooltip of the Domain configuration Directory, according
	 * the color 
	 * @param clr
	 * @return tooltip text
	 */
	String GetTooltipDomainDir(Color clr)
	{
		// Only WRONG_CONFIG has a message here; every other status yields an empty string.
		if (clr == WRONG_CONFIG)
		{
			return rb
					.getString("ServerContextEditDialog.tooltip.domaindir.notexist");
		}
		else
		{
			return "";
		}
	}

	/**
	 * Function returns the text for tooltip of the License file field, 
	 * according the color 
	 * @param clr
	 * @return tooltip text
	 */
	String GetTooltipLicenseFile(Color clr)
	{
		if (clr == HOST_UNRESOLVED)
		{
			return rb
					.getString("ServerContextEditDialog.tooltip.licenseconnect.unresolved");
		}
		else if (clr == CONNECTION_NOTREACHABLE)
		{
			return rb
					.getString("ServerContextEditDialog.tooltip.licenseconnect.notconnectable");
		}
		else if (clr == WRONG_CONFIG)
		{
			return rb
					.getString("ServerContextEditDialog.tooltip.licenseconnect.notexist");
		}
		else
		{
			return "";
		}
	}

	public boolean AllAdressesResolved()
	{
		// Gate for the OK button: true only when directory, domain-name and license statuses are
		// all CONNECTION_ACTVE.
		return mDomainConfigDirOK == CONNECTION_ACTVE
				&& mDomainNameOK == CONNECTION_ACTVE
				&& mLicenseFileOK == CONNECTION_ACTVE ? true : false;
	}

	/**
	 * Applies the edits in its own thread and reports each step in a ProcessBarDialog; only values
	 * that differ from the helper's, ignoring case, are applied.
	 */
	private final class ServerContextEditThread extends Thread
	{

		private final ContextHelper helper;

		private final String contextName;

		/**
		 * Read from rb when the thread object is created, while the dialog still exists.
		 */
		private final String checkedFailed = rb
				.getString("ServerContextEditDialog.thread.checked.failed");

		private ProcessBarDialog pbd;

		/**
		 * Each of these stays null unless the constructor found the value changed; run treats null
		 * as unchanged.
		 */
		String mLicense = null;

		String mDomainName = null;

		String mDomainDir = null;

		public ServerContextEditThread(ContextHelper helper, String License,
				String DomainName, String DomainDir)
		{
			if (helper == null)
			{
				new IllegalArgumentException("No null allowed");
			}
			this.helper = helper;
			this.contextName = helper.getContextName();
			// Comparisons ignore case, so "Prod" against "prod" is no change; a null DomainName,
			// i.e. no selection, is no change either.
			if (License.compareToIgnoreCase(helper.getLicenseFile()) != 0) //changed 
				mLicense = License;
			if (DomainName != null && DomainName.compareToIgnoreCase(helper.getDomainName()) != 0) //changed 
				mDomainName = DomainName;
			if (DomainDir.compareToIgnoreCase(helper.getDomainDir()) != 0) //changed 
				mDomainDir = DomainDir;
		}

		/**
		 * Order: license change first, then, after one confirmation, deregistration, directory and
		 * name rewrites and re-registration; taskchanges counts the applied parts to choose the
		 * final message.
		 */
		public void run()
		{
			pbd = new ProcessBarDialog(myRootAnchor.getConnection(), rb
					.getString("ServerContextEditDialog.thread.title"));
			pbd.setMessage(rb.getString("ServerContextEditDialog.thread.start"));
			pbd.addDetailedMessageLine(rb
					.getString("ServerContextEditDialog.thread.start"));
			pbd.setStatus(ProcessBarDialog.STATUS_RUNNING);
			pbd.setVisible(true);

			Logger logger;
			logger = Logger.getLogger(ServerContextEditDialog.class.getName());
			// Adds a ProcessBarHandler so records logged under this class name show in the
			// progress dialog; the same logger is handed to prepareBGServer below.
			logger.addHandler(new ProcessBarHandler(pbd));

			// Env file the key/value pairs are written to, chosen by the context name captured in
			// the constructor.
			File envFile = helper.getLocalEnvFile(this.contextName);
			int taskchanges = 0;

			/**
			 * For each spotted change on the edit dialog 
			 * we do a specific steps of correcting of the Context 
			 * 1. Update up the changed field association in the Context object helper
			 * 2. Update the Context itself wit all changes 
			 */
			/*
			 * Whether the License file is changed
			 * 1. Write Properties in the Context
			 * 2. Report the process 
			 * 3. Restart the license manager
			 */
			if (mLicense != null)
			{
				taskchanges++;
				pbd.addDetailedMessageLine(rb
						.getString("ServerContextEditDialog.thread.licensefile.changed"));

				helper.setLicenseFile(mLicense);
				// Both the plain and the underscore-prefixed key receive the same value.
				ContextHelper.WriteContextContent(envFile,
						"SQS_LICENSE_FILE", mLicense);
				ContextHelper.WriteContextContent(envFile,
						"_SQS_LICENSE_FILE",
						mLicense);

				/**
				 * Stop the license manager if it is running,
				 * register it again and start it
				 */
				{
					// Stops the server only if it is running, then registers and starts it; the
					// numeric arguments are passed to ServerManager as given.
					String srvDescsName = "LicenseManager.0001";
					pbd.addDetailedMessageLine(rb
							.getString("ServerContextEditDialog.thread.ready"));

					IServerManager mgr = new ServerManager(myRootAnchor
							.getConnection());
					if (mgr.isServerActive(srvDescsName))
					{
						mgr.stopServer(srvDescsName);
						pbd
								.addDetailedMessageLine(rb
										.getString("ServerContextEditDialog.thread.licensefile.stopped"));
					}
					mgr.prepareServer(srvDescsName, "", "", 1, 1);
					pbd
							.addDetailedMessageLine(rb
									.getString("ServerContextEditDialog.thread.licensefile.registered"));

					mgr.startServer(srvDescsName, 5);
					pbd
							.addDetailedMessageLine(rb
									.getString("ServerContextEditDialog.thread.licensefile.started"));
					pbd
							.addDetailedMessageLine(rb
									.getString("ServerContextEditDialog.thread.licensefile.ready"));
				}
			}

			boolean domainchange = false;
			if (mDomainDir != null || mDomainName != null)
			{
				String title = rb
						.getString("ServerContextEditDialog.domainchange.title");
				String message = rb
						.getString("ServerContextEditDialog.domainchange.confirm");
				// Asked once for a directory change, a name change or both; declining leaves
				// domainchange false, so neither is written nor counted.
				int choice = JOptionPane.showConfirmDialog(
						myRootAnchor.getFrame(), message, title,
						JOptionPane.OK_CANCEL_OPTION);

				/*
				 * The user confirm to change the Domain 
				 * 1. Disable the messages 
				 * 2. Remove the context from Corba 
				 */
				{
					// 0 is JOptionPane.OK_OPTION; Cancel or closing the dialog skips the whole
					// domain change.
					if (0 == choice)
					{
						// Messages stay disabled until re-registration re-enables them;
						// deregistration runs while the helper still holds the old domain, so its
						// message names the old domain.
						AdminClient.getMe().disableMessages();
						domainchange = true;
						pbd
								.addDetailedMessageLine(rb
										.getString("ServerContextEditDialog.domainchange.deregister",
												helper.getDomainName()));
						helper.removeContextFromCorba(this.contextName);
						pbd
								.addDetailedMessageLine(rb
										.getString("ServerContextEditDialog.domainchange.deregister.finish",
												helper.getDomainName()));
					}
				}
			}

			if (domainchange && mDomainDir != null)
			{
				taskchanges++;
				pbd
						.addDetailedMessageLine(rb
								.getString("ServerContextEditDialog.thread.domaindir.changed"));

				helper.setDomainDir(mDomainDir);
				// STP_ConfigDomainsDir holds the value; the three other keys refer to it as
				// %STP_ConfigDomainsDir%.
				ContextHelper.WriteContextContent(envFile,
						"STP_ConfigDomainsDir", mDomainDir);
				ContextHelper.WriteContextContent(envFile,
						"IT_CONFIG_DOMAINS_DIR",
						"%STP_ConfigDomainsDir%");
				ContextHelper.WriteContextContent(envFile,
						"SQS_CONFIG_DOMAINS_DIR",
						"%STP_ConfigDomainsDir%");
				ContextHelper.WriteContextContent(envFile,
						"_SQS_CONFIG_DOMAINS_DIR",
						"%STP_ConfigDomainsDir%");
				pbd.addDetailedMessageLine(rb
						.getString("ServerContextEditDialog.thread.ready"));
			}

			if (domainchange && mDomainName != null)
			{
				taskchanges++;
				pbd
						.addDetailedMessageLine(rb
								.getString("ServerContextEditDialog.thread.domainname.changed"));

				helper.setDomainName(mDomainName);
				// STP_DomainName holds the value; the three other keys refer to it as
				// %STP_DomainName%.
				ContextHelper.WriteContextContent(envFile,
						"STP_DomainName", mDomainName);
				ContextHelper.WriteContextContent(envFile,
						"IT_DOMAIN_NAME",
						"%STP_DomainName%");
				ContextHelper.WriteContextContent(envFile,
						"SQS_DOMAIN_NAME",
						"%STP_DomainName%");
				ContextHelper.WriteContextContent(envFile,
						"_SQS_DOMAIN_NAME",
						"%STP_DomainName%");
				pbd.addDetailedMessageLine(rb
						.getString("ServerContextEditDialog.thread.ready"));
			}

			if (domainchange)
			{
				pbd
						.addDetailedMessageLine(rb
								.getString("ServerContextEditDialog.domainchange.register",
										helper.getDomainName()));
				// Registers the context again with the values just set, so after a name change the
				// messages around it name the new domain.
				helper.prepareBGServer(contextName, logger);
				pbd
						.addDetailedMessageLine(rb
								.getString("ServerContextEditDialog.domainchange.register.finish",
										helper.getDomainName()));
				AdminClient.getMe().enableMessages();
			}

			// Runs even when nothing was applied.
			myRootAnchor.updateAll();

			String msg;
			// Zero when nothing changed, or when only a domain change was requested and then
			// declined.
			if (taskchanges == 0)
			{
				msg = rb.getString("ServerContextEditDialog.thread.donothing");
			}
			else
			{
				msg = rb.getString("ServerContextEditDialog.thread.finished");
			}
			pbd.addDetailedMessageLine(msg);
			pbd.setMessage(msg);
			pbd.setStatus(ProcessBarDialog.STATUS_FINISHED);
		}

		//====== Adding servers and schemas to the context ==============
		private boolean addServer(ContextHelper.Server server)
		{
			// Server id 0 is used for MS and 1 for any other server; the same id goes to every
			// helper call below.
			int serverId = 1;
			if (server == ContextHelper.Server.MS)
			{
				serverId = 0;
			}

			// A server with an empty repository dir skips the template copy and the server-file
			// entry.
			if (server.getRepositoryDir().length() > 0)
			{
				pbd.addDetailedMessage(rb.getString(
						"ServerContextEditDialog.thread.copy.template",
						server.getExeName()));

				File tmpServerConfigFile;
				try
				{
					tmpServerConfigFile = helper.copyTemplateForServer(
							contextName, server);
				}
				catch (IOException io)
				{
					pbd
							.addDetailedMessage(rb
									.getString("ServerContextEditDialog.thread.copy.template.error"));
					return false;
				}

				pbd.addDetailedMessage(rb.getString(
						"ServerContextEditDialog.thread.configfile",
						server.getExeName()));
				try
				{
					helper.addToServerFile(contextName, server,
							tmpServerConfigFile.getAbsolutePath(), serverId);
				}
				catch (IOException io)
				{
					pbd.addDetailedMessage(rb.getString(
							"ServerContextEditDialog.thread.configfile.error",
							server.getExeName()));
					// Each failure undoes the earlier steps: a server-file failure removes the DB
					// folder, a context-file failure also removes the server-config entry, and a
					// prepare failure additionally removes the context-file entry.
					helper.removeDBFolder(contextName, server, serverId);
					return false;
				}
			}

			pbd.addDetailedMessage(rb.getString(
					"ServerContextEditDialog.thread.context",
					server.getExeName()));
			try
			{
				helper.addToContextFile(contextName, server);
			}
			catch (IOException io)
			{
				pbd.addDetailedMessage(rb
						.getString("ServerContextEditDialog.thread.context.error"));
				helper.removeDBFolder(contextName, server, serverId);
				try
				{
					helper
							.removeFromPtConfigFile(contextName, server,
									serverId);
				}
				catch (IOException ex)
				{
					Logger
							.getLogger(ServerContextEditThread.class.getName())
							.log(
									java.util.logging.Level.SEVERE,
									"Could not remove server from server config file",
									ex);
				}
				return false;
			}

			pbd.addDetailedMessage(rb.getString(
					"ServerContextEditDialog.thread.prepare",
					server.getExeName()));

			// A nonzero return counts as failure; null is passed as the last argument as given.
			if (helper.prepareBGServer(contextName, server, serverId, null) != 0)
			{
				pbd.addDetailedMessage(checkedFailed);
				pbd.addDetailedMessage(rb
						.getString("ServerContextEditDialog.thread.prepare.error"));
				try
				{
					helper.removeFromContextFile(contextName, server);
					helper.removeDBFolder(contextName, server, serverId);
					helper.removeFromPtConfigFile(contextName, server, serverId);
				}
				catch (IOException io2)
				{
					Logger.getLogger(ServerContextEditThread.class.getName())
							.log(java.util.logging.Level.SEVERE, null, io2);
				}
				return false;
			}
			return true;
		}

		private boolean addSchema(ContextHelper.Server server)
		{
			// Like addServer but without the server-file entry or prepare step, so a context-file
			// failure only removes the DB folder; the copied template file is not used.
			int serverId = 1;
			if (server == ContextHelper.Server.MS)
				serverId = 0;
			if (server.getRepositoryDir().length() > 0)
			{
				pbd.addDetailedMessage(rb.getString(
						"ServerContextEditDialog.thread.copy.template",
						server.getExeName()));

				try
				{
					helper.copyTemplateForServer(contextName, server);
				}
				catch (IOException io)
				{
					pbd
							.addDetailedMessage(rb
									.getString("ServerContextEditDialog.thread.copy.template.error"));
					return false;
				}
			}

			pbd.addDetailedMessage(rb.getString(
					"ServerContextEditDialog.thread.context",
					server.getExeName()));
			try
			{
				helper.addToContextFile(contextName, server);
			}
			catch (IOException io)
			{
				pbd.addDetailedMessage(rb
						.getString("ServerContextEditDialog.thread.context.error"));
				helper.removeDBFolder(contextName, server, serverId);
				return false;
			}
			return true;
		}
	}

	/**
	 * Renders combo items and acts as the combo's editor with the same label-in-panel look, a thin
	 * border in the list and a thick one in the editor. Showing or setting any non-empty value
	 * re-checks that domain and writes mDomainNameOK, so painting the list pings each visible
	 * entry.
	 */
	private class DomainNameListCellRenderer implements ListCellRenderer,
			ComboBoxEditor
	{

		private JPanel	panel	= new JPanel(new BorderLayout());
		
		private JLabel	label	= new JLabel();
		
		/**
		 * Current editor item; starts as the combo's first item.
		 */
		private String	editor	= null;
		
		private EmptyBorder	thin	= new EmptyBorder(0, 0, 0, 0);
		
		private EmptyBorder	thick	= new EmptyBorder(2, 2, 2, 2);

		public DomainNameListCellRenderer()
		{
			// Runs inside getJComboBoxDomains after the field and model are set, so this reads the
			// first domain, or null for an empty model.
			editor = (String) getJComboBoxDomains().getItemAt(0);
			panel.setBackground(Color.white);
			panel.add(label, BorderLayout.WEST);
			panel.setBorder(thick);
		}

		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus)
		{
			setLabel((String) value, isSelected);
			panel.setBorder(thin);
			if (isSelected)
			{
				panel.setBackground(list.getSelectionBackground());
			}
			else
			{
				panel.setBackground(list.getBackground());
			}
			return panel;
		}

		/**
		 * Null blanks the label and keeps the status; an empty string sets WRONG_CONFIG without a
		 * check; any other text runs checkDomainConnection.
		 */
		private void setLabel(String value, boolean isSelected)
		{

			if (value != null)
			{
				label.setText(value);
				if (value.length() > 0)
				{
					mDomainNameOK = checkDomainConnection(value);
				}
				else
				{
					mDomainNameOK = WRONG_CONFIG;
				}
			}
			else
			{
				label.setText("");
			}

		}

		/**
		 * The listener methods are empty, so the editor never notifies the combo's action
		 * listeners.
		 */
		public void addActionListener(ActionListener l)
		{

		}

		public Component getEditorComponent()
		{

			setLabel(editor, false);
			panel.setBorder(thick);
			return panel;
		}

		/**
		 * Returns the last item passed to setItem, or the first domain from construction.
		 */
		public Object getItem()
		{
			return editor;
		}

		public void removeActionListener(ActionListener l)
		{

		}

		public void selectAll()
		{

		}

		/**
		 * Swing calls this to show the selected item in the editor; storing and re-checking here
		 * keeps the editor text and mDomainNameOK in step with the selection.
		 */
		public void setItem(Object anObject)
		{

			editor = (String) anObject;

			setLabel(editor, false);

		}
	}

}
