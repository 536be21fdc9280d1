/*
 * Borderless classpath-icon button with a tooltip. Its enabled state doubles as visibility:
 * disabling it hides it, and it counts as enabled only while it is both visible and enabled.
 */
package de.cynotia.util;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class FilterActivateButton extends JButton {
  
  private static final long serialVersionUID = -4917117509500616630L;

  public FilterActivateButton(String tooltip) {
    super( new ImageIcon( ClassLoader.getSystemResource( "pics/action_stop.gif" ) ) );
    setToolTipText( tooltip );
    setBorder( null );
  }
  
  public void setEnabled(boolean b) {
    this.setVisible(b);
    super.setEnabled( b );
  }
  
  public boolean isEnabled() {
    return this.isVisible() && super.isEnabled();
  }

}
