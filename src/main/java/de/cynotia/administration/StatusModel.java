/*
 * Holds the values the status bar shows and refreshes them from the ORB connection. update()
 * resolves the locator's host and checks it against the local network IDs, which are collected
 * once into a static set. It then reads domain, server context and user name from the connection
 * and recomputes the admin-user flag. Only after that does it tell StatusPanel and the tabs to
 * refresh, so they read the new values. Display strings come from AdminClient.rb, and ContextNone
 * is a public static that stays null until the first instance is created. The system-admin flag is
 * computed at construction by probing write access to two directories.
 */
package de.cynotia.administration;

import de.cynotia.bitinterface.GROUP_INFO;
import de.cynotia.bitinterface.ISession;
import de.cynotia.bitinterface.IUnknownError;
import de.cynotia.bitinterface.IUser;
import de.cynotia.bitinterface.SESSION_INFO;
import de.cynotia.orbconnection.ArgumentManager;
import de.cynotia.orbconnection.IORHelper;
import de.cynotia.util.NetworkUtility;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.TreeSet;

import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.UserException;
import org.omg.CORBA_2_3.ORB;

/**
 * Das StatusModel enthält die Daten, die im StatusPanel angezeigt werden.
 */
public class StatusModel
{
    /**
     * Static, so each new instance overwrites it with its own Debug argument.
     */
    private static boolean debug;
    /**
     * Shared across instances and filled only on the first initialize call.
     */
    private static TreeSet<String> localHostNameSet;

    public static String ContextNone = null;

    private AdminClient theApp;

    private String sCurrentServerContext;
    private String sCurrentDomain;
    private String sCurrentDomainHost;
    private String sCurrentUser;
    private boolean bIsAdminUserLoggedOn;
    private boolean bIsLocalDomain;

    private boolean bIsSystemAdmin;

    public StatusModel(AdminClient theApp) {
        this.theApp = theApp;
        // Set before initialize, because checkIfSystemAdmin, reached from there, prints its probe
        // results when debug is on.
        debug = this.theApp.getArgumentManager().GetArgumentAsFlag("Debug");
        initialize();
    }

    private void initialize() {
        // ContextNone must be set here before it serves as the initial server context and is used
        // by the other methods.
        ContextNone = AdminClient.rb.getString("STATUS_SERVER_CONTEXT_NONE");
        sCurrentServerContext = ContextNone;
        sCurrentDomain = AdminClient.rb.getString("STATUS_DOMAIN_NONE");
        sCurrentUser = AdminClient.rb.getString("STATUS_USER_LOGGED_OFF");
        bIsAdminUserLoggedOn = false;
        // Until the first update, the admin-user flag holds the system-admin probe result; update
        // replaces it via checkIfAdminUserLoggedOn.
        bIsAdminUserLoggedOn = checkIfSystemAdmin();

        if (localHostNameSet == null)
        {
            // Entries are compared trimmed and case-insensitively, so "Host " and "host" count as
            // one entry, and lookups ignore case and surrounding blanks.
            localHostNameSet = new TreeSet<String>(new Comparator<String>() {
                public final int compare(String lhs, String rhs) {
                    return String.CASE_INSENSITIVE_ORDER.compare(lhs.trim(), rhs
                            .trim());
                }
            });
            NetworkUtility.storeLocalIDs(localHostNameSet);

            showLocalNames();
        }
    }

    /**
     * Prints the set on one line, separated by commas, holding back the last entry so no trailing
     * comma appears; {a, b} prints "Local used net ID's: a, b". An empty set prints only the
     * prefix, without a line break.
     */
    public void showLocalNames()
    {
        System.out.print("Local used net ID's: ");
        String previous = null;
        for (String lname : localHostNameSet)
        {
            if (previous != null)
            {
                System.out.print(previous + ", ");
            }

            previous = lname;
        }

        if (previous != null)
        {
            System.out.println(previous);
        }
    }

    public String getCurrentServerContext() {
      // An empty context reported by the live connection overrides the cached value; otherwise the
      // value from the last update is returned.
      if (theApp.theOrbConnection != null && theApp.theOrbConnection.getServerContext().equals("")) {
          sCurrentServerContext = StatusModel.ContextNone;
      }
      return sCurrentServerContext;
    }

    public String getCurrentUser() {
        return sCurrentUser;
    }

    public String getCurrentDomain() {
        return sCurrentDomain;
    }
    
    public String getCurrentDomainHost() {
        return sCurrentDomainHost;
    }
    
    public boolean isLocalDomain() {
        return bIsLocalDomain;
    }

    /**
     * Without a connection object the user counts as logged off.
     */
    public boolean isLoggedOn() {
        if (theApp.theOrbConnection != null)
            return theApp.theOrbConnection.isLogedOn();
        else
            return false;
    }

