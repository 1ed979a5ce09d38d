/*
 * Lets the attribute query also report whether a persistent report is public. validateAttr narrows
 * the accepted object to PersistentReport. internalPreExecute first lets the superclass work out
 * the remaining attribute names. When report_public is among them, it reads the object's
 * public_query column from users_queries by the object's uid.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.List;

import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.objects.PersistentReport;
import solsario.adm.dimensions.objects.collections.Filter;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUidObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;

/**
 * Query command for persistent reports (users_queries): report_public, "Y" for a public report.
 */
public class QueryAttrsPersistentReportCmd extends QueryAttrsCmd {

  public QueryAttrsPersistentReportCmd() throws AttrException {
    super();
  }

  public void validateAttr(String name, AttrDef attrDef, Object attrValue) throws AttrException {
    super.validateAttr(name, attrDef, attrValue);
    // The superclass checks run first, and a null object passes this check. Only a non-null object
    // that is not a PersistentReport is rejected.
    if (name.equals("-CmdArguments.AdmObject") && attrValue != null && !(attrValue instanceof PersistentReport)) {
      throw new AttrException("Error: Object type is not supported!", attrDef, attrValue);
    }
  }

  protected List internalPreExecute(AdmObject admObj, Filter filter, List origAttrNames, boolean removeAttrs)
      throws DBIOException, DimBaseException, AdmException {
    List attrNames = super.internalPreExecute(admObj, filter, origAttrNames, removeAttrs);
    if (attrNames.contains("-AdmAttrNames.report_public")) {
      // The name leaves the returned list only when removeAttrs is set. The value is read either
      // way.
      if (removeAttrs) attrNames.remove("-AdmAttrNames.report_public");
      // no row leaves the attribute unset
      DBIO query = new DBIO("SELECT public_query FROM users_queries WHERE obj_uid = :I1");
      // This assumes the object is an AdmUidObject, and its numeric uid fills :I1.
      query.bindInput(((AdmUidObject)admObj).getAdmUid().getUid());
      query.readStart();
      if (query.read()) {
        // Column 1 is public_query, stored unchanged as a String.
        admObj.setAttrValue("-AdmAttrNames.report_public", query.getString(1));
      }
      query.close();
    }
    return attrNames;
  }
}
