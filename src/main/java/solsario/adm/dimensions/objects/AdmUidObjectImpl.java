package solsario.adm.dimensions.objects;

import java.util.List;
import java.util.Vector;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmTwin;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.objects.core.AdmUidObject;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;
import solsario.adm.framework.Cmd;

/**
 *  Base implementation for an AdmUidObject, an AdmObject which is managed through a unique identifier. This class
 *  defines the basic attribute management capabilities of DataRunner Dimension objects. An AdmObject stores its
 *  attribute values in an internal attribute management hash table (see <code>Hashtable</code>).
 */

public abstract class AdmUidObjectImpl extends AdmObjectImpl implements AdmUidObject
{
	/** Constructs an AdmUidObjectImpl. */
	public AdmUidObjectImpl() { }

	/**
	 *  Constructs an AdmUidObject object identified by a provided <code>AdmBaseId</code>, which may be the
	 *  <code>AdmObject</code>'s <code>AdmSpec</code> or <code>AdmUid</code> object.
	 *
	 * @param  admBaseId  an AdmBaseId identifying the AdmObject.
	 * @throws AdmObjectException  if the AdmBaseId parameter refers to an unsupported data type or the
	 *      identifier is invalid.
	 */
	public AdmUidObjectImpl(AdmBaseId admBaseId)
		throws AdmObjectException
	{
		// Accepts either id kind. A null id matches neither and is rejected.
		if (admBaseId instanceof AdmSpec)
			setAdmSpec((AdmSpec)admBaseId);
		else if (admBaseId instanceof AdmUid)
			setAdmUid((AdmUid)admBaseId);
		else
			throw new AdmObjectException("Base identifier is not of a supported type!");
	}

	/**
	 *  Constructs an AdmUidObject object for the provided <code>AdmSpec</code>. The <code>AdmUid</code>
	 *  associated with this <code>AdmUidObjectImpl</code> is kept the default <code>null</code>.
	 *
	 * @param  admSpec  the AdmSpec identifying the AdmObject.
	 * @throws AdmObjectException  if the specification is invalid.
	 */
	public AdmUidObjectImpl(AdmSpec admSpec)
		throws AdmObjectException
	{
		// The uid stays null until getAdmUid fetches it.
		super(admSpec);
	}

	/**
	 *  Constructs an AdmUidObject object identified by the provided <code>AdmUid</code>.
	 *
	 * @param  admUid  the AdmUid identifying the AdmUidObject.
	 * @throws AdmObjectException  if the uid cannot be stored.
	 */
	public AdmUidObjectImpl(AdmUid admUid)
		throws AdmObjectException
	{
		// A null uid is accepted and removes the object_uid attribute.
		setAdmUid(admUid);
	}

// *** Base Identifier members: ***

	/**
	 *  Returns the <code>AdmBaseId</code> associated with the <code>AdmUidObject</code> object: the
	 *  <code>AdmUid</code> if set, otherwise the <code>AdmSpec</code>. No repository call is made.
	 *
	 * @return               base identifier associated with this AdmObject.
	 * @throws AdmObjectException  not thrown by this implementation.
	 * @see                  #getAdmUidRaw
	 * @see                  #getAdmSpecRaw
	 */
	public AdmBaseId getAdmBaseId()
		throws AdmObjectException
	{
		// The uid is preferred and raw getters are used, so no query runs. The result is null when
		// neither id is set, unlike the base class, which throws.
		if (getAdmUidRaw() == null)
			return(getAdmSpecRaw());
		return(getAdmUidRaw());
	}

	/** AdmUid object used to relate to persistent objects. */
	protected AdmUid _admUid = null;

	/**
	 *  Sets the specified <code>AdmUid</code> into this AdmUidObject and stores it as an attribute.
	 *
	 * @param  admUid  an AdmUid.
	 * @throws AdmObjectException  if the attribute cannot be stored.
	 * @see    #setAdmSpec
	 */
	public void setAdmUid(AdmUid admUid)
		throws AdmObjectException
	{
		// No null check: a null uid clears both the field and the attribute.
		_admUid = admUid;
		setAttrValue("-AdmAttrNames.object_uid", admUid);
	}

