package solsario.adm.dimensions.objects;

import java.util.ArrayList;
import java.util.List;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmComplexSpec;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.dimensions.util.Encoding;
import solsario.adm.exception.AdmObjectException;

/**
 * The ValidCMRelationship class represents a single relationship in
 * Dimensions between two object types. Every ValidCMRelationship
 * object has one parent object type and one related object type that
 * have established a valid relationship characterized by the
 * relationship type.
 */
public class ValidCMRelationship extends AdmObjectImpl
{
    /**
     * The sibling classes cache Class objects in static fields filled on first use by
     * classForName. A null field means the class has not been looked up yet.
     */
    private static final String CLASS_NAME_SHORT = "Valid CM Relationship";
    static Class validCMRelationshipClass;
    static Class creatableClass;
    static Class deletableClass;
    static Class relatableClass;
    static Class withAttrsClass;

    /**
     * Get short form of this object type name (e.g. "Task")
     */
    public String getShortClassName()
    {
	return CLASS_NAME_SHORT;
    }
    
    /**
     * Return a list of attribute names which are expected to
     * be internally referenced so that the results of AdmObject.newInstance can
     * be populated and the elements of the spec component of the
     * ADM_SPEC variable can be directly referenced without the need
     * for further queries to the server.
     *
     * @return List consisting of string attribute names
     */
    private List getSpecComponentAttrNames() {
	// A new list is built on every call, so a caller may change it without affecting later calls.
	List ret = new ArrayList();
	ret.add("-AdmAttrNames.cmrel_type_product_name"); // product
	ret.add("-AdmAttrNames.cmrel_type_id"); // id
	ret.add("-AdmAttrNames.cmrel_related_type_product_name"); // product
	ret.add("-AdmAttrNames.cmrel_related_type_id"); // id
	ret.add("-AdmAttrNames.type_name"); // class name of the related parent type
	return ret;
    }

    /**
     * Creates new ValidCMRelationship object
     */
    public ValidCMRelationship()
    {
    }

    /**
     * Creates new ValidCMRelationship object from administration file
     * id
     *
     * @param admBaseId administration file id from which the object
     * will be created
     */
    public ValidCMRelationship(AdmBaseId admBaseId)
	throws AdmObjectException
    {
	super(admBaseId);
    }

    /**
     * Creates new ValidCMRelationship object from administration
     * specification
     *	
     * @param admSpec represents administration specification that
     * the object will be created from
     */
    public ValidCMRelationship(AdmSpec admSpec)
	throws AdmObjectException
    {
	super(admSpec);
    }

    /**
     * Creates new ValidCMRelationship object from the given
     * specification components.
     *
     * @param specComponents parameters to use in creating the new
     * object. Should match syntax of spec.
     */
    public ValidCMRelationship(List specComponents)
	throws AdmObjectException
    {
	// The spec object type is this class. It is looked up once and then reused from
	// validCMRelationshipClass.
	setAdmSpec(new solsario.adm.dimensions.objects.core.AdmComplexSpec(specComponents, 
									     (validCMRelationshipClass == null) ? (validCMRelationshipClass = classForName("solsario.adm.dimensions.objects.ValidCMRelationship")) :
									     validCMRelationshipClass));
    }

