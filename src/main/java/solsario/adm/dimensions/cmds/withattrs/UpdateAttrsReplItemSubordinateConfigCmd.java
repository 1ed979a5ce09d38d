/*
 * Updates a replication subordinate configuration record after checking privilege, ownership and
 * uniqueness. internalPreExecute passes the five replication attribute names through updateAttrSet
 * and hands any it collects to executeUpdate. executeUpdate takes each new value or falls back to
 * the stored one, validates the project spec, and confirms the config exists and belongs to this
 * site. It then checks the target site, project and duplicates, and builds a partial UPDATE of
 * sysobj_attributes. That update and the catalogue stamp run together in one callback passed to
 * DBIOTransactionManager.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.cmds.CmdUtils;
import solsario.adm.dimensions.cmds.helper.DoesExistHelper;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimAlreadyExistsException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.exception.DimLockedException;
import solsario.adm.dimensions.exception.DimMandatoryAttributeException;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.exception.DimNotExistsException;
import solsario.adm.dimensions.objects.NetBaseDatabase;
import solsario.adm.dimensions.objects.ReplItemSubordinateConfig;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUidObject;
import solsario.adm.dimensions.server.core.AdmDmLengths;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.server.dbio.DBIOTransactionManager;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.dimensions.util.StringUtils;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;

public class UpdateAttrsReplItemSubordinateConfigCmd extends UpdateAttrsCmd {
	/**
	 * Creates a new UpdateAttrsReplItemSubordinateConfigCmd object.
	 * 
	 * @throws AttrException
	 */
	public UpdateAttrsReplItemSubordinateConfigCmd() throws AttrException {
		super();
	}

	/**
	 * Beyond the superclass checks, any target that is not a ReplItemSubordinateConfig is
	 * rejected.
	 */
	public void validateAttr(String name, AttrDef attrDef, Object attrValue)
			throws AttrException {
		super.validateAttr(name, attrDef, attrValue);
		if (name.equals("-CmdArguments.AdmObject")
				&& !(attrValue instanceof ReplItemSubordinateConfig))
			throw new AttrException("Error: Object type is not supported!",
					attrDef, attrValue);
	}

	protected List internalPreExecute(AdmObject admObj, List origAttrNames)
			throws DBIOException, DimBaseException, AdmException {
		// The privilege check comes before any attribute handling, so a user without ADMIN_REPL
		// fails even when no replication attribute is given.
		if (!CmdUtils.hasCurrUserAdminPrivilege("ADMIN_REPL"))
			throw new DimNoPrivilegeException("ADMIN_REPL");
		// Works on a copy, so the caller's list is left as passed; the copy, after the
		// updateAttrSet calls, is what gets returned.
		List attrNames = new ArrayList(origAttrNames);
		Set attrSet = null;
		attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.REPL_SITE_ID");
		attrSet = updateAttrSet(attrSet, attrNames,
				"-AdmAttrNames.REPL_WORKSET_ID");
		attrSet = updateAttrSet(attrSet, attrNames,
				"-AdmAttrNames.REPL_IS_ENABLED");
		attrSet = updateAttrSet(attrSet, attrNames,
				"-AdmAttrNames.REPL_IS_REPLICATES_BACK");
		attrSet = updateAttrSet(attrSet, attrNames,
		        "-AdmAttrNames.REPL_IS_OFFLINE");
		// executeUpdate runs only when at least one of the five names ended up in the set.
		if (attrSet != null && !attrSet.isEmpty())
			executeUpdate(admObj, attrSet);
		return attrNames;
	}

	private void executeUpdate(final AdmObject admObj, final Set attrSet)
			throws DBIOException, DimBaseException, AdmException {
		long configUid = ((AdmUidObject) admObj).getUid();
		final String configId = admObj.getId();
		final String revision = (String) AdmHelperCmd.getAttributeValue(admObj,
				"-AdmAttrNames.revision");
		// The site ID goes through adjustValue with DM_L_SITE_ID as its length, and the project
		// spec with 143.
		String subordinateSiteId = StringUtils.adjustValue((String) getAttrValue(
				admObj, "-AdmAttrNames.REPL_SITE_ID", attrSet), AdmDmLengths.DM_L_SITE_ID);
		String worksetSpec = StringUtils.adjustValue(
				(String) getAttrValue(admObj, "-AdmAttrNames.REPL_WORKSET_ID", attrSet),
				143);
		boolean wsSpecGood = false;
		if (worksetSpec != null) {
			// The first colon must have at least one character on each side. "P:X" gives
			// productSep 1 and 1+1 < 3, so it passes; ":X" fails on productSep 0, and "P:" fails
			// because 2 is not less than 2. A null spec skips the check.
			int productSep = worksetSpec.indexOf(':');
			if (productSep > 0 && productSep+1 < worksetSpec.length()) wsSpecGood = true;
			if (!wsSpecGood) throw new DimMandatoryAttributeException(
					"Project name should be in format <product>:<project-id>.");
		}
		final Boolean isEnabled = (Boolean) getAttrValue(admObj,
				"-AdmAttrNames.REPL_IS_ENABLED", attrSet);
		final Boolean isReplicatesBack = (Boolean) getAttrValue(admObj,
				"-AdmAttrNames.REPL_IS_REPLICATES_BACK", attrSet);
		final Boolean isOffline = (Boolean) getAttrValue(admObj,
		        "-AdmAttrNames.REPL_IS_OFFLINE", attrSet);

		/* Check that repl subordinate record objID + classID exists */
		if (!DoesExistHelper.replConfigExists(configId,
				56, revision))
			throw new DimNotExistsException("This subordinate's definition does not exist.");

		AdmObject thisSite = AdmCmd
				.getCurRootObj(netBaseDatabaseClass == null ? (netBaseDatabaseClass = loadClass("solsario.adm.dimensions.objects.NetBaseDatabase"))
						: netBaseDatabaseClass);
		long thisSiteUid = ((AdmUidObject) thisSite).getUid();
		// A null context makes isLocalReplConfig open its own DBIO. A config not tied to this
		// site's UID is refused as locked.
		if (!isLocalReplConfig(null, configUid,
				56, thisSiteUid)) {
			throw new DimLockedException("Remote subordinate replication configuration "
					+ configId + " is not updatable.");
		}

		AdmObject subordinateSiteObj = null;
		if (subordinateSiteId != null) {
			try {
				// getUid on the new object serves as an existence probe: any AdmException is
				// logged and turned into DimNotExistsException for the named site.
				subordinateSiteObj = new NetBaseDatabase(subordinateSiteId);
				((AdmUidObject) subordinateSiteObj).getUid();
			} catch (AdmException ae) {
				Debug.println(ae);
				throw new DimNotExistsException("Subordinate base database "
						+ subordinateSiteId + " does not exist.");
			}
		}
		// Without a new site ID the stored REPL_BASEDB_UID is used, so the local/remote choice and
		// the duplicate checks see an effective site. Likewise, the stored workset ID stands in
		// for tempWorksetSpec when none is given.
		final long subordinateSiteUid = subordinateSiteObj != null ? ((AdmUidObject) subordinateSiteObj)
				.getUid()
				: ((Long) AdmHelperCmd.getAttributeValue(admObj,
						"-AdmAttrNames.REPL_BASEDB_UID")).longValue();
		/* Used for existence check, so that new settings are not rejected */
		final String tempWorksetSpec = worksetSpec != null ? worksetSpec : 
			(String) AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.REPL_WORKSET_ID");
		
		boolean isLocalSubordinate = subordinateSiteUid == thisSiteUid;

		// Throws only when attrSet is non-empty yet every resolved value is null, that is, when
		// the named attributes carried no values.
		if (subordinateSiteId == null && worksetSpec == null && isEnabled == null
				&& isReplicatesBack == null && isOffline == null && !attrSet.isEmpty())
			throw new DimInvalidAttributeException(
					"Must specify replication subordinate attributes to be updated");

		if ((subordinateSiteId != null) || (worksetSpec != null)) {
			// A project must exist only for a local subordinate, and only when a new spec is
			// given.
			if (isLocalSubordinate && worksetSpec != null
					&& getWorksetObj(worksetSpec) == null)
				throw new DimNotExistsException("Project " + worksetSpec
						+ " does not exist.");
			if (isLocalSubordinate) {
				// Local duplicates are matched on site UID plus workset. Using tempWorksetSpec
				// means a change to just one of the two is compared against the full pair.
				if (isLocalSubordinateAlreadyDefined(configUid, configId,
						56,
						subordinateSiteUid, tempWorksetSpec))
					throw new DimAlreadyExistsException(
							"These subordinate site details have already been specified.");
			} else {
				// Remote duplicates are matched on site UID alone and are checked only when a new
				// site ID is given.
				if (subordinateSiteId != null
						&& isRemoteSubordinateAlreadyDefined(configUid, configId,
								56,
								subordinateSiteUid))
					throw new DimAlreadyExistsException(
							"These subordinate site details have already been specified.");
			}
		}

		// All ok, now execute update
		new DBIOTransactionManager().execute(new DBIOTransactionManager.DBIOTransaction() {
			public void execute(DBIO dbCtx) throws AdmException {
				String queryStr;
				boolean bAddComma = false;
				boolean bDirty = false;

				// When every value is null, no statement runs, bDirty stays false and the
				// catalogue is not touched.
				if (subordinateSiteId != null || worksetSpec != null
						|| isEnabled != null || isReplicatesBack != null
						|| isOffline != null) {
					StringBuffer buf = new StringBuffer(512);

					buf.append("UPDATE sysobj_attributes SET ");
					// Each updateSQL call adds its column only for a non-null value; the site ID
					// controls both attr_1 and attr_6.
					bAddComma = updateSQL(subordinateSiteId, buf, bAddComma,
							"attr_1", ":I1");
					bAddComma = updateSQL(worksetSpec, buf, bAddComma, "attr_2",
							":I2");
					bAddComma = updateSQL(isEnabled, buf, bAddComma, "attr_3",
							":I3");

					bAddComma = updateSQL(isReplicatesBack, buf, bAddComma,
							"attr_5", ":I4");

					bAddComma = updateSQL(subordinateSiteId, buf, bAddComma,
					        "attr_6", ":I5");
					
					bAddComma = updateSQL(isOffline, buf, bAddComma,
					        "attr_13", ":I6");
					
					
					// Values are then bound in marker order :I1 to :I7: effective site UID,
					// workset spec, the two flags, site ID, offline flag and finally configUid for
					// the WHERE clause. Absent values are replaced by "" or false.
					buf.append(" WHERE obj_uid = :I7");
					queryStr = buf.toString();
					dbCtx.resetSQL(queryStr);
					dbCtx.bindInput(subordinateSiteUid);
					dbCtx.bindInput(worksetSpec != null ? worksetSpec : "");
					dbCtx.bindInput(isEnabled != null ? isEnabled.booleanValue()
							: false);
					dbCtx
							.bindInput(isReplicatesBack != null ? isReplicatesBack
									.booleanValue()
									: false);
					dbCtx.bindInput(subordinateSiteId != null ? subordinateSiteId
							: "");
					dbCtx
							.bindInput(isOffline != null ? isOffline
									.booleanValue() : false);
	
					dbCtx.bindInput(configUid);
					dbCtx.write(65536);
					dbCtx.close(131072);
					bDirty = true;
				}

				// The catalogue row's update_date and user_name are set only after the attribute
				// row was written in the same callback.
				if (bDirty) {
					queryStr = "UPDATE sysobj_catalogue SET update_date=SYSDATE, user_name=:I2 WHERE obj_uid=:I1";
					dbCtx.resetSQL(queryStr);
					dbCtx.bindInput(configUid);
					dbCtx.bindInput(AdmCmd.getCurRootObj(
							UpdateAttrsReplItemSubordinateConfigCmd.userClass == null ? (UpdateAttrsReplItemSubordinateConfigCmd.userClass = loadClass("solsario.adm.dimensions.objects.User"))
									: UpdateAttrsReplItemSubordinateConfigCmd.userClass).getId());
					dbCtx.write(65536);
					dbCtx.close(131072);
				}
			}
		});
	}

	// Resolves the workset; returns null if it cannot be resolved.
	private AdmObject getWorksetObj(String worksetSpec) throws AdmException {
		if (worksetSpec == null) return null;
		AdmObject worksetObj = AdmHelperCmd.getObject(AdmHelperCmd.newAdmBaseId(
				worksetSpec, workSetClass == null ? (workSetClass = loadClass("solsario.adm.dimensions.objects.WorkSet"))
						: workSetClass));
		// getUid is the existence test. A failure is logged and reported as null, which
		// executeUpdate turns into DimNotExistsException.
		try {
			((AdmUidObject) worksetObj).getUid();
			return worksetObj;
		} catch (AdmException ae) {
			Debug.println(ae);
			return null;
		}
	}

	/**
	 * Appends "column=marker", preceded by a comma when an earlier column was added, and returns
	 * the comma flag for the next call. With only workset and isEnabled non-null, the clause reads
	 * "attr_2=:I2,attr_3=:I3".
	 */
	private boolean updateSQL(Object columnValue, StringBuffer buf,
			boolean bAddComma, String column, String marker) {
		if (columnValue != null) {
			if (bAddComma)
				buf.append(',');
			buf.append(column);
			buf.append('=');
			buf.append(marker);
			bAddComma = true;
		}
		return bAddComma;
	}

	/**
	 * Returns whether query 1498, given the config UID, class and site UID, yields a row. A
	 * supplied context is reused through resetMessage; otherwise a fresh DBIO is opened and closed
	 * here.
	 */
	private boolean isLocalReplConfig(DBIO dbCtx, long configUid, int replClass,
			long siteUid) throws AdmException {
		if (dbCtx != null) {
			dbCtx.resetMessage(1498);
			dbCtx.bindInput(configUid);
			dbCtx.bindInput(replClass);
			dbCtx.bindInput(siteUid);
			dbCtx.readStart();
			boolean isOwned = dbCtx.read(512);
			dbCtx.close(131072);
			return isOwned;
		}
		dbCtx = new DBIO(1498);
		dbCtx.bindInput(configUid);
		dbCtx.bindInput(replClass);
		dbCtx.bindInput(siteUid);
		dbCtx.readStart();
		boolean isOwned = dbCtx.read();
		dbCtx.close();
		return isOwned;
	}

	/**
	 * True when query 1571 returns a row for this config ID, class and base database UID; this
	 * config's own UID is bound as the last input.
	 */
	private boolean isRemoteSubordinateAlreadyDefined(long thisConfigUid,
			String configId, int repClass, long baseDbUid) throws AdmException {
		// checking that new def doesn't exist already
		boolean defined;
		DBIO dbCtx = new DBIO(1571);
		dbCtx.bindInput(configId);
		dbCtx.bindInput(repClass);
		dbCtx.bindInput(baseDbUid);
		dbCtx.bindInput(thisConfigUid);
		dbCtx.readStart();
		defined = dbCtx.read();
		dbCtx.close();
		return defined;
	}

	/**
	 * Works like the remote check but through query 1570, binding the workset ID before this
	 * config's UID.
	 */
	private boolean isLocalSubordinateAlreadyDefined(long thisConfigUid,
			String configId, int repClass, long baseDbUid, String worksetId)
			throws AdmException {
		// checking that new def doesn't exist already
		boolean defined;
		DBIO dbCtx = new DBIO(1570);
		dbCtx.bindInput(configId);
		dbCtx.bindInput(repClass);
		dbCtx.bindInput(baseDbUid);
		dbCtx.bindInput(worksetId);
		dbCtx.bindInput(thisConfigUid);
		dbCtx.readStart();
		defined = dbCtx.read();
		dbCtx.close();
		return defined;
	}

    /**
     * Resolves a class by name, rethrowing a missing class as NoClassDefFoundError.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Class caches filled lazily by the ternaries at each use site; each stays null until first
     * needed.
     */
    static Class netBaseDatabaseClass;
    static Class userClass;
    static Class workSetClass;
}
