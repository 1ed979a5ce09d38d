/*
 * Answers attribute queries for WorkSet objects, handling the attributes that need their own
 * lookups. validateAttr rejects other object types. internalPreExecute resolves object_uid with a
 * catalogue SQL query built from the product name and id. internalPostExecute fills next_states,
 * the project-context attributes and the parent project, removing each handled name from a copied
 * list before passing the rest to the superclass.
 */
package solsario.adm.dimensions.cmds.withattrs;

import com.serena.dmnet.ProjectContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.exception.DimConnectionException;
import solsario.adm.dimensions.objects.WorkSet;
import solsario.adm.dimensions.objects.collections.Filter;
import solsario.adm.dimensions.objects.collections.FilterCriterion;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.objects.userattrs.FilterImpl;
import solsario.adm.dimensions.system.DimSystem;
import solsario.adm.dimensions.util.Encoding;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.Cmd;

public class QueryAttrsWorkSetCmd extends QueryAttrsCmd
{
  /**
   * Cached WorkSet class, used as the parent class for the QueryParent command and loaded on first
   * need by classForName.
   */
  static Class workSetClass;

  public QueryAttrsWorkSetCmd()
    throws AttrException
  {}

  /**
   * Inherited checks run first; a non-null command object that is not a WorkSet is refused.
   */
  public void validateAttr(String name, AttrDef attrDef, Object attrValue)
    throws AttrException
  {
    super.validateAttr(name, attrDef, attrValue);
    if(name.equals("-CmdArguments.AdmObject") && attrValue != null && !(attrValue instanceof WorkSet))
      throw new AttrException("Error: Object type is not supported!", attrDef, attrValue);
    else
      return;
  }

  protected List internalPreExecute(AdmObject admObj, Filter filter, List attrNames, boolean removeAttrs)
    throws DBIOException, DimBaseException, AdmException
  {
    attrNames = super.internalPreExecute(admObj, filter, attrNames, removeAttrs);
    if(attrNames.contains("-AdmAttrNames.object_uid"))
    {
      // object_uid is removed from the list only when removeAttrs is true. Either way the uid is
      // looked up through the SQL from getUidSQL.
      if(removeAttrs)
        attrNames.remove("-AdmAttrNames.object_uid");
      AdmUid scope = null;
      // The scope is taken only when it is an AdmUid; any other scope type leaves it null.
      if(admObj.getAdmBaseId().getScope() != null && admObj.getAdmBaseId().getScope() instanceof AdmUid)
        scope = (AdmUid)admObj.getAdmBaseId().getScope();
      queryAdmUid(admObj, getUidSQL(admObj, scope));
    }
    return attrNames;
  }

  protected List internalPostExecute(AdmObject admObj, Filter filter, List attrNames)
    throws DBIOException, DimBaseException, AdmException
  {
    // Copies into a Vector so the removals below do not alter the caller's list.
    attrNames = new Vector(attrNames);
    if(attrNames.contains("-AdmAttrNames.next_states"))
    {
      attrNames.remove("-AdmAttrNames.next_states");
      QueryAttrsBaselineCmd.queryNextStates(admObj);
    }
    // One RPC fills all three project-context attributes even if only one was asked for; each name
    // is then removed so the superclass does not handle it again.
    if(attrNames.contains("-AdmAttrNames.wset_def_chdoc") || attrNames.contains("-AdmAttrNames.wset_def_branch") || attrNames.contains("-AdmAttrNames.wset_lib_cache_area"))
      queryProjectContext(admObj);
    if(attrNames.contains("-AdmAttrNames.wset_def_chdoc"))
      attrNames.remove("-AdmAttrNames.wset_def_chdoc");
    if(attrNames.contains("-AdmAttrNames.wset_def_branch"))
      attrNames.remove("-AdmAttrNames.wset_def_branch");
    if(attrNames.contains("-AdmAttrNames.wset_lib_cache_area"))
      attrNames.remove("-AdmAttrNames.wset_lib_cache_area");
    if(attrNames.contains("-AdmAttrNames.project"))
    {
      attrNames.remove("-AdmAttrNames.project");
      // The parent lookup runs the Relatable.QueryParent command with a filter marking derived
      // items and WorkSet as the parent class; if it returns null, project is left unset but its
      // name is still removed.
      FilterCriterion criterion = new FilterCriterion("-CmdArguments.filterItemIsDerived", new Boolean(true));
      Filter filter2 = new FilterImpl(criterion);
      Cmd cmd = AdmCmd.getCmd("Relatable.QueryParent", admObj);
      cmd.setAttrValue("-CmdArguments.SecAdmObjectClass", workSetClass != null ? workSetClass : (workSetClass = classForName("solsario.adm.dimensions.objects.WorkSet")));
      cmd.setAttrValue("-CmdArguments.filter", filter2);
      AdmBaseId admBaseId = (AdmBaseId)cmd.execute();
      if(admBaseId != null)
      {
        AdmObject secAdmObj = AdmCmd.getObject(admBaseId);
        admObj.setAttrValue("-AdmAttrNames.project", secAdmObj.getAdmSpec().toString());
      }
    }
    return super.internalPostExecute(admObj, filter, attrNames);
  }

