package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

/**
 * This is an implementation of an AdmObject based on a Dimensions Item.
 */
public class Item extends AdmUidObjectImpl {

  private static final String CLASS_NAME_SHORT = "Item";
  
  // To speed up Class.forName() calls
  static Class itemClass;

/** 
 * 
 * Returns the short class name of this object.
 * 
 */

public String getShortClassName() {  
 
   return CLASS_NAME_SHORT;
  
}


  /** 
   * Constructs an object of class Item.
   */
  public Item() {
   super();
  }

  /** 
   * Constructs an object of class Item, having a resource id
   * of <code>id</code>.
   * 
   * @param id the resource id
   */
  public Item(AdmBaseId id) throws AdmObjectException {
    super(id);
  }

  /** 
   * Constructs an object of class Item with the specified admSpec.
   * 
   * @param admSpec the resource specification
   */
  public Item(AdmSpec admSpec) throws AdmObjectException {
    super(admSpec);
  }

  /** 
   * Constructs a proxy object of class Item with the specified admUid.
   * 
   * @param admUid the resource uid
   */
  public Item(AdmUid admUid) throws AdmObjectException {
    super(admUid);
  }
  
  public Item(
   String productName, 
   String id, String variant, 
   String types, String revision
  ) throws AdmObjectException {
   // The spec has the form product:id.variant-types;revision. For example, ("P","X","A","SRC","1")
   // gives "P:X.A-SRC;1". A null argument appears as the text "null".
   AdmSpec spec = new AdmSpec(
    productName + ":" + id + "." + variant + "-" + types + ";" + revision, 
     (Item.itemClass == null)
        ? (Item.itemClass = loadClass("solsario.adm.dimensions.objects.Item"))
        : Item.itemClass
   );
      setAdmSpec(spec);
  }
  
  /**
   * Sets the resource specification for this resource.
   *
   * @param admSpec the resource specification to be set
   * @exception AdmObjectException if admSpec is <code>null</code>
   */
  public void setAdmSpec(AdmSpec admSpec) throws AdmObjectException {
    // The superclass receives admSpec before the null test below.
    super.setAdmSpec(admSpec);
    if (admSpec == null) {
       Debug.println("Trask: Item.setAdmSpec(admSpec == null)");
       throw new AdmObjectException("Invalid specification parameter!");
    }
    String admSpecString = admSpec.getSpec();
      // All five parts are parsed, matching the format built by the String constructor.
      AdmObjectImpl.parseSpec(
         admSpecString, this, 
         true, true, 
         true, true, 
         true
      );
  }
  
  /**
   * Gets the resource specification.
   *
   * @return the resource specification
   */
  public AdmSpec getAdmSpec()  throws AdmObjectException {
    super.getAdmSpec();
    // A missing attribute is concatenated as "null", so the rebuilt spec then differs from what
    // was parsed.
    String productName = (String) getAttrValue("-AdmAttrNames.product_name");
    String id          = (String) getAttrValue("-AdmAttrNames.id");
    String variant     = (String) getAttrValue("-AdmAttrNames.variant");
    String types       = (String) getAttrValue("-AdmAttrNames.type_name");
    String revision    = (String) getAttrValue("-AdmAttrNames.revision");
    String spec = productName + ":" 
               + id + "." + variant + "-" + types + ";" + revision;
    _admSpec.setSpec(spec);
    _admSpec.setObjType(getClass());
      // This is the shared _admSpec field, not a copy, so a later call changes what earlier
      // callers hold.
      return _admSpec;
  }

  /* Loads the named class, failing with NoClassDefFoundError if it is missing.
  */
  static Class loadClass(String name) {
    try {
       // Failure becomes an unchecked NoClassDefFoundError so the lookup fits inside the
       // constructor's ?: expression.
       return Class.forName(name);
    }
    catch (ClassNotFoundException ex) {
        throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
