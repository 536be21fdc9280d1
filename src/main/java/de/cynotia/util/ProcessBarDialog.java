/*
 * Shows a non-modal progress dialog for a long-running task, with a progress bar, a message line,
 * an elapsed-time clock, a Cancel/Close button, a collapsible details log and an optional
 * clickable note that opens a file. Callers drive it through setStatus, setMessage, the
 * detailed-message methods and setProcessBarCount, and poll getStatus to learn whether the user
 * asked to abort. The status moves from STOPPED to RUNNING on setStatus, to ABORTING on Cancel or
 * window close, and to STOPPED or FINISHED when the caller ends the work, which turns Cancel into
 * a Close button. The static instance counter and last bounds let several open dialogs cascade
 * instead of stacking on top of each other.
 */
package de.cynotia.util;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.cynotia.orbconnection.IOrbConnection;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Lays out progress bar, message area and note in the left column and the Cancel and Details
 * buttons in the right column, all built lazily by the getter methods.
 */
public class ProcessBarDialog extends JDialog {
    /**
     * Lifecycle values for the status field; the Cancel button and setStatus branch on them, and
     * STATUS_ABORTING is only set from inside the dialog.
     */
    public static final int STATUS_STOPPED = 0;
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_ABORTING = 2;
    public static final int STATUS_FINISHED = 3;
    /**
     * Pixel offset added to x and y of the previous dialog's bounds when another dialog opens
     * while one is already counted.
     */
    public static final int cascadeMargin = 25;

    private static final long serialVersionUID = 1L;

    private static final String name = "ProcessBarDialog";
    private static final String ressourceBundleName = "de.cynotia.util.Util";
    /**
     * Bundle chosen in the constructor from the global locale; every button label, mnemonic and
     * fixed message is looked up here.
     */
    private ParameterResourceBundle rb = null;

    private JPanel jContentPane = null;
    private JLabel jLabelMessage = new JLabel();
    private JLabel jLabelTime = new JLabel();
    private JProgressBar jProgressBar = null;
    private JButton jButtonCancel = null;
    private JButton jButtonDetails = null;
    private JTextArea jTextAreaDetailedMessage = null;
    private JScrollPane jScrollPaneDetailedMessage = null;
    private JPanel jPanelMessage = null;

    /**
     * Written by the Cancel button, the window listener and setStatus, and read by callers through
     * getStatus.
     */
    private int status = STATUS_STOPPED;
    /**
     * True while the details scroll pane replaces the message/time row; toggled only by the
     * Details button's listener.
     */
    private boolean detailed = false;

    private JPanel jPanelText;

    private JTextPane linkedLabel = null;
    private Timer timer;
    private long startTimeMillis;

    /**
     * Set by setLinkedLabelText; openLink does nothing while it is null.
     */
    private File mLinkedFile = null;

    // static lastLocation for creating cascading frames
    private static Rectangle lastBounds = null;
    /**
     * Shared by all instances and changed only inside blocks locked on the same string literal;
     * setVisible(true) records them and dispose clears them when the last dialog goes away.
     */
    private static Point lastLocation = null;
    private static int instanceCount = 0;

    /**
     * Generiert einen ProgressMonitor mit fester Anzeige von min bis max.
     */
    public ProcessBarDialog(IOrbConnection orbConnection, String title, int min, int max) {
        // Determinate bar running from min to max.
        this(orbConnection, title, min, max, false);
    }

    /**
     * Generiert einen indertimine ProgressMonitor.
     */
    public ProcessBarDialog(IOrbConnection orbConnection, String title) {
        // Range 0..1 is only a placeholder because the bar animates without a value until
        // setIndeternimate(false) or stopPB.
        this(orbConnection, title, 0, 1, true);
    }

