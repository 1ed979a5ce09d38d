package solsario.adm.dimensions.cmds;

/**
 * The result of a command that creates, updates or relates objects: a message, and user data
 * such as the base id of the object made
 */
public class AdmResult {
  private String _message;
  private Object _userData = null;

  public AdmResult(String message) { _message = message; }
  public AdmResult(String message, Object userData) {
    _message = message;
    _userData = userData;
  }

  public String getMessage() { return _message; }
  public Object getUserData() { return _userData; }
  public void setUserData(Object userData) { _userData = userData; }

  public String toString() { return _message; }
}
