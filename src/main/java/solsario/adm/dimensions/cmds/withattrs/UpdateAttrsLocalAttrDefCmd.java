/*
 * Updates an existing type-local attribute definition and its shared global properties in one
 * database transaction, after checking privileges and validating every supplied value. The
 * framework calls validateAttr on each argument, then internalPreExecute, which collects the
 * attribute names to update and hands them to executeUpdate. executeUpdate loads the owning type
 * and its rules object, validates and normalises the requested values, then runs up to four writes
 * on one DBIO handle: local definition, global properties, propagation to product types, and user
 * rules. It commits and refreshes the server attribute cache only if at least one write ran. Class
 * objects used for scope and data-type comparisons are loaded lazily into static fields shared by
 * all instances.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.cmds.AdmResult;
import solsario.adm.dimensions.cmds.CmdUtils;
import solsario.adm.dimensions.cmds.helper.DBLimits;
import solsario.adm.dimensions.cmds.helper.DoesExistHelper;
import solsario.adm.dimensions.cmds.helper.SensitivityHelper;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimAlreadyExistsException;
import solsario.adm.dimensions.exception.DimBaseCmdException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.objects.LocalAttributeDefinition;
import solsario.adm.dimensions.objects.TypeUtils;
import solsario.adm.dimensions.objects.collections.Filter;
import solsario.adm.dimensions.objects.collections.FilterCriterion;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUidObject;
import solsario.adm.dimensions.objects.userattrs.FilterImpl;
import solsario.adm.dimensions.server.core.AdmDmLengths;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.system.PasswordAuthPointParam;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.dimensions.util.StringUtils;
import solsario.adm.exception.AdmException;
import solsario.adm.exception.AdmObjectException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.Cmd;

public class UpdateAttrsLocalAttrDefCmd extends UpdateAttrsCmd {

  /**
   * Lazily filled caches of Class objects, each loaded by name through loadClass on first use and
   * reused afterwards; every comparison in this class tests against them with equals.
   */
  static Class userClass;
  static Class stringClass;
  static Class numberClass;
  static Class integerClass;
  static Class dateClass;
  static Class partClass;
  static Class itemClass;
  static Class baseDatabaseClass;
  static Class typeClass;
  static Class updateRulesObjectClass;

//------------------------------------------------------------------------------

  public UpdateAttrsLocalAttrDefCmd() throws AttrException {
  }

//------------------------------------------------------------------------------

  public void validateAttr(String name, AttrDef attrDef, Object attrValue) throws AttrException {
    // The superclass runs its generic checks first, so this override only adds the rule that the
    // command's target object must be a LocalAttributeDefinition.
    super.validateAttr(name, attrDef, attrValue);
    if (name.equals("-CmdArguments.AdmObject")
        && !(attrValue instanceof LocalAttributeDefinition)) {
      throw new AttrException("Error: Object type is not supported!",
                              attrDef, attrValue);
    }
  }

//------------------------------------------------------------------------------

  protected List internalPreExecute(AdmObject admObj, List origAttrNames)
      throws DBIOException, DimBaseException, AdmException {

    // Works on a copy so the caller's list is never changed by the updateAttrSet calls below; the
    // copy is what this method returns.
    List attrNames = new ArrayList(origAttrNames);

    // updateAttrSet receives the running set and returns it, starting from null, so the result
    // stays null or empty when none of the listed names applies.
    Set attrSet = null;
    // These attributes are required for executing the update attrs command.
    attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.id");
    attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.ATTRDEF_DATATYPE");
    attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.ATTRDEF_ATTRTYPE");
    attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.ATTRDEF_MVATYPE");
    attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.ATTRDEF_ACTUALWIDTH");
    attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.ATTRDEF_DISPLAYLENGTH");
    attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.ATTRDEF_DISPLAYWIDTH");
    attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.ATTRDEF_DISPLAYHEIGHT");
    attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.ATTRDEF_DISPLAYORDER");
    attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.attrdef_default_value");
    attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.attrdef_help_message");
    attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.ATTRDEF_PROMPT");
    attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.ATTRDEF_KEEP_UPDATE_HISTORY");
    attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.ATTRDEF_IS_SENSITIVE");
    attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.attrdef_is_display");
    attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.ATTRDEF_IS_CATDISP");
    attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.ATTRDEF_IS_ALLREVS");
    attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.ATTRDEF_IS_PREVREV");
    attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.ATTRDEF_IS_MANDATORY");

    // An empty or null set means there is nothing to write, so no privilege check or database work
    // happens at all.
    if (attrSet != null && !attrSet.isEmpty()) {
      executeUpdate(admObj, attrSet);
    }

    return attrNames;
  }

