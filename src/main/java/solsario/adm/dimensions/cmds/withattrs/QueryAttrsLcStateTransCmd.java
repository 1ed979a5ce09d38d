/*
 * Loads the attributes of a life cycle state transition. validateAttr rejects any non-null command
 * object that is not a LifeCycleStateTransition. When any of seven transition names is requested,
 * internalPostExecute removes all seven from a copy of the list. It then queries life_cycles using
 * the object's from-state, to-state and scope spec, and sets the norm, role, optional and pending
 * values from each row. For each row it also fetches the RoleDefinition for the row's role through
 * the Creatable.GetObject command, tags it with that row's flags, and collects it into the
 * auth_roles list. The remaining names go to the superclass.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.objects.LifeCycleStateTransition;
import solsario.adm.dimensions.objects.collections.Filter;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.dimensions.util.Encoding;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.Cmd;

/**
 * The command for loading attributes in an Object
 * of application layer type LifeCycleStateTransition.
 */

public class QueryAttrsLcStateTransCmd extends QueryAttrsCmd {

  /**
   * Constructor for QueryAttrsLcStateTransCmd.
   * @exception AttrException
   */
  public QueryAttrsLcStateTransCmd() throws AttrException {
  super();
  }

  /**
   * Called with values of command attributes.
   * @exception AttrException
   */
  public void validateAttr(String attrname, AttrDef attrDef, Object value) throws AttrException {
    super.validateAttr(attrname,attrDef, value);
    if (attrname.equals("-CmdArguments.AdmObject") && value != null && !(value instanceof LifeCycleStateTransition)) {
      throw new AttrException("Error: Object type is not supported!",attrDef, value);
    }
  }

