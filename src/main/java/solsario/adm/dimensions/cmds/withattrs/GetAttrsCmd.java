package solsario.adm.dimensions.cmds.withattrs;

import java.util.List;
import java.util.Vector;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.Cmd;
import solsario.adm.framework.CmdArgDef;

/**
 * Answers WithAttrs.Get: the values of the object's attributes named in
 * -CmdArguments.attributeNames (a name or a List of names), in the order of the names. The values
 * the object does not hold are queried with WithAttrs.Query, and with -CmdArguments.forceQuery all
 * of them are; the queried values stay on the object.
 */
public class GetAttrsCmd extends AdmCmd {
  static Class admObjectClass;
  static Class booleanClass;

  public GetAttrsCmd() throws AttrException {
    setAlias("WithAttrs.Get");
    setAttrDef(new CmdArgDef("-CmdArguments.AdmObject", true, admObjectClass == null ? admObjectClass = classForName("solsario.adm.dimensions.objects.core.AdmObject") : admObjectClass));
    setAttrDef(new CmdArgDef("-CmdArguments.attributeNames", true));
    setAttrDef(new CmdArgDef("-CmdArguments.forceQuery", false, Boolean.FALSE, booleanClass == null ? booleanClass = classForName("java.lang.Boolean") : booleanClass));
  }

  /**
   * @return the List of values
   */
  public Object execute() throws AdmException {
    validateAllAttrs();
    AdmObject admObj = (AdmObject)getAttrValue("-CmdArguments.AdmObject");
    List attrNames = getAttrNameList();
    if (!((Boolean)getAttrValue("-CmdArguments.forceQuery")).booleanValue()) {
      return getAttributeValues(admObj, attrNames);
    }
    Cmd cmd = getCmd("WithAttrs.Query", admObj);
    cmd.setAttrValue("-CmdArguments.attributeNames", attrNames);
    cmd.execute();
    List ret = new Vector();
    for (int i = 0; i < attrNames.size(); i++) {
      ret.add(admObj.getAttrValue((String)attrNames.get(i)));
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
