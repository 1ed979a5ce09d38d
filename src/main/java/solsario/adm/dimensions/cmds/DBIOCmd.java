package solsario.adm.dimensions.cmds;

import solsario.adm.dimensions.dao.AdmDAO;
import solsario.adm.dimensions.objects.Product;
import solsario.adm.dimensions.objects.RoleDefinition;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.Cmd;

/**
 * Base of the commands that work through SQL (DBIO)
 */
public abstract class DBIOCmd extends AdmCmd {

  public DBIOCmd() throws AttrException {
    super();
  }

  /**
   * @return a new object uid, taken on the given DBIO, so inside its transaction
   */
  public static long getNewUid(DBIO ctx) throws AdmException {
    return new AdmDAO(ctx).getNewUid();
  }

  public long getNewUid() throws AdmException {
    return getNewUid(new DBIO());
  }

  /**
   * @return whether the current user has the role PCMS_CONSULTANT in the product
   */
  public boolean hasPcmsConsultantRole(String productName) throws AdmException {
    Cmd cmd = getCmd("Auditable.HasRole", getObject(newAdmBaseId("PCMS_CONSULTANT", RoleDefinition.class)));
    cmd.setAttrValue("-CmdArguments.AdmScopeObject", getObject(newAdmBaseId(productName, Product.class)));
    return ((Boolean)cmd.execute()).booleanValue();
  }
}
