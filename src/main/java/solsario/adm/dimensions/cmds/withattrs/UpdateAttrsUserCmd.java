package solsario.adm.dimensions.cmds.withattrs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import solsario.adm.dimensions.cmds.CmdUtils;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseCmdException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.objects.User;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUidObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.server.dbio.DBIOTransactionManager;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;

/**
 * Class is handling updating the user object attributes.
 */
public class UpdateAttrsUserCmd extends UpdateAttrsCmd {

	/**
	 * Constructor
	 */
	public UpdateAttrsUserCmd() throws AttrException {
		super();
	}

	public void validateAttr(String name, AttrDef attrDef, Object attrValue) throws AttrException
	{
		super.validateAttr(name, attrDef, attrValue);

		if((name.equals("-CmdArguments.AdmObject")) && (!(attrValue instanceof User)))
		{
			throw new AttrException("Error: Object type is not supported!", attrDef, attrValue);
		}
	}

	/**
	 * Method is executing a command.
	 * Requires the user admin privilege unless only the user preferences are updated.
	 *
	 * @throws DBIOException Exception is thrown if a database exception is occurred.
	 * @throws DimBaseCmdException Exception is thrown if a logical error is occurred.
	 */
	public Object execute() throws DBIOException, DimBaseException, AdmException
	{
		// Get list of attribute names (a single name is a list of one)
		Object names = this.getAttrValue("-CmdArguments.attributeNames");
		List l = (names instanceof String) ? Collections.singletonList(names) : (List) names;

		// If the size of attributes is more than one or
		// modifying other attributes other than the user preferences then
		// check the admin privilege
		if(!(l != null && l.size() == 1 && "-AdmAttrnames.user_prefs".equals(l.get(0)))
			 && !CmdUtils.hasCurrUserAdminPrivilege("ADMIN_USERMAN"))
		{
			throw new DimNoPrivilegeException("ADMIN_USERMAN");
		}

		return super.execute();
	}

	/**
	 * Method is overriding basic update command implementation in a way that it additionally
	 * writes the user specific attributes, returning the remaining attribute names.
	 *
	 * @throws DBIOException Exception is thrown if a database exception is occurred.
	 * @throws DimBaseCmdException Exception is thrown if a logical error is occurred.
	 */
	protected List internalPreExecute(AdmObject admObj, List attrNames) throws DBIOException, DimBaseException, AdmException {

		// Copy attribute names into a new list so that we can check for
		// the user attributes and handle them as necessary.
		List actualAttrs = new ArrayList(attrNames);

		// Check if user attributes need to be saved
		Set userAttrNamesSet = null;
		userAttrNamesSet = updateAttrSet(userAttrNamesSet, actualAttrs, "-AdmAttrNames.email");
		userAttrNamesSet = updateAttrSet(userAttrNamesSet, actualAttrs, "-AdmAttrNames.user_dept");
		userAttrNamesSet = updateAttrSet(userAttrNamesSet, actualAttrs, "-AdmAttrNames.user_full_name");
		userAttrNamesSet = updateAttrSet(userAttrNamesSet, actualAttrs, "-AdmAttrNames.user_group_id");
		userAttrNamesSet = updateAttrSet(userAttrNamesSet, actualAttrs, "-AdmAttrNames.user_site");
		userAttrNamesSet = updateAttrSet(userAttrNamesSet, actualAttrs, "-AdmAttrNames.user_phone");
		userAttrNamesSet = updateAttrSet(userAttrNamesSet, actualAttrs, "-AdmAttrnames.password_save");
		userAttrNamesSet = updateAttrSet(userAttrNamesSet, actualAttrs, "-AdmAttrnames.user_prefs");

		// Update the user specific attributes and set them.
		if (userAttrNamesSet != null && !userAttrNamesSet.isEmpty()) {
			this.updateUserAttrs(admObj, userAttrNamesSet);
		}

		return actualAttrs;
	}

