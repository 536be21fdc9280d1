/*
 * Gathers a program's options from command-line arguments, one section of an INI property file,
 * environment variables starting with SQS_ or IT_, and a map of defaults into case-insensitive
 * maps, then answers lookups against them. StoreArguments must run first. It fills the process map
 * in priority order (command line, property file, environment, defaults), and each later source
 * only adds names that are still missing. Aliases are resolved when storing and looking up, so
 * several spellings reach one entry. Keys beginning with ORB are also copied into a map that
 * getORBParameterAsArray turns into "-name value" pairs, and the last constructed instance is
 * published statically for getFlag and getOptionValue.
 */
package de.cynotia.orbconnection;

import com.iona.corba.IT_Config.Configuration;
import com.iona.corba.IT_Config.ConfigurationHelper;
import com.iona.corba.IT_Config.ConfigurationPackage.TypeMismatch;

import de.cynotia.util.IniFile;

import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CORBA.StringHolder;
import org.omg.CORBA_2_3.ORB;

public class ArgumentManager {
	/**
	 * Name of the ORB initial reference that GetArgument resolves as its last fallback.
	 */
	private static final String itConfigurationName = "IT_Configuration";

	/*
	 * Abkuerzungen, die beim Umwandeln von Environment Variablen in Optionsnamen komplett in Grossbuchstaben gesetzt werden
	 */
	private static final String[] AbrevArray = new String[] { "db_", "nl_", "orb_", "ctx_", "api_", "dll_", "tssys", "pw", "tcs", "tpa", "sqs" };
	/**
	 * StoreArgument tests this with a case-sensitive startsWith, so only keys spelled with an
	 * uppercase ORB reach m_ORBArguments; StoreArguments also puts it in place of the IT_ prefix
	 * of environment names.
	 */
	private static final String orbPrefix = "ORB";

	/*
	 * der Singleton Schutz wird z.Z. nicht benötigt. Soll bei Bedarf aber nicht per se ausgeschlossen werden
	 */
	private static ArgumentManager s_Me = null;
	/**
	 * Static, so it is shared by all instances; it is set from the first stored "Debug" value and
	 * then enables the store traces.
	 */
	private static boolean s_debug = false;
	/**
	 * Makes sure only the first stored Debug value is ever evaluated.
	 */
	private static boolean s_done = false;

	/*
	 * Name des PropertyFiles
	 */
	private String mPropertyFileName = IniFile.GetDefaultProperties();

	/*
	 * Members zum Setzen und Verwalten der Parameter und Environment Elemente
	 */
	private Map<String, String> m_envp = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	/**
	 * GetDefaultMap hands out this map itself, so callers can fill it before StoreArguments;
	 * GetArgument with fromDefault also caches found values here.
	 */
	private Map<String, String> m_DefaultArguments = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	/**
	 * Holds the effective value per option; StoreArgument writes here unless fromDefault is set.
	 */
	private Map<String, String> m_ProcessArguments = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	/**
	 * Only command-line name/value pairs land here; options without a value, stored as "1", are
	 * not recorded.
	 */
	private Map<String, String> m_AllArguments = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	/**
	 * Receives a copy of every stored key starting with ORB, whether it went to the default map or
	 * the process map.
	 */
	private Map<String, String> m_ORBArguments = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	private Map<String, String> m_PropertyArguments = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	/**
	 * Keyed by the converted environment name, e.g. DBUser, not by the alias target.
	 */
	private Map<String, String> m_EnvArguments = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	/**
	 * Maps an alias to its canonical name; because of the comparator, "ws" finds "Workspace" as
	 * well.
	 */
	private Map<String, String> m_AliasList = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

	private ORB m_Orb = null;
	private String mClientName = "AdminClient";

	/**
	 * Passing nulls keeps the default property file and the client name "AdminClient".
	 */
	public ArgumentManager(ORB orb) {
		this(null, null, orb);
	}

	/**
	 * Each construction registers the new instance as the static one, replacing any earlier
	 * instance.
	 */
	public ArgumentManager(String mPropertyFileName, String mClientName, ORB orb) {
		if (mPropertyFileName != null) {
			this.mPropertyFileName = mPropertyFileName;
		}

		if (mClientName != null) {
			this.mClientName = mClientName;
		}

		setOrb(orb);

		InitAliasMap();

		set(this);
	}

	/**
	 * @return the s_Me
	 */
	public static ArgumentManager get() {
		return s_Me;
	}

