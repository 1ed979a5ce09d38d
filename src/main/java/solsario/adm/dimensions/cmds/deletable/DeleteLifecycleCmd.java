/*
 * Deletes a lifecycle after a fixed chain of checks in execute. The argument must be a LifeCycle
 * with a non-blank ID, and the current user needs the ADMIN_LIFECYCLEMAN privilege. A lifecycle
 * with sensitive states also requires password authentication, and any assignment to object types
 * stops the delete. Only then does a single DBIOTransactionManager callback run five deletes keyed
 * by the lifecycle ID: three through numbered messages and two through inline SQL on lc_state_info
 * and stage_lifecycles. The static loadClass helper supplies the argument class that the
 * constructor registers.
 */
package solsario.adm.dimensions.cmds.deletable;

import solsario.adm.dimensions.cmds.CmdUtils;
import solsario.adm.dimensions.cmds.DBIOCmd;
import solsario.adm.dimensions.cmds.helper.SensitivityHelper;
import solsario.adm.dimensions.exception.DimAlreadyExistsException;
import solsario.adm.dimensions.exception.DimBaseCmdException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.objects.LifeCycle;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.server.dbio.DBIOTransactionManager;
import solsario.adm.dimensions.system.PasswordAuthPointParam;
import solsario.adm.exception.AdmException;
import solsario.adm.exception.AdmObjectException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.CmdArgDef;

public class DeleteLifecycleCmd extends DBIOCmd
{
	/**
	 * Registers the one required argument, typed as AdmObject, whose class is resolved on first
	 * use and cached in admObjectClass.
	 */
	public DeleteLifecycleCmd() throws AttrException
	{
		super();
		setAlias("Deletable.Delete");
		setAttrDef(new CmdArgDef("-CmdArguments.AdmObject",
								 true,
								 admObjectClass != null ? admObjectClass : (admObjectClass = loadClass("solsario.adm.dimensions.objects.core.AdmObject"))
								));

	}

	/**
	 * The base validation runs first, and then any value for the object argument that is not a
	 * LifeCycle is rejected. A plain AdmObject therefore matches the constructor's definition but
	 * still fails here.
	 */
	public void validateAttr(String key, AttrDef attrDef, Object attrValue)
		throws AttrException
	{
		super.validateAttr(key, attrDef, attrValue);

		if (key.equals("-CmdArguments.AdmObject") &&
				(! (attrValue instanceof LifeCycle))
		   )
			throw new AttrException("Error: Object type is not supported!", attrDef, attrValue);

	}


	public Object execute()
		throws DimBaseCmdException, AdmObjectException, AdmException
	{
		validateAllAttrs();
		AdmObject admObj =  (AdmObject) getAttrValue("-CmdArguments.AdmObject");
		// Because the check below trims the ID, a whitespace-only ID such as "  " gets the same
		// error as null.
		String lifecycleId = admObj.getId();

		if ((lifecycleId == null) ||
				(lifecycleId.trim().length() == 0))
			throw new DimInvalidAttributeException("Error: Lifecycle ID not specified");

		// The privilege is checked only after the ID check, so a blank ID reports an attribute
		// error even to a caller without the privilege.
		if (!CmdUtils.hasCurrUserAdminPrivilege("ADMIN_LIFECYCLEMAN"))
			throw new DimNoPrivilegeException("ADMIN_LIFECYCLEMAN");
		// lifecycles with sensitive states require
		// password authentication
		if (SensitivityHelper.doesLifecycleHaveSensitiveStates(lifecycleId))
		{
			PasswordAuthPointParam paramObj = new PasswordAuthPointParam("DELETE");
			paramObj.setLifecycleId(lifecycleId);
			SensitivityHelper.getAuthentication(this, paramObj);
		}
        // fail if the lifecycle is still assigned to object types
        int typeCount = countAssignedTypes(lifecycleId);
        // A count of 2, for example, aborts with a message naming 2 object types, so the deletes
        // run only when the count is zero.
        if (typeCount > 0)
            throw new DimAlreadyExistsException("Error: Cannot delete " + lifecycleId + " as it is currently assigned to " + typeCount + " object types.");

            // Each of the five steps resets the statement, binds lifecycleId as its only input,
            // writes and closes with the same flags before the next step starts.
            new DBIOTransactionManager().execute(new DBIOTransactionManager.DBIOTransaction() {
                public void execute(final DBIO query) throws Exception
                {
                    query.resetMessage(1133);
                    query.bindInput(lifecycleId);
                    query.write(65536);
                    query.close(131072);

                    query.resetMessage(1134);
                    query.bindInput(lifecycleId);
                    query.write(65536);
                    query.close(131072);

                    query.resetMessage(1135);
                    query.bindInput(lifecycleId);
                    query.write(65536);
                    query.close(131072);

                    // The inline SQL names its single input :I1, which the following bindInput
                    // fills.
                    query.resetSQL("DELETE FROM lc_state_info WHERE lifecycle_id = :I1");
                    query.bindInput(lifecycleId);
                    query.write(65536);
                    query.close(131072);

                    // remove stage assignments for the deleted lifecycle
                    query.resetSQL("DELETE FROM stage_lifecycles WHERE lifecycle_id=:I1");
                    query.bindInput(lifecycleId);
                    query.write(65536);
                    query.close(131072);

                }
            });	// transaction

		// A fixed status string is returned, and every failure surfaces as an exception instead.
		return "Operation Completed";
	}

    /**
     * Runs message 1132 with the given ID and reads column 1 of the first row. With no row the
     * count stays 0, which execute treats as unassigned. The finally block closes the query even
     * if binding or reading throws.
     */
    private int countAssignedTypes(String stageId)
    throws DimBaseException, AttrException, AdmException
    {
        DBIO query = new DBIO(1132);
        int count = 0;
        try
        {
            query.bindInput(stageId);
            query.readStart();
            if (query.read() == true)
                count = query.getInt(1);
        }
        finally
        {
            query.close();
        }

        return count;
    }

	/**
	 * Filled lazily by the constructor and shared by every instance of this class.
	 */
	static Class admObjectClass;
	/**
	 * Wraps ClassNotFoundException in NoClassDefFoundError, so the constructor need not declare a
	 * checked exception for the lookup.
	 */
	static Class loadClass(String classname)
	{
		try 
		{
			return Class.forName(classname);
		}
		catch (java.lang.ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
