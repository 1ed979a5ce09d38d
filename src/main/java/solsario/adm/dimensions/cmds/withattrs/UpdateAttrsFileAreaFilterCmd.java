/*
 * Changes a file area filter's description, its name, or both, through up to two direct database
 * writes. execute turns the optional attribute names into a list, and only the description passes
 * through updateAttrSet. executeUpdateFileAreaFilter first checks that the old filter exists and
 * that any new name is free. It then requires the ADMIN_TEMPLATEMAN privilege and writes each
 * requested change. The command always returns null.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.CmdUtils;
import solsario.adm.dimensions.cmds.DBIOCmd;
import solsario.adm.dimensions.cmds.helper.DoesExistHelper;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimAlreadyExistsException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.exception.DimNotExistsException;
import solsario.adm.dimensions.objects.FileAreaFilter;
import solsario.adm.dimensions.objects.User;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.server.core.AdmDmLengths;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.util.StringUtils;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.CmdArgDef;

/**
 * <code>UpdateAttrsFileAreaFilterCmd</code> updates the description and name
 * of a file area filter.
 */
public class UpdateAttrsFileAreaFilterCmd extends DBIOCmd {

  /**
   * Registers the required filter object, an optional attribute-name selection and an optional new
   * id used for the rename.
   */
  public UpdateAttrsFileAreaFilterCmd() throws AttrException {
    super();
    setAlias("WithAttrs.Update");
    setAttrDef(new CmdArgDef("-CmdArguments.AdmObject", true, AdmObject.class));
    setAttrDef(new CmdArgDef("-CmdArguments.attributeNames", false));
    setAttrDef(new CmdArgDef("-AdmAttrNames.id", false, String.class));
  }

  /**
   * After the parent's checks, any object argument that is not a FileAreaFilter is rejected.
   */
  public void validateAttr(String attrName, AttrDef attrDef, Object attrVal)
                            throws AttrException {
    super.validateAttr(attrName, attrDef, attrVal);
    if (attrName.equals("-CmdArguments.AdmObject") == true) {
      if ((attrVal instanceof FileAreaFilter) != true) {
        String message = "Error: Object type is not supported!";
        throw new AttrException(message, attrDef, attrVal);
      }
    }
  }

  public Object execute() throws DBIOException, DimBaseException, AdmException {
    validateAllAttrs();
    AdmObject remObj = (AdmObject)getAttrValue("-CmdArguments.AdmObject");
    String newId = (String)getAttrValue("-AdmAttrNames.id");
    // Starts as an empty list, so a null argument leaves attrNames empty rather than null. A
    // String becomes a one-element list, and a List is copied.
    List attrNames = new ArrayList();
    if (getAttrValue("-CmdArguments.attributeNames") instanceof String) {
      attrNames = new ArrayList(1);
      attrNames.add(getAttrValue("-CmdArguments.attributeNames"));
    } else if (getAttrValue("-CmdArguments.attributeNames") != null) {
      attrNames = new ArrayList(((List)getAttrValue("-CmdArguments.attributeNames")));
    }
    Set attrSet = null;
    // description is the only attribute passed through updateAttrSet. The rename is driven only by
    // the id argument.
    attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.description");
    executeUpdateFileAreaFilter(remObj, attrSet, newId);
    return null;
  }

  private void executeUpdateFileAreaFilter(AdmObject baseObj, Set attrSet, String newId)
                                       throws AdmException {
    String description = StringUtils.adjustValue((String)getAttrValue(baseObj, "-AdmAttrNames.description", attrSet), AdmDmLengths.DM_L_DESCRIPTION, false);

    String oldId = baseObj.getId();
    // The old filter must exist, and a non-null new id must not already exist. Because the old
    // filter is known to exist by this point, passing a new id equal to the old one also throws
    // DimAlreadyExistsException.
    if (DoesExistHelper.fileAreaFilterExists(oldId) == false) {
      String message = "Error: area filter " + oldId + " does not exist.";
      throw new DimNotExistsException(message);
    } else if ((newId != null) && (DoesExistHelper.fileAreaFilterExists(newId) == true)) {
      String message = "Error: area filter " + newId + " already exists.";
      throw new DimAlreadyExistsException(message);
    }
    // The privilege check comes after the existence checks. A missing filter is therefore reported
    // before a missing privilege.
    if (CmdUtils.hasCurrUserAdminPrivilege("ADMIN_TEMPLATEMAN") == false) {
      throw new DimNoPrivilegeException("ADMIN_TEMPLATEMAN");
    }
    // The current root User's id is bound into both writes as the updating user.
    String updUserName = AdmCmd.getCurRootObj(User.class).getId();
    DBIO query;
    // The description query binds the old id, the new description and the user, in that order.
    // Each write is committed on its own before the next one starts.
    if (description != null) {
      query = new DBIO(1678);
      query.bindInput(oldId);
      query.bindInput(description);
      query.bindInput(updUserName);
      query.write();
      query.commit();
    }
    // The rename runs whenever newId is non-null, binding the old id, the new id and the user, in
    // that order.
    if (newId != null) {
      query = new DBIO(1679);
      query.bindInput(oldId);
      query.bindInput(newId);
      query.bindInput(updUserName);
      query.write();
      query.commit();
    }
  }

}