	/**
	 * @param s_Me
	 *            the s_Me to set
	 */
	public static void set(ArgumentManager s_Me) {
		// Passing null clears the static instance, after which getFlag and getOptionValue return
		// their defaults.
		ArgumentManager.s_Me = s_Me;
	}

	public void setPropertyFileName(String mPropertyFileName) {
		this.mPropertyFileName = mPropertyFileName;
	}

	/**
	 * @return the mPropertyFileName
	 */
	public String getPropertyFileName() {
		return mPropertyFileName;
	}

	/**
	 * Marker that prepareArgumentValue puts in place of spaces and that StoreArgument turns back
	 * into spaces.
	 */
	public static String BlankPattern() {
		return "@#blank#@";
	}

	public static char OptionPrefix() {
		return '-';
	}

	public static String prepareArgumentValue(String Value, boolean BlanksToPattern) {
		String s_c = OptionPrefix() + "";

		String S = Value;

		// ein Wert, der wie eine Option beginnt, wird durch Verdoppeln des Prefix 'escaped'
		if (S.startsWith(s_c)) {
			S = s_c + S;
		}

		if (S.indexOf(' ') >= 0) {
			if (BlanksToPattern) {
				S = S.replaceAll(" ", BlankPattern());
			}
			S = '"' + S + '"';
		}

		return S;
	}

	private char EnvDelim() {
		return '_';
	}

	/**
	 * Environment names must start with one of these, compared case-sensitively, to be imported.
	 */
	private String[] EnvPrefix() {
		String[] a = { "SQS_", "IT_" };

		return a;
	}

	private void InitAliasMap() {
		m_AliasList.put("ITConfigDir", "ORBconfig_dir");

		m_AliasList.put("NLConfigDir", "ConfigDir");

		m_AliasList.put("ConfigDomainsDir", "ORBconfig_domains_dir");

		m_AliasList.put("DomainName", "ORBdomain_name");

		m_AliasList.put("CORBADOMAIN", "ORBdomain_name");
		m_AliasList.put("DOMAIN", "ORBdomain_name");

		m_AliasList.put("ProductDir", "ORBproduct_dir");
		m_AliasList.put("ITLicenseFile", "ORBlicense_file");

		m_AliasList.put("DBServer", "DBHost");

		m_AliasList.put("Context", "ServerContext");

		m_AliasList.put("WS", "Workspace");

		m_AliasList.put("UserName", "User");
		m_AliasList.put("PW", "Password");
	}

	private String GetParamFromAlias(String Param) {
		if (m_AliasList.containsKey(Param)) {
			return m_AliasList.get(Param);
		}
		return Param;
	}

	/**
	 * Only the chosen map is checked; environment values not yet cached and the ORB configuration
	 * are not consulted.
	 */
	public boolean ExistArgument(String Param, boolean fromDefault) {
		Param = GetParamFromAlias(Param);

		if (fromDefault) {
			return (m_DefaultArguments.containsKey(Param));
		} else {
			return (m_ProcessArguments.containsKey(Param));
		}
	}

	public String GetArgument(String Param) {
		return (GetArgument(Param, false));
	}

	/**
	 * Lookup order is the chosen map, then the environment map, then the ORB's IT_Configuration. A
	 * value found in either fallback is cached into the chosen map through StoreArgument, so later
	 * ExistArgument calls see it. Returns null if nothing is found. Resolve and type errors are
	 * only printed.
	 */
	public String GetArgument(String In_Param, boolean fromDefault) {
		String S = null;

		String Param = GetParamFromAlias(In_Param);

		if (fromDefault) {
			S = m_DefaultArguments.get(Param);
		} else {
			S = m_ProcessArguments.get(Param);
		}

		if (S == null) {
			S = m_EnvArguments.get(Param);

			if (S == null) {
				// zuletzt in der ORB Konfiguration nachsehen
				try {
					if (m_Orb != null) {
						Configuration config = null;

						// Resolved again on every call that reaches this point; the result is not
						// kept.
						org.omg.CORBA.Object objRef = m_Orb.resolve_initial_references(itConfigurationName);

						config = ConfigurationHelper.narrow(objRef);

						if (config != null) {
							StringHolder StringHolder_value = new StringHolder("");

							if (config.get_string(Param, StringHolder_value)) {
								S = StringHolder_value.value;
								StoreArgument(Param, S, fromDefault);
								return S;
							}
						}
					}
				} catch (InvalidName e) {
					System.err.println("Could not resolve IOR reference for '" + e.getLocalizedMessage() + "' ('InvalidName' exception)");
				} catch (TypeMismatch e) {
					System.err.println("'" + e.getLocalizedMessage() + "' exception in " + itConfigurationName + "::get_string() for option '" + In_Param + "'");
				}
			} else {
				StoreArgument(Param, S, fromDefault);
			}
		}

		return S;
	}

