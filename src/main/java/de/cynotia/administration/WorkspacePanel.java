/*
 * Builds the "Workspaces" tab: a filterable, sortable table of the current context's workspaces
 * with one button per workspace action. A shared button handler maps the button's action command
 * to a background thread, a direct edit, or a dialog, and reports any failure in an error dialog.
 * Every action, and every timer tick, ends in update(), which reloads the table model while
 * keeping the row selection. The buttons that need a selected workspace are enabled only while at
 * least one row is selected.
 */
package de.cynotia.administration;

import com.iona.corba.IT_IMRAdmin.ProcessEntry;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.cynotia.bitinterface.IAccessDenied;
import de.cynotia.bitinterface.INoPrivilege;
import de.cynotia.bitinterface.OPEN_WS_INFO;
import de.cynotia.bitinterface.UsedPlaningMethod;
import de.cynotia.bitinterface.WORKSPACE_ADMIN_INFO;
import de.cynotia.bitinterface.WORKSPACE_INFO;
import de.cynotia.util.DateCellRenderer;
import de.cynotia.util.FilterActivateButton;
import de.cynotia.util.ParameterResourceBundle;
import de.cynotia.util.tablesorting.SQSSortableJTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableRowSorter;

/**
 * 
 * Sheet "Workspaces": the workspaces of the current context and the actions on them.
 * 
 */
public class WorkspacePanel extends AdminPanel implements ActionListener {
    private static final long serialVersionUID = 1L;
    private static final String name = "WorkspacePanel";

    /**
     * The callback kinds passed to the AdminPanel constructor; this tab asks only for workspace
     * list notifications.
     */
    private static final KindOfCallback[] myCallbacks = new KindOfCallback[] {
        KindOfCallback.WorkspaceList
    };

    // actions; all but the first three need a selected workspace
    private static final String[] actions = { "create", "tests", "tpa", "edit", "copy", "delete", "restore",
        "attributes", "enumtypes", "menus", "adjust", "workers", "rights" };

    private AdminClient theApp;
    private ParameterResourceBundle rb;
    private WorkspaceTableModel myWorkspaceTableModel;
    private SQSSortableJTable workspaceTable;
    private TableRowSorter<WorkspaceTableModel> sorter;
    private JTextField filterText;
    private JButton filterButton;
    /**
     * Buttons that are enabled only while a row is selected; initComponents fills this list in
     * action order.
     */
    private List<JButton> selectionButtons = new ArrayList<JButton>();
    /**
     * Kept so that pressing "tests" again reuses the open dialog; testExecutionsDialogClosed sets
     * it back to null.
     */
    private TestExecutionsDialog testExecutionsDialog = null;

