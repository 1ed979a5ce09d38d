package solsario.adm.framework;

/**
 * Exception raised by a service when it is placed in its container
 */
public class ServiceException extends FrameworkBaseException {
  public ServiceException(String msg) {
    super(msg);
  }
}
