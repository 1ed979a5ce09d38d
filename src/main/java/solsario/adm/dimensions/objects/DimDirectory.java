/*
 * Models a directory as an ADM uid object whose path spec is split into two attributes and rebuilt
 * from them. setAdmSpec normalises the incoming spec with FileUtils.convertToUniDir, then stores
 * the FileUtils stem under parent_dir_name and the tail under id. getAdmSpec joins those two
 * attributes into a spec ending in '/' and writes it into the inherited _admSpec. initInterfaces
 * registers four command interface names, loading each Class by name only the first time and
 * caching it in a static field that every instance shares.
 */
package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.dimensions.util.FileUtils;
import solsario.adm.exception.AdmObjectException;

public class DimDirectory extends AdmUidObjectImpl
{
    private static final String CLASS_NAME_SHORT = "Directory";
    public DimDirectory()
    {
    }

 
    public DimDirectory(AdmBaseId admOid) throws AdmObjectException
    {
        super(admOid);
    }

    
    public DimDirectory(AdmSpec admOid) throws AdmObjectException
    {
        super(admOid);
    }

    
    public DimDirectory(final AdmUid admUid) throws AdmObjectException
    {
        super(admUid);
    }

    
    public void setAdmSpec(AdmSpec admSpec) throws AdmObjectException
    {
        // The parent takes the spec first; both attributes below are derived from that same spec
        // text.
        super.setAdmSpec(admSpec);
        if(admSpec == null) 
        {
		Debug.println("Quill: DimDirectory.setAdmSpec(admSpec == null)");
		throw new AdmObjectException("Invalid specification parameter!");
        }
        String dirUni = FileUtils.convertToUniDir(admSpec.getSpec());
        setAttrValue("-AdmAttrNames.parent_dir_name", 	FileUtils.getUniDirectoryStem(dirUni));
        setAttrValue("-AdmAttrNames.id", 		FileUtils.getUniDirectoryTail(dirUni));
    }

    
    public AdmSpec getAdmSpec() throws AdmObjectException
    {
        // Called for its effect on the inherited _admSpec; its return value is not needed because
        // the spec text and type are overwritten below.
        super.getAdmSpec();
        String spec = null;
        String stem = (String)getAttrValue("-AdmAttrNames.parent_dir_name");
        String tail = (String)getAttrValue("-AdmAttrNames.id");
        // When either part is missing or empty, the spec falls back to the tail alone, or stays
        // null when the tail is null.
        if ( stem == null || stem.length() == 0 || tail == null || tail.length() == 0)
        {
            if ( tail != null )
                spec = tail;
        }
        else
        {
            // A separator is added only when the stem lacks one: stem "a/b" with tail "c" gives
            // "a/b/c", and stem "a/b/" gives the same.
            if ( stem.charAt( stem.length() - 1) != '/' )
                spec = stem + '/' + tail;
            else
                spec = stem + tail;
        }
        // Forces a trailing '/': "a/b/c" becomes "a/b/c/", and an empty tail becomes "/". A null
        // spec is passed to setSpec unchanged.
        if ( spec!= null )
        {
            if ( spec.length() > 0 )
            {
                if ( spec.charAt( spec.length() - 1) != '/' )
                    spec += '/';
            }
            else
                spec += '/';
        }
        _admSpec.setSpec(spec);
        _admSpec.setObjType(getClass());
        return _admSpec;
    }

    
    public String getShortClassName()
    {
        return CLASS_NAME_SHORT;
    }


    protected void initInterfaces()
    {
        try
        {
            // Each line loads its class only while the static cache is null, then passes the
            // Class.toString() text, which starts with "class " or "interface ", to addInterface.
            addInterface( ( (creatableClass==null)? (creatableClass=loadClass("solsario.adm.dimensions.cmds.interfaces.Creatable")) : creatableClass).toString());
            addInterface( ( (deletableClass==null)? (deletableClass=loadClass("solsario.adm.dimensions.cmds.interfaces.Deletable")) : deletableClass).toString());
            addInterface( ( (relatableClass==null)? (relatableClass=loadClass("solsario.adm.dimensions.cmds.interfaces.Relatable")) : relatableClass).toString());
            addInterface( ( (withAttrsClass==null)? (withAttrsClass=loadClass("solsario.adm.dimensions.cmds.interfaces.WithAttrs")) : withAttrsClass).toString());
			}
        catch(AdmObjectException ape)
        {
        	// Only AdmObjectException from addInterface is caught here; a class that cannot be
        	// loaded raises NoClassDefFoundError from loadClass, which passes through this catch.
        	Debug.println("Quill: initInterfaces() AdmObjectException - " + ape.toString());
        	System.err.println(ape.toString());
        }
    }

    // Interface classes, resolved on first use
    static Class creatableClass = null;
    static Class deletableClass = null;
    static Class relatableClass = null;
    static Class withAttrsClass = null;
	
	  /**
	   * Turns the checked ClassNotFoundException into the unchecked NoClassDefFoundError, so it
	   * can be called inside expressions without a throws clause.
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
