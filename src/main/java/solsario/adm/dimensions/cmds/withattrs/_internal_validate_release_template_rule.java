/*
 * Validates a release template rule before it is written. The constructor declares the command's
 * arguments, and execute reads them, runs one lookup on the release_template table and compares
 * the result with the update flag. A rule that is missing on update or present on create ends the
 * command with an exception, as does a sub-directory that fails the path test; otherwise execute
 * returns null. The argument types come from two static Class fields filled on first use.
 */
package solsario.adm.dimensions.cmds.withattrs;

import solsario.adm.dimensions.cmds.DBIOCmd;
import solsario.adm.dimensions.exception.DimAlreadyExistsException;
import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.exception.DimNotExistsException;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.CmdArgDef;

/**
 * Checks a rule of a release template for a part (-AdmAttrNames.id, variant) and an item type or
 * item type group: the rule exists when -CmdArguments.update is set, else it does not; the
 * sub-directory, if any, is a relative path inside the release.
 */
public class _internal_validate_release_template_rule extends DBIOCmd {

  public _internal_validate_release_template_rule() throws AttrException {
    super();
    setAlias("_internal_validate_release_template_rule");
    // Each type lookup resolves the class once into the shared static field and reuses it on later
    // calls.
    setAttrDef(new CmdArgDef("-AdmAttrNames.template_id", true, (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass)));
    setAttrDef(new CmdArgDef("-AdmAttrNames.id", true, (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass)));
    setAttrDef(new CmdArgDef("-AdmAttrNames.variant", false, (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass)));
    setAttrDef(new CmdArgDef("-AdmAttrNames.reltr_itemtype", false, (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass)));
    setAttrDef(new CmdArgDef("-AdmAttrNames.reltr_itemtypegrp", false, (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass)));
    setAttrDef(new CmdArgDef("-AdmAttrNames.reltr_subdir", false, (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass)));
    setAttrDef(new CmdArgDef("-CmdArguments.update", false, Boolean.FALSE, (booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass)));
  }

  public Object execute() throws AdmException {
    validateAllAttrs();
    String templateId = (String)getAttrValue("-AdmAttrNames.template_id");
    String partId = (String)getAttrValue("-AdmAttrNames.id");
    String variant = (String)getAttrValue("-AdmAttrNames.variant");
    String subDir = (String)getAttrValue("-AdmAttrNames.reltr_subdir");
    boolean update = ((Boolean)getAttrValue("-CmdArguments.update")).booleanValue();
    // A group rule keeps the group's name where a type rule keeps the type's.
    String itemType = (String)getAttrValue("-AdmAttrNames.reltr_itemtype");
    // When both are given the item type wins; when neither is, itemType stays null and is passed
    // to the query as it is.
    if (itemType == null) {
      itemType = (String)getAttrValue("-AdmAttrNames.reltr_itemtypegrp");
    }

    // Two statements are needed because variant=NULL matches no row in SQL; the marker count
    // changes with them, so inputs are bound in the order template, part, variant when present,
    // then item type.
    DBIO query = variant == null
        ? new DBIO("SELECT NULL FROM release_template WHERE template_id=:I1 AND part_id=:I2 AND variant IS NULL AND item_type=:I3")
        : new DBIO("SELECT NULL FROM release_template WHERE template_id=:I1 AND part_id=:I2 AND variant=:I3 AND item_type=:I4");
    query.bindInput(templateId);
    query.bindInput(partId);
    if (variant != null) {
      query.bindInput(variant);
    }
    query.bindInput(itemType);
    query.readStart();
    // Only whether a first row comes back matters, and the statement is closed before any
    // exception below is thrown.
    boolean ruleExists = query.read();
    query.close();
    // Of the four combinations of update and ruleExists, only update with no row and create with a
    // row fail.
    if (update && !ruleExists) {
      throw new DimNotExistsException("Error: release template " + templateId + " has no rule for " + partId + " and " + itemType);
    }
    if (!update && ruleExists) {
      throw new DimAlreadyExistsException("Error: release template " + templateId + " already has a rule for " + partId + " and " + itemType);
    }

    // Rejected, for example, are /bin, \bin and a/../b, and also a..b since any ".." counts; lib/x
    // passes, and a null sub-directory skips the test.
    if (subDir != null && (subDir.startsWith("/") || subDir.startsWith("\\") || subDir.indexOf("..") >= 0)) {
      throw new DimInvalidAttributeException("Error: sub-directory " + subDir + " must be a relative path inside the release");
    }
    return null;
  }

  static Class stringClass;
  static Class booleanClass;

  // Resolves a class by name, turning a missing class into a NoClassDefFoundError
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // The checked exception becomes an Error, so the constructor's inline lookups need no
      // handler.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
