package solsario.adm.dimensions.cmds.server;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.objects.BaseDatabase;
import solsario.adm.dimensions.objects.SecurityZone;
import solsario.adm.dimensions.objects.User;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.CmdArgDef;

/**
 * Returns the security zone of the user. No table this API reads keeps zones, so a user's zone is
 * the base database the session works in, named as that database.
 */
public class QuerySecurityZoneCmd extends AdmCmd {

  public QuerySecurityZoneCmd() throws AttrException {
    setAlias("Server.QuerySecurityZone");
    setAttrDef(new CmdArgDef("-CmdArguments.AdmObject", true, AdmObject.class));
  }

  public void validateAttr(String name, AttrDef attrDef, Object attrValue) throws AttrException {
    super.validateAttr(name, attrDef, attrValue);
    if (name.equals("-CmdArguments.AdmObject") && !(attrValue instanceof User)) {
      throw new AttrException("Error: Object type is not supported!", attrDef, attrValue);
    }
  }

  public Object execute() throws AdmException {
    validateAllAttrs();
    return getObject(newAdmBaseId(getCurRootObj(BaseDatabase.class).getId(), SecurityZone.class));
  }
}
