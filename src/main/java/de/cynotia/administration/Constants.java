package de.cynotia.administration;

import de.InterfaceVersion;

/**
	Container for the interface version.
 */
public class Constants {
	public static final String INTERFACE_VERSION_LONG = "11.0.702." + InterfaceVersion.version;
}
