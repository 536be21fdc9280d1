package de.cynotia.orbconnection;

import de.cynotia.bitinterface.IProcessManager;
import de.cynotia.bitinterface.IProcessManagerHelper;
import de.cynotia.bitinterface.PROCESS_INFO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.omg.CORBA.SystemException;
import org.omg.CosNaming.Binding;
import org.omg.CosNaming.BindingIterator;
import org.omg.CosNaming.BindingIteratorHolder;
import org.omg.CosNaming.BindingListHolder;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.CosNaming.NamingContextPackage.CannotProceed;
import org.omg.CosNaming.NamingContextPackage.InvalidName;
import org.omg.CosNaming.NamingContextPackage.NotFound;

/**
 * Stellt Hilfsmethoden für den CORBA Naming Service (NS) bereit.
 * Namen werden über den Root NamingContext aufgelöst. Der über setNamePrefix gesetzte Namensprefix
 * wird vorangestellt, sofern der Name nicht mit "@" beginnt.
 * 
 */

public class NSWrapper implements INSWrapper {
	
	/**
	 * The wrapper joins and splits name components with this separator; "/" is also the
	 * stringified-name separator that resolve_str and to_name expect.
	 */
	public static final String COMPONENT_SEPARATOR = "/";
	public static final String	KIND_SEPARATOR = ".";
	public static final String	SEPARATOR_ESCAPE = "\\";


	/** Naming context root */
	private NamingContextExt 		m_nceNsRoot;
	
	/** Anwendungspräfix */
	private String 					m_strNamePrefix;
	
	/** Der Parser */
	private INSWrapperParser 		m_nswpParser;
	
	/** ORB-Verbindung */
	private IOrbConnection 			m_con;
	
	private org.omg.CORBA_2_3.ORB 	m_orbOrb;
	
	private ArrayList<String> 	m_alBinding;		// Zwischenspeicher für die Binding Namen beim Auslesen eines Contexts

	
	/**
	 * Erzeugt den Wrapper für den Name Service; der Namensprefix ist zunächst leer.
	 * @param con Verbindung mit der alle Objekte über den Wrapper erzeugt werden sollen.
	 * @throws OrbConnectionException ERR_CREATE_NSWRAPPER_1: Initialisierung des Namensdienstes ist fehlgeschlagen.
	 */
	public NSWrapper(IOrbConnection con) 
	throws OrbConnectionException {
		super();

		
		if (con == null)
			throw new IllegalArgumentException("OrbConnection has to be specifyed.");
		if (!con.isOrbAvailable())
			throw new IllegalArgumentException("ORB has to be available.");
		this.m_con = con;
		// The ORB must be a CORBA 2.3 ORB; any other ORB type fails this cast with a
		// ClassCastException rather than an OrbConnectionException.
		this.m_orbOrb = (org.omg.CORBA_2_3.ORB)con.getORB();
		
		m_nceNsRoot = null;
		m_strNamePrefix = "";
		m_nswpParser = new NSWrapperParser(COMPONENT_SEPARATOR, KIND_SEPARATOR, SEPARATOR_ESCAPE);
		m_alBinding = new ArrayList<String>();
		// Must run last because it uses m_orbOrb and m_con; m_nceNsRoot was just set to null, so
		// the root context is always resolved here.
		initialise();
	}

	
	/**
	 * Initialisiert die Namensdienstschicht.
	 *
	 * @throws OrbConnectionException ERR_CREATE_NSWRAPPER_1: Initialisierung des Namensdienstes ist fehlgeschlagen.
	 */
	private void initialise()
	throws OrbConnectionException {
		org.omg.CORBA.Object oNSRoot;
		
		// Guard against a second resolve once a root context is held.
		if (m_nceNsRoot != null)
			return;
		
		try {
			oNSRoot = m_orbOrb.resolve_initial_references("NameService");
			m_nceNsRoot = NamingContextExtHelper.narrow(oNSRoot);
			IORHelper ir = new IORHelper(m_orbOrb, oNSRoot);
			System.out.println("NameService: "+ir.getHost()+"@"+ir.getPort());
			// This exception is caught by the handler below and thrown again wrapped, so callers
			// always get ERR_CREATE_NSWRAPPER_1, here with this one as cause.
			if (m_nceNsRoot == null)
				throw new OrbConnectionException("ERR_CREATE_NSWRAPPER_1", m_con, null);
		} catch (Exception e) {
			throw new OrbConnectionException("ERR_CREATE_NSWRAPPER_1", m_con, e);
		}
    }
	

