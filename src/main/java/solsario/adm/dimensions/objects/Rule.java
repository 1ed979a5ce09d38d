package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

/**
 * Rule object, identified by its id.
 *
 * @see AdmUid
 */
public class Rule extends AdmUidObjectImpl 
{
    private static final String CLASS_NAME_SHORT = "Rule";

    /**
     * Cached Class for this type, used as the object type of specs built from a string id.
     */
    static java.lang.Class ruleClass;

    static java.lang.Class creatableClass;

    static java.lang.Class deletableClass;

    static java.lang.Class relatableClass;

    static java.lang.Class withAttrsClass;

    public String getShortClassName()
    {
        return CLASS_NAME_SHORT;
    }


    /**
    * Constructs an instance of Rule.
    */
    public Rule()
    {
        super();
    };

    /**
     * Constructs an instance of Rule with the given
     * ADM_BASE_ID instance.
     */
    public Rule(AdmBaseId _admBaseId)
        throws AdmObjectException
    {
        super(_admBaseId);
    }

    /**
     * Constructs an instance of Rule with the given
     * ADM_SPEC instance.
     */
    public Rule(AdmSpec _admSpec)
    throws AdmObjectException
    {
        super(_admSpec);
    }

    /**
     * Constructs an instance of Rule with the given
     * ADM_UID instance.
     */
    public Rule(AdmUid _admUid)
    throws AdmObjectException
    {
        super(_admUid);
    }


    /**
     * Constructs Rule with the given string id.
     */
    public Rule(String id) 
    throws AdmObjectException
    {
        // The implicit no-arg superclass constructor runs first. The spec string is the bare id.
        AdmSpec ruleSpec = new AdmSpec (id, ruleClass==null?(ruleClass = loadClass("solsario.adm.dimensions.objects.Rule")):ruleClass);
        setAdmSpec(ruleSpec);
    }


    /**
     * @param _admSpec  AdmSpec containg the specification to be parsed
     * @throws AdmObjectException
     */
    public void setAdmSpec(AdmSpec _admSpec) 
    throws AdmObjectException
    {
        // The spec is stored before the null check, so the superclass handles a null spec first.
        super.setAdmSpec(_admSpec);

        if(_admSpec == null)
        {
            Debug.println("Rule.setAdmSpec(admSpec == null)");
            throw new AdmObjectException("Invalid specification parameter!");
        }

        String spec = _admSpec.getSpec();
        // Parses the spec into this object's attributes. Stage and Template use the same flag
        // combination.
        AdmObjectImpl.parseSpec(spec, this, false, true, false, false, false);


    }


    /**
     * @return ADM_SPEC A copy of a AdmSpec instance corresponding to 
     * this object;
     * @throws AdmObjectException
     */
    public AdmSpec getAdmSpec()
    throws AdmObjectException
    {
        super.getAdmSpec();

        // The spec is rebuilt from the current id attribute on every call, so later changes to the
        // id show up here. The cast fails if that attribute holds a non-String value.
        String attrName = "-AdmAttrNames.id";
        String ruleId = (String)getAttrValue(attrName);
        String specStr = ruleId;
        _admSpec.setSpec(specStr);
        _admSpec.setObjType(getClass());

        return _admSpec;
    }

    /**
     * Returns the display name/id of this Rule. 
     *
     * @return java.lang.String rule id.
     */
    public String getDisplayId()
    throws AdmObjectException
    {
        // Any failure, including a null attribute value whose toString() throws, is logged and
        // yields an empty string instead of an exception.
        String displayId = "";
        try
        {
            displayId = AdmHelperCmd.getAttributeValue(this, "-AdmAttrNames.id").toString();
        } 
        catch (Exception e)
        {
            Debug.println("Rule.getDisplayId(): Exception - " + e.toString());
        }
        return displayId;
    }

    /**
     * Reads and caches object interface names of interfaces applicable to the 
     * object type Rule. 
     */
    protected void initInterfaces()
    {
        try
        {
            // Each Class is loaded once and cached. An AdmObjectException stops the remaining
            // registrations and is only logged.
            addInterface(creatableClass == null ? (creatableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Creatable")).toString() : creatableClass.toString());
            addInterface(deletableClass == null ? (deletableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Deletable")).toString() : deletableClass.toString());
            addInterface(relatableClass == null ? (relatableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Relatable")).toString() : relatableClass.toString());
            addInterface(withAttrsClass == null ? (withAttrsClass = loadClass("solsario.adm.dimensions.cmds.interfaces.WithAttrs")).toString() : withAttrsClass.toString());
        } 
        catch (AdmObjectException e)
        {
            Debug.println("Rule.initInterfaces() AdmObjectException - "+e.toString());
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
