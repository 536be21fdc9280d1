package de.cynotia.orbconnection;

import java.util.List;

/**
 * <p>
 * The interface of the {@link OrbConnection} context manager
 * </p>
 * Handles everything concerning contexts, e.g. getting information about local
 * and remote contexts and testing if the given context (name) is existing and
 * running.
 * <p>
 * The entry point for all operations is the {@link IOrbConnection}:
 * {@link OrbConnection#getContextManager()}
 */
public interface IContextManager {

	/**
	 * Get all local and remote contexts
	 * 
	 * @return List of all contexts
	 */
	public List<ContextHolder> getAllContexts();

	/**
	 * Test if the given (SQS Test) context is currently running
	 * 
	 * @param context Name of the context, not case-sensitive
	 * @return true if the context is running
	 */
	public boolean isContextActive(String context);

	/**
	 * Update the local information about the local SQS Test contexts
	 */
	public void update();

	/**
	 * Update all informations: First update the remote contexts on their domain
	 * hosts, then update the local list so the local treeview has a fresh status
	 * of the remote hosts before refreshing it.
	 */
	public void updateAll();
}
