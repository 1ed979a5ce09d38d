/*
 * Updates the scope, description and prompts 2 to 8 of an existing user report definition in the
 * user_report_data table, where the definition is keyed by its id and operating system.
 * internalPreExecute checks the ADMIN_REPORTMAN privilege and collects the nine supported
 * attribute names through updateAttrSet. When any names were collected, it hands them to
 * executeUpdate. executeUpdate validates the values, merges the new prompts with the stored ones
 * so that no prompt is left empty before a later one, and writes an UPDATE whose SET clause lists
 * only the non-null values. updateSQL builds that clause, and classForName fills the static
 * stringClass cache used when binding.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.cmds.CmdUtils;
import solsario.adm.dimensions.cmds.helper.DoesExistHelper;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimAlreadyExistsException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.objects.UserReportDefinition;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.server.core.AdmDmLengths;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.util.StringUtils;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;

public class UpdateAttrsUserReportDefCmd extends UpdateAttrsCmd
{
    public UpdateAttrsUserReportDefCmd() throws AttrException
    {
    }

    /**
     * Runs the inherited checks first, then rejects the object argument unless it is a
     * UserReportDefinition; instanceof is false for null, so a null object is rejected too.
     */
    public void validateAttr(String name, AttrDef attrDef, Object attrValue) throws AttrException
    {
        super.validateAttr(name, attrDef, attrValue);
        if(name.equals("-CmdArguments.AdmObject") && !(attrValue instanceof UserReportDefinition))
            throw new AttrException("Error: Object type is not supported!", attrDef, attrValue);
        return;
    }

    /**
     * Requires ADMIN_REPORTMAN before anything is read or written, then hands updateAttrSet a copy
     * of origAttrNames rather than the caller's list, and returns that copy.
     */
    protected List internalPreExecute(AdmObject admObj, List origAttrNames)
        throws DBIOException, DimBaseException, AdmException
    {
        if(!CmdUtils.hasCurrUserAdminPrivilege("ADMIN_REPORTMAN"))
            throw new DimNoPrivilegeException("ADMIN_REPORTMAN");
        Set attrSet = null;
        List attrNames = new ArrayList(origAttrNames);
        // The first call starts from a null set, and each later call is given the set returned by
        // the call before it.
        attrSet = updateAttrSet(null, attrNames, "-AdmAttrNames.urd_scope");
        attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.description");
        attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.urd_prompt2");
        attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.urd_prompt3");
        attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.urd_prompt4");
        attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.urd_prompt5");
        attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.urd_prompt6");
        attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.urd_prompt7");
        attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.urd_prompt8");
        // updateAttrSet may return null, so both null and an empty set mean there is nothing to
        // write.
        if(attrSet != null && !attrSet.isEmpty())
            executeUpdate(admObj, attrSet);
        return attrNames;
    }

    private void executeUpdate(AdmObject admObj, Set attrSet)
        throws DBIOException, DimBaseException, AdmException
    {
        // The existence check below fails the update when no definition matches this id and
        // operating system pair.
        String reportId = (String)admObj.getAttrValue("-AdmAttrNames.id");
        String opSys = (String)admObj.getAttrValue("-AdmAttrNames.urd_op_sys");
        if(!DoesExistHelper.userReportDefExists(reportId, opSys))
            throw new DimAlreadyExistsException(new StringBuffer().append("Error: user report definition ").append(reportId).append(";").append(opSys).append(" does not exist.").toString());
        // A null value leaves its column out of the SET clause, and for a prompt it keeps the
        // stored value in the order check below.
        String reportScope = (String)getAttrValue(admObj, "-AdmAttrNames.urd_scope", attrSet);
        String description = (String)getAttrValue(admObj, "-AdmAttrNames.description", attrSet);
        String userPrompt2 = (String)getAttrValue(admObj, "-AdmAttrNames.urd_prompt2", attrSet);
        String userPrompt3 = (String)getAttrValue(admObj, "-AdmAttrNames.urd_prompt3", attrSet);
        String userPrompt4 = (String)getAttrValue(admObj, "-AdmAttrNames.urd_prompt4", attrSet);
        String userPrompt5 = (String)getAttrValue(admObj, "-AdmAttrNames.urd_prompt5", attrSet);
        String userPrompt6 = (String)getAttrValue(admObj, "-AdmAttrNames.urd_prompt6", attrSet);
        String userPrompt7 = (String)getAttrValue(admObj, "-AdmAttrNames.urd_prompt7", attrSet);
        String userPrompt8 = (String)getAttrValue(admObj, "-AdmAttrNames.urd_prompt8", attrSet);
        // Rejects the call when every one of the nine values is null even though attributes were
        // named.
        if(reportScope == null && description == null && userPrompt2 == null && userPrompt3 == null && userPrompt4 == null && userPrompt5 == null && userPrompt6 == null && userPrompt7 == null && userPrompt8 == null && !attrSet.isEmpty())
            throw new DimInvalidAttributeException("Must specify user report definition attributes to be updated");
        // Only *, CTS, DT and VMB are accepted; a null scope skips the check and leaves the column
        // unchanged.
        if(reportScope != null && !reportScope.equals("*") && !reportScope.equals("CTS") && !reportScope.equals("DT") && !reportScope.equals("VMB"))
            throw new DimInvalidAttributeException("Error: invalid report scope.");
        // Prompts are adjusted with a limit of 15 and the description with DM_L_DESCRIPTION; the
        // adjusted values are the ones checked and written below.
        description = StringUtils.adjustValue(description, AdmDmLengths.DM_L_DESCRIPTION, false);
        userPrompt2 = StringUtils.adjustValue(userPrompt2, 15, false);
        userPrompt3 = StringUtils.adjustValue(userPrompt3, 15, false);
        userPrompt4 = StringUtils.adjustValue(userPrompt4, 15, false);
        userPrompt5 = StringUtils.adjustValue(userPrompt5, 15, false);
        userPrompt6 = StringUtils.adjustValue(userPrompt6, 15, false);
        userPrompt7 = StringUtils.adjustValue(userPrompt7, 15, false);
        userPrompt8 = StringUtils.adjustValue(userPrompt8, 15, false);
        // Loads the stored prompts of the same object so that the order check sees the full result
        // of the update, not only the new values.
        AdmObject reportClone = AdmHelperCmd.getObject(admObj.getAdmBaseId(), Arrays.asList(new Object[] {
            "-AdmAttrNames.urd_prompt2", "-AdmAttrNames.urd_prompt3", "-AdmAttrNames.urd_prompt4", "-AdmAttrNames.urd_prompt5", "-AdmAttrNames.urd_prompt6", "-AdmAttrNames.urd_prompt7", "-AdmAttrNames.urd_prompt8"
        }));
        // Index 0 holds prompt 2 and index 6 holds prompt 8, so a parameter number is the index
        // plus 2.
        String userPrompts[] = {
            (String)reportClone.getAttrValue("-AdmAttrNames.urd_prompt2"), (String)reportClone.getAttrValue("-AdmAttrNames.urd_prompt3"), (String)reportClone.getAttrValue("-AdmAttrNames.urd_prompt4"), (String)reportClone.getAttrValue("-AdmAttrNames.urd_prompt5"), (String)reportClone.getAttrValue("-AdmAttrNames.urd_prompt6"), (String)reportClone.getAttrValue("-AdmAttrNames.urd_prompt7"), (String)reportClone.getAttrValue("-AdmAttrNames.urd_prompt8")
        };
        // Any non-null adjusted value replaces the stored prompt, even an empty one, which clears
        // it.
        if(userPrompt2 != null)
            userPrompts[0] = userPrompt2;
        if(userPrompt3 != null)
            userPrompts[1] = userPrompt3;
        if(userPrompt4 != null)
            userPrompts[2] = userPrompt4;
        if(userPrompt5 != null)
            userPrompts[3] = userPrompt5;
        if(userPrompt6 != null)
            userPrompts[4] = userPrompt6;
        if(userPrompt7 != null)
            userPrompts[5] = userPrompt7;
        if(userPrompt8 != null)
            userPrompts[6] = userPrompt8;
        // find the last non-empty prompt; no earlier prompt may be left empty
        int i;
        // Stops at the last non-empty slot, or at -1 when all are empty, in which case the next
        // loop checks nothing; for example, prompt 2 'Name', prompt 3 empty, prompt 4 'Date' and
        // the rest empty give i=2, then j=1 fails with parameter 4 but not parameter 3.
        for(i = 6; i >= 0 && (userPrompts[i] == null || userPrompts[i].length() == 0); i--);
        for(int j = 0; j < i; j++)
            if(userPrompts[j] == null || userPrompts[j].length() == 0)
                throw new DimInvalidAttributeException(new StringBuffer().append("Error: you have specified a prompt for parameter ").append(i + 2).append(" but not for parameter ").append(j + 2).append(" which precedes it.").toString());

        StringBuffer buf = new StringBuffer(512);
        buf.append("UPDATE user_report_data SET ");
        boolean bAddComma = false;
        // For example, a new prompt 2 and description alone give SET prompt_2=:I2,report_desc=:I9.
        bAddComma = updateSQL(reportScope, buf, bAddComma, "scope", ":I1");
        bAddComma = updateSQL(userPrompt2, buf, bAddComma, "prompt_2", ":I2");
        bAddComma = updateSQL(userPrompt3, buf, bAddComma, "prompt_3", ":I3");
        bAddComma = updateSQL(userPrompt4, buf, bAddComma, "prompt_4", ":I4");
        bAddComma = updateSQL(userPrompt5, buf, bAddComma, "prompt_5", ":I5");
        bAddComma = updateSQL(userPrompt6, buf, bAddComma, "prompt_6", ":I6");
        bAddComma = updateSQL(userPrompt7, buf, bAddComma, "prompt_7", ":I7");
        bAddComma = updateSQL(userPrompt8, buf, bAddComma, "prompt_8", ":I8");
        bAddComma = updateSQL(description, buf, bAddComma, "report_desc", ":I9");
        // The markers keep fixed numbers whichever columns are present, and :I10 and :I11 always
        // hold the key.
        buf.append(" WHERE report_name = :I10 AND op_sys=:I11");
        String queryStr = buf.toString();
        DBIO query = new DBIO(queryStr);
        // The String class is looked up once and then cached in stringClass.
        query.bindInput(reportScope, stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
        // All nine values are bound in marker order whether or not their column appears in the
        // SQL; the id and operating system are bound last.
        query.bindInput(userPrompt2, stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
        query.bindInput(userPrompt3, stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
        query.bindInput(userPrompt4, stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
        query.bindInput(userPrompt5, stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
        query.bindInput(userPrompt6, stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
        query.bindInput(userPrompt7, stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
        query.bindInput(userPrompt8, stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
        query.bindInput(description, stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
        query.bindInput(reportId);
        query.bindInput(opSys);
        query.write();
        query.close();
    }

    /**
     * Appends column=marker only for a non-null value, with a comma first when an earlier column
     * is already in buf. It returns the flag that the next call needs; a null value leaves both
     * buf and the flag unchanged.
     */
    private boolean updateSQL(Object columnValue, StringBuffer buf, boolean bAddComma, String column, String marker)
    {
        if(columnValue != null)
        {
            if(bAddComma)
                buf.append(',');
            buf.append(column);
            buf.append('=');
            buf.append(marker);
            bAddComma = true;
        }
        return bAddComma;
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the
     * lookup can sit inside the bind expressions.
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
     * Shared by all instances; it stays null until the first bind call in executeUpdate fills it.
     */
    static Class stringClass;
}
