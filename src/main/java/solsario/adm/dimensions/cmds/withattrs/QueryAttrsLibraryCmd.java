/*
 * Loads the attributes of a library object during the pre-execute step. validateAttr rejects any
 * non-null command object that is not a Library. internalPreExecute first lets the superclass
 * process the list. It can then load the object spec and uid using SQL from getSpecSQL and
 * getUidSQL. When any library detail is requested, it fetches the Type object with the same uid,
 * copies that object's library settings, and runs one more query to decide whether the library's
 * delta can be updated. The list it returns holds the names still left for later handling.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.ArrayList;
import java.util.List;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.objects.Library;
import solsario.adm.dimensions.objects.collections.Filter;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.objects.core.AdmUidObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.util.Encoding;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;

/**
 * The command for loading attributes in an Object
 * of application layer type Library.
 */
public class QueryAttrsLibraryCmd extends QueryAttrsCmd {

  /**
   * Constructor for QueryAttrsLibraryCmd.
   * @exception AttrException
   */
  public QueryAttrsLibraryCmd() throws AttrException {
  super();
  }

  /**
   * Called with values of command attributes.
   * @exception AttrException
   */
  public void validateAttr(String attrname, AttrDef attrDef, Object value) throws AttrException {
    super.validateAttr(attrname,attrDef, value);
    // A null value passes. Only a non-null object argument of another type is rejected.
    if (attrname.equals("-CmdArguments.AdmObject") && value != null && !(value instanceof Library)) {
      throw new AttrException("Error: Object type is not supported!",attrDef, value);
    }
  }

  protected List internalPreExecute(AdmObject admObj, Filter propertyFilter, List attrNames, boolean removeAttrs) throws DBIOException, DimBaseException, AdmException {
    // The superclass result replaces the incoming list, and all later checks and removals act on
    // that result.
    attrNames = super.internalPreExecute(admObj, propertyFilter, attrNames, removeAttrs);

    // The name is removed only when removeAttrs is true. Otherwise it stays in the
    // returned list even though it is queried here.
    if (attrNames.contains("-AdmAttrNames.object_spec")) {
      if (removeAttrs) {
        attrNames.remove("-AdmAttrNames.object_spec");
      }
      // The spec SQL has a single bind placeholder, :I1, for type_uid.
      this.queryAdmSpec(admObj, this.getSpecSQL(), true);
    }

    if (attrNames.contains("-AdmAttrNames.object_uid")) {
      if (removeAttrs) {
        attrNames.remove("-AdmAttrNames.object_uid");
      }
      // The uid SQL is built from the object's product_name and id attributes, so those are read
      // before the query.
      this.queryAdmUid(admObj, this.getUidSQL(admObj));
    }
    
    //Clear all of these attributes at once so that the SQL is not run twice.
    if (attrNames.remove("-AdmAttrNames.id") ||
        attrNames.remove("-AdmAttrNames.product_name") ||
        attrNames.remove("-AdmAttrNames.library_is_default") ||
        attrNames.remove("-AdmAttrNames.library_is_delta") ||
        attrNames.remove("-AdmAttrNames.library_node_name") ||
        attrNames.remove("-AdmAttrNames.lib_protection") ||
        attrNames.remove("-AdmAttrNames.library_path") ||
        attrNames.remove("-AdmAttrNames.library_can_upd_delta")) {
      // Because || stops at the first true operand, the condition removed only the first name it
      // found. These calls remove the rest. Unlike the spec and uid names, this group is removed
      // whether or not removeAttrs is set.
      attrNames.remove("-AdmAttrNames.id");
      attrNames.remove("-AdmAttrNames.product_name");
      attrNames.remove("-AdmAttrNames.library_is_default");
      attrNames.remove("-AdmAttrNames.library_is_delta");
      attrNames.remove("-AdmAttrNames.library_node_name");
      attrNames.remove("-AdmAttrNames.lib_protection");
      attrNames.remove("-AdmAttrNames.library_path");
      attrNames.remove("-AdmAttrNames.library_can_upd_delta");

      // The Type object shares the library's uid number. Its class is resolved once and cached in
      // typeClass.
      AdmUid admUid = new AdmUid(((AdmUidObject)admObj).getAdmUid().getUid(), typeClass == null ? (typeClass = classForName("solsario.adm.dimensions.objects.Type")) : typeClass);
      List attrList = new ArrayList();
      //We need all of this information.
      attrList.add("-AdmAttrNames.itemtype_library");
      attrList.add("-AdmAttrNames.lib_protection");
      attrList.add("-AdmAttrNames.library_node");
      attrList.add("-AdmAttrNames.library_is_delta");
      attrList.add("-AdmAttrNames.library_is_default");
      attrList.add("-AdmAttrNames.product_name");
      attrList.add("-AdmAttrNames.id");
      //Get all of the information in one trip.
      AdmObject typeObj = AdmHelperCmd.getObject(admUid, attrList);
      // itemtype_library maps to library_path and library_node maps to library_node_name. The
      // other values copy across under the same name.
      admObj.setAttrValue("-AdmAttrNames.library_path", typeObj.getAttrValue("-AdmAttrNames.itemtype_library"));
      admObj.setAttrValue("-AdmAttrNames.lib_protection", typeObj.getAttrValue("-AdmAttrNames.lib_protection"));
      admObj.setAttrValue("-AdmAttrNames.library_node_name", typeObj.getAttrValue("-AdmAttrNames.library_node"));
      admObj.setAttrValue("-AdmAttrNames.library_is_delta", typeObj.getAttrValue("-AdmAttrNames.library_is_delta"));
      admObj.setAttrValue("-AdmAttrNames.library_is_default", typeObj.getAttrValue("-AdmAttrNames.library_is_default"));
      admObj.setAttrValue("-AdmAttrNames.product_name", typeObj.getAttrValue("-AdmAttrNames.product_name"));
      admObj.setAttrValue("-AdmAttrNames.id", typeObj.getAttrValue("-AdmAttrNames.id"));

      // A row comes back if an item type (type_flag 'I') on this node and library has at least one
      // item_catalogue entry. ROWNUM<=1 stops after the first match.
      String sql = "SELECT 'x' FROM " +
                   "  obj_types ot, item_catalogue ic " +
                   "WHERE " +
                   " ot.type_flag='I' " +
                   "and ot.node_name=:I1 " +
                   "and ot.library=:I2 " +
                   "and ot.type_uid=ic.type_uid " +
                   "and ROWNUM<=1";

      //Now, query to determine if the library is set to be updatable.
      DBIO dbCtx = new DBIO(sql);
      //bind arguments should match what is in the SQL statement in sequence
      dbCtx.bindInput((String)admObj.getAttrValue("-AdmAttrNames.library_node_name"));
      // The node name fills :I1 and the library path fills :I2. Both were set just above from the
      // Type object.
      dbCtx.bindInput((String)admObj.getAttrValue("-AdmAttrNames.library_path"));
      dbCtx.readStart();
      // Only whether a row exists matters; no column is read.
      boolean isNotUpdateable = dbCtx.read();
      dbCtx.close();
      dbCtx = null;

      // The flag is the inverse of the query result. A matching item gives FALSE, and no match
      // gives TRUE.
      admObj.setAttrValue("-AdmAttrNames.library_can_upd_delta", isNotUpdateable ? Boolean.FALSE : Boolean.TRUE);
    }
    // The caller receives the list with every name handled here removed, except spec and uid when
    // removeAttrs is false.
    return attrNames;
  }

