/*
 * Base Swing panel for administration tabs that registers server-side watches for a chosen set of
 * notification kinds and refreshes itself through update(). When the panel is shown, it resolves
 * the current server context. An active context leads to RegisterForNotification, which looks up
 * each manager under the context prefix, enumerates its objects into a watch list and registers a
 * RefreshCallback; an inactive context starts a timer instead. Hiding the panel stops the timer
 * and unregisters. Manager references and watch lists live in the KindOfCallback enum constants,
 * so they are shared by every panel that uses the same kind.
 */
package de.cynotia.administration;

import de.cynotia.bitinterface.CPO_INFO;
import de.cynotia.bitinterface.IAdministration;
import de.cynotia.bitinterface.IPlatoLifenessManager;
import de.cynotia.bitinterface.IPlatoLifenessManagerHelper;
import de.cynotia.bitinterface.IPlatoSessionManager;
import de.cynotia.bitinterface.IPlatoSessionManagerHelper;
import de.cynotia.bitinterface.IPlatoWorkspaceManager;
import de.cynotia.bitinterface.IPlatoWorkspaceManagerHelper;
import de.cynotia.bitinterface.ISession;
import de.cynotia.bitinterface.OPEN_WS_INFO;
import de.cynotia.bitinterface.WATCH_INFO1;
import de.cynotia.bitinterface.WATCH_LIST1Holder;
import de.cynotia.bitinterface.WORKSPACE_ADMIN_INFO;
import de.cynotia.orbconnection.IContextManager;
import de.cynotia.orbconnection.INSWrapper;
import de.cynotia.orbconnection.IRefreshCallback;
import de.cynotia.orbconnection.IServerManager;
import de.cynotia.orbconnection.NSWrapper;
import de.cynotia.orbconnection.OrbConnection;
import de.cynotia.orbconnection.OrbConnectionException;
import de.cynotia.orbconnection.ServerManager;
import de.cynotia.util.LocaleGlobal;
import de.cynotia.util.ParameterResourceBundle;
import de.cynotia.util.WaitWindow;

import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JPanel;
import javax.swing.Timer;

import org.omg.CORBA.PolicyError;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.UserException;

/**
 * Oberklasse fuer die Admin Panels
 */
//----------------------------------------------------------------------------
// AdminPanel
//----------------------------------------------------------------------------
public class AdminPanel extends JPanel implements IAdminPanel {
	private static final long serialVersionUID = 2196166232680166996L;
	/**
	 * Simple name of the runtime subclass, used as the prefix of all log output; the register and
	 * unregister methods also set it again.
	 */
	protected String className;

	// 	Ressourcenmanager fuer das Panel
	private static final ParameterResourceBundle new_rb = new ParameterResourceBundle("de.cynotia.administration.AdminClient_"
	      + LocaleGlobal.getLocale().getISO3Language());

	/**
	 * Poll interval for the tab timer; it is read only when the notification-list constructor
	 * creates a timer, so changing it later does not affect existing panels.
	 */
	protected static int TIMER_INTERVAL = 5000; // milliseconds

	/**
	 * Owning client; it must be set before the panel is shown, since the listeners,
	 * getServerManager and the registration methods dereference it without a null check.
	 */
	protected IAdminClient ParentContainer = null;
	protected IContextManager contextManager = null;
	protected IServerManager serverManager = null;

	/**
	 * Notification kinds this panel watches, iterated in array order by registration,
	 * unregistration and getNotificationList; only the notification-list constructor sets it.
	 */
	private KindOfCallback[] kindOfCallback = null;

	/**
	 * Created lazily on the first registration and kept afterwards, so later registrations reuse
	 * the same RefreshCallback even after UnregisterFromNotification has deactivated it.
	 */
	private IRefreshCallback contextCallback = null;

	/**
	 * Sized by the ordinal of the KindOfCallbackCount sentinel (6), so every real kind has a slot
	 * indexed by its ordinal; RegisterForNotification performs the manager lookup only for kinds
	 * whose slot is null.
	 */
	private org.omg.CORBA.Object[] managerObjectList = new org.omg.CORBA.Object[KindOfCallback.KindOfCallbackCount
	      .ordinal()];

	org.omg.CORBA.Object notificationServant = null;

	/**
	 * Session taken from the connection when one of the administration kinds UserChange,
	 * GroupChange or RightChange is registered.
	 */
	private ISession activeSession = null;

	/**
	 * Swing timer whose ticks run timerAction on the event dispatch thread; the notification-list
	 * constructor creates it in the stopped state.
	 */
	protected Timer timer = null;

