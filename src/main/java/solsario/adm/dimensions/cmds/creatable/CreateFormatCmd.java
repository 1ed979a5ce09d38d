/*
 * Creates or updates a format record held in two tables. execute first checks the ADMIN_FORMATMAN
 * privilege and validates the arguments. It then looks up the format's uid by id, outside any
 * transaction, and uses the answer to refuse a create of an existing format or an update of a
 * missing one. The writes run in one DBIOTransactionManager transaction: a create inserts the
 * cpl_catalogue row and then the cpl_attributes row under a fresh uid, while an update rewrites
 * only the non-null values under the uid found. The result carries a base id built for the Format
 * class.
 */
package solsario.adm.dimensions.cmds.creatable;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.AdmResult;
import solsario.adm.dimensions.cmds.CmdUtils;
import solsario.adm.dimensions.cmds.DBIOCmd;
import solsario.adm.dimensions.dao.AdmDAO;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimAlreadyExistsException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.exception.DimNotExistsException;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.server.dbio.DBIOTransactionManager;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.CmdArgDef;

/**
 * Creates a format, or with -CmdArguments.update updates the format with the id, where a null
 * value leaves its column unchanged. A format is a cpl_catalogue row of object class 57 with the
 * description; its format type, MIME type and compression are attr_1, attr_2 and attr_3 of its
 * cpl_attributes row (seq 1).
 */
public class CreateFormatCmd extends DBIOCmd {
  /**
   * Each constructor's ternaries fill this on first use, and every later instance shares it.
   */
  static Class stringClass;
  static Class booleanClass;

  public CreateFormatCmd() throws AttrException {
    setAlias("Creatable.Create");
    // Only the id is mandatory; the other values may be left out, and on update an absent value
    // keeps its column.
    setAttrDef(new CmdArgDef("-AdmAttrNames.id", true, stringClass == null ? stringClass = classForName("java.lang.String") : stringClass));
    setAttrDef(new CmdArgDef("-AdmAttrNames.description", false, stringClass == null ? stringClass = classForName("java.lang.String") : stringClass));
    setAttrDef(new CmdArgDef("-AdmAttrNames.format_type", false, stringClass == null ? stringClass = classForName("java.lang.String") : stringClass));
    setAttrDef(new CmdArgDef("-AdmAttrNames.mime_type", false, stringClass == null ? stringClass = classForName("java.lang.String") : stringClass));
    setAttrDef(new CmdArgDef("-AdmAttrNames.format_compression", false, stringClass == null ? stringClass = classForName("java.lang.String") : stringClass));
    // update defaults to false, so without it the command creates.
    setAttrDef(new CmdArgDef("-CmdArguments.update", false, Boolean.FALSE, booleanClass == null ? booleanClass = classForName("java.lang.Boolean") : booleanClass));
    setAttrDef(new CmdArgDef("-CmdArguments.int_spec", false, stringClass == null ? stringClass = classForName("java.lang.String") : stringClass));
  }

  public Object execute() throws DBIOException, DimBaseException, AdmException {
    // The privilege is checked before the arguments are validated, so a user without it gets the
    // privilege error even when the arguments are bad.
    if (!CmdUtils.hasCurrUserAdminPrivilege("ADMIN_FORMATMAN")) {
      throw new DimNoPrivilegeException("ADMIN_FORMATMAN");
    }
    validateAllAttrs();
    final String id = (String)getAttrValue("-AdmAttrNames.id");
    final String description = (String)getAttrValue("-AdmAttrNames.description");
    final String formatType = (String)getAttrValue("-AdmAttrNames.format_type");
    final String mimeType = (String)getAttrValue("-AdmAttrNames.mime_type");
    final String compression = (String)getAttrValue("-AdmAttrNames.format_compression");
    final boolean update = ((Boolean)getAttrValue("-CmdArguments.update")).booleanValue();
    // int_spec is filled with the id so that it is set on the command handed to
    // populateBaseIdFromAdmResult at the end.
    setAttrValue("-CmdArguments.int_spec", id);

    DBIO query = new DBIO("SELECT obj_uid FROM cpl_catalogue WHERE obj_id=:I1 AND obj_class=57");
    query.bindInput(id);
    query.readStart();
    // Zero stands for no matching row: an update that finds uid 0 fails as not existing, and a
    // create that finds any other uid fails as already existing.
    final long uid = (query.read() ? query.getLong(1) : 0L);
    query.close();
    if (update && uid == 0L) {
      throw new DimNotExistsException("Error: format '" + id + "' does not exist.");
    }
    if (!update && uid != 0L) {
      throw new DimAlreadyExistsException("Error: format '" + id + "' already exists.");
    }

    new DBIOTransactionManager().execute(new DBIOTransactionManager.DBIOTransaction() {
      public void execute(DBIO dbCtx) throws Exception {
        if (!update) {
          // The new uid is taken through dbCtx, inside the transaction, and both inserts share it
          // so that the attributes row joins its catalogue row.
          long newUid = getNewUid(dbCtx);
          dbCtx.resetSQL("INSERT INTO cpl_catalogue (obj_uid, obj_id, obj_class, description) VALUES (:I1, :I2, 57, :I3)");
          dbCtx.bindInput(newUid);
          dbCtx.bindInput(id);
          dbCtx.bindInput(description);
          dbCtx.write(65536);
          dbCtx.resetSQL("INSERT INTO cpl_attributes (obj_uid, seq, attr_1, attr_2, attr_3) VALUES (:I1, 1, :I2, :I3, :I4)");
          dbCtx.bindInput(newUid);
          dbCtx.bindInput(formatType);
          dbCtx.bindInput(mimeType);
          dbCtx.bindInput(compression);
          dbCtx.write(65536);
          return;
        }
        // The description lives in cpl_catalogue, so it is updated by its own statement and only
        // when given.
        if (description != null) {
          dbCtx.resetSQL("UPDATE cpl_catalogue SET description=:I1 WHERE obj_uid=:I2");
          dbCtx.bindInput(description);
          dbCtx.bindInput(uid);
          dbCtx.write(65536);
        }
        // Only the given values are in the SET list; every marker is still bound in order.
        StringBuffer buf = new StringBuffer("UPDATE cpl_attributes SET ");
        boolean addComma = AdmDAO.updateSQL(formatType, buf, false, "attr_1", ":I1");
        addComma = AdmDAO.updateSQL(mimeType, buf, addComma, "attr_2", ":I2");
        addComma = AdmDAO.updateSQL(compression, buf, addComma, "attr_3", ":I3");
        // addComma stays false when all three values are null, and then no statement runs.
        // Example: with only mimeType given, the SET list is attr_2=:I2, yet formatType, mimeType,
        // compression and uid are still bound as :I1 to :I4.
        if (addComma) {
          buf.append(" WHERE obj_uid=:I4 AND seq=1");
          dbCtx.resetSQL(buf.toString());
          dbCtx.bindInput(formatType);
          dbCtx.bindInput(mimeType);
          dbCtx.bindInput(compression);
          dbCtx.bindInput(uid);
          dbCtx.write(65536);
        }
      }
    });

    AdmResult ret = new AdmResult("Operation completed");
    AdmCmd.populateBaseIdFromAdmResult(this, ret, classForName("solsario.adm.dimensions.objects.Format"));
    return ret;
  }

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // Turning the checked exception into an Error lets the constructor's argument definitions
      // call this without declaring or catching ClassNotFoundException.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
