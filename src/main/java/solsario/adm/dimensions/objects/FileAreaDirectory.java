/*
 * Represents a directory inside a file area as a plain ADM object rather than a uid object. The
 * spec text itself is the identity: the parent stores it, getAdmSpec only stamps the object type,
 * and getDisplayId shows the last path element. initInterfaces registers four command interface
 * names, loading each Class once and caching it in a static field shared by all instances.
 */
package solsario.adm.dimensions.objects;

import java.io.File;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

public class FileAreaDirectory extends AdmObjectImpl
{
    private static final String CLASS_NAME_SHORT = "File Area Directory";
    public FileAreaDirectory()
    {
    }

 
    public FileAreaDirectory(AdmBaseId admBaseId) throws AdmObjectException
    {
        super(admBaseId);
    }

    
    public FileAreaDirectory(AdmSpec admOid) throws AdmObjectException
    {
        super(admOid);
    }


    
    public void setAdmSpec(AdmSpec admSpec) throws AdmObjectException
    {
        // Nothing is parsed into attributes here; the check only turns a missing spec into
        // AdmObjectException.
        super.setAdmSpec(admSpec);
        if(admSpec == null) 
        {
        	Debug.println("FileAreaDirectory.setAdmSpec(admSpec == null)");
			throw new AdmObjectException("Invalid specification parameter!");
        }
    }

    
    public AdmSpec getAdmSpec() throws AdmObjectException
    {
        super.getAdmSpec();
        // Marks the returned spec with the runtime class, so a subclass instance reports its own
        // type.
        _admSpec.setObjType(getClass());
        return _admSpec;
    }

    
    public String getDisplayId() throws AdmObjectException
    {
        // java.io.File.getName keeps the text after the last separator: "area/src/lib" gives
        // "lib". A null spec would make the File constructor throw NullPointerException.
        return ((new File(getAdmSpec().getSpec())).getName());
    }

    
    public String getShortClassName()
    {
        return CLASS_NAME_SHORT;
    }


    protected void initInterfaces()
    {
        try
        {
            // Each cache field is filled only while null; addInterface receives the
            // Class.toString() form, prefixed with "class " or "interface ".
            addInterface( ( (creatableClass==null)? (creatableClass=loadClass("solsario.adm.dimensions.cmds.interfaces.Creatable")) : creatableClass).toString());
            addInterface( ( (deletableClass==null)? (deletableClass=loadClass("solsario.adm.dimensions.cmds.interfaces.Deletable")) : deletableClass).toString());
            addInterface( ( (relatableClass==null)? (relatableClass=loadClass("solsario.adm.dimensions.cmds.interfaces.Relatable")) : relatableClass).toString());
            addInterface( ( (withAttrsClass==null)? (withAttrsClass=loadClass("solsario.adm.dimensions.cmds.interfaces.WithAttrs")) : withAttrsClass).toString());
			}
        catch(AdmObjectException e)
        {
        	// Failures from addInterface go to both the debug log and standard error;
        	// NoClassDefFoundError from loadClass is not caught here.
        	Debug.println("FileAreaDirectory.initInterfaces() AdmObjectException - " + e.toString());
			System.err.println(e.toString());
        }
    }

    // Interface classes, resolved on first use
    static Class creatableClass = null;
    static Class deletableClass = null;
    static Class relatableClass = null;
    static Class withAttrsClass = null;

	  static Class loadClass( String c)
	  {
	      try
	      {
	          return Class.forName(c);
	      }
	      catch( ClassNotFoundException e)
	      {
	          throw new NoClassDefFoundError( e.getMessage());
	      }
	  }

}
