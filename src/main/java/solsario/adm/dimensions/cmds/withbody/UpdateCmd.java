/*
 * Builds the command string that pushes a local file into the server for an item or a file-area
 * file, then defers to the inherited RPC execution. The constructor declares two required
 * arguments, the object and the local filename, plus optional ones. validateAttr accepts only Item
 * and FileAreaFile objects. execute validates all arguments, assembles a UI command for items or a
 * PUTF command for file-area files in _cmdStr, and then calls super.execute().
 */
package solsario.adm.dimensions.cmds.withbody;

import solsario.adm.dimensions.cmds.RPCExecCmd;
import solsario.adm.dimensions.exception.DimBaseCmdException;
import solsario.adm.dimensions.objects.FileAreaFile;
import solsario.adm.dimensions.objects.Item;
import solsario.adm.dimensions.objects.WorkSet;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.userattrs.AttributeDefinition;
import solsario.adm.dimensions.util.Encoding;
import solsario.adm.exception.AdmException;
import solsario.adm.exception.AdmObjectException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.CmdArgDef;

/**
 * <p/>
 * Updates an object in a Dimensions archive with the supplied file.
 *
 * The filename must be specified in the attribute -CmdArguments.userFilename.
 */
public class UpdateCmd extends RPCExecCmd
{
	/**
	 * keep defaults to TRUE and forceUpdate to FALSE, and the other optional arguments start
	 * unset. When the command is built, an empty string counts the same as null for each text
	 * argument.
	 */
	public UpdateCmd() throws AttrException {
		super();

		setAlias("WithBody.Update");

		setAttrDef( new CmdArgDef("-CmdArguments.AdmObject", true, admObjectClass==null?admObjectClass=classForName("solsario.adm.dimensions.objects.core.AdmObject"):admObjectClass) );
		setAttrDef( new CmdArgDef("-CmdArguments.userFilename", true, stringClass==null?stringClass=classForName("java.lang.String"):stringClass) );
		setAttrDef( new CmdArgDef("-CmdArguments.keep", false, new Boolean(true), booleanClass==null?booleanClass=classForName("java.lang.Boolean"):booleanClass) );
		setAttrDef( new CmdArgDef("-CmdArguments.forceUpdate", false, new Boolean(false), booleanClass==null?booleanClass=classForName("java.lang.Boolean"):booleanClass) );
		setAttrDef( new CmdArgDef("-CmdArguments.comment", false, stringClass==null?stringClass=classForName("java.lang.String"):stringClass) );
		setAttrDef( new CmdArgDef("-CmdArguments.Workset", false, workSetClass==null?workSetClass=classForName("solsario.adm.dimensions.objects.WorkSet"):workSetClass) );
		setAttrDef( new CmdArgDef("-CmdArguments.relatedChdocs", false, stringClass==null?stringClass=classForName("java.lang.String"):stringClass) );
		setAttrDef( new CmdArgDef("-CmdArguments.revision", false, stringClass==null?stringClass=classForName("java.lang.String"):stringClass) );
		setAttrDef( new CmdArgDef("-CmdArguments.status", false, stringClass==null?stringClass=classForName("java.lang.String"):stringClass) );
		setAttrDef( new CmdArgDef("-CmdArguments.content_encoding", false, stringClass==null?stringClass=classForName("java.lang.String"):stringClass) );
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

        super.validateAttr(name, attrDef, attrValue);

		if (name.equals("-CmdArguments.AdmObject")) {
			// Null fails both instanceof tests, so only Item and FileAreaFile values pass.
			if (!(attrValue instanceof Item)&&!(attrValue instanceof FileAreaFile))
				throw new AttrException("Error: Object type is not supported!", attrDef, attrValue);
		}
		
	}
	
