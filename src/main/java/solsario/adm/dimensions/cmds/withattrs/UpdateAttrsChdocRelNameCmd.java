/*
 * Renames a change-document relationship type and/or updates its description. internalPreExecute
 * checks the product-level privilege, collects the relname_name and description attributes, and
 * passes them to executeUpdate. executeUpdate trims and truncates the values, rejects a name
 * already used by another relationship in the product, and runs the alias update and the
 * cpl_catalogue update on one DBIO. That DBIO is rolled back if either step fails and committed
 * otherwise. After a rename it stores the new id on the object and re-queries its object spec.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.cmds.CmdUtils;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimAlreadyExistsException;
import solsario.adm.dimensions.exception.DimBaseCmdException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.objects.ChdocRelationshipName;
import solsario.adm.dimensions.objects.User;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUidObject;
import solsario.adm.dimensions.server.core.AdmDmLengths;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmException;
import solsario.adm.exception.AdmObjectException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.Cmd;

public class UpdateAttrsChdocRelNameCmd extends UpdateAttrsCmd
{
    /**
     * Works out the new values from the requested attributes, enforces uniqueness, writes both
     * tables in one transaction, and then refreshes the object if its name changed.
     */
    private void executeUpdate(AdmObject admObj, Set attrSet)
        throws DBIOException, DimBaseException, AdmException
    {
        // The numeric uid, not the name, keys both SQL updates and the uniqueness check.
        long relUid = ((AdmUidObject) admObj).getAdmUid().getUid();
        String relName = admObj.getId();
        String productName = (String) AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.product_name");
        String newRelName = (String) getAttrValue(admObj, "-AdmAttrNames.relname_name", attrSet);
        String description = (String) getAttrValue(admObj, "-AdmAttrNames.description", attrSet);
        // Fails only when attributes were requested yet neither has a value; an empty set passes
        // through, and updateRelNameAttrs then returns without writing.
        if (newRelName == null &&
            description == null &&
            !attrSet.isEmpty())
            throw new DimInvalidAttributeException ("Must specify relationship name attributes to be updated");
        if (newRelName != null) {
            newRelName = newRelName.trim();
            // A blank new name becomes null and counts as "no rename", while a name longer than
            // DM_L_RELNAME is cut down to that length rather than rejected.
            if (newRelName.length() == 0) {
                newRelName = null;
            } else if (newRelName.length() > AdmDmLengths.DM_L_RELNAME) {
                newRelName = newRelName.substring (0,AdmDmLengths.DM_L_RELNAME);
            }
        }
        if (description != null) {
            description = description.trim();
            // An empty description stays an empty string, not null, so it is still written and
            // clears the stored text.
            if (description.length() > AdmDmLengths.DM_L_DESCRIPTION) {
                description = description.substring (0,AdmDmLengths.DM_L_DESCRIPTION);
            }
        }
        // check for uniqueness
        if (newRelName != null &&
            otherRelationshipNameExists (relUid, productName, newRelName)) {
            throw new DimAlreadyExistsException
            ("Error: relationship type name "+ newRelName+
             " is already defined in product " + productName);
        }
        // run the alias and catalogue updates in one transaction
        DBIO query = null;
        // doCommit is cleared only after a rollback, so the finally block commits every successful
        // path and never commits rolled-back work.
        boolean doCommit = true;
        try {
            query = new DBIO (false);
            updateRelNameAttrs (query,
                                relUid,
                                relName,
                                newRelName,
                                description);
        } catch (Exception e) {
            // If the DBIO itself could not be created, there is nothing to roll back or commit;
            // the error is just logged and wrapped.
            if (query != null) {
                try {
                    query.rollback();
                } catch (Exception ex) {
                    Debug.println (ex);
                }
                doCommit = false;
            }
            Debug.println (e);
            throw new AdmException (e);
        } finally {
            if (query != null && doCommit) {
                try {
                    query.commit();
                } catch (Exception ex) {
                    Debug.println (ex);
                    // A failed commit is surfaced as DimBaseCmdException; it can replace an
                    // exception already thrown from the try block.
                    throw new DimBaseCmdException (ex.toString());
                }
            }
        }
        // refresh the object's id and spec after a rename
        if (newRelName != null) {
            // The local id must match the new name before the query command runs, since that
            // command works on this same object.
            admObj.setAttrValue("-AdmAttrNames.id", newRelName);
            Cmd cmd = AdmCmd.getCmd ("WithAttrs.Query", admObj);
            cmd.setAttrValue ("-CmdArguments.attributeNames", "-AdmAttrNames.object_spec");
            cmd.execute();
        }
    }

    /**
     * Does the writes on the caller's DBIO without committing; the caller owns the transaction.
     */
    private void updateRelNameAttrs (DBIO query,
                                     long relUid,
                                     String relName,
                                     String newRelName,
                                     String description)
        throws DBIOException, DimBaseException,
               AdmObjectException
    {
        if (newRelName == null && description == null)
            return; // new values are not specified at all
        // The current user is recorded as the last updater in the catalogue row.
        String userName = AdmCmd.getCurRootObj (User.class).getId();
        // change alias names
        if (newRelName != null) {
            // Stored statement 1318 renames the alias; it only runs when a new name exists.
            query.resetMessage (1318); //Bound inputs: :I1 - newRelName, :I2 - relUid
            query.bindInput (newRelName);
            query.bindInput (relUid);
            query.write (65536);
            query.close (131072);
        }

        StringBuffer buf = new StringBuffer (512);
        buf.append ("UPDATE cpl_catalogue SET ");
        boolean bAddComma;
        bAddComma = false;
        // update_date is always added, because its value "" is non-null; with only a description
        // given the clause becomes "description=:I3,user_name=:I4,update_date=SYSDATE".
        bAddComma = updateSQL (newRelName, buf, bAddComma, "obj_id", "'REL_' || :I2");
        bAddComma = updateSQL (description, buf, bAddComma, "description", ":I3");
        bAddComma = updateSQL (userName, buf, bAddComma, "user_name", ":I4");
        bAddComma = updateSQL ("", buf, bAddComma, "update_date", "SYSDATE");
        // Restricts the update to the catalogue row with this uid and obj_class 3.
        buf.append (" WHERE obj_uid = :I1 AND obj_class=3");
        String queryStr = buf.toString();
        query.resetSQL (queryStr);
        // Four inputs are always bound in marker order, with nulls swapped for "", even when a
        // marker is absent from the SET clause.
        query.bindInput (relUid);
        query.bindInput (newRelName==null?"":newRelName);
        query.bindInput (description==null?"":description);
        query.bindInput (userName);
        query.write (65536);
        query.close (131072);
    }

    /**
     * Appends "column=marker" for a non-null value, with a leading comma after an earlier column,
     * and returns the updated comma flag.
     */
    private boolean updateSQL(String columnValue,
                              StringBuffer buf,
                              boolean bAddComma,
                              String column,
                              String marker) {
        if (columnValue != null) {
            if (bAddComma) buf.append (',');
            buf.append (column);
            buf.append ('=');
            buf.append (marker);
            bAddComma = true;
        }
        return bAddComma;
    }

    /**
     * Runs stored query 1317 through Auditable.DoesExist with product, new name and uid in that
     * order; true means another relationship already has the name.
     */
    private boolean otherRelationshipNameExists (long relUid, String productName,
                                                 String newRelName)
        throws DBIOException, DimBaseException, AdmException
    {
        ArrayList inputs = new ArrayList();
        inputs.add (productName);
        inputs.add (newRelName);
        inputs.add (new Long (relUid));
        Cmd cmd = AdmCmd.getCmd ("Auditable.DoesExist");
        cmd.setAttrValue ("-CmdArguments.sqlQueryNo", new Integer (1317));
        cmd.setAttrValue ("-CmdArguments.sqlInputs", inputs);
        return ((Boolean)cmd.execute()).booleanValue();
    }

    /**
     * @inheritDoc
     */
    public void validateAttr(String key, AttrDef attrDef, Object value)
            throws AttrException {
        super.validateAttr(key, attrDef, value);
        if (key.equals("-CmdArguments.AdmObject")) {
           if (!(value instanceof ChdocRelationshipName))
              throw new AttrException("Error: Object type is not supported!", attrDef, value);
        }
    }

    /**
     * @inheritDoc
     */
    protected List internalPreExecute(AdmObject admObj, java.util.List origAttrNames)
                 throws DBIOException, DimBaseException, AdmException {
        // check attributes
        String productName = (String) AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.product_name");
        // The privilege is checked per product before any attribute is handled, so a refused user
        // causes no writes.
        if (! CmdUtils.hasCurrUserApplicationPrivilege("PRODUCT_OBJTYPEMAN",productName)) {
            throw new DimNoPrivilegeException
                ("PRODUCT_OBJTYPEMAN", productName);
       }

        List attrNames = new ArrayList(origAttrNames);
        Set attrSet = null;
        // divide supported attribute names to separate groups
        attrSet = updateAttrSet(null, attrNames, "-AdmAttrNames.description");
        attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.relname_name");
        // The catalogue update runs only when at least one supported attribute was requested.
        if (attrSet != null && !attrSet.isEmpty())
            // update cpl_catalogue information
            executeUpdate (admObj, attrSet);
        return attrNames;
    }
    static Class userClass;

public UpdateAttrsChdocRelNameCmd() throws solsario.adm.framework.AttrException {
	super();
}


	/**
	 * Turns a missing class into a NoClassDefFoundError.
	 */
	static Class classForName(String aClassName) {
		try { return Class.forName(aClassName);
		} catch (final ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
	}
}
