/*
 * Declares access to a logged-on client's identity (info struct, name, host name and IP, callback
 * reference), its account and credentials, a ping operation, and setters for username, password
 * and single-sign-on parameters that report their outcome as a boolean.
 */
package de.cynotia.orbconnection;

import de.cynotia.bitinterface.CLIENT_INFO;
import de.cynotia.bitinterface.IAlive;

/**
 * The background refresh thread
 */
public interface ICSAlive {
	public abstract CLIENT_INFO getClientInfo();

	public abstract String getClientName();

	public abstract IAlive getClientRef();

	public abstract String getClientHostName();

	public abstract String getClientHostIP();

	public abstract String getPassword();

	public abstract String getUsername();

	public abstract String getAccountName();

	public abstract void ping();

	public abstract boolean setPassword(String pw);

	public abstract boolean setUsername(String user);

	public abstract boolean setSingleSignedOnParams(String user, String token,
			String context);
}
