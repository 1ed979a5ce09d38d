package solsario.adm.dimensions.cmds.withattrs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import solsario.adm.dimensions.cmds.DBIOCmd;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.objects.Type;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUidObject;
import solsario.adm.dimensions.objects.userattrs.AttributeDefinition;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.CmdArgDef;

/**
 * Answers WithAttrs.GetDefs: the definitions of the user-defined attributes named in
 * -CmdArguments.attributeNames, as the object's type defines them (the object's own when it is a
 * Type). A name gives one AttributeDefinition, null when the type has no such attribute;
 * -AdmAttrNames.user_defined_attributes gives every definition of the type; other names starting
 * with '-' give nothing. -CmdArguments.filter and -CmdArguments.multiple are those of the
 * WithAttrs.Query that asks; the definitions do not depend on them.
 */
public class GetAttrDefsCmd extends DBIOCmd {
  static Class admObjectClass;
  static Class filterClass;
  static Class booleanClass;

  public GetAttrDefsCmd() throws AttrException {
    setAlias("WithAttrs.GetDefs");
    setAttrDef(new CmdArgDef("-CmdArguments.AdmObject", true, admObjectClass == null ? admObjectClass = classForName("solsario.adm.dimensions.objects.core.AdmObject") : admObjectClass));
    setAttrDef(new CmdArgDef("-CmdArguments.attributeNames", true));
    setAttrDef(new CmdArgDef("-CmdArguments.filter", false, filterClass == null ? filterClass = classForName("solsario.adm.dimensions.objects.collections.Filter") : filterClass));
    setAttrDef(new CmdArgDef("-CmdArguments.multiple", false, Boolean.FALSE, booleanClass == null ? booleanClass = classForName("java.lang.Boolean") : booleanClass));
  }

  /**
   * @return the List of AttributeDefinition, in the order of the names
   */
  public Object execute() throws DBIOException, DimBaseException, AdmException {
    validateAllAttrs();
    AdmObject admObj = (AdmObject)getAttrValue("-CmdArguments.AdmObject");
    List attrNames = getAttrNameList();
    AdmObject typeObj = (admObj instanceof Type ? admObj : (AdmObject)getAttributeValue(admObj, "-AdmAttrNames.type"));
    long typeUid = ((AdmUidObject)typeObj).getUid();
    // UpdateAttrDefsCmd stores the definitions of type uid 6 under 54
    if (typeUid == 6L) {
      typeUid = 54L;
    }

    // The name, number and maximum length are global; the rest is the type's.
    List allDefs = new Vector();
    Map defsByName = new HashMap();
    DBIO query = new DBIO("SELECT ga.variable_name, ua.attr_no, ga.max_len, ua.attr_type, ua.default_value, ua.all_revisions, ua.copy_prev_rev"
                          + " FROM user_obj_attributes ua, global_attributes ga"
                          + " WHERE ua.type_uid=:I1 AND ga.attr_no=ua.attr_no AND ga.type_flag=ua.type_flag ORDER BY ua.attr_no");
    query.bindInput(typeUid);
    query.readStart();
    while (query.read()) {
      AttributeDefinition attrDef = new AttributeDefinition();
      attrDef.setName(query.getString(1));
      attrDef.setAttrNo(query.getInt(2));
      attrDef.setMaxLength(query.getLong(3));
      // attribute type 2 is multi-valued
      attrDef.setisMultiValued(query.getInt(4) == 2);
      attrDef.setDefaultValue(query.getString(5));
      attrDef.setisAllRevisions("Y".equals(query.getString(6)));
      attrDef.setisPrevRevision("Y".equals(query.getString(7)));
      allDefs.add(attrDef);
      defsByName.put(attrDef.getName().toUpperCase(), attrDef);
    }
    query.close();

    List ret = new Vector();
    for (int i = 0; i < attrNames.size(); i++) {
      String attrName = (String)attrNames.get(i);
      if ("-AdmAttrNames.user_defined_attributes".equals(attrName)) {
        ret.addAll(allDefs);
      } else if (attrName != null && attrName.length() > 0 && attrName.charAt(0) != '-') {
        // Names are stored upper-case; the definition takes the name asked, under which the
        // caller stores the value.
        AttributeDefinition attrDef = (AttributeDefinition)defsByName.get(attrName.toUpperCase());
        if (attrDef != null) {
          attrDef.setName(attrName);
        }
        ret.add(attrDef);
      }
    }
    return ret;
  }

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
