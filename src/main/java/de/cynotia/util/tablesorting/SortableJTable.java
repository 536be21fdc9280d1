/*
 * A JTable whose sorting is done by a GenericSortingTableModel rather than a Swing row sorter. A
 * header click picks the model column, flips or resets the direction and calls sort, which moves
 * the arrow header renderer to that column and has the model reorder its rows. The selection is
 * saved as a model row before sorting and mapped back to a view row afterwards through the model's
 * translate methods. The constructors install no header listener; addMouseListenerToHeader has to
 * be called. The ascending flag is shared with SortableJTableHeaderRenderer, which reads it to
 * choose the arrow.
 */
package de.cynotia.util.tablesorting;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Diese Klasse als Basisklasse für Tabellen benutzen, bei der das
 * Datenmodell sortiert werden kann
 */
public class SortableJTable extends JTable implements TableColumnModelListener {
    
    private static final long serialVersionUID = 1L;
    /**
     * Column sorted last and the current direction; package-private because
     * SortableJTableHeaderRenderer reads ascending.
     */
    int lastColumn;
    int curColumn;
    boolean ascending;
    String[] originalColNames;
    TableColumnModel tColumnModel;
    /**
     * Single model row saved by storeRowSelection, -1 for none.
     */
    private int rowSelectionStore;
    
    
    public SortableJTable() {
        super();
        initVars();
    }
    
    public SortableJTable(TableModel model) {
        super(model);
        initVars();
    }
    
    
    private void initVars() {
        // Reordering stays off because sort passes model column indices to
        // TableColumnModel.getColumn, which takes view positions; the two agree only while columns
        // keep their order.
        getTableHeader().setReorderingAllowed(false);
        lastColumn = 0;
        curColumn = 0;
        ascending = true;
        tColumnModel = getColumnModel();
        originalColNames = new String[0];
        rowSelectionStore = -1;
    }
    
    
    public void storeRowSelection() {
        rowSelectionStore = getSelectedRowDiscardSorting();
    }
    
    
    /**
     * Maps the saved model row to a view row through the model and replaces the whole selection
     * with it; a -1 result leaves the selection unchanged. The model must be a
     * GenericSortingTableModel or the cast throws.
     */
    public void restoreRowSelection() {
        TableModel model = getModel();
        if (model != null) {
            int rsViewRow =
                    ((GenericSortingTableModel) model).translateRowToView(rowSelectionStore);
            if (rsViewRow != -1) {
                setRowSelectionInterval(rsViewRow, rsViewRow);
            }
        }
    }
    
    
    public int getSelectedRowDiscardSorting() {
        int dataRow = -1;
        int viewRow = getSelectedRow();
        TableModel model = getModel();
        if (model != null && viewRow != -1) {
            dataRow = ((GenericSortingTableModel) model).translateRowIndex(viewRow);
        }
        return dataRow;
    }
    
    
    /**
     * Unlike the single-row version, returns null rather than an empty array when nothing is
     * selected.
     */
    public int[] getSelectedRowsDiscardSorting() {
        int[] dataRows = null;
        GenericSortingTableModel model = (GenericSortingTableModel) getModel();
        if (model != null) {
            int[] selectedRows = getSelectedRows();
            if (selectedRows != null) {
                int len = selectedRows.length;
                if (len > 0) {
                    dataRows = new int[len];
                    for (int i = 0; i < len; i++) {
                        dataRows[i] = model.translateRowIndex(selectedRows[i]);
                    }
                }
            }
        }
        return dataRows;
    }
    
    
    /**
     * super.setModel runs first so the column model is rebuilt before the sort column's renderer
     * is set. A model that is not a GenericSortingTableModel is accepted without an arrow. The
     * JTable constructor also calls this override, before initVars.
     */
    @Override
    public void setModel(TableModel model) {
        super.setModel(model);
        if (model != null) {
            try {
                if (((GenericSortingTableModel) model).isSorting()) {
                    int sortIndex = ((GenericSortingTableModel) model).getSortingColumn();
                    getColumnModel().getColumn(sortIndex).setHeaderRenderer(new SortableJTableHeaderRenderer());
                }
            } catch (ClassCastException e) {
                // Keine wahnsinnige Tragik .... nicht jede Tabelle kann
                // sortiert werden.
            }
            
        }
    }
    
    
    /**
     * Clears the renderer of the previously sorted column before putting the arrow on col, so only
     * one header shows an arrow. The selection is saved and restored around the model sort because
     * the row under a view index changes.
     */
    public void sort(int col) {
        tColumnModel.getColumn(lastColumn).setHeaderRenderer(null);
        tColumnModel.getColumn(col).setHeaderRenderer(new SortableJTableHeaderRenderer());
        try {
            storeRowSelection();
            ((GenericSortingTableModel) getModel()).sort(col, ascending);
            restoreRowSelection();
        } catch (ClassCastException e) {
            System.out
                .println("Das zugrundeliegende Datenmodell hat keine sort(int, boolean) Methode!");
            System.out.println("Es wird nicht sortiert.");
        }
    }
    
    
    public void addMouseListenerToHeader() {
        final SortableJTable tableView = this;
        final JTableHeader tableViewHeader = getTableHeader();
        tableView.setColumnSelectionAllowed(false);
        MouseAdapter listMouseListener = new MouseAdapter() {
            
            @Override
            public void mouseClicked(MouseEvent e) {
                TableColumnModel columnModel = tableView.getColumnModel();
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                int column = tableView.convertColumnIndexToModel(viewColumn);
                if (e.getClickCount() == 1 && column != -1) {
                    // Example: clicking column 2 twice sorts ascending, then descending; clicking
                    // column 3 next sorts ascending again. lastColumn is updated only after sort,
                    // which still needs the old value to clear that column's arrow.
                    if (lastColumn == column)
                        ascending = !ascending;
                    else
                        ascending = true;
                    tableView.sort(column);
                    tableView.resizeAndRepaint();
                    tableViewHeader.resizeAndRepaint();
                    lastColumn = column;
                }
            }
        };
        JTableHeader th = tableView.getTableHeader();
        th.removeMouseListener(listMouseListener);
        th.addMouseListener(listMouseListener);
    }
    
    private void updateColNames() {
        originalColNames = new String[getModel().getColumnCount()];
        for (int i = 0; i < getModel().getColumnCount(); i++) {
            originalColNames[i] = getModel().getColumnName(i);
        }
    }
    
    @Override
    public void columnAdded(TableColumnModelEvent e) {
        super.columnAdded(e);
        updateColNames();
    }
    
    @Override
    public void columnRemoved(TableColumnModelEvent e) {
        super.columnRemoved(e);
        updateColNames();
    }
    
    @Override
    public void columnMoved(TableColumnModelEvent e) {
        super.columnMoved(e);
    }
    
    @Override
    public void columnMarginChanged(ChangeEvent e) {
        super.columnMarginChanged(e);
    }
    
    @Override
    public void columnSelectionChanged(ListSelectionEvent e) {
        super.columnSelectionChanged(e);
    }
}
