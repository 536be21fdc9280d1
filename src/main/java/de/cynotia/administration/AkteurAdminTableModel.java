/*
 * Backs a rights table for one workspace in which each row is a user or group and each Boolean
 * column is one bit of that actor's rights word. The constructor refreshes the admin client's
 * actor model, reads its actor list, fetches each actor's rights for the workspace into rights and
 * keeps a copy in initialRights. createColumnNames and getTableRows choose either the six
 * own-access bits or the twelve block/unblock bits from rightsMode, and setValueAt maps the same
 * column numbers back to bits, so all three must keep one column order. Edited row indexes collect
 * in setOfDirtyRows.
 */
package de.cynotia.administration;

import de.cynotia.bitinterface.GROUP_INFO;
import de.cynotia.bitinterface.USER_INFO;
import de.cynotia.bitinterface.WORKSPACE_ADMIN_INFO;
import de.cynotia.util.tablesorting.SQSSortingTableModel;

import java.util.HashSet;
import java.util.Vector;

public class AkteurAdminTableModel extends SQSSortingTableModel {
	private static final long serialVersionUID = 7144917115515127172L;
	//a list of names that are not allowed to be write changed for
	private static String[] adminNames = {
		"Administrator",
		"Administratoren"
	};
	
	private AdminClient theApp = null;
	
	/**
	 * rmAkteur shows the own-access columns and rmBlocking the block/unblock columns; the mode is
	 * set once in the constructor.
	 */
	public enum RIGHTS_MODE { rmAkteur, rmBlocking };
	private RIGHTS_MODE rightsMode = RIGHTS_MODE.rmAkteur;
	
	/**
	 * akteurInfos, rights and initialRights are parallel by index: rights[i] is the bit word of
	 * akteurInfos[i], and initialRights keeps the loaded words while rights is edited.
	 */
	protected Object[] akteurInfos = null;
	protected int[] rights;			//Array für die Rechte
	protected int[] initialRights = null;
	/**
	 * Holds model row indexes touched by setValueAt; being a set, repeated edits of one row count
	 * once.
	 */
	private HashSet<Integer> setOfDirtyRows = new HashSet<Integer>();
	
	//Das aktuelle Arbeits-Workspace
	private WORKSPACE_ADMIN_INFO workspace = null;
	//own access rights
	private static final int sRead = 		0x01;
	private static final int sWrite = 		0x04;
	private static final int sDelete = 		0x20;
	private static final int sSynch = 		0x100;
	/**
	 * In rmAkteur the column order is read, write, delete, enum types, synch, propagation, which
	 * is not ascending bit order because 0x80 comes after 0x100.
	 */
	private static final int sEditEnumTypes = 0x80;
	private static final int sPropagation = 0x200;
	//blocking rights
	private static final int sBlockReq =		0x0400;
	private static final int sUnblockReq =		0x0800;
	private static final int sBlockTO =			0x1000;
	private static final int sUnblockTO =		0x2000;
	private static final int sBlockTestCase =	0x4000;
	private static final int sUnblockTestCase =	0x8000;
	private static final int sBlockScheme =		0x10000;
	private static final int sUnblockScheme =	0x20000;
	private static final int sBlockFilter =		0x40000;
	private static final int sUnblockFilter =	0x80000;
	/**
	 * Template columns come before filter columns in the table even though the template bits are
	 * higher.
	 */
	private static final int sBlockTempl =		0x100000;
	private static final int sUnblockTempl =	0x200000;
	private static final int sAll =				0xFFFFFFFF;
	
	/**
	 * Returns the live set, not a copy, so callers see later edits.
	 */
	public HashSet<Integer> getDirtyRowsHashSet(){
		return setOfDirtyRows;
	}

