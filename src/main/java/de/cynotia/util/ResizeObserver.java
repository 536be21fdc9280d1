/*
 * Component listener that clamps a component's size into the box between min and max whenever it
 * is resized, and does nothing on move, show or hide.
 */
package de.cynotia.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

/**
 * Keeps a component's size within the given minimum and maximum
 */
public class ResizeObserver implements ComponentListener {
    Dimension min;
    Dimension max;

    public ResizeObserver(Dimension min, Dimension max) {
        this.min = min;
        this.max = max;
    }

    /**
     * Each axis is clamped on its own, and setSize runs only if a value changed. For example, with
     * min 100x80, a size of 200x50 becomes 200x80.
     */
    public void componentResized(ComponentEvent e) {
        Component c = e.getComponent();
        Dimension d = c.getSize();

        boolean doit = false;
        if (d.height < min.height) {
            d.height = min.height;
            doit = true;
        }
        // If min exceeds max on an axis, this max check runs second and wins.
        if (d.height > max.height) {
            d.height = max.height;
            doit = true;
        }
        if (d.width < min.width) {
            d.width = min.width;
            doit = true;
        }
        if (d.width > max.width) {
            d.width = max.width;
            doit = true;
        }
        if (doit) {
            c.setSize(d);
        }
    }

    public void componentMoved(ComponentEvent e) {
    }

    public void componentShown(ComponentEvent e) {
    }

    public void componentHidden(ComponentEvent e) {
    }
}
