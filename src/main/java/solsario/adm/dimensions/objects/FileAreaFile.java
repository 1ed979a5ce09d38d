/*
 * Represents a single file inside a file area as a plain ADM object whose spec text is its
 * identity. setAdmSpec only rejects a missing spec after the parent stores it, getAdmSpec stamps
 * the runtime class on the inherited spec, and getDisplayId shows the file name taken from that
 * spec. initInterfaces registers four command interface names through Class objects loaded once
 * and cached in static fields.
 */
package solsario.adm.dimensions.objects;

import java.io.File;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

public class FileAreaFile extends AdmObjectImpl
{
    private static final String CLASS_NAME_SHORT = "File Area File";
    public FileAreaFile()
    {
    }

 
    public FileAreaFile(AdmBaseId admBaseId) throws AdmObjectException
    {
        super(admBaseId);
    }

    
    public FileAreaFile(AdmSpec admOid) throws AdmObjectException
    {
        super(admOid);
    }


    
    public void setAdmSpec(AdmSpec admSpec) throws AdmObjectException
    {
        super.setAdmSpec(admSpec);
        // The spec is kept as given, with no split into attributes.
        if(admSpec == null) 
        {
        	Debug.println("FileAreaFile.setAdmSpec(admSpec == null)");
			throw new AdmObjectException("Invalid specification parameter!");
        }
    }

    
    public AdmSpec getAdmSpec() throws AdmObjectException
    {
        super.getAdmSpec();
        // Records this object's runtime class as the spec's object type before returning the
        // shared _admSpec instance.
        _admSpec.setObjType(getClass());
        return _admSpec;
    }

    
    public String getDisplayId() throws AdmObjectException
    {
        // File.getName returns only the last path element: "area/src/Main.java" gives "Main.java".
        // A null spec would make the File constructor throw NullPointerException.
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
            // The class is loaded by name only while its static field is null; later instances
            // reuse the cached Class and its "interface "- or "class "-prefixed toString text.
            addInterface( ( (creatableClass==null)? (creatableClass=loadClass("solsario.adm.dimensions.cmds.interfaces.Creatable")) : creatableClass).toString());
            addInterface( ( (deletableClass==null)? (deletableClass=loadClass("solsario.adm.dimensions.cmds.interfaces.Deletable")) : deletableClass).toString());
            addInterface( ( (relatableClass==null)? (relatableClass=loadClass("solsario.adm.dimensions.cmds.interfaces.Relatable")) : relatableClass).toString());
            addInterface( ( (withAttrsClass==null)? (withAttrsClass=loadClass("solsario.adm.dimensions.cmds.interfaces.WithAttrs")) : withAttrsClass).toString());
			}
        catch(AdmObjectException e)
        {
        	// A failure in addInterface is logged and printed, and the remaining interfaces in the
        	// try block are skipped.
        	Debug.println("FileAreaFile.initInterfaces() AdmObjectException - " + e.toString());
			System.err.println(e.toString());
        }
    }

    // Interface classes, resolved on first use
    static Class creatableClass = null;
    static Class deletableClass = null;
    static Class relatableClass = null;
    static Class withAttrsClass = null;

	  /**
	   * Rethrows a missing class as the unchecked NoClassDefFoundError, which initInterfaces does
	   * not catch.
	   */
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
