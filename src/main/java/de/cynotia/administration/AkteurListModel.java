/*
 * Holds a Vector of USER_INFO and GROUP_INFO objects and presents them as table rows through
 * SQSSortingTableModel. The mode chooses the columns: GROUP shows name and description, while
 * other modes add full name, phone and email, and in AKTEUR mode group rows are padded to the same
 * five cells. Single adds go through contains, which treats a same-named user, or a same-named
 * group, as already present. remove(int) and addElements(Vector) change the vector without calling
 * update(), while the other changing methods call it.
 */
package de.cynotia.administration;

import de.cynotia.bitinterface.GROUP_INFO;
import de.cynotia.bitinterface.USER_INFO;
import de.cynotia.util.tablesorting.SQSSortingTableModel;

import java.util.Iterator;
import java.util.Vector;

public class AkteurListModel extends SQSSortingTableModel {
	private static final long serialVersionUID = 1L;
	//Vector with GroupItems and/or UserItems
	private Vector<Object> items = null;
	private MODE mode;
	
	public enum MODE { USER, GROUP, AKTEUR };
	
	/**
	 * Only this constructor sets mode and calls createColumnNames; the others leave mode null.
	 */
	public AkteurListModel(MODE mode) {
		this.mode = mode;
		this.items = new Vector<Object>();
		createColumnNames();
	}
	
	/**
	 * Array input goes through addElement, so same-named entries are skipped and update() runs
	 * once per added element.
	 */
	public AkteurListModel(GROUP_INFO[] items) {
		this.items = new Vector<Object>();
		addElements(items);
	}
	
	public AkteurListModel(USER_INFO[] items){
		this.items = new Vector<Object>();
		addElements(items);
	}

	/**
	 * Copies the given vector without any duplicate check.
	 */
	public AkteurListModel(Vector<Object> items){
		this.items = new Vector<Object>(items);
	}
	
	/**
	 * Any mode other than GROUP, including null, gets the five user columns.
	 */
	protected void createColumnNames() {
		columnNames = new Vector<String>();
		if(mode == MODE.GROUP){
			columnNames.add(AdminClient.rb.getString("USERADMIN_TAB_USR_NAME_TBLCOL"));
			columnNames.add(AdminClient.rb.getString("USERADMIN_TAB_USR_DESCR_TBLCOL"));
		}else{
			columnNames.add(AdminClient.rb.getString("USERADMIN_TAB_USR_NAME_TBLCOL"));
			columnNames.add(AdminClient.rb.getString("USERADMIN_TAB_USR_FULLNAME_TBLCOL"));
			columnNames.add(AdminClient.rb.getString("USERADMIN_TAB_USR_DESCR_TBLCOL"));
			columnNames.add(AdminClient.rb.getString("USER_TAB_TELEPHONE_TBLCOL"));
			columnNames.add(AdminClient.rb.getString("USER_TAB_EMAIL_TBLCOL"));
		}
	}

	/**
	 * User rows always have five cells. Group rows have two, or five in AKTEUR mode with empty
	 * full name, phone and email to line up with the user columns. Objects of any other type give
	 * an empty row.
	 */
	@Override
	protected Vector<Vector<String>> getTableRows() {		
		Vector<Vector<String>> rows = new Vector<Vector<String>>(); 
		for( Object o : items){
			Vector<String> row = new Vector<String>();
			if(o instanceof USER_INFO){
				row.add(((USER_INFO) o).akteur.base.name);
				row.add(((USER_INFO) o).full_name);
				row.add(((USER_INFO) o).akteur.base.description);
				row.add(((USER_INFO) o).phone);
				row.add(((USER_INFO) o).email);
			}
			else if (o instanceof GROUP_INFO){
				row.add(((GROUP_INFO) o).akteur.base.name);
				if(mode == MODE.AKTEUR){
					row.add("");	// set empty full name to keep the tables identical
				}
				row.add(((GROUP_INFO) o).akteur.base.description);
				if(mode == MODE.AKTEUR){
					row.add("");	// set empty phone to keep the tables identical
					row.add("");	// set empty mail to keep the tables identical
				}
			}
			rows.add(row);			
		}
		return rows;
	}
	
	/**
	 * getElementAt and getAkteurAt both index items directly, so the index is a model index.
	 */
	public Object getElementAt(int index){
		return items.get(index);
	}
	
