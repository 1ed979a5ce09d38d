package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;
import solsario.adm.framework.Cmd;

/**
 * The id attribute also serves as the attachment's file name.
 */
public class Attachment
	extends AdmUidObjectImpl
	implements DimFile
{
	private final static String CLASS_NAME_SHORT = "Attachment";

	/**
	 *  Retrieves the shortened class name (without package qualification) for an administration object.
	 *
	 * @return               the Attachment's shortened class name.
	 */
	public String getShortClassName()
	{
		return(CLASS_NAME_SHORT);
	}

	/**
	 *  Creates a Attachment.
	 */
	public Attachment()
	{
		return;
	}

	/**
	 *  Constructs a Attachment identified by the provided <code>AdmBaseId</code>, which
	 *  may be either an <code>AdmSpec</code> or <code>AdmUid</code> object.
	 *
	 * @param  admBaseId  an AdmBaseId identifying the AdmObject.
	 * @throws AdmObjectException  if the AdmBaseId parameter refers to an unsupported data type or the
	 *      identifier is invalid.
	 */
	public Attachment(AdmBaseId admBaseId)
		throws AdmObjectException
	{
		super(admBaseId);
	}

	/**
	 *  Constructs a Attachment object for the provided <code>AdmSpec</code>. The <code>AdmUid</code>
	 *  associated with this <code>Attachment</code> is kept the default <code>null</code>.
	 *
	 * @param  admSpec                    Attachment's AdmSpec.
	 * @throws AdmObjectException  if the specification is invalid.
	 */
	public Attachment(AdmSpec admSpec)
		throws AdmObjectException
	{
		super(admSpec);
	}

	/**
	 *  Constructs a Attachment object identified by the provided <code>AdmUid</code>.
	 *
	 * @param  admUid                     the AdmUid identifying the Attachment.
	 * @throws AdmObjectException  if the uid cannot be stored.
	 */
	public Attachment(AdmUid admUid)
		throws AdmObjectException
	{
		super(admUid);
	}

	/**
	 *  Constructs a Attachment object identified by the provided <code>id</code>.
	 *
	 * @param  attachmentId                     the String identifying the Attachment.
	 * @throws AdmObjectException  if the specification is invalid.
	 */
	public Attachment(String attachmentId)
		throws AdmObjectException
	{
		// The Class is looked up once and cached. A missing class becomes NoClassDefFoundError.
		setAdmSpec(new AdmSpec(attachmentId, (attachmentClass == null ? attachmentClass = classForName("solsario.adm.dimensions.objects.Attachment") : attachmentClass )));
	}

	/**
	 *  Stores the provided <code>AdmSpec</code> and extracts the attachment id from it.
	 *
	 * @param  admSpec  the Attachment's AdmSpec.
	 * @throws AdmObjectException  when the provided <code>admSpec</code> is <code>null</code>.
	 */
	public void setAdmSpec(AdmSpec admSpec)
		throws AdmObjectException
	{
		// The base call rejects null and stores the spec before the id is parsed.
		super.setAdmSpec(admSpec);

		if (admSpec == null)
		{
			Debug.println("Floz: Attachment.setAdmSpec(admSpec == null)");
			throw new AdmObjectException("Invalid specification parameter!");
		}

		// parse the spec -- we are only interested in the id
		AdmObjectImpl.parseSpec(admSpec.getSpec(), this, false, true, false, false, false);
	}

	/**
	 *  Overridden to return the AdmSpec for an attachment, updated with the current id.
	 *
	 * @return the AdmSpec for this object.
	 */
	public AdmSpec getAdmSpec()
		throws AdmObjectException
	{
		// May fetch the spec through the uid. That path calls setAdmSpec here and refreshes the id
		// attribute first.
		super.getAdmSpec();

		String id = (String)getAttrValue("-AdmAttrNames.id");

		// The spec text is rewritten from the id attribute on each call.
		_admSpec.setSpec(id);
		_admSpec.setObjType(this.getClass());

		return(_admSpec);
	}

	/**
	 *  Retrieves the name identification for display purposes on a user interface.
	 *
	 * @return                     Attachment's file name.
	 * @exception  AdmObjectException  declared by the overridden method.
	 * @see                        #getFileName
	 */
	public String getDisplayId()
		throws AdmObjectException
	{
		// Never null: an unknown name gives an empty string.
		return (getFileName());
	}

	/**
	 * getFileLength
	 * 
	 * Get length of file.
	 * 
	 * @return File length, or 0 if unknown.
	 * @see #getFileName
	 */
	public long getFileLength()
	{
		Cmd cmd = null;

		Long retLength = null;

		try
		{
			// A cached length avoids a query. Only an absent attribute triggers one.
			retLength = (Long)getAttrValue("-AdmAttrNames.dimfile_length");

			if (retLength == null)
			{
				cmd = AdmCmd.getCmd("WithAttrs.Query", this);
				cmd.setAttrValue("-CmdArguments.attributeNames","-AdmAttrNames.dimfile_length");
				cmd.execute();

				retLength = (Long)getAttrValue("-AdmAttrNames.dimfile_length");
			}
		}
		catch (Exception e)
		{}

		// Unknown length and a zero-length file both return 0.
		if (retLength == null)
			return 0;

		return (retLength.longValue());
	}

	/**
	 * getFileCheckSum
	 * 
	 * Get checksum value of file.
	 * 
	 * @return - always -1.
	 * @see #getFileName
	 */
	public long getFileCheckSum()
	{
		return(-1);
	}

	/**
	 * getFileName
	 * 
	 * Get name of file.
	 * 
	 * @return - Filename, or an empty string if unknown.
	 * @see #getFileLength
	 */
	public String getFileName()
	{
		Cmd cmd = null;

		String retFileName = null;

		try
		{
			// The file name is the id attribute, so getId and getFileName share one cached value
			// and one query.
			retFileName = (String)getAttrValue("-AdmAttrNames.id");

			if (retFileName == null)
			{
				cmd = AdmCmd.getCmd("WithAttrs.Query", this);
				cmd.setAttrValue("-CmdArguments.attributeNames","-AdmAttrNames.id");
				cmd.execute();

				retFileName = (String)getAttrValue("-AdmAttrNames.id");
			}
		}
		catch (Exception e)
		{}

		// An empty string stands for an unknown name, so callers never get null.
		if (retFileName == null)
			return "";

		return (retFileName);
	}

	static Class classForName(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException e)
		{
		   	// The checked exception becomes an Error so that the cached lookup can sit inside an
		   	// expression.
		   	throw new NoClassDefFoundError(e.getMessage());
		}
	}

	static Class attachmentClass;
}
