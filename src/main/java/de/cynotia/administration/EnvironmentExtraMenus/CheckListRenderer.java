/*
 * Renders each cell with this single check box, reused for every row. It copies the enabled state,
 * font and colours from the list, ticks the box from the item's own flag rather than from the list
 * selection, and shows the item's toString as text.
 */
package de.cynotia.administration.EnvironmentExtraMenus;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/** Stellt ein CheckListItem als Checkbox dar. */
class CheckListRenderer extends JCheckBox implements ListCellRenderer {
	private static final long serialVersionUID = 8624217007632723736L;

	public CheckListRenderer() {
		super();
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean hasFocus) {
		setEnabled(list.isEnabled());
		setSelected(((CheckListItem) value).isSelected());
		setFont(list.getFont());
		setBackground(list.getBackground());
		setForeground(list.getForeground());
		setText(value.toString());
		return this;
	}
}
