/*
 * Answers a yes/no content-type question as a Boolean for an object or a bare filename, using
 * ChangeDocMIME for change documents and database queries otherwise. Both arguments are optional.
 * execute validates them, takes the filename from the spec for file-area files, and then tests the
 * cases in a fixed order: attachment, change document, non-empty filename, item or item file. Each
 * database branch maps a type code of 1 to TRUE and any other code to FALSE.
 */
package solsario.adm.dimensions.cmds.withbody;

import java.util.ArrayList;
import java.util.List;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.DBIOCmd;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.objects.Attachment;
import solsario.adm.dimensions.objects.ChangeDocument;
import solsario.adm.dimensions.objects.FileAreaFile;
import solsario.adm.dimensions.objects.Item;
import solsario.adm.dimensions.objects.ItemFile;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUidObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.util.ChangeDocMIME;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.Cmd;
import solsario.adm.framework.CmdArgDef;

public class GetContentTypeCmd extends DBIOCmd
{
	/**
	 * Neither argument is required, so a caller may supply just a filename, just an object, or
	 * both.
	 */
	public GetContentTypeCmd() throws AttrException {
		super();

		setAlias("WithBody.GetContentType");
		
		// object whose content type is queried
		setAttrDef( new CmdArgDef("-CmdArguments.AdmObject", false, admObjectClass==null?admObjectClass=classForName("solsario.adm.dimensions.objects.core.AdmObject"):admObjectClass) );
		
		// filename
		setAttrDef( new CmdArgDef("-CmdArguments.filename", false, stringClass==null?stringClass=classForName("java.lang.String"):stringClass) );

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
			// Unlike the fetch command, null is accepted here, and ItemFile is allowed alongside
			// the other four types.
			if ( attrValue!=null && !(attrValue instanceof Attachment) && !(attrValue instanceof ChangeDocument) && !(attrValue instanceof Item) && !(attrValue instanceof ItemFile) && !(attrValue instanceof FileAreaFile) )
				throw new AttrException("Error: Object type not supported!", attrDef, attrValue);
		}
	}
	
	public Object execute() throws DBIOException, DimBaseException, AdmException {
	    
	    validateAllAttrs();
	    
		AdmObject admObj = (AdmObject)getAttrValue("-CmdArguments.AdmObject");
		
		String filename = null;
		
		// A file-area file's own spec replaces any filename argument, so its extension drives the
		// lookup further down.
		if (admObj instanceof FileAreaFile )
		  filename = admObj.getAdmSpec().getSpec();
		else
	      filename = (String)getAttrValue("-CmdArguments.filename");
		
		// Attachments always answer FALSE without any query.
		if ( admObj instanceof Attachment )
		    return Boolean.FALSE;
		
		else if ( admObj instanceof ChangeDocument ) {
		    
			List attrs = new ArrayList();
			
			attrs.add("-AdmAttrNames.product_name");
			attrs.add("-AdmAttrNames.type_name");
			
			// Product and type names are read back through WithAttrs.Get, and the code takes the
			// result list in the same order as the requested names.
			Cmd cmd = AdmCmd.getCmd("WithAttrs.Get", admObj);
			
			cmd.setAttrValue("-CmdArguments.attributeNames", attrs);
			
			attrs = (List)cmd.execute();
			
			String productName = (String)attrs.get(0);
			
			String typeName = (String)attrs.get(1);
			
			Boolean ret =  ChangeDocMIME.getContentType(productName, typeName);

			// The database is consulted only when ChangeDocMIME returns null. Its default code
			// here is 1, so a missing row yields TRUE, the opposite of the other branches.
			if ( ret == null ) {

				DBIO query = new DBIO(1615);

			    query.bindInput(productName);

			    query.bindInput(typeName);

			    query.readStart();

			    int typ = 1;

			    if ( query.read() )

				    typ = query.getInt(2);

			    query.close();

			    ret = typ != 1 ? Boolean.FALSE : Boolean.TRUE;
			}
			
			return ret;
			
		} else if(filename != null && filename.length() != 0){

            // A non-empty filename is handled before the item check, so an Item with a filename
            // argument is judged by extension, not by uid. The format is the upper-cased text
            // after the last dot, or the whole name if there is no dot: "a.tar.gz" gives "GZ" and
            // "Makefile" gives "MAKEFILE".
            String format;
    		int pos = filename.lastIndexOf('.');
    		
    		if(pos == -1)
    		    format = filename.toUpperCase();
    		else
    		    format = filename.substring(pos + 1, filename.length()).toUpperCase();

    		// look up the content type of the file format
    		DBIO query = new DBIO(1085);
    
    		query.bindInput(format);
    
    		query.readStart();
    
    		// The default code of 2 makes an unknown format yield FALSE.
    		int typ = 2;
    
    		if(query.read())
    			typ = query.getInt(1);
    
    		query.close();
    
    		return typ != 1 ? Boolean.FALSE : Boolean.TRUE;
            
        } else if ( admObj instanceof Item || admObj instanceof ItemFile ) {
            
            // Items and item files are looked up by uid, which requires them to be AdmUidObject
            // instances; no matching row means FALSE.
            DBIO query = new DBIO(1060);
            
            query.bindInput( ((AdmUidObject)admObj).getAdmUid().getUid() );
            
            query.readStart();
                
            int typ = 2;
            
            if (query.read())
                typ = query.getInt(1);
            
            query.close();
            
            return typ != 1 ? Boolean.FALSE : Boolean.TRUE;
        }	
		
		// This is reached when the object is null or of another allowed type and no non-empty
		// filename was available.
		return Boolean.FALSE;
	}

	static Class admObjectClass;

	static Class stringClass;

	static Class classForName( String className ) {
		try { return Class.forName(className); }
			catch(java.lang.ClassNotFoundException cnfe) { throw new NoClassDefFoundError(cnfe.getMessage()); }
	}

}
