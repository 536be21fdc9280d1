/*
 * Builds a modal Swing dialog that shows and edits the published names stored for the servers and
 * clients of one context. Changes are written back through a ServerManager bound to the given ORB
 * connection. Two sorting tables are filled by static nested models: the server model reads the
 * manager's server process map, and the client model walks the scope tree under SQS.<context>. An
 * edit to a table cell reaches an inner listener, which rebuilds the scope path, stores a
 * PublishedNameHolder and reloads both tables; the optional add panel does the same for a new
 * entry. Components are created lazily by their getters, and the static resource bundle must be
 * loaded before any of them, because labels and column names are read from it.
 */
package de.cynotia.util;

import com.iona.corba.IT_IMRAdmin.ProcessEntry;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.cynotia.orbconnection.IOrbConnection;
import de.cynotia.orbconnection.IScopeManager;
import de.cynotia.orbconnection.ServerManager;
import de.cynotia.util.tablesorting.ColumnFitAdapter;
import de.cynotia.util.tablesorting.GenericDataTableModel;
import de.cynotia.util.tablesorting.GenericSortingTableModel;
import de.cynotia.util.tablesorting.SortableJTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Dialog to administrate published names of servers and clients
 *
 */
public class NameSettingsDialog extends EscapeDlg {

	private static final long serialVersionUID = 927317793722443330L;
	
	/**
	 * Separator between the parts of a scope path; paths look like SQS.<context>.<host>.<client>.
	 */
	private static final String SCOPE_MARKER = ".";
	/**
	 * Root prefix of every scope path this dialog builds, "SQS" followed by the marker.
	 */
	private static final String PRE = "SQS"+SCOPE_MARKER;
	/**
	 * Last path segment under a host scope whose entry holds one published name for all clients of
	 * that scope; see ClientTableModel.getTableRows.
	 */
	private static final String UNKNOWN = "UNKNOWN";
	
	//RessourceBundle fuer Text etc. in Abhaengigkeit von der Locale
	private static final String NAME = "NameSettingsDialog";
	private static final String RESSOURCE_BUNDLE = "de.cynotia.util.Util";
	/**
	 * Static, so one bundle is shared by all dialog instances and read by the static nested table
	 * models; every constructor call replaces it.
	 */
	private static ParameterResourceBundle rb;

    /**
     * Connection passed in by the caller; the client table model lists scopes through its scope
     * manager.
     */
    private final IOrbConnection client;
    /**
     * Created per dialog from the connection and bound to the context; both table models and both
     * listeners read and write published names through it.
     */
    private final ServerManager serverManager;
    private final String context;
	/**
	 * When false, the add panel is left out and both table models report every cell as read-only.
	 */
	private final boolean editable;

    /**
     * Each component field below stays null until its getter first builds it, so code must go
     * through the getters.
     */
    private javax.swing.JPanel jContentPane = null;
    private javax.swing.JButton jButtonExit = null;
    private javax.swing.JScrollPane jScrollPaneServerTable = null;
    private SortableJTable jTableServer = null;
    private javax.swing.JScrollPane jScrollPaneClientTable = null;
    private SortableJTable jTableClient = null;
    private JPanel jPanelAdd = null;
    private JButton jButtonAdd = null;
    private JComboBox jComboBoxSource = null;
    private JComboBox jComboBoxClients = null;
    private JTextField jTextFieldHost = null;
    private JTextField jTextFieldName = null;

	
	/**
	 * Setzt eine neue RessourceBundle und ueberschreibt damit die aktuelle
	 * @param ressourceBundleName RessourceBundle, die geladen werden soll
	 */
	private static void setRessourceBundle(String ressourceBundleName) {
		rb = new ParameterResourceBundle(ressourceBundleName);
	}

