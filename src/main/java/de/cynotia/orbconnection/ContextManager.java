/*
 * Lists the server contexts reported by the naming-service wrapper and tracks whether each
 * context's management server process is running. The list is built once and cached. updateAll
 * rebuilds it, while update only refreshes the active flags of the existing holders.
 */
package de.cynotia.orbconnection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContextManager implements IContextManager {
	private IOrbConnection connection = null;
	private ICorbaProcessManager processManager = null;

	/**
	 * Null until the first getAllContexts call.
	 */
	private List<ContextHolder> contexts = null;

	/**
	 * True only during updateAll, where it forces getAllContexts to rebuild the list.
	 */
	private boolean update = false;
	
	public ContextManager(IOrbConnection connection) {
		if (connection == null) {
			throw new IllegalArgumentException("Orb is null");
		}
		this.connection = connection;
		this.processManager = connection.getCorbaProcessManager();
	}
	
	/* (non-Javadoc)
	 * @see de.cynotia.orbconnection.IContextManager#getAllContexts()
	 */
	@Override
	public List<ContextHolder> getAllContexts() {
		// A rebuild creates new holders, and each one may start its own file-watching timer.
		if ((contexts == null) || (update)) {
			contexts = new ArrayList<ContextHolder>();

			// Without an ORB the list is left empty, and the empty list is still cached.
			if ((connection != null) && (connection.getORB() != null)) {
				String[] ctxs = connection.getNSWrapper().getAllServerContexts();
				// Sorted by the full decorated names.
				Arrays.sort(ctxs);
				for (String ctx : ctxs) {
					contexts.add(new ContextHolder(ctx, isContextActive(ctx)));
				}
			}
		}
		return contexts;
	}
	
	/* (non-Javadoc)
	 * @see de.cynotia.orbconnection.IContextManager#isContextActive(java.lang.String)
	 */
	@Override
	public boolean isContextActive(String context) {
		// For example, context "Prod" is checked as process "SQS.Prod.Server.ManagementServer".
		return processManager.isProcessActive("SQS." + context + ".Server.ManagementServer");
	}
	
	/* (non-Javadoc)
	 * @see de.cynotia.orbconnection.IContextManager#update()
	 */
	@Override
	public void update() {
		// Requires getAllContexts to have run first, since contexts starts null; the holders are
		// kept and only their flags change.
		for (ContextHolder holder : contexts) {
			holder.active = isContextActive(holder.name);
		}
	}
	
	/* (non-Javadoc)
	 * @see de.cynotia.orbconnection.IContextManager#updateAll()
	 */
	@Override
	public void updateAll() {
		// The flag is set only around this call, so only this rebuild bypasses the cache.
		update = true;
		getAllContexts();
		update = false;
	}
}
