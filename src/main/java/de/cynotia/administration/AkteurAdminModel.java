/*
 * Computes access rights per actor from the administration service's ACE list, and assembles the
 * combined, name-sorted list of users and groups for the client. getRights ORs the rights of
 * matching ACEs for one actor and object. getInheritedRights repeats that for each group the actor
 * directly belongs to, and getInheritedWorkspaceRights caches that inherited result by the actor's
 * oid array. update refreshes the user and group models held by the AdminClient and rebuilds
 * akteurInfos from their data.
 */
package de.cynotia.administration;

import de.cynotia.bitinterface.ACE_INFO;
import de.cynotia.bitinterface.AKTEUR_INFO;
import de.cynotia.bitinterface.GROUP_INFO;
import de.cynotia.bitinterface.IAccessDenied;
import de.cynotia.bitinterface.IAdministration;
import de.cynotia.bitinterface.IAkteur;
import de.cynotia.bitinterface.IAkteurHelper;
import de.cynotia.bitinterface.IBadInvocationOrder;
import de.cynotia.bitinterface.IConstraintViolation;
import de.cynotia.bitinterface.IFatalError;
import de.cynotia.bitinterface.IInvalidObjectReference;
import de.cynotia.bitinterface.INoPrivilege;
import de.cynotia.bitinterface.INotFound;
import de.cynotia.bitinterface.IParamError;
import de.cynotia.bitinterface.ITransactionRolledback;
import de.cynotia.bitinterface.IUnknownError;
import de.cynotia.bitinterface.USER_INFO;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import org.omg.CORBA.BAD_PARAM;

//***************** AkteurAdminModel *********************************
public class AkteurAdminModel {
	private AdminClient theApp = null;
	private IAdministration theAdmin = null;
	private Object[] akteurInfos;
	private ACE_INFO[] aceInfos;
	/**
	 * The keys are char arrays, which HashMap compares by identity, so a cached value is found
	 * only for the same oid array instance; username and object oid are not part of the key.
	 */
	private HashMap<char[], Integer> inheritedWorkspaceRights = new HashMap<>();

	public AkteurAdminModel(AdminClient father) {
		theApp = father;
		// If the session lookup fails, theAdmin stays null until update() fetches it again.
		try {
			theAdmin = theApp.theOrbConnection.getCorbaSession().get_IAdministration();
		} catch (IUnknownError e) {
			AdminClient.showExceptionDialog(e);
			System.out.println("Exception in AkteurAdminModel.update()");
			e.printStackTrace();
		}
		akteurInfos = null;
	}

	public ACE_INFO[] getACEInfos() {
		return aceInfos;
	}

	public Object[] getAkteurInfos() {
		return akteurInfos;
	}

	// ------------------------------------------------------------------------------------------- getRights

	public int getRights(String username, char[] objectOid, AKTEUR_INFO akteur) {

		int objectAccessRights = 0;
		try {
			// Only the first 36 characters of each oid are used; a shorter array throws, and the
			// catch then returns 0.
			String aktID = new String(akteur.base.oid, 0, 36);
			String objID = new String(objectOid, 0, 36);
			String selectionString = "AKTEUR(" + aktID + ")OBJEKT(" + objID + ")";

			// The result is also kept in aceInfos, so getACEInfos returns the ACEs of the most
			// recent getRights call.
			aceInfos = theAdmin.EnumACEs1(selectionString, -1L);

			for (int j = 0; j < aceInfos.length; j++) {
				// Only ACEs of type 1 whose unit equals username exactly (case-sensitive) count,
				// and their masks are ORed; for example, rights 1 and 4 yield 5.
				if (aceInfos[j].type == 1 && username.compareTo(aceInfos[j].unit) == 0) {
					objectAccessRights |= aceInfos[j].right;
				}
			}
		} catch (Exception e) {
			System.out.println("Exception in AkteurAdminModel.update()" + e.getMessage());
			e.printStackTrace();
		}

		return objectAccessRights;
	}

