/*
 * Queries the replication inward transfer relations of a base database. validateAttr accepts only
 * a BaseDatabase as the primary object and only ReplInwardTransfer as the secondary class.
 * internalExecute first copies filter criteria into the filterXxx fields (processFilter) and sort
 * orders into orderBy (processOrder). It then binds those fields in a fixed order into DBIO query
 * 1540 and turns each row into a uid-keyed ReplInwardTransfer id that addRelation adds to the
 * result list. The fields keep their defaults wherever the filter is null or sets nothing.
 */
package solsario.adm.dimensions.cmds.relatable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.objects.BaseDatabase;
import solsario.adm.dimensions.objects.collections.FilterCriterion;
import solsario.adm.dimensions.objects.collections.FilterOrder;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.userattrs.FilterImpl;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;

public class QCBaseDbaseToReplInwardTransferCmd extends QueryRelsCmd {
    /**
     * Default for every string filter field, bound unchanged when no criterion replaces it.
     */
    final String MATCH_ALL = "%";

    // filter criteria
    String filterConfigId = MATCH_ALL;
    /**
     * Set by processFilter: Item gives 56, Baseline gives 58, ChangeDocument gives 61.
     * internalExecute also uses it to choose the IR, BR or CR suffix of each result id.
     */
    int filterReplClass = 56;
    /**
     * Lower date bound, bound as the third query input; a REPL_START_DATE criterion replaces it
     * with the criterion value's toString().
     */
    String filterStartDate = "01-JAN-1990";
    /**
     * While null, internalExecute binds an expression for the current database time plus one day
     * instead of a literal end date.
     */
    String filterEndDate = null;
    String filterDbService = MATCH_ALL;
    String filterNodeName = MATCH_ALL;
    String filterBaseDbName = MATCH_ALL;
    String filterSourceWorksetId = MATCH_ALL;

    // order attributes
    StringBuffer orderBy = new StringBuffer();
    /**
     * Set by processOrder when the caller sorts on REPL_START_DATE, so internalExecute does not
     * append a second repl_date term.
     */
    boolean orderByReplDateSpecified = false;

    // cached model classes
    static Class replInwardTransferClass;
    static Class itemClass;
    static Class baselineClass;
    static Class changeDocumentClass;

    public QCBaseDbaseToReplInwardTransferCmd() throws AttrException {
        super();
    }

    /**
     * Runs the superclass checks first, then narrows two arguments; any other attribute name
     * passes with only the superclass validation.
     */
    public void validateAttr(String attrName, AttrDef attrDef, Object attrVal) throws AttrException {
        super.validateAttr(attrName, attrDef, attrVal);

        if (attrName.equals("-CmdArguments.AdmObject")) {
            if (!(attrVal instanceof BaseDatabase)) {
                throw new AttrException("Error: Object type is not supported!", attrDef, attrVal);
            }
        }

        else if (attrName.equals("-CmdArguments.SecAdmObjectClass")) {
            // Compares the supplied class with ReplInwardTransfer by equals, so a subclass is
            // rejected as well.
            if (!attrVal.equals(replInwardTransferClass == null ? (replInwardTransferClass =
                loadClass("solsario.adm.dimensions.objects.ReplInwardTransfer")) : replInwardTransferClass)) {
                throw new AttrException("Error: Object type is not supported!", attrDef, attrVal);
            }
        }
    }