  /**
   * The query joins product id and type name with a colon. Product "P" and type "LIB" give
   * "P:LIB".
   */
  private String getSpecSQL() {
    StringBuffer buff = new StringBuffer();
    buff.append("SELECT product_id || ':' || type_name FROM obj_types ");
    buff.append("WHERE  type_uid = :I1");

    return buff.toString();
  }

  /**
   * The query has two forms. An id of "*" selects the product's default item library, treats a
   * null default_lib as 'N', and keeps only the first row. Any other id selects the item type with
   * that exact name. For example, product "P" with id "*" gives "...product_id = 'P' AND
   * NVL(default_lib,'N') = 'Y' AND type_flag='I' AND ROWNUM=1".
   */
  private String getUidSQL(AdmObject admObj) throws DBIOException, DimBaseException, AdmException {
    String productName = (String)admObj.getAttrValue("-AdmAttrNames.product_name");
    String typeName = (String)admObj.getAttrValue("-AdmAttrNames.id");
    StringBuffer buff = new StringBuffer();

    if("*".equals(typeName)) {
      buff.append("SELECT type_uid FROM obj_types WHERE product_id = '");
      buff.append(Encoding.escapeSQL(productName));
      buff.append("' AND NVL(default_lib,'N') = 'Y' AND type_flag='I' AND ROWNUM=1");
    }
    else{
      buff.append("SELECT type_uid FROM obj_types WHERE product_id = '");
      buff.append(Encoding.escapeSQL(productName));
      buff.append("' AND type_name = '");
      buff.append(Encoding.escapeSQL(typeName));
      buff.append("' AND type_flag = 'I'");
    }

    return buff.toString();
  }
    
    // Cached Type class, resolved lazily by classForName.
    static Class typeClass;
    
    /**
     * A ClassNotFoundException is rethrown as the unchecked NoClassDefFoundError with the same
     * message.
     */
    static Class classForName( String aClassName ) {
      try {
        return Class.forName( aClassName );
      } catch( ClassNotFoundException e ) {
        throw new NoClassDefFoundError( e.getMessage() );
      }
    }
};
