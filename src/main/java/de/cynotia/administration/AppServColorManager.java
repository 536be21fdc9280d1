package de.cynotia.administration;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Assigns an application server id to a color. Responsible to assign an unique
 * color to each application server.
 * is a singleton because several ApplicationServerComboBox instances
 * have to use the same instance.
 * 
 */

public class AppServColorManager {

	/**
	 * Created on the first getInstance call.
	 */
	private static AppServColorManager appServColorManager = null;

	/**
	 * Holds the Colors that are not used yet
	 */
	private Vector<Color> availableColors; // Vector contains unique Colors

	/**
	 * Maps a appServ id to a color
	 */
	private Hashtable<String, Color> appServID2Color;

	/**
	 * Creates and initializes on first call a AppServColorManager. Note: All
	 * AppServerComboBoxes must use the same instance, therefore return always
	 * the same instance.
	 * 
	 * @return AppServColorManager instance
	 */

	public static AppServColorManager getInstance() {
		if (appServColorManager == null) {
			appServColorManager = new AppServColorManager();
		}
		return appServColorManager;
	}

	private AppServColorManager() {
		initialize();
	}

	private void initialize() {
		// Fifteen distinct colors; once all are assigned, further ids get white.
		availableColors = new Vector<Color>();
		availableColors.add(new Color(192, 211, 185));
		availableColors.add(new Color(253, 254, 184));
		availableColors.add(new Color(237, 196, 198));
		availableColors.add(new Color(168, 153, 230));
		availableColors.add(new Color(195, 191, 193));
		availableColors.add(new Color(255, 168, 81));
		availableColors.add(new Color(255, 225, 242));
		availableColors.add(new Color(153, 220, 124));
		availableColors.add(new Color(153, 234, 225));
		availableColors.add(new Color(244, 81, 77));
		availableColors.add(Color.green);
		availableColors.add(new Color(128, 128, 0));
		availableColors.add(new Color(128, 0, 255));
		availableColors.add(new Color(208, 47, 176));
		availableColors.add(new Color(160, 236, 19));

		appServID2Color = new Hashtable<String, Color>();
	}

	/**
	 * Assigns each application server a unique color. If a server is no longer
	 * provided, its color is available for others.
	 * 
	 * @param appServIds
	 *            Vector containing strings with the app server ids
	 */
	public void assignColors(Vector<?> appServIds) {
		// for all appServer ids check if color is assigned, if not create one:
		String appId = "";
		// Elements must be Strings. New ids are served before any colors are freed, so a color
		// released in this call is not available to an id added in the same call. With all 15
		// colors taken and one server swapped for another, the newcomer gets white.
		for (int i = 0; i < appServIds.size(); i++) {
			appId = (String) appServIds.elementAt(i);
			if (!appServID2Color.containsKey(appId)) {
				// assign color
				reserveColor(appId);
			}
		}

		// for all assigned colors check if still in use.
		// if no longer in use free color.(Enumerator allows concurrent update)
		Enumeration keys = appServID2Color.keys();

		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			// contains uses equals, so ids match by string value.
			if (!appServIds.contains(key)) {
				unreserveColor(key);
			}
		}
	}

	/**
	 * Assigns a color to a appServer id.
	 * 
	 * @param id
	 *            the app server id
	 */
	private void reserveColor(String id) {
		// asks for a color in the available color list.
		// if availableColorList empty assign color.White
		if (availableColors.size() > 0) {
			// Taking from index 0 hands out the most recently freed color first, then the initial
			// list in order.
			appServID2Color.put(id, (Color) availableColors.remove(0));
		} else {
			appServID2Color.put(id, Color.white);
		}
	}

	/**
	 * Frees the color which is used by id.
	 */
	private void unreserveColor(String id) {
		/* new Color is available for others in the availableColor list */
		availableColors.add(0, appServID2Color.remove(id));
	}

	/**
	 * Returns true if id is associated with a color.
	 */
	public boolean isAssociatedWithColor(String id) {
		return appServID2Color.containsKey(id);
	}

	/**
	 * Returns the Color associated with the given id.
	 */
	public Color getAssociatedColor(String id) {
		return (Color) appServID2Color.get(id);
	}

	/**
	 * Returns the number of application servers managed by this object.
	 * 
	 * 
	 * @return Number of application servers.
	 */
	public int getAppServerCount() {
		int count = 0;
		if (appServID2Color != null) {
			count = appServID2Color.size();
		}
		return count;
	}
}
