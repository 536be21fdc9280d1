/*
 * Modal dialog that creates an environment extra-menu item, either at catalog level or inside a
 * given folder, or edits an existing item, depending on which of three constructors was used. Each
 * constructor sets one of three remote references from its argument and nulls the other two, then
 * builds the form through initComponents. The edit constructor then fills the fields from the
 * item's info record. Edits to any text field and clicks in the list all lead to
 * checkOkButton4Enable, so OK can be used only while name and command are non-empty. onOK writes
 * name, command, arguments, working directory and the OR of the checked object-type bits through
 * the remote interface, and closes the dialog only if every call succeeds.
 */
package de.cynotia.administration.EnvironmentExtraMenus;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.cynotia.administration.AdminClient;
import de.cynotia.bitinterface.EXTRAMENUENVITEM_INFO;
import de.cynotia.bitinterface.IAccessDenied;
import de.cynotia.bitinterface.IAdministration;
import de.cynotia.bitinterface.IBadInvocationOrder;
import de.cynotia.bitinterface.IConstraintViolation;
import de.cynotia.bitinterface.IExtraMenuEnvCatalog;
import de.cynotia.bitinterface.IExtraMenuEnvFolder;
import de.cynotia.bitinterface.IExtraMenuEnvItem;
import de.cynotia.bitinterface.IExtraMenuEnvItemHelper;
import de.cynotia.bitinterface.IFatalError;
import de.cynotia.bitinterface.IInvalidObjectReference;
import de.cynotia.bitinterface.INoPrivilege;
import de.cynotia.bitinterface.INotFound;
import de.cynotia.bitinterface.IParamError;
import de.cynotia.bitinterface.ITransactionRolledback;
import de.cynotia.bitinterface.IUnknownError;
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

public class CreateEnvMenuItemDialog extends EscapeDlg {
	// --> variables
	private static final long serialVersionUID = 1L;
	
    /**
     * Mode selectors read by initComponents (for the title) and onOK (create or edit):
     * administration means create at catalog level, extraMenuFolder means create inside that
     * folder, extraMenuItem means edit that item.
     */
    private IAdministration administration = null;
    private IExtraMenuEnvFolder extraMenuFolder = null;
    private IExtraMenuEnvItem extraMenuItem = null;
    
	private JButton okButton;
	private CancelButton cancelButton;
    private JTextField menuNameTextField;
    private JTextField commandTextField;
    private JButton commandSearchButton;
    private JTextField argumentTextField;
    private JTextField workingDirectoryTextField;
    private JButton workingDirectorySearchButton;
    /**
     * Holds CheckListItem entries; each entry's own checked flag, not the JList selection, records
     * which object types are chosen.
     */
    private JList objectList;
	/**
	 * Used as the owner of both file choosers, so they open over the parent dialog.
	 */
	private JDialog parentDlg;
    // <-- variables

    // --> Konstruktoren
	CreateEnvMenuItemDialog(JDialog parentDlg, IAdministration administration) {
        // Create mode at catalog level: onOK later asks administration for the catalog and creates
        // the item there.
        super(parentDlg, true);
        this.administration = administration;
        this.extraMenuFolder = null;
        this.extraMenuItem = null;
        this.parentDlg = parentDlg;
        initComponents();
    }
	
	/**
	 * Create mode inside the given folder.
	 */
	CreateEnvMenuItemDialog(JDialog parentDlg, IExtraMenuEnvFolder extraMenuFolder) {
        super(parentDlg, true);
        this.administration = null;
        this.extraMenuFolder = extraMenuFolder;
        this.extraMenuItem = null;
        this.parentDlg = parentDlg;
        initComponents();
    }
	
