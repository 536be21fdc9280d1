/*
 * Builds the About tab of the admin client. A scaled picture sits on the left, a read-only text in
 * the middle shows the version, the interface version, the process ID and a localized address, and
 * the right side holds a logo and buttons for a support mail and the homepage. The support button
 * can first run a local environment script on a worker thread while the event thread waits in a
 * secondary loop; the last entry collected in the script's error list then goes into the mail
 * subject. A Ctrl+Alt double-click on the logo opens a dump of arguments, configuration, Java
 * properties and environment variables.
 */
package de.cynotia.administration;

import de.cynotia.util.BrowserControl;
import de.cynotia.util.CommandExecutionHelper;
import de.cynotia.util.ImageHandler;
import de.cynotia.util.IniFile;
import de.cynotia.util.LocaleGlobal;
import de.cynotia.util.MySystemCalls;
import de.cynotia.util.ParameterResourceBundle;
import de.cynotia.util.ProcessBarDialog;
import de.cynotia.util.ProcessBarHandler;
import de.cynotia.util.SQSThread;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class AboutPanel extends JPanel 
{
        private static final long serialVersionUID = -8059662203201108953L;

        /**
         * Owning application; supplies the argument manager, the connection for the progress
         * dialog and the properties file.
         */
        private AdminClient theApp;
        private static final String ressourceBundleName = "de.cynotia.administration.AdminClient" ;
        /**
         * Assigned in the constructor before initialize runs, because every label and button text
         * is read from it.
         */
        private ParameterResourceBundle rb = null;
        
	/** Konstruktor */
	public AboutPanel(AdminClient theapp)
	{
                theApp = theapp;
                // Besorgen einer parametrisierbaren ResourceBundle
                rb = new ParameterResourceBundle(ressourceBundleName + "_" + LocaleGlobal.getLocale().getISO3Language());
		initialize();
	}
	

	private void initialize() {
		this.setLayout(new BorderLayout(8,8));

                // Anzeige des Bildes
                try {
                        // The picture is looked up on the class path; an IOException while reading
                        // skips the whole picture block, so the west region stays empty.
                        final java.awt.image.BufferedImage img = ImageIO.read(ClassLoader
                                        .getSystemResource("pics/TechnikLogo.png"));

                        // Paints the picture stretched over the panel, shifted 2 pixels right and
                        // drawn one pixel short of the full height; nothing is drawn when the
                        // image is null.
                        JPanel anzeigeImg = new JPanel() {
                                private static final long serialVersionUID = 1;
                                protected void paintComponent(Graphics g) {
                                        if (img != null) {
                                                g.drawImage(img, 2, 0, this.getWidth(), this
                                                                .getHeight() - 1, this);
                                        }
                                }
                        };

                        int imageWidth = img.getWidth();
                        // In the west region BorderLayout uses only the preferred width and
                        // stretches the height to the container, so the picture's width sets the
                        // column width.
                        anzeigeImg.setPreferredSize(new Dimension(imageWidth , 1000000));
                        this.add(anzeigeImg,BorderLayout.WEST);
                } catch (IOException e) {
                        // Ohne Bild weiter
                }
                JTextArea aboutText = new JTextArea();
                aboutText.setBackground(Color.white);
                aboutText.setEditable(false); // Vorbelegen
                aboutText.append("\nAdminclient Version: ");
				aboutText.append("11.0.702.3550");
				String pid = MySystemCalls.getPID();
				// An empty PID from the system call leaves out the whole "(PID: …)" suffix.
				if (pid.length() > 0) {
				    aboutText.append(" (PID: " + pid + ")");
				}
		aboutText.append("\n");
                aboutText.append("Interface Version   : ");
				aboutText.append(Constants.INTERFACE_VERSION_LONG);
				aboutText.append("\n\n");
		aboutText.append(rb.getString("AboutPanel.ADRESS"));
		aboutText.setEditable(false);

		JScrollPane pane = new JScrollPane(aboutText);

                this.add(pane, BorderLayout.CENTER);
                JPanel logosPanel = new JPanel();
		logosPanel.setLayout( new BorderLayout() );
		this.add( logosPanel, BorderLayout.EAST );
		
		// Anzeide des Logo
		JLabel logo = new JLabel(ImageHandler.loadImageIcon("pics/SQSLogo.png"));
          
        logo.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
			public void mouseClicked(java.awt.event.MouseEvent e) {
                // Counts of two or more mean a double (or further) click; it opens the properties
                // dump only while Ctrl and Alt are both held.
                if (e.getClickCount() > 1 && e.isControlDown() && e.isAltDown()) {
                	onLogo();
                }
            }
        });

		logo.setAlignmentX(Component.LEFT_ALIGNMENT);
		logosPanel.add( logo, BorderLayout.CENTER );
		
		JPanel buttonSupportPanel = new JPanel();
		buttonSupportPanel.setLayout( new BorderLayout(3,3) );
		logosPanel.add( buttonSupportPanel, BorderLayout.SOUTH );
		
		// Anzeide der Schaltflächen
		JButton buttonSupport = new JButton(rb.getString("AboutPanel.supportmail.btn"));
		// The mnemonic is the first character of the resource value, so that value must not be
		// empty.
		buttonSupport.setMnemonic(rb.getString("AboutPanel.supportmail.btn.mnc").charAt(0));
		buttonSupport.setAlignmentX(Component.LEFT_ALIGNMENT);
		buttonSupport.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onSupportMail();
			}
		});
		// The support button goes north and the homepage button south in the same small panel,
		// stacking them under the logo.
		buttonSupportPanel.add( buttonSupport, BorderLayout.NORTH );

    	JButton buttonPage = new JButton(rb.getString("AboutPanel.HOMEPAGE_BTN"));
    	buttonPage.setMnemonic(rb.getString("AboutPanel.HOMEPAGE_BTN_MNC").charAt(0));
    	buttonPage.setAlignmentX(Component.LEFT_ALIGNMENT);
    	buttonPage.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent e )
			{
				onHomepage();
			}
		});
    	buttonSupportPanel.add( buttonPage, BorderLayout.SOUTH );
	}



    /** Helferklasse fuers Thread starten */
    private class AnalyseThread extends SQSThread
    {
        /**
         * Script to run, resolved to its canonical path when the thread starts.
         */
        File checkEnv;
        /**
         * Stays empty when the run fails with an IOException or reports no errors, and
         * GetAnalyseData then sends no subject.
         */
        String result = "";
        /**
         * Cleared in the finally block, so stopped() turns true on every way out of run.
         */
        boolean run = true;
        /**
         * Created when the thread object is built, so the caller can enter it right after start().
         */
        final SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();

        public AnalyseThread(File checkEnv)
        {
            super("AnalyseThread");
            this.checkEnv = checkEnv;
        }

        public String getResult()
        {
            return result;
        }

        public boolean stopped()
        {
            return !run;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void run()
        {
            try
            {
                java.util.Vector errors = new java.util.Vector();
                // The helper gets the script's canonical path followed by the two flags
                // "-NoContext" and "-f".
                String[] args = new String[3];
                args[0] = checkEnv.getCanonicalPath();
                args[1] = "-NoContext";
                args[2] = "-f";
                ProcessBarDialog pbd = getProcessBarDialog(checkEnv, "Analyze Platform...");
                Logger logger = Logger.getLogger(this.getClass().getName());
                // A handler built on the progress dialog is attached to the logger that the
                // command helper receives.
                ProcessBarHandler pbh = new ProcessBarHandler(pbd);
                logger.addHandler(pbh);
                // The helper adds messages to the errors vector.
                CommandExecutionHelper.run(args, false, logger, 2, errors);
                pbd.setStatus(ProcessBarDialog.STATUS_FINISHED);
                if (errors.size()>0)
                {
                    // Only the last collected entry is kept; with errors ["a", "b"] the result is
                    // "b".
                    result = (String)errors.elementAt(errors.size()-1);
                }
            }
            catch (IOException e)
            {
                // An IOException from resolving the path or building the dialog leaves result
                // empty; the finally block still runs.
                return;
            }
            finally
            {
                run = false;
                // Runs on every exit path, exceptions included, and posts loop.exit to the event
                // thread; without it GetAnalyseData would stay blocked in enter.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        loop.exit();
                    }
                });
            }
        }
    }


    /**
     * Execute mail-client to send a new mail.
     * Show hint, if no mail-client found on local client
     */
    private void onSupportMail()
    {
        try
        {
            String subject = GetAnalyseData();
            if (subject.length()>0)
            {
                // Example: a result of C:\tmp\env.txt becomes "?subject=Attach 'C:\tmp\env.txt'",
                // and the two replaceAll steps turn it into
                // "?subject=Attach%20'C:%5ctmp%5cenv.txt'".
                subject = "?subject=Attach '"+subject+"'";
                subject = subject.replaceAll("\\s", "%20").replaceAll("\\\\", "%5c");
            }
            // Check for support mail address
            String supportMailAdress = theApp.getArgumentManager().GetArgument("SupportMailAdress", rb.getString("AboutPanel.mail.adress"));
            URI uriObj = new URI( "mailto:" + supportMailAdress + subject);
            System.out.println("URL Protokoll ASCII: '"+uriObj.toASCIIString()+"'");
            Desktop desktop = Desktop.getDesktop();
            desktop.browse(uriObj);
        }
        catch (java.io.IOException  e)
        {
            // Both a failing browse call and a malformed mailto URI show the same "no mail client"
            // message with the exception text.
            String err = rb.getString("AboutPanel.no.mail.client",e.getLocalizedMessage());
            AdminClient.showErrorDialog(rb.getString("ERR_DLG_TITLE"), err);
        }
        catch (java.net.URISyntaxException  e)
        {
            String err = rb.getString("AboutPanel.no.mail.client",e.getLocalizedMessage());
            AdminClient.showErrorDialog(rb.getString("ERR_DLG_TITLE"), err);
        }
    }


    /**
     * Get information about local OS environment
     * @return Output of executable script CheckEnv.bat
     */
    private String GetAnalyseData()
    {
        String result = "";
        File checkEnv = new File("CheckEnv.bat");
        // Done when executable file found
        if ((checkEnv.exists())&&(checkEnv.canExecute()))
        {
            int cont = JOptionPane.showConfirmDialog(this,  rb.getString("AboutPanel.analyse.data"), rb.getString("AboutPanel.analyse.data.title"), JOptionPane.YES_NO_OPTION);
            if (cont == JOptionPane.YES_OPTION)
            {
                // Called from the button handler, so enter blocks the event thread; the user has
                // already confirmed at this point.
                AnalyseThread th = new AnalyseThread(checkEnv);
                th.start();
                th.loop.enter(); // the events, the progress dialog's too, go on until the thread ends
                // Read only after the loop returns, that is, after the thread's finally block has
                // released it.
                result = th.getResult();
            }
        }
        // Empty when the script is missing, not executable, declined or reports no error.
        return result;
    }


    /**
     * Generate a ProgressBar used by AnalyseThread to display output in
     * ProcessBar dialog window
     * @param batFile   script file to execute
     * @param title     title of dialog window
     * @return          return created process bar dialog
     * @throws IOException throw all io-exceptions to top
     */
    private ProcessBarDialog getProcessBarDialog(File batFile, String title) throws IOException
    {
        // The dialog is bound to the application's connection and is opened and set to running
        // before it is returned to the worker thread.
        ProcessBarDialog pbd = new ProcessBarDialog(theApp.getConnection(), title);
        String message = title + "\n";
        pbd.setMessage(message);
        pbd.addDetailedMessage(message);
        pbd.addDetailedMessage(rb.getString("Running '"+batFile.getCanonicalPath()+"'...\n"));
        pbd.setStatus(ProcessBarDialog.STATUS_RUNNING);
        pbd.openDetails();
        pbd.setVisible(true);
        // Pauses the calling worker thread for 100 ms after showing the dialog.
        Sleep(100);
        return pbd;
    }

    /* Sleep time in ms. */
    void Sleep(int timeInMs)
    {
        try                                                
        {
            // Any exception, interruption included, is swallowed, so the pause can end early
            // without notice.
            Thread.sleep(timeInMs);
        }
        catch (Exception e)
        {
        }
    }

    /* Check for existence of associated URL */
    public static boolean urlExists(String URLName)
    {
        InputStream is = null;
        try
        {
            is = new URL(URLName).openConnection().getInputStream();
            // Successfully opening the input stream counts as existence; a malformed URL or an I/O
            // error while connecting gives false.
            return true; // everything was fine
        } 
        catch (Exception e)
        {
            return false;
        } 
        finally
        {
            // The stream opened for the check is closed again, and errors from close are ignored.
            if (is != null)
            {
                try
                {
                    is.close();
                } catch (IOException e1)
                {
                }
            }
        }
    }

    private void onHomepage()
    {
        // Default URL
        String strURL = rb.getString("AboutPanel.HOMEPAGE_URL");
        // Allow URL parametrisierung
        strURL = theApp.getArgumentManager().GetArgument("HomePage", strURL);

        // A false return from displayURL is treated as no usable browser, and its message comes
        // from the application's static bundle instead of this panel's.
        if (!BrowserControl.displayURL(strURL))
        {    
            String err = AdminClient.rb.getString("ERR_NO_BROWSER");    
            AdminClient.showErrorDialog(AdminClient.rb.getString("ERR_DLG_TITLE"), err);    
        }    
    }

    
    /**
     * Generate  information about local process environment
     * used as callback after double click on logo
     */
    //Stellt den Aktuellen Stand der Argumente, der Konfiguration und der Systemeigenschaften dar
    private void onLogo() 
    {
        StringBuffer sb = new StringBuffer();
        String title = "";
        String message = "";
        
        // Uses the same version string as the About text, so both views report the same version.
        sb.append("Version: "+"11.0.702.3550"+"\nInterface: "+Constants.INTERFACE_VERSION_LONG+"\n\n");
        // Print valid map of arguments
        sb.append("Actual valid arguments:\n");
        sb.append(theApp.getArgumentManager().ShowAllArguments());
        sb.append("\n");

        // Print map of AdminClient configuration
        sb.append("AdminClient-Properties:\n");
        // Only the "AdminClient" section of the ini file is listed.
        IniFile acProp = theApp.getPropertiesFile(true);
        Map props = acProp.getAllValues("AdminClient");
        // Copying into a TreeMap sorts each listing by key; the system properties and environment
        // below are sorted the same way.
        SortedMap sMap = new TreeMap(props);
        Iterator iter = sMap.keySet().iterator();
        while (iter.hasNext()) 
        {                                               
            Object key = iter.next();   
            Object propName = sMap.get(key);
            sb.append(key+"="+propName+"\n");
        }                                                                                                      

        // Print map of Java propeties
        sb.append("\nJava Properties:\n");
        Properties sysProps = System.getProperties();
        sMap = new TreeMap(sysProps);
        iter = sMap.keySet().iterator();
        while (iter.hasNext()) 
        {                                               
            Object key = iter.next();   
            Object propName = sMap.get(key);
            sb.append(key+"="+propName+"\n");
        }                                                                                                      

        // Print os environment 
        sb.append("\n\nUmgebungsvariablen:\n");
        Map<String,String> procEnv = System.getenv();
        sMap = new TreeMap(procEnv);
        iter = sMap.keySet().iterator();
        while (iter.hasNext()) 
        {                                               
            Object key = iter.next();   
            Object propName = sMap.get(key);
            sb.append(key+"="+propName+"\n");
        }
        
        // The result is shown in a scrollable, read-only text area of 20 rows by 70 columns.
        JTextArea txtArea = new JTextArea(sb.toString(), 20, 70);
        txtArea.setEditable(false);
        // The caret is set to the start so the scroll pane opens at the top of the text instead of
        // the end.
        txtArea.setCaretPosition(0);
        javax.swing.JOptionPane.showMessageDialog(this, new JScrollPane(txtArea), 
                "Process Properties", JOptionPane.PLAIN_MESSAGE, 
                ImageHandler.loadImageIcon("pics/computer.gif"));
    }



}
