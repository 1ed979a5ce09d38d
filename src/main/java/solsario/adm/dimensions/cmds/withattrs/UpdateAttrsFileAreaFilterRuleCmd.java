/*
 * Updates one row of area_filter_rules from the attributes chosen on a filter rule object. execute
 * turns the optional attribute names into a list and passes five attribute names through
 * updateAttrSet. executeUpdateFileAreaFilterRule requires the ADMIN_TEMPLATEMAN privilege and
 * builds a comma-separated SET list from the values that are present. It rejects a rule whose
 * pattern, format and type would all be empty, then runs one UPDATE keyed by the rule's uid. The
 * command returns null.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import solsario.adm.dimensions.cmds.CmdUtils;
import solsario.adm.dimensions.cmds.DBIOCmd;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.exception.DimInvalidRuleException;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.objects.FileAreaFilterRule;
import solsario.adm.dimensions.objects.Type;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.util.Encoding;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.CmdArgDef;

/**
 * <code>UpdateAttrsFileAreaFilterRuleCmd</code> updates a file area filter rule
 * in the area_filter_rules table.
 */
public class UpdateAttrsFileAreaFilterRuleCmd extends DBIOCmd {

  /**
   * Registers only the required rule object and an optional attribute-name selection. There is no
   * id argument, so rules are not renamed here.
   */
  public UpdateAttrsFileAreaFilterRuleCmd() throws AttrException {
    super();
    setAlias("WithAttrs.Update");
    setAttrDef(new CmdArgDef("-CmdArguments.AdmObject", true, AdmObject.class));
    setAttrDef(new CmdArgDef("-CmdArguments.attributeNames", false));
  }

  /**
   * After the parent's checks, any object argument that is not a FileAreaFilterRule is rejected.
   * The cast in execute depends on this rejection.
   */
  public void validateAttr(String attrName, AttrDef attrDef, Object attrVal)
                            throws AttrException {
    super.validateAttr(attrName, attrDef, attrVal);
    if (attrName.equals("-CmdArguments.AdmObject") == true) {
      if ((attrVal instanceof FileAreaFilterRule) != true) {
        String message = "Error: Object type is not supported!";
        throw new AttrException(message, attrDef, attrVal);
      }
    }
  }

  public Object execute() throws DBIOException, DimBaseException, AdmException {
    validateAllAttrs();
    FileAreaFilterRule remObj = (FileAreaFilterRule)getAttrValue("-CmdArguments.AdmObject");
    List attrNames = new ArrayList();
    // Only a String or a List is used. Any other value, including null, leaves the empty list
    // created just above.
    if (getAttrValue("-CmdArguments.attributeNames") instanceof String) {
      attrNames = new ArrayList(1);
      attrNames.add(getAttrValue("-CmdArguments.attributeNames"));
    } else if (getAttrValue("-CmdArguments.attributeNames") instanceof List) {
      attrNames = new ArrayList(((List)getAttrValue("-CmdArguments.attributeNames")));
    }
    Set attrSet = null;
    // The five attribute names each go through updateAttrSet, chaining the returned set.
    // attrSet.contains is later called on the result.
    attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.area_filter_rule_seq");
    attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.rule_type");
    attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.file_pattern");
    attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.type");
    attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.format");
    
    executeUpdateFileAreaFilterRule(remObj, attrSet);
    return null;
  }

  private void executeUpdateFileAreaFilterRule(FileAreaFilterRule baseObj, Set attrSet)
                                               throws AdmException {

    // The privilege is checked before any value is read or any SQL is built.
    if (CmdUtils.hasCurrUserAdminPrivilege("ADMIN_TEMPLATEMAN") == false) {
      throw new DimNoPrivilegeException("ADMIN_TEMPLATEMAN");
    }
    // vals collects "column = value" pairs. A comma is added only when something is already
    // present, so the list never starts with a comma.
    StringBuffer vals = new StringBuffer();
    Integer seq = (Integer)getAttrValue(baseObj, "-AdmAttrNames.area_filter_rule_seq", attrSet);
    // seq is written as a bare number with no quotes.
    if (seq != null) {
      if (vals.length() != 0) vals.append(",");
      vals.append("seq = ");
      vals.append(seq.toString());
    }
    String ruleType = (String)getAttrValue(baseObj, "-AdmAttrNames.rule_type", attrSet);
    // String values are passed through Encoding.escapeSQL and wrapped in single quotes.
    if (ruleType != null) {
      if (vals.length() != 0) vals.append(",");
      vals.append("rule_type = '");
      vals.append(Encoding.escapeSQL(ruleType));
      vals.append("'");
    }
    String pattern = (String)getAttrValue(baseObj, "-AdmAttrNames.file_pattern", attrSet);
    String dformat = (String)getAttrValue(baseObj, "-AdmAttrNames.format", attrSet);    
    Type itemType = (Type)getAttrValue(baseObj, "-AdmAttrNames.type", attrSet);
    // The rule is rejected only when all three are missing. An empty pattern is allowed if a
    // format or type exists, and is then written as file_pattern = ''. For example, pattern "",
    // format null and type null throws DimInvalidRuleException.
    if ((   null == pattern || 0 == pattern.length()) && 
        (   null == dformat || 0 == dformat.length()) && 
            null == itemType     )  {
      throw new DimInvalidRuleException("file path pattern, data format and item type cannot be all empty.  At least one of the attributes must be set");      
    }
    
    if (pattern != null) {
      if (vals.length() != 0) vals.append(",");
      vals.append("file_pattern = '");
      vals.append(Encoding.escapeSQL(pattern));
      vals.append("'");
    }
    if (dformat != null) {
      if (vals.length() != 0) vals.append(",");
      vals.append("format = '");
      vals.append(Encoding.escapeSQL(dformat));
      vals.append("'");
    }
    // When itemType is null, type_uid is set to NULL only if the type attribute was selected.
    if (itemType != null) {
      // The item type is stored by its numeric uid taken from getAdmUid.
      long typeUid = itemType.getAdmUid().getUid();
      if (vals.length() != 0) vals.append(",");
      vals.append("type_uid = ");
      vals.append(Long.toString(typeUid));
    } else if (attrSet.contains("-AdmAttrNames.type")) {
      if (vals.length() != 0) vals.append(",");
      vals.append("type_uid = NULL");
    }
    // The UPDATE runs only when at least one column was appended above.
    if (vals.length() != 0) {
      // The row is chosen by the rule's own uid. For example, seq 3 with pattern abc and a selected
      // but null type gives "SET seq = 3,file_pattern = 'abc',type_uid = NULL".
      String sql = "UPDATE area_filter_rules SET " + vals.toString() + " WHERE area_filter_rule_uid = " +
              Long.toString(baseObj.getAdmUid().getUid());
      DBIO query = new DBIO(sql);
      query.write();
      query.commit();
    }
  }

}
