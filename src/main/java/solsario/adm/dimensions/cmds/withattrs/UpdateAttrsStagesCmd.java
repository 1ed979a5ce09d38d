/*
 * Updates a build stage's description and alias in stage_catalogue, also stamping the change time
 * and current user. The constructor registers the command alias and its arguments. execute
 * validates them and runs the superclass execution only for a Stage. internalPreExecute checks
 * ADMIN_BUILDMAN, collects the two attribute names via updateAttrSet and passes them to
 * executeUpdateStage, which validates and writes a single UPDATE.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.CmdUtils;
import solsario.adm.dimensions.cmds.helper.DoesExistHelper;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.exception.DimMandatoryAttributeException;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.exception.DimNotExistsException;
import solsario.adm.dimensions.objects.Stage;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUidObject;
import solsario.adm.dimensions.server.core.AdmDmLengths;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.util.StringUtils;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.CmdArgDef;

public class UpdateAttrsStagesCmd extends UpdateAttrsCmd {

    public UpdateAttrsStagesCmd() throws AttrException {
        setAlias("WithBody.Update");
        // The target object is a mandatory argument, while the attribute name list and id are
        // optional. Each class object is cached in a static field on first use.
        setAttrDef(new CmdArgDef("-CmdArguments.AdmObject", true,
                admObjectClass == null ? (admObjectClass = loadClass("solsario.adm.dimensions.objects.core.AdmObject"))
                        : admObjectClass));
        setAttrDef(new CmdArgDef("-CmdArguments.attributeNames", false));
        setAttrDef(new CmdArgDef("-AdmAttrNames.id", false, stringClass 
                == null ? (stringClass = loadClass("java.lang.String")) : stringClass  ));
    }

    public void validateAttr(String name, AttrDef attrDef, Object attrValue)
            throws AttrException {
        super.validateAttr(name, attrDef, attrValue);
        if (name.equals("-CmdArguments.AdmObject") && !(attrValue instanceof Stage))
            throw new AttrException("Error: Object type is not supported!", attrDef, attrValue);
    }

    public Object execute() throws DBIOException, DimBaseException, AdmException {
        validateAllAttrs();
        AdmObject admObj = (AdmObject) getAttrValue("-CmdArguments.AdmObject");
        Object ret = null;
        // A non-Stage target yields null without running the update.
        if (admObj instanceof Stage)
            ret=super.execute();
        return ret;
    }
    
    protected List internalPreExecute(AdmObject admObj, List origAttrNames)
            throws DBIOException, DimBaseException, AdmException {
        List attrNames = new ArrayList(origAttrNames);
        Set attrSet = null;
        if (admObj instanceof Stage){
            if (!CmdUtils.hasCurrUserAdminPrivilege("ADMIN_BUILDMAN"))
                throw new DimNoPrivilegeException("ADMIN_BUILDMAN");
            attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.description");
            attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.stage_alias");
            if (attrSet != null && !attrSet.isEmpty())
                executeUpdateStage(admObj, attrSet);
        }
        return attrNames;
    }
    
    private void executeUpdateStage(AdmObject admObj, Set attrSet) throws AdmException{
        String description = StringUtils
        .adjustValue((String) getAttrValue(admObj,
                "-AdmAttrNames.description", attrSet), AdmDmLengths.DM_L_DESCRIPTION, false);
        // The alias goes through adjustValue with length 3, and the description with
        // DM_L_DESCRIPTION and a false flag.
        String alias = StringUtils.adjustValue((String) getAttrValue(admObj,"-AdmAttrNames.stage_alias", attrSet), 3);
        // When both are null, neither attribute carried a value, so the update is refused.
        if (description == null && alias == null)
            throw new DimMandatoryAttributeException(
            "Error: must specify stage attributes to be updated.");
        // Read as (non-empty alias) or (alias not requested). A description-only update proceeds,
        // while requesting stage_alias with an empty or null value goes to the zero-length error
        // at the end.
        if( alias != null && alias.length() != 0 || !attrSet.contains("-AdmAttrNames.stage_alias")){
            String stageId = admObj.getId();
            if (!DoesExistHelper.stageExists(stageId))
                throw new DimNotExistsException("Error: stage " + stageId + " does not exist.");
            long stageUid = ((AdmUidObject) admObj).getUid();
            // Description and alias appear only when present, but date_time and user_name are
            // always set, so a comma precedes them whenever an earlier column was added. With only
            // an alias the SQL is "UPDATE stage_catalogue SET  stage_alias=:I3, date_time=SYSDATE,
            // user_name=:I4 WHERE stage_uid=:I1".
            StringBuffer buf = new StringBuffer();
            buf.append("UPDATE stage_catalogue SET ");
            boolean addComma = false;
            if (description != null) {
                buf.append(" description=:I2");
                addComma = true;
            }
            if (alias != null && alias.length() > 0) {
                if (addComma)
                    buf.append(',');
                buf.append(" stage_alias=:I3");
                addComma = true;
            }
            if (addComma)
                buf.append(',');
            buf.append(" date_time=SYSDATE, user_name=:I4");
            addComma = true;
            buf.append(" WHERE stage_uid=:I1");
            AdmObject thisUser = AdmCmd.getCurRootObj(userClass == null ? (userClass = loadClass("solsario.adm.dimensions.objects.User"))
                    : userClass);
            String queryStr = buf.toString();
            DBIO dbCtx = new DBIO(queryStr);
            // All four values are bound in marker order :I1 to :I4, whether or not their markers
            // made it into the statement.
            dbCtx.bindInput(stageUid);
            // The description may be null here when only the alias changes; it is bound with an
            // explicit String type.
            dbCtx.bindInput(description, stringClass == null ? (stringClass = loadClass("java.lang.String"))
                            : stringClass);
            dbCtx.bindInput(alias);
            dbCtx.bindInput(thisUser.getId());
            dbCtx.write();
            dbCtx.close();
        } else
            throw new DimInvalidAttributeException(
            "Error: stage alias cannot be a zero-length string.");
    }

    static Class admObjectClass;

    static Class stringClass;

    static Class userClass;

    /**
     * Resolves a class by name, rethrowing a missing class as NoClassDefFoundError.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
