/*
 * Validates and applies a change to the displayable, updateable and mandatory flags of an
 * attribute update rule, then writes the result to the database. internalPreExecute passes each of
 * the three flag names through the inherited updateAttrSet, and runs executeUpdate only when the
 * resulting set is non-empty. executeUpdate reads the rule's key fields, merges requested flag
 * values with the stored ones, resolves the owning type from the rule uid, and runs a chain of
 * privilege, existence, role, status and flag-combination checks that throws on the first failure.
 * Only after every check passes does it issue the parameterised update, plus a second one for
 * product-level rules, and commit. Static Class fields, filled lazily through classForName, are
 * shared by the type tests and lookups.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.cmds.CmdUtils;
import solsario.adm.dimensions.cmds.helper.DoesExistHelper;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimAlreadyExistsException;
import solsario.adm.dimensions.exception.DimBaseCmdException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.exception.DimInvalidAttrRuleException;
import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.exception.DimInvalidRoleException;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.objects.AttributeUpdateRule;
import solsario.adm.dimensions.objects.TypeUtils;
import solsario.adm.dimensions.objects.collections.Filter;
import solsario.adm.dimensions.objects.collections.FilterCriterion;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUidObject;
import solsario.adm.dimensions.objects.userattrs.FilterImpl;
import solsario.adm.dimensions.server.core.AdmDmLengths;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.Cmd;

/** Update attributes for Attribute Update Rule Objects
 * @see solsario.adm.dimensions.objects.AttributeUpdateRule
 * @see UpdateAttrsCmd*/
public class UpdateAttrsAurCmd extends UpdateAttrsCmd {

    public UpdateAttrsAurCmd() throws AttrException{
    }


    /**
     * Runs the inherited validation first, then adds one rule: the target object argument must be
     * an AttributeUpdateRule. Every other attribute gets only the superclass checks.
     */
    public void validateAttr(String attrName, AttrDef attrDef, Object attrValue) throws AttrException {
        super.validateAttr(attrName, attrDef, attrValue);
        if ((attrName.equals("-CmdArguments.AdmObject")) && !(attrValue instanceof AttributeUpdateRule)) {
            throw new AttrException("Error: Object type is not supported!", attrDef, attrValue);
        }
    }

    /**
     * Works on a copy, so origAttrNames is never modified here. attrSet starts as null and each
     * updateAttrSet call receives the previous result, so the set accumulates across the three
     * flag names. The returned list is whatever updateAttrSet has left in the copy.
     */
    protected List internalPreExecute(AdmObject admObj, List origAttrNames) throws DBIOException, DimBaseException, AdmException {
        List attrNames = new ArrayList(origAttrNames);
        Set attrSet = null;
        attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.attrrule_is_displayable");
        attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.attrrule_is_updateable");
        attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.attrrule_is_mandatory");

        // Skips all validation and the database write when none of the three flags was requested.
        // For example, a request that changes only other attributes never reaches executeUpdate.
        if (attrSet != null && !attrSet.isEmpty()) {
            executeUpdate(admObj, attrSet);
        }
        return attrNames;
    }

