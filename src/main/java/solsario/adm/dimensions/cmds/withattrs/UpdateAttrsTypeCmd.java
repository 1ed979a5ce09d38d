/*
 * Validates and applies attribute updates for Type objects, writing the changes directly to the
 * obj_types table. validateAttr rejects a command object that is not a Type, or that lacks its
 * parent class, product, id or UID. internalPreExecute then checks the PRODUCT_OBJTYPEMAN
 * privilege, builds the set of attributes the parent class may change, and hands off to one
 * per-class update method. Each update method reads the requested values and returns early if none
 * are given. It then normalizes the lifecycle states and checks them, merges them with stored
 * values to enforce the CM rules requirements, and builds and commits an UPDATE that names only
 * the supplied columns.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.cmds.CmdUtils;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.exception.DimInvalidLcStateException;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.objects.Type;
import solsario.adm.dimensions.objects.TypeUtils;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.Cmd;

/** 
 *  Updates the attributes of Type objects.
 **/
public class UpdateAttrsTypeCmd extends UpdateAttrsCmd {

    // cached Class instances used to compare the type's parent class
    static Class itemClass;
    /**
     * Filled on first use inside internalPreExecute through classForName, like the fields beside
     * it. A null value means the class is not loaded yet, so each comparison checks and assigns
     * the field before comparing.
     */
    static Class changeDocumentClass;
    static Class workSetClass;
    
    /**
     *  Public constructor called when the command object is instantiated.
     */
    public UpdateAttrsTypeCmd() throws AttrException {
        // Only delegates to the superclass; any AttrException it throws is passed through
        // unchanged.
        super();
    }

    /**
     * Customized Attribute validation.
     * 
     * @param name the attribute name being validated
     * @param attrDef the description of the attribute being validated
     * @param attrValue the value of the attribute being validated
     *
     **/
    public void validateAttr(String name, AttrDef attrDef, Object attrValue)
            throws AttrException {
        // The superclass checks run first, so the Type-specific checks below are reached only for
        // values that passed the generic validation.
        super.validateAttr(name, attrDef, attrValue);

        // handle the object to be updated
        if (name.equals("-CmdArguments.AdmObject")) {
            // A null value also fails instanceof, so a missing object is reported as an
            // unsupported type.
            if (!(attrValue instanceof Type)) {
                throw new AttrException("Error: Object type is not supported!",
                        attrDef, attrValue);
            }
       
            // check the required attributes before any changes are made
            Type typeObj = (Type) attrValue;
            // All four identifying attributes must be present before any update runs.
            // internalPreExecute uses the product for the privilege check and calls equals on the
            // parent class, and neither step checks for null.
            try {
                if (AdmHelperCmd.getAttributeValue(typeObj, 
                    "-AdmAttrNames.parent_class") == null) {
                    throw new AttrException("Error: parent class not specified");
                }
                if (AdmHelperCmd.getAttributeValue(typeObj, 
                    "-AdmAttrNames.product_name") == null) {
                    throw new AttrException("Error: product not specified");
                }
                if (AdmHelperCmd.getAttributeValue(typeObj,  
                    "-AdmAttrNames.id") == null) {
                    throw new AttrException("Error: type name not specified");
                }
                if (AdmHelperCmd.getAttributeValue(typeObj,  
                    "-AdmAttrNames.object_uid") == null) {
                    throw new AttrException("Error: type UID not specified");
                }
            } catch (AdmException ae) {
                // Lookup failures become an AttrException that carries only the message, so
                // validation always ends in one exception type.
                throw new AttrException(ae.getMessage());
            }
        }
    }
                
