/*
 * Models a branch, identified by a single name, and provides two shared instances that stand for
 * all named and all local branches. Those constants are built during class initialisation through
 * AdmHelperCmd, from a numeric base id whose last argument is a second, name-based base id, and
 * each one has its spec read once at creation. Instances built from a spec, a uid or a name also
 * get the product name attribute "$GENERIC". setAdmSpec and getAdmSpec convert between the name
 * and the id attribute. Unlike the other types here, this class does not override initInterfaces.
 */
package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

/**
 * Represents a Dimensions Branch object.
 */
public class Branch extends AdmUidObjectImpl
{

    /**
     * A <code>Branch</code> instance representing all named branches.
     */
    public static final Branch ALL_NAMED_BRANCHES = makeALL_NAMED_BRANCHES();

    /**
     * A <code>Branch</code> instance representing all local branches.
     */
    public static final Branch ALL_LOCAL_BRANCHES = makeALL_LOCAL_BRANCHES();

    /**
     * Static and synchronized, so it locks the Branch class. Any exception during creation is
     * printed through Debug and the constant is left null, so code reading ALL_NAMED_BRANCHES must
     * allow for null.
     */
    private static synchronized Branch makeALL_NAMED_BRANCHES() {
        try {
	    Branch b = (Branch)
		AdmHelperCmd.getObject(
		    AdmHelperCmd.newAdmBaseId(
			0L,
			branchClass == null
			 ? (branchClass = classForName("solsario.adm.dimensions.objects.Branch"))
			 : branchClass,
			null,
			AdmHelperCmd.newAdmBaseId(
			    "<ALL_NAMED_BRANCHES>",
			    branchClass == null
			     ? (branchClass = classForName("solsario.adm.dimensions.objects.Branch"))
			     : branchClass,
			    null,
			    null)));
	    b.getAdmSpec(); // the id from the spec twin, so getId() needs no query
	    return b;
	} catch (Exception e) {
	    Debug.println(e);
	    return null;
	}
    }

    /**
     * Same construction as makeALL_NAMED_BRANCHES, with -2L and "<ALL_LOCAL_BRANCHES>" in place of
     * 0L and "<ALL_NAMED_BRANCHES>"; a failure here also leaves its constant null.
     */
    private static synchronized Branch makeALL_LOCAL_BRANCHES() {
        try {
	    Branch b = (Branch)
		AdmHelperCmd.getObject(
		    AdmHelperCmd.newAdmBaseId(
			-2L,
			branchClass == null
			 ? (branchClass = classForName("solsario.adm.dimensions.objects.Branch"))
			 : branchClass,
			null,
			AdmHelperCmd.newAdmBaseId(
			    "<ALL_LOCAL_BRANCHES>",
			    branchClass == null
			     ? (branchClass = classForName("solsario.adm.dimensions.objects.Branch"))
			     : branchClass,
			    null,
			    null)));
	    b.getAdmSpec(); // the id from the spec twin, so getId() needs no query
	    return b;
	} catch (Exception e) {
	    Debug.println(e);
	    return null;
	}
    }

    private static final String CLASS_NAME_SHORT = "Branch";

    public Branch()
    {
        super();
    }

    /**
     * @param admBaseId
     * @throws AdmObjectException
     */
    public Branch(AdmBaseId admBaseId)
        throws AdmObjectException
    {
        super(admBaseId);
    }

    /**
     * @param admSpec
     * @throws AdmObjectException
     */
    public Branch(AdmSpec admSpec)
        throws AdmObjectException
    {
        // The product name is set after the superclass has applied the spec, so it replaces any
        // value parsing left there; the no-argument and AdmBaseId constructors do not set it.
        super(admSpec);
        setAttrValue("-AdmAttrNames.product_name", "$GENERIC");
    }

    /**
     * @param admUid
     * @throws AdmObjectException
     */
    public Branch(AdmUid admUid)
        throws AdmObjectException
    {
        super(admUid);
        setAttrValue("-AdmAttrNames.product_name", "$GENERIC");
    }

    /**
     * @param branchName
     * @throws AdmObjectException
     */
    public Branch(String branchName)
        throws AdmObjectException
    {
        // The name is wrapped in a spec tagged with the cached Branch class and parsed by
        // setAdmSpec before "$GENERIC" is stored as product name.
        AdmSpec spec = new AdmSpec(branchName,
                                       branchClass == null
                                        ? (branchClass = classForName("solsario.adm.dimensions.objects.Branch"))
                                        :
                                                                     branchClass);
        setAdmSpec(spec);
        setAttrValue("-AdmAttrNames.product_name", "$GENERIC");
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
            Debug.println("Jdoe: Branch.setAdmSpec(admSpec == null)");
            throw new AdmObjectException("Invalid specification parameter!");
        }
        else {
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
        _admSpec.setSpec(objName);
        _admSpec.setObjType(getClass());
        return _admSpec;
    }

    public String getShortClassName() {
        return CLASS_NAME_SHORT;
    }

    /**
     * Has no initializer, so the value the factory methods store during static initialisation is
     * not reset later in that initialisation.
     */
    static Class branchClass;

    /**
     * Wraps ClassNotFoundException in the unchecked NoClassDefFoundError so the lookups inside
     * static initialisers and constructors need no throws clause.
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
