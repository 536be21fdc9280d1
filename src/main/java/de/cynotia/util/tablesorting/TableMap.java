package de.cynotia.util.tablesorting;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * A table model that passes all calls on to the model it decorates and
 * forwards that model's change events to its own listeners. Subclasses
 * override the calls they want to change (e.g. a row order for sorting).
 */
public class TableMap extends AbstractTableModel implements TableModelListener
{
	private static final long serialVersionUID = 1L;

	/** The decorated model. */
	protected TableModel model;

	public TableModel getModel()
	{
		return model;
	}

	/**
	 * Decorates the model and listens to its changes.
	 * 
	 * @param pModel
	 *            the new model
	 */
	public void setModel(TableModel pModel)
	{
		if (model != null)
			model.removeTableModelListener(this);
		model = pModel;
		model.addTableModelListener(this);
	}

	public Object getValueAt(int aRow, int aColumn)
	{
		return model.getValueAt(aRow, aColumn);
	}

	public void setValueAt(Object aValue, int aRow, int aColumn)
	{
		model.setValueAt(aValue, aRow, aColumn);
	}

	public int getRowCount()
	{
		return (model == null) ? 0 : model.getRowCount();
	}

	public int getColumnCount()
	{
		return (model == null) ? 0 : model.getColumnCount();
	}

	public String getColumnName(int aColumn)
	{
		return model.getColumnName(aColumn);
	}

	public Class<?> getColumnClass(int aColumn)
	{
		return model.getColumnClass(aColumn);
	}

	public boolean isCellEditable(int row, int column)
	{
		return model.isCellEditable(row, column);
	}

	/**
	 * Forwards a change of the decorated model to the own listeners.
	 */
	public void tableChanged(TableModelEvent e)
	{
		fireTableChanged(e);
	}
}
