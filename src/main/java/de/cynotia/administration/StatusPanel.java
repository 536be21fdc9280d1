/*
 * Shows domain, server context and user in a status bar of three equally wide cells, each a
 * bevelled panel with a caption on the left and a value beside it. The labels are built once, and
 * update() copies the current values from the application's StatusModel, adding suffixes for admin
 * rights and the domain host.
 */
package de.cynotia.administration;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
* Statuszeile mit Domäne, Serverkontext und Benutzer
*/
public class StatusPanel extends JPanel
{
    private static final long serialVersionUID = 1L;
    private AdminClient theApp;

  private javax.swing.JPanel theTitledBorderPanel;
  private javax.swing.JLabel  theDomainLabel;
  private javax.swing.JLabel  theServerContextLabel;
  private javax.swing.JLabel theLogonLabel;
  private javax.swing.JPanel  theDomainPanel;
  private javax.swing.JPanel theServerContextPanel;
  private javax.swing.JPanel theLogonPanel;
  private javax.swing.JLabel theDomain;
  private javax.swing.JLabel theServerContext;
  private javax.swing.JLabel theLogon;

  public StatusPanel(AdminClient theApp)
  {
    this.theApp = theApp;
    initialize();
  }

  private void initialize()
  {
    this.setLayout(new java.awt.BorderLayout());
    theTitledBorderPanel = new javax.swing.JPanel();
    // One row and three columns, so each cell gets a third of the width.
    theTitledBorderPanel.setLayout(new java.awt.GridLayout( 1, 3));
    theDomainPanel = new javax.swing.JPanel();
    theDomainPanel.setLayout(new java.awt.BorderLayout(4, 4));
    theServerContextPanel = new javax.swing.JPanel();
    theServerContextPanel.setLayout(new java.awt.BorderLayout(4, 4));
    theLogonPanel = new javax.swing.JPanel();
    theLogonPanel.setLayout(new java.awt.BorderLayout(4, 4));

    // All three panels share the same border instance.
    Border border = BorderFactory.createLoweredBevelBorder();
    theDomainPanel.setBorder(border);
    theServerContextPanel.setBorder(border);
    theLogonPanel.setBorder(border);

    theDomainLabel = new JLabel (AdminClient.rb.getString("STATUS_DOMAIN_LBL"));
    theServerContextLabel = new JLabel(AdminClient.rb.getString("STATUS_SERVERCONTEXT_LBL"));
    theLogonLabel = new JLabel(AdminClient.rb.getString("STATUS_USER_LBL"));

    theDomain = new JLabel();
    theServerContext = new JLabel();
    theLogon = new JLabel();

    theDomainPanel.add(theDomainLabel,java.awt.BorderLayout.WEST);
    theDomainPanel.add(theDomain,java.awt.BorderLayout.CENTER);
    theServerContextPanel.add(theServerContextLabel,java.awt.BorderLayout.WEST);
    theServerContextPanel.add(theServerContext,java.awt.BorderLayout.CENTER);
    theLogonPanel.add(theLogonLabel,java.awt.BorderLayout.WEST);
    theLogonPanel.add(theLogon,java.awt.BorderLayout.CENTER);

    theTitledBorderPanel.add(theDomainPanel);
    theTitledBorderPanel.add(theServerContextPanel);
    theTitledBorderPanel.add(theLogonPanel);
    this.add(theTitledBorderPanel,java.awt.BorderLayout.CENTER);
  }
  
  /**
   * Must run after the StatusModel has updated, since it only reads the model's cached values.
   */
  public void update()
  {
    String AdminUser = "";
    StatusModel statusModel = theApp.theStatusModel;
    
    // " [A]" is appended to the server context when an admin user is logged on.
    if (statusModel.isAdminUserLoggedOn())
    	AdminUser = " [A]";
    		
    String corpServContext = statusModel.getCurrentServerContext(); 
	// An empty context is shown as the none text.
	if (corpServContext.length() == 0)
	{
		corpServContext = StatusModel.ContextNone;
	}
    theServerContext.setText(corpServContext+AdminUser);
    
    String domainIsLocal = ""; 
    
    // A local domain gets the localized local label; otherwise the known host is shown in
    // brackets, so domain "D" on host "h1" shows "D [h1]". An unknown host adds nothing.
    if (statusModel.isLocalDomain()) {
    	domainIsLocal = " [" + AdminClient.rb.getString("STATUS_LOCAL_LBL") + "]";
    } else {
    	String theHost = statusModel.getCurrentDomainHost();
    	if ((theHost != null) && (!theHost.equals(""))) {
    		domainIsLocal = " [" + theHost + "]";
    	}
    }
    
    theDomain.setText(statusModel.getCurrentDomain()+domainIsLocal);
    
    String theLicensedSuffix = "";
    // The user name gets " [A]" when the system-admin probe succeeded.
    if(statusModel.isSystemAdmin()){
        theLicensedSuffix = " [A]";
    }
    theLogon.setText(statusModel.getCurrentUser()+theLicensedSuffix);
  }
}