	/**
	 * Alternate replaces only null; an empty value is returned as it is.
	 */
	public String GetArgument(String Param, String Alternate) {
		String S = GetArgument(Param, false);
		return (S == null ? Alternate : S);
	}

	/**
	 * A missing option gives false, while an option present with an empty value gives true.
	 */
	public boolean GetArgumentAsFlag(String Param) {
		return (isValueTrue(GetArgument(Param)));
	}

	/**
	 * Empty or unparsable values give Default, e.g. "12x" yields Default and "42" yields 42.
	 */
	public long GetArgumentAsNumber(long Default, String Param) {
		Long N = Default;
		String S = GetArgument(Param, false);

		if (S != null && S.length() > 0) {
			try {
				N = Long.parseLong(S);
			} catch (NumberFormatException e) {
				// S = Parameter unleserlich
				N = Default;
			}
		}

		return N;
	}

	/**
	 * Parses as float despite the method name; bad input falls back to Default as above.
	 */
	public float GetArgumentAsDouble(float Default, String Param) {
		float N = Default;
		String S = GetArgument(Param, false);

		if (S != null && S.length() > 0) {
			try {
				N = Float.parseFloat(S);
			} catch (NumberFormatException e) {
				N = Default;
			}
		}

		return N;
	}

	public Map<String, String> GetDefaultMap() {
		return m_DefaultArguments;
	}

	/**
	 * An unset variable yields an empty string, never null.
	 */
	public String GetEnv(String Param) {
		if (System.getenv(Param) != null) {
			return (System.getenv(Param));
		}
		return "";
	}

	public Map<String, String> GetEnvMap() {
		return m_envp;
	}

	public String[] getORBParameterAsArray() {
		if (m_ORBArguments == null) {
			return null;
		}

		// Two slots per entry and no trailing null, e.g. {ORBa=1, ORBb=2} gives {"-ORBa", "1",
		// "-ORBb", "2"}.
		String[] a = new String[2 * m_ORBArguments.size()];

		// das Format aus der ORB-Doku:
		// arg = { "-URI", "relURI", "-IOR", "relIOR", "-CHILD", "IA=127.0.0.1:P=2203", "-REMOTE", "IA=127.0.0.1:P=2203", null };
		//
		// wäre das entsprechende Map Iterieren mit den Elementen (Beispiele)
		// Key = 'URI', Value = 'relURI',
		// Key = 'IOR', Value = 'relIOR',
		// Key = 'CHILD', Value = 'IA=127.0.0.1:P=2203',
		// Key = 'REMOTE', Value = 'IA=127.0.0.1:P=2203',

		int i = 0;
		Set<Entry<String, String>> entrySet = m_ORBArguments.entrySet();
		Iterator<Entry<String, String>> iter;
		Entry<String, String> entry;
		// i advances twice per entry, once inside a[i++] and once here, so key and value land in
		// adjacent slots.
		for (iter = entrySet.iterator(); iter.hasNext(); i++) {
			entry = iter.next();

			a[i++] = OptionPrefix() + entry.getKey();
			a[i] = entry.getValue();
		}

		return a;
	}

	/*
	 * sobald bei buff der Prefix erkannt wird, der 'escaped' worden sein und ein weiteres Zeichen in Folge haben sollten, wird das 'escaped' Zeichen (1) entfernt
	 */
	private boolean isOption(StringBuffer buff, char Prefix) {
		// "-x" is an option. "--x" has one prefix removed in place, becomes "-x" and counts as a
		// value. A lone "-" or an empty buffer also counts as a value.
		if (buff != null && buff.length() > 0 && buff.charAt(0) == Prefix) {
			if (buff.length() > 1) {
				if (buff.charAt(1) != Prefix) {
					return true;
				} else {
					buff.deleteCharAt(1);
				}
			}
		}
		return false;
	}