    /**
     * Edit mode. The field is assigned before initComponents so the title picks the edit text; the
     * remote read comes after, because it fills controls that initComponents creates.
     */
    CreateEnvMenuItemDialog(JDialog parentDlg, IExtraMenuEnvItem extraMenuItem) {
        super(parentDlg, true);
        this.administration = null;
        this.extraMenuFolder = null;
        this.extraMenuItem = extraMenuItem;
        this.parentDlg = parentDlg;
        
        initComponents();
        
        try {
            long uiFlags = 0x7804;  // info mask for reading and writing the item
            
            // onOK reads and writes with the same mask, so the fields loaded here match the ones
            // written back.
            EXTRAMENUENVITEM_INFO extraMenuEnvItemInfo = extraMenuItem.get_ExtraMenuEnvItemInfo(uiFlags);
            
            // Setting the text fires the document listeners, so OK is enabled here as soon as both
            // name and command are non-empty.
            this.menuNameTextField.setText(extraMenuEnvItemInfo.extramenuenv.base.name);
            this.commandTextField.setText(extraMenuEnvItemInfo.command);
            this.argumentTextField.setText(extraMenuEnvItemInfo.args);
            this.workingDirectoryTextField.setText(extraMenuEnvItemInfo.workDir);
            CheckListItem objectType = null;
            ListModel model = this.objectList.getModel();
            int n = model.getSize();
            long value = 0;
            // Checks every list entry whose bit is in the stored mask; for example, a mask of 0x12
            // checks the entries with 0x02 and 0x10. Entries are only ever checked here, never
            // unchecked.
            for (int i = 0; i < n; i++) {
                objectType = (CheckListItem)model.getElementAt(i);
                value = objectType.getObjectType();
                if ((extraMenuEnvItemInfo.flagged_object_types & value) != 0) {
                    objectType.setSelected(true);
                }
            }
        } catch (IParamError ex1) {
        	// Each server error type carries its own message text, shown over this dialog. The
        	// dialog stays open with whatever fields were filled before the failure.
        	AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), ex1.Text);
        } catch (IConstraintViolation ex2) {
        	AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), ex2.Text);
        } catch (IAccessDenied ex3) {
        	AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), ex3.Text);
        } catch (INotFound ex4) {
        	AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), ex4.Text);
        } catch (INoPrivilege ex5) {
        	AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), ex5.Text);
        } catch (IFatalError ex6) {
        	AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), ex6.Text);
        } catch (IInvalidObjectReference ex7) {
        	AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), ex7.Text);
        } catch (ITransactionRolledback ex8) {
        	AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), ex8.Text);
        } catch (IUnknownError ex9) {
        	AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), ex9.Text);
        } catch (IBadInvocationOrder ex10) {
        	AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), ex10.Text);
        } catch (NO_PERMISSION ex11) {
        	// NO_PERMISSION is a subclass of CORBA SystemException, so it must be caught before
        	// the general clause below to get its localized message.
        	AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), AdminClient.rb.getString("ERR_NO_PERMISSION"));
        } catch (SystemException ex) {
        	// Any other CORBA system failure is shown by its toString text.
        	AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), ex.toString());
        }
    }
    // <-- Konstruktoren

    // --> init-Methode
    private void initComponents() {
        // Seven columns: label, gap, fields, growing gap, OK column, gap, button column. Row 12
        // grows so the object-type list takes any extra height, and row 14 holds the buttons.
        FormLayout layout = new FormLayout(
             "pref, 4dlu, pref, 8dlu:grow, pref, 4dlu, pref",
             "pref, 4dlu, pref, 4dlu, pref, 4dlu, pref, 8dlu, pref, 4dlu, pref, pref:grow, 8dlu, pref");
        PanelBuilder builder = new PanelBuilder(layout);
        builder.setDefaultDialogBorder();
        CellConstraints cc = new CellConstraints();
        
        // Relies on the constructor having assigned extraMenuItem before calling this method.
        if (this.extraMenuItem == null) {
            this.setTitle(AdminClient.rb.getString("MENUITEM_CREATE_DLG_TITLE"));
        } else {
            this.setTitle(AdminClient.rb.getString("MENUITEM_EDIT_DLG_TITLE"));
        }
        
        this.okButton = new JButton(AdminClient.rb.getString("USER_DLG_OK_BTN"));
        this.okButton.setMnemonic(AdminClient.rb.getString("USER_DLG_OK_BTN_MNC").charAt(0));
        // Starts disabled; only checkOkButton4Enable turns it on.
        this.okButton.setEnabled(false);
        this.cancelButton = new CancelButton(AdminClient.rb.getString("USER_DLG_CANCEL_BTN"));
        this.cancelButton.setMnemonic(AdminClient.rb.getString("USER_DLG_CANCEL_BTN_MNC").charAt(0));
        this.menuNameTextField = new JTextField(60);
        // All three document events call the same check, so typing, deleting or setText each
        // re-evaluate whether OK is enabled.
        this.menuNameTextField.getDocument().addDocumentListener(new DocumentListener() {
            
			public void insertUpdate(DocumentEvent e) {
                onMenuNameTextField();
            }
            
            public void removeUpdate(DocumentEvent e) {
                onMenuNameTextField();
            }
            
            public void changedUpdate(DocumentEvent e) {
                onMenuNameTextField();
            }
        });
        this.commandTextField = new JTextField(60);
        this.commandTextField.getDocument().addDocumentListener(new DocumentListener() {
            
			public void insertUpdate(DocumentEvent e) {
                onCommandTextField();
            }
            
            public void removeUpdate(DocumentEvent e) {
                onCommandTextField();
            }
            
            public void changedUpdate(DocumentEvent e) {
                onCommandTextField();
            }
        });
        this.commandSearchButton = new JButton("...");
        this.commandSearchButton.addActionListener(new ActionListener() {
            
			public void actionPerformed(ActionEvent e) {
                // The chooser opens at the path currently typed in the command field.
                JFileChooser fileChooser = new JFileChooser(commandTextField.getText());
                fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                fileChooser.setMultiSelectionEnabled(false);
                // Replaces the default filter with one that accepts every file and is labelled
                // *.*.
                fileChooser.setFileFilter(new FileFilter() {
                    
					public boolean accept(File f) {
                        return true;
                    }
                    
                    public String getDescription() {
                        return "*.*";
                    }
                });
                int retFC = fileChooser.showOpenDialog(parentDlg);
                if (retFC == JFileChooser.APPROVE_OPTION) {
                    // Setting the text fires the command field's listener and so re-runs the OK
                    // check.
                    commandTextField.setText(fileChooser.getSelectedFile().toString());
                }
            }
        });
        this.argumentTextField = new JTextField(60);
        this.argumentTextField.getDocument().addDocumentListener(new DocumentListener() {
            
			public void insertUpdate(DocumentEvent e) {
                onArgumentTextField();
            }
            
            public void removeUpdate(DocumentEvent e) {
                onArgumentTextField();
            }
            
            public void changedUpdate(DocumentEvent e) {
                onArgumentTextField();
            }
        });
        this.workingDirectoryTextField = new JTextField(60);
        this.workingDirectoryTextField.getDocument().addDocumentListener(new DocumentListener() {
           
			public void insertUpdate(DocumentEvent e) {
                onWorkingDirectoryTextField();
            }
            
            public void removeUpdate(DocumentEvent e) {
                onWorkingDirectoryTextField();
            }
            
            public void changedUpdate(DocumentEvent e) {
                onWorkingDirectoryTextField();
            }
        });
        this.workingDirectorySearchButton = new JButton("...");
        this.workingDirectorySearchButton.addActionListener(new ActionListener() {
            
			public void actionPerformed(ActionEvent e) {
                JFileChooser fileChooser = new JFileChooser(workingDirectoryTextField.getText());
                // Directories only, because the chosen value becomes the working directory.
                fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                fileChooser.setMultiSelectionEnabled(false);
                int retFC = fileChooser.showOpenDialog(parentDlg);
                if (retFC == JFileChooser.APPROVE_OPTION) {
                    workingDirectoryTextField.setText(fileChooser.getSelectedFile().toString());
                }
            }
        });
        // Cancel closes the dialog without any remote call, so nothing typed is kept.
        this.cancelButton.addActionListener(new ActionListener() {
            
			public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        this.okButton.addActionListener(new ActionListener() {
            
			public void actionPerformed(ActionEvent e) {
                onOK();
            }
        });
        
        // Each entry pairs a localized label with a single-bit value. getCheckedObjectTypes
        // combines these bits, and the edit constructor tests them against the stored mask. The
        // array length must match the number of assignments, or the JList would get a null
        // element.
        CheckListItem[] objectTypes = new CheckListItem[29];
        objectTypes[0] = new CheckListItem(AdminClient.rb.getString("CPSRequirementFolder"), 0x00000002);
        objectTypes[1] = new CheckListItem(AdminClient.rb.getString("RequirementItem"), 0x00000001);
        objectTypes[2] = new CheckListItem(AdminClient.rb.getString("CPSSystemelementFolder"), 0x00000008);
        objectTypes[3] = new CheckListItem(AdminClient.rb.getString("SystemelementItem"), 0x00000004);
        objectTypes[4] = new CheckListItem(AdminClient.rb.getString("TestCase"), 0x00000010);
        objectTypes[5] = new CheckListItem(AdminClient.rb.getString("Test"), 0x00000020);
        objectTypes[6] = new CheckListItem(AdminClient.rb.getString("CPSataStructure"), 0x00000200);
        objectTypes[7] = new CheckListItem(AdminClient.rb.getString("CPSActionWord"), 0x00000400);
        objectTypes[8] = new CheckListItem(AdminClient.rb.getString("CPSParameter"), 0x00000800);
        objectTypes[9] = new CheckListItem(AdminClient.rb.getString("Scheme"), 0x00000040);
        objectTypes[10] = new CheckListItem(AdminClient.rb.getString("WorkTask"), 0x00000080);
        objectTypes[11] = new CheckListItem(AdminClient.rb.getString("TestExecTask"), 0x00000100);
        objectTypes[12] = new CheckListItem(AdminClient.rb.getString("CPSTestPlan"), 0x00010000);
        objectTypes[13] = new CheckListItem(AdminClient.rb.getString("TestResult"), 0x10000000);
        objectTypes[14] = new CheckListItem(AdminClient.rb.getString("CPSTestPreparation"), 0x00200000);
        objectTypes[15] = new CheckListItem(AdminClient.rb.getString("TestPrepPhase"), 0x00400000);
        objectTypes[16] = new CheckListItem(AdminClient.rb.getString("CPSTestPreparationTheme"), 0x00800000);
        objectTypes[17] = new CheckListItem(AdminClient.rb.getString("CPSTestExecution"), 0x01000000);
        objectTypes[18] = new CheckListItem(AdminClient.rb.getString("TestCycle"), 0x02000000);
        objectTypes[19] = new CheckListItem(AdminClient.rb.getString("CPSTestExecutionTheme"), 0x04000000);
        objectTypes[20] = new CheckListItem(AdminClient.rb.getString("TestSet"), 0x08000000);
        objectTypes[21] = new CheckListItem(AdminClient.rb.getString("Defect"), 0x00020000);
        objectTypes[22] = new CheckListItem(AdminClient.rb.getString("CPSataStructureTemplate"), 0x00001000);
        objectTypes[23] = new CheckListItem(AdminClient.rb.getString("CPSActionWordTemplate"), 0x00002000);
        objectTypes[24] = new CheckListItem(AdminClient.rb.getString("CPSParameterTemplate"), 0x00004000);
        objectTypes[25] = new CheckListItem(AdminClient.rb.getString("CPSTemplateFolder"), 0x00100000);  
        objectTypes[26] = new CheckListItem(AdminClient.rb.getString("CPSWorkspace"), 0x00008000);
        objectTypes[27] = new CheckListItem(AdminClient.rb.getString("ShowAlways"), 0x00040000);
        objectTypes[28] = new CheckListItem(AdminClient.rb.getString("CRTTemplateFolder"), 0x20000000);
        
        // Reorders by CheckListItem's ordering. Each bit moves with its item, so sorting changes
        // only the display order, not the mask.
        Arrays.sort(objectTypes);
        
        this.objectList = new JList(objectTypes);
        this.objectList.setCellRenderer(new CheckListRenderer());
        // Single selection affects only highlighting; the mouse listener handles checking.
        this.objectList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.objectList.addMouseListener(new MouseAdapter() {
           
        	// A click toggles the item under the pointer, repaints just that cell and re-runs the
        	// OK check.
        	public void mouseClicked(MouseEvent event) {
                JList list = (JList)event.getSource();
                int index = list.locationToIndex(event.getPoint());
                CheckListItem item = (CheckListItem)list.getModel().getElementAt(index);
                item.setSelected(!item.isSelected());
                list.repaint(list.getCellBounds(index, index));
                onMenuNameTextField();
            }
        });
        
        // The name and argument fields span columns 3 to 7. The command and working-directory
        // fields stop at column 6 to leave column 7 for their browse buttons.
        builder.add(new JLabel(AdminClient.rb.getString("MENUITEM_CREATE_DLG_NAME_LBL")), cc.xy(1, 1));
        builder.add(this.menuNameTextField, cc.xywh(3, 1, 5, 1));
        builder.add(new JLabel(AdminClient.rb.getString("MENUITEM_CREATE_DLG_COMMAND_LBL")), cc.xy(1, 3));
        builder.add(this.commandTextField, cc.xywh(3, 3, 4, 1));
        builder.add(this.commandSearchButton, cc.xywh(7, 3, 1, 1));
        builder.add(new JLabel(AdminClient.rb.getString("MENUITEM_CREATE_DLG_ARGUMENT_LBL")), cc.xy(1, 5));
        builder.add(this.argumentTextField, cc.xywh(3, 5, 5, 1));
        builder.add(new JLabel(AdminClient.rb.getString("MENUITEM_CREATE_DLG_WORKINGDIRECTORY_LBL")), cc.xy(1, 7));
        builder.add(this.workingDirectoryTextField, cc.xywh(3, 7, 4, 1));
        builder.add(this.workingDirectorySearchButton, cc.xywh(7, 7, 1, 1));
        builder.add(new JLabel(AdminClient.rb.getString("MENUITEM_CREATE_DLG_OBJECTTYPE_LBL")), cc.xy(1, 9));
        // The list spans rows 9 to 12, which includes the growing row.
        builder.add(new JScrollPane(this.objectList), cc.xywh(3, 9, 5, 4));
        builder.add(this.okButton, cc.xy(5, 14));
        builder.add(this.cancelButton, cc.xy(7, 14));
        
        JPanel contentPnl = (JPanel)builder.getPanel();
        // A preferred size of 700 by 250 pixels, set before pack so the packed dialog takes that
        // size.
        contentPnl.setPreferredSize(new Dimension(700, 250));
        getContentPane().add(contentPnl);
        // Pressing Enter in the dialog triggers OK.
        getRootPane().setDefaultButton(this.okButton);

        pack();
        
        // Centered only after pack, once width and height are known.
        ScreenUtil.center(this, this.getWidth(), this.getHeight());
    }
    // <-- init-Methode

    // --> sonstige Methoden
    private void checkOkButton4Enable() {
        // Tests length only, so a name or command made of spaces still counts as filled. Arguments
        // and working directory are optional.
        if (this.menuNameTextField.getText().length() > 0
            && this.commandTextField.getText().length() > 0) {
                this.okButton.setEnabled(true);
            } else {
                this.okButton.setEnabled(false);
            }
    }
    
    private void onMenuNameTextField() {
        this.checkOkButton4Enable();
    }
    
    private void onCommandTextField() {
        this.checkOkButton4Enable();
    }
    
    /**
     * Arguments do not change the result of the check; the call only recomputes the same state.
     */
    private void onArgumentTextField() {
        this.checkOkButton4Enable();
    }
    
    private void onWorkingDirectoryTextField() {
        this.checkOkButton4Enable();
    }

    /**
     * Chooses the branch from the mode references: edit when only extraMenuItem is set, otherwise
     * create through the catalog or the folder. dispose runs only after the final write succeeds,
     * so any exception keeps the dialog open with its input for another try.
     */
    private void onOK() {
        try {
            IExtraMenuEnvItem extraMenuEnvItem = null;
            EXTRAMENUENVITEM_INFO extraMenuEnvItemInfo = null;
            long uiFlags = 0x7804;  // info mask for reading and writing the item
            
            // If all three references are null, nothing is written and the dialog just closes.
            if (this.administration == null && this.extraMenuFolder == null) {
                if (this.extraMenuItem != null) {
                    // Menueintrag-Eigenschaften aendern
                    extraMenuEnvItemInfo = this.extraMenuItem.get_ExtraMenuEnvItemInfo(uiFlags);
                    
                    // A fresh read supplies any info fields the dialog does not show; these go
                    // back unchanged together with the edited ones.
                    extraMenuEnvItemInfo.extramenuenv.base.name = this.menuNameTextField.getText();
                    extraMenuEnvItemInfo.command = this.commandTextField.getText();
                    extraMenuEnvItemInfo.args = this.argumentTextField.getText();
                    extraMenuEnvItemInfo.workDir = this.workingDirectoryTextField.getText();
                    // Replaces the stored mask completely, so unchecked types are removed.
                    extraMenuEnvItemInfo.flagged_object_types = this.getCheckedObjectTypes();
                    
                    this.extraMenuItem.set_ExtraMenuEnvItemInfo(extraMenuEnvItemInfo, uiFlags);
                }
            } else {
                // Menueintrag erzeugen
                if (this.administration != null) {
                    // The catalog itself is passed as the parent of the new item.
                    IExtraMenuEnvCatalog extraMenuEnvCatalog = this.administration.GetExtraMenuEnvCatalog();
                    extraMenuEnvItemInfo = extraMenuEnvCatalog.CreateExtraMenuEnvItem(this.menuNameTextField.getText(), extraMenuEnvCatalog, 1);
                } else if (this.extraMenuFolder != null) {
                   // The same call on the folder, with the folder as the parent.
                   extraMenuEnvItemInfo = this.extraMenuFolder.CreateExtraMenuEnvItem(this.menuNameTextField.getText(), this.extraMenuFolder, 1);
                }
                
                // The create call returns only an info record; its generic object reference is
                // narrowed to the item interface so the full info can be written.
                extraMenuEnvItem = IExtraMenuEnvItemHelper.narrow(extraMenuEnvItemInfo.extramenuenv.base.obj);
                
                // The name is set again even though it went into the create call, and every field
                // is written in one call with the same mask as the edit path.
                extraMenuEnvItemInfo.extramenuenv.base.name = this.menuNameTextField.getText();
                extraMenuEnvItemInfo.command = this.commandTextField.getText();
                extraMenuEnvItemInfo.args = this.argumentTextField.getText();
                extraMenuEnvItemInfo.workDir = this.workingDirectoryTextField.getText();
                extraMenuEnvItemInfo.flagged_object_types = this.getCheckedObjectTypes();
                
                extraMenuEnvItem.set_ExtraMenuEnvItemInfo(extraMenuEnvItemInfo, uiFlags);
            }

            // Reached only if every remote call returned normally.
            this.dispose();
        } catch (IParamError ex1) {
        	AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), ex1.Text);
        } catch (IConstraintViolation ex2) {
        	AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), ex2.Text);
        } catch (IAccessDenied ex3) {
        	AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), ex3.Text);
        } catch (INotFound ex4) {
        	AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), ex4.Text);
        } catch (INoPrivilege ex5) {
        	AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), ex5.Text);
        } catch (IFatalError ex6) {
        	AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), ex6.Text);
        } catch (IInvalidObjectReference ex7) {
        	AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), ex7.Text);
        } catch (ITransactionRolledback ex8) {
        	AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), ex8.Text);
        } catch (IUnknownError ex9) {
        	AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), ex9.Text);
        } catch (IBadInvocationOrder ex10) {
        	AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), ex10.Text);
        } catch (NO_PERMISSION ex11) {
        	AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), AdminClient.rb.getString("ERR_NO_PERMISSION"));
        } catch (SystemException ex) {
        	AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), ex.toString());
        }
    }
    
    /**
     * ORs the bits of all checked entries; for example, checking 0x02 and 0x10 gives 0x12, and
     * checking nothing gives 0.
     */
    private long getCheckedObjectTypes() {
        long result = 0;
        CheckListItem objectType = null;

        ListModel model = this.objectList.getModel();
        int n = model.getSize();
        // Walks the model in display order; the order does not affect an OR.
        for (int i = 0; i < n; i++) {
            objectType = (CheckListItem)model.getElementAt(i);
            if (objectType.isSelected()) {
                result |= objectType.getObjectType();
            }
        }

        return result;
    }
    // <-- sonstige Methoden
}
