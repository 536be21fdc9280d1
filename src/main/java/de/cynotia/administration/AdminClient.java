/*
 * Main Swing window of an administration client that connects over an ORB and shows server
 * contexts, workspaces, users and plugin panels in tabs. The constructor stores the arguments and
 * calls initialize(), which in order shows a splash, sets look and feel and icons, parses
 * arguments, picks the locale and resource bundles, opens the ORB connection, builds models, then
 * the GUI, then loads plugins. After the frame is shown, a daemon timer polls whether the current
 * context is still active; the static flag isUp, set last, keeps it idle until construction ends.
 * update() refreshes the status model, the visible panels and every plugin, and runs on F5,
 * through updateAll() and from the timer's logout path. Static fields theApp and rb are shared
 * with the static dialog helpers.
 */
package de.cynotia.administration;

import de.cynotia.bitinterface.OPEN_WS_INFO;
import de.cynotia.bitinterface.WORKSPACE_ADMIN_INFO;
import de.cynotia.orbconnection.ArgumentManager;
import de.cynotia.orbconnection.IOrbConnection;
import de.cynotia.orbconnection.OrbConnection;
import de.cynotia.orbconnection.OrbConnectionException;
import de.cynotia.util.CommandExecutionHelper;
import de.cynotia.util.ImageHandler;
import de.cynotia.util.IniFile;
import de.cynotia.util.LocaleGlobal;
import de.cynotia.util.NetworkUtility;
import de.cynotia.util.ParameterResourceBundle;
import de.cynotia.util.PrintfFormat;
import de.cynotia.util.ScreenUtil;
import de.cynotia.util.SplashScreen;
import de.cynotia.util.StoreWindowPosition;
import de.cynotia.util.WaitWindow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.FontUIResource;

/**
 * Window position and size are restored in initializeGui through reloadWindowState and saved in
 * onExit through saveWindowState.
 */
public class AdminClient extends StoreWindowPosition implements IAdminClient
{
	/**
	 * UID for serialisation
	 */
	private static final long serialVersionUID = -162252028867824436L;
	
	private final static String SPLASHSCREEN_PIC = "pics/SplashTC-AdminClient.jpg";
	private static final String ADMIN_CLIENT = "AdminClient";
	private static final String rbName = "de.cynotia.administration.AdminClient";
	
	public final static boolean		log			= false;
	static boolean					wait		= true;
	/**
	 * Static, so it is shared by every instance; the polling task returns at once while this is
	 * false.
	 */
	protected static boolean		isUp		= false;
	
	/**
	 * Set as the first step of the constructor; the static dialog helpers use it as the parent
	 * component and getMe returns it.
	 */
	protected static AdminClient	theApp		= null;
	
	/**
	 * Loaded by initializeLanguage for m_Locale; it is not assigned when no bundle is found for
	 * that locale.
	 */
	public static ResourceBundle  rb 			= null;
	/**
	 * Named rbName plus "_" plus the three-letter ISO language code, for example rbName + "_eng"
	 * for English.
	 */
	public static ParameterResourceBundle new_rb = null;
	
	protected IOrbConnection theOrbConnection = null;
	
	protected String	appTitle	= null;

	/**
	 * Read by getStartVariables as consecutive name/value pairs; initializeNewOrbConnection
	 * replaces it, or sets it to an empty array when given null.
	 */
	private String[]	m_CorbaEnv	= null;
	private String[] m_cmdLineArgs = null;
	
	@SuppressWarnings("unused")
	private boolean			IgnoreCORBAProblem	= false;
	
	protected IniFile		m_PropertyFile		= null;
	protected String		MyPropFileName		= "adminclient.properties";
	
	protected AdminClientJTabbedPane	theTabbedPane				= null;
	protected ServerContextPanel		theServerContextPanel		= null;
	protected WorkspacePanel			theWorkspacePanel			= null;
	protected WorkspaceModel			theWorkspaceModel			= null;
	protected AkteurAdminModel			theAkteurAdminModel			= null;
	protected UserPanel					theUserPanel				= null;
	protected UserModel					theUserModel				= null;
	protected UserAdminPanel			theUserAdminPanel			= null;
	protected GroupAdminModel			theGroupAdminModel			= null;
	protected UserAdminModel			theUserAdminModel			= null;
	private AboutPanel theAboutPanel = null;
    private CommandPanel theCommandPanel = null;
    protected StatusPanel			theStatusPanel				= null;
	protected StatusModel				theStatusModel				= null;

	/**
	 * Holds only plugins whose initialize and addTab both succeeded, in the order they were added;
	 * update() calls each of them.
	 */
	private List<IAdminClientPlugin> m_PluginList	= new ArrayList<IAdminClientPlugin>();
	
 	/**
 	 * Together with mEnableForbidden this forms a two-level switch: disableMessages sets both, and
 	 * while mEnableForbidden is true, enableStopMessage cannot turn the alert back on.
 	 */
 	private boolean 			m_ShowContextStopAlert	= true;
	
	public PluginLoader pluginLoader;

	private ArgumentManager m_ArgumentManager = null;
	private Locale 				m_Locale 						= null;
	private boolean						m_Debug							= false;
	private boolean mEnableForbidden	= false;
	private static int mKind;
	
	/**
	 * Field initializers run before the constructor body, so the external script runs once for
	 * each AdminClient, before the arguments are even stored.
	 */
	private int mUserHasAdminRights = UserHasAdminRights();
	
