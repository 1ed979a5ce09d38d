/*
 * Represents a subordinate item replication configuration with an id;revision spec. The
 * id-and-revision constructor builds the spec and routes it through setAdmSpec, which stores it
 * via the superclass and parses it into this object. getAdmSpec rebuilds it from the id and
 * revision attributes. Its display id joins the replication site and workset attributes, and falls
 * back to the plain id if either read fails.
 */
package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.exception.AdmObjectException;

public class ReplItemSubordinateConfig extends AdmUidObjectImpl

{
    public String getShortClassName() {return(CLASS_NAME_SHORT);}
    /** Constructor
      */
    public ReplItemSubordinateConfig()
    {
    super();   
    }
    public ReplItemSubordinateConfig(AdmBaseId admBaseId) throws AdmObjectException {
      super(admBaseId);
    }
    /** Constructor
      */
    public ReplItemSubordinateConfig(AdmSpec admSpec)
        throws AdmObjectException
    {
        super(admSpec);
    }

    /** Constructor
      */
    public ReplItemSubordinateConfig(AdmUid admUid) throws AdmObjectException
    {
        super(admUid);
    }
    /** Constructor.
      */
    public ReplItemSubordinateConfig(String id, String revision)
        throws AdmObjectException
    {
                // For id I1 and revision 1 the spec is I1;1.
                this.setAdmSpec(new AdmSpec(id + ";" + revision,
            (configClass == null) ? (configClass = classForName("solsario.adm.dimensions.objects.ReplItemSubordinateConfig")) : (configClass)));
    }


    public void setAdmSpec(AdmSpec admSpec) throws AdmObjectException {
        super.setAdmSpec(admSpec);
        // Same flag set as the other id;revision configuration classes.
        parseSpec(admSpec.getSpec(), this, false, true, false, false,true);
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
    String displayId = "";
    try {
        // Both attributes are read before displayId is set, so a failure on the second leaves no
        // partial site-only label.
        String siteId = AdmHelperCmd.getAttributeValue(this, "-AdmAttrNames.REPL_SITE_ID").toString();

        String workset = AdmHelperCmd.getAttributeValue(this, "-AdmAttrNames.REPL_WORKSET_ID").toString();
        
        // For example, site S1 and workset W1 display as S1 - W1.
        displayId = siteId + " - " + workset;
    }
    catch (Exception e) {
        // If it fails we get the id
        displayId = getId();     
    }
    // Holds either the joined label or the id; an exception from getId itself propagates instead.
    return displayId;
    }


    /* a constant describing the type of this class*/
    private static final String CLASS_NAME_SHORT = "Subordinate Item Replication Configuration";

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
