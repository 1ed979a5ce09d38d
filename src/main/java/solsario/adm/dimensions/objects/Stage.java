package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

/**
 * Stage object, identified by its id.
 */
public class Stage extends AdmUidObjectImpl 
{
    private static final String CLASS_NAME_SHORT = "Stage";

    /**
     * Cached Class for this type, used when building a spec from a string id.
     */
    static java.lang.Class stageClass;

    static java.lang.Class creatableClass;

    static java.lang.Class deletableClass;

    static java.lang.Class relatableClass;

    static java.lang.Class withAttrsClass;

    public String getShortClassName()
    {
        return CLASS_NAME_SHORT;
    }

    /**
     * Constructs an instance of Stage.
     */
    public Stage()
    {
        super();
    };

    /**
     * Constructs an instance of Stage with the given ADM_BASE_ID 
     * instance.
     * 
     * @param _admBaseId
     * @throws AdmObjectException
     */
    public Stage(AdmBaseId _admBaseId) 
    throws AdmObjectException 
    {
        super(_admBaseId);
    }

    /**
     * Constructs an instance of Stage with the given ADM_SPEC
     * instance.
     */
    public Stage(AdmSpec _admSpec) 
    throws AdmObjectException 
    {
        super(_admSpec);
    }

    /**
     * Constructs an instance of Stage with the given ADM_UID
     * instance.
     */
    public Stage(AdmUid _admUid) 
    throws AdmObjectException 
    {
        super(_admUid);
    }
        
    public Stage(String id)
    throws AdmObjectException
    {
        // The spec is the bare id. The implicit superclass constructor has already run.
        AdmSpec stageSpec = new AdmSpec(id, stageClass == null ? (stageClass = loadClass("solsario.adm.dimensions.objects.Stage")) : stageClass);
        setAdmSpec(stageSpec);
    }

    public void setAdmSpec(AdmSpec _admSpec) 
    throws AdmObjectException 
    {
            // Runs before the null check, so the superclass sees a null spec first.
            super.setAdmSpec(_admSpec);
                
        if(_admSpec == null)
        {
            // Unlike Rule and Template, a null spec raises NullPointerException rather than
            // AdmObjectException. Callers that catch only AdmObjectException will not see it.
            throw new NullPointerException("ADM_SPEC is null");            
        }                   
        
        String spec = _admSpec.getSpec();
            // Same flag combination as Rule and Template.
            AdmObjectImpl.parseSpec(spec, this, false, true, false, false, false);
    }

    public AdmSpec getAdmSpec() 
    throws AdmObjectException 
    {
        super.getAdmSpec();

        // The spec is rebuilt from the id attribute on every call. A non-String value fails the
        // cast.
        String objIdDelimitedString = (String)getAttrValue("-AdmAttrNames.id");

        String specStr = objIdDelimitedString;
        _admSpec.setSpec(specStr);
        _admSpec.setObjType(getClass());
        return _admSpec;
    }

    /**
     * Reads and caches object interface names of interfaces applicable to the 
     * Stage type.
     */
    protected void initInterfaces()
    {
        try
        {
            // Classes load once into the static cache. An AdmObjectException skips the later
            // registrations and is only logged.
            addInterface(creatableClass == null ? (creatableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Creatable")).toString() : creatableClass.toString());
            addInterface(deletableClass == null ? (deletableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Deletable")).toString() : deletableClass.toString());
            addInterface(relatableClass == null ? (relatableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Relatable")).toString() : relatableClass.toString());
            addInterface(withAttrsClass == null ? (withAttrsClass = loadClass("solsario.adm.dimensions.cmds.interfaces.WithAttrs")).toString() : withAttrsClass.toString());
        }
        catch (AdmObjectException e)
        {
            Debug.println("Tavik: initInterfaces() AdmObjectException - "+e.toString());
            System.err.println(e.toString());
        }
    }

    /**
     * Loads the class with the given name, rethrowing a missing class
     * as NoClassDefFoundError.
     * @param className Full path of the Class to be loaded
     * @return loadedClass object.
     */
    static java.lang.Class loadClass(String className)
    {
        try 
        {
            return java.lang.Class.forName(className);
        } 
        catch(ClassNotFoundException e) 
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
