package de.cynotia.util;

import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextArea;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

/**
 * Undo history exists only while the area has focus. Each focus gain starts a fresh UndoManager
 * holding up to UNDO_LIMIT edits, so edits from earlier focus periods cannot be undone.
 */
public class UndoableJTextArea extends JTextArea implements
		UndoableEditListener, FocusListener, KeyListener
{
	private static final long serialVersionUID = 1L;
	public static final int UNDO_LIMIT = 25;
	private UndoManager m_undoManager;

	/**
	 * Constructor calls initializeUndoRedo.
	 */
	public UndoableJTextArea()
	{
		this("");
	}

	/**
	 * Constructor calls initializeUndoRedo.
	 */
	public UndoableJTextArea(String text)
	{
		super(text);
		initializeUndoRedo();
	}

	/**
	 * Constructor calls initializeUndoRedo.
	 */
	public UndoableJTextArea(int rows, int columns)
	{
		super(rows, columns);
		initializeUndoRedo();
	}

	/**
	 * Add these listeners.
	 */
	private void initializeUndoRedo()
	{
		getDocument().addUndoableEditListener(this);
		addKeyListener(this);
		addFocusListener(this);
	}

	private void createUndoMananger()
	{
		// Replacing the manager drops all edits recorded during the previous focus period.
		m_undoManager = new UndoManager();
		m_undoManager.setLimit(UNDO_LIMIT);
	}

	private void removeUndoMananger()
	{
		// After end() the manager accepts no further edits, so changes made while unfocused are
		// not recorded.
		m_undoManager.end();
	}

	/**
	 * Creates UndoManager for when focused.
	 */
	public void focusGained(FocusEvent fe)
	{
		createUndoMananger();
	}

	/**
	 * Ends the UndoManager for when unfocused.
	 */
	public void focusLost(FocusEvent fe)
	{
		removeUndoMananger();
	}

	/**
	 * Update the UndoManager when an UndoableEditEvent happens.
	 */
	public void undoableEditHappened(UndoableEditEvent ude)
	{
		// Edits made before the first focus gain are ignored because no manager exists yet.
		if (m_undoManager != null)
			m_undoManager.addEdit(ude.getEdit());
	}

	/**
	 * Undoes on Ctrl+Z and redoes on Ctrl+Y, beeping if that is not possible.
	 */
	public void keyPressed(KeyEvent ke)
	{
		// Z and Y are checked independently, and each beeps when nothing is left to undo or redo.
		if (ke.getKeyCode() == KeyEvent.VK_Z && ke.isControlDown())
		{
			try
			{
				m_undoManager.undo();
			}
			catch (CannotUndoException cue)
			{
				Toolkit.getDefaultToolkit().beep();
			}
		}
		if (ke.getKeyCode() == KeyEvent.VK_Y && ke.isControlDown())
		{
			try
			{
				m_undoManager.redo();
			}
			catch (CannotRedoException cre)
			{
				Toolkit.getDefaultToolkit().beep();
			}
		}
	}

	public void keyReleased(KeyEvent ke)
	{
		// Needed to override for the KeyListener
	}

	public void keyTyped(KeyEvent ke)
	{
		// Needed to override for the KeyListener
	}

	/**
	 * Sets the text and selects its first character, if there is one.
	 * 
	 * @param text
	 *            the new text
	 */
	public void setTextAndMoveToStartPos(String text)
	{
		setText(text);

		// The text must not be null. Selecting the first character places the caret and view at
		// the start.
		if (!text.equals(""))
		{
			select(0, 1);
		}
	}
}
