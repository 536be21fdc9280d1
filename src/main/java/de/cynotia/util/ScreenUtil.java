package de.cynotia.util;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

/**
 * Some screen utility methods.
 */
public final class ScreenUtil  {

    private static final Toolkit defaultToolkit = Toolkit.getDefaultToolkit();
    /**
     * Read once when the class loads, so later resolution changes are not seen here; maximize
     * reads the size afresh.
     */
    private static Dimension screenSize = defaultToolkit.getScreenSize();

    /**
     * Constructor
     */
    private ScreenUtil() {
    }

    /**
     * Center the given window on the desktop (or on its parent).
     *
     * @param win a Window
     * @param w the width of the Window
     * @param h the height of the Window
     */
    public static void center(Window win, int w, int h) {
        Dimension dim;
        Container cp = null;
        cp = win.getParent();

        int wby2 = w / 2;
        int hby2 = h / 2;

        // With a parent, the window's centre goes to the parent's centre: parent at (100,50) sized
        // 800x600 and window 200x100 gives (400,300). The result is not clamped to the screen.
        if (cp != null) {
            dim = cp.getSize();
            win.setBounds(cp.getLocation().x + dim.width / 2 - wby2,
                          cp.getLocation().y + dim.height / 2 - hby2, w, h);
        } else {
            // Without a parent: screen 1920x1080 and window 200x100 gives (860,490).
            win.setBounds((screenSize.width - w) / 2,
                          (screenSize.height - h) / 2, w, h);
        }
    }

    /**
     * Center the given window on the desktop (or on its parent).
     *
     * @param win the window to center
     */
    public static void center(Window win) {
        center(win, win.getWidth(), win.getHeight());
    }

    /**
     * Maximize the given window to the size of the desktop.
     *
     * @param win the window to maximize
     */
    public static void maximize(Window win) {
        Dimension dim = defaultToolkit.getScreenSize();
        // Goes through center, so with a parent the screen-sized window is centred on that parent.
        center(win, dim.width, dim.height);
    }

    /**
     * Returns the screen size.
     * @return screen size
     */
    public static Dimension screenSize() {
        return screenSize;
    }

    /**
     * Returns the screen format, i.e. width/height.
     * @return screen format
     */
    public static double screenFormat() {
        // The casts avoid integer division; 1920x1080 gives about 1.78 instead of 1.
        return (double) screenSize.width / (double) screenSize.height;
    }

    /**
     * Cascades the given Layer of JInternalFrames.
     *
     * @param desktop the JDesktopPane
     * @param layer the desktop's layer
     */
    public static void cascade(JDesktopPane desktop, int layer) {
        JInternalFrame[] frames = desktop.getAllFramesInLayer(layer);

        if (frames.length == 0) {
            return;
        }

        Rectangle rect = desktop.getBounds();

        cascade(frames, rect);
    }

    /**
     * Arranges all JInternalFrames in desktop in a Cascade manner.
     *
     * @param desktop the JDesktopPane
     */
    public static void cascade(JDesktopPane desktop) {
        JInternalFrame[] frames = desktop.getAllFrames();

        if (frames.length == 0) {
            return;
        }

        Rectangle rect = desktop.getBounds();

        cascade(frames, rect);
    }

    /**
     * Arranges the given JInternalFrames in a Cascade manner within the given bounds.
     * Each frame is shifted diagonally by the accumulated border sizes of the previous frames.
     *
     * @param frames the JInternalFrames
     * @param rect the desktop's bounds
     */
    public static void cascade(JInternalFrame[] frames, Rectangle rect) {
        int w;
        int h;
        int padx = 0;
        int pady = 0;
        Dimension size;

        Rectangle[] usedBounds = null;

        int inset = 0;

        // First pass sums each frame's decoration (frame size minus content pane, larger of the
        // two differences) so all frames share one size that leaves room for the last offset.
        // Three frames with 30 px decoration give inset 90, so a 1000x700 desktop yields 910x610
        // each.
        for (int i = 0; i < frames.length; i++) {
            size = frames[i].getSize();
            pady = size.height
                   - frames[i].getContentPane().getSize().height;
            padx = size.width
                   - frames[i].getContentPane().getSize().width;
            inset += Math.max(padx, pady);
        }

        w = rect.width - inset;
        h = rect.height - inset;

        pady = padx = 0;

        for (int i = 0; i < frames.length; i++) {
            // x and y both use the accumulated padx, so each frame steps diagonally by the
            // decoration of the frames before it.
            frames[i].setBounds(rect.x + padx,
                                rect.y + padx,
                                w,
                                h);

            // next pos
            size = frames[i].getSize();
            pady = size.height
                   - frames[i].getContentPane().getSize().height;
            padx += Math.max(size.width - frames[i].getContentPane()
                                                       .getSize().width,
                             pady);
        }
    }
}
