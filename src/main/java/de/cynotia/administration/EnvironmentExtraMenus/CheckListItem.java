/*
 * Models one check list entry: a display label, a numeric object type and a checked flag that
 * starts false and changes only through setSelected. toString returns the label for display, and
 * compareTo sorts by type first, then by label.
 */
package de.cynotia.administration.EnvironmentExtraMenus;

/** Model eines CheckListItem. */
class CheckListItem implements Comparable<CheckListItem> {
	private String label;
	private long objectType;
	private boolean isSelected = false;

	public CheckListItem(String label, long objectType) {
		this.label = label;
		this.objectType = objectType;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public long getObjectType() {
		return objectType;
	}

	public String toString() {
		return label;
	}

	/** Einträge des Objekttyps 262144 werden immer vor die anderen einsortiert, sonst nach Beschriftung. */ 
	public int compareTo(CheckListItem item) {
		if (this.objectType == 262144L && item.objectType != 262144L)
			return -1;
		if (item.objectType == 262144L && this.objectType != 262144L)
			return 1;

		return (label.compareTo(item.toString()));
	}
}
