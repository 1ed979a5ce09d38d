package solsario.adm.dimensions.objects;

import java.util.ArrayList;
import java.util.List;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmComplexSpec;
import solsario.adm.dimensions.objects.core.AdmComplexSpecTwin;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmTwin;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.dimensions.util.Encoding;
import solsario.adm.exception.AdmObjectException;

/**
 * RtmConnection object, identified by a complex specification.
 */
public class RtmConnection extends AdmUidObjectImpl 
{
    private static final String CLASS_NAME_SHORT = "RtmConnection";

    /**
     * Cached Class for this type, passed as the object type to every AdmComplexSpec built here.
     */
    static java.lang.Class rtmConnectionClass;

    static java.lang.Class withAttrsClass;

    public String getShortClassName()
    {
        return CLASS_NAME_SHORT;
    }

    /**
     * Get the attribute names that make up a specification
     */

    private List getSpecComponentAttrNames()
    {
        // The spec has exactly one component, stored under the id attribute.
        List ret = new ArrayList();
        ret.add("-AdmAttrNames.id");
        return ret;
    }
    

    /**
    * Constructs an instance of the RtmConnection class.
    */
    public RtmConnection()
    {
        super();
    };

    /**
     * Constructs an instance of the RtmConnection class with the given
     * ADM_BASE_ID instance.
     */
    public RtmConnection(AdmBaseId _admBaseId)
        throws AdmObjectException
    {
        super(_admBaseId);
    }

    /**
     * Constructs an instance of the RtmConnection class with the given 
     * ADM_SPEC instance.
     */
    public RtmConnection(AdmSpec _admSpec)
    throws AdmObjectException
    {
        super(_admSpec);
    }

    /**
     * Constructs an instance of the RtmConnection class with the given
     * ADM_UID instance.
     */
    public RtmConnection(AdmUid _admUid)
    throws AdmObjectException
    {
        super(_admUid);
    }  
    
    public RtmConnection(List specComponents)
     throws AdmObjectException
    {
        super();

        // This is already a complex spec, so setAdmSpec skips re-parsing and only populates the
        // attributes.
        setAdmSpec(new AdmComplexSpec(specComponents, rtmConnectionClass == null ? (rtmConnectionClass = loadClass("solsario.adm.dimensions.objects.RtmConnection")) : rtmConnectionClass));
    }  

    /**
     * @param _admSpec  AdmSpec containg the specification to be parsed
     * @throws AdmObjectException
     */
    public void setAdmSpec(AdmSpec _admSpec)
        throws AdmObjectException
    {
            // The superclass receives the spec, including null, before the null check below.
            super.setAdmSpec(_admSpec);
            
            if(_admSpec == null)
        {
            Debug.println("Brenholt: Requirement .setAdmSpec(admSpec == null)");
            throw new AdmObjectException("Invalid specification parameter!");
        }

            // A plain spec string is split into components and re-wrapped with its scope objects
            // kept, so the cast further down holds.
            if (!(_admSpec instanceof AdmComplexSpec))
                {
                    List specComponents = Encoding.parseSpecList(_admSpec.getSpec());
                    
                    AdmSpec validSpec = null;
                    
                    // A twin spec keeps its twin by becoming an AdmComplexSpecTwin.
                    if (_admSpec instanceof AdmTwin)
                    {
                        validSpec = new AdmComplexSpecTwin(specComponents, rtmConnectionClass == null ? (rtmConnectionClass = loadClass("solsario.adm.dimensions.objects.RtmConnection")) : rtmConnectionClass, _admSpec.getScopeObjects());
                        ((AdmComplexSpecTwin)validSpec).setTwin(((AdmTwin)_admSpec).getTwin());
                    }
                    else
                    {
                        validSpec =  new AdmComplexSpec(specComponents, rtmConnectionClass == null ? (rtmConnectionClass = loadClass("solsario.adm.dimensions.objects.RtmConnection")) : rtmConnectionClass, _admSpec.getScopeObjects());
                    }
                    
                    // Replaces the spec stored by the first super call.
                    super.setAdmSpec(validSpec);
                }
            
            List specAttrNames = getSpecComponentAttrNames();
            // Reads back through getAdmSpec, which also stamps the runtime class as the object
            // type.
            List specComponents = ((AdmComplexSpec)getAdmSpec()).getSpecComponents();
                AdmObjectImpl.populateSpecAttrs(this, specComponents, specAttrNames);
    }

    /**
     * @return ADM_SPEC A copy of a AdmSpec instance corresponding to 
     * this object;
     * @throws AdmObjectException
     */
    public AdmSpec getAdmSpec()
    throws AdmObjectException
    {
        // The return value is discarded. The call is made for its effect, and the _admSpec field
        // is returned.
        super.getAdmSpec();
        
        // Uses the runtime class, so a subclass reports its own type.
        _admSpec.setObjType(getClass());
        return _admSpec;
    }

    /**
     * Reads and caches object interface names of interfaces applicable to the 
     * object type RtmConnection. 
     */
    protected void initInterfaces()
    {
        try
        {
            // Only WithAttrs is registered. This type gets no Creatable, Deletable or Relatable
            // entry here.
            addInterface(withAttrsClass == null ? (withAttrsClass = loadClass("solsario.adm.dimensions.cmds.interfaces.WithAttrs")).toString() : withAttrsClass.toString());
    } 
        catch (AdmObjectException e)
        {
            Debug.println("Brenholt: initInterfaces() AdmObjectException - "+e.toString());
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
