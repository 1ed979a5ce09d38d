/*
 * Decodes a query specification delivered as two parallel lists, integer tokens and string values,
 * into select, where, relation and order clauses plus query-wide settings. A negative token opens
 * a record whose code is its absolute value; the non-negative tokens after it are that record's
 * parameters, each paired with the next entry of the value list. The constructor walks the tokens
 * and hands each record to a matching make or handle method, all of which advance one shared
 * SQTokenIterators cursor, and then empties both input lists. Lookup methods and list getters
 * expose the result, and loadTest and main drive ClientSuperQuery over a live LCNetClnt
 * connection.
 */
package solsario.adm.dimensions.server.query;

import com.serena.dmnet.DmClntConnectionSpec;
import com.serena.dmnet.LCNetClnt;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.objects.TypeUtils;
import solsario.adm.dimensions.util.Options;

public class RetrievedSQ
{
    /**
     * Clause lists kept in the order their records appear in the token stream; each holds one
     * clause class and is exposed directly by its get method.
     */
    private Vector         m_selects;
    private Vector         m_wheres;
    private Vector         m_rels;
    private Vector         m_orders;

    /**
     * Query-wide settings filled only by setupFlags records; a later setupFlags record overwrites
     * any value it repeats, and values never supplied stay 0.
     */
    private int           m_objectType;
    private int           m_scope;
    private long          m_scopeUid;
    private long          m_userUid;
    private int           m_flags;

    /**
     * Next index handed out to a where or relation clause; both kinds draw from this one counter.
     */
    private int           m_conditionIndex;

    /**
     * The constructor dispatches only codes 1 to 6; any other record code reaches its default
     * branch. Parameter tokens that a parser has no case for are ignored but still consume their
     * value.
     */
    private static final class InternalQueryConstants
    {
        // Transaction record codes; they appear negated in the token stream.
        //   transaction record 1 - Add Select
        //   transaction record 2 - Add Select Literal
        //   transaction record 3 - Add relation
        //   transaction record 4 - Add Where
        //   transaction record 5 - Add Order
        //   transaction record 6 - Setup flags

    	static final int addSelect       =  1;
        static final int addSelectLiteral=  2;
        static final int addRel          =  3;
        static final int addWhere        =  4;
        static final int addOrder        =  5;
        static final int setupFlags      =  6;
        static final int addRelSql       =  7;
        static final int getItemSql      =  8;
        static final int getDefaultOrder =  9;
        static final int unknownRequest  = 10;

        // Parameter tokens; these are non-negative values
        static final int attr_str         =  0;		// addWhere
        static final int attr_no          =  1;		// addSelect, addWhere, addOrder
        static final int objType		  =  2;		// setupFlags,  addRel
        static final int flags			  =  3;		// setupFlags,  addSelect, addRel, addOrder
        static final int len			  =  4;
        static final int spec			  =  5;		// addRel
        static final int type			  =  6; 	// addSelect
        static final int val_str		  =  7;		// addWhere, addRel
        static final int val_num		  =  8;		// addRel
        static final int op				  =  9;		// addWhere
        static final int literal		  = 10;		// addSelectLiteral
        static final int scope			  = 11;		// setupFlags
        static final int scopeUid		  = 12;		// setupFlags
        static final int userUid		  = 13;		// setupFlags
        static final int optType		  = 14;
        static final int addDef			  = 15;
        static final int uid			  = 16;		// addRel
        static final int relSql			  = 17;
        static final int getSqlType		  = 18;
        static final int userBranch		  = 19;
        static final int wsetBranch		  = 20;
        static final int classId		  = 21;
        static final int branchLatest	  = 22;
        static final int attrType		  = 23;
        static final int encoding		  = 24;
        static final int multi_val_str	  = 25;		// addWhere,     addRel

        static final int unknownParam	  = 26;

    }

