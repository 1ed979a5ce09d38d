/*
 * Updates the export filename of a user report file, which is stored as attr_1 of the object's
 * cpl_attributes row with seq 1. execute checks the ADMIN_REPORTMAN privilege before running the
 * inherited command. internalPreExecute picks out the export filename attribute through
 * updateAttrSet and, when it was collected, passes it to updateReportFileAttrs, which writes the
 * row and commits.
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
import solsario.adm.dimensions.objects.UserReportFile;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUidObject;
import solsario.adm.dimensions.server.core.AdmDmLengths;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.util.StringUtils;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;

public class UpdateAttrsUserReportFileCmd extends UpdateAttrsCmd
{
    public UpdateAttrsUserReportFileCmd() throws AttrException
    {
    }

    /**
     * After the inherited checks, the object argument must be a UserReportFile; a null object also
     * fails instanceof.
     */
    public void validateAttr(String name, AttrDef attrDef, Object attrValue) throws AttrException
    {
        super.validateAttr(name, attrDef, attrValue);
        if(name.equals("-CmdArguments.AdmObject") && !(attrValue instanceof UserReportFile))
            throw new AttrException("Error: Object type is not supported!", attrDef, attrValue);
        return;
    }

    /**
     * The privilege check comes before the inherited execute, so a user without ADMIN_REPORTMAN
     * changes nothing.
     */
    public Object execute()
        throws DBIOException, DimBaseException, AdmException
    {
        if(!CmdUtils.hasCurrUserAdminPrivilege("ADMIN_REPORTMAN"))
            throw new DimNoPrivilegeException("ADMIN_REPORTMAN");
        else
            return super.execute();
    }

    protected List internalPreExecute(AdmObject admObj, List origAttrNames)
        throws DBIOException, DimBaseException, AdmException
    {
        List attrNames = new ArrayList(origAttrNames);
        Set attrSet = updateAttrSet(null, attrNames, "-AdmAttrNames.urf_export_filename");
        if(attrSet != null && !attrSet.isEmpty())
            updateReportFileAttrs(admObj, attrSet);
        return attrNames;
    }

    private void updateReportFileAttrs(AdmObject admObj, Set attrSet)
        throws DBIOException, DimBaseException, AdmException
    {
        String exportFilename = (String)getAttrValue(admObj, "-AdmAttrNames.urf_export_filename", attrSet);
        exportFilename = StringUtils.adjustValue(exportFilename, AdmDmLengths.DM_L_FILENAME, false);
        // && binds tighter than ||, so the write goes ahead when the adjusted filename is non-null
        // and non-empty, or when attrSet is empty; otherwise the filename is reported as missing.
        if(exportFilename != null && exportFilename.length() != 0 || attrSet.isEmpty())
        {
            String queryStr = "UPDATE cpl_attributes SET attr_1=:I1 WHERE obj_uid=:I2 AND seq=1";
            DBIO query = new DBIO(queryStr);
            query.bindInput(exportFilename);
            // The cast requires admObj to be an AdmUidObject, because its uid selects the row.
            query.bindInput(((AdmUidObject)admObj).getAdmUid().getUid());
            // write returns the row count; zero means no row matched the uid with seq 1, and the
            // change is committed only when a row did match.
            if(query.write() == 0)
            {
                throw new DimInvalidAttributeException("Error: failed to update report file attributes.");
            } else
            {
                query.commit();
                return;
            }
        } else
        {
            throw new DimInvalidAttributeException("Error: the export report filename must be specified.");
        }
    }
}
