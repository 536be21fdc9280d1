package de.cynotia.administration;

import de.cynotia.orbconnection.ArgumentManager;
import de.cynotia.orbconnection.IOrbConnection;

import java.util.Locale;

import javax.swing.JFrame;

/**
 * Interface of the AdminClient application as seen by its panels, dialogs and plugins.
 */
public interface IAdminClient {
	public IOrbConnection getConnection();

	public JFrame getFrame();

	public StatusModel getStatusModel();

	public Locale getLocale();

	public WorkspaceModel getWorkspaceModel();

	public ArgumentManager getArgumentManager();

	public void updateAll();

	public void disableStopMessage();

	public void addPlugin(IAdminClientPlugin pPlugin);
}
