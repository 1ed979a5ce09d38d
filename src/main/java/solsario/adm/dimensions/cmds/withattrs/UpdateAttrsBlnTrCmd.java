/*
 * Updates the minimum status and status selector of a baseline template rule by writing straight
 * to the baseline_templates_def table. internalPreExecute first collects the two supported
 * attribute names and acts only if at least one was requested. It then refuses templates already
 * used to build baselines and checks the template-admin privilege. Next it validates the merged
 * rule through an internal command and limits Request-scoped rules to two selector flags. Finally
 * it builds an UPDATE whose SET clause holds only the supplied values, and commits it.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.cmds.CmdUtils;
import solsario.adm.dimensions.cmds.helper.DoesExistHelper;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.exception.DimInUseException;
import solsario.adm.dimensions.exception.DimInvalidRuleException;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.objects.BaselineTemplateRule;
import solsario.adm.dimensions.objects.ChangeDocument;
import solsario.adm.dimensions.objects.Item;
import solsario.adm.dimensions.objects.Template;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.Cmd;

/**
 * Attribute updater that accepts only BaselineTemplateRule objects and handles the two blinetr_*
 * attributes itself; other names fall through to the base class.
 */
public class UpdateAttrsBlnTrCmd extends UpdateAttrsCmd {

    /**
     * @inheritDoc
     */
    public void validateAttr(String key, AttrDef attrDef, Object value)
            throws AttrException {
        super.validateAttr(key, attrDef, value);
        // Rejects any other object type at validation time, so the casts and attributes read in
        // internalPreExecute are always those of a baseline template rule.
        if (key.equals("-CmdArguments.AdmObject")) {
           if (!(value instanceof BaselineTemplateRule))
              throw new AttrException("Error: Object type is not supported!", attrDef, value);
        }
    }

