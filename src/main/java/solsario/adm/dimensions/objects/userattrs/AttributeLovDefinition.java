package solsario.adm.dimensions.objects.userattrs;

import solsario.adm.dimensions.objects.AdmObjectImpl;
import solsario.adm.dimensions.objects.AdmUidObjectImpl;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

/**

 *
 * Implements the AttributeLovDefinition class.  This class creates a
 * AttributeLovDefinition class that implements a Dimensions
 * attribute LOV definition.
 */
public class AttributeLovDefinition
        extends AdmUidObjectImpl
{
    private final static String CLASS_NAME_SHORT = "Attribute Lov Definition";
    /**
     * These Class fields are filled on first use and then reused.
     */
    static Class attributeLovDefinitionClass;
    static Class creatableClass;
    static Class deletableClass;
    static Class relatableClass;
    static Class withAttrsClass;

    // Make sure we have a SHORT name for this object class

    public String getShortClassName()
    {
        return CLASS_NAME_SHORT;
    }


    //------------------------------------------------------------
    // ---------------- CONSTRUCTORS -------------------------------
    //------------------------------------------------------------

    // Constructors - same signature as parent class - nothing new here, just
    // passing up to the parent

    /**

       * Creates AttributeLovDefinition object.
     */
    public AttributeLovDefinition() {;}



    /**

       * @param admBaseId - A textual specification for the attribute LOV definition.
       * @exception solsario.adm.exception.AdmObjectException - A undetermined exception
     */
    public AttributeLovDefinition( AdmBaseId admBaseId )
            throws AdmObjectException
    {
        super(admBaseId);
    }



    /**

      * @param admUid - Unique identifier of the attribute LOV definition.
      * @exception solsario.adm.exception.AdmObjectException - A undefined exception
     */
    public AttributeLovDefinition( AdmUid admUid )
            throws AdmObjectException
    {
        super(admUid);
    }



    // To keep consistent with the other parts of the API, let's create a
    // constructor that takes a string specification instead of an AdmSpec

    /**

      * Constructs the AttributeLovDefinition object.
      * @param productName - The product name.
      * @param roleName - The name of the attribute LOV definition.
      * @exception solsario.adm.exception.AdmObjectException - A undetermined exception.
     */
    public AttributeLovDefinition( String productName, String roleName )
            throws AdmObjectException
    {
        // The spec is "product:name". For example, "P" and "L" give "P:L". A null part is appended
        // as the text "null".
        setAdmSpec( new AdmSpec(new StringBuffer().append(productName).append(":").append(roleName).toString(), attributeLovDefinitionClass == null ? (attributeLovDefinitionClass = classForName("solsario.adm.dimensions.objects.userattrs.AttributeLovDefinition")) : attributeLovDefinitionClass ) );
    }



    // ------------------------------------------------------------
    // ----------------- ACCESSORS-----------------------------------
    // ------------------------------------------------------------



    /**

       * Specify the object's specification string. It uses the parent setAdmSpec()
       * method, with additional parsing done with the parseSpec() method.
       * @param admSpec The admSpec object that is associated with the
       * attribute LOV definition object.
       * @exception solsario.adm.exception.AdmObjectException - if admSpec is null
       * or cannot be parsed
     */
    public void setAdmSpec( AdmSpec admSpec )
            throws AdmObjectException
    {
        // First, call the superclass setAdmSpec() method
        super.setAdmSpec(admSpec);

        // The superclass receives the spec before it is checked here. A null spec then fails, and
        // nothing is parsed.
        if( admSpec == null )
        {
            Debug.println("Kestrel: AttributeLovDefinition.setAdmSpec(admSpec == null)");
            throw new AdmObjectException("Invalid specification parameter!");
        }
        AdmObjectImpl.parseSpec( admSpec.getSpec(),
                         this,
                         true,
                         true,
                         false,
                         false,
                         false );
    }



    /**

       * Retrieve the object specification. The spec is rebuilt on every call
       * from the product name and id attributes of this object.
       * @return The object's specification string held in an AdmSpec object.
       * @exception solsario.adm.exception.AdmObjectException - A undetermined exception
     */
    public AdmSpec getAdmSpec()
            throws AdmObjectException
    {
        // First, call the superclass getAdmSpec() method
        super.getAdmSpec();

        // Read the product name and LOV name segments
        String productName = (String)this.getAttrValue( "-AdmAttrNames.product_name" );
        // The spec is rebuilt from the product name and id attributes on every call. The
        // superclass result is not used; the inherited _admSpec is updated and returned. A missing
        // product "P" with id "L" gives "null:L".
        String vsName = (String)this.getAttrValue( "-AdmAttrNames.id" );
        // Recalculate the AdmSpec for this object
        String spec = new StringBuffer().append(productName).append(":").append(vsName).toString();

        // Set it
        _admSpec.setSpec(spec);

        // Also set the class for this object within the spec
        _admSpec.setObjType( this.getClass() );

        // Return it
        return _admSpec;
    }



    /**
     * Each interface is registered by its Class.toString() form, which for an interface is
     * "interface " followed by the fully qualified name.
     */
    protected void initInterfaces()
    {
        try
        {
            // The only commands allowed on this object
            this.addInterface( (creatableClass == null ? (creatableClass = classForName("solsario.adm.dimensions.cmds.interfaces.Creatable")) : creatableClass ) .toString() );
            this.addInterface( (deletableClass == null ? (deletableClass = classForName("solsario.adm.dimensions.cmds.interfaces.Deletable")) : deletableClass ) .toString() );
            this.addInterface( (relatableClass == null ? (relatableClass = classForName("solsario.adm.dimensions.cmds.interfaces.Relatable")) : relatableClass ) .toString() );
            this.addInterface( (withAttrsClass == null ? (withAttrsClass = classForName("solsario.adm.dimensions.cmds.interfaces.WithAttrs")) : withAttrsClass ) .toString() );
        }
        catch (AdmObjectException e)
        {
            // If one addInterface call fails, the remaining interfaces are not registered. The
            // failure is only logged and printed.
            Debug.println( new StringBuffer().append("Kestrel: initInterfaces() AdmObjectException - ").append(e.toString()).toString() );
            System.err.println( e.toString() );
        }
    }

    // Loads a class by name, rethrowing a missing class as NoClassDefFoundError
    static Class classForName(String className) {
        // Turns the checked ClassNotFoundException into an Error so the call can sit inside the
        // lazy-cache expressions.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
