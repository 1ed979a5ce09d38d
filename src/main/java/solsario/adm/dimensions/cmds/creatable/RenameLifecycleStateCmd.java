/*
 * Renames one state within a lifecycle. The command first checks the caller's lifecycle-admin
 * privilege and its arguments, then confirms the old and new names differ, the old state exists
 * and the new one does not. If the old state is sensitive, password authentication runs before any
 * write. All writes then share one DBIO context inside a DBIOTransactionManager transaction: the
 * name is rewritten across the lifecycle, object-type, stage and attribute-rule tables, an
 * internal validation command runs, history is recorded, and, for a global stage lifecycle, stage
 * ids are updated.
 */
package solsario.adm.dimensions.cmds.creatable;

import java.util.Vector;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.CmdUtils;
import solsario.adm.dimensions.cmds.DBIOCmd;
import solsario.adm.dimensions.cmds.helper.GlobalStageLifecycleHelper;
import solsario.adm.dimensions.cmds.helper.SensitivityHelper;
import solsario.adm.dimensions.cmds.helper.ValidationHelper;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimAlreadyExistsException;
import solsario.adm.dimensions.exception.DimBaseCmdException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.exception.DimInvalidLcStateException;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.objects.LifeCycleState;
import solsario.adm.dimensions.objects.User;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.server.dbio.DBIOTransactionManager;
import solsario.adm.dimensions.system.PasswordAuthPointParam;
import solsario.adm.exception.AdmException;
import solsario.adm.exception.AdmObjectException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.Cmd;
import solsario.adm.framework.CmdArgDef;

public class RenameLifecycleStateCmd extends DBIOCmd
{
    /**
     * Declares the two arguments execute reads: the object whose id is the current state name and
     * whose scope names the lifecycle, and the new state name.
     */
    public RenameLifecycleStateCmd() throws AttrException
    {
        super();
        setAlias("Creatable.Rename");
        setAttrDef(new CmdArgDef("-CmdArguments.AdmObject", true,
                AdmObject.class));
        setAttrDef(new CmdArgDef("-AdmAttrNames.id", true, String.class));
    }
    
    public void validateAttr(String name, AttrDef attrDef, Object attrValue) throws AttrException
    {
        super.validateAttr(name, attrDef, attrValue);
        // Base validation runs first, then any object that is not a LifeCycleState is rejected.
        // This lets execute treat the object's id as a state name and its scope as an AdmSpec.
        if (name.equals("-CmdArguments.AdmObject") && !(attrValue instanceof LifeCycleState))
        {
            throw new AttrException("Error: Object type is not supported!", attrDef, attrValue);
        }
    }

