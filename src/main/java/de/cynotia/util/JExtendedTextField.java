package de.cynotia.util;

import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

/**
 * A text field that undoes on Ctrl+Z and redoes on Ctrl+Y, like
 * {@link UndoableJTextArea}.
 */
public class JExtendedTextField extends JTextField
{
	private static final long serialVersionUID = 1L;
	private final UndoManager m_undoManager = new UndoManager();

	public JExtendedTextField()
	{
		this("");
	}

	public JExtendedTextField(String text)
	{
		super(text);
		m_undoManager.setLimit(UndoableJTextArea.UNDO_LIMIT);
		getDocument().addUndoableEditListener(m_undoManager);
		addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				try
				{
					if (ke.getKeyCode() == KeyEvent.VK_Z && ke.isControlDown())
						m_undoManager.undo();
					if (ke.getKeyCode() == KeyEvent.VK_Y && ke.isControlDown())
						m_undoManager.redo();
				}
				catch (CannotUndoException | CannotRedoException e)
				{
					Toolkit.getDefaultToolkit().beep();
				}
			}
		});
	}

	/**
	 * Forgets all edits so far, e.g. after the initial text was set.
	 */
	public void discardAllEdits()
	{
		m_undoManager.discardAllEdits();
	}
}
