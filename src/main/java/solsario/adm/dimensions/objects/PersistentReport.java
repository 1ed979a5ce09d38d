package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.exception.AdmObjectException;

/**
 * A saved report, addressed by its uid; a MultiView links to the reports it shows (link class
 * 400). Its attribute report_public is "Y" for a public report.
 */
public class PersistentReport extends AdmUidObjectImpl {
  private static final String CLASS_NAME_SHORT = "Persistent Report";

  public String getShortClassName() {
    return CLASS_NAME_SHORT;
  }

  public PersistentReport() {
  }

  public PersistentReport(AdmBaseId admBaseId) throws AdmObjectException {
    super(admBaseId);
  }
}
