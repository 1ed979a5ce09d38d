/*
 * Answers profile assignment queries in two ways: argument validation gets an extra object-type
 * check, and the assignment type attribute is filled by a database read of its own. Pre-execute
 * runs the inherited step first. Then, when asked to remove attributes, it drops the user name and
 * profile names from the list it returns. Post-execute works on a copy of the names and looks up
 * the assignment type from the profile and user-or-group name already held on the object. It hands
 * the remaining names to the inherited post-execute.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.List;
import java.util.Vector;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.objects.ProfileAssignment;
import solsario.adm.dimensions.objects.collections.Filter;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;

/**
 * Extended functionality for profile assignment qrys
 */
public class QueryAttrsProfileAssignmentCmd extends QueryAttrsCmd {


	// ------------------------------- methods ---------------------------------
	// validates whether the arguments provided to the command are valid

	public void validateAttr(String attrNameFull, AttrDef attribute, Object admObjAttrValue) throws AttrException {
		
		// The inherited checks run first, so their failures are reported before the object-type
		// check below.
		super.validateAttr(attrNameFull, attribute, admObjAttrValue);
		// check query type
		if( attrNameFull.equals("-CmdArguments.AdmObject") ) {
			// A null object passes this check; any other value that is not a ProfileAssignment is
			// rejected with an AttrException.
			if (admObjAttrValue != null && !(admObjAttrValue instanceof ProfileAssignment)) { 
				throw new solsario.adm.framework.AttrException("Error: Object type is not supported!",
																	attribute, admObjAttrValue);
			}
		}
	}


	// =========================================================================
	// ----------------------------- constructors ------------------------------

	public QueryAttrsProfileAssignmentCmd() throws AttrException {
		// call super constructor
		super();

	}


	protected List internalPreExecute(AdmObject admObj, Filter filterObj, List attrNames, boolean removeAttrs) 
																throws DBIOException, DimBaseException, AdmException {
		// call default implementation first
		attrNames = super.internalPreExecute(admObj, filterObj, attrNames, removeAttrs);

		// The removal edits the list returned by the inherited step, and that same list is what
		// this method returns.
		if( removeAttrs ) {
			// reset these (profile_assign_type will be done later)
			attrNames.remove("-AdmAttrNames.profile_assign_username");
			attrNames.remove("-AdmAttrNames.profile_assign_profile");
		}


		return attrNames;
	}

	
	protected List internalPostExecute(AdmObject admObj, Filter filter, List attrNames) 
																throws DBIOException, DimBaseException, AdmException {
		// Copying keeps the caller's list unchanged while names are removed below.
		List attrNamesNew = new Vector(attrNames);
		
		if (attrNamesNew.contains("-AdmAttrNames.profile_assign_type") ) {
			attrNamesNew.remove("-AdmAttrNames.profile_assign_type");

			//Build and execute sql statement
			String profile = (String) AdmCmd.getAttributeValue(admObj, "-AdmAttrNames.profile_assign_profile");
			// Both query inputs are read from the object's own attributes, so the profile and user
			// or group name must already be set when this runs.
			String userGroup = (String) AdmCmd.getAttributeValue(admObj, "-AdmAttrNames.profile_assign_username");
			StringBuffer sb = new StringBuffer();
			sb.append("SELECT pa.assign_type ");
			sb.append("FROM profile_assignments pa, profile_catalogue pc ");
			sb.append("WHERE (pa.profile_uid = pc.obj_uid and pc.obj_id=:I1) ");
			// The second input is matched against user names and group names alike, so an
			// assignment to a user or to a group with that name is found.
			sb.append("AND (pa.assign_uid IN (SELECT up.user_uid FROM users_profile up WHERE up.user_name=:I2) ");
			sb.append("OR pa.assign_uid IN (SELECT gc.group_uid FROM group_catalogue gc WHERE gc.group_name=:I2))");
		
			DBIO query = new DBIO(sb.toString());
			query.bindInput(profile);
			query.bindInput(userGroup);
			query.readStart();
		
			// Each row overwrites the attribute, so with several rows the last one wins, and with
			// no rows the attribute stays unset.
			while( query.read() )
			{
				long assignType = query.getLong(1);
				admObj.setAttrValue("-AdmAttrNames.profile_assign_type", new Long(assignType));
			}
		}
		
		// The type name was removed from the copy above, so the inherited step does not try to
		// handle it again.
		return super.internalPostExecute(admObj, filter, attrNamesNew);
	}

}