	public int getInheritedRights(String username, char[] objectOid, AKTEUR_INFO akteur) {
		int result = 0;
		try {
			IAkteur oAkteur = IAkteurHelper.narrow(akteur.base.obj);
			// Only direct parent groups are queried; the groups those groups belong to are not
			// visited.
			GROUP_INFO[] parents = oAkteur.EnumMemberOfGroups(-1L);
			for (GROUP_INFO parent : parents) {
				result = result | getRights(username, objectOid, parent.akteur);
			}
		} catch (IParamError e) {
			e.printStackTrace();
		} catch (IConstraintViolation e) {
			e.printStackTrace();
		} catch (IAccessDenied e) {
			e.printStackTrace();
		} catch (INotFound e) {
			e.printStackTrace();
		} catch (INoPrivilege e) {
			e.printStackTrace();
		} catch (IFatalError e) {
			e.printStackTrace();
		} catch (IInvalidObjectReference e) {
			e.printStackTrace();
		} catch (ITransactionRolledback e) {
			e.printStackTrace();
		} catch (IUnknownError e) {
			e.printStackTrace();
		} catch (IBadInvocationOrder e) {
			e.printStackTrace();
		} catch (BAD_PARAM e) {
		    e.printStackTrace();
	    }

		// Each listed exception is printed, and the rights ORed up to that point are returned.
		return result;
	}

	public int getInheritedWorkspaceRights(String username, char[] objectOid, AKTEUR_INFO akteur) {
		int result = 0;
		Integer r = null;
		r = inheritedWorkspaceRights.get(akteur.base.oid);
		if (r == null) {
			// Computed once through the client's theAkteurAdminModel and stored, so later calls
			// with the same oid array skip the server queries.
			r = theApp.theAkteurAdminModel.getInheritedRights(username, objectOid, akteur);
			inheritedWorkspaceRights.put(akteur.base.oid, r);
		}
		result = r;
		return result;
	}

	public void update() {
		try {
			theApp.theUserAdminModel.update();
			theApp.theGroupAdminModel.update();
			// The arrays are cloned so that the sorts below reorder copies and not the arrays held
			// by the user and group models.
			USER_INFO[] theUsers = (USER_INFO[]) theApp.theUserAdminModel.getUserInfos().clone();
			GROUP_INFO[] theGroups = (GROUP_INFO[]) theApp.theGroupAdminModel.getGroupInfos().clone();

			int numOfUsers = theUsers.length;
			int numOfGroups = theGroups.length;

			Comparator<USER_INFO> userComp = new Comparator<USER_INFO>() {
				public int compare(USER_INFO u1, USER_INFO u2) {
					// vergleich Benutzernamen
					return u1.akteur.base.name.compareToIgnoreCase(u2.akteur.base.name);
				}
			};

			Comparator<GROUP_INFO> groupComp = new Comparator<GROUP_INFO>() {
				public int compare(GROUP_INFO g1, GROUP_INFO g2) {
					// vergleich Gruppennamen
					return g1.akteur.base.name.compareToIgnoreCase(g2.akteur.base.name);
				}
			};

			// gesamte Liste aus Usern und Gruppen erzeugen
			akteurInfos = new Object[numOfUsers + numOfGroups];

			// Array mit Benutzern aufsteigend sortieren (unabhaengig von Gross- bzw. Kleinschreibung
			Arrays.sort(theUsers, userComp);

			// Benutzer uebertragen
			int counter = 0;
			// Users fill the front in case-insensitive name order and groups follow; for example,
			// users bob and Alice with groups Staff and admins give Alice, bob, admins, Staff.
			for (USER_INFO user : theUsers) {
				akteurInfos[counter] = user;
				counter++;
			}

			// Array mit Gruppen aufsteigend sortieren (unabhaengig von Gross- bzw. Kleinschreibung
			Arrays.sort(theGroups, groupComp);

			// Gruppen uebertragen
			for (GROUP_INFO group : theGroups) {
				akteurInfos[counter] = group;
				counter++;
			}

			// Fetching the administration reference again also recovers from a failed lookup in
			// the constructor.
			theAdmin = theApp.theOrbConnection.getCorbaSession().get_IAdministration();
		} catch (Exception e) {
			// Any failure, including one in the model refreshes, is shown in a dialog and logged.
			AdminClient.showExceptionDialog(e);
			System.out.println("Exception in AkteurAdminModel.update()");
			e.printStackTrace();
		}
	}
}
