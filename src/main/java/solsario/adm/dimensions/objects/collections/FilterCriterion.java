package solsario.adm.dimensions.objects.collections;

/**
 * One criterion of a Filter: an attribute name, the value to match and flags.
 */
public class FilterCriterion {
  private String _attrName;
  private Object _value;
  private int _flags;

  /** A plain match: flags 8, as FilterImpl.add(key, value) uses. */
  public FilterCriterion(String attrName, Object value) {
    this(attrName, value, 8);
  }

  public FilterCriterion(String attrName, Object value, int flags) {
    _attrName = attrName;
    _value = value;
    _flags = flags;
  }

  public String getAttrName() {
    return _attrName;
  }

  public Object getValue() {
    return _value;
  }

  public int getFlags() {
    return _flags;
  }
}
