/*
 * Shows the user-defined attribute definitions of one workspace and lets the user create, edit,
 * delete and reorder them. The constructor's initialize opens the workspace into wsInfo, fills
 * templateInfoMap with templates keyed by their localized display name, and shows those names in
 * itemList. Selecting a name reloads attributeTableModel from that template via
 * updateDefinitionsTable. Each action button talks to the server and then calls
 * updateDefinitionsTable again. onClose closes wsInfo and is reached from the Close button and
 * from Escape. The nested DeleteUdaThread removes one attribute by stopping the workspace's
 * application server, running the external DBEdit command and restarting the server.
 */
package de.cynotia.administration;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.cynotia.bitinterface.CONDITION_INFO;
import de.cynotia.bitinterface.CONDITION_LISTHolder;
import de.cynotia.bitinterface.IAccessDenied;
import de.cynotia.bitinterface.IBadInvocationOrder;
import de.cynotia.bitinterface.IConstraintViolation;
import de.cynotia.bitinterface.IFatalError;
import de.cynotia.bitinterface.IInvalidObjectReference;
import de.cynotia.bitinterface.INoPrivilege;
import de.cynotia.bitinterface.INotFound;
import de.cynotia.bitinterface.IObjectCursor;
import de.cynotia.bitinterface.IObjectFilter;
import de.cynotia.bitinterface.IParamError;
import de.cynotia.bitinterface.IProcessManager;
import de.cynotia.bitinterface.ITransactionRolledback;
import de.cynotia.bitinterface.IUDADefinition;
import de.cynotia.bitinterface.IUDADefinitionHelper;
import de.cynotia.bitinterface.IUDATemplate;
import de.cynotia.bitinterface.IUDATemplateHelper;
import de.cynotia.bitinterface.IUnknownError;
import de.cynotia.bitinterface.IWorkspace;
import de.cynotia.bitinterface.OPEN_WS_INFO;
import de.cynotia.bitinterface.UDADEFINITION_INFO;
import de.cynotia.bitinterface.UDATEMPLATE_INFO;
import de.cynotia.bitinterface.WORKSPACE_ADMIN_INFO;
import de.cynotia.orbconnection.IServerManager;
import de.cynotia.orbconnection.ServerManager;
import de.cynotia.util.CommandExecutionHelper;
import de.cynotia.util.DropDownButton;
import de.cynotia.util.EscapeDlg;
import de.cynotia.util.PrintfFormat;
import de.cynotia.util.ProcessBarDialog;
import de.cynotia.util.ProcessBarHandler;
import de.cynotia.util.ScreenUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

import org.omg.CORBA.NO_PERMISSION;

/**
 * Dialog zur Verwaltung der Workspace-Attribute.
 */
public class WorkspaceAttributesDialog extends EscapeDlg
{
    private static final long serialVersionUID = 1L;
    /**
     * Identifier handed to ProcessBarDialog together with the connection when DeleteUdaThread
     * shows its progress window.
     */
    private static final String name = "WorkspaceAttributesDialog";
    /**
     * Same object as theApp, held through its IAdminClient interface; only DeleteUdaThread uses
     * it, to reach the server connection.
     */
    private IAdminClient client;
    // Verweis auf das Hauptfenster der Anwendung
    private AdminClient theApp;
    // Arbeitsbereich, auf den sich die Attribute beziehen
    private WORKSPACE_ADMIN_INFO workspace;
    // Workspace
    private OPEN_WS_INFO wsInfo = null;
    // Buttons und Liste
    private JButton closeBtn;
    private JButton editBtn;
    private JButton deleteBtn;
    private JButton upBtn;
    private JButton downBtn;
    /**
     * Its primary button and its list entry for simple attributes both call onSimpleAttribute; the
     * other list entry calls onEnumTypeAttribute.
     */
    private DropDownButton newButton;
    /**
     * Holds the display names, which are the keys of templateInfoMap, not the template objects;
     * each handler looks the selected name up in the map.
     */
    private JList itemList; // Item-Typen

    // TM fuer Attribute-Tabelle
    private UDADefinitionsTableModel attributeTableModel;
    // Anzeige fuer Attribute
    private JTable attributeTable;

    /**
     * Anzeige der Beschreibung der in der Tabelle selektierten Uda
     */
    private JTextArea descriptionTextArea = new JTextArea();
    
    
    /**
     * Zuordnung der Templates (Basisklassen) zu den in der GUI angezeigten Namen
     */
    private TreeMap<String, UDATEMPLATE_INFO> templateInfoMap = new TreeMap<String, UDATEMPLATE_INFO>(new Comparator<String>()
    {
        // Plain natural String order, so the item list is sorted alphabetically by localized
        // display name rather than by template name.
        public int compare(String key1, String key2)
        {
            return key1.compareTo(key2);
        }
    });
    
    
    /**
     * Wraps attributeTable.
     */
    private JScrollPane scrollPane;
    /**
     * Script extension appended to the DBEdit command name on systems where the file separator is
     * not "/".
     */
    private static String LocalSuffix;
    /**
     * True when the file separator is "/". DeleteUdaThread uses it to choose the command form and
     * the quoting style.
     */
    private static boolean LocalSystemIsUx;

    /**
     * Both values are fixed once per class load from the file.separator property: "/" gives ".sh"
     * and true, anything else gives ".bat" and false.
     */
    static
    {
        LocalSuffix = (System.getProperty("file.separator").equals("/") ? ".sh" : ".bat");
        LocalSystemIsUx = (System.getProperty("file.separator").equals("/"));
    }
    /**
     * Konstruktor der Klasse
     * 
     * @param theApp
     *            Hauptfenster der Anwendung
     * @param workspace
     *            Arbeitsbereich
     */
    public WorkspaceAttributesDialog(AdminClient theApp, WORKSPACE_ADMIN_INFO workspace)
            throws IConstraintViolation, IAccessDenied, INotFound, INoPrivilege, IFatalError,
            IInvalidObjectReference, ITransactionRolledback, IUnknownError, IBadInvocationOrder,
            IParamError
    {
        // The main window is the owner. Escape handling comes from EscapeDlg through the
        // performESCAction override below.
        super(theApp, false);

        this.theApp = theApp;
        this.workspace = workspace;
        // client and theApp refer to the same object; the field is only a second view on it
        // through IAdminClient.
        this.client = theApp;

        // Dialog initialisieren
        initialize();
    }

