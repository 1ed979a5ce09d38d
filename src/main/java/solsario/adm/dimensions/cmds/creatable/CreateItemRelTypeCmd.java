/*
 * Creates an item relationship type that links a parent item type to a child item type under an
 * existing relationship name. The constructor declares the arguments, and execute then validates
 * them and reads the product name, id and class of each type. Both types must have exactly the
 * Item class, and their products, the types themselves and the relationship name must all exist.
 * The current user needs the PRODUCT_OBJTYPEMAN privilege on both products, and the same link must
 * not already be defined. Only when all of these checks pass does it store a complex spec in
 * int_spec, write one DBIO row with the inheritance flag, and return a result populated for
 * ItemRelationshipType.
 */
package solsario.adm.dimensions.cmds.creatable;

import java.util.ArrayList;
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
import solsario.adm.dimensions.exception.DimBaseCmdException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.objects.TypeUtils;
import solsario.adm.dimensions.objects.core.AdmComplexSpec;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUidObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.CmdArgDef;

public class CreateItemRelTypeCmd extends DBIOCmd
{
    public CreateItemRelTypeCmd()
            throws AttrException
    {
        // Same alias as CreateLifecycleCmd, so both are reached through the generic create action.
        setAlias("Creatable.Create");

        // The three object arguments are required and typed as AdmObject; execute later also casts
        // each of them to AdmUidObject to read its uid.
        setAttrDef( new CmdArgDef("-AdmAttrNames.reltype_type_obj", true, classForName(
                        "solsario.adm.dimensions.objects.core.AdmObject") ) );
        setAttrDef( new CmdArgDef("-AdmAttrNames.reltype_sub_type_obj", true,
                        classForName("solsario.adm.dimensions.objects.core.AdmObject") ) );
        setAttrDef( new CmdArgDef("-AdmAttrNames.relname_obj", true, classForName("solsario.adm.dimensions.objects.core.AdmObject") ) );
        // Both inheritance switches are optional and default to Boolean.FALSE when the caller
        // leaves them out.
        setAttrDef( new CmdArgDef("-AdmAttrNames.rel_is_parent_inherit", false,  Boolean.FALSE, classForName("java.lang.Boolean") ) );
        setAttrDef( new CmdArgDef("-AdmAttrNames.rel_is_child_inherit",  false,  Boolean.FALSE, classForName("java.lang.Boolean") ) );

        // Declared as an optional input, but execute overwrites it with the spec it computes.
        setAttrDef( new CmdArgDef("-CmdArguments.int_spec",         false, classForName("java.lang.String") ) );
    }

