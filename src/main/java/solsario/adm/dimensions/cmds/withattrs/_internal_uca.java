/*
 * Builds a "UC" command that sets an attachment's filename and description on the object named by
 * the attachment's base-id scope, then returns the inherited execute result. Only Attachment
 * objects pass validation. For example, scope spec S, id F and description D give "UC S
 * /ATTACHMENTS=([FILENAME=F, DESCRIPTION=D])", each value escaped.
 */
package solsario.adm.dimensions.cmds.withattrs;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.cmds.RPCExecCmd;
import solsario.adm.dimensions.exception.DimBaseCmdException;
import solsario.adm.dimensions.objects.Attachment;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.util.Encoding;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.CmdArgDef;

public class _internal_uca extends RPCExecCmd
{
    public _internal_uca() throws AttrException
    {
        super();
        setAlias("_internal_uca");
        setAttrDef(new CmdArgDef("-CmdArguments.AdmObject", true, (admObjectClass == null ? (admObjectClass = classForName("solsario.adm.dimensions.objects.core.AdmObject")) : admObjectClass)));
    }

    public void validateAttr(String name, AttrDef attrDef, Object attrValue)
        throws AttrException
    {
        // Base validation runs for every argument; only the object argument must also be an
        // Attachment.
        super.validateAttr(name, attrDef, attrValue);
        if(name.equals("-CmdArguments.AdmObject") && !(attrValue instanceof Attachment))
            throw new AttrException("Error: Object type is not supported!", attrDef, attrValue);
        else
            return;
    }

    public Object execute()
        throws DimBaseCmdException, AdmException
    {
        validateAllAttrs();
        AdmObject admObj = (AdmObject)getAttrValue("-CmdArguments.AdmObject");
        // The command targets the object named by the attachment's base-id scope, so that object
        // is fetched to obtain its spec.
        AdmObject chdoc = AdmHelperCmd.getObject(admObj.getAdmBaseId().getScope());
        StringBuffer sb = new StringBuffer("UC ");
        sb.append(Encoding.escapeDMCLI(chdoc.getAdmSpec().getSpec()));
        // A single bracketed entry is written inside the parenthesised list, pairing this
        // attachment's id with its description.
        sb.append(" /ATTACHMENTS=([FILENAME=");
        sb.append(Encoding.escapeDMCLI(admObj.getId()));
        sb.append(", DESCRIPTION=");
        sb.append(Encoding.escapeDMCLI((String)AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.description")));
        sb.append("])");
        _cmdStr = sb.toString();
        return super.execute();
    }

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

    /**
     * Filled on first construction and reused afterwards.
     */
    static Class admObjectClass;
}
