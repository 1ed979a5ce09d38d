package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

/**
 * An AdmObject implementation for class RemoteJob.
 */
public class RemoteJob extends AdmUidObjectImpl
{
    private static final String CLASS_NAME_SHORT = "Remote Job";
    
    public String getShortClassName() { return CLASS_NAME_SHORT; }

    /**
     * Create a new RemoteJob object. 
     */
    public RemoteJob()
    {
        super();
    }

    /**
     * Create a new RemoteJob object for the given baseID.
     */
    public RemoteJob(AdmBaseId baseID) throws AdmObjectException 
    {
        super (baseID);
    }

    /**
     * Create a new RemoteJob object for the given admSpec.
     */
    public RemoteJob(AdmSpec specId) throws AdmObjectException
    {
        super(specId);
    }
    
    /**
     * Create a new RemoteJob object for the given admUid.
     */
    public RemoteJob(AdmUid admUid) throws AdmObjectException
    {
        super(admUid);
    }
    
    /**
     * Create a new RemoteJob object with the passed in name.
     */
    public RemoteJob(String remoteJobId) throws AdmObjectException
    {
        super();
        // The Class is cached in a static field on first use. Racing threads may both look it up
        // and get the same Class.
        Class clazz = (remoteJobClass == null) ? (remoteJobClass = classForName("solsario.adm.dimensions.objects.RemoteJob")) : remoteJobClass;
        // The id alone is the spec. A null id becomes the text "null".
        setAdmSpec(new AdmSpec (remoteJobId,clazz));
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

        // A null spec is given to the superclass first and then rejected here with
        // AdmObjectException.
        if (admSpec == null)
        {
            Debug.println("Sam: RemoteJob.setAdmSpec(admSpec == null)");
            throw new AdmObjectException("Invalid specification parameter!");
        }            
        
        // getAdmSpec reads back only the id attribute.
        AdmObjectImpl.parseSpec( admSpec.getSpec(), this, false , true, false, false, false);
    }
    
    /**
     * Return the AdmSpec for this AdmObject.
     */
    public AdmSpec getAdmSpec() throws AdmObjectException
    {
        // The return value is discarded. _admSpec is changed in place and returned, so earlier
        // holders of it see the new spec.
        super.getAdmSpec();
        String remoteJobId     = (String)(getAttrValue("-AdmAttrNames.id"));

        String spec = remoteJobId;
        _admSpec.setSpec(spec);
        _admSpec.setObjType(this.getClass());
        
        return _admSpec;
    }
    
    /**
     * Return displayable ID for this object. 
     */
    public String getDisplayId() throws AdmObjectException
    {
        String id = "";
        try 
        {
            String idAttr = AdmHelperCmd.getAttributeValue(this, "-AdmAttrNames.id").toString();
            String classAttr = AdmHelperCmd.getAttributeValue(this, "-AdmAttrNames.job_class").toString();
            // The form is "class-id". For example, job_class "BLD" and id "42" give "BLD-42".
            id = classAttr + "-" + idAttr;
        }
        catch (Exception e)
        {
            // Any exception in the block, such as toString on a missing attribute, leaves id as
            // "". The method then returns "" instead of throwing.
            Debug.println("RemoteJob.getDisplayId(): Exception - " + e.toString());
        }
    
        return id;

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
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class remoteJobClass;
}
