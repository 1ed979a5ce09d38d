/*
 * Represents a baseline identified by a product name and an id joined with a colon. The
 * two-argument constructor builds that text into an AdmSpec tagged with this class and sends it
 * through setAdmSpec to the inherited parseSpec. getAdmSpec reads the product_name and id
 * attributes back and rejoins them in the same form into the inherited _admSpec. initInterfaces
 * registers six command interfaces, caching each resolved Class in a static field.
 */
package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

public class Baseline extends AdmUidObjectImpl
{
	private static final String CLASS_NAME_SHORT = "Baseline";

	public String getShortClassName()
	{
		return CLASS_NAME_SHORT;
	}

	public Baseline()
	{
		super();
	}

	public Baseline( AdmBaseId admBaseId )
		throws AdmObjectException
	{
		super( admBaseId );
	}

	public Baseline( AdmSpec admSpec )
		throws AdmObjectException
	{
		super( admSpec );
	}

	public Baseline( AdmUid admUid )
		throws AdmObjectException
	{
		super( admUid );
	}

	public Baseline( String productName, String id )
		throws AdmObjectException
	{
		super();
		// Example: productName PROD and id BL1 give the spec "PROD:BL1". A null argument becomes
		// the text null through StringBuffer before parseSpec sees it.
		AdmSpec admSpec = new AdmSpec( new StringBuffer().append(productName).append(":").append(id).toString(), ( baselineClass == null ? ( baselineClass = loadClass("solsario.adm.dimensions.objects.Baseline") ) : baselineClass ) );
		setAdmSpec( admSpec );
	}

	public void setAdmSpec( AdmSpec admSpec )
		throws AdmObjectException
	{
		super.setAdmSpec( admSpec );

		if ( admSpec == null )
		{
			Debug.println( "Dorn: Baseline.setAdmSpec(admSpec == null)" );
			throw new AdmObjectException("Invalid specification parameter!");
		}

		// Here the first boolean passed to parseSpec is true, where the single-id types in this
		// package pass false; the other flags are the same.
		parseSpec( admSpec.getSpec(), this, true, true, false, false, false );
	}

	public AdmSpec getAdmSpec()
		throws AdmObjectException
	{
		super.getAdmSpec();

		//
		// Compose adm spec
		//

		String productName = (String)getAttrValue( "-AdmAttrNames.product_name" );
		String id = (String)getAttrValue( "-AdmAttrNames.id" );
		// Rebuilds the same product:id form the constructor produces, so product_name PROD and id
		// BL1 give "PROD:BL1" again.
		String spec = new StringBuffer().append(productName).append(":").append(id).toString();

		_admSpec.setSpec( spec );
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
			// Besides the four interfaces the single-id types register, this adds Actionable and
			// Versionable. An AdmObjectException is logged and not rethrown, so interfaces after
			// the failing one are not added.
			addInterface((actionableClass == null ? (actionableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Actionable")) : actionableClass).toString());
			addInterface((creatableClass == null ? (creatableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Creatable")) : creatableClass).toString());
			addInterface((deletableClass == null ? (deletableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Deletable")) : deletableClass).toString());
			addInterface((relatableClass == null ? (relatableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Relatable")) : relatableClass).toString());
			addInterface((versionableClass == null ? (versionableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Versionable")) : versionableClass).toString());
			addInterface((withAttrsClass == null ? (withAttrsClass = loadClass("solsario.adm.dimensions.cmds.interfaces.WithAttrs")) : withAttrsClass).toString());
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
	 * Lazily filled caches of resolved Class objects, shared by all Baseline instances.
	 */
	static Class baselineClass;
	static Class actionableClass;
	static Class creatableClass;
	static Class deletableClass;
	static Class relatableClass;
	static Class versionableClass;
	static Class withAttrsClass;

}// class Baseline
