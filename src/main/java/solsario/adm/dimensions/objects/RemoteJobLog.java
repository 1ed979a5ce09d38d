package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

/**
 * An AdmObject implementation for class RemoteJobLog.
 */
public class RemoteJobLog extends AdmUidObjectImpl
{
    private static final String CLASS_NAME_SHORT = "Remote Job Log";
    
    public String getShortClassName() { return CLASS_NAME_SHORT; }

    /**
     * Create a new RemoteJobLog object. 
     */
    public RemoteJobLog()
    {
        super();
    }

    /**
     * Create a new RemoteJobLog object for the given baseID.
     */
    public RemoteJobLog(AdmBaseId baseID) throws AdmObjectException 
    {
        super (baseID);
    }

    /**
     * Create a new RemoteJobLog object for the given admSpec.
     */
    public RemoteJobLog(AdmSpec specId) throws AdmObjectException
    {
        super(specId);
    }
    
    /**
     * Create a new RemoteJobLog object for the given admUid.
     */
    public RemoteJobLog(AdmUid admUid) throws AdmObjectException
    {
        super(admUid);
    }
    
    /**
     * Create a new RemoteJobLog object with the passed in name.
     */
    public RemoteJobLog(String remoteJobLogId) throws AdmObjectException
    {
        super();
        // The Class is resolved once and kept in a static field. An unsynchronized race only
        // repeats the lookup and gets the same Class.
        Class clazz = (remoteJobLogClass == null) ? (remoteJobLogClass = classForName("solsario.adm.dimensions.objects.RemoteJobLog")) : remoteJobLogClass;
        // The id is the entire spec. A null id becomes the text "null".
        setAdmSpec(new AdmSpec (remoteJobLogId,clazz));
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

        // A null spec reaches the superclass before it is rejected here with AdmObjectException.
        if (admSpec == null)
        {
            Debug.println("Sam: RemoteJobLog.setAdmSpec(admSpec == null)");
            throw new AdmObjectException("Invalid specification parameter!");
        }            
        
        // Only the id attribute is read back by getAdmSpec to rebuild the spec.
        AdmObjectImpl.parseSpec( admSpec.getSpec(), this, false , true, false, false, false);
    }
    
    /**
     * Return the AdmSpec for this AdmObject.
     */
    public AdmSpec getAdmSpec() throws AdmObjectException
    {
        // This is called for its effect and the result is ignored. The returned _admSpec is the
        // same object each time, updated in place.
        super.getAdmSpec();
        String remoteJobLogId     = (String)(getAttrValue("-AdmAttrNames.id"));

        String spec = remoteJobLogId;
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
            // The display id is the bare id, without the class prefix that RemoteJob adds.
            id = idAttr;
        }
        catch (Exception e)
        {
            // Any exception in the block, such as toString on a missing id, is only logged. The
            // method returns "" rather than throwing.
            Debug.println("RemoteJobLog.getDisplayId(): Exception - " + e.toString() );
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

    static Class remoteJobLogClass;
}
