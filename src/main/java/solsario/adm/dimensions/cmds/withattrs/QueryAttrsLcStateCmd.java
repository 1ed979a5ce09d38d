/*
 * Fills state-specific attributes on a life cycle state object after the base query command runs,
 * and hands every other requested name to the superclass. validateAttr rejects any non-null
 * command object that is not a LifeCycleState. internalPostExecute works on a copy of the
 * requested names. It sets the life cycle id and state id from the object's own identity, then
 * runs one DBIO query for the stage and auto-build values and another for the sensitive value.
 * When none of those names is requested, it reads the description and stage alias from
 * stage_catalogue instead. Each name it handles is removed before the superclass sees the list.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.List;
import java.util.Vector;

import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.objects.LifeCycleState;
import solsario.adm.dimensions.objects.Stage;
import solsario.adm.dimensions.objects.collections.Filter;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;

/**
 * The command for loading attributes in an Object
 * of application layer type LifeCycleState.
 */
public class QueryAttrsLcStateCmd extends QueryAttrsCmd {

  /**
   * Constructor for QueryAttrsLcStateCmd.
   * @exception AttrException
   */
  public QueryAttrsLcStateCmd() throws AttrException {
  super();
  }

  /**
   * Called with values of command attributes.
   * @exception AttrException
   */
  public void validateAttr(String attrname, AttrDef attrDef, Object value) throws AttrException {
    super.validateAttr(attrname,attrDef, value);
    // A null value passes. Only a non-null object argument of another type is rejected.
    if (attrname.equals("-CmdArguments.AdmObject") && value != null && !(value instanceof LifeCycleState)) {
      throw new AttrException("Error: Object type is not supported!",attrDef, value);
    }
  }

  protected List internalPostExecute(AdmObject admObj, Filter propertyFilter, List attrNames) throws DBIOException, DimBaseException, AdmException {
    // The list is copied so that the removals below do not change the caller's list. The copy is
    // what reaches the superclass at the end.
    attrNames = new Vector(attrNames);

    // The description and stage alias branch is an else-if. If both groups are requested,
    // description and stage_alias stay in the list and are passed on to the superclass.
    if (attrNames.contains("-AdmAttrNames.auto_build") ||
        attrNames.contains("-AdmAttrNames.sensitive") ||
        attrNames.contains("-AdmAttrNames.stage_obj") ||
        attrNames.contains("-AdmAttrNames.lifecycle_id") ||
        attrNames.contains("-AdmAttrNames.id")){
    // The object's id is the state value bound in both queries below. The spec of its scope is the
    // life cycle id.
    String status = admObj.getId();
    String lifeCycleId = ((AdmSpec)admObj.getAdmBaseId().getScope()).getSpec();
      // remove returns true only when the name was present, so each value is set only when it was
      // requested.
      if (attrNames.remove("-AdmAttrNames.lifecycle_id")) admObj.setAttrValue("-AdmAttrNames.lifecycle_id", lifeCycleId);
      if (attrNames.remove("-AdmAttrNames.id")) admObj.setAttrValue("-AdmAttrNames.id", status);

    //Query additional information that are needed.
    DBIO dbCtx;

      String autobuild = null;

      // One query supplies both the stage and the auto-build flag, so both names are removed
      // together and the query runs once if either is asked for.
      if (attrNames.contains("-AdmAttrNames.auto_build") || attrNames.contains("-AdmAttrNames.stage_obj")) {
        attrNames.remove("-AdmAttrNames.auto_build");
        attrNames.remove("-AdmAttrNames.stage_obj");
        dbCtx = new DBIO(1500);
        // Bind order is life cycle id first, then state.
        dbCtx.bindInput(lifeCycleId);
        dbCtx.bindInput(status);//Argument parameter values
        dbCtx.readStart();
        // Only the first row is used. With no row, neither attribute is set, but both names have
        // already been removed.
        if (dbCtx.read()) {
          long stageUid = dbCtx.getLong(1);
          autobuild = dbCtx.getString(2);
          // A null flag counts as "N". Only a value starting with "Y" gives TRUE, so "Yes" gives
          // TRUE and "y" gives FALSE.
          if (autobuild == null) autobuild = "N";
          // The stage uid from column 1 becomes a Stage object. Its class is looked up once and
          // then kept in stageClass.
          AdmObject stageObj = new Stage(new AdmUid(stageUid,stageClass == null ? (stageClass = classForName("solsario.adm.dimensions.objects.Stage")) : stageClass));
          admObj.setAttrValue("-AdmAttrNames.stage_obj", stageObj);
          admObj.setAttrValue("-AdmAttrNames.auto_build",autobuild.startsWith("Y") ? Boolean.TRUE : Boolean.FALSE);
        }
        dbCtx.close();
      }

      // Sensitivity needs its own query with the same two bound inputs.
      if (attrNames.contains("-AdmAttrNames.sensitive")) {
        attrNames.remove("-AdmAttrNames.sensitive");
        dbCtx = new DBIO(1610);
        dbCtx.bindInput(lifeCycleId);
        dbCtx.bindInput(status);
        dbCtx.readStart();
        if (dbCtx.read()) {
          String sensitive = dbCtx.getString(1);
          // The same null-as-"N" and "Y"-prefix rule as auto_build applies here.
          if (sensitive == null) sensitive = "N";
          admObj.setAttrValue("-AdmAttrNames.sensitive", sensitive.startsWith("Y") ? Boolean.TRUE : Boolean.FALSE);
        }
        dbCtx.close();
        dbCtx = null;
      }

    }
    else if (attrNames.contains("-AdmAttrNames.description") ||
             attrNames.contains("-AdmAttrNames.stage_alias")) {
      attrNames.remove("-AdmAttrNames.description");
      attrNames.remove("-AdmAttrNames.stage_alias");
      //Need to query for attribute values of neither sensitive nor auto_build
      String sql = "select description, stage_alias from " +
                   "stage_catalogue where obj_id=:I1";
      // The object's id is bound as obj_id, and only the first matching row is read.
      DBIO dbio = new DBIO(sql);
      //Bind the values required to execute the statement: obj uid
      dbio.bindInput(admObj.getId());

      dbio.readStart();
      if (dbio.read()) {
        String description = dbio.getString(1);
        String alias = dbio.getString(2);

        admObj.setAttrValue("-AdmAttrNames.description", description);
        admObj.setAttrValue("-AdmAttrNames.stage_alias", alias);
      }
      dbio.close();
    }
    // The superclass receives only the names not handled above.
    return super.internalPostExecute(admObj, propertyFilter, attrNames);
  }

 // Cached Stage class, resolved lazily by classForName.
 static Class stageClass;

  /**
   * A ClassNotFoundException is rethrown as NoClassDefFoundError with the same message, so callers
   * need not declare a checked exception.
   */
  static Class classForName( String aClassName ) {
    try {
      return Class.forName( aClassName );
    } catch( ClassNotFoundException e ) {
      throw new NoClassDefFoundError( e.getMessage() );
    }
  }
};
