/*
 * Models a browse template for items or change documents, identified by a spec of the form
 * "product:template-typeClassName;revision". Both building constructors check the type class
 * against Item and ChangeDocument, assemble that string and pass it to setAdmSpec. The
 * three-argument form first asks AdmHelperCmd for the product name and parent class of a Type
 * object. setAdmSpec parses the string, then resolves the parsed type name to a Class and stores
 * it as parent_class, and getAdmSpec rebuilds the string from product name, id, revision and
 * parent_class. Class objects for these checks and for the registered interfaces are looked up
 * once and cached in static fields.
 */
package solsario.adm.dimensions.objects;

import java.util.Arrays;
import java.util.List;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

public class BrowseTemplate extends AdmUidObjectImpl
{
    private static final String CLASS_NAME_SHORT = "Browse Template";

    /**
     * Default constructor.
     * @see AdmObjectImpl
     */
    public BrowseTemplate()
    {
        super();
    }

    /**
     * Parameterised constructor.
     * @see AdmObjectImpl
     */
    public BrowseTemplate(AdmBaseId admBaseId)
        throws AdmObjectException
    {
        super(admBaseId);
    }

    /**
     * Parameterised constructor.
     * @see AdmObjectImpl
     */
    public BrowseTemplate(AdmSpec admSpec)
        throws AdmObjectException
    {
        super(admSpec);
    }

    /**
     * Parameterised constructor.
     * @see AdmObjectImpl
     */
    public BrowseTemplate(AdmUid admUid)
        throws AdmObjectException
    {
        super(admUid);
    }

    /**
     * @pre typeClass.equals(Item.class) || typeClass.equals(ChangeDocument.class)
     */
    public BrowseTemplate(String productName,
                          String templateName,
                          String revision,
                          Class  typeClass)
        throws AdmObjectException
    {
        // Class.equals is identity, so only exactly Item or ChangeDocument passes, not a subclass;
        // a null typeClass throws NullPointerException here instead of reaching the error message
        // below.
        if (!(typeClass.equals(itemClass == null
                               ? (itemClass = classForName("solsario.adm.dimensions.objects.Item"))
                               : itemClass) ||
              typeClass.equals(changeDocumentClass == null
                               ? (changeDocumentClass = classForName("solsario.adm.dimensions.objects.ChangeDocument"))
                               : changeDocumentClass)))
        {
            throw new AdmObjectException("Error: Invalid type class specified.");
        }

        // Uses the fully qualified class name: product "P", template "T", Item and revision "1"
        // give "P:T-solsario.adm.dimensions.objects.Item;1".
        AdmSpec spec = new AdmSpec(productName + ":" + templateName + "-" + typeClass.getName() + ";" + revision,
                                   browseTemplateClass == null
                                    ? (browseTemplateClass = classForName("solsario.adm.dimensions.objects.BrowseTemplate"))
                                    : browseTemplateClass);
        setAdmSpec(spec);
    }

    /**
     * Takes the product name and type class from the given type object.
     */
    public BrowseTemplate(String templateName,
                          String revision,
                          Type attrSrcObj)
        throws AdmObjectException
    {
        List list = null;
        try {
            // The two keys are requested in this order, and the code below depends on the list
            // following it: index 0 is read as the product name and index 1 as the type Class.
            list = AdmHelperCmd.getAttributeValues(attrSrcObj,
                                                     Arrays.asList(new Object[] {
                                                         "-AdmAttrNames.product_name",
                                                         "-AdmAttrNames.parent_class"
                                                    }));
        } catch (Exception exc) {
            // Any failure of the lookup is logged and rethrown as AdmObjectException carrying only
            // the original message.
            Debug.println(exc);
            throw new AdmObjectException(exc.getMessage());
        }

        String productName = (String)list.get(0);
        // A value of any other type at index 1 would throw ClassCastException, which this
        // constructor does not catch.
        Class  typeClass = (Class)list.get(1);

        // Same check as in the four-argument constructor, applied to the class taken from the Type
        // object.
        if (!(typeClass.equals(itemClass == null
                               ? (itemClass = classForName("solsario.adm.dimensions.objects.Item"))
                               : itemClass) ||
              typeClass.equals(changeDocumentClass == null
                               ? (changeDocumentClass = classForName("solsario.adm.dimensions.objects.ChangeDocument"))
                               : changeDocumentClass)))
        {
            throw new AdmObjectException("Error: Invalid type class specified.");
        }

        // Builds the same shape as the four-argument constructor, so both paths reach setAdmSpec
        // with a single format.
        AdmSpec spec = new AdmSpec(productName + ":" + templateName +
                                   "-" + typeClass.getName() + ";" + revision,
                                   browseTemplateClass == null
                                    ? (browseTemplateClass = classForName("solsario.adm.dimensions.objects.BrowseTemplate"))
                                    : browseTemplateClass);
        setAdmSpec(spec);
    }

