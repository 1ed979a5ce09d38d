/*
 * Represents a base database identified by a single id string. The String constructor wraps the id
 * in an AdmSpec tagged with this class and passes it to setAdmSpec, which hands the text to the
 * inherited parseSpec. getAdmSpec rebuilds the spec from the id attribute alone and writes it into
 * the inherited _admSpec. initInterfaces registers four command interfaces, and each resolved
 * Class object is cached in a static field shared across instances.
 */
package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

public class BaseDatabase extends AdmUidObjectImpl
{
	private static final String CLASS_NAME_SHORT = "Base Database";

	public String getShortClassName()
	{
		return CLASS_NAME_SHORT;
	}

	public BaseDatabase()
	{
		super();
	}

	public BaseDatabase( AdmBaseId admBaseId )
		throws AdmObjectException
	{
		super( admBaseId );
	}

	public BaseDatabase( AdmSpec admSpec )
		throws AdmObjectException
	{
		super( admSpec );
	}

	public BaseDatabase( AdmUid admUid )
		throws AdmObjectException
	{
		super( admUid );
	}

	public BaseDatabase( String id )
		throws AdmObjectException
	{
		super();
		// The Class for this type is resolved by name on the first call and reused from
		// baseDatabaseClass afterwards. setAdmSpec does all the parsing, so this constructor adds
		// no checks of its own.
		AdmSpec admSpec = new AdmSpec( id, ( baseDatabaseClass == null ? ( baseDatabaseClass = loadClass("solsario.adm.dimensions.objects.BaseDatabase") ) : baseDatabaseClass ) );
		setAdmSpec( admSpec );
	}

	public void setAdmSpec( AdmSpec admSpec )
		throws AdmObjectException
	{
		super.setAdmSpec( admSpec );

		if ( admSpec == null )
		{
			Debug.println( "Dorn: BaseDatabase.setAdmSpec(admSpec == null)" );
			throw new AdmObjectException("Invalid specification parameter!");
		}

		// The flags match those used by BaselineCode and BaselineCreationMechanism. Baseline
		// differs only in the first boolean, which it sets to true for its product-qualified spec.
		parseSpec( admSpec.getSpec(), this, false, true, false, false, false );
	}

	public AdmSpec getAdmSpec()
		throws AdmObjectException
	{
		super.getAdmSpec();

		//
		// Compose adm spec
		//

		String id = (String)getAttrValue( "-AdmAttrNames.id" );

		// The spec is just the stored id attribute, passed to setSpec as it is, with no separator
		// or prefix.
		_admSpec.setSpec( id );
		_admSpec.setObjType( this.getClass() );

		return _admSpec;
	}// getAdmSpec()

	//--------------------------------------------------------------------------
	//
	//	F u n c t i o n a l i t y
	//
	//--------------------------------------------------------------------------

	protected void initInterfaces()
	{
		// Interfaces are registered under Class.toString(), e.g. "interface
		// solsario.adm.dimensions.cmds.interfaces.Creatable". An AdmObjectException is logged and
		// swallowed, leaving later entries unregistered.
		try
		{
			addInterface( (creatableClass == null ? (creatableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Creatable")) : creatableClass).toString() );
			addInterface( (deletableClass == null ? (deletableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Deletable")) : deletableClass).toString() );
			addInterface( (relatableClass == null ? (relatableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Relatable")) : relatableClass).toString() );
			addInterface( (withAttrsClass == null ? (withAttrsClass = loadClass("solsario.adm.dimensions.cmds.interfaces.WithAttrs")) : withAttrsClass).toString() );
		}
		catch (AdmObjectException e)
		{
			Debug.println("Dorn: initInterfaces() AdmObjectException - " + e.toString());
			System.err.println(e.toString());
		}
	} // initInterfaces()


	// Resolves a class by name; a missing class becomes a NoClassDefFoundError
	static Class loadClass(String type)
	{
		try
		{
			return Class.forName(type);
		}
		catch (ClassNotFoundException notFound)
		{
			throw new NoClassDefFoundError(notFound.getMessage());
		}
	}

	/**
	 * Lazily filled caches of resolved Class objects; because they are static, one lookup serves
	 * every instance.
	 */
	static Class baseDatabaseClass;
	static Class creatableClass;
	static Class deletableClass;
	static Class relatableClass;
	static Class withAttrsClass;

}// class BaseDatabase