    /**
     *
     * A select clause of an SQ spec retrieved from the server
     *
     */
    public static final class SelectClause {
        /**
         * Set only by makeSelect; plain and literal selects share this class, so a literal select
         * is told apart only by a non-null m_literal.
         */
        private int m_attrNo;
        private int m_flags;
        private int m_type;
        private String m_literal;

        public SelectClause()
        {
            m_attrNo = 0;
            m_flags = 0;
            m_type = 0;
            m_literal = null;

        }
        public int getAttrNo()
        {
            return m_attrNo;
        }

        public int getFlags()
        {
            return m_flags;
        }

        public int getType()
        {
            return m_type;
        }

        public String getLiteral()
        {
            return m_literal;
        }

    }

    /* WhereClause and Relclause need a place to store this index. Wrapped it in a parent class */
    public static abstract class ConditionClause
    {
        public int m_index; // Used to internally distinguish multiple Rel and Where clauses


    }
    public static final class WhereClause extends ConditionClause
    {

        private int m_attrNo;
        private int m_logicalOp;
        /**
         * Filled from the attr_str parameter token, not from the op token, which goes to
         * m_logicalOp.
         */
        private String m_precedenceOp;
        /**
         * Every val_str or multi_val_str parameter appends here in stream order, so one where
         * clause can carry several values.
         */
        private Vector m_values;

        public WhereClause()
        {
            this.m_attrNo = 0;
            this.m_logicalOp = 0;
            this.m_values = new Vector();
            this.m_precedenceOp = null;
            m_index = 0;
        }

        public int getAttrNo()
        {
            return m_attrNo;
        }

        public int getLogicalOp()
        {
            return m_logicalOp;
        }

        public String getPrecedenceOp()
        {
            return m_precedenceOp;
        }

        public List getValues()
        {
            return m_values;
        }

    }

    public static final class RelClause extends ConditionClause
    {
        private int    m_objType;
        private int    m_flags;
        /**
         * Stays -1 when the record carries no uid parameter.
         */
        private long   m_uid;
        private String m_spec;
        private String m_relType;
        private Vector m_relNames;
        /**
         * Holds ids built from val_num parameters, each typed by the object type known at that
         * point in the record.
         */
        private Vector m_uidSet;

        public RelClause()
        {
            m_index = 0;
            m_objType = 0;
            m_flags = 0;
            m_uid = -1;
            m_spec = null;
            m_relType = null;
            m_relNames = new Vector();
            m_uidSet = new Vector();

        }

        public int getObjType()
        {
            return m_objType;
        }

        public int getFlags()
        {
            return m_flags;
        }

         public String getSpec()
        {
            return m_spec;
        }

        public String getRelType()
        {
            return m_relType;
        }

        public List getRelNames()
        {
            return m_relNames;
        }

        public List getRelUids()
        {
            return m_uidSet;
        }

        public long getUid()
        {
            return m_uid;
        }
    }

    public static final class OrderClause
    {
        private int m_attrNo;
        private int m_flags;
        public OrderClause()
        {
            m_attrNo = 0;
            m_flags = 0;
        }

        public int getAttrNo()
        {
            return m_attrNo;
        }

        public int getFlags()
        {
            return m_flags;
        }
    }


    /**
     * A mutable holder lets each helper advance both cursors and lets the constructor resume at
     * the new positions; plain int arguments could not carry two updated positions back to the
     * caller.
     */
    private static final class SQTokenIterators
    {
        /**
         * tokenIter indexes tokens; valueIter indexes values and moves only together with
         * parameter tokens, never with record tokens.
         */
        int tokenIter;
        int valueIter;
        SQTokenIterators()
        {
            tokenIter = 0;
            valueIter = 0;
        }
    }


