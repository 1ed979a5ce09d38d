/*
 * Wraps a Dimensions object whose specification is parsed into this object's attributes. Its
 * constructors hand off to the superclass. setAdmSpec stores the spec through the superclass, then
 * fills attributes from the spec string.
 */
package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.exception.AdmObjectException;

public class PrototypeObject extends AdmUidObjectImpl
{

	public PrototypeObject ()
	{

	}
	public PrototypeObject (AdmBaseId baseObjID) throws AdmObjectException
	{
		super (baseObjID);
	}
	public PrototypeObject (AdmSpec objSpec) throws AdmObjectException
	{
		super (objSpec);
	}
	public PrototypeObject (AdmUid admUid) throws AdmObjectException
  {
		super (admUid);
	}

	public String getShortClassName ()
	{
		return CLASS_NAME_SHORT;
	}
	/**
   * Allow user to set the Dimensions object specification.
   */
	public void setAdmSpec(AdmSpec objSpec) throws AdmObjectException
	{
		super.setAdmSpec(objSpec);
		// The null check runs only after the superclass call, so that call receives a null spec
		// before this exception can be thrown.
		if(objSpec == null) throw new AdmObjectException("Invalid specification parameter!");
		// The first flag is always false here, unlike ProfileOperation, which sets it when the
		// spec contains ':'.
		parseSpec(objSpec.getSpec (), this, false, true, false, false, false);
	}

	private static final String CLASS_NAME_SHORT = "Prototype Object";
}