	/**
	 * Liefert alle Startinformationen aller Prozesse, die entsprechend dem übergebenen Typ
	 * im Naming Service stehen. Schlägt das Auslesen der Prozesse mit einer SystemException fehl, wird null
	 * zurückgeliefert.
	 *  
	 * @param strProcessType   		PROCESS_TYPE, für den ermittelt werden soll
	 * @return PROCESS_INFO[]		Startinformationen der Prozesse des angeforderten Typs
	 */
	public PROCESS_INFO[] getAllProcesses(String strProcessType) {
		String[]			strarrPID;
		IProcessManager 	pmPM;
		org.omg.CORBA.Object obj;
		ArrayList<PROCESS_INFO> 	alPIArray;
		PROCESS_INFO[] 		piPIArray;		
		
		// Hole alle Prozessidentifikationen
		try {
			// getContextContent prepends "@", so the name prefix is not applied to
			// "<type>/Processes".
			strarrPID = getContextContent(strProcessType+"/Processes");
		} catch (SystemException e) {
			System.out.println("Retrieving Processes failed: " + e.getMessage() + " So returning 'null'.");
			return null;
		}
		
		alPIArray = new ArrayList<PROCESS_INFO>(strarrPID.length);
		for (int i=0; i < strarrPID.length; i++) {
			String name = "@"+strProcessType+"/Processes/"+strarrPID[i];
			try {
				// The name carries "@" as well, so lookup stays outside the prefix, matching the
				// listing above.
				obj = resolveName(name);
				pmPM = IProcessManagerHelper.narrow(obj);
				alPIArray.add(pmPM.ProcessInformation());
			} catch (OrbConnectionException e) {
				System.out.println("Retrieving ProceccInfo of Process '" + strarrPID[i] + "' failed: " + e.getMessage());
			} catch (SystemException e) {
				// A SystemException means the registered process did not answer, so its entry is
				// unbound; failures while unbinding are ignored and the entry stays.
				System.out.println("Retrieving ProcessInfo of Process '" + strarrPID[i] + "' failed: " + e.getMessage());
				try {
					removeEntry(name);
					System.out.println("Entry '"+strarrPID[i]+"' is removed!");
				} catch (InvalidName | NotFound | CannotProceed | OrbConnectionException e1) {
					
				}
			}
		}
		
		// Entries that failed are left out, so the result can be shorter than the ID list, and
		// empty if none answered.
		piPIArray = new PROCESS_INFO[alPIArray.size()];
		alPIArray.toArray(piPIArray);
		return piPIArray;
	}		
	

	/**
	 * Liefert einen Array aus den Namen (String) der Child Contexte bzw. Objekte eines Naming Contexts (bind context).
	 *
	 * @param strName  Name des Context, für den die abhängigen Objekte/Child Contexte abgefragt werden sollen; das "@" wird vorangestellt
	 * @return Name service binding informations of a given context
	 */
	public String[] getContextContent(String strName) {
		
        NamingContextExt 	ncContext;
		
		// Context-Objekt auflösen
		strName = "@"+strName;
		try {
			// narrow throws BAD_PARAM (a SystemException) if the name is bound to a non-context
			// object; that is not caught here.
			ncContext = NamingContextExtHelper.narrow(resolveName(strName));
		} catch (OrbConnectionException e) {
			return new String[0];
		}

		// Liste erzeugen
		m_alBinding.clear();
		getContextBindings(ncContext);
		
		// Entries zurückgeben
		String[] strarr = new String[m_alBinding.size()];
		for (int i=0; i<m_alBinding.size(); i++)
			strarr[i] = m_alBinding.get(i).toString();
		return strarr;
	}
	

