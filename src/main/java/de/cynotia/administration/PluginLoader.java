package de.cynotia.administration;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Logger;

/**
 * Class loader that adds plugin jars to its URL list and registers each class that directly
 * implements IAdminClientPlugin with the client.
 */
public class PluginLoader extends URLClassLoader {

	
	private final static boolean log 						= false;
	private final static String PLUGINS_DIR 				= "plugins";
	private final static String ADMIN_CLIENT_JAR 			= "AdminClient.jar";
	private final static String PATH 						= "de/cynotia/administration/plugins";
	private final static String PLUGIN 						= "de.cynotia.administration.IAdminClientPlugin";
	private static Logger logger = Logger.getLogger(PluginLoader.class.getName());
	
	private IAdminClient app;
	private Class<IAdminClientPlugin> adminClientPlugin;

	/**
	 * @param parent 	A valid reference to an IAdminClient object. Must not be null.
	 * */
	public PluginLoader(final IAdminClient parent) {
		this(parent, PluginLoader.class.getClassLoader());
	}
	
	/**
	 * @param parent 	A valid reference to an IAdminClient object. Must not be null.
	 * @param loader 	The ClassLoader to use for creating this object.
	 *  
	 * */
	public PluginLoader(final IAdminClient parent, final ClassLoader loader) {
		// Starts with no URLs. loadJar adds each jar it opens.
		super(new URL[0], loader);
		
		System.out.println(">>>> Start: PluginLoader");
		
		if (parent == null) {
			throw new IllegalArgumentException("No null allowed.");
		}
		this.app = parent;
		
		// Resolve the plugin interface class
		try {
			// If the interface cannot be found, adminClientPlugin stays null, no class matches,
			// and no plugin is registered.
			adminClientPlugin = (Class<IAdminClientPlugin>) Class.forName(PLUGIN);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}		

		System.out.println(">>>> Ende: PluginLoader");

	}

	
	/**
	 * Loads plugin jars.
	 * 
	 * First checks the bundled AdminClient.jar.
	 * 
	 * Then checks in the "plugins" folder and its sub folders for jars.
	 * 
	 **/
	public void init() {

		// first check AdminClient.jar
		System.out.println("Load plugins from '" + ADMIN_CLIENT_JAR + "'...");

		// Both paths are relative, so they resolve against the working directory.
		loadJar(new File(ADMIN_CLIENT_JAR));

		// then check "plugins" directory
		System.out.println("Load plugins from directory '" + PLUGINS_DIR + "'...");

		traverse(new File(PLUGINS_DIR));

	}

	// read all entries and adds to URLClassLoader
	private void loadJar(final File file) {
		// Missing files, directories and names without a lower-case ".jar" suffix are skipped
		// silently.
		if (file != null && file.exists() && !file.isDirectory()
				&& file.getName().endsWith(".jar")) {
			JarFile dirJarFile = null;

			try {
				dirJarFile = new JarFile(file);
				addURL(file.toURI().toURL());
			} catch (IOException e) {
				// An unreadable jar throws out of init() and stops all further loading.
				throw new RuntimeException(e);
			}

			String entryName;
			Enumeration enumTry = dirJarFile.entries();
			Class c = null;
			while (enumTry.hasMoreElements()) {
				JarEntry entry = (JarEntry) enumTry.nextElement();
				if (entry.getName().startsWith(PATH)) {
					// Entries containing '$' are skipped, so nested and anonymous classes are
					// never loaded directly.
					if (entry.getName().indexOf("$") == -1) {
						entryName = entry.getName().replace('/', '.');
						try {
							// Example: "de/cynotia/administration/plugins/Foo.class" becomes
							// "de.cynotia.administration.plugins.Foo".
							int i = entryName.indexOf("de.cynotia.");
							if (i != -1) {
								entryName = entryName.substring(i, entryName.length());
								i = entryName.indexOf(".class");
								if (i != -1) {
									entryName = entryName.substring(0,i);
									c = loadClass(entryName, true);

									// Only directly declared interfaces are compared, so an
									// implementation inherited from a superclass is not
									// registered. Plugins need a public no-argument constructor.
									for (int j = 0; j < c.getInterfaces().length; j++) {
										if (c.getInterfaces()[j].equals(adminClientPlugin)) {
											app.addPlugin((IAdminClientPlugin) c.newInstance());
										}
									}									
								}
							}
						} catch (Exception e) {
							// A failure on one class is logged, and the scan continues with the
							// next entry.
							logger.info("Exception: " + e.getClass() + " - " + e.getMessage());
						}						
					}
				}
			}
			
		} 
	}

	//*** iterate directory and sub directories for jars ***
	private void traverse(final File dir) {
		if (dir != null && dir.exists() && dir.isDirectory()) {
			// Subdirectories are handled first, so deeper jars load before those in the directory
			// above.
			for (File file : dir.listFiles()) {
				if (file.isDirectory()) {
					traverse(file);
				}
			}

			File[] jars = dir.listFiles(new FileFilter() {
				public boolean accept(File pathname) {
					// This filter is case-insensitive, but loadJar checks again for a
					// case-sensitive ".jar" suffix.
					return pathname.getName().toLowerCase().matches("^.*jar$");
				}
			});

			for (File jar : jars) {
				loadJar(jar);
			}
		} 
	}



}