    /**
     *  Process object-specific attributes.
     * 
     *  @param admObj  the object to update
     *  @param origAttrNames  the original, validated list of attribute names
     * 
     *  @return  the list of attribute names with the handled ones removed
     *  
     *  @throws DBIOException  if an internal error occurs
     *  @throws DimBaseException  if the update is not allowed or invalid
     *  @throws AdmException if there is a general error
     **/ 
    protected List internalPreExecute(AdmObject admObj, List origAttrNames) 
            throws DBIOException, DimBaseException, AdmException {

        // The cast relies on validateAttr having rejected non-Type objects for this argument.
        Type typeObj = (Type)admObj;
        
        String productName = (String) typeObj.getAttrValue("-AdmAttrNames.product_name");
        
        // The parent class decides below which attributes may be updated and which update method
        // runs.
        Class typeClass = (Class) typeObj.getAttrValue("-AdmAttrNames.parent_class");
        
        // test if this is PCMS_CONSULTANT role. Some attrs can be set only by
        // such users.
		boolean isPcmsConsultant = hasPcmsConsultantRole(productName);
    
        // check privilege
        if (!CmdUtils.hasCurrUserApplicationPrivilege(
            "PRODUCT_OBJTYPEMAN", productName)) {
            // Thrown before any attribute is read or written, so a user without the privilege
            // changes nothing.
            throw new DimNoPrivilegeException("PRODUCT_OBJTYPEMAN", productName);
        }
        
        // copy so that we may modify it safely
        List attrNames = new ArrayList(origAttrNames);
        
        // create list of attributes that we're allowed to update for the
        // specific Type class
        Set attrSet = updateAttrSet(null, attrNames, 
                                    "-AdmAttrNames.description");
        // Each call receives the set returned by the previous one, starting from null at the first
        // call, so the result builds up along the chain.
        attrSet = updateAttrSet(attrSet, attrNames, 
                                    "-AdmAttrNames.type_desc");
        attrSet = updateAttrSet(attrSet, attrNames, 
                                    "-AdmAttrNames.type_options");
        attrSet = updateAttrSet(attrSet, attrNames, 
                                    "-AdmAttrNames.type_template2");
        
        // Item and change document types both may change the CM rules flag and the extract and
        // close states. The Class fields are assigned on first use inside this condition.
        if (
            (typeClass.equals((itemClass == null) ? 
                    (itemClass = classForName("solsario.adm.dimensions.objects.Item")) 
                    : itemClass)) ||
            typeClass.equals((changeDocumentClass == null) ? 
                    (changeDocumentClass = classForName("solsario.adm.dimensions.objects.ChangeDocument")) 
                    : changeDocumentClass)
           ) {
            attrSet = updateAttrSet(attrSet, attrNames, 
                                    "-AdmAttrNames.cm_rules_are_enabled");
            attrSet = updateAttrSet(attrSet, attrNames, 
                                    "-AdmAttrNames.type_extract_state");
            attrSet = updateAttrSet(attrSet, attrNames, 
                                    "-AdmAttrNames.type_close_state");
        }
        
        // Attributes that only Item types may change.
        if (typeClass.equals((itemClass == null) ? 
                                (itemClass = classForName("solsario.adm.dimensions.objects.Item")) 
                                : itemClass)) {
            attrSet = updateAttrSet(attrSet, attrNames, 
                                    "-AdmAttrNames.type_action_state");
            attrSet = updateAttrSet(attrSet, attrNames, 
                                    "-AdmAttrNames.type_chdoc_required");
            attrSet = updateAttrSet(attrSet, attrNames,
                                    "-AdmAttrNames.type_buildable");
        }
        
        // Attributes that only change document types may change, including the five permission
        // strings and the disabled flag.
        if (typeClass.equals((changeDocumentClass == null) ? 
                                (changeDocumentClass = classForName("solsario.adm.dimensions.objects.ChangeDocument")) 
                                : changeDocumentClass)) {
            attrSet = updateAttrSet(attrSet, attrNames, 
                                    "-AdmAttrNames.type_relate_state");
            attrSet = updateAttrSet(attrSet, attrNames, 
                                    "-AdmAttrNames.type_freeze_state");
            attrSet = updateAttrSet(attrSet, attrNames, 
                                    "-AdmAttrNames.type_perm_relate_chdocs");
            attrSet = updateAttrSet(attrSet, attrNames, 
                                    "-AdmAttrNames.type_perm_relate_itemsa");
            attrSet = updateAttrSet(attrSet, attrNames, 
                                    "-AdmAttrNames.type_perm_relate_itemsr");
            attrSet = updateAttrSet(attrSet, attrNames,
                                    "-AdmAttrNames.type_perm_relate_parts");
            attrSet = updateAttrSet(attrSet, attrNames, 
                                    "-AdmAttrNames.type_perm_update_attrs");
            attrSet = updateAttrSet(attrSet, attrNames, 
                                    "-AdmAttrNames.type_disabled");
        }
        
        // With nothing updatable there is no database work, and the copied list is returned as it
        // is.
        if (attrSet == null || attrSet.isEmpty()) {
            return attrNames;
        }
        
        // now do updates
        if (typeClass.equals((itemClass == null) ? 
                                (itemClass = classForName("solsario.adm.dimensions.objects.Item")) 
                                : itemClass)) {
            // Exactly one update method runs, chosen in the order Item, ChangeDocument, WorkSet,
            // then any other class.
            updateItemTypeAttrs(typeObj, attrSet);
        }
        else if (typeClass.equals((changeDocumentClass == null) ? 
                                (changeDocumentClass = classForName("solsario.adm.dimensions.objects.ChangeDocument")) 
                                : changeDocumentClass)) {
            updateRequestTypeAttrs(typeObj, isPcmsConsultant, attrSet);
        }
        else if (typeClass.equals((workSetClass == null) ? 
                                (workSetClass = classForName("solsario.adm.dimensions.objects.WorkSet")) 
                                : workSetClass)) {
            // WorkSet types only reach the description and option attributes collected above,
            // because no earlier block adds others for them.
            updateProjectTypeAttrs(typeObj, attrSet);
        }
        else {
            // Any other parent class may change only its description.
            updateGenericTypeAttrs(typeObj, attrSet);
        }
                
        // The copy is returned even after an update, which leaves origAttrNames unchanged for the
        // caller.
        return attrNames;
    }
    
