package solsario.adm.framework;

/**
 * Definition of a command argument: an attribute definition that may be mandatory
 */
public class CmdArgDef extends AttrDefImpl {
  /** true if the argument must be given */
  private boolean _mandatory = false;

  public CmdArgDef() { }
  public CmdArgDef(String name, boolean mandatory) {
    super(name);
    _mandatory = mandatory;
  }
  public CmdArgDef(String name, boolean mandatory, Class classType) {
    super(name, classType);
    _mandatory = mandatory;
  }
  public CmdArgDef(String name, boolean mandatory, Object defValue, Class classType) {
    super(name, defValue, classType);
    _mandatory = mandatory;
  }

  public boolean isMandatory() { return _mandatory; }
}
