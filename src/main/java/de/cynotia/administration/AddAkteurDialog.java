/*
 * Builds a dialog in which the administrator picks actors to assign, either users and groups for a
 * group or groups for a user, by moving entries between two tables. Each constructor first fills
 * the source model from the application's user and group admin models, leaving out entries already
 * in the passed list, and only then builds the UI. The add and remove buttons, or double-clicks,
 * move selected elements from one model to the other. A filter field narrows the source table
 * through its row sorter. After the dialog closes, the caller reads isOK and, if it is true,
 * getAddedAkteure.
 */
package de.cynotia.administration;

import de.cynotia.bitinterface.GROUP_INFO;
import de.cynotia.bitinterface.USER_INFO;
import de.cynotia.util.CancelButton;
import de.cynotia.util.EscapeDlg;
import de.cynotia.util.FilterActivateButton;
import de.cynotia.util.GUIHelper;

import java.awt.event.MouseAdapter;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JTextField;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableRowSorter;

/**
 * Dialog to add actors
 */
public class AddAkteurDialog extends EscapeDlg {
  private static final long serialVersionUID = 1L;
  
  /**
   * Set by each constructor before initComponents. It picks the label texts and the filter
   * columns; Unknown is only the starting value.
   */
  private enum Mode
  {
    Unknown
  , User
  , Group
  };

  // Globale Variablen
  private boolean isOK = false;
  /**
   * Cast from the parent frame, so a parent that is not an AdminClient makes the constructor throw
   * ClassCastException. The fill methods read its user and group admin models.
   */
  private AdminClient theApp = null;
  /**
   * Source model holding the candidates still on offer. Elements are moved, not copied, between
   * this model and akteurAddListModel.
   */
  private AkteurListModel akteurListModel = null;
  /**
   * Model of the entries chosen so far; getAddedAkteure returns its contents.
   */
  private AkteurListModel akteurAddListModel = null;
  
  private Mode execMode = Mode.Unknown;  

  // Variablen-Deklaration

  private javax.swing.JPanel akteurAddCenterButtonsPanel;
  private javax.swing.JPanel akteurAddCenterButtonsSubPanel;
  private javax.swing.JPanel akteurListPanel;
  private javax.swing.JPanel leftButtonsPanel;
  private javax.swing.JLabel akteurLabel;
  private javax.swing.JPanel akteurAddPanel;
  private javax.swing.JButton okButton;
  private javax.swing.JButton addButton;
  private javax.swing.JButton akteurRemoveButton;
  private de.cynotia.util.CancelButton cancelButton;
  private javax.swing.JPanel allButtonsPanel;
  private javax.swing.JScrollPane akteurListScrollPane;
  private javax.swing.JLabel akteurAddLabel;
  private javax.swing.JScrollPane akteurAddListScrollPane;
  private de.cynotia.util.tablesorting.SQSSortableJTable akteurAddTable;
  private javax.swing.JPanel akteurAddButtonsPanel;
  private de.cynotia.util.tablesorting.SQSSortableJTable akteurTable;
  private javax.swing.JTextField akteurFilterText;
  private javax.swing.JButton akteurFilterButton;
  /**
   * Row sorter of the source table only. It carries the sort key and the text filter built in
   * updateFilter.
   */
  private TableRowSorter<AkteurListModel> sorter;
     
  /** 
   * Creates new form AddAkteurDialog for GROUP
   * @param parent the parent frame
   * @param modal the modal flag
   * @param groupInfo group to which the actors should be added (excluded from the selection)
   * @param akteurList the list of actors already assigned (excluded from the selection)
   */
  public AddAkteurDialog(java.awt.Frame parent, boolean modal, 
    GROUP_INFO groupInfo, AkteurListModel akteurList) 
  {
    super(parent, modal);
    // The mode and theApp must be set before fillAkteurList and initComponents, because the fill
    // reads theApp and the layout branches on the mode.
    execMode = Mode.Group;
    theApp = (AdminClient) parent;
    // Group mode uses the AKTEUR model mode because users and groups are both offered.
    akteurListModel = new AkteurListModel(AkteurListModel.MODE.AKTEUR);
    akteurAddListModel = new AkteurListModel(AkteurListModel.MODE.AKTEUR);
    // Filling happens before initComponents, so the tables, sorter and renderers are created over
    // a model that is already populated.
    fillAkteurList(groupInfo, akteurList);    
    initComponents();
  }
  
