package de.cynotia.orbconnection;

import de.cynotia.bitinterface.IAccessDenied;
import de.cynotia.bitinterface.IConstraintViolation;
import de.cynotia.bitinterface.INotFound;
import de.cynotia.bitinterface.INotifySink;
import de.cynotia.bitinterface.IParamError;
import de.cynotia.bitinterface.IUnknownError;
import de.cynotia.bitinterface.MESSAGE_INFO;

/**
 * Callback interface for observers of the ORB Connection Classes<br>
 * To be called e.g. by the Workbench
 * 
 */
public interface IRefreshCallback {
	/**
	 * This may throw OrbConnectionException instead of returning a sink, so callers handle both
	 * outcomes.
	 */
	public INotifySink getCallbackRef(IOrbConnection orbcon) throws OrbConnectionException;

	public void Deactivate();

	/**
	 * Each of the five interface exceptions is declared separately, so callers catch them
	 * individually or by a common supertype.
	 */
	public void Notify(MESSAGE_INFO[] messages) throws IConstraintViolation, IAccessDenied, IParamError, INotFound,
			IUnknownError;
}
