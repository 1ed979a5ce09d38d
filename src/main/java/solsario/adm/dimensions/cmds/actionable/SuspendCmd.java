/*
 * Issues a suspend command for an item or part through the RPC command path. The constructor
 * registers one required object argument, and validateAttr rejects anything but Item or Part.
 * execute validates, builds the command string from the object's escaped spec, then runs the
 * parent's execute.
 */
package solsario.adm.dimensions.cmds.actionable;

import solsario.adm.dimensions.cmds.RPCExecCmd;
import solsario.adm.dimensions.exception.DimBaseCmdException;
import solsario.adm.dimensions.objects.Item;
import solsario.adm.dimensions.objects.Part;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.util.Encoding;
import solsario.adm.exception.AdmException;
import solsario.adm.exception.AdmObjectException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.CmdArgDef;

public class SuspendCmd extends RPCExecCmd
{
  public SuspendCmd() throws AttrException
  {
    setAlias("Actionable.Suspend");
    // The argument's class is looked up once, then cached in the static admObjectClass.
    setAttrDef(new CmdArgDef("-CmdArguments.AdmObject", true, admObjectClass == null ? (admObjectClass = classForName("solsario.adm.dimensions.objects.core.AdmObject")) : admObjectClass));
  }

  public void validateAttr(String attrName, AttrDef attrDef, Object attrValue) throws AttrException
  {
    super.validateAttr(attrName, attrDef, attrValue);
    if(attrName.equals("-CmdArguments.AdmObject"))
    {
      // Other AdmObject subtypes fail here, so buildCmd only sees Item or Part during execute.
      if(!(attrValue instanceof Item) && !(attrValue instanceof Part))
        throw new AttrException("Error: Object type is not supported!", attrDef, attrValue);
    }
  }

  public void buildCmd(AdmObject admObj) throws AdmObjectException
  {
    if(admObj instanceof Item)
      _cmdStr = "SI";
    else
    if(admObj instanceof Part)
      _cmdStr = "SPV";
    // The "SI" or "SPV" verb is joined to the escaped spec by one space.
    _cmdStr = _cmdStr + " " + Encoding.escapeDMCLI(admObj.getAdmSpec().getSpec());
  }

  public Object execute() throws DimBaseCmdException, AdmException
  {
    validateAllAttrs();
    AdmObject admObj = (AdmObject)getAttrValue("-CmdArguments.AdmObject");
    buildCmd(admObj);
    return super.execute();
  }

  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch(ClassNotFoundException e)
    {
      // A missing class surfaces as an Error rather than a checked exception.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  static Class admObjectClass;
}