	/**
	 * Column 0 holds the user/group marker and column 1 the name; six rights columns follow in
	 * rmAkteur, or twelve alternating block/unblock columns in rmBlocking, so each pair shares the
	 * same two headers.
	 */
	protected void createColumnNames(){
		columnNames = new Vector<String>();
		columnNames.add("");
		columnNames.add(AdminClient.rb.getString("WS_RIGHTS_DLG_NAME_TBLCOL"));
		if(rightsMode == RIGHTS_MODE.rmAkteur){
			columnNames.add(AdminClient.rb.getString("WS_RIGHTS_DLG_READ_TBLCOL"));
			columnNames.add(AdminClient.rb.getString("WS_RIGHTS_DLG_WRITE_TBLCOL"));
			columnNames.add(AdminClient.rb.getString("WS_RIGHTS_DLG_DELETE_TBLCOL"));
			columnNames.add(AdminClient.rb.getString("WS_RIGHTS_DLG_ENUM_TBLCOL"));
			columnNames.add(AdminClient.rb.getString("WS_RIGHTS_DLG_SYNCH_TBLCOL"));
			columnNames.add(AdminClient.rb.getString("WS_RIGHTS_DLG_PROPAGATION_TBLCOL"));
		}
		if(this.rightsMode == RIGHTS_MODE.rmBlocking){
			String blockString = AdminClient.rb.getString("WS_RIGHTS_DLG_BLOCK_TBLCOL");
			String unblockString = AdminClient.rb.getString("WS_RIGHTS_DLG_UNBLOCK_TBLCOL");
			columnNames.add(blockString);
			columnNames.add(unblockString);
			columnNames.add(blockString);
			columnNames.add(unblockString);
			columnNames.add(blockString);
			columnNames.add(unblockString);
			columnNames.add(blockString);
			columnNames.add(unblockString);
			columnNames.add(blockString);
			columnNames.add(unblockString);
			columnNames.add(blockString);
			columnNames.add(unblockString);
		}
	}
	/**
	 * Builds one row per actor: "A" for a USER_INFO, detected by class name, or "B" for anything
	 * else, which is cast to GROUP_INFO, then one Boolean per bit tested with rights[idx] & mask.
	 * Example in rmAkteur: rights 0x05 gives read true, write true and the other four false.
	 */
	protected Vector<Vector<Object>> getTableRows(){
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		// With no actors loaded an empty row list is returned.
		if(akteurInfos != null){
			for(int idx=0;idx<akteurInfos.length;idx++){
				Vector<Object> row = new Vector<Object>();
				if(akteurInfos[idx].getClass().getName().compareTo("de.cynotia.bitinterface.USER_INFO") == 0){
					row.add("A");
					row.add(((USER_INFO)akteurInfos[idx]).akteur.base.name);
				}else{
					row.add("B");
					row.add(((GROUP_INFO)akteurInfos[idx]).akteur.base.name);
				}
			
				if(rightsMode == RIGHTS_MODE.rmAkteur){
					//own access rights
					row.add(new Boolean((rights[idx] & sRead) != 0));
					row.add(new Boolean((rights[idx] & sWrite) != 0));
					row.add(new Boolean((rights[idx] & sDelete) != 0));
					row.add(new Boolean((rights[idx] & sEditEnumTypes) != 0));
					row.add(new Boolean((rights[idx] & sSynch) != 0));
					row.add(new Boolean((rights[idx] & sPropagation) != 0));
				}
				//blocking rights
				if(rightsMode == RIGHTS_MODE.rmBlocking){

					row.add(new Boolean((rights[idx] & sBlockReq) != 0));
					row.add(new Boolean((rights[idx] & sUnblockReq) != 0));
					row.add(new Boolean((rights[idx] & sBlockTO) != 0));
					row.add(new Boolean((rights[idx] & sUnblockTO) != 0));
					row.add(new Boolean((rights[idx] & sBlockTestCase) != 0));
					row.add(new Boolean((rights[idx] & sUnblockTestCase) != 0));
					row.add(new Boolean((rights[idx] & sBlockScheme) != 0));
					row.add(new Boolean((rights[idx] & sUnblockScheme) != 0));
					// Template bits are placed before filter bits here, and setValueAt columns 10
					// to 13 follow the same order.
					row.add(new Boolean((rights[idx] & sBlockTempl) != 0));
					row.add(new Boolean((rights[idx] & sUnblockTempl) != 0));
					row.add(new Boolean((rights[idx] & sBlockFilter) != 0));
					row.add(new Boolean((rights[idx] & sUnblockFilter) != 0));
				}
				rows.add(row);
			}
		}
		return rows;
	}

