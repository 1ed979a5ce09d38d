/*
 * Holds the link between a part and a ChangeDocument type as two Long attributes, with the text
 * spec "part:type" as its external form. The Type/Part constructor checks the type, takes both
 * uids and builds that spec. setAdmSpec splits and parses it into the two attributes, and
 * getAdmSpec joins them back. For spec "12:34", the part uid is 12 and the type uid is 34 either
 * way. initInterfaces registers four command interfaces, and Class objects are loaded once into
 * static fields.
 */
package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

/**
 * Represents the assignment of a change document type to a part,
 * specified as "partUid:typeUid".
 */
public class LCBTDPLAssignment extends AdmUidObjectImpl {

    /**
     *  short name used to refer to this object 
     */
    private final static String CLASS_NAME_SHORT = "LCBTDPLAssignment";

    /**
     * returns a short class name. 
     */
    public String getShortClassName() {
        return CLASS_NAME_SHORT;
    }

    public LCBTDPLAssignment() {
        super();
    }

    public LCBTDPLAssignment(AdmBaseId admBaseId) throws AdmObjectException {
        super(admBaseId);
    }

    public LCBTDPLAssignment(AdmSpec admSpec) throws AdmObjectException {
        super(admSpec);
    }

    public LCBTDPLAssignment(AdmUid admUid) throws AdmObjectException {
        super(admUid);
    }

    /**
     * The parameters come type first, but the spec puts the part uid first.
     */
    public LCBTDPLAssignment(Type typeObj, Part partObj) throws AdmObjectException {
        try {
            // The type's parent_class attribute must equal the ChangeDocument class; any other
            // value, including null, is rejected.
            Class scopeClass = (Class)AdmHelperCmd.getAttributeValue(typeObj, "-AdmAttrNames.parent_class");

            // supported only for ChangeDocument objects
            if (!((changeDocumentClass == null)
                ? (changeDocumentClass = loadClass("solsario.adm.dimensions.objects.ChangeDocument"))
                : changeDocumentClass).equals(scopeClass))
                throw new AdmObjectException("Error: invalid type class specified.");

            long typeUid = typeObj.getAdmUid().getUid();
            long partUid = partObj.getAdmUid().getUid();

            setAdmSpec(new AdmSpec(partUid + ":" + typeUid,
                ((lcbtdplAssignmentClass == null)
                 ? (lcbtdplAssignmentClass = loadClass("solsario.adm.dimensions.objects.LCBTDPLAssignment"))
                 : lcbtdplAssignmentClass)));

            return;
        } 
        catch (Exception e) {
            Debug.println(e);
            throw new AdmObjectException(e.getMessage());
        }
    }

    /**
     * Sets the part and type uids from the object specification.
     * @throws IllegalArgumentException if the object specification is invalid.
     * @throws AdmObjectException if an Dimensions API-related error occurs.
     */
    public void setAdmSpec(AdmSpec admSpec) throws AdmObjectException {
        super.setAdmSpec(admSpec);

        // A null spec string raises NullPointerException.
        String spec = admSpec.getSpec();
        if (spec == null) {
            throw new NullPointerException("Error: object specification is null.");
        } 
        else {
            // Only the first colon splits the spec, so "12:3:4" gives the type text "3:4", which
            // fails parsing and becomes IllegalArgumentException.
            int colonIndex = spec.indexOf(':');
            if (colonIndex == -1)
                throw new IllegalArgumentException("Error: invalid object specification format.");

            String partUidStr = null;
            String typeUidStr = null;

            // These bounds reject an empty part or type: ":34" leaves the part null and "12:"
            // leaves the type null.
            if (colonIndex > 0)
                partUidStr = spec.substring(0, colonIndex);
            if (colonIndex < (spec.length()-1))
                typeUidStr = spec.substring(colonIndex+1);

            if ((partUidStr == null) || (typeUidStr == null))
                throw new IllegalArgumentException("Error: invalid object specification format.");
                
            Long partUid = null;
            Long typeUid = null;

            // Both values are parsed before either attribute is set, so a bad spec such as "12:x"
            // leaves both uid attributes as they were.
            try {
                partUid = new Long(partUidStr);
                typeUid = new Long(typeUidStr);

                setAttrValue("-AdmAttrNames.lcbt_part_uid", partUid);
                setAttrValue("-AdmAttrNames.lcbt_related_type_uid", typeUid);
            } 
	    catch (NumberFormatException nfe) {
                throw new IllegalArgumentException("Error: invalid object specification format.");
            }
        }
    }

    /**
     * Builds the object specification from the part and type uids.
     * @throws AdmObjectException if an Dimensions API-related error occurs.
     */
    public AdmSpec getAdmSpec() throws AdmObjectException {
        super.getAdmSpec();

        Long partUid = (Long)getAttrValue("-AdmAttrNames.lcbt_part_uid");
        Long typeUid = (Long)getAttrValue("-AdmAttrNames.lcbt_related_type_uid");
        // String concatenation turns an unset uid into the text "null", as in "12:null", rather
        // than failing.
        String spec = partUid + ":" + typeUid;

        _admSpec.setSpec(spec);
		_admSpec.setObjType(getClass());

        return _admSpec;
    }

    static Class creatableClass,
                 deletableClass,
                 relatableClass,
                 withAttrsClass;

    static Class changeDocumentClass;
    static Class lcbtdplAssignmentClass;

    /**
     * If adding an interface fails, the error is printed to standard error and the interfaces
     * after it are skipped.
     */
    protected void initInterfaces() {
        try {
            addInterface(((creatableClass == null)
                ? (creatableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Creatable"))
                : creatableClass).toString());
            addInterface(((deletableClass == null)
                ? (deletableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Deletable"))
                : deletableClass).toString());
            addInterface(((relatableClass == null)
                ? (relatableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Relatable"))
                : relatableClass).toString());
            addInterface(((withAttrsClass == null)
                ? (withAttrsClass = loadClass("solsario.adm.dimensions.cmds.interfaces.WithAttrs"))
                : withAttrsClass).toString());
        } 
        catch (AdmObjectException e) {
            Debug.println("Kesh: initInterfaces() AdmObjectException - " + e.toString());
            System.err.println(e.toString());
        }
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } 
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
