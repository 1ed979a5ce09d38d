/*
 * Replaces a profile definition's description, its view list and its operation list in one
 * transaction callback. internalPreExecute collects the three handled attribute names through
 * updateAttrSet. When any of them is present, updateProfileDefAttrs reads all three values, checks
 * the ADMIN_UI_PROFILES privilege and requires a description. It then runs numbered statements
 * through a single DBIO context in this order: the description update, the clearing and
 * reinsertion of views, then the same for operations. Both lists are fully replaced instead of
 * merged.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import solsario.adm.dimensions.cmds.CmdUtils;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.objects.ProfileDefinition;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.objects.core.AdmUidObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.server.dbio.DBIOTransactionManager;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;

/**
 * UpdateAttrsProfileDefCmd class which updates the profile definition description,
 * views and operations
 */
public class UpdateAttrsProfileDefCmd extends UpdateAttrsCmd {

	public UpdateAttrsProfileDefCmd() throws AttrException {
	}

	public void validateAttr(String attrName, AttrDef def, Object value) throws AttrException {
		super.validateAttr(attrName, def, value);
		if (attrName.equals("-CmdArguments.AdmObject") && !(value instanceof ProfileDefinition))
			throw new AttrException("Error: Object type is not supported!" , def, value);	
	}


	protected List internalPreExecute(AdmObject admObj, List attrNames_orig) throws DBIOException, DimBaseException, AdmException {
		List attrNames = new ArrayList(attrNames_orig);
		// A null or empty set after the three calls means none of the handled attributes was
		// requested, and nothing is written.
		Set attrSet = null;

		attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.profiledef_desc");
		attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.profile_views");
		attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.profile_operations");

		if (attrSet != null && !attrSet.isEmpty())
			updateProfileDefAttrs(admObj, attrSet);
		return attrNames;
	}

	private void updateProfileDefAttrs(AdmObject admObj, Set attrSet) throws DBIOException, DimBaseException, AdmException {
		// All three values are read even if only one was requested, so the transaction below
		// always rewrites all three.
		final String description = (String) getAttrValue(admObj, "-AdmAttrNames.profiledef_desc", attrSet);
		final List profileViews = (List) getAttrValue(admObj, "-AdmAttrNames.profile_views", attrSet);
		final List profileOperations = (List) getAttrValue(admObj, "-AdmAttrNames.profile_operations", attrSet);
		final long profileUid = ((AdmUidObject) admObj).getUid();

		if (!CmdUtils.hasCurrUserAdminPrivilege("ADMIN_UI_PROFILES"))
			throw new DimNoPrivilegeException("ADMIN_UI_PROFILES");

		// A description is required even when only views or operations were requested.
		if (description == null) 
			throw new DimInvalidAttributeException("Must specify profile attributes to be updated.");
		
		DBIOTransactionManager trnMgr = new DBIOTransactionManager();
		// Every write goes through this one callback, so all of them share the same dbCtx supplied
		// by the transaction manager.
		trnMgr.execute(
			new DBIOTransactionManager.DBIOTransaction(){ 
				public void execute(DBIO dbCtx) throws AdmException {
					// update the description
					dbCtx.resetMessage(1705);
					dbCtx.bindInput(profileUid);
					// The description is bound with an explicit String type.
					dbCtx.bindInput(description, String.class);
					dbCtx.write(65536);

					// clear the existing views, then insert the given ones
					dbCtx.resetMessage(1695);
					dbCtx.bindInput(profileUid);
					dbCtx.write(65536);

					// A null view list leaves the profile with no views, because the clear
					// statement above has already run.
					if (profileViews != null) {
						for (int i = 0; i < profileViews.size(); i++) {
							Object aObj = profileViews.get(i); 
							// Only non-null String or AdmUid entries are inserted, and the empty
							// string is skipped. For example, ["A", "", null, 5] inserts only "A".
							// An AdmUid is stored through its toString form.
							if (aObj != null && (aObj instanceof String || aObj instanceof AdmUid) && !"".equals(aObj)) {
								String attrName = aObj.toString();
								dbCtx.resetMessage(1675);
								dbCtx.bindInput(profileUid);
								dbCtx.bindInput(attrName);
								dbCtx.write(65536);
							}
						}
					}

					// clear the existing operations, then insert the given ones
					dbCtx.resetMessage(1696);
					dbCtx.bindInput(profileUid);
					dbCtx.write(65536);

					// As with views, a null operation list leaves the profile with no operations
					// once the clear has run.
					if (profileOperations != null) {
						for (int i = 0; i < profileOperations.size(); i++) {
							Object aObj = profileOperations.get(i); 
							// Uses the same filter as for views: null, empty-string and
							// non-String, non-AdmUid entries are skipped.
							if (aObj != null && (aObj instanceof String || aObj instanceof AdmUid) && !"".equals(aObj)) {
								String opName = aObj.toString();
								dbCtx.resetMessage(1690);
								dbCtx.bindInput(profileUid);
								dbCtx.bindInput(opName);
								dbCtx.write(65536);
							}
						}
					}
			}
		}); // end of the trnMgr
	}
	//############ generated ####################
	static Class stringClass;

	/**
	 * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so callers need no try
	 * block.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className); 
		} 
		catch(ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
