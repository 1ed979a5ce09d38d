package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.cmds.interfaces.Relatable;
import solsario.adm.dimensions.cmds.interfaces.WithAttrs;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

/**
 * Basic Implementation for Objects of Type DeploymentChangeSet
 */
public class DeploymentChangeSet extends AdmUidObjectImpl
{
	private static final  String CLASS_NAME_SHORT = "DeploymentChangeSet";

	public String getShortClassName()
	{
		return  CLASS_NAME_SHORT;
	}


    /**
     * Standard Constructor
     */
    public DeploymentChangeSet()
    {
    		super();
    }

    /**
     * Initialize the Object with the parameter
     * @param admBaseId contains the full specification (including type)
     */
    public DeploymentChangeSet( AdmBaseId admBaseId) throws AdmObjectException
    {
        super( admBaseId);
    }

    /**
     * Initialize the Object with the parameter
     * @param admSpec contains the full specification (including type)
     */
    public DeploymentChangeSet( AdmSpec admSpec) throws AdmObjectException
    {
        super( admSpec);
    }

    /**
     * Initialize the Object with the parameter
     * @param  admUid contains the admUid Id
     */
    public DeploymentChangeSet( AdmUid admUid) throws AdmObjectException
    {
        super(admUid);
    }

    /**
     * Initialize Object with  id
     *
     */
     public DeploymentChangeSet( String id) throws AdmObjectException
    {
    		// The whole id string becomes the spec, with no prefix and no separator.
    		setAdmSpec( new AdmSpec( id, DeploymentChangeSet.class));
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
            Debug.println("DeploymentChangeSet.setAdmSpec(admSpec == null)");
            // A null spec is rejected with an exception and never reaches the parsing step.
            throw new AdmObjectException("Invalid specification parameter!");
        }

        String spec = admSpec.getSpec();
        // This object uses the same parseSpec flags as ScheduledJobCommand. DeploymentJob and
        // DeploymentHistoryRecord pass true as the first flag.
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
    	    // The base getAdmSpec runs first, so the spec and type set below replace whatever it
    	    // put into _admSpec.
    	    super.getAdmSpec();

    	    String id       = (String) getAttrValue("-AdmAttrNames.id");

            // The spec is rebuilt from the id attribute alone. Anything else that parseSpec stored
            // is not part of the returned spec.
            String spec = id;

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
        		  // Both registrations share one try. If the first one fails, the second is
        		  // skipped, and the error is only logged.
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
