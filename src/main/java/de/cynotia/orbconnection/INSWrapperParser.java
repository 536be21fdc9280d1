package de.cynotia.orbconnection;

/**
 * Internal interface for the Workbench to parse Names for the NameService
 */
public interface INSWrapperParser {

	/**
	 * Set the constants in the Name parser for the NSWrapperUtil.
	 * <p>
	 * To convert an absolute name into a Name object, first the name will be
	 * divided into the single parts. Then each part will be checked if it contains
	 * a kind with the structure "name.kind". If so, the InterfaceRepository
	 * specific separator will be replaced with the OsDe specific or even the user
	 * defined (MRIKD) separator.
	 * <p>
	 * Each part of the name will be brightened up with the OsDe server, managed
	 * resource or iRIKD for this name, so the informations can be used by the
	 * new CorbaBrowser.
	 * 
	 * @param serverPrefix osde server name prefix
	 * @param resourceInfo osde resource information, like "@host=&lt;hostname&gt;"
	 * @param connectionInfo osde connection information
	 * @return true if the constants have been set correctly
	 */
	public boolean setConstants(String serverPrefix, String resourceInfo, String connectionInfo);
	
	/**
	 * Split the given name (absolute NameService path) and brighten it up with
	 * OsDe and MRIKD informations
	 * <p>
	 * The separator of the objected name needs to be the InterfaceRepository
	 * specific separator not the OsDe specific separator.
	 * 
	 * @param sObjectname Objectname in NameService visibility
	 * @param sDefaultIRIKD Default defined iRIKD
	 * @return Converted Objectname with valid separator and kind
	 */
	public String stringToName(String sObjectname, String sDefaultIRIKD);

}