    public RetrievedSQ(List tokens, List values)
    {
        m_selects = new Vector();
        m_wheres = new Vector();
        m_rels = new Vector();
        m_orders = new Vector();
        m_objectType = 0;
        m_scope = 0;
        m_scopeUid = 0;
        m_userUid = 0;
        m_flags = 0;
        m_conditionIndex = 0;

        SQTokenIterators iters = new SQTokenIterators();
        iters.tokenIter = 0;
        iters.valueIter = 0;

        // Each pass consumes at least one token, so the loop always ends. Example: tokens [-1, 1,
        // 3] with values ["5", "0"] yield one select with attrNo 5 and flags 0, the record token
        // itself using no value.
        while (iters.tokenIter < tokens.size()) {
            int token = ((Integer)tokens.get(iters.tokenIter)).intValue();
            if (token < 0) { // Negative token
                switch (Math.abs(token)) {
                    case  InternalQueryConstants.addSelect:
                    case InternalQueryConstants.addSelectLiteral:
                        // Plain and literal select records go through the same parser, and the
                        // record code itself is not kept in the clause.
                        SelectClause sc = makeSelect(iters, tokens, values);
                        if (sc != null) {
                            m_selects.add(sc);
                        }
                        break;
                    case InternalQueryConstants.addRel:						// 3
                        RelClause rc = makeRel(iters, tokens, values);
                        if (rc != null) {
                            m_rels.add(rc);
                        }
                        break;
                    case InternalQueryConstants.addWhere:					// 4
                        WhereClause wc = makeWhere(iters, tokens, values);

                        if (wc != null) {
                            m_wheres.add(wc);
                        }
                        break;
                    case InternalQueryConstants.addOrder:					// 5
                        OrderClause oc = makeOrder(iters, tokens, values);
                        if (oc != null) {
                            m_orders.add(oc);
                        }
                        break;
                    case InternalQueryConstants.setupFlags:					// 6
                        handleSetupFlags(iters, tokens, values);
                        break;
                    // An unrecognised record moves past its own token only; its parameters then
                    // pass through the else branch below one at a time, each taking a value, so
                    // later records stay aligned with their values.
                    default: // Unknown transaction record
                        iters.tokenIter++;
                }
            } else {
                // A parameter outside any known record is skipped together with its value.
                iters.tokenIter++;  // Unknown token skip it
                iters.valueIter++;
            }
        }
        // Both caller lists are emptied after parsing, so they must be modifiable and cannot be
        // passed in again for a second parse.
        tokens.clear();
        values.clear();
    }

    /**
     * Reads parameters until the next negative token or the end of the list; a repeated parameter
     * overwrites the earlier one, and a non-numeric value for a numeric parameter throws
     * NumberFormatException out of the constructor.
     */
    private SelectClause makeSelect(SQTokenIterators iters, List tokens, List values)
    {
        SelectClause sc = new SelectClause();

        // Steps past the record token without moving valueIter, because record tokens have no
        // entry in the value list.
        iters.tokenIter++;
        while (iters.tokenIter < tokens.size() && ((Integer)tokens.get(iters.tokenIter)).intValue() >= 0) {
            switch (((Integer)tokens.get(iters.tokenIter)).intValue()) {
                case InternalQueryConstants.attr_no:
                    sc.m_attrNo = Integer.parseInt((String)values.get(iters.valueIter));
                    break;
                case InternalQueryConstants.flags:
                    sc.m_flags = Integer.parseInt((String)values.get(iters.valueIter));
                    break;
                case InternalQueryConstants.type:
                    sc.m_type = Integer.parseInt((String)values.get(iters.valueIter));
                    break;
                case InternalQueryConstants.literal: // Occurs only for addSelectLiteral
                    sc.m_literal = (String)values.get(iters.valueIter);
                    break;
                default:
                    break;
            }

            iters.tokenIter++;
            iters.valueIter++;
        }
        return sc;
    }

