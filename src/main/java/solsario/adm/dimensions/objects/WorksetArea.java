package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

/**
 * The deployment area of a work set. Its spec is the work set's, PRODUCT:ID, so
 * DeploymentViewContext can look the work set up by it.
 */
public class WorksetArea extends AdmUidObjectImpl {
  private static final String CLASS_NAME_SHORT = "Work Set Area";

  public String getShortClassName() {
    return CLASS_NAME_SHORT;
  }

  public WorksetArea() {
  }

  public WorksetArea(AdmBaseId admBaseId) throws AdmObjectException {
    super(admBaseId);
  }

  /** Stores the spec and takes product_name and id from it. */
  public void setAdmSpec(AdmSpec admSpec) throws AdmObjectException {
    super.setAdmSpec(admSpec);
    if (admSpec == null) {
      Debug.println("WorksetArea.setAdmSpec(admSpec == null)");
      throw new AdmObjectException("Invalid specification parameter!");
    }
    parseSpec(admSpec.getSpec(), this, true, true, false, false, false);
  }

  /** The spec rebuilt as product_name:id. */
  public AdmSpec getAdmSpec() throws AdmObjectException {
    super.getAdmSpec();
    _admSpec.setSpec(getAttrValue("-AdmAttrNames.product_name") + ":" + getAttrValue("-AdmAttrNames.id"));
    _admSpec.setObjType(getClass());
    return _admSpec;
  }
}
