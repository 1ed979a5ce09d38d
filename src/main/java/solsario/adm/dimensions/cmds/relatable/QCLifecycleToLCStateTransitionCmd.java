/*
 * Lists the state transitions of a lifecycle as relations from that lifecycle. validateAttr limits
 * the command to a LifeCycle object and the LifeCycleStateTransition secondary class.
 * internalExecute then asks getDBIO for a query on the life_cycles table, shaped by the optional
 * filter. It reads the rows and turns each distinct from/to state pair into a transition id, which
 * it passes to QueryRelsCmd.addRelation. The transition class is loaded by name once into a static
 * field that both methods share.
 */
package solsario.adm.dimensions.cmds.relatable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.objects.LifeCycle;
import solsario.adm.dimensions.objects.collections.FilterCriterion;
import solsario.adm.dimensions.objects.collections.FilterOrder;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.userattrs.FilterImpl;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;

public class QCLifecycleToLCStateTransitionCmd extends QueryRelsCmd
{
    public QCLifecycleToLCStateTransitionCmd()
        throws AttrException
    {
    }

    /**
     * Runs the inherited checks first. It then throws AttrException for a primary object that is
     * not a LifeCycle, or for a secondary class other than LifeCycleStateTransition. Other
     * attributes get only the inherited checks.
     */
    public void validateAttr(String attrName, AttrDef attrDef, Object newValue)
        throws AttrException
    {
        super.validateAttr(attrName, attrDef, newValue);
        if (attrName.equals("-CmdArguments.AdmObject") &&
                !(newValue instanceof LifeCycle))
            throw new AttrException("Error: Object type is not supported!", attrDef, newValue);
        // The comparison loads the transition class on first use and stores it in the static
        // field, so later checks and internalExecute reuse the same Class object.
        if (attrName.equals("-CmdArguments.SecAdmObjectClass") &&
                !newValue.equals(lifeCycleStateTransitionClass == null 
                    ? (lifeCycleStateTransitionClass = QCLifecycleToLCStateTransitionCmd.classForName("solsario.adm.dimensions.objects.LifeCycleStateTransition"))
                    : lifeCycleStateTransitionClass))
            throw new AttrException("Error: Object type is not supported!", attrDef, newValue);
        else
            return;
    }

    /**
     * Returns the list filled by addRelation, with one entry per distinct transition of the
     * lifecycle. An empty result set gives an empty list.
     */
    protected List internalExecute(AdmObject lifecycle, Class lifecycleStateTrClass, boolean hasChildren, FilterImpl filter, boolean relationships, boolean isDefault, boolean count, boolean isSecClassUidObj)
        throws DBIOException, DimBaseException, AdmException
    {
        String lifecycleId = lifecycle.getId();
        List ret = new ArrayList();

        DBIO query = getDBIO(lifecycleId, filter);
        query.readStart();
        AdmBaseId lcTransId = null;
        String spec = null;
        List specs = new ArrayList();
        while(query.read()) {
            // A transition is identified by "fromState:toState"; skip duplicates
            spec = (new StringBuffer()).append(query.getString(1)).append(":").append(query.getString(6)).toString();
            // Column 1 is doc_status and column 6 is next_doc_status. Two rows DRAFT to REVIEW
            // with different roles both give the key DRAFT:REVIEW, so only the first yields a
            // relation.
            if(!specs.contains(spec)) {
                specs.add(spec);
                // The key string becomes the transition's id, parented by the lifecycle's base id.
                lcTransId = AdmHelperCmd.newAdmBaseId(spec, lifeCycleStateTransitionClass == null 
                                                                ? (lifeCycleStateTransitionClass = QCLifecycleToLCStateTransitionCmd.classForName("solsario.adm.dimensions.objects.LifeCycleStateTransition"))
                                                                : lifeCycleStateTransitionClass, lifecycle.getAdmBaseId());
                QueryRelsCmd.addRelation(ret, relationships, lifecycle.getAdmBaseId(), lcTransId);
            }
        }
        return ret;
    }

