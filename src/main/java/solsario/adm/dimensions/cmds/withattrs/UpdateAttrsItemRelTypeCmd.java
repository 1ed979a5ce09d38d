/*
 * Changes whether an item relationship type inherits parent and child relationships.
 * internalPreExecute collects the two inheritance attribute names and calls executeUpdate only
 * when one of them was requested. executeUpdate checks that the relationship exists between the
 * two item types and that the current user has PRODUCT_OBJTYPEMAN on the products of both types.
 * It merges the requested values with the stored ones into a single flag. The flag is written in a
 * transaction that is rolled back on failure and committed otherwise.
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
import solsario.adm.dimensions.exception.DimBaseCmdException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.objects.ItemRelationshipType;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;

public class UpdateAttrsItemRelTypeCmd extends UpdateAttrsCmd {
  public UpdateAttrsItemRelTypeCmd() throws AttrException
  {
	super();
  }

  public void validateAttr(String name, AttrDef attrDef, Object attrValue)
	 throws AttrException {
	super.validateAttr(name, attrDef, attrValue);
    if (name.equals("-CmdArguments.AdmObject") &&
	  !(attrValue instanceof ItemRelationshipType))
	{
	  throw new AttrException("Error: Object type is not supported!", attrDef, attrValue);
	}
  }

  protected List/*<String>*/ internalPreExecute(AdmObject admObj, List/*<String>*/ origAttrNames)
	 throws DBIOException, DimBaseException, AdmException {
	List/*<String>*/ attrNames = new ArrayList(origAttrNames);
    
	Set/*<Integer>*/ attrSet = updateAttrSet(null, attrNames, "-AdmAttrNames.rel_is_parent_inherit");
	attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.rel_is_child_inherit");
	if (attrSet == null || attrSet.isEmpty())
	  return attrNames; // nothing to update

	executeUpdate(admObj, attrSet);

	return attrNames;
  }

  private void executeUpdate(AdmObject admObj, Set/*<Integer>*/ attrSet)
	 throws DBIOException, DimBaseException, AdmException {
	// The relationship uid and both type uids identify the row to change; they are bound in this
	// order, after the flag.
	long relUid = ((Long)admObj.getAttrValue("-AdmAttrNames.relname_uid")).longValue();
	long parentTypeUid = ((Long)admObj.getAttrValue("-AdmAttrNames.reltype_type_uid")).longValue();
	long childTypeUid = ((Long)admObj.getAttrValue("-AdmAttrNames.reltype_sub_type_uid")).longValue();
	if (!DoesExistHelper.itemRelTypeExists(relUid, parentTypeUid, childTypeUid))
	  throw new DimBaseCmdException("Error: the relationship between these two item types does not exist.");

	// The two type objects come back in the order requested: parent first, child second.
	List/*<AdmObject>*/ attrs = AdmHelperCmd.getAttributeValues(admObj, Arrays.asList(new String[] { "-AdmAttrNames.reltype_type_obj", "-AdmAttrNames.reltype_sub_type_obj" }));
	if (attrs != null && attrs.size() != 0)
	  {
		AdmObject parentTypeObj = (AdmObject)attrs.get(0);
		AdmObject childTypeObj = (AdmObject)attrs.get(1);
		
		String parentProductId = (String)AdmHelperCmd.getAttributeValue(parentTypeObj, "-AdmAttrNames.product_name");
		String childProductId = (String)AdmHelperCmd.getAttributeValue(childTypeObj, "-AdmAttrNames.product_name");
		// The parent's product is checked first, so a user lacking both privileges is reported for
		// the parent product.
		if (!CmdUtils.hasCurrUserApplicationPrivilege("PRODUCT_OBJTYPEMAN", parentProductId))
		  throw new DimNoPrivilegeException("PRODUCT_OBJTYPEMAN", parentProductId);
		else if (!CmdUtils.hasCurrUserApplicationPrivilege("PRODUCT_OBJTYPEMAN", childProductId))
		  throw new DimNoPrivilegeException("PRODUCT_OBJTYPEMAN", childProductId);

        // Get new attribute values from object
        Boolean isInheritChild = (Boolean)getAttrValue(admObj, "-AdmAttrNames.rel_is_child_inherit", attrSet);
		Boolean isInheritParent = (Boolean)getAttrValue(admObj, "-AdmAttrNames.rel_is_parent_inherit", attrSet);
		if (isInheritChild == null && isInheritParent == null && !attrSet.isEmpty())
		  throw new DimInvalidAttributeException("Must specify relationship type attributes to be updated");

		// A value that is not being updated falls back to the stored one, so the flag reflects
		// both settings.
		if (isInheritChild == null)
		  isInheritChild = (Boolean)AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.rel_is_child_inherit", true);
		if (isInheritParent == null)
		  isInheritParent = (Boolean)AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.rel_is_parent_inherit", true);

		boolean inheritChildRels = isInheritChild.booleanValue();
		boolean inheritParentRels = isInheritParent.booleanValue();
		// The child setting is the high bit and the parent setting the low bit. Parent true and
		// child false gives 1, both true gives 3, and both false leaves 0.
		String inheritFlag = "0";
		if (inheritChildRels && inheritParentRels) 
		  inheritFlag = "3"; // 11
		else if (inheritParentRels && !inheritChildRels) 
		  inheritFlag = "1"; // 01
		else if (!inheritParentRels && inheritChildRels) 
		  inheritFlag = "2"; // 10

		DBIO query = null;
		// Cleared only when a failure has been rolled back, so the finally block commits just the
		// successful path.
		boolean doCommit = true;
		try {
		  query = new DBIO(false);
		  query.resetMessage(1294);
		  query.bindInput(inheritFlag);
		  query.bindInput(relUid);
		  query.bindInput(parentTypeUid);
		  query.bindInput(childTypeUid);

		  query.write(65536);
		  query.close(131072);
		} catch (Exception e) {
		  // If the DBIO constructor itself failed, query is null and there is nothing to roll back
		  // or commit.
		  if (query != null) {
			try {
			  query.rollback();
			} catch (Exception ex) {
			  Debug.println(ex);
			}
			doCommit = false;
		  }
		  Debug.println(e);
	      throw new AdmException(e);
		} finally {
		  if (query != null && doCommit) {
			try {
			  query.commit();
			} catch (Exception ex) {
			  Debug.println(ex);
			  // A failed commit is logged and then reported as a command exception.
			  throw new DimBaseCmdException(ex.toString());
			}
		  }
		}
	  }
	else
	  throw new DimBaseCmdException("Error: failed to query item types for which the relationship type is defined.");
  }
}