    /**
     * Sets this ValidCMRelationship's administration specification. This command
     * is usually issued to reset an object's specification. It can
     * also be used to create an object by passing a non-null ADM_SPEC
     * specification to an already created object.
     * 
     * @param admSpec represents administration specification that 
     *                will be assigned to the object.
     */
    public void setAdmSpec(AdmSpec admSpec)
	throws AdmObjectException
    {
	super.setAdmSpec(admSpec);

	if (admSpec == null) {
	    Debug.println("Kovar: ItemRelationshipType .setAdmSpec(admSpec == null)");
	    throw new AdmObjectException("Invalid specification parameter!");
	}
	
	// A plain spec is parsed into its components and wrapped as an AdmComplexSpec. This keeps the
	// cast to AdmComplexSpec below valid. Scope objects are carried over, and a twin spec also
	// keeps its twin.
	if (! (admSpec instanceof solsario.adm.dimensions.objects.core.AdmComplexSpec)) {
	    List specComponents = Encoding.parseSpecList(admSpec.getSpec());
	    AdmSpec complexId = null;

	    if (admSpec instanceof solsario.adm.dimensions.objects.core.AdmTwin) {
		complexId = new solsario.adm.dimensions.objects.core.AdmComplexSpecTwin(specComponents, 
										      (validCMRelationshipClass == null) ? (validCMRelationshipClass = classForName("solsario.adm.dimensions.objects.ValidCMRelationship")) :
										      validCMRelationshipClass,
										      admSpec.getScopeObjects());
		((solsario.adm.dimensions.objects.core.AdmComplexSpecTwin) complexId).setTwin(((solsario.adm.dimensions.objects.core.AdmTwin) admSpec).getTwin());
	    } else {
		complexId = new solsario.adm.dimensions.objects.core.AdmComplexSpec(specComponents, 
										  (validCMRelationshipClass == null) ? (validCMRelationshipClass = classForName("solsario.adm.dimensions.objects.ValidCMRelationship")) :
										  validCMRelationshipClass,
										  admSpec.getScopeObjects());
	    }
	    // This second call replaces the plain spec stored by the first super.setAdmSpec call with
	    // its complex form.
	    super.setAdmSpec(complexId);
	}

	
	List specAttrNames = getSpecComponentAttrNames();
	// This cast holds because of the conversion above. Every path that gets here has stored an
	// AdmComplexSpec.
	List specComponents = ((AdmComplexSpec) this.getAdmSpec()).getSpecComponents();

	// populate attributes provided in the spec
	solsario.adm.dimensions.objects.AdmObjectImpl.populateSpecAttrs(this, specComponents, specAttrNames); 

	// resolve the related parent class from the type name attribute
	try {
	    // type_name must hold a fully qualified class name that Class.forName can load. A null
	    // attribute fails the class lookup and is reported by the catch below.
	    setAttrValue("-AdmAttrNames.cmrel_related_parent_class", Class.forName(String.valueOf(getAttrValue("-AdmAttrNames.type_name"))));
	} catch (ClassNotFoundException e) {
	    throw new AdmObjectException("Error: Invalid type class specified for " + (getAttrValue("-AdmAttrNames.type_name") == null ? "<NULL>" : getAttrValue("-AdmAttrNames.type_name").toString()));
	}
    }

    /**
     * Get this ValidCMRelationship's administration specification. If one
     * of the ValidCMRelationship's attribute values has been modified, it
     * is reflected in the spec. Otherwise, the ValidCMRelationship's
     * administration specification will remain the same.
     *
     * @return administration specification that represents current
     * object state.  
     */
    public AdmSpec getAdmSpec()
	throws AdmObjectException
    {
	super.getAdmSpec();
	// The object type is reset to the runtime class, so a subclass reports its own type. The spec
	// string is not rebuilt here.
	_admSpec.setObjType(this.getClass());

	return _admSpec;
    }
    
    /**
     * Init interfaces provided by this object
     */
    protected void initInterfaces()
    {
	// An AdmObjectException is logged and ends registration, and interfaces added before it stay
	// registered. A missing interface class raises NoClassDefFoundError from classForName, which
	// is not caught here.
	try {
	    addInterface( ((creatableClass == null)	? (creatableClass = classForName("solsario.adm.dimensions.cmds.interfaces.Creatable")) 	     : creatableClass).toString());	
	    addInterface( ((deletableClass == null) 	? (deletableClass = classForName("solsario.adm.dimensions.cmds.interfaces.Deletable")) 	     : deletableClass).toString());
	    addInterface( ((relatableClass == null) 	? (relatableClass = classForName("solsario.adm.dimensions.cmds.interfaces.Relatable"))   	     : relatableClass).toString());
	    addInterface( ((withAttrsClass == null) 	? (withAttrsClass= classForName("solsario.adm.dimensions.cmds.interfaces.WithAttrs")) 	     : withAttrsClass).toString());
	}catch (AdmObjectException e) {
	    Debug.println(				"Brell: initInterfaces() AdmObjectException - " + e.toString());
	    System.err.println(e.toString());
	}
    }

    /**
     * This turns the checked ClassNotFoundException into NoClassDefFoundError, so the lookup can
     * sit inside field-caching expressions without a throws clause.
     */
    static Class classForName(String className)
    {
	try {
		return Class.forName(className);
	} catch (ClassNotFoundException x) {
		throw new NoClassDefFoundError(x.getMessage());
	}
    }

}
