/*
 * Assigns a branch to, or removes it from, an item replication configuration that is either a
 * master or a subordinate configuration. The constructor declares the arguments, validateAttr
 * narrows their types, and execute runs the checks in order: privilege, that the configuration
 * exists, that it belongs to the current site, and that the branch exists. The assignment itself
 * happens inside one DBIO transaction. That transaction validates the branch with an internal
 * command, resolves its UID, checks the current assignment, inserts or deletes the relationship
 * row, and then stamps the configuration's catalogue entry. Static Class fields are filled lazily
 * by loadClass and shared by the constructor and execute.
 */
package solsario.adm.dimensions.cmds.relatable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.cmds.AdmResult;
import solsario.adm.dimensions.cmds.CmdUtils;
import solsario.adm.dimensions.cmds.DBIOCmd;
import solsario.adm.dimensions.cmds.helper.DoesExistHelper;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimAlreadyExistsException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.exception.DimLockedException;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.exception.DimNotExistsException;
import solsario.adm.dimensions.objects.Branch;
import solsario.adm.dimensions.objects.ReplItemMasterConfig;
import solsario.adm.dimensions.objects.ReplItemSubordinateConfig;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUidObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.server.dbio.DBIOTransactionManager;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.Cmd;
import solsario.adm.framework.CmdArgDef;

public class RelateBranchToItemReplCfgCmd extends DBIOCmd {

    /**
     * Declares three arguments: a required branch, a required parent of any AdmObject type
     * (narrowed in validateAttr), and an optional remove flag that defaults to FALSE. Each Class
     * argument is loaded on first use and then reused from its static field.
     */
    public RelateBranchToItemReplCfgCmd() throws AttrException {
        setAlias("RelateBranchToItemReplCfgCmd");
        setAttrDef(new CmdArgDef("-CmdArguments.AdmObject",
			true, branchClass == null ? (branchClass = loadClass("solsario.adm.dimensions.objects.Branch")) : branchClass));
        setAttrDef(new CmdArgDef("-CmdArguments.AdmParentObject",
			true, admObjectClass == null ? (admObjectClass = loadClass("solsario.adm.dimensions.objects.core.AdmObject")) : admObjectClass));
        setAttrDef(new CmdArgDef("-CmdArguments.remove",
			false, Boolean.FALSE,
                                 booleanClass == null ? (booleanClass = loadClass("java.lang.Boolean")) : booleanClass));
    }

    /**
     * The base validation runs first. After it, only the branch argument and the parent argument
     * get the extra type checks. Any other attribute passes with the base checks alone.
     */
    public void validateAttr(String attrName, AttrDef attrDef, Object attrValue) throws AttrException {
        super.validateAttr(attrName, attrDef, attrValue);

        if (attrName.equals("-CmdArguments.AdmObject")) {
            if (!(attrValue instanceof Branch))
                throw new AttrException("Error: Object type is not supported!", attrDef, attrValue);
        }
        if (attrName.equals("-CmdArguments.AdmParentObject")) {
            if (!(attrValue instanceof ReplItemMasterConfig) && !(attrValue instanceof ReplItemSubordinateConfig))
                throw new AttrException("Error: Object type is not supported!", attrDef, attrValue);
        }
    }

