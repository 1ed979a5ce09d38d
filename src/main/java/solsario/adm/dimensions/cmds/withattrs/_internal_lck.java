/*
 * Locks or unlocks a work set by building a UWA command line from the work set's spec. It stores
 * that line in the inherited _cmdStr and leaves running it to RPCExecCmd.execute. validateAttr
 * limits the object to WorkSet, and locked chooses between /LOCK and /NOLOCK.
 */
package solsario.adm.dimensions.cmds.withattrs;

import solsario.adm.dimensions.cmds.RPCExecCmd;
import solsario.adm.dimensions.exception.DimBaseCmdException;
import solsario.adm.dimensions.objects.WorkSet;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.util.Encoding;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.CmdArgDef;

/**
 * Locks or unlocks a work set: UWA <spec> /LOCK or /NOLOCK.
 */
public class _internal_lck extends RPCExecCmd {

  public _internal_lck() throws AttrException {
    super();
    setAlias("_internal_lck");
    setAttrDef(new CmdArgDef("-CmdArguments.AdmObject", true, (admObjectClass == null ? (admObjectClass = classForName("solsario.adm.dimensions.objects.core.AdmObject")) : admObjectClass)));
    // locked is mandatory and has no default, so the caller must always choose.
    setAttrDef(new CmdArgDef("-AdmAttrNames.locked", true, (booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass)));
  }

  public void validateAttr(String name, AttrDef attrDef, Object attrValue) throws AttrException {
    super.validateAttr(name, attrDef, attrValue);
    // Null fails instanceof, so a missing object is rejected here too.
    if (name.equals("-CmdArguments.AdmObject") && !(attrValue instanceof WorkSet)) {
      throw new AttrException("Error: Object type is not supported!", attrDef, attrValue);
    }
  }

  public Object execute() throws DimBaseCmdException, AdmException {
    validateAllAttrs();
    AdmObject admObj = (AdmObject)getAttrValue("-CmdArguments.AdmObject");
    boolean locked = ((Boolean)getAttrValue("-AdmAttrNames.locked")).booleanValue();
    // The spec is escaped with Encoding.escapeDMCLI before it goes into the command. Example:
    // locked true gives "UWA " plus the escaped spec plus " /LOCK".
    _cmdStr = "UWA " + Encoding.escapeDMCLI(admObj.getAdmSpec().getSpec()) + (locked ? " /LOCK" : " /NOLOCK");
    // _cmdStr must be set before this call, since the superclass executes that string.
    return super.execute();
  }

  static Class admObjectClass;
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
