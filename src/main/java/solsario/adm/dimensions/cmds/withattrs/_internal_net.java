/*
 * Builds one command string that updates a network object of one of eight accepted kinds, then
 * returns whatever the inherited RPC execute yields for it. The constructor registers a required
 * object argument and an optional set of attribute names. validateAttr rejects any object outside
 * the eight kinds. execute validates every argument first, picks a command verb from the object's
 * runtime type, and appends slash-prefixed parameters, each escaped through Encoding.escapeDMCLI.
 * Class objects used for argument definitions are resolved lazily into static fields and reused by
 * later instances.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.cmds.RPCExecCmd;
import solsario.adm.dimensions.exception.DimBaseCmdException;
import solsario.adm.dimensions.objects.NetBaseDatabase;
import solsario.adm.dimensions.objects.NetCodeSet;
import solsario.adm.dimensions.objects.NetContact;
import solsario.adm.dimensions.objects.NetFileSys;
import solsario.adm.dimensions.objects.NetInstance;
import solsario.adm.dimensions.objects.NetNode;
import solsario.adm.dimensions.objects.NetObject;
import solsario.adm.dimensions.objects.NetOpSys;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.util.Encoding;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.Cmd;
import solsario.adm.framework.CmdArgDef;

public class _internal_net extends RPCExecCmd
{
    public _internal_net() throws AttrException
    {
        super();
        setAlias("_internal_net");
        // The object argument is required; its AdmObject class is resolved on first construction
        // and cached in admObjectClass, so later instances skip Class.forName.
        setAttrDef(new CmdArgDef("-CmdArguments.AdmObject", true, (admObjectClass == null ? (admObjectClass = classForName("solsario.adm.dimensions.objects.core.AdmObject")) : admObjectClass)));
        // The attribute-name set is optional and is never read directly here; it is passed as the
        // third argument to every three-argument getAttrValue call in execute.
        setAttrDef(new CmdArgDef("-CmdArguments.attributeNames", false, (setClass == null ? (setClass = classForName("java.util.Set")) : setClass)));
    }

    public void validateAttr(String name, AttrDef attrDef, Object attrValue)
        throws AttrException
    {
        // Base validation runs first for every argument; only the object argument then gets the
        // extra type check, so other names pass once the base check succeeds.
        super.validateAttr(name, attrDef, attrValue);
        // This list of eight types must match the instanceof chain in execute: a type accepted
        // here but without a branch there would reach super.execute with _cmdStr never set by this
        // class.
        if(name.equals("-CmdArguments.AdmObject") && !(attrValue instanceof NetBaseDatabase) && !(attrValue instanceof NetCodeSet) && !(attrValue instanceof NetContact) && !(attrValue instanceof NetFileSys) && !(attrValue instanceof NetInstance) && !(attrValue instanceof NetNode) && !(attrValue instanceof NetObject) && !(attrValue instanceof NetOpSys))
            throw new AttrException("Object type is not supported", attrDef, attrValue);
        else
            return;
    }

    public Object execute()
        throws DimBaseCmdException, AdmException
    {
        // Validation must precede the reads below, so the cast to AdmObject only ever sees an
        // object that has passed the type check above.
        validateAllAttrs();
        AdmObject admObj = (AdmObject)getAttrValue("-CmdArguments.AdmObject");
        Set attrSet = (Set)getAttrValue("-CmdArguments.attributeNames");
        // Branches are tested in order and the first matching type wins, so each object produces
        // exactly one command verb.
        if(admObj instanceof NetBaseDatabase)
        {
            // The verb carries a trailing space and each parameter starts with another, so the
            // result begins with two spaces between verb and first parameter, for example "UBDB
            // /BDB_NAME=...".
            _cmdStr = "UBDB ";
            _cmdStr = _cmdStr + " /BDB_NAME=" + Encoding.escapeDMCLI(admObj.getId());
            // The database's service and node are not stored on it, so its parent of class
            // NetInstance is queried and the returned base id is fetched as a full object with the
            // id attribute requested.
            Cmd netInstCmd = AdmCmd.getCmd("Relatable.QueryParent", admObj);
            netInstCmd.setAttrValue("-CmdArguments.SecAdmObjectClass", netInstanceClass == null ? (netInstanceClass = classForName("solsario.adm.dimensions.objects.NetInstance")) : netInstanceClass);
            List netInstAttrNames = new ArrayList(1);
            netInstAttrNames.add("-AdmAttrNames.id");
            AdmObject netInstance = AdmHelperCmd.getObject((AdmBaseId)netInstCmd.execute(), netInstAttrNames);
            String netNode = (String)AdmHelperCmd.getAttributeValue(netInstance, "-AdmAttrNames.netinstance_node");
            String netInstanceId = (String)AdmHelperCmd.getAttributeValue(netInstance, "-AdmAttrNames.id");
            // Service and node name are always appended, identifying the owning instance; the
            // parameters after them are appended only when the attrSet-aware lookup returns
            // non-null.
            _cmdStr = _cmdStr + " /DB_SERVICE=" + Encoding.escapeDMCLI(netInstanceId);
            _cmdStr = _cmdStr + " /NN_NAME=" + Encoding.escapeDMCLI(netNode);
            String strValue = (String)getAttrValue(admObj, "-AdmAttrNames.netbasedb_contact", attrSet);
            if(strValue != null)
                _cmdStr = _cmdStr + " /CO_NAME=" + Encoding.escapeDMCLI(strValue);
            strValue = (String)getAttrValue(admObj, "-AdmAttrNames.netbasedb_root_dir", attrSet);
            if(strValue != null)
                _cmdStr = _cmdStr + " /PCMS_ROOT_DIR=" + Encoding.escapeDMCLI(strValue);
            // Booleans are sent as a single letter: true becomes CAP_REPLICATE=Y, false becomes N,
            // and null leaves the parameter out.
            Boolean boolValue = (Boolean)getAttrValue(admObj, "-AdmAttrNames.cap_replicate", attrSet);
            if(boolValue != null)
                _cmdStr = _cmdStr + " /CAP_REPLICATE=" + Encoding.escapeDMCLI(boolValue.booleanValue() ? "Y" : "N");
            strValue = (String)getAttrValue(admObj, "-AdmAttrNames.description", attrSet);
            if(strValue != null)
                _cmdStr = _cmdStr + " /DESCRIPTION=" + Encoding.escapeDMCLI(strValue);
            strValue = (String)getAttrValue(admObj, "-AdmAttrNames.version", attrSet);
            if(strValue != null)
                _cmdStr = _cmdStr + " /PCMS_VER=" + Encoding.escapeDMCLI(strValue);
            strValue = (String)getAttrValue(admObj, "-AdmAttrNames.netbasedb_site_id", attrSet);
            if(strValue != null)
                _cmdStr = _cmdStr + " /SITE_NO=" + Encoding.escapeDMCLI(strValue);
        } else
        if(admObj instanceof NetCodeSet)
        {
            _cmdStr = "UCST ";
            // A code set is identified by its spec, and its description is read with
            // AdmHelperCmd.getAttributeValue, not the attrSet-aware lookup, so DESCRIPTION is
            // appended unconditionally.
            _cmdStr = _cmdStr + " /CDST_NUMBER=" + Encoding.escapeDMCLI(admObj.getAdmSpec().getSpec());
            _cmdStr = _cmdStr + " /DESCRIPTION=" + Encoding.escapeDMCLI((String)AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.description"));
        } else
        if(admObj instanceof NetContact)
        {
            _cmdStr = "UCO ";
            // The contact name comes from the spec and is always sent; the five following fields
            // are each optional.
            _cmdStr = _cmdStr + " /CO_NAME=" + Encoding.escapeDMCLI(admObj.getAdmSpec().getSpec());
            String strValue = (String)getAttrValue(admObj, "-AdmAttrNames.netcontact_address", attrSet);
            if(strValue != null)
                _cmdStr = _cmdStr + " /ADDRESS=" + Encoding.escapeDMCLI(strValue);
            strValue = (String)getAttrValue(admObj, "-AdmAttrNames.email", attrSet);
            if(strValue != null)
                _cmdStr = _cmdStr + " /EMAIL=" + Encoding.escapeDMCLI(strValue);
            strValue = (String)getAttrValue(admObj, "-AdmAttrNames.netcontact_id", attrSet);
            if(strValue != null)
                _cmdStr = _cmdStr + " /CONTACT_ID=" + Encoding.escapeDMCLI(strValue);
            strValue = (String)getAttrValue(admObj, "-AdmAttrNames.netcontact_title", attrSet);
            if(strValue != null)
                _cmdStr = _cmdStr + " /TITLE=" + Encoding.escapeDMCLI(strValue);
            strValue = (String)getAttrValue(admObj, "-AdmAttrNames.netcontact_type", attrSet);
            if(strValue != null)
                _cmdStr = _cmdStr + " /CONTACT_TYPE=" + Encoding.escapeDMCLI(strValue);
        } else
        if(admObj instanceof NetFileSys)
        {
            _cmdStr = "UFS ";
            _cmdStr = _cmdStr + " /FS_NAME=" + Encoding.escapeDMCLI(admObj.getAdmSpec().getSpec());
            // As for code sets, DESCRIPTION is appended unconditionally, read without consulting
            // attrSet.
            _cmdStr = _cmdStr + " /DESCRIPTION=" + Encoding.escapeDMCLI((String)AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.description"));
        } else
        if(admObj instanceof NetInstance)
        {
            _cmdStr = "UINS ";
            // An instance is identified by both its id and its node, read from the object itself
            // and always appended.
            _cmdStr = _cmdStr + " /DB_SERVICE=" + Encoding.escapeDMCLI((String)AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.id"));
            _cmdStr = _cmdStr + " /NN_NAME=" + Encoding.escapeDMCLI((String)AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.netinstance_node"));
            // DB_ACTIVE follows the same true→Y, false→N, null→omitted mapping as the other
            // boolean flags.
            Boolean boolValue = (Boolean)getAttrValue(admObj, "-AdmAttrNames.active", attrSet);
            if(boolValue != null)
                _cmdStr = _cmdStr + " /DB_ACTIVE=" + Encoding.escapeDMCLI(boolValue.booleanValue() ? "Y" : "N");
            String strValue = (String)getAttrValue(admObj, "-AdmAttrNames.netinstance_home_dir", attrSet);
            if(strValue != null)
                _cmdStr = _cmdStr + " /DB_HOME_DIR=" + Encoding.escapeDMCLI(strValue);
            strValue = (String)getAttrValue(admObj, "-AdmAttrNames.netinstance_transport", attrSet);
            if(strValue != null)
                _cmdStr = _cmdStr + " /DB_TRANSPORT=" + Encoding.escapeDMCLI(strValue);
            strValue = (String)getAttrValue(admObj, "-AdmAttrNames.netinstance_two_task", attrSet);
            if(strValue != null)
                _cmdStr = _cmdStr + " /DB_TWO_TASK=" + Encoding.escapeDMCLI(strValue);
        } else
        if(admObj instanceof NetNode)
        {
            _cmdStr = "UNN ";
            // The node name comes from the spec; contact and operating system are sent by their id
            // strings as CO_NAME and OS_NAME.
            _cmdStr = _cmdStr + " /NN_NAME=" + Encoding.escapeDMCLI(admObj.getAdmSpec().getSpec());
            String desc = (String)getAttrValue(admObj, "-AdmAttrNames.description", attrSet);
            if(desc != null)
                _cmdStr = _cmdStr + " /DESCRIPTION=" + Encoding.escapeDMCLI(desc);
            String physicalName = (String)getAttrValue(admObj, "-AdmAttrNames.netnode_physical_name", attrSet);
            if(physicalName != null)
                _cmdStr = _cmdStr + " /PHYSICAL_NAME=" + Encoding.escapeDMCLI(physicalName);
            Boolean isLogical = (Boolean)getAttrValue(admObj, "-AdmAttrNames.netnode_logical", attrSet);
            if(isLogical != null)
                _cmdStr = _cmdStr + " /LOGICAL=" + Encoding.escapeDMCLI(isLogical.booleanValue() ? "Y" : "N");
            String netContactId = (String)getAttrValue(admObj, "-AdmAttrNames.netnode_contact", attrSet);
            if(netContactId != null)
                _cmdStr = _cmdStr + " /CO_NAME=" + Encoding.escapeDMCLI(netContactId);
            String netOpSysId = (String)getAttrValue(admObj, "-AdmAttrNames.netnode_opsys", attrSet);
            if(netOpSysId != null)
                _cmdStr = _cmdStr + " /OS_NAME=" + Encoding.escapeDMCLI(netOpSysId);
        } else
        if(admObj instanceof NetObject)
        {
            _cmdStr = "UNWO ";
            // Network objects are identified by spec; DESCRIPTION and PROCESS are optional.
            _cmdStr = _cmdStr + " /NWO_NAME=" + Encoding.escapeDMCLI(admObj.getAdmSpec().getSpec());
            String strValue = (String)getAttrValue(admObj, "-AdmAttrNames.description", attrSet);
            if(strValue != null)
                _cmdStr = _cmdStr + " /DESCRIPTION=" + Encoding.escapeDMCLI(strValue);
            strValue = (String)getAttrValue(admObj, "-AdmAttrNames.netobj_process", attrSet);
            if(strValue != null)
                _cmdStr = _cmdStr + " /PROCESS=" + Encoding.escapeDMCLI(strValue);
        } else
        if(admObj instanceof NetOpSys)
        {
            _cmdStr = "UOS ";
            // Operating systems are identified by spec; CASE and LIB_PROTECTION are optional
            // strings passed through as read.
            _cmdStr = _cmdStr + " /OS_NAME=" + Encoding.escapeDMCLI(admObj.getAdmSpec().getSpec());
            String strValue = (String)getAttrValue(admObj, "-AdmAttrNames.case", attrSet);
            if(strValue != null)
                _cmdStr = _cmdStr + " /CASE=" + Encoding.escapeDMCLI(strValue);
            strValue = (String)getAttrValue(admObj, "-AdmAttrNames.lib_protection", attrSet);
            if(strValue != null)
                _cmdStr = _cmdStr + " /LIB_PROTECTION=" + Encoding.escapeDMCLI(strValue);
        }
        // After validation exactly one branch above has set _cmdStr, and the inherited execute
        // runs that string.
        return super.execute();
    }

    /**
     * Converts the checked ClassNotFoundException into a NoClassDefFoundError, so the constructor
     * and execute need not declare it.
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
     * Caches filled on first use by the ternaries in the constructor and in execute; null until
     * then.
     */
    static Class admObjectClass;
    static Class setClass;
    static Class netInstanceClass;
}