//------------------------------------------------------------------------------

  private void executeUpdate(final AdmObject admObj, Set attrSet)
      throws DBIOException, DimBaseException, AdmException {

    // Attribute number and owning type uid come from the incoming object; together they key the
    // local definition row, and the sensitivity and existence checks.
    int attrNo = ((Integer) AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.ATTRDEF_ATTRNO")).intValue();
    long typeUid = ((Long) AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.attrdef_type_uid")).longValue();
    // A fresh copy is fetched by spec, so the id read from it serves as the current name, which is
    // later compared with the id requested on admObj to detect a rename.
    AdmObject clonedObj = AdmHelperCmd.getObject(admObj.getAdmSpec());

    List attrs = AdmHelperCmd.getAttributeValues(clonedObj,
                    Arrays.asList(new Object[]{"-AdmAttrNames.id",
                                               "-AdmAttrNames.parent_class",
                                               "-AdmAttrNames.product_name",
                                               "-AdmAttrNames.ATTRDEF_TYPE_NAME"}));
    // Exactly four values are expected, in the order asked for: id, parent class, product name,
    // type name; the casts below rely on that order.
    if (attrs == null || attrs.size() != 4) {
      throw new DimBaseCmdException("Error: failed to query attribute details (" + typeUid + ":" + attrNo + ")");
    }
    String attrName = (String) attrs.get(0);
    Class scopeClass = (Class) attrs.get(1);
    String productName = (String) attrs.get(2);
    String typeName = (String) attrs.get(3);
    // The type flag derived from the scope class keys rows in global_attributes and is also used
    // by the name uniqueness check.
    String typeFlag = TypeUtils.getTypeFlag(scopeClass);

    // Check privileges
    if (userClass == null) userClass = loadClass("solsario.adm.dimensions.objects.User");
    // User attributes need the ADMIN_USERMAN admin privilege; attributes of any other scope need
    // PRODUCT_OBJTYPEMAN on the owning product.
    if (userClass.equals(scopeClass)) {
      if (!CmdUtils.hasCurrUserAdminPrivilege("ADMIN_USERMAN")) {
        throw new DimNoPrivilegeException("ADMIN_USERMAN");
      }
    } else {
      if (!CmdUtils.hasCurrUserApplicationPrivilege("PRODUCT_OBJTYPEMAN", productName)) {
        throw new DimNoPrivilegeException("PRODUCT_OBJTYPEMAN", productName);
      }
    }

    // Check pre-conditions
    // Attribute number 10000 and PCMS_CHDOC_DETAIL_DESC cannot be updated
    if (attrNo == 10000 || "PCMS_CHDOC_DETAIL_DESC".equals(attrName)) {
      throw new DimInvalidAttributeException("Error: system attribute PCMS_CHDOC_DETAIL_DESC is not updatable.");
    }

    // Check the attribute exists
    if (!DoesExistHelper.localAttributeExists(attrName, typeUid)) {
      throw new DimAlreadyExistsException("Error: " + TypeUtils.getClassName(scopeClass) +
                                          " Type " + productName + ":" + typeName +
                                          " attribute + " + attrName + " does not exist.");
    }

    // Get rules object for attributes
    AdmObject typeObj = getTypeFromUID(typeUid);
    long rulesObjUid = getRuleObjectUid(typeObj);

    // Get attribute values
    String newAttrName = StringUtils.adjustValue((String) getAttrValue(admObj, "-AdmAttrNames.id", attrSet),
                                                 AdmDmLengths.DM_L_ATTR_VARIABLE, true);
    Class attrDataType = (Class) getAttrValue(admObj, "-AdmAttrNames.ATTRDEF_DATATYPE", attrSet);
    Integer attrType = (Integer) getAttrValue(admObj, "-AdmAttrNames.ATTRDEF_ATTRTYPE", attrSet);
    Integer mvaType = (Integer) getAttrValue(admObj, "-AdmAttrNames.ATTRDEF_MVATYPE", attrSet);
    String userPrompt = StringUtils.adjustValue((String) getAttrValue(admObj, "-AdmAttrNames.ATTRDEF_PROMPT", attrSet),
                                                AdmDmLengths.DM_L_ATTR_PROMPT, false);
    String defaultValue = StringUtils.adjustValue((String) getAttrValue(admObj, "-AdmAttrNames.attrdef_default_value", attrSet),
                                                  AdmDmLengths.DM_L_ATTR_DEFAULT_VAL, false);
    String helpMessage = StringUtils.adjustValue((String) getAttrValue(admObj, "-AdmAttrNames.attrdef_help_message", attrSet),
                                                  AdmDmLengths.DM_L_ATTR_HELP_MESS, false);
    Integer maxLength = (Integer) getAttrValue(admObj, "-AdmAttrNames.ATTRDEF_ACTUALWIDTH", attrSet);
    Integer displayLength = (Integer) getAttrValue(admObj, "-AdmAttrNames.ATTRDEF_DISPLAYLENGTH", attrSet);
    Integer displayWidth = (Integer) getAttrValue(admObj, "-AdmAttrNames.ATTRDEF_DISPLAYWIDTH", attrSet);
    Integer displayHeight = (Integer) getAttrValue(admObj, "-AdmAttrNames.ATTRDEF_DISPLAYHEIGHT", attrSet);
    Integer displayOrder = (Integer) getAttrValue(admObj, "-AdmAttrNames.ATTRDEF_DISPLAYORDER", attrSet);
    Boolean isDisplayable = (Boolean) getAttrValue(admObj, "-AdmAttrNames.attrdef_is_display", attrSet);
    Boolean isCatalog = (Boolean) getAttrValue(admObj, "-AdmAttrNames.ATTRDEF_IS_CATDISP", attrSet);
    Boolean keepUpdateHistory = (Boolean) getAttrValue(admObj, "-AdmAttrNames.ATTRDEF_KEEP_UPDATE_HISTORY", attrSet);
    Boolean isAllRevisions = (Boolean) getAttrValue(admObj, "-AdmAttrNames.ATTRDEF_IS_ALLREVS", attrSet);
    Boolean isPrevRevision = (Boolean) getAttrValue(admObj, "-AdmAttrNames.ATTRDEF_IS_PREVREV", attrSet);
    Boolean isMandatory = (Boolean) getAttrValue(admObj, "-AdmAttrNames.ATTRDEF_IS_MANDATORY", attrSet);

    // checks for sensitivity
    boolean sensitivityChanged = false;
    // check whether the sensitive value is updated
    Boolean isSensitive = (Boolean) getAttrValue(admObj, "-AdmAttrNames.ATTRDEF_IS_SENSITIVE", attrSet);
    // Sensitivity is only compared with the stored setting when a new value was supplied;
    // otherwise sensitivityChanged stays false.
    if (isSensitive != null) {
      // existing sensitive value is different from the updated sensitive value
      sensitivityChanged = SensitivityHelper.hasAttributeSensitivityChanged(isSensitive.booleanValue(), attrNo, typeUid);
    }

    // if the sensitivity is changed or if the attribute is already sensitive ,need authentication
    if (sensitivityChanged || SensitivityHelper.isAttributeSensitive(attrNo, typeUid)) {
      // creates Passwd Auth param obj
      PasswordAuthPointParam param = new PasswordAuthPointParam("UPDATE");
      // The setSensitive call is added only when the flag actually changes, so re-sending the
      // current value triggers authentication only when the attribute is already sensitive.
      param.setTypeUid(typeUid);
      param.setAttrNo(attrNo);
      if (sensitivityChanged) {
        param.setSensitive(isSensitive);
      }
      // calls via the sensitive logic
      SensitivityHelper.getAuthentication(this, param);
    }

    // At least one attribute must be changed !
    if (newAttrName == null
          && attrDataType == null
          && attrType == null
          && mvaType == null
          && displayLength == null
          && maxLength == null
          && userPrompt == null
          && isDisplayable == null
          && isCatalog == null
          && displayWidth == null
          && displayHeight == null
          && displayOrder == null
          && defaultValue == null
          && helpMessage == null
          && keepUpdateHistory == null
          && isSensitive == null
          && isAllRevisions == null
          && isPrevRevision == null
          && isMandatory == null) {
        throw new DimInvalidAttributeException("Must specify attributes to be updated");
    }

    // A requested name equal to the current one is dropped, so no rename is written; a different
    // name must be non-empty, free of the listed characters, and not already used by another
    // attribute with the same type flag.
    if (newAttrName != null) {
      if (attrName.equals(newAttrName)) {
        // The new name is the same as the old name.
        newAttrName = null;
      } else {
        if (newAttrName.length() == 0) {
          throw new DimInvalidAttributeException("Error: attribute name cannot be a zero-length string.");
        }
        if (StringUtils.containsSpecialChars(newAttrName, " \"%/\\$.;-=()[]{}'")) {
          throw new DimInvalidAttributeException("Error: The attribute name must not contain one or more " +
                                                 "of the following disallowed characters:  \"%/\\$.;-=()[]{}'");
        }
        if (otherAttributeExists(newAttrName, typeFlag, attrNo)) {
          throw new DimAlreadyExistsException("Error: " + TypeUtils.getClassName(scopeClass) +
                                              " attribute " + newAttrName + " already exists.");
        }
      }
    }

    // Only attribute types 1, 2 and 3 are accepted, and user-scoped attributes may only use type
    // 1.
    if (attrType != null) {
      if ((attrType.intValue() != 1) &&
          (attrType.intValue() != 2) &&
          (attrType.intValue() != 3)) {
        throw new DimInvalidAttributeException("Error: invalid attribute type value.");
      }
      if (userClass == null) userClass = loadClass("solsario.adm.dimensions.objects.User");
      if (userClass.equals(scopeClass) && attrType.intValue() != 1) {
        throw new DimInvalidAttributeException("Error: only single-field, single-value " +
                                               "attributes can be defined for users.");
      }
    }

    if (attrDataType != null) {
      // Class.equals requires an exact match, so only String, Number, Integer and Date pass; for
      // example java.lang.Long is rejected even though it is a Number.
      if ((stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass).equals(attrDataType) ||
          (numberClass == null ? (numberClass = loadClass("java.lang.Number")) : numberClass).equals(attrDataType) ||
          (integerClass == null ? (integerClass = loadClass("java.lang.Integer")) : integerClass).equals(attrDataType) ||
          (dateClass == null ? (dateClass = loadClass("java.util.Date")) : dateClass).equals(attrDataType)) {
          // valid types
      } else {
          throw new DimInvalidAttributeException("Error: invalid attribute data type value.");
      }
    }

    String mvaTypeFlag = null;
    if (mvaType != null) {
      // Seven values, 0 to 6, are accepted; 0 becomes an empty flag and any other becomes its
      // decimal text, for example 5 gives "5" and 0 gives "".
      if (mvaType.intValue() == 3
          || mvaType.intValue() == 6
          || mvaType.intValue() == 2
          || mvaType.intValue() == 1
          || mvaType.intValue() == 0
          || mvaType.intValue() == 4
          || mvaType.intValue() == 5) {
        mvaTypeFlag = mvaType.intValue() == 0 ? "" : String.valueOf(mvaType);
      } else {
        throw new DimInvalidAttributeException("Error: invalid attribute MVA type value.");
      }
    }

    // Turning display on without a new prompt is allowed only if the stored prompt is non-empty;
    // because userPrompt is null on this path, the stored value is always read.
    if (isDisplayable != null && isDisplayable.booleanValue() && userPrompt == null) {
      String prompt = userPrompt;
      if (prompt == null) {
        prompt = (String) AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.ATTRDEF_PROMPT");
      }
      if (prompt == null || prompt.length() == 0) {
        throw new DimInvalidAttributeException("Error: user prompt value is not specified.");
      }
    }

    // The range check below always runs, falling back to the stored width when none was supplied,
    // so an out-of-range stored width blocks any update.
    Integer _maxLength = maxLength;
    if (_maxLength == null) {
      _maxLength = (Integer)AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.ATTRDEF_ACTUALWIDTH");
    }

    int maxAttrLen = DBLimits.getLimits().getMaxAttrLength();
    // The upper bound comes from DBLimits at run time; a width of 0, or null when nothing is
    // stored, is rejected.
    if (_maxLength == null || _maxLength.intValue() < 1 || _maxLength.intValue() > maxAttrLen) {
      throw new DimInvalidAttributeException("Error: maximum length must be in range 1 to " + maxAttrLen);
    }

    Integer _displayLength = displayLength;
    // Display length, when supplied, must be 1 to 240; display width and order are written without
    // a range check here.
    if (_displayLength != null && (_displayLength.intValue() < 1 || _displayLength.intValue() > 240)) {
      throw new DimInvalidAttributeException("Error: display length must be in range 1 to 240.");
    }

    Integer _displayHeight = displayHeight;
    // Display height, when supplied, must be 1 to 24.
    if (_displayHeight != null && (_displayHeight.intValue() < 1 || _displayHeight.intValue() > 24)) {
      throw new DimInvalidAttributeException("Error: display height must be in range 1 to 24.");
    }

    // The effective default, new or stored, must fit the effective maximum length; for example a
    // six-character default with a maximum of 4 is rejected.
    String _defaultValue = defaultValue;
    if (_defaultValue == null) {
      _defaultValue = (String)AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.attrdef_default_value");
    }
    if (_defaultValue != null) {
      if (_maxLength==null || _defaultValue.length()>_maxLength.intValue()) {
        throw new DimInvalidAttributeException("Error: the length of the supplied default value exceeds the maximum attribute length");
      }
    }
    // Revision flags only apply to Part and Item scopes; for any other scope a supplied flag is
    // forced to FALSE, and an omitted one stays null so it is not written.
    if (!(partClass == null ? (partClass = loadClass("solsario.adm.dimensions.objects.Part")) : partClass).equals(scopeClass)
          && !(itemClass == null ? (itemClass = loadClass("solsario.adm.dimensions.objects.Item")) : itemClass).equals(scopeClass)) {
      isAllRevisions = (isAllRevisions != null) ? Boolean.FALSE : null;
      isPrevRevision = (isPrevRevision != null) ? Boolean.FALSE : null;
    }
    // The generic PRODUCT type of $GENERIC also has its revision flags forced to FALSE.
    if ((partClass == null ? (partClass = loadClass("solsario.adm.dimensions.objects.Part")) : partClass).equals(scopeClass)
          && "$GENERIC".equals(productName)
          && "PRODUCT".equals(typeName)) {
      isAllRevisions = (isAllRevisions != null) ? Boolean.FALSE : null;
      isPrevRevision = (isPrevRevision != null) ? Boolean.FALSE : null;
    }
    if (attrType != null) {
      // Any supplied attribute type is refused while the attribute forms a column of a block,
      // whatever the value is.
      String blockName = (String) AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.ATTRDEF_BLOCK");
      if (blockName != null) {
        throw new DimInvalidAttributeException("Error: attribute " + attrName +
                                               " must be defined as single-field, multi-value as it is used to form" +
                                               " a column of block " + blockName);
      }
    }

    // Maps the data type to the one-letter class stored in global_attributes: String gives "C",
    // Number "N", Date "D", Integer "I"; null means the class column is not written.
    String attrClass = null;
    if (attrDataType != null) {
      attrClass = "C";
      if ((numberClass == null ? (numberClass = loadClass("java.lang.Number")) : numberClass).equals(attrDataType)) {
        attrClass = "N";
      } else if ((dateClass == null ? (dateClass = loadClass("java.util.Date")) : dateClass).equals(attrDataType)) {
        attrClass = "D";
      } else if ((integerClass == null ? (integerClass = loadClass("java.lang.Integer")) : integerClass).equals(attrDataType)) {
        attrClass = "I";
      }
    }

    // doCommit and attrsUpdated decide in the finally block whether to commit: a commit happens
    // only when no exception occurred and at least one write ran.
    DBIO query = null;
    boolean doCommit = true;
    boolean attrsUpdated = false;
    try {
      query = new DBIO(false);

      // Update the local definition
      attrsUpdated |= doUpdateLocalDefinition(query, attrNo, typeUid,
                                              attrType, mvaTypeFlag,
                                              userPrompt, helpMessage,
                                              defaultValue, displayLength,
                                              displayWidth, displayHeight,
                                              displayOrder, isDisplayable,
                                              isCatalog, keepUpdateHistory,
                                              isSensitive, isAllRevisions,
                                              isPrevRevision);

      // Update the global properties
      attrsUpdated |= doUpdateGlobalProperties(query, attrNo, typeFlag,
                                               attrClass, maxLength, newAttrName);

      // For an attribute that belongs to a product type, propagate the metadata selectively.
      if ((partClass == null ? (partClass = loadClass("solsario.adm.dimensions.objects.Part")) : partClass).equals(scopeClass)
            && "$GENERIC".equals(productName)
            && "PRODUCT".equals(typeName)) {
        // Propagation touches only the columns the helper lists, copying them to other products'
        // PRODUCT types that share this attribute number.
        attrsUpdated |= doUpdateProductLevelAttributes(query, attrNo, keepUpdateHistory,
                                                       isAllRevisions, isPrevRevision,
                                                       attrType, userPrompt, isDisplayable);
      }

      // Update any rules
      // Rules are stored separately, unlike all other attribute properties.
      if ((userClass == null ? (userClass = loadClass("solsario.adm.dimensions.objects.User")) : userClass).equals(scopeClass)) {
        // Rules are only written for user-scoped attributes; isMandatory is ignored for any other
        // scope.
        if (isMandatory != null) { // undefined value leaves rules unchanged
          doRules(query, attrNo, isMandatory.booleanValue(), rulesObjUid);
          attrsUpdated = true;
        }
      }

    } catch (Exception e) {
      // Rollback is only attempted after a write was issued; a rollback failure is logged but not
      // rethrown, so the original exception is the one wrapped and thrown.
      if (query != null) {
        try {
          if (attrsUpdated) {
            query.rollback();
          }
        } catch (Exception ex) {
          Debug.println(ex);
        }
        // Clearing doCommit stops the finally block from committing the partial work.
        doCommit = false;
      }
      Debug.println(e);
      throw new AdmException(e);
    } finally {
      try {
        // After a successful commit the server attribute cache is refreshed for the owning type; a
        // failure in either step is logged and rethrown as DimBaseCmdException.
        if (query != null && doCommit && attrsUpdated) {
          query.commit();
          AdmCmd.getCmd("Server.RefreshAttrCache", typeObj).execute();
        }
      } catch (Exception ex) {
        Debug.println(ex);
        throw new DimBaseCmdException(ex.toString());
      }
    }
  }

//------------------------------------------------------------------------------

  private boolean doUpdateProductLevelAttributes(DBIO query,
                                                 int attrNo,
                                                 Boolean keepUpdateHistory,
                                                 Boolean isAllRevisions,
                                                 Boolean isPrevRevision,
                                                 Integer attrType,
                                                 String userPrompt,
                                                 Boolean displayable) throws Exception {
    // Returns false when none of the propagated values is set, which leaves the caller's
    // attrsUpdated unchanged.
    if (attrType==null && userPrompt==null
          && displayable==null && keepUpdateHistory==null
          && isAllRevisions==null && isPrevRevision==null) {
      return false; // No update to perform
    }

    StringBuffer buf = new StringBuffer();
    buf.append("UPDATE user_obj_attributes SET ");
    boolean addComma = false;
    // Marker numbers stay fixed whatever columns are present, because the seven bind calls below
    // always run in this same order.
    addComma = updateSQL(attrType, buf, addComma, "attr_type", ":I1");
    addComma = updateSQL(userPrompt, buf, addComma, "prompt", ":I2");
    addComma = updateSQL(displayable, buf, addComma, "visible", ":I3");
    addComma = updateSQL(isAllRevisions, buf, addComma, "all_revisions", ":I4");
    addComma = updateSQL(isPrevRevision, buf, addComma, "copy_prev_rev", ":I5");
    addComma = updateSQL(keepUpdateHistory, buf, addComma, "keep_history", ":I6");
    // Targets PRODUCT type rows of every product except $GENERIC that carry the same attribute
    // number, so the generic definition's settings reach product-specific copies.
    buf.append(" WHERE attr_no = :I7");
    buf.append(" AND type_flag='P'");
    buf.append(" AND type_uid IN (SELECT type_uid FROM obj_types WHERE type_name = 'PRODUCT' AND type_flag = 'P' AND product_id != '$GENERIC')");

    String queryStr = buf.toString();
    query.resetSQL(queryStr);
    // Every marker is bound even if its column was left out of the SET clause; absent values get
    // placeholders of 0, an empty string or "N".
    query.bindInput(attrType != null ? attrType.intValue() : 0L);
    query.bindInput(userPrompt != null ? userPrompt : "");
    query.bindInput(displayable!=null ? (displayable.booleanValue() ? "Y" : "N") : "N");
    query.bindInput(isAllRevisions!=null ? (isAllRevisions.booleanValue() ? "Y" : "N") : "N");
    query.bindInput(isPrevRevision!=null ? (isPrevRevision.booleanValue() ? "Y" : "N") : "N");
    query.bindInput(keepUpdateHistory!=null ? (keepUpdateHistory.booleanValue() ? "Y" : "N") : "N");
    query.bindInput(attrNo);
    query.write(65536);
    query.close(131072);

    return true;
  }

//------------------------------------------------------------------------------

  private boolean updateSQL(Object columnValue, StringBuffer buf, boolean bAddComma, String column, String inputMarker) {
    // Appends "column=marker" only for a non-null value and returns whether later columns need a
    // leading comma; for example attrType null then userPrompt "x" yields "SET prompt=:I2".
    if (columnValue != null) {
      if (bAddComma) {
        buf.append(',');
      }
      buf.append(column);
      buf.append('=');
      buf.append(inputMarker);
      bAddComma = true;
    }
    return bAddComma;
  }

//------------------------------------------------------------------------------

  /**
   * Updates the mandatory rule for the specified attribute
   */
  private void doRules(DBIO query,
                       int attrNo,
                       boolean isMandatory,
                       long rulesObjUid) throws Exception {

    // Runs stored message 1217 with the rules object uid and attribute number, then message 1218
    // with the same two values plus the Y/N mandatory flag, always in that order.
    query.resetMessage(1217);
    query.bindInput(rulesObjUid);
    query.bindInput(attrNo);
    query.write(65536);
    query.close(131072);

    query.resetMessage(1218);
    query.bindInput(rulesObjUid);
    query.bindInput(attrNo);
    query.bindInput(isMandatory ? "Y" : "N");
    query.write(65536);
    query.close(131072);
  }

//------------------------------------------------------------------------------

  private boolean doUpdateLocalDefinition(DBIO query,
                                          int attrNo,
                                          long typeUid,
                                          Integer attrType,
                                          String mvaTypeFlag,
                                          String userPrompt,
                                          String helpMessage,
                                          String defaultValue,
                                          Integer displayLength,
                                          Integer displayWidth,
                                          Integer displayHeight,
                                          Integer displayOrder,
                                          Boolean isDisplayable,
                                          Boolean isCatalog,
                                          Boolean keepUpdateHistory,
                                          Boolean isSensitive,
                                          Boolean isAllRevisions,
                                          Boolean isPrevRevision) throws
                                                                  DBIOException,
                                                                  DimBaseException,
                                                                  AdmObjectException {

    // Returns false when no local column is supplied; attribute name, data type and maximum length
    // are not local and are handled by doUpdateGlobalProperties.
    if (attrType==null && mvaTypeFlag==null && userPrompt==null
          && helpMessage==null && defaultValue==null
          && displayLength==null && displayWidth==null
          && displayHeight==null && displayOrder==null
          && isDisplayable==null && isCatalog==null
          && keepUpdateHistory==null && isSensitive==null
          && isAllRevisions==null && isPrevRevision==null) {
      return false; // No update to perform
    }

    StringBuffer buf = new StringBuffer();
    buf.append("UPDATE user_obj_attributes SET ");

    boolean addComma = false;
    // Fifteen optional columns map to markers I1 to I15 in a fixed order that must match the bind
    // calls below.
    addComma = updateSQL(attrType, buf, addComma, "attr_type", ":I1");
    addComma = updateSQL(mvaTypeFlag, buf, addComma, "mva_type", ":I2");
    addComma = updateSQL(userPrompt, buf, addComma, "prompt", ":I3");
    addComma = updateSQL(helpMessage, buf, addComma, "help_message", ":I4");
    addComma = updateSQL(defaultValue, buf, addComma, "default_value", ":I5");
    addComma = updateSQL(displayLength, buf, addComma, "display_len", ":I6");
    addComma = updateSQL(displayWidth, buf, addComma, "width", ":I7");
    addComma = updateSQL(displayHeight, buf, addComma, "height", ":I8");
    addComma = updateSQL(displayOrder, buf, addComma, "ordered_by", ":I9");
    addComma = updateSQL(isDisplayable, buf, addComma, "visible", ":I10");
    addComma = updateSQL(isCatalog, buf, addComma, "pending_display", ":I11");
    addComma = updateSQL(keepUpdateHistory, buf, addComma, "keep_history", ":I12");
    addComma = updateSQL(isAllRevisions, buf, addComma, "all_revisions", ":I13");
    addComma = updateSQL(isPrevRevision, buf, addComma, "copy_prev_rev", ":I14");
    addComma = updateSQL(isSensitive, buf, addComma, "sensitive", ":I15");

    // Restricts the update to this attribute number within this one type, unlike the global
    // update, which is keyed by type flag.
    buf.append(" WHERE attr_no=:I16");
    buf.append(" AND type_uid=:I17");

    String queryStr = buf.toString();

    query.resetSQL(queryStr);
    // All seventeen markers are bound in marker order; omitted columns receive placeholders (0, ""
    // or "N").
    query.bindInput(attrType != null ? attrType.intValue() : 0L);
    query.bindInput(mvaTypeFlag != null ? mvaTypeFlag : "");
    query.bindInput(userPrompt != null ? userPrompt : "");
    query.bindInput(helpMessage != null ? helpMessage : "");
    query.bindInput(defaultValue != null ? defaultValue : "");
    query.bindInput(displayLength != null ? displayLength.intValue() : 0L);
    query.bindInput(displayWidth != null ? displayWidth.intValue() : 0L);
    query.bindInput(displayHeight != null ? displayHeight.intValue() : 0L);
    query.bindInput(displayOrder != null ? displayOrder.intValue() : 0L);
    query.bindInput(isDisplayable != null ? (isDisplayable.booleanValue() ? "Y" : "N") : "N");
    query.bindInput(isCatalog != null ? (isCatalog.booleanValue() ? "Y" : "N") : "N");
    query.bindInput(keepUpdateHistory != null ? (keepUpdateHistory.booleanValue() ? "Y" : "N") : "N");
    query.bindInput(isAllRevisions != null ? (isAllRevisions.booleanValue() ? "Y" : "N") : "N");
    query.bindInput(isPrevRevision != null ? (isPrevRevision.booleanValue() ? "Y" : "N") : "N");
    query.bindInput(isSensitive != null ? (isSensitive.booleanValue() ? "Y" : "N") : "N");
    query.bindInput(attrNo);
    query.bindInput(typeUid);
    query.write(65536);
    query.close(131072);

    return true;
  }

//------------------------------------------------------------------------------

  private boolean doUpdateGlobalProperties(DBIO query,
                                           int attrNo,
                                           String typeFlag,
                                           String attrClass,
                                           Integer maxLength,
                                           String newAttrName) throws DBIOException, DimBaseException, AdmObjectException {

    // Name, data class and maximum length live in global_attributes; if none changes, nothing is
    // written.
    if (maxLength == null && attrClass == null && newAttrName == null) {
      return false; // No update to perform
    }

    StringBuffer buf = new StringBuffer();
    buf.append("UPDATE global_attributes SET ");
    boolean addComma = false;
    addComma = updateSQL(attrClass, buf, addComma, "attr_class", ":I1");
    addComma = updateSQL(maxLength, buf, addComma, "max_len", ":I2");
    addComma = updateSQL(newAttrName, buf, addComma, "variable_name", ":I3");
    // Keyed by attribute number and type flag, so the change applies to every row with that pair,
    // not only to the one type being edited.
    buf.append(" WHERE attr_no=:I4");
    buf.append(" AND type_flag=:I5");

    String queryStr = buf.toString();

    query.resetSQL(queryStr);
    // Binding order must follow I1 to I5; attrClass is passed as is, which may be null when the
    // data type is unchanged.
    query.bindInput(attrClass);
    query.bindInput(maxLength != null ? maxLength.intValue() : 0L);
    query.bindInput(newAttrName != null ? newAttrName : "");
    query.bindInput(attrNo);
    query.bindInput(typeFlag);
    query.write(65536);
    query.close(131072);

    return true;
   }

//------------------------------------------------------------------------------

  private AdmObject getTypeFromUID(long typeUid) throws AdmException {
    // Lists Type children of the current BaseDatabase root, filtered by object uid, and returns
    // the first match with four attributes loaded, or null when nothing matches.
    Cmd cmd = AdmCmd.getCmd("Relatable.QueryChildren",
                            AdmCmd.getCurRootObj((baseDatabaseClass == null
                                                   ? (baseDatabaseClass = loadClass("solsario.adm.dimensions.objects.BaseDatabase"))
                                                   : baseDatabaseClass)),
                            typeClass == null ? (typeClass = loadClass("solsario.adm.dimensions.objects.Type")) : typeClass);
    Filter f = new FilterImpl();
    f.criteria().add(new FilterCriterion("-AdmAttrNames.object_uid", new Long(typeUid)));
    cmd.setAttrValue("-CmdArguments.filter", f);
    List baseIds = (List) cmd.execute();
    if (baseIds != null && baseIds.size() > 0) {
      AdmBaseId baseId = (AdmBaseId) baseIds.get(0);
      if (baseId != null) {
        AdmObject typeObj =
          AdmHelperCmd.getObject(baseId, Arrays.asList(new String[]{"-AdmAttrNames.object_spec",
                                 "-AdmAttrNames.product_name",
                                 "-AdmAttrNames.id",
                                 "-AdmAttrNames.parent_class"}));
        return typeObj;
      }
    }
    return null;
  }

//------------------------------------------------------------------------------

  private long getRuleObjectUid(AdmObject typeObj) throws AdmException {
    // Looks up the type's UpdateRulesObject child and creates one when none exists, so every
    // successful call yields a rules object uid.
    Cmd cmd = AdmCmd.getCmd("Relatable.QueryChild", typeObj);
    cmd.setAttrValue("-CmdArguments.SecAdmObjectClass",
                     updateRulesObjectClass == null
                        ? (updateRulesObjectClass = loadClass("solsario.adm.dimensions.objects.UpdateRulesObject"))
                        : updateRulesObjectClass);
    AdmBaseId ruleBaseId = (AdmBaseId) cmd.execute();
    if (ruleBaseId == null) {
      // Does not exist; create one
      cmd = AdmCmd.getCmd("Creatable.Create",
                          updateRulesObjectClass == null
                             ? (updateRulesObjectClass = loadClass("solsario.adm.dimensions.objects.UpdateRulesObject"))
                             : updateRulesObjectClass);
      cmd.setAttrValue("-AdmAttrNames.type", typeObj);
      AdmResult cmdResult = (AdmResult) cmd.execute();
      ruleBaseId = (AdmBaseId) cmdResult.getUserData();
      // A creation result without a base id is treated as failure and reported as DBIOException.
      if (ruleBaseId == null) {
        throw new DBIOException("Error: failed to create attribute update rules object");
      }
    }
    // Only the object uid attribute is loaded, because the uid is all the rules writes need.
    AdmObject rulesObj = AdmHelperCmd.getObject(ruleBaseId, "-AdmAttrNames.object_uid");
    long rulesObjectUid = ((AdmUidObject)rulesObj).getAdmUid().getUid();
    return rulesObjectUid;
  }

//------------------------------------------------------------------------------

  /*
   * Utility method.
   * Detects whether an attribute other than the given attribute with the specified name exists.
   * @param newAttrName the new attribute name
   * @param typeFlag the type flag
   * @param attrNo the number of the attribute being updated
   * @return true if another attribute with the name exists
   */
  private boolean otherAttributeExists(String newAttrName, String typeFlag, int attrNo)
     throws AdmException {

    // Stored message 1573 is bound with name, type flag and attribute number in that order.
    DBIO dbCtx = new DBIO(1573);
    dbCtx.bindInput(newAttrName);
    dbCtx.bindInput(typeFlag);
    dbCtx.bindInput(attrNo);

    dbCtx.readStart();
    // A single read suffices: any returned row means the name is taken by another attribute.
    boolean otherExists = dbCtx.read();
    dbCtx.close();

    return otherExists;
  }

  /**
   * Converts a missing class into NoClassDefFoundError, an unchecked error, so the lazy caching
   * expressions can call this inline without declaring a checked exception.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException cnfe) {
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }
}
