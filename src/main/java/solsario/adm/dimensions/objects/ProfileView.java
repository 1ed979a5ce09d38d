package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

//--------------------------------------------------------------------------------------------------------
public class ProfileView extends AdmUidObjectImpl
{
//--------------------------------------------------------------------------------------------------------
// Constructors
//--------------------------------------------------------------------------------------------------------
	public String getShortClassName() { return CLASS_NAME_SHORT; }

	/**
   * Constructs a new object.
   */
	public ProfileView()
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
	public ProfileView(AdmBaseId baseObjID) throws AdmObjectException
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
	public ProfileView(AdmSpec objSpec) throws AdmObjectException
	{
		super(objSpec);
	}

	/**
   * Constructs a new object.
   *
   * @param specStr   the profile name, including any views and operations desired to make
   *                  up the string, i.e.
   *
   *                  ProfileView proView = new ProfileView("TheProject-p700/VIEW:OPERATION");
   *
   * @throws solsario.adm.exception.AdmObjectException
   *         if an internal error occurs.
   */
	public ProfileView(String specStr) throws AdmObjectException
	{
		// Verify the specification ...
		setAdmSpec( new AdmSpec(specStr, (profileViewClass != null) ?
						profileViewClass : (profileViewClass = loadClass("solsario.adm.dimensions.objects.ProfileView"))) );
	}

	/**
   * Constructs a new object.
   *
   * @param productSpec   the product specification; i.e. the project or component (not used).
   * @param vopSpec       the profile view specification; i.e. view/op.
   *
   * @throws solsario.adm.exception.AdmObjectException
   *         if an internal error occurs.
   */
	public ProfileView(String productSpec, String vopSpec) throws AdmObjectException
	{
		// Verify the specification ...
		setAdmSpec( new AdmSpec(vopSpec, (profileViewClass != null) ?
																			 profileViewClass : (profileViewClass = loadClass("solsario.adm.dimensions.objects.ProfileView"))) );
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
		// The base setAdmSpec has already received the spec by the time null is refused here.
		if(objSpec == null)
		{
			Debug.println("Hollis: ProfileView.setAdmSpec(admSpec == null)");
			throw new AdmObjectException("Invalid specification parameter!");
		}
		try
		{
			// The presence of ':' decides parseSpec's third flag. "TheProject-p700/VIEW:OPERATION"
			// parses with true, and a spec without a colon parses with false.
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
			// Every exception, runtime ones included, is wrapped as AdmObjectException with just
			// its message. The stack is kept only in Debug output.
			Debug.println(e);
			throw new AdmObjectException(e.getMessage());
		}
	}

	/**
   * Allow the user to get the Dimensions object specification.
   */
	public AdmSpec getAdmSpec() throws AdmObjectException
	{
		// Only the call's effect on _admSpec matters. The spec and type are then overwritten from
		// the product_name and id attributes and the runtime class.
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
			// Each interface class is looked up at most once per field. What gets registered is
			// its toString() text, which includes the "interface " or "class " prefix.
			addInterface(((relatableClass != null) ? relatableClass : (relatableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Relatable"))).toString());
			addInterface(((withAttrsClass != null) ? withAttrsClass : (withAttrsClass = loadClass("solsario.adm.dimensions.cmds.interfaces.WithAttrs"))).toString());
		}
		catch(AdmObjectException e)
		{
			// A failure is logged and printed but not rethrown, so the object is still
			// constructed.
			Debug.println("Hollis: initInterfaces() AdmObjectException - " + e.toString());
			System.err.println(e.toString());
		}
	}

//--------------------------------------------------------------------------------------------------------
// Data Members
//--------------------------------------------------------------------------------------------------------
  static Class profileViewClass;
  /**
   * Unsynchronised lazy caches. Concurrent first use may call Class.forName twice, which gives the
   * same Class either way.
   */
  static Class relatableClass;
  static Class withAttrsClass;
	private static final String CLASS_NAME_SHORT = "Profile View";

//--------------------------------------------------------------------------------------------------------
// Private Methods
//--------------------------------------------------------------------------------------------------------
  static Class loadClass(String className)
  {
    try
		{
      // ClassNotFoundException is converted into the NoClassDefFoundError Error, keeping only the
      // message.
      return Class.forName(className);
    }
		catch (ClassNotFoundException ex)
		{
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
