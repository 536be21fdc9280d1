/*
 * Registers itself as a CORBA callback servant on the connection's POA and builds the CLIENT_INFO
 * record that describes this client process. Constructors check their arguments, activate the
 * servant, store its narrowed reference, and then fill in the login, process and host data. The
 * client name combines the process name, user, host, IP, PID and a millisecond timestamp. A static
 * last-timestamp keeps names built one after another distinct within this JVM. The web-user,
 * web-host and web-display setters rebuild the name at once, which also resets the license key.
 */
package de.cynotia.orbconnection;

import de.InterfaceVersion;
import de.cynotia.bitinterface.CLIENT_INFO;
import de.cynotia.bitinterface.IAlive;
import de.cynotia.bitinterface.IAliveHelper;
import de.cynotia.bitinterface.IAlivePOA;
import de.cynotia.bitinterface.IProcessTypePackage.ProcessType;
import de.cynotia.bitinterface.Language;
import de.cynotia.util.MySystemCalls;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAPackage.ObjectNotActive;
import org.omg.PortableServer.POAPackage.ServantAlreadyActive;
import org.omg.PortableServer.POAPackage.WrongPolicy;

public class CSAlive extends IAlivePOA implements ICSAlive {
	private static final String sSpecialUser = "ppm";

	private static final String sUnknownVersion = "0000";

	/**
	 * Shared by all instances; holds the timestamp last put into a client name so that names built
	 * in a row differ, and stays -1 until the first name is built.
	 */
	private static long lastTimestamp = -1;

	/**
	 * Created in initialise and then changed in place by the setters; every getter reads from it.
	 */
	private CLIENT_INFO mClientInfo;

	private ProcessType mProcessType = ProcessType.stUNKNOWN;

	private IOrbConnection mConnection = null;

	private String mAccountName = null;

	/**
	 * When set, these replace the local account, host name and IP in the client name and the
	 * license key.
	 */
	private String mWebUser = null;
	private String mWebHost = null;
	private String mWebDisplay = null;

	/**
	 * Set as a side effect of each constructClientName call to "user:host:display"; null before
	 * the first call.
	 */
	private String mLicenseKey = null;

	public CSAlive(IOrbConnection conn, String username, String password, Language language) throws OrbConnectionException {
		mConnection = conn;
		// Process type stays stUNKNOWN and the version is "0000", so the process name becomes
		// "JavaClient".
		initialise(username, password, language, sUnknownVersion);
	}

	public CSAlive(IOrbConnection conn, String username, String password, Language language, String version, ProcessType processType) throws OrbConnectionException {
		mConnection = conn;
		mProcessType = processType;
		// mProcessType must be set before initialise, because fillClientInfo switches on it.
		initialise(username, password, language, CheckVersion(version, processType));
	}

	/**
	 * Normalises the version to a plain number, so "0123" becomes "123". Any non-numeric value,
	 * including null or empty, becomes a fixed fallback number. stTPA appends "*", so "42" becomes
	 * "42*".
	 */
	private String CheckVersion(String version, ProcessType processType) {
		Long l;
		try {
			l = Long.parseLong(version);
		} catch (NumberFormatException e) {
			l = new Long(4711);
		}
		return l.toString() + (processType == ProcessType.stTPA ? "*" : "");
	}

	/**
	 * Arguments are checked first, then the servant is activated and its reference stored, and
	 * only then is the rest filled in. Each of the three POA exceptions is wrapped as an
	 * OrbConnectionException with its own message key.
	 */
	private void initialise(String username, String password, Language language, String version) throws OrbConnectionException {
		if ((this.mConnection == null) || (username == null) || (password == null)) {
			throw new IllegalArgumentException("Illegal Parameter. Please provide an ORB connection, an username and a password.");
		}
		if ((version == null) || (version.length() == 0)) {
			version = "0000";
		}
		try {
			// Must exist before getClientInfo() is used two lines below and before fillClientInfo
			// runs.
			this.mClientInfo = new CLIENT_INFO();

			POA poa = mConnection.getPOA();
			if (poa == null) {
				throw new OrbConnectionException("ERR_CREATE_POA_INIT_1", mConnection, null);
			}
			// Registers this object with the POA; activating the same servant a second time raises
			// ServantAlreadyActive.
			byte[] oid = poa.activate_object(this);
			org.omg.CORBA.Object obj = poa.id_to_reference(oid);
			// Narrows the raw object reference to IAlive and stores it in the client info.
			getClientInfo().ClientRef = IAliveHelper.narrow(obj);

			fillClientInfo(username, password, language, version);
		} catch (WrongPolicy e) {
			throw new OrbConnectionException("ERR_WRG_POL", mConnection, e);
		} catch (ServantAlreadyActive e) {
			throw new OrbConnectionException("ERR_SERVANT_READY", mConnection, e);
		} catch (ObjectNotActive e) {
			throw new OrbConnectionException("ERR_OBJ_NOT_ACTIVE", mConnection, e);
		}
	}