  private String getUidSQL(AdmObject admObj, AdmUid wsetUid)
    throws DBIOException, DimBaseException, AdmException
  {
    // Builds a query for the revision '1' catalogue uid of the work set whose product and id match
    // the object, with both values passed through Encoding.escapeSQL inside single quotes. For
    // product P and id W the WHERE clause starts osc.product_id = 'P' AND osc.obj_id = 'W'.
    StringBuffer sqlBuf = new StringBuffer();
    sqlBuf.append("SELECT oc.obj_uid FROM ws_catalogue oc, ws_spec_catalogue osc ");
    sqlBuf.append("WHERE osc.product_id = '");
    sqlBuf.append(Encoding.escapeSQL((String)admObj.getAttrValue("-AdmAttrNames.product_name")));
    sqlBuf.append("' AND osc.obj_id = '");
    sqlBuf.append(Encoding.escapeSQL((String)admObj.getAttrValue("-AdmAttrNames.id")));
    sqlBuf.append("' AND osc.obj_spec_uid = oc.obj_spec_uid ");
    sqlBuf.append("AND oc.revision = '1'");
    return sqlBuf.toString();
  }

  private void queryProjectContext(AdmObject admObj)
    throws DBIOException, DimBaseException, AdmException
  {
    // The request carries the object's product name and id with value mask 32; an IOException from
    // the RPC is rethrown as DimConnectionException, so no attribute is set on failure.
    ProjectContext inPC = new ProjectContext();
    inPC.setProjectProduct((String)admObj.getAttrValue("-AdmAttrNames.product_name"));
    inPC.setProjectId(admObj.getId());
    inPC.setValueMask(32);
    ProjectContext outPC = null;
    List rootProjects = new ArrayList();
    try
    {
      outPC = DimSystem.getSystem().getSession().getConnection().rpcQueryProjectContext(inPC, rootProjects);
    }
    catch(IOException e)
    {
      throw new DimConnectionException(e);
    }
    // Branch name, request id and library cache area from the returned context map onto the three
    // wset attributes.
    admObj.setAttrValue("-AdmAttrNames.wset_def_branch", outPC.getBranchName());
    admObj.setAttrValue("-AdmAttrNames.wset_def_chdoc", outPC.getRequestId());
    admObj.setAttrValue("-AdmAttrNames.wset_lib_cache_area", outPC.getLibraryCacheArea());
  }

  private void queryDefaultChdoc(AdmObject admObj)
    throws DBIOException, DimBaseException, AdmException
  {
    String chdocId = "";
    try
    {
      chdocId = DimSystem.getSystem().getSession().getConnection().rpcPcmsGetWsDefChdoc(admObj.getAdmSpec().getSpec());
    }
    catch(IOException e)
    {
      throw new DimConnectionException(e);
    }
    admObj.setAttrValue("-AdmAttrNames.wset_def_chdoc", chdocId);
  }

  /**
   * Loads a class by name, rethrowing ClassNotFoundException as the unchecked
   * NoClassDefFoundError.
   */
  static Class classForName(String className){
	try { return Class.forName(className); } catch(ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
	}
}

}
