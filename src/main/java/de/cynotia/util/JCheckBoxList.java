/*
 * Elements must be JCheckBox objects: the renderer returns the element itself, coloured by
 * selection, so the model's boxes are what is drawn. A click inside a row flips that box, and
 * selectAll and deselectAll set every box. Each of these paths goes through changed, which
 * repaints and notifies the one registered dialog.
 */
package de.cynotia.util;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;

import de.cynotia.administration.TestExecutionsDialog;

/**
 * A list of {@link JCheckBoxWithObject}s; a click toggles the check box and
 * tells the listener.
 */
public class JCheckBoxList extends JList<Object> {

	private static final long serialVersionUID = 1L;

	private TestExecutionsDialog listener = null;

	public JCheckBoxList() {
		setCellRenderer(new ListCellRenderer<Object>() {
			public Component getListCellRendererComponent(JList<?> list, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				JCheckBox box = (JCheckBox) value;
				box.setBackground(isSelected ? getSelectionBackground() : getBackground());
				box.setForeground(isSelected ? getSelectionForeground() : getForeground());
				box.setFont(getFont());
				return box;
			}
		});
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int index = locationToIndex(e.getPoint());
				// locationToIndex returns the nearest row even below the last one, so the bounds
				// check stops a click in empty space from flipping the last box.
				if (index >= 0 && getCellBounds(index, index).contains(e.getPoint())) {
					JCheckBox box = (JCheckBox) getModel().getElementAt(index);
					box.setSelected(!box.isSelected());
					changed();
				}
			}
		});
	}

	/**
	 * @param pListener
	 *            is told when the check boxes change
	 */
	public void addWorkspaceSelectionListener(TestExecutionsDialog pListener) {
		// Only one listener is kept; a second call replaces the first.
		listener = pListener;
	}

	public void selectAll() {
		setAllSelected(true);
	}

	public void deselectAll() {
		setAllSelected(false);
	}

	private void setAllSelected(boolean selected) {
		ListModel<Object> model = getModel();
		for (int i = 0; i < model.getSize(); i++)
			((JCheckBox) model.getElementAt(i)).setSelected(selected);
		changed();
	}

	private void changed() {
		// The repaint is needed because setting a box's state sends no event to the list.
		repaint();
		if (listener != null)
			listener.workspaceSelectionChanged();
	}
}
