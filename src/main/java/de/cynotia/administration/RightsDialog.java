/*
 * Provides a dialog for editing the rights of users and groups on one workspace. It has two tabs,
 * and the table in each is backed by its own AkteurAdminTableModel, one in akteur mode and one in
 * blocking mode. initComponents builds the layout, the shared name filter, the tabs and the popup
 * menus, and it calls initTable once per mode. initTable stores each model in a field that the
 * renderers, popup actions and storeRights read later. Checkbox cells show the value from the
 * model and, where that value is not set, the inherited workspace rights looked up through
 * theApp.theAkteurAdminModel. OK sends the changed rows of both models as ACE entries through the
 * CORBA IAdministration interface and then closes the dialog, while Cancel closes it without
 * sending anything.
 */
package de.cynotia.administration;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;

import de.cynotia.bitinterface.ACE_INFO;
import de.cynotia.bitinterface.AKTEUR_INFO;
import de.cynotia.bitinterface.GROUP_INFO;
import de.cynotia.bitinterface.IAccessDenied;
import de.cynotia.bitinterface.IAdministration;
import de.cynotia.bitinterface.IAkteurHelper;
import de.cynotia.bitinterface.IBadInvocationOrder;
import de.cynotia.bitinterface.IConstraintViolation;
import de.cynotia.bitinterface.IFatalError;
import de.cynotia.bitinterface.IInvalidObjectReference;
import de.cynotia.bitinterface.INoPrivilege;
import de.cynotia.bitinterface.INotFound;
import de.cynotia.bitinterface.IParamError;
import de.cynotia.bitinterface.ITransactionRolledback;
import de.cynotia.bitinterface.IUnknownError;
import de.cynotia.bitinterface.USER_INFO;
import de.cynotia.bitinterface.WORKSPACE_ADMIN_INFO;
import de.cynotia.util.EscapeDlg;
import de.cynotia.util.FilterActivateButton;
import de.cynotia.util.GUIHelper;
import de.cynotia.util.GroupableTableHeader;
import de.cynotia.util.PrintfFormat;
import de.cynotia.util.tablesorting.ColumnFitAdapter;
import de.cynotia.util.tablesorting.SQSSortableJTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.omg.CORBA.SystemException;

/**
 * Both tabs share the padded workspace OID, the two table models and theApp's AkteurAdminModel.
 * initTable must set the models before any renderer, popup action or storeRights call uses them.
 */
public class RightsDialog extends EscapeDlg
{
    private static final long serialVersionUID = 1L;
    /**
     * Owning application; it supplies the CORBA session used by storeRights and holds the
     * AkteurAdminModel that initTable replaces and CheckBoxRenderer queries.
     */
    private AdminClient theApp;
    /**
     * Workspace being edited; its OID feeds wsOID, its WSName feeds the dialog title, and it is
     * passed to each table model.
     */
    private WORKSPACE_ADMIN_INFO workspace;
    /**
     * Model of the akteur tab, set by initTable; the akteur-mode CheckBoxRenderer, the row actions
     * and storeRights read it.
     */
    private AkteurAdminTableModel myAkteurAdminTableModel;
    /**
     * Model of the blocking tab, set by initTable; it is read in the same places as the akteur
     * model, but for rmBlocking.
     */
    private AkteurAdminTableModel myBlockingAdminTableModel;
    /**
     * Workspace OID padded with NUL characters to at least 48 chars, built once in the constructor
     * and used both as the ACE oid and for the inherited-rights lookup.
     */
    private char[] wsOID;

    /*
     * AkteurTabelle für Rechte-Vergabe
     */
    private SQSSortableJTable akteursTable = new SQSSortableJTable()
    {
        private static final long serialVersionUID = 1L;

        // JTable calls this while it is being constructed, so the header is a GroupableTableHeader
        // from the start.
        @Override
        protected JTableHeader createDefaultTableHeader()
        {
            return new GroupableTableHeader(columnModel);
        }
    };

    /*
     * Blockierungstabelle für Rechte-Vergabe
     */
    private SQSSortableJTable blockingTable = new SQSSortableJTable()
    {
        private static final long serialVersionUID = 1L;

        // Same override as for akteursTable; initComponents casts this table's header to
        // GroupableTableHeader and adds column groups to it, which only works because of this
        // override.
        @Override
        protected JTableHeader createDefaultTableHeader()
        {
            return new GroupableTableHeader(columnModel);
        }
    };

    /**
     * Head-Renderer for the two tabs 'akteursTable' and 'blockingTable'
     */
    private MultiLineHeaderRenderer mlhRenderer = new MultiLineHeaderRenderer();

    private JLabel label1 = new JLabel();
    private JLabel label2 = new JLabel();
    /**
     * Text typed here filters both tabs at once; the listener installed in initComponents updates
     * both row sorters.
     */
    private JTextField filterText;
    /**
     * Clears the filter text, and is enabled only while that text is non-empty.
     */
    private JButton filterButton;
    /**
     * Created by initTable and null until then, so the filter listener must not fire before both
     * tables are initialised.
     */
    private TableRowSorter<AkteurAdminTableModel> akteursSorter;
    private TableRowSorter<AkteurAdminTableModel> blockingSorter;

