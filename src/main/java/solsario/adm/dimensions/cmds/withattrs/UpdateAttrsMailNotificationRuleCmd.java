/*
 * Updates a mail notification rule by building a "UMNR" command line and running it through the
 * inherited RPC execution. The line starts with the rule id and then adds a switch for each
 * optional attribute set on the MailNotificationRule object. execute validates all attributes
 * before reading any of them. It wraps the returned text in an AdmResult and fills this command's
 * base id from that result.
 */
package solsario.adm.dimensions.cmds.withattrs;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.AdmResult;
import solsario.adm.dimensions.cmds.RPCExecCmd;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.objects.MailNotificationRule;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.util.Encoding;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.CmdArgDef;

public class UpdateAttrsMailNotificationRuleCmd extends RPCExecCmd
{
    /**
     * Lazily cached Class objects, shared by all instances and filled by classForName on first
     * use.
     */
    static Class admObjectClass;
    static Class stringClass;
    static Class mailNotificationRuleClass;

    public UpdateAttrsMailNotificationRuleCmd() throws AttrException {
        // Registers this command under the alias WithBody.Update.
        setAlias("WithBody.Update");

        setAttrDef(
            new CmdArgDef(
                "-CmdArguments.AdmObject",
                true,
                (admObjectClass == null)
                    ? (admObjectClass=classForName("solsario.adm.dimensions.objects.core.AdmObject"))
                    : admObjectClass));

        setAttrDef(
            new CmdArgDef(
                "-AdmAttrNames.id",
                false,
                (stringClass == null)
                    ? (stringClass=classForName("java.lang.String"))
                    : stringClass));
    }

    public void validateAttr(String name, AttrDef attrDef, Object attrValue)
        throws AttrException
    {
        super.validateAttr(name, attrDef, attrValue);
        // Only a MailNotificationRule is accepted as the object argument. Other attribute names
        // are subject only to the parent's checks.
        if (name.equals("-CmdArguments.AdmObject") && !(attrValue instanceof MailNotificationRule))
            throw new AttrException("Error: Object type is not supported!",
                                    attrDef,
                                    attrValue);
    }

    public Object execute()
        throws DBIOException, DimBaseException, AdmException
    {
        validateAllAttrs();

        AdmObject notifObj = (AdmObject)getAttrValue("-CmdArguments.AdmObject");
        String ruleId = (String)getAttrValue("-AdmAttrNames.id");
        StringBuffer sb = new StringBuffer();

        sb.append("UMNR ");

        sb.append(ruleId);


        // add other attributes:
        String s = null;
        // Each text attribute is added only when non-null, escaped with escapeDMCLI. A description
        // "x", for example, adds " /DESC = " followed by the escaped "x".
        if ((s = (String)notifObj.getAttrValue("-AdmAttrNames.notif_display_text")) != null)
        {
            sb.append(" /DISPLAY_TEXT = ");
            s = Encoding.escapeDMCLI(s);
            sb.append(s);
        }
        if ((s = (String)notifObj.getAttrValue("-AdmAttrNames.description")) != null)
        {
            sb.append(" /DESC = ");
            s = Encoding.escapeDMCLI(s);
            sb.append(s);
        }
        if ((s = (String)notifObj.getAttrValue("-AdmAttrNames.notif_subject")) != null)
        {
            sb.append(" /MAIL_TEMPLATE_SUBJECT_ID = ");
            s = Encoding.escapeDMCLI(s);
            sb.append(s);
        }
        if ((s = (String)notifObj.getAttrValue("-AdmAttrNames.notif_body")) != null)
        {
            sb.append(" /MAIL_TEMPLATE_BODY_ID = ");
            s = Encoding.escapeDMCLI(s);
            sb.append(s);
        }
        // The privacy flag is matched ignoring case: "n" or "N" adds /NOPRIVATE, "y" or "Y" adds
        // /PRIVATE, and any other value adds nothing.
        if ((s = (String)notifObj.getAttrValue("-AdmAttrNames.notif_private")) != null) {
            if (s.equalsIgnoreCase("N")) {
                sb.append(" /NOPRIVATE ");
            } else if (s.equalsIgnoreCase("Y")) {
                sb.append(" /PRIVATE ");
            }
        }
        if ((s = (String)notifObj.getAttrValue("-AdmAttrNames.notif_prestatus")) != null)
        {
            sb.append(" /PRE_STATUS = ");
            s = Encoding.escapeDMCLI(s);
            sb.append(s);
        }
        if ((s = (String)notifObj.getAttrValue("-AdmAttrNames.notif_poststatus")) != null)
        {
            sb.append(" /POST_STATUS = ");
            s = Encoding.escapeDMCLI(s);
            sb.append(s);
        }

        // _cmdStr is the inherited field whose text super.execute sends.
        _cmdStr = sb.toString();

        // The parent's result is cast to String and parsed into an AdmResult. That same object is
        // returned after the base id is filled.
        AdmResult retResult= new AdmResult((String)super.execute());

        // populate the adm base id from the result
        AdmCmd.populateBaseIdFromAdmResult(this, retResult,
            (mailNotificationRuleClass == null)
            ? (mailNotificationRuleClass = classForName("solsario.adm.dimensions.objects.MailNotificationRule"))
            : mailNotificationRuleClass
            );
        return retResult;


    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError so the field initializers need no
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
