package de.cynotia.administration;

import de.cynotia.bitinterface.AKTEUR_INFO;
import de.cynotia.bitinterface.BASE_INFO;
import de.cynotia.bitinterface.GROUP_INFO;
import de.cynotia.bitinterface.GROUP_INFOHolder;
import de.cynotia.bitinterface.IAdministration;
import de.cynotia.bitinterface.IGroup;
import de.cynotia.bitinterface.IGroupHelper;
import de.cynotia.bitinterface.IUserHelper;
import de.cynotia.bitinterface.RUNTIME_KEY;
import de.cynotia.bitinterface.TimeStamp;
import de.cynotia.bitinterface.UDO_INFO;
import de.cynotia.bitinterface.USER_INFO;

import java.util.Vector;

import org.omg.CORBA.UserException;

/**
 * Model for the groups of the USERADMIN tab page. With this model the User contolling window has the current
 * informations about all PLATO groups.
 * 
 * @refine <groupAdminModel> ::= ( <GROUP_INFO> )* | null
 */
public class GroupAdminModel {

  /**
   * all GROUP-informations
   */
  private GROUP_INFO[] groupInfos = null;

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
  public GroupAdminModel(AdminClient theApp) {
    this.theApp = theApp;
  }

  /**
   * @effects returns to the <GROUP_INFO> object of the group at the index-th position. If the index is wrong, null is
   *          returned.
   */
  public GROUP_INFO getGroupInfo(int index) {
    if (groupInfos == null) {
      update();
    }
    if (index < 0 || index >= groupInfos.length) {
      return null;
    }
    else {
      return groupInfos[index];
    }
  }

  /**
   * @effects updates the given group information and its members (<USER_INFO> and <GROUP_INFO> objects). If a
   *          exception is thrown, you must refresh all group informations by call update().
   */
  public void setGroupInfo(GROUP_INFO group, String name, String description, Vector<Object> members)
      throws UserException {
    long flag = 0l;
    // keep old informations if a exception is thrown!
    String old_name = group.akteur.base.name;
    String old_description = group.akteur.base.description;

    IGroup theGroup = IGroupHelper.narrow(group.akteur.base.obj);
    if (group.akteur.base.name.compareTo(name) != 0) {
      group.akteur.base.name = name;
      flag |= 4L;
    }
    group.akteur.base.description = description;
    flag |= 0x200L;
    try {
      theGroup.set_GroupInfo(group, flag);
    }
    catch (UserException e) {
      // restore old informations
      group.akteur.base.name = old_name;
      group.akteur.base.description = old_description;
      throw e;
    }
    adjustMembership(theGroup, members);
    update();
  }

  /**
   * retrieves all GROUP_INFOs from the server.
   */
  public GROUP_INFO[] getGroupInfos() {
    if (groupInfos == null) {
      update();
    }
    else if (groupInfos.length == 0) {
      update();
    }
    return groupInfos;
  }

  /**
   * Creates a new PLATO-Group with the given members (<USER_INFO> and <GROUP_INFO> objects).
   */
  public void createGroup(String name, String description, Vector<Object> members) throws UserException {
    GROUP_INFO group = new GROUP_INFO();
    group.akteur = new AKTEUR_INFO();
    group.akteur.base = new BASE_INFO();
    group.akteur.base.time_stamp = new TimeStamp("", "", 0, 0);
    group.akteur.base.oid = new char[48];
    group.akteur.base.dbid = "";
    group.akteur.base.key = new RUNTIME_KEY("", "", "", "", "");
    group.akteur.base.userdataobjects = new UDO_INFO[0];

    group.akteur.base.name = name;
    group.akteur.base.description = description;

    GROUP_INFOHolder group_holder = new GROUP_INFOHolder(group);
    theAdmin.CreateGroup(group_holder, 0);
    group = group_holder.value;
    IGroup theGroup = IGroupHelper.narrow(group.akteur.base.obj);
    theGroup.set_GroupInfo(group, 0x200L);
    adjustMembership(theGroup, members);
    update();
  }

  /**
   * Makes the given user a member of the given group.
   */
  public void attachAkteur(USER_INFO user, IGroup group) throws UserException {
    group.AttachUser(IUserHelper.narrow(user.akteur.base.obj));
  }

  /**
   * Deletes the groups at the given indices.
   */
  public void deleteGroup(int[] index) throws Exception {
    if (index == null) {
      return;
    }
    for (int i = 0; i < index.length; i++) {
      IGroupHelper.narrow(getGroupInfo(index[i]).akteur.base.obj).Delete();
    }
  }

  /**
   * reloads all group informations from the CORBA server.
   */
  public void update() {
    try {
      if (theApp.theOrbConnection.isLogedOn()) {
        theAdmin = theApp.theOrbConnection.getCorbaSession().get_IAdministration();
        groupInfos = theAdmin.EnumGroups(-1L);
      }
      else {
        groupInfos = new GROUP_INFO[0];
      }
    }
    catch (Exception e) {
      System.out.println("Exception in GroupAdminModel.update()");
      groupInfos = new GROUP_INFO[0];
    }
  }

  /**
   * adjust the members of the given group with the chosen users and groups: detaches the members which are no longer
   * chosen and attaches the newly chosen ones.
   */
  private void adjustMembership(IGroup group, Vector<Object> members) throws UserException {
    Vector<String> selectedUsers = new Vector<String>();
    Vector<String> selectedGroups = new Vector<String>();
    Vector<String> allUsers = new Vector<String>();
    Vector<String> allGroups = new Vector<String>();

    // put all currently chosen member names to the vectors
    for (Object member : members) {
      if (member instanceof USER_INFO) {
        selectedUsers.add(((USER_INFO) member).akteur.base.name);
      }
      else {
        selectedGroups.add(((GROUP_INFO) member).akteur.base.name);
      }
    }

    // for all current members: detach those which are no longer chosen
    for (USER_INFO user : group.EnumUsers(-1L)) {
      if (!selectedUsers.contains(user.akteur.base.name)) {
        group.DetachUser(IUserHelper.narrow(user.akteur.base.obj));
      }
      allUsers.add(user.akteur.base.name);
    }
    for (GROUP_INFO member : group.EnumGroups(-1L)) {
      if (!selectedGroups.contains(member.akteur.base.name)) {
        group.DetachGroup(IGroupHelper.narrow(member.akteur.base.obj));
      }
      allGroups.add(member.akteur.base.name);
    }

    // for all newly chosen members: attach those which were not yet members
    for (Object member : members) {
      if (member instanceof USER_INFO) {
        USER_INFO user = (USER_INFO) member;
        if (!allUsers.contains(user.akteur.base.name)) {
          group.AttachUser(IUserHelper.narrow(user.akteur.base.obj));
        }
      }
      else if (!allGroups.contains(((GROUP_INFO) member).akteur.base.name)) {
        group.AttachGroup(IGroupHelper.narrow(((GROUP_INFO) member).akteur.base.obj));
      }
    }
  }
}
