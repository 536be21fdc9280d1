/*
 * Shows and edits a TPA server's configuration in a Swing dialog, talking to the server through
 * the ITPAManagement reference passed in. updateDataFromServer reads the parameter list and routes
 * it two ways: known names go into the param* string fields and GUIParamMap, and every other name
 * goes into the name maps and the optional-parameter table. initFields copies the param* values
 * into the widgets, and setData rebuilds the maps, the pool of addable names and the table model.
 * getData reverses this for saving by reading table rows, then appending the form values and an
 * empty entry for each unused name. Two Swing timers share the dialog: one polls IsRunning to
 * refresh button states, the other reloads log text while the log viewer is active.
 */
package de.cynotia.administration.TPAConfigurationDialog;

import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;

import de.cynotia.administration.AdminClient;
import de.cynotia.administration.IAdminClient;
import de.cynotia.administration.ServerContextPanel;
import de.cynotia.administration.TPAParameter;
import de.cynotia.bitinterface.IAccessDenied;
import de.cynotia.bitinterface.IBadInvocationOrder;
import de.cynotia.bitinterface.IConstraintViolation;
import de.cynotia.bitinterface.IFatalError;
import de.cynotia.bitinterface.IFilesystemError;
import de.cynotia.bitinterface.IInterfaceError;
import de.cynotia.bitinterface.IInvalidObjectReference;
import de.cynotia.bitinterface.ILicenseError;
import de.cynotia.bitinterface.INoPrivilege;
import de.cynotia.bitinterface.INotFound;
import de.cynotia.bitinterface.IParamError;
import de.cynotia.bitinterface.IProcessManager;
import de.cynotia.bitinterface.ITPAManagement;
import de.cynotia.bitinterface.ITransactionRolledback;
import de.cynotia.bitinterface.IUnknownError;
import de.cynotia.bitinterface.TPA_PARAM;
import de.cynotia.bitinterface.TYPE_INFO;
import de.cynotia.orbconnection.ArgumentManager;
import de.cynotia.orbconnection.IOrbConnection;
import de.cynotia.orbconnection.ServerManager;
import de.cynotia.util.CommandExecutionHelper;
import de.cynotia.util.EscapeDlg;
import de.cynotia.util.LocaleGlobal;
import de.cynotia.util.ParameterResourceBundle;
import de.cynotia.util.RemoteJFileChooser;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Paths;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.text.DefaultCaret;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import org.omg.CORBA.IntHolder;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.UserException;

/**
 * Non-modal dialog; the constructor loads data right away, so construction fails, and the dialog
 * disposes itself, when the server cannot be read.
 */
public class TPAConfigurationDialog extends EscapeDlg
{

	/**
	 * Port limits used only by checkPortValue: values from 1024 to 65535 inclusive are accepted,
	 * and 80 or 443 are accepted as well when the field being checked allows them.
	 */
	private static final int minPort = 1024;
	private static final int maxPort = 65535;
	private static final int httpPort = 80;
	private static final int httpsPort = 443;

	private static final String rbNname = "TPAConfigurationDialog";

	/**
	 * Order of the log-level combo box entries; a server LogLevel that is empty after upper-casing
	 * is shown as DEFAULT_LOG_LEVEL instead.
	 */
	private static final String[] logLevels = new String[] { "SEVERE", "WARNING", "INFO", "CONFIG", "FINE", "FINER", "FINEST" };
	private static final String DEFAULT_LOG_LEVEL = "SEVERE";

	private static final String ResourceBundleName = "de.cynotia.administration.TPAConfigurationDialog.TPAConfigurationDialog";
	private static final String ResourceBundleName2 = "de.cynotia.administration.AdminClient";
	
	
	/**
	 * Loaded once when the class loads and shared by every instance; the static helpers also read
	 * it for default titles.
	 */
	private static final ResourceBundle rb = ResourceBundle.getBundle(ResourceBundleName);
	/**
	 * Static but reassigned by each constructor with that admin client's locale suffix, so the
	 * most recently built dialog decides which bundle all instances use for the share-tool
	 * messages.
	 */
	private static ParameterResourceBundle rb2 = null;
	
	/**
	 * Relative name, so Paths.get resolves it against the client's working directory (user.dir),
	 * which is also the directory named in the error messages.
	 */
	private static final String ConfigureShares = "ConfigureShares.exe";

	/**
	 * Model column indices for TPATableModel rows. Only DisplayCol and ValueCol are visible; the
	 * rest are squeezed to zero width but still carry the data that getData sends back to the
	 * server. MaxCol is the column count and the size of every row vector.
	 */
	private static final int CheckBoxCol = 0;
	private static final int NameCol = 1;
	private static final int DisplayCol = 2;
	private static final int ValueCol = 3;
	private static final int AccessibleCol = 4;
	private static final int WriteableCol = 5;
	private static final int EditableCol = 6;
	private static final int HiddenCol = 7;
	private static final int TypeInfoCol = 8;
	private static final int CheckPathCol = 9;
	private static final int MaxCol = 10;

	/**
	 * Sorted display names of all optional parameters, rebuilt by setData from ResourceMap's keys;
	 * the one-empty-string start value lasts only until the first load.
	 */
	private String[] parameterNames = new String[] { "" };
	/**
	 * Display names that have no table row yet; they become the Add popup entries and the
	 * empty-valued entries that appendEmptyParams sends.
	 */
	private SortedSet<String> parameterNamePool = new TreeSet<String>();
	/**
	 * Display name to parameter name, filled by setData; lookups in the Add listener,
	 * appendEmptyParams and setValueAt go through it before ResourceMap2.
	 */
	private SortedMap<String, String> ResourceMap = new TreeMap<String, String>();
	/**
	 * Parameter name to TPAParameter template carrying the flags and type info; entries are first
	 * put by updateDataFromServer and then replaced by setData with the row objects for parameters
	 * that have values.
	 */
	private SortedMap<String, TPAParameter> ResourceMap2 = new TreeMap<String, TPAParameter>();
	private TPATableModel tableModel = null;
	private ArrayList<TPAParameter> data = new ArrayList<TPAParameter>();
	private IOrbConnection orbConnection = null;
	private String context = null;
	private ITPAManagement tpa = null;
	private ServerManager serverManager = null;
	private IProcessManager processManager = null;
	/**
	 * Static and derived from the LogPath value on each load, so it reflects the last loaded
	 * server for every open dialog.
	 */
	private static boolean isWindowsPlatform = false;

	/**
	 * Server TPA_PARAM objects for the parameters shown as form fields, keyed by name.
	 * appendGUIParams changes their values in place rather than copying them.
	 */
	private HashMap<String, TPA_PARAM> GUIParamMap = new HashMap<String, TPA_PARAM>();

	private Timer timer = null;
	private Color defaultBackgroundColor;
	private ServerContextPanel theServerContextPanel = null;
	/**
	 * Name to value snapshot of getData taken after each load; getChangedParams compares against
	 * it. Entries are overwritten by name and the map is not cleared between loads.
	 */
	private HashMap<String, String> initialParamMap = new HashMap<String, String>();
	private IAdminClient adminClient = null;
	private boolean isAdministrator = false;
	private boolean isDebug = false;

	private Timer sLogTimer = null;
	private JTextArea ta = null;

	/**
	 * Log text length at the last refresh, -1 before any refresh; the log timer uses it both to
	 * skip unchanged text and to tell whether the caret sat at the old end.
	 */
	protected int mLastLength = -1;

