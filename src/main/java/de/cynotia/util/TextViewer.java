/*
 * Shows a given text read-only in a scrollable dialog with one OK button that disposes it. The
 * button's label and mnemonic come from a resource bundle chosen by the global locale's language.
 */
package de.cynotia.util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class TextViewer extends EscapeDlg
{

	private static final long serialVersionUID = 8816041709073143622L;

	public TextViewer(Frame owner, boolean modal, String title, String text)
	{
		super(owner, modal);

		setTitle(title);

		setLayout(new BorderLayout());

		JTextArea textArea = new JTextArea(text);
		textArea.setEditable(false);
		JScrollPane outerPanel = new JScrollPane(textArea);
		outerPanel.setPreferredSize(new Dimension(500, 500));

		// The bundle name ends in the three-letter ISO language code, so an English locale gives
		// "de.cynotia.util.Util_eng".
		String bundleName = "de.cynotia.util.Util_" + LocaleGlobal.getLocale().getISO3Language();
		ParameterResourceBundle bundle = new ParameterResourceBundle(bundleName);

		// Build the close-button
		JButton okBtn = new JButton(bundle.getString("GeneralConstant.button.ok"));
		// charAt(0) requires the mnemonic entry to be non-empty, else this throws.
		okBtn.setMnemonic(bundle.getString("GeneralConstant.button.ok.mnemonic").charAt(0));
		okBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				dispose();
			}
		});

		JPanel btnPane = new JPanel();
		btnPane.add(okBtn);

		add(outerPanel, BorderLayout.CENTER);
		add(btnPane, BorderLayout.SOUTH);

		// Makes Enter close the dialog as well.
		getRootPane().setDefaultButton(okBtn);

		// Packing first gives getWidth and getHeight their final values (500x500 scroll pane plus
		// the button row) for centering.
		pack();

		ScreenUtil.center(this, getWidth(), getHeight());
	}
}
