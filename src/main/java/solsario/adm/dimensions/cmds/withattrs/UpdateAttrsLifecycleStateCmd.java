/*
 * Restricts attribute updates to LifeCycleState objects and applies either the auto_build and
 * sensitive flags or the stage description through direct database writes. internalPreExecute
 * checks auto_build and sensitive first and looks at description only when neither is requested.
 * updateLifecycleStateAttrs checks the ADMIN_LIFECYCLEMAN privilege and asks SensitivityHelper for
 * authentication when the state is or becomes sensitive. It then writes each requested flag.
 * updateGSLStageDescription writes a description to STAGE_CATALOGUE, defaulting it from the object
 * id.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import solsario.adm.dimensions.cmds.CmdUtils;
import solsario.adm.dimensions.cmds.helper.SensitivityHelper;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.exception.DimNotExistsException;
import solsario.adm.dimensions.objects.LifeCycleState;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.system.PasswordAuthPointParam;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;

/**
 * Command implementation - lifecycle_state specific attributes:
 *     "-AdmAttrNames.auto_build",
 *     "-AdmAttrNames.sensitive",
 *     "-AdmAttrNames.description" (stage description)
 */  
public class UpdateAttrsLifecycleStateCmd  extends UpdateAttrsCmd {

    public UpdateAttrsLifecycleStateCmd()
        throws AttrException {
    }
    public void validateAttr(String name, AttrDef attrDef,
                             Object attrValue)  throws AttrException {
        super.validateAttr(name, attrDef, attrValue);

        if (name.equals("-CmdArguments.AdmObject")) {
            // Objects types that are supported by this command
            if ( !(attrValue instanceof LifeCycleState) ) {
                throw new AttrException("Error: Object type is not supported!", attrDef, attrValue);
            }
        }
    }

    // implementation of fire-pre-execute extension point 
    protected List internalPreExecute(AdmObject admObj, List origAttrNames)
        throws DBIOException, DimBaseException, AdmException {

        // A copy, so changes made through attrNames stay off the caller's list; the copy is what
        // is returned.
        List  attrNames = new ArrayList(origAttrNames);
        Set   attrSet   = null;
        attrSet = updateAttrSet(null, attrNames, "-AdmAttrNames.auto_build");
        attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.sensitive");
        
        // When auto_build or sensitive is requested, a description in the same request is not
        // handled by this method.
        if( (attrSet != null) &&  !attrSet.isEmpty() ) {
            updateLifecycleStateAttrs(admObj,attrSet);
        }
        else {
            // check for stage description change
            attrSet   = updateAttrSet(null, attrNames, "-AdmAttrNames.description");

            if( (attrSet != null) &&  !attrSet.isEmpty() ) {
                updateGSLStageDescription(admObj,attrSet);
            }
        }
        return attrNames;
    }  

