/*
 * Models an attribute update rule whose identity is a colon-separated spec: rule object uid,
 * attribute number, role name, then an optional current status and new status. setAdmSpec splits
 * and checks that text and stores the five parts as attribute values. getAdmSpec reads those
 * values back and joins them into the spec held by the inherited _admSpec, so a valid spec is
 * rebuilt unchanged. initInterfaces registers the command interfaces the object supports,
 * resolving each Class once into a static field shared by all instances.
 */
package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

public class AttributeUpdateRule extends AdmObjectImpl
{
	private static final String CLASS_NAME_SHORT = "Attribute Update Rule Details";

	public String getShortClassName()
	{
		return CLASS_NAME_SHORT;
	}

	public AttributeUpdateRule()
	{
		super();
	}

	public AttributeUpdateRule( AdmBaseId admBaseId )
		throws AdmObjectException
	{
		super( admBaseId );
	}

	public AttributeUpdateRule( AdmSpec admSpec )
		throws AdmObjectException
	{
		super( admSpec );
	}

	public void setAdmSpec( AdmSpec admSpec )
		throws AdmObjectException
	{
		super.setAdmSpec( admSpec );

		String spec = admSpec.getSpec();
		if ( spec == null )
			throw new NullPointerException( "Error: object specification is null." );

		// The first colon ends the uid, and a spec with no colon at all is rejected here before
		// any attribute is stored; for example "42" fails.
		int index = spec.indexOf( ':' );
		if ( index == -1 )
			throw new IllegalArgumentException( "Error: invalid object specification format." );

		String ruleObjectUidStr = null;
		if ( index > 0 )
			ruleObjectUidStr = spec.substring( 0, index );

		String attrNoStr = null;
		String roleName = null;
		String curStatus = null;
		String newStatus = null;

		// Each nested level runs only when text follows the last colon found, so an empty trailing
		// part leaves its value null: "42:" leaves attrNoStr null and fails the check further
		// down.
		if ( index < spec.length() - 1 )
		{
			spec = spec.substring( index + 1 );
			index = spec.indexOf( ':' );
			if ( index == -1 )
				throw new IllegalArgumentException( "Error: invalid object specification format." );

			if ( index > 0 )
				attrNoStr = spec.substring( 0, index );

			if ( index < spec.length() - 1 )
			{
				spec = spec.substring( index + 1 );
				index = spec.indexOf( ':' );

				// When no further colon follows, the role name is the whole remaining text;
				// "42:3:ADMIN" gives role ADMIN with both statuses null.
				if ( index == -1 )
					roleName = spec;
				else if ( index > 0 )
					roleName = spec.substring( 0, index );

				if ( index != -1 ) 
				{
					if ( index < spec.length() - 1 )
					{
						spec = spec.substring( index + 1 );
						index = spec.indexOf( ':' );

						if ( index == -1 )
							curStatus = spec;
						else if ( index > 0 )
							curStatus = spec.substring( 0, index );

						if ( index != -1 ) 
						{
							// newStatus takes everything after the fourth colon, further colons
							// included, so "42:3:R:A:B:C" yields newStatus "B:C".
							if ( index < spec.length() - 1 )
								newStatus = spec.substring( index + 1 );
						}
					}
				}
			}
		}

		// A status that is empty or only whitespace counts as absent.
		if ( curStatus != null && curStatus.trim().toUpperCase().length() == 0 )
			curStatus = null;
		if ( newStatus != null && newStatus.trim().toUpperCase().length() == 0 )
			newStatus = null;

		// A new status is only valid with a current status. "42:3:ADMIN::CLOSED" leaves curStatus
		// null and newStatus CLOSED, so it is rejected.
		if ( ruleObjectUidStr == null || attrNoStr == null || roleName == null || ( curStatus == null && newStatus != null ) )
			throw new IllegalArgumentException( "Error: invalid object specification format." );

		// Attributes are set only after every check has passed. The numbers are parsed without
		// trimming, so " 42" fails, and a NumberFormatException surfaces as the same
		// IllegalArgumentException as a format error.
		try
		{
			Long ruleObjectUid = new Long( ruleObjectUidStr );
			Integer attrNo = new Integer( attrNoStr );

			setAttrValue( "-AdmAttrNames.attrrule_object_uid", ruleObjectUid );
			setAttrValue( "-AdmAttrNames.attrrule_attrno", attrNo );
			setAttrValue( "-AdmAttrNames.attrrule_role_name", roleName );
			setAttrValue( "-AdmAttrNames.attrrule_current_status", curStatus );
			setAttrValue( "-AdmAttrNames.attrrule_new_status", newStatus );
		}
		catch ( NumberFormatException nfe )
		{
			throw new IllegalArgumentException( "Error: invalid object specification format." );
		}
	}

	public AdmSpec getAdmSpec()
		throws AdmObjectException
	{
		super.getAdmSpec();

		Object ruleUidValue = getAttrValue( "-AdmAttrNames.attrrule_object_uid" );
		Long ruleUid = (Long)ruleUidValue;
		Integer attrNo = (Integer)getAttrValue( "-AdmAttrNames.attrrule_attrno" );
		String roleName = (String)getAttrValue( "-AdmAttrNames.attrrule_role_name" );
		String curStatus = (String)getAttrValue( "-AdmAttrNames.attrrule_current_status" );
		String newStatus = (String)getAttrValue( "-AdmAttrNames.attrrule_new_status" );

		// StringBuffer appends a null value as the text null. The new status is written only after
		// a current status, the same rule setAdmSpec enforces, so "42:3:ADMIN:OPEN:CLOSED" comes
		// back unchanged.
		String spec = new StringBuffer().append(ruleUid).append(":").append(attrNo).append(":").append(roleName).toString();
		if ( curStatus != null )
		{
			spec = new StringBuffer().append(spec).append(":").append(curStatus).toString();
			if ( newStatus != null )
				spec = new StringBuffer().append(spec).append(":").append(newStatus).toString();
		}

		_admSpec.setSpec( spec );
		_admSpec.setObjType( this.getClass() );

		return _admSpec;
	}// getAdmSpec()

	//--------------------------------------------------------------------------
  //
  //	F u n c t i o n a l i t y
  //
  //--------------------------------------------------------------------------

	protected void initInterfaces()
	{
		try
		{
			// Each Class is resolved on first use and then reused from its static field. An
			// AdmObjectException is logged to Debug and standard error and is not rethrown, so
			// entries after the failing one stay unregistered.
			addInterface( (creatableClass == null ? (creatableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Creatable")) : creatableClass).toString() );
			addInterface( (deletableClass == null ? (deletableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Deletable")) : deletableClass).toString() );
			addInterface( (relatableClass == null ? (relatableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Relatable")) : relatableClass).toString() );
			addInterface( (withAttrsClass == null ? (withAttrsClass = loadClass("solsario.adm.dimensions.cmds.interfaces.WithAttrs")) : withAttrsClass).toString() );
		}
		catch (AdmObjectException e)
		{
			Debug.println("Dorn: initInterfaces() AdmObjectException - " + e.toString());
			System.err.println(e.toString());
		}
	} // initInterfaces()


  // Resolves a class by name; a missing class becomes a NoClassDefFoundError
  static Class loadClass(String type)
  {
    try
    {
      return Class.forName(type);
    }
    catch (ClassNotFoundException notFound)
    {
      throw new NoClassDefFoundError(notFound.getMessage());
    }
  }


	static Class creatableClass;
	static Class deletableClass;
	static Class relatableClass;
	static Class withAttrsClass;

}// class AttributeUpdateRule
