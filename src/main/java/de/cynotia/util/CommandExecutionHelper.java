package de.cynotia.util;

import de.cynotia.orbconnection.ArgumentManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class CommandExecutionHelper {

	static private final Runtime runtime = Runtime.getRuntime();
	/**
	 * Read once when the class loads; later changes to the flag are not seen.
	 */
	static private boolean debug  = ArgumentManager.getFlag("Debug", false);

	/**
	 * Simple helper to quote strings as an argument value. The
	 * <code>quoted</code> flag is ignored.
	 */
	static public String QuoteIt(String s, boolean quoted) {
		return ArgumentManager.prepareArgumentValue(s, false);
	}

	/**
	 * Runs a command.
	 * 
	 * @param command
	 * @return the exit code of the process, or 0 if the wait timed out
	 * @throws java.io.IOException
	 */
	static public final int run(String command) throws IOException {
		return run(command, null);
	}

	/**
	 * Runs a command.
	 * 
	 * @param command
	 * @return the exit code of the process, or 0 if the wait timed out
	 * @throws java.io.IOException
	 */
	static public final int run(String command, Logger logger)
			throws IOException {

		Process p = null;
		BufferedReader stderr = null;
		BufferedReader stdin = null;


		// if a custom program is specified, an error is returned
		// maybe, but the program might be started nevertheless. So, we simulate
		// that the process was correctly started
		int timeout = (command.startsWith("@DONTWAIT@")) ? 5 : -1;
		command = command.replace("@DONTWAIT@", "");

		int code = -1;
		boolean logging =(logger != null);
		try {
			if (debug)
				System.out.println("Command: '" + command + "'");

			p = runtime.exec(command);

			stderr = new BufferedReader(new InputStreamReader(
					p.getErrorStream()));
			stdin = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line;

			// Each pass reads at most one line from each stream. The exit code is queried only
			// when neither reader has data ready, so buffered output is read before returning.
			while (code == -1) {
				if (stdin.ready()) {
					line = stdin.readLine();
	
					if (line != null) {
						if (logging)
							logger.log(Level.INFO, line);
					}
				}
				if (stderr.ready()) {
					line = stderr.readLine();
	
					// Empty stderr lines are dropped; empty stdout lines still reach the logger.
					if (line != null && !line.equals("")) {
						if (logging)
							logger.log(Level.SEVERE, line);
					}
				}

				if (!stderr.ready() && !stdin.ready()) {
					try {
						// exitValue throws while the process runs; swallowing it keeps code at -1,
						// and the loop goes on.
						code = p.exitValue();
					} catch (IllegalThreadStateException e) {
					}
				}
				
				// test if a timeout has occoured
                try {
                    Thread.sleep(50);
                } catch (Exception e) {               	
                }                           
                                
                // With timeout -1 this never fires, so the loop waits until the process exits.
                if(timeout > 0 && (--timeout==0)) { 
                 // timeout has occoured 
                    code = 0;
                }
			}

		} finally {
			// Skipped only after a timeout, when timeout is 0, so a timed-out process is left
			// running. Otherwise it has already exited by this point.
			if (p != null && timeout != 0)
				p.destroy();

			if (stdin != null)
				try {
					stdin.close();
				} catch (IOException e) {
				} 
			if (stderr != null)
				try {
					stderr.close();
				} catch (IOException e) {
				}
		}
		return code;
	}

	/**
	 * Runs a command.
	 * 
	 * @param command
	 * @return the exit code of the process, or 0 if the wait timed out
	 * @throws java.io.IOException
	 */
	static public final int run(String[] command, boolean waitt, Logger logger)
			throws IOException {
		return run(command, waitt, logger, null);
	}

	/**
	 * Runs a command in the working directory <code>dir</code> (null: the
	 * current one). <code>waitt</code> is a Boolean so that
	 * <code>run(command, waitt, null)</code> still means the Logger variant.
	 * 
	 * @return the exit code of the process, or 0 if the wait timed out
	 * @throws java.io.IOException
	 */
	static public final int run(String[] command, Boolean waitt, String dir)
			throws IOException {
		// waitt must not be null; unboxing it throws NullPointerException.
		return run(command, waitt, null, (dir == null) ? null : new File(dir));
	}

	static private int run(String[] command, boolean waitt, Logger logger, File dir)
			throws IOException {

		Process p = null;
		BufferedReader stderr = null;
		BufferedReader stdin = null;
		// A true waitt means a bounded wait of 10 passes, about 500 ms, after which 0 is returned.
		// False waits until the process exits.
		int timeout = (waitt) ? 10 : -1;

		int code = -1;
		boolean logging =(logger != null);
		try {
			if (debug)
				System.out.println("Command: '" + Arrays.toString(command) + "'");

			p = runtime.exec(command, null, dir);

			stderr = new BufferedReader(new InputStreamReader(
					p.getErrorStream()));
			// The reader named stdin wraps the process's standard output.
			stdin = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line;

			while (code == -1) {
				if (stdin.ready()) {
					line = stdin.readLine();
	
					if (line != null) {
						System.out.println("stdin: "+line);
						if (logging)
							logger.log(Level.INFO, line);
					}
				}
				if (stderr.ready()) {
					line = stderr.readLine();
	
					if (line != null && !line.equals("")) {
						System.out.println("stderr: "+line);
						if (logging)
							logger.log(Level.SEVERE, line);
					}
				}

				if (!stderr.ready() && !stdin.ready()) {
					try {
						code = p.exitValue();
					} catch (IllegalThreadStateException e) {
					}
				}
				
				// test if a timeout has occoured
                try {
                    Thread.sleep(50);
                } catch (Exception e) {               	
                }                           
                                
                if(timeout > 0 && (--timeout==0)) { 
                 // timeout has occoured 
                    code = 0;
                }
			}

		} finally {
			if (p != null && timeout != 0)
				p.destroy();

			if (stdin != null)
				try {
					stdin.close();
				} catch (IOException e) {
				} 
			if (stderr != null)
				try {
					stderr.close();
				} catch (IOException e) {
				}
		}
		return code;
	}
	
	
	/**
	 * Runs a command.
	 * 
	 * @param command
	 * @return the exit code of the process, or 0 if the wait timed out
	 * @throws java.io.IOException
	 */
	static public final int run(String[] command, boolean waitt, Logger logger, int captureStream, Vector<String> capture)
			throws IOException {

		Process p = null;
		BufferedReader stderr = null;
		BufferedReader stdin = null;
		// Bounded wait here is 5 passes, about 250 ms. captureStream 1 collects non-empty stderr
		// lines and 2 collects stdout lines into capture, which must then be non-null. Any other
		// value collects nothing.
		int timeout = (waitt) ? 5 : -1;

		int code = -1;
		boolean logging =(logger != null);
		try {
			if (debug)
				System.out.println("Command: '" + Arrays.toString(command) + "'");
			p = runtime.exec(command);

			stderr = new BufferedReader(new InputStreamReader(
					p.getErrorStream()));
			stdin = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line;

			while (code == -1) {
				if (stdin.ready()) {
					line = stdin.readLine();
	
					if (line != null) {
						if (captureStream==2)
							capture.addElement(line);
						System.out.println("stdin: "+line);
						if (logging)
							logger.log(Level.INFO, line);
					}
				}
				if (stderr.ready()) {
					line = stderr.readLine();
	
					if (line != null && !line.equals("")) {
						if (captureStream==1)
							capture.addElement(line);
						System.out.println("stderr: "+line);
						if (logging)
							logger.log(Level.SEVERE, line);
					}
				}

				if (!stderr.ready() && !stdin.ready()) {
					try {
						code = p.exitValue();
					} catch (IllegalThreadStateException e) {
					}
				}
				
				// test if a timeout has occoured
                try {
                    Thread.sleep(50);
                } catch (Exception e) {               	
                }                           
                                
                if(timeout > 0 && (--timeout==0)) { 
                 // timeout has occoured 
                    code = 0;
                }
			}

		} finally {
			if (p != null && timeout != 0)
				p.destroy();

			if (stdin != null)
				try {
					stdin.close();
				} catch (IOException e) {
				} 
			if (stderr != null)
				try {
					stderr.close();
				} catch (IOException e) {
				}
		}
		return code;
	}
	
}
