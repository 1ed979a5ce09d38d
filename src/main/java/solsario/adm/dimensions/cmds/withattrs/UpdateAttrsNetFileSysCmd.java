/*
 * Updates a NetFileSys object. A description change is taken out of the attribute names and
 * handled by the internal "_internal_net" command, and the remaining names are returned for
 * further processing.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.List;
import java.util.Vector;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.objects.NetFileSys;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;

public class UpdateAttrsNetFileSysCmd extends UpdateAttrsCmd
{
    public UpdateAttrsNetFileSysCmd() throws AttrException
    {
    }

    public void validateAttr(String name, AttrDef attrDef, Object attrValue)
            throws AttrException
    {
        //
        // We don't allow anything but NetFileSys objects to be specified in this
        // update command.
        //
        super.validateAttr(name, attrDef, attrValue);
        // Only NetFileSys objects are accepted as the AdmObject argument.
        if (name.equals("-CmdArguments.AdmObject") && ! (attrValue instanceof NetFileSys))
            throw new AttrException("Error: Object type is not supported!",
                                    attrDef,
                                    attrValue);

    }

    // override to modify attr behaviour
    protected List internalPreExecute(AdmObject admObj, List origAttrNames)
        throws DBIOException, DimBaseException, AdmException
    {
        // Copies into a Vector, so the remove below leaves the caller's list untouched.
        List attrNames = new Vector(origAttrNames);

        if (attrNames.contains("-AdmAttrNames.description"))
        {
            attrNames.remove("-AdmAttrNames.description");
            // Runs at once, before the returned names are processed. The description is therefore
            // applied by this command rather than through the name list.
            AdmCmd.getCmd("_internal_net", admObj).execute();
        }
        return attrNames;
    }
}
