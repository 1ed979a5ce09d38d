package solsario.adm.dimensions.cmds.withattrs;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.cmds.CmdUtils;
import solsario.adm.dimensions.cmds.helper.DoesExistHelper;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimAlreadyExistsException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.exception.DimLockedException;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.exception.DimNotExistsException;
import solsario.adm.dimensions.objects.NetBaseDatabase;
import solsario.adm.dimensions.objects.ReplBlnSubordinateConfig;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUidObject;
import solsario.adm.dimensions.server.core.AdmDmLengths;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.server.dbio.DBIOTransactionManager;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.dimensions.util.StringUtils;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;

/**
 * Updates the attributes of a subordinate baseline replication configuration.
 * 
 */
public class UpdateAttrsReplBaselineSubordinateConfigCmd extends UpdateAttrsCmd {

  /**
   * Constructor
   */
  public UpdateAttrsReplBaselineSubordinateConfigCmd() throws AttrException {
    super();
  }

  /**
   * Filled in lazily by classForName the first time each class is needed; null until the first
   * use.
   */
  static Class netBaseDatabaseClass;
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
    // The superclass checks run first. This override only requires the command's object argument
    // to be a ReplBlnSubordinateConfig.
    super.validateAttr(attrName, attrDef, value);

    if (attrName.equals("-CmdArguments.AdmObject")) {
      if (!(value instanceof ReplBlnSubordinateConfig))
        throw new AttrException("Error: Object type is not supported!", attrDef,
            value);
    }
  }

  /**
   * Perform actions to extract the data to determine if the command should be
   * aborted.
   * 
   * @param admObj the AdmObject
   * @param origAttrNames the orignal attribute names
   */
  protected List internalPreExecute(AdmObject admObj, List origAttrNames)
      throws DBIOException, DimBaseException, AdmException {
    // Checked before anything is read or written. Without ADMIN_REPL the command fails with
    // DimNoPrivilegeException.
    if (!CmdUtils.hasCurrUserAdminPrivilege("ADMIN_REPL"))
      throw new DimNoPrivilegeException("ADMIN_REPL");

    // Works on a copy so the caller's list is not changed here. The copy is what is returned.
    List attrNames = new ArrayList(origAttrNames);

    Set attrSet = null;
    attrSet = this.updateAttrSet(attrSet, attrNames, "-AdmAttrNames.REPL_SITE_ID");
    attrSet = this.updateAttrSet(attrSet, attrNames, "-AdmAttrNames.REPL_IS_ENABLED");
    attrSet = this.updateAttrSet(attrSet, attrNames, "-AdmAttrNames.REPL_IS_OFFLINE");

    // executeUpdate only sees a non-null, non-empty set.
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
    final long configUid = ((AdmUidObject)admObj).getUid();
    final String configId = admObj.getId();
    final String revision = (String)AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.revision");
    
    final String subordinateSiteId = StringUtils.adjustValue((String)this
        .getAttrValue(admObj, "-AdmAttrNames.REPL_SITE_ID", attrSet),
        AdmDmLengths.DM_L_SITE_ID);    
    
    final Boolean isEnabled = (Boolean)this.getAttrValue(admObj,
        "-AdmAttrNames.REPL_IS_ENABLED", attrSet);
    final Boolean isOffline = (Boolean)this.getAttrValue(admObj,
        "-AdmAttrNames.REPL_IS_OFFLINE", attrSet);

    // the config must exist
    if (!DoesExistHelper.replConfigExists(configId,
        58, revision)) {
      throw new DimNotExistsException(
          "Error: this subordinate's definition does not exist.");
    }

    // this config must be local
    final AdmObject thisSite = AdmCmd.getCurRootObj(netBaseDatabaseClass == null ? (netBaseDatabaseClass = UpdateAttrsReplBaselineSubordinateConfigCmd.classForName("solsario.adm.dimensions.objects.NetBaseDatabase")) : netBaseDatabaseClass);
    final long thisSiteUid = ((AdmUidObject)thisSite).getUid();

    // This runs after the existence check, so a missing definition reports DimNotExistsException
    // before locality is tested.
    if (!isLocalReplConfig(null, configUid, 58,
        thisSiteUid)) {
      throw new DimLockedException(new StringBuffer().append("Error: remote subordinate replication configuration ").append(configId).append(" is not updatable.").toString());
    }
    
    final AdmObject remoteHelper;
    if (subordinateSiteId != null) {
      NetBaseDatabase netBaseDb;
      // getUid is called inside the try so a failed lookup of the new site becomes
      // DimNotExistsException naming that site. The original exception only goes to Debug.
      try {
        netBaseDb = new NetBaseDatabase(subordinateSiteId);
        netBaseDb.getUid();
      } catch (AdmException ae) {
        Debug.println(ae);
        throw new DimNotExistsException(new StringBuffer().append("Error: subordinate base database ").append(subordinateSiteId).append(" does not exist.").toString());
      }
      remoteHelper = netBaseDb;
      
    } else {
      remoteHelper = null;
    }
    // With no new site id, the stored REPL_BASEDB_UID is used instead, so :I1 always has a value
    // to bind.
    final long subordinateSiteUid = remoteHelper != null ? ((AdmUidObject)remoteHelper).getUid() :
      ((Long)AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.REPL_BASEDB_UID")).longValue();
    
    // a site id, the enabled flag or the offline flag must be specified
    if (subordinateSiteId == null && isEnabled == null && isOffline == null && !attrSet.isEmpty()) {
      throw new DimInvalidAttributeException(
          "Must specify replication configuration attributes to be updated");
    }

    // can't have the same details
    if (subordinateSiteId != null && isRemoteSubordinateAlreadyDefined(configUid, configId,
          58, subordinateSiteUid)) {
      throw new DimAlreadyExistsException(
          "Error: these subordinate site details have already been specified.");
    }

    // if we get here then performing the update is OK
    (new DBIOTransactionManager()).execute(new DBIOTransactionManager.DBIOTransaction() {

      public void execute(DBIO dbCtx) throws AdmException {

        boolean bDirty = false;

        // The statement is built only when a site id, the enabled flag or the offline flag was
        // given.
        if (subordinateSiteId != null || isEnabled != null || isOffline != null) {
          StringBuffer buf = new StringBuffer(512);
          buf.append("UPDATE sysobj_attributes SET ");

          boolean bAddComma = false;
          String queryStr = null;

          // the site uid goes into attr_1, the site id into attr_6
          bAddComma = updateSQL(subordinateSiteId, buf, bAddComma,
              "attr_1", ":I1");          
          
          // For example, with a site id and isEnabled but no isOffline, the statement reads "SET
          // attr_1=:I1,attr_3=:I2,attr_6=:I3 WHERE obj_uid = :I5".
          bAddComma = updateSQL(isEnabled, buf, bAddComma,
              "attr_3", ":I2");
          
          bAddComma = updateSQL(subordinateSiteId, buf, bAddComma,
              "attr_6", ":I3");

          bAddComma = updateSQL(isOffline, buf, bAddComma,
              "attr_13", ":I4");
          
          buf.append(" WHERE obj_uid = :I5");

          queryStr = buf.toString();

          dbCtx.resetSQL(queryStr);

          // All five inputs are always bound in marker order :I1 to :I5, whichever columns appear.
          // Null flags are bound as false.
          dbCtx.bindInput(subordinateSiteUid);
          dbCtx.bindInput(isEnabled != null ? isEnabled.booleanValue() : false);
          dbCtx.bindInput(subordinateSiteId != null ? subordinateSiteId : "");
          dbCtx.bindInput(isOffline != null ? isOffline.booleanValue() : false);
          dbCtx.bindInput(configUid);

          dbCtx.write(65536);
          dbCtx.close(131072);

          bDirty = true;
        }
        // update_date and user_name are stamped only when the attributes statement ran.
        if (bDirty) {
          dbCtx.resetSQL("UPDATE sysobj_catalogue SET update_date=SYSDATE, user_name=:I2 WHERE obj_uid=:I1");
          dbCtx.bindInput(configUid);
          dbCtx.bindInput(AdmCmd.getCurRootObj(userClass == null ? (userClass = UpdateAttrsReplBaselineSubordinateConfigCmd.classForName("solsario.adm.dimensions.objects.User")) : userClass).getId());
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
    // been appended. The returned flag feeds the next call.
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

    dbCtx.bindInput(configUid);
    dbCtx.bindInput(replClass);
    dbCtx.bindInput(baseDbUid);

    dbCtx.readStart();
    boolean isOwned = dbCtx.read();
    dbCtx.close();

    return isOwned;
  }

  private boolean isRemoteSubordinateAlreadyDefined(final long thisConfigUid, final String configId, 
      final int repClass, final long subDbUid) throws AdmException {
    // Inputs are bound in the order id, class, site uid, this config's uid. Returns whether the
    // read found a row.
    DBIO dbCtx = new DBIO(1571);
    dbCtx.bindInput(configId);
    dbCtx.bindInput(repClass);
    dbCtx.bindInput(subDbUid);
    dbCtx.bindInput(thisConfigUid);
    dbCtx.readStart();
    boolean defined = dbCtx.read();
    dbCtx.close();
    return defined;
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
