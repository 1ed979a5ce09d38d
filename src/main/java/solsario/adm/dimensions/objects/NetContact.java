/*
 * Represents a network contact named by an id string. Construction from a String wraps the id in
 * an AdmSpec typed with this class. setAdmSpec rejects a null spec and passes the text to the
 * inherited parseSpec. getAdmSpec writes the stored id attribute and the runtime class back into
 * the inherited _admSpec. initInterfaces adds Creatable, Deletable, Relatable and WithAttrs.
 */
package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

/**
 * This class extends the AdmUidObjectImpl class for a NetContact object.
 */
public class NetContact extends AdmUidObjectImpl
{

  private static final String CLASS_NAME_SHORT = "Network Contact";

  public String getShortClassName()
  {
    return CLASS_NAME_SHORT;
  }

  public NetContact()
  {
    super();
  }

  public NetContact( AdmBaseId id ) throws AdmObjectException
  {
    super(id);
  }

  public NetContact( AdmSpec spec ) throws AdmObjectException
  {
    super(spec);
  }

  public NetContact( AdmUid uid ) throws AdmObjectException
  {
    super(uid);
  }

  public NetContact( String id ) throws AdmObjectException
  {
    // netContactClass is filled on first use and shared by all instances, so the name lookup
    // happens only once.
    setAdmSpec(new AdmSpec(id,
      (netContactClass == null ? (netContactClass = classForName("solsario.adm.dimensions.objects.NetContact")) : netContactClass)));
  }

  public void setAdmSpec( AdmSpec spec ) throws AdmObjectException
  {
    // do minimum work done by superclass
    super.setAdmSpec( spec );

    if (spec == null)
    {
      Debug.println("Dev: NetContact.setAdmSpec(admSpec == null)" );
      throw new AdmObjectException("Invalid specification parameter!");
    }

    parseSpec(spec.getSpec(), this, false, true, false, false, false);
  }

  public AdmSpec getAdmSpec() throws AdmObjectException
  {
    super.getAdmSpec();

    String id = (String)getAttrValue( "-AdmAttrNames.id" );

    // use id as string spec
    _admSpec.setSpec( id );
    // getClass() records the runtime class, so an instance of a subclass reports its own type.
    _admSpec.setObjType( this.getClass() );

    return _admSpec;
  }

  /**
   * All five Class fields start null and are set lazily, either by the String constructor or by
   * initInterfaces.
   */
  static Class netContactClass;
  static Class creatableClass;
  static Class deletableClass;
  static Class relatableClass;
  static Class withAttrsClass;

	/**
	 * Interfaces are added in a fixed order. A failing addInterface is logged to Debug and stderr,
	 * and the additions after it are not made.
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
   * Any ClassNotFoundException becomes a NoClassDefFoundError that carries the lookup's message.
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
