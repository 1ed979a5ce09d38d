package solsario.adm.framework;

import java.util.Locale;

import solsario.adm.i18n.I18n;

/**
 * Exception class to be used for reporting errors from within
 * the Command Argument Definition and Command Argument value system
 */
public class CmdArgException extends AttrException {
  /**
   * Initializes this exception with a default severity level and
   * an empty error message
   */
  public CmdArgException() {
    super();
  }
  /**
   * Initializes this exception with a default error severity level and
   * an error message
   * @param msg Error message
   */
  public CmdArgException(String msg) {
    super(msg);
  }

  CmdArgDef _cmdArgDef = null;
  Object _cmdArgValue = null;
  /**
   * Keeps its own references to the definition and value, typed as CmdArgDef. The other
   * constructors leave both null.
   */
  public CmdArgException(String msg, CmdArgDef cmdArgDef, Object cmdArgValue) {
    super(msg, cmdArgDef, cmdArgValue);
    _cmdArgDef = cmdArgDef;
    _cmdArgValue = cmdArgValue;
  }

  public CmdArgDef getCmdArgDef() { return _cmdArgDef; }
  public Object getCmdArgValue() { return _cmdArgValue; }

  static Class cmdArgExceptionClass;
  public String getLocalizedMessage(Locale locale) {
    // The class is looked up once and cached. The English text is the fallback for key
    // FW_E_CMDARG_EXCEPTION.
    return I18n.getStr(cmdArgExceptionClass==null?(cmdArgExceptionClass = classForName("solsario.adm.framework.CmdArgException")):cmdArgExceptionClass,
                            "FW_E_CMDARG_EXCEPTION", "Framework Command Argument operation failed", locale);
  }

  // Resolves a class by name, turning a missing class into a NoClassDefFoundError
  static Class classForName(String className) {
    try {
      return(Class.forName(className));
    } catch (ClassNotFoundException e) {
      throw(new NoClassDefFoundError(e.getMessage()));
    }
  }
}