	public AkteurAdminTableModel(AdminClient a, WORKSPACE_ADMIN_INFO ws,
			RIGHTS_MODE mode) {
		super();
		theApp = a;
		this.workspace = ws;
		rightsMode = mode;
		
		createColumnNames();
		
		//Hole die Benutzer und Gruppen
		theApp.theAkteurAdminModel.update();
		// update() on the shared actor model runs before getAkteurInfos, whose array then fixes
		// the row count and the size of rights.
		akteurInfos = theApp.theAkteurAdminModel.getAkteurInfos();
		
		//Allokiere den Speicher für die Rechte
		rights = new int[akteurInfos.length];

		// Rights are fetched once per actor for the interface name "IWorkspace" and this
		// workspace's OID, in the same order as akteurInfos.
		for(int idx = 0; idx < akteurInfos.length; idx++ ) {
			//Hole die Rechte für Benutzer bzw. Gruppe
			if(akteurInfos[idx].getClass().getName().compareTo("de.cynotia.bitinterface.USER_INFO") == 0){
				rights[idx] = theApp.theAkteurAdminModel.getRights("IWorkspace",
						this.workspace.OID.toCharArray(),
						((USER_INFO)akteurInfos[idx]).akteur);
			}else{
				rights[idx] = theApp.theAkteurAdminModel.getRights("IWorkspace",
						this.workspace.OID.toCharArray(),
						((GROUP_INFO)akteurInfos[idx]).akteur);
			}
			
		}
		// Cloned after the loop so initialRights holds the loaded words while rights is changed in
		// place.
		initialRights = rights.clone();
		
		// Any exception from update() is caught and dropped, so the constructor completes even if
		// building the rows fails.
		try{
			this.update();
		}catch(Exception e){}
	}
	
	/**
	 * The class is read from row 0, so rights columns report Boolean and columns 0 and 1 report
	 * String; JTable shows Boolean columns as check boxes.
	 */
	public Class<?> getColumnClass(int c) {
		return getValueAt(0, c).getClass();
	}
	/**
	 * Checks if a specific cell is editable.
	 * @param row The row.
	 * @param col The column.
	 */
	public boolean isCellEditable(int row, int col){
		// Column 1 must hold the name String; a match blocks every column of the two admin rows,
		// and columns 0 and 1 are never editable.
		String name = (String)getValueAt(row,1);
		Boolean isProtected = name.equals(AkteurAdminTableModel.adminNames[0]) ||
			name.equals(AkteurAdminTableModel.adminNames[1]);
		
		return !isProtected && col > 1;
	}

	/**
	 * Turns a check-box toggle into a bit change: the column picks the mask for the current mode,
	 * the bit is set for true and cleared for false, the row is marked dirty, then the cell value
	 * is stored and listeners are notified. Example in rmAkteur: rights 0x05 with column 3 set to
	 * false gives 0x05 & ~0x04 = 0x01.
	 */
	public void setValueAt (Object aValue, int row, int column){
		// Rejected cells leave rights and the dirty set untouched.
		if(!isCellEditable(row, column))
			return;

		// aValue must be a Boolean, which is what the editable columns hold.
		boolean booleanValue = ((Boolean)aValue).booleanValue();
		int bitMask = 0;
		
		
		if(rightsMode == RIGHTS_MODE.rmAkteur){
			switch(column){
				case 2: 
					bitMask = sRead;
					break;
				case 3: 
					bitMask = sWrite;
					break;
				case 4: 
					bitMask = sDelete;
					break;
				case 5: 
					bitMask = sEditEnumTypes;
					break;
				case 6: 
					bitMask = sSynch;
					break;
				case 7: 
					bitMask = sPropagation;
					break;
			// A column outside the mode's range returns before any state changes.
			default: return;
			}			
		}else if(rightsMode == RIGHTS_MODE.rmBlocking){
			switch(column){
			case 2: 
				bitMask = sBlockReq;
				break;
			case 3: 
				bitMask = sUnblockReq;
				break;
			case 4: 
				bitMask = sBlockTO;
				break;
			case 5: 
				bitMask = sUnblockTO;
				break;
			case 6: 
				bitMask = sBlockTestCase;
				break;
			case 7: 
				bitMask = sUnblockTestCase;
				break;
			case 8:
				bitMask = sBlockScheme;
				break;
			case 9:
				bitMask = sUnblockScheme;
				break;
			case 10:
				bitMask = sBlockTempl;
				break;
			case 11:
				bitMask = sUnblockTempl;
				break;
			case 12: 
				bitMask = sBlockFilter;
				break;
			case 13: 
				bitMask = sUnblockFilter;
				break;
			default: return;
			}			
		}

		if(booleanValue){
			rights[row] |= bitMask;
		}else{
			rights[row] &= ~bitMask;
		}
		// The row is recorded even when the new value equals the old one.
		setOfDirtyRows.add( new Integer(row) );

		super.setValueAt(aValue, row, column);
		fireTableCellUpdated(row, column);
	}
	
	/**
	 * Reads the name from akteurInfos directly, so row is a model index in load order.
	 */
	public String getNameAt(int row){
		if(akteurInfos[row].getClass().getName().compareTo("de.cynotia.bitinterface.USER_INFO") == 0){
			return ((USER_INFO)akteurInfos[row]).akteur.base.name;
		}else{
			return ((GROUP_INFO)akteurInfos[row]).akteur.base.name;
		}
	}

}
