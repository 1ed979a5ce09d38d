/*
 * Builds one server command string to fetch a stored object's content into a local file, then
 * defers to the inherited RPC execution. The constructor declares the accepted arguments and their
 * defaults. validateAttr limits the target to attachments, change documents, items and file-area
 * files. execute validates every argument, chooses one of four command forms by the object's
 * runtime type, and stores it in _cmdStr before calling super.execute(). The static Class fields
 * are caches that classForName fills lazily and that all instances share.
 */
package solsario.adm.dimensions.cmds.withbody;

import java.io.File;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.cmds.CmdUtils;
import solsario.adm.dimensions.cmds.RPCExecCmd;
import solsario.adm.dimensions.exception.DimBaseCmdException;
import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.objects.Attachment;
import solsario.adm.dimensions.objects.ChangeDocument;
import solsario.adm.dimensions.objects.FileAreaFile;
import solsario.adm.dimensions.objects.Item;
import solsario.adm.dimensions.objects.ItemFile;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.util.Encoding;
import solsario.adm.dimensions.util.PVCSPath;
import solsario.adm.exception.AdmException;
import solsario.adm.exception.AdmObjectException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.CmdArgDef;

/**
 * <p/>
 * Retrieves file-content and metadata for an object in Dimensions and stores the file and metadata locally.
 */
public class FetchCmd extends RPCExecCmd
{

	/**
	 * Create a new fetch command object with the required attributes and default values for the optional attributes
	 *
     * @throws AttrException
	 */
	public FetchCmd() throws AttrException
	{
		// Only the object and the user filename are required. Expand, overwrite and touch default
		// to FALSE, metadata writing defaults to TRUE, and workset, baseline and content type
		// default to null, which execute treats as not given.
		super();

		setAlias("WithBody.Fetch");

		// object to operate on
		setAttrDef( new CmdArgDef("-CmdArguments.AdmObject", true, admObjectClass==null?admObjectClass=classForName("solsario.adm.dimensions.objects.core.AdmObject"):admObjectClass) );

		// target filename
		setAttrDef( new CmdArgDef("-CmdArguments.userFilename", true, stringClass==null?stringClass=classForName("java.lang.String"):stringClass) );

		// expand the keywords or not
		setAttrDef( new CmdArgDef("-CmdArguments.userFileExpand", false, Boolean.FALSE, booleanClass==null?booleanClass=classForName("java.lang.Boolean"):booleanClass) );

		// overwrite the target file if it exists
		setAttrDef( new CmdArgDef("-CmdArguments.overwrite", false, Boolean.FALSE, booleanClass==null?booleanClass=classForName("java.lang.Boolean"):booleanClass) );

		// update the files timestamp even if the files content are not changed
		setAttrDef( new CmdArgDef("-CmdArguments.touch", false, Boolean.FALSE, booleanClass==null?booleanClass=classForName("java.lang.Boolean"):booleanClass) );

		// workset context for the operation
		setAttrDef( new CmdArgDef("-CmdArguments.Workset", false, null, admObjectClass==null?admObjectClass=classForName("solsario.adm.dimensions.objects.core.AdmObject"):admObjectClass) );

		// baseline context for the operation
		setAttrDef( new CmdArgDef("-CmdArguments.Baseline", false, null, admObjectClass==null?admObjectClass=classForName("solsario.adm.dimensions.objects.core.AdmObject"):admObjectClass) );

		// write metadata or not
		setAttrDef( new CmdArgDef("-CmdArguments.writeMetadata", false, Boolean.TRUE, booleanClass==null?booleanClass=classForName("java.lang.Boolean"):booleanClass) );

		// content type
		setAttrDef( new CmdArgDef("-CmdArguments.content_type", false, null, integerClass==null ? integerClass= classForName("java.lang.Integer") : integerClass) );

	}

    /**
     * Validates the given attribute
     * @param name the attributes name
     * @param attrDef the attributes definition
     * @param attrValue the value of the attribute
     * @throws AttrException
     */
    public void validateAttr(String name, AttrDef attrDef, Object attrValue) throws AttrException {

        // The inherited checks run first, so the definition's own rules apply before the
        // object-type restriction below.
        super.validateAttr(name, attrDef, attrValue);

		if (name.equals("-CmdArguments.AdmObject")) {
			// A null value fails every instanceof test, so it is rejected here along with any
			// other AdmObject subtype, whereas GetContentTypeCmd lets null through.
			if (!(attrValue instanceof Attachment)&&!(attrValue instanceof ChangeDocument)&&!(attrValue instanceof Item)&&!(attrValue instanceof FileAreaFile))
				throw new AttrException("Error: Object type is not supported!", attrDef, attrValue);
		}
		
	}

