/*
 * Shows a page in a read-only editor pane inside the scroll pane and replaces it with the target
 * of each clicked link. If a page fails to load, the exception text is shown in its place.
 */
package de.cynotia.util;

import java.io.IOException;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * A scrollable, read-only HTML page that follows its links.
 */
public class HtmlPane extends JScrollPane implements HyperlinkListener {

	private static final long serialVersionUID = 1L;

	private final JEditorPane editorPane = new JEditorPane();

	/**
	 * @param url
	 *            the page shown first
	 */
	public HtmlPane(String url) {
		editorPane.setEditable(false);
		editorPane.addHyperlinkListener(this);
		setViewportView(editorPane);
		try {
			editorPane.setPage(url);
		} catch (IOException e) {
			editorPane.setText(e.toString());
		}
	}

	public void hyperlinkUpdate(HyperlinkEvent e) {
		// Entering and leaving a link are ignored; only a click loads a page.
		if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			try {
				editorPane.setPage(e.getURL());
			} catch (IOException ex) {
				editorPane.setText(ex.toString());
			}
		}
	}
}
