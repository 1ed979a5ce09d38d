package solsario.adm.dimensions.exception;

/**
 * The connection to the server failed; wraps the I/O error
 */
public class DimConnectionException extends DimBaseException {
  public DimConnectionException(Throwable cause) {
    super(cause);
  }
}