    /**
     * Holds the whole validate-then-write sequence. Each check throws before any statement is
     * issued, so nothing is written unless every check passes. The checks use the merged flag
     * values, not just the requested ones.
     */
    private void executeUpdate(AdmObject admObj, Set attrSet) throws DBIOException, DimBaseException, AdmException {
        List attrs = AdmHelperCmd.getAttributeValues(admObj, Arrays.asList(new Object[] {
            "-AdmAttrNames.attrrule_object_uid"
            ,"-AdmAttrNames.attrrule_attrno"
            ,"-AdmAttrNames.attrrule_role_name"
            ,"-AdmAttrNames.attrrule_current_status"
            ,"-AdmAttrNames.attrrule_new_status"
        }));
        // Indices 0 to 4 follow the order of the name list just above. Reordering that list
        // without changing these indices breaks the casts.
        long ruleObjUid = ((Long)attrs.get(0)).longValue();
        int attrNo = ((Integer)attrs.get(1)).intValue();
        String roleName = (String)attrs.get(2);
        String currentState = (String)attrs.get(3);
        String newState = (String)attrs.get(4);
        // A null result is treated below as "not being changed", and the stored value is used in
        // its place.
        Boolean isDisplayable = (Boolean)getAttrValue(admObj, "-AdmAttrNames.attrrule_is_displayable", attrSet);
        Boolean isUpdatable = (Boolean)getAttrValue(admObj, "-AdmAttrNames.attrrule_is_updateable", attrSet);
        Boolean isMandatory = (Boolean)getAttrValue(admObj, "-AdmAttrNames.attrrule_is_mandatory", attrSet);

        // We need to ensure that any attributes which were not updated, can still be processed by the following checks
        AdmBaseId baseId = admObj.getAdmSpec();
        // Fetches the stored flags from the object's spec. These cur values serve twice: as
        // defaults for flags that were not requested, and as the old-value inputs bound into the
        // update and consistency queries.
        AdmObject admObjClone = AdmHelperCmd.getObject(baseId, Arrays.asList(new Object[] {"-AdmAttrNames.attrrule_is_displayable", "-AdmAttrNames.attrrule_is_updateable", "-AdmAttrNames.attrrule_is_mandatory" }));
        boolean curIsDisplayable = ((Boolean)admObjClone.getAttrValue("-AdmAttrNames.attrrule_is_displayable")).booleanValue();
        boolean curIsUpdatable   = ((Boolean)admObjClone.getAttrValue("-AdmAttrNames.attrrule_is_updateable")).booleanValue();
        boolean curIsMandatory   = ((Boolean)admObjClone.getAttrValue("-AdmAttrNames.attrrule_is_mandatory")).booleanValue();

        // Example: only Mandatory=true is requested while the stored values are Displayable=false
        // and Updateable=true. The merged values are then false, true, true, and the check further
        // down rejects the rule because it is mandatory but not displayable.
        boolean newIsDisplayable = (isDisplayable != null) ? isDisplayable.booleanValue() : curIsDisplayable;
        boolean newIsUpdatable   = (isUpdatable != null) ? isUpdatable.booleanValue() : curIsUpdatable;
        boolean newIsMandatory   = (isMandatory != null) ? isMandatory.booleanValue() : curIsMandatory;

        // attrSet is non-empty on every call from internalPreExecute. This fires when the set was
        // built but none of the three flags yielded a value.
        if ((isDisplayable == null)
            && (isUpdatable == null)
            && (isMandatory == null)
            && !attrSet.isEmpty()) {
            throw new DimInvalidAttributeException("Must specify attribute update rule attributes to be updated");
        }

        // Get the type object and check that we are allowed to modify it
        AdmObject typeObj = getTypeFromRuleUID(ruleObjUid);
        // getTypeFromRuleUID returns null when no type object matches the uid found for the rule,
        // including when the rule lookup itself found no row.
        if (typeObj == null) {
            throw new DimInvalidAttrRuleException("Error: cannot find the object type for the attribute update rule.");
        }
        // The type's uid is kept for the attribute-number check, which is keyed by type uid rather
        // than by name.
        long typeUid = ((AdmUidObject)typeObj).getAdmUid().getUid();

        // As above, indices 0 to 3 depend on this list order, and parent_class is expected to come
        // back as a Class.
        attrs = AdmHelperCmd.getAttributeValues(typeObj, Arrays.asList(new Object[] {
           "-AdmAttrNames.product_name"
           ,"-AdmAttrNames.id"
           ,"-AdmAttrNames.parent_class"
           ,"-AdmAttrNames.lifecycle_id"
        }));
        String productName = (String)attrs.get(0);
        String typeName =  (String)attrs.get(1);
        Class typeClass = (Class)attrs.get(2);
        String lifecycleId = (String)attrs.get(3);

        // The flag derived from the type's class is what typeExists needs in order to look the
        // type up by product and name.
        String typeFlag = TypeUtils.getTypeFlag(typeClass);
        // Privilege is checked per product, using the type's own product name, before any
        // existence or role checks run.
        if (!CmdUtils.hasCurrUserApplicationPrivilege("PRODUCT_OBJTYPEMAN", productName)) {
            throw new DimNoPrivilegeException("PRODUCT_OBJTYPEMAN", productName);
        }
        if (!DoesExistHelper.typeExists(productName, typeName, typeFlag)) {
            throw new DimAlreadyExistsException("Error: Dimensions "+TypeUtils.getClassName(typeClass)+"Type "+productName+":"+typeName+" does not exist");
        }
        // Null and empty lifecycle ids are both rejected, because the role and status checks below
        // take lifecycleId as a query input.
        if ((lifecycleId == null) || (lifecycleId.length()==0)) {
            throw new DimInvalidAttributeException("Error: "+TypeUtils.getClassName(typeClass)+" Type "+productName+":"+typeName+" does not have a lifecycle. Attribute rules are defined in relation to lifecycle roles and states.");
        }

        // Check that the role is valid
        if (("$GENERIC".equals(productName))
            && ("PRODUCT".equals(typeName))
            && (partClassRef != null ? partClassRef : (partClassRef = classForName("solsario.adm.dimensions.objects.Part"))).equals(typeClass)) {
            // we are dealing with a product level role
            if (!isValidProductLevelRole(roleName)) {
                // Product-level rules (product $GENERIC, type PRODUCT, class Part) check the role
                // by name alone, with no lifecycle. The same three-part test recurs for the status
                // checks and for the write.
                throw new DimInvalidAttrRuleException("Error: role name "+roleName+" is invalid for a product level attribute update rule");
            }
        }
        else {
            // Any other type validates the role against its own lifecycle through query 1229.
            if (!isValidRole(lifecycleId, roleName)) {
                throw new DimInvalidAttrRuleException("Error: role name "+roleName+" is invalid");
            }
        }

        // Check that we have a valid attribute
        AdmObject attrObj = getLocalAttrDef(attrNo, typeObj);
        // getLocalAttrDef returns null when the type has no local attribute definition with this
        // number.
        if (attrObj == null) {
            throw new DimAlreadyExistsException("Error: "+TypeUtils.getClassName(typeClass)+" Type "+ productName+":"+typeName+" attribute + "+attrNo+" does not exist.");
        }
        String attrName = (String)attrObj.getAttrValue("-AdmAttrNames.id");

        // This second existence check is keyed by type uid and attribute number through query
        // 1373. It runs after the name is read, so its message can show the name instead of the
        // number.
        if (!isValidAttrNo(typeUid, attrNo)) {
            throw new DimAlreadyExistsException("Error: "+TypeUtils.getClassName(typeClass)+" Type "+ productName+":"+typeName+" attribute + "+attrName+" does not exist.");
        }
        // Attribute number 10000 may never be displayable. The same number is exempted from the
        // mandatory-but-not-displayable check below.
        if ((attrNo == 10000) && newIsDisplayable) {
            throw new DimInvalidAttrRuleException("Error: Cannot include system attribute PCMS_CHDOC_DETAIL_DESC in any role section.");
        }

        // Check that the current status is valid
        if (currentState != null) {
            // normalise: trimmed, upper case, at most 25 characters
            currentState = currentState.trim().toUpperCase();
            if (currentState.length() > AdmDmLengths.DM_L_STATUS) {
                currentState = currentState.substring(0,AdmDmLengths.DM_L_STATUS);
            }
            // A status made only of whitespace becomes null. That switches off every
            // current-status check below, and the write binds the placeholder string in its place.
            if (currentState.length()==0) {
                currentState = null;
            }
        }

        // All current-status checks compare the normalised value, so " open" and "OPEN" are
        // treated alike.
        if (currentState != null) {
            if (("$GENERIC".equals(productName))
                && ("PRODUCT".equals(typeName))
                && (partClassRef != null ? partClassRef : (partClassRef = classForName("solsario.adm.dimensions.objects.Part"))).equals(typeClass)) {
                // we are dealing with a product level attribute
                if (!isValidProductLevelFromState(currentState)) {
                    throw new DimInvalidAttrRuleException("Error: current status "+currentState+" is invalid for a product level attribute");
                }
            }
            else {
                if (!isValidFromState(lifecycleId, currentState)) {
                    throw new DimInvalidAttrRuleException("Error: current status "+currentState+" is invalid");
                }
            }

            // newIsUpdatable is the merged value, so a request that leaves Updateable untouched
            // still fails here if the stored value is false.
            if ("$PENDING".equals(currentState)) {
                // $PENDING rules must stay updateable
                if (!newIsUpdatable) {
                    throw new DimInvalidAttrRuleException("Error: rule Updateable=False is not currently supported for status $PENDING");
                }
            }
            // roleName is compared exactly as read from the rule, without trimming or case change.
            if ("$TO_BE_DEFINED".equals(currentState)) {
                // $TO_BE_DEFINED rules are only allowed for the $ORIGINATOR role
                if (!"$ORIGINATOR".equals(roleName)) {
                    throw new DimInvalidAttrRuleException("Error: Current Status $TO_BE_DEFINED is only applicable to the role $ORIGINATOR");
                }
            }
        }

        // Check that the new state is valid
        if (newState != null){
            // Same normalisation as the current status: trim, upper case, truncate to DM_L_STATUS,
            // and blank becomes null.
            newState = newState.trim().toUpperCase();
            if (newState.length() > AdmDmLengths.DM_L_STATUS) {
                newState = newState.substring(0,AdmDmLengths.DM_L_STATUS);
            }

            if (newState.length()==0) {
                newState = null;
            }
        }

        // The new status is checked only when a current status is also present. A new status given
        // alone is caught by the later check that requires a current status.
        if ((currentState != null) && (newState != null)) {
            // For product-level rules, any non-null new status paired with a current status is
            // rejected outright, with no lookup.
            if (("$GENERIC".equals(productName))
                && ("PRODUCT".equals(typeName))
                && (partClassRef != null ? partClassRef : (partClassRef = classForName("solsario.adm.dimensions.objects.Part"))).equals(typeClass)) {
                // we are dealing with a product level attribute
                throw new DimInvalidAttrRuleException("Error: new status "+newState+" is invalid for a product level attribute update rule");
            }
            else {
                if (!isValidToState(lifecycleId, newState)) {
                    throw new DimInvalidAttrRuleException("Error: new status " + newState + " is invalid");
                }
            }
        }

        // Check that Mandatory=Y   ==> Updateable=Y
        if (newIsMandatory && !newIsUpdatable) {
            // Uses merged values, so clearing Updateable on a rule that is already mandatory fails
            // unless Mandatory is cleared in the same request.
            throw new DimInvalidAttrRuleException("Error: Cannot have a rule where Updateable=False and Mandatory=True");
        }

        // Check that a mandatory value is not being put on an attribute not in the form
        if (attrNo != 10000) {
            // Skipped for attribute 10000, which the earlier check already forbids from being
            // displayable.
            if (newIsMandatory && !newIsDisplayable) {
                throw new DimInvalidAttrRuleException("Error: Attribute "+attrName+"is not included in the Role Section and yet a value for it is mandatory.");
            }
        }

        // Check that a new state is only given together with a current state
        if (newState != null) {
            // Runs after the normalisation above, so a blank new status counts as absent and does
            // not trigger this error.
            if (currentState == null) {
                throw new DimInvalidAttrRuleException("Error: Because New Status is specified then Current Status must also be specified.");
            }
        }

        // Check that the current state and new state are not the same
        if ((newState != null) && (currentState != null) && (currentState.equals(newState))) {
            // Compares the normalised strings, so "open" and "OPEN " count as equal.
            throw new DimInvalidAttrRuleException("Error: New Status must not be the same as Current Status.");
        }

        // Check that we are not specifying to set value but not specify any current state
        if ((currentState == null) && (newState == null) && newIsMandatory) {
            // At this point a null new status and a null current status cannot be separated, so in
            // effect this requires a current status for any mandatory rule.
            throw new DimInvalidAttrRuleException("Error: You have specified 'attribute must have a value' but not specified a Current Status.");
        }

        // Check for consistency with regards the attribute, role and state as it relates to updateable
        boolean isInconsistent = checkUpdateableConsistency(ruleObjUid, attrNo, roleName, currentState, newState, newIsUpdatable, curIsMandatory, curIsDisplayable);
        // A true result means query 1233 found a matching row. The two messages differ only by the
        // direction of the merged Updateable flag.
        if (isInconsistent && !newIsUpdatable) {
            throw new DimInvalidRoleException("Error: Inconsistency detected - found a rule for the attribute "+attrName+" and role "+roleName+" where Updateable is True rather than False.");
        }
        if (isInconsistent && newIsUpdatable) {
            throw new DimInvalidRoleException("Error: Inconsistency detected - found a rule for the attribute "+attrName+" and role "+roleName+" where Updateable is False rather than True.");
        }

        // Now we know it is valid to perform the update, lets get on with the processing
        DBIO query = null;
        // doCommit starts true and is cleared only after a rollback, so the finally block commits
        // only when the try completed.
        boolean doCommit = true;
        try {
            query = new DBIO(false);
            query.resetMessage(1240);
            // The binding order must match the statement's placeholders: new Y/N flags, then rule
            // uid, attribute number, role and current status, then stored Y/N flags, then new
            // status.
            query.bindInput(newIsMandatory ? "Y" : "N");
            query.bindInput(newIsUpdatable ? "Y" : "N");
            query.bindInput(newIsDisplayable ? "Y" : "N");
            query.bindInput(ruleObjUid);
            query.bindInput(attrNo);
            query.bindInput(roleName);
            // A null status is bound as the fixed string "$$$&&&", the same substitute used in
            // checkUpdateableConsistency, rather than as SQL NULL.
            query.bindInput(currentState != null ? currentState : "$$$&&&");
            query.bindInput(curIsMandatory ? "Y" : "N");
            query.bindInput(curIsUpdatable ? "Y" : "N");
            query.bindInput(curIsDisplayable ? "Y" : "N");
            query.bindInput(newState != null ? newState : "$$$&&&");
            query.write(65536);
            query.close(131072);

            // Product-level rules get a second statement on the same DBIO object, with the same
            // values minus the rule uid. The commit in finally runs once, after both statements.
            if (("$GENERIC".equals(productName))
                && ("PRODUCT".equals(typeName))
                && (partClassRef != null ? partClassRef : (partClassRef = classForName("solsario.adm.dimensions.objects.Part"))).equals(typeClass)) {
                // Product level rule: apply the same update through the product level query
                query.resetMessage(1241);
                query.bindInput(newIsMandatory ? "Y" : "N");
                query.bindInput(newIsUpdatable ? "Y" : "N");
                query.bindInput(newIsDisplayable ? "Y" : "N");
                query.bindInput(attrNo);
                query.bindInput(roleName);
                query.bindInput(currentState != null ? currentState : "$$$&&&");
                query.bindInput(curIsMandatory ? "Y" : "N");
                query.bindInput(curIsUpdatable ? "Y" : "N");
                query.bindInput(curIsDisplayable ? "Y" : "N");
                query.bindInput(newState != null ? newState : "$$$&&&");
                query.write(65536);
                query.close(131072);
            }
        } catch (Exception e) {
            // Rollback the transaction
            if (query != null) {
                try {
                    // A failed rollback is only logged, so the exception rethrown below is still
                    // the original one, wrapped in AdmException.
                    query.rollback();
                } catch (Exception e1) {
                    Debug.println(e1);
                }
                // Clearing the flag stops the finally block from committing after the rollback.
                // When query is null, the finally block skips the commit anyway.
                doCommit = false;
            }
            Debug.println(e);
            throw new AdmException(e);
        } finally {
            // Commit the transaction if no exceptions occurred
            if ((query != null) && doCommit) {
                try {
                    // A failed commit is rethrown as DimBaseCmdException that carries only the
                    // message text of the cause.
                    query.commit();
                } catch (Exception e) {
                    Debug.println(e);
                    throw new DimBaseCmdException(e.toString());
                }
            }
        }
    }

