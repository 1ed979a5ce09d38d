/*
 * Deletes an object type from the database after a series of checks. The constructor registers one
 * AdmObject argument. validateAttr narrows it to Type and, when no uid is set, requires parent
 * class, product and name. execute revalidates, reads those values and refuses user types, callers
 * without the type-management privilege on the product, the default BASELINE and WORKSET types,
 * and types still referenced by a catalogue row. It then asks for password authentication if the
 * type has sensitive attributes and finally runs doDeleteType. The static class fields are filled
 * on first use through loadClass and shared by every instance.
 */
package solsario.adm.dimensions.cmds.deletable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.cmds.CmdUtils;
import solsario.adm.dimensions.cmds.DBIOCmd;
import solsario.adm.dimensions.cmds.helper.SensitivityHelper;
import solsario.adm.dimensions.exception.DimAlreadyExistsException;
import solsario.adm.dimensions.exception.DimBaseCmdException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.objects.Type;
import solsario.adm.dimensions.objects.TypeUtils;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUidObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.system.PasswordAuthPointParam;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmException;
import solsario.adm.exception.AdmObjectException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.Cmd;
import solsario.adm.framework.CmdArgDef;

/**
 * PURPOSE: delete an object type.
 **/

// DeleteTypeCmd - Delete a type
public class DeleteTypeCmd extends DBIOCmd
{
    // Lazily loaded class references
    static Class admObjectClass;
    /**
     * Like admObjectClass, each field starts null and is filled the first time an inline ternary
     * needs it; execute, getTablePrefix and doDeleteType all read and fill them.
     */
    static Class userClass;
    static Class baselineClass;
    static Class workSetClass;
    static Class itemClass;
    static Class changeDocumentClass;
    static Class secChangeDocumentClass;
    static Class partClass;

    /**
     * The AdmObject class is loaded only by the first construction; later instances reuse the
     * static field.
     */
    public DeleteTypeCmd()
        throws AttrException
    {
        
        // Set alias given to command
        setAlias("Deletable.Delete");
        
        // Setup command arguments
        CmdArgDef admObjectArgDef = new CmdArgDef("-CmdArguments.AdmObject", true, admObjectClass == null ? (admObjectClass = loadClass("solsario.adm.dimensions.objects.core.AdmObject")) : admObjectClass);
        setAttrDef(admObjectArgDef);
    }

    /**
     * Validate the command input attribute.
     * @param keyName A command-level identifier for referring to attrValue.
     * @param attrDef The definition of the attribute.
     * @param attrValue attribute value for the object.
     */
    // validateAttr - Validate command attributes.
    public void validateAttr(String keyName, AttrDef attrDef, Object attrValue)
        throws AttrException
    {
        // Call our base class validateAttr to check general rules
        super.validateAttr(keyName, attrDef, attrValue);
        
        // Validate the individual attributes
        if ( keyName.equals("-CmdArguments.AdmObject") )
        {
            // Only Type instances pass, although the argument is declared as any AdmObject;
            // execute later casts the value to Type and AdmUidObject and depends on this check.
            if (!(attrValue instanceof solsario.adm.dimensions.objects.Type))
                throw new AttrException("Error: Object type is not supported!", attrDef, attrValue);
            AdmObject typeObj = (AdmObject) attrValue;
            try
            {
                // A type that already carries a uid needs nothing more here. Otherwise parent
                // class, product and id are checked in that order, so the first missing one is the
                // error reported.
                if(typeObj.getAttrValue("-AdmAttrNames.object_uid") == null)
                {
                    if(typeObj.getAttrValue("-AdmAttrNames.parent_class") == null)
                        throw new AttrException("Error: parent class not specified");
                    if(typeObj.getAttrValue("-AdmAttrNames.product_name") == null)
                        throw new AttrException("Error: product not specified");
                    if(typeObj.getAttrValue("-AdmAttrNames.id") == null)
                        throw new AttrException("Error: type name not specified");
                }
            }
            catch(AdmObjectException e)
            {
                // Lookup failures are rewrapped so callers see only AttrException; the original
                // exception type is dropped and only its message is kept.
                throw new AttrException(e.getMessage());
            }
        }
    }

