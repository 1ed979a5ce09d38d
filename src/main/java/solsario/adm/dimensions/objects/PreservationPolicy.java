/*
 * Represents a preservation policy as an ADM object identified by product and id, with spec text
 * product:id. The constructor builds that text, and setAdmSpec parses it through
 * AdmObjectImpl.parseSpec into attributes. getAdmSpec rebuilds the same text from the id and
 * product_name attributes. getDisplayId produces the same product:id label, but reads through
 * AdmHelperCmd and falls back to an empty string on error. initInterfaces registers the create,
 * delete, relate and attribute command interfaces.
 */
package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

public class PreservationPolicy extends AdmUidObjectImpl
{
  private static final String CLASS_NAME_SHORT = "Preservation Policy";
  public String getShortClassName()
  {
    return CLASS_NAME_SHORT;
  }
  /**
   * Class caches, null until first loaded by loadClass through the ternary guards and shared
   * afterwards.
   */
  static Class preservationPolicyClass;
  static Class creatableClass;
  static Class deletableClass;
  static Class relatableClass;
  static Class withAttrsClass;
  public PreservationPolicy()
  {
  }
  public PreservationPolicy( AdmBaseId admBaseId ) throws AdmObjectException
  {
    super( admBaseId );
  }
  public PreservationPolicy( AdmSpec admSpec ) throws AdmObjectException
  {
    super( admSpec );
  }
  public PreservationPolicy( AdmUid admUid ) throws AdmObjectException
  {
    super( admUid );
  }
  public PreservationPolicy( String id, String product ) throws AdmObjectException
  {
    // The argument order is id then product, but the spec puts product first:
    // PreservationPolicy("KEEP", "PRD") gives "PRD:KEEP".
    setAdmSpec( new AdmSpec( product + ":" + id ,
      ((preservationPolicyClass == null) ?
        preservationPolicyClass =
          loadClass( "solsario.adm.dimensions.objects.PreservationPolicy" ) :
          preservationPolicyClass) ));
  }
  public void setAdmSpec( AdmSpec admSpec ) throws AdmObjectException
  {
    // A null spec still reaches the superclass before this method throws AdmObjectException for
    // it.
    super.setAdmSpec( admSpec );
    if(admSpec == null) {
      Debug.println( "Wren: PreservationPolicy.setAdmSpec(admSpec == null)" );
      throw new AdmObjectException( "Invalid specification parameter!" );
    } else {
      AdmObjectImpl.parseSpec( admSpec.getSpec(),
        this, true, true, false, false, false );
    }
  }
  public AdmSpec getAdmSpec() throws AdmObjectException
  {
    // The superclass result is discarded; the shared _admSpec is refilled below and returned.
    super.getAdmSpec();
    String id = (String) getAttrValue("-AdmAttrNames.id");
    String product = (String) getAttrValue("-AdmAttrNames.product_name");
    // Mirrors the constructor layout, so attributes id "KEEP" and product "PRD" give "PRD:KEEP",
    // and a missing value shows as "null".
    String spec = product + ":" + id;
    _admSpec.setSpec(spec);
    _admSpec.setObjType(getClass());
    return _admSpec;
  }

  /**
   * For product "PRD" and id "KEEP" this returns "PRD:KEEP". Any exception, including a null
   * attribute whose toString fails, is logged, and the empty string is returned.
   */
  public String getDisplayId() throws solsario.adm.exception.AdmObjectException {
    String spec = "";
    try {
      String id = AdmHelperCmd.getAttributeValue(this, "-AdmAttrNames.id").toString();
      String product = AdmHelperCmd.getAttributeValue(this, "-AdmAttrNames.product_name").toString();
      spec = product + ":" + id;
    } catch (Exception re) {
      Debug.println("PreservationPolicy .getDisplayId(): Exception - " + re.toString());
    }
    return spec;
  }

  protected void initInterfaces()
  {
    // One try block covers all four registrations, so a failure stops the rest; the error is
    // logged and printed, not rethrown.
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
      Debug.println("Wren: initInterfaces() AdmObjectException - " + aoe.toString());
      System.err.println(aoe.toString());
    }
  }

  /**
   * Maps ClassNotFoundException to NoClassDefFoundError so the inline cache expressions compile
   * without a throws clause.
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
