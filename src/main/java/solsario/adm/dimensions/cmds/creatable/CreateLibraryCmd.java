/*
 * Writes the library settings of an item type into its obj_types row. execute validates the
 * arguments first because the product name they hold is needed for the APP_LIBRARYMAN privilege
 * check on that product. The two boolean flags become Y/N strings. The UPDATE is built from only
 * the non-null values, and the number of rows it changes tells whether the item type exists. No
 * row is ever inserted, whether or not update is set.
 */
package solsario.adm.dimensions.cmds.creatable;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.AdmResult;
import solsario.adm.dimensions.cmds.CmdUtils;
import solsario.adm.dimensions.cmds.DBIOCmd;
import solsario.adm.dimensions.dao.AdmDAO;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.exception.DimNotExistsException;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.CmdArgDef;

/**
 * Sets the library of an item type (product_name:id): its path, node, protection and the delta
 * and default flags are columns of the type's obj_types row. The library belongs to the type, so
 * creating it and updating it (-CmdArguments.update) write the same row; a null value leaves its
 * column unchanged.
 */
public class CreateLibraryCmd extends DBIOCmd {
  /**
   * The constructor's ternaries fill this lazily, and all instances share it.
   */
  static Class stringClass;
  static Class booleanClass;

  public CreateLibraryCmd() throws AttrException {
    setAlias("Creatable.Create");
    // Product and type name are mandatory and identify the row; every library value is optional.
    setAttrDef(new CmdArgDef("-AdmAttrNames.product_name", true, stringClass == null ? stringClass = classForName("java.lang.String") : stringClass));
    setAttrDef(new CmdArgDef("-AdmAttrNames.id", true, stringClass == null ? stringClass = classForName("java.lang.String") : stringClass));
    setAttrDef(new CmdArgDef("-AdmAttrNames.library_path", false, stringClass == null ? stringClass = classForName("java.lang.String") : stringClass));
    setAttrDef(new CmdArgDef("-AdmAttrNames.library_node_name", false, stringClass == null ? stringClass = classForName("java.lang.String") : stringClass));
    setAttrDef(new CmdArgDef("-AdmAttrNames.lib_protection", false, stringClass == null ? stringClass = classForName("java.lang.String") : stringClass));
    setAttrDef(new CmdArgDef("-AdmAttrNames.library_is_delta", false, booleanClass == null ? booleanClass = classForName("java.lang.Boolean") : booleanClass));
    setAttrDef(new CmdArgDef("-AdmAttrNames.library_is_default", false, booleanClass == null ? booleanClass = classForName("java.lang.Boolean") : booleanClass));
    setAttrDef(new CmdArgDef("-CmdArguments.update", false, Boolean.FALSE, booleanClass == null ? booleanClass = classForName("java.lang.Boolean") : booleanClass));
    setAttrDef(new CmdArgDef("-CmdArguments.int_spec", false, stringClass == null ? stringClass = classForName("java.lang.String") : stringClass));
  }

  public Object execute() throws DBIOException, DimBaseException, AdmException {
    validateAllAttrs();
    String productName = (String)getAttrValue("-AdmAttrNames.product_name");
    String typeName = (String)getAttrValue("-AdmAttrNames.id");
    // This privilege is checked per product, unlike the administrative one in CreateFormatCmd.
    if (!CmdUtils.hasCurrUserApplicationPrivilege("APP_LIBRARYMAN", productName)) {
      throw new DimNoPrivilegeException("APP_LIBRARYMAN", productName);
    }
    String path = (String)getAttrValue("-AdmAttrNames.library_path");
    String node = (String)getAttrValue("-AdmAttrNames.library_node_name");
    String protection = (String)getAttrValue("-AdmAttrNames.lib_protection");
    // toYN keeps null as null, so an absent flag is left out of the SET list; TRUE becomes Y and
    // FALSE becomes N.
    String isDelta = toYN((Boolean)getAttrValue("-AdmAttrNames.library_is_delta"));
    String isDefault = toYN((Boolean)getAttrValue("-AdmAttrNames.library_is_default"));
    // Example: product P1 and type DOC give int_spec P1:DOC, which is set on the command passed to
    // populateBaseIdFromAdmResult.
    setAttrValue("-CmdArguments.int_spec", productName + ":" + typeName);

    // Only the given values are in the SET list; every marker is still bound in order.
    StringBuffer buf = new StringBuffer("UPDATE obj_types SET ");
    boolean addComma = AdmDAO.updateSQL(path, buf, false, "library", ":I1");
    addComma = AdmDAO.updateSQL(node, buf, addComma, "node_name", ":I2");
    addComma = AdmDAO.updateSQL(protection, buf, addComma, "lib_protection", ":I3");
    addComma = AdmDAO.updateSQL(isDelta, buf, addComma, "delta_lib", ":I4");
    addComma = AdmDAO.updateSQL(isDefault, buf, addComma, "default_lib", ":I5");
    // When every value is null, nothing is written and the item type is not checked either.
    if (addComma) {
      // type_flag='I' restricts the match to item types. The keys follow the five value markers as
      // :I6 and :I7, matching the bind order below.
      buf.append(" WHERE product_id=:I6 AND type_name=:I7 AND type_flag='I'");
      DBIO query = new DBIO(buf.toString());
      query.bindInput(path);
      query.bindInput(node);
      query.bindInput(protection);
      query.bindInput(isDelta);
      query.bindInput(isDefault);
      query.bindInput(productName);
      query.bindInput(typeName);
      // A count of zero means no item type row matched the product and name.
      if (query.write() == 0) {
        throw new DimNotExistsException("Error: item type '" + productName + ":" + typeName + "' does not exist.");
      }
    }

    AdmResult ret = new AdmResult("Operation completed");
    AdmCmd.populateBaseIdFromAdmResult(this, ret, classForName("solsario.adm.dimensions.objects.Library"));
    return ret;
  }

  /**
   * Three-way mapping: null to null, true to Y, false to N.
   */
  private static String toYN(Boolean value) {
    return (value == null ? null : (value.booleanValue() ? "Y" : "N"));
  }

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // An unchecked Error lets the constructor call this without handling ClassNotFoundException.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
