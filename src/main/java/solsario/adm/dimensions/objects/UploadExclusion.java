package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

/**
 *
 * <p> Represents an AM Upload Exclusion object in AM </p> 
 *
 */
public class UploadExclusion extends AdmObjectImpl {

  private static final String CLASS_NAME_SHORT = "Upload Exclusion";
  public String getShortClassName() {return CLASS_NAME_SHORT;}

  /**
   * Class objects are loaded on first use and cached here for all instances. The checks are
   * unsynchronized, so concurrent first calls may each load the class.
   */
  static Class uploadExclusionClass; 
  static Class creatableInterface;
  static Class deletableInterface;
  static Class relatableInterface;
  static Class withAttrsInterface;
  
  public UploadExclusion() {}
  
  /**
   * The copy constructor. 
   *
   * @param admBaseId an empty UploadExclusion object. 
   *
   * @exception solsario.adm.exception.AdmObjectException if fails 
   * to create the UploadExclusion from another UploadExclusion
   */
  public UploadExclusion(AdmBaseId admBaseId) 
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
   * to create the UploadExclusion from a spec
   */
  public UploadExclusion(AdmSpec sSpec) 
    throws AdmObjectException 
  {
    super(sSpec); 
  }
  
  /** 
   * The constructor that creates this AdmUploadExclusion.
   *
   * @param uploadProjId the UploadExclusion parent id 
   * @param extension the UploadExclusion extension
   * @param objName the UploadExclusion name/id.
   *
   * @exception solsario.adm.exception.AdmObjectException if fails
   * to create the UploadExclusion from an objName and its extension
   */
  public UploadExclusion(String uploadProjId, String objName, String extension) 
    throws AdmObjectException 
  {
    // Joins the three parts in the format parsed by setAdmSpec, e.g. "UPL1", "OBJ" and "tmp" give
    // "UPL1:OBJ;tmp". A null argument becomes the text "null".
    setAdmSpec(new AdmSpec(uploadProjId + ":" + 
                           objName + ";" + extension, 
                           uploadExclusionClass == null
                           ? (uploadExclusionClass = loadClass("solsario.adm.dimensions.objects.UploadExclusion"))
                           : uploadExclusionClass));

  }
  
  /** 
   * Overrides the parent's setAdmSpec() method. 
   * 
   * The UploadExclusion specification has
   * the following format:
   * <ul>
   *   UploadProjectId:Exclusion;Extension
   * 
   * @param admSpec the UploadExclusion specification. 
   *
   * @exception solsario.adm.exception.AdmObjectException if fails
   * to set the object spec from the supplied admSpec
   */
  public void setAdmSpec(AdmSpec admSpec) 
    throws AdmObjectException 
  { 
    // The parent receives the spec first, so the null check below is reached only if the parent
    // call accepts null.
    super.setAdmSpec(admSpec);
    if (admSpec == null) {
      Debug.println("Tavik: UploadExclusion.setAdmSpec(admSpec == null)");
      throw new AdmObjectException("Invalid specification parameter!");
    }

    /*
     * Parse the spec in the format:
     *   UploadProjectId:Exclusion;Extension
     */
    AdmObjectImpl.parseSpec(admSpec.getSpec(), this, true, true, false, false, true);
    // Need to rename the Revision to Extension 
    try {
      // parseSpec stores the text after ';' as revision, and it is copied into extension here.
      // "UPL1:OBJ;tmp" thus ends with extension "tmp" and no revision.
      setAttrValue("-AdmAttrNames.extension", 
          getAttrValue("-AdmAttrNames.revision"));
      // Clearing has to follow the copy, or the extension value is lost.
      setAttrValue("-AdmAttrNames.revision", null);
    }
    catch(Exception e) {
      // Revision is read again here, so the message shows "<NULL>" when it holds no value.
      throw new AdmObjectException("Error: Invalid extension specified for " 
          + (getAttrValue("-AdmAttrNames.revision") == null ? "<NULL>" 
            : getAttrValue("-AdmAttrNames.revision").toString()));
    }
  } 

  /**
   * Overrides the parent's getAdmSpec() method.
   *
   * @return UploadExclusion specification 
   * 
   *   @exception solsario.adm.exception.AdmObjectException 
   *   if fails to get the object spec
   */
  public AdmSpec getAdmSpec() 
    throws AdmObjectException 
  {
    // The return value is ignored; _admSpec is overwritten below from the current attributes.
    super.getAdmSpec();
    
    // The upload project id is kept in the product_name attribute, in the part before ':'.
    String sUploadProjId = (String)getAttrValue("-AdmAttrNames.product_name");
    String sExclusion = (String)getAttrValue("-AdmAttrNames.id");
    String sExtension = (String)getAttrValue("-AdmAttrNames.extension");
    // Rebuilds "UploadProjectId:Exclusion;Extension", e.g. "UPL1:OBJ;tmp". Unset attributes appear
    // as "null".
    String sSpec  = sUploadProjId + ":" 
                                  + sExclusion 
                                  + ";" + sExtension; 
    _admSpec.setSpec(sSpec);
    _admSpec.setObjType(getClass());
    
    // Returns the _admSpec field itself, which later calls rewrite.
    return _admSpec;
  } 
  
  /** 
   * Overrides the parent's initInterfaces() method to set the 
   * Creatable+Deletable+Relatable+WithAttrs interfaces. 
   */
  protected void initInterfaces() {
    try {
      // Class.toString() on an interface yields "interface " plus the full name, which is what
      // gets registered.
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
      // NoClassDefFoundError from loadClass is not caught.
      Debug.println("Tavik: initInterfaces() " 
		      + "AdmObjectException - " + e.toString());
      System.err.println(e.toString());
    }
  }

  /**
   * Converts the checked ClassNotFoundException into an unchecked error so the lookup fits inside
   * expressions.
   */
  static Class loadClass(String className) {
    try {return Class.forName(className);}
    catch(ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
