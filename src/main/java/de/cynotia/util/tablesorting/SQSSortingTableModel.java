package de.cynotia.util.tablesorting;

import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

/**
 * Diese Klasse als abstrakte Basisklasse für Tabellenmodelle benutzen, bei der
 * das Datenmodell sortiert werden kann
 */
public abstract class SQSSortingTableModel extends DefaultTableModel implements TableModelListener {
	
	private static final long serialVersionUID = 1L;
	protected Vector<String> columnNames;
	protected Class<?>[] columnTypes;
	protected boolean[] isEditable;
	
	/**
	 * update() assigns this vector directly as the row data and then fires a full data change.
	 */
	protected abstract Vector<?> getTableRows();
	
	/**
	 * columnNames must be filled before the model is used, since the column count and names read
	 * it.
	 */
	protected abstract void createColumnNames();
	
	public void update() {
		dataVector = getTableRows();
		fireTableDataChanged();
	}
	
	
	@Override
	public String getColumnName(int column) {
		return columnNames.get(column);
	}
	
	@Override
	public int getColumnCount() {
		return columnNames.size();
	}
	
	@Override
	public void tableChanged(TableModelEvent e) {
		// Forwards events from a wrapped model to this model's own listeners.
		fireTableChanged(e);
	}
	
	/**
	 * Wenn eine Spalte nicht editierbar sein darf muss das Boolean Flag im
	 * Array auf false gesetzt sein.
	 */
	@Override
	public boolean isCellEditable(int row, int column) {
		// A missing array or an out-of-range column means the cell is not editable.
		if (isEditable == null || column >= isEditable.length || column < 0) {
			return false;
		} else {
			return isEditable[column];
		}
	}
}
