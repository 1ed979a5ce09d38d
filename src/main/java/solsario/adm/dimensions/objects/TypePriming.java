package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

/**
 * Links a parent request type to a child request type by their UIDs. The spec format is
 * <parentTypeUid>:<childTypeUid>, for example 1001:1002.
 */
public class TypePriming extends AdmUidObjectImpl {

	private static final String CLASS_NAME_SHORT = "TypePriming";

	public String getShortClassName() {
		return CLASS_NAME_SHORT;
	}

	// NOTE: class references cached to avoid repeated JVM loading
	static Class changeDocumentClass;
	static Class typePrimingClass;
	static Class creatableClass;
	static Class deletableClass;
	static Class relatableClass;
	static Class withAttrsClass;

	/**
	 * public TypePriming()
	 *
	 * Default constructor.
	 */
	public TypePriming()
	{
	}

    /**
     * public TypePriming(AdmBaseId admBaseId)
     *
     * Constructor.
     *
     * @param admBaseId The AdmBaseId base type object specifier form.
     */
    public TypePriming(AdmBaseId admBaseId) throws AdmObjectException
    {
    	super(admBaseId);
    }

    /**
     * public TypePriming(AdmSpec admSpec)
     *
     * Constructor.
     *
     * @param admSpec The AdmSpec spec form of the object.
     */
    public TypePriming(AdmSpec admSpec) throws AdmObjectException
    {
    	super(admSpec);
    }

    /**
     * public TypePriming(AdmUid admUid)
     *
     * Constructor.
     *
     * @param admUid The AdmUid UID form of the object.
     */
    public TypePriming(AdmUid admUid) throws AdmObjectException
    {
    	super(admUid);
    }

	/**
	 * Creates a priming between two request types.
	 *
	 * @param parentTypeObj		The parent Type object.
	 * @param childTypeObj		The child Type object.
	 */
	public TypePriming(Type parentTypeObj, Type childTypeObj) throws AdmObjectException {

		// Any Exception raised here leaves as AdmObjectException carrying only its message.
		// NoClassDefFoundError from loadClass is an Error and passes through.
		try{
			// The type object class must be ChangeDocument exactly
			Class scopeClass = (Class) AdmHelperCmd.getAttributeValue(parentTypeObj, "-AdmAttrNames.parent_class");
			// ChangeDocument is the receiver, so a null scope class fails the test instead of
			// throwing. Because equals is used, no other class is admitted, subclasses included.
			if( !(changeDocumentClass == null ? changeDocumentClass=loadClass("solsario.adm.dimensions.objects.ChangeDocument") : changeDocumentClass).equals(scopeClass))
				throw new AdmObjectException("Error: invalid type class specified.");

			scopeClass = (Class) AdmHelperCmd.getAttributeValue(childTypeObj, "-AdmAttrNames.parent_class");
			if( !(changeDocumentClass == null ? changeDocumentClass=loadClass("solsario.adm.dimensions.objects.ChangeDocument") : changeDocumentClass).equals(scopeClass))
				throw new AdmObjectException("Error: invalid type class specified.");

			long parentTypeUid = parentTypeObj.getAdmUid().getUid();
			long childTypeUid = childTypeObj.getAdmUid().getUid();

			setAdmSpec( new AdmSpec(parentTypeUid + ":" + childTypeUid, (typePrimingClass==null?typePrimingClass=loadClass("solsario.adm.dimensions.objects.TypePriming"):typePrimingClass)));

		} catch(Exception e) {
			Debug.println(e);
			throw new AdmObjectException(e.getMessage());
		}

	}

	/**
	 * Initializes the object with with the specification string.
	 */
	public void setAdmSpec(AdmSpec admSpec) throws AdmObjectException {

		super.setAdmSpec(admSpec);

		String spec = admSpec.getSpec();
		// This is thrown unchecked, not as AdmObjectException, and super.setAdmSpec has already
		// run.
		if(spec == null) throw new NullPointerException("Error: object specification is null.");

		// Splits at the first colon only: 1:2:3 gives child 2:3, which fails to parse below.
		int colonIndex = spec.indexOf(':');
		if(colonIndex == -1) throw new IllegalArgumentException("Error: invalid object specification format.");

		String parentTypeUidStr = null;
		String childTypeUidStr = null;

        // An empty side stays null, so :5 and 5: are both rejected below.
        if (colonIndex > 0)	parentTypeUidStr = spec.substring(0, colonIndex);
        if (colonIndex < (spec.length() - 1)) childTypeUidStr = spec.substring(colonIndex + 1);
		 // Both parts of specification string must be supplied!
		if(parentTypeUidStr == null || childTypeUidStr == null)
			throw new IllegalArgumentException("Error: invalid object specification format.");

		try {
			// A leading minus is accepted, so negative UIDs pass. Blanks or values beyond the long
			// range raise NumberFormatException, which is reported as a format error.
			Long parentTypeUid = new Long(parentTypeUidStr);
			Long childTypeUid = new Long(childTypeUidStr);

			// Both UIDs parse before either attribute is written, so a bad child leaves both
			// attributes as they were.
			setAttrValue("-AdmAttrNames.type_priming_type_uid", parentTypeUid);
			setAttrValue("-AdmAttrNames.type_priming_related_type_uid", childTypeUid);
		 }
		 catch (NumberFormatException nfe) {
			 throw new IllegalArgumentException("Error: invalid object specification format.");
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

		Long parentTypeUid = (Long)getAttrValue("-AdmAttrNames.type_priming_type_uid");
		Long childTypeUid = (Long)getAttrValue("-AdmAttrNames.type_priming_related_type_uid");

		// Missing attributes give null:null, which setAdmSpec would reject.
		String spec = parentTypeUid + ":" + childTypeUid;

		_admSpec.setSpec(spec);
		_admSpec.setObjType(this.getClass());

		return _admSpec;
	}

	/**
	 * Same interface list and failure handling as Type.initInterfaces.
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

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
