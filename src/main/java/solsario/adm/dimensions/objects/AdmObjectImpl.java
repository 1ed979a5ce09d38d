package solsario.adm.dimensions.objects;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.Cmd;

/**
 *  Base implementation for an AdmObject. This class defines the basic attribute management capabilities of
 *  DataRunner Dimension objects. An AdmObject stores its attribute values in an internal attribute management
 *  hash table (see <code>Hashtable</code>).
 */

public abstract class AdmObjectImpl implements AdmObject, Comparable
{
	/** Constructs a new AdmObjectImpl. */
	public AdmObjectImpl() { }

	/**
	 *  Constructs an AdmObject object identified by the provided <code>AdmBaseId</code>, which must be
	 *  an <code>AdmSpec</code>.
	 *
	 * @param  admBaseId  an AdmBaseId identifying the AdmObject.
	 * @throws AdmObjectException  if the AdmBaseId parameter refers to an unsupported data type or the
	 *      specification is invalid.
	 */
	public AdmObjectImpl(AdmBaseId admBaseId)
		throws AdmObjectException
	{
		// A null id fails the instanceof test as well, so it is reported as an unsupported type.
		if (admBaseId instanceof AdmSpec)
			setAdmSpec((AdmSpec)admBaseId);
		else
			throw new AdmObjectException("Base identifier is not of a supported type!");
	}

	/**
	 *  Constructs an AdmObjectImpl object based on populated admSpec.
	 *
	 * @param  admSpec - An AdmSpec object that is populated.
	 * @throws AdmObjectException  if the provided <code>AdmSpec</code> object is invalid.
	 */
	public AdmObjectImpl(AdmSpec admSpec)
		throws AdmObjectException
	{
		// Rejects null and also records the spec under the object_spec attribute.
		setAdmSpec(admSpec);
	}
	
	/** The internal admSpec reference for this AdmObject. */
	protected AdmSpec _admSpec = null;

	/**
	 *  Sets the specified <code>AdmSpec</code>.
	 *
	 * @param  admSpec  an AdmSpec.
	 * @throws AdmObjectException  if the provided specification is <code>null</code>.
	 */
	public void setAdmSpec(AdmSpec admSpec)
		throws AdmObjectException
	{
		if (admSpec == null)
		{
			Debug.println("Floz: AdmObjectImpl.setAdmSpec(admSpec == null)");
			throw new AdmObjectException("Invalid specification parameter!");
		}
		_admSpec = admSpec;
		// The spec is kept both in the field and in the attribute table, so callers that read
		// attributes by name see it too. Constructors call this method, so subclass overrides run
		// while the object is still being built.
		setAttrValue("-AdmAttrNames.object_spec", admSpec);
	}

