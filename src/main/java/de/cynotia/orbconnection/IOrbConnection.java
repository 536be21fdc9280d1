package de.cynotia.orbconnection;

import de.cynotia.bitinterface.IPlatoImpexManager;
import de.cynotia.bitinterface.IPlatoImportManager;
import de.cynotia.bitinterface.IPlatoLicenseManager;
import de.cynotia.bitinterface.IPlatoSessionManager;
import de.cynotia.bitinterface.IPlatoWorkspaceManager;
import de.cynotia.bitinterface.IProcessTypePackage.ProcessType;
import de.cynotia.bitinterface.ISession;
import de.cynotia.bitinterface.ITPAManagement;

import java.util.Locale;
import java.util.Observer;

import org.omg.CORBA.PolicyError;
import org.omg.CORBA_2_3.ORB;
import org.omg.PortableServer.POA;

/**
 * The global entry point for all CORBA operations
 * <p>
 * The class which implements this interface offers access to all important
 * interfaces for processing CORBA operations
 */
public interface IOrbConnection {

	/** The default clientname of the Workbench. */
	public static final String CLIENT_WORKBENCH = "Workbench";
	/** The default clientname of the Testlog Editor. */
	public static final String CLIENT_TESTLOGEDITOR = "TestlogEditor";
	/** The default clientname of the AdminClient. */
	public static final String CLIENT_ADMINCLIENT = "AdminClient";

	/** The default clientname the client. */
	public static final String CLIENT = "Client";

    public void setORB(String[] args);

    /**
	 * Pre connect to this ORB: This is necessary to initialise the needed
	 * IAdminInterface and retrieving the available Contexts
	 * <p>
	 * 
	 * @return true, if the connection to the ORB was succesfull
	 * @throws OrbConnectionException
	 *             FIXME: set error code
	 */
	public boolean preConnectToORB() throws OrbConnectionException;

	/**
	 * Logon to the given context and clientname Use this method primarily if a
	 * simulation of a different language environment is wanted
	 * 
	 * @param user
	 *            username
	 * @param password
	 *            Password of the user
	 * @param contextname
	 *            The servercontext to logon to
	 * @param clientname
	 *            The caller
	 * @param type
	 *            The processtype for the caller
	 * @param locale
	 *            The locale for the caller
	 * 
	 *            <STRONG><FONT COLOR="#FF0000">use only for tests!
	 *            </FONT></STRONG>
	 * @return <CODE>true</CODE> if login was successful<BR>
	 *         <CODE>false</CODE> if not
	 * @throws OrbConnectionException
	 *             FIXME: set error code
	 */
	public boolean logonToContext(String user, String password, String contextname, String clientname,
			ProcessType type, String locale) throws OrbConnectionException;

	/**
	 * Logon to the given context and clientname
	 * 
	 * @param user
	 *            username
	 * @param password
	 *            Password of the user
	 * @param contextname
	 *            The servercontext to logon to
	 * @param clientname
	 *            The caller
	 * @param type
	 *            The processtype for the caller
	 * @return <CODE>true</CODE> if login was successful<BR>
	 *         <CODE>false</CODE> if not
	 * @throws OrbConnectionException
	 *             FIXME: set error code
	 */
	public boolean logonToContext(String user, String password, String contextname, String clientname,
			ProcessType type) throws OrbConnectionException;

	/**
	 * Logon to the given context to the local CSAlive
	 * 
	 * @param user
	 *            username
	 * @param password
	 *            Password of the user
	 * @param contextname
	 *            The servercontext to logon to
	 * @param clientname
	 *            The caller
	 * @return <CODE>true</CODE> if login was successful<BR>
	 *         <CODE>false</CODE> if not
	 * @throws OrbConnectionException
	 *             FIXME: set error code
	 */
	public boolean logonToContext(String user, String password, String contextname, String clientname)
			throws OrbConnectionException;

	/**
	 * Logon to the given context to the local CSAlive
	 * 
	 * @param user
	 *            username
	 * @param password
	 *            Password of the user
	 * @param contextname
	 *            The servercontext to logon to
	 * @return <CODE>true</CODE> if login was successful<BR>
	 *         <CODE>false</CODE> if not
	 * @throws OrbConnectionException
	 *             FIXME: set error code
	 */
	public boolean logonToContext(String user, String password, String contextname) throws OrbConnectionException;

	/**
	 * Logoff from the current context
	 * 
	 * @return <CODE>true</CODE> if logoff was successful<BR>
	 *         <CODE>false</CODE> if not
	 */
	public boolean logoffConnection();

	/**
	 * Logoff from the current context
	 * 
	 * @return <CODE>true</CODE> if logoff was successful<BR>
	 *         <CODE>false</CODE> if not
	 */
	public boolean logoffContext();

