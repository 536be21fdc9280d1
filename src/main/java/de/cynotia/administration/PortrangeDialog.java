/*
 * Shows and edits the server and client port ranges stored for one environment under the paths
 * "SQS.<env>.Server" and "SQS.<env>.Client", reading and writing them through a ServerManager
 * bound to that environment. Each time the dialog is shown, loadDialog fills the four number
 * fields from the stored ranges. Focus loss, Enter and OK all go through checkInput, which colours
 * faulty fields orange. OK stores each pair that passes and closes only when both pass; Delete
 * removes both ranges and reloads. OK and Delete are enabled only for a system admin or a
 * logged-on admin user.
 */
package de.cynotia.administration;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;

import de.cynotia.orbconnection.IOrbConnection;
import de.cynotia.orbconnection.ServerManager;
import de.cynotia.orbconnection.ServerManager.DeclarationLevel;
import de.cynotia.orbconnection.ServerManager.PortRangeHolder;
import de.cynotia.util.LocaleGlobal;
import de.cynotia.util.ParameterResourceBundle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

public class PortrangeDialog extends JDialog
{
    /**
     * Default Version UID for Serializable Class
     */
    private static final long serialVersionUID = 409453080358663650L;

    /**
     * Prefix put in front of every key looked up through getString and for the hint label, e.g.
     * "PortSettingsDialog.this.title".
     */
    private static final String rbName = "PortSettingsDialog";

    private static final String usedResourceBundle = "de.cynotia.util.Util";

    /**
     * Static, so it is shared by all instances; each three-argument construction replaces it, and
     * every open dialog then reads from the new bundle.
     */
    private static ParameterResourceBundle rb;
    private String m_EnvName;
    /**
     * Built once in the three-argument constructor from the environment name and used as the
     * storage key for the server range; the client path is built the same way with ".Client".
     */
    private String m_ServerPortRangePath;
    private String m_ClientPortRangePath;
    private IOrbConnection m_ORBConnection;
    /**
     * Number of server processes in the environment, read once at construction. CheckInputString
     * uses twice this value as the minimum span of a server range, and the hint label shows the
     * same figure.
     */
    private int m_CountProcesses;
    /**
     * Allows integers only and has grouping off, so a field's text holds plain digits that
     * Integer.parseInt in CheckInputString can read.
     */
    private NumberFormat m_NumberFormatter;

    private ServerManager m_ServerManager = null;

    /**
     * Exclusive lower bound: a start port must be greater than 1023, so 1024 is the lowest
     * accepted value.
     */
    private int m_MinPort = 1023; // server should use ports > 1023, 1-1023 are restricted
    /**
     * Exclusive upper bound: an end port must be below 65536, so 65535 is the highest accepted
     * value.
     */
    private int m_MaxPort = 65536;

    /**
     * Background of a field before any check has run, restored on fields that pass so they lose
     * the orange marking.
     */
    private Color m_DefaultBackgroundColor;

    /**
     * if true user has the persmission to modify dialog
     */
    private boolean mCanChange = false;

    /**
     * Sets no environment, paths, bundle, formatter or server manager. initComponents reads the
     * static rb, so these constructors rely on an earlier three-argument construction having set
     * it.
     */
    public PortrangeDialog(Frame owner)
    {
        super(owner);
        initComponents();
        setMinimumSize(this.getSize());
    }

    public PortrangeDialog(Dialog owner)
    {
        super(owner);
        initComponents();
        setMinimumSize(this.getSize());
    }

