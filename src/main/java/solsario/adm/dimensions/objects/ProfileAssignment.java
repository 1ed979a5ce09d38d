/*
 * Models the assignment of a profile to a user, identified by a complex spec with two components:
 * the profile and the username. setAdmSpec accepts either a complex spec or a plain spec text.
 * Plain text is split with Encoding.parseSpecList and rewrapped as a complex spec, keeping twin
 * information. The components are then copied into the profile and username attributes.
 * getDisplayId formats those two attributes for display, and initInterfaces registers the
 * capability interfaces using lazily cached Class fields.
 */
package solsario.adm.dimensions.objects;

import java.util.List;
import java.util.Vector;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmComplexSpec;
import solsario.adm.dimensions.objects.core.AdmComplexSpecTwin;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmTwin;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.dimensions.util.Encoding;
import solsario.adm.exception.AdmObjectException;

public class ProfileAssignment extends AdmObjectImpl {
    private static final String CLASS_NAME_SHORT = "Profile Assignment";
    
    /*******************************************
     * Class initialization static data members
     *******************************************/
    
    static Class profileAssignmentClass;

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
    
    /**
     * Order matters: profile comes first, then username, and this list is paired with the spec
     * components passed alongside it to populateSpecAttrs.
     */
    private List getSpecComponentAttrNames() {
        List ret = new Vector();
        
        // Return a list of attribute names that make up
        // the components of the complex spec.
        ret.add("-AdmAttrNames.profile_assign_profile");
        ret.add("-AdmAttrNames.profile_assign_username");
        
        return ret;
    }
    
    /********************************************
     * Constructors 
     ********************************************/
    
    public ProfileAssignment() {
        super();
    }
    
    /**
     * @param admBaseId
     * @throws AdmObjectException
     */
    public ProfileAssignment(AdmBaseId admBaseId) throws AdmObjectException {
        super(admBaseId);
    }
    
    public ProfileAssignment(AdmSpec admSpec) throws AdmObjectException {
        super(admSpec);
    }
    
    /**
     * The list is wrapped as a complex spec directly, so setAdmSpec skips the text-parsing branch.
     */
    public ProfileAssignment(List specComponents) throws AdmObjectException {
        setAdmSpec(new AdmComplexSpec(specComponents, 
                (profileAssignmentClass == null) ? (
                profileAssignmentClass = classForName("solsario.adm.dimensions.objects.ProfileAssignment")) :
                    profileAssignmentClass));
    }

    /**
     * SetAdmSpec
     * @see solsario.adm.dimensions.objects.AdmObjectImpl#setAdmSpec()
     */
    public void setAdmSpec(AdmSpec admSpec) throws AdmObjectException {
        super.setAdmSpec(admSpec);
        
        if (admSpec == null) {
            Debug.println("Hollis: ProfileAssignment.setAdmSpec(admSpec == null)");
            throw new AdmObjectException("Invalid specification parameter!");
        } else {
            // Plain specs carry the components as encoded text. They are split here so that the
            // spec stored afterwards is complex in both cases.
            if (!(admSpec instanceof AdmComplexSpec)) {
                List specComponents = Encoding.parseSpecList(admSpec.getSpec());
    
                AdmSpec complexId = null;
                
                // Twins are not complex specs, so duplicate them
                // into a like-type twin.
                if (admSpec instanceof AdmTwin) {
                    // A twin spec becomes an AdmComplexSpecTwin and keeps its twin value; a plain
                    // AdmComplexSpec would drop the twin link in the rewrap.
                    complexId = new AdmComplexSpecTwin(specComponents, 
                            (profileAssignmentClass == null) ? (
                            profileAssignmentClass = classForName("solsario.adm.dimensions.objects.ProfileAssignment")) :
                        profileAssignmentClass, 
                        admSpec.getScopeObjects());
    
                    ((AdmComplexSpecTwin)complexId).setTwin(((AdmTwin)admSpec).getTwin());
                } else {
                    // Scope objects from the incoming spec are carried over in both branches.
                    complexId = new AdmComplexSpec(specComponents, 
                            (profileAssignmentClass == null) ? (
                            profileAssignmentClass = classForName("solsario.adm.dimensions.objects.ProfileAssignment")) :
                        profileAssignmentClass, 
                        admSpec.getScopeObjects());
                }
                

                // Replaces the spec stored by the first super.setAdmSpec call with the complex
                // version.
                super.setAdmSpec(complexId);
            }
            // The cast expects the stored spec to be complex, which the branch above arranges for
            // plain input.
            AdmObjectImpl.populateSpecAttrs(this, ((AdmComplexSpec)getAdmSpec()).getSpecComponents(), 
                    getSpecComponentAttrNames());
        }
    }

    /**
     * GetAdmSpec
     * @see solsario.adm.dimensions.objects.AdmObjectImpl#getAdmSpec()
     */
    public AdmSpec getAdmSpec() throws AdmObjectException {
        // First Call up to our super class
        super.getAdmSpec();
        // Unlike the id-based classes, the spec text is left as stored and only the object type is
        // refreshed.
        _admSpec.setObjType(this.getClass());

        return _admSpec;
    }
    
    /**
     *  Initialize AdmObject interface lists 
     */
    protected void initInterfaces() {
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
            Debug.println("Hollis: initInterfaces() AdmObjectException - " + e.toString());
            System.err.println(e.toString());
        }
    }
    
    public String getDisplayId() throws AdmObjectException {
        // Both attributes must be set, since toString is called on each. For example, profile P1
        // and user u1 give P1 (u1).
        String profileName = getAttrValue("-AdmAttrNames.profile_assign_profile").toString();
        String username = getAttrValue("-AdmAttrNames.profile_assign_username").toString();
        
        return profileName + " (" + username + ")";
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
