package solsario.adm.dimensions.exception;

/**
 * A rule is invalid
 */
public class DimInvalidRuleException extends DimBaseException {
  public DimInvalidRuleException(String msg) {
    super(msg);
  }
}
