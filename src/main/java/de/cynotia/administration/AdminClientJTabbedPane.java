package de.cynotia.administration;

import java.awt.Component;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;

/**
 * A tab is tracked in at most one list. updateTabActivation never touches untracked tabs.
 */
public class AdminClientJTabbedPane extends JTabbedPane {
    private static final long serialVersionUID = 1L;
    private Vector<Integer> loginDependentTabs;
    private Vector<Integer> serverContextDependentTabs;

    /**
     * Eine Erweiterung des JTabbedPane mit zwei Modi der Aktivierung der Tabs:
     * 1. loginDependent
     * 2. serverContextDependent
     **/
    public AdminClientJTabbedPane(JFrame parent) {
        super();
        loginDependentTabs = new Vector<Integer>();
        serverContextDependentTabs = new Vector<Integer>();
    }

    /**
     * Fuegt einen Tab mit Modus <b>loginDependent</b>/<b>serverContextDependent</b> hinzu.
     *
     * @param title                  Titel des Tabs
     * @param icon                   Icon des Tabs
     * @param component              Innenleben des Tabs
     * @param tip                    Tooltip
     * @param loginDependent         true wenn der Tab nur aktiviert wird wenn der User angemeldet ist
     * @param serverContextDependent true wenn der Tab nur aktiviert wird wenn der Serverkontext aktiv ist
     */
    public void addTab(String title, Icon icon, Component component, String tip, boolean loginDependent, boolean serverContextDependent) {
        // Appends at the end, so no stored index needs shifting.
        addTab(title, icon, component, tip, super.getTabCount(), loginDependent, serverContextDependent);
    }

    /**
     * Fuegt einen Tab an einer spezifischen Position mit Modus <b>loginDependent</b>/<b>serverContextDependent</b> hinzu.
     *
     * @param title                  Titel des Tabs
     * @param icon                   Icon des Tabs
     * @param component              Innenleben des Tabs
     * @param tip                    Tooltip
     * @param index                  Position (0 ist vorne links)
     * @param loginDependent         true wenn der Tab nur aktiviert wird wenn der User angemeldet ist
     * @param serverContextDependent true wenn der Tab nur aktiviert wird wenn der Serverkontext aktiv ist
     */
    public void addTab(String title, Icon icon, Component component, String tip, int index, boolean loginDependent, boolean serverContextDependent) {
        // Inserting moves every tab at or after index one place right, so stored indices are
        // shifted to keep pointing at the same tabs. Example: stored 2 and 3, insert at 2, and
        // they become 3 and 4, with the new tab stored as 2.
        super.insertTab(title, icon, component, tip, index);
        shiftIndices(loginDependentTabs, index);
        shiftIndices(serverContextDependentTabs, index);
        // loginDependent takes precedence. A tab flagged both ways is tracked only as
        // login-dependent.
        if (loginDependent) {
            loginDependentTabs.addElement(new Integer(index));
        } else if (serverContextDependent) {
            serverContextDependentTabs.addElement(new Integer(index));
        }
    }

    /**
     * Aktualisiert die Aktivierung der Tabs.
     *
     * @param loggedIn            true wenn der User angemeldet ist
     * @param serverContextActive true wenn der Serverkontext aktiv ist
     */
    public void updateTabActivation(boolean loggedIn, boolean serverContextActive) {
        for (Iterator<Integer> iter = loginDependentTabs.iterator(); iter.hasNext(); ) {
            setEnabledAt(iter.next().intValue(), loggedIn);
        }
        for (Iterator<Integer> iter = serverContextDependentTabs.iterator(); iter.hasNext(); ) {
            setEnabledAt(iter.next().intValue(), serverContextActive);
        }
    }

    /**
     * Raises by one every entry that is greater than or equal to index. Lower entries are left
     * unchanged.
     */
    private static void shiftIndices(Vector<Integer> tabs, int index) {
        for (int i = 0; i < tabs.size(); i++) {
            int value = tabs.get(i).intValue();
            if (value >= index) {
                tabs.set(i, new Integer(value + 1));
            }
        }
    }
}
