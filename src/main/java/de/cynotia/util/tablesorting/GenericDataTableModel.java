package de.cynotia.util.tablesorting;

import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

/**
 * Diese Klasse ist ein Table-Model fuer JTables. Die Daten und Spaltennamen
 * werden ueber Vectoren gesetzt. Dabei enthält rowData Vectoren. Diese
 * enthalten je zeile die dazugehoerigen zellen.
 */
public class GenericDataTableModel extends AbstractTableModel
{

	private static final long serialVersionUID = 1L;

	private Vector<?> rowData;

	/**
	 * Shallow copies kept only to compare sizes against the live vectors.
	 */
	private Vector<?> oldRowData;

	protected Vector<?> columnNames;

	private Vector<?> oldColumnsNames;

	/**
	 * Der Konstruktor setzt die daten und ueberprueft, ob sie vorhanden sind.
	 * 
	 * @param pRowData
	 *            die zellen daten
	 * @param pColNames
	 *            die spaltennamen
	 * @throws InvalidDataException
	 *             wenn zeilendaten oder spaltennamen fehlen
	 */
	public GenericDataTableModel(Vector<?> pRowData, Vector<?> pColNames) throws InvalidDataException
	{

		if (pRowData == null)
		{
			throw new InvalidDataException("fehlende Zeilendaten");
		}

		if (pColNames == null)
		{
			throw new InvalidDataException("fehlende Spaltennamen");
		}

		rowData = pRowData;
		// The caller's vectors are kept by reference, so outside changes show through. The clones
		// only record the sizes seen so far.
		oldRowData = (Vector<?>) rowData.clone();
		columnNames = pColNames;
		oldColumnsNames = (Vector<?>) columnNames.clone();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	@Override
	public int getRowCount()
	{
		checkChanges();
		return rowData.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	@Override
	public int getColumnCount()
	{
		checkChanges();
		return columnNames.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	@Override
	public Object getValueAt(int row, int column)
	{
		checkChanges();
		// Every row element must be a Vector, otherwise the cast fails.
		return ((Vector<?>) rowData.elementAt(row)).elementAt(column);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.AbstractTableModel#setValueAt(java.lang.Object,
	 *      int, int)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void setValueAt(Object aValue, int row, int column)
	{

		((Vector<Object>) rowData.elementAt(row)).setElementAt(aValue, column);
		// Writes directly and fires a single-cell event regardless of isCellEditable. No size
		// check is done here.
		fireTableChanged(new TableModelEvent(this, row, row, column));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.AbstractTableModel#getColumnName(int)
	 */
	@Override
	public String getColumnName(int column)
	{
		checkChanges();
		// Each column name must be non-null because toString is called on it.
		return columnNames.elementAt(column).toString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableModel#getColumnClass(int)
	 */
	@Override
	public Class<? extends Object> getColumnClass(int column)
	{
		checkChanges();
		// With no rows the class is Object. Otherwise only row 0 decides the column class, and a
		// null there also gives Object.
		if (rowData.size() == 0)
		{
			return (new Object()).getClass();
		}
		else
		{
			Object value = getValueAt(0, column);
			return value == null ? Object.class : value.getClass();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableModel#isCellEditable(int, int)
	 */
	@Override
	public boolean isCellEditable(int row, int column)
	{
		return false;
	}

	/**
	 * Diese Methode ueberprueft Aenderungen der uebergebenen daten und informiert
	 * entsprechend den listener.
	 */
	private void checkChanges()
	{
		// Only size changes are detected. Content changed in place with the same size fires no
		// event. Listeners learn of changes lazily, on the next read.
		if (oldRowData.size() != rowData.size())
		{
			// The snapshot is updated before firing, so a listener that reads back sees equal
			// sizes and does not trigger another event.
			oldRowData = (Vector<?>) rowData.clone();
			fireTableChanged(new TableModelEvent(this));
		}
		if (oldColumnsNames.size() != columnNames.size())
		{
			oldColumnsNames = (Vector<?>) columnNames.clone();
			fireTableChanged(new TableModelEvent(this));
		}
	}
}