	/**
	 *  Parses the supplied <code>spec</code> and stores the requested components as attributes of the supplied
	 *  AdmObject. Components are taken off in this order: product name (before the first ':'), revision (after
	 *  the last ';'), type (after the last '-') and variant (after the last '.'); what remains is the id.
	 *
	 * @param  spec          specification string to parse.
	 * @param  admObj        the admObject into which to store the trimmed data.
	 * @param  product       whether to extract the product name.
	 * @param  id            whether to store the remaining id.
	 * @param  variant       whether to extract the variant.
	 * @param  type          whether to extract the type name.
	 * @param  revision      whether to extract the revision.
	 * @throws AdmObjectException  if <code>spec</code> or <code>admObj</code> is <code>null</code>.
	 */
	public static void parseSpec(
			String spec,
			AdmObject admObj,
			boolean product,
			boolean id,
			boolean variant,
			boolean type,
			boolean revision)
		throws AdmObjectException
	{
		// Both arguments are checked before any component is stored, so a failure leaves admObj
		// untouched.
		if (spec == null)
		{
			Debug.println("Floz: AdmObjectImpl.parseSpec(spec == null)");
			throw new AdmObjectException("Invalid specification parameter!");
		}
		if (admObj == null)
		{
			Debug.println("Floz: AdmObjectImpl.parseSpec(admObj == null)");
			throw new AdmObjectException("Invalid object parameter!");
		}
		String remaining = spec;
		String part = null;
		int pos = 0;

		// product name in spec?
		if (product)
		{
			// The product name ends at the first ':', while the later parts start at the last
			// separator. For "P:Q:R" the product is "P" and "Q:R" remains.
			pos = remaining.indexOf(':');
			if (pos != -1)
			{
				// product name found, take it out & update
				part = remaining.substring(0, pos);
				// Skips the ':' itself. part.length() equals pos here.
				remaining = remaining.substring(part.length() + 1);
				admObj.setAttrValue("-AdmAttrNames.product_name", part);
			}
			part = null;
		}

		// revision in spec?
		if (revision)
		{
			// if so remove from spec string
			pos = remaining.lastIndexOf(';');
			if (pos != -1)
			{
				// revision found, take it out & update
				pos++;
				part = remaining.substring(pos);
				pos = part.length();
				pos++;
				// Example: "ITEM-SRC;3" has ';' at 8, so part is "3", pos becomes 2, and
				// substring(0, 10 - 2) leaves "ITEM-SRC". A trailing ';' stores an empty revision.
				remaining = remaining.substring(0, remaining.length() - pos);
				admObj.setAttrValue("-AdmAttrNames.revision", part);
			}
			part = null;
		}

		// type in spec?
		if (type)
		{
			pos = remaining.lastIndexOf('-');
			if (pos != -1)
			{
				// type found, take it out & update
				pos++;
				part = remaining.substring(pos);
				pos = part.length();
				pos++;
				remaining = remaining.substring(0, remaining.length() - pos);
				admObj.setAttrValue("-AdmAttrNames.type_name", part);
			}
			part = null;
		}

		// variant in spec?
		if (variant)
		{
			pos = remaining.lastIndexOf('.');
			if (pos != -1)
			{
				// variant found, take it out & update
				pos++;
				part = remaining.substring(pos);
				pos = part.length();
				pos++;
				remaining = remaining.substring(0, remaining.length() - pos);
				admObj.setAttrValue("-AdmAttrNames.variant", part);
			}
			part = null;
		}

		// id
		if (id)
			admObj.setAttrValue("-AdmAttrNames.id", remaining);
		remaining = null;
	}

	/**
	 *  Associates the parsed specification <code>List</code> of separate specification components to the
	 *  provided <code>List</code> of <code>names</code> in the existing list order, storing them as attributes
	 *  of the given AdmObject.
	 *
	 * @param  admObj    to which each name is mapped.
	 * @param  specComponents  list of separate specification components.
	 * @param  names     associated with the provided <code>specComponents</code>.
	 * @throws AdmObjectException  if <code>admObj</code> is <code>null</code>, the components are empty or the
	 *      counts of components and names differ.
	 */
	public static void populateSpecAttrs(AdmObject admObj, List specComponents, List names)
		throws AdmObjectException
	{
		// With nothing on either side this returns before admObj is checked, so a null admObj is
		// accepted here.
		if ((specComponents == null || specComponents.size() < 1)
			&& (names == null || names.size() < 1))
		{
			// nothing to populate
			return;
		}

		if (admObj == null)
		{
			Debug.println("Floz: AdmObjectImpl.populateSpecAttrs(admObj == null)");
			throw new AdmObjectException("Invalid object parameter!");
		}

		// Components missing while names are given is an error, not a no-op.
		if (specComponents == null || specComponents.size() < 1)
			throw new AdmObjectException("Specification components is empty");
		if (specComponents.size() != names.size())
			throw new AdmObjectException("Invalid count of specification components");

		// put the parsed values into the admObj attr table
		for (int i = 0; i < specComponents.size(); i++)
			admObj.setAttrValue((String)names.get(i), specComponents.get(i));
	}