  /** 
   * Creates new form AddAkteurDialog for USER
   * @param parent the parent frame
   * @param modal the modal flag
   * @param userInfo userInfo to which the groups should be added
   * @param akteurList the list of groups already assigned (excluded from the selection)
   */
  public AddAkteurDialog(java.awt.Frame parent, boolean modal, 
    USER_INFO userInfo, AkteurListModel akteurList) 
  {
    super(parent, modal);
    execMode = Mode.User;
    theApp = (AdminClient) parent;
    // User mode offers groups only, so both models use the GROUP mode.
    akteurListModel = new AkteurListModel(AkteurListModel.MODE.GROUP);
    akteurAddListModel = new AkteurListModel(AkteurListModel.MODE.GROUP);
    fillAkteurList(userInfo, akteurList);    
    initComponents();
  }

  /** This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents() {
    akteurListPanel = new javax.swing.JPanel();
    akteurLabel = new javax.swing.JLabel();
    akteurListScrollPane = new javax.swing.JScrollPane();
    akteurTable = new de.cynotia.util.tablesorting.SQSSortableJTable();
    allButtonsPanel = new javax.swing.JPanel();
    leftButtonsPanel = new javax.swing.JPanel();
    addButton = new javax.swing.JButton();
    akteurAddPanel = new javax.swing.JPanel();
    akteurAddLabel = new javax.swing.JLabel();
    akteurAddListScrollPane = new javax.swing.JScrollPane();
    akteurAddTable = new de.cynotia.util.tablesorting.SQSSortableJTable();
    akteurAddButtonsPanel = new javax.swing.JPanel();
    akteurAddCenterButtonsPanel = new javax.swing.JPanel();
    akteurAddCenterButtonsSubPanel = new javax.swing.JPanel();
    okButton = new javax.swing.JButton();
    cancelButton = new CancelButton();
    akteurRemoveButton = new javax.swing.JButton();

    // A single-column GridLayout stacks the source panel above the added panel and gives both the
    // same height.
    getContentPane().setLayout(new java.awt.GridLayout(0, 1, 8, 8));

    setTitle(AdminClient.rb.getString("ADD_AKTEUR_DLG_TITLE"));
    // Closing through the window frame goes to closeDialog, which leaves isOK false, the same as
    // cancelling.
    addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosing(java.awt.event.WindowEvent evt) {
        closeDialog(evt);
      }
    });

    akteurListPanel.setLayout(new java.awt.BorderLayout(8, 8));
    
    akteurListPanel.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(10, 10, 10, 10)));
    com.jgoodies.forms.builder.PanelBuilder akteurListEast = new com.jgoodies.forms.builder.PanelBuilder(
      new com.jgoodies.forms.layout.FormLayout( "4px, p, 4px, p:grow, 4px, p"
                                              , "4px, p, 4px, p"));
    com.jgoodies.forms.layout.CellConstraints cc = new com.jgoodies.forms.layout.CellConstraints();    
    // The label text and its mnemonic follow the mode; with Unknown neither branch runs and the
    // plain label created earlier stays unused.
    if (execMode == Mode.Group)
    {
      akteurLabel = akteurListEast.addTitle(AdminClient.rb.getString("ADD_AKTEUR_DLG_AKTEUR_LBL"),
        cc.xyw(2, 2, 4));
      GUIHelper.setMnemonic(akteurLabel, akteurTable, AdminClient.rb.getString("ADD_AKTEUR_DLG_AKTEUR_LBL_MNC"));       
    }
    else if (execMode == Mode.User)
    {
      akteurLabel = akteurListEast.addTitle(AdminClient.rb.getString("ADD_AKTEUR_DLG_GROUP_LBL"),
        cc.xyw(2, 2, 4));
      GUIHelper.setMnemonic(akteurLabel, akteurTable, AdminClient.rb.getString("ADD_AKTEUR_DLG_GROUP_LBL_MNC"));       
    }
     
    akteurListEast.addLabel(AdminClient.rb.getString("WS_TAB_FILTER_LBL"), cc.xy(2, 4));    
     
    akteurFilterText = new JTextField();    
    akteurFilterText.getDocument().addDocumentListener(new DocumentListener()
    {
      public void changedUpdate(DocumentEvent e)
      {
        updateFilter();  
      }

      public void insertUpdate(DocumentEvent e)
      {
        updateFilter();  
      }

      public void removeUpdate(DocumentEvent e)
      {
        updateFilter();  
      }
      
      // Rebuilt on every document change. The filter button is enabled only while there is text,
      // and the filter checks columns 0, 1 and 2 in group mode but only 0 and 1 in user mode. It
      // reads sorter and akteurFilterButton, which are assigned further down in this method; it
      // only runs on a text change, by which time both exist.
      private void updateFilter()
      {
        akteurFilterButton.setEnabled(akteurFilterText.getText().length() > 0);
        if (execMode == Mode.Group)
          sorter.setRowFilter(akteurTable.newFilter(akteurFilterText.getText(), 0, 1, 2));
        else
          sorter.setRowFilter(akteurTable.newFilter(akteurFilterText.getText(), 0, 1));
      }      
    });    
    akteurListEast.add(akteurFilterText, cc.xyw(4, 4, 1));
    
    akteurFilterButton = new FilterActivateButton(AdminClient.rb.getString("WS_TAB_FILTER_BTN_LBL"));
    akteurFilterButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        // Clearing the text fires removeUpdate, which resets the row filter and disables this
        // button again.
        akteurFilterText.setText("");
      }
    });
    akteurListEast.add(akteurFilterButton, cc.xy(6, 4));
    
    akteurListPanel.add(akteurListEast.getPanel(), java.awt.BorderLayout.NORTH);
    // The field starts empty, so the clear button starts disabled.
    akteurFilterButton.setEnabled(akteurFilterText.getText().length() > 0);
    
    akteurTable.setModel(akteurListModel);
    
    sorter = new TableRowSorter<AkteurListModel>(akteurListModel);
    akteurTable.setRowSorter(sorter);
    // With sortsOnUpdates set, rows moved back into the source model are re-sorted right away. The
    // key sorts column 0 ascending.
    sorter.setSortsOnUpdates(true);
    List<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>();
    sortKeys.add(new RowSorter.SortKey(0, SortOrder.ASCENDING));
    sorter.setSortKeys(sortKeys);
    
    // The renderer gets the model itself and not just the cell value.
    akteurTable.getColumnModel().getColumn(0).setCellRenderer(new AkteurListCellRenderer(akteurListModel));    
    akteurTable.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(java.awt.event.MouseEvent evt) {
        // Only double-clicks act; see AkteurListMouseClicked.
        AkteurListMouseClicked(evt);
      }  
    });
    akteurListScrollPane.setViewportView(akteurTable);

    akteurListPanel.add(akteurListScrollPane, java.awt.BorderLayout.CENTER);

    allButtonsPanel.setLayout(new java.awt.BorderLayout(8, 8));

    leftButtonsPanel.setLayout(new java.awt.GridLayout(1, 0, 8, 8));

    addButton.setText(AdminClient.rb.getString("ADD_AKTEUR_DLG_ADD_BTN"));
    addButton.setMnemonic(AdminClient.rb.getString("ADD_AKTEUR_DLG_ADD_BTN_MNC").charAt(0));
    addButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        addButtonActionPerformed(evt);
      }
    });

    leftButtonsPanel.add(addButton);

    allButtonsPanel.add(leftButtonsPanel, java.awt.BorderLayout.WEST);

    akteurListPanel.add(allButtonsPanel, java.awt.BorderLayout.SOUTH);

    getContentPane().add(akteurListPanel);

    akteurAddPanel.setLayout(new java.awt.BorderLayout(8, 8));

    akteurAddPanel.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(10, 10, 10, 10)));
    com.jgoodies.forms.builder.PanelBuilder akteurAddEast = new com.jgoodies.forms.builder.PanelBuilder(
      new com.jgoodies.forms.layout.FormLayout( "4px, p, 4px, p:grow, 4px, p"
                                              , "4px, p, 4px, p"));
    cc = new com.jgoodies.forms.layout.CellConstraints();    
    if (execMode == Mode.Group)
    {
      akteurAddLabel = akteurAddEast.addTitle(AdminClient.rb.getString("ADD_AKTEUR_DLG_AKTEUR_ADDED_LBL"),
        cc.xyw(2, 2, 4));
      GUIHelper.setMnemonic(akteurAddLabel, akteurAddTable, AdminClient.rb.getString("ADD_AKTEUR_DLG_AKTEUR_ADDED_LBL_MNC"));       
    }
    else if (execMode == Mode.User)
    {
      akteurAddLabel = akteurAddEast.addTitle(AdminClient.rb.getString("ADD_AKTEUR_DLG_GROUP_ADDED_LBL"),
                                              cc.xyw(2, 2, 4));
      GUIHelper.setMnemonic(akteurAddLabel, akteurAddTable, AdminClient.rb.getString("ADD_AKTEUR_DLG_GROUP_ADDED_LBL_MNC"));       
    }
 
    akteurAddPanel.add(akteurAddEast.getPanel(), java.awt.BorderLayout.NORTH);
    
    akteurAddTable.setModel(akteurAddListModel);    
    // Unlike the source table, the added table gets no row sorter or filter here.
    akteurAddTable.getColumnModel().getColumn(0).setCellRenderer(new AkteurListCellRenderer(akteurAddListModel));
    akteurAddTable.addMouseListener( new MouseAdapter()
    {
      public void mouseClicked( java.awt.event.MouseEvent evt )
      {
        AkteurAddListMouseClicked( evt );
      }
    } );
    
    akteurAddListScrollPane.setViewportView(akteurAddTable);

    akteurAddPanel.add(akteurAddListScrollPane, java.awt.BorderLayout.CENTER);

    akteurAddButtonsPanel.setLayout(new java.awt.BorderLayout(8, 24));

    akteurAddCenterButtonsPanel.setLayout(new java.awt.BorderLayout(8, 8));

    akteurAddCenterButtonsSubPanel.setLayout(new java.awt.GridLayout(1, 0, 8, 8));
    
    okButton.setText(AdminClient.rb.getString("ADD_AKTEUR_DLG_OK_BTN"));
    okButton.setMnemonic(AdminClient.rb.getString("ADD_AKTEUR_DLG_OK_BTN_MNC").charAt(0));
    okButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        okButtonActionPerformed(evt);
      }
    });

    akteurAddCenterButtonsSubPanel.add(okButton);

    cancelButton.setText(AdminClient.rb.getString("ADD_AKTEUR_DLG_CANCEL_BTN"));
    cancelButton.setMnemonic(AdminClient.rb.getString("ADD_AKTEUR_DLG_CANCEL_BTN_MNC").charAt(0));
    cancelButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        cancelButtonActionPerformed(evt);
      }
    });

    akteurAddCenterButtonsSubPanel.add(cancelButton);

    akteurAddCenterButtonsPanel.add(akteurAddCenterButtonsSubPanel, java.awt.BorderLayout.EAST);

    akteurAddButtonsPanel.add(akteurAddCenterButtonsPanel, java.awt.BorderLayout.SOUTH);

    akteurRemoveButton.setText(AdminClient.rb.getString("ADD_AKTEUR_DLG_REMOVE_BTN"));
    akteurRemoveButton.setMnemonic(AdminClient.rb.getString("ADD_AKTEUR_DLG_REMOVE_BTN_MNC").charAt(0));
    akteurRemoveButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        akteurRemoveButtonActionPerformed(evt);
      }
    });

    akteurAddButtonsPanel.add(akteurRemoveButton, java.awt.BorderLayout.WEST);

    akteurAddPanel.add(akteurAddButtonsPanel, java.awt.BorderLayout.SOUTH);

    getContentPane().add(akteurAddPanel);

    akteurTable.manageTableHeaderListeners();
    
    // Sizes the dialog to its preferred layout; the caller still has to make it visible.
    pack();
  }

  private void akteurRemoveButtonActionPerformed(java.awt.event.ActionEvent evt)
  {
    // removes selected entries
    int[] indices = akteurAddTable.getSelectedRowsDiscardSorting();
    // Selected indices are turned into element objects before anything changes, and each element
    // is then removed by value. Removing by index would break: after the row at index 1 is
    // removed, the row that was at 3 would sit at 2.
    Object[] elemts = akteurAddListModel.getElements(indices);    
    for ( int i = 0; i < elemts.length; i++ )
    {
      // The element goes back into the source model, where the sorter puts it back in sorted
      // order.
      akteurListModel.addElement(elemts[i]);
      akteurAddListModel.remove(elemts[i]);
    }    
  }

  private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt)
  {
    // Hides and releases the dialog without setting isOK, so the caller treats the selection as
    // discarded.
    setVisible(false);
    dispose();
  }

  private void okButtonActionPerformed(java.awt.event.ActionEvent evt)
  {
    // isOK is set before hiding, so a modal caller, whose setVisible(true) returns once the dialog
    // is hidden, already sees true.
    isOK = true;
    setVisible(false);
    dispose();
  }

  private void addButtonActionPerformed(java.awt.event.ActionEvent evt)
  {
    // moves selected entries to the added list
    int[] indices = akteurTable.getSelectedRowsDiscardSorting();
    // The same element-first approach as in the remove handler keeps the selected indices valid
    // while entries are moved.
    Object[] elemts = akteurListModel.getElements(indices);
    for ( int i = 0; i < elemts.length; i++ )
    {
      akteurAddListModel.addElement(elemts[i]);
      akteurListModel.remove(elemts[i]);
    }    
  }

  private void AkteurListMouseClicked( java.awt.event.MouseEvent evt )
  {

    // A double-click on the source table acts like the add button. The event is passed as null
    // because the handler ignores it.
    if ( evt.getClickCount() == 2 )
    {
      addButtonActionPerformed( null );
    }
  }  
  
  private void AkteurAddListMouseClicked( java.awt.event.MouseEvent evt )
  {
    // A double-click on the added table acts like the remove button.
    if ( evt.getClickCount() == 2 )
      akteurRemoveButtonActionPerformed( null );
  }
  
  /** 
   * Closes the dialog 
   * @param evt event of the window
   */
  private void closeDialog(java.awt.event.WindowEvent evt)
  {
    // Same effect as cancel: isOK stays false.
    setVisible(false);
    dispose();
  }

