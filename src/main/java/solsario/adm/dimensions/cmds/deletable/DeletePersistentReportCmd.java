/*
 * Deletes a persistent report through three database writes keyed by the report's uid. The
 * constructor registers the command alias and one required object argument. validateAttr rejects
 * any such argument that is not a PersistentReport. execute validates all attributes, checks the
 * public-report privilege, then runs the writes in a fixed order and returns a status string.
 */
package solsario.adm.dimensions.cmds.deletable;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.cmds.CmdUtils;
import solsario.adm.dimensions.cmds.RPCExecCmd;
import solsario.adm.dimensions.exception.DimBaseCmdException;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.objects.PersistentReport;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUidObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.exception.AdmException;
import solsario.adm.exception.AdmObjectException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.CmdArgDef;

public class DeletePersistentReportCmd
        extends RPCExecCmd {
    public DeletePersistentReportCmd()
            throws AttrException {
        setAlias("Deletable.Delete");
        setAttrDef(new CmdArgDef("-CmdArguments.AdmObject",
                true,
                AdmObject.class));
    }

    /**
     * Runs the inherited checks first, then narrows the accepted type for the object argument
     * only; other attribute names pass through unchanged.
     */
    public void validateAttr(String name,
                             AttrDef attrDef,
                             Object attrValue)
            throws AttrException {
        super.validateAttr(name,
                attrDef,
                attrValue);
        if (name.equals("-CmdArguments.AdmObject") &&
                (! (attrValue instanceof PersistentReport)))
            throw new AttrException("Error: Object type is not supported!",
                    attrDef,
                    attrValue);
    }

    public Object execute()
            throws DimBaseCmdException,
            AdmObjectException,
            AdmException {
        DBIO query;
        // Validation runs before the value is read, so the argument is already known to be a
        // PersistentReport when it is fetched and cast.
        validateAllAttrs();
        AdmObject admObj = (AdmObject) getAttrValue("-CmdArguments.AdmObject");
        String isPublic = (String) AdmHelperCmd.getAttributeValue(admObj,"-AdmAttrNames.report_public");
        // Only a report whose public flag is "Y", in any letter case, needs the privilege; a null
        // or other value skips the check, since equalsIgnoreCase on the literal returns false for
        // null.
        if ("Y".equalsIgnoreCase(isPublic) &&
                (! CmdUtils.hasCurrUserAdminPrivilege("ADMIN_PUBLICQUERIES")))
            throw new DimNoPrivilegeException("ADMIN_PUBLICQUERIES");

        long uid = ((AdmUidObject) admObj).getAdmUid().getUid();
        // Each statement is bound, written, committed and closed before the next one opens, so
        // every write is its own commit.
        query = new DBIO(19139);
        query.bindInput(uid);
        query.write();
        query.commit();
        query.close();
        query = new DBIO(19140);
        query.bindInput(uid);
        query.write();
        query.commit();
        query.close();
        query = new DBIO(19138);
        query.bindInput(uid);
        // Unlike the first two statements, this one takes a second bound input after the uid.
        query.bindInput(400L);
        query.write();
        query.commit();
        query.close();
        return "Operation completed successfully";
    }
}
