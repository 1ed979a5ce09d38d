package solsario.adm.dimensions.exception;

/**
 * The user is not known or not valid
 */
public class DimInvalidUserException extends DimBaseException {
  public DimInvalidUserException(String msg) {
    super(msg);
  }
}
