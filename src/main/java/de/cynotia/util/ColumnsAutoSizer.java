package de.cynotia.util;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Sets the width of each column of a table to the widest of its header and
 * cells.
 */
public class ColumnsAutoSizer {

	public static void sizeColumnsToFit(JTable table) {
		sizeColumnsToFit(table, 5);
	}

	/**
	 * @param table
	 * @param margin
	 *            added to the width of each column
	 */
	public static void sizeColumnsToFit(JTable table, int margin) {
		for (int col = 0; col < table.getColumnCount(); col++) {
			TableColumn column = table.getColumnModel().getColumn(col);
			TableCellRenderer header = column.getHeaderRenderer();
			if (header == null)
				header = table.getTableHeader().getDefaultRenderer();
			int width = header.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, col)
					.getPreferredSize().width;
			// the model's rows: the view may not know of a change yet
			for (int row = 0; row < table.getModel().getRowCount(); row++)
				width = Math.max(width, table.getCellRenderer(row, col).getTableCellRendererComponent(table,
						table.getModel().getValueAt(row, column.getModelIndex()), false, false, row, col)
						.getPreferredSize().width);
			column.setPreferredWidth(width + margin);
		}
	}
}