	public AdminClient(String[] args)
	{
		theApp = this;
		this.addWindowListener(new WindowAdapter() {
	    public void windowClosing(WindowEvent e){
	    onExit();
	    }
	    });
        this.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
            	formKeyPressed(e);
            }
        });
        // The copy must exist before initialize(), which reads m_cmdLineArgs to fill the
        // ArgumentManager.
        m_cmdLineArgs = (String[])args.clone();

		ScreenUtil.center(this);
		initialize();
		setVisible(true);
 

		// Default 5000 ms, used as both the first delay and the period; a non-numeric value throws
		// NumberFormatException out of the constructor, and main prints it.
		int pollTimeout = Integer.parseInt(m_ArgumentManager.GetArgument("PollTimeout", "5000"));
		// A daemon timer does not keep the JVM alive, and its task runs on the timer thread rather
		// than the event dispatch thread.
		Timer Checker = new Timer("Env-IsRunning-Checker",true);
		Checker.schedule(
				new TimerTask()
				{
					// These belong to the anonymous task, so they keep their values from one run
					// to the next and let it notice changes in context activity.
					boolean isActive = false;
					boolean isNotificationRegistered = false;
			  	  public void run() 
			      {
			  		if (!isUp) return;
			  		String	ContextName	= "";
			  		boolean ServerContextShowing = false;
			  		int SelectedIndex = 0;
					String servername = "";
					// The panel's selected environment is used first; if that is empty, the status
					// model's current server context is used instead.
					if (theServerContextPanel != null)
					{
						servername = theServerContextPanel.getSelectedEnvName();
						if (servername.length() == 0) servername = theStatusModel.getCurrentServerContext();
						ServerContextShowing = theServerContextPanel.isShowing();	
					}
					boolean logedin 			= false;
					// Replaced by the connection's own server context once logged in, so activity
					// is checked for the context that is actually in use.
					String 	oldContextName 	= servername;
					boolean oldIsActive		= isActive;
					isActive = false;
					if (theOrbConnection != null)
					{
						logedin = theOrbConnection.isLogedOn();
						if (logedin)
							oldContextName = theOrbConnection.getServerContext();
						if (theOrbConnection.getContextManager() != null)
							isActive = theOrbConnection.getContextManager().isContextActive(oldContextName);
					}
					// When logged in to a context that is no longer active, the task forces a
					// logoff, shows the hint only if the alert is enabled, then re-enables the
					// alert, so disableStopMessage suppresses a single alert unless
					// disableMessages forbids it.
					if (logedin)
					{
						if (!isActive)
						{
							System.out.println("Context '" + oldContextName + "' becomes inactive. Have to force the logout from '" + theOrbConnection.getCSAlive().getUsername() + "'!");
							isNotificationRegistered = false;
							theOrbConnection.logoffContext();
							if (showStopMessage())
							{
								String errfmt = rb.getString("ERR_CONTEXT_CURRENT_INACTIVE");
								errfmt = new PrintfFormat(errfmt).sprintf(oldContextName);
								showInfoDialog(rb.getString("HINT_DLG_TITLE"), errfmt);
							}
							enableStopMessage();
							getTheTabbedPane().setSelectedComponent(theServerContextPanel);
							theApp.updateAll();
						}
					} else
					{
						// When not logged in, the task reacts only to a change in activity, and
						// only while the context panel is visible: it registers on activation, and
						// on deactivation it unregisters and refreshes the panel.
						if ((oldIsActive != isActive) && ServerContextShowing)
						{
							System.out.println("Context '" + oldContextName + "' changed from " + (oldIsActive ? "active" : "not active") + " to " + (isActive ? "active" : "not active"));
							if (isActive)
								isNotificationRegistered = theServerContextPanel.RegisterForNotification(oldContextName);
							else
							{
								isNotificationRegistered = false;
								theServerContextPanel.UnregisterFromNotification();
								theServerContextPanel.update();
							}
						}
						if (!isActive) isNotificationRegistered = false;
					}
					// Retried on each tick while the context is active but registration has not
					// yet succeeded, for example after a failed RegisterForNotification call.
					if (!isNotificationRegistered && isActive)
						isNotificationRegistered = theServerContextPanel.RegisterForNotification(oldContextName);
			      }
			  },
			  pollTimeout,
			  pollTimeout);

		// Set after the frame is visible and the timer is scheduled, which opens the timer's gate.
		isUp = true;
	}

	/**
	 * The status panel and model must exist before any tab panel, since theStatusModel.update()
	 * runs here. The two trailing booleans of addTab are the logon-dependent and context-dependent
	 * flags, as addPlugin passes them; for example the About tab (false, false) depends on
	 * neither. About is added last so that addPlugin can insert plugin tabs before it.
	 */
	private void addGuiComponents()
	{
		this.getContentPane().setLayout(new BorderLayout());
		this.getTheTabbedPane().setOpaque(true);			// JTab
		System.out.println(">>>>>> Nach: addGuiComponents()->start");
		theStatusPanel = new StatusPanel(this);
		Border border = BorderFactory.createLineBorder(Color.black);
		theStatusPanel.setBorder(border);
		System.out.println(">>>>>> Nach: new StatusPanel()");
		theStatusModel = new StatusModel(this);
		theStatusModel.update();
		System.out.println(">>>>>> Nach: new StatusModel()");
		theServerContextPanel = new ServerContextPanel(this);
		theTabbedPane.addTab(rb.getString("CONTEXT_TAB_TITLE"), ImageHandler.loadImageIcon("pics/context.gif"), theServerContextPanel, rb.getString("CONTEXT_TAB_TIP"), false, true);
		System.out.println(">>>>>> Nach: new ServerContextPanel()");
		theWorkspacePanel = new WorkspacePanel(this);
		theTabbedPane.addTab(rb.getString("WS_TAB_TITLE"), ImageHandler.loadImageIcon("pics/workspaces.gif"), theWorkspacePanel, rb.getString("WS_TAB_TIP"), true, true);
		System.out.println(">>>>>> Nach: new WorkspacePanel()");
		theUserPanel = new UserPanel(this);
		theTabbedPane.addTab(rb.getString("USER_TAB_TITLE"), ImageHandler.loadImageIcon("pics/run_exc.gif"), theUserPanel, rb.getString("USER_TAB_TIP"), true, true);
		System.out.println(">>>>>> Nach: new UserPanel()");
		theUserAdminPanel = new UserAdminPanel(this);
		theTabbedPane.addTab(rb.getString("USERADMIN_TAB_TITLE"), ImageHandler.loadImageIcon("pics/external_tools.gif"), theUserAdminPanel, rb.getString("USERADMIN_TAB_TIP"), true, true);
		System.out.println(">>>>>> Nach: new UserAdminPanel()");
		theAboutPanel = new AboutPanel(this);
		theTabbedPane.addTab(new_rb.getString("AboutPanel.TITLE"), ImageHandler.loadImageIcon("pics/info_st_obj.gif"), theAboutPanel, new_rb.getString("AboutPanel.TIP"), false, false);
		this.getContentPane().add(theTabbedPane, BorderLayout.CENTER);
		System.out.println(">>>>>> Nach: new AboutPanel()");
	    // The south area stacks a strip with the command panel at its right edge above the status
	    // panel.
	    JPanel southPanel = new JPanel();
        southPanel.setLayout(new BorderLayout());
        theCommandPanel = new CommandPanel(this);
		JPanel cp = new JPanel();
		cp.setLayout(new BorderLayout());
		cp.add(theCommandPanel, BorderLayout.EAST);
		System.out.println(">>>>>> Nach: theCommandPanel()");
		southPanel.add(cp, BorderLayout.NORTH);
        southPanel.add(theStatusPanel, BorderLayout.CENTER);
        this.getContentPane().add(southPanel, BorderLayout.SOUTH);
		System.out.println(">>>>>> Nach: theSouthPanel()");        
	}

	/**
	 * The order matters: arguments before language, language before the ORB and before rb is used,
	 * the ORB and models before the GUI, and the GUI before plugins and tab activation.
	 */
	private void initialize()
	{
		System.out.println("Start initialisation...");
		
		// Splash-Fenster
		try
		{
			// If the image resource is missing, getSystemResource returns null and ImageIO.read
			// throws IllegalArgumentException, which is caught, so startup continues without a
			// splash.
			BufferedImage image = ImageIO.read(ClassLoader.getSystemResource(SPLASHSCREEN_PIC));
			SplashScreen mySplash = new SplashScreen(image,this,10000);
			System.out.println("Splash loaded!");
		} catch (IllegalArgumentException ie)
		{
			System.out.println("Error getting Splash Screen: " + ie.getMessage());
		} catch (IOException ioe)
		{
			System.out.println("Error getting Splash Screen: " + ioe.getMessage());
		}
		
		// Look& Feel
		try
		{
			// Any failure here is only logged, and the previous look and feel stays in effect.
			com.jgoodies.looks.plastic.PlasticLookAndFeel.set3DEnabled(true);
			com.jgoodies.looks.plastic.PlasticLookAndFeel.setMyCurrentTheme(new com.jgoodies.looks.plastic.theme.ExperienceBlue());
			com.jgoodies.looks.plastic.PlasticLookAndFeel.setTabStyle("Metal");
			UIManager.setLookAndFeel(new com.jgoodies.looks.plastic.PlasticLookAndFeel());
			UIManager.put("ToolTip.background", new javax.swing.plaf.ColorUIResource(255, 255, 220));
			System.out.println("Look and Feel loaded!");
		} catch (Exception e)
		{
			System.out.println("Error setting look&feel: " + e.getMessage());
		}

        // Icons
		ArrayList<Image> icons = new ArrayList<Image>();
        icons.add(ImageHandler.loadImageIcon("pics/SQSAdmin16x16.jpg").getImage());
        icons.add(ImageHandler.loadImageIcon("pics/SQSADM_32x32.jpg").getImage());
        setIconImages(icons);
      	System.out.println("Icons loaded!");

		// retrieving Arguments
		m_ArgumentManager = new ArgumentManager(null);
		System.out.println("Arguments: " + Arrays.toString(m_cmdLineArgs));
		m_ArgumentManager.StoreArguments(m_cmdLineArgs);
		m_CorbaEnv = m_ArgumentManager.getORBParameterAsArray();

		 m_Debug 		= m_ArgumentManager.GetArgumentAsFlag("debug");
		// retrieving command line options if any
		checkCommandLine(m_ArgumentManager);
		if (m_ArgumentManager.GetArgumentAsFlag("ShowArgs"))
			System.out.println(m_ArgumentManager.ShowAllArguments());

		// set language
		initializeLanguage();
		// Needs getLocale(), so it has to run after initializeLanguage; for German the name ends
		// in "_deu".
		String new_rba = rbName + "_" + this.getLocale().getISO3Language(); 
		new_rb = new ParameterResourceBundle(new_rba);
		
		// ShowNetwork
		if (m_ArgumentManager.GetArgumentAsFlag("ShowNetwork"))
			NetworkUtility.listNetAdapter();

		// connection management
		initializeOrb();
		System.out.println(">> Nach: initializeOrb()");

		// View Initialisieren
		appTitle = rb.getString("APP_TITLE");
		this.setTitle(appTitle);
		LocaleGlobal.setLanguage(this.getLocale().getLanguage());
		LocaleGlobal.setCountry(this.getLocale().getCountry());
		LocaleGlobal.setFrame(this.getFrame());

		initializeWorkspaceModel();
		System.out.println(">> Nach: initializeWorkspaceModel()");

        theUserModel = new UserModel(this);
        System.out.println(">> Nach: new UserModel()");
        theGroupAdminModel = new GroupAdminModel(this);
        System.out.println(">> Nach: new GroupAdminModel()");
        theUserAdminModel = new UserAdminModel(this);
        System.out.println(">> Nach: new UserAdminModel()");

		initializeGui();
		System.out.println(">> Nach: initializeGui()");

		theStatusModel.update();
		System.out.println(">> Nach: theStatusModel.update()");

		// Register Plugins
		System.out.println(">> Start: PluginLoader");
		pluginLoader = new PluginLoader(this,getClass().getClassLoader());
		System.out.println(">> Vor: PluginLoader.init()");
        pluginLoader.init();
		System.out.println(">> Nach: PluginLoader.init()");
		updateTabActivation();

        // SelectTab matches class-name suffixes, and none of the built-in panel classes ends with
        // "DomainPanel", so only such a plugin panel can be selected here; otherwise the selection
        // is unchanged.
        if (IgnoreCORBAProblem || (getConnection() == null || !getConnection().isOrbAvailable()))
        	SelectTab("DomainPanel");
		
		SplashScreen.close();
	}
	 
	public final ServerContextPanel getServerContextPanel()
	{
		return theServerContextPanel;
	}
	
	/**
	 * Walks the pane's child components and selects the first one whose class name ends with the
	 * given text; "DomainPanel" would match both a.DomainPanel and a.SubDomainPanel.
	 */
	private void SelectTab(String searched)
	{
		String name;
		AdminClientJTabbedPane aPn = getTheTabbedPane();
		
        for(int i = 0; i < aPn.getTabCount(); i++) 
        {
    		if (aPn.getComponent(i) != null)
    		{
    			name = aPn.getComponent(i).getClass().getName();
    			if (name != null)
    			{
    				if (name.endsWith(searched))
    				{
    					aPn.setSelectedComponent(aPn.getComponent(i));
    					break;
    				}
    			}
    		}		
        }
	}

	/**
	 * The font size is applied before addGuiComponents so that newly built components take the
	 * changed UI defaults; a FontSize below 9, such as 8, is ignored.
	 */
	private void initializeGui()
	{
		System.out.println("AdminClient::initializeGui: Default FontSize "+ getUIFontSize());
		if (m_ArgumentManager.ExistArgument("FontSize", false))
		{
			float fs = m_ArgumentManager.GetArgumentAsDouble(0, "FontSize");
			if (fs >= 9)
			{
		    	System.out.println("AdminClient::initializeGui: Setting FontSize " + fs);
		    	setUIFontSize(fs);
			}
		}
		addGuiComponents();
		System.out.println(">>>> Nach: addGuiComponents()");
		Dimension initialSize;
		// A screenFormat above 1.5 chooses 1050x590, otherwise 920x690; this is also set as the
		// minimum size.
		if (ScreenUtil.screenFormat() > 1.5)
			initialSize = new Dimension(1050, 590);
		else
			initialSize = new Dimension(920, 690);
		setPreferredSize(initialSize);
		setMinimumSize(initialSize);
		// When the saved state is restored, its size is used, but centering is still forced if the
		// saved location lies on no current screen.
		boolean doCenter = !reloadWindowState();
		if (!doCenter)
		{
	    	initialSize = getSize();
	    	if (!isLocationInAnyScreenBounds(getLocation()))
	    		doCenter = true;
		}

		// The screen count is only logged here.
		int sC = GettingNumberOfScreen();
		if (sC > 0)
			System.out.print(sC + " screen(s) are active on the connected system.");
		else
			System.err.print("No active screen was found at the connected system.");
        // If the size exceeds the screen, the Dimension is set in place to the screen size minus
        // 64x36 for the wider format, or minus 80x60 otherwise.
        if ((initialSize.width > ScreenUtil.screenSize().width) || (initialSize.height > ScreenUtil.screenSize().height))
        {
			if (ScreenUtil.screenFormat() > 1.5)
				initialSize.setSize(ScreenUtil.screenSize().width - 64, ScreenUtil.screenSize().height - 36);
			else
				initialSize.setSize(ScreenUtil.screenSize().width - 80, ScreenUtil.screenSize().height - 60);
        }
        if (doCenter)
        	ScreenUtil.center(this);
        else
        	this.setVisible(true);
	}

	/**
	 * The language is matched case-insensitively against ISO codes, so "DE" becomes "de", and an
	 * unknown value such as "xx" falls back to "en". A missing or unknown country becomes "US", so
	 * "-Language de" with no country gives de_US.
	 */
	private void initializeLanguage()
	{
		System.out.print("Initializing Language...");
		String 	deflang ;
		String defcountry ;
		
		// Default English and USA
		deflang 	= Locale.ENGLISH.getLanguage();
		defcountry 	= Locale.US.getCountry();

		String 	lang;
		String 	country;
		boolean found = false;
		
		lang 	= m_ArgumentManager.GetArgument("Language", deflang);
		String[] strlang = Locale.getISOLanguages();
		for (int i = 0; i < strlang.length; i++)
		{
			if (strlang[i].equalsIgnoreCase(lang))
			{
				found = true;
				lang = strlang[i];
				break;
			}
		}
		if (!found) lang = deflang;
		
		country = m_ArgumentManager.GetArgument("Country");
		
		found = false;
		if ((country != null) && (country.length()>0))
		{
			strlang = Locale.getISOCountries();
			for (int i = 0; i < strlang.length; i++)
			{
				if (strlang[i].equalsIgnoreCase(country))
				{
					found = true;
					country = strlang[i];
					break;
				}
			}
		}
		
		if (!found) 
			m_Locale 	= new Locale(lang, defcountry);
		else
			m_Locale 	= new Locale(lang, country);
		
		// On a missing bundle an error dialog is shown and initialisation goes on.
		try 
		{
			// loading correct Resource bundle
			rb = ResourceBundle.getBundle("de.cynotia.administration.ResourceBundle", m_Locale);
		} catch (MissingResourceException e) 
		{
			System.out.println(e.getMessage());
			SplashScreen.close();
			showErrorDialog("Resource not found","Could not find Localization Resource for locale " + m_Locale.toString() + " (" + m_Locale.getDisplayLanguage() + ", " + m_Locale.getDisplayCountry() + ")");
		}

		try
		{
			// Sets both the JVM default locale and the default locale of newly created Swing
			// components.
			Locale.setDefault(m_Locale);
			// Swing 
			JComponent.setDefaultLocale(m_Locale);
		}catch (Exception e)
		{
			System.out.println("Error: "+e.getMessage());
		}
	
		System.out.println("Locale set to: " + m_Locale.toString() + " (" + m_Locale.getDisplayLanguage() + ", " + m_Locale.getDisplayCountry() + ")");
	}

	/**
	 * If the OrbConnection constructor throws, the field stays null; if preConnectToORB throws,
	 * the logged-off object stays in the field. The error dialog is skipped only when
	 * IgnoreCORBAProblem is set.
	 */
	private void initializeOrb()
	{
		try
		{
			System.out.print("Initializing ORB...");
			theOrbConnection = new OrbConnection(m_CorbaEnv, getLocale(), ADMIN_CLIENT, null, true);
			theOrbConnection.setServerContext(m_ArgumentManager.GetArgument("ServerContext"));
			theOrbConnection.preConnectToORB();
			System.out.println("successful.");
			
		}
		catch (OrbConnectionException orce)
		{
			if (theOrbConnection != null)
				theOrbConnection.logoffConnection();
			System.out.println("\nCould not initialize ORB. " + orce.getMessage());
			SplashScreen.close();
			if (!IgnoreCORBAProblem)
			{
				OrbExceptionDialog ored = new OrbExceptionDialog(this, rb.getString("SEVERE_ERR_DLG_TITLE"), orce);
				ored.setAlwaysOnTop(true);
				ScreenUtil.center(ored);
				ored.setVisible(true);
			}
		}
	}

	/**
	 * The old connection's TPA-checked state is carried over to the new one, the old connection is
	 * logged off, and the UI is refreshed first. Null means "no connection": the field becomes
	 * null and the environment becomes empty. On failure the field is left null and the exception
	 * is passed on. The cast requires the current connection to be an OrbConnection.
	 */
	public IOrbConnection initializeNewOrbConnection(String[] CorbaEnv) throws OrbConnectionException
	{
		boolean oldTPAowner = false;
		if (theOrbConnection != null)
		{
			oldTPAowner = ((OrbConnection) theOrbConnection).wasTPAChecked();
			theOrbConnection.logoffConnection();
		    updateAll();
		}
		if (CorbaEnv == null)
		{
			theOrbConnection = null;
			m_CorbaEnv = new String[0];
			return null;
		}
		
		m_CorbaEnv = CorbaEnv;

		try
		{
			theOrbConnection = new OrbConnection(CorbaEnv, this.getLocale(), ADMIN_CLIENT, null , oldTPAowner);
			theOrbConnection.preConnectToORB();
		} catch (OrbConnectionException corbaex)
		{
			if (theOrbConnection != null)
				theOrbConnection.logoffConnection();
			theOrbConnection = null;
			throw corbaex;
		}
		return theOrbConnection;
	}

	private void initializeWorkspaceModel()
	{
		theWorkspaceModel = new WorkspaceModel(this);
	}

	/**
	 * Created lazily, so addGuiComponents, addPlugin and SelectTab all get the same pane no matter
	 * which runs first.
	 */
	private AdminClientJTabbedPane getTheTabbedPane()
	{
		if (theTabbedPane == null)
			theTabbedPane = new AdminClientJTabbedPane(getFrame()); 
		return theTabbedPane;
	}

	public static void main(String[] args)
	{
		try {
			new AdminClient(args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prints each character of a sample path with its hex code, then splits the path at the last
	 * separator into the base file name without a case-insensitive ".cfg" suffix and the
	 * directory; for example, "Domain Name.cFg" gives "Domain Name".
	 */
	protected static void PathHexDump()
	{
		String FSeparator = System.getProperty("file.separator");
		File def = new File("C:" + FSeparator + FSeparator + "Somewher\u20ac" + FSeparator + "AnotherFolder" + FSeparator + "Domain Name" + ".cFg");
		
		String absFPath = def.getAbsolutePath();
		String absPath 	= absFPath;
		int lastIdx	 = absPath.lastIndexOf(FSeparator);
		char	ch = FSeparator.charAt(0);
		Integer hex;
		for(int i = 0; i < absPath.length(); i++) 
		{
			ch = absPath.charAt(i);
			hex = (int)absPath.charAt(i);
			System.out.println("'" + ch + "', '"+absPath.charAt(i)+"', 0x" + Integer.toHexString(hex.intValue()));
			if (FSeparator.charAt(0) == absPath.charAt(i))
				lastIdx = i;
		}
		/*
		 * Absoluten Pfadnamen z.B.
		 * C:\Somewhere\AnotherFolder\Domain Name.cFg
		 * in &lt;ConfigDomainsDir> und &lt;DomName> zerlegen
		 */
		if (lastIdx >= 0)
		{
			absFPath = absFPath.substring(lastIdx + 1);
			if (absFPath.toLowerCase().endsWith(".cfg"))
				absFPath = absFPath.substring(0, absFPath.length() - ".cfg".length());
			absPath = absPath.substring(0, absPath.lastIndexOf(FSeparator));
		}
		System.out.println("DomainName      : '" + absFPath + "'");
		System.out.println("ConfigDomainsDir: '" + absPath + "'");
		
	}
	
	public boolean debug()
	{
		return m_Debug;
	}
	
	/**
	 * Returns the size of the last font found in the UI defaults.
	 */
	private static float getUIFontSize() 
	{
		java.util.Enumeration keys = UIManager.getDefaults().keys();		
		float fontSize = 0.0f;
		while (keys.hasMoreElements()) 
		{
			Object key = keys.nextElement();
			if (UIManager.get(key) instanceof FontUIResource)
			{	
				java.awt.Font f = UIManager.getFont(key); 
				fontSize = f.getSize2D();
			}		
		}	
		return fontSize;	
	}
	
	/**
	 * Applies the given size to all fonts in the UI defaults.
	 */	
	private static void setUIFontSize(float size) 
	{
		java.util.Enumeration keys = UIManager.getDefaults().keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			Object value = UIManager.get (key);
			if (value instanceof FontUIResource)
			{
				FontUIResource f = (FontUIResource) value;
				FontUIResource fnew = new FontUIResource(f.deriveFont(size));
				UIManager.put(key, fnew);
			}
		}
	}

	/**
	 * Every failure, including a missing connection, is swallowed so that the process always exits
	 * with status 0.
	 */
	protected void onExit()
	{
		System.out.println("Shutting down the AdminClient...");
		try
		{
	        saveWindowState(); 
			this.theOrbConnection.logoffConnection();
			
		} catch (Throwable th)	{}
		System.exit(0);
	}

	/**
	 * Both checks are evaluated before exiting, so "-verbose -Help" prints the version and the
	 * usage.
	 */
	private void checkCommandLine(ArgumentManager argmgr)
	{
		boolean BeforExit = false;
		if (argmgr.GetArgumentAsFlag("verbose"))
		{
			System.out.println("AdminClient Version 11.0.702.3550");
			BeforExit = true;
		}
		if (argmgr.GetArgumentAsFlag("?") || argmgr.GetArgumentAsFlag("Help"))
		{
			printUsage();
			System.out.println("Actual valid process parameter list:");
			System.out.println("====================================\n" + argmgr.ShowAllArguments());
			BeforExit = true;
		}
		if (BeforExit)
			System.exit(0);		// keine Nachricht (da Abbruch nur durch Commandline)
	}

	private void printUsage()
	{
		System.out.println("\nAvailable Command Line Options:");
		System.out.println("\tNote: - use doublequotes if parameter values contain blanks.");
		System.out.println("\t      - options have to start with a dash ('-') delimiters are not allowed inside the option name.");
		System.out.println("\t      - if the value starts with a dash ('-') double it that it differ to an option.");
		System.out.println("\t-ServerContext [<env>]  connect directly to Workspace environment <env>");
		System.out.println("\t-Language [de|en]       to define the language setting");
		System.out.println("\t-Country [DE|US]        to define the country setting");
		System.out.println("\t                        Note: Only the language/country combinations");
		System.out.println("\t                              de/DE and en/US are supported");
		System.out.println("\t-verbose                to print product version and exit");
		System.out.println("\t-? or -help             to print this usage info and exit");
		System.out.println("\t...\n");
	}
	
    /**
     * The kind is kept in the static mKind and read later by the three-argument showErrorDialog.
     */
    public static void showInfoDialog
		(
			String title, 
			String message
		)
	{
    	mKind = JOptionPane.INFORMATION_MESSAGE;
    	showErrorDialog(theApp, title, message);
	}

    public static void showErrorDialog
		(
			String title, 
			String message
		)
	{
    	mKind = JOptionPane.ERROR_MESSAGE;
        showErrorDialog(theApp, title, message);
	}

    /**
     * The message is rendered as HTML, so tags in it are interpreted; the text pane is read-only
     * inside a 400x150 scroll pane. When called off the event thread, invokeAndWait blocks the
     * caller until the dialog is closed.
     */
    public static void showErrorDialog
    	(
    		Component c, 
    		String title, 
    		String message
    	)
	{
    	if (!SwingUtilities.isEventDispatchThread()) // built on another thread, the dialog's text pane can deadlock the event thread
    	{
    		try { SwingUtilities.invokeAndWait(() -> showErrorDialog(c, title, message)); } catch (Exception e) { e.printStackTrace(); }
    		return;
    	}
    	JPanel hpanel = new JPanel();
    	hpanel.setLayout(new BorderLayout());
    	JTextPane pane = new JTextPane();
    	pane.setContentType("text/html");
    	pane.setText(message);
    	pane.setBackground(UIManager.getDefaults().getColor("TextArea.disabledBackground"));
    	pane.setFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 12));
    	pane.setEditable(false);
    	pane.setSize(400, 100);
    	JScrollPane scrollPane = new JScrollPane(pane);
    	scrollPane.setPreferredSize(new Dimension(400, 150));
    	hpanel.add(scrollPane, BorderLayout.CENTER);
        JOptionPane.showMessageDialog(c, hpanel, title, mKind);
	}

    /**
     * Uses toString, so the dialog shows the exception class name and message.
     */
    public static void showExceptionDialog(Exception e)
	{
        showErrorDialog("Exception", e.toString());
	}

	/**
	 * Shows a wait cursor that the finally block always restores. A context that is defined,
	 * meaning neither the NOT_DEFINED text nor empty, is checked for an active
	 * "Processes/ManagementServer" under its name prefix; if it is inactive, the user is logged
	 * off and sent to the context tab. Only visible panels are refreshed, and panel errors are
	 * printed, but plugins are always updated and a plugin exception propagates out of update.
	 */
	protected void update()
	{
		try{
			this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			theStatusModel.update();
			if (theOrbConnection != null)
			{
				try
				{
					String actContext 	= theOrbConnection.getServerContext();
					String notDef 		= theOrbConnection.getErrorText("NOT_DEFINED");
					try 
					{
						if (!actContext.equals(notDef) && !actContext.equals(""))
						{
							 theOrbConnection.getNSWrapper().setNamePrefix(actContext);
							 if (!theOrbConnection.getNSWrapper().isObjectActive("Processes/ManagementServer"))
							 {
							 	 theOrbConnection.logoffContext();
								 String errfmt = rb.getString("ERR_CONTEXT_CURRENT_INACTIVE");
								 errfmt = new PrintfFormat(errfmt).sprintf(actContext);
								 showInfoDialog(rb.getString("HINT_DLG_TITLE"), errfmt);
								 getTheTabbedPane().setSelectedComponent(theServerContextPanel);
							 }
						}
					} 
					catch (Exception e)
					{
						System.out.println("Exception in admin.update: " + e.getMessage());
					}
					if (theWorkspacePanel.isShowing())
					{
						theWorkspacePanel.update();
					}
					if (theUserPanel.isShowing())
					{
						theUserModel.update();
					}
					if (theUserAdminPanel.isShowing())
					{
						theUserAdminModel.update();
						theGroupAdminModel.update();
					}
					if (theServerContextPanel.isShowing())
					{
						theServerContextPanel.update();
					}
				}
				catch (Throwable th)
				{
					th.printStackTrace(); 
				}
			}
			for (IAdminClientPlugin plugin : m_PluginList)
			{
				plugin.update();
			}
		} finally{
			this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}

	private void formKeyPressed(KeyEvent evt)
	{
		int keyCode = evt.getKeyCode();
		if (keyCode == KeyEvent.VK_F5)
		{
			System.out.println("F5 pressed: updating...");
			update();
		}
	}

	/**
	 * Logon and context state come from comparing the status model's texts with the localized
	 * "logged off" and "none" strings. If the selected tab is now disabled, the first enabled tab
	 * is selected; -1 means nothing is selected.
	 */
	public void updateTabActivation()
	{
		boolean NotLoggedOff = !rb.getString("STATUS_USER_LOGGED_OFF").equals(theStatusModel.getCurrentUser());
		boolean NotNone = !rb.getString("STATUS_DOMAIN_NONE").equals(theStatusModel.getCurrentDomain());
		getTheTabbedPane().updateTabActivation(NotLoggedOff, NotNone);
		
		int selIndex = theTabbedPane.getSelectedIndex();
		if (selIndex == -1)
			return;
		if (!theTabbedPane.isEnabledAt(selIndex))
		{
			int count = theTabbedPane.getComponentCount();
			for (int i=0; i < count; i++)
			{
				if (theTabbedPane.isEnabledAt(i))
				{
					theTabbedPane.setSelectedIndex(i);
					break;
				}
			}
		}
	}

	/**
	 * Lazily runs initializeLanguage, which reads m_ArgumentManager, so a call made while m_Locale
	 * is null needs the argument manager to exist already.
	 */
	public Locale getLocale()
	{
		if (m_Locale == null)
			initializeLanguage();
		return m_Locale;
	}

	public IOrbConnection getConnection()
	{
		return this.theOrbConnection;
	}

	public void updateAll()
	{
		this.update();
	}

	/**
	 * The tab goes in at tabCount - 1, before the last tab (About): with five built-in tabs the
	 * first plugin lands at index 4 and the next at index 5. A plugin is listed only if initialize
	 * and addTab both succeed; otherwise the error is printed and it is skipped.
	 */
	public void addPlugin(IAdminClientPlugin pPlugin)
	{
		try
		{	
			pPlugin.initialize(this);
			System.out.println("Plugin '" + pPlugin.getName() + "' was successful initialized!");
			getTheTabbedPane().addTab(
				pPlugin.getName(), 
				pPlugin.getIcon(), 
				pPlugin.getPanel(),
				pPlugin.getToolTip(), 
				getTheTabbedPane().getTabCount() - 1,	// Plugins koennen jetzt vor dem Tab &quot;uber AdminClient&quot stehen..
				pPlugin.isLogonDependent(),
				pPlugin.isContextDependent());
			m_PluginList.add(pPlugin);
		}
		catch (Exception e)
		{
			// A plugin has failed
			System.err.println("Unable to initialize plugin: " + pPlugin.toString());
			e.printStackTrace(System.err);
		}
	}

	public IniFile getPropertiesFile()
	{
		return getPropertiesFile(true);
	}	

	/**
	 * With bStore true the file is loaded once and cached; with false a fresh copy is loaded each
	 * time and the cache is left untouched. An IOException while opening the resource falls back
	 * to IniFile.getPropertyFile().
	 */
	public IniFile getPropertiesFile(boolean bStore)
	{
		IniFile theFile;
		if ((m_PropertyFile == null) || !bStore )
		{
			URL url = null;
			InputStream iStream = null;
			try 
			{
				url = ClassLoader.getSystemResource("de/cynotia/administration/" + MyPropFileName);
				if (url != null)
					iStream = url.openStream();
				theFile = IniFile.getPropertyFile(iStream);
			} catch (IOException e) 
			{
				theFile = IniFile.getPropertyFile();
			}
			if (bStore)
				m_PropertyFile = theFile;
			else
				return theFile;
		}
		return m_PropertyFile;
	}	

	public String[] getCorbaEnvironment()
	{
		return m_CorbaEnv;
	}

	/**
	 * Pairs are taken two at a time and a trailing odd element is ignored, so {"a","1","b"} gives
	 * {a=1}; for a repeated name, the later value wins.
	 */
	public  Map<String, String>   getStartVariables()
	{
		Map<String, String> map = new HashMap<String, String>();
		String[] cenv =  getCorbaEnvironment(); 
		for (int i =0; i < cenv.length -1; i+=2)
		{
			map.put(cenv[i], cenv[i+1]);
		}
		return map;
	}

	public JFrame getFrame()
	{
		return this;
	}

	public static AdminClient getMe()
	{
		return theApp;
	}

	public StatusModel getStatusModel()
	{
		return theStatusModel;
	}

	public WorkspaceModel getWorkspaceModel()
	{
		return theWorkspaceModel;
	}

	/**
	 * Returns null when no workspace model exists. The wait window, whose text includes the
	 * process ID, is destroyed in finally even if opening throws.
	 */
	public OPEN_WS_INFO openWorkspace(WORKSPACE_ADMIN_INFO wai)
	{
		OPEN_WS_INFO 	owi = null;
		if (theWorkspaceModel != null)
		{
			String message = this.new_rb.getString("WorkspaceOpen.wait.for.start", wai.ProcessID);
			WaitWindow ww = new WaitWindow(message);
			try 
			{
				ww.showMe();
				owi = theWorkspaceModel.openWorkspace(wai);
			} finally
			{
				ww.destroyMe();
				ww = null;
			}
		}
		return owi;
	}

	public PluginLoader getPluginLoader()
	{
		return pluginLoader;
	}
	public void disableMessages()
	{
		mEnableForbidden = true;
		disableStopMessage();
	}
	public void disableStopMessage()
	{
		m_ShowContextStopAlert = false;
	}
	
	public void enableStopMessage()
	{
		if (!mEnableForbidden)
			m_ShowContextStopAlert = true;
	}
	public void enableMessages()
	{
		mEnableForbidden = false;
		enableStopMessage();
	}
	
	public boolean showStopMessage()
	{
		return m_ShowContextStopAlert;
	}
	public boolean isUp()
	{
		return isUp;
	}

	public ArgumentManager getArgumentManager()
	{
		return m_ArgumentManager;
	}
	
	/**
	 * Returns the number of screen devices and logs each device's configuration bounds; a
	 * HeadlessException gives 0.
	 */
	public int GettingNumberOfScreen()
	{
		try
		{
			java.awt.GraphicsDevice[] dev = java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
			int result = dev.length;
			System.out.println("Number of available screens = " + result);
			for (java.awt.GraphicsDevice GD : dev)
			{
				System.out.println("Device ID: " + GD.getIDstring() + " (" + GD.getType() + ")");
				java.awt.GraphicsConfiguration[] GC = GD.getConfigurations();
		    	for (java.awt.GraphicsConfiguration C : GC)
		    	{
		    		System.out.println("\tmax. Breite: " + C.getBounds().getMaxX() + ", max. H\u00f6he: " + C.getBounds().getMaxY());
		    	}
			}
    		return result;
		}catch (java.awt.HeadlessException e)
		{
			return 0;
		}
	}

	/**
	 * True as soon as any configuration of any screen device contains the point; a point beyond
	 * every screen, such as (-2000, 100) on one primary screen, gives false.
	 */
	public boolean isLocationInAnyScreenBounds(Point location)
	{
		java.awt.GraphicsDevice[] dev = java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
		for (java.awt.GraphicsDevice GD : dev)
		{
			java.awt.GraphicsConfiguration[] GC = GD.getConfigurations();
	    	for (java.awt.GraphicsConfiguration C : GC)
	    	{
	    		if (C.getBounds().contains(location))
	    			return true;
	    	}
		}
		return false;
	}

	/**
	 * Runs HasAdminRights.sh from the working directory when the file separator is "/", or
	 * HasAdminRights.bat otherwise, and returns the helper's result; an IOException leaves -1.
	 */
	private int UserHasAdminRights()
	{
	 	String[] Args = { 
	            "." + System.getProperty("file.separator") + "HasAdminRights" + 
	            (System.getProperty("file.separator").equals("/") ? ".sh" : ".bat") 
	            };
	 	String ProcessDir = null;
	 	int result = -1;
		try
		{
			result = CommandExecutionHelper.run(Args, false, ProcessDir );
		} catch (IOException e)
		{
		} 
     	return result;
	}

	/**
	 * Returns the value computed once during construction; the script is not run again.
	 */
	public int ProcessHasAdminRights()
	{
		return mUserHasAdminRights;
	}
}
