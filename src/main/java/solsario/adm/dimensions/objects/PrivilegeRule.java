/*
 * Models the link between a privilege and a rule, keyed by two numeric uids in a spec of the form
 * privUid:ruleUid such as "12:34". The Long constructor builds that spec and calls setAdmSpec,
 * which splits and parses it into the privilege_uid and rule_uid attributes. getAdmSpec joins
 * those attributes back into the same text. getDisplayId instead joins the privilege_id and id
 * attributes with ';', so the display form differs from the spec. initInterfaces registers four
 * capability interfaces through Class objects cached by loadClass.
 */
package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

/**
 * Represents A Dimensions privilege rule
 * 
 */
public class PrivilegeRule extends AdmUidObjectImpl {
	private static final String CLASS_NAME_SHORT = "PrivilegeRule";
	/**
	 * Class objects cached after the first loadClass call for each name.
	 */
	static Class privilegeRuleClass, creatableClass, deletableClass, relatableClass, withAttrsClass;

	public String getShortClassName() {
		return CLASS_NAME_SHORT;
	}

	/**
	 * PrivilegeRule - Default constructor.
	 *  
     *  
     */
	public PrivilegeRule() {
		super();
	}

	/**
	 * PrivilegeRule
	 *  
	 * @param baseId
	 * @throws AdmObjectException
	 */
	public PrivilegeRule(AdmBaseId baseId) throws AdmObjectException {
		super(baseId);
	}

	/**
	 * PrivilegeRule
	 *  
	 * @param admSpec
	 * @throws AdmObjectException
	 */
	public PrivilegeRule(AdmSpec admSpec) throws AdmObjectException {
		super(admSpec);
	}
	
	/**
	 * PrivilegeRule
	 *  
	 * @param admUid
	 * @throws AdmObjectException
	 */
	public PrivilegeRule(AdmUid admUid) throws AdmObjectException {
		super(admUid);
	}

	/**
	 * PrivilegeRule
	 *  
	 * @param privUid
	 * @param ruleUid
	 * @throws AdmObjectException
	 */
	public PrivilegeRule(
		Long privUid,
		Long ruleUid)
		throws AdmObjectException {
		super();
		// Long values concatenate as decimal text. A null argument becomes the text "null", which
		// then fails number parsing in setAdmSpec.
		AdmSpec admSpec =
			new AdmSpec(
				privUid + ":" + ruleUid,
				privilegeRuleClass == null ? privilegeRuleClass = loadClass("solsario.adm.dimensions.objects.PrivilegeRule") : privilegeRuleClass);
		setAdmSpec(admSpec);
	}



	/**
	 * PrivilegeRule.setAdmSpec overrides
	 * AdmObjectImpl.setAdmSpec(AdmSpec) Sets the AdmSpec object
	 *  
	 * @param admSpec @exception AdmObjectException
	 */
	public void setAdmSpec(AdmSpec admSpec) throws AdmObjectException {
		super.setAdmSpec(admSpec);
		String spec = admSpec.getSpec();
	
		if (spec == null)
			throw new NullPointerException(
				"PrivilegeRule.setAdmSpec() Error: object specification is null.");

		// The first ':' splits the spec, so "12:34:5" gives a second part of "34:5" that fails
		// parsing.
		int colonIndex = spec.indexOf(':');
		if (colonIndex == -1)
			throw new IllegalArgumentException(
				"PrivilegeRule.setAdmSpec() Error: invalid object specification format.");

		String privUidStr = null;
		String ruleUidStr = null;
		// An empty side, as in ":34" or "12:", leaves its string null and is reported as a format
		// error.
		if (colonIndex > 0)
			privUidStr = spec.substring(0, colonIndex);
		if (colonIndex < (spec.length() - 1))
			ruleUidStr = spec.substring(colonIndex + 1);
		if (privUidStr == null || ruleUidStr == null)
			throw new IllegalArgumentException(
				"PrivilegeRule.setAdmSpec() Error: invalid object specification format.");

		// Both uids are parsed before any attribute is written, so a bad rule uid leaves both
		// attributes unchanged.
		try {
			Long privUid = new Long(privUidStr);
			Long ruleUid = new Long(ruleUidStr);
			setAttrValue("-AdmAttrNames.privilege_uid", privUid);
			setAttrValue("-AdmAttrNames.rule_uid", ruleUid);
		} catch (NumberFormatException nfe) {
			throw new IllegalArgumentException(
				"Error: invalid object specification format.");
		}
	}
	
	/**
	 * getAdmSpec
	 *  
	 * @see solsario.adm.dimensions.objects.AdmObjectImpl#getAdmSpec()
	 */
	public AdmSpec getAdmSpec() throws AdmObjectException {
		super.getAdmSpec();
		// The casts need Long values such as setAdmSpec stores. Rebuilding from attributes gives
		// canonical text, so "012:34" becomes "12:34".
		Long privilegeUid = (Long) getAttrValue("-AdmAttrNames.privilege_uid");
		Long ruleUid = (Long) getAttrValue("-AdmAttrNames.rule_uid");
		String spec = privilegeUid + ":" + ruleUid;

		_admSpec.setSpec(spec);
		_admSpec.setObjType(getClass());
		
		return _admSpec;
	}
	
	/**
	 * PrivilegeRule.getDisplayId
	 *  
	 * @return String The specification.
	 */
	public String getDisplayId() throws AdmObjectException {
		String spec = "";
		try {
			String privId =
				AdmHelperCmd.getAttributeValue(this, "-AdmAttrNames.privilege_id").toString();
			String id = AdmHelperCmd.getAttributeValue(this, "-AdmAttrNames.id").toString();

			// Uses a ';' separator here, not ':'. Any lookup failure is logged and leaves the
			// result empty.
			spec = privId + ";" + id;
		} catch (Exception e) {
			Debug.println("PrivilegeRule.getDisplayId(): Exception - " + e.toString());
		}

		return spec;
	}
	
	/**
	 * Populate object interfaces.
	 */
	protected void initInterfaces() {
		// One try covers all four registrations, so a failure skips the remaining ones and is
		// reported only through logging and standard error.
		try {
			addInterface((creatableClass == null ? creatableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Creatable") : creatableClass).toString());
			addInterface((deletableClass == null ? deletableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Deletable") : deletableClass).toString());
			addInterface((relatableClass == null ? relatableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Relatable") : relatableClass).toString());
			addInterface((withAttrsClass == null ? withAttrsClass = loadClass("solsario.adm.dimensions.cmds.interfaces.WithAttrs") : withAttrsClass).toString());
		} catch (AdmObjectException e) {
			Debug.println("PrivilegeRule.initInterfaces() AdmObjectException - " + e.toString());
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
