/*
 * A JTable sorted by Swing's own row sorter, with helpers built around it. The selection helpers
 * convert between view and model row indices, so a selection saved with storeRowSelection can be
 * reselected with restoreRowSelection after the rows are re-sorted, filtered or changed. newFilter
 * builds a RowFilter whose regex and case-sensitivity modes come from the adminclient section of
 * the property file. The header gets column fitting and a middle-click reset of sorting, and
 * manageTableHeaderListeners can route clicks so that those in the resize zone only reach column
 * fitting.
 */
package de.cynotia.util.tablesorting;

import de.cynotia.util.IniFile;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * Diese Klasse als Basisklasse für Tabellen benutzen, bei der das
 * Datenmodell sortiert werden kann
 */
public class SQSSortableJTable extends JTable implements TableColumnModelListener {

    private static final long serialVersionUID = 1L;
    private static final String propSECTION = "adminclient";
    private static final String propFilterCaseSensitve = "FilterCaseSensitve";
    private static final String propFilterUseRegularExpr = "FilterUseRegularExpr";

    protected int lastColumn;
    protected int curColumn;
    protected boolean ascending;
    protected String[] originalColNames;
    protected TableColumnModel tColumnModel;
    private int[] rowSelectionStore;
    private MouseListener[] headerListeners;

    public SQSSortableJTable() {
        super();
        // Makes JTable create a TableRowSorter now and again on every later setModel; the
        // conversions here and SortingOffAdapter call getRowSorter with no null check.
        setAutoCreateRowSorter(true);
        initVars();
    }

    private void initVars() {
        getTableHeader().setReorderingAllowed(true);
        lastColumn = 0;
        curColumn = 0;
        ascending = true;
        originalColNames = new String[0];
        getTableHeader().addMouseListener(new ColumnFitAdapter());

        // unsortierten Zustand als Defaultwert hinzufügen
        getTableHeader().addMouseListener(new SortingOffAdapter(this));
    }

    /**
     * Stores model indices, which stay valid when the sort order or filter changes.
     */
    public void storeRowSelection() {
        rowSelectionStore = getSelectedRowsDiscardSorting();
    }

