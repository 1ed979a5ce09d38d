package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

//--------------------------------------------------------------------------------------------------------
public class Relationship extends AdmObjectImpl
{
//--------------------------------------------------------------------------------------------------------
// Constructors
//--------------------------------------------------------------------------------------------------------
	public String getShortClassName() { return CLASS_NAME_SHORT; }

	/**
   * Constructs a new object.
   */
	public Relationship()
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
	public Relationship(AdmBaseId baseObjID) throws AdmObjectException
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
	public Relationship(AdmSpec objSpec) throws AdmObjectException
	{
		super(objSpec);
	}

	/**
   * Create a new relationship object using the parent base object ID and child
   * base object ID parameters.
   *
   * @param parent  the parent Dimensions base object to use for this relationship.
   * @param child   the child Dimensions on the other end of this relationship.
   *
   * @throws solsario.adm.exception.AdmObjectException
   *         if an internal error occurs.
   */
	public Relationship(AdmBaseId parent, AdmBaseId child) throws AdmObjectException
	{
		/**
     * Use the Dimensions relationship base object class to set the attribute name and initialize
     * this base object with the parent/child values.
     */
		AdmSpec admSpec = new AdmSpec("", (relationshipClass != null) ?
																				relationshipClass : (relationshipClass = loadClass("solsario.adm.dimensions.objects.Relationship")));
		// Order matters: setAdmSpec reads index 0 as the parent and index 1 as the child.
		admSpec.add(parent);
		admSpec.add(child);
		// The spec string is empty. The relationship is defined only by the two ids added above,
		// which setAdmSpec stores as attributes.
		setAdmSpec(admSpec);
	}

//--------------------------------------------------------------------------------------------------------
// Methods
//--------------------------------------------------------------------------------------------------------
	/**
   * Allow user to set the Dimensions object specification.
   */
	public void setAdmSpec(AdmSpec objSpec) throws AdmObjectException
	{
		// The base class receives the spec before the null check below rejects it.
		super.setAdmSpec(objSpec);
		if(objSpec == null)
		{
			Debug.println("Quade: Relationship.setAdmSpec(admSpec == null)");
			throw new AdmObjectException("Invalid specification parameter!");
		}
		// Use utility method to set object data ...
		setAttrValue("-AdmAttrNames.rel_parent", objSpec.get(0));
		// Index 0 is the parent and index 1 the child, the same order the two-argument constructor
		// adds them and getAdmSpec appends them.
		setAttrValue("-AdmAttrNames.rel_child",  objSpec.get(1));
	}

	/**
   * Allow the user to get the Dimensions object specification.
   */
	public AdmSpec getAdmSpec() throws AdmObjectException
	{
		super.getAdmSpec();			// Call the AdmObjectImpl.getAdmSpec()
		// The parent is appended before the child so that a spec passed back into setAdmSpec keeps
		// the same roles.
		_admSpec.add((AdmBaseId)getAttrValue("-AdmAttrNames.rel_parent"));
		_admSpec.add((AdmBaseId)getAttrValue("-AdmAttrNames.rel_child"));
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
			// Creatable is registered here as well as Relatable and WithAttrs, so relationships
			// can be created through this object.
			addInterface(((creatableClass != null)  ? creatableClass  : (creatableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Creatable"))).toString());
			addInterface(((relatableClass != null)  ? relatableClass  : (relatableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Relatable"))).toString());
			addInterface(((withAttrsClass != null)  ? withAttrsClass  : (withAttrsClass = loadClass("solsario.adm.dimensions.cmds.interfaces.WithAttrs"))).toString());
		}
		catch(AdmObjectException e)
		{
			// The error is reported but not rethrown, so interface setup may be partial.
			Debug.println("Quade: initInterfaces() AdmObjectException - " + e.toString());
			System.err.println(e.toString());
		}
	}

//--------------------------------------------------------------------------------------------------------
// Data Members
//--------------------------------------------------------------------------------------------------------
  static Class relationshipClass;
  /**
   * Lazily filled static caches. A repeated load under a race yields the same Class for the same
   * loader.
   */
  static Class creatableClass;
  static Class relatableClass;
  static Class withAttrsClass;
	private static final String CLASS_NAME_SHORT = "Relationship";

//--------------------------------------------------------------------------------------------------------
// Private Methods
//--------------------------------------------------------------------------------------------------------
  static Class loadClass(String className)
  {
    try {
      // A missing class becomes NoClassDefFoundError, an Error rather than a checked exception.
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
