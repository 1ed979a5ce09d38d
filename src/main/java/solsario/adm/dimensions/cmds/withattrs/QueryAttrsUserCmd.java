/*
 * Resolves user attributes before the parent's query runs: the spec from the uid, the uid from the
 * spec name, a password-save flag and a map of preferences. internalPreExecute first lets the
 * parent process the list, then checks each name it serves. The remove flag decides whether a
 * handled name is taken off the returned list. The spec and uid lookups go through the inherited
 * queryAdmSpec and queryAdmUid with SQL built in this class.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.objects.User;
import solsario.adm.dimensions.objects.collections.Filter;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUidObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.util.Encoding;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;

public class QueryAttrsUserCmd extends QueryAttrsCmd
{
    public QueryAttrsUserCmd() throws AttrException
    {
        super();
    }

    /**
     * Only the AdmObject argument is checked: a non-null value must be a User.
     */
    public void validateAttr(String fullAttrName, AttrDef attrDef, Object value) throws AttrException 
    {
        super.validateAttr(fullAttrName, attrDef, value);
        if (fullAttrName.equals("-CmdArguments.AdmObject")) {
            if (value != null && !(value instanceof User)) {
                throw new AttrException("Error: Object type is not supported!", attrDef, value);
            }
        }
    }

    protected List internalPreExecute(AdmObject admObj, Filter filter, List attrNames,
                                         boolean remove) throws DBIOException, DimBaseException, AdmException 
    {         
        // The parent runs first, and its returned list is the one inspected and returned here.
        attrNames = super.internalPreExecute(admObj, filter, attrNames, remove);
        
        if (attrNames.contains("-AdmAttrNames.object_spec")) {
            if (remove) attrNames.remove("-AdmAttrNames.object_spec");
            // The spec SQL binds the user uid as :I1 and selects user_name.
            queryAdmSpec(admObj, getSpecSQL(), true);
        }

        if (attrNames.contains("-AdmAttrNames.object_uid")) {
            if (remove) attrNames.remove("-AdmAttrNames.object_uid");
            // The uid SQL is built from the object's spec name, so the spec must already be set.
            queryAdmUid(admObj, getUidSQL(admObj));
        }

        if (attrNames.contains("-AdmAttrnames.password_save")) {
            if (remove) attrNames.remove("-AdmAttrnames.password_save");
            queryPasswordSave(admObj);
        }

        if (attrNames.contains("-AdmAttrnames.user_prefs")) {
            if (remove) attrNames.remove("-AdmAttrnames.user_prefs");
            queryPrefs(admObj);
        }

        return attrNames;
    }

    /**
     * The object must be an AdmUidObject, because its uid is bound as :I1.
     */
    private void queryPasswordSave(AdmObject admObj) throws AdmException 
    {
        // save_password
        DBIO query = new DBIO("select substr (attr_1, 1, 1) from sysobj_attributes where obj_uid = :I1 and nvl(seq, -1) = -1 and rownum = 1");
        query.bindInput(((AdmUidObject)admObj).getAdmUid().getUid());
        query.readStart();
        boolean bSavePassword = false;
        if (query.read()) {
            String savePassword = query.getString(1);
            // Only the first character of attr_1 is selected, and a value starting with "Y" means
            // true. With no row or a null value the flag is false, so a Boolean is always stored.
            bSavePassword = (savePassword == null ? false : savePassword.startsWith("Y"));
        }
        query.close();
        admObj.setAttrValue("-AdmAttrnames.password_save", new Boolean(bSavePassword));
    }
     
    private String getSpecSQL() 
    {
        StringBuffer buff = new StringBuffer();
        
        buff.append("SELECT user_name FROM users_profile ");
        buff.append("WHERE user_uid = :I1");
        
        return buff.toString();
    }
    
    /**
     * The spec is embedded in a quoted literal, so it is passed through Encoding.escapeSQL first.
     */
    private String getUidSQL(AdmObject admObj) 
                    throws DBIOException, DimBaseException, AdmException  
    {
        StringBuffer buff = new StringBuffer();
        
        buff.append("SELECT user_uid FROM users_profile ");
        buff.append("WHERE  user_name = '");
        String spec = admObj.getAdmSpec().getSpec();
        buff.append(spec != null ? Encoding.escapeSQL(spec) : spec);
        buff.append("'");

        return buff.toString();
    }
    
    /**
     * Every row adds a name-to-value pair. A repeated name keeps the last value read, and no rows
     * gives an empty map. The map is stored wrapped as unmodifiable.
     */
    private void queryPrefs(AdmObject admObj) throws AdmException 
    {
         Map prefs = new HashMap();
         DBIO query = new DBIO( 1632 );
         query.bindInput(((AdmUidObject)admObj).getAdmUid().getUid());
         query.readStart();
         while (query.read()) {
              String name = query.getString(1);
              String value = query.getString(2);
              prefs.put(name,value);
         }
         admObj.setAttrValue("-AdmAttrnames.user_prefs", Collections.unmodifiableMap(prefs));
    }

}