  private void fillAkteurList(GROUP_INFO groupInfo, AkteurListModel akteurList)
  {
    // Refreshes the user admin model before reading, so the list shows its current state.
    theApp.theUserAdminModel.update();
    USER_INFO[] userInfos = theApp.theUserAdminModel.getUserInfos();

    for ( int i = 0; i < userInfos.length; i++ )
    {
      // Entries already in the passed list are skipped, so nothing already assigned is offered
      // again.
      if ( !akteurList.contains(userInfos[i]) )
        akteurListModel.addElement(userInfos[i]);
    }

    theApp.theGroupAdminModel.update();
    GROUP_INFO[] groupInfos = theApp.theGroupAdminModel.getGroupInfos();

    for ( int i = 0; i < groupInfos.length; i++ )
    {
      if ( !akteurList.contains(groupInfos[i]) )
      {
        // the group itself is not offered
        if ( groupInfo != null )
        {
          // The target group itself is left out, matched by a name compareTo of 0. With a null
          // groupInfo no group is left out by name.
          if ( groupInfos[i].akteur.base.name.compareTo(groupInfo.akteur.base.name) == 0 )
            continue;
        }
        // Only groups that are not assigned and are not the target reach this line.
        akteurListModel.addElement(groupInfos[i]);
      }
    }
  }
  
  /**
   * User mode offers groups only; userInfo is not used here, and only the passed list controls
   * what is left out.
   */
  private void fillAkteurList(USER_INFO userInfo, AkteurListModel akteurList)
  {
    // Refreshes the group admin model first, as the group-mode fill does.
    theApp.theGroupAdminModel.update();
    GROUP_INFO[] groupInfos = theApp.theGroupAdminModel.getGroupInfos();

    for ( int i = 0; i < groupInfos.length; i++ )
    {
      if ( !akteurList.contains(groupInfos[i]) )
        akteurListModel.addElement(groupInfos[i]);
    }
  }
  
  /** 
   * Returns whether the dialog was closed with OK.
   * @return the state
   */
  public boolean isOK()
  {
    // Only the OK button sets this to true; cancel and window close leave it false.
    return isOK;
  }

  /**
   * Returns the added akteure
   * @return a vector of added akteures
   */
  public Vector<?> getAddedAkteure() {
    // Nothing clears this model on cancel, so its contents only count as a result when isOK is
    // true. It is empty if nothing was moved.
    return akteurAddListModel.getElements();
  }
 
  
}