    /**
     * Each saved model row that is still below the model's row count is converted to its current
     * view index and added to the selection. Rows the filter hides convert to -1 and are skipped.
     * Example: saved {5, 12} with 10 model rows reselects only model row 5, wherever it now
     * appears.
     */
    public void restoreRowSelection() {
        for (int i = 0; i < rowSelectionStore.length; i++) {
            if (getModel().getRowCount() > rowSelectionStore[i]) {
                try {
                    int row = getRowSorter().convertRowIndexToView(rowSelectionStore[i]);
                    // Hinweis: Im Gegensatz zur setRowSelection Methode wird
                    // die bestehende Selektion nicht überschrieben
                    if (row >= 0) {
                        addRowSelectionInterval(row, row);
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    // if this exception happens, the table whose content was
                    // filtered by a RowSorter has deleted a row. It is
                    // possibly safe to ignore this selection.
                }
            }
        }
    }

    /**
     * Returns the model index of the lowest selected view row, or -1 when none is selected. -1 is
     * not converted because the sorter rejects it.
     */
    public int getSelectedRowDiscardSorting() {
        int row = getSelectedRow();
        if (row >= 0) {
            row = getRowSorter().convertRowIndexToModel(row);
        }
        return row;
    }

    /**
     * Converts in place. The order follows the view, so after sorting the model indices need not
     * ascend. Nothing selected gives an empty array.
     */
    public int[] getSelectedRowsDiscardSorting() {
        int[] rows = getSelectedRows();
        for (int i = 0; i < rows.length; i++) {
            rows[i] = getRowSorter().convertRowIndexToModel(rows[i]);
        }
        return rows;
    }

    /**
     * true reads the regex option, false the case-sensitivity option. An empty value is first
     * stored as "false". Any value other than "false" in any letter case then counts as true, so
     * "FALSE" gives false and "yes" gives true.
     */
    private boolean getFilterProperties(boolean regExpr) {

        if (regExpr) {
            if (IniFile.getPropertyFile().getValue(propSECTION, propFilterUseRegularExpr, "").length() == 0) {
                IniFile.getPropertyFile().setValue(propSECTION, propFilterUseRegularExpr, "false");
            }
            return IniFile.getPropertyFile().getValue(propSECTION, propFilterUseRegularExpr, "true")
                    .compareToIgnoreCase("false") != 0;
        } else {
            if (IniFile.getPropertyFile().getValue(propSECTION, propFilterCaseSensitve, "").length() == 0) {
                IniFile.getPropertyFile().setValue(propSECTION, propFilterCaseSensitve, "false");
            }

            return IniFile.getPropertyFile().getValue(propSECTION, propFilterCaseSensitve, "true")
                    .compareToIgnoreCase("false") != 0;
        }
    }

    /**
     * Returns null when regex mode is on and the text is not a valid pattern. With no column
     * numbers, regexFilter tests every column, whereas the plain filter matches no column and
     * rejects every row.
     */
    public RowFilter<SQSSortingTableModel, Object> newFilter(final String filter, final int... columnNumbers) {

        RowFilter<SQSSortingTableModel, Object> rf = null;
        boolean caseSensitive = getFilterProperties(false);
        final Set<Integer> set = new HashSet<Integer>();

        if (getFilterProperties(true)) {
            try {
                // Case-insensitive mode prefixes "(?i)", so "ab+" becomes "(?i)ab+". Compiling
                // here only checks the syntax, and toString passes the same text on to
                // regexFilter.
                rf = RowFilter.<SQSSortingTableModel, Object> regexFilter(
                        Pattern.compile((caseSensitive == true ? "" : "(?i)") + filter).toString(),
                        columnNumbers);

            } catch (PatternSyntaxException pse) {
                System.out.println("Wrong regular pattern in filter text: " + pse.getLocalizedMessage());
                return null;
            }

        } else {
            for (int i = 0; i < columnNumbers.length; i++) {
                set.add(columnNumbers[i]);
            }

            rf = new RowFilter<SQSSortingTableModel, Object>() {

                @Override
                public boolean include(
                        javax.swing.RowFilter.Entry<? extends SQSSortingTableModel, ? extends Object> entry) {

                    // Substring test that lowercases both sides unless case sensitive, so "Ab"
                    // matches a cell "xaBy". A row is kept as soon as one listed column matches.
                    String soughtString = (caseSensitive) ? filter : filter.toLowerCase();

                    for (int columnIdx = 0; columnIdx < entry.getValueCount(); columnIdx++) {
                        if (set.contains(columnIdx)) {
                            String current = (caseSensitive) ? entry.getStringValue(columnIdx)
                                    : entry.getStringValue(columnIdx).toLowerCase();
                            if (current.contains(soughtString)) {
                                return true;
                            }
                        }
                    }
                    return false;
                }
            };
        }
        return rf;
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

    /**
     * Takes off every header listener and adds one that forwards to them. Press, release, enter
     * and exit always reach all of them. A click reaches all of them only under the default
     * cursor; otherwise, as over a column border showing the resize cursor, it reaches only
     * ColumnFitAdapter instances, so that click neither sorts nor unsorts.
     */
    public void manageTableHeaderListeners() {
        headerListeners = getTableHeader().getMouseListeners();

        // disable other listeners
        for (MouseListener ml : headerListeners) {
            getTableHeader().removeMouseListener(ml);
        }

        // add own mouse listener
        getTableHeader().addMouseListener(new MouseListener() {

            @Override
            public void mouseClicked(MouseEvent e) {
                Cursor cursor = ((JTableHeader) e.getSource()).getCursor();
                if (cursor.getType() == Cursor.DEFAULT_CURSOR) {
                    for (MouseListener ml : headerListeners) {
                        ml.mouseClicked(e);
                    }
                } else {
                    System.out.println("Resize Columns " + e.getSource());

                    for (MouseListener ml : headerListeners) {
                        if (ml instanceof ColumnFitAdapter) {
                            ml.mouseClicked(e);
                        }
                    }
                }
            }

            @Override
            public void mousePressed(MouseEvent e) {
                for (MouseListener ml : headerListeners) {
                    ml.mousePressed(e);
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                for (MouseListener ml : headerListeners) {
                    ml.mouseReleased(e);
                }
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                for (MouseListener ml : headerListeners) {
                    ml.mouseEntered(e);
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                for (MouseListener ml : headerListeners) {
                    ml.mouseExited(e);
                }
            }
        });
    }
}
