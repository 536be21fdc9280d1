/*
 * Wraps a java.util.logging Logger that appends lines to a file under a data directory. The static
 * factory calls the private constructor. The constructor picks the directory from environment
 * variables and creates the file and its parent folders if they are missing. It then attaches a
 * FileHandler with a two-line formatter to a named logger. Callers then pass a level and a message
 * to log.
 */
package de.cynotia.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystemException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class AdminActionLogger {

private static final int LIMIT = 10000000;  //10M
private final Logger logger;

/**
 * Returns null if the constructor throws SecurityException or IOException, after printing the
 * stack trace, so callers must check for null before calling log.
 */
public static AdminActionLogger getLogger(final String clientContext, final String loggerName, final String logFileName) {		
	AdminActionLogger logger = null;
	try {
		logger = new AdminActionLogger(clientContext, loggerName, logFileName);
	} catch (SecurityException e) {
		e.printStackTrace();
	} catch (IOException e) {
		e.printStackTrace();
	}
	
	
	return logger;		
}

private AdminActionLogger(final String clientContext, final String loggerName, final String logFileName) throws SecurityException, IOException {
    
	// The directory is chosen in order: SQS_DATA_DIR as given, else TEMP plus "SQS", else ".". For
	// example, TEMP=C:\Temp and the name admin.log give C:\Temp\SQS\logs\administration\admin.log.
	String logDir = System.getenv("SQS_DATA_DIR");
	if (logDir == null) {
		String tempDir = System.getenv("TEMP");
		if (tempDir==null)
			logDir =".";
		else 
			logDir = tempDir + File.separator+"SQS";			
	}
	String fileDescriptor = logDir + File.separator + "logs" + File.separator
			+ "administration"  + File.separator + logFileName;
	File logFile = new File(fileDescriptor);
	if (!logFile.exists()) {
		// A FileSystemException here is only printed, and construction goes on, so the FileHandler
		// below may still throw IOException.
		try {
			if (!logFile.getParentFile().exists())
				logFile.getParentFile().mkdirs();
			logFile.createNewFile();
		}
		catch(FileSystemException e) {
			System.out.println("Could not write to logfile '"+logFile.getCanonicalPath()+"'");
			System.out.println("Reason: "+e.getLocalizedMessage()+" ("+e.getFile()+")");
		}
	}
	
	Formatter f = new Formatter() {
		private final SimpleDateFormat dateFormatter= new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		private String lineSep = System.getProperty("line.separator");
        // Each record takes two lines: the timestamp, the client context (a placeholder if empty)
        // and the user.name property in brackets, then the level and the raw message text.
        public String format (LogRecord record) {
        	String username= System.getProperty("user.name");
        	String env = clientContext;
        	if (env.length() == 0)
        		env ="<NoEnvSelectet>";
        	StringBuilder sb = new StringBuilder();
        	sb.append(dateFormatter.format(new Date(record.getMillis())))
        	.append(" ")
        	.append("[")
        	.append(env)
        	.append("(")
        	.append(username)
        	.append(")]")
        	.append(lineSep);
    		sb.append(record.getLevel())
    		.append(": ")
    		.append(record.getMessage())
    		.append(lineSep);
    		return sb.toString();
        }
    };
    
    // The handler uses one file of at most LIMIT bytes, opened in append mode so entries pile up
    // across runs.
    FileHandler fileHandler = new FileHandler(fileDescriptor, LIMIT, 1, true );

    
    fileHandler.setFormatter(f);

    // Loggers are shared by name, so each instance built with the same loggerName adds one more
    // handler to the same logger.
    this.logger = Logger.getLogger(loggerName);
    this.logger.addHandler(fileHandler);
    this.logger.setLevel(Level.ALL);

	
}

public void log(final Level lvl, final String message){
    this.logger.log(lvl, message);
}

}
