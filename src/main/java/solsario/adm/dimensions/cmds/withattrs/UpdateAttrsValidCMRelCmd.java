/*
 * Updates the min and max status tracking attributes of a valid relationship between a request
 * type and an item or request type. validateAttr requires the command's object to be a
 * ValidCMRelationship. internalPreExecute collects the two status attribute names into a set and,
 * when the set is non-empty, passes it to executeUpdate. executeUpdate checks privilege, type
 * classes, product and type existence and attribute validity, then writes both attribute numbers
 * through two DBIO statements in one transaction that is either committed or rolled back.
 * getRelUid supplies the relationship uid the writes are keyed on, and Class objects are cached in
 * static fields loaded on demand.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.cmds.CmdUtils;
import solsario.adm.dimensions.cmds.helper.DoesExistHelper;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimAlreadyExistsException;
import solsario.adm.dimensions.exception.DimBaseCmdException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.objects.TypeUtils;
import solsario.adm.dimensions.objects.ValidCMRelationship;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUidObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;

public class UpdateAttrsValidCMRelCmd
   extends UpdateAttrsCmd
{
   public UpdateAttrsValidCMRelCmd()
      throws AttrException
   {
   }
   
   public void validateAttr(
      String name,
      AttrDef attrDef,
      Object attrValue
   )
      throws AttrException
   {
      // The inherited checks run first, so any failure there is reported before the relationship
      // type check.
      super.validateAttr(name, attrDef, attrValue);

      // make sure we have been given a relationship object
      if (
         (name.equals("-CmdArguments.AdmObject")) && 
         !(attrValue instanceof ValidCMRelationship)
      ) {
         // Only the AdmObject argument is type-checked here; other attributes are left to the
         // superclass.
         throw new AttrException("Object type is not supported!", attrDef, attrValue);
      }
   }
   
   protected List internalPreExecute(
      AdmObject       admObj,
      List            origAttrNames
   )
      throws DBIOException, DimBaseException, AdmException
   {
      // Works on a copy, so the caller's origAttrNames list is never the one handed to
      // updateAttrSet.
      List attrNames = new ArrayList(origAttrNames);
      // Starts as null and is passed through both updateAttrSet calls, each returning the set to
      // carry forward.
      Set  attrSet   = null;
      
      attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.cmrel_min_status_attrdef");
      attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.cmrel_max_status_attrdef");
   
      // executeUpdate runs only when updateAttrSet produced a non-empty set.
      if ((attrSet != null) && !attrSet.isEmpty())
      {
         executeUpdate(admObj, attrSet);   
      }
      
      return attrNames;
   }   

   private void executeUpdate(
      AdmObject       admObj,
      Set             attrSet
   )
      throws DBIOException, DimBaseException, AdmException
   {
      // only relationships whose parent is a request are handled here
      Class relType = (changeDocumentClass == null ? (changeDocumentClass = loadClass("solsario.adm.dimensions.objects.ChangeDocument")) : changeDocumentClass);
      // Any value other than the cached ChangeDocument class, including null, makes the method
      // return without checks or writes.
      Object parentClass = admObj.getAttrValue("-AdmAttrNames.cmrel_related_parent_class");
      if (!relType.equals(parentClass)) {
        return;
      }
      
      AdmObject       parentTypeObj = (AdmObject)AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.cmrel_type_obj");
      AdmObject       childTypeObj  = (AdmObject)AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.cmrel_related_type_obj");
      AdmObject       minAttrDef    = (AdmObject)getAttrValue(admObj, "-AdmAttrNames.cmrel_min_status_attrdef",  attrSet);
      AdmObject       maxAttrDef    = (AdmObject)getAttrValue(admObj, "-AdmAttrNames.cmrel_max_status_attrdef",  attrSet);
      // The order product, id, parent class fixes the indexes 0, 1 and 2 read below from attrs1
      // and attrs2.
      List            attrNames     = Arrays.asList(new String [] { "-AdmAttrNames.product_name", "-AdmAttrNames.id", "-AdmAttrNames.parent_class" });
      List            attrs1        = AdmHelperCmd.getAttributeValues(parentTypeObj, attrNames);
      List            attrs2        = AdmHelperCmd.getAttributeValues(childTypeObj,  attrNames);
      
      // A null result or a list whose size differs from the three requested names stops the
      // command before any index is read.
      if ((attrs1 == null) || (attrs1.size() != attrNames.size()))
      {
         throw new DimBaseCmdException("Failed to query attributes of parent request type.");
      }
      
      if ((attrs2 == null) || (attrs2.size() != attrNames.size()))
      {
         throw new DimBaseCmdException("Failed to query attributes of child object type.");
      }
      
      // Trimming and upper-casing give the privilege, existence and cross-product checks ids in
      // the same form.
      String  parentProductId = ((String)attrs1.get(0)).trim().toUpperCase();
      String  parentTypeId    = ((String)attrs1.get(1)).trim().toUpperCase();
      Class   parentTypeClass = (Class)attrs1.get(2);
      
      // Privilege is checked only for the parent product; the child product needs none.
      if (!CmdUtils.hasCurrUserApplicationPrivilege("PRODUCT_OBJTYPEMAN", parentProductId))
      {
         throw new DimNoPrivilegeException("PRODUCT_OBJTYPEMAN", parentProductId);
      }
         
      String  childProductId  = ((String)attrs2.get(0)).trim().toUpperCase();
      String  childTypeId     = ((String)attrs2.get(1)).trim().toUpperCase();
      Class   childTypeClass  = (Class)attrs2.get(2);

      // Checks the class queried from the parent type object itself, separately from the
      // cmrel_related_parent_class value tested above.
      if (!(changeDocumentClass == null ? (changeDocumentClass = loadClass("solsario.adm.dimensions.objects.ChangeDocument")) : changeDocumentClass).equals(parentTypeClass))   
      {
         throw new DimInvalidAttributeException("Type " + parentProductId + ":" + parentTypeId + " is not a request type.");          
      }

      if (!(itemClass == null ? (itemClass = loadClass("solsario.adm.dimensions.objects.Item")) : itemClass).equals(childTypeClass) && 
          !(changeDocumentClass == null ? (changeDocumentClass = loadClass("solsario.adm.dimensions.objects.ChangeDocument")) : changeDocumentClass).equals(childTypeClass))   
      {
         throw new DimInvalidAttributeException("Type " + childProductId + ":" + childTypeId + " is not an item or request type.");          
      }

      // Products are checked before types and parent before child, so the first missing one is the
      // one reported.
      if (!DoesExistHelper.productExists(parentProductId))
      {
         throw new DimAlreadyExistsException("Product " + parentProductId + " does not exist.");
      }
      
      if (!DoesExistHelper.productExists(childProductId))
      {
         throw new DimAlreadyExistsException("Product " + childProductId + " does not exist.");
      }
      
      if (!DoesExistHelper.typeExists(parentProductId, parentTypeId, TypeUtils.getTypeFlag(parentTypeClass)))
      {
         throw new DimAlreadyExistsException("Request type " +  parentProductId + ":" + parentTypeId + " does not exist.");
      }
      long parentTypeUid = ((AdmUidObject)parentTypeObj).getAdmUid().getUid();

      if (!DoesExistHelper.typeExists(childProductId, childTypeId, TypeUtils.getTypeFlag(childTypeClass)))
      {
         throw new DimAlreadyExistsException("The " + TypeUtils.getClassName(childTypeClass) 
                                             + " type " +  childProductId + ":" + childTypeId + " does not exist.");
      }
      long childTypeUid = ((AdmUidObject)childTypeObj).getAdmUid().getUid();

      boolean  bDeassignMinAttr = false;
      boolean  bDeassignMaxAttr = false;
   
      // A definition whose -CmdArguments.remove is true asks for that attribute to be unassigned;
      // a missing flag counts as false.
      if (minAttrDef != null)
      {
         Boolean remove = (Boolean)minAttrDef.getAttrValue("-CmdArguments.remove");
      
         if ((remove != null) && remove.booleanValue())
         {
            bDeassignMinAttr = true;
         }
      }

      if (maxAttrDef != null)
      {
         Boolean remove = (Boolean)maxAttrDef.getAttrValue("-CmdArguments.remove");
      
         if ((remove != null) && remove.booleanValue())
         {
            bDeassignMaxAttr = true;
         }
      }
      
      // These copies fall back to the values already stored on the relationship, so the side not
      // being updated is still validated and rewritten with its current number.
      AdmObject _minAttrDef = minAttrDef;
      AdmObject _maxAttrDef = maxAttrDef;
      
      // Zero means no attribute and is bound as null in the writes below.
      int     minAttrNo  = 0;
      int     maxAttrNo  = 0;
      
      String  minAttrName = null;
      String  maxAttrName = null;
      
      if (_minAttrDef == null)
      {
         _minAttrDef = (AdmObject)AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.cmrel_min_status_attrdef");
      }
   
      if (_maxAttrDef == null)
      {
         _maxAttrDef = (AdmObject)AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.cmrel_max_status_attrdef");
      }
   
      // A definition marked for removal is still checked against the parent request type, because
      // this runs before the deassign flags zero the numbers.
      if (_minAttrDef != null)
      {
         minAttrNo   = ((Integer)_minAttrDef.getAttrValue("-AdmAttrNames.ATTRDEF_ATTRNO")).intValue();
         minAttrName = (String)AdmHelperCmd.getAttributeValue(_minAttrDef, "-AdmAttrNames.id");
         
         if (!DoesExistHelper.localAttributeExists(minAttrNo, parentTypeUid))
         {
            throw new DimAlreadyExistsException("The " + TypeUtils.getClassName(childTypeClass) + " attribute " + minAttrName + " does not exist or is invalid for request type " +  
                                                parentProductId + ":" + parentTypeId);
         }
      }
   
      if (_maxAttrDef != null)
      {
         maxAttrNo   = ((Integer)_maxAttrDef.getAttrValue("-AdmAttrNames.ATTRDEF_ATTRNO")).intValue();
         maxAttrName = (String)AdmHelperCmd.getAttributeValue(_maxAttrDef, "-AdmAttrNames.id");
         
         if (!DoesExistHelper.localAttributeExists(maxAttrNo, parentTypeUid))
         {
            throw new DimAlreadyExistsException("The " + TypeUtils.getClassName(childTypeClass) + " attribute " + maxAttrName + " does not exist or is invalid for request type " +  
                                                parentProductId + ":" + parentTypeId);
         }
      }
   
      // Zeroing after validation lets the same-attribute check ignore a side being removed; e.g.
      // min 5 and max 5 with max removed leaves maxAttrNo 0 and passes.
      if (bDeassignMinAttr) {
         minAttrNo  = 0;
         minAttrName = null;
      }
   
      if (bDeassignMaxAttr) {
         maxAttrNo  = 0;
         maxAttrName = null;
      }
   
      // Equal numbers are rejected only when both sides are assigned, since zero means unassigned.
      if (minAttrNo > 0 && maxAttrNo > 0 && maxAttrNo == minAttrNo) {
         throw new DimInvalidAttributeException("One cannot use the same attribute for tracking both the min and max status.");
      }
   
      // Item children must share the parent's product, compared case-insensitively; request
      // children may belong to any product.
      if ((itemClass == null ? (itemClass = loadClass("solsario.adm.dimensions.objects.Item")) : itemClass).equals(childTypeClass) && 
          !childProductId.equalsIgnoreCase(parentProductId))
      {
         throw new DimInvalidAttributeException("Currently relationships between requests and items across different products are not supported.");
      }
   
      long relUid = getRelUid(parentTypeUid, childTypeUid);

      DBIO    query = null;
      // Stays true unless the catch block has run, so finally commits only when both writes
      // succeeded.
      boolean doCommit = true;
   
      try
      {
         query = new DBIO(false);
        
         // Both statements bind the same three values in the same order: relationship uid, min
         // attribute number, max attribute number.
         query.resetMessage(1329);
   
         query.bindInput(relUid);
         // A positive number is bound as its decimal string, e.g. 7 becomes "7"; zero becomes a
         // null typed as String.
         query.bindInput(minAttrNo > 0 ? "" + minAttrNo : null, stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass);
         query.bindInput(maxAttrNo > 0 ? "" + maxAttrNo : null, stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass);
      
         query.write(65536);
      
         query.close(131072);
         
         query.resetMessage(1330);

         query.bindInput(relUid);
         query.bindInput(minAttrNo > 0 ? "" + minAttrNo : null, stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass);
         query.bindInput(maxAttrNo > 0 ? "" + maxAttrNo : null, stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass);
      
         query.write(65536);
      
         query.close(131072);
         
         // The relationship object is cleared only after both writes succeed, so a failed write
         // leaves its definitions as they were.
         if (bDeassignMinAttr) {
            admObj.setAttrValue("-AdmAttrNames.cmrel_min_status_attrdef", null);
         }
   
         if (bDeassignMaxAttr) {
            admObj.setAttrValue("-AdmAttrNames.cmrel_max_status_attrdef", null);
         }
      }
      catch (Exception e)
      {
         // A rollback failure is only logged, so the original exception is still the one rethrown;
         // doCommit is cleared either way.
         if (query != null)
         {
            try
            {
               query.rollback();
            }
            catch (Exception ex)
            {
               Debug.println(ex);
            }
            
            doCommit = false;
         }
         
         Debug.println(e);
         throw new AdmException(e);
      }
      finally
      {
         // Nothing is committed when query was never created; a commit failure is logged and
         // rethrown as DimBaseCmdException.
         if ((query != null) && doCommit)
         {
            try
            {
               query.commit();
            }
            catch (Exception ex)
            {
               Debug.println(ex);
               throw new DimBaseCmdException(ex.toString());
            }
         }
      }
   }  
   
   private long getRelUid(
      long parentTypeUid,
      long childTypeUid
   ) 
      throws AdmException
   {
      // Zero marks that no existing relationship row was found.
      long relUid = 0;
      
      // The lookup is keyed on the parent and child type uids; only the first column of the first
      // row is used.
      DBIO query = new DBIO(1320);
      
      query.bindInput(parentTypeUid);
      query.bindInput(childTypeUid);
      
      query.readStart();
      
      if (query.read())
      {
         relUid = query.getLong(1);
      }
      
      query.close();
      
      // With no existing row the method falls back to getNewUid.
      if (relUid == 0)
      {
         relUid = getNewUid();
      }
      
      return relUid;
   }

   // Internal class loader method.
   
   static Class loadClass(String className)
   {
      try
      {
         return Class.forName(className);
      }
      catch(ClassNotFoundException e)
      {
         // Rethrowing the checked ClassNotFoundException as NoClassDefFoundError lets the inline
         // cache lookups call this without try blocks.
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   // Cached classes.

   static private Class changeDocumentClass;

   /**
    * Assigned on first use by the inline null checks, then shared by every instance because it is
    * static.
    */
   static private Class itemClass;

   /**
    * Used only as the declared type of the nullable status attribute bindings in executeUpdate.
    */
   static private Class stringClass;
}
