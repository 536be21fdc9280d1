/*
 * Checks logon errors, sessions, user and group administration and the admin-user rule through the
 * client's models, and the Users & Groups tab and Update through its widgets. startDemo keeps one
 * client and its connection for all tests; logoff runs after each one so the next starts without a
 * session. Failures are compared by numeric ID: logonError turns an OrbConnectionException into
 * its ID and returns 0 on success. Users and groups are located by name with index, which accepts
 * USER_INFO and GROUP_INFO entries alike.
 */
package de.cynotia.administration;

import static de.cynotia.administration.DemoContext.click;
import static de.cynotia.administration.DemoContext.components;
import static de.cynotia.administration.DemoContext.names;
import static de.cynotia.administration.DemoContext.showing;
import static de.cynotia.administration.DemoContext.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.cynotia.bitinterface.GROUP_INFO;
import de.cynotia.bitinterface.IConstraintViolation;
import de.cynotia.bitinterface.IGroupHelper;
import de.cynotia.bitinterface.INoPrivilege;
import de.cynotia.bitinterface.IParamError;
import de.cynotia.bitinterface.IUserHelper;
import de.cynotia.bitinterface.ISession;
import de.cynotia.bitinterface.SESSION_INFO;
import de.cynotia.bitinterface.USER_INFO;
import de.cynotia.orbconnection.OrbConnection;
import de.cynotia.orbconnection.OrbConnectionException;
import de.cynotia.orbconnection.ServerManager;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.FutureTask;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Logon, the unknown user at logon, Update, sessions, the Users & Groups tab, users and
 * groups and the admin-user check through the client's models, against the stand-in server of the
 * context Demo.
 */
public class SessionsAndUsersTest {

	/**
	 * Shared by all tests; users such as guest outlive the test that created them, only the logon
	 * is ended.
	 */
	private static AdminClient app;
	private static OrbConnection connection;

	@BeforeClass
	public static void startDemo() throws Exception {
		app = DemoContext.start();
		connection = (OrbConnection) app.theOrbConnection;
	}

	@AfterClass
	public static void stopDemo() throws Exception {
		DemoContext.stop();
	}

	@After
	public void logoff() {
		// JUnit runs this after failing tests too, so no logon carries into the next test.
		connection.logoffContext();
	}

	/**
	 * Returns the exception's ID, or 0 when the logon succeeds; other exceptions propagate.
	 */
	private static long logonError(String user, String password) {
		try {
			connection.logonToContext("Demo", user, password, "3550");
		} catch (OrbConnectionException e) {
			return e.getExceptionID();
		}
		return 0;
	}

	@Test
	public void logonChecksUserAndPassword() throws Exception {
		// 1022 answers a wrong password, 1511 an unknown user; neither leaves a session.
		assertEquals(1022, logonError("Administrator", "wrong"));
		assertEquals(1511, logonError("Nobody", "Administrator"));
		assertFalse(connection.isLogedOn());
		assertEquals(0, logonError("Administrator", "Administrator"));
		assertTrue(connection.isLogedOn());
	}

	/** after error 1511 ServerContextPanel opens EditUserDialog, which logs on by single sign-on and sets the password */
	@Test
	public void unknownUserIsCreatedBySingleSignOn() throws Exception {
		assertEquals(1511, logonError("carol", "secret"));
		// The admin session for carol is the single sign-on path; afterwards carol is listed as a
		// user in no group.
		ISession session = connection.getAdminSessionForUser("Demo", "carol");
		USER_INFO[] all = session.get_IAdministration().EnumUsers(-1L);
		USER_INFO carol = all[index(all, "carol")];
		assertArrayEquals(new String[0], groupsOf(carol));
		// Sets carol's password to secret; the empty vector keeps her in no group.
		app.theUserAdminModel.setUserInfo(carol, "carol", "Carol", "", "", "", "", "secret");
		app.theUserAdminModel.adjustGroupMembership(carol, new Vector<GROUP_INFO>());
		// Ends the single sign-on session so the final logon checks carol's password alone.
		connection.getCorbaSession().Logoff();
		assertEquals(0, logonError("carol", "secret"));
	}

