package solsario.adm.dimensions.cmds.helper;

import solsario.adm.dimensions.exception.AuthPointInfoFailedException;
import solsario.adm.dimensions.exception.AuthPointInfoRequiredException;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.system.AuthPointInfo;
import solsario.adm.dimensions.system.PasswordAuthPointParam;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.Cmd;

/**
 * Sensitive lifecycle states and attributes: changing them, or changing whether they are
 * sensitive, needs the user's password.
 */
public class SensitivityHelper {

  public static boolean isLifecycleStateSensitive(String lifecycleId, String state) throws AdmException {
    DBIO query = new DBIO(1610);
    query.bindInput(lifecycleId);
    query.bindInput(state);
    query.readStart();
    boolean ret = false;
    if (query.read()) {
      String sensitive = query.getString(1);
      ret = sensitive != null && sensitive.startsWith("Y");
    }
    query.close();
    return ret;
  }

  /** @param newFlag the sensitivity asked for */
  public static boolean hasLifecycleStateSensitivityChanged(Boolean newFlag, String lifecycleId, String state) throws AdmException {
    return newFlag.booleanValue() != isLifecycleStateSensitive(lifecycleId, state);
  }

  public static boolean doesLifecycleHaveSensitiveStates(String lifecycleId) throws AdmException {
    return exists(new DBIO("SELECT NULL FROM lc_state_info WHERE lifecycle_id=:I1 AND sensitive='Y'"),
      new Object[] {lifecycleId});
  }

  public static boolean isAttributeSensitive(int attrNo, long typeUid) throws AdmException {
    return exists(new DBIO("SELECT NULL FROM user_obj_attributes WHERE attr_no=:I1 AND type_uid=:I2 AND sensitive='Y'"),
      new Object[] {new Integer(attrNo), new Long(typeUid)});
  }

  /** @param newFlag the sensitivity asked for */
  public static boolean hasAttributeSensitivityChanged(boolean newFlag, int attrNo, long typeUid) throws AdmException {
    return newFlag != isAttributeSensitive(attrNo, typeUid);
  }

  public static boolean doesTypeHaveSensitiveAttributes(long typeUid) throws AdmException {
    return exists(new DBIO("SELECT NULL FROM user_obj_attributes WHERE type_uid=:I1 AND sensitive='Y'"),
      new Object[] {new Long(typeUid)});
  }

  /**
   * Checks that the command carries the password for the operation in its
   * -CmdArguments.auth_point_info. Only the server can verify a password; here one that is
   * missing is asked for, and an empty one is refused.
   * @exception AuthPointInfoRequiredException no password given
   * @exception AuthPointInfoFailedException an empty password
   */
  public static void getAuthentication(Cmd cmd, PasswordAuthPointParam param) throws AdmException {
    AuthPointInfo authPointInfo = (AuthPointInfo)cmd.getAttrValue("-CmdArguments.auth_point_info");
    if (authPointInfo == null) {
      throw new AuthPointInfoRequiredException("Error: a password is required to " + param.getOperation().toLowerCase()
        + " sensitive data (-CmdArguments.auth_point_info).");
    }
    Object password = authPointInfo.getData();
    if (password == null || password.toString().length() == 0) {
      throw new AuthPointInfoFailedException("Error: the password given to " + param.getOperation().toLowerCase()
        + " sensitive data is empty.");
    }
  }

  private static boolean exists(DBIO query, Object[] inputs) throws AdmException {
    for (int i = 0; i < inputs.length; i++) {
      query.bindInput(inputs[i]);
    }
    query.readStart();
    boolean ret = query.read();
    query.close();
    return ret;
  }
}
