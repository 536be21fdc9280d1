package de.cynotia.util;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.cynotia.bitinterface.IProcessManager;
import de.cynotia.orbconnection.IOrbConnection;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.omg.CORBA.SystemException;
import org.omg.CORBA.UserException;

/**
 * Modal dialog to choose a directory on the host of a server process. The
 * process manager of that process lists the sub-directories there
 * (IProcessManager.ListDirectory); a double click opens one, "Up" goes to the
 * parent directory, a typed path is listed with Enter.
 */
public class RemoteJFileChooser extends EscapeDlg {

	private static final long serialVersionUID = 1L;
	private static final String name = "RemoteJFileChooser"; //$NON-NLS-1$
	private static final String ressourceBundleName = "de.cynotia.util.Util"; //$NON-NLS-1$

	private final ParameterResourceBundle rb = new ParameterResourceBundle(ressourceBundleName + "_"
			+ LocaleGlobal.getLocale().getISO3Language());
	private final IProcessManager pm;
	private final JTextField jTextFieldPath;
	private final JList<String> jListDirs = new JList<String>();
	/**
	 * Set only when OK was pressed on a path that could be listed.
	 */
	private boolean selected = false;

	/**
	 * @param orbConnection
	 *            the connection the process manager belongs to
	 * @param pm
	 *            the process manager of a server process on the host
	 * @param dirsOnly
	 *            true: choose a directory (the process manager can only check
	 *            directories)
	 * @param startPath
	 *            the path shown first
	 */
	public RemoteJFileChooser(IOrbConnection orbConnection, IProcessManager pm, boolean dirsOnly, String startPath) {
		super(LocaleGlobal.getFrame(), true);
		this.pm = pm;
		jTextFieldPath = new JTextField(startPath, 40);
		jTextFieldPath.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listDirectory();
			}
		});
		jListDirs.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && jListDirs.getSelectedValue() != null) {
					String text = jTextFieldPath.getText();
					// Trailing separators are removed before the name is appended, e.g. "C:\data\"
					// becomes "C:\data".
					String path = text.replaceAll("[/\\\\]+$", "");
					int back = text.lastIndexOf('\\'), slash = text.lastIndexOf('/');
					// Uses the last separator kind that appears in the text and falls back to the
					// local one, e.g. "/srv/backup" plus "x" gives "/srv/backup/x" even on
					// Windows.
					String sep = (back < 0 && slash < 0) ? File.separator : (back > slash ? "\\" : "/");
					jTextFieldPath.setText(path + sep + jListDirs.getSelectedValue());
					listDirectory();
				}
			}
		});
		setTitle(rb.getString(name + ".title")); //$NON-NLS-1$

		JButton jButtonUp = new JButton(rb.getString(name + ".button.up")); //$NON-NLS-1$
		// The mnemonic resource must not be empty, or charAt(0) throws.
		jButtonUp.setMnemonic(rb.getString(name + ".button.up.mnemonic").charAt(0)); //$NON-NLS-1$
		jButtonUp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String path = jTextFieldPath.getText().replaceAll("[/\\\\]+$", "");
				int cut = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
				if (cut >= 0)
					jTextFieldPath.setText(path.substring(0, (cut == 0 || path.charAt(cut - 1) == ':') ? cut + 1 : cut));
				listDirectory();
			}
		});
		JButton jButtonOK = new JButton(rb.getString("GeneralConstant.button.ok")); //$NON-NLS-1$
		jButtonOK.setMnemonic(rb.getString("GeneralConstant.button.ok.mnemonic").charAt(0)); //$NON-NLS-1$
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				choose();
			}
		});
		JButton jButtonCancel = new JButton(rb.getString("GeneralConstant.button.cancel")); //$NON-NLS-1$
		jButtonCancel.setMnemonic(rb.getString("GeneralConstant.button.cancel.mnemonic").charAt(0)); //$NON-NLS-1$
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});

		CellConstraints cc = new CellConstraints();
		PanelBuilder panelbuilder = new PanelBuilder(new FormLayout("d:grow, 3dlu, d, 3dlu, d", //$NON-NLS-1$
				"d, 3dlu, d, 3dlu, 120dlu:grow, 7dlu, d")); //$NON-NLS-1$
		panelbuilder.setDefaultDialogBorder();
		panelbuilder.addLabel(rb.getString(name + ".text"), cc.xyw(1, 1, 5)); //$NON-NLS-1$
		panelbuilder.add(jTextFieldPath, cc.xyw(1, 3, 3));
		panelbuilder.add(jButtonUp, cc.xy(5, 3));
		panelbuilder.add(new JScrollPane(jListDirs), cc.xyw(1, 5, 5));
		panelbuilder.add(jButtonOK, cc.xy(3, 7));
		panelbuilder.add(jButtonCancel, cc.xy(5, 7));
		setContentPane(panelbuilder.getPanel());
		getRootPane().setDefaultButton(jButtonOK);
		pack();
		ScreenUtil.center(this);
		// Lists the start path right away, so the dialog opens with its sub-directories shown.
		listDirectory();
	}

	/**
	 * Lists the sub-directories of the typed path; empty if it does not exist.
	 */
	private void listDirectory() {
		try {
			// Any CORBA error, such as a path that does not exist, leaves the list empty.
			jListDirs.setListData(pm.ListDirectory(jTextFieldPath.getText()));
		} catch (UserException e) {
			jListDirs.setListData(new String[0]);
		} catch (SystemException e) {
			jListDirs.setListData(new String[0]);
		}
	}

	/**
	 * Chooses the path if the directory exists on the server host.
	 */
	private void choose() {
		try {
			// Used only to check that the directory exists on the server host; the listing itself
			// is dropped.
			pm.ListDirectory(jTextFieldPath.getText());
			selected = true;
			dispose();
		} catch (UserException e) {
			showError();
		} catch (SystemException e) {
			showError();
		}
	}

	private void showError() {
		JOptionPane.showMessageDialog(this, rb.getString(name + ".error.text", jTextFieldPath.getText()), //$NON-NLS-1$
				rb.getString(name + ".error.title"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
	}

	@Override
	protected void performESCAction() {
		dispose();
	}

	/**
	 * @return true if a directory was chosen with OK
	 */
	public boolean isSelected() {
		return selected;
	}

	/**
	 * @return the chosen path
	 */
	public String getSelectedItem() {
		return jTextFieldPath.getText();
	}

	/**
	 * @param path
	 *            a path
	 * @param n
	 *            number of parts wanted
	 * @param sep
	 *            separator of the parts
	 * @return the first n parts of the path, "" if it has not more than n parts
	 */
	public static String getPartPath(String path, int n, String sep) {
		// The separator is matched literally, not as a regex, and split drops trailing empty
		// parts. "a/b/c", 2, "/" gives "a/b", "/a/b", 2, "/" gives "/a", and "a/b", 2, "/" gives
		// "".
		String[] parts = path.split(Pattern.quote(sep));
		return (parts.length <= n) ? "" : String.join(sep, Arrays.asList(parts).subList(0, n));
	}
}
