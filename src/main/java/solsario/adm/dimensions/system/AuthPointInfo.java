package solsario.adm.dimensions.system;

/**
 * What a user gives to pass an authentication point of the server
 */
public interface AuthPointInfo {
  public Object getData();
}
