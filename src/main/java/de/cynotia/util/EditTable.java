package de.cynotia.util;

import de.cynotia.util.tablesorting.SQSSortableJTable;
import de.cynotia.util.tablesorting.SQSSortingTableModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.CellEditor;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Dialog to show and edit a table of parameter/value pairs.
 */
public class EditTable extends EscapeDlg {
	private static final long serialVersionUID = 8816041709073143622L;

	/**
	 * ressourceBundleName
	 */
	private final String ressourceBundleName = "de.cynotia.util.Util_" + LocaleGlobal.getLocale().getISO3Language();

	/**
	 * the resource bundle
	 */
	protected final ParameterResourceBundle rb = new ParameterResourceBundle(ressourceBundleName);

	/**
	 * This is the platform line separator, used between copied rows.
	 */
	private static final String sNewLine = System.getProperty("line.separator");

	/**
	 * These format codes are the values getOption may return to chooseCopyOptions.
	 */
	private static final int sCSVFormat = 0;

	private static final int sTabFormat = 1;

	private static final int sBlankFormat = 2;

	@SuppressWarnings("unused")
	private static final int sDefaultFormat = -1;

	/**
	 * Stores the content of the dialog table.
	 */
	private SQSSortableJTable mTable = null;
	/**
	 * Stores the initialized Map<String, String>.
	 */
	private Map<String, String> mInputMap = null;
	/**
	 * Reflects the initialized <parameter>, <value> data (to recognize a change on ok).
	 */
	private Map<String, String> mCopyMap = null;

	/**
	 * <code>mChanged</code> is the internal flag that indicates changed before/after
	 * the dialog user interaction.
	 * 
	 * It is set when the user confirms with ok and the data differs from the
	 * initial data.
	 */
	private boolean mChanged = false;

	/**
	 * <code>mReadOnly</code> indicates that the dialog is read only.
	 */
	private boolean mReadOnly;

	/** Last selected row in the table */
	private int mLastSelectedRow = -1;

	/**
	 * <code>mDontRemove</code> member is used to identify the (anticipated) selection
	 * event caused from 'insertEmptyRow()' call.
	 */
	protected boolean mDontRemove;

	protected ListSelectionListener mListSelectionListener = null;

	/**
	 * A synchronized Object to prevent parallel actions when moving through the table by
	 * mouse and keyboard at the same time.
	 */
	private final Object lockObject = new Object();

	/**
	 * The data model of the JTable.
	 */
	private EnvDataModel mEnvDataModel = null;

	private String mCRLF;

	private String mTAB;

	/**
	 * This is appended after the last copied cell instead of a row separator.
	 */
	private String mLastRow;

