/*
 * Modal dialog that either creates a new extra-menu folder in a workspace's extra-menu catalog or
 * renames an existing folder, depending on which constructor built it. Each constructor sets one
 * of workspace and extraMenuFolder and nulls the other, then calls initComponents, which reads
 * that choice to pick the title and to prefill the name. Edits in the name field run
 * onNameTextField to toggle the OK button, and OK runs onOK, which sends the name to the server
 * and closes the dialog only when the remote call succeeds. Remote exceptions are shown through
 * AdminClient.showErrorDialog and otherwise swallowed.
 */
package de.cynotia.administration;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.cynotia.bitinterface.BASE_INFO;
import de.cynotia.bitinterface.EXTRAMENUFOLDER_INFO;
import de.cynotia.bitinterface.IAccessDenied;
import de.cynotia.bitinterface.IBadInvocationOrder;
import de.cynotia.bitinterface.IConstraintViolation;
import de.cynotia.bitinterface.IExtraMenuCatalog;
import de.cynotia.bitinterface.IExtraMenuFolder;
import de.cynotia.bitinterface.IFatalError;
import de.cynotia.bitinterface.IInvalidObjectReference;
import de.cynotia.bitinterface.INoPrivilege;
import de.cynotia.bitinterface.INotFound;
import de.cynotia.bitinterface.IParamError;
import de.cynotia.bitinterface.ITransactionRolledback;
import de.cynotia.bitinterface.IUnknownError;
import de.cynotia.bitinterface.IWorkspace;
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

public class CreateMenuDialog extends EscapeDlg {
	private static final long serialVersionUID = 1L;
	private JButton okButton;
	private CancelButton cancelButton;
	private JTextField nameTextField;
	/**
	 * Non-null only in create mode; onNameTextField and onOK test it first, so it takes precedence
	 * over extraMenuFolder.
	 */
	private IWorkspace workspace = null;
	/**
	 * Non-null only in edit mode; initComponents uses it to choose the edit title and to prefill
	 * the name field.
	 */
	private IExtraMenuFolder extraMenuFolder = null;

	/**
	 * Konstruktor.
	 * 
	 * @param workspace
	 *            Referenz auf den Workspace
	 */
	CreateMenuDialog(JDialog parent, IWorkspace workspace) {
		super(parent, true);
		this.workspace = workspace;
		this.extraMenuFolder = null;
		// Must run after both fields are assigned, because initComponents reads them to choose the
		// title and whether to load the current name.
		initComponents();
	}