	/**
	 * User and password are set first because constructClientName returns null when either is
	 * missing, which aborts with ERR_INIT_CLINFO.
	 */
	private void fillClientInfo(String username, String password, Language language, String version) throws OrbConnectionException {
		mClientInfo.ClientUser = username;
		mClientInfo.ClientPassword = password;
		mClientInfo.AdminUser = "";
		mClientInfo.AdminPassword = "";
		mClientInfo.ClientOSUser = getAccountName();
		mClientInfo.ClientLanguage = language;
		// Process type values 5 and 12 give "WebClient", 10 gives "AdminClient", and any other
		// value gives "JavaClient". ProcessName must be set before the client name is built, since
		// it forms the first segment.
		switch (mProcessType.value()) {
		case 5:
		case 12:
			mClientInfo.ProcessName = "WebClient";
			// When the UseWebuser flag is set (it defaults to true), the login name also becomes
			// the web user, so the name and license key start with it instead of the OS account.
			if (ArgumentManager.getFlag("UseWebuser", true)) {
				// als Username den Webuser-Param mitgeben
				mWebUser = username;
			}
			break;
		case 10:
			mClientInfo.ProcessName = "AdminClient";
			break;
		default:
			mClientInfo.ProcessName = "JavaClient";
			break;
		}
		mClientInfo.ClientName = constructClientName();
		if (mClientInfo.ClientName == null) {
			throw new OrbConnectionException("ERR_INIT_CLINFO", mConnection, null, mClientInfo);
		}
		mClientInfo.InterfaceVersion = "11.0.702." + InterfaceVersion.version;
		mClientInfo.ProcessVersion = "11.0.702." + version;
		mClientInfo.ProcessType = mProcessType.value();
		mClientInfo.ProcessHost = getClientHostName();
		// ProcessDisplay always holds the local IP address.
		mClientInfo.ProcessDisplay = getClientHostIP();
	}

	// Wenn Clientinfo veraendert wird und danach ein UserLogin
	// erfolgen soll, aktualisieren!!
	private void updateClientInfo() {
		// Rebuilds only ClientName; doing so advances the shared timestamp and resets mLicenseKey.
		mClientInfo.ClientName = constructClientName();
	}

	private void sleep(long ms) {
		try {
			// An interruption is swallowed, so the caller simply continues after a possibly
			// shorter wait.
			Thread.sleep(ms);
		} catch (Exception e) {
		}
	}

	/*
	 * Format: process_name:user:host:ip_address:pid.timestamp
	 */
	synchronized private String constructClientName() {
		if ((getUsername() == null) || (getPassword() == null)) {
			return null;
		}
		String sClientName;

		/* Der Prozess-Type */
		String processType = mClientInfo.ProcessName;

		/* Der Prozess-Name */
		StringBuilder sData = new StringBuilder();
		sData.append(processType).append(":");
		// The middle part of the name is also kept as the license key, so each web override
		// changes both.
		mLicenseKey = mWebUser != null ? mWebUser : getAccountName();
		mLicenseKey += ":";
		mLicenseKey += mWebHost != null ? mWebHost : getClientHostName();
		mLicenseKey += ":";
		mLicenseKey += mWebDisplay != null ? mWebDisplay : getClientHostIP();
		sData.append(mLicenseKey);

		sClientName = sData.toString();

		String pid = MySystemCalls.getPID();
		sData.setLength(0);
		sData.append(sClientName).append(":");
		// A missing or empty PID is written as the literal text "PID.".
		if ((pid != null) && (pid.length() > 0)) {
			sData.append(pid).append(".");
		} else {
			sData.append("PID.");
		}

		// Zeitstempel muss sich vom zuletzt verwendeten unterscheiden
		long actTimestamp = getTimeStamp();
		// Waits in 1 ms steps until the clock moves past the last used millisecond, so two names
		// built in the same millisecond still differ.
		while (actTimestamp - lastTimestamp == 0) {
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:MM:ss.SSS");
			String lastDate = sdf.format(new Date(lastTimestamp));
			System.out.println("CSAlive WARNING: '" + sData + "' with same timestamp " + lastDate);
			sleep(1);
			actTimestamp = getTimeStamp();
		}
		// If the clock went backwards, it logs a warning and reads the time once more after 1 ms;
		// that value is used even if it is still earlier.
		if (actTimestamp < lastTimestamp) {
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:MM:ss.SSS");
			String lastDate = sdf.format(new Date(lastTimestamp));
			String actDate = sdf.format(new Date(actTimestamp));
			System.out.println("CSAlive WARNING: Systemtime has changed to an earlier time. Last used timestamp: " + lastDate + " actual time: " + actDate);
			sleep(1);
			actTimestamp = getTimeStamp();
		}
		// Stored before it is appended, so the next call in this JVM compares against it.
		lastTimestamp = actTimestamp;
		sData.append(lastTimestamp);

		System.out.println("ClientID: '" + sData.toString() + "'");
		sClientName = sData.toString();

		return sClientName;
	}

