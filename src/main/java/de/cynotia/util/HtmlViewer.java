/*
 * Non-modal dialog that shows the page at a URL string in an HtmlPane, with a close button at the
 * bottom right that disposes the dialog.
 */
package de.cynotia.util;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class HtmlViewer extends EscapeDlg {
	
	private static final long serialVersionUID = 1L;

	private String strUrl;

	private JButton closeBtn;

	/**
	 * Both strings are stored before initialize runs, because initialize reads them.
	 */
	public HtmlViewer(Frame owner, String title, String strUrl, String strClose) {
		// title, modal
		super(owner, title, false);
		this.strUrl = strUrl;
		this.closeBtn = new JButton(strClose);
		initialize();
	}

	private void initialize() {
		this.getRootPane().setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));
		getContentPane().setLayout(new BorderLayout(8, 8));

		HtmlPane htmlPane = new HtmlPane(strUrl);
		// The content pane already carries EscapeDlg's container listener, so components added
		// here get the key listener automatically.
		getContentPane().add(htmlPane, BorderLayout.CENTER);

		closeBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				dispose();
			}
		});

		//btn-pane
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new BorderLayout(8, 8));
		buttonPane.add(closeBtn, BorderLayout.EAST);
		getContentPane().add(buttonPane, BorderLayout.SOUTH);

		// As the root pane's default button, closeBtn is clicked when Enter is pressed, which
		// disposes the dialog. Escape only hides it.
		this.getRootPane().setDefaultButton(closeBtn);

		ScreenUtil.center(this, 600, 500);
	}
}
