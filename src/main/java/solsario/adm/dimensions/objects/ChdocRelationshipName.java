/*
 * Represents a relationship name scoped to a product, keyed by the pair product name and id. The
 * String constructor joins the two with a colon into one spec. setAdmSpec hands that spec to
 * parseSpec with the first two flags set, and getAdmSpec rejoins the product_name and id
 * attributes into the same form. initInterfaces registers four capability names; the first failing
 * registration skips the rest.
 */
package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

public class ChdocRelationshipName extends AdmUidObjectImpl {

    private static final String CLASS_NAME_SHORT = "Chdoc Rel Name";



    public String
    getShortClassName () { return CLASS_NAME_SHORT; }



    public
    ChdocRelationshipName()
    { }

    public
    ChdocRelationshipName (AdmBaseId admBaseId)
           throws AdmObjectException
    { super (admBaseId); }

    public
    ChdocRelationshipName (AdmUid admUid)
           throws AdmObjectException
    { super (admUid); }

    public
    ChdocRelationshipName (String productName, String id)
           throws AdmObjectException
    {
        // Example: ("PRD", "DEPENDS") becomes the spec "PRD:DEPENDS". A null argument is
        // concatenated as the text "null".
        setAdmSpec (new AdmSpec (productName + ":" + id, classChdocRelationshipName == null ?
            classChdocRelationshipName =
            loadClass ("solsario.adm.dimensions.objects.ChdocRelationshipName") :
            classChdocRelationshipName));
    }



    public void
    setAdmSpec(final AdmSpec admSpec)
        throws AdmObjectException
    {
        super.setAdmSpec(admSpec);
        if (admSpec == null) {
            Debug.println ("Marlo: ChdocRelationshipName.setAdmSpec(admSpec == null)");
            throw new AdmObjectException ("Invalid specification parameter!");  // bad parameter
        }
        // Unlike the single-id classes, the first flag is also true here. This matches the
        // product-prefixed form of the spec.
        AdmObjectImpl.parseSpec(admSpec.getSpec(),
                this,
                true,
                true,
                false,
                false,
                false);
    }

    public AdmSpec
    getAdmSpec()
           throws AdmObjectException
    {
        super.getAdmSpec();
        // Rebuilds the spec as product_name + ":" + id. For example, "PRD" and "DEPENDS" give
        // "PRD:DEPENDS", matching what the String constructor produced.
        final String productName = (String) getAttrValue("-AdmAttrNames.product_name");
        final String id = (String) getAttrValue ("-AdmAttrNames.id");
        final String spec = productName + ":" + id;
        _admSpec.setSpec (spec);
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
            // Registers Creatable, Deletable, Relatable and WithAttrs, in that order, each through
            // its cached Class's toString() text.
            addInterface ((classCreatable == null ? classCreatable = loadClass ("solsario.adm.dimensions.cmds.interfaces.Creatable") : classCreatable).toString());
            addInterface ((classDeletable == null ? classDeletable = loadClass ("solsario.adm.dimensions.cmds.interfaces.Deletable") : classDeletable).toString());
            addInterface ((classRelatable == null ? classRelatable = loadClass ("solsario.adm.dimensions.cmds.interfaces.Relatable") : classRelatable).toString());
            addInterface ((classWithAttrs == null ? classWithAttrs = loadClass ("solsario.adm.dimensions.cmds.interfaces.WithAttrs") : classWithAttrs).toString());
        }
        catch (AdmObjectException e) {
            // Logged and printed only, so construction continues with whatever interfaces were
            // added before the failure.
            Debug.println ("Marlo: initInterfaces() AdmObjectException - " + e.toString());
            System.err.println (e.toString());
        }
    }





    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //  Class Attributes
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    static Class classChdocRelationshipName;
    /**
     * Each static field caches the Class for one capability after its first lookup.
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
            // An unresolvable name becomes NoClassDefFoundError, which the AdmObjectException
            // catch in initInterfaces does not intercept.
            throw new NoClassDefFoundError (e.getMessage());
        }
    }

}
