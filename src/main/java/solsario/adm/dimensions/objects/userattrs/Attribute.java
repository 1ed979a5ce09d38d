package solsario.adm.dimensions.objects.userattrs;

import java.util.Vector;

/**
 * The value of a user-defined attribute: its definition, its number and its values (Strings; one
 * for a single-valued attribute, several for a multi-valued one).
 */
public class Attribute {
  private AttributeDefinition _attrDef = null;
  private int _attrNo = 0;
  /** changed in place by the callers */
  private Vector _attrValues = new Vector();

  public Attribute() {
  }

  /** An attribute holding the single value. */
  public Attribute(String value) {
    _attrValues.add(value);
  }

  public AttributeDefinition getAttributeDefinition() {
    return _attrDef;
  }

  public void setAttributeDefinition(AttributeDefinition attrDef) {
    _attrDef = attrDef;
  }

  public void setAttrNo(int attrNo) {
    _attrNo = attrNo;
  }

  /** @return the live list of values, never null */
  public Vector getAttrValues() {
    return _attrValues;
  }
}
