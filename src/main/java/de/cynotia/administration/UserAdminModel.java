package de.cynotia.administration;

import de.cynotia.bitinterface.AKTEUR_INFO;
import de.cynotia.bitinterface.BASE_INFO;
import de.cynotia.bitinterface.GROUP_INFO;
import de.cynotia.bitinterface.IAdministration;
import de.cynotia.bitinterface.IGroup;
import de.cynotia.bitinterface.IGroupHelper;
import de.cynotia.bitinterface.IUser;
import de.cynotia.bitinterface.IUserHelper;
import de.cynotia.bitinterface.RUNTIME_KEY;
import de.cynotia.bitinterface.TimeStamp;
import de.cynotia.bitinterface.UDO_INFO;
import de.cynotia.bitinterface.USER_INFO;
import de.cynotia.bitinterface.USER_INFOHolder;

import java.util.HashMap;
import java.util.Vector;

import org.omg.CORBA.UserException;

/**
 * Model for USERADMIN tab page. With this model the User contolling window has the current informations about all
 * PLATO users.
 * 
 * @refine <userAdminModel> ::= ( <USER_INFO> )* | null
 */
public class UserAdminModel {

  /**
   * all USER-informations
   */
  private USER_INFO[] userInfos = null;

  /**
   * all USER-informations by user name
   */
  private HashMap<String, USER_INFO> userInfoMap = new HashMap<String, USER_INFO>();

  /**
   * the administration interface we use at
   */
  private IAdministration theAdmin = null;

  /**
   * the application, we are working for
   */
  private AdminClient theApp = null;

  // ------------------------------------------------------

  /**
   * @modifies this
   * @effects initializes a just created manager.
   */
  public UserAdminModel(AdminClient theApp) {
    // With this constructor, update() gets the administration interface from the current session
    // on every call, and returns an empty list when not logged on.
    this.theApp = theApp;
  }

  /**
   * @modifies this
   * @effects initializes a just created manager.
   */
  public UserAdminModel(IAdministration theAdmin) {
    // With this constructor theApp stays null, so update() always uses the given interface.
    // adjustGroupMembership reads the group model through theApp and needs the other constructor.
    this.theAdmin = theAdmin;
  }

  /**
   * @effects returns to the <USER_INFO> object of the user at the index-th position. If the index is wrong, null is
   *          returned.
   */
  public USER_INFO getUserInfo(int index) {
    // Loads on first access. After a failed update the array is empty, so every index is out of
    // range and null is returned.
    if (userInfos == null) {
      update();
    }
    if (index < 0 || index >= userInfos.length) {
      return null;
    }
    else {
      return userInfos[index];
    }
  }

  /**
   * @effects returns to the <USER_INFO> object of the user with the given name. If the name is
   *          wrong, null is returned.
   */
  public USER_INFO getUserInfo(String name) {
    if (userInfos == null) {
      update();
    }
    // Keyed by user name. If names repeat, the entry that comes later in server order wins.
    return userInfoMap.get(name);
  }

  /**
   * @effects updates the given user information. If a exception is thrown, you must refresh all user informations by
   *          call update().
   */
  public void setUserInfo(USER_INFO user, String name, String full_name, String description, String phone,
      String email, String old_password, String new_password) throws UserException {
    // The caller's USER_INFO is changed before sending. If set_UserInfo throws, the old values are
    // put back so the object matches the server again.
    long flag = 0l;
    // keep old informations if a exception is thrown!
    String old_name = user.akteur.base.name;
    String old_full_name = user.full_name;
    String old_description = user.akteur.base.description;
    String old_phone = user.phone;
    String old_email = user.email;

    IUser theUser = IUserHelper.narrow(user.akteur.base.obj);
    if (user.akteur.base.name.compareTo(name) != 0) {
      user.akteur.base.name = name;
      flag |= 4L;
    }
    user.full_name = full_name;
    user.akteur.base.description = description;
    user.phone = phone;
    user.email = email;
    // The name flag is added only when the name changed. The other four fields are always sent,
    // changed or not.
    flag |= 0x800L | 0x4000L | 0x8000L | 0x200L;
    try {
      theUser.set_UserInfo(user, flag);
    }
    catch (UserException e) {
      // restore old informations
      user.akteur.base.name = old_name;
      user.full_name = old_full_name;
      user.akteur.base.description = old_description;
      user.phone = old_phone;
      user.email = old_email;
      throw e;
    }

    // The password is changed only when a new one is given, and only after the info update has
    // succeeded. Each char goes as its UTF-16 code unit, so "ab" becomes {97, 98}. If set_Password
    // throws, the info is already stored and update() is not reached.
    if (new_password.length() != 0) {
      int[] code_pw_new = new int[new_password.length()];
      for (int i = 0; i < code_pw_new.length; i++) {
        code_pw_new[i] = new_password.charAt(i);
      }
      int[] code_pw_old = new int[old_password.length()];
      for (int i = 0; i < code_pw_old.length; i++) {
        code_pw_old[i] = old_password.charAt(i);
      }
      theUser.set_Password(code_pw_old, code_pw_new);
    }
    update();
  }

