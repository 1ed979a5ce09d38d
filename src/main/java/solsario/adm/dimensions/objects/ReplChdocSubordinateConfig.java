/*
 * Represents a subordinate change document replication configuration keyed by an id;revision spec.
 * Construction from id and revision builds the spec and sends it through setAdmSpec, which stores
 * it via the superclass and then parses it into this object. getAdmSpec reverses that from the
 * stored attributes. For display it reads the replication site attribute and falls back to the id
 * when that read fails.
 */
package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.exception.AdmObjectException;

public class ReplChdocSubordinateConfig extends AdmUidObjectImpl

{
    public String getShortClassName() {return(CLASS_NAME_SHORT);}
    /** Constructor
      */
    public ReplChdocSubordinateConfig()
    {
    super();   
    }
    public ReplChdocSubordinateConfig(AdmBaseId admBaseId) throws AdmObjectException {
      super(admBaseId);
    }
    /** Constructor
      */
    public ReplChdocSubordinateConfig(AdmSpec admSpec)
        throws AdmObjectException
    {
        super(admSpec);
    }

    /** Constructor
      */
    public ReplChdocSubordinateConfig(AdmUid admUid) throws AdmObjectException
    {
        super(admUid);
    }
    /** Constructor.
      */
    public ReplChdocSubordinateConfig(String id, String revision)
        throws AdmObjectException
    {
                // For example, id C1 and revision 3 give spec C1;3. The ternary assigns
                // configClass only while it is null, so the lookup runs once.
                this.setAdmSpec(new AdmSpec(id + ";" + revision,
            (configClass == null) ? (configClass = classForName("solsario.adm.dimensions.objects.ReplChdocSubordinateConfig")) : (configClass)));
    }


    public void setAdmSpec(AdmSpec admSpec) throws AdmObjectException {
        super.setAdmSpec(admSpec);
        parseSpec(admSpec.getSpec(), this, false, true, false, false,true);
    }

    public AdmSpec getAdmSpec() throws AdmObjectException {
        // The value returned by the superclass is discarded; the inherited _admSpec is updated in
        // place and returned.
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
    String displayId = "";
    try {
        // A failing attribute read, or a null value hitting toString, lands in the catch below.
        displayId = AdmHelperCmd.getAttributeValue(this, "-AdmAttrNames.REPL_SITE_ID").toString();
    }
    catch (Exception e) {
        // If it fails we get the id
        displayId = getId();     
    }
    return displayId;
    }



    /* a constant describing the type of this class*/
    private static final String CLASS_NAME_SHORT = "Subordinate Change Document Replication Configuration";

    static Class classForName(String name) {
        try
        {
        return (Class.forName(name));
        } catch (ClassNotFoundException ex)
        {
        throw (new NoClassDefFoundError(ex.getMessage()));
        }
    }
      static Class configClass;


}