	/**
	 * Updates the user profile, password saving and preference attributes.
	 */
	private void updateUserAttrs(AdmObject admObj, Set userAttrsSet) throws DBIOException, DimBaseException, AdmException
	{
		String email = (String)getAttrValue(admObj, "-AdmAttrNames.email", userAttrsSet);
		String dept = (String)getAttrValue(admObj, "-AdmAttrNames.user_dept", userAttrsSet);
		String user = (String)getAttrValue(admObj, "-AdmAttrNames.user_full_name", userAttrsSet);
		String group = (String)getAttrValue(admObj, "-AdmAttrNames.user_group_id", userAttrsSet);
		String site = (String)getAttrValue(admObj, "-AdmAttrNames.user_site", userAttrsSet);
		String phone = (String)getAttrValue(admObj, "-AdmAttrNames.user_phone", userAttrsSet);
		Boolean bPasswordSave = (Boolean)getAttrValue(admObj, "-AdmAttrnames.password_save", userAttrsSet);
		Map userPrefs = (Map)getAttrValue(admObj, "-AdmAttrnames.user_prefs", userAttrsSet);

		// No attribute values given
		if(email == null
		   && dept == null
		   && user == null
		   && group == null
		   && site == null
		   && phone == null
		   && bPasswordSave == null
			 && userPrefs == null) {
			if(userAttrsSet.isEmpty() == false) {
			  throw new DimInvalidAttributeException("Must specify user attributes to be updated");
			} else {
			  return;
			}
		}

		// Build the users_profile update statement
		StringBuffer buf = new StringBuffer();
		buf.append("UPDATE users_profile SET ");

		boolean addComma = false;

		if(email != null) {
			buf.append(" email_addr = :I2");
			addComma = true;
		}

		if(dept != null) {
			if(addComma == true) {
				buf.append(',');
			}
			buf.append(" dept = :I3");
			addComma = true;
		}

		if(user != null) {
			if(addComma == true) {
				buf.append(',');
			}
			buf.append(" full_user_name = :I4");
			addComma = true;
		}

		if(group != null) {
			if(addComma == true) {
				buf.append(',');
			}
			buf.append(" group_id = :I5");
			addComma = true;
		}

		if(site != null) {
			if(addComma == true) {
				buf.append(',');
			}
			buf.append(" site = :I6");
			addComma = true;
		}

		if(phone != null) {
			if(addComma == true) {
				buf.append(',');
			}
			buf.append(" phone = :I7");
			addComma = true;
		}

		if(!addComma && (bPasswordSave == null) && (userPrefs == null))
		{
			return;
		}

		buf.append(" WHERE user_uid=:I1");
		String queryStr = buf.toString();
		// Prepare the query
		DBIO query = null;
		boolean doCommit = true;
		try {

			if (userPrefs != null) {
				setUserPrefs(admObj, userPrefs);
			}
			if (addComma || bPasswordSave != null) {
				query = new DBIO(false);

				// Update the users_profile table
				if (addComma) {
					query.resetSQL(queryStr);

					// Get the user id
					long uid = ((AdmUidObject)admObj).getAdmUid().getUid();
					query.bindInput(uid);

					query.bindInput(email==null?"":email);
					query.bindInput(dept==null?"":dept);
					query.bindInput(user==null?"":user);
					query.bindInput(group==null?"":group);
					query.bindInput(site==null?"":site);
					query.bindInput(phone==null?"":phone);
					int count = query.write(65536);

					if(count == 0) {
						throw new DimBaseCmdException("Error: Failed to update user attributes");
					}
				}

				doSysobjTables(query, admObj, bPasswordSave);
			}

		} catch (AdmException e) {
			if(query != null)
			{
			  try {
			    query.rollback();
			  } catch (AdmException ie) {
  			  Debug.println(ie);
  		  }
			  doCommit = false;
			}
			Debug.println(e);
			throw e;
		} finally {
			if(query != null && doCommit) {
			  try {
			    query.commit();
				} catch(AdmException e) {
			    Debug.println(e);
			    throw new DimBaseCmdException(e.toString());
			  }
			}
		}
	}

	private void doSysobjTables(DBIO query, AdmObject admObj, Boolean bPasswordSave) throws AdmException {
		long uid = ((AdmUidObject)admObj).getAdmUid().getUid();
		String id = admObj.getId();

		query.resetMessage(1391);
		query.bindInput(uid);
		query.bindInput(id);
		query.write(65536);
		query.close(131072);

		query.resetMessage(1392);
		query.bindInput(uid);
		query.write(65536);
		query.close(131072);

		// See if save password is applicable
		if(bPasswordSave == null) {
		  return;
		}

		// Store the save password flag
		query.resetMessage(1393);
		query.bindInput(uid);
		query.bindInput(bPasswordSave ? "Y" : "N");
		query.write(65536);
		query.close(131072);

		// Extra update when save password is enabled
		if(bPasswordSave == true) {

			query.resetMessage(1394);
			query.bindInput(uid);
			query.write(65536);
			query.close(131072);
		}
	}

