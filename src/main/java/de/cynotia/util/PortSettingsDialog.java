/*
 * Shows and edits the port ranges that a ServerManager holds for one context, in two sortable
 * tables: one listing server processes and one listing client entries. Each table model rebuilds
 * its rows from the ServerManager on update(). A model listener writes any edited cell back as a
 * PortRangeHolder under a "SQS.<context>..." scope, then reloads both tables. When the dialog is
 * editable, an add panel builds a new client entry from text fields and combo boxes and stores it
 * the same way. The localized bundle lives in a static field, so it must be set before any
 * component or table model is built.
 */
package de.cynotia.util;

import com.iona.corba.IT_IMRAdmin.ProcessEntry;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.cynotia.orbconnection.IOrbConnection;
import de.cynotia.orbconnection.IScopeManager;
import de.cynotia.orbconnection.ServerManager;
import de.cynotia.orbconnection.ServerManager.DeclarationLevel;
import de.cynotia.orbconnection.ServerManager.PortRangeHolder;
import de.cynotia.util.ContextHelper.Server;
import de.cynotia.util.tablesorting.ColumnFitAdapter;
import de.cynotia.util.tablesorting.GenericDataTableModel;
import de.cynotia.util.tablesorting.GenericSortingTableModel;
import de.cynotia.util.tablesorting.SortableJTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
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
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Dialog to edit the port ranges used by the servers and the clients.
 * 
 */
public class PortSettingsDialog extends EscapeDlg {

	private static final long serialVersionUID = 516166944988105372L;

	/**
	 * Prefix of every bundle key read here, e.g. NAME + ".title" gives "PortSettingsDialog.title".
	 */
	private static final String NAME = "PortSettingsDialog";

	/**
	 * Base name only; the constructor appends "_" and the locale's ISO3 language code before
	 * loading.
	 */
	private static final String RESSOURCE_BUNDLE = "de.cynotia.util.Util";

	/**
	 * The SPACE_ENTRY for the table entries if a server has no port range
	 * adjusted.
	 */
	private static final String SPACE_ENTRY = "-";

	/** The scope prefix for all entries. */
	private static final String PRE = "SQS.";

	/** The scope marker. */
	private static final String SCOPE_MARKER = ".";

	/**
	 * Stands in for a missing host or client segment of a scope, e.g. the context-wide entry
	 * "SQS.<context>.UNKNOWN.UNKNOWN".
	 */
	private static final String UNKNOWN = "UNKNOWN";
	
	/**
	 * Inclusive bounds PORT_FROM..PORT_TO; both addNewEntry and PortCellEditor reject any value
	 * outside them.
	 */
	private static final int PORT_FROM = 1024;
	
	private static final int PORT_TO = 65535;

	/**
	 * Shared by all dialogs and read by the static nested table models; each new dialog overwrites
	 * it with its own locale's bundle.
	 */
	private static ParameterResourceBundle rb;

	private static void setRessourceBundle(String ressourceBundle) {
		rb = new ParameterResourceBundle(ressourceBundle);
	}

	/**
	 * One instance per dialog, bound to the context; shared by both table models, both listeners
	 * and addNewEntry.
	 */
	private final ServerManager serverManager;

	private final IOrbConnection client;

	private final String context;

	/**
	 * When false, the add panel is left out and every table cell is read-only; the flag is also
	 * handed on to NameSettingsDialog.
	 */
	private final boolean editable;

	public PortSettingsDialog(IOrbConnection client, String context,
			boolean editable) {
		super(LocaleGlobal.getFrame(), true);
		this.client = client;
		this.context = context;
		this.editable = editable;
		serverManager = new ServerManager(this.client);
		serverManager.setContext(context);

		// Must run before initialize(), because building the tables and labels reads rb; a German
		// locale, for example, loads "de.cynotia.util.Util_deu".
		setRessourceBundle(RESSOURCE_BUNDLE + "_"
				+ LocaleGlobal.getLocale().getISO3Language());
		initialize();
	}

