package solsario.adm.dimensions.cmds.withattrs;

import java.util.List;

import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.objects.ChangeDocument;
import solsario.adm.dimensions.objects.Type;
import solsario.adm.dimensions.objects.ValidCMRelationship;
import solsario.adm.dimensions.objects.collections.Filter;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;

/**
 * Query command for valid CM relationships: the two types, built from the spec's product and type
 * names. The parent is a request type (valid_cm_rels.type_uid, see message 1326).
 */
public class QueryAttrsValidCMRelCmd extends QueryAttrsCmd {

  public QueryAttrsValidCMRelCmd() throws AttrException {
    super();
  }

  public void validateAttr(String name, AttrDef attrDef, Object attrValue) throws AttrException {
    super.validateAttr(name, attrDef, attrValue);
    if (name.equals("-CmdArguments.AdmObject") && attrValue != null && !(attrValue instanceof ValidCMRelationship)) {
      throw new AttrException("Error: Object type is not supported!", attrDef, attrValue);
    }
  }

  protected List internalPreExecute(AdmObject admObj, Filter filter, List origAttrNames, boolean removeAttrs)
      throws DBIOException, DimBaseException, AdmException {
    List attrNames = super.internalPreExecute(admObj, filter, origAttrNames, removeAttrs);
    if (attrNames.contains("-AdmAttrNames.cmrel_type_obj")) {
      if (removeAttrs) attrNames.remove("-AdmAttrNames.cmrel_type_obj");
      admObj.setAttrValue("-AdmAttrNames.cmrel_type_obj", new Type((String)admObj.getAttrValue("-AdmAttrNames.cmrel_type_product_name"),
          (String)admObj.getAttrValue("-AdmAttrNames.cmrel_type_id"), ChangeDocument.class));
    }
    if (attrNames.contains("-AdmAttrNames.cmrel_related_type_obj")) {
      if (removeAttrs) attrNames.remove("-AdmAttrNames.cmrel_related_type_obj");
      admObj.setAttrValue("-AdmAttrNames.cmrel_related_type_obj", new Type((String)admObj.getAttrValue("-AdmAttrNames.cmrel_related_type_product_name"),
          (String)admObj.getAttrValue("-AdmAttrNames.cmrel_related_type_id"), (Class)admObj.getAttrValue("-AdmAttrNames.cmrel_related_parent_class")));
    }
    return attrNames;
  }
}