  protected List internalPostExecute(AdmObject admObj, Filter propertyFilter, List attrNames) throws DBIOException, DimBaseException, AdmException {
    // The list is copied so the caller's list is not changed by the removals.
    attrNames = new Vector(attrNames);
    if (attrNames.contains("-AdmAttrNames.lcstatetrans_from_state") ||
        attrNames.contains("-AdmAttrNames.lcstatetrans_is_norm") ||
        attrNames.contains("-AdmAttrNames.lcstatetrans_is_optional") ||
        attrNames.contains("-AdmAttrNames.lcstatetrans_is_pending") ||
        attrNames.contains("-AdmAttrNames.lcstatetrans_role") ||
        attrNames.contains("-AdmAttrNames.lcstatetrans_to_state") ||
        attrNames.contains("-AdmAttrNames.lcstatetrans_auth_roles")){
      // All seven names are removed together because one query serves them. from_state and
      // to_state are not set here; getDetailsSQL reads them from the object as query inputs, so
      // they must already be present.
      attrNames.remove("-AdmAttrNames.lcstatetrans_from_state");
      attrNames.remove("-AdmAttrNames.lcstatetrans_to_state");
      attrNames.remove("-AdmAttrNames.lcstatetrans_is_norm");
      attrNames.remove("-AdmAttrNames.lcstatetrans_is_optional");
      attrNames.remove("-AdmAttrNames.lcstatetrans_is_pending");
      attrNames.remove("-AdmAttrNames.lcstatetrans_role");
      attrNames.remove("-AdmAttrNames.lcstatetrans_auth_roles");
      // The SQL carries the values as escaped literals, so no inputs are bound.
      String sql = this.getDetailsSQL(admObj);
      DBIO query = new DBIO(sql);
      List authRoles = null;
      try {
      //Get all the values first
      query.readStart();
      String bypass = null;
      String role = null;
      // Each row overwrites the single-valued attributes, so with several rows the object keeps
      // the last row's norm, role, optional and pending values. auth_roles gets one role object
      // per row.
      while(query.read())  {
        // TRUE only when column 1 is non-null and starts with "Y".
        admObj.setAttrValue("-AdmAttrNames.lcstatetrans_is_norm", new Boolean(query.getString(1) != null && query.getString(1).startsWith("Y")));
        bypass = query.getString(2);
        role = query.getString(3);
        
        // Mapping of the bypass flag: "B" means optional only, "C" means pending only, and "D"
        // means both. Null or any other value means neither. For example, "D" gives isOptional
        // TRUE and isPending TRUE.
        Boolean isOptional = new Boolean(bypass != null && (bypass.startsWith("B") || bypass.startsWith("D")));
        Boolean isPending = new Boolean(bypass != null && (bypass.startsWith("C") || bypass.startsWith("D")));
        
        admObj.setAttrValue("-AdmAttrNames.lcstatetrans_role", role);
        admObj.setAttrValue("-AdmAttrNames.lcstatetrans_is_optional", isOptional);
        admObj.setAttrValue("-AdmAttrNames.lcstatetrans_is_pending", isPending);
        
        // Load the RoleDefinition object for the role of this transition.
        AdmBaseId roleBaseId= AdmHelperCmd.newAdmBaseId(role, roleDefinitionClass == null ? (roleDefinitionClass = classForName("solsario.adm.dimensions.objects.RoleDefinition")) : roleDefinitionClass);
        
        // The RoleDefinition class is resolved once and cached in roleDefinitionClass. GetObject
        // for that class takes the base id built from the role name and returns the role object.
        Cmd cmd = AdmCmd.getCmd("Creatable.GetObject", roleDefinitionClass == null ? (roleDefinitionClass = classForName("solsario.adm.dimensions.objects.RoleDefinition")) : roleDefinitionClass);
        cmd.setAttrValue("-CmdArguments.AdmBaseId", roleBaseId);
        AdmObject roleObj = (AdmObject) cmd.execute();
        
        // The flags are copied onto the role object, so each entry in auth_roles carries its own
        // row's optional and pending values.
        roleObj.setAttrValue("-AdmAttrNames.lcstatetrans_is_optional", isOptional);
        roleObj.setAttrValue("-AdmAttrNames.lcstatetrans_is_pending", isPending);
        // The list is created only when a row arrives, so with no rows it stays null.
        if (authRoles == null) {
          authRoles = new java.util.ArrayList();
        }
        authRoles.add(roleObj);        
      }
      } finally {
        // The query is closed even if a read or a GetObject call throws.
        query.close();
      }
      // With no rows, auth_roles is left unset rather than set to an empty list.
      if (authRoles != null) {
        admObj.setAttrValue("-AdmAttrNames.lcstatetrans_auth_roles", authRoles);
      }
    }

    return super.internalPostExecute(admObj, propertyFilter, attrNames);
  }

    /**
     * Builds a literal query with each value passed through Encoding.escapeSQL. If an AdmException
     * is thrown while reading, it is printed, and every value not yet read stays "". For example,
     * life cycle "LC1", from "OPEN" and to "CLOSED" give "...WHERE lifecycle_id='LC1' AND
     * doc_status='OPEN' AND next_doc_status='CLOSED'".
     */
    private String getDetailsSQL(AdmObject admObject)
    {
      String docStatus="";
      String nextDocStatus="";
      String lifeCycleId="";
      
      try
      {
        docStatus = (String) admObject.getAttrValue("-AdmAttrNames.lcstatetrans_from_state");
        nextDocStatus = (String) admObject.getAttrValue("-AdmAttrNames.lcstatetrans_to_state");
        lifeCycleId = ((AdmSpec)admObject.getAdmBaseId().getScope()).getSpec();
      }
      catch(AdmException ae)
      {
        Debug.println(ae);
      }
      StringBuffer buff = new StringBuffer();
      buff.append("SELECT norm_lc, bypass_flag, role " +
                  "FROM life_cycles WHERE lifecycle_id='");
      buff.append(Encoding.escapeSQL(lifeCycleId));
      buff.append("' AND doc_status='");
      buff.append(Encoding.escapeSQL(docStatus));
      buff.append("' AND next_doc_status='");
      buff.append(Encoding.escapeSQL(nextDocStatus));
      buff.append("'");
  
      return buff.toString();
    }
    
    // Cached RoleDefinition class, resolved lazily by classForName.
    static Class roleDefinitionClass;
    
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