    public Object execute() throws DBIOException, DimBaseException, AdmException {
        // Validation comes before the privilege check and before any attribute is read or cast
        // below.
        validateAllAttrs();

        if (!CmdUtils.hasCurrUserAdminPrivilege("ADMIN_REPL"))
            throw new DimNoPrivilegeException("ADMIN_REPL");

        // -- get parameters
        AdmObject admObject = (AdmObject)getAttrValue("-CmdArguments.AdmParentObject");
        AdmObject branchObject = (AdmObject)getAttrValue("-CmdArguments.AdmObject");
        final boolean bDeassign = ((Boolean)getAttrValue("-CmdArguments.remove")).booleanValue();

        // -- get configuration's attributes - if exists
        final boolean isMaster = (admObject instanceof ReplItemMasterConfig);
        // The names are requested in this order, so index 0 of the returned list is the id and
        // index 1 is the revision.
        List replCfgAttrsV = AdmHelperCmd.getAttributeValues(admObject, Arrays.asList(new Object[] {"-AdmAttrNames.id", "-AdmAttrNames.revision"}));
        final String replCfgId = (String)replCfgAttrsV.get(0);
        final String replCfgRev = (String)replCfgAttrsV.get(1);

        // The class code 56 used here is passed unchanged to the locality check and to both
        // assignment queries below.
        if (!DoesExistHelper.replConfigExists(replCfgId, 56, replCfgRev))
            throw new DimNotExistsException("Error: item replication configuration "+replCfgId+" does not exists.");

        final long replCfgUid = ((AdmUidObject)admObject).getUid();
        // REPL_BASEDB_UID is unboxed from a Long and compared with the current site's UID below to
        // decide locality.
        final long replBaseDbUid = ((Long)AdmHelperCmd.getAttributeValue(admObject, "-AdmAttrNames.REPL_BASEDB_UID")).longValue();
        final String replSiteId = (String)AdmHelperCmd.getAttributeValue(admObject, "-AdmAttrNames.REPL_SITE_ID");

        // -- get the current site
        AdmObject admSiteObj = AdmCmd.getCurRootObj(netBaseDatabaseClass == null ? (netBaseDatabaseClass = loadClass("solsario.adm.dimensions.objects.NetBaseDatabase")) : netBaseDatabaseClass);
        final long admSiteUid = ((AdmUidObject)admSiteObj).getUid();

        // Passing null makes isLocalReplConfig open its own DBIO, so this check runs before, and
        // outside, the transaction.
        if (!isLocalReplConfig(null, replCfgUid, 56, admSiteUid))
            throw new DimLockedException("Error: remote item replication configuration "+replCfgId+" is not updatable.");

        // isLocal decides two things: whether the branch is checked up front, and whether the
        // internal validation command is told repl_is_remote.
        final boolean isLocal = (replBaseDbUid == admSiteUid);

        final String branchId = branchObject.getId();


        // Both special ids, compared case-insensitively, skip this check, and so does any branch
        // when the base database is not the current site. For those, the transaction's validation
        // and getBranchUid still reject an unknown named branch.
        if (!branchId.equalsIgnoreCase("<ALL_LOCAL_BRANCHES>") &&
            !branchId.equalsIgnoreCase("<ALL_NAMED_BRANCHES>") && isLocal)
        {
            if (!DoesExistHelper.branchExists(branchId))
                throw new DimNotExistsException("Error: branch "+branchId+" does not exist.");
        }

        // Used only in error messages. For example, master config CFG1 gives "the item replication
        // configuration CFG1.", and a subordinate on remote site S2 gives "the remote subordinate
        // site S2.".
        final String whoAmI = isMaster ? ("the item replication configuration "+replCfgId+".") :
                                         ("the "+(isLocal ? "local " : "remote ")+"subordinate site "+replSiteId+".");

        // -- do it!
        DBIOTransactionManager.DBIOTransaction trans =
            new DBIOTransactionManager.DBIOTransaction() {
                // Every statement below runs on dbioTrans, so the validation, the lookup, the
                // relationship write and the catalogue update belong to the same transaction.
                public void execute(DBIO dbioTrans) throws AdmException {

                    // -- validate branch
                    List branches = new ArrayList();
                    branches.add(branchObject);
                    // The internal command gets the transaction DBIO and a one-element list, so it
                    // validates just this branch against the configuration's base database before
                    // anything is written.
                    Cmd dbiocmd = AdmCmd.getCmd("_internal_validate_branch_list");
                    dbiocmd.setAttrValue("-CmdArguments.dbioQuery", dbioTrans);
                    dbiocmd.setAttrValue("-CmdArguments.branches", branches);
                    dbiocmd.setAttrValue("-CmdArguments.repl_basedb_uid", new Long(replBaseDbUid));
                    if (!isLocal)
                        dbiocmd.setAttrValue("-CmdArguments.repl_is_remote", Boolean.TRUE);
                    dbiocmd.execute();

                    // -- get validated branch UID
                    long branchUid = getBranchUid(dbioTrans, branchId);
                    if (branchUid == -1)
                        throw new DimNotExistsException("Error: branch "+branchId+" does not exist.");

                    // -- check whether it is already assigned (-2 and 0 stand for the special branch sets)
                    boolean isAssigned = false;
                    // Special sets are checked with message 1463 and named branches with message
                    // 1464. Both bind the configuration id, revision, class code and branch UID in
                    // that order.
                    if (branchUid == -2 || branchUid == 0) {
                        isAssigned = isSpecialBranchAssigned(dbioTrans, branchUid, replCfgId, replCfgRev, 56);
                    }
                    else {
                        isAssigned = isBranchAssigned(dbioTrans, branchUid, replCfgId, replCfgRev, 56);
                    }
                    // Adding refuses an existing assignment, then inserts a row under a fresh UID
                    // from getNewUid.
                    if (!bDeassign) {
                        if (isAssigned) {
                            if (isMaster)
                                throw new DimAlreadyExistsException("Error: branch "+branchId+" has already been assigned to "+whoAmI);
                            else
                                throw new DimAlreadyExistsException("Error: branch "+branchId+" has already been assigned to "+whoAmI);
                        }

                        // -- get user id
                        String userName = AdmCmd.getCurRootObj(userClass == null ? (userClass = loadClass("solsario.adm.dimensions.objects.User")) : userClass).getId();

                        // -- insert relationship
                        long relUid = getNewUid(dbioTrans);
                        // The binds follow the placeholder order of message 1465: relationship
                        // UID, configuration UID, branch UID, user name.
                        dbioTrans.resetMessage(1465);
                        dbioTrans.bindInput(relUid);
                        dbioTrans.bindInput(replCfgUid);
                        dbioTrans.bindInput(branchUid);
                        dbioTrans.bindInput(userName);
                        dbioTrans.write(65536);
                        dbioTrans.close(131072);
                    }
                    else {
                        // -- check if it's assigned
                        if (!isAssigned) {
                            throw new DimNotExistsException("Error: branch "+branchId+" has not been assigned to "+whoAmI);
                        }

                        // -- remove relationship
                        dbioTrans.resetMessage(1466);
                        dbioTrans.bindInput(replCfgUid);
                        dbioTrans.bindInput(branchUid);
                        dbioTrans.write(65536);
                        dbioTrans.close(131072);
                    }

                    // This runs after both the add and the remove path, so either change stamps
                    // the configuration's catalogue row with the current time and user.
                    String curUser = AdmCmd.getCurRootObj(userClass == null ? (userClass = loadClass("solsario.adm.dimensions.objects.User")) : userClass).getId();
                    dbioTrans.resetSQL("UPDATE sysobj_catalogue SET update_date=SYSDATE, user_name=:I2 WHERE obj_uid=:I1");
                    dbioTrans.bindInput(replCfgUid);
                    dbioTrans.bindInput(curUser);
                    dbioTrans.write(65536);
                    dbioTrans.close(131072);
                }
            };

        // The AdmResult below is built only after execute returns without throwing.
        DBIOTransactionManager dbioTransManager = new DBIOTransactionManager();
        dbioTransManager.execute(trans);

        return (new AdmResult("Operation completed"));
    }

