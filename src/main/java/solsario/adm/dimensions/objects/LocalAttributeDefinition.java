/*
 * Represents an attribute definition identified by a specification string of the form
 * typeUid:attrNo. setAdmSpec splits that string, converts the halves to a Long and an Integer, and
 * stores them as attributes. getAdmSpec joins the same two attributes back into the string, so
 * "42:7" round-trips. initInterfaces registers four capability interfaces, loading each Class once
 * into a static field shared by all instances.
 */
package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

public class LocalAttributeDefinition extends AdmObjectImpl
{
	private static final String CLASS_NAME_SHORT = "LocalAttributeDefinition";
	public String getShortClassName()
	{
			return CLASS_NAME_SHORT;
	}
	public LocalAttributeDefinition()
	{
	}
	public LocalAttributeDefinition(AdmBaseId id) throws AdmObjectException
	{
		super(id);
	}
	public LocalAttributeDefinition(AdmSpec spec) throws AdmObjectException
	{
		super(spec);
	}
	public void setAdmSpec(AdmSpec spec) throws AdmObjectException
	{
		super.setAdmSpec(spec);
	  	String specStr = spec.getSpec();


	    if (specStr == null)
	    {
	        throw new NullPointerException("Error: object specification is null.");
	    }

	    // spec is in format typeUid:attrNo
	    int colon = specStr.indexOf(':');

	    if (colon == -1)
	    {
	        throw new IllegalArgumentException("Error: invalid object specification format.");
	    }

	    String type = null;
	    String numStr = null;

	    // A leading colon (":7") leaves type null and a trailing one ("42:") leaves numStr null;
	    // both are rejected next. For "42:7" the colon is at index 2, giving type "42" and numStr
	    // "7".
	    if (colon > 0)
	    {
        		type = specStr.substring(0, colon);
	    }

	    if (colon < specStr.length() - 1)
	    {
        	    numStr = specStr.substring(colon + 1);
		}

	    if (type == null || numStr == null)
	    {
        		throw new IllegalArgumentException("Error: invalid object specification format.");
	    }

	    try
	    {
		    // Both conversions run before either setAttrValue call, so a non-numeric half such as
		    // "x:7" throws before any attribute changes.
		    Long typeUid = new Long(type);
		    Integer num = new Integer(numStr);
		    setAttrValue("-AdmAttrNames.ATTRDEF_ATTRNO", num);
		    setAttrValue("-AdmAttrNames.attrdef_type_uid", typeUid);
		}
	    catch (NumberFormatException nfe)
	    {
	        throw new IllegalArgumentException("Error: invalid object specification format.");
	    }


	}
	public AdmSpec getAdmSpec() throws AdmObjectException
	{
        // The spec text and type are then overwritten on the inherited _admSpec; an attribute
        // never set appears as "null" in the joined string.
        super.getAdmSpec();

        Long typeUid = (Long) getAttrValue("-AdmAttrNames.attrdef_type_uid");
        Integer attrNo = (Integer) getAttrValue("-AdmAttrNames.ATTRDEF_ATTRNO");

        String spec = "" + typeUid + ":" + attrNo;

        _admSpec.setSpec(spec);
        _admSpec.setObjType(this.getClass());

        return _admSpec;
	  }

  /**
   * These hold Class objects that stay null until the first initInterfaces call loads them, and
   * every later instance reuses them.
   */
  static Class creatableClass;
  static Class deletableClass;
  static Class relatableClass;
  static Class withAttrsClass;

	/**
	 * An AdmObjectException from addInterface is logged and swallowed, so registration stops at
	 * the failing interface and the ones after it are not added.
	 */
	protected void initInterfaces()
	{
		try
		{
				if (creatableClass == null)
			    creatableClass = classForName("solsario.adm.dimensions.cmds.interfaces.Creatable");
				this.addInterface(creatableClass.toString());

				if (deletableClass == null)
			    deletableClass = classForName("solsario.adm.dimensions.cmds.interfaces.Deletable");
				this.addInterface(deletableClass.toString());

				if (relatableClass == null)
			    relatableClass = classForName("solsario.adm.dimensions.cmds.interfaces.Relatable");
				this.addInterface(relatableClass.toString());

				if (withAttrsClass == null)
				    withAttrsClass = classForName("solsario.adm.dimensions.cmds.interfaces.WithAttrs");
				this.addInterface(withAttrsClass.toString());
		}
	  catch (AdmObjectException e)
	 	{
       Debug.println("Dev: initInterfaces() AdmObjectException - " + e.toString());
       System.err.println(e.toString());
	 	}
  }

  /**
   * Turns ClassNotFoundException into NoClassDefFoundError, an unchecked Error, so callers need no
   * throws clause.
   */
  static Class classForName( String className )
  {
    try
    {
      return Class.forName( className );
    }
    catch( ClassNotFoundException e )
    {
      throw new NoClassDefFoundError( e.getMessage() );
    }
  }
}
