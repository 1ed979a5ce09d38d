package solsario.adm.dimensions.system;

/**
 * A password given to pass an authentication point
 */
public class PasswordAuthPointInfo implements AuthPointInfo {
  private String _password;

  public PasswordAuthPointInfo(String password) { _password = password; }

  /** @return the password */
  public Object getData() { return _password; }
}
