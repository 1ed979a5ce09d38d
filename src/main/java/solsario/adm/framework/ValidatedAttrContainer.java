/*
 * Adds checks of the held values against their definitions, so one call can report the failures of
 * several attributes.
 */
package solsario.adm.framework;

/**
 * An attribute container that validates values against their definitions
 */
public interface ValidatedAttrContainer extends AttrContainer {
  /**
   * AttrExceptionArray extends AttrException, so a handler for AttrException also catches the
   * several-failure form.
   */
  public void validateAllAttrs() throws AttrException, AttrExceptionArray;
  public void validateAllAttrs(boolean checkAll) throws AttrException, AttrExceptionArray;
  public void validateAttr(String attrName, AttrDef attrDef, Object attrValue) throws AttrException;
  public void validateCrossDependancies(String attrName, AttrDef attrDef, Object attrValue) throws AttrException;
  public void setAttrDefValidationState(String attrName, boolean state);
  public boolean getAttrDefValidationState(String attrName);
}
