package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

/**
 * A scheduled job, identified by its id; its commands and history (ScheduledJobCommand,
 * ScheduledJobHistory) are built from specs of this type.
 */
public class ScheduledJob extends AdmUidObjectImpl {
  private static final String CLASS_NAME_SHORT = "Scheduled Job";

  public String getShortClassName() {
    return CLASS_NAME_SHORT;
  }

  public ScheduledJob() {
  }

  public ScheduledJob(AdmBaseId admBaseId) throws AdmObjectException {
    super(admBaseId);
  }

  /** Stores the spec and takes the id from it. */
  public void setAdmSpec(AdmSpec admSpec) throws AdmObjectException {
    super.setAdmSpec(admSpec);
    if (admSpec == null) {
      Debug.println("ScheduledJob.setAdmSpec(admSpec == null)");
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
