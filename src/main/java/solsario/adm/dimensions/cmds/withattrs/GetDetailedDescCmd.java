/*
 * Fetches the detailed description of a change document as text. execute builds an XDATA
 * FETCH_DBFILE command that names a fresh temporary file, stores it in _cmdStr, and calls the
 * inherited execute. It then reads that file back and returns its contents as a String.
 * validateAttr limits the object argument to ChangeDocument, the only type the command is built
 * for.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.io.IOException;

import solsario.adm.dimensions.cmds.RPCExecCmd;
import solsario.adm.dimensions.cmds.TempFileInputStream;
import solsario.adm.dimensions.exception.DimBaseCmdException;
import solsario.adm.dimensions.objects.ChangeDocument;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUidObject;
import solsario.adm.dimensions.util.Encoding;
import solsario.adm.exception.AdmException;
import solsario.adm.exception.AdmObjectException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.CmdArgDef;

public class GetDetailedDescCmd extends RPCExecCmd
{
	public GetDetailedDescCmd() throws AttrException {
			setAlias("GetDetailedDescCmd");
			// The Class is looked up on the first construction and cached in the static
			// admObjectClass, so later constructions reuse it.
			setAttrDef(new CmdArgDef("-CmdArguments.AdmObject", true, admObjectClass == null ? (admObjectClass = classForName("solsario.adm.dimensions.objects.core.AdmObject")) : admObjectClass));		
	}
	public void validateAttr(String name, AttrDef attrDef, Object attrValue) throws AttrException
    {
        super.validateAttr(name, attrDef, attrValue);
        
        if(name.equals("-CmdArguments.AdmObject"))
        {
        	if(!(attrValue instanceof ChangeDocument))    		
        		throw new AttrException("Error: Object type is not supported!", attrDef, attrValue);
        }
    }

	public Object execute() 
		throws DimBaseCmdException, AdmObjectException, AdmException {
		
		validateAllAttrs();
		
    	AdmObject admObj = (AdmObject)getAttrValue("-CmdArguments.AdmObject");
    	
    	String tmpfile = null;
    	
    	StringBuffer buff = null;
    	
    	String ret = null;
    	
    	if(admObj instanceof ChangeDocument)
    	{
    		buff = new StringBuffer("XDATA \"FETCH_DBFILE\" /PARAMETER=(");
    		buff.append("CLASS=CHDOC, ");
    		buff.append("ATTR=10000, ");
    		buff.append("UID=" + ((AdmUidObject)admObj).getAdmUid() + ", ");
    		// The temporary name is fixed before the command runs so that the same file can be
    		// read back after it completes.
    		tmpfile = TempFileInputStream.getTempFileName();
    		// The path is escaped because it is embedded inside the command text.
    		buff.append("USER_FILENAME=" + Encoding.escapeDMCLI(tmpfile) + ", ");
    		buff.append("OLD_FILE_VERSION=-1, ");
    		buff.append("NEW_FILE_VERSION=-1, ");
    		buff.append("ROLE_CHECK=N)");
    	}
    	
    	_cmdStr = new String(buff);
    	super.execute();
    	
        // tmpfile is set only in the ChangeDocument branch. A read failure is rethrown wrapped in
        // AdmException, and without a file the method returns null.
        if(tmpfile != null)
			try
    	{
				ret = TempFileInputStream.readAsString(tmpfile);
			}
    	catch (IOException e)
    	{
    		throw new AdmException(e);
    	}
    	
		return ret;
	}

    static Class admObjectClass;

    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            // Turns the checked exception into an Error, so the constructor calling this needs no
            // handler for it.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
