/*
 * Represents a network operating system as an ADM object whose spec text is just its id. The
 * String constructor wraps the name in an AdmSpec. setAdmSpec passes that spec to the superclass
 * and then to AdmObjectImpl.parseSpec. getAdmSpec does the reverse and rebuilds the spec text from
 * the stored id attribute. initInterfaces registers the supported command interfaces, using Class
 * objects loaded by name and cached in static fields.
 */
package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

public class NetOpSys extends AdmUidObjectImpl
{
  private static final String CLASS_NAME_SHORT = "Network Operating System";
  public String getShortClassName()
  {
    return CLASS_NAME_SHORT;
  }
  /**
   * Each of these static fields starts null and is filled by loadClass the first time a ternary
   * guard below finds it empty, so later instances reuse the same Class object.
   */
  static Class netOpSysClass;
  static Class creatableClass;
  static Class deletableClass;
  static Class relatableClass;
  static Class withAttrsClass;
  public NetOpSys()
  {
  }
  public NetOpSys( AdmBaseId admBaseId ) throws AdmObjectException
  {
    super( admBaseId );
  }
  public NetOpSys( AdmSpec admSpec ) throws AdmObjectException
  {
    super( admSpec );
  }
  public NetOpSys( AdmUid admUid ) throws AdmObjectException
  {
    super( admUid );
  }
  public NetOpSys( String name ) throws AdmObjectException
  {
    // The name is passed unchanged as the spec text, and the object type is this class, loaded and
    // cached through netOpSysClass.
    setAdmSpec( new AdmSpec( name,
      ((netOpSysClass == null) ?
        netOpSysClass =
          loadClass( "solsario.adm.dimensions.objects.NetOpSys" ) :
          netOpSysClass) ));
  }
  public void setAdmSpec( AdmSpec admSpec ) throws AdmObjectException
  {
    // The spec reaches the superclass before the null check below; a null spec then ends in
    // AdmObjectException instead of being parsed.
    super.setAdmSpec( admSpec );
    if(admSpec == null) {
      Debug.println( "Quill: NetOpSys.setAdmSpec(admSpec == null)" );
      throw new AdmObjectException( "Invalid specification parameter!" );
    } else {
      AdmObjectImpl.parseSpec( admSpec.getSpec(),
        this, false, true, false, false, false );
    }
  }
  public AdmSpec getAdmSpec() throws AdmObjectException
  {
    // The return value is ignored; the shared _admSpec field is then given the id as its spec text
    // and this runtime class as its type, and that field is what callers get back.
    super.getAdmSpec();
    String id = (String) getAttrValue("-AdmAttrNames.id");
    _admSpec.setSpec(id);
    _admSpec.setObjType(getClass());
    return _admSpec;
  }

  protected void initInterfaces()
  {
    // All four registrations share one try block, so an AdmObjectException from any of them skips
    // the ones after it; the error is logged and not rethrown.
    try {
      // Class.toString() on an interface yields "interface
      // solsario.adm.dimensions.cmds.interfaces.Creatable", and that prefixed string is what gets
      // registered.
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
   * Turns the checked ClassNotFoundException into NoClassDefFoundError, an unchecked Error, so the
   * ternary expressions can call this without a throws clause.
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
