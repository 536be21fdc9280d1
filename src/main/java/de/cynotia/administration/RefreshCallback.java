/*
 * Receives change notifications as a CORBA servant and turns them into refreshes of an AdminPanel,
 * throttled by a Swing timer. getCallbackRef activates this object on the connection's POA once
 * and hands out the narrowed reference; Deactivate reverses that, stops the timer and prints the
 * update counters. Each Notify logs its messages. If no throttle window is open, Notify refreshes
 * the panel right away and starts the timer; otherwise it only counts. When the timer fires,
 * updatePanelByTimer does one catch-up refresh if anything arrived meanwhile, then closes the
 * window.
 */
package de.cynotia.administration;

import de.cynotia.bitinterface.INotifySink;
import de.cynotia.bitinterface.INotifySinkHelper;
import de.cynotia.bitinterface.INotifySinkOperations;
import de.cynotia.bitinterface.INotifySinkPOA;
import de.cynotia.bitinterface.MESSAGE_INFO;
import de.cynotia.orbconnection.ArgumentManager;
import de.cynotia.orbconnection.IOrbConnection;
import de.cynotia.orbconnection.IRefreshCallback;
import de.cynotia.orbconnection.OrbConnectionException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

import org.omg.CORBA.SystemException;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAPackage.ObjectNotActive;
import org.omg.PortableServer.POAPackage.ServantAlreadyActive;
import org.omg.PortableServer.POAPackage.WrongAdapter;
import org.omg.PortableServer.POAPackage.WrongPolicy;

