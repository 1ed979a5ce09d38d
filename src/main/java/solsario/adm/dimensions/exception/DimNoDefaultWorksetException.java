package solsario.adm.dimensions.exception;

/**
 * The user has no default work set
 */
public class DimNoDefaultWorksetException extends DimBaseException {
  public DimNoDefaultWorksetException(String msg) {
    super(msg);
  }
}
