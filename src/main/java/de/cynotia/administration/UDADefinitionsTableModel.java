/*
 * Shows the user-defined attribute definitions of one template as a read-only, three-column Swing
 * table: name, type and initial value. Calling update(IUDATemplate) stores the template and
 * enumerates its definitions into a cached array, which every table accessor then reads by row
 * index. setValueAt writes the name or the default value back to the server and then reloads the
 * cache. Until a template is set the table has zero rows.
 */
package de.cynotia.administration;

import de.cynotia.bitinterface.IAccessDenied;
import de.cynotia.bitinterface.IBadInvocationOrder;
import de.cynotia.bitinterface.IConstraintViolation;
import de.cynotia.bitinterface.IFatalError;
import de.cynotia.bitinterface.IInvalidObjectReference;
import de.cynotia.bitinterface.INoPrivilege;
import de.cynotia.bitinterface.INotFound;
import de.cynotia.bitinterface.IParamError;
import de.cynotia.bitinterface.ITransactionRolledback;
import de.cynotia.bitinterface.IUDADefinition;
import de.cynotia.bitinterface.IUDADefinitionHelper;
import de.cynotia.bitinterface.IUDATemplate;
import de.cynotia.bitinterface.IUnknownError;
import de.cynotia.bitinterface.UDADEFINITION_INFO;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class UDADefinitionsTableModel extends AbstractTableModel {

  private static final long serialVersionUID = 1L;
  /**
   * Cached server rows, replaced as a whole on each successful enumeration; null means zero rows.
   */
  private UDADEFINITION_INFO[] definitionInfos = null;
  private Vector<String> columnNames = new Vector<String>();
  /**
   * Maps server type identifiers to display labels; the enum type has no entry and is handled
   * separately in getValueAt.
   */
  private HashMap<String, String> udaTypes = new HashMap<String, String>();
  private static String CPUDADate = "CPUDADate";
  private static String CPUDAEnum = "CPUDAEnum";
  private IUDATemplate udaTemplate;

  public UDADefinitionsTableModel(AdminClient theApp) {
    createColumnNames();
    udaTypes.put("CPUDAString", "String");
    udaTypes.put("CPUDALong", "Long");
    udaTypes.put("CPUDAFloat", "Float");
    udaTypes.put("CPUDADate", "Date");
    udaTypes.put("CPUDABool", "Boolean");
  }

  protected void createColumnNames() {
    columnNames.add(AdminClient.rb.getString("UDA_DLG_COLUMN_NAME_LBL"));
    columnNames.add(AdminClient.rb.getString("UDA_DLG_COLUMN_TYPE_LBL"));
    columnNames.add(AdminClient.rb.getString("UDA_DLG_COLUMN_INITIAL_LBL"));
  }

  public String getColumnName(int columnIndex) {
    return (columnNames.elementAt(columnIndex));
  }

  public int getColumnCount() {
    return columnNames.size();
  }

  public int getRowCount() {
    if (definitionInfos != null) {
      return definitionInfos.length;
    }
    else {
      return 0;
    }
  }

  public boolean isCellEditable(int rowIndex, int columnIndex) {
    return false;
  }

  public Object getValueAt(int rowIndex, int columnIndex) {

    // The row index is used unchecked, so it must lie within the array last loaded by update().
    UDADEFINITION_INFO definitioninfo = definitionInfos[rowIndex];
    String value = null;

    switch (columnIndex) {

    case 0:
      value = definitioninfo.appservbase.base.name;
      break;

    case 1:
      // Enum definitions keep their type name before the first backslash of the default value,
      // e.g. "Colors\Red" gives "Colors" because indexOf returns 6 and substring(0, 6) is taken.
      value = udaTypes.get(definitioninfo.type);
      if (definitioninfo.type.equals(CPUDAEnum)) {
        value = definitioninfo.defaultvalue;
        if (value.indexOf("\\") != -1) {
          value = value.substring(0, value.indexOf("\\"));
        }
      }
      break;

    case 2:
      value = definitioninfo.defaultvalue;
      if (value != null) {
        if (definitioninfo.type.equals(CPUDAEnum)) {
          if (value.indexOf("\\") != -1) {
            // Keeps only the text after the first backslash, so "Colors\Red" shows "Red"; a value
            // without a backslash is shown whole.
            value = value.substring(value.indexOf("\\") + "\\".length());
          }
        }
        else if (definitioninfo.type.equals(CPUDADate)) {
          // transform date value in the correct
          // format
          SimpleDateFormat inputDateFormat = new SimpleDateFormat("dd.MM.yyyy");
          // Parsing with a ParsePosition returns null instead of throwing, so a stored value not
          // in day.month.year form is shown unchanged.
          Date dateValue = inputDateFormat.parse(value, new ParsePosition(0));
          if (dateValue != null) {
            // Reuses the same formatter with the localized pattern, so the same date is displayed
            // in the user's format.
            inputDateFormat.applyPattern(AdminClient.rb.getString("DATE_FORMAT"));
            value = inputDateFormat.format(dateValue);
          }
        }
      }

      break;

    }
    return (value);
  }

  public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    UDADEFINITION_INFO definitioninfo = definitionInfos[rowIndex];
    // Column 1 has no case below, so only the name and the default value can be written; the whole
    // info record is sent with a column-specific flag.
    IUDADefinition udadefinition = IUDADefinitionHelper.narrow(definitionInfos[rowIndex].appservbase.base.obj);

    try {
      switch (columnIndex) {

      case 0:
        definitioninfo.appservbase.base.name = aValue.toString();
        udadefinition.set_UDADefinitionInfo(definitioninfo, 4L);
        break;

      case 2:
        definitioninfo.defaultvalue = aValue.toString();
        udadefinition.set_UDADefinitionInfo(definitioninfo, 8388608L);
        break;
      }
    }
    catch (IConstraintViolation e) {
      AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
    }
    catch (IParamError e) {
      AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
    }
    catch (IAccessDenied e) {
      AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
    }
    catch (INotFound e) {
      AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
    }
    catch (INoPrivilege e) {
      AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
    }
    catch (IFatalError e) {
      AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
    }
    catch (IInvalidObjectReference e) {
      AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
    }
    catch (ITransactionRolledback e) {
      AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
    }
    catch (IUnknownError e) {
      AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
    }
    catch (IBadInvocationOrder e) {
      AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
    }

    // Runs even after an error dialog, so any local edit to the cached record is replaced by the
    // server's state on reload.
    update();
  }

  public void update() {

    // type filter for the definitions to enumerate
    long filter = 12583429L;

    if (udaTemplate == null) {
      // Without a template there is nothing to enumerate, and listeners are not notified.
      return;
    }

    try {
      definitionInfos = udaTemplate.EnumUDADefinitions(filter);
    }
    catch (Exception e) {
      // On failure the previously loaded rows stay in place, yet listeners are still told the data
      // changed.
      e.printStackTrace();
    }

    fireTableDataChanged();
  }

  public void update(IUDATemplate udaTemplate) {
    this.udaTemplate = udaTemplate;
    update();
  }

  public UDADEFINITION_INFO getUDADEFINITION_INFO(int ref) {
    return definitionInfos[ref];
  }
}
