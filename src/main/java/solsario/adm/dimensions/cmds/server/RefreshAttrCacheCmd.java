package solsario.adm.dimensions.cmds.server;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.objects.Type;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.CmdArgDef;

/**
 * Refreshes the attribute definitions held for a type after they were changed. This API keeps no
 * copy of them (each query reads them from the database) and the client library has no call for
 * the server's own, so there is nothing to do here once the arguments are valid.
 */
public class RefreshAttrCacheCmd extends AdmCmd {

  public RefreshAttrCacheCmd() throws AttrException {
    setAlias("Server.RefreshAttrCache");
    setAttrDef(new CmdArgDef("-CmdArguments.AdmObject", true, AdmObject.class));
  }

  public void validateAttr(String name, AttrDef attrDef, Object attrValue) throws AttrException {
    super.validateAttr(name, attrDef, attrValue);
    if (name.equals("-CmdArguments.AdmObject") && !(attrValue instanceof Type)) {
      throw new AttrException("Error: Object type is not supported!", attrDef, attrValue);
    }
  }

  public Object execute() throws AdmException {
    validateAllAttrs();
    return null;
  }
}
