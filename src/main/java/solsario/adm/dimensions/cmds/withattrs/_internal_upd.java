/*
 * Builds a "UCU" command that updates a customer record and returns the inherited execute result.
 * Only Customer objects pass validation. The record is identified by values from a freshly fetched
 * copy of the customer, while optional and replacement values come from the passed object through
 * the attrSet-aware lookup. This lets a caller rename or move a customer by changing id, location
 * or project on the passed object before calling execute.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.Set;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.cmds.RPCExecCmd;
import solsario.adm.dimensions.exception.DimBaseCmdException;
import solsario.adm.dimensions.objects.Customer;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.util.Encoding;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.CmdArgDef;

public class _internal_upd extends RPCExecCmd
{
    public _internal_upd() throws AttrException
    {
        super();
        setAlias("_internal_upd");
        setAttrDef(new CmdArgDef("-CmdArguments.AdmObject", true, (admObjectClass == null ? (admObjectClass = classForName("solsario.adm.dimensions.objects.core.AdmObject")) : admObjectClass)));
        // The optional attribute-name set is passed through to each three-argument getAttrValue
        // call in execute.
        setAttrDef(new CmdArgDef("-CmdArguments.attributeNames", false, (setClass == null ? (setClass = classForName("java.util.Set")) : setClass)));
    }

    public void validateAttr(String name, AttrDef attrDef, Object attrValue)
        throws AttrException
    {
        super.validateAttr(name, attrDef, attrValue);
        // Only Customer objects are accepted, so the single branch in execute always runs once
        // validation succeeds.
        if(name.equals("-CmdArguments.AdmObject") && !(attrValue instanceof Customer))
            throw new AttrException("Error: Object type is not supported!", attrDef, attrValue);
        else
            return;
    }

    public Object execute()
        throws DimBaseCmdException, AdmException
    {
        // Validation must come first so the Customer check has run before the object is read.
        validateAllAttrs();
        AdmObject admObj = (AdmObject)getAttrValue("-CmdArguments.AdmObject");
        Set attrSet = (Set)getAttrValue("-CmdArguments.attributeNames");
        if(admObj instanceof Customer)
        {
            // The current id, location and project, read from a fresh object of the same id,
            // identify the record. They are always sent.
            AdmObject current = AdmHelperCmd.getObject(admObj.getAdmBaseId());
            // Example: a fetched customer with id C1, location L and project P begins "UCU C1
            // /LOCATION=L /PROJECT=P", each value escaped.
            _cmdStr = "UCU " + Encoding.escapeDMCLI((String)AdmHelperCmd.getAttributeValue(current, "-AdmAttrNames.id"));
            _cmdStr = _cmdStr + " /LOCATION=" + Encoding.escapeDMCLI((String)AdmHelperCmd.getAttributeValue(current, "-AdmAttrNames.customer_location"));
            _cmdStr = _cmdStr + " /PROJECT=" + Encoding.escapeDMCLI((String)AdmHelperCmd.getAttributeValue(current, "-AdmAttrNames.customer_project"));
            // COMMENT and CONTACT are appended only when the lookup returns non-null.
            String strValue = (String)getAttrValue(admObj, "-AdmAttrNames.comment", attrSet);
            if(strValue != null)
                _cmdStr = _cmdStr + " /COMMENT=" + Encoding.escapeDMCLI(strValue);
            strValue = (String)getAttrValue(admObj, "-AdmAttrNames.customer_contact", attrSet);
            if(strValue != null)
                _cmdStr = _cmdStr + " /CONTACT=" + Encoding.escapeDMCLI(strValue);
            // The new location, project and id are read from the object through attrSet. When
            // non-null they are sent as NEW_LOCATION, NEW_PROJECT and NEW_NAME.
            strValue = (String)getAttrValue(admObj, "-AdmAttrNames.customer_location", attrSet);
            if(strValue != null)
                _cmdStr = _cmdStr + " /NEW_LOCATION=" + Encoding.escapeDMCLI(strValue);
            strValue = (String)getAttrValue(admObj, "-AdmAttrNames.customer_project", attrSet);
            if(strValue != null)
                _cmdStr = _cmdStr + " /NEW_PROJECT=" + Encoding.escapeDMCLI(strValue);
            // If the passed object's id still equals the fetched one and the lookup returns it,
            // NEW_NAME simply repeats the current name.
            strValue = (String)getAttrValue(admObj, "-AdmAttrNames.id", attrSet);
            if(strValue != null)
                _cmdStr = _cmdStr + " /NEW_NAME=" + Encoding.escapeDMCLI(strValue);
        }
        return super.execute();
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError so callers need not handle a checked
     * exception.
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

    /**
     * Both caches are filled on first construction and reused by later instances.
     */
    static Class admObjectClass;
    static Class setClass;
}