    public WorkspacePanel(final AdminClient client) {
        super(myCallbacks);
        ParentContainer = client;
        theApp = client;
        // The bundle name gets the ISO3 language of the client locale appended, so each language
        // has its own bundle.
        rb = new ParameterResourceBundle("de.cynotia.administration.AdminClient_" + client.getLocale().getISO3Language());
        initComponents();
        // Each timer tick reloads the table through update(); this constructor only creates the
        // timer and never starts it.
        timer = new Timer(TIMER_INTERVAL, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                update();
            }
        });
    }

    private void initComponents() {
        setLayout(new BorderLayout(16, 8));
        setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(10, 10, 10, 10)));

        // title and filter
        FormLayout layout = new FormLayout("4px, p, 4px, p:grow, 4px, p", "4px, p, 4px, p");
        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();
        builder.addTitle(AdminClient.rb.getString("WS_TAB_TITLE"), cc.xyw(2, 2, 4));
        builder.addLabel(AdminClient.rb.getString("WS_TAB_FILTER_LBL"), cc.xy(2, 4));
        filterText = new JTextField();
        builder.add(filterText, cc.xy(4, 4));
        // The clear button empties the filter field; the document listener then removes the row
        // filter and disables the button again.
        filterButton = new FilterActivateButton(AdminClient.rb.getString("WS_TAB_FILTER_BTN_LBL"));
        filterButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                filterText.setText("");
            }
        });
        filterButton.setEnabled(false);
        builder.add(filterButton, cc.xy(6, 4));
        add(builder.getPanel(), BorderLayout.NORTH);
        filterText.getDocument().addDocumentListener(new DocumentListener() {
            public void changedUpdate(DocumentEvent e) {
                updateFilter();
            }

            public void insertUpdate(DocumentEvent e) {
                updateFilter();
            }

            public void removeUpdate(DocumentEvent e) {
                updateFilter();
            }

            // Runs on every edit of the filter text and matches it against the name, short name
            // and ID columns. The clear button is enabled only while some text is entered.
            private void updateFilter() {
                filterButton.setEnabled(filterText.getText().length() > 0);
                sorter.setRowFilter(workspaceTable.newFilter(filterText.getText(), WorkspaceTableModel.WS_NAME, WorkspaceTableModel.WS_SHORT_NAME, WorkspaceTableModel.WS_ID));
            }
        });

        // workspace table
        myWorkspaceTableModel = new WorkspaceTableModel(theApp);
        workspaceTable = new SQSSortableJTable();
        workspaceTable.setModel(myWorkspaceTableModel);
        sorter = new TableRowSorter<WorkspaceTableModel>(myWorkspaceTableModel);
        workspaceTable.setRowSorter(sorter);
        // Keeps the table sorted when update() reloads the model. The initial sort key is the
        // workspace name, ascending.
        sorter.setSortsOnUpdates(true);
        List<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>();
        sortKeys.add(new RowSorter.SortKey(WorkspaceTableModel.WS_NAME, SortOrder.ASCENDING));
        sorter.setSortKeys(sortKeys);
        workspaceTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        // Both date columns share one renderer, which uses the "DATETIME_WO_SECS" format from the
        // bundle.
        DateCellRenderer dcr = new DateCellRenderer(AdminClient.rb.getString("DATETIME_WO_SECS"));
        workspaceTable.getColumnModel().getColumn(WorkspaceTableModel.WS_CREATED_AT).setCellRenderer(dcr);
        workspaceTable.getColumnModel().getColumn(WorkspaceTableModel.WS_UPDATED_AT).setCellRenderer(dcr);
        workspaceTable.getSelectionModel().addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                updateButtonActivationState();
            }
        });
        JScrollPane jsp = new JScrollPane(workspaceTable);
        jsp.getViewport().setBackground(Color.white);
        add(jsp, BorderLayout.CENTER);
        workspaceTable.manageTableHeaderListeners();

        // one button per action
        JPanel buttonsPanel = new JPanel(new GridLayout(0, 1, 8, 8));
        for (int i = 0; i < actions.length; i++) {
            // The label key is built from the action, e.g. "WorkspacePanel.button.copy", and the
            // action command is set to the bare action name that actionPerformed dispatches on.
            JButton button = new JButton(rb.getString(name + ".button." + actions[i]));
            button.setActionCommand(actions[i]);
            button.addActionListener(this);
            buttonsPanel.add(button);
            // Index 3 onward, from "edit" to "rights", depends on a selection; "create", "tests"
            // and "tpa" stay enabled.
            if (i > 2) {
                selectionButtons.add(button);
            }
        }
        JPanel eastPanel = new JPanel(new BorderLayout());
        eastPanel.add(buttonsPanel, BorderLayout.NORTH);
        add(eastPanel, BorderLayout.EAST);
        // Called once here so that the selection-dependent buttons start disabled while no row is
        // selected.
        updateButtonActivationState();
    }

    private void updateButtonActivationState() {
        for (JButton button : selectionButtons) {
            button.setEnabled(workspaceTable.getSelectedRowCount() > 0);
        }
    }

    private WORKSPACE_ADMIN_INFO[] getSelectedWorkspaces() {
        // The returned indices are used directly on the model's workspace array, so they must be
        // model rows, not sorted view rows.
        int[] rows = workspaceTable.getSelectedRowsDiscardSorting();
        WORKSPACE_ADMIN_INFO[] selected = new WORKSPACE_ADMIN_INFO[rows.length];
        for (int i = 0; i < rows.length; i++) {
            selected[i] = myWorkspaceTableModel.workspaces[rows[i]];
        }
        return selected;
    }

    /**
     * Opens the dialog or starts the thread of the pressed button.
     */
    public void actionPerformed(ActionEvent evt) {
        String action = evt.getActionCommand();
        WORKSPACE_ADMIN_INFO[] selected = getSelectedWorkspaces();
        // Only the first selected workspace is used by the single-workspace actions; "tpa", "copy"
        // and "delete" use the whole selection.
        WORKSPACE_ADMIN_INFO ws = selected.length > 0 ? selected[0] : null;
        String names = "";
        for (WORKSPACE_ADMIN_INFO wai : selected) {
            // Joins the names for messages, e.g. "Alpha, Beta" for two selected rows.
            names += (names.length() > 0 ? ", " : "") + wai.WSName;
        }
        JDialog dialog = null;
        try {
            if (action.equals("create")) {
                new WorkspaceCreateThread(theApp, theApp.theWorkspaceModel).start();
            } else if (action.equals("tests")) {
                // Creates the dialog only on first use and shows the existing one after that.
                if (testExecutionsDialog == null) {
                    testExecutionsDialog = new TestExecutionsDialog(this);
                }
                dialog = testExecutionsDialog;
            } else if (action.equals("tpa")) {
                List<ProcessEntry> processes = new ArrayList<ProcessEntry>();
                for (WORKSPACE_ADMIN_INFO wai : selected) {
                    // Looks up the server process of each selected workspace by the
                    // "ApplicationServer.<ProcessID>" name.
                    processes.add(getServerManager().getServerProcess("ApplicationServer." + wai.ProcessID));
                }
                dialog = new ConfigTPADialog(theApp, processes, getMyContext());
            } else if (action.equals("edit")) {
                OPEN_WS_INFO owi = openWorkspace(ws);
                // The finally block closes the opened workspace even when reading its info or
                // editing it throws.
                try {
                    editWorkspace(owi.obj.get_WorkspaceInfo(WorkspaceModel.wsFlags), ws, owi);
                } finally {
                    theApp.theWorkspaceModel.closeWorkspace(owi);
                }
            } else if (action.equals("copy")) {
                dialog = new WorkspaceCopyDialog(theApp, selected, names, this);
            } else if (action.equals("delete")) {
                deleteWorkspaces(selected, names);
            } else if (action.equals("restore")) {
                dialog = new RestoreWorkspaceDialog(theApp, ws);
            } else if (action.equals("attributes")) {
                dialog = new WorkspaceAttributesDialog(theApp, ws);
            } else if (action.equals("enumtypes")) {
                dialog = new WorkspaceEnumTypesDialog(theApp, ws);
            } else if (action.equals("menus")) {
                dialog = new UserDefinedMenusDialog(theApp, ws);
            } else if (action.equals("adjust")) {
                dialog = new AdjustWorkspaceDialog(theApp, true, ws);
            } else if (action.equals("workers")) {
                dialog = new AdjustUserDialog(theApp, true, theApp, ws);
            } else if (action.equals("rights")) {
                dialog = new RightsDialog(theApp, ws);
            }
            // Actions that run by themselves ("create", "edit", "delete") leave dialog null; all
            // other actions show their dialog here.
            if (dialog != null) {
                dialog.setVisible(true);
            }
        } catch (IAccessDenied e) {
            // Access and privilege errors show the server's own text; any other throwable shows a
            // formatted message with the first selected workspace name, or an empty name when
            // there is none.
            AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
        } catch (INoPrivilege e) {
            AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
        } catch (Throwable e) {
            AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"),
                    rb.getString(name + ".error", ws != null ? ws.WSName : "", e.toString()));
        }
        // The table is reloaded after every button press, whether the action worked or failed.
        update();
    }

    /**
     * Asks for the confirmation and deletes the workspaces.
     */
    private void deleteWorkspaces(WORKSPACE_ADMIN_INFO[] selected, String names) {
        JCheckBox deleteBase = new JCheckBox(rb.getString(name + ".delete.base"));
        JCheckBox deleteTPA = new JCheckBox(rb.getString(name + ".delete.tpa"));
        // The TPA option is shown only when TPA is installed; a hidden box stays unselected, so
        // the delete thread then gets false.
        deleteTPA.setVisible(theApp.getConnection().IsTPAInstalled());
        Object[] message = { rb.getString(name + ".delete.text", names), deleteBase, deleteTPA };
        if (JOptionPane.showConfirmDialog(this, message, rb.getString(name + ".delete.title"),
                JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
            // Nothing is deleted unless the user confirms with OK; the deletion then runs in its
            // own thread.
            new WorkspaceDeleteThread(theApp, theApp.theWorkspaceModel, selected, deleteBase.isSelected(),
                    deleteTPA.isSelected()).start();
        }
    }

    /**
     * Shows the properties of the opened workspace and stores the changes.
     */
    public void editWorkspace(WORKSPACE_INFO info, WORKSPACE_ADMIN_INFO wai, OPEN_WS_INFO owi) {
        EditWorkspaceDialog dialog = new EditWorkspaceDialog(theApp, true, info, wai);
        dialog.fillAndShowDialog();
        // A cancelled or unchanged dialog returns before anything is written, so the server info
        // is not touched.
        if (!dialog.isOK() || !dialog.hasSomethingChanged()) {
            dialog.dispose();
            return;
        }
        info.appservbase.base.name = dialog.getWorkspaceName();
        info.shortname = dialog.getWorkspaceShortName();
        info.hyperlink_directory = dialog.getHyperlinkDirectory();
        info.standard_import_dir = dialog.getImportDirectory();
        info.standard_export_dir = dialog.getExportDirectory();
        info.appservbase.base.description = dialog.getDescription();
        info.conversionparams.hours_per_day = dialog.getHoursPerDay();
        info.conversionparams.days_per_week = dialog.getDaysPerWeek();
        info.show_precondition = dialog.getShowPreCondition();
        info.show_input = dialog.getShowInput();
        info.show_postcondition = dialog.getShowPostCondition();
        info.show_output = dialog.getShowOutput();
        // The dialog asks whether the protocol is enabled, while the info stores whether it is
        // disabled, so the value is inverted.
        info.teststep_protocol_disabled = !dialog.getTeststepProtocolEnabled();
        info.ingnore_requirements_on_testcase_delete = dialog.getIgnoreRequirementsOnTestCaseDelete();
        info.appservbase.is_blocked = dialog.isBlockedCheckBox.isSelected();
        // Both boxes checked gives all planning methods, and only test schedules gives schedules
        // only. Every other case, including neither box checked, falls back to schemes only.
        if (dialog.useTestSchedules.isSelected() && dialog.useSchemes.isSelected()) {
            info.used_planing_methods = UsedPlaningMethod.SHOW_ALL_PLANING_METHODS;
        } else if (dialog.useTestSchedules.isSelected()) {
            info.used_planing_methods = UsedPlaningMethod.SHOW_TEST_SCHEDULES_ONLY;
        } else {
            info.used_planing_methods = UsedPlaningMethod.SHOW_SCHEMES_ONLY;
        }
        dialog.dispose();
        try {
            // Writes back with the same all-parts mask that was used to read the info, then
            // notifies the connection that the workspace list changed.
            owi.obj.set_WorkspaceInfo(info, WorkspaceModel.wsFlags);
            theApp.getConnection().WorkspaceListInfoHasChanged();
        } catch (Exception e) {
            // A failed write is shown to the user and not thrown, so the caller still closes the
            // workspace normally.
            AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"),
                    rb.getString(name + ".error", wai.WSName, e.toString()));
        }
    }

    /**
     * Callback of the test executions dialog.
     */
    public void testExecutionsDialogClosed() {
        // Lets the next "tests" click build a new dialog.
        testExecutionsDialog = null;
    }

    @Override
    public void update() {
        // The selection is saved before the model reloads and restored afterwards, so a timer
        // refresh keeps the user's selected rows.
        workspaceTable.storeRowSelection();
        myWorkspaceTableModel.update();
        workspaceTable.restoreRowSelection();
        workspaceTable.revalidate();
        workspaceTable.repaint();
        // Buttons are refreshed last, since the restored selection can differ from the one before
        // the reload.
        updateButtonActivationState();
    }
}