    /**
     * Normalizes a lifecycle state name by trimming and upper-casing it, and turns a blank string
     * into null so it counts as not supplied. For example "  raised " becomes "RAISED", "   "
     * becomes null, and null passes through.
     */
    private String fixState(String state) {
        if (state != null) {
            state = state.trim().toUpperCase();
            if (state.length() == 0) {
                state = null;
            }
        }
        return state;
    }
    
    /**
     * Updates an Item type. It collects the requested values, checks the three states against the
     * lifecycle, checks the CM rules requirements against the stored values, and then writes only
     * the supplied columns.
     */
    private void updateItemTypeAttrs(Type typeObj, Set attrSet) 
                            throws DBIOException, DimBaseException,
                                    AdmException {
        long typeUid = typeObj.getAdmUid().getUid();
        // The description attribute wins, and type_desc is read only when description gives null,
        // so both names feed the same column.
        String description = (String) getAttrValue(typeObj, "-AdmAttrNames.description", attrSet);
        if (description == null) {
            description = (String) getAttrValue(typeObj, "-AdmAttrNames.type_desc", attrSet);
        }
        
        // type_options and type_template2 are alternative names for the template2 column, and
        // type_options takes precedence.
        Integer inOptions = (Integer) getAttrValue(typeObj, "-AdmAttrNames.type_options", attrSet);
        if (inOptions == null) {
            inOptions = (Integer) getAttrValue(typeObj, "-AdmAttrNames.type_template2", attrSet);
        }
        Integer options = inOptions;
        // keep only the option bits supported for this type class
        if (options != null) {
            // Bits outside the mask are cleared. For example 0x0100 & 0x9EFF gives 0, so that bit
            // can never be written for Item types.
            options = new Integer(options.intValue() & 0x9EFF);
        }
        
        Boolean isCMRulesEnabled = (Boolean) getAttrValue(typeObj, "-AdmAttrNames.cm_rules_are_enabled", attrSet);
        Boolean isTypeBuildable = (Boolean) getAttrValue(typeObj, "-AdmAttrNames.type_buildable", attrSet);
        Boolean isRequestRequired = (Boolean) getAttrValue(typeObj, "-AdmAttrNames.type_chdoc_required", attrSet);
        
        String extractState = (String) getAttrValue(typeObj, "-AdmAttrNames.type_extract_state", attrSet);
        String actionState = (String) getAttrValue(typeObj, "-AdmAttrNames.type_action_state", attrSet);
        String closeState = (String) getAttrValue(typeObj, "-AdmAttrNames.type_close_state", attrSet);
        // When nothing was supplied, the method leaves without reading the lifecycle or touching
        // the database.
        if (description == null
                        && options == null
                        && isCMRulesEnabled == null
                        && isTypeBuildable == null
                        && extractState == null
                        && actionState == null
                        && closeState == null
                        && isRequestRequired == null
           ) return;
        
        // States are normalized after the emptiness test. A state made only of blanks therefore
        // passes that test and is then dropped here as null.
        extractState = fixState(extractState);
        actionState = fixState(actionState);
        closeState = fixState(closeState);
        
        List states = new ArrayList();
        if (extractState != null) {
            states.add(extractState);
        } 
        
        if (actionState != null) {
            states.add(actionState);
        } 
        
        if (closeState != null) {
            states.add(closeState);
        } 
        
        // Only supplied states are checked. checkStates fails if the type has no lifecycle or if
        // any state is not on its normal path.
        if (states.size() > 0) {
            checkStates(typeObj, states);
        }
          
        // The db_ copies hold the values as they will be after the update: the new value where one
        // was supplied, otherwise the stored value read below.
        Boolean db_isCMRulesEnabled = isCMRulesEnabled;
        String db_extractState = extractState;
        String db_actionState = actionState;
        String db_closeState = closeState;
        
        AdmSpec spec = typeObj.getAdmSpec();
        // Reads the stored values of the four attributes that the CM rules check needs.
        AdmObject dbTypeObj = 
                AdmHelperCmd.getObject(spec,
                    Arrays.asList(new Object[] {
                                        "-AdmAttrNames.cm_rules_are_enabled", 
                                        "-AdmAttrNames.type_extract_state",
                                        "-AdmAttrNames.type_action_state",
                                        "-AdmAttrNames.type_close_state"}));

        if (db_isCMRulesEnabled == null) {
            db_isCMRulesEnabled = (Boolean) dbTypeObj.getAttrValue("-AdmAttrNames.cm_rules_are_enabled");
        }
        if (db_extractState == null) {
            db_extractState = (String) dbTypeObj.getAttrValue("-AdmAttrNames.type_extract_state");
        }
        if (db_closeState == null) {
            db_closeState = (String) dbTypeObj.getAttrValue("-AdmAttrNames.type_close_state");
        }
        if (db_actionState == null) {
            db_actionState = (String) dbTypeObj.getAttrValue("-AdmAttrNames.type_action_state");
        }
        
        // If CM rules end up enabled, whether newly set or already stored, all three states must
        // have a value after merging. For example, enabling the rules on a type with no stored
        // close state, and none supplied, fails here.
        if (db_isCMRulesEnabled != null && db_isCMRulesEnabled.booleanValue()) {
            if (db_extractState == null) {
                throw new DimInvalidLcStateException("Error: because CM Rules have been enabled, the Extract State must be specified.");
            }
            if (db_actionState == null) {
                throw new DimInvalidLcStateException("Error: because CM Rules have been enabled, the Action State must be specified.");
            }
            if (db_closeState == null) {
                throw new DimInvalidLcStateException("Error: because CM Rules have been enabled, the Close State must be specified.");
            }
        }
        
        // now update
        StringBuffer buf = new StringBuffer();
        // A column is added only when its value was supplied, with a comma before every column
        // after the first. With only options and description supplied, the result is "UPDATE
        // obj_types SET  template2=:I2, description=:I8 WHERE type_uid = :I1".
        buf.append("UPDATE obj_types SET ");
        
        boolean addComma = false;
        if (options != null) {
            if (addComma) buf.append(',');
            buf.append(" template2=:I2");
            addComma = true;
        }
        if (isCMRulesEnabled != null) {
            if (addComma) buf.append(',');
            buf.append(" cntrl=:I3");
            addComma = true;
        }
        if (isRequestRequired != null) {
            if (addComma) buf.append(',');
            buf.append(" chdoc_req=:I4");
            addComma = true;
        }
        if (extractState != null) {
            if (addComma) buf.append(',');
            buf.append(" extract_state=:I5");
            addComma = true;
        }
        if (actionState != null) {
            if (addComma) buf.append(',');
            buf.append(" action_state=:I6");
            addComma = true;
        }
        if (closeState != null) {
            if (addComma) buf.append(',');
            buf.append(" close_state=:I7");
            addComma = true;
        }
        if (description != null) {
            if (addComma) buf.append(',');
            buf.append(" description=:I8");
            addComma = true;
        }
        if (isTypeBuildable != null) {
            if (addComma) buf.append(',');
            buf.append(" buildable=:I9");
            addComma = true;
        }
        // Each column keeps a fixed placeholder number, so the numbers in the text need not run
        // without gaps when columns are skipped.
        buf.append(" WHERE type_uid = :I1");
        
        String queryStr = buf.toString();
        
        DBIO query = new DBIO(queryStr);
        
        // Values for all columns are bound in placeholder order, I1 to I9, whether or not the
        // column was added to the statement. Columns left out get the default values shown.
        query.bindInput(typeUid);
        query.bindInput((options == null) ? 4137L : options.longValue());
        // A null CM rules flag binds "N", while a null request-required flag on the next line
        // binds an empty string.
        query.bindInput((isCMRulesEnabled == null) ? "N" : ((isCMRulesEnabled.booleanValue()) ? "Y" : "N"));
        query.bindInput((isRequestRequired == null) ? "" : ((isRequestRequired.booleanValue()) ? "Y" : "N")); 
        query.bindInput((extractState == null) ? "" : extractState);
        query.bindInput((actionState == null) ? "" : actionState);
        query.bindInput((closeState == null) ? "" : closeState);
        query.bindInput((description == null) ? "" : description);
        query.bindInput((isTypeBuildable == null) ? "N" : ((isTypeBuildable.booleanValue()) ? "Y" : "N"));
        // The statement is executed and committed right here, inside the update method.
        query.write();
        query.commit();
        
    }
	
    
    /**
     * Updates a change document type. Besides the description, options, CM rules flag and disabled
     * flag, it handles four phase states and five permission strings. The permission strings are
     * validated for a consultant and ignored for anyone else.
     */
    private void updateRequestTypeAttrs(Type typeObj, boolean isPcmsConsultant, Set attrSet)
                            throws DBIOException, DimBaseException, AdmException {
        long typeUid = typeObj.getAdmUid().getUid();
        String description = (String) getAttrValue(typeObj, "-AdmAttrNames.description", attrSet);
        if (description == null) {
            description = (String) getAttrValue(typeObj, "-AdmAttrNames.type_desc", attrSet);
        }
        
        // no need to validate as it's just informational
        
        Integer inOptions = (Integer) getAttrValue(typeObj, "-AdmAttrNames.type_options", attrSet);
        if (inOptions == null) {
            inOptions = (Integer) getAttrValue(typeObj, "-AdmAttrNames.type_template2", attrSet);
        }
        Integer options = inOptions;
        // keep only the option bits supported for this type class
        if (options != null) {
            // Only bits inside 0x481F survive. For example an input of 0x0020 is cleared to 0.
            options = new Integer(options.intValue() & 0x481F);
        }
        
        Boolean isCMRulesEnabled = (Boolean) getAttrValue(typeObj, "-AdmAttrNames.cm_rules_are_enabled", attrSet);
        Boolean isTypeDisabled = (Boolean) getAttrValue(typeObj, "-AdmAttrNames.type_disabled", attrSet);
        
        String extractState = (String) getAttrValue(typeObj, "-AdmAttrNames.type_extract_state", attrSet);
        String closeState = (String) getAttrValue(typeObj, "-AdmAttrNames.type_close_state", attrSet);
        String relateState = (String) getAttrValue(typeObj, "-AdmAttrNames.type_relate_state", attrSet);
        String freezeState = (String) getAttrValue(typeObj, "-AdmAttrNames.type_freeze_state", attrSet);
        
        String permRelateRequests = (String) getAttrValue(typeObj, "-AdmAttrNames.type_perm_relate_chdocs", attrSet);
        String permRelateItemsa = (String) getAttrValue(typeObj, "-AdmAttrNames.type_perm_relate_itemsa", attrSet);
        String permRelateItemsr = (String) getAttrValue(typeObj, "-AdmAttrNames.type_perm_relate_itemsr", attrSet);
        String permRelateParts = (String) getAttrValue(typeObj, "-AdmAttrNames.type_perm_relate_parts", attrSet);
        String permUpdateAttrs = (String) getAttrValue(typeObj, "-AdmAttrNames.type_perm_update_attrs", attrSet);
        
        // Only a consultant can change the permission strings. For anyone else, supplied values
        // are dropped without an error, so they neither reach the SQL nor stop the rest of the
        // update.
        if (isPcmsConsultant) {
            validatePerm("-AdmAttrNames.type_perm_relate_chdocs", permRelateRequests);
            validatePerm("-AdmAttrNames.type_perm_relate_itemsa", permRelateItemsa);
            validatePerm("-AdmAttrNames.type_perm_relate_itemsr", permRelateItemsr);
            validatePerm("-AdmAttrNames.type_perm_relate_parts", permRelateParts);
            validatePerm("-AdmAttrNames.type_perm_update_attrs", permUpdateAttrs);
        }
        else {
            permRelateRequests = null;
            permRelateItemsa = null;
            permRelateItemsr = null;
            permRelateParts = null;
            permUpdateAttrs = null;
        }
        
        // Because the permission values were nulled above for non-consultants, a request that
        // carries only those values ends here with no database work.
        if (description == null
                        && options == null
                        && isCMRulesEnabled == null
                        && isTypeDisabled == null
                        && extractState == null
                        && closeState == null
                        && relateState == null
                        && freezeState == null
                        && permRelateRequests == null
                        && permRelateItemsa == null
                        && permRelateItemsr == null
                        && permRelateParts == null
                        && permUpdateAttrs == null
           ) return;

        // All four phase states are normalized the same way as in the Item path; there is no
        // action state for this class.
        relateState = fixState(relateState);
        extractState = fixState(extractState);
        freezeState = fixState(freezeState);
        closeState = fixState(closeState);
        
        List states = new ArrayList();
        if (extractState != null) {
            states.add(extractState);
        } 
        
        if (closeState != null) {
            states.add(closeState);
        } 
        
        if (relateState != null) {
            states.add(relateState);
        } 
        
        if (freezeState != null) {
            states.add(freezeState);
        } 
     
        if (states.size() > 0) {
            checkStates(typeObj, states);
        }
  
        // The values as they will be after the update, filled from storage where not supplied, as
        // in the Item path.
        Boolean db_isCMRulesEnabled = isCMRulesEnabled;
        String db_relateState = relateState;
        String db_extractState = extractState;
        String db_freezeState = freezeState;
        String db_closeState = closeState;
        
        AdmSpec spec = typeObj.getAdmSpec();
        AdmObject dbTypeObj = AdmHelperCmd.getObject(spec,
            Arrays.asList(new Object[] {
                                "-AdmAttrNames.cm_rules_are_enabled", 
                                "-AdmAttrNames.type_relate_state",
                                "-AdmAttrNames.type_extract_state",
                                "-AdmAttrNames.type_freeze_state",
                                "-AdmAttrNames.type_close_state"}));
 
        if (db_isCMRulesEnabled == null) {
            db_isCMRulesEnabled =(Boolean) dbTypeObj.getAttrValue("-AdmAttrNames.cm_rules_are_enabled");
        }
        if (db_extractState == null) {
            db_extractState = (String) dbTypeObj.getAttrValue("-AdmAttrNames.type_extract_state");
        }
        if (db_closeState == null) {
            db_closeState = (String) dbTypeObj.getAttrValue("-AdmAttrNames.type_close_state");
        }
        if (db_relateState == null) {
            db_relateState = (String) dbTypeObj.getAttrValue("-AdmAttrNames.type_relate_state");
        }
        if (db_freezeState == null) {
            db_freezeState = (String) dbTypeObj.getAttrValue("-AdmAttrNames.type_freeze_state");
        }
        
        // With CM rules enabled, every phase must be mapped, and the lifecycle order must hold:
        // relate sequence <= extract sequence < freeze sequence. For example relate 2, extract 2
        // and freeze 3 pass, while freeze 2 fails. The close state is required but its position is
        // not checked.
        if (db_isCMRulesEnabled != null && db_isCMRulesEnabled.booleanValue()) {
            if (db_relateState == null) {
                throw new DimInvalidLcStateException("Error: Because CM Rules have been enabled, the Analysis Phase must be mapped to a lifecycle state.");
            }
            if (db_extractState == null) {
                throw new DimInvalidLcStateException("Error: Because CM Rules have been enabled, the Work Phase must be mapped to a lifecycle state.");
            }
            if (db_freezeState == null) {
                throw new DimInvalidLcStateException("Error: Because CM Rules have been enabled, the Frozen Phase must be mapped to a lifecycle state.");
            }
            if (db_closeState == null) {
                throw new DimInvalidLcStateException("Error: Because CM Rules have been enabled, the Closure Phase must be mapped to a lifecycle state.");
            }
            // The lifecycle id is read through AdmHelperCmd here. getStateSeqNo throws if any
            // merged state has no row in that lifecycle.
            String lifecycleId = (String)AdmHelperCmd.getAttributeValue(typeObj, "-AdmAttrNames.lifecycle_id"); 
            int relateSeqNo = getStateSeqNo(lifecycleId, db_relateState);
            int extractSeqNo = getStateSeqNo(lifecycleId, db_extractState);
            int freezeSeqNo = getStateSeqNo(lifecycleId, db_freezeState);
            if (extractSeqNo < relateSeqNo) {
                throw new DimInvalidLcStateException("Error: The Work phase cannot start before the Analysis phase");
            }
            if (freezeSeqNo <= extractSeqNo) {
                throw new DimInvalidLcStateException("Error: The Frozen phase must start later than the Work phase");
            }
        } 
        
        // Built the same comma-joined way as in the Item path, with placeholders I2 to I14 fixed
        // per column.
        StringBuffer buf = new StringBuffer();
        buf.append("UPDATE obj_types SET ");
        
        boolean addComma = false;
        if (options != null) {
            if (addComma) buf.append(',');
            buf.append(" template2=:I2");
            addComma = true;
        }
        if (isCMRulesEnabled != null) {
            if (addComma) buf.append(',');
            buf.append(" cntrl=:I3");
            addComma = true;
        }
        if (extractState != null) {
            if (addComma) buf.append(',');
            buf.append(" extract_state=:I4");
            addComma = true;
        }
        if (relateState != null) {
            if (addComma) buf.append(',');
            buf.append(" relate_state=:I5");
            addComma = true;
        }
        if (closeState != null) {
            if (addComma) buf.append(',');
            buf.append(" close_state=:I6");
            addComma = true;
        }
        if (freezeState != null) {
            if (addComma) buf.append(',');
            buf.append(" freeze_state=:I7");
            addComma = true;
        }
        if (description != null) {
            if (addComma) buf.append(',');
            buf.append(" description=:I8");
            addComma = true;
        }
        if (permRelateRequests != null) {
            if (addComma) buf.append(',');
            buf.append(" perm_relate_chdoc=:I9");
            addComma = true;
        }
        if (permRelateItemsa != null) {
            if (addComma) buf.append(',');
            buf.append(" perm_relate_itema=:I10");
            addComma = true;
        }
        if (permRelateItemsr != null) {
            if (addComma) buf.append(',');
            buf.append(" perm_relate_itemr=:I11");
            addComma = true;
        }
        if (permRelateParts != null) {
            if (addComma) buf.append(',');
            buf.append(" perm_relate_part=:I12");
            addComma = true;
        }
        if (permUpdateAttrs != null) {
            if (addComma) buf.append(',');
            buf.append(" perm_update_attrs=:I13");
            addComma = true;
        }
        if (isTypeDisabled != null) {
            if (addComma) buf.append(',');
            buf.append(" disabled=:I14");
            addComma = true;
        }
        buf.append(" WHERE type_uid=:I1");
        String queryStr = buf.toString();
        
        // Logs only the statement text; the bound values are not part of it.
        Debug.println(queryStr);
        DBIO query = new DBIO(queryStr);
        
        // All fourteen values are bound in placeholder order. When not supplied, options binds
        // 0x0800 and the disabled flag binds "N".
        query.bindInput(typeUid);
        query.bindInput((options == null) ? 0x0800L : options.longValue());
        query.bindInput((isCMRulesEnabled == null) ? "N" : ((isCMRulesEnabled.booleanValue()) ? "Y" : "N"));
        query.bindInput((extractState == null) ? "" : extractState);
        query.bindInput((relateState == null) ? "" : relateState);
        query.bindInput((closeState == null) ? "" : closeState);
        query.bindInput((freezeState == null) ? "" : freezeState);
        query.bindInput((description == null) ? "" : description);
        query.bindInput((permRelateRequests == null) ? "" : permRelateRequests);
        query.bindInput((permRelateItemsa == null) ? "" : permRelateItemsa);
        query.bindInput((permRelateItemsr == null) ? "" : permRelateItemsr);
        query.bindInput((permRelateParts == null) ? "" : permRelateParts);
        query.bindInput((permUpdateAttrs == null) ? "" : permUpdateAttrs);
        query.bindInput(((isTypeDisabled == null) ? "N" : (isTypeDisabled.booleanValue()) ? "Y" : "N"));
        query.write();
        query.commit();

        
    }
    