	public Object getAkteurAt(int i){
		return items.get(i);
	}
	
	public String getName(Object o){
		if(o.getClass().getName().compareTo("de.cynotia.bitinterface.USER_INFO") == 0){
			return ((USER_INFO)o).akteur.base.name;
		}else if(o.getClass().getName().compareTo("de.cynotia.bitinterface.GROUP_INFO") == 0){
			return ((GROUP_INFO)o).akteur.base.name;
		}else{
			return o.toString();
		}

	}
	public String getOID(Object o){
		if(o.getClass().getName().compareTo("de.cynotia.bitinterface.USER_INFO") == 0){
			return ((USER_INFO)o).akteur.base.key.oid;
		}else if(o.getClass().getName().compareTo("de.cynotia.bitinterface.GROUP_INFO") == 0){
			return ((GROUP_INFO)o).akteur.base.key.oid;
		}else{
			return o.toString();
		}
		
	}
	
	public int getSize(){
		return items.size();
	}
	
	/**
	 * Removes without calling update(), unlike remove(Object), so the caller must refresh the
	 * rows.
	 */
	public Object remove(int index){
		Object o = items.remove(index);
		return o;
	}
	
	public boolean remove(Object o){
		boolean ret = items.remove(o);
		update();
		return ret;
	}

	/**
	 * Skips objects that contains reports as present, so a second user with an existing user's
	 * name is not added.
	 */
	public void addElement(Object o){
		if(!contains(o)){
			items.addElement(o);
			update();
		}
	}
	
	/**
	 * Appends every element as it is, with no duplicate check and no update() call.
	 */
	public void addElements(Vector<Object> list) {
		Iterator<Object> i = list.iterator();
		while(i.hasNext()){
			items.addElement(i.next());
		}
	}
	
	public void addElements(USER_INFO[] arr){
		for(int i = 0; i < arr.length; i++){
			addElement(arr[i]);
		}
	}
	
	public void addElements(GROUP_INFO[] arr){
		for(int i = 0; i < arr.length; i++){
			addElement(arr[i]);
		}
	}
	/**
	 * Returns the live vector, so changes made through it bypass the duplicate check and update().
	 */
	public Vector<Object>getElements(){
		return items;
	}
	
	
	public Object[] getElements(int[] indices) {
		Object[] result = new Object[indices.length];
		for(int i = 0; i < indices.length; i++){
			result[i] = items.get(indices[i]);
		}
		return result;
	}

	public Iterator<Object> iterator() {
		return items.iterator();	
	}

	/**
	 * Checks equals through Vector.contains first, then compares names within the same kind.
	 * Example: with a user "x" listed, another USER_INFO named "x" counts as present, but a
	 * GROUP_INFO named "x" does not.
	 */
	public boolean contains(Object obj){
		// direct contains
		if(items.contains(obj))
			return true;
		
		// not directly found --> check for dublicates in the names of the models.
		String name = null;
		if(obj.getClass().getName().compareTo("de.cynotia.bitinterface.USER_INFO") == 0){
			name = ((USER_INFO)obj).akteur.base.name;
			for(Object o : items){
				if(o.getClass().getName().compareTo("de.cynotia.bitinterface.USER_INFO") == 0){
					if(((USER_INFO)o).akteur.base.name.compareTo(name) == 0){
						return true;
					}
				}
			}
		}
		
		if(obj.getClass().getName().compareTo("de.cynotia.bitinterface.GROUP_INFO") == 0){
			name = ((GROUP_INFO)obj).akteur.base.name;
			for(Object o : items){
				if(o.getClass().getName().compareTo("de.cynotia.bitinterface.GROUP_INFO") == 0){
					if(((GROUP_INFO)o).akteur.base.name.compareTo(name) == 0){
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Collects the objects before removing them so earlier removals cannot shift later indexes;
	 * removeAll then drops every element equal to any collected one.
	 */
	public void removeAll(int[] idxs){
		
		Vector<Object> objectsToRemove = new Vector<Object>();
		for(int i = 0; i < idxs.length; i++){
			objectsToRemove.addElement( items.get(idxs[i]) );
		}
		items.removeAll( objectsToRemove );
		update();
	}
}
