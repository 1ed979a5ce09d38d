/*
 * Models an item-to-item relationship type whose spec is a compound of three numeric uids, stored
 * as relname_uid, reltype_type_uid and reltype_sub_type_uid. Every spec passes through setAdmSpec.
 * It turns the spec into an AdmComplexSpec, copies the components into those three attributes and
 * converts each one to Long. getAdmSpec hands back that stored spec, and Class objects are loaded
 * by name on first use and kept in static fields.
 */
package solsario.adm.dimensions.objects;

import java.util.ArrayList;
import java.util.List;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmComplexSpec;
import solsario.adm.dimensions.objects.core.AdmComplexSpecTwin;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmTwin;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.dimensions.util.Encoding;
import solsario.adm.exception.AdmObjectException;

public class ItemRelationshipType extends AdmObjectImpl {
    private final static String CLASS_NAME_SHORT = "Item to Item Relationship Type";

    public String getShortClassName() {
        return CLASS_NAME_SHORT;
    }

    /**
     * Order matters here: the i-th spec component is stored under the i-th name, so this list must
     * follow the component order of the spec.
     */
    private List getSpecComponentAttrNames() {
        List ret = new ArrayList();

	ret.add("-AdmAttrNames.relname_uid");
	ret.add("-AdmAttrNames.reltype_type_uid");
	ret.add("-AdmAttrNames.reltype_sub_type_uid");

        return ret;
    }

    public ItemRelationshipType() {
        super();
    }

    public ItemRelationshipType(AdmBaseId admBaseId) throws AdmObjectException {
        super(admBaseId);
    }

    public ItemRelationshipType(AdmSpec admSpec) throws AdmObjectException {
        super(admSpec);
    }

    /**
     * Builds the complex spec directly from components that are already split, with no scope
     * objects. setAdmSpec therefore skips parsing and goes straight to populating the attributes.
     */
    public ItemRelationshipType(List specComponents) throws AdmObjectException {
	setAdmSpec(new AdmComplexSpec(specComponents, (itemRelationshipTypeClass == null)
	    ? (itemRelationshipTypeClass = loadClass("solsario.adm.dimensions.objects.ItemRelationshipType"))
	    : itemRelationshipTypeClass));
    }
    
    public void setAdmSpec(AdmSpec admSpec) throws AdmObjectException {
        super.setAdmSpec(admSpec);
        if (admSpec == null){
            Debug.println("Tomw: ItemRelationshipType .setAdmSpec(admSpec == null)");
            throw new AdmObjectException("Invalid specification parameter!");
        }
        // A plain spec string is split into components and rewrapped. An AdmTwin spec becomes an
        // AdmComplexSpecTwin carrying the same twin and scope objects, so that information
        // survives the conversion.
        if (!(admSpec instanceof AdmComplexSpec)){
            List specComponents = Encoding.parseSpecList(admSpec.getSpec());
            AdmSpec complexId = null;
            if (admSpec instanceof AdmTwin) {
		complexId = new AdmComplexSpecTwin(specComponents, (itemRelationshipTypeClass == null)
		    ? (itemRelationshipTypeClass = loadClass("solsario.adm.dimensions.objects.ItemRelationshipType"))
		    : itemRelationshipTypeClass, admSpec.getScopeObjects());

		((AdmComplexSpecTwin)complexId).setTwin(((AdmTwin)admSpec).getTwin());
	    }
            else {
		complexId = new AdmComplexSpec(specComponents, (itemRelationshipTypeClass == null)
		    ? (itemRelationshipTypeClass = loadClass("solsario.adm.dimensions.objects.ItemRelationshipType"))
		    : itemRelationshipTypeClass, admSpec.getScopeObjects());
	    }
            // The spec must be replaced here because the next steps cast getAdmSpec's result to
            // AdmComplexSpec.
            super.setAdmSpec(complexId);
        }
       
	List specAttrNames = getSpecComponentAttrNames();
        List specComponents = ((AdmComplexSpec)getAdmSpec()).getSpecComponents();
	AdmObjectImpl.populateSpecAttrs(this, specComponents, specAttrNames);

	// The loop walks the components but looks up names by the same index, so a spec may have at
	// most three components. An absent value reaches new Long(null), which also throws
	// NumberFormatException, so a missing or non-numeric component such as "12a" ends as
	// AdmObjectException.
	for(int i=0; i < specComponents.size(); i++){
	    String attrName = (String)specAttrNames.get(i);
	    String attrValue = (String)getAttrValue(attrName);
	    try{
		Long specUid = new Long(attrValue);
		setAttrValue(attrName, specUid);
	    }
	    catch(NumberFormatException e){
		Debug.println("TOMW: invalid spec component");
		throw new AdmObjectException("Invalid specification component!");
	    }
	}
    }

    public AdmSpec getAdmSpec() throws AdmObjectException {
        super.getAdmSpec();

	// Stamps the spec with the runtime class, so a subclass instance reports its own class rather
	// than this one.
	_admSpec.setObjType(getClass());

        return _admSpec;
    }

    static Class creatableClass,
                 deletableClass,
		 relatableClass,
                 withAttrsClass;

    static Class itemRelationshipTypeClass;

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
