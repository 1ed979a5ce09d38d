package solsario.adm.dimensions.cmds.withattrs;

import solsario.adm.dimensions.cmds.DBIOCmd;
import solsario.adm.dimensions.exception.DimAlreadyExistsException;
import solsario.adm.dimensions.exception.DimInvalidLcStateException;
import solsario.adm.dimensions.exception.DimNotExistsException;
import solsario.adm.dimensions.objects.TypeUtils;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.CmdArgDef;

/**
 * Checks a rule of a baseline template for the type -AdmAttrNames.id of class
 * -AdmAttrNames.parent_class: the rule exists when -CmdArguments.update is set, else it does not;
 * the minimum status is a state of the type's lifecycle.
 */
public class _internal_validate_baseline_template_rule extends DBIOCmd {

  public _internal_validate_baseline_template_rule() throws AttrException {
    super();
    setAlias("_internal_validate_baseline_template_rule");
    setAttrDef(new CmdArgDef("-AdmAttrNames.template_id", true, (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass)));
    setAttrDef(new CmdArgDef("-AdmAttrNames.id", true, (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass)));
    setAttrDef(new CmdArgDef("-AdmAttrNames.parent_class", true, (classClass == null ? (classClass = classForName("java.lang.Class")) : classClass)));
    setAttrDef(new CmdArgDef("-AdmAttrNames.blinetr_minstatus", false, (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass)));
    setAttrDef(new CmdArgDef("-AdmAttrNames.blinetr_bline_code_obj", false, (admObjectClass == null ? (admObjectClass = classForName("solsario.adm.dimensions.objects.core.AdmObject")) : admObjectClass)));
    setAttrDef(new CmdArgDef("-CmdArguments.update", false, Boolean.FALSE, (booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass)));
  }

  /**
   * @return TRUE when the minimum status is on the normal lifecycle, the only states a status
   * selector (-AdmAttrNames.blinetr_bline_code_obj) can compare; FALSE when it is off it or not
   * given
   */
  public Object execute() throws AdmException {
    validateAllAttrs();
    String templateId = (String)getAttrValue("-AdmAttrNames.template_id");
    String typeName = (String)getAttrValue("-AdmAttrNames.id");
    Class scopeClass = (Class)getAttrValue("-AdmAttrNames.parent_class");
    String minStatus = (String)getAttrValue("-AdmAttrNames.blinetr_minstatus");
    boolean update = ((Boolean)getAttrValue("-CmdArguments.update")).booleanValue();

    // Item rules name the item type, all others the request type.
    String typeColumn = ((itemClass == null ? (itemClass = classForName("solsario.adm.dimensions.objects.Item")) : itemClass).equals(scopeClass) ? "item_type" : "chdoc_type");
    boolean ruleExists = exists("SELECT NULL FROM baseline_templates_def WHERE template_id=:I1 AND " + typeColumn + "=:I2",
                                new Object[] {templateId, typeName});
    if (update && !ruleExists) {
      throw new DimNotExistsException("Error: baseline template " + templateId + " has no rule for type " + typeName);
    }
    if (!update && ruleExists) {
      throw new DimAlreadyExistsException("Error: baseline template " + templateId + " already has a rule for type " + typeName);
    }

    if (minStatus == null) {
      return Boolean.FALSE;
    }
    Object[] inputs = new Object[] {typeName, TypeUtils.getTypeFlag(scopeClass), minStatus};
    if (exists("SELECT NULL FROM obj_types ot, norm_lifecycle nl WHERE ot.type_name=:I1 AND ot.type_flag=:I2"
               + " AND nl.lifecycle_id=ot.lifecycle_id AND nl.status=:I3", inputs)) {
      return Boolean.TRUE;
    }
    if (!exists("SELECT NULL FROM obj_types ot, life_cycles lc WHERE ot.type_name=:I1 AND ot.type_flag=:I2"
                + " AND lc.lifecycle_id=ot.lifecycle_id AND (lc.doc_status=:I3 OR lc.next_doc_status=:I3)", inputs)) {
      throw new DimInvalidLcStateException("Error: state " + minStatus + " is not in the lifecycle of type " + typeName);
    }
    return Boolean.FALSE;
  }

  /**
   * @return whether the query, with the inputs bound in order, gives a row
   */
  private boolean exists(String sql, Object[] inputs) throws AdmException {
    DBIO query = new DBIO(sql);
    for (int i = 0; i < inputs.length; i++) {
      query.bindInput(inputs[i]);
    }
    query.readStart();
    boolean ret = query.read();
    query.close();
    return ret;
  }

  static Class stringClass;
  static Class classClass;
  static Class admObjectClass;
  static Class booleanClass;
  static Class itemClass;

  // Resolves a class by name, turning a missing class into a NoClassDefFoundError
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
