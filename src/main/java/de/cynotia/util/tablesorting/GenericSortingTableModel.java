package de.cynotia.util.tablesorting;

import java.util.Date;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

/**
 * This sorter uses an array of indexes to access the underlying data of the
 * model. It is created with a model as a parameter, and gets informed of all
 * data changes to this model by being registering as a listener to it. It is
 * itself a model that acts as intermediate. By reallocateIndexes, it
 * provides space for as many indexes as it gets rows.
 *
 * <p>
 * On every update, a new {@link GenericDataTableModel} is created from the rows
 * returned by {@link #getTableRows()} and the column names and set as model.
 * Thus subclasses of this class need to implement a {@link #createColumnNames()}
 * and a {@link #getTableRows()} method.
 */
public abstract class GenericSortingTableModel extends TableMap
{

	private static final long serialVersionUID = 1L;

	/** The ordering of the rows after they have been sorted. */
	protected int[] indexes;

	/** The previously sorted column. */
	protected int lastColumn;

	/** The actually sorted column. */
	protected int sortingColumn;

	/** Is <code>sortingColumn</code> sorted ascending or descending. */
	protected boolean ascending;

	/** Is there a sorting already done at all. */
	protected boolean sorting;

	/**
	 * This column names vector will be used to compute the number of columns
	 * and the column names for a new model on every update of this model.
	 */
	protected Vector<String> columnNames;

	/**
	 * A vector with the number of all hidden columns.
	 */
	// case only hide columns without remove of displayed columns
	protected Vector<Integer> hiddenColumns = null;
	
	/**
	 * Hide a column of the model. No remove. 
	 * After hide this column is not included of the different to model indices.
	 * @param pNumber the column number to hide
	 */
	// case only hide columns without remove of displayed columns
	public void hideColumn(int pNumber)
	{
		// Holds model column numbers. Duplicates are ignored, and a structure event makes the
		// table rebuild its columns.
		if (!hiddenColumns.contains(pNumber))
		{
			hiddenColumns.add(pNumber);
			fireTableStructureChanged();
		}
	}
	/**
	 * Unhide a column of the model. 
	 * After unhide this column is included of the different to model indices.
	 * @param pNumber the column number to unhide
	 */
	// case only hide columns without remove of displayed columns
	public void unhideColumn(int pNumber)
	{
		if (hiddenColumns.contains(pNumber))
		{
			// Integer.valueOf is needed because remove(int) would remove by position rather than
			// by value.
			hiddenColumns.remove(Integer.valueOf(pNumber));
			fireTableStructureChanged();
		}
	}
	/**
	 * This method need to create and return the rows of the new model to fill it
	 * afterwards with this rows.
	 * 
	 * @return the new filled rows data
	 */
	protected abstract Vector<?> getTableRows();

	/**
	 * this method has to create the new table columns names availabel for the
	 * model after a change
	 */
	protected abstract void createColumnNames();

	/**
	 * this method transform the index out of the view model to the internal
	 * models index.
	 * 
	 * @param row
	 *            index in the view model.
	 * @return index in the internal model.
	 * @throws ArrayIndexOutOfBoundsException
	 *             if the underlying model does not have enaugh rows
	 */
	public int translateRowIndex(int row) throws ArrayIndexOutOfBoundsException
	{
		// A negative row also fails, through the array access itself.
		if (indexes.length > row)
			return indexes[row];

		throw new ArrayIndexOutOfBoundsException(row);
	}

	/**
	 * this method transform an index of the local internal model to the view
	 * model.
	 * 
	 * @param pRow
	 *            index of the local internal model.
	 * @return index of the view model or -1, if the index was not found
	 */
	public int translateRowToView(int pRow)
	{

		int tabViewIndex = -1;
		// Linear search. Rows outside the index range yield -1.
		if (indexes.length > pRow)
		{
			for (int i = 0; i < indexes.length; i++)
			{
				if (indexes[i] == pRow)
				{
					tabViewIndex = i;
					break;
				}
			}
		}
		return tabViewIndex;
	}

	/**
	 * creates a new GenericSortingTableModel. The using table model must be set
	 * with the method 'setModel'.
	 */
	public GenericSortingTableModel()
	{
		initSortAttributes();
	}

	public GenericSortingTableModel(TableModel pModel)
	{
		initSortAttributes();
		setModel(pModel);
	}

