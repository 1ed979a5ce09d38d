package solsario.adm.dimensions.exception;

/**
 * The object is locked
 */
public class DimLockedException extends DimBaseException {
  public DimLockedException(String msg) {
    super(msg);
  }
}
