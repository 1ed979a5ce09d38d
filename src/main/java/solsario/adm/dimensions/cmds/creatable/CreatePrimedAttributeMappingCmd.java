/*
 * Creates one attribute mapping under an existing priming relationship between two types, from a
 * priming object plus a "from" and a "to" attribute definition. execute reads the checked
 * arguments, finds the priming uid with getTypePrimingUid, checks the caller's privilege and that
 * each attribute belongs to its side's type, and uses isAttributeAlreadyMapped to reject either
 * attribute if it is already mapped. It then sets int_spec and int_scope and inserts a row of
 * priming uid and both attribute numbers in a transaction that commits only if the write
 * succeeded. The static Class fields are loaded lazily through classForName.
 */
package solsario.adm.dimensions.cmds.creatable;

import java.util.ArrayList;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.cmds.AdmResult;
import solsario.adm.dimensions.cmds.CmdUtils;
import solsario.adm.dimensions.cmds.DBIOCmd;
import solsario.adm.dimensions.cmds.helper.DoesExistHelper;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimAlreadyExistsException;
import solsario.adm.dimensions.exception.DimBaseCmdException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.objects.LocalAttributeDefinition;
import solsario.adm.dimensions.objects.TypePriming;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmException;
import solsario.adm.exception.AdmObjectException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.Cmd;
import solsario.adm.framework.CmdArgDef;

public class CreatePrimedAttributeMappingCmd extends DBIOCmd
{

  /**
   * Cached Class objects, each null until its first use, when the conditional expression at the
   * call site fills it through classForName.
   */
  static Class admObjectClass;
  static Class stringClass;
  static Class admBaseIdClass;
  static Class primedAttributeMappingClass;

  public CreatePrimedAttributeMappingCmd()
    throws AttrException
  {
    setAlias("Creatable.Create");
    // The boolean flag is true for the three object arguments and false for int_spec and
    // int_scope. All three object arguments are declared as plain AdmObject, and validateAttr
    // narrows them to their concrete types.
    setAttrDef(new CmdArgDef("-CmdArguments.AdmObject", true, admObjectClass == null ? admObjectClass = classForName("solsario.adm.dimensions.objects.core.AdmObject") : admObjectClass));
    setAttrDef(new CmdArgDef("-AdmAttrNames.TYPE_PRIMING_FROM_ATTR_OBJ", true, admObjectClass == null ? admObjectClass = classForName("solsario.adm.dimensions.objects.core.AdmObject") : admObjectClass));
    setAttrDef(new CmdArgDef("-AdmAttrNames.TYPE_PRIMING_TO_ATTR_OBJ", true, admObjectClass == null ? admObjectClass = classForName("solsario.adm.dimensions.objects.core.AdmObject") : admObjectClass));
    // execute overwrites both of these with derived values just before the database write.
    setAttrDef(new CmdArgDef("-CmdArguments.int_spec", false, stringClass == null ? stringClass = classForName("java.lang.String") : stringClass));
    setAttrDef(new CmdArgDef("-CmdArguments.int_scope", false, admBaseIdClass == null ? admBaseIdClass = classForName("solsario.adm.dimensions.objects.core.AdmBaseId") : admBaseIdClass));
  }

  /**
   * Inherited checks run first. Then the main object must be a TypePriming and both attribute
   * arguments must be LocalAttributeDefinition instances. Any other argument name gets only the
   * inherited check.
   */
  public void validateAttr(String name, AttrDef attrDef, Object attrValue)
    throws AttrException
  {
        super.validateAttr(name, attrDef, attrValue);
        if(name.equals("-CmdArguments.AdmObject") && !(attrValue instanceof TypePriming))
            throw new AttrException("Object type is not supported!", attrDef, attrValue);

        if(name.equals("-AdmAttrNames.TYPE_PRIMING_FROM_ATTR_OBJ") && !(attrValue instanceof LocalAttributeDefinition))
            throw new AttrException("Object type is not supported!", attrDef, attrValue);

        if(name.equals("-AdmAttrNames.TYPE_PRIMING_TO_ATTR_OBJ") && !(attrValue instanceof LocalAttributeDefinition))
            throw new AttrException("Object type is not supported!", attrDef, attrValue);
  }

