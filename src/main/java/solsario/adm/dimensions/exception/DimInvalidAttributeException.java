package solsario.adm.dimensions.exception;

/**
 * An attribute name or value is invalid
 */
public class DimInvalidAttributeException extends DimBaseException {
  public DimInvalidAttributeException(String msg) {
    super(msg);
  }
}
