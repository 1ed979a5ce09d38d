package solsario.adm.dimensions.objects;

import java.util.List;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.exception.AdmException;
import solsario.adm.exception.AdmObjectException;

/**
 * Basic Implementation for Objects of Type DeploymentViewContext
 */
public class DeploymentViewContext extends AdmObjectImpl
{
	private static final  String CLASS_NAME_SHORT = "DeploymentViewContext";
    
    
	public String getShortClassName()
	{
		return CLASS_NAME_SHORT;
	}


    /**
     * Initialize the Object with the parameter
     * @param admBaseId contains the full specification (including type)
     */
    public DeploymentViewContext( AdmBaseId admBaseId) throws AdmObjectException
    {
        super(admBaseId);
    }
    

    /**
     * Initialize the Object with the parameter
     * @param admSpec contains the full specification (including type)
     */
     public DeploymentViewContext( AdmSpec admSpec) throws AdmObjectException
    {
        // The spec is rewrapped so its type is always DeploymentViewContext, whatever type the
        // argument carried. A null argument throws NullPointerException on getSpec().
        setAdmSpec( new AdmSpec(admSpec.getSpec(), DeploymentViewContext.class, admSpec));
    }
    

    /**
     * Initialize Object with 
     * @param  spec - workset_area_spec/workspace_spec/area_name/deferred object spec
     * @param  scopeObjects
     * 
     */
    public DeploymentViewContext( String spec, List scopeObjects) throws AdmObjectException
	    {
	    	// The scope list order is what the getters below rely on: position 0 Workset, 1 Stage,
	    	// 2 File Area, 3 Baseline or Request.
	    	setAdmSpec( new AdmSpec( spec, DeploymentViewContext.class, scopeObjects));
	    }
    
    /**
     * Returns the Workset if it is the first scope object, otherwise the Workset
     * named after the Workset Area that is the last scope object.
     * @return the Workset, or null if neither is found.
     * @throws AdmException
     */
    public AdmObject getWorksetAdmObject() throws AdmException
    {
    	List scopes = getAdmSpec().getScopeObjects();
        // An empty or missing scope list yields null rather than an exception.
        if(scopes != null && scopes.size() > 0)
        {
            AdmBaseId firstScopeObject = (AdmBaseId)scopes.get(0);
            // Class equality is exact, so a subclass of WorkSet does not match here.
            if(firstScopeObject != null && 
            	firstScopeObject.getObjType().equals(WorkSet.class))
            {
            	return AdmCmd.getObject(firstScopeObject); 
            }
            else
            {
            	//Get the Workset Area as a "Context Workset"
            	AdmBaseId lastScopeObject = (AdmBaseId)scopes.get(scopes.size()-1);
                // With only one scope object, the last object is also the first one, already known
                // not to be a WorkSet.
                if(lastScopeObject != null && 
                	lastScopeObject.getObjType().equals(WorksetArea.class))
                {
                	AdmObject wsa = AdmCmd.getObject(lastScopeObject);
                	// The Workset is looked up using the Workset Area's own spec string, so the
                	// two must share the same spec.
                	AdmBaseId wsbase = AdmCmd.newAdmBaseId(wsa.getAdmSpec().getSpec(), WorkSet.class);
                	return AdmCmd.getObject(wsbase);
                }
                
            }
        }

        return null;    	
    }
    
    /**
     * Returns the Stage in the second position of the Context Path.
     * @return the Stage, or null if there is none.
     * @throws AdmException
     */
    public AdmObject getStageAdmObject() throws AdmException
    {
    	List scopes = getAdmSpec().getScopeObjects();
        // The size check guards get(1); a list of only one object returns null.
        if(scopes != null && scopes.size() > 1)
        {
            AdmBaseId scopeObject = (AdmBaseId)scopes.get(1);
            if(scopeObject != null && 
            	scopeObject.getObjType().equals(Stage.class))
            	return AdmCmd.getObject(scopeObject);
        }
        return null;
    	
    }

    /**
     * Returns the File Area in the third position of the Context Path.
     * @return the File Area, or null if there is none.
     * @throws AdmException
     */
    public AdmObject getAreaAdmObject() throws AdmException
    {
    	List scopes = getAdmSpec().getScopeObjects();
        // At least three scope objects are needed before position 2 is read.
        if(scopes != null && scopes.size() > 2)
        {
            AdmBaseId scopeObject = (AdmBaseId)scopes.get(2);
            if(scopeObject != null && 
            	scopeObject.getObjType().equals(FileArea.class))
                return AdmCmd.getObject(scopeObject);
        }

        return null;
    	
    }
    
    /**
     * Returns the Baseline or ChangeDocument in the fourth position of the Context Path.
     * @return the object, or null if there is none.
     * @throws AdmException
     */
    public AdmObject getObjectAdmObject() throws AdmException
    {
    	List scopes = getAdmSpec().getScopeObjects();
        if(scopes != null && scopes.size() > 3)
        {
            AdmBaseId scopeObject = (AdmBaseId)scopes.get(3);
            // Only Baseline or ChangeDocument types are returned; any other type at position 3
            // gives null.
            if(scopeObject != null && 
            	(scopeObject.getObjType().equals(Baseline.class) ||
            		scopeObject.getObjType().equals(ChangeDocument.class)))
                return AdmCmd.getObject(scopeObject);
        }

        return null;
    	
    	
    }
}
