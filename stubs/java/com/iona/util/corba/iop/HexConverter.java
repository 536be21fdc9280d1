// Stand-in for Orbix's HexConverter (used by IORHelper to turn "IOR:<hex>" into its octets).
package com.iona.util.corba.iop;

public class HexConverter {

	/** The octets of the hex digits in ascii from position start on. */
	public static byte[] asciiToOctets(String ascii, int start) {
		byte[] octets = new byte[(ascii.length() - start) / 2];
		for (int i = 0; i < octets.length; i++) {
			octets[i] = (byte) Integer.parseInt(ascii.substring(start + 2 * i, start + 2 * i + 2), 16);
		}
		return octets;
	}
}