	public Object execute() throws DimBaseCmdException, AdmObjectException, AdmException {

		// Arguments are read and cast only after every one has passed validation, so the casts
		// below rely on the declared types.
		validateAllAttrs();

        boolean isDirectoryItem = false;

        AdmObject admObj = (AdmObject)getAttrValue("-CmdArguments.AdmObject");

        // The directory flag comes from the item's stored filename and is consulted only in the
        // Item branch; a null filename leaves it false.
        if (admObj instanceof ItemFile) {
            String path = ((ItemFile)admObj).getFileName();
            if (path != null && CmdUtils.isDirItemPath(path)) isDirectoryItem = true;
        }


		String userFile = (String)getAttrValue("-CmdArguments.userFilename");

		if ( admObj instanceof Attachment ) {

            StringBuffer sb = new StringBuffer("BC ");
            sb.append( Encoding.escapeSpec( AdmHelperCmd.getObject(admObj.getAdmBaseId().getScope()).getAdmSpec().getSpec() ));
            sb.append( " /ATTACHMENTS=([FILENAME=" );
            sb.append( Encoding.escapeSpec( admObj.getId() ));
            sb.append( ", USER_FILE=" );
            sb.append( Encoding.escapeSpec( userFile ));
            sb.append( "])");

			_cmdStr = sb.toString();

		} else if ( admObj instanceof Item ) {

			// For a directory item the target must read as a directory: a separator is appended
			// unless the name already ends in one or PVCSPath.hasNodeName reports a node name, so
			// with '/' as separator "out/dir" becomes "out/dir/" while "out/dir/" is left alone.
			if ( isDirectoryItem && !PVCSPath.hasNodeName(userFile) && !userFile.endsWith(new Character(File.separatorChar).toString()) )
			userFile += File.separatorChar;

			boolean expand = ((Boolean)getAttrValue("-CmdArguments.userFileExpand")).booleanValue();

			boolean overwrite = ((Boolean)getAttrValue("-CmdArguments.overwrite")).booleanValue();

			boolean touch = ((Boolean)getAttrValue("-CmdArguments.touch")).booleanValue();

			boolean writeMetadata = ((Boolean)getAttrValue("-CmdArguments.writeMetadata")).booleanValue();

			StringBuffer sb = new StringBuffer( "FI " );

			sb.append( Encoding.escapeSpec( admObj.getAdmSpec().getSpec() ));

			sb.append( " /USER_FILENAME=" );

			sb.append( Encoding.escapeSpec( userFile ));

			// EXPAND or NOEXPAND is always emitted, while OVERWRITE and TOUCH appear only when
			// set; NOMETADATA is added explicitly because writing metadata is the default.
			sb.append( expand ? " /EXPAND" : " /NOEXPAND" );

			sb.append( overwrite ? " /OVERWRITE" : "" );

			sb.append( touch ? " /TOUCH" : "" );

			if (!writeMetadata) {
				sb.append( " /NOMETADATA" );
			}

			AdmObject blnObj = (AdmObject)getAttrValue("-CmdArguments.Baseline");

			AdmObject wsetObj = (AdmObject)getAttrValue("-CmdArguments.Workset");

			// Baseline and workset are mutually exclusive: giving both throws after the flags are
			// built, giving one adds its escaped spec, and giving neither adds no context
			// qualifier.
			if (blnObj != null && wsetObj != null) {
				throw new DimInvalidAttributeException("Cannot have both baseline and workset qualifiers on fetch.");
			} else if (blnObj != null) {
				sb.append(" /BASELINE=");
				sb.append(Encoding.escapeSpec(blnObj.getAdmSpec().getSpec()));
			} else if (wsetObj != null) {
				sb.append(" /WORKSET=");
				sb.append(Encoding.escapeSpec(wsetObj.getAdmSpec().getSpec()));
			}

			_cmdStr = sb.toString();

		} else if ( admObj instanceof ChangeDocument ) {

			// Change documents use BC with a single FILENAME qualifier, so expansion, overwrite
			// and context arguments have no effect here.
			_cmdStr = "BC " + Encoding.escapeSpec( admObj.getAdmSpec().getSpec() ) + " /FILENAME=" + Encoding.escapeSpec( userFile );

		} else if ( admObj instanceof FileAreaFile ) {
			
			// File-area files go through PUTF, with FILENAME set to the stored file's spec and
			// FILENAME1 to the local target. CLASS is added only when a content type was supplied,
			// so 3 gives " /CLASS=3".
			boolean overwrite = ((Boolean)getAttrValue("-CmdArguments.overwrite")).booleanValue();

			Integer content_type = (Integer)getAttrValue("-CmdArguments.content_type");
			
			StringBuffer sb = new StringBuffer( "PUTF ");

			sb.append(" /FILENAME=" );
			sb.append( Encoding.escapeSpec( admObj.getAdmSpec().getSpec() ));
			
			sb.append( " /FILENAME1=" );
			sb.append( Encoding.escapeSpec( userFile ));
			
			sb.append( overwrite ? " /OVERWRITE" : "" );
			
		    if ( content_type != null )
		    	 sb.append(" /CLASS=" + content_type.toString());
			
			_cmdStr = sb.toString();
		}

		// _cmdStr must be assigned before this call, and the result is whatever the inherited
		// execute returns.
		return super.execute();
	}

	/**
	 * Each Class cache is looked up once through classForName on first constructor use and is then
	 * reused by later instances.
	 */
	static Class admObjectClass;
	static Class stringClass;
	static Class booleanClass;
	static Class integerClass;

	/**
	 * Converts the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the
	 * lookup can sit inside the field-assigning expressions in the constructor.
	 */
	static Class classForName( String className ) {
		try { return Class.forName(className); }
			catch(java.lang.ClassNotFoundException cnfe) { throw new NoClassDefFoundError(cnfe.getMessage()); }
	}

}