    private WhereClause makeWhere(SQTokenIterators iters, List tokens, List values)
    {
        WhereClause wc = new WhereClause();
        // Shared counter: a where, a relation, then another where record receive indexes 0, 1 and
        // 2.
        wc.m_index = m_conditionIndex++;
        iters.tokenIter++;

        while (iters.tokenIter < tokens.size() && ((Integer)tokens.get(iters.tokenIter)).intValue() >= 0) {
            switch (((Integer)tokens.get(iters.tokenIter)).intValue()) {
                case InternalQueryConstants.attr_no:
                    wc.m_attrNo = Integer.parseInt((String)values.get(iters.valueIter));
                    break;
                case InternalQueryConstants.op:
                    // The operator arrives as an integer code parsed from its string value.
                    wc.m_logicalOp = Integer.parseInt((String)values.get(iters.valueIter));
                    break;
                case  InternalQueryConstants.val_str :
                case InternalQueryConstants.multi_val_str:
                    wc.m_values.add(values.get(iters.valueIter));
                    break;
                case InternalQueryConstants.attr_str:
                    wc.m_precedenceOp = (String)values.get(iters.valueIter);
                    break;
                default:
                    break;
            }

            iters.tokenIter++;
            iters.valueIter++;
        }
        return wc;
    }

    private RelClause makeRel(SQTokenIterators iters, List tokens, List values)
    {
        RelClause rc = new RelClause();
        rc.m_index = m_conditionIndex++;
        iters.tokenIter++;

        while (iters.tokenIter < tokens.size() && ((Integer)tokens.get(iters.tokenIter)).intValue() >= 0) {
            switch (((Integer)tokens.get(iters.tokenIter)).intValue()) {
                case InternalQueryConstants.objType:
                    rc.m_objType = Integer.parseInt((String)values.get(iters.valueIter));
                    break;
                case InternalQueryConstants.flags:
                    rc.m_flags = Integer.parseInt((String)values.get(iters.valueIter));
                    break;
                case InternalQueryConstants.spec:
                    rc.m_spec = (String)values.get(iters.valueIter);
                    break;
                case InternalQueryConstants.val_str:
                    // Here val_str sets the relation type, whereas makeWhere treats the same token
                    // as one more value.
                    rc.m_relType = (String)values.get(iters.valueIter);
                    break;
                case InternalQueryConstants.val_num:
                        // The id is typed with whatever m_objType holds when this token is read,
                        // so objType has to come earlier in the record; otherwise getClassFromInt
                        // receives the default 0.
                        rc.m_uidSet.add(AdmHelperCmd.newAdmBaseId(Long.parseLong((String)values.get(iters.valueIter)),
                                                                  TypeUtils.getClassFromInt(rc.m_objType)));
                        break;
                case InternalQueryConstants.uid:
                    rc.m_uid = Long.parseLong((String)values.get(iters.valueIter));
                    break;
                case InternalQueryConstants.multi_val_str:
                    // multi_val_str entries collect as relation names, in stream order.
                    rc.m_relNames.add(values.get(iters.valueIter));
                    break;
                default:
                    break;
            }
            iters.tokenIter++;
            iters.valueIter++;
        }
        return rc;
    }

    private OrderClause makeOrder(SQTokenIterators iters, List tokens, List values)
    {
        OrderClause oc = new OrderClause();
        // Like the other parsers, this skips the record token without using a value and stops at
        // the next negative token.
        iters.tokenIter++;

        while (iters.tokenIter < tokens.size() && ((Integer)tokens.get(iters.tokenIter)).intValue() >= 0) {
            switch (((Integer)tokens.get(iters.tokenIter)).intValue()) {
                case InternalQueryConstants.attr_no:
                    oc.m_attrNo = Integer.parseInt((String)values.get(iters.valueIter));
                    break;
                case InternalQueryConstants.flags:
                    oc.m_flags = Integer.parseInt((String)values.get(iters.valueIter));
                    break;
                default:
                    break;
            }
            iters.tokenIter++;
            iters.valueIter++;
        }
        return oc;
    }


