/*
 * Updates the rule a preservation policy applies to one item type. It builds "DPRP <spec>
 * /ITEM_TYPE=... /RULE=... /UPDATE" and runs it through the inherited RPC execution. Unlike the
 * policy update, the type name and rule come from this command's own arguments rather than from
 * the object's attributes; only the spec is taken from the object. All attributes are validated
 * before any is read.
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

public class UpdateAttrsPreservationRuleCmd extends RPCExecCmd
{
    /**
     * Cached Class objects shared by all instances, each filled by classForName on first use.
     */
    static Class admObjectClass;
    static Class stringClass;

    public UpdateAttrsPreservationRuleCmd() throws AttrException {
        setAlias("WithBody.Update");

        setAttrDef(
            new CmdArgDef(
                "-CmdArguments.AdmObject",
                true,
                (admObjectClass == null)
                    ? (admObjectClass=classForName("solsario.adm.dimensions.objects.core.AdmObject"))
                    : admObjectClass));
        // The item type name and the rule are plain String arguments of this command, declared
        // with the same true flag as the object argument.
        setAttrDef(
            new CmdArgDef(
                "-AdmAttrNames.type_name",
                true,
                (stringClass == null)
                    ? (stringClass=classForName("java.lang.String"))
                    : stringClass));
        setAttrDef(
            new CmdArgDef(
                "-AdmAttrNames.preservation_rule",
                true,
                (stringClass == null)
                    ? (stringClass=classForName("java.lang.String"))
                    : stringClass));
    }

    public void validateAttr(String name, AttrDef attrDef, Object attrValue) throws AttrException
    {
        super.validateAttr(name, attrDef, attrValue);
        // The object must be a PreservationPolicy, the same type the policy update accepts.
        if ((name.equals("-CmdArguments.AdmObject")) &&
            (!(attrValue instanceof PreservationPolicy)))
            throw new AttrException("UpdateAttrsPreservationRuleCmd Error: Object type is not supported!", attrDef, attrValue);
    }

    public Object execute() throws DimBaseCmdException, AdmObjectException, AdmException
    {
        validateAllAttrs();

        AdmObject admObj = (AdmObject)getAttrValue("-CmdArguments.AdmObject");
        String rule = (String)getAttrValue("-AdmAttrNames.preservation_rule");
        String typeName = (String)getAttrValue("-AdmAttrNames.type_name");

        _cmdStr = "DPRP ";
        // With type "SRC" and rule "KEEP", and if escaping leaves them as is, the text becomes
        // "DPRP <spec> /ITEM_TYPE=SRC /RULE=KEEP /UPDATE".
        _cmdStr += Encoding.escapeSpec(admObj.getAdmSpec().getSpec());
        // Both switches are always added, with no null check. The values are escaped with
        // escapeDMCLI and the spec with escapeSpec.
        _cmdStr += " /ITEM_TYPE=" + Encoding.escapeDMCLI(typeName);
        _cmdStr += " /RULE=" + Encoding.escapeDMCLI(rule);

        _cmdStr += " /UPDATE";

        return super.execute();
    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError, an Error, so the constructor needs no
     * checked handling.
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
