package de.cynotia.administration;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Renders the entries of a combobox for selecting appServer id. Renders each
 * appServer entry with its color.
 * 
 * 
 */

public class AppServComboBoxRenderer extends JLabel implements ListCellRenderer {

	private static final long serialVersionUID = 1L;

	AdminClient theApp = null;

	public AppServComboBoxRenderer(AdminClient a) {
		super();
		this.theApp = a;
		setOpaque(true);
	}

	/**
	 * Creates a combobox list cell for a appServer id. Each element is rendered
	 * with its color. If the appServer id map to not a color (Color.white) then
	 * the foreground is black.
	 * 
	 * @return Component: the rendered combobox element
	 */
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {

		String str = "";
		if (value != null) {
			str = value.toString();
		}

		setText(str);

		Color background = Color.white;
		Color foreground = Color.black;

		// The default server entry is compared against the localized label and always stays white.
		if (!AdminClient.rb.getString("WS_DEFAULT_APPSERV").equals(str)) {
			AppServColorManager appServColMan = AppServColorManager
					.getInstance();

			// Ids that assignColors has not yet given a color also stay white.
			if (appServColMan.isAssociatedWithColor(str)) {
				background = appServColMan.getAssociatedColor(str);
			}
		}

		// Selection overrides any server color with the list's selection background and white
		// text.
		if (isSelected) {
			background = list.getSelectionBackground();
			foreground = Color.white;
		}

		setBackground(background);
		setForeground(foreground);

		return this;
	}

}
