/*
 * Models a build job identified by a single id string. The string constructor wraps the id in an
 * AdmSpec tagged with this class and passes it to setAdmSpec for parsing. getAdmSpec writes the id
 * attribute back as the spec text. getDisplayId reads the same id through AdmHelperCmd and lets no
 * Exception escape.
 */
package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

public class BuildJob extends AdmUidObjectImpl
{
    private static final String CLASS_NAME_SHORT = "Build Job";

    public BuildJob()
    {
        super();
    }

    /**
     * @param admBaseId
     * @throws AdmObjectException
     */
    public BuildJob(AdmBaseId admBaseId)
        throws AdmObjectException
    {
        super(admBaseId);
    }

    /**
     * @param admSpec
     * @throws AdmObjectException
     */
    public BuildJob(AdmSpec admSpec)
        throws AdmObjectException
    {
        super(admSpec);
    }

    /**
     * @param admUid
     * @throws AdmObjectException
     */
    public BuildJob(AdmUid admUid)
        throws AdmObjectException
    {
        super(admUid);
    }

    /**
     * @throws AdmObjectException
     */
    public BuildJob(String buildJobId)
        throws AdmObjectException
    {
        // The Class for this type is looked up on the first use and cached in buildJobClass.
        AdmSpec spec = new AdmSpec(buildJobId,
                                       buildJobClass == null
                                        ? (buildJobClass = classForName("solsario.adm.dimensions.objects.BuildJob"))
                                        : buildJobClass);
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
        // The superclass call runs first, and a null spec then ends in AdmObjectException.
        if (spec == null) {
            Debug.println("Rroe: BuildJob.setAdmSpec(admSpec == null)");
            throw new AdmObjectException("Invalid specification parameter!");
        }
        else {
            // Same flags as BaselineMode and Branch, which are also identified by a single name.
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
        // The superclass return value is ignored; the inherited _admSpec gets the id attribute as
        // its text and the runtime class as its type, and that same instance is returned.
        super.getAdmSpec();
        String objName = (String)getAttrValue("-AdmAttrNames.id");
        String spec = objName;
        _admSpec.setSpec(spec);
        _admSpec.setObjType(getClass());
        return _admSpec;
    }

    /**
     * Get the Display ID for this object - the name.
     */
    public String getDisplayId()
        throws AdmObjectException
    {
        // Starts as an empty string, so a failed lookup returns empty rather than null; this
        // includes a null attribute value, whose toString throws.
        String idName = new String();
        try
        {
            idName = AdmHelperCmd.getAttributeValue(this, "-AdmAttrNames.id").toString();
        }
        catch(Exception exc)
        {
            // Every Exception is swallowed after logging, so this body never throws the declared
            // AdmObjectException.
            Debug.println("BuildJob.getDisplayId(): Exception - " + exc.toString());
        }
        return idName;
    }

    public String getShortClassName() {
        return CLASS_NAME_SHORT;
    }

    /**
     * Lazily filled cache of this type's Class; null until the string constructor first runs.
     */
    static Class buildJobClass;

    /**
     * Wraps ClassNotFoundException in the unchecked NoClassDefFoundError so the cached lookup
     * needs no throws clause.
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
