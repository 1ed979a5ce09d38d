/*
 * Restricts attribute queries to RoleAssignment objects. When asked to remove attributes, it
 * strips the ten role assignment names from the list returned by the inherited pre-execute step.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.List;

import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.objects.RoleAssignment;
import solsario.adm.dimensions.objects.collections.Filter;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;

public class QueryAttrsRoleAssignmentCmd extends QueryAttrsCmd {
  public QueryAttrsRoleAssignmentCmd() throws AttrException {
  }

  /**
   * Inherited checks run first. A null AdmObject passes, and any type other than RoleAssignment is
   * rejected.
   */
  public void validateAttr(String name, AttrDef attrDef, Object attrValue)
    throws AttrException
  {
    super.validateAttr(name, attrDef, attrValue);

    if (name.equals("-CmdArguments.AdmObject") && attrValue != null)
    {
      if ( !(attrValue instanceof RoleAssignment) )
      {
        throw new AttrException("Error: Object type is not supported!", attrDef, attrValue);
      }

    }
  }

  /**
   * default implementation
   * @throws DBIOException
   * @throws DimBaseException
   * @throws AdmException
   */
  protected List internalPreExecute(
    AdmObject admObj,
    Filter filter,
    List origAttrNames,
    boolean removeAttrs)
    throws DBIOException, DimBaseException, AdmException
  {
    List attrNames = super.internalPreExecute(admObj, filter, origAttrNames, removeAttrs);

    // Names are removed only when removeAttrs is true. List.remove drops just the first occurrence
    // of each name and returns false without error for a name that is absent.
    if (removeAttrs)
    {
      attrNames.remove("-AdmAttrNames.role_assign_username");
      attrNames.remove("-AdmAttrNames.role_assign_role");
      attrNames.remove("-AdmAttrNames.role_assign_product");
      attrNames.remove("-AdmAttrNames.role_assign_workset");
      attrNames.remove("-AdmAttrNames.role_assign_part_id");
      attrNames.remove("-AdmAttrNames.role_assign_part_var");
      attrNames.remove("-AdmAttrNames.role_assign_part_pcs");
      attrNames.remove("-AdmAttrNames.role_assign_cap");
      attrNames.remove("-AdmAttrNames.role_assign_type");
      attrNames.remove("-AdmAttrNames.role_assign_group_uid");
    }

    return attrNames;
  }

}
