package solsario.adm.dimensions.cmds.withattrs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.cmds.CmdUtils;
import solsario.adm.dimensions.cmds.helper.DoesExistHelper;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.exception.DimLockedException;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.exception.DimNotExistsException;
import solsario.adm.dimensions.objects.ReplBlnMasterConfig;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUidObject;
import solsario.adm.dimensions.server.core.AdmDmLengths;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.server.dbio.DBIOTransactionManager;
import solsario.adm.dimensions.util.StringUtils;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;

/**
 * Updates the attributes of a master baseline replication configuration.
 * 
 */
public class UpdateAttrsReplBaselineMasterConfigCmd extends UpdateAttrsCmd {

  /**
   * Constructor
   */
  public UpdateAttrsReplBaselineMasterConfigCmd() throws AttrException {
    super();

  }

  /**
   * Filled in lazily by classForName the first time each class is needed and reused after that;
   * null until the first use.
   */
  static Class netBaseDatabaseClass;
  static Class stringClass;
  static Class userClass;

  /**
   * Validates the types of the parameters.
   * 
   * @param attrName the name of the attribute
   * 
   * @param attrDef the definition of the attribute
   * 
   * @param value the value of the attribute
   * 
   * @exception AttrException an invalid attribute value was detected or an
   *                invalid assignment to a derived atrribute value was attemted
   *  
   */
  public void validateAttr(String attrName, AttrDef attrDef, Object value)
      throws AttrException {
    // The superclass checks run first. This override only adds the rule that the command's object
    // argument must be a ReplBlnMasterConfig.
    super.validateAttr(attrName, attrDef, value);

    if (attrName.equals("-CmdArguments.AdmObject")) {
      if (!(value instanceof ReplBlnMasterConfig))
        throw new AttrException("Error: Object type is not supported!", attrDef,
            value);
    }
  }

  /**
   * Perform actions to extract the data to determine if the command should be
   * aborted.
   * 
   * @param admObj, the AdmObject
   * @param origAttrNames, the orignal attribute names
   */
  protected List internalPreExecute(AdmObject admObj, List origAttrNames)
      throws DBIOException, DimBaseException, AdmException {
    // Checked before anything is read or written, so a user without ADMIN_REPL gets
    // DimNoPrivilegeException and nothing else happens.
    if (!CmdUtils.hasCurrUserAdminPrivilege("ADMIN_REPL"))
      throw new DimNoPrivilegeException("ADMIN_REPL");

    // Works on a copy so the caller's list is not changed here. The copy, not origAttrNames, is
    // returned.
    List attrNames = new ArrayList(origAttrNames);

    // Starting from null, attrSet gathers only the three attributes this command writes itself. It
    // stays null or empty when none of them was requested.
    Set attrSet = this.updateAttrSet((Set)null, attrNames, "-AdmAttrNames.description");
    attrSet = this.updateAttrSet(attrSet, attrNames, "-AdmAttrNames.REPL_IS_ENABLED");
    attrSet = this.updateAttrSet(attrSet, attrNames, "-AdmAttrNames.REPL_IS_OFFLINE");

    // executeUpdate is only ever reached with a non-empty set.
    if (attrSet != null && !attrSet.isEmpty())
      executeUpdate(admObj, attrSet);

    return attrNames;
  }

