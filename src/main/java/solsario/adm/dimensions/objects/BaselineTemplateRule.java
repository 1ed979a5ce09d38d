/*
 * Models a baseline template rule, identified by a template id and a rule id joined as
 * "templateId:ruleId". The two-string constructor builds that spec and calls setAdmSpec.
 * setAdmSpec parses it, moves the parsed product name value into the template_id attribute and
 * clears product name. getAdmSpec rebuilds the same colon form from template_id and id, so a spec
 * that is set and then read back keeps its shape. Interface registration and the cached Class
 * lookups follow the same pattern as the other object types here.
 */
package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

/**
 * Represents a Dimensions BaselineTemplateRule object.
 */
public class BaselineTemplateRule extends AdmObjectImpl
{
    private static final String CLASS_NAME_SHORT = "BaselineTemplateRule";

    public BaselineTemplateRule()
    {
        super();
    }

    /**
     * @param admBaseId
     * @throws AdmObjectException
     */
    public BaselineTemplateRule(AdmBaseId admBaseId)
        throws AdmObjectException
    {
        super(admBaseId);
    }

    /**
     * @param admSpec
     * @throws AdmObjectException
     */
    public BaselineTemplateRule(AdmSpec admSpec)
        throws AdmObjectException
    {
        super(admSpec);
    }

    /**
     * @param templateId
     * @param templateRuleId
     * @throws AdmObjectException
     */
    public BaselineTemplateRule(String templateId,
                                String templateRuleId)
        throws AdmObjectException
    {
        // For example, template "TPL" and rule "R1" give the spec "TPL:R1"; the Class for this
        // type is cached in baselineTemplateRuleClass after its first lookup.
        AdmSpec spec = new AdmSpec(templateId + ":" + templateRuleId,
                                       baselineTemplateRuleClass == null
                                        ? (baselineTemplateRuleClass = classForName("solsario.adm.dimensions.objects.BaselineTemplateRule"))
                                        :
                                                                     baselineTemplateRuleClass);
        setAdmSpec(spec);
    }

    /**
     * @param admSpec
     * @throws AdmObjectException
     */
    public void setAdmSpec(AdmSpec admSpec)
        throws AdmObjectException
    {
        super.setAdmSpec(admSpec);
        // The superclass call runs first, and a null spec then ends in AdmObjectException.
        if (admSpec == null) {
            Debug.println("Jdoe: BaselineTemplateRule.setAdmSpec(admSpec == null)");
            throw new AdmObjectException("Invalid specification parameter!");
        }
        else {
            // The first flag is set here, as in BrowseTemplate, whose specs also carry a part
            // before a colon; BaselineMode, Branch and BuildJob leave it false.
            AdmObjectImpl.parseSpec(admSpec.getSpec(),
                                    this,
                                    true,
                                    true,
                                    false,
                                    false,
                                    false);
            // The parsed product name part holds the template id.
            try
            {
                // The value is moved, not copied: product_name is cleared right after, so the
                // object holds the template id only under template_id.
                setAttrValue("-AdmAttrNames.template_id",
                             getAttrValue("-AdmAttrNames.product_name"));
                setAttrValue("-AdmAttrNames.product_name",
                             null);
            }
            catch (Exception exc1)
            {
                // Any failure during the move becomes AdmObjectException naming the current
                // product name value, or <NULL> when it is unset.
                throw new AdmObjectException("Error: Invalid template id specified for " + (getAttrValue("-AdmAttrNames.product_name") == null ? "<NULL>" : getAttrValue("-AdmAttrNames.product_name").toString()));
            }
            return;
        }
    }

    public AdmSpec getAdmSpec()
        throws AdmObjectException
    {
        super.getAdmSpec();
        String templateId = (String)getAttrValue("-AdmAttrNames.template_id");
        String objName = (String)getAttrValue("-AdmAttrNames.id");
        // Joins again the two parts that setAdmSpec split: template_id "TPL" and id "R1" give
        // "TPL:R1". An unset attribute appears as the text null through string concatenation.
        String spec = templateId + ":" + objName;
        _admSpec.setSpec(spec);
        _admSpec.setObjType(getClass());
        return _admSpec;
    }

    protected void initInterfaces()
    {
        try
        {
            // The registered text is Class.toString of each interface, which carries the
            // "interface " prefix before the qualified name.
            addInterface((creatableClass == null
                        ? (creatableClass = classForName("solsario.adm.dimensions.cmds.interfaces.Creatable"))
                        : creatableClass).toString());
            addInterface((deletableClass == null
                        ? (deletableClass = classForName("solsario.adm.dimensions.cmds.interfaces.Deletable"))
                        : deletableClass).toString());
            addInterface((relatableClass == null
                        ? (relatableClass = classForName("solsario.adm.dimensions.cmds.interfaces.Relatable"))
                        : relatableClass).toString());
            addInterface((withAttrsClass == null
                        ? (withAttrsClass = classForName("solsario.adm.dimensions.cmds.interfaces.WithAttrs"))
                        : withAttrsClass).toString());
        }
        catch (AdmObjectException exc)
        {
            // Failures are logged and printed rather than rethrown, so any interfaces after the
            // failing one are not registered.
            Debug.println("Jdoe: initInterfaces() AdmObjectException - " + exc.toString());
            System.err.println(exc.toString());
        }
    }

    public String getShortClassName() {
        return CLASS_NAME_SHORT;
    }

    /**
     * Lazily filled Class caches; null means the class has not been looked up yet.
     */
    static Class baselineTemplateRuleClass;
    static Class creatableClass;
    static Class deletableClass;
    static Class relatableClass;
    static Class withAttrsClass;

    /**
     * Wraps ClassNotFoundException in the unchecked NoClassDefFoundError so the cached lookups
     * need no throws clause.
     */
    static Class classForName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