	/**
	 * A web host takes precedence over the local host name. If the local lookup fails, the stack
	 * trace is printed and "unknownHost" is returned.
	 */
	public String getClientHostName() {
		String sHostName = "unknownHost";
		if (mWebHost != null) {
			// Falls ein WebHost mitgegeben wurde, diesen nutzen
			sHostName = mWebHost;
		} else {
			try {
				sHostName = InetAddress.getLocalHost().getHostName();
			} catch (UnknownHostException e) {
				e.printStackTrace(System.out);
			}
		}
		return sHostName;
	}

	public String getClientHostIP() {
		String sHostIP = "0.0.0.0";
		try {
			sHostIP = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace(System.out);
		}
		return sHostIP;
	}

	public CLIENT_INFO getClientInfo() {
		return mClientInfo;
	}

	public String getClientName() {
		return mClientInfo.ClientName;
	}

	public IAlive getClientRef() {
		return mClientInfo.ClientRef;
	}

	public String getPassword() {
		return mClientInfo.ClientPassword;
	}

	public String getUsername() {
		return mClientInfo.ClientUser;
	}

	public String getAccountName() {
		// An unset or empty account falls back to the user.name system property, or to
		// "UnknownUser" if that is absent, and the result is cached.
		if ((mAccountName == null) || (mAccountName.length() == 0)) {
			mAccountName = System.getProperty("user.name", "UnknownUser");
		}
		return mAccountName;
	}

	public void setAccountName(String aAccountName) {
		// Null or empty values are ignored, so the account cannot be cleared. ClientOSUser and the
		// client name are not rebuilt here.
		if ((aAccountName != null) && (aAccountName.length() > 0)) {
			mAccountName = aAccountName;
		}
	}

	public String getLicenseKey() {
		return mLicenseKey;
	}

	public void ping() {
		Ping();
	}

	/**
	 * Remote ping callback; returning normally is the whole reply.
	 */
	public void Ping() {
	}

	public void AdminMessage(int level, String message) {
		System.out.println(message);
	}

	public boolean setPassword(String password) {
		// Changes only the password field. On null it returns false and keeps the old password.
		if (password != null) {
			mClientInfo.ClientPassword = password;
			return true;
		}
		return false;
	}

	public void setWebUser(String aWebUser) {
		// Each web setter rebuilds ClientName immediately; passing null restores the local value
		// for that part.
		mWebUser = aWebUser;
		updateClientInfo();
	}

	public void setWebHost(String aWebHost) {
		mWebHost = aWebHost;
		updateClientInfo();
	}

	public void setWebDisplay(String aWebDisplay) {
		mWebDisplay = aWebDisplay;
		updateClientInfo();
	}

	public boolean setUsername(String username) {
		// Like setPassword, this leaves the current ClientName unchanged because nothing rebuilds
		// it.
		if (username != null) {
			mClientInfo.ClientUser = username;
			return true;
		}
		return false;
	}

	public boolean setSingleSignedOnParams(String osAccount, String predefinedLogin, String dynamicPredefinedLogin) {
		// When all three arguments are non-null, the login switches to osAccount with an empty
		// password, fixed admin fields and process type stTPA. Otherwise ClientUser still takes
		// osAccount, which may be null, the password and admin fields are emptied, and it returns
		// false.
		if ((osAccount != null) && (predefinedLogin != null) && (dynamicPredefinedLogin != null)) {
			mClientInfo.ClientOSUser = getAccountName();
			mClientInfo.ClientUser = osAccount;

			mClientInfo.ClientPassword = "";

			mClientInfo.AdminUser = sSpecialUser;
			mClientInfo.AdminPassword = (new StringBuffer(mClientInfo.AdminUser).reverse()).toString();

			mClientInfo.ProcessType = ProcessType.stTPA.value();
			return true;
		}
		mClientInfo.ClientOSUser = getAccountName();
		mClientInfo.ClientUser = osAccount;
		mClientInfo.ClientPassword = "";
		mClientInfo.AdminUser = "";
		mClientInfo.AdminPassword = "";
		return false;
	}

	public void ServerMessage(String message) {
	}

	private long getTimeStamp() {
		// Current time in milliseconds since the epoch.
		return Calendar.getInstance().getTime().getTime();
	}

}
