/*
 * Updates a preservation policy's default rule and description by building a "DPRP <spec> ...
 * /UPDATE" command line and running it through the inherited RPC execution. All attributes are
 * validated before the object is read, and only attributes that are set become switches.
 */
package solsario.adm.dimensions.cmds.withattrs;

import solsario.adm.dimensions.cmds.RPCExecCmd;
import solsario.adm.dimensions.exception.DimBaseCmdException;
import solsario.adm.dimensions.objects.PreservationPolicy;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.util.Encoding;
import solsario.adm.exception.AdmException;
import solsario.adm.exception.AdmObjectException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.CmdArgDef;

public class UpdateAttrsPreservationPolicyCmd extends RPCExecCmd
{
    /**
     * Cached Class for AdmObject, filled on first use by classForName.
     */
    static Class admObjectClass;

    public UpdateAttrsPreservationPolicyCmd() throws AttrException {
        setAlias("WithBody.Update");

        setAttrDef(
            new CmdArgDef(
                "-CmdArguments.AdmObject",
                true,
                (admObjectClass == null)
                    ? (admObjectClass=classForName("solsario.adm.dimensions.objects.core.AdmObject"))
                    : admObjectClass));
    }

    public void validateAttr(String name, AttrDef attrDef, Object attrValue) throws AttrException
    {
        super.validateAttr(name, attrDef, attrValue);
        // Only a PreservationPolicy is accepted as the object argument.
        if ((name.equals("-CmdArguments.AdmObject")) &&
            (!(attrValue instanceof PreservationPolicy)))
            throw new AttrException("UpdateAttrsPreservationPolicyCmd Error: Object type is not supported!", attrDef, attrValue);
    }

    public Object execute() throws DimBaseCmdException, AdmObjectException, AdmException
    {
        validateAllAttrs();

        AdmObject admObj = (AdmObject)getAttrValue("-CmdArguments.AdmObject");
        String defaultRule = (String)admObj.getAttrValue("-AdmAttrNames.default_rule");
        String desc = (String)admObj.getAttrValue("-AdmAttrNames.description");

        _cmdStr = "DPRP ";
        // The spec is escaped with escapeSpec and the values with escapeDMCLI. With a default rule
        // R and a description D, and if escaping leaves them as is, the text is "DPRP <spec>
        // /DEFAULT_RULE=R /DESCRIPTION=D /UPDATE".
        _cmdStr += Encoding.escapeSpec(admObj.getAdmSpec().getSpec());
        // A null attribute adds no switch, so leaving one unset omits it from the command.
        if (defaultRule != null)
            _cmdStr += " /DEFAULT_RULE=" + Encoding.escapeDMCLI(defaultRule);
        if (desc != null)
            _cmdStr += " /DESCRIPTION=" + Encoding.escapeDMCLI(desc);

        // /UPDATE always comes last, whichever switches were added.
        _cmdStr += " /UPDATE";

        return super.execute();
    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError so field initializers need no checked
     * handling.
     */
    static Class classForName(String className)
    {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }
}