	private void initialize() {
		setTitle(rb.getString(NAME + ".title"));
		setContentPane(getJContentPane());
		validate();
		ScreenUtil.center(this, 550, 500);
	}

	private JPanel jContentPane;

	private JButton jButtonExit;

	private SortableJTable jTableServer;

	private JScrollPane jScrollPaneServerTable;

	private JScrollPane jScrollPaneClientTable;

	private SortableJTable jTableClient;

	private JPanel jPanelAdd;

	private JTextField jTextFieldFrom;

	private JTextField jTextFieldTo;

	private JTextField jTextFieldHost;

	private JComboBox jComboBoxSource;

	private JComboBox jComboBoxClients;

	private JButton jButtonAdd;

	private JButton jButtonNames;

	private JPanel getJContentPane() {
		if (jContentPane == null) {
			// Three columns: the names button on the left, a growing middle and the exit button
			// right-aligned. Content sits on odd rows with gaps between them. Row 9 is the only
			// growing row, so the client table takes any extra height, while the server pane keeps
			// a fixed preferred height of 150.
			FormLayout layout = new FormLayout(
					"d, d:grow, r:d",
					"d, 3dlu, d, 3dlu, d, 3dlu, d, 3dlu, 100:grow, 3dlu, d, 3dlu, d, 5dlu, d");
			CellConstraints cc = new CellConstraints();
			PanelBuilder builder = new PanelBuilder(layout);

			builder.setDefaultDialogBorder();

			builder.addLabel(rb.getString(NAME + ".text"), cc.xyw(1, 1, 3));

			int row = 3;
			builder.addTitle(rb.getString(NAME + ".label.server"), cc.xyw(1,
					row, 3));
			row += 2;
			builder.add(getJScrollPaneServer(), cc.xyw(1, row, 3));

			row += 2;
			builder.addTitle(rb.getString(NAME + ".label.client"), cc.xyw(1,
					row, 3));
			row += 2;
			builder.add(getJScrollPaneClient(), cc.xyw(1, row, 3));

			// When not editable, rows 11 and 13 stay empty rather than being removed, so the
			// buttons still land on row 15.
			if (editable == true) {
				row += 2;
				builder.addTitle(rb.getString(NAME + ".label.add"), cc.xyw(1,
						row, 3));
				row += 2;
				builder.add(getJPanelAdd(), cc.xyw(1, row, 3));
			}

			// The buttons always use the last layout row
			row = 15;
			builder.add(getJButtonExit(), cc.xy(3, row));
			builder.add(getJButtonNames(), cc.xy(1, row));

			jContentPane = builder.getPanel();
		}
		return jContentPane;
	}

	private JPanel getJPanelAdd() {
		if (jPanelAdd == null) {
			// Odd columns hold client, from, to, host, source and the add button, with a header
			// label above each input.
			FormLayout layout = new FormLayout(
					"d, 3dlu, d:grow, 3dlu, d:grow, 3dlu, d:grow, 3dlu, d, 5dlu, d",
					"d, 3dlu, d");
			CellConstraints cc = new CellConstraints();
			PanelBuilder builder = new PanelBuilder(layout);

			int row = 1;
			builder.addLabel(rb.getString(NAME + ".table.title.client"), cc.xy(
					1, row));
			builder.addLabel(rb.getString(NAME + ".table.title.from"), cc.xy(3,
					row));
			builder.addLabel(rb.getString(NAME + ".table.title.to"), cc.xy(5,
					row));
			builder.addLabel(rb.getString(NAME + ".table.title.host"), cc.xy(7,
					row));
			builder.addLabel(rb.getString(NAME + ".table.title.source"), cc.xy(
					9, row));
			row += 2;

			builder.add(getJComboBoxClients(), cc.xy(1, row));
			builder.add(getJTextFieldFrom(), cc.xy(3, row));
			builder.add(getJTextFieldTo(), cc.xy(5, row));
			builder.add(getJTextFieldHost(), cc.xy(7, row));
			builder.add(getJComboBoxSource(), cc.xy(9, row));
			builder.add(getJButtonAdd(), cc.xy(11, row));

			jPanelAdd = builder.getPanel();
		}
		return jPanelAdd;
	}