    /**
     * The order matters: mCanChange, m_CountProcesses, rb and m_NumberFormatter must all be set
     * before initComponents, because it reads them for button states, the hint text, labels and
     * field formatting.
     */
    public PortrangeDialog(IAdminClient aAdminClient, String aEnvName, boolean aModal)
    {
        super(aAdminClient.getFrame());
        boolean isPermittedToModify = aAdminClient.getStatusModel().isSystemAdmin()
                || aAdminClient.getStatusModel().isAdminUserLoggedOn();
        mCanChange = isPermittedToModify;
        m_EnvName = aEnvName;
        m_ServerPortRangePath = "SQS." + m_EnvName + ".Server";
        m_ClientPortRangePath = "SQS." + m_EnvName + ".Client";
        m_ORBConnection = aAdminClient.getConnection();
        m_ServerManager = new ServerManager(m_ORBConnection);
        m_ServerManager.setContext(m_EnvName);
        // Counted once here, so a change in the number of processes while the dialog is open does
        // not affect validation.
        m_CountProcesses = m_ServerManager.getAllServerProcesses().size();
        // The bundle name gets the three-letter language of the global locale as a suffix, e.g.
        // "de.cynotia.util.Util_deu" for German.
        rb = new ParameterResourceBundle(usedResourceBundle + "_" + LocaleGlobal.getLocale().getISO3Language());
        m_NumberFormatter = NumberFormat.getNumberInstance();
        m_NumberFormatter.setMaximumFractionDigits(0);
        m_NumberFormatter.setGroupingUsed(false);
        m_NumberFormatter.setParseIntegerOnly(true);
        initComponents();
        // Taken after initComponents because the field exists only from then on; checkInput
        // restores this colour.
        m_DefaultBackgroundColor = m_ServerEndPort.getBackground();
        // Locks the minimum size to the 420x230 set at the end of initComponents.
        setMinimumSize(this.getSize());
    }

    private String getString(String aKey)
    {
        return (rb.getString(rbName + "." + aKey));
    }

    /**
     * Validates and stores the server pair first, then the client pair. When the client pair
     * fails, a valid server range has already been written and the dialog stays open.
     */
    private void onOKButton(ActionEvent e)
    {
        boolean ok;
        // For server ranges, checkInput also enforces the span of twice the process count.
        ok = checkInput(m_ServerStartPort, m_ServerEndPort, true);
        if (ok)
        {
            try
            {
                // PortRangeHolder is built from the raw field texts, and its getSource value is
                // passed along as the first argument to setPortRange.
                PortRangeHolder srvPortRangeHold = new PortRangeHolder(m_ServerStartPort.getText(), m_ServerEndPort
                        .getText(), DeclarationLevel.SERVER);
                m_ServerManager
                        .setPortRange(srvPortRangeHold.getSource(), m_ServerPortRangePath, srvPortRangeHold);
            }
            catch (IllegalArgumentException ex)
            {
                ;// holder parst nochmal, darf allerdings nicht bei validierten Werten scheitern????
            }
        }
        // client fields are always checked so that their colors get updated
        ok = ok & checkInput(m_ClientStartPort, m_ClientEndPort, false);
        // ok is true here only when both pairs passed; the client range is never stored while the
        // server pair is faulty.
        if (ok)
        {
            try
            {
                PortRangeHolder cltPortRangeHold = new PortRangeHolder(m_ClientStartPort.getText(), m_ClientEndPort
                        .getText(), DeclarationLevel.CLIENT);
                m_ServerManager.setPortRange(cltPortRangeHold.getSource(), m_ClientPortRangePath, cltPortRangeHold);
            }
            catch (IllegalArgumentException ex)
            {
                ;// holder parst nochmal, darf allerdings nicht bei validierten Werten scheitern????
            }
        }
        // On any failure the dialog stays open with the faulty fields still marked orange.
        if (ok)
        {
            closeDialog();
        }
    }

    /**
     * Runs on every show, so values typed before a hide are replaced by the stored ranges.
     */
    private void onComponentShown(ComponentEvent e)
    {
        loadDialog();
    }

    private void onCancelButton(ActionEvent e)
    {
        closeDialog();
    }

    /**
     * Reads both stored ranges, shows them in the fields and colours the fields at once, so a
     * stored range that breaks the current rules shows up in orange.
     */
    private void loadDialog()
    {
        PortRangeHolder srvPortRangeHold = m_ServerManager.getPortRange(m_ServerPortRangePath,
                DeclarationLevel.SERVER);
        PortRangeHolder cltPortRangeHold = m_ServerManager.getPortRange(m_ClientPortRangePath,
                DeclarationLevel.CLIENT);
        // A bound of -1 or below leaves the field empty (null value). A pair with both fields
        // empty counts as valid in CheckInputString.
        m_ServerStartPort.setValue(srvPortRangeHold.getFrom() > -1 ? new Integer(srvPortRangeHold.getFrom()) : null);
        m_ServerEndPort.setValue(srvPortRangeHold.getTo() > -1 ? new Integer(srvPortRangeHold.getTo()) : null);
        m_ClientStartPort.setValue(cltPortRangeHold.getFrom() > -1 ? new Integer(cltPortRangeHold.getFrom()) : null);
        m_ClientEndPort.setValue(cltPortRangeHold.getTo() > -1 ? new Integer(cltPortRangeHold.getTo()) : null);
        // Colouring runs after all four values are set, because each check reads the text of a
        // pair's start and end fields together.
        checkInput(m_ServerStartPort, m_ServerEndPort, true);
        checkInput(m_ClientStartPort, m_ClientEndPort, false);

    }

