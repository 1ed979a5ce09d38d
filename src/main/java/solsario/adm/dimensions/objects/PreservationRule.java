/*
 * Models a preservation rule whose text spec has the form product:policy-type, such as
 * "PAYROLL:ARCHIVE-BASELINE". The three-string constructor builds that spec and passes it through
 * setAdmSpec to the shared AdmObjectImpl.parseSpec. getAdmSpec and getDisplayId go the other way
 * and rebuild the same shape from the product_name, id and type_name attributes, so the policy
 * name sits in the id position. The Class object that types the spec is looked up by name once and
 * then cached in a static field.
 */
package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

/**
 * Represents A Dimensions preservation rule
 * 
 */
public class PreservationRule extends AdmUidObjectImpl {
	private static final String CLASS_NAME_SHORT = "Preservation Rule";
	/**
	 * Cached Class for this type, filled on first use by the three-string constructor through
	 * loadClass.
	 */
	static Class preservationRuleClass;

	public String getShortClassName() {
		return CLASS_NAME_SHORT;
	}

	/**
	 * PreservationRule - Default constructor.
	 *  
     *  
     */
	public PreservationRule() {
		super();
	}

	/**
	 * PreservationRule
	 *  
	 * @param baseId
	 * @throws AdmObjectException
	 */
	public PreservationRule(AdmBaseId baseId) throws AdmObjectException {
		super(baseId);
	}

	/**
	 * PreservationRule
	 *  
	 * @param admSpec
	 * @throws AdmObjectException
	 */
	public PreservationRule(AdmSpec admSpec) throws AdmObjectException {
		super(admSpec);
	}
	
	/**
	 * PreservationRule
	 *  
	 * @param admUid
	 * @throws AdmObjectException
	 */
	public PreservationRule(AdmUid admUid) throws AdmObjectException {
		super(admUid);
	}

	/**
	 * PreservationRule
	 *  
	 * @param productName
	 * @param preservationPolicyName
	 * @param typeName
	 * @throws AdmObjectException
	 */
	public PreservationRule(
		String productName,
		String preservationPolicyName,
		String typeName)
		throws AdmObjectException {
		super();
		// Joins the parts with ':' and then '-', so "P", "POL" and "T" become "P:POL-T". The Class
		// lookup runs only while the cached field is still null.
		AdmSpec admSpec =
			new AdmSpec(
				productName + ":" + preservationPolicyName + "-" + typeName,
				preservationRuleClass == null
					? preservationRuleClass =
						loadClass("solsario.adm.dimensions.objects.PreservationRule")
					: preservationRuleClass);
		setAdmSpec(admSpec);
	}



	/**
	 * PreservationRule.setAdmSpec overrides
	 * AdmObjectImpl.setAdmSpec(AdmSpec) Sets the AdmSpec object
	 *  
	 * @param admSpec @exception AdmObjectException
	 */
	public void setAdmSpec(AdmSpec admSpec) throws AdmObjectException {
		super.setAdmSpec(admSpec);
		if (admSpec == null) {
			Debug.println(
				"Dana: PreservationRule.setAdmSpec(admSpec == null)");
			throw new AdmObjectException("Invalid specification parameter!");
		}
		// Hands the spec text to the shared parser with this class's fixed five flags. Privilege
		// passes a different combination for its bare-id spec.
		AdmObjectImpl.parseSpec(
			admSpec.getSpec(),
			this,
			true,
			true,
			false,
			true,
			false
			);
	}
	
	/**
	 * getAdmSpec
	 *  
	 * @see solsario.adm.dimensions.objects.AdmObjectImpl#getAdmSpec()
	 */
	public AdmSpec getAdmSpec() throws AdmObjectException {
		// The inherited result is not used. The spec on the inherited _admSpec is overwritten from
		// the current attributes, and a missing attribute shows up as the text "null".
		super.getAdmSpec();
		String product_name = (String) getAttrValue("-AdmAttrNames.product_name");
		String id = (String) getAttrValue("-AdmAttrNames.id");
		String type_name = (String) getAttrValue("-AdmAttrNames.type_name");
		String spec = product_name + ":" + id + "-" + type_name;

		_admSpec.setSpec(spec);
		_admSpec.setObjType(getClass());
		
		return _admSpec;
	}
	
	/**
	 * PreservationRule.getDisplayId
	 *  
	 * @return String The specification.
	 */
	public String getDisplayId() throws AdmObjectException {
		String spec = "";
		try {
			String id = AdmHelperCmd.getAttributeValue(this, "-AdmAttrNames.id").toString();
			String product =
				AdmHelperCmd.getAttributeValue(this, "-AdmAttrNames.product_name").toString();
			String typeName =
				AdmHelperCmd.getAttributeValue(this, "-AdmAttrNames.type_name").toString();

			// Any failure, including a null attribute value reaching toString, is only logged and
			// leaves the empty string as the result.
			spec = product + ":" + id + "-" + typeName;
		} catch (Exception e) {
			Debug.println("PreservationRule.getDisplayId(): Exception - " + e.toString());
		}

		return spec;
	}
	
	/**
	 * 
	 * Helper function to load classes
	 */
	static Class loadClass(String className) {
		try {
			// A missing class is turned into NoClassDefFoundError, which is unchecked, so callers
			// handle no checked exception.
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
}