    /**
     * Updates a WorkSet type. Only the description and options can change, so no lifecycle checks
     * are needed.
     */
    private void updateProjectTypeAttrs(Type typeObj, Set attrSet)
                            throws DBIOException, DimBaseException, AdmException {
        long typeUid = typeObj.getAdmUid().getUid();
        String description = (String) getAttrValue(typeObj, "-AdmAttrNames.description", attrSet);
        if (description == null) {
            description = (String) getAttrValue(typeObj, "-AdmAttrNames.type_desc", attrSet);
        }
        
        // no need to validate as it's just informational
        
        Integer inOptions = (Integer) getAttrValue(typeObj, "-AdmAttrNames.type_options", attrSet);
        if (inOptions == null) {
            inOptions = (Integer) getAttrValue(typeObj, "-AdmAttrNames.type_template2", attrSet);
        }
        Integer options = inOptions;
        // keep only the option bits supported for this type class
        if (options != null) {
            // Masks the options with 0x29C. For example 0x0FFF becomes 0x029C, and 0x0003 becomes
            // 0.
            options = new Integer(options.intValue() & 0x29C);
        }
        
        // Returns without a query when neither value was supplied.
        if (description == null
                        && options == null
           ) return;
        
        StringBuffer buf = new StringBuffer();
        buf.append("UPDATE obj_types SET ");
        
        boolean addComma = false;
        if (options != null) {
            if (addComma) buf.append(',');
            buf.append(" template2=:I2");
            addComma = true;
        }
        if (description != null) {
            if (addComma) buf.append(',');
            buf.append(" description=:I3");
            addComma = true;
        }
        buf.append(" WHERE type_uid = :I1");

        String queryStr = buf.toString();
        Debug.println(queryStr);
        DBIO query = new DBIO(queryStr);
        
        // The three values are bound in placeholder order, with 0x04 used for options when none
        // was given.
        query.bindInput(typeUid);
        query.bindInput((options == null) ? 0x04L : options.longValue());
        query.bindInput((description == null) ? "" : description);
        query.write();
        query.commit();
    }
    