/** callback to be implemented in QS-System 
* for details see Doc
*/
public class RefreshCallback extends INotifySinkPOA implements INotifySinkOperations,
      IRefreshCallback {

   private AdminPanel panelToNotify = null;
   private POA rootPOA = null;
   private long cnt = 0;
   private org.omg.CORBA.Object servant = null;
   private static final long updateCycleTimeDefault = 5000;
   private long updateCycleTime = updateCycleTimeDefault;
   private Timer updateIgnoreTimer = null;

   // debug counter
   private long performedUpdates = 0;
   private long ignoredUpdates = 0;
   private long forcedUpdates = 0;
   private long notifiesDuringIgnore = 0;

   /**
    * Einmalige Durchführung beim Erstellen des Callbacks.
    * @param _forPanel Panel, das über Änderungen informiert wird
    */
   public RefreshCallback(AdminPanel _forPanel) {
      panelToNotify = _forPanel;
      // The value is the timer delay in milliseconds, with 5000 passed as the default for the
      // "UpdateCycleTime" argument.
      updateCycleTime = ArgumentManager.get().GetArgumentAsNumber(updateCycleTimeDefault, "UpdateCycleTime");
      // Clamps short cycles, so a configured 200 becomes 1000 ms.
      if (updateCycleTime < 1000) {
         updateCycleTime = 1000;
      }
      // A Swing timer repeats by default, but updatePanelByTimer stops it on its first tick, so
      // each start gives one window of updateCycleTime.
      updateIgnoreTimer = new Timer((int) updateCycleTime, new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            updatePanelByTimer();
         }
      });
   }

   /**
    * Liefert servant für Aktivierung des Callbacks
    * @param _connection Verbindung, deren POA genutzt wird
    * @return Referenz auf den Callback
    * @throws OrbConnectionException
    */
   public INotifySink getCallbackRef(IOrbConnection _connection) throws OrbConnectionException {
      try {
         // Activation happens only on the first call; later calls narrow the stored reference
         // again.
         if (servant == null) {
            rootPOA = _connection.getPOA();
            if (rootPOA == null)
               throw new OrbConnectionException("ERR_CREATE_POA_INIT_1", _connection, null);
            byte[] oid = null;
            try {
               // The POA assigns the object id, which is then turned into the object reference
               // that remote callers use.
               oid = rootPOA.activate_object(this);
               servant = rootPOA.id_to_reference(oid);
            } catch (ServantAlreadyActive e) { // should not occur
            }
         }
         // Narrowing turns the generic CORBA reference into the typed INotifySink interface.
         return INotifySinkHelper.narrow(servant);
      } 
      catch (WrongPolicy e) { 
      	throw new OrbConnectionException("ERR_WRG_POL",_connection,e); 
      } catch (ObjectNotActive e) { 
      	throw new OrbConnectionException("ERR_OBJ_NOT_ACTIVE",_connection,e); 
      }
   }

   /**
    * muss bei Abmeldung vom System aufgerufen werden.
    * @see de.cynotia.orbconnection.IRefreshCallback#Deactivate()
    */
   public void Deactivate() {
      try {
         // Deactivation is skipped if the callback was never activated.
         if (servant != null) {
            byte[] oid = rootPOA.reference_to_id(servant);
            rootPOA.deactivate_object(oid);
         }
      } catch (WrongAdapter e) { // should not occur
      } catch (WrongPolicy e) { // should not occur
      } catch (ObjectNotActive e) { // should not occur
      } catch (SystemException e) { // should not occur
      } finally {
         // Runs even when deactivation throws, so the reference is dropped, the timer is halted
         // and the statistics are printed in every case; a later getCallbackRef activates afresh.
         servant = null;
         updateIgnoreTimer.stop();
         System.out.println("Updates performed/ignored/forced: " + performedUpdates + "/" + ignoredUpdates + "/"
               + forcedUpdates);
      }
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.cynotia.bitinterface.INotifySinkOperations#Notify(de.cynotia.bitinterface.MESSAGE_INFO[])
    */
   public void Notify(MESSAGE_INFO[] par1) {
      // Without a panel, no message is logged and no counter changes.
      if (panelToNotify == null) {
         System.out.println("Nobody to notify! Object pointer invalid! Do nothing!");
         return;
      }

      // cnt keeps counting across calls, so log numbers are unique for the object's lifetime.
      for (int i=0; i < par1.length; ++i) {
         System.out.println(cnt++ + ": " + ShowCPO(par1[i]));
      }

      // Example with a 5000 ms cycle: a notify at 0 s refreshes and starts the timer, notifies at
      // 1 s and 3 s are only counted, and at 5 s the timer sees 2 and forces one refresh.
      if (updateIgnoreTimer.isRunning()) {
         ++ignoredUpdates;
         ++notifiesDuringIgnore;
      } else {
         ++performedUpdates;
         // Reset so the coming timer tick refreshes only if later notifications arrive in this
         // window.
         notifiesDuringIgnore = 0;
         updateIgnoreTimer.start();
         panelToNotify.update();
      }
   }

   /**
    * macht Panel über UpdateRefresh Änderungen bekannt;
    * das passiert nur dann, wenn in der vergangenen updateCycleTime auch tatsächlich mindestens einmal Änderungen 
    * hereingereicht wurden (innerhalb eines Zeitfensters von ebenfalls updateCycleTime)
    */
   private void updatePanelByTimer() {
      // With no suppressed notifications, the panel is already current and no refresh is needed.
      if (notifiesDuringIgnore > 0) {
         ++forcedUpdates;
         panelToNotify.update();
      }
      // Closing the window here lets the next Notify refresh immediately and start a new one.
      updateIgnoreTimer.stop();
   }

   // ********************************************************
   // ***** Hilfsroutinen zum Auswerten der erhaltenen Daten
   // ********************************************************
   private String ShowEvent(MESSAGE_INFO info) {
      // The raw event code is kept in parentheses so unknown codes stay visible.
      String s = " (" + info.event.value() + ")";
      switch (info.event.value()) {
         case 0:  return "None" + s;
         case 1:  return "Deleted" + s;
         case 2:  return "Stored" + s;
         case 3:  return "Read" + s;
         case 4:  return "Cursor" + s;
         default: return "unknown event type" + s;
      }
   }

   /**
    * Builds one log line, e.g. data 9 with event 2 gives "cpoTESTCASE (9): Stored (2) " followed
    * by any extended text.
    */
   private String ShowCPO(MESSAGE_INFO info) {
      String s = " (" + info.data + ")";
      String s1;
      switch (info.data) {
         case 0 :  s1 = "cpoNONE" + s; break;

         case 1 :  s1 = "cpoEFFORT" + s; break;
         case 2 :  s1 = "cpoPATH" + s; break;
         case 3 :  s1 = "cpoSCHEME" + s; break;
         case 4 :  s1 = "cpoSYSTEMELEMENTITEM" + s; break;
         case 5 :  s1 = "cpoSYSTEMELEMENTFOLDER" + s; break;
         case 6 :  s1 = "cpoTEST" + s; break;

         case 7 :  s1 = "cpoREQUIREMENTITEM" + s; break;
         case 8 :  s1 = "cpoREQUIREMENTFOLDER" + s; break;

         case 9 :  s1 = "cpoTESTCASE" + s; break;
         case 10 : s1 = "cpoTESTCASETREENODE" + s; break;

         case 11 : s1 = "cpoPARAMETER" + s; break;
         case 12 : s1 = "cpoDATASTRUCTURE" + s; break;
         case 13 : s1 = "cpoACTIONWORD" + s; break;
         case 14 : s1 = "cpoPARAMETERTEMPLATE" + s; break;
         case 15 : s1 = "cpoDATASTRUCTURETEMPLATE" + s; break;
         case 16 : s1 = "cpoACTIONWORDTEMPLATE" + s; break;

         case 17 : s1 = "cpoTEMPLATEFOLDER" + s; break;
         case 18 : s1 = "cpoTEXTTEMPLATE" + s; break;

         case 19 : s1 = "cpoTCSCONTAINER" + s; break;

         case 20 : s1 = "cpoDEFECT" + s; break;

         case 21 : s1 = "cpoUSER" + s; break;
         case 22 : s1 = "cpoGROUP" + s; break;
         case 23 : s1 = "cpoRIGHT" + s; break;
         case 24 : s1 = "cpoUSERLIST" + s; break;
		 case 25 : s1 = "cpoWSLIST" + s; break;
		 case 26 : s1 = "cpoPROCESSLIST" + s; break;

         default : s1 = "unknown event data" + s; break;
      }
      String s2 = s1 + ": " + ShowEvent(info);
      return s2 + " " + ShowExtentedData(info);
   }
   
   private String ShowExtentedData(MESSAGE_INFO info) {
      String s = "";
      try {
         // extended_data is a CORBA Any; extract_string fails if it holds no string, and any
         // exception leaves the result empty.
         if (info.extended_data != null) {
            s = info.extended_data.extract_string();  
         }
      } catch (Exception e) {};
      return s;
   }
}