	private void setUserPrefs(final AdmObject admObj, final Map userPrefs)
		throws AdmException
	{
		final long userUid = ((AdmUidObject)admObj).getAdmUid().getUid();
		final String userName = admObj.getId();

		 DBIOTransactionManager.DBIOTransaction dbioTransaction =
			new DBIOTransactionManager.DBIOTransaction() {
			public void execute(DBIO dbCtx) throws Exception
			{

				if (userPrefs.containsKey("isAdmin"))
				{
					userPrefs.remove("isAdmin");
					setAdminPrefs(dbCtx);
				}
				else
				{

						boolean publishPrefs = false;
						long prefs_uid = -1;

						if (userPrefs.containsKey("publishPrefs")) {
							if (!CmdUtils.hasCurrUserAdminPrivilege("ADMIN_USERMAN")) {
								throw new DimNoPrivilegeException("ADMIN_USERMAN");
							}
							userPrefs.remove("publishPrefs");

							// Look up the published prefs row and pick
							// the statement to write it accordingly
							publishPrefs = true;
							dbCtx.resetMessage(1662);
							dbCtx.bindInput((long) 99);
							dbCtx.readStart();
							if (dbCtx.read()) {
								prefs_uid = dbCtx.getLong(1);
								dbCtx.close(131072);
								dbCtx.resetMessage(1663);
							} else {
								dbCtx.close(131072);
								dbCtx.resetMessage(1661);
							}

							dbCtx.bindInput((long) 99); // Pub prefs obj_uid
							dbCtx.bindInput(userName);
							dbCtx.bindInput(userUid);
							dbCtx.write(65536);
							dbCtx.close(131072); // part of transaction

							if (prefs_uid == -1) {
								dbCtx.resetMessage(1662);
								dbCtx.bindInput((long) 99);
								dbCtx.readStart();
								if (dbCtx.read()) {
									prefs_uid = dbCtx.getLong(1);
								}
								dbCtx.close(131072);
							}
						}

						if(publishPrefs && prefs_uid == -1)
							return;

						dbCtx.resetMessage(1634);
						if (publishPrefs) {
							dbCtx.bindInput(prefs_uid);
						} else {
							dbCtx.bindInput(userUid);
						}
						dbCtx.write(65536);
						dbCtx.close(131072);

						// Now insert the new values
						dbCtx.resetMessage(1633);
						Set entrySet = userPrefs.entrySet();
						Iterator iter = entrySet.iterator();
						Map.Entry keyVal;
						int i = 0;
						while (iter.hasNext()) {
							keyVal = (Map.Entry)iter.next();
							if (publishPrefs) {
								dbCtx.bindInput(prefs_uid);
							} else {
								dbCtx.bindInput(userUid);
							}
							dbCtx.bindInput(i);
							dbCtx.bindInput((String)keyVal.getKey());
							dbCtx.bindInput((String)keyVal.getValue());
							dbCtx.write(65536);
							i++;
						}
						dbCtx.close(131072);
					}
			}

			private void setAdminPrefs(final DBIO dbCtx) throws Exception
			{
				String prefExists =  "SELECT value FROM client_data ";
							prefExists = prefExists + "WHERE obj_uid=:I1 AND name=:I2 AND row_type=0";
				String updatePref =  "UPDATE client_data SET value=:I3 ";
							 updatePref = updatePref + "WHERE obj_uid=:I1 AND name=:I2 AND row_type=0";
				String getMaxSeq  = "SELECT MAX(seq) FROM client_data " ;
							 getMaxSeq  = getMaxSeq  + "WHERE obj_uid=:I1 AND row_type=0"  ;


						Set entrySet = userPrefs.entrySet();
						Iterator iter = entrySet.iterator();
						Map.Entry keyVal;
						int maxSeq = -1;
						while (iter.hasNext()) {
							keyVal  = (Map.Entry)iter.next();
							String key = (String) keyVal.getKey();
							dbCtx.resetSQL(prefExists);
							dbCtx.bindInput(userUid);
							dbCtx.bindInput(key);
							dbCtx.readStart();
							if (dbCtx.read()) {
								dbCtx.close(131072);
								dbCtx.resetSQL(updatePref);
								dbCtx.bindInput(userUid);
								dbCtx.bindInput(key);
								dbCtx.bindInput((String)keyVal.getValue());
								dbCtx.write(65536);
							} else {
								// get next max seq number
								if(maxSeq == -1)
								{
									dbCtx.close(131072);
									dbCtx.resetSQL(getMaxSeq);
									dbCtx.bindInput(userUid);
									dbCtx.readStart();
									if (dbCtx.read())
										maxSeq = dbCtx.getInt(1);
								}
								maxSeq++;
								// Now insert the new values
								dbCtx.close(131072);
								dbCtx.resetMessage(1633);
								dbCtx.bindInput(userUid);
								dbCtx.bindInput(maxSeq);
								dbCtx.bindInput(key);
								dbCtx.bindInput((String)keyVal.getValue());
								dbCtx.write(65536);
							}
							dbCtx.close(131072);
					  }

			}
			};

			try {
				new DBIOTransactionManager().execute(dbioTransaction);
			} catch (Throwable t) {
				throw sneakyThrow(t);
			}

	}

	// Rethrows any throwable without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
