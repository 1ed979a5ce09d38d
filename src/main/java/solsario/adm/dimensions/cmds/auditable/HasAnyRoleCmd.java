package solsario.adm.dimensions.cmds.auditable;

import java.util.ArrayList;
import java.util.List;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.DBIOCmd;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.objects.Product;
import solsario.adm.dimensions.objects.User;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.CmdArgDef;

public class HasAnyRoleCmd extends DBIOCmd {
	static Class admObjectClass;
	static Class userClass;
	static Class booleanClass;

    /**
	 * checks if the AdmObject attribute is of type Product
     * @param name	attribute name
     * @param attrDef	attribute definition
     * @param attrValue	attribute value
     * @throws AttrException  thrown if the attribute is not configured correctly
     */
    public void validateAttr(String name, AttrDef attrDef, Object attrValue) throws AttrException {
        super.validateAttr(name, attrDef, attrValue);
        // The argument is declared as AdmObject, but only a Product passes validation.
        if (name.equals("-CmdArguments.AdmObject") && !(attrValue instanceof Product))
                throw new AttrException("Error: Object type is not supported!", attrDef, attrValue);
    }

    /**
     * Construct the command and initialize its command arguments.
     */
    public HasAnyRoleCmd() throws AttrException{
        setAlias("Auditable.HasAnyRole");

        // define the parameters
        setAttrDef(
        new CmdArgDef("-CmdArguments.AdmObject", true,admObjectClass == null?admObjectClass = classForName("solsario.adm.dimensions.objects.core.AdmObject"):admObjectClass));
        // When no user is given, it defaults to the current root User.
        setAttrDef(
        new CmdArgDef("-CmdArguments.user", false,AdmCmd.getCurRootObj(userClass == null?userClass = classForName("solsario.adm.dimensions.objects.User"):userClass),userClass == null?userClass = classForName("solsario.adm.dimensions.objects.User"):userClass));
        setAttrDef(
        new CmdArgDef("-CmdArguments.real", false,booleanClass == null?booleanClass = classForName("java.lang.Boolean"):booleanClass));
    }

    /**
     * Generate the cache key.
     * @return cache key
     */
    public Object generateKey(AdmObject admObj, AdmObject user, Boolean real)
    	throws DBIOException, AdmException
    {
    	// ArrayList compares by elements, so equal object, user and real values give equal keys,
    	// e.g. [constant, objId, userId, TRUE].
    	List ret = new ArrayList();
    	ret.add("-Constants.has_any_role_cache_key");
    	ret.add(admObj.getAdmBaseId().toCloneString());
    	ret.add(user.getAdmBaseId().toCloneString());
    	ret.add(real);
    	return ret;
    }

    /**
     * Put result in cache.
     * @param key cache key
     * @param hasRole hasRole value
     * @return hasRole value
     */
    public Boolean putInCache(Object key, Boolean hasRole) {
    	AdmCmd.getCache().put(key, hasRole);
    	return hasRole;
    }

    /**
     * Execute command
     * @return Boolean indicating the result.
     * @throws DBIOException thrown if DBIO problem occurs
     * @throws AdmException  thrown if query fails
     */
    public Object execute() throws DBIOException, AdmException {
        //validate all the command parameter
        validateAllAttrs();
        AdmObject admObj = (AdmObject)getAttrValue("-CmdArguments.AdmObject");
        AdmObject user = (User)getAttrValue("-CmdArguments.user");
        Boolean real = (Boolean)getAttrValue("-CmdArguments.real");
        // Try the cache first!
        Object key = generateKey(admObj, user, real);
        // The key includes real, even when it is null, so results for true, false and unset are
        // cached separately, and a hit skips the database entirely.
        if (AdmCmd.getCache().contains(key))
        	return (Boolean)AdmCmd.getCache().get(key);
		DBIO query = new DBIO(1257);
		// Inputs are bound in sequence: the user spec, then the object spec, then the role filter.
		query.bindInput(user.getAdmSpec().getSpec());
        query.bindInput(admObj.getAdmSpec().getSpec());
        // True binds "R", false binds "CR", and null binds "%" so no filter is applied.
        if (real != null) {
            if (real.booleanValue())
            	query.bindInput("R");
            else
            	query.bindInput("CR");
        } else {
        	query.bindInput("%"); // for all
        }
        boolean ret;
        try {
            query.readStart();
            // The answer is whether at least one row comes back. No row gives false.
            ret = query.read();
        } finally {
            query.close();
        }
        return putInCache(key, new Boolean(ret));
    }
    
    /**
     * This rethrows as an Error, so the constructor need not declare ClassNotFoundException.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }

}
