/*
 * Answers attribute queries for baselines. Full user names for the originator and user are filled
 * by preExecuteBaselineList, which the batched path calls for a whole list and the single-object
 * path calls for a one-element list; either way the names are removed from the list it is given.
 * internalPreExecute resolves spec and uid through bln_spec_catalogue joined to bln_catalogue.
 * internalPostExecute adds lifecycle states, next states and the project found as a derived
 * WorkSet parent, then hands the remaining names to the superclass.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.cmds.CmdUtils;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.objects.Baseline;
import solsario.adm.dimensions.objects.collections.AdmObjectList;
import solsario.adm.dimensions.objects.collections.Filter;
import solsario.adm.dimensions.objects.collections.FilterCriterion;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUidObject;
import solsario.adm.dimensions.objects.userattrs.FilterImpl;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.util.Encoding;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.Cmd;

public class QueryAttrsBaselineCmd extends QueryAttrsCmd {
    /**
     * Loaded on the first project lookup and cached for all instances.
     */
    static Class workSetClass;

    public QueryAttrsBaselineCmd() throws AttrException {
    }


    /**
     * @param name         Name of the attribute being validated
     * @param attrDef      <CODE>Attr</CODE> instance corresponding to this
     *                     attribute
     * @param attrValue    The candidate value for this attribute
     * @exception AttrException If the attribute is not valid
     */
    public void validateAttr(String name, AttrDef attrDef, Object attrValue) throws AttrException {
        super.validateAttr(name, attrDef, attrValue);
        // A null object argument passes; any other value must be a Baseline.
        if (name.equals("-CmdArguments.AdmObject") && attrValue != null) {
            if (!(attrValue instanceof Baseline)) {
                throw new AttrException("Error: Object type is not supported!", attrDef,
                        attrValue);
            }
        }
    }

    /**
     * Each requested name is removed from attrNames, so the caller's list is changed; this is how
     * later superclass processing skips names already answered here.
     */
    private void preExecuteBaselineList(List admObjList, List attrNames) throws DBIOException, DimBaseException, AdmException {
        long uid = 0;
        boolean done = false;
        AdmUidObject admUidObj = null;

        if (attrNames.contains("-AdmAttrNames.originator_full_name")) {
            attrNames.remove("-AdmAttrNames.originator_full_name");

            DBIO query = new DBIO("SELECT bc.obj_uid, up.full_user_name FROM users_profile up, bln_catalogue bc WHERE up.user_name=bc.originator AND bc.obj_uid=:I1");
            // The uid list of every object is given as input to the single :I1 placeholder, so one
            // query covers the whole list.
            query.addInput(CmdUtils.getUidList(admObjList));

            query.readStart();

            while (query.read()) {
                done = false;
                uid = query.getLong(1);

                // Rows are matched back to objects by uid with a linear scan that stops at the
                // first match; an object with no row keeps its old value.
                for (int i = 0; i < admObjList.size() && !done; i++) {
                    admUidObj = (AdmUidObject) admObjList.get(i);
                    if (admUidObj.getAdmUid().getUid() == uid) {
                        admUidObj.setAttrValue("-AdmAttrNames.originator_full_name",
                                query.getString(2));
                        done = true;
                    }
                }
            }
        }

        if (attrNames.contains("-AdmAttrNames.user_full_name")) {
            attrNames.remove("-AdmAttrNames.user_full_name");

            // Same pattern as the originator query, joining on the user_name column instead of
            // originator.
            DBIO query = new DBIO("SELECT bc.obj_uid, up.full_user_name FROM users_profile up, bln_catalogue bc WHERE up.user_name=bc.user_name AND bc.obj_uid=:I1");
            query.addInput(CmdUtils.getUidList(admObjList));

            query.readStart();

            while (query.read()) {
                done = false;
                uid = query.getLong(1);

                for (int i = 0; i < admObjList.size() && !done; i++) {
                    admUidObj = (AdmUidObject) admObjList.get(i);
                    if (admUidObj.getAdmUid().getUid() == uid) {
                        admUidObj.setAttrValue("-AdmAttrNames.user_full_name",
                                query.getString(2));
                        done = true;
                    }
                }
            }
        }
    }

    /**
     *  Batched list version: fills in the full user names before the superclass query.
     *
     *  @param admObjList The list of objects for which we are executing QueryAttrs
     *  @param filter The filter to apply when executing the QueryAttrs
     *  @param attrNames The list of attributes we want
     *  @param baseId Base Id for the request
     *  @param revise Revise flag passed to the superclass
     *  @param isMultiple Flag indicating return multiple values or not
     *  @param useSuperQuery Flag indicating if the super query can be used
     *
     * @returns the result of the superclass query
     */
    protected List internalPreExecuteBatchedList(AdmObjectList admObjList,
            Filter filter, List attrNames, AdmBaseId baseId, boolean revise,
            boolean isMultiple, boolean useSuperQuery) throws DBIOException,
            DimBaseException, AdmException {

        // Runs before the superclass so the full-name names are gone from attrNames by the time
        // the superclass sees it.
        preExecuteBaselineList(admObjList, attrNames);

        return super.internalPreExecuteBatchedList(admObjList, filter, attrNames, baseId, revise, isMultiple, useSuperQuery);

    }

    protected List internalPreExecute(AdmObject admObj, Filter filter, List origAttrNames, boolean
            removeAttrs) throws DBIOException, DimBaseException, AdmException {
        // The superclass handles generic names first; the spec and uid names are checked in the
        // list it returns.
        List attrNames = super.internalPreExecute(admObj, filter, origAttrNames, removeAttrs);

        // As with the uid below, the name is dropped from the returned list only when removeAttrs
        // is set, but the value is fetched either way.
        if (attrNames.contains("-AdmAttrNames.object_spec")) {
            if (removeAttrs) {
                attrNames.remove("-AdmAttrNames.object_spec");
            }

            // The spec comes from the baseline's specification row joined by obj_spec_uid, not
            // from bln_catalogue directly.
            queryAdmSpec(admObj, getSpecSQL(), true);
        }

        if (attrNames.contains("-AdmAttrNames.object_uid")) {
            if (removeAttrs) {
                attrNames.remove("-AdmAttrNames.object_uid");
            }

            queryAdmUid(admObj, getUidSQL(admObj));
        }

        return attrNames;
    }


    /**
     * @param admObj The object for which we are doing an adaptation
     * @param filter The filter to apply
     * @param origAttrNames The list of attributes we want
     * @exception DBIOException Thrown if an error occurs accessing information in
     *            the Dimensions database.
     * @exception DimBaseException Throw if any other base Dimensions API error
     *            occurs
     * @exception AdmException Thrown if there are any Dimensions errors
     */
    protected List internalPostExecute(AdmObject admObj, Filter filter, List origAttrNames) throws DBIOException,
            DimBaseException, AdmException {
        // A copy, so removals here never reach the caller's origAttrNames.
        List attrNames = new Vector(origAttrNames);

        if (attrNames.contains("-AdmAttrNames.lifecycle_states")) {
            attrNames.remove("-AdmAttrNames.lifecycle_states");
            queryLifeCycleStates(admObj);
        }

        if (attrNames.contains("-AdmAttrNames.next_states")) {
            attrNames.remove("-AdmAttrNames.next_states");
            queryNextStates(admObj);
        }

        // Wrapping the one object in a list reuses the batched helper, which also removes the
        // handled names from this copy.
        if (attrNames.contains("-AdmAttrNames.originator_full_name") || attrNames.contains(
                "-AdmAttrNames.user_full_name")) {
            List admObjList = new ArrayList();
            admObjList.add(admObj);

            preExecuteBaselineList(admObjList, attrNames);
        }

        if (attrNames.contains("-AdmAttrNames.project")) {
            attrNames.remove("-AdmAttrNames.project");

            // The QueryParent lookup is restricted by filterItemIsDerived set to true.
            FilterCriterion crit = new FilterCriterion("-CmdArguments.filterItemIsDerived", new Boolean(true));
            Filter projectFilter = new FilterImpl(crit);

            Cmd cmd = AdmCmd.getCmd("Relatable.QueryParent", admObj);
            cmd.setAttrValue("-CmdArguments.SecAdmObjectClass", workSetClass == null? workSetClass = loadClass("solsario.adm.dimensions.objects.WorkSet") : workSetClass);
            cmd.setAttrValue("-CmdArguments.filter", projectFilter);

            // A null id means no matching parent was found, and the project attribute is then left
            // unset.
            AdmBaseId baseId = (AdmBaseId) cmd.execute();

            if (baseId != null) {
                AdmObject result = AdmCmd.getObject(baseId);
                // The project is stored as the parent's spec string, not as the object itself.
                admObj.setAttrValue("-AdmAttrNames.project", result.getAdmSpec().toString());
            }
        }

        return super.internalPostExecute(admObj, filter, attrNames);
    }

    protected static void queryLifeCycleStates(AdmObject admObj) throws DBIOException,
            DimBaseException, AdmException {
        String id = (String) AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.lifecycle_id");

        DBIO query = new DBIO(1049);
        // Query 1049 takes the lifecycle id for both of its inputs.
        query.bindInput(id);
        query.bindInput(id);
        query.readStart();

        // The list is reset before reading, so repeated calls do not accumulate;
        // addToListAttrUnique drops a state that appears in more than one row.
        admObj.setAttrValue("-AdmAttrNames.lifecycle_states", new ArrayList());

        while (query.read()) {
            admObj.addToListAttrUnique("-AdmAttrNames.lifecycle_states",
                    query.getString(1));
        }
    }

    protected static void queryNextStates(AdmObject admObj) throws DBIOException,
            DimBaseException, AdmException {
        String id = (String) AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.lifecycle_id");
        String status = (String) AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.status");

        DBIO query = null;
        // The "$TO_BE_DEFINED" status uses query 1062 bound only to the lifecycle id; every other
        // status uses query 1050 bound to the id and the status.
        if (status.equals("$TO_BE_DEFINED")) {
            query = new DBIO(1062);
            query.bindInput(id);
        } else {
            query = new DBIO(1050);
            query.bindInput(id);
            query.bindInput(status);
        }
        query.readStart();

        // Unlike lifecycle states, next states are added without de-duplication, so a repeated row
        // gives a repeated entry.
        admObj.setAttrValue("-AdmAttrNames.next_states", new ArrayList());

        while (query.read()) {
            admObj.addToListAttr("-AdmAttrNames.next_states",
                    query.getString(1));
        }
    }


    private String getSpecSQL() {
        StringBuffer buff = new StringBuffer();

        // The result joins product_id and obj_id of the specification row with a colon, e.g.
        // "PRD:BL1".
        buff.append("SELECT bsc.product_id||':'||bsc.obj_id FROM bln_spec_catalogue bsc, bln_catalogue bc ");
        buff.append("WHERE bc.obj_uid = :I1");
        buff.append(" AND bsc.obj_spec_uid = bc.obj_spec_uid");

        return buff.toString();
    }


    private String getUidSQL(AdmObject admObj) throws DBIOException, DimBaseException,
            AdmException {
        StringBuffer buff = new StringBuffer();

        buff.append("SELECT bc.obj_uid FROM bln_catalogue bc, bln_spec_catalogue bsc ");
        buff.append("WHERE bsc.product_id = '");
        // The product and id values go into the SQL text between single quotes, so each is escaped
        // with Encoding.escapeSQL.
        buff.append(Encoding.escapeSQL((String) admObj.getAttrValue(
                "-AdmAttrNames.product_name")));

        buff.append("' AND bsc.obj_id = '");
        buff.append(Encoding.escapeSQL((String) admObj.getAttrValue("-AdmAttrNames.id")));

        buff.append(
                "' AND bsc.obj_spec_uid = bc.obj_spec_uid ");
        // Only the revision '1' row of the baseline is matched, so one uid is returned for a spec
        // that has several revisions.
        buff.append("AND bc.revision = '1' ");
        return buff.toString();
    }

    /**
     * Same helper as in the attribute-block command: a missing class becomes NoClassDefFoundError.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