    /**
     * Order matters: the server manager and the resource bundle must exist before initialize,
     * because building the tables loads rows through the manager and column names from the bundle.
     */
    public NameSettingsDialog(IOrbConnection client, String context, boolean editable) {
		// Modal dialog owned by the application's global frame.
		super(LocaleGlobal.getFrame(), true);
		this.client = client;
		this.context = context;
		this.editable = editable;
		this.serverManager = new ServerManager(this.client);
		this.serverManager.setContext(this.context);
		// The three-letter language code is appended to the bundle name, e.g. a German locale
		// gives de.cynotia.util.Util_deu.
		setRessourceBundle(RESSOURCE_BUNDLE + "_" + LocaleGlobal.getLocale().getISO3Language());
		initialize();
    }

    /**
     * Initialisierung des Dialoges
     */
    private void initialize() {
        this.setTitle(rb.getString(NAME + ".title"));
        this.setContentPane(getJContentPane());
        // Lays out the new content pane before ScreenUtil.center is called with 550 and 500.
        this.validate();
        ScreenUtil.center(this, 550, 500);
    }

    /**
     * Liefert das Haupt-Panel fuer diesen Dialog
     * @return Haupt-Panel
     */
    private JPanel getJContentPane() {
        if (jContentPane == null) {
			// Two columns, the second right-aligned for the exit button; fifteen rows alternate
			// content rows with 3dlu gaps, and row 9, the client table, takes all extra height
			// with a 100 pixel minimum.
			FormLayout layout = new FormLayout("d:grow, r:d", "d, 3dlu, d, 3dlu, d, 3dlu, d, 3dlu, 100:grow, 3dlu, d, 3dlu, d, 3dlu, d");
			CellConstraints cc = new CellConstraints();
			PanelBuilder builder = new PanelBuilder(layout);
			builder.setDefaultDialogBorder();

            // Components go to rows Y, Y+2 ... Y+14, i.e. rows 1 to 15 in steps of two, so the gap
            // rows stay empty.
            int Y = 1;
            builder.addLabel(rb.getString(NAME + ".text"), cc.xyw(1, Y, 2));
            builder.addTitle(rb.getString(NAME + ".label.server"), cc.xyw(1, Y+2, 2));
            builder.add(getJScrollPaneServer(), cc.xyw(1, Y+4, 2));
            builder.addTitle(rb.getString(NAME + ".label.client"), cc.xyw(1, Y+6, 2));
            builder.add(getJScrollPaneClient(), cc.xyw(1, Y+8, 2));
			// The add title and panel fill rows 11 and 13 only when editable; otherwise those rows
			// stay empty and the exit button still sits in row 15.
			if (editable) {
				builder.addTitle(rb.getString(NAME + ".label.add"), cc.xyw(1, Y+10, 2));
				builder.add(getJPanelAdd(), cc.xyw(1, Y+12, 2));
			}
			builder.add(getJButtonExit(), cc.xy(2, Y+14));

			jContentPane = builder.getPanel();
        }
        return jContentPane;
    }

    /**
     * Erzeugt ein Panel, welches sich um das hinzufuegen von Eintraegen kuemmert
     * @return Panel, zum hinzufuegen von Eintraegen
     */
    private JPanel getJPanelAdd() {
        if(jPanelAdd == null) {

			// Client, name, host and source fields go in columns 1, 3, 5 and 7 with 3dlu gaps; the
			// add button takes column 9 behind a wider 5dlu gap.
			FormLayout formLayout = new FormLayout(
					"d:grow, 3dlu, d:grow, 3dlu, d:grow, 3dlu, d, 5dlu, d",
					"d, 3dlu, d");

			CellConstraints cellConstraints = new CellConstraints();
			PanelBuilder panelBuilder = new PanelBuilder(formLayout);

            // Stepping x by two skips the gap columns; the button column gets no label in row 1.
            int x = 1;

            panelBuilder.addLabel(rb.getString(NAME + ".table.title.client"), cellConstraints.xy(x, 1));
            x += 2;
            panelBuilder.addLabel(rb.getString(NAME + ".table.title.name"), cellConstraints.xy(x, 1));
            x += 2;
            panelBuilder.addLabel(rb.getString(NAME + ".table.title.host"), cellConstraints.xy(x, 1));
            x += 2;
            panelBuilder.addLabel(rb.getString(NAME + ".table.title.source"), cellConstraints.xy(x, 1));

            x = 1;

            panelBuilder.add(getJComboBoxClients(), cellConstraints.xy(x, 3));
            x += 2;
            panelBuilder.add(getJTextFieldName(), cellConstraints.xy(x, 3));
            x += 2;
            panelBuilder.add(getJTextFieldHost(), cellConstraints.xy(x, 3));
            x += 2;
            panelBuilder.add(getJComboBoxSource(), cellConstraints.xy(x, 3));
            x += 2;
            panelBuilder.add(getJButtonAdd(), cellConstraints.xy(x, 3));

            jPanelAdd = panelBuilder.getPanel();
        }
        return jPanelAdd;
    }

