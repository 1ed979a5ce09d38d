/*
 * Carries one message from MsgProcessor.log to every registered MsgListener: a type number, an
 * optional text, an optional throwable and a call-stack flag, all fixed at construction, with the
 * processor itself as the event source.
 */
package solsario.adm.i18n;

import java.util.EventObject;

/**
 * A message sent through the MsgProcessor to its listeners
 */
public class MsgEvent extends EventObject {
  /** message types, as MsgProcessor.log takes them */
  public static final int ERROR = 1;
  public static final int INFO = 2;
  public static final int DEBUG = 3;
  public static final int WARNING = 4;

  private int _type;
  private String _additionalMessage;
  private Throwable _exception;
  private boolean _displayCallStack;

  public MsgEvent(Object source, int type, String additionalMessage, Throwable exception, boolean displayCallStack) {
    super(source);
    _type = type;
    _additionalMessage = additionalMessage;
    _exception = exception;
    _displayCallStack = displayCallStack;
  }

  public int getMessageType() { return _type; }
  public String getAdditionalMessage() { return _additionalMessage; }
  public Throwable getException() { return _exception; }
  public boolean getDisplayCallStack() { return _displayCallStack; }

  /**
   * Any type outside the four constants, such as 0 or 5, is described as "Message" and is not
   * rejected.
   */
  public String getMessageTypeDescription() {
    switch (_type) {
      case ERROR:   return "Error";
      case INFO:    return "Info";
      case DEBUG:   return "Debug";
      case WARNING: return "Warning";
      default:      return "Message";
    }
  }
}