	/**
	 *  Returns the <code>AdmSpec</code> associated with this <code>AdmUidObject</code> object. Undefined
	 *  internal information is retrieved from a repository using the <code>AdmUid</code>.
	 *
	 * @return                     an AdmSpec.
	 * @exception  AdmObjectException  if an <code>AdmSpec</code> can't be retrieved from the <code>AdmUid</code>.
	 */
	public AdmSpec getAdmSpec()
		throws AdmObjectException
	{
		// Unchecked, so callers catching only AdmObjectException let it propagate. toString
		// catches it.
		if (_admSpec == null && _admUid == null)
			throw new NullPointerException();
		if (_admSpec == null)
		{
			// _admUid is non-null on this path, so getAdmUid returns it directly and cannot call
			// back into getAdmSpec.
			if (getAdmUid() != null)
			{
				if (getAdmUid() instanceof AdmTwin && ((AdmTwin)getAdmUid()).getTwin() != null)
					setAttrValue("-AdmAttrNames.object_spec", ((AdmTwin)getAdmUid()).getTwin());
				else
				{
					Cmd cmd = null;
					try
					{
						List attrNames = null;
						attrNames = new Vector();
						attrNames.add("-AdmAttrNames.object_spec");

						// The query is expected to set object_spec on this object.
						cmd = AdmCmd.getCmd("WithAttrs.Query", this);
						cmd.setAttrValue("-CmdArguments.attributeNames", attrNames);
						cmd.execute();

						attrNames.clear();
					}
					catch (Exception e)
					{
						Debug.println(e);
						throw new AdmObjectException(e.toString());
					}
				}
				// Going through setAdmSpec runs subclass overrides, such as id parsing, on the
				// fetched spec. A missing result is rejected there as a null spec.
				setAdmSpec((AdmSpec)getAttrValue("-AdmAttrNames.object_spec"));
			}
			if (_admSpec == null)
			{
				Debug.println("Floz: AdmUidObjectImpl.getAdmSpec(): admSpec == null");
				throw new AdmObjectException("Object spec not defined!");
			}
		}
		return(_admSpec);
	}

	/**
	 *  Returns the <code>AdmUid</code> associated with the <code>AdmUidObject</code> object. Undefined
	 *  internal information is retrieved from a repository using the <code>AdmSpec</code>.
	 *
	 * @return                     an AdmUid.
	 * @exception  AdmObjectException  if an <code>AdmUid</code> can't be retrieved from the <code>AdmSpec</code>.
	 * @see        #getId
	 */
	public AdmUid getAdmUid()
		throws AdmObjectException
	{
		if (_admSpec == null && _admUid == null)
			throw new NullPointerException();
		if (_admUid == null)
		{

			// _admSpec is non-null here. getAdmSpec dispatches to subclass overrides, which may
			// rewrite the spec text on each call.
			if (getAdmSpec() != null)
			{
				if (getAdmSpec() instanceof AdmTwin && ((AdmTwin)getAdmSpec()).getTwin() != null)
					setAttrValue("-AdmAttrNames.object_uid", ((AdmTwin)getAdmSpec()).getTwin());
				else
				{
					Cmd cmd = null;
					try
					{
						List attrNames = null;
						attrNames = new Vector();
						attrNames.add("-AdmAttrNames.object_uid");

						cmd = AdmCmd.getCmd("WithAttrs.Query", this);
						cmd.setAttrValue("-CmdArguments.AdmObject", this);
						cmd.setAttrValue("-CmdArguments.attributeNames", attrNames);
						cmd.execute();

						attrNames.clear();
					}
					catch (Exception e)
					{
						throw new AdmObjectException(e.toString());
					}
				}
				// setAdmUid accepts null, so the check below is what reports a failed lookup.
				setAdmUid((AdmUid)getAttrValue("-AdmAttrNames.object_uid"));
			}
			if (_admUid == null)
			{
				Debug.println("Floz: AdmUidObjectImpl.getAdmUid(): _admUid == null");
				throw new AdmObjectException("Object uid not defined!");
			}
		}
		return(_admUid);
	}

	/**
	 *  Returns the <code>AdmUid</code> associated with the <code>AdmUidObject</code> object. No undefined
	 *  internal information is retrieved from a repository using this information - can return null.
	 *
	 * @return                     an AdmUid.
	 * @see        #getAdmUid
	 * @see        #setAdmUidRaw
	 */
	public AdmUid getAdmUidRaw()
	{
		return(_admUid);
	}

	/**
	 *  Returns the <code>AdmSpec</code> associated with the <code>AdmUidObject</code> object. Unlike
	 *  <code>getAdmSpec</code> no repository call is made so the <code>AdmSpec</code> can be null.
	 *
	 * @return                     The admSpec value
	 * @see                        #getAdmSpec
	 */
	public AdmSpec getAdmSpecRaw()
	{
		return(_admSpec);
	}

	/**
	 *  Sets the <code>AdmUid</code> directly, without storing it as an attribute.
	 *
	 * @param aAdmUid  the AdmUid to set.
	 * @see            #setAdmUid
	 */
	public void setAdmUidRaw(AdmUid aAdmUid)
	{
		// Not stored as an attribute, so object_uid may then differ from this field.
		_admUid = aAdmUid;
	}

	/**
	 *  Sets the <code>AdmSpec</code> directly, without storing it as an attribute.
	 *
	 * @param aAdmSpec  the AdmSpec to set.
	 * @see             #setAdmSpec
	 */
	public void setAdmSpecRaw(AdmSpec aAdmSpec)
	{
		// Bypasses subclass parsing and the object_spec attribute.
		_admSpec = aAdmSpec;
	}

// *** Base Attributes (AdmObject level): ***

	/**
	 *  Returns the unique identifier of this object as a <code>long</code>.
	 *
	 * @return                         The uid value
	 * @exception  AdmObjectException  if the <code>AdmUid</code> cannot be determined.
	 */
	public long getUid()
		throws AdmObjectException
	{
		// May query the repository to find the uid.
		return(getAdmUid().getUid());
	}

}