    /**
     * Liefert das JTextField fuer den Host
     * @return JTextField fuer den Host
     */
    private JTextField getJTextFieldHost() {
        if(jTextFieldHost == null)
            jTextFieldHost = new JTextField();
        return jTextFieldHost;
    }

    /**
     * Liefert das JTextField fuer den Namen
     * @return JTextField fuer den Namen
     */
    private JTextField getJTextFieldName() {
        if(jTextFieldName == null)
            jTextFieldName = new JTextField();
        return jTextFieldName;
    }

    /**
     * ComboBox um Client oder Host zu waehlen
     * @return ComboBox um Client oder Host zu waehlen
     */
    private JComboBox getJComboBoxSource() {
        if(jComboBoxSource == null) {
            // Same two choices as the source column editor of the client table; CLIENT is
            // preselected.
            Object[] items = {ServerManager.DeclarationLevel.HOST, ServerManager.DeclarationLevel.CLIENT};
            jComboBoxSource = new JComboBox(items);
            jComboBoxSource.setBackground(Color.white);
            jComboBoxSource.setSelectedItem(ServerManager.DeclarationLevel.CLIENT);
        }
        return jComboBoxSource;
    }

    /**
     * ComboBox um bekannte Client auszuwaehlen
     * @return ComboBox um bekannte Client auszuwaehlen
     */
    private JComboBox getJComboBoxClients() {
        if(jComboBoxClients == null) {
            jComboBoxClients = new JComboBox(PortSettingsDialog.Client.values());
            jComboBoxClients.setBackground(Color.white);
            // Editable, so a client name that is not among the enum values can be typed in;
            // getSelectedItem then returns that text, which addNewEntry turns into a string.
            jComboBoxClients.setEditable(true);
        }
        return jComboBoxClients;
    }

