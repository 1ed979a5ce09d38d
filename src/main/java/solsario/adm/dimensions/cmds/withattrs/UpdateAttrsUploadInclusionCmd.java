/*
 * Update-attributes command for upload inclusion objects: validation rejects any command object
 * that is not an UploadInclusion, and the pre-execute hook handles the format, part and type
 * attributes itself. When any of those three is requested, it first checks privileges, then
 * resolves each of the three values from the new value or the stored one. It writes them with one
 * database statement and returns the remaining attribute names.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.List;
import java.util.Vector;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.cmds.CmdUtils;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseCmdException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.objects.Product;
import solsario.adm.dimensions.objects.UploadInclusion;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;

/**
 * Class is handling the update attributes of a upload inclusion object.
 */
public class UpdateAttrsUploadInclusionCmd extends UpdateAttrsCmd {

	/**
	 * Constructs the command.
	 */
	public UpdateAttrsUploadInclusionCmd() throws AttrException {
		super();
	}

	/**
	 * Method is validating the AdmObject type passed to the
	 * command to make sure that it is a Upload Inclusion type object.
	 *
	 * @param name Name of the attribute.
	 * @param attrDef Attribute definition of the element.
	 * @param attrValue Value of the element.
	 */
	public void validateAttr(String name, AttrDef attrDef, Object attrValue) throws AttrException {

		// The base validation runs first, so this override only adds the object-type check.
		super.validateAttr(name, attrDef, attrValue);

		if((name.equals("-CmdArguments.AdmObject")) && (!(attrValue instanceof UploadInclusion))) {
			throw new AttrException("Error: Object type is not supported!", attrDef, attrValue);
		}
	}

	/**
	 * Checks the upload privileges and writes the upload inclusion format, part and type
	 * to the database, removing those attributes from the returned list.
	 *
	 * @throws DBIOException Exception is thrown if a database exception is occurred.
	 * @throws DimBaseCmdException Exception is thrown if a logical error is occurred.
	 */
	protected List internalPreExecute(AdmObject admObj, List attrNames) throws DBIOException, DimBaseException, AdmException {

		// Working on a copy keeps the caller's list unchanged; the removals below affect only the
		// returned list.
		List actualAttrs = new Vector(attrNames);

		if(actualAttrs.contains("-AdmAttrNames.uplinc_format")
		  || actualAttrs.contains("-AdmAttrNames.uplinc_part")
		  || actualAttrs.contains("-AdmAttrNames.uplinc_type")) {
			String product_uid = (String)AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.product_name");
			String uplinc_item_id = (String)AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.id");
			String uplinc_item_extension = (String)AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.extension");
			Long uplinc_seq = (Long)AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.uplinc_seq");

			DBIO query = null;

			// Product uid "0" or an extension starting with "$" requires the upload admin
			// privelege; any other product needs the application privilege on that product, found
			// through a lookup.
			if (product_uid.equals("0") || uplinc_item_extension.startsWith("$")) {
				if(!CmdUtils.hasCurrUserAdminPrivilege("ADMIN_UPLOADMAN"))
					throw new DimNoPrivilegeException("ADMIN_UPLOADMAN");
			} else {
				AdmObject product = null;
				query = new DBIO(1108);
				// The uid is parsed as a long, so a non-numeric product uid throws
				// NumberFormatException before any query runs.
				query.bindInput(Long.valueOf(product_uid).longValue());
				query.readStart();
				if (query.read()) {
					product = AdmHelperCmd.getObject(AdmHelperCmd.newAdmBaseId(query.getString(1), Product.class));
				}
				query.close();

				// An empty lookup result leaves product null, which stops the update before
				// anything is written.
				if(product == null)
					throw new DimBaseCmdException("Unable to resolve product - for role check!");

				String prod_name = (String) AdmHelperCmd.getAttributeValue(product, "-AdmAttrNames.id");

				if(!CmdUtils.hasCurrUserApplicationPrivilege("APP_PROJECTUPLOADMAN", prod_name))
					throw new DimNoPrivilegeException("APP_PROJECTUPLOADMAN", prod_name);
			}

			// A requested attribute takes the value set on the object; an unrequested one is read
			// back through the helper, so all three columns are always written together.
			AdmBaseId uplinc_format = (AdmBaseId)admObj.getAttrValue("-AdmAttrNames.uplinc_format");
			if(!actualAttrs.contains("-AdmAttrNames.uplinc_format"))
				uplinc_format = (AdmBaseId)AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.uplinc_format");
			// uplinc_part can be an AdmBaseId or a String
			Object obj = admObj.getAttrValue("-AdmAttrNames.uplinc_part");
			AdmBaseId uplinc_part = null;
			String part_id = null;
			String part_variant = null;
 			// Only an AdmBaseId is kept here; a String part stays in obj and is used as the part
 			// id directly.
 			if (obj instanceof AdmBaseId)
 				uplinc_part = (AdmBaseId)obj;
			// An unrequested part is always reloaded as an AdmBaseId, replacing whatever obj held.
			if(!actualAttrs.contains("-AdmAttrNames.uplinc_part"))
				obj = uplinc_part = (AdmBaseId)AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.uplinc_part");
 			// For an object reference, both its id and its variant are read from the resolved
 			// object.
 			if (obj instanceof AdmBaseId) {
				part_id = (uplinc_part != null) ? (String)AdmHelperCmd.getAttributeValue(AdmHelperCmd.getObject(uplinc_part), "-AdmAttrNames.id") : null;
				part_variant = (uplinc_part != null) ? (String)AdmHelperCmd.getAttributeValue(AdmHelperCmd.getObject(uplinc_part), "-AdmAttrNames.variant") : null;
 			}
 			else if (obj instanceof String)
 			  part_id = (String)obj;
			AdmBaseId uplinc_type = (AdmBaseId) admObj.getAttrValue("-AdmAttrNames.uplinc_type");
			if(!actualAttrs.contains("-AdmAttrNames.uplinc_type"))
				uplinc_type = (AdmBaseId)AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.uplinc_type");

			String uplinc_format_id = (uplinc_format != null) ? (String)AdmHelperCmd.getAttributeValue(AdmHelperCmd.getObject(uplinc_format), "-AdmAttrNames.id") : null;
			String uplinc_type_id = (uplinc_type != null) ? (String)AdmHelperCmd.getAttributeValue(AdmHelperCmd.getObject(uplinc_type), "-AdmAttrNames.id") : null;

			// Inputs are bound positionally: prefixed extension, product uid, item id, sequence,
			// format id, type id, then part id; the typed binds allow null ids.
			query = new DBIO(1113);
			query.bindInput("$$" + uplinc_item_extension);
			query.bindInput(product_uid);
			query.bindInput(uplinc_item_id);
			query.bindInput(uplinc_seq.longValue());
			query.bindInput(uplinc_format_id, String.class);
			query.bindInput(uplinc_type_id, String.class);

			// Example: part id "P1" with variant "A" becomes "P1.A"; a String part has no variant
			// and is bound unchanged.
			if ((part_id != null) && (part_variant != null)) {
			  part_id = part_id + "." + part_variant;
			}
			query.bindInput(part_id, String.class);
			query.write();

			// Removing the handled names means only the other attributes are returned to the
			// caller.
			actualAttrs.remove("-AdmAttrNames.uplinc_format");
			actualAttrs.remove("-AdmAttrNames.uplinc_part");
			actualAttrs.remove("-AdmAttrNames.uplinc_type");
		}

		// If none of the three attributes was requested, this is an unchanged copy of the input
		// list.
		return actualAttrs;
	}
}
