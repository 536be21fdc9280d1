/*
 * Manages one client connection to a CORBA server environment. It builds a JacORB ORB, activates
 * the root POA, resolves server manager objects through a naming-service wrapper and logs on to
 * obtain a session. The logon methods first tear down the previous session or connection, set the
 * server context and run preConnectToORB (ORB, then POA, then naming wrapper). They then create a
 * CSAlive object, which supplies the client info, and call Logon on the session manager.
 * References are mostly created lazily and cached in fields, which the logoff methods clear. An
 * optional daemon timer polls the TPA management object and caches its installed, configured and
 * running state for the IsTPA* queries.
 */
package de.cynotia.orbconnection;

import com.iona.corba.IT_Binding.BindingManager;
import com.iona.corba.IT_Binding.BindingManagerHelper;
import com.iona.corba.IT_CORBA.BindingEstablishmentPolicyValue;
import com.iona.corba.IT_CORBA.BindingEstablishmentPolicyValueHelper;
import com.iona.corba.IT_Location.Locator;
import com.iona.corba.IT_Location.LocatorHelper;
import com.iona.corba.IT_LocationCommon.StartUpInformationDefaultFactory;
import com.iona.corba.IT_LocationCommon.StartUpInformationHelper;

import de.cynotia.bitinterface.CLIENT_INFO;
import de.cynotia.bitinterface.IAccessDenied;
import de.cynotia.bitinterface.IInterfaceError;
import de.cynotia.bitinterface.ILicenseError;
import de.cynotia.bitinterface.IParamError;
import de.cynotia.bitinterface.IPlatoImpexManager;
import de.cynotia.bitinterface.IPlatoImpexManagerHelper;
import de.cynotia.bitinterface.IPlatoImportManager;
import de.cynotia.bitinterface.IPlatoImportManagerHelper;
import de.cynotia.bitinterface.IPlatoLicenseManager;
import de.cynotia.bitinterface.IPlatoLicenseManagerHelper;
import de.cynotia.bitinterface.IPlatoSessionManager;
import de.cynotia.bitinterface.IPlatoSessionManagerHelper;
import de.cynotia.bitinterface.IPlatoWorkspaceManager;
import de.cynotia.bitinterface.IPlatoWorkspaceManagerHelper;
import de.cynotia.bitinterface.IProcessTypePackage.ProcessType;
import de.cynotia.bitinterface.ISession;
import de.cynotia.bitinterface.ITPAManagement;
import de.cynotia.bitinterface.ITPAManagementHelper;
import de.cynotia.bitinterface.IUnknownError;
import de.cynotia.bitinterface.Language;
import de.cynotia.util.IniFile;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Observable;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.BAD_POLICY;
import org.omg.CORBA.INITIALIZE;
import org.omg.CORBA.InvalidPolicies;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CORBA.Policy;
import org.omg.CORBA.PolicyError;
import org.omg.CORBA.PolicyManagerHelper;
import org.omg.CORBA.SetOverrideType;
import org.omg.CORBA.TRANSIENT;
import org.omg.CORBA_2_3.ORB;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.POAManagerPackage.AdapterInactive;

/**
 * Observers registered through Observable are notified, without an argument, after createORB
 * succeeds, after preConnectToORB, after the naming wrapper accepts a new context and after each
 * logoff, so they can re-read the state through the getters.
 */
public class OrbConnection extends Observable implements IOrbConnection
{
   // timer periodically checking the TPA status
   private Timer mTPAChecker = null;

   // ORB arguments
   private String[]		mArgs = null;

   // variables
   private String		mClient = null;
   /**
    * Null when no context is set or when the name is "NOT_DEFINED" or empty; the logon methods
    * reject a null value with ERR_PARAM, and createORB builds it into the ORB name.
    */
   private String		mServerContext = null;
   /**
    * The context name as the caller gave it; getServerContext returns it and it becomes the naming
    * wrapper's prefix, so it may hold "NOT_DEFINED" while mServerContext is null.
    */
   private String		mDisplayContext = null;
   private Locale		mLocalLan = null;
   /**
    * Derived in createORB and put into the system properties as "ORBname" before ORB.init.
    */
   private String		mORBName = "";

   // IONA AC specifics
   private ORB			mOrbixORB = null;
   private POA			mRootPOA = null;
   private ICSAlive		mAlive = null;
   private INSWrapper	mNSWrapper = null;
   /**
    * A non-null session is what isLogedOn reports; only the logon methods set it and logoffContext
    * clears it.
    */
   private ISession		mSession = null;

   // server interfaces
   private IPlatoWorkspaceManager	mPlatoWkspManager = null;
   private IPlatoSessionManager		mPlatoSessionManager = null;
   private IPlatoLicenseManager		mPlatoLicenseManager = null;
   private IPlatoImportManager		mPlatoImportManager = null;
   private IPlatoImpexManager		mPlatoImpexManager = null;
   /**
    * Replaced on every getPlatoTPAManagement call and set to null when the lookup fails, so it
    * reflects the last lookup only.
    */
   private ITPAManagement			mPlatoTPAManagent = null;

   // arguments 
   private String	mPropertyFileName = IniFile.GetDefaultProperties ();
   private ArgumentManager mArgumentManager = null;

   private IContextManager	 	mContextManager;
   private ICorbaProcessManager 	mProcessManager;
   private IScopeManager     	mScopeManager;

   /**
    * Domain info cache: an empty name or host, or a port of -1, means "not fetched", and the
    * getters then call getDomainInfos again.
    */
   private String	sCorbaDomainName = "";
   private String	sCorbaDomainHost = "";
   private String	mLanguageStrg = "en";
   private long   	iCorbaDomainPort = -1;
   /**
    * Passed to CSAlive when createCSAlive builds it; each logonToContext overload overwrites it
    * before that happens.
    */
   private ProcessType mProcessType = ProcessType.stAdministration;
   
   /**
    * Written only by the timer task in initialize; if initialize is never called, these flags stay
    * false.
    */
   private boolean mTPAIsInstalled = false;
   private boolean mTPAIsConfigured= false;
   private boolean mTPAIsRunning = false;

   /**
    * The host@port of the last resolved TPA management object; since the timer re-resolves it
    * every interval, a line is printed only when this value changes.
    */
   private String storedHost = "";

   /**
    * Initial reference name passed to resolve_initial_references by getBindingManager.
    */
   private static final String IT_BINDING_MANAGER = "IT_BindingManager";
   /**
    * Shared between initialize and its timer task; when the current context differs from it, the
    * timer thread is renamed and the value updated.
    */
   private String mLastEnvName = "";

   /**
    * Uses an English locale and the default property file; the other short constructors differ
    * only in which of these they take from the caller.
    */
   public OrbConnection (String[] v_args, String sClientName )
   {
      this (v_args, new Locale ("en") , sClientName , null );
   }

   public OrbConnection (String[] v_args, Locale iLocal , String sClientName )
   {
      this (v_args, iLocal, sClientName , null );
   }

   public OrbConnection (String[] v_args, String sClientName, String sProperties)
   {
      this (v_args, new Locale ("en") , sClientName , sProperties );
   }

    /**
     * Sets the locale, which also sets the language string and the exception class's locale. It
     * then gets the argument manager and stores the caller's arguments in it, and takes the ORB
     * arguments from it. The ORB itself is not created here; that waits for preConnectToORB or a
     * logon method.
     */
    public OrbConnection (String[] v_args, Locale iLocal , String sClientName, String sProperties)
   {
      // use the given property file, if any
      {
         // A null or empty argument keeps the IniFile default property file.
         if (sProperties != null && sProperties.length () > 0)
            mPropertyFileName = sProperties;
      }

      // save client name internal
      mClient = sClientName;

      // reset client locale information 
      setLocale ( iLocal );

      // create argument manager instance
      mArgumentManager = ArgumentManager.get();

      // Reuses whatever instance ArgumentManager.get returns and creates one from the property
      // file and client name only when it returns null.
      if( mArgumentManager == null )
         mArgumentManager = new ArgumentManager (mPropertyFileName, mClient, null );

      // reset orb container
      mArgumentManager.setOrb ( null );

      // Save parameter from config via calling application
      mArgumentManager.StoreArguments ( v_args );

      // Reading argument array out of all parameter
      mArgs = mArgumentManager.getORBParameterAsArray ();
   }

