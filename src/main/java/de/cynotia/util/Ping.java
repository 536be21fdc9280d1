package de.cynotia.util;

import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class Ping
{
	/**
	 * Return codes of testServer.
	 */
	public static final int	SERVER_AND_PORT_REACHABLE	= 0;
	public static final int	UNKNOWN_HOST				= 1;
	public static final int	CONNECTION_EXCEPTION		= 2;
	public static final int	UNKNOWN_EXCEPTION			= 3;
	public static final int	WRONG_PARAM					= 4;

	private static TestResolverThread trt = null;
	/**
	 * Keys are lower-cased names and values are the time of the last check. resolveName keeps each
	 * name in only one of the two maps.
	 */
	private static Map<String, Date> unresolvedNames = new ConcurrentHashMap<>();
	private static Map<String, Date> resolvedNames = new ConcurrentHashMap<>();

	/**
	 * A name not yet cached is queued, and the caller sleeps the full timeout once. The first call
	 * can therefore take about twice the timeout.
	 */
	public static int testServer(final String sServer, final int iPort, final int timeout)
	{
		// Start the resolver thread on first use
		if (trt == null) {
			trt = new TestResolverThread();
			trt.start();
		}

		// Names known to be unresolved are rejected without network access until resolveName
		// succeeds for them again.
		if (unresolvedNames.containsKey(sServer.toLowerCase().toLowerCase())) {
			return UNKNOWN_HOST;
		}

		try
		{
			// check whether it was tested
			if (!resolvedNames.containsKey(sServer.toLowerCase())) {
				// not yet tested:
				// add the name to the set and wait a while till it has been tested
				TestResolverThread.checkNames.add(sServer);
				// Blocks the calling thread for the whole timeout, even if the name resolves
				// sooner.
				TestResolverThread.sleep(timeout);
				if (!resolvedNames.containsKey(sServer.toLowerCase())) {
					// Name is still not resolved
					return UNKNOWN_HOST;
				}
			}

			// looks like it is resolved (or was before) so go and connect
			Socket s = new Socket();
			// The read timeout does not bound the connect. The second argument to connect does.
			s.setSoTimeout(timeout);
			s.connect(new InetSocketAddress(sServer, iPort), timeout);
			s.close();
			return SERVER_AND_PORT_REACHABLE;
		}
		catch (UnknownHostException e1)
		{
			System.err.println("Port@Server: '" + iPort + "@" + sServer + "': '" + e1.getLocalizedMessage() + "'");
			return UNKNOWN_HOST;
		}
		catch (ConnectException e1)
		{
			System.err.println("Port@Server: '" + iPort + "@" + sServer + "': '" + e1.getLocalizedMessage() + "'");
			return CONNECTION_EXCEPTION;
		}
		catch (SocketTimeoutException e)
		{
			System.err.println("Port@Server: '" + iPort + "@" + sServer + "': '" + e.getLocalizedMessage() + "'");
			return CONNECTION_EXCEPTION;
		}
		catch (Exception e1)
		{
			System.err.println("Port@Server: '" + iPort + "@" + sServer + "': '" + e1.getLocalizedMessage() + "'");
			return UNKNOWN_EXCEPTION;
		}
	}

	/**
	 * Tests resolution by connecting to port 1024 within 400 ms. Any failure other than
	 * UnknownHostException, such as a refused connection or timeout, still counts as resolved.
	 */
	public static boolean resolveName(String sServer) {
		sServer = sServer.toLowerCase();
		try
		{
			Socket s = new Socket();
			s.connect(new InetSocketAddress(sServer, 1024), 400);
			s.close();
			resolvedNames.put(sServer, new Date());
			unresolvedNames.remove(sServer);
			return true;
		}
		catch (UnknownHostException e1)
		{
			System.err.println("Can't resolve: '" + sServer + "'");
			unresolvedNames.put(sServer, new Date());
			resolvedNames.remove(sServer);
			return false;
		}
		catch (Exception e2) {
			resolvedNames.put(sServer, new Date());
			unresolvedNames.remove(sServer);
			return true;
		}
	}

	/**
	 * Has no timeout, so it blocks as long as the system's connect attempt does.
	 */
	public static int testServer(final String sServer, final int iPort)
	{
		try
		{
			Socket s = new Socket(sServer, iPort);
			System.out.println("Socket Timeout: " + s.getSoTimeout() + " ms");
			s.close();
			return SERVER_AND_PORT_REACHABLE;
		}
		catch (UnknownHostException e1)
		{
			System.err.println("Port@Server: '" + iPort + "@" + sServer + "': '" + e1.getLocalizedMessage() + "'");
			return UNKNOWN_HOST;
		}
		catch (ConnectException e1)
		{
			System.err.println("Port@Server: '" + iPort + "@" + sServer + "': '" + e1.getLocalizedMessage() + "'");
			return CONNECTION_EXCEPTION;
		}
		catch (Exception e1)
		{
			System.err.println("Port@Server: '" + iPort + "@" + sServer + "': '" + e1.getLocalizedMessage() + "'");
			return UNKNOWN_EXCEPTION;
		}
	}

	/**
	 * An interruption is swallowed, so the interrupt status is lost.
	 */
	public static void Sleep(final int iMillis)
	{
		try
		{
			Thread.sleep(iMillis);
		}
		catch (Exception ex)
		{
			// ignore
		}
	}

	/**
	 * Will only go through the unresolved names.
	 */
	@SuppressWarnings("unused")
	private static final class TryUnresolvedThread extends Thread
	{
		public TryUnresolvedThread()
		{
			super();
		}

		@Override
		public void run()
		{
			// Retries each unresolved name 100 ms apart, then pauses 500 ms before the next pass.
			setName("Check-Unresolved-Hosts");
			while (true)
			{
				for (String sName : unresolvedNames.keySet()) {
					resolveName(sName);
					Sleep(100);
				}
				Sleep(500);
			}
		}
	}

	/**
	 * Will go with a limited pace through the Set of all hostnames and tries to
	 * resolve them. If an exception occurs they are put into a separate list
	 * with all unresolved hosts. This list will not be tested again.
	 */
	private static final class TestResolverThread extends Thread
	{
		public static Queue<String>	checkNames	= null;

		public TestResolverThread()
		{
			super();
			// Constructing a new thread replaces the static queue and drops names queued earlier.
			checkNames = new LinkedBlockingQueue<String>();
		}

		@Override
		public void run()
		{
			setName("Check-and-cache-Hostnames");
			while (true)
			{
				// Takes at most one name per 100 ms, e.g. 20 queued names need at least 2 s, plus
				// up to 400 ms per lookup.
				String sName = checkNames.poll();
				if (sName != null) {
					if (sName.length() > 0) {
						resolveName(sName);
					}
				}
				Sleep(100);
			}
		}
	}
}
