/*
 * Header mouse listener that removes all sort keys from a SQSSortableJTable's row sorter,
 * returning rows to model order, on a single middle click.
 */
package de.cynotia.util.tablesorting;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;

public class SortingOffAdapter extends MouseAdapter {

    protected SQSSortableJTable table = null;
    
    public SortingOffAdapter(SQSSortableJTable table) {
        this.table = table;
    }

    @Override
    public void mouseClicked(MouseEvent evt) {
        // A null table makes the listener do nothing.
        if (table == null) {
            return;
        }

        JTableHeader header = (JTableHeader) evt.getSource();
        // single middle click outside the resize zone turns sorting off
        boolean sortingOff = (evt.getButton() == MouseEvent.BUTTON2 && evt.getClickCount() == 1 && header
                .getCursor().getType() == Cursor.DEFAULT_CURSOR);

        if (sortingOff) {
            // Passing null clears every sort key at once.
            table.getRowSorter().setSortKeys(null);
        }
    }
}
