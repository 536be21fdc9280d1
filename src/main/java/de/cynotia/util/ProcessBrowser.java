/*
 * A dialog that lists the process entries held by the process manager for an ORB connection, and
 * lets a user with full rights start, stop or remove the selected entry. The get methods build
 * each widget lazily, and creating the list loads its entries from the server. Each button action
 * shows the wait window and calls the process manager on a new SQSThread. It then returns to the
 * Swing event thread with invokeLater to repaint, re-evaluate the buttons, hide the wait window
 * and report a failure. Which buttons are enabled is recomputed from the current selection and
 * from the active state the manager reports for that entry.
 */
package de.cynotia.util;

import com.iona.corba.IT_IMRAdmin.ProcessEntry;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.cynotia.orbconnection.CorbaProcessManager;
import de.cynotia.orbconnection.ICorbaProcessManager;
import de.cynotia.orbconnection.IOrbConnection;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Shows all available runtime processes and lets the user start, stop and remove them
 */
public class ProcessBrowser extends EscapeDlg{

    private static final long serialVersionUID = -8391170167580387665L;
    private final static String NAME = "ProcessBrowser";
    private final static String RESSOURCE_BUNDLE_NAME = "de.cynotia.util.Util";

    /**
     * Gate for every action: while this is false, updateButtons keeps start, stop and remove
     * disabled whatever is selected.
     */
    private boolean hasAllRights = false;
    private ParameterResourceBundle rb = null;

    private IOrbConnection con = null;
    /**
     * Built from con in the constructor and shared by the button actions, updateButtons and the
     * renderer. The renderer asks it for each painted cell whether a process is active, so it is
     * called both from worker threads and from the Swing event thread.
     */
    private ICorbaProcessManager processManager = null;
    /**
     * Shown before each background call and hidden in that call's invokeLater callback, so it
     * stays up for the duration of one start, stop or remove.
     */
    private WaitWindow waitWindow;

    private JPanel jContentPane = null;
    private JButton jButtonClose = null;
    private JButton jButtonRemove = null;
    private JScrollPane jScrollPane = null;
    private JList jListProcesses = null;
    private JButton jButtonStart;
    private JButton jButtonStop;
    
    /**
     * Construtor
     * @param hasAllRights
     * @param con
     */
    public ProcessBrowser(boolean hasAllRights, IOrbConnection con) {
        super(LocaleGlobal.getFrame(), false);
        this.hasAllRights = hasAllRights;
        this.con = con;
        // The three-letter ISO language code is appended to the bundle name; for example, a German
        // locale gives "de.cynotia.util.Util_deu".
        rb = new ParameterResourceBundle(RESSOURCE_BUNDLE_NAME + "_" + LocaleGlobal.getLocale().getISO3Language());
        processManager= new CorbaProcessManager(con);
        waitWindow = new WaitWindow(rb.getString("ProcessBrowser.wait"));
        // Runs last because building the content pane creates the list, which loads entries
        // through processManager and reads its texts from rb, so both must already exist.
        initialize();
    }

    /**
     * This method initializes this
     * 
     * @return void
     */
    private void initialize() {
        this.setSize(500, 300);
        this.setTitle(rb.getString("ProcessBrowser.title"));
        this.setContentPane(getJContentPane());
        ScreenUtil.center(this);
    }