    private ProcessBarDialog(IOrbConnection orbConnection, String title, int min, int max, boolean indertimate) {
        // Owned by the global frame and non-modal, so the caller's thread keeps running while the
        // dialog is shown.
        super(LocaleGlobal.getFrame(), false);

        synchronized ("PDB") {
            // Counted before layout so the cascade check below already includes this dialog;
            // dispose undoes the increment.
            instanceCount++;

            // The bundle suffix is the three-letter language code, e.g. a German locale gives
            // "de.cynotia.util.Util_deu".
            rb = new ParameterResourceBundle(ressourceBundleName + "_" + LocaleGlobal.getLocale().getISO3Language());

            // Fires every 100 ms while running and rewrites the time label from startTimeMillis,
            // which setStatus(STATUS_RUNNING) sets just before starting the timer.
            timer = new Timer(100, new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent pE) {
                    long diff = System.currentTimeMillis() - startTimeMillis;
                    // Example: diff = 3725000 ms is 3725 s, so seconds = 5, minutes = 62 % 60 = 2
                    // and hours = 1, and the label shows "1:02:05".
                    int seconds = (int) ((diff / 1000) % 60);
                    int minutes = (int) ((diff / 1000 / 60) % 60);
                    int hours = (int) (diff / 1000 / 60 / 60);

                    // Hours appear only when non-zero, while minutes and seconds are always two
                    // digits, so 45 s shows "00:45".
                    jLabelTime.setText((hours > 0 ? hours + ":" : "")
                            + (minutes > 0 ? ((minutes < 10 ? "0" + minutes : minutes) + ":") : "00:")
                            + (seconds > 0 ? (seconds < 10 ? "0" + seconds : seconds) : "00"));
                }
            });

            // The bar is configured before initialize and pack so its preferred size is final when
            // the dialog is sized.
            getJProgressBar().setIndeterminate(indertimate);
            getJProgressBar().setMinimum(min);
            getJProgressBar().setMaximum(max);
            getJProgressBar().setValue(min);
            setTitle(title);

            initialize();
            pack();

