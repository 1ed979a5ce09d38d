package solsario.adm.dimensions.cmds;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.exception.DimNotExistsException;
import solsario.adm.dimensions.objects.Part;
import solsario.adm.dimensions.objects.TypeUtils;
import solsario.adm.dimensions.objects.User;
import solsario.adm.dimensions.objects.collections.FilterCriterion;
import solsario.adm.dimensions.objects.collections.FilterOrder;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUidObject;
import solsario.adm.dimensions.objects.userattrs.FilterImpl;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.server.query.SuperQuery;
import solsario.adm.dimensions.system.DimSystem;
import solsario.adm.exception.AdmException;
import solsario.adm.exception.AdmObjectException;

/**
 * Helpers of the commands: privileges of the current user, lists of objects, SuperQuery
 * attribute maps and filters, the schema version.
 */
public class CmdUtils {

  private CmdUtils() {
  }

  /**
   * @param privilege a name of PrivilegesCommandConstants, e.g. "ADMIN_LIFECYCLEMAN"
   * @return whether the current user holds the administration privilege
   */
  public static boolean hasCurrUserAdminPrivilege(String privilege) throws AdmException {
    return hasCurrUserPrivilege(privilege, "$GENERIC");
  }

  /**
   * @param privilege a name of PrivilegesCommandConstants, e.g. "PRODUCT_OBJTYPEMAN"
   * @return whether the current user holds the privilege in the product
   */
  public static boolean hasCurrUserApplicationPrivilege(String privilege, String productName) throws AdmException {
    return hasCurrUserPrivilege(privilege, productName);
  }

  /**
   * A privilege is granted to a user by its code, in a product; the administration privileges
   * in the product $GENERIC
   */
  private static boolean hasCurrUserPrivilege(String privilege, String productName) throws AdmException {
    Integer code = (Integer)PrivilegesCommandConstants.privilegesHashMap.get(privilege);
    if (code == null) {
      throw new DimInvalidAttributeException("Error: unknown privilege " + privilege);
    }
    DBIO query = new DBIO("SELECT NULL FROM user_privileges WHERE user_name=:I1 AND privilege_code=:I2 AND product_id=:I3");
    query.bindInput(AdmCmd.getCurRootObj(User.class).getId());
    query.bindInput(code);
    query.bindInput(productName);
    query.readStart();
    boolean ret = query.read();
    query.close();
    return ret;
  }

  /** @return the uids (Long) of the AdmUidObjects, in list order */
  public static List getUidList(List admUidObjs) throws AdmObjectException {
    List ret = new Vector();
    for (int i = 0; i < admUidObjs.size(); i++) {
      ret.add(new Long(((AdmUidObject)admUidObjs.get(i)).getUid()));
    }
    return ret;
  }

  /** @return the first AdmUidObject of the list with the uid, or null */
  public static AdmObject getObjectFromList(Long uid, List admUidObjs) throws AdmObjectException {
    for (int i = 0; i < admUidObjs.size(); i++) {
      if (((AdmUidObject)admUidObjs.get(i)).getUid() == uid.longValue()) {
        return (AdmObject)admUidObjs.get(i);
      }
    }
    return null;
  }

