package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.cmds.interfaces.Relatable;
import solsario.adm.dimensions.cmds.interfaces.WithAttrs;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

/**
 * Basic Implementation for Objects of Type DeploymentJob
 */
public class DeploymentJob extends AdmUidObjectImpl
{
	private static final  String CLASS_NAME_SHORT = "DeploymentJob";

	public String getShortClassName()
	{
		return  CLASS_NAME_SHORT;
	}


    /**
     * Standard Constructor
     */
    public DeploymentJob()
    {
    		// There is no String constructor here; specs arrive only through AdmSpec, AdmBaseId or
    		// AdmUid.
    		super();
    }

    /**
     * Initialize the Object with the parameter
     * @param admBaseId contains the full specification (including type)
     */
    public DeploymentJob( AdmBaseId admBaseId) throws AdmObjectException
    {
        super( admBaseId);
    }

    /**
     * Initialize the Object with the parameter
     * @param admSpec contains the full specification (including type)
     */
    public DeploymentJob( AdmSpec admSpec) throws AdmObjectException
    {
        super( admSpec);
    }

    /**
     * Initialize the Object with the parameter
     * @param  admUid contains the admUid Id
     */
    public DeploymentJob( AdmUid admUid) throws AdmObjectException
    {
        super(admUid);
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
            Debug.println("DeploymentJob.setAdmSpec(admSpec == null)");
            // A null spec is rejected with an exception; parsing never sees it.
            throw new AdmObjectException("Invalid specification parameter!");
        }

        String spec = admSpec.getSpec();
        // The flags match DeploymentHistoryRecord: a leading "product:" part fills product_name,
        // and getAdmSpec puts it back in front of the id.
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
    	    // The base getAdmSpec runs first; the spec and type set below take precedence.
    	    super.getAdmSpec();

    	    String productName = (String) getAttrValue("-AdmAttrNames.product_name");
    	    String id       = (String) getAttrValue("-AdmAttrNames.id");

            String spec = productName != null ? productName + ":" + id : id;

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
        		  // A failure here is logged and swallowed, and any interface after the failing
        		  // one is left unregistered.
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
