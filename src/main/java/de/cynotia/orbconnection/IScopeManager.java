/*
 * Declares operations on named IONA configuration scopes and their ConfigContexts: creating,
 * removing and renaming scopes and contexts, and reading, adding, changing, renaming or removing
 * single values, with mutators reporting success as a boolean.
 */
package de.cynotia.orbconnection;

import com.iona.corba.IT_ConfigPDK.ConfigContext;
import com.iona.corba.IT_ConfigPDK.ConfigScope;

import java.util.List;
import java.util.Map;

/**
 * Interface for the Scope manager
 * <p>
 * Used for getting and setting values for several IT_Bus servers etc.
 * 
 */
public interface IScopeManager {
	public boolean createScope(String name);

	public ConfigContext createContext(String name, String context);

	public boolean removeScope(String name);

	public boolean removeScopeDeep(String name);

	public ConfigScope getScope(String name);

	public List<String> getAllSubScopes(String name);

	public ConfigContext getContextFromScope(String name);

	/**
	 * The second argument names the entry to read; the value comes back untyped as an Object.
	 */
	public Object getValueFromScope(String name, String value);

	/**
	 * Reads from a context that has already been obtained, such as one from getContextFromScope,
	 * instead of looking up a scope by name.
	 */
	public Object getValueFromConfigContext(ConfigContext context, String value);

	public Map<String, Object> getAllValuesFromScope(String name);

	public Map<String, Object> getAllValuesFromScopeOnly(String name);

	public Map<String, Object> getAllValuesFromConfigContext(ConfigContext context);

	public boolean addValue(String name, String value, Object data);

	public boolean removeValue(String name, String value);

	public boolean changeValue(String name, String value, Object data);

	public boolean renameValue(String name, String oldValue, String newValue);

	public boolean renameContext(String name, String oldName, String newName);

	public boolean renameScope(String oldName, String newName);
}
