/*
 * Models a product whose spec is a single id string. setAdmSpec hands the spec text to
 * AdmObjectImpl.parseSpec, and getAdmSpec rebuilds the spec from the id attribute. The attribute
 * accessors treat product_name as an alias of id: writes to product_name are copied into id, and
 * reads of product_name return id. initInterfaces registers the capability interfaces, caching
 * each Class in a static field on first use.
 */
package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

public class Product extends AdmUidObjectImpl {
    private static final String CLASS_NAME_SHORT = "Product";

    /*******************************************
     * Class initialization static data members
     *******************************************/

    static Class productClass;
    
    /**
     * Loaded lazily by classForName in initInterfaces and shared by all Product instances.
     */
    static Class actionableClass;
    static Class creatableClass;
    static Class deletableClass;
    static Class relatableClass;
    static Class withAttrsClass;

    /**********************************************
     * Class public instance methods 
     **********************************************/

    public String getShortClassName() {
        return CLASS_NAME_SHORT;
    }

    /********************************************
     * Constructors 
     ********************************************/

    public Product() {
        super();
    }

    /**
     * @param admBaseId
     * @throws AdmObjectException
     */
    public Product(AdmBaseId admBaseId) throws AdmObjectException {
        super(admBaseId);
    }

    public Product(AdmSpec admSpec) throws AdmObjectException {
        super(admSpec);
    }

    public Product(String id) throws AdmObjectException {
        // The given id becomes the spec text, which is then parsed by this class's setAdmSpec.
        setAdmSpec(new AdmSpec(id, 
                (productClass == null) ? (
                        productClass = classForName("solsario.adm.dimensions.objects.Product")) :
                            productClass));
    }

    /**
     * SetAdmSpec
     * @see solsario.adm.dimensions.objects.AdmObjectImpl#setAdmSpec()
     */
    public void setAdmSpec(AdmSpec admSpec) throws AdmObjectException {
        super.setAdmSpec(admSpec);

        if (admSpec == null) {
            Debug.println("Hollis: Product.setAdmSpec(admSpec == null)");
            throw new AdmObjectException("Invalid specification parameter!");
        } else {
            // Parses the spec text into this object. The boolean options passed here are the same
            // for every Product.
            AdmObjectImpl.parseSpec(admSpec.getSpec(), this, false, 
                    true, false, false, false);
        }
    }

    /**
     * GetAdmSpec
     * @see solsario.adm.dimensions.objects.AdmObjectImpl#getAdmSpec()
     */
    public AdmSpec getAdmSpec() throws AdmObjectException {
        // First Call up to our super class
        super.getAdmSpec();

        // We need to reset the _admSpec here
        String id = (String)getAttrValue("-AdmAttrNames.id");
        // The spec is regenerated from the id attribute on each call, so a later change to id or
        // product_name shows up in the next getAdmSpec.
        _admSpec.setSpec(id);
        _admSpec.setObjType(this.getClass());

        return _admSpec;
    }

    public void setAttrValue(String attrName, Object value) throws AdmObjectException {
    		super.setAttrValue(attrName, value);
    		
    		// Writing product_name also writes the same value to id. The recursive call uses the
    		// id name, which does not match product_name, so it stops after one level.
    		if (attrName != null && attrName.equals("-AdmAttrNames.product_name"))
    			setAttrValue("-AdmAttrNames.id", value);
    }
    
    public Object getAttrValue(String attrName) throws AdmObjectException {
    		Object ret = super.getAttrValue(attrName);
        
    		// The super value for product_name is discarded and replaced by id. For example, after
    		// product_name is set to P1 and then id to P2, product_name reads back as P2.
    		if (attrName != null && attrName.equals("-AdmAttrNames.product_name"))
    			ret = getAttrValue("-AdmAttrNames.id");
    		
    		return ret;
    }


    /**
     *  Initialize AdmObject interface lists 
     */
    protected void initInterfaces() {
        try {
            addInterface((actionableClass == null ? 
                    (actionableClass = classForName("solsario.adm.dimensions.cmds.interfaces.Actionable")): actionableClass).toString());

            addInterface((creatableClass == null ? 
                    (creatableClass = classForName("solsario.adm.dimensions.cmds.interfaces.Creatable")): creatableClass).toString());

            addInterface((deletableClass == null ? 
                    (deletableClass = classForName("solsario.adm.dimensions.cmds.interfaces.Deletable")): deletableClass).toString());

            addInterface((relatableClass == null ? 
                    (relatableClass = classForName("solsario.adm.dimensions.cmds.interfaces.Relatable")): relatableClass).toString());

            addInterface((withAttrsClass == null ? 
                    (withAttrsClass = classForName("solsario.adm.dimensions.cmds.interfaces.WithAttrs")): withAttrsClass).toString());

        } catch (AdmObjectException e) {
            Debug.println("Hollis: initInterfaces() AdmObjectException - " + e.toString());
            System.err.println(e.toString());
        }
    }

    /********************************************
     * Loads a class by name, turning a missing
     * class into a NoClassDefFoundError
     ********************************************/

    static Class classForName(String c) {
        try {
            return Class.forName(c);
        } catch (java.lang.ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    } 
}