  public Object execute()
    throws DBIOException, DimBaseException, AdmException
  {
        // Runs before any argument is read, so the casts below rest on the types checked in
        // validateAttr.
        validateAllAttrs();
        AdmObject admObj = (AdmObject)getAttrValue("-CmdArguments.AdmObject");
        AdmObject fromAttrObj = (AdmObject)getAttrValue("-AdmAttrNames.TYPE_PRIMING_FROM_ATTR_OBJ");
        AdmObject toAttrObj = (AdmObject)getAttrValue("-AdmAttrNames.TYPE_PRIMING_TO_ATTR_OBJ");
        long dimTypeUid = ((Long)AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.type_priming_type_uid")).longValue();
        long dimNewTypeUid = ((Long)AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.type_priming_related_type_uid")).longValue();
        // A zero result means no priming row links the two type uids, so the command stops before
        // any privilege or attribute check.
        long primingUid = getTypePrimingUid(dimTypeUid, dimNewTypeUid);
        if(primingUid == 0L)
            throw new DimAlreadyExistsException("The priming relationhip that you specified does not exist.");
        AdmObject dimTypeObj = (AdmObject)AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.type_priming_type_obj");
        String dimProductName = (String)AdmHelperCmd.getAttributeValue(dimTypeObj, "-AdmAttrNames.product_name");
        String dimTypeName = dimTypeObj.getId();
        // The privilege is checked only against the product of the first type; the related type's
        // product is not checked.
        if(!CmdUtils.hasCurrUserApplicationPrivilege("PRODUCT_OBJTYPEMAN", dimProductName))
            throw new DimNoPrivilegeException("PRODUCT_OBJTYPEMAN", dimProductName);
        AdmObject dimNewTypeObj = (AdmObject)AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.type_priming_related_type_obj");
        String dimNewProductName = (String)AdmHelperCmd.getAttributeValue(dimNewTypeObj, "-AdmAttrNames.product_name");
        String dimNewTypeName = dimNewTypeObj.getId();
        int dimFromAttString = ((Integer)AdmHelperCmd.getAttributeValue(fromAttrObj, "-AdmAttrNames.ATTRDEF_ATTRNO")).intValue();
        long dimFromAttrUid = ((Long)AdmHelperCmd.getAttributeValue(fromAttrObj, "-AdmAttrNames.attrdef_type_uid")).longValue();
        // The from attribute must be owned by the first type, so its type uid must equal
        // dimTypeUid. Attribute number 10000 is refused outright, as the message names it, and any
        // other number must exist as a local attribute of that type.
        if(dimTypeUid == dimFromAttrUid)
        {
            if(dimFromAttString == 10000)
                throw new DimInvalidAttributeException("PCMS_CHDOC_DETAIL_DESC cannot be specified as a 'FROM' attribute.");
            if(!DoesExistHelper.localAttributeExists(dimFromAttString, dimTypeUid))
                throw new DimInvalidAttributeException((new StringBuilder()).append("Attribute ").append(dimFromAttString).append(" is not a valid attribute for Dimensions request type ").append(dimProductName).append(":").append(dimTypeName).toString());
        } else
        {
            throw new DimInvalidAttributeException((new StringBuilder()).append("Attribute ").append(dimFromAttString).append(" is not a valid attribute for Dimensions request type ").append(dimProductName).append(":").append(dimTypeName).toString());
        }
        String dimFromAttName = fromAttrObj.getId();
        int dimToAttString = ((Integer)AdmHelperCmd.getAttributeValue(toAttrObj, "-AdmAttrNames.ATTRDEF_ATTRNO")).intValue();
        long dimToAttrUid = ((Long)AdmHelperCmd.getAttributeValue(toAttrObj, "-AdmAttrNames.attrdef_type_uid")).longValue();
        if(dimNewTypeUid == dimToAttrUid)
        {
            // On the to side, number 10000 is allowed and skips the existence lookup, so it can be
            // a mapping target but never a source. Any other number must exist locally on the
            // related type.
            if(dimToAttString != 10000 && !DoesExistHelper.localAttributeExists(dimToAttString, dimNewTypeUid))
                throw new DimInvalidAttributeException((new StringBuilder()).append("Attribute ").append(dimToAttString).append(" is not a valid attribute for Dimensions request type ").append(dimNewProductName).append(":").append(dimNewTypeName).toString());
        } else
        {
            throw new DimInvalidAttributeException((new StringBuilder()).append("Attribute ").append(dimToAttString).append(" is not a valid attribute for Dimensions request type ").append(dimNewProductName).append(":").append(dimNewTypeName).toString());
        }
        String dimToAttName = toAttrObj.getId();
        // The two sides are checked separately, with query 1364 for the from number and query 1365
        // for the to number, both under the same priming uid. So this command refuses a second
        // mapping from the same source attribute or into the same target attribute.
        if(isAttributeAlreadyMapped(primingUid, dimFromAttString, true))
            throw new DimAlreadyExistsException((new StringBuilder()).append("There is already a mapping defined for the attribute ").append(dimFromAttName).append(" of Dimensions request type ").append(dimProductName).append(":").append(dimTypeName).append(".").toString());
        if(isAttributeAlreadyMapped(primingUid, dimToAttString, false))
            throw new DimAlreadyExistsException((new StringBuilder()).append("There is already a mapping defined for the attribute ").append(dimToAttName).append(" of Dimensions request type ").append(dimNewProductName).append(":").append(dimNewTypeName).append(".").toString());
        // Example: from attribute 3 and to attribute 7 give int_spec "3:7". The scope is the
        // priming object's base id.
        setAttrValue("-CmdArguments.int_spec", (new StringBuilder()).append(dimFromAttString).append(":").append(dimToAttString).toString());
        setAttrValue("-CmdArguments.int_scope", admObj.getAdmBaseId());
        boolean commit = true;
        DBIO query = null;
        try
        {
            // Statement 1366 is bound with the priming uid, the from number and the to number in
            // that order, so the bind order must match the statement's inputs.
            query = new DBIO(false);
            query.resetMessage(1366);
            query.bindInput(primingUid);
            query.bindInput(dimFromAttString);
            query.bindInput(dimToAttString);
            query.write(0x10000);
            query.close(0x20000);
        }
        catch(Exception e)
        {
            // On any failure the transaction is rolled back and commit is cleared so the finally
            // block will not commit. A rollback error is only logged, so the original exception is
            // the one wrapped in AdmException.
            if(query != null)
            {
                try
                {
                    query.rollback();
                }
                catch(Exception rollbackError)
                {
                    Debug.println(rollbackError);
                }
                commit = false;
            }
            Debug.println(e);
            throw new AdmException(e);
        }
        finally
        {
            // Commits only after a successful write. A commit failure is logged and rethrown as
            // DimBaseCmdException, so the result below is built only once the commit has gone
            // through.
            if(query != null && commit)
                try
                {
                    query.commit();
                }
                catch(Exception commitError)
                {
                    Debug.println(commitError);
                    throw new DimBaseCmdException(commitError.toString());
                }
        }
        AdmResult retResult = new AdmResult("Operation completed");
        // Hands this command, the result and the PrimedAttributeMapping class to the shared
        // helper, loading the class on first use.
        AdmCmd.populateBaseIdFromAdmResult(this, retResult, primedAttributeMappingClass == null ? primedAttributeMappingClass = classForName("solsario.adm.dimensions.objects.PrimedAttributeMapping") : primedAttributeMappingClass);
        return retResult;
    }

    /**
     * Binds both type uids to query 1361 and returns the first column of the first row, or 0 when
     * no row matches. The query is closed in finally even if binding or reading throws.
     */
    private long getTypePrimingUid(long dimTypeUid, long dimRelatedTypeUid)
        throws DBIOException, DimBaseException, AdmException
    {
        DBIO query = new DBIO(1361);
        long primingUid = 0L;
        try
        {
            query.bindInput(dimTypeUid);
            query.bindInput(dimRelatedTypeUid);
            query.readStart();
            if(query.read())
                primingUid = query.getLong(1);
        }
        finally
        {
            query.close();
        }
        return primingUid;
    }

    /**
     * Delegates to the Auditable.DoesExist command with the priming uid and attribute number as
     * Long inputs; the int attribute number is widened to Long. The query number picks which side
     * of the mapping is searched.
     */
    private boolean isAttributeAlreadyMapped(long typePrimingUid, int dimAttNo, boolean isFromAtt)
        throws DimBaseCmdException, AdmObjectException, AdmException
    {
        ArrayList inputs = new ArrayList(2);
        inputs.add(new Long(typePrimingUid));
        inputs.add(new Long(dimAttNo));
        Cmd cmd = AdmCmd.getCmd("Auditable.DoesExist");
        if(isFromAtt)
            cmd.setAttrValue("-CmdArguments.sqlQueryNo", new Integer(1364));
        else
            cmd.setAttrValue("-CmdArguments.sqlQueryNo", new Integer(1365));
        cmd.setAttrValue("-CmdArguments.sqlInputs", inputs);
        return ((Boolean)cmd.execute()).booleanValue();
    }

  /**
   * Wraps the checked ClassNotFoundException in NoClassDefFoundError, an Error, so the conditional
   * expressions that call this need no checked-exception handling.
   */
  static Class classForName(String clName)
  {
    try
    {
      return Class.forName(clName);
    }
    catch(ClassNotFoundException exception)
    {
      throw new NoClassDefFoundError(exception.getMessage());
    }
  }
}