    /**
     * Returns whether the query yields at least one row. Only the first read is done, and the
     * statement is closed whether or not a row was found.
     */
    private boolean isBranchAssigned(DBIO dbioQuery, long branchUid, String itemId, String revision, int replClass) throws AdmException {

        // -- check whether the branch is assigned to the configuration
        dbioQuery.resetMessage(1464);
        dbioQuery.bindInput(itemId);
        dbioQuery.bindInput(revision);
        dbioQuery.bindInput(replClass);
        dbioQuery.bindInput(branchUid);
        dbioQuery.readStart();
        boolean bOK = dbioQuery.read(512);
        dbioQuery.close(131072);
        return bOK;
    }

    /**
     * Same shape as isBranchAssigned, but it uses message 1463 and expects the sentinel UID -2 or
     * 0 instead of a real branch UID.
     */
    private boolean isSpecialBranchAssigned(DBIO dbioQuery, long branchUid, String itemId, String revision, int replClass) throws AdmException {

        // -- check whether the special branch set is assigned to the configuration
        dbioQuery.resetMessage(1463);
        dbioQuery.bindInput(itemId);
        dbioQuery.bindInput(revision);
        dbioQuery.bindInput(replClass);
        dbioQuery.bindInput(branchUid);
        dbioQuery.readStart();
        boolean bOK = dbioQuery.read(512);
        dbioQuery.close(131072);
        return bOK;
    }

    /**
     * Works in two modes. Given a DBIO, it reuses it through resetMessage and closes it with the
     * 131072 flag. Given null, it builds a new DBIO(1498), reads with the no-argument read, and
     * closes it fully. Both modes return whether a matching row exists.
     */
    private boolean isLocalReplConfig(DBIO dbioAdvQuery, long replLockBranchUid, int replClass, long replBaseDbUid) throws AdmException {

        if (dbioAdvQuery != null) {
            dbioAdvQuery.resetMessage(1498);
            dbioAdvQuery.bindInput(replLockBranchUid);
            dbioAdvQuery.bindInput(replClass);
            dbioAdvQuery.bindInput(replBaseDbUid);
            dbioAdvQuery.readStart();
            boolean bRetVal = dbioAdvQuery.read(512);
            dbioAdvQuery.close(131072);
            return bRetVal;
        }

        dbioAdvQuery = new DBIO(1498);
        dbioAdvQuery.bindInput(replLockBranchUid);
        dbioAdvQuery.bindInput(replClass);
        dbioAdvQuery.bindInput(replBaseDbUid);
        dbioAdvQuery.readStart();
        boolean bRetVal = dbioAdvQuery.read();
        dbioAdvQuery.close();
        return bRetVal;
    }


/*------------- DBIO functions -------------*/
    private long getBranchUid(DBIO dbioQuery, String branchId) throws AdmException {
        long branchUid = -1;
        if (branchId.equalsIgnoreCase("<ALL_LOCAL_BRANCHES>"))
            branchUid = -2;
        else if (branchId.equalsIgnoreCase("<ALL_NAMED_BRANCHES>"))
            branchUid = 0;
        else {
            dbioQuery.resetSQL("SELECT obj_uid FROM sysobj_catalogue WHERE obj_id=LOWER(:I1) AND obj_class=101");
            dbioQuery.bindInput(branchId);
            dbioQuery.readStart();
            branchUid = dbioQuery.read(512) ?  dbioQuery.getLong(1) : -1;
            dbioQuery.close(131072);
        }
        return branchUid;
    }

    // -- loads a class by name, turning a missing class into an error
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


/*------------- private variables -------------*/
    static Class admObjectClass;
    static Class branchClass;
    static Class booleanClass;
    static Class netBaseDatabaseClass;
    static Class userClass;

}
