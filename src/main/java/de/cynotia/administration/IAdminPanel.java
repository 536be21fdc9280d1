package de.cynotia.administration;

/**
 * Interface of a tab page of the AdminClient which registers for server notifications.
 */
public interface IAdminPanel {
	public boolean RegisterForNotification(String envName);

	public void UnregisterFromNotification();

	public void update();
}
