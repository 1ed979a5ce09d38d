/*
 * Represents a baseline creation mechanism identified by a single id string. The String
 * constructor wraps the id in an AdmSpec tagged with this class and passes it to setAdmSpec, which
 * hands the text to the inherited parseSpec. getAdmSpec writes the id attribute back as the whole
 * spec of the inherited _admSpec and sets its type to the runtime class. initInterfaces registers
 * four command interfaces, caching each resolved Class in a static field shared across instances.
 */
package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

public class BaselineCreationMechanism extends AdmUidObjectImpl
{
	private static final String CLASS_NAME_SHORT = "Baseline Creation Mechanism";

	public String getShortClassName()
	{
		return CLASS_NAME_SHORT;
	}

	public BaselineCreationMechanism()
	{
		super();
	}

	public BaselineCreationMechanism( AdmBaseId admBaseId )
		throws AdmObjectException
	{
		super( admBaseId );
	}

	public BaselineCreationMechanism( AdmSpec admSpec )
		throws AdmObjectException
	{
		super( admSpec );
	}

	public BaselineCreationMechanism( AdmUid admUid )
		throws AdmObjectException
	{
		super( admUid );
	}

	public BaselineCreationMechanism( String id )
		throws AdmObjectException
	{
		super();
		// baselineCreationMechanismClass is filled on the first call and reused later. The spec
		// text is the id exactly as given, and all checking happens in setAdmSpec.
		AdmSpec admSpec = new AdmSpec( id, ( baselineCreationMechanismClass == null ? ( baselineCreationMechanismClass = loadClass("solsario.adm.dimensions.objects.BaselineCreationMechanism") ) : baselineCreationMechanismClass ) );
		setAdmSpec( admSpec );
	}

	public void setAdmSpec( AdmSpec admSpec )
		throws AdmObjectException
	{
		super.setAdmSpec( admSpec );

		if ( admSpec == null )
		{
			Debug.println( "Dorn: BaselineCreationMechanism.setAdmSpec(admSpec == null)" );
			throw new AdmObjectException("Invalid specification parameter!");
		}

		// These are the same parseSpec flags as BaseDatabase and BaselineCode, so the spec is
		// treated as a plain id with no product part.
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

		// The spec is the stored id alone; getClass makes a subclass instance report its own type,
		// not this class.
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
		try
		{
			// Each interface Class is resolved on first use and then reused. An AdmObjectException
			// is logged and not rethrown, leaving later entries unregistered.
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
	 * Lazily filled static caches of resolved Class objects, shared by every instance of this
	 * class.
	 */
	static Class baselineCreationMechanismClass;
	static Class creatableClass;
	static Class deletableClass;
	static Class relatableClass;
	static Class withAttrsClass;

}// class BaselineCreationMechanism
