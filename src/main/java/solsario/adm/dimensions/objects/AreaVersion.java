package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.cmds.interfaces.Relatable;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

/**
 * Basic Implementation for Objects of Type AreaVersion
 */
public class AreaVersion extends AdmObjectImpl
{
	/**
	 * The short name is returned by getShortClassName and matches the class name exactly.
	 */
	private static final String CLASS_NAME_SHORT = "AreaVersion";
    
    
	public String getShortClassName()
	{
		return CLASS_NAME_SHORT;
	}

    
    /**
     * Standard Constructor
     */
    public AreaVersion()
    {
    		super();
    }

    
    /**
     * Initialize the Object with the parameter
     * @param admBaseId contains the full specification (including type)
     */
    public AreaVersion( AdmBaseId admBaseId) throws AdmObjectException
    {
        super(admBaseId);
    }
    
    
    /**
     * Initialize the Object with the parameter
     * @param admSpec contains the full specification (including type)
     */
     public AreaVersion( AdmSpec admSpec) throws AdmObjectException
     {
         super(admSpec);
    }
    
    
    /**
     * Initialize Object with area name and version
     * 
     */
     public AreaVersion( String areaName, String version) throws AdmObjectException
    {
    		// The spec is built as "area;version"; for example, area "A1" and version "3" give
    		// "A1;3". setAdmSpec splits it back at the first ';'.
    		setAdmSpec( new AdmSpec(areaName+";"+version, AreaVersion.class));
    }
    
    
    /**
     * Overrides setAdmSpec, sets object atribute & create specification string
     * 
     */
    public void setAdmSpec(AdmSpec admSpec) throws AdmObjectException
    {
        super.setAdmSpec(admSpec);
        
        String spec = admSpec.getSpec();
        String areaName = null;
        
        int i = 0;
        
		    if (spec != null)
		    { 
		    		// The split is at the first ';' only, so "A;1;2" gives area_id "A" and id
		    		// "1;2". An area name therefore cannot contain ';'.
		    		i=spec.indexOf(';');
		    		// If the spec is null or has no ';', neither attribute is set and both keep
		    		// their previous values.
		    		if (i != -1)
		    		{
			    		areaName = spec.substring(0, i);
			    		// From here on, spec holds only the version part that follows the
			    		// separator.
			    		spec = spec.substring(areaName.length()+1);
			        setAttrValue("-AdmAttrNames.area_id", areaName);
			        setAttrValue("-AdmAttrNames.id", spec);
		    		}
		    }
		           
    }


    /**
     * Gets the AdmSpec for the object
     *
     * @return The AdmSpec for this object
     * @throws AdmObjectException
     */
    public AdmSpec getAdmSpec() throws AdmObjectException
    {
    	    super.getAdmSpec();
    	    
    	    String areaName = (String) getAttrValue("-AdmAttrNames.area_id"); 
    	    String version = (String) getAttrValue("-AdmAttrNames.id"); 
    	    
         // An unset attribute that comes back null is rendered as the text "null" by the
         // concatenation.
         String spec = areaName + ";" + version;

        // Populate '_admSpec'
        _admSpec.setSpec(spec);
        _admSpec.setObjType(getClass());

        return _admSpec;
    }


    /**
     * Generate and return the ID to be displayed to users.
     *
     * @return Object displayable id
     * @throws AdmObjectException
     */
    public String getDisplayId() throws AdmObjectException
    {
        return getAdmSpec().getSpec();
    }

	/**
     * Returns the deploy_area_version_flag, or 0 if it is not set or not a number.
     */
	public int getAreaVersionFlag() throws AdmObjectException
	{
			  Object o = getAttrValue("-AdmAttrNames.deploy_area_version_flag");
		  if(o != null)
		  {
			  try {
				  // The value goes through toString, so a number or a numeric string both work.
				  // Blank or non-numeric text falls through and returns 0.
				  return Integer.parseInt(o.toString());
			  }
			  catch(NumberFormatException e){}
		  }
		  return 0;
	}
	
    protected void initInterfaces()
    {
		  try
		  {
         	// Any failure is logged and swallowed, so the object is still built even if the
         	// interface was not registered.
         	addInterface( Relatable.class.toString());
		  }
		  catch (AdmObjectException e)
		  {
              Debug.println("AreaVersion.initInterfaces() AdmObjectException - " + e.toString());
              System.err.println(e.toString() );
		  }
    }
}
