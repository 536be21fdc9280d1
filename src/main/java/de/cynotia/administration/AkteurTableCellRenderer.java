/*
 * Renders the type marker column of the rights table as an icon: "A" from AkteurAdminTableModel
 * gives the user icon and any other value the group icon. The text is always empty, and focus and
 * selection set only the border and colors.
 */
package de.cynotia.administration;

import de.cynotia.util.ImageHandler;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class AkteurTableCellRenderer extends JLabel implements TableCellRenderer {
	private static final long serialVersionUID = 1L;
	/**
	 * Static, so the icons are loaded once and shared by all renderer instances.
	 */
	static final ImageIcon userIcon = ImageHandler.loadImageIcon("pics/user.jpg");
	static final ImageIcon groupIcon = ImageHandler.loadImageIcon("pics/group.jpg");

	public AkteurTableCellRenderer(AkteurAdminTableModel tableModel) {
		super();
		setOpaque(true); //MUST do this for background to show up.
	}

	public Component getTableCellRendererComponent(
			JTable table, Object obj, boolean isSelected, 
			boolean hasFocus, int row, int column) {

		// The icon is only set when rendering column 0.
		if(column == 0) {
			if(obj.toString().equals("A"))
				setIcon(userIcon);
			else
				setIcon(groupIcon);
		}		
		setText("");
		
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
