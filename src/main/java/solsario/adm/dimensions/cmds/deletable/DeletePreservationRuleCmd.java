/*
 * Deletes a preservation rule by building a DPRP command string and running it through the
 * inherited RPC execution. The constructor registers a single object argument, validateAttr
 * narrows it to PreservationRule, and execute reads the rule's id, product name and type name to
 * build the command before calling super.execute().
 */
package solsario.adm.dimensions.cmds.deletable;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.cmds.RPCExecCmd;
import solsario.adm.dimensions.exception.DimBaseCmdException;
import solsario.adm.dimensions.objects.PreservationRule;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.util.Encoding;
import solsario.adm.exception.AdmException;
import solsario.adm.exception.AdmObjectException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.CmdArgDef;

public class DeletePreservationRuleCmd extends RPCExecCmd
{
    /**
     * Constructor. 
     * @exception solsario.adm.framework.AttrException
     */
    public DeletePreservationRuleCmd() throws AttrException
    {
        super();
        setAlias("Deletable.Delete");
        // The class object is cached in the static field, so only the first construction calls
        // classForName and later ones reuse it.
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
        // The inherited checks run first; the type check below is added on top of them.
        super.validateAttr(name, attrDef, attrValue);
        boolean rc = true;

        // Only the object argument is type-checked; any other name leaves rc true and passes.
        if (name.equals("-CmdArguments.AdmObject"))
        {
        	if (attrValue instanceof PreservationRule)
        		rc = true;
        	else
        		rc = false;
        }
		// Anything that is not a PreservationRule, including null, is rejected with the offending
		// definition and value.
		if (!rc) {
			throw new AttrException(
				"DeletePreservationRuleCmd Error: Object type is not supported!",
				attrDef,
				attrValue);
		}

    }

    /**
     * Executes the command.
     * @return the result of RPCExecCmd.execute().
     * @exception solsario.adm.dimensions.exception.DimBaseCmdException
     * @exception solsario.adm.exception.AdmObjectException
     * @exception solsario.adm.exception.AdmException
     */
    public Object execute()
        throws DimBaseCmdException, AdmObjectException, AdmException
    {
        // Validation runs before the argument is read and cast below.
        validateAllAttrs();

        AdmObject admobj =
            (AdmObject)(getAttrValue("-CmdArguments.AdmObject"));

        String id = (String)AdmHelperCmd.getAttributeValue(admobj,
                                                           "-AdmAttrNames.id");

        String productName = (String)AdmHelperCmd.getAttributeValue(admobj,
                                                           "-AdmAttrNames.product_name");
        
       String typeName = (String)AdmHelperCmd.getAttributeValue( admobj,
			"-AdmAttrNames.type_name");

        
        // For example, product PROD and id R1 give the spec PROD:R1.
        String policySpec =
            productName + ":" + id;

        // Only the product:id spec is escaped; the type name below is appended as read.
        _cmdStr = "DPRP " + Encoding.escapeSpec(policySpec);

        _cmdStr += " /ITEM_TYPE="+typeName;
        _cmdStr += " /DELETE";

        // The inherited execute runs the _cmdStr built above, so it must be complete before this
        // call.
        return super.execute();

    }

    static Class admObjectClass;

    /**
     * Wraps the checked ClassNotFoundException in NoClassDefFoundError so the lookup can sit
     * inside the constructor's argument expression without a try block.
     */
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