    /**
     * Treats null or empty as no value. Otherwise the string must be exactly nine characters, each
     * 'Y' or 'N'. For example "YYNNYYNNY" passes, "YYN" fails the length test, and "YYNNYYNNX"
     * fails in the loop.
     */
    private void validatePerm(String attrName, String permStr)     
        throws DimInvalidAttributeException {
        if (permStr == null || permStr.length() == 0) {
            return;
        }
            
        if (permStr.length() != 9) {
                throw new DimInvalidAttributeException(
                        "Error: attribute [" 
                            + attrName
                            + "] value ["
                            + permStr 
                            + "] must consist of 9 YN characters");
        }

        // Case matters here, so a lower-case 'y' is rejected.
        for (int i = 0; i < permStr.length(); ++i) {
            if (permStr.charAt(i) != 'Y' 
                    && permStr.charAt(i) != 'N') {
                throw new DimInvalidAttributeException(
                        "Error: attribute [" 
                            + attrName
                            + "] value ["
                            + permStr 
                            + "] must consist of 9 YN characters");
            }
        }
    }
    
    /**
     * Updates only the description of a type whose parent class has no specific handling.
     */
    private void updateGenericTypeAttrs(Type typeObj, Set attrSet)
                            throws DBIOException, DimBaseException, AdmException {
        long typeUid = typeObj.getAdmUid().getUid();
        String description = (String) getAttrValue(typeObj, "-AdmAttrNames.description", attrSet);
        if (description == null) {
            description = (String) getAttrValue(typeObj, "-AdmAttrNames.type_desc", attrSet);
        }
        
        // no need to validate as it's just informational
        if (description == null) return;
        
        // Reached only when a description was given, so the statement always sets that one column.
        StringBuffer buf = new StringBuffer();
        buf.append("UPDATE obj_types SET ");
        if (description != null) {
            buf.append(" description=:I2");
        }

        buf.append(" WHERE type_uid = :I1");

        String queryStr = buf.toString();       
        DBIO query = new DBIO(queryStr);
        
        // Binds the UID and then the description, matching I1 and I2.
        query.bindInput(typeUid);
        query.bindInput((description == null) ? "" : description);
        query.write();
        query.commit();
    }
    
