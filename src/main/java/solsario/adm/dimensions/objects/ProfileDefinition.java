/*
 * Models a profile definition whose spec is a profile name, which may contain a colon. setAdmSpec
 * parses the spec through AdmObjectImpl.parseSpec, choosing the parse option by whether a colon is
 * present. It then defaults the product name to $GENERIC when parsing left it unset. getAdmSpec
 * rebuilds the spec from the id attribute, and initInterfaces registers the capability interfaces
 * through lazily cached Class fields.
 */
package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

public class ProfileDefinition extends AdmUidObjectImpl {
    private static final String CLASS_NAME_SHORT = "Profile Definition";
    
    /*******************************************
     * Class initialization static data members
     *******************************************/
    
    static Class profileDefinitionClass;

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
    
    public ProfileDefinition() {
        super();
    }
    
    /**
     * @param admBaseId
     * @throws AdmObjectException
     */
    public ProfileDefinition(AdmBaseId admBaseId) throws AdmObjectException {
        super(admBaseId);
    }
    
    public ProfileDefinition(AdmSpec admSpec) throws AdmObjectException {
        super(admSpec);
    }
    
    public ProfileDefinition(String profileName) throws AdmObjectException {
        setAdmSpec(new AdmSpec(profileName, 
                (profileDefinitionClass == null) ? (
                profileDefinitionClass = classForName("solsario.adm.dimensions.objects.ProfileDefinition")) :
                    profileDefinitionClass));
    }

    /**
     * @param productName
     * @param profileName
     * @throws AdmObjectException
     */
    public ProfileDefinition(String productName, String profileName) throws AdmObjectException {
        // setAdmSpec runs first and may default product_name to $GENERIC. Setting the given
        // product afterwards overrides that default, while a null product keeps it.
        setAdmSpec(new AdmSpec(profileName, 
                (profileDefinitionClass == null) ? (
                profileDefinitionClass = classForName("solsario.adm.dimensions.objects.ProfileDefinition")) :
                    profileDefinitionClass));
        if (productName != null)
            setAttrValue("-AdmAttrNames.product_name", productName);
    }

    /**
     * SetAdmSpec
     * @see solsario.adm.dimensions.objects.AdmObjectImpl#setAdmSpec()
     */
    public void setAdmSpec(AdmSpec admSpec) throws AdmObjectException {
        super.setAdmSpec(admSpec);
        
        if (admSpec == null) {
            Debug.println("Brandt: ProfileDefinition.setAdmSpec(admSpec == null)");
            throw new AdmObjectException("Invalid specification parameter!");
        } else {
            try {
                // A null spec text makes indexOf throw, and the catch below turns that into an
                // AdmObjectException.
                int hasColon = admSpec.getSpec().indexOf(':');
             // The third parseSpec argument is true only for specs containing a colon, such as
             // PROD:PROF, and false for a bare name such as PROF.
             if (hasColon == -1)
                AdmObjectImpl.parseSpec(admSpec.getSpec(), this, false, 
                    true, false, false, false);
                else
                    AdmObjectImpl.parseSpec(admSpec.getSpec(), this, true, 
                            true, false, false, false);
                } catch (Exception e) {
                    // Any parse failure, including runtime exceptions, is logged and rethrown as
                    // an AdmObjectException carrying only the original message.
                    Debug.println(e);
                    throw new AdmObjectException(e.getMessage());
                }
            
            // The default is applied only when no product name exists after parsing, so a spec
            // that supplies one keeps it.
            if (getAttrValue("-AdmAttrNames.product_name") == null)
            	setAttrValue("-AdmAttrNames.product_name", "$GENERIC");
        }
    }

    /**
     * GetAdmSpec
     * @see solsario.adm.dimensions.objects.AdmObjectImpl#getAdmSpec()
     */
    public AdmSpec getAdmSpec() throws AdmObjectException {
        // First Call up to our super class
        super.getAdmSpec();
        // The spec text is rebuilt from the id attribute alone; the product name is not included.
        _admSpec.setSpec((String)getAttrValue("-AdmAttrNames.id"));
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
            Debug.println("Brandt: initInterfaces() AdmObjectException - " + e.toString());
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
