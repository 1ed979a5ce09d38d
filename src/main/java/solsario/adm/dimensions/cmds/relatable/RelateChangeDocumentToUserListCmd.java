/*
 * Adds change documents (requests) to a user list, or removes them from it, with one database
 * transaction per document. execute validates the arguments and reads the list's owner name and
 * id. It then requires the current user to be that owner or to hold the ADMIN_CHANGEMAN privilege.
 * Each ChangeDocument in the argument list is checked for existence and membership before a
 * linking or unlinking SQL write runs. A missing document, or a membership that does not suit the
 * operation, is appended as warning text to the returned result instead of stopping the loop.
 */
package solsario.adm.dimensions.cmds.relatable;

import java.util.Arrays;
import java.util.List;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.cmds.AdmResult;
import solsario.adm.dimensions.cmds.CmdUtils;
import solsario.adm.dimensions.cmds.DBIOCmd;
import solsario.adm.dimensions.cmds.helper.DoesExistHelper;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimAlreadyExistsException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.exception.DimNotExistsException;
import solsario.adm.dimensions.objects.ChangeDocument;
import solsario.adm.dimensions.objects.UserList;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUidObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.server.dbio.DBIOTransactionManager;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.CmdArgDef;

/**
 * The command to relate request to some user list.
 */
public class RelateChangeDocumentToUserListCmd extends DBIOCmd {

    
    /**
     * Registers three arguments: the parent user list and the document list, both required, and a
     * remove flag that defaults to false. Each argument's Class is looked up once and cached in a
     * static field.
     */
    public RelateChangeDocumentToUserListCmd() throws AttrException {
        setAlias("RelateChangeDocumentToUserListCmd" );
        setAttrDef(new CmdArgDef("-CmdArguments.AdmParentObject", true, userListClass==null?(userListClass=classForName("solsario.adm.dimensions.objects.UserList")):userListClass));
        setAttrDef(new CmdArgDef("-CmdArguments.AdmObjectList",   true, listClass==null?(listClass=classForName("java.util.List")):listClass));
        setAttrDef(new CmdArgDef("-CmdArguments.remove", false, Boolean.FALSE, booleanClass==null?(booleanClass=classForName("java.lang.Boolean")):booleanClass));
    }

    public void validateAttr(String attrName, AttrDef ad, Object attrValue)
        throws AttrException
    {
        super.validateAttr(attrName, ad, attrValue);
        // Only the parent is type-checked here beyond the superclass check; elements of the
        // document list are filtered later in execute instead.
        if (attrName.equals("-CmdArguments.AdmParentObject")) {
            if (!(attrValue instanceof UserList)) {
                throw new AttrException("Object type is not supported!", ad, attrValue);
            }
        }
    }
    
