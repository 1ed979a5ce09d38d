/*
 * Represents a build target identified by one id string, on top of AdmUidObjectImpl. A spec given
 * to setAdmSpec is parsed into attributes, and getAdmSpec writes the id attribute back into the
 * inherited _admSpec. That keeps the spec consistent with later attribute changes. The class
 * reference needed by the String constructor is resolved lazily and cached in classBuildTarget.
 */
package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.exception.AdmObjectException;

public class BuildTarget extends AdmUidObjectImpl {

    private static final String CLASS_NAME_SHORT = "Build Target";



    public String
    getShortClassName () { return CLASS_NAME_SHORT; }



    public
    BuildTarget () { }

    public
    BuildTarget (AdmBaseId admBaseId)
           throws AdmObjectException
    { super (admBaseId); }

    public
    BuildTarget (AdmSpec admSpec)
           throws AdmObjectException
    { super (admSpec); }

    public
    BuildTarget (AdmUid admUid)
           throws AdmObjectException
    { super (admUid); }

    public
    BuildTarget (String id)
           throws AdmObjectException
    {
        // On first use the class is looked up by name and cached. Afterwards the cached Class is
        // passed straight to the AdmSpec.
        super (new AdmSpec (id, classBuildTarget == null ?
                            classBuildTarget =
                            loadClass ("solsario.adm.dimensions.objects.BuildTarget") :
                            classBuildTarget));
    }



    public void
    setAdmSpec (AdmSpec admSpec)
                throws AdmObjectException
    {
        super.setAdmSpec (admSpec);
        // Parses the single-id spec into attributes after the base class has stored the spec.
        parseSpec (admSpec.getSpec(),
                   this,
                   false,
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
        // Reads the id attribute rather than the stored spec string, so the returned spec follows
        // the current attribute value.
        String id = (String) getAttrValue ("-AdmAttrNames.id");
        _admSpec.setSpec (id);
        _admSpec.setObjType (getClass());
        return _admSpec;
    }





    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //  Class Attributes
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    static Class classBuildTarget;
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////



    static Class
    loadClass (String className)
    {
        try {
            return Class.forName (className);
        }
        catch (ClassNotFoundException e) {
            // Converts the checked exception into NoClassDefFoundError, which escapes the
            // AdmObjectException-only throws clauses.
            throw new NoClassDefFoundError (e.getMessage());
        }
    }

}