    /**
     * Queries the Type children of the current BaseDatabase root, filtered by object uid, and uses
     * only the first base id returned. It loads the five attributes that executeUpdate reads, and
     * returns null on an empty result or a null first entry.
     */
    private AdmObject getTypeFromUID(long typeUid) throws AdmException {
        Cmd cmd = AdmCmd.getCmd("Relatable.QueryChildren", AdmCmd.getCurRootObj(baseDatabaseClassRef != null ? baseDatabaseClassRef : (baseDatabaseClassRef = classForName("solsario.adm.dimensions.objects.BaseDatabase"))), typeClassRef != null ? typeClassRef : (typeClassRef = classForName("solsario.adm.dimensions.objects.Type")));
        // Set up the filter for finding the correct type object
        Filter f = new FilterImpl();
        f.criteria().add(new FilterCriterion("-AdmAttrNames.object_uid", new Long(typeUid)));
        cmd.setAttrValue("-CmdArguments.filter", f);
        List baseIds = (List)cmd.execute();
        if (baseIds != null && (baseIds.size() > 0)) {
            AdmBaseId baseId = null;
            baseId = (AdmBaseId)baseIds.get(0);
            if (baseId != null) {
                AdmObject typeObj = AdmHelperCmd.getObject(baseId, Arrays.asList(new String[] {
                    "-AdmAttrNames.object_spec"
                    ,"-AdmAttrNames.product_name"
                                    ,"-AdmAttrNames.id"
                                    ,"-AdmAttrNames.parent_class"
                                    ,"-AdmAttrNames.lifecycle_id"
                 }));
                 return typeObj;
            }
        }
        return null;
    }

