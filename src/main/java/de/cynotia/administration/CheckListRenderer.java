package de.cynotia.administration;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Renders for each item in a JList a JCheckBox. For use in a jlist, when wanting
 * to have a list with checkboxes.
 */
class CheckListRenderer extends JCheckBox implements ListCellRenderer {
	
	private static final long serialVersionUID = 8624217007632723736L;

	/**
	 * Returns the component used to draw the cell. This method is used to
	 * configure the renderer appropriately before drawing. The JList calls this
	 * method to prepair the ListCellRenderer object every time the cell needs
	 * to be rendered.
	 * 
	 * @param list
	 *            The JList we're painting.
	 * @param value
	 *            The value returned by JList.getModel().getElementAt(index).Arguments
	 *            Type Name Purpose list JList The JList we're painting. value
	 *            object The value returned by list.getModel().getElementAt(index).
	 *            index int The cells index. isSelected boolean True if the
	 *            specified cell was selected. cellHasFocus boolean True if the
	 *            specified cell has the focus.
	 * @return The component used to draw the cell.
	 */
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		// One checkbox instance is reused for every cell, so each property is set again on every
		// call.
		setEnabled(list.isEnabled());
		// The value must be a CheckListItem. The check mark follows the item's own flag, not the
		// list selection, and the isSelected argument is not used for colors either.
		setSelected(((CheckListItem) value).isSelected());
		setFont(list.getFont());
		setBackground(list.getBackground());
		setForeground(list.getForeground());
		setText(value.toString());
		return this;
	}
}
