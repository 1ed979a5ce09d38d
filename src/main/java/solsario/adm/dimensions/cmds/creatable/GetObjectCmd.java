package solsario.adm.dimensions.cmds.creatable;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.CmdArgDef;

/**
 * Answers Creatable.GetObject: the object of the id's class for -CmdArguments.AdmBaseId. Nothing
 * is queried; the object reads its attributes when asked.
 */
public class GetObjectCmd extends AdmCmd {
  static Class admBaseIdClass;

  public GetObjectCmd() throws AttrException {
    setAlias("Creatable.GetObject");
    setAttrDef(new CmdArgDef("-CmdArguments.AdmBaseId", true, admBaseIdClass == null ? admBaseIdClass = classForName("solsario.adm.dimensions.objects.core.AdmBaseId") : admBaseIdClass));
  }

  /**
   * @return the AdmObject
   */
  public Object execute() throws AdmException {
    validateAllAttrs();
    return getObject((AdmBaseId)getAttrValue("-CmdArguments.AdmBaseId"));
  }

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
