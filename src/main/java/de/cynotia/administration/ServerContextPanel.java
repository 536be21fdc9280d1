/*
 * Swing panel of the administration client that lists the server contexts (environments) in a
 * combo box, logs on to the selected one and shows its processes in two sortable tables:
 * application (workspace) processes and all other processes. updateAll is the central refresh; it
 * rebuilds the context list, refetches process state through the ServerManager, reloads both
 * ServerTableModels and recomputes which buttons are enabled from the StatusModel's logon and
 * admin flags. Row context menus, the mode combo editor and the buttons call ServerManager start,
 * stop, enable, disable, prepare or remove and then refresh the panel the same way. Logon, detail
 * dialogs, background-server preparation and start/stop via table buttons run on their own
 * threads. The combo's selected holder, the selectedContext string, the serverManager and
 * contextManager inherited from AdminPanel, and the static column indices are shared state read by
 * nearly every member.
 */
package de.cynotia.administration;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;

import de.cynotia.administration.EnvironmentExtraMenus.EnvUserDefinedMenusDialog;
import de.cynotia.administration.TPAConfigurationDialog.TPAConfigurationDialog;
import de.cynotia.bitinterface.IAccessDenied;
import de.cynotia.bitinterface.IBadInvocationOrder;
import de.cynotia.bitinterface.IConstraintViolation;
import de.cynotia.bitinterface.IFatalError;
import de.cynotia.bitinterface.IInvalidObjectReference;
import de.cynotia.bitinterface.INoPrivilege;
import de.cynotia.bitinterface.INotFound;
import de.cynotia.bitinterface.IParamError;
import de.cynotia.bitinterface.IPlatoWorkspaceManager;
import de.cynotia.bitinterface.IPlatoWorkspaceManagerHelper;
import de.cynotia.bitinterface.ITPAManagement;
import de.cynotia.bitinterface.ITransactionRolledback;
import de.cynotia.bitinterface.IUnknownError;
import de.cynotia.bitinterface.PROCESSES_RESOURCE_INFO;
import de.cynotia.bitinterface.WORKSPACE_ADMIN_INFO;
import de.cynotia.orbconnection.ArgumentManager;
import de.cynotia.orbconnection.ContextHolder;
import de.cynotia.orbconnection.IScopeManager;
import de.cynotia.orbconnection.NSWrapper;
import de.cynotia.orbconnection.OrbConnectionException;
import de.cynotia.orbconnection.ScopeManager;
import de.cynotia.orbconnection.ServerManager;
import de.cynotia.util.AdminActionLogger;
import de.cynotia.util.ContextHelper;
import de.cynotia.util.FilterActivateButton;
import de.cynotia.util.ParameterResourceBundle;
import de.cynotia.util.ProcessBarDialog;
import de.cynotia.util.ProcessBarHandler;
import de.cynotia.util.SQSThread;
import de.cynotia.util.WaitWindow;
import de.cynotia.util.tablesorting.SQSSortableJTable;
import de.cynotia.util.tablesorting.SQSSortingTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractCellEditor;
import javax.swing.CellEditor;
import javax.swing.ComboBoxEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.ORB;

/**
 *  This is the main panel of the administration client. It provides also the
 *  options to login into a context.
 */
public class ServerContextPanel extends AdminPanel {
    /** Column indices of the process tables */
    private static int Name = 0;
    private static int PNbr = 1;
    private static int PID = 2;
    private static int UserCount = 3;
    private static int Mode = 4;
    private static int Status = 5;
    private static int ProcessName = 6;
    /**
     * Number of table columns; it sizes every row Vector and the column-name Vector, so it must
     * stay one greater than the highest column index above (ProcessName = 6).
     */
    private static int MaxTabCol = 7;
    private static final long serialVersionUID = 1L;
    /** Name of this gui component. */
    private static final String name = "ServerContextPanel";
    /**
     * Base name of the resource bundle; the constructor appends an underscore and the parent's
     * three-letter ISO language code to pick the localized variant.
     */
    private static final String ressourceBundleName = "de.cynotia.administration.AdminClient";
    /**
     * Foreground colors of the renderers: OK marks running processes, active contexts and the
     * on-demand mode; BAD marks stopped processes and other modes; DISABLED marks inactive
     * contexts and modes the user cannot change.
     */
    private static final Color OK = new Color(0, 150, 0);
    private static final Color BAD = Color.red;
    private static final Color DISABLED = Color.gray;


    /**
     * Notification kinds passed to the AdminPanel constructor, so the panel is registered for
     * process-list and workspace-list callbacks.
     */
    private static final KindOfCallback[] myCallbacks = new KindOfCallback[]
    {
        KindOfCallback.ProcessList,
        KindOfCallback.WorkspaceList
    };

    /**
     * Shared by all instances and replaced by each new panel; every writer in the inner classes
     * checks it for null before logging.
     */
    static AdminActionLogger logger = null;

    /**
     * Localized strings for this panel; it must be set before any getter below runs, because all
     * of them read their texts and mnemonics from it.
     */
    private ParameterResourceBundle rb = null;
    /**
     * ORB of the connection at the last check; updateAll compares it with the current ORB by
     * reference and calls connectionChanged when a reconnect produced a new one.
     */
    private ORB checkORB = null;


    /** Wait window shown while servers are started or stopped */
    private WaitWindow waitWindow = null;

    /** The button to backup a server */
    private JButton jButtonBackup = null;

    /** The button to create a contextlink */
    private JButton jButtonNewContextLink = null;

    /** The button to open the server prepare dialog. */
    private JButton jButtonActivate;

    /** The button to remove a server. */
    private JButton jButtonDeactivate;

    /**
     * Localized texts of the three process modes in the order on-demand, disabled, prepare; this
     * array is the item list of ComboBoxCellRenderer.
     */
    private String mode[];
    /**
     * Context name the combo listener last switched to; comparing it with the selection via
     * areContextEqual lets repeated action events for the same context return early, and
     * updateButtons asks the context manager about this name.
     */
    private String selectedContext = "";
    /**
     * Localized mode and status texts loaded once in the constructor; getTableRows stores them in
     * the Mode and Status cells and the renderers and editors compare cell values with them by
     * equals.
     */
    private String onDemand;
    private String disable;
    private String prepare;
    private String start;
    private String stop;

    /**
     * Lazily created by getJButtonCreateProcess; it is not placed in the layout, but updateButtons
     * and deaktivateAllButtons toggle its visibility.
     */
    private JButton jButtonCreateProcess;

    /** The button to stop the whole environment. */
    private JButton jButtonStopAll;

    /**
     * Row sorter of the workspace table; the filter text field sets its row filter on every
     * change, and its sort keys order rows by name.
     */
    private TableRowSorter<ServerTableModel> workspaceSorter = null;
    /**
     * True while the TPA configuration dialog is open; set through
     * setTPAConfigurationDialogRunning and read by UpdateTPAButtons to disable both TPA buttons
     * meanwhile.
     */
    private boolean isTPAConfigurationDialogRunning = false;
    private JButton jButtonAddTPAEnv;
    /**
     * Components placed by initComponents; most come from the lazy getters below, which create
     * each once and attach its listeners, so a getter called later returns the instance already in
     * the layout.
     */
    private javax.swing.JComponent separatorEnvironment;
    private javax.swing.JComboBox jComboBoxContext;
    private javax.swing.JButton jButtonLogin;
    private javax.swing.JButton jButtonEditContext;
    private javax.swing.JButton jButtonCreateContext;
    private javax.swing.JButton jButtonRenameContext;
    private javax.swing.JButton jButtonRemoveContext;
    private javax.swing.JComponent separatorWorkspaces;
    private javax.swing.JLabel filterLabel;
    private javax.swing.JTextField workspaceFilterText;
    private javax.swing.JButton workspaceFilterButton;
    private javax.swing.JButton jButtonStartAll;
    private javax.swing.JScrollPane jScrollPaneWSProcessTab;
    private SQSSortableJTable jTableWSProcesses;
    private javax.swing.JButton jButtonBackupAll;
    private javax.swing.JButton jButtonPorts;
    private javax.swing.JButton jButtonEnvMenus;
    private javax.swing.JComponent separatorOtherProcesses;
    private javax.swing.JScrollPane jScrollPaneOtherProcessTab;
    private SQSSortableJTable jTableOtherProcesses;
    private javax.swing.JButton jButtonTPAManager;
    private javax.swing.JButton jButtonConfigure;

