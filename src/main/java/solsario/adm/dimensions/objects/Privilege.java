/*
 * Models a privilege identified by a single id, which is also its whole text spec. The String
 * constructor wraps the id in an AdmSpec typed as Privilege and sends it through setAdmSpec to the
 * shared AdmObjectImpl.parseSpec. getAdmSpec and getDisplayId read the id attribute back.
 * initInterfaces registers four capability interfaces, using Class objects found by loadClass and
 * cached in static fields.
 */
package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

/**
 * Represents A Dimensions privilege
 * 
 */
public class Privilege extends AdmUidObjectImpl {
	private static final String CLASS_NAME_SHORT = "Privilege";
	/**
	 * Each Class object is cached after its first loadClass call. privilegeClass is used by the
	 * String constructor and the rest by initInterfaces.
	 */
	static Class privilegeClass, creatableClass, deletableClass, relatableClass, withAttrsClass;

	public String getShortClassName() {
		return CLASS_NAME_SHORT;
	}

	/**
	 * Privilege - Default constructor.
	 *  
     *  
     */
	public Privilege() {
		super();
	}

	/**
	 * Privilege
	 *  
	 * @param baseId
	 * @throws AdmObjectException
	 */
	public Privilege(AdmBaseId baseId) throws AdmObjectException {
		super(baseId);
	}

	/**
	 * Privilege
	 *  
	 * @param admSpec
	 * @throws AdmObjectException
	 */
	public Privilege(AdmSpec admSpec) throws AdmObjectException {
		super(admSpec);
	}
	
	/**
	 * Privilege
	 *  
	 * @param admUid
	 * @throws AdmObjectException
	 */
	public Privilege(AdmUid admUid) throws AdmObjectException {
		super(admUid);
	}

	/**
	 * Privilege
	 *  
	 * @param id
	 * @throws AdmObjectException
	 */
	public Privilege(String id) throws AdmObjectException {
		super();
		// The id becomes the spec text unchanged, and no format is checked here before parsing.
		AdmSpec admSpec =
			new AdmSpec(
				id,
				privilegeClass == null ? privilegeClass = loadClass("solsario.adm.dimensions.objects.Privilege") : privilegeClass);
		setAdmSpec(admSpec);
	}



	/**
	 * Privilege.setAdmSpec overrides
	 * AdmObjectImpl.setAdmSpec(AdmSpec) Sets the AdmSpec object
	 *  
	 * @param admSpec @exception AdmObjectException
	 */
	public void setAdmSpec(AdmSpec admSpec) throws AdmObjectException {
		super.setAdmSpec(admSpec);
		if (admSpec == null) {
			Debug.println("Privilege.setAdmSpec(admSpec == null)");
			throw new AdmObjectException("Invalid specification parameter!");
		}
		// Passes this class's fixed flag combination to the shared parser. PreservationRule passes
		// a different one for its product:policy-type shape.
		AdmObjectImpl.parseSpec(
			admSpec.getSpec(),
			this,
			false,
			true,
			false,
			false,
			false
			);
	}
	
	/**
	 * getAdmSpec
	 *  
	 * @see solsario.adm.dimensions.objects.AdmObjectImpl#getAdmSpec()
	 */
	public AdmSpec getAdmSpec() throws AdmObjectException {
		// The inherited result is discarded. The inherited _admSpec takes the current id attribute
		// as its spec and this runtime class as its type.
		super.getAdmSpec();
		String id = (String) getAttrValue("-AdmAttrNames.id");
		String spec = id;

		_admSpec.setSpec(spec);
		_admSpec.setObjType(getClass());
		
		return _admSpec;
	}
	
	/**
	 * Privilege.getDisplayId
	 *  
	 * @return String The specification.
	 */
	public String getDisplayId() throws AdmObjectException {
		// Stays empty when the attribute lookup or its toString throws, because the exception is
		// only logged.
		String spec = "";
		try {
			String id = AdmHelperCmd.getAttributeValue(this, "-AdmAttrNames.id").toString();

			spec = id;
		} catch (Exception e) {
			Debug.println("Privilege.getDisplayId(): Exception - " + e.toString());
		}

		return spec;
	}
	
	/**
	 * Populate object interfaces.
	 */
	protected void initInterfaces() {
		// One try covers all four registrations, so an AdmObjectException stops the rest. It is
		// logged and printed to standard error, not rethrown.
		try {
			addInterface((creatableClass == null ? creatableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Creatable") : creatableClass).toString());
			addInterface((deletableClass == null ? deletableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Deletable") : deletableClass).toString());
			addInterface((relatableClass == null ? relatableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Relatable") : relatableClass).toString());
			addInterface((withAttrsClass == null ? withAttrsClass = loadClass("solsario.adm.dimensions.cmds.interfaces.WithAttrs") : withAttrsClass).toString());
		} catch (AdmObjectException e) {
			Debug.println("Privilege.initInterfaces() AdmObjectException - " + e.toString());
			System.err.println(e.toString());
		}
	}
	
	/**
	 * 
	 * Helper function to load classes
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
}
