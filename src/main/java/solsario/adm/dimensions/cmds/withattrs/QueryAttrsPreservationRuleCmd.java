/*
 * Resolves attributes of a preservation rule; the object argument must be a PreservationRule.
 * Pre-execution looks up the rule uid from product, policy name and item type name. It then builds
 * the object_spec from that uid through a join over policies, products and types. Post-execution
 * fetches the item type and rule details with one numbered statement. Each phase removes the names
 * it handles before the inherited step sees them.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.List;
import java.util.Vector;

import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.objects.PreservationRule;
import solsario.adm.dimensions.objects.collections.Filter;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUidObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.util.Encoding;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;

public class QueryAttrsPreservationRuleCmd extends QueryAttrsCmd {

    public QueryAttrsPreservationRuleCmd() throws AttrException {
        super();
    }

    /**
     * Only a non-null object argument is type-checked, after the base validation.
     */
    public void validateAttr(String attrName, AttrDef attrDef, Object attrValue) throws AttrException {
        super.validateAttr(attrName, attrDef, attrValue);
        if (attrName.equals("-CmdArguments.AdmObject")) {
            if (attrValue != null) {
                if (!(attrValue instanceof PreservationRule)) {
                    throw new AttrException("QueryAttrsPreservationRuleCmd Error: Object type is not supported!",
                                            attrDef, attrValue);
                }
            }
        }
    }

    protected List internalPreExecute(AdmObject obj, Filter filter, List attrNames, boolean removeAttrs)
            throws DBIOException,
            DimBaseException,
            AdmException {
        // The base pre-execution runs first, and its returned list is the one updated and
        // returned.
        List myAttrNames = super.internalPreExecute(obj, filter, attrNames, removeAttrs);
        if (myAttrNames.contains("-AdmAttrNames.object_uid")) {
            if (removeAttrs) myAttrNames.remove("-AdmAttrNames.object_uid");

            String uidSql = getUidSQL(obj);
            queryAdmUid(obj, uidSql);
        }

        // getSpecSQL reads the object's uid, so it runs after the uid lookup above. The true flag
        // is passed through to the inherited queryAdmSpec.
        if (myAttrNames.contains("-AdmAttrNames.object_spec")) {
            if (removeAttrs) myAttrNames.remove("-AdmAttrNames.object_spec");

            String specSql = getSpecSQL(obj);
            queryAdmSpec(obj, specSql, true);
        }

        return myAttrNames;
    }

    protected List internalPostExecute(AdmObject obj, Filter filter, List attrNames)
            throws DBIOException,
            DimBaseException,
            AdmException {

        // The four removals below act on this copy, not on the caller's list.
        List myAttrNames = new Vector(attrNames);

        if (myAttrNames.contains("-AdmAttrNames.attrdef_type_uid") ||
                myAttrNames.contains("-AdmAttrNames.type_name") ||
                myAttrNames.contains("-AdmAttrNames.preservation_rule_id") ||
                myAttrNames.contains("-AdmAttrNames.preservation_rule")) {

            // If any of the four names is requested, all four are removed and filled from the same
            // row.
            myAttrNames.remove("-AdmAttrNames.attrdef_type_uid");
            myAttrNames.remove("-AdmAttrNames.type_name");
            myAttrNames.remove("-AdmAttrNames.preservation_rule_id");
            myAttrNames.remove("-AdmAttrNames.preservation_rule");

            // read the type and rule details for the rule uid
            DBIO query = new DBIO(1613);
            // The statement is chosen by number rather than SQL text, and it takes the rule uid as
            // its only bound input.
            query.bindInput(((AdmUidObject) obj).getAdmUid().getUid());
            query.readStart();

            if (query.read(32)) {
                // Column 1 is the type uid, stored as a Long, and columns 2 to 4 are strings. When
                // no row is read, none of the four attributes is set.
                obj.setAttrValue("-AdmAttrNames.attrdef_type_uid", new Long(query.getLong(1)));
                obj.setAttrValue("-AdmAttrNames.type_name", query.getString(2));
                obj.setAttrValue("-AdmAttrNames.preservation_rule_id", query.getString(3));
                obj.setAttrValue("-AdmAttrNames.preservation_rule", query.getString(4));
            }
        }

        return super.internalPostExecute(obj, filter, myAttrNames);
    }

    /**
     * The policy name is taken from the id attribute and the item type from type_name. The product
     * is matched both in product_catalogue and in obj_types. For example, product P, id POL and
     * type DOC give "pp.policy_name= 'POL'", "pc.product_id = 'P'" and "ot.type_name = 'DOC'".
     */
    private String getUidSQL(AdmObject obj)
            throws
            DBIOException,
            DimBaseException,
            AdmException {

        StringBuffer buff = new StringBuffer();

        String productName = Encoding.escapeSQL((String) obj.getAttrValue("-AdmAttrNames.product_name"));
        String policyName = Encoding.escapeSQL((String) obj.getAttrValue("-AdmAttrNames.id"));
        String itemTypeName = Encoding.escapeSQL((String) obj.getAttrValue("-AdmAttrNames.type_name"));

        buff.append("SELECT pr.rule_uid ");
        buff.append("FROM preservation_rules pr, preservation_policies pp, product_catalogue pc, obj_types ot ");
        buff.append("WHERE pp.policy_name= '" + policyName + "' AND ");
        buff.append("pp.policy_uid = pr.policy_uid AND ");
        buff.append("pc.product_id = '" + productName + "' AND ");
        buff.append("pp.product_uid = pc.obj_uid AND ");
        buff.append("ot.type_name = '" + itemTypeName + "' AND ");
        buff.append("ot.product_id='" + productName + "' AND ");
        buff.append("ot.type_uid=pr.item_type_uid");

        return buff.toString();
    }

    /**
     * The database joins the parts into a single string "product:policy-type". For example,
     * product P, policy POL and type DOC give "P:POL-DOC". The rule is matched by its numeric uid.
     */
    private String getSpecSQL(AdmObject obj)
            throws
            DBIOException,
            DimBaseException,
            AdmException {

        StringBuffer buff = new StringBuffer();
        buff.append("SELECT pc.product_id ||':'|| pp.policy_name ||'-'|| ot.type_name ");
        buff.append("FROM preservation_policies pp, product_catalogue pc, preservation_rules pr, obj_types ot ");
        buff.append("WHERE pr.rule_uid = ");
        buff.append(((AdmUidObject) obj).getAdmUid().getUid());
        buff.append(" AND pr.policy_uid = pp.policy_uid");
        buff.append(" AND pp.product_uid = pc.obj_uid");
        buff.append(" AND pr.item_type_uid = ot.type_uid");
        return buff.toString();
    }
}
