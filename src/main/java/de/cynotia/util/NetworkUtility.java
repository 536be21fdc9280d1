/*
 * Reports on the local machine's network identity and resolves remote hosts through the JDK's
 * InetAddress and NetworkInterface lookups. The static methods either print every interface with
 * its addresses or gather local names and addresses into a caller-supplied TreeSet. The instance
 * methods resolve one name or address and return a single string, printing the exception and
 * returning null when the lookup fails. No fields are kept, so every call queries the system
 * resolver again. main chains the print methods for each argument and then prints a summary of the
 * local host.
 */
package de.cynotia.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.TreeSet;

/**
 * System Utiliy Class. Used to check the dns resolve list.
 * 
 */
public class NetworkUtility {

	/**
	 * Prints the local host in four forms, then every interface and its addresses; a failure in
	 * either part is printed and the other part still runs.
	 */
	public static void listNetAdapter() {
		try {
			System.out.println("LocalHost: " + InetAddress.getLocalHost());
			// getCanonicalHostName may trigger a reverse DNS lookup, so this line can be slow when
			// the resolver is unreachable.
			System.out.println("           " + InetAddress.getLocalHost().getCanonicalHostName());
			System.out.println("           " + InetAddress.getLocalHost().getHostName());
			System.out.println("           " + InetAddress.getLocalHost().getHostAddress());
		} catch (UnknownHostException e) {
			System.out.println("LocalHost: " + e.getLocalizedMessage());
		}
		System.out.println("All network interfaces:");

		try {
			int count = 0;
			Enumeration<?> e = NetworkInterface.getNetworkInterfaces();
			while (e.hasMoreElements()) {
				NetworkInterface net = (NetworkInterface) e.nextElement();
				// count is post-incremented, so interfaces are numbered from 0 in enumeration
				// order.
				String text = "NetworkInterface " + count++ + ": " + net.getDisplayName();
				System.out.println(text);
				boolean first = true;
				// The underline is printed once per interface, just before its first address; an
				// interface without addresses shows only its header.
				for (InetAddress inet : Collections.list(net.getInetAddresses())) {
					if (first) {
						first = false;
						// The underline matches the header's length; for example "NetworkInterface
						// 0: lo" has 22 characters and gets 22 '=' signs.
						char[] line = new char[text.length()];
						for (int i = 0; i < text.length(); i++) {
							line[i] = '=';
						}
						System.out.println(String.valueOf(line));
					}
					System.out.println("  Canonical: " + inet.getCanonicalHostName());
					System.out.println("  Hostname : " + inet.getHostName());
					System.out.println("  IP       : " + inet.getHostAddress());
					System.out.println("  Loopback : " + inet.isLoopbackAddress());
					System.out.println("  SiteLocal: " + inet.isSiteLocalAddress());
					System.out.println();
				}
			}
		} catch (SocketException e) {
			System.out.println("NetworkInterfaces not accessible (" + e.getLocalizedMessage() + ")");
		}
	}

	/**
	 * add all DNS names and IP addresses for all devices (if reachable!) to the
	 * provided TreeSet.
	 */
	public static void storeLocalIDs(final TreeSet<String> set) {
		getAllLocalIDs(set);
	}

	/**
	 * Mutates the caller's set; because it is a TreeSet, a name found both for the local host and
	 * for an interface is stored once, in sorted order.
	 */
	public static void getAllLocalIDs(final TreeSet<String> idSet) {

		try {
			idSet.add(InetAddress.getLocalHost().getCanonicalHostName());
			idSet.add(InetAddress.getLocalHost().getHostAddress());
			idSet.add(InetAddress.getLocalHost().getHostName());
		} catch (UnknownHostException e) {
			System.out.println("LocalHost: " + e.getLocalizedMessage());
		}
		System.out.println("Check all network interfaces:");

		try {
			int count = 0;
			Enumeration<?> e = NetworkInterface.getNetworkInterfaces();
			while (e.hasMoreElements()) {
				NetworkInterface net = (NetworkInterface) e.nextElement();
				String text = "NetworkInterface " + count++ + ": " + net.getDisplayName();
				boolean first = true;
				for (InetAddress inet : Collections.list(net.getInetAddresses())) {

					// do not store local devices:
					if (inet.isLoopbackAddress()) {
						continue;
					}

					try {
						// Each probe can block for up to 200 ms, so total run time grows with the
						// number of non-loopback addresses. An IOException from the probe skips
						// that address without output.
						final boolean isReachable = inet.isReachable(200);
						if (isReachable) {
							// The interface header is printed only when the interface has at least
							// one reachable address.
							if (first) {
								first = false;
								System.out.println(text);
							}
							idSet.add(inet.getCanonicalHostName());
							idSet.add(inet.getHostName());
							idSet.add(inet.getHostAddress());
						}
					} catch (IOException e1) {
					}
				}
			}
		} catch (SocketException e) {
			System.out.println("NetworkInterfaces not accessible (" + e.getLocalizedMessage() + ")");
		}
	}

	public void printAllOwnerMacs() {
		// When the local host name cannot be resolved, getOwnerHostName returns null and
		// printAllRemoteMacs returns without printing anything.
		printAllRemoteMacs(getOwnerHostName());
	}

