package solsario.adm.dimensions.objects.core;

import solsario.adm.exception.AdmObjectException;

/**
 * An administered object that also has a unique id in the repository.
 * Implemented by solsario.adm.dimensions.objects.AdmUidObjectImpl.
 */
public interface AdmUidObject extends AdmObject {
  public AdmUid getAdmUid() throws AdmObjectException;
  public long getUid() throws AdmObjectException;
}