	/**
	 *  Returns the <code>AdmBaseId</code> associated with the <code>AdmObject</code> object.
	 *
	 * @return    base identifier associated with this AdmObject.
	 * @throws AdmObjectException  if no specification is defined.
	 */
	public AdmBaseId getAdmBaseId()
		throws AdmObjectException
	{
		// Throws rather than returning null when no spec has been set. Subclasses may return a
		// different id type.
		return getAdmSpec();
	}

	/**
	 *  Returns the <code>AdmSpec</code> associated with the <code>AdmObject</code> object.
	 *
	 * @return The admSpec value
	 * @throws AdmObjectException  if no specification is defined.
	 * @see    #setAdmSpec
	 */
	public AdmSpec getAdmSpec()
		throws AdmObjectException
	{
		// Only reachable after the no-argument constructor, since the other constructors reject a
		// missing spec.
		if (_admSpec == null)
		{
			Debug.println("Floz: AdmObjectImpl.getAdmSpec(): _admSpec == null");
			throw new AdmObjectException("Object specification not defined!");
		}
		return (_admSpec);
	}


	/** Hashtable to store all of the Object's Attribute names and values. */
	private Hashtable _attrValues = null;

	/**
	 *  Associates the given object <code>value</code> with the attribute <code>name</code> within this
	 *  administration object. A <code>null</code> value removes the attribute.
	 *
	 * @param  name   attribute name.
	 * @param  value  object value of the attribute upon completion of this method.
	 * @throws AdmObjectException  if a null <code>name</code> is supplied.
	 * @see    #getAttrValue
	 * @see    #setAttrDef
	 */
	public void setAttrValue(String name, Object value) throws AdmObjectException
	{
		if (name == null)
		{
			Debug.println("Floz: AdmObjectImpl.setAttrValue(name == null)");
			throw new AdmObjectException("Invalid attribute name parameter!");
		}
		// The table is created on first write. Reads before that return null, the same as an
		// absent attribute.
		if (_attrValues == null)
		{
			_attrValues = new Hashtable();
			if (_attrValues == null)
			{
				Debug.println("Floz: AdmObjectImpl.setAttrValue(): _attrValues == null");
				throw new AdmObjectException("Unable to create attribute store!");
			}
		}
		// Hashtable rejects null values, so null means removal. A stored attribute is therefore
		// never null, and null from getAttrValue always means absent.
		if (value == null)
			_attrValues.remove(name);
		else _attrValues.put(name, value);
	}

	/**
	 *  Returns the object attribute value for the attribute <code>name</code> within this administration
	 *  object, or <code>null</code> when no object attribute value is found for the supplied attribute.
	 *
	 * @param   name                    Indicates the attribute to return.
	 * @return                          Value assigned to the attribute <code>name</code>.
	 * @exception AdmObjectException   If a null <code>name</code> is supplied.
	 * @see    #setAttrValue
	 * @see    #setAttrDef
	 */
	public Object getAttrValue(String name) throws AdmObjectException
	{
		if (name == null)
		{
			Debug.println("Floz: AdmObjectImpl.getAttrValue(name == null)");
			throw new AdmObjectException("Invalid attribute name parameter!");
		}
		// No table yet means nothing was ever stored.
		if (_attrValues == null)
			return (null);
		return (_attrValues.get(name));
	}

	/** Hashtable to store all of the Objects Attribute Definitions. */
	private Hashtable _attrDefs = null;

	/**
	 *  Associates the attribute definition <code>def</code> with the attribute <code>name</code>. A
	 *  <code>null</code> definition removes it.
	 *
	 * @param    name             The attributes name
	 * @param    def              The attribute's definition, that is, the AttrDef object
	 * @exception   AdmObjectException  If a null name is supplied
	 *
	 * @see    #setAttrValue
	 * @see    #getAttrDef
	 * @see    #getAllAttrDefs
	 */
	public void setAttrDef(String name, AttrDef def)
		throws AdmObjectException
	{
		if (name == null)
		{
			Debug.println("Floz: AdmObjectImpl.setAttrDef(name == null)");
			throw new AdmObjectException("Invalid attribute name parameter!");
		}
		// Created on first write, like the value table.
		if (_attrDefs == null)
		{
			_attrDefs = new Hashtable();
			if (_attrDefs == null)
			{
				Debug.println("Floz: AdmObjectImpl.setAttrDef(): _attrDefs == null");
				throw new AdmObjectException(
						"Unable to create attribute definition store!");
			}
		}
		if (def == null)
			_attrDefs.remove(name);
		else
			_attrDefs.put(name, def);
	}