    /**
     * Checks that every non-null state in the list is a status on the normal path of the type's
     * lifecycle. It first fails if the type has no lifecycle, then if the lifecycle has no
     * normal-path rows, so even valid-looking names are refused in those cases.
     */
    private void checkStates(Type typeObj, List states) 
                            throws DBIOException, DimBaseException, AdmException {
        String lifecycleId = getLifecycleId(typeObj);
        if (lifecycleId == null || lifecycleId.length() == 0) {
            throw new DimInvalidAttributeException("Error: "
                                           + TypeUtils.getClassName((Class)typeObj.getAttrValue("-AdmAttrNames.parent_class"))
                                           + " type "
                                           + (String)typeObj.getAttrValue("-AdmAttrNames.id")
                                           + " has not yet been assigned a lifecycle");
        }
        // getValidStates returns null when its query yields no rows, and that is reported the same
        // way as an empty set.
        Set validStates = getValidStates(lifecycleId);
        if (validStates == null || validStates.size() == 0) {
            throw new DimInvalidAttributeException("Error: lifecycle "
                                           + lifecycleId
                                           + " has an undefined normal path");
        }
        Iterator iter = states.iterator(); 
        while (iter.hasNext()) {
            String state = (String) iter.next();
            if (state == null) continue;
            // Matching is exact. Callers pass names already upper-cased by fixState, so the stored
            // statuses must match in that case.
            if (!validStates.contains(state)) {     
                throw new DimInvalidAttributeException(
                        "Error: state "
                            + state
                            + " is not on the normal lifecycle path for lifecycle " 
                            + lifecycleId);
            }
        }
    }
    
