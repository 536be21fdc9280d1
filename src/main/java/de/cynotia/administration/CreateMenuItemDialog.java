/*
 * Shows a modal form for creating or editing one extra menu entry: a name, a command to run, its
 * arguments, a working directory and a set of object types ticked in a check list. The constructor
 * used fixes the mode. A workspace or a folder means create under that owner, and an existing item
 * means edit, with its current info read into the fields right after initComponents has built
 * them. The OK button stays disabled until name and command both hold text. onOK then writes the
 * form back through set_ExtraMenuItemInfo, packing the ticked types into one bit mask via
 * getCheckedObjectTypes. Server errors are shown in an error dialog and leave the form open.
 */
package de.cynotia.administration;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.cynotia.bitinterface.EXTRAMENUITEM_INFO;
import de.cynotia.bitinterface.IAccessDenied;
import de.cynotia.bitinterface.IBadInvocationOrder;
import de.cynotia.bitinterface.IConstraintViolation;
import de.cynotia.bitinterface.IExtraMenuCatalog;
import de.cynotia.bitinterface.IExtraMenuFolder;
import de.cynotia.bitinterface.IExtraMenuItem;
import de.cynotia.bitinterface.IExtraMenuItemHelper;
import de.cynotia.bitinterface.IFatalError;
import de.cynotia.bitinterface.IInvalidObjectReference;
import de.cynotia.bitinterface.INoPrivilege;
import de.cynotia.bitinterface.INotFound;
import de.cynotia.bitinterface.IParamError;
import de.cynotia.bitinterface.ITransactionRolledback;
import de.cynotia.bitinterface.IUnknownError;
import de.cynotia.bitinterface.IWorkspace;
import de.cynotia.util.CancelButton;
import de.cynotia.util.EscapeDlg;
import de.cynotia.util.ScreenUtil;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;

import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.SystemException;

public class CreateMenuItemDialog extends EscapeDlg
{
  private static final long serialVersionUID = 1L;

  /**
   * Each constructor sets at most one of workspace, extraMenuFolder and extraMenuItem from its
   * argument and nulls the other two. onOK tests them in that order to choose between creating in
   * the workspace's catalog, creating in a folder, or updating the item.
   */
  private IWorkspace workspace = null;

  private IExtraMenuFolder extraMenuFolder = null;

  private IExtraMenuItem extraMenuItem = null;

  private JButton okButton;

  private CancelButton cancelButton;

  private JTextField menuNameTextField;

  private JTextField commandTextField;

  private JButton commandSearchButton;

  private JTextField argumentTextField;

  private JTextField workingDirectoryTextField;

  private JButton workingDirectorySearchButton;

  private JList objectList;

  /**
   * Owner passed to both file choosers, so they open over the calling dialog rather than over this
   * one.
   */
  private JDialog parentDlg;

  /**
   * Create mode at workspace level: onOK fetches the workspace's extra menu catalog and creates
   * the item there.
   */
  CreateMenuItemDialog(JDialog parent, IWorkspace workspace)
  {
    super(parent, true);
    this.workspace = workspace;
    this.extraMenuFolder = null;
    this.extraMenuItem = null;
    parentDlg = parent;
    initComponents();
  }

  /**
   * Create mode inside a folder: onOK creates the item through this folder.
   */
  CreateMenuItemDialog(JDialog parent, IExtraMenuFolder parentMenuFolder)
  {
    super(parent, true);
    this.workspace = null;
    this.extraMenuFolder = parentMenuFolder;
    this.extraMenuItem = null;
    parentDlg = parent;
    initComponents();
  }