    /**
     * Button um den aktuell ausgefuellten Eintrag zur Liste hinzuzufuegen
     * @return Button um den aktuell ausgefuellten Eintrag zur Liste hinzuzufuegen
     */
    private JButton getJButtonAdd() {
        if(jButtonAdd == null) {
            jButtonAdd = new JButton(rb.getString(NAME + ".button.add"));

            // Only the first character of the resource text is used, so that text must be at least
            // one character long.
            char mnemonic = rb.getString(NAME + ".button.add.mnemonic").charAt(0);
            jButtonAdd.setMnemonic(mnemonic);

            // A click runs addNewEntry, which checks the input, writes the entry and reloads both
            // tables.
            jButtonAdd.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    addNewEntry();
                }
            });
        }
        return jButtonAdd;
    }

    /**
     * Legt einen neuen Eintrag an, nachdem die Parameter kontrolliert wurden und
     * eingelesen wurden. Setzt einen neuen Eintrag in den Einstellungen der Locatiserver
     * mit dem angegebenen Parametern.
     */
    private void addNewEntry()
    {
        // All four inputs are read before any check; toString is used because the editable combo
        // box may hold either an enum value or typed text.
        String clientName = getJComboBoxClients().getSelectedItem().toString();
        ServerManager.DeclarationLevel level = (ServerManager.DeclarationLevel) getJComboBoxSource().getSelectedItem();
        String host = getJTextFieldHost().getText();
        String pubName = getJTextFieldName().getText();

        // An empty host or an empty name stops here with a message, and nothing is written.
        if(host.equals("")) {
            JOptionPane.showMessageDialog(LocaleGlobal.getFrame(),
                                          rb.getString(NAME + ".error.host.text"),
                                          rb.getString(NAME + ".error.host.title"),
                                          JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        if(pubName.equals("")) {
            JOptionPane.showMessageDialog(LocaleGlobal.getFrame(),
                                          rb.getString(NAME + ".error.host.text"),
                                          rb.getString(NAME + ".error.host.title"),
                                          JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // The holder keeps the level chosen in the source combo box, HOST or CLIENT.
        ServerManager.PublishedNameHolder holder =
                new ServerManager.PublishedNameHolder(pubName, host, level );

        // Example: context "prod", host "alpha" and client "X" give SQS.prod.alpha.X, the same
        // layout the client table listener builds for an edited row.
        String path = PRE + context + SCOPE_MARKER + host + SCOPE_MARKER + clientName;

        // The write always goes in at CLIENT level and only the holder carries the chosen level;
        // the boolean result only picks the message shown.
        if(serverManager.setPublishedName(ServerManager.DeclarationLevel.CLIENT, path, holder)) {
            JOptionPane.showMessageDialog(LocaleGlobal.getFrame(),
                                          rb.getString(NAME + ".creation.text.success"),
                                          rb.getString(NAME + ".creation.title"),
                                          JOptionPane.INFORMATION_MESSAGE);
        } else {
            JOptionPane.showMessageDialog(LocaleGlobal.getFrame(),
                                          rb.getString(NAME + ".creation.text.error"),
                                          rb.getString(NAME + ".creation.title"),
                                          JOptionPane.INFORMATION_MESSAGE);
        }
        // Reloads both tables whether or not the write succeeded, so they show what the manager
        // now holds.
        update();
    }

    /**
     * Button zum schliessen des Dialogs
     * @return Button zum schliessen des Dialogs
     */
    private JButton getJButtonExit() {
        if(jButtonExit == null) {
            jButtonExit = new JButton(rb.getString(NAME + ".button.exit"));

            char mnemonic = rb.getString(NAME + ".button.exit.mnemonic").charAt(0);
            jButtonExit.setMnemonic(mnemonic);

            jButtonExit.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // Closes the dialog without further writes; each change was stored when it was
                    // made.
                    dispose();
                }
            });
        }
        return jButtonExit;
    }

    /**
     * Erzeugt das Panel um sich die gemachten Einstellungen der Server anzeigen
     * zu lassen
     * @return Panel um sich die gemachten Einstellungen der Server anzeigen
     * zu lassen
     */
    private JScrollPane getJScrollPaneServer() {
        if(jScrollPaneServerTable == null) {
            jScrollPaneServerTable = new javax.swing.JScrollPane();
            jScrollPaneServerTable.setViewportView(getJTableServer());
            jScrollPaneServerTable.getViewport().setBackground(Color.white);

            // Keeps the computed preferred width but fixes the preferred height at 150 pixels.
            Dimension dim = jScrollPaneServerTable.getPreferredSize();
            jScrollPaneServerTable.setPreferredSize(new Dimension(dim.width, 150));        }
        return jScrollPaneServerTable;
    }

    /**
     * Liefert eine Tabelle zum anzeigen der Namen der vorkonfigurierten Server
     * @return Tabelle zum anzeigen der Namen der vorkonfigurierten Server
     */
    private JTable getJTableServer() {
        if (jTableServer == null)
        {
            jTableServer = new SortableJTable();
            // The model gets the editable flag and loads its rows in its own constructor.
            jTableServer.setModel(new ServerTableModel(serverManager, editable));
            jTableServer.addMouseListenerToHeader();
            jTableServer.getTableHeader().addMouseListener(new ColumnFitAdapter());
            jTableServer.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            // The listener is registered on the model, so every model event reaches it, not just
            // cell edits; it filters the events itself.
            jTableServer.getModel().addTableModelListener(new ServerTableModelListener(serverManager, context));
        }
        return jTableServer;
    }

    /**
     * Liefert ein Panel, indem sich die Tabelle befindet, welche alle bekannten
     * Client anzeigt
     * @return Panel, indem sich die Tabelle befindet, welche alle bekannten
     * Client anzeigt
     */
    private JScrollPane getJScrollPaneClient() {
        if(jScrollPaneClientTable == null) {
            jScrollPaneClientTable = new javax.swing.JScrollPane();
            jScrollPaneClientTable.setViewportView(getJTableClient());
            jScrollPaneClientTable.getViewport().setBackground(Color.white);
        }
        return jScrollPaneClientTable;
    }

    /**
     * Erzeugt eine Tabelle, indem alle bekannten Client des Repositories,
     * fuer diesen Kontext, inklusive ihrer Einstellungen angezeigt werden.
     * @return Tabelle, indem alle bekannten Client angezeigt werden
     */
    private JTable getJTableClient() {
        if (jTableClient == null)
        {
            jTableClient = new SortableJTable();
            // Unlike the server model, this one also needs the connection to walk the scope tree.
            jTableClient.setModel(new ClientTableModel(client, serverManager, context, editable));
            jTableClient.addMouseListenerToHeader();
            jTableClient.getTableHeader().addMouseListener(new ColumnFitAdapter());
            jTableClient.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            Object[] items = {ServerManager.DeclarationLevel.HOST, ServerManager.DeclarationLevel.CLIENT};

            JComboBox box = new JComboBox(items);
            // Column 3 is the source column, the fourth column name of ClientTableModel; its cells
            // hold DeclarationLevel values.
            TableColumn sportColumn = jTableClient.getColumnModel().getColumn(3);
            // Editing a source cell uses a combo box with the same two levels, so the value
            // written to the model is a DeclarationLevel, which is the type
            // ClientTableModelListener casts it to.
            sportColumn.setCellEditor(new DefaultCellEditor(box));

            // The renderer also shows the cell as a combo box, built from the same items array.
            sportColumn.setCellRenderer(new TableSourceRenderer(items));

            jTableClient.getModel().addTableModelListener(new ClientTableModelListener(serverManager, context));
        }
        return jTableClient;
    }

    /**
     * Reloads the rows of both models from the manager; every write path ends here so that both
     * tables match the stored names.
     */
    private void update() {
        ((GenericSortingTableModel)getJTableClient().getModel()).update();
        ((GenericSortingTableModel)getJTableServer().getModel()).update();
    }

    /**
     * Zeigt die Quelle (Host oder Client) als ComboBox in der Tabelle an
     */
    private static class TableSourceRenderer implements TableCellRenderer {

        /**
         * One combo box serves all cells; each call only moves its selection and returns the same
         * instance.
         */
        private final JComboBox box ;

        public TableSourceRenderer(Object[] items){
            super();
            box = new JComboBox(items);
            box.setBackground(Color.white);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table,
                                                       Object objValue,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column) {

            // A null value leaves the previous selection in place, so such a cell shows whatever
            // the last rendered cell held, e.g. HOST after a HOST row.
            if(objValue != null) {
                Object value = objValue;
                box.setSelectedItem(value);
            }
            return box;
        }
    }

    /**
     * Listener fuer die Client Tabelle
     */
    private class ClientTableModelListener implements TableModelListener {

        /**
         * Copies of the dialog's context and manager; the class is inner rather than static so
         * that tableChanged can call the dialog's update.
         */
        private final String context;
        private final ServerManager manager;

        public ClientTableModelListener(ServerManager manager, String context) {
            this.context = context;
            this.manager = manager;
        }

        @Override
        public void tableChanged(TableModelEvent e) {
            int column = e.getColumn();
            int row = e.getFirstRow();

            // TableModelEvent uses -1 both for all columns and for the header row, so whole-table
            // and structure events are ignored and only events for one cell of a real row write
            // back.
            if(column != -1 && row != -1) {

            GenericDataTableModel model =
                    (GenericDataTableModel)e.getSource();

            // The whole edited row is read, not only the changed cell; column 3 holds the
            // DeclarationLevel set by the combo box editor.
            String clientName = (String)model.getValueAt(row, 0);
            String publishedName = (String)model.getValueAt(row, 1);
            String host = (String)model.getValueAt(row, 2);
            ServerManager.DeclarationLevel level = (ServerManager.DeclarationLevel)model.getValueAt(row, 3);

            // Rows with an empty host are neither written nor followed by a reload.
            if(host.equals("")) {
                return;
            }

            // Same path layout as addNewEntry with the prefix spelled out:
            // SQS.<context>.<host>.<client>.
            String path = "SQS." + context + "." + host + "." + clientName;
            ServerManager.PublishedNameHolder holder =
                    new ServerManager.PublishedNameHolder(publishedName,
                                                          host,
                                                          level );
            // Written at CLIENT level while the holder keeps the row's own level; the result is
            // not checked.
            manager.setPublishedName(ServerManager.DeclarationLevel.CLIENT,
                                          path,
                                          holder);
            update();
            }
        }
    }

    /**
     * Table model fuer die Client-Tabelle
     */
    private static class ClientTableModel extends GenericSortingTableModel {

        private static final long serialVersionUID = 1L;

        /**
         * Passed in because a static nested class cannot reach the dialog's fields; all four must
         * be set before update runs in the constructor.
         */
        private final ServerManager manager;
        private final String context;
        private final IOrbConnection client;
        private final boolean editable;

        public ClientTableModel(IOrbConnection client, ServerManager manager, String context, boolean editable) {
            this.client = client;
            this.manager = manager;
            this.context = context;
            this.editable = editable;
            // Column names come first, then rows: super.update fills the rows through
            // getTableRows, which needs the fields assigned above.
            createColumnNames();
            super.update();
        }

        @Override
        protected void createColumnNames() {
            columnNames = new Vector();
            columnNames.add(rb.getString(NAME + ".table.title.client"));
            columnNames.add(rb.getString(NAME + ".table.title.name"));
            columnNames.add(rb.getString(NAME + ".table.title.host"));
            columnNames.add(rb.getString(NAME + ".table.title.source"));
        }

        @Override
        protected Vector getTableRows() {
            Vector rows = new Vector();
            // Scopes are listed under SQS.<context>, e.g. SQS.prod for context "prod".
            String path = PRE + context;

            IScopeManager scopeManager = client.getScopeManager();

            for(String scope : scopeManager.getAllSubScopes(path)) {
                boolean found = false;
                // Scopes von Servern werden uebersprungen
                for(ContextHelper.Server server : ContextHelper.Server.values()) {
                    // A scope is skipped when it ends with a server executable name followed by
                    // optional digits, e.g. for an executable name E the scopes ending in E, E1 or
                    // E12.
                    if(scope.matches("^.*"+server.getExeName()+"\\d*\\d*$")) {
                        found = true;
                        break;
                    }
                }
                if(!found) {
                    // Looks up <scope>.UNKNOWN, the entry that gives one published name to every
                    // client under this scope.
                    ServerManager.PublishedNameHolder holder = manager.getPublishedName(
                                            ServerManager.DeclarationLevel.CLIENT, scope + SCOPE_MARKER + UNKNOWN);

                    // A non-empty name there yields one row per known client value, all showing
                    // the same name, host and level.
                    if(!holder.getPublishedName().equals("")) {
                        // Inside this loop, client is the enum value, not the connection field.
                        for(PortSettingsDialog.Client client : PortSettingsDialog.Client.values()) {
                            Vector row = new Vector();
                            row.add(client.getName());
                            row.add(holder.getPublishedName());
                            row.add(holder.getHost());
                            row.add(holder.getDeclarationLevel());
                            rows.add(row);
                        }
                    }

                    for(String subscope : scopeManager.getAllSubScopes(scope)) {

                        // The client name is the text after the last dot, e.g. SQS.prod.alpha.X
                        // gives X; a subscope without a dot gives the whole string.
                        String clientName = subscope.substring(subscope.lastIndexOf(".")+1);

                        holder = manager
                                .getPublishedName(ServerManager.DeclarationLevel.CLIENT,
                                                  subscope);

                        // Only entries at CLIENT level with a non-empty name become rows, so
                        // subscopes without a name of their own are left out.
                        if(holder.getDeclarationLevel() == ServerManager.DeclarationLevel.CLIENT &&
                           !holder.getPublishedName().equals("")) {

                            Vector row = new Vector();

                            row.add(clientName);
                            row.add(holder.getPublishedName());
                            row.add(holder.getHost());
                            row.add(holder.getDeclarationLevel());
                            rows.add(row);
                        }
                    }
                }
            }
            return rows;
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            // Column 0, the client name, is part of the storage path and is never editable; the
            // other columns are editable only when the dialog is.
            return editable && column != 0;
        }
    }

    /**
     * Listener fuer die Model der Server Tabelle
     */
    private class ServerTableModelListener implements TableModelListener {

        /**
         * Copies of context and manager; the class is inner so that tableChanged can reach the
         * dialog's update.
         */
        private final String context;
        private final ServerManager manager;

        public ServerTableModelListener(ServerManager manager, String context) {
            this.context = context;
            this.manager = manager;
        }

        @Override
        public void tableChanged(TableModelEvent e) {
            int column = e.getColumn();
            int row = e.getFirstRow();

            // Same -1 filter as the client listener: only single-cell events on a real row are
            // written.
            if(column != -1 && row != -1) {

                GenericDataTableModel model =
                    (GenericDataTableModel)e.getSource();

                // Column 0 is the map key shown by ServerTableModel; column 1 is the edited
                // published name.
                String serverName = (String)model.getValueAt(row, 0);
                String publishedName = (String)model.getValueAt(row, 1);

                // A server holder carries no host, only the name and SERVER level.
                ServerManager.PublishedNameHolder holder =
                    new ServerManager.PublishedNameHolder(publishedName,
                                                          ServerManager.DeclarationLevel.SERVER);

                // Example: context "prod" and server "S" give SQS.prod.S.
                String path = "SQS." + context + "." + serverName;
                manager.setPublishedName(ServerManager.DeclarationLevel.SERVER,
                                              path,
                                          holder);

                update();
            }
        }
    }

    /**
     * Table model, welches alle bekannten Server auflistet
     */
    private static class ServerTableModel extends GenericSortingTableModel {

        private static final long serialVersionUID = 1L;

        private final ServerManager manager;
        private final boolean editable;
        
        /**
         * Fields are set before super.update, which loads the rows through the manager.
         */
        public ServerTableModel(ServerManager manager, boolean editable) {
            this.editable = editable;
            this.manager = manager;
            createColumnNames();
            super.update();
        }

        @Override
        protected void createColumnNames() {
            columnNames = new Vector();
            columnNames.add(rb.getString(NAME + ".table.title.server"));
            columnNames.add(rb.getString(NAME + ".table.title.name"));
        }

        @Override
        protected Vector getTableRows() {
            Vector rows = new Vector();
            String serverName;
            ServerManager.PublishedNameHolder holder;
            // One row per entry of the manager's server process map, in the map's iteration order.
            Map<String, ProcessEntry> map = manager.getAllServerProcessesMap();
            for(Map.Entry<String, ProcessEntry> entry : map.entrySet()) {
                Vector row = new Vector();
                // The published name is looked up by the name field of the process entry, while
                // the first column shows the map key.
                holder = manager.getPublishedName(
                                  ServerManager.DeclarationLevel.SERVER,
                                  entry.getValue().name);
                serverName = entry.getKey();
                row.add(serverName);
                row.add(holder.getPublishedName());
                rows.add(row);
            }
            return rows;
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            // Same rule as the client model: the server name column is never editable, the name
            // column only when the dialog is.
            return editable  && column != 0;
        }
    }


}
