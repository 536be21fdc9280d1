/*
 * Opens a URL in an external browser by starting OS processes. redirect2URL always runs the
 * Windows rundll32 URL handler. displayURL checks isWindowsPlatform and either runs that handler
 * as one command string or tries each Unix browser in UNIX_PATH in turn. For each Unix browser it
 * first asks a running instance to open the page and, if that fails, starts the browser itself.
 * Both methods report progress on stdout and return false when a process cannot be started.
 */
package de.cynotia.util;

import java.io.IOException;

public class BrowserControl
{
  private static final String WIN_ID = "Windows";
  private static final String WIN_PATH = "rundll32";
  private static final String WIN_FLAG = "url.dll,FileProtocolHandler";
  private static final String[] UNIX_PATH = {"mozilla", "netscape" };
  private static final String UNIX_FLAG = "-remote \"openURL";
  
  /**
   * True means only that exec did not throw. The exit status is never read, and the platform is
   * not checked.
   */
  public static boolean redirect2URL(String url) {
		String cmd = null;
		
		try {
			System.out.println("Trying to start default windows browser with url: " + url);
			// cmd is kept only for the error message. exec gets the three parts as separate
			// arguments, so a URL containing spaces stays one argument.
			cmd = WIN_PATH + " " + WIN_FLAG + " " + url;
			Runtime.getRuntime().exec(new String[] { WIN_PATH, WIN_FLAG, url });

		} catch (Exception x) {
			System.out.println("Could not invoke browser, command=" + cmd);
			System.out.println("Caught: " + x);
			return false;
		}
		return true;		
	}

  public static boolean displayURL(String url) {
	    boolean windowsPlatform = isWindowsPlatform();
	    String cmd = null;
	    
	    try {
	      if (windowsPlatform) {
	        System.out.println("Trying to start default windows browser with url: "+url);
	        cmd = WIN_PATH + " " + WIN_FLAG + " " + url;
	        // With the single-string form, Runtime splits the command on whitespace into tokens.
	        Runtime.getRuntime().exec(cmd);
	      } else {
	        for (int count = 0; count < UNIX_PATH.length; count++) {
	          try {
	          cmd = UNIX_PATH[count] + " " + UNIX_FLAG + "(" + url + ")\"";
	          System.out.println("Trying to open page in " + UNIX_PATH[count] + " browser with cmd: " + cmd);
	          Process p = Runtime.getRuntime().exec(cmd);
	          try {
	            // waitFor blocks until the remote command ends. A nonzero exit is taken to mean no
	            // instance is running, so the browser is started with the URL and not waited for.
	            int exitCode = p.waitFor();
	            if (exitCode != 0) {
	            
	              cmd = UNIX_PATH[count] + " " + url;
	              System.out.println(exitCode + ": " + UNIX_PATH[count] + " is not running. Trying to start " + UNIX_PATH[count] + " browser with cmd: " + cmd);
	              Runtime.getRuntime().exec(cmd);
	            } else {
	        
	              System.out.println(UNIX_PATH[count] + " was open (exit code was 0). Assuming page was displayed successfully.");
	            }
	          } catch (InterruptedException x) {
	            
	            cmd = UNIX_PATH[count] + " " + url;
	            System.out.println("Caught Interrupted Exception. Trying to start " + UNIX_PATH[count] + " browser with cmd: " + cmd);
	            Runtime.getRuntime().exec(cmd);
	          }
	          // True follows the first browser whose command could be started, whatever its exit
	          // code. Only an IOException from exec moves on to the next entry.
	          return true; // this browser has answered or been started
	          } catch (IOException x) {
	            System.out.println("Could not invoke browser, command=" + cmd);
	            System.out.println("Caught: " + x);
	          }
	        }
	        return false;
	      }
	    } catch (IOException x) {
	     
	      System.out.println("Could not invoke browser, command=" + cmd);
	      System.out.println("Caught: " + x);
	      return false;
	    }
	    return true;
	  }

  
  /**
   * Windows means os.name starts with "Windows", and a null property counts as non-Windows.
   */
  public static boolean isWindowsPlatform() {
    String os = System.getProperty("os.name");
    if (os != null && os.startsWith(WIN_ID))
      return true;
    else
      return false;
  }
  
  public static void main(String[] args) {
	displayURL("http://www.javaworld.com");
  }
}
