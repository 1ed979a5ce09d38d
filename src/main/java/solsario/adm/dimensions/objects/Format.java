package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

/**
 * This is an implementation of an AdmObject based on a Dimensions Format.
 */
public class Format extends AdmUidObjectImpl {

  private static final String CLASS_NAME_SHORT = "Format";

  // To speed up Class.forName() calls
  static Class formatClass;
  static Class creatableClass;
  static Class deletableClass;
  static Class relatableClass;
  static Class withAttrsClass;

/**
 * Returns the short class name of this object.
 */
public String getShortClassName() {
   return CLASS_NAME_SHORT;
}

  /** 
   * Constructs an object of class Format.
   */
  public Format() {
   super();
  }

  /** 
   * Constructs an object of class Format, having a resource id
   * of <code>id</code>.
   * 
   * @param id the resource id
   */
  public Format(AdmBaseId id) throws AdmObjectException {
    super(id);
  }

  /** 
   * Constructs an object of class Format with the specified admSpec.
   * 
   * @param admSpec the resource specification
   */
  public Format(AdmSpec admSpec) throws AdmObjectException {
    super(admSpec);
  }

  /** 
   * Constructs a proxy object of class Format with the specified admUid.
   * 
   * @param admUid the resource uid
   */
  public Format(AdmUid admUid) throws AdmObjectException {
    super(admUid);
  }
  
  /**
   * The whole formatName becomes the spec; the Format class is looked up once and cached.
   */
  public Format(String formatName) throws AdmObjectException {
   AdmSpec spec = new AdmSpec(formatName, 
    (Format.formatClass == null) 
      ? (Format.formatClass = loadClass("solsario.adm.dimensions.objects.Format"))
      : Format.formatClass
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
       Debug.println("Trask: Format.setAdmSpec(admSpec == null)");
       throw new AdmObjectException("Invalid specification parameter!");
    }
    String admSpecString = admSpec.getSpec();
      // The flags follow the order labelled in Group.setAdmSpec. Only the id part is parsed, so
      // the spec is the bare format name.
      AdmObjectImpl.parseSpec(
         admSpecString, this, 
         false, true, 
         false, false, 
         false
      );
  }
    
  /**
   * Gets the resource specification.
   *
   * @return the resource specification
   */
  public AdmSpec getAdmSpec()  throws AdmObjectException {
    // The result is discarded. The call runs for its effect, and the spec is then rebuilt from the
    // id attribute. The shared _admSpec is returned, not a copy.
    super.getAdmSpec();
    String id = (String) getAttrValue("-AdmAttrNames.id");
    _admSpec.setSpec(id);
    _admSpec.setObjType(getClass());
      return _admSpec;
  }
  
  protected void initInterfaces() {
     try {
        // Interfaces are registered by Class.toString(), which gives "interface " plus the fully
        // qualified name.
        addInterface(
         ((creatableClass == null) 
          ? (creatableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Creatable"))
          : creatableClass)
        .toString());
        addInterface(
         ((deletableClass == null) 
          ? (deletableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Deletable"))
          : deletableClass)
        .toString());
        addInterface(
         ((relatableClass == null) 
          ? (relatableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Relatable"))
          : relatableClass)
        .toString());
        addInterface(
         ((withAttrsClass == null) 
          ? (withAttrsClass = loadClass("solsario.adm.dimensions.cmds.interfaces.WithAttrs"))
          : withAttrsClass)
        .toString());
     }
     catch (AdmObjectException ex) {
        // The error is only printed. Interfaces added before the failure stay registered.
        Debug.println("Trask: initInterfaces() AdmObjectException - " + ex.toString());
        // should not happen
        System.err.println(ex.toString());
     }            
  }

    /*
     * Loads the named class, failing with NoClassDefFoundError if it is missing.
     */
    static Class loadClass(String name) {
      try {
         // Turns the checked exception into an unchecked Error, so lookups can sit inside ?:
         // expressions. The catch in initInterfaces does not handle that Error.
         return Class.forName(name);
      }
      catch (ClassNotFoundException ex) {
          throw new NoClassDefFoundError(ex.getMessage());
      }
}
}
