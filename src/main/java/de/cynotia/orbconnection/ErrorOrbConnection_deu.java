/*
 * Supplies German-language texts for ORB connection errors as a Java ListResourceBundle. Each row
 * of the table pairs a string key, such as ERR_CREATE_ORB, with the message shown for it. The keys
 * cover ORB and POA setup, the naming-service wrapper, connections to the management server's
 * managers, logon failures and unreachable services. The base class reads the table through
 * getContents and builds its key lookup from it.
 */
package de.cynotia.orbconnection;

import java.util.ListResourceBundle;

/**
 * Lookups through getString or getObject find a message by its exact key; a key missing from the
 * table makes the base class throw MissingResourceException.
 */
public class ErrorOrbConnection_deu extends ListResourceBundle {
	/**
	 * Each inner array holds exactly a key and its value, and each key should appear only once.
	 * Several values end in a colon and a space, and others contain embedded \n characters that
	 * break the message into separate lines when shown. NOT_DEFINED maps to the placeholder text
	 * "<keine>". The ERR_CREATE_ORB_INIT_2 and ERR_CREATE_ORB_INIT_3 entries carry the same text,
	 * and the ERR_CREATE_POA_INIT_1 and ERR_CREATE_POA_INIT_2 entries do as well, while the
	 * numbered _1 and _2 variants add further detail.
	 */
	public static final Object[][] contents = { { "ERR_INIT_ROOTPOA", "Erzeugung des RootPoa-Objekts ging schief " },
			{ "ERR_INIT_CLINFO", "Die Sturktur CLIENT_INFO ist nicht initialisiert: " },
			{ "ERR_ROOTPOA", "RootPoa ist nicht definiert: " },
			{ "ERR_POA_NOT_ACTIVE", "POA-Adapter ist inaktiv: " },
			{ "ERR_WRG_POL", "Umgebungsvariablen für den POAServer falsch gesetzt: " },
			{ "ERR_SERVANT_READY", "Der Servant ist bereits initialisiert: " },
			{ "ERR_OBJ_NOT_ACTIVE", "Das POA-Object ist inaktiv: " },
			{ "ERR_INIT_NSWRAPPER", "NamingContext-Objekt konnte nicht erzeugt werden " },
			{ "ERR_INVALID_NAME",
					"Ungültiger Name für die Erzeugung eines Objektes.\nÜberprüfen Sie den Objektnamen und stellen Sie sicher, dass der NameService gestartet ist." },
			{ "ERR_CANNOT_PROCEED", "Systemfehler - kann nicht mit Ausführung fortfahren " },
			{ "ERR_PACKAGE_NOT_FOUND", "Systemfehler - benötigtes Packet nicht gefunden " },
			{ "ERR_CREATE_ORB", "ORB-Objekt konnte nicht erzeugt werden." },
			{ "ERR_CREATE_POA", "POA-Objekt konnte nicht erzeugt werden." },
			{ "ERR_CREATE_CSALIVE", "CSAlive-Objekt konnte nicht erzeugt werden." },
			{ "ERR_CREATE_NSWRAPPER", "NSWrapper-Objekt konnte nicht erzeugt werden." },
			{ "ERR_CREATE_PWKSPMANAGER",
					"Es konnte sich nicht zum WorkspaceManager des Managementservers verbunden werden.\nStellen Sie sicher, dass der Kontext vorhanden ist und der ManagementServer gestartet wurde." },
			{ "ERR_CREATE_PSESSMANAGER", "Es konnte sich nicht zum SessionManager des Managementservers verbunden werden." },
			{ "ERR_CREATE_PLICEMANAGER", "PlatoLicenseManager konnte nicht erzeugt werden." },
			{ "ERR_CREATE_PIMPMANAGER", "PlatoImportManager konnte nicht erzeugt werden." },
			{ "ERR_CREATE_PIMPXMANAGER", "PlatoImpexManager konnte nicht erzeugt werden." },
			{ "ERR_CREATE_PTPAMANAGER", "PlatoTPAManager konnte nicht erzeugt werden." },
			{ "ERR_CREATE_APISERVER", "Der API Server ist zur Zeit nicht aktiv." },
			{ "ERR_PARAM", "Die Aufrufparameter sind ungültig oder in einem nicht zugelassenen Bereich" },
			{ "ERR_ACCESS_DENIED", "Die Anmeldedaten waren nicht korrekt " },
			{ "ERR_INTERFACE", "Interface-Versionen von Client und Server stimmen nicht überein" },
			{ "NOT_DEFINED", "<keine>" },

			{ "ERR_CREATE_ORB_INIT_1", "Es konnte keine Verbindung zu der CORBA Domäne aufgebaut werden.\n" },
			{ "ERR_CREATE_ORB_INIT_1_1",
					"Die Domain-Konfigurationsdatei konnte nicht gefunden werden.\nBitte stellen Sie sicher, dass das Konfigurationsverzeichnis und die Konfigurationsdatei korrekt angegeben wurden.\nDomänen können unter dem Reiter CORBA Konfiguration des AdminClient konfiguriert werden." },
			{ "ERR_CREATE_ORB_INIT_1_2",
					"Bitte stellen Sie sicher, dass die Domäne aktiv ist und es sich um eine gültige Konfigurationsdatei handelt. Ebenfalls müssen alle notwendigen Pakete vorhanden sein (SQSCorba.jar, ORBConnection.jar).\nDomänen können unter dem Reiter CORBA Konfiguration des AdminClient konfiguriert werden." },
			{ "ERR_CREATE_ORB_INIT_2", "Es ist ein Fehler bei der Initialisierung des ORB aufgetreten.\nDomänen können unter dem Reiter CORBA Konfiguration des AdminClient konfiguriert werden." },
			{ "ERR_CREATE_ORB_INIT_3", "Es ist ein Fehler bei der Initialisierung des ORB aufgetreten.\nDomänen können unter dem Reiter CORBA Konfiguration des AdminClient konfiguriert werden." },
			{ "ERR_CREATE_ORB_INIT_4", "Es ist ein Fehler bei der Initialisierung des ORB aufgetreten.\n + Domänen können unter dem Reiter CORBA Konfiguration des AdminClient konfiguriert werden." },
			{ "ERR_CREATE_POA_INIT_1", "Es ist ein Fehler bei der Initialisierung des POA (Portable Object Adapter) aufgetreten." },
			{ "ERR_CREATE_POA_INIT_1_1", "Der POA mit dem angegebenen Namen ist nicht verfügbar." },
			{ "ERR_CREATE_POA_INIT_2", "Es ist ein Fehler bei der Initialisierung des POA (Portable Object Adapter) aufgetreten." },
			{ "ERR_CREATE_POA_INIT_2_1", "Der POA-Manager konnte nicht aktiviert werden." },
			{ "ERR_CREATE_NSWRAPPER_1", "Es kann nicht auf den NameService zugegriffen werden.\nStellen Sie sicher, dass der NameService läuft." },
			{ "ERR_CREATE_NSWRAPPER_1_1", "Ebenfalls ist die Laufzeitvariable -Dorg.omg.CORBA.ORBClass nicht angegeben, bitte holen Sie dies nach." },
			{ "ERR_CREATE_NSWRAPPER_1_2", "Ebenfalls ist die Laufzeitvariable -Dorg.omg.CORBA.ORBSingletonClass nicht angegeben, bitte holen Sie dies nach." },
			{ "ERR_LOGON_PARAMS", "Es ist ein Fehler beim der Anmeldung aufgetreten.\nBitte überprüfen Sie Ihren Benutzernamen und Passwort." },
			{ "ERR_LOGON_ACCESS_DENIED", "Es ist ein Fehler beim der Anmeldung aufgetreten.\nSie haben keine Berechtigung sich zu diesem Kontext zu verbinden." },
			{ "ERR_SESSION_IOR", "Die übergebene Session IOR ist ungültig." },
			{ "ERR_LOGON_INTERFACE",
					"Die Schnittstelle zwischen Client und Server sind nicht kompatibel. Bitte stellen Sie sicher, dass Sie den passenden Client zu dem angesprochenen Server verwenden." },
			{ "ERR_LOGON_UNKNOWN_ERROR", "Es ist ein unerwarteter Fehler bei der Anmeldung aufgetreten. Bitte melden Sie das ihrem Administrator." },
			{ "ERR_LOGON_LICENSE",
					"Die Anmeldung ist wegen Lizenzproblemen fehlgeschlagen. Mögliche Gründe: Die maximale Anzahl der Benutzer ist überschritten oder die Lizenz ist ausgelaufen oder nicht gültig oder der Lizenzserver ist nicht erreichbar." },
			{ "ERR_ORB_NOT_AVAILABLE", "Es kann nicht auf den ORB zugegriffen werden." },
			{ "ERR_NSW_NOT_AVAILABLE", "Es kann nicht auf den NSWrapper zugegriffen werden." },
			{ "ERR_CSA_NOT_AVAILABLE", "Es kann nicht auf das CSAlive Objekt zugegriffen werden." },
			{ "ERR_PLM_NOT_AVAILABLE", "Es kann nicht auf den PlatoLicenseManager zugegriffen werden." }, 
			{ "ERR_PWM_NOT_AVAILABLE", "Es kann nicht auf den PlatoWorkspaceManager zugegriffen werden." }, 
			{ "ERR_PSM_NOT_AVAILABLE", "Es kann nicht auf den PlatoSessionManager zugegriffen werden." }, 
			{ "ERR_PIM_NOT_AVAILABLE", "Es kann nicht auf den PlatoImportManager zugegriffen werden." }, 
			{ "ERR_PIMX_NOT_AVAILABLE", "Es kann nicht auf den PlatoImpexManager zugegriffen werden." } };

	/**
	 * returns the contents of this resource bundle
	 * 
	 * @return Object[][]
	 */
	@Override
	protected Object[][] getContents() {
		// Returns the shared static table itself rather than a copy, so the keys and messages that
		// the base class builds its lookup from are exactly those listed in contents.
		return contents;
	}
}