    /**
     * Builds no clause object; it writes the query-wide fields directly, with the same stop rule
     * and cursor movement as the make methods.
     */
    private void handleSetupFlags(SQTokenIterators iters, List tokens, List values)
    {
        iters.tokenIter++;
        while (iters.tokenIter < tokens.size() && ((Integer)tokens.get(iters.tokenIter)).intValue() >= 0) {
            switch (((Integer)tokens.get(iters.tokenIter)).intValue()) {
                case InternalQueryConstants.objType:
                    m_objectType = Integer.parseInt((String)values.get(iters.valueIter));
                    break;
                case InternalQueryConstants.flags:
                    m_flags = Integer.parseInt((String)values.get(iters.valueIter));
                    break;
                case InternalQueryConstants.scope:
                    m_scope = Integer.parseInt((String)values.get(iters.valueIter));
                    break;
                case InternalQueryConstants.scopeUid:
                    // Parsed as long, matching the getter's return type.
                    m_scopeUid = Long.parseLong((String)values.get(iters.valueIter));
                    break;
                case InternalQueryConstants.userUid:
                    m_userUid = Long.parseLong((String)values.get(iters.valueIter));
                    break;
                default:
                    break;
            }
            iters.tokenIter++;
            iters.valueIter++;
        }
    }

    public int getObjectType()
    {
        return m_objectType;
    }

    public int getScope()
    {
        return m_scope;
    }

    /**
     * Returns the scope uid as stored in the long field.
     */
    public long getScopeUid()
    {
        return m_scopeUid;
    }

    public int getFlags()
    {
        return m_flags;
    }

    public long getUserUid()
    {
        return m_userUid;
    }



    /* Utility functions */
    public SelectClause findSelect(int attrNo)
    {
        // Linear scan returning the first select whose attribute number matches, or null when none
        // does.
        for (int i = 0; i < m_selects.size(); i++) {
            SelectClause sc = (SelectClause)m_selects.get(i);
            if (sc.getAttrNo() == attrNo) {
                return sc;
            }
        }
        return null;
    }

    WhereClause findWhere(int attrNo)
    {
        // Returns the first where clause for the attribute, so later where clauses on the same
        // attribute are reachable only through getWheres.
        for (int i = 0; i < m_wheres.size(); i++) {
            WhereClause wc = (WhereClause)m_wheres.get(i);
            if (wc.getAttrNo () == attrNo) {
                return wc;
            }
        }
        return null;
    }

    RelClause findRel(int obj)
    {
        // Keyed on object type rather than attribute number; the first matching relation wins, or
        // null when none matches.
        for (int i = 0; i < m_rels.size(); i++) {
            RelClause rc = (RelClause)m_rels.get(i);
            if (rc.getObjType() == obj) {
                return rc;
            }
        }
        return null;
    }

    OrderClause findOrder(int attrNo)
    {
        // Returns the first order clause for the attribute number, or null when none matches.
        for (int i = 0; i < m_orders.size(); i++) {
            OrderClause oc = (OrderClause)m_orders.get(i);
            if (oc.getAttrNo() == attrNo) {
                return oc;
            }
        }

        return null;

    }


    public List getSelects()
    {
        // Returns the internal Vector itself, so changes made by a caller alter this object's
        // clause list; the same holds for the other three getters.
        return m_selects;
    }


    public List getWheres()
    {
        return m_wheres;
    }


    public List getRels()
    {
        return m_rels;
    }

    public List getOrders()
    {
        return m_orders;
    }