    private javax.swing.JTabbedPane tabbedPane1;
    private javax.swing.JScrollPane scrollPane1;
    private javax.swing.JScrollPane scrollPane2;
    private javax.swing.JButton okButton;
    private javax.swing.JButton cancelButton;

    /*
     * **********************************************************************CONSTRUCTOR
     * *******************************************************
     */
    public RightsDialog(AdminClient theApp, WORKSPACE_ADMIN_INFO workspace)
    {
        super(theApp, false);
        this.theApp = theApp;
        this.workspace = workspace;
        String strWSOID = this.workspace.OID;
        // pad the workspace OID with NUL characters to 48 chars
        for (int i = strWSOID.length(); i < 48; i++)
        {
            strWSOID += (char) 0x00;
        }
        // Example: an OID of 40 chars becomes a 48-char array with 8 trailing NULs. An OID of 48
        // or more chars is kept as it is, so the array can be longer than 48.
        wsOID = strWSOID.toCharArray();
        // initComponents needs workspace to be set already, because it reads WSName for the title
        // and passes workspace to both table models.
        initComponents();
        pack();
        // After pack, this keeps the dialog at least 930 by 620 pixels, whatever size pack
        // computed.
        setMinimumSize(new Dimension(930, 620));
        setLocationRelativeTo(getOwner());

    }

    /**
     * Stores akteur rights first and blocking rights second, in two separate storeRights calls. An
     * error that storeRights catches and reports in the first call still lets the second one run.
     */
    private void okButtonActionPerformed(ActionEvent evt)
    {
        try
        {
            setCursor(new Cursor(Cursor.WAIT_CURSOR));
            storeRights(AkteurAdminTableModel.RIGHTS_MODE.rmAkteur);
            storeRights(AkteurAdminTableModel.RIGHTS_MODE.rmBlocking);
        } finally
        {
            // Because this runs in finally, the cursor is restored and the dialog closed even if
            // storing throws.
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            // close the dialog
            dispose();
        }
    }

    /**
     * Closes without calling storeRights, so no edit made in the tables is sent to the server.
     */
    private void cancelButtonActionPerformed(ActionEvent evt)
    {
        dispose();
    }

