/*
 * Gives a Template an identity built from a single id string. The String constructor wraps the id
 * in an AdmSpec typed with this class; setAdmSpec passes the spec to the base class and to
 * parseSpec, and getAdmSpec rebuilds the spec string from the "-AdmAttrNames.id" attribute.
 * initInterfaces registers four command interface names, and each Class it uses is loaded once
 * into a static field and then reused.
 */
package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

/**
 * Template object, identified by its id.
 */
public class Template extends AdmObjectImpl 
{
    private static final String CLASS_NAME_SHORT = "Template";

    static java.lang.Class templateClass;

    static java.lang.Class creatableClass;

    static java.lang.Class deletableClass;

    static java.lang.Class relatableClass;

    static java.lang.Class withAttrsClass;

    public String getShortClassName()
    {
        return CLASS_NAME_SHORT;
    }

    /**
     * Constructs an instance of Template.
     */
    public Template()
    {
        super();
    };

    /**
     * Constructs an instance of Template with the given ADM_BASE_ID instance.
     */
    public Template(AdmBaseId _admBaseId) 
    throws AdmObjectException 
    {
        super(_admBaseId);
    }

    /**
     * Constructs an instance of Template with the given ADM_SPEC instance.
     */
    public Template(AdmSpec _admSpec) 
    throws AdmObjectException 
    {
        super(_admSpec);
    }

    public Template(String id)
    throws AdmObjectException
    {
        // The spec type is the Template Class, loaded on first use and then kept in templateClass.
        AdmSpec templateSpec = new AdmSpec(id, templateClass==null?(templateClass=loadClass("solsario.adm.dimensions.objects.Template")):templateClass);
        setAdmSpec(templateSpec);
    }


    public void setAdmSpec(AdmSpec _admSpec) 
    throws AdmObjectException 
    {
        // The base class receives the spec before the null check below, so its own handling of
        // null runs first; the exception here is reached only if that call returns.
        super.setAdmSpec(_admSpec);

        if(_admSpec == null)
        {
            Debug.println("Tavik: Template.setAdmSpec(admSpec == null)");         
            throw new AdmObjectException("Invalid specification parameter!");
        }      
    
        String spec = _admSpec.getSpec();
        // The flags passed here are the same as in the other id-only object types; getAdmSpec
        // reads the id back from the attribute.
        AdmObjectImpl.parseSpec(spec, this, false, true, false, false, false);

    }

    public AdmSpec getAdmSpec() 
    throws AdmObjectException 
    {
        // The result is discarded. The inherited _admSpec field is given the id as its spec and
        // the runtime class as its type, and that same field object is returned.
        super.getAdmSpec();

        String specStr = "";
        String objIdDelimitedString = (String)getAttrValue("-AdmAttrNames.id");
        specStr = objIdDelimitedString;
        _admSpec.setSpec(specStr);
        _admSpec.setObjType(getClass());

        return _admSpec;
    }

    /**
     * Reads and caches object interface names of interfaces applicable to the 
     * Template type.
     */
    protected void initInterfaces()
    {
        try
        {
            // Class.toString() on an interface yields "interface " followed by the full name, and
            // that string is what is registered.
            addInterface(creatableClass == null ? (creatableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Creatable")).toString() : creatableClass.toString());
            addInterface(deletableClass == null ? (deletableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Deletable")).toString() : deletableClass.toString());
            addInterface(relatableClass == null ? (relatableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Relatable")).toString() : relatableClass.toString());
            addInterface(withAttrsClass == null ? (withAttrsClass = loadClass("solsario.adm.dimensions.cmds.interfaces.WithAttrs")).toString() : withAttrsClass.toString());
        }
        catch (AdmObjectException e)
        {
            // An AdmObjectException is logged, not rethrown, so names added before it stay
            // registered. A NoClassDefFoundError from loadClass is not caught here.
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