	// Wandelt z.B. einen Environment Namen wie 'DB_USER' in den Optionsnamen 'DBUser' um; 'ORB' Namen behalten ihre Schreibweise ausser dem Prefix
	private String modifyOption(String Param, String[] aStringIn) {
		// Case-insensitive prefix test. Example: environment IT_CONFIG_DIR arrives as
		// ORBCONFIG_DIR, is lowercased, and gets its prefix restored to ORBconfig_dir, which is
		// the alias target of ITConfigDir.
		boolean P = "ORB".length() <= Param.length() && ("ORB".equalsIgnoreCase(Param.substring(0, "ORB".length())));
		StringBuffer S = new StringBuffer(Param.toLowerCase());

		// Sobald ein ORB Prefix erkannt wurde, wird nur der Prefix angepasst
		if (P) {
			S.replace(0, "ORB".length(), "ORB");
		} else {
			// aStringIn wird z.Z. nur beim Parsen von Umgebungsvariablen übergeben. Wir ersetzen dann wie folgt...
			if (S.length() > 0) {
				if (aStringIn != null) {
					// Example SQS_DB_USER: "db_user" has "db_" uppercased to "DB_user", and the
					// loop below then yields "DBUser". The loop ends because the uppercased text
					// no longer matches.
					for (String AbbrevIn : aStringIn) {
						String AbbrevOut = AbbrevIn.toUpperCase();

						int Pos = S.indexOf(AbbrevIn);

						while (Pos >= 0) {
							S.replace(Pos, Pos + AbbrevIn.length(), AbbrevOut);
							Pos = S.indexOf(AbbrevIn);
						}
					}
				}

				// aus DB_USER EnvParam sollte dann nicht DbUser werden....
				boolean raiseNext = true;

				// The first character is always uppercased. Each underscore is deleted and the
				// character that follows it is uppercased. The inner while handles consecutive
				// underscores, and a trailing underscore is dropped without raising anything.
				for (int i = 0; i < S.length(); i++) {
					while (S.charAt(i) == EnvDelim()) {
						raiseNext = true;
						S.deleteCharAt(i);
						if (i >= S.length()) {
							raiseNext = false;
							break;
						}
					}
					if (raiseNext) {
						raiseNext = false;
						S.setCharAt(i, Character.toUpperCase(S.charAt(i)));
					}
				}
			}
		}

		return (S.toString());
	}

	/**
	 * No alias resolution here, so callers must pass canonical names.
	 */
	public boolean RemoveArgument(String Param, boolean fromDefault) {
		String S;
		if (fromDefault) {
			S = m_DefaultArguments.remove(Param);
		} else {
			S = m_ProcessArguments.remove(Param);
		}
		return (S != null);
	}

	public void setOrb(ORB orb) {
		// A different ORB only triggers a notice; null is accepted and disables the ORB fallback.
		if (m_Orb != null && m_Orb != orb) {
			System.out.println("ArgumentManager get new ORB reference!");
		}
		m_Orb = orb;
	}

	/**
	 * Column width comes from process and default keys only, plus 2. With a longest key of 8,
	 * values start at column 10, and longer keys in the other maps get no padding.
	 */
	public String ShowAllArguments() {
		String S = "";
		String sDelimit = "" + '\n';
		long MaxLength = 0;

		for (String KeyOld : m_ProcessArguments.keySet()) {
			MaxLength = Math.max(KeyOld.length(), MaxLength);
		}

		for (String KeyOld : m_DefaultArguments.keySet()) {
			MaxLength = Math.max(KeyOld.length(), MaxLength);
		}

		MaxLength += 2;

		S = "Liste der aktuellen Parameter:" + sDelimit;
		S = S + StreamMap(m_ProcessArguments, MaxLength);

		S = S + sDelimit + sDelimit + "Liste aller geparsten Übergabeparameter:" + sDelimit;
		S = S + StreamMap(m_AllArguments, MaxLength);

		S = S + sDelimit + "Liste der geparsten ORB Parameter:" + sDelimit;
		S = S + StreamMap(m_ORBArguments, MaxLength);

		S = S + sDelimit + sDelimit + "Liste der geparsten Environment Variablen:" + sDelimit;
		S = S + StreamMap(m_EnvArguments, MaxLength);

		S = S + sDelimit + sDelimit + "Liste der Default Parameter:" + sDelimit;
		S = S + StreamMap(m_DefaultArguments, MaxLength);

		return S;
	}

	private void StoreArgument(String Key, String Value) {
		StoreArgument(Key, Value, false);
	}

