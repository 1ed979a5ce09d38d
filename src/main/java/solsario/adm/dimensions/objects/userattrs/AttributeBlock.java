package solsario.adm.dimensions.objects.userattrs;

import solsario.adm.dimensions.objects.AdmUidObjectImpl;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

/**
 * A block of user-defined attributes of a type, identified by PRODUCT:BLOCK. Its attributes are
 * attrblock_prompt, attrblock_append_only and attrblock_attr_map (column -> attribute definition).
 */
public class AttributeBlock extends AdmUidObjectImpl {
  private static final String CLASS_NAME_SHORT = "Attribute Block";

  public String getShortClassName() {
    return CLASS_NAME_SHORT;
  }

  public AttributeBlock() {
  }

  public AttributeBlock(AdmBaseId admBaseId) throws AdmObjectException {
    super(admBaseId);
  }

  /** Stores the spec and takes product_name and id from it. */
  public void setAdmSpec(AdmSpec admSpec) throws AdmObjectException {
    super.setAdmSpec(admSpec);
    if (admSpec == null) {
      Debug.println("AttributeBlock.setAdmSpec(admSpec == null)");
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