  /**
   * private method to execute the update
   * 
   * @param admObj, the AdmObject
   * @param attrSet, the Set of attributes to be changed
   * @throws DBIOException
   * @throws DimBaseException
   * @throws AdmException
   */
  private void executeUpdate(AdmObject admObj, Set attrSet)
      throws DBIOException, DimBaseException, AdmException {
    // These locals are final because the anonymous transaction below captures them.
    final AdmObject configObj = admObj;
    final long configUid = ((AdmUidObject)admObj).getUid();

    List attrs = AdmHelperCmd.getAttributeValues(admObj, Arrays.asList(new Object[]{"-AdmAttrNames.id", "-AdmAttrNames.REPL_BASEDB_UID"}));
    final String configId = (String)attrs.get(0);
    final Long baseDbUid = (Long)attrs.get(1);

    final String description = StringUtils.adjustValue((String)this
        .getAttrValue(admObj, "-AdmAttrNames.description", attrSet),
        AdmDmLengths.DM_L_DESCRIPTION, false);
    final Boolean isEnabled = (Boolean)this.getAttrValue(admObj,
        "-AdmAttrNames.REPL_IS_ENABLED", attrSet);
    final Boolean isOffline = (Boolean)this.getAttrValue(admObj,
        "-AdmAttrNames.REPL_IS_OFFLINE", attrSet);

    // the config must exist
    if (!DoesExistHelper.masterReplConfigExists(configId,
        58)) {
      throw new DimNotExistsException(
          "Error: master baseline replication configuration " + configId
              + " does not exist.");
    }

    // the config must be local
    final AdmObject thisSite = AdmCmd.getCurRootObj(netBaseDatabaseClass == null ? (netBaseDatabaseClass = UpdateAttrsReplBaselineMasterConfigCmd.classForName("solsario.adm.dimensions.objects.NetBaseDatabase")) : netBaseDatabaseClass);
    final long thisSiteUid = ((AdmUidObject)thisSite).getUid();

    // This runs after the existence check, so a missing config reports DimNotExistsException
    // rather than DimLockedException. Both checks pass the same 58.
    if (!isLocalReplConfig(null, configUid, 58,
        thisSiteUid)) {
      throw new DimLockedException(
          "Error: remote master baseline replication configuration " + configId
              + " is not updatable.");
    }

    // attrSet is never empty at this point, so this throws only when all three requested values
    // came back null.
    if (description == null && isEnabled == null && isOffline == null && !attrSet.isEmpty()) {
      throw new DimInvalidAttributeException(
          "Must specify replication configuration attributes to be updated");
    }

    // if we get here then performing the update is OK
    (new DBIOTransactionManager()).execute(new DBIOTransactionManager.DBIOTransaction() {

      public void execute(DBIO dbCtx) throws Exception {

        boolean bDirty = false;

        // Each statement below runs only for the values that were given. All of them share the
        // dbCtx of the one transaction callback.
        if (description != null) {
          dbCtx.resetSQL("UPDATE sysobj_catalogue SET description=:I2 WHERE obj_uid=:I1");
          dbCtx.bindInput(configUid);
          dbCtx.bindInput(description, stringClass == null ? (stringClass = UpdateAttrsReplBaselineMasterConfigCmd.classForName("java.lang.String")) : stringClass);
          dbCtx.write(65536);
          dbCtx.close(131072);

          bDirty = true;
        }

        if (isEnabled != null || isOffline != null) {

          StringBuffer buf = new StringBuffer(512);
          buf.append("UPDATE sysobj_attributes SET ");

          boolean bAddComma = false;
          String queryStr = null;

          // Only non-null flags add a column. For example, with only isEnabled set the statement
          // is "UPDATE sysobj_attributes SET attr_3=:I1 WHERE obj_uid = :I3". With both flags set
          // it is "attr_3=:I1,attr_13=:I2".
          bAddComma = updateSQL(isEnabled, buf, bAddComma, "attr_3", ":I1");
          bAddComma = updateSQL(isOffline, buf, bAddComma, "attr_13", ":I2");

          buf.append(" WHERE obj_uid = :I3");
          queryStr = buf.toString();

          dbCtx.resetSQL(queryStr);

          // Both flags are always bound, in marker order, with null bound as false. configUid is
          // bound last for :I3.
          dbCtx.bindInput(isEnabled != null ? isEnabled.booleanValue() : false);
          dbCtx.bindInput(isOffline != null ? isOffline.booleanValue() : false);
          dbCtx.bindInput(configUid);
          dbCtx.write(65536);
          dbCtx.close(131072);

          bDirty = true;
        }

        // update_date and user_name are stamped only when one of the statements above ran.
        if (bDirty) {
          dbCtx.resetSQL("UPDATE sysobj_catalogue SET update_date=SYSDATE, user_name=:I2 WHERE obj_uid=:I1");
          dbCtx.bindInput(configUid);
          dbCtx.bindInput(AdmCmd.getCurRootObj(userClass == null ? (userClass = UpdateAttrsReplBaselineMasterConfigCmd.classForName("solsario.adm.dimensions.objects.User")) : userClass).getId());
          dbCtx.write(65536);
          dbCtx.close(131072);
        }
      }
    });

  }

  /**
   * helper method for appending column names to the sql query
   * 
   * @param columnValue, the value to be updated
   * @param buf, the query string
   * @param bAddComma
   * @param column
   * @param marker
   * @return true if comma added else false
   */
  private boolean updateSQL(Object columnValue, StringBuffer buf,
      boolean bAddComma, String column, String marker) {
    // Appends "column=marker" only for a non-null value. A comma goes first once something has
    // been appended. The returned flag must be passed into the next call.
    if (columnValue != null) {
      if (bAddComma)
        buf.append(',');

      buf.append(column);
      buf.append('=');
      buf.append(marker);

      bAddComma = true;
    }
    return bAddComma;
  }

  /**
   * is a replication config owned by the local base database
   * 
   * @param dbCtx, the DBIO
   * @param configUid, the config Uid
   * @param replClass, the repClass
   * @param baseDbUid, the baseDbUid
   * @return boolean
   * 
   */
  private boolean isLocalReplConfig(DBIO dbCtx, long configUid, int replClass,
      long baseDbUid) throws AdmException {
    // When a dbCtx is given, it is reused through resetMessage and closed with flags. Otherwise a
    // private DBIO is opened and closed here. Returns whether the read found a row.
    if (dbCtx != null) {
      dbCtx.resetMessage(1498);

      dbCtx.bindInput(configUid);
      dbCtx.bindInput(replClass);
      dbCtx.bindInput(baseDbUid);

      dbCtx.readStart();

      boolean isOwned = dbCtx.read(512);
      dbCtx.close(131072);

      return isOwned;
    }

    dbCtx = new DBIO(1498);

    boolean isOwned;
    try {
      dbCtx.bindInput(configUid);
      dbCtx.bindInput(replClass);
      dbCtx.bindInput(baseDbUid);

      dbCtx.readStart();
      isOwned = dbCtx.read();
    } finally {
      dbCtx.close();
    }

    return isOwned;
  }

  /**
   * Resolves a class by name and turns ClassNotFoundException into NoClassDefFoundError.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