	/**
	 * Override the locale from session
	 * <p>
	 * FIXME: Is setLanguage not the more intuitive method?
	 * </p>
	 * 
	 * @param locale
	 *            Locale
	 * @return <CODE>true</CODE> if override was successful
	 */
	public boolean setLocale(Locale locale);

	/**
	 * Override the local from session with the given language code as string
	 * FIXME: This is the more intuitive way to override the locale..
	 * 
	 * @param language
	 *            The language to set, e.g. "de" or "en"
	 */
	public void setLanguage(String language);

	/**
	 * Get the interface to the local CSAlive thread
	 * <p>
	 * The CSAlive thread sends an alive signal to the management server and
	 * handles the asynchronous server callbacks
	 * 
	 * @return CSAlive interface of the local thread
	 */
	public ICSAlive getCSAlive();

	/**
	 * Get the POA, which is used to manage all objects
	 * <p>
	 * Needed to activate everything, including the "ME component" and the
	 * Callbackobjects from different interfaces
	 * 
	 * @return {@link POA}
	 */
	public POA getPOA();

	/**
	 * Get the NSWrapper to get remote objects from the NameService or register
	 * local ones in the NameService.
	 * 
	 * @return NSWrapper
	 */
	public INSWrapper getNSWrapper();

	/**
	 * Get the Orb
	 * 
	 * @return {@link ORB}
	 */
	public ORB getORB();

	/**
	 * Set (new) binding timeouts for the ORB
	 * 
	 * @param connect
	 *            The connect timeout in ms
	 * @param reply
	 *            The reply timeout in ms
	 * @throws PolicyError
	 */
	public void setBindingTimeOut(int connect, int reply) throws PolicyError;

	/**
	 * Get the Plato session manager of the currently connected environment
	 * 
	 * @return IPlatoSessionManager
	 */
	public IPlatoSessionManager getPlatoSessionManager();

	/**
	 * This is the counterpart of getPlatoSessionManager for the workspace manager. isPWMAvailable
	 * reports whether it can be used. The message bundle has ERR_CREATE_PWKSPMANAGER and
	 * ERR_PWM_NOT_AVAILABLE texts for this manager.
	 */
	public IPlatoWorkspaceManager getPlatoWorkspaceManager();

	/**
	 * isPLMAvailable is the matching availability check. The bundle has ERR_CREATE_PLICEMANAGER
	 * and ERR_PLM_NOT_AVAILABLE texts for this manager.
	 */
	public IPlatoLicenseManager getPlatoLicenseManager();

	/**
	 * isPIMAvailable is the matching availability check. Keep this manager apart from the impex
	 * manager below, which has its own getter and check.
	 */
	public IPlatoImportManager getPlatoImportManager();

	/**
	 * isPIMXAvailable is the matching availability check. The bundle names this manager
	 * PlatoImpexManager, separate from PlatoImportManager.
	 */
	public IPlatoImpexManager getPlatoImpexManager();

	/**
	 * This returns ITPAManagement, while its availability check is named isPTPAAvailable and its
	 * documentation refers to IPlatoTPAManagement.
	 */
	public ITPAManagement getPlatoTPAManagement();

	/**
	 * The three TPA checks start with a capital I. Implementing classes have to use exactly these
	 * names, or they do not implement the interface. Each one is declared as a separate test, and
	 * nothing here says one state implies another.
	 */
	public boolean IsTPAInstalled();

	public boolean IsTPAConfigured();

	public boolean IsTPARunning();

	/**
	 * Get the name of the currently connected SQS Test context
	 * 
	 * @return Name of the context or <code>null</code> if no context is connected
	 */
	public String getServerContext();

	/**
	 * Set the name of the currently connected SQS Test context
	 * 
	 * @param context
	 *            Name of the context
	 * @return <code>true</code>, if the context has been set successfully
	 */
	public boolean setServerContext(String context);

	/**
	 * Get the name of the domain of the currently connected SQS Test context (if
	 * remote)
	 * 
	 * @return Domain name or <code>null</code> if this is a local context
	 */
	public String getCorbaDomainName();

	/**
	 * Get the host of the domain of the currently connected SQS Test context (if
	 * remote)
	 * 
	 * @return Domain host or <code>null</code> if this is a local context
	 */
	public String getCorbaDomainHost();

	/**
	 * Get the port of the domain of the currently connected SQS Test context (if
	 * remote)
	 * 
	 * @return Port or <code>0</code> if this is a local context
	 */
	public long getCorbaDomainPort();

	/**
	 * Get the Corba session interface
	 * 
	 * @return ISession
	 */
	public ISession getCorbaSession();

	/**
	 * Get the context manager
	 * <p>
	 * Used for e.g. getting information about local and remote contexts
	 * 
	 * @return IContextManager
	 */
	public IContextManager getContextManager();