    public Object execute() throws DimBaseCmdException, AdmObjectException, AdmException
    {
        // The privilege check comes before argument validation, so an unprivileged caller gets
        // DimNoPrivilegeException even when the arguments are also bad.
        if (!CmdUtils.hasCurrUserAdminPrivilege("ADMIN_LIFECYCLEMAN"))
        {
            throw new DimNoPrivilegeException("ADMIN_LIFECYCLEMAN");
        }

        validateAllAttrs();
        AdmObject admObj = (AdmObject)getAttrValue("-CmdArguments.AdmObject");
        // The old state is the object's id and the lifecycle id comes from the spec of the
        // object's scope. Both pass through ValidationHelper before use, as does the new name.
        final String state = ValidationHelper.validateLifecycleStatus(admObj.getId());
        final String lifecycleId = ValidationHelper.validateLifecycleId(((AdmSpec)(admObj.getAdmBaseId().getScope())).getSpec());
        final String newState = ValidationHelper.validateLifecycleStatus((String)getAttrValue("-AdmAttrNames.id"));
        
        // The names are compared only after both have passed through validateLifecycleStatus.
        if( state.equals(newState) )
        {
        	throw new DimInvalidLcStateException("Error: the new state name must be different from the old one");
        }
        // stateExists matches doc_status or next_doc_status, so a state that appears only as a
        // transition target still counts as existing. The new name must not exist, or the rename
        // would merge two states.
        if( !stateExists(lifecycleId,state) )
        {
        	throw new DimInvalidLcStateException("Error: the state " + state +  " doesn't exist in lifecycle " + lifecycleId);
        }
        else if( stateExists(lifecycleId, newState) )
        {
        	throw new DimAlreadyExistsException("Error: the state " + newState +  " already exist in lifecycle " + lifecycleId);
        }

        // Sensitivity is looked up by the old name. The auth parameter carries both names under
        // the RENAME action, and authentication is asked for before the transaction starts.
        if( SensitivityHelper.isLifecycleStateSensitive(lifecycleId, state) )
        {
            PasswordAuthPointParam paramObj = new PasswordAuthPointParam("RENAME");
            paramObj.setLifecycleId(lifecycleId);
            paramObj.setStatus(state);
            paramObj.setNewStatus(newState);
            SensitivityHelper.getAuthentication(this, paramObj);            
        }
        new DBIOTransactionManager().execute(new DBIOTransactionManager.DBIOTransaction()
        { 
        	public void execute(DBIO dbCtx) throws Exception
            {
                renameState(dbCtx, lifecycleId, state, newState);
                // Validation runs after renameState so it sees the renamed rows through the same
                // DBIO context.
                validateLifecycleUpdate(dbCtx, lifecycleId);
                updateLifecycleHistory(dbCtx, lifecycleId);
                
				updateAttrUpdateRules(dbCtx, lifecycleId, state, newState);
				// Stage ids are updated only for a global stage lifecycle, and that call receives
				// just the two state names, not the lifecycle id.
				if (GlobalStageLifecycleHelper.isLifecycleGSL(lifecycleId)){
					GlobalStageLifecycleHelper.updateStageId(dbCtx, state, newState);
				}
                
            }
        });  
        
       	return "Operation Completed";
     }
    
    /**
     * Runs nine updates, each binding lifecycleId, oldState and newState as :I1, :I2 and :I3, and
     * each restricted to rows of that lifecycle. For example, renaming DRAFT to WORK in lifecycle
     * LC1 changes every LC1 row whose targeted column holds DRAFT.
     */
    private void renameState(DBIO query, String lifecycleId, String oldState, String newState)
    	throws DimBaseException, AttrException, AdmException
    {
        // Inputs bind in the order of their placeholder numbers, not their position in the text,
        // which is why :I3 appears first in the SQL but is bound last.
        query.resetSQL( "update life_cycles set doc_status = :I3 where lifecycle_id =  :I1 and doc_status = :I2");
        query.bindInput(lifecycleId);
        query.bindInput(oldState);
        query.bindInput( newState);
        query.write(65536);
         
        // Together with the previous update, this renames both the source and the target ends of
        // every transition row.
        query.resetSQL(  "update life_cycles set next_doc_status = :I3 where lifecycle_id =  :I1 and next_doc_status = :I2");
        query.bindInput(lifecycleId);
        query.bindInput(oldState);
        query.bindInput(newState);
        query.write(65536);
         
        query.resetSQL(  "update norm_lifecycle set status = :I3 where lifecycle_id = :I1 and status = :I2");
        query.bindInput(lifecycleId);
        query.bindInput(oldState);
        query.bindInput(newState);
        query.write(65536);
         
        // An object type can name the state in any of four columns (relate, extract, freeze,
        // close), so each column needs its own update.
        query.resetSQL(  "update obj_types set relate_state = :I3 where lifecycle_id =  :I1 and relate_state = :I2");
        query.bindInput(lifecycleId);
        query.bindInput(oldState);
        query.bindInput(newState);
        query.write(65536);
        
        query.resetSQL(  "update obj_types set extract_state = :I3 where lifecycle_id =  :I1 and extract_state = :I2");
        query.bindInput(lifecycleId);
        query.bindInput(oldState);
        query.bindInput(newState);
        query.write(65536);
        
        query.resetSQL(  "update obj_types set freeze_state = :I3 where lifecycle_id =  :I1 and freeze_state = :I2");
        query.bindInput(lifecycleId);
        query.bindInput(oldState);
        query.bindInput(newState);
        query.write(65536);
        
        query.resetSQL(  "update obj_types set close_state = :I3 where lifecycle_id =  :I1 and close_state = :I2");
        query.bindInput(lifecycleId);
        query.bindInput(oldState);
        query.bindInput(newState);
        query.write(65536);
        
        // Stage lifecycle rows and per-state info rows hold the state name too and must follow the
        // rename.
        query.resetSQL( "update stage_lifecycles set status=:I3 where lifecycle_id=:I1 and status=:I2");
        query.bindInput(lifecycleId);
        query.bindInput(oldState);
        query.bindInput(newState);
        query.write(65536);
        
        query.resetSQL(  "update lc_state_info set status = :I3 where lifecycle_id =  :I1 and status = :I2");
        query.bindInput(lifecycleId);
        query.bindInput(oldState);
        query.bindInput(newState);
        
        query.write(65536);
          
    }
    
