/*
 * Updates a master item replication configuration's description, project, enabled flag and offline
 * flag. validateAttr rejects any object that is not a ReplItemMasterConfig. internalPreExecute
 * checks the ADMIN_REPL privilege and collects which of the four attributes were requested, then
 * hands them to executeUpdate. executeUpdate reads the new values and confirms that the config and
 * any named project exist and that the config belongs to the current site. It then writes the
 * description, the attribute columns and an update stamp inside one DBIOTransaction. The static
 * Class fields are filled lazily through loadClass and shared by all instances.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.cmds.CmdUtils;
import solsario.adm.dimensions.cmds.helper.DoesExistHelper;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.exception.DimLockedException;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.exception.DimNotExistsException;
import solsario.adm.dimensions.objects.ReplItemMasterConfig;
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

/**
 *  <p>Updates a {@link ReplItemMasterConfig} object.  This program can update
 *  the following attributes:</p>
 *  <ul>
 *  <li><i>-CmdArguments.AdmObject</i> - the ReplItemMasterConfig to be updated.</li>
 *  <li><i>-AdmAttrNames.description</i> - a description of the config.</li>
 *  <li><i>-AdmAttrNames.REPL_WORKSET_ID</i> - the project of the config.</li>
 *  <li><i>-AdmAttrNames.REPL_IS_ENABLED</i> - whether the config is enabled
 *  or not.</li>
 *  <li><i>-AdmAttrNames.REPL_IS_OFFLINE</i> - whether the config is offline
 *  or not.</li>
 *  </ul>        
 *   @see ReplItemMasterConfig 
 */
public class UpdateAttrsReplItemMasterConfigCmd extends UpdateAttrsCmd {

	/**
	 * Lazily loaded Class objects: null means not yet loaded, and each is set by loadClass on
	 * first use and reused afterwards.
	 */
	static private Class userClass = null;
	static private Class worksetClass = null;
	static private Class stringClass = null;
	static private Class netBaseDatabaseClass = null;

	/** Default constructor */
	public UpdateAttrsReplItemMasterConfigCmd() throws AttrException {
		super();
	}

	/** @see UpdateAttrsCmd#validateAttr */
	public void validateAttr(String attrName, AttrDef attrDef, Object attrValue)
		throws AttrException {
		// The superclass checks run first; the extra type check applies only to the object
		// argument.
		super.validateAttr(attrName, attrDef, attrValue);

		if (attrName.equals("-CmdArguments.AdmObject"))
		{
			/* check for supported object types */
			if (!(attrValue instanceof ReplItemMasterConfig))
			{
				throw new AttrException(
					"Object type is not supported!",
					attrDef,
					attrValue);
			}
		}
	}

	/**
	 * @see UpdateAttrsCmd#internalPreExecute
	 */
	protected List internalPreExecute(
		AdmObject admObj,
		List origAttrNames)
		throws DBIOException, DimBaseException, AdmException {
		// The privilege check comes before any attribute is read, so a user without ADMIN_REPL
		// gets DimNoPrivilegeException and nothing is written.
		if (!CmdUtils.hasCurrUserAdminPrivilege("ADMIN_REPL"))
			throw new DimNoPrivilegeException("ADMIN_REPL");

		// The copy is what updateAttrSet works on and what is returned, so origAttrNames stays as
		// the caller passed it.
		List attrNames = new ArrayList(origAttrNames);

		/* collect the attributes updated by this command */

		Set attrSet = null;
		// The set returned by each call is passed into the next, starting from null.
		attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.description");
		attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.REPL_WORKSET_ID");
		attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.REPL_IS_ENABLED");
		attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.REPL_IS_OFFLINE");

		// A null or empty set skips executeUpdate, so no lookups or database writes happen.
		if (attrSet != null && !attrSet.isEmpty())
        	executeUpdate(admObj, attrSet);

		return attrNames;
	}

