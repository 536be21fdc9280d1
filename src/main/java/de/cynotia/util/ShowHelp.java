package de.cynotia.util;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.Locale;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * 
 * Opens the help for a given component in a given language 
 */
public class ShowHelp {
	private static final String ressourceBundleName = "de.cynotia.util.Util"; //$NON-NLS-1$

	private ParameterResourceBundle rb = null;
    private String Language = null;	
	private String Component = null;

	public ShowHelp(Locale locale, String component) {
		// The ISO3 code first picks the resource bundle; the same field is then reused as the help
		// folder prefix.
		Language = locale.getISO3Language();
		rb = new ParameterResourceBundle(ressourceBundleName + "_" + Language);
		// Only German gets DEU/; every other language falls back to ENU/.
		Language = (Language.equalsIgnoreCase("deu")) ? "DEU/" : "ENU/";
		Component = component;
	}

	public void OpenHelp(JFrame parent) {
		// For component "Foo" in German this is help/Foo/DEU/Foo, followed by ".chm" or "Help.hs";
		// the .chm path is relative to the working directory.
		String helpfilename = "help/"+Component+"/" + Language+Component;
	    File helpchmfile = new File(helpfilename+".chm");

	    // only chm file supported by running system?
	    if (File.separator.equals("\\") //$NON-NLS-1$
	            && helpchmfile != null
	            && helpchmfile.exists()) {
	        // yes, all ready
	        String[] command = {"cmd", "/c", helpchmfile.getAbsolutePath()}; //$NON-NLS-1$ //$NON-NLS-2$
	
	        // On Windows an existing .chm is opened through cmd /c; a nonzero exit code or an
	        // IOException falls through to JavaHelp.
	        try {
	            int ret = CommandExecutionHelper.run(command, true, null);
	            if (ret == 0) {
	                return;
	            }
	
	            // Report about error
	            System.out.println("Executing '" + Arrays.toString(command) + "' failed!"); //$NON-NLS-1$ //$NON-NLS-2$
	            System.out.println("Perhaps '" + helpchmfile.getAbsolutePath() //$NON-NLS-1$
	                               + "' is not a valid help file!"); //$NON-NLS-1$
	        } catch (IOException e) {
	            System.out.println("Executing '" + Arrays.toString(command) //$NON-NLS-1$
	                               + "' throws an exception:\n'" //$NON-NLS-1$
	                               + e.getMessage() + "'"); //$NON-NLS-1$
	        }
	    }
		
		String helpSet = helpfilename+"Help.hs";
	    // create the classloader
	    ClassLoader cl = getClass().getClassLoader();
	
	    // The HelpSet is looked up through the class loader, i.e. on the class path; any failure
	    // shows an error dialog and returns.
	    HelpSet hs;
	    try {
	        URL hsURL;
	        // Try to find HelpSet file
	        hsURL = HelpSet.findHelpSet(cl, helpSet);
	        hs = new HelpSet(null, hsURL);
	    } catch (Exception ee) {
	        // Say what the exception really is
	        System.out.println("HelpSet " + ee.getMessage()); //$NON-NLS-1$
	        System.out.println(rb.getString("CommandPanel.error.help nohelp", helpSet)); //$NON-NLS-1$
	        JOptionPane.showMessageDialog(parent,
	                rb.getString("CommandPanel.error.help.nohelp", helpSet), //$NON-NLS-1$
	                rb.getString("CommandPanel.error.help.title"), //$NON-NLS-1$
	                JOptionPane.ERROR_MESSAGE);
	        return;
	    }
	
	    // create a broker
	    HelpBroker hb = hs.createHelpBroker();
	
	    // display
	    hb.setDisplayed(true);
	}

	
}
