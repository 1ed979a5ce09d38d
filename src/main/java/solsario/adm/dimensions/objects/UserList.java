package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

/**
 * A user list identified by the owning user name and a list id, in the spec form "user_name:id",
 * for example "ADMIN:LIST1".
 */
public class UserList extends AdmUidObjectImpl {

    /* Constant data - class, attribute, and relationship names */
    private final static String CLASS_NAME_SHORT = "UserList";
    static Class userListClass;
    static Class creatableClass;
    static Class deletableClass;
    static Class relatableClass;

    public String getShortClassName() {
        return CLASS_NAME_SHORT;
    }

    // **********************************************************************
    //
    // Construction methods
    //
    // **********************************************************************
    /**
     * Default constructor
     */
    public UserList() {
    }

    /**
     * Specific ADM object id constructor.
     */
    public UserList(AdmBaseId admBaseId) throws AdmObjectException {
        super(admBaseId);
    }

    /**
     * Specific specification constructor.
     */
    public UserList(AdmSpec admSpec) throws AdmObjectException {
        super(admSpec);
    }

    /**
     * Specific ADM UID constructor.
     */
    public UserList(AdmUid admUid) throws AdmObjectException {
        super(admUid);
    }

    /**
     * Specific id constructor
     */
    public UserList(String userName, String id) throws AdmObjectException {
        // A null argument is concatenated as the text "null", so UserList(null, "L1") gives the
        // spec "null:L1".
        setAdmSpec(new AdmSpec(userName + ":" + id,
          ((userListClass == null) ?
          (userListClass = loadClass("solsario.adm.dimensions.objects.UserList")) :
          userListClass)));
    }


    /**
     * Sets the specification and parses it into the low level
     * attributes ("-AdmAttrNames.*").
     */
    public void setAdmSpec(AdmSpec admSpec) throws AdmObjectException {
        super.setAdmSpec(admSpec);
        // A null spec is rejected before parseSpec would call getSpec() on it.
        if (admSpec == null) {
            Debug.println("Quill: UserList.setAdmSpec(admSpec == null)");
            throw new AdmObjectException("Invalid specification parameter!");
        }
        /*
         * AdmObjectImpl.parseSpec() arguments:
         * - String theSpecification - the "spec" string
         * - AdmObjectImpl theObject - instance of target object
         * - boolean hasProduct - true if the spec has a product name prepended
         * - boolean hasRevisionOrName - true if the spec has a name or rev added
         * - boolean hasOptionalRevision - true if the name segment has an 
         *   optional revision portion, e.g., "TopLevelProject;1_0", which has
         *   an optional revision of "1_0" to append to the name
         * - boolean hasAssociatedProject - true if the spec has an associated 
         *   project
         * - boolean hasContext - true if the spec has a context relationship
         */
        AdmObjectImpl.parseSpec(admSpec.getSpec(), this, true, true, false, 
          false, false);

        /*
         * Let's override the parse a little here since the user list has a
         * different meaning for the product field.
         */
        try {
            // parseSpec is told there is a product prefix, so the part before ':' lands in
            // product_name. It must be copied to user_name before product_name is cleared, or
            // user_name gets null. For "ADMIN:LIST1" the result is user_name "ADMIN" and
            // product_name null.
            setAttrValue("-AdmAttrNames.user_name", getAttrValue("-AdmAttrNames.product_name"));
            setAttrValue("-AdmAttrNames.product_name", null);
        } catch (Exception e) {
            // Any failure while moving the value is rethrown as AdmObjectException, naming the
            // current product_name or "<NULL>".
            throw new AdmObjectException("Error: Invalid id specified for " + ((getAttrValue("-AdmAttrNames.product_name") == null) ? "<NULL>" : getAttrValue("-AdmAttrNames.product_name").toString()));
        }
    }

    /**
     * Builds the specification as "user_name:id".
     */
    public AdmSpec getAdmSpec() throws AdmObjectException {
        super.getAdmSpec();
        String userName = (String) getAttrValue("-AdmAttrNames.user_name");
        String id = (String) getAttrValue("-AdmAttrNames.id");
        // This mirrors setAdmSpec, so the spec round-trips. Null attributes appear as "null", for
        // example "null:LIST1".
        _admSpec.setSpec(userName + ":" + id);
        _admSpec.setObjType(getClass());
        return _admSpec;
    }


    /**
     * Initializes the interfaces supported by this class.
     */
    protected void initInterfaces() {
      try {
        // Interfaces are registered by Class.toString() text. Unlike User, WithAttrs is not added.
        addInterface(((creatableClass == null) ?
          (creatableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Creatable")) :
          creatableClass).toString());
        addInterface(((deletableClass == null) ?
          (deletableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Deletable")) :
          deletableClass).toString());
        addInterface(((relatableClass == null) ?
          (relatableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Relatable")) :
          relatableClass).toString());
      } catch (AdmObjectException ae) {
        // The exception is logged and swallowed, and any interfaces after the failing one are not
        // added.
        Debug.println("Quill: initInterfaces() AdmObjectException - "
          + ae.toString());
        System.err.println(ae.toString());
      }
    }


    // Loads a class by name, rethrowing ClassNotFoundException as NoClassDefFoundError.
    static Class loadClass(String className) {
      // ClassNotFoundException becomes the unchecked NoClassDefFoundError, so the
      // AdmObjectException catch does not stop it.
      try {
        return Class.forName(className);
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
    }
}