	private void executeUpdate(final AdmObject admObj, final Set attrSet)
	throws DBIOException, DimBaseException, AdmException
	{
		final long configUid = ((AdmUidObject)admObj).getUid();

        // Index 0 of the returned values is taken as the config id used in the existence check and
        // error messages.
        List attrs = 
            AdmHelperCmd.getAttributeValues(admObj, 
                                            Arrays.asList(new Object[] { "-AdmAttrNames.id", "-AdmAttrNames.REPL_BASEDB_UID" }));
        String configId = (String)attrs.get(0);

		// The description is adjusted to DM_L_DESCRIPTION; a null from getAttrValue for any of
		// these four values leaves that field out of the writes below.
		final String description =
			StringUtils.adjustValue(
				(String) getAttrValue(admObj, "-AdmAttrNames.description", attrSet),
				AdmDmLengths.DM_L_DESCRIPTION,
				false);
		final String worksetSpec =
			StringUtils.adjustValue(
				(String) getAttrValue(admObj, "-AdmAttrNames.REPL_WORKSET_ID", attrSet),
				143);
		final Boolean isEnabled =
			(Boolean) getAttrValue(admObj, "-AdmAttrNames.REPL_IS_ENABLED", attrSet);
		final Boolean isOffline =
			(Boolean) getAttrValue(admObj, "-AdmAttrNames.REPL_IS_OFFLINE", attrSet);

		/* 56 is the master item replication config class */
		if (!DoesExistHelper.masterReplConfigExists(
			configId,
			56))
			throw new DimNotExistsException(
				"Master item replication configuration " + configId + " does not exist.");

		// getWorksetObj returns null for a null spec, so only a spec that was given but could not
		// be resolved is an error.
		final AdmObject worksetObj = getWorksetObj(worksetSpec);
		if (worksetSpec != null && worksetObj == null)
			throw new DimNotExistsException(
				"Project " + worksetSpec + " does not exist.");

        /* can't update remote configs */
        final AdmObject thisSite =
			AdmCmd.getCurRootObj(netBaseDatabaseClass != null ? netBaseDatabaseClass : 
                                 (netBaseDatabaseClass = loadClass("solsario.adm.dimensions.objects.NetBaseDatabase")));
        // The current site's uid is the owner that isLocalReplConfig compares against.
        final long thisSiteUid = ((AdmUidObject)thisSite).getUid();

        /* only configs owned by this site are updatable */
        if (!isLocalReplConfig(
			null,
			configUid,
			56,
			thisSiteUid))
			throw new DimLockedException(
				"Remote master item replication configuration "
					+ configId
					+ " is not updatable.");

		if (description == null
			&& worksetSpec == null
			&& isEnabled == null
			&& isOffline == null
			&& !attrSet.isEmpty())
		{
			throw new DimInvalidAttributeException("Must specify replication configuration attributes to be updated");
		}

		// The description write, attribute write and update stamp all run inside the single
		// DBIOTransaction passed to the manager.
		new DBIOTransactionManager()
			.execute(new DBIOTransactionManager.DBIOTransaction()
		{
			public void execute(DBIO dbCtx)
				throws Exception
			{
				// bDirty records whether any statement ran, so the update stamp is written only
				// when something changed.
				boolean bDirty = false;

				/* update description if set */
				if (description != null)
				{
					dbCtx.resetSQL(
						"UPDATE sysobj_catalogue SET description=:I2 WHERE obj_uid=:I1");
					// configUid is bound first and description second, matching the marker numbers
					// :I1 and :I2 rather than their order in the SQL text.
					dbCtx.bindInput(configUid);
					dbCtx.bindInput(description, stringClass != null ? stringClass :
                                    (stringClass = loadClass("java.lang.String")));
					dbCtx.write(65536);
					dbCtx.close(131072);

					bDirty = true;
				}

				/* update SysObjAttributes */
				if (worksetObj != null
					|| isEnabled != null
					|| isOffline != null)
				{
					/* first build up UPDATE query */
					StringBuffer buf = new StringBuffer(512);
					buf.append("UPDATE sysobj_attributes SET ");

					// Only non-null values become columns: for example, a null project with
					// isEnabled TRUE and isOffline FALSE gives "UPDATE sysobj_attributes SET
					// attr_3=:I2,attr_13=:I3 WHERE obj_uid = :I4".
					boolean bAddComma = false;
					bAddComma =
						updateSQL(worksetObj, buf, bAddComma, "attr_2", ":I1");
					bAddComma =
						updateSQL(isEnabled, buf, bAddComma, "attr_3", ":I2");
					bAddComma =
						updateSQL(isOffline, buf, bAddComma, "attr_13", ":I3");
					buf.append(" WHERE obj_uid = :I4");
					String queryStr = buf.toString();

					/* now bind values */

					dbCtx.resetSQL(queryStr);
					// All four inputs are bound every time, even when a marker was left out of the
					// SQL. Absent values are bound as null or false.
					dbCtx.bindInput(worksetObj != null ? worksetObj.getAdmSpec().getSpec() : null, stringClass != null ? stringClass :
                                    (stringClass = loadClass("java.lang.String")));
					dbCtx.bindInput(
						isEnabled != null ? isEnabled.booleanValue() : false);
					dbCtx.bindInput(
						isOffline != null ? isOffline.booleanValue() : false);
					dbCtx.bindInput(configUid);

					dbCtx.write(65536);
					dbCtx.close(131072);

					bDirty = true;
				}

				/* Identify the current user as having made the changes. */
				if (bDirty)
				{
					// Stamps the row with the database date and the id of the current User root
					// object.
					dbCtx.resetSQL("UPDATE sysobj_catalogue SET update_date=SYSDATE, user_name=:I2 WHERE obj_uid=:I1");
					dbCtx.bindInput(configUid);
					dbCtx.bindInput(AdmCmd.getCurRootObj(userClass != null ? userClass : 
                                    (userClass = loadClass("solsario.adm.dimensions.objects.User"))).getId());
					dbCtx.write(65536);
					dbCtx.close(131072);
				}
			}
		});
	}