    /**
     * Reads at most one row of query 1237 for the rule uid. When there is no row, typeUid stays -1
     * and that value is what getTypeFromUID searches for.
     */
    private AdmObject getTypeFromRuleUID(long ruleUid) throws AdmException {
        long typeUid = -1;
        DBIO q = new DBIO(1237);
        q.bindInput(ruleUid);
        q.readStart();
        if (q.read()){
            typeUid = q.getLong(1);
        }
        q.close();
        return getTypeFromUID(typeUid);
    }

    /**
     * Like the other validity helpers, this passes a numbered SQL query and its ordered inputs to
     * "Auditable.DoesExist", then unboxes the Boolean it returns. Here the role name is the only
     * input, with no lifecycle.
     */
    private boolean isValidProductLevelRole(String roleName) throws AdmException {
        List inputs = new ArrayList();
        inputs.add(roleName);
        Cmd cmd = AdmCmd.getCmd("Auditable.DoesExist");
        cmd.setAttrValue("-CmdArguments.sqlQueryNo", new Integer(1228));
        cmd.setAttrValue("-CmdArguments.sqlInputs", inputs);
        return ((Boolean) cmd.execute()).booleanValue();
    }

    /**
     * The lifecycle id comes before the role name; the input order must match query 1229.
     */
    private boolean isValidRole(String lifecycleId, String roleName) throws AdmException {
        List inputs = new ArrayList();
        inputs.add(lifecycleId);
        inputs.add(roleName);
        Cmd cmd = AdmCmd.getCmd("Auditable.DoesExist");
        cmd.setAttrValue("-CmdArguments.sqlQueryNo", new Integer(1229));
        cmd.setAttrValue("-CmdArguments.sqlInputs", inputs);
        return ((Boolean) cmd.execute()).booleanValue();
    }

