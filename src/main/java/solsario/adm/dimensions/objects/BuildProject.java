/*
 * Represents a build project identified by a single id string, built on AdmUidObjectImpl.
 * setAdmSpec parses the spec string into the object's attributes, and getAdmSpec rebuilds the spec
 * from the id attribute, so the two methods form a round trip. The Class object for the String
 * constructor is loaded by name on first use and cached in a static field.
 */
package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.exception.AdmObjectException;

public class BuildProject extends AdmUidObjectImpl {

    private static final String CLASS_NAME_SHORT = "Build Project";



    public String
    getShortClassName () { return CLASS_NAME_SHORT; }



    public
    BuildProject () { }

    public
    BuildProject (AdmBaseId admBaseId)
           throws AdmObjectException
    { super (admBaseId); }

    public
    BuildProject (AdmSpec admSpec)
           throws AdmObjectException
    { super (admSpec); }

    public
    BuildProject (AdmUid admUid)
           throws AdmObjectException
    { super (admUid); }

    public
    BuildProject (String id)
           throws AdmObjectException
    {
        // The Class is loaded only while classBuildProject is still null and is then stored there,
        // so later constructions reuse it.
        super (new AdmSpec (id, classBuildProject == null ?
                            classBuildProject =
                            loadClass ("solsario.adm.dimensions.objects.BuildProject") :
                            classBuildProject));
    }



    public void
    setAdmSpec (AdmSpec admSpec)
                throws AdmObjectException
    {
        super.setAdmSpec (admSpec);
        // Runs after the inherited setter and parses the spec's single id into this object's
        // attributes.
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
        // The inherited result is discarded. The shared _admSpec is then overwritten with the
        // current id attribute and the runtime class.
        super.getAdmSpec();
        String id = (String) getAttrValue ("-AdmAttrNames.id");
        _admSpec.setSpec (id);
        _admSpec.setObjType (getClass());
        return _admSpec;
    }





    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //  Class Attributes
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    static Class classBuildProject;
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////



    static Class
    loadClass (String className)
    {
        try {
            return Class.forName (className);
        }
        catch (ClassNotFoundException e) {
            // The constructors declare only AdmObjectException, so the checked lookup failure is
            // rethrown as an unchecked Error.
            throw new NoClassDefFoundError (e.getMessage());
        }
    }

}