    public Object execute()
            throws DBIOException, DimBaseException, AdmException
    {
        // Runs before any getAttrValue, so the casts below work on values already checked against
        // the declared types.
        validateAllAttrs();

        AdmObject parentTypeObj = (AdmObject) getAttrValue("-AdmAttrNames.reltype_type_obj");
        AdmObject childTypeObj  = (AdmObject) getAttrValue("-AdmAttrNames.reltype_sub_type_obj");
        AdmObject relNameObj    = (AdmObject) getAttrValue("-AdmAttrNames.relname_obj");

        boolean inheritParentRels = ((Boolean)getAttrValue("-AdmAttrNames.rel_is_parent_inherit")).booleanValue();
        boolean inheritChildRels  = ((Boolean)getAttrValue("-AdmAttrNames.rel_is_child_inherit")).booleanValue();

        // The order of these names fixes the list positions used below: 0 is the product, 1 is the
        // id, 2 is the parent class.
        List attrNames = Arrays.asList(new String[]{
            "-AdmAttrNames.product_name",
            "-AdmAttrNames.id",
            "-AdmAttrNames.parent_class"
        } );

        List parentAttrs = AdmHelperCmd.getAttributeValues(parentTypeObj, attrNames);
        List childAttrs  = AdmHelperCmd.getAttributeValues(childTypeObj, attrNames);

        // Requiring exactly three values guards the get(0..2) calls below against a short or
        // missing result.
        if ( parentAttrs == null || parentAttrs.size() != 3 )
        {
            throw new DimBaseCmdException("Error: failed to query attributes of parent item type.");
        }

        if ( childAttrs == null || childAttrs.size() != 3 )
        {
            throw new DimBaseCmdException("Error: failed to query attributes of child item type.");
        }

        // Ids are trimmed and upper-cased so the existence lookups and messages use one form, for
        // example " abc " becomes "ABC".
        String parentProductId     = ((String)parentAttrs.get(0)).trim().toUpperCase();
        String parentTypeId        = ((String)parentAttrs.get(1)).trim().toUpperCase();
        Class  parentTypeClass     = (Class)                      parentAttrs.get(2);
        String childProductId      = ((String)childAttrs.get(0)).trim().toUpperCase();
        String childTypeId         = ((String)childAttrs.get(1)).trim().toUpperCase();
        Class  childTypeClass      = (Class)                      childAttrs.get(2);

        // Check if the type is item type
        if ( !classForName("solsario.adm.dimensions.objects.Item").equals(parentTypeClass) )
        {
            // The check uses equals on Class objects, so only the Item class itself passes, not a
            // subclass.
            throw new DimInvalidAttributeException("Error: type "
                + parentProductId + ":" + parentTypeId + " is not an item type.");
        }
        if ( !classForName("solsario.adm.dimensions.objects.Item").equals(childTypeClass) )
        {
            throw new DimInvalidAttributeException("Error: type "
                + childProductId  + ":" + childTypeId  + " is not an item type.");
        }

        // Checks run in order: products, then types, then relationship name, then privileges. The
        // first failure throws, so nothing is written.
        if ( !DoesExistHelper.productExists(parentProductId) )
        {
            throw new DimAlreadyExistsException("Error: product " + parentProductId + " does not exist.");
        }
        if ( !DoesExistHelper.productExists(childProductId) )
        {
            throw new DimAlreadyExistsException("Error: product " + childProductId + " does not exist.");
        }

        // The type flag is derived from the class already confirmed to be Item.
        if ( !DoesExistHelper.typeExists(parentProductId, parentTypeId, TypeUtils.getTypeFlag(parentTypeClass)) )
        {
            throw new DimAlreadyExistsException("Error: item type " + parentProductId
                + ":" + parentTypeId + " does not exist.");
        }
        // The uid is read only after existence is confirmed; the cast needs the argument to be an
        // AdmUidObject.
        long parentTypeUid = ((AdmUidObject)parentTypeObj).getAdmUid().getUid();

        if ( !DoesExistHelper.typeExists(childProductId, childTypeId, TypeUtils.getTypeFlag(childTypeClass)) )
        {
            throw new DimAlreadyExistsException("Error: item type " + childProductId
                + ":" + childTypeId + " does not exist.");
        }
        long childTypeUid = ((AdmUidObject)childTypeObj).getAdmUid().getUid();

        // The relationship name is normalized the same way as the product and type ids.
        String relName = relNameObj.getId().trim().toUpperCase();
        if ( !DoesExistHelper.relationshipNametExists(relName) )
        {
            throw new DimAlreadyExistsException("Error: item type relationship name " + relName + " does not exist.");
        }
        long relNameUid = ((AdmUidObject)relNameObj).getAdmUid().getUid();

        // The privilege must hold on both products; when parent and child share a product, the
        // same check simply runs twice.
        if ( !CmdUtils.hasCurrUserApplicationPrivilege("PRODUCT_OBJTYPEMAN", parentProductId) )
        {
            throw new DimNoPrivilegeException("PRODUCT_OBJTYPEMAN", parentProductId);
        }
        if ( !CmdUtils.hasCurrUserApplicationPrivilege("PRODUCT_OBJTYPEMAN", childProductId) )
        {
            throw new DimNoPrivilegeException("PRODUCT_OBJTYPEMAN", childProductId);
        }

        // 0: inherit neither, 1: parent only, 2: child only, 3: both.
        String inheritFlag = "0";
        // Maps the two booleans to the flag, for example parent true and child false falls through
        // to the second branch and gives "1".
        if ( inheritChildRels && inheritParentRels )
        {
            inheritFlag = "3";
        }
        else if ( inheritParentRels && !inheritChildRels )
        {
            inheritFlag = "1";
        }
        else if ( !inheritParentRels && inheritChildRels )
        {
            inheritFlag = "2";
        }

        // Check if a type relationship has existed
        if ( DoesExistHelper.itemRelTypeExists(relNameUid, parentTypeUid, childTypeUid) )
        {
            // The duplicate check keys on the uid triple, so the same name between the same two
            // types is rejected even if the inheritance flags differ.
            throw new DimAlreadyExistsException("Error: this relationship is already defined between these two item types.");
        }

        // build the spec of the new relationship type, set return attribute.
        {
            // The components are the decimal strings of the three uids in order name, parent,
            // child; for example uids 12, 34, 56 give "12", "34", "56".
            List specComponents = new ArrayList();
            specComponents.add( "" + relNameUid);
            specComponents.add( "" + parentTypeUid);
            specComponents.add( "" + childTypeUid);
            AdmSpec spec = new AdmComplexSpec(
                specComponents, classForName("solsario.adm.dimensions.objects.ItemRelationshipType") );
            // Overwrites any caller-supplied int_spec with the computed spec string.
            setAttrValue("-CmdArguments.int_spec", spec.getSpec() );
        }

        // The five inputs are bound positionally: name uid, name, parent uid, child uid, flag.
        // Reordering the binds changes which value lands in which slot.
        DBIO query = new DBIO(1293);
        query.bindInput(relNameUid);
        query.bindInput(relName);
        query.bindInput(parentTypeUid);
        query.bindInput(childTypeUid);
        query.bindInput(inheritFlag);
        query.write();
        query.close();

        AdmResult retResult = new AdmResult("Operation completed");
        AdmCmd.populateBaseIdFromAdmResult(this,
            retResult, classForName("solsario.adm.dimensions.objects.ItemRelationshipType") );

        return retResult;
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError, an Error, so the
     * constructor and execute need not declare it.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch ( ClassNotFoundException e )
        {
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }
}