    /**
     * QueryChild returns a single base id rather than a list. The object is loaded with only its
     * id attribute, which is all that executeUpdate reads from it.
     */
    private AdmObject getLocalAttrDef(int attrNo, AdmObject typeObj) throws AdmException {
        Cmd cmd = AdmCmd.getCmd("Relatable.QueryChild", typeObj, localAttrDefClassRef != null ? localAttrDefClassRef : (localAttrDefClassRef = classForName("solsario.adm.dimensions.objects.LocalAttributeDefinition")));
        // Set up the filter for finding the attribute definition by its number
        Filter filt = new FilterImpl();
        Collection criteria = filt.criteria();
        criteria.add(new FilterCriterion("-AdmAttrNames.ATTRDEF_ATTRNO", new Integer(attrNo)));
        cmd.setAttrValue("-CmdArguments.filter", filt);
        AdmBaseId baseId = (AdmBaseId) cmd.execute();
        AdmObject attrObj = null;
        if (baseId != null) {
            attrObj = AdmHelperCmd.getObject(baseId, Arrays.asList(
                   new Object[] {
                    "-AdmAttrNames.id"}));
        }
        return attrObj;
    }

    /**
     * Inputs are the boxed type uid and attribute number, in that order, for query 1373.
     */
    private boolean isValidAttrNo(long typeUid, int attrNo) throws AdmException {
        List inputs = new ArrayList();
        inputs.add(new Long(typeUid));
        inputs.add(new Integer(attrNo));
        Cmd cmd = AdmCmd.getCmd("Auditable.DoesExist");
        cmd.setAttrValue("-CmdArguments.sqlQueryNo", new Integer(1373));
        cmd.setAttrValue("-CmdArguments.sqlInputs", inputs);
        return ((Boolean) cmd.execute()).booleanValue();
    }

