package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

/**
 * Network instance named by a node and a number, written as "node:number".
 */
public class NetInstance extends AdmUidObjectImpl {
//	for printing and debugging
    private static final String CLASS_NAME_SHORT = "Network Instance";
    /**
     * Class lookups cached on first use by loadClass, without locking. A concurrent first use may
     * load twice but gets the same Class.
     */
    static Class netInstanceClass;
    static Class creatableClass;
    static Class deletableClass;
    static Class relatableClass;
    static Class withAttrsClass;

    public String getShortClassName() {
        return CLASS_NAME_SHORT;
    }

    public NetInstance() {
    }

    public NetInstance(AdmBaseId admBaseId) throws AdmObjectException {
        super(admBaseId);
    }

    public NetInstance(AdmSpec admSpec) throws AdmObjectException {
        super(admSpec);
    }

    public NetInstance(AdmUid admUid) throws AdmObjectException {
        super(admUid);
    }

    public NetInstance(String node, String number) throws AdmObjectException {
        // Example: node "HOST1" and number "2" give the spec "HOST1:2". A null argument becomes
        // the text "null" through string concatenation.
        setAdmSpec(new AdmSpec(node + ":" + number, netInstanceClass == null ? (netInstanceClass = loadClass("solsario.adm.dimensions.objects.NetInstance")) : netInstanceClass));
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
     *             thrown if the <i>specification</i> parameter is invalid or
     *             if the node could not be set
     * @see solsario.adm.dimensions.objects.core.AdmSpec
     */
    public void setAdmSpec(AdmSpec admSpec) throws AdmObjectException {
        // The superclass call runs before the null check, so it is also handed a null spec.
        super.setAdmSpec(admSpec);
        if (admSpec == null) {
            Debug.println("devA: NetInstance.setAdmSpec(admSpec == null)");
            throw new AdmObjectException("Invalid specification parameter!");
        } else {
            parseSpec(admSpec.getSpec(), this, true, true, false, false, false);
        }
        // the node prefix is parsed as the product name; move it to the node attribute
        try {
            // Copy first, then clear; swapping the two calls would lose the node value.
            setAttrValue("-AdmAttrNames.netinstance_node", getAttrValue("-AdmAttrNames.product_name"));
            setAttrValue("-AdmAttrNames.product_name", null);
        } catch (Exception e) {
            // The message reads product_name after the failure, so it shows <NULL> if the clear
            // had already run.
            throw new AdmObjectException("Error: Invalid node specified for " + (getAttrValue("-AdmAttrNames.product_name") == null ? "<NULL>" : getAttrValue("-AdmAttrNames.product_name").toString()));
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

        String netnode = (String) getAttrValue("-AdmAttrNames.netinstance_node");
        String id = (String) getAttrValue("-AdmAttrNames.id");
        // Rebuilds "node:number" from two attributes, e.g. "HOST1" and "2" give "HOST1:2". A
        // missing node appears as "null".
        String spec = netnode + ":" + id;
        _admSpec.setSpec(spec);
        _admSpec.setObjType(getClass());
        return _admSpec;
    }

    protected void initInterfaces() {
        // One try covers all four calls. A failing addInterface skips the rest, and the error is
        // only logged.
        try {
            addInterface((creatableClass == null ? (creatableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Creatable")) : creatableClass).toString());
            addInterface((deletableClass == null ? (deletableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Deletable")) : deletableClass).toString());
            addInterface((relatableClass == null ? (relatableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Relatable")) : relatableClass).toString());
            addInterface((withAttrsClass == null ? (withAttrsClass = loadClass("solsario.adm.dimensions.cmds.interfaces.WithAttrs")) : withAttrsClass).toString());
        } catch (AdmObjectException e) {
            Debug.println("devA: initInterfaces() AdmObjectException - " + e.toString());
            System.err.println(e.toString());
        }
    }

    /**
     * Turns a missing class into NoClassDefFoundError, an Error that the initInterfaces catch does
     * not intercept.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
