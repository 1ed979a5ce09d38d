package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

/**
 * Represents a work set, identified by its product name and id.
 */

public class WorkSet extends AdmUidObjectImpl
{
    private static final String CLASS_NAME_SHORT = "Work Set";
    /**
     * Cached class type of this class
     */
    static Class workSetClass;

    /** Get short form of this object type name (e.g. "Task") */
    public String getShortClassName() {
	return CLASS_NAME_SHORT;
    }

    /**
     * Empty WorkSet constructor
     */
    public WorkSet() {
    }

    /**
     * Create a new WorkSet object using the passed in object id.
     * 
     * @param admBaseId An object id for this ADM object.
     *
     */
    public WorkSet(AdmBaseId admBaseId) throws AdmObjectException {
	super(admBaseId);
    }


    /**
     * Create a new WorkSet object using the passed in object specification.
     * 
     * @param admSpec An object specification for this ADM object.
     *
     */
    public WorkSet(AdmSpec admSpec) throws AdmObjectException {
	super(admSpec);
    }


    /**
     * Create a new WorkSet object using the passed in object UID.
     * 
     * @param admUid An object UID for this ADM object.
     *
     */
    public WorkSet(AdmUid admUid) throws AdmObjectException {
	super(admUid);
    }


    /**
     * Create a new WorkSet object using the passed in product and id.
     * 
     * @param productName Name of the product the work set belongs to.
     * @param id Defines the object name or identifier
     *
     * @exception AdmObjectException There was an error creating the object from the passed specification.
     */
    public WorkSet(String productName, String id) throws AdmObjectException {
		// The spec is "product:id", e.g. "PROD" and "WS1" give "PROD:WS1". Neither part is
		// escaped.
		setAdmSpec(new solsario.adm.dimensions.objects.core.AdmSpec(productName + ":" + id, (workSetClass == null) ? (workSetClass = classForName("solsario.adm.dimensions.objects.WorkSet")) :  workSetClass));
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
		super.setAdmSpec(admSpec);
		// There is no null check here. A null spec fails with NullPointerException at
		// admSpec.getSpec() if super.setAdmSpec has accepted it.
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
	
		// The spec is rebuilt from the current attributes. An unset product_name shows as "null",
		// e.g. "null:WS1".
		String productName = (String) this.getAttrValue("-AdmAttrNames.product_name");
		String id = (String) this.getAttrValue("-AdmAttrNames.id");
		String spec = productName + ":" + id;
	
		_admSpec.setSpec(spec);
		_admSpec.setObjType(this.getClass());
	
		return _admSpec;
    }

    /**
     * Get identification string that can be used by 
     * batch client.
     *
     * @return String consisting of product name and id of 
     * Dimensions object 
     * @exception AdmObjectException problem getting the display id
     */
    public String getDisplayId() 
    	throws AdmObjectException {
		String productName = null;
	
		try {
		    // The product name is fetched through AdmHelperCmd instead of getAttrValue. Any
		    // failure is rethrown as AdmObjectException carrying only the message.
		    productName = (String) AdmHelperCmd.getAttributeValue(this, "-AdmAttrNames.product_name");
		} catch (Exception e) {
		    Debug.println(e);
		    throw new AdmObjectException(e.getMessage());
		}
	
		// With product "PROD" and id "WS1" this gives "PROD:WS1".
		return productName + ":" + getId();
    }

    /**
     * This turns the checked ClassNotFoundException into NoClassDefFoundError, so the lookup can
     * be used inline.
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
