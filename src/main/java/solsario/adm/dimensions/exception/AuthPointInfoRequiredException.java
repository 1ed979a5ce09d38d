package solsario.adm.dimensions.exception;

/**
 * The server asks for authentication (an auth point) before it runs a command
 */
public class AuthPointInfoRequiredException extends DimBaseException {
  public AuthPointInfoRequiredException(String msg) {
    super(msg);
  }
}