    /**
     * Initialisierung des Dialogs
     */
    private void initialize() throws IConstraintViolation,
            IAccessDenied, INotFound, INoPrivilege, IFatalError, IInvalidObjectReference,
            ITransactionRolledback, IUnknownError, IBadInvocationOrder, IParamError
    {
        // TableModel erstellen und fuellen
        attributeTableModel = new UDADefinitionsTableModel(theApp);
        // Der Inhalt der Tabelle wird in updateDefinitionsTable ermittelt

        // Tabelle
        attributeTable = new JTable(attributeTableModel);
        // Several rows can be selected so that onDelete can remove them in one go;
        // EnableSelectionDependentButtons disables edit, up and down whenever more than one row is
        // selected.
        attributeTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        // Layout des Dialogs
        FormLayout layout = new FormLayout(

        "pref, 16dlu, pref:grow, 16dlu, pref",

        "pref, 8dlu," + 
        "pref, 4dlu, pref, 4dlu, pref, 4dlu," +
        "pref, 4dlu, pref, 4dlu, pref, 32dlu:grow," + 
        "16dlu, pref");

        
        // In the form layout, column 1 holds the item list, column 3 the attribute table and
        // description and grows with the dialog, and column 5 the buttons. Odd rows carry content
        // and even rows are gaps. Row 14 (32dlu:grow) is the one that absorbs extra height.
        PanelBuilder builder = new PanelBuilder(layout);
        builder.setDefaultDialogBorder();
        CellConstraints cc = new CellConstraints();

        String title = AdminClient.rb.getString("UDA_DLG_TITLE");
        // The resource title is a printf-style pattern filled with the workspace name.
        this.setTitle(new PrintfFormat(title).sprintf(workspace.WSName));

        // Arbeitsbereich oeffnen
        wsInfo = theApp.theWorkspacePanel.openWorkspace(workspace);
        
        // Die Templates (= Klassen) in denen Uda's definiert werden
        // koennen
        UDATEMPLATE_INFO[] udaInfos = wsInfo.obj
                .get_UDATemplateCatalog().EnumUDATemplates((1 << 0) | (1 << 2));
        // udaInfos comes from the template catalog of the workspace that was just opened; the
        // catalog is queried with the flag mask (1 << 0) | (1 << 2), which is 5.
        UDATEMPLATE_INFO templateInfo = null;
        String templateName = "";


        // Each template's base name serves as a resource key for its display name. A template
        // whose key is missing throws MissingResourceException and is left out of the map. Two
        // templates with the same display name leave only the later one in the map.
        for  (int i = 0; i < udaInfos.length; i++)
        {
            try
            {
                templateName = udaInfos[i].appservbase.base.name;
                templateInfo = udaInfos[i];
                String entityTypeName = AdminClient.rb.getString(templateName);
                // compareTo returns non-zero when the names differ, so every template except
                // "CPSTextTemplate" is added.
                if (templateName.compareTo("CPSTextTemplate") != 0)
                    templateInfoMap.put(entityTypeName,templateInfo);
            }
            // Kein Name vorhanden oder falsche Definition in Ressource-Datei
            catch (MissingResourceException e)
            {
                // Only the stack trace is printed; the template never reaches templateInfoMap and
                // so never appears in the list.
                templateName = udaInfos[i].appservbase.base.name;
                e.printStackTrace();
            }       
        }
        
        // Itemtypen-Liste
        itemList = new JList( templateInfoMap.keySet().toArray());
        // The first entry is selected and the table filled directly, before the listener below is
        // attached, so the initial load happens exactly once here.
        itemList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        itemList.setSelectedIndex(0);
        updateDefinitionsTable();

        itemList.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                // Events still marked as adjusting are skipped, so a selection change reloads the
                // table once, not once per intermediate event.
                if (!(e.getValueIsAdjusting()))
                {
                    updateDefinitionsTable();
                }
            }
        });

        JScrollPane scrollPaneItemList = new JScrollPane(itemList);
        scrollPaneItemList.getViewport().setBackground(Color.white);
        // Preferred size of the item list in pixels (150 wide, 200 high); the list spans rows 3 to
        // 14 of the form.
        scrollPaneItemList.setPreferredSize(new Dimension(150, 200));

        scrollPane = new JScrollPane(attributeTable);
        scrollPane.getViewport().setBackground(Color.white);
        attributeTable.setPreferredScrollableViewportSize(new Dimension(350, 200));
        // With auto-resize off, the widths set below are kept as given and a horizontal scroll bar
        // appears when the columns do not fit.
        attributeTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        // Startbreiten der Spalten
        TableColumn tableColumn = null;
        // Column 0 gets 240 pixels and column 1 gets 90; every further column gets 160.
        for (int i = 0; i < attributeTable.getColumnCount(); i++)
        {
            tableColumn = attributeTable.getColumnModel().getColumn(i);
            switch (i)
            {
            case 0:
                tableColumn.setPreferredWidth(240);
                break;
            case 1:
                tableColumn.setPreferredWidth(90);
                break;
            default:
                tableColumn.setPreferredWidth(160);
                break;
            }
        }

        // Listener fuer die Selektion in der Attribut-Tabelle einbinden
        ListSelectionModel lsm = attributeTable.getSelectionModel();
        // Every change of the table selection, including programmatic ones from onMove and
        // clearing on reload, recomputes the button states and the description text.
        lsm.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                updateButtonActivationState();
            }
        });

        // Replaces the text area created in the field initializer; this 6-row, 60-column instance
        // is the one placed in the layout. It is read-only and not focusable, so tabbing skips it.
        descriptionTextArea = new JTextArea(6, 60);
        descriptionTextArea.setEditable(false);
        descriptionTextArea.setFocusable(false);

        // Buttons
        closeBtn = new JButton(AdminClient.rb.getString("UDA_DLG_CLOSE_BTN"));
        // Each mnemonic is the first character of its resource string; charAt(0) throws
        // StringIndexOutOfBoundsException if a resource value is empty.
        closeBtn.setMnemonic(AdminClient.rb.getString("UDA_DLG_CLOSE_BTN_MNC").charAt(0));
        editBtn = new JButton(AdminClient.rb.getString("UDA_DLG_EDIT_BTN"));
        editBtn.setMnemonic(AdminClient.rb.getString("UDA_DLG_EDIT_BTN_MNC").charAt(0));
        newButton = new DropDownButton(AdminClient.rb.getString("UDA_DLG_NEW_BTN"));
        newButton.setMnemonic(AdminClient.rb.getString("UDA_DLG_NEW_BTN_MNC").charAt(0));
        // addListItem returns a component to which the listener is attached directly, so each menu
        // entry gets its own action.
        newButton.addListItem(AdminClient.rb.getString("UDA_DLG_ENUM_ATTRIBUTE_BTN"),
                AdminClient.rb.getString("UDA_DLG_ENUM_ATTRIBUTE_BTN_MNC").charAt(0)).addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onEnumTypeAttribute();
            }
        });
        newButton.addListItem(AdminClient.rb.getString("UDA_DLG_SIMPLE_ATTRIBUTE_BTN"),
                AdminClient.rb.getString("UDA_DLG_SIMPLE_ATTRIBUTE_BTN_MNC").charAt(0)).addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onSimpleAttribute();
            }
        });
        // Clicking the button itself, not the drop-down part, creates a simple attribute.
        newButton.getPrimaryButton().addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Simple-Attribute ist der Default
                onSimpleAttribute();
            }
        });

        deleteBtn = new JButton(AdminClient.rb.getString("UDA_DLG_DELETE_BTN"));
        deleteBtn.setMnemonic(AdminClient.rb.getString("UDA_DLG_DELETE_BTN_MNC").charAt(0));

        // Closing goes through onClose so that the workspace opened in initialize is closed before
        // the dialog is disposed.
        closeBtn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onClose();
            }
        });
        editBtn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onEdit();
            }
        });
        deleteBtn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onDelete();
            }
        });

        upBtn = new JButton(AdminClient.rb.getString("UDA_DLG_UP_BTN"));
        upBtn.setMnemonic(AdminClient.rb.getString("UDA_DLG_UP_BTN_MNC").charAt(0));
        // The up and down buttons share onMove; the flag gives the direction.
        upBtn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onMove(true);
            }
        });

        downBtn = new JButton(AdminClient.rb.getString("UDA_DLG_DOWN_BTN"));
        downBtn.setMnemonic(AdminClient.rb.getString("UDA_DLG_DOWN_BTN_MNC").charAt(0));
        downBtn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onMove(false);
            }
        });

        JScrollPane scrollPaneDescription = new JScrollPane(descriptionTextArea);
        scrollPaneDescription.getViewport().setBackground(Color.white);

        // Controls setzen
        int column = 1;
        int row = 1;

        // Buttons
        int dcolumn = 5;
        // drow steps by 2 from 1, placing the six buttons on rows 1, 3, 5, 7, 9 and 11 of column 5
        // and skipping the gap rows.
        int drow = 1;

        // Button
        builder.add(closeBtn, cc.xy (dcolumn, drow));
        drow += 2;
        builder.add(editBtn, cc.xy (dcolumn, drow));
        drow += 2;
        builder.add(newButton, cc.xy (dcolumn, drow));
        drow += 2;
        builder.add(deleteBtn, cc.xy (dcolumn, drow));
        drow += 2;
        builder.add(upBtn, cc.xy (dcolumn, drow));
        drow += 2;
        builder.add(downBtn, cc.xy (dcolumn, drow));

        // Row 1 carries the two headings, one over the item list in column 1 and one over the
        // table in column 3.
        row = 1;

        // Separatoren fuer Gruppenboxen
        builder.addSeparator(AdminClient.rb.getString("UDA_DLG_CLASS_LBL"), cc.xy (column,
                row));
        column = 3;
        builder.addSeparator(AdminClient.rb.getString("UDA_DLG_ATTRIBUTES_LBL"), cc.xy (
                column, row));

        // The description heading goes on row 13 and its text area on row 14, the growing row,
        // both in column 3 below the table.
        row = 13;
        column = 3;
        builder.addSeparator(AdminClient.rb.getString("ENUMTYPE_DLG_DESCRIPTION_LBL"), cc.xy(
                column, row));
        row += 1;
        column = 3;
        builder.add(scrollPaneDescription, cc.xy (column, row));

        // The item list spans 12 rows (3 to 14) so it runs alongside the description. The table
        // spans 10 rows (3 to 12) and ends just above the description heading.
        row = 3;
        column = 1;
        
        // Inhalte setzen
        builder.add(scrollPaneItemList, cc.xywh (column, row, 1, 12));
        column += 2;
      
        builder.add(scrollPane, cc.xywh(column, row, 1, 10));

        // No table row is selected yet, so edit, delete, up and down start disabled and the
        // description is cleared.
        EnableSelectionDependentButtons(false);

    
        JPanel mainPanel = builder.getPanel();
        // The panel built by PanelBuilder becomes the dialog's whole content.
        getContentPane().add(mainPanel);

        // Default-Button
        getRootPane().setDefaultButton(closeBtn);

        // pack sizes the dialog from the preferred sizes of the layout. That packed size is then
        // used both for centering and as the minimum size, so the user cannot shrink the dialog
        // below it.
        pack();

        int nWidth = getWidth();
        int nHeight = getHeight();
        ScreenUtil.center(this, nWidth, nHeight);
        this.setMinimumSize(new Dimension(nWidth, nHeight));    
        // Leaves the first class selected and gives the list the keyboard focus, so the arrow keys
        // switch classes straight away.
        itemList.setSelectionInterval(0, 0);
        itemList.requestFocus();
    }

    /*
     * Tabelle updaten, sobald ein neuer Typ in der Liste ausgewaehlt wird
     */
    private void updateDefinitionsTable()
    {
        // The selected display name is mapped back to its template info. The template's CORBA
        // reference is narrowed to IUDATemplate and the table model reloads from it. Any exception
        // on the way, including a missing selection, is caught without a message.
        UDATEMPLATE_INFO templateInfo = templateInfoMap.get(itemList.getSelectedValue());

        try
        {
            IUDATemplate udaTemplate = IUDATemplateHelper.narrow(templateInfo.appservbase.base.obj);
            attributeTableModel.update(udaTemplate);
        }
        catch (Exception e)
        {
        }
    }

    /*
     *  Name des in der Itemliste ausgewahlten UDATemplates
     */
    private String getEntityType()
    {
        // Name des Entity-Type
        String entityType = templateInfoMap.get(itemList.getSelectedValue()).appservbase.base.name;
        // Returns the template's internal base name, not the localized name shown in the list.
        // With no selection the map lookup yields null and this line throws NullPointerException.
        return entityType;
    }
    
    /*
     * Anzahl der Eintraege des in der Itemliste angegebenen Typs
     */
    private int getItemCount(String entityType)
    {
     
        //Wsp-Objekt von wo man Objekte bekommt
        IWorkspace wsObject = wsInfo.obj;

        //ItemCount
        int nItems = 0;
        
        //Filter und Cursor von WSP
        IObjectFilter itemFilter = null;
        // Both handles start as null so the error path can tell which of them were created before
        // the failure.
        IObjectCursor itemCursor = null;
        CONDITION_LISTHolder condition = new CONDITION_LISTHolder();

        // The filter type is "I" followed by the entity name; for example, entity "Note" gives
        // "INote". Every condition the filter describes in GetMetaInfo is set, with an empty
        // second argument, and the cursor's GetNum is taken as the item count.
        try
        {
           // Default-Filter erstellen
            itemFilter = wsObject.CreateDefaultFilter("I" + entityType);
           
           // Alle Conditions setzen
            CONDITION_INFO[] conditions = itemFilter.GetMetaInfo();
            itemFilter.SetCondition(new CONDITION_LISTHolder(conditions), "");
         
           // Cursor erstellen
            itemCursor = wsObject.CreateCursor(itemFilter);
            
           // Enthaltene Items zaehlen
            nItems = itemCursor.GetNum();
            
            // Cursor und Filter freigeben
            itemCursor.Delete();
            // Cursor and filter are released in the success path too, the cursor first.
            itemFilter.Delete();
            System.out.println( "nItems: " + nItems );
        }
        catch (Exception e)
        {
            // On failure, whatever handles exist are released, the filter first. The count
            // returned is 0 if the failure came before GetNum, or the value already read if only a
            // Delete call failed.
            e.printStackTrace();
            try
            {
                if (itemFilter != null)
                    itemFilter.Delete();                
                if (itemCursor != null)
                    itemCursor.Delete();                
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        return nItems;    
    } 
    
    
    /*
     * Dialog schliessen
     */
    private void onClose()
    {   
        //Workspace muss geschlossen werden
        theApp.theWorkspaceModel.closeWorkspace(wsInfo);
        // The workspace is closed through the workspace model before dispose. Escape reaches this
        // method as well.
        dispose();
    }

    /*
     * Ausgewaehlte Zeile in der Attribute-Tabelle zum Bearbeiten anzeigen
     */
    private void onEdit()
    {
        //Anzahl der Eintraege des in der Itemleiste aktuell ausgewahlten Typs ermitteln
        int nItemCount = getItemCount(templateInfoMap.get(itemList.getSelectedValue()).appservbase.base.name );
        
        // Ausgewaehlte Zeile in der Attribute-Tabelle bestimmen
        int selectedrow = attributeTable.getSelectedRow();
        // The item count is computed before this check, so it is fetched from the server even when
        // no row is selected.
        if (selectedrow == (-1))
        // Selektion wurde rueckgaengig gemacht ?
        {
            return;
        }
        // Ausgewaehlte Attribut-Definition in der Tabelle ermitteln
        UDADEFINITION_INFO definition = attributeTableModel.getUDADEFINITION_INFO(selectedrow);
        // The edit dialog receives the display name, the selected definition, the internal entity
        // name and the current item count. Its isOffline and isOK results are read right after
        // setVisible returns.
        try
        {
        // Dialog zum Bearbeiten der Attribut-Definition anzeigen
        EditUDADefinitionDialog dlg = new EditUDADefinitionDialog(theApp, this, true, workspace, itemList.getSelectedValue().toString(), definition,
                getEntityType(), nItemCount);

        ScreenUtil.center(dlg, dlg.getWidth(), dlg.getHeight());
        dlg.setVisible(true);

        if (dlg.isOffline())
        {
            // When the edit dialog reports offline, this dialog is disposed; the isOK check below
            // still runs.
            dispose();
        }

        if (dlg.isOK())
        // Dialog wurde mit OK verlassen, also ueber aenderungen informieren
        {
            updateDefinitionsTable();
        }
        }
        catch (NO_PERMISSION e)
        {
            // NO_PERMISSION is an unchecked CORBA exception and carries no Text, so a fixed
            // resource message is shown instead. The checked server exceptions below show their
            // own Text, with this dialog as parent.
            AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"),  AdminClient.rb.getString("ERR_NO_PERMISSION"));
        }
        catch (IParamError e)
        {
            AdminClient.showErrorDialog(this,  AdminClient.rb.getString("ERR_DLG_TITLE"),e.Text );
        }
        catch (IConstraintViolation e)
        {
            AdminClient.showErrorDialog(this,  AdminClient.rb.getString("ERR_DLG_TITLE"),e.Text );
        }
        catch (IAccessDenied e)
        {
            AdminClient.showErrorDialog(this,  AdminClient.rb.getString("ERR_DLG_TITLE"),e.Text );
        }
        catch (INotFound e)
        {
            AdminClient.showErrorDialog(this,  AdminClient.rb.getString("ERR_DLG_TITLE"),e.Text );
        }
        catch (INoPrivilege e)
        {
            AdminClient.showErrorDialog(this,  AdminClient.rb.getString("ERR_DLG_TITLE"),e.Text );
        }
        catch (IFatalError e)
        {
            AdminClient.showErrorDialog(this,  AdminClient.rb.getString("ERR_DLG_TITLE"),e.Text );
        }
        catch (IInvalidObjectReference e)
        {
            AdminClient.showErrorDialog(this,  AdminClient.rb.getString("ERR_DLG_TITLE"),e.Text );
        }
        catch (ITransactionRolledback e)
        {
            AdminClient.showErrorDialog(this,  AdminClient.rb.getString("ERR_DLG_TITLE"),e.Text );
        }
        catch (IUnknownError e)
        {
            AdminClient.showErrorDialog(this,  AdminClient.rb.getString("ERR_DLG_TITLE"),e.Text );
        }
        catch (IBadInvocationOrder e)
        {
            AdminClient.showErrorDialog(this,  AdminClient.rb.getString("ERR_DLG_TITLE"),e.Text );
        }
        
    }

    /**
     * Ausgewaehlte Zeilen in der Attribute-Tabelle entfernen
     */
    private void onDelete()
    {

        // Ausgewaehlte Zeilen in der Tabelle ermitteln
        int selectedRowCount = attributeTable.getSelectedRowCount();

        // getSelectedRowCount is 0 when the selection was cleared before the click, and then
        // nothing is asked or deleted.
        if (selectedRowCount == 0)
        // Selektion wurde rueckgaengig gemacht ?
            return;

        String strTitle = "";
        String strText = "";

        // For a single row, the confirmation text is a printf pattern filled with the attribute's
        // name. For two or more rows, a fixed text without names is used.
        if (selectedRowCount < 2) // nur eins wird geloescht
        {
            // Ausgewaehlte Zeile in der Tabelle ermitteln
            int selectedRow = attributeTable.getSelectedRow();

            // Ausgewaehlte Attribut-Definition in der Tabelle ermitteln
            UDADEFINITION_INFO definition = attributeTableModel.getUDADEFINITION_INFO(selectedRow);

            // Entfernen der Uda bestaetigen lassen
            strText = AdminClient.rb.getString("UDA_DELETE_DLG_TEXT");
        
            strText = new PrintfFormat(strText).sprintf(definition.appservbase.base.name);
            strTitle = AdminClient.rb.getString("UDA_DELETE_DLG_TITLE");        
        }
        else
        // es werden mehrere geloescht
        {
            // Entfernen der Uda bestaetigen lassen
            strText = AdminClient.rb.getString("UDA_DELETE_DLG_TEXT_MULTI");
            strTitle = AdminClient.rb.getString("UDA_DELETE_DLG_TITLE_MULTI");
        }
        // Only the YES answer deletes anything; NO or closing the question dialog leaves the
        // definitions as they are.
        int iRet = JOptionPane.showConfirmDialog(this, strText, strTitle,
                    	JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

        if (iRet == JOptionPane.YES_OPTION)
        {
                // Alle selektierten UDA-Referenzen speichern
                int[] selectedRowIndices = attributeTable.getSelectedRows();
                // All selected definitions are read from the model into a list before any Delete
                // call, so the loop below works on fixed references and not on row indices.
                List<UDADEFINITION_INFO> defList = new ArrayList<UDADEFINITION_INFO>(
                    selectedRowCount);
                for (int i : selectedRowIndices)
                    defList.add(attributeTableModel.getUDADEFINITION_INFO(i));

            // Alle Attribut-UDAs loeschen
            for (UDADEFINITION_INFO definition : defList)
            {
                // Each definition is deleted in its own try block. A failure shows an error and
                // the loop goes on with the next one, so for a selection of 3 where the second
                // fails, the first and third are still deleted.
                try
                {
                    theApp.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                    IUDADefinitionHelper.narrow(definition.appservbase.base.obj).Delete();
                }
                catch (IConstraintViolation e)
                {
                   AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
                }
                catch (INotFound e)
                { 
                    AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
                }
                catch (IAccessDenied e)
                {
                    AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
                }
                catch(NO_PERMISSION e)
                {
                    AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), AdminClient.rb.getString("ERR_NO_PERMISSION"));
                }
                catch (Exception e)
                {
                    AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.toString());
                }
                finally
                {
                    // The wait cursor is set on the main window before each Delete and reset in
                    // finally, so it is restored even when Delete throws.
                    theApp.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                }
            }
            // ueber aenderungen informieren
            updateDefinitionsTable();
        }
    }

    /**
     * Einfaches Attribut einfuegen
     */
    private void onSimpleAttribute()
    {
        // Die aktuelle Tabelle
        UDATEMPLATE_INFO dataBaseTable = templateInfoMap.get(itemList.getSelectedValue());

        // With no class selected there is no template to add to, and nothing happens.
        if (dataBaseTable == null)
            return;

        try
        {
            // Dialog zum Anlegen des Simple-Attribut-Definition anzeigen
            CreateUDADefinitionDialog dlg = new CreateUDADefinitionDialog(theApp, this, true, true,
                    workspace, dataBaseTable, itemList.getSelectedValue().toString());
            // The fourth constructor argument is true here and false in onEnumTypeAttribute; the
            // two create paths differ only in that flag.
            ScreenUtil.center(dlg, dlg.getWidth(), dlg.getHeight());

            dlg.setVisible(true);

            // Offline disposes this dialog, but the table is still refreshed afterwards. The
            // refresh runs whether or not the create dialog added anything.
            if (dlg.isOffline())
            {
                dispose();
            }

            // ueber aenderungen informieren
            updateDefinitionsTable();
        }
        catch (NO_PERMISSION e)
        {
            AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"),  AdminClient.rb.getString("ERR_NO_PERMISSION"));
        }
        catch (IParamError e)
        {
            AdminClient.showErrorDialog(this,  AdminClient.rb.getString("ERR_DLG_TITLE"),e.Text );
        }
        catch (IConstraintViolation e)
        {
            AdminClient.showErrorDialog(this,  AdminClient.rb.getString("ERR_DLG_TITLE"),e.Text );
        }
        catch (IAccessDenied e)
        {
            AdminClient.showErrorDialog(this,  AdminClient.rb.getString("ERR_DLG_TITLE"),e.Text );
        }
        catch (INotFound e)
        {
            AdminClient.showErrorDialog(this,  AdminClient.rb.getString("ERR_DLG_TITLE"),e.Text );
        }
        catch (INoPrivilege e)
        {
            AdminClient.showErrorDialog(this,  AdminClient.rb.getString("ERR_DLG_TITLE"),e.Text );
        }
        catch (IFatalError e)
        {
            AdminClient.showErrorDialog(this,  AdminClient.rb.getString("ERR_DLG_TITLE"),e.Text );
        }
        catch (IInvalidObjectReference e)
        {
            AdminClient.showErrorDialog(this,  AdminClient.rb.getString("ERR_DLG_TITLE"),e.Text );
        }
        catch (ITransactionRolledback e)
        {
            AdminClient.showErrorDialog(this,  AdminClient.rb.getString("ERR_DLG_TITLE"),e.Text );
        }
        catch (IUnknownError e)
        {
            AdminClient.showErrorDialog(this,  AdminClient.rb.getString("ERR_DLG_TITLE"),e.Text );
        }
        catch (IBadInvocationOrder e)
        {
            AdminClient.showErrorDialog(this,  AdminClient.rb.getString("ERR_DLG_TITLE"),e.Text );
        }
    }

    /**
     * Aufzaehlungs-Attribut einfuegen
     */
    private void onEnumTypeAttribute()
    {
      
        // Die aktuelle Tabelle
        UDATEMPLATE_INFO dataBaseTable = templateInfoMap.get(itemList.getSelectedValue());

        // Same flow as onSimpleAttribute with the fourth constructor argument false. Here the
        // template is passed on without a null check.
        try
        {
            // Dialog zum Anlegen des EnumType-Attribut-Definition anzeigen
            CreateUDADefinitionDialog dlg = new CreateUDADefinitionDialog(theApp, this, true, false, workspace, 
                    dataBaseTable, itemList.getSelectedValue().toString());

            ScreenUtil.center(dlg, dlg.getWidth(), dlg.getHeight());            
            dlg.setVisible(true);

            if (dlg.isOffline())
                dispose();

            // ueber aenderungen informieren
            updateDefinitionsTable();
        }
        catch (NO_PERMISSION e)
        {
            AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"),  AdminClient.rb.getString("ERR_NO_PERMISSION"));
        }
        catch (IParamError e)
        {
            AdminClient.showErrorDialog(this,  AdminClient.rb.getString("ERR_DLG_TITLE"),e.Text );
        }
        catch (IConstraintViolation e)
        {
            AdminClient.showErrorDialog(this,  AdminClient.rb.getString("ERR_DLG_TITLE"),e.Text );
        }
        catch (IAccessDenied e)
        {
            AdminClient.showErrorDialog(this,  AdminClient.rb.getString("ERR_DLG_TITLE"),e.Text );
        }
        catch (INotFound e)
        {
            AdminClient.showErrorDialog(this,  AdminClient.rb.getString("ERR_DLG_TITLE"),e.Text );
        }
        catch (INoPrivilege e)
        {
            AdminClient.showErrorDialog(this,  AdminClient.rb.getString("ERR_DLG_TITLE"),e.Text );
        }
        catch (IFatalError e)
        {
            AdminClient.showErrorDialog(this,  AdminClient.rb.getString("ERR_DLG_TITLE"),e.Text );
        }
        catch (IInvalidObjectReference e)
        {
            AdminClient.showErrorDialog(this,  AdminClient.rb.getString("ERR_DLG_TITLE"),e.Text );
        }
        catch (ITransactionRolledback e)
        {
            AdminClient.showErrorDialog(this,  AdminClient.rb.getString("ERR_DLG_TITLE"),e.Text );
        }
        catch (IUnknownError e)
        {
            AdminClient.showErrorDialog(this,  AdminClient.rb.getString("ERR_DLG_TITLE"),e.Text);
        }
        catch (IBadInvocationOrder e)
        {
            AdminClient.showErrorDialog(this,  AdminClient.rb.getString("ERR_DLG_TITLE"),e.Text);
        }
 
    }

    /**
     * Attribut innerhalb der Liste verschieben
     */
    private void onMove(boolean up)
    {
        // Ausgewaehlte Zeile in der Tabelle ermitteln
        int selectedRow = attributeTable.getSelectedRow();
        // Any selected index outside 0 to rowCount - 1, including -1 for no selection, ends the
        // method.
        int maxRow = attributeTable.getRowCount();
        if (selectedRow < 0 || selectedRow >= maxRow)
            return;
        // For example, with 5 rows, moving up from row 0 or down from row 4 returns without a
        // server call.
        if (up && selectedRow == 0)
            return; // oberste Zeile kann nicht hochgestuft werden
        if (!up && selectedRow == (maxRow - 1))
            return; // unterste Zeile kann nicht heruntergestuft werden

        // Ausgewaehlte Zeile (zu verschiebendes Element)        
        UDADEFINITION_INFO info = attributeTableModel.getUDADEFINITION_INFO(selectedRow);
        // MoveUDADefinitions takes an array, so the single selected definition is wrapped in a
        // one-element array.
        IUDADefinition definition = null;        
        definition = IUDADefinitionHelper.narrow(info.appservbase.base.obj);
        IUDADefinition defs[] = new IUDADefinition[1];
        defs[0] = definition;
                
        // die aktuelle Template ermitteln
        IUDATemplate udaTemplate = null;
        // The template comes from the current class selection, the same one the table was loaded
        // from.
        udaTemplate = IUDATemplateHelper.narrow(templateInfoMap.get(itemList.getSelectedValue()).appservbase.base.obj);
        
        // Zeile bestimmen, hinter der Zeile (alt) eingefuegt werden soll
        IUDADefinition prev = null;
        // prev is the definition after which the moved one is inserted. Moving up from row 3 uses
        // row 1 as prev, so the item lands at index 2. Moving up from row 1 leaves prev null, the
        // case where the target is the first position.
        if (up)
        {
            if (selectedRow > 1)
            {
                UDADEFINITION_INFO prevInfo = attributeTableModel.getUDADEFINITION_INFO(selectedRow - 2);
                prev = IUDADefinitionHelper.narrow(prevInfo.appservbase.base.obj);
            }
        }
        else
        {
            // Moving down uses the next row as prev. From row 2, prev is row 3, so the item ends
            // at index 3 after the row below it.
            UDADEFINITION_INFO prevInfo = attributeTableModel.getUDADEFINITION_INFO(selectedRow + 1);
            prev = IUDADefinitionHelper.narrow(prevInfo.appservbase.base.obj);
        }
      
        try
        {
            // Each failure from the server call is shown in an error dialog. The refresh and
            // reselection below then run whether the move succeeded or not.
            udaTemplate.MoveUDADefinitions(defs, prev);        
        }
        catch (IParamError e)
        {
            AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
        }
        catch (IConstraintViolation e)
        {
            AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
        }
        catch (IAccessDenied e)
        {
            AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
        }
        catch (INotFound e)
        {
            AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
        }
        catch (INoPrivilege e)
        {
            AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
        }
        catch (IFatalError e)
        {
            AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
        }
        catch (IInvalidObjectReference e)
        {
            AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
        }
        catch (ITransactionRolledback e)
        {
            AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
        }
        catch (IUnknownError e)
        {
            AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
        }
        catch (IBadInvocationOrder e)
        {
            AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
        }
        catch(NO_PERMISSION e)
        {
            AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), AdminClient.rb.getString("ERR_NO_PERMISSION"));
        }
        catch (Exception e)
        {
            AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.toString());
        }
        // ueber aenderungen informieren
        updateDefinitionsTable();

        // Das Alte Element reselektieren.        
        int row = (up) ? --selectedRow : ++selectedRow;
        ListSelectionModel slm = attributeTable.getSelectionModel();
        // Setting the selection fires the table listener, which updates the buttons and the
        // description for the new row.
        slm.setSelectionInterval(row, row);

        Rectangle aRect = attributeTable.getCellRect(row, 0, true);
        // Scrolls so the reselected row stays visible after it moves past the visible edge.
        attributeTable.scrollRectToVisible(aRect);
    }

    /**
     * Schaltet die Buttons an/ab, wenn sich die Selektion in der
     * Attributliste geaendert hat.
     */
    protected void updateButtonActivationState()
    {
        // Guards against a call before the table and its selection model exist.
        if (attributeTable == null)
            return;

        ListSelectionModel rowSM = attributeTable.getSelectionModel();
        if (rowSM == null)
            return;

        // The buttons are enabled exactly when at least one table row is selected.
        EnableSelectionDependentButtons(!rowSM.isSelectionEmpty());
    }

    /**
     * Aktiviert die selektionsabhaengigen Buttons
     * 
     * @param enable
     *            True, wenn die selektionsabhaengigen Buttons aktiviert werden
     *            sollen.
     */
    protected void EnableSelectionDependentButtons(boolean enable)
    {
        // Edit, up and down need exactly one selected row; delete works for any non-empty
        // selection. With enable false, every one of them is turned off.
        boolean multiSelection = attributeTable.getSelectedRowCount() > 1;
        editBtn.setEnabled(enable && !multiSelection);
        deleteBtn.setEnabled(enable);
        int selectedRow = attributeTable.getSelectedRow();
        int rowCount = attributeTable.getRowCount();
        // getSelectedRow returns the lowest selected index, or -1 when none. Up is disabled at row
        // 0.
        upBtn.setEnabled(enable && selectedRow != 0 && !multiSelection);
        // Down is disabled on the last row: with 4 rows and row 3 selected, 4 equals 3 + 1.
        downBtn.setEnabled((enable && rowCount != (selectedRow + 1)) && !multiSelection);

        // The description shows the lowest selected row's definition, or is emptied when nothing
        // is selected.
        if (selectedRow < 0) // keine Selektion ?
            descriptionTextArea.setText("");
        else
        {
            UDADEFINITION_INFO info = attributeTableModel.getUDADEFINITION_INFO(selectedRow);
            descriptionTextArea.setText(info.appservbase.base.description);

        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.cynotia.util.EscapeDlg#performESCAction()
     */
    protected void performESCAction()
    {
        // Escape closes the dialog the same way as the Close button, including closing the
        // workspace.
        onClose();
    }

    /**
     * Deletes one attribute offline with the external DBEdit tool while showing progress in a
     * ProcessBarDialog. The work runs on this thread, outside the Swing event thread.
     */
    private class DeleteUdaThread
    extends Thread
    {
        /**
         * Name of the attribute, passed to DBEdit as the -UDAName value.
         */
        private String attributeName = null;

        DeleteUdaThread(String attributeName)
        {
            this.attributeName = attributeName;
        }

        /**
         * The progress dialog is shown in the running state before the deletion starts. It ends in
         * the finished state in both cases; only the message tells success (0) from any other
         * return value.
         */
        public void run()
        {
            ProcessBarDialog dlgProcessBar = new ProcessBarDialog(client.getConnection(), name);
            int retValue = 0;
            dlgProcessBar.setMessage("DBEdit started");
            dlgProcessBar.addDetailedMessage("DBEdit started"+"\n");            
            dlgProcessBar.setStatus(ProcessBarDialog.STATUS_RUNNING);
            dlgProcessBar.setVisible(true);

            retValue = deleteUDA(dlgProcessBar);

            if (retValue == 0)
            {
                dlgProcessBar.setMessage("DBEdit finished");
                dlgProcessBar.addDetailedMessage("DBEdit finished");
                dlgProcessBar.setStatus(ProcessBarDialog.STATUS_FINISHED);
            }
            else
            {
                dlgProcessBar.setMessage("DBEdit finished with errors");   
                dlgProcessBar.addDetailedMessage("DBEdit finished with errors");   
                dlgProcessBar.setStatus(ProcessBarDialog.STATUS_FINISHED);
            }
        }

        /**
         * Returns 3 for any failure detected here; otherwise it returns the value
         * CommandExecutionHelper.run reports for the command, where 0 counts as success in run.
         */
        private int deleteUDA(ProcessBarDialog dialog)
        {

            int retValue = 0;
            IServerManager serverManager = new ServerManager(client.getConnection());
            serverManager.setContext(client.getConnection().getServerContext());
            // The server process is addressed as "ApplicationServer." plus the workspace's process
            // id; for example, id 7 gives "ApplicationServer.7". The same name is used for the
            // stop, the check and the start below.
            IProcessManager pm = serverManager.getServerPM("ApplicationServer." + workspace.ProcessID);

            // Without a process manager, 3 is returned before anything is stopped or run.
            if (pm == null)
               return 3;

            // The database directory of the running server process becomes the -DBName argument.
            String dbDir = pm.ProcessInformation().DBDirectory;

            List<String> cmdList = new ArrayList<String>();

            // On Unix-like systems the command is "./DBEdit", relative to the working directory;
            // otherwise it is "DBEdit" plus the suffix, which gives "DBEdit.bat".
            if (LocalSystemIsUx)
                cmdList.add("./DBEdit");
            else
                cmdList.add("DBEdit" + LocalSuffix);

            cmdList.add("-fi");
            cmdList.add("-f");
            cmdList.add("-NoContext");
            cmdList.add( "-DBName" );
            // Every value taken from data (directory, workspace, entity, attribute name) is quoted
            // for the local platform; the option names are fixed strings.
            cmdList.add(CommandExecutionHelper.QuoteIt(dbDir, LocalSystemIsUx));
            cmdList.add("-Command");
            cmdList.add("DeleteUDA");
            cmdList.add("-Workspace");
            cmdList.add(CommandExecutionHelper.QuoteIt( workspace.WSName, LocalSystemIsUx));
            cmdList.add("-Entity");
            cmdList.add(CommandExecutionHelper.QuoteIt( getEntityType(), LocalSystemIsUx));
            cmdList.add("-UDAName");
            cmdList.add(CommandExecutionHelper.QuoteIt( attributeName, LocalSystemIsUx));
            
            // Logger, der beim Ausfuehren des Kommandos die Ausgaben des Kommandos
            // setzt
            Logger processLogger = Logger.getLogger(DeleteUdaThread.class.getName());
            // The handler is built on the progress dialog. This logger is also passed to
            // CommandExecutionHelper.run, so its records, including the command's output, go to
            // that handler.
            processLogger.addHandler(new ProcessBarHandler(dialog));

            try
            {
                // The command runs only after the server has been stopped. If stopping fails,
                // DBEdit is never run and the result is 3.
                if (serverManager.stopServer("ApplicationServer." + workspace.ProcessID))
                {
                    processLogger.log(Level.INFO, "DBEdit: " + "Server '"+ "ApplicationServer." + workspace.ProcessID + "' was stopped.");

                    retValue = CommandExecutionHelper.run(cmdList.toArray(new String[0]), false, processLogger);

                    // The server is restarted only if it is not active after the command. A failed
                    // start sets the result to 3, replacing the command's own result.
                    if (!serverManager.isServerActive("ApplicationServer." + workspace.ProcessID))
                    {
                        if (serverManager.startServer("ApplicationServer." + workspace.ProcessID, 10))
                        {
                           processLogger.log(Level.INFO, "DBEdit: " + "Server '" + "ApplicationServer." + workspace.ProcessID + "' was started.");
                        }
                        else
                        {
                            processLogger.log(Level.SEVERE, "Start of server " + "'ApplicationServer." + workspace.ProcessID + "' failed!");
                            retValue = 3;
                        }
                    }
                }
                else
                {
                    processLogger.log(Level.SEVERE, "Stopping server " + "'ApplicationServer." + workspace.ProcessID + "' failed!");
                    retValue = 3;
                }
            }
            catch (IOException e)
            {
                // An IOException from the server calls or the command run also yields 3.
                processLogger.log(Level.SEVERE, "Offline execution for  " + "'ApplicationServer." +
                        workspace.ProcessID + "' failed!");                
                retValue = 3;
            }
            return retValue;
        }

     }

}