    /**
     * Create a new AdminPanel with the callbacks ProcessList and
     * WorkspaceList.
     */
    public ServerContextPanel(IAdminClient parent) {
        // The callback kinds go to AdminPanel first, before any field of this class is used.
        super(myCallbacks);
        // Example: a parent locale whose ISO3 language is "deu" loads the bundle
        // "de.cynotia.administration.AdminClient_deu".
        rb = new ParameterResourceBundle(ressourceBundleName + "_"
                + parent.getLocale().getISO3Language());
        // The action log file is bound to the server context that is current when the panel is
        // built; a later context switch does not recreate it.
        logger = AdminActionLogger.getLogger(
                parent.getStatusModel().getCurrentServerContext(),
                ServerContextPanel.class.getName(), "ContextAdmin.log");
        // These texts must be loaded before initialize, because the table models built there write
        // start, stop and the mode strings into their rows.
        start = rb.getString("ServerContextPanel.table.text.start");
        stop = rb.getString("ServerContextPanel.table.text.stop");
        onDemand = rb.getString("ServerContextPanel.table.button.ondemand");
        disable = rb.getString("ServerContextPanel.table.button.disable");
        prepare = rb.getString("ServerContextPanel.table.button.prepare");
        // The order here fixes the item order of the mode combo renderer.
        mode = new String[] { onDemand, disable, prepare };
        waitWindow = new WaitWindow(rb.getString("ServerContextPanel.wait"));

        // ParentContainer must be set before createManager, the timer and initialize, all of which
        // reach the connection or status model through it.
        ParentContainer = parent;
        // Storing the current ORB now keeps the first updateAll from treating it as a changed
        // connection.
        checkORB = parent.getConnection().getORB();
        // createManager is only called when an ORB is available; updateContextList copes with a
        // missing context manager by disabling the login button.
        if (parent.getConnection().isOrbAvailable())
            createManager();

        // The timer polls whether the selected context is up again; see timerAction.
        timer = new Timer(TIMER_INTERVAL, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                timerAction();
            }
        });
        // The timer is kept stopped here; with an initial delay of zero, whoever starts it later
        // gets an immediate first check.
        timer.stop();
        timer.setInitialDelay(0);
        // initialize builds the components and performs the first full refresh.
        initialize();
    }


    /**
     * This method initializes this component
     */
    private void initialize() {
        // removeAll lets initialize also serve as a rebuild after connectionChanged, which nulls
        // some component fields and calls it again.
        removeAll();
        setLayout(new BorderLayout());
        // initComponents installs the FormLayout and places all components, so both tables exist
        // before the sorter is configured below.
        initComponents();

        // Sort the workspace table by name
        ServerTableModel stm = (ServerTableModel) jTableWSProcesses.getModel();
        // A fresh TableRowSorter over the workspace table's model replaces the table's own sorter
        // so filter and sort keys can be set on it.
        workspaceSorter = new TableRowSorter<ServerTableModel>(stm);
        // Numeric comparator for the Integer columns, ascending: arg0 3 and arg1 5 give 3 - 5 =
        // -2, so 3 sorts first.
        Comparator<Integer> numComp = new Comparator<Integer>() {
            @Override
            public int compare(Integer arg0, Integer arg1) {
                int i0 = arg0;
                int i1 = arg1;
                return i0 - i1;
            }
        };
        // The PID, process number and user-count cells hold Integer values, so they sort
        // numerically rather than as text (e.g. 10 after 9, not before 2).
        workspaceSorter.setComparator(PID, numComp);
        workspaceSorter.setComparator(PNbr, numComp);
        workspaceSorter.setComparator(UserCount, numComp);
        // Installing the sorter on the table makes view rows differ from model rows; code that
        // maps a clicked row to data must keep that in mind.
        jTableWSProcesses.setRowSorter(workspaceSorter);
        // The models are reloaded on every refresh, so re-sorting on updates keeps the name order
        // after each updateAll.
        workspaceSorter.setSortsOnUpdates(true);
        List<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>();
        // Default order is ascending by the Name column, which for workspace rows holds the
        // workspace name.
        sortKeys.add(new RowSorter.SortKey(Name, SortOrder.ASCENDING));
        workspaceSorter.setSortKeys(sortKeys);

        // The other table keeps the sorter supplied by SQSSortableJTable and only receives the
        // same name sort key.
        jTableOtherProcesses.getRowSorter().setSortKeys(sortKeys);
        // Clearing the text makes the document listener below remove the filter and disable this
        // button.
        workspaceFilterButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                workspaceFilterText.setText("");
            }
        });
        // The clear button is only enabled while there is filter text to clear.
        workspaceFilterButton.setEnabled(workspaceFilterText.getText().length() > 0);
        // Every insert, remove or attribute change of the filter text recomputes the workspace row
        // filter.
        workspaceFilterText.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent e) {
                updateFilter();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                updateFilter();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateFilter();
            }

            // newFilter builds the row filter from the current text for the Name column; the
            // button state follows whether any text remains.
            private void updateFilter() {
                String filterText = workspaceFilterText.getText();
                workspaceFilterButton.setEnabled(filterText.length() > 0);
                workspaceSorter.setRowFilter(jTableWSProcesses.newFilter(filterText, Name));
            }
        });

        // updateAll fills the context combo first, so the command-line context below can be
        // matched against its items.
        updateAll();

        ContextHolder holder = null;
        // A non-empty "ServerContext" argument preselects that context; matching uses
        // ContextHolder equality, not the raw string.
        String argument = ArgumentManager.get().GetArgument("ServerContext");
        if ((argument != null) && (argument.length() > 0)) {
            holder = new ContextHolder(argument, false);
        }
        // Setting the selected index fires the combo's action listener, which switches the
        // connection to that context.
        if (holder != null) {
            int max = getJComboBoxContext().getItemCount();
            for (int i = 0; i < max; i++) {
                ContextHolder liItem = getJComboBoxContext().getModel().getElementAt(i);
                // A null item ends initialize early, so RegisterForNotification below is not
                // reached in that case.
                if (liItem == null)
                    return;
                if (holder.equals(liItem)) {
                    getJComboBoxContext().setSelectedIndex(i);
                    break;
                }
            }
        }
        // Registers the callbacks for the context selected after the refresh, which may be an
        // empty name when the combo is empty.
        RegisterForNotification(getSelectedContextName());
    }

    private void createUIComponents() {
    }
    /**
     * Creates or fetches every component, then sets localized texts and mnemonics and places
     * everything into a JGoodies FormLayout grid.
     */
    private void initComponents() {
        ResourceBundle bundle = rb.getResourceBundle();
        // The JGoodies component factory supplies the titled separators for the three sections.
        DefaultComponentFactory compFactory = DefaultComponentFactory.getInstance();

        // Each separator title comes from the bundle and heads one section: context selection,
        // workspace processes, other processes.
        separatorEnvironment = compFactory.createSeparator(bundle.getString("ServerContextPanel.title.context"));
        jComboBoxContext = this.getJComboBoxContext();
        jButtonLogin = this.getJButtonLogin();
        jButtonEditContext = this.getJButtonEditContext();
        jButtonCreateContext = this.getJButtonCreateContext();
        jButtonRenameContext = this.getJButtonRenameContext();
        jButtonRemoveContext = this.getJButtonRemoveContext();
        separatorWorkspaces = compFactory.createSeparator(bundle.getString("ServerContextPanel.title.workspaces"));
        filterLabel = new JLabel();
        workspaceFilterText = new JTextField();
        // The filter button's label comes from the AdminClient bundle rather than this panel's
        // bundle.
        workspaceFilterButton = new FilterActivateButton(AdminClient.rb.getString("WS_TAB_FILTER_BTN_LBL"));
        jButtonStartAll = this.getJButtonStartAll();
        // New scroll panes are created here, so the lazy scroll-pane getters find their fields
        // already set and never create their own.
        jScrollPaneWSProcessTab = new javax.swing.JScrollPane();
        jTableWSProcesses = this.getJTableWSProcesses();
        jButtonBackupAll = this.getJButtonBackupAll();
        jButtonPorts = this.getJButtonPorts();
        jButtonEnvMenus = this.getJButtonEnvMenus();
        separatorOtherProcesses = compFactory.createSeparator(bundle.getString("ServerContextPanel.title.processes"));
        jScrollPaneOtherProcessTab = new javax.swing.JScrollPane();
        jTableOtherProcesses = this.getJTableOtherProcesses();
        jButtonTPAManager = this.getJButtonTPAManager();
        jButtonConfigure = this.getJButtonConfigure();

        // The same CellConstraints object is reused for every add call; xy places one cell and
        // xywh spans columns and rows.
        CellConstraints cc = new CellConstraints();

        // 17 columns alternate between component columns (odd) and gap columns (even); column 11
        // is the only growing column. Of the 27 rows, odd rows hold components; rows 17 and 25
        // carry a grow weight so the two tables take the extra height.
        setLayout(new FormLayout(
            new ColumnSpec[] {
                FormFactory.DEFAULT_COLSPEC,
                FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                FormFactory.DEFAULT_COLSPEC,
                FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                FormFactory.DEFAULT_COLSPEC,
                FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                FormFactory.DEFAULT_COLSPEC,
                FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                FormFactory.DEFAULT_COLSPEC,
                FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1),
                FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                FormFactory.MIN_COLSPEC,
                FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                FormFactory.DEFAULT_COLSPEC,
                FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                FormFactory.DEFAULT_COLSPEC
            },
            new RowSpec[] {
                FormFactory.DEFAULT_ROWSPEC,
                FormFactory.LINE_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC,
                FormFactory.LINE_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC,
                FormFactory.LINE_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC,
                FormFactory.LINE_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC,
                FormFactory.LINE_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC,
                FormFactory.LINE_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC,
                FormFactory.PARAGRAPH_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC,
                FormFactory.LINE_GAP_ROWSPEC,
                new RowSpec(RowSpec.TOP, Sizes.DEFAULT, 1),
                FormFactory.LINE_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC,
                FormFactory.LINE_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC,
                FormFactory.LINE_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC,
                FormFactory.LINE_GAP_ROWSPEC,
                new RowSpec(RowSpec.TOP, Sizes.DEFAULT, 1),
                FormFactory.LINE_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC
            }
        ));
        // Black foreground keeps the section title readable regardless of the look and feel's
        // separator color.
        separatorEnvironment.setForeground(Color.black);
        // The separator spans columns 3 to 15, the full width from the first component column to
        // the button column.
        add(separatorEnvironment, cc.xywh(3, 3, 13, 1));
        // The combo spans columns 3 to 13 so the login button can sit in column 15 of the same
        // row.
        add(jComboBoxContext, cc.xywh(3, 5, 11, 1));

        jButtonLogin.setText(bundle.getString("ServerContextPanel.button.login"));
        // The mnemonic is the first character of the localized mnemonic string; an empty string
        // there would make charAt(0) throw.
        jButtonLogin.setMnemonic(bundle.getString("ServerContextPanel.button.login.mnemonic").charAt(0));
        add(jButtonLogin, cc.xy(15, 5));

        jButtonEditContext.setText(bundle.getString("ServerContextPanel.button.context.edit"));
        jButtonEditContext.setMnemonic(bundle.getString("ServerContextPanel.button.context.edit.mnemonic").charAt(0));
        add(jButtonEditContext, cc.xy(3, 7));

        jButtonCreateContext.setText(bundle.getString("ServerContextPanel.button.context.create"));
        jButtonCreateContext.setMnemonic(bundle.getString("ServerContextPanel.button.context.create.mnemonic").charAt(0));
        add(jButtonCreateContext, cc.xy(5, 7));

        jButtonRenameContext.setText(bundle.getString("ServerContextPanel.button.context.rename"));
        jButtonRenameContext.setMnemonic(bundle.getString("ServerContextPanel.button.context.rename.mnemonic").charAt(0));
        add(jButtonRenameContext, cc.xy(7, 7));

        jButtonRemoveContext.setText(bundle.getString("ServerContextPanel.button.context.remove"));
        jButtonRemoveContext.setMnemonic(bundle.getString("ServerContextPanel.button.context.remove.mnemonic").charAt(0));
        add(jButtonRemoveContext, cc.xy(9, 7));

        add(separatorWorkspaces, cc.xywh(3, 9, 13, 1));

        // The label occupies column 3 of row 11, the same row as the filter field, its clear
        // button and the start-all button.
        filterLabel.setText(bundle.getString("ServerContextPanel.workspace.filter"));
        add(filterLabel, cc.xy(3, 11));

        // The filter field spans columns 5 to 12, ending just left of the clear button in column
        // 13.
        add(workspaceFilterText, cc.xywh(5, 11, 8, 1));

        add(workspaceFilterButton, cc.xy(13, 11));

        jButtonStartAll.setText(bundle.getString("ServerContextPanel.button.startall"));
        jButtonStartAll.setMnemonic(bundle.getString("ServerContextPanel.button.startall.mnemonic").charAt(0));
        add(jButtonStartAll, cc.xy(15, 11));

        jScrollPaneWSProcessTab.setViewportView(jTableWSProcesses);
        // The workspace table spans columns 3 to 14 and rows 13 to 17, so Backup All, Ports and
        // Extra menus in column 15 (rows 13, 15, 17) stand beside it.
        add(jScrollPaneWSProcessTab, cc.xywh(3, 13, 12, 5));

        jButtonBackupAll.setText(bundle.getString("ServerContextPanel.button.backupall"));
        jButtonBackupAll.setMnemonic(bundle.getString("ServerContextPanel.button.backupall.mnemonic").charAt(0));
        add(jButtonBackupAll, cc.xy(15, 13));

        // Mnemonic and text for the ports button are set here again, overriding the values the
        // getter used.
        jButtonPorts.setMnemonic(bundle.getString("ServerContextPanel.button.ports.mnemonic").charAt(0));
        jButtonPorts.setText(bundle.getString("ServerContextPanel.button.ports"));
        add(jButtonPorts, cc.xy(15, 15));

        // The extra-menu button gets its localized text here, replacing the fixed label its getter
        // assigned.
        jButtonEnvMenus.setText(bundle.getString("ServerContextPanel.button.extramenue"));
        jButtonEnvMenus.setMnemonic(bundle.getString("ServerContextPanel.button.extramenue.mnemonic").charAt(0));
        add(jButtonEnvMenus, cc.xy(15, 17));

        // Row 21 starts the lower section; rows 19 and 20 are left empty as spacing.
        add(separatorOtherProcesses, cc.xywh(3, 21, 13, 1));

        jScrollPaneOtherProcessTab.setViewportView(jTableOtherProcesses);
        // The other-process table spans columns 3 to 13 and rows 23 to 25, next to the TPA manager
        // (row 23) and configure (row 25) buttons.
        add(jScrollPaneOtherProcessTab, cc.xywh(3, 23, 11, 3));

        jButtonTPAManager.setText(bundle.getString("ServerContextPanel.button.tpamanager"));
        jButtonTPAManager.setMnemonic(bundle.getString("ServerContextPanel.button.tpamanager.mnemonic").charAt(0));
        add(jButtonTPAManager, cc.xy(15, 23));

        jButtonConfigure.setText(bundle.getString("ServerContextPanel.button.configure"));
        jButtonConfigure.setMnemonic(bundle.getString("ServerContextPanel.button.configure.mnemonic").charAt(0));
        // Top alignment keeps the configure button's text at the top of row 25, which grows with
        // the table.
        jButtonConfigure.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        add(jButtonConfigure, cc.xy(15, 25));
    }
    private void initComponentsI18n() {
        new ParameterResourceBundle("de.cynotia.administration.AdminClient", AdminClient.getMe().getLocale());
    }

    /**
     * Localized prefix that marks contexts installed on this machine but missing from the domain's
     * context list; updateContextList prepends it and isContextUnconfigured tests for it.
     */
    private String getUnconfiguredPrefix() {
        return rb.getString("ServerContextPanel.localcontext");
    }

    /**
     * Checks whether both names denote the same context.
     *
     * @return true if the context holders of both names are equal.
     */
    private boolean areContextEqual(String ctx1, String ctx2) {
        // Both names are wrapped in ContextHolder and compared with its equals, so the result
        // follows that class's notion of equality rather than plain string equality.
        return (new ContextHolder(ctx1, false).equals(new ContextHolder(ctx2, false)));
    }

    /**
     * What to do when the update timer has run out.
     */
    @Override
    protected void timerAction() {
        // Runs on each timer tick; it does nothing until a connection with a context manager
        // exists.
        if ((ParentContainer.getConnection() != null)
                && (ParentContainer.getConnection().getContextManager() != null)) {
            // As soon as the selected context reports active, polling stops and the callbacks are
            // registered again, because they were lost while the context was down.
            if (ParentContainer.getConnection().getContextManager().isContextActive(
                    getMyContext())) {
                // Context is up again
                timer.stop();
                // Reattach Callbacks
                RegisterForNotification(getMyContext());
            }
        }
    }

    /**
     * Gets the ServerManager for the currently selected context.
     */
    @Override
    public ServerManager getServerManager() {
        // Creates the ServerManager on first use from the current connection, so this method does
        // not return null; the cast reflects the broader type of the inherited field.
        if (serverManager == null)
            serverManager = new ServerManager(ParentContainer.getConnection());
        return (ServerManager) serverManager;
    }

    /**
     * Gets the name of this class. Used for the GUI Callbacks.
     */
    @Override
    protected String getMyContext() {
        // An empty selection is reported as StatusModel.ContextNone, so callback registration and
        // lookups always get a non-empty name.
        String contextName = getSelectedContextName();
        if (contextName.length() < 1)
            contextName = StatusModel.ContextNone;
        return contextName;
    }

    /**
     * Get the WaitWindow that applies to the current context.
     *
     * @param name
     *            The name of the context to get the Wait Window for
     * @return The Reference to the Wait Window (never null)
     */
    public WaitWindow getWaitWindow(String name) {
        // should decide for which context to make a waitwindow but for the
        // moment just return
        return waitWindow;
    }

    /**
     * This method initializes jScrollPaneOtherProcessTab
     *
     * @return javax.swing.JScrollPane
     */
    private Component getJScrollPaneOtherProcessTab() {
        // Only runs when the field is still null; initComponents normally assigns the scroll pane
        // first, so this lazy path creates one with a white viewport only if called before that.
        if (jScrollPaneOtherProcessTab == null) {
            jScrollPaneOtherProcessTab = new JScrollPane();
            jScrollPaneOtherProcessTab.setViewportView(getJTableOtherProcesses());
            jScrollPaneOtherProcessTab.getViewport().setBackground(
                    Color.white);
        }
        return jScrollPaneOtherProcessTab;
    }

    /**
     * A new renderer per call, so each column owns its instance and no two columns share alignment
     * state.
     */
    private DefaultTableCellRenderer getCenterAlignedCellRenderer() {
        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
        renderer.setHorizontalAlignment(JLabel.CENTER);
        return renderer;
    }

    /**
     * Define the attributes of a process table.
     */
    private SQSSortableJTable getProcessTableLayout(SQSSortableJTable tab,
            boolean isWSProcess) {
        // Installs a fresh ServerTableModel for workspace or other processes and sizes its
        // columns; callers replace the single-selection mode set here with multiple-interval
        // selection afterwards.
        TableCellRenderer comRenderer = null;
        // Setting the model rebuilds the column model, so all column lookups below must follow
        // this call.
        tab.setModel(new ServerTableModel(isWSProcess));
        tab.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Set special cell renderer for the status
        ServerTableRenderer renderer = new ServerTableRenderer();
        // The status column gets the colored start/stop renderer.
        tab.getColumnModel().getColumn(Status).setCellRenderer(renderer);
        // The process number column is kept narrow (50 to 100 pixels) and centered.
        TableColumn col = tab.getColumnModel().getColumn(PNbr);
        col.setMinWidth(50);
        col.setMaxWidth(100);
        col.setPreferredWidth(50);
        col.setCellRenderer(getCenterAlignedCellRenderer());

        // Zero width hides the PID column in the view while its values stay in the model.
        col = tab.getColumnModel().getColumn(PID);
        col.setMinWidth(0);
        col.setMaxWidth(0);
        col.setPreferredWidth(0);
        col.setCellRenderer(getCenterAlignedCellRenderer());

        col = tab.getColumnModel().getColumn(Status);
        col.setMinWidth(80);
        col.setMaxWidth(100);
        col.setPreferredWidth(80);

        // User count is 60 pixels wide (min 60, max 120) in the workspace table; in the other
        // table w is 0, so min, max and preferred are all 0 and the column is hidden.
        col = tab.getColumnModel().getColumn(UserCount);
        int w = 60;
        if (!isWSProcess)
            w = 0;
        col.setMinWidth(w);
        col.setMaxWidth(w * 2);
        col.setPreferredWidth(w);

        // Centered renderer for the user count; a cell value of -1, which getTableRows stores for
        // stopped processes, is shown as "-".
        comRenderer =
                new DefaultTableCellRenderer() {
                    private static final long serialVersionUID = 1016891306453668139L;

                    @Override
                    public Component getTableCellRendererComponent(JTable tab,
                            Object val, boolean isSelected, boolean hasFocus,
                            int row, int col) {
                        setHorizontalAlignment(JLabel.CENTER);
                        // The value is read back from the table as an Integer, so the column must
                        // never hold another type or this cast fails.
                        Integer iCount = (Integer) tab.getValueAt(row, col);
                        if (iCount.intValue() == -1)
                            setText("-");
                        else
                            setText(iCount.toString());
                        return this;
                    }
                };
        col.setCellRenderer(comRenderer);
        // The full process name stays in the model but is hidden; context menus and editors read
        // it to know which process a row belongs to.
        col = tab.getColumnModel().getColumn(ProcessName);
        col.setMinWidth(0);
        col.setMaxWidth(0);
        col.setPreferredWidth(0);
        // The mode column is kept between 80 and 100 pixels.
        col = tab.getColumnModel().getColumn(Mode);
        col.setMaxWidth(100);
        col.setMinWidth(80);
        col.setPreferredWidth(80);
        return tab;
    }

    /**
     * Shows a contextmenu, which helps to interact with the given process on
     * the given coordinates of the table.
     * This method needs the server manager to be initialized before calling.
     *
     * @return the context menu, or null if the row holds no process name.
     */
    private JPopupMenu createServerTabContextMenu(final SQSSortableJTable tab,
            final int rowIndex, final int columnIndex) {

        // rowIndex is the row the user clicked; the full process name in the hidden column
        // identifies the process for every action in this menu.
        String serverName = (String) tab.getValueAt(rowIndex, ProcessName);
        JPopupMenu contextMenu;
        JMenuItem serverItem;
        JMenuItem detailsItem;
        JMenuItem removeServerItem;
        JMenuItem backupServerItem;
        JMenuItem deactivateServerItem;
        JMenuItem prepareServerItem;

        // Rows without a process name produce no menu; both table listeners check for null before
        // showing it.
        if ((serverName == null) || (serverName.length() == 0))
        // nothing selected ..
            return null;

        // All items below are added to this popup; which ones depend on the process's state at the
        // moment the menu is built.
        contextMenu = new JPopupMenu();

        // Clicking the user-count column of a running process shows only a scrollable list of
        // connected users instead of the action menu.
        if (getServerManager().isServerActive(serverName) && (columnIndex == UserCount)) {
            try {
                // The workspace manager is resolved through the name service under the selected
                // context's prefix.
                NSWrapper wrapper =
                        new NSWrapper(ParentContainer.getConnection());
                wrapper.setNamePrefix(getSelectedContextName());
                IPlatoWorkspaceManager mngr =
                        IPlatoWorkspaceManagerHelper.narrow(
                                wrapper.resolveName("PlatoWorkspaceManager"));

                // EnumOpenResources returns resource infos for the process; the list is only read
                // when exactly one entry comes back.
                PROCESSES_RESOURCE_INFO[] procs =
                        mngr.EnumOpenResources(serverName);
                JEditorPane userList = new JEditorPane();
                Vector<String> userV = new Vector<String>();
                userList.setPreferredSize(new Dimension(150, 100));
                userList.setEditable(false);
                String user = "";
                String lineSep = System.getProperty("line.separator");
                // Entries with a count of 0 are skipped; a count of 1 shows just the user name; a
                // count of 3 shows the name followed by two spaces and "(3)".
                if (procs.length == 1) {
                    int max = procs[0].res_info_list.length;
                    String activeUser;
                    for (int i = 0; i < max; i++) {
                        if (procs[0].res_info_list[i].count > 0) {
                            activeUser = procs[0].res_info_list[i].user_name;
                            if (procs[0].res_info_list[i].count > 1)
                                activeUser +=
                                        "  (" +
                                                new Long(
                                                        procs[0].res_info_list[i].count).toString() +
                                                        ")";
                            userV.add(activeUser);
                        }
                    }
                }
                // An empty list shows the localized no-users text; otherwise names are sorted
                // alphabetically and each ends with the platform line separator.
                if (userV.isEmpty())
                    user =
                            rb.getString("ServerContextPanel.table.userlist.nousers");
                else {
                    Collections.sort(userV);
                    Iterator it = userV.iterator();
                    while (it.hasNext())
                        user += (String) it.next() + lineSep;
                }
                // The text is set before the caret so that moving it to 0 scrolls the list to its
                // first user.
                userList.setText(user);
                userList.setCaretPosition(0);
                JScrollPane userPane = new JScrollPane(userList);
                userPane.setPreferredSize(new Dimension(150, 100));
                userPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
                // The pane's name carries the row's display name; it is not shown as a title.
                userPane.setName(
                        "User list of '" +
                                (String) tab.getValueAt(rowIndex, Name) + "'");
                // The scroll pane itself becomes the popup's only component.
                contextMenu.add(userPane);
            } catch (IConstraintViolation e1) {
            } catch (IAccessDenied e1) {
            } catch (IParamError e1) {
            } catch (INotFound e1) {
            } catch (IUnknownError e1) {
            } catch (OrbConnectionException e) {
            }

            // This menu is returned even when a lookup exception left it empty; the callers show a
            // menu only if it has at least one component.
            return contextMenu;
        }

        // The item's name, "start" or "stop", tells the shared listener below which action to run.
        serverItem = new JMenuItem();
        if (getServerManager().isServerActive(serverName)) {
            serverItem.setText(
                rb.getString("ServerContextPanel.table.context.stop"));
            serverItem.setName("stop");
            // Stopping requires an admin logged on to this context; starting is always enabled
            // here.
            serverItem.setEnabled(isAdminLoggedInContext());
        } else {
            serverItem.setText(
                    rb.getString("ServerContextPanel.table.context.start"));
            serverItem.setName("start");
        }
        // The process name and the action are read again when the item is clicked, not when the
        // menu was built.
        serverItem.addActionListener(
                new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        JMenuItem method = (JMenuItem) e.getSource();
                        try {
                            // The wait cursor is shown during the blocking server call and reset
                            // in the finally block on every path.
                            ServerContextPanel.this.setCursor(
                                Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                             // rowIndex was captured when the menu opened; the name is taken from
                             // that row again.
                             String server =
                                     (String) tab.getValueAt(rowIndex, ProcessName);
                            // The name set on the item above selects the action; both sides are
                            // the same string literal.
                            if (method.getName() == "start") {
                                // If startServer reports failure, the cursor is reset before the
                                // modal error dialog so the dialog is not shown under a wait
                                // cursor.
                                if (!getServerManager().startServer(server, 10)) {
                                    ServerContextPanel.this.setCursor(
                                        Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                                    JOptionPane.showMessageDialog(
                                        ParentContainer.getFrame(),
                                        rb.getString("ServerContextPanel.error.process.start", server),
                                        rb.getString("ServerContextPanel.error.process.start.title", server),
                                        JOptionPane.ERROR_MESSAGE);
                                }
                            } else {
                                // Stopping the ManagementServer (any letter case) needs
                                // confirmation; answering No returns without stopping, and the
                                // finally block still restores the cursor.
                                if (server.equalsIgnoreCase("ManagementServer")) {
                                    if (JOptionPane.showConfirmDialog(
                                        ParentContainer.getFrame(),
                                        rb.getString("ServerContextPanel.info.stop.environment.text"),
                                        rb.getString("ServerContextPanel.info.stop.environment.title"),
                                            JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
                                        return;
                                    // Before the management server stops, the parent is told not
                                    // to show its stop message.
                                    ParentContainer.disableStopMessage();
                                }
                                // Other processes are stopped without confirmation.
                                getServerManager().stopServer(server);
                            }
                            // update runs updateAll so both tables show the new state.
                            update();
                        } finally {
                            ServerContextPanel.this.setCursor(
                                Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                        }
                    }
                });
        // The start/stop item is the first entry of every action menu.
        contextMenu.add(serverItem);
        // Only processes for which ContextHelper reports a database get a backup entry; it is
        // enabled when the process is running or enabled.
        if (ContextHelper.hasProcessADatabase(serverName)) {
            backupServerItem = new JMenuItem();
            backupServerItem.setText(
                    rb.getString("ServerContextPanel.table.context.backup"));
            backupServerItem.setEnabled(
                    (getServerManager().isServerActive(serverName))
                            || getServerManager().isServerEnabled(serverName));
            // The listener opens the backup dialog for just this one process.
            backupServerItem.addActionListener(
                    new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            String ServerName =
                                    (String) tab.getValueAt(rowIndex, ProcessName);
                            if (ServerName != null) {
                                // The list holds only the clicked process; serverManager was
                                // created by the getServerManager calls made while building this
                                // menu.
                                List lst = new ArrayList();
                                lst.add(
                                        serverManager.getServerProcess(ServerName));
                                try {
                                    // Any Throwable while building or showing the dialog turns
                                    // into a localized error dialog instead of propagating.
                                    new ServerBackupDialog(ParentContainer,
                                            lst, getSelectedContextName()).setVisible(true);
                                } catch (Throwable e1) {
                                    AdminClient.showErrorDialog(
                                            rb.getString("WorkspacePanel.backup.error.title"),
                                            rb.getString("WorkspacePanel.backup.not.started"));
                                }
                            }
                            // The panel is refreshed even if the row no longer had a process name.
                            update();
                        }
                    });
            contextMenu.add(backupServerItem);
        }

        // The details entry is offered for every process, running or not.
        detailsItem = new JMenuItem();
        detailsItem.setText(
                rb.getString("ServerContextPanel.table.context.details"));
        detailsItem.addActionListener(
                new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        final String ServerName =
                                (String) tab.getValueAt(rowIndex, ProcessName);

                        // The dialog is created and shown on a new thread; the context name is
                        // read when that thread runs.
                        Runnable showDetails = new Runnable() {

                            @Override
                            public void run() {
                                String ctxName = getSelectedContextName();
                                new ServerDetailsDialog(ParentContainer.getFrame(), ParentContainer,
                                    ctxName, ServerName).setVisible(true);

                            }
                        };
                        new Thread(showDetails).start();

                    }
                });
        contextMenu.add(detailsItem);

        // Removing is only enabled for stopped processes and only for an admin logged on to this
        // context.
        removeServerItem = new JMenuItem();
        removeServerItem.setText(
                rb.getString("ServerContextPanel.table.context.process"));
        removeServerItem.setEnabled(
                !getServerManager().isServerActive(serverName)
                        && isAdminLoggedInContext());
        // Running processes get no remove entry at all; the disabled item is only added when the
        // process is stopped.
        if (!getServerManager().isServerActive(serverName)) {
            removeServerItem.addActionListener(
                new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        String ServerName =
                            (String) tab.getValueAt(rowIndex, ProcessName);
                        // Even with the item enabled, removal needs a local domain and a system
                        // admin; otherwise an error dialog explains the restriction.
                        if (ParentContainer.getStatusModel().isLocalDomain()
                            && ParentContainer.getStatusModel().isSystemAdmin()) {
                            // The dialog is told whether this is the last process of its type.
                            ServerRemoveDialog dialog =
                                new ServerRemoveDialog(ParentContainer,
                                    ServerName, getSelectedContextName(),
                                    getServerManager().isLastServerofType(ServerName));
                            dialog.setVisible(true);
                            // The panel is refreshed once the dialog's setVisible call returns.
                            update();
                        } else
                            JOptionPane.showMessageDialog(
                                ParentContainer.getFrame(),
                                rb.getString("ServerContextPanel.error.delete.local.text"),
                                rb.getString("ServerContextPanel.error.delete.local.title"),
                                JOptionPane.ERROR_MESSAGE);
                    }
                });
            contextMenu.add(removeServerItem);
        }

        // Mode items: a prepared process gets activate or deactivate plus possibly
        // remove-configuration; an unprepared one gets only prepare.
        deactivateServerItem = new JMenuItem();
        prepareServerItem = new JMenuItem();
        // For a prepared process, remove-configuration is omitted in the workspace table and for
        // running processes; otherwise it is enabled for a logged-on admin.
        if (getServerManager().isServerPrepared(serverName)) {
            if ((tab == getJTableWSProcesses()) || getServerManager().isServerActive(serverName))
                prepareServerItem = null;
            else {
                prepareServerItem.setText(
                        rb.getString("ServerContextPanel.table.context.modus.config.remove"));
                prepareServerItem.setName("remove");
                prepareServerItem.setEnabled(
                        !getServerManager().isServerActive(serverName)
                                && isAdminLoggedInContext());
            }

            // Enabled processes offer deactivate, disabled ones offer activate; both need an admin
            // logged on to this context.
            if (getServerManager().isServerEnabled(serverName)) {
                deactivateServerItem.setText(
                        rb.getString("ServerContextPanel.table.context.modus.deactivate"));
                deactivateServerItem.setName("deactivate");
                deactivateServerItem.setEnabled(isAdminLoggedInContext());
            } else {
                deactivateServerItem.setText(
                        rb.getString("ServerContextPanel.table.context.modus.activate"));
                deactivateServerItem.setName("activate");
                deactivateServerItem.setEnabled(isAdminLoggedInContext());
            }
        } else {
            // An unprepared process offers prepare and no activate/deactivate entry.
            if (tab != null) {
                prepareServerItem.setText(
                        rb.getString("ServerContextPanel.table.context.modus.config.prepare"));
                prepareServerItem.setName("prepare");
                prepareServerItem.setEnabled(isAdminLoggedInContext());
                deactivateServerItem = null;
            } else {
                prepareServerItem = null;
            }
        }
        // One listener serves both names: "activate" enables the process, anything else disables
        // it.
        if (deactivateServerItem != null) {
            deactivateServerItem.addActionListener(
                new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        JMenuItem method = (JMenuItem) e.getSource();
                        String ServerName =
                            (String) tab.getValueAt(rowIndex, ProcessName);
                        try {
                            ServerContextPanel.this.setCursor(
                                Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                            // The item name chosen above decides between enableServer and
                            // disableServer.
                            if (method.getName() == "activate")
                                getServerManager().enableServer(ServerName);
                            else
                                getServerManager().disableServer(ServerName);
                            // The refresh runs inside the try block so the cursor is restored only
                            // after the tables show the new mode.
                            update();
                        } finally {
                            ServerContextPanel.this.setCursor(
                                Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                        }
                    }
                });
            contextMenu.add(deactivateServerItem);
        }
        // One listener serves prepare and remove-configuration, told apart by the item's name.
        if (prepareServerItem != null) {
            prepareServerItem.addActionListener(
                new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        JMenuItem method = (JMenuItem) e.getSource();
                        String ServerName =
                            (String) tab.getValueAt(rowIndex, ProcessName);
                        try {
                            ServerContextPanel.this.setCursor(
                                Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                            // prepare configures the process with empty strings and the fixed
                            // numeric arguments shown; the other branch removes its configuration.
                            if (method.getName() == "prepare")
                                getServerManager().prepareServer(
                                    ServerName, "", "", -1, 1);
                            else
                                getServerManager().removeServer(ServerName);
                            // For application server processes the connection is told that the
                            // workspace list has changed, so workspace data is fetched again.
                            if (ServerName.startsWith("ApplicationServer"))
                                ParentContainer.getConnection().WorkspaceListInfoHasChanged();
                            update();
                        } finally {
                            ServerContextPanel.this.setCursor(
                                Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                        }
                    }
                });
            contextMenu.add(prepareServerItem);
        }

        // Processes whose name starts with "TPA" get an extra item that starts or stops the TPA
        // service.
        if (serverName.startsWith("TPA")) {
            JMenuItem TPARUNServerItem = new JMenuItem();
            // Without a TPA management interface the item is not added.
            ITPAManagement tpaMng = ParentContainer.getConnection().getPlatoTPAManagement();
            if (tpaMng != null) {
                try {
                    // The label reflects whether the service runs when the menu is built; an
                    // IUnknownError from this query leaves the item out.
                    if(tpaMng.IsRunning()) {
                        TPARUNServerItem.setText(
                            rb.getString("ServerContextPanel.table.context.service.stop"));
                        TPARUNServerItem.setName("stop");
                    } else {
                        TPARUNServerItem.setText(
                            rb.getString("ServerContextPanel.table.context.service.start"));
                        TPARUNServerItem.setName("start");
                    }
                    // Only an admin logged on to this context may start or stop the service.
                    TPARUNServerItem.setEnabled(isAdminLoggedInContext());
                    TPARUNServerItem.addActionListener(
                        new ActionListener() {

                            @Override
                            public void actionPerformed(ActionEvent e) {
                                // The interface is fetched again at click time; if it is gone, the
                                // click does nothing.
                                ITPAManagement tpaMng = ParentContainer.getConnection().getPlatoTPAManagement();
                                if (tpaMng != null) {
                                    JMenuItem method = (JMenuItem) e.getSource();
                                    // Diagnostic output with the action and the clicked cell.
                                    System.out.println(method.getName() + " for row:" + rowIndex + " , col:" + columnIndex);
                                    try {
                                        ServerContextPanel.this.setCursor(
                                            Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                                        // Failures of StartTPAServer or StopTPAServer are only
                                        // printed to standard output; no dialog is shown.
                                        if (method.getName() == "start")
                                            try {
                                                tpaMng.StartTPAServer();
                                            } catch (IAccessDenied e2) {
                                                System.out.println("Start of TPA Service failed!" +
                                                        e2.getLocalizedMessage());
                                            } catch (IParamError e2) {
                                                System.out.println("Start of TPA Service failed!" +
                                                        e2.getLocalizedMessage());
                                            } catch (IConstraintViolation e2) {
                                                System.out.println("Start of TPA Service failed!" +
                                                        e2.getLocalizedMessage());
                                            } catch (IUnknownError e2) {
                                                System.out.println("Start of TPA Service failed!" +
                                                        e2.getLocalizedMessage());
                                            }
                                        else
                                            try {
                                                tpaMng.StopTPAServer();
                                            } catch (IAccessDenied e2) {
                                                System.out.println("Stopping of TPA Service failed!" +
                                                        e2.getLocalizedMessage());
                                            } catch (IParamError e2) {
                                                System.out.println("Stopping of TPA Service failed!" +
                                                        e2.getLocalizedMessage());
                                            } catch (IConstraintViolation e2) {
                                                System.out.println("Stopping of TPA Service failed!" +
                                                        e2.getLocalizedMessage());
                                            } catch (IUnknownError e2) {
                                                System.out.println("Stopping of TPA Service failed!" +
                                                        e2.getLocalizedMessage());
                                            }
                                    } finally {
                                        ServerContextPanel.this.setCursor(
                                            Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                                    }
                                }
                            }
                        });
                    // The item is added only if the running-state query above succeeded.
                    contextMenu.add(TPARUNServerItem);
                } catch (IUnknownError e2) {
                }
            }
        }
        // The finished menu; it may hold only the start/stop and details entries when no other
        // case applied.
        return contextMenu;
    }

    /** This method initializes jTableOtherProcesses */
    private SQSSortableJTable getJTableOtherProcesses() {
        // Created once; the layout helper installs the model and renderers before listeners are
        // attached.
        if (jTableOtherProcesses == null) {
            jTableOtherProcesses = new SQSSortableJTable();
            // getProcessTableLayout returns the same table, so the reassignment only keeps the
            // field pointing at the configured instance.
            jTableOtherProcesses =
                    getProcessTableLayout(jTableOtherProcesses, false);
            // Multiple-interval selection replaces the single selection set in
            // getProcessTableLayout.
            jTableOtherProcesses.setSelectionMode(
                    DefaultListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            jTableOtherProcesses.addMouseListener(
                    new java.awt.event.MouseAdapter() {

                        @Override
                        public void mouseClicked(java.awt.event.MouseEvent e) {
                            // A double click opens the context menu, like the popup trigger; the
                            // click count is also printed.
                            if (e.getClickCount() > 1) {
                                System.out.println(
                                    "Doppelklick - " + getName() + ": " +
                                        e.getClickCount());
                                maybeShowPopup(e);
                            }
                            // Any edit in progress is committed on each click.
                            if (jTableOtherProcesses.isEditing())
                                jTableOtherProcesses.getCellEditor().stopCellEditing();
                        }

                        private void maybeShowPopup(MouseEvent e) {
                            int colIdx;
                            int rowIdx;
                            int dataIdx;
                            JPopupMenu contextMenu;

                            // Only a double click or the platform's popup trigger proceeds; the
                            // listener calls this on press and release because platforms report
                            // the trigger on different events.
                            if ((e.getClickCount() <= 1) && !e.isPopupTrigger())
                                return;
                            // A disabled table shows no menu.
                            if (!jTableOtherProcesses.isEnabled())
                                return;

                            Point p = new Point(e.getX(), e.getY());
                            colIdx = jTableOtherProcesses.columnAtPoint(p);
                            rowIdx = jTableOtherProcesses.rowAtPoint(p);
                            // The clicked view column is mapped to its model index through its
                            // name, so the user-count check in the menu builder works even if
                            // columns were moved.
                            dataIdx =
                                    jTableOtherProcesses.getColumn(
                                        jTableOtherProcesses.getColumnName(colIdx)).getModelIndex();
                            // Clicks below the last row or outside the rows do nothing.
                            if ((rowIdx < 0) ||
                                (rowIdx >= jTableOtherProcesses.getRowCount()))
                                return;
                            // Editing is cancelled before the popup opens.
                            cancelCellEditing();
                            contextMenu =
                                    createServerTabContextMenu(
                                            jTableOtherProcesses, rowIdx, dataIdx);
                            // Null or empty menus are not shown.
                            if ((contextMenu != null) &&
                                (contextMenu.getComponentCount() > 0))
                                contextMenu.show(jTableOtherProcesses, p.x, p.y);
                        }

                        // Cancels instead of committing, so the cell keeps its old value.
                        private void cancelCellEditing() {
                            CellEditor editor =
                                jTableOtherProcesses.getCellEditor();
                            if (editor != null)
                                ((CellEditor) editor).cancelCellEditing();
                        }

                        // Press and release both try the popup; maybeShowPopup filters out events
                        // that are not triggers.
                        @Override
                        public void mousePressed(MouseEvent e) {
                            maybeShowPopup(e);
                        }

                        @Override
                        public void mouseReleased(MouseEvent e) {
                            maybeShowPopup(e);
                        }
                    });
            // Register for changes in the selection of the list
            // When selection changes, updateButtons is called
            jTableOtherProcesses.getSelectionModel().addListSelectionListener(
                    new ListSelectionListener() {

                        @Override
                        public void valueChanged(ListSelectionEvent e) {
                            // Every selection change recomputes the button states.
                            updateButtons();
                        }
                    });
        }
        return jTableOtherProcesses;
    }

    /**
     * This method initializes jTableWSProcesses
     *
     * @return the workspace process table
     */
    private SQSSortableJTable getJTableWSProcesses() {
        // Created once with the workspace model; it uses the same mouse and selection handling as
        // the other process table.
        if (jTableWSProcesses == null) {
            jTableWSProcesses = new SQSSortableJTable();
            jTableWSProcesses = getProcessTableLayout(jTableWSProcesses, true);
            // Multiple-interval selection replaces the single selection set in the layout helper.
            jTableWSProcesses.setSelectionMode(
                    DefaultListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            jTableWSProcesses.addMouseListener(
                    new java.awt.event.MouseAdapter() {

                        @Override
                        public void mouseClicked(java.awt.event.MouseEvent e) {
                            // Double clicks open the same context menu as the popup trigger.
                            if (e.getClickCount() > 1) {
                                System.out.println(
                                    "Doppelklick - " + getName() + ": " +
                                        e.getClickCount());
                                maybeShowPopup(e);
                            }
                            if (jTableWSProcesses.isEditing())
                                jTableWSProcesses.getCellEditor().stopCellEditing();
                        }

                        private void maybeShowPopup(MouseEvent e) {
                            int colIdx;
                            int rowIdx;
                            int dataIdx;
                            JPopupMenu contextMenu;

                            // Only a double click or the popup trigger continues.
                            if ((e.getClickCount() <= 1) && !e.isPopupTrigger())
                                return;
                            if (!jTableWSProcesses.isEnabled())
                                return;

                            Point p = new Point(e.getX(), e.getY());
                            colIdx = jTableWSProcesses.columnAtPoint(p);
                            rowIdx = jTableWSProcesses.rowAtPoint(p);
                            // The model index of the clicked column lets the menu builder detect
                            // clicks in the user-count column.
                            dataIdx =
                                    jTableWSProcesses.getColumn(
                                        jTableWSProcesses.getColumnName(colIdx)).getModelIndex();
                            if ((rowIdx < 0) ||
                                (rowIdx >= jTableWSProcesses.getRowCount()))
                                return;
                            // Cancelling editing first keeps the editor from staying open under
                            // the popup.
                            cancelCellEditing();
                            contextMenu =
                                    createServerTabContextMenu(
                                            jTableWSProcesses, rowIdx, dataIdx);
                            if ((contextMenu != null) &&
                                (contextMenu.getComponentCount() > 0))
                                contextMenu.show(jTableWSProcesses, p.x, p.y);
                        }

                        private void cancelCellEditing() {
                            CellEditor editor = jTableWSProcesses.getCellEditor();
                            if (editor != null)
                                ((CellEditor) editor).cancelCellEditing();
                        }

                        @Override
                        public void mousePressed(MouseEvent e) {
                            maybeShowPopup(e);
                        }

                        @Override
                        public void mouseReleased(MouseEvent e) {
                            maybeShowPopup(e);
                        }
                    });
            // Register for changes in the selection of the list
            // When selection changes, updateButtons is called
            jTableWSProcesses.getSelectionModel().addListSelectionListener(
                    new ListSelectionListener() {

                        @Override
                        public void valueChanged(ListSelectionEvent e) {
                            // Selection changes refresh the button states.
                            updateButtons();
                        }
                    });
        }
        return jTableWSProcesses;
    }

    private JButton getJButtonRenameContext() {
        if (jButtonRenameContext == null) {
            jButtonRenameContext =
                    new JButton(
                            rb.getString("ServerContextPanel.button.context.rename"));
            jButtonRenameContext.setMnemonic(
                    rb.getString("ServerContextPanel.button.context.rename.mnemonic").charAt(
                            0));
            jButtonRenameContext.addActionListener(
                    new java.awt.event.ActionListener() {

                        @Override
                        public void actionPerformed(java.awt.event.ActionEvent e) {
                            // The rename dialog receives only the parent; it works out which
                            // context to rename itself.
                            new ServerContextRenameDialog(ParentContainer).setVisible(true);
                        }
                    });
        }
        return jButtonRenameContext;
    }

    private JButton getJButtonEditContext() {
        if (jButtonEditContext == null) {
            jButtonEditContext =
                    new JButton(
                            rb.getString("ServerContextPanel.button.context.edit"));
            jButtonEditContext.setMnemonic(
                    rb.getString("ServerContextPanel.button.context.edit.mnemonic").charAt(
                            0));
            jButtonEditContext.addActionListener(
                    new java.awt.event.ActionListener() {

                        @Override
                        public void actionPerformed(java.awt.event.ActionEvent e) {
                            // updateButtons sets an empty tooltip for users who may edit and a
                            // view tooltip otherwise, so an empty tooltip here means the dialog
                            // opens editable; a null tooltip opens it read-only.
                            String toolTip = getJButtonEditContext().getToolTipText();
                            boolean editable =
                                    (toolTip != null) && (toolTip.length() == 0);
                            // If the connection has no context yet, the last switched-to context
                            // is set first so the dialog has one to show.
                            if (ParentContainer.getConnection().getServerContext().isEmpty())
                                ParentContainer.getConnection().setServerContext(selectedContext);
                            new ServerContextEditDialog(ParentContainer, editable).setVisible(true);
                        }
                    });
        }
        return jButtonEditContext;
    }

    private JButton getJButtonNewContextLink() {
        if (jButtonNewContextLink == null) {
            jButtonNewContextLink = new JButton(rb.getString(
                    "ServerContextPanel.button.context.link"));
            jButtonNewContextLink.setMnemonic(rb.getString(
                    "ServerContextPanel.button.context.link.mnemonic").charAt(0));
            // Enabled only for a system admin, judged once when the button is created.
            jButtonNewContextLink.setEnabled(
                    ParentContainer.getStatusModel().isSystemAdmin());
            // The action only shows an error message box.
            jButtonNewContextLink.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    JOptionPane.showMessageDialog(ParentContainer.getFrame(),
                            "Service ist noch nicht verfügbar...",
                            "Development in Progress..", JOptionPane.ERROR_MESSAGE);
                }
            });
        }
        return jButtonNewContextLink;
    }

    private JComboBox<ContextHolder> getJComboBoxContext() {
        if (jComboBoxContext == null) {
            // The combo starts with an empty model; updateContextList later replaces the model as
            // a whole.
            jComboBoxContext =
                    new JComboBox(new DefaultComboBoxModel());
            // The same renderer class draws the list cells and, as editor, the closed combo,
            // coloring each context by its active flag.
            jComboBoxContext.setRenderer(new ContextListCellRenderer());
            jComboBoxContext.setEditor(new ContextListCellRenderer());
            // Editable mode makes the combo show the custom editor component instead of the
            // default renderer for the selected item.
            jComboBoxContext.setEditable(true);
            jComboBoxContext.setBorder(LineBorder.createGrayLineBorder());
            // Switching the context logs off any current session, points the connection at the new
            // context, refreshes everything and registers callbacks for it.
            jComboBoxContext.addActionListener(new java.awt.event.ActionListener() {

                        @Override
                        public void actionPerformed(java.awt.event.ActionEvent e) {
                            // Repeated events for the same context, such as those fired when
                            // updateContextList reselects an item, return here without logging
                            // off.
                            if (areContextEqual(selectedContext, getSelectedContextName()))
                                return;
                            // Diagnostic output with the old and new context names.
                            System.out.println("ComboBox Event: '" + e.getActionCommand() +
                                    "' Environment changed from '" + selectedContext +
                                    "' to '" + getSelectedContextName() + "'");
                            // The new name is stored before the refresh, because updateButtons
                            // queries the context manager with this field.
                            selectedContext = getSelectedContextName();
                            if (ParentContainer.getConnection() != null) {
                                // The old session is closed before the connection's context
                                // changes, so a session never belongs to a context other than the
                                // selected one.
                                if (ParentContainer.getConnection().isLogedOn())
                                    ParentContainer.getConnection().logoffContext();
                                ParentContainer.getConnection().setServerContext(selectedContext);
                                // The status model is refreshed so logon and admin flags reflect
                                // the logoff before buttons are recomputed.
                                ParentContainer.getStatusModel().update();
                            }
                            // updateAll rebuilds the list, tables and buttons for the new
                            // selection.
                            updateAll();
                            // Unconfigured contexts exist only locally, so there is nothing to
                            // register callbacks with.
                            if (!isContextUnconfigured())
                                RegisterForNotification(selectedContext);
                        }
                    });
        }
        return jComboBoxContext;
    }

    protected boolean isContextUnconfigured() {
        // Reads the field directly, so this must not be called before the combo exists.
        ContextHolder ctx = (ContextHolder) jComboBoxContext.getSelectedItem();
        // A context is unconfigured when its displayed name starts with the localized prefix; no
        // selection counts as configured.
        if (ctx != null)
            return ctx.name.startsWith(getUnconfiguredPrefix());
        else
            return false;
    }

    private JButton getJButtonCreateContext() {
        if (jButtonCreateContext == null) {
            jButtonCreateContext = new JButton(rb.getString(
                    "ServerContextPanel.button.context.create"));
            jButtonCreateContext.setMnemonic(
                    rb.getString("ServerContextPanel.button.context.create.mnemonic").charAt(0));
            // Initial state for a system admin; updateButtons later also requires a local domain.
            jButtonCreateContext.setEnabled(
                    ParentContainer.getStatusModel().isSystemAdmin());
            // The create dialog is modal or not as it decides; this panel does not refresh after
            // it.
            jButtonCreateContext.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    new ServerContextCreateDialog(ParentContainer).setVisible(true);
                }
            });
        }
        return jButtonCreateContext;
    }

    private JButton getJButtonRemoveContext() {
        if (jButtonRemoveContext == null) {
            jButtonRemoveContext = new JButton(rb.getString(
                    "ServerContextPanel.button.context.remove"));
            jButtonRemoveContext.setMnemonic(
                    rb.getString("ServerContextPanel.button.context.remove.mnemonic").charAt(0));
            // Initial state for a system admin; updateButtons refines this with the local-domain
            // check.
            jButtonRemoveContext.setEnabled(
                    ParentContainer.getStatusModel().isSystemAdmin());
            jButtonRemoveContext.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // An IllegalArgumentException from the dialog's constructor is shown as a
                    // localized error instead of opening the dialog.
                    try {
                        String contextName = getSelectedContextName();
                        new ServerContextDeleteDialog(ParentContainer, contextName).setVisible(true);
                    } catch (IllegalArgumentException e2) {
                        JOptionPane.showMessageDialog(ParentContainer.getFrame(),
                                rb.getString("ServerContextPanel.error.delete.context.text"),
                                rb.getString("ServerContextPanel.error.delete.context.title"),
                                JOptionPane.ERROR_MESSAGE);
                    }
                }
            });
        }
        return jButtonRemoveContext;
    }

    /**
     * This method initializes jButtonLogin
     *
     * @return javax.swing.JButton
     */
    private JButton getJButtonLogin() {
        // Created once; its label follows the logon state through SetButtonText.
        if (jButtonLogin == null) {
            jButtonLogin = new JButton();
            // The field is already assigned, so SetButtonText can set the label and mnemonic on
            // it.
            SetButtonText();
            jButtonLogin.addActionListener(
                    new java.awt.event.ActionListener() {

                        @Override
                        public void actionPerformed(java.awt.event.ActionEvent e) {
                            // One button toggles: logged on means log off, otherwise start the
                            // logon flow without defaults.
                            if (ParentContainer.getStatusModel().isLoggedOn())
                                logoff();
                            else
                                logon(false);
                        }
                    });
            // A single click with the middle mouse button starts logon with useDefault set, passed
            // to the password dialog.
            jButtonLogin.addMouseListener(
                new java.awt.event.MouseAdapter() {
                    @Override
                    public void mouseClicked(java.awt.event.MouseEvent e) {
                        if (e.getButton() == MouseEvent.BUTTON2) {
                            if (e.getClickCount() == 1)
                                if (!ParentContainer.getStatusModel().isLoggedOn())
                                    logon(true);
                        }
                    }
                });
        }
        return jButtonLogin;
    }

    /**
     * Shows log-off text and mnemonic when logged on, otherwise log-on; updateButtons and the
     * logon thread call it after state changes.
     */
    private void SetButtonText() {
        if (ParentContainer.getStatusModel().isLoggedOn()) {
            jButtonLogin.setText(
                    rb.getString("ServerContextPanel.button.logoff"));
            jButtonLogin.setMnemonic(
                    rb.getString("ServerContextPanel.button.logoff.mnemonic").charAt(
                            0));
        } else {
            jButtonLogin.setText(
                    rb.getString("ServerContextPanel.button.login"));
            jButtonLogin.setMnemonic(
                    rb.getString("ServerContextPanel.button.login.mnemonic").charAt(
                            0));
        }
    }

    /*
     * Performs the logon call to the context of the server context drop down
     * list box.
     */
    private void logon(final boolean useDefault) {
        // Logon only starts when no session exists and the selected context is active; the dialog
        // loop then runs on a thread named LogonDialogThread.
        if (!ParentContainer.getStatusModel().isLoggedOn()) {
            ContextHolder selectedContextHolder =
                    (ContextHolder) getJComboBoxContext().getSelectedItem();
            if (selectedContextHolder.active)
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // Everything inside run executes on the background thread, so the password
                        // dialog and wait window are shown from it.
                        String message =
                                rb.getString("ServerContextPanel.info.logon.waittext");
                        // The selected holder is read again on the thread; all attempts in the
                        // loop use this holder.
                        ContextHolder contextHolder =
                                (ContextHolder) getJComboBoxContext().getSelectedItem();
                        String userName = "";
                        String password = "";
                        boolean abort = false;
                        PasswordDialog dlg =
                                null;
                        WaitWindow logonWaitWindow = null;
                        // Retries until a logon succeeds or the user cancels; each retry opens a
                        // new password dialog.
                        do {
                            dlg = new PasswordDialog((AdminClient) ParentContainer,
                                    AdminClient.rb.getString("LOGON_DLG_TITLE"), true,
                                    ParentContainer.getStatusModel().getCurrentDomain(), contextHolder.name, useDefault);
                            // The dialog is prefilled with the last entered values, so after a
                            // failure the user only corrects what was wrong.
                            dlg.setUserPW(userName, password);
                            dlg.setVisible(true);
                            userName = dlg.strUserEntered;
                            password = dlg.strPasswordEntered;
                            abort = dlg.wasCanceled();
                            dlg.dispose();
                            // Cancel or a null user or password ends the thread without a logon.
                            if (abort || (userName == null) || (password == null))
                                return;
                            // Each attempt gets its own wait window; the finally block destroys
                            // it.
                            logonWaitWindow = new WaitWindow(message);
                            try {
                                // Row selections are stored before logon and restored after the
                                // refresh, so the same processes stay selected.
                                getJTableWSProcesses().storeRowSelection();
                                getJTableOtherProcesses().storeRowSelection();
                                // Holding the connection's monitor keeps other code that
                                // synchronizes on it from interleaving with setting the language
                                // and logging on.
                                synchronized (ParentContainer.getConnection()) {
                                    logonWaitWindow.showMe();
                                    // The language argument is applied before logon so the session
                                    // uses it.
                                    ParentContainer.getConnection().setLanguage(
                                            ParentContainer.getArgumentManager().GetArgument("Language"));
                                    ServerContextPanel.this.ParentContainer.getConnection().logonToContext(
                                        contextHolder.name, userName,
                                        password, "3550");
                                }
                                // The whole client is refreshed before the context is recorded as
                                // selected.
                                ServerContextPanel.this.ParentContainer.updateAll();
                                // als Erfolg einordnen
                                ServerContextPanel.this.setSelectedContext(contextHolder.name);
                                // Restores the row selections stored before the logon.
                                getJTableWSProcesses().restoreRowSelection();
                                getJTableOtherProcesses().restoreRowSelection();
                                // A successful logon without admin rights closes the wait window
                                // and shows a warning; the session stays open.
                                if (!isAdminLoggedInContext()) {
                                    logonWaitWindow.hideMe();
                                    showNoAdminWarning();
                                }
                                // Setting abort ends the loop after this successful attempt.
                                abort = true;
                            } catch (OrbConnectionException e) {
                                // The wait window is hidden before the modal error dialog so both
                                // are not shown at once.
                                logonWaitWindow.hideMe();
                                new OrbExceptionDialog(ParentContainer.getFrame(),
                                        rb.getString("ServerContextPanel.error.login.title",
                                                (Object) contextHolder.name), e).setVisible(true);
                                // abort false repeats the loop with the previously entered values.
                                abort = false;
                                // For this one exception ID an EditUserDialog for the entered user
                                // name is built before the next attempt.
                                if (e.getExceptionID() == 1511L) {
                                    // Offer to create the unknown user before retrying
                                    EditUserDialog editUserDialog = new EditUserDialog(ParentContainer.getFrame(), true, null,
                                            contextHolder.name, userName);
                                    if (editUserDialog.isDisplayable()) // built only with the user's details
                                        editUserDialog.setVisible(true);
                                }
                            } catch (Exception e) {
                                logonWaitWindow.hideMe();
                                // Other exceptions are wrapped in an OrbConnectionException with
                                // an unknown-logon-error key so the same error dialog can show
                                // them; the loop then retries.
                                e = new OrbConnectionException("ERR_LOGON_UNKNOWN_ERROR", ParentContainer.getConnection(), e);
                                new OrbExceptionDialog(ParentContainer.getFrame(), rb.getString("ServerContextPanel.error.login.title",
                                        (Object) contextHolder.name), (OrbConnectionException) e).setVisible(true);
                                abort = false;
                            } finally {
                                // Runs after every attempt: the login label follows the new state
                                // and the attempt's wait window is disposed.
                                SetButtonText();
                                logonWaitWindow.destroyMe();
                            }
                        } while (!abort);
                    }
                }, "LogonDialogThread").start();
        }
    }

    /**
     * Logs off only if logged on, refreshes the client, and always resets the login button label.
     */
    private void logoff() {
        if (ParentContainer.getStatusModel().isLoggedOn()) {
            ParentContainer.getConnection().logoffContext();
            ParentContainer.updateAll();
        }
        SetButtonText();
    }

    /**
     * This method initializes jScrollPaneWSProcessTab
     *
     * @return javax.swing.JScrollPane
     */
    private JScrollPane getJScrollPaneWSProcessTab() {
        if (jScrollPaneWSProcessTab == null) {
            jScrollPaneWSProcessTab = new JScrollPane();
            jScrollPaneWSProcessTab.setViewportView(getJTableWSProcesses());
            jScrollPaneWSProcessTab.getViewport().setBackground(Color.white);
        }
        return jScrollPaneWSProcessTab;
    }

    /**
     * Reads the name of the workspace with the given id from the scope.
     */
    public String GetWSNameFromScope(String ctxName, String WsId)
    {
        // No scope manager or no value gives an empty string; a value that is not a String is
        // caught by the cast and also yields an empty string.
        IScopeManager sm = ParentContainer.getConnection().getScopeManager();
        if (sm == null) return "";

        // Example: context "Prod" and id "3" read scope "SQS.Prod.Server" with key
        // "Workspaces:3:WSName".
        Object o = sm.getValueFromScope("SQS." + ctxName + ".Server", "Workspaces:" + WsId + ":WSName");
        if (o == null) return "";

        String sRet = "";
        try { sRet = (String)o; } catch(Exception e) {}
        return sRet;
    }

    /**
     * Read out, if TPA server has to be created TPA application server!
     */
    public String GetTPAFlagFromScope(String ctxName)
    {
        // Reads the CreateTPAServer value of scope "SQS.<context>"; a missing scope manager or
        // value gives an empty string.
        IScopeManager sm = ParentContainer.getConnection().getScopeManager();
        if (sm == null) return "";

        Object o = sm.getValueFromScope("SQS." + ctxName, "CreateTPAServer");
        if (o == null) return "";

        String sRet = "";
        try {
            // A String[] value is scanned: it returns the first entry equal to "create" in any
            // case, or else the last entry. Example: {"x", "Create", "y"} gives "Create"; {"a",
            // "b"} gives "b".
            String sa[] = (String[])o;
            if (sa != null) {
                for(int i = 0; i< sa.length;i++) {
                    sRet = sa[i];
                    if (sRet.compareToIgnoreCase("create") == 0)
                        break;
                }
                // An empty array or an empty last entry falls through to the single-string
                // fallback below.
                if (sRet.length() > 0) return sRet;
            }
        } catch(Exception e) {}
        // fallback, if the value is a single string
        try { sRet = (String)o; } catch(Exception e) {}
        // A plain String value fails the array cast, is caught, and is returned by the fallback
        // cast instead.
        return sRet;
    }

    /**
     * This method initializes jButtonBackupAll
     *
     * @return javax.swing.JButton
     */
    private JButton getJButtonBackupAll() {
        // Created once; its action opens a backup dialog for every process of the selected
        // context.
        if (jButtonBackupAll == null) {
            jButtonBackupAll =
                    new JButton(
                            rb.getString("ServerContextPanel.button.backupall"));
            jButtonBackupAll.setMnemonic(
                    rb.getString("ServerContextPanel.button.backupall.mnemonic").charAt(
                            0));
            jButtonBackupAll.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        // serverManager is used directly and supplies all processes of the
                        // selected context to the dialog.
                        new ServerBackupDialog(ParentContainer, serverManager.getAllServerProcesses(),
                                getSelectedContextName()).setVisible(true);
                    } catch (Throwable e1) {
                        // Any failure while opening the dialog shows the localized
                        // backup-not-started error.
                        AdminClient.showErrorDialog(
                                rb.getString("WorkspacePanel.backup.error.title"),
                                rb.getString("WorkspacePanel.backup.not.started"));
                    }
                }
            });
        }
        return jButtonBackupAll;
    }

    /**
     * This method initializes jButtonBackup
     *
     * @return javax.swing.JButton
     */
    private JButton getJButtonBackup() {
        if (jButtonBackup == null) {
            jButtonBackup =
                    new JButton(
                            rb.getString("ServerContextPanel.button.backup"));
            jButtonBackup.setMnemonic(
                    rb.getString("ServerContextPanel.button.backup.mnemonic").charAt(
                            0));
            jButtonBackup.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                }
            });
        }
        return jButtonBackup;
    }

    /**
     * Created once; it is not placed in the layout, but updateButtons and deaktivateAllButtons set
     * its enabled state.
     */
    private JButton getJButtonActivate() {
        if (jButtonActivate == null) {
            jButtonActivate =
                    new JButton(
                            rb.getString("ServerContextPanel.button.activate"));
            jButtonActivate.setMnemonic(
                    rb.getString("ServerContextPanel.button.activate.mnemonic").charAt(
                            0));
            jButtonActivate.addActionListener(
                new java.awt.event.ActionListener() {

                    @Override
                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        // The prepare dialog opens without a panel reference and without a
                        // preselected process.
                        new ServerPrepareDialog(ParentContainer, null,
                            getSelectedContextName(), null, false).setVisible(true);
                    }
                });
        }
        return jButtonActivate;
    }

    /**
     * This method initializes jButtonCreateProcess
     *
     * @return javax.swing.JButton
     */
    private JButton getJButtonCreateProcess() {
        // The button is only visible when updateButtons finds a license manager process to create.
        if (jButtonCreateProcess == null) {
            // The final local gives the anonymous listener a reference to this panel for the
            // dialog.
            final ServerContextPanel guiComponent = this;
            jButtonCreateProcess =
                    new JButton(
                            rb.getString("ServerContextPanel.button.create"));
            jButtonCreateProcess.setMnemonic(
                    rb.getString("ServerContextPanel.button.create.mnemonic").charAt(
                            0));
            jButtonCreateProcess.addActionListener(
                    new java.awt.event.ActionListener() {

                        @Override
                        public void actionPerformed(java.awt.event.ActionEvent e) {
                            // Creating processes is restricted to a system admin in the local
                            // domain; others get an error dialog.
                            if (ParentContainer.getStatusModel().isLocalDomain() &&
                                    ParentContainer.getStatusModel().isSystemAdmin()) {
                                // The dialog receives this panel, an empty process name and true;
                                // the panel refreshes once setVisible returns.
                                new ServerPrepareDialog(ParentContainer,
                                    guiComponent, getSelectedContextName(), "", true).setVisible(true);
                                updateAll();
                            } else
                                JOptionPane.showMessageDialog(ParentContainer.getFrame(),
                                        rb.getString("ServerContextPanel.error.create.local.text"),
                                        rb.getString("ServerContextPanel.error.create.local.title"),
                                        JOptionPane.ERROR_MESSAGE);
                        }
                    });
        }
        return jButtonCreateProcess;
    }

    private JButton getJButtonConfigure() {
        if (jButtonConfigure == null) {
            jButtonConfigure = new JButton(rb.getString("ServerContextPanel.button.configure"));
            jButtonConfigure.setMnemonic(rb.getString(
                    "ServerContextPanel.button.configure.mnemonic").charAt(0));
            jButtonConfigure.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Preparation runs on a new thread so the progress dialog can update while it
                    // works.
                    new Thread (new StartBGServer()).start();
                }
            });
        }
        return jButtonConfigure;
    }

    /**
     * This method initializes jButtonTPAManager
     *
     * @return javax.swing.JButton
     */
    private JButton getJButtonTPAManager() {
        // Created once; its action opens the TPA configuration dialog, creating the TPA
        // environment first when the scope asks for it.
        if (jButtonTPAManager == null) {
            final ServerContextPanel guiComponent = this;
            jButtonTPAManager =
                    new JButton(
                            rb.getString("ServerContextPanel.button.tpamanager"));
            jButtonTPAManager.setMnemonic(
                    rb.getString("ServerContextPanel.button.tpamanager.mnemonic").charAt(
                            0));
            jButtonTPAManager.addActionListener(
                    new java.awt.event.ActionListener() {

                        @Override
                        public void actionPerformed(java.awt.event.ActionEvent e) {
                            // Without a session the connection is pointed at the selected context,
                            // so the TPA interface is looked up there.
                            if (!ParentContainer.getConnection().isLogedOn())
                                ParentContainer.getConnection().setServerContext(getSelectedContextName());
                            ITPAManagement tpaMngmFactory =
                                    ParentContainer.getConnection().getPlatoTPAManagement();
                            // A missing TPA interface shows a warning and stops.
                            if (tpaMngmFactory == null) {
                                JOptionPane.showMessageDialog(ParentContainer.getFrame(),
                                        "In der Umgebung " + getMyContext() + " steht kein TPA Interface zur Verfügung!",
                                        "TPA Interface missing!", JOptionPane.WARNING_MESSAGE);
                                return;
                            }

                            // A scope flag equal to "create" means the environment must be created
                            // before configuring it.
                            if (GetTPAFlagFromScope(getMyContext()).compareToIgnoreCase("create") == 0) {
                                String errorText = "";
                                try {
                                    // Each declared exception from AddTPAEnvironment becomes a
                                    // message text for the dialog below.
                                    AddTPAEnvironment();
                                } catch (IAccessDenied iace) {
                                    errorText = iace.Text;
                                } catch (IUnknownError iue) {
                                    errorText = rb.getString("ServerContextPanel.error.tpa.creation.nointerface",
                                            iue.Text);
                                } catch (IParamError ipe) {
                                    errorText = rb.getString("ServerContextPanel.error.tpa.creation.wrongparam",
                                            ipe.Text);
                                } finally {
                                    // The check sits in the finally block: after a normal return
                                    // errorText stays empty and execution continues to the dialog;
                                    // after a caught error the message is shown and the handler
                                    // returns.
                                    if (errorText.length() > 0) {
                                        JOptionPane.showMessageDialog(ParentContainer.getFrame(),
                                                errorText,
                                                rb.getString("ServerContextPanel.error.tpa.creation.title"),
                                                JOptionPane.WARNING_MESSAGE);
                                        return;
                                    }
                                }
                            }
                            // The dialog receives this panel so it can report its running state
                            // through setTPAConfigurationDialogRunning.
                            try {
                                TPAConfigurationDialog tpaConfDialog =
                                        new TPAConfigurationDialog(ParentContainer,
                                        getSelectedContextName(), tpaMngmFactory, guiComponent);
                                // Disposing on close releases the dialog each time it is closed.
                                tpaConfDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                                tpaConfDialog.setAlwaysOnTop(false);
                                tpaConfDialog.setVisible(true);
                            } catch (Throwable e1) {
                                // Any failure while opening the dialog is only printed.
                                System.out.println(
                                        "Exception during using 'TPAManagement' dialog: '" + e1.getLocalizedMessage() + "'");
                            }
                        }
                    });
        }
        return jButtonTPAManager;
    }


    /**
     * Created once with a fixed English label; UpdateTPAButtons controls its visibility and
     * enabled state.
     */
    private JButton getJButtonAddTPAEnv() {
        if (jButtonAddTPAEnv == null) {
            final ServerContextPanel guiComponent = this;
            jButtonAddTPAEnv = new JButton("Add TPA");
            jButtonAddTPAEnv.setMnemonic('T');
            jButtonAddTPAEnv.addActionListener(
                    new java.awt.event.ActionListener() {

                        @Override
                        public void actionPerformed(java.awt.event.ActionEvent e) {

                            // Points the connection at the selected context when no session
                            // exists, so the TPA interface comes from that context.
                            if (!ParentContainer.getConnection().isLogedOn())
                                ParentContainer.getConnection().setServerContext(getSelectedContextName());

                            String errorText = "";
                            try {
                                // The declared exceptions become fixed English messages shown
                                // below.
                                AddTPAEnvironment();
                            } catch (IAccessDenied iace) {
                                errorText = iace.Text;
                            } catch (IUnknownError iue) {
                                errorText = "Interface 'CreateTPAEnvironment' not available: '" + iue.Text + "'";
                            } catch (IParamError ipe) {
                                errorText = "Parameter error: '" + ipe.Text + "'";
                            } finally {
                                // Checked in finally: an empty errorText means creation returned
                                // normally and the handler simply ends.
                                if (errorText.length() > 0) {
                                    JOptionPane.showMessageDialog(ParentContainer.getFrame(),
                                            errorText, "TPA creation failed", JOptionPane.WARNING_MESSAGE);
                                    return;
                                }
                            }
                        }
                    });
        }
        return jButtonAddTPAEnv;
    }

    /**
     * This method initializes jButtonStopAll
     *
     * @return javax.swing.JButton
     */
    private JButton getJButtonStopAll() {
        // Created once; updateButtons keeps it hidden and disabled, and the start/stop button
        // carries the same stop-all logic.
        if (jButtonStopAll == null) {
            jButtonStopAll =
                    new JButton(
                            rb.getString("ServerContextPanel.button.stopall"));
            jButtonStopAll.setMnemonic(
                    rb.getString("ServerContextPanel.button.stopall.mnemonic").charAt(
                            0));
            jButtonStopAll.addActionListener(
                    new java.awt.event.ActionListener() {

                        @Override
                        public void actionPerformed(java.awt.event.ActionEvent e) {
                            // Only a system admin may stop the whole environment, and only after
                            // confirming; others get an error dialog.
                            if (ParentContainer.getStatusModel().isSystemAdmin()) {
                                if (JOptionPane.showConfirmDialog(ParentContainer.getFrame(),
                                        rb.getString("ServerContextPanel.info.stop.environment.text"),
                                        rb.getString("ServerContextPanel.info.stop.environment.title"),
                                        JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
                                    return;
                                // The stop message is turned off before anything is stopped.
                                ParentContainer.disableStopMessage(); // switches off modal message box during stopping Env.
                                // If the ManagementServer is already down the session is closed
                                // before the forced stop.
                                if (!getServerManager().isServerActive(
                                        "ManagementServer")) {
                                    // management server down -> log off
                                    logoff();
                                }
                                // ForceStopContext stops the context as a whole, after which the
                                // panel is refreshed.
                                getServerManager().ForceStopContext();
                                updateAll(); // Server Off
                            } else
                                JOptionPane.showMessageDialog(ParentContainer.getFrame(),
                                        rb.getString("ServerContextPanel.error.delete.local.text"),
                                        rb.getString("ServerContextPanel.error.delete.local.title"),
                                        JOptionPane.ERROR_MESSAGE);
                        }
                    });
        }
        return jButtonStopAll;
    }

    /**
     * This method initializes jButtonStartAll
     *
     * @return javax.swing.JButton
     */
    private JButton getJButtonStartAll() {
        // One button starts the environment when the ManagementServer is down and stops it when it
        // is up.
        if (jButtonStartAll == null) {
            jButtonStartAll = new JButton();
            // The field is already assigned, so the label can be set from the current server
            // state.
            setStartStopButton();
            jButtonStartAll.addActionListener(
                    new java.awt.event.ActionListener() {

                        @Override
                        public void actionPerformed(java.awt.event.ActionEvent e) {
                            try {
                                ServerContextPanel.this.setCursor(
                                    Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                                // Starting only needs the ManagementServer; the panel refreshes
                                // only if startServer reports success.
                                if (!getServerManager().isServerActive("ManagementServer")) {
                                    // startServer is called with 0 here, unlike the 10 used from
                                    // the context menu.
                                    if (getServerManager().startServer("ManagementServer", 0))
                                        updateAll(); // Server On
                                } else {
                                    // The stop branch repeats the stop-all logic: system admin
                                    // only, with confirmation, disabling the stop message and
                                    // forcing the context down.
                                    if (ParentContainer.getStatusModel().isSystemAdmin()) {
                                        if (JOptionPane.showConfirmDialog(ParentContainer.getFrame(),
                                                rb.getString("ServerContextPanel.info.stop.environment.text"),
                                                rb.getString("ServerContextPanel.info.stop.environment.title"),
                                                JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
                                            return;
                                        ParentContainer.disableStopMessage(); // switches off modal message box during stopping Env.
                                        if (!getServerManager().isServerActive(
                                                "ManagementServer")) {
                                            // management server down -> log off
                                            logoff();
                                        }
                                        getServerManager().ForceStopContext();
                                        updateAll(); // Server Off
                                    } else
                                        JOptionPane.showMessageDialog(ParentContainer.getFrame(),
                                                rb.getString("ServerContextPanel.error.delete.local.text"),
                                                rb.getString("ServerContextPanel.error.delete.local.title"),
                                                JOptionPane.ERROR_MESSAGE);
                                }
                            } finally {
                                // In every case, including a declined confirmation, the label is
                                // recomputed and the cursor restored.
                                setStartStopButton();
                                ServerContextPanel.this.setCursor(
                                        Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                            }
                        }
                    });
        }
        return jButtonStartAll;
    }

    /**
     * The label defaults to start-all and switches to stop-all while the ManagementServer is
     * active.
     */
    private void setStartStopButton() {
        // Text and mnemonic are reset together so they never belong to different actions.
        jButtonStartAll.setText(rb.getString("ServerContextPanel.button.startall"));
        jButtonStartAll.setMnemonic(rb.getString("ServerContextPanel.button.startall.mnemonic").charAt(0));
        try {
            // A NullPointerException during this query leaves the start label in place.
            if (getServerManager().isServerActive("ManagementServer")) {
                jButtonStartAll.setText(rb.getString("ServerContextPanel.button.stopall"));
                jButtonStartAll.setMnemonic(rb.getString("ServerContextPanel.button.stopall.mnemonic").charAt(0));
            }
        } catch (NullPointerException e) {
        }
    }

    /**
     * This method initializes jButtonDeactivate
     *
     * @return javax.swing.JButton
     */
    private JButton getJButtonDeactivate() {
        // Created once; it is not placed in the layout, and only its enabled state is changed
        // elsewhere.
        if (jButtonDeactivate == null) {
            jButtonDeactivate =
                    new JButton(
                            rb.getString("ServerContextPanel.button.deactivate"));
            jButtonDeactivate.setMnemonic(
                    rb.getString("ServerContextPanel.button.deactivate.mnemonic").charAt(
                            0));
            jButtonDeactivate.addActionListener(
                    new java.awt.event.ActionListener() {

                        @Override
                        public void actionPerformed(java.awt.event.ActionEvent e) {
                            String serverName = "";
                            String contextName = getSelectedContextName();
                            // ctlParam fills the placeholders of the confirmation and result
                            // messages with the process and context names.
                            Object[] ctlParam =
                                    new Object[] { serverName, contextName };

                            int answer =
                                    JOptionPane.showConfirmDialog(ParentContainer.getFrame(),
                                            rb.getString("ServerContextPanel.info.delete.confirm.text",
                                                    ctlParam),
                                            rb.getString("ServerContextPanel.info.delete.confirm.title",
                                                    ctlParam), JOptionPane.OK_CANCEL_OPTION,
                                            JOptionPane.INFORMATION_MESSAGE);
                            // After OK the removal result chooses between the success and the
                            // error message.
                            if (answer == JOptionPane.OK_OPTION) {
                                if (getServerManager().removeServer(serverName))
                                    JOptionPane.showMessageDialog(ParentContainer.getFrame(),
                                            rb.getString("ServerContextPanel.info.delete.success.text",
                                                    ctlParam),
                                            rb.getString("ServerContextPanel.info.delete.success.title",
                                                    ctlParam), JOptionPane.INFORMATION_MESSAGE);
                                else
                                    JOptionPane.showMessageDialog(ParentContainer.getFrame(),
                                            rb.getString("ServerContextPanel.error.delete.text",
                                                    ctlParam),
                                            rb.getString("ServerContextPanel.error.delete.title",
                                                    ctlParam), JOptionPane.INFORMATION_MESSAGE);
                            }
                        }
                    });
        }
        return jButtonDeactivate;
    }

    /**
     * This method initializes jButtonPorts
     *
     * @return javax.swing.JButton
     */
    private JButton getJButtonPorts() {
        // Created once; its action opens the port range dialog for the selected context.
        if (jButtonPorts == null) {
            jButtonPorts = new JButton(rb.getString("ServerContextPanel.button.ports"));
            jButtonPorts.setMnemonic(rb.getString("ServerContextPanel.button.ports").charAt(0));
            jButtonPorts.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // The system-admin flag is handed to the dialog as its isValid argument.
                    boolean isValid = ParentContainer.getStatusModel().isSystemAdmin();
                    new PortrangeDialog(ParentContainer, getSelectedContextName(), isValid).setVisible(true);
                }
            });
        }
        return jButtonPorts;
    }

    /*
     * Shows the Extra Menu Dialog in its own thread.
     */
    private JButton getJButtonEnvMenus() {
        // Created with a fixed label, which initComponents replaces with the localized one.
        if (jButtonEnvMenus == null) {
            jButtonEnvMenus = new JButton("Extramenüs...");
            jButtonEnvMenus.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // The dialog runs on an SQSThread named WorkspaceUserDefinedMenusThread, so
                    // the button's handler returns at once.
                    new SQSThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Each interface exception is shown with its own Text under the
                                // generic error title.
                                new EnvUserDefinedMenusDialog((AdminClient) ParentContainer).setVisible(true);
                            } catch (IParamError e) {
                                AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
                            } catch (IConstraintViolation e) {
                                AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
                            } catch (IAccessDenied e) {
                                AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
                            } catch (INotFound e) {
                                AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
                            } catch (INoPrivilege e) {
                                AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
                            } catch (IFatalError e) {
                                AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
                            } catch (IInvalidObjectReference e) {
                                AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
                            } catch (ITransactionRolledback e) {
                                AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
                            } catch (IUnknownError e) {
                                AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
                            } catch (IBadInvocationOrder e) {
                                AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
                            } catch (NO_PERMISSION e) {
                                // A CORBA NO_PERMISSION has no Text field, so the localized
                                // no-permission message is shown instead.
                                AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"),
                                        AdminClient.rb.getString("ERR_NO_PERMISSION"));
                            }
                        }
                    }, "WorkspaceUserDefinedMenusThread").start();
                }
            });
        }
        return jButtonEnvMenus;
    }

    /**
     * Selects the context with the passed name, if it is not already chosen and
     * is in the list of contexts.
     *
     * @param contextName
     *            The name of the context to select.
     */
    protected void setSelectedContext(String contextName) {
        // Returns at once when the same context is already selected, which keeps the combo
        // listener from switching and logging off.
        if (areContextEqual(contextName, getSelectedContextName()))
            return; // already chosen

        // Linear search over the combo items, compared through ContextHolder equality.
        int max = getJComboBoxContext().getItemCount();
        for (int i = 0; i < max; i++) {
            ContextHolder ctx = getJComboBoxContext().getItemAt(i);
            if (areContextEqual(ctx.name, contextName)) {
                // setSelectedIndex fires the combo's action listener, which switches the
                // connection to this context.
                getJComboBoxContext().setSelectedIndex(i);
                break;
            }
        }
    }

    /**
     * Selects the process with the passed name in the passed table, if it is
     * in the list of processes. If the row is out of range, the buttons are
     * updated instead.
     *
     * @param serverName
     *            The process name to select. Null leaves the selection unchanged.
     */
    private void setSelectedServerName(int row, String serverName, SQSSortableJTable tab) {
        // An out-of-range row triggers a button update instead of a selection; a null name returns
        // after the range check without selecting anything.
        int old;
        int newRow;
        String oldName;

        old = tab.getRowCount();
        // Example: with 4 rows, row -1 or 4 only updates the buttons.
        if ((row <= -1) || (row >= old)) {
            updateButtons();
            return;
        }
        // The row is looked up in the model, and the found model index is later passed to
        // setRowSelectionInterval.
        oldName = (String) tab.getModel().getValueAt(row, ProcessName);
        if (serverName == null)
            return;
        // If the row still holds the same process it is reselected; otherwise every model row is
        // searched for the name.
        if (serverName.equals(oldName))
            newRow = row;
        else {
            newRow = -1;
            // The first row whose process name matches wins; no match leaves newRow at -1 and the
            // selection unchanged.
            for (int i = 0; i < old; i++) {
                oldName =
                        (String) tab.getModel().getValueAt(i, ProcessName);
                if (serverName.equals(oldName)) {
                    newRow = i;
                    break;
                }
            }
        }
        // Selecting a single row fires the selection listener, which updates the buttons.
        if (newRow > -1)
            tab.setRowSelectionInterval(newRow, newRow);
    }

    /**
     * Gets the context name that is currently selected.
     *
     * @return currently selected context name.
     */
    private String getSelectedContextName() {
        // Returns the undecorated name of the selected holder, or an empty string when nothing is
        // selected.
        ContextHolder contextHolder =
                (ContextHolder) getJComboBoxContext().getSelectedItem();
        if (contextHolder != null)
            return contextHolder.undecoratedName;
        else
            return "";
    }

    /**
     * Public access to the selected context name.
     */
    public String getSelectedEnvName() {
        return getSelectedContextName();
    }

    /**
     * Clamps only the upper end: with 5 items index 7 becomes 4; negative values are passed on
     * unchanged.
     */
    private void setSelectedContextIndex(int index) {
        int max = getJComboBoxContext().getItemCount();
        if (index >= max)
            index = max - 1;
        getJComboBoxContext().setSelectedIndex(index);
    }

    /**
     * -1 when nothing is selected.
     */
    private int getSelectedContextIndex() {
        return getJComboBoxContext().getSelectedIndex();
    }

    /**
     * This method deaktivates all buttons! Must only be used in the case of an
     * inizialisation.
     */
    private void deaktivateAllButtons() {
        // Each getter creates its button if needed, so this also works before initComponents has
        // run.
        getJButtonActivate().setEnabled(false);
        getJButtonBackup().setEnabled(false);
        getJButtonBackupAll().setEnabled(false);
        // The create-process button is hidden rather than disabled.
        getJButtonCreateProcess().setVisible(false);
        getJButtonConfigure().setEnabled(false);
        getJButtonDeactivate().setEnabled(false);
        getJButtonLogin().setEnabled(false);
        getJButtonStopAll().setEnabled(false);
        getJButtonStartAll().setEnabled(false);
        getJButtonTPAManager().setEnabled(false);
    }

    /**
     * @return boolean This method return true if an admin user is logged on
     *         to the selected context
     */
    private boolean isAdminLoggedInContext() {
        // True only for an admin user logged on to the selected context; the names are compared
        // with String.equals, not areContextEqual. Example: admin logged on to "A" while "B" is
        // selected gives false.
        if (ParentContainer.getStatusModel().isAdminUserLoggedOn() &&
                getSelectedContextName()
                        .equals(ParentContainer.getStatusModel().getCurrentServerContext()))
            return true;
        return false;
    }

    /*
     * Tells the user, that for a correct work within the selected context
     * an admin logon has to be initiated.
     */
    private void showNoAdminWarning() {
        // Shown after a logon without admin rights; the session is kept.
        JOptionPane.showMessageDialog(ParentContainer.getFrame(),
            rb.getString("ServerContextPanel.info.logon.noadmin.text"),
            rb.getString("ServerContextPanel.info.logon.noadmin.title"), JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Updates Panel after the connection has changed.
     */
    private void connectionChanged() {
        // Synchronized on the panel so a rebuild does not overlap with the synchronized refresh
        // methods.
        synchronized (this) {
            // first unregister from notification
            UnregisterFromNotification();
            // Nulling these fields makes their getters create new instances during initialize; the
            // other process table is not nulled and is reused.
            jComboBoxContext = null;
            jTableWSProcesses = null;
            jScrollPaneWSProcessTab = null;

            // Managers are recreated for the new connection before initialize refreshes with them.
            createManager();
            // updateAll has already stored the new ORB before calling here, so the updateAll
            // inside initialize sees no change and does not rebuild again.
            initialize();
            // Stores the ORB once more after the rebuild.
            checkORB = ParentContainer.getConnection().getORB();
        }
    }

    /**
     * Check and handle changes in the context connections. When the running
     * state has changed, it is also fetched again.
     */
    private void updateContextStatus() {
        // Compares the active flag cached in the selected holder with the context manager's
        // current answer.
        ContextHolder ctx = (ContextHolder)getJComboBoxContext().getSelectedItem();
        if (ctx != null) {
            // A change in the running state reloads the whole list so holders carry fresh flags.
            boolean active = contextManager.isContextActive(ctx.name);
            if (ctx.active != active)
                // Active state changed, reread list
                updateContextList();
        }
    }

    /** Updates the server status. */
    synchronized private void updateContext() {
        // Selections are stored first because reloading the models clears them.
        getJTableWSProcesses().storeRowSelection();
        getJTableOtherProcesses().storeRowSelection();
        // The manager fetches fresh process state before the models read from it.
        if (getServerManager() != null)
            getServerManager().update();
        // Each model rebuilds its rows through getTableRows.
        ServerTableModel workspaceStm = (ServerTableModel) getJTableWSProcesses().getModel();
        workspaceStm.update();
        ServerTableModel otherStm = (ServerTableModel) getJTableOtherProcesses().getModel();
        otherStm.update();
        // Restores the selections stored above.
        getJTableWSProcesses().restoreRowSelection();
        getJTableOtherProcesses().restoreRowSelection();
    }

    /**
     * Enables/disables all buttons depending on the rights of the user and
     * the state of the selected context.
     */
    synchronized private void updateButtons() {
        // Without a server manager every button is disabled or hidden.
        if (getServerManager() == null) {
            deaktivateAllButtons();
            return;
        }

        // The selected holder decides whether logon is possible: login is enabled only for a
        // selected, active context.
        ContextHolder contextItem = (ContextHolder) getJComboBoxContext().getSelectedItem();
        boolean isSystemAdmin =
                ParentContainer.getStatusModel().isSystemAdmin();
        boolean isAdminLoggedIn = isAdminLoggedInContext();
        boolean isLocaldomain = ParentContainer.getStatusModel().isLocalDomain();
        boolean isLoggedOn = ParentContainer.getStatusModel().isLoggedOn();

        // The login label is refreshed before enabled states are set.
        SetButtonText();

        /* Login */
        getJButtonLogin().setEnabled(
                (contextItem != null)
                        && contextItem.active);
        // Extra menus need a session.
        getJButtonEnvMenus().setEnabled(isLoggedOn);

        // Buttons wo ein evtl. Logon nicht reicht!
        getJButtonCreateContext().setEnabled(isLocaldomain && isSystemAdmin);
        // Creating and removing contexts need a system admin in the local domain.
        getJButtonRemoveContext().setEnabled(isLocaldomain && isSystemAdmin);

        // Renaming needs a session and admin rights, either globally or in this context.
        getJButtonRenameContext().setEnabled(
            (isSystemAdmin || isAdminLoggedIn) && isLoggedOn);

        /* Admins may edit the context, all others only view it */
        if ((isSystemAdmin || isAdminLoggedIn) && isLoggedOn) {
            // An empty tooltip is the signal the edit button's listener reads to open the dialog
            // in editable mode.
            getJButtonEditContext().setToolTipText("");
        } else {
            getJButtonEditContext().setToolTipText(
                    rb.getString("ServerContextPanel.button.context.view.tooltip"));
        }
        // The label stays "edit" for all users; the tooltip alone tells viewers that they can only
        // look.
        getJButtonEditContext().setText(
                rb.getString("ServerContextPanel.button.context.edit"));
        jButtonEditContext.setMnemonic(rb.getString(
                "ServerContextPanel.button.context.edit.mnemonic").charAt(0));
        // Editing or viewing is always possible.
        getJButtonEditContext().setEnabled(true);

        // Backup Button Reihe!
        getJButtonBackupAll().setEnabled(isAdminLoggedIn);

        // Start/Stop of global Context
        boolean isContextActive = contextManager.isContextActive(selectedContext);
        // The separate stop-all button stays hidden; the start-all button toggles between start
        // and stop.
        getJButtonStopAll().setVisible(false);
        getJButtonStopAll().setEnabled(false);
        getJButtonStartAll().setVisible(true);


        // Einstellen der Button Beschriftung für Start/Stop Management Server
        getJButtonStartAll().setEnabled((!isContextActive && isSystemAdmin) || (isContextActive && isAdminLoggedIn));

        // When the context is down a system admin may start it; when it is up only an admin logged
        // on to it may stop it. Example: context down, plain user logged on gives disabled.
        setStartStopButton();

        // Local system administration options which depends on a context configuratin
        if (isSystemAdmin && isAdminLoggedIn) {
            // offer process creation if the License Manager is missing on Windows
            boolean enablePlus = false;
            // Only a process of type LM on Windows can set enablePlus; it does so when its first
            // instance, named by buildServerName with number 1, is missing or unprepared.
            for (ContextHelper.Server server : ContextHelper.Server.values()) {
                String serverName = ContextHelper.buildServerName(
                        server.getExeName(), 1);
                // Example: on Windows, with the LM process numbered 1 absent, enablePlus becomes
                // true and the loop stops.
                if (!server.getServerType().equals("AS")
                        && !server.getServerType().equals("TPA")
                        && !server.getServerType().equals("API")
                        && !server.getServerType().equals("IMP_XML")
                        && (!getServerManager().isServerExisting(serverName)
                                || !getServerManager().isServerPrepared(serverName))
                        && server.getServerType().equals("LM") && ContextHelper.isWindows) {
                    enablePlus = true;
                    break;
                }
            }

            // The create button is shown only in the local domain when such a process is missing.
            getJButtonCreateProcess().setVisible(isLocaldomain && enablePlus);
            // The configure button appears, enabled, only for unconfigured local contexts; the
            // same happens in the non-admin branch.
            getJButtonConfigure().setVisible(isContextUnconfigured());
            getJButtonConfigure().setEnabled(isContextUnconfigured());
            // The activate button is enabled for a local-domain admin.
            getJButtonActivate().setEnabled(isLocaldomain);
        } else {
            // Without both system-admin and context-admin rights, process creation, activation and
            // stop-all are unavailable.
            getJButtonCreateProcess().setVisible(false);
            getJButtonActivate().setEnabled(false);
            getJButtonStopAll().setEnabled(false);
            // Unconfigured contexts can be configured by any user, since only the configure button
            // depends on this check here.
            getJButtonConfigure().setVisible(isContextUnconfigured());
            getJButtonConfigure().setEnabled(isContextUnconfigured());
        }

        // TPA buttons are recomputed last.
        UpdateTPAButtons();
    }

    /**
     * Decides visibility and enabled state of the add-TPA and TPA-manager buttons from the TPA
     * installation, the scope flag, the admin rights and the dialog flag.
     */
    private void UpdateTPAButtons() {
        // TPA Environment
        boolean isSystemAdmin =
                ParentContainer.getStatusModel().isSystemAdmin();
        // Rights are read again here because this method is also called directly after creating a
        // TPA environment.
        boolean isAdminLoggedIn = isAdminLoggedInContext();
        boolean isTPAEnv = false;
        boolean f_HasTPAssembly = false;
        // The TPA interface is queried only while the ManagementServer runs; any exception leaves
        // both flags false.
        try { // If tpa environment exists, the interface is asked!
            // serverManager is used directly; updateButtons has created it before calling here.
            if (serverManager.isServerActive("ManagementServer")) {
                ITPAManagement tpaMgmtBase = ParentContainer.getConnection().getPlatoTPAManagement();
                // Two flags: whether the TPA software is installed, and whether an environment for
                // it already exists.
                f_HasTPAssembly = tpaMgmtBase.IsTPAInstalled();
                isTPAEnv = tpaMgmtBase.ExistTPAEnvironment();
            }
        } catch (Exception tpaE) {  // tpa not available
        }
        // Button sichtbar machen, wenn die Umgebung neu ist, bzw. nicht automatisch angelegt wurde!
        // und nur die Admins darf diese Option wählen!
        final boolean tpaCreateAllowed = (GetTPAFlagFromScope(getMyContext()).compareToIgnoreCase("create") != 0);

        // Adding is offered only when the scope does not ask for automatic creation, no
        // environment exists and the software is installed.
        getJButtonAddTPAEnv().setVisible(tpaCreateAllowed && !isTPAEnv && f_HasTPAssembly);
        // Enabled for admins while no configuration dialog is open.
        getJButtonAddTPAEnv().setEnabled(
                !(isTPAConfigurationDialogRunning) && (isSystemAdmin || isAdminLoggedIn));
        // Definition, ab wann der TPA Manager sichtbar ist
        getJButtonTPAManager().setVisible(isTPAEnv || f_HasTPAssembly);
        // The manager is disabled while adding is both offered and enabled, so an environment must
        // be created first. Example: installed, no environment, flag not "create", admin logged
        // on: add is offered, the manager stays disabled.
        getJButtonTPAManager().setEnabled(
                !(getJButtonAddTPAEnv().isEnabled() && getJButtonAddTPAEnv().isVisible()) &&
                        !(isTPAConfigurationDialogRunning) &&
                        f_HasTPAssembly && (isSystemAdmin || isAdminLoggedIn));
    }

    /**
     * Updates the active/inactive state and list of contexts.
     */
    synchronized private void updateContextList() {
        // Without a context manager the list cannot be loaded, so only the login button is
        // disabled.
        if (contextManager == null) {
            getJButtonLogin().setEnabled(false);
            return;
        }
        // Both the item and the index are kept to reselect the same context after the model is
        // replaced.
        ContextHolder oldContext = (ContextHolder) getJComboBoxContext().getSelectedItem();
        int oldIndex = getJComboBoxContext().getSelectedIndex();

        // Refreshes the context manager's data before the list is read.
        contextManager.updateAll();
        // First refill the list
        DefaultComboBoxModel comboBoxModel = new DefaultComboBoxModel();
        // The domain's contexts come first in the new model.
        List<ContextHolder> contexts = contextManager.getAllContexts();
        // An empty list adds nothing, and the installed contexts below may still be added.
        if (contexts.size() > 0)
            for (ContextHolder cHolder: contexts)
                comboBoxModel.addElement(cHolder);

        // Now add the unconfigured contexts (local contexts, which are not integrated into this domain!)
        ContextHelper helper = new ContextHelper(ParentContainer.getConnection());
        // Local contexts are added only if they belong to no domain or to the current one.
        String curDomain =
                ParentContainer.getStatusModel().getCurrentDomain();
        // Installed contexts are read from local context files, keyed by context name.
        Map<String, File> ctxFiles = ContextHelper.getInstalledContexts();
        // Each installed context is checked against the domain list via ContextHolder equality.
        for (final Map.Entry<String, File> en: ctxFiles.entrySet()) {
            // A holder built from the file's key, used only for the comparison and for its
            // undecorated name.
            ContextHolder dummyCtx = new ContextHolder(en.getKey(), false);
            boolean ctxFound = false;
            // A match means the context is already listed as configured.
            for (ContextHolder ch: contexts)
                if (ch.equals(dummyCtx)) {
                    ctxFound = true;
                    break;
                }
            // Context not yet part of the domain's context list
            if (!ctxFound) {
                // Parsing the file yields the domain the context belongs to.
                File f = en.getValue();
                // check recovery for invalid files
                try {
                    // A missing file raises FileNotFoundException, which skips this context with a
                    // printed message.
                    helper.parseEnvFile(f);
                    String contextDomain = helper.getDomainName();
                    // An empty domain name or the current domain qualifies the context.
                    if ((contextDomain.equals("")) ||
                            (contextDomain.equals(curDomain))) {
                        // add as unconfigured context
                        String contextName =
                                getUnconfiguredPrefix() + dummyCtx.undecoratedName;
                        // The prefixed name marks the entry as unconfigured for
                        // isContextUnconfigured.
                        comboBoxModel.addElement(new ContextHolder(contextName, false));
                    }
                } catch (FileNotFoundException e) {
                    // Diagnostic output for a context whose file is no longer readable.
                    System.out.println("Reading context file failed: '" + dummyCtx + "' not longer valid!");
                }
            }
        }

        // The finished model replaces the old one in one step, so listeners never see a
        // half-filled list.
        getJComboBoxContext().setModel(comboBoxModel);
        // With no previous selection the command-line ServerContext argument is tried instead.
        if (oldContext == null) {
            // Only a non-empty argument is used.
            String argc = ArgumentManager.get().GetArgument("ServerContext");
            if ((argc != null) && (argc.length() > 0)) {
                oldContext = new ContextHolder(argc, false);
            }
        }
        // The previous context is reselected by equality; the resulting action event returns early
        // in the combo listener because the context is unchanged.
        if (oldContext != null) {
            // Reselect the previous context
            int max = comboBoxModel.getSize();
            for (int i = 0; i < max; i++) {
                // Items are ContextHolder instances, so the cast holds for every entry added
                // above.
                ContextHolder ctx = (ContextHolder) comboBoxModel.getElementAt(i);
                // The first equal item is selected and the method ends.
                if (ctx.equals(oldContext)) {
                    getJComboBoxContext().setSelectedIndex(i);
                    return;
                }
            }
        }

        // Fall back to the old index
        if (oldIndex < comboBoxModel.getSize()) {
            // When the previous context is gone, the old index is reused if still valid; -1
            // becomes 0. Example: old index -1 with 2 items selects 0.
            if (oldIndex < 0)
                oldIndex = 0;
            // An empty model selects nothing; an old index past the end selects the last item,
            // e.g. old index 4 with 3 items selects index 2.
            if (comboBoxModel.getSize() > 0)
                getJComboBoxContext().setSelectedIndex(oldIndex);
        } else if (comboBoxModel.getSize() > 0)
            getJComboBoxContext().setSelectedIndex(comboBoxModel.getSize() - 1);
    }
    /**
     * Refresh entry point: detects a changed connection, then reloads the context list, the
     * process tables and the button states.
     */
    synchronized public void updateAll() {
        if (ParentContainer.getConnection() != null) {
            // Called with true first, ahead of the cached call in updateContextList.
            ContextHelper.getInstalledContexts(true);
            // A different ORB object means a new connection; the panel is rebuilt before anything
            // is loaded.
            if (ParentContainer.getConnection().getORB() != checkORB) {
                checkORB = ParentContainer.getConnection().getORB();
                connectionChanged();
            }
            // The order matters: the list sets the selected context, the tables read process state
            // for it, and the buttons depend on both.
            if (ParentContainer.getConnection().isConnected())
            {
                updateContextList();
                updateContext();
                updateButtons();
            }
        }
    }

    /**
     * Builds a separate filter row; calling it replaces workspaceFilterText, workspaceFilterButton
     * and workspaceSorter that initialize created.
     */
    private JPanel getFilterPanel() {
        PanelBuilder panelBuilder = new PanelBuilder(new FormLayout(
            "pref, 4dlu, pref:grow, 4dlu, pref, 4dlu",
            "min, 2dlu"));
        CellConstraints cc = new CellConstraints();
        panelBuilder.add(new JLabel(AdminClient.rb.getString("WS_TAB_FILTER_LBL"),
            JLabel.TRAILING), cc.xy(1, 1));

        // A new field replaces the one placed by initComponents; the listener below filters on it.
        workspaceFilterText = new JTextField();
        workspaceFilterText.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent e) {
                updateFilter();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                updateFilter();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateFilter();
            }

            private void updateFilter() {
                String filterText = workspaceFilterText.getText();
                workspaceFilterButton.setEnabled(filterText.length() > 0);
                workspaceSorter.setRowFilter(jTableWSProcesses.newFilter(filterText, Name));
            }
        });
        panelBuilder.add(workspaceFilterText, cc.xy(3, 1));

        // A new button replaces the one placed in the main layout.
        workspaceFilterButton = new FilterActivateButton(AdminClient.rb.getString("WS_TAB_FILTER_BTN_LBL"));
        workspaceFilterButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                workspaceFilterText.setText("");
            }
        });
        workspaceFilterButton.setEnabled(workspaceFilterText.getText().length() > 0);
        panelBuilder.add(workspaceFilterButton, cc.xy(5, 1));

        // A new sorter replaces the one set up in initialize.
        ServerTableModel stm = (ServerTableModel) jTableWSProcesses.getModel();
        workspaceSorter = new TableRowSorter<ServerTableModel>(stm);
        // This comparator orders descending: arg0 3 and arg1 5 give 5 - 3 = 2, so 3 sorts after 5.
        Comparator<Integer> numComp = new Comparator<Integer>() {
            @Override
            public int compare(Integer arg0, Integer arg1) {
                int i0 = arg0;
                int i1 = arg1;
                // Subtraction order is reversed compared with the comparator in initialize.
                return i1 - i0;
            }
        };
        workspaceSorter.setComparator(PID, numComp);
        workspaceSorter.setComparator(PNbr, numComp);
        workspaceSorter.setComparator(UserCount, numComp);
        jTableWSProcesses.setRowSorter(workspaceSorter);
        workspaceSorter.setSortsOnUpdates(true);
        List<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>();
        sortKeys.add(new RowSorter.SortKey(Name, SortOrder.ASCENDING));
        workspaceSorter.setSortKeys(sortKeys);

        // Lets the table set up its header handling for the newly installed sorter.
        jTableWSProcesses.manageTableHeaderListeners();
        return panelBuilder.getPanel();
    }

    /**
     * Notification entry point of AdminPanel; it performs a full refresh.
     */
    @Override
    public void update() {
        updateAll();
    }

    /**
     * Set true if the TPA Conigurations dialog is running
     */
    public void setTPAConfigurationDialogRunning(boolean isTPAConfigurationDialogRunning) {
        // The flag is stored and all buttons are recomputed, which disables the TPA buttons while
        // the dialog is open.
        this.isTPAConfigurationDialogRunning = isTPAConfigurationDialogRunning;
        updateButtons();
    }

    private void AddTPAEnvironment() throws IAccessDenied, IUnknownError, IParamError {
        // Without a TPA interface a warning is shown and the method returns normally, so callers
        // see no exception.
        ITPAManagement tpaMngmFactory = ParentContainer.getConnection().getPlatoTPAManagement();
        if (tpaMngmFactory == null) {
            JOptionPane.showMessageDialog(ParentContainer.getFrame(),
                    rb.getString("ServerContextPanel.error.notpa",
                            getMyContext()),
                    rb.getString("ServerContextPanel.error.notpa.title"),
                    JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            // After creating the environment the CreateTPAServer scope entry is removed, so
            // GetTPAFlagFromScope no longer returns "create" and creation is not triggered again.
            tpaMngmFactory.CreateTPAEnvironment();
            new ScopeManager(ParentContainer.getConnection())
                    .removeValue("SQS." + getMyContext(), "CreateTPAServer"); // remove entry!
            // Recomputes the TPA buttons now that an environment exists.
            UpdateTPAButtons();
        } catch (de.cynotia.bitinterface.IAccessDenied iace) {
            // Each exception is printed with its Text and rethrown, so the calling button can show
            // its message.
            System.out.println("Exception: " + iace.Text);
            throw iace;
        } catch (de.cynotia.bitinterface.IUnknownError unke) {
            System.out.println("Exception: " + unke.Text);
            throw unke;
        } catch (IParamError prme) {
            System.out.println("Exception: " + prme.Text);
            throw prme;
        }
    }

    /**
     * This custom ListCellRenderer is used to show the state of the
     * environments: If they are running, not running or active.
     */
    @SuppressWarnings("rawtypes")
    private class ContextListCellRenderer implements
            ListCellRenderer, ComboBoxEditor {
        /**
         * One renderer instance serves as both list renderer and editor of the context combo, so
         * its panel and label are shared by every painted cell.
         */
        private static final long serialVersionUID = 1L;
        /**
         * Shared panel returned for every cell; it is recolored and re-labeled on each call.
         */
        private JPanel panel = new JPanel(new BorderLayout());
        private JLabel label = new JLabel();
        /**
         * The holder shown in the closed combo; getItem returns it, so the combo's value stays a
         * ContextHolder.
         */
        private ContextHolder editor = null;
        /**
         * Cells in the open list use the zero border; the closed combo uses the 2-pixel border.
         */
        private EmptyBorder thin = new EmptyBorder(0, 0, 0, 0);
        private EmptyBorder thick = new EmptyBorder(2, 2, 2, 2);
        public ContextListCellRenderer() {
            // The combo was just created with an empty model, so this yields null and the editor
            // shows an empty label until setItem is called.
            editor= (ContextHolder) jComboBoxContext.getItemAt(0);
            panel.setBackground(Color.white);
            panel.add(label, BorderLayout.WEST);
            panel.setBorder(thick);
        }

        /** Implementation of the ListCellRenderer interface. */
        @Override
        public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus) {
            // Need to copy values since panel is same for all rendered cells
            ContextHolder ctx = (ContextHolder) value;
            // Text and color are set on every call because the label is reused for all cells.
            setLabel(ctx, isSelected);
            panel.setBorder(this.thin);

            // Selected cells take the list's selection background, others the list background.
            if (isSelected) {
                panel.setBackground(list.getSelectionBackground());
            } else {
                panel.setBackground(list.getBackground());
            }
            return panel;
        }

        /**
         * Selected cells get white text; otherwise active contexts are shown in OK color and
         * inactive ones in DISABLED color; a null holder gives empty text.
         */
        private void setLabel(ContextHolder ctx, boolean isSelected) {
            if (ctx != null) {
                label.setText(ctx.name);
                if (isSelected) {
                    label.setForeground(Color.white);
                } else {
                    if (ctx.active)
                        label.setForeground(OK);
                    else
                        label.setForeground(DISABLED);
                }
            }
            else
                label.setText("");
        }

        /** Implementation of the ComboBoxEditor interface. */
        @Override
        public void addActionListener(ActionListener arg0) {
            // Not used
        }

        @Override
        public Component getEditorComponent() {
            // The editor is always drawn as unselected, so its color shows whether the context is
            // active.
            setLabel(editor, false);
            panel.setBorder(this.thick);
            return panel;
        }

        @Override
        public Object getItem() {
            // Returning the stored holder keeps the combo's selected item a ContextHolder.
            return editor;
        }

        @Override
        public void removeActionListener(ActionListener arg0) {
            // Not used
        }

        @Override
        public void selectAll() {
            // Not used
        }

        @Override
        public void setItem(Object item) {
            // The combo passes the newly selected item here; it must be a ContextHolder or the
            // cast fails.
            editor = (ContextHolder) item;
            setLabel(editor, false);
        }
    }

    /**
     * Renderer of the Status column: a value equal to the localized start text is drawn as start
     * in green, any other value as stop in red, both white when selected.
     */
    public class ServerTableRenderer implements TableCellRenderer {
        private String start;
        private String stop;
        private JLabel label;
        private JPanel panel;

        /**
         * Reads the same two bundle keys that getTableRows uses for the Status values, so equality
         * with start works.
         */
        public ServerTableRenderer() {
            start = rb.getString("ServerContextPanel.table.text.start");
            stop = rb.getString("ServerContextPanel.table.text.stop");
            label = new JLabel();
            panel = new JPanel(new BorderLayout());
            panel.setBackground(Color.white);
            panel.add(label, BorderLayout.EAST);
        }

        @Override
        public Component getTableCellRendererComponent(JTable t, Object value,
                boolean isSelected, boolean hasFocus, int row, int col) {
            // A null cell value returns no component.
            if (value == null)
                return null;
            // Only the Status column changes the text; the renderer is installed on that column
            // only.
            if (col == Status) {
                if (((String) value).equals(start)) {
                    label.setText(start);
                    label.setForeground(isSelected ? Color.white : OK);
                } else {
                    label.setText(stop);
                    label.setForeground(isSelected ? Color.white : BAD);
                }
            }
            // The background follows the table's selection colors.
            if (isSelected) {
                panel.setBackground(t.getSelectionBackground());
            } else {
                panel.setBackground(t.getBackground());
            }
            return panel;
        }
    }

    /**
     * Implementation of the 'TableCellEditor' interface to make a table
     * cell clickable.
     */
    public class ButtonRendererEditor
            extends AbstractCellEditor
                implements TableCellEditor, TableCellRenderer {
        /**
         * Renders and edits a cell by returning the JButton stored as the cell value, so such a
         * cell must hold a JButton.
         */
        private static final long serialVersionUID = 1L;
        private JButton val;

        @Override
        public Object getCellEditorValue() {
            return val;
        }

        public ButtonRendererEditor() {
        }

        @Override
        public Component getTableCellEditorComponent(JTable tab,
                Object val, boolean isSelected, int row, int col) {
            // The value is cast to JButton and becomes both the editor component and the editor
            // value.
            this.val = (JButton) val;
            return (this.val);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus,
                int row, int col) {
            // Rendering reuses the editor path, so the button itself is painted.
            return getTableCellEditorComponent(table, value, isSelected,
                row, col);
        }
    }

    /** This custom ListCellRenderer is used to show the server mode. */
    private class ComboBoxRenderer implements ListCellRenderer,
            ComboBoxEditor {
        private JPanel panel = new JPanel(new BorderLayout());
        private JLabel label = new JLabel();
        private String text = "";
        /**
         * Chooses whether colors depend on the user's rights (editor mode) or always use OK and
         * BAD.
         */
        private boolean isEditor = false;

        /**
         * Runs the no-argument constructor for the panel setup, then stores the mode.
         */
        public ComboBoxRenderer(boolean isEditor) {
            this();
            this.isEditor = isEditor;
        }

        /**
         * A white panel with the label on the left, shared by every painted item.
         */
        public ComboBoxRenderer() {
            panel.setBackground(Color.white);
            label.setBackground(Color.white);
            panel.add(label, BorderLayout.WEST);
        }

        /** Implementation of the ListCellRenderer interface. */
        @Override
        public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus) {
            // Need to copy values since panel is same for all rendered labels
            setText(value, isSelected);
            return panel;
        }

        private void setText(Object value, boolean isSelected) {
            // The label shows the value's text; a null value would fail here.
            label.setText(value.toString());
            // Selected items are white on the workspace table's selection background.
            if (isSelected) {
                label.setForeground(Color.white);
                label.setBackground(getJTableWSProcesses().getSelectionBackground());
                panel.setBackground(getJTableWSProcesses().getSelectionBackground());
            } else {
                label.setBackground(getJTableWSProcesses().getBackground());
                panel.setBackground(getJTableWSProcesses().getBackground());
                // On-demand is drawn in OK color; in editor mode it turns DISABLED when the user
                // is neither a system admin nor an admin logged on to this context.
                if (value.equals(onDemand))
                    if (isEditor) {
                        if (!ParentContainer.getStatusModel().isSystemAdmin() &&
                                !isAdminLoggedInContext())
                            label.setForeground(DISABLED);
                        else
                            label.setForeground(OK);
                    } else
                        label.setForeground(OK);
                else {
                    // Other modes are drawn in BAD color; in editor mode they turn DISABLED unless
                    // an admin is logged on to this context.
                    if (isEditor) {
                        // Wenn das Flag gesetzt ist, dann wird der Editor
                        // angezeigt und damit muss signalisiert werden,
                        // ob der User dies ändern kann!
                        if (isAdminLoggedInContext())
                            label.setForeground(BAD);
                        else
                            label.setForeground(DISABLED);
                    } else
                        label.setForeground(BAD);
                }
            }
        }

        /** Implementation of the ComboBoxEditor interface. */
        @Override
        public void addActionListener(ActionListener arg0) {
            // Not used
        }

        @Override
        public Component getEditorComponent() {
            // The bare label is the editor component, so the closed combo shows only the mode
            // text.
            return label;
        }

        @Override
        public Object getItem() {
            // The stored text is the editor's value, a String.
            return text;
        }

        @Override
        public void removeActionListener(ActionListener arg0) {
            // Not used
        }

        @Override
        public void selectAll() {
            // Not used
        }

        @Override
        public void setItem(Object item) {
            // Stores the item's text and repaints the label; the isEditor flag is passed as the
            // selected argument, so editor-mode instances draw the text white on the selection
            // background.
            text = item.toString();
            setText(text, isEditor);
        }
    }

    /**
     * This renders the mode cell as a combobox.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private class ComboBoxCellRenderer extends JComboBox implements
            TableCellRenderer {
        // Paints the Mode cell as a combo box holding the three mode texts, showing the cell's
        // value as selection.
        private static final long serialVersionUID = 1L;

        public ComboBoxCellRenderer() {
            // The items come from the mode array filled in the constructor of the panel.
            super(mode);
            // List items are drawn in editor mode, so their colors follow the user's rights.
            this.setRenderer(new ComboBoxRenderer(true));
            this.setEditor(new ComboBoxRenderer(false));
            // Editable mode makes the combo display its editor's label for the selected value.
            this.setEditable(true);
        }

        @Override
        public Component getTableCellRendererComponent(JTable tab,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int col) {
            // The combo's background follows the table's selection colors.
            if (isSelected) {
                setBackground(tab.getSelectionBackground());
            } else {
                setBackground(tab.getBackground());
            }
            // Selecting the cell value updates the editor label to show it.
            setSelectedItem(value);
            return this;
        }
    }

    /**
     * This implements the Editor of the combobox cell. When editing is
     * finished, the modus of the server gets changed.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private class ComboBoxCellEditor extends JComboBox implements
            TableCellEditor {
        // Edits the Mode cell with a combo; finishing the edit enables, disables or prepares the
        // process.
        private static final long serialVersionUID = 1L;
        // Full process name of the row being edited, read from the hidden ProcessName column when
        // editing starts.
        private String editingServer;
        private SQSSortableJTable m_Tab;
        // False while the combo is being set up for a new edit, so the action event from
        // setSelectedItem does not end editing at once.
        private boolean isEditing;
        // Only a single listener is kept; adding another replaces it.
        private CellEditorListener listener;

        public ComboBoxCellEditor(SQSSortableJTable tab) {
            // The base items are on-demand and disabled; prepare is added per row as needed.
            super(new Object[] {
                onDemand,
                disable });
            m_Tab = tab;
            this.setRenderer(new ComboBoxRenderer(true));
            this.setEditor(new ComboBoxRenderer(true));
            this.setEditable(true);
            this.setBackground(m_Tab.getBackground());
            // Closing or cancelling the popup cancels the table's editing, so dismissing the list
            // leaves the mode unchanged.
            this.addPopupMenuListener(new PopupMenuListener() {
                @Override
                public void popupMenuCanceled(PopupMenuEvent e) {
                    // Cancelling the popup is handled the same way as it closing.
                    popupMenuWillBecomeInvisible(e);
                }

                @Override
                public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                    // If the popup disappears, editing is cancelled
                    TableCellEditor editor = m_Tab.getCellEditor();
                    if (editor != null)
                        editor.cancelCellEditing();
                }

                @Override
                public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                    // Not used
                }
            });
            // Choosing an item while editing commits the edit at once.
            this.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // If one mode is selected, the editor is stopped
                    if (isEditing)
                        stopCellEditing();
                }
            });
        }

        /**
         * Adds the item "prepare" to the list if the server is not prepared
         * (has no configuration). If the server is prepared, the item is
         * removed from the list.
         */
        @Override
        public Component getTableCellEditorComponent(JTable tab, Object val,
                boolean isSelected, int row, int col) {
            // isEditing stays false until the combo is set up, so the action event from
            // setSelectedItem below does not commit.
            isEditing = false;
            // The row index from the table is used to read the model's process name.
            editingServer =
                    (String) m_Tab.getModel().getValueAt(row, ProcessName);
            // Unprepared processes get a prepare item; the last-item check avoids adding it twice.
            // Prepared processes have it removed, which does nothing when it is absent.
            if (!getServerManager().isServerPrepared(editingServer)) {
                if (!getModel().getElementAt(getModel().getSize() - 1).equals(
                        prepare))
                    addItem(prepare);
            } else {
                // Removing keeps prepare out of the list for configured processes.
                removeItem(prepare);
            }
            this.setBackground(m_Tab.getSelectionBackground());
            this.setSelectedItem(val);
            // From here on, selecting an item commits the edit.
            isEditing = true;
            return (this);
        }

        @Override
        public void cancelCellEditing() {
            // Only the listener is told; the process is not changed.
            if (listener != null)
                listener.editingCanceled(new ChangeEvent(this));
        }

        @Override
        public Object getCellEditorValue() {
            // The edited value is the selected mode text.
            return getSelectedItem();
        }

        @Override
        public boolean isCellEditable(EventObject anEvent) {
            // Every event starts editing; access rights are checked when editing stops.
            return true;
        }

        @Override
        public boolean shouldSelectCell(EventObject anEvent) {
            return true;
        }

        /**
         * When the mode was changed, the server gets prepare, activated or
         * deactivated.
         */
        @Override
        public boolean stopCellEditing() {
            // Applies the chosen mode: for a prepared process on-demand enables and disabled
            // disables it; for an unprepared one on-demand opens the prepare dialog; other choices
            // change nothing.
            Object o = getSelectedItem();
            // The process's prepared state at commit time decides which branch applies.
            if (getServerManager().isServerPrepared(editingServer)) {
                // If Server is configured
                if (o.equals(onDemand)) {
                    // Enabling is allowed for an admin logged on to this context or a system
                    // admin; the result is written to the action log when a logger exists.
                    if (isAdminLoggedInContext() ||
                            ParentContainer.getStatusModel().isSystemAdmin()) {
                        boolean result =
                                getServerManager().enableServer(editingServer);
                        if (logger != null) {
                            // The state key is built from the result: true gives
                            // "ServerContextPanel.log.ok", false gives
                            // "ServerContextPanel.log.error".
                            String state =
                                    rb.getString("ServerContextPanel.log." +
                                        (result ? "ok" : "error"));
                            String message =
                                    rb.getString("ServerContextPanel.log.config",
                                        editingServer, getSelectedContextName(),
                                        onDemand, state);
                            logger.log(Level.INFO, message);
                        }
                    }
                } else if (o.equals(disable)) {
                    // Disabling needs an admin logged on to this context; a system admin alone is
                    // not enough.
                    if (isAdminLoggedInContext()) {
                        boolean result =
                                getServerManager().disableServer(editingServer);
                        if (logger != null) {
                            String state =
                                    rb.getString("ServerContextPanel.log." +
                                        (result ? "ok" : "error"));
                            String message =
                                    rb.getString("ServerContextPanel.log.config",
                                        editingServer, getSelectedContextName(),
                                        disable, state);
                            logger.log(Level.INFO, message);
                        }
                    }
                }
            } else {
                // If Server is not configured, a configuration dialog opens.
                if (o.equals(onDemand)) {
                    if (isAdminLoggedInContext() ||
                            ParentContainer.getStatusModel().isSystemAdmin()) {
                        // The prepare dialog is opened later on the event thread, after this edit
                        // has finished.
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                new ServerPrepareDialog(ParentContainer,
                                        null, getSelectedContextName(),
                                        editingServer, false).setVisible(true);
                            }
                        });
                    }
                }
            }
            // The table is told that editing stopped before the state is refetched.
            if (listener != null)
                listener.editingStopped(new ChangeEvent(this));
            // Fetch the new state
            updateContext();
            return true;
        }

        @Override
        public void removeCellEditorListener(CellEditorListener l) {
            // Only the stored listener is removed; another one is ignored.
            if (listener.equals(l))
                listener = null;
        }

        @Override
        public void addCellEditorListener(CellEditorListener l) {
            // Replaces any previously added listener.
            listener = l;
        }
    }

    /** This Button starts/stops a server. */
    private class ServerStartStopButton extends JButton implements
            ActionListener {
        /**
         * Button that starts or stops one process, with its label and enabled state derived from
         * the process state.
         */
        private static final long serialVersionUID = 1L;
        private String start;
        private String stop;
        /**
         * Full process name this button acts on.
         */
        private String server;
        /**
         * Flag to specify whether this button is active or inactive. A button
         * has its state saved so actions do not need access to the original
         * selection.
         * active <==> GUI text: 'start'
         */
        private boolean active;

        /**
         * Constructor for the ServerStartStopButton class.
         *
         * @param serverName
         *            The name of the server.
         */
        public ServerStartStopButton(String serverName) {
            // The button is its own action listener.
            server = serverName;
            addActionListener(this);
            start = rb.getString("ServerContextPanel.table.button.start");
            stop = rb.getString("ServerContextPanel.table.button.stop");
            // The font is 2 points smaller than the default button font.
            Font oldFont = this.getFont();
            setFont(new Font(
                    oldFont.getName(), oldFont.getStyle(), oldFont.getSize() - 2));
            // The label and active flag are set once here; later changes need another updateText
            // call.
            updateText();
        }

        /**
         * Enabled and running: stop, admin in context only. Enabled and stopped: start, admin in
         * context or system admin. Disabled and running: stop, admin in context only. Disabled and
         * stopped: start, always disabled.
         */
        public void updateText() {
            // The enabled flag is checked first, then the running state.
            if (getServerManager().isServerEnabled(server)) {
                if (getServerManager().isServerActive(server)) {
                    setText(stop);
                    active = false;
                    if (isAdminLoggedInContext())
                        this.setEnabled(true);
                    else
                        this.setEnabled(false);
                } else {
                    setText(start);
                    active = true;
                    if (!isAdminLoggedInContext() && !ParentContainer.getStatusModel().isSystemAdmin())
                        this.setEnabled(false);
                    else
                        this.setEnabled(true);
                }
            } else if (getServerManager().isServerActive(server)) {
                // A disabled but running process can still be stopped by an admin logged on to
                // this context.
                setText(stop);
                active = false;
                if (isAdminLoggedInContext())
                    this.setEnabled(true);
                else
                    this.setEnabled(false);
            } else {
                // A disabled, stopped process cannot be started from here.
                setText(start);
                active = true;
                this.setEnabled(false);
            }
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // active means the button shows start; the start runs on a new thread with the wait
            // window shown.
            if (active) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The shared wait window is shown for the whole start.
                        waitWindow.showMe();
                        // startServer is called with 0; its boolean result drives the log entry
                        // and the error dialog.
                        boolean result = getServerManager().startServer(server, 0);
                        if (logger != null) {
                            String statestr =
                                    rb.getString("ServerContextPanel.log." +
                                        (result ? "ok" : "error"));
                            String action =
                                    rb.getString("ServerContextPanel.log.status.start");
                            String log =
                                    rb.getString("ServerContextPanel.log.status",
                                        action, server, getSelectedContextName(),
                                        statestr);
                            logger.log(Level.INFO, log);
                        }
                        // The whole client is refreshed before the wait window closes.
                        ParentContainer.updateAll();
                        waitWindow.hideMe();
                        // A failed start shows an error dialog without a parent frame.
                        if (!result)
                            JOptionPane.showMessageDialog(null,
                                rb.getString("ServerContextPanel.error.start.details", server),
                                rb.getString("ServerContextPanel.error.start", server),
                                JOptionPane.ERROR_MESSAGE);
                    }
                }).start();
            } else {
                // Stopping the ManagementServer needs confirmation and logs off first, on the
                // calling thread.
                if (server.equals("ManagementServer")) {
                    if (JOptionPane.showConfirmDialog(ParentContainer.getFrame(),
                            rb.getString("ServerContextPanel.info.management.text"),
                            rb.getString("ServerContextPanel.info.management.title"),
                            JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
                        return;
                    // The session is closed before the ManagementServer stops.
                    logoff();
                }
                // The stop itself runs on a new thread with the wait window shown.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        waitWindow.showMe();
                        boolean result = getServerManager().stopServer(server);
                        if (logger != null) {
                            String statestr =
                                    rb.getString("ServerContextPanel.log." +
                                        (result ? "ok" : "error"));
                            String action =
                                    rb.getString("ServerContextPanel.log.status.stop");
                            String log =
                                    rb.getString("ServerContextPanel.log.status",
                                        action, server,
                                        getSelectedContextName(), statestr);
                            logger.log(Level.INFO, log);
                        }
                        ParentContainer.updateAll();
                        waitWindow.hideMe();
                        // A failed stop shows an error dialog with the process name.
                        if (!result)
                            JOptionPane.showMessageDialog(null,
                                rb.getString("ServerContextPanel.error.stop.details", server),
                                rb.getString("ServerContextPanel.stop.start", server),
                                JOptionPane.ERROR_MESSAGE);
                    }
                }).start();
            }
        }
    }

    /** This Button displays server details. */
    private class ServerDetailsButton extends JButton implements ActionListener {
        /**
         * Button that opens the details dialog of one process.
         */
        private static final long serialVersionUID = 1L;
        private String m_Server;
        private boolean m_Active;

        /**
         * The font is made 2 points smaller than the default.
         */
        public ServerDetailsButton(String name) {
            addActionListener(this);
            setText(rb.getString("ServerContextPanel.table.button.details"));
            m_Server = name;
            Font oldFont = this.getFont();
            setFont(new Font(
                    oldFont.getName(), oldFont.getStyle(), oldFont.getSize() - 2));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The context name is read when the thread runs, not when the button was clicked.
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    String ctxName = getSelectedContextName();
                    new ServerDetailsDialog(ParentContainer.getFrame(), ParentContainer, ctxName, m_Server).setVisible(true);
                }
            };
            // The dialog is created and shown on a new thread.
            new Thread(r).start();
        }
    }

    /**
     * Prepares and starts the background server of the selected context and
     * shows the progress in a dialog.
     */
    class StartBGServer implements Runnable {

        /**
         * Runs off the event thread: shows a progress dialog, prepares the background server of
         * the selected context, logs the outcome and refreshes the client.
         */
        @Override
        public void run() {
            // The context is read once at the start; the log entry below reads the selected name
            // again.
            String ctxName = getSelectedContextName();
            // The dialog is titled with the localized first-start text.
            ProcessBarDialog dialog =
                    new ProcessBarDialog(ParentContainer.getConnection(),
                            rb.getString("ServerContextPanel.localcontext.first"));
            // The same text goes to the summary line and to the detailed log of the dialog.
            dialog.setMessage(rb.getString("ServerContextPanel.localcontext.start"));
            dialog.addDetailedMessage(rb.getString("ServerContextPanel.localcontext.start"));
            // The dialog shows the running state until the end of run.
            dialog.setStatus(ProcessBarDialog.STATUS_RUNNING);
            dialog.setVisible(true);
            // Log records written to this named logger during preparation reach the dialog through
            // the ProcessBarHandler.
            Logger globalLog = Logger.getLogger(PrepareBGServerButton.class.getName());
            globalLog.addHandler(new ProcessBarHandler(dialog));
            String domainName =
                    ParentContainer.getStatusModel().getCurrentDomain();
            // The helper is told the current domain before preparing.
            ContextHelper helper = new ContextHelper(ParentContainer.getConnection());
            // Messages of the client are turned off around prepareBGServer and turned back on
            // after it returns.
            helper.setDomainName(domainName);
            ((AdminClient) ParentContainer).disableMessages();
            // A return value of 0 counts as success; any other value as failure.
            boolean result = helper.prepareBGServer(ctxName, globalLog) == 0;
            ((AdminClient) ParentContainer).enableMessages();
            // The result is written to the action log when a logger exists.
            if (logger != null) {
                String statestr = rb.getString("ServerContextPanel.log." +
                        (result ? "ok" : "error"));
                String log = rb.getString("ServerContextPanel.log.startserver",
                        getSelectedContextName(), statestr);
                logger.log(Level.INFO, log);
            }
            // The client is refreshed so the newly started context shows its processes.
            ParentContainer.updateAll();
            // The final message depends on the result, then the dialog is marked finished.
            if (result) {
                dialog.setMessage(rb.getString("ServerContextPanel.localcontext.ok"));
                dialog.addDetailedMessage(rb.getString("ServerContextPanel.localcontext.ok"));
            } else {
                dialog.setMessage(rb.getString("ServerContextPanel.localcontext.error"));
                dialog.addDetailedMessage(rb.getString("ServerContextPanel.localcontext.error"));
            }
            // Marks the dialog finished.
            dialog.setStatus(ProcessBarDialog.STATUS_FINISHED);
        }
    }

    /**
     * This Button prepares and starts the background server.
     */
    private class PrepareBGServerButton extends JButton implements ActionListener {
        /**
         * Button that runs StartBGServer on a new thread.
         */
        private static final long serialVersionUID = 1L;

        /**
         * The font is made 2 points smaller than the default.
         */
        public PrepareBGServerButton() {
            addActionListener(this);
            setText(rb.getString("ServerContextPanel.table.button.start"));
            Font oldFont = this.getFont();
            setFont(new Font(
                    oldFont.getName(), oldFont.getStyle(), oldFont.getSize() - 2));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Same action as the configure button.
            new Thread (new StartBGServer()).start();
        }
    }

    /**
     * This Button is meant to backup a server
     */
    private class ServerBackupButton extends JButton implements ActionListener {
        /**
         * Button labeled for backing up one process.
         */
        private static final long serialVersionUID = 1L;
        private String m_Server;
        private boolean m_Active;

        /**
         * The font is made 2 points smaller than the default.
         */
        public ServerBackupButton(String name) {
            addActionListener(this);
            setText(rb.getString("ServerContextPanel.table.button.backup"));
            m_Server = name;
            Font oldFont = this.getFont();
            setFont(new Font(oldFont.getName(), oldFont.getStyle(), oldFont.getSize() - 2));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The action runs a thread that only reads the selected context name.
            Runnable r = new Runnable()
            {

                @Override
                public void run()
                {
                    getSelectedContextName();
                }
            };
            new Thread(r).start();
        }
    }

    /**
     * Table model for one of the two process tables; its rows come from the ServerManager and, for
     * the workspace table, from the workspace model.
     */
    public class ServerTableModel extends SQSSortingTableModel {
        private static final long serialVersionUID = 1L;
        private boolean m_isWSProcess;

        /**
         * The flag is stored before the column names and the first row load, which both depend on
         * it.
         */
        public ServerTableModel(boolean isWSProcess) {
            m_isWSProcess = isWSProcess;
            // Column names are created before rows are loaded.
            createColumnNames();
            // The superclass update loads rows through getTableRows.
            super.update();
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            // Only the Status cell of the first row is editable, and only when the context is
            // configured.
            if (row == 0 && !isContextUnconfigured())
                return col == Status;
            else
                return false;
        }

        @Override
        protected void createColumnNames() {
            // Names are stored by index so the column order follows the static indices, not the
            // order of these calls.
            columnNames = new Vector<>();
            // The Vector is sized to MaxTabCol so setElementAt can fill any index.
            columnNames.setSize(MaxTabCol);
            // The hidden process-name column gets a fixed, unlocalized header.
            columnNames.setElementAt("ProcessName", ProcessName);
            columnNames.setElementAt(rb.getString("ServerContextPanel.table.title.processnbr"), PNbr);
            columnNames.setElementAt(rb.getString("ServerContextPanel.table.title.processid"), PID);
            columnNames.setElementAt(rb.getString("ServerContextPanel.table.title.usercount"), UserCount);
            columnNames.setElementAt(rb.getString("ServerContextPanel.table.title.status"), Status);
            columnNames.setElementAt(rb.getString("ServerContextPanel.table.title.modus"), Mode);
            // The Name column header differs between workspace and other processes.
            if (m_isWSProcess) {
                columnNames.setElementAt(rb.getString("ServerContextPanel.table.title.ws.name"), Name);
            } else {
                columnNames.setElementAt(rb.getString("ServerContextPanel.table.title.name"), Name);
            }
        }

        @Override
        protected Vector<?> getTableRows() {
            Vector<Vector<Object>> data =
                    new Vector<Vector<Object>>();
            // Without a server manager the table is empty.
            if (getServerManager() == null)
                return data;
            String contextName = getSelectedContextName();
            // Workspace infos for the selected context, or null when none are available.
            WORKSPACE_ADMIN_INFO[] wi_array = null;
            // Marks which workspaces were matched to a process, so unmatched ones can be appended
            // at the end.
            boolean[] wsFoundArr = null;

            // Only the workspace table reads the workspace list.
            if (m_isWSProcess) {
                WorkspaceModel wmod = ParentContainer.getWorkspaceModel();
                if (wmod != null) {
                    wi_array = wmod.getWSList(getSelectedContextName());
                    // A null list leaves the found-array null; the append step at the end then
                    // does nothing.
                    if (wi_array != null) {
                        wsFoundArr = new boolean[wi_array.length];
                        for (int i = 0; i < wi_array.length; i++)
                            wsFoundArr[i] = false;
                    }
                }
            }

            // Illegale Konfiguration!
            if (isContextUnconfigured()) {
                // An unconfigured context shows one placeholder row in the other table and nothing
                // in the workspace table.
                if (!m_isWSProcess) {
                    // Placeholder values: first-start name, numbers 0, user count -1 (rendered
                    // "-"), mode prepare, status stop.
                    Vector row = new Vector();
                    row.setSize(MaxTabCol);
                    row.setElementAt(rb.getString("ServerContextPanel.localcontext.first"), Name);
                    row.setElementAt(
                            new Integer(0), PNbr);
                    row.setElementAt(new Integer(0), PID);
                    // -1 is shown as "-" by the user-count renderer.
                    row.setElementAt(new Integer(-1), UserCount);
                    row.setElementAt(prepare, Mode);
                    row.setElementAt(stop, Status);
                    data.add((Vector<Object>) row);
                }
                // Unconfigured contexts produce no further rows.
                return data;
            }

            // An empty context name produces no rows.
            if (!contextName.equals("")) {
                // setContext returns a map keyed by full process name; only the keys are used
                // here.
                for (Map.Entry entry:
                        getServerManager().setContext(contextName).entrySet()) {
                    // Holds the name being parsed, so a NumberFormatException message can name it.
                    String checkedName = "";
                    try {
                        Vector row = new Vector();
                        row.setSize(MaxTabCol);
                        String fullname = (String) entry.getKey();
                        // The workspace table takes processes whose name starts with
                        // "Application"; the other table takes all the rest.
                        if ((m_isWSProcess && fullname.startsWith("Application"))
                            ||
                                (!m_isWSProcess && !fullname.startsWith("Application"))) {

                            // The full name goes into the hidden column that menus and editors
                            // use.
                            row.setElementAt((String) fullname, ProcessName);

                            String serverName = fullname;
                            String processNumber;
                            // The name is split at its first dot: "ApplicationServer.12" gives
                            // Name "ApplicationServer" and process number "12"; a name without a
                            // dot gets "-", stored as 0 below.
                            int dotIndex = fullname.indexOf('.');
                            String wsID = "";
                            if (dotIndex < 0) {
                                processNumber = "-";
                            } else {
                                // The part before the dot is the display name unless a workspace
                                // name replaces it below.
                                serverName = fullname.substring(0, dotIndex);
                                // Crashanalyse -->
                                checkedName = fullname;
                                wsID = fullname.substring(dotIndex + 1, fullname.length());
                                // Parsing normalizes the suffix: "007" becomes "7"; a non-numeric
                                // suffix throws and the row is skipped with a message.
                                processNumber = (Long.valueOf(Long.parseLong(wsID, 10))).toString();
                            }
                            // The display name may be replaced by the workspace name in the
                            // workspace table.
                            row.setElementAt((String) serverName, Name);
                            // The PID stays 0 unless a matching workspace supplies it.
                            int PIDraw = 0;
                            if (m_isWSProcess) {
                                if (wi_array != null) {
                                    // A workspace matches when the full name equals
                                    // "ApplicationServer." plus its ProcessID, ignoring case; the
                                    // match supplies the display name and the PID.
                                    for (int i = 0; i < wi_array.length; i++)
                                        if (fullname.equalsIgnoreCase("ApplicationServer." + wi_array[i].ProcessID)) {
                                            row.setElementAt((String) wi_array[i].WSName, Name); // serverName
                                            wsFoundArr[i] = true;
                                            // A non-numeric ProcessID throws
                                            // NumberFormatException, which drops this row.
                                            PIDraw = Integer.parseInt(wi_array[i].ProcessID);
                                            break;
                                        }
                                } else { // Try to read out name from the scope
                                    // Without a workspace list the display name is looked up in
                                    // the scope; an empty result keeps the process name.
                                    String sName = GetWSNameFromScope(contextName, wsID);
                                    if ((sName != null) && (sName.length() > 0)) {
                                        row.setElementAt((String) sName, Name); // serverName
                                    }
                                }
                            }

                            // "-" stands for no process number and is stored as 0.
                            if (processNumber.equals("-"))
                                row.setElementAt(new Integer(0), PNbr);
                            else
                                row.setElementAt(new Integer(processNumber), PNbr);
                            row.setElementAt(new Integer(PIDraw), PID);
                            String curMode;
                            // Mode text: enabled gives on-demand, prepared but not enabled gives
                            // disabled, otherwise prepare.
                            if (getServerManager().isServerEnabled(fullname))
                                curMode = onDemand;
                            else if (getServerManager().isServerPrepared(fullname))
                                curMode = disable;
                            else
                                curMode = prepare;
                            row.setElementAt(curMode, Mode);
                            // A running process gets status start and a user count; a stopped one
                            // gets status stop and -1.
                            if (getServerManager().isServerActive(fullname)) {
                                // Asking PID for user ..
                                int userCount = 0;
                                // Only workspace processes ask the workspace manager for their
                                // user count; any failure leaves it 0.
                                if (m_isWSProcess) {
                                    try {
                                        NSWrapper wrapper = new NSWrapper(ParentContainer.getConnection());
                                        wrapper.setNamePrefix(getSelectedContextName());
                                        IPlatoWorkspaceManager mngr =
                                                IPlatoWorkspaceManagerHelper.narrow(
                                                        wrapper.resolveName("PlatoWorkspaceManager"));

                                        // The count is fetched by the full process name.
                                        userCount = mngr.GetUserOfWorkspaceProcess(fullname);

                                    } catch (OrbConnectionException e) {
                                    } catch (de.cynotia.bitinterface.IConstraintViolation e) {
                                    } catch (de.cynotia.bitinterface.IAccessDenied e) {
                                    } catch (IParamError e) {
                                    } catch (INotFound e) {
                                    } catch (IUnknownError e) {
                                    } catch (Exception e) {
                                    }
                                }
                                // Counts of 0 or less are stored as 0, so only stopped processes
                                // show "-".
                                if (userCount > 0)
                                    row.setElementAt(new Integer(userCount), UserCount);
                                else
                                    row.setElementAt(new Integer(0), UserCount);
                                // The start text marks the row as running for the status renderer.
                                row.setElementAt(start, Status);
                            } else {
                                // -1 marks the process as stopped for the user-count renderer.
                                row.setElementAt(new Integer(-1), UserCount);
                                row.setElementAt(stop, Status);
                            }
                            // Rows are added in map order; the sorter orders them for display.
                            data.add((Vector<Object>) row);
                        }
                    } catch (NumberFormatException e) {
                        // Rows with unparsable numbers are skipped with a message naming the
                        // process.
                        System.err.println("Unexpected server name '" + checkedName +
                                "' found! Will be ignored.");
                    }
                }
                // Add Workspace Server in case they are not in the list
                if (m_isWSProcess && wi_array != null) {
                    // Workspaces without a matching process are appended as stopped, unprepared
                    // rows.
                    for (int i = 0; i < wsFoundArr.length; i++) {
                        String num;

                        // Only workspaces left unmatched by the loop above get a row.
                        if (wsFoundArr[i] == false) {
                            Vector row = new Vector();
                            row.setSize(MaxTabCol);
                            // The process name is rebuilt from the workspace's ProcessID.
                            String pid = wi_array[i].ProcessID;
                            row.setElementAt("ApplicationServer." + pid, ProcessName);
                            row.setElementAt((String) wi_array[i].WSName, Name); // serverName

                            try {
                                // The ProcessID is normalized as a number: "05" becomes "5".
                                num = (Long.valueOf(Long.parseLong(pid, 10))).toString();
                            } catch (NumberFormatException e) {
                                System.err.println("Can not convert string to number: " +
                                        e.getLocalizedMessage());
                                // A non-numeric ProcessID is kept as text.
                                num = pid;
                            }
                            // User count -1, mode prepare and status stop mark these workspaces as
                            // having no prepared process.
                            row.setElementAt(new Integer(num), PNbr);
                            row.setElementAt(new Integer(-1), UserCount);
                            row.setElementAt(prepare, Mode);
                            row.setElementAt(stop, Status);
                            data.add((Vector<Object>) row);
                        }
                    }
                }
            }
            // Rows of both branches; the caller's model reload replaces its old data with them.
            return data;
        }

        /**
         * Reads the selected row of the table this model belongs to and returns its full process
         * name, or null when nothing is selected.
         */
        public String getSelectedServerName() {
            int idx;
            if (m_isWSProcess)
                idx = getJTableWSProcesses().getSelectedRow();
            else
                idx = getJTableOtherProcesses().getSelectedRow();
            // The view row index from getSelectedRow is used directly with this model's
            // getValueAt.
            if (idx != -1)
                return ((String) getValueAt(idx, ProcessName));
            else
                return null;
        }

    }
}
