/*
 * Deletes replication inward transfer records for a user holding the ADMIN_REPL privilege. The
 * constructor registers two arguments: the transfer object, and a remove flag. validateAttr
 * rejects any object that is not a ReplInwardTransfer. execute validates the arguments, checks the
 * privilege and reads the record's uid and its REPL_LOG_UID value. It then makes one transaction
 * call that either deletes that single record or purges every RX record of the log's object spec
 * except the one getMaxObjUid returns. Each database step runs in the same order: resetMessage,
 * bind inputs, write or read, then close.
 */
package solsario.adm.dimensions.cmds.deletable;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.cmds.CmdUtils;
import solsario.adm.dimensions.cmds.DBIOCmd;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseCmdException;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.objects.ReplInwardTransfer;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUidObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.server.dbio.DBIOTransactionManager;
import solsario.adm.exception.AdmException;
import solsario.adm.exception.AdmObjectException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.CmdArgDef;

/**
 * This class defines the delete command to delete replication inward
 * transfer records.
 */
public class DeleteReplInwardTransferCmd extends DBIOCmd
{
    // Defines name shortcuts
    private static final String ALIAS = "Deletable.Delete";

    /**
     * Constructor for this class.
     */
    public DeleteReplInwardTransferCmd() throws AttrException
    {
        super();
        setAlias(ALIAS);

        // Defines attribute definitions
        setAttrDef(new CmdArgDef("-CmdArguments.AdmObject", true, ReplInwardTransfer.class));
        // The remove flag defaults to false, so leaving it out takes the single-record path in
        // execute.
        setAttrDef(new CmdArgDef("-CmdArguments.remove", false, Boolean.FALSE, Boolean.class));
    }

    /** Validate attributes values
     */
    public void validateAttr(String attrName, AttrDef attrDef, Object attrValue) throws AttrException
    {
        super.validateAttr(attrName, attrDef, attrValue);
        // Only the object argument gets the extra type check; any other attribute passes after the
        // base validation.
        if (!attrName.equals("-CmdArguments.AdmObject"))
            return;
        if (!(attrValue instanceof ReplInwardTransfer))
            throw new AttrException("Error: Object type is not supported!", attrDef, attrValue);
    }

    /**
     * The execute method
     */
    public Object execute() throws DimBaseCmdException, AdmObjectException, AdmException
    {
        validateAllAttrs();

        // The privilege check runs before any argument is read, so a caller without ADMIN_REPL
        // fails before the database is touched.
        if (!CmdUtils.hasCurrUserAdminPrivilege("ADMIN_REPL"))
            throw new DimNoPrivilegeException("ADMIN_REPL");

        // get input arguments
        final AdmObject transferObj = (AdmObject) getAttrValue("-CmdArguments.AdmObject");
        final boolean force = ((Boolean) getAttrValue("-CmdArguments.remove")).booleanValue();
        final long relUid = ((AdmUidObject) transferObj).getUid();
        // Both uids are read outside the transaction and captured as finals by the anonymous
        // transaction below.
        final long logUid = ((Long) AdmHelperCmd.getAttributeValue(transferObj, "-AdmAttrNames.REPL_LOG_UID")).longValue();

        // Either path's several statements go through a single DBIOTransactionManager.execute
        // call.
        new DBIOTransactionManager().execute(
            new DBIOTransactionManager.DBIOTransaction() {
                public void execute(DBIO dbCtx) throws Exception {
                    // Without "remove" only the given record is deleted,
                    // otherwise everything but the latest record is purged
                    if (!force) {
                        deleteOneTransferRecord(dbCtx, logUid, relUid);
                    } else {
                        purgeAllButLatestTransferRecords(dbCtx, logUid);
                    }
                }

            }
        );

        // A fixed status string is returned on success; failures surface as exceptions instead.
        return "Operation Completed";
    }

    private long getObjSpecUid(DBIO dbCtx, String replObjCode, long logUid)
        throws Exception
    {
        dbCtx.resetMessage(1553);
        dbCtx.bindInput(logUid);
        dbCtx.bindInput(replObjCode, 5); // RX
        dbCtx.readStart();

        // -1 is the not-found value returned when the read yields no row;
        // purgeAllButLatestTransferRecords treats it as an error.
        long uid = -1;
        if (dbCtx.read(512) == true) {
            uid = dbCtx.getLong(1);
        }
        // The cursor is closed on both the found and the not-found path before the uid is
        // returned.
        dbCtx.close(131072);

        return uid;
    }

    private long getMaxObjUid(DBIO dbCtx, String replObjCode, long objSpecUid)
        throws Exception
    {
        dbCtx.resetMessage(1554);
        dbCtx.bindInput(objSpecUid);
        dbCtx.bindInput(replObjCode, 5); // RX
        dbCtx.readStart();

        // Same pattern as getObjSpecUid: -1 stands for no row, and the cursor is closed either
        // way.
        long uid = -1;
        if (dbCtx.read(512) == true) {
            uid = dbCtx.getLong(1);
        }
        dbCtx.close(131072);

        return uid;
    }

    private void purgeAllButLatestTransferRecords(DBIO dbCtx, long logUid) throws Exception
    {
        // Look up the object spec uid of the transfer log
        long specUid = getObjSpecUid(dbCtx, "RX", logUid);
        // The spec uid lookup must succeed first, because its result is the bind input for
        // getMaxObjUid. For example, a log with no matching spec yields -1 here, and the purge
        // stops before any write.
        if (specUid == -1) {
            throw new DBIOException("Error: database error encountered.");
        }

        long maxUid = getMaxObjUid(dbCtx, "RX", specUid);
        if (maxUid == -1) {
            throw new DBIOException("Error: database error encountered.");
        }
        // Purging
        dbCtx.resetMessage(1562);
        // Each of the three purge statements binds the spec uid, then the max uid, in that order,
        // matching the statement's parameters.
        dbCtx.bindInput(specUid);
        dbCtx.bindInput(maxUid);
        dbCtx.write(65536);
        dbCtx.close(131072);

        dbCtx.resetMessage(1563);
        dbCtx.bindInput(specUid);
        dbCtx.bindInput(maxUid);
        dbCtx.write(65536);
        dbCtx.close(131072);

        dbCtx.resetMessage(1564);
        dbCtx.bindInput(specUid);
        dbCtx.bindInput(maxUid);
        dbCtx.write(65536);
        dbCtx.close(131072);
    }

    private void deleteOneTransferRecord(DBIO dbCtx, long logUid, long relUid) throws Exception
    {
        // Delete the related data first, then the log entry
        dbCtx.resetMessage(1558);
        // The first three statements are keyed by the record's own uid, taken from getUid in
        // execute.
        dbCtx.bindInput(relUid);
        dbCtx.write(65536);
        dbCtx.close(131072);

        dbCtx.resetMessage(1559);
        dbCtx.bindInput(relUid);
        dbCtx.write(65536);
        dbCtx.close(131072);

        dbCtx.resetMessage(1560);
        dbCtx.bindInput(relUid);
        dbCtx.write(65536);
        dbCtx.close(131072);

        // Only this last statement binds logUid, the REPL_LOG_UID value, so it runs after the
        // three relUid-keyed deletes.
        dbCtx.resetMessage(1561);
        dbCtx.bindInput(logUid);
        dbCtx.write(65536);
        dbCtx.close(131072);
    }

}
