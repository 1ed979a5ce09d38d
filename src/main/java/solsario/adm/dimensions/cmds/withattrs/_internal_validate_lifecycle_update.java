package solsario.adm.dimensions.cmds.withattrs;

import solsario.adm.dimensions.cmds.DBIOCmd;
import solsario.adm.dimensions.exception.DimLcInconsistentLifecycleException;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.CmdArgDef;

/**
 * Checks a lifecycle after it was changed: every normal transition must join two states of the
 * normal lifecycle. Runs on the caller's DBIO, so it sees the caller's uncommitted changes.
 */
public class _internal_validate_lifecycle_update extends DBIOCmd {

  public _internal_validate_lifecycle_update() throws AttrException {
    super();
    setAlias("_internal_validate_lifecycle_update");
    setAttrDef(new CmdArgDef("-CmdArguments.dbioQuery", true, (dbioClass == null ? (dbioClass = classForName("solsario.adm.dimensions.server.dbio.DBIO")) : dbioClass)));
    setAttrDef(new CmdArgDef("-AdmAttrNames.lifecycle_id", true, (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass)));
  }

  public Object execute() throws AdmException {
    validateAllAttrs();
    DBIO query = (DBIO)getAttrValue("-CmdArguments.dbioQuery");
    String lifecycleId = (String)getAttrValue("-AdmAttrNames.lifecycle_id");
    // :I1 appears three times but is bound once.
    query.resetSQL("SELECT lc.doc_status, lc.next_doc_status FROM life_cycles lc WHERE lc.lifecycle_id=:I1 AND lc.norm_lc='Y'"
      + " AND (lc.doc_status NOT IN (SELECT nl.status FROM norm_lifecycle nl WHERE nl.lifecycle_id=:I1)"
      + " OR lc.next_doc_status NOT IN (SELECT nl.status FROM norm_lifecycle nl WHERE nl.lifecycle_id=:I1))");
    query.bindInput(lifecycleId);
    query.readStart();
    String transition = null;
    if (query.read(512)) {
      transition = query.getString(1) + "->" + query.getString(2);
    }
    query.close(131072);
    if (transition != null) {
      throw new DimLcInconsistentLifecycleException("Error: the normal transition " + transition + " of lifecycle " + lifecycleId
        + " is not on the normal lifecycle path");
    }
    return null;
  }

  static Class dbioClass;
  static Class stringClass;

  // Resolves a class by name, turning a missing class into a NoClassDefFoundError
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
