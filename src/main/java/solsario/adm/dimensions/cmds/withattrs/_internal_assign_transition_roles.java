/*
 * Writes the life_cycles rows that give each listed role the transition between two states of a
 * lifecycle. For each role, the command first queries whether its row exists. It then either
 * fails, updates the norm and bypass flags, or inserts a new row. All statements run on the DBIO
 * passed in -CmdArguments.dbioQuery, reset per statement. Roles are handled in list order, so a
 * duplicate found partway stops the loop after earlier roles were already written.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.List;

import solsario.adm.dimensions.cmds.DBIOCmd;
import solsario.adm.dimensions.exception.DimAlreadyExistsException;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.CmdArgDef;

/**
 * Assigns roles to a lifecycle transition: a transition keeps one life_cycles row per role. Each
 * role (RoleDefinition) may carry its own lcstatetrans_is_optional and lcstatetrans_is_pending
 * flags, as a transition query gives them. A role already assigned is an error, unless
 * -CmdArguments.update is set: then its flags are rewritten. Runs on the caller's DBIO.
 */
public class _internal_assign_transition_roles extends DBIOCmd {

  public _internal_assign_transition_roles() throws AttrException {
    super();
    setAlias("_internal_assign_transition_roles");
    // Each CmdArgDef gives the name, whether it is mandatory, and the class. The class is resolved
    // once and cached in a static field.
    setAttrDef(new CmdArgDef("-CmdArguments.dbioQuery", true, (dbioClass == null ? (dbioClass = classForName("solsario.adm.dimensions.server.dbio.DBIO")) : dbioClass)));
    setAttrDef(new CmdArgDef("-AdmAttrNames.lifecycle_id", true, (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass)));
    setAttrDef(new CmdArgDef("-AdmAttrNames.lcstatetrans_from_state", true, (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass)));
    setAttrDef(new CmdArgDef("-AdmAttrNames.lcstatetrans_to_state", true, (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass)));
    // is_norm is optional and defaults to FALSE, which is stored as norm_lc "N".
    setAttrDef(new CmdArgDef("-AdmAttrNames.lcstatetrans_is_norm", false, Boolean.FALSE, (booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass)));
    setAttrDef(new CmdArgDef("-AdmAttrNames.lcstatetrans_auth_roles", true, (listClass == null ? (listClass = classForName("java.util.List")) : listClass)));
    setAttrDef(new CmdArgDef("-CmdArguments.update", false, Boolean.FALSE, (booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass)));
  }

  public Object execute() throws AdmException {
    validateAllAttrs();
    DBIO query = (DBIO)getAttrValue("-CmdArguments.dbioQuery");
    String lifecycleId = (String)getAttrValue("-AdmAttrNames.lifecycle_id");
    String fromState = (String)getAttrValue("-AdmAttrNames.lcstatetrans_from_state");
    String toState = (String)getAttrValue("-AdmAttrNames.lcstatetrans_to_state");
    // The Boolean becomes "Y" or "N" for the norm_lc column.
    String isNorm = ((Boolean)getAttrValue("-AdmAttrNames.lcstatetrans_is_norm")).booleanValue() ? "Y" : "N";
    List roles = (List)getAttrValue("-AdmAttrNames.lcstatetrans_auth_roles");
    boolean update = ((Boolean)getAttrValue("-CmdArguments.update")).booleanValue();

    for (int i = 0; i < roles.size(); i++) {
      // Each element must be an AdmObject. Its id is the value of the role column.
      AdmObject role = (AdmObject)roles.get(i);
      String roleId = role.getId();
      // bypass_flag: B optional, C pending, D both, null neither
      boolean isOptional = Boolean.TRUE.equals(role.getAttrValue("-AdmAttrNames.lcstatetrans_is_optional"));
      boolean isPending = Boolean.TRUE.equals(role.getAttrValue("-AdmAttrNames.lcstatetrans_is_pending"));
      // Example: optional true and pending false give "B". Both false give null, which clears
      // bypass_flag.
      String bypass = (isOptional ? (isPending ? "D" : "B") : (isPending ? "C" : null));

      query.resetSQL("SELECT NULL FROM life_cycles WHERE lifecycle_id=:I1 AND doc_status=:I2 AND next_doc_status=:I3 AND role=:I4");
      query.bindInput(lifecycleId);
      query.bindInput(fromState);
      query.bindInput(toState);
      query.bindInput(roleId);
      query.readStart();
      // A row means this role already has this transition in this lifecycle.
      boolean assigned = query.read(512);
      query.close(131072);
      // Rows written for earlier roles in this call are not undone here.
      if (assigned && !update) {
        throw new DimAlreadyExistsException("Error: role " + roleId + " is already assigned to the transition " + fromState + "->" + toState);
      }

      // An update keeps the four key columns and rewrites only norm_lc and bypass_flag.
      if (assigned) {
        query.resetSQL("UPDATE life_cycles SET norm_lc=:I5, bypass_flag=:I6"
                       + " WHERE lifecycle_id=:I1 AND doc_status=:I2 AND next_doc_status=:I3 AND role=:I4");
      } else {
        query.resetSQL("INSERT INTO life_cycles (lifecycle_id, doc_status, next_doc_status, role, norm_lc, bypass_flag)"
                       + " VALUES (:I1, :I2, :I3, :I4, :I5, :I6)");
      }
      // Either statement gets the same binding order: lifecycle, from state, to state, role, norm
      // flag, bypass flag, for :I1 to :I6.
      query.bindInput(lifecycleId);
      query.bindInput(fromState);
      query.bindInput(toState);
      query.bindInput(roleId);
      query.bindInput(isNorm);
      // The type is given because the flag may be null.
      query.bindInput(bypass, (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass));
      // One write runs per role, inside the loop.
      query.write(65536);
    }
    return null;
  }

  /**
   * These are lazily filled caches for the classes used by the argument definitions.
   */
  static Class dbioClass;
  static Class stringClass;
  static Class booleanClass;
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