	public Object execute() throws DimBaseCmdException, AdmObjectException, AdmException {

		validateAllAttrs();

		AdmObject admObj = (AdmObject) getAttrValue("-CmdArguments.AdmObject");

        String userFilename = (String) getAttrValue("-CmdArguments.userFilename");

		// keep and forceUpdate are unboxed directly, relying on validation and their Boolean
		// defaults.
		boolean keep = ((Boolean) getAttrValue("-CmdArguments.keep")).booleanValue();

		boolean forceUpdate = ((Boolean) getAttrValue("-CmdArguments.forceUpdate")).booleanValue();

		String comment = (String)getAttrValue("-CmdArguments.comment");

		String encoding = (String)getAttrValue("-CmdArguments.content_encoding");		
		
	    if ( admObj instanceof Item ) {
	
			_cmdStr = "UI";
			_cmdStr += " " + Encoding.escapeSpec( admObj.getAdmSpec().getSpec() );
	
			_cmdStr += " /USER_FILENAME=" + Encoding.escapeSpec( userFilename );
	
			// KEEP or NOKEEP is always present, and FORCE_UPDATE appears only when requested. Each
			// optional text qualifier below is added only when its value is non-null and
			// non-empty, and the value is escaped.
			_cmdStr += keep ? "/KEEP" : "/NOKEEP";
	
			_cmdStr += forceUpdate ? "/FORCE_UPDATE" : "";

			if(comment != null && comment.length() > 0)
			    _cmdStr += " /COMMENT=" + Encoding.escapeSpec(comment);
			
			if(encoding != null && encoding.length() > 0)
			    _cmdStr += " /CONTENT_ENCODING=" + Encoding.escapeSpec(encoding);		    
			
	        WorkSet workset = (WorkSet) getAttrValue("-CmdArguments.Workset");
	
			String chdocs = (String) getAttrValue("-CmdArguments.relatedChdocs");
	
			String revision = (String) getAttrValue("-CmdArguments.revision");
	
			String status = (String) getAttrValue("-CmdArguments.status");
	
			if(workset != null)
				_cmdStr += " /WORKSET=" + Encoding.escapeSpec(workset.getAdmSpec().getSpec());
	
			// The related change documents arrive as one comma-separated string, which
			// escapeSpecList turns into the body of a parenthesised list.
			if(chdocs != null && chdocs.length() > 0)
				_cmdStr += " /CHANGE_DOC_IDS=" + "(" + escapeSpecList(chdocs) + ")";
	
			if(revision != null && revision.length() > 0)
				_cmdStr += " /REVISION=" + Encoding.escapeSpec(revision);
	
			if(status != null && status.length() > 0)
				_cmdStr += " /STATUS=" + Encoding.escapeSpec(status);
			
			// Attribute qualifiers that AttributeDefinition derives from this command's own
			// arguments are appended last, after a space.
			_cmdStr += " " + AttributeDefinition.getAttrsCmdStringFromCmd( this );
			
	    } else if (admObj instanceof FileAreaFile) {
	    	
        	// PUTF here runs the opposite way from the fetch: FILENAME is the local file and
        	// FILENAME1 is the stored file's spec. forceUpdate maps to OVERWRITE, and CLASS is
        	// added only when a content type was given.
        	Integer content_type = (Integer)getAttrValue("-CmdArguments.content_type");
        	
        	_cmdStr = "PUTF";
			
			_cmdStr += " /FILENAME=" + Encoding.escapeSpec(userFilename);
			
			_cmdStr += " /FILENAME1=" + Encoding.escapeSpec(admObj.getAdmSpec().getSpec());
			
			if ( forceUpdate )
		    	 _cmdStr += " /OVERWRITE";

		    if ( content_type != null )
		    	 _cmdStr += " /CLASS=" + content_type.toString();
	    }

		// Returns whatever the inherited execute returns once _cmdStr has been set.
		return super.execute();
	}

	/**
	 * Each Class cache is filled on first use through classForName and shared by all instances.
	 */
	static Class admObjectClass;

	static Class stringClass;

	static Class booleanClass;

	static Class workSetClass;

	static Class integerClass;

	/**
	 * Turns a missing class into an unchecked NoClassDefFoundError so the lookup can sit inside
	 * the constructor's field-assigning expressions.
	 */
	static Class classForName( String className ) {
		try { return Class.forName(className); }
			catch(java.lang.ClassNotFoundException cnfe) { throw new NoClassDefFoundError(cnfe.getMessage()); }
	}

	/**
	 * Splits on commas, trims each entry, drops blank ones, escapes the rest and rejoins them with
	 * commas. " CD_1, ,CD_2 " gives the escaped CD_1 and CD_2 separated by one comma, and an
	 * all-blank input gives an empty string, leaving "()" in the command.
	 */
	private static String escapeSpecList( String list ) {
		String[] parts = list.split(",");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < parts.length; i++) {
			String part = parts[i].trim();
			if (part.length() == 0)
				continue;
			if (sb.length() > 0)
				sb.append(",");
			sb.append(Encoding.escapeSpec(part));
		}
		return sb.toString();
	}

}