   /**
    * With initialize set, the TPA timer starts right away; its first runs return early until a
    * server context is set, because getServerContext returns "" until then.
    */
   public OrbConnection (String[] v_args, Locale iLocal , String sClientName, String sProperties, boolean initialize)
   {
      this(v_args,iLocal,sClientName, sProperties);
      // Only this constructor and no other shown method starts the TPA timer.
      if ( initialize ) {
         initialize ();
         }
   }

   /**
    * True after initialize has created the timer and until logoffConnection clears it.
    */
   public boolean		wasTPAChecked	()		 { return mTPAChecker != null; }
   
   /**
    * Starts a daemon Timer that checks the TPA state of the current context, with the delay and
    * the period both equal to the TPACheckTimeout argument. Each run resolves the TPA management
    * object and then queries installed, environment-exists and running in turn. Each query runs
    * only if the one before returned true, and every later flag is set false otherwise.
    */
   private void initialize() {
      // A second call does nothing, so one connection has at most one timer until logoffConnection
      // cancels it and sets the field back to null.
      if (mTPAChecker != null) return;
      String timeout = mArgumentManager.GetArgument("TPACheckTimeout","5000");
      // The argument is parsed as milliseconds; the default "5000" gives a first check after 5 s
      // and then one every 5 s. A non-numeric value throws NumberFormatException here, and zero or
      // a negative value makes Timer.schedule throw IllegalArgumentException.
      final int interval = Integer.parseInt(timeout);
      mLastEnvName = getServerContext();
      // The second constructor argument marks the timer thread as daemon, so it does not keep the
      // JVM running; the name carries the context at start, often "" at that point.
      mTPAChecker  = new Timer( "TPA-Checker '"+mLastEnvName+"'", true);
      mTPAChecker.schedule( new TimerTask() {
         @Override public void run() {
            String sCurentContext = getServerContext();
            // While no context is set, for example after logoffContext has reset it to "", each
            // run returns without any lookup.
            if (sCurentContext.length()==0) return; // do nothing

            // Renames the running timer thread to include its id and the new context, so thread
            // dumps show which environment is being polled.
            if (!mLastEnvName.equals(sCurentContext)) {
               Thread.currentThread().setName( "TPA-Checker ("+
                       Thread.currentThread().getId()+") '"+sCurentContext+"'" );
               mLastEnvName = sCurentContext;
            }
            // getPlatoTPAManagement does a fresh naming lookup on each call, so one run can do up
            // to four lookups; a null result clears all three flags.
            if (getPlatoTPAManagement() == null) {
               mTPAIsInstalled = false;
               mTPAIsConfigured= false;
               mTPAIsRunning   = false;
            }
            else {
               try {
                  // The assignment stores the remote result in the flag and the if tests that same
                  // value, so the flag and the branch always agree.
                  if(mTPAIsInstalled = getPlatoTPAManagement().IsTPAInstalled())
                  {
                     try {
                        if(mTPAIsConfigured = getPlatoTPAManagement().ExistTPAEnvironment())
                        {
                           try {
                              mTPAIsRunning = getPlatoTPAManagement().IsRunning();
                           } catch (IUnknownError e) {
                              mTPAIsRunning = false;   // just fail gracefuly, if we cannot tell
                           }
                        } else {
                           mTPAIsRunning  = false;
                        }
                     } catch (IUnknownError | IAccessDenied | IParamError e) {
                        mTPAIsConfigured= false;
                        mTPAIsRunning   = false;
                     }
                  } else {
                     mTPAIsConfigured= false;
                     mTPAIsRunning   = false;
                  }
               } catch (TRANSIENT transientError) {
                  // For these three failures the flags keep the values from the previous run; only
                  // a warning naming the environment is printed.
                  System.out.println( "Warning: Environment '"+mLastEnvName+
                          "' TPA Manager not running! ("+transientError.getLocalizedMessage()+")");
               } catch (BAD_OPERATION operation) {
                  System.out.println( "Warning: Environment '"+mLastEnvName+
                          "' interface unknown. Guessing: server older than client! ("+operation.getLocalizedMessage()+")");
               } catch (Exception e) {
                  System.out.println( "Warning: Environment '"+mLastEnvName+
                          "' not compatible with actual client (guess server to old)! ("+e.getLocalizedMessage()+")");
               }
            }
         }
      },interval,interval);
   }

   ///////////////////////////////////////////////////////////////////////////
   // Summary  : Sets the ORB arguments!
   // Parameter: args:		(String[])
   // Return   : -
   // Call     : setORB (...);
   ///////////////////////////////////////////////////////////////////////////
   @Override
   public void setORB(String[] args)
   {
      // Stores a copy, so later changes to the caller's array have no effect; it is used only by
      // the next createORB, because an existing ORB is kept. A null array throws
      // NullPointerException.
      mArgs  = args.clone();
   }

   ///////////////////////////////////////////////////////////////////////////
   // Summary  : ORB creation
   // Parameter: -
   // Return   : -
   ///////////////////////////////////////////////////////////////////////////
   //////////////
   // ERROR CODES:
   // ERR_CREATE_ORB_INIT_1
   // ERR_CREATE_ORB_INIT_2
   // ERR_CREATE_ORB_INIT_3
   // ERR_CREATE_ORB_INIT_4
   ///////////////////////////////////////////////////////////////////////////
   private void createORB() throws OrbConnectionException
   {
      // Idempotent: once an ORB exists, later calls, including those from preConnectToORB and
      // createNSWrapper, return at once.
      if (mOrbixORB != null)
         return;

      // System.getProperties returns the JVM's own property set, so the ORBname and ORB class
      // entries put below stay set for the whole JVM and for any later ORB.init.
      Properties iPropChk = System.getProperties();

      // Clears the ORB held by the argument manager, so it holds none while a new ORB is being
      // built or if ORB.init fails.
      mArgumentManager.setOrb(null);

      // An explicit ORBname argument takes priority over the derived name, and an empty value
      // becomes "SQS".
      if (mArgumentManager.GetArgument("ORBname") != null)
      {
         mORBName = mArgumentManager.GetArgument("ORBname");
         if (mORBName.length() == 0)
            mORBName = "SQS";
      }
      else
      {
         // Without that argument the name is derived from five parts. Context "Prod", client
         // "Viewer", host "pc1" and user "user1" give "SQS.Prod.Client.pc1.Viewer.user1". With no
         // context, client "Workbench" and the same host and user, the name is
         // "SQS.SQS.Server.pc1.Workbench.user1".
         mORBName = "SQS";
         if (mServerContext == null || mServerContext.equals(""))
         {
            mORBName += ".SQS";
         }
         else
         {
            mORBName = mORBName + "." + mServerContext;
         }
         if (mClient != null && mClient.equals("Workbench"))
         {
            mORBName = mORBName + ".Server";
         }
         else
         {
            mORBName = mORBName + ".Client";
         }
         try
         {
            // getLocalHost throws UnknownHostException when the local name cannot be resolved, and
            // then "localhost" is used instead.
            mORBName = mORBName + "." + InetAddress.getLocalHost().getHostName();
         }
         catch (UnknownHostException ex)
         { // if hostname is not available, provide localhost as dummy.
            mORBName = mORBName + ".localhost";
         }

         if (mClient != null && !mClient.equals(""))
         {
            mORBName = mORBName + "." + mClient;
         }
         else
         {
            // A null or empty client name gives "JavaClient" in this position, but for the
            // Server/Client part a null client counts as "Client".
            mORBName = mORBName + "." + "JavaClient"; //default client name
         }
       // Falls back to "UnknownUser" when the user.name system property is not set.
       mORBName = mORBName + "." + iPropChk.getProperty("user.name", "UnknownUser");
      }

      System.out.println("ORBname: " + mORBName);

      iPropChk.put("ORBname", mORBName);

      // enforce use of the JacORB ORB in case multiple ORBs are in the classpath
      iPropChk.put("org.omg.CORBA.ORBClass", "org.jacorb.orb.ORB");
      iPropChk.put("org.omg.CORBA.ORBSingletonClass", "org.jacorb.orb.ORBSingleton");

      this.printSystemProperties(iPropChk);

      try
      {
         // The result is cast to the CORBA_2_3 ORB, whose register_value_factory is needed on the
         // next line.
         mOrbixORB = (ORB) ORB.init(mArgs, iPropChk);
         System.out.println("ORB.init success");

         //define value factory for com.iona.corba.IT_LocationCommon::StartUpInformation
         StartUpInformationDefaultFactory dfactory = new StartUpInformationDefaultFactory();
         // The factory is registered under the StartUpInformation repository id so the ORB can
         // unmarshal values of that type; it must come right after init, before any call that
         // returns such a value.
         mOrbixORB.register_value_factory(StartUpInformationHelper.id(), dfactory);
         // The argument manager receives the ORB only after init and the factory registration have
         // both succeeded.
         if (mArgumentManager != null)
            mArgumentManager.setOrb(mOrbixORB);
      }
      catch (INITIALIZE ex)
      {
         // Each init failure maps to its own error code, with the ORB arguments attached for the
         // message: INITIALIZE gives _1, NO_IMPLEMENT gives _2 and a missing ORB class gives _3.
         throw new OrbConnectionException("ERR_CREATE_ORB_INIT_1", this, ex, (Object[]) mArgs);
      }
      catch (NO_IMPLEMENT ex)
      {
         throw new OrbConnectionException("ERR_CREATE_ORB_INIT_2", this, ex, (Object[]) mArgs);
      }
      catch (NoClassDefFoundError ex2)
      {
         throw new OrbConnectionException("ERR_CREATE_ORB_INIT_3", this, ex2, (Object[]) mArgs);
      }

      // A null result without an exception gives ERR_CREATE_ORB_INIT_4 and leaves mOrbixORB null,
      // so the next call tries again.
      if (mOrbixORB == null)
      {
         throw new OrbConnectionException("ERR_CREATE_ORB_INIT_4", this, null, (Object[]) mArgs);
      }

      // Observers hear of a new ORB only on success; an exception above skips this.
      setChanged();
      notifyObservers();
   }

