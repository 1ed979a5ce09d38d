/*
 * Models a baseline mode as an object identified by a single name. The name constructor wraps the
 * name in an AdmSpec tagged with this class and passes it to setAdmSpec, which hands the spec text
 * and this object to parseSpec. getAdmSpec goes the other way and writes the id attribute back
 * into the inherited _admSpec. initInterfaces registers four command interface names, and the
 * static Class fields cache each class lookup after its first use.
 */
package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

public class BaselineMode extends AdmUidObjectImpl
{
    private static final String CLASS_NAME_SHORT = "Baseline Mode";

    public BaselineMode()
    {
        super();
    }

    /**
     * @param admBaseId
     * @throws AdmObjectException
     */
    public BaselineMode(AdmBaseId admBaseId)
        throws AdmObjectException
    {
        super(admBaseId);
    }

    /**
     * @param admSpec
     * @throws AdmObjectException
     */
    public BaselineMode(AdmSpec admSpec)
        throws AdmObjectException
    {
        super(admSpec);
    }

    /**
     * @param admUid
     * @throws AdmObjectException
     */
    public BaselineMode(AdmUid admUid)
        throws AdmObjectException
    {
        super(admUid);
    }

    /**
     * @param baselineModeName
     * @throws AdmObjectException
     */
    public BaselineMode(String baselineModeName)
        throws AdmObjectException
    {
        // The Class for this type is looked up on the first use and kept in baselineModeClass, and
        // later calls reuse it; the spec then goes through setAdmSpec, so the same null check and
        // parsing apply as for any other spec.
        AdmSpec spec = new AdmSpec(baselineModeName,
                                       baselineModeClass == null
                                        ? (baselineModeClass = classForName("solsario.adm.dimensions.objects.BaselineMode"))
                                        :
                                                                     baselineModeClass);
        setAdmSpec(spec);
    }

    /**
     * @param spec
     * @throws AdmObjectException
     */
    public void setAdmSpec(AdmSpec spec)
        throws AdmObjectException
    {
        super.setAdmSpec(spec);
        // The superclass call comes first, and a null spec then ends in AdmObjectException.
        if (spec == null) {
            Debug.println("Jdoe: BaselineMode.setAdmSpec(admSpec == null)");
            throw new AdmObjectException("Invalid specification parameter!");
        }
        else {
            // Only the second flag is set, the same pattern Branch and BuildJob use, while
            // BaselineTemplateRule and BrowseTemplate set the first flag for specs that carry a
            // part before a colon.
            AdmObjectImpl.parseSpec(spec.getSpec(),
                                    this,
                                    false,
                                    true,
                                    false,
                                    false,
                                    false);
            return;
        }
    }

    public AdmSpec getAdmSpec()
        throws AdmObjectException
    {
        // The superclass return value is ignored. Only the inherited _admSpec is used, with its
        // spec text replaced by the id attribute and its type by the runtime class, and that same
        // instance is returned rather than a new one.
        super.getAdmSpec();
        String objName = (String)getAttrValue("-AdmAttrNames.id");
        _admSpec.setSpec(objName);
        _admSpec.setObjType(getClass());
        return _admSpec;
    }

    protected void initInterfaces()
    {
        try
        {
            // Class.toString adds an "interface " prefix, so the text registered is, for example,
            // "interface solsario.adm.dimensions.cmds.interfaces.Creatable".
            addInterface((creatableClass == null
                        ? (creatableClass = classForName("solsario.adm.dimensions.cmds.interfaces.Creatable"))
                        : creatableClass).toString());
            addInterface((deletableClass == null
                        ? (deletableClass = classForName("solsario.adm.dimensions.cmds.interfaces.Deletable"))
                        : deletableClass).toString());
            addInterface((relatableClass == null
                        ? (relatableClass = classForName("solsario.adm.dimensions.cmds.interfaces.Relatable"))
                        : relatableClass).toString());
            addInterface((withAttrsClass == null
                        ? (withAttrsClass = classForName("solsario.adm.dimensions.cmds.interfaces.WithAttrs"))
                        : withAttrsClass).toString());
        }
        catch (AdmObjectException exc)
        {
            // An AdmObjectException from addInterface is logged and printed but not rethrown, so
            // registration stops at the failing interface while the caller carries on; a
            // NoClassDefFoundError from classForName is not caught here.
            Debug.println("Jdoe: initInterfaces() AdmObjectException - " + exc.toString());
            System.err.println(exc.toString());
        }
    }

    public String getShortClassName() {
        return CLASS_NAME_SHORT;
    }

    /**
     * Lazily filled caches of Class objects, one per class name used in this file; null means not
     * looked up yet.
     */
    static Class baselineModeClass;
    static Class creatableClass;
    static Class deletableClass;
    static Class relatableClass;
    static Class withAttrsClass;

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, an unchecked Error, so
     * the cached lookups can sit inside constructor and method expressions without a throws clause
     * for it.
     */
    static Class classForName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
