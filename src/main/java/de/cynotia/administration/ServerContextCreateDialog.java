/*
 * Shows a modal Swing dialog that collects the settings for a new server context, then creates
 * that context on a background thread. The constructor builds a ContextHelper and a resource
 * bundle; initialize checks the required files, fills the fields from command-line arguments
 * through checkEnvParams, and lays out the form. Choosing an env script in the template combo box
 * refills the fields from that script through checkEnvFile, and typing a context name recolours
 * the name field and derives a DB config file. On OK the inputs are validated, copied into the
 * shared ContextHelper and handed to ServerContextCreateThread, which builds the context, shows
 * progress in a ProcessBarDialog and removes partial results after an early failure.
 */
package de.cynotia.administration;

import com.iona.corba.IT_IMRAdmin.ProcessEntry;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.cynotia.orbconnection.ArgumentManager;
import de.cynotia.orbconnection.CorbaProcessManager;
import de.cynotia.orbconnection.ScopeManager;
import de.cynotia.util.AdminActionLogger;
import de.cynotia.util.ContextHelper;
import de.cynotia.util.ContextHelper.Server;
import de.cynotia.util.EscapeDlg;
import de.cynotia.util.ParameterResourceBundle;
import de.cynotia.util.ProcessBarDialog;
import de.cynotia.util.ProcessBarHandler;
import de.cynotia.util.ScreenUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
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
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;

/**
 * This dialog collects the parameters to create a new server context.<br>
 *
 * @see ServerContextCreateThread
 */
public class ServerContextCreateDialog extends EscapeDlg {

	private static final long serialVersionUID = -8858893087321350971L;
	/**
	 * Prefix the file chooser filter compares against lowercased file names, so both "Env.x.sh"
	 * and "env.x.sh" are shown.
	 */
	private final static String ENV = "env.";
	/**
	 * Prefix for the console messages written by checkEnvParams; getContextFromFile declares a
	 * local variable with the same name that hides it.
	 */
	private final static String name = "ServerContextCreateDialog";
	private final static String ressourceBundleName = "de.cynotia.administration.AdminClient";

	/**
	 * Static, so it is shared with the inner thread class; each new dialog replaces it with the
	 * bundle for its own locale before any string is read.
	 */
	private static ParameterResourceBundle rb = null;

	private final IAdminClient myRootAnchor;

	private javax.swing.JPanel jContentPane = null;
	private javax.swing.JComboBox<File> jComboBoxTemplate = null;
	private javax.swing.JCheckBox jCheckBoxMS = null;
	private javax.swing.JCheckBox jCheckBoxAS = null;
	private javax.swing.JCheckBox jCheckBoxTPA = null;
	private javax.swing.JCheckBox jCheckBoxAPI = null;
	private javax.swing.JCheckBox jCheckBoxIMPXML = null;
	private javax.swing.JTextField jTextFieldDomainName = null;
	private javax.swing.JTextField jTextFieldConfigFile = null;
	private javax.swing.JTextField jTextFieldLicenseServer = null;
	private javax.swing.JButton jButtonOk = null;
	private javax.swing.JButton jButtonCanel = null;
	private JButton jButtonSearch;
	private JFileChooser fileChooser;
	private javax.swing.JTextField jTextFieldContextName;
	/**
	 * The same instance is filled by the OK handler, passed to the creation thread as its helper,
	 * and used again at the end of the run to start the management server.
	 */
	private ContextHelper contextHelper;
	private JTextField jTextFieldDomainDir;
	private JTextField jTextFieldHost;
	private JSpinner jSpinnerPort;
	/**
	 * Last context name for which a DB config file was derived, so a name that has not changed
	 * does not overwrite the config field again.
	 */
	private String oldContextName = "";

	/**
	 * Read from the "EnableOnDemand" argument in initialize, before checkNeededFiles uses it to
	 * decide whether the API and IMP_XML boxes can be enabled.
	 */
	private static boolean enableOnDemand = false;

	/**
	 * @param myRootAnchor
	 */
	public ServerContextCreateDialog(IAdminClient myRootAnchor) {
		// The owner frame comes from the root anchor, and true makes the dialog modal from
		// construction on.
		super(myRootAnchor.getFrame(), true);
		this.myRootAnchor = myRootAnchor;

		// The helper is rooted at the JVM working directory, so relative paths it resolves depend
		// on where the client was started.
		contextHelper = new ContextHelper(myRootAnchor.getConnection(), System
				.getProperty("user.dir"));
		// The bundle name gets the ISO 639-2 three-letter language code appended, for example
		// "de.cynotia.administration.AdminClient_deu" for a German locale; it must be set before
		// initialize, which reads strings from it.
		rb = new ParameterResourceBundle(ressourceBundleName + "_"
				+ myRootAnchor.getLocale().getISO3Language());
		initialize();
	}

	/**
	 * This method initializes this
	 *
	 * @return void
	 */
	private void initialize() {
		// Must come before checkNeededFiles, which combines this flag with the server checks to
		// enable the optional boxes.
		enableOnDemand = ArgumentManager.getFlag("EnableOnDemand", false);
		try {
			// When a required file or the MS or AS server is missing, an error box is shown and
			// the exception is thrown again, so the constructor fails and no dialog is returned.
			checkNeededFiles();
		} catch (RuntimeException e) {
			JOptionPane.showMessageDialog(myRootAnchor.getFrame(), rb
					.getString("ServerContextCreateDialog.error.neededfiles"),
					rb.getString("ServerContextCreateDialog.error.create.title"),
					JOptionPane.ERROR_MESSAGE);
			throw e;
		}
		// Runs before the layout is built; it fills the lazily created fields, and getJContentPane
		// later places those same instances.
		checkEnvParams();
		this.setTitle(rb.getString("ServerContextCreateDialog.title"));
		this.setContentPane(getJContentPane());
		// Packing first gives the dialog its preferred size; the minimum of 600 by 300 and the
		// centring are then applied to that packed size.
		this.pack();
		this.getRootPane().setDefaultButton(getJButtonOk());
		this.setMinimumSize(new Dimension(600, 300));
		this.setResizable(false);
		this.setModal(true);
		ScreenUtil.center(this);
	}

