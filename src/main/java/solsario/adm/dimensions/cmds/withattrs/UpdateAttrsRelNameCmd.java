/*
 * Renames a relationship name and/or changes its description. internalPreExecute first requires
 * the ADMIN_ITEMRELSMAN privilege and then collects the two handled attributes. executeUpdate
 * normalises the values and rejects a name already used by another relationship. It then runs
 * updateRelNameAttrs on an explicit-transaction DBIO, rolling back on failure and otherwise
 * committing in the finally block. When the name was requested, it refreshes the object by running
 * a WithAttrs.Query command. updateSQL assembles the SET clause so that only the supplied columns
 * appear.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.CmdUtils;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimAlreadyExistsException;
import solsario.adm.dimensions.exception.DimBaseCmdException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.objects.RelationshipName;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUidObject;
import solsario.adm.dimensions.server.core.AdmDmLengths;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmException;
import solsario.adm.exception.AdmObjectException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.Cmd;

public class UpdateAttrsRelNameCmd extends UpdateAttrsCmd
{
    public UpdateAttrsRelNameCmd() throws AttrException { }

	public void validateAttr(String attrName, AttrDef def, Object value) throws AttrException {
		super.validateAttr(attrName, def, value);
		if (attrName.equals("-CmdArguments.AdmObject") && !(value instanceof RelationshipName))
			throw new AttrException("Error: Object type is not supported!" , def, value);	
	}


    protected List internalPreExecute(AdmObject admObj, List origAttrNames) throws DBIOException,
                                                                          DimBaseException,
                                                                          AdmException
    {
		// The privilege is checked before the attribute names are examined, so a caller without it
		// fails even when nothing would be updated.
		if(!CmdUtils.hasCurrUserAdminPrivilege("ADMIN_ITEMRELSMAN")) {
            throw new DimNoPrivilegeException("ADMIN_ITEMRELSMAN");
		}
		
        ArrayList argList     = new ArrayList(origAttrNames);
        Set       attributesSet = null;

        attributesSet = updateAttrSet(attributesSet, argList, "-AdmAttrNames.description");
        attributesSet = updateAttrSet(attributesSet, argList, "-AdmAttrNames.relname_name");

        if (attributesSet != null && !attributesSet.isEmpty())
        {
            executeUpdate(admObj, attributesSet);
        }

        return argList;
    }

    private void executeUpdate(AdmObject admObj, Set attributesSet) throws DBIOException, DimBaseException, AdmException
    {
        long   relName_uid  = ((AdmUidObject)admObj).getAdmUid().getUid();
        String relName_name = admObj.getId();

        String new_relName_name = (String)getAttrValue(admObj, "-AdmAttrNames.relname_name", attributesSet);
        String description      = (String)getAttrValue(admObj, "-AdmAttrNames.description", attributesSet);

        // executeUpdate is only called with a non-empty set, so this condition reduces to both
        // values being null.
        if (new_relName_name == null && description == null && !attributesSet.isEmpty())
            throw new DimInvalidAttributeException("Must specify relationship name attributes to be updated");

        if (new_relName_name != null)
        {
            // For example, " abc " becomes "ABC". A blank name becomes null and leaves the name
            // unchanged, and a name longer than DM_L_RELNAME is cut to that length.
            new_relName_name = new_relName_name.trim().toUpperCase();
            if (new_relName_name.length() == 0) {
            	new_relName_name = null;
            } else if (new_relName_name.length() > AdmDmLengths.DM_L_RELNAME) {
            	new_relName_name = new_relName_name.substring(0, AdmDmLengths.DM_L_RELNAME);
            }
        }
        
        if (description != null)
        {
            // The description is trimmed and then cut to DM_L_DESCRIPTION. A blank description
            // stays as "" and is still written.
            if ((description = description.trim()).length() > AdmDmLengths.DM_L_DESCRIPTION) {
            	description = description.substring(0, AdmDmLengths.DM_L_DESCRIPTION);
            }
        }
        // The clash check uses the normalised name, so names that differ only in case or
        // surrounding spaces count as the same.
        if (new_relName_name != null && otherRelationshipNameExists(relName_uid, new_relName_name))
            throw new DimAlreadyExistsException("Error: there is another relationship with name " + new_relName_name);

        DBIO query = null;
        boolean doCommit = true;
        try
        {
        	query = new DBIO(false); // to pre-set explicit transaction
            updateRelNameAttrs(query, relName_uid, relName_name, new_relName_name, description);
        }
        catch (Exception ex)
        {
        	// A failed rollback is only logged. Clearing doCommit stops the finally block from
        	// committing the failed work.
        	if (query != null) {
        		try { query.rollback(); } catch (Exception ex2) { Debug.println(ex2); }
        		doCommit = false;
        	}
            Debug.println(ex);
            // Every failure, including a DBIOException, reaches the caller wrapped in an
            // AdmException.
            throw new AdmException(ex);
        }
        finally {
        	// A commit follows every update that does not throw, even when updateRelNameAttrs
        	// returned early with nothing written. A commit failure becomes a DimBaseCmdException.
        	if (query != null && doCommit)
        		try { query.commit(); } catch (Exception ex) { Debug.println(ex); throw new DimBaseCmdException(ex.toString()); }
        }

        // The refresh depends on the name being requested, not on it changing. A blank new name
        // falls back to the old id.
        if (attributesSet.contains("-AdmAttrNames.relname_name")) {
            // refresh the AdmObject under its new name

			admObj.setAttrValue("-AdmAttrNames.id", new_relName_name != null ? new_relName_name : relName_name);

			Cmd query_cmd = AdmCmd.getCmd("WithAttrs.Query", admObj);

			// Only object_spec is re-queried for the object under its current id.
			query_cmd.setAttrValue("-CmdArguments.attributeNames", "-AdmAttrNames.object_spec");
			query_cmd.execute();
        }
    }

    private void updateRelNameAttrs(DBIO query, long relName_uid, String old_relName_name, String relName_name, String description) throws DBIOException, DimBaseException, AdmObjectException
    {
        // Both values null means no SET column would carry user data, so no statement is run.
        if (relName_name == null && description == null) {
            return;
        }
		// The User class is loaded lazily by name and cached in userClass. Its root object's id is
		// recorded as the updating user.
		String userName = AdmCmd.getCurRootObj(userClass == null
				? (userClass = classForName("solsario.adm.dimensions.objects.User"))
				: userClass).getId();

        StringBuffer buf = new StringBuffer(512);
        buf.append("UPDATE cpl_catalogue SET ");
        boolean doComma = false;
        // For example, with a null name and description "x" the SQL becomes "UPDATE cpl_catalogue
        // SET description=:I3,user_name=:I4,update_date=SYSDATE WHERE obj_uid = :I1".
        doComma = updateSQL(relName_name, buf, doComma, "obj_id", ":I2");
        doComma = updateSQL(description,      buf, doComma, "description",  ":I3");
        doComma = updateSQL(userName, buf, doComma, "user_name",    ":I4");
        // Passing "" instead of null forces update_date into the SET clause on every update.
        doComma = updateSQL("",       buf, doComma, "update_date",  "SYSDATE");
        buf.append(" WHERE obj_uid = :I1");

        String sql = buf.toString();
        query.resetSQL(sql);
        // All four inputs are bound in marker order even when some markers are absent from the
        // SQL; null values are bound as "".
        query.bindInput(relName_uid);
        query.bindInput(relName_name == null ? "" : relName_name);
        query.bindInput(description == null  ? "" : description);
        query.bindInput(userName);
        query.write(65536);
        query.close(131072);

        // The second statement runs only when the normalised name really differs from the current
        // id. It takes the new name first and the uid second.
        if (relName_name != null && !relName_name.equals(old_relName_name))
        {
            query.resetMessage(1279);
            query.bindInput(relName_name);
            query.bindInput(relName_uid);
            query.write(65536);
            query.close(131072);
        }
    }

    /**
     * Appends "column=marker" when value is non-null, with a comma before every entry but the
     * first. Passing "" forces the column in. The return value tells whether anything has been
     * appended so far.
     */
    private boolean updateSQL(String value, StringBuffer buf, boolean addComma, String column, String marker)
    {
        if (value != null)
        {
            if (addComma)
                buf.append(',');
            buf.append(column);
            buf.append('=');
            buf.append(marker);
            addComma = true;
        }
        return addComma;
    }

    private boolean otherRelationshipNameExists(long relName_uid, String newRelName) throws DBIOException, DimBaseException, AdmException
    {
        ArrayList inputs = new ArrayList();
        // The inputs for query 1278 are this object's uid followed by the candidate name.
        inputs.add(new Long(relName_uid));
        inputs.add(newRelName);

        Cmd cmd = AdmCmd.getCmd("Auditable.DoesExist");
        cmd.setAttrValue("-CmdArguments.sqlQueryNo", new Integer(1278));
        cmd.setAttrValue("-CmdArguments.sqlInputs",  inputs);

        // The command's result is cast to Boolean; any other result type fails here.
        return ((Boolean)cmd.execute()).booleanValue();
    }
	//############ generated ####################
	static Class userClass;

	/**
	 * Wraps ClassNotFoundException in NoClassDefFoundError, so the lazy userClass lookup needs no
	 * checked-exception handling.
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
