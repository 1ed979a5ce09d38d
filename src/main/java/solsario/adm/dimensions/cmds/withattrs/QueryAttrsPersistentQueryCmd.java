/*
 * Resolves and fills attributes of a persistent query; the object argument must be a
 * PersistentQuery. In pre-execution the uid is looked up in users_queries first, with a fallback
 * to sysobj_catalogue when that lookup throws DBIOException. Eight descriptive attributes are then
 * filled from one users_queries and users_profile read. They are removed from the list only when
 * that read finds a row and removeAttrs is set. Post-execution fetches the stored filter and
 * attribute names through _internal_pquery. The ChangeDocument class used for object_spec and
 * parent_class is cached in a static field.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.objects.PersistentQuery;
import solsario.adm.dimensions.objects.TypeUtils;
import solsario.adm.dimensions.objects.collections.Filter;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUidObject;
import solsario.adm.dimensions.objects.userattrs._internal_pquery;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.util.Encoding;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;

public class QueryAttrsPersistentQueryCmd extends QueryAttrsCmd {

    public QueryAttrsPersistentQueryCmd() throws AttrException {
        super();
    }

    /**
     * Only a non-null object argument is checked against PersistentQuery.
     */
    public void validateAttr(String attrName, AttrDef attrDef, Object attrValue) throws AttrException {
        super.validateAttr(attrName, attrDef, attrValue);
        if (attrName.equals("-CmdArguments.AdmObject")) {
            if (attrValue != null) {
                if (!(attrValue instanceof PersistentQuery)) {
                    throw new AttrException("Error: Object type is not supported!", attrDef, attrValue);
                }
            }
        }
    }

    protected List internalPreExecute(AdmObject obj, Filter filter, List attrNames, boolean removeAttrs)
            throws DBIOException,
            DimBaseException,
            AdmException {
        // The list returned by the base step is the one checked and returned here.
        List myAttrNames = super.internalPreExecute(obj, filter, attrNames, removeAttrs);

        if (myAttrNames.contains("-AdmAttrNames.object_uid")) {
            if (removeAttrs) myAttrNames.remove("-AdmAttrNames.object_uid");

            // Fall back to the system object catalogue if the users_queries lookup fails
            try {
                // Only a DBIOException triggers the fallback, whether it comes from building the
                // SQL or from running it. Other AdmExceptions propagate, as does any failure of
                // the fallback itself.
                String uidSql = getNewUidSQL(obj);
                queryAdmUid(obj, uidSql);
            }
            catch (DBIOException dbio) {
                String uidSql = getUidSQL(obj);
                queryAdmUid(obj, uidSql);
            }
        }

        // Any one of these eight names starts a single read that fills whichever of them are
        // requested.
        if (myAttrNames.contains("-AdmAttrNames.id") || myAttrNames.contains("-AdmAttrNames.user_name") || myAttrNames.contains("-AdmAttrNames.originator") ||
                myAttrNames.contains("-AdmAttrNames.prstqry_is_public") || myAttrNames.contains("-AdmAttrNames.object_spec") || myAttrNames.contains("-AdmAttrNames.revision") ||
                myAttrNames.contains("-AdmAttrNames.query_type") || myAttrNames.contains("-AdmAttrNames.parent_class")) {
            // The read returns true only when a users_queries row was found. It returns false when
            // no row exists or an AdmException occurred.
            boolean queryAttrok = queryNewAttrs(obj, myAttrNames);
            if (queryAttrok) {
                // When the read failed, the names stay in the list for later steps to handle.
                if (removeAttrs) {
                    myAttrNames.remove("-AdmAttrNames.id");
                    myAttrNames.remove("-AdmAttrNames.user_name");
                    myAttrNames.remove("-AdmAttrNames.originator");
                    myAttrNames.remove("-AdmAttrNames.prstqry_is_public");
                    myAttrNames.remove("-AdmAttrNames.object_spec");
                    myAttrNames.remove("-AdmAttrNames.revision");
                    myAttrNames.remove("-AdmAttrNames.query_type");
                    myAttrNames.remove("-AdmAttrNames.parent_class");
                }
            }
        }

        return myAttrNames;
    }

    protected List internalPostExecute(AdmObject obj, Filter filter, List attrNames)
            throws DBIOException, DimBaseException,
            AdmException {

        // The removals act on a copy, so the caller's list keeps its names.
        List myAttrNames = new Vector(attrNames);
        // The filter and attribute names of the query are read through _internal_pquery.
        if (myAttrNames.contains("-AdmAttrNames.prstqry_filter") || myAttrNames.contains("-AdmAttrNames.prstqry_attribute_names")) {
            // Both names are removed even if only one was requested, and both are set together.
            // attrNamesResult is passed to _internal_pquery.get and then stored as the
            // attribute-names value. When get returns null, neither attribute is set.
            myAttrNames.remove("-AdmAttrNames.prstqry_filter");
            myAttrNames.remove("-AdmAttrNames.prstqry_attribute_names");

            ArrayList attrNamesResult = new ArrayList();
            Filter filterResult = _internal_pquery.get(obj, attrNamesResult);
            if (filterResult != null) {
                obj.setAttrValue("-AdmAttrNames.prstqry_filter", filterResult);
                obj.setAttrValue("-AdmAttrNames.prstqry_attribute_names", attrNamesResult);
            }
        }

        return super.internalPostExecute(obj, filter, myAttrNames);
    }

    /**
     * obj_class is the query_type parsed as a long plus the class uid. For example, query_type
     * "1280" with a class uid of 5 gives obj_class '1285'. A non-numeric query_type throws
     * NumberFormatException. obj_type_uid is compared as an unquoted number.
     */
    private String getUidSQL(AdmObject obj)
            throws DBIOException, DimBaseException,
            AdmException {
        long typeUid = _internal_pquery.getClassUid((Class) obj.getAttrValue("-AdmAttrNames.parent_class"));
        StringBuffer buff = new StringBuffer();
        buff.append("SELECT obj_uid FROM sysobj_catalogue WHERE");
        buff.append(" obj_class = '");
        buff.append(Long.toString(Long.valueOf((String) obj.getAttrValue("-AdmAttrNames.query_type")).longValue() + typeUid));
        buff.append("' AND obj_id = '");
        buff.append(Encoding.escapeSQL((String) obj.getAttrValue("-AdmAttrNames.id")));
        buff.append("' AND obj_type_uid = ");
        buff.append(typeUid);
        buff.append(" AND revision = '");
        buff.append(Encoding.escapeSQL((String) obj.getAttrValue("-AdmAttrNames.revision")));
        buff.append("'");

        return buff.toString();
    }

    /**
     * Matches only the escaped id and the integer class from TypeUtils. The query's revision takes
     * no part in this lookup.
     */
    private String getNewUidSQL(AdmObject obj)
            throws DBIOException, DimBaseException,
            AdmException {
        long typeUid = TypeUtils.getClassInt((Class) obj.getAttrValue("-AdmAttrNames.parent_class")).intValue();
        StringBuffer buff = new StringBuffer();
        buff.append("SELECT obj_uid FROM users_queries WHERE");
        buff.append(" obj_id = '");
        buff.append(Encoding.escapeSQL((String) obj.getAttrValue("-AdmAttrNames.id")));
        buff.append("' AND obj_class = ");
        buff.append(typeUid);

        return buff.toString();
    }

    /**
     * The object's uid is put straight into the SQL as a number. Joining users_profile on user_uid
     * supplies the owner's user name. Only the first row is read.
     */
    private boolean queryNewAttrs(AdmObject obj, List attrNames) {
        boolean retBool = false;
        DBIO query = null;
        try {
            StringBuffer buff = new StringBuffer();
            buff.append("SELECT uq.obj_id, uq.public_query, up.user_name ");
            buff.append("FROM users_queries uq, users_profile up ");
            buff.append("WHERE uq.obj_uid=");
            buff.append(((AdmUidObject) obj).getAdmUid().getUid());
            buff.append(" AND uq.user_uid=up.user_uid");

            query = new DBIO(buff.toString());
            query.readStart();
            if (query.read() == true) {
                retBool = true;
                String objId = query.getString(1);
                // public_query "Y" means public; any other value, including null, means not
                // public.
                boolean isPublic = "Y".equals(query.getString(2));
                String userName = query.getString(3);
                // The fixed 1280 is used both as the prefix of object_spec and, as a string, for
                // query_type.
                int recType = 1280;

                if (attrNames.contains("-AdmAttrNames.id")) {
                    obj.setAttrValue("-AdmAttrNames.id", objId);
                }
                if (attrNames.contains("-AdmAttrNames.prstqry_is_public")) {
                    obj.setAttrValue("-AdmAttrNames.prstqry_is_public", new Boolean(isPublic));
                }
                if (attrNames.contains("-AdmAttrNames.user_name")) {
                    obj.setAttrValue("-AdmAttrNames.user_name", userName);
                }
                if (attrNames.contains("-AdmAttrNames.originator")) {
                    obj.setAttrValue("-AdmAttrNames.originator", userName);
                }
                if (attrNames.contains("-AdmAttrNames.object_spec")) {
                    // Format is recType:id-className;user, e.g.
                    // "1280:Q1-solsario.adm.dimensions.objects.ChangeDocument;USER1".
                    String spec = new StringBuffer().append(recType).append(":").append(objId).append("-").
                                  append((changeDocumentClass == null ?
                                          (changeDocumentClass = classForName("solsario.adm.dimensions.objects.ChangeDocument")) : changeDocumentClass).getName()).
                                  append(";").append(userName).toString();
                    obj.setAttrValue("-AdmAttrNames.object_spec", spec);
                }
                if (attrNames.contains("-AdmAttrNames.revision")) {
                    obj.setAttrValue("-AdmAttrNames.revision", userName);
                }
                if (attrNames.contains("-AdmAttrNames.query_type")) {
                    obj.setAttrValue("-AdmAttrNames.query_type", Integer.toString(recType));
                }
                // parent_class is always set to the ChangeDocument class, loaded by name on first
                // use.
                if (attrNames.contains("-AdmAttrNames.parent_class")) {
                    obj.setAttrValue("-AdmAttrNames.parent_class", (changeDocumentClass == null ?
                                                         (changeDocumentClass = classForName("solsario.adm.dimensions.objects.ChangeDocument")) : changeDocumentClass));
                }
            }
            // On the normal path the query is closed whether or not a row was read.
            query.close();
        }
        catch (solsario.adm.exception.AdmException ae) {
            // An AdmException is absorbed here. The caller only sees false, and any error while
            // closing is ignored.
            retBool = false;
            if (query != null) {
                try {
                    query.close();
                }
                catch (Exception e) {
                }
            }
        }
        return retBool;
    }
    /**
     * Filled lazily by the ternaries in queryNewAttrs and reused on later calls.
     */
    static Class changeDocumentClass;

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so callers need not
     * declare it.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
