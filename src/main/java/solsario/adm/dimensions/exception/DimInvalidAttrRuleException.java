package solsario.adm.dimensions.exception;

/**
 * An attribute update rule is invalid
 */
public class DimInvalidAttrRuleException extends DimBaseException {
  public DimInvalidAttrRuleException(String msg) {
    super(msg);
  }
}
