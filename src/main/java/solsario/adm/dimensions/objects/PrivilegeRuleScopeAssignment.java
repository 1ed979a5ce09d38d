/*
 * Models an assignment object identified by a two-part spec of the form scope-uid:assignment-uid,
 * such as 130:400. setAdmSpec splits and checks the spec and stores each part as an attribute.
 * getAdmSpec rebuilds the spec from those two attributes, writing X for a missing assignment part,
 * so specs round-trip through the attributes. getDisplayId builds a readable product:related-name
 * label from attributes fetched through AdmHelperCmd. initInterfaces registers the capability
 * interfaces, using static Class fields that classForName fills on first use.
 */
package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

public class PrivilegeRuleScopeAssignment extends AdmUidObjectImpl {
    private static final String CLASS_NAME_SHORT = "PrivilegeRuleScopeAssignment";
    
/*******************************************
 * Class initialization static data members
 *******************************************/

    static Class privilegeRuleScopeAssignmentClass;
    
    /**
     * Cached Class objects for the capability interfaces. Each starts null, is loaded by
     * classForName the first time initInterfaces needs it, and is then reused by later instances.
     */
    static Class creatableClass;
    static Class deletableClass;
    static Class relatableClass;
    static Class withAttrsClass;

    
/**********************************************
 * Class public instance methods 
 **********************************************/
    
    public String getShortClassName() {
        return CLASS_NAME_SHORT;
    }

    /********************************************
     * Constructors 
     ********************************************/
    
    public PrivilegeRuleScopeAssignment() {
        
    }
    
    /**
     * @param admBaseId
     * @throws AdmObjectException
     */
    public PrivilegeRuleScopeAssignment(AdmBaseId admBaseId) throws AdmObjectException {
        super(admBaseId);
    }
    
    public PrivilegeRuleScopeAssignment(AdmSpec admSpec) throws AdmObjectException {
        super(admSpec);
    }

    public PrivilegeRuleScopeAssignment(AdmUid admUid) throws AdmObjectException {
        super(admUid);
    }
    
    /**
     * @param privRuleScopeAssignmentId
     * @throws AdmObjectException
     */
    public PrivilegeRuleScopeAssignment(Long privRuleScopeAssignmentId) throws AdmObjectException {
        super();
        // The numeric id's decimal text becomes the spec. The call dispatches to this class's
        // setAdmSpec, which parses it as scope:assignment.
        setAdmSpec(new AdmSpec(privRuleScopeAssignmentId.toString(), 
                                  (privilegeRuleScopeAssignmentClass == null) ? (
                                  privilegeRuleScopeAssignmentClass = classForName("solsario.adm.dimensions.objects.PrivilegeRuleScopeAssignment")) :
                                  privilegeRuleScopeAssignmentClass) ) ;
    }

    /**
     * SetAdmSpec
     * @see solsario.adm.dimensions.objects.AdmObjectImpl#setAdmSpec()
     */
    public void setAdmSpec(AdmSpec admSpec) throws AdmObjectException {
    		// First call up to our super class
    		super.setAdmSpec(admSpec);
    		
    		String privRuleScopeUidStr = null;
    		String privRuleScopeAssignmentUidStr = null;
    		
    		// Extract privilege_rule_scope_id and privilege_scope_assignment_id components from SPEC
    		// e.g. 130:400
    		String spec = admSpec.getSpec();
    		
    		// A null spec is rejected before indexOf is reached, with a NullPointerException
    		// rather than an AdmObjectException.
    		if (spec == null) {
    			Debug.println("Rivera: PrivilegeRuleScopeAssignment.setAdmSpec() Error: object specification is null.");
            throw new NullPointerException("PrivilegeRuleScopeAssignment.setAdmSpec() Error: object specification is null.");
    		}
    		// Only the first colon splits the spec: for 130:4:5 the second part is 4:5, which then
    		// fails the numeric check below.
    		int colonIndex = spec.indexOf(':');
    		// The spec must be of the format x:y
    		if (colonIndex == -1)
    			throw new IllegalArgumentException("PrivilegeRuleScopeAssignment.setAdmSpec() Error: invalid object specification format.");
    		else {
    			// A leading colon (:400) leaves the first part null, and a trailing colon (130:)
    			// leaves the second part null. Either case ends in the IllegalArgumentException
    			// below.
    			if(colonIndex > 0)
    				privRuleScopeUidStr = spec.substring(0, colonIndex);
    			if(colonIndex < (spec.length() - 1))
    				privRuleScopeAssignmentUidStr = spec.substring(colonIndex + 1);
    		}
    		// Set both components if both were present
    		if (privRuleScopeUidStr != null && privRuleScopeAssignmentUidStr != null) {
	    		// Worked cases: 130:400 passes both checks, and 130:X skips the second check and
	    		// stores X as the assignment uid. 13a:400 throws NumberFormatException, which is
	    		// rethrown as IllegalArgumentException. Both attributes are set only after both
	    		// checks pass, so a bad spec leaves neither attribute changed.
	    		try {
	        		// Validate that the components are numeric
	        		new Long(privRuleScopeUidStr);
	        		// The assignment component may be the placeholder "X" instead of a numeric id
	        		if(privRuleScopeAssignmentUidStr != null && !privRuleScopeAssignmentUidStr.equals("X") && !privRuleScopeAssignmentUidStr.equals(""))
	        			new Long(privRuleScopeAssignmentUidStr);
	        		setAttrValue("-AdmAttrNames.privilegerule_scope_uid", privRuleScopeUidStr);
	        		setAttrValue("-AdmAttrNames.privilegerule_scope_assignment_uid", privRuleScopeAssignmentUidStr);
	    		} catch (NumberFormatException nfe) {
	    			// A component was non-numeric
	    			throw new IllegalArgumentException("PrivilegeRuleScopeAssignment NumberFormatException: invalid object specification format.");
	    		}
    		} else
    			throw new IllegalArgumentException("PrivilegeRuleScopeAssignment.setAdmSpec() Error: invalid object specification format.");
    			
    		
    } // setAdmSpec()