    private void updateLifecycleStateAttrs(AdmObject admObj, Set attrSet)
        throws DBIOException, DimBaseException, AdmException {


        // The privilege is checked before any value is read, so an unprivileged user fails here
        // even with empty values.
        if( !CmdUtils.hasCurrUserAdminPrivilege("ADMIN_LIFECYCLEMAN") ) {
            throw new DimNoPrivilegeException("ADMIN_LIFECYCLEMAN");
        }
        
        Boolean autoBuild = (Boolean)getAttrValue(admObj, "-AdmAttrNames.auto_build", attrSet);
        Boolean sensitive = (Boolean)getAttrValue(admObj, "-AdmAttrNames.sensitive", attrSet);
        // The set is non-empty on every call, so this throws when both flags resolved to null.
        if ( autoBuild == null && sensitive == null && !attrSet.isEmpty() ) {
            throw new DimInvalidAttributeException("Must specify lifecycle state attributes to be updated");            
        }
        // The object's id serves as the status, and the lifecycle id comes from the spec of the
        // object's scope; the pair keys every write below.
        String status = admObj.getId();
        String lifeCycleId = ((AdmSpec)admObj.getAdmBaseId().getScope()).getSpec();
        
        boolean sensitivityChanged = false;
        // The change check runs only when a sensitive value was given; otherwise
        // sensitivityChanged stays false.
        if (sensitive != null) { 
            sensitivityChanged = SensitivityHelper.hasLifecycleStateSensitivityChanged(sensitive, lifeCycleId, status);
        }

        // Authentication is required when the state is currently sensitive or its sensitivity is
        // being changed, so switching sensitivity on or off always requires it.
        if ( sensitivityChanged 
             || SensitivityHelper.isLifecycleStateSensitive(lifeCycleId, status) ) {
            PasswordAuthPointParam paramObj = new PasswordAuthPointParam("UPDATE");
            paramObj.setLifecycleId(lifeCycleId);
            paramObj.setStatus(status);
            // The new sensitivity is passed to the authentication parameters only when it actually
            // differs from the stored one.
            if ( sensitivityChanged ) {
                paramObj.setSensitive(sensitive);
            }
            SensitivityHelper.getAuthentication(this, paramObj);
        }

        if ( autoBuild != null ) {
            // The flag, lifecycle id and status are bound in that order; zero affected rows is
            // reported as the status not yet being assigned to a stage.
            DBIO dbCtx = new DBIO( 1501 );
            dbCtx.bindInput(autoBuild.booleanValue());
            dbCtx.bindInput( lifeCycleId );
            dbCtx.bindInput( status );

            int affected = dbCtx.write();
            dbCtx.close();
            if ( affected < 1 ) {
                throw new DimNotExistsException( "Error: lifecycle status " + status + 
                                                 " of lifecycle " + lifeCycleId + 
                                                 " has not been assigned to any stage yet." );
            }		
        }

        // Sensitivity is stored update-first: if the update touches no row, a new row is inserted
        // instead.
        if ( sensitive != null ) {
            DBIO dbCtx = new DBIO( 1612 );
            dbCtx.bindInput(sensitive.booleanValue());
            dbCtx.bindInput( lifeCycleId );
            dbCtx.bindInput( status );

            int updated = dbCtx.write();
            dbCtx.close();
            if ( updated < 1 ) {
                // no sensitivity row yet, insert one
                DBIO dbIns = new DBIO( 1611 );
                dbIns.bindInput( lifeCycleId );
                dbIns.bindInput( status );
                // Unlike the update, the insert takes lifecycle id and status first and the flag
                // last, as a "Y" or "N" string.
                dbIns.bindInput( sensitive.booleanValue() ? "Y" : "N" );

                dbIns.write();
                dbIns.close();
            }	
        }
       
    }
    
    // Sets the stage description, defaulting it to one based on the stage name
    private void updateGSLStageDescription(AdmObject admObj, Set attrSet)
    throws DBIOException, DimBaseException, AdmException {
        // The same ADMIN_LIFECYCLEMAN privilege gates the description change.
        if( !CmdUtils.hasCurrUserAdminPrivilege("ADMIN_LIFECYCLEMAN") ) 
            throw new DimNoPrivilegeException("ADMIN_LIFECYCLEMAN");
        
        // Read the description, defaulting it to admObj id if necessary
        String description = (String)getAttrValue(admObj, "-AdmAttrNames.description", attrSet);
        String id = admObj.getId();
        // A missing or empty description falls back to the id, with " stage" appended unless the
        // id already ends in "stage": id BUILD gives "BUILD stage", while id teststage stays
        // "teststage".
        if(description == null || description.length() == 0) {
            description = id;
            if(!id.endsWith("stage"))
                description += " stage";
        }
        
        // Rows are matched on obj_id alone, using the state's id, and the count returned by write
        // is not examined.
        String sql = "update STAGE_CATALOGUE set description=:I1 where obj_id=:I2";
        DBIO dbio = new DBIO(sql);
        dbio.bindInput(description);
        dbio.bindInput(id);
        dbio.write();
        dbio.close();
    }
}
