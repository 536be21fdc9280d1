package de.cynotia.administration;

import de.InterfaceVersion;
import de.Release;

/**
	Container for the interface version.
 */
public class Constants {
	/**
	 * Joins the release and the interface version with a dot, e.g. release 5 and version 3 give
	 * "5.3".
	 */
	public static final String INTERFACE_VERSION_LONG = Release.release + "." + InterfaceVersion.version;
}