	public void printAllRemoteMacs(final String hostName) {
		if (hostName == null) {
			return;
		}
		try {
			InetAddress addr[] = InetAddress.getAllByName(hostName);
			if (addr != null) {
				for (InetAddress address : addr) {
					String host = address.getHostAddress();
					boolean isIPv4 = host.indexOf(":") < 0;
					System.out.println(hostName + ": " + host + (isIPv4 ? " (IPv4)" : " (IPv6)"));
				}
			}
		} catch (UnknownHostException e) {
			System.err.println("Unknown hostname: '" + hostName + "'");
		}
	}

	public void printAllRemoteCanonical(final String hostName) {
		if (hostName == null) {
			return;
		}
		try {
			InetAddress addr[] = InetAddress.getAllByName(hostName);
			if (addr != null) {
				for (InetAddress address : addr) {
					String host = address.getCanonicalHostName();
					boolean isIPv4 = host.indexOf(":") < 0;
					System.out.println(hostName + ": " + host + (isIPv4 ? " (IPv4)" : " (IPv6)"));
				}
			}
		} catch (UnknownHostException e) {
			System.err.println("Unknown hostname: '" + hostName + "'");
		}
	}

	public String getOwnerHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e2) {
			System.out.println("InetAddress exception: " + e2.getLocalizedMessage());
		}
		return null;
	}

	/**
	 * getByName accepts either a host name or an address literal; the method returns null for null
	 * input or an unknown host.
	 */
	public String getRemoteHostName(final String address) {
		if (address == null) {
			return null;
		}
		try {
			InetAddress addr = InetAddress.getByName(address);
			if (addr == null) {
				return null;
			}
			// For an address literal, getHostName may perform a reverse lookup and falls back to
			// the address text.
			return addr.getHostName();
		} catch (UnknownHostException e2) {
			System.out.println("getByName() exception: " + e2.getLocalizedMessage());
		}
		return null;
	}

	public String getRemoteCanonicalHostName(final String address) {
		if (address == null) {
			return null;
		}
		try {
			InetAddress addr = InetAddress.getByName(address);
			if (addr == null) {
				return null;
			}
			return addr.getCanonicalHostName();
		} catch (UnknownHostException e2) {
			System.out.println("getByName() exception: " + e2.getLocalizedMessage());
		}
		return null;
	}

	public String getRemoteAddress(final String hostname) {
		if (hostname == null) {
			return null;
		}
		try {
			InetAddress addr = InetAddress.getByName(hostname);
			if (addr == null) {
				return null;
			}
			return addr.getHostAddress();
		} catch (UnknownHostException e2) {
			System.out.println("getByName() exception: " + e2.getLocalizedMessage());
		}
		return null;
	}

	public String getOwnerCanonicalHostName() {
		try {
			return InetAddress.getLocalHost().getCanonicalHostName();
		} catch (UnknownHostException e) {
			System.out.println("InetAddress exception: " + e.getLocalizedMessage());
		}
		return null;
	}

	public String getOwnerNetworkDeviceName() {
		NetworkInterface networkInterface = null;
		try {
			// Returns null when no interface is bound to the local host's address.
			networkInterface = NetworkInterface.getByInetAddress(InetAddress.getLocalHost());
			if (networkInterface == null) {
				return null;
			}
			String device = networkInterface.getDisplayName();
			return device;
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getOwnerMac() {
		try {

			NetworkInterface network;

			network = NetworkInterface.getByInetAddress(InetAddress.getLocalHost());

			if (network == null) {
				return null;
			}

			byte[] mac;

			// The hardware address is null for interfaces that have none or whose address is not
			// accessible.
			mac = network.getHardwareAddress();

			if (mac == null) {
				return null;
			}

			String scanning = "";
			for (int i = 0; i < mac.length; i++) {
				// %x does not zero-pad and prints negative bytes as unsigned values; for example,
				// the bytes 0x0A and 0xFF become "a:ff:".
				scanning += String.format("%x:", mac[i]);
			}
			// An empty MAC array leaves scanning empty, and a loopback interface is reported as
			// null even when it has bytes.
			if ((scanning.length() <= 0)
					|| (network.isLoopback())) {
				return null;
			}
			// substring removes the trailing colon, so "a:ff:" becomes "a:ff".
			return scanning.toLowerCase().substring(0, scanning.length() - 1);

		} catch (SocketException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getOwnerIP() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * For each argument, prints the resolved addresses and then the canonical names, then the
	 * local host's addresses and a summary; any lookup that failed appears as "null" through
	 * string concatenation.
	 */
	public static void main(final String[] args) {
		NetworkUtility networkUtility = new NetworkUtility();
		for (int i = 0; i < args.length; i++) {
			networkUtility.printAllRemoteMacs(args[i]);
			networkUtility.printAllRemoteCanonical(args[i]);
		}
		networkUtility.printAllOwnerMacs();

		System.out.println("Canonical-Name: " + networkUtility.getOwnerCanonicalHostName());
		System.out.println("Host-Name     : " + networkUtility.getOwnerHostName());
		System.out.println("Device-Name   : " + networkUtility.getOwnerNetworkDeviceName());
		System.out.println("Mac-Adresse   : " + networkUtility.getOwnerMac());
		System.out.println("IP            : " + networkUtility.getOwnerIP());
	}
}
