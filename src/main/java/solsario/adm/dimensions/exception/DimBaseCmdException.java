/*
 * Signals that a command failed, carrying only a message.
 */
package solsario.adm.dimensions.exception;

/**
 * A command failed
 */
public class DimBaseCmdException extends DimBaseException {
  public DimBaseCmdException(String msg) {
    super(msg);
  }
}
