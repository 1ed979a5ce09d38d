package solsario.adm.dimensions.cmds.withattrs;

import java.util.List;

import solsario.adm.dimensions.cmds.DBIOCmd;
import solsario.adm.dimensions.exception.DimNotExistsException;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.CmdArgDef;

/**
 * Checks the branches to be assigned to a replication configuration of the site
 * -CmdArguments.repl_basedb_uid (remote with -CmdArguments.repl_is_remote): the two special sets
 * <ALL_LOCAL_BRANCHES> and <ALL_NAMED_BRANCHES> are accepted, any other branch must be in the branch
 * catalogue, which is the same for every site. Runs on the caller's DBIO.
 */
public class _internal_validate_branch_list extends DBIOCmd {

  public _internal_validate_branch_list() throws AttrException {
    super();
    setAlias("_internal_validate_branch_list");
    setAttrDef(new CmdArgDef("-CmdArguments.dbioQuery", true, (dbioClass == null ? (dbioClass = classForName("solsario.adm.dimensions.server.dbio.DBIO")) : dbioClass)));
    setAttrDef(new CmdArgDef("-CmdArguments.branches", true, (listClass == null ? (listClass = classForName("java.util.List")) : listClass)));
    setAttrDef(new CmdArgDef("-CmdArguments.repl_basedb_uid", false, (longClass == null ? (longClass = classForName("java.lang.Long")) : longClass)));
    setAttrDef(new CmdArgDef("-CmdArguments.repl_is_remote", false, Boolean.FALSE, (booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass)));
  }

  public Object execute() throws AdmException {
    validateAllAttrs();
    DBIO query = (DBIO)getAttrValue("-CmdArguments.dbioQuery");
    List branches = (List)getAttrValue("-CmdArguments.branches");
    for (int i = 0; i < branches.size(); i++) {
      String branchId = ((AdmObject)branches.get(i)).getId();
      if (branchId.equalsIgnoreCase("<ALL_LOCAL_BRANCHES>") || branchId.equalsIgnoreCase("<ALL_NAMED_BRANCHES>")) {
        continue;
      }
      query.resetSQL("SELECT NULL FROM sysobj_catalogue WHERE obj_id=LOWER(:I1) AND obj_class=101");
      query.bindInput(branchId);
      query.readStart();
      boolean found = query.read(512);
      query.close(131072);
      if (!found) {
        throw new DimNotExistsException("Error: branch " + branchId + " does not exist.");
      }
    }
    return null;
  }

  static Class dbioClass;
  static Class listClass;
  static Class longClass;
  static Class booleanClass;

  // Resolves a class by name, turning a missing class into a NoClassDefFoundError
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
