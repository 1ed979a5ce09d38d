package solsario.adm.dimensions.objects.core;

/**
 * A uid that carries the object's spec.
 */
public class AdmUidTwin extends AdmUid implements AdmTwin {
  private AdmSpec _twin = null;

  public AdmUidTwin(long uid, Class objType, AdmBaseId scope) {
    super(uid, objType, scope);
  }

  public AdmBaseId getTwin() {
    return _twin;
  }

  /** null clears the link */
  public void setTwin(AdmSpec twin) {
    _twin = twin;
  }
}
