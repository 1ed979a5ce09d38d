/*
 * Deletes one attribute mapping of a type-priming relationship by writing straight to the database
 * rather than through a command string. execute resolves the priming object from the mapping's
 * scope, reads its two type uids, and passes them to getTypePrimingUid to find the relationship
 * uid. It then checks the PRODUCT_OBJTYPEMAN privilege on the owning product and runs a delete
 * bound with the relationship uid and the from and to attribute numbers. The delete is committed
 * on success or rolled back on failure.
 */
package solsario.adm.dimensions.cmds.deletable;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.cmds.CmdUtils;
import solsario.adm.dimensions.cmds.DBIOCmd;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimAlreadyExistsException;
import solsario.adm.dimensions.exception.DimBaseCmdException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.objects.PrimedAttributeMapping;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmException;
import solsario.adm.exception.AdmObjectException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.CmdArgDef;

public class DeletePrimedAttributeMappingCmd extends DBIOCmd
{
    /**
     * Constructor. 
     * @exception solsario.adm.framework.AttrException
     */
    public DeletePrimedAttributeMappingCmd() throws AttrException
    {
        super();
        setAlias("Deletable.Delete");
        setAttrDef( new CmdArgDef( "-CmdArguments.AdmObject", true,
                                                             admObjectClass == null ? admObjectClass =
                                                             classForName("solsario.adm.dimensions.objects.core.AdmObject") : admObjectClass));
    }

    /**
     * Checks the attribute value.
     * @param name java.lang.String
     * @param attrDef solsario.adm.framework.AttrDef
     * @param attrValue java.lang.Object
     * @exception solsario.adm.framework.AttrException
     */


    public void validateAttr(String name, AttrDef attrDef, Object attrValue)
       throws AttrException
    {
        super.validateAttr(name, attrDef, attrValue);
        boolean rc = true;

        if (name.equals("-CmdArguments.AdmObject"))
        {
        	// Only PrimedAttributeMapping objects pass; null also fails instanceof and is
        	// rejected.
        	if (attrValue instanceof PrimedAttributeMapping)
        		rc = true;
        	else
        		rc = false;
        }
		if (!rc) {
			throw new AttrException(
				"Error: Object type is not supported!",
				attrDef,
				attrValue);
		}

    }

	/**
	 * Executes the command.
	 * @return "Operation Completed" on success.
	 * @exception solsario.adm.dimensions.exception.DimBaseCmdException
	 * @exception solsario.adm.exception.AdmObjectException
	 * @exception solsario.adm.exception.AdmException
	 */
	public Object execute()
		throws DimBaseCmdException, AdmObjectException, AdmException {
		validateAllAttrs();

		AdmObject admobj =
			(AdmObject) (getAttrValue("-CmdArguments.AdmObject"));

		// The mapping's scope id points at the priming object that holds both related type uids.
		AdmBaseId scope = admobj.getAdmBaseId().getScope();
		AdmObject typeObj = AdmHelperCmd.getObject(scope);

		long typeUid =
			((Long) AdmHelperCmd
				.getAttributeValue(
					typeObj,
					"-AdmAttrNames.type_priming_type_uid"))
				.longValue();

		long primedTypeUid =
			((Long) AdmHelperCmd
				.getAttributeValue(
					typeObj,
					"-AdmAttrNames.type_priming_related_type_uid"))
				.longValue();

		// 0 is the not-found value from getTypePrimingUid, so a missing relationship stops the
		// command before the privilege check or any write.
		long relationhipID = getTypePrimingUid(typeUid,primedTypeUid);
		if(relationhipID == 0) {
			throw new DimAlreadyExistsException("Error: the priming relationhip that you specified does not exist.");
		}
		
		// typeObj now becomes the object-type side of the priming, whose product decides the
		// privilege check.
		typeObj = (AdmObject) (AdmHelperCmd
			.getAttributeValue(typeObj,
			"-AdmAttrNames.type_priming_type_obj"));
		
		String productName = (String) AdmHelperCmd
			.getAttributeValue(typeObj, "-AdmAttrNames.product_name");
	
		// The privilege is checked per product, after the relationship lookup but before any
		// database change.
		if ( !CmdUtils.hasCurrUserApplicationPrivilege("PRODUCT_OBJTYPEMAN",
			productName))
		{
			throw new DimNoPrivilegeException("PRODUCT_OBJTYPEMAN",
			productName);

		}
	
		// The Integer attribute numbers are widened with longValue() for binding.
		Integer from = ( Integer )AdmHelperCmd.getAttributeValue(
			admobj, "-AdmAttrNames.TYPE_PRIMING_FROM_ATTRNO");
		Integer to = ( Integer )AdmHelperCmd.getAttributeValue(
			admobj, "-AdmAttrNames.TYPE_PRIMING_TO_ATTRNO");



			DBIO query = null;
			// The finally block commits only while this stays true; the catch clears it after
			// rolling back.
			boolean okToCommit = true;
	
			try
			{
				query = new DBIO(false);
				// delete the attribute mapping of the priming relationship
				query.resetMessage(1367);
					// Bind order must be relationship uid, then from, then to, matching the
					// statement's parameters.
					query.bindInput( relationhipID );
					query.bindInput( from.longValue() );
					query.bindInput( to.longValue() );
					query.write( 65536 );
				query.close( 131072 );
			}
			catch (Exception e)
			{
				// A null query means the DBIO constructor failed, so there is nothing to roll back
				// or commit.
				if (query != null)
				{
					try
					{
						query.rollback();
					}
					catch (Exception ee)
					{
						// A rollback failure is only logged, so the original exception is still
						// the one wrapped and thrown.
						Debug.println(ee);
					}
					okToCommit = false;
				}
				Debug.println(e);
				throw new AdmException(e);
			}
			finally
			{
				if (query != null && okToCommit)
				{
					try
					{
						query.commit();
					}
					catch (Exception e)
					{
						Debug.println( e );
						// A failed commit after a successful write surfaces as
						// DimBaseCmdException.
						throw new DimBaseCmdException(e.toString());
					}
				}
			}
        // A fixed string is returned; the deleted mapping itself is not returned.
        return "Operation Completed";


	}	
	
	// Returns the uid of the priming relationship between the two types, or 0 if there is none.
	private long getTypePrimingUid( long typeUid, long primedTypeUid ) throws DBIOException, DimBaseException, AdmException {
		// Binds typeUid then primedTypeUid, and reads only the first result row's first column;
		// with no rows id stays 0.
		DBIO query = new DBIO(
		1361);
		query.bindInput(typeUid);
		query.bindInput(primedTypeUid);
		query.readStart();

		long id = 0;
		if (query.read())
		{
			id = query.getLong(1);

		}
		query.close();
		return id;
	}

    static Class admObjectClass;

    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
