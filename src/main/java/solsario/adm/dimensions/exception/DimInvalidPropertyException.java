package solsario.adm.dimensions.exception;

/**
 * A connection property is missing or invalid
 */
public class DimInvalidPropertyException extends DimBaseException {
  public DimInvalidPropertyException(String msg) {
    super(msg);
  }
}
