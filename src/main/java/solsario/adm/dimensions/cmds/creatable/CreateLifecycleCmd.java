/*
 * Creates a lifecycle, optionally copying content from an existing one. execute first requires the
 * ADMIN_LIFECYCLEMAN privilege, then validates the id, description and optional base lifecycle id.
 * It stores the id in int_spec and rejects a taken id or a missing base. It then runs one insert,
 * plus two copy messages when a base is given, inside a single DBIOTransactionManager callback,
 * and returns a result populated for LifeCycle.
 */
package solsario.adm.dimensions.cmds.creatable;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.AdmResult;
import solsario.adm.dimensions.cmds.CmdUtils;
import solsario.adm.dimensions.cmds.DBIOCmd;
import solsario.adm.dimensions.cmds.helper.DoesExistHelper;
import solsario.adm.dimensions.cmds.helper.ValidationHelper;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimAlreadyExistsException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.server.dbio.DBIOTransactionManager;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.CmdArgDef;

public class CreateLifecycleCmd extends DBIOCmd
{
    public CreateLifecycleCmd()
            throws AttrException
    {
        setAlias("Creatable.Create");
        // Only the id is required; the description defaults to the empty string.
        setAttrDef(new CmdArgDef("-AdmAttrNames.id",              true,  classForName("java.lang.String") ));
        setAttrDef(new CmdArgDef("-AdmAttrNames.description",     false, "", classForName("java.lang.String") ));
        // Holds the id of the lifecycle to copy from; execute validates it with the same
        // lifecycle-id rule as the new id.
        setAttrDef(new CmdArgDef("-CmdArguments.PrimeBasedOnChangeDocument", false, classForName("java.lang.String") ));

        setAttrDef(new CmdArgDef("-CmdArguments.int_spec",        false, classForName("java.lang.String") ));
    }

    public Object execute()
        throws DBIOException, DimBaseException, AdmException
    {
        // The privilege is checked before argument validation, so an unprivileged user gets the
        // privilege error even with bad arguments.
        if ( !CmdUtils.hasCurrUserAdminPrivilege("ADMIN_LIFECYCLEMAN") )
            throw new DimNoPrivilegeException("ADMIN_LIFECYCLEMAN");

        validateAllAttrs();

        final String id    = ValidationHelper.validateLifecycleId((String)getAttrValue("-AdmAttrNames.id"));
        final String desc  = ValidationHelper.validateDescription((String)getAttrValue("-AdmAttrNames.description"));
        // The extra true argument lets this value come back null, and later code treats null as
        // "no base lifecycle".
        final String basedOnLc = ValidationHelper.validateLifecycleId((String)getAttrValue("-CmdArguments.PrimeBasedOnChangeDocument"), true);
        // Set before the existence checks, so int_spec already holds the id even when the command
        // then throws.
        setAttrValue("-CmdArguments.int_spec", id);

        if ( DoesExistHelper.lifecycleExists(id) )
        {
            throw new DimAlreadyExistsException("Error: lifecycle '"
                + id + "' already exists.");
        }

        if ( basedOnLc != null && !DoesExistHelper.lifecycleExists(basedOnLc) )
        {
            throw new DimAlreadyExistsException("Error: lifecycle '"
                + basedOnLc + "' does not exist.");
        }

        // Captured as a final local, like id, desc and basedOnLc, so the anonymous transaction
        // class can read it.
        final String userName = AdmCmd.getCurRootObj(classForName("solsario.adm.dimensions.objects.User")).getId();

        new DBIOTransactionManager().execute(new DBIOTransactionManager.DBIOTransaction()
        {
            public void execute(DBIO dbCtx)
                throws Exception
            {
                // The one DBIO context is reused with resetMessage for each statement, and each
                // statement binds its inputs in order.
                dbCtx.resetMessage(1129);
                dbCtx.bindInput(id);
                dbCtx.bindInput(desc);
                dbCtx.bindInput(userName);
                dbCtx.write(65536);

                // The two copy messages run only when a base is given, and each binds the new id
                // before the base id.
                if ( basedOnLc != null)
                {
                    // copy from the lifecycle it is based on.
                    dbCtx.resetMessage(1130);
                    dbCtx.bindInput(id);
                    dbCtx.bindInput(basedOnLc);
                    dbCtx.write(65536);

                    dbCtx.resetMessage(1131);
                    dbCtx.bindInput(id);
                    dbCtx.bindInput(basedOnLc);
                    dbCtx.write(65536);
               }
            }

        });

        AdmResult retResult = new AdmResult("Operation completed");
        AdmCmd.populateBaseIdFromAdmResult(this,
            retResult, classForName("solsario.adm.dimensions.objects.LifeCycle") );

        return retResult;
    }

    /**
     * Same helper as in CreateItemRelTypeCmd, turning the checked ClassNotFoundException into a
     * NoClassDefFoundError.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch ( ClassNotFoundException e )
        {
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }
}