  /**
   * retrieves all USER_INFOs from the server.
   */
  public USER_INFO[] getUserInfos() {
    // An empty array also triggers a reload, so while the server has no users, every call fetches
    // again.
    if (userInfos == null) {
      update();
    }
    else if (userInfos.length == 0) {
      update();
    }
    return userInfos;
  }

  /**
   * Creates a new PLATO-User.
   */
  public USER_INFO createUser(String name, String full_name, String description, String phone, String email,
      String passwd) throws UserException {
    // IDL structs and strings cannot carry null, so every nested field gets an empty value before
    // marshalling.
    USER_INFO user = new USER_INFO();
    user.akteur = new AKTEUR_INFO();
    user.akteur.base = new BASE_INFO();
    user.akteur.base.time_stamp = new TimeStamp("", "", 0, 0);
    user.akteur.base.oid = new char[48];
    user.akteur.base.dbid = "";
    user.akteur.base.key = new RUNTIME_KEY("", "", "", "", "");
    user.akteur.base.userdataobjects = new UDO_INFO[0];

    user.akteur.base.name = name;
    user.full_name = full_name;
    user.akteur.base.description = description;
    user.phone = phone;
    user.email = email;
    // An empty password is sent as an empty array.
    user.passwd = new int[0];
    if (passwd.length() != 0) {
      int[] code_pw = new int[passwd.length()];
      for (int i = 0; i < code_pw.length; i++) {
        code_pw[i] = passwd.charAt(i);
      }
      user.passwd = code_pw;
    }

    USER_INFOHolder user_holder = new USER_INFOHolder(user);
    // The server fills the holder with the created user. Its object reference is then used to send
    // the info a second time with a fixed flag value.
    theAdmin.CreateUser(user_holder, 0);
    user = user_holder.value;
    IUser theUser = IUserHelper.narrow(user.akteur.base.obj);
    theUser.set_UserInfo(user, 51712L);
    update();
    return user;
  }

  /**
   * Deletes the users at the given indices.
   */
  public void deleteUser(int[] index) throws Exception {
    // A null array does nothing. Deletion stops at the first failure, and users deleted before it
    // stay deleted. The cache is not reloaded here.
    if (index == null) {
      return;
    }
    Object user = null;
    try {
      for (int i = 0; i < index.length; i++) {
        user = IUserHelper.narrow(getUserInfo(index[i]).akteur.base.obj);
        ((IUser) user).Delete();
      }
    }
    catch (Exception e) {
      throw e;
    }
  }

  /**
   * reloads all user informations from the CORBA server.
   */
  public void update() {
    // Three sources: the fixed interface when theApp is null, a fresh one from the session when
    // logged on, and otherwise an empty list. Any exception also leaves an empty array.
    try {
      if (theApp == null) {
        userInfos = theAdmin.EnumUsers(-1L);
      }
      else if (theApp.theOrbConnection.isLogedOn()) {
        theAdmin = theApp.theOrbConnection.getCorbaSession().get_IAdministration();
        userInfos = theAdmin.EnumUsers(-1L);
      }
      else {
        userInfos = new USER_INFO[0];
      }

      userInfoMap.clear();
      for (USER_INFO userInfo : userInfos) {
        userInfoMap.put(userInfo.akteur.base.name, userInfo);
      }
    }
    catch (Exception e) {
      System.out.println("Exception in UserAdminModel.update()");
      userInfos = new USER_INFO[0];
    }

  }

  /**
   * adjust the membership of the given user with the according groups of the group table.
   */
  public void adjustGroupMembership(USER_INFO userinfo, Vector<GROUP_INFO> selectedGroups) throws UserException {        
    // Groups are matched by name. Current groups that are not selected are detached, and selected
    // groups that are not current are attached. Detaching happens first, names in both sets are
    // left alone, and afterwards only the group model is refreshed.
    IUser user = IUserHelper.narrow(userinfo.akteur.base.obj);        
    GROUP_INFO[] allGroups = user.EnumMemberOfGroups(-1L);    
    Object groupheld = null;
    Vector<String> allNames = new Vector<String>();
    Vector<String> selectedNames = new Vector<String>();
    
    // put all currently chossen groupnames to a vector
    for (GROUP_INFO group : selectedGroups) {
      selectedNames.add(group.akteur.base.name);
    }
    
    // for all current Membership informations (allGroups)
    for (GROUP_INFO group : allGroups) {
      // if group is still a member, do nothing
      if (!selectedNames.contains(group.akteur.base.name)) {
        // otherwise detach user from group        
        groupheld = IGroupHelper.narrow(group.akteur.base.obj);        
        ((IGroup) groupheld).DetachUser(user);
      }
      
      // put group to another vector 
      allNames.add(group.akteur.base.name);
    }
    
    // for all newly selected groups
    for (GROUP_INFO group : selectedGroups) {
      // if user was already member, do nothing
      if (!allNames.contains(group.akteur.base.name)) {
        // otherwise attach user to group        
        groupheld = IGroupHelper.narrow(group.akteur.base.obj);        
        ((IGroup) groupheld).AttachUser(user);
      }      
    }
    theApp.theGroupAdminModel.update();
  }
}
