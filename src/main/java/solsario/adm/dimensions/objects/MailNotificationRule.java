/*
 * Defines a uid-based object whose specification string is handed to the inherited parseSpec, and
 * which reports "M" as its short class name.
 */
package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.exception.AdmObjectException;

/**
 * This class extends the AdmUidObjectImpl class for a MailNotificationRule object.
 */
public class MailNotificationRule extends AdmUidObjectImpl
{

  /**
   * MailSubscription uses the same short name "M", so this name alone does not tell the two apart.
   */
  private static final String CLASS_NAME_SHORT = "M";
  public String getShortClassName()
  {
      return CLASS_NAME_SHORT;
  }

  public MailNotificationRule()
  {
    super();
  }

  public MailNotificationRule( AdmBaseId id ) throws AdmObjectException
  {
    super(id);
  }

  public MailNotificationRule( AdmSpec spec ) throws AdmObjectException
  {
    super(spec);
  }

  public MailNotificationRule( AdmUid uid ) throws AdmObjectException
  {
    super(uid);
  }

  public void setAdmSpec( AdmSpec spec ) throws AdmObjectException
  {
    // do minimum work done by superclass
    super.setAdmSpec(spec);

    if (spec == null)
      throw new AdmObjectException("Invalid specification parameter!");

    // Uses the same flag pattern as MailSubscription, with only the second flag true.
    parseSpec(spec.getSpec(), this, false, true, false, false, false);
  }
}
