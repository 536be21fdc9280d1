package de.cynotia.util;

import java.util.Locale;

import javax.swing.JFrame;

/**
 * Holds the locale chosen at start and the main frame, for classes that have
 * no reference to the application.
 */
public class LocaleGlobal {

	private static String language = Locale.getDefault().getLanguage();

	private static String country = Locale.getDefault().getCountry();

	private static JFrame frame = null;

	public static void setLanguage(String pLanguage) {
		language = (pLanguage == null) ? "" : pLanguage;
	}

	public static void setCountry(String pCountry) {
		country = (pCountry == null) ? "" : pCountry;
	}

	public static void setFrame(JFrame pFrame) {
		frame = pFrame;
	}

	/**
	 * @return the main frame as owner of dialogs; null before it is set
	 */
	public static JFrame getFrame() {
		return frame;
	}

	/**
	 * @return the locale of the set language and country (at first the default
	 *         locale)
	 */
	public static Locale getLocale() {
		return new Locale(language, country);
	}
}
