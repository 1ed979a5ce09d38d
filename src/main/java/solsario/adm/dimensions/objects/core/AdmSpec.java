package solsario.adm.dimensions.objects.core;

import java.util.List;
import java.util.Objects;

/**
 * Identifies an object by its specification text.
 */
public class AdmSpec extends AdmBaseId {
  private String _spec = null;

  public AdmSpec(String spec, Class objType) {
    super(objType);
    _spec = spec;
  }

  /** A null scope gives no scope ids. */
  public AdmSpec(String spec, Class objType, AdmBaseId scope) {
    this(spec, objType);
    if (scope != null)
      add(scope);
  }

  /** The scope ids are copied. */
  public AdmSpec(String spec, Class objType, List scopeObjects) {
    this(spec, objType);
    _scopeObjects.addAll(scopeObjects);
  }

  public String getSpec() {
    return _spec;
  }

  public void setSpec(String spec) {
    _spec = spec;
  }

  public String toCloneString() {
    return toCloneString("S", _spec);
  }

  public boolean equals(Object o) {
    return super.equals(o) && Objects.equals(_spec, ((AdmSpec)o)._spec);
  }

  public int hashCode() {
    return 31 * super.hashCode() + Objects.hashCode(_spec);
  }

  /** @return the spec text */
  public String toString() {
    return getSpec();
  }
}
