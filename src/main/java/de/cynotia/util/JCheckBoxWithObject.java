package de.cynotia.util;

import javax.swing.JCheckBox;

/**
 * A check box that carries an object and shows its string. Two of them are
 * equal and ordered by that string, so they can be kept in sorted sets.
 */
public class JCheckBoxWithObject extends JCheckBox implements Comparable<JCheckBoxWithObject> {

	private static final long serialVersionUID = 1L;

	private final Object object;

	public JCheckBoxWithObject(Object object) {
		super(String.valueOf(object));
		this.object = object;
	}

	public int compareTo(JCheckBoxWithObject other) {
		return toString().compareTo(other.toString());
	}

	@Override
	public boolean equals(Object other) {
		return (other instanceof JCheckBoxWithObject) && compareTo((JCheckBoxWithObject) other) == 0;
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	/**
	 * @return the string of the object
	 */
	@Override
	public String toString() {
		return String.valueOf(object);
	}
}