	/**
	 * Maps "strName/id" of each binding in the context to its binding type value (0 for an object,
	 * 1 for a context). Unresolvable names give an empty map.
	 */
	public Map<String, Integer> getContextMap(String strName) {		
		Map<String, Integer> 		mpBindings;
		BindingIterator 		bi = null;
		NamingContextExt 	ncContext;
		Binding[] 			blTemp;
		BindingIteratorHolder 	bih;
		BindingListHolder 	blh;
		int 				iChunkSize = 100;
		
		mpBindings = new HashMap<String, Integer>();
		try {
			// Resolved directly from the root: neither the name prefix nor "@" handling applies
			// here.
			ncContext = NamingContextExtHelper.narrow(m_nceNsRoot.resolve_str(strName));
		} catch (NotFound e) {
			return mpBindings;
		} catch (CannotProceed e) {
			return mpBindings;
		} catch (InvalidName e) {
			return mpBindings;
		}
		
		bih = new BindingIteratorHolder();
		blTemp = new Binding[iChunkSize];
		blh = new BindingListHolder(blTemp);
		// list returns at most iChunkSize bindings in blh; any remainder is only reachable through
		// the iterator in bih.
		ncContext.list(iChunkSize, blh, bih);
		
		// Durchlauf durch die erste Binding List (höchstens iChunkSize Einträge)
		String strPrefix = strName.equals("")?strName:strName+"/";
		putBindings(mpBindings, strPrefix, blh);
		
		// Weitere Einträge über den BindingIterator
		if (bih.value != null) {
			bi = bih.value;
			boolean bMore;
			do {
				// next_n returns false once no bindings remain; putBindings on that empty list
				// adds nothing.
				bMore = bi.next_n(iChunkSize, blh);
				putBindings(mpBindings, strPrefix, blh);
			} while (bMore);
		}
		
		return mpBindings;
	}
	

	/**
	 * Liefert die Namen aller Server Contexte.
	 * 
	 * @return Namen der Einträge im Root Context
	 */
	public String[] getAllServerContexts() {
		String[] 		astr;
		NamingContextExt 	ncContext;
		
		// Liste erzeugen
		m_alBinding.clear();
		// Lists the root directly, so the name prefix has no effect on the result.
		ncContext = m_nceNsRoot;
		getContextBindings(ncContext);
		
		// Entries zurückgeben
		astr = new String[m_alBinding.size()];
		for (int i=0; i<m_alBinding.size(); i++)
			astr[i] = m_alBinding.get(i).toString();
		return astr;
	}

	
	/**
	 * Prüft, ob ein Object aktiv ist.
	 * Ist der Parameter <code>null</code>, wird <code>false</code> geliefert.
	 * 
	 * @param strName	Name des Objects
	 */
	public boolean isObjectActive(String strName) {
		boolean 	bOn;
		org.omg.CORBA.Object 	obj;

		// Starts as "not active", so a name that does not resolve reports false.
		bOn = true;
		if (strName == null) return false;
		try {
			obj = resolveName(strName);
			// _non_existent is true when the referenced object no longer exists.
			if (obj != null) bOn = obj._non_existent();
		} catch (OrbConnectionException e) {
			// nix
		} catch (SystemException e) {
			// A communication failure counts as inactive.
			bOn = true;
		}
		return !bOn;
	}

	
	/**
	 * Sucht nach einem Objekt mit einem gegebenen x.500 Namen und liefert dieses zurück.
	 * In dem String muss das "/" als Separator verwendet werden. Der optionale
	 * Anwendungsnamensprefix wird nur verwendet, falls der Name nicht mit "@" beginnt.
	 * 
	 * @param strName  String mit dem Namen des Objects
	 * @return Object
	 */
	public org.omg.CORBA.Object resolveName(String strName)
	throws OrbConnectionException {
		org.omg.CORBA.Object 	obj;
		String 				strFullName; 
		boolean 			bNoPrefix;
		
		// Only a null name returns null; every other failure is thrown as OrbConnectionException.
		if (strName == null) return null;
		obj = null;
		
		try	{
			// falls das erste Zeichen '@' ist, wird der Prefix nicht verwendet
			bNoPrefix = strName.charAt(0) == '@';
			if (bNoPrefix)
				strName = strName.substring(1, strName.length());
			
			strFullName = stringToName(strName, !bNoPrefix);
			obj = m_nceNsRoot.resolve_str(strFullName);
			
		} catch (OrbConnectionException e) {
			// Rethrown unchanged so an ERR_INVALID_NAME from stringToName is not wrapped a second
			// time.
			throw e;
		} catch (Exception ex) {
			throw new OrbConnectionException("ERR_INVALID_NAME", m_con, ex, strName);
		}
		return obj;
	}
	

