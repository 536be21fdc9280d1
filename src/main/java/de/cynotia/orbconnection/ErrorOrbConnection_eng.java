package de.cynotia.orbconnection;

import java.util.ListResourceBundle;

/**
 * The resource bundle for english messages for the OrbConnection Library
 */
public class ErrorOrbConnection_eng extends ListResourceBundle {
	/**
	 * Each inner array is one {key, message} pair. ListResourceBundle builds its lookup from these
	 * pairs. A null key or message fails with NullPointerException when the bundle is first
	 * loaded. A key that appears twice keeps only its later message. The trailing comma after a
	 * message in some rows is allowed by Java array syntax and adds no element, so every row still
	 * holds exactly two entries. Messages use \n for line breaks, and some lines after it start
	 * with a space. The same keys have to exist in the bundles for other locales; a key missing
	 * everywhere makes getString throw MissingResourceException. ResourceBundle matches the _eng
	 * suffix against the requested locale's language code, so this class is found for the language
	 * "eng", not "en". The three ERR_CREATE_ORB_INIT_2/3/4 keys share one text, so changing one
	 * text leaves the other two unchanged.
	 */
	public static final Object[][] contents = { {
			"ERR_INIT_ROOTPOA", //$NON-NLS-1$
			"The creation of the object 'RootPoa' went wrong" //$NON-NLS-1$
	}, //$NON-NLS-1$
			{
					"ERR_INIT_CLINFO", //$NON-NLS-1$
					"The struct 'CLIENT_INFO' is not initialised" //$NON-NLS-1$
			}, //$NON-NLS-1$
			{
					"ERR_ROOTPOA", //$NON-NLS-1$
					"The object 'RootPOA' is not definied" //$NON-NLS-1$
			}, //$NON-NLS-1$
			{
					"ERR_POA_NOT_ACTIVE", //$NON-NLS-1$
					"The object 'POA Adapter' is not active" //$NON-NLS-1$
			}, //$NON-NLS-1$
			{
					"ERR_WRG_POL", //$NON-NLS-1$
					"The environement varibles of the POAServer are not set correctly" //$NON-NLS-1$
			}, //$NON-NLS-1$
			{
					"ERR_SERVANT_READY", //$NON-NLS-1$
					"The servant is already initialised" //$NON-NLS-1$
			}, //$NON-NLS-1$
			{
					"ERR_OBJ_NOT_ACTIVE", //$NON-NLS-1$
					"The object 'POA' is not active " //$NON-NLS-1$
			}, //$NON-NLS-1$
			{
					"ERR_INIT_NSWRAPPER", //$NON-NLS-1$
					"The object 'NamingContext' could not be created" //$NON-NLS-1$
			}, //$NON-NLS-1$
			{
					"ERR_INVALID_NAME", //$NON-NLS-1$
					"Wrong name for the creation of an CORBA object.\nPlease check the object name and make sure the name server is running." //$NON-NLS-1$
			}, //$NON-NLS-1$
			{
					"ERR_CANNOT_PROCEED", //$NON-NLS-1$
					"Systemerror - the system cannot proceed with going on" //$NON-NLS-1$
			}, //$NON-NLS-1$
			{
					"ERR_PACKAGE_NOT_FOUND", //$NON-NLS-1$
					"Systemerror - the system cannot find a request Corbacode-package" //$NON-NLS-1$
			}, //$NON-NLS-1$
			{
					"ERR_CREATE_ORB", //$NON-NLS-1$
					"The system could not create the ORB" //$NON-NLS-1$
			}, //$NON-NLS-1$
			{
					"ERR_CREATE_POA", //$NON-NLS-1$
					"The system could not create the POA object." //$NON-NLS-1$
			}, //$NON-NLS-1$
			{
					"ERR_CREATE_CSALIVE", //$NON-NLS-1$
					"The system could not create the CSAlive cbject." //$NON-NLS-1$
			}, //$NON-NLS-1$
			{
					"ERR_CREATE_NSWRAPPER", //$NON-NLS-1$
					"The system could not create the NSWrapper object" //$NON-NLS-1$
			}, //$NON-NLS-1$
			{
					"ERR_CREATE_PWKSPMANAGER", //$NON-NLS-1$
					"The system could not connect to the management servers workspace manager, so login is impossible at the moment.\nPlease make sure the context is existing and the management server for this context is running." //$NON-NLS-1$
			}, //$NON-NLS-1$
			{
					"ERR_CREATE_PSESSMANAGER", //$NON-NLS-1$
					"The system could not connect to the management servers session manager, so login is impossible at the moment." //$NON-NLS-1$
			}, //$NON-NLS-1$
			{
					"ERR_CREATE_PLICEMANAGER", //$NON-NLS-1$
					"PlatoLicenseManager could not be connected." //$NON-NLS-1$
			}, //$NON-NLS-1$
			{
					"ERR_CREATE_PIMPMANAGER", //$NON-NLS-1$
					"PlatoImportManager could not be connected." //$NON-NLS-1$
			}, //$NON-NLS-1$
			{
					"ERR_CREATE_PIMPXMANAGER", //$NON-NLS-1$
					"PlatoImpexManager could not be connected." //$NON-NLS-1$
			}, //$NON-NLS-1$
			{
					"ERR_CREATE_PTPAMANAGER", //$NON-NLS-1$
					"PlatoTPAManager could not be connected." //$NON-NLS-1$
			}, //$NON-NLS-1$
			{
					"ERR_CREATE_APISERVER", //$NON-NLS-1$
					"The API Server can not connected at the moment." //$NON-NLS-1$
			}, //$NON-NLS-1$
			{
					"ERR_PARAM", //$NON-NLS-1$
					"The parameter for this method are not correct" //$NON-NLS-1$
			}, //$NON-NLS-1$
			{
					"ERR_ACCESS_DENIED", //$NON-NLS-1$
					"The logindata was not correct" //$NON-NLS-1$
			}, //$NON-NLS-1$
			{
					"ERR_INTERFACE", //$NON-NLS-1$
					"The interface version of the client and the server does not match, therefore it is impossible to log in" //$NON-NLS-1$
			}, //$NON-NLS-1$
			{
					"NOT_DEFINED", //$NON-NLS-1$
					"<none>" //$NON-NLS-1$
			}, //$NON-NLS-1$
			{
					"ERR_CREATE_ORB_INIT_1", //$NON-NLS-1$
					"No connection to the CORBA domain could be established.\n", //$NON-NLS-1$
			}, //$NON-NLS-1$
			{
					"ERR_CREATE_ORB_INIT_1_1", //$NON-NLS-1$
					"The CORBA domain configuration file could not be found.\nPlease make sure that the configuration directory and the configuration file were correctly indicated.\nDomains can be configured in the 'CORBA Configuration' panel of the AdminClient.", //$NON-NLS-1$
			}, //$NON-NLS-1$
			{
					"ERR_CREATE_ORB_INIT_1_2", //$NON-NLS-1$
					"Please make sure that the domain is active and the configuration file is valid.\nAlso all needed packages have to be available (SQSCorba.jar, ORBConnection.jar).\nDomains can be configured in the 'CORBA Configuration' panel of the AdminClient.", //$NON-NLS-1$
			}, //$NON-NLS-1$
			{
					"ERR_CREATE_ORB_INIT_2", //$NON-NLS-1$
					"An error occured during the initialization of the ORB.\nDomains can be configured in the 'CORBA Configuration' panel of the AdminClient.", //$NON-NLS-1$
			}, //$NON-NLS-1$
			{
					"ERR_CREATE_ORB_INIT_3", //$NON-NLS-1$
					"An error occured during the initialization of the ORB.\nDomains can be configured in the 'CORBA Configuration' panel of the AdminClient.", //$NON-NLS-1$
			}, //$NON-NLS-1$
			{
					"ERR_CREATE_ORB_INIT_4", //$NON-NLS-1$
					"An error occured during the initialization of the ORB.\nDomains can be configured in the 'CORBA Configuration' panel of the AdminClient.", //$NON-NLS-1$
			}, //$NON-NLS-1$
			{
					"ERR_CREATE_POA_INIT_1", //$NON-NLS-1$
					"An error occured during the initialization of the POA (Portable Object Adapter).", //$NON-NLS-1$
			}, //$NON-NLS-1$
			{
					"ERR_CREATE_POA_INIT_1_1", //$NON-NLS-1$
					"The POA with the given name is not available.", //$NON-NLS-1$
			}, //$NON-NLS-1$
			{
					"ERR_CREATE_POA_INIT_2", //$NON-NLS-1$
					"An error occured during the initialization of the POA (Portable Object Adapter).", //$NON-NLS-1$
			}, //$NON-NLS-1$
			{
					"ERR_CREATE_POA_INIT_2_1", //$NON-NLS-1$
					"The POA-Manager could not be activated.", //$NON-NLS-1$
			}, //$NON-NLS-1$
			{
					"ERR_CREATE_NSWRAPPER_1", //$NON-NLS-1$
					"The name service cannot be accessed. Please make sure it is running.", //$NON-NLS-1$
			}, //$NON-NLS-1$
			{
					"ERR_CREATE_NSWRAPPER_1_1", //$NON-NLS-1$
					"The system variable -Dorg.omg.CORBA.ORBClass is not set correctly for this ORB.", //$NON-NLS-1$
			}, //$NON-NLS-1$
			{
					"ERR_CREATE_NSWRAPPER_1_2", //$NON-NLS-1$
					"The system variable -Dorg.omg.CORBA.ORBSingletonClass is not set correctly for this ORB.", //$NON-NLS-1$
			}, //$NON-NLS-1$
			{
					"ERR_LOGON_PARAMS", //$NON-NLS-1$
					"An error occured during the logon.\n Please check your user name and password." //$NON-NLS-1$
			}, //$NON-NLS-1$
			{
					"ERR_LOGON_ACCESS_DENIED", //$NON-NLS-1$
					"An error occured during the logon.\n You have no authorization to connect to this context." //$NON-NLS-1$
			}, //$NON-NLS-1$
			{
					"ERR_SESSION_IOR", //$NON-NLS-1$
					"The given session IOR is invalid." //$NON-NLS-1$
			}, //$NON-NLS-1$
			{
					"ERR_LOGON_INTERFACE", //$NON-NLS-1$
					"The interface isn't compatible between client and server. Please verify, that you use the right clientversion for this environment." //$NON-NLS-1$
			}, //$NON-NLS-1$
			{
					"ERR_LOGON_UNKNOWN_ERROR", //$NON-NLS-1$
					"An unexpected error occured during the logon. Please inform your administrator" //$NON-NLS-1$
			}, //$NON-NLS-1$
			{
					"ERR_LOGON_LICENSE", //$NON-NLS-1$
					"Logon failed, because you didn't got the needed license. Possible resons: You have exceeded the number of valid licenses or the license feature isn't valid or expired or the license server isn't reachable." //$NON-NLS-1$
			}, //$NON-NLS-1$
			{
					"ERR_ORB_NOT_AVAILABLE", //$NON-NLS-1$
					"The ORB can not be accessed." //$NON-NLS-1$
			}, //$NON-NLS-1$
			{
					"ERR_NSW_NOT_AVAILABLE", //$NON-NLS-1$
					"The NSWrapper can not be accessed." //$NON-NLS-1$
			}, //$NON-NLS-1$
			{
					"ERR_CSA_NOT_AVAILABLE", //$NON-NLS-1$
					"The CSAlive can not be accessed." //$NON-NLS-1$
			}, //$NON-NLS-1$
			{
					"ERR_PLM_NOT_AVAILABLE", //$NON-NLS-1$
					"The PlatoLicenseManager can not be accessed." //$NON-NLS-1$
			}, //$NON-NLS-1$
			{
					"ERR_PIM_NOT_AVAILABLE", //$NON-NLS-1$
					"The PlatoImportManager can not be accessed." //$NON-NLS-1$
			}, //$NON-NLS-1$
			{
					"ERR_PIMX_NOT_AVAILABLE", //$NON-NLS-1$
					"The PlatoImpexManager can not be accessed." //$NON-NLS-1$
			}, //$NON-NLS-1$
			{
					"ERR_PWM_NOT_AVAILABLE", //$NON-NLS-1$
					"The PlatoWorkspaceManager can not be accessed." //$NON-NLS-1$
			}, //$NON-NLS-1$
			{
					"ERR_PSM_NOT_AVAILABLE", //$NON-NLS-1$
					"The PlatoSessionManager can not be accessed." //$NON-NLS-1$
			}, //$NON-NLS-1$
	};

	/**
	 * This returns the shared array itself, not a copy. ListResourceBundle reads it on the first
	 * lookup and keeps the pairs in its own map. Changes made to contents after that are not seen
	 * by the loaded bundle.
	 */
	@Override
	protected Object[][] getContents() {
		return contents;
	}
}