	/**
	 * Get the Corbaprocess manager
	 * <p>
	 * Used for e.g. getting information about corba processes
	 * 
	 * @return ICorbaProcessManager
	 */
	public ICorbaProcessManager getCorbaProcessManager();

	/**
	 * Get the Scope manager
	 * <p>
	 * Used for getting and setting values for several IT_Bus servers etc.
	 * 
	 * @return ScopeManager
	 */
	public IScopeManager getScopeManager();

	/**
	 * Get the Errortext for the given Errortag
	 * <p>
	 * Needed when throwing an Exception from the ORBConnection project
	 * 
	 * @param errortag
	 *            name of the errortag as specified in ErrorOrbConnection_*.dat.
	 * @return Errortext as String
	 */
	@Deprecated
	public String getErrorText(String errortag);

	/**
	 * Tells, if the {@link ORB} is available
	 * 
	 * @return true|false - true => client can do CORBA calls<br>
	 *         false|exception - false => is never reached, because a
	 *         corbaconnnectionexception is been thrown in case that ORB is not
	 *         available
	 */
	public boolean isOrbAvailable();

	/**
	 * Tells, if the {@link ICSAlive} is available
	 * 
	 * @return true|false - true => client has a valid CSAlive and is connected to
	 *         a Context<br>
	 *         false|exception - false => is never reached, because a code block
	 *         in a required method will thrown an CorbaConnectionException in
	 *         case that CSAlive is null
	 */
	public boolean isCSAliveAvailable();

	/**
	 * Tells, if the {@link POA} is available
	 * 
	 * @return true|false - true => client can do CORBA calls<br>
	 *         false|exception - false => is never reached, because a
	 *         corbaconnnectionexception is been thrown in case that POA is not
	 *         available
	 */
	public boolean isPOAAvailable();

	/**
	 * Tells, if the {@link NSWrapper} is available
	 * 
	 * @return true|false - true => client can do NS calls<br>
	 *         false|exception - false => is never reached, because a
	 *         corbaconnnectionexception is been thrown in case that NS is not
	 *         available
	 */
	public boolean isNSWrapperAvailable();

	/**
	 * Tells, if the {@link IPlatoSessionManager} is available
	 * 
	 * @return true|false - true => client is connected to a Context<br>
	 *         false|exception - false => is never reached, because a
	 *         CorbaConnectionException is been thrown in case that {
	 *         IPlatoSessionManager } is not available
	 */
	public boolean isPSMAvailable();

	/**
	 * Tells, if the {@link IPlatoWorkspaceManager } is available
	 * 
	 * @return true|false - true => client is connected to a Context<br>
	 *         false|exception - false => is never reached, because a
	 *         CorbaConnectionException is been thrown in case that {
	 *         IPlatoWorkspaceManager } is not available
	 */
	public boolean isPWMAvailable();

	/**
	 * Tells, if the {@link IPlatoLicenseManager } is available
	 * 
	 * @return true|false - true => client is connected to a Context<br>
	 *         false|exception - false => is never reached, because a
	 *         CorbaConnectionException is been thrown in case that {
	 *         IPlatoLicenseManager } is not available
	 */
	public boolean isPLMAvailable();

	/**
	 * Tells, if the {@link IPlatoImportManager } is available
	 * 
	 * @return true|false - true => client is connected to a Context<br>
	 *         false|exception - false => is never reached, because a
	 *         CorbaConnectionException is been thrown in case that {
	 *         IPlatoImportManager } is not available
	 */
	public boolean isPIMAvailable();

	/**
	 * Tells, if the {@link IPlatoImpexManager } is available
	 * 
	 * @return true|false - true => client is connected to a Context<br>
	 *         false|exception - false => is never reached, because a
	 *         CorbaConnectionException is been thrown in case that {
	 *         IPlatoImpexManager } is not available
	 */
	public boolean isPIMXAvailable();

	/**
	 * Tells, if the {@link ITPAManagement } is available
	 * 
	 * @return true|false - true => client is connected to a Context<br>
	 *         false|exception - false => is never reached, because a
	 *         CorbaConnectionException is been thrown in case that {
	 *         IPlatoTPAManagement } is not available
	 */
	public boolean isPTPAAvailable();

	/**
	 * This check is declared separately from isLogedOn. The documentation of isLogedOn requires
	 * that logon has been called and that all essential interfaces are available.
	 */
	public boolean isConnected();

	/**
	 * logon() has to be called and all essensial interfaces are available
	 * 
	 * @return true - logged on<br>
	 *         false - not logged om
	 */
	public boolean isLogedOn();

	/**
	 * Observers use java.util.Observer. What is passed to their update method is decided by the
	 * implementing class.
	 */
	public void addObserver(Observer obs);

	/**
	 * The name starts with a capital W and has to be matched exactly by implementing classes.
	 */
	public void WorkspaceListInfoHasChanged();

}