    /**
     * Hidden first, then disposed, which releases the window's native resources.
     */
    private void closeDialog()
    {
        setVisible(false);
        dispose();

    }

    /**
     * Maps the result of CheckInputString to colours: 1 marks the start field, 2 the end field and
     * 3 both. Each field not marked gets the default background back. Returns true only for 0.
     */
    private boolean checkInput(JFormattedTextField aTfPortStart, JFormattedTextField aTfPortEnd, boolean aDialogType)
    {
        int res;
        res = CheckInputString(aTfPortStart.getText(), aTfPortEnd.getText(), aDialogType);

        if (res != 0)
        {
            if ((res == 1) || (res == 3))
            {
                aTfPortStart.setBackground(Color.ORANGE);
            }
            else
            {
                aTfPortStart.setBackground(m_DefaultBackgroundColor);
            }

            if ((res == 2) || (res == 3))
            {
                aTfPortEnd.setBackground(Color.ORANGE);
            }
            else
            {
                aTfPortEnd.setBackground(m_DefaultBackgroundColor);
            }
        }
        else
        {
            aTfPortStart.setBackground(m_DefaultBackgroundColor);
            aTfPortEnd.setBackground(m_DefaultBackgroundColor);
        }
        return (res == 0);
    }

    /**
     * Returns a bit mask: 0 for valid or both empty, 1 for a faulty start, 2 for a faulty end, 3
     * for both or for a span that is too small. aDialogType true means a server range.
     */
    private int CheckInputString(String aStart, String aEnd, boolean aDialogType)
    {
        int res = 0;
        int offset = 1;
        int s = -1;
        int e = -1;
        // Two empty fields mean no range and are accepted as they are; one empty field is flagged
        // below.
        boolean bothUnset = (aStart.length() == 0) && (aEnd.length() == 0);
        if (bothUnset)
        {
            return res;
        }

        if (aStart.length() == 0)
        {
            res += 1;
        }
        if (aEnd.length() == 0)
        {
            res += 2;
        }

        // Minimum span between start and end: twice the process count for servers, 1 for clients.
        // With 3 processes the server offset is 6.
        if (aDialogType)
        {//server dialog
            offset = 2 * m_CountProcesses;
        }
        else
        {//client
            offset = 1;
        }

        // The start is parsed only when it is not already flagged as empty; res 2 means that only
        // the end is empty.
        if ((res == 0) || (res == 2))
        {
            try
            {
                s = Integer.parseInt(aStart);
                // The start must satisfy 1023 < s < 65536 - offset. With offset 6, 1024 to 65529
                // pass and 65530 fails, leaving room for the span.
                if ((s <= m_MinPort) || (s >= m_MaxPort - offset))
                {
                    res += 1;
                }
            }
            catch (NumberFormatException ex)
            {
                res += 1;
            }
        }
        // The end is parsed only when it is not already flagged; res 1 means the start is empty or
        // faulty, and the end is still checked on its own.
        if ((res == 0) || (res == 1))
        {
            try
            {
                e = Integer.parseInt(aEnd);
                // The end must satisfy 1023 + offset < e < 65536. With offset 6, the lowest
                // accepted end is 1030.
                if ((e <= (m_MinPort + offset)) || (e >= m_MaxPort))
                {
                    res += 2;
                }
            }
            catch (NumberFormatException ex)
            {
                res += 2;
            }
        }
        // Reached only when both values were parsed and are in range, so s and e no longer hold
        // -1.
        if ((res == 0))
        {// not empty or out of range
            // Requires e - s >= offset. With offset 6 and start 2000, the end 2005 gives 1999 <
            // 2000 and both fields are marked; 2006 passes, covering 7 ports.
            if ((e - offset) < s)
            {
                res = 3;
            }
        }

        return res;
    }

