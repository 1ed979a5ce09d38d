package solsario.adm.framework;

import solsario.adm.exception.AdmException;

/**
 * Base of the exceptions raised by the framework
 */
public class FrameworkBaseException extends AdmException {
  public FrameworkBaseException() {
    super((String)null);
  }
  public FrameworkBaseException(String msg) {
    super(msg);
  }
}
