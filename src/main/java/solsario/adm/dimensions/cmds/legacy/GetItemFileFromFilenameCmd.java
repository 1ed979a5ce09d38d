/*
 * Looks up one item file in a workset by its path and returns it as an ItemFile filled with a
 * fixed set of attributes from one database row. The constructor declares the accepted arguments,
 * and validateAttr also requires the attribute-name argument to be a String or a List. execute
 * validates all arguments and resolves the workset. It then rejects any attribute name outside the
 * supported set, splits the filename into name and directory, and runs one of two numbered
 * queries. The static Class fields cache classes loaded through classForName on first use.
 */
package solsario.adm.dimensions.cmds.legacy;

import java.util.List;
import java.util.Vector;

import solsario.adm.dimensions.cmds.DBIOCmd;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.exception.DimItemFileNotFoundException;
import solsario.adm.dimensions.objects.ItemFile;
import solsario.adm.dimensions.objects.WorkSet;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.system.DimSystem;
import solsario.adm.dimensions.util.FileUtils;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.CmdArgDef;

public class GetItemFileFromFilenameCmd extends DBIOCmd {

  public GetItemFileFromFilenameCmd() throws AttrException {
    setAlias("GetItemFileFromFilenameCmd");

    // Filename and attribute names are required; workset and revision are optional and get
    // defaults in execute.
    setAttrDef(new CmdArgDef("-CmdArguments.filename", true, 
      (stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass));
    setAttrDef(new CmdArgDef("-CmdArguments.attributeNames", true));
    setAttrDef(new CmdArgDef("-CmdArguments.Workset", false, 
      (workSetClass == null) ? (workSetClass = classForName("solsario.adm.dimensions.objects.WorkSet")) : workSetClass));
    setAttrDef(new CmdArgDef("-AdmAttrNames.revision", false, 
      (stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass));
  }

  public void validateAttr(String name, AttrDef def, Object value)
      throws AttrException {
    super.validateAttr(name, def, value);

    // Only the attribute-names argument gets this extra type check, because execute accepts either
    // a single String or a List for it.
    if (name.equals("-CmdArguments.attributeNames")) {
      if (!(value instanceof String) &&
         !(value instanceof List)) {
        throw new AttrException("Error: Attribute name should be a singular String or a List of String's", def, value);
      }
    }
  }

  public Object execute() throws DBIOException, DimBaseException, AdmException {

    validateAllAttrs();

    String filename = (String) getAttrValue("-CmdArguments.filename");
    WorkSet workSet = (WorkSet) getAttrValue("-CmdArguments.Workset");
    String revision = (String) getAttrValue("-AdmAttrNames.revision");
    // With no revision supplied, "%" is bound as the revision input instead of null.
    if (revision == null) {
      revision = "%";
    }
    List attrNames = null;

    // Convert the attribute name(s) to a Vector

    if (getAttrValue("-CmdArguments.attributeNames") instanceof String) {
      attrNames = new Vector();
      attrNames.add(getAttrValue("-CmdArguments.attributeNames"));
    } else {
      // Copies the caller's list so the removals below do not change the argument value itself.
      attrNames = new Vector((List) getAttrValue("-CmdArguments.attributeNames"));
    }

    // Determine what the user's current workset is

    AdmUid wsetAdmUid = null;
    // An explicit workset argument wins over the session's current workset; if neither gives a
    // uid, a uid of 1 typed as WorkSet is used.
    if (workSet != null) {
      wsetAdmUid = workSet.getAdmUid();
    } else {
      wsetAdmUid = DimSystem.getSystem().getSessionBean().getWorkSetUid();
    }
    if (wsetAdmUid == null) {
      wsetAdmUid = new AdmUid(1L, (workSetClass == null) ? (workSetClass = classForName("solsario.adm.dimensions.objects.WorkSet")) : workSetClass);
    }

    // Remove the common object attrnames

    attrNames.remove("-AdmAttrNames.object_uid");
    attrNames.remove("-AdmAttrNames.parent_uid");
    attrNames.remove("-AdmAttrNames.parent_dir_name");
    attrNames.remove("-AdmAttrNames.parent_dir_uid");
    attrNames.remove("-AdmAttrNames.product_name");
    attrNames.remove("-AdmAttrNames.id");
    attrNames.remove("-AdmAttrNames.variant");
    attrNames.remove("-AdmAttrNames.type_name");
    attrNames.remove("-AdmAttrNames.revision");
    // Remove item file attrs forced to be in
    attrNames.remove("-AdmAttrNames.itemfile_filename");
    attrNames.remove("-AdmAttrNames.dimfile_length");
    attrNames.remove("-AdmAttrNames.item_file_version");

    // These names are also set from the query row below, so they count as supported and must not
    // trigger the exception.
    attrNames.remove("-AdmAttrNames.create_date");
    attrNames.remove("-AdmAttrNames.update_date");
    attrNames.remove("-AdmAttrNames.description");
    attrNames.remove("-AdmAttrNames.user_name");
    attrNames.remove("-AdmAttrNames.item_is_extracted");

    // Any remaining attribute name is not supported

    if (attrNames.size() > 0) {
      // Vector.remove drops only the first match, so a supported name listed twice leaves one copy
      // and is reported here; only the first leftover name goes into the exception.
      throw new DimInvalidAttributeException((String) attrNames.get(0));
    }

    // Example: if the directory part comes back as "/src/app", the checks below turn it into
    // "src/app/", while a directory of just "/" becomes empty and then null.
    String wsFile = FileUtils.getFilename(filename);
    String wsDir = FileUtils.convertToUniDir(FileUtils.getDirectory(filename));

    if (wsDir != null) {
      if (wsDir.charAt(wsDir.length() - 1) != '/') {
        wsDir += '/';
      }
      if (wsDir.charAt(0) == '/') {
        wsDir = wsDir.substring(1);
      }
      if (wsDir.length() == 0) {
        wsDir = null;
      }
    }

    DBIO query = null;
    // Query 1078 takes three inputs (workset uid, file name, revision), and query 1077 takes the
    // same three plus the directory as a fourth, matching the binds below.
    if (wsDir == null) {
      query = new DBIO(1078);
    } else {
      query = new DBIO(1077);
    }

    // Bind order must match the parameter order of the chosen query.
    query.bindInput(wsetAdmUid.getUid());
    query.bindInput(wsFile);
    query.bindInput(revision);
    if (wsDir != null) {
      query.bindInput(wsDir);
    }

    query.readStart();

    // Only the first matching row is used; any further rows are not read.
    if (query.read()) {
      ItemFile itemFile = new ItemFile(new AdmUid(query.getLong(1), (itemFileClass == null) ? (itemFileClass = classForName("solsario.adm.dimensions.objects.ItemFile")) : itemFileClass, wsetAdmUid));
      itemFile.setAdmSpec(new AdmSpec(query.getString(2), (itemFileClass == null) ? (itemFileClass = classForName("solsario.adm.dimensions.objects.ItemFile")) : itemFileClass, wsetAdmUid));
      // Column 3 supplies both the parent uid and the parent directory uid, each typed as
      // DimDirectory in the same workset.
      itemFile.setAttrValue("-AdmAttrNames.parent_uid", new AdmUid(query.getLong(3), (dimDirectoryClass == null) ? (dimDirectoryClass = classForName("solsario.adm.dimensions.objects.DimDirectory")) : dimDirectoryClass, wsetAdmUid));
      itemFile.setAttrValue("-AdmAttrNames.parent_dir_uid", new AdmUid(query.getLong(3), (dimDirectoryClass == null) ? (dimDirectoryClass = classForName("solsario.adm.dimensions.objects.DimDirectory")) : dimDirectoryClass, wsetAdmUid));
      itemFile.setAttrValue("-AdmAttrNames.parent_dir_name", query.getString(4));
      // The file name comes from the parsed input, not from the row.
      itemFile.setAttrValue("-AdmAttrNames.itemfile_filename", wsFile);
      itemFile.setAttrValue("-AdmAttrNames.dimfile_length", new Integer(query.getInt(5)));
      itemFile.setAttrValue("-AdmAttrNames.item_file_version", new Integer(query.getInt(6)));
      itemFile.setAttrValue("-AdmAttrNames.create_date", query.getString(7));
      itemFile.setAttrValue("-AdmAttrNames.update_date", query.getString(8));
      itemFile.setAttrValue("-AdmAttrNames.description", query.getString(9));
      itemFile.setAttrValue("-AdmAttrNames.user_name", query.getString(10));
      itemFile.setAttrValue("-AdmAttrNames.item_is_extracted", query.getString(12));
      query.close();
      return itemFile;
    } else {
      // The query is closed on both the found and the not-found path before leaving.
      query.close();
      throw new DimItemFileNotFoundException();
    }
  }

  /**
   * Filled on first use by the ternaries above through classForName, and each stays null until
   * then.
   */
  static Class stringClass, workSetClass, itemFileClass, dimDirectoryClass;

  /**
   * Turns a ClassNotFoundException into a NoClassDefFoundError, so a missing class surfaces as an
   * unchecked error.
   */
  static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw new java.lang.NoClassDefFoundError(e.getMessage());
    }
  }
}
