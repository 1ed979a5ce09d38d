package solsario.adm.dimensions.exception;

/**
 * A mandatory attribute is missing
 */
public class DimMandatoryAttributeException extends DimBaseException {
  public DimMandatoryAttributeException(String msg) {
    super(msg);
  }
}
