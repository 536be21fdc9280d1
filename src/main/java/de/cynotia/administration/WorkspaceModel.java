package de.cynotia.administration;

import de.cynotia.bitinterface.IAccessDenied;
import de.cynotia.bitinterface.IConstraintViolation;
import de.cynotia.bitinterface.INoPrivilege;
import de.cynotia.bitinterface.INotFound;
import de.cynotia.bitinterface.IParamError;
import de.cynotia.bitinterface.IPlatoWorkspaceManager;
import de.cynotia.bitinterface.IPlatoWorkspaceManagerHelper;
import de.cynotia.bitinterface.IUnknownError;
import de.cynotia.bitinterface.Language;
import de.cynotia.bitinterface.OPEN_WS_INFO;
import de.cynotia.bitinterface.WORKSPACE_ADMIN_INFO;
import de.cynotia.orbconnection.INSWrapper;
import de.cynotia.orbconnection.NSWrapper;
import de.cynotia.orbconnection.OrbConstant;
import de.cynotia.orbconnection.ServerManager;
import de.cynotia.util.ProcessBarDialog;

import org.omg.CORBA.UserException;

/**
 * Model for the WORKSPACES tab page: the workspaces of the current context and the
 * open, close, create, copy and delete of workspaces through the workspace manager.
 * 
 * @refine <workspaceModel> ::= ( <WORKSPACE_ADMIN_INFO> )*
 */
public class WorkspaceModel {

  /**
   * mask for IWorkspace.get_WorkspaceInfo/set_WorkspaceInfo: all parts of the workspace info
   */
  public static int wsFlags = -1;

  /**
   * seconds to wait for the start of an application server
   */
  private static final int START_TIMEOUT = 20;

  /**
   * all workspaces of the current context
   */
  private WORKSPACE_ADMIN_INFO[] workspaces = new WORKSPACE_ADMIN_INFO[0];

  /**
   * the application, we are working for
   */
  private IAdminClient theApp = null;

  // ------------------------------------------------------

  /**
   * @modifies this
   * @effects initializes a just created model.
   */
  public WorkspaceModel(IAdminClient theApp) {
    this.theApp = theApp;
  }

  /**
   * @modifies this
   * @effects reloads the workspaces of the current context.
   */
  public void update() {
    workspaces = getWSList(theApp.getConnection().getServerContext());
    if (workspaces == null) {
      workspaces = new WORKSPACE_ADMIN_INFO[0];
    }
  }

  /**
   * @effects returns the workspaces read by the last update.
   */
  public WORKSPACE_ADMIN_INFO[] getWorkspaces() {
    return workspaces;
  }

  /**
   * @effects returns the workspaces of the given context; null if the context can not be reached (the Context tab
   *          then reads the workspace names from the scope).
   */
  public WORKSPACE_ADMIN_INFO[] getWSList(String context) {
    try {
      INSWrapper nsWrapper = new NSWrapper(theApp.getConnection());
      nsWrapper.setNamePrefix(context);
      return IPlatoWorkspaceManagerHelper.narrow(nsWrapper.resolveName(OrbConstant.PWKSPMANAGER)).GetWorkspaceList();
    }
    catch (Exception e) {
      System.out.println("WorkspaceModel::getWSList: no workspaces of context '" + context + "': " + e);
      return null;
    }
  }

  /**
   * @effects returns the number of TPA enabled workspaces of the given context.
   */
  public int getTPAWorkspaceCount(String context) {
    int count = 0;
    WORKSPACE_ADMIN_INFO[] wsList = getWSList(context);
    for (WORKSPACE_ADMIN_INFO wai : wsList == null ? new WORKSPACE_ADMIN_INFO[0] : wsList) {
      if (wai.TPAEnabled) {
        count++;
      }
    }
    return count;
  }

  /**
   * @effects starts the application server of the workspace if needed and opens the workspace for the session;
   *          a workspace given by name only is looked up first. Returns null if the workspace can not be opened.
   */
  public OPEN_WS_INFO openWorkspace(WORKSPACE_ADMIN_INFO wai) {
    try {
      if (wai.OID.isEmpty()) {
        update();
        for (WORKSPACE_ADMIN_INFO w : workspaces) {
          if (w.WSName.equals(wai.WSName)) {
            wai = w;
          }
        }
      }
      new ServerManager(theApp.getConnection()).startServer("ApplicationServer." + wai.ProcessID, START_TIMEOUT);
      return getManager().OpenWorkspace(getSessionId(), wai.OID);
    }
    catch (Exception e) {
      System.out.println("WorkspaceModel::openWorkspace: workspace '" + wai.WSName + "' not opened: " + e);
      return null;
    }
  }

  /**
   * @effects opens the workspace; with showWaitWindow the start message is shown meanwhile.
   */
  public OPEN_WS_INFO openWorkspace(WORKSPACE_ADMIN_INFO wai, boolean showWaitWindow) {
    return showWaitWindow ? AdminClient.getMe().openWorkspace(wai) : openWorkspace(wai);
  }

  /**
   * @effects releases a workspace opened by this client; null is ignored.
   */
  public void closeWorkspace(OPEN_WS_INFO owi) {
    if (owi == null || owi.obj == null) {
      return;
    }
    try {
      getManager().CloseWorkspace(getSessionId(), owi.obj);
    }
    catch (Exception e) {
      System.out.println("WorkspaceModel::closeWorkspace: " + e);
    }
  }

  /**
   * @effects returns the listed workspace of the opened workspace, null if it is not listed.
   */
  public WORKSPACE_ADMIN_INFO findWorkspaceAdminInfo(OPEN_WS_INFO owi) throws UserException {
    String oid = new String(owi.obj.get_WorkspaceInfo(wsFlags).appservbase.base.oid).trim();
    for (WORKSPACE_ADMIN_INFO wai : workspaces) {
      if (wai.OID.trim().equals(oid)) {
        return wai;
      }
    }
    return null;
  }

  /**
   * @modifies this
   * @effects creates a workspace on the application server (default: "") and returns it opened.
   */
  public OPEN_WS_INFO ro_createWorkspace(String name, String shortName, String appServerId, Language language)
      throws IParamError, IAccessDenied, IConstraintViolation, INotFound, INoPrivilege, IUnknownError {
    OPEN_WS_INFO owi = getManager().CreateWorkspace(getSessionId(), name, shortName, appServerId, language);
    update();
    return owi;
  }

  /**
   * @effects copies the workspace to the application server ("": a new one) and returns the copy opened.
   */
  public OPEN_WS_INFO ro_copyWorkspace(WORKSPACE_ADMIN_INFO wai, String targetAppServer, boolean adjustRights,
      ProcessBarDialog pbd) throws IParamError, IAccessDenied, IConstraintViolation, INotFound, INoPrivilege,
      IUnknownError {
    return getManager().CopyWorkspace(getSessionId(), wai.OID, targetAppServer, adjustRights);
  }

  /**
   * @modifies this
   * @effects deletes the workspace, with deleteBase also its database.
   */
  public void ro_deleteWorkspace(WORKSPACE_ADMIN_INFO wai, boolean deleteBase)
      throws IParamError, IAccessDenied, IConstraintViolation, INotFound, INoPrivilege, IUnknownError {
    getManager().DeleteWorkspace(wai.OID, deleteBase);
    update();
  }

  private IPlatoWorkspaceManager getManager() {
    return theApp.getConnection().getPlatoWorkspaceManager();
  }

  private String getSessionId() throws IUnknownError {
    return theApp.getConnection().getCorbaSession().getSessionInfo().Id;
  }
}
