/*
 * Resolves the database uid of a part. validateAttr accepts only Part objects as the command's
 * object argument. internalPreExecute first runs the inherited pre-execution. If object_uid is
 * still requested, it builds a lookup on product, id, variant and revision and passes it to the
 * inherited queryAdmUid.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.List;

import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.objects.collections.Filter;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.util.Encoding;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;

public class QueryAttrsPartCmd extends QueryAttrsCmd {

    public QueryAttrsPartCmd() throws AttrException {
        super();
    }

    /**
     * Only a non-null object argument is type-checked, after the base validation has run.
     */
    public void validateAttr(String attrName, AttrDef attrDef, Object attrValue) throws AttrException {
        super.validateAttr(attrName, attrDef, attrValue);
        if (attrName.equals("-CmdArguments.AdmObject")) {
            if (attrValue != null) {
                if (!(attrValue instanceof solsario.adm.dimensions.objects.Part)) {
                    throw new AttrException("Error: Object type is not supported!", attrDef, attrValue);
                }
            }
        }
    }

    protected List internalPreExecute(AdmObject obj, Filter filter, List attrNames, boolean removeAttrs)
            throws DBIOException,
            DimBaseException,
            AdmException {
        // The list returned by the base pre-execution is the one this method checks, changes and
        // returns.
        List myAttrNames = super.internalPreExecute(obj, filter, attrNames, removeAttrs);

        if (myAttrNames.contains("-AdmAttrNames.object_uid")) {
            // Without removeAttrs the name stays in the list, but the uid lookup still runs.
            if (removeAttrs) myAttrNames.remove("-AdmAttrNames.object_uid");

            String uidSql = getUidSQL(obj);
            queryAdmUid(obj, uidSql);
        }

        return myAttrNames;
    }

    /**
     * Joins part_catalogue to part_spec_catalogue through obj_spec_uid. Each attribute is cast to
     * String, escaped with Encoding.escapeSQL and quoted. For example, product P, id X, variant V
     * and revision 1 give "osc.product_id = 'P' AND osc.obj_id = 'X' AND osc.variant = 'V'" and
     * "oc.revision = '1'". A value that is not a String throws ClassCastException.
     */
    private String getUidSQL(AdmObject obj)
            throws
            DBIOException,
            DimBaseException,
            AdmException {

        StringBuffer buff = new StringBuffer();
        buff.append("SELECT oc.obj_uid FROM part_catalogue oc, part_spec_catalogue osc ");
        buff.append("WHERE osc.product_id = '");
        buff.append(Encoding.escapeSQL((String) obj.getAttrValue("-AdmAttrNames.product_name")));
        buff.append("' AND osc.obj_id = '");
        buff.append(Encoding.escapeSQL((String) obj.getAttrValue("-AdmAttrNames.id")));
        buff.append("' AND osc.variant = '");
        buff.append(Encoding.escapeSQL((String) obj.getAttrValue("-AdmAttrNames.variant")));
        buff.append("' AND osc.obj_spec_uid = oc.obj_spec_uid ");
        buff.append(" AND oc.revision = '");
        buff.append(Encoding.escapeSQL((String) obj.getAttrValue("-AdmAttrNames.revision")) + "'");
        return buff.toString();
    }
}