    /**
     * @inheritDoc
     */
    protected List internalPreExecute(AdmObject admObj, java.util.List origAttrNames)
            throws DBIOException, DimBaseException, AdmException {
        // Works on a copy and returns it; execute treats every name left in the returned list as
        // unhandled and fails on it.
        List attrNames = new ArrayList(origAttrNames);
        Set attrSet = null;
        // divide supported attribute names to separate groups
        attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.blinetr_minstatus");
        attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.blinetr_bline_code_obj");

        // If neither rule attribute was requested, nothing is written and the names go back
        // untouched.
        if (attrSet != null && !attrSet.isEmpty()) {
            String templateId = (String) AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.template_id");
            // Rules of a template that has already produced baselines cannot change, so this check
            // comes before any privilege or validation work.
            if (DoesExistHelper.baselineTemplateIsInUse(templateId)) {
                // template is used
                throw new DimInUseException ("Error: Baseline Template " +
                                             templateId +
                                             " has been used to create baselines - it cannot be modified.");
            }
            // Determine parent class of the baseline rule
            AdmObject admTemplateObj = AdmHelperCmd.getObject(AdmHelperCmd.newAdmBaseId(templateId,  Template.class));
            // The template's parent class gives the rule's scope; it picks the WHERE column below
            // and enables the Request-only selector check.
            Class scopeClass = (Class)AdmHelperCmd.getAttributeValue(admTemplateObj, "-AdmAttrNames.parent_class");
            // check access rights
            if (! CmdUtils.hasCurrUserAdminPrivilege("ADMIN_TEMPLATEMAN")) {
                throw new DimNoPrivilegeException ("ADMIN_TEMPLATEMAN");
            }
            String typeName = admObj.getId();
            // scanning each rule's attribute
            String minStatus = (String) getAttrValue(admObj, "-AdmAttrNames.blinetr_minstatus", attrSet);
            String _minStatus = minStatus;
            // For validation, a missing new status falls back to the stored one, so the validator
            // always sees the rule as it would be after the update.
            if ( _minStatus == null) {
                _minStatus = (String) AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.blinetr_minstatus");
            }
            AdmObject ruleStateSelector = (AdmObject) getAttrValue(admObj, "-AdmAttrNames.blinetr_bline_code_obj", attrSet);
            
            Cmd cmd = AdmCmd.getCmd("_internal_validate_baseline_template_rule");
            cmd.setAttrValue("-AdmAttrNames.template_id", templateId);
            cmd.setAttrValue("-AdmAttrNames.id", typeName);
            cmd.setAttrValue("-AdmAttrNames.parent_class", scopeClass);
            cmd.setAttrValue("-AdmAttrNames.blinetr_minstatus", _minStatus);
            cmd.setAttrValue("-AdmAttrNames.blinetr_bline_code_obj", ruleStateSelector);
            // The update flag tells the validator that an existing rule is being changed rather
            // than a new one created.
            cmd.setAttrValue("-CmdArguments.update", Boolean.TRUE);

            // The validator returns a Boolean; the selector's flag is only looked up when that
            // result is true and a selector was supplied.
            boolean isValidNormalStatus = ((Boolean)cmd.execute()).booleanValue();
            String baselineCodeFlag = null;

            if (isValidNormalStatus && (ruleStateSelector != null)) {
                baselineCodeFlag = (String) AdmHelperCmd.getAttributeValue(ruleStateSelector, "-AdmAttrNames.blinecode_flag");
            }

            /* Only EQS ("1") and SUP ("3") selectors are supported for the Request baseline template rules.*/
            if (ChangeDocument.class.equals (scopeClass) &&
                null != baselineCodeFlag &&
                !"1".equals(baselineCodeFlag) &&
                !"3".equals(baselineCodeFlag)) {
                // Reached only for ChangeDocument-scoped rules with a known flag other than "1" or
                // "3"; a null flag passes this check.
                throw new DimInvalidRuleException ("Error: only EQS and SUP status selectors can be used with request baseline template rules.");
            }

            // update baseline template rule with new values
            StringBuffer buf = new StringBuffer();
            boolean addComma;
            buf.append ("UPDATE baseline_templates_def SET ");
            addComma = false;
            // Each updateSQL call appends its column only for a non-null value; for example, with
            // only a selector given the clause becomes "flag=:I2".
            addComma = updateSQL(minStatus, buf, addComma, "minimum_status", ":I1");
            addComma = updateSQL(ruleStateSelector, buf, addComma, "flag", ":I2");
            // Item-scoped rules are keyed by item_type; every other scope is treated as a change
            // document rule keyed by chdoc_type.
            if (Item.class.equals (scopeClass)) { // item template rule case
                buf.append (" WHERE template_id=:I3 AND item_type=:I4");
            } else { // change document template rule case
                buf.append (" WHERE template_id=:I3 AND chdoc_type=:I4");
            }
            String queryStr = buf.toString();
            DBIO query = new DBIO (queryStr);
            // All four inputs are bound in marker order :I1 to :I4, even when a SET column was
            // left out; the first two pass an explicit String class because either value may be
            // null.
            query.bindInput (minStatus,stringClass == null ? (stringClass = classForName("java.lang.String")) :stringClass);
            query.bindInput (baselineCodeFlag,stringClass == null ? (stringClass = classForName("java.lang.String")) :stringClass);
            query.bindInput (templateId);
            query.bindInput (typeName);
            // The write is committed right away, inside the pre-execute step, before any
            // user-defined attributes are processed.
            query.write();
            query.commit();
        }
        return attrNames;
    }

    /**
     * Appends "column=marker" when columnValue is non-null, preceded by a comma if an earlier
     * column was already added, and returns the updated comma flag for the next call.
     */
    private boolean updateSQL(Object columnValue,
                              StringBuffer buf,
                              boolean bAddComma,
                              String column,
                              String marker) {
        if (columnValue != null) {
            if (bAddComma) buf.append (',');
            buf.append (column);
            buf.append ('=');
            buf.append (marker);
            bAddComma = true;
        }
        return bAddComma;
    }
    static Class templateClass;
    static Class changeDocumentClass;
    static Class itemClass;
    /**
     * Filled lazily through classForName the first time a String type is needed for binding.
     */
    static Class stringClass;

public UpdateAttrsBlnTrCmd() throws solsario.adm.framework.AttrException {
	super();
}


/**
 * Turns a missing class into a NoClassDefFoundError, so callers need not handle the checked
 * exception.
 */
static Class classForName(String aClassName) {
	try { return Class.forName(aClassName);
	} catch (final ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
}
}
