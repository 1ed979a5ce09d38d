package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

/**
 * A user report file identified by id and revision, with the spec "id;revision".
 */
public class UserReportFile extends AdmUidObjectImpl {

    /* Constant data - class, attribute, and relationship names */
    private final static String CLASS_NAME_SHORT = "User Report File";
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
    public UserReportFile() {
    }

    /**
     * Specific ADM object id constructor.
     */
    public UserReportFile(AdmBaseId admBaseId) throws AdmObjectException {
        super(admBaseId);
    }

    /**
     * Specific specification constructor.
     */
    public UserReportFile(AdmSpec admSpec) throws AdmObjectException {
        super(admSpec);
    }

    /**
     * Specific ADM UID constructor.
     */
    public UserReportFile(AdmUid admUid) throws AdmObjectException {
        super(admUid);
    }

    /**
     * Specific object id constructor
     */
    public UserReportFile(String id, String revision) throws AdmObjectException {
      // The spec is created with UserReportFile as its type. getAdmSpec
      // later sets the type to the runtime class instead.
      setAdmSpec(new AdmSpec(id + ";" + revision, UserReportFile.class));
      }

    /**
     * Sets the specification and parses it into the low level
     * attributes ("-AdmAttrNames.*").
     */
    public void setAdmSpec(AdmSpec admSpec) throws AdmObjectException {
      super.setAdmSpec(admSpec);
      // A null spec is rejected before parseSpec would call getSpec() on it. The last parseSpec
      // argument marks a context relationship.
      if (admSpec == null) {
        Debug.println("Quill: BrowseTemplate.setAdmSpec(admSpec == null)");
        throw new AdmObjectException("Invalid specification parameter!");
      }
      /*
       * Re-uses the generic parseSpec() for the "id;revision" spec.
       */
      AdmObjectImpl.parseSpec(admSpec.getSpec(), this, false, true, false, 
        false, true);
    }

    /**
     * Builds the specification as "id;revision".
     */
    public AdmSpec getAdmSpec() throws AdmObjectException {
      super.getAdmSpec();
      String id = (String)getAttrValue("-AdmAttrNames.id");
      String revision = (String)getAttrValue("-AdmAttrNames.revision");
      // A null revision is concatenated as "null", for example "RPT1;null".
      String spec = id + ";" + revision;
      _admSpec.setSpec(spec);
      _admSpec.setObjType(getClass());
      return _admSpec;
    }

    public String getDisplayId() throws AdmObjectException {
      String spec = "";
      try {
	// Values are read through AdmHelperCmd.getAttributeValue. Any exception while reading or
	// converting either value is logged, and "" is returned instead of a partial id.
	String id = AdmHelperCmd.getAttributeValue(this, "-AdmAttrNames.id").toString();
	String revision = AdmHelperCmd.getAttributeValue(this, "-AdmAttrNames.revision").toString();
	  spec = id + ";" + revision;
      } catch (Exception e) {
	Debug.println("UserReportFile.getDisplayId(): Exception - " + e.toString());
      }
      return spec;
    }

    /**
     * Initializes the interfaces supported by this class.
     */
    protected void initInterfaces() {
      try {
        // Interfaces are registered by their Class.toString() text, which carries the "interface "
        // or "class " prefix.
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
        // The exception is logged and swallowed. Interfaces after the failing one are not added.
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
