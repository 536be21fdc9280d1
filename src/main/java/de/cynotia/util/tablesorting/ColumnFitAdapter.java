/*
 * Sizes a table column to its content when the user double-clicks with the left button on a column
 * border in a JTableHeader. The border is found from the click point, and the new width is the
 * widest preferred width among the header and every cell of that column, plus the intercell
 * spacing.
 */
package de.cynotia.util.tablesorting;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

public class ColumnFitAdapter extends MouseAdapter
{
	public void mouseClicked(MouseEvent e)
	{
		if (!(e.getSource() instanceof JTableHeader))
		{
			System.err.println("Listener registered at wrong object type '" + e.getSource().getClass().getName() + "' instead of expected type 'JTableHeader'");
			return;
		}

		JTableHeader th = (JTableHeader) e.getSource();

		// A non-default header cursor indicates that the pointer is over a resize zone.
		boolean pressed = e.getButton() == MouseEvent.BUTTON1 && th.getCursor().getType() != Cursor.DEFAULT_CURSOR;
		if (pressed && e.getClickCount() == 2)
		{
			TableColumn column = getResizingColumn(th, e.getPoint());

			if (column == null)
			{
				return;
			}

			int colnr = th.getColumnModel().getColumnIndex(column.getIdentifier());

			JTable mTable = th.getTable();

			// Get table and header values
			int rowCount = mTable.getRowCount();
			// Row -1 asks the header renderer for the header cell, giving the starting maximum.
			int maxCellLength = (int) th.getDefaultRenderer().getTableCellRendererComponent(mTable, column.getIdentifier(), false, false, -1, colnr).getPreferredSize().getWidth();

			// check value of control for each cell
			for (int i = 0; i < rowCount; i++)
			{
				double len = mTable.getCellRenderer(i, colnr).getTableCellRendererComponent(mTable, mTable.getValueAt(i, colnr), false, false, i, colnr).getPreferredSize().getWidth();

				maxCellLength = Math.max(maxCellLength, (int) len);
			}

			// Update width for column
			th.setResizingColumn(column);
			column.setWidth(maxCellLength + mTable.getIntercellSpacing().width);
		}
	}

	private TableColumn getResizingColumn(JTableHeader header, Point p)
	{
		return getResizingColumn(header, p, header.columnAtPoint(p));
	}

	private TableColumn getResizingColumn(JTableHeader header, Point p, int column)
	{
		if (column == -1)
			return null;
		Rectangle r = header.getHeaderRect(column);
		// Shrinking by 3 px on each side means only clicks within 3 px of an edge pass the next
		// check.
		r.grow(-3, 0);
		if (r.contains(p))
			return null;
		int midPoint = r.x + r.width / 2;
		int columnIndex;
		if (header.getComponentOrientation().isLeftToRight())
		{
			// Left half means the left edge, which belongs to the previous column. Example: column
			// 1 spans 100–200, so midpoint is 150; x=101 picks column 0.
			columnIndex = (p.x < midPoint) ? column - 1 : column;
		}
		else
		{
			columnIndex = (p.x < midPoint) ? column : column - 1;
		}
		// The left edge of the first column has no column before it.
		if (columnIndex == -1)
			return null;
		return header.getColumnModel().getColumn(columnIndex);
	}

}
