/*
 * Signals an inconsistent lifecycle, described only by the message text.
 */
package solsario.adm.dimensions.exception;

/**
 * The lifecycle is inconsistent
 */
public class DimLcInconsistentLifecycleException extends DimBaseException {
  public DimLcInconsistentLifecycleException(String msg) {
    super(msg);
  }
}