	private JButton getJButtonAdd() {
		if (jButtonAdd == null) {
			jButtonAdd = new JButton(rb.getString(NAME + ".button.add"));
			jButtonAdd.setMnemonic(rb
					.getString(NAME + ".button.add.mnemonic").charAt(0));
			jButtonAdd.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					addNewEntry();
				}
			});

		}
		return jButtonAdd;
	}

	private void addNewEntry() {
		int from=0, to=0;
		try {
			// Any text that is not an integer, including an empty field, lands in the catch and
			// shows the range message.
			from = Integer.parseInt(getJTextFieldFrom().getText());
			to = Integer.parseInt(getJTextFieldTo().getText());
			// Rejects 0/0 explicitly, then any bound outside PORT_FROM..PORT_TO; e.g. 80..2000 is
			// refused, while 1024..65535 passes.
			if ((from==0 && to==0) || 
					from<PORT_FROM || from>PORT_TO || 
					to<PORT_FROM || to>PORT_TO)
				throw new NumberFormatException();
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(LocaleGlobal.getFrame(), 
					rb.getString(NAME + ".error.port.range"
							, String.valueOf(PORT_FROM), String.valueOf(PORT_TO)), 
					rb.getString(NAME + ".error.port.title"),
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		
		// Equal bounds are allowed; 5000..4000 is refused with the size message.
		if (from>to) {
			JOptionPane.showMessageDialog(LocaleGlobal.getFrame(), 
					rb.getString(NAME + ".error.port.size"), 
					rb.getString(NAME + ".error.port.title"),
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		
		String clientName;
		DeclarationLevel source;
		String host;

		// The combo is editable, so the item may be typed text or a Client constant;
		// Client.toString returns its name, so both yield the same scope segment.
		clientName = getJComboBoxClients().getSelectedItem().toString();
		source = (DeclarationLevel) getJComboBoxSource().getSelectedItem();
		host = getJTextFieldHost().getText();

		// HOST and CLIENT sources need a host, so an empty field aborts for them; GLOBAL and
		// CONTEXT entries are stored with the host segment UNKNOWN.
		if (host.equals("")) {
			if (source == DeclarationLevel.HOST
					|| source == DeclarationLevel.CLIENT) {
				JOptionPane.showMessageDialog(LocaleGlobal.getFrame(), 
						rb.getString(NAME + ".error.host.text"),
						rb.getString(NAME + ".error.host.title"),
						JOptionPane.INFORMATION_MESSAGE);
				return;
			} else
				host = UNKNOWN;
		}

		// Set Port Range for the new entry
		PortRangeHolder prh = new PortRangeHolder(from, to, host, source);
		// E.g. context "prod", host "pc1" and client Workbench give "SQS.prod.pc1.Workbench"; an
		// empty host with source CONTEXT gives "SQS.prod.UNKNOWN.Workbench".
		String scope = PRE + context + SCOPE_MARKER + host + SCOPE_MARKER
				+ clientName;
		// Always stored at CLIENT level; the level chosen in the source combo travels inside the
		// holder.
		if (serverManager.setPortRange(DeclarationLevel.CLIENT, scope, prh) == true)
			JOptionPane.showMessageDialog(LocaleGlobal.getFrame(), 
					rb.getString(NAME + ".creation.text.success"),
					rb.getString(NAME + ".creation.title"),
					JOptionPane.INFORMATION_MESSAGE);
		else
			JOptionPane.showMessageDialog(LocaleGlobal.getFrame(), 
					rb.getString(NAME + ".creation.text.error"),
					rb.getString(NAME + ".creation.title"),
					JOptionPane.INFORMATION_MESSAGE);

		// Both tables reload whether or not storing succeeded; the input fields keep their text.
		update();
	}

	private JTextField getJTextFieldFrom() {
		if (jTextFieldFrom == null) {
			jTextFieldFrom = new JTextField();
		}
		return jTextFieldFrom;
	}

	private JTextField getJTextFieldTo() {
		if (jTextFieldTo == null) {
			jTextFieldTo = new JTextField();
		}
		return jTextFieldTo;
	}

	private JTextField getJTextFieldHost() {
		if (jTextFieldHost == null) {
			jTextFieldHost = new JTextField();
		}
		return jTextFieldHost;
	}

	private JComboBox getJComboBoxSource() {
		if (jComboBoxSource == null) {
			// Offers all four client-side levels and preselects CLIENT, which requires a host to
			// be entered.
			ServerManager.DeclarationLevel[] range = { DeclarationLevel.GLOBAL,
					DeclarationLevel.CONTEXT, DeclarationLevel.HOST,
					DeclarationLevel.CLIENT };
			jComboBoxSource = new JComboBox<DeclarationLevel>(range);
			jComboBoxSource.setBackground(Color.white);
			jComboBoxSource.setSelectedItem(DeclarationLevel.CLIENT);
		}
		return jComboBoxSource;
	}

	private JComboBox getJComboBoxClients() {
		if (jComboBoxClients == null) {
			// Editable, so a client name outside the enum can be typed and becomes the last scope
			// segment.
			jComboBoxClients = new JComboBox(Client.values());
			jComboBoxClients.setBackground(Color.white);
			jComboBoxClients.setEditable(true);
		}
		return jComboBoxClients;
	}

	private JButton getJButtonExit() {
		if (jButtonExit == null) {
			jButtonExit = new JButton(rb.getString(NAME + ".button.exit"));
			jButtonExit.setMnemonic(rb.getString(
					NAME + ".button.exit.mnemonic").charAt(0));
			jButtonExit.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dispose();
				}
			});
		}
		return jButtonExit;
	}

	private JButton getJButtonNames() {
		if (jButtonNames == null) {
			jButtonNames = new JButton(rb.getString(NAME + ".button.names"));
			jButtonNames.setMnemonic(rb.getString(
					NAME + ".button.names.mnemonic").charAt(0));
			jButtonNames.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The names dialog gets the same connection, context and editable flag.
					new NameSettingsDialog(client, context, editable).setVisible(true);
				}
			});
		}
		return jButtonNames;
	}

	private JScrollPane getJScrollPaneServer() {
		if (jScrollPaneServerTable == null) {
			jScrollPaneServerTable = new JScrollPane();
			jScrollPaneServerTable.setViewportView(getJTableServer());
			jScrollPaneServerTable.getViewport().setBackground(Color.white);
			// Keeps the computed preferred width and fixes only the height at 150.
			Dimension dim = jScrollPaneServerTable.getPreferredSize();
			jScrollPaneServerTable.setPreferredSize(new Dimension(dim.width,
					150));
		}
		return jScrollPaneServerTable;
	}

	private JTable getJTableServer() {
		if (jTableServer == null) {
			jTableServer = new SortableJTable();
			// Column indexes below follow ServerTableModel.createColumnNames: 0 server, 1 from, 2
			// to, 3 source.
			jTableServer.setModel(new ServerTableModel(serverManager, editable));
			jTableServer.addMouseListenerToHeader();
			jTableServer.getTableHeader().addMouseListener(
					new ColumnFitAdapter());
			jTableServer.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// Server rows offer SERVER as the most specific level, in place of HOST and CLIENT.
			DeclarationLevel[] range = { DeclarationLevel.GLOBAL,
					DeclarationLevel.CONTEXT, DeclarationLevel.SERVER };
			JComboBox<DeclarationLevel> box = new JComboBox<DeclarationLevel>(range);
			TableColumn col = jTableServer.getColumnModel().getColumn(3);
			col.setCellEditor(new DefaultCellEditor(box));
			col.setCellRenderer(new TableSourceRenderer(range));

			// From and to each get their own PortCellEditor bound to this table, so each can read
			// the opposite bound in the same row.
			jTableServer.getColumnModel().getColumn(1).setCellEditor(
					new PortCellEditor(jTableServer));
			jTableServer.getColumnModel().getColumn(2).setCellEditor(
					new PortCellEditor(jTableServer));

			// Added after the model's constructor has already run update(), so the initial load
			// cannot trigger a write-back.
			ServerTableModelListener stml =
					new ServerTableModelListener(serverManager, context);
			jTableServer.getModel().addTableModelListener(stml);
		}
		return jTableServer;
	}

	private JScrollPane getJScrollPaneClient() {
		if (jScrollPaneClientTable == null) {
			jScrollPaneClientTable = new JScrollPane();
			jScrollPaneClientTable.setViewportView(getJTableClient());
			jScrollPaneClientTable.getViewport().setBackground(Color.white);
		}
		return jScrollPaneClientTable;
	}

	private JTable getJTableClient() {
		if (jTableClient == null) {
			jTableClient = new SortableJTable();
			jTableClient.setModel(new ClientTableModel(client, serverManager,
					context, editable));
			jTableClient.addMouseListenerToHeader();
			jTableClient.getTableHeader().addMouseListener(
					new ColumnFitAdapter());
			jTableClient.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			DeclarationLevel[] range = { DeclarationLevel.GLOBAL,
					DeclarationLevel.CONTEXT, DeclarationLevel.HOST,
					DeclarationLevel.CLIENT };
			JComboBox<DeclarationLevel> box = new JComboBox<DeclarationLevel>(range);
			// Source is column 4 here because column 3 holds the host.
			TableColumn col = jTableClient.getColumnModel().getColumn(4);
			col.setCellEditor(new DefaultCellEditor(box));
			col.setCellRenderer(new TableSourceRenderer(range));

			jTableClient.getColumnModel().getColumn(1).setCellEditor(
					new PortCellEditor(jTableClient));
			jTableClient.getColumnModel().getColumn(2).setCellEditor(
					new PortCellEditor(jTableClient));

			ClientTableModelListener ctml =
				new ClientTableModelListener(serverManager, context);
			jTableClient.getModel().addTableModelListener(ctml);
		}
		return jTableClient;

	}

	/**
	 * Reloads both tables from the ServerManager; called after every add and after every stored
	 * cell edit.
	 */
	private void update() {
		((GenericSortingTableModel) getJTableClient().getModel()).update();
		((GenericSortingTableModel) getJTableServer().getModel()).update();
	}

	// ============= TABLE MODELS ======================

	private static class ServerTableModel extends GenericSortingTableModel {

		private static final long serialVersionUID = 1L;

		/**
		 * Read on each update; the model never caches port ranges beyond its current rows.
		 */
		private final ServerManager serverManager;

		private final boolean editable;

		public ServerTableModel(ServerManager serverManager, boolean editable) {
			super();
			this.editable = editable;
			this.serverManager = serverManager;

			// Column names must exist before update() fills the rows.
			createColumnNames();

			update();
		}

		@SuppressWarnings("unchecked")
		protected void createColumnNames() {
			columnNames = new Vector();
			columnNames.add(rb.getString(NAME
					+ ".table.title.server"));
			columnNames.add(rb.getString(NAME
					+ ".table.title.from"));
			columnNames.add(rb
					.getString(NAME + ".table.title.to"));
			columnNames.add(rb
					.getString(NAME + ".table.title.source"));
		}

		@SuppressWarnings("unchecked")
		protected Vector<?> getTableRows() {
			Vector vector = new Vector();

			// One row per map entry; the map key becomes the non-editable first column.
			Map<String, ProcessEntry> processes = serverManager
					.getAllServerProcessesMap();

			Set<Map.Entry<String, ProcessEntry>> entrySet = processes.entrySet();
			Iterator<Map.Entry<String, ProcessEntry>> it = entrySet.iterator();
			while (it.hasNext()) {
				Vector row = new Vector();

				Map.Entry<String, ProcessEntry> me = it.next();
				// Each process is looked up at SERVER level.
				PortRangeHolder prh = serverManager.getPortRange(
						me.getValue(), DeclarationLevel.SERVER);

				row.add(me.getKey());
				int from = prh.getFrom();
				int to = prh.getTo();
				// 0/0 means no range is set; it is shown as "-", which PortCellEditor turns into 0
				// and ServerTableModelListener treats as absent.
				if (from == 0 && to == 0) {
					row.add(SPACE_ENTRY);
					row.add(SPACE_ENTRY);
				} else {
					row.add(from);
					row.add(to);
				}
				row.add(prh.getSource());

				vector.add(row);
			}

			return vector;
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			// The name column is never editable; the other columns are editable only when the
			// dialog is.
			return editable
					&& (column == 0) == false;
		};

	}

	private static class ClientTableModel extends GenericSortingTableModel {

		private static final long serialVersionUID = 1L;

		private final ServerManager serverManager;

		private final IOrbConnection client;

		private final String context;

		private final boolean editable;

		public ClientTableModel(IOrbConnection client,
				ServerManager serverManager, String context, boolean editable) {
			super();
			this.client = client;
			this.serverManager = serverManager;
			this.context = context;
			this.editable = editable;

			createColumnNames();

			update();
		}

		@SuppressWarnings("unchecked")
		protected void createColumnNames() {
			columnNames = new Vector();
			columnNames.add(rb.getString(NAME
					+ ".table.title.client"));
			columnNames.add(rb.getString(NAME
					+ ".table.title.from"));
			columnNames.add(rb.getString(NAME + ".table.title.to"));
			columnNames.add(rb.getString(NAME
					+ ".table.title.host"));
			columnNames.add(rb.getString(NAME
					+ ".table.title.source"));
		}

		@SuppressWarnings("unchecked")
		protected Vector<?> getTableRows() {

			Vector vector = new Vector();

			// Context wide entry (host and client UNKNOWN), shown for
			// all client types
			String scope = PRE + context;
			// Context-wide lookup key, e.g. "SQS.prod.UNKNOWN.UNKNOWN".
			PortRangeHolder prh = serverManager.getPortRange(scope + SCOPE_MARKER + UNKNOWN + SCOPE_MARKER + UNKNOWN, 
													DeclarationLevel.CLIENT);

			int from, to;
			// If either bound is non-zero, one row per Client constant is added with an empty
			// host, so all four rows show the same range.
			if (!(prh.getFrom() == 0 && prh.getTo() == 0)) {
				// Add scope client
				Client[] clients = Client.values();
				for (Client client : clients) {
					Vector row = new Vector();

					from = prh.getFrom();
					to = prh.getTo();

					row.add(client.getName());
					row.add(from);
					row.add(to);
					row.add("");
					row.add(prh.getSource());

					vector.add(row);
				}
			}

			IScopeManager manager = client.getScopeManager();

			Collection<String> servers = manager.getAllSubScopes(scope);
			for (String server : servers) {

				// Exclude Server
				boolean isServer = false;
				for (Server serv : Server.values()) {
					// A scope that ends in a known server executable name, optionally followed by
					// digits, is a server entry and is skipped; only the remaining scopes are
					// treated as hosts.
					if (server.matches("^.*" + serv.getExeName() + "\\d*\\d*$") == true) {
						isServer = true;
						break;
					}
				}
				if (isServer == true)
					continue;

				// Check host scope
				prh = serverManager.getPortRange(server + SCOPE_MARKER + UNKNOWN, DeclarationLevel.CLIENT);
				if (prh.getSource() == DeclarationLevel.HOST && (prh.getFrom() != 0
						|| prh.getTo() != 0)) {
					// Add scope client
					Client[] clients = Client.values();
					String host;
					for (Client client : clients) {
						Vector row = new Vector();

						from = prh.getFrom();
						to = prh.getTo();
						host = prh.getHost();

						row.add(client.getName());
						row.add(from);
						row.add(to);
						row.add(host);
						row.add(prh.getSource());

						vector.add(row);
					}
				}

				// Children of the host scope are single-client entries.
				Collection<String> scopeHosts = manager.getAllSubScopes(server);

				for (String scopeHost : scopeHosts) {

					// The text after the final "." becomes the row's client name, e.g.
					// "SQS.prod.pc1.Workbench" gives "Workbench".
					String host = scopeHost.substring(scopeHost
							.lastIndexOf(SCOPE_MARKER) + 1);
					prh = serverManager.getPortRange(scopeHost,
							DeclarationLevel.CLIENT);
					// Only entries that report CLIENT as their source and a non-zero bound are
					// listed here.
					if (prh.getSource() == DeclarationLevel.CLIENT
							&& (prh.getFrom() != 0 || prh.getTo() != 0)) {
						Vector row = new Vector();

						from = prh.getFrom();
						to = prh.getTo();

						row.add(host);
						row.add(from);
						row.add(to);
						row.add(prh.getHost());
						row.add(prh.getSource());

						vector.add(row);
					}
				}
			}

			return vector;
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return editable
					&& (column == 0) == false;
		};

	}

	// ================== TABLE LISTENERS AND EDITORS =======================

	private class ServerTableModelListener implements TableModelListener {

		private final ServerManager serverManager;

		private final String context;

		public ServerTableModelListener(ServerManager serverManager,
				String context) {
			super();
			this.context = context;
			this.serverManager = serverManager;
		}

		public void tableChanged(TableModelEvent e) {

			// Events that cover all columns or the header row carry -1 and are ignored, so only
			// single-cell changes are written back.
			int col = e.getColumn();
			int row = e.getFirstRow();

			if (col == -1 || row == -1)
				return;

			// An entry was modified -> store the new port range
			GenericDataTableModel model = (GenericDataTableModel) e.getSource();
			String server = (String) model.getValueAt(row, 0);
			DeclarationLevel source = (DeclarationLevel) model.getValueAt(row, 3);
			Object fromO = model.getValueAt(row, 1);
			// A "-" cell is not an Integer and counts as 1024; e.g. editing from to 1024 while to
			// still shows "-" stores 1024..1024.
			int from = 1024;
			if (fromO instanceof Integer)
				from = ((Integer) fromO).intValue();
			Object toO = model.getValueAt(row, 2);
			int to = 1024;
			if (toO instanceof Integer)
				to = ((Integer) toO).intValue();
			// With neither bound numeric there is nothing to store, so the table is only reloaded.
			if (!(fromO instanceof Integer) && !(toO instanceof Integer)) {
				update();
				return;
			}

			PortRangeHolder prh = new PortRangeHolder(from, to, source);

			// Server ranges are stored at SERVER level under "SQS.<context>.<server>".
			String key = PRE + context + SCOPE_MARKER + server;
			serverManager.setPortRange(DeclarationLevel.SERVER, key, prh);
			update();
		}
	}

	private class ClientTableModelListener implements TableModelListener {

		private final String context;

		private final ServerManager serverManager;

		public ClientTableModelListener(ServerManager serverManager,
				String context) {
			super();
			this.context = context;
			this.serverManager = serverManager;
		}

		public void tableChanged(TableModelEvent e) {

			int col = e.getColumn();
			int row = e.getFirstRow();

			if (col == -1 || row == -1)
				return;

			// An entry was modified -> store the new port range
			GenericDataTableModel model = (GenericDataTableModel) e.getSource();

			String client = (String) model.getValueAt(row, 0);
			// Client rows are only built from non-zero ranges, and PortCellEditor returns Integer,
			// so both bounds hold Integers here.
			int from = (Integer) model.getValueAt(row, 1);
			int to = (Integer) model.getValueAt(row, 2);
			String host = (String) model.getValueAt(row, 3);
			DeclarationLevel source = (DeclarationLevel) model.getValueAt(row, 4);

			// For HOST or CLIENT sources an empty host means the edit is not stored and no reload
			// happens; other sources use UNKNOWN as the host.
			if (host.equals("")
					&& (source == DeclarationLevel.HOST || source == DeclarationLevel.CLIENT))
				return;
			else
				host = host.equals("") ? UNKNOWN : host;

			// Set new entry
			String key = PRE + context + SCOPE_MARKER + host + SCOPE_MARKER
					+ client;
			PortRangeHolder prh = new PortRangeHolder(from, to, host, source);

			serverManager.setPortRange(DeclarationLevel.CLIENT, key, prh);

			update();
		}
	}

	private static class TableSourceRenderer implements TableCellRenderer {

		/**
		 * A single combo is reused to paint every cell of the column; editing goes through the
		 * separate DefaultCellEditor.
		 */
		private final JComboBox box;

		public TableSourceRenderer(Object[] range) {
			super();
			box = new JComboBox<Object>(range);
			box.setBackground(Color.white);
		}

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			// On null, the selection left over from the previously painted cell is shown.
			if (value != null)
				box.setSelectedItem(value);
			return box;
		}

	}

	private static class PortCellEditor extends AbstractCellEditor implements
			TableCellEditor {

		private static final long serialVersionUID = 1L;

		private final JTable table;

		private final JTextField textField;

		/**
		 * Remembered from getTableCellEditorComponent so stopCellEditing knows which bound is
		 * being edited and in which row.
		 */
		private int row;

		private int column;

		public PortCellEditor(JTable table) {
			super();
			this.table = table;
			textField = new JTextField();
		}

		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int column) {
			this.row = row;
			this.column = column;
			// "-" or null is shown as 0 so the user starts from a number.
			if (value == null || value.equals(SPACE_ENTRY))
				value = 0;
			textField.setText(value.toString());
			return textField;
		}

		public Object getCellEditorValue() {
			String value = textField.getText();
			// Empty or "-" becomes 0, which stopCellEditing then refuses as below PORT_FROM.
			if (value.equals("") || value.equals(SPACE_ENTRY))
				value = "0";
			try {
				Integer.parseInt(value);
			} catch (NumberFormatException e) {
				System.out.println("Bad port entry: " + e.getMessage());
				// Unparseable text yields 0 and meets the same refusal.
				return 0;
			}
			return Integer.valueOf(value);
		}

		@Override
		public boolean stopCellEditing() {

			// Holds the newly entered value, whichever column is being edited.
			int toVal = (Integer) getCellEditorValue();

			// Cancelling leaves the cell's old value; returning false reports that editing did not
			// stop normally.
			if (toVal < PORT_FROM || toVal > PORT_TO) {
				fireEditingCanceled();
				return false;
			}
			// When editing from, the to cell of the same row must not be smaller; "-" counts as
			// 1024, so from 2000 against to "-" is cancelled, while from 1500 against to 1500 is
			// accepted.
			if (this.column == 1) {
				Object o = table.getValueAt(row, 2);
				int fromVal = 1024;
				if (o instanceof Integer)
					fromVal = ((Integer) o).intValue();
				if (fromVal < toVal)
					fireEditingCanceled();
				else
					return super.stopCellEditing();
			} else if (this.column == 2) {
				// When editing to, the from cell must not be larger; e.g. to 3000 against from
				// 4000 is cancelled.
				Object o = table.getValueAt(row, 1);
				int fromVal = 1024;
				if (o instanceof Integer)
					fromVal = ((Integer) o).intValue();
				if (toVal < fromVal) {
					fireEditingCanceled();
				} else
					return super.stopCellEditing();
			} else {
				// The editor is only installed on columns 1 and 2, so any other column is
				// cancelled.
				assert false : "Wrong column";
				fireEditingCanceled();
			}
			return false;
		}

	}

	public enum Client {

		/**
		 * Each name is the client segment of a scope and the first-column text of client rows.
		 */
		CLIENT("GUIClient"), ADMINCLIENT("AdminClient"), TESTLOGEDITOR(
				"TestlogEditor"), WORKBENCH("Workbench");

		private String name;

		private Client(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
		
		/**
		 * Returns the name, so combo boxes show it and getSelectedItem().toString() yields it for
		 * scope keys.
		 */
		public String toString() {
			return name;
		}

	}

}
