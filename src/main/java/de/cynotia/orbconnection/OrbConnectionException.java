package de.cynotia.orbconnection;

import de.cynotia.bitinterface.CLIENT_INFO;
import de.cynotia.bitinterface.IParamError;

import java.io.File;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import org.omg.PortableServer.POA;

/**
 * Fehler der ORB-Verbindung; sammelt beim Erzeugen Diagnoseinformationen zum Fehler.
 *
 */
@SuppressWarnings("UseOfObsoleteCollectionType")
public class OrbConnectionException extends Exception {

    private static final long serialVersionUID = 645059088434590712L;

    private IOrbConnection con = null;
    private Throwable ex = null;
    private String err = null;
    private StringBuffer msg = new StringBuffer();
    private StringBuffer message = new StringBuffer();
    private Object[] obj = null;
    private String domainName;
    private String domainDir;

    private static ResourceBundle rb;

    /** Locale for error messages, default is <code>English</code>! */
    static {
        // Loads the bundle "de.cynotia.orbconnection.ErrorOrbConnection_eng"; the ISO3 code is
        // part of the bundle name.
        setLocale(new Locale("en"));
    }

    public OrbConnectionException(String errorId) {
        this(errorId, null, null);
    }

    /**
     * Extra arguments in obj are read per error ID: start parameters, a POA, a CLIENT_INFO or an
     * invalid name.
     */
    public OrbConnectionException(String errorId, IOrbConnection con, Throwable th, Object... obj)
    {
        super();
        err = errorId;
        this.con = con;
        ex = th;
        this.obj = obj;
        if (errorId != null) {
            try {
                // message holds the short text for getMessage; msg, filled by init, holds the
                // detail for getDetailedMessage.
                message.append(rb.getString(errorId));
            } catch (MissingResourceException e) {
                // Without a bundle entry, the error ID itself becomes the message.
                message.append(errorId);
            }
        }
        message.append("\n");
        init();
        toDo();
    }