    /**
     * Checks the current status by itself for product-level rules, with no lifecycle input.
     */
    private boolean isValidProductLevelFromState(String state) throws AdmException {
        List inputs = new ArrayList();
        inputs.add(state);
        Cmd cmd = AdmCmd.getCmd("Auditable.DoesExist");
        cmd.setAttrValue("-CmdArguments.sqlQueryNo", new Integer(1227));
        cmd.setAttrValue("-CmdArguments.sqlInputs", inputs);
        return ((Boolean) cmd.execute()).booleanValue();
    }

    /**
     * Checks the current status against the lifecycle through query 1225. isValidToState uses
     * query 1226 for the new status.
     */
    private boolean isValidFromState(String lifecycleId, String state) throws AdmException {
        List inputs = new ArrayList();
        inputs.add(lifecycleId);
        inputs.add(state);
        Cmd cmd = AdmCmd.getCmd("Auditable.DoesExist");
        cmd.setAttrValue("-CmdArguments.sqlQueryNo", new Integer(1225));
        cmd.setAttrValue("-CmdArguments.sqlInputs", inputs);
        return ((Boolean) cmd.execute()).booleanValue();
    }

    /**
     * Same input shape as isValidFromState, but checks the status as a target status.
     */
    private boolean isValidToState(String lifecycleId, String state) throws AdmException {
        List inputs = new ArrayList();
        inputs.add(lifecycleId);
        inputs.add(state);
        Cmd cmd = AdmCmd.getCmd("Auditable.DoesExist");
        cmd.setAttrValue("-CmdArguments.sqlQueryNo", new Integer(1226));
        cmd.setAttrValue("-CmdArguments.sqlInputs", inputs);
        return ((Boolean) cmd.execute()).booleanValue();
    }

