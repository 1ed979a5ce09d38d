/*
 * Models a mapping from one attribute number to another inside a type-priming scope, with a text
 * spec of the form from:to such as "3:7". The int constructor checks that the scope is a
 * TypePriming object, builds the spec and calls setAdmSpec. setAdmSpec parses the two numbers and
 * stores them as the TYPE_PRIMING_FROM_ATTRNO and TYPE_PRIMING_TO_ATTRNO attributes. getAdmSpec
 * and getId read those attributes back into the same from:to text. initInterfaces registers four
 * capability interfaces, using Class objects that loadClass supplies and static fields cache after
 * the first lookup.
 */
package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

/**
 * Represents A Dimensions primed attribute mapping
 * 
 */
public class PrimedAttributeMapping extends AdmObjectImpl {
	private static final String CLASS_NAME_SHORT = "Primed Attribute Mapping";
	/**
	 * Class objects cached for the JVM after their first lookup through loadClass, and null until
	 * then.
	 */
	static Class typePrimingClass, primedAttributeMappingClass, creatableClass, deletableClass, relatableClass, withAttrsClass;

	public String getShortClassName() {
		return CLASS_NAME_SHORT;
	}

	/**
	 * PrimedAttributeMapping - Default constructor.
	 *  
     *  
     */
	public PrimedAttributeMapping() {
		super();
	}

	/**
	 * PrimedAttributeMapping
	 *  
	 * @param baseId
	 * @throws AdmObjectException
	 */
	public PrimedAttributeMapping(AdmBaseId baseId) throws AdmObjectException {
		super(baseId);
	}

	/**
	 * PrimedAttributeMapping
	 *  
	 * @param admSpec
	 * @throws AdmObjectException
	 */
	public PrimedAttributeMapping(AdmSpec admSpec) throws AdmObjectException {
		super(admSpec);
	}
	
	/**
	 * PrimedAttributeMapping
	 *  
      * @param fromAttrNo
     * @param toAttrNo
     * @param scope
	 * @throws AdmObjectException
	 */
	public PrimedAttributeMapping(
		int fromAttrNo,
		int toAttrNo,
		AdmBaseId scope)
		throws AdmObjectException {
		super();

		// A null scope and a scope whose object type is anything but TypePriming are both rejected
		// with the same message.
		if (scope == null)
			throw new AdmObjectException("Invalid scope parameter!");
		if (scope.getObjType().equals(typePrimingClass == null ? typePrimingClass = loadClass("solsario.adm.dimensions.objects.TypePriming") : typePrimingClass) == false)
			throw new AdmObjectException("Invalid scope parameter!");

		// For fromAttrNo 3 and toAttrNo 7 the spec text is "3:7", carried together with the scope.
		AdmSpec admSpec =
			new AdmSpec(
				fromAttrNo + ":" + toAttrNo,
				primedAttributeMappingClass == null ? primedAttributeMappingClass = loadClass("solsario.adm.dimensions.objects.PrimedAttributeMapping") : primedAttributeMappingClass,
				scope);
		setAdmSpec(admSpec);
	}



	/**
	 * PrimedAttributeMapping.setAdmSpec overrides
	 * AdmObjectImpl.setAdmSpec(AdmSpec) Sets the AdmSpec object
	 *  
	 * @param admSpec @exception AdmObjectException
	 */
	public void setAdmSpec(AdmSpec admSpec) throws AdmObjectException {
		super.setAdmSpec(admSpec);
		String spec = admSpec.getSpec();
	
		if (spec == null)
			throw new NullPointerException(
				"Error: object specification is null.");
	
		// Only the first ':' splits the text, so "3:7:9" leaves "7:9" as the second part, which
		// then fails number parsing below.
		int colonIndex = spec.indexOf(':');
		if (colonIndex == -1)
			throw new IllegalArgumentException(
				"Error: invalid object specification format.");
	
		String fromAttrnoStr = null;
		String toAttrnoStr = null;
		// A colon at the start (":7") or the end ("3:") leaves one side null, and both cases are
		// rejected as a bad format.
		if (colonIndex > 0)
			fromAttrnoStr = spec.substring(0, colonIndex);
		if (colonIndex < (spec.length() - 1))
			toAttrnoStr = spec.substring(colonIndex + 1);
		if (fromAttrnoStr == null || toAttrnoStr == null)
			throw new IllegalArgumentException(
				"Error: invalid object specification format.");
	
		// Both numbers are parsed before either attribute is set, so a bad second number leaves
		// the attributes untouched. The NumberFormatException is rethrown as
		// IllegalArgumentException.
		try {
			Integer fromAttrNo = new Integer(fromAttrnoStr);
			Integer toAttrNo = new Integer(toAttrnoStr);
			setAttrValue("-AdmAttrNames.TYPE_PRIMING_FROM_ATTRNO", fromAttrNo);
			setAttrValue("-AdmAttrNames.TYPE_PRIMING_TO_ATTRNO", toAttrNo);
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
		// Rebuilds the spec from the stored Integer attributes rather than from earlier text, so
		// "03:7" parsed earlier comes back as "3:7".
		super.getAdmSpec();
		Integer fromAttrNo = (Integer)getAttrValue("-AdmAttrNames.TYPE_PRIMING_FROM_ATTRNO");
		Integer toAttrNo = (Integer)getAttrValue("-AdmAttrNames.TYPE_PRIMING_TO_ATTRNO");
		String spec = fromAttrNo +":"+ toAttrNo;
		
		_admSpec.setSpec(spec);
		_admSpec.setObjType(getClass());
		
		return _admSpec;
	}
	
	/**
	 * Populate object interfaces.
	 */
	protected void initInterfaces() {
		// All four registrations share one try block, so a failure on one skips those after it.
		// The error is logged and printed, not thrown.
		try {
			addInterface((creatableClass == null ? creatableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Creatable") : creatableClass).toString());
			addInterface((deletableClass == null ? deletableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Deletable") : deletableClass).toString());
			addInterface((relatableClass == null ? relatableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Relatable") : relatableClass).toString());
			addInterface((withAttrsClass == null ? withAttrsClass = loadClass("solsario.adm.dimensions.cmds.interfaces.WithAttrs") : withAttrsClass).toString());
		} catch (AdmObjectException e) {
			Debug.println("Remy: initInterfaces() AdmObjectException - " + e.toString());
			System.err.println(e.toString());
		}
	}
	
	/**
	 * PrimedAttributeMapping.getId
	 *  
	 * @return String The from and to attribute numbers.
	 */
	public String getId() throws AdmObjectException {
		Integer fromAttrNo = (Integer)getAttrValue("-AdmAttrNames.TYPE_PRIMING_FROM_ATTRNO");
		Integer toAttrNo = (Integer)getAttrValue("-AdmAttrNames.TYPE_PRIMING_TO_ATTRNO");
		return fromAttrNo +":"+ toAttrNo;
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
