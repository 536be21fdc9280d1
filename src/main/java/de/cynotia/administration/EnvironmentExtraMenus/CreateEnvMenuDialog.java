/*
 * Shows a modal dialog with one name field that either creates a new extra-menu environment folder
 * or changes the name of an existing one. The constructor used fixes the mode: an administration
 * reference means create, a folder reference means edit, and the other field stays null.
 * initComponents builds the form and, in edit mode, fills in the current name. The document
 * listener then decides when OK is enabled. onOK either asks the catalog from the administration
 * interface to create the folder or writes a new BASE_INFO to the folder, and closes the dialog
 * only if that remote call does not throw.
 */
package de.cynotia.administration.EnvironmentExtraMenus;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.cynotia.administration.AdminClient;
import de.cynotia.bitinterface.BASE_INFO;
import de.cynotia.bitinterface.EXTRAMENUENVFOLDER_INFO;
import de.cynotia.bitinterface.IAccessDenied;
import de.cynotia.bitinterface.IAdministration;
import de.cynotia.bitinterface.IBadInvocationOrder;
import de.cynotia.bitinterface.IConstraintViolation;
import de.cynotia.bitinterface.IExtraMenuEnvCatalog;
import de.cynotia.bitinterface.IExtraMenuEnvFolder;
import de.cynotia.bitinterface.IFatalError;
import de.cynotia.bitinterface.IInvalidObjectReference;
import de.cynotia.bitinterface.INoPrivilege;
import de.cynotia.bitinterface.INotFound;
import de.cynotia.bitinterface.IParamError;
import de.cynotia.bitinterface.ITransactionRolledback;
import de.cynotia.bitinterface.IUnknownError;
import de.cynotia.bitinterface.RUNTIME_KEY;
import de.cynotia.bitinterface.TimeStamp;
import de.cynotia.bitinterface.UDO_INFO;
import de.cynotia.util.CancelButton;
import de.cynotia.util.EscapeDlg;
import de.cynotia.util.ScreenUtil;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.SystemException;

public class CreateEnvMenuDialog extends EscapeDlg
{

    /** Konstante für Serial UID */
    private static final long serialVersionUID = 1;

	// Membervariablen
    private IAdministration administration = null;
	/**
	 * Null in create mode. Its nullness, or that of administration, decides between create and
	 * edit in the title, in the OK-enabling rule and in onOK.
	 */
	private IExtraMenuEnvFolder extraMenuFolder = null;

	// Komponenten
	private JButton okButton;
	private CancelButton cancelButton;
	/**
	 * The only input; its text is the folder name sent in both modes, and every document change
	 * runs onNameTextField again.
	 */
	private JTextField nameTextField;

	/** Dialog zum Anlegen eines neuen Menüordners.
	 * @param frame übergeordneter Dialog
	 * @param administration Administrationsschnittstelle
	 */
	CreateEnvMenuDialog(JDialog frame, IAdministration administration) 
	{
		super(frame, true);
		this.administration  = administration;
		// Set to null explicitly so that initComponents sees create mode: it picks the create
		// title and skips reading a name.
		this.extraMenuFolder = null;
		initComponents();
	}