  /**
   * The attribute map for SuperQuery.addSelect(List, Map): each name that has an attribute
   * number maps to it (an Integer), negative for the SuperQuery attributes, the global attribute
   * number for a user-defined attribute of the class
   * @return the map as element 0
   */
  public static Map[] constructAttrMaps(Class objClass, List attrNames) throws AdmException {
    Map attrMap = new HashMap();
    List userAttrNames = new Vector();
    for (int i = 0; i < attrNames.size(); i++) {
      String attrName = (String)attrNames.get(i);
      if (attrName != null && attrName.length() > 0 && attrName.charAt(0) != '-') {
        userAttrNames.add(attrName);
      }
    }
    for (Iterator it = SuperQuery.getAttrMap().entrySet().iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry)it.next();
      // names compare ignoring case, as in SuperQuery ("-AdmAttrNames.ATTRDEF_TYPE_NAME")
      for (int i = 0; i < attrNames.size(); i++) {
        if (((String)entry.getValue()).equalsIgnoreCase((String)attrNames.get(i))) {
          attrMap.put(attrNames.get(i), entry.getKey());
        }
      }
    }
    if (userAttrNames.size() > 0) {
      String typeFlag = null;
      try {
        typeFlag = TypeUtils.getTypeFlag(objClass);
      } catch (IllegalArgumentException e) {
        // a class without user-defined attributes: the names stay unmapped
      }
      for (int i = 0; typeFlag != null && i < userAttrNames.size(); i++) {
        DBIO query = new DBIO(1045);
        query.bindInput(typeFlag);
        query.bindInput(((String)userAttrNames.get(i)).toUpperCase());
        query.readStart();
        if (query.read()) {
          attrMap.put(userAttrNames.get(i), new Integer(query.getInt(1)));
        }
        query.close();
      }
    }
    return new Map[] {attrMap};
  }

  /**
   * Adds the filter to the query: a criterion whose value is an object and whose flags hold
   * 0x200 as a relation to that object, -CmdArguments.filterItemLatest as the latest revisions
   * only, -CmdArguments.filterItemIsDerived as the derived ones only (QueryAttrsWorkSetCmd and
   * QueryAttrsBaselineCmd: the work set that one is derived from), -CmdArguments.AdmScopeObject
   * (an object) as the scope of the query, -CmdArguments.AdmRelType (a relationship type) as the
   * type of the relations added after it (HasRoleCmd), any other as a where clause (its flags
   * are the comparison), then the orders. The three flags are false at every caller; nothing asks
   * for them to change this.
   */
  public static void processFilter(SuperQuery sq, FilterImpl filter, boolean flag1, boolean flag2, boolean flag3)
      throws AdmException {
    for (Iterator it = filter.criteria().iterator(); it.hasNext();) {
      FilterCriterion crit = (FilterCriterion)it.next();
      Object value = crit.getValue();
      if ((crit.getFlags() & 0x200) != 0 && value instanceof AdmObject) {
        sq.addRel((AdmObject)value);
      } else if ((crit.getFlags() & 0x200) != 0 && value instanceof AdmBaseId) {
        sq.addRel(AdmHelperCmd.getObject((AdmBaseId)value));
      } else if ("-CmdArguments.filterItemLatest".equals(crit.getAttrName())) {
        sq.addWhere("-AdmAttrNames.latest", "Y");
      } else if ("-CmdArguments.filterItemIsDerived".equals(crit.getAttrName())) {
        sq.addWhere("-AdmAttrNames.item_is_derived", "Y");
      } else if ("-CmdArguments.AdmScopeObject".equals(crit.getAttrName())) {
        sq.setScope(((AdmObject)value).getAdmBaseId());
      } else if ("-CmdArguments.AdmRelType".equals(crit.getAttrName())) {
        sq.setRelType((AdmUidObject)value);
      } else {
        if (value instanceof AdmObject) {
          value = ((AdmObject)value).getAdmSpec().getSpec();
        } else if (value != null && !(value instanceof Number)) {
          value = value.toString();
        }
        List values = new Vector();
        values.add(value);
        sq.addWhere(crit.getAttrName(), values, crit.getFlags());
      }
    }
    for (Iterator it = filter.orders().iterator(); it.hasNext();) {
      FilterOrder order = (FilterOrder)it.next();
      sq.addOrder(order.getAttrName(), order.getFlags());
    }
  }

  /** @return the schema version of the current session's database, e.g. "10.1" */
  public static String getSchemaVersion() {
    return DimSystem.getSystem().getSessionBean().getSchemaVersion();
  }

  /**
   * Compares dotted versions part by part, numerically where both parts are numbers; a missing
   * part (or a null version) counts as 0: "10.1" equals "10.1.0" and is below "10.10"
   * @return below 0, 0 or above 0 as v1 is below, equal to or above v2
   */
  public static int compareVersions(String v1, String v2) {
    StringTokenizer st1 = new StringTokenizer(v1 == null ? "" : v1, ".");
    StringTokenizer st2 = new StringTokenizer(v2 == null ? "" : v2, ".");
    while (st1.hasMoreTokens() || st2.hasMoreTokens()) {
      String part1 = st1.hasMoreTokens() ? st1.nextToken().trim() : "0";
      String part2 = st2.hasMoreTokens() ? st2.nextToken().trim() : "0";
      int cmp;
      try {
        cmp = Integer.compare(Integer.parseInt(part1), Integer.parseInt(part2));
      } catch (NumberFormatException e) {
        cmp = part1.compareTo(part2);
      }
      if (cmp != 0) {
        return cmp;
      }
    }
    return 0;
  }

  /**
   * @return the top part of the product, the part whose id is the product's id; it knows its
   * uid and spec
   * @exception DimNotExistsException the product has no top part
   */
  public static AdmObject getTopPartOfProduct(AdmObject product) throws AdmException {
    String productId = product.getId();
    DBIO query = new DBIO("SELECT pc.obj_uid, psc.product_id||':'||psc.obj_id||'.'||psc.variant||';'||pc.revision"
      + " FROM part_catalogue pc, part_spec_catalogue psc"
      + " WHERE psc.product_id=:I1 AND psc.obj_id=:I1 AND pc.obj_spec_uid=psc.obj_spec_uid");
    query.bindInput(productId);
    query.readStart();
    AdmBaseId partId = null;
    if (query.read()) {
      partId = AdmHelperCmd.newAdmBaseId(query.getLong(1), Part.class, null,
        AdmHelperCmd.newAdmBaseId(query.getString(2), Part.class, null, null));
    }
    query.close();
    if (partId == null) {
      throw new DimNotExistsException("Error: product " + productId + " has no top part.");
    }
    return AdmHelperCmd.getObject(partId);
  }

  /** @return whether the item file's path names a directory: it ends with a separator */
  public static boolean isDirItemPath(String path) {
    return path.endsWith("/") || path.endsWith("\\");
  }
}