	/**
	 *  Returns the object attribute <b>definition</b> for the attribute <code>name</code> within an
	 *  administration object, or <code>null</code> when no object attribute definition is found
	 *  for the supplied attribute.
	 *
	 * @param    name             The attribute identification used for returning the
	 *                              definition
	 * @return                    The attrDef value
	 * @exception   AdmObjectException  If a null <code>name</code> is supplied.
	 * @see    #setAttrDef
	 * @see    #setAttrValue
	 */
	public AttrDef getAttrDef(String name)
		throws AdmObjectException
	{
		if (name == null)
		{
			Debug.println("Floz: AdmObjectImpl.getAttrDef(name == null)");
			throw new AdmObjectException("Invalid attribute name parameter!");
		}
		if (_attrDefs == null)
			return (null);
		return ((AttrDef)_attrDefs.get(name));
	}

	/**
	 *  Gets all stored attribute definitions for this object in a new list of AttrDef objects, or
	 *  <code>null</code> when no definitions have been stored.
	 *
	 * @return   List of attribute definitions.
	 * @see    #getAttrDef
	 * @see    #setAttrDef
	 */
	public List getAllAttrDefs()
	{
		// null is returned only if no definition was ever set. Once all definitions are removed,
		// an empty Vector is returned instead.
		if(_attrDefs == null)
			return null;
		Enumeration e = _attrDefs.elements();
		if(e == null)
			return null;
		// A fresh Vector on each call, in Hashtable enumeration order, which is unspecified.
		// Changing it does not change the stored definitions.
		Vector ret = new Vector();
		while(e.hasMoreElements())
		{
			ret.add(e.nextElement());
		}
		return ret;
	}

	/**
	 *  Returns the size of an attribute <code>List</code>.
	 *
	 * @param  name  of a list attribute.
	 * @return       the size of the list attribute value.
	 * @throws AdmObjectException  if the attribute value is not a <code>List</code>.
	 */
	public int getListAttrSize(String name)
		throws AdmObjectException
	{
		Object attr = getAttrValue(name);
		// An absent attribute is null and fails this test too, so a missing list throws rather
		// than giving size 0.
		if (!(attr instanceof List))
		{
			Debug.println("Floz: AdmObjectImpl.getListAttrSize() attr !instanceof List");
			throw new AdmObjectException("Invalid attribute value: List expected!");
		}
		List listAttr = (List)attr;
		return listAttr.size();
	}

	/**
	 *  Adds the given object <code>value</code> to the list attribute <code>name</code> within this
	 *  administration object.
	 *
	 * @param  name   list attribute name.
	 * @param  value  object value to add into the list attribute <code>name</code>.
	 * @throws AdmObjectException  if the attribute value is not a <code>List</code>.
	 * @see    #containsInListAttr
	 * @see    #removeFromListAttr
	 */
	public void addToListAttr(String name, Object value) throws AdmObjectException
	{
		Object attr = getAttrValue(name);
		if (!(attr instanceof List))
		{
			Debug.println("Floz: AdmObjectImpl.getListAttrSize() attr !instanceof List");
			throw new AdmObjectException("Invalid attribute value: List expected!");
		}
		List listAttr = (List)attr;
		// The stored List is changed in place, so no setAttrValue is needed afterwards.
		listAttr.add(value);
	}

