/*
 * Extends the attribute query for item relationship types. internalPreExecute first lets
 * QueryAttrsCmd handle the names, then answers the two type objects and the inherit flags from the
 * uids the object already holds, dropping each name it answers from the list when removeAttrs is
 * set. validateAttr adds one check on the object argument to those of the base class.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.List;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.objects.ItemRelationshipType;
import solsario.adm.dimensions.objects.Type;
import solsario.adm.dimensions.objects.collections.Filter;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;

/**
 * Query command for item relationship types (spec "relname_uid:type_uid:sub_type_uid"): the two
 * types by uid, and the inherit flags from item_rel_types.inherit_flag (bit 0 parent, bit 1 child,
 * as messages 1293 and 1294 write it).
 */
public class QueryAttrsItemRelTypeCmd extends QueryAttrsCmd {

  public QueryAttrsItemRelTypeCmd() throws AttrException {
    super();
  }

  public void validateAttr(String name, AttrDef attrDef, Object attrValue) throws AttrException {
    super.validateAttr(name, attrDef, attrValue);
    // A null object passes this check; any object that is not an ItemRelationshipType is rejected
    // after the base class's checks have run.
    if (name.equals("-CmdArguments.AdmObject") && attrValue != null && !(attrValue instanceof ItemRelationshipType)) {
      throw new AttrException("Error: Object type is not supported!", attrDef, attrValue);
    }
  }

  protected List internalPreExecute(AdmObject admObj, Filter filter, List origAttrNames, boolean removeAttrs)
      throws DBIOException, DimBaseException, AdmException {
    // The base class runs first, and its returned list is the one checked and trimmed here.
    List attrNames = super.internalPreExecute(admObj, filter, origAttrNames, removeAttrs);
    if (attrNames.contains("-AdmAttrNames.reltype_type_obj")) {
      if (removeAttrs) attrNames.remove("-AdmAttrNames.reltype_type_obj");
      // The type uid held on the object becomes an id of class Type, and the fetched Type is
      // stored under the _obj name.
      admObj.setAttrValue("-AdmAttrNames.reltype_type_obj", AdmHelperCmd.getObject(AdmHelperCmd.newAdmBaseId(
          uid(admObj, "-AdmAttrNames.reltype_type_uid"), Type.class)));
    }
    if (attrNames.contains("-AdmAttrNames.reltype_sub_type_obj")) {
      if (removeAttrs) attrNames.remove("-AdmAttrNames.reltype_sub_type_obj");
      admObj.setAttrValue("-AdmAttrNames.reltype_sub_type_obj", AdmHelperCmd.getObject(AdmHelperCmd.newAdmBaseId(
          uid(admObj, "-AdmAttrNames.reltype_sub_type_uid"), Type.class)));
    }
    // Both flags come from the same column, so asking for either or both runs the query only once.
    boolean parent = attrNames.contains("-AdmAttrNames.rel_is_parent_inherit");
    boolean child = attrNames.contains("-AdmAttrNames.rel_is_child_inherit");
    if (parent || child) {
      if (removeAttrs) {
        attrNames.remove("-AdmAttrNames.rel_is_parent_inherit");
        attrNames.remove("-AdmAttrNames.rel_is_child_inherit");
      }
      // only the flags asked are set; no row leaves them unset
      DBIO query = new DBIO("SELECT inherit_flag FROM item_rel_types WHERE relname_uid = :I1 AND type_uid = :I2 AND sub_type_uid = :I3");
      // The bind order must match :I1, :I2 and :I3, which are the relation name uid, the type uid
      // and the sub type uid.
      query.bindInput(uid(admObj, "-AdmAttrNames.relname_uid"));
      query.bindInput(uid(admObj, "-AdmAttrNames.reltype_type_uid"));
      query.bindInput(uid(admObj, "-AdmAttrNames.reltype_sub_type_uid"));
      query.readStart();
      // Only the first row is read. For example, a flag of 2 sets parent inherit to false and
      // child inherit to true, while a flag of 3 sets both to true.
      if (query.read()) {
        int flag = query.getInt(1);
        if (parent) admObj.setAttrValue("-AdmAttrNames.rel_is_parent_inherit", Boolean.valueOf((flag & 1) != 0));
        if (child) admObj.setAttrValue("-AdmAttrNames.rel_is_child_inherit", Boolean.valueOf((flag & 2) != 0));
      }
      query.close();
    }
    return attrNames;
  }

  /** A uid of the spec, which setAdmSpec holds as a Long */
  private static long uid(AdmObject admObj, String attrName) throws AdmException {
    // The attribute must hold a Long. A null value throws NullPointerException on unboxing, and
    // any other type throws ClassCastException.
    return ((Long)admObj.getAttrValue(attrName)).longValue();
  }
}