    // for testing only..
    public static void loadTest(LCNetClnt conn) {
        try {

            // Loads a stored query through ClientSuperQuery.load and prints the count and fields
            // of every select, where, relation and order clause.
            RetrievedSQ sqSpec = ClientSuperQuery.load(conn,8378402);

            List sels, wheres, rels, orders;

            sels = sqSpec.getSelects();
            System.out.println(" Number of selects:" + sels.size());
            for (int i = 0; i < sels.size(); i++){
                SelectClause sc = (SelectClause)sels.get(i);
                System.out.println("\nSelect " + i +" :");
                System.out.println("AttrNo:" + sc.getAttrNo());
                System.out.println("Flags:" + sc.getFlags());
                System.out.println("Type:" + sc.getType());
                System.out.println("Literal:" + sc.getLiteral());
            }


            System.out.println("\n");
            wheres = sqSpec.getWheres();
            System.out.println(" Number of wheres:" + wheres.size());
            for (int i = 0; i < wheres.size(); i++){
                WhereClause wc = (WhereClause)wheres.get(i);
                System.out.println("\nWhere " + i +" :");
                System.out.println("AttrNo:" + wc.getAttrNo());
                System.out.println("LogicalOp:" + wc.getLogicalOp());
                System.out.println("PrecedenceOp:" + wc.getPrecedenceOp());
                System.out.println("Values:" + wc.getValues());
            }


            System.out.println("\n");
            rels = sqSpec.getRels();
            System.out.println(" Number of rels:" + rels.size());
            for (int i = 0; i < rels.size(); i++){
                RelClause rc = (RelClause)rels.get(i);
                System.out.println("\nRels " + i +" :");
                System.out.println("ObjType:" + rc.getObjType());
                System.out.println("Flags:" + rc.getFlags());
                System.out.println("relType:" + rc.getRelType());
                System.out.println("Spec:" + rc.getSpec());
                System.out.println("relNames:" + rc.getRelNames());
                System.out.println("uid:" + rc.getUid());
            }

            System.out.println("\n");
            orders = sqSpec.getOrders();
            System.out.println(" Number of orders:" + orders.size());
            for (int i = 0; i < orders.size(); i++){
                OrderClause oc = (OrderClause)orders.get(i);
                System.out.println("\nOrder " + i +" :");
                System.out.println("AttrNo:" + oc.getAttrNo());
                System.out.println("Flags:" + oc.getFlags());
            }
            System.out.println("\n");

        } catch (Exception e) {
            // Any exception, from the load or from printing, is reduced to printing its message.
            System.out.println(e.getMessage());
        }


    }

    public static void main(String[] args) {
        // Connection settings all come from Options except the local node, which is fixed to
        // localhost.
        DmClntConnectionSpec cs = new DmClntConnectionSpec();
        LCNetClnt            con = null;

        cs.setLocalNode("localhost");
        cs.setRemoteNode(Options.getTestHost());
        cs.setRemoteHost(Options.getTestHost());
        cs.setRemotePort(Options.getTestPort());
        cs.setRemoteAuthUser(Options.getTestUser());
        cs.setRemoteAuthPassword(Options.getTestPassword());
        cs.setRemoteAuthDBName(Options.getTestBaseDB());
        cs.setRemoteDBConnAlias(Options.getTestConnAlias());
        cs.setForceSSL(Options.getForceSSL());

        try {
            con = new LCNetClnt(cs);

            // testing query retrieval
            loadTest(con);
            // The user wants to generate a new query:
            ClientSuperQuery csq = new ClientSuperQuery(con);
            csq.setObjectType(AdmSchemaServerMappings.OC_BASELINE);
            csq.setScope(AdmSchemaServerMappings.OC_WORKSET);
            csq.setScopeUid(1L);
            csq.addSelect(AdmSchemaServerMappings.SA_ADM_UID,0,null);
            csq.addSelect(AdmSchemaServerMappings.SA_ADM_SPEC,0,null);

            List userRels = new ArrayList();
            userRels.add("rel1");
            userRels.add("rel2");
            csq.addUserRel(AdmSchemaServerMappings.OC_WORKSET,12345L,0,userRels);

            String results = csq.getSQL();
            if (results != null) {
                System.out.println("results:");
                System.out.println(results);
            } else {
                System.out.println("no results!");
            }

            System.out.println("\n");
            con.close(false);
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        con = null;
        cs = null;
    }
}
