/*
 * Lets an administrator give each chosen user an element in a workspace's worker enum type and
 * copy the user's description onto that element. Building the content pane pulls data through a
 * chain of cached getters. The list model needs the user names from the administration service and
 * the existing enum elements, and fetching those elements opens the workspace and keeps its handle
 * in wsInfo. Users who already have an element start checked and disabled, so the free checkboxes
 * can only add users. Start processes every checked entry, collects a text log of the results and
 * errors, shows it, and then closes the dialog through Cancel, which closes the opened workspace
 * and disposes the window.
 */
package de.cynotia.administration;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.cynotia.bitinterface.ENUMELEMENT_INFO;
import de.cynotia.bitinterface.ENUMTYPE_INFO;
import de.cynotia.bitinterface.IAccessDenied;
import de.cynotia.bitinterface.IBadInvocationOrder;
import de.cynotia.bitinterface.IConstraintViolation;
import de.cynotia.bitinterface.IEnumElementHelper;
import de.cynotia.bitinterface.IEnumType;
import de.cynotia.bitinterface.IEnumTypeHelper;
import de.cynotia.bitinterface.IFatalError;
import de.cynotia.bitinterface.IInvalidObjectReference;
import de.cynotia.bitinterface.INoPrivilege;
import de.cynotia.bitinterface.INotFound;
import de.cynotia.bitinterface.IParamError;
import de.cynotia.bitinterface.ITransactionRolledback;
import de.cynotia.bitinterface.IUnknownError;
import de.cynotia.bitinterface.OPEN_WS_INFO;
import de.cynotia.bitinterface.USER_INFO;
import de.cynotia.bitinterface.WORKSPACE_ADMIN_INFO;
import de.cynotia.util.EscapeDlg;
import de.cynotia.util.ParameterResourceBundle;
import de.cynotia.util.ScreenUtil;
import de.cynotia.util.TextViewer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;

import org.omg.CORBA.BAD_PARAM;

/**
 * Each component and each piece of server data is created on the first call to its getter and kept
 * in a field, so later calls return the same instance and make no further server request.
 */
public class AdjustUserDialog extends EscapeDlg {
    private static final long serialVersionUID = 7348679457773364971L;
    private static final String name = "AdjustUserDialog";
    /**
     * The constructor appends an underscore and the client's three-letter ISO language code, so a
     * German locale loads AdminClient_deu.
     */
    private static final String ressourceBundleName = "de.cynotia.administration.AdminClient";
    /**
     * Loaded in the constructor before initialize, because every getter that builds a labelled
     * component reads its text from here.
     */
    private ParameterResourceBundle rb = null;
    /**
     * Supplies both the server connection used to list users and the workspace model used to open
     * and close the workspace.
     */
    private IAdminClient ParentContainer = null;
    /**
     * Holds one JCheckBox per user, in the order EnumUsers returned them; the checked state of
     * these boxes is the only selection the Start handler reads.
     */
    private DefaultListModel model = null;
    private WORKSPACE_ADMIN_INFO workspace = null;
    /**
     * Stays null if the opened workspace has no enum type with the matching system id.
     */
    private ENUMTYPE_INFO workerType = null;
    /**
     * These three lists reflect the server state at the moment the list model was first built.
     */
    private List<String> userNames = null;
    private List<USER_INFO> users = null;
    private List<ENUMELEMENT_INFO> enumElements = null;
    private JPanel jContentPane = null;
    private JList jListUsers = null;
    private JScrollPane jScrollPaneUsers = null;
    private JButton jButtonSelectAll = null;
    private JButton jButtonSelectNone = null;
    private JButton jButtonStart = null;
    private JButton jButtonCancel = null;
    /**
     * Collects the report shown after Start; it is never cleared, and the dialog disposes itself
     * after a single Start run.
     */
    private StringBuffer log = new StringBuffer();
    private Frame parent = null;
    /**
     * Localized prefix placed before every logged error message.
     */
    private String error = "";
    /**
     * Set by getTypeWorker from openWorkspace and handed back to closeWorkspace in onClose.
     */
    private OPEN_WS_INFO wsInfo = null;

