/*
 * Deletes a valid CM relationship between a parent type and a related type, and for change
 * document related types also writes two follow-up messages keyed by both type uids. The
 * constructor registers one AdmObject argument, validateAttr narrows it to ValidCMRelationship,
 * and execute reads the product ids, type names, type objects and related class from it. It checks
 * the PRODUCT_OBJTYPEMAN privilege on the parent product and then picks the message by schema
 * version. Every write goes through one DBIO, so a failure rolls back all of them and rethrows,
 * while success commits once in finally.
 */
package solsario.adm.dimensions.cmds.deletable;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.cmds.CmdUtils;
import solsario.adm.dimensions.cmds.DBIOCmd;
import solsario.adm.dimensions.exception.DimBaseCmdException;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.objects.TypeUtils;
import solsario.adm.dimensions.objects.ValidCMRelationship;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUidObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmException;
import solsario.adm.exception.AdmObjectException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.CmdArgDef;

public class DeleteValidCmRelCmd extends DBIOCmd {

  /**
   * Class objects cached lazily by loadClass on first use and shared by all instances of the
   * command.
   */
  private static Class admObjectClass = null;
  private static Class changeDocumentClass = null;

  /**
   * Registers the single argument that carries the relationship, declared as AdmObject so that
   * validateAttr can narrow it further.
   */
  public DeleteValidCmRelCmd() throws AttrException {
    setAlias("Deletable.Delete");
    
    // attributes
    setAttrDef(new CmdArgDef("-CmdArguments.AdmObject", true, (admObjectClass == null ? admObjectClass = loadClass("solsario.adm.dimensions.objects.core.AdmObject") : admObjectClass)));
  }

  /**
   * After the base checks, any value for the AdmObject argument that is not a ValidCMRelationship
   * is rejected, so execute only works on relationship objects.
   */
  public void validateAttr(String name, AttrDef attrDef, Object attrValue) throws AttrException {
    super.validateAttr(name, attrDef, attrValue);

    // Validate AdmObject to make sure that its the right kind of object.
    if(name.equals("-CmdArguments.AdmObject"))
      if(!(attrValue instanceof ValidCMRelationship))
        throw new AttrException("Error: Object type is not supported!", attrDef, attrValue);
  }

  /**
   * Deletes a valid CM relationship between the parent type and the related type.
   * For change document related types the dependent relationship data is deleted as well.
   */
  public Object execute() throws DimBaseCmdException, AdmObjectException, AdmException {
    // Validating first applies the type check in validateAttr before any relationship attribute is
    // read.
    validateAllAttrs();
    // Need the Valid Relationship type object
    AdmObject admObj = (AdmObject)getAttrValue("-CmdArguments.AdmObject");
    
    String parentProductId = (String)admObj.getAttrValue("-AdmAttrNames.cmrel_type_product_name");
    String parentTypeName = (String)admObj.getAttrValue("-AdmAttrNames.cmrel_type_id");
    
    String childProductId = (String)admObj.getAttrValue("-AdmAttrNames.cmrel_related_type_product_name");
    String childTypeName = (String)admObj.getAttrValue("-AdmAttrNames.cmrel_related_type_id");
    
    // The related type's class is used twice: once to derive the type flag bound into the delete,
    // and once to decide on the change document steps.
    Class childTypeClass = (Class)admObj.getAttrValue("-AdmAttrNames.cmrel_related_parent_class");
  
    // Only the parent type's product is checked; without the privilege the command throws before
    // opening any DBIO.
    if(!CmdUtils.hasCurrUserApplicationPrivilege("PRODUCT_OBJTYPEMAN", parentProductId))
      throw new DimNoPrivilegeException("PRODUCT_OBJTYPEMAN", parentProductId);
    
    long parentTypeUid = -1, childTypeUid = -1;
    AdmObject parentType = null, childType = null;
    parentType = (AdmObject)AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.cmrel_type_obj");
    // Both casts require the type objects to be AdmUidObject, because the uid-based messages need
    // their numeric uids.
    parentTypeUid = ((AdmUidObject)parentType).getAdmUid().getUid();
    
    childType = (AdmObject)AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.cmrel_related_type_obj");
    childTypeUid = ((AdmUidObject)childType).getAdmUid().getUid();
                
    DBIO query = null;
    // Cleared only by the catch block after a rollback, so finally does not commit rolled-back
    // work.
    boolean doCommit = true;
    String typeFlag = TypeUtils.getTypeFlag(childTypeClass);
    try{
      query = new DBIO(false);
            
     // At schema 10.1 or later the relationship is identified by the two type uids plus the flag.
     // Older schemas bind product id and type name pairs instead, with the flag placed between
     // them.
     if(CmdUtils.compareVersions(CmdUtils.getSchemaVersion(), "10.1")>=0){
          query.resetMessage(1658);
          query.bindInput(parentTypeUid);
          query.bindInput(childTypeUid);
          query.bindInput(typeFlag);
      }else{
          query.resetMessage(1326);
          query.bindInput(parentProductId);
          query.bindInput(parentTypeName);
          query.bindInput(typeFlag);      
          query.bindInput(childProductId);
          query.bindInput(childTypeName);
        }
      query.write(65536);
      query.close(131072);

      

      // if the related type is a change document, then we need to do some extra work.
      if((changeDocumentClass == null ? changeDocumentClass = loadClass("solsario.adm.dimensions.objects.ChangeDocument") : changeDocumentClass).equals(childTypeClass)){
              query.resetMessage(1327);
              query.bindInput(parentTypeUid);
              query.bindInput(childTypeUid);
              query.write(65536);
              query.close(131072);
              
              query.resetMessage(1328);
              query.bindInput(parentTypeUid);
              query.bindInput(childTypeUid);
              query.write(65536);
              query.close(131072);
              
      }
    }catch(AdmException ae){
      // A failure during rollback is only logged, so the exception rethrown to the caller is still
      // the original one.
      if(query != null){
        try{
          query.rollback();
        }catch(Exception ex){
          Debug.println(ex);
        }
        doCommit = false;
      }
      Debug.println(ae);
      throw ae;
    }finally{
      // Reached after success, and also after a non-AdmException failure, since doCommit is then
      // still true; a commit error is wrapped into DimBaseCmdException.
      if(query != null && doCommit){
        try{
          query.commit();
        }catch(AdmException ae){
          Debug.println(ae);
          throw new DimBaseCmdException(ae.toString());
        }
      }  
    }    
    return "Operation Completed";
  }

  /**
   * Resolves a class by name and turns a missing class into the unchecked NoClassDefFoundError.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
