/*
 * Represents a file area identified by a uid, whose spec text is parsed into attributes by the
 * shared AdmObjectImpl.parseSpec routine with a fixed set of flags. The three public strings name
 * the kinds of area.
 */
package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.exception.AdmObjectException;

public class FileArea extends AdmUidObjectImpl
{
    private static final String CLASS_NAME_SHORT = "File Area";

    public static String TYPE_LIBRARY_CACHE_AREA = "LIBRARY CACHE";
    public static String TYPE_WORK_AREA = "WORK";
    public static String TYPE_DEPLOYMENT_AREA = "DEPLOYMENT";

    public FileArea()
    {
    }

 
    public FileArea(AdmBaseId admOid) throws AdmObjectException
    {
        super(admOid);
    }

    
    public FileArea(AdmSpec admOid) throws AdmObjectException
    {
        super(admOid);
    }

    
    public FileArea( final AdmUid admUid) throws AdmObjectException
    {
        super(admUid);
    }

    
    public void setAdmSpec(AdmSpec admSpec) throws AdmObjectException
    {
        super.setAdmSpec(admSpec);
        // A null spec is rejected only after the parent has been given it; otherwise parseSpec
        // fills this object's attributes from the spec text.
        if(admSpec == null) throw new AdmObjectException("Invalid specification parameter!");
        AdmObjectImpl.parseSpec(admSpec.getSpec(), this, false, true,false,false,false);
    }

    
    public String getShortClassName()
    {
        return CLASS_NAME_SHORT;
    }

}
