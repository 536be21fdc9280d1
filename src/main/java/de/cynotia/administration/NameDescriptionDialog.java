/*
 * Modal dialog that edits a name and a description. The constructor stores the initial values and
 * builds the form. The OK button copies the text back into the fields that getName and
 * getDescription return. Callers show the dialog, then check isOK to decide whether to use the
 * values; if the dialog closes any other way, the values passed in stay unchanged. The name field
 * can be made read-only, and OK is enabled only while the name is non-empty.
 */
package de.cynotia.administration;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.cynotia.util.CancelButton;
import de.cynotia.util.EscapeDlg;
import de.cynotia.util.GUIHelper;
import de.cynotia.util.ScreenUtil;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class NameDescriptionDialog extends EscapeDlg implements ComponentListener  {
		
	private static final long serialVersionUID = 6330133845898441903L;

	private String title;
	private String name;
	private String description;
	/**
	 * Reset to false each time the dialog is shown and set true only by the OK button.
	 */
	private boolean isOK = false;
	private boolean nameIsEditable = false;

	private JButton okButton;
	private CancelButton cancelButton;
	private JTextField nameTextField;
	private JTextArea descriptionTextArea;

	public NameDescriptionDialog(AdminClient theApp, JDialog owner, String title, String name, String description, boolean nameIsEditable) {
		super(theApp, true);

		this.title = title;
		this.name = name;
		this.description = description;
		this.nameIsEditable = nameIsEditable;

		addComponentListener(this);

		// initComponents reads title, name, description and nameIsEditable, so they must be
		// assigned before this call.
		initComponents();
	}

	private void initComponents() {
		// The columns are a label column, a growing spacer, and two button columns with a gap
		// between them. Row 8 grows, so extra height goes to the description area, which spans
		// rows 7 and 8.
		FormLayout layout = new FormLayout("d, min:grow, pref, 4dlu, pref", "pref, 4dlu, pref, 8dlu, pref, 4dlu, pref, pref:grow, 8dlu, pref");
		PanelBuilder builder = new PanelBuilder(layout);
		builder.setDefaultDialogBorder(); 
		CellConstraints cc = new CellConstraints();

		setTitle(title);

		okButton = new JButton(AdminClient.rb.getString("USER_DLG_OK_BTN"));
		okButton.setMnemonic(AdminClient.rb.getString("USER_DLG_OK_BTN_MNC").charAt(0));
		// Mirrors onNameTextField, so a dialog opened with an empty name starts with OK disabled.
		okButton.setEnabled(name.length() > 0);
		cancelButton = new CancelButton(AdminClient.rb.getString("USER_DLG_CANCEL_BTN"));
		cancelButton.setMnemonic(AdminClient.rb.getString("USER_DLG_CANCEL_BTN_MNC").charAt(0));

		nameTextField = new JTextField(name);
		nameTextField.setEditable(nameIsEditable);
		// All three document events re-check the name, so typing, deleting or replacing text keeps
		// OK in step with whether the name is empty.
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
		descriptionTextArea = new JTextArea(description, 6, 60);

		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				isOK = false;
				setVisible(false);
			}

		});
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only this handler replaces the stored values; Cancel leaves the initial ones in
				// place.
				name = nameTextField.getText();
				description = descriptionTextArea.getText();
				isOK = true;
				setVisible(false);
			}
		});
		
		JLabel nameLabel = new JLabel(AdminClient.rb.getString("NAMEDESC_DLG_NAME_LBL"));
		GUIHelper.setMnemonic(nameLabel, nameTextField, AdminClient.rb.getString("NAMEDESC_DLG_NAME_LBL_MNC"));
		
		JLabel descriptionLabel = new JLabel(AdminClient.rb.getString("NAMEDESC_DLG_DESC_LBL"));
		GUIHelper.setMnemonic(descriptionLabel, descriptionTextArea, AdminClient.rb.getString("NAMEDESC_DLG_DESC_LBL_MNC"));

		builder.add(nameLabel, cc.xy(1,1));
		builder.add(nameTextField, cc.xyw(1,3, 5));
		builder.add(descriptionLabel, cc.xy(1,5));
		builder.add(new JScrollPane(descriptionTextArea), cc.xywh(1,7,5,2));
		builder.add(okButton, cc.xy(3,10));
		builder.add(cancelButton, cc.xy(5,10));
		
		JPanel p = builder.getPanel();
		p.setPreferredSize(new Dimension(700,250));
		getContentPane().add(p);
		// Pressing Enter triggers OK, which does nothing while the name is empty because the
		// button is then disabled.
		getRootPane().setDefaultButton(okButton);

		pack();
		
		int w = getWidth();
		int h = getHeight();
		
		ScreenUtil.center(this, w, h);
		// The packed size, built around the 700 by 250 preferred panel, becomes the minimum, so
		// the window can grow but not shrink below its first layout.
		this.setMinimumSize(new Dimension(w, h));
	}

	public boolean isOK() {
		return isOK;
	}

	/**
	 * Overrides Component.getName, so it returns the edited name rather than the component's name.
	 */
	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	private void onNameTextField() {
		if (nameTextField.getText().length() > 0) {
			okButton.setEnabled(true);
		} else {
			okButton.setEnabled(false);
		}
	}

	/**
	 * Clears the earlier result, so a dialog shown again and closed without OK does not report the
	 * previous OK.
	 */
	public void componentShown(ComponentEvent e) {
		isOK = false;
	}

	public void componentHidden(ComponentEvent e) {
	}

	public void componentMoved(ComponentEvent e) {
	}

	public void componentResized(ComponentEvent e) {
	}

}
