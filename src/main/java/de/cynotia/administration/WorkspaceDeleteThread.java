/*
 * Deletes a list of workspaces one after another on its own thread and reports every step in a
 * single ProcessBarDialog. For each entry it first deletes the workspace through the model. If a
 * TPA management service is running, it then either deletes the TPA workspace of the same name or
 * only reports that it remains, depending on mDeleteTPA. An error in one entry is logged and the
 * loop goes on with the next entry. The user can stop between entries by aborting the progress
 * dialog, and a final message sums up the outcome from a countdown of completed entries.
 */
package de.cynotia.administration;

import de.cynotia.bitinterface.IAccessDenied;
import de.cynotia.bitinterface.IConstraintViolation;
import de.cynotia.bitinterface.INoPrivilege;
import de.cynotia.bitinterface.INotFound;
import de.cynotia.bitinterface.IParamError;
import de.cynotia.bitinterface.ITPAManagement;
import de.cynotia.bitinterface.WORKSPACE_ADMIN_INFO;
import de.cynotia.util.ParameterResourceBundle;
import de.cynotia.util.ProcessBarDialog;
import de.cynotia.util.SQSThread;
import de.cynotia.util.SQSXMLUtilities;

import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.StringHolder;

public class WorkspaceDeleteThread extends SQSThread {

   private final static String name = "WorkspaceDeleteThread";
   private final static String ressourceBundleName = "de.cynotia.administration.AdminClient";

   private IAdminClient mClient = null;
   private WorkspaceModel mWSModel = null;
   private ParameterResourceBundle mRB = null;
   private ProcessBarDialog mPDB = null;
   private WORKSPACE_ADMIN_INFO[] mWSInfos = null;
   private boolean mDeleteBase = false;
   private boolean mDeleteTPA = false;
   /**
    * Falls back to "\n" when the line.separator property is absent.
    */
   private static final String crlf = System.getProperty( "line.separator", "\n" );
   
   /***
    * Thread to remove the selected workspaces.
    * @param c the calling client
    * @param m the workspace editing model
    * @param WSInfo the workspaces to delete
    * @param DeleteBase passed on to the model when deleting a workspace
    * @param DeleteTPA whether the matching TPA workspace is deleted as well
    */
   public WorkspaceDeleteThread( IAdminClient c, WorkspaceModel m, WORKSPACE_ADMIN_INFO[] WSInfo, boolean DeleteBase, boolean DeleteTPA) {
      super("DeleteWorkspace");
      mClient = c;
      mWSModel = m;                  
      mWSInfos = WSInfo;
      
      mDeleteBase = DeleteBase;
      mDeleteTPA = DeleteTPA;      
      mRB = new ParameterResourceBundle(
         ressourceBundleName+"_"+c.getLocale().getISO3Language());
   }

