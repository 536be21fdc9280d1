/*
 * Parses stringified CORBA object references (IOR strings) into their type ID, IIOP version, host
 * and port, and can ping that host and port. Each constructor funnels into init, which decodes the
 * hex IOR with a shared static ORB and, only when an ORB is supplied, also turns the string into a
 * live object reference. The decoded fields keep their defaults ("" and 0) when the string is not
 * an IOR or cannot be decoded. Ping results are cached per instance until reping is called.
 * Equality is based on host, port and type ID.
 */
package de.cynotia.orbconnection;

import com.iona.corba.art.cdr.InStreamImpl;
import com.iona.util.corba.iop.HexConverter;

import de.cynotia.util.Ping;

import org.omg.CORBA_2_3.ORB;
import org.omg.IIOP.ProfileBody_1_0;
import org.omg.IIOP.ProfileBody_1_0Helper;
import org.omg.IOP.IOR;

/**
 * Helper class for pinging and parsing IOR Strings => gets type ID, version, host, port,
 */
public class IORHelper {
    /**
     * Created once by the no-argument ORB.init and used by initFromIOR to decode octets, whichever
     * ORB an instance was given.
     */
    private static final ORB        sLocalORB;
    static {   sLocalORB = (ORB) ORB.init();    }
    
    /**
     * Replaced only when a constructor receives a non-null ORB.
     */
    private ORB                   mORB    = sLocalORB;
    private org.omg.CORBA.Object  mObj    = null;
    private String                mIORString = null;
    private String                mTypeID   = "";
    private String                mHost   = "";
    private String                mIIOPVersion  = "";
    private int                   mPort   = 0;
    /**
     * Guards mPing so the network check in isPingable runs at most once until reping clears it.
     */
    private boolean               mIsAlreadyPinged = false;
    private boolean               mPing;
    
    /**
     * Constructor with already converted Object  
     */
    public IORHelper(ORB orb, org.omg.CORBA.Object obj) {
        // With a null ORB nothing is parsed, so every getter returns its default and mIORString
        // stays null.
        if(orb!=null) {
            this.mORB = orb;
            mObj = obj;
            // The ORB is passed to init as null so the given object is kept rather than resolved
            // again from its own string.
            init(null, mORB.object_to_string(mObj));
        }
        else 
            System.err.println("Given ORB must be valid!");
    }

    /**
     * Constructor with default ORB
     */
    public IORHelper(String iorString) {
        // No ORB is stored for resolving, so mObj stays null and isObjectExisting returns false.
        init(null, iorString);
    }
    
    /**
     * Constructor with orb identifier
     */
    public IORHelper(ORB orb, String iorString) {
        init(orb, iorString);
    }

    /**
     * Parse the IOR string and, if an ORB is given, convert it into an
     * org.omg.CORBA.Object
     * 
     * @param orb
     * @param iorString
     */
    private void init(ORB orb, String iorString) {
        mIORString = iorString;
        // Strings without the "IOR:" prefix are stored but not decoded; a null string fails here
        // with a NullPointerException.
        if(mIORString.startsWith("IOR:")) {
            try {
                // A decoding failure is only reported, so fields already set before the failure
                // keep their values.
                initFromIOR();
            }
            catch(Exception e) {
                System.err.println("IOR string not convertable. (exception: '"
                        + e.getLocalizedMessage() + "')");
            } 
            // do not ping from IOR string, since it might not be valid
            if(orb!=null) {
                mORB = orb;
                try {
                    // If resolving fails, mObj keeps its previous value.
                    mObj = mORB.string_to_object(mIORString);
                }
                catch(Exception e) {
                    System.out.println("Warning: Could not get ORB reference from given IOR string. " +
                            "(exception: '" + e.getLocalizedMessage() + "')");
                }                
            }
        }
    }

    private void initFromIOR() {
        // Decoding starts at index 4, just past the "IOR:" prefix.
        byte[] octets = HexConverter.asciiToOctets(mIORString, 4);
        IOR ior = org.omg.IOP.IORHelper.read(new InStreamImpl(sLocalORB, octets));
        mTypeID = ior.type_id;
     
        // Profiles other than IIOP are skipped; if several IIOP profiles exist, the last one
        // decides version, host and port.
        for(int i=0; i<ior.profiles.length; i++) {
            if(ior.profiles[i].tag != org.omg.IOP.TAG_INTERNET_IOP.value)
                continue;
            InStreamImpl ins = new InStreamImpl(sLocalORB, ior.profiles[i].profile_data);
            ProfileBody_1_0 profile = ProfileBody_1_0Helper.read(
                    ins);
            // Major 1 and minor 2 give "1.2".
            mIIOPVersion = profile.iiop_version.major + "." +
            profile.iiop_version.minor;
            mHost = profile.host;
            // The IDL port is an unsigned short read into a signed Java short; masking restores
            // the range 0 to 65535, e.g. -25536 becomes 40000.
            mPort = (profile.port & 0xFFFF);
        }
    }
    
    public Object getObj() {
        return mObj;
    }
    
    public boolean isObjectExisting() {
        // _non_existent contacts the object remotely; without a resolved object the answer is
        // false.
        return mObj != null ? !mObj._non_existent() : false;
    }
    
    public String getIORString() {
        return mIORString;
    }
    
    public String getIIOPVersion() {
        return mIIOPVersion;
    }
    
    public String getTypeID() {
        return mTypeID;
    }

    public String getHost() {
        return mHost;
    }

    public int getPort() {
        return mPort;
    }
    
    /**
     * Ping the host server of the object
     * 
     * @return <code>true</code> if a connection could be established,
     *         <code>false</code> if something was wrong
     */
    public boolean isPingable() {
        if (!mIsAlreadyPinged) {
            // Reachable only when Ping.testServer returns 0; any other code counts as not
            // pingable.
            mPing = (Ping.testServer(mHost, mPort) == 0);
            mIsAlreadyPinged = true;
        }
        return mPing;
    }
    
    /**
     * Ping again. Only necessary if server state can have changed..
     */
    public boolean reping() {
        // Clearing the flag forces isPingable to run a fresh network check.
        mIsAlreadyPinged = false;
        return isPingable();
    }
    
    @Override
    public int hashCode() {
        // Combines the host and type ID hashes with the usual multiplier of 31, so helpers that
        // are equal by host, port and type ID hash alike.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mHost == null) ? 0 : mHost.hashCode());
        result = prime * result + (int) (mPort ^ (mPort >>> 32));
        result = prime * result + ((mTypeID == null) ? 0 : mTypeID.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // The IOR string and object reference are ignored, so two references to the same host,
        // port and type compare equal.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof IORHelper))
            return false;
        IORHelper other = (IORHelper) obj;
        if (mHost == null) {
            if (other.mHost != null)
                return false;
        }
        else if (!mHost.equals(other.mHost))
            return false;
        if (mPort != other.mPort)
            return false;
        if (mTypeID == null) {
            if (other.mTypeID != null)
                return false;
        }
        else if (!mTypeID.equals(other.mTypeID))
            return false;
        return true;
    }
}
