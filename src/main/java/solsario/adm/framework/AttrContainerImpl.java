package solsario.adm.framework;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Implement basic behaviour required of all AttrContainer classes
 */
public class AttrContainerImpl implements AttrContainer {

  /**
   * Store values for settable/gettable attributes, created on first use.
   */
  private Hashtable _attrValues = null;

  /** Store attribute definitions, created on first use.
   */
  private Hashtable _attrDefs = null;

    /**
     * Set the specified Attr to the specified value.
     * @param name Name of the Attr to set
     * @param value New value to set this Attr to, or null to remove it
     * @exception AttrException if the name is null or the store cannot be created
     */
    public void setAttrValue(String name, Object value)
                       throws AttrException
    {
      if (name == null) { throw new AttrException("Invalid attribute name parameter!"); }

      if (_attrValues == null) {
        _attrValues = new Hashtable();

        if (_attrValues == null) {
          throw new AttrException("Unable to create attribute store!");
        }
      }

      // Hashtable takes no null values, so null means remove. A stored value is therefore never
      // null.
      if (value == null) {
        _attrValues.remove(name);
      } else {
        _attrValues.put(name, value);
      }
    }

    /**
     * Get the value of a specified Attr
     * @param name Name of the Attr to get
     * @return Object containing the value of the specified Attr,
     *         or the default value of its definition if it is not set
     * @exception AttrException if the name is null
     */
    public Object getAttrValue(String name)
                    throws AttrException
    {
      if (name == null) { throw new AttrException("Invalid attribute name parameter!"); }

      Object retValue = null;

      if (_attrValues != null) {
        // return either the Object reference or NULL
        retValue = _attrValues.get(name);
      }

      // if it was not found then check to see if there is a default def
      // set this as the value to return
      if (retValue == null) {
        // Unset values fall back to the definition's default. A definition with no default yields
        // null, the same as an unknown name.
        AttrDef attrDef = getAttrDef(name);
        // if a def then check to see if there is a default value
        if (attrDef != null) {
          retValue = attrDef.getDefaultValue();
        }
      }

      return retValue;
    }

    /**
     * Set the definition of Attr
     * @param def
     * @exception AttrException if the definition is null
     */
    public void setAttrDef(AttrDef def) throws AttrException {
      if (def == null) { throw new AttrException("Attribute definition is null!"); }
      // The definition is filed under its own name. The two-argument form can file it under any
      // key.
      setAttrDef(def.getName(), def);
    }

    /**
     * Set the definition of Attr
     * @param name Name of the Attr to set
     * @param def Definition of the Attr to set, or null to remove it
     * @exception AttrException if the name is null or the store cannot be created
     */
    public void setAttrDef(String name, AttrDef def)
                     throws AttrException
    {
      if (name == null) { throw new AttrException("Invalid attribute name parameter!"); }

      if (_attrDefs == null) {
        _attrDefs = new Hashtable();

        if (_attrDefs == null) {
          throw new AttrException("Unable to create attribute definition store!");
        }
      }

      // Removing a definition leaves any stored value for that name in place.
      if (def == null) {
        _attrDefs.remove(name);
      } else {
        _attrDefs.put(name, def);
      }
    }

    /**
     * Get the definition of Attr
     * @param name Name of the Attr to get
     * @return AttrDef of the requested name
     * @exception AttrException if the name is null
     */
    public AttrDef getAttrDef(String name)
                     throws AttrException
    {
      // A null name throws, but an unknown name just returns null.
      if (name == null) { throw new AttrException("Invalid attribute name parameter!"); }

      // if there is nothing in the define list then just return null
      if (_attrDefs == null) { return null; }

      // return the AttrDef (Object) or NULL (which is okay)
      return (AttrDef)_attrDefs.get(name);
    }

    /**
     * This method is used to get a <code>Vector</code> of
     * <code>AttrDef</code> for this object
     * @return List of all AttrDefs of this class
     */
    public List getAllAttrDefs() {
      // Null when no definition was ever set. Empty once all were removed.
      if (_attrDefs == null) { return null; }

      Enumeration e = _attrDefs.elements();
      if (e == null) { return null; }

      // A fresh Vector, so callers may change it freely. Order follows the Hashtable and is
      // unspecified.
      Vector ret = new Vector();
      while (e.hasMoreElements()) {
        ret.add(e.nextElement());
      }

      return ret;
    }

    /**
     * This method used to get a <code>Vector</code> of
     * <code>Strings</code> that describe this object's set values
     * @return List of all AttrDef names that are set for this object
     */
    public List getAllAttrValueNames() {
      // Only names of explicitly set values are listed. Defaults are not included.
      if (_attrValues == null) { return null; }

      Enumeration e = _attrValues.keys();
      if (e == null) { return null; }

      Vector ret = new Vector();
      while (e.hasMoreElements()) {
        ret.add(e.nextElement());
      }

      return ret;
    }

    /**
       reset all your attributes values to NULL. This is to be used when
       re-using command objects
    */
    public void resetAttrs(){
      //clear attributes
      if (_attrValues != null) {
        // Only values are cleared. Definitions stay, so getAttrValue returns their defaults again
        // afterwards.
        _attrValues.clear();
      }
      return ;
    }
}
