package solsario.adm.framework;

/**
 * Exception raised when an attribute or its definition is not valid
 */
public class AttrException extends FrameworkBaseException {
  private AttrDef _attrDef = null;
  private Object _attrValue = null;

  public AttrException() {
    super();
  }
  public AttrException(String msg) {
    super(msg);
  }
  public AttrException(String msg, AttrDef attrDef, Object attrValue) {
    super(msg);
    _attrDef = attrDef;
    _attrValue = attrValue;
  }

  public AttrDef getAttrDef() { return _attrDef; }
  public Object getAttrValue() { return _attrValue; }
}