    // execute - Execute command once attributes are validated.
    public Object execute() throws DimBaseCmdException, AdmObjectException, AdmException {
        // Every attribute is revalidated before any lookup, so the Type and attribute rules above
        // hold for the casts that follow.
        validateAllAttrs();
        AdmObject admObj = (AdmObject)getAttrValue("-CmdArguments.AdmObject");
        // The uid is bound to the sensitivity check here and to every statement in doDeleteType.
        long typeUid = ((AdmUidObject) admObj).getAdmUid().getUid();
        // The result is read by position, so the requested names must stay in this order: product
        // at index 0, type name at 1, parent class at 2.
        List attrs = AdmHelperCmd.getAttributeValues(admObj, Arrays.asList(new Object[]{"-AdmAttrNames.product_name","-AdmAttrNames.id","-AdmAttrNames.parent_class"}));
        String productName = (String) attrs.get(0);
        String typeName = (String) attrs.get(1);
        Class typeClass = (Class) attrs.get(2);
        // User types are refused before the privilege check, so even a privileged caller gets the
        // invalid-attribute error.
        if ((userClass == null ? (userClass = loadClass("solsario.adm.dimensions.objects.User")) : userClass).equals(typeClass))
            throw new DimInvalidAttributeException("Deletion of user object types is not supported");
        // The privilege is checked per product: a caller holding PRODUCT_OBJTYPEMAN only on
        // product A cannot delete a type of product B.
        if (!CmdUtils.hasCurrUserApplicationPrivilege("PRODUCT_OBJTYPEMAN", productName))
            throw new DimNoPrivilegeException("PRODUCT_OBJTYPEMAN", productName);
        // Both name and class must match, so a type named BASELINE whose parent class is not
        // Baseline is not stopped here. The message carries the product prefix, as in P:BASELINE.
        if (typeName.equals("BASELINE") && typeClass.equals(baselineClass == null ? (baselineClass = loadClass("solsario.adm.dimensions.objects.Baseline")) : baselineClass))
            throw new DimAlreadyExistsException((new StringBuffer())
                .append("The default baseline type, ").append(productName)
                .append(":BASELINE, cannot be deleted").toString());
        if (typeName.equals("WORKSET") && typeClass.equals(workSetClass == null ? (workSetClass = loadClass("solsario.adm.dimensions.objects.WorkSet")) : workSetClass))
            throw new DimAlreadyExistsException((new StringBuffer())
                .append("The default project type, ").append(productName)
                .append(":WORKSET, cannot be deleted").toString());
        // The database lookup comes after the cheaper in-memory refusals, so it runs only for a
        // type those checks would otherwise let through.
        if (isUsedByObjects((Type)admObj, typeClass))
            throw new DimAlreadyExistsException((new StringBuffer())
                .append("The ").append(TypeUtils.getClassName(typeClass)).append(" type ").append(productName)
                .append(":")
                .append(typeName)
                .append(" cannot be deleted because")
                .append(" there is one or more existing object of that type.").toString());
        // Authentication comes after every refusal check, so the user is not prompted for a
        // deletion that would be refused anyway. The parameter carries the DELETE action and the
        // type uid.
        if (SensitivityHelper.doesTypeHaveSensitiveAttributes(typeUid))
        {
            PasswordAuthPointParam paramObj = new PasswordAuthPointParam("DELETE");
            paramObj.setTypeUid(typeUid);
            SensitivityHelper.getAuthentication(this, paramObj);
        }
        // On success the fixed string is the command result; any failure reaches the caller as an
        // exception from doDeleteType.
        doDeleteType((Type)admObj, typeClass);
        return "Operation Completed";
    }

    /**
     * Maps the parent class to the prefix of its catalogue table, testing the classes in this
     * order; a class that matches none yields UNKNOWN_.
     */
    private String getTablePrefix(Class typeClass) {
        if (typeClass.equals(itemClass == null ? (itemClass = loadClass("solsario.adm.dimensions.objects.Item")) : itemClass))
            return "ITEM_";
        if (typeClass.equals(changeDocumentClass == null ? (changeDocumentClass = loadClass("solsario.adm.dimensions.objects.ChangeDocument")) : changeDocumentClass))
            return "CM_";
        if (typeClass.equals(secChangeDocumentClass == null ? (secChangeDocumentClass = loadClass("solsario.adm.dimensions.objects.SecChangeDocument")) : secChangeDocumentClass))
            return "SEC_CM_";
        if (typeClass.equals(partClass == null ? (partClass = loadClass("solsario.adm.dimensions.objects.Part")) : partClass))
            return "PART_";
        if (typeClass.equals(baselineClass == null ? (baselineClass = loadClass("solsario.adm.dimensions.objects.Baseline")) : baselineClass))
            return "BLN_";
        if (typeClass.equals(workSetClass == null ? (workSetClass = loadClass("solsario.adm.dimensions.objects.WorkSet")) : workSetClass))
            return "WS_";
        else
            return "UNKNOWN_";
    }

    private boolean isUsedByObjects(Type typeObj, Class typeClass)
		throws DimBaseException, AttrException, AdmException
	{
        long type_uid = typeObj.getAdmUid().getUid();
        String tablePrefix = getTablePrefix(typeClass);
        String querySQL = null;
        // Change documents and secure change documents share one query over both catalogues, so a
        // row in either table marks the type as used. The :I1 placeholder appears twice, but the
        // inputs list holds a single value.
        if (tablePrefix.equals("CM_") || tablePrefix.equals("SEC_CM_"))
            querySQL = "SELECT 0 FROM cm_catalogue WHERE type_uid = :I1 UNION SELECT 0 FROM sec_cm_catalogue WHERE type_uid = :I1";
        else
            querySQL = (new StringBuffer())
                .append("SELECT 0 FROM ").append(tablePrefix).append("SPEC_CATALOGUE WHERE type_uid = :I1").toString();
        ArrayList inputs = new ArrayList();
        inputs.add(new Long(type_uid));
        // The query goes to the Auditable.DoesExist command with the uid as its only input, and
        // that command's Boolean result decides whether the type is in use.
        Cmd cmd = AdmCmd.getCmd("Auditable.DoesExist");
        cmd.setAttrValue("-CmdArguments.sqlQueryStr", querySQL);
        cmd.setAttrValue("-CmdArguments.sqlInputs", inputs);
        return ((Boolean)cmd.execute()).booleanValue();
    }

