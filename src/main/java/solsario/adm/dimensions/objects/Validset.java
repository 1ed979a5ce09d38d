package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

/**
 * Represents a valid set, identified by its product name and id.
 */
public class Validset extends AdmUidObjectImpl
{
    private static final String CLASS_NAME_SHORT = "Validset";
    
    /**
     * Cached class type of this class
     */
    static Class validsetClass;
    /**
     * Cached class of the Actionable interface
     */
    static Class actionableClass;
    /**
     * Cached class of the Creatable interface
     */
    static Class creatableClass;
    /**
     * Cached class of the Deletable interface
     */
    static Class deletableClass;
    /**
     * Cached class of the Relatable interface
     */
    static Class relatableClass;
    /**
     * Cached class of the Versionable interface
     */
    static Class versionableClass;
    /**
     * Cached class of the WithAttrs interface
     */
    static Class withAttrsClass;

    /**
     * Get short form of this object type name
     */
    public String getShortClassName() {
	return CLASS_NAME_SHORT;
    }

    /**
     * Empty Validset constructor
     */
    public Validset() {
    }

    /**
     * Create a new Validset object using the passed in object id.
     * 
     * @param admBaseId An object id for this ADM object.
     *
     */
    public Validset(AdmBaseId admBaseId) throws AdmObjectException {
	super(admBaseId);
    }


    /**
     * Create a new Validset object using the passed in object specification.
     * 
     * @param admSpec An object specification for this ADM object.
     *
     */
    public Validset(AdmSpec admSpec) throws AdmObjectException {
	super(admSpec);
    }


    /**
     * Create a new Validset object using the passed in object UID.
     * 
     * @param admUid An object UID for this ADM object.
     *
     */
    public Validset(AdmUid admUid) throws AdmObjectException {
	super(admUid);
    }


    /**
     * Create a new Validset object using the passed in object product and id.
     * 
     * @param productName Name of the product the object belongs to.
     * @param id Defines the object name or identifier.
     * @exception AdmObjectException There was an error creating the object from the passed specification.
     */
    public Validset(String productName, String id) throws AdmObjectException {
	// The spec string is product and id joined by a colon, e.g. "PROD" and "VS1" give "PROD:VS1".
	// Neither part is escaped.
	setAdmSpec(new solsario.adm.dimensions.objects.core.AdmSpec(productName + ":" + id, (validsetClass == null) ? (validsetClass = classForName("solsario.adm.dimensions.objects.Validset")) :
								  validsetClass));
    }


    /**
     * Set this object's ADM spec and populate the object's attributes
     * from the spec string.
     * 
     * @param admSpec An object specification for this ADM object. This should
     * take the form:
     *     product_name:id
     *
     * @exception AdmObjectException There was an error setting the object administration specification
     * from the passed ADM object specification.
     * @see solsario.adm.dimensions.objects.AdmObject#setAdmSpec
     */
    public void setAdmSpec(AdmSpec admSpec) throws AdmObjectException {
		
		// commit spec to individual attributes
		super.setAdmSpec(admSpec);
	
		// A null spec that reaches this point raises NullPointerException, not the
		// AdmObjectException thrown by ValidCMRelationship and WorkPackage.
		if (admSpec == null) {
		    throw new NullPointerException("ADM_SPEC is null");
		}
		// These flags match WorkSet, whose spec has the same product_name:id form. WorkPackage,
		// with a bare id, passes false as the first flag.
		AdmObjectImpl.parseSpec(admSpec.getSpec(), (AdmObject) this, true, true, false, false, false);
    }

    /**
     * Get this object's administration specification. If one of the object's
     * attribute values has been modified, it is reflected in the spec.
     * Otherwise, the object's administration specification will remain the same.
     * @return The administration specification. 
     * @exception AdmObjectException There was an error getting the object administration specification. 
     */
    public AdmSpec getAdmSpec() throws AdmObjectException {
		super.getAdmSpec();
	
		// The spec is rebuilt from the current attributes, so edits to product_name or id show up
		// in it. An unset attribute concatenates as "null", e.g. "null:VS1".
		String productName = (String) this.getAttrValue("-AdmAttrNames.product_name");
		String id = (String) this.getAttrValue("-AdmAttrNames.id");
		String spec = productName + ":" + id;
	
		_admSpec.setSpec(spec);
		_admSpec.setObjType(this.getClass());
	
		return _admSpec;
    }

    /**
     * Init interfaces provided by this object
     */
    protected void initInterfaces()	{
	// Validset registers Actionable and Versionable in addition to the other four. An
	// AdmObjectException stops registration of the rest and is only logged.
	try {
	    addInterface( ((actionableClass == null)	? (actionableClass = classForName("solsario.adm.dimensions.cmds.interfaces.Actionable")) 	 : actionableClass).toString());
	    addInterface( ((creatableClass == null)		? (creatableClass = classForName("solsario.adm.dimensions.cmds.interfaces.Creatable")) 	 : creatableClass).toString());	
	    addInterface( ((deletableClass == null) 	? (deletableClass = classForName("solsario.adm.dimensions.cmds.interfaces.Deletable")) 	 : deletableClass).toString());
	    addInterface( ((relatableClass == null)		? (relatableClass = classForName("solsario.adm.dimensions.cmds.interfaces.Relatable")) 	 : relatableClass).toString());
	    addInterface( ((versionableClass == null)	? (versionableClass= classForName("solsario.adm.dimensions.cmds.interfaces.Versionable")) : versionableClass).toString());
	    addInterface( ((withAttrsClass == null) 	? (withAttrsClass= classForName("solsario.adm.dimensions.cmds.interfaces.WithAttrs")) 	 : withAttrsClass).toString());
	}catch (AdmObjectException e) {
	    Debug.println(				"Brell: initInterfaces() AdmObjectException - " + e.toString());
	    System.err.println(e.toString());
	}
    }

    /**
     * This turns the checked ClassNotFoundException into NoClassDefFoundError, so lookups can be
     * used in field-caching expressions.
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
