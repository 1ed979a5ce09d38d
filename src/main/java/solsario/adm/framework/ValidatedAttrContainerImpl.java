package solsario.adm.framework;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/** 
 * This class extends AttrContainerImpl by validating attribute values
 * against their definitions and tracking the validation state of each
 * attribute.
 */

public class ValidatedAttrContainerImpl
    extends AttrContainerImpl
    implements ValidatedAttrContainer {

/*
 * Constructors for ValidatedAttrContainerImpl
 *
 */
  public ValidatedAttrContainerImpl()
      {}

/*
 *  Set the value of an attribute by value
 *
 */
  public void setAttrValue(String attrName, Object attrValue)
               throws AttrException {

    // Validation runs before the value is stored. A value that fails the type or valid-set check
    // throws, and the previously stored value stays in place.
    validateAttr(attrName, getAttrDef(attrName), attrValue);
    super.setAttrValue(attrName, attrValue);
  }

/**
 * setAttrDef
 * Register a new attribute definition
 *
 */
  public void setAttrDef(String attrName, AttrDef attrDef)
               throws AttrException {

    // The definition is registered first and its validation state reset afterwards. A new or
    // replaced definition therefore counts as unvalidated until validateAttr passes for it.
    super.setAttrDef(attrName, attrDef);
    if (_attrDefsValidated == null) {
      _attrDefsValidated = new Hashtable();
      if (_attrDefsValidated == null) {
        throw new AttrException(
            "Unable to create attribute definition valitated store!"
        );
      }
    }

    // A null definition removes the state entry rather than storing FALSE for it.
    if (attrDef == null)
      _attrDefsValidated.remove(attrName);
    else
      _attrDefsValidated.put(attrName, Boolean.FALSE);

    return;

  }


  public void resetAttrs() {

    super.resetAttrs();

    // Every known attribute goes back to unvalidated, so the next validateAllAttrs rechecks all of
    // them.
    if (_attrDefsValidated != null) {
      String key = null;
      for (
        Enumeration en = _attrDefsValidated.keys(); 
        en.hasMoreElements();
      ) {
        key = (String) en.nextElement();
        _attrDefsValidated.put(key, Boolean.FALSE);
      }
    }

  }


  public void setAttrDefValidationState(
      String         attrName, 
      boolean         attrValid) {

    // Without a name, or before any definition has been registered, this does nothing.
    if ((attrName != null) && (_attrDefsValidated != null ) ) {
      _attrDefsValidated.put(attrName, 
          ( (attrValid) ? (Boolean.TRUE) : (Boolean.FALSE) )
      );
    }

  }


  public boolean getAttrDefValidationState(String attrName) {

    boolean validationState = false;

    if ((attrName != null) && (_attrDefsValidated != null) )
      validationState = Boolean.TRUE.equals(_attrDefsValidated.get(attrName));

    return validationState;
  
  }


/**
 * Validate the current values of attributes based on definitions
 * using the per-attribute version of the function validateAttr(String, AttrDef, Object)
 *
 */
  public void validateAllAttrs()
    throws AttrException, AttrExceptionArray {
    this.validateAllAttrs(true);
  }


  public void validateAllAttrs(boolean checkAll)
    throws AttrException, AttrExceptionArray {

    List attrDefs = getAllAttrDefs();
    if (attrDefs == null) {
      return;
    }

    AttrDef attrDef = null;
    AttrExceptionArray ae = null;

/* 
 * Validate each parameter individually
 *
 */
    for (int ii=0; ii<attrDefs.size(); ii++) {
      attrDef = (AttrDef) attrDefs.get(ii);
      if (attrDef ==  null) {
          continue;
      }
      try {
        // Attributes already marked valid are skipped. Only those set, redefined or reset since
        // their last successful check are revalidated.
        if (!getAttrDefValidationState(attrDef.getName()) ) {
          validateAttr(attrDef.getName(), getAttrDef(attrDef.getName()), getAttrValue(attrDef.getName()));
        }
      } catch (AttrException e) { 
        // With checkAll, every failure is collected into one AttrExceptionArray. Otherwise the
        // first failure propagates and later attributes are not checked.
        if (checkAll) {
          if (ae == null) {
            ae = new AttrExceptionArray("Error: when validating parameters!");
          }
          ae.add(e);
        } else {
          throw e;
        }
      }

    }

/* 
 * In case the previous iteration through the parameters failed, throw
 * the errors to prevent the cross dependancy checks.
 *
 */
    if (ae != null ) {
      // Cross-dependency checks run only when every attribute passed on its own. The hook can
      // therefore rely on each value having the right type and being in its valid set.
      throw ae;
    }

/* 
 * Validate cross dependancies across the parameters 
 *
 */
    for (int ii=0; ii<attrDefs.size(); ii++) {
      attrDef = (AttrDef) attrDefs.get(ii);
      if (attrDef ==  null) {
          continue;
      }
      try {
        // Unlike the first pass, cross checks run for every attribute regardless of its validation
        // state.
        validateCrossDependancies(attrDef.getName(), getAttrDef(attrDef.getName()), getAttrValue(attrDef.getName()) );
      } catch (AttrException e) { 
        if (checkAll) {
          if (ae == null) {
            ae = new AttrExceptionArray("Error: when validating cross dependancies!");
          }
          ae.add(e);
        } else {
          throw e;
        }
      }

    }

    if (ae != null ) {
      throw ae;
    }

    return;

  }

/**
 * Validate a specific attribute with a given AttrDef definition and Value
 * individually.
 *
 */

  public void validateAttr(
      String      attrName, 
      AttrDef     attrDef, 
      Object      attrValue) 
    throws AttrException {

    // The attribute is marked invalid before any check. Any exception below leaves it unvalidated,
    // and only reaching the end marks it valid.
    setAttrDefValidationState(attrName, false);

    if (attrName == null) {
      throw new AttrException("Null name for Attr", attrDef, attrValue);
    }
    if (attrDef == null) {
      throw new AttrException("Null definition for Attr " + attrName, attrDef, attrValue);
    }
/* 
 * Validate a newly input value based on whether or not it matches the 
 * expected type and/or the list of valid values.
 *
 */
    if (attrValue != null) {

      // Both checks apply only to non-null values, so null is accepted under any definition. Type
      // is checked before the valid set, so a wrong-type value reports the type error.
      if ( (attrDef.getClassType() != null) && (!attrDef.getClassType().isInstance(attrValue) ) ) {
          throw new AttrException("Value is of invalid type (" + attrValue.getClass() + ") for Attr " + attrName + " (" + attrDef.getClassType() + ")", attrDef, attrValue);
      }

      if ( (attrDef.getValidSet() != null) && (!attrDef.getValidSet().contains(attrValue) ) ) {
        throw new AttrException("Value is correct type, but not in valid set for Attr " + attrName, attrDef, attrValue);
      }

    }

    setAttrDefValidationState(attrName, true);
    return;

  }

/* 
 * Empty hook for child classes to provide cross dependancy checks.
 *
 *
 */
  public void validateCrossDependancies(
        String attrName, 
        AttrDef attrDef, 
        Object attrValue) 
    throws AttrException {
    // By default every value is accepted; subclasses override this to compare attributes with each
    // other.
    return;
  }

/*
 * Declare/allocate member variables
 *
 *
 */
    private Hashtable _attrDefsValidated = null;

}
