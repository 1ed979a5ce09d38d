package solsario.adm.dimensions.objects.core;

import java.util.List;

/**
 * Identifies an object by its unique id in the repository.
 */
public class AdmUid extends AdmBaseId {
  private long _uid;

  public AdmUid(long uid, Class objType) {
    super(objType);
    _uid = uid;
  }

  /** A null scope gives no scope ids. */
  public AdmUid(long uid, Class objType, AdmBaseId scope) {
    this(uid, objType);
    if (scope != null)
      add(scope);
  }

  /** The scope ids are copied. */
  public AdmUid(long uid, Class objType, List scopeObjects) {
    this(uid, objType);
    _scopeObjects.addAll(scopeObjects);
  }

  public long getUid() {
    return _uid;
  }

  public String toCloneString() {
    return toCloneString("U", Long.toString(_uid));
  }

  public boolean equals(Object o) {
    return super.equals(o) && _uid == ((AdmUid)o)._uid;
  }

  public int hashCode() {
    return 31 * super.hashCode() + Long.hashCode(_uid);
  }

  /** @return the uid in decimal */
  public String toString() {
    return Long.toString(_uid);
  }
}