    public Object execute() throws DBIOException, DimBaseException, AdmException {
        // Validation must run first because the casts below rely on the argument types having been
        // checked.
        validateAllAttrs();
        
        AdmObject       admObj    = (AdmObject)getAttrValue("-CmdArguments.AdmParentObject");
        List            changeDocList  = (List)getAttrValue("-CmdArguments.AdmObjectList");
        final boolean   bUnrelate = ((Boolean)getAttrValue("-CmdArguments.remove")).booleanValue();

        // Values come back in the order the names are requested, so index 0 is the owner name and
        // index 1 the list id; the reads below depend on this order.
        List attrValues = AdmHelperCmd.getAttributeValues(admObj, Arrays.asList(new Object[] {
                "-AdmAttrNames.user_name",
                "-AdmAttrNames.id"
        }));
        final String id = (String)attrValues.get(1);
        
        final String    userName = (String)attrValues.get(0);
        AdmObject       curUserObj = AdmCmd.getCurRootObj(userClass==null?(userClass=classForName("solsario.adm.dimensions.objects.User")):userClass);
        // The current user's spec is compared with the list owner's name, so owners can edit their
        // own lists without the admin privilege.
        String          curUserId = curUserObj.getAdmSpec().getSpec();

        // Check user privilege.
        if (!curUserId.equals(userName)
                && !CmdUtils.hasCurrUserAdminPrivilege("ADMIN_CHANGEMAN")) {
            throw new DimNoPrivilegeException("ADMIN_CHANGEMAN");
        }
        
        StringBuffer    warnings = new StringBuffer();
        // Read once outside the loop because every document is linked to or unlinked from the same
        // list.
        final long      userListUid = ((AdmUidObject)admObj).getUid();

        for (int i = 0; i < changeDocList.size(); ++i) {
            AdmObject admSubObj = (AdmObject)changeDocList.get(i);
            
            // Null or non-ChangeDocument entries are skipped without any warning.
            if (admSubObj == null || !(admSubObj instanceof ChangeDocument)) {
                continue;
            }
            
            try {
                final String changeDocumentId = admSubObj.getId();
                
                // These pre-checks throw exceptions that the handlers at the bottom of the loop
                // turn into warnings. For example, with three requests where the second does not
                // exist, the first and third are still processed and the result holds one "does
                // not exist" warning.
                if (!DoesExistHelper.changeDocumentExists(changeDocumentId)) {
                    throw new DimNotExistsException("\nWarning: Request \""
                            + changeDocumentId + "\" does not exist.");
                }
                
                final long changeUid = ((AdmUidObject)admSubObj).getUid();
                
                if (bUnrelate) {
                    // Unrelate.
                    if (!DoesExistHelper.userListContainChangeDocumentExists(userListUid, changeUid)) {
                        throw new DimNotExistsException("Request \""
                                + changeDocumentId + "\" does not exist in request list \""
                                + admObj.getAdmSpec().getSpec() + "\".");
                    }
                } else {
                    // Link.
                    if (DoesExistHelper.userListContainChangeDocumentExists(userListUid, changeUid)) {
                        throw new DimAlreadyExistsException("\nWarning: Request \""
                                + changeDocumentId + "\" already exists in request list \""
                                + admObj.getAdmSpec().getSpec() + "\".");
                    }
                }
                
                // Do operation in a transaction.
                DBIOTransactionManager manager = new DBIOTransactionManager();

                // Exceptions other than the two caught below are not handled in this loop, so they
                // end execute and skip any remaining documents.
                manager.execute(new DBIOTransactionManager.DBIOTransaction() {

					public void execute(DBIO dbio) throws Exception {
					    // bUnrelate, the uids, userName and id are final so this anonymous
					    // transaction can read them.
					    if (!bUnrelate) {
					        // Link.
					        // Query SQL command string from resource.
					        dbio.resetMessage(1590);
					        
					        // Bind parameters of SQL.
					        dbio.bindInput(userListUid);
					        // The bind order must match the placeholders of the statement loaded
					        // by resetMessage: list uid, then request uid, then owner name.
					        dbio.bindInput(changeUid);
					        dbio.bindInput(userName);

					        // Execute SQL command.
					        int updatedCount = dbio.write(65536);

					        dbio.close(131072);

					        // Exactly one written row is expected; any other count is reported as
					        // a failure to add.
					        if (updatedCount != 1) {
					            throw new DBIOException("Failed to add request \""
					                    + changeDocumentId + "\" to request list \""
					                    + userName + ":" + id + "\".");
					        }
					    } else {
					        // Unlink.
					        // Existence of the request in the list was already checked above.

					        // Query SQL command string from resource.
					        dbio.resetMessage(1591);
					        
					        // Bind parameters of SQL.
					        dbio.bindInput(id);
					        // Removal identifies the list by its id and owner name rather than by
					        // its uid, so the bind order differs from the link branch.
					        dbio.bindInput(userName);
					        dbio.bindInput(changeUid);

					        // Execute SQL command.
					        int updatedCount = dbio.write(65536);

					        dbio.close(131072);

					        if (updatedCount != 1) {
					            throw new DBIOException("Failed to remove request \""
					                    + changeDocumentId + "\" from request list \""
					                    + userName + ":" + id + "\".");
					        }
					    }
					}

                }); 
                
            } catch (DimNotExistsException e) {
                warnings.append(e.getMessage());
            } catch (DimAlreadyExistsException e) {
                warnings.append(e.getMessage());
            }
        }
        
        // The prefix is inserted after the loop so it comes before every warning; with no warnings
        // the result is just "Operation completed ".
        warnings.insert(0, "Operation completed ");
        
        return new AdmResult(warnings.toString());
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked error, so lookups can sit inline
     * in the constructor and execute without a throws clause.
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
     * These stay null until the first lookup of each class, after which the cached Class is
     * reused.
     */
    static Class userListClass;
    static Class listClass;
    static Class booleanClass;
    static Class userClass;
}
