package solsario.adm.dimensions.exception;

/**
 * The message file could not be found or loaded
 */
public class MessageFileNotFoundException extends DimBaseException {
  public MessageFileNotFoundException(String msg) {
    super(msg);
  }
}
