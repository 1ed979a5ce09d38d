package solsario.adm.dimensions.exception;

/**
 * Logging in to the server failed
 */
public class DimLoginException extends DimBaseException {
  public DimLoginException(String msg) {
    super(msg);
  }
}
