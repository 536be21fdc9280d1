/*
 * Shows a borderless, always-on-top, non-modal wait dialog with an animation, a message and a
 * small "X" button that disposes it. startWait sets a volatile flag and starts a thread whose run
 * shows the dialog, polls the flag every 50 ms and hides the dialog once stop clears it.
 * Components are built lazily by getters that cache them in fields, so later getter calls return
 * the same instances.
 */
package de.cynotia.util;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class WaitWindow extends JDialog implements Runnable
{

	private static final long serialVersionUID = -586830589099376473L;
	private JPanel mContentPane = null;
	private JTextArea mTextField = null;
	private JButton mButton = null;
	private JLabel mAnimatedLabel = null;
	private String mMessage = null;
	/**
	 * Volatile because stop writes it on the caller's thread while the wait thread reads it in its
	 * loop.
	 */
	private volatile boolean mIsRunning = false;
	private boolean mDebug = false;
	private int mRows;

	public WaitWindow(String message)
	{
		super(LocaleGlobal.getFrame());

		// Runs before initialize; through getJTextField it creates the text area and button, which
		// getJContentPane then reuses.
		this.setMessage(message);
		this.initialize();
		this.pack();
	}

	/**
	 * This method initializes this dialog
	 * 
	 */
	private void initialize()
	{
		this.setMinimumSize(new Dimension(200, 50));
		this.setModal(false);
		// Must happen while the dialog is not yet displayable, so before pack.
		this.setUndecorated(true);
		this.setAlwaysOnTop(true);
		this.setContentPane(getJContentPane());
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane()
	{
		if (mContentPane == null)
		{
			// Columns are gap, animation, gap, growing message, button; rows are button row,
			// content row, gap, bottom row.
			FormLayout layout = new FormLayout("6dlu, default, 6dlu, center:pref:grow, min", "top:min, default, 6dlu, top:min");

			// create builder
			PanelBuilder builder = new PanelBuilder(layout);
			CellConstraints constraints = new CellConstraints();

			// set border, can be done with empty border too
			builder.setBorder(new LineBorder(Color.gray));

			// now add components
			// label
			builder.add(getJLabelAnimation(), constraints.xy(2, 2));

			// textfield
			builder.add(getJTextField(), constraints.xy(4, 2));

			// button
			builder.add(getJButton(), constraints.xy(5, 1));

			mContentPane = builder.getPanel();
		}
		return mContentPane;
	}

	/**
	 * This method initializes jLabelAnimation
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getJLabelAnimation()
	{
		if (mAnimatedLabel == null)
		{
			// Loaded through the class loader, so the path is relative to the classpath root.
			ImageIcon icon = new ImageIcon(WaitWindow.class.getClassLoader().getResource("pics/animation.gif"));
			mAnimatedLabel = new JLabel(icon);
			mAnimatedLabel.setSize(new Dimension(icon.getIconWidth(), icon.getIconHeight()));
		}
		return mAnimatedLabel;
	}

	/**
	 * This method initializes jTextField
	 * 
	 * @return javax.swing.JTextArea
	 */
	private JTextArea getJTextField()
	{
		if (mTextField == null)
		{
			mTextField = new JTextArea(mMessage);
			// Calling getJButton here can create the button before its own getter is first called.
			mTextField.setBackground(getJButton().getBackground());
			mTextField.setEnabled(true);
			mTextField.setEditable(false);
			mTextField.setRequestFocusEnabled(true);
			mTextField.setBorder(new EmptyBorder(1, 1, 1, 1));
		}
		return mTextField;
	}

	/**
	 * This method initializes jButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButton()
	{
		if (mButton == null)
		{
			mButton = new JButton();
			Font font = mButton.getFont();
			// Keeps the style but sets the size to 8 points.
			Font smallerFont = font.deriveFont(font.getStyle(), 8);
			mButton.setFont(smallerFont);
			mButton.setText("X");
			mButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					destroyMe();
				}
			});
		}
		return mButton;
	}

	public void startWait()
	{
		mIsRunning = true;
		// Each call starts a new thread, and the dialog is shown from that thread.
		new Thread(this).start();
	}

	public void stop()
	{
		DebugMe("WaitWindow (" + this.getName() + "): Stopping thread...");
		// Only clears the flag; the wait thread notices after at most one 50 ms sleep and then
		// hides, not disposes, the dialog.
		mIsRunning = false;
	}

	public void showMe()
	{
		DebugMe("WaitWindow (" + this.getName() + "): show");
		ScreenUtil.center(this);
		this.setVisible(true);
	}

	public void setMessage(String message)
	{
		mMessage = message;

		if (mMessage == null)
		{
			// Replacing null keeps the text area from receiving null.
			mMessage = "...";
		}

		
		getJTextField().setText(mMessage);

		if (getParent() == null)
		{
			DebugMe("WaitWindow (" + this.getName() + "): '" + mMessage + "' has no parent!");
		}
		else
		{
			DebugMe("WaitWindow (" + this.getName() + "): '" + mMessage + "' parent: '" + getParent().getName() + "'");
		}
	}

	public void hideMe()
	{
		DebugMe("WaitWindow (" + this.getName() + "): hide");
		this.setVisible(false);
	}

	public void destroyMe()
	{
		hideMe();
		DebugMe("WaitWindow (" + this.getName() + "): destroy");
		this.dispose();
	}

	public void run()
	{
		try
		{
			DebugMe("WaitWindow (" + this.getName() + "): Running in own thread!");

			showMe();

			while (mIsRunning)
			{
				Thread.sleep(50);
				DebugMeFlush(".");
			}

			// Ends the line of dots printed during the loop.
			DebugMe();

			hideMe();
		}
		catch (Exception e)
		{
			return;
		}
		finally
		{
			DebugMe("WaitWindow (" + this.getName() + "): Thread stopped!");
		}
	}

	private void DebugMe()
	{
		DebugMe("");
	}

	/**
	 * Prints only when mDebug is true; it starts false.
	 */
	private void DebugMe(String message)
	{
		if (!mDebug)
		{
			return;
		}

		System.out.println(message);
	}

	private void DebugMeFlush(String message)
	{
		if (!mDebug)
		{
			return;
		}

		// Printed without a newline and flushed so one dot appears per poll.
		System.out.print(message);
		System.out.flush();
	}
}
