/*
 * Represents an item type group whose spec is just its id string. setAdmSpec hands the spec to
 * parseSpec with a fixed set of flags, and getAdmSpec rebuilds the spec from the id attribute
 * alone. The pair therefore round-trips only if parsing leaves the id attribute set.
 * initInterfaces registers four command interfaces, and Class objects are loaded by name once and
 * kept in static fields.
 */
package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

public class ItemTypeGroup extends AdmObjectImpl {
    private final static String CLASS_NAME_SHORT = "ItemTypeGroup";

    public String getShortClassName() {
        return CLASS_NAME_SHORT;
    }

    public ItemTypeGroup() {
        super();
    }

    public ItemTypeGroup(AdmBaseId admBaseId) throws AdmObjectException {
        super(admBaseId);
    }

    public ItemTypeGroup(AdmSpec admSpec) throws AdmObjectException {
        super(admSpec);
    }

    /**
     * Wraps the id in a plain AdmSpec typed as ItemTypeGroup and routes it through setAdmSpec, so
     * it is parsed like any other spec.
     */
    public ItemTypeGroup(String id) throws AdmObjectException {
	setAdmSpec(new AdmSpec(id, (itemTypeGroupClass == null)
	    ? (itemTypeGroupClass = loadClass("solsario.adm.dimensions.objects.ItemTypeGroup"))
	    : itemTypeGroupClass));
    }

    public void setAdmSpec(AdmSpec admSpec) throws AdmObjectException {
        super.setAdmSpec(admSpec);
        if (admSpec == null) {
            Debug.println("Kesh: ItemTypeGroup.setAdmSpec(admSpec == null)");
            throw new AdmObjectException("Invalid specification parameter!");
        }

	parseSpec(admSpec.getSpec(), this, false, true, false, false, false);

	return;
    }

    public AdmSpec getAdmSpec() throws AdmObjectException {
        super.getAdmSpec();

	String id = (String)getAttrValue("-AdmAttrNames.id");
	// If the id attribute is missing, the spec string is left null.
	_admSpec.setSpec(id);
	_admSpec.setObjType(getClass());

        return _admSpec;
    }

    static Class itemTypeGroupClass;
    static Class creatableClass,
                 deletableClass,
		 relatableClass,
                 withAttrsClass;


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

    /**
     * A missing class is rethrown as NoClassDefFoundError, which is an Error, so the
     * AdmObjectException catch in initInterfaces does not stop it.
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
