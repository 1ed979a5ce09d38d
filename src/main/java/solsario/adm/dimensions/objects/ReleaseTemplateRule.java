package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

/**
 * An AdmObject implementation for class ReleaseTemplateRule.
 */
public class ReleaseTemplateRule extends AdmObjectImpl
{
    private static final String CLASS_NAME_SHORT = "ReleaseTemplateRule";
    
    public String getShortClassName() { return CLASS_NAME_SHORT; }

    /**
     * Create a new ReleaseTemplateRule object. 
     */
    public ReleaseTemplateRule()
    {
        super();
    }

    /**
     * Create a new ReleaseTemplateRule object for the given baseID.
     */
    public ReleaseTemplateRule(AdmBaseId baseID) throws AdmObjectException 
    {
        super (baseID);
    }

    /**
     * Create a new ReleaseTemplateRule object for the given admSpec.
     */
    public ReleaseTemplateRule(AdmSpec specId) throws AdmObjectException
    {
        super(specId);
    }
    
    /**
     * Create a new ReleaseTemplateRule object with the passed in template id, id, variant and type name.
     */
    public ReleaseTemplateRule(String templateId, String id, String variant, String typeName) throws AdmObjectException
    {
        super();
        // The Class is resolved once and kept in a static field. The check is not synchronized,
        // but a repeated lookup yields the same Class.
        Class clazz = (releaseTemplateRuleClass == null) ? (releaseTemplateRuleClass = classForName("solsario.adm.dimensions.objects.ReleaseTemplateRule")) : releaseTemplateRuleClass;
        // The format is "template:id.variant;type". For example, "TPL", "R1", "A" and "SRC" give
        // "TPL:R1.A;SRC". A part containing ':', '.' or ';' makes the separators ambiguous, and a
        // null part becomes "null".
        String name = templateId + ":" + id + "." + variant + ";" + typeName;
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

        // The superclass receives the spec before a null spec is rejected here with
        // AdmObjectException.
        if (admSpec == null)
        {
            Debug.println("Alex: ReleaseTemplateRule.setAdmSpec(admSpec == null)");
            throw new AdmObjectException("Invalid specification parameter!");
        }            
        
        // The two moves below must run after this parse, because they read the product_name and
        // revision values it leaves.
        AdmObjectImpl.parseSpec( admSpec.getSpec(), this, true , true, true, false, true);

        // Copy the product_name attribute that is really the template id to the template_id attribute
        try 
        {
            // Afterwards template_id holds the old product_name value and product_name is null.
            // getAdmSpec reads template_id, not product_name.
            this.setAttrValue("-AdmAttrNames.template_id", this.getAttrValue("-AdmAttrNames.product_name"));
            this.setAttrValue("-AdmAttrNames.product_name", null);
        } 
        catch (Exception e)             
        {
            // If the first setAttrValue failed, product_name still holds its value for this
            // message. If the second failed, the value is already in template_id.
            throw new AdmObjectException("Error: Invalid template id specified for " + ((getAttrValue("-AdmAttrNames.product_name") == null) ? "<NULL>" : getAttrValue("-AdmAttrNames.product_name").toString()));
        }

        // Copy the revision attribute that is really the type name to the type_name attribute
        try
        {
            // Afterwards type_name holds the old revision value and revision is null. getAdmSpec
            // reads type_name.
            this.setAttrValue("-AdmAttrNames.type_name", this.getAttrValue("-AdmAttrNames.revision"));
            this.setAttrValue("-AdmAttrNames.revision", null);
        }
        catch (Exception e)
        {
            throw new AdmObjectException("Error: Invalid template id specified for " + ((getAttrValue("-AdmAttrNames.revision") == null) ? "<NULL>" : getAttrValue("-AdmAttrNames.revision").toString()));
        }
    }
    
    /**
     * Return the AdmSpec for this AdmObject.
     */
    public AdmSpec getAdmSpec() throws AdmObjectException
    {
        // The result is ignored. The shared _admSpec is rewritten and returned, so an AdmSpec
        // returned earlier reflects the new spec.
        super.getAdmSpec();
        String templateId     = (String)(getAttrValue("-AdmAttrNames.template_id"));
        String id     = (String)(getAttrValue("-AdmAttrNames.id"));
        String variant = (String)(getAttrValue("-AdmAttrNames.variant"));
        String typeName = (String)(getAttrValue("-AdmAttrNames.type_name"));
        // This rebuilds the same "template:id.variant;type" form as the constructor, from the
        // moved attributes. An unset attribute appears as "null".
        String spec = templateId + ":" + id + "." + variant + ";" + typeName;
        _admSpec.setSpec(spec);
        _admSpec.setObjType(this.getClass());
        
        return _admSpec;
    }
    
    protected void initInterfaces()
    {
        try
        {
            // Each Class is cached in a static field. addInterface receives Class.toString(),
            // which includes a "class " or "interface " prefix.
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
            // An AdmObjectException from any addInterface call skips the interfaces after it. It
            // is logged and not rethrown.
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
            // This is rethrown as an Error, so the AdmObjectException handler in initInterfaces
            // does not catch it.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class releaseTemplateRuleClass;
    static Class creatableClass;
    static Class deletableClass;
    static Class relatableClass;
    static Class withAttrsClass;
    
}
