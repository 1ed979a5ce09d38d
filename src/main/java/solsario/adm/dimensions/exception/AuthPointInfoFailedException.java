package solsario.adm.dimensions.exception;

/**
 * The authentication given for a command was refused by the server
 */
public class AuthPointInfoFailedException extends DimBaseException {
  public AuthPointInfoFailedException(String msg) {
    super(msg);
  }
}
