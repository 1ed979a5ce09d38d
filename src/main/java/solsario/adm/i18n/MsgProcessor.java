package solsario.adm.i18n;

import java.util.List;
import java.util.Vector;

/**
 * The singleton that hands messages to the registered MsgListeners
 */
public class MsgProcessor {
  private static MsgProcessor c_msgProcessor = new MsgProcessor();

  private List _listeners = new Vector();

  public static MsgProcessor getMsgProcessor() { return c_msgProcessor; }

  public void addMsgListener(MsgListener l) {
    if (l != null && ! _listeners.contains(l)) { _listeners.add(l); }
  }
  public void removeMsgListener(MsgListener l) { _listeners.remove(l); }

  /**
   * Send a message of the given type (MsgEvent.ERROR, INFO, DEBUG, WARNING)
   */
  public void log(String msg, int type) {
    fire(new MsgEvent(this, type, msg, null, false));
  }

  /**
   * Send an exception with an optional text
   */
  public void log(String msg, Throwable ex, int type, boolean displayCallStack) {
    fire(new MsgEvent(this, type, msg, ex, displayCallStack));
  }

  protected void fire(MsgEvent event) {
    Object[] listeners = _listeners.toArray();
    for (int i = 0; i < listeners.length; i++) {
      ((MsgListener)listeners[i]).message(event);
    }
  }
}
