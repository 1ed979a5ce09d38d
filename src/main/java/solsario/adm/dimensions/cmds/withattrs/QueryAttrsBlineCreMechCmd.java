/*
 * Answers attribute queries for baseline creation mechanism objects without reading any table. The
 * spec and uid come from SELECT ... FROM DUAL statements that map between the four fixed ids
 * Normal, Revised, Customized and Merged and the uids 1 to 4. validateAttr rejects any other
 * object type passed as the command's object argument. internalPreExecute runs after the base
 * class's own pre-execution. It builds the SQL with getSpecSQL or getUidSQL and hands it to the
 * inherited queryAdmSpec and queryAdmUid helpers.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.List;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.objects.BaselineCreationMechanism;
import solsario.adm.dimensions.objects.collections.Filter;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;

public class QueryAttrsBlineCreMechCmd extends QueryAttrsCmd {

	public QueryAttrsBlineCreMechCmd() throws AttrException {
	}

	public void validateAttr(String name, AttrDef attrDef, Object attrValue)
			throws AttrException {
		// call super
		super.validateAttr(name, attrDef, attrValue);
		// now do additional validation in here
		if (name.equals("-CmdArguments.AdmObject") && attrValue != null) {
			// A null value skips this type check; any non-null value must be a
			// BaselineCreationMechanism.
			if (!(attrValue instanceof BaselineCreationMechanism)) {
				throw new AttrException(
						"Error: Object type is not supported!", attrDef,
						attrValue);
			}
		}
	}

	protected List internalPreExecute(AdmObject admObj, Filter filter,
			List origAttrNames, boolean removeAttrs) throws DBIOException,
			DimBaseException, AdmException {

		List attrNames = super.internalPreExecute(admObj, filter, origAttrNames,
				removeAttrs);

		// if object_spec requested
		if (attrNames.contains("-AdmAttrNames.object_spec")) {
			// remove it if asked to
			if (removeAttrs)
				attrNames.remove("-AdmAttrNames.object_spec");
			// so query for it

			AdmUid admUid = (AdmUid) AdmHelperCmd.getAttributeValue(admObj,
					"-AdmAttrNames.object_uid");

			// The spec SQL is built from the object's existing object_uid attribute, so this block
			// runs before the uid block below. For example, uid 2 yields SELECT 'Revised' FROM
			// DUAL.
			queryAdmSpec(admObj, getSpecSQL(admUid), false);
		}

		// if object_uid requested
		if (attrNames.contains("-AdmAttrNames.object_uid")) {
			// remove it if asked to
			if (removeAttrs)
				attrNames.remove("-AdmAttrNames.object_uid");
			// so query for it
			queryAdmUid(admObj, getUidSQL(admObj));
		}

		return attrNames;
	}

	private String getSpecSQL(AdmUid admUid) {
		if (admUid == null) {
			return null;
		}

		long uid = admUid.getUid();
		// A missing uid or a uid of -1 gives no SQL; -1 is also the value getUidSQL produces for
		// an id it does not recognise.
		if (uid == -1) {
			return null;
		}

		String id = null;
		if (uid == 1) {
			id = "Normal";
		} else if (uid == 2) {
			id = "Revised";
		} else if (uid == 3) {
			id = "Customized";
		} else if (uid == 4) {
			id = "Merged";
		}

		StringBuffer buff = new StringBuffer();
		buff.append("SELECT '").append(id).append("' FROM DUAL");

		return buff.toString();
	}

	private String getUidSQL(AdmObject admObj) throws DBIOException,
			DimBaseException, AdmException {
		String id = (String) admObj.getAttrValue("-AdmAttrNames.id");
		if (id == null) {
			return null;
		}

		// Any id other than the four names leaves uid at -1, which the SELECT returns as is. For
		// example, Customized gives SELECT 3 FROM DUAL.
		long uid = -1;
		if (id.equals("Normal")) {
			uid = 1;
		} else if (id.equals("Revised")) {
			uid = 2;
		} else if (id.equals("Customized")) {
			uid = 3;
		} else if (id.equals("Merged")) {
			uid = 4;
		}

		StringBuffer buff = new StringBuffer();
		buff.append("SELECT ").append(uid).append(" FROM DUAL");

		return buff.toString();

	}
}
