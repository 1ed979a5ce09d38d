package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

/**
 * Basic Implementation for Objects of Type ScheduledJobCommand
 */
public class ScheduledJobCommand extends AdmUidObjectImpl
{
	/**
	 * This short name contains spaces, so it differs from the class name.
	 */
	private static final  String CLASS_NAME_SHORT = "Scheduled Job Command";
    
    
	public String getShortClassName()
	{
		return CLASS_NAME_SHORT;
	}


    /**
     * Standard Constructor
     */
    public ScheduledJobCommand()
    {
    		super();
    }
    
    
    /**
     * Initialize the Object with the parameter
     * @param admBaseId contains the full specification (including type)
     */
    public ScheduledJobCommand( AdmBaseId admBaseId) throws AdmObjectException
    {
        super( admBaseId);
    }
    
    
    /**
     * Initialize the Object with the parameter
     * @param admSpec contains the full specification (including type)
     */
    public ScheduledJobCommand( AdmSpec admSpec) throws AdmObjectException
    {
        super( admSpec);
    }
    
    /**
     * Initialize the Object with the parameter
     * @param admUid contains the admUid Id
     */
    public ScheduledJobCommand( AdmUid admUid) throws AdmObjectException
    {
        super( admUid);
    }
    
    
    /**
     * Initialize Object with  commandId
     * 
     */
     public ScheduledJobCommand( String commandId) throws AdmObjectException
    {
	    // The spec passed here is typed ScheduledJob. getAdmSpec later replaces the type with this
	    // object's class.
	    setAdmSpec( new AdmSpec( commandId, ScheduledJob.class));
    }
    
    /**
     * Overrides setAdmSpec, sets object atribute & create specification string
     * 
     */
    public void setAdmSpec( AdmSpec admSpec) throws AdmObjectException
    {
        super.setAdmSpec( admSpec);

        if (admSpec==null)
        {
            Debug.println("ScheduledJobCommand.setAdmSpec(admSpec == null)");
            // A null spec is rejected with an exception; parseSpec never sees it.
            throw new AdmObjectException("Invalid specification parameter!");
        }
        
        String spec = admSpec.getSpec();
        // The flags match ScheduledJobHistory and DeploymentChangeSet; the rebuilt spec uses only
        // the id attribute.
        parseSpec(spec, this, false, true, false, false, false);
    }


    /**
     * Gets the AdmSpec for the object
     *
     * @return The AdmSpec for this object
     * @throws AdmObjectException
     */
    public AdmSpec getAdmSpec() throws AdmObjectException
    {
    	    // The base getAdmSpec runs first, so the id-based spec and this class's type override
    	    // what it set.
    	    super.getAdmSpec();
    	    
    	    String commandId       = (String) getAttrValue("-AdmAttrNames.id"); 
    	    
            String spec = commandId;
    	    
        _admSpec.setSpec(spec);
        _admSpec.setObjType( getClass());

        return _admSpec;
    }
	    
    
    /**
     * Returns a DisplayId based on this ScheduledJobCommand's id.
     * @see AdmHelperCmd#getAttributeValue
     * @return id as a String, or an empty string if it cannot be read.
     */
    public String getDisplayId() throws AdmObjectException
    {
    	// The display id defaults to an empty string. That string is returned whenever the id
    	// cannot be read.
    	String spec = "";
       	try
       	{
       		// The id is fetched through AdmHelperCmd rather than the local attribute. A null value
       		// fails on toString and yields the empty default.
       		String id = AdmHelperCmd.getAttributeValue( this, "-AdmAttrNames.id").toString();
       		spec = id;
       	}
       	catch (Exception e)
       	{
       		// The exception is only logged, so callers cannot tell a failed read from an empty id.
       		Debug.println("ScheduledJobCommand.getDisplayId(): Exception - " + e.toString());
       	}
        return spec;
    }  
    
    
    
    
}
