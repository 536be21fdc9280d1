/*
 * Table model with two columns for the groups: name and description. Each row is built from
 * GroupAdminModel, which reloads from the server when it holds no groups.
 */
package de.cynotia.administration;

import de.cynotia.bitinterface.GROUP_INFO;
import de.cynotia.util.tablesorting.SQSSortingTableModel;

import java.util.Vector;

public class GroupAdminTableModel extends SQSSortingTableModel {

  private static final long serialVersionUID = 1L;

  private AdminClient theApp;

  public GroupAdminTableModel(AdminClient theApp) {
    super();
    this.theApp = theApp;
    // Column names are created before update, which builds the rows.
    createColumnNames();
    update();
  }

  @Override
  protected void createColumnNames() {
    this.columnNames = new Vector<String>();
    columnNames.add(AdminClient.rb.getString("USERADMIN_TAB_GRP_NAME_TBLCOL"));
    columnNames.add(AdminClient.rb.getString("USERADMIN_TAB_GRP_DESCR_TBLCOL"));
  }

  @Override
  protected Vector<Vector<String>> getTableRows() {
    Vector<Vector<String>> modifiedRows = new Vector<Vector<String>>();
    // When the model holds an empty array, this call queries the server again, so a context with
    // no groups causes a server call on each refresh.
    GROUP_INFO[] groupInfos = theApp.theGroupAdminModel.getGroupInfos();
    if (groupInfos != null) {
      for (GROUP_INFO groupInfo : groupInfos) {
        Vector<String> row = new Vector<String>();
        row.add(groupInfo.akteur.base.name);
        row.add(groupInfo.akteur.base.description);
        modifiedRows.add(row);
      }
    }
    return modifiedRows;
  }

}