    /**
     * Builds the SELECT text and binds its inputs. With a null filter only :I1 is used. Otherwise
     * clauses are appended per criterion, and an ORDER BY may follow.
     */
    private DBIO getDBIO(String lifecycleId, FilterImpl filter)
        throws AdmException
    {
        // These bind values keep their defaults unless a criterion with a non-null value
        // overwrites them.
        String fromState = "";
        String isNorm = "";
        String isOptional = "";
        String isPending = "";
        String role = "";
        String toState = "";
        StringBuffer sb = new StringBuffer();
        // Columns 3 and 4 fold bypass_flag into Y/N pairs: 'B' gives Y,N; 'C' gives N,Y; 'D' gives
        // Y,Y; null or any other value gives N,N. The ORDER BY positions below refer to this
        // column order.
        sb.append("SELECT doc_status, norm_lc, DECODE(NVL(bypass_flag, 'N'), 'B', 'Y', 'D', 'Y', 'N'), ");
        sb.append("DECODE(NVL(bypass_flag, 'N'), 'C', 'Y', 'D', 'Y', 'N'), role, next_doc_status FROM life_cycles ");
        sb.append("WHERE lifecycle_id=:I1 ");
        Iterator it;
        Iterator it1;
        Iterator it2;
        if(filter != null)
        {
            boolean blnFromStatePresent = false;
            boolean blnToStatePresent = false;
            boolean blnFromAndToStatesPresent = false;
            // The first pass only records the from and to state values, because the clause to
            // append depends on whether both are present.
            for(it = filter.criteria().iterator(); it.hasNext();)
            {
                FilterCriterion crit = (FilterCriterion)it.next();
                if(crit.getValue() == null)
                    continue;
                if(crit.getAttrName().equals("-AdmAttrNames.lcstatetrans_from_state"))
                {
                    blnFromStatePresent = true;
                    fromState = (String)crit.getValue();
                }
                if(crit.getAttrName().equals("-AdmAttrNames.lcstatetrans_to_state"))
                {
                    blnToStatePresent = true;
                    toState = (String)crit.getValue();
                }
            }

            if(blnFromStatePresent && blnToStatePresent)
                blnFromAndToStatesPresent = true;
            // When both states are given, a row matches if either its from state or its to state
            // matches; it need not match both.
            if(blnFromAndToStatesPresent)
                sb.append(" AND ( doc_status LIKE :I2 OR next_doc_status LIKE :I7 ) ");
            else
            if(blnFromStatePresent)
                sb.append(" AND doc_status LIKE :I2 ");
            else
            if(blnToStatePresent)
                sb.append(" AND next_doc_status LIKE :I7");
            // The second pass appends one clause per remaining criterion. A repeated criterion
            // appends its clause again, and its variable keeps the last value seen.
            for(it1 = filter.criteria().iterator(); it1.hasNext();)
            {
                FilterCriterion crit = (FilterCriterion)it1.next();
                if(crit.getValue() == null)
                    continue;
                if(crit.getAttrName().equals("-AdmAttrNames.lcstatetrans_is_norm"))
                {
                    sb.append(" AND norm_lc LIKE :I3");
                    if(((Boolean)crit.getValue()).booleanValue())
                        isNorm = "Y";
                    else
                        isNorm = "N";
                }
                if(crit.getAttrName().equals("-AdmAttrNames.lcstatetrans_is_optional"))
                {
                    // True matches flag 'D' or the bound 'B'. False excludes both; NVL turns a
                    // null flag into 'N', so such rows are kept.
                    if(((Boolean)crit.getValue()).booleanValue())
                        sb.append(" AND ((bypass_flag LIKE 'D') OR (bypass_flag LIKE :I4))");
                    else
                        sb.append(" AND NVL(bypass_flag, 'N') NOT LIKE 'D' AND NVL(bypass_flag, 'N') NOT LIKE :I4");
                    isOptional = "B";
                }
                if(crit.getAttrName().equals("-AdmAttrNames.lcstatetrans_is_pending"))
                {
                    // Same pattern as the optional filter, with 'C' bound in place of 'B'.
                    if(((Boolean)crit.getValue()).booleanValue())
                        sb.append(" AND ((bypass_flag LIKE 'D') OR (bypass_flag LIKE :I5))");
                    else
                        sb.append(" AND NVL(bypass_flag, 'N') NOT LIKE 'D' AND NVL(bypass_flag, 'N') NOT LIKE :I5");
                    isPending = "C";
                }
                if(crit.getAttrName().equals("-AdmAttrNames.lcstatetrans_role"))
                {
                    sb.append(" AND role LIKE :I6");
                    role = (String)crit.getValue();
                }
            }

            // Each order entry becomes a column position from the SELECT list, plus an optional
            // direction.
            if(filter.orders().size() > 0)
            {
                sb.append(" ORDER BY ");
                boolean first = true;
                FilterOrder order;
                for(it2 = filter.orders().iterator(); it2.hasNext();)
                {
                    if(first)
                        first = false;
                    else
                        sb.append(", ");
                    order = (FilterOrder)it2.next();
                    // Order by column position in the SELECT list
                    if(order.getAttrName().equals("-AdmAttrNames.lcstatetrans_from_state"))
                        sb.append("1");
                    else
                    if(order.getAttrName().equals("-AdmAttrNames.lcstatetrans_is_norm"))
                        sb.append("2");
                    if(order.getAttrName().equals("-AdmAttrNames.lcstatetrans_is_optional"))
                        sb.append("3");
                    else
                    if(order.getAttrName().equals("-AdmAttrNames.lcstatetrans_is_pending"))
                        sb.append("4");
                    if(order.getAttrName().equals("-AdmAttrNames.lcstatetrans_role"))
                        sb.append("5");
                    else
                    if(order.getAttrName().equals("-AdmAttrNames.lcstatetrans_to_state"))
                        sb.append("6");
                    // Flag 1 gives ASC and flag 2 gives DESC. Any other value adds no direction,
                    // which leaves the database default.
                    switch (order.getFlags())
                    {
                        case 1:
                            sb.append(" ASC");
                            break;
                        case 2:
                            sb.append(" DESC");
                            break;
                    }
                }

            }
        }
        String queryStr = sb.toString();
        DBIO query = new DBIO(queryStr);
        // Inputs are bound in the order of the placeholder numbers :I1 to :I7. All six filter
        // values are bound even when their clause was not appended.
        query.bindInput(lifecycleId);
        if(filter != null)
        {
            query.bindInput(fromState);
            query.bindInput(isNorm);
            query.bindInput(isOptional);
            query.bindInput(isPending);
            query.bindInput(role);
            query.bindInput(toState);
        }
        return query;
    }

    static Class lifeCycleStateTransitionClass;

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, so the lookup can sit
     * inside expressions with no throws clause.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