    /**
     * GetAdmSpec
     * @see solsario.adm.dimensions.objects.AdmObjectImpl#getAdmSpec()
     */
    public AdmSpec getAdmSpec() throws AdmObjectException {
    		// First Call up to our super class
    		super.getAdmSpec();
    		
    		// Get Privilege Rule Scope Uid
    			String privRuleScopeUid = (String)getAttrValue("-AdmAttrNames.privilegerule_scope_uid");
    			String privRuleScopeAssignmentUid = (String)getAttrValue("-AdmAttrNames.privilegerule_scope_assignment_uid");
    	
    		// Construct the spec out of given components
    		String spec = "";
    		// A null or empty assignment uid is written as X, the same placeholder setAdmSpec
    		// accepts. So scope 130 with no assignment gives 130:X, which parses back.
    		if(privRuleScopeAssignmentUid != null && !privRuleScopeAssignmentUid.equals(""))
    			spec = privRuleScopeUid + ":" + privRuleScopeAssignmentUid;
    		else 
    			spec = privRuleScopeUid + ":" + "X";
        
        // The returned spec is the _admSpec field, updated in place rather than replaced by a new
        // AdmSpec.
        _admSpec.setSpec(spec);
        _admSpec.setObjType(this.getClass());
        
        return _admSpec;
    }
    	
	public String getDisplayId() throws AdmObjectException {
		// First get the product and related (record type) object names 
		String spec = "";
		// Any exception while fetching either name is logged and swallowed, and the method then
		// returns an empty string instead of failing.
		try {
	    		String privRuleScopeAssignmentProd = (String)AdmHelperCmd.getAttributeValue(this,"-AdmAttrNames.privilegerule_scope_prod_name");
	    		
	    		String privRuleScopeAssignmentRelatedName = (String)AdmHelperCmd.getAttributeValue(this,"-AdmAttrNames.privilegerule_scope_related_name");
	    		
	    		// For example, product PROD and related name REQ give PROD:REQ.
	    		spec = privRuleScopeAssignmentProd + ":" + privRuleScopeAssignmentRelatedName;
    		
		} catch (Exception e) {
			Debug.println("PrivilegeRuleScopeAssignment.getDisplayId(): Exception - " + e.toString());
		}
		
		return spec;
	} // getDisplayId()
	
 	
    /**
     *  Initialize AdmObject interface lists 
     */
    protected void initInterfaces() {
        // Interfaces are registered as Class.toString() text, e.g. "interface
        // solsario.adm.dimensions.cmds.interfaces.Creatable". An AdmObjectException stops
        // registration but keeps the interfaces already added.
        try {
            addInterface((creatableClass == null ? 
                    (creatableClass = classForName("solsario.adm.dimensions.cmds.interfaces.Creatable")): creatableClass).toString());

            addInterface((deletableClass == null ? 
                    (deletableClass = classForName("solsario.adm.dimensions.cmds.interfaces.Deletable")): deletableClass).toString());
            
            addInterface((relatableClass == null ? 
                    (relatableClass = classForName("solsario.adm.dimensions.cmds.interfaces.Relatable")): relatableClass).toString());
            
            addInterface((withAttrsClass == null ? 
                    (withAttrsClass = classForName("solsario.adm.dimensions.cmds.interfaces.WithAttrs")): withAttrsClass).toString());
            
        } catch (AdmObjectException e) {
            Debug.println("Rivera: initInterfaces() AdmObjectException - " + e.toString());
            System.err.println(e.toString());
        }
    }

    /********************************************
     * Loads a class by name, turning a missing
     * class into a NoClassDefFoundError
     ********************************************/

    static Class classForName(String c) {
        try {
            return Class.forName(c);
        } catch (java.lang.ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    } 
}