	/**
	 *  Adds the given object <code>value</code> to the list attribute <code>name</code> within this
	 *  administration object, iff it is not already there.
	 *
	 * @param  name   list attribute name.
	 * @param  value  object value to add into the list attribute <code>name</code> iff it is not
	 *      already there.
	 * @throws AdmObjectException  if the attribute value is not a <code>List</code>.
	 * @see    #containsInListAttr
	 * @see    #addToListAttr
	 */
	public void addToListAttrUnique(String name, Object value)
		throws AdmObjectException
	{
		Object attr = getAttrValue(name);
		if (!(attr instanceof List))
		{
			Debug.println("Floz: AdmObjectImpl.getListAttrSize() attr !instanceof List");
			throw new AdmObjectException("Invalid attribute value: List expected!");
		}
		List listAttr = (List)attr;
		// Membership uses equals and a linear scan.
		if (!listAttr.contains(value))
			listAttr.add(value);
	}

	/**
	 *  Removes the given object <code>value</code> from the list attribute <code>name</code> within this
	 *  administration object.
	 *
	 * @param  name   list attribute name.
	 * @param  value  object value to remove from the list attribute <code>name</code>.
	 * @throws AdmObjectException  if the attribute value is not a <code>List</code>.
	 * @see    #containsInListAttr
	 * @see    #addToListAttr
	 */
	public void removeFromListAttr(String name, Object value) throws AdmObjectException
	{
		Object attr = getAttrValue(name);
		if (!(attr instanceof List))
		{
			Debug.println("Floz: AdmObjectImpl.getListAttrSize() attr !instanceof List");
			throw new AdmObjectException("Invalid attribute value: List expected!");
		}
		List listAttr = (List)attr;
		// value is typed Object, so even an Integer is removed by equality, not by index. Only the
		// first equal element goes.
		listAttr.remove(value);
	}

	/**
	 *  Indicates if the object <code>value</code> exists in the list attribute <code>name</code> within
	 *  this administration object.
	 *
	 * @param  name   list attribute name.
	 * @param  value  object value to find in the list attribute <code>name</code>.
	 * @return        <code>true</code> when the object <code>value</code> exists in the list attribute
	 *      <code>name</code>, otherwise <code>false</code>.
	 * @throws AdmObjectException  if the attribute value is not a <code>List</code>.
	 * @see    #addToListAttr
	 * @see    #removeFromListAttr
	 */
	 public boolean containsInListAttr(String name, Object value)
		throws AdmObjectException
	{
		Object attr = getAttrValue(name);
		if (!(attr instanceof List))
		{
			Debug.println("Floz: AdmObjectImpl.getListAttrSize() attr !instanceof List");
			throw new AdmObjectException("Invalid attribute value: List expected!");
		}
		List listAttr = (List)attr;
		return listAttr.contains(value);
	}

	/**
	 *  Validates the interface alias <code>aAlias</code>; nothing is stored.
	 *
	 * @param  aAlias                     The interface alias
	 * @exception  AdmObjectException  if the alias is <code>null</code> or empty.
	 */
	protected final void addInterface(String aAlias)
		throws AdmObjectException
	{
		// Only checks the alias; nothing is registered.
		if ((aAlias == null) || (aAlias.length() < 1))
			throw new AdmObjectException("Error: Invalid interface alias!");	
	}


	/**
	 *  Gets the name of the DataRunner identification associated with the <code>AdmObject</code> object,
	 *  querying it from the repository when not yet known.
	 *
	 * @return    DataRunner object simple (not fully qualified)identification.
	 * @throws AdmObjectException  if the query fails.
	 */
	 public String getId() throws AdmObjectException
	{
		Cmd cmd = null;
		String id = null;

		try
		{
			id = (String)getAttrValue("-AdmAttrNames.id");
			// The repository is queried only when the id attribute is absent. The query is
			// expected to fill the attribute on this object. If it does not, null is returned.
			if (id == null)
			{
				cmd = AdmCmd.getCmd("WithAttrs.Query", this);
				cmd.setAttrValue("-CmdArguments.attributeNames", "-AdmAttrNames.id");
				cmd.execute();
				id = (String)getAttrValue("-AdmAttrNames.id");
			}
			return id;
		}
		catch (Exception e)
		{
			// Every failure, including a non-String id attribute, surfaces as AdmObjectException.
			throw new AdmObjectException(e.toString());
		}
	}

