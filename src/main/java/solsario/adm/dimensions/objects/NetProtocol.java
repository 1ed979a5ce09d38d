/*
 * Represents a network protocol as an ADM object whose spec text is its id. It follows the same
 * round trip as its sibling object classes: a name goes into an AdmSpec, setAdmSpec parses it with
 * AdmObjectImpl.parseSpec, and getAdmSpec rebuilds the spec from the id attribute. Unlike those
 * classes, it registers only Relatable and WithAttrs, so it is offered no create or delete
 * commands.
 */
package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

public class NetProtocol extends AdmUidObjectImpl
{
  private static final String CLASS_NAME_SHORT = "Network Protocol";
  public String getShortClassName()
  {
    return CLASS_NAME_SHORT;
  }
  /**
   * These cached Class objects start null and are loaded on first use by the ternary guards, then
   * shared by all instances.
   */
  static Class netProtocolClass;
  static Class relatableClass;
  static Class withAttrsClass;
  public NetProtocol()
  {
  }
  public NetProtocol( AdmBaseId admBaseId ) throws AdmObjectException
  {
    super( admBaseId );
  }
  public NetProtocol( AdmSpec admSpec ) throws AdmObjectException
  {
    super( admSpec );
  }
  public NetProtocol( AdmUid admUid ) throws AdmObjectException
  {
    super( admUid );
  }
  public NetProtocol( String name ) throws AdmObjectException
  {
    setAdmSpec( new AdmSpec( name,
      ((netProtocolClass == null) ?
        netProtocolClass =
          loadClass( "solsario.adm.dimensions.objects.NetProtocol" ) :
          netProtocolClass) ));
  }
  public void setAdmSpec( AdmSpec admSpec ) throws AdmObjectException
  {
    // The superclass sees the spec before the null check; a null spec then raises
    // AdmObjectException here.
    super.setAdmSpec( admSpec );
    if(admSpec == null) {
      Debug.println( "Quill: NetProtocol.setAdmSpec(admSpec == null)" );
      throw new AdmObjectException( "Invalid specification parameter!" );
    } else {
      AdmObjectImpl.parseSpec( admSpec.getSpec(),
        this, false, true, false, false, false );
    }
  }
  public AdmSpec getAdmSpec() throws AdmObjectException
  {
    // The returned value is unused; the shared _admSpec field is overwritten with the id and this
    // runtime class and returned.
    super.getAdmSpec();
    String id = (String) getAttrValue("-AdmAttrNames.id");
    _admSpec.setSpec(id);
    _admSpec.setObjType(getClass());
    return _admSpec;
  }

  protected void initInterfaces()
  {
    // If the first registration throws, the second is skipped, because both sit in one try block
    // that only logs the error.
    try {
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
   * Wraps ClassNotFoundException in NoClassDefFoundError so callers need no checked exception
   * handling.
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
