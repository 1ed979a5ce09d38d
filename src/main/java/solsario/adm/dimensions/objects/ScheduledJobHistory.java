package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

/**
 * Basic Implementation for Objects of Type ScheduledJobHistory
 */
public class ScheduledJobHistory extends AdmUidObjectImpl
{
	/**
	 * This short name contains spaces, so it differs from the class name.
	 */
	private static final  String CLASS_NAME_SHORT = "Scheduled Job History";
    
    
	public String getShortClassName()
	{
		return CLASS_NAME_SHORT;
	}


    /**
     * Standard Constructor
     */
    public ScheduledJobHistory()
    {
    		super();
    }
    
    
    /**
     * Initialize the Object with the parameter
     * @param admBaseId contains the full specification (including type)
     */
    public ScheduledJobHistory( AdmBaseId admBaseId) throws AdmObjectException
    {
        super( admBaseId);
    }
    
    
    /**
     * Initialize the Object with the parameter
     * @param admSpec contains the full specification (including type)
     */
    public ScheduledJobHistory( AdmSpec admSpec) throws AdmObjectException
    {
        super( admSpec);
    }
    
    /**
     * Initialize the Object with the parameter
     * @param admUid contains the admUid Id
     */
     public ScheduledJobHistory( AdmUid admUid) throws AdmObjectException
    {
        super( admUid);
    }
    
    
    /**
     * Initialize Object with  historyId
     * 
     */
     public ScheduledJobHistory( String historyId) throws AdmObjectException
    {
	    // The spec passed here is typed ScheduledJob. getAdmSpec later replaces the type with this
	    // object's class.
	    setAdmSpec( new AdmSpec( historyId, ScheduledJob.class));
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
            Debug.println("ScheduledJobHistory.setAdmSpec(admSpec == null)");
            // A null spec is rejected with an exception; parseSpec never sees it.
            throw new AdmObjectException("Invalid specification parameter!");
        }
        
        String spec = admSpec.getSpec();
        // The flags match ScheduledJobCommand; the rebuilt spec uses only the id attribute.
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
    	    // The base getAdmSpec runs first; the spec and type set below take precedence.
    	    super.getAdmSpec();
    	    
    	    String histId       = (String) getAttrValue("-AdmAttrNames.id"); 
    	    
            String spec = histId;
    	    
        _admSpec.setSpec(spec);
        _admSpec.setObjType( getClass());

        return _admSpec;
    }
    
    /**
     * Returns a display id based on this object id.
     * @see AdmHelperCmd#getAttributeValue
     * @return id as a String, or an empty string if it cannot be read.
     */
    public String getDisplayId() throws AdmObjectException
    {
    	// The display id defaults to an empty string, which is returned whenever the id cannot be
    	// read.
    	String spec = "";
       	try
       	{
       		// A null id value fails on toString, and the catch turns that into the empty default.
       		String id = AdmHelperCmd.getAttributeValue( this, "-AdmAttrNames.id").toString();
       		spec = id;
       	}
       	catch (Exception e)
       	{
       		// The exception is only logged; callers receive an empty string, not an error.
       		Debug.println("ScheduledJobHistory.getDisplayId(): Exception - " + e.toString());
       	}
        return spec;
    }  

}
