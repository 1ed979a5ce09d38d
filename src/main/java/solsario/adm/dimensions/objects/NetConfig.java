/*
 * Represents a network configuration keyed by an id string. It extends AdmObjectImpl rather than
 * the uid-based base, so it has no AdmUid constructor. Its spec is parsed by the inherited
 * parseSpec and rebuilt from the stored id attribute. initInterfaces registers only Relatable and
 * WithAttrs, leaving out Creatable and Deletable.
 */
package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

/**
 * This class extends the AdmObjectImpl class for a NetConfig object.
 */
public class NetConfig extends AdmObjectImpl
{

  private static final String CLASS_NAME_SHORT = "Network Configuration";

  public String getShortClassName()
  {
    return CLASS_NAME_SHORT;
  }

  public NetConfig()
  {
    super();
  }

  public NetConfig( AdmBaseId id ) throws AdmObjectException
  {
    super(id);
  }

  public NetConfig( AdmSpec spec ) throws AdmObjectException
  {
    super(spec);
  }

  public NetConfig( String id ) throws AdmObjectException
  {
    // Wraps the id in an AdmSpec whose type is this class, which is looked up by name once and
    // then cached.
    setAdmSpec(new AdmSpec(id,
      (netConfigClass == null ? (netConfigClass = classForName("solsario.adm.dimensions.objects.NetConfig")) : netConfigClass)));
  }

  public void setAdmSpec( AdmSpec spec ) throws AdmObjectException
  {
    // do minimum work done by superclass
    super.setAdmSpec( spec );

    if (spec == null)
    {
      Debug.println("Dev: NetConfig.setAdmSpec(admSpec == null)" );
      throw new AdmObjectException("Invalid specification parameter!");
    }

    parseSpec(spec.getSpec(), this, false, true, false, false, false);
  }

  public AdmSpec getAdmSpec() throws AdmObjectException
  {
    super.getAdmSpec();

    // The id attribute is read back and returned as the spec text, with this object's class set as
    // the type.
    String id = (String)getAttrValue( "-AdmAttrNames.id" );

    // use id as string spec
    _admSpec.setSpec( id );
    _admSpec.setObjType( this.getClass() );

    return _admSpec;
  }

  static Class netConfigClass;
  static Class relatableClass;
  static Class withAttrsClass;

	/**
	 * If addInterface throws an AdmObjectException, it is logged and any interface not yet added
	 * is skipped.
	 */
	protected void initInterfaces()
	{
		try
		{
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
   * A missing class surfaces as NoClassDefFoundError rather than as a checked exception.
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
