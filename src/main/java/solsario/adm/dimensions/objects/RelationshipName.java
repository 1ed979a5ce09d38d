package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

//--------------------------------------------------------------------------------------------------------
public class RelationshipName extends AdmUidObjectImpl
{
//--------------------------------------------------------------------------------------------------------
// Constructors
//--------------------------------------------------------------------------------------------------------
	public String getShortClassName() { return CLASS_NAME_SHORT; }

	/**
   * Constructs a new object.
   */
	public RelationshipName()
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
	public RelationshipName(AdmBaseId baseObjID) throws AdmObjectException
	{
		super(baseObjID);
	}

	/**
	 * Builds the object from a unique id instead of a spec string.
	 */
	public RelationshipName (AdmUid admUid) throws AdmObjectException
  {
		super (admUid);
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
	public RelationshipName(AdmSpec objSpec) throws AdmObjectException
	{
		super(objSpec);
	}

	/**
   * Constructs a new object.
   *
   * @param relnameId   the relationship name ID of the relationship to use
   *
   * @throws solsario.adm.exception.AdmObjectException
   *         if an internal error occurs.
   */
	public RelationshipName(String relnameId) throws AdmObjectException
	{
		// The id string is used whole as the spec. The Class for RelationshipName is loaded once
		// and cached.
		setAdmSpec(new AdmSpec(relnameId, (relationshipNameClass != null) ?
																			relationshipNameClass : (relationshipNameClass = loadClass("solsario.adm.dimensions.objects.RelationshipName"))));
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
		// A null spec is rejected here, after it has already been passed to the base setAdmSpec.
		if(objSpec == null)
		{
			Debug.println("Quade: RelationshipName.setAdmSpec(admSpec == null)");
			throw new AdmObjectException("Invalid specification parameter!");
		}
		// The third flag is always false, so a ':' in the id gets no separate handling as in
		// ProfileOperation.
		parseSpec(objSpec.getSpec(), this, false, true, false, false, false);
	}

	/**
   * Allow the user to get the Dimensions object specification.
   */
	public AdmSpec getAdmSpec() throws AdmObjectException
	{
		super.getAdmSpec();			// Call the AdmUidObjectImpl.getAdmSpec()
    // The spec text is the id attribute alone. If id is unset, the spec is set to null.
    String id = (String) getAttrValue("-AdmAttrNames.id");
    _admSpec.setSpec(id);
		_admSpec.setObjType(this.getClass());
		return _admSpec;
	}

	/**
   * Initialize the interface command lists.
   */
	protected void initInterfaces()
	{
		try
		{
			// Creatable, Deletable, Relatable and WithAttrs are registered by their
			// Class.toString() text, prefix included.
			addInterface(((creatableClass != null)  ? creatableClass  : (creatableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Creatable"))).toString());
			addInterface(((deletableClass != null)  ? deletableClass  : (deletableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Deletable"))).toString());
			addInterface(((relatableClass != null)  ? relatableClass  : (relatableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Relatable"))).toString());
			addInterface(((withAttrsClass != null)  ? withAttrsClass  : (withAttrsClass = loadClass("solsario.adm.dimensions.cmds.interfaces.WithAttrs"))).toString());
		}
		catch(AdmObjectException e)
		{
			// Registration errors are logged and printed only, and construction continues.
			Debug.println("Quade: initInterfaces() AdmObjectException - " + e.toString());
			System.err.println(e.toString());
		}
	}

//--------------------------------------------------------------------------------------------------------
// Data Members
//--------------------------------------------------------------------------------------------------------
  static Class relationshipNameClass;
  /**
   * Static caches are filled on first use without locking. Duplicate loads return the same Class.
   */
  static Class creatableClass;
  static Class deletableClass;
  static Class relatableClass;
  static Class withAttrsClass;
	private static final String CLASS_NAME_SHORT = "Relationship Name";

//--------------------------------------------------------------------------------------------------------
// Private Methods
//--------------------------------------------------------------------------------------------------------
  static Class loadClass(String className)
  {
    try {
      // ClassNotFoundException is rethrown as NoClassDefFoundError, which passes handlers that
      // catch only Exception.
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
