/*
 * Represents a library identified by a spec of the form product name, colon, id. setAdmSpec passes
 * the spec to parseSpec with the same flags as ItemTypeGroup except the first, which is true here.
 * getAdmSpec rebuilds "product:id" from the product_name and id attributes. initInterfaces
 * registers four command interfaces, and Class objects are loaded by name once and kept in static
 * fields.
 */
package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

public class Library extends AdmUidObjectImpl {
    private final static String CLASS_NAME_SHORT = "Library";

    public String getShortClassName() {
        return CLASS_NAME_SHORT;
    }

    public Library() {
        super();
    }

    public Library(AdmBaseId admBaseId) throws AdmObjectException {
        super(admBaseId);
    }

    public Library(AdmSpec admSpec) throws AdmObjectException {
        super(admSpec);
    }

    public Library(AdmUid admUid) throws AdmObjectException {
        super(admUid);
    }

    /**
     * For product "PROD" and id "LIB1" the spec is "PROD:LIB1"; neither part is checked for an
     * embedded colon here.
     */
    public Library(String productName, String id) throws AdmObjectException {
	setAdmSpec(new AdmSpec(productName + ":" + id, (libraryClass == null)
	    ? (libraryClass = loadClass("solsario.adm.dimensions.objects.Library"))
	    : libraryClass));
    }

    public void setAdmSpec(AdmSpec admSpec) throws AdmObjectException {
        super.setAdmSpec(admSpec);
        if (admSpec == null) {
            Debug.println("Tomw: Library.setAdmSpec(admSpec == null)");
            throw new AdmObjectException("Invalid specification parameter!");
        }

	parseSpec(admSpec.getSpec(), this, true, true, false, false, false);

	return;
    }

    public AdmSpec getAdmSpec() throws AdmObjectException {
        super.getAdmSpec();

	String productName = (String)getAttrValue("-AdmAttrNames.product_name");
	String id = (String)getAttrValue("-AdmAttrNames.id");
	// Adding a char to a String concatenates, so an unset attribute shows up as "null", as in
	// "PROD:null".
	String spec = productName + ':' + id;
	_admSpec.setSpec(spec);
	_admSpec.setObjType(getClass());

        return _admSpec;
    }

    static Class libraryClass;
    static Class creatableClass,
                 deletableClass,
		 relatableClass,
                 withAttrsClass;


    protected void initInterfaces() {
        try {
	    // Each interface is added in its Class.toString() form, which carries a "class " or
	    // "interface " prefix before the name.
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

    /**
     * ClassNotFoundException becomes NoClassDefFoundError with the same message, so the lazy
     * static lookups fail with an Error instead of leaving a field null.
     */
    static Class loadClass(String className) {
	try {
	    return Class.forName(className);
	}
	catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
