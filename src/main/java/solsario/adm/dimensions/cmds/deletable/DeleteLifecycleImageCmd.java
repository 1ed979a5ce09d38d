/*
 * Deletes one revision of a lifecycle image. The argument must be a LifeCycleImage whose own ID is
 * the revision and whose scope is an AdmSpec carrying the lifecycle ID. After the privilege and
 * blank-value checks, getImageRevisionUid looks up the revision's UID, and 0 means the revision
 * does not exist. deleteImageRevision then clears the lifecycle's reference to that UID and
 * removes its catalogue row on a DBIO opened with false, which execute either commits or rolls
 * back.
 */
package solsario.adm.dimensions.cmds.deletable;

import solsario.adm.dimensions.cmds.CmdUtils;
import solsario.adm.dimensions.cmds.DBIOCmd;
import solsario.adm.dimensions.exception.DimAlreadyExistsException;
import solsario.adm.dimensions.exception.DimBaseCmdException;
import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.objects.LifeCycleImage;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmException;
import solsario.adm.exception.AdmObjectException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.CmdArgDef;

public class DeleteLifecycleImageCmd extends DBIOCmd
{
	public DeleteLifecycleImageCmd() throws AttrException
	{
		super();
		setAlias("Deletable.Delete");
		setAttrDef(new CmdArgDef("-CmdArguments.AdmObject",
								 true,
								 admObjectClass != null ? admObjectClass : (admObjectClass = loadClass("solsario.adm.dimensions.objects.core.AdmObject"))
								));

	}

	public void validateAttr(String key, AttrDef attrDef, Object attrValue)
		throws AttrException
	{
		super.validateAttr(key, attrDef, attrValue);

		if (key.equals("-CmdArguments.AdmObject") &&
				(! (attrValue instanceof LifeCycleImage))
		   )
			throw new AttrException("Error: Object type is not supported!", attrDef, attrValue);

	}


	public Object execute()
		throws DimBaseCmdException, AdmObjectException, AdmException
	{
        // Unlike the argument checks, the privilege check runs first, so an unprivileged caller
        // never sees attribute errors.
        if (!CmdUtils.hasCurrUserAdminPrivilege("ADMIN_LIFECYCLEMAN"))
            throw new DimNoPrivilegeException("ADMIN_LIFECYCLEMAN");
		validateAllAttrs();
		AdmObject admObj =  (AdmObject) getAttrValue("-CmdArguments.AdmObject");
		String revision = admObj.getId();
		// The cast expects the image's scope to be an AdmSpec, and any other scope type throws
		// ClassCastException here.
		AdmSpec spec = (AdmSpec) admObj.getAdmBaseId().getScope();
        String lifecycleId = spec.getSpec();

		if ((revision == null) ||
				(revision.trim().length() == 0))
			throw new DimInvalidAttributeException("Error: REVISION not specified");

        if ((lifecycleId == null) ||
                (lifecycleId.trim().length() == 0))
            throw new DimInvalidAttributeException("Error: LIFECYCLE_ID not specified");

		// 0 acts as "no matching row", because getImageRevisionUid starts at 0 and overwrites it
		// only when a row is read.
		long oUID = getImageRevisionUid(lifecycleId, revision);
		if (oUID == 0)
			throw new DimAlreadyExistsException("Error: The image revision " + revision + " doesn't exist in lifecycle " + lifecycleId);


        DBIO query = null;
        // commit starts true and is cleared only after a rollback attempt, so the finally block
        // commits after a clean delete and skips commit after a failed one.
        boolean commit = true;
        // run the delete in a transaction
        try
        {
            query = new DBIO(false);
            deleteImageRevision(query, lifecycleId, oUID);
        }
        catch (Exception e)
        {
            // If the DBIO constructor itself threw, query is still null, so nothing is rolled back
            // and the finally block skips the commit.
            if (query != null)
            {
                try
                {
                    query.rollback();
                }
                catch (Exception e1)
                {
                    Debug.println(e1);

                }
                commit = false;
            }
            Debug.println(e);
            // The original exception is logged and wrapped, while a rollback failure is only
            // logged so that it does not hide the cause.
            throw new AdmException(e);
        }
        finally
        {
            if ((query != null) && (commit == true))
            {
                try
                {
                    query.commit();
                }
                catch (Exception e2)
                {
                    Debug.println(e2);
                    // A commit failure turns an otherwise completed delete into a
                    // DimBaseCmdException.
                    throw new DimBaseCmdException(e2.toString());
                }
            }
        }
        return "Operation Completed";
	}

    /**
     * The update runs first and sets image_uid to NULL only where this lifecycle currently points
     * at the revision, so a lifecycle pointing at another revision is left alone. The catalogue
     * row is then deleted by UID.
     */
    private void deleteImageRevision(DBIO query, String stageId, long oUID)
       throws AdmException
     {
        // remove the reference to the image
         query.resetSQL("UPDATE lifecycle_desc SET image_uid = NULL WHERE lifecycle_id = :I1 AND image_uid = :I2");
         query.bindInput(stageId);
         query.bindInput(oUID);
      	 query.write(65536);
         // remove the image revision
         query.resetSQL("DELETE FROM cpl_catalogue where obj_uid=" + oUID);
         query.write(65536);

     }

     /**
      * Binds stageId and then revision as the two inputs of message 1154, and takes column 1 of
      * the first row as the UID.
      */
     private long getImageRevisionUid(String stageId, String revision)
     throws AdmException
     {
         // get the UID of the given revision
         DBIO query = new DBIO(1154);
         query.bindInput(stageId);
         query.bindInput(revision);
         query.readStart();
         long oUID = 0;
         if (query.read() == true)
             oUID = query.getLong(1);
         query.close();

         return oUID;
     }

	/**
	 * Filled lazily by the constructor and shared by every instance of this class.
	 */
	static Class admObjectClass;
	/**
	 * Converts a missing class into NoClassDefFoundError, which keeps the checked exception out of
	 * the constructor.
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