	public EditTable(final Frame aOwningFrame, final boolean aModal, final boolean aReadOnly,
			final String aSectionHeaderName, final TreeMap<String, String> aSectionValues) {

		super(aOwningFrame, aModal);

		setTitle(aSectionHeaderName);
		setLayout(new BorderLayout());

		// Save input data
		mReadOnly = aReadOnly;
		mInputMap = aSectionValues;
		// The snapshot is taken before any edit, so that OK can compare the result against it.
		// mInputMap is the caller's own map and is rewritten in place on OK.
		mCopyMap = new TreeMap<String, String>(aSectionValues);

		// Create headline 'Parameter', 'Value'
		// Create array with env. parameter names and values
		mTable = new SQSSortableJTable();
		mTable.setModel(new EnvDataModel(aSectionValues, mReadOnly));
		mEnvDataModel = (EnvDataModel) mTable.getModel();

		// only one row can be selected at a time
		mTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// Scroll pane for the show table
		final JScrollPane tableScrollPane = new JScrollPane(mTable);
		tableScrollPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		// Height is one header line plus up to 20 rows at 20 px each: 5 entries give 120 px, and
		// 30 entries are capped at 420 px.
		tableScrollPane.setPreferredSize(new Dimension(500, (1 + Math.min(aSectionValues.size(), 20)) * 20));
		tableScrollPane.setMinimumSize(tableScrollPane.getPreferredSize());
		mTable.getModel().addTableModelListener(new TableModelListener() {

			@Override
			public void tableChanged(final TableModelEvent e) {
				ColumnsAutoSizer.sizeColumnsToFit(mTable);
			}
		});

		mTable.setDefaultRenderer(String.class, new BoardTableCellRenderer());
		// A pending cell edit is committed when focus leaves the table, for example on clicking
		// OK, so the typed value is in the model when OK reads it.
		mTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

		// Insert a new empty line into the table - immediately for editing
		final JButton insertButton = new JButton(rb.getString("GeneralConstant.button.insert"));
		insertButton.setMnemonic(rb.getString("GeneralConstant.button.insert.mnemonic")
				.charAt(0));
		insertButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				// This is set before inserting, so that the selection event caused by the insert
				// does not remove the new empty row at once.
				mDontRemove = true;

				if (!mEnvDataModel.insertEmptyRow()) {
					System.out.println("Table has an empty row.");
				}
				// Now find the first empty field
				final int columnCount = 0;
				int rowCount = 0;
				while (rowCount < mEnvDataModel.getRowCount()) {
					if (((String) mEnvDataModel.getValueAt(rowCount, columnCount)).length() == 0) {
						break;
					}
					rowCount++;
				}

				// Select the empty row
				setSelection(rowCount);
			}
		});

		// Delete selected row from the table data model
		final JButton deleteButton = new JButton(rb.getString("GeneralConstant.button.delete"));
		deleteButton.setMnemonic(rb.getString("GeneralConstant.button.delete.mnemonic")
				.charAt(0));
		deleteButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				synchronized (lockObject) {
					System.out.println("Delete the selected row(" + mTable.getSelectedRow() + ")...");
					int selectedRow = mTable.getSelectedRow();
					if ((selectedRow < 0) || (selectedRow >= mTable.getRowCount())) {
						System.out.println("Not able to delete row '" + selectedRow + "'.");
						return;
					}

					// Prompt for confirmation
					final String key = (String) mTable.getValueAt(selectedRow, mEnvDataModel.ParamCol);
					// A row without a key is removed without asking.
					if (key.length() == 0) {
						mEnvDataModel.removeRow(selectedRow);
						// The index steps back so that it stays in range after removing the last
						// row. If the table becomes empty, it ends at -1 and setSelection does
						// nothing.
						while (selectedRow >= mTable.getRowCount()) {
							selectedRow--;
						}
						setSelection(selectedRow);
					} else {
						final int confirmation = JOptionPane.showConfirmDialog(null,
								rb.getString("EditTable.accept.remove.row", key),
								rb.getString("EditTable.accept.remove.row.title"), JOptionPane.YES_NO_OPTION);

						if (confirmation == JOptionPane.YES_OPTION) {
							// Remove the selected entry from the table and set
							// selectionstart
							// on an OK place
							mEnvDataModel.removeRow(selectedRow);
							while (selectedRow >= mTable.getRowCount()) {
								selectedRow--;
							}
							setSelection(selectedRow);
						}
					}

				}
			}
		});

		// On pressing 'OK' save the data into the table
		final JButton okButton = new JButton(rb.getString("GeneralConstant.button.ok"));
		okButton.setMnemonic(rb.getString("GeneralConstant.button.ok.mnemonic").charAt(0));
		okButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				// Update the initial table with changed data from
				// the dialog table
				mInputMap.clear();
				for (int entry = 0; entry < mTable.getRowCount(); entry++) {
					final String rowKey = (String) mTable.getValueAt(entry, mEnvDataModel.ParamCol);
					final String rowValue = (String) mTable.getValueAt(entry, mEnvDataModel.ValueCol);
					if ("".equals(rowKey) && "".equals(rowValue)) {
						continue;
					}
					mInputMap.put(rowKey, rowValue);
				}
				// Also provide a 'hasChanged' information
				mChanged = (mCopyMap.size() != mInputMap.size());

				if (!mChanged) {
					for (Map.Entry<String, String> entry : mInputMap.entrySet()) {
						if (!mCopyMap.containsKey(entry.getKey())) {
							mChanged = true;
							break;
						}
						if (!mCopyMap.get(entry.getKey()).equals(entry.getValue())) {
							mChanged = true;
							break;
						}
					}
				}

				// Leave the dialog
				if (mChanged) {
					setVisible(false);
				} else {
					dispose();
				}
			}
		});
		final JButton cancelButton = new JButton((!mReadOnly) ? rb.getString("GeneralConstant.button.cancel") : rb
				.getString("GeneralConstant.button.close"));
		cancelButton.setMnemonic((!mReadOnly) ? rb
				.getString("GeneralConstant.button.cancel.mnemonic").charAt(0) : rb.getString(
				"GeneralConstant.button.close.mnemonic").charAt(0));
		cancelButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				dispose();
			}
		});

		// Auto sizing
		addComponentListener(new ComponentAdapter() {

			@Override
			public void componentResized(final ComponentEvent pEvt) {
				autoSizeTable();
			}
		});

		// Selection Listener
		final ListSelectionListener selectionListener = new ListSelectionListener() {

			@Override
			public void valueChanged(final ListSelectionEvent event) {
				synchronized (lockObject) {
					// Only the final selection is handled, not the intermediate events.
					if (((ListSelectionModel) event.getSource()).getValueIsAdjusting()) {
						return;
					}

					// The selection change caused by inserting an empty row
					// is no regular selection change and must not remove
					// the empty row again
					if (mDontRemove) {
						System.out.println("Listener wird nicht ausgeführt: selected Row: " + mTable.getSelectedRow()
								+ " last Row: " + mLastSelectedRow);
						mDontRemove = false;
						return;
					}

					// Get the current selection
					int currentRow = mTable.getSelectedRow();
					deleteButton.setEnabled(currentRow >= 0);

					// Center selection - if last selection not available
					if ((mLastSelectedRow < 0) && (currentRow >= 0)) {
						mLastSelectedRow = currentRow;
					}

					// Remove the previously selected row, if it is totally
					// empty
					final int removedRow = checkForEmptyRows(mLastSelectedRow);
					// Removing a row above the current one shifts it up by one. For example, if
					// last is 2 (removed) and current is 4, the new current row is 3.
					if ((removedRow >= 0) && (removedRow < currentRow)) {
						currentRow--;
					}

					// Do the selection
					setSelection(currentRow);

					// The selection my have been changed in the meantime - take
					// the current one as last selected one
					currentRow = mTable.getSelectedRow();
					deleteButton.setEnabled(currentRow >= 0);
					System.out.print("Cell selection changed: " + currentRow + " (" + mLastSelectedRow + "): ");
					if ((currentRow < 0) || (currentRow >= mTable.getRowCount())) {
						System.out.println("no row selected.");
					} else {
						System.out.println("'" + mTable.getValueAt(currentRow, mEnvDataModel.ParamCol).toString()
								+ "', '" + mTable.getValueAt(currentRow, mEnvDataModel.ValueCol).toString() + "'");
					}

					if (currentRow >= 0) {
						mLastSelectedRow = currentRow;
					}
				}
			}
		};
		final ListSelectionModel rowSelectionModel = mTable.getSelectionModel();
		rowSelectionModel.addListSelectionListener(selectionListener);

		// Add a mouse listener to the table
		mTable.addMouseListener(new java.awt.event.MouseAdapter() {

			@Override
			public void mousePressed(final MouseEvent anEvent) {
				maybeShowPopup(anEvent);
			}

			@Override
			public void mouseReleased(final MouseEvent anEvent) {
				maybeShowPopup(anEvent);
			}

			private void maybeShowPopup(final MouseEvent anEvent) {
				if (anEvent.isPopupTrigger()) {
					if (mTable.isEnabled()) {
						final Point p = new Point(anEvent.getX(), anEvent.getY());
						final int curColumn = mTable.columnAtPoint(p);
						final int curRow = mTable.rowAtPoint(p);
						final int colIndex = mTable.getColumn(mTable.getColumnName(curColumn)).getModelIndex();
						if ((curRow < 0) || (curRow >= mTable.getRowCount())) {
							return;
						}
						// The edit in progress is discarded, so the menu actions work on stored
						// values only.
						cancelCellEditing();
						final JPopupMenu popup = createTableContextMenu(mTable, curRow, colIndex);
						if ((popup != null) && (popup.getComponentCount() > 0)) {
							popup.show(mTable, p.x, p.y);
						}
					}
				}
			}

			@Override
			public void mouseClicked(final MouseEvent anEvent) {
				if (anEvent.getClickCount() > 1) {
					System.out.println("Doppelklick - " + getName() + ": " + anEvent.getClickCount());
					// The popup still appears only when this event is a popup trigger.
					maybeShowPopup(anEvent);
				}
				// A click commits any cell edit in progress.
				if (mTable.isEditing()) {
					mTable.getCellEditor().stopCellEditing();
				}

			}

			private void cancelCellEditing() {
				final CellEditor cfe = mTable.getCellEditor();
				if (cfe != null) {
					cfe.cancelCellEditing();
				}
			}
		});

		// Set up the layout for the buttons
		final JPanel buttonFrame = new JPanel();
		buttonFrame.setLayout(new GridBagLayout());
		buttonFrame.setBorder(new EmptyBorder(5, 5, 5, 5));
		final GridBagConstraints buttonLayoutConstraints = new GridBagConstraints();

		buttonLayoutConstraints.fill = GridBagConstraints.HORIZONTAL;
		buttonLayoutConstraints.insets = new Insets(5, 5, 5, 5);
		buttonLayoutConstraints.gridx = 0;
		buttonLayoutConstraints.gridy = 0;
		if (!mReadOnly) {
			buttonFrame.add(okButton, buttonLayoutConstraints);
			buttonLayoutConstraints.gridy++;
			buttonFrame.add(cancelButton, buttonLayoutConstraints);
			buttonLayoutConstraints.gridy++;
			buttonFrame.add(insertButton, buttonLayoutConstraints);
			buttonLayoutConstraints.gridy++;
			buttonFrame.add(deleteButton, buttonLayoutConstraints);
		} else {
			buttonFrame.add(cancelButton, buttonLayoutConstraints);
		}
		// Add the scroll table and the buttons to the dialog
		add(tableScrollPane, BorderLayout.CENTER);
		if (!mReadOnly) {
			add(buttonFrame, BorderLayout.EAST);
			getRootPane().setDefaultButton(okButton);
		} else {
			add(buttonFrame, BorderLayout.SOUTH);
			getRootPane().setDefaultButton(cancelButton);
		}
		pack();

		// The dialog cannot be shrunk below its initial packed layout.
		setMinimumSize(getSize());

		pack();

		// In read-only mode no row is highlighted. Otherwise the first row is preselected.
		if (mReadOnly) {
			mTable.setRowSelectionAllowed(false);
		} else {
			if (mTable.getRowCount() > 0) {
				setSelection(0);
			}
		}

		ScreenUtil.center(this, getWidth(), getHeight());

		// Everything must be set up before this call. For a modal dialog it returns only after the
		// dialog is closed, so the caller reads hasChanged() once the constructor returns.
		setVisible(true);

	}

	/**
	 * Returns the saved modification status.
	 * 
	 * @return whether data has changed in the dialog
	 */
	public boolean hasChanged() {
		return mChanged;
	}

	/**
	 * Adjust the columns in the table.
	 */
	public void autoSizeTable() {
		ColumnsAutoSizer.sizeColumnsToFit(mTable, 10);
	}

	/**
	 * The table has to be checked after changing the selection. If a row has no entry
	 * anymore (both columns), the row is removed.
	 * 
	 * @param aLastSelectedRow
	 *            the last selected row in the table
	 * @return the index of the removed row, or -1 if no row was removed
	 */
	public int checkForEmptyRows(final int aLastSelectedRow) {
		int removedRow = -1;

		// If selected and not current row is empty - remove it
		if (!mDontRemove) {
			// Only a row other than the selected one is removed, and only if both of its cells are
			// empty. An index of -1 or one out of range is never removed, because isEmpty returns
			// false for it.
			if (aLastSelectedRow != mTable.getSelectedRow()) {
				if (mEnvDataModel.isEmpty(aLastSelectedRow)) {
					mEnvDataModel.removeRow(aLastSelectedRow);
					removedRow = aLastSelectedRow;
				}
			}
		}
		// Don't continue to remove
		mDontRemove = false;
		return removedRow;

	}

	/**
	 * Select the given row, on the 'Parameter' cell if it is empty, else on the
	 * 'Value' cell. If row is to big select the last row in the table.
	 */
	private void setSelection(final int aRowNumber) {
		// empty table
		if (mTable.getRowCount() == 0) {
			return;
		}
		final int startSelection = mTable.getSelectedRow();

		final int rowSelection = aRowNumber;
		int stopSelection = rowSelection;
		// The index is clamped into the table. With 5 rows, 7 becomes 4 and -1 becomes 0.
		if (stopSelection < 0) {
			stopSelection = 0;
		}
		if (stopSelection >= mTable.getRowCount()) {
			stopSelection = mTable.getRowCount() - 1;
		}

		// Selection is ok - otherwise the last one was selected.
		mLastSelectedRow = stopSelection;
		mTable.setRowSelectionAllowed(true);
		mTable.setRowSelectionInterval(stopSelection, stopSelection);

		mTable.setCellSelectionEnabled(true);

		int indexColumSelection;
		// The caret is placed on Parameter only while the key is empty, because only then is that
		// cell editable. Otherwise it goes to Value.
		if ((mTable.getValueAt(stopSelection, mEnvDataModel.ParamCol) == null)
				|| (((String) mTable.getValueAt(stopSelection, mEnvDataModel.ParamCol)).isEmpty())) {
			// catch a none parameter definition in the first row
			indexColumSelection = mEnvDataModel.ParamCol;
		} else {
			indexColumSelection = mEnvDataModel.ValueCol;
		}

		mTable.changeSelection(stopSelection, indexColumSelection, false, false);
		mTable.requestFocus();
		System.out.println("setSelection(" + aRowNumber + "): " + mTable.getSelectedRow() + " Startselektion: "
				+ startSelection);
	}

	/**
	 * This method writes a string to the system clipboard.
	 * 
	 * @param aString
	 *            A string to copy to the clipboard
	 */
	protected void setClipboard(final String aString) {
		final StringSelection stringSelection = new StringSelection(aString);
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(stringSelection, null);
	}

	/**
	 * This method returns the string content of the clipboard, or an empty string.
	 * 
	 * @return the string content of the clipboard, or an empty string
	 */
	protected String getClipboard() {

		final Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);

		// The first flavor whose data is a String wins. A failing flavor is logged and the next
		// one is tried. If none yields a String, the result is "".
		for (final DataFlavor df : t.getTransferDataFlavors()) {
			Object sf = null;

			try {
				sf = t.getTransferData(df);
			} catch (final UnsupportedFlavorException e) {
				System.out.println("Failed to get clipboard content: " + e.getLocalizedMessage());
			} catch (final IOException e) {
				System.out.println("Failed to get clipboard content: " + e.getLocalizedMessage());
			}

			if (sf instanceof String) {
				return (String) sf;
			}
		}

		return "";
	}

	private JPopupMenu createTableContextMenu(final SQSSortableJTable table, final int row, final int col) {
		final JPopupMenu popupMenu = new JPopupMenu();

		final JMenuItem copyAll = new JMenuItem();
		copyAll.setText(rb.getString("ClipBoard.context.menu.copyAll"));
		copyAll.setName("copyAll");
		copyAll.setEnabled(true);
		copyAll.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				// This must run first, because it sets the separators that getTableAsString
				// appends.
				chooseCopyOptions(false);
				setClipboard(getTableAsString(0, mTable.getRowCount(), 0, mTable.getColumnCount()));
			}
		});
		popupMenu.add(copyAll);

		return popupMenu;
	}

	/**
	 * This method creates a string from a definite part of a table that can be inserted
	 * easily into an edit program. In this case an option should be set also.
	 * 
	 * @param aFirstSelectedRow
	 *            the index used for the first selected row in the table
	 * @param aLastSelectedRow
	 *            the index used for the last selected row in the table
	 * @param aFirstSelectedColumn
	 *            the index used for the first selected column in the table
	 * @param aLastSelectedColumn
	 *            the index used for the last selected column in the table
	 * @return the string representation of the selected region of the table
	 */
	protected String getTableAsString(final int aFirstSelectedRow, final int aLastSelectedRow,
			final int aFirstSelectedColumn, final int aLastSelectedColumn) {
		String result;
		result = "";

		// The end indices are exclusive. With CSV, rows (a,1) and (b,2) give "a;1;" + newline +
		// "b;2;". With tabs they give "a\t1" + newline + "b\t2".
		for (int i = aFirstSelectedRow; i < aLastSelectedRow; i++) {
			for (int k = aFirstSelectedColumn; k < aLastSelectedColumn; k++) {
				result += (String) mTable.getValueAt(i, k);
				if (k + 1 == aLastSelectedColumn) {
					if (i + 1 == aLastSelectedRow) {

						result += mLastRow;
					} else {
						result += mCRLF;
					}
				} else {
					result += mTAB;
				}

			}
		}
		return result;
	}

	/**
	 * Initalizes the aspect of the formatting options
	 * 
	 * @param defalt
	 *            whether the tab format is used without choosing an option
	 */
	protected void chooseCopyOptions(final boolean defalt) {
		// The tab format is the base case. CSV and blank formats only override parts of it.
		mCRLF = sNewLine;
		mTAB = "\t";
		mLastRow = "";
		if (defalt) {
			return;
		}
		// getOption always returns sCSVFormat here, so a non-default copy always uses CSV.
		final int options = getOption(this);
		switch (options) {
		case sCSVFormat:
			mTAB = ";";
			mCRLF = ";" + sNewLine;
			mLastRow = ";";
			break;
		case sTabFormat:
			break;
		case sBlankFormat:
			mTAB = " ";
			break;
		default:
			break;
		}
	}

	private int getOption(final @SuppressWarnings("unused") EscapeDlg aOwner) {
		return sCSVFormat;
	}

	/**
	 * Renderer for the table cells
	 */
	class BoardTableCellRenderer extends DefaultTableCellRenderer {

		private static final long serialVersionUID = 1L;

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent
		 * (javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
		 */
		@Override
		public Component getTableCellRendererComponent(final JTable aTable, final Object aValue,
				final boolean aIsSelected, final boolean aHasFocus, final int aRow, final int aColumn) {
			// Get any standard style information
			super.getTableCellRendererComponent(aTable, aValue, aIsSelected, aHasFocus, aRow, aColumn);

			// Set the style
			setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
			// Read-only cells take the header colour to show they cannot be edited.
			if (mReadOnly) {
				setBackground(mTable.getTableHeader().getBackground());
			}

			return this;
		}
	}

	/**
	 * Table model for data of environment parameters
	 */
	private class EnvDataModel extends SQSSortingTableModel {

		private static final long serialVersionUID = 1L;

		/**
		 * This resolves to "EnvDataModel", so the column titles use the keys
		 * "EnvDataModel.parameter" and "EnvDataModel.value".
		 */
		private final String rbPrefix = getClass().getSimpleName();

		/** Parameter Column Number */
		protected final int ParamCol = 0;

		/** Value Column Number */
		protected final int ValueCol = 1;

		/** Column count */
		protected final int ColCount = 2;

		/** synchronized object - for manipulating operations on the table */
		private final Object lockOperation = new Object();

		/** Map with parameters and values */
		private Map<String, String> data = null;

		private boolean mReadOnly;

		/**
		 * A simple constructor
		 * 
		 * @param aEnvMap
		 *            holds the parameters and values into a mapping parameter: value
		 * @param aReadOnly
		 *            whether the cells can't be edited
		 */
		public EnvDataModel(final TreeMap<String, String> aEnvMap, final boolean aReadOnly) {
			// The model keeps the caller's map itself. The rows are copies of its entries in the
			// map's sorted key order, so later cell edits change the rows, not the map.
			data = aEnvMap;
			// Add environment variables to columns
			for (final Map.Entry<String, String> entry : data.entrySet()) {
				addRow(new Vector<String>(Arrays.asList(new String[] { entry.getKey(), entry.getValue(), })));
			}
			mReadOnly = aReadOnly;
		}

		@Override
		public String getColumnName(final int column) {
			if (column == ParamCol) {
				return rb.getString(rbPrefix + ".parameter");
			} else {
				return rb.getString(rbPrefix + ".value");
			}
		}

		@Override
		public Class<?> getColumnClass(final int col) {
			return String.class;
		}

		@Override
		public int getColumnCount() {
			return ColCount;
		}

		/**
		 * Nothing can be edited in read only mode, a 'Parameter' cell only while it is
		 * empty.
		 * 
		 * @see javax.swing.table.TableModel#isCellEditable(int, int)
		 */
		@Override
		public boolean isCellEditable(final int row, final int col) {
			String parameter = "";

			if (col == ParamCol) {
				parameter = (String) getValueAt(row, col);
			}

			// A key can be typed only while its cell is empty. Once a non-empty key is stored it
			// stays fixed, while the value stays editable unless the model is read-only.
			return (!mReadOnly && ((col != ParamCol) || (parameter.length() == 0)));
		}

		/**
		 * Checks if a line is empty (all content columns have a zero String lenght.)
		 * 
		 * @param aRow
		 *            The number of the row which should be checked
		 * @return - true: the row has no data in both columns - false: one or both
		 *         columns have data
		 */
		public boolean isEmpty(final int aRow) {
			boolean bIsEmpty;
			String s;

			// Empty row?
			if ((aRow >= 0) && (aRow < getRowCount())) {
				bIsEmpty = true;
				for (int i = 0; i < getColumnCount(); i++) {
					s = (String) getValueAt(aRow, i);
					// A null cell counts as not empty, so such a row is never auto-removed.
					bIsEmpty &= ((s != null) && (s.length() == 0));
				}
			} else {
				// An index out of range is reported as not empty, so callers passing -1 remove
				// nothing.
				bIsEmpty = false;
			}
			return bIsEmpty;
		}

		@Override
		protected Vector<?> getTableRows() {
			// These rows come from the map, not from the current table rows, so unsaved edits are
			// not part of them.
			final Vector<Vector<String>> vecData = new Vector<Vector<String>>();

			for (final String dataKey : data.keySet()) {

				final Vector<String> rowData = new Vector<String>();
				rowData.setSize(getColumnCount());
				rowData.set(ParamCol, dataKey);
				rowData.set(ValueCol, data.get(dataKey));
				vecData.add(rowData);
			}
			return vecData;
		}

		@Override
		protected void createColumnNames() {
			columnNames = new Vector<>(getColumnCount());
			columnNames.add(getColumnName(ParamCol));
			columnNames.add(getColumnName(ValueCol));
		}

		/**
		 * Remove a line from the table data model.
		 * 
		 * @param aSelectedRow
		 *            The number of the line which should be deleted
		 */
		@Override
		public void removeRow(final int aSelectedRow) {

			synchronized (lockOperation) {

				final int selectedRowInTable = aSelectedRow;

				// Is the selected row in the table range
				if ((selectedRowInTable < 0) || (selectedRowInTable >= getRowCount())) {
					return;
				}
				// Callers pass view indices of a sortable table, so the index is converted before
				// touching dataVector.
				final int selectedRow = mTable.convertRowIndexToModel(selectedRowInTable);
				final String key = (String) getValueAt(selectedRow, ParamCol);
				final String value = (String) getValueAt(selectedRow, ValueCol);

				dataVector.remove(selectedRow);

				System.out.println("Remove row " + selectedRow + ": '" + key + "', '" + value + "'");
				// A full data change also makes the JTable clear its selection, which is why
				// callers select a row again afterwards.
				fireTableDataChanged();
			}
		}

		/**
		 * Open a new empty line in the table. If a Line is already empty, a new one isn't
		 * inserted
		 * 
		 * @return - true: a line was inserted - false: nothing was inserted
		 */
		public boolean insertEmptyRow() {

			// At most one fully empty row exists at a time. If one is already present, nothing is
			// added and false is returned.
			synchronized (lockOperation) {

				// Is there an empty line?
				int row = 0;
				while (row < getRowCount()) {
					if (isEmpty(row)) {
						// Line found!
						break;
					}
					row++;
				}

				// No empty line found
				if (row >= getRowCount()) {
					addRow(new Vector<String>(Arrays.asList(new String[] { "", "" })));
					System.out.println("Empty row was inserted!");
					fireTableDataChanged();
					return true;
				} else {
					return false;
				}
			}
		}
	}
}
