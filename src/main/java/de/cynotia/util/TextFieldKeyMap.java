package de.cynotia.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.text.Keymap;

/**
 * This Klasse is for containing the Keymap of the Textfield 
 */
public class TextFieldKeyMap implements Keymap {

    /**
     * The parent of the keymap, <code>null</code> if there is none.
     * If there is a parent, it is searched if a key does not have
     * a binding in this map.
     */
    Keymap parent;

    /** 
     * The locally defined bindings of keystrokes to actions
     */
    Hashtable<KeyStroke, Action> bindings;

    /**
     * Action to perform if no binding for a given key is found (default is null
     */
    Action defaultAction;

    /**
     * Create a keymap with the given parent.
     * @param p  the parent keymap, may be <code>null</code>.
     */
    TextFieldKeyMap(Keymap p) {
        // A null parent means lookups stop at this map.
        parent = p;
        // Hashtable rejects null keys and values, so binding a null keystroke or action throws.
        bindings = new Hashtable<KeyStroke, Action>();
    }

    // --- Keymap methods -------------------------------------

    /**
     * Fetch the name of the keymap.  This can be used to locate
     * the map in the keymap set.
     *
     * @returns the name >= null
     */
    public String getName() {
        // Constant, so all instances report the same name.
        return "Extended TextField Keymap";
    }

    /**
     * Fetch the default action for this map.  If none is set,
     * the default action of the parent is returned.
     *
     * @returns the action, <code>null</code> if none
     */
    public Action getDefaultAction() {
        // A local default wins; setting it back to null exposes the parent's default again.
        if (defaultAction != null) {
            return defaultAction;
        }
        return (parent != null) ? parent.getDefaultAction() : null;
    }

    /**
     * Set the default action for this map.  This will only be
     * executed if there is no binding in this map or any of
     * its parents.
     *
     * @param a the action, <code>null</code> if none
     */
    public void setDefaultAction(Action a) {
        defaultAction = a;
    }

    /**
     * Fetch the action to execute for this binding.  This is
     * spanning of this keymap and the parent keymap if there
     * is one.
     *
     * @param key the key to resolve
     * @returns the action to execute, <code>null</code> if none
     */
    public Action getAction(KeyStroke key) {
        // A local binding wins over the parent's binding for the same keystroke.
        Action a = (Action) bindings.get(key);
        if ((a == null) && (parent != null)) {
            a = parent.getAction(key);
        }
        return a;
    }

    /**
     * Fetch the set of keystrokes that have been explicitly
     * defined in this map.  A typical application would be to
     * use this to provide a set of keystroke traversal.
     *
     * @returns the current set of keystroke events >= null
     */
    public KeyStroke[] getBoundKeyStrokes() {
        // Only local bindings, none from the parent; the order follows the Hashtable enumeration
        // and is unspecified.
        KeyStroke[] keys = new KeyStroke[bindings.size()];
        int i = 0;
        for (Enumeration<KeyStroke> e = bindings.keys();
             e.hasMoreElements();) {
            keys[i++] = e.nextElement();
        }
        return keys;
    }

    /**
     * Fetch a set of actions that have bindings associated
     * with them.
     *
     * @returns the set of actions >= null
     */
    public Action[] getBoundActions() {
        Action[] actions = new Action[bindings.size()];
        int i = 0;
        for (Enumeration e = bindings.elements();
             e.hasMoreElements();) {
            actions[i++] = (Action) e.nextElement();
        }
        return actions;
    }

    /**
     * Fetch a set of keystrokes that will result in the given action.
     * @param a the action to look up.
     * @returns the keystrokes.  If there are no keystrokes associated
     *   with this action, returns <em>null</em>
     */
    public KeyStroke[] getKeyStrokesForAction(Action a) {
        if (a == null) {
            return null;
        }

        KeyStroke[] retValue = null;
        Vector<KeyStroke> vec = null;
        for (Enumeration<KeyStroke> e = bindings.keys();
             e.hasMoreElements();) {
            Object key = e.nextElement();
            // Identity comparison: an equal but distinct Action instance does not match.
            if (bindings.get(key) == a) {
                if (vec == null) {
                    vec = new Vector<KeyStroke>();
                }
                vec.addElement((KeyStroke) key);
            }
        }
        if (parent != null) {
            KeyStroke[] inherited = parent.getKeyStrokesForAction(a);
            if (inherited != null) {
                // drop inherited keystrokes which are overridden locally
                int count = 0;
                // Inherited keystrokes that are bound locally are nulled out, since getAction
                // resolves them to the local binding instead.
                for (int i = inherited.length - 1; i >= 0; i--) {
                    if (isLocallyDefined(inherited[i])) {
                        inherited[i] = null;
                        count++;
                    }
                }
                // If some were overridden, the remaining inherited keystrokes are appended after
                // the local ones; if all were overridden, nothing inherited is added.
                if (count > 0 &&
                    count < inherited.length) {
                    if (vec == null) {
                        vec = new Vector<KeyStroke>();
                    }
                    for (int i = inherited.length - 1; i >= 0; i--) {
                        if (inherited[i] != null) {
                            vec.addElement(inherited[i]);
                        }
                    }
                } else if (count == 0) {
                    if (vec == null) {
                        // With no local matches, the array from the parent is returned without
                        // copying here.
                        retValue = inherited;
                    } else {
                        retValue = new KeyStroke[vec.size() +
                                inherited.length];
                        vec.copyInto(retValue);
                        System.arraycopy(inherited, 0, retValue,
                                         vec.size(),
                                         inherited.length);
                        // Cleared so the copy below does not replace the combined array.
                        vec = null;
                    }
                }
            }
        }
        if (vec != null) {
            retValue = new KeyStroke[vec.size()];
            vec.copyInto(retValue);
        }
        // null when neither this map nor any parent binds a.
        return retValue;
    }

    /**
     * Check whether a local binding for the <em>key</em>
     * exists in this <em>keymap</em>.
     *
     * @param key the key to resolve
     * @returns true if the <em>key</em> is locally known
     *   to this <em>keymap</em>, otherwise false.
     */
    public boolean isLocallyDefined(KeyStroke key) {
        return bindings.containsKey(key);
    }

    /**
     * Add a binding to the map.
     *
     * @param key the keystroke >= null
     * @param a the action >= null
     */
    public void addActionForKeyStroke(KeyStroke key, Action a) {
        bindings.put(key, a);
    }

    /**
     * Remove a binding that had been previously registered.
     *
     * @param key the keystroke >= null
     */
    public void removeKeyStrokeBinding(KeyStroke key) {
        bindings.remove(key);
    }

    /**
     * Remove all of the bindings in this keymap.
     */
    public void removeBindings() {
        bindings.clear();
    }

    /**
     * Fetch the resolving parent.  If there is a parent,
     * it is searched if a key does not have a binding
     * in this map.
     *
     * @returns null if there is no parent, otherwise the parent
     */
    public Keymap getResolveParent() {
        return parent;
    }

    /**
     * Set the resolve parent for this keymap.  If there
     * is a resolve parent, it will be searched if a key does
     * not have a binding in this map.
     *
     * @param p the parent map >= null (null implies the
     *   keymap has no parent
     */
    public void setResolveParent(Keymap p) {
        // Replaces the parent; null ends the lookup chain at this map.
        this.parent = p;
    }

}
