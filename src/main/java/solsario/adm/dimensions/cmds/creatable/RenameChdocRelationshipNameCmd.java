package solsario.adm.dimensions.cmds.creatable;

import java.util.ArrayList;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.cmds.CmdUtils;
import solsario.adm.dimensions.cmds.DBIOCmd;
import solsario.adm.dimensions.cmds.helper.ValidationHelper;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimAlreadyExistsException;
import solsario.adm.dimensions.exception.DimBaseCmdException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.exception.DimInvalidLcStateException;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.objects.ChdocRelationshipName;
import solsario.adm.dimensions.objects.core.AdmUidObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.server.dbio.DBIOTransactionManager;
import solsario.adm.exception.AdmException;
import solsario.adm.exception.AdmObjectException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.Cmd;
import solsario.adm.framework.CmdArgDef;

public class RenameChdocRelationshipNameCmd extends DBIOCmd
{
    // attribute definition of the command
    public RenameChdocRelationshipNameCmd() throws AttrException {
        setAlias("Creatable.Rename");
        // The Class is looked up once, on first construction, and then reused from the static
        // field.
        setAttrDef(new CmdArgDef("-CmdArguments.AdmObject", true, admObjectClass==null?(admObjectClass=classForName("solsario.adm.dimensions.objects.core.AdmObject")):admObjectClass));
        setAttrDef(new CmdArgDef("-AdmAttrNames.id", true, stringClass==null?(stringClass=classForName("java.lang.String")):stringClass));
    }


    public void validateAttr(final String attName, final AttrDef attDef, final Object attValue) throws AttrException {
        // Validate input attributes
        super.validateAttr(attName, attDef, attValue);

        // now do manual validation of certain attributes
        if ( attName.equals("-CmdArguments.AdmObject") ) {
            // Only ChdocRelationshipName objects are supported
            if ( !(attValue instanceof ChdocRelationshipName) ) {
                // Any other AdmObject is rejected here, before execute reads product_name from it
                // or casts it to AdmUidObject.
                throw new AttrException("Error: Object type is not supported!", attDef, attValue);
            }
        }

    }


    public Object execute() throws DimBaseCmdException, AdmObjectException, AdmException
    {
        // Validates all input arguments
        validateAllAttrs();

        // obtains the attribute values of concern
        AdmUidObject admUidObj = (AdmUidObject)getAttrValue("-CmdArguments.AdmObject");
        // This product name is used both for the privilege check and as the scope of the
        // uniqueness check.
        String productName = (String)AdmHelperCmd.getAttributeValue(admUidObj, "-AdmAttrNames.product_name");

        // check if the user has the required privilege to manage object types in the product
        if(!CmdUtils.hasCurrUserApplicationPrivilege("PRODUCT_OBJTYPEMAN", productName)) {
            throw new DimNoPrivilegeException("PRODUCT_OBJTYPEMAN",productName);
        }

        // get the relationship id given to this object containing its new name
        final String id = ValidationHelper.validateChdocRelName((String)getAttrValue("-AdmAttrNames.id"));

        // if no difference between new and old id
        if(id.equals(admUidObj.getId())) {
            // The comparison uses the id returned by validateChdocRelName, not the raw argument.
            throw new DimInvalidLcStateException("Error: The new id name must be different from the old one");
        }

        // at this point the new id has been validated and differs from the previous one
        // The name must be unique within the scope of the product.
        // check if relationship id name is already in use
        if ( otherRelationshipNameExists(admUidObj.getAdmUid().getUid(), productName, id) ) {
            // The name only has to be unique within the product that owns the object, not across
            // all products.
            throw new DimAlreadyExistsException("Error: relationship type name "+id+
                                                " is already defined in product "+productName);
        }

        // copy some of the values that we will use in inner classes
        final long uid = admUidObj.getAdmUid().getUid();

        // perform the actual renaming
        new DBIOTransactionManager().execute(new DBIOTransactionManager.DBIOTransaction() {
            public void execute(DBIO dbCtx) throws Exception {
                // Both UPDATE statements run inside a single DBIOTransactionManager call, so the
                // catalogue entry and the attribute row are renamed together.
                renameRelationshipName(dbCtx, uid, id);
            }
        });

        // On success the result is always this fixed string, and every failure is reported by an
        // exception instead.
        return "Operation Completed";
    }


    /**
     * Renames the relationship type name of the object with the given uid to the given id.
     *
     * This operation only renames the obj_id and attr_1 fields
     *
     * @param query the db context to use in this operation
     * @param uid the uid of the object to rename
     * @param id the id to use for the given object
     *
     * @throws DimBaseException if there is a Dimensions error while executing the query
     * @throws AttrException if an attribute error occurs
     */
    private void renameRelationshipName(DBIO query, long uid, String id)
        throws DimBaseException, AttrException, AdmException
    {
        // update the name of the relationship in cpl_catalogue
        query.resetSQL("UPDATE cpl_catalogue SET obj_id='REL_'||:I2,update_date=SYSDATE WHERE obj_uid=:I1");
        // Here obj_id is stored with a REL_ prefix, while attr_1 below holds the bare name; for
        // example, id ABC gives obj_id REL_ABC and attr_1 ABC. Both statements bind uid first and
        // id second, and they should keep that same order.
        query.bindInput(uid);
        query.bindInput(id);
        query.write(65536);

        // update the name of the relationship type in cpl_attributes
        query.resetSQL("UPDATE cpl_attributes SET attr_1=:I2 WHERE obj_uid=:I1");
        query.bindInput(uid);
        query.bindInput(id);
        query.write(65536);
    }


    /**
     * Returns true if a this :relationship type name (string) is already in use in the given
     * product
     *
     * @param relUid the uid of the relationship type name to ignore when doing the check
     * @param productName the specified unique product_name
     * @param newRelName the specified unique relationship type name
     *
     * @return true if this relationship type name (string) is already in use in the given
     * product; false, otherwise
     *
     * @throws DBIOException if there is a db error while checking for existence
     * @throws DimBaseException if there is a Dimensions error while checking for existence
     * @throws AdmException if the existence check command fails
     */
    private boolean otherRelationshipNameExists(long relUid, String productName, String newRelName)
        throws DBIOException, DimBaseException, AdmException
    {
        // create the dbinputs to use in the query
        ArrayList<Object> inputs = new ArrayList<Object>();
        inputs.add(productName); // 1st bind input is the product name
        inputs.add(newRelName);  // 2nd bind input is the new name for the relationship
        // The list order must match the bind positions of query 1317. The object's own uid is
        // passed so that its current row is not counted as a clash.
        inputs.add(new Long(relUid)); // 3rd bind input is the uid of the old :relationsip type name

        // create the cmd to execute the specified sql query
        Cmd cmd = AdmCmd.getCmd("Auditable.DoesExist");

        // set the query id to use in the execution of the specified sql query
        cmd.setAttrValue("-CmdArguments.sqlQueryNo", new Integer(1317));

        // set the inputs to use in the execution of the query above
        cmd.setAttrValue("-CmdArguments.sqlInputs", inputs);

        // The cast assumes Auditable.DoesExist returns a Boolean, and a null result would throw
        // here.
        return ((Boolean)cmd.execute()).booleanValue();
    }


	static Class admObjectClass;

	static Class stringClass;

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// This turns the checked ClassNotFoundException into an Error, so callers do not have
			// to declare it.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
