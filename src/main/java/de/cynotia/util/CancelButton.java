/*
 * A JButton that also clicks itself when Escape is pressed anywhere in its focused window.
 */
package de.cynotia.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.KeyStroke;

public class CancelButton extends JButton {

	private static final long serialVersionUID = 1L;

/**
 * constructor
 */
 public CancelButton() {
   this("");
 }
   
 /**
  * constructor with button text
  */
 public CancelButton( String sName ) {
   super( sName );

   // WHEN_IN_FOCUSED_WINDOW lets Escape reach the button even without focus, and doClick then
   // fires its normal action listeners.
   this.registerKeyboardAction( new ActionListener() {
       public void actionPerformed(ActionEvent ae) {
           if(ae.getActionCommand().equals("PressedESCAPE"))
           doClick();
       }
   }, "PressedESCAPE", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0), javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW);
 }

 
}
