package solsario.adm.dimensions.exception;

/**
 * The connection to the database could not be made
 */
public class DimDatabaseConnectException extends DimBaseException {
  public DimDatabaseConnectException(String msg) {
    super(msg);
  }
}
