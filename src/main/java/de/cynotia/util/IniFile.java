package de.cynotia.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A properties file with sections:
 * 
 * <pre>
 * [section]
 * key=value
 * </pre>
 * 
 * Lines starting with ';' or '#' are comments. Values set with
 * {@link #setValue(String, String, String)} are written back to the file at
 * once.
 */
public class IniFile {

	private static final Map<String, IniFile> files = new HashMap<String, IniFile>();

	/** the file this one is written to, null if read from a stream */
	private String fileName = null;

	/**
	 * Insertion order keeps sections and keys in file order when the file is written back.
	 */
	private final Map<String, Map<String, String>> sections = new LinkedHashMap<String, Map<String, String>>();

	/**
	 * @return the name of the default properties file (in the working
	 *         directory)
	 */
	public static String GetDefaultProperties() {
		return "AdminClient.ini";
	}

	/**
	 * Reads the file.
	 * 
	 * @param file
	 * @throws IOException
	 *             if the file does not exist or cannot be read
	 */
	public IniFile(String file) throws IOException {
		fileName = file;
		read(new FileInputStream(file));
	}

	private IniFile() {
		getSection("");
	}

	private void read(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		try {
			// Keys before the first section header go to the unnamed section "".
			Map<String, String> section = getSection("");
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				// The text is split at the first '=', so "a=b=c" gives key "a" and value "b=c".
				// Lines without '=' or starting with '=' are skipped, and a later duplicate key
				// overwrites the earlier one.
				int cutpos = line.indexOf("=");
				if (line.startsWith("[") && line.endsWith("]"))
					section = getSection(line.substring(1, line.length() - 1).trim());
				else if (cutpos > 0 && !line.startsWith(";") && !line.startsWith("#"))
					section.put(line.substring(0, cutpos).trim(), line.substring(cutpos + 1).trim());
			}
		} finally {
			reader.close();
		}
	}

	/**
	 * @return the shared default properties file
	 */
	public static IniFile getPropertyFile() {
		return getPropertyFile(GetDefaultProperties());
	}

	/**
	 * @param file
	 * @return the shared properties file of that name; empty if it does not
	 *         exist yet or cannot be read
	 */
	public static synchronized IniFile getPropertyFile(String file) {
		IniFile iniFile = files.get(file);
		if (iniFile == null) {
			try {
				iniFile = new IniFile(file);
			} catch (IOException e) {
				// A missing file is silent and other read errors are logged; either way an empty
				// instance with this name is used, and the first setValue creates the file.
				if (!(e instanceof FileNotFoundException))
					System.err.println("Cannot read properties file '" + file + "': " + e.getMessage());
				iniFile = new IniFile();
				iniFile.fileName = file;
			}
			// Cached even when empty, so the file is not read again for this name.
			files.put(file, iniFile);
		}
		return iniFile;
	}

	/**
	 * @param in
	 *            read-only properties (e.g. from the class path); null for the
	 *            default properties file
	 * @return the properties read from the stream
	 * @throws IOException
	 */
	public static IniFile getPropertyFile(InputStream in) throws IOException {
		if (in == null)
			return getPropertyFile();
		// Not cached and without a file name, so setValue changes only memory.
		IniFile iniFile = new IniFile();
		iniFile.read(in);
		return iniFile;
	}

	private Map<String, String> getSection(String section) {
		Map<String, String> map = sections.get(section);
		if (map == null) {
			map = new LinkedHashMap<String, String>();
			sections.put(section, map);
		}
		return map;
	}

	public synchronized String getValue(String section, String key, String def) {
		Map<String, String> map = sections.get(section);
		String value = (map == null) ? null : map.get(key);
		return (value == null) ? def : value;
	}

	/**
	 * Sets the value and writes the file.
	 */
	public synchronized void setValue(String section, String key, String value) {
		// Rewrites the whole file from memory; comments and skipped lines of the original file are
		// lost.
		getSection(section).put(key, value);
		if (fileName == null)
			return;
		try {
			PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(fileName),
					StandardCharsets.UTF_8));
			for (Map.Entry<String, Map<String, String>> s : sections.entrySet()) {
				// The unnamed section is always the first in the map and is written without a
				// header.
				if (s.getKey().length() > 0)
					writer.println("[" + s.getKey() + "]");
				for (Map.Entry<String, String> e : s.getValue().entrySet())
					writer.println(e.getKey() + "=" + e.getValue());
			}
			writer.close();
			// PrintWriter does not throw on write errors; checkError is the only way to see them.
			if (writer.checkError())
				System.err.println("Cannot write properties file '" + fileName + "'");
		} catch (IOException e) {
			System.err.println("Cannot write properties file '" + fileName + "': " + e.getMessage());
		}
	}

	/**
	 * @return a copy of all key-value pairs of the section (empty if there is
	 *         none)
	 */
	public synchronized Map<String, String> getAllValues(String section) {
		Map<String, String> map = sections.get(section);
		// A copy: changing it affects neither this object nor the file.
		return (map == null) ? new HashMap<String, String>() : new LinkedHashMap<String, String>(map);
	}
}
