/*
 * Supplies the user administration table with one row per user, taken from the application's user
 * admin model. Each row holds name, full name, description, phone and email, in the order fixed by
 * the column constants and the column names. The base sorting model asks getTableRows for its
 * data.
 */
package de.cynotia.administration;

import de.cynotia.bitinterface.USER_INFO;
import de.cynotia.util.tablesorting.SQSSortingTableModel;

import java.util.Vector;

public class UserAdminTableModel extends SQSSortingTableModel {

  private static final long serialVersionUID = 1L;

  private AdminClient theApp;

  /**
   * Column indices; they must match the order in which createColumnNames adds headers and
   * getTableRows adds cells.
   */
  public static final int USER_NAME = 0;
  public static final int USER_FULLNAME = 1;
  public static final int USER_DESCRIPTION = 2;
  public static final int USER_PHONE = 3;
  public static final int USER_EMAIL = 4;
  public static final int USER_MAX_COLUMNS = 5;

  public UserAdminTableModel(AdminClient theApp) {
    super();
    this.theApp = theApp;
    createColumnNames();
    // Column names are created first so the rows loaded here line up with existing headers.
    update();
  }

  @Override
  protected void createColumnNames() {
    this.columnNames = new Vector<String>();
    columnNames.add(AdminClient.rb.getString("USERADMIN_TAB_USR_NAME_TBLCOL"));
    columnNames.add(AdminClient.rb.getString("USERADMIN_TAB_USR_FULLNAME_TBLCOL"));
    columnNames.add(AdminClient.rb.getString("USERADMIN_TAB_USR_DESCR_TBLCOL"));
    columnNames.add(AdminClient.rb.getString("USER_TAB_TELEPHONE_TBLCOL"));
    columnNames.add(AdminClient.rb.getString("USER_TAB_EMAIL_TBLCOL"));
  }

  @Override
  protected Vector<Vector<String>> getTableRows() {
    Vector<Vector<String>> modifiedRows = new Vector<Vector<String>>();
    // The admin model reloads from the server whenever its cached list is null or empty.
    USER_INFO[] userInfos = theApp.theUserAdminModel.getUserInfos();
    if (userInfos == null) {
      // do nothing
    }
    else {
      for (int counter = 0; counter < userInfos.length; counter++) {
        Vector<String> row = new Vector<String>();
        row.add(userInfos[counter].akteur.base.name);
        row.add(userInfos[counter].full_name);
        row.add(userInfos[counter].akteur.base.description);
        row.add(userInfos[counter].phone);
        row.add(userInfos[counter].email);
        modifiedRows.add(row);
      }
    }

    return modifiedRows;
  }

}
