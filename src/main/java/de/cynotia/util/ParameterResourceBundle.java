package de.cynotia.util;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Extends java Resourcebundle-class with the possibility for inserting
 * parameters into resourcevalues
 * 
 */
public class ParameterResourceBundle {

	/**
	 * Stays null if every load fails. getString then throws NullPointerException, because only
	 * MissingResourceException is caught.
	 */
	ResourceBundle	bundle	= null;

	public ResourceBundle getResourceBundle() {
		return bundle;
	}

	/**
	 * Stores the result in the field as a side effect. On failure the field keeps its earlier
	 * value, which is null in the constructors.
	 */
	ResourceBundle getResourceBundle(final String baseName) {
		try {
			bundle = ResourceBundle.getBundle(baseName);
		} catch (java.util.MissingResourceException e1) {
			System.err.println("Resource bundle '" + baseName + "' not found! Try default for language '"
					+ Locale.ENGLISH.getISO3Language() + "'...");
		}
		return bundle;
	}

	/**
	 * Tries to load the resource bundle file with the name baseName. If this
	 * file could not be found it tries to load baseName_
	 * Locale.getDefault().getISO3Language()<br>
	 * If the default not shall be the current locale language the other
	 * constructor with the baseName and {@link Locale} parameter must be used
	 * 
	 * @param baseName
	 * 
	 */
	public ParameterResourceBundle(final String baseName) {
		if (getResourceBundle(baseName) == null) {
			// Replaces a trailing three-letter suffix with the English ISO3 code, e.g. "msg_deu"
			// becomes "msg_eng".
			getResourceBundle(baseName.replaceAll("_[a-z]{3}$", "") + "_" + Locale.ENGLISH.getISO3Language());
		}
	}

	/**
	 * Tries to load resource bundle file with fully qualified name baseName_
	 * <b>locale</b> parameter. If these file could not be found it tries to
	 * load the default <b>locale</b> baseName file<br>
	 * 
	 * @param baseName
	 * @param locale
	 * 
	 */
	public ParameterResourceBundle(final String baseName, final Locale locale) {
		// Bundle names carry ISO3 codes, e.g. "msg" with a German locale becomes "msg_deu". If
		// that fails, the default locale's code is tried.
		if (getResourceBundle(baseName + "_" + locale.getISO3Language()) == null) {
			getResourceBundle(baseName + "_" + Locale.getDefault().getISO3Language());
		}
	}

	/**
	 * Tries to load resource bundle file from class loader with fully qualified
	 * name baseName_<b>locale</b> parameter.<br>
	 * If these file could not be found it tries to load the default baseName
	 * file for the current system language. If this also fails it tries to load
	 * the default English baseName file
	 * 
	 * @param baseName
	 * @param locale
	 * @param classLoader
	 * 
	 */
	public ParameterResourceBundle(final String baseName, final Locale locale, final ClassLoader classLoader) {
		try {
			bundle = ResourceBundle.getBundle(baseName, locale, classLoader);
		} catch (java.util.MissingResourceException e1) {
			System.err.println("Resource bundle '" + baseName + "' (" + locale.getISO3Language()
					+ ") not found! Try default for language '" + Locale.ENGLISH.getISO3Language() + "'...");

			// If the English bundle is also missing, MissingResourceException leaves the
			// constructor.
			bundle = ResourceBundle.getBundle(baseName, Locale.ENGLISH, classLoader);
		}
	}

	/**
	 * Delegates to the embedded resource bundle.
	 * 
	 * @param key
	 * @return resource value, or the key if value couldn't be found
	 */
	public String getString(final String key) {
		try {
			return bundle.getString(key);
		} catch (java.util.MissingResourceException e1) {
			return key;
		}
	}

	/**
	 * Inserting parameters into the value
	 * 
	 * @param key
	 * @param parameter
	 */
	public String getString(final String key, final Object... parameter) {
		String s = getString(key);
		s = (s == null) ? "" : s;
		for (int i = 0; i < parameter.length; i++) {
			String p = (parameter[i] == null) ? null : parameter[i].toString();
			p = (p == null) ? "" : p;
			// Escapes '\' and '$' so replaceAll inserts the parameter literally, e.g. a parameter
			// "$5" stays "$5".
			p = p.replaceAll("\\\\", "\\\\\\\\").replaceAll("[\\$]", "\\\\\\$");
			// Placeholders are '$' followed by the index. "$1" also matches the front of "$10", so
			// two-digit indexes are not kept apart.
			s = s.replaceAll("\\$" + i, p);
		}
		return s;
	}

	public String getParent(final String key) {
		try {
			// "a.b.c" gives "a.b". A key without '.' makes substring throw, which gives "".
			return key.substring(0, key.lastIndexOf("."));
		} catch (Exception e) {
			return "";
		}

	}

	/**
	 * A missing parent key returns the parent key text itself, because getString falls back to the
	 * key.
	 */
	public String getParentMessage(final String key) {
		try {
			return getString(getParent(key));
		} catch (Exception e) {
			return "";
		}
	}
}
