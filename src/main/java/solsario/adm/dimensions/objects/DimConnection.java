/*
 * Represents a connection object identified by a single id. Unlike the other objects here, it
 * extends AdmObjectImpl directly and offers no AdmUid constructor. setAdmSpec rejects a null spec
 * and parses the id into attributes, and getAdmSpec rebuilds the spec from that id attribute.
 * initInterfaces registers only the Relatable and WithAttrs capability names.
 */
package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

public class DimConnection extends AdmObjectImpl {

    private static final String CLASS_NAME_SHORT = "Dimensions Connection";



    public String
    getShortClassName () { return CLASS_NAME_SHORT; }



    public
    DimConnection () { }

    public
    DimConnection (AdmBaseId admBaseId)
           throws AdmObjectException
    { super (admBaseId); }

    public
    DimConnection (AdmSpec admSpec)
           throws AdmObjectException
    { super (admSpec); }

    public
    DimConnection (String id)
           throws AdmObjectException
    {
        // Goes through this class's setAdmSpec, so the null check and id parsing apply to string
        // construction too.
        setAdmSpec (new AdmSpec (id,
                                 classDimConnection == null ?
                                 classDimConnection =
                                 loadClass ("solsario.adm.dimensions.objects.DimConnection") :
                                 classDimConnection));
    }



    public void
    setAdmSpec(final AdmSpec admSpec)
                throws AdmObjectException
    {
        super.setAdmSpec(admSpec);
        // A null spec is reported to the debug log and rejected with AdmObjectException before
        // parseSpec is reached.
        if (admSpec == null) {
            Debug.println("Marlo: DimConnection.setAdmSpec(admSpec == null)");
            throw new AdmObjectException("Invalid specification parameter!");  // bad parameter
        }
        // Only the second flag is true, the same pattern used for the other single-id objects.
        parseSpec(admSpec.getSpec(),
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
        // The spec string comes from the current id attribute, so a changed id shows up in the
        // next returned spec.
        final String id = (String) getAttrValue("-AdmAttrNames.id");
        _admSpec.setSpec (id);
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
            // Two capabilities are registered, Relatable then WithAttrs. If the first throws, the
            // second is never added.
            addInterface ((classRelatable == null ? classRelatable = loadClass ("solsario.adm.dimensions.cmds.interfaces.Relatable") : classRelatable).toString());
            addInterface ((classWithAttrs == null ? classWithAttrs = loadClass ("solsario.adm.dimensions.cmds.interfaces.WithAttrs") : classWithAttrs).toString());
        }
        catch (AdmObjectException e) {
            Debug.println ("Marlo: initInterfaces() AdmObjectException - " + e.toString());
            System.err.println (e.toString());
        }
    }



    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //  Class Attributes
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    static Class classDimConnection;
    /**
     * These cache the capability Classes after their first lookup.
     */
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
            // Rethrows as NoClassDefFoundError, which propagates past the AdmObjectException catch
            // in initInterfaces.
            throw new NoClassDefFoundError (e.getMessage());
        }
    }

}
