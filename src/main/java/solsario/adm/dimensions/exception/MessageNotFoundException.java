package solsario.adm.dimensions.exception;

/**
 * A numbered message is not in the message file
 */
public class MessageNotFoundException extends DimBaseException {
  public MessageNotFoundException(String msg) {
    super(msg);
  }
}