            // Cascades only when another dialog is open and has been shown; the first dialog, or
            // one opened before any other became visible, is centered.
            if (instanceCount > 1) {
                if (lastLocation != null) {
                    lastBounds.x += cascadeMargin;
                    lastBounds.y += cascadeMargin;
                    Dimension ss = ScreenUtil.screenSize();
                    // When the shifted dialog would cross the right edge, x moves back by screen
                    // width minus dialog width; e.g. x = 1500, width 500, screen 1920 gives x =
                    // 1500 + 500 − 1920 = 80.
                    if (((lastBounds.x + lastBounds.width) >= ss.width)) {
                        lastBounds.x += lastBounds.width - ss.width;
                    }
                    // The same wrap is applied vertically against the screen height.
                    if (((lastBounds.y + lastBounds.height) >= ss.height)) {
                        lastBounds.y += lastBounds.height - ss.height;
                    }

                    // lastBounds also carries the previous dialog's size, so this dialog takes
                    // that size instead of its packed one.
                    setBounds(lastBounds);
                } else {
                    ScreenUtil.center(this);
                }
            } else {
                ScreenUtil.center(this);
            }
        }
    }

    /**
     * This method initializes this
     */
    private void initialize() {
        setContentPane(getJContentPane());
        // With DISPOSE_ON_CLOSE, closing the window also runs the overridden dispose and
        // decrements the instance count.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Closing a running dialog only flags the abort; the caller sees it through
                // getStatus, and the dialog is gone at once.
                if (status == STATUS_RUNNING) {
                    status = STATUS_ABORTING; // the work stops as on Cancel
                }
            }
        });
        // Pressing Enter in the dialog triggers Cancel or Close, depending on the current status.
        getRootPane().setDefaultButton(getJButtonCancel());
    }

    /**
     * This method initializes jContentPane
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane() {
        if (jContentPane == null) {
            // The middle row grows, so the message area or details log takes any extra height, and
            // the first column takes any extra width.
            FormLayout layout = new FormLayout("d:grow, 3dlu, d", // columns
                    "d, 3dlu, f:d:grow, 3dlu, f:d"); // rows
            // Wrapped in a BorderLayout NORTH so the Details button keeps its own height instead
            // of stretching over the growing row.
            JPanel jPanelDetailButton = new JPanel(new BorderLayout());
            jPanelDetailButton.add(getJButtonDetails(), java.awt.BorderLayout.NORTH);

            PanelBuilder builder = new PanelBuilder(layout);
            CellConstraints cc = new CellConstraints();

            builder.setDefaultDialogBorder();
            builder.add(getJProgressBar(), cc.xy(1, 1));
            builder.add(getJPanelMessage(), cc.xy(1, 3));
            builder.add(getLinkedLabel(), cc.xy(1, 5));
            builder.add(getJButtonCancel(), cc.xy(3, 1));
            builder.add(jPanelDetailButton, cc.xy(3, 3));

            jContentPane = builder.getPanel();
            // Prints the font for diagnostics only; layout does not depend on it.
            showFont(jContentPane);
        }
        return jContentPane;
    }

    /**
     * This method initializes jProgressBar
     *
     * @return javax.swing.JProgressBar
     */
    private JProgressBar getJProgressBar() {
        if (jProgressBar == null) {
            jProgressBar = new JProgressBar();
            double height = jProgressBar.getPreferredSize().getHeight();
            // Fixes the width at 400 px and keeps the look-and-feel height, which sets the
            // dialog's minimum width after pack.
            jProgressBar.setPreferredSize(new Dimension(400, (int) height));
            showFont(jProgressBar);
        }

        return jProgressBar;
    }

    /**
     * This method initializes jButtonCancel
     *
     * @return javax.swing.JButton
     */
    private JButton getJButtonCancel() {
        if (jButtonCancel == null) {
            jButtonCancel = new JButton(rb.getString(name + ".button.cancel.cancel"));
            jButtonCancel.setMnemonic(rb.getString(name + ".button.cancel.mnemonic").charAt(0));
            jButtonCancel.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // While running, Cancel only requests an abort and disables itself; stopPB
                    // enables it again with the Close text once the caller reports the end.
                    if (status == STATUS_RUNNING) {
                        status = STATUS_ABORTING;
                        jLabelMessage.setText(rb.getString(name + ".message.aborting"));
                        getJButtonCancel().setEnabled(false);

                    } else if (status == STATUS_STOPPED) {
                        dispose();

                    } else if (status == STATUS_FINISHED) {
                        dispose();
                    }
                }
            });
        }

        return jButtonCancel;
    }

    /**
     * This method initializes jButtonDetails
     *
     * @return javax.swing.JButton
     */
    private JButton getJButtonDetails() {
        if (jButtonDetails == null) {
            jButtonDetails = new JButton(rb.getString(name + ".button.details.open"));
            jButtonDetails.setMnemonic(rb.getString(name + ".button.details.mnemonic").charAt(0));
            jButtonDetails.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Clears the message panel and inserts exactly one of the two views, then pack
                    // resizes the dialog to fit it.
                    getJPanelMessage().removeAll();
                    if (detailed) {
                        getJButtonDetails().setText(rb.getString(name + ".button.details.open"));
                        // Back in the compact view the text panel goes to NORTH, not CENTER as in
                        // getJPanelMessage, so it keeps its preferred height.
                        getJPanelMessage().add(getJPanelText(), java.awt.BorderLayout.NORTH);
                        detailed = false;
                    } else {
                        getJButtonDetails().setText(rb.getString(name + ".button.details.close"));
                        getJPanelMessage().add(getJScrollPaneDetailedMessage(), java.awt.BorderLayout.CENTER);
                        detailed = true;
                    }
                    pack();
                }
            });
        }

        return jButtonDetails;
    }

    /**
     * This method initializes jPanelMessage
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanelMessage() {
        // Starts with the message/time row; the Details button later swaps its contents.
        if (jPanelMessage == null) {
            jPanelMessage = new JPanel();
            jPanelMessage.setLayout(new BorderLayout());
            jPanelMessage.add(getJPanelText(), java.awt.BorderLayout.CENTER);
            showFont(jPanelMessage);
        }
        return jPanelMessage;
    }

    private JPanel getJPanelText() {
        if (jPanelText == null) {
            // Message in the growing left cell and elapsed time in a fixed right cell, both
            // aligned to the top.
            FormLayout layout = new FormLayout("d:grow, 3dlu, d", // columns
                    "t:d:grow"); // rows

            PanelBuilder builder = new PanelBuilder(layout);
            CellConstraints cc = new CellConstraints();

            // The two labels are created with the fields, so setMessage and the timer can write to
            // them before this panel exists.
            builder.add(jLabelMessage, cc.xy(1, 1));
            builder.add(jLabelTime, cc.xy(3, 1));

            jPanelText = builder.getPanel();
            showFont(jPanelText);
        }
        return jPanelText;
    }

    /**
     * This method initializes jTextAreaDetailedMessage
     *
     * @return javax.swing.JTextArea
     */
    private JTextArea getJTextAreaDetailedMessage() {
        if (jTextAreaDetailedMessage == null) {
            jTextAreaDetailedMessage = new JTextArea();
            // Wraps at word boundaries, so long lines are never scrolled sideways, and is
            // read-only for the user.
            jTextAreaDetailedMessage.setLineWrap(true);
            jTextAreaDetailedMessage.setWrapStyleWord(true);
            jTextAreaDetailedMessage.setEditable(false);
            showFont(jTextAreaDetailedMessage);
        }
        return jTextAreaDetailedMessage;
    }

    private void showFont(JComponent pComp) {
        // Returns null font and size 0 for a null component or one without a font instead of
        // throwing.
        String fontName = pComp == null ? null : pComp.getFont() == null ? null : pComp.getFont().getName();
        int size = fontName == null ? 0 : pComp.getFont().getSize();

        // Stack element 2 is the method that called showFont, e.g. getJProgressBar, so each line
        // names the component getter.
        System.out.println(Thread.currentThread().getStackTrace()[2].getMethodName() + ": Font = " + fontName + ": Size = " + size);
    }

    /**
     * This method initializes jScrollPaneDetailedMessage
     *
     * @return javax.swing.JScrollPane
     */
    private JScrollPane getJScrollPaneDetailedMessage() {
        if (jScrollPaneDetailedMessage == null) {
            jScrollPaneDetailedMessage = new JScrollPane();
            jScrollPaneDetailedMessage.setViewportView(getJTextAreaDetailedMessage());
            // The 400 × 200 size matches the progress bar width and gives the details view its
            // height after pack.
            jScrollPaneDetailedMessage.setPreferredSize(new Dimension(400, 200));
            showFont(jScrollPaneDetailedMessage);
        }
        return jScrollPaneDetailedMessage;
    }

    /**
     * @brief setzt den Text und Link für die Anzeige
     *
     * Text und Link stehen in den Properties und werden hier abgeholt
     *
     * @return boolean true-> Link sichtbar eingesetzt
     */
    public boolean setLinkedLabelText() {
        boolean visible = false;
        String textBold = rb.getString("ProcessBarDialog.tpa.note");
        String text = rb.getString("ProcessBarDialog.tpa.note2");
        String link = rb.getString("ProcessBarDialog.tpa.note.file.name");
        String path = rb.getString("ProcessBarDialog.tpa.note.file.path");
        // The file is path and name from the bundle joined with "/"; openLink opens it when the
        // note is clicked.
        mLinkedFile = new File(path + "/" + link);

        // The flag is set to true before the branch, so the bold text is shown and the method
        // returns true.
        visible = true;
        if (visible) {
            getLinkedLabel().setText("<html><p><b>" + textBold + "</b></p><html>");
        } else {
            getLinkedLabel().setText("<html><p>" + text + "</p><html>");
        }

        // Fenster um die Hoehe des Link-Labels vergroessern
        @SuppressWarnings("unused")
        Dimension dim = getJPanelText().getSize();
        // Adds the label's current height to the preferred size, though the final pack recomputes
        // the size from the preferred sizes again.
        Dimension dim2 = getPreferredSize();
        dim2.setSize(dim2.getWidth(), dim2.getHeight() + getLinkedLabel().getHeight());
        setSize(dim2);

        // Made visible before pack so the 75 px high note row is counted in the new dialog size.
        getLinkedLabel().setVisible(visible);
        pack();
        return visible;
    } // setLinkedLabelText

    // JTextPane wird als Label für html eingesetzt
    private JTextPane getLinkedLabel() {
        if (linkedLabel == null) {
            // A text pane is used instead of JLabel so that HTML can be rendered and mouse clicks
            // anywhere on the note are received.
            linkedLabel = new JTextPane();
            linkedLabel.setContentType("text/html");
            linkedLabel.setPreferredSize(new Dimension(400, 75));
            linkedLabel.setBackground(getBackground()); // Setzen Hintergrundfarbe auf die des Dialogs

            // Makes the HTML text use the component's font and color instead of the HTML defaults.
            linkedLabel.putClientProperty("JEditorPane.honorDisplayProperties", true);
            // Stays hidden, leaving the bottom row empty, until setLinkedLabelText is called.
            linkedLabel.setVisible(false); // anfangs ist es nicht sichtbar
            linkedLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    linkedLabelMouseClicked(e);
                }

                @Override
                public void mouseEntered(MouseEvent e) {
                    linkedLabelMouseEntered(e);
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    linkedLabelMouseExited(e);
                }
            });
            showFont(linkedLabel);
        }
        return linkedLabel;
    }

    private void linkedLabelMouseClicked(MouseEvent e) {
        // Any click on the note opens the file, not only a click on a link inside the text.
        openLink();
    }

    private void linkedLabelMouseEntered(MouseEvent e) {
        // The hand cursor signals that the whole note is clickable.
        linkedLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    private void linkedLabelMouseExited(MouseEvent e) {
        linkedLabel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    public void openLink() {
        if (mLinkedFile != null) {
            try {
                Desktop desktop = Desktop.getDesktop();

                // Without OPEN support only a console message is written and no dialog is shown.
                if (desktop != null && desktop.isSupported(Desktop.Action.OPEN)) {
                    desktop.open(mLinkedFile);
                } else {
                    System.err.println("'" + mLinkedFile.getName() + "' kann nicht geöffnet werden!");
                }
            } catch (IllegalArgumentException e) {
                JOptionPane.showMessageDialog(null,
                        rb.getString("ProcessBarDialog.tpa.link.error", mLinkedFile.getName()) + "\n" + e.getLocalizedMessage(),
                        rb.getString("ProcessBarDialog.tpa.link.error.titel"), JOptionPane.ERROR_MESSAGE);
            } catch (IOException e) {
                JOptionPane.showMessageDialog(null,
                        rb.getString("ProcessBarDialog.tpa.link.error", mLinkedFile.getName()) + "\n" + e.getLocalizedMessage(),
                        rb.getString("ProcessBarDialog.tpa.link.error.titel"), JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * @brief setzt die Anzeige auf den uebergebenen Wert
     *
     * @param pMessage
     */
    public void setMessage(final String pMessage) {
        // Posted to the event thread so a worker thread can report progress without touching the
        // label itself; the html wrapper lets long messages wrap inside the label.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                jLabelMessage.setText("<html>" + pMessage + "</html>");
            }
        });
    }

    /**
     * @brief fuegt detailierte Nachricht ohne einen Newline Zeichen hinzu
     */
    public void addDetailedMessage(final String pMessage) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Keeps the caret at the end of the document so the scroll pane follows the newest
                // text.
                getJTextAreaDetailedMessage().append(pMessage);
                getJTextAreaDetailedMessage().setCaretPosition(getJTextAreaDetailedMessage().getDocument().getLength());
            }
        });
    }

    /**
     * @brief fuegt detailierte Nachricht hizu
     */
    public void addDetailedMessageLine(final String pMessage) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Uses the platform line separator, unlike addDetailedMessage, which appends the
                // text as given.
                getJTextAreaDetailedMessage().append(pMessage + System.lineSeparator());
                getJTextAreaDetailedMessage().setCaretPosition(getJTextAreaDetailedMessage().getDocument().getLength());
            }
        });
    }

    public void setProcessBarCount(int pValue) {
        // Values outside the bar's range are ignored; e.g. with range 0..10 and value 10,
        // increaseProgressBarCount asks for 11 and nothing changes.
        if (pValue >= getJProgressBar().getMinimum() && pValue <= getJProgressBar().getMaximum()) {
            getJProgressBar().setValue(pValue);
        }
    }

    public void increaseProgressBarCount() {
        this.setProcessBarCount(getJProgressBar().getValue() + 1);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int pStatus) {
        // STOPPED is treated as an abort: it writes the aborted message to both the label and the
        // log, then switches Cancel to Close.
        if (pStatus == STATUS_STOPPED) {
            status = pStatus;
            jLabelMessage.setText(rb.getString(name + ".message.aborted"));
            getJTextAreaDetailedMessage().append(rb.getString(name + ".message.aborted"));
            stopPB();
        } else if (pStatus == STATUS_RUNNING) {
            status = pStatus;
            // The clock restarts from zero each time RUNNING is set.
            startTimeMillis = System.currentTimeMillis();
            timer.start();
        } else if (pStatus == STATUS_FINISHED) {
            status = pStatus;
            stopPB();
        }
    }

    /**
     * stoppt Prozessbar in den beiden Moeglichkeiten Abbruch oder fertig
     */
    private void stopPB() {
        // Used for both abort and normal end: stops the clock, relabels and re-enables the button,
        // and fills the bar.
        timer.stop();
        getJButtonCancel().setText(rb.getString(name + ".button.cancel.close"));
        getJButtonCancel().setEnabled(true);
        getJProgressBar().setValue(getJProgressBar().getMaximum());
        // Switching to determinate after setting the value makes the bar show the full maximum
        // rather than an animation.
        getJProgressBar().setIndeterminate(false);
    }

    public void setIndeternimate(boolean pIndermitnale) {
        getJProgressBar().setIndeterminate(pIndermitnale);
    }

    public boolean isIndeterminate() {
        return getJProgressBar().isIndeterminate();
    }

    @Override
    public void dispose() {
        synchronized ("PDB") {
            // When the last dialog is disposed the shared bounds are cleared, so the next first
            // dialog is centered again.
            instanceCount--;

            if (instanceCount == 0) {
                lastLocation = null;
                lastBounds = null;

            }

        }
        // The window itself is released after the shared state is updated.
        super.dispose();
    }

    @Override
    public void setVisible(boolean visible) {
        // Shown first so the recorded location and bounds are those of the realized window.
        super.setVisible(visible);

        synchronized ("PDB") {
            if (visible) {
                // Only showing updates the shared bounds, so the next dialog cascades from the
                // most recently shown one.
                lastLocation = getLocation();
                lastBounds = getBounds();

            }

        }
    }

    /**
     * Öffnet das Fenster mit der detaillierten Nachrichtenansicht
     */
    public void openDetails() {
        // Clicks the Details button in code so the view swap, button text and pack stay in one
        // place; the flag check makes repeated calls do nothing.
        if (!detailed) {
            getJButtonDetails().doClick();
        }
    }

    /**
     * Schließt wieder das Fenster mit der detaillierten Nachrichtenansicht.
     */
    public void closeDetails() {
        // Mirrors openDetails: it toggles only when the details view is currently open.
        if (detailed) {
            getJButtonDetails().doClick();
        }
    }

}
