/*
 * Holds the release number as a public string constant for other code.
 */
package de;

public class Release 
{
    public static final String release = "11.0.702";
}
