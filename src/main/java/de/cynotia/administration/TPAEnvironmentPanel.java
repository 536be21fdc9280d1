/*
 * Builds a Swing panel inside a workspace dialog where the user decides whether the workspace gets
 * a TPA environment, picks a template and edits that template's parameter values in a table.
 * Templates and the TPA language come from TPAWorkspaceTemplates for the context, and ScopeManager
 * configuration is the fallback for the language. Choosing an entry in the combo box triggers
 * loadParameters, which points ParamTableModel at the chosen template's TEMPLATE_PARAM array, so
 * table edits write straight into those objects. CalculateVisibilityOfParams turns the running,
 * edit-mode, workspace and language-mismatch flags into the state of the checkbox, chooser, table,
 * labels, border title and the parent dialog's language combo box. It runs at the end of
 * construction, on every checkbox click and from setTPASelected.
 */
package de.cynotia.administration;

import com.iona.corba.IT_ConfigPDK.ConfigContext;

import de.cynotia.bitinterface.TEMPLATE;
import de.cynotia.bitinterface.TEMPLATE_PARAM;
import de.cynotia.bitinterface.TYPE_INFO;
import de.cynotia.orbconnection.IOrbConnection;
import de.cynotia.orbconnection.ScopeManager;
import de.cynotia.util.ParameterResourceBundle;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

public class TPAEnvironmentPanel extends JPanel 
{

  /**
   * Only NAME and VALUE are real table columns. HIDDEN, TYPE and TOOLTIP are extra indices that
   * only getValueAt answers, to read further fields of a parameter, and they are never displayed.
   */
  private final int COLUMN_COUNT = 2;
  private final int NAME    = 0;
  private final int VALUE   = 1;
  private final int HIDDEN  = 3;
  private final int TYPE    = 4;
  private final int TOOLTIP    = 5;
  

  private static final String rbName = "WSPropertiesDialog";
  /**
   * Evaluated once when the class loads, from the three-letter ISO language of the application's
   * locale, so AdminClient.theApp must exist before this panel class is first used.
   */
  private static final String ressourceBundleName = "de.cynotia.administration.AdminClient_" + AdminClient.theApp.getLocale().getISO3Language();
  private static ParameterResourceBundle rb = new ParameterResourceBundle(ressourceBundleName);

  private javax.swing.border.TitledBorder tpaBorder = null;

  private List<TEMPLATE> templateList = null;
  private JScrollPane scrollPane = null;
  private JTable theParameterTable = null;
  private JLabel parameterLabel = null;
  private TPAEnvironmentPanel.ParamTableModel tableModel = null;
  private JCheckBox tpaCheckBox = null;
  private JPanel tpaMainPanel = null;
  private JLabel tpaTemplateLabel = null;
  private JPanel tpaTemplatePanel = null;
  private JComboBox<String> tpaTemplateComboBox = null;
  private JLabel tpaInfoLabel = null;

  private boolean mIsEnabled = true;

  /**
   * Header texts, passed to setData again each time a template's parameters are loaded.
   */
  private String [] columnNames = {
          TPAEnvironmentPanel.rb.getString(rbName + ".template.param.name") ,
          TPAEnvironmentPanel.rb.getString(rbName + ".template.param.value") };
  
  private AbstractWorkspaceDialog theParentDialog = null;

  /**
   * languageTPA comes from the templates or the scope configuration, while languageTC is only set
   * by setTPASelected; the two are compared to detect a language mismatch.
   */
  private String languageTPA = "";
  private String languageTC = "";
  private boolean mIsEditMode = false;
  private boolean mTPAIsRunning = false;
  private boolean mHasTPAWorkspace = false;
  private String mContext = null;
  
