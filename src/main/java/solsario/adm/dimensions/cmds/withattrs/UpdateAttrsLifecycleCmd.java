/*
 * Restricts attribute updates to LifeCycle objects and writes the description and image uid
 * straight to the lifecycle_desc table. internalPreExecute checks for those two attributes and,
 * when either is requested, hands them to updateLifecycleAttrs. That method checks the
 * ADMIN_LIFECYCLEMAN privilege, the image's existence through imageExists and the description
 * length. It then builds an UPDATE naming only the requested columns, binds it and commits.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.CmdUtils;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseCmdException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.objects.LifeCycle;
import solsario.adm.dimensions.objects.User;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.server.core.AdmDmLengths;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.Cmd;

/**
 * Command implementation - lifecycle specific (-LifeCycle.) attributes:
 *     -AdmAttrNames.description
 *     -AdmAttrNames.lifecycle_image_uid
 */  
public class UpdateAttrsLifecycleCmd  extends UpdateAttrsCmd {

    public UpdateAttrsLifecycleCmd()
        throws AttrException {
    }
    public void validateAttr(String name, AttrDef attrDef,
                             Object attrValue)  throws AttrException {
        super.validateAttr(name, attrDef, attrValue);

        if (name.equals("-CmdArguments.AdmObject")) {
            // Objects types that are supported by this command
            if ( !(attrValue instanceof LifeCycle) ) {
                throw new AttrException("Error: Object type is not supported!", attrDef, attrValue);
            }
        }
    }

    // implementation of fire-pre-execute extension point 
    protected List internalPreExecute(AdmObject admObj, List origAttrNames)
        throws DBIOException, DimBaseException, AdmException {

        // A copy, so changes made through attrNames leave the caller's list as it was; the copy is
        // returned.
        List  attrNames = new ArrayList(origAttrNames);
        Set   attrSet   = updateAttrSet(null, attrNames, "-AdmAttrNames.description");
        attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.lifecycle_image_uid");

        // Nothing is written unless at least one of the two lifecycle attributes was requested.
        if( (attrSet != null) &&  !attrSet.isEmpty() ) {
            updateLifecycleAttrs(admObj,attrSet);
        }
        return attrNames;
    }  

    private void updateLifecycleAttrs(AdmObject admObj, Set attrSet)
        throws DBIOException, DimBaseException, AdmException {
        
        // Both values are resolved through the inherited getAttrValue against attrSet; either may
        // come back null.
        String description = (String)getAttrValue(admObj, "-AdmAttrNames.description", attrSet);
        Long imageUid      = (Long)getAttrValue(admObj, "-AdmAttrNames.lifecycle_image_uid", attrSet);
        
        // validation
        if (!CmdUtils.hasCurrUserAdminPrivilege("ADMIN_LIFECYCLEMAN")) {
            throw new DimNoPrivilegeException("ADMIN_LIFECYCLEMAN");
        }

        // This method is only called with a non-empty set, so in practice this throws whenever
        // both values resolved to null.
        if (description == null && imageUid == null && !attrSet.isEmpty() ) {
            throw new DimInvalidAttributeException("Must specify lifecycle attributes to be updated");            
        }

        // The existence check runs only when an image uid was given; a null uid skips it.
        if (imageUid != null && !imageExists(imageUid)) {
            throw new DimInvalidAttributeException("LIFECYCLE_IMAGE_UID "+imageUid+" refers to a non-existing image");            
        }
        
        if (description != null) {
            description = description.trim();
            // Length is checked after trimming, so leading and trailing spaces do not count toward
            // the limit, and the trimmed text is what gets stored.
            if( description.length() > AdmDmLengths.DM_L_DESCRIPTION )
                throw new DimInvalidAttributeException("Error: description length cannot exceed 240 characters.");
        }
        
        // The current User root object's id is stored as user_name on the updated row.
        String userName = AdmCmd.getCurRootObj(User.class).getId();
        
        StringBuffer buf = new StringBuffer();
        buf.append("UPDATE lifecycle_desc SET user_name=:I4, update_date=sysdate ");
        // Because the SET list already has entries, each optional column is prefixed with a comma;
        // a description-only update yields "UPDATE lifecycle_desc SET user_name=:I4,
        // update_date=sysdate ,description=:I2 WHERE lifecycle_id=:I1".
        boolean addComma = true; // user_name is already in the SET list
        
        if (description != null) {
            if (addComma) buf.append(',');
            buf.append("description=:I2 ");
            addComma = true;
        }
        if (imageUid != null) {
            if (addComma) buf.append(',');
            buf.append("image_uid=:I3 ");
            addComma = true;
        }
        buf.append("WHERE lifecycle_id=:I1");
        String querySql = buf.toString();

        DBIO query = new DBIO(querySql);
        // All four inputs are bound in I1 to I4 order whether or not their column appears in the
        // SET list, with an empty string and 0 bound for absent values.
        query.bindInput(admObj.getId());
        query.bindInput(description != null ? description : "");
        query.bindInput(imageUid != null ? imageUid.longValue() : 0L);
        query.bindInput(userName);
        
        // Zero rows written means no lifecycle_desc row matched the id; this is reported as an
        // error before any commit.
        if (query.write() == 0 ) {
            throw new DimBaseCmdException("Error: Failed to update lifecycle attributes");
        }
        // The commit is reached only after a write that touched at least one row.
        query.commit();
    }
    
    /**
     * Check if the image with the specified uid exists 
     */
    private boolean imageExists(Long imageUid) 
        throws AdmException {
        // A null uid answers false without running any query.
        if (imageUid == null) return false;
        
        // The query is handed to the generic Auditable.DoesExist command with the uid as its
        // single input, and that command's Boolean result is returned.
        String querySQL = "SELECT obj_uid FROM cpl_catalogue WHERE obj_uid=:I1 AND obj_class=70";
        ArrayList inputs = new ArrayList();
        inputs.add(imageUid);
        Cmd cmd = AdmCmd.getCmd("Auditable.DoesExist");
        cmd.setAttrValue("-CmdArguments.sqlQueryStr", querySQL);
        cmd.setAttrValue("-CmdArguments.sqlInputs", inputs);
        return ((Boolean)cmd.execute()).booleanValue();
    }
}