  /**
   * Edit mode: initComponents must run first, because the item's current info is loaded straight
   * into the fields it creates.
   */
  CreateMenuItemDialog(JDialog parent, IExtraMenuItem extraMenuItem)
  {
    super(parent, true);
    this.workspace = null;
    this.extraMenuFolder = null;
    this.extraMenuItem = extraMenuItem;
    parentDlg = parent;
    initComponents();
    // The same flag value is passed by onOK to both the get and the set call, so loading and
    // saving use one selection of info parts.
    long info_flags = 125829124L;
    try
    {
      EXTRAMENUITEM_INFO info = extraMenuItem.get_ExtraMenuItemInfo(info_flags);
      // Each setText fires the document listeners, so once name and command hold text the OK
      // button becomes enabled without user input.
      menuNameTextField.setText(info.extramenu.appservbase.base.name);
      commandTextField.setText(info.command);
      argumentTextField.setText(info.args);
      workingDirectoryTextField.setText(info.workDir);
      // objectList
      CheckListItem item = null;
      ListModel model = objectList.getModel();
      int max = model.getSize();
      long test = 0;
      // Ticks each entry whose own type bit is present in the stored mask. Matching goes by the
      // entry's bit and not by its position, so the sorted order does not matter. Example: a
      // stored mask of 17 contains bits 1 and 16, so the entries carrying 1L and 16L get ticked,
      // and the others are left as they are.
      for (int zaehler = 0; zaehler < max; zaehler++)
      {
        item = (CheckListItem) model.getElementAt(zaehler);
        test = item.getObjectType();
        if ((info.flagged_object_types & test) != 0)
          item.setSelected(true);
      }
    }
    catch (IParamError ex)
    {
      // A server failure while loading is reported with this dialog as owner, and the dialog still
      // appears with whatever fields were filled before the failure.
      AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), ex.Text);
    }
    catch (IConstraintViolation ex)
    {
      AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), ex.Text);
    }
    catch (IAccessDenied ex)
    {
      AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), ex.Text);
    }
    catch (INotFound ex)
    {
      AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), ex.Text);
    }
    catch (INoPrivilege ex)
    {
      AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), ex.Text);
    }
    catch (IFatalError ex)
    {
      AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), ex.Text);
    }
    catch (IInvalidObjectReference ex)
    {
      AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), ex.Text);
    }
    catch (ITransactionRolledback ex)
    {
      AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), ex.Text);
    }
    catch (IUnknownError ex)
    {
      AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), ex.Text);
    }
    catch (IBadInvocationOrder ex)
    {
      AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), ex.Text);
    }
    catch (NO_PERMISSION ex)
    {
      // NO_PERMISSION is a CORBA SystemException subclass, so it must be caught before
      // SystemException. These two handlers show a generic error dialog without this window as
      // owner.
      AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), AdminClient.rb.getString("ERR_NO_PERMISSION"));
    }
    catch (SystemException ex)
    {
      AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), ex.toString());
    }
  }

  private void initComponents()
  {
    // Seven columns: labels in 1, fields from 3, a growing gap in 4, OK in 5, and browse or Cancel
    // buttons in 7. The even rows and row 13 are spacing rows, and row 12 is the only growing row.
    FormLayout layout = new FormLayout("pref, 4dlu, pref, 8dlu:grow, pref, 4dlu, pref", "pref, 4dlu, pref, 4dlu, pref, 4dlu, pref, 8dlu, pref, 4dlu, pref, pref:grow, 8dlu, pref");

    PanelBuilder builder = new PanelBuilder(layout);
    builder.setDefaultDialogBorder();

    CellConstraints cc = new CellConstraints();

    // The title follows the mode: create whenever no existing item was passed.
    if (extraMenuItem == null)
      setTitle(AdminClient.rb.getString("MENUITEM_CREATE_DLG_TITLE"));
    else
      setTitle(AdminClient.rb.getString("MENUITEM_EDIT_DLG_TITLE"));

    okButton = new JButton(AdminClient.rb.getString("USER_DLG_OK_BTN"));
    okButton.setMnemonic(AdminClient.rb.getString("USER_DLG_OK_BTN_MNC").charAt(0));
    // Stays disabled until checkOkButton4Enable sees both a name and a command.
    okButton.setEnabled(false);

    cancelButton = new CancelButton(AdminClient.rb.getString("USER_DLG_CANCEL_BTN"));
    cancelButton.setMnemonic(AdminClient.rb.getString("USER_DLG_CANCEL_BTN_MNC").charAt(0));

    menuNameTextField = new JTextField(60);
    menuNameTextField.getDocument().addDocumentListener(new DocumentListener()
    {
      public void insertUpdate(DocumentEvent e)
      {
        onMenuNameTextField();
      }

      public void removeUpdate(DocumentEvent e)
      {
        onMenuNameTextField();
      }

      public void changedUpdate(DocumentEvent e)
      {
        onMenuNameTextField();
      }
    });

    commandTextField = new JTextField(60);
    commandTextField.getDocument().addDocumentListener(new DocumentListener()
    {
      public void insertUpdate(DocumentEvent e)
      {
        onCommandTextField();
      }

      public void removeUpdate(DocumentEvent e)
      {
        onCommandTextField();
      }

      public void changedUpdate(DocumentEvent e)
      {
        onCommandTextField();
      }
    });

    commandSearchButton = new JButton("...");
    commandSearchButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // The chooser opens at the path currently typed in the command field, so a second browse
        // starts from the earlier choice.
        JFileChooser fileChooser = new JFileChooser(commandTextField.getText());
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setMultiSelectionEnabled(false);
        // The filter accepts every file and is labelled *.*.
        fileChooser.setFileFilter(new FileFilter()
        {
          @Override
          public boolean accept(File f)
          {
            return true;
          }

          @Override
          public String getDescription()
          {
            return "*.*";
          }
        });

        // The chooser is modal. Only an approved choice replaces the field's text, so cancelling
        // keeps whatever was typed.
        int returnVal = fileChooser.showOpenDialog(parentDlg);

        if (returnVal == JFileChooser.APPROVE_OPTION)
          commandTextField.setText(fileChooser.getSelectedFile().toString());

      }
    });


    argumentTextField = new JTextField(60);
    argumentTextField.getDocument().addDocumentListener(new DocumentListener()
    {
      public void insertUpdate(DocumentEvent e)
      {
        onArgumentTextField();
      }

      public void removeUpdate(DocumentEvent e)
      {
        onArgumentTextField();
      }

      public void changedUpdate(DocumentEvent e)
      {
        onArgumentTextField();
      }
    });

    workingDirectoryTextField = new JTextField(60);
    workingDirectoryTextField.getDocument().addDocumentListener(new DocumentListener()
    {
      public void insertUpdate(DocumentEvent e)
      {
        onWorkingDirectoryTextField();
      }

      public void removeUpdate(DocumentEvent e)
      {
        onWorkingDirectoryTextField();
      }

      public void changedUpdate(DocumentEvent e)
      {
        onWorkingDirectoryTextField();
      }
    });

    workingDirectorySearchButton = new JButton("...");
    workingDirectorySearchButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        JFileChooser fileChooser = new JFileChooser(workingDirectoryTextField.getText());
        // Only directories can be picked here, unlike the command chooser, which allows files
        // only.
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fileChooser.setMultiSelectionEnabled(false);

        int returnVal = fileChooser.showOpenDialog(parentDlg);

        if (returnVal == JFileChooser.APPROVE_OPTION)
          workingDirectoryTextField.setText(fileChooser.getSelectedFile().toString());
      }
    });

    cancelButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Closes the dialog without any call to the server.
        dispose();
      }
    });

    okButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // The handler runs only when enabled, meaning name and command are non-empty.
        onOK();
      }
    });

    // Object types with their bit flags
    CheckListItem[] objectTypes =
    {
    new CheckListItem(AdminClient.rb.getString("CPSRequirementFolder"), 2L),
                    new CheckListItem(AdminClient.rb.getString("RequirementItem"), 1L),
                    new CheckListItem(AdminClient.rb.getString("CPSSystemelementFolder"), 8L),
                    new CheckListItem(AdminClient.rb.getString("SystemelementItem"), 4L),
                    new CheckListItem(AdminClient.rb.getString("TestCase"), 16L),
                    new CheckListItem(AdminClient.rb.getString("Test"), 32L),
                    new CheckListItem(AdminClient.rb.getString("CPSataStructure"), 512L),
                    new CheckListItem(AdminClient.rb.getString("CPSActionWord"), 1024L),
                    new CheckListItem(AdminClient.rb.getString("CPSParameter"), 2048L),
                    new CheckListItem(AdminClient.rb.getString("Scheme"), 64L),
                    new CheckListItem(AdminClient.rb.getString("WorkTask"), 128L),
                    new CheckListItem(AdminClient.rb.getString("TestExecTask"), 256L),
                    new CheckListItem(AdminClient.rb.getString("CPSTestPlan"), 65536L),
                    new CheckListItem(AdminClient.rb.getString("TestResult"), 268435456L),
                    new CheckListItem(AdminClient.rb.getString("CPSTestPreparation"), 2097152L),
                    new CheckListItem(AdminClient.rb.getString("TestPrepPhase"), 4194304L),
                    new CheckListItem(AdminClient.rb.getString("CPSTestPreparationTheme"), 8388608L),
                    new CheckListItem(AdminClient.rb.getString("CPSTestExecution"), 16777216L),
                    new CheckListItem(AdminClient.rb.getString("TestCycle"), 33554432L),
                    new CheckListItem(AdminClient.rb.getString("CPSTestExecutionTheme"), 67108864L),
                    new CheckListItem(AdminClient.rb.getString("TestSet"), 134217728L),
                    new CheckListItem(AdminClient.rb.getString("Defect"), 131072L),
                    new CheckListItem(AdminClient.rb.getString("CPSataStructureTemplate"), 4096L),
                    new CheckListItem(AdminClient.rb.getString("CPSActionWordTemplate"), 8192L),
                    new CheckListItem(AdminClient.rb.getString("CPSParameterTemplate"), 16384L),
                    new CheckListItem(AdminClient.rb.getString("CPSTemplateFolder"), 1048576L),
                    new CheckListItem(AdminClient.rb.getString("CPSWorkspace"), 32768L),
                    new CheckListItem(AdminClient.rb.getString("ShowAlways"), 262144L),
                    new CheckListItem(AdminClient.rb.getString("CRTTemplateFolder"), 536870912L),
    };

    // Array sortieren
    Arrays.sort(objectTypes);

    // Each entry pairs a resource-bundle label with a distinct power-of-two bit, so
    // getCheckedObjectTypes can OR them into one mask and the edit constructor can test each with
    // AND. The Arrays.sort above needs CheckListItem to be comparable and reorders the entries by
    // its comparison; each bit travels with its entry.
    objectList = new JList(objectTypes);
    // The renderer draws each entry with its tick state. Ticks are toggled by clicks and are
    // separate from the JList's own single selection.
    objectList.setCellRenderer(new CheckListRenderer());
    objectList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    objectList.addMouseListener(new MouseAdapter()
    {
      @Override
      public void mouseClicked(MouseEvent ev)
      {
        JList list = (JList) ev.getSource();

        // locationToIndex maps the click to the nearest cell. The entry's tick is flipped, and
        // only that cell is repainted.
        int index = list.locationToIndex(ev.getPoint());
        ListModel model = list.getModel();
        CheckListItem item = (CheckListItem) model.getElementAt(index);
        item.setSelected(!item.isSelected());
        list.repaint(list.getCellBounds(index, index));
        onMenuNameTextField(); // Trigger Enable-Test
      }
    });

    // Rows advance by two to skip the 4dlu spacing rows, so the fields land on rows 1, 3, 5 and 7.
    // The type list starts at row 9 and spans rows 9 to 12, taking in the growing row 12. Then row
    // += 5 skips spacing row 13, which puts OK and Cancel on row 14.
    int row = 1;
    builder.add(new JLabel(AdminClient.rb.getString("MENUITEM_CREATE_DLG_NAME_LBL")), cc.xy(1, row));
    // Fields without a browse button span columns 3 to 7. Those with one span columns 3 to 6 and
    // leave column 7 for the button.
    builder.add(menuNameTextField, cc.xywh(3, row, 5, 1));
    row += 2;
    builder.add(new JLabel(AdminClient.rb.getString("MENUITEM_CREATE_DLG_COMMAND_LBL")), cc.xy(1, row));
    builder.add(commandTextField, cc.xywh(3, row, 4, 1));
    builder.add(commandSearchButton, cc.xywh(7, row, 1, 1));
    row += 2;
    builder.add(new JLabel(AdminClient.rb.getString("MENUITEM_CREATE_DLG_ARGUMENT_LBL")), cc.xy(1, row));
    builder.add(argumentTextField, cc.xywh(3, row, 5, 1));
    row += 2;
    builder.add(new JLabel(AdminClient.rb.getString("MENUITEM_CREATE_DLG_WORKINGDIRECTORY_LBL")), cc.xy(1, row));
    builder.add(workingDirectoryTextField, cc.xywh(3, row, 4, 1));
    builder.add(workingDirectorySearchButton, cc.xywh(7, row, 1, 1));
    row += 2;
    builder.add(new JLabel(AdminClient.rb.getString("MENUITEM_CREATE_DLG_OBJECTTYPE_LBL")), cc.xy(1, row));
    builder.add(new JScrollPane(objectList), cc.xywh(3, row, 5, 4));
    row += 5;
    builder.add(okButton, cc.xy(5, row));
    builder.add(cancelButton, cc.xy(7, row));

    JPanel panel = builder.getPanel();
    // Preferred panel size, which pack uses to size the dialog before it is centered on screen.
    panel.setPreferredSize(new Dimension(700, 250));
    getContentPane().add(panel);

    // Pressing Enter in the dialog triggers the OK button.
    getRootPane().setDefaultButton(okButton);

    pack();
    ScreenUtil.center(this, getWidth(), getHeight());
    setMinimumSize(new Dimension(600, 400));
  }

  /**
   * OK is enabled only when both name and command are non-empty. Arguments, working directory and
   * ticked types do not affect it, so the other handlers simply re-run this check.
   */
  private void checkOkButton4Enable()
  {
    if (menuNameTextField.getText().length() > 0)
    {
      if (commandTextField.getText().length() > 0)
      {
        okButton.setEnabled(true);
      }
      else
        okButton.setEnabled(false);
    }
    else
      okButton.setEnabled(false);
  }

  private void onMenuNameTextField()
  {
    checkOkButton4Enable();
  }

  private void onCommandTextField()
  {
    checkOkButton4Enable();
  }

  private void onArgumentTextField()
  {
    checkOkButton4Enable();
  }

  private void onWorkingDirectoryTextField()
  {
    checkOkButton4Enable();
  }

  /**
   * Applies the form to the server and disposes the dialog only after every call has succeeded.
   * Any caught error leaves the dialog open with the user's input, so it can be corrected and sent
   * again.
   */
  private void onOK()
  {
    try
    {
      EXTRAMENUITEM_INFO info = null;
      IExtraMenuItem extramenuItem = null;
      long info_flags = 125829124L;
      // With neither owner set the dialog is in edit mode; if extraMenuItem is also null nothing
      // is written and the dialog just closes.
      if ((workspace == null) && (extraMenuFolder == null))
      { // Edit existing extramenuitem
        if (extraMenuItem != null)
        {
          // The current info is fetched first, so every part of it that the form does not show
          // goes back unchanged in the set call.
          info = extraMenuItem.get_ExtraMenuItemInfo(info_flags);
          info.extramenu.appservbase.base.name = menuNameTextField.getText();
          info.command = commandTextField.getText();
          info.args = argumentTextField.getText();
          info.workDir = workingDirectoryTextField.getText();
          info.flagged_object_types = getCheckedObjectTypes();
          extraMenuItem.set_ExtraMenuItemInfo(info, info_flags);
        }
      }
      else
      { // Create new extramenuitem
        if (workspace != null)
        {
          // The catalog is both the target of the create call and its parent argument; the folder
          // branch below follows the same pattern.
          IExtraMenuCatalog extraMenuCatalog = workspace.GetExtraMenuCatalog();
          info = extraMenuCatalog.CreateExtraMenuItem(menuNameTextField.getText(), extraMenuCatalog, 1L);
        }
        else if (extraMenuFolder != null)
          info = extraMenuFolder.CreateExtraMenuItem(menuNameTextField.getText(), extraMenuFolder, 1L);

        // Creating returns the new item's info. Its object reference is narrowed to IExtraMenuItem
        // so the remaining form values can be written in a second call.
        extramenuItem = IExtraMenuItemHelper.narrow(info.extramenu.appservbase.base.obj);
        // The name already went into the create call; it is set again here together with the other
        // form values before the write.
        info.extramenu.appservbase.base.name = menuNameTextField.getText();
        info.command = commandTextField.getText();
        info.args = argumentTextField.getText();
        info.workDir = workingDirectoryTextField.getText();
        info.flagged_object_types = getCheckedObjectTypes();
        extramenuItem.set_ExtraMenuItemInfo(info, info_flags);
      }
      // Reached only when no exception was thrown above, so a failed call never closes the form.
      dispose();
    }
    catch (IParamError ex)
    {
      AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), ex.Text);
    }
    catch (IConstraintViolation ex)
    {
      AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), ex.Text);
    }
    catch (IAccessDenied ex)
    {
      AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), ex.Text);
    }
    catch (INotFound ex)
    {
      AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), ex.Text);
    }
    catch (INoPrivilege ex)
    {
      AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), ex.Text);
    }
    catch (IFatalError ex)
    {
      AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), ex.Text);
    }
    catch (IInvalidObjectReference ex)
    {
      AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), ex.Text);
    }
    catch (ITransactionRolledback ex)
    {
      AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), ex.Text);
    }
    catch (IUnknownError ex)
    {
      AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), ex.Text);
    }
    catch (IBadInvocationOrder ex)
    {
      AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), ex.Text);
    }
    catch (NO_PERMISSION ex)
    {
      // As in the constructor, NO_PERMISSION must precede SystemException, which covers every
      // other CORBA system error.
      AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), AdminClient.rb.getString("ERR_NO_PERMISSION"));
    }
    catch (SystemException ex)
    {
      AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), ex.toString());
    }
  }

  /**
   * ORs the type bits of every ticked entry into one mask, and returns 0 when nothing is ticked.
   * Example: ticking the entries carrying 2L and 8L gives 2 | 8 = 10, which the edit constructor
   * later turns back into those two ticks.
   */
  private long getCheckedObjectTypes()
  {
    // Get all checked objecttypes
    long resultObjectTypes = 0;
    CheckListItem item = null;
    ListModel model = objectList.getModel();
    int max = model.getSize();
    for (int zaehler = 0; zaehler < max; zaehler++)
    {
      item = (CheckListItem) model.getElementAt(zaehler);
      if (item.isSelected())
        resultObjectTypes |= item.getObjectType();
    }

    return resultObjectTypes;
  }
}
