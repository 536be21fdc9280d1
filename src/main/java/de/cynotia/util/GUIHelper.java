/*
 * Sets the first character of text as the label's mnemonic and ties the label to target.
 */
package de.cynotia.util;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class GUIHelper {

	public static void setMnemonic(JLabel label, JComponent target, String text) {
		label.setDisplayedMnemonic(text.charAt(0));
		label.setLabelFor(target);
	}

}
