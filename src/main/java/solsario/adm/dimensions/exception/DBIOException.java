package solsario.adm.dimensions.exception;

/**
 * A database read or write through DBIO failed
 */
public class DBIOException extends DimBaseException {
  public DBIOException(String msg) {
    super(msg);
  }
}
