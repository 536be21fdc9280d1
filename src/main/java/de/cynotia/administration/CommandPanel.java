/*
 * Builds a row of three icon buttons (exit, update, help) whose labels and mnemonics come from the
 * AdminClient resource bundle, and forwards each click to the owning AdminClient. Exit and update
 * delegate to the application, with update first asking the status model for the system-admin
 * check. Help opens the "AdminClient" help in the application's locale. After the buttons are
 * created, all three are given one common preferred and maximum size so the row looks uniform.
 */
package de.cynotia.administration;

import de.cynotia.util.ShowHelp;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.geom.Rectangle2D;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

public class CommandPanel extends JPanel 
{
	private static final long serialVersionUID = 1L;

	// The reference to the App Frame
	private AdminClient theApp;

	// The Buttons
	private JButton exitBtn;
	private JButton helpBtn;
	private JButton updateBtn;
    
    /**
	 * This is the default constructor
	 */
	public CommandPanel(AdminClient anApp) {
		super();
		theApp = anApp;
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize()
	{
		ImageIcon exitIcon = new ImageIcon(ClassLoader.getSystemResource("pics/action_stop.gif"));
		exitBtn = new JButton(AdminClient.rb.getString("EXIT_BTN"), exitIcon);
		// The mnemonic is the first character of the localized string, so an empty resource value
		// would make charAt(0) throw StringIndexOutOfBoundsException.
		exitBtn.setMnemonic(AdminClient.rb.getString("EXIT_BTN_MNC").charAt(0));
		
		ImageIcon helpIcon = new ImageIcon(ClassLoader.getSystemResource("pics/icon_info.gif"));
		helpBtn = new JButton(AdminClient.rb.getString("HELP_BTN"), helpIcon);
		helpBtn.setMnemonic(AdminClient.rb.getString("HELP_BTN_MNC").charAt(0));

		ImageIcon updateIcon = new ImageIcon(ClassLoader.getSystemResource("pics/action_refresh.gif"));
		updateBtn = new JButton(AdminClient.rb.getString("UPDATE_BTN"), updateIcon);
		updateBtn.setMnemonic(AdminClient.rb.getString("UPDATE_BTN_MNC").charAt(0));
		
		exitBtn.addActionListener(new java.awt.event.ActionListener() { 
			public void actionPerformed(java.awt.event.ActionEvent e) {    
				onExit();
			}
		});
		helpBtn.addActionListener(new java.awt.event.ActionListener() { 
			public void actionPerformed(java.awt.event.ActionEvent e) {    
				onHelp();
			}
		});
		updateBtn.addActionListener(new java.awt.event.ActionListener() { 
			public void actionPerformed(java.awt.event.ActionEvent e) {    
				onUpdate();
			}
		});
		
		// With a JPanel's default FlowLayout the add order sets the on-screen order, so update
		// sits between exit and help, not in the order the buttons were built.
		add(exitBtn);
		add(updateBtn);
		add(helpBtn);

		// Must run after all three buttons exist with icons, because the sizing code dereferences
		// each button's text and icon.
		equalizeButtonSizes();
	}

	private void onExit() 
	{
		theApp.onExit();
	}
	
	private void onUpdate()
	{
		//
		// Check if the currently logged on User is SystemAdmin
		//
		theApp.theStatusModel.checkIfSystemAdmin();
		
		//
		// Update function
		//
		theApp.update();
	}
	
	 private void onHelp() {
	        ShowHelp sh;
	        sh = new ShowHelp(theApp.getLocale(), "AdminClient");
	        sh.OpenHelp(theApp.getFrame());
	    }
	 
	
	//-------------------------------------------------------------------------------
	// Normalize all the buttons
	//-------------------------------------------------------------------------------
	private void equalizeButtonSizes() 
	{
		final JButton buttons[] = {exitBtn, updateBtn, helpBtn};

		String[] labels = new String[buttons.length];
		int i = 0;
           
		for (int i1 = 0; i1 < labels.length; i1++)
		   labels[i1] = buttons[i1].getText();

		Dimension minSize = new Dimension(0, 0);
		Dimension pref = null;
		FontMetrics fm = buttons[0].getFontMetrics(buttons[0].getFont());
		Graphics g = getGraphics();
		for (int i1 = 0; i1 < labels.length; i1++) {
			Rectangle2D bounds = fm.getStringBounds(labels[i1], g);
			minSize.width = Math.max(minSize.width, (int) bounds.getWidth() + buttons[i1].getIcon().getIconWidth() + 4);
			minSize.height = Math.max(minSize.height, (int) bounds.getHeight());
		}
		// Only the first button's border is measured, so the result assumes all three buttons
		// share the same border.
		Insets insets = buttons[0].getBorder().getBorderInsets(buttons[0]);
		minSize.width += (insets.left + insets.right);
		minSize.height += (insets.top + insets.bottom);

		for (int i1 = 0; i1 < buttons.length; i1++) {
			// Each button gets its own clone so no two buttons share one mutable Dimension
			// instance.
			buttons[i1].setPreferredSize((Dimension) minSize.clone());
			buttons[i1].setMaximumSize((Dimension) minSize.clone());
		}
	}
}