    /**
     * This method initializes jContentPane
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane() {
        if (jContentPane == null) {
            // Column 1 holds the list and takes all extra width, and column 3 holds the buttons.
            // Rows 3, 5, 7 and 9 carry the close, start, stop and remove buttons, and the final
            // 1dlu:grow row absorbs extra height.
            FormLayout formLayout = new FormLayout("d:grow, 3dlu, d", "d, 3dlu, d, 5dlu, d, 3dlu, d, 5dlu, d, 1dlu:grow");
            CellConstraints cc = new CellConstraints();
            @SuppressWarnings("deprecation")
            PanelBuilder builder = new PanelBuilder(formLayout);
            builder.setDefaultDialogBorder();
            // The title is a parameterised resource with the CORBA domain name of the connection
            // inserted.
            builder.addTitle(rb.getString("ProcessBrowser.text", con.getCorbaDomainName()), cc.xy(1, 1));
            builder.add(getJButtonClose(), cc.xy(3, 3));
            builder.add(getJButtonStart(), cc.xy(3, 5));
            builder.add(getJButtonStop(), cc.xy(3, 7));
            builder.add(getJButtonRemove(), cc.xy(3, 9));
            // xywh(1, 3, 1, 8) spans rows 3 through 10, so the list runs from the close button's
            // row down into the growing last row and stretches with the dialog height.
            builder.add(getJScrollPane(), cc.xywh(1, 3, 1, 8));

            jContentPane = builder.getPanel();
        }
        return jContentPane;
    }

    /**
     * This method initializes jButtonClose
     * 
     * @return javax.swing.JButton
     */
    private JButton getJButtonClose() {
        if (jButtonClose == null) {
            jButtonClose = new JButton(rb.getString("ProcessBrowser.button.close"));
            // Each button's mnemonic is the first character of its resource string, so that string
            // must not be empty or charAt throws.
            jButtonClose.setMnemonic(rb.getString("ProcessBrowser.button.close.mnemonic").charAt(0));
            jButtonClose.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    dispose();
                }
            });
        }
        return jButtonClose;
    }
    
    /**
     * Inits the jButtonStart
     * @return the button
     */
    private JButton getJButtonStart() {
        if (jButtonStart == null) {
            jButtonStart = new JButton(rb.getString("ProcessBrowser.button.start"));
            jButtonStart.setMnemonic(rb.getString("ProcessBrowser.button.start.mnemonic").charAt(0));
            // Stays disabled until updateButtons sees both a selection and hasAllRights.
            jButtonStart.setEnabled(false);
            jButtonStart.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Shown on the event thread before the worker starts, so it appears at once.
                    waitWindow.showMe();
                    Runnable r = new Runnable() {
                        public void run() {
                            // Runs on the worker thread and reads the list selection at that
                            // moment. The result is final so that the invokeLater callback can
                            // capture it.
                            final boolean ret = processManager.startProcess((ProcessEntry) getJListProcesses().getSelectedValue());
                            // All widget updates return to the event thread. repaint makes the
                            // renderer query the active state again, and updateButtons swaps start
                            // and stop to match it.
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    getJListProcesses().repaint();
                                    updateButtons();
                                    waitWindow.hideMe();
                                    if (!ret) {
                                        JOptionPane.showMessageDialog(LocaleGlobal.getFrame(), rb.getString("ProcessBrowser.error.start"), rb.getString("ProcessBrowser.error"), JOptionPane.ERROR_MESSAGE);
                                    }
                                }
                            });
                        }
                    };
                    // SQSThread builds the thread's name; for example, the third SQSThread created
                    // is named "SQS-StartProcess00003".
                    SQSThread thread = new SQSThread(r, "StartProcess");
                    thread.start();
                }
            });
        }
        return jButtonStart;
    }
    
    /**
     * Inits the stop button
     * @return the button
     */
    private JButton getJButtonStop() {
        if (jButtonStop == null) {
            jButtonStop = new JButton(rb.getString("ProcessBrowser.button.stop"));
            jButtonStop.setMnemonic(rb.getString("ProcessBrowser.button.stop.mnemonic").charAt(0));
            jButtonStop.setEnabled(false);
            jButtonStop.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    waitWindow.showMe();
                    Runnable r = new Runnable() {
                        public void run() {
                            // Same worker pattern as the start action, with its own error text
                            // when the manager returns false.
                            final boolean ret = processManager.stopProcess((ProcessEntry) getJListProcesses().getSelectedValue(), false);
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    getJListProcesses().repaint();
                                    updateButtons();
                                    waitWindow.hideMe();
                                    if (!ret) {
                                        JOptionPane.showMessageDialog(LocaleGlobal.getFrame(), rb.getString("ProcessBrowser.error.stop"), rb.getString("ProcessBrowser.error"), JOptionPane.ERROR_MESSAGE);
                                    }
                                }
                            });
                        }
                    };
                    SQSThread thread = new SQSThread(r, "StopProcess");
                    thread.start();
                }
            });
        }
        return jButtonStop;
    }

    /**
     * This method initializes jButtonRemove
     * 
     * @return javax.swing.JButton
     */
    private JButton getJButtonRemove() {
        if (jButtonRemove == null) {
            jButtonRemove = new JButton(rb.getString("ProcessBrowser.button.remove"));
            jButtonRemove.setMnemonic(rb.getString("ProcessBrowser.button.remove.mnemonic").charAt(0));
            jButtonRemove.setEnabled(false);
            jButtonRemove.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The confirmation runs on the event thread before any work. Any answer other
                    // than yes, including closing the dialog, aborts without showing the wait
                    // window.
                    int answer = JOptionPane.showConfirmDialog(LocaleGlobal.getFrame(), rb.getString("ProcessBrowser.remove.text"), rb.getString("ProcessBrowser.remove.title"), JOptionPane.YES_NO_OPTION,
                        JOptionPane.INFORMATION_MESSAGE);
                    if (answer != JOptionPane.YES_OPTION)
                        return;

                    waitWindow.showMe();
                    Runnable r = new Runnable() {
                        public void run() {
                            // Captured before the call, so the entry removed is the one selected
                            // when the worker runs.
                            final ProcessEntry entry = ((ProcessEntry) getJListProcesses().getSelectedValue());                         
                            final boolean deleted = processManager.removeProcess(entry);
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    // Unlike start and stop, removal reloads the whole list from
                                    // the server so the removed entry disappears. Both outcomes
                                    // are reported: success as information, failure as an error.
                                    updateListModel();
                                    getJListProcesses().repaint();
                                    waitWindow.hideMe();
                                    if (deleted)
                                        JOptionPane.showMessageDialog(LocaleGlobal.getFrame(), rb.getString("ProcessBrowser.remove.success"), rb.getString("ProcessBrowser.remove.title"),
                                            JOptionPane.INFORMATION_MESSAGE);
                                    else
                                        JOptionPane.showMessageDialog(LocaleGlobal.getFrame(), rb.getString("ProcessBrowser.remove.error"), rb.getString("ProcessBrowser.remove.title"),
                                            JOptionPane.ERROR_MESSAGE);
                                }
                            });
                        }
                    };
                    SQSThread thread = new SQSThread(r, "DeleteProcess");
                    thread.start();
                }
            });
        }
        return jButtonRemove;
    }

    /**
     * This method initializes jScrollPane
     * 
     * @return javax.swing.JScrollPane
     */
    private JScrollPane getJScrollPane() {
        if (jScrollPane == null) {
            jScrollPane = new JScrollPane();
            // The list becomes the viewport's view, so it scrolls once its entries exceed the
            // visible height.
            jScrollPane.getViewport().setView(getJListProcesses());
        }
        return jScrollPane;
    }

    /**
     * This method initializes jListProcesses
     * 
     * @return javax.swing.JList
     */
    private JList getJListProcesses() {
        if (jListProcesses == null) {
            DefaultListModel model = new DefaultListModel();
            // The field is assigned before updateListModel and the renderer are created, because
            // both call getJListProcesses again and would otherwise re-enter this branch.
            jListProcesses = new JList(model);
            // Single selection lets every action cast getSelectedValue to exactly one
            // ProcessEntry.
            jListProcesses.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            updateListModel();
            jListProcesses.setCellRenderer(new ProcessListRenderer());
            jListProcesses.addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    // Every selection change, including those caused by reloading the model,
                    // re-evaluates the buttons.
                    updateButtons();  
                }
            });
        }
        return jListProcesses;
    }

    /**
     * Updates the start/stop buttons and the remove button
     */
    private void updateButtons() {
        // Requires both a selection and full rights; otherwise all three action buttons are turned
        // off. The close button is never touched here.
        if (!getJListProcesses().isSelectionEmpty() && hasAllRights) {
           getJButtonRemove().setEnabled(true);
           // The active check goes to the manager by entry name, and start and stop are mutually
           // exclusive: an active process enables only stop, an inactive one only start.
           if(processManager.isProcessActive(((ProcessEntry) getJListProcesses().getSelectedValue()).name)){
               getJButtonStart().setEnabled(false);
               getJButtonStop().setEnabled(true);                 
           }else{
               getJButtonStart().setEnabled(true);
               getJButtonStop().setEnabled(false);                 
           }
        } else {
            getJButtonRemove().setEnabled(false);
            getJButtonStart().setEnabled(false);
            getJButtonStop().setEnabled(false);
        }
    }

    /**
     * Renders the process names, coloured by whether the process is active
     *
     */
    private class ProcessListRenderer implements ListCellRenderer{
        
        /**
         * Text colour for names the manager reports as active; BAD (red) marks inactive ones.
         */
        private final Color OK = new Color(0, 150, 0);
        private final Color BAD = Color.red;
        /**
         * The selection and background colours are read once from the list when the renderer is
         * built, so later colour changes on the list are not picked up.
         */
        private final Color SELECTED = getJListProcesses().getSelectionBackground();
        private final Color UNSELECTED = getJListProcesses().getBackground();

        /**
         * One panel and one label are reused for every cell; each call overwrites the text and
         * colours and returns the same panel.
         */
        private JPanel panel = null;
        private JLabel label = null;

        public ProcessListRenderer() {
            panel = new JPanel(new BorderLayout());
            label = new JLabel();
            panel.add(label);
        }
        
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            ProcessEntry val = ((ProcessEntry) value);
            label.setText(val.name);
            // The manager is queried for each painted cell, so a repaint alone reflects whatever
            // active state the manager currently reports.
            if(processManager.isProcessActive(val.name)){
                label.setForeground(OK);
            }else{
                label.setForeground(BAD);
            }
            
            if (isSelected) {
                panel.setBackground(SELECTED);
            } else {
               panel.setBackground(UNSELECTED);
            }

            return panel;
        }
    }

    /**
     * Rebuilds the list contents: clears the model, asks the manager to refresh from the server,
     * then appends every entry in the order getAllProcesses returns them. Called when the list is
     * created and after each removal.
     */
    private void updateListModel() {
        DefaultListModel model = (DefaultListModel)getJListProcesses().getModel();
        // Cleared before the refresh, so an empty refresh leaves an empty list instead of the
        // previous entries.
        model.removeAllElements();

        // get processes from server
        processManager.update();

        // add process entries to list
        for (ProcessEntry entry: processManager.getAllProcesses()) {
            model.addElement(entry);
        }
        getJListProcesses().setModel(model);
    }
}
