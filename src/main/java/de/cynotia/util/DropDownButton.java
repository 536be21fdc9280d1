package de.cynotia.util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A drop down button is joined by 2 buttons; one is the primary action button
 * and another is the arrow button which when pressed, opens up a context menu.
 * One can add different menu items to the popup list.
 */
public class DropDownButton extends JComponent implements ActionListener {

    private static final long serialVersionUID = 1L;

    /**
     * This is the primary button
     */
	private JButton mMainButton = null;
    /**
     * This is the arrow or drop down button
     */
	private JButton mListButton = null;
    /**
     * The popup context menu
     */
	private JPopupMenu mPopup = null;
    
    /**
     * List limit is used to limit the items in the list.
     */
    private int listLimit = 0;
    
    /**
     * True by default, so new items appear at the top of the popup.
     */
    boolean  addItemFirst = true;

    /**
     *
     * @param text String : Main button text
     */
    public DropDownButton(String text)
    {
        init(text); // Initialize values
    }

    /** Initialize the button. Creates 2 buttons and adds it to the display */
    public void init(String text)
    {
        mPopup = new JPopupMenu(); // Popup menu for the drop down button.
        mMainButton = new JButton(text);
    	
        mListButton =  new JButton (ImageHandler.loadImageIcon("pics/arrow.gif"));
        
        // Configure buttons.
        setLayout(new BorderLayout());
        add(mMainButton, BorderLayout.CENTER);
        // EAST keeps the arrow at its preferred 12-pixel width while CENTER gives the main button
        // the remaining space.
        add(mListButton, BorderLayout.EAST);
        
        // Hide the focus of the button when so that it doesn't look messy
        mMainButton.setFocusPainted(false);
        // Hide the focus of the button when so that it doesn't look messy
        mListButton.setFocusPainted(false);
        
        // The arrow button needs to be small.
        mListButton.setPreferredSize(new Dimension(12,0));
        // Register the action
        mListButton.addActionListener(this);
    }

    public void setMnemonic(char c)
    {
        // The mnemonic applies only to the main button, not to the arrow.
        mMainButton.setMnemonic(c);
    }

    /** Show the popup menu below the buttons when the arrow button is pressed */
    public void actionPerformed(ActionEvent e)
    {
        int x=0,y=0;
        x = - mMainButton.getWidth()+5;
        y = mListButton.getY()+mListButton.getHeight();
        // Coordinates are relative to the arrow button, the only component this listener is
        // registered on. x moves the popup left by the main button's width so it lines up under
        // the main button, inset 5 pixels; a 100-pixel-wide main button gives x = -95. y places it
        // just below the arrow button.
        mPopup.show((JComponent)e.getSource(),x,y);
    }
    
    /**
     * Add an item to the popup menu. The user wants to add some string to the
     * option in the popup menu of this button.
     * @param s String : item in the popup list 
     */
    public JMenuItem addListItem(String s)
    {
    	  JMenuItem item = null;
        // Check the limit for the list. Drop an item first if the limit is reached.
        // Note that by default, the limit is 0. So the limit condition wont be active
        if (getListLimit() !=0 && getListLimit() <= mPopup.getComponentCount() ) {
            if (addItemFirst) {
                // Remove the last when the limit is reached and
            	 // we are adding at the first;
                removeListItem(mPopup.getComponentCount()-1);
            } else {
                // Remove the first when the limit is reached and
            	 // we are adding at the end;
            	removeListItem(0);
            }
        } 
    	  // With addItemFirst the newest entry goes on top at index 0; otherwise it is appended at
    	  // the bottom.
    	  if (addItemFirst) {
            item = (JMenuItem) mPopup.add(new JMenuItem(s),0);
    	  }
        else {
            item = mPopup.add(s);
        }
        return item;
    }
    
    /**
     * Add an item to the popup menu. The user wants to add some string to the
     * option with mnemonic in the popup menu of this button.
     * @param s String : item in the popup list 
     */
    public JMenuItem addListItem(String s,char mnemonic)
    {
    	
    	JMenuItem item = addListItem(s);
        
    	if (item != null )
    		item.setMnemonic(mnemonic);
        return item;
    }

    
    /**
     * Remove an item from the popup menu. 
     * @param index
     */
    public void removeListItem(int index)
    {
        // Indexes at or beyond the item count are ignored instead of removed.
        if (mPopup.getComponentCount() > index)
        	mPopup.remove(index);
    }
    
    public boolean removeListItem(String s) {
    	int curCount = mPopup.getComponentCount();
    	
    	// Only the first item whose text equals s is removed, compared case-sensitively. Every
    	// popup component is cast to JMenuItem.
    	for (int i=0; i< curCount; i++ ) {
    		JMenuItem m = (JMenuItem) mPopup.getComponent(i);
    		if (m.getText().equals(s)) {
    			mPopup.remove(i);
    			return true;
    		}
    	}
    	return false; // Did not find any matching string;
    }
    
    /**
     * Set the limit of the list.
     * @param limit : int
     */
    public void setListLimit(int limit) {
        listLimit = limit;
    }
    
    /**
     * Get the value of the list limit.
     * @return limit : Int 
     */
    public int getListLimit() {
        return listLimit;
    }
    
    /**
     * Get the reference to the primary button.
     */
    public JButton getPrimaryButton() {
        return mMainButton;
    }
    
    /**
     * Get the reference to the arrow button.
     */
    public JButton getArrowButton() {
        return mListButton;
    }
}