    private void createUIComponents()
    {
    }

    /**
     * Removes both ranges for the environment and then reloads, so the fields show whatever
     * getPortRange returns after the removal.
     */
    private void onDeleteButton(ActionEvent e)
    {
        m_ServerManager.removePortRange(m_ServerPortRangePath);
        m_ServerManager.removePortRange(m_ClientPortRangePath);
        loadDialog();
    }

    /**
     * Each focus or key handler rechecks the whole pair, because a start's validity depends on the
     * end and the end's validity depends on the start.
     */
    private void ServerStartPortFocusLost(FocusEvent e)
    {
        checkInput(m_ServerStartPort, m_ServerEndPort, true);
    }

    private void ServerEndPortFocusLost(FocusEvent e)
    {
        checkInput(m_ServerStartPort, m_ServerEndPort, true);
    }

    private void ClientStartPortFocusLost(FocusEvent e)
    {
        checkInput(m_ClientStartPort, m_ClientEndPort, false);
    }

    private void ClientEndPortFocusLost(FocusEvent e)
    {
        checkInput(m_ClientStartPort, m_ClientEndPort, false);
    }

    /**
     * Key char 10 is the line feed that Enter produces, so the check runs only when Enter is
     * pressed, not on every keystroke.
     */
    private void ServerEndPortKeyReleased(KeyEvent e)
    {
        if (e.getKeyChar() == 10)
        {
            checkInput(m_ServerStartPort, m_ServerEndPort, true);
        }
    }

    private void ServerStartPortKeyReleased(KeyEvent e)
    {
        if (e.getKeyChar() == 10)
        {
            checkInput(m_ServerStartPort, m_ServerEndPort, true);
        }
    }

    private void ClientEndPortKeyReleased(KeyEvent e)
    {
        if (e.getKeyChar() == 10)
        {
            checkInput(m_ClientStartPort, m_ClientEndPort, false);
        }
    }

    private void ClientStartPortKeyReleased(KeyEvent e)
    {
        if (e.getKeyChar() == 10)
        {
            checkInput(m_ClientStartPort, m_ClientEndPort, false);
        }
    }

