/*
 * Builds Attribute and AttributeDefinition objects from the local attribute definitions that are
 * children of a given type. Both query methods run Relatable.QueryChildren for
 * LocalAttributeDefinition children, load a chosen list of attributes onto the results, and
 * convert each one through getAttributeObject. getOptimizedAttr filters by attribute number and
 * returns the first match or null. getOptimizedAttrs returns every definition ordered by prompt
 * and, where a valid set and an LOV column are set, adds the list of values from that column,
 * querying each distinct valid set once. Class objects used for the data type comparisons are
 * cached lazily in static fields.
 */
package solsario.adm.dimensions.cmds.helper;

import java.util.ArrayList;
import java.util.List;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.objects.LocalAttributeDefinition;
import solsario.adm.dimensions.objects.collections.Filter;
import solsario.adm.dimensions.objects.collections.FilterCriterion;
import solsario.adm.dimensions.objects.collections.FilterOrder;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.userattrs.Attribute;
import solsario.adm.dimensions.objects.userattrs.AttributeDefinition;
import solsario.adm.dimensions.objects.userattrs.FilterImpl;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.dimensions.util.LegacyCollections;
import solsario.adm.exception.AdmException;
import solsario.adm.exception.AdmObjectException;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.Cmd;

public class AttributeHelper {

	/**
	 * Filled on first use by loadClass and then reused by every later call.
	 */
	private static Class localAttributeDefinitionClass = null;
	private static Class numberClass = null;
	private static Class dateClass = null;
	private static Class integerClass = null;
	private static Class stringClass = null;

	public AttributeHelper() {
	}

	/**
	 * Returns null when no child definition has attrNo; if several match, only the first one
	 * returned by the query is converted.
	 */
	public static Attribute getOptimizedAttr(AdmObject type, int attrNo)
			throws AdmObjectException, AttrException, AdmException {

		Filter filter = new FilterImpl();
		// The round trip through String gives an Integer equal to attrNo, for example 7 becomes
		// "7" and then 7 again.
		filter.criteria().add(
				new FilterCriterion("-AdmAttrNames.ATTRDEF_ATTRNO", Integer
						.valueOf(String.valueOf(attrNo))));

		Cmd cmd = AdmCmd.getCmd("Relatable.QueryChildren", type);
		cmd
				.setAttrValue(
						"-CmdArguments.SecAdmObjectClass",
						localAttributeDefinitionClass == null ? localAttributeDefinitionClass = loadClass("solsario.adm.dimensions.objects.LocalAttributeDefinition")
								: localAttributeDefinitionClass);
		cmd.setAttrValue("-CmdArguments.filter", filter);

		// Only these attributes are requested. The data type and prompt that getAttributeObject
		// also reads are not in this list.
		List attrNames = new ArrayList();
		attrNames.add("-AdmAttrNames.id");
		attrNames.add("-AdmAttrNames.ATTRDEF_ATTRNO");
		attrNames.add("-AdmAttrNames.ATTRDEF_ATTRTYPE");
		attrNames.add("-AdmAttrNames.attrdef_default_value");

		Attribute attr = null;
		List attrDefs = AdmHelperCmd.getObjects((List) cmd.execute(), attrNames);
		if (attrDefs != null && attrDefs.size() > 0)
			attr = getAttributeObject((LocalAttributeDefinition) attrDefs.get(0));

		return attr;
	}

