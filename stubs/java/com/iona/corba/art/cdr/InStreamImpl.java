// Stand-in for Orbix's CDR input stream over an encapsulation (used by IORHelper to read IORs and
// IIOP profile bodies): JacORB's CDRInputStream, positioned after the byte-order octet.
package com.iona.corba.art.cdr;

import org.jacorb.orb.CDRInputStream;

public class InStreamImpl extends CDRInputStream {

	public InStreamImpl(org.omg.CORBA.ORB orb, byte[] octets) {
		super(orb, octets);
		openEncapsulatedArray();
	}
}
