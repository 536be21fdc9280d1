/*
 * Renders a table cell as a label with a user or group icon and the actor's name, both taken from
 * the list model rather than from the cell value. The view row is converted through the table's
 * row sorter so a sorted table shows the right actor, while focus and selection change only the
 * border and colors.
 */
package de.cynotia.administration;

import de.cynotia.bitinterface.GROUP_INFO;
import de.cynotia.bitinterface.USER_INFO;
import de.cynotia.util.ImageHandler;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class AkteurListCellRenderer extends JLabel implements TableCellRenderer {
	private static final long serialVersionUID = 1L;
	final ImageIcon userIcon = ImageHandler.loadImageIcon("pics/user.jpg");
	final ImageIcon groupIcon = ImageHandler.loadImageIcon("pics/group.jpg");
	private AkteurListModel akteurTableModel = null;

	public AkteurListCellRenderer(AkteurListModel akteurTableModel) {
		super();
		this.akteurTableModel = akteurTableModel;
		setOpaque(true); //MUST do this for background to show up.
	}

	public Component getTableCellRendererComponent(
			JTable table, Object obj, boolean isSelected, 
			boolean hasFocus, int row, int column) {
		
		// The table must have a RowSorter set; the view index is mapped to a model index before
		// the lookup.
		int modelRow = table.getRowSorter().convertRowIndexToModel(row);
		Object o = akteurTableModel.getElementAt(modelRow);
		if(o instanceof USER_INFO){
			setIcon(userIcon);
			setText(((USER_INFO)o).akteur.base.name );
		}
		else if (o instanceof GROUP_INFO){
			setIcon(groupIcon);
			setText(((GROUP_INFO)o).akteur.base.name);
		}
		// A line border made from a color alone is one pixel wide, so the one-pixel empty border
		// keeps cells from shifting when focus moves.
		if (hasFocus) {
			setBorder(BorderFactory.createLineBorder(Color.orange));
		} else {
			setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		}
		if (isSelected) {
			setBackground(table.getSelectionBackground());
			setForeground(table.getSelectionForeground());
		} else {
			setBackground(table.getBackground());
			setForeground(table.getForeground());
		}
		setEnabled(table.isEnabled());
		setFont(table.getFont());
		return this;
	}
}