	private void StoreArgument(String Key, String Value, boolean fromDefault) {
		String K = Key;

		// Exactly one leading prefix is removed, so "-Host" is stored as "Host".
		if (K.startsWith(Character.toString(OptionPrefix()))) {
			K = K.substring(K.indexOf(OptionPrefix()) + 1);
		}

		K = GetParamFromAlias(K);

		if (s_done == false && K.equalsIgnoreCase("Debug")) {
			s_done = true;
			s_debug = isValueTrue(Value);
		}

		// The old entry is removed first because a case-insensitive TreeMap put would keep the old
		// key spelling; this way the new spelling is stored.
		if (ExistArgument(K, fromDefault)) {
			RemoveArgument(K, fromDefault);
		}

		StringBuffer S = new StringBuffer(Value);
		int Pos = S.indexOf(BlankPattern());

		// Every blank marker from prepareArgumentValue is turned back into a real space.
		while (Pos >= 0) {
			S.replace(Pos, Pos + BlankPattern().length(), " ");
			Pos = S.indexOf(BlankPattern());
		}

		if (s_debug) {
			System.out.println("Store in " + (fromDefault ? "Default" : "Process") + " Map: '" + K + "', '" + S.toString() + "'");
		}

		if (fromDefault) {
			m_DefaultArguments.put(K, S.toString());
		} else {
			m_ProcessArguments.put(K, S.toString());
		}

		if (K.startsWith(orbPrefix)) {
			if (s_debug) {
				System.out.println("Store Env Variable in ORB Map: '" + K + "', '" + S.toString() + "'");
			}
			// Later overwrites replace the value here too, but removals from the other maps never
			// remove it here.
			m_ORBArguments.put(K, S.toString());
		}
	}

	private boolean isValueTrue(String Value) {
		boolean b = false;

		if (Value == null) {
			b = false;
		} else {
			// Only these words count as true, case-insensitively, and the empty string counts as
			// true. For example "true" or "false" yield false, while "Ja" yields true.
			b = (Value.equalsIgnoreCase("")
				|| Value.equalsIgnoreCase("1")
				|| Value.equalsIgnoreCase("y")
				|| Value.equalsIgnoreCase("j")
				|| Value.equalsIgnoreCase("yes")
				|| Value.equalsIgnoreCase("ja")
				|| Value.equalsIgnoreCase("on")
				|| Value.equalsIgnoreCase("an"));
		}

		return b;
	}

	/**
	 * Returns the size of the process map. Example: {"-Debug", "-Host", "srv", "x"} stores Debug=1
	 * and Host=srv, and "x" is reported as unassignable.
	 */
	public int StoreArguments(String[] args) {
		System.out.println("Read all parameter and arguments...");

		String[] a = EnvPrefix();
		StringBuffer sb;
		String e = "";
		Map<String, String> m = null;
		String Param = "";

		for (int i = 0; args != null && i < args.length; i++) {
			// A fresh buffer is needed per argument because isOption may delete a character from
			// it.
			sb = new StringBuffer(0);
			sb.setLength(0);

			sb.insert(0, args[i]);
			if (s_debug) {
				System.out.println(i + ". argument: " + "'" + args[i] + "'");
			}

			if (isOption(sb, OptionPrefix())) {
				// eine Option ohne Wert gilt als gesetzt
				if (Param.length() > 0) {
					StoreArgument(Param, "1");
				}

				Param = sb.substring(1);
			}
			else {
				e = sb.toString();
				if (Param.length() > 0) {
					StoreArgument(Param, e);
					m_AllArguments.put(Param, e);
				} else {
					System.err.println("Parameter '" + e + "' kann nicht zugeordnet werden und wird somit nicht berücksichtigt.");
				}

				Param = "";
			}
		}

		// A final option without a value is still stored as "1".
		if (Param.length() > 0) {
			StoreArgument(Param, "1");
		}

		// Reads the section named by mClientName; property values win over environment ones
		// because the environment pass skips existing names.
		m_PropertyArguments = IniFile.getPropertyFile(getPropertyFileName()).getAllValues(mClientName);

		for (Iterator<String> iter = m_PropertyArguments.keySet().iterator(); iter.hasNext();) {
			e = iter.next();
			if (!ExistArgument(e, false)) {
				StoreArgument(e, m_PropertyArguments.get(e));
			}
		}

		m = System.getenv();

		for (String s : m.keySet()) {
			for (int x = 0; x < a.length; x++) {
				if (s.startsWith(a[x])) {
					String S = m.get(s);
					String abbrev = a[x];
					if (abbrev.equalsIgnoreCase("IT_")) {
						s = s.replace(a[x], orbPrefix);

						abbrev = modifyOption(s, null);
					} else {
						abbrev = s.substring(a[x].length());
						abbrev = modifyOption(abbrev, AbrevArray);
					}

					if (!ExistArgument(abbrev, false)) {
						// The environment value also displaces a default entry under that name, so
						// default-map lookups stop seeing it.
						if (ExistArgument(abbrev, true)) {
							RemoveArgument(abbrev, true);
						}

						StoreArgument(abbrev, S);
						m_EnvArguments.put(abbrev, S);
					}
				}
			}
		}

		// Defaults are applied last and only for names still missing from the process map.
		for (String key : m_DefaultArguments.keySet()) {
			e = key;
			if (!ExistArgument(e, false)) {
				StoreArgument(e, m_DefaultArguments.get(e));
			}
		}

		System.out.println(m_ProcessArguments.size() + " parameter and arguments found.");

		return m_ProcessArguments.size();
	}

