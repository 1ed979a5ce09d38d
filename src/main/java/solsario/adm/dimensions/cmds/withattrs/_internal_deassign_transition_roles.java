/*
 * Deletes life_cycles rows of one transition of a lifecycle, on the DBIO passed in
 * -CmdArguments.dbioQuery. The role list chooses the path. Without it, one statement removes every
 * role's row for the transition. With it, one delete runs per listed role, each reusing the same
 * DBIO after resetSQL.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.List;

import solsario.adm.dimensions.cmds.DBIOCmd;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.CmdArgDef;

/**
 * Removes roles from a lifecycle transition: their life_cycles rows, or every row of the transition
 * when no roles are given. Runs on the caller's DBIO.
 */
public class _internal_deassign_transition_roles extends DBIOCmd {

  public _internal_deassign_transition_roles() throws AttrException {
    super();
    setAlias("_internal_deassign_transition_roles");
    setAttrDef(new CmdArgDef("-CmdArguments.dbioQuery", true, (dbioClass == null ? (dbioClass = classForName("solsario.adm.dimensions.server.dbio.DBIO")) : dbioClass)));
    setAttrDef(new CmdArgDef("-AdmAttrNames.lifecycle_id", true, (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass)));
    setAttrDef(new CmdArgDef("-AdmAttrNames.lcstatetrans_from_state", true, (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass)));
    setAttrDef(new CmdArgDef("-AdmAttrNames.lcstatetrans_to_state", true, (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass)));
    // The role list is optional with no default, so it is null when not given.
    setAttrDef(new CmdArgDef("-AdmAttrNames.lcstatetrans_auth_roles", false, (listClass == null ? (listClass = classForName("java.util.List")) : listClass)));
  }

  public Object execute() throws AdmException {
    validateAllAttrs();
    DBIO query = (DBIO)getAttrValue("-CmdArguments.dbioQuery");
    String lifecycleId = (String)getAttrValue("-AdmAttrNames.lifecycle_id");
    String fromState = (String)getAttrValue("-AdmAttrNames.lcstatetrans_from_state");
    String toState = (String)getAttrValue("-AdmAttrNames.lcstatetrans_to_state");
    List roles = (List)getAttrValue("-AdmAttrNames.lcstatetrans_auth_roles");

    // Only a null list deletes the whole transition. An empty list skips the loop and deletes
    // nothing.
    if (roles == null) {
      query.resetSQL("DELETE FROM life_cycles WHERE lifecycle_id=:I1 AND doc_status=:I2 AND next_doc_status=:I3");
      query.bindInput(lifecycleId);
      query.bindInput(fromState);
      query.bindInput(toState);
      query.write(65536);
      // Return here so the per-role loop does not run on a null list.
      return null;
    }
    for (int i = 0; i < roles.size(); i++) {
      query.resetSQL("DELETE FROM life_cycles WHERE lifecycle_id=:I1 AND doc_status=:I2 AND next_doc_status=:I3 AND role=:I4");
      query.bindInput(lifecycleId);
      query.bindInput(fromState);
      query.bindInput(toState);
      // Each element must be an AdmObject. Its id matches the role column, so a role with no row
      // simply deletes nothing.
      query.bindInput(((AdmObject)roles.get(i)).getId());
      query.write(65536);
    }
    return null;
  }

  static Class dbioClass;
  static Class stringClass;
  static Class listClass;

  // Resolves a class by name, turning a missing class into a NoClassDefFoundError
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