  private final String mCreateTPASelected       =       TPAEnvironmentPanel.rb.getString(rbName + ".tpacreate.selected");
  private final String mCreateTPAUnselected     =       TPAEnvironmentPanel.rb.getString(rbName + ".tpacreate.unselected");
  /**
   * Not final, because setTPASelected swaps these two for the "with" texts when the edited
   * workspace already has TPA.
   */
  private String       mEditTPASelected         =       TPAEnvironmentPanel.rb.getString(rbName + ".tpaedit.without.selected");
  private String       mEditTPAUnselected       =       TPAEnvironmentPanel.rb.getString(rbName + ".tpaedit.without.unselected");
  private boolean      mLanguageMissmatch       =       false;
  
  public TPAEnvironmentPanel( String context, AbstractWorkspaceDialog parentDialog, boolean editMode, boolean isTPARunning )
  {
    super();

    mIsEditMode   = editMode;
    mTPAIsRunning = isTPARunning;
    mContext      = context;
    
    // Changes the application-wide ToolTipManager, so every tooltip, not only the long parameter
    // tooltips, stays until the mouse leaves.
    javax.swing.ToolTipManager.sharedInstance().setDismissDelay(Integer.MAX_VALUE);

    theParentDialog = parentDialog;

    BorderLayout borderLayout = new BorderLayout(10,10);
    setLayout( borderLayout );
    
    // Must run before the border is built and before loadTemplates, because it sets languageTPA
    // used in the title and templateList used to fill the combo box.
    fillTemplateList( context );
    
    // Layout the main Border for the whole panel
    tpaBorder = BorderFactory.createTitledBorder(rb.getString(rbName + ".border.tpa", languageTPA ));
    tpaBorder.setTitlePosition(javax.swing.border.TitledBorder.TOP);
    setBorder(tpaBorder);
    
    // Create the table that will hold all parameters
    tableModel = new TPAEnvironmentPanel.ParamTableModel();
    // In the value column the tooltip is the parameter's tooltip field; other columns show the
    // cell text. Tips longer than 100 characters are wrapped in an HTML paragraph 500 pixels wide
    // so Swing breaks them into lines.
    theParameterTable = new JTable( tableModel ) {
      public String getToolTipText ( MouseEvent e) {
          java.awt.Point p = e.getPoint();
          int rowIndex = rowAtPoint( p );
          int colIndex = columnAtPoint( p );
          String tip = null;
          try {
            if ( colIndex == VALUE ){
              tip = GetTooltip( rowIndex );
              if (( tip != null ) && (tip.length() > 100 )) {
                  tip = "<html><p width=\"500\">" + tip + "</p></html>";
              }
            }else
              tip =  getValueAt( rowIndex, colIndex ).toString();              
          } catch ( RuntimeException e1 ) {
              //catch null pointer exception if mouse is over an 
              //empty line
          }

          return tip;
      }    
    };
    
    // Commits a value being typed when the table loses focus, so it reaches the TEMPLATE_PARAM
    // through setValueAt instead of being lost.
    theParameterTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    theParameterTable.setFillsViewportHeight(false);
    // The scroll pane is added here and again at the template panel below; a Swing component has
    // only one parent, so the second add moves it there.
    scrollPane = new JScrollPane( theParameterTable );
    add( scrollPane );

    // Create and initialize the template combobox
    tpaTemplateComboBox = new JComboBox<String>();
 
    // Add a listener that will load the parameters if a new template selection occurs
    tpaTemplateComboBox.addItemListener(new java.awt.event.ItemListener() {
      public void itemStateChanged( java.awt.event.ItemEvent eve ) {

        // Only process if the selection has changed. If no change is done, upon change firstly a deselect evant and 
        // secondly a select event will be fired
        if( eve.getStateChange() == java.awt.event.ItemEvent.SELECTED ) {
          loadParameters();
              System.out.println("Selection: " + tpaTemplateComboBox.getSelectedItem());
        }
      }
    });

    // Called after the listener is registered: adding the first item to an empty combo box selects
    // it and fires SELECTED, which fills the table with the first template.
    loadTemplates();
    
    // Create and initialize the TPA CheckBox
    tpaCheckBox = new JCheckBox(rb.getString(rbName + ".tpa.checkbox.title"));
    // Add an action listener that will switch the visibility for the table and the template combobox
    tpaCheckBox.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed( java.awt.event.ActionEvent actionEvent ) {
        AbstractButton abstractButton = (AbstractButton) actionEvent.getSource();
        boolean selected = abstractButton.getModel().isSelected();
        // Recomputes the whole panel state with the checkbox's new selection.
        CalculateVisibilityOfParams( selected );
        
      }
    });
    tpaCheckBox.setSelected( false );    
    tpaCheckBox.setEnabled(mIsEnabled);
    
    // Create and initialize the TPA template label    
    tpaTemplateLabel = new JLabel(rb.getString(rbName + ".tpa.template.title"));
    
    // Create and initialize the panel that will contain the checkbox for selecting TPA
    // and the TPA Comboboxlabel
    tpaMainPanel = new JPanel();    
    tpaMainPanel.setLayout( new BorderLayout( 10,10) );    
    add( tpaMainPanel , BorderLayout.NORTH );
    
    // Create and initialize the label that will be used for displaying some information
    // which are NOT editable
    tpaInfoLabel = new JLabel();
    add( tpaInfoLabel, BorderLayout.CENTER );
    

    tpaMainPanel.add( tpaCheckBox, BorderLayout.NORTH );
    tpaMainPanel.add( tpaTemplateLabel, BorderLayout.CENTER );
    
    // Create and initialize the panel that will contain the TPA Combobox and the table
    tpaTemplatePanel = new JPanel();
    tpaTemplatePanel.setLayout(new BorderLayout(10, 10) ); // Neuen Layout-Manager anlegen
    tpaTemplatePanel.add( tpaTemplateComboBox, BorderLayout.NORTH );
    tpaTemplatePanel.add( scrollPane, BorderLayout.SOUTH );
    // A dummy label to move the table to the southern-border
    parameterLabel = new JLabel(rb.getString(rbName + ".tpa.parameter.title"));
    tpaTemplatePanel.add( parameterLabel, BorderLayout.CENTER);
    tpaMainPanel.add( tpaTemplatePanel, BorderLayout.SOUTH );
    
    // Show or hide the panel that will contain all TPA-Components depending
    // on the mode of operation that is selected (edit or create tpa workspace)
    if( mIsEditMode == true ) {
      tpaTemplateLabel.setVisible(false);
      tpaTemplatePanel.setVisible(false);
      tpaCheckBox.setEnabled(false);
    }
    
    // Stores the flag and applies the visibility rules with mHasTPAWorkspace still false, until
    // setTPASelected supplies the real state.
    setEnabled(true);
  }
  
  /**
   * Uses the cached or freshly fetched templates for the context. If the server is unavailable the
   * exception is only logged and templateList keeps its previous value, null on first use, so
   * loadTemplates adds nothing. An empty language falls back to the scope configuration and then
   * to languageTC, which is still "" during construction.
   */
  private void fillTemplateList( String context ) {
    try 
    {
      TPAWorkspaceTemplates TPATemplates = TPAWorkspaceTemplates.getMe( context );
      if( TPATemplates != null ) {
        languageTPA = TPATemplates.getLanguage();
        templateList = TPATemplates.getTemplateList();
      }  
    }
    catch ( javax.naming.ServiceUnavailableException serviceException ) {
      System.out.println("Ignored Exception: " + serviceException.getLocalizedMessage());
    }
    catch (org.omg.CORBA.UserException corbaException) {
      corbaException.printStackTrace();
    }
    
    if( languageTPA == null || languageTPA.length() == 0 ) {
      languageTPA = GetTPALanguageFromSM( theParentDialog.theApp.getConnection() );
      if( languageTPA == null )
        languageTPA = languageTC;
    }
   }

  /**
   * Reads "TPAConfig:Language" from the scope "SQS.<context>.Server"; for context "A" the scope is
   * "SQS.A.Server".
   */
  private String GetTPALanguageFromSM ( IOrbConnection conn ) {
    String language = "";
    // String literals are interned, so every block in the JVM that synchronizes on "scope" shares
    // this one lock.
    synchronized("scope" ) {
      String paramName      = "TPAConfig:Language";
      String scopeName = "SQS." + mContext + ".Server";

      ScopeManager scopeManager = new ScopeManager( conn );
      ConfigContext ctxname = scopeManager.getContextFromScope( scopeName );

      //read scope value of SERVER from the current scope
      language = (String) scopeManager.getValueFromConfigContext( ctxname, paramName );
    }      
    return language;
  }
  
  /**
   * Visits each sub-scope of "SQS" that has a ".Server" scope, reads StartPort from its TPAConfig
   * context and skips empty values. Port strings "7000", "" and "6500" yield the list [6500, 7000]
   * after sorting. A non-numeric port makes Long.valueOf throw NumberFormatException.
   */
  private List<Long> GetAllConfiguredTPAPortsInDomain( IOrbConnection conn ) {
    List<Long> TPAPortsOfConfiguredServers = new ArrayList<Long>();
    synchronized("scope" ) {
      String TPAConfigName = "TPAConfig";
      ScopeManager scopeManager = new ScopeManager( conn );
      
      String currentScope = "SQS"; 
      List<String> allScopes = scopeManager.getAllSubScopes( currentScope );
      for( String scope:allScopes ){
        currentScope = scope;
        // Prüfen, ob unter dem Scope ein Server ist
        if( scopeManager.getScope( currentScope + ".Server" ) != null ) {
          Object TPAConfig  = scopeManager.getValueFromScope( currentScope + ".Server" , TPAConfigName );
          if( TPAConfig instanceof ConfigContext ) {
            ConfigContext ctxname = ( ConfigContext ) TPAConfig;
            String TPAPort = ( String ) scopeManager.getValueFromConfigContext( ctxname, "StartPort" );
            if( TPAPort.length() > 0 ) {
              Long LTPAPort = Long.valueOf( TPAPort );
              TPAPortsOfConfiguredServers.add( LTPAPort );
            }
          }
        }
      }  
    }
    java.util.Collections.sort( TPAPortsOfConfiguredServers );
    return TPAPortsOfConfiguredServers;
  }
  
  public Vector getDataVector() {
    return tableModel.getDataVector();
  }
  /**
   * Overrides the JPanel version without calling it: it only records the flag returned by
   * isEnabled and reapplies the visibility rules.
   */
  public void setEnabled( boolean enabled ) {
    mIsEnabled = enabled;
    CalculateVisibilityOfParams( mHasTPAWorkspace );
  }  
   
  public boolean isEnabled() {
    return mIsEnabled;
  }
  
  /**
   * Sizes only the table's scroll pane; the panel's own size follows from its layout.
   */
  public void setPreferredSize( java.awt.Dimension dim ) {
    scrollPane.setPreferredSize( dim ); 
  }
   
  private void loadTemplates() {
    
    if( templateList == null )
      return;
    
    // Titles are added in list order, so a combo box index equals the templateList index that
    // loadParameters relies on.
    tpaTemplateComboBox.removeAllItems();
    for( TEMPLATE template:templateList ) {
      tpaTemplateComboBox.addItem(template.title );
    }
    
  }
  
  private void loadParameters () {
    TEMPLATE_PARAM[] parameters = templateList.get(tpaTemplateComboBox.getSelectedIndex()).templateParamList;
    
    // The array reference is stored, not copied, and it comes from the list held by the cached
    // TPAWorkspaceTemplates, so edits remain on those cached objects.
    tableModel.setData( parameters, columnNames );
    
    // Create a cell renderer that will chek if the parameter must be displayed 
    // as asterisks or as plain text
    DefaultTableCellRenderer cellRenderer = new DefaultTableCellRenderer() {
        private static final String ASTERISKS = "************************";

        @Override
        public Component getTableCellRendererComponent(
                JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {

            // Hidden values show one asterisk per character: "secret" has length 6 and renders as
            // "******".
            if( IsParamHidden( row) ){
              setText(asterisks(((String) value).length()));
            }else { 
              setText( (String) value);
            }
                
            return this;
        }

        private boolean IsParamHidden( int row ) {
          return ( Boolean )tableModel.getValueAt( row, HIDDEN );
        }
        // Up to 24 characters the text is cut from the constant; a length of 30 builds a new
        // string of 30 asterisks.
        private String asterisks(int length) {
            if (length > ASTERISKS.length()) {
                StringBuilder builder = new StringBuilder(length);
                for (int i = 0;i < length;++i) {
                    builder.append('*');
                }
                return builder.toString();
            }
            
            return ASTERISKS.substring(0, length);
        }
    };
    // The cellRenderer is assigned to the column 1 (containing the values of the 
    // parameters
    theParameterTable.getColumnModel().getColumn( VALUE ).setCellRenderer(cellRenderer);
    // Makes the JTable reread the row count and the values of the new array.
    tableModel.fireTableDataChanged();   
  }
    
  private String GetTooltip ( int rowIndex ) {
    return tableModel.getValueAt( rowIndex, TOOLTIP ).toString();
  }
  
  private TYPE_INFO GetTypeInfo ( int rowIndex ) {
    return ( TYPE_INFO ) tableModel.getValueAt( rowIndex, TYPE );
  }

  /**
   * Called by the dialog with whether the workspace has TPA and its language. The edit texts
   * switch to the "with" variants only when selected is true. A mismatch is only evaluated in edit
   * mode with a running server. Without a TPA workspace and with a running server the templates
   * are refetched, which returns the cached instance when there is one.
   */
  public void setTPASelected ( boolean selected, String language ) {
    mHasTPAWorkspace = selected;
    languageTC = language;
    tpaCheckBox.setSelected( mHasTPAWorkspace );

    if ( mHasTPAWorkspace ) {
      mEditTPASelected           = rb.getString( rbName + ".tpaedit.with.selected" );
      mEditTPAUnselected         = rb.getString( rbName + ".tpaedit.with.unselected" );
    }

    if ( mIsEditMode && mTPAIsRunning) {
      mLanguageMissmatch = !languageTC.equalsIgnoreCase(languageTPA);
    }

    // Without a TPA workspace and with a running TPA server, the templates are loaded again
    if ( !mHasTPAWorkspace && mTPAIsRunning ) {
      fillTemplateList( mContext );
      loadTemplates();
    }
    CalculateVisibilityOfParams( mHasTPAWorkspace );
  }
  
  public boolean isTPASelected() {
    return tpaCheckBox.isSelected();
  }
  
  /**
   * Needs a selected template; with an empty combo box getSelectedItem returns null.
   */
  public String getTemplateName() {
    return tpaTemplateComboBox.getSelectedItem().toString();
  }
   
  /**
   * tpaMode requires a running server and no language mismatch. For example, editing a TPA
   * workspace while the server runs with a mismatched language gives tpaMode false, isTPAVisible
   * false and isTPALockedOut true: the checkbox is disabled, the chooser is hidden and disabled,
   * and the title reports the mismatch.
   */
  protected void CalculateVisibilityOfParams( boolean tpaIsSelected ) {
     
    boolean langEnabled = true;
    boolean tpaMode  =  false;

    // Now check the modes to switch the visibilityof the components
    
    tpaMode = mTPAIsRunning && !mLanguageMissmatch;
    boolean isTPAVisible    = tpaMode && (!mHasTPAWorkspace || !mIsEditMode );
    boolean isTPALockedOut  = ( !tpaMode && mHasTPAWorkspace && mIsEditMode );

    // If we are in create mode, only enable the language combo box, if we have no TPA selected
    langEnabled = ( !mIsEditMode && !tpaIsSelected );

    theParentDialog.setLangComboBoxEnabled( langEnabled );

    // If an TPA workspace will be created or edited set the information message
    if( tpaIsSelected ) {
      tpaInfoLabel.setText( mIsEditMode ? mEditTPASelected : mCreateTPASelected );
      // Index 0 when languageTPA is "de", otherwise 1.
      theParentDialog.setLangComboBoxSelectedIndex( languageTPA.equals("de") ? 0 :1);
    }else {
      tpaInfoLabel.setText( mIsEditMode ? mEditTPAUnselected : mCreateTPAUnselected );
    }
    
    // Setze den Titel für die TPA-Seite
    
    
    if ( !tpaMode ){
      if ( mLanguageMissmatch ) {
        tpaBorder.setTitle(rb.getString(rbName + ".border.tpa.lang.mismatch", languageTPA ));
      }else if ( !mTPAIsRunning ){
        tpaBorder.setTitle(rb.getString(rbName + ".border.tpa.no.server", languageTPA ));
      }else {
        tpaBorder.setTitle(rb.getString(rbName + ".border.tpa", languageTPA ));
       }
    }

    tpaCheckBox.setEnabled( tpaMode );
    tpaTemplateLabel.setVisible( isTPAVisible );
    tpaTemplatePanel.setVisible( isTPAVisible );
    
    if( isTPALockedOut ) {
        // Disable all components in the TPA panel while an existing TPA workspace is edited
        // and TPA is not usable
        tpaTemplateLabel.setEnabled( false );
        parameterLabel.setEnabled( false );
        tpaTemplateComboBox.setEnabled( false );
        theParameterTable.setEnabled( false );
    }else {
        tpaTemplateLabel.setEnabled( true );
        parameterLabel.setEnabled( true );
        tpaTemplateComboBox.setEnabled( true );
        theParameterTable.setEnabled( true );
    }
   
  }
  
  /** The parameter table model */
  class ParamTableModel extends DefaultTableModel 
  {
    /**
     * Rows come only from this array: null gives zero rows, and getColumnCount limits the view to
     * NAME and VALUE.
     */
    private TEMPLATE_PARAM[] parameters = null;
    
    public boolean isCellEditable( int rIdx, int cIdx )
    {
      // Only the name is read-only; of the displayed columns just VALUE can be edited.
      if( cIdx == NAME )
        return false;
      else 
        return true;
    }

    public void setValueAt( Object value, int rowIndex, int columnIndex )
    {
       // Writes into the shared TEMPLATE_PARAM object; any other column index is ignored.
       switch( columnIndex ) 
       {
         case NAME:
           parameters[rowIndex].name = (String) value;
           break;
         case VALUE:
           parameters[rowIndex].value = (String) value;
           break;
       }
    }

    public Object getValueAt( int rowIndex, int columnIndex )
    {
      Object value = null;

      // Indices without a case, such as 2, return null.
      switch( columnIndex )
      {
        case NAME:
          value = parameters[rowIndex].name;
          break;
        case VALUE:
          value = parameters[rowIndex].value;
          break;
        case HIDDEN:
          value = parameters[rowIndex].hidden;
          break;
        case TYPE:
          value = parameters[rowIndex].typeInfo;
          break;
        case TOOLTIP:
          value = parameters[rowIndex].tooltip;
          break;
      }

      return value;
    }

    public int getColumnCount() {
      return COLUMN_COUNT;
    }
    
    public int getRowCount()
    {
      if(  parameters == null )
        return 0;
      else
        return parameters.length;
    }

    /**
     * The array is kept by reference. setColumnIdentifiers also fires a structure change, which
     * leads the table to recreate its columns.
     */
    public void setData( TEMPLATE_PARAM[] params, String[] columnNames ) 
    {
      parameters = params;
      this.setColumnIdentifiers( columnNames );

    }
  }
}