    /**
     * The order of inputs must match query 1233. Null statuses become "$$$&&&" and booleans become
     * Y/N, exactly as in the update binding, so both queries see the same values.
     */
    private boolean checkUpdateableConsistency(long ruleObjUid, int attrNo, String roleName, String currentState, String newState, boolean newIsUpdatable, boolean newIsMandatory, boolean newIsDisplayable) throws AdmException {
        List inputs = new ArrayList();
        inputs.add(new Long(ruleObjUid));
        inputs.add(new Integer(attrNo));
        inputs.add(roleName);
        inputs.add(currentState != null ? currentState : "$$$&&&");
        inputs.add(newIsUpdatable ? "Y" : "N");
        inputs.add(newIsMandatory ? "Y" : "N");
        inputs.add(newIsDisplayable ? "Y" : "N");
        inputs.add(newState != null ? newState : "$$$&&&");
        Cmd cmd = AdmCmd.getCmd("Auditable.DoesExist");
        cmd.setAttrValue("-CmdArguments.sqlQueryNo", new Integer(1233));
        cmd.setAttrValue("-CmdArguments.sqlInputs", inputs);
        return ((Boolean) cmd.execute()).booleanValue();
    }

    /**
     * Each field starts null and is set on first use by the conditional expressions that call
     * classForName. Concurrent first use may resolve the same name more than once.
     */
    static Class partClassRef;
    static Class baseDatabaseClassRef;
    static Class typeClassRef;
    static Class localAttrDefClassRef;

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, so the inline
     * conditional lookups need no try block.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
