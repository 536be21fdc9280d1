/*
 * Shows an OrbConnectionException in a modal, fixed-size dialog. The top part holds a wrapped
 * message with OK and Details buttons, and the bottom part holds a detailed-message pane that
 * starts hidden. Each component is created by its getter on the first call and reused afterwards,
 * so the layout and the button listeners work on the same instances. Details toggles the bottom
 * pane and repacks the window around it.
 */
package de.cynotia.administration;

import de.cynotia.orbconnection.OrbConnectionException;
import de.cynotia.util.EscapeDlg;
import de.cynotia.util.ScreenUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Dialog with a message and optionally detailed information about an
 * Exception.
 */

public class OrbExceptionDialog extends EscapeDlg {


	private static final long serialVersionUID = 1L;

	private OrbConnectionException ex = null;
	
	private JPanel jContentPane = null;
	
	private JTextArea jTextAreaMessage = null;
	private JButton jButtonOK = null;
	private JButton jButtonDetails = null;
	
	private JTextArea jTextAreaDetailedMessage = null;
	private JScrollPane jScrollPaneMessage = null;
	private JScrollPane jScrollPaneDetailedMessage = null;
	
	/**
	 * @throws IllegalArgumentException if <code>ex == null</code>.
	 */
	public OrbExceptionDialog(Frame theApp, String title, OrbConnectionException ex) {

		super(theApp, title, true);
		// The getters read ex to fill both text areas, so null must be rejected before initialize
		// runs. The check can only follow super because the superclass call must come first.
		if (ex == null) {
			throw new IllegalArgumentException();
		}
		this.ex = ex;
		initialize();
		// Packing after initialize sizes the window from the components' preferred sizes, and the
		// centering uses that packed size.
		pack();
		ScreenUtil.center(this, getWidth(), getHeight());
	}

	private void initialize() {
		this.setContentPane(getJContentPane());
		this.getRootPane().setDefaultButton(getJButtonOK());
		// The user cannot resize the window; only the pack in the Details handler changes its
		// size.
		this.setResizable(false);
	}

	private JPanel getJContentPane() {
		// The panel is built once; later calls return the same panel.
		if (jContentPane == null) {
			JPanel jPanelButtons = new JPanel();
			jPanelButtons.add(getJButtonOK(), null);
			jPanelButtons.add(getJButtonDetails(), null);
			
			JPanel jPanel1 = new JPanel(new BorderLayout());
			jPanel1.add(getJScrollPaneMessage(), BorderLayout.CENTER);
			jPanel1.add(jPanelButtons, BorderLayout.SOUTH);
			
			jContentPane = new JPanel(new BorderLayout());
			jContentPane.add(jPanel1, BorderLayout.CENTER);
			// The detailed pane starts invisible, so BorderLayout gives the south region no space
			// until Details shows it.
			jContentPane.add(getJScrollPaneDetailedMessage(), BorderLayout.SOUTH);
		}
		return jContentPane;
	}

	/**
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonOK() {
		if (jButtonOK == null) {
			jButtonOK = new JButton("Ok");
			jButtonOK.setMnemonic(KeyEvent.VK_O);
			jButtonOK.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {    
					// Disposes the dialog; it keeps no result for the caller.
					dispose();
				}
			});
		}
		return jButtonOK;
	}

	/**
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonDetails() {
		if (jButtonDetails == null) {
			jButtonDetails = new JButton("Details...");
			jButtonDetails.setMnemonic(KeyEvent.VK_D);
			jButtonDetails.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {    
					// Flips the visibility and repacks. Showing the pane adds its 400-pixel height
					// below the message, and hiding it shrinks the window back.
					getJScrollPaneDetailedMessage().setVisible(!getJScrollPaneDetailedMessage().isVisible());
					pack();
				}
			});
		}
		return jButtonDetails;
	}

	/**
	 * @return javax.swing.JTextArea	
	 */
	private JTextArea getJTextAreaMessage() {
		if (jTextAreaMessage == null) {
			jTextAreaMessage = new JTextArea(ex.getMessage());
			// Wraps at word boundaries so long messages fit the 500-pixel-wide pane, which scrolls
			// once the text is taller than 90 pixels.
			jTextAreaMessage.setSize(new Dimension(480, 120));
			jTextAreaMessage.setLineWrap(true);
			jTextAreaMessage.setWrapStyleWord(true);
			jTextAreaMessage.setEditable(false);
		}
		return jTextAreaMessage;
	}

	/**
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPaneMessage() {
		if (jScrollPaneMessage == null) {
			jScrollPaneMessage = new JScrollPane();
			jScrollPaneMessage.getViewport().setView(getJTextAreaMessage());
			jScrollPaneMessage.setPreferredSize(new Dimension(500, 90));
		}
		return jScrollPaneMessage;
	}

	/**
	 * @return javax.swing.JTextArea	
	 */
	private JTextArea getJTextAreaDetailedMessage() {
		if (jTextAreaDetailedMessage == null) {
			jTextAreaDetailedMessage = new JTextArea(ex.getDetailedMessage());
			jTextAreaDetailedMessage.setWrapStyleWord(true);
			jTextAreaDetailedMessage.setEditable(false);
		}
		return jTextAreaDetailedMessage;
	}

	/**
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPaneDetailedMessage() {
		if (jScrollPaneDetailedMessage == null) {
			jScrollPaneDetailedMessage = new JScrollPane();
			jScrollPaneDetailedMessage.getViewport().setView(getJTextAreaDetailedMessage());
			// Starts hidden; only the Details button shows it.
			jScrollPaneDetailedMessage.setVisible(false);
			jScrollPaneDetailedMessage.setPreferredSize(new Dimension(500, 400));
		}
		return jScrollPaneDetailedMessage;
	}

}
