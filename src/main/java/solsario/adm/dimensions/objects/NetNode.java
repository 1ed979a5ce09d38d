/*
 * Models a network node identified by a single spec string. Setting a spec forwards it to the
 * superclass and parses it into this object's attributes, and reading the spec back rebuilds it
 * from the "-AdmAttrNames.id" attribute alone. Class objects for this type and its four command
 * interfaces are resolved by name once and kept in static fields shared across instances, which
 * initInterfaces uses to declare the supported commands.
 */
package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

public class NetNode extends AdmUidObjectImpl {
//	for printing and debugging
    private static final String CLASS_NAME_SHORT = "Network Node";
    /**
     * Each holder is null until first needed, then assigned from loadClass and reused on every
     * later access.
     */
    static Class netNodeClass;
    static Class creatableClass;
    static Class deletableClass;
    static Class relatableClass;
    static Class withAttrsClass;

    public String getShortClassName() {
        return CLASS_NAME_SHORT;
    }

    public NetNode() {
    }

    public NetNode(AdmBaseId admBaseId) throws AdmObjectException {
        super(admBaseId);
    }

    public NetNode(AdmSpec admSpec) throws AdmObjectException {
        super(admSpec);
    }

    public NetNode(AdmUid admUid) throws AdmObjectException {
        super(admUid);
    }

    public NetNode(String id) throws AdmObjectException {
        // The id string is wrapped as the whole spec, so "node1" becomes an AdmSpec with spec
        // "node1" and this class as its type before parsing.
        setAdmSpec(new AdmSpec(id, netNodeClass == null ? (netNodeClass = loadClass("solsario.adm.dimensions.objects.NetNode")) : netNodeClass));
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
        // The superclass is handed the spec even when it is null, so the null check below runs
        // only after that call completes.
        super.setAdmSpec(admSpec);
        if (admSpec == null) {
            Debug.println("devA: NetNode.setAdmSpec(admSpec == null)");
            throw new AdmObjectException("Invalid specification parameter!");
        } else {
            // Parsing here is what fills "-AdmAttrNames.id", which getAdmSpec later reads to
            // rebuild the spec.
            parseSpec(admSpec.getSpec(), this, false, true, false, false, false);
        }
    }

    /**
     * Returns the specification for this <code>AdmObject</code>.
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
        // The inherited _admSpec object is updated and returned rather than copied, so each call
        // hands back the same instance with the latest id and runtime type.
        _admSpec.setSpec(id);
        _admSpec.setObjType(getClass());
        return _admSpec;
    }

    protected void initInterfaces() {
        try {
            // The registered value is Class.toString(), i.e. "interface " plus the name; a failure
            // on one line skips the rest and is printed rather than rethrown.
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
            // An unchecked Error lets the lazy field lookups avoid a throws clause, and it passes
            // through the AdmObjectException catch in initInterfaces.
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