	/**
	 * This method initializes jContentPane
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			// Eleven columns: odd ones hold content and even ones are 4dlu gaps. The twenty rows
			// follow the same pattern, giving content rows 1 to 19: template 1, separator 3,
			// context name 5, config file 7, license 9, host and port 11, domain name 13, domain
			// dir 15, TPA box 17, buttons 19.
			FormLayout layout = new FormLayout(
					"default, 4dlu, pref:grow, 4dlu, 33dlu, 4dlu, 25dlu, 4dlu, 32dlu, 4dlu, pref",
					"default, 4dlu, default, 4dlu,"
							+
							"default, 4dlu,default, 4dlu,"
							+
							"default, 4dlu,default, 4dlu,"
							+
							"default, 4dlu,default, 4dlu," +
							"default, 4dlu, default");
			// Columns 5 and 11 are grouped so they get the same width; the search button sits in
			// column 11 and the OK button starts in column 5.
			layout.setColumnGroups(new int[][] { { 5, 11 } });
			CellConstraints cc = new CellConstraints();
			PanelBuilder builder = new PanelBuilder(layout);
			builder.setDefaultDialogBorder();

			JLabel label = new JLabel(rb
					.getString("ServerContextCreateDialog.label.template"));
			label.setLabelFor(getJComboBoxTemplate());
			// The mnemonic is the first character of a bundle string, so each mnemonic key must
			// hold at least one character or charAt throws.
			label.setDisplayedMnemonic(rb.getString(
					"ServerContextCreateDialog.label.template.mnemonic")
					.charAt(0));
			label.setToolTipText(rb.getString("ServerContextCreateDialog.text"));
			builder.add(label, cc.xy(1, 1));
			// Spans columns 3 through 9 (width 7), which leaves the gap column 10 and column 11
			// for the search button.
			builder.add(getJComboBoxTemplate(), cc.xyw(3, 1, 7));
			builder.add(getJButtonSearch(), cc.xy(11, 1));
			builder.addSeparator(rb
					.getString("ServerContextCreateDialog.seperator.context"),
					cc.xyw(1, 3, 11));

			JLabel label2 = new JLabel(rb
					.getString("ServerContextCreateDialog.label.contextname"));
			label2.setLabelFor(getJTextFieldContextName());
			label2.setDisplayedMnemonic(rb.getString(
					"ServerContextCreateDialog.label.contextname.mnemonic")
					.charAt(0));
			label2.setHorizontalAlignment(SwingConstants.RIGHT);
			builder.add(label2, cc.xy(1, 5));
			builder.add(getJTextFieldContextName(), cc.xyw(3, 5, 9));

			// CorbaDomain(Host + Port)
			JLabel label8 = new JLabel(rb
					.getString("ServerContextCreateDialog.label.host"));
			label8.setLabelFor(getJTextFieldHost());
			label8.setDisplayedMnemonic(rb.getString(
					"ServerContextCreateDialog.label.host.mnemonic").charAt(0));
			label8.setHorizontalAlignment(SwingConstants.RIGHT);
			builder.add(label8, cc.xy(1, 11));
			// The host spans columns 3 to 5 and the port label columns 7 to 8, so host, port label
			// and spinner share row 11.
			builder.add(getJTextFieldHost(), cc.xyw(3, 11, 3));

			JLabel label9 = new JLabel(rb
					.getString("ServerContextCreateDialog.label.port"));
			label9.setLabelFor(getJSpinnerPort());
			label9.setDisplayedMnemonic(rb.getString(
					"ServerContextCreateDialog.label.port.mnemonic").charAt(0));
			label9.setHorizontalAlignment(SwingConstants.RIGHT);
			builder.add(label9, cc.xyw(7, 11, 2));
			builder.add(getJSpinnerPort(), cc.xyw(9, 11, 3));

			// DB Panel
			JLabel label4 = new JLabel(rb
					.getString("ServerContextCreateDialog.label.configfile"));
			label4.setLabelFor(getJTextFieldConfigFile());
			label4.setDisplayedMnemonic(rb.getString(
					"ServerContextCreateDialog.label.configfile.mnemonic")
					.charAt(0));
			label4.setHorizontalAlignment(SwingConstants.RIGHT);
			builder.add(label4, cc.xy(1, 7));
			builder.add(getJTextFieldConfigFile(), cc.xyw(3, 7, 9));

			// License Panel
			JLabel label5 = new JLabel(
					rb.getString("ServerContextCreateDialog.label.licensefile"));
			label5.setLabelFor(getJTextFieldLicenseServer());
			label5.setDisplayedMnemonic(rb.getString(
					"ServerContextCreateDialog.label.licensefile.mnemonic")
					.charAt(0));
			label5.setHorizontalAlignment(SwingConstants.RIGHT);
			builder.add(label5, cc.xy(1, 9));
			builder.add(getJTextFieldLicenseServer(), cc.xyw(3, 9, 9));

			// Aktivate TPA as Additional Server
			builder.add(getJCheckBoxTPA(), cc.xy(3, 17));

			JLabel label6 = new JLabel(rb
					.getString("ServerContextCreateDialog.label.domainname"));
			label6.setLabelFor(getJTextFieldDomainName());
			label6.setDisplayedMnemonic(rb.getString(
					"ServerContextCreateDialog.label.domainname.mnemonic")
					.charAt(0));
			label6.setHorizontalAlignment(SwingConstants.RIGHT);
			builder.add(label6, cc.xy(1, 13));
			builder.add(getJTextFieldDomainName(), cc.xyw(3, 13, 9));

			JLabel label7 = new JLabel(rb
					.getString("ServerContextCreateDialog.label.domaindir"));
			label7.setLabelFor(getJTextFieldDomainDir());
			label7.setDisplayedMnemonic(rb.getString(
					"ServerContextCreateDialog.label.domaindir.mnemonic")
					.charAt(0));
			label7.setHorizontalAlignment(SwingConstants.RIGHT);
			builder.add(label7, cc.xy(1, 15));
			builder.add(getJTextFieldDomainDir(), cc.xyw(3, 15, 9));

			builder.add(getJButtonOk(), cc.xyw(5, 19, 3));
			builder.add(getJButtonCanel(), cc.xyw(9, 19, 3));
			jContentPane = builder.getPanel();
		}
		return jContentPane;
	}

	/**
	 * Returns the part between the first and the last dot, for example "env.prod.sh" becomes
	 * "prod" and "Env.a.b.bat" becomes "a.b"; null returns "". The name needs at least two dots,
	 * which every name passing the template filter has.
	 */
	private String getContextFromFile(File f) {
		String name = "";
		if (f == null) {
			return name;
		}

		name = f.getName();
		if (!name.equals("")) {
			name = name.substring(name.indexOf(".") + 1, name.lastIndexOf("."));
		}
		return name;

	}

