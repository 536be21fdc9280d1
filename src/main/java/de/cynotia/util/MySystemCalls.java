/*
 * Gives Java code two native values through JNA: the Windows short form of a path and the current
 * process id. The library bound when CLibrary is first used is kernel32 on Windows and the C
 * library elsewhere; the interface lists functions of both, and calling one the loaded library
 * lacks ends in the caught UnsatisfiedLinkError. IsUNIX picks the branch from the file separator,
 * so on '/' systems getShortPath returns its input and getPID uses getpid. getPID keeps its answer
 * in myPID for later calls.
 */
package de.cynotia.util;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Platform;

public class MySystemCalls {

    /**
     * Cached PID string; null until getPID or getUXPID stores a result.
     */
    private static String myPID = null;
    
	public interface CLibrary extends Library {
	    CLibrary INSTANCE = (CLibrary) Native.loadLibrary((Platform.isWindows() ? "kernel32" : "c"), CLibrary.class);
	     
	    int getpid();
	    int GetCurrentProcessId();
	    int GetShortPathNameW(char[] lpszLongPath, char[] lpszShortPath, int Length);
	}

	/**
	 * Command-line check: prints the short path of the single argument, the short path of that
	 * result, then the PID; any other argument count prints the usage line and exits with status
	 * 1.
	 */
	public static void main(String[] args) {

		String usage = "java "+MySystemCalls.class.getName()+" longfilename";
		
		if (args.length != 1) {
			System.err.println(usage);
			System.exit(1);
		} else {
			String sp = MySystemCalls.getShortPath(args[0]);
			System.out.println(sp);
			System.out.println(MySystemCalls.getShortPath(sp));
			System.out.println(getPID());
		}
	}
    
    private static boolean IsUNIX() {
    	return System.getProperty("file.separator").equals("/");
    }
    
    /**
     * calls the GetShortPathNameW function of the kernel32 DLL; on UNIX the path is returned unchanged
     * @param path a filename to be "translated" into short format
     * @return the shortpathname, the path itself if the result is empty, or "" if the function fails
     */
	public static String getShortPath(String path) {

		if (IsUNIX()) return path;

		String retVal = "";
		
		try {
			char[] intVal = new char[path.length()*2];

			char[] input = new char[path.length()*2];
			
			System.out.println("Länge der Eingabe: "+path.length());

			for (int i = 0; i < path.length(); i++) {
				input[i] = path.charAt(i);
			}
			
			CLibrary.INSTANCE.GetShortPathNameW(input, null, 0);
			
			if (CLibrary.INSTANCE.GetShortPathNameW(
					input, intVal, (int)path.length() ) > 0) {
				// trim drops the zero padding left in the buffer, because it strips every
				// character up to U+0020, NUL included.
				retVal = new String(intVal).trim();
				if (retVal.equals(""))
					return path;
			}

		} catch (java.lang.UnsatisfiedLinkError e) {
			System.err.println("Could not load NativeCall.dll:\n"+e.getMessage() );
		} catch (java.lang.Exception e) {
			System.err.println("Exception of type "+ e.getClass().getName() + ":\n"+e.getMessage());
			e.printStackTrace();
		}
		return retVal;
	}
    
	public static String getPID() {
		
		if (myPID != null)
			return myPID;
		
		if (IsUNIX()) {
			// getUXPID already stores myPID; assigning again also caches an empty string after a
			// failure, whereas on Windows a failure leaves myPID null so the next call tries
			// again.
			myPID = MySystemCalls.getUXPID();
			return myPID;
		}
		String retVal = "";
		
		try {
			int processId = -1;

			processId = CLibrary.INSTANCE.GetCurrentProcessId();

			retVal = (new Integer(processId)).toString();
			MySystemCalls.myPID = retVal;

		} catch (java.lang.UnsatisfiedLinkError e) {
			System.err.println(e.getClass().getName() + ": Could not load system DLL:\n"+e.getMessage() );
		} catch (java.lang.Exception e) {
			System.err.println(e.getClass().getName() + ": Exceptions message:\n"+e.getMessage());
			e.printStackTrace();
		}
		return retVal;
	}

	public static String getUXPID() {
		
		String retVal = "";
		
		try {
			int processId = -1;

			processId = CLibrary.INSTANCE.getpid();
			
			retVal = (new Integer(processId)).toString();
			MySystemCalls.myPID = retVal;

		} catch (java.lang.UnsatisfiedLinkError e) {
			System.err.println(e.getClass().getName() + ": Could not load system DLL:\n"+e.getMessage() );
		} catch (java.lang.Exception e) {
			System.err.println(e.getClass().getName() + ": Exceptions message:\n"+e.getMessage());
			e.printStackTrace();
		}
		return retVal;
	}
}
