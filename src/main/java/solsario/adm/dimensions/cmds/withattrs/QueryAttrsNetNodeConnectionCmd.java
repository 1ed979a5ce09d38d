/*
 * Reads extra attributes of a network node connection. validateAttr limits the command's object
 * argument to NetNodeConnection instances. internalPostExecute works on a copy of the requested
 * attribute names. It loads the direct-file-copy and file-compression flags from
 * pcms_sys.admsys_nodeconnections, keyed by the three objects in the connection's scope. It then
 * strips those names and the four NETCON names before passing the rest to the inherited
 * post-execution step.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.List;
import java.util.Vector;

import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.objects.collections.Filter;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUidObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;

public class QueryAttrsNetNodeConnectionCmd extends QueryAttrsCmd {

    public QueryAttrsNetNodeConnectionCmd() throws AttrException {
        super();
    }

    /**
     * The base checks run first. Only a non-null object argument is type-checked here, so a null
     * value passes this override.
     */
    public void validateAttr(String attrName, AttrDef attrDef, Object attrValue) throws AttrException {
        super.validateAttr(attrName, attrDef, attrValue);
        if (attrName.equals("-CmdArguments.AdmObject")) {
            if (attrValue != null) {
                if (!(attrValue instanceof solsario.adm.dimensions.objects.NetNodeConnection)) {
                    throw new AttrException("Error: Object type is not supported!", attrDef, attrValue);
                }
            }
        }
    }

    protected List internalPostExecute(AdmObject obj, Filter filter, List attrNames)
            throws DBIOException,
            DimBaseException,
            AdmException {
        // The removals below act on this copy, so the caller's list keeps every name it passed in.
        List myAttrNames = new Vector(attrNames);

        // These attributes are read directly from the node connections table
        // of the server node, client node and network object in the scope.
        if (myAttrNames.contains("-AdmAttrNames.netnodeconnection_direct_file_copy") ||
                myAttrNames.contains("-AdmAttrNames.netnodeconnection_file_compression")) {
            // The scope is read by position: index 0 is the server node, 1 the client node and 2
            // the network object. A scope with fewer than three entries makes get throw
            // IndexOutOfBoundsException.
            List scope = obj.getAdmBaseId().getScopeObjects();
            AdmObject serverNode = solsario.adm.dimensions.cmds.AdmCmd.getObject((AdmBaseId) scope.get(0));
            AdmObject clientNode = solsario.adm.dimensions.cmds.AdmCmd.getObject((AdmBaseId) scope.get(1));
            AdmObject netObj = solsario.adm.dimensions.cmds.AdmCmd.getObject((AdmBaseId) scope.get(2));

            // The select list holds only the requested columns, and the comma goes in only when
            // both are requested. With both, this gives "SELECT i_direct_file_copy,
            // i_file_compression". With only compression, it gives "SELECT i_file_compression".
            String sql = "SELECT";
            if (myAttrNames.contains("-AdmAttrNames.netnodeconnection_direct_file_copy")) {
                sql = sql + " i_direct_file_copy";
                if (myAttrNames.contains("-AdmAttrNames.netnodeconnection_file_compression")) {
                    sql = sql + ",";
                }
            }
            if (myAttrNames.contains("-AdmAttrNames.netnodeconnection_file_compression")) {
                sql = sql + " i_file_compression";
            }
            sql = sql + " FROM pcms_sys.admsys_nodeconnections WHERE i_server_networknode_uid="
                    + ":I1 AND i_client_networknode_uid="
                    + ":I2 AND i_networkobject_uid="
                    + ":I3";

            DBIO query = new DBIO(sql);

            // The bind order must match the placeholders :I1, :I2 and :I3, in that order.
            query.bindInput(((AdmUidObject) serverNode).getAdmUid().getUid());
            query.bindInput(((AdmUidObject) clientNode).getAdmUid().getUid());
            query.bindInput(((AdmUidObject) netObj).getAdmUid().getUid());

            query.readStart();
            if (query.read()) {
                // i follows the select order. When direct_file_copy is requested it is column 1
                // and compression is column 2. Otherwise compression is column 1.
                int i = 1;
                if (myAttrNames.contains("-AdmAttrNames.netnodeconnection_direct_file_copy")) {
                    // A stored 1 becomes true and any other value becomes false.
                    obj.setAttrValue("-AdmAttrNames.netnodeconnection_direct_file_copy", (query.getLong(i) == 1) ?
                                     new Boolean(true) : new Boolean(false));
                    i++;
                }
                if (myAttrNames.contains("-AdmAttrNames.netnodeconnection_file_compression")) {
                    obj.setAttrValue("-AdmAttrNames.netnodeconnection_file_compression", (query.getLong(i) == 1) ?
                                     new Boolean(true) : new Boolean(false));
                }
                // One row is read, so the query is not at its end and has to be closed.
                query.close();
            }

            // Both names are removed whether or not a row matched, so the inherited step never
            // receives them. When no row matched, the attributes stay unset.
            myAttrNames.remove("-AdmAttrNames.netnodeconnection_direct_file_copy");
            myAttrNames.remove("-AdmAttrNames.netnodeconnection_file_compression");
        }

        // These attributes also are not supported
        if (myAttrNames.contains("-NETCONCLIENT")) {
            // List.remove(Object) drops only the first occurrence of a name.
            myAttrNames.remove("-NETCONCLIENT");
        }
        if (myAttrNames.contains("-NETCONSERVER")) {
            myAttrNames.remove("-NETCONSERVER");
        }
        if (myAttrNames.contains("-NETCONNETOBJECT")) {
            myAttrNames.remove("-NETCONNETOBJECT");
        }
        if (myAttrNames.contains("-NETCONPROTOCOL")) {
            myAttrNames.remove("-NETCONPROTOCOL");
        }

        // Only the names this class did not handle reach the base implementation.
        return super.internalPostExecute(obj, filter, myAttrNames);
    }
}
