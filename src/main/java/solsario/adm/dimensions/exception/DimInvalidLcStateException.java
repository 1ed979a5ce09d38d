package solsario.adm.dimensions.exception;

/**
 * A lifecycle state is invalid
 */
public class DimInvalidLcStateException extends DimBaseException {
  public DimInvalidLcStateException(String msg) {
    super(msg);
  }
}
