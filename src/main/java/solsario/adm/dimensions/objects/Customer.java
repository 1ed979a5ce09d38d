/*
 * Represents a customer whose identity is a composite of three components: id, location and
 * project. Whatever spec arrives, setAdmSpec normalises it to an AdmComplexSpec. A plain spec
 * string is split with Encoding.parseSpecList, and a twin spec keeps its twin. The components are
 * then copied into attributes under the names from getSpecComponentAttrNames. getAdmSpec returns
 * the stored complex spec unchanged apart from its object type.
 */
package solsario.adm.dimensions.objects;

import java.util.ArrayList;
import java.util.List;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmComplexSpec;
import solsario.adm.dimensions.objects.core.AdmComplexSpecTwin;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmTwin;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.dimensions.util.Encoding;
import solsario.adm.exception.AdmObjectException;

public class Customer extends AdmUidObjectImpl {

    private static final String CLASS_NAME_SHORT = "Customer";



    public String
    getShortClassName () { return CLASS_NAME_SHORT; }



    /**
     * Builds a new list on every call. The names are ordered id, customer_location and
     * customer_project, and populateSpecAttrs receives them alongside the spec's component list.
     */
    private List
    getSpecComponentAttrNames() {
        final List ret = new ArrayList();
        ret.add("-AdmAttrNames.id");
        ret.add("-AdmAttrNames.customer_location");
        ret.add("-AdmAttrNames.customer_project");
        return ret;
    }



    public
    Customer () { }

    public
    Customer (AdmBaseId admBaseId)
           throws AdmObjectException
    { super (admBaseId); }

    public
    Customer (AdmSpec admSpec)
           throws AdmObjectException
    { super (admSpec); }

    public
    Customer (AdmUid admUid)
           throws AdmObjectException
    { super (admUid); }

    public
    Customer (List specComponents)
           throws AdmObjectException
    {
        // Wraps the caller's component list directly in an AdmComplexSpec, so setAdmSpec skips the
        // parsing branch.
        setAdmSpec (new AdmComplexSpec (specComponents, classCustomer == null ?
            classCustomer =
            loadClass ("solsario.adm.dimensions.objects.Customer") :
            classCustomer));
    }



    public void
    setAdmSpec(final AdmSpec admSpec)
                throws AdmObjectException
    {
        super.setAdmSpec(admSpec);
        if (admSpec == null) {
            Debug.println("Marlo: Customer "+ ".setAdmSpec(admSpec == null)");
            throw new AdmObjectException("Invalid specification parameter!");  // bad parameter
        }
        // A plain AdmSpec carries its components as one encoded string. Here that string is split
        // into a list, and a complex spec is built from it with the same scope objects.
        if (! (admSpec instanceof AdmComplexSpec)) {
            final List specComponents = Encoding.parseSpecList(admSpec.getSpec());
            AdmSpec complexId = null;
            // For an AdmTwin input, the twin-aware complex spec is used and the original twin is
            // copied onto it. That way the twin link survives the conversion.
            if (admSpec instanceof AdmTwin) {
                complexId = new AdmComplexSpecTwin(specComponents,
                    classCustomer == null ? classCustomer = loadClass("solsario.adm.dimensions.objects.Customer"): classCustomer,
                    admSpec.getScopeObjects());

                ((AdmComplexSpecTwin) complexId).setTwin(((AdmTwin) admSpec).getTwin());
            }
            else {
                complexId = new AdmComplexSpec(specComponents,
                    classCustomer == null ? classCustomer = loadClass("solsario.adm.dimensions.objects.Customer"): classCustomer,
                    admSpec.getScopeObjects());
            }
            // On this path the inherited setter runs twice: first with the original spec, then
            // with its complex replacement.
            super.setAdmSpec(complexId);
        }
        final List specAttrNames = getSpecComponentAttrNames();
        // The cast holds because the stored spec is either the caller's AdmComplexSpec or the one
        // just built above.
        final List specComponents = ((AdmComplexSpec) getAdmSpec()).getSpecComponents();
        populateSpecAttrs(this, specComponents, specAttrNames);
    }

    public AdmSpec
    getAdmSpec()
           throws AdmObjectException
    {
        // Unlike the single-id classes, the spec string is not rebuilt from attributes. Only the
        // object type is refreshed to the runtime class.
        super.getAdmSpec();
        _admSpec.setObjType (getClass());
        return _admSpec;
    }




    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //  AdmObjectImpl Notification Methods
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    protected void
    initInterfaces()
    {
        try {
            addInterface ((classCreatable == null ? classCreatable = loadClass ("solsario.adm.dimensions.cmds.interfaces.Creatable") : classCreatable).toString());
            addInterface ((classDeletable == null ? classDeletable = loadClass ("solsario.adm.dimensions.cmds.interfaces.Deletable") : classDeletable).toString());
            addInterface ((classRelatable == null ? classRelatable = loadClass ("solsario.adm.dimensions.cmds.interfaces.Relatable") : classRelatable).toString());
            addInterface ((classWithAttrs == null ? classWithAttrs = loadClass ("solsario.adm.dimensions.cmds.interfaces.WithAttrs") : classWithAttrs).toString());
        }
        catch (AdmObjectException e) {
            // After a failure the remaining interfaces are not added. The exception is reported to
            // the debug log and stderr but not rethrown.
            Debug.println ("Marlo: initInterfaces() AdmObjectException - " + e.toString());
            System.err.println (e.toString());
        }
    }





    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //  Class Attributes
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    static Class classCustomer;
    /**
     * These caches are separate from the same-named fields in other classes, so each class loads
     * its own references once.
     */
    static Class classCreatable;
    static Class classDeletable;
    static Class classRelatable;
    static Class classWithAttrs;
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////



    static Class
    loadClass (String className)
    {
        try {
            return Class.forName (className);
        }
        catch (ClassNotFoundException e) {
            // Converts the checked lookup failure into an Error, so it can be used inside
            // constructor arguments.
            throw new NoClassDefFoundError (e.getMessage());
        }
    }

}