   @Override
   public ORB getORB()
   {
      return mOrbixORB;
   }

   /**
    * Takes effect only when createCSAlive next builds a CSAlive, and each logonToContext overload
    * overwrites it with its own process type.
    */
   public void setProcessType (ProcessType iTyp )
   {
      mProcessType = iTyp;
   }

   ///////////////////////////////////////////////////////////////////////////
   // Summary  : Creates the CSAlive instance, if not yet existing
   // Parameter: Username, Password, security code
   // Return   : -
   ///////////////////////////////////////////////////////////////////////////
   //////////////
   // ERROR CODES:
   // -
   ///////////////////////////////////////////////////////////////////////////
   private void createCSAlive(String sUserName, String sPassWord, String sSecCode) throws OrbConnectionException
   {
      // A CSAlive is built only once; an existing one keeps its language and process type, and the
      // logon methods update only its username and password.
      if (mAlive == null)
      {
         Language iLanguage = Language.langEnglish;

         // "de" in any case selects German, and every other language string selects English.
         if (mLanguageStrg.equalsIgnoreCase("de"))
            iLanguage = Language.langGerman;
         mAlive = new CSAlive(this, sUserName, sPassWord, iLanguage, sSecCode,mProcessType);
      }
   }

   @Override
   public ICSAlive getCSAlive()
   {
      return mAlive;
   }

   ///////////////////////////////////////////////////////////////////////////
   // Summary  : Delegation of all language strings
   // Parameter: String
   // Return   : -
   ///////////////////////////////////////////////////////////////////////////
   //////////////
   // ERROR CODES:
   // -
   ///////////////////////////////////////////////////////////////////////////
   @Override
   public void setLanguage(String iString)
   {
      // "DE" gives German; any other non-empty string, such as "fr", is kept as the language
      // string but maps to the English locale; null or empty resets both to English. Unlike
      // setLocale, it does not update the exception class's locale.
      if (iString != null && iString.length() > 0)
      {
         mLanguageStrg = iString;

         if (mLanguageStrg.equalsIgnoreCase("de"))
            mLocalLan = Locale.GERMAN;
         else
            mLocalLan = Locale.ENGLISH;
      }
      else
      {
         mLanguageStrg = "en";
         mLocalLan = Locale.ENGLISH;
      }
   }

   ///////////////////////////////////////////////////////////////////////////
   // Summary  : Creates the naming service wrapper
   // Parameter: -
   // Return   : -
   ///////////////////////////////////////////////////////////////////////////
   private void createNSWrapper() throws OrbConnectionException
   {
      // Builds the ORB first if needed, because the wrapper is constructed from this connection;
      // an existing wrapper is kept and only its prefix changes, through setServerContext.
      if (mNSWrapper == null)
      {
         if (mOrbixORB == null)
            createORB();
         mNSWrapper = new NSWrapper(this);
         // The prefix comes from getServerContext, which is "" when no context is set.
         mNSWrapper.setNamePrefix(getServerContext());
      }
   }

   @Override
   public INSWrapper getNSWrapper()
   {
      return mNSWrapper;
   }

   ///////////////////////////////////////////////////////////////////////////
   // Summary  : POA creation.
   // Parameter: activate the POA manager
   // Return   : -
   ///////////////////////////////////////////////////////////////////////////
   //////////////
   // ERROR CODES:
   // ERR_CREATE_POA_INIT_1
   // ERR_CREATE_POA_INIT_2
   ///////////////////////////////////////////////////////////////////////////
   private void createPOA(boolean iActivate) throws OrbConnectionException
   {
      // Unlike the other create methods this runs in full on every call, resolving RootPOA again
      // and replacing mRootPOA.
      if (mOrbixORB == null)
         createORB();

      try
      {
         mRootPOA = POAHelper.narrow(mOrbixORB.resolve_initial_references("RootPOA"));

         if (mRootPOA == null)
            throw new OrbConnectionException("ERR_CREATE_POA_INIT_1");
         // Activating the POA manager lets the POA dispatch incoming requests; preConnectToORB
         // always passes true.
         if (iActivate == true)
         {
            try
            {
               mRootPOA.the_POAManager().activate();
            }
            catch (AdapterInactive ex)
            {
               throw new OrbConnectionException("ERR_CREATE_POA_INIT_2", this, ex, mRootPOA);
            }
         }
      }
      catch (InvalidName ex)
      {
         // An unknown RootPOA name is reported with the same code as a null narrow result, but
         // with the cause attached.
         throw new OrbConnectionException("ERR_CREATE_POA_INIT_1", this, ex);
      }
   }

   @Override
   public POA getPOA()
   {
      return mRootPOA;
   }

   ///////////////////////////////////////////////////////////////////////////
   // Summary  : Plato Session Manager creation.
   // Parameter: -
   // Return   : void (exception only)
   ///////////////////////////////////////////////////////////////////////////
   //////////////
   // ERROR CODES:
   // ERR_CREATE_PSESSMANAGER
   ///////////////////////////////////////////////////////////////////////////
   private void createPlatoSessionManager() throws OrbConnectionException
   {
      // Builds the ORB and naming wrapper first if they are missing, so it can be called before
      // preConnectToORB.
      if (mNSWrapper == null)
         createNSWrapper();

      try
      {
         // A resolveName failure is swallowed here, and the field then keeps its old value; the
         // null check below is the only place that reports a missing session manager.
         org.omg.CORBA.Object iObject = mNSWrapper.resolveName("PlatoSessionManager");

         mPlatoSessionManager = IPlatoSessionManagerHelper.narrow(iObject);

         // Prints the host and port of the resolved reference, as seen by IORHelper.
         IORHelper iIOR = new IORHelper(this.getORB(), iObject);
         System.out.println("PlatoSessionManager: " + iIOR.getHost() + "@" + iIOR.getPort());
      }
      catch(OrbConnectionException ex)
      {
         // defer error report till mPlatoSessionManager == null will be thrown
      }

      // Throws one generic code whether the name failed to resolve or the object did not narrow.
      if (mPlatoSessionManager == null)
      {
         throw new OrbConnectionException("ERR_CREATE_PSESSMANAGER", this, null);
      }
   }

   @Override
   public IPlatoSessionManager getPlatoSessionManager()
   {
      // Lazy: a null field triggers creation, and any failure is swallowed so callers get null
      // instead of an exception.
      if (mPlatoSessionManager == null)
      {
         try
         {
            createPlatoSessionManager();
         }
         catch (OrbConnectionException ex)
         {
         }
      }
      return mPlatoSessionManager;
   }

