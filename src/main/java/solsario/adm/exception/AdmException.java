package solsario.adm.exception;

import java.util.Locale;

import solsario.adm.i18n.I18n;
import solsario.adm.i18n.LocalizedMessage;

/**
 * General ADM Exception
 */
public class AdmException extends Exception implements LocalizedMessage {
  /**
   * Severity error state
   */
  public static final int ERROR = -1;
  /**
   * Severity error state
   */
  public static final int WARNING = 1;
  /**
   * Severity error state
   */
  public static final int INFO = 0;

  // The error state/severity
  private int m_errorState;

  /**
   * remember wrapped exception cause
   */
  private Throwable cause = null;

  /**
   * Wrapping constructor: the message is the cause's toString, or null for a null cause. The
   * severity stays 0, the value of INFO, not ERROR.
   */
  public AdmException(Throwable cause) {
    super(cause==null?null:cause.toString());
    // This goes through the override below, so the cause lands in this class's own field. A null
    // cause leaves it settable again.
    initCause( cause );
  }

  /**
   * Initializes this exception with a default severity and message
   * @param msg Message to use when this exception is printed or
   * displayed in a console.
   */
  public AdmException(String msg) {
    // A plain message constructor defaults to ERROR severity.
    this(msg, ERROR);
  }

  protected AdmException(String msg, int errorState) {
    super(msg);
    m_errorState = errorState;
  }

  static Class admExceptionClass;
  public String getLocalizedMessage(Locale locale) {
    // The class is looked up once and cached. The English text is the fallback for key
    // ADM_EXCEPTION.
    return I18n.getStr(admExceptionClass==null?(admExceptionClass = classForName("solsario.adm.exception.AdmException")):admExceptionClass, "ADM_EXCEPTION", "Error when invoking a Dimensions object method!", locale);
  }

  public int getErrorState() {
    return m_errorState;
  }
  public void setErrorState(int errorState) {
    m_errorState = errorState;
  }

  /**
   * This method initialises the remembered exception cause.
   * The method will throw an exception if the cause parameter is
   * a self reference and it will throw an exception if
   * the cause has already been set.
   * @param _cause remembered Throwable exception cause
   * @return initialized AdmException
   * @see java.lang.Throwable#initCause(java.lang.Throwable)
   */
  public Throwable initCause(Throwable _cause) {
    // An exception may not be its own cause.
    if (_cause == this) {
      throw new IllegalArgumentException();
    }
    // Once a non-null cause is set, any further call fails, even with the same value.
    if (cause != null) {
      throw new IllegalStateException();
    }
    cause = _cause;
    return this;
  }

  /**
   * return remembered wrapped exception cause
   * @return cause remembered Throwable exception cause
   */
  public Throwable getCause() {
    // Returns this class's field, so Throwable's own cause is never consulted here.
    return cause;
  }

  // Resolves a class by name, turning a missing class into a NoClassDefFoundError
  static Class classForName(String className) {
    try {
      return (Class.forName(className));
    } catch (ClassNotFoundException e) {
      throw(new NoClassDefFoundError(e.getMessage()));
    }
  }
}
