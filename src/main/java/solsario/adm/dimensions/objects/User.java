package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

/**
 * A user identified by a single id. The spec string is only that id, with no product, revision or
 * context part.
 */
public class User extends AdmUidObjectImpl {

    /* Constant data - class, attribute, and relationship names */
    private final static String CLASS_NAME_SHORT = "User";
    /**
     * Class objects are cached in these static fields on first use, so Class.forName runs once per
     * name. Each field stays null until it is first needed.
     */
    static Class userClass;
    static Class creatableClass;
    static Class deletableClass;
    static Class relatableClass;
    static Class withAttrsClass;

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
    public User() {
    }

    /**
     * Specific ADM object id constructor.
     */
    public User(AdmBaseId admBaseId) throws AdmObjectException {
        super(admBaseId);
    }

    /**
     * Specific specification constructor.
     */
    public User(AdmSpec admSpec) throws AdmObjectException {
        super(admSpec);
    }

    /**
     * Specific ADM UID constructor.
     */
    public User(AdmUid admUid) throws AdmObjectException {
        super(admUid);
    }

    /**
     * Specific id constructor
     */
    public User(String id) throws AdmObjectException {
        // The spec's object type is this class, loaded by name and cached in userClass.
        setAdmSpec(new AdmSpec(id, ((userClass == null) ?
          (userClass = loadClass("solsario.adm.dimensions.objects.User")) :
          userClass)));
    }


    /**
     * Sets the specification and parses it into the low level
     * attributes ("-AdmAttrNames.*").
     */
    public void setAdmSpec(AdmSpec admSpec) throws AdmObjectException {
      super.setAdmSpec(admSpec);
      // A null spec is rejected here, before parseSpec would call getSpec() on it.
      if (admSpec == null) {
        Debug.println("Quill: User.setAdmSpec(admSpec == null)");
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
      AdmObjectImpl.parseSpec(admSpec.getSpec(), this, false, true, false,
        false, false);
    }


    /**
     * Builds the specification from the id attribute.
     */
    public AdmSpec getAdmSpec() throws AdmObjectException {
      super.getAdmSpec();
      // The spec is rebuilt from the id attribute on every call, so it reflects attribute changes
      // made after setAdmSpec.
      String id = (String)getAttrValue("-AdmAttrNames.id");
      _admSpec.setSpec(id);
      _admSpec.setObjType(getClass());
      return _admSpec;
    }


    /**
     * Initializes the interfaces supported by this class.
     */
    protected void initInterfaces() {
      try {
        // Interfaces are registered by Class.toString(), which puts "interface " or "class " in
        // front of the qualified name.
        addInterface(((creatableClass == null) ?
          (creatableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Creatable")) :
          creatableClass).toString());
        addInterface(((deletableClass == null) ?
          (deletableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Deletable")) :
          deletableClass).toString());
        addInterface(((relatableClass == null) ?
          (relatableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Relatable")) :
          relatableClass).toString());
        addInterface(((withAttrsClass == null) ?
          (withAttrsClass = loadClass("solsario.adm.dimensions.cmds.interfaces.WithAttrs")) :
          withAttrsClass).toString());
      } catch (AdmObjectException ae) {
        // The exception is logged and swallowed. Any addInterface calls after the failing one are
        // skipped, so the list can be left partial.
        Debug.println("Quill: initInterfaces() AdmObjectException - "
          + ae.toString());
        System.err.println(ae.toString());
      }
    }


    // Loads a class by name, rethrowing ClassNotFoundException as NoClassDefFoundError.
    static Class loadClass(String className) {
      // ClassNotFoundException becomes the unchecked NoClassDefFoundError. Callers need not
      // declare it, and the AdmObjectException catch in initInterfaces does not stop it.
      try {
        return Class.forName(className);
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
    }
}
