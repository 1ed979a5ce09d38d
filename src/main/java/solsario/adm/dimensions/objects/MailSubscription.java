/*
 * Defines a uid-based subscription object that parses its specification through the inherited
 * parseSpec and reports "M" as its short class name.
 */
package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.exception.AdmObjectException;

/**
 * This class extends the AdmUidObjectImpl class for a MailSubscription object.
 */
public class MailSubscription extends AdmUidObjectImpl
{

  private static final String CLASS_NAME_SHORT = "M";
  public String getShortClassName()
  {
      return CLASS_NAME_SHORT;
  }

  public MailSubscription()
  {
    super();
  }

  public MailSubscription( AdmBaseId id ) throws AdmObjectException
  {
    super(id);
  }

  public MailSubscription( AdmSpec spec ) throws AdmObjectException
  {
    super(spec);
  }

  public MailSubscription( AdmUid uid ) throws AdmObjectException
  {
    super(uid);
  }

  public void setAdmSpec( AdmSpec spec ) throws AdmObjectException
  {
    // do minimum work done by superclass
    super.setAdmSpec(spec);

    // The superclass call runs before this check, so a null spec reaches super.setAdmSpec first
    // and is only rejected here afterwards.
    if (spec == null)
      throw new AdmObjectException("Invalid specification parameter!");

    // Parsing goes through the shared parseSpec with the same flags as MailNotificationRule.
    parseSpec(spec.getSpec(), this, false, true, false, false, false);
  }
}
