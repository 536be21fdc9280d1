/*
 * Caches the list of current user sessions fetched from the application's session manager. A
 * missing manager or any failure leaves the list null.
 */
package de.cynotia.administration;

import de.cynotia.bitinterface.IAccessDenied;
import de.cynotia.bitinterface.IPlatoSessionManager;
import de.cynotia.bitinterface.IUnknownError;
import de.cynotia.bitinterface.SESSION_INFO;

public class UserModel {

  private AdminClient theApp;
  private SESSION_INFO[] userSessions;

  public UserModel(AdminClient theApp) {
    this.theApp = theApp;
    initialize();
  }

  public SESSION_INFO[] getUserSessions() {
    // Returns null before the first successful fetch.
    return userSessions;
  }

  private void initialize() {
    userSessions = null;
  }

  private void notifyLight() {
  }

  public void ro_getUserSessions(IPlatoSessionManager platoSessionManager) throws IAccessDenied, IUnknownError {
    if (platoSessionManager != null) {
      userSessions = platoSessionManager.getUserList();
    }
    else {
      userSessions = null;
    }
  }

  public void update() {

    try {
      theApp.theUserModel.ro_getUserSessions(theApp.theOrbConnection.getPlatoSessionManager());
    }
    catch (Exception ex) {
      // Any failure, including a lost connection, clears the cached sessions to null.
      userSessions = null;
    }
    notifyLight();
  }
}