	/**
	 * Konstruktor.
	 * 
	 * @param extraMenuFolder
	 *            Referenz auf den zu bearbeitenden Menüordner
	 */
	CreateMenuDialog(JDialog parent, IExtraMenuFolder extraMenuFolder) {
		super(parent, true);
		this.workspace = null;
		this.extraMenuFolder = extraMenuFolder;
		initComponents();
		EXTRAMENUFOLDER_INFO extraMenuFolderInfo;
		long extraMenuFolderData = 4;
		try {
			extraMenuFolderInfo = extraMenuFolder.get_ExtraMenuFolderInfo(extraMenuFolderData);
			// Overwrites the name already set from get_Name in initComponents; since the document
			// listener is attached by then, this setText also enables OK in edit mode.
			nameTextField.setText(extraMenuFolderInfo.extramenu.appservbase.base.name);
		} catch (IParamError e) {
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
			AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), AdminClient.rb
					.getString("ERR_NO_PERMISSION"));
		} catch (SystemException e) {
			AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.toString());
		}
	}

	/**
	 * Erzeugt den Dialog.
	 */
	private void initComponents() {
		// Columns are label, gap, field start, growing gap, OK, gap, Cancel; the name field spans
		// columns 3 to 7 in row 1 and the buttons sit in row 7, with row 8 as bottom padding.
		FormLayout layout = new FormLayout("pref, 4dlu, pref, 8dlu:grow, pref, 4dlu, pref",
				"pref, 4dlu, pref, 4dlu, pref, 4dlu, pref, 8dlu");
		PanelBuilder builder = new PanelBuilder(layout);
		builder.setDefaultDialogBorder();
		CellConstraints cc = new CellConstraints();
		if (this.extraMenuFolder == null) {
			setTitle(AdminClient.rb.getString("MENU_CREATE_DLG_TITLE"));
		} else {
			setTitle(AdminClient.rb.getString("MENU_EDIT_DLG_TITLE"));
		}
		okButton = new JButton(AdminClient.rb.getString("USER_DLG_OK_BTN"));
		okButton.setMnemonic(AdminClient.rb.getString("USER_DLG_OK_BTN_MNC").charAt(0));
		// OK starts disabled and is only switched on by onNameTextField, so create mode cannot
		// submit before a name is typed.
		okButton.setEnabled(false);
		cancelButton = new CancelButton(AdminClient.rb.getString("USER_DLG_CANCEL_BTN"));
		cancelButton.setMnemonic(AdminClient.rb.getString("USER_DLG_CANCEL_BTN_MNC").charAt(0));
		nameTextField = new JTextField(60);
		// All three document events route to the same handler, so typing, deleting and pasting
		// each re-evaluate the OK button.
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
		try {
			// Only edit mode loads the current name; the listener above fires on this setText and
			// enables OK.
			if (this.workspace == null && extraMenuFolder != null) {
				nameTextField.setText(extraMenuFolder.get_Name());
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
			AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), AdminClient.rb
					.getString("ERR_NO_PERMISSION"));
		} catch (SystemException e) {
			AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.toString());
		}
		// ----------------------------------------------------------------------------------------
		// Listener
		// ----------------------------------------------------------------------------------------
		cancelButton.addActionListener(new ActionListener() {
			// Cancel closes the dialog without any server call.
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onOK();
			}
		});
		// ----------------------------------------------------------------------------------------
		// Komponenten zusammensetzen
		// ----------------------------------------------------------------------------------------
		builder.add(new JLabel(AdminClient.rb.getString("MENU_CREATE_DLG_NAME_LBL")), cc.xy(1, 1));
		builder.add(nameTextField, cc.xywh(3, 1, 5, 1));
		builder.add(okButton, cc.xy(5, 7));
		builder.add(cancelButton, cc.xy(7, 7));
		JPanel panel = builder.getPanel();
		// The fixed preferred size overrides the width the 60-column text field would request, so
		// pack sizes the dialog from 400x85 plus the frame.
		panel.setPreferredSize(new Dimension(400, 85));
		getContentPane().add(panel);
		// ----------------------------------------------------------------------------------------
		// Sonstiges
		// ----------------------------------------------------------------------------------------
		getRootPane().setDefaultButton(okButton);
		pack();
		// The packed size is read back, used to center the dialog and also set as its minimum, so
		// the window cannot be shrunk below the packed layout.
		int width = this.getWidth();
		int height = this.getHeight();
		ScreenUtil.center(this, width, height);
		setMinimumSize(new Dimension(width, height));
	}

	/**
	 * Handler für die Name-Textkomponente.
	 */
	private void onNameTextField() {
		// In create mode OK requires at least one character (spaces count, e.g. " " enables it);
		// in edit mode any change enables OK, even clearing the field to empty.
		if (this.workspace != null) {
			if (this.nameTextField.getText().length() > 0)
				okButton.setEnabled(true);
			else
				okButton.setEnabled(false);
		} else
			okButton.setEnabled(true);
	}

	/**
	 * Handler für den OK-Button.
	 */
	private void onOK() {
		try {
			if (this.workspace != null) {
				long extraMenuCatalogData = 1;
				IExtraMenuCatalog extraMenuCatalog = workspace.GetExtraMenuCatalog();
				// The raw field text is sent without trimming, and the catalog object is passed
				// both as receiver and as an argument.
				extraMenuCatalog.CreateExtraMenuFolder(nameTextField.getText(), extraMenuCatalog,
						extraMenuCatalogData);
			} else if (this.extraMenuFolder != null) {
				// Only the name comes from the dialog; every other BASE_INFO slot gets an empty
				// string, zero, a 48-element char array or an empty UDO array.
				BASE_INFO baseInfo = new BASE_INFO(null, new char[48], nameTextField
						.getText(), new TimeStamp("", "", 0L, 0L), "", "", new RUNTIME_KEY("", "", "", "",
						""), new UDO_INFO[0]);
				extraMenuFolder.set_BaseInfo(baseInfo, 4L);
			}
			// Reached only if the create or update call returned normally; any caught exception
			// skips this, so the dialog stays open with the typed name for another try.
			this.dispose();
		}
		catch (IParamError e) {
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
			AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), AdminClient.rb
					.getString("ERR_NO_PERMISSION"));
		} catch (SystemException e) {
			AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), e.toString());
		}
	}
}
