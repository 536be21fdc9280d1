/*
 * Collects the fixed strings, plus one int limit, shared by the ORB connection code: object path
 * names such as RootPOA and NameService, a client name prefix, an ORB identifier, a default server
 * context, one fully qualified class name and a long set of error codes. Nothing here holds state
 * or runs logic; every member is a public static final field. Each field is a compile-time
 * constant, so classes that read it take in the value itself, and a changed value reaches them
 * only after they are rebuilt.
 */
package de.cynotia.orbconnection;

/**
 * Orb Connection Constant Definition
 */
public class OrbConstant
{
	/**
	 * Object Pathes
	 */
	public final static String ROOTPOA = "RootPOA";
	/**
	 * The manager paths all begin with Plato. PTPAMANAGER is the only one whose value ends in
	 * Management rather than Manager, so keep each value exactly as written.
	 */
	public final static String PSESSIONMANAGER = "PlatoSessionManager";
	public final static String PWKSPMANAGER = "PlatoWorkspaceManager";
	public final static String PLICMANAGER = "PlatoLicenseManager";
	public final static String PLIFMANAGER = "PlatoLifenessManager";
	public final static String PIMPMANAGER = "PlatoImportManager";
	public final static String PIMPXMANAGER = "PlatoImpexManager";
	public final static String PDBMANAGER = "PlatoDBManager";
	public final static String PTPAMANAGER = "PlatoTPAManagement";
	public final static String NAMESERIVCE = "NameService";
	/**
	 * The one int member; every other field in this class is a String.
	 */
	public final static int MAX_SCTX_BINDINGS = 100;
	public final static String CLNAME_BEGIN = "AdminClient";
	public final static String ORB_IDENTIFIER = "SQS"; // Identifier Orb

	public final static String DEFAULT_SERVERCONTEXT = "SQS901";
	
	/**
	 * NOT_DEFINED and almost every ERR_ code hold a value equal to their own field name, so a code
	 * seen in a log or message maps straight back to its constant.
	 */
	public final static String NOT_DEFINED = "NOT_DEFINED";
	public final static String ERR_PARAM = "ERR_PARAM";
	public final static String ERR_INTERFACE = "ERR_INTERFACE";
	public final static String ERR_INIT_ROOTPOA = "ERR_INIT_ROOTPOA";
	public final static String ERR_INIT_CLINFO = "ERR_INIT_CLINFO";
	public final static String ERR_ROOTPOA = "ERR_ROOTPOA";
	public final static String ERR_POA_ACTIVE = "ERR_POA_ACTIVE";
	public final static String ERR_POA_NOT_ACTIVE = "ERR_POA_NOT_ACTIVE";
	public final static String ERR_WRG_POL = "ERR_WRG_POL";
	public final static String ERR_SERVANT_READY = "ERR_SERVANT_READY";
	public final static String ERR_OBJ_NOT_ACTIVE = "ERR_OBJ_NOT_ACTIVE";
	public final static String ERR_INIT_NSWRAPPER = "ERR_INIT_NSWRAPPER";
	public final static String ERR_INVALID_NAME = "ERR_INVALID_NAME";
	public final static String ERR_CANNOT_PROCEED = "ERR_CANNOT_PROCEED";
	public final static String ERR_PACKAGE_NOT_FOUND = "ERR_PACKAGE_NOT_FOUND";

