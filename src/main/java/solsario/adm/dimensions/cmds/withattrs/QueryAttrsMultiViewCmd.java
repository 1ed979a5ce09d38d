/*
 * Extends the attribute query for multi views. After the base class's pass, it answers object_spec
 * through queryAdmSpec, and is_public and user_uid from one row of users_queries keyed by the
 * view's uid. Each name it answers is dropped from the list when removeAttrs is set. validateAttr
 * rejects objects that are not MultiView.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.List;

import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.objects.MultiView;
import solsario.adm.dimensions.objects.collections.Filter;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUidObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;

/**
 * Query command for multi views, kept in users_queries as message 19136 writes them: object_spec
 * ("user:id"), is_public and user_uid (the owner).
 */
public class QueryAttrsMultiViewCmd extends QueryAttrsCmd {

  public QueryAttrsMultiViewCmd() throws AttrException {
    super();
  }

  public void validateAttr(String name, AttrDef attrDef, Object attrValue) throws AttrException {
    super.validateAttr(name, attrDef, attrValue);
    // A null object passes this check and is left to the base class.
    if (name.equals("-CmdArguments.AdmObject") && attrValue != null && !(attrValue instanceof MultiView)) {
      throw new AttrException("Error: Object type is not supported!", attrDef, attrValue);
    }
  }

  protected List internalPreExecute(AdmObject admObj, Filter filter, List origAttrNames, boolean removeAttrs)
      throws DBIOException, DimBaseException, AdmException {
    List attrNames = super.internalPreExecute(admObj, filter, origAttrNames, removeAttrs);
    if (attrNames.contains("-AdmAttrNames.object_spec")) {
      if (removeAttrs) attrNames.remove("-AdmAttrNames.object_spec");
      // The join through users_profile turns the owner's uid into the user name that prefixes the
      // spec, giving "name:obj_id".
      queryAdmSpec(admObj, "SELECT up.user_name || ':' || uq.obj_id FROM users_queries uq, users_profile up"
                   + " WHERE uq.obj_uid = :I1 AND up.user_uid = uq.user_uid", true);
    }
    boolean isPublic = attrNames.contains("-AdmAttrNames.is_public");
    boolean userUid = attrNames.contains("-AdmAttrNames.user_uid");
    if (isPublic || userUid) {
      if (removeAttrs) {
        attrNames.remove("-AdmAttrNames.is_public");
        attrNames.remove("-AdmAttrNames.user_uid");
      }
      // only the names asked are set; no row leaves them unset
      DBIO query = new DBIO("SELECT public_query, user_uid FROM users_queries WHERE obj_uid = :I1");
      // The view must be an AdmUidObject, because its uid is the key of the row.
      query.bindInput(((AdmUidObject)admObj).getAdmUid().getUid());
      query.readStart();
      // Only the first row is read.
      if (query.read()) {
        // A public_query of "Y" gives true, and any other value, null included, gives false.
        if (isPublic) admObj.setAttrValue("-AdmAttrNames.is_public", Boolean.valueOf("Y".equals(query.getString(1))));
        // The owner's uid is stored as a Long.
        if (userUid) admObj.setAttrValue("-AdmAttrNames.user_uid", new Long(query.getLong(2)));
      }
      query.close();
    }
    return attrNames;
  }
}
