package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

//--------------------------------------------------------------------------------------------------------
public class ProfileOperation extends AdmUidObjectImpl
{
//--------------------------------------------------------------------------------------------------------
// Constructors
//--------------------------------------------------------------------------------------------------------
	public String getShortClassName() { return CLASS_NAME_SHORT; }

	/**
   * Constructs a new object.
   */
	public ProfileOperation()
	{}

	/**
   * Constructs a new object populated with the values from the cached Dimensions object
   * id specified by the input parameter.
   *
   * @param baseObjID  the Base Object ID of the cached Dimensions object which is
   *                   to be used to populate this objects values.
   *
   * @throws solsario.adm.exception.AdmObjectException
   *         if an internal error occurs.
   */
	public ProfileOperation(AdmBaseId baseObjID) throws AdmObjectException
	{
		super(baseObjID);
	}

	/**
   * Constructs a new object populated with the values from the Dimensions object
   * whose spec field is set to the object whose values the user wishes to
   * get.
   *
   * @param objSpec  the Base Object specification of the Dimensions object which is
   *                 to be used to populate this objects values.
   *
   * @throws solsario.adm.exception.AdmObjectException
   *         if an internal error occurs.
   */
	public ProfileOperation(AdmSpec objSpec) throws AdmObjectException
	{
		super(objSpec);
	}

	/**
   * Constructs a new object.
   *
   * @param specStr   the profile name, including any views and operations desired to make
   *                  up the string, i.e.
   *
   *                  ProfileOperation proOp = new ProfileOperation("TheProject-p700/VIEW:OPERATION");
   *
   * @throws solsario.adm.exception.AdmObjectException
   *         if an internal error occurs.
   */
	public ProfileOperation(String specStr) throws AdmObjectException
	{
		// Verify the specification ...
		setAdmSpec( new AdmSpec(specStr, (profileOperationClass != null) ?
						profileOperationClass : (profileOperationClass = loadClass("solsario.adm.dimensions.objects.ProfileOperation"))) );
	}

	/**
   * Constructs a new object.
   *
   * @param productSpec   the product specification; i.e. the project or component (not used).
   * @param vopSpec       the profile operation specification; i.e. view/op.
   *
   * @throws solsario.adm.exception.AdmObjectException
   *         if an internal error occurs.
   */
	public ProfileOperation(String productSpec, String vopSpec) throws AdmObjectException
	{
		// Verify the specification ...
		setAdmSpec( new AdmSpec(vopSpec, (profileOperationClass != null) ?
																			 profileOperationClass : (profileOperationClass = loadClass("solsario.adm.dimensions.objects.ProfileOperation"))) );
	}

//--------------------------------------------------------------------------------------------------------
// Methods
//--------------------------------------------------------------------------------------------------------
	/**
   * Allow user to set the Dimensions object specification.
   */
	public void setAdmSpec(AdmSpec objSpec) throws AdmObjectException
	{
		super.setAdmSpec(objSpec);
		// A null spec reaches the base setAdmSpec first and is rejected here only afterwards, with
		// AdmObjectException.
		if(objSpec == null)
		{
			Debug.println("Hollis: ProfileOperation.setAdmSpec(admSpec == null)");
			throw new AdmObjectException("Invalid specification parameter!");
		}
		try
		{
			// A colon in the spec switches parseSpec's third flag on. For example,
			// "TheProject-p700/VIEW:OPERATION" has one, so the call passes true.
			// "TheProject-p700/VIEW" has none, so it passes false.
			int index = objSpec.getSpec().indexOf(':');
			if(index == -1)
			{
				parseSpec(objSpec.getSpec(), this, false, true, false, false, false);
			}
			else
				parseSpec(objSpec.getSpec(), this, true, true, false, false, false);
		}
		catch(Exception e)
		{
			// Any failure, checked or unchecked, comes back as AdmObjectException carrying only
			// the message. The stack trace goes to Debug alone.
			Debug.println(e);
			throw new AdmObjectException(e.getMessage());
		}
	}

	/**
   * Allow the user to get the Dimensions object specification.
   */
	public AdmSpec getAdmSpec() throws AdmObjectException
	{
		// The base result is not used. The spec text and type set below overwrite what _admSpec
		// held, so the spec mirrors the product_name and id attributes.
		super.getAdmSpec();			// Call the AdmUidObjectImpl.getAdmSpec()
		String productName = (String)getAttrValue("-AdmAttrNames.product_name");
		String id = (String)getAttrValue("-AdmAttrNames.id");
		_admSpec.setSpec(productName != null ? productName + ":" + id : id);
		_admSpec.setObjType(this.getClass());
		return _admSpec;
	}

	protected void initInterfaces()
	{
		try
		{
			// The Class objects are loaded once and kept in the static fields. The registered name
			// is Class.toString(), so it carries an "interface " or "class " prefix before the
			// qualified name.
			addInterface(((relatableClass != null) ? relatableClass : (relatableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Relatable"))).toString());
			addInterface(((withAttrsClass != null) ? withAttrsClass : (withAttrsClass = loadClass("solsario.adm.dimensions.cmds.interfaces.WithAttrs"))).toString());
		}
		catch(AdmObjectException e)
		{
			// A registration failure is only logged and printed, and construction carries on.
			Debug.println("Hollis: initInterfaces() AdmObjectException - " + e.toString());
			System.err.println(e.toString());
		}
	}

//--------------------------------------------------------------------------------------------------------
// Data Members
//--------------------------------------------------------------------------------------------------------
  static Class profileOperationClass;
  /**
   * These caches fill lazily without locking. A race only repeats Class.forName, which returns the
   * same Class for the same loader.
   */
  static Class relatableClass;
  static Class withAttrsClass;
	private static final String CLASS_NAME_SHORT = "Profile Operation";

//--------------------------------------------------------------------------------------------------------
// Private Methods
//--------------------------------------------------------------------------------------------------------
  static Class loadClass(String className)
  {
    try
		{
      // A missing class surfaces as NoClassDefFoundError. That is an Error, so handlers written
      // for Exception do not catch it.
      return Class.forName(className);
    }
		catch (ClassNotFoundException ex)
		{
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
