package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

/**
 * An AdmObject implementation for class Release.
 */
public class Release extends AdmUidObjectImpl
{
    private static final String CLASS_NAME_SHORT = "Release";
    
    public String getShortClassName() { return CLASS_NAME_SHORT; }

    /**
     * Create a new Release object. 
     */
    public Release()
    {
        super();
    }

    /**
     * Create a new Release object for the given baseID.
     */
    public Release(AdmBaseId baseID) throws AdmObjectException 
    {
        super (baseID);
    }

    /**
     * Create a new Release object for the given admSpec.
     */
    public Release(AdmSpec specId) throws AdmObjectException
    {
        super(specId);
    }
    
    /**
     * Create a new Release object for the given admUid.
     */
    public Release(AdmUid admUid) throws AdmObjectException
    {
        super(admUid);
    }
    
    /**
     * Create a new Release object with the passed in productName and id.
     */
    public Release(String productName, String id) throws AdmObjectException
    {
        super();
        // The Class is resolved once and cached in a static field that is not synchronized;
        // repeated lookups return the same Class.
        Class clazz = (releaseClass == null) ? (releaseClass = classForName("solsario.adm.dimensions.objects.Release")) : releaseClass;
        // The spec is "product:id". For example, "PROD" and "R1" give "PROD:R1". A null part
        // appears as the text "null", as in "null:R1".
        setAdmSpec(new AdmSpec (productName + ":" + id,clazz));
    }

    /**
     * This method will set the admSpec object. When this object is overloaded, the subclass
     * must be able to handle the adminSpec's contents.
     *
     * @param   admSpec
     *          the AdmSpec object to use
     */
    public void setAdmSpec(AdmSpec admSpec) throws AdmObjectException
    {
        super.setAdmSpec(admSpec);

        // A null spec reaches the superclass before it is rejected here with AdmObjectException.
        if (admSpec == null)
        {
            Debug.println("Alex: Release.setAdmSpec(admSpec == null)");
            throw new AdmObjectException("Invalid specification parameter!");
        }            
        
        // getAdmSpec rebuilds the spec from product_name and id, so these two attributes must hold
        // the parts of the spec parsed here.
        AdmObjectImpl.parseSpec( admSpec.getSpec(), this, true , true, false, true, false);
    }
    
    /**
     * Return the AdmSpec for this AdmObject.
     */
    public AdmSpec getAdmSpec() throws AdmObjectException
    {
        // The result is discarded. _admSpec is updated in place and returned, so earlier callers
        // holding it also see the new spec.
        super.getAdmSpec();
        String productName     = (String)(getAttrValue("-AdmAttrNames.product_name"));
        String id     = (String)(getAttrValue("-AdmAttrNames.id"));
        // This uses the same "product:id" form as the constructor. A missing attribute gives
        // "null" in its place.
        String spec = productName + ":" + id;
        _admSpec.setSpec(spec);
        _admSpec.setObjType(this.getClass());
        
        return _admSpec;
    }
    
    protected void initInterfaces()
    {
        try
        {
            // Each Class is cached in a static field. addInterface receives Class.toString(),
            // which carries a "class " or "interface " prefix, not the bare name.
            Class clazz = (creatableClass == null) ? (creatableClass = classForName("solsario.adm.dimensions.cmds.interfaces.Creatable")) : creatableClass;
            addInterface(clazz.toString());
            
            clazz = (deletableClass == null) ? (deletableClass = classForName("solsario.adm.dimensions.cmds.interfaces.Deletable")) : deletableClass;
            addInterface(clazz.toString());
            
            clazz = (relatableClass == null) ? (relatableClass = classForName("solsario.adm.dimensions.cmds.interfaces.Relatable")) : relatableClass;
            addInterface(clazz.toString());
            
            clazz = (withAttrsClass == null) ? (withAttrsClass = classForName("solsario.adm.dimensions.cmds.interfaces.WithAttrs")) : withAttrsClass;
            addInterface(clazz.toString());
        }
        catch (AdmObjectException e)
        {
            // An AdmObjectException from one addInterface call skips the remaining interfaces. It
            // is logged twice and then swallowed.
            Debug.println("Alex: initInterfaces() AdmObjectException - " + e.toString() );
            System.err.println(e.toString());
        }       
    }       

    /**
     * Resolves a class by name, failing with NoClassDefFoundError when it is missing.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // This turns the checked exception into an Error, which the AdmObjectException handler
            // in initInterfaces does not catch.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class releaseClass;
    static Class creatableClass;
    static Class deletableClass;
    static Class relatableClass;
    static Class withAttrsClass;
    
}