   ///////////////////////////////////////////////////////////////////////////
   // Summary  : PlatoWorkspaceManager creation.
   // Parameter: -
   // Return   : void (exception only)
   ///////////////////////////////////////////////////////////////////////////
   //////////////
   // ERROR CODES:
   // ERR_CREATE_PWKSPMANAGER
   ///////////////////////////////////////////////////////////////////////////
   private void createPlatoWorkspaceManager() throws OrbConnectionException
   {
      // Same steps as createPlatoSessionManager, with the workspace manager's name and error code.
      if (mNSWrapper == null)
         createNSWrapper();

      try
      {
         org.omg.CORBA.Object iObject = mNSWrapper.resolveName("PlatoWorkspaceManager");

         mPlatoWkspManager = IPlatoWorkspaceManagerHelper.narrow(iObject);

         IORHelper iIOR = new IORHelper(this.getORB(), iObject);
            System.out.println("PlatoWorkspaceManager: " + iIOR.getHost() + "@" + iIOR.getPort());
      }
      catch(OrbConnectionException ex)
      {
         // defer error report till mPlatoWkspManager == null will throw 
      }

      if (mPlatoWkspManager == null)
      {
         throw new OrbConnectionException("ERR_CREATE_PWKSPMANAGER", this, null);
      }
   }

   @Override
   public IPlatoWorkspaceManager getPlatoWorkspaceManager()
   {
      // No lazy creation here: the result is null until a logonToContext has run
      // createPlatoWorkspaceManager, and again after logoffContext.
      return mPlatoWkspManager;
   }

   ///////////////////////////////////////////////////////////////////////////
   // Summary  : Plato License Manager creation.
   // Parameter: -
   // Return   : void (exception only)
   ///////////////////////////////////////////////////////////////////////////
   //////////////
   // ERROR CODES:
   // ERR_CREATE_PLICEMANAGER
   ///////////////////////////////////////////////////////////////////////////
   private void createPlatoLicenseManager() throws OrbConnectionException
   {
      // Same steps as createPlatoSessionManager, for the license manager; logonToContext calls it
      // only after a successful Logon.
      if (mNSWrapper == null)
         createNSWrapper();

      try
      {
         org.omg.CORBA.Object iObject = mNSWrapper.resolveName("PlatoLicenseManager");

         mPlatoLicenseManager = IPlatoLicenseManagerHelper.narrow(iObject);

         IORHelper iIOR = new IORHelper(this.getORB(), iObject);
         System.out.println("PlatoLicenseManager: " + iIOR.getHost() + "@" + iIOR.getPort());
       }
       catch (OrbConnectionException ex)
       {
          // defer error report till mPlatoLicenseManager == null will be thrown
       }

       if (mPlatoLicenseManager == null)
       {
          throw new OrbConnectionException("ERR_CREATE_PLICEMANAGER", this, null);
       }
   }

   @Override
   public IPlatoLicenseManager getPlatoLicenseManager()
   {
      // Lazy like getPlatoSessionManager, so the license manager can be resolved even without a
      // logon, and failures give null.
      if (mPlatoLicenseManager == null)
      {
         try
         {
            createPlatoLicenseManager();
         }
         catch (OrbConnectionException ex)
         {
         }
      }
      return mPlatoLicenseManager;
   }

   ///////////////////////////////////////////////////////////////////////////
   // Summary  : Plato Import Manager creation.
   // Parameter: -
   // Return   : void (exception only)
   ///////////////////////////////////////////////////////////////////////////
   //////////////
   // ERROR CODES:
   // ERR_CREATE_PLICEMANAGER
   ///////////////////////////////////////////////////////////////////////////
   private void createPlatoImportManager() throws OrbConnectionException
   {
      // Same steps as createPlatoSessionManager, for the import manager.
      if (mNSWrapper == null)
         createNSWrapper();

      try
      {
         org.omg.CORBA.Object iObject = mNSWrapper.resolveName("PlatoImportManager");

         mPlatoImportManager = IPlatoImportManagerHelper.narrow(iObject);

         IORHelper iIOR = new IORHelper(this.getORB(), iObject);
         System.out.println("PlatoImportManager: " + iIOR.getHost() + "@" + iIOR.getPort());
       }
       catch (OrbConnectionException ex)
       {
          // defer error report till mPlatoImportManager == null will be thrown
       }

       if (mPlatoImportManager == null)
       {
          throw new OrbConnectionException("ERR_CREATE_PLICEMANAGER", this, null);
       }
   }

   @Override
   public IPlatoImportManager getPlatoImportManager()
   {
      // No lazy creation: null until logonToContext has run createPlatoImportManager.
      return mPlatoImportManager;
   }

   ///////////////////////////////////////////////////////////////////////////
   // Summary  : Plato Impex Manager creation.
   // Parameter: -
   // Return   : void (exception only)
   ///////////////////////////////////////////////////////////////////////////
   //////////////
   // ERROR CODES:
   // ERR_CREATE_PIMPXMANAGER
   ///////////////////////////////////////////////////////////////////////////
   private void createPlatoImpexManager() throws OrbConnectionException
   {
      // Same steps as createPlatoSessionManager, for the impex manager.
      if (mNSWrapper == null)
         createNSWrapper();

      try
      {
         org.omg.CORBA.Object iObject = mNSWrapper.resolveName("PlatoImpexManager");

         mPlatoImpexManager = IPlatoImpexManagerHelper.narrow(iObject);

         IORHelper iIOR = new IORHelper(this.getORB(), iObject);
         System.out.println("PlatoImpexManager: " + iIOR.getHost() + "@" + iIOR.getPort());
       }
       catch (OrbConnectionException ex)
       {
          // defer error report till mPlatoImpexManager == null will be thrown
       }

       if (mPlatoImpexManager == null)
       {
          throw new OrbConnectionException("ERR_CREATE_PIMPXMANAGER", this, null);
       }
   }

   @Override
   public IPlatoImpexManager getPlatoImpexManager()
   {
      // No lazy creation: null until logonToContext has run createPlatoImpexManager.
      return mPlatoImpexManager;
   }

   ///////////////////////////////////////////////////////////////////////////
   // Summary  : PlatoTPAManagement creation.
   // Parameter: -
   // Return   : void (exception only)
   ///////////////////////////////////////////////////////////////////////////
   //////////////
   // ERROR CODES:
   // ERR_CREATE_PTPAMANAGER
   ///////////////////////////////////////////////////////////////////////////
   private void createPlatoTPAManagement() throws OrbConnectionException
   {
      // Called by the timer task and by every IsTPA* query, so it logs only when the resolved
      // endpoint changes.
      if (mNSWrapper == null)
         createNSWrapper();

      try
      {
         org.omg.CORBA.Object iObject = mNSWrapper.resolveName("PlatoTPAManagement");

         mPlatoTPAManagent = ITPAManagementHelper.narrow(iObject);

         IORHelper iIOR = new IORHelper(this.getORB(), iObject);
         String ior= iIOR.getHost() + "@" + iIOR.getPort();
         // The comparison ignores case, so "HOST@1234" after "host@1234" prints nothing;
         // storedHost is updated in both cases.
         if (ior.compareToIgnoreCase(storedHost) != 0) {
            System.out.println("PlatoTPAManagement: " + ior);
         }
         storedHost = ior;
      }
      catch(OrbConnectionException ex)
      {
         // defer error report till mPlatoTPAManagent == null will be thrown
         mPlatoTPAManagent = null;
      }

      // A failed lookup leaves the field null here, so getPlatoTPAManagement returns null instead
      // of a stale reference.
      if (mPlatoTPAManagent == null)
      {
         throw new OrbConnectionException("ERR_CREATE_PTPAMANAGER", this, null);
      }
   }

   /**
    * Unlike the other getters this re-resolves on every call, which makes each call a naming
    * lookup but picks up a restarted server. It returns null on any failure.
    */
   @Override
   public ITPAManagement getPlatoTPAManagement() {
      try {
         createPlatoTPAManagement();
      } catch (OrbConnectionException ex) {
         mPlatoTPAManagent = null;
      }
      return mPlatoTPAManagent;
   }

   /**
    * Returns the value cached by the timer only while a fresh lookup succeeds; without initialize
    * it is always false.
    */
   @Override public boolean IsTPAInstalled ()
   {
      if (getPlatoTPAManagement() != null)
      {
            return mTPAIsInstalled;
      }
      return false;
   }
  
   /**
    * Same pattern as IsTPAInstalled, for the configured flag.
    */
   @Override public boolean IsTPAConfigured ()
   {
      if (getPlatoTPAManagement () != null)
      {
         return mTPAIsConfigured;
      }
      return false;
   }

   /**
    * Same pattern as IsTPAInstalled, for the running flag.
    */
   @Override public boolean IsTPARunning ()
   {
      if (getPlatoTPAManagement() != null)
      {
         return mTPAIsRunning;
      }
      return false;
   }

