/*
 * Answers release template rule queries. Validation accepts only ReleaseTemplateRule objects, and
 * post-execute fills the item type group and sub directory attributes with database reads of its
 * own. The template id, id, variant and type name serve as the keys for both reads. They are
 * dropped from the name list passed on, but their values are still read from the object. Each read
 * picks a statement with or without a variant input, binds its inputs in one fixed order and keeps
 * only the first row. The remaining names go to the inherited post-execute.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.List;
import java.util.Vector;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.objects.ReleaseTemplateRule;
import solsario.adm.dimensions.objects.collections.Filter;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;

/**
 * Extended functionality for release templates' rules qrys
 */
public class QueryAttrsRelTemplateRuleCmd extends QueryAttrsCmd {


	// ------------------------------- methods ---------------------------------
	// validates whether the arguments provided to the command are valid

	public void validateAttr(String attrNameFull, AttrDef attribute, Object admObjAttrValue) throws AttrException {
		
		// Inherited checks run first; only the AdmObject argument gets the extra type check below.
		super.validateAttr(attrNameFull, attribute, admObjAttrValue);
		// check query type
		if( attrNameFull.equals("-CmdArguments.AdmObject") ) {
			// A null object passes; any object other than a ReleaseTemplateRule throws an
			// AttrException.
			if (admObjAttrValue != null && !(admObjAttrValue instanceof ReleaseTemplateRule)) { 
				throw new solsario.adm.framework.AttrException("Error: Object type is not supported!",
																	attribute, admObjAttrValue);
			}
		}
	}


	// =========================================================================
	// ----------------------------- constructors ------------------------------

	public QueryAttrsRelTemplateRuleCmd() throws AttrException {
		// call super constructor
		super();

	}


	protected List internalPostExecute(AdmObject admObj, Filter filter, List attrNames) 
																throws DBIOException, DimBaseException, AdmException {
		// Working on a copy leaves the caller's list untouched while names are removed.
		List attrNamesNew = new Vector(attrNames);

		// The four key names are removed only from the copy; the object keeps their values, which
		// the bindings below still read.
		if (attrNamesNew.contains("-AdmAttrNames.template_id"))
			attrNamesNew.remove("-AdmAttrNames.template_id");
		if (attrNamesNew.contains("-AdmAttrNames.id"))
			attrNamesNew.remove("-AdmAttrNames.id");
		if (attrNamesNew.contains("-AdmAttrNames.variant"))
			attrNamesNew.remove("-AdmAttrNames.variant");
		if (attrNamesNew.contains("-AdmAttrNames.type_name"))
			attrNamesNew.remove("-AdmAttrNames.type_name");
			
		if (attrNamesNew.contains("-AdmAttrNames.reltr_itemtypegrp") ) {
			// Get item_type directly from item_type_groups:
			attrNamesNew.remove("-AdmAttrNames.reltr_itemtypegrp");
			// The variant decides the statement's shape. A null variant gives three placeholders,
			// binding template id, id and type name to :I1, :I2 and :I3. A set variant gives four
			// placeholders, with the variant at :I3 and the type name at :I4.
			Object variant = AdmHelperCmd.getAttributeValue(admObj,"-AdmAttrNames.variant");
			String theSQL = "SELECT DISTINCT itg.item_type_group FROM item_type_groups itg, release_template rt WHERE itg.item_type_group=rt.item_type AND";
			// A rule without a variant is matched by variant IS NULL.
			theSQL +=	(variant == null) ? " rt.template_id=:I1 AND rt.part_id=:I2 AND rt.variant IS NULL AND rt.item_type=:I3"
					: " rt.template_id=:I1 AND rt.part_id=:I2 AND rt.variant=:I3 AND rt.item_type=:I4";
			DBIO query = new DBIO(theSQL);
			query.bindInput(AdmHelperCmd.getAttributeValue(admObj,"-AdmAttrNames.template_id"));
			query.bindInput((String)AdmHelperCmd.getAttributeValue(admObj,"-AdmAttrNames.id"));
			// Binding the variant only when it is present keeps the number of inputs equal to the
			// placeholders in the statement chosen above.
			if (variant != null)
				query.bindInput(variant);
			query.bindInput(AdmHelperCmd.getAttributeValue(admObj,"-AdmAttrNames.type_name"));
			query.readStart();
			// Only the first row is used; when no row matches, the attribute is left unset.
			if (query.read()) {
				admObj.setAttrValue("-AdmAttrNames.reltr_itemtypegrp",query.getString(1));
			}
			// The query is closed whether or not a row was found.
			query.close();
		}
		
		
		if (attrNamesNew.contains("-AdmAttrNames.reltr_subdir") ) {
			attrNamesNew.remove("-AdmAttrNames.reltr_subdir");
			// Predefined statement, or for a rule without a variant one with variant IS NULL;
			// inputs are bound in the same order as above: template id, part id, variant, type name.
			Object variant = AdmHelperCmd.getAttributeValue(admObj,"-AdmAttrNames.variant");
			// The choice follows the same variant test as the read above, so the bind steps below
			// hold for either statement.
			DBIO query = (variant == null)
					? new DBIO("SELECT sub_dir FROM release_template WHERE template_id = :I1 AND part_id = :I2 AND variant IS NULL AND item_type = :I3")
					: new DBIO(1254);
			// The template id and id are bound without a cast here, unlike the item type group
			// read, where the id is cast to String.
			query.bindInput(AdmHelperCmd.getAttributeValue(admObj,"-AdmAttrNames.template_id"));
			query.bindInput(AdmHelperCmd.getAttributeValue(admObj,"-AdmAttrNames.id"));
			if (variant != null)
				query.bindInput(variant);
			query.bindInput(AdmHelperCmd.getAttributeValue(admObj,"-AdmAttrNames.type_name"));
			query.readStart();
			if (query.read()) {
				admObj.setAttrValue("-AdmAttrNames.reltr_subdir",query.getString(1));
			}
			query.close();
		}
		// The key names and both handled attributes are gone from the copy, so the inherited step
		// sees only the remaining names.
		return super.internalPostExecute(admObj, filter, attrNamesNew);
	}

}
