package de.cynotia.util;

import java.util.Comparator;

/**
 * The StringComparatorLexicoIgnoringCase class extends the interface Comparator 
 * for a coparison of Objects,
 * the Object will be casted to a String before they are compared lexikographic 
 * without taking care
 * about capital or small letters.
 * 
 * see Comparator for further informations.
 */
public class StringComparatorLexicoIgnoringCase implements Comparator<Object> {

    public int compare(Object obj1, Object obj2) {
	String str1, str2;
	// Non-String arguments throw ClassCastException; a null first argument throws
	// NullPointerException.
	str1 = (String)obj1;
	str2 = (String)obj2;
	return(str1.compareToIgnoreCase(str2));
    }
}