	public final static String ERR_ORB_NOT_AVAILABLE = "ERR_ORB_NOT_AVAILABLE";
	public final static String ERR_NSW_NOT_AVAILABLE = "ERR_NSW_NOT_AVAILABLE";
	public final static String ERR_CSA_NOT_AVAILABLE = "ERR_CSA_NOT_AVAILABLE";
	public final static String ERR_PWM_NOT_AVAILABLE = "ERR_PWM_NOT_AVAILABLE";
	public final static String ERR_PLM_NOT_AVAILABLE = "ERR_PLM_NOT_AVAILABLE";
	public final static String ERR_PSM_NOT_AVAILABLE = "ERR_PSM_NOT_AVAILABLE";
	public final static String ERR_PIM_NOT_AVAILABLE = "ERR_PIM_NOT_AVAILABLE";
	public final static String ERR_PIMX_NOT_AVAILABLE = "ERR_PIMX_NOT_AVAILABLE";
	public final static String ERR_PTPA_NOT_AVAILABLE = "ERR_PTPA_NOT_AVAILABLE";
	/**
	 * ERR_CREATE_ORB heads a family built by numeric suffixes: ERR_CREATE_ORB_INIT_1_1 and
	 * ERR_CREATE_ORB_INIT_1_2 extend ERR_CREATE_ORB_INIT_1 by one more level. The POA and NSW
	 * creation codes below follow the same scheme.
	 */
	public final static String ERR_CREATE_ORB = "ERR_CREATE_ORB";
	public final static String ERR_CREATE_ORB_INIT_1 = 
		                                    "ERR_CREATE_ORB_INIT_1";
	public final static String ERR_CREATE_ORB_INIT_1_1 = 
				                                "ERR_CREATE_ORB_INIT_1_1";
	public final static String ERR_CREATE_ORB_INIT_1_2 = 
				                                "ERR_CREATE_ORB_INIT_1_2";
	public final static String ERR_CREATE_ORB_INIT_2 = 
		                                    "ERR_CREATE_ORB_INIT_2";
	public final static String ERR_CREATE_ORB_INIT_3 = 
		                                    "ERR_CREATE_ORB_INIT_3";
	public final static String ERR_CREATE_ORB_INIT_3_1 = 
				                                "ERR_CREATE_ORB_INIT_3_1";
	public final static String ERR_CREATE_ORB_INIT_3_2 = 
			                                    "ERR_CREATE_ORB_INIT_3_2";
	public final static String ERR_CREATE_ORB_INIT_3_3 = 
			                                    "ERR_CREATE_ORB_INIT_3_3";
	public final static String ERR_CREATE_ORB_INIT_4= 
			                                    "ERR_CREATE_ORB_INIT_4";
	public final static String ERR_CREATE_POA = "ERR_CREATE_POA";
	public final static String ERR_CREATE_POA_INIT_1 = 
		                                    "ERR_CREATE_POA_INIT_1";
	public final static String ERR_CREATE_POA_INIT_1_1 = 
                                            "ERR_CREATE_POA_INIT_1_1";
	public final static String ERR_CREATE_POA_INIT_2 = 
		                                    "ERR_CREATE_POA_INIT_2";
	public final static String ERR_CREATE_POA_INIT_2_1 = 
                                            "ERR_CREATE_POA_INIT_2_1";
	public final static String ERR_CREATE_CSALIVE = "ERR_CREATE_CSALIVE";
	public final static String ERR_CREATE_NSWRAPPER = "ERR_CREATE_NSWRAPPER";
	/**
	 * This code and the two after it differ from the rule above: their values read
	 * ERR_CREATE_NSWRAPPER_1, _1_1 and _1_2 rather than repeating the field name, so searching
	 * output for the field name will not find them.
	 */
	public final static String ERR_CREATE_NSW_INIT_1 = 
		                                    "ERR_CREATE_NSWRAPPER_1";
	public final static String ERR_CREATE_NSW_INIT_1_1 = 
	                                    "ERR_CREATE_NSWRAPPER_1_1";
	public final static String ERR_CREATE_NSW_INIT_1_2 = 
                                    "ERR_CREATE_NSWRAPPER_1_2";
	public final static String ERR_CREATE_PWKSPMANAGER = 
		                                    "ERR_CREATE_PWKSPMANAGER";
	public final static String ERR_CREATE_PSESSMANAGER = 
		                                    "ERR_CREATE_PSESSMANAGER";
	public final static String ERR_CREATE_PLICEMANAGER = 
		                                    "ERR_CREATE_PLICEMANAGER";
	public final static String ERR_CREATE_PIMPMANAGER = 
		                                    "ERR_CREATE_PIMPMANAGER";
	public final static String ERR_CREATE_PIMPXMANAGER = 
		                                    "ERR_CREATE_PIMPXMANAGER";
	public final static String ERR_CREATE_APISERVER = 
		                                    "ERR_CREATE_APISERVER";
	public final static String ERR_CREATE_PTPAMANAGER = 
		                                    "ERR_CREATE_PTPAMANAGER";
	/**
	 * ERR_ACCESS_DENIED and ERR_LOGON_ACCESS_DENIED are distinct values, so a comparison must use
	 * the exact constant meant.
	 */
	public final static String ERR_ACCESS_DENIED = "ERR_ACCESS_DENIED";
	public final static String ERR_LOGON_PARAMS = "ERR_LOGON_PARAMS";
	public final static String ERR_LOGON_ACCESS_DENIED = 
		                                        "ERR_LOGON_ACCESS_DENIED";
	public final static String ERR_LOGON_UNKNOWN_ERROR = 
		                                    "ERR_LOGON_UNKNOWN_ERROR";
	public final static String ERR_LOGON_INTERFACE = 
		                                        "ERR_LOGON_INTERFACE";
	public final static String ERR_LOGON_LICENSE = "ERR_LOGON_LICENSE";
	public final static String ERR_SESSION_IOR = "ERR_SESSION_IOR";
	
	// packages
	public final static String ERR_BD_NAME = "de.cynotia.orbconnection.ErrorOrbConnection";
}
