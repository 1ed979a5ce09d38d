/*
 * Sets a product's description directly in product_catalogue, as a pre-execution step of a generic
 * attribute-update command. validateAttr accepts only Product as the target object.
 * internalPreExecute handles "-AdmAttrNames.description" when it was requested and returns the
 * other names to its caller.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.ArrayList;
import java.util.List;

import solsario.adm.dimensions.cmds.CmdUtils;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.objects.Product;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUidObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;

public class UpdateAttrsProductCmd extends UpdateAttrsCmd {

	public UpdateAttrsProductCmd() throws AttrException {	
	}

	public void validateAttr(String attrName, AttrDef def, Object value) throws AttrException {	
		super.validateAttr(attrName, def, value);

		if (attrName.equals("-CmdArguments.AdmObject") && !(value instanceof Product))
			throw new AttrException("Error: Object type is not supported!" , def, value);	
	}


	protected List internalPreExecute(AdmObject admObj, List attrNames_orig) throws DBIOException, DimBaseException, AdmException {
		// Works on a copy, so removing the handled name leaves the caller's list unchanged.
		List attrNames = new ArrayList(attrNames_orig);

		if (attrNames.contains("-AdmAttrNames.description")) {
			attrNames.remove("-AdmAttrNames.description");
			updateProductAttrs(admObj);
		}

		return attrNames;
	}
	
	private void updateProductAttrs(AdmObject admObj) throws DBIOException, DimBaseException, AdmException {
		String description = (String) admObj.getAttrValue("-AdmAttrNames.description");
        String product = admObj.getId();
        // The cast requires the object to be an AdmUidObject; any other type fails here with
        // ClassCastException.
        long product_uid = ((AdmUidObject)admObj).getAdmUid().getUid(); 

        // The privilege is checked against this product's id, not globally.
        if (!CmdUtils.hasCurrUserApplicationPrivilege("APP_UPDATE", product))
        	throw new DimNoPrivilegeException("APP_UPDATE", product);

		if (description == null)
			throw new DimInvalidAttributeException("Must specify product attributes to be updated");

		DBIO query = new DBIO("UPDATE product_catalogue SET description=:I2 WHERE obj_uid=:I1");
		// Inputs are bound in marker-number order: the uid for :I1, then the description for :I2.
		query.bindInput(product_uid);
		query.bindInput(description == null ? "" : description);
		
        // Zero rows written means no catalogue row has this uid; the exception is thrown before
        // commit, so nothing is committed.
        if (query.write() == 0)
            throw new DBIOException("Failed to update product attributes");
        else
        	query.commit();
	}
}