	/**
	 * Initializes the sort attributes of this sorter.
	 */
	private void initSortAttributes()
	{
		// sorting starts out true, so every model set later is sorted by column 0 ascending even
		// before sort() is called.
		lastColumn = 0;
		sortingColumn = 0;
		ascending = true;
		sorting = true;
		hiddenColumns = new Vector<Integer>();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.cynotia.util.tablesorting.TableMap#setModel(javax.swing.table.TableModel)
	 */
	public void setModel(TableModel pModel)
	{
		super.setModel(pModel);
		reallocateIndexes();
		if (sorting)
		{
			// The merge sort reads from one array and writes to the other. Both must start with
			// equal contents, which the clone provides, and the result ends up in indexes.
			shuttlesort(indexes.clone(), indexes, 0, indexes.length);
		}
	}

	/**
	 * Diese Methode fuehrt ein update des models durch. Dabei wird ein neues
	 * daten model aus den zeilen und spaltennamen erzeugt und gesetzt.
	 * 
	 * Anschließend wird die fireTableDataChanged() methode ausgefuehrt, um die
	 * observer über die aenderung zu informieren.
	 */
	public void update()
	{
		try
		{
			// columnNames must be non-null here. A null name vector or null rows from getTableRows
			// surface as a RuntimeException.
			setModel(new GenericDataTableModel(getTableRows(), columnNames));
		}
		catch (InvalidDataException e)
		{
			throw new RuntimeException(e);
		}
		fireTableDataChanged();
	}
	
	/**
	 * This method differenciate the view index to the model index.
	 * @param pColumnViewIndex the column index in the view
	 * @return int column index
	 */
	// case remove or show columns
	protected int getColIndexDiffHidden(int pColumnViewIndex)
	{
		// Each hidden column at or before the running index pushes it one place right. Example:
		// with hidden {1,3}, view 2 becomes 3 at i=1 and 4 at i=3, giving model column 4.
		int lColIndexDiffHidden = pColumnViewIndex;
		if(hiddenColumns != null && hiddenColumns.size() > 0)
		{
			// underlay hidden columns
			for(int i = 0; i <= lColIndexDiffHidden; i++)
			{
				if(hiddenColumns.contains(Integer.valueOf(i)))
				{
					lColIndexDiffHidden++;
				}
			}
		}
		return lColIndexDiffHidden;
	}

	public Object getValueAt(int aRow, int aColumn)
	{
		checkModel();
		try {
		    // A row past the end is clamped to the last row. With no rows, or a negative row, the
		    // array access fails and null is returned.
		    int last = getRowCount() - 1;
		    if (aRow <= last)
		    	last = aRow;
		    
			return getModel().getValueAt(indexes[last], getColIndexDiffHidden(aColumn));
		} catch (ArrayIndexOutOfBoundsException e) {
			return null;
		}
	}

	/**
	 * Nutzt die getColIndexDiffHidden Methode um spaltennamen jenseits nicht
	 * sichtbarer Spalten zu beruecksichtigen.
	 */
	// case remove or show columns
	public String getColumnName(int columnIndex)
	{
		return getModel().getColumnName(getColIndexDiffHidden(columnIndex));
	}

	/**
	 * Die Anzahl der sichtbaren Spalten. Die Zahl ergibt sich aus der Anzahl
	 * der Spaltennamen abzueglich der unsichtbaren Spalten.
	 */
	// case only hide columns without remove of displayed columns
	public int getColumnCount()
	{
		// Assumes every hidden number names an existing column.
		int lColumnCount = columnNames.size();
		if(hiddenColumns != null && hiddenColumns.size() > 0)
		{
			lColumnCount -= hiddenColumns.size();
		}
		return lColumnCount;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.cynotia.util.tablesorting.TableMap#setValueAt(java.lang.Object, int, int)
	 */
	public void setValueAt(Object aValue, int aRow, int aColumn)
	{
		checkModel();
		getModel().setValueAt(aValue, indexes[aRow], aColumn);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.cynotia.util.tablesorting.TableMap#tableChanged(javax.swing.event.TableModelEvent)
	 */
	public void tableChanged(TableModelEvent pE)
	{
		// Any model change resets to the identity order and re-sorts by the remembered column
		// before listeners are told. This ignores the sorting flag.
		reallocateIndexes();
		shuttlesort(indexes.clone(), indexes, 0, indexes.length);
		super.tableChanged(pE);
	}

	/**
     * Sort the underlying component.
     * @param pViewIndex the number of the column which should been used for sorting
     * @param pAscending <code>true</code> for sorting in ascending order
     */
	public void sort(int pViewIndex, boolean pAscending)
	{
		checkModel();
		ascending = pAscending;

		// The view column is mapped to the model column so hidden columns are skipped.
		sortingColumn = getColIndexDiffHidden(pViewIndex);
		shuttlesort(indexes.clone(), indexes, 0, indexes.length);

		sorting = true;
	}

	/*
	 * A stable merge sort which shuttles the values between the two arrays.
	 * It requires twice the space of an in-place algorithm.
	 */
	protected void shuttlesort(int from[], int to[], int low, int high)
	{
		if (high - low < 2)
		{
			return;
		}
		// The unsigned shift keeps the midpoint correct even if low + high overflows.
		int middle = (low + high) >>> 1;
		shuttlesort(to, from, low, middle);
		shuttlesort(to, from, middle, high);

		int p = low;
		int q = middle;

		/*
		 * This is an optional short-cut; at each recursive call, check to see
		 * if the elements in this subset are already ordered. If so, no further
		 * comparisons are needed; the sub-array can just be copied. The array
		 * must be copied rather than assigned otherwise sister calls in the
		 * recursion might get out of sinc. The short-cut is skipped when the
		 * number of elements is three or less.
		 */

		if (high - low >= 4 && compare(from[middle - 1], from[middle]) <= 0)
		{
			for (int i = low; i < high; i++)
			{
				to[i] = from[i];
			}
			return;
		}

		// A normal merge.

		for (int i = low; i < high; i++)
		{
			// On ties the left element is taken first, which keeps the sort stable.
			if (q >= high || (p < middle && compare(from[p], from[q]) <= 0))
			{
				to[i] = from[p++];
			}
			else
			{
				to[i] = from[q++];
			}
		}
	}

	/**
	 * Compares two rows by the sorting column, respecting the sort order.
	 *
	 * @param row1 the first model row
	 * @param row2 the second model row
	 * @return negative, zero or positive as row1 sorts before, equal to or after row2
	 */
	private int compare(int row1, int row2)
	{
		int result = compareRowsByColumn(row1, row2, sortingColumn);
		// Negating for descending order also moves nulls from first to last.
		if (ascending == false)
		{
			result = -result;
		}
		return result;
	}

	private int compareRowsByColumn(int row1, int row2, int column)
	{
		// For GenericDataTableModel this class comes from row 0's value, and all values in the
		// column are cast to it.
		Class<?> type = model.getColumnClass(column);
		TableModel data = model;

		// Check for nulls.

		Object o1 = data.getValueAt(row1, column);
		Object o2 = data.getValueAt(row2, column);

		// If both values are null, return 0.
		if (o1 == null && o2 == null)
		{
			return 0;
		}
		else if (o1 == null)
		{ // Define null less than everything.
			return -1;
		}
		else if (o2 == null)
		{
			return 1;
		}

		// Only classes whose direct superclass is Number match, such as Integer, Long and Double.
		// A declared class of Number itself falls through to the toString comparison.
		if (type.getSuperclass() == java.lang.Number.class)
		{
			double d1 = ((Number) data.getValueAt(row1, column)).doubleValue();
			double d2 = ((Number) data.getValueAt(row2, column)).doubleValue();

			if (d1 < d2)
			{
				return -1;
			}
			else if (d1 > d2)
			{
				return 1;
			}
			else
			{
				return 0;
			}
		}
		else if (type == java.util.Date.class)
		{
			long n1 = ((Date) data.getValueAt(row1, column)).getTime();
			long n2 = ((Date) data.getValueAt(row2, column)).getTime();

			if (n1 < n2)
			{
				return -1;
			}
			else if (n1 > n2)
			{
				return 1;
			}
			else
			{
				return 0;
			}
		}
		else if (type == String.class)
		{
			String s1 = (String) data.getValueAt(row1, column);
			String s2 = (String) data.getValueAt(row2, column);
			// Strings compare ignoring case, while the fallback below is case-sensitive. Under the
			// fallback, "Banana" sorts before "apple".
			int result = s1.compareToIgnoreCase(s2);

			if (result < 0)
			{
				return -1;
			}
			else if (result > 0)
			{
				return 1;
			}
			else
			{
				return 0;
			}
		}
		else if (type == Boolean.class)
		{
			Boolean bool1 = (Boolean) data.getValueAt(row1, column);
			boolean b1 = bool1.booleanValue();
			Boolean bool2 = (Boolean) data.getValueAt(row2, column);
			boolean b2 = bool2.booleanValue();

			if (b1 == b2)
			{
				return 0;
			}
			else if (b1)
			{ // Define false < true
				return 1;
			}
			else
			{
				return -1;
			}
		}
		else
		{
			Object v1 = data.getValueAt(row1, column);
			String s1 = v1.toString();
			Object v2 = data.getValueAt(row2, column);
			String s2 = v2.toString();
			int result = s1.compareTo(s2);

			if (result < 0)
			{
				return -1;
			}
			else if (result > 0)
			{
				return 1;
			}
			else
			{
				return 0;
			}
		}
	}

	private void checkModel()
	{
		// Only warns. The indexes are not rebuilt here.
		if (indexes.length != getModel().getRowCount())
		{
			System.err.println("Sorter not informed of a change in model.");
		}
	}
	
	private void reallocateIndexes()
	{
		// Discards any previous order and restores the identity mapping.
		int rowCount = getModel().getRowCount();

		// Set up a new array of indexes with the right number of elements
		// for the new data model.
		indexes = new int[rowCount];

		// Initialise with the identity mapping.
		for (int row = 0; row < rowCount; row++)
		{
			indexes[row] = row;
		}
	}

	public int getSortingColumn()
	{
		return sortingColumn;
	}

	public boolean isSorting()
	{
		return sorting;
	}

}
