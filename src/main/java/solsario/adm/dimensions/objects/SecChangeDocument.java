package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.exception.AdmObjectException;

/**
 * A secure change document (the SEC_CM_ tables): a change document of its own class, which
 * TypeUtils maps like ChangeDocument.
 */
public class SecChangeDocument extends ChangeDocument {
  private static final String CLASS_NAME_SHORT = "Secure Change Document";

  public String getShortClassName() {
    return CLASS_NAME_SHORT;
  }

  public SecChangeDocument() {
  }

  public SecChangeDocument(AdmBaseId admBaseId) throws AdmObjectException {
    super(admBaseId);
  }
}