	/**
	 * This method initializes jComboBox
	 *
	 * @return javax.swing.JComboBox
	 */
	private JComboBox<File> getJComboBoxTemplate() {
		if (jComboBoxTemplate == null) {
			// Only files in the NLConfigPath directory whose names match "env." or "Env.", some
			// text, then ".bat" or ".sh" are listed; "ENV.x.sh" or "env.x.cmd" are not.
			String nlConfigPath = myRootAnchor.getArgumentManager()
					.GetArgument("NLConfigPath");
			File dir = new File(nlConfigPath);
			File[] files = (dir.listFiles(new FilenameFilter() {

				public boolean accept(File dir,
						String name) {
					return (name.matches("^(E|e)nv\\..*\\.(bat|sh)$"));
				}
			}));
			ArrayList<File> list = new ArrayList<File>(0);

			for (File file : files) {
				list.add(file);
			}
			jComboBoxTemplate = new JComboBox<File>(
					list.toArray(new File[list.size()]));
			// A single label is reused for every cell and shows only the context part of the file
			// name; a null value, as when nothing is selected, renders as an empty text.
			jComboBoxTemplate.setRenderer(new ListCellRenderer<Object>() {
				private JLabel label = new JLabel();

				@Override
				public Component getListCellRendererComponent(
						JList<?> list, Object value,
						int index, boolean isSelected,
						boolean cellHasFocus) {
					label.setText(getContextFromFile(((File) value)));
					return label;
				}

				@Override
				public String toString() {
					return label.getText();
				}

			});
			// Each selection reloads the form fields from the chosen script through checkEnvFile.
			jComboBoxTemplate.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent arg0) {
					checkEnvFile(((File) getJComboBoxTemplate().getSelectedItem()));
				}
			});
			// Selecting the first entry fires the listener above, so the first template's values
			// replace those set earlier by checkEnvParams.
			if (list.size() > 0) {
				jComboBoxTemplate.setSelectedIndex(0);
			}
		}
		// Runs on every call, not only when the box is created.
		jComboBoxTemplate.setToolTipText(rb
				.getString("ServerContextCreateDialog.text"));
		return jComboBoxTemplate;
	}

	/**
	 * This method initializes jCheckBox
	 *
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getJCheckBoxMS() {
		if (jCheckBoxMS == null) {
			// Management and application server are always part of a new context, so both boxes
			// are fixed as selected and cannot be changed.
			jCheckBoxMS = new JCheckBox("ManagementServer");
			jCheckBoxMS.setSelected(true);
			jCheckBoxMS.setEnabled(false);
		}
		return jCheckBoxMS;
	}

	/**
	 * This method initializes jCheckBox
	 *
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getJCheckBoxAS() {
		if (jCheckBoxAS == null) {
			jCheckBoxAS = new JCheckBox("ApplicationServer");
			jCheckBoxAS.setSelected(true);
			jCheckBoxAS.setEnabled(false);
		}
		return jCheckBoxAS;
	}

	/**
	 * This method initializes jCheckBoxTPA
	 *
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getJCheckBoxTPA() {
		if (jCheckBoxTPA == null) {
			jCheckBoxTPA = new JCheckBox(rb
					.getString("ServerContextCreateDialog.label.tpa"));
			jCheckBoxTPA.setMnemonic(rb.getString(
					"ServerContextCreateDialog.label.tpa.mnemonic").charAt(0));
			// The TPA option is offered and preselected only when TPA is installed on the
			// connected system; otherwise it stays disabled and unselected.
			boolean tpa = TPAIsInstalled();
			jCheckBoxTPA.setEnabled(tpa);
			jCheckBoxTPA.setSelected(tpa);
		}
		return jCheckBoxTPA;
	}

	/**
	 * This method initializes jCheckBoxAPI
	 *
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getJCheckBoxAPI() {
		if (jCheckBoxAPI == null) {
			jCheckBoxAPI = new JCheckBox("APIServer");
			jCheckBoxAPI.setMnemonic('A');
		}
		return jCheckBoxAPI;
	}

	/**
	 * This method initializes jCheckBoxIMPXML
	 *
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getJCheckBoxIMP_XML() {
		if (jCheckBoxIMPXML == null) {
			jCheckBoxIMPXML = new JCheckBox("ImportManagerXML");
			jCheckBoxIMPXML.setMnemonic('X');
		}
		return jCheckBoxIMPXML;
	}

	private JTextField getJTextFieldContextName() {
		if (jTextFieldContextName == null) {
			jTextFieldContextName = new JTextField();
			// Every insert, removal or attribute change revalidates the whole current text through
			// updateDBConfigFile.
			jTextFieldContextName.getDocument().addDocumentListener(
					new DocumentListener() {
						String actualText = null;

						public void changedUpdate(DocumentEvent e) {
							actualText = getJTextFieldContextName().getText();
							updateDBConfigFile(actualText);
						}

						public void insertUpdate(DocumentEvent e) {
							actualText = getJTextFieldContextName().getText();
							updateDBConfigFile(actualText);
						}

						public void removeUpdate(DocumentEvent e) {
							actualText = getJTextFieldContextName().getText();
							updateDBConfigFile(actualText);
						}
					});
		}
		return jTextFieldContextName;
	}

	/**
	 * Sets the name field's colour: red unless the text is one or more ASCII letters, digits,
	 * hyphens or underscores (empty text is red too), magenta if the context already exists, else
	 * the config field's foreground. Only a new valid name derives a config file, for example
	 * typing "prod" after "pro" recomputes it, while the same text again leaves the field alone.
	 */
	protected void updateDBConfigFile(String actualText) {
		if (!actualText
				.matches("[ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789\\-_]+$")) {
			getJTextFieldContextName().setForeground(Color.RED);
		} else if (contextExist(actualText)) {
			getJTextFieldContextName().setForeground(Color.MAGENTA);
		} else {
			getJTextFieldContextName().setForeground(
					getJTextFieldConfigFile().getForeground());
			// An empty remembered name always triggers a derivation, so the first valid name fills
			// the config field.
			if (oldContextName == null
					|| oldContextName.length() < 1
					|| oldContextName.compareTo(actualText) != 0) {
				getJTextFieldConfigFile().setText(
						contextHelper.getDefaultDBConfigFile(actualText));
				oldContextName = actualText;
			}
		}

	}

	/**
	 * This method initializes jTextField
	 *
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextFieldDomainName() {
		if (jTextFieldDomainName == null) {
			jTextFieldDomainName = new JTextField();
			// Starts with the connection's domain name; checkEnvParams and checkEnvFile later
			// replace it with the current domain or the script's value.
			jTextFieldDomainName.setColumns(30);
			jTextFieldDomainName.setText(myRootAnchor.getConnection()
					.getCorbaDomainName());
		}
		return jTextFieldDomainName;
	}

	private JTextField getJTextFieldHost() {
		if (jTextFieldHost == null) {
			jTextFieldHost = new JTextField();
			jTextFieldHost.setColumns(30);
			// Placeholder until checkEnvParams writes the connection's CORBA domain host.
			jTextFieldHost.setText("--HOST--");
		}
		return jTextFieldHost;
	}

	/**
	 * This method initializes jSpinnerPort
	 *
	 * @return javax.swing.JSpinner
	 */
	private JSpinner getJSpinnerPort() {
		if (jSpinnerPort == null) {
			jSpinnerPort = new JSpinner();
			// Default 13075 within the valid TCP range 0 to 65535, step 1; checkEnvParams or a
			// template can overwrite it.
			jSpinnerPort.setModel(new SpinnerNumberModel(13075, 0, 65535, 1));
		}
		return jSpinnerPort;
	}

	/**
	 * This method initializes jTextField
	 *
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextFieldConfigFile() {
		if (jTextFieldConfigFile == null) {
			jTextFieldConfigFile = new JTextField();
		}
		// Disabled on every access, so the user cannot type a path; the text comes only from
		// updateDBConfigFile, the DBConfigFile argument or checkEnvParams.
		jTextFieldConfigFile.setEnabled(false);
		return jTextFieldConfigFile;
	}

	/**
	 * This method initializes jTextField
	 *
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextFieldDomainDir() {
		if (jTextFieldDomainDir == null) {
			jTextFieldDomainDir = new JTextField();
		}
		return jTextFieldDomainDir;
	}

	/**
	 * This method initializes jTextField
	 *
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextFieldLicenseServer() {
		if (jTextFieldLicenseServer == null) {
			jTextFieldLicenseServer = new JTextField();
		}
		return jTextFieldLicenseServer;
	}

	/**
	 * This method initializes jButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonOk() {
		if (jButtonOk == null) {
			jButtonOk = new JButton(rb
					.getString("ServerContextCreateDialog.button.ok"));
			jButtonOk.setMnemonic(rb.getString(
					"ServerContextCreateDialog.button.ok.mnemonic").charAt(0));
			jButtonOk.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					final String title = rb
							.getString("ServerContextCreateDialog.info.title");
					// Checks run in a fixed order and the first failure shows an information box
					// and returns, leaving the dialog open for correction: name syntax, duplicate
					// name, then the domain dir, config file, domain name and license fields must
					// not be empty.
					if (!getJTextFieldContextName().getText().matches(
							"[ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789\\-_]+$")) {
						JOptionPane
						.showMessageDialog(
								myRootAnchor.getFrame(),
								rb.getString("ServerContextCreateDialog.info.context"),
								title, JOptionPane.INFORMATION_MESSAGE);
						return;
					}
					if (contextExist(getJTextFieldContextName().getText())) {
						JOptionPane
						.showMessageDialog(
								myRootAnchor.getFrame(),
								rb.getString("ServerContextCreateDialog.info.context.double"),
								title, JOptionPane.INFORMATION_MESSAGE);
						return;
					}
					if (getJTextFieldDomainDir().getText().equals("")) {
						JOptionPane
						.showMessageDialog(
								myRootAnchor.getFrame(),
								rb.getString("ServerContextCreateDialog.info.domaindir"),
								title, JOptionPane.INFORMATION_MESSAGE);
						return;
					}
					if (getJTextFieldConfigFile().getText().equals("")) {
						JOptionPane
						.showMessageDialog(
								myRootAnchor.getFrame(),
								rb.getString("ServerContextCreateDialog.info.configfile"),
								title, JOptionPane.INFORMATION_MESSAGE);
						return;
					}
					if (getJTextFieldDomainName().getText().equals("")) {
						JOptionPane
						.showMessageDialog(
								myRootAnchor.getFrame(),
								rb.getString("ServerContextCreateDialog.info.domainname"),
								title, JOptionPane.INFORMATION_MESSAGE);
						return;
					}
					if (getJTextFieldLicenseServer().getText().equals("")) {
						JOptionPane
						.showMessageDialog(
								myRootAnchor.getFrame(),
								rb.getString("ServerContextCreateDialog.info.license"),
								title, JOptionPane.INFORMATION_MESSAGE);
						return;
					}

					// Only these four values go into the shared helper; the context name is passed
					// to the thread separately.
					contextHelper.setDomainName(getJTextFieldDomainName()
							.getText());
					contextHelper
					.setDomainDir(getJTextFieldDomainDir().getText());
					contextHelper.setDBConfigFile(getJTextFieldConfigFile()
							.getText());
					contextHelper.setLicenseFile(getJTextFieldLicenseServer()
							.getText());
					// The thread is started before the dialog is disposed and then runs
					// independently of it.
					new ServerContextCreateThread(contextHelper,
							getJTextFieldContextName().getText()).start();
					dispose();
				}
			});
		}
		return jButtonOk;
	}

	/**
	 * Asks the naming service wrapper for all server contexts on every call, which from the name
	 * field happens on each keystroke; the match is exact and case-sensitive.
	 */
	protected boolean contextExist(String contextName) {
		final String[] serverContexts = myRootAnchor.getConnection()
				.getNSWrapper().getAllServerContexts();
		for (int i = 0; i < serverContexts.length; i++) {
			if (serverContexts[i].equals(contextName)) {
				return true;
			}
		}
		return false;
	}

	private JButton getJButtonSearch() {
		if (jButtonSearch == null) {
			jButtonSearch = new JButton(
					rb.getString("ServerContextCreateDialog.button.search"));
			jButtonSearch.setMnemonic(rb.getString(
					"ServerContextCreateDialog.button.search.mnemonic")
					.charAt(0));
			jButtonSearch.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The chosen file is appended to the template list; it is not selected
					// automatically, so its values load only once the user picks it.
					if (getJFileChooser().showOpenDialog(myRootAnchor.getFrame()) == JFileChooser.APPROVE_OPTION) {
						getJComboBoxTemplate().addItem(
								getJFileChooser().getSelectedFile());
					}
				}
			});

		}
		return jButtonSearch;
	}

	/**
	 * This method initializes jButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonCanel() {
		if (jButtonCanel == null) {
			jButtonCanel = new JButton(rb
					.getString("ServerContextCreateDialog.button.cancel"));
			jButtonCanel.setMnemonic(rb.getString(
					"ServerContextCreateDialog.button.cancel.mnemonic")
					.charAt(0));
			jButtonCanel.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dispose();
				}
			});
		}
		return jButtonCanel;
	}

	/**
	 * This method initializes jFileChooser
	 *
	 * @return javax.swing.JFileChooser
	 */
	private JFileChooser getJFileChooser() {
		if (fileChooser == null) {
			fileChooser = new JFileChooser();
			fileChooser
			.setFileSelectionMode(JFileChooser.FILES_ONLY);
			fileChooser.setMultiSelectionEnabled(false);
			fileChooser.setFileFilter(new FileFilter() {

				@Override
				public boolean accept(File f) {
					// Directories are accepted so the user can navigate; files must start with
					// "env." regardless of case.
					if (f.isDirectory()
							|| f.getName().toLowerCase().startsWith(ENV)) {
						return true;
					}

					return false;
				}

				@Override
				public String getDescription() {
					return "Env.*";
				}
			});
		}
		return fileChooser;
	}

	private void checkNeededFiles() {
		// Throws unless the base files and both the MS and AS servers are present, which
		// initialize turns into an error box.
		if (!contextHelper.checkNeededFiles()
				|| !contextHelper.checkServer("MS")
				|| !contextHelper.checkServer("AS")) {
			throw new RuntimeException("Not all needed files available.");
		}
		getJCheckBoxAPI().setSelected(false);
		// The single & evaluates the server check even when on-demand is off; the box is enabled
		// only when both are true, and it starts unselected either way.
		getJCheckBoxAPI().setEnabled(
				enableOnDemand & contextHelper.checkServer("API"));
		if (getJCheckBoxAPI().isEnabled()) {
			getJCheckBoxAPI().setSelected(false);
		}
		getJCheckBoxIMP_XML().setSelected(false);
		getJCheckBoxIMP_XML().setEnabled(
				enableOnDemand & contextHelper.checkServer("IMP_XML"));
		if (getJCheckBoxIMP_XML().isEnabled()) {
			getJCheckBoxIMP_XML().setSelected(false);
		}

	}
	
	/**
	 * 
	 * @param path is  a File path like 'C:\..\..\etc'
	 * @return String of File.getCanonicalPath()
	 */
	private String getCanonicalPathString(String path){
		// Resolves a path only if it exists, for example "../../../etc" from /srv/p/bin/win/x
		// becomes "/srv/p/etc"; a path that does not exist, or one whose resolution throws an
		// IOException, is returned unchanged.
		File f = new File(path);
		if (f.exists()){
			try {
				return f.getCanonicalPath();
			} catch (IOException e) {
				return path;
			}
		}else{
			return path;
		}
	}
	
	/**
	 * Presets the fields from the command-line arguments, using fallbacks where an argument is
	 * absent; missing files are only reported on the console and never stop the dialog.
	 */
	private void checkEnvParams() {
		ArgumentManager am = myRootAnchor.getArgumentManager();

		String domainsDir = am.GetArgument("ConfigDomainsDir");
		String dbConfigDir = am.GetArgument("ConfigDir");
		String dbConfigFile = am.GetArgument("DBConfigFile");
		String licensePath = am.GetArgument("LicenseFile");
		String serverContext = am
				.GetArgument("ServerContext");

		if (dbConfigDir == null) {
			// The fallback config directory is "etc" three levels above the working directory,
			// made canonical when it exists.
			dbConfigDir = getCanonicalPathString(".." + File.separator + ".."
	         		+ File.separator + ".." + File.separator + "etc");
		}
		// Without a DBConfigFile argument, a ServerContext argument derives the file through
		// updateDBConfigFile, which also colours the name field; the field text, possibly still
		// empty, is then taken as the file to check.
		if (dbConfigFile == null) {
		    if (serverContext != null) {
		        updateDBConfigFile(serverContext);   // within this method DBConfigFile parameter is set.
		    }
		    dbConfigFile = getJTextFieldConfigFile().getText();
		} else {
			getJTextFieldConfigFile().setText(dbConfigFile);
		}
		if (!new File(dbConfigFile).exists()) {
			System.out
					.println(name
							+ ": Calculated DB Config File '"
							+ dbConfigFile
							+ "' not found!");
		}
		// Without a LicenseFile argument the license defaults to license.dat in the config
		// directory, and it is filled in only if that file exists.
		if (licensePath == null) {
			File file = new File(dbConfigDir + File.separator + "license.dat");
			if (file.exists()) {
				getJTextFieldLicenseServer().setText(file.getPath());
			} else {
				System.out.println(name
						+ ": Calculated License File '" + file.getPath()
						+ "' not found!");
			}
		} else {
			File f = new File(licensePath);
		}

		// A given domains directory is made canonical; otherwise "domains" under the config
		// directory is used.
		if (domainsDir != null) {
			String canonicalPathString = getCanonicalPathString(domainsDir);
			getJTextFieldDomainDir().setText(canonicalPathString);
		} else {
			getJTextFieldDomainDir().setText(
					dbConfigDir + File.separator + "domains");
		}

		// Domain, host and port always come from the current status and connection here,
		// overwriting the defaults set when the fields were created.
		getJTextFieldDomainName().setText(
				myRootAnchor.getStatusModel().getCurrentDomain());
		getJTextFieldHost().setText(
				myRootAnchor.getConnection().getCorbaDomainHost());
		getJSpinnerPort().setValue(
				myRootAnchor.getConnection().getCorbaDomainPort());
	}

	/**
	 * Fills the form from a chosen env script; unlike checkEnvParams it reads the config directory
	 * from the NLConfigDir argument and defaults the license to licenses.txt. Each value found in
	 * the script wins, otherwise the connection or argument default is used.
	 */
	private void checkEnvFile(File f) {

		ArgumentManager am = myRootAnchor.getArgumentManager();

		String domainsDir = am.GetArgument("ConfigDomainsDir");
		String dbConfigDir = am.GetArgument("NLConfigDir");
		String dbConfigFile = am.GetArgument("DBConfigFile");
		String licensePath = am.GetArgument("LicenseFile");

		String contextName = getContextFromFile(f);

		// Prefills the name only if the field is empty, for example "prod-2" for env.prod.sh;
		// setting the text fires the name field's listener, which derives the config file.
		if (contextName.length() > 0) {
			String old = getJTextFieldContextName().getText();
			if (old == null || old.length() == 0) {
				getJTextFieldContextName().setText(contextName + "-2");
			}
		}
		if (dbConfigFile == null) dbConfigFile = "ptserver.cfg";
		if (dbConfigDir == null) {
			dbConfigDir = ".." + File.separator + ".." + File.separator + 
			              ".." + File.separator + "etc";
		}

		// A null, missing or unreadable file leaves all fields as they were.
		if (f != null && f.exists() && f.canRead()) {
			try {
				contextHelper.parseEnvFile(f);

				if (!contextHelper.getDomainName().equals("")) {
					getJTextFieldDomainName().setText(
							contextHelper.getDomainName());
				} else {
					getJTextFieldDomainName().setText(
							myRootAnchor.getStatusModel().getCurrentDomain());
				}

				if (!contextHelper.getCorba_host().equals("")) {
					getJTextFieldHost().setText(contextHelper.getCorba_host());
				} else {
					getJTextFieldHost().setText(
							myRootAnchor.getConnection().getCorbaDomainHost());
				}
				// A port value from the script is converted with Integer.parseInt, so a
				// non-numeric value throws a NumberFormatException, which this method does not
				// catch.
				if (!contextHelper.getCorba_cfr_port().equals("")) {
					getJSpinnerPort().setValue(
							Integer.parseInt(contextHelper.getCorba_cfr_port()));
				} else {
					getJSpinnerPort().setValue(
							myRootAnchor.getConnection().getCorbaDomainPort());
				}

				if (!contextHelper.getLicenseFile().equals("")) {
					getJTextFieldLicenseServer().setText(
							contextHelper.getLicenseFile());
				} else {
					File defLicenseFile;
					if (licensePath == null) {
						defLicenseFile = new File(dbConfigDir + File.separator
								+ "licenses.txt");
					} else {
						defLicenseFile = new File(licensePath);
					}

					// The default license is filled in only if the file exists, and then as a
					// canonical path.
					if (defLicenseFile.exists()) {
						String canonicalPathString=getCanonicalPathString(defLicenseFile.getPath());
						getJTextFieldLicenseServer().setText(
								canonicalPathString);
					}
				}

				// Domain dir preference: the script's value, then the ConfigDomainsDir argument,
				// then "domains" under the config directory; each is made canonical when it
				// exists.
				if (!contextHelper.getDomainDir().equals("")) {
					String canonicalPathString=getCanonicalPathString(contextHelper.getDomainDir());
					getJTextFieldDomainDir().setText(
							canonicalPathString);
				} else if (domainsDir != null) {
					String canonicalPathString=getCanonicalPathString(domainsDir);
					getJTextFieldDomainDir().setText(canonicalPathString);
				} else {
					String canonicalPathString=getCanonicalPathString(dbConfigDir + File.separator
							+ "domains");
					getJTextFieldDomainDir()
							.setText(canonicalPathString);
				}
				// Only enabled boxes take the server's state, so options disabled by
				// checkNeededFiles stay unselected.
				if (getJCheckBoxIMP_XML().isEnabled()) {
					getJCheckBoxIMP_XML().setSelected(
							Server.IMP_XML.isSelected());
				}
				if (getJCheckBoxAPI().isEnabled()) {
					getJCheckBoxAPI()
							.setSelected(Server.API.isSelected());
				}
			} catch (FileNotFoundException ex) {
				Logger.getLogger(ServerContextCreateDialog.class.getName()).log(
						Level.SEVERE, null, ex);
			}
		}

	}

	/**
	 * 
	 * @return true when TPA installed, else false
	 */
	private boolean TPAIsInstalled() {
		return ContextHelper.isTPAInstalled(myRootAnchor.getConnection());
	}

	/**
	 * Thread for creating a complete new server context.<br>
	 *
	 */
	private final class ServerContextCreateThread extends Thread {

		/**
		 * Shared failure line appended after any step that did not succeed.
		 */
		private final String checkedFailed = rb
				.getString("ServerContextCreateDialog.thread.checked.failed");
		private final String contextName;
		private final ContextHelper helper;

		private ProcessBarDialog pbd;

		public ServerContextCreateThread(ContextHelper helper, String contextName) {
			if (helper == null ||
					contextName == null ||
					contextName.equals("")) {
				new IllegalArgumentException("No null allowed");
			}
			// Spaces become underscores, so "a b" becomes "a_b"; the OK handler's check already
			// rejects spaces, so the name normally passes unchanged.
			this.contextName = contextName.replaceAll(" ", "_");
			this.helper = helper;
		}

		@Override
		public void run() {

			// Runs the creation steps in order: config file check, needed files, context file,
			// then MS, AS and the optional servers. Each later step runs only while noError holds,
			// and the result decides whether partial files are removed.
			pbd = new ProcessBarDialog(myRootAnchor.getConnection(), rb
					.getString("ServerContextCreateDialog.thread.title",
							contextName));

			pbd.setMessage(rb.getString(
					"ServerContextCreateDialog.thread.start", contextName));
			pbd.addDetailedMessage(rb.getString(
					"ServerContextCreateDialog.thread.start", contextName));
			pbd.setStatus(ProcessBarDialog.STATUS_RUNNING);
			// Call show after ProgressBar is started !!!
			pbd.setVisible(true);

			final Logger logger = Logger
					.getLogger(ServerContextCreateDialog.class.getName());
			// Log records of this class's logger also appear in the progress dialog; the same
			// logger is passed to createContextFile.
			logger.addHandler(new ProcessBarHandler(pbd));

			boolean noError = true;
			pbd.addDetailedMessage(rb
					.getString("ServerContextCreateDialog.thread.checked.configfile"));
			if (!helper.checkDBConfigFile(true)) {
				pbd.addDetailedMessage(checkedFailed);
				noError = false;
			}

			if (noError) {
				pbd.addDetailedMessage(rb
						.getString("ServerContextCreateDialog.thread.checked.dirs"));
				if (!helper.checkNeededFiles()) {
					pbd.addDetailedMessage(checkedFailed);
					noError = false;
				}
			}

			if (noError) {
				pbd.setMessage(rb.getString(
						"ServerContextCreateDialog.thread.create.context",
						contextName));
				pbd.addDetailedMessage(rb.getString(
						"ServerContextCreateDialog.thread.create.context",
						contextName));
				pbd.addDetailedMessage(rb
						.getString("ServerContextCreateDialog.thread.create.contextfile"));
				// An IOException from creating the context file counts as an ordinary failure.
				boolean result = false;
				try {
					result = helper.createContextFile(contextName, logger);
				} catch (IOException e) {
					result = false;
				}
				if (!result) {
					pbd.addDetailedMessage(checkedFailed);
					noError = false;
				}
			}

			// Becomes true once any server or schema has been added; on failure, partial context
			// files are removed only if nothing was added, so a run where MS succeeded and AS
			// failed keeps its files.
			boolean lastError = false;
			if (noError) {

				// Add MS
				if (addServer(Server.MS)) {
                    lastError = true;
                    CorbaProcessManager pmgr = new CorbaProcessManager(myRootAnchor.getConnection());

                    // After the management server is added, its process entry is looked up; if its
                    // startup path contains "x64", an LM server is also added. The result of that
                    // addition is not checked, and the console messages lack line ends.
                    String msName = "SQS."+contextName+".Server.ManagementServer";
                    if (pmgr != null) {
                        ProcessEntry p = pmgr.getProcess(msName);
                        if (p != null) {
                            if (p.ref.startup_info() != null) {
                                if (p.ref.startup_info().pathname.contains("x64")) {
                                    System.out.print("Process '"+msName+"' is a 64-bit server, 32-bit license manager has to be configured.");
                                    addServer(Server.LM);
                                } else {
                                    System.out.print("Process '"+msName+"' is a 32-bit server, no license manager neccessary.");
                                }
                            } else {
                                System.out.print("Process information of '"+msName+"' not found in domain configuration during creation.");
                            }
                        } else {
                            System.out.print("Process '"+msName+"' not found in domain configuration during creation.");
                        }
                    } else {
                        System.out.print("No connection to expected domain '"+helper.getDomainName()+"'. So can not find process '"+msName+"'");
                    }
                } else {
                    noError = false;
                }

				// Add AS
				if (noError && addSchema(Server.AS)) {
					lastError = true;
				} else {
					noError = false;
				}

				// Add IMP_XML
				if (getJCheckBoxIMP_XML().isSelected()) {
					if (addServer(Server.IMP_XML)) {
						lastError = true;
					}
				}

				// Add TPA, ONLY WITH EXISTING TPA SERVER
				if (getJCheckBoxTPA().isSelected()) {
					// TPA is not created here; only a "CreateTPAServer" value of "create" is
					// stored under "SQS.<context>" in the scope configuration.
					new ScopeManager(myRootAnchor.getConnection()).addValue(
							"SQS." + contextName, "CreateTPAServer", "create");

					String msg = rb
							.getString("ServerContextCreateDialog.tpa.prepared");
					pbd.setMessage(msg);
					pbd.addDetailedMessage(msg);
				}

				// Add API
				if (getJCheckBoxAPI().isSelected()) {
					if (addServer(Server.API)) {
						lastError = true;
					}
				}

			}
			pbd.setStatus(ProcessBarDialog.STATUS_FINISHED);
			String text = rb
					.getString("ServerContextCreateDialog.thread.finished.ok");
			if (noError) {
				pbd.setMessage(text);
				pbd.addDetailedMessage(text);
				// With TPA selected, the finished dialog also gets its linked label.
				if (getJCheckBoxTPA().isSelected()) {
					pbd.setLinkedLabelText();
				}

			} else {
				text = rb
						.getString("ServerContextCreateDialog.thread.finished.failed");
				pbd.setMessage(text);
				pbd.addDetailedMessage(text);
				// Partial results are cleaned up only when no server or schema was added.
				if (!lastError) {
					helper.removeContextDir(contextName);
					helper.removeContextFile(contextName);
				}
			}

			// LOG if a logger exists.
			final AdminActionLogger logger2 = ServerContextPanel.logger;
			if (logger2 != null) {
				final String state = rb
						.getString("ServerContextCreateDialog.log."
								+ (noError ? "ok" : "error"));
				final String msg = rb.getString(
						"ServerContextCreateDialog.log", contextName, state);
				logger2.log(Level.INFO, msg);
			}

			// Refreshes the client and selects the new name; the cast requires the root anchor to
			// be an AdminClient, otherwise a ClassCastException is thrown.
			myRootAnchor.updateAll();
			((AdminClient) myRootAnchor).getServerContextPanel()
			.setSelectedContext(contextName);

			// The name is set on the shared helper before starting, because the OK handler passed
			// it only to the thread.
			if (noError) {
				// start the management server of the new context
				contextHelper.setContextName(contextName);
				contextHelper.startProcess(Server.MS.getProcessName());
			}

		}

		/**
		 * Opens the file at the bundle's TPA note path with the desktop's default application when
		 * opening files is supported; otherwise, or on an IOException, only console output is
		 * produced.
		 */
		public void showPDF(){
			try {
				Desktop desktop = Desktop.getDesktop();
				if ((null != desktop)
						&& desktop.isSupported(Desktop.Action.OPEN)) {
					String PDFName = rb
							.getString("ServerContextCreateDialog.tpa.note.file.name");
					String PDFPath = rb
							.getString("ServerContextCreateDialog.tpa.note.file.path");
					File f = new File(PDFPath);
					desktop.open(f);
				} else {
					System.err.println("PDF-Datei kann nicht angezeigt werden!");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Private add one server to a new configuration for this context.
		 *
		 * @param server
		 * @return true if all was successfully, other wise false.
		 */
		private boolean addServer(Server server) {
			File file;
			// 0 marks the management server and 1 every other server; the same flag goes to every
			// helper call below.
			int isBGServer = 1;
			if (server == ContextHelper.Server.MS) {
				isBGServer = 0;
			}

			if (server.getRepositoryDir().length() > 0) {
				pbd
				.addDetailedMessage(rb
						.getString(
								"ServerContextCreateDialog.thread.copy.template",
								server.getExeName()));
				try {
					file = helper.copyTemplateForServer(contextName, server);
				} catch (IOException ex) {
					pbd.addDetailedMessage(rb
							.getString("ServerContextCreateDialog.thread.copy.template.error"));
					return false;
				}

				// Konfigurationsdatei verändern
				pbd.addDetailedMessage(rb
						.getString("ServerContextCreateDialog.thread.configfile",
								server.getExeName()));
				try {

					helper.addToServerFile(contextName, server, file
							.getAbsolutePath(), isBGServer);
				} catch (IOException ex) {
					pbd.addDetailedMessage(rb
							.getString(
									"ServerContextCreateDialog.thread.configfile.error",
									server.getExeName()));
					helper.removeDBFolder(contextName, server, isBGServer);
					return false;
				}
			}

			pbd.addDetailedMessage(rb
					.getString(
							"ServerContextCreateDialog.thread.context",
							server.getExeName()));
			try {
				helper.addToContextFile(contextName, server);
			} catch (IOException ex) {
				pbd.addDetailedMessage(rb
						.getString("ServerContextCreateDialog.thread.context.error"));
				helper.removeDBFolder(contextName, server, isBGServer);
				try {
					helper.removeFromPtConfigFile(contextName, server, isBGServer);
				} catch (IOException e) {
					Logger.getLogger(ServerContextCreateThread.class.getName())
					.log(Level.SEVERE,
							"Could not remove server from server config file",
							e);
				}
				return false;
			}

			pbd.addDetailedMessage(rb
					.getString(
							"ServerContextCreateDialog.thread.prepare",
							server.getExeName()));
			// A non-zero result from prepareBGServer counts as failure; errors while undoing are
			// only logged, and false is still returned.
			if (helper.prepareBGServer(contextName, server, isBGServer, null) != 0) {
				pbd.addDetailedMessage(checkedFailed);
				pbd.addDetailedMessage(rb
						.getString("ServerContextCreateDialog.thread.prepare.error"));
				try {
					helper.removeFromContextFile(contextName, server);
					helper.removeDBFolder(contextName, server, isBGServer);
					helper.removeFromPtConfigFile(contextName, server, isBGServer);
				} catch (IOException ex) {
					Logger.getLogger(ServerContextCreateThread.class.getName())
					.log(Level.SEVERE, null, ex);
				}
				return false;
			}
			return true;
		}

		/**
		 * Like addServer, but only copies the template and adds the context entry, with no
		 * server-file entry and no preparation step; the copied template file is not used further,
		 * and a context-file failure removes only the DB folder.
		 */
		private boolean addSchema(Server server) {
			int isBGServer = 1;
			if (server == ContextHelper.Server.MS) {
				isBGServer = 0;
			}

			if (server.getRepositoryDir().length() > 0) {
				pbd
				.addDetailedMessage(rb
						.getString(
								"ServerContextCreateDialog.thread.copy.template",
								server.getExeName()));
				try {
					helper.copyTemplateForServer(contextName, server);
				} catch (IOException ex) {
					pbd.addDetailedMessage(rb
							.getString("ServerContextCreateDialog.thread.copy.template.error"));
					return false;
				}
			}

			pbd.addDetailedMessage(rb
					.getString(
							"ServerContextCreateDialog.thread.context",
							server.getExeName()));
			try {
				helper.addToContextFile(contextName, server);
				return true;
			} catch (IOException ex) {
				pbd.addDetailedMessage(rb
						.getString("ServerContextCreateDialog.thread.context.error"));
				helper.removeDBFolder(contextName, server, isBGServer);
				return false;
			}
		}
	}
}