    /**
     * Returns the list filled by addRelation, one entry per row of query 1540. admObj supplies the
     * source id of every relation.
     */
    protected List internalExecute(AdmObject admObj, Class admSecClass, boolean queryChildren, FilterImpl filter,
        boolean relationships, boolean isDefault, boolean count, boolean isSecClassUidObj) throws DBIOException,
        DimBaseException, AdmException {
        // process filter and sort order parameters
        if (filter != null) {
            // With a null filter both steps are skipped and the query runs with the field
            // defaults, sorted only by repl_date DESC.
            processFilter(filter);
            processOrder(filter);
        }

        // set the default descending ordering by REPL_DATE (most recent relations)
        if (orderBy.length() == 0) {
            // No usable sort order was given, so the newest transfers come first.
            orderBy.append("repl_date DESC");
        }
        else if (!orderByReplDateSpecified) {
            // Repl_date is a tie-breaker after the caller's keys; for example, an id DESC order
            // gives "config_id DESC, repl_date DESC".
            orderBy.append(", repl_date DESC");
        }

        List ret = new ArrayList();

        // The bind calls that follow must stay in this order: repl class, config id, start date,
        // end date, source workset id, node name, db service, base db name, then the ORDER BY
        // text.
        DBIO query = new DBIO(1540);
        query.bindInput(filterReplClass);
        query.bindInput(filterConfigId);
        query.bindInput(filterStartDate);
        if (filterEndDate != null) {
            query.bindInput(filterEndDate);
        }
        else {
            // The two-argument form is used only for text that is SQL rather than a plain value:
            // this default end-date expression and the ORDER BY string.
            query.bindInput("TO_CHAR(SYSDATE+1,'DD-MON-YYYY HH24:MI:SS')", 5);
        }
        query.bindInput(filterSourceWorksetId);
        query.bindInput(filterNodeName);
        query.bindInput(filterDbService);
        query.bindInput(filterBaseDbName);
        query.bindInput(orderBy.toString(), 5);
        query.readStart();

        while (query.read()) {
            // read the UID, id and revision
            long uid = query.getLong(1);
            String id = query.getString(2);
            String revision = query.getString(3);
            // The suffix comes from the filter class, not from the row: 56 gives IR, 58 gives BR,
            // and anything else, including 61, gives CR.
            String typeName = ((filterReplClass == 56) ? "IR" : ((filterReplClass == 58) ? "BR"
                : "CR"));
            // For example, id "X", uid 42, class 56 and revision "1" give the specification
            // "$GENERIC:X.42-IR;1".
            AdmBaseId specBaseId = AdmHelperCmd.newAdmBaseId("$GENERIC:" + id + "." + new Long(uid).toString() + "-"
                + typeName + ";" + revision, (replInwardTransferClass == null ? (replInwardTransferClass =
                loadClass("solsario.adm.dimensions.objects.ReplInwardTransfer")) : replInwardTransferClass), null, null);
            // The returned id is keyed by uid and carries specBaseId as its readable
            // specification.
            AdmBaseId uidBaseId = AdmHelperCmd.newAdmBaseId(uid, (replInwardTransferClass == null ? (replInwardTransferClass =
                loadClass("solsario.adm.dimensions.objects.ReplInwardTransfer")) : replInwardTransferClass), null,
                specBaseId);

            // add the relation to the result list
            addRelation(ret, relationships, admObj.getAdmBaseId(), uidBaseId);
        }

        return ret;
    }

    /**
     * Process attributes relevant for ORDER BY clause
     */
    private void processOrder(FilterImpl f) {
        // Each recognised order attribute appends one "column ASC|DESC" term to orderBy. Terms are
        // comma-separated, and the caller's order is kept.
        if (f == null) {
            return;
        }

        // collect order elements
        Collection orders = f.orders();

        if (orders == null || orders.isEmpty()) {
            return;
        }

        Iterator it = orders.iterator();
        // Goes true only after a recognised attribute has been written, so null entries and
        // unknown names never produce a stray leading comma.
        boolean comma = false; 

        while (it.hasNext()) {
            FilterOrder order = (FilterOrder) it.next();
            if (order == null) {
                continue;
            }

            String attrName = order.getAttrName();

            // The checks below are separate ifs, but their names differ, so each order matches at
            // most one of them.
            if ("-AdmAttrNames.id".equals(attrName)) {
                // process ORDER BY on AdmObject.id
                if (comma) {
                    orderBy.append(", ");
                }
                // FILTER_DESCENDING selects descending order; without it the sort is ascending.
                // Attribute names not listed here are ignored.
                if ((order.getFlags() & FilterImpl.FILTER_DESCENDING) == FilterImpl.FILTER_DESCENDING) {
                    // For example, orders id DESC then REPL_NODE_NAME give "config_id DESC,
                    // node_name ASC".
                    orderBy.append("config_id DESC");
                }
                else {
                    orderBy.append("config_id ASC");
                }
                comma = true;
            }

            if ("-AdmAttrNames.REPL_START_DATE".equals(attrName)) {
                // process ORDER BY on REPL_START_DATE
                if (comma) {
                    orderBy.append(", ");
                }
                if ((order.getFlags() & FilterImpl.FILTER_DESCENDING) == FilterImpl.FILTER_DESCENDING) {
                    orderBy.append("repl_date DESC");
                }
                else {
                    orderBy.append("repl_date ASC");
                }
                comma = true;

                // flag the fact that the ORDER BY REPL_START_DATE specified
                orderByReplDateSpecified = true;
            }

            if ("-AdmAttrNames.REPL_NODE_NAME".equals(attrName)) {
                // process ORDER BY on REPL_NODE_NAME
                if (comma) {
                    orderBy.append(", ");
                }
                if ((order.getFlags() & FilterImpl.FILTER_DESCENDING) == FilterImpl.FILTER_DESCENDING) {
                    orderBy.append("node_name DESC");
                }
                else {
                    orderBy.append("node_name ASC");
                }
                comma = true;
            }

            if ("-AdmAttrNames.REPL_BASEDB_NAME".equals(attrName)) {
                // process ORDER BY on REPL_BASEDB_NAME
                if (comma) {
                    orderBy.append(", ");
                }
                if ((order.getFlags() & FilterImpl.FILTER_DESCENDING) == FilterImpl.FILTER_DESCENDING) {
                    orderBy.append("base_db DESC");
                }
                else {
                    orderBy.append("base_db ASC");
                }
                comma = true;
            }

            if ("-AdmAttrNames.REPL_DB_SERVICE".equals(attrName)) {
                // process ORDER BY on REPL_DB_SERVICE
                if (comma) {
                    orderBy.append(", ");
                }
                if ((order.getFlags() & FilterImpl.FILTER_DESCENDING) == FilterImpl.FILTER_DESCENDING) {
                    orderBy.append("db_service DESC");
                }
                else {
                    orderBy.append("db_service ASC");
                }
                comma = true;
            }

        }
    }

