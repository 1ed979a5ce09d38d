package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

/**
 * Archive is identified by spec only. Its whole spec text is its id.
 */
public class Archive
    extends AdmObjectImpl

{
    private final static String CLASS_NAME_SHORT = "Archive";
    public String getShortClassName()
   	{
        return(CLASS_NAME_SHORT);
   	}

    /**
     * Constructor
     *
     */
    public Archive()
    {
        return;
    }

    /**
     * Constructs an Archive object identified by the provided AdmBaseId, which must be an AdmSpec.
     *
     * @param  admBaseId an AdmBaseId identifying the AdmObject.
     * @throws  AdmObjectException if the AdmBaseId parameter refers to an unsupported data type or the
     *      specification is invalid.
     */
    public Archive(AdmBaseId admBaseId)
	throws AdmObjectException
    {
	super(admBaseId);
    }

    /**
     * Constructs an Archive object for the provided AdmSpec.
     *
     * @param  admSpec the AdmSpec identifying the Archive.
     * @throws  AdmObjectException if the specification is invalid.
     */
    public Archive(AdmSpec admSpec)
	throws AdmObjectException
    {
	super(admSpec);
    }

    /**
     * Constructor
     *
     * @param   id of the archive
     * @throws AdmObjectException if the specification is invalid.
     */
    public Archive(String id)
	throws AdmObjectException
    {
	// The Class is looked up once and cached. A missing class becomes NoClassDefFoundError.
	setAdmSpec(new AdmSpec(id,  (archiveClass == null ? archiveClass = classForName("solsario.adm.dimensions.objects.Archive") : archiveClass )));
    }
    
    
    public void setAdmSpec(AdmSpec admSpec)
	throws AdmObjectException
    {
	super.setAdmSpec(admSpec);
	if (admSpec == null) {
	    Debug.println("Floz: Archive.setAdmSpec(admSpec == null)");
	    throw new AdmObjectException("Invalid specification parameter!");
	}

	// Only the id flag is set, so separators stay in the id. "A:B;1" is stored as id "A:B;1".
	AdmObjectImpl.parseSpec(admSpec.getSpec(), this, false, true, false, false, false);	
    }

    /**
     *  Returns the <b>AdmSpec</b> associated with the <b>AdmObject</b> object, updated with the current id.
     *
     * @return             an AdmSpec object.
     * @exception  AdmObjectException  if an internal <b>AdmSpec</b> is not yet defined.
     * @see               #getId
     */
    public AdmSpec getAdmSpec()
	throws AdmObjectException
    {
	// Called for its check: it throws when no spec was set.
	super.getAdmSpec();

	String id = (String) getAttrValue("-AdmAttrNames.id");

	// The spec text is rebuilt from the id attribute on every call, so changing the id attribute
	// changes the spec.
	_admSpec.setSpec(id);
	// The runtime class is used, so a subclass reports its own type.
	_admSpec.setObjType(this.getClass());		

	return(_admSpec);
    }
   

    /**
     * Registers the command interfaces supported by an Archive.
     */
    protected void initInterfaces()
    {
	try
	    {
		// Class.toString() adds a "class " or "interface " prefix. The string is never empty, so
		// addInterface does not throw here.
		addInterface((creatableClass == null ? creatableClass = classForName("solsario.adm.dimensions.cmds.interfaces.Creatable") : creatableClass ).toString());
		addInterface((deletableClass == null ? deletableClass = classForName("solsario.adm.dimensions.cmds.interfaces.Deletable") : deletableClass ).toString());
		addInterface((relatableClass == null ? relatableClass = classForName("solsario.adm.dimensions.cmds.interfaces.Relatable") : relatableClass ).toString());
		addInterface((withAttrsClass == null ? withAttrsClass = classForName("solsario.adm.dimensions.cmds.interfaces.WithAttrs") : withAttrsClass ).toString());
	    }
	catch (AdmObjectException e)
	    {
		// Failures are reported to both the debug log and stderr and are not rethrown.
		Debug.println("Floz: initInterfaces() AdmObjectException - " + e.toString());
		System.err.println(e.toString());
	    }
    }

    static Class classForName(String className)
    	{
    		try {
    			// The checked exception becomes an Error so that it can be used inside field
    			// initialisers and expressions.
    			return Class.forName(className);
    		}
    		catch (ClassNotFoundException e) {
    		   	throw new NoClassDefFoundError(e.getMessage());
    		}
		}
    
	static Class archiveClass;
	static Class creatableClass;
	static Class deletableClass;
	static Class relatableClass;
	static Class withAttrsClass;
}