	/**
	 *  Retrieves the name identification for display purposes on a user interface.
	 *
	 * @return                     Identification used for display purposes on a user interface.
	 * @exception  AdmObjectException  if the identification cannot be retrieved.
	 */
	public String getDisplayId()
		throws AdmObjectException
	{
		return (getId());
	}

	/**
	 *  Compares this <code>AdmObject</code> with the supplied <code>AdmObject</code> and returns true if the
	 *  objects are equal, that is, their <code>AdmBaseId</code>s match in value.
	 *  <p/>
	 *  <b>Note</b> that <code>null</code> is not an instance of any <code>AdmObject</code>, such that a call to
	 *  <code>equals(null)</code> always returns <code>false</code>.
	 *
	 * @param  o  the object to compare with this <code>AdmObject</code>
	 * @return    <code>true</code> if the given object is an AdmObject whose AdmBaseId matches the value of
	 *      this AdmObject's AdmBaseId.
	 * @see       #compareTo
	 */
	public boolean equals(Object o)
	{
		if (o == null || !(o instanceof AdmObject))
			return(false);

		try
		{
			AdmBaseId otherBaseId = ((AdmObject)o).getAdmBaseId();

			// Equality follows getAdmBaseId. In AdmUidObjectImpl this is the uid when set, so an
			// object with a uid and one with only a spec are unequal.
			return(getAdmBaseId().equals(otherBaseId));
		}
		catch (AdmObjectException aoException)
		{
			// An object whose base id cannot be obtained is unequal to everything, itself
			// included.
			Debug.println(aoException);
			return(false);
		}
	}

	/**
	 *  Returns a hash code consistent with <code>equals</code>, based on the <code>AdmBaseId</code>.
	 *
	 * @return    hash code of this AdmObject's AdmBaseId, or the identity hash code when it has none.
	 */
	public int hashCode()
	{
		try
		{
			AdmBaseId baseId = getAdmBaseId();
			if (baseId != null)
				return(baseId.hashCode());
		}
		catch (AdmObjectException aoException)
		{
		}
		return(System.identityHashCode(this));
	}
	
	/**
	 *  Compares based on the specification string. This may not be a unique comparison: objects whose
	 *  specification strings are equal compare as the same.
	 *
	 * @param   o Object to compare this AdmObject with
	 * @return a negative integer, zero, or a positive integer as this AdmObject is
	 * 	less than, equal to, or greater than the specified AdmObject
	 */
	public int compareTo(Object o)
	{
		// null also fails the instanceof test, so it too raises ClassCastException.
		if (!(o instanceof AdmObject))
			throw new ClassCastException("Object is not an AdmObject!");

        AdmObject otherObj = ((AdmObject)o);
		String otherSpec = null;
		String spec = null;

		try
		{
			// In uid-based subclasses getAdmSpec may query the repository, so comparing can be
			// slow or can fail.
			otherSpec = otherObj.getAdmSpec().getSpec();
			spec = getAdmSpec().getSpec();			
		}
		catch (AdmObjectException e)
		{
			throw new ClassCastException("Object has no specification for comparison!");		
		}
		
		// Case-sensitive String order. Distinct objects with the same spec text compare as 0.
		return spec.compareTo(otherSpec);
		
	}

	/**
	 *  Returns a string representation of the <code>AdmObject</code> object.
	 *
	 * @return    string representation of the <code>AdmObject</code> object.
	 */
	public String toString()
	{
		AdmBaseId baseId = null;
		// A missing spec is logged and treated as no id, so toString never throws
		// AdmObjectException.
		try { baseId = getAdmSpec(); } catch (Exception e) { Debug.println(e.toString()); }
		if (baseId == null)
		{
			String displayId = null;
			// getDisplayId may fall back to a repository query through getId.
			try { displayId = getDisplayId(); } catch (Exception e) { Debug.println(e.toString()); }
			if (displayId != null)
				return(getShortClassName() + " - " + displayId);
			return(getShortClassName());
		}
		return(getShortClassName() + " [" + baseId.toString() + "]");
	}
}
