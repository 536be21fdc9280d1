package de.cynotia.administration;

/**
 * Class for keeping track of the selection state.
 */
class CheckListItem implements Comparable<CheckListItem> {

	/**
	 * Label associated with the CheckListItem .
	 */
	private String label;
	
	private long objectType;

	/**
	 * Flag indicating whether the CheckListItem is selected.
	 */
	private boolean isSelected = false;

	/**
	 * Constructs a CheckListItem with the specified label.
	 * 
	 * @param label
	 *            The label associated with the CheckListItem.
	 */
	public CheckListItem(String label, long objectType) {
		this.label = label;
		this.objectType = objectType;
	}

	/**
	 * Determines whether the CheckListItem is selected.
	 * 
	 * @return True if the CheckListItem is selected; otherwise false.
	 */
	public boolean isSelected() {
		return isSelected;
	}

	/**
	 * Selects or restores the CheckListItem according to the value of the flag.
	 */
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	/**
	 * Gets the object type.
	 * 
	 * @return The object type.
	 */
	public long getObjectType() {
		return objectType;
	}

	/**
	 * Returns a String representation of the CheckListItem .
	 * 
	 * @return A String representation of the CheckListItem .
	 */
	public String toString() {
		return label;
	}

	public int compareTo(CheckListItem o) {
		// Items with objectType 0x40000 sort before all others; items in the same group sort by
		// label. Example: ("b", 0x40000) comes before ("a", 1).
		if (this.objectType == 0x40000L && o.objectType != 0x40000L) {
			return -1;
		} else if (o.objectType == 0x40000L && this.objectType != 0x40000L) {
			return 1;
		} else {
			// String.compareTo is case-sensitive, so "Z" sorts before "a".
			return label.compareTo(o.toString());
		}
	}

}
