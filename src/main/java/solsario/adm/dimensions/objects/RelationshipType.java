package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

/**
 * An AdmObject implementation for class RelationshipType.
 */
public class RelationshipType extends AdmUidObjectImpl
{
    /**
     * The space makes this short name differ from the class name RelationshipType.
     */
    private static final String CLASS_NAME_SHORT = "Relationship Type";
    
    public String getShortClassName() { return CLASS_NAME_SHORT; }

    /**
     * Create a new RelationshipType object. 
     */
    public RelationshipType()
    {
        super();
    }

    /**
     * Create a new RelationshipType object for the given baseID.
     */
    public RelationshipType(AdmBaseId baseID) throws AdmObjectException 
    {
        super (baseID);
    }

    /**
     * Create a new RelationshipType object for the given admSpec.
     */
    public RelationshipType(AdmSpec specId) throws AdmObjectException
    {
        super(specId);
    }
    
    /**
     * Create a new RelationshipType object for the given admUid.
     */
    public RelationshipType(AdmUid admUid) throws AdmObjectException
    {
        super(admUid);
    }
    
    /**
     * Create a new RelationshipType object with the passed in name.
     */
    public RelationshipType(String name) throws AdmObjectException
    {
        super();
        // The Class is looked up once and kept in a static field. The check is not synchronized,
        // so two threads may both do the lookup, but Class.forName returns the same Class for the
        // same loader.
        Class clazz = (relationshipTypeClass == null) ? (relationshipTypeClass = classForName("solsario.adm.dimensions.objects.RelationshipType")) : relationshipTypeClass;
        // The name alone becomes the spec. setAdmSpec below then parses it into attributes of this
        // object.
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

        // A null spec is passed to the superclass before it is rejected here with
        // AdmObjectException.
        if (admSpec == null)
        {
            Debug.println("Alex: RelationshipType.setAdmSpec(admSpec == null)");
            throw new AdmObjectException("Invalid specification parameter!");
        }            
        
        // getAdmSpec reads back only the id attribute, so nothing else parseSpec stores here
        // becomes part of the rebuilt spec.
        AdmObjectImpl.parseSpec( admSpec.getSpec(), this, false , true, false, false, false);
    }
    
    /**
     * Return the AdmSpec for this AdmObject.
     */
    public AdmSpec getAdmSpec() throws AdmObjectException
    {
        // This is called only for its effect and its result is discarded. The shared _admSpec
        // field is then overwritten and returned, so an AdmSpec returned earlier also changes.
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
            // Each interface Class is cached in its own static field on first use. addInterface
            // receives Class.toString(), which puts "class " or "interface " before the name,
            // unlike getName().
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
            // is only logged and is not rethrown.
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
            // The checked exception becomes an Error, so callers need no throws clause.
            // initInterfaces' AdmObjectException handler does not catch it.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class relationshipTypeClass;
    static Class creatableClass;
    static Class deletableClass;
    static Class relatableClass;
    static Class withAttrsClass;
    
}
