package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

/**
 * An AdmObject implementation for class ReleaseTemplate.
 */
public class ReleaseTemplate extends AdmUidObjectImpl
{
    private static final String CLASS_NAME_SHORT = "ReleaseTemplate";
    
    public String getShortClassName() { return CLASS_NAME_SHORT; }

    /**
     * Create a new ReleaseTemplate object. 
     */
    public ReleaseTemplate()
    {
        super();
    }

    /**
     * Create a new ReleaseTemplate object for the given baseID.
     */
    public ReleaseTemplate(AdmBaseId baseID) throws AdmObjectException 
    {
        super (baseID);
    }

    /**
     * Create a new ReleaseTemplate object for the given admSpec.
     */
    public ReleaseTemplate(AdmSpec specId) throws AdmObjectException
    {
        super(specId);
    }
    
    /**
     * Create a new ReleaseTemplate object for the given admUid.
     */
    public ReleaseTemplate(AdmUid admUid) throws AdmObjectException
    {
        super(admUid);
    }
    
    /**
     * Create a new ReleaseTemplate object with the passed in name.
     */
    public ReleaseTemplate(String name) throws AdmObjectException
    {
        super();
        // The Class is cached in a static field after the first lookup. The unsynchronized check
        // at most repeats the lookup, which returns the same Class.
        Class clazz = (releaseTemplateClass == null) ? (releaseTemplateClass = classForName("solsario.adm.dimensions.objects.ReleaseTemplate")) : releaseTemplateClass;
        // The whole name is the spec. A null name becomes the text "null".
        setAdmSpec(new AdmSpec (name,clazz));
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

        // A null spec is handed to the superclass first and then rejected here with
        // AdmObjectException.
        if (admSpec == null)
        {
            Debug.println("Alex: ReleaseTemplate.setAdmSpec(admSpec == null)");
            throw new AdmObjectException("Invalid specification parameter!");
        }            
        
        // Only the id attribute is read back by getAdmSpec. Any other attribute parseSpec sets is
        // not part of the rebuilt spec.
        AdmObjectImpl.parseSpec( admSpec.getSpec(), this, false , true, false, false, false);
    }
    
    /**
     * Return the AdmSpec for this AdmObject.
     */
    public AdmSpec getAdmSpec() throws AdmObjectException
    {
        // This call is made for its effect and its return value is ignored. The shared _admSpec is
        // modified and returned, so an earlier returned reference changes too.
        super.getAdmSpec();
        String id     = (String)(getAttrValue("-AdmAttrNames.id"));
        _admSpec.setSpec(id);
        _admSpec.setObjType(this.getClass());
        
        return _admSpec;
    }
    
    protected void initInterfaces()
    {
        try
        {
            // Each interface Class is cached in its own static field. The value passed is
            // Class.toString(), which has a "class " or "interface " prefix before the name.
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
            // If one addInterface call throws AdmObjectException, the ones after it are skipped.
            // The error is printed and not rethrown.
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
            // This becomes an Error, so it escapes the AdmObjectException handler in
            // initInterfaces and needs no throws clause.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class releaseTemplateClass;
    static Class creatableClass;
    static Class deletableClass;
    static Class relatableClass;
    static Class withAttrsClass;
    
}