    /**
     * Building the component tree already queries the server for users and enum elements, so any
     * checked server exception from those queries reaches the caller of this constructor.
     */
    public AdjustUserDialog(Frame parent, boolean modal, IAdminClient client, WORKSPACE_ADMIN_INFO ws) throws BAD_PARAM, IParamError, IConstraintViolation, IAccessDenied, INotFound, INoPrivilege, IFatalError, IInvalidObjectReference, ITransactionRolledback, IUnknownError, IBadInvocationOrder {
        super(parent, modal);
        ParentContainer = client;
        workspace = ws;
        this.parent = parent;
        try {
            // Any failure to load the bundle or the error text is wrapped in a RuntimeException,
            // so the dialog is never built without its texts.
            rb = new de.cynotia.util.ParameterResourceBundle(ressourceBundleName + "_" + client.getLocale().getISO3Language());
            error = rb.getString(name + ".error");
        } catch (Exception e1) {
            throw new RuntimeException(e1);
        }
        initialize();
        // pack comes first so that width and height are the layout's preferred size; the same size
        // then becomes the minimum, so the dialog can grow but never shrink below its first
        // layout.
        pack();
        int width = getWidth();
        int height = getHeight();
        ScreenUtil.center(this, width, height);
        setMinimumSize(new Dimension(width, height));
    }

    /**
     * The content pane is set first because building it loads all server data; making Start the
     * default button lets Enter run the adjustment.
     */
    private void initialize() throws BAD_PARAM, IParamError, IConstraintViolation, IAccessDenied, INotFound, INoPrivilege, IFatalError, IInvalidObjectReference, ITransactionRolledback, IUnknownError, IBadInvocationOrder {
        setContentPane(getJContentPane());
        // The workspace name is passed as a parameter into the localized title text.
        setTitle(rb.getString(name + ".title", workspace.WSName));
        getRootPane().setDefaultButton(getJButtonStart());
    }

    /**
     * Liefert das Main-Panel dieses Dialogs
     *
     * @throws IUnknownError
     * @throws IParamError
     * @throws IConstraintViolation
     * @throws IAccessDenied
     * @throws INotFound
     * @throws INoPrivilege
     * @throws IFatalError
     * @throws IInvalidObjectReference
     * @throws ITransactionRolledback
     * @throws IBadInvocationOrder
     * @throws BAD_PARAM
     *
     */
    private JPanel getJContentPane() throws BAD_PARAM, IParamError, IConstraintViolation, IAccessDenied, INotFound, INoPrivilege, IFatalError, IInvalidObjectReference, ITransactionRolledback, IUnknownError, IBadInvocationOrder {
        if (jContentPane == null) {
            jContentPane = new JPanel(new BorderLayout());
            // Five columns: margin, a list column of at least 100dlu that takes extra width, gap,
            // button column, margin. Ten rows: title, gap, Start, gap, Cancel, a 120dlu row that
            // grows, Select all, gap, Select none, bottom gap.
            FormLayout layout = new FormLayout("3dlu, max(100dlu;p):grow, 5dlu, pref, 3dlu", "pref, 3dlu, " + "pref, 3dlu, " + "pref, 120dlu:grow, " + "pref, 3dlu, " + "pref, 3dlu");
            PanelBuilder builder = new PanelBuilder(layout);
            CellConstraints cc = new CellConstraints();
            builder.setDefaultDialogBorder();
            // Spans columns 2 to 4 so the title stands over both the list and the buttons.
            builder.addTitle(rb.getString(name + ".title.userlist"), cc.xywh(2, 1, 3, 1));
            // Spans rows 3 to 9, so the list is as tall as the whole button column; since row 6
            // grows, Start and Cancel stay at the top while the two select buttons stay at the
            // bottom.
            builder.add(getJScrollPaneUsers(), cc.xywh(2, 3, 1, 7));
            builder.add(getJButtonStart(), cc.xy(4, 3));
            builder.add(getJButtonCancel(), cc.xy(4, 5));
            builder.add(getJButtonSelectAll(), cc.xy(4, 7));
            builder.add(getJButtonSelectNone(), cc.xy(4, 9));
            jContentPane.add(builder.getPanel(), BorderLayout.CENTER);
        }
        return jContentPane;
    }