   @Override
   public String getCorbaDomainName()
   {
      // An empty name means not yet fetched, so a failed fetch is retried on the next call.
      if (sCorbaDomainName == null || sCorbaDomainName.equals(""))
         getDomainInfos();
      return sCorbaDomainName;
   }

   @Override
   public String getCorbaDomainHost()
   {
      if (sCorbaDomainHost == null || sCorbaDomainHost.equals(""))
         getDomainInfos();
      return sCorbaDomainHost;
   }

   @Override
   public long getCorbaDomainPort()
   {
      // -1 marks the port as not fetched; getDomainInfos sets it back to -1 when the locator is
      // unknown.
      if (iCorbaDomainPort == -1)
         getDomainInfos();
      return iCorbaDomainPort;
   }

   /**
    * Requires an existing ORB, since it calls mOrbixORB directly; only InvalidName is caught here.
    */
   private void getDomainInfos()
   {
      try
      {
         org.omg.CORBA.Object iObj = mOrbixORB.resolve_initial_references("IT_Locator");

         Locator iLocator = LocatorHelper.narrow(iObj);
         // If the reference does not narrow to a Locator, the name keeps its old value but host
         // and port are still read from the reference.
         if (iLocator != null)
         {
            sCorbaDomainName = iLocator.domain_name();
            // cut off the last sub-domain
            if (sCorbaDomainName != null)
            {
               // Removes the text from the last dot on: "a.b.c" becomes "a.b", and a name without
               // a dot stays as it is.
               int iPos = sCorbaDomainName.lastIndexOf(".");
               if (iPos != -1)
                  sCorbaDomainName = sCorbaDomainName.substring(0, iPos);
            }
         }

         IORHelper iIOR = new IORHelper(this.getORB(), iObj);
         sCorbaDomainHost = iIOR.getHost();
         iCorbaDomainPort = iIOR.getPort();
      }
      catch (InvalidName e)
      {
         // Resets all three values to their "not fetched" markers so the next getter call tries
         // again.
         sCorbaDomainName = "";
         sCorbaDomainHost = "";
         iCorbaDomainPort = -1;
      }

   }

   ///////////////////////////////////////////////////////////////////////////
   // Summary  : To check for valid session.
   // Parameter: -
   // Return   : ISession
   ///////////////////////////////////////////////////////////////////////////
   //////////////
   // ERROR CODES:
   // -
   ///////////////////////////////////////////////////////////////////////////
   @Override
   public ISession getCorbaSession()
   {
      // Only returns the cached session and never logs on; null means not logged on.
      return mSession;
   }

   /**
    * Logs on only when no session is cached. It uses the administration process type, built-in
    * fixed credentials and security code, and the given single sign-on info. Failures propagate as
    * OrbConnectionException.
    */
   public ISession getAdminSessionForUser(String iServerContext, String iSingleSignOnInfo) throws OrbConnectionException
   {
      ISession iSession = getCorbaSession();
      if (iSession == null )
      {
         logonToContext(iServerContext,"ppm","mpp","0000", ProcessType.stAdministration,iSingleSignOnInfo);
      }
      iSession = getCorbaSession();
      return iSession;
   }

   ///////////////////////////////////////////////////////////////////////////
   // Summary  : To get ServerContext
   // Parameter: -
   // Return   : String
   ///////////////////////////////////////////////////////////////////////////
   //////////////
   // ERROR CODES:
   // -
   ///////////////////////////////////////////////////////////////////////////
   @Override
   public String getServerContext()
   {
      // Returns the display name, not mServerContext, so "NOT_DEFINED" comes back as given; null
      // or empty gives "".
      if (mDisplayContext != null && mDisplayContext.length() > 0)
         return mDisplayContext;
      return "";
   }

   ///////////////////////////////////////////////////////////////////////////
   // Summary  : To send an error message from connection
   // Parameter: error-Code
   // Return   : String
   ///////////////////////////////////////////////////////////////////////////
   //////////////
   // ERROR CODES:
   // -
   ///////////////////////////////////////////////////////////////////////////
   @Override
   @Deprecated
   public String getErrorText(String iCode)
   {
      // Reads the message for iCode from a resource bundle chosen by the ISO 639-2 language of the
      // current locale. Locale.GERMAN gives the bundle
      // "de.cynotia.orbconnection.ErrorOrbConnection_deu", and English gives "..._eng".
      String iDisplay = "";

      try
      {
                     StringBuffer sBuffer = new StringBuffer();
         sBuffer.append("de.cynotia.orbconnection.ErrorOrbConnection");
         sBuffer.append("_");
         sBuffer.append(mLocalLan.getISO3Language());
         ResourceBundle iBundle = ResourceBundle.getBundle(sBuffer.toString());
         iDisplay = iBundle.getString(iCode);
      }
      catch (NullPointerException ex)
      {
         // Both failure cases return a fixed marker string instead of throwing; a null locale
         // lands here.
         iDisplay = "NullPointerException !";
      }
      catch (MissingResourceException ex)
      {
         iDisplay = "MissingResourceException !";
      }

      return iDisplay;
   }

   ///////////////////////////////////////////////////////////////////////////
   // Summary  : logoff the actual orb connection
   // Parameter: -
   // Return   : boolean
   ///////////////////////////////////////////////////////////////////////////
   //////////////
   // ERROR CODES:
   // -
   ///////////////////////////////////////////////////////////////////////////
   @Override
   public boolean logoffConnection()
   {
      // Ends the session first, while the ORB still exists, because Logoff is a remote call. Then
      // it clears the argument manager's ORB, cancels the timer and shuts down and destroys the
      // ORB.
      logoffContext();
         try
         {
            if (ArgumentManager.get() != null)
               ArgumentManager.get().setOrb(null);
            if (mTPAChecker != null)
               mTPAChecker.cancel();
            // shutdown(false) does not wait for requests still being processed; destroy then
            // releases the ORB.
            mOrbixORB.shutdown(false);
         
            mOrbixORB.destroy();
         }
         catch (Exception ex)
         {}
         // Reset even if shutdown or destroy threw, so the next preConnectToORB builds a new ORB,
         // POA, naming wrapper and CSAlive.
         mTPAChecker = null;
         mOrbixORB = null;
         mNSWrapper = null;
         mRootPOA = null;
         mAlive = null;
         mContextManager=null;
         mProcessManager=null;
         mScopeManager=null;
      // Observers are notified here and once before by logoffContext; the method always returns
      // true.
      setChanged();
      notifyObservers();
      return true;
   }

   ///////////////////////////////////////////////////////////////////////////
   // Summary  : logoff a valid Context connection
   // Parameter: -
   // Return   : boolean
   ///////////////////////////////////////////////////////////////////////////
   //////////////
   // ERROR CODES:
   // -
   ///////////////////////////////////////////////////////////////////////////
   @Override
   public boolean logoffContext()
   {
      // Returns false when there was no session or Logoff threw; the fields below are cleared in
      // both cases.
      boolean iRet = true;

      if (getCorbaSession() != null)
      {
         try
         {
            getCorbaSession().Logoff();
         }
         catch (Exception ex)
         {
            iRet = false;
         }
      }
      else
         iRet = false;

      // The import, impex and TPA references stay set; the next logonToContext replaces the import
      // and impex ones.
      mPlatoWkspManager = null;
      mPlatoSessionManager = null;
      mPlatoLicenseManager = null;
      mSession = null;
      mAlive = null;
      mServerContext = null;
      // An empty display context makes getServerContext return "", so the TPA timer task goes
      // idle.
      mDisplayContext = "";

      setChanged();
      notifyObservers();

      return iRet;
   }

   ///////////////////////////////////////////////////////////////////////////
   // Summary  : Logon to valid connection(transient), for connnecting (persistent)
   // Parameter: server context, UserName, Password
   // Return   : boolean
   ///////////////////////////////////////////////////////////////////////////
   //////////////
   // ERROR CODES:
   // -
   ///////////////////////////////////////////////////////////////////////////
   @Override
   public boolean logonToContext(String iServerContext, String iUserName, String iPassword) throws OrbConnectionException
   {
      // Defaults: security code "0000", administration process type and no single sign-on info.
      return logonToContext(iServerContext, iUserName, iPassword, "0000",  ProcessType.stAdministration, null);
   }