	private AdmObject getWorksetObj(String worksetSpec) throws AdmException
	{
		// A null spec returns null with no lookup.
		if (worksetSpec == null)
			return null;
		AdmObject worksetObj =
			AdmHelperCmd.getObject(
				AdmHelperCmd.newAdmBaseId(
					worksetSpec,
					worksetClass != null ? worksetClass : 
                    (worksetClass = loadClass("solsario.adm.dimensions.objects.WorkSet"))));
		// getUid serves as an existence probe: any exception is logged and the project is treated
		// as not found.
		try
		{
			((AdmUidObject) worksetObj).getUid();
		}
		catch (Exception e)
		{
			Debug.println(e);
			return null;
		}
		return worksetObj;
	}

	private boolean updateSQL(
		Object columnValue,
		StringBuffer buf,
		boolean bAddComma,
		String column,
		String marker)
	{
		// For example, with bAddComma false and a non-null value, "attr_2=:I1" is appended and
		// true is returned, so the next column is preceded by ','.
		if (columnValue != null)
		{
			if (bAddComma)
				buf.append(',');
			buf.append(column);
			buf.append('=');
			buf.append(marker);
			bAddComma = true;
		}
		return bAddComma;
	}

	private boolean isLocalReplConfig(
		DBIO dbCtx,
		long configUid,
		int replClass,
		long siteUid)
		throws AdmException
	{
		// With a caller's DBIO, message 1498 is loaded into it and closed with the given flag.
		// Otherwise a new DBIO is created for the same message and closed here. Either way, the
		// result of read is returned as ownership.
		if (dbCtx != null)
		{
			dbCtx.resetMessage(1498);

			dbCtx.bindInput(configUid);
			dbCtx.bindInput(replClass);
			dbCtx.bindInput(siteUid);
			dbCtx.readStart();
			boolean isOwned = dbCtx.read(512);
			dbCtx.close(131072);
			return isOwned;
		}
		else
		{
			dbCtx = new DBIO(1498);

			dbCtx.bindInput(configUid);
			dbCtx.bindInput(replClass);
			dbCtx.bindInput(siteUid);
			dbCtx.readStart();
			boolean isOwned = dbCtx.read();
			dbCtx.close();
			return isOwned;
		}
	}

    /** Loads a class by name, rethrowing a missing class as NoClassDefFoundError. */
    static Class loadClass(String className) {
        try {
            // Wrapping ClassNotFoundException in the unchecked NoClassDefFoundError lets the lazy
            // field initializers call this inside expressions without a try block.
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
    
}
