/*
 * Static helpers that load classpath images through the system class loader, optionally scaled to
 * a given width and height with a description.
 */
package de.cynotia.util;

import java.awt.Image;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

public class ImageHandler {

	public static ResourceBundle rb = null;

	public static ImageIcon loadImageIcon(String filename) {
		URL url = ClassLoader.getSystemResource(filename);
		return new ImageIcon(url);
	}

	public static ImageIcon loadScaledImage(String filename, int width, int height, String altName) {
		URL url = ClassLoader.getSystemResource(filename);
		ImageIcon icon = new ImageIcon(url, altName);
		// Under AWT's scaling rules, a negative width or height is replaced with a value that
		// keeps the aspect ratio.
		return new ImageIcon(icon.getImage().getScaledInstance(width, height, Image.SCALE_DEFAULT), altName);
	}

}
