/*
 * Represents a replication inward transfer log whose spec is just its id. setAdmSpec stores a spec
 * through the superclass and parses it into this object, and getAdmSpec rebuilds it from the id
 * attribute. Unlike the configuration and transfer classes, it has no id-and-revision constructor
 * and no cached class object.
 */
package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.exception.AdmObjectException;

public class ReplInwardTransferLog extends AdmUidObjectImpl

{
    public String getShortClassName() {return(CLASS_NAME_SHORT);}
    /** Constructor
      */
    public ReplInwardTransferLog()
    {
    super();   
    }
    public ReplInwardTransferLog(AdmBaseId admBaseId) throws AdmObjectException {
      super(admBaseId);
    }
    /** Constructor
      */
    public ReplInwardTransferLog(AdmSpec admSpec)
        throws AdmObjectException
    {
        super(admSpec);
    }

    /** Constructor
      */
    public ReplInwardTransferLog(AdmUid admUid) throws AdmObjectException
    {
        super(admUid);
    }

    public void setAdmSpec(AdmSpec admSpec) throws AdmObjectException {
        super.setAdmSpec(admSpec);
        // The last flag is false here, where the id;revision classes pass true.
        parseSpec(admSpec.getSpec(), this, false, true, false, false,false);
    }

    public AdmSpec getAdmSpec() throws AdmObjectException {
        super.getAdmSpec();
        String id = (String)getAttrValue("-AdmAttrNames.id");
        // There is no revision or separator, so id L1 gives spec L1.
        String spec = id ;
        _admSpec.setSpec(spec);
        _admSpec.setObjType(this.getClass());
        return _admSpec;
    }

    /* a constant describing the type of this class*/
    private static final String CLASS_NAME_SHORT = "Replication Inward Transfer Log";
    
}