    /**
     * Liefert die Liste der Benutzer
     *
     * @throws IUnknownError
     * @throws IParamError
     * @throws IConstraintViolation
     * @throws IAccessDenied
     * @throws INotFound
     * @throws INoPrivilege
     * @throws IFatalError
     * @throws IInvalidObjectReference
     * @throws ITransactionRolledback
     * @throws IBadInvocationOrder
     * @throws BAD_PARAM
     */
    private JList getJListUsers() throws BAD_PARAM, IParamError, IConstraintViolation, IAccessDenied, INotFound, INoPrivilege, IFatalError, IInvalidObjectReference, ITransactionRolledback, IUnknownError, IBadInvocationOrder {
        if (jListUsers == null) {
            jListUsers = new JList(getListModel());
            jListUsers.setCellRenderer(new CheckBoxCellRenderer());
            jListUsers.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    try {
                        // locationToIndex returns the nearest cell, so a click below the last row
                        // toggles the last user; -1 occurs only when the list is empty.
                        int index = getJListUsers().locationToIndex(e.getPoint());
                        if (index != -1) {
                            JCheckBox checkbox = (JCheckBox) getListModel().getElementAt(index);
                            // A disabled box belongs to a user who already has a worker element,
                            // and it cannot be unchecked.
                            if (checkbox.isEnabled()) {
                                checkbox.setSelected(!checkbox.isSelected());
                            }
                            // The checkboxes are only model values drawn by the renderer, so the
                            // list must repaint to show the new state.
                            jListUsers.repaint();
                        }
                    } catch (Exception ex) {
                        if (ex instanceof RuntimeException) {
                            throw new RuntimeException(ex);
                        }
                    }
                }
            });
            jListUsers.addKeyListener(new KeyListener() {
                public void keyPressed(KeyEvent e) {
                    // Space toggles the box of the list's current selection, which is separate
                    // from the box's checked state.
                    if (e.getKeyCode() == KeyEvent.VK_SPACE) {
                        JCheckBox checkbox = (JCheckBox) jListUsers.getSelectedValue();
                        if (checkbox != null && checkbox.isEnabled()) {
                            checkbox.setSelected(!checkbox.isSelected());
                        }
                        jListUsers.repaint();
                    }
                }

                public void keyReleased(KeyEvent e) {
                }

                public void keyTyped(KeyEvent e) {
                }
            });
        }
        return jListUsers;
    }

    /**
     * For users userA and userB, where the worker type already has an element named userB, the
     * model holds an enabled unchecked userA and a checked, disabled userB.
     */
    private DefaultListModel getListModel() throws BAD_PARAM, IParamError, IConstraintViolation, IAccessDenied, INotFound, INoPrivilege, IFatalError, IInvalidObjectReference, ITransactionRolledback, IUnknownError, IBadInvocationOrder {
        if (model == null) {
            model = new DefaultListModel();
            Iterator<String> iterator = getUserNames().iterator();
            while (iterator.hasNext()) {
                String userName = iterator.next();
                JCheckBox checkbox = new JCheckBox(userName);
                // The first call opens the workspace through getTypeWorker and later calls reuse
                // the cached list; with no users at all, the workspace is not opened here.
                Iterator<ENUMELEMENT_INFO> iterator2 = getEnumElements().iterator();
                while (iterator2.hasNext()) {
                    ENUMELEMENT_INFO elem = iterator2.next();
                    // The match is exact and case-sensitive between the element name and the user
                    // name.
                    if (elem.appservbase.base.name.equals(userName)) {
                        checkbox.setSelected(true);
                        checkbox.setEnabled(false);
                        break;
                    }
                }
                model.addElement(checkbox);
            }
        }
        return model;
    }

    /**
     * Opens the workspace, lists all its enum types and keeps the first one with the worker system
     * id; while no type has matched, each call opens the workspace again.
     */
    private ENUMTYPE_INFO getTypeWorker() throws IParamError, IConstraintViolation, IAccessDenied, INotFound, INoPrivilege, IFatalError, IInvalidObjectReference, ITransactionRolledback, IUnknownError, IBadInvocationOrder {
        if (workerType == null) {
            wsInfo = ParentContainer.getWorkspaceModel().openWorkspace(workspace);
            ENUMTYPE_INFO[] types = wsInfo.obj.EnumEnumTypes(-1);
            for (int i = 0; i < types.length; ++i) {
                // system id of the worker enum type
                if (types[i].system_id == 110) {
                    workerType = types[i];
                    break;
                }
            }
        }
        return workerType;
    }

    private List<ENUMELEMENT_INFO> getEnumElements() throws BAD_PARAM, IParamError, IConstraintViolation, IAccessDenied, INotFound, INoPrivilege, IFatalError, IInvalidObjectReference, ITransactionRolledback, IUnknownError, IBadInvocationOrder {
        if (enumElements == null) {
            // narrow turns the generic CORBA reference into an IEnumType and raises BAD_PARAM if
            // the object is not of that type.
            IEnumType enumType = IEnumTypeHelper.narrow(getTypeWorker().appservbase.base.obj);
            ENUMELEMENT_INFO[] elems = enumType.EnumEnumElements(-1);
            enumElements = new ArrayList<ENUMELEMENT_INFO>();
            for (int i = 0; i < elems.length; ++i) {
                enumElements.add(elems[i]);
            }
        }
        return enumElements;
    }

    private List<String> getUserNames() throws IUnknownError, IParamError, IConstraintViolation, IAccessDenied, INotFound, INoPrivilege, IFatalError, IInvalidObjectReference, ITransactionRolledback, IBadInvocationOrder {
        if (userNames == null) {
            userNames = new ArrayList<String>();
            // The names keep the order of getUsers, so the n-th name belongs to the n-th user
            // record.
            Iterator<USER_INFO> iterator = getUsers().iterator();
            while (iterator.hasNext()) {
                USER_INFO info = (USER_INFO) iterator.next();
                userNames.add(info.akteur.base.name);
            }
        }
        return userNames;
    }

    private List<USER_INFO> getUsers() throws IUnknownError, IParamError, IConstraintViolation, IAccessDenied, INotFound, INoPrivilege, IFatalError, IInvalidObjectReference, ITransactionRolledback, IBadInvocationOrder {
        if (users == null) {
            // The user array from the administration interface of the CORBA session is fetched
            // once and copied into the cached list.
            USER_INFO[] allUsers = ParentContainer.getConnection().getCorbaSession().get_IAdministration().EnumUsers(-1);
            users = new ArrayList<USER_INFO>();
            for (int i = 0; i < allUsers.length; ++i) {
                users.add(allUsers[i]);
            }
        }
        return users;
    }

    /**
     * Liefert das Listenfeld fuer Workeranpassungen
     *
     * @throws IBadInvocationOrder
     * @throws IUnknownError
     * @throws ITransactionRolledback
     * @throws IAccessDenied
     * @throws IFatalError
     * @throws IInvalidObjectReference
     * @throws INoPrivilege
     * @throws IParamError
     * @throws IConstraintViolation
     * @throws INotFound
     * @throws BAD_PARAM
     */
    private JScrollPane getJScrollPaneUsers() throws BAD_PARAM, IParamError, IConstraintViolation, IAccessDenied, INotFound, INoPrivilege, IFatalError, IInvalidObjectReference, ITransactionRolledback, IUnknownError, IBadInvocationOrder {
        if (jScrollPaneUsers == null) {
            jScrollPaneUsers = new JScrollPane();
            // This pixel size mainly sets the height chosen by pack, and so the dialog's minimum
            // size.
            jScrollPaneUsers.setPreferredSize(new Dimension(170, 400));
            jScrollPaneUsers.getViewport().setView(getJListUsers());
        }
        return jScrollPaneUsers;
    }

    /**
     * Liefert einen Button fuer <b>Alle auswählen</b>
     */
    private JButton getJButtonSelectAll() {
        if (jButtonSelectAll == null) {
            jButtonSelectAll = new JButton(rb.getString(name + ".button.all"));
            jButtonSelectAll.setMnemonic(rb.getString(name + ".button.all.mnemonic").charAt(0));
            jButtonSelectAll.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    try {
                        for (int i = 0; i < getListModel().getSize(); ++i) {
                            JCheckBox checkbox = (JCheckBox) getListModel().get(i);
                            // Only enabled boxes change; boxes of users who already have an
                            // element stay checked.
                            if (checkbox.isEnabled()) {
                                checkbox.setSelected(true);
                            }
                        }
                        // The list must repaint because changing the model's checkboxes does not
                        // notify it.
                        getJScrollPaneUsers().repaint();
                    } catch (Exception ex) {
                        if (ex instanceof RuntimeException) {
                            throw new RuntimeException(ex);
                        }
                    }
                }
            });
        }
        return jButtonSelectAll;
    }

    /**
     * Liefert einen Button fuer <b>Keine auswählen</b>
     */
    private JButton getJButtonSelectNone() {
        if (jButtonSelectNone == null) {
            jButtonSelectNone = new JButton(rb.getString(name + ".button.none"));
            jButtonSelectNone.setMnemonic(rb.getString(name + ".button.none.mnemonic").charAt(0));
            jButtonSelectNone.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    try {
                        for (int i = 0; i < getListModel().getSize(); ++i) {
                            JCheckBox checkbox = (JCheckBox) getListModel().get(i);
                            // Disabled boxes stay checked, so even after Select none those users
                            // are still processed by Start.
                            if (checkbox.isEnabled()) {
                                checkbox.setSelected(false);
                            }
                        }
                        getJScrollPaneUsers().repaint();
                    } catch (Exception ex) {
                        if (ex instanceof RuntimeException) {
                            throw new RuntimeException(ex);
                        }
                    }
                }
            });
        }
        return jButtonSelectNone;
    }

    /**
     * Liefert den Button <b>Start</b>
     */
    private JButton getJButtonStart() {
        if (jButtonStart == null) {
            jButtonStart = new JButton(rb.getString(name + ".button.start"));
            jButtonStart.setMnemonic(rb.getString(name + ".button.start.mnemonic").charAt(0));
            jButtonStart.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    try {
                        // The elements are read again from the server here rather than taken from
                        // the cached list behind the checkboxes, so the lookup below uses the
                        // current state.
                        IEnumType enumType = IEnumTypeHelper.narrow(getTypeWorker().appservbase.base.obj);
                        ENUMELEMENT_INFO[] elems = enumType.EnumEnumElements(-1);
                        for (int i = 0; i < getListModel().getSize(); ++i) {
                            JCheckBox checkbox = (JCheckBox) getListModel().get(i);
                            // Every checked box counts, including the disabled ones; for those
                            // users an element exists and only its description is rewritten.
                            if (checkbox.isSelected()) {
                                USER_INFO user = null;
                                Iterator<USER_INFO> iterator = getUsers().iterator();
                                // The scan has no break, so the last USER_INFO with the box's name
                                // is the one used.
                                while (iterator.hasNext()) {
                                    USER_INFO info = iterator.next();
                                    if (info.akteur.base.name.equals(checkbox.getText())) {
                                        user = info;
                                    }
                                }
                                // The user's name is logged before any server call, so an error
                                // line that follows belongs to this user.
                                log.append(rb.getString(name + ".log.adjust") + user.akteur.base.name + "\n");
                                ENUMELEMENT_INFO elem = null;
                                for (int j = 0; j < elems.length; ++j) {
                                    ENUMELEMENT_INFO infoworker = elems[j];
                                    if (infoworker.appservbase.base.name.equals(user.akteur.base.name)) {
                                        elem = infoworker;
                                        break;
                                    }
                                }
                                try {
                                    // A user with no element gets a new one named after the user
                                    // in the worker type; otherwise the existing element is
                                    // reused.
                                    if (elem == null) {
                                        elem = enumType.CreateEnumElement(user.akteur.base.name, enumType, -1);
                                    }
                                    // The user's description is written as the element's RTF
                                    // description, converted to bytes with the platform default
                                    // charset.
                                    IEnumElementHelper.narrow(elem.appservbase.base.obj).set_DescriptionRtf(user.akteur.base.description.getBytes());
                                } catch (IParamError ex) {
                                    log.append(error + ex.Text + "\n");
                                } catch (IConstraintViolation ex) {
                                    log.append(error + ex.Text + " " + rb.getString(name + ".error.constraintviolation") + "\n");
                                } catch (IAccessDenied ex) {
                                    log.append(error + ex.Text + "\n");
                                } catch (INotFound ex) {
                                    log.append(error + ex.Text + "\n");
                                } catch (INoPrivilege ex) {
                                    log.append(error + ex.Text + "\n");
                                } catch (IFatalError ex) {
                                    log.append(error + ex.Text + "\n");
                                } catch (IInvalidObjectReference ex) {
                                    log.append(error + ex.Text + "\n");
                                } catch (ITransactionRolledback ex) {
                                    log.append(error + ex.Text + "\n");
                                } catch (IUnknownError ex) {
                                    log.append(error + ex.Text + "\n");
                                } catch (IBadInvocationOrder ex) {
                                    log.append(error + ex.Text + "\n");
                                } catch (Exception ex) {
                                    log.append(error + "Exception:" + ex.getMessage() + "\n");
                                }
                            }
                        }
                    } catch (IParamError ex) {
                        log.append(error + ex.Text + "\n");
                    } catch (IConstraintViolation ex) {
                        log.append(error + ex.Text + "\n");
                    } catch (IAccessDenied ex) {
                        log.append(error + ex.Text + "\n");
                    } catch (INotFound ex) {
                        log.append(error + ex.Text + "\n");
                    } catch (INoPrivilege ex) {
                        log.append(error + ex.Text + "\n");
                    } catch (IFatalError ex) {
                        log.append(error + ex.Text + "\n");
                    } catch (IInvalidObjectReference ex) {
                        log.append(error + ex.Text + "\n");
                    } catch (ITransactionRolledback ex) {
                        log.append(error + ex.Text + "\n");
                    } catch (IUnknownError ex) {
                        log.append(error + ex.Text + "\n");
                    } catch (IBadInvocationOrder ex) {
                        log.append(error + ex.Text + "\n");
                    } catch (Exception ex) {
                        log.append(error + "Exception:" + ex.getMessage() + "\n");
                    }
                    // The closing text and the viewer are reached whether or not errors were
                    // logged.
                    log.append(rb.getString(name + ".log.end"));
                    new TextViewer(parent, true, rb.getString(name + ".log.title"), log.toString()).setVisible(true);
                    // Closing through Cancel's doClick runs onClose, so the workspace is closed
                    // and the dialog disposed after the report.
                    getJButtonCancel().doClick();
                }
            });
        }
        return jButtonStart;
    }

    /**
     * Liefert den Button <b>Abbrechen</b>
     */
    private JButton getJButtonCancel() {
        if (jButtonCancel == null) {
            jButtonCancel = new JButton(rb.getString(name + ".button.cancel"));
            jButtonCancel.setMnemonic(rb.getString(name + ".button.cancel.mnemonic").charAt(0));
            jButtonCancel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    onClose();
                }
            });
        }
        return jButtonCancel;
    }

    /**
     * Shared by Cancel, Escape and the end of Start, so the workspace opened in getTypeWorker is
     * closed on every way out.
     */
    private void onClose() {
        ParentContainer.getWorkspaceModel().closeWorkspace(wsInfo);
        this.dispose();
    }

    /**
     * Sends the dialog's escape action through the same close path as Cancel.
     */
    protected void performESCAction() {
        onClose();
    }

    /**
     * One renderer instance draws every cell and copies text, checked state and enabled state from
     * the model's checkbox on each call.
     */
    protected static class CheckBoxCellRenderer extends JCheckBox implements ListCellRenderer {
        private static final long serialVersionUID = 1L;
        /**
         * Reads the default selection background of a plain JList once, when the renderer is
         * created.
         */
        private Color background = new JList().getSelectionBackground();
        private JCheckBox checkBox;

        public CheckBoxCellRenderer() {
        }

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            checkBox = (JCheckBox) value;
            setText(checkBox.getText());
            setSelected(checkBox.isSelected());
            // A disabled box is drawn light gray and disabled, marking a user who already has a
            // worker element.
            if (!checkBox.isEnabled()) {
                setForeground(Color.lightGray);
                setEnabled(false);
            } else {
                setForeground(Color.black);
                setEnabled(true);
            }
            // The highlight follows cellHasFocus rather than isSelected, so only the focused cell
            // gets the selection colour.
            if (cellHasFocus) {
                setBackground(background);
            } else {
                setBackground(Color.white);
            }
            return this;
        }
    }
}