    public boolean isAdminUserLoggedOn() {
        return bIsAdminUserLoggedOn;
    }

    public Locale getLanguage() {
        // Defaults to language "en" and country "US" when the arguments are absent.
        String language = theApp.getArgumentManager().GetArgument("Language",
                "en");
        String country = theApp.getArgumentManager().GetArgument("Country",
                "US");
        return new Locale(language, country);
    }

    /**
     * Sets the admin-user flag. It is true only when the user is logged on with a session and a
     * user, group enumeration succeeds, and some group's OID starts with the fixed 36-character
     * value below; any failing step leaves it false.
     */
    private void checkIfAdminUserLoggedOn() {
        boolean bIsLoggedOnAsAdmin = false;

        if (isLoggedOn()) {
        	//Prüft ob ISession nicht null ist
        	ISession iSession = theApp.theOrbConnection.getCorbaSession();	
        	if(iSession != null){
        		try {
        			IUser iUser = iSession.get_IUser();
        		
        			if (iUser != null) {
        				long filter = 0x00000002;

        				GROUP_INFO[] groupInfos = null;

        				// Enumeration errors are shown to the user and leave groupInfos null, so
        				// the flag stays false.
        				try {
        					groupInfos = iUser.EnumMemberOfGroups(filter);
        				} catch (UserException e) {
        					AdminClient.showExceptionDialog(e);
        				} catch (SystemException se) {
        					AdminClient.showExceptionDialog(se);
        				}
        				if (groupInfos != null) {
        					// Reused buffer: copying exactly 36 characters gives both arrays the
        					// same length for Arrays.equals, so longer OIDs match on their prefix,
        					// while shorter ones are skipped.
        					char[] tempOid = new char[36];
        					
    						char[] adminOid = { '1', '0', '1', '0', '1', '0', '1', '0', '-', '1', '0', '1', '0', '-', '1',
    							'0', '1', '0', '-', '1', '0', '1', '0', '-', '1', '0', '1', '0', '1', '0', '1', '0', '1',
    							'0', '1', '0' };
                            for (int i = 0; i < groupInfos.length; i++) {
                                char[] akteURoid = groupInfos[i].akteur.base.oid;
                                if ((akteURoid != null) && (akteURoid.length >= 36)) {
                                	// nur die ersten 36 Zeichen der OID vergleichen
                                	System.arraycopy(akteURoid, 0, tempOid, 0, 36);  
                                	
                                	if (Arrays.equals(adminOid, tempOid)) {
                                        bIsLoggedOnAsAdmin = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } catch (IUnknownError e) {
                    // Access errors from the session or user are printed and ignored, and the flag
                    // stays false.
                    System.out.println("checkIfAdminUserLoggedOn: Ignoriere 'No User Access': '" + e.toString() + "' (" + e.getLocalizedMessage()+ ")");
                } catch (UNKNOWN e ) {
                	System.out.println("checkIfAdminUserLoggedOn: Ignoriere 'No User Access': '" + e.toString() + "' (" + e.getLocalizedMessage()+ ")");
                }
            }
        }
        bIsAdminUserLoggedOn = bIsLoggedOnAsAdmin;
    }

    public void update() {
        // Without a connection or an available ORB, every shown value is reset to its none text
        // and the domain counts as remote.
        if ((theApp.theOrbConnection != null)
                && (theApp.theOrbConnection.isOrbAvailable())) {
            // Status abfragen
            ORB theOrb = theApp.theOrbConnection.getORB();

			/* Ermittle Corba Domain Host */            
            try {
		        // Any failure while resolving the locator or its host marks the domain as not
		        // local; sCurrentDomainHost keeps its earlier value if the failure comes before it
		        // is set.
		        org.omg.CORBA.Object locatorObject = theOrb.resolve_initial_references("IT_Locator");

		        IORHelper helper = new IORHelper(theOrb, locatorObject);

	            sCurrentDomainHost = helper.getHost();
	            NetworkUtility utility = new NetworkUtility();
	            String remoteIP = utility.getRemoteAddress (sCurrentDomainHost);
	            // The domain is local when the host's remote address is one of this machine's
	            // network IDs, compared as the set's comparator does.
	            bIsLocalDomain = localHostNameSet.contains(remoteIP);
	            System.out.println("'" + sCurrentDomainHost + "' (" + remoteIP + ") is local to '" + utility.getOwnerHostName() + "' (" + utility.getOwnerIP() + "): " + bIsLocalDomain);
            }
            catch (InvalidName nx)
            {
            	bIsLocalDomain = false;
            }
            catch (Exception NA)
            {
            	bIsLocalDomain = false;
            }
            
            // Null or empty values fall back to the none texts.
            String corbaDomainName = theApp.theOrbConnection.getCorbaDomainName();
            if ((corbaDomainName != null) && (!corbaDomainName.equals(""))) {
                sCurrentDomain = corbaDomainName;
            } else {
                sCurrentDomain = AdminClient.rb.getString("STATUS_DOMAIN_NONE");
            }

            String serverContext = theApp.theOrbConnection.getServerContext();

            if ((serverContext != null) && (!serverContext.equals(""))) {
                sCurrentServerContext = serverContext;
            } else {
                sCurrentServerContext = StatusModel.ContextNone;
            }

			//Prüft ob ISession nicht null ist
                ISession iSession = theApp.theOrbConnection.getCorbaSession();	
                
                if (iSession != null) {
                	try {
                		// A null session info logs the connection off, and a system or unknown
                		// error logs the context off; in these cases sCurrentUser keeps its
                		// previous value.
                		SESSION_INFO sessionInfo = iSession.getSessionInfo();
                		if (sessionInfo != null)
                			sCurrentUser = sessionInfo.UserName;
                		else 
                			theApp.theOrbConnection.logoffConnection();
                	}	
                	catch (SystemException e) {
                	// comm failure -> connection broken
                		theApp.theOrbConnection.logoffContext();
					} catch (IUnknownError e) {
						// comm failure -> connection broken
						theApp.theOrbConnection.logoffContext();
					}
                } else {
            		// Connected to this domain but no ISession
					sCurrentUser = AdminClient.rb.getString("STATUS_USER_LOGGED_OFF");
                } 
        } else {
            sCurrentServerContext = StatusModel.ContextNone;
            sCurrentDomain = AdminClient.rb.getString("STATUS_DOMAIN_NONE");
            sCurrentUser = AdminClient.rb.getString("STATUS_USER_LOGGED_OFF");
            bIsLocalDomain = false;
        }

        // Runs in both branches, after the status values are set and before the panel and tabs
        // read them.
        checkIfAdminUserLoggedOn();

        // StatusPanel aktualisieren
        theApp.theStatusPanel.update();

        // Informiere Tabs, die sich dann ggf. selbst updaten
        theApp.updateTabActivation();
    }
    
    /**
	 * liefert Wert, ob die SystemAdmin-Rechte vorhanden sind
     * @return boolean
     */
    public boolean isSystemAdmin() {
    	return this.bIsSystemAdmin;
    }

	/**
	 * True only when the CTXAccess flag is set and a probe file can be freshly created in both the
	 * NLConfigPath and DataDir directories. The && short-circuits, so no probe file is created
	 * when the flag is off, unless debug output probes both.
	 */
	public boolean checkIfSystemAdmin() {
		String etcPath = ArgumentManager.get().GetArgument("NLConfigPath");
		if(etcPath == null){
			this.bIsSystemAdmin = false;
		}
		File checkFile1 = new File(etcPath + File.separator + "CheckRights_PLEASE_DELETE");	
		String dataPath = ArgumentManager.get().GetArgument("DataDir");
		if(dataPath == null){
			this.bIsSystemAdmin = false;
		}
		File checkFile2 = new File(dataPath + File.separator + "CheckRights_PLEASE_DELETE");
		// 1. CTX-Access (wird in der CTX eingetragen)
		boolean flag = ArgumentManager.get().GetArgumentAsFlag("CTXAccess");
		if(debug){
			System.out.println("SystemAdmin: Access="+flag+"; ETC-Check: "+this.checkFile(checkFile1)+"; DATA-Check: "+this.checkFile(checkFile2));
		}
		// 2. schreibender Zugriff im Konfigurationsverzeichnis
		// 3. schreibender Zugriff im Datenverzeichnis
		this.bIsSystemAdmin = flag && this.checkFile(checkFile1) && this.checkFile(checkFile2);
		return this.bIsSystemAdmin;
	}

	/**
	 * Returns true only if the file did not exist and createNewFile created it; an existing file
	 * yields false, and IO errors count as false. The finally block deletes the file whenever it
	 * exists afterwards, including one that was already there.
	 */
	private boolean checkFile(File checkFile){
		boolean isSystemAdmin = false;
		try{
			if ((checkFile != null) && (checkFile.exists() == true))
			{
				isSystemAdmin = false;
			} else
			{
				try {
					isSystemAdmin = checkFile.createNewFile();
				} catch (IOException  ex) {
					//IGNORE
				}
			}
		}
		finally {
			if ((checkFile != null) && (checkFile.exists() == true)) {
				checkFile.delete();
			}
		}

		return isSystemAdmin;
	}

}
