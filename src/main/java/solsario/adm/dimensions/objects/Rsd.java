package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

/**
 * Rsd (Resident Software Definition) object.
 *
 * @see AdmUid
 */
public class Rsd extends AdmUidObjectImpl
{
    /**
     * The four static Class fields below are shared by all instances. Each stays null until
     * initInterfaces first loads it.
     */
    private static final String CLASS_NAME_SHORT = "Resident Software Definition"; 

    static java.lang.Class creatableClass;

    static java.lang.Class deletableClass;

    static java.lang.Class relatableClass;

    static java.lang.Class withAttrsClass;                            

    public String getShortClassName()
    {
        return CLASS_NAME_SHORT;
    }



    /**
     * Constructs Rsd instance.
     */
    public Rsd()
    {
        super();
    };

    /**
     * Constructs Rsd instance using ADM_BASE_ID instance.
     *
     * @param id a ADM_BASE_ID instance.
     * @throws AdmObjectException.
     */
    public Rsd(AdmBaseId id)
    throws AdmObjectException
    {
        super(id);
    }

    /**
     * Constructs Rsd instance using ADM_UID instance.
     *
     * @param id a ADM_UID instance.
     * @throws AdmObjectException.
     */
    public Rsd(AdmUid id)
    throws AdmObjectException
    {
        super(id);
    }
    

    protected void initInterfaces()
    {
        try
        {
            // Each Class is loaded once and then reused. addInterface receives Class.toString(),
            // which for an interface is "interface " plus the full name, e.g. "interface
            // solsario.adm.dimensions.cmds.interfaces.Creatable".
            addInterface(creatableClass == null ? (creatableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Creatable")).toString() : creatableClass.toString());
            addInterface(deletableClass == null ? (deletableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Deletable")).toString() : deletableClass.toString());
            addInterface(relatableClass == null ? (relatableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Relatable")).toString() : relatableClass.toString());
            addInterface(withAttrsClass == null ? (withAttrsClass = loadClass("solsario.adm.dimensions.cmds.interfaces.WithAttrs")).toString() : withAttrsClass.toString());
        }
        catch (AdmObjectException e)
        {
            // An AdmObjectException is logged and swallowed, so any interfaces after the failing
            // call stay unregistered. A NoClassDefFoundError from loadClass is not caught here.
            Debug.println("Tavik: initInterfaces() AdmObjectException - "+e.toString());
            System.err.println(e.toString());
        }
    }

    /**
     * Loads the class with the given name, rethrowing a missing class
     * as NoClassDefFoundError.
     *
     * @param className
     *          Full path of the Class to be loaded
     * @return Object
     *          The loadedClass object.
     */
    static java.lang.Class loadClass(String className)
    {
        try
        {
            return java.lang.Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            // Turns the checked exception into an Error, so the inline ternary loads need no
            // throws clause. Only the message survives, not the cause.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