    /**
     * Builds the whole dialog. The filter listener may be registered before initTable only because
     * it reads the sorters when the text changes. The column groups and the popup listeners need
     * both tables to have their models already.
     */
    private void initComponents()
    {
        label1 = new JLabel();
        label2 = new JLabel();
        filterText = new JTextField();
        filterButton = new FilterActivateButton(AdminClient.rb.getString("WS_TAB_FILTER_BTN_LBL"));
        tabbedPane1 = new javax.swing.JTabbedPane();
        scrollPane1 = new javax.swing.JScrollPane();
        scrollPane2 = new javax.swing.JScrollPane();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        CellConstraints cc = new CellConstraints();

        // The bundle text is used as a printf-style pattern filled with the workspace name; the
        // result is both the window title and the bold heading label.
        String sDialogTitle = AdminClient.rb.getString("WS_RIGHTS_DLG_TITLE");
        PrintfFormat form = new PrintfFormat(sDialogTitle);
        sDialogTitle = form.sprintf(this.workspace.WSName);
        setTitle(sDialogTitle);
        Container contentPane = getContentPane();
        // The layout has eleven columns and eleven rows, addressed below by 1-based indexes. Only
        // column 7 (182 dlu, fill) and row 7 (242 dlu, fill) grow, so they take up any extra space
        // when the dialog is resized.
        contentPane.setLayout(new FormLayout(
                new ColumnSpec[] { FormFactory.LABEL_COMPONENT_GAP_COLSPEC, FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                        FormFactory.BUTTON_COLSPEC, FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                        FormFactory.BUTTON_COLSPEC, FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                        new ColumnSpec(ColumnSpec.FILL, Sizes.dluX(182), 1), FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                        FormFactory.DEFAULT_COLSPEC, FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                        FormFactory.LABEL_COMPONENT_GAP_COLSPEC, },
                new RowSpec[] { new RowSpec(Sizes.DLUY2), FormFactory.LINE_GAP_ROWSPEC, FormFactory.PREF_ROWSPEC,
                        FormFactory.PARAGRAPH_GAP_ROWSPEC, FormFactory.PREF_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC,
                        new RowSpec(RowSpec.FILL, Sizes.dluY(242), 1), FormFactory.PARAGRAPH_GAP_ROWSPEC,
                        FormFactory.PREF_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC, new RowSpec(Sizes.DLUY2), }));

        /*
         * Label 1
         */
        label1.setText("<html><FONT FACE=\"Arial\" SIZE=3><b>" + sDialogTitle + ":" + "</b></FONT></html>");
        // The heading spans columns 3 to 7 in row 3, above the filter row.
        contentPane.add(label1, cc.xywh(3, 3, 5, 1));

        label2.setText(AdminClient.rb.getString("WS_TAB_FILTER_LBL"));
        contentPane.add(label2, cc.xy(3, 5));

        // The filter field spans columns 5 to 7, so it stretches with the growing column 7; the
        // clear button sits in column 9 of the same row.
        contentPane.add(filterText, cc.xywh(5, 5, 3, 1));

        filterButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Emptying the text fires removeUpdate, which clears both row filters and disables
                // this button again.
                filterText.setText("");
            }
        });

        filterText.getDocument().addDocumentListener(new DocumentListener()
        {
            public void changedUpdate(DocumentEvent e)
            {
                updateFilter();
            }

            public void insertUpdate(DocumentEvent e)
            {
                updateFilter();
            }

            public void removeUpdate(DocumentEvent e)
            {
                updateFilter();
            }

            // Both sorters get a filter built from the same text and column index 1, so switching
            // tabs keeps the same rows filtered.
            private void updateFilter()
            {
                filterButton.setEnabled(filterText.getText().length() > 0);
                // The sorters are created later in initTable; this only works because the document
                // fires after initComponents, once the user edits the field.
                akteursSorter.setRowFilter(akteursTable.newFilter(filterText.getText(), 1));
                blockingSorter.setRowFilter(blockingTable.newFilter(filterText.getText(), 1));
            }
        });
        // The field starts empty, so the clear button starts disabled.
        filterButton.setEnabled(filterText.getText().length() > 0);
        contentPane.add(filterButton, cc.xy(9, 5));

        /*
         * ************************************************************* tabbedPane1
         * *************
         */
        /*
         * Akteure Tabbed Pane
         */
        initTable(akteursTable, AkteurAdminTableModel.RIGHTS_MODE.rmAkteur);
        scrollPane1.setViewportView(akteursTable);
        tabbedPane1.addTab(AdminClient.rb.getString("WS_RIGHTS_DLG_AKTEURS_LBL"), scrollPane1);

        /*
         * Blockierungen Tabbed Pane
         */
        initTable(blockingTable, AkteurAdminTableModel.RIGHTS_MODE.rmBlocking);
        scrollPane2.setViewportView(blockingTable);
        tabbedPane1.addTab(AdminClient.rb.getString("WS_RIGHTS_DLG_BLOCKING_LBL"), scrollPane2);

        // The tab pane sits in row 7 and spans columns 3 to 9, so it covers both growing tracks
        // and resizing the dialog enlarges the tables.
        contentPane.add(tabbedPane1, cc.xywh(3, 7, 7, 1));
        /*
         * buttons
         */

        okButton.setText(AdminClient.rb.getString("WS_RIGHTS_DLG_OK_BTN"));
        // The mnemonic is the first character of the localised button text.
        okButton.setMnemonic(AdminClient.rb.getString("WS_RIGHTS_DLG_OK_BTN").charAt(0));
        okButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                okButtonActionPerformed(evt);
            }
        });
        contentPane.add(okButton, cc.xy(3, 9));

        cancelButton.setText(AdminClient.rb.getString("WS_RIGHTS_DLG_CANCEL_BTN"));
        cancelButton.setMnemonic(AdminClient.rb.getString("WS_RIGHTS_DLG_CANCEL_BTN").charAt(0));
        cancelButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                cancelButtonActionPerformed(evt);
            }
        });
        contentPane.add(cancelButton, cc.xy(5, 9));

        // Pressing Enter in the dialog triggers OK, which stores the rights and closes the dialog.
        getRootPane().setDefaultButton(okButton);

        pack();
        setLocationRelativeTo(getOwner());

        /*
         * make groupable headers / ColumnGroups
         */
        GroupableTableHeader blockingTableHeader = (GroupableTableHeader) blockingTable.getTableHeader();
        // The groups need the blocking model to have at least 14 columns. Indexes 2 to 13 are
        // paired into six groups, leaving columns 0 and 1 ungrouped. The akteur table header gets
        // no groups.
        TableColumnModel theColumnModel = blockingTable.getColumnModel();
        GroupableTableHeader.ColumnGroup g_request = blockingTableHeader
                .createColumnGroup(AdminClient.rb.getString("WS_RIGHTS_DLG_REQ_TBLCOL"));
        g_request.add(theColumnModel.getColumn(2));
        g_request.add(theColumnModel.getColumn(3));
        blockingTableHeader.addColumnGroup(g_request);

        GroupableTableHeader.ColumnGroup g_to = blockingTableHeader
                .createColumnGroup(AdminClient.rb.getString("WS_RIGHTS_DLG_TO_TBLCOL"));
        g_to.add(theColumnModel.getColumn(4));
        g_to.add(theColumnModel.getColumn(5));
        blockingTableHeader.addColumnGroup(g_to);

        GroupableTableHeader.ColumnGroup g_test = blockingTableHeader
                .createColumnGroup(AdminClient.rb.getString("WS_RIGHTS_DLG_TEST_TBLCOL"));
        g_test.add(theColumnModel.getColumn(6));
        g_test.add(theColumnModel.getColumn(7));
        blockingTableHeader.addColumnGroup(g_test);

        GroupableTableHeader.ColumnGroup g_schema = blockingTableHeader
                .createColumnGroup(AdminClient.rb.getString("WS_RIGHTS_DLG_SCHEME_TBLCOL"));
        g_schema.add(theColumnModel.getColumn(8));
        g_schema.add(theColumnModel.getColumn(9));
        blockingTableHeader.addColumnGroup(g_schema);

        GroupableTableHeader.ColumnGroup g_template = blockingTableHeader
                .createColumnGroup(AdminClient.rb.getString("WS_RIGHTS_DLG_TEMPL_TBLCOL"));
        g_template.add(theColumnModel.getColumn(10));
        g_template.add(theColumnModel.getColumn(11));
        blockingTableHeader.addColumnGroup(g_template);

        GroupableTableHeader.ColumnGroup g_filter = blockingTableHeader
                .createColumnGroup(AdminClient.rb.getString("WS_RIGHTS_DLG_FILTER_TBLCOL"));
        g_filter.add(theColumnModel.getColumn(12));
        g_filter.add(theColumnModel.getColumn(13));
        blockingTableHeader.addColumnGroup(g_filter);

        // Mouse listener for column menu 'set/unset all'
        akteursTable.getTableHeader().addMouseListener(new RightsColumnPopupListener(AkteurAdminTableModel.RIGHTS_MODE.rmAkteur));
        // Mouse listener for row menu 'set/unset all'
        akteursTable.addMouseListener(new RightsRowPopupListener(AkteurAdminTableModel.RIGHTS_MODE.rmAkteur));

        // Mouse listener for column menu 'set/unset all'
        blockingTable.getTableHeader().addMouseListener(new RightsColumnPopupListener(AkteurAdminTableModel.RIGHTS_MODE.rmBlocking));
        // Mouse listener for row menu 'set/unset all'
        blockingTable.addMouseListener(new RightsRowPopupListener(AkteurAdminTableModel.RIGHTS_MODE.rmBlocking));
    }

    /**
     * Popup on the table body that sets or unsets every rights column for the selected rows. It
     * acts on the current selection, not on the row under the mouse.
     */
    class RightsRowPopupListener extends MouseAdapter
    {

        private JPopupMenu popupMenu;
        private AkteurAdminTableModel.RIGHTS_MODE rightsMode;

        public RightsRowPopupListener(AkteurAdminTableModel.RIGHTS_MODE rm)
        {
            rightsMode = rm;
        }

        /**
         * isPopupTrigger depends on the platform and may be true on press or on release, so both
         * events are checked.
         */
        @Override
        public void mousePressed(MouseEvent e)
        {
            showPopup(e);
        }

        @Override
        public void mouseReleased(MouseEvent e)
        {
            showPopup(e);
        }

        private void showPopup(MouseEvent e)
        {
            if (e.isPopupTrigger())
            {
                int x = e.getX();
                int y = e.getY();
                JTable myTable = (JTable) e.getSource();
                // Show popup menu only belongs to column 0, 1
                if (myTable.columnAtPoint(e.getPoint()) > 1)
                    return;
                // The view selection is converted to model indexes now, while the sort and filter
                // order still match what the user sees. If no rows are selected, the array is
                // empty and both menu items do nothing.
                int viewrow[] = myTable.getSelectedRows();
                int viewrowSize = viewrow.length;
                int modelrow[] = new int[viewrowSize];
                for (int i = 0; i < viewrowSize; i++)
                {
                    modelrow[i] = myTable.convertRowIndexToModel(viewrow[i]);
                }
                JMenuItem check = new JMenuItem(AdminClient.rb.getString("WS_RIGHTS_SET_ALL"));
                check.addActionListener(new RightsRowActionAdapter(modelrow, true, rightsMode));
                JMenuItem clean = new JMenuItem(AdminClient.rb.getString("WS_RIGHTS_UNSET_ALL"));
                clean.addActionListener(new RightsRowActionAdapter(modelrow, false, rightsMode));
                popupMenu = new JPopupMenu();
                popupMenu.add(check);
                popupMenu.add(clean);
                // A fresh menu is built on every trigger because its actions carry the rows
                // selected at that moment.
                popupMenu.show(myTable, x, y);
            }
        }
    }

    /**
     * Applies set or unset to each stored model row in turn through setAllRightsforRow.
     */
    class RightsRowActionAdapter implements ActionListener
    {
        /**
         * Model row indexes captured when the popup opened.
         */
        private int[] rowIndexe = null;
        private boolean setRights = false;
        private AkteurAdminTableModel.RIGHTS_MODE rightsMode;

        RightsRowActionAdapter(int[] i, boolean b, AkteurAdminTableModel.RIGHTS_MODE rm)
        {
            rowIndexe = i;
            setRights = b;
            rightsMode = rm;
        }

        public void actionPerformed(ActionEvent e)
        {
            for (int i : rowIndexe)
            {
                if (setRights == true)
                {
                    setAllRightsforRow(i, true, rightsMode);
                } else
                {
                    setAllRightsforRow(i, false, rightsMode);
                }
            }
        }
    }

    /**
     * Popup on the header of a rights column that sets or unsets that column for every row
     * currently visible in the table.
     */
    class RightsColumnPopupListener extends MouseAdapter
    {

        private JPopupMenu popupMenu;
        private AkteurAdminTableModel.RIGHTS_MODE rightsMode;

        public RightsColumnPopupListener(AkteurAdminTableModel.RIGHTS_MODE rm)
        {
            rightsMode = rm;
        }

        @Override
        public void mousePressed(MouseEvent e)
        {
            showPopup(e);
        }

        @Override
        public void mouseReleased(MouseEvent e)
        {
            showPopup(e);
        }

        private void showPopup(MouseEvent e)
        {
            if (e.isPopupTrigger())
            {
                int x = e.getX();
                int y = e.getY();
                JTableHeader myTable = (JTableHeader) e.getComponent();
                // getColumnIndexAtX returns -1 to the right of the last column; -1 is below 2, so
                // no menu appears there.
                int column = myTable.getColumnModel().getColumnIndexAtX(x);
                // Only store the position of the column
                // that triggered the popup
                // Show popup menu only when tab above column 2+
                if (column < 2)
                    return;
                JMenuItem check = new JMenuItem(AdminClient.rb.getString("WS_RIGHTS_SET_ALL"));
                check.addActionListener(new RightsColumnActionAdapter(column, true, rightsMode));
                JMenuItem clean = new JMenuItem(AdminClient.rb.getString("WS_RIGHTS_UNSET_ALL"));
                clean.addActionListener(new RightsColumnActionAdapter(column, false, rightsMode));
                popupMenu = new JPopupMenu();
                popupMenu.add(check);
                popupMenu.add(clean);
                popupMenu.show(myTable, x, y);
            }
        }
    }

    /**
     * Stores the header column and the set or unset choice for one menu item.
     */
    class RightsColumnActionAdapter implements ActionListener
    {
        private int columnIndex = 0;
        private boolean setRights = false;
        private AkteurAdminTableModel.RIGHTS_MODE rightsMode;

        RightsColumnActionAdapter(int i, boolean b, AkteurAdminTableModel.RIGHTS_MODE rm)
        {
            columnIndex = i;
            setRights = b;
            rightsMode = rm;
        }

        /**
         * Passes the stored column to setAllRightsforColumn, which changes the visible rows only.
         */
        public void actionPerformed(ActionEvent e)
        {
            if (setRights == true)
            {
                setAllRightsforColumn(columnIndex, true, rightsMode);
            } else
            {
                setAllRightsforColumn(columnIndex, false, rightsMode);
            }
        }
    }

    /**
     * Selektierter Spalte werden alle Rechte zugewiesen oder alle entzogen.
     * 
     * @param columnIndex
     * @param setRights
     *            true if Rights shall be assigned, false if Rechte entzogen werden
     * 
     */
    private void setAllRightsforColumn(int columnIndex, boolean setRights, AkteurAdminTableModel.RIGHTS_MODE rightsMode)
    {
        SQSSortableJTable theTable = null;
        TableModel theModel = null;

        // rightsMode must be rmAkteur or rmBlocking, because theTable is dereferenced below
        // without a check.
        if (rightsMode == AkteurAdminTableModel.RIGHTS_MODE.rmAkteur)
        {
            theTable = akteursTable;
        } else if (rightsMode == AkteurAdminTableModel.RIGHTS_MODE.rmBlocking)
        {
            theTable = blockingTable;
        }
        theModel =  theTable.getModel();
        // The view row count includes only rows that pass the filter, so hidden rows keep their
        // values. Example: with 10 akteurs and a filter that shows 3, only those 3 model rows
        // change.
        int viewrowcount = theTable.getRowCount();
        int[] modelrows = new int[viewrowcount];
        // All view-to-model indexes are collected before any value changes. The sorters sort on
        // updates, so each setValueAt could reorder the view and shift the mapping partway through
        // the loop.
        for (int i=0; i<viewrowcount; i++){
            modelrows[i] = theTable.convertRowIndexToModel(i);
        }
        for (int i = 0; i < viewrowcount; i++)
        {
            theModel.setValueAt(setRights, modelrows[i], columnIndex);
        }
    }

    /**
     * Selektierter Zeile werden alle Rechte zugewiesen oder alle entzogen.
     * 
     * @param row
     * @param setRights
     *            true if Rights shall be assigned, false if Rechte entzogen werden
     * 
     */
    private void setAllRightsforRow(int row, boolean setRights, AkteurAdminTableModel.RIGHTS_MODE rightsMode)
    {
        AkteurAdminTableModel theModel = null;

        // row is already a model index, so neither sorting nor filtering affects which row
        // changes.
        if (rightsMode == AkteurAdminTableModel.RIGHTS_MODE.rmAkteur)
        {
            theModel = myAkteurAdminTableModel;
        } else if (rightsMode == AkteurAdminTableModel.RIGHTS_MODE.rmBlocking)
        {
            theModel = myBlockingAdminTableModel;
        }
        int colCount = theModel.getColumnCount();
        // Columns 0 and 1 are skipped. Example: a model with 14 columns gets 12 setValueAt calls,
        // for columns 2 to 13.
        for (int i = 2; i < colCount; i++)
        {
            theModel.setValueAt(setRights, row, i);
        }
    }

    /**
     * Initialisiert Tabellen.
     * 
     * @param theTable
     *            defiiert welche Tabelle erzeugt werden soll
     * @param rightsMode
     *            defines which Tabel-type should be displayed. Possible values are 'Akteur' or 'Blockierungen'
     * 
     */
    private void initTable(SQSSortableJTable theTable, AkteurAdminTableModel.RIGHTS_MODE rightsMode)
    {
        Object obj = null;
        JLabel itemLabel = new JLabel(AdminClient.rb.getString("WS_RIGHTS_DLG_AKTEURS_LBL"));
        AkteurAdminTableModel theAdminTableModel = null;
        // A new AkteurAdminModel replaces theApp's every time initTable runs. After both calls,
        // the one created for the blocking tab remains, and the CheckBoxRenderers of both tabs
        // query that one.
        theApp.theAkteurAdminModel = new AkteurAdminModel(theApp);
        theApp.theAkteurAdminModel.update(); // Fetch for user / groups data from server

        // Each call builds a separate model for the given mode.
        theAdminTableModel = new AkteurAdminTableModel(theApp, this.workspace, rightsMode);

        // set the tables model
        if (rightsMode == AkteurAdminTableModel.RIGHTS_MODE.rmAkteur)
        {
            // The model field must be set before the CheckBoxRenderer is created further down,
            // because the renderer's constructor copies this field.
            myAkteurAdminTableModel = theAdminTableModel;
            theTable.setModel(theAdminTableModel);
            akteursSorter = new TableRowSorter<AkteurAdminTableModel>(theAdminTableModel);
            theTable.setRowSorter(akteursSorter);
            // Sorting on updates re-sorts the view after cell changes, which is why the bulk
            // setters convert indexes before they change any values.
            akteursSorter.setSortsOnUpdates(true);
        } else if (rightsMode == AkteurAdminTableModel.RIGHTS_MODE.rmBlocking)
        {
            myBlockingAdminTableModel = theAdminTableModel;
            theTable.setModel(theAdminTableModel);
            blockingSorter = new TableRowSorter<AkteurAdminTableModel>(theAdminTableModel);
            theTable.setRowSorter(blockingSorter);
            blockingSorter.setSortsOnUpdates(true);
        }



        GUIHelper.setMnemonic(itemLabel, theTable, AdminClient.rb.getString("WS_RIGHTS_DLG_AKTEURS_LBL_MNC"));
        // Set the header renderers for the tables
        Enumeration theEnum = theTable.getColumnModel().getColumns();
        while (theEnum.hasMoreElements())
            ((TableColumn) theEnum.nextElement()).setHeaderRenderer(mlhRenderer);
        theTable.getTableHeader().addMouseListener(new ColumnFitAdapter());
        theTable.setRowHeight(20);

        // Set the cell renderers
        // Cell Renderer for cells in column 0 (type/name of akteur)
        theTable.getColumnModel().getColumn(0).setCellRenderer(new AkteurTableCellRenderer(theAdminTableModel));
        // Cell Renderer for cells showing check boxes
        // Special Checkboxrenderer which checks effective rights rather than assigned rights
        theTable.setDefaultRenderer(Boolean.class, new CheckBoxRenderer(rightsMode));
        
        // Set the columns cell width
        int colCount = theTable.getColumnCount();

        Object objValue = null;
        // Column 0 gets equal min and max widths of 23. TableColumn clamps any preferred width to
        // that range, so the later setPreferredWidth(20) in the else branch leaves it at 23.
        for (int i = 0; i < colCount; i++)
        {
            TableColumn col = theTable.getColumnModel().getColumn(i);
            if (i == 0)
            {
                // Icon-Spalte
                col.setMinWidth(23);
                col.setPreferredWidth(23);
                col.setMaxWidth(23);
            }
            if (i == 1)
            {
                // Namens-Spalte
                col.setPreferredWidth(100);
            } else
            // restliche Spalten
            {
                col.setPreferredWidth(20);
            }
        }
        // This enables cell selection rather than row selection. getSelectedRows, which the row
        // popup uses, still reports the rows of the selected cells.
        theTable.setCellSelectionEnabled(true);
    }

    /**
     * This method gather the needed information (which rights shall be assigned, which rightes must be removed) from
     * the AkteurAdminModels and passes them to the Administration class, where they will be stored in the IServer.
     */
    private void storeRights(AkteurAdminTableModel.RIGHTS_MODE rightsMode)
    {
        AkteurAdminTableModel theAdminTableModel = null;
        // Names of akteurs whose dropped rights could not be removed, shown together after the
        // loop.
        Vector theErrorVector = new Vector();

        if (rightsMode == AkteurAdminTableModel.RIGHTS_MODE.rmAkteur)
        {
            theAdminTableModel = myAkteurAdminTableModel;
        } else if (rightsMode == AkteurAdminTableModel.RIGHTS_MODE.rmBlocking)
        {
            theAdminTableModel = myBlockingAdminTableModel;
        }
        try
        {
            // get administration bean
            IAdministration myAdministation = theApp.theOrbConnection.getCorbaSession().get_IAdministration();
            // initialize ACE_INFO to be passed into administation
            ACE_INFO theAceInfo = new ACE_INFO();
            // One ACE_INFO is reused for every dirty row: type and oid are set once, while akteur,
            // right and unit are overwritten for each row.
            theAceInfo.type = 1; // zu setzende Rechte
            // Create ACE for workspace
            theAceInfo.oid = this.getWSoid();
            int row;
            // assign rights for every changed row
            
            HashSet dirtyRowsHashSet;
            // Only rows that the model marked dirty are sent. A null set means there is nothing to
            // store, and the method returns without any message.
            if ((dirtyRowsHashSet = theAdminTableModel.getDirtyRowsHashSet()) == null) return;
            
            // HashSet iteration order is unspecified, so rows are written in no particular order.
            Iterator itr = dirtyRowsHashSet.iterator();

            while (itr.hasNext())
            {
                row = (Integer) itr.next();
                // Entries are told apart by runtime class name. USER_INFO is cast as a user and
                // anything else as GROUP_INFO; in both cases the embedded CORBA object is narrowed
                // to an IAkteur reference.
                if (theAdminTableModel.akteurInfos[row].getClass().getName().compareTo("de.cynotia.bitinterface.USER_INFO") == 0)
                {
                    theAceInfo.akteur = IAkteurHelper.narrow(((USER_INFO) (theAdminTableModel.akteurInfos[row])).akteur.base.obj);
                } else
                {
                    theAceInfo.akteur = IAkteurHelper.narrow(((GROUP_INFO) (theAdminTableModel.akteurInfos[row])).akteur.base.obj);
                }

                // CreateACE is sent with the row's full current rights mask; rights that were
                // dropped are removed separately below.
                theAceInfo.right = theAdminTableModel.rights[row];
                theAceInfo.unit = "IWorkspace";
                myAdministation.CreateACE(theAceInfo);
                int multipleRights = theAdminTableModel.rights[row];
                int initialRights = theAdminTableModel.initialRights[row];
                // rights that were set initially but are no longer set
                int toDelete = (multipleRights ^ initialRights) & initialRights;
                // Example: initial 5 (binary 101) and current 6 (binary 110) give XOR 3, and 3 AND
                // 5 gives 1, so only bit 1 is deleted. When nothing was dropped, the result is 0
                // and DeleteACE is skipped.
                if (toDelete != 0)
                {
                    theAceInfo.right = toDelete;
                    try
                    {
                        // The same ACE_INFO is sent again, with right now holding only the dropped
                        // bits.
                        myAdministation.DeleteACE(theAceInfo);
                    }
                    // if a user is online an ACE can not be deleted !
                    catch (IConstraintViolation e)
                    {
                        // A refused delete is recorded by name and the loop continues with the
                        // next row. An IConstraintViolation from CreateACE is not caught here; it
                        // ends the loop at the outer handler.
                        theErrorVector.addElement(theAdminTableModel.getNameAt(row));
                    }
                }
            }
        }
        // exceptions thrown by CreateACE
        catch (IParamError pe)
        {
            // Any exception caught below ends the loop for the remaining rows and shows its text
            // in an error dialog. Nothing here undoes the rows already sent.
            AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), pe.Text);
        } catch (IConstraintViolation cvex)
        {
            AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), cvex.Text);
        } catch (IAccessDenied ex)
        {
            AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), ex.Text);
        } catch (INotFound ex)
        {
            AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), ex.Text);
        } catch (INoPrivilege ex)
        {
            AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), ex.Text);
        } catch (IFatalError ex)
        {
            AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), ex.Text);
        } catch (IInvalidObjectReference ex)
        {
            AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), ex.Text);
        } catch (ITransactionRolledback ex)
        {
            AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), ex.Text);
        } catch (IUnknownError ex)
        {
            AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), ex.Text);
        } catch (IBadInvocationOrder ex)
        {
            AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), ex.Text);
        } catch (SystemException ex)
        {
            // CORBA system exceptions have no Text field, so getMessage is shown instead.
            AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), ex.getMessage());
        }

        // if a user is online an ACE can not be deleted !
        // we give some information to user
        if (theErrorVector.size() > 0)
        {
            // Each refused akteur name is appended on its own line after the bundle message.
            String sErrorMsg = AdminClient.rb.getString("WS_RIGHTS_DLG_ERR_ONLINE_USERS");
            Enumeration e = theErrorVector.elements();
            while (e.hasMoreElements())
            {
                sErrorMsg += "\n" + (String) e.nextElement();
            }
            AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), sErrorMsg);
        }
    }

    /**
     * Returns the padded array itself, not a copy; storeRights and CheckBoxRenderer both pass this
     * same array on.
     */
    private char[] getWSoid()
    {
        return wsOID;
    }

    /**
     * Renders table header texts line by line as a list
     */
    private class MultiLineHeaderRenderer extends JList implements TableCellRenderer
    {
        private static final long serialVersionUID = 1L;

        /**
         * Styles the list like a standard header cell using the look-and-feel defaults. It centres
         * each line by configuring the list's default cell renderer, which is a JLabel.
         */
        public MultiLineHeaderRenderer()
        {
            // setOpaque
            setOpaque(true);
            setForeground(UIManager.getColor("TableHeader.foreground"));
            setBackground(UIManager.getColor("TableHeader.background"));
            setBorder(UIManager.getBorder("TableHeader.cellBorder"));

            ListCellRenderer renderer = getCellRenderer();
            ((JLabel) renderer).setHorizontalAlignment(JLabel.CENTER);
            setCellRenderer(renderer);
        }

        /**
         * Splits the header value at line breaks and shows each line as one list entry. Example: a
         * value "A", newline, "B" gives two centred rows, and null gives an empty list.
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
        {
            // The font is taken from the table on each call, so the header matches whichever of
            // the two tables is being rendered.
            setFont(table.getFont());
            String str = (value == null) ? "" : value.toString();
            BufferedReader br = new BufferedReader(new StringReader(str));
            String line;
            Vector v = new Vector();
            try
            {
                while ((line = br.readLine()) != null)
                    v.addElement(line);
            } catch (IOException ex)
            {
                // The reader reads from an in-memory string, so this branch is not reached in
                // normal use.
                ex.printStackTrace();
            }
            setListData(v);
            return this;
        }
    }

    /**
     * Renders boolean rights cells as a centred checkbox. A cell whose value is not true is also
     * checked against inherited rights, and if the bit is inherited the box is shown checked but
     * disabled.
     */
    class CheckBoxRenderer implements TableCellRenderer
    {
        private JPanel panel = new JPanel();
        private JCheckBox checkBox = new JCheckBox();

        /**
         * Bit masks per rights column, indexed by column minus 2. The akteur tab starts at index 0
         * and the blocking tab at index 6, so blocking column 13 maps to index 17, the last entry.
         */
        private int[] right = new int[] { 1, 4, 32, 128, 256, 512, 1024, 2048, 4096, 8192, 16384, 32768, 65536, 131072,
                1048576, 2097152, 0x00040000, 0x00080000 };

        /**
         * Single-row cache holding the inherited rights of the last model row looked up.
         * rightsForRow starts at -1, so the first rendered cell always triggers a lookup.
         */
        int rights = 0;
        int rightsForRow = -1;
        AkteurAdminTableModel.RIGHTS_MODE rightsMode;
        private AkteurAdminTableModel tableModel;

        /**
         * Copies the mode's table model field at construction, so initTable must set that field
         * first. The panel wraps the checkbox to centre it on a white background.
         */
        public CheckBoxRenderer(AkteurAdminTableModel.RIGHTS_MODE rm)
        {
            super();
            panel.setLayout(new FlowLayout(FlowLayout.CENTER, 1, 1));
            panel.add(checkBox);
            panel.setBackground(Color.white);
            checkBox.setBackground(Color.white);
            rightsMode = rm;
            if (rightsMode == AkteurAdminTableModel.RIGHTS_MODE.rmBlocking)
            {
                tableModel = myBlockingAdminTableModel;
            } else if (rightsMode == AkteurAdminTableModel.RIGHTS_MODE.rmAkteur)
            {
                tableModel = myAkteurAdminTableModel;
            }
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            AKTEUR_INFO akteur = null;

            // A right set in the model is shown checked and enabled without any lookup. value must
            // be non-null, because equals is called on it.
            if (value.equals(true))
            {
                checkBox.setEnabled(true);
                checkBox.setSelected(true);
                // don't test for possible current inherited rights
                return panel;
            }

            // row is a view index, but the akteur is found by model row; under a sort or filter
            // the two can differ.
            int modelRow = table.getRowSorter().convertRowIndexToModel(row);
            // Consecutive cells of the same row reuse the cached mask, so the lookup runs only
            // when the model row changes.
            if (rightsForRow != modelRow)
            {
                // we have to determine the current rights for rows akteur for the workspace
                if (tableModel.akteurInfos[modelRow].getClass().getName().equals("de.cynotia.bitinterface.USER_INFO"))
                {
                    akteur = ((USER_INFO) (tableModel.akteurInfos[modelRow])).akteur;
                } else
                {
                    akteur = ((GROUP_INFO) (tableModel.akteurInfos[modelRow])).akteur;
                }

                // The lookup uses theApp's current AkteurAdminModel, which after initComponents is
                // the one created for the blocking tab.
                rights = theApp.theAkteurAdminModel.getInheritedWorkspaceRights("IWorkspace", getWSoid(), akteur);
                rightsForRow = modelRow;
            }

            // remove the two columns not associated with rights
            int index = column - 2;

            // Example: blocking column 2 gives index 6 and mask 1024, while akteur column 2 gives
            // index 0 and mask 1.
            if (rightsMode == AkteurAdminTableModel.RIGHTS_MODE.rmBlocking)
            {
                index += 6;
            }

            // All bits of the column's mask must be present in the inherited rights for the box to
            // show checked and disabled; otherwise it is unchecked and enabled.
            if ((rights & right[index]) == right[index])
            {
                checkBox.setSelected(true);
                checkBox.setEnabled(false);
            } else
            {
                checkBox.setSelected(false);
                checkBox.setEnabled(true);
            }
            return panel;
        }
    }
}
