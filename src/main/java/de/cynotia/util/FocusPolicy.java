/*
 * Focus traversal policy that ignores the container argument and cycles through its own editable
 * copy of a component list. It wraps from the last entry to the first and back.
 */
package de.cynotia.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.ArrayList;
import java.util.List;

public class FocusPolicy extends FocusTraversalPolicy {

	private List<Component> order; 

	public FocusPolicy(List order) {
		this.order = new ArrayList<Component>(order.size());
		this.order.addAll(order);
	}

	@Override
	public Component getComponentAfter(Container c, Component comp) {
		// A component not in the list gives indexOf -1, so focus moves to index 0. With three
		// entries, the one after index 2 is (2+1)%3 = 0.
		int newIdx = (order.indexOf(comp)+1)%order.size();
		return order.get(newIdx);
	}
 
	@Override
	public Component getComponentBefore(Container c, Component comp) {
		int newIdx = order.indexOf(comp)-1;
		// Before index 0 comes the last entry. A component not in the list gives -2, which also
		// lands on the last entry.
		if (newIdx<0) newIdx = order.size()-1;
		return order.get(newIdx);
	}

	@Override
	public Component getDefaultComponent(Container c) {
		// On an empty list get(0) throws IndexOutOfBoundsException, whereas getLastComponent falls
		// back to the container.
		return order.get(0);
	}

	@Override
	public Component getLastComponent(Container c) {
		if (order.size()>0) {
			return order.get(order.size()-1);
		}
		return c;
	}

	@Override
	public Component getFirstComponent(Container c) {
		return order.get(0);
	}

	//extension
	public void removeFocusableComponent(Component comp) {
		order.remove(comp);
	}

	//extension
	public int getFocusOrderNumber(Component comp) {
		return order.indexOf(comp);
	}

	public int getFocusableComponentCount() {
		return order.size();
	}

	public void addFocusableComponent(Component comp, int pos) {
		order.add(pos, comp);
	}


}
