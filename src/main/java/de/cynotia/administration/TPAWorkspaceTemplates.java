package de.cynotia.administration;

import de.cynotia.bitinterface.IAccessDenied;
import de.cynotia.bitinterface.IConstraintViolation;
import de.cynotia.bitinterface.IParamError;
import de.cynotia.bitinterface.ITPAManagement;
import de.cynotia.bitinterface.IUnknownError;
import de.cynotia.bitinterface.TEMPLATE;
import de.cynotia.bitinterface.TEMPLATE_PARAM;
import de.cynotia.util.SQSXMLUtilities;

import java.util.List;

/** This class is used to fetch and to store the TPA workspace informations for
 *  one context. The instances are cached per context, so the ITPA interface is
 *  only called once to retrieve the supported templates of a context. If this
 *  information is needed again, it is taken from the map.
 */
public class TPAWorkspaceTemplates {

  /**
   * This is a plain HashMap with a key per context. Entries stay until RemoveTPAWorkspaceTemplate
   * is called.
   */
  private static java.util.Map<String, TPAWorkspaceTemplates> WSTemplateMap = new java.util.HashMap<String, TPAWorkspaceTemplates>();
  
  private String language = "";
  private List<TEMPLATE> templateList = null;
  
  private IAdminClient ACRoot = AdminClient.getMe();  
   
  private void initialize( String context ) throws javax.naming.ServiceUnavailableException, org.omg.CORBA.UserException
  {
    ITPAManagement itpa = ACRoot.getConnection().getPlatoTPAManagement();
    SQSXMLUtilities.ReplayInfos replayInfos = null;
    org.omg.CORBA.StringHolder tmpMsg = new org.omg.CORBA.StringHolder("");
    try
    {
      // When the server is not running, this throws without touching the cache, so the next getMe
      // tries again.
      if ( itpa.IsRunning() ) 
      {
        int httpStatus = 0;
        httpStatus  = itpa.GetWSTemplates( ACRoot.getConnection().getCSAlive().getClientInfo(), tmpMsg );
        // The reply is parsed before the status check so that its message can go into the failure
        // exception.
        replayInfos = GetTemplateMapFromXML.readFromXMLString( tmpMsg.value );
        // Templates are cached only for HTTP 200 together with a reply rc other than 500.
        if( httpStatus == 200 && replayInfos.rc != 500 ) {
          
          // Generate the template map through parsing the response XML 
          TPAWorkspaceTemplates ws =  GetTemplateMapFromXML.getTemplateMap( this, tmpMsg.value);
          // An entry already present for the context is kept, not replaced.
          if( !WSTemplateMap.containsKey( context )) {         
            WSTemplateMap.put( context, ws );
          }
        }else{
          System.out.println("HTTP return code: " + httpStatus + " '" + replayInfos.message + "'");
          throw new javax.naming.ServiceUnavailableException("TPA request failed with HTTP error " + httpStatus + ": \n    " + replayInfos.message );
        }
        
      }else {
        throw new javax.naming.ServiceUnavailableException("TPA server isn't available, not runing  or not reachable!");
      }
    }catch (IConstraintViolation | IAccessDenied | IParamError | IUnknownError corbaException) {
      // The CORBA user exceptions are passed on unchanged to the caller.
      throw corbaException;
    }
  }
    
  /** Returns the cached instance for the given context, or creates and
   *  initializes a new one if none is cached
   */
  public static TPAWorkspaceTemplates getMe( String context ) throws javax.naming.ServiceUnavailableException, org.omg.CORBA.UserException {
    
    // getMe returns the instance it initialized. The map holds whatever getTemplateMap produced
    // from it.
    TPAWorkspaceTemplates ws = WSTemplateMap.get( context );
    if(ws == null ) {
      RemoveTPAWorkspaceTemplate( context );
      ws = new TPAWorkspaceTemplates();
      ws.initialize( context );
    }
    return ws;   
  };
  
  /** Removes an instance of the TPAWorkspaceTemplate for a given context. */
  public static void RemoveTPAWorkspaceTemplate( String context ) {
    WSTemplateMap.remove( context );
  }
  
  public void setLanguage( String lang ) {
    language = lang;
  }
  
  public String getLanguage() {
    return language;
  }
   
  public void setTemplates( List<TEMPLATE> temp ) {
    templateList = temp;
  }
  
  public TEMPLATE getTemplate( String templateName ) {
    // Titles are compared exactly and the first match is returned. The result is null when no
    // title matches.
    for( TEMPLATE temp: templateList) {
      if( temp.title.equals( templateName )) {
        return temp;
      }
    }    
    return null;
  }
  
  public TEMPLATE_PARAM [] getTemplateParams( String templateName) {
    for( TEMPLATE temp: templateList) {
      if( temp.title.equals( templateName )) {
        return temp.templateParamList;
      }
    }    
    return null;
  }
  
  public List<TEMPLATE> getTemplateList() { 
    return templateList;
  }
  
}
