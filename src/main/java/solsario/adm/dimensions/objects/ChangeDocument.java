/*
 * Represents a change document, identified by a single id, with the richest capability set in this
 * package. Construction from an id string goes through setAdmSpec, which rejects a null spec and
 * parses the id into attributes. getAdmSpec rebuilds the spec from that id attribute.
 * initInterfaces registers seven capability names, loading each Class by name once and caching it
 * in its own static field.
 */
package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

public class ChangeDocument extends AdmUidObjectImpl
{

    private static final String CLASS_NAME_SHORT = "Change Document";



    public String
    getShortClassName () { return CLASS_NAME_SHORT; }



    public
    ChangeDocument()
    { }

    public
    ChangeDocument (AdmBaseId admBaseId)
           throws AdmObjectException
    { super (admBaseId); }

    public
    ChangeDocument (AdmSpec admSpec)
           throws AdmObjectException
    { super (admSpec); }

    public
    ChangeDocument (AdmUid admUid)
           throws AdmObjectException
    { super (admUid); }

    public
    ChangeDocument (String id)
           throws AdmObjectException
    {
        // Calls this class's own setAdmSpec instead of a super constructor, so the null check and
        // the id parsing also apply to this path.
        setAdmSpec (new AdmSpec (id, classChangeDocument == null ?
            classChangeDocument =
            loadClass ("solsario.adm.dimensions.objects.ChangeDocument") :
            classChangeDocument));
    }



    public void
    setAdmSpec(final AdmSpec admSpec)
        throws AdmObjectException
    {
        super.setAdmSpec(admSpec);
        // A null spec ends here with AdmObjectException, so parseSpec never dereferences it.
        if (admSpec == null) {
            Debug.println ("Marlo: ChangeDocument.setAdmSpec(admSpec == null)");
            throw new AdmObjectException ("Invalid specification parameter!");  // bad parameter
        }
        // Uses the same flag pattern as the other single-id classes: only the second flag is true.
        AdmObjectImpl.parseSpec(admSpec.getSpec(),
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
        // The inherited return value is ignored. The method refreshes and returns the shared
        // _admSpec, setting its spec to the id attribute and its type to the runtime class.
        super.getAdmSpec();
        final String id = (String) getAttrValue ("-AdmAttrNames.id");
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
            // Class.toString() yields the name prefixed with "interface " or "class ". That
            // prefixed text, not the bare name, is what addInterface receives.
            addInterface ((classActionable == null ? classActionable = loadClass ("solsario.adm.dimensions.cmds.interfaces.Actionable") : classActionable).toString());
            addInterface ((classAssignable == null ? classAssignable = loadClass ("solsario.adm.dimensions.cmds.interfaces.Assignable") : classAssignable).toString());
            addInterface ((classCreatable == null ? classCreatable = loadClass ("solsario.adm.dimensions.cmds.interfaces.Creatable") : classCreatable).toString());
            addInterface ((classDeletable == null ? classDeletable = loadClass ("solsario.adm.dimensions.cmds.interfaces.Deletable") : classDeletable).toString());
            addInterface ((classRelatable == null ? classRelatable = loadClass ("solsario.adm.dimensions.cmds.interfaces.Relatable") : classRelatable).toString());
            addInterface ((classWithAttrs == null ? classWithAttrs = loadClass ("solsario.adm.dimensions.cmds.interfaces.WithAttrs") : classWithAttrs).toString());
            addInterface ((classWithBody == null ? classWithBody = loadClass ("solsario.adm.dimensions.cmds.interfaces.WithBody") : classWithBody).toString());
        }
        catch (AdmObjectException e) {
            // The first AdmObjectException skips every later addInterface call. It is only logged
            // and printed, not rethrown. A missing class raises NoClassDefFoundError instead,
            // which this catch does not handle.
            Debug.println ("Marlo: initInterfaces() AdmObjectException - " + e.toString());
            System.err.println (e.toString());
        }
    }





    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //  Class Attributes
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    static Class classChangeDocument;
    /**
     * Each capability Class is cached separately, so each one is loaded at most once per field.
     */
    static Class classActionable;
    static Class classAssignable;
    static Class classCreatable;
    static Class classDeletable;
    static Class classRelatable;
    static Class classWithAttrs;
    static Class classWithBody;
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////



    static Class
    loadClass (String className)
    {
        try {
            return Class.forName (className);
        }
        catch (ClassNotFoundException e) {
            // Rethrows as an Error because initInterfaces and the constructor catch or declare
            // only AdmObjectException.
            throw new NoClassDefFoundError (e.getMessage());
        }
    }

}
