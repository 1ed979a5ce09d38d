/*
 * Declares storage of attribute values by name, next to the AttrDef definitions that describe
 * them; every Cmd is one of these containers.
 */
package solsario.adm.framework;

import java.util.List;

/**
 * Holds attribute values and their definitions
 */
public interface AttrContainer {
  /**
   * Commands receive each argument through this call, by name, before execute runs.
   */
  public void setAttrValue(String name, Object value) throws AttrException;
  public Object getAttrValue(String name) throws AttrException;
  public void setAttrDef(AttrDef attrDef) throws AttrException;
  public void setAttrDef(String name, AttrDef attrDef) throws AttrException;
  public AttrDef getAttrDef(String name) throws AttrException;
  public List getAllAttrDefs();
  public List getAllAttrValueNames();
  public void resetAttrs();
}
