/*
 * Represents a file area filter identified by a uid and a text id. The string constructor wraps
 * the id in an AdmSpec typed as this class and hands it to setAdmSpec, which stores the spec in
 * the parent and parses it into attributes through AdmObjectImpl.parseSpec. getAdmSpec rebuilds
 * the spec from the id attribute alone, and getDisplayId reads the same attribute through
 * AdmHelperCmd. Class objects for the four command interfaces and for this class itself are loaded
 * by name once and cached in static fields.
 */
package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmException;
import solsario.adm.exception.AdmObjectException;

public class FileAreaFilter extends AdmUidObjectImpl
{
    private static final String CLASS_NAME_SHORT = "Area Filter";

    public FileAreaFilter()
    {
    }

 
    public FileAreaFilter(AdmBaseId admOid) throws AdmObjectException
    {
        super(admOid);
    }

    
    public FileAreaFilter(AdmSpec admSpec) throws AdmObjectException
    {
        super(admSpec);
    }

    
    public FileAreaFilter( final AdmUid admUid) throws AdmObjectException
    {
        super(admUid);
    }


    
    public FileAreaFilter(final String areaFilterId) throws AdmObjectException
    {
        // The no-argument parent constructor is used so that the spec passes through this class's
        // own setAdmSpec and its parsing.
        super();
        // Loads this class by name on first use and caches it in fileAreaFilterClass, so the spec
        // carries FileAreaFilter as its object type.
        setAdmSpec(new AdmSpec(areaFilterId,
        	(fileAreaFilterClass==null)?(fileAreaFilterClass=loadClass("solsario.adm.dimensions.objects.FileAreaFilter")):fileAreaFilterClass));
    }

	
    public void setAdmSpec(AdmSpec admSpec) throws AdmObjectException
    {
        super.setAdmSpec(admSpec);
        if(admSpec == null) 
        {
        	Debug.println("FileAreaFilter.setAdmSpec(admSpec == null)");
			throw new AdmObjectException("Invalid specification parameter!");
        }
        // Uses the same parseSpec flags as FileArea.
        AdmObjectImpl.parseSpec(admSpec.getSpec(), this, false, true,false,false,false);
    }

	
	public AdmSpec getAdmSpec() throws AdmObjectException
    {
	    super.getAdmSpec();
	    // The spec is exactly the id attribute; if that attribute is unset, the spec becomes null.
	    String spec = (String)getAttrValue("-AdmAttrNames.id");
	    _admSpec.setSpec(spec);
	    _admSpec.setObjType(getClass());
	    return _admSpec;
    }


	
	public String getDisplayId() throws AdmObjectException
    {
    	String strId = "";
    	try
    	{
    		// Reads the id through AdmHelperCmd; on AdmException the error is logged and the empty
    		// string is returned.
    		strId = AdmHelperCmd.getAttributeValue(this,"-AdmAttrNames.id").toString();
    	}
    	catch (AdmException admex)
    	{
			Debug.println("FileAreaFilter.getDisplayId(): Exception - " + admex.toString());
    	}
	    return strId;
    }

    
    public String getShortClassName()
    {
        return CLASS_NAME_SHORT;
    }
    
    protected void initInterfaces()
    {
        try
        {
            // These static caches belong to this class alone, so each object class loads its own
            // copies the first time.
            addInterface( ( (creatableClass==null)? (creatableClass=loadClass("solsario.adm.dimensions.cmds.interfaces.Creatable")) : creatableClass).toString());
            addInterface( ( (deletableClass==null)? (deletableClass=loadClass("solsario.adm.dimensions.cmds.interfaces.Deletable")) : deletableClass).toString());
            addInterface( ( (relatableClass==null)? (relatableClass=loadClass("solsario.adm.dimensions.cmds.interfaces.Relatable")) : relatableClass).toString());
            addInterface( ( (withAttrsClass==null)? (withAttrsClass=loadClass("solsario.adm.dimensions.cmds.interfaces.WithAttrs")) : withAttrsClass).toString());
			}
        catch(AdmObjectException e)
        {
        	// Failures are written only to the debug log, and any interfaces after the failing one
        	// are not added.
        	Debug.println("FileAreaFilter.initInterfaces() AdmObjectException - " + e.toString());
        }
    }
    
	
    // Classes, resolved on first use
    static Class creatableClass = null;
    static Class deletableClass = null;
    static Class relatableClass = null;
    static Class withAttrsClass = null;
	static Class fileAreaFilterClass = null;
    
	
	static Class loadClass( String c)
	{
	    try
	    {
	        return Class.forName(c);
	    }
	    catch( ClassNotFoundException e)
	    {
	        throw new NoClassDefFoundError( e.getMessage());
	    }
	}
	

}
