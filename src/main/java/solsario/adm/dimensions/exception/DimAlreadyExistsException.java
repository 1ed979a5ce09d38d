package solsario.adm.dimensions.exception;

/**
 * The object to create already exists
 */
public class DimAlreadyExistsException extends DimBaseException {
  public DimAlreadyExistsException(String msg) {
    super(msg);
  }
}