    /**
     * Process attributes relevant for WHERE clause
     */   
    private void processFilter(FilterImpl f) {
        // Copies each recognised criterion's value, via toString(), into its filter field. Null
        // criteria and null values are skipped. If one attribute appears more than once, the last
        // one wins.
        if (f == null) {
            return;
        }

        // collect filter criteria
        Collection crits = f.criteria();

        if (crits == null || crits.isEmpty()) {
            return;
        }

        Iterator it = crits.iterator();

        while (it.hasNext()) {
            FilterCriterion crit = (FilterCriterion) it.next();
            if (crit == null) {
                continue;
            }

            String attrName = crit.getAttrName();

            if ("-AdmAttrNames.id".equals(attrName)) {
                // process WHERE on AdmObject.id
                if (crit.getValue() != null) {
                    filterConfigId = crit.getValue().toString();
                }
            }

            // The value may be a Class or a class name; other value types, or a name that cannot
            // be loaded, fall back to Item.
            if ("-AdmAttrNames.parent_class".equals(attrName)) {
                // process WHERE on PARENT_CLASS
                if (crit.getValue() != null) {
                    Object obj = crit.getValue();
                    Class objClass = (itemClass == null ? (itemClass =
                        loadClass("solsario.adm.dimensions.objects.Item")) : itemClass);
                    if (obj instanceof Class) {
                        objClass = (Class) obj;
                    }
                    else if (obj instanceof String) {
                        try {
                            objClass = Class.forName((String) obj);
                        }
                        catch (ClassNotFoundException cnfe) {
                            // A class name that cannot be loaded is reported on stderr and treated
                            // as Item rather than failing the query.
                            System.err.println("Exception: " + cnfe);
                            objClass = (itemClass == null ? (itemClass =
                                loadClass("solsario.adm.dimensions.objects.Item")) : itemClass);
                        }
                    }
                    // A class other than these three leaves filterReplClass unchanged, at 56
                    // unless an earlier criterion changed it.
                    if (objClass.equals(itemClass == null ? (itemClass =
                        loadClass("solsario.adm.dimensions.objects.Item")) : itemClass)) {
                        filterReplClass = 56;
                    }
                    else if (objClass.equals(baselineClass == null ? (baselineClass =
                        loadClass("solsario.adm.dimensions.objects.Baseline")) : baselineClass)) {
                        filterReplClass = 58;
                    }
                   else if (objClass.equals(changeDocumentClass == null ? (changeDocumentClass =
                        loadClass("solsario.adm.dimensions.objects.ChangeDocument")) : changeDocumentClass)) {
                        filterReplClass = 61;
                    }
                }
            }

            if ("-AdmAttrNames.REPL_START_DATE".equals(attrName)) {
                // process WHERE on REPL_START_DATE
                if (crit.getValue() != null) {
                    filterStartDate = crit.getValue().toString();
                }
            }

            // Setting this replaces the default end-date expression bound in internalExecute with
            // the literal value.
            if ("-AdmAttrNames.REPL_END_DATE".equals(attrName)) {
                // process WHERE on REPL_END_DATE
                if (crit.getValue() != null) {
                    filterEndDate = crit.getValue().toString();
                }
            }

            if ("-AdmAttrNames.REPL_DB_SERVICE".equals(attrName)) {
                // process WHERE on REPL_DB_SERVICE
                if (crit.getValue() != null) {
                    filterDbService = crit.getValue().toString();
                }
            }

            if ("-AdmAttrNames.REPL_NODE_NAME".equals(attrName)) {
                // process WHERE on REPL_NODE_NAME
                if (crit.getValue() != null) {
                    filterNodeName = crit.getValue().toString();
                }
            }

            if ("-AdmAttrNames.REPL_BASEDB_NAME".equals(attrName)) {
                // process WHERE on REPL_BASEDB_NAME
                if (crit.getValue() != null) {
                    filterBaseDbName = crit.getValue().toString();
                }
            }

            // The value goes into filterSourceWorksetId, the fifth query input.
            if ("-AdmAttrNames.REPL_SOURCE_WORKSET_OR_BASELINE_ID".equals(attrName)) {
                // process WHERE on REPL_SOURCE_WORKSET_OR_BASELINE_ID
                if (crit.getValue() != null) {
                    filterSourceWorksetId = crit.getValue().toString();
                }
            }
        }
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so the caching
     * expressions can call this from methods whose throws clauses do not cover it.
     */
    static Class loadClass(final String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
