package de.cynotia.util;

import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.HeadlessException;
import java.awt.Point;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.NoSuchElementException;

import javax.swing.JFrame;

/**
 * this class store the position and the size of the IFrame to the home directory of the platform in a xml file 
 */
public class StoreWindowPosition extends JFrame {
	private static final long serialVersionUID = 7338679266857664840L;
	/**
	 * Resolved against user.home, giving <home>/SQS/ACWindow/PositionEnv.xml.
	 */
	public static final String MainWindowProps = File.separator+"SQS"+File.separator+"ACWindow"+File.separator+"PositionEnv.xml";//$NON-NLS-1$ //$NON-NLS-2$

	private String m_FileName = System.getProperty("user.home")+MainWindowProps;

    public StoreWindowPosition() throws HeadlessException {
        super("StoreWindowPosition"); //$NON-NLS-1$
    }

    public StoreWindowPosition(GraphicsConfiguration gc) {
        super(gc);
    }

    public StoreWindowPosition(String title) throws HeadlessException {
        super(title);
    }

    public StoreWindowPosition(String title, GraphicsConfiguration gc) {
        super(title, gc);
    }

    /**
     * This method is used to reload the last position of the window
     * e.g. call in the initialize method after pack
     *
     * @return <code>true</code> if size and position could be restored
     */    
    public boolean reloadWindowState() {
        XMLDecoder d = null;

        try {
            d = new XMLDecoder(new FileInputStream(m_FileName));
            // Dimension then Point: the read order must match the write order in saveWindowState.
            Dimension size = (Dimension) d.readObject();
            Point p = (Point) d.readObject();
            this.setSize(size);
            this.setLocation(p);
        } catch (ArrayStoreException ase) {
        	return false;
        } catch (ArrayIndexOutOfBoundsException aiae) {
        	return false;
        } catch (NullPointerException npe) {
        	return false;
        } catch (NoSuchElementException nsee) {
        	return false;
        } catch (FileNotFoundException fnf) {
        	// No state has been saved yet.
        	return false;
        } finally {
            if (d != null) {
                d.close();
            }
        }
    	// Reached only when size and location were both applied; call after pack so they replace
    	// the packed size.
    	return true;
    }
    
    /**
     * This method save the size and position of the window
     * to the XML file in the user's home directory
     */
    protected void saveWindowState() {
    	File file = new File(m_FileName);
    	if (!file.exists()) {
    		CreatePathToFile(m_FileName);
    		try {
				// A failed creation is only logged; the write below is attempted anyway.
				if (!file.createNewFile()) {
					System.out.println("Could not create XML file '"+m_FileName+"'!");
					System.out.println("Do you have rights to create the file?");
				}
			} catch (IOException e) {
				System.out.println("Could not create XML file '"+m_FileName+"' through exception: "+e.getLocalizedMessage());
			}
    	}
        try {
            XMLEncoder e =
                new XMLEncoder(
                    new FileOutputStream(System.getProperty("user.home")+MainWindowProps)); //$NON-NLS-1$
            // Size first, then location; reloadWindowState reads in this order.
            e.writeObject(this.getSize());
            e.writeObject(this.getLocation());
            e.flush();
            e.close();
		} catch (FileNotFoundException e) {
			System.out.println("Could not save to XML file '"+m_FileName+"': "+e.getLocalizedMessage());
		}
    }


	public static boolean CreatePathToFile(String fname) {
		// ".../SQS/ACWindow/PositionEnv.xml" yields the directory ".../SQS/ACWindow"; true if it
		// exists or was created, false with no separator or when mkdirs fails.
		int n = fname.lastIndexOf(File.separator);
		if (n>=0) {
			// truncate to get path 
			String fpath = fname.substring(0, n);
			File f = new File(fpath);
			if (f.exists()) {
				return true;
			} else {
				return f.mkdirs();
			}
		}
		return false;
	}
}
