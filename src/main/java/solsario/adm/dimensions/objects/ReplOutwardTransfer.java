/*
 * Represents a replication outward transfer, built and parsed exactly like the inward transfer:
 * specs take the form $GENERIC:id.AAAA-type;revision. The three-argument constructor assembles one
 * and sends it through setAdmSpec, which stores it via the superclass and parses it with all flags
 * set. getAdmSpec reassembles the same form from the id, type_name and revision attributes.
 */
package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.exception.AdmObjectException;

public class ReplOutwardTransfer extends AdmUidObjectImpl

{
    public String getShortClassName() {return(CLASS_NAME_SHORT);}
    /** Constructor
      */
    public ReplOutwardTransfer()
    {
    super();   
    }
    public ReplOutwardTransfer(AdmBaseId admBaseId) throws AdmObjectException {
      super(admBaseId);
    }
    /** Constructor
      */
    public ReplOutwardTransfer(AdmSpec admSpec)
        throws AdmObjectException
    {
        super(admSpec);
    }

    /** Constructor
      */
    public ReplOutwardTransfer(AdmUid admUid) throws AdmObjectException
    {
        super(admUid);
    }
    /** Constructor.
      */
    public ReplOutwardTransfer(String id, String type, String revision)
        throws AdmObjectException
    {
                // Chars appended after a String are added as letters, so this yields AAAA. For id
                // T2, type Y and revision 1 the spec is $GENERIC:T2.AAAA-Y;1.
                this.setAdmSpec(new AdmSpec("$GENERIC" + ":" + id + "." + 'A' + 'A' + 'A' + 'A' + "-" + type + ";" + revision,
             (configClass == null) ? (configClass = classForName("solsario.adm.dimensions.objects.ReplOutwardTransfer")) : (configClass)));

    }

    public void setAdmSpec(AdmSpec admSpec) throws AdmObjectException {
        super.setAdmSpec(admSpec);
        parseSpec(admSpec.getSpec(), this, true, true, true, true,true);
    }

    public AdmSpec getAdmSpec() throws AdmObjectException {
        // The superclass result is unused; the inherited _admSpec gets the rebuilt spec and this
        // class, then is returned.
        super.getAdmSpec();
        String id = (String)getAttrValue("-AdmAttrNames.id");
        String type_name = (String)getAttrValue("-AdmAttrNames.type_name");
        String revision = (String)getAttrValue("-AdmAttrNames.revision");
        String spec = "$GENERIC" + ":" + id + "." + 'A' + 'A' + 'A' + 'A' + "-" + type_name + ";" + revision;
        _admSpec.setSpec(spec);
        _admSpec.setObjType(this.getClass());
        return _admSpec;
    }

    /* a constant describing the type of this class*/
    private static final String CLASS_NAME_SHORT = "Replication Outward Transfer";

    static Class classForName(String name) {
        try
        {
        return (Class.forName(name));
        } catch (ClassNotFoundException ex)
        {
        // This is an unchecked Error, so the constructor's throws clause covers only
        // AdmObjectException.
        throw (new NoClassDefFoundError(ex.getMessage()));
        }
    }
      static Class configClass;


}
