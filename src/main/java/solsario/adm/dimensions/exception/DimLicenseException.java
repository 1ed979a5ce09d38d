package solsario.adm.dimensions.exception;

/**
 * The server returned no licence, or not one of the required type
 */
public class DimLicenseException extends DimBaseException {
  public DimLicenseException(String msg) {
    super(msg);
  }
}
