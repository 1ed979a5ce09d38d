package solsario.adm.i18n;

/**
 * Receives the messages sent through the MsgProcessor
 */
public interface MsgListener {
  public void message(MsgEvent msgEvent);
}