	/**
	 * Entfernt ein Objekt aus dem Naming Service. Ist der Parameter <code>null</code> oder leer, wird
	 * <code>false</code> zurückgegeben und kein Eintrag gelöscht.
	 *
	 * @param strName			Name without NS prefix (prefix is prepended unless the name starts with "@"), bind context separators are "/".
	 * @return true - Deletion successful
	 */
	public boolean removeEntry(String strName)
	throws InvalidName, NotFound, CannotProceed, OrbConnectionException {		
		NameComponent[] ncarrNC;
		boolean 		bPrefix;
		
		// Rejects null and "" before touching the name service; a bare "@" passes this check with
		// an empty name.
		if ((strName == null) || (strName.equals("")))
			return false;
		
		// falls das erste Zeichen '@' ist, wird der Prefix nicht verwendet
		bPrefix = !strName.startsWith("@");
		if (!bPrefix)
			strName = strName.substring(1, strName.length());
		// to_name turns the "/"-joined string into NameComponents; its InvalidName, like unbind's
		// NotFound and CannotProceed, reaches the caller.
		ncarrNC = m_nceNsRoot.to_name(stringToName(strName, bPrefix));
		m_nceNsRoot.unbind(ncarrNC);
		return true;
	}
	

	/**
     * Sets the global naming service name prefix for all accesses to the name service and the IBitProzess objects (default: empty).
     * @param strPrefix	Prefix string (e.g. Environment)
     * @return true if the prefix was set, false if it is null
     */
	public boolean setNamePrefix(String strPrefix) {
		// A null prefix keeps the current one unchanged.
		if (strPrefix != null) {
			if (strPrefix.compareTo(m_strNamePrefix) != 0)
				System.out.println("NS wrapper prefix changed from '" + m_strNamePrefix + "' to '" + strPrefix + "'");
			// The change is logged only when the text differs, but the field is replaced either
			// way.
			m_strNamePrefix = new String(strPrefix);
			return true;
		} else
			return false;
	}
    
    
    /**
     * Liefert den globalen Namensprefix, der für alle Zugriffe auf den Namensdienst verwendet wird.
     *
     * @return Aktueller Namensprefix
     */
	public String getNamePrefix() {
		return m_strNamePrefix;
	}
    
    
    /**
     * Liefert die Namen aller Objekte eines gegebenen Naming Contexts ohne Traversierung der Child Contexte.
     *
     * @param ncRoot  Context (bind context)
     */
    private void getContextBindings(NamingContext ncRoot) {
		Binding[] 				blTemp;
		BindingIterator 		bi = null;
		BindingIteratorHolder 	bih;
		BindingListHolder 		blh;
		int 					iTemp, iChunkSize = 100;
		boolean 				bTemp;
	    
		bih = new BindingIteratorHolder();
		blTemp = new Binding[iChunkSize];
		blh = new BindingListHolder(blTemp);
		// Same chunked listing as getContextMap: at most iChunkSize bindings here, the rest
		// through the iterator.
		ncRoot.list(iChunkSize, blh, bih);
		
		// Erste Binding List übernehmen, weitere Einträge liefert der BindingIterator.
		addBinding(blh);
		iTemp = 0;
		if (bih.value != null) {
			bi = bih.value;
			do {	// Iteration über den BindingIterator
				bTemp = bi.next_n(iChunkSize, blh);
				addBinding(blh);
			} while (bTemp);
		}
    }
    

    /**
     * Fügt die Namen der von <code>BindingIterator.next_n</code> oder <code>list</code>
     * gelieferten Bindings an die interne Liste von Zeichenfolgen an.
     * 
     * @param blh		Ergebnis von <code>next_n</code> oder <code>list</code>
     */
    private void addBinding(BindingListHolder blh) {
		Binding[] bl = blh.value;
		for (int j=0; j<bl.length; j++)
			m_alBinding.add(bl[j].binding_name[0].id);
    }
    
    /** Trägt die Bindings von <code>next_n</code> oder <code>list</code> mit ihrem Typ unter Präfix und Namen ein. */
    private static void putBindings(Map<String, Integer> mpBindings, String strPrefix, BindingListHolder blh) {
		for (Binding bin : blh.value)
			mpBindings.put(strPrefix+bin.binding_name[0].id, bin.binding_type.value());
    }
    
    
    /**
     * Erzeugt den vollständigen Namensstring zu einem übergebenen x.500 Bezeichner.
     *
     * @param strName	x.500 prefix name string
     * @param bPrefix	If <code>true</code> then global prefix is prepended.
     * @return Name components separated by the component separator
     */
    private String stringToName(String strName, boolean bPrefix)
    throws OrbConnectionException {
    	String strTemp;
    	// With bPrefix false the empty prefix is passed, so only strName is normalised.
    	strTemp = m_nswpParser.stringToName(bPrefix?m_strNamePrefix:"", strName);
    	if (strTemp == null)
    		throw new OrbConnectionException("ERR_INVALID_NAME");
        return strTemp;
    }
    
}