    /**
     * Loads the distinct statuses on a lifecycle's normal path. The set is created only when the
     * first row arrives, so a lifecycle with no rows yields null rather than an empty set.
     */
    private Set getValidStates(String lifecycleId) throws DimBaseException, AdmException {
        HashSet states = null;
        String sql = "SELECT DISTINCT status FROM norm_lifecycle WHERE lifecycle_id=:I1";
        DBIO query = new DBIO(sql);
        query.bindInput(lifecycleId);
        query.readStart();
        while (query.read()) {
            if (states == null) {
                states = new HashSet();
            }
            states.add(query.getString(1));
        }
        return states;
    }
    
    /**
     * Returns the type's lifecycle id, querying for it when it is not already loaded on the
     * object.
     */
    private String getLifecycleId(Type typeObj) throws DimBaseException, AdmException {
        String lifecycleId = (String)typeObj.getAttrValue("-AdmAttrNames.lifecycle_id");
        if (lifecycleId == null || lifecycleId.length() == 0) {
            // Runs the WithAttrs.Get command with forceQuery so that lifecycle_id is fetched into
            // typeObj, then reads it back from the object. The value may still be null or empty,
            // which checkStates reports as an error.
            Cmd cmd = AdmCmd.getCmd("WithAttrs.Get", typeObj);
            cmd.setAttrValue("-CmdArguments.attributeNames", "-AdmAttrNames.lifecycle_id");
            cmd.setAttrValue("-CmdArguments.forceQuery", Boolean.TRUE);
            cmd.execute();
            lifecycleId = (String)typeObj.getAttrValue("-AdmAttrNames.lifecycle_id"); 
        }
        
        return lifecycleId;
        
    }
    
      
    /**
     * Looks up a state's position on the lifecycle's normal path. Both the lifecycle id and the
     * state are upper-cased in the SQL, so the match ignores case.
     */
    private int getStateSeqNo(String lifecycleId, String state) throws AdmException {
        final DBIO query = 
            new DBIO("select state_seq_no from norm_lifecycle where lifecycle_id = UPPER(:I1) AND status = upper(:I2)");
        query.bindInput(lifecycleId);
        query.bindInput(state);

        // -100 marks that no row was read; the check below turns it into an error naming the
        // lifecycle and the state.
        int seqNo = -100;
        query.readStart();
        if (query.read()) {
            seqNo = query.getInt(1);
        }
        // The query is closed before the not-found check, so it is also released when the method
        // throws for a missing state.
        query.close();
        if (seqNo == -100) {
            throw new DimInvalidLcStateException("Error: lifecycle " + lifecycleId 
                                    + " does not have a normal state " + state);
        }
 
        return seqNo;
    }

     /** Loads the named class.
      *
      *  @return the Class instance for the class name supplied
      *  @throws NoClassDefFoundError if the class cannot be found
      **/
     static Class classForName(String className) {
         try {
             return Class.forName(className);
         } catch (ClassNotFoundException e) {
             // ClassNotFoundException is a checked exception while NoClassDefFoundError is an
             // Error, so the lazy loads inside internalPreExecute's conditions need no throws
             // clause for it.
             throw new NoClassDefFoundError(e.getMessage());
         }
     }

}