   public synchronized void run() {
      // An empty array returns before any progress dialog is created.
      if ( mWSInfos.length <= 0 )
         return;

      String wsName = "";
      boolean err = false;
      // count starts at the number of entries and drops by one for each entry whose try block runs
      // to its end.
      int count = mWSInfos.length;

      // A single dialog is shared by all entries; its title and message are replaced on every
      // iteration.
      mPDB = new ProcessBarDialog( mClient.getConnection(), "" );
      
      Integer CNT = mWSInfos.length;
      for ( int i = 0; i < mWSInfos.length; i++ ) {
        
    	 wsName = mWSInfos[i].WSName;
         Integer POS = i + 1;
         // The abort check runs only at the start of an iteration, so a deletion already in
         // progress is completed. For example, aborting while the third of five entries is being
         // deleted reports 3.
         if ( mPDB.getStatus() == ProcessBarDialog.STATUS_ABORTING ) {
            Integer val = POS - 1;
            mPDB.addDetailedMessage( crlf+crlf +
               (String)mRB.getString( name+".finished.canceled", val.toString() ) + crlf );
            break;
         }
        
         if ( i > 0 )
            mPDB.addDetailedMessage( crlf );
       
         // With several entries the title shows the position and the total, for example "2" and
         // "5".
         if ( mWSInfos.length > 1 )														
            mPDB.setTitle( (String)mRB.getString( name+".title2", wsName, POS.toString(), CNT.toString() ) );
         else
            mPDB.setTitle( (String)mRB.getString( name+".title", wsName ) );
         		
         mPDB.setMessage( (String)mRB.getString( name+".start", wsName ) );
         mPDB.addDetailedMessage(
            (String)mRB.getString( name+".start", wsName ) + crlf );
         mPDB.setIndeternimate( true );
         mPDB.setStatus( 1 );
         mPDB.setVisible( true );
         
     
         try {
        	
        	// Delete workspace
        	 
            mWSModel.ro_deleteWorkspace(mWSInfos[i], mDeleteBase);      
            // Reached only when the model deletion returned without an exception.
            mPDB.addDetailedMessage(mRB.getString(name+".delete.tc.success")+crlf);
            
            ITPAManagement tpaManagement = mClient.getConnection().getPlatoTPAManagement();
            
            if(mDeleteTPA)
            {
	            if( null != tpaManagement && tpaManagement.IsRunning() ) {
	            	
	            	StringHolder sH = new StringHolder();
	            	
	            	sH.value= "";
	            
	            	// Check if workspace exists
	            	System.out.println("Exist TPA workspace: '" + mWSInfos[i].WSName + "'?");
	            	
	            	// The TPA workspace is deleted only when the existence check returns 200;
	            	// otherwise nothing is done or reported for it.
	            	if(200 == tpaManagement.ExistTPAWorkspace(mWSInfos[i].WSName, mClient.getConnection().getCSAlive().getClientInfo(), sH)) {
	            	            		            		
	            		System.out.println("Start delete of TPA workspace: '" + mWSInfos[i].WSName + "'...");
	            		
	            		int rval; 		
	            		rval = tpaManagement.DeleteTPAWorkspace(mWSInfos[i].WSName, mClient.getConnection().getCSAlive().getClientInfo(), sH);
	            		
						// On 200, the message from the server's XML reply is preferred and the
						// bundle text is used when it is empty.
						if(rval != -1 && rval == 200) {
							String msg = SQSXMLUtilities.readFromXMLString(sH.value).message;
							
							// Prefer the server's message, fall back to the default text
							mPDB.addDetailedMessage((null != msg && msg.length() > 0 ? msg
									: mRB.getString(name+".delete.tpa.success")) + crlf);
							
							System.out.println("Success: '" + msg + "' (" + rval + ")");
														
						}
						else {
							// A failed TPA deletion sets err but throws nothing, so count is still
							// decremented and the loop continues.
							err = true;
							
							String msg = SQSXMLUtilities.readFromXMLString(sH.value).message;							
							String responseTxT = mRB.getString(name +".status.error.process")+crlf + msg + " (" + rval + ")";
							mPDB.addDetailedMessage(responseTxT);							
							
							System.out.println("No success: '" + responseTxT + "' (" + rval + ")");
														
						}
					}
				} else {
					System.out.println("NO!");
				}
            }
            else if(null != tpaManagement && tpaManagement.IsRunning() ) {  
            	StringHolder sH = new StringHolder();
            	sH.value= "";
            		            
            	System.out.println("Exist TPA workspace: '" + mWSInfos[i].WSName + "'?");
            	
            	if(200 == tpaManagement.ExistTPAWorkspace(mWSInfos[i].WSName, mClient.getConnection().getCSAlive().getClientInfo(), sH)) {
            		System.out.println("TPA workspace '" + mWSInfos[i].WSName + "' will be remained.");
            		
            		mPDB.addDetailedMessage(mRB.getString(name + ".tpa.ws.remain", mWSInfos[i].WSName)+ crlf);
            	}
            }
                       
            count--;
            mClient.getConnection().WorkspaceListInfoHasChanged();
         } catch ( IConstraintViolation cve ) {
            mPDB.addDetailedMessage(
               (String)mRB.getString( name+".error" )+cve.Text+crlf );
            err = true;
         } catch ( IParamError pe ) {
            mPDB.addDetailedMessage(
               (String)mRB.getString( name+".error" )+pe.Text+crlf );
            err = true;
         } catch ( INotFound nf ) {
            mPDB.addDetailedMessage(
               (String)mRB.getString( name+".error" )+nf.Text+crlf );
            err = true;
         } catch ( IAccessDenied iad ) {
            mPDB.addDetailedMessage(
               (String)mRB.getString( name+".error" )+iad.Text+crlf );
            err = true;
         } catch ( INoPrivilege np ) {
            mPDB.addDetailedMessage(
               (String)mRB.getString( name+".error" )+np.Text+crlf );
            err = true;
         } catch ( NO_PERMISSION np ) {
            mPDB.addDetailedMessage(
               (String)mRB.getString( name+".error" )+
               (String)AdminClient.rb.getString( "ERR_NO_PERMISSION" )+crlf );
            err = true;
         } catch ( Exception ex ) {
            mPDB.addDetailedMessage(
               (String)mRB.getString( name+".error" )+ex.getMessage()+crlf );
            err = true;
         } finally {
            // The client views are refreshed after every entry, whether it succeeded or failed.
            mClient.updateAll();
         } 
      }
      
      mPDB.setStatus( 3 );

      String msg = "";
      // Example with three entries where the second throws and the others succeed: count ends at
      // 1, and finished2.error receives "1". With no error, count is 0 and finished2.ok receives
      // 3; an abort after two entries leaves count at 1, and finished2.ok receives 2.
      if ( err ) {
         if ( mWSInfos.length > 1 ) {
            Integer COUNT = new Integer(count);
            msg = (String)mRB.getString( name+".finished2.error", COUNT.toString() );
         } else
            msg = (String)mRB.getString( name+".finished.error", wsName );
      } else {
         if ( mWSInfos.length > 1 ) {
            Integer COUNT = new Integer( mWSInfos.length - count );
            msg = (String)mRB.getString( name+".finished2.ok", COUNT.toString() );
         } else
            msg = (String)mRB.getString( name+".finished.ok", wsName );
      }
      mPDB.setMessage( msg );
      mPDB.addDetailedMessage( msg );
   }	
}
