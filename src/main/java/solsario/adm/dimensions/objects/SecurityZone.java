package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

/**
 * The security zone of the session, identified by its id; a root object of the session
 * (BaseSession queries it with Server.QuerySecurityZone).
 */
public class SecurityZone extends AdmObjectImpl {
  private static final String CLASS_NAME_SHORT = "Security Zone";

  public String getShortClassName() {
    return CLASS_NAME_SHORT;
  }

  public SecurityZone() {
  }

  public SecurityZone(AdmBaseId admBaseId) throws AdmObjectException {
    super(admBaseId);
  }

  /** Stores the spec and takes the id from it. */
  public void setAdmSpec(AdmSpec admSpec) throws AdmObjectException {
    super.setAdmSpec(admSpec);
    if (admSpec == null) {
      Debug.println("SecurityZone.setAdmSpec(admSpec == null)");
      throw new AdmObjectException("Invalid specification parameter!");
    }
    parseSpec(admSpec.getSpec(), this, false, true, false, false, false);
  }

  /** The spec rebuilt from the id attribute. */
  public AdmSpec getAdmSpec() throws AdmObjectException {
    super.getAdmSpec();
    _admSpec.setSpec((String)getAttrValue("-AdmAttrNames.id"));
    _admSpec.setObjType(getClass());
    return _admSpec;
  }
}
