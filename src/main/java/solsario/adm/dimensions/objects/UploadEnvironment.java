package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

/**
 *
 * <p> Represents an AM Upload Environment object in AM </p>
 * 
 */
public class UploadEnvironment extends AdmObjectImpl {

  private static final String CLASS_NAME_SHORT = "Upload Environment";
  public String getShortClassName() {return CLASS_NAME_SHORT;}

  /**
   * Class objects are loaded on first use and cached in these static fields for all instances. The
   * unsynchronized checks may let concurrent first calls each load the class.
   */
  static Class uploadEnvironmentClass; 
  static Class creatableInterface;
  static Class deletableInterface;
  static Class relatableInterface;
  static Class withAttrsInterface;
  
  public UploadEnvironment() {}
  
  /**
   * The copy constructor. 
   *
   * @param admBaseId an empty UploadEnvironment object. 
   *
   * @exception solsario.adm.exception.AdmObjectException if fails 
   * to create the UploadEnvironment from another UploadEnvironment
   */
  public UploadEnvironment(AdmBaseId admBaseId) 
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
   * to create the UploadEnvironment from a spec
   */
  public UploadEnvironment(AdmSpec sSpec) 
    throws AdmObjectException 
  {
    super(sSpec); 
  }
  
  /** 
   * The constructor that creates this AdmUploadEnvironment. 
   * 
   * @param extension the UploadEnvironment extension
   * @param objName the UploadEnvironment name/id.
   *
   * @exception solsario.adm.exception.AdmObjectException if fails
   * to create the UploadEnvironment from an objName and its extension
   */
  public UploadEnvironment(String objName, String extension) 
    throws AdmObjectException 
  {
    /*
     * Translate the objectName & extension into the specString
     */
    setAdmSpec(new AdmSpec(objName + ";" + extension, 
          uploadEnvironmentClass == null
          ? (uploadEnvironmentClass = loadClass("solsario.adm.dimensions.objects.UploadEnvironment"))
          : uploadEnvironmentClass));
  }
  
  /** 
   * Overrides the parent's setAdmSpec() method. 
   * 
   * @param admSpec the UploadEnvironment specification. 
   * @exception solsario.adm.exception.AdmObjectException if fails 
   * to set the object spec
   */
  public void setAdmSpec(AdmSpec admSpec) 
    throws AdmObjectException 
  { 
    // The parent receives the spec before the null check, so that check only runs if the parent
    // accepts null.
    super.setAdmSpec(admSpec);
    if (admSpec == null) {
      Debug.println("Tavik: UploadEnvironment.setAdmSpec(admSpec == null)");
      throw new AdmObjectException("Invalid specification parameter!");
    }

    /*
     * Parse the spec in the format: 
     *   ObjectName;Extension
     */
    AdmObjectImpl.parseSpec(admSpec.getSpec(), this, false, true, false, false, true);
    // Need to rename the Revision to Extension 
    try {
      // parseSpec leaves the text after ';' in revision, and it is moved to extension here. For
      // example, "MAKEFILE;mk" ends with id "MAKEFILE", extension "mk" and revision null.
      setAttrValue("-AdmAttrNames.extension", 
          getAttrValue("-AdmAttrNames.revision"));
      // This must come after the copy, or the extension would be lost.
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
   * 
   * @return updated UploadEnvironment specification 
   * 
   * @exception solsario.adm.exception.AdmObjectException if fails 
   * to get the object spec
   */
  public AdmSpec getAdmSpec() 
    throws AdmObjectException 
  {
    // The return value is ignored; _admSpec is rewritten below.
    super.getAdmSpec();
    String sId = (String)getAttrValue("-AdmAttrNames.id");
    String sExtension = (String)getAttrValue("-AdmAttrNames.extension");
    // This rebuilds the "ObjectName;Extension" form, e.g. "MAKEFILE;mk". An unset extension yields
    // "MAKEFILE;null".
    String sSpec  = sId + ";" + sExtension; 
    _admSpec.setSpec(sSpec);
    _admSpec.setObjType(getClass());
  
    // This is the _admSpec field itself, shared across calls.
    return _admSpec;
  } 
  
  /** 
   * Overrides the parent's initInterfaces() method to set the 
   * Creatable+Deletable+Relatable+WithAttrs interfaces. 
   */
  protected void initInterfaces() {
    try {
      // A Class prints as "interface " plus its full name, and that text is the registered value.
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
      // Only AdmObjectException is caught. A failing addInterface skips the remaining ones, and a
      // missing class still escapes as NoClassDefFoundError.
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
