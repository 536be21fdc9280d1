package de.cynotia.administration;

import de.cynotia.bitinterface.IParamError;
import de.cynotia.bitinterface.IUnknownError;
import de.cynotia.bitinterface.SESSION_INFO;
import de.cynotia.util.tablesorting.SQSSortingTableModel;

import java.util.Date;
import java.util.Vector;

/**
 * A TableModel for the user table
 */
public class UserTableModel extends SQSSortingTableModel {

	private static final long serialVersionUID = 1L;
	
	private AdminClient theApp;

	// We directly access those columns in UserPanel, so they should be well known and set
	public static final int USER_NAME = 0;
	public static final int USER_WORKSPACE = 1;
	public static final int USER_CLHOST = 2;
	public static final int USER_LOGONTIME = 3;
	public static final int USER_TELEPHONE = 4;
	public static final int USER_EMAIL = 5;
	public static final int USER_CLVERSION = 6;	
	
	/**
	 * Number of columns, one past USER_CLVERSION. Every row is sized to it, so an added column
	 * needs a new index, a new name and a larger value here.
	 */
	public static final int USER_MAX_COLUMN = 7;
	
	/**
	 * Constructor setting the application.
	 * 
	 * @param theApp
	 *            the admin client
	 */
	public UserTableModel(final AdminClient theApp) {
		this.theApp = theApp;
		this.createColumnNames();
		update();		
	}

	/**
	 * create the internal table model of the parent class
	 */
	protected void createColumnNames() {
		// Names must be added in the order of the USER_* indices, or headers and data no longer
		// line up.
		columnNames = new Vector<String>();		
		columnNames.add(AdminClient.rb.getString("USER_TAB_NAME_TBLCOL"));
		columnNames.add(AdminClient.rb.getString("USER_TAB_WORKSPACE_TBLCOL"));
		columnNames.add(AdminClient.rb.getString("USER_TAB_CLHOST_TBLCOL"));
		columnNames.add(AdminClient.rb.getString("USER_TAB_LOGONTIME_TBLCOL"));
		columnNames.add(AdminClient.rb.getString("USER_TAB_TELEPHONE_TBLCOL"));
		columnNames.add(AdminClient.rb.getString("USER_TAB_EMAIL_TBLCOL"));
		columnNames.add(AdminClient.rb.getString("USER_TAB_CLVERSION_TBLCOL"));
		this.fireTableStructureChanged();
	}

	
	/**
	 * Provide data for the table model.
	 * 
	 * @return Vector with data.
	 */
	protected Vector<?> getTableRows() { 
		// Both user models are refreshed before the sessions are read. Null sessions produce an
		// empty table.
		Vector<Vector<Object>> rowData = new Vector<Vector<Object>>();
		theApp.theUserAdminModel.update();
		theApp.theUserModel.update();
		SESSION_INFO[] userSessions = theApp.theUserModel.getUserSessions();
		Vector<Object> user = null;
		if (userSessions != null){
		  for(int i=0; i < userSessions.length; i++){
			  user = new Vector<Object>();
			  // setSize fills every cell with null, so phone and email stay null when no user info
			  // exists.
			  user.setSize(USER_MAX_COLUMN);			
			  user.set(USER_NAME, userSessions[i].UserName);
			  user.set(USER_WORKSPACE, this.getAllOpenedWorkspaces(userSessions[i].Id));
			  user.set(USER_CLHOST, userSessions[i].SessionHost);
			  // LogonTime is in seconds. The long factor avoids int overflow: 3,000,000 s gives
			  // 3,000,000,000 ms, above Integer.MAX_VALUE.
			  user.set(USER_LOGONTIME, new Date(userSessions[i].LogonTime * 1000L));
			  // read phone and mail from modeldata
			  if (theApp.theUserAdminModel.getUserInfo(userSessions[i].UserName) != null) {
				 user.set(USER_TELEPHONE, theApp.theUserAdminModel.getUserInfo(userSessions[i].UserName).phone);
				 user.set(USER_EMAIL, theApp.theUserAdminModel.getUserInfo(userSessions[i].UserName).email);
			  }
			  user.set(USER_CLVERSION, userSessions[i].ClientVersion);
			  
			  rowData.add(user);			
		  }
		}
	
		fireTableDataChanged();
		return rowData;
	}

	/**
	 * reads all of the opened workspaces
	 * 
	 * @return the names of the opened workspaces, separated by commas
	 */
	protected String getAllOpenedWorkspaces(String UserSessionId) {		
		// Stays empty when no workspace is open or when any call below throws.
		String openedWorkspaces="";
		try {
			de.cynotia.bitinterface.IPlatoWorkspaceManager manager = theApp.theOrbConnection.getPlatoWorkspaceManager();
			String[] wsnames = manager.GetAllOpenedWorkspaces(UserSessionId);
			for(int i=0;i<wsnames.length;i++){
				// Separator before every name but the first: {"A", "B"} gives "A, B".
				if(i>0)
					openedWorkspaces+=", ";
				openedWorkspaces+=wsnames[i];
			}
		} catch (IParamError e) {
		} catch (IUnknownError e) {
		} catch(Exception e){			
		}
		return openedWorkspaces;		
	}
}
