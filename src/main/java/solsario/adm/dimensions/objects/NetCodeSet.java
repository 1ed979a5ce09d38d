/*
 * Represents a network code set whose identity is a single id string. The String constructor wraps
 * that id in an AdmSpec typed with this class, and setAdmSpec hands the spec text to the inherited
 * parseSpec. getAdmSpec rebuilds the spec from the stored id attribute. initInterfaces registers
 * four capability interfaces, caching each Class in a static field on first use.
 */
package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

/**
 * This class extends the AdmUidObjectImpl class for a NetCodeSet object.
 */
public class NetCodeSet extends AdmUidObjectImpl
{

  private static final String CLASS_NAME_SHORT = "Network Code Set";

  public String getShortClassName()
  {
    return CLASS_NAME_SHORT;
  }

  public NetCodeSet()
  {
    super();
  }

  public NetCodeSet( AdmBaseId id ) throws AdmObjectException
  {
    super(id);
  }

  public NetCodeSet( AdmSpec spec ) throws AdmObjectException
  {
    super(spec);
  }

  public NetCodeSet( AdmUid uid ) throws AdmObjectException
  {
    super(uid);
  }

  public NetCodeSet( String id ) throws AdmObjectException
  {
    // The class is resolved by name once and cached in netCodeSetClass, so later constructions
    // reuse it.
    setAdmSpec(new AdmSpec(id,
      (netCodeSetClass == null ? (netCodeSetClass = classForName("solsario.adm.dimensions.objects.NetCodeSet")) : netCodeSetClass)));
  }

  public void setAdmSpec( AdmSpec spec ) throws AdmObjectException
  {
    // do minimum work done by superclass
    super.setAdmSpec( spec );

    if (spec == null)
    {
      Debug.println("Dev: NetCodeSet.setAdmSpec(admSpec == null)" );
      throw new AdmObjectException("Invalid specification parameter!");
    }

    parseSpec(spec.getSpec(), this, false, true, false, false, false);
  }

  public AdmSpec getAdmSpec() throws AdmObjectException
  {
    super.getAdmSpec();

    // The spec text is whatever is stored under the id attribute, not the string originally passed
    // to setAdmSpec.
    String id = (String)getAttrValue( "-AdmAttrNames.id" );

    // use id as string spec
    _admSpec.setSpec( id );
    _admSpec.setObjType( this.getClass() );

    return _admSpec;
  }

  static Class netCodeSetClass;
  static Class creatableClass;
  static Class deletableClass;
  static Class relatableClass;
  static Class withAttrsClass;

	/**
	 * Each Class is loaded only while its field is null. If addInterface throws, the error is
	 * written to Debug and stderr and any remaining interfaces are skipped.
	 */
	protected void initInterfaces()
	{
		try
		{
			if (creatableClass == null)
		    creatableClass = classForName("solsario.adm.dimensions.cmds.interfaces.Creatable");
			this.addInterface(creatableClass.toString());

			if (deletableClass == null)
		    deletableClass = classForName("solsario.adm.dimensions.cmds.interfaces.Deletable");
			this.addInterface(deletableClass.toString());

			if (relatableClass == null)
		    relatableClass = classForName("solsario.adm.dimensions.cmds.interfaces.Relatable");
			this.addInterface(relatableClass.toString());

			if (withAttrsClass == null)
			    withAttrsClass = classForName("solsario.adm.dimensions.cmds.interfaces.WithAttrs");
			this.addInterface(withAttrsClass.toString());
		}
	  catch (AdmObjectException e)
	 	{
       Debug.println("Dev: initInterfaces() AdmObjectException - " + e.toString());
       System.err.println(e.toString());
	 	}
  }

  /**
   * Wraps ClassNotFoundException in NoClassDefFoundError, so a missing class fails as an unchecked
   * Error.
   */
  static Class classForName( String className )
  {
    try
    {
      return Class.forName( className );
    }
    catch( ClassNotFoundException e )
    {
      throw new NoClassDefFoundError( e.getMessage() );
    }
  }
}
