package solsario.adm.dimensions.exception;

import solsario.adm.exception.AdmException;

/**
 * Base of the exceptions raised by the dimensions layer (commands, DBIO, session)
 */
public class DimBaseException extends AdmException {
  public DimBaseException(String msg) {
    super(msg);
  }

  /**
   * Wraps a cause, as AdmException(Throwable) does
   */
  public DimBaseException(Throwable cause) {
    super(cause);
  }
}
