/*
 * Models a network file system object whose whole spec string serves as its identifier. setAdmSpec
 * passes the spec to the superclass and then parses it into attributes. getAdmSpec rebuilds the
 * spec from the "-AdmAttrNames.id" attribute, so a spec set and then read back passes through that
 * one attribute. The Class objects for this type and for the four command interfaces it declares
 * are loaded by name on first use and cached in static fields that all instances share.
 */
package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

public class NetFileSys extends AdmUidObjectImpl {
//	for printing and debugging
    private static final String CLASS_NAME_SHORT = "Network File System";
    /**
     * These start null and are filled on the first lazy lookup through loadClass, then reused for
     * the life of the class.
     */
    static Class netFileSysClass;
    static Class creatableClass;
    static Class deletableClass;
    static Class relatableClass;
    static Class withAttrsClass;

    public String getShortClassName() {
        return CLASS_NAME_SHORT;
    }

    public NetFileSys() {
    }

    public NetFileSys(AdmBaseId admBaseId) throws AdmObjectException {
        super(admBaseId);
    }

    public NetFileSys(AdmSpec admSpec) throws AdmObjectException {
        super(admSpec);
    }

    public NetFileSys(AdmUid admUid) throws AdmObjectException {
        super(admUid);
    }

    public NetFileSys(String id) throws AdmObjectException {
        // The string becomes the full spec: "fs1" yields an AdmSpec of "fs1" typed as this class,
        // and setAdmSpec then parses it into attributes.
        setAdmSpec(new AdmSpec(id, netFileSysClass == null ? (netFileSysClass = loadClass("solsario.adm.dimensions.objects.NetFileSys")) : netFileSysClass));
    }

    /**
     * Sets the <code>AdmSpec</code> for this <code>AdmObject</code>.
     * <p>
     * The specification is parsed and its parts are stored as attributes
     * of this object.
     *
     * @param admSpec
     *            the <code>AdmSpec</code> object representing this
     *            <code>AdmObject</code>.
     *
     * @throws solsario.adm.exception.AdmObjectException
     *             thrown if the <i>specification</i> parameter is invalid
     * @see solsario.adm.dimensions.objects.core.AdmSpec
     */
    public void setAdmSpec(AdmSpec admSpec) throws AdmObjectException {
        // The superclass receives the spec before the null check, so a null reaches it first, and
        // the exception below is thrown only if that call returns.
        super.setAdmSpec(admSpec);
        if (admSpec == null) {
            Debug.println("devA: NetFileSys.setAdmSpec(admSpec == null)");
            throw new AdmObjectException("Invalid specification parameter!");
        } else {
            parseSpec(admSpec.getSpec(), this, false, true, false, false, false);
        }
    }

    /**
     * Returns the <code>AdmSpec</code> for this <code>AdmObject</code>.
     *
     * @return the <code>AdmSpec</code> representing this
     *         <code>AdmObject</code>.
     * @throws solsario.adm.exception.AdmObjectException
     *             thrown if an error occurs
     */
    public AdmSpec getAdmSpec() throws AdmObjectException {
        // client api preamble
        super.getAdmSpec();

        String id = (String) getAttrValue("-AdmAttrNames.id");

        // Overwrites the inherited _admSpec in place and returns that same object on every call;
        // getClass() records the runtime type, so a subclass reports itself.
        _admSpec.setSpec(id);
        _admSpec.setObjType(getClass());
        return _admSpec;
    }

    protected void initInterfaces() {
        try {
            // Class.toString() prefixes the name with "interface ", and that string is what gets
            // registered; if one addInterface fails, the later ones are skipped and the error is
            // only printed.
            addInterface((creatableClass == null ? (creatableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Creatable")) : creatableClass).toString());
            addInterface((deletableClass == null ? (deletableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Deletable")) : deletableClass).toString());
            addInterface((relatableClass == null ? (relatableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Relatable")) : relatableClass).toString());
            addInterface((withAttrsClass == null ? (withAttrsClass = loadClass("solsario.adm.dimensions.cmds.interfaces.WithAttrs")) : withAttrsClass).toString());
        } catch (AdmObjectException e) {
            Debug.println("devA: initInterfaces() AdmObjectException - " + e.toString());
            System.err.println(e.toString());
        }
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            // Turns the checked exception into an Error so the lazy lookups need no throws clause;
            // the catch in initInterfaces does not intercept it.
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
