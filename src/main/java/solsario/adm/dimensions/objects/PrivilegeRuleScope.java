/*
 * Models a privilege rule scope identified by a single id that is also its whole text spec. The
 * String constructor wraps the id in an AdmSpec typed as PrivilegeRuleScope, found once by
 * loadClass and cached, and passes it through setAdmSpec to the shared AdmObjectImpl.parseSpec.
 * getAdmSpec and getDisplayId read the id attribute back. Unlike Privilege, this class does not
 * override initInterfaces.
 */
package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

/**
 * Represents A Dimensions privilege rule scope
 * 
 */
public class PrivilegeRuleScope extends AdmUidObjectImpl {
	private static final String CLASS_NAME_SHORT = "PrivilegeRule Scope";
	/**
	 * Filled on the first String-constructor call and reused afterwards.
	 */
	static Class privilegeRuleScopeClass;

	public String getShortClassName() {
		return CLASS_NAME_SHORT;
	}

	/**
	 * PrivilegeRuleScope - Default constructor.
	 *  
     *  
     */
	public PrivilegeRuleScope() {
		super();
	}

	/**
	 * PrivilegeRuleScope
	 *  
	 * @param baseId
	 * @throws AdmObjectException
	 */
	public PrivilegeRuleScope(AdmBaseId baseId) throws AdmObjectException {
		super(baseId);
	}

	/**
	 * PrivilegeRuleScope
	 *  
	 * @param admSpec
	 * @throws AdmObjectException
	 */
	public PrivilegeRuleScope(AdmSpec admSpec) throws AdmObjectException {
		super(admSpec);
	}
	
	/**
	 * PrivilegeRuleScope
	 *  
	 * @param admUid
	 * @throws AdmObjectException
	 */
	public PrivilegeRuleScope(AdmUid admUid) throws AdmObjectException {
		super(admUid);
	}

	/**
	 * PrivilegeRuleScope
	 *  
	 * @param id
	 * @throws AdmObjectException
	 */
	public PrivilegeRuleScope(String id) throws AdmObjectException {
		super();
		// The id goes in unchanged as the spec text, so "S1" yields the spec "S1".
		AdmSpec admSpec =
			new AdmSpec(
				id,
				privilegeRuleScopeClass == null
					? privilegeRuleScopeClass =
						loadClass("solsario.adm.dimensions.objects.PrivilegeRuleScope")
					: privilegeRuleScopeClass);
		setAdmSpec(admSpec);
	}



	/**
	 * PrivilegeRuleScope.setAdmSpec overrides
	 * AdmObjectImpl.setAdmSpec(AdmSpec) Sets the AdmSpec object
	 *  
	 * @param admSpec @exception AdmObjectException
	 */
	public void setAdmSpec(AdmSpec admSpec) throws AdmObjectException {
		super.setAdmSpec(admSpec);
		if (admSpec == null) {
			Debug.println(
				"Dana: PrivilegeRuleScope.setAdmSpec(admSpec == null)");
			throw new AdmObjectException("Invalid specification parameter!");
		}
		// Uses the same flag combination as Privilege, whose spec is also a bare id.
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
		// The inherited result is ignored. The inherited _admSpec is refreshed from the id
		// attribute and this runtime class before being returned.
		super.getAdmSpec();
		String id = (String) getAttrValue("-AdmAttrNames.id");
		String spec = id;

		_admSpec.setSpec(spec);
		_admSpec.setObjType(getClass());
		
		return _admSpec;
	}
	
	/**
	 * PrivilegeRuleScope.getDisplayId
	 *  
	 * @return String The specification.
	 */
	public String getDisplayId() throws AdmObjectException {
		// Any exception from the lookup, including a null value reaching toString, is logged and
		// leaves an empty result.
		String spec = "";
		try {
			spec =
				AdmHelperCmd.getAttributeValue(this, "-AdmAttrNames.id").toString();
		} catch (Exception e) {
			Debug.println(
				"PrivilegeRuleScope.getDisplayId(): Exception - " + e.toString());
		}

		return spec;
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
