package de.cynotia.orbconnection;

import java.util.ArrayList;

/**
 * Splits a x.500 path string into its components and joins them again with the component separator.
 */

public class NSWrapperParser implements INSWrapperParser {

	/** Separator */
	private String 					m_strComponentSeparator;
	/** Separator */
	private String 					m_strID_kind_separator;
	/** Separator */
	private String 					m_strEscapeSeparator;
	
	/** List of names*/
	private ArrayList<String> 		m_alNames;


	/**
     * Instantiates the Name service wrapper parser.
     */
	public NSWrapperParser(String strComponentSeparator, String strEscapeSeparator, String strID_kind_separator) {
		// Of the three separators, only the component separator is used when splitting and
		// joining.
		if ((strComponentSeparator == null) || (strEscapeSeparator == null) || (strID_kind_separator == null))
			throw new IllegalArgumentException("Fehlerhafte Parameter.");
		m_strComponentSeparator = strComponentSeparator;
		m_strEscapeSeparator = strEscapeSeparator;
		m_strID_kind_separator = strID_kind_separator;
	}

	
    /**
     * Setzt die Separatoren des Parsers neu (für Component, Escape, ID/Kind)<p>
     * Wenn einer der übergebenen Parameter <code>null</code> ist, werden alle Separatoren auf <code>null</code>
     * gesetzt, der Parser ist dann nicht nutzbar.
     * 
     */
	public boolean setConstants(String strComponentSeparator, String strEscapeSeparator, String strID_kind_separator) {
		if ((strComponentSeparator == null) || (strEscapeSeparator == null) || (strID_kind_separator == null)) {
			m_strComponentSeparator = null;
			m_strEscapeSeparator = null;
			m_strID_kind_separator = null;
			return false;
		}
		m_strComponentSeparator = strComponentSeparator;
		m_strEscapeSeparator = strEscapeSeparator;
		m_strID_kind_separator = strID_kind_separator;
		return true;		
	}


	/**
	 * Erzeugt den vollständigen Namensstring aus Präfix und Bezeichner.
	 *
	 * @param strPrefix Globaler Namenspräfix ("@" ist bereits abgetrennt) oder null
	 * @param strName  x.500 prefix name string
	 * @return Name components, separated by the component separator, or null if a parameter is null
	 */
	public String stringToName(String strPrefix, String strName) {
		if ((strPrefix == null) || (strName == null)) return null;

		// m_alNames is replaced on each call and filled by countComponents; the join below reads
		// from it.
		m_alNames = new ArrayList<String>();
		String strComplete = strName, strPrefixTemp=strPrefix;
		
		// Falls der Prefix nicht mit dem Separator für die Komponenten endet,
		// wird dieser am Ende angefügt, um den Prefix von der Namensfolge zu trennen.
		if ((strPrefixTemp.length() > 0) &&
			(!strPrefixTemp.substring(strPrefixTemp.length()-1).equals(m_strComponentSeparator)))
			strPrefixTemp = strPrefixTemp.concat(m_strComponentSeparator);
		
		// Prefix und Name zusammenfügen und in Komponenten zerlegen.
		int iCount = countComponents(strPrefixTemp.concat(strComplete));

		StringBuffer strb = new StringBuffer();
		for (int i=0; i<iCount; i++) {
			strb.append(m_alNames.get(i)); 
			if (i < iCount-1)
				strb.append(m_strComponentSeparator);
		}
		return strb.toString();
	}
    
    
   
    /**
     * Zerlegt die übergebene Zeichenkette am Komponenten Separator und legt die Komponenten in m_alNames ab. 
     *
     * @param s	the x.500 prefix
     * @return Number of components counted
     */
    private int countComponents(String s) {
    	String strTemp = s;
        int 	iCount = 0, iPos = 0, iDiff = 0;
        int 	iLen = strTemp.length();

        // führende Separatoren überspringen
        while ((iPos < iLen) && strTemp.substring(iPos, iPos + 1).equals(m_strComponentSeparator))
        	iPos++;
            
        // The loop ends when indexOf finds no further separator and iPos becomes -1.
        while (iPos != -1) {
            int iFound = strTemp.indexOf(m_strComponentSeparator, iPos);
            if (iFound != -1) {
            	iCount++;
                // Doubled separators keep an empty component: "a//b" gives "a", "", "b".
                m_alNames.add(strTemp.substring(iPos, iFound));
                iFound++;
                iPos = iFound;
                continue;
            }
            // Nur rein, falls der String nicht mit dem Separator endet
            if (iPos < iLen) {
            	m_alNames.add(strTemp.substring(iPos, iLen));
            	iCount++;
            }
            iPos = iFound;
        }
        return iCount;
   }

}