    /**
     * Writes a history record through prepared message 1142, binding the lifecycle id and the id
     * of the current User root object.
     */
    private void updateLifecycleHistory(DBIO query, String lifecycleId) throws DBIOException, DimBaseException, AdmException
    {
        String userName = AdmCmd.getCurRootObj(User.class).getId();
        query.resetMessage(1142);
        query.bindInput(lifecycleId);
        query.bindInput(userName);
        query.write(65536);
    }
    
    /**
     * Hands the transaction's own DBIO to the internal command, so its checks read the uncommitted
     * rename.
     */
    private void validateLifecycleUpdate(DBIO query, String lifecycleId) throws DBIOException, DimBaseException, AdmException
    {
        Cmd cmd = AdmCmd.getCmd("_internal_validate_lifecycle_update");
        cmd.setAttrValue("-CmdArguments.dbioQuery", query);
        cmd.setAttrValue("-AdmAttrNames.lifecycle_id", lifecycleId);
        cmd.execute();
    }
    
    /**
     * Asks Auditable.DoesExist whether any life_cycles row of the lifecycle uses the state as
     * either end of a transition. The state binds once but fills both :I2 slots, and ROWNUM=1
     * stops at the first match. This runs through a separate command, not the transaction's DBIO.
     */
    private boolean stateExists(String lifecycleId, String state) throws DBIOException, DimBaseException, AdmException
    {
        Vector inputs = new Vector();
        inputs.add(lifecycleId);
        inputs.add(state);
        Cmd cmd = AdmCmd.getCmd("Auditable.DoesExist");
        cmd.setAttrValue("-CmdArguments.sqlQueryStr", "SELECT lifecycle_id FROM life_cycles WHERE lifecycle_id = :I1 AND (doc_status = :I2 OR next_doc_status = :I2) AND ROWNUM=1");
        cmd.setAttrValue("-CmdArguments.sqlInputs", inputs);
        Boolean result = (Boolean)cmd.execute();
        return result.booleanValue();
    }
    
    /**
     * Rewrites attr_7 and then attr_3 in cpl_attributes wherever they hold the old name. Only rows
     * reached through cpl_rels with relation class 50, 1, 51 or 53 from object types whose
     * lifecycle is this one are changed; the binding order matches renameState.
     */
    private void updateAttrUpdateRules(DBIO query, String lifecycleId, String oldState, String newState)
	throws DimBaseException, AttrException, AdmException
	{
		query.resetSQL("update cpl_attributes ca set ca.attr_7 = :I3 where ca.attr_7 = :I2 and ca.obj_uid in (select cpr.related_uid from cpl_rels cpr where (cpr.rel_class=50 or cpr.rel_class=1 or cpr.rel_class=51 or cpr.rel_class=53) and cpr.obj_uid in (select type_uid from obj_types where lifecycle_id=:I1))"); 
		query.bindInput(lifecycleId);
		query.bindInput(oldState);
		query.bindInput(newState);
		query.write(65536);
	
		query.resetSQL("update cpl_attributes ca set ca.attr_3 = :I3 where ca.attr_3 = :I2 and ca.obj_uid in (select cpr.related_uid from cpl_rels cpr where (cpr.rel_class=50 or cpr.rel_class=1 or cpr.rel_class=51 or cpr.rel_class=53) and cpr.obj_uid in (select type_uid from obj_types where lifecycle_id=:I1))");
		query.bindInput(lifecycleId);
		query.bindInput(oldState);
		query.bindInput(newState);
		query.write(65536);
	
	}
}
