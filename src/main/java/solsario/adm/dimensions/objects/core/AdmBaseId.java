package solsario.adm.dimensions.objects.core;

import java.util.List;
import java.util.Objects;
import java.util.Vector;

/**
 * Base identifier of an administered object: the object type and an ordered list of scope ids
 * (for example the life cycle of a state, or the parent and child of a relationship).
 * Ids are values: two ids are equal when they are of the same kind (spec, uid or plain), have the
 * same object type, the same value and equal scope ids.
 */
public class AdmBaseId {
  /** the object type */
  protected Class _objType = null;
  /** the scope ids (AdmBaseId), never null */
  protected List _scopeObjects = new Vector();

  public AdmBaseId(Class objType) {
    _objType = objType;
  }

  public Class getObjType() {
    return _objType;
  }

  public void setObjType(Class objType) {
    _objType = objType;
  }

  /** @return the scope ids; changes to this list change the id */
  public List getScopeObjects() {
    return _scopeObjects;
  }

  /** @return the first (primary) scope id, or null when there is none */
  public AdmBaseId getScope() {
    if (_scopeObjects.isEmpty())
      return null;
    return (AdmBaseId)_scopeObjects.get(0);
  }

  /** Appends a scope id. */
  public void add(AdmBaseId scope) {
    _scopeObjects.add(scope);
  }

  /** @return scope id i */
  public Object get(int i) {
    return _scopeObjects.get(i);
  }

  /**
   * @return a string key for this id: equal ids give equal strings (kind, type, value and the
   *     scope ids' keys)
   */
  public String toCloneString() {
    return toCloneString("B", "");
  }

  protected String toCloneString(String kind, String value) {
    StringBuffer sb = new StringBuffer(kind);
    sb.append(':').append(_objType == null ? "" : _objType.getName());
    sb.append(':').append(value).append('[');
    for (int i = 0; i < _scopeObjects.size(); i++) {
      if (i > 0)
        sb.append(',');
      sb.append(((AdmBaseId)_scopeObjects.get(i)).toCloneString());
    }
    return sb.append(']').toString();
  }

  /** Same kind, type and scope ids; subclasses compare their value too. */
  public boolean equals(Object o) {
    if (!(o instanceof AdmBaseId))
      return false;
    if ((o instanceof AdmSpec) != (this instanceof AdmSpec) || (o instanceof AdmUid) != (this instanceof AdmUid))
      return false;
    AdmBaseId other = (AdmBaseId)o;
    return _objType == other._objType && _scopeObjects.equals(other._scopeObjects);
  }

  public int hashCode() {
    return 31 * Objects.hashCode(_objType) + _scopeObjects.hashCode();
  }
}
