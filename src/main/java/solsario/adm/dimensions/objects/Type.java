package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

/**
 * A named type scoped to one object class. Its spec string is
 * <product_name>:<type_name>-<java_class_name>, built by the String constructor and getAdmSpec and
 * parsed by setAdmSpec.
 */
public class Type extends AdmUidObjectImpl {

	private static final String CLASS_NAME_SHORT = "Type";

	public String getShortClassName() {
		return CLASS_NAME_SHORT;
	}

	// NOTE: class references cached to avoid repeated JVM loading
	static Class itemClass;
	static Class partClass;
	static Class baselineClass;
	static Class changeDocumentClass;
	static Class workSetClass;
	static Class userClass;
	static Class typeClass;

	static Class creatableClass;
	static Class deletableClass;
	static Class relatableClass;
	static Class withAttrsClass;

	/**
	 * public Type()
	 *
	 * Default constructor.
	 */
	public Type()
	{
	}

    /**
     * public Type(AdmBaseId admBaseId)
     *
     * Constructor.
     *
     * @param admBaseId The AdmBaseId base type object specifier form.
     */
    public Type(AdmBaseId admBaseId) throws AdmObjectException
    {
    	super(admBaseId);
    }

    /**
     * public Type(AdmSpec admSpec)
     *
     * Constructor.
     *
     * @param admSpec The AdmSpec spec form of the object.
     */
    public Type(AdmSpec admSpec) throws AdmObjectException
    {
    	super(admSpec);
    }

    /**
     * public Type(AdmUid admUid)
     *
     * Constructor.
     *
     * @param admUid The AdmUid UID form of the object.
     */
    public Type(AdmUid admUid) throws AdmObjectException
    {
    	super(admUid);
    }

	/**
	 * Creates a type from its product, name and object class.
	 *
	 * @param productName	The product to which the Type is associated.
	 * @param id		The displayed Type name.
	 * @param scope		The Java class to which the Type applies.
	 */
	public Type(String productName, String id, Class scope) throws AdmObjectException {

		/**
		 * Scope must be one of the acceptable DIM object class types.
		 */
		if ( !scope.equals((itemClass == null ? itemClass=loadClass("solsario.adm.dimensions.objects.Item") : itemClass))
				&& !scope.equals((partClass == null ? partClass = loadClass("solsario.adm.dimensions.objects.Part") : partClass))
				&& !scope.equals((baselineClass == null ? baselineClass = loadClass("solsario.adm.dimensions.objects.Baseline") : baselineClass))
				&& !scope.equals((changeDocumentClass == null ? changeDocumentClass = loadClass("solsario.adm.dimensions.objects.ChangeDocument") : changeDocumentClass))
				&& !scope.equals((workSetClass == null ? workSetClass = loadClass("solsario.adm.dimensions.objects.WorkSet") : workSetClass))
				&& !scope.equals((userClass == null ? userClass = loadClass("solsario.adm.dimensions.objects.User") : userClass)))
			throw new AdmObjectException("Error: Invalid type class specified.");

		// Only the six classes checked above are accepted, and a null scope throws
		// NullPointerException there instead. Example: product PAYROLL, id CR and ChangeDocument
		// give PAYROLL:CR-solsario.adm.dimensions.objects.ChangeDocument.
		setAdmSpec(new AdmSpec(productName + ":" + id + "-" + scope.getName(), (typeClass == null ? typeClass=loadClass("solsario.adm.dimensions.objects.Type") : typeClass )));
	}


	/**
	 * Initializes the object with with the specification string, which is in the
     * format: <product_name>:<type_name>-<java_class_name>
	 */
	public void setAdmSpec(AdmSpec admSpec) throws AdmObjectException {

		super.setAdmSpec(admSpec);

		// This is reached only after super.setAdmSpec has taken the argument, so a null is caught
		// here only if the superclass lets it through.
		if(admSpec == null) {
			Debug.println("Quen: Type.setAdmSpec(admSpec == null)");
			throw new AdmObjectException("Invalid specification parameter!");
		}
		parseSpec(admSpec.getSpec(), this, true, true, false, true, false);
		 try {
			 // The type_name attribute must hold a loadable class name. A missing attribute or an
			 // unknown class is rethrown as AdmObjectException, which names <NULL> for the missing
			 // case. Unlike the constructor, this path does not limit the class to the six listed
			 // there.
			 setAttrValue("-AdmAttrNames.parent_class", Class.forName(getAttrValue("-AdmAttrNames.type_name").toString()));
		 }
		 catch(Exception e) {
			 throw new AdmObjectException("Error: Invalid type class specified for " + (getAttrValue("-AdmAttrNames.type_name") == null ? "<NULL>" : getAttrValue("-AdmAttrNames.type_name").toString()));
		 }

	}


	/**
     * public AdmSpec getAdmSpec()
     *
     * Gets the object's AdmSpec specifier.
     *
     * @return The AdmSpec object specifier form.
     */
    public AdmSpec getAdmSpec() throws AdmObjectException {

		super.getAdmSpec();

		String productName = (String)getAttrValue("-AdmAttrNames.product_name");
		String id = (String)getAttrValue("-AdmAttrNames.id");
		String type = ((Class)getAttrValue("-AdmAttrNames.parent_class")).getName();

		String spec = productName + ":" + id + "-" + type;

		_admSpec.setSpec(spec);
		_admSpec.setObjType(this.getClass());

		return _admSpec;
	}

	/**
     * Gets the type name.
     *
     * @return the	The type name.
     */
    public String getTypeName() throws AdmObjectException {
    	// Reads the id attribute, not type_name, which holds the class name at setAdmSpec.
    	return (String) getAttrValue("-AdmAttrNames.id");
	}

	/**
	 * Class.toString gives names such as "interface
	 * solsario.adm.dimensions.cmds.interfaces.Creatable". An AdmObjectException from addInterface is
	 * only logged, and it skips the rest of the list.
	 */
	protected void initInterfaces() {
		try {
			addInterface((creatableClass == null ? creatableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Creatable") : creatableClass).toString());
			addInterface((deletableClass == null ? deletableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Deletable") : deletableClass).toString());
			addInterface((relatableClass == null ? relatableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Relatable") : relatableClass).toString());
			addInterface((withAttrsClass == null ? withAttrsClass = loadClass("solsario.adm.dimensions.cmds.interfaces.WithAttrs") : withAttrsClass).toString());
		} catch(AdmObjectException e) {
			Debug.println("Quen: initInterfaces() AdmObjectException - " + e.toString());
			System.err.println(e.toString());
		}
	}

    /**
     * Turns the checked ClassNotFoundException into an Error so the lookup can sit inside the
     * caching ternaries. Catch blocks for AdmObjectException or Exception do not stop it.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
