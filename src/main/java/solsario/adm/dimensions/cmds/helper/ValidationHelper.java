package solsario.adm.dimensions.cmds.helper;

import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.server.core.AdmDmLengths;
import solsario.adm.dimensions.util.StringUtils;

/**
 * Checks the values given to the commands and returns them as they are stored: ids trimmed,
 * upper-cased and no longer than their column; descriptions trimmed and cut to their column.
 * With allowNull a null value is returned as null, else it is refused like a blank id.
 */
public class ValidationHelper {

  public static String validateLifecycleId(String id) throws DimInvalidAttributeException {
    return validateLifecycleId(id, false);
  }

  public static String validateLifecycleId(String id, boolean allowNull) throws DimInvalidAttributeException {
    return validateId(id, allowNull, "lifecycle id", AdmDmLengths.DM_L_LIFECYCLE, true);
  }

  public static String validateLifecycleStatus(String status) throws DimInvalidAttributeException {
    return validateId(status, false, "lifecycle state", AdmDmLengths.DM_L_STATUS, true);
  }

  public static String validateProductId(String id) throws DimInvalidAttributeException {
    return validateId(id, false, "product id", AdmDmLengths.DM_L_PRODUCT_ID, true);
  }

  public static String validateTypeId(String id) throws DimInvalidAttributeException {
    return validateId(id, false, "type name", AdmDmLengths.DM_L_TYPE_NAME, true);
  }

  /** An item type name, shorter than the other type names: it is part of the item specs */
  public static String validateItemTypeId(String id) throws DimInvalidAttributeException {
    return validateId(id, false, "item type name", AdmDmLengths.DM_L_ITEM_TYPE, true);
  }

  /** A request relationship name keeps its case */
  public static String validateChdocRelName(String name) throws DimInvalidAttributeException {
    return validateId(name, false, "relationship name", AdmDmLengths.DM_L_RELNAME, false);
  }

  /** A valid set name keeps its case */
  public static String validateValidsetId(String id, boolean allowNull) throws DimInvalidAttributeException {
    return validateId(id, allowNull, "validset name", AdmDmLengths.DM_L_VALID_SET_ID, false);
  }

  /** @return the number of columns, 1 to 8 (col1..col8 of valid_set_values) */
  public static Integer validateValidsetNumCols(Integer numCols, boolean allowNull) throws DimInvalidAttributeException {
    if (numCols == null && allowNull) {
      return null;
    }
    if (numCols == null || numCols.intValue() < 1 || numCols.intValue() > 8) {
      throw new DimInvalidAttributeException("Error: the number of validset columns must be in range 1 to 8.");
    }
    return numCols;
  }

  public static String validateDescription(String description) throws DimInvalidAttributeException {
    return validateDescription(description, false);
  }

  /** A description may be empty */
  public static String validateDescription(String description, boolean allowNull) throws DimInvalidAttributeException {
    if (description == null && ! allowNull) {
      throw new DimInvalidAttributeException("Error: description must be specified.");
    }
    return StringUtils.adjustValue(description, AdmDmLengths.DM_L_DESCRIPTION);
  }

  private static String validateId(String id, boolean allowNull, String what, int maxLength, boolean upperCase)
      throws DimInvalidAttributeException {
    if (id == null && allowNull) {
      return null;
    }
    if (id == null || id.trim().length() == 0) {
      throw new DimInvalidAttributeException("Error: " + what + " must be specified.");
    }
    id = id.trim();
    if (id.length() > maxLength) {
      throw new DimInvalidAttributeException("Error: " + what + " " + id + " is longer than " + maxLength + " characters.");
    }
    return upperCase ? id.toUpperCase() : id;
  }
}
