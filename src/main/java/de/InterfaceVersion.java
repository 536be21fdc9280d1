/*
 * Holds one public constant string naming the interface version.
 */
package de;

public class InterfaceVersion 
{
    public static final String version = "3550";
}
