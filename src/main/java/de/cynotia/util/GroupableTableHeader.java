/*
 * Installs a header look that paints group titles in a band across the top and, below that band,
 * each grouped column's own header, while ungrouped columns keep the full height. A group is made
 * with createColumnGroup, filled with add, and registered with addColumnGroup, which lays out and
 * repaints the header again. Painting and the preferred size both walk the column model from left
 * to right and share getGroupHeight and getColumnGroup, so both use the same band height.
 */
package de.cynotia.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A table header that shows a title above groups of columns. A grouped column
 * shows its own header below the title of its group, the other columns use the
 * full height.
 */
public class GroupableTableHeader extends JTableHeader {

	private static final long serialVersionUID = 1L;

	/**
	 * Columns shown below one title.
	 */
	public static class ColumnGroup {

		private final String title;

		private final List<TableColumn> columns = new ArrayList<TableColumn>();

		ColumnGroup(String title) {
			this.title = title;
		}

		public void add(TableColumn column) {
			columns.add(column);
		}
	}

	private final List<ColumnGroup> groups = new ArrayList<ColumnGroup>();

	public GroupableTableHeader(TableColumnModel model) {
		super(model);
	}

	/**
	 * Installing the UI here, not in the constructor, keeps it in place when the look and feel is
	 * updated.
	 */
	@Override
	public void updateUI() {
		setUI(new GroupableTableHeaderUI());
	}

	public ColumnGroup createColumnGroup(String title) {
		return new ColumnGroup(title);
	}

	public void addColumnGroup(ColumnGroup group) {
		groups.add(group);
		resizeAndRepaint();
	}

	/**
	 * Searches groups in the order they were registered, so a column in several groups belongs to
	 * the first; null means the column is ungrouped.
	 */
	private ColumnGroup getColumnGroup(TableColumn column) {
		for (ColumnGroup group : groups)
			if (group.columns.contains(column))
				return group;
		return null;
	}

	/**
	 * Group titles pass column -1 because they belong to no single column; row -1 marks a header
	 * cell.
	 */
	private Component getRendererComponent(TableCellRenderer renderer, Object value, int column) {
		if (renderer == null)
			renderer = getDefaultRenderer();
		return renderer.getTableCellRendererComponent(getTable(), value, false, false, -1, column);
	}

	/** @return the height of the group titles, 0 if there are no groups */
	private int getGroupHeight() {
		int height = 0;
		for (ColumnGroup group : groups)
			height = Math.max(height, getRendererComponent(null, group.title, -1).getPreferredSize().height);
		return height;
	}

	/**
	 * Paints the group titles above their columns.
	 */
	private class GroupableTableHeaderUI extends BasicTableHeaderUI {

		@Override
		public void paint(Graphics g, JComponent c) {
			int groupHeight = getGroupHeight();
			List<ColumnGroup> painted = new ArrayList<ColumnGroup>();
			// x adds up the column widths so each cell starts where the one before it ended.
			int x = 0;
			for (int i = 0; i < columnModel.getColumnCount(); i++) {
				TableColumn column = columnModel.getColumn(i);
				Rectangle cell = new Rectangle(x, 0, column.getWidth(), getHeight());
				ColumnGroup group = getColumnGroup(column);
				if (group != null) {
					// A title is painted once, at its first member in view order, with the summed
					// width of all members; it covers them only when they sit side by side from
					// this column onward.
					if (!painted.contains(group)) {
						int width = 0;
						for (TableColumn member : group.columns)
							width += member.getWidth();
						paintCell(g, getRendererComponent(null, group.title, -1), new Rectangle(x, 0, width, groupHeight));
						painted.add(group);
					}
					// Example: header height 40 and band 16 give a cell at y 16 with height 24.
					cell.y = groupHeight;
					cell.height -= groupHeight;
				}
				paintCell(g, getRendererComponent(column.getHeaderRenderer(), column.getHeaderValue(), i), cell);
				x += column.getWidth();
			}
		}

		private void paintCell(Graphics g, Component component, Rectangle r) {
			// The renderer pane draws the component into the rectangle without keeping it as a
			// child; true validates it first.
			rendererPane.paintComponent(g, component, header, r.x, r.y, r.width, r.height, true);
		}

		@Override
		public Dimension getPreferredSize(JComponent c) {
			int groupHeight = getGroupHeight();
			int width = 0;
			int height = 0;
			for (int i = 0; i < columnModel.getColumnCount(); i++) {
				TableColumn column = columnModel.getColumn(i);
				int h = getRendererComponent(column.getHeaderRenderer(), column.getHeaderValue(), i).getPreferredSize().height;
				// Example: a header 18 high plus a band of 16 needs 34 for a grouped column, while
				// an ungrouped one needs 18, so the header height is 34.
				height = Math.max(height, (getColumnGroup(column) == null) ? h : h + groupHeight);
				width += column.getPreferredWidth();
			}
			return new Dimension(width, height);
		}
	}
}
