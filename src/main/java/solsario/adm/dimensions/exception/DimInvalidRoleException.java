package solsario.adm.dimensions.exception;

/**
 * A role is invalid
 */
public class DimInvalidRoleException extends DimBaseException {
  public DimInvalidRoleException(String msg) {
    super(msg);
  }
}