   ///////////////////////////////////////////////////////////////////////////
   // Summary  : Logon to valid connection, for connnecting (persistent)
   // Parameter: server context, UserName, Password, SecCode
   // Return   : boolean
   ///////////////////////////////////////////////////////////////////////////
   //////////////
   // ERROR CODES:
   // -
   ///////////////////////////////////////////////////////////////////////////
   @Override
   public boolean logonToContext(String iServerContext, String iUserName, String iPassword, String iSecCode) throws OrbConnectionException
   {
      // Same defaults as the three-argument overload, but with the caller's security code.
      return logonToContext(iServerContext, iUserName, iPassword, iSecCode,  ProcessType.stAdministration, null);
   }

   ///////////////////////////////////////////////////////////////////////////
   // Summary  : Logon to valid connection with actually running process, for specific connnections (persistent)
   // Parameter: server context, UserName, Password, SecCode, ProcessType
   // Return   : boolean
   ///////////////////////////////////////////////////////////////////////////
   //////////////
   // ERROR CODES:
   // -
   ///////////////////////////////////////////////////////////////////////////
   @Override
   public boolean logonToContext(String iServerContext, String iUserName, String iPassword, String iSecCode, ProcessType iProc) throws OrbConnectionException
   {
      // No single sign-on info; otherwise the same as the full overload.
      return logonToContext(iServerContext, iUserName, iPassword, iSecCode,  iProc, null);
   }

    ///////////////////////////////////////////////////////////////////////////
    // Summary  : Logon to valid connection, for connnecting (persistent)
    // Parameter: server context, UserName, Password, SecCode, ProcessType, SingleSignOn Support
    // Return   : boolean
    ///////////////////////////////////////////////////////////////////////////
    //////////////
    // ERROR CODES:
    // -
    ///////////////////////////////////////////////////////////////////////////
   @Override
   public boolean logonToContext(String iServerContext, String iUserName, String iPassword, String iSecCode, ProcessType iProc, String iSingleSignOnInfo) throws OrbConnectionException
   {
      //Always logoff previously logged on context!!!
      logoffContext();

      // Logoff runs first, so after a failed logon the connection stays logged off. The context is
      // set before preConnectToORB, so a naming wrapper built there takes it as its prefix, and an
      // existing wrapper is updated by setServerContext itself.
      setServerContext(iServerContext);
      // Stored before createCSAlive reads it, so a newly built CSAlive gets this process type.
      this.mProcessType = iProc;

      // Preconnect to ORB
      preConnectToORB();

      // The check runs after the ORB is up. A context of "NOT_DEFINED" or "" leaves mServerContext
      // null and fails here with ERR_PARAM, even though the ORB, POA and wrapper now exist.
      if (iUserName == null || iPassword == null || mServerContext == null || mLocalLan == null)
      {
         throw new OrbConnectionException("ERR_PARAM");
      }

      // An existing CSAlive only gets the new username and password; its security code stays as
      // before.
      if (isCSAliveAvailable())
      {
         getCSAlive().setUsername(iUserName);
         getCSAlive().setPassword(iPassword);
      }
      else
      {
         createCSAlive(iUserName, iPassword, iSecCode);
      }

      // Single sign-on parameters are set only for non-empty info, with the user name and password
      // passed along.
      if( iSingleSignOnInfo != null && iSingleSignOnInfo.length() > 0 )
         getCSAlive().setSingleSignedOnParams(iSingleSignOnInfo, iUserName, iPassword);

      // All four managers must resolve before Logon; the first that fails throws its create error,
      // and the context stays set.
      createPlatoWorkspaceManager();
      createPlatoSessionManager();
      createPlatoImportManager();
      createPlatoImpexManager();

      try
      {
         // The client info comes from CSAlive and is what the session manager's Logon receives.
         CLIENT_INFO iClientInfo = getCSAlive().getClientInfo();

         // Logon on target server
         mSession = getPlatoSessionManager().Logon(iClientInfo);

      }
      catch (IParamError iParamError)
      {
         // Every logon failure clears the context before it throws, so the naming prefix is reset
         // and the TPA timer goes idle.
         setServerContext("");
         switch (iParamError.ID)
         {
            // For these two server error IDs the server's own text becomes the message key; every
            // other ID gives ERR_LOGON_PARAMS.
            case 1022:
               throw new OrbConnectionException(iParamError.Text, this, iParamError);
            case 1511:
               throw new OrbConnectionException(iParamError.Text, this, iParamError);
            default:
               throw new OrbConnectionException("ERR_LOGON_PARAMS", this, iParamError);
         }
      }
      catch (IAccessDenied iAccessDenied)
      {
         setServerContext("");
         throw new OrbConnectionException("ERR_LOGON_ACCESS_DENIED", this, iAccessDenied);
      }
      catch (IInterfaceError iInterfaceError)
      {
         setServerContext("");
         throw new OrbConnectionException("ERR_LOGON_INTERFACE", this, iInterfaceError);
      }
      catch (TRANSIENT ex)
      {
         // A TRANSIENT during Logon is reported with the same code as an unresolved session
         // manager.
         setServerContext("");
         throw new OrbConnectionException("ERR_CREATE_PSESSMANAGER", this, ex);
      }
      catch (IUnknownError iUnknownError)
      {
         setServerContext("");
         throw new OrbConnectionException("ERR_LOGON_UNKNOWN_ERROR", this, iUnknownError);
      }
      catch (ILicenseError iLicenseError)
      {
         setServerContext("");
         throw new OrbConnectionException("ERR_LOGON_LICENSE", this, iLicenseError);
      }

      // only create plato license manager when logged in!
      createPlatoLicenseManager();

      // Operation successful
      return true;
   }

   ///////////////////////////////////////////////////////////////////////////
   // Summary  : Logon to valid connection, for connnecting (persistent) via API Session Manager
   // Parameter: server context, UserName, Password, SecCode
   // Return   : stringified session reference
   ///////////////////////////////////////////////////////////////////////////
   //////////////
   // ERROR CODES:
   // -
   ///////////////////////////////////////////////////////////////////////////
   public String APILogin( String iServerContext, String iUserName, String iPassword, String iSecCode ) throws OrbConnectionException
   {
      //Always logoff previously logged on connection!!!
      logoffConnection();

      // Unlike logonToContext this tears down the whole connection first, so a new ORB is built
      // for every API login.
      setServerContext(iServerContext);

      // Preconnect to ORB
      preConnectToORB();

      // Same parameter check as logonToContext, run after the ORB is up.
      if (iUserName == null || iPassword == null || mServerContext == null || mLocalLan == null)
      {
         throw new OrbConnectionException("ERR_PARAM");
      }

      if (isCSAliveAvailable())
      {
         getCSAlive().setUsername(iUserName);
         getCSAlive().setPassword(iPassword);
      }
      else
      {
         createCSAlive(iUserName, iPassword, iSecCode);
      }

      // Only the session manager is resolved; the workspace, import, impex and license managers
      // are left as they are.
      createPlatoSessionManager();
      try
      {
         CLIENT_INFO iClientInfo = getCSAlive().getClientInfo();

         mSession = getPlatoSessionManager().Logon(iClientInfo);
         // Returns the session reference as a stringified IOR, which a caller can turn back into
         // an object with string_to_object.
         return this.getORB().object_to_string(mSession);
      }
      catch (IParamError iParamError)
      {
         setServerContext("");
         // Only server error ID 1022 passes the server's text through here; others, 1511 included,
         // give ERR_LOGON_PARAMS.
         switch (iParamError.ID)
         {
            case 1022:
               throw new OrbConnectionException(iParamError.Text, this, iParamError);
            default:
               throw new OrbConnectionException("ERR_LOGON_PARAMS", this, iParamError);
         }
      }
      catch (IAccessDenied iAccessDenied)
      {
         setServerContext("");
         throw new OrbConnectionException("ERR_LOGON_ACCESS_DENIED", this, iAccessDenied);
      }
      catch (IInterfaceError iInterfaceError)
      {
         setServerContext("");
         throw new OrbConnectionException("ERR_LOGON_INTERFACE", this, iInterfaceError);
      }
      catch (TRANSIENT ex)
      {
         setServerContext("");
         throw new OrbConnectionException("ERR_CREATE_PSESSMANAGER", this, ex);
      }
      catch (IUnknownError iUnknownError)
      {
         setServerContext("");
         throw new OrbConnectionException("ERR_LOGON_UNKNOWN_ERROR", this, iUnknownError);
      }
      catch (ILicenseError iLicenseError)
      {
         setServerContext("");
         throw new OrbConnectionException("ERR_LOGON_LICENSE", this, iLicenseError);
      }
   }

