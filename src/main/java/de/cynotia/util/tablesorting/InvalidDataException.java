/*
 * Checked exception that carries only a message text, with no cause.
 */
package de.cynotia.util.tablesorting;

public class InvalidDataException extends Exception {

    private static final long serialVersionUID = 6092487823043669252L;

    public InvalidDataException(String msg) {
        super(msg);
    }
}
