/*
 * Confirms copying one or more workspaces, then hands the job to a WorkspaceCopyThread. The
 * constructor loads a locale-specific resource bundle, builds the content pane, fixes the packed
 * size as the minimum size and centers the window. Components are created lazily by getter methods
 * and cached in fields, so initialize and the layout code share the same OK button and rights
 * checkbox. Pressing OK starts the copy thread with the given workspaces and the checkbox state,
 * then closes the dialog without waiting for the copy to finish.
 */
package de.cynotia.administration;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.cynotia.bitinterface.WORKSPACE_ADMIN_INFO;
import de.cynotia.util.EscapeDlg;
import de.cynotia.util.ParameterResourceBundle;
import de.cynotia.util.ScreenUtil;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;

public class WorkspaceCopyDialog extends EscapeDlg {

	private static final long serialVersionUID = 1L;
	
	private static final String name = "WorkspaceCopyDialog";
	private static final String ressourceBundleName = "de.cynotia.administration.AdminClient";

	private IAdminClient client = null;
	
	/**
	 * Locale-specific bundle. Keys are built from name plus a suffix, and some take parameters
	 * such as the workspace count or the names.
	 */
	private ParameterResourceBundle rb = null;

	private JPanel jContentPane = null;
	private JPanel jPanelButtons = null;	
	private JButton jButtonOK = null;
	private JButton jButtonCancel = null;

	private JCheckBox jCheckBoxRights = null;

	private WORKSPACE_ADMIN_INFO wsAdminInfo[];
	private WorkspacePanel workspacePanel = null;
	/**
	 * Text inserted into the description message, in both the single and the multiple case.
	 */
	private String names;
  
	public WorkspaceCopyDialog(IAdminClient client, WORKSPACE_ADMIN_INFO[] wsAdminInfo, String names, WorkspacePanel workspacePanel) {
		super(client.getFrame(), true);
		this.client = client;
		this.wsAdminInfo = wsAdminInfo;
		this.names = names;
		
		this.workspacePanel = workspacePanel;

		// The bundle name is the base name, an underscore and the three-letter ISO language code,
		// for example ...AdminClient_deu for a German locale.
		rb =
			new ParameterResourceBundle(
				ressourceBundleName + "_"
					+ this.client.getLocale().getISO3Language());
		initialize();
		pack();
		// The packed size becomes the minimum, so the window can grow but never shrink below its
		// content.
		setMinimumSize(getSize());		
		ScreenUtil.center(this);
	}

	private void initialize() {		
		this.setContentPane(getJContentPane());
		// Enter triggers OK. getJButtonOK returns the instance already placed in the button panel.
		this.getRootPane().setDefaultButton(getJButtonOK());
	}

	private JPanel getJContentPane() {
		if (this.jContentPane == null) {
			String title = null;
			String text = null;
			
			// More than one workspace selects the plural title with the count, for example 3 for
			// three workspaces. One workspace, or an empty array, falls to the singular keys.
			if (this.wsAdminInfo.length>1) {
				title = rb.getString(name + ".title.many", new Integer(this.wsAdminInfo.length).toString());
				text = rb.getString(name + ".text.many", this.names);
			} else {
				title = rb.getString(name + ".title.one");
				text = rb.getString(name + ".text.one", this.names);
			}
				
			this.setTitle(title);	
			
			// The rows hold the message text, the growing workspace list, the rights checkbox and
			// the button bar, separated by 3dlu gaps.
			FormLayout layout =	new FormLayout(
				"100dlu:grow, 3dlu, d",	
				"d, 3dlu, fill:default:grow, 3dlu, d, 3dlu, d" // Rows
			);			
			
			CellConstraints cc = new CellConstraints();			
			PanelBuilder builder = new PanelBuilder(layout);		
			builder.setDefaultDialogBorder();			
			
			int row = 1;
			builder.addLabel(text, cc.xyw(1, row, 3));
			row += 2;						
			
			// The list appears only for several workspaces. row still advances, so the checkbox
			// and buttons keep their rows and the list row stays empty.
			if (this.wsAdminInfo.length>1) {			
				builder.add(this.getJScrollPaneWorkspaces(), cc.xyw(1, row, 3));			
			}						
			row += 2;
			builder.add(this.getJCheckBoxRights(), cc.xyw(1, row, 3));
			row += 2;						
			builder.add(this.getJPanelButtons(), cc.xyw(1, row, 3));
											
			this.jContentPane = builder.getPanel();
		}
		return this.jContentPane;
	}
  
  
  // scrollpane with all the workspaces to copy
  private javax.swing.JScrollPane getJScrollPaneWorkspaces() {
		JList jl= new javax.swing.JList(getWorkspaceNames(this.wsAdminInfo));
		jl.setCellRenderer(new javax.swing.DefaultListCellRenderer(){
			public java.awt.Component getListCellRendererComponent(javax.swing.JList list, Object value,
				int index, boolean isSelected,	boolean cellHasFocus){
						// isSelected and cellHasFocus are forced to false, so entries never look
						// selected; the list only displays names.
						return super.getListCellRendererComponent(list, value,
							index, false, false);
				}
			});
		return new javax.swing.JScrollPane(jl);
  }

