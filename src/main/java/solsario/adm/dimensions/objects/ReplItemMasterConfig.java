/*
 * Represents a master item replication configuration identified by an id;revision spec. The
 * id-and-revision constructor forms the spec and calls setAdmSpec, which stores it via the
 * superclass and then has parseSpec fill this object from it. getAdmSpec rebuilds the spec from
 * the id and revision attributes, and the display id is the object id.
 */
package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.exception.AdmObjectException;

public class ReplItemMasterConfig extends AdmUidObjectImpl

{
    public String getShortClassName() {return(CLASS_NAME_SHORT);}
    /** Constructor
      */
    public ReplItemMasterConfig()
    {
    super();   
    }
    public ReplItemMasterConfig(AdmBaseId admBaseId) throws AdmObjectException {
      super(admBaseId);
    }
    /** Constructor
      */
    public ReplItemMasterConfig(AdmSpec admSpec)
        throws AdmObjectException
    {
        super(admSpec);
    }

    /** Constructor
      */
    public ReplItemMasterConfig(AdmUid admUid) throws AdmObjectException
    {
        super(admUid);
    }
    /** Constructor.
      */
    public ReplItemMasterConfig(String id, String revision)
        throws AdmObjectException
    {
                // For example, id I1 and revision 1 give spec I1;1. setAdmSpec here runs this
                // class's override, so parsing happens during construction.
                this.setAdmSpec(new AdmSpec(id + ";" + revision,
            (configClass == null) ? (configClass = classForName("solsario.adm.dimensions.objects.ReplItemMasterConfig")) : (configClass)));
    }


    public void setAdmSpec(AdmSpec admSpec) throws AdmObjectException {
        super.setAdmSpec(admSpec);
        parseSpec(admSpec.getSpec(), this, false, true, false, false, true);
    }

    public AdmSpec getAdmSpec() throws AdmObjectException {
        super.getAdmSpec();
        String id = (String)getAttrValue("-AdmAttrNames.id");
        String revision = (String)getAttrValue("-AdmAttrNames.revision");
        String spec = id + ";" + revision;
        _admSpec.setSpec(spec);
        _admSpec.setObjType(this.getClass());
        return _admSpec;
    }

    /** Returns object titled to be displayed on gui
      */
    public String getDisplayId() throws AdmObjectException
    {
    return getId();
    }


    /* a constant describing the type of this class*/
    private static final String CLASS_NAME_SHORT = "Master Item Replication Configuration";

    static Class classForName(String name) {
        try
        {
        // Looks the class up by its fully qualified name; a ClassNotFoundException is rethrown as
        // a NoClassDefFoundError carrying its message.
        return (Class.forName(name));
        } catch (ClassNotFoundException ex)
        {
        throw (new NoClassDefFoundError(ex.getMessage()));
        }
    }
      /**
       * Shared across instances; it is set on the first id-and-revision construction and reused
       * after that.
       */
      static Class configClass;


}
