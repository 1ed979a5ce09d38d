/*
 * Adds to a complex spec a settable counterpart id, null until setTwin is called; equals and
 * hashCode come from AdmSpec and ignore it.
 */
package solsario.adm.dimensions.objects.core;

import java.util.List;

/**
 * A complex spec that carries the object's uid.
 */
public class AdmComplexSpecTwin extends AdmComplexSpec implements AdmTwin {
  private AdmBaseId _twin = null;

  public AdmComplexSpecTwin(List specComponents, Class objType, List scopeObjects) {
    super(specComponents, objType, scopeObjects);
  }

  public AdmBaseId getTwin() {
    return _twin;
  }

  /**
   * Accepts any AdmBaseId, not only an AdmUid.
   */
  public void setTwin(AdmBaseId twin) {
    _twin = twin;
  }
}
