package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

/**
 * <p> Represents an AM Upload Project object in AM </p>
 * 
 */
public class UploadProject extends AdmObjectImpl {

  private static final String CLASS_NAME_SHORT = "Upload Project";
  public String getShortClassName() {return CLASS_NAME_SHORT;}

  /**
   * Class objects are loaded on first use and cached in these static fields for all instances. The
   * checks are unsynchronized, so concurrent first calls may each load the class.
   */
  static Class uploadProjectClass; 
  static Class creatableInterface;
  static Class deletableInterface;
  static Class relatableInterface;
  static Class withAttrsInterface;
  
  public UploadProject() {}
  
  /**
   * The copy constructor. 
   *
   * @param admBaseId an empty UploadProject object. 
   *
   * @exception solsario.adm.exception.AdmObjectException if fails 
   * to create the UploadProject from another UploadProject
   */
  public UploadProject(AdmBaseId admBaseId) 
    throws AdmObjectException 
  {
    super(admBaseId);
  } 

  /** 
   * The constructor that creates this AdmBaseObject. 
   * 
   * @param sSpec the AdmBaseObject specification. 
   *
   * @exception solsario.adm.exception.AdmObjectException if fails 
   * to create the UploadProject from a spec
   */
  public UploadProject(AdmSpec sSpec) 
    throws AdmObjectException 
  {
    super(sSpec); 
  }
  
  /** 
   * The constructor that creates this AdmUploadProject. 
   * 
   * @param productName the UploadProject product name
   * @param extension the UploadProject extension
   * @param objName the UploadProject name/id.
   *
   * @exception solsario.adm.exception.AdmObjectException if fails
   * to create the UploadProject from an objName and its extension
   */
  public UploadProject(String productName, String objName, String extension) 
    throws AdmObjectException 
  {
    /*
     * Translate the objectName & extension into the specString
     */
    setAdmSpec(new AdmSpec(productName + ":" + 
                           objName + ";" + extension, 
                           uploadProjectClass == null
                           ? (uploadProjectClass = loadClass("solsario.adm.dimensions.objects.UploadProject"))
                           : uploadProjectClass));
  }
  
  /** 
   * Overrides the parent's setAdmSpec() method. 
   * 
   * @param admSpec the UploadProject specification. 
   *
   * @exception solsario.adm.exception.AdmObjectException if fails 
   * to set the object spec
   */
  public void setAdmSpec(AdmSpec admSpec) 
    throws AdmObjectException 
  { 
    // The parent receives the spec first, so the null check below only runs if the parent call
    // accepts null.
    super.setAdmSpec(admSpec);
    if (admSpec == null) {
      Debug.println("Tavik: UploadProject.setAdmSpec(admSpec == null)");
      throw new AdmObjectException("Invalid specification parameter!");
    }

    /*
     * Parse the spec in the format: 
     *   ProductName:ObjectName;Extension
     */
    AdmObjectImpl.parseSpec(admSpec.getSpec(), this, true, true, false, false, true);
    // Need to rename the Revision to Extension 
    try {
      // parseSpec stores the text after ';' as revision, and it is moved into extension here.
      // "PROD:UPL1;x" ends with product "PROD", id "UPL1" and extension "x".
      setAttrValue("-AdmAttrNames.extension", 
          getAttrValue("-AdmAttrNames.revision"));
      // Clearing must come after the copy, or the extension is lost.
      setAttrValue("-AdmAttrNames.revision", null);
    }
    catch(Exception e) {
      // Revision is read again for the message, so it shows "<NULL>" when revision holds no value.
      throw new AdmObjectException("Error: Invalid extension specified for " 
          + (getAttrValue("-AdmAttrNames.revision") == null ? "<NULL>" 
            : getAttrValue("-AdmAttrNames.revision").toString()));
    }
  } 

  /**
   * Overrides the parent's getAdmSpec(). 
   * The UploadProject specification consists
   * of the productName, objectName and extension.
   * 
   * @return updated UploadProject specification 
   * 
   * @exception solsario.adm.exception.AdmObjectException if fails 
   * to get the object spec
   */
  public AdmSpec getAdmSpec() 
    throws AdmObjectException 
  {
    // The return value is ignored; the spec text and type are overwritten below.
    super.getAdmSpec();
    String sProductName = (String)getAttrValue("-AdmAttrNames.product_name");
    String sId = (String)getAttrValue("-AdmAttrNames.id");
    String sExtension = (String)getAttrValue("-AdmAttrNames.extension");
    // Inverse of the constructor format, e.g. "PROD:UPL1;x". Any unset attribute appears as the
    // text "null".
    String sSpec  = sProductName + ":" + sId + ";" + sExtension; 
    _admSpec.setSpec(sSpec);
    _admSpec.setObjType(getClass());
  
    // Returns the _admSpec field itself, shared by every call.
    return _admSpec;
  } 
  
  /** 
   * Overrides the parent's initInterfaces() method to set the 
   * Creatable+Deletable+Relatable+WithAttrs interfaces. 
   */
  protected void initInterfaces() {
    try {
      // Class.toString() on an interface yields "interface " plus the full name, which is the
      // registered value.
      addInterface((creatableInterface==null?
		    (creatableInterface = loadClass("solsario.adm.dimensions.cmds.interfaces.Creatable")) : 
		    creatableInterface).toString()); 
      addInterface((deletableInterface==null?
		    (deletableInterface = loadClass("solsario.adm.dimensions.cmds.interfaces.Deletable")) : 
		    deletableInterface).toString()); 
      addInterface((relatableInterface==null?
		    (relatableInterface = loadClass("solsario.adm.dimensions.cmds.interfaces.Relatable")) : 
		    relatableInterface).toString()); 
      addInterface((withAttrsInterface==null?
		    (withAttrsInterface = loadClass("solsario.adm.dimensions.cmds.interfaces.WithAttrs")) : 
		    withAttrsInterface).toString()); 
    }
    catch (AdmObjectException e) {
      // Only AdmObjectException is handled. The first failure skips the remaining interfaces, and
      // a missing class escapes as NoClassDefFoundError.
      Debug.println("Tavik: initInterfaces() " 
		      + "AdmObjectException - " + e.toString());
      System.err.println(e.toString());
    }
  }

  /**
   * Wraps the checked lookup failure in an unchecked error so callers need no throws clause.
   */
  static Class loadClass(String className) {
    try {return Class.forName(className);}
    catch(ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  } 
}