   ///////////////////////////////////////////////////////////////////////////
   // Summary  : Logon to valid connection via Web Login, for connnecting (persistent) via API Session Manager
   //    Singe Sign On is supported!!! sso user, sso password and sso context are used to identify SSO session
   // Parameter: server context, SSOUser, SSOPassword, SSOContext, AccountName, SecCode
   // Return   : stringified session reference
   ///////////////////////////////////////////////////////////////////////////
   //////////////
   // ERROR CODES:
   // -
   ///////////////////////////////////////////////////////////////////////////
   public String WebClientLogin( String iServerContext, String iSSOUser, String iSSOPassword, String iSSOContext, String iAccountName, String iSecCode ) throws OrbConnectionException
   {
      //Always logoff previously logged on connection!!!
      logoffConnection();

      // Tears down the whole connection first, like APILogin, and then sets the context and
      // pre-connects.
      setServerContext(iServerContext);

      // Preconnect to ORB
      preConnectToORB();

      // Only the SSO user, the context and the locale are required; the SSO password, SSO context
      // and account name may be null.
      if (iSSOUser == null || mServerContext == null || mLocalLan == null)
      {
         throw new OrbConnectionException("ERR_PARAM");
      }

      if (!isCSAliveAvailable())
      {
         // The CSAlive gets empty credentials, so the identity sent to Logon comes from the
         // account name and the SSO parameters set below.
         createCSAlive("", "", iSecCode);
      }

      ((CSAlive)getCSAlive()).setAccountName(iAccountName);
      // Here the SSO user, password and context fill the three single sign-on parameters, whereas
      // logonToContext passes the SSO info, user name and password.
      getCSAlive().setSingleSignedOnParams(iSSOUser, iSSOPassword, iSSOContext);

      createPlatoSessionManager();
      try
      {
         CLIENT_INFO iClientInfo = getCSAlive().getClientInfo();

         mSession = getPlatoSessionManager().Logon(iClientInfo);
         // Returns the new session as a stringified IOR, as APILogin does.
         return this.getORB().object_to_string(mSession);
      }
      catch (IParamError iParamError)
      {
         setServerContext("");
         switch (iParamError.ID)
         {
            case 1022:
               throw new OrbConnectionException(iParamError.Text, this, iParamError);
            default:
               throw new OrbConnectionException("ERR_LOGON_PARAMS", this, iParamError);
         }
      }
      catch (IAccessDenied iAccessDenied)
      {
         setServerContext("");
         throw new OrbConnectionException("ERR_LOGON_ACCESS_DENIED", this, iAccessDenied);
      }
      catch (IInterfaceError iInterfaceError)
      {
         setServerContext("");
         throw new OrbConnectionException("ERR_LOGON_INTERFACE", this, iInterfaceError);
      }
      catch (TRANSIENT ex)
      {
         setServerContext("");
         throw new OrbConnectionException("ERR_CREATE_PSESSMANAGER", this, ex);
      }
      catch (IUnknownError iUnknownError)
      {
         setServerContext("");
         throw new OrbConnectionException("ERR_LOGON_UNKNOWN_ERROR", this, iUnknownError);
      }
      catch (ILicenseError iLicenseError)
      {
         setServerContext("");
         throw new OrbConnectionException("ERR_LOGON_LICENSE", this, iLicenseError);
      }
   }

   /**
    * Takes a session reference the caller already has; after a full teardown and pre-connect it
    * only checks that the ORB can parse it, and no Logon is made.
    */
   public String APILogin(String iServerContext, String iIOR, String iConfirm ) throws OrbConnectionException
   {
      // Always logoff previously logged on connection!!!
      logoffConnection();

      setServerContext(iServerContext);

      // Preconnect to ORB
      preConnectToORB();

      // Null or empty references are rejected before any parsing.
      if (iIOR == null || iIOR.isEmpty() )
      {
         throw new OrbConnectionException("ERR_PARAM");
      }

      // string_to_object throws on text it cannot parse; the object it returns is not kept, and
      // the input string is returned unchanged.
      try
      {
         // validate the given session reference
         this.getORB().string_to_object(iIOR);

         return iIOR;
      }
      catch( Exception ex)
      {
         // Any parse failure gives ERR_SESSION_IOR without the original exception.
         throw new OrbConnectionException("ERR_SESSION_IOR");
      }
   }

   ///////////////////////////////////////////////////////////////////////////
   // Summary  : Preconnecting to ORB, Nameservice to has ready begin to call for session object
   // Parameter: -
   // Return   : boolean
   ///////////////////////////////////////////////////////////////////////////
   //////////////
   // ERROR CODES:
   // -
   ///////////////////////////////////////////////////////////////////////////
   @Override
   public boolean preConnectToORB () throws OrbConnectionException
   {
      // create the ORB
      createORB();

      // resolve the referenced POA reference
      createPOA(true);

      // create a wrapper class for the naming service in order to query objects
      createNSWrapper();

      // Observers are notified after all three steps, even when each step only found an existing
      // object.
      setChanged();
      notifyObservers();

      // Always true; failures leave through OrbConnectionException from the create methods.
      return true ;
   }

   ///////////////////////////////////////////////////////////////////////////
   // Summary  : Setting locale information
   // Parameter: locale
   // Return   : Setting the actual language
   ///////////////////////////////////////////////////////////////////////////
   //////////////
   // ERROR CODES:
   // -
   ///////////////////////////////////////////////////////////////////////////
   @Override
   public boolean setLocale(Locale iLocal)
   {
      // A null locale changes nothing and returns false.
      boolean iRet = false;

      if (iLocal != null)
      {
         mLocalLan = iLocal;
         // The locale is also set on the exception class through a static call, so the exceptions
         // this connection throws pick up the same locale.
         OrbConnectionException.setLocale(mLocalLan);
         // Only the language code counts: a "de" locale of any country gives "de", and every other
         // language gives "en".
         if(mLocalLan.getLanguage().equalsIgnoreCase("de"))
            mLanguageStrg = "de";
         else
            mLanguageStrg = "en";
         iRet = true;
      }

      return iRet;
   }

   ///////////////////////////////////////////////////////////////////////////
   // Summary  : Setting ServerContext information
   // Parameter: String
   // Return   : boolean
   ///////////////////////////////////////////////////////////////////////////
   //////////////
   // ERROR CODES:
   // -
   ///////////////////////////////////////////////////////////////////////////
   @Override
   public boolean setServerContext(String iName)
   {
      // Returns true only when a naming wrapper exists and accepts the prefix, and only then are
      // observers notified; the fields are updated in every case.
      boolean iRet = false;

      // A null name clears only the display name and leaves mServerContext unchanged.
      mDisplayContext = "";
      if (iName != null)
      {
         mDisplayContext = iName;

         // "NOT_DEFINED" and "" both give a null mServerContext, which the logon methods reject,
         // while the display name keeps the text.
         if( mDisplayContext.equals("NOT_DEFINED") || mDisplayContext.length() == 0 )
            mServerContext = null;
         else
            mServerContext = mDisplayContext;

         if (mNSWrapper != null)
         {
            // The wrapper receives the name as given, "NOT_DEFINED" included.
            if( mNSWrapper.setNamePrefix(iName) )
            {
               setChanged();
               notifyObservers();
               iRet = true;
            }
         }
      }

      return iRet;
   }

   ///////////////////////////////////////////////////////////////////////////
   // Summary  : Asking whether the ORB can resolve the naming service
   // Parameter: -
   // Return   : boolean
   ///////////////////////////////////////////////////////////////////////////
   //////////////
   // ERROR CODES:
   // -
   ///////////////////////////////////////////////////////////////////////////
   @Override
   public boolean isOrbAvailable()
   {
      // Probes the ORB by resolving the NameService initial reference; a missing ORB or any
      // exception gives false.
      if (mOrbixORB != null)
      {
         try
         {
            mOrbixORB.resolve_initial_references("NameService");
         }
         catch (Exception ex)
         {
            return false;
         }
      }
      else
         return false;

      return true;
   }

   @Override
   public boolean isCSAliveAvailable()
   {
      return (mAlive != null);
   }

   @Override
   public boolean isPOAAvailable()
   {
      return (mRootPOA != null);
   }

   @Override
   public boolean isNSWrapperAvailable()
   {
      return (mNSWrapper != null);
   }

   @Override
   public boolean isPSMAvailable()
   {
      return (mPlatoSessionManager != null);
   }