	/** Dialog zum Bearbeiten eines vorhandenen Menüordners.
	 * @param frame übergeordneter Dialog
	 * @param folder zu bearbeitender Menüordner
	 */
	CreateEnvMenuDialog(JDialog frame, IExtraMenuEnvFolder folder) 
	{
		super(frame, true);
		this.administration  = null;
		// The folder must be assigned before initComponents runs, because initComponents already
		// reads the folder's name through get_Name and picks the edit title from it.
		this.extraMenuFolder = folder;
		initComponents();
		
		// Reads the folder info a second time and overwrites the text set from get_Name with
		// base.name. In edit mode, each setText that inserts text fires the document listener,
		// which enables OK regardless of the content.
		try 
		{
			EXTRAMENUENVFOLDER_INFO extraMenuEnvfolderInfo;
			// Bitmaske für besondere Eigenschaften
			long infoMask = 4L;
			// The same mask value 4 is passed to set_BaseInfo in onOK.
			extraMenuEnvfolderInfo = this.extraMenuFolder.get_ExtraMenuEnvFolderInfo(infoMask);
			nameTextField.setText(extraMenuEnvfolderInfo.extramenuenv.base.name);
			
		} catch (IParamError e) {
			// Each interface exception is shown with its Text in an error box owned by this
			// dialog. Construction still completes, and the field keeps whatever text it already
			// holds.
			AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
		} catch (IConstraintViolation e) {
			AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
		} catch (IAccessDenied e) {
			AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
		} catch (INotFound e) {
			AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
		} catch (INoPrivilege e) {
			AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
		} catch (IFatalError e) {
			AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
		} catch (IInvalidObjectReference e) {
			AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
		} catch (ITransactionRolledback e) {
			AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
		} catch (IUnknownError e) {
			AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
		} catch (IBadInvocationOrder e) {
			AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
		} catch (NO_PERMISSION e) {
			// NO_PERMISSION must be caught before SystemException, its supertype, or Java rejects
			// the later catch as unreachable. Both use the showErrorDialog overload without an
			// owner.
			AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), AdminClient.rb.getString("ERR_NO_PERMISSION"));
		} catch (SystemException e) {
			AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.toString());
		}		
	}

	private void initComponents() 
	{

		// Only column 4 grows, so extra width pushes OK and Cancel in columns 5 and 7 to the
		// right. The name field spans columns 3 to 7, and rows 3 and 5 stay empty.
		FormLayout layout = new FormLayout(
				// columns
				//     1    2     3         4      5     6    7
				"pref, 4dlu, pref, 8dlu:grow, pref, 4dlu, pref",
                // Zeilen
				"pref, 4dlu, pref, 4dlu, pref, 4dlu, pref, 8dlu");
   
        // create the panel builder
		PanelBuilder builder = new PanelBuilder(layout);

		// set default border
		builder.setDefaultDialogBorder();

		// get reusable constraints
		CellConstraints constraints = new CellConstraints();
              
        if(extraMenuFolder==null) 
        {
     		setTitle(AdminClient.rb.getString("MENU_CREATE_DLG_TITLE"));
        } else {
     		setTitle(AdminClient.rb.getString("MENU_EDIT_DLG_TITLE"));
        }
        
		// create OK, Cancel button
		okButton = new JButton(AdminClient.rb.getString("USER_DLG_OK_BTN"));
		okButton.setMnemonic(AdminClient.rb.getString("USER_DLG_OK_BTN_MNC").charAt(0));        
		// Only onNameTextField turns OK on. In create mode it stays off until a name is typed; in
		// edit mode it stays off until setText inserts a non-empty name or the user edits the
		// field.
		okButton.setEnabled(false);		
		cancelButton = new CancelButton(AdminClient.rb.getString("USER_DLG_CANCEL_BTN"));
		cancelButton.setMnemonic(AdminClient.rb.getString("USER_DLG_CANCEL_BTN_MNC").charAt(0));
		
		// create text field for name
		nameTextField = new JTextField(60);
        // All three callbacks re-evaluate OK the same way, so typing, deleting and replacing text
        // each update the button.
        nameTextField.getDocument().addDocumentListener(new DocumentListener() {
		     public void insertUpdate(DocumentEvent e) {
		        onNameTextField();
		     }
		     public void removeUpdate(DocumentEvent e) {
		    	onNameTextField();
		     }
		     public void changedUpdate(DocumentEvent e) {
		    	onNameTextField();
		     }
        });
        
        // text field initialize with name
        try 
        {
			// True only in edit mode, because the administration constructor leaves
			// extraMenuFolder null and the folder constructor leaves administration null.
			if(this.administration==null && this.extraMenuFolder!=null) 
			{
				nameTextField.setText(this.extraMenuFolder.get_Name());
			}
		} catch (IConstraintViolation e) {
			AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
		} catch (IAccessDenied e) {
			AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
		} catch (INotFound e) {
			AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
		} catch (INoPrivilege e) {
			AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
		} catch (IFatalError e) {
			AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
		} catch (IInvalidObjectReference e) {
			AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
		} catch (ITransactionRolledback e) {
			AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
		} catch (IUnknownError e) {
			AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
		} catch (IBadInvocationOrder e) {
			AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
		} catch (NO_PERMISSION e) {
			AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), AdminClient.rb.getString("ERR_NO_PERMISSION"));
		} catch (SystemException e) {
			AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.toString());
		}
		

        // Cancel only disposes the dialog; nothing is sent to the server.
        cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
               	 dispose();
                }
        });
        
        okButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                        onOK();
                }
        });	    
		builder.add(new JLabel(AdminClient.rb.getString("MENU_CREATE_DLG_NAME_LBL")), constraints.xy(1, 1));
		builder.add(nameTextField,  constraints.xywh(3, 1, 5, 1));
	    
	    builder.add(okButton, constraints.xy(5, 7));
		builder.add(cancelButton, constraints.xy(7, 7));
	    		
		JPanel panel = builder.getPanel();
		// pack then uses this 400 by 85 size for the content instead of the width the 60-column
		// field and the form layout would request.
		panel.setPreferredSize(new Dimension(400,85));
	 
		getContentPane().add(panel);
	 
        // Enter triggers OK only while OK is enabled, since a disabled default button does not
        // fire.
        getRootPane().setDefaultButton(okButton);
        // pack must run before centring, because ScreenUtil.center receives the packed width and
        // height.
        pack();
         
        //Fenster zentriert darstellen
        ScreenUtil.center(this, getWidth(), getHeight());
		
	}

	
	/**
	 * In create mode OK tracks whether the field holds at least one character, spaces included:
	 * typing "a" enables it, deleting it disables it again. In edit mode any change enables OK,
	 * even clearing the field.
	 */
	private void onNameTextField() 
	{
		if(this.administration!=null) 
		{
			if (nameTextField.getText().length() > 0) 
			{
				okButton.setEnabled(true);
			} else {
				okButton.setEnabled(false);
			}
		} else {
			okButton.setEnabled(true);
		}
		
	}

	// OKButton handling
	private void onOK() 
	{
		try
		{
			// Create mode takes precedence. If neither reference is set, nothing is sent and the
			// dialog just closes.
			if(this.administration!=null) 
			{
				// The catalog is both the receiver and the second argument of
				// CreateExtraMenuEnvFolder.
				long controlFlags = 1L;
				// get the extra menu catalog of the Application Server
				IExtraMenuEnvCatalog extraMenuFolderCatalog = administration.GetExtraMenuEnvCatalog();
				// create the folder
				extraMenuFolderCatalog.CreateExtraMenuEnvFolder(nameTextField.getText(), extraMenuFolderCatalog, controlFlags);
			} else if(this.extraMenuFolder!=null) {
				// Basisdaten mit dem neuen Namen setzen
				RUNTIME_KEY runtimeKey = new RUNTIME_KEY("","","","","");
				UDO_INFO[] udo = new UDO_INFO[0];
				// Only the name comes from the user. The other BASE_INFO fields are filled with
				// null, a new 48-element char array, empty strings, a TimeStamp of empty strings
				// and zeros, and an empty UDO array.
				BASE_INFO info = new BASE_INFO(null, new char[48],nameTextField.getText(),new TimeStamp("","",0l,0l),"","",runtimeKey, udo);
				// Uses the same mask value 4 as the constructor's get_ExtraMenuEnvFolderInfo call.
				this.extraMenuFolder.set_BaseInfo(info, 4L);
			}  
		    // close dialog
		    dispose();						
		} catch (IParamError e) {
			// After any caught failure the dialog is not disposed, so the user can change the name
			// and press OK again.
			AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
		} catch (IConstraintViolation e) {
			AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
		} catch (IAccessDenied e) {
			AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
		} catch (INotFound e) {
			AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
		} catch (INoPrivilege e) {
			AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
		} catch (IFatalError e) {
			AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
		} catch (IInvalidObjectReference e) {
			AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
		} catch (ITransactionRolledback e) {
			AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
		} catch (IUnknownError e) {
			AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
		} catch (IBadInvocationOrder e) {
			AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
		} catch (NO_PERMISSION e) {
			AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), AdminClient.rb.getString("ERR_NO_PERMISSION"));
		} catch (SystemException e) {
			// Shows the exception's toString, which includes the class name, without a localized
			// message.
			AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.toString());
		}		
	}

}
