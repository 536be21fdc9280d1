/*
 * Supplies a sortable table with one row per workspace of the server currently selected in the
 * status model, in seven columns indexed by the WS_ constants. theApp is set before
 * createColumnNames and update run, and getTableRows reads the workspace list through it.
 * getTableRows also stores the fetched array in workspaces, so callers can reach the raw entries
 * behind the rows last built.
 */
package de.cynotia.administration;

import de.cynotia.bitinterface.WORKSPACE_ADMIN_INFO;
import de.cynotia.util.tablesorting.SQSSortingTableModel;

import java.util.Date;
import java.util.Vector;

public class WorkspaceTableModel extends SQSSortingTableModel {
    

    private static final long serialVersionUID = 1L;

    /**
     * Das Applikationsfenster.
     */
    private AdminClient theApp;
    
    /**
     * Liste der Arbeitsumgebungen.
     */
    public WORKSPACE_ADMIN_INFO[] workspaces;
    
    /**
     * Spaltendefinitionen.
     */
    public static final int WS_NAME        = 0;
    public static final int WS_SHORT_NAME  = 1;
    public static final int WS_ID          = 2;
    public static final int WS_CREATED_BY  = 3;
    public static final int WS_CREATED_AT  = 4;
    public static final int WS_UPDATED_BY  = 5;
    public static final int WS_UPDATED_AT  = 6;
    /**
     * Sizes both the title vector and each row vector, so the column indices 0 to 6 must stay
     * contiguous below it.
     */
    public static final int WS_MAX_COLUMN  = 7;
    /**
     * Shares index 2 with WS_ID, the process-ID column.
     */
    public static final int colorColumn    = 2;

    
    /**
     * Konstruktor.
     */    
    public WorkspaceTableModel(AdminClient theApp) {
        super();
        
        this.theApp = theApp;
        
        createColumnNames();
        update();
    }
    
    /**
     * Überschrift der Datentabelle erzeugen.
     * 
     */
    @Override
    protected void createColumnNames() {
    	columnNames			= new Vector<String>(WS_MAX_COLUMN);
    	columnTypes			= new Class[WS_MAX_COLUMN];
    	// setSize fills the vector with nulls so each title can be placed by index; without it,
    	// set would throw for every index.
    	columnNames.setSize(WS_MAX_COLUMN);
    	columnNames.set(WS_NAME,		AdminClient.rb.getString("WS_TAB_NAME_TBLCOL"));
    	columnTypes[WS_NAME]		= String.class;
        columnNames.set(WS_SHORT_NAME, 	AdminClient.rb.getString("WS_TAB_SHORTNAME_TBLCOL"));
        columnTypes[WS_SHORT_NAME]		= String.class;
        columnNames.set(WS_ID, 		 	AdminClient.rb.getString("WS_TAB_APPSERV_TBLCOL"));
        columnTypes[WS_ID]		= String.class;
        columnNames.set(WS_CREATED_BY,	AdminClient.rb.getString("WS_TAB_CREATEDBY_TBLCOL"));
        columnTypes[WS_CREATED_BY]		= String.class;
        columnNames.set(WS_CREATED_AT,	AdminClient.rb.getString("WS_TAB_CREATEDON_TBLCOL"));
        columnTypes[WS_CREATED_AT]	     	= Date.class;
        columnNames.set(WS_UPDATED_BY,	AdminClient.rb.getString("WS_TAB_CHANGEDBY_TBLCOL"));
        columnTypes[WS_UPDATED_BY]		= String.class;
        columnNames.set(WS_UPDATED_AT,	AdminClient.rb.getString("WS_TAB_CHANGEDON_TBLCOL"));
        columnTypes[WS_UPDATED_AT]		= Date.class;
        // Tells listeners the column set changed, so a table that is already bound rebuilds its
        // columns.
        this.fireTableStructureChanged();
    }

    /**
     * Liefert je Arbeitsumgebung des aktuellen Servers eine Tabellenzeile.
     */
    @Override
    protected Vector<Object> getTableRows() {
        
        Vector<Object> rows = new Vector<Object>();
        
        // A null list yields an empty row vector, and workspaces is overwritten either way, with
        // null included.
        WORKSPACE_ADMIN_INFO[] wsList = theApp.theWorkspaceModel.getWSList(theApp.theStatusModel.getCurrentServerContext());
        workspaces = wsList;
        if (wsList != null) {
            String text = "";
            
            Vector<Object> row;

            for (int i = 0; i < wsList.length; ++i) {
                String processId = wsList[i].ProcessID;
                
                row = new Vector<Object>(WS_MAX_COLUMN);
                // setSize pre-fills seven null slots so the columns can be set in any order; the
                // short name at index 1, for instance, is set last.
                row.setSize(WS_MAX_COLUMN);
                row.set(WS_NAME, 		wsList[i].WSName);              // column 0: workspace name
                
                row.set(WS_ID, 			processId);         // column 2: app serv 

                row.set(WS_CREATED_BY, 	wsList[i].UserCreated);        // column 3: creation user
                
                // The two timestamps below are read as seconds. Multiplying by 1000L gives the
                // milliseconds Date expects, so 1 becomes 1000 ms after the epoch, and the long
                // literal makes the product long even if the field is int.
                row.set(WS_UPDATED_BY, 	wsList[i].UserChanged);        // column 5: modifying user
                // column 4: date created
                row.set(WS_CREATED_AT, new Date(wsList[i].DateCreated * 1000L));
                // column 6: date last modified
                row.set(WS_UPDATED_AT, new Date(wsList[i].DateChanged * 1000L));

                row.set(WS_SHORT_NAME, 	wsList[i].WSShortName);            // column 1: Workspace Kurzreferenz   
                
                // add this workspace entry to the table
                rows.add(row);

            } // for
        } // if
        
        return rows;
    }

}
