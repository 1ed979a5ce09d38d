/*
 * Represents a design part as an ADM object identified by product, id, variant and revision,
 * packed into one spec string of the form product:id.variant;revision. The four-argument
 * constructor builds that string, and setAdmSpec parses it into attributes through
 * AdmObjectImpl.parseSpec. getAdmSpec reassembles the same string from those attributes.
 * getDisplayId gives a shorter id.variant label read through AdmHelperCmd. initInterfaces
 * registers the create, delete, relate and attribute command interfaces.
 */
package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

public class Part extends AdmUidObjectImpl
{
  private static final String CLASS_NAME_SHORT = "Design Part";
  public String getShortClassName()
  {
    return CLASS_NAME_SHORT;
  }
  /**
   * Lazily filled Class caches; each is loaded once by loadClass when its ternary guard finds it
   * null.
   */
  static Class partClass;
  static Class creatableClass;
  static Class deletableClass;
  static Class relatableClass;
  static Class withAttrsClass;
  public Part()
  {
  }
  public Part( AdmBaseId admBaseId ) throws AdmObjectException
  {
    super( admBaseId );
  }
  public Part( AdmSpec admSpec ) throws AdmObjectException
  {
    super( admSpec );
  }
  public Part( AdmUid admUid ) throws AdmObjectException
  {
    super( admUid );
  }
  public Part( String productName, 
               String id, String variant, String revision )
    throws AdmObjectException
  {
    // For example Part("PRD", "WIDGET", "A", "1") yields the spec "PRD:WIDGET.A;1"; a null
    // argument becomes the text "null" through string concatenation.
    setAdmSpec( new AdmSpec( productName + ":" + id + "." +
                             variant + ";" + revision,
      ((partClass == null) ?
        partClass =
          loadClass( "solsario.adm.dimensions.objects.Part" ) :
          partClass) ));
  }
  public void setAdmSpec( AdmSpec admSpec ) throws AdmObjectException
  {
    // The superclass receives the spec before the null test; a null spec then throws
    // AdmObjectException rather than being parsed.
    super.setAdmSpec( admSpec );
    if(admSpec == null) {
      Debug.println( "Quill: Part.setAdmSpec(admSpec == null)" );
      throw new AdmObjectException( "Invalid specification parameter!" );
    } else {
      // This flag combination differs from the sibling classes and matches the four-part spec
      // layout this class builds.
      AdmObjectImpl.parseSpec( admSpec.getSpec(),
        this, true, true, true, false, true );
    }
  }
  public AdmSpec getAdmSpec() throws AdmObjectException
  {
    // The superclass result is ignored; only the shared _admSpec field, reset below, is returned.
    super.getAdmSpec();
    String productName = (String) getAttrValue("-AdmAttrNames.product_name");
    String id = (String) getAttrValue("-AdmAttrNames.id");
    String variant = (String) getAttrValue("-AdmAttrNames.variant");
    String revision = (String) getAttrValue("-AdmAttrNames.revision");
    // Uses the same layout as the constructor, so attributes "PRD", "WIDGET", "A", "1" give back
    // "PRD:WIDGET.A;1"; any missing attribute appears as "null".
    String spec = productName + ":" + id + "." + variant + ";" + revision;
    _admSpec.setSpec(spec);
    _admSpec.setObjType(getClass());
    return _admSpec;
  }

  /**
   * For id "WIDGET" and variant "A" this returns "WIDGET.A"; if either lookup fails or returns
   * null, the toString call throws, the exception is logged, and the empty string is returned
   * instead.
   */
  public String getDisplayId() throws solsario.adm.exception.AdmObjectException {
    String spec = "";
    try {
      String id = AdmHelperCmd.getAttributeValue(this, "-AdmAttrNames.id").toString();
      String variant = AdmHelperCmd.getAttributeValue(this, "-AdmAttrNames.variant").toString();
      spec = id + "." + variant;
    } catch (Exception re) {
      Debug.println("Part .getDisplayId(): Exception - " + re.toString());
    }
    return spec;
  }

  protected void initInterfaces()
  {
    // A failure in any registration skips the later ones in this block; the error is only logged
    // and printed.
    try {
      addInterface(((creatableClass == null) ?
        creatableClass =
          loadClass( "solsario.adm.dimensions.cmds.interfaces.Creatable" ) :
          creatableClass ).toString());
      addInterface(((deletableClass == null) ?
        deletableClass =
          loadClass( "solsario.adm.dimensions.cmds.interfaces.Deletable" ) :
          deletableClass ).toString());
      addInterface(((relatableClass == null) ?
        relatableClass =
          loadClass( "solsario.adm.dimensions.cmds.interfaces.Relatable" ) :
          relatableClass ).toString());
      addInterface(((withAttrsClass == null) ?
        withAttrsClass =
          loadClass( "solsario.adm.dimensions.cmds.interfaces.WithAttrs" ) :
          withAttrsClass ).toString());
    } catch (solsario.adm.exception.AdmObjectException aoe) {
      Debug.println("Quill: initInterfaces() AdmObjectException - " + aoe.toString());
      System.err.println(aoe.toString());
    }
  }

  /**
   * Converts ClassNotFoundException into NoClassDefFoundError so the inline cache expressions need
   * no throws clause.
   */
  static Class loadClass(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch(ClassNotFoundException ex)
    {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
