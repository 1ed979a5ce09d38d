/*
 * A spec with a settable uid counterpart, null until setTwin is called; equals and hashCode from
 * AdmSpec ignore it.
 */
package solsario.adm.dimensions.objects.core;

/**
 * A spec that carries the object's uid.
 */
public class AdmSpecTwin extends AdmSpec implements AdmTwin {
  private AdmUid _twin = null;

  public AdmSpecTwin(String spec, Class objType, AdmBaseId scope) {
    super(spec, objType, scope);
  }

  public AdmBaseId getTwin() {
    return _twin;
  }

  public void setTwin(AdmUid twin) {
    _twin = twin;
  }
}
