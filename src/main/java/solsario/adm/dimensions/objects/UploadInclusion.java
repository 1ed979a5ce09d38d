package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

/**
 * <p> Represents an AM Upload Inclusion object in AM </p>
 * 
 * <hr>
 */
public class UploadInclusion extends AdmObjectImpl {

  private static final String CLASS_NAME_SHORT = "Upload Inclusion";
  public String getShortClassName() {return CLASS_NAME_SHORT;}

  /**
   * Class objects are loaded on first use and cached for all instances. The unsynchronized checks
   * mean concurrent first calls may each load the class.
   */
  static Class uploadInclusionClass; 
  static Class creatableInterface;
  static Class deletableInterface;
  static Class relatableInterface;
  static Class withAttrsInterface;
  
  public UploadInclusion() {}
  
  /**
   * The copy constructor. 
   *
   * @param admBaseId an empty UploadInclusion object. 
   *
   * @exception solsario.adm.exception.AdmObjectException if fails 
   * to create the UploadInclusion from another UploadInclusion
   */
  public UploadInclusion(AdmBaseId admBaseId) 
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
   * to create the UploadInclusion from a spec
   */
  public UploadInclusion(AdmSpec sSpec) 
    throws AdmObjectException 
  {
    super(sSpec); 
  }
  
  /** 
   * The constructor that creates this AdmUploadInclusion.
   *
   * @param uploadProjId the UploadInclusion parent id 
   * @param extension the UploadInclusion extension
   * @param objName the UploadInclusion name/id.
   *
   * @exception solsario.adm.exception.AdmObjectException if fails
   * to create the UploadInclusion from an objName and its extension
   */
  public UploadInclusion(String uploadProjId, String objName, String extension) 
    throws AdmObjectException 
  {
    // Joins the three parts in the format parsed by setAdmSpec, e.g. "UPL1", "SRC" and "c" give
    // "UPL1:SRC;c". A null argument becomes the text "null".
    setAdmSpec(new AdmSpec(uploadProjId + ":" + 
                           objName + ";" + extension, 
                           uploadInclusionClass == null
                           ? (uploadInclusionClass = loadClass("solsario.adm.dimensions.objects.UploadInclusion"))
                           : uploadInclusionClass));

  }
  
  /** 
   * Overrides the parent's setAdmSpec() method. 
   * 
   * The UploadInclusion specification has
   * the following format:
   * <ul>
   *   UploadProjectId:Inclusion;Extension
   * 
   * @param admSpec the UploadInclusion specification. 
   *
   * @exception solsario.adm.exception.AdmObjectException if fails
   * to set the object spec from the supplied admSpec
   */
  public void setAdmSpec(AdmSpec admSpec) 
    throws AdmObjectException 
  { 
    // The parent receives the spec before the null check, so that check is only reached if the
    // parent accepts null.
    super.setAdmSpec(admSpec);
    if (admSpec == null) {
      Debug.println("Tavik: UploadInclusion.setAdmSpec(admSpec == null)");
      throw new AdmObjectException("Invalid specification parameter!");
    }

    /*
     * Parse the spec in the format:
     *   UploadProjectId:Inclusion;Extension
     */
    AdmObjectImpl.parseSpec(admSpec.getSpec(), this, true, true, false, false, true);
    // Need to rename the Revision to Extension 
    try {
      // parseSpec leaves the text after ';' in revision, and it is copied into extension here.
      // "UPL1:SRC;c" thus ends with extension "c" and revision null.
      setAttrValue("-AdmAttrNames.extension", 
          getAttrValue("-AdmAttrNames.revision"));
      // Must follow the copy above, or the extension is lost.
      setAttrValue("-AdmAttrNames.revision", null);
    }
    catch(Exception e) {
      // Revision is read again, so the message shows "<NULL>" when it holds no value.
      throw new AdmObjectException("Error: Invalid extension specified for " 
          + (getAttrValue("-AdmAttrNames.revision") == null ? "<NULL>" 
            : getAttrValue("-AdmAttrNames.revision").toString()));
    }
  } 

  /**
   * Overrides the parent's getAdmSpec() method.
   *
   * @return UploadInclusion specification 
   * 
   *   @exception solsario.adm.exception.AdmObjectException 
   *   if fails to get the object spec
   */
  public AdmSpec getAdmSpec() 
    throws AdmObjectException 
  {
    // The return value is ignored; _admSpec is overwritten below.
    super.getAdmSpec();
    
    // The upload project id is held in the product_name attribute, taken from the part before ':'.
    String sUploadProjId = (String)getAttrValue("-AdmAttrNames.product_name");
    String sInclusion = (String)getAttrValue("-AdmAttrNames.id");
    String sExtension = (String)getAttrValue("-AdmAttrNames.extension");
    // Rebuilds "UploadProjectId:Inclusion;Extension", e.g. "UPL1:SRC;c". Unset attributes appear
    // as "null".
    String sSpec  = sUploadProjId + ":" 
                                  + sInclusion 
                                  + ";" + sExtension; 
    _admSpec.setSpec(sSpec);
    _admSpec.setObjType(getClass());
    
    // Returns the _admSpec field itself, so a later call rewrites what an earlier caller holds.
    return _admSpec;
  } 
  
  /** 
   * Overrides the parent's initInterfaces() method to set the 
   * Creatable+Deletable+Relatable+WithAttrs interfaces. 
   */
  protected void initInterfaces() {
    try {
      // Class.toString() on an interface gives "interface " plus the full name, and that string is
      // what gets registered.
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
      // Only AdmObjectException is caught. A failing addInterface skips those after it, and
      // NoClassDefFoundError from loadClass passes through.
      Debug.println("Tavik: initInterfaces() " 
		      + "AdmObjectException - " + e.toString());
      System.err.println(e.toString());
    }
  }

  /**
   * Converts the checked ClassNotFoundException into an unchecked error so the lookup can be used
   * inside expressions.
   */
  static Class loadClass(String className) {
    try {return Class.forName(className);}
    catch(ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
