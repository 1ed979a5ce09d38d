package solsario.adm.dimensions.objects.collections;

/**
 * One order of a Filter: an attribute name and flags (1 ascending, 2 descending).
 */
public class FilterOrder {
  private String _attrName;
  private int _flags;

  public FilterOrder(String attrName, int flags) {
    _attrName = attrName;
    _flags = flags;
  }

  public String getAttrName() {
    return _attrName;
  }

  public int getFlags() {
    return _flags;
  }
}
