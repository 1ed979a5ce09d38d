package solsario.adm.exception;

/**
 * Exception raised by the methods of an administered object
 */
public class AdmObjectException extends AdmException {
  public AdmObjectException(String msg) {
    super(msg);
  }
}