	/** a group's name is no user's: the single sign-on is refused, its error is shown and the dialog is not built */
	@Test
	public void singleSignOnOfAGroupShowsTheError() throws Exception {
		assertEquals(1511, logonError("Administrators", "x"));
		// The dialog is constructed on a separate thread so the test thread is free to find and
		// close the error it shows; get then yields the object, which must not be displayable.
		FutureTask<EditUserDialog> edit = new FutureTask<EditUserDialog>(() -> new EditUserDialog(app, true, null, "Demo", "Administrators"));
		new Thread(edit).start();
		OrbExceptionDialog error = showing(OrbExceptionDialog.class);
		SwingUtilities.invokeAndWait(() -> error.dispose());
		assertFalse(edit.get().isDisplayable());
		assertFalse(connection.isLogedOn());
	}

	@Test
	public void sessionsListShowsWhoIsLoggedOn() throws Exception {
		// A second connection gives a second session for the same user, so two sessions are
		// listed.
		OrbConnection second = new OrbConnection(new String[0], "AdminClient");
		second.logonToContext("Demo", "Administrator", "Administrator", "3550");
		connection.logonToContext("Demo", "Administrator", "Administrator", "3550");
		app.theUserModel.update();
		SESSION_INFO[] sessions = app.theUserModel.getUserSessions();
		assertEquals(2, sessions.length);
		// Index 1 is the client's own session, with its client version.
		assertEquals("Administrator", sessions[1].UserName);
		assertEquals("11.0.702.3550", sessions[1].ClientVersion);

		second.logoffContext();
		app.theUserModel.update();
		// After the second connection logs off, only the session at index 1 remains.
		assertArrayEquals(new String[] { sessions[1].Id }, Arrays.stream(app.theUserModel.getUserSessions()).map(s -> s.Id).toArray());
	}

	private static int index(Object[] infos, String name) {
		// Returns the first matching index, or -1; an entry that is not a USER_INFO is cast to
		// GROUP_INFO.
		for (int i = 0; i < infos.length; i++)
			if (name.equals(infos[i] instanceof USER_INFO ? ((USER_INFO) infos[i]).akteur.base.name : ((GROUP_INFO) infos[i]).akteur.base.name))
				return i;
		return -1;
	}

	private static String[] groupsOf(USER_INFO user) throws Exception {
		// The names come straight from the user object's EnumMemberOfGroups, not from the client's
		// models.
		return Arrays.stream(IUserHelper.narrow(user.akteur.base.obj).EnumMemberOfGroups(-1L)).map(g -> g.akteur.base.name).toArray(String[]::new);
	}

	@Test
	public void usersAndGroupsAreCreatedEditedAndDeleted() throws Exception {
		connection.logonToContext("Demo", "Administrator", "Administrator", "3550");
		UserAdminModel users = app.theUserAdminModel;
		GroupAdminModel groups = app.theGroupAdminModel;
		users.update();
		groups.update();
		users.createUser("tester", "Test User", "tests", "123", "tester@localhost", "secret");
		USER_INFO tester = users.getUserInfo("tester");
		// The second-to-last argument is the old password and the last the new one: secret becomes
		// better.
		users.setUserInfo(tester, "tester", "Test User", "tests", "456", "tester@localhost", "secret", "better");
		assertEquals("456", users.getUserInfo("tester").phone);
		try {
			// Passing secret as the old password must fail with 1022, as the password is now
			// better.
			users.setUserInfo(users.getUserInfo("tester"), "tester", "Test User", "tests", "456", "", "secret", "other");
			fail("old password not checked");
		} catch (IParamError e) {
			assertEquals(1022, e.ID);
		}

		// The group starts with tester as its only member.
		groups.createGroup("Testers", "test group", new Vector<Object>(Arrays.asList(tester)));
		GROUP_INFO testers = groups.getGroupInfo(index(groups.getGroupInfos(), "Testers"));
		assertArrayEquals(new String[] { "Testers" }, groupsOf(tester));
		GROUP_INFO administrators = groups.getGroupInfo(index(groups.getGroupInfos(), "Administrators"));
		// The membership is replaced, not extended: tester ends up in Administrators only, no
		// longer in Testers.
		users.adjustGroupMembership(tester, new Vector<GROUP_INFO>(Arrays.asList(administrators)));
		assertArrayEquals(new String[] { "Administrators" }, groupsOf(tester));
		// Renames Testers to Test group, keeping tester as member; the same GROUP_INFO still
		// reaches the group.
		groups.setGroupInfo(testers, "Test group", "renamed", new Vector<Object>(Arrays.asList(tester)));
		assertEquals("tester", IGroupHelper.narrow(testers.akteur.base.obj).EnumUsers(-1L)[0].akteur.base.name);

		users.deleteUser(new int[] { index(users.getUserInfos(), "tester") });
		// Refreshed so the group list holds the new name before index looks it up.
		groups.update();
		groups.deleteGroup(new int[] { index(groups.getGroupInfos(), "Test group") });
		try {
			// Deleting the built-in Administrators group must throw IConstraintViolation.
			groups.deleteGroup(new int[] { index(groups.getGroupInfos(), "Administrators") });
			fail("built-in group deleted");
		} catch (IConstraintViolation e) {
		}
		// Both models are refreshed so their lists show the deletions.
		users.update();
		groups.update();
		assertEquals(-1, index(users.getUserInfos(), "tester"));
		assertEquals(-1, index(groups.getGroupInfos(), "Test group"));
	}

