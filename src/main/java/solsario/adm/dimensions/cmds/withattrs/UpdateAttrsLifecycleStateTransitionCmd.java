/*
 * Changes which roles are authorized on one lifecycle state transition, by adding, removing or
 * replacing them. internalPreExecute hands a copy of the attribute names to updateAttrSet; only
 * when it yields a non-empty set for the auth-roles attribute does
 * updateLifecycleStateTransitionAttrs run. That method checks privilege, validates the input,
 * upper-cases the lifecycle id and both states, and picks the mode from the remove, replace and
 * update flags. The internal assign and deassign commands and the final row count all share one
 * DBIO, so they commit together or roll back together. Any failure during that work is rethrown
 * wrapped in AdmException.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.CmdUtils;
import solsario.adm.dimensions.cmds.helper.DoesExistHelper;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimAlreadyExistsException;
import solsario.adm.dimensions.exception.DimBaseCmdException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.exception.DimLcInconsistentLifecycleException;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.objects.LifeCycleStateTransition;
import solsario.adm.dimensions.objects.RoleDefinition;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmException;
import solsario.adm.exception.AdmObjectException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.Cmd;
import solsario.adm.framework.CmdArgDef;

public class UpdateAttrsLifecycleStateTransitionCmd extends UpdateAttrsCmd
{
    /**
     * Cached Class for Boolean, shared by all instances. It is filled by classForName the first
     * time the constructor needs it.
     */
    static Class booleanClass;

    /**
     * Declares three optional Boolean flags, update, remove and replace, each defaulting to FALSE.
     * Because of those defaults, the unboxing casts in updateLifecycleStateTransitionAttrs and
     * validateCommandAttrs do not meet a null.
     */
    public UpdateAttrsLifecycleStateTransitionCmd()
        throws AttrException
    {
        setAttrDef(new CmdArgDef("-CmdArguments.update",
                                 false,
                                 Boolean.FALSE,
                                 (booleanClass == null)
                                 ? (booleanClass = classForName("java.lang.Boolean"))
                                 : booleanClass));
        setAttrDef(new CmdArgDef("-CmdArguments.remove",
                                 false,
                                 Boolean.FALSE,
                                 (booleanClass == null)
                                 ? (booleanClass = classForName("java.lang.Boolean"))
                                 : booleanClass));
        setAttrDef(new CmdArgDef("-CmdArguments.replace",
                                 false,
                                 Boolean.FALSE,
                                 (booleanClass == null)
                                 ? (booleanClass = classForName("java.lang.Boolean"))
                                 : booleanClass));
    }

    /**
     * Runs the inherited checks first, so a value the parent rejects never reaches the type test.
     * Attribute names other than the AdmObject argument are subject only to the parent's checks.
     */
    public void validateAttr(String name, AttrDef attrDef, Object attrValue)
            throws AttrException
    {
        //
        // We don't allow anything but LifeCycleStateTransition objects to be specified
        //  in this update command.
        //
        super.validateAttr(name, attrDef, attrValue);
        if (name.equals("-CmdArguments.AdmObject") && ! (attrValue instanceof LifeCycleStateTransition))
            throw new AttrException("Error: Object type is not supported!",
                                    attrDef,
                                    attrValue);

    }

    // override to modify attr behaviour
    protected List internalPreExecute(AdmObject admObj, List origAttrNames)
        throws DBIOException, DimBaseException, AdmException
    {
        // Works on a copy, so whatever updateAttrSet does to the list cannot change the caller's
        // origAttrNames.
        List attrNames = new ArrayList(origAttrNames);

        Set attrSet = updateAttrSet(null, attrNames, "-AdmAttrNames.lcstatetrans_auth_roles");
        // With a null or empty set, no privilege check, validation or database work happens, and
        // only the copied names are returned.
        if (attrSet != null && !attrSet.isEmpty())
        {
            updateLifecycleStateTransitionAttrs(admObj, attrSet);
        }

        return attrNames;
    }

    private void updateLifecycleStateTransitionAttrs(AdmObject admObj, Set attrSet)
        throws DBIOException, DimBaseException, AdmException
        {
        // The privilege check comes before any attribute is read or any row is touched. A user
        // without ADMIN_LIFECYCLEMAN gets DimNoPrivilegeException before the DBIO is created.
        if(!CmdUtils.hasCurrUserAdminPrivilege("ADMIN_LIFECYCLEMAN")){
            throw new DimNoPrivilegeException("ADMIN_LIFECYCLEMAN");
        }
        List authRoles = (List)getAttrValue(admObj,"-AdmAttrNames.lcstatetrans_auth_roles",attrSet);

        // Validation runs before the trim and toUpperCase calls below. It guarantees that both
        // states and the lifecycle id are non-null and non-blank, so those calls cannot throw
        // NullPointerException.
        validateCommandAttrs(admObj);
        String fromState = (String)admObj.getAttrValue("-AdmAttrNames.lcstatetrans_from_state");
        String toState = (String)admObj.getAttrValue("-AdmAttrNames.lcstatetrans_to_state");
        String lifecycleId = ((AdmSpec)admObj.getAdmBaseId().getScope()).getSpec();
        // Normalizes all three keys, so " init " becomes "INIT". Every sub-command and the count
        // query then see the same upper-case values.
        lifecycleId = lifecycleId.trim().toUpperCase();
        fromState = fromState.trim().toUpperCase();
        toState = toState.trim().toUpperCase();

        boolean bUpdate  = ((Boolean)getAttrValue("-CmdArguments.update")).booleanValue();
        boolean bRemove  = ((Boolean)getAttrValue("-CmdArguments.remove")).booleanValue();
        boolean bReplace = ((Boolean)getAttrValue("-CmdArguments.replace")).booleanValue();

        boolean isNormal = false;

        // An explicit is_norm value on the object takes precedence. Only when it is absent is the
        // database asked whether the transition is marked normal.
        if (admObj.getAttrValue("-AdmAttrNames.lcstatetrans_is_norm") != null)
            isNormal = ((Boolean)admObj.getAttrValue("-AdmAttrNames.lcstatetrans_is_norm")).booleanValue();
        else
            isNormal = isNormalTransition(lifecycleId, fromState, toState);

        // doCommit tells the finally block whether to commit. It turns false only after a rollback
        // has been attempted.
        DBIO query = null;
        boolean doCommit = true;
        try
        {
            // This single DBIO is handed to every sub-command and to the count check, so they all
            // join the same transaction.
            query = new DBIO(false);

            // Mode precedence is remove, then replace, then add. A request with both remove and
            // replace never gets here, because validateCommandAttrs rejects it. The update flag
            // matters only in the plain add case.
            if (bRemove)
                doRemoveRoles(query, lifecycleId, fromState, toState, authRoles);
            else if (bReplace)
            {
                // Replace runs the deassign command with a null role list, then adds authRoles
                // with the update flag forced off.
                doRemoveRoles(query, lifecycleId, fromState, toState, null);
                doAddRoles(query, lifecycleId, fromState, toState, isNormal, authRoles, false);
            }
            else
                doAddRoles(query, lifecycleId, fromState, toState, isNormal, authRoles, bUpdate);

            // make sure at least one role has been associated with the transition
            validateTransitionRoles(query, lifecycleId, fromState, toState);
        }
        catch(Exception e)
        {
            // If the DBIO constructor itself threw, query is null, so there is no rollback and the
            // finally block does nothing either.
            if (query != null)
            {
                try { query.rollback(); } catch(Exception ex) {Debug.println(ex);}
                doCommit = false;
            }
            Debug.println(e);
            // Every exception, an AdmException included, is wrapped in a new AdmException. Callers
            // therefore see AdmException from failures inside the try block.
            throw new AdmException(e);
        }
        finally
        {
            if (query != null && doCommit)
            {
                // A commit failure in the success path is logged and rethrown as
                // DimBaseCmdException, carrying only the exception text.
                try { query.commit(); } catch(Exception ex) {Debug.println(ex); throw new DimBaseCmdException(ex.toString());}
            }
        }
    }

    /**
     * Fills the internal assign command's attributes and runs it on the shared DBIO. The update
     * flag is set only when true; otherwise it is left at that command's own default.
     */
    private void doAddRoles(DBIO query, String lifecycleId, String fromState,
                            String toState, boolean isNormal, List authRoles, boolean updateRoles)
        throws AdmException
    {
        Cmd cmd = AdmCmd.getCmd("_internal_assign_transition_roles");
        cmd.setAttrValue("-CmdArguments.dbioQuery", query);
        cmd.setAttrValue("-AdmAttrNames.lifecycle_id", lifecycleId);
        cmd.setAttrValue("-AdmAttrNames.lcstatetrans_from_state", fromState);
        cmd.setAttrValue("-AdmAttrNames.lcstatetrans_to_state", toState);
        cmd.setAttrValue("-AdmAttrNames.lcstatetrans_is_norm", new Boolean(isNormal));
        cmd.setAttrValue("-AdmAttrNames.lcstatetrans_auth_roles", authRoles);
        if (updateRoles)
            cmd.setAttrValue("-CmdArguments.update", Boolean.TRUE);
        cmd.execute();
    }

    /**
     * Runs the internal deassign command on the shared DBIO. A null authRoles is passed through
     * unchanged.
     */
    private void doRemoveRoles(DBIO query, String lifecycleId, String fromState,
                               String toState, List authRoles)
        throws AdmException
    {
        Cmd cmd = AdmCmd.getCmd("_internal_deassign_transition_roles");
        cmd.setAttrValue("-CmdArguments.dbioQuery", query);
        cmd.setAttrValue("-AdmAttrNames.lifecycle_id", lifecycleId);
        cmd.setAttrValue("-AdmAttrNames.lcstatetrans_from_state", fromState);
        cmd.setAttrValue("-AdmAttrNames.lcstatetrans_to_state", toState);
        cmd.setAttrValue("-AdmAttrNames.lcstatetrans_auth_roles", authRoles);
        cmd.execute();
    }

    //
    // verifies that all necessary attributes are specified
    //
    private void validateCommandAttrs(AdmObject admObj)
        throws AdmException
    {
        // These values are read raw. They are trimmed only for the blank tests, and the existence
        // check receives them untrimmed and in their original case.
        String fromState = (String)admObj.getAttrValue("-AdmAttrNames.lcstatetrans_from_state");
        String toState = (String)admObj.getAttrValue("-AdmAttrNames.lcstatetrans_to_state");
        String lifecycleId = ((AdmSpec)admObj.getAdmBaseId().getScope()).getSpec();
        boolean bRemove  = ((Boolean)getAttrValue("-CmdArguments.remove")).booleanValue();
        // Both flags are needed to reject the remove-plus-replace combination. bRemove also
        // loosens the role-list checks below.
        boolean bReplace = ((Boolean)getAttrValue("-CmdArguments.replace")).booleanValue();

        // fromState
        if (fromState == null || fromState.trim().length() == 0)
            throw new DimInvalidAttributeException("Error: FROM_STATE not specified");

        // toState
        if (toState == null || toState.trim().length() == 0)
            throw new DimInvalidAttributeException("Error: TO_STATE not specified");

        // lifecycleId
        if (lifecycleId == null || lifecycleId.trim().length() == 0)
            throw new DimInvalidAttributeException("Error: LIFECYCLE_ID not specified");

        // does the transition exist?
        if (!DoesExistHelper.transitionExists(lifecycleId, fromState, toState))
            throw new DimInvalidAttributeException("Error: The transition "+fromState+"->"+toState+" doesn't exist");

        // can't pass both remove and replace
        if (bRemove && bReplace)
            throw new DimInvalidAttributeException("Error: cannot specify both REMOVE and REPLACE");

        // verify that all necessary roles have been specified
        Object attrValue = admObj.getAttrValue("-AdmAttrNames.lcstatetrans_auth_roles");
        // A missing role list is accepted only when removing. Otherwise it is reported with the
        // same "not a list" message as a wrong type.
        if (attrValue == null)
        {
            if (!bRemove)
                throw new DimInvalidAttributeException("Error: AUTH_ROLES is not a list.");
        }
        if (attrValue != null)
        {
            if (!(attrValue instanceof List))
                throw new DimInvalidAttributeException("Error: AUTH_ROLES is not a list.");
            else
            {
                List roles = (List)attrValue;
                // An empty list is likewise allowed only with remove. For add, update or replace,
                // at least one role must be given.
                if (roles.size() == 0  && !bRemove)
                    throw new DimInvalidAttributeException("Error: AUTH_ROLES is empty.");

                // Each element must be a RoleDefinition with a non-null AdmSpec. The first bad
                // element stops the check.
                for (int i=0; i < roles.size(); i++)
                {
                    Object o = roles.get(i);
                    if (!(o instanceof RoleDefinition))
                        throw new DimInvalidAttributeException("Error: AUTH_ROLES must contain only RoleDefinition objects");
                    else
                    {
                        AdmObject admObj1 = (AdmObject)o;
                        try
                        {
                            if (admObj1.getAdmSpec() == null)
                                throw new DimInvalidAttributeException("Error: RoleDefinition object in AUTH_ROLES has no AdmSpec");
                        }
                        catch (AdmObjectException e)
                        {
                            // An AdmObjectException from getAdmSpec is logged and turned into
                            // DimInvalidAttributeException, so callers see one kind of validation
                            // error.
                            Debug.println(e);
                            throw new DimInvalidAttributeException(e.toString());
                        }
                    }
                }
            }
        }
    }

    /**
     * Binds the three keys in order to :I1, :I2 and :I3 and runs Auditable.DoesExist. The result
     * is true only if a life_cycles row for this transition has norm_lc = 'Y'. The cast assumes
     * that command returns a Boolean.
     */
    private boolean isNormalTransition(String lifecycleId, String fromState, String toState)
        throws DBIOException, DimBaseException, AdmException
        {
        Vector inputs = new Vector();
        inputs.add(lifecycleId);
        inputs.add(fromState);
        inputs.add(toState);
        Cmd cmd = AdmCmd.getCmd("Auditable.DoesExist");
        cmd.setAttrValue("-CmdArguments.sqlQueryStr", "SELECT lifecycle_id " +
                                                       "FROM life_cycles " +
                                                       "WHERE lifecycle_id = :I1 AND " +
                                                       "doc_status = :I2 AND " +
                                                       "next_doc_status = :I3 AND " +
                                                       "norm_lc = 'Y'");
        cmd.setAttrValue("-CmdArguments.sqlInputs", inputs);
        return ((Boolean)cmd.execute()).booleanValue();
    }

    /**
    * Checks to see if at least one role has been associated with the transition.
    */
    private void validateTransitionRoles(DBIO query, String lifecycleId,
                                         String fromState, String toState)
        throws DBIOException, DimBaseException, Exception
    {
        // Counts life_cycles rows for the transition inside the same transaction, so the count
        // reflects the changes just made. If it finds zero, the whole change is rolled back by the
        // caller's catch.
        query.resetSQL("SELECT COUNT(*) " +
                       "FROM life_cycles " +
                       "WHERE lifecycle_id = UPPER(:I1) AND " +
                       "doc_status = UPPER(:I2) AND " +
                       "next_doc_status = UPPER(:I3)");

        query.bindInput(lifecycleId);
        query.bindInput(fromState);
        query.bindInput(toState);

        query.readStart();
        long count = 0;
        // If no row is read, count stays 0 and the check fails.
        if (query.read(512))
            count = query.getLong(1);
        query.close(131072);

        if (count == 0)
            throw new DimLcInconsistentLifecycleException("Error: At least one role must be associated with the transition.");
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error, so the
     * constructor's field initializers need no try block.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }
}
