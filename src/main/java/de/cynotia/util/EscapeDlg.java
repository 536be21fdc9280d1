/*
 * Dialog base class that attaches itself as a key listener to the dialog and to every nested
 * component, so that key presses anywhere in the dialog reach it. Escape and Alt followed by F4
 * call performESCAction, and Enter calls performEnterAction; subclasses override these empty
 * hooks. Container listeners keep the key listener in step as children are added or removed later.
 * Closing the window also calls performESCAction.
 */
package de.cynotia.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;

public class EscapeDlg extends JDialog implements ContainerListener, KeyListener {
	private static final long serialVersionUID = 1L;

	/**
	 * windowClosing calls the same hook as Escape, so the title-bar close button and the keyboard
	 * share one exit path.
	 */
	protected WindowListener winListener = new WindowListener() {

		public void windowOpened(WindowEvent e) {
		}

		public void windowIconified(WindowEvent e) {
		}

		public void windowDeiconified(WindowEvent e) {
		}

		public void windowDeactivated(WindowEvent e) {
		}

		public void windowClosing(WindowEvent e) {
			performESCAction();
		}

		public void windowClosed(WindowEvent e) {
		}

		public void windowActivated(WindowEvent e) {
		}
	};

	public EscapeDlg(Frame frame, String title, boolean modal) {
		super(frame, title, modal);
		addKeyAndContainerListenerRecursively(this);
		addWindowListener(winListener);
	}

	public EscapeDlg(Frame frame, boolean modal) {
		this(frame, null, modal);
		addKeyAndContainerListenerRecursively(this);
		addWindowListener(winListener);
	}

	public EscapeDlg(Dialog owner, boolean modal) {
		super(owner, modal);
		addKeyAndContainerListenerRecursively(this);
		addWindowListener(winListener);
	}

	/**
	 * Removing before adding keeps a component from holding this listener twice when the same tree
	 * is walked again. Otherwise Swing would deliver each key event once per registration.
	 */
	private void addKeyAndContainerListenerRecursively(Component c) {
		//first remove the listener and then add it...
		c.removeKeyListener(this);
		c.addKeyListener(this);
		if (c instanceof Container) {
			Container container = (Container) c;
			container.removeContainerListener(this);
			container.addContainerListener(this);
			Component[] children = container.getComponents();
			for (int i = 0; i < children.length; i++) {
				addKeyAndContainerListenerRecursively(children[i]);
			}
		}
	}

	private void removeKeyAndContainerListenerRecursively(Component c) {
		c.removeKeyListener(this);
		if (c instanceof Container) {
			Container container = (Container) c;
			container.removeContainerListener(this);
			Component[] children = container.getComponents();
			for (int i = 0; i < children.length; i++) {
				removeKeyAndContainerListenerRecursively(children[i]);
			}
		}
	}

	/**
	 * A child added after construction gets the key and container listeners, and so do all of its
	 * descendants, so Escape still works while it has focus.
	 */
	public void componentAdded(ContainerEvent e) {
		addKeyAndContainerListenerRecursively(e.getChild());
	}

	public void componentRemoved(ContainerEvent e) {
		removeKeyAndContainerListenerRecursively(e.getChild());
	}

	/**
	 * Holds the previous key code. It is static, so every instance shares it. Alt-F4 is recognised
	 * only when the F4 press comes directly after an Alt press.
	 */
	private static int lastKey = 0;

	public void keyPressed(KeyEvent e) {
		int key = e.getKeyCode();
		if (key == KeyEvent.VK_ESCAPE) {
			// Escape hides the dialog before the hook runs. Alt-F4 only calls the hook and leaves
			// visibility to it.
			setVisible(false);
			performESCAction();
		} else if (key == KeyEvent.VK_F4 && lastKey == KeyEvent.VK_ALT) {
			performESCAction();
		} else if (key == KeyEvent.VK_ENTER) {
			performEnterAction(e);
		}
		// This is updated after the checks, so the Alt-F4 test compares against the previous key
		// and not the current one.
		lastKey = key;
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

	protected void performEnterAction(KeyEvent e) {
	}

	protected void performESCAction() {
	}

}
