package de.cynotia.administration;

import java.awt.Component;

import javax.swing.Icon;

/**
 * Interface of an AdminClient plugin.
 * <p>
 * A plugin class lies in the package de.cynotia.administration.plugins of a jar (AdminClient.jar or plugins/*.jar),
 * implements this interface directly and has a public constructor without arguments. The PluginLoader hands it to
 * {@link IAdminClient#addPlugin(IAdminClientPlugin)}, which adds its panel as a tab.
 */
public interface IAdminClientPlugin {
	public void initialize(IAdminClient client) throws Exception;

	public String getName();

	public Icon getIcon();

	public Component getPanel();

	public String getToolTip();

	public boolean isLogonDependent();

	public boolean isContextDependent();

	public void update();
}