  /**
   * Collects the WSName of each entry, in array order.
   */
  private String[] getWorkspaceNames(WORKSPACE_ADMIN_INFO wi_ary[]) {
	java.util.ArrayList<String> names = new java.util.ArrayList<String>();
      for (WORKSPACE_ADMIN_INFO wi : wi_ary) {
	names.add(wi.WSName);
      }
      return (String[])names.toArray(new String[0]);
  }
  

  private JCheckBox getJCheckBoxRights() {
	if (this.jCheckBoxRights == null) {
		this.jCheckBoxRights = new JCheckBox(this.rb.getString(name + ".button.setrights"));
		// Rights adjustment starts switched off.
		this.jCheckBoxRights.setSelected(false);
	}		
  	return this.jCheckBoxRights;
  }
  
	private JPanel getJPanelButtons() {
		if (this.jPanelButtons == null) {
			FormLayout layout = new FormLayout("r:d:grow, 3dlu, l:d:grow", "t:d" // Rows
			);
			CellConstraints cc = new CellConstraints();
			PanelBuilder builder = new PanelBuilder(layout);
			builder.add(this.getJButtonOK(), cc.xy(1, 1));
			builder.add(this.getJButtonCancel(), cc.xy(3, 1));
			this.jPanelButtons = builder.getPanel();
		}
		return this.jPanelButtons;
	}

	private JButton getJButtonOK() {
		if (this.jButtonOK == null) {			
			this.jButtonOK = new JButton(this.rb.getString(name + ".button.ok"));						
			// charAt(0) needs a non-empty mnemonic string in the bundle.
			this.jButtonOK.setMnemonic(this.rb.getString(name + ".button.ok.mnemonic").charAt(0));
			this.jButtonOK.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {

					// The target application server is passed as an empty string. jCheckBoxRights
					// is read directly; it was created with the content pane, before this button
					// could be pressed.
					WorkspaceCopyThread thread =
    						new WorkspaceCopyThread(
    							WorkspaceCopyDialog.this.client,
								WorkspaceCopyDialog.this.client.getWorkspaceModel(),
								WorkspaceCopyDialog.this.wsAdminInfo, "",
								WorkspaceCopyDialog.this.jCheckBoxRights.isSelected(),
								WorkspaceCopyDialog.this.workspacePanel);

				    thread.start();
	    				
					// Disposing right after start leaves the copy and its progress reporting
					// entirely to the thread.
					WorkspaceCopyDialog.this.dispose();					
				}
			});
		}
		return this.jButtonOK;
	}

	private JButton getJButtonCancel() {
		if (this.jButtonCancel == null) {
			this.jButtonCancel = new JButton(this.rb.getString(name + ".button.cancel"));
			this.jButtonCancel.setMnemonic(this.rb.getString(name + ".button.cancel.mnemonic").charAt(0));
			this.jButtonCancel.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(java.awt.event.ActionEvent e){
				WorkspaceCopyDialog.this.dispose();
			}});
		}
		return this.jButtonCancel;
	}
  
}
