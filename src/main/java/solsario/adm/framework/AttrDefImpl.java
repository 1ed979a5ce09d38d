package solsario.adm.framework;

import java.util.List;
import java.util.Vector;

/**
 * This class represents the Attribute definition for an object that stores
 * an <code>AttrDef</code> object.  This is the data that describes an object
 * that is supposed to hold an <code>Attr</code> object
 */
public class AttrDefImpl implements AttrDef {
  /**
   * Every constructor starts help and description as empty strings. Default value and class type
   * start as null unless given.
   */
  public AttrDefImpl() {
    setName("");
    setDefaultValue(null);
    setHelpMsg("");
    setDesc("");
    setClassType(null);
  }
  public AttrDefImpl(String name) {
    setName(name);
    setDefaultValue(null);
    setHelpMsg("");
    setDesc("");
    setClassType(null);
  }
  /**
   * A literal null second argument selects this overload over (String, Object), since Class is the
   * more specific type. The default value then stays null.
   */
  public AttrDefImpl(String name, Class classType) {
    setName(name);
    setDefaultValue(null);
    setHelpMsg("");
    setDesc("");
    setClassType(classType);
  }
  public AttrDefImpl(String name, Object defValue) {
    setName(name);
    setDefaultValue(defValue);
    setHelpMsg("");
    setDesc("");
    setClassType(null);
  }
  public AttrDefImpl(String name, Object defValue, Class classType) {
    setName(name);
    setDefaultValue(defValue);
    setHelpMsg("");
    setDesc("");
    setClassType(classType);
  }
  public AttrDefImpl(String name, Object defValue, String helpMsg, String desc) {
    setName(name);
    setDefaultValue(defValue);
    setHelpMsg(helpMsg);
    setDesc(desc);
    setClassType(null);
  }
  /**
   * Likewise, null as second argument picks this overload over the Object form of the
   * four-argument constructor.
   */
  public AttrDefImpl(String name, Class classType, String helpMsg, String desc) {
    setName(name);
    setDefaultValue(null);
    setHelpMsg(helpMsg);
    setDesc(desc);
    setClassType(classType);
  }
  public AttrDefImpl(String name, Object defValue, String helpMsg, String desc, Class classType) {
    setName(name);
    setDefaultValue(defValue);
    setHelpMsg(helpMsg);
    setDesc(desc);
    setClassType(classType);
  }


  /** Name of the attribute */
  private String _name          = null;
  protected void setName(String name){_name=name;}
  public String getName(){return _name;}

  /** Default value of the attribute, but this can be null to imply none */
  private Object _defValue      = null;
  protected void setDefaultValue(Object defValue){_defValue=defValue;}
  public Object getDefaultValue(){return _defValue;}

  /** Class type of this attribute */
  private Class _classType      = null;
  protected void setClassType(Class classType){_classType=classType;}
  public Class getClassType(){return _classType;}

  /** Valid set of Objects that this attribute represents */
  private List _validSet   = null;
  /**
   * The list is kept as given, not copied, so later changes to it show here.
   */
  protected void setValidSet(List validSet){_validSet=validSet;}
  public List getValidSet(){return _validSet;}

  /** Add the given value to the list of valid values for this attribute
   *  @param value The value to add to the list; null is ignored
   */
  public void addValidSetValue(Object value) {
    // Null is ignored, but duplicates are kept.
    if (value == null) { return; }

    if (getValidSet() == null) {
      setValidSet(new Vector());
    }

    getValidSet().add(value);
  }

  /** returns true if the given value is within the list supplied of valid values
   *  @param value The value to check to see if it is valid
   *  @return true if the value is valid, false otherwise
   */
  public boolean doesValidSetContain(Object value) {
    if (value == null) { return false; }

    // No list means no value passes this test. It does not mean any value passes.
    if (getValidSet() == null) {
      // without a list no value is reported as contained
      return false;
    }

    return getValidSet().contains(value);
  }

  /** A short help message for this attributes type to be displayed on demand */
  private String _helpMsg       = null;
  protected void setHelpMsg(String helpMsg){_helpMsg=helpMsg;}
  public String getHelpMsg(){return _helpMsg;}

  /** A medium descriptive paragraph about the Attribute, but usually a sentence or two */
  private String _desc          = null;
  protected void setDesc(String desc){_desc=desc;}
  public String getDesc(){
     return _desc;
  }


  /** Determine a maximum length of the supported value */
  private long _maxLength = (long) -1;
  /**
   * Stays -1 until set.
   */
  public void setMaxLength(long maxLength) { _maxLength = maxLength; }
  public long getMaxLength() { return _maxLength; }

  /** Determine if the attribute is updatable */
  private boolean _isUpdatable = true;
  public void setIsUpdatable(boolean isUpdatable) { _isUpdatable = isUpdatable; }
  public boolean isUpdatable() { return _isUpdatable; }

  /** String representation of this AttrDef
   *  @return Name of this attribute to display to end user
   */
  public String toString() {
    // Null when built with a null name.
    return getName();
  }
}
