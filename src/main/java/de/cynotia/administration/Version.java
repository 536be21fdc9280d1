package de.cynotia.administration;

/**
	Container for the build number.
 */
public class Version {
	/**
	 * Build number as a string. A static final literal is inlined into the classes that use it, so
	 * those must be recompiled when it changes.
	 */
	public static final String BUILD_NUMBER="3550";
}