    /**
     * Runs a fixed series of statements on one DBIO. Each repeats the cycle of resetMessage,
     * bindInput in parameter order, write and close, and the same object is reused, so each cycle
     * must finish before the next reset.
     */
    private void doDeleteType(Type typeObj, Class typeClass)
		throws DimBaseException, AttrException, AdmException {
        long type_uid = typeObj.getAdmUid().getUid();
        String typeName = (String) typeObj.getAttrValue("-AdmAttrNames.id");
        String productName = (String) typeObj.getAttrValue("-AdmAttrNames.product_name");
        DBIO query = null;
        // doCommit stays true unless an AdmException triggered a rollback, so the finally block
        // commits only when every statement succeeded.
        boolean doCommit = true;

        try {
            query = new DBIO(false);
            // Class-specific statements run before the shared ones below; change documents and
            // secure change documents take the same branch.
            if (typeClass.equals(changeDocumentClass == null ? (changeDocumentClass = loadClass("solsario.adm.dimensions.objects.ChangeDocument")) : changeDocumentClass) || typeClass.equals(secChangeDocumentClass == null ? (secChangeDocumentClass = loadClass("solsario.adm.dimensions.objects.SecChangeDocument")) : secChangeDocumentClass)) {
                // Schemas at or above 10.1 bind only the uid, while older schemas bind product and
                // then type name, so the number and order of inputs differ between the two paths.
                if (CmdUtils.compareVersions(CmdUtils.getSchemaVersion(), "10.1") >= 0) {
                    query.resetMessage(1659);
                    query.bindInput(type_uid);
                } else {
                    query.resetMessage(1118);
                    query.bindInput(productName);
                    query.bindInput(typeName);
                }
                query.write(65536);
                query.close(0x00020000);
            } else if (typeClass.equals(itemClass == null ? (itemClass = loadClass("solsario.adm.dimensions.objects.Item")) : itemClass)) {
                if (CmdUtils.compareVersions(CmdUtils.getSchemaVersion(), "10.1") >= 0) {
                    query.resetMessage(1660);
                    query.bindInput(type_uid);
                } else {
                    query.resetMessage(1119);
                    query.bindInput(productName);
                    query.bindInput(typeName);
                }
                query.write(65536);
                query.close(0x00020000);
                query.resetMessage(1635);
                query.bindInput(type_uid);
                query.write(65536);
                query.close(0x00020000);
            }
            // The statements from here run for every class. The first two bind the uid and the
            // class's type flag, the third binds only the product name, and the rest bind only the
            // uid.
            String typeFlag = TypeUtils.getTypeFlag(typeClass);
            query.resetMessage(1120);
            query.bindInput(type_uid);
            query.bindInput(typeFlag);
            query.write(65536);
            query.close(0x00020000);
            query.resetMessage(1121);
            query.bindInput(type_uid);
            query.bindInput(typeFlag);
            query.write(65536);
            query.close(0x00020000);
            query.resetMessage(1122);
            query.bindInput(productName);
            query.write(65536);
            query.close(0x00020000);
            query.resetMessage(1123);
            query.bindInput(type_uid);
            query.write(65536);
            query.close(0x00020000);
            query.resetMessage(1124);
            query.bindInput(type_uid);
            query.write(65536);
            query.close(0x00020000);
            query.resetMessage(1125);
            query.bindInput(type_uid);
            query.write(65536);
            query.close(0x00020000);
            query.resetMessage(1126);
            query.bindInput(type_uid);
            query.write(65536);
            query.close(0x00020000);
            query.resetMessage(1127);
            query.bindInput(type_uid);
            query.write(65536);
            query.close(0x00020000);
            query.resetMessage(1128);
            query.bindInput(type_uid);
            query.write(65536);
            query.close(0x00020000);
        } catch (AdmException ae) {
            // Rollback is attempted once the DBIO exists. A failed rollback is only logged so the
            // original exception is still rethrown, and doCommit is cleared so finally does not
            // commit partial work.
            if (query != null) {
                try {
                    query.rollback();
                } catch (AdmException ae2) {
                    Debug.println(ae2);
                }
                doCommit = false;
            }
            Debug.println(ae);
            throw ae;
        } finally {
            // A commit failure is logged and rethrown as DimBaseCmdException, carrying the text of
            // the original exception.
            if (query != null && doCommit)
                try {
                    query.commit();
                } catch (AdmException ae) {
                    Debug.println(ae);
                    throw new DimBaseCmdException(ae.toString());
                }
        }
    }

    
    /**
     * Resolves a class by name for the lazy fields. A missing class becomes NoClassDefFoundError,
     * which is unchecked, so the inline ternaries need no exception handling.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