	public TPAConfigurationDialog(IAdminClient myAdminClient, String myContext, ITPAManagement inTPA,
			ServerContextPanel theServerContextPanel) throws Throwable
	{
		super(LocaleGlobal.getFrame(), false);
		try
		{
			// Three-letter ISO 639-2 code with an underscore, for example an English locale gives
			// "_eng"; it selects the locale-specific AdminClient bundle for rb2.
			String myLocaleSuffix = "_" + myAdminClient.getLocale().getISO3Language();
			
			rb2 = new ParameterResourceBundle(ResourceBundleName2 + myLocaleSuffix);
			this.theServerContextPanel = theServerContextPanel;
			// Marks the dialog as open on the context panel; performESCAction clears the flag, and
			// the catch block below calls it so a failed construction also clears it.
			this.theServerContextPanel.setTPAConfigurationDialogRunning(true);
			adminClient = myAdminClient;
			isDebug = ArgumentManager.getFlag("Debug", false);
			// Computed once here; every enable and edit check in the dialog reads this field, so
			// rights that change while the dialog is open are not picked up.
			isAdministrator = adminClient.getStatusModel().isAdminUserLoggedOn() || adminClient.getStatusModel().isSystemAdmin();
			orbConnection = adminClient.getConnection();
			context = myContext;
			tpa = inTPA;
			serverManager = new ServerManager(orbConnection);
			serverManager.setContext(context);
			// The server context is set on the connection only when it is not logged on yet.
			if (!orbConnection.isLogedOn())
				orbConnection.setServerContext(context);
			// Process manager of the server's management process, used for remote directory checks
			// and the remote file chooser.
			processManager = serverManager.getServerPM("ManagementServer");
			initComponents();
			// Packs to the designed size, then trims 250 pixels of height and adds 100 of width;
			// the same size becomes the minimum, so the dialog can grow but not shrink below it.
			pack();
			Dimension size = getSize();
			size.height -= 250;
			size.width += 100;
			setSize(size);
			setMinimumSize(size);
			String[] names = new String[MaxCol];
			names[CheckBoxCol] = rb.getString("TPAConfigurationDialog.table.column.check");
			names[NameCol] = rb.getString("TPAConfigurationDialog.table.column.name");
			names[DisplayCol] = rb.getString("TPAConfigurationDialog.table.column.displayName");
			names[ValueCol] = rb.getString("TPAConfigurationDialog.table.column.value");
			names[AccessibleCol] = rb.getString("TPAConfigurationDialog.table.column.accessible");
			names[WriteableCol] = rb.getString("TPAConfigurationDialog.table.column.writable");
			names[EditableCol] = rb.getString("TPAConfigurationDialog.table.column.editable");
			names[HiddenCol] = rb.getString("TPAConfigurationDialog.table.column.hidden");
			names[TypeInfoCol] = rb.getString("TPAConfigurationDialog.table.column.typeinfo");
			names[CheckPathCol] = rb.getString("TPAConfigurationDialog.table.column.checkpath");
			tableModel = new TPATableModel(names);
			tableOptionalParameters.setModel(tableModel);
			// Remove is enabled only for administrators and only while at least one row is
			// selected; UpdateButtons applies the same rule on every timer tick.
			tableOptionalParameters.getSelectionModel().addListSelectionListener(new ListSelectionListener()
			{
				public void valueChanged(ListSelectionEvent e)
				{
					buttonOptionalParametersRemove.setEnabled(
							isAdministrator && tableOptionalParameters.getSelectedRowCount()>0
					);
				}
			});
			// Zero min and max width hide a column in the view while its values stay in the model,
			// where getData, the renderer and isCellEditable read them.
			tableOptionalParameters.getColumnModel().getColumn(TPAConfigurationDialog.CheckBoxCol).setMinWidth(0);
			tableOptionalParameters.getColumnModel().getColumn(TPAConfigurationDialog.CheckBoxCol).setMaxWidth(0);
			tableOptionalParameters.getColumnModel().getColumn(TPAConfigurationDialog.NameCol).setMinWidth(0);
			tableOptionalParameters.getColumnModel().getColumn(TPAConfigurationDialog.NameCol).setMaxWidth(0);
			tableOptionalParameters.getColumnModel().getColumn(TPAConfigurationDialog.AccessibleCol).setMinWidth(0);
			tableOptionalParameters.getColumnModel().getColumn(TPAConfigurationDialog.AccessibleCol).setMaxWidth(0);
			tableOptionalParameters.getColumnModel().getColumn(TPAConfigurationDialog.WriteableCol).setMinWidth(0);
			tableOptionalParameters.getColumnModel().getColumn(TPAConfigurationDialog.WriteableCol).setMaxWidth(0);
			tableOptionalParameters.getColumnModel().getColumn(TPAConfigurationDialog.EditableCol).setMinWidth(0);
			tableOptionalParameters.getColumnModel().getColumn(TPAConfigurationDialog.EditableCol).setMaxWidth(0);
			tableOptionalParameters.getColumnModel().getColumn(TPAConfigurationDialog.HiddenCol).setMinWidth(0);
			tableOptionalParameters.getColumnModel().getColumn(TPAConfigurationDialog.HiddenCol).setMaxWidth(0);
			tableOptionalParameters.getColumnModel().getColumn(TPAConfigurationDialog.CheckPathCol).setMinWidth(0);
			tableOptionalParameters.getColumnModel().getColumn(TPAConfigurationDialog.CheckPathCol).setMaxWidth(0);
			tableOptionalParameters.getColumnModel().getColumn(TPAConfigurationDialog.TypeInfoCol).setMinWidth(0);
			tableOptionalParameters.getColumnModel().getColumn(TPAConfigurationDialog.TypeInfoCol).setMaxWidth(0);
			tableOptionalParameters.getColumnModel().getColumn(TPAConfigurationDialog.DisplayCol).setPreferredWidth(160);
			tableOptionalParameters.getColumnModel().getColumn(TPAConfigurationDialog.ValueCol).setPreferredWidth(420);
			tableOptionalParameters.getColumnModel().getColumn(TPAConfigurationDialog.ValueCol)
					.setCellEditor(new ValueTableCellEditor());
			// Renders values of rows flagged hidden as a run of asterisks of the same length, and
			// greys out any value that the model would refuse to edit (not writeable or not
			// editable), matching isCellEditable.
			tableOptionalParameters.getColumnModel().getColumn(TPAConfigurationDialog.ValueCol)
					.setCellRenderer(new DefaultTableCellRenderer()
					{
						private static final String	ASTERISKS	= "************************";

						@Override
						public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
								boolean hasFocus, int row, int column)
						{
							// The hidden flag is read from the table for the same row, so masking
							// follows each row's own HiddenCol value.
							if (new Boolean((Boolean)tableOptionalParameters.getValueAt(row, HiddenCol)))
								setText(asterisks(((String)value).length()));
							else
								setText((String)value);
							setEnabled(((Boolean)table.getValueAt(row, WriteableCol)) && ((Boolean)table.getValueAt(row, EditableCol)));
							return this;
						}

						// Gives exactly length asterisks: up to the constant's length it takes a
						// prefix of the constant (length 5 gives five asterisks), and beyond it
						// builds the string character by character.
						private String asterisks(int length)
						{
							if (length > ASTERISKS.length())
							{
								final StringBuilder sb = new StringBuilder(length);
								for (int i = 0; i < length; i++)
									sb.append('*');

								return sb.toString();
							} else
							{
								return ASTERISKS.substring(0, length);
							}
						}
					});
			// Standard JTable client property that ends the active cell edit when focus leaves the
			// table, so an edited value reaches the model before Save reads it.
			tableOptionalParameters.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
			// Captured before any validation changes it, so checkPortValue can restore the
			// original background after marking a field orange.
			defaultBackgroundColor = textFieldPort.getBackground();
			// Integer-only formatter without grouping, so a port such as 8080 is shown as 8080 and
			// not with a thousands separator.
			NumberFormat integerFormat = NumberFormat.getInstance();
			integerFormat.setMaximumFractionDigits(0);
			integerFormat.setGroupingUsed(false);
			integerFormat.setParseIntegerOnly(true);
			textFieldPort.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(integerFormat)));
			textFieldStopPort.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(integerFormat)));
			// Must run after the table model and editors exist, because it fills the table and
			// calls UpdateButtons.
			this.updateDataFromServer();
			this.setTitle(rb.getString("TPAConfigurationDialog.title"));
			// Swing timer, so each tick runs on the event dispatch thread; it renames that thread
			// and makes a remote IsRunning call through UpdateButtons every five seconds, starting
			// at once.
			this.timer = new Timer(5000, new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					Thread.currentThread().setName("TPA-ButtonChecker (" + Thread.currentThread().getId() + ") '"
							+ context + "'");
					UpdateButtons();
				}
			});
			timer.setInitialDelay(0);
			timer.start();

			// Created but not started here; the log viewer's window listener starts and stops it.
			// A tick does nothing while ta is null, which is the case before the viewer opens and
			// after StopLogTimer.
			sLogTimer = new Timer(10000, new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if (ta == null)
						return;
					Thread.currentThread().setName("TPA-LogChecker (" + Thread.currentThread().getId() + ") '"
							+ context + "'");

					String log = getLogs();
					if (log == null)
						log = "";
					// The text is replaced only when its length differs from the last refresh, so
					// an unchanged log leaves the view and caret alone.
					if (log.length() != mLastLength)
					{
						int size = log.length();
						if (isDebug)
						{
							System.out.println("Update TPA Logs: Size changed +" + (size - mLastLength)
									+ " Byte(s) (now: " + size + " Bytes)");
							System.out.println("Current caret postion: " + ta.getCaret().getDot()
									+ " of maximum possible " + mLastLength);
						}
						// Autoscroll is kept on only if the caret was at the old end. Example:
						// last length 1000 and caret at 1000 means the reader was following the
						// tail, so autoscroll stays on; caret at 200 turns it off.
						ta.setAutoscrolls(ta.getCaret().getDot() == mLastLength);
						ta.setText(log);
						mLastLength = log.length();
					}
				}
			});
			sLogTimer.setInitialDelay(0);
		} catch (Throwable exc)
		{
			showErrorDialog(this, exc);
			this.performESCAction();
			dispose();
			throw exc;
		}

	}

	/**
	 * Hook from EscapeDlg, also called by the Close button and the constructor's error path; stops
	 * both timers and tells the context panel the dialog is no longer open.
	 */
	@Override
	protected void performESCAction()
	{
		if (this.timer != null)
			timer.stop();
		if (sLogTimer != null)
			sLogTimer.stop();
		this.theServerContextPanel.setTPAConfigurationDialogRunning(false);
	}

	/**
	 * Counts differences between the current getData result and initialParamMap. A name that is
	 * new, or has a different value, is added; each initial name missing from the current data
	 * adds a null entry so removals count too. Example: initial {A=1, B=2} and current {A=1, C=3}
	 * give C plus one null, length 2. Callers use only the length.
	 */
	private TPA_PARAM[] getChangedParams()
	{
		ArrayList<TPA_PARAM> changedList = new ArrayList<TPA_PARAM>();
		String oldValue = null;
		TPA_PARAM[] newParams = getData();
		// Works on a copy so removing matched names leaves the snapshot intact for later calls.
		HashMap<String, String> tempMap = (HashMap<String, String>)initialParamMap.clone();
		for (TPA_PARAM parameter : newParams)
		{
			oldValue = tempMap.get(parameter.name);
			if (oldValue == null)
				changedList.add(parameter);
			else
			{
				if (!oldValue.equals(parameter.value))
					changedList.add(parameter);
				tempMap.remove(parameter.name);
			}
		}
		Set<String> leftKeys = tempMap.keySet();
		for (String leftKey : leftKeys)
		{
			changedList.add(null);
		}
		System.out.println(changedList.size() + " parameter(s) have changed til now.");
		return changedList.toArray(new TPA_PARAM[0]);
	}

	/**
	 * Asks the server to reset its parameters; a constraint violation gets the detailed IDL dialog
	 * with logs, and any other failure gets the stack-trace dialog.
	 */
	private void ResetParams()
	{
		String message = "Reset Parameters";

		try
		{
			tpa.ResetParams();
		} catch (IConstraintViolation e)
		{
			showErrorDialog(this, message, e);
		} catch (Throwable ex)
		{
			showErrorDialog(this, ex);
		}

	}

	/**
	 * Same error routing as the other server calls: the listed IDL exceptions show Text, ID and
	 * Method plus current logs under the given label, and anything else shows a stack trace.
	 * Nothing is thrown to the caller.
	 */
	private void StartTPAServer()
	{
		String message = "Start TPA Server";

		try
		{
			tpa.StartTPAServer();
		} catch (IAccessDenied e)
		{
			showErrorDialog(this, message, e);
		} catch (IParamError e)
		{
			showErrorDialog(this, message, e);
		} catch (IConstraintViolation e)
		{
			showErrorDialog(this, message, e);
		} catch (IUnknownError e)
		{
			showErrorDialog(this, message, e);
		} catch (Throwable ex)
		{
			showErrorDialog(this, ex);
		}
	}
	
	private void StopTPAServer()
	{
		String message = "Stop TPA Server";
		try
		{
			// Failures are reported by dialog only, so callers such as the Save handler carry on
			// with the next step even if stopping failed.
			tpa.StopTPAServer();
		} catch (IAccessDenied e)
		{
			showErrorDialog(this, message, e);
		} catch (IParamError e)
		{
			showErrorDialog(this, message, e);
		} catch (IConstraintViolation e)
		{
			showErrorDialog(this, message, e);
		} catch (IUnknownError e)
		{
			showErrorDialog(this, message, e);
		} catch (Throwable ex)
		{
			showErrorDialog(this, ex);
		}

	}

	private void InstallTPAService()
	{
		String message = "Install TPA Server";
		try
		{
			// Sends the full parameter set that getData builds from the table and form fields.
			tpa.InstallTPAService(getData());
		} catch (IAccessDenied e)
		{
			showErrorDialog(this, message, e);
		} catch (IParamError e)
		{
			showErrorDialog(this, message, e);
		} catch (IConstraintViolation e)
		{
			showErrorDialog(this, message, e);
		} catch (IUnknownError e)
		{
			showErrorDialog(this, message, e);
		} catch (Throwable ex)
		{
			showErrorDialog(this, ex);
		}
	}

	private void UninstallTPAService()
	{
		String message = "Uninstall TPA Server";
		try
		{
			tpa.UninstallTPAService();
		} catch (IAccessDenied e)
		{
			showErrorDialog(this, message, e);
		} catch (IParamError e)
		{
			showErrorDialog(this, message, e);
		} catch (IConstraintViolation e)
		{
			showErrorDialog(this, message, e);
		} catch (IUnknownError e)
		{
			showErrorDialog(this, message, e);
		} catch (Throwable ex)
		{
			showErrorDialog(this, ex);
		}
	}

	/**
	 * Prints every parameter to standard output before sending; values of hidden parameters appear
	 * as eight asterisks when non-empty and as an empty pair of quotes when empty, so secrets do
	 * not reach the console.
	 */
	private void ConfigureTPAServer()
	{
		final TPA_PARAM[] lParams = getData();
		System.out.println("Writing server parameters:");
		for (TPA_PARAM param : lParams)
		{
			if (param.hidden)
			{
				if (param.value.isEmpty())
					System.out.print("\t" + param.name + " = ''");
				else
					System.out.print("\t" + param.name + " = '********'");
			} else
				System.out.print("\t" + param.name + " = '" + param.value + "'");

			System.out.println(" (editable=" + param.editable + ", writable=" + param.writeable + ", hidden="
					+ param.hidden + ", type=" + param.typeInfo.value() + ")");
		}
		System.out.println();

		String message = "Configure TPA Server";
		try
		{
			tpa.ConfigureTPAServer(lParams);
		} catch (IAccessDenied e)
		{
			showErrorDialog(this, message, e);
		} catch (IParamError e)
		{
			showErrorDialog(this, message, e);
		} catch (IConstraintViolation e)
		{
			showErrorDialog(this, message, e);
		} catch (IUnknownError e)
		{
			showErrorDialog(this, message, e);
		} catch (Throwable ex)
		{
			showErrorDialog(this, ex);
		}

	}

	/**
	 * Does nothing when getChangedParams finds no difference. If IsRunning fails the server is
	 * treated as stopped. For a running server, Yes stops, configures and restarts it, No stops
	 * and configures but leaves it stopped, and Cancel or closing the prompt changes nothing. In
	 * every case the data is reloaded from the server and the buttons refreshed.
	 */
	private void buttonSaveActionPerformed(ActionEvent e)
	{
		if (getChangedParams().length == 0)
			return;

		int c = 0;
		boolean running = false;
		try
		{
			running = tpa.IsRunning();
		} catch (IUnknownError ex)
		{
			ex.printStackTrace();
		} catch (Throwable ex)
		{
			ex.printStackTrace();
		}

		if (running)
		{
			// Three-way confirm dialog (Yes, No, Cancel); the switch below gives each answer its
			// own sequence.
			c = JOptionPane.showConfirmDialog(this, rb.getString("TPAConfigurationDialog.service.update"));

			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			switch (c)
			{
			case JOptionPane.YES_OPTION:
				StopTPAServer();
				ConfigureTPAServer();
				StartTPAServer();
				break;
			case JOptionPane.NO_OPTION:
				StopTPAServer();
				ConfigureTPAServer();
				break;
			default:
				break;
			}
			this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}

		else
		{
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			ConfigureTPAServer();
			this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}

		try
		{
			// Reload replaces the form and table with what the server now reports, so values the
			// server rejected or changed show up after saving.
			updateDataFromServer();
		} catch (Throwable exc)
		{
			showErrorDialog(this, exc);
		}

		UpdateButtons();
	}

	/**
	 * Hides, stops the timers and clears the running flag, then disposes; performESCAction must
	 * run so the context panel learns the dialog closed.
	 */
	private void buttonCloseActionPerformed(ActionEvent e)
	{
		this.setVisible(false);
		this.performESCAction();
		this.dispose();
	}

	private void buttonResetActionPerformed(ActionEvent e)
	{
		// OK_OPTION and YES_OPTION share the value 0 in JOptionPane, so the Yes answer of this
		// confirm dialog selects this case.
		switch (JOptionPane.showConfirmDialog(this, rb.getString("TPAConfigurationDialog.service.reset")))
		{
		case JOptionPane.OK_OPTION:
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			ResetParams();
			this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			try
			{
				updateDataFromServer();
			} catch (Throwable exc)
			{
				showErrorDialog(this, exc);
			}
			UpdateButtons();
			break;
		default:
			break;
		}

	}

	/**
	 * Opens a popup of the names that have no row yet. Picking one appends a row copied from its
	 * ResourceMap2 template, selects it, removes the name from the pool and starts editing its
	 * value. An empty pool after recalculation disables the button and shows no menu.
	 */
	private void buttonOptionalParametersAddActionPerformed(ActionEvent e)
	{
		ActionListener listener = new ActionListener()
		{
			public void actionPerformed(ActionEvent act)
			{
				System.out.println("Popup menu item [" + act.getActionCommand() + "] was pressed.");
				String displayName = act.getActionCommand();
				// Two lookups: the menu text is a display name, ResourceMap turns it into the
				// parameter name, and ResourceMap2 gives the template with flags and type.
				String paramName = ResourceMap.get(displayName);
				TPAParameter tPAParameter = ResourceMap2.get(paramName);
				tableModel.insertRow(tPAParameter);
				// The appended model row is the last one; it is converted to a view index before
				// selecting and editing.
				final int lastRow = tableOptionalParameters
						.convertRowIndexToView(tableModel.getRowCount() - 1);
				tableOptionalParameters.setRowSelectionInterval(lastRow, lastRow);

				TableCellEditor editor = tableOptionalParameters
						.getCellEditor(lastRow, TPAConfigurationDialog.ValueCol);
				final Component editorComponent = editor.getTableCellEditorComponent(tableOptionalParameters,
						"", true, lastRow, TPAConfigurationDialog.ValueCol);
				parameterNamePool.remove(displayName);

				buttonOptionalParametersAdd.setEnabled(
						isAdministrator && parameterNamePool.size() > 0
				);

				// Editing starts on a later event-queue turn, after the popup has closed and the
				// new row is laid out, so the editor actually receives focus.
				EventQueue.invokeLater(new Runnable()
				{
					public void run()
					{
						tableOptionalParameters.editCellAt(lastRow, TPAConfigurationDialog.ValueCol);
						editorComponent.requestFocusInWindow();
					}
				});
			}
		};
		if (validateParameterPool() == 0)
		{
			buttonOptionalParametersAdd.setEnabled(false);
			return;
		}
		buttonOptionalParametersAdd.setEnabled(isAdministrator);
		JPopupMenu menu = new JPopupMenu("Menu");

		for (String item : parameterNamePool)
		{
			JMenuItem menuItem = new JMenuItem(item);
			menuItem.addActionListener(listener);
			menu.add(menuItem);
		}
		menu.show(buttonOptionalParametersAdd, buttonOptionalParametersAdd.getWidth() / 2,
				buttonOptionalParametersAdd.getHeight() / 2);
	}

	/**
	 * Deletes the selected parameter on the server first, then removes its row, recalculates the
	 * pool and selects the row now at the same index, or the new last row. Example: three rows,
	 * deleting index 2 selects index 1. An IParamError from the server leaves the row and shows
	 * nothing.
	 */
	private void buttonOptionalParametersRemoveActionPerformed(ActionEvent e)
	{
		final int row = tableOptionalParameters.getSelectedRow();
		if (row > -1)
		{
			switch (JOptionPane.showConfirmDialog(this, rb.getString("TPAConfigurationDialog.delete.confirm")))
			{
			case JOptionPane.YES_OPTION:
				try
				{
					final String paramName = (String)tableModel.getValueAt(row, TPAConfigurationDialog.NameCol);
					tpa.RemoveParam(paramName);

					tableModel.removeRow(row);
					validateParameterPool();
					validateInsertRow();

					int newRow = row;
					if (newRow >= tableModel.getRowCount())
						newRow = tableModel.getRowCount() - 1;
					if (newRow >= 0)
						tableOptionalParameters.setRowSelectionInterval(newRow, newRow);

				} catch (IParamError err)
				{
				} catch (Throwable ex)
				{
					throw ex;
				}
				break;
			default:
				break;
			}
		} else
			JOptionPane
					.showMessageDialog(this, rb.getString("TPAConfigurationDialog.delete.selectinfo"));

	}

	/**
	 * Only administrators start the server; others get a message and no server call is made.
	 */
	private void buttonStartActionPerformed(ActionEvent e)
	{
		if (isAdministrator)
		{
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			StartTPAServer();
			this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			UpdateButtons();
		} else
		{
			JOptionPane.showMessageDialog(this, this.rb.getString("TPAConfigurationDialog.service.start.rights"));
		}
	}

	/**
	 * Asks for confirmation before stopping; as in Reset, OK_OPTION matches the Yes answer.
	 */
	private void buttonStopActionPerformed(ActionEvent e)
	{
		if (isAdministrator)
		{
			switch (JOptionPane.showConfirmDialog(this, rb.getString("TPAConfigurationDialog.service.stop")))
			{
			case JOptionPane.OK_OPTION:
				this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				StopTPAServer();
				this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				UpdateButtons();
				break;
			default:
				break;
			}
		} else
		{
			JOptionPane.showMessageDialog(this, this.rb.getString("TPAConfigurationDialog.service.start.rights"));
		}

	}

	/**
	 * Startup mode controls are enabled only while run-as-service is ticked.
	 */
	private void checkBoxRunAsServiceItemStateChanged(ItemEvent e)
	{
		boolean selected = this.checkBoxRunAsService.isSelected();
		labelStartupMode.setEnabled(selected);
		radioButtonAuto.setEnabled(selected);
		radioButtonManual.setEnabled(selected);
	}

	/**
	 * Starts the remote chooser at the current Java home when the server can list that directory,
	 * otherwise at "."; the choice is written back into the field only when the user confirms one.
	 */
	private void buttonJavaHomeSearchActionPerformed(ActionEvent e)
	{
		String text = this.textFieldJavaHome.getText();
		if (!isDirExisting(text))
			text = ".";
		RemoteJFileChooser chooser = new RemoteJFileChooser(orbConnection, processManager, true, text);
		chooser.setLocationRelativeTo(this);
		chooser.setVisible(true);
		if (chooser.isSelected())
		{
			String dirSelected = chooser.getSelectedItem();
			this.textFieldJavaHome.setText(dirSelected);
		}
	}

	private void buttonLogPathSearchActionPerformed(ActionEvent e)
	{
		String text = this.textFieldLogPath.getText();
		if (!isDirExisting(text))
			text = ".";
		RemoteJFileChooser chooser = new RemoteJFileChooser(orbConnection, processManager, true, text);
		chooser.setLocationRelativeTo(this);
		chooser.setVisible(true);
		if (chooser.isSelected())
		{
			String dirSelected = chooser.getSelectedItem();
			this.textFieldLogPath.setText(dirSelected);
		}
	}

	private void textFieldPortFocusLost(FocusEvent e)
	{
		checkPortValue(this.textFieldPort, true);
	}

	private void textFieldStopPortFocusLost(FocusEvent e)
	{
		checkPortValue(this.textFieldStopPort, false);
	}

	/**
	 * Colours the field orange when its text is not an integer or lies outside 1024..65535; if
	 * zugelassen is true, 80 and 443 are also accepted. Examples: 8080 is fine, 80 is fine for the
	 * start port but orange for the stop port, and an empty field is orange. It only colours;
	 * saving is not blocked.
	 */
	private void checkPortValue(JFormattedTextField portField, boolean zugelassen)
	{
		int value = 0;
		try
		{
			value = Integer.parseInt(portField.getText());
			if (value < minPort || value > maxPort)
			{
				if (zugelassen && (value == httpPort || value == httpsPort))
					portField.setBackground(this.defaultBackgroundColor);
				else
					portField.setBackground(Color.ORANGE);
			} else
				portField.setBackground(this.defaultBackgroundColor);
		} catch (NumberFormatException nfe)
		{
			portField.setBackground(Color.ORANGE);
		}

	}

	private void textFieldPortKeyReleased(KeyEvent e)
	{
		checkPortValue(this.textFieldPort, true);
	}

	private void textFieldStopPortKeyReleased(KeyEvent e)
	{
		checkPortValue(this.textFieldStopPort, false);
	}

	/**
	 * Opens a modal, resizable log viewer filled with the current combined logs and scrolled to
	 * the end. While it is active the log timer refreshes the same text area, and deactivating or
	 * closing it stops the timer and drops the area reference.
	 */
	private void buttonShowLogsActionPerformed(ActionEvent e)
	{
		Component framework = SwingUtilities.getRoot(TPAConfigurationDialog.this);
		final String title = rb.getString("TPAConfigurationDialog.ShowLogs.title");
		String logs = getLogs();
		if (logs == null)
			logs = "";
		// Seeds the last length so the first timer tick does not replace text identical to what
		// was just loaded.
		mLastLength = logs.length();

		JScrollPane scrollPane = new JScrollPane();
		ta = new JTextArea(logs);
		DefaultCaret caret = (DefaultCaret)ta.getCaret();
		// ALWAYS_UPDATE moves the caret with document changes, which keeps the tail in view when
		// the text is replaced.
		caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
		ta.setEditable(false);
		scrollPane.setViewportView(ta);
		scrollPane.setPreferredSize(new Dimension(600, 400));
		scrollPane.setSize(new Dimension(600, 400));
		scrollPane.setAutoscrolls(false);
		int position = ta.getDocument().getLength();
		ta.setCaretPosition(position);
		System.out.println("TextAerea Caret Position " + ta.getCaretPosition());
		String message = rb.getString("TPAConfigurationDialog.ShowLogs.message");

		JOptionPane pane = new JOptionPane();
		pane.setMessageType(JOptionPane.PLAIN_MESSAGE);
		pane.setMessage(new Object[] { new JLabel(message), scrollPane });
		final JDialog dialog = pane.createDialog(this, title);

		dialog.setMinimumSize(pane.getSize());
		dialog.setPreferredSize(pane.getSize());

		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.setResizable(true);
		dialog.setLocationRelativeTo(this);
		dialog.pack();
		// the log timer only runs while the log dialog is active
		dialog.addWindowListener(new WindowListener()
		{
			public void windowOpened(WindowEvent e)
			{
				// The event name is the part of paramString before its first comma, for example
				// "WINDOW_ACTIVATED" out of "WINDOW_ACTIVATED,opposite=...".
				StartLogTimer(e.paramString().substring(0, e.paramString().indexOf(",")));
			}

			public void windowIconified(WindowEvent e)
			{
				System.out.println("Dialog '" + title + "' event '"
						+ e.paramString().substring(0, e.paramString().indexOf(",")) + "' received. Starting log-timer...");
			}

			public void windowDeiconified(WindowEvent e)
			{
				System.out.println("Dialog '" + title + "' event '"
						+ e.paramString().substring(0, e.paramString().indexOf(",")) + "' received. Starting log-timer...");
			}

			public void windowDeactivated(WindowEvent e)
			{
				StopLogTimer(e.paramString().substring(0, e.paramString().indexOf(",")));
			}

			public void windowClosing(WindowEvent e)
			{
				StopLogTimer(e.paramString().substring(0, e.paramString().indexOf(",")));
			}

			public void windowClosed(WindowEvent e)
			{
				StopLogTimer(e.paramString().substring(0, e.paramString().indexOf(",")));
			}

			public void windowActivated(WindowEvent e)
			{
				StartLogTimer(e.paramString().substring(0, e.paramString().indexOf(",")));
			}

			// Starts the timer only if it is not already running, so repeated open and activate
			// events do not restart it.
			private void StartLogTimer(String action)
			{
				if (sLogTimer != null)
				{
					if (!sLogTimer.isRunning())
					{
						System.out.println("Dialog '" + title + "' event '" + action
								+ "' received. Starting log-timer...");
						sLogTimer.start();
					}
				}
			}

			// Clearing ta turns later ticks into no-ops; a reactivation restarts the timer, but it
			// shows nothing new until the viewer is opened again and creates a fresh text area.
			private void StopLogTimer(String action)
			{
				if (sLogTimer != null)
				{
					if (sLogTimer.isRunning())
					{
						System.out.println("Dialog '" + title + "' event '" + action
								+ "' received. Stopping log-timer...");
						sLogTimer.stop();
						ta = null;
					}
				}

			}
		});
		// createDialog builds a modal dialog, so this call blocks until the viewer is closed.
		dialog.setVisible(true);

	}

	private void buttonOptionalParametersSharesActionPerformed(ActionEvent e)
	{
		ShareAccessConfigurtion();
	}

	/**
	 * Runs the share-configuration tool from the working directory after checking it exists and is
	 * executable, reporting either problem through rb2 messages. The command line is one string:
	 * the quoted tool path, then -L with the language-country tag (for example "en-US"), -V with
	 * the version literal minus its last two characters, -E with the context and -X with DataDir
	 * joined to the context by a backslash.
	 */
	private void ShareAccessConfigurtion()
	{
		
		Locale myLocale = AdminClient.getMe().getLocale();
		String mylanguageTag = myLocale.getLanguage() + '-' + myLocale.getCountry();
		File shareConfigExe = Paths.get(ConfigureShares).toFile();
		if (!shareConfigExe.exists())
		{
			AdminClient.showErrorDialog(
					rb2.getString("TPAConfigurationDialog.exe.not.exist.title"), 
					rb2.getString("TPAConfigurationDialog.exe.not.exist.message", ConfigureShares, System.getProperty("user.dir"))
					);
			return;
		}
		if (!shareConfigExe.canExecute())
		{
			AdminClient.showErrorDialog(
					rb2.getString("TPAConfigurationDialog.exe.not.runable.title"), 
					rb2.getString("TPAConfigurationDialog.exe.not.runable.message", ConfigureShares, System.getProperty("user.dir"))
					);
			return;
		}
		try
		{
			String mainVersion = "11.0.702";
			mainVersion = mainVersion.substring(0, mainVersion.length() - 2);

			String dataDir = ArgumentManager.get().GetArgument("DataDir") + "\\" + context;
			String cmdAcl =	"\"" + shareConfigExe.getAbsolutePath() + "\" -L " + mylanguageTag + " -V " + mainVersion
						   + " -E " + context
						   + " -X \"" + dataDir + "\""; 
			// Only IOException is caught here; the command is passed as a single array element.
			CommandExecutionHelper.run(new String[] { cmdAcl }, false, null);
		} catch (IOException ex)
		{
			System.out.println("Execution failed with exception: '" + ex.getMessage() + "'");
			AdminClient.showErrorDialog(
					rb2.getString("TPAConfigurationDialog.exe.runerror.title"), 
					rb2.getString("TPAConfigurationDialog.exe.runerror.message", ConfigureShares, ex.getMessage())
					);
		}
	}

	private void initComponents()
	{
		// JFormDesigner - Component initialization - DO NOT MODIFY
		// //GEN-BEGIN:initComponents
		ResourceBundle bundle = ResourceBundle.getBundle("de.cynotia.administration.TPAConfigurationDialog.TPAConfigurationDialog");
		DefaultComponentFactory compFactory = DefaultComponentFactory.getInstance();
		separatorWebServer = compFactory.createSeparator(bundle.getString("TPAConfigurationDialog.separatorWebServer.text"));
		labelArchitecture = new JLabel();
		radioButtonx32 = new JRadioButton();
		radioButtonx64 = new JRadioButton();
		panelLanguage = new JPanel();
		labelLanguage = new JLabel();
		radioButtonDE = new JRadioButton();
		radioButtonEN = new JRadioButton();
		labelJavaHome = new JLabel();
		textFieldJavaHome = new JTextField();
		buttonJavaHomeSearch = new JButton();
		labelJVM = new JLabel();
		textFieldJVM = new JTextField();
		labelPort = new JLabel();
		textFieldPort = new JFormattedTextField();
		panel5 = new JPanel();
		labelStopPort = new JLabel();
		textFieldStopPort = new JFormattedTextField();
		labelLogPath = new JLabel();
		textFieldLogPath = new JTextField();
		buttonLogPathSearch = new JButton();
		labelLogLevel = new JLabel();
		comboBoxLogLevel = new JComboBox<>();
		panel1 = new JPanel();
		buttonShowLogs = new JButton();
		separatorService = compFactory.createSeparator(bundle.getString("TPAConfigurationDialog.separatorService.text"));
		checkBoxRunAsService = new JCheckBox();
		panelStartMode = new JPanel();
		labelStartupMode = new JLabel();
		radioButtonAuto = new JRadioButton();
		radioButtonManual = new JRadioButton();
		labelServiceName = new JLabel();
		textFieldServiceName = new JTextField();
		labelServiceDescription = new JLabel();
		textFieldServiceDescription = new JTextField();
		separatorOptionalParameters = compFactory.createSeparator(bundle
				.getString("TPAConfigurationDialog.separatorOptionalParameters.text"));
		scrollPaneOptionalParameters = new JScrollPane();
		tableOptionalParameters = new JTable();
		buttonOptionalParametersAdd = new JButton();
		buttonOptionalParametersRemove = new JButton();
		buttonOptionalParametersShares = new JButton();
		panelStartStop = new JPanel();
		buttonStart = new JButton();
		buttonStop = new JButton();
		panel2 = new JPanel();
		buttonReset = new JButton();
		buttonSave = new JButton();
		buttonClose = new JButton();
		CellConstraints cc = new CellConstraints();

		// ======== this ========
		Container contentPane = getContentPane();
		// Even-numbered columns and rows are gaps, so components sit in odd cells, except the
		// search buttons in column 16. Column 9 and row 39 carry resize weight 1, so extra width
		// goes to column 9 and extra height to row 39 between the table (rows 31 to 37) and the
		// bottom buttons (row 41).
		contentPane.setLayout(new FormLayout(new ColumnSpec[] { FormFactory.RELATED_GAP_COLSPEC,
				FormFactory.LABEL_COMPONENT_GAP_COLSPEC, FormFactory.PREF_COLSPEC,
				FormFactory.LABEL_COMPONENT_GAP_COLSPEC, FormFactory.DEFAULT_COLSPEC,
				FormFactory.LABEL_COMPONENT_GAP_COLSPEC, FormFactory.DEFAULT_COLSPEC,
				FormFactory.LABEL_COMPONENT_GAP_COLSPEC, new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1),
				FormFactory.LABEL_COMPONENT_GAP_COLSPEC, FormFactory.DEFAULT_COLSPEC,
				FormFactory.LABEL_COMPONENT_GAP_COLSPEC, new ColumnSpec("max(pref;60dlu)"),
				FormFactory.LABEL_COMPONENT_GAP_COLSPEC, new ColumnSpec(Sizes.dluX(45)),
				FormFactory.MIN_COLSPEC, FormFactory.LABEL_COMPONENT_GAP_COLSPEC, }, new RowSpec[] {
				FormFactory.RELATED_GAP_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
				FormFactory.LINE_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
				FormFactory.LINE_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
				FormFactory.LINE_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
				FormFactory.LINE_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
				FormFactory.LINE_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
				FormFactory.LINE_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC,
				new RowSpec(RowSpec.CENTER, Sizes.DEFAULT, 1), FormFactory.LINE_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
				FormFactory.LINE_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC, }));
		contentPane.add(separatorWebServer, cc.xywh(3, 3, 14, 1));

		// ---- labelArchitecture ----
		labelArchitecture.setText(bundle.getString("TPAConfigurationDialog.labelArchitecture.text"));
		labelArchitecture.setHorizontalAlignment(SwingConstants.RIGHT);
		contentPane.add(labelArchitecture, cc.xy(3, 5));

		// ---- radioButtonx32 ----
		radioButtonx32.setText(bundle.getString("TPAConfigurationDialog.radioButtonx32.text"));
		contentPane.add(radioButtonx32, cc.xy(5, 5));

		// ---- radioButtonx64 ----
		radioButtonx64.setText(bundle.getString("TPAConfigurationDialog.radioButtonx64.text"));
		contentPane.add(radioButtonx64, cc.xy(7, 5));

		// ======== panelLanguage ========
		{
			panelLanguage.setLayout(new FormLayout(new ColumnSpec[] { FormFactory.DEFAULT_COLSPEC,
					FormFactory.LABEL_COMPONENT_GAP_COLSPEC, FormFactory.DEFAULT_COLSPEC,
					FormFactory.LABEL_COMPONENT_GAP_COLSPEC, FormFactory.DEFAULT_COLSPEC, }, RowSpec
					.decodeSpecs("default")));

			// ---- labelLanguage ----
			labelLanguage.setText(bundle.getString("TPAConfigurationDialog.labelLanguage.text"));
			labelLanguage.setHorizontalAlignment(SwingConstants.RIGHT);
			labelLanguage.setToolTipText(bundle.getString("TPAConfigurationDialog.labelLanguage.toolTipText"));
			panelLanguage.add(labelLanguage, cc.xy(1, 1));

			// ---- radioButtonDE ----
			radioButtonDE.setText(bundle.getString("TPAConfigurationDialog.radioButtonDE.text"));
			panelLanguage.add(radioButtonDE, cc.xy(3, 1));

			// ---- radioButtonEN ----
			radioButtonEN.setText(bundle.getString("TPAConfigurationDialog.radioButtonEN.text"));
			panelLanguage.add(radioButtonEN, cc.xy(5, 1));
		}
		contentPane.add(panelLanguage, cc.xy(11, 5));

		// ---- labelJavaHome ----
		labelJavaHome.setText(bundle.getString("TPAConfigurationDialog.labelJavaHome.text"));
		labelJavaHome.setHorizontalAlignment(SwingConstants.RIGHT);
		contentPane.add(labelJavaHome, cc.xy(3, 7));
		contentPane.add(textFieldJavaHome, cc.xywh(5, 7, 11, 1));

		// ---- buttonJavaHomeSearch ----
		buttonJavaHomeSearch.setIcon(new ImageIcon(getClass().getResource("/pics/Search.png")));
		buttonJavaHomeSearch.setSelectedIcon(null);
		buttonJavaHomeSearch.setMaximumSize(new Dimension(30, 25));
		buttonJavaHomeSearch.setMinimumSize(new Dimension(30, 25));
		buttonJavaHomeSearch.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				buttonJavaHomeSearchActionPerformed(e);
			}
		});
		contentPane.add(buttonJavaHomeSearch, cc.xy(16, 7));

		// ---- labelJVM ----
		labelJVM.setText(bundle.getString("TPAConfigurationDialog.labelJVM.text"));
		labelJVM.setHorizontalAlignment(SwingConstants.RIGHT);
		contentPane.add(labelJVM, cc.xy(3, 9));

		// ---- textFieldJVM ----
		textFieldJVM.setEditable(false);
		contentPane.add(textFieldJVM, cc.xywh(5, 9, 12, 1));

		// ---- labelPort ----
		labelPort.setText(bundle.getString("TPAConfigurationDialog.labelPort.text"));
		labelPort.setHorizontalAlignment(SwingConstants.RIGHT);
		contentPane.add(labelPort, cc.xy(3, 11));

		// ---- textFieldPort ----
		textFieldPort.setToolTipText(bundle.getString("TPAConfigurationDialog.textFieldPort.toolTipText"));
		textFieldPort.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				textFieldPortFocusLost(e);
			}
		});
		textFieldPort.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyReleased(KeyEvent e)
			{
				textFieldPortKeyReleased(e);
			}
		});
		contentPane.add(textFieldPort, cc.xywh(5, 11, 3, 1));

		// ======== panel5 ========
		{
			panel5.setLayout(new FormLayout(new ColumnSpec[] { FormFactory.DEFAULT_COLSPEC,
					FormFactory.LABEL_COMPONENT_GAP_COLSPEC, new ColumnSpec(Sizes.dluX(58)), }, RowSpec
					.decodeSpecs("default")));

			// ---- labelStopPort ----
			labelStopPort.setText(bundle.getString("TPAConfigurationDialog.labelStopPort.text"));
			panel5.add(labelStopPort, cc.xy(1, 1));

			// ---- textFieldStopPort ----
			textFieldStopPort.setToolTipText(bundle
					.getString("TPAConfigurationDialog.textFieldStopPort.toolTipText"));
			textFieldStopPort.addFocusListener(new FocusAdapter()
			{
				@Override
				public void focusLost(FocusEvent e)
				{
					textFieldStopPortFocusLost(e);
				}
			});
			textFieldStopPort.addKeyListener(new KeyAdapter()
			{
				@Override
				public void keyReleased(KeyEvent e)
				{
					textFieldStopPortKeyReleased(e);
				}
			});
			panel5.add(textFieldStopPort, cc.xy(3, 1));
		}
		contentPane.add(panel5, cc.xy(11, 11));

		// ---- labelLogPath ----
		labelLogPath.setText(bundle.getString("TPAConfigurationDialog.labelLogPath.text"));
		labelLogPath.setHorizontalAlignment(SwingConstants.RIGHT);
		contentPane.add(labelLogPath, cc.xy(3, 13));
		contentPane.add(textFieldLogPath, cc.xywh(5, 13, 11, 1));

		// ---- buttonLogPathSearch ----
		buttonLogPathSearch.setIcon(new ImageIcon(getClass().getResource("/pics/Search.png")));
		buttonLogPathSearch.setMaximumSize(new Dimension(30, 25));
		buttonLogPathSearch.setMinimumSize(new Dimension(30, 25));
		buttonLogPathSearch.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				buttonLogPathSearchActionPerformed(e);
			}
		});
		contentPane.add(buttonLogPathSearch, cc.xy(16, 13));

		// ---- labelLogLevel ----
		labelLogLevel.setText(bundle.getString("TPAConfigurationDialog.labelLogLevel.text"));
		labelLogLevel.setHorizontalAlignment(SwingConstants.RIGHT);
		contentPane.add(labelLogLevel, cc.xy(3, 15));
		contentPane.add(comboBoxLogLevel, cc.xywh(5, 15, 3, 1));

		// ======== panel1 ========
		{
			panel1.setLayout(new FormLayout(new ColumnSpec[] { FormFactory.DEFAULT_COLSPEC,
					FormFactory.LABEL_COMPONENT_GAP_COLSPEC, FormFactory.BUTTON_COLSPEC,
					FormFactory.LABEL_COMPONENT_GAP_COLSPEC, FormFactory.DEFAULT_COLSPEC, }, RowSpec
					.decodeSpecs("default")));

			// ---- buttonShowLogs ----
			buttonShowLogs.setText(bundle.getString("TPAConfigurationDialog.buttonShowLogs.text"));
			buttonShowLogs.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					buttonShowLogsActionPerformed(e);
				}
			});
			panel1.add(buttonShowLogs, cc.xy(3, 1));
		}
		contentPane.add(panel1, cc.xy(11, 15));
		contentPane.add(separatorService, cc.xywh(3, 19, 14, 1));

		// ---- checkBoxRunAsService ----
		checkBoxRunAsService.setText(bundle.getString("TPAConfigurationDialog.checkBoxRunAsService.text"));
		checkBoxRunAsService.setHorizontalAlignment(SwingConstants.RIGHT);
		checkBoxRunAsService.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				checkBoxRunAsServiceItemStateChanged(e);
			}
		});
		contentPane.add(checkBoxRunAsService, cc.xywh(3, 21, 5, 1));

		// ======== panelStartMode ========
		{
			panelStartMode.setLayout(new FormLayout(new ColumnSpec[] { FormFactory.DEFAULT_COLSPEC,
					FormFactory.LABEL_COMPONENT_GAP_COLSPEC, FormFactory.DEFAULT_COLSPEC,
					FormFactory.LABEL_COMPONENT_GAP_COLSPEC, FormFactory.DEFAULT_COLSPEC, }, RowSpec
					.decodeSpecs("default")));

			// ---- labelStartupMode ----
			labelStartupMode.setText(bundle.getString("TPAConfigurationDialog.labelStartupMode.text"));
			labelStartupMode.setHorizontalAlignment(SwingConstants.RIGHT);
			panelStartMode.add(labelStartupMode, cc.xy(1, 1));

			// ---- radioButtonAuto ----
			radioButtonAuto.setText(bundle.getString("TPAConfigurationDialog.radioButtonAuto.text"));
			panelStartMode.add(radioButtonAuto, cc.xy(3, 1));

			// ---- radioButtonManual ----
			radioButtonManual.setText(bundle.getString("TPAConfigurationDialog.radioButtonManual.text"));
			panelStartMode.add(radioButtonManual, cc.xy(5, 1));
		}
		contentPane.add(panelStartMode, cc.xy(11, 21));

		// ---- labelServiceName ----
		labelServiceName.setText(bundle.getString("TPAConfigurationDialog.labelServiceName.text"));
		labelServiceName.setHorizontalAlignment(SwingConstants.RIGHT);
		contentPane.add(labelServiceName, cc.xy(3, 23));

		// ---- textFieldServiceName ----
		textFieldServiceName.setEditable(false);
		contentPane.add(textFieldServiceName, cc.xywh(5, 23, 12, 1));

		// ---- labelServiceDescription ----
		labelServiceDescription.setText(bundle
				.getString("TPAConfigurationDialog.labelServiceDescription.text"));
		labelServiceDescription.setHorizontalAlignment(SwingConstants.RIGHT);
		contentPane.add(labelServiceDescription, cc.xy(3, 25));

		// ---- textFieldServiceDescription ----
		textFieldServiceDescription.setEditable(false);
		contentPane.add(textFieldServiceDescription, cc.xywh(5, 25, 12, 1));
		contentPane.add(separatorOptionalParameters, cc.xywh(3, 29, 14, 1));

		// ---- tableOptionalParameters ----
		tableOptionalParameters.setPreferredSize(new Dimension(600, 460));
		contentPane.add(tableOptionalParameters, cc.xywh(3, 31, 11, 7));

		// ---- buttonOptionalParametersAdd ----
		buttonOptionalParametersAdd.setText(bundle
				.getString("TPAConfigurationDialog.buttonOptionalParametersAdd.text"));
		buttonOptionalParametersAdd.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				buttonOptionalParametersAddActionPerformed(e);
			}
		});
		contentPane.add(buttonOptionalParametersAdd, cc.xywh(15, 31, 2, 1));

		// ---- buttonOptionalParametersRemove ----
		buttonOptionalParametersRemove.setText(bundle
				.getString("TPAConfigurationDialog.buttonOptionalParametersRemove.text"));
		buttonOptionalParametersRemove.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				buttonOptionalParametersRemoveActionPerformed(e);
			}
		});
		contentPane.add(buttonOptionalParametersRemove, cc.xywh(15, 33, 2, 1));

		// ---- buttonOptionalParametersShares ----
		buttonOptionalParametersShares.setText(bundle
				.getString("TPAConfigurationDialog.buttonOptionalParametersShares.text"));
		buttonOptionalParametersShares.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				buttonOptionalParametersSharesActionPerformed(e);
			}
		});
		contentPane.add(buttonOptionalParametersShares, cc.xywh(15, 35, 2, 1));

		// ======== panelStartStop ========
		{
			panelStartStop.setLayout(new FormLayout(new ColumnSpec[] { FormFactory.BUTTON_COLSPEC,
					FormFactory.LABEL_COMPONENT_GAP_COLSPEC, FormFactory.BUTTON_COLSPEC, }, RowSpec
					.decodeSpecs("default")));

			// ---- buttonStart ----
			buttonStart.setText(bundle.getString("TPAConfigurationDialog.buttonStart.text"));
			buttonStart.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					buttonStartActionPerformed(e);
				}
			});
			panelStartStop.add(buttonStart, cc.xy(1, 1));

			// ---- buttonStop ----
			buttonStop.setText(bundle.getString("TPAConfigurationDialog.buttonStop.text"));
			buttonStop.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					buttonStopActionPerformed(e);
				}
			});
			panelStartStop.add(buttonStop, cc.xy(3, 1));
		}
		contentPane.add(panelStartStop, cc.xywh(5, 41, 5, 1));

		// ======== panel2 ========
		{
			panel2.setLayout(new FormLayout(new ColumnSpec[] { FormFactory.DEFAULT_COLSPEC,
					FormFactory.LABEL_COMPONENT_GAP_COLSPEC, new ColumnSpec(Sizes.dluX(42)),
					FormFactory.LABEL_COMPONENT_GAP_COLSPEC, FormFactory.DEFAULT_COLSPEC, }, RowSpec
					.decodeSpecs("default")));

			// ---- buttonReset ----
			buttonReset.setText(bundle.getString("TPAConfigurationDialog.buttonReset.text"));
			buttonReset.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					buttonResetActionPerformed(e);
				}
			});
			panel2.add(buttonReset, cc.xy(5, 1));
		}
		contentPane.add(panel2, cc.xy(11, 41));

		// ---- buttonSave ----
		buttonSave.setText(bundle.getString("TPAConfigurationDialog.buttonSave.text"));
		buttonSave.setVerticalAlignment(SwingConstants.BOTTOM);
		buttonSave.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				buttonSaveActionPerformed(e);
			}
		});
		contentPane.add(buttonSave, cc.xy(13, 41));

		// ---- buttonClose ----
		buttonClose.setText(bundle.getString("TPAConfigurationDialog.buttonClose.text"));
		buttonClose.setVerticalAlignment(SwingConstants.BOTTOM);
		buttonClose.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				buttonCloseActionPerformed(e);
			}
		});
		contentPane.add(buttonClose, cc.xywh(15, 41, 2, 1));
		// The constructor packs again and then resizes, so this size and location are only the
		// first layout.
		pack();
		setLocationRelativeTo(getOwner());

		// ---- buttonGroupArchitecture ----
		ButtonGroup buttonGroupArchitecture = new ButtonGroup();
		buttonGroupArchitecture.add(radioButtonx32);
		buttonGroupArchitecture.add(radioButtonx64);

		// ---- buttonGroup1 ----
		ButtonGroup buttonGroup1 = new ButtonGroup();
		buttonGroup1.add(radioButtonDE);
		buttonGroup1.add(radioButtonEN);

		// ---- buttonGroupStartUpMode ----
		ButtonGroup buttonGroupStartUpMode = new ButtonGroup();
		buttonGroupStartUpMode.add(radioButtonAuto);
		buttonGroupStartUpMode.add(radioButtonManual);
		// JFormDesigner - End of component initialization
		// //GEN-END:initComponents
	}

	/**
	 * Rebuilds the pool as all known display names minus those already used by table rows, and
	 * returns its size. Example: names {A, B, C} with a row for B leave {A, C} and return 2.
	 */
	private int validateParameterPool()
	{
		// Namens-Liste besorgen
		HashSet<String> allParamsHashSet = new HashSet<String>(Arrays.asList(parameterNames));

		// die gültigen Parameter-Namen der bereits benutzen Parameter entfernen
		for (int r = 0; r < tableModel.getRowCount(); r++)
			allParamsHashSet.remove((String)tableModel.getValueAt(r, DisplayCol));

		// Pool sortieren
		List<String> poolParamArrayList = new ArrayList<String>(allParamsHashSet);
		Collections.sort(poolParamArrayList);

		// Korrigieren
		parameterNamePool.clear();
		parameterNamePool.addAll(poolParamArrayList);

		// Größe zurückgeben
		return parameterNamePool.size();
	}

	/**
	 * Reads all parameters and skips inaccessible ones entirely. The fourteen known names fill
	 * their param* fields and GUIParamMap; every other name gets a ResourceMap2 template with a
	 * localized display name, falling back to the raw name when the bundle lacks one. Only those
	 * with a non-empty value become rows; empty ones stay addable. The listed IDL exceptions are
	 * shown and swallowed, others are shown and rethrown.
	 */
	@SuppressWarnings("unused")
	private void updateDataFromServer() throws Throwable
	{
		String method = "GetTPAServerInfo";

		TPA_PARAM[] tpaParams = null;
		GUIParamMap.clear();
		try
		{
			tpaParams = tpa.GetTPAServerInfo();
			List<String> keys = new ArrayList<String>();
			Set<TPAParameter> lData = new HashSet<TPAParameter>();
			TPAParameter newParam = null;
			
			System.out.println("Reading server parameters:");
			for (TPA_PARAM param : tpaParams)
			{
				if (!param.accessible)
					continue;
				
				if (param.hidden)
				{
					if (param.value.isEmpty())
						System.out.print("\t" + param.name + " = ''");
					else
						System.out.print("\t" + param.name + " = '********'");
				}
				else
					System.out.print("\t" + param.name + " = '" + param.value + "'");
				
				System.out.println(" (editable=" + param.editable + ", writable=" + param.writeable + ", hidden=" + param.hidden + ", type=" + param.typeInfo.value() + ")");
				
				if (param.name.equals("StopPort"))
				{
					addGUIParam(param);
					paramStopPort = param.value;
				}
				else if (param.name.equals("StartPort"))
				{
					addGUIParam(param);
					paramStartPort = param.value;
				}
				else if (param.name.equals("DisplayName"))
				{
					addGUIParam(param);
					paramDisplayName = param.value;
				}
				else if (param.name.equals("ServiceName"))
				{
					addGUIParam(param);
					paramServiceName = param.value;
				}
				else if (param.name.equals("Description"))
				{
					addGUIParam(param);
					paramDescription = param.value;
				}
				else if (param.name.equals("Startup"))
				{
					addGUIParam(param);
					paramStartup = param.value;
				}
				else if (param.name.equals("LogPath"))
				{
					addGUIParam(param);
					paramLogPath = param.value;
					// A backslash anywhere in the log path marks the server as Windows, for
					// example "C:\logs" gives true and "/var/log" gives false; initFields uses
					// this to enable or disable the service controls.
					if (param.value.contains("\\"))
						isWindowsPlatform = true;
					else
						isWindowsPlatform = false;
				}
				else if (param.name.equals("LogLevel"))
				{
					addGUIParam(param);
					// Upper-casing lets a stored "info" match the "INFO" combo entry.
					paramLogLevel = param.value.toUpperCase();
					if (paramLogLevel.isEmpty())
						paramLogLevel = DEFAULT_LOG_LEVEL;
				}
				else if (param.name.equals("JavaHome"))
				{
					addGUIParam(param);
					paramJavaHome = param.value;
				}
				else if (param.name.equals("Jvm"))
				{
					addGUIParam(param);
					paramJVM = param.value;
				}
				else if (param.name.equals("Language"))
				{
					addGUIParam(param);
					paramLanguage = param.value;
				}
				else if (param.name.equals("OSArchitecture"))
				{
					addGUIParam(param);
					paramOSArchitecture = param.value;
				}
				else if (param.name.equals("Use64Bit"))
				{
					addGUIParam(param);
					paramUse64Bit = param.value;					
				}
				else if (param.name.equals("RunAsService"))
				{
					addGUIParam(param);
					paramRunAsService = param.value;
				}
				else
				{
					newParam = null;
					String resourceName = null;
					try
					{
						// ResourceBundle.getString throws MissingResourceException for an absent
						// key; the catch uses the raw name instead.
						resourceName = rb.getString("TPAConfigurationDialog.ParameterName." + param.name);
					} catch (Exception ex)
					{
						resourceName = param.name;
					}
					ResourceMap2.put(
							param.name,
							new TPAParameter(true, param.name, param.value, resourceName, param.accessible,
									param.writeable, param.editable, param.hidden, param.checkPath, param.typeInfo)
					);

					keys.add(param.name);
					if (param.value.length() > 0)
					{
						newParam = new TPAParameter(true, param.name, param.value, param.accessible, param.writeable,
								param.editable, param.hidden, param.checkPath, param.typeInfo);
						lData.add(newParam);
					}
				}
			}
			System.out.println();

			// Widgets are filled before setData so the table refresh and button update at its end
			// see the current form state.
			initFields();
			setData(lData, keys.toArray(new String[] {}));

			// The snapshot comes from getData, so it holds the form parameters and an empty value
			// for every unused name, matching exactly what a later getChangedParams compares.
			for (TPA_PARAM parameter : this.getData())
			{
				initialParamMap.put(parameter.name, parameter.value);
			}
		} catch (IAccessDenied e)
		{
			showErrorDialog(this, method, e);
		} catch (IParamError e)
		{
			showErrorDialog(this, method, e);
		} catch (IConstraintViolation e)
		{
			showErrorDialog(this, method, e);
		} catch (IUnknownError e)
		{
			showErrorDialog(this, method, e);
		} catch (Throwable ex)
		{
			showErrorDialog(this, ex);
			throw ex;
		}
	}

	/**
	 * Returns at once when no names are in use, that is when the pool is as large as
	 * parameterNames. Otherwise it removes table rows whose display name is empty and notifies the
	 * table.
	 */
	private void validateInsertRow()
	{
		if (parameterNames.length - parameterNamePool.size() == 0)
			return;
		ArrayList<Integer> markedForRemoval = new ArrayList<Integer>();
		for (int r = 0; r < tableModel.getRowCount(); r++)
		{
			if (((String)tableModel.getValueAt(r, DisplayCol)).isEmpty())
				markedForRemoval.add(r);
		}
		if (!markedForRemoval.isEmpty())
		{
			for (Integer row : markedForRemoval)
			{
				int rowIndex = row;
				tableModel.removeRow(rowIndex);
			}
			tableModel.fireTableDataChanged();

		}
		tableModel.fireTableDataChanged();
	}

	/**
	 * Stores the rows, gives each row object its localized display name and registers it in
	 * ResourceMap2. It then maps each non-form name's display name to the name in ResourceMap,
	 * rebuilds the sorted parameterNames from that map's keys, resets the pool and lets the model
	 * drop names that have rows. ResourceMap is only added to, so names from earlier loads stay.
	 */
	public void setData(Set<TPAParameter> l, String[] GUIParamNames)
	{
		data.clear();
		data.addAll(l);

		for (TPAParameter param : data)
		{
			String resourceName = null;
			try
			{
				resourceName = rb.getString("TPAConfigurationDialog.ParameterName." + param.getName());
			} catch (Exception ex)
			{

			}
			if (resourceName != null && resourceName.length() > 0)
			{
				param.setDisplayName(resourceName);
			}
			ResourceMap2.put(param.getName(), param);
		}
		for (String name : GUIParamNames)
		{
			String resourceName = null;
			try
			{
				resourceName = rb.getString("TPAConfigurationDialog.ParameterName." + name);
			} catch (Exception ex)
			{

			}
			if (resourceName != null && resourceName.length() > 0)
			{
				ResourceMap.put(resourceName, name);
			} else
			{
				ResourceMap.put(name, name);
			}
		}

		parameterNames = new String[ResourceMap.size()];
		Set<String> keyset = ResourceMap.keySet();
		int i = 0;
		Iterator<String> iter = keyset.iterator();
		while (iter.hasNext())
		{
			// ResourceMap is a TreeMap, so parameterNames comes out in sorted display-name order.
			parameterNames[i++] = (String)iter.next();
		}

		parameterNamePool.clear();
		parameterNamePool.addAll(Arrays.asList(parameterNames));
		tableModel.dataChanged(l);
		if (tableModel.getRowCount() > 0)
			tableOptionalParameters.getSelectionModel().addSelectionInterval(0, 0);
		UpdateButtons();
	}

	/**
	 * Builds the parameter list sent to the server: one entry per table row whose name and value
	 * are non-null and non-empty, read through the table's view columns, then the nine form
	 * parameters, then every pool name with an empty value.
	 */
	public TPA_PARAM[] getData()
	{
		ArrayList<TPA_PARAM> lData = new ArrayList<TPA_PARAM>();
		int c = 0;
		for (int i = 0, len = tableOptionalParameters.getRowCount(); i < len; i++)
		{
			final String name = (String)tableOptionalParameters.getValueAt(i, NameCol);
			final String value = (String)tableOptionalParameters.getValueAt(i, ValueCol);
			final boolean accessible = (Boolean)tableOptionalParameters.getValueAt(i, AccessibleCol);
			final boolean writeable = (Boolean)tableOptionalParameters.getValueAt(i, WriteableCol);
			final boolean editable = (Boolean)tableOptionalParameters.getValueAt(i, EditableCol);
			final boolean checkPath = (Boolean)tableOptionalParameters.getValueAt(i, CheckPathCol);
			final boolean hidden = (Boolean)tableOptionalParameters.getValueAt(i, HiddenCol);
			final TYPE_INFO ti = (TYPE_INFO)tableOptionalParameters.getValueAt(i, TypeInfoCol);
			if (name == null || value == null)
				continue;
			if (name.length() > 0 && value.length() > 0)
				lData.add(new TPA_PARAM(name, value, accessible, writeable, editable, checkPath, hidden, ti));
			++c;
		}
		appendGUIParams(lData);
		appendEmptyParams(lData);
		return lData.toArray(new TPA_PARAM[] {});
	}

	/**
	 * Each pool entry is a display name; ResourceMap turns it into the parameter name and
	 * ResourceMap2 gives the flags and type sent along with the empty value.
	 */
	private void appendEmptyParams(ArrayList<TPA_PARAM> lData)
	{
		TPAParameter resParam = null;

		String paramName = null;
		String value = "";

		Iterator<String> iter = parameterNamePool.iterator();
		TPA_PARAM tpaParam = null;
		while (iter.hasNext())
		{
			paramName = (String)iter.next();
			resParam = ResourceMap2.get(ResourceMap.get(paramName));
			tpaParam = new TPA_PARAM(resParam.getName(), value, resParam.isAccessible(), resParam.isWriteable(),
					resParam.isEditable(), resParam.checkPath(), resParam.isHidden(), resParam.typeInfo());
			lData.add(tpaParam);
		}
	}

	/**
	 * Writes the form values into the GUIParamMap objects and appends them. Each of the nine names
	 * must have been loaded by updateDataFromServer, because setGUIParamValue changes the map
	 * entry directly. Encodings: Startup is "auto" or "manual", Language "de" when DE is selected
	 * and "en" otherwise, Use64Bit and RunAsService are "1" or "0".
	 */
	private void appendGUIParams(ArrayList<TPA_PARAM> lData)
	{
		// StopPort
		String newValue = textFieldStopPort.getText();
		lData.add(setGUIParamValue("StopPort", newValue));
		// StartPort
		newValue = textFieldPort.getText();
		lData.add(setGUIParamValue("StartPort", newValue));

		newValue = (radioButtonAuto.isSelected()) ? "auto" : "manual";
		lData.add(setGUIParamValue("Startup", newValue));

		// LogPath
		newValue = textFieldLogPath.getText();
		lData.add(setGUIParamValue("LogPath", newValue));

		// LogLevel
		newValue = (String)comboBoxLogLevel.getSelectedItem();
		lData.add(setGUIParamValue("LogLevel", newValue));

		// JavaHome
		newValue = textFieldJavaHome.getText();
		lData.add(setGUIParamValue("JavaHome", newValue));

		// Language
		newValue = radioButtonDE.isSelected() ? "de" : "en";
		lData.add(setGUIParamValue("Language", newValue));

		// Architecture
		newValue = radioButtonx64.isSelected() ? "1" : "0";
		lData.add(setGUIParamValue("Use64Bit", newValue));

		// RunAsService
		newValue = this.checkBoxRunAsService.isSelected() ? "1" : "0";
		lData.add(setGUIParamValue("RunAsService", newValue));
	}

	private void addGUIParam(TPA_PARAM param)
	{
		GUIParamMap.put(param.name, param);
	}

	/**
	 * Mutates the stored TPA_PARAM, so the map entry keeps the last written value until the next
	 * reload replaces it.
	 */
	private TPA_PARAM setGUIParamValue(String GUIParamName, String newValue)
	{
		TPA_PARAM param = getGUIParam(GUIParamName);
		param.value = newValue;
		return param;
	}

	private TPA_PARAM getGUIParam(String GUIParamName)
	{
		TPA_PARAM param = GUIParamMap.get(GUIParamName);
		return param;
	}

	private void enableLanguageModification(boolean doEnable)
	{
		radioButtonDE.setEnabled(doEnable);
		radioButtonEN.setEnabled(doEnable);
		labelLanguage.setEnabled(doEnable);
		
	}
	
	/**
	 * Copies the loaded param* values into the widgets and applies the enable rules in order:
	 * language only when the current context has no TPA workspaces, service controls by platform,
	 * architecture radios only when OSArchitecture is "64" (this runs after the platform branch),
	 * and finally administrator restrictions, which override all the rest.
	 */
	private void initFields()
	{
		textFieldPort.setText(paramStartPort);
		textFieldStopPort.setText(paramStopPort);
		textFieldServiceName.setText(paramDisplayName);
		textFieldServiceDescription.setText(paramDescription);
		textFieldJavaHome.setText(paramJavaHome);
		textFieldLogPath.setText(paramLogPath);
		textFieldJVM.setText(paramJVM);
		// Only an exact "de" selects German; any other value, including an empty one, selects
		// English.
		if (paramLanguage != null && (paramLanguage.equals("de")))
			radioButtonDE.setSelected(true);
		else
			radioButtonEN.setSelected(true);
		enableLanguageModification(this.adminClient.getWorkspaceModel().getTPAWorkspaceCount(adminClient.getStatusModel().getCurrentServerContext()) < 1);
		comboBoxLogLevel.setModel(new DefaultComboBoxModel<String>(logLevels));
		comboBoxLogLevel.setSelectedItem(paramLogLevel);
		
		
		if (paramStartup.equals("auto"))
			radioButtonAuto.setSelected(true);
		else
			radioButtonManual.setSelected(true);
		
		if (isWindowsPlatform)
		{
			boolean runAsService = paramRunAsService.equals("1");
			checkBoxRunAsService.setSelected(runAsService);
			labelStartupMode.setEnabled(runAsService);
			radioButtonAuto.setEnabled(runAsService);
			radioButtonManual.setEnabled(runAsService);
		}
		else
		{
			labelStartupMode.setEnabled(false);
			radioButtonAuto.setEnabled(false);
			radioButtonManual.setEnabled(false);

			labelArchitecture.setEnabled(false);
			radioButtonx32.setEnabled(false);
			radioButtonx64.setEnabled(false);

			labelServiceName.setEnabled(false);
			textFieldServiceName.setEnabled(false);
			labelServiceDescription.setEnabled(false);
			textFieldServiceDescription.setEnabled(false);
		}
		
		// Architecture setups...
		radioButtonx32.setSelected(paramUse64Bit.equals("0"));
		radioButtonx64.setSelected(paramUse64Bit.equals("1"));
		boolean enabled = paramOSArchitecture.equals("64");
		radioButtonx32.setEnabled(enabled);
		radioButtonx64.setEnabled(enabled);
		labelArchitecture.setEnabled(enabled);
		
		buttonOptionalParametersAdd.setEnabled(isAdministrator && parameterNamePool.size() > 0);
		check4AdminRights();
	}

	/**
	 * Only disables or makes read-only; it never re-enables, so it has to run after every other
	 * enable decision.
	 */
	private void check4AdminRights()
	{
		if (!isAdministrator)
		{
			radioButtonx32.setEnabled(false);
			radioButtonx64.setEnabled(false);
			radioButtonDE.setEnabled(false);
			radioButtonEN.setEnabled(false);
			textFieldJavaHome.setEditable(false);
			textFieldPort.setEditable(false);
			textFieldStopPort.setEditable(false);
			textFieldLogPath.setEditable(false);
			comboBoxLogLevel.setEnabled(false);
			checkBoxRunAsService.setEnabled(false);
			radioButtonAuto.setEnabled(false);
			radioButtonManual.setEnabled(false);
			tableOptionalParameters.setEnabled(false);
		}
	}
	
	/**
	 * Polls the server and sets button states. A failed IsRunning call counts as not running,
	 * which enables Start and disables Stop. Start and Stop are not gated by administrator rights
	 * here; their handlers check that.
	 */
	private void UpdateButtons()
	{
		boolean isrunning = false;
		try
		{
			isrunning = tpa.IsRunning();
		} catch (IUnknownError e1)
		{
		} catch (Throwable e1)
		{
		}
		buttonStart.setEnabled(!isrunning);
		buttonStop.setEnabled(isrunning);
		buttonReset.setEnabled(!isrunning && isAdministrator);
		buttonSave.setEnabled(isAdministrator);
		buttonOptionalParametersAdd.setEnabled(isAdministrator && parameterNamePool.size() > 0);
		buttonOptionalParametersRemove.setEnabled(
				isAdministrator && tableOptionalParameters.getSelectedRowCount()>0
		);
		buttonJavaHomeSearch.setEnabled(isAdministrator);
		buttonLogPathSearch.setEnabled(isAdministrator);
	}

	/**
	 * Uses a remote directory listing as an existence test; any exception, of any type, counts as
	 * not existing.
	 */
	private boolean isDirExisting(String dirName)
	{
		try
		{
			processManager.ListDirectory(dirName);
			return true;
		} catch (IAccessDenied exc)
		{
			return false;
		} catch (INotFound exc)
		{
			return false;
		} catch (IParamError exc)
		{
			return false;
		} catch (IFilesystemError exc)
		{
			return false;
		} catch (IUnknownError exc)
		{
			return false;
		} catch (Throwable exc)
		{
			return false;
		}
	}

	/**
	 * Uses the dialog title and no detail section.
	 */
	public static void showMessageDialog(Container c, String message, int mType, boolean wait)
	{
		showMessageDialog(c, message, null, rb.getString("TPAConfigurationDialog.title"), mType, wait);
	}

	/**
	 * Parents the dialog on the root of c, or on a new JFrame when c is null. An empty title
	 * becomes the dialog title, and a non-null detailMessage is added in a read-only 600 by 400
	 * scroll area under a "Details:" label. The dialog from createDialog is modal, so this call
	 * returns after it closes.
	 */
	public static void showMessageDialog(Component c, String message, String detailMessage, String title, int mType,
			boolean wait)
	{
		Component framework = null;
		if (c instanceof Component)
			framework = SwingUtilities.getRoot((Component)c);
		else
			framework = new JFrame();

		if (title.equals(""))
			title = rb.getString("TPAConfigurationDialog.title");

		JScrollPane scrollPane = null;
		if (detailMessage != null)
		{
			JTextArea ta = new JTextArea(detailMessage);
			ta.setEditable(false);
			scrollPane = new JScrollPane(ta);
			scrollPane.setPreferredSize(new Dimension(600, 400));
		}

		JOptionPane pane = new JOptionPane();
		pane.setMessageType(mType);
		if (scrollPane != null)
			pane.setMessage(new Object[] { message, new JLabel("Details:"), scrollPane });
		else
			pane.setMessage(new Object[] { message });
		final JDialog dialog = pane.createDialog(framework, title);
		dialog.setResizable(true);
		dialog.setLocationRelativeTo(c);
		dialog.setVisible(true);
	}

	/**
	 * The details pane gets the stack trace headed by user, Java version and OS properties.
	 */
	public static void showErrorDialog(Component c, Throwable exception)
	{
		showMessageDialog(c, exception.getLocalizedMessage(), getStackTrace(exception), "", JOptionPane.ERROR_MESSAGE,
				true);
	}

	/**
	 * Message text comes from getIdlExceptionInfo, which returns an empty string rather than null
	 * for unlisted exception types; the details pane gets the current server logs instead of a
	 * stack trace.
	 */
	public void showErrorDialog(Component c, String method, Throwable exception)
	{
		String detailMessage = getIdlExceptionInfo(exception);
		if (detailMessage == null)
			detailMessage = exception.getMessage();

		showMessageDialog(c, detailMessage, getLogs(), "Error: " + method, JOptionPane.ERROR_MESSAGE, true);
	}

	/**
	 * Joins up to three logs: the service log only when run-as-service is ticked, then the web
	 * server's stdout and stderr, each under a header line and separated by a blank line. Example:
	 * only stdout gives "Web Server (stdout):" plus its text with no leading blank line. Returns
	 * null when every fetch fails.
	 */
	private String getLogs()
	{
		String Title = "";
		String logs = null;
		if (checkBoxRunAsService.isSelected())
		{
			logs = GetLogText("service");
			if (logs != null)
			{
				Title = "Service Log";
				logs = Title + ":\n" + logs;
				Title = "\n\n";
			}
		}
		String newLogs = GetLogText("stdout");
		if (newLogs != null)
		{
			logs = (logs != null ? logs : "") + Title + "Web Server (stdout):\n" + newLogs;
			Title = "\n\n";

		}
		newLogs = GetLogText("stderr");
		if (newLogs != null)
		{
			logs = (logs != null ? logs : "") + Title + "Web Server (stderr):\n" + newLogs;
		}
		return logs;
	}

	/**
	 * Any failure prints the stack trace and returns null, so getLogs simply leaves that section
	 * out.
	 */
	private String GetLogText(String name)
	{
		IntHolder bufferSize = new IntHolder();
		try
		{
			return tpa.GetLog(name, -1, 0, bufferSize);
		} catch (IConstraintViolation e)
		{
			e.printStackTrace();
		} catch (IAccessDenied e)
		{
			e.printStackTrace();
		} catch (IParamError e)
		{
			e.printStackTrace();
		} catch (INotFound e)
		{
			e.printStackTrace();
		} catch (IUnknownError e)
		{
			e.printStackTrace();
		} catch (Throwable e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Prefixes the trace with four system properties, one per tab-separated line, then a blank
	 * line.
	 */
	public static String getStackTrace(Throwable exc)
	{
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		exc.printStackTrace(pw);
		StringBuilder msg = new StringBuilder();
		msg.append("user.name:\t").append(System.getProperty("user.name")).append("\n");
		msg.append("java.version:\t").append(System.getProperty("java.version")).append("\n");
		msg.append("os.name:\t").append(System.getProperty("os.name")).append("\n");
		msg.append("os.arch:\t").append(System.getProperty("os.arch")).append("\n");
		msg.append("\n");
		msg.append(sw.toString());
		return msg.toString();
	}

	/**
	 * For each listed IDL exception type the message is its Text followed by lines for ID and
	 * Method; a CORBA SystemException gives its message and minor code labelled ID; a CORBA
	 * UserException gives only its message; any other type gives an empty string. The listed types
	 * are tested before the generic CORBA branches.
	 */
	public static String getIdlExceptionInfo(Throwable exception)
	{
		String msg = "";
		if (exception instanceof IConstraintViolation)
		{
			IConstraintViolation e = (IConstraintViolation)exception;
			msg = e.Text;
			msg += "\nID: " + e.ID;
			msg += "\nMethod: " + e.Method;
		} else if (exception instanceof INotFound)
		{
			INotFound e = (INotFound)exception;
			msg = e.Text;
			msg += "\nID: " + e.ID;
			msg += "\nMethod: " + e.Method;
		} else if (exception instanceof IParamError)
		{
			IParamError e = (IParamError)exception;
			msg = e.Text;
			msg += "\nID: " + e.ID;
			msg += "\nMethod: " + e.Method;
		} else if (exception instanceof IAccessDenied)
		{
			IAccessDenied e = (IAccessDenied)exception;
			msg = e.Text;
			msg += "\nID: " + e.ID;
			msg += "\nMethod: " + e.Method;
		} else if (exception instanceof IInterfaceError)
		{
			IInterfaceError e = (IInterfaceError)exception;
			msg = e.Text;
			msg += "\nID: " + e.ID;
			msg += "\nMethod: " + e.Method;
		} else if (exception instanceof IFatalError)
		{
			IFatalError e = (IFatalError)exception;
			msg = e.Text;
			msg += "\nID: " + e.ID;
			msg += "\nMethod: " + e.Method;
		} else if (exception instanceof IInvalidObjectReference)
		{
			IInvalidObjectReference e = (IInvalidObjectReference)exception;
			msg = e.Text;
			msg += "\nID: " + e.ID;
			msg += "\nMethod: " + e.Method;
		} else if (exception instanceof ILicenseError)
		{
			ILicenseError e = (ILicenseError)exception;
			msg = e.Text;
			msg += "\nID: " + e.ID;
			msg += "\nMethod: " + e.Method;
		} else if (exception instanceof ITransactionRolledback)
		{
			ITransactionRolledback e = (ITransactionRolledback)exception;
			msg = e.Text;
			msg += "\nID: " + e.ID;
			msg += "\nMethod: " + e.Method;
		} else if (exception instanceof IUnknownError)
		{
			IUnknownError e = (IUnknownError)exception;
			msg = e.Text;
			msg += "\nID: " + e.ID;
			msg += "\nMethod: " + e.Method;
		} else if (exception instanceof IBadInvocationOrder)
		{
			IBadInvocationOrder e = (IBadInvocationOrder)exception;
			msg = e.Text;
			msg += "\nID: " + e.ID;
			msg += "\nMethod: " + e.Method;
		} else if (exception instanceof INoPrivilege)
		{
			INoPrivilege e = (INoPrivilege)exception;
			msg = e.Text;
			msg += "\nID: " + e.ID;
			msg += "\nMethod: " + e.Method;
		} else if (exception instanceof SystemException)
		{
			SystemException e = (SystemException)exception;
			msg = e.getLocalizedMessage();
			msg += "\nID: " + e.minor;
		} else if (exception instanceof UserException)
		{
			UserException e = (UserException)exception;
			msg = e.getLocalizedMessage();
		}
		return msg;
	}

	/**
	 * Inner class, so it can reach the dialog's pool and name maps; rows are Vectors of MaxCol
	 * values laid out by the dialog's column constants.
	 */
	public class TPATableModel extends DefaultTableModel
	{
		private static final long	serialVersionUID	= 1L;

		// Constructors
		public TPATableModel(String[] colNames)
		{
			super(colNames, 0);
		}

		/**
		 * Boolean for the check and writeable columns, String for the others; JTable picks
		 * renderers and editors by this class.
		 */
		public Class<?> getColumnClass(int colIndex)
		{
			switch (colIndex)
			{
			case CheckBoxCol:
			case WriteableCol:
			{
				return Boolean.class;
			}
			default:
			{
				return String.class;
			}
			}
		}

		/**
		 * Appends directly to dataVector without firing an event, so a caller would have to notify
		 * the table itself.
		 */
		protected void insertEmptyRow()
		{
			Vector<Object> rowVector = new Vector<Object>();
			rowVector.setSize(MaxCol);

			rowVector.setElementAt(false, CheckBoxCol);
			rowVector.setElementAt("", NameCol);
			rowVector.setElementAt("", DisplayCol);
			rowVector.setElementAt("", ValueCol);
			rowVector.setElementAt(false, AccessibleCol);
			rowVector.setElementAt(false, WriteableCol);
			rowVector.setElementAt(false, EditableCol);
			rowVector.setElementAt(false, HiddenCol);
			rowVector.setElementAt(false, CheckPathCol);
			rowVector.setElementAt(TYPE_INFO.tUnspecified, TypeInfoCol);

			dataVector.add(rowVector);
		}

		/**
		 * Copies every field of the template into a new row and fires a full data-changed event.
		 */
		public void insertRow(TPAParameter param)
		{
			@SuppressWarnings("unchecked")
			Vector<Object> rowVector = new Vector<Object>();
			rowVector.setSize(MaxCol);

			rowVector.setElementAt(param.isUpdate(), TPAConfigurationDialog.CheckBoxCol);
			rowVector.setElementAt(param.getName(), TPAConfigurationDialog.NameCol);
			rowVector.setElementAt(param.getDisplayName(), TPAConfigurationDialog.DisplayCol);
			rowVector.setElementAt(param.getValue(), TPAConfigurationDialog.ValueCol);
			rowVector.setElementAt(param.isAccessible(), TPAConfigurationDialog.AccessibleCol);
			rowVector.setElementAt(param.isWriteable(), TPAConfigurationDialog.WriteableCol);
			rowVector.setElementAt(param.isEditable(), TPAConfigurationDialog.EditableCol);
			rowVector.setElementAt(param.isHidden(), TPAConfigurationDialog.HiddenCol);
			rowVector.setElementAt(param.checkPath(), TPAConfigurationDialog.CheckPathCol);
			rowVector.setElementAt(param.typeInfo(), TPAConfigurationDialog.TypeInfoCol);

			dataVector.add(rowVector);
			fireTableDataChanged();
		}

		/**
		 * Replaces all rows with one per parameter and removes each row's display name from the
		 * pool. An empty set leaves the table empty and the pool untouched. A full data-changed
		 * event is fired in both cases.
		 */
		public void dataChanged(Set<TPAParameter> params)
		{
			dataVector.clear();
			ArrayList<Vector<Object>> newDataVector = new ArrayList<Vector<Object>>();

			@SuppressWarnings("unchecked")
			Vector<Object> rowVector = null;
			for (TPAParameter param : params)
			{
				rowVector = new Vector<Object>();
				rowVector.setSize(MaxCol);
				rowVector.setElementAt(param.isUpdate(), TPAConfigurationDialog.CheckBoxCol);
				rowVector.setElementAt(param.getName(), TPAConfigurationDialog.NameCol);
				rowVector.setElementAt(param.getDisplayName(), TPAConfigurationDialog.DisplayCol);
				rowVector.setElementAt(param.getValue(), TPAConfigurationDialog.ValueCol);
				rowVector.setElementAt(param.isAccessible(), TPAConfigurationDialog.AccessibleCol);
				rowVector.setElementAt(param.isWriteable(), TPAConfigurationDialog.WriteableCol);
				rowVector.setElementAt(param.isEditable(), TPAConfigurationDialog.EditableCol);
				rowVector.setElementAt(param.isHidden(), TPAConfigurationDialog.HiddenCol);
				rowVector.setElementAt(param.checkPath(), TPAConfigurationDialog.CheckPathCol);
				rowVector.setElementAt(param.typeInfo(), TPAConfigurationDialog.TypeInfoCol);

				newDataVector.add(rowVector);
			}
			if (rowVector != null && !rowVector.isEmpty())
			{
				dataVector.clear();
				for (Vector<Object> vector : newDataVector)
				{
					dataVector.addElement(vector);
					String paramDisplayName = (String)vector.get(TPAConfigurationDialog.DisplayCol);
					parameterNamePool.remove(paramDisplayName);

				}
			}
			fireTableDataChanged();
		}

		/**
		 * Only the Value column can be edited, and only when the row is both writeable and
		 * editable.
		 */
		public boolean isCellEditable(int rowIndex, int colIndex)
		{
			boolean editable = false;

			if (colIndex == TPAConfigurationDialog.ValueCol)
				editable = (Boolean)getValueAt(rowIndex, TPAConfigurationDialog.WriteableCol)
						&& (Boolean)getValueAt(rowIndex, TPAConfigurationDialog.EditableCol) ? true : false;
			return editable;
		}

		/**
		 * Setting a display name also fills the row's parameter name and writeable flag from the
		 * maps. A change on the last row recomputes the pool and, when names remain and that row
		 * has a display name, a parameter name and a value, runs validateInsertRow.
		 */
		public void setValueAt(Object aValue, int row, int column)
		{
			super.setValueAt(aValue, row, column);
			if (column == TPAConfigurationDialog.DisplayCol && aValue != null)
			{
				String resName = (String)aValue;
				String paramName = ResourceMap.get(resName);
				TPAParameter param = ResourceMap2.get(paramName);
				super.setValueAt(paramName, row, TPAConfigurationDialog.NameCol);
				super.setValueAt(param.isWriteable(), row, TPAConfigurationDialog.WriteableCol);
				if (param.isHidden())
				{
					Component valueCellComponent = getComponentAt(row, TPAConfigurationDialog.ValueCol);
					valueCellComponent.setForeground(valueCellComponent.getBackground());
				}
			}

			if (row == getRowCount() - 1)
			{
				validateParameterPool();

				if (row > -1)
				{
					// prüfen, ob noch Parameternamen auswählbar sind
					if (parameterNamePool.isEmpty())
						return;

					String displayName = (String)TPAConfigurationDialog.this.tableModel.getValueAt(row,
							TPAConfigurationDialog.DisplayCol);
					String newParamName = (String)TPAConfigurationDialog.this.tableModel.getValueAt(row,
							TPAConfigurationDialog.NameCol);
					String newParamValue = (String)TPAConfigurationDialog.this.tableModel.getValueAt(row,
							TPAConfigurationDialog.ValueCol);

					if (displayName == null)
						return;
					if (newParamName.isEmpty() || newParamValue.isEmpty())
						return;
					validateInsertRow();
				}
			}
		}

	}

	/**
	 * Uses a password field for every value: echo '*' and no cut or copy for hidden rows, and echo
	 * character 0, which shows plain text, with cut and copy for the rest.
	 */
	public class ValueTableCellEditor extends DefaultCellEditor
	{
		public ValueTableCellEditor()
		{
			super(new JPasswordField());
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
				int column)
		{
			if (new Boolean((Boolean)tableOptionalParameters.getValueAt(row, HiddenCol)))
			{
				((JPasswordField)getComponent()).setEchoChar('*');
				((JPasswordField)getComponent()).putClientProperty("JPasswordField.cutCopyAllowed", false);
			} else
			{
				((JPasswordField)getComponent()).setEchoChar((char)0);
				((JPasswordField)getComponent()).putClientProperty("JPasswordField.cutCopyAllowed", true);
			}
			return super.getTableCellEditorComponent(table, value, isSelected, row, column);
		}

		/**
		 * An empty value does not simply commit: the user chooses between going back to editing,
		 * which keeps the editor open, or removing the parameter's row.
		 */
		@Override
		public boolean stopCellEditing()
		{
			JPasswordField passwordField = (JPasswordField)getComponent();
			if (passwordField.getPassword().length == 0)
			{
				if (!userSaysRemove())
					return false;
				else
					return true;
			} else
			{
				return super.stopCellEditing();
			}

		}

		/**
		 * Beeps and asks; options[1], Remove, is the default. Choosing it commits the edit,
		 * deletes the selected row, recomputes the pool and selects the first row if any remain.
		 * Edit, or closing the prompt (result -1), returns false so editing continues.
		 */
		protected boolean userSaysRemove()
		{
			Toolkit.getDefaultToolkit().beep();
			final Object[] options =
			{ rb.getString("TPAConfigurationDialog.Parameter.Empty.edit"),
					rb.getString("TPAConfigurationDialog.Parameter.Empty.remove") };
			int n = JOptionPane.showOptionDialog(SwingUtilities.getWindowAncestor(getComponent()),
					rb.getString("TPAConfigurationDialog.Parameter.Empty.text"),
					rb.getString("TPAConfigurationDialog.Parameter.Empty.title"), JOptionPane.YES_NO_OPTION,
					JOptionPane.ERROR_MESSAGE, null, options, options[1]);
			if (n == 1)
			{
				super.stopCellEditing();
				int selectedRow = tableOptionalParameters.getSelectedRow();
				tableModel.removeRow(selectedRow);
				validateParameterPool();
				validateInsertRow();
				if (tableModel.getRowCount() > 0)
				{
					tableOptionalParameters.getSelectionModel().setSelectionInterval(0, 0);

				}
				return true;
			}
			return false;
		}
	}

	private JComponent separatorWebServer;
	private JLabel labelArchitecture;
	private JRadioButton radioButtonx32;
	private JRadioButton radioButtonx64;
	private JPanel panelLanguage;
	private JLabel labelLanguage;
	private JRadioButton radioButtonDE;
	private JRadioButton radioButtonEN;
	private JLabel labelJavaHome;
	private JTextField textFieldJavaHome;
	private JButton buttonJavaHomeSearch;
	private JLabel labelJVM;
	private JTextField textFieldJVM;
	private JLabel labelPort;
	private JFormattedTextField textFieldPort;
	private JPanel panel5;
	private JLabel labelStopPort;
	private JFormattedTextField textFieldStopPort;
	private JLabel labelLogPath;
	private JTextField textFieldLogPath;
	private JButton buttonLogPathSearch;
	private JLabel labelLogLevel;
	private JComboBox<String> comboBoxLogLevel;
	private JPanel panel1;
	private JButton buttonShowLogs;
	private JComponent separatorService;
	private JCheckBox checkBoxRunAsService;
	private JPanel panelStartMode;
	private JLabel labelStartupMode;
	private JRadioButton radioButtonAuto;
	private JRadioButton radioButtonManual;
	private JLabel labelServiceName;
	private JTextField textFieldServiceName;
	private JLabel labelServiceDescription;
	private JTextField textFieldServiceDescription;
	private JComponent separatorOptionalParameters;
	private JScrollPane scrollPaneOptionalParameters;
	private JTable tableOptionalParameters;
	private JButton buttonOptionalParametersAdd;
	private JButton buttonOptionalParametersRemove;
	private JButton buttonOptionalParametersShares;
	private JPanel panelStartStop;
	private JButton buttonStart;
	private JButton buttonStop;
	private JPanel panel2;
	private JButton buttonReset;
	private JButton buttonSave;
	private JButton buttonClose;

	/**
	 * Values of the form parameters from the last load; they start as empty strings, so initFields
	 * can compare them with equals even when the server omitted an entry.
	 */
	private String paramStopPort = "";
	private String paramStartPort = "";
	private String paramDisplayName = "";
	private String paramServiceName = "";
	private String paramDescription = "";
	private String paramStartup = "";
	private String paramLogPath = "";
	private String paramJavaHome = "";
	private String paramLanguage = "";
	private String paramOSArchitecture = "";
	private String paramUse64Bit = "";
	private String paramRunAsService = "";
	private String paramJVM = "";
	private String paramLogLevel = "";
	// JFormDesigner - End of variables declaration //GEN-END:variables
}
