package de.cynotia.orbconnection;

import de.cynotia.bitinterface.PROCESS_INFO;

import java.util.Map;

import org.omg.CosNaming.NamingContextPackage.CannotProceed;
import org.omg.CosNaming.NamingContextPackage.InvalidName;
import org.omg.CosNaming.NamingContextPackage.NotFound;

/**
 * Names are slash-separated NameService paths such as "example_ctx/iam/iam1_1.obj". Relative names
 * get the current name prefix put in front, and absolute ones are used as given. getContextContent
 * returns null for an existing but empty context, so callers have to test for null before
 * iterating. resolveName reports failures as OrbConnectionException. removeEntry also lets the
 * CosNaming InvalidName, NotFound and CannotProceed exceptions through, so callers handle all
 * four.
 */
public interface INSWrapper {
	/**
	 * This method determines all names from the NameService and returns the
	 * server contexts. Context names that can be ignored are left out.
	 * 
	 * @return Array of all server contexts
	 */
	public String[] getAllServerContexts();

	/**
	 * Get all processes of the given SQS Test environment from the NameService
	 * 
	 * @param context
	 *          Name of the SQS Test context
	 * @return Array off all processes
	 */
	public PROCESS_INFO[] getAllProcesses(String context);

	/**
	 * Get the content of the given server context from the NameService
	 * (sub-contexts, objects)
	 * <p>
	 * If the context is valid (i.e. an existing context) but empty,
	 * <code>null</code> is returned
	 * <p>
	 * 
	 * @param context
	 *          Path (name) of a context
	 * @return Content of this context as String array or <code>null</code> if the
	 *         context is empty
	 */
	public String[] getContextContent(String context);

	/**
	 * Check if the given object is currently existing and active
	 * 
	 * @param object
	 *          Name of the object
	 * @return <code>true</code> if it is active or
	 *         <code>false</code> if it is not
	 */
	public boolean isObjectActive(String object);

	/**
	 * Resolve the given name and return the corresponding org.omg.CORBA.Object
	 * 
	 * @param name
	 *          Full name of the object in the NameService, e.g.
	 *          "example_ctx/iam/iam1_1.obj"
	 * @return org.omg.CORBA.Object from the resolved name
	 */
	public org.omg.CORBA.Object resolveName(String name) throws OrbConnectionException;

	/**
	 * Set the name prefix or context of the NSWrapper, e.g. "example_ctx" - all
	 * further calls are now in this context without using the prefix all the
	 * time.
	 * <p>
	 * Use <code>setNamePrefix(null);</code> or <code>setNamePrefix("");</code> to
	 * set the prefix to null and go back to the system root context again.
	 * <p>
	 * The prefix will be ignored if the given path is already fully formed, i.e.
	 * it is an absolute path. E.g. if you already set the prefix to "foo/blub"
	 * and call resolveName("/bar/foo/blub.obj") it will be ignored and resolve
	 * the full given path.
	 * 
	 * @param prefix
	 *          path as prefix
	 * @return true if the name has been set successfully
	 */
	public boolean setNamePrefix(String prefix);

	/**
	 * Get the name prefix or root context of the NSWrapper
	 * 
	 * @return name prefix or root context, e.g. "example_ctx" or "" if no context
	 *         is set
	 */
	public String getNamePrefix();

	/**
	 * Remove the entry with the given object name
	 * 
	 * @param objectName
	 *          Full name of the object in the NameService, e.g.
	 *          "example_ctx/iam/iam1_1.obj"
	 * @return true if the object has been removed successfully from the
	 *         NameService
	 */
	public boolean removeEntry(String objectName) throws InvalidName, NotFound, CannotProceed, OrbConnectionException;

	/**
	 * Get the imported or exported CORBA servers for the given context
	 * 
	 * @param context
	 *          Name of the SQS Test context
	 * @return A Map with the servername as key and the number of successfull
	 *         imports or exports for this server
	 */
	public Map<String, Integer> getContextMap(String context);
}