	/**
	 * Any exception is logged and swallowed, and the caller gets the definitions built up to that
	 * point, which may be an empty list. The list holds AttributeDefinition objects rather than
	 * Attribute objects.
	 */
	public static List getOptimizedAttrs(AdmObject type) {
		List attrNames = new ArrayList();
		attrNames.add("-AdmAttrNames.id");
		attrNames.add("-AdmAttrNames.ATTRDEF_ATTRTYPE");
		attrNames.add("-AdmAttrNames.ATTRDEF_DATATYPE");
		attrNames.add("-AdmAttrNames.ATTRDEF_PROMPT");
		attrNames.add("-AdmAttrNames.attrdef_validset_obj");
		attrNames.add("-AdmAttrNames.ATTRDEF_LOVCOLUMN");

		// Position in this list matters, because lovCol is used as an index into it. Index 0 is
		// the display order and index n is column n, so lovCol 3 reads validset_column3_values.
		List vsAttrs = new ArrayList();
		vsAttrs.add("-AdmAttrNames.validset_display_order");
		vsAttrs.add("-AdmAttrNames.validset_column1_values");
		vsAttrs.add("-AdmAttrNames.validset_column2_values");
		vsAttrs.add("-AdmAttrNames.validset_column3_values");
		vsAttrs.add("-AdmAttrNames.validset_column4_values");
		vsAttrs.add("-AdmAttrNames.validset_column5_values");
		vsAttrs.add("-AdmAttrNames.validset_column6_values");
		vsAttrs.add("-AdmAttrNames.validset_column7_values");
		vsAttrs.add("-AdmAttrNames.validset_column8_values");

		List vsList = new ArrayList();
		List attrs = new ArrayList();

		try {

			Cmd cmd = AdmCmd.getCmd("Relatable.QueryChildren", type);
			cmd
					.setAttrValue(
							"-CmdArguments.SecAdmObjectClass",
							localAttributeDefinitionClass == null ? localAttributeDefinitionClass = loadClass("solsario.adm.dimensions.objects.LocalAttributeDefinition")
									: localAttributeDefinitionClass);
			Filter filter = new FilterImpl();
			filter.orders().add(
					new FilterOrder("-AdmAttrNames.ATTRDEF_PROMPT",
							4));
			cmd.setAttrValue("-CmdArguments.filter", filter);

			List attrDefs = AdmHelperCmd.getObjects((List) cmd.execute(),
					attrNames);

			for (int i = 0; attrDefs != null && attrDefs.size() > i; i++) {
				LocalAttributeDefinition lad = (LocalAttributeDefinition) attrDefs
						.get(i);
				Attribute attr = getAttributeObject(lad);

				// LOV data is attached only when both the valid set reference and the LOV column
				// are present; otherwise the definition is added without it.
				if (lad.getAttrValue("-AdmAttrNames.attrdef_validset_obj") != null) {
					Integer lovCol = (Integer) lad
							.getAttrValue("-AdmAttrNames.ATTRDEF_LOVCOLUMN");
					if (lovCol != null) {
						AdmObject vs = (AdmObject) lad
								.getAttrValue("-AdmAttrNames.attrdef_validset_obj");

						if (vs != null) {
							// query each valid set only once and reuse the loaded instance
							if (!vsList.contains(vs)) {
								AdmHelperCmd.getAttributeValues(vs, vsAttrs);
								vsList.add(vs);
							} else {
								vs = (AdmObject) vsList.get(vsList.indexOf(vs));
							}
							// The values of the chosen column, passed through
							// LegacyCollections.asListSet, become the definition's LOV, and its
							// LOV flag and column number are set alongside them.
							List vsColValues = LegacyCollections.asListSet((List) vs.getAttrValue((String) vsAttrs.get(lovCol.intValue())));

							attr.getAttributeDefinition().setAttrValue(
									"-AdmAttrNames.ATTRDEF_IS_LOVPRESENT",
									Boolean.TRUE);
							attr.getAttributeDefinition()
									.setAttrValue(
											"-AdmAttrNames.ATTRDEF_LOVCOLUMN",
											lovCol);
							attr.getAttributeDefinition().setAttrValue(
									"-AdmAttrNames.ATTRDEF_LOV",
									vsColValues);
						}
					}
				}
				// Every converted definition is added, whether or not LOV data was attached.
				attrs.add(attr.getAttributeDefinition());
			}
		} catch (Exception e) {
			Debug.println(e);
		}
		return attrs;
	}

	/**
	 * The same attribute name carries different meanings here. On the source, ATTRDEF_ATTRTYPE
	 * marks multi-valued attributes; on the result, it holds a one-letter data type code.
	 */
	public static Attribute getAttributeObject(LocalAttributeDefinition lad)
			throws AdmObjectException, AttrException {
		Attribute attr = new Attribute();
		AttributeDefinition attrDef = new AttributeDefinition();
		attrDef.setName(lad.getId());

		boolean isMultiValued = false;
		Integer attrType = (Integer) lad.getAttrValue("-AdmAttrNames.ATTRDEF_ATTRTYPE");
		if (attrType != null) {
			// attribute type 2 denotes a multi-valued attribute
			if (attrType.intValue() == 2)
				isMultiValued = true;
		}
		attrDef
				.setAttrValue(
						"-AdmAttrNames.ATTRDEF_IS_MULTIVALUED",
						isMultiValued ? Boolean.TRUE
								: Boolean.FALSE);

		Class dataTypeClass = (Class) lad.getAttrValue("-AdmAttrNames.ATTRDEF_DATATYPE");
		String dataType = null;
		if (dataTypeClass != null) {
			// The comparison uses exact class equality rather than isAssignableFrom, so
			// Integer.class maps to "I" and not to "N". A class matching none of the four branches
			// leaves the code null.
			if ((numberClass == null ? numberClass = loadClass("java.lang.Number") : numberClass).equals(dataTypeClass))
				dataType = "N";
			else if ((dateClass == null ? dateClass = loadClass("java.util.Date") : dateClass).equals(dataTypeClass))
				dataType = "D";
			else if ((integerClass == null ? integerClass = loadClass("java.lang.Integer") : integerClass).equals(dataTypeClass))
				dataType = "I";
			else if ((stringClass == null ? stringClass = loadClass("java.lang.String") : stringClass).equals(dataTypeClass))
				dataType = "C";
		}
		attrDef.setAttrValue("-AdmAttrNames.ATTRDEF_ATTRTYPE", dataType);

		// The default value, attribute number and prompt are copied only when they are non-null,
		// so absent values keep whatever the new AttributeDefinition starts with.
		if (lad.getAttrValue("-AdmAttrNames.attrdef_default_value") != null)
			attrDef.setDefaultValue(lad.getAttrValue("-AdmAttrNames.attrdef_default_value"));
		if (lad.getAttrValue("-AdmAttrNames.ATTRDEF_ATTRNO") != null) {
			Integer attrNo = (Integer) lad.getAttrValue("-AdmAttrNames.ATTRDEF_ATTRNO");
			attrDef.setAttrNo(attrNo);
		}
		if (lad.getAttrValue("-AdmAttrNames.ATTRDEF_PROMPT") != null)
			attrDef.setPrompt((String) lad.getAttrValue("-AdmAttrNames.ATTRDEF_PROMPT"));

		attr.setAttributeDefinition(attrDef);

		return attr;
	}

	/**
	 * Same lookup as in the command classes: a missing class becomes NoClassDefFoundError.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
