/*
 * Holds one server context name together with its active flag. If a matching environment script
 * exists in the working directory at construction, a daemon timer polls that file for changes.
 * Equality uses the name with any leading "prefix: " removed.
 */
package de.cynotia.orbconnection;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class ContextHolder {
	public String name;
	public String undecoratedName;
	public boolean active;
	
	public static final String FILE_SEP_WIN = "\\";
	public static final String FILE_SEP_LOCAL = System.getProperty("file.separator");
	/**
	 * The suffix is ".bat" when the platform separator is a backslash, and ".sh" otherwise.
	 */
	public static final String POST_SH_LOCAL = FILE_SEP_LOCAL.equals(FILE_SEP_WIN) ? ".bat" : ".sh";
	private File ctxFile;
	private long actModifyDate; 
	
	public ContextHolder(String name, boolean active) {
		this.name = name;
		this.undecoratedName = undecorateName(name);
		this.active = active;
		// A relative path resolved against the working directory; on Unix, name "Test" gives
		// "@Env.Test.sh".
		ctxFile = new File("@Env."+name+POST_SH_LOCAL);
		if (ctxFile.exists()) {
			actModifyDate = ctxFile.lastModified();
			// A daemon timer, so it never keeps the JVM alive. It checks every 2000 ms from the
			// start and calls updateFileInfos whenever the modification time differs. No timer is
			// started if the file is absent here.
			new Timer("Env-File-Checker '"+name+"'", true).schedule(new TimerTask() {
				@Override
				public void run() {
					if (actModifyDate != ctxFile.lastModified()) {
						actModifyDate = ctxFile.lastModified();
						updateFileInfos();
					}
				}
			}, 0, 2000);
		}
	}
	
	public void updateFileInfos() {
		
	}

	/**
	 * Keeps the text after the first ": ", so "Srv: Prod" gives "Prod"; a name without ": " is
	 * returned unchanged.
	 */
	public String undecorateName(String context) {
		if (context.contains(": ")) {
			context = context.substring(context.indexOf(": ")+2);
		}
		return context;
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (active ? 1231 : 1237);
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Only undecoratedName is compared, so "A: Prod" and "B: Prod" are equal whatever their
		// active flags.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ContextHolder other = (ContextHolder) obj;
		if (undecoratedName == null) {
			if (other.undecoratedName != null)
				return false;
		} else if (!undecoratedName.equals(other.undecoratedName))
			return false;
		return true;
	}


}