	@Test
	public void onlyMembersOfAdministratorsAreAdminUsers() throws Exception {
		connection.logonToContext("Demo", "Administrator", "Administrator", "3550");
		app.theUserAdminModel.update();
		// guest is created in no group, with the password guest.
		app.theUserAdminModel.createUser("guest", "", "", "", "", "guest");
		app.theStatusModel.update();
		assertTrue(app.theStatusModel.isAdminUserLoggedOn());
		// The status model must then report a user who is not an admin.
		connection.logonToContext("Demo", "guest", "guest", "3550");
		app.theStatusModel.update();
		assertFalse(app.theStatusModel.isAdminUserLoggedOn());
		app.theUserAdminModel.update();
		app.theGroupAdminModel.update();
		USER_INFO guest = app.theUserAdminModel.getUserInfo("guest");
		GROUP_INFO administrators = app.theGroupAdminModel.getGroupInfo(index(app.theGroupAdminModel.getGroupInfos(), "Administrators"));
		try {
			// As guest, joining Administrators is refused with INoPrivilege, and guest stays in no
			// group.
			app.theUserAdminModel.adjustGroupMembership(guest, new Vector<GROUP_INFO>(Arrays.asList(administrators)));
			fail("a user not in Administrators joined it");
		} catch (INoPrivilege e) {
		}
		assertArrayEquals(new String[0], groupsOf(guest));
	}

	/** the Users & Groups tab lists the users and the groups, and its filters keep the matching rows */
	@Test
	public void usersAndGroupsTabListsAndFilters() throws Exception {
		connection.logonToContext("Demo", "Administrator", "Administrator", "3550");
		UserAdminPanel tab = app.theUserAdminPanel;
		// update runs on the EDT because it changes the Swing tables.
		SwingUtilities.invokeAndWait(() -> tab.update());
		List<JTable> tables = components(tab, JTable.class); // users, groups
		List<JTextField> filters = components(tab, JTextField.class); // of the users, of the groups
		assertTrue(names(tables.get(0)).contains("Administrator"));
		assertTrue(names(tables.get(1)).containsAll(Arrays.asList("Administrators", "Webline")));
		SwingUtilities.invokeAndWait(() -> {
			// Filters match part of the name ignoring case: admin keeps Administrator, web keeps
			// Webline.
			filters.get(0).setText("admin");
			filters.get(1).setText("web");
		});
		assertEquals(Arrays.asList("Administrator"), names(tables.get(0)));
		assertEquals(Arrays.asList("Webline"), names(tables.get(1)));
		// Clears both filters so later tests see every row.
		SwingUtilities.invokeAndWait(() -> filters.forEach(f -> f.setText("")));
	}

	// Update, as its button runs it, logs off from the context whose ManagementServer has stopped
	// (StatusModel.update finds the session gone before AdminClient.update asks the naming service)

	@Test
	public void updateLogsOffWhenTheManagementServerStopped() throws Exception {
		connection.logonToContext("Demo", "Administrator", "Administrator", "3550");
		ServerManager demo = new ServerManager(connection);
		demo.setContext("Demo");
		AdminClient.isUp = false; // keeps the poll timer from logging off first
		try {
			assertTrue(demo.stopServer("ManagementServer"));
			assertTrue(connection.isLogedOn());
			// The button is pressed as a user would; the logoff is awaited with waitFor.
			click(app, "UPDATE_BTN");
			waitFor(() -> !connection.isLogedOn());
		} finally {
			AdminClient.isUp = true;
			assertTrue(demo.startServer("ManagementServer", 30));
		}
	}
}
