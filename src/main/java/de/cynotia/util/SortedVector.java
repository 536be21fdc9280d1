package de.cynotia.util;

import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * Extends Vector. Value are added in the order in the Vector
 */
public class SortedVector extends Vector<Object> {
	private static final long serialVersionUID = 1L;
	
	private Comparator<Object> elementComparator;

    /**
     * Generates a Vector with the predefined order
     * @param elementComparator	sets the used compare
     * @see Comparator	
     */
    public SortedVector(Comparator<Object> elementComparator) {
        this.elementComparator = elementComparator;
    }

    /**
     * Generates a Vector with the predefined order
     * @param c	Collection with values which should added in the predefined order
     * @param elementComparator	sets the used compare
     * @see Comparator	
     */
    public SortedVector(Collection<?> c, Comparator<Object> elementComparator) {
        // The comparator must be assigned before addAll, because add calls it.
        this.elementComparator = elementComparator;
        this.addAll(c);
    }

    @SuppressWarnings("unchecked")
	public boolean add(Object o) {
        boolean ret;
        int i = 0;

        // Skip every element not greater than o, so equal elements keep insertion order; an empty
        // vector inserts at 0. Each add is a linear scan.
        for (Enumeration e = this.elements();
             e.hasMoreElements() &&
             (elementComparator.compare(o, e.nextElement()) >= 0);) {
            i++;
        }

        // super is required: this.insertElementAt is overridden to call add and would recurse.
        super.insertElementAt(o, i);
        ret = (this.elementAt(i) == o);

        return ret;
    }

    public boolean addAll(Collection<?> c) {
        Iterator<?> it;
        boolean ret = true;
        boolean add = true;

        // A null collection adds nothing and reports true.
        if (c == null)
            return ret;
        it = c.iterator();
        while (it.hasNext()) {
            add = this.add(it.next());
            if (!add)
                ret = false;
        }
        return ret;
    }

    /**
     * The index is ignored here and in the other positional inserts so the sort order holds.
     */
    public void add(int index, Object element) {
        this.add(element);
    }

    public void addElement(Object o) {
        this.add(o);
    }

    public boolean addAll(int index, Collection<?> c) {
        return addAll(c);
    }

    public void insertElementAt(Object obj,
            int index) {
        this.add(obj);
    }

    public Object set(int index, Object element) {
        Object ret;

        // The new element goes to its sorted place, not necessarily to index; the old element is
        // returned.
        ret = this.elementAt(index);
        this.removeElementAt(index);
        this.add(element);
        return ret;
    }

    public void setElementAt(int index, Object element) {
        this.removeElementAt(index);
        this.add(element);
    }

    public void setElementAt(Object obj, int index) {
        setElementAt(index, obj);
    }
}