   @Override
   public boolean isPWMAvailable()
   {
      return (mPlatoWkspManager != null);
   }

   @Override
   public boolean isPLMAvailable()
   {
      return (mPlatoLicenseManager != null);
   }

   @Override
   public boolean isPIMAvailable()
   {
      return (mPlatoImportManager != null);
   }

   @Override
   public boolean isPIMXAvailable()
   {
      return (mPlatoImpexManager != null);
   }

   @Override
   public boolean isPTPAAvailable()
   {
      // Reflects only the last TPA lookup; the timer or an IsTPA* call can change it at any time.
      return (mPlatoTPAManagent != null);
   }

   @Override
   public boolean isConnected()
   {
      // The same check as isOrbAvailable; whether a session exists does not count.
      return isOrbAvailable();
   }

   @Override
   public boolean isLogedOn()
   {
      return (mSession != null);
   }

   ///////////////////////////////////////////////////////////////////////////
   //                                       ORB functions needed by API Objects
   ///////////////////////////////////////////////////////////////////////////
   @Override
   public IContextManager getContextManager()
   {
      // Created once an ORB exists and kept until logoffConnection clears it; null while there is
      // no ORB.
      if (mContextManager == null && mOrbixORB != null )
         mContextManager = new ContextManager(this);
      return mContextManager;
   }

   public Locale getORBLocale()
   {
      return mLocalLan;
   }

   @Override
   public ICorbaProcessManager getCorbaProcessManager()
   {
      // Same lazy pattern as getContextManager.
      if (mProcessManager == null && mOrbixORB != null )
         mProcessManager = new CorbaProcessManager(this);
      return mProcessManager;
   }

   @Override
   public IScopeManager getScopeManager()
   {
      // Same lazy pattern as getContextManager; WorkspaceListInfoHasChanged relies on it.
      if (mScopeManager == null && mOrbixORB != null )
         mScopeManager = new ScopeManager(this);
      return mScopeManager;
   }

   public org.omg.CORBA.Object getAPIServer() throws OrbConnectionException
   {
      // Requires an existing naming wrapper, normally created by preConnectToORB or a logon
      // method.
      org.omg.CORBA.Object iObject = null;
      try
      {
         iObject = mNSWrapper.resolveName("APIServer");
      }
      catch (OrbConnectionException ex)
      {
         // The resolve failure is replaced by ERR_CREATE_APISERVER without its cause.
         throw new OrbConnectionException("ERR_CREATE_APISERVER");
      }
      return iObject;
   }

   public BindingManager getBindingManager ()
   {      
      // Null when there is no ORB or the binding manager reference is unknown; BAD_PARAM and
      // InvalidName are both swallowed.
      if ( mOrbixORB != null )
      {
         try
         {
            org.omg.CORBA.Object obj = mOrbixORB.resolve_initial_references( IT_BINDING_MANAGER ) ;
            
            return BindingManagerHelper.narrow ( obj ) ;
         }
         catch (BAD_PARAM e)
         {            
         }  
         catch (InvalidName ex)
         {
         }             
      }
      return null ;
   }
   
   @Override
   public void setBindingTimeOut(int iTimeOut, int iMaxTry) throws PolicyError
   {
      // binding establishment policy built from the given timeout and number of attempts,
      // the remaining values are fixed
      Any  any = getORB().create_any();

		// The timeout is multiplied by 10000 as a long, so large values do not overflow int;
		// iTimeOut 3 gives 30000. iMaxTry is cast to short.
		BindingEstablishmentPolicyValueHelper.insert(any,new BindingEstablishmentPolicyValue(
			iTimeOut*10000L,(short)iMaxTry,(short)20,1000000L,2.0f,false));
		// create_policy pairs the policy type with the Any just filled; getORB must return an ORB,
		// or this method throws NullPointerException earlier.
		Policy policy = getORB().create_policy(1230266206, any);
      try
      {
         // set for the whole ORB, in place of the one set before
         PolicyManagerHelper.narrow(getORB().resolve_initial_references("ORBPolicyManager"))
            .set_policy_overrides(new Policy[] { policy }, SetOverrideType.ADD_OVERRIDE);
      }
      catch (InvalidName | InvalidPolicies ex)
      {
         // Both resolve and override failures are reported as a PolicyError with reason
         // BAD_POLICY.
         throw new PolicyError(BAD_POLICY.value);
      }
   }

   /**
    * Prints a startup report of JVM, ORB and argument settings, taken from the given properties
    * and mArgs; any exception ends the report early with a short message.
    */
   private void printSystemProperties( Properties iPropChk )
   {
      try
      {
         System.out.println("====================================================================");
         System.out.println("Java process starts under following system properties:");
         System.out.println("====================================================================");
         System.out.println("JRE version  : " + iPropChk.getProperty( "java.version"                 ));
         System.out.println("JVM version  : " + iPropChk.getProperty( "java.specification.version"   ));
         System.out.println("JVM Arch.    : " + iPropChk.getProperty( "sun.arch.data.model"          ) + " Bit");
         System.out.println("Installed in : " + iPropChk.getProperty( "java.home"                    ));
         System.out.println("Working Dir  : " + iPropChk.getProperty( "user.dir"                     ));
         System.out.println("Temp Dir     : " + iPropChk.getProperty( "java.io.tmpdir"               ));
         System.out.println("user.language: " + iPropChk.getProperty( "user.language"                ));
         System.out.println("user.country : " + iPropChk.getProperty( "user.country"                 ));

         String chpString = iPropChk.getProperty("java.class.path");
         // The class path is split on ";" and each entry goes on its own indented line.
         String[] chpStrings = chpString.split( ";" );
         for ( int i = 0; i < chpStrings.length; i++ )
         {
            if ( i == 0 )
               System.out.println( "Classpath    : " + chpStrings[i] );
            else
               System.out.println( "               " + chpStrings[i] );
         }

         System.out.println("--------------------------------------------------------------------");
         System.out.println("orb_name                       : " + iPropChk.getProperty( "ORBname" ));
         System.out.println("org.omg.CORBA.ORBSingletonClass: " + iPropChk.getProperty( "org.omg.CORBA.ORBSingletonClass" ));
         System.out.println("org.omg.CORBA.ORBClass         : " + iPropChk.getProperty( "org.omg.CORBA.ORBClass"         ));

         String sTmp = "ORB.init.arguments             : ";
         // Options and their values are printed as pairs: ["-ORBInitRef", "NameService=x", "y"]
         // gives "-ORBInitRef NameService=x" and then "y". The index is advanced past the value.
         for ( int i = 0; i < mArgs.length; i++)
         {
            String sParam = mArgs[ i ];

            if ( sParam.startsWith( "-" ) && ( i + 1 < mArgs.length ) )
               sParam += " " + mArgs[ ++i ];

            System.out.println( sTmp + sParam );
            // Only the first line carries the label; later lines are indented with spaces of the
            // same width.
            if ( sTmp.startsWith( "ORB.init.arguments" ) )
               sTmp = "                                 ";
         }
         System.out.println("====================================================================");
      }
      catch (Exception ex)
      {
         // Prints this message when reading the properties or mArgs fails, for example on a null
         // class path or null arguments.
         System.out.println("Not sufficient rights to read system properties:");
         System.out.println(ex.getMessage());
      }
   }

   /**
    * Prints every entry as "key: value", one per line, in the order of the Properties iterator.
    */
   public void ShowAllProperties( Properties iProp )
   {
      System.out.println ("\nProperties:") ;

      Iterator iEntry = iProp.entrySet().iterator();
      for (; iEntry.hasNext(); )
      {
         Map.Entry iLine = (Map.Entry) iEntry.next();
         System.out.print( iLine.getKey().toString() );
         System.out.print( ": " );
         System.out.print( iLine.getValue()          );
         System.out.println( );
      }
   }

   /**
    * Signals a workspace list update by setting "Workspaces:updated" to "1" through the scope
    * manager. The key uses the pattern "SQS.<context>.Server", so context "Prod" gives
    * "SQS.Prod.Server", the same prefix createORB builds for a Workbench client.
    */
   @Override
   public void WorkspaceListInfoHasChanged()
   {
      String iServerContext= this.getServerContext();
      if( iServerContext.length() > 0  )
      {
         // Nothing is sent when no context is set or when there is no ORB, because getScopeManager
         // then returns null.
         if (this.getScopeManager() != null)
            this.getScopeManager().changeValue("SQS." + iServerContext + ".Server", "Workspaces:updated", "1");
      }
   }
}
