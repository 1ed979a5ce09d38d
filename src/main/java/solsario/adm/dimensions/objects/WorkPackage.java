package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

/**
 * Represents a work package, identified by its id.
 */

public class WorkPackage extends AdmUidObjectImpl
{
    private static final String CLASS_NAME_SHORT = "Work Package";

    /**
     * Cached class type of ChangeDocument
     */
    static Class changeDocumentClass;
    /**
     * Cached class of the Actionable interface
     */
    static Class actionableClass;
	/**
	 * Cached class of the Assignable interface
	 */	
    static Class assignableClass;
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
     * Cached class of the WithAttrs interface
     */
    static Class withAttrsClass;
    /**
     * Cached class of the WithBody interface
     */
    static Class withBodyClass;

    /**
     * Get short form of this object type name
     */
    public String getShortClassName() {
	return CLASS_NAME_SHORT;
    }

    /**
     * Empty WorkPackage constructor
     */
    public WorkPackage() {
    }

    /**
     * Create a new WorkPackage object using the passed in object id.
     * 
     * @param admBaseId An object id for this ADM object.
     *
     */
    public WorkPackage(AdmBaseId admBaseId) throws AdmObjectException {
	super(admBaseId);
    }


    /**
     * Create a new WorkPackage object using the passed in object specification.
     * 
     * @param admSpec An object specification for this ADM object.
     *
     */
    public WorkPackage(AdmSpec admSpec) throws AdmObjectException {
	super(admSpec);
    }


    /**
     * Create a new WorkPackage object using the passed in object UID.
     * 
     * @param admUid An object UID for this ADM object.
     *
     */
    public WorkPackage(AdmUid admUid) throws AdmObjectException {
	super(admUid);
    }


    /**
     * Create a new WorkPackage object using the passed in object id.
     * 
     * @param id Defines the object name or identifier
     *
     * @exception AdmObjectException There was an error creating the object from the passed specification.
     */
    public WorkPackage(String id) throws AdmObjectException {
    	setAdmSpec(new solsario.adm.dimensions.objects.core.AdmSpec(id, (changeDocumentClass == null) ? (changeDocumentClass = classForName("solsario.adm.dimensions.objects.ChangeDocument")) :  changeDocumentClass));
    }


    /**
     * Set's this object's administration specification. This command is usually
     * issued to reset an object's specification. It can also be used to create
     * an object by passing a non-null ADM specification to an already
     * created object. The spec consists of the object id.
     * @param admSpec Represents administration specification that the object will be created from. 
     * @exception AdmObjectException The passed specification is null. 
     */
    public void setAdmSpec(AdmSpec admSpec) throws AdmObjectException {
	super.setAdmSpec(admSpec);

	// A null spec fails here with AdmObjectException after super.setAdmSpec has already run.
	if (admSpec == null) {
	    Debug.println("Brell: WorkPackage.setAdmSpec(admSpec == null)");
	    throw new AdmObjectException("Invalid specification parameter!");
	}
	// The spec is only the id with no product prefix, so the first flag is false here. Validset
	// and WorkSet pass true for their product_name:id form.
	AdmObjectImpl.parseSpec(admSpec.getSpec(), (AdmObject) this, false, true, false, false, false);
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

	// Only the id is written back. A null id gives a null spec string, and there is no product
	// part to rebuild.
	String id = (String) this.getAttrValue("-AdmAttrNames.id");
	_admSpec.setSpec(id);
	// The object type is set to the runtime class whatever type the spec was built with.
	_admSpec.setObjType(this.getClass());

	return _admSpec;
    }

    /**
     * Init interfaces provided by this object
     */
    protected void initInterfaces()	{
	// WorkPackage registers Assignable and WithBody besides the common ones. An AdmObjectException
	// ends registration of the remaining interfaces and is only logged.
	try {
	    addInterface( ((actionableClass == null)	? (actionableClass = classForName("solsario.adm.dimensions.cmds.interfaces.Actionable")) : actionableClass).toString());
	    addInterface( ((assignableClass == null) 	? (assignableClass = classForName("solsario.adm.dimensions.cmds.interfaces.Assignable")) : assignableClass).toString());
	    addInterface( ((creatableClass == null)		? (creatableClass = classForName("solsario.adm.dimensions.cmds.interfaces.Creatable")) : creatableClass).toString());
	    addInterface( ((deletableClass == null) 	? (deletableClass = classForName("solsario.adm.dimensions.cmds.interfaces.Deletable")) : deletableClass).toString());
	    addInterface( ((relatableClass == null)		? (relatableClass = classForName("solsario.adm.dimensions.cmds.interfaces.Relatable")) : relatableClass).toString());
	    addInterface( ((withAttrsClass == null) 	? (withAttrsClass= classForName("solsario.adm.dimensions.cmds.interfaces.WithAttrs")) : withAttrsClass).toString());
	    addInterface( ((withBodyClass == null)		? (withBodyClass = classForName("solsario.adm.dimensions.cmds.interfaces.WithBody")) : withBodyClass).toString());
	} catch (AdmObjectException e) {
	    Debug.println(				"Brell: initInterfaces() AdmObjectException - " + e.toString());
	    System.err.println(e.toString());
	}
    }

    /**
     * This turns the checked ClassNotFoundException into NoClassDefFoundError, so lookups can be
     * used inline.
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
