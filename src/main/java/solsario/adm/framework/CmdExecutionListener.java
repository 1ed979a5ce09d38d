package solsario.adm.framework;

/**
 * Told of the state changes of an executing command; the answer is a status (-2 and 2 decide
 * for all listeners)
 */
public interface CmdExecutionListener {
  public int cmdExecutionEvent(Object source, Cmd cmd, Object userData, int status);
}