    /**
     * Sammelt die Informationen für die Erzeugung der Nachricht.
     */
    protected void init() {
        if (("ERR_CREATE_ORB_INIT_1".equals(err)) ||
                ("ERR_CREATE_ORB_INIT_3".equals(err)) ||
                ("ERR_CREATE_ORB_INIT_4".equals(err)))
            testConfigDomains();

        if ("ERR_CREATE_POA_INIT_1".equals(err))
            testPOAName();

        if ("ERR_CREATE_POA_INIT_2".equals(err))
            testPOAManager();

        if ("ERR_CREATE_NSWRAPPER_1".equals(err))
            testNSWrapperName();

        if ("ERR_INIT_CLINFO".equals(err))
            testClientInfoStructure();

        if ("ERR_CREATE_PWKSPMANAGER".equals(err))
            testPWM();

        if ("ERR_CREATE_PSESSMANAGER".equals(err))
            testPSM();

        if ("ERR_CREATE_PLICEMANAGER".equals(err))
            testPLM();

        if ("ERR_CREATE_PIMPMANAGER".equals(err))
            testPIM();

        if ("ERR_CREATE_PIMPXMANAGER".equals(err))
            testPIMX();

        if ("ERR_LOGON_ACCESS_DENIED".equals(err))
            testLogonAccess();

        if ("ERR_LOGON_PARAMS".equals(err))
            testLogonParams();

        if ("ERR_LOGON_INTERFACE".equals(err))
            testLogonInterface();

        if ("ERR_LOGON_UNKNOWN_ERROR".equals(err))
            testLogonUnknownError();

        if ("ERR_INVALID_NAME".equals(err))
            testInvalidName();

        // The standard tests dereference con, so they run only with a connection; testPLM, testPSM
        // and testPWM can then report twice.
        if (con != null) {
            appendString("\nStandard Tests:");
            testOrb();
            testNSWrapper();
            testCSAlive();
            testPLM();
            testPSM();
            testPWM();
        }

        if (ex != null) {
            msg.append("\nException:");
            msg.append(getExceptionMessage(ex));
            msg.append("\n\nStacktrace:\n");
            StackTraceElement[] st = ex.getStackTrace();
            for (StackTraceElement el : st) {
                appendString(el.toString());
            }
        }

        // All system properties are dumped into the detailed text.
        msg.append("\nSystem Parameter:\n");
        Properties p = System.getProperties();
        Iterator<Map.Entry<Object, Object>> it = p.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Object, Object> e = it.next();
            msg.append(e.getKey().toString());
            msg.append(": ");
            msg.append(e.getValue());
            msg.append("\n");
        }
    }

    /**
     * Ermöglicht das Ausführen von Befehlen, die entsprechend der gewonnenen Informationen durchgeführt werden sollen.
     */
    protected void toDo() {
    }

    /**
     * Zeigt den ClientInfo-Inhalt für einen Logon Prozess an.
     */
    protected void testClientInfoStructure() {
        CLIENT_INFO ci = null;
        if (obj != null && obj.length > 0) {
            try {
                // A value that is not a CLIENT_INFO fails this cast before anything is appended,
                // leaving no output.
                ci = (CLIENT_INFO) obj[0];
                appendString("ClientInfoStructure:");
                appendString("   ClientName: " + ci.ClientName);
                appendString("   ClientUser: " + ci.ClientUser);
                appendString("   ProcessHost: " + ci.ProcessHost);
                appendString("   ProcessName: " + ci.ProcessName);
                appendString("   ProcessType: " + ci.ProcessType);
                appendString("   ProcessVersion: " + ci.ProcessVersion);
                appendString("   InterfaceVersion: " + ci.InterfaceVersion);
            } catch (ClassCastException e) {
            }
        }
    }

    /**
     * Gibt die ORB-Klassen aus den System Properties aus; fehlen sie, wird ein Hinweistext angefügt.
     */
    protected void testNSWrapperName() {
        Properties p = System.getProperties();
        if (p.getProperty("org.omg.CORBA.ORBSingletonClass") != null) {
            msg.append("org.omg.CORBA.ORBSingletonClass = ");
            msg.append((String) p.getProperty("org.omg.CORBA.ORBSingletonClass"));
            msg.append("\n");
        } else
            message.append(rb.getString("ERR_CREATE_NSWRAPPER_1_1"));
        if (p.getProperty("org.omg.CORBA.ORBClass") != null) {
            msg.append("org.omg.CORBA.ORBClass = ");
            msg.append((String) p.getProperty("org.omg.CORBA.ORBClass"));
            msg.append("\n");
        } else
            message.append(rb.getString("ERR_CREATE_NSWRAPPER_1_2"));
    }

    /**
     * Fügt den Hinweistext zur POA-Initialisierung an.
     */
    protected void testPOAName() {
        message.append(rb.getString("ERR_CREATE_POA_INIT_1_1"));
    }

    /**
     * Gibt den Namen und Manager des aktuellen POAs
     */
    protected void testPOAManager() {
        if (obj != null && obj.length > 0 && obj[0] instanceof POA) {
            POA poa = (POA) obj[0];
            msg.append("POA Name: ");
            msg.append(poa.the_name());
            msg.append("POA Manager: ");
            msg.append(poa.the_POAManager().toString());
            msg.append("\n");
        }
        // The hint is added even when no POA was passed.
        message.append(rb.getString("ERR_CREATE_POA_INIT_2_1"));
    }

    /**
     * Zeigt die aktuelle ORB Objectreferenz an.
     */
    protected void testOrb() {
        if (!con.isOrbAvailable())
            appendString(rb.getString("ERR_ORB_NOT_AVAILABLE"));
        else
            appendString("ORB: " + con.getORB().toString());
    }

    /**
     * Zeigt alle Informationen zum Namensdienst an.
     */
    protected void testNSWrapper() {
        if (!con.isNSWrapperAvailable())
            appendString(rb.getString("ERR_NSW_NOT_AVAILABLE"));
        else
            appendString("NSWrapper: " + con.getNSWrapper().toString());
    }

    /**
     * Zeigt alle Informationen zur CSAlive Verbindung an.
     */
    protected void testCSAlive() {
        if (!con.isCSAliveAvailable())
            appendString(rb.getString("ERR_CSA_NOT_AVAILABLE"));
        else {
            ICSAlive al = con.getCSAlive();
            appendString("CSAlive:");
            appendString("   Username: " + al.getUsername());
            appendString("   Client Name: " + al.getClientName());
        }
    }

    /**
     * Meldet, falls der PWM nicht verfügbar ist.
     */
    protected void testPWM() {
        if (!con.isPWMAvailable())
            appendString(rb.getString("ERR_PWM_NOT_AVAILABLE"));
        else {
        }
    }

    /**
     * Meldet, falls der PSM nicht verfügbar ist.
     */
    protected void testPSM() {
        if (!con.isPSMAvailable())
            appendString(rb.getString("ERR_PSM_NOT_AVAILABLE"));
        else {
        }
    }

    /**
     * Meldet, falls der PLM nicht verfügbar ist.
     */
    protected void testPLM() {
        if (!con.isPLMAvailable())
            appendString(rb.getString("ERR_PLM_NOT_AVAILABLE"));
        else {
        }
    }

    /**
     * Meldet, falls der PIM nicht verfügbar ist.
     */
    protected void testPIM() {
        if (!con.isPIMAvailable())
            appendString(rb.getString("ERR_PIM_NOT_AVAILABLE"));
        else {
        }
    }

    /**
     * Meldet, falls der PIMX nicht verfügbar ist.
     */
    protected void testPIMX() {
        if (!con.isPIMXAvailable())
            appendString(rb.getString("ERR_PIMX_NOT_AVAILABLE"));
        else {
        }
    }

    /**
     * Meldet, falls der PTPA nicht verfügbar ist.
     */
    protected void testPTPA() {
        if (!con.isPTPAAvailable())
            appendString(rb.getString("ERR_PTPA_NOT_AVAILABLE"));
        else {
        }
    }

    
	/**
	 * Sucht in den Startparametern des Prozesses nach dem Domain-Namen (Standard "default-domain.cfg")
	 * und dem Verzeichnis der Config Domains und legt beides in domainName und domainDir ab.
	 * <p>
	 * Je nachdem, ob die Config-Datei gefunden wurde, wird der passende Hinweistext angefügt.
	 */
    protected void testConfigDomains() {

        boolean domainExist = false;
        domainName = "default-domain.cfg";
        domainDir = "<config_domains_dir_not_found>";

        appendString("\nStartparameter:");
        String[] para = null;
        try {
            // With no extra arguments obj is an empty Object[], which fails this cast; only a
            // String[] passed as the varargs array itself gets through.
            para = (String[]) obj;

            if (para == null) {
                appendString("null");
                message.append(rb.getString("ERR_CREATE_ORB_INIT_1_1"));
                return;
            }

        } catch (ClassCastException e) {
            appendString("Illegal parameter");
            message.append(rb.getString("ERR_CREATE_ORB_INIT_1_1"));
            return;
        }

        // Parameters are read as flag/value pairs; an odd trailing element is ignored, and the
        // last "-ORBdomain_name" wins.
        for (int j = 0; j < para.length - 1; j = j + 2) {
            if (para[j].equals("-ORBdomain_name"))
                domainName = para[j + 1];
        }

        // lese die Parameter aus
        int c = 1;
        for (int j = 0; j < para.length - 1; j = j + 2) {
            msg.append("   ");
            msg.append(c++);
            msg.append(": ");
            msg.append(para[j]);
            msg.append(" ");
            msg.append(para[j + 1]);
            msg.append("\n");
            // Every "-ORBconfig_domains_dir" sets domainDir until one holds the domain file.
            // Example: "/d" with "x.cfg" checks "/d/x.cfg".
            if (!domainExist && para[j].equals("-ORBconfig_domains_dir")) {
                domainDir = para[j + 1];
                File f = new File(para[j + 1] + File.separator + domainName);
                if (f.exists())
                    domainExist = true;
            }
        }
        appendString("Config File: " + domainDir + File.separator + domainName);
        if (domainExist)
            message.append(rb.getString("ERR_CREATE_ORB_INIT_1_2"));
        else
            message.append(rb.getString("ERR_CREATE_ORB_INIT_1_1"));
        // Copies the detail collected so far into the short message; the standard tests and stack
        // trace are appended to msg only later.
        message.append("Sondermeldung:\n" + msg);
    }

    /**
     * Gibt die zum Fehler beigetragenen Namen aus.
     */
    protected void testInvalidName() {
        if (obj != null && obj.length > 0) {
            msg.append("\nInvalidName: ");
            msg.append(obj[0]);
            msg.append("\n");
        }
    }

    /**
     * Fügt den Text des ausgelösten Logon Exceptions an.
     */
    protected void testLogonAccess() {
        if (ex != null)
        {
            message.append(getExceptionMessage(ex));
        }
    }

    /**
     * Fügt den Text des ausgelösten Logon Exceptions an.
     */
    protected void testLogonInterface() {
        if (ex != null)
        {
            message.append(getExceptionMessage(ex));
        }
    }

    /**
     * Ersetzt die Nachricht durch den Text und die ID des ausgelösten Logon Exceptions.
     */
    protected void testLogonParams() {
        if (ex != null) {
            // Replaces the localized text entirely with the exception's own text and ID.
            message.delete(0, message.length());
            message.append(getExceptionMessage(ex));
            message.append(" (" + getExceptionID(ex) + ")");
        }
    }

    /**
     * Für unbekannte Logon Fehler werden keine weiteren Informationen gesammelt.
     */
    protected void testLogonUnknownError() {
    }

    /**
     * Liefert die Textnachricht (kurzer Fehlertext).
     *
     * @return Gefüllter String
     */
    @Override
	public String getMessage() {
        return message.toString();
    }

    /**
     * Liefert die lange Textnachricht (Details, Stacktrace, System Parameter).
     *
     * @return Gefüllter String
     */
    public String getDetailedMessage() {
        return msg.toString();
    }

    /**
     * Setzt die Lokalie für alle Exceptionmeldungen, <code>English</code> als Standard.
     *
     * @return <code>true</code>, wenn das Ressourcenbündel gefunden wurde.
     */
    public static boolean setLocale(Locale loc) {

        boolean retc = true;
        // On a missing bundle the previous bundle is kept and false is returned.
        ResourceBundle s = rb;
        try {
            rb = ResourceBundle.getBundle("de.cynotia.orbconnection.ErrorOrbConnection_" + loc.getISO3Language());
        } catch (MissingResourceException e) {
            rb = s;
            retc = false;
        }
        return retc;
    }

    protected void appendString(String append) {
        msg.append(append);
        msg.append("\n");
    }

    /**
     * Liefert das öffentliche Feld "Text" der Exception, falls vorhanden, sonst deren getMessage().
     *
     * @param ex Exception
     * @return Fehlertext
     */
    protected String getExceptionMessage(Throwable ex) {

        String text = "";
        try {
            // Any failure, including a missing or non-String "Text" field, falls back to
            // getMessage, which can be null.
            text = (String) ex.getClass().getField("Text").get(ex);
        } catch (Exception e) {
            text = ex.getMessage();
        }
        return text;
    }

    protected String getExceptionID(Throwable ex) {

        String id = "";
        try {
            // Only a public String field named "ID" yields a value; any other type or a missing
            // field gives "".
            id = (String) ex.getClass().getField("ID").get(ex);
            id = "(" + id + ")";
        } catch (Exception e) {
        }
        return id;
    }

    /**
     * Falls die Exception eine IParamError ist, wird das ID Feld der Exception zurückgeliefert,
     * ansonsten -1.
     *
     * @return long die ID, -1 falls keine ID vorhanden
     */
    public long getExceptionID() {

        long id = -1;
        try {
            // A null cause or one that is not an IParamError throws here, leaving -1.
            id = ((IParamError) ex).ID;
        } catch (Exception e) {
        }
        return id;
    }

    /**
     * null unless testConfigDomains ran, which only the ORB init error IDs trigger; getDomainDir
     * follows the same rule.
     */
    public String getDomainName() {
        return domainName;
    }

    public String getDomainDir() {
        return domainDir;
    }
}
