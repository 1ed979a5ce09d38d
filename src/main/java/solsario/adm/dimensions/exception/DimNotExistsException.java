package solsario.adm.dimensions.exception;

/**
 * The object does not exist
 */
public class DimNotExistsException extends DimBaseException {
  public DimNotExistsException(String msg) {
    super(msg);
  }
}
