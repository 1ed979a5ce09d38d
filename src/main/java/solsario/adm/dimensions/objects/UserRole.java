/*
 * UserRole holds a role assignment whose specification has the form "userUid:capability:roleName".
 * The three-string constructor joins its parts into that form and passes it through setAdmSpec,
 * which splits it into the user_uid, user_capability and user_role_name attributes; getAdmSpec
 * joins those attributes back in the same order. Class objects for the role type and its
 * interfaces are cached in static fields and loaded through loadClass on first use. initInterfaces
 * registers the Relatable and WithAttrs interface names.
 */
package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

public class UserRole extends AdmObjectImpl {

    /* Constant data - class, attribute, and relationship names */
    private final static String CLASS_NAME_SHORT = "User Role";
    /**
     * Shared by every instance and filled lazily, so each class is looked up through loadClass at
     * most once unless two threads race on the first use.
     */
    static Class userRoleClass;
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
    public UserRole() {
    }

    /**
     * Specific ADM object id constructor.
     */
    public UserRole(AdmBaseId admBaseId) throws AdmObjectException {
        super(admBaseId);
    }

    /**
     * Specific specification constructor.
     */
    public UserRole(AdmSpec admSpec) throws AdmObjectException {
        super(admSpec);
    }

    /**
     * For example, ("U1", "ADMIN", "LEAD") gives the spec "U1:ADMIN:LEAD".
     */
    public UserRole(String userUid, String capability, String roleName) 
      throws AdmObjectException {
        setAdmSpec(new AdmSpec(userUid + ":" + capability + ":" + roleName, 
          ((UserRole.userRoleClass == null) ?
          (UserRole.userRoleClass = UserRole.loadClass("solsario.adm.dimensions.objects.UserRole")) :
          UserRole.userRoleClass)));
        }

    /**
     * Sets the specification and parses it into the user uid, capability
     * and role name attributes.
     */
    public void setAdmSpec(AdmSpec admSpec) throws AdmObjectException {
        // The superclass receives the spec before the null check, so the check only guards the
        // parsing below.
        super.setAdmSpec(admSpec);
        if (admSpec == null) {
            Debug.println("UserRole.setAdmSpec(admSpec == null)");
            throw new AdmObjectException("Invalid specification parameter!");
        }

        /*
         * <USER_UID>:<CAPABILITY>:<ROLE_NAME>
         */
        String theSpec = admSpec.getSpec();
        String tempString = theSpec;
        int index = 0;

        // Only the first colon ends the uid and only the next one ends the capability. For
        // "U1:ADMIN:LEAD:X" the role name is "LEAD:X".
        index = theSpec.indexOf(':');	
        // With no colon the whole spec becomes the role name, and user_uid and user_capability are
        // not set here.
        if (index != -1) {
            setAttrValue("-AdmAttrNames.user_uid", theSpec.substring(0, index));
            tempString = theSpec.substring(index + 1);
        }

        index = tempString.indexOf(':');
        if (index != -1) {
            setAttrValue("-AdmAttrNames.user_capability", tempString.substring(0, index));
            tempString = tempString.substring(index + 1);
        }

        // Whatever follows the second colon, or the whole remainder when fewer colons were found.
        setAttrValue("-AdmAttrNames.user_role_name", tempString);
    }

    public AdmSpec getAdmSpec() throws AdmObjectException {
      super.getAdmSpec();
      String userUid = (String)getAttrValue("-AdmAttrNames.user_uid");
      String capability = (String)getAttrValue("-AdmAttrNames.user_capability");
      String roleName = (String)getAttrValue("-AdmAttrNames.user_role_name");
      // Rebuilds the same colon-separated form that setAdmSpec parses, so parsing and rebuilding
      // agree on field order.
      String spec = userUid + ":" + capability + ":" + roleName;
      _admSpec.setSpec(spec);
      _admSpec.setObjType(getClass());
      return _admSpec;
    }

    /**
     * Initializes the interfaces supported by this class.
     */
    protected void initInterfaces() {
        // If addInterface throws, the error is logged and printed, and any interface after the
        // failing call is not registered.
        try {
            addInterface(((relatableClass == null) ?
              (relatableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Relatable")) :
              relatableClass).toString());
            addInterface(((withAttrsClass == null) ?
	      (withAttrsClass = loadClass("solsario.adm.dimensions.cmds.interfaces.WithAttrs")) :
	      withAttrsClass).toString());
        } catch (AdmObjectException ae) {
            Debug.println("UserRole.initInterfaces() AdmObjectException - "
              + ae.toString());
            System.err.println(ae.toString());
        }
    }

    public String getDisplayId() throws AdmObjectException {
      return "FIX USERROLE GETDISPLAYID()";
    }

    // Loads a class by name, rethrowing ClassNotFoundException as NoClassDefFoundError.
    static Class loadClass(String className) {
      try {
        // A missing class surfaces as NoClassDefFoundError, an unchecked error, so callers need no
        // checked-exception handling.
        return Class.forName(className);
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
    }
}
