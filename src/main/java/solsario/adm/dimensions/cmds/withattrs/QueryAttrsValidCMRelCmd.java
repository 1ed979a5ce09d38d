/*
 * Fills derived attributes of a valid CM relationship. Each type object is built from a product
 * name and id already on the relationship. The status bounds are then looked up by the two types'
 * uids in valid_cm_rels joined to valid_cm_rel_attrs. The types must be set first, because the
 * status lookup reads cmrel_type_obj and cmrel_related_type_obj back from the object. Every bound
 * turns into a LocalAttributeDefinition of the parent type through attrDef.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.List;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.objects.ChangeDocument;
import solsario.adm.dimensions.objects.LocalAttributeDefinition;
import solsario.adm.dimensions.objects.Type;
import solsario.adm.dimensions.objects.ValidCMRelationship;
import solsario.adm.dimensions.objects.collections.Filter;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUidObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;

/**
 * Query command for valid CM relationships: the two types, built from the spec's product and type
 * names. The parent is a request type (valid_cm_rels.type_uid, see message 1326). The status bounds
 * are attribute definitions of the parent type, as messages 1329 and 1330 store their numbers.
 */
public class QueryAttrsValidCMRelCmd extends QueryAttrsCmd {

  public QueryAttrsValidCMRelCmd() throws AttrException {
    super();
  }

  public void validateAttr(String name, AttrDef attrDef, Object attrValue) throws AttrException {
    super.validateAttr(name, attrDef, attrValue);
    // A null object passes this check. Any other non-ValidCMRelationship object is rejected.
    if (name.equals("-CmdArguments.AdmObject") && attrValue != null && !(attrValue instanceof ValidCMRelationship)) {
      throw new AttrException("Error: Object type is not supported!", attrDef, attrValue);
    }
  }

  protected List internalPreExecute(AdmObject admObj, Filter filter, List origAttrNames, boolean removeAttrs)
      throws DBIOException, DimBaseException, AdmException {
    List attrNames = super.internalPreExecute(admObj, filter, origAttrNames, removeAttrs);
    if (attrNames.contains("-AdmAttrNames.cmrel_type_obj")) {
      if (removeAttrs) attrNames.remove("-AdmAttrNames.cmrel_type_obj");
      // The parent type is always built with ChangeDocument as its class. The product and id
      // values are cast to String as stored.
      admObj.setAttrValue("-AdmAttrNames.cmrel_type_obj", new Type((String)admObj.getAttrValue("-AdmAttrNames.cmrel_type_product_name"),
          (String)admObj.getAttrValue("-AdmAttrNames.cmrel_type_id"), ChangeDocument.class));
    }
    if (attrNames.contains("-AdmAttrNames.cmrel_related_type_obj")) {
      if (removeAttrs) attrNames.remove("-AdmAttrNames.cmrel_related_type_obj");
      // Unlike the parent, the related type's class comes from the cmrel_related_parent_class
      // attribute.
      admObj.setAttrValue("-AdmAttrNames.cmrel_related_type_obj", new Type((String)admObj.getAttrValue("-AdmAttrNames.cmrel_related_type_product_name"),
          (String)admObj.getAttrValue("-AdmAttrNames.cmrel_related_type_id"), (Class)admObj.getAttrValue("-AdmAttrNames.cmrel_related_parent_class")));
    }
    // Both requests are recorded before removeAttrs can drop the names. Otherwise the later checks
    // could not tell which bounds to set.
    boolean min = attrNames.contains("-AdmAttrNames.cmrel_min_status_attrdef");
    boolean max = attrNames.contains("-AdmAttrNames.cmrel_max_status_attrdef");
    if (min || max) {
      if (removeAttrs) {
        attrNames.remove("-AdmAttrNames.cmrel_min_status_attrdef");
        attrNames.remove("-AdmAttrNames.cmrel_max_status_attrdef");
      }
      // This is the parent type's uid, which is matched against r.type_uid and also prefixes the
      // attribute definition ids.
      long typeUid = ((AdmUidObject)AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.cmrel_type_obj")).getUid();
      DBIO query = new DBIO("SELECT a.min_status_attr, a.max_status_attr FROM valid_cm_rels r, valid_cm_rel_attrs a"
          + " WHERE a.rel_uid = r.rel_uid AND r.type_uid = :I1 AND r.related_type_uid = :I2");
      query.bindInput(typeUid);
      // The second input fills :I2 with the related type's uid.
      query.bindInput(((AdmUidObject)AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.cmrel_related_type_obj")).getUid());
      query.readStart();
      // no row, or an empty column, is no bound
      String minAttrNo = null;
      String maxAttrNo = null;
      // Only the first matching row is read.
      if (query.read()) {
        minAttrNo = query.getString(1);
        maxAttrNo = query.getString(2);
      }
      query.close();
      // Only the requested bounds are set. A null number sets the attribute to null.
      if (min) admObj.setAttrValue("-AdmAttrNames.cmrel_min_status_attrdef", attrDef(typeUid, minAttrNo));
      if (max) admObj.setAttrValue("-AdmAttrNames.cmrel_max_status_attrdef", attrDef(typeUid, maxAttrNo));
    }
    return attrNames;
  }

  /** The attribute definition of the type by number ("typeUid:attrNo"), null for none */
  private static AdmObject attrDef(long typeUid, String attrNo) throws AdmException {
    // For example, typeUid 42 and attrNo "7" look up the definition with id "42:7".
    return attrNo == null ? null : AdmHelperCmd.getObject(AdmHelperCmd.newAdmBaseId(typeUid + ":" + attrNo, LocalAttributeDefinition.class));
  }
}
