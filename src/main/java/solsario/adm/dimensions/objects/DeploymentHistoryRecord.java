package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.cmds.interfaces.Relatable;
import solsario.adm.dimensions.cmds.interfaces.WithAttrs;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

/**
 * Basic Implementation for Objects of Type DeploymentHistoryRecord
 */
public class DeploymentHistoryRecord extends AdmUidObjectImpl
{
	private static final  String CLASS_NAME_SHORT = "DeploymentHistoryRecord";

	public String getShortClassName()
	{
		return  CLASS_NAME_SHORT;
	}


    /**
     * Standard Constructor
     */
    public DeploymentHistoryRecord()
    {
    		super();
    }
    

    /**
     * Initialize the Object with the parameter
     * @param admBaseId contains the full specification (including type)
     */
    public DeploymentHistoryRecord( AdmBaseId admBaseId) throws AdmObjectException
    {
        super( admBaseId);
    }
    
    
    /**
     * Initialize the Object with the parameter
     * @param admSpec contains the full specification (including type)
     */
    public DeploymentHistoryRecord( AdmSpec admSpec) throws AdmObjectException
    {
        super( admSpec);
    }
    
    
    /**
     * Initialize the Object with the parameter
     * @param  admUid contains the admUid Id
     */
    public DeploymentHistoryRecord( AdmUid admUid) throws AdmObjectException
    {
        super(admUid);
    }
    
    
    /**
     * Initialize Object with product name and id
     * 
     */
     public DeploymentHistoryRecord( String productName, String id) throws AdmObjectException
    {
    		// The spec is built as "product:id"; for example, "PROD" and "42" give "PROD:42".
    		setAdmSpec( new AdmSpec(productName+":"+id, DeploymentHistoryRecord.class));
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
            Debug.println("DeploymentHistoryRecord.setAdmSpec(admSpec == null)");
            // A null spec is rejected after the base class has already been called with it.
            throw new AdmObjectException("Invalid specification parameter!");
        }
        
        String spec = admSpec.getSpec();
        // getAdmSpec reads product_name and id back and joins them with ':'. This parse has to
        // fill those two attributes for the spec to survive a round trip.
        parseSpec(spec, this, true, true, false, false, false);
    }


    /**
     * Gets the AdmSpec for the object
     *
     * @return The AdmSpec for this object
     * @throws AdmObjectException
     */
    public AdmSpec getAdmSpec() throws AdmObjectException
    {
    	    // The base getAdmSpec runs first, so the spec and type set below override what it left
    	    // in _admSpec.
    	    super.getAdmSpec();
    	    
    	    String productName = (String) getAttrValue( "-AdmAttrNames.product_name"); 
    	    String id       = (String) getAttrValue("-AdmAttrNames.id"); 
    	    
            // A null attribute becomes the text "null", for example "null:42".
            String spec = productName+":"+id;
    	    
        _admSpec.setSpec(spec);
        _admSpec.setObjType( getClass());

        return _admSpec;
    }
   
    
    
    /**
     * Registers the interfaces supported by this object type.
     */
    protected void initInterfaces()
    {
        try
        {
        		  // If Relatable fails to register, WithAttrs is not attempted either; the error
        		  // is only logged.
        		  addInterface( Relatable.class.toString());
		  addInterface( WithAttrs.class.toString());
        } // try
        catch (AdmObjectException e)
        {
            Debug.println("initInterfaces() AdmObjectException - " + e.toString());
            System.err.println(e.toString() );
        } // catch
    } // initInterfaces()
}