	//----------------------------------------------------------------------------
	public AdminPanel(KindOfCallback[] notificationList) {
		super();
		this.className = this.getClass().getSimpleName();
		this.kindOfCallback = notificationList;

		// Clears the ordinal slot of each requested kind; an empty notification list leaves every
		// slot at its default null.
		for (int i = 0; i < kindOfCallback.length; i++) {
			this.managerObjectList[kindOfCallback[i].ordinal()] = null;
		}

		// Panel muss aktiv werden, wenn sein Tab aktiv wird 
		this.addComponentListener(new ComponentListener() {
			@Override
			public void componentHidden(ComponentEvent arg0) {
				// Polling and notifications both end when the tab is left; componentShown starts
				// one of them again when the tab returns.
				timer.stop();
				UnregisterFromNotification();
			}

			@Override
			public void componentMoved(ComponentEvent arg0) {
			}

			@Override
			public void componentResized(ComponentEvent arg0) {
			}

			@Override
			public void componentShown(ComponentEvent arg0) {
				String active = null;
				// getMyContext also aligns the server manager with the status model's context;
				// StatusModel.ContextNone means there is nothing to watch, so no registration
				// happens.
				String context = getMyContext();
				if (!context.equals(StatusModel.ContextNone)) {

					OrbConnection conn = (OrbConnection) ParentContainer.getConnection();
					if (conn != null) {
						// An inactive context cannot be watched, so the timer starts instead and
						// fires timerAction at once (the default implementation stops it on that
						// first tick). With a null connection this check is skipped and
						// registration is attempted directly.
						if (!conn.getContextManager().isContextActive(context)) {
							timer.start();
							return;
						}
					}
					// Registers under the server manager's context, which getMyContext has just
					// aligned with the status model.
					active = getServerManager().getContext();
					RegisterForNotification(active);
				}
			}
		});

		// ActionListener fuer den Timer installieren
		timer = new Timer(TIMER_INTERVAL, new ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent ae) {
				timerAction();
			}
		});
		// The timer only runs once componentShown finds the context inactive.
		timer.stop();
		// A zero initial delay makes the first timerAction run immediately on start instead of
		// after TIMER_INTERVAL milliseconds.
		timer.setInitialDelay(0);

	}

	//----------------------------------------------------------------------------
	public AdminPanel(LayoutManager layout) {
		super(layout);
		this.className = this.getClass().getSimpleName();

	}

	//----------------------------------------------------------------------------
	public AdminPanel(boolean isDoubleBuffered) {
		super(isDoubleBuffered);
		this.className = this.getClass().getSimpleName();

	}

	//----------------------------------------------------------------------------
	public AdminPanel(LayoutManager layout, boolean isDoubleBuffered) {
		super(layout, isDoubleBuffered);
		this.className = this.getClass().getSimpleName();

	}

	//----------------------------------------------------------------------------
	/**
	 * Dealing with Notification
	 */
	@Override
	public boolean RegisterForNotification(String envName) {
		// Stays false on every early return; it becomes true as soon as one kind finishes its loop
		// pass, even if a later kind throws.
		boolean registered = false;
		CPO_INFO[] cpoInfo = null;

		this.className = this.getClass().getSimpleName();

		// Nichts machen, solange der Client nicht laeuft
		if (((AdminClient) ParentContainer).isUp() == false)
			return registered;

		// Without an ORB no name-service lookup or callback reference is possible; like the other
		// early returns, this one skips update().
		if (ParentContainer.getConnection().getORB() == null) {
			System.out.println(this.className + "::" + "RegisterForNotification" + ": Dont register because of missing"
			      + " CORBA connection!");
			return registered;
		}

		OrbConnection conn = (OrbConnection) ParentContainer.getConnection();
		// Registration needs the target environment to be active; componentShown checks the same
		// condition and falls back to the timer.
		if (!conn.getContextManager().isContextActive(envName)) {
			System.out.println(this.className + "::" + "RegisterForNotification" + ": Dont register because "
			      + "environment '" + envName + "' is inactive!");
			return registered;
		}

		// Instances that listening for callbacks
		if (contextCallback == null)
			contextCallback = new RefreshCallback(this);
		try {
			System.out.println(this.className + "::" + "RegisterForNotification" + ": Register '"
			      + getServerManager().getContext() + "' for kind of callback: '" + getNotificationList() + "'");

			// Manager names such as PlatoLifenessManager are resolved relative to envName, so each
			// environment's own managers are watched.
			INSWrapper nsWrapper = new NSWrapper(ParentContainer.getConnection());
			// Name prefix to access managers
			nsWrapper.setNamePrefix(envName);

			// Each kind goes through three steps: resolve and narrow its manager when its
			// managerObjectList slot is null, enumerate its CPOs into a watch list, then register
			// the callback with that manager; references and watch lists are written into the
			// shared enum constant.
			for (int i = 0; i < kindOfCallback.length; i++) {
				// get the related manager service object from the name service
				if (managerObjectList[kindOfCallback[i].ordinal()] == null) {
					// Process, user and workspace lists each use their own manager from the name
					// service, while the three change kinds use the IAdministration object of the
					// current CORBA session; the null checks skip EnumCPOs when no manager was
					// obtained.
					switch (kindOfCallback[i]) {
						case ProcessList: {
							kindOfCallback[i].lfm = IPlatoLifenessManagerHelper
							      .narrow(kindOfCallback[i].getManager(nsWrapper));
							if (kindOfCallback[i].lfm != null) {
								cpoInfo = kindOfCallback[i].lfm.EnumCPOs();
							}
						}
							break;
						case UserList: {
							kindOfCallback[i].sm = IPlatoSessionManagerHelper
							      .narrow(kindOfCallback[i].getManager(nsWrapper));
							if (kindOfCallback[i].sm != null) {
								cpoInfo = kindOfCallback[i].sm.EnumCPOs();
							}
						}
							break;
						case WorkspaceList: {
							kindOfCallback[i].wsm = IPlatoWorkspaceManagerHelper
							      .narrow(kindOfCallback[i].getManager(nsWrapper));
							if (kindOfCallback[i].wsm != null) {
								cpoInfo = kindOfCallback[i].wsm.EnumCPOs();
							}
						}
							break;
						case UserChange:
						case GroupChange:
						case RightChange:
							activeSession = ParentContainer.getConnection().getCorbaSession();
							if (activeSession != null) {
								kindOfCallback[i].adminObject = activeSession.get_IAdministration();
								if (kindOfCallback[i].adminObject != null) {
									cpoInfo = kindOfCallback[i].adminObject.EnumCPOs();
								}
							}
							break;
						default:
							break;
					}
				}
				if (cpoInfo != null) {
					// One WATCH_INFO1 per enumerated CPO, carrying the object's oid and the
					// integer value of its type as data; for example, three CPOs give a
					// three-entry watch list. A fresh holder replaces any earlier watch list for
					// this kind.
					WATCH_INFO1 wi[] = new WATCH_INFO1[cpoInfo.length];
					kindOfCallback[i].watchList = new WATCH_LIST1Holder(wi);
					for (int j = 0; j < cpoInfo.length; j++) {
						if (kindOfCallback[i].watchList.value[j] == null) {
							kindOfCallback[i].watchList.value[j] = new WATCH_INFO1();
						}
						kindOfCallback[i].watchList.value[j].oid = cpoInfo[j].oid;
						kindOfCallback[i].watchList.value[j].data = cpoInfo[j].type.value();
					}
				}
				// The single callback reference from contextCallback goes to the manager that owns
				// this kind, together with the watch list naming the objects to observe.
				if (kindOfCallback[i].watchList != null) {
					switch (kindOfCallback[i]) {
						case ProcessList:
							if (kindOfCallback[i].lfm != null) {
								kindOfCallback[i].lfm.RegisterWatch(
								      contextCallback.getCallbackRef(ParentContainer.getConnection()),
								      kindOfCallback[i].watchList);
							}
							break;
						case UserList:
							if (kindOfCallback[i].sm != null) {
								kindOfCallback[i].sm.RegisterWatch(
								      contextCallback.getCallbackRef(ParentContainer.getConnection()),
								      kindOfCallback[i].watchList);
							}
							break;
						case WorkspaceList:
							if (kindOfCallback[i].wsm != null) {
								kindOfCallback[i].wsm.RegisterWatch(
								      contextCallback.getCallbackRef(ParentContainer.getConnection()),
								      kindOfCallback[i].watchList);
							}
							break;
						case UserChange:
						case GroupChange:
						case RightChange:
							if (kindOfCallback[i].adminObject != null) {
								kindOfCallback[i].adminObject.RegisterWatch(
								      contextCallback.getCallbackRef(ParentContainer.getConnection()),
								      kindOfCallback[i].watchList);
							}
							break;
						default:
							break;
					}
				}
				registered = true;
				System.out.println(this.className + "::" + "RegisterForNotification" + ": Registration of '"
				      + kindOfCallback[i] + "' successful!");
			}
		}
		catch (SystemException seNS) {
			// CORBA system exceptions, user exceptions and connection errors abort the remaining
			// kinds; they are only logged, and update() still runs below.
			System.out.println(this.className + "::" + "RegisterForNotification"
			      + ": Used workspace reference invalid!\n'" + seNS.getLocalizedMessage() + "'");
		} catch (UserException seNS) {
			System.out.println(this.className + "::" + "RegisterForNotification"
			      + ": Used workspace reference invalid!\n'" + seNS.getLocalizedMessage() + "'");
		} catch (OrbConnectionException e) {
			System.out
			      .println(this.className + "::" + "RegisterForNotification" + ": " + e.getLocalizedMessage());
		}
		// The subclass refresh runs after every attempt that passed the precondition checks,
		// whether or not an exception occurred.
		update();
		return registered;
	}

	//----------------------------------------------------------------------------
	/**
	 * Unregister and destroy the callback object
	 */
	@Override
	public void UnregisterFromNotification() {
		this.className = this.getClass().getSimpleName();
		// Nothing is unregistered unless a registration has created the callback at least once.
		if (contextCallback != null) {
			System.out.println(this.className + "::" + "UnregisterFromNotification" + ": Unregister '"
			      + getServerManager().getContext() + "' for kind of callback: '" + getNotificationList() + "'");
			// One exception inside this try skips the remaining kinds, but the finally block still
			// runs.
			try {
				// Short binding timeouts while unregistering
				AdminClient.getMe().getConnection().setBindingTimeOut(1, 2);
				for (int i = 0; i < kindOfCallback.length; i++) {
					switch (kindOfCallback[i]) {
						case ProcessList:
							if (kindOfCallback[i].lfm != null) {
								// Unregisters by the oid list stored at registration; if the
								// kind's watchList is null, the NullPointerException thrown here
								// is caught below.
								kindOfCallback[i].lfm.UnregisterWatch(kindOfCallback[i].watchList.value);
							}
							break;
						case UserList:
							if (kindOfCallback[i].sm != null) {
								kindOfCallback[i].sm.UnregisterWatch(kindOfCallback[i].watchList.value);
							}
							break;
						case WorkspaceList:
							if (kindOfCallback[i].wsm != null) {
								kindOfCallback[i].wsm.UnregisterWatch(kindOfCallback[i].watchList.value);
							}
							break;
						case UserChange:
						case GroupChange:
						case RightChange:
							if (kindOfCallback[i].adminObject != null) {
								kindOfCallback[i].adminObject.UnregisterWatch(kindOfCallback[i].watchList.value);
							}
							break;
						default:
							break;
					}
					System.out.println(this.className + "::" + "UnregisterFromNotification"
					      + ": Deregistration of '" + kindOfCallback[i] + "' successful!");
				}
			} catch (NullPointerException seNS) {
				System.out.println(this.className + "::" + "UnregisterFromNotification"
				      + ": Used workspace reference invalid!\n'" + seNS.getLocalizedMessage() + "'");
			} catch (SystemException se) {
				System.out.println(this.className + "::" + "UnregisterFromNotification"
				      + ": Used workspace reference invalid!\n'" + se.getLocalizedMessage() + "'");
			} catch (UserException seNS) {
				System.out.println(this.className + "::" + "UnregisterFromNotification"
				      + ": Used workspace reference invalid!\n'" + seNS.getLocalizedMessage() + "'");
			} finally {
				// The callback is deactivated whether or not the unregister calls succeeded; the
				// field keeps its value and is reused.
				contextCallback.Deactivate();
				try {
					// Restores the binding timeouts to (-1, 5) after the short (1, 2) setting used
					// while unregistering; a PolicyError from the restore is ignored.
					AdminClient.getMe().getConnection().setBindingTimeOut(-1, 5);
				} catch (PolicyError ex) {
				}
			}
		}
	}

	//----------------------------------------------------------------------------
	public ServerManager getServerManager() {
		// Created lazily from the parent's connection; createManager clears this field to force a
		// new instance.
		if (this.serverManager == null) {
			this.serverManager = new ServerManager(this.ParentContainer.getConnection());
		}
		// The context is synchronised with the connection's server context only while logged on,
		// and setContext is called only when the two differ; otherwise the previous context stays.
		if (ParentContainer.getConnection().isLogedOn()) {
			String context = ParentContainer.getConnection().getServerContext();
			if (!serverManager.getContext().equals(context)) {
				serverManager.setContext(context);
			}
		}
		// The cast relies on the field holding a ServerManager, which is the case whenever this
		// getter created it.
		return (ServerManager) this.serverManager;
	}

	//-----------------------------------------------------------------------------
	/**
	 *  Update() muss von der Subklasse ueberschrieben werden
	 */
	@Override
	public void update() {
		// The default only logs; subclasses override it to refresh their view, and
		// RegisterForNotification calls it after each attempt.
		System.out.println(className
		      + "::update(): Implementation from 'public void update()' is missing in derived class!");
	}

	//-----------------------------------------------------------------------------
	/**
	 *  Timer-Callback
	 */
	protected void timerAction() {
		// standardmaessig Timer stoppen
		timer.stop();
	}

	//-----------------------------------------------------------------------------
	/**
	 *  Get the active environment associated with the panel
	 */
	protected String getMyContext() {
		// Falls back to StatusModel.ContextNone when the client has no status model;
		// componentShown treats that value as "do not register".
		String context = StatusModel.ContextNone;
		StatusModel statusModel = ParentContainer.getStatusModel();
		if (statusModel != null) {
			context = statusModel.getCurrentServerContext();
			// Keeps the server manager's context in step with the status model, calling setContext
			// only on a change.
			if (!getServerManager().getContext().equals(context)) {
				getServerManager().setContext(context);
			}
		}
		return context;
	}

	//	--------------------------------------------------------------------------
	/**
	 * Get all the connection objects for the sheet
	 */
	protected void createManager() {
		// Creating conection services
		contextManager = ParentContainer.getConnection().getContextManager();
		// Discarding the old instance makes getServerManager build a fresh one on the current
		// connection.
		serverManager = null;
		serverManager = getServerManager();
	}

	/**
	 * Comma-separated kind names for log output; for example, ProcessList and UserList give
	 * "ProcessList, UserList", and an empty list gives "".
	 */
	protected String getNotificationList() {
		String list = "";
		for (int i = 0; i < kindOfCallback.length; i++) {
			if (i > 0)
				list += ", ";
			list += kindOfCallback[i];
		}
		return list;
	}

	//-----------------------------------------------------------------------------
	public OPEN_WS_INFO openWorkspace(WORKSPACE_ADMIN_INFO ws) {
		OPEN_WS_INFO res = null;
		// Returns null without showing anything when the client has no workspace model.
		if (ParentContainer.getWorkspaceModel() != null) {
			// The message comes from the bundle picked by the global locale's ISO3 language,
			// filled in with the workspace's ProcessID.
			String msg = new_rb.getString("WorkspaceOpen.wait.for.start", ws.ProcessID);

			WaitWindow waitWindow = new WaitWindow(msg);
			try {
				waitWindow.showMe();
				res = ParentContainer.getWorkspaceModel().openWorkspace(ws);
			} finally {
				// The wait window is destroyed even when openWorkspace throws; the exception still
				// propagates to the caller.
				waitWindow.destroyMe();
			}
		}
		return res;
	}

	//-----------------------------------------------------------------------------
	public enum KindOfCallback {
		/**
		 * Each constant carries the name-service name of the manager that serves it, and four
		 * kinds share PlatoSessionManager. KindOfCallbackCount is a sentinel whose ordinal sizes
		 * managerObjectList; the switches give it no case of its own.
		 */
		ProcessList("PlatoLifenessManager"), WorkspaceList("PlatoWorkspaceManager"), UserList(
		      "PlatoSessionManager"), UserChange("PlatoSessionManager"), GroupChange(
		            "PlatoSessionManager"), RightChange("PlatoSessionManager"), KindOfCallbackCount("");

		/**
		 * Name resolved under the environment prefix by getManager.
		 */
		private String managerName;
		// The server-side component which receives the callback
		private IPlatoWorkspaceManager wsm = null;
		/**
		 * These references are mutable fields of an enum constant, so they are shared by all
		 * panels and kept between registrations.
		 */
		private IPlatoLifenessManager lfm = null;
		private IPlatoSessionManager sm = null;
		private IAdministration adminObject = null;

		/**
		 * Oid list built at registration and reused by UnregisterFromNotification; it stays null
		 * until the kind has been registered with an enumerated CPO list.
		 */
		private WATCH_LIST1Holder watchList = null;

		KindOfCallback(String element) {
			this.managerName = element;
		}

		//-----------------------------------------------------------------------------
		public org.omg.CORBA.Object getManager(INSWrapper nsWrapper) {
			try {
				return nsWrapper.resolveName(managerName);
			} catch (OrbConnectionException e) {
				// A failed lookup becomes null, which RegisterForNotification treats as no manager
				// for this kind.
				return null;
			}
		}
	}
}