    /**
     * Overriden method to set the specification parameters of this object. 
     * Expects a <code>String</code>
     * of the format: </br>
     * "<code><i>productName</i>:<i>templateName</i>-<i>typeClass</i>;<i>revision</i></code>".
     *
     * @param admSpec The specification parameters to be set.
     * @exception AdmObjectException If an invalid specification parameter is given.
     */
    public void setAdmSpec(AdmSpec admSpec)
        throws AdmObjectException
    {
        super.setAdmSpec(admSpec);
        // The superclass call runs first, and a null spec then ends in AdmObjectException.
        if (admSpec == null) {
            Debug.println("Jdoe: BrowseTemplate.setAdmSpec(admSpec == null)");
            throw new AdmObjectException("Invalid specification parameter!");
        }
        else {
            // The first, second, fourth and fifth flags are set here; the type_name read next
            // corresponds to the typeClass part of the documented format.
            AdmObjectImpl.parseSpec(admSpec.getSpec(),
                                    this,
                                    true,
                                    true,
                                    false,
                                    true,
                                    true);
            try {
                // Class.forName needs the fully qualified name, which is why the constructors
                // embed typeClass.getName(): type name "solsario.adm.dimensions.objects.Item"
                // resolves back to the Item class.
                setAttrValue("-AdmAttrNames.parent_class", 
                             Class.forName(getAttrValue("-AdmAttrNames.type_name").toString()));
            } catch (Exception exc) {
                // A missing type name, which makes toString throw, and an unknown class name both
                // end here as AdmObjectException naming the type name or <NULL>; because
                // Class.forName is called directly, not through classForName, an unknown name does
                // not become an Error.
                throw new AdmObjectException("Error: Invalid type class specified for " + (getAttrValue("-AdmAttrNames.type_name") == null ? "<NULL>" : getAttrValue("-AdmAttrNames.type_name").toString()));
            }
            return;
        }
    }

    /**
     * Overriden method to retrieve the specification parameters
     * of this object. Returns an <code>AdmSpec</code>
     * of the format: </br>
     * "<code><i>productName</i>:<i>templateName</i>-<i>typeClass</i>;<i>revision</i></code>".
     *
     * @return The summary <code>AdmSpec</code>.
     * @exception AdmObjectException
     */
    public AdmSpec getAdmSpec()
        throws AdmObjectException
    {
        super.getAdmSpec();

        // Retrieve AdmSpec.
        String productName  = (String)(getAttrValue("-AdmAttrNames.product_name"));
        String templateId   = (String)(getAttrValue("-AdmAttrNames.id"));
        String revision     = (String)(getAttrValue("-AdmAttrNames.revision"));
        // parent_class must hold the Class that setAdmSpec stored, and if it is unset, getName
        // throws NullPointerException. getName gives back the qualified name that setAdmSpec
        // resolves, so a spec round-trips; product "PR", id "BT", revision "2" and ChangeDocument
        // give "PR:BT-solsario.adm.dimensions.objects.ChangeDocument;2".
        String filterClass  = ((Class)(getAttrValue("-AdmAttrNames.parent_class"))).getName();
        String spec = productName + ":" + templateId + "-" + filterClass + ";" + revision;
        _admSpec.setSpec(spec);
        _admSpec.setObjType(getClass());
        return _admSpec;
    }

    /**
     * Retrieves the name of this object. 
     *
     * @return The name of this object.
     * @exception AdmObjectException
     */
    public String getBrowseTemplateName()
        throws AdmObjectException
    {
        // The id attribute is the template name part of the spec, the text that getAdmSpec places
        // between ":" and "-".
        return (String)(getAttrValue("-AdmAttrNames.id"));
    }

    protected void initInterfaces()
    {
        try
        {
            // The registered text is Class.toString of each interface, which carries the
            // "interface " prefix.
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
     * Lazily filled Class caches; itemClass and changeDocumentClass hold the only two type classes
     * the constructors accept.
     */
    static Class itemClass;
    static Class changeDocumentClass;
    static Class browseTemplateClass;
    static Class creatableClass;
    static Class deletableClass;
    static Class relatableClass;
    static Class withAttrsClass;

    /**
     * Wraps ClassNotFoundException in the unchecked NoClassDefFoundError so the cached lookups in
     * constructors need no throws clause.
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