    /**
     * Builds the layout, wires every listener and reads rb, m_NumberFormatter, m_CountProcesses
     * and mCanChange, so callers must set these first.
     */
    private void initComponents()
    {
        // create custom components
        createUIComponents();

        // JFormDesigner - Component initialization - DO NOT MODIFY //GEN-BEGIN:initComponents
        DefaultComponentFactory compFactory = DefaultComponentFactory.getInstance();
        m_dialogPane = new JPanel();
        m_portRangePanel = new JPanel();
        m_separator1 = compFactory.createSeparator(getString("separator1.text"));
        m_separator2 = compFactory.createSeparator(getString("separator2.text"));
        m_label1 = new JLabel();
        m_label2 = compFactory.createLabel(getString("label2.textWithMnemonic"));
        m_label3 = compFactory.createLabel(getString("label3.textWithMnemonic"));
        m_ServerEndPort = new JFormattedTextField();
        m_ClientStartPort = new JFormattedTextField();
        m_ClientEndPort = new JFormattedTextField();
        m_ButtonBar = new JPanel();
        m_OKButton = new JButton();
        m_DeleteButton = new JButton();
        m_CancelButton = new JButton();
        CellConstraints cc = new CellConstraints();

        // ======== this ========
        setTitle(getString("this.title"));
        // Kept above other windows; DISPOSE_ON_CLOSE frees the window when it is closed from its
        // frame as well.
        setAlwaysOnTop(true);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Hooks loadDialog to every show of the dialog, so the stored values are fetched lazily
        // and refreshed on each show.
        addComponentListener(new ComponentAdapter()
        {
            @Override
            public void componentShown(ComponentEvent e)
            {
                onComponentShown(e);
            }
        });
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        // ======== m_dialogPane ========
        {
            m_dialogPane.setBorder(Borders.DIALOG_BORDER);
            m_dialogPane.setLayout(new BorderLayout());

            // ======== m_portRangePanel ========
            {
                // Five columns: labels, a gap, start fields, a gap and end fields. Odd rows hold
                // the server separator (1), the server fields (3), the client separator (5), the
                // client fields (7) and the hint label (9). Row 8 is a fixed 5 dlu gap before the
                // hint.
                m_portRangePanel.setLayout(new FormLayout(new ColumnSpec[] { new ColumnSpec("max(min;60dlu)"),
                        FormFactory.LABEL_COMPONENT_GAP_COLSPEC, new ColumnSpec("max(min;50dlu):grow"),
                        FormFactory.LABEL_COMPONENT_GAP_COLSPEC, new ColumnSpec("max(min;50dlu):grow") }, new RowSpec[] {
                        FormFactory.DEFAULT_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.LINE_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC, new RowSpec(Sizes.DLUY5), FormFactory.DEFAULT_ROWSPEC }));
                m_portRangePanel.add(m_separator1, cc.xywh(1, 1, 5, 1));
                m_portRangePanel.add(m_separator2, cc.xywh(1, 5, 5, 1));

                // ---- m_label1 ----
                m_label1.setText(rb.getString(rbName + ".label1.text", new Integer(m_MinPort + 1).toString(),
                        new Integer(m_MaxPort - 1).toString(), new Integer(m_CountProcesses * 2).toString()));
                // The hint text set above gets 1024, 65535 and twice the process count as
                // parameters, matching the bounds and the server span checked in CheckInputString.
                m_portRangePanel.add(m_label1, cc.xywh(1, 9, 5, 1));
                m_portRangePanel.add(m_label2, cc.xy(1, 3, CellConstraints.RIGHT, CellConstraints.DEFAULT));
                m_portRangePanel.add(m_label3, cc.xy(1, 7, CellConstraints.RIGHT, CellConstraints.DEFAULT));

                // ---- m_ServerStartPort ----
                m_ServerStartPort = new JFormattedTextField(m_NumberFormatter);
                // The start and end fields are created here on the shared m_NumberFormatter,
                // replacing any plain field made earlier, so the listeners added below sit on the
                // instances that are placed in the layout.
                m_ServerStartPort.setHorizontalAlignment(SwingConstants.RIGHT);
                m_ServerStartPort.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
                m_ServerStartPort.addFocusListener(new FocusAdapter()
                {
                    @Override
                    public void focusLost(FocusEvent e)
                    {
                        ServerStartPortFocusLost(e);
                    }
                });
                m_ServerStartPort.addKeyListener(new KeyAdapter()
                {
                    @Override
                    public void keyReleased(KeyEvent e)
                    {
                        ServerStartPortKeyReleased(e);
                    }
                });
                // Column 3 of row 3 with a 1-pixel inset on every side; the other fields use
                // column 5 for end ports and row 7 for the client pair.
                m_portRangePanel.add(m_ServerStartPort, new CellConstraints(3, 3, 1, 1, CellConstraints.FILL,
                        CellConstraints.DEFAULT, new Insets(1, 1, 1, 1)));

                // ---- m_ServerEndPort ----
                m_ServerEndPort = new JFormattedTextField(m_NumberFormatter);
                m_ServerEndPort.setHorizontalAlignment(SwingConstants.RIGHT);
                m_ServerEndPort.addFocusListener(new FocusAdapter()
                {
                    @Override
                    public void focusLost(FocusEvent e)
                    {
                        ServerEndPortFocusLost(e);
                    }
                });
                m_ServerEndPort.addKeyListener(new KeyAdapter()
                {
                    @Override
                    public void keyReleased(KeyEvent e)
                    {
                        ServerEndPortKeyReleased(e);
                    }
                });
                m_portRangePanel.add(m_ServerEndPort, new CellConstraints(5, 3, 1, 1, CellConstraints.FILL,
                        CellConstraints.DEFAULT, new Insets(1, 1, 1, 1)));

                // ---- m_ClientStartPort ----
                m_ClientStartPort = new JFormattedTextField(m_NumberFormatter);
                m_ClientStartPort.setHorizontalAlignment(SwingConstants.RIGHT);
                m_ClientStartPort.addFocusListener(new FocusAdapter()
                {
                    @Override
                    public void focusLost(FocusEvent e)
                    {
                        ClientStartPortFocusLost(e);
                    }
                });
                m_ClientStartPort.addKeyListener(new KeyAdapter()
                {
                    @Override
                    public void keyReleased(KeyEvent e)
                    {
                        ClientStartPortKeyReleased(e);
                    }
                });
                m_portRangePanel.add(m_ClientStartPort, new CellConstraints(3, 7, 1, 1, CellConstraints.FILL,
                        CellConstraints.DEFAULT, new Insets(1, 1, 1, 1)));

                // ---- m_ClientEndPort ----
                m_ClientEndPort = new JFormattedTextField(m_NumberFormatter);
                m_ClientEndPort.setHorizontalAlignment(SwingConstants.RIGHT);
                m_ClientEndPort.addFocusListener(new FocusAdapter()
                {
                    @Override
                    public void focusLost(FocusEvent e)
                    {
                        ClientEndPortFocusLost(e);
                    }
                });
                m_ClientEndPort.addKeyListener(new KeyAdapter()
                {
                    @Override
                    public void keyReleased(KeyEvent e)
                    {
                        ClientEndPortKeyReleased(e);
                    }
                });
                m_portRangePanel.add(m_ClientEndPort, new CellConstraints(5, 7, 1, 1, CellConstraints.FILL,
                        CellConstraints.DEFAULT, new Insets(1, 1, 1, 1)));
            }
            m_dialogPane.add(m_portRangePanel, BorderLayout.CENTER);

            // ---- m_OKButton ----
            m_OKButton.setText(getString("OKButton.text"));
            // OK and Delete depend on the permission taken in the constructor; Cancel stays
            // enabled so a user without rights can still close the dialog.
            m_OKButton.setEnabled(mCanChange);
            m_OKButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    onOKButton(e);
                }
            });

            // ---- m_DeleteButton ----
            m_DeleteButton.setText(getString("DeleteButton.text"));
            m_DeleteButton.setActionCommand("delete");
            m_DeleteButton.setEnabled(mCanChange);
            m_DeleteButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    onDeleteButton(e);
                }
            });

            // ---- m_CancelButton ----
            m_CancelButton.setText(getString("CancelButton.text"));
            m_CancelButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    onCancelButton(e);
                }
            });

            GroupLayout m_ButtonBarLayout = new GroupLayout(m_ButtonBar);
            m_ButtonBar.setLayout(m_ButtonBarLayout);
            // A container gap of at least 127 that can grow pushes OK, Delete and Cancel to the
            // right edge, in that order.
            m_ButtonBarLayout.setHorizontalGroup(m_ButtonBarLayout.createParallelGroup().addGroup(
                    m_ButtonBarLayout.createSequentialGroup().addContainerGap(127, Short.MAX_VALUE)
                            .addComponent(m_OKButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(m_DeleteButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(m_CancelButton)));
            m_ButtonBarLayout.setVerticalGroup(m_ButtonBarLayout.createParallelGroup().addGroup(
                    m_ButtonBarLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(
                            m_CancelButton).addComponent(m_DeleteButton).addComponent(m_OKButton)));
        }
        m_dialogPane.add(m_ButtonBar, BorderLayout.SOUTH);
        contentPane.add(m_dialogPane, BorderLayout.CENTER);
        // Fixed starting size, which the constructors then also use as the minimum size; the
        // dialog is centred on its owner.
        setSize(420, 230);
        setLocationRelativeTo(getOwner());
        // //GEN-END:initComponents
    }

    private void initComponentsI18n()
    {
    }

    // JFormDesigner - Variables declaration - DO NOT MODIFY //GEN-BEGIN:variables
    private JPanel m_dialogPane;
    private JPanel m_portRangePanel;
    private JComponent m_separator1;
    private JComponent m_separator2;
    private JLabel m_label1;
    private JLabel m_label2;
    private JLabel m_label3;
    private JFormattedTextField m_ServerStartPort;
    private JFormattedTextField m_ServerEndPort;
    private JFormattedTextField m_ClientStartPort;
    private JFormattedTextField m_ClientEndPort;
    private JPanel m_ButtonBar;
    private JButton m_OKButton;
    private JButton m_DeleteButton;
    private JButton m_CancelButton;
    // JFormDesigner - End of variables declaration //GEN-END:variables

}
