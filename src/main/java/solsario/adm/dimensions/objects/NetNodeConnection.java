/*
 * Models a connection between two network nodes. Unlike the other network types, it extends
 * AdmObjectImpl and offers no AdmUid constructor. Its spec string is parsed into attributes on set
 * and rebuilt from "-AdmAttrNames.id" on get. getDisplayId takes the display ids of the two nodes
 * listed as scope objects in its base id and builds a label from them. Class objects for this type
 * and its four command interfaces are loaded lazily into shared static fields.
 */
package solsario.adm.dimensions.objects;

import java.util.List;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

public class NetNodeConnection extends AdmObjectImpl {
//	for printing and debugging
    private static final String CLASS_NAME_SHORT = "Network NodeConnection";
    /**
     * Holders that stay null until first use, then cache the result of loadClass for all
     * instances.
     */
    static Class netNodeConnectionClass;
    static Class creatableClass;
    static Class deletableClass;
    static Class relatableClass;
    static Class withAttrsClass;

    public String getShortClassName() {
        return CLASS_NAME_SHORT;
    }

    public NetNodeConnection() {
    }

    public NetNodeConnection(AdmBaseId admBaseId) throws AdmObjectException {
        super(admBaseId);
    }

    public NetNodeConnection(AdmSpec admSpec) throws AdmObjectException {
        super(admSpec);
    }

    public NetNodeConnection(String id) throws AdmObjectException {
        // The id becomes the entire spec, typed as this class, and goes through setAdmSpec for
        // parsing.
        setAdmSpec(new AdmSpec(id, netNodeConnectionClass == null ? (netNodeConnectionClass = loadClass("solsario.adm.dimensions.objects.NetNodeConnection")) : netNodeConnectionClass));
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
        // The superclass sees the spec before it is checked here, so a null is passed up first and
        // rejected only if that call returns.
        super.setAdmSpec(admSpec);
        if (admSpec == null) {
            Debug.println("devB: NodeConnection.setAdmSpec(admSpec == null)");
            throw new AdmObjectException("Invalid specification parameter!");
        } else {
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
        // Fills the inherited _admSpec in place and returns that same object, with getClass()
        // giving the runtime type.
        _admSpec.setSpec(id);
        _admSpec.setObjType(getClass());
        return _admSpec;
    }

    protected void initInterfaces() {
        try {
            // Registers the Class.toString() form, which is "interface " plus the name; an
            // exception on any line skips the remaining ones and is only printed.
            addInterface((creatableClass == null ? (creatableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Creatable")) : creatableClass).toString());
            addInterface((deletableClass == null ? (deletableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Deletable")) : deletableClass).toString());
            addInterface((relatableClass == null ? (relatableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Relatable")) : relatableClass).toString());
            addInterface((withAttrsClass == null ? (withAttrsClass = loadClass("solsario.adm.dimensions.cmds.interfaces.WithAttrs")) : withAttrsClass).toString());
        } catch (AdmObjectException e) {
            Debug.println("devB: initInterfaces() AdmObjectException - " + e.toString());
            System.err.println(e.toString());
        }
    }

    public String getDisplayId() {
        // Stays null when anything below fails, so callers can get null instead of an exception.
        String displayId = null;
        try {
            // the first scope object is the server node, the second the client node
            List bases = getAdmBaseId().getScopeObjects();
            // Fewer than two scope objects throws an index exception here, and that exception is
            // caught below; each base id is resolved to a full object through AdmHelperCmd before
            // its display id is read.
            AdmObject server = AdmHelperCmd.getObject((AdmBaseId) bases.get(0));
            AdmObject client = AdmHelperCmd.getObject((AdmBaseId) bases.get(1));
            // The client comes first in the label: client "hostA" and server "hostB" produce
            // "hostA - hostB".
            displayId = client.getDisplayId() + " - " + server.getDisplayId();
        } catch (Exception ex) {
            // Index, cast, lookup and null-reference failures are all caught alike, logged, and
            // turned into a null result.
            Debug.println("devC: getDisplayId() Exception - " + ex.toString());
        }
        return displayId;
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            // Converting the checked exception to an Error spares the lazy lookups a throws
            // clause; the AdmObjectException catch in initInterfaces does not catch it.
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
