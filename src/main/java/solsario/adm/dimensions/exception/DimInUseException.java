package solsario.adm.dimensions.exception;

/**
 * The object is in use and cannot be changed or deleted
 */
public class DimInUseException extends DimBaseException {
  public DimInUseException(String msg) {
    super(msg);
  }
}