	/**
	 * Each key is padded with spaces to MaxLen before its value; entries are joined by newlines,
	 * with none after the last.
	 */
	private String StreamMap(Map<String, String> m, long MaxLen) {
		String sDelimit = "" + '\n';
		String S = "";
		String K;
		String V;

		for (String key : m.keySet()) {
			K = key;
			V = m.get(K);

			if (S.length() > 0) {
				S += sDelimit;
			}
			S += K;
			int i = K.length();

			// Key length 3 with MaxLen 10 adds 7 spaces.
			while (i++ < MaxLen) {
				S += " ";
			}
			S += V;
		}

		return S;
	}

	/**
	 * Encodes a test string with every available charset and prints the bytes, a default-charset
	 * reading and the round trip. Charsets throwing NullPointerException or
	 * UnsupportedOperationException are counted and listed.
	 */
	public static void CharSetTest() {
		String TestString = "123asdÖÄÜß%&/§$"; // this is my test string
		String name;

		int i = 0;

		int f = 0;
		String fName;
		Vector<String> ff = new Vector<String>();

		{
			Map<String, Charset> c;
			c = Charset.availableCharsets();

			for (Iterator<Charset> ci = c.values().iterator(); ci.hasNext();) {
				Charset charset = ci.next();
				name = charset.name();
				i++;

				try {
					System.out.println(name + ": ");

					ByteBuffer bb = charset.encode(TestString);
					System.out.println("\tBytes : " + Arrays.toString(bb.array()));
					System.out.println("\tString: " + new String(bb.array()));
					System.out.println("\tZurück: " + charset.decode(bb).toString());
				} catch (NullPointerException e) {
					f++;
					ff.add(name);
					System.out.println(e.getLocalizedMessage());
				} catch (UnsupportedOperationException e) {
					f++;
					ff.add(name);
					System.out.println(e.getLocalizedMessage());
				}
			}
		}

		System.out.println("Das waren insgesamt " + i + " Character Sets" + (f > 0 ? ", davon " + f + " fehlerhaft:" : "!"));
		for (Iterator<String> ci = ff.iterator(); ci.hasNext();) {
			fName = ci.next();
			System.out.println("\t" + fName);
		}

		try { // to show some character on my screen
			System.out.println("ÖÄÜß!§$%&/()=");
			// Replaces System.out for the whole process with an autoflushing cp850 stream, which
			// stays in effect after this method returns.
			System.setOut(new PrintStream(System.out, true, "cp850"));
			String s2 = "ÖÄÜß!§$%&/()=";
			System.out.println(s2);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
	}

	public boolean hasORB() {
		return (m_Orb != null);
	}

	/**
	 * Uses ExistArgument on the process map only, so environment values not yet cached and ORB
	 * configuration values fall back to defaultValue. An option present but empty yields true.
	 */
	public static boolean getFlag(String option, boolean defaultValue) {
		boolean result;

		if (get() != null) {
			if (get().ExistArgument(option, false)) {
				result = get().GetArgumentAsFlag(option);
			} else {
				// aus Vorgabe übernehmen
				result = defaultValue;
			}
		} else {
			result = defaultValue;
		}

		return result;
	}

	/**
	 * As in getFlag, only options already in the process map are read; anything else yields
	 * defaultValue.
	 */
	public static String getOptionValue(String option, String defaultValue) {
		String result;

		if (get() != null) {
			if (get().ExistArgument(option, false)) {
				result = get().GetArgument(option);
			} else {
				result = defaultValue;
			}
		} else {
			result = defaultValue;
		}

		return result;
	}

}
