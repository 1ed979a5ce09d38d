/*
 * Represents a role definition named by a simple spec. setAdmSpec parses the spec text into
 * attributes and then always sets the product name to $GENERIC. getAdmSpec rebuilds the spec text
 * from the id attribute, so the returned spec carries whatever id is current.
 */
package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.cmds.interfaces.Creatable;
import solsario.adm.dimensions.cmds.interfaces.Deletable;
import solsario.adm.dimensions.cmds.interfaces.Relatable;
import solsario.adm.dimensions.cmds.interfaces.WithAttrs;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

/**
 * Encapsulation of a Dimensions Role Definition.
 */
public class RoleDefinition
    extends AdmUidObjectImpl
{
    private static final String CLASS_NAME_SHORT = "Role Definition";

    public String getShortClassName()
    {
        return CLASS_NAME_SHORT;
    }

    public RoleDefinition()
    {
    }

    public RoleDefinition( AdmBaseId admBaseId )
        throws AdmObjectException
    {
        super( admBaseId );
    }

    public RoleDefinition(AdmSpec admSpec)
        throws AdmObjectException
    {
        super( admSpec );
    }

    public RoleDefinition( String roleName )
        throws AdmObjectException
    {
        // Wraps the bare role name in a plain AdmSpec and routes it through setAdmSpec so the
        // attributes are filled.
        setAdmSpec( new AdmSpec( roleName, RoleDefinition.class ) );
    }

    public void setAdmSpec( AdmSpec admSpec )
        throws AdmObjectException
    {
        super.setAdmSpec( admSpec );
        if ( admSpec == null )
        {
            Debug.println( "RoleDefinition.setAdmSpec(admSpec == null)" ) ;
            throw new AdmObjectException( "Invalid specification parameter!" );
        }
        try
        {
            // The first flag is always false here, whereas RoleSection passes true when the spec
            // contains a colon. Any failure is rethrown as an AdmObjectException that carries only
            // the message.
            AdmObjectImpl.parseSpec( admSpec.getSpec(), this, false, true, false, false, false );
        }
        catch ( Exception e )
        {
            Debug.println( e );
            throw new AdmObjectException( e.getMessage() );
        }
        // Overwrites whatever product name parsing produced, so every role definition reports
        // $GENERIC.
        setAttrValue( "-AdmAttrNames.product_name", "$GENERIC" );
    }

    public AdmSpec getAdmSpec()
        throws AdmObjectException
    {
        super.getAdmSpec();
        // The spec text is replaced by the id attribute on each read, so a change to that
        // attribute shows up in the returned spec.
        _admSpec.setSpec( (String)getAttrValue( "-AdmAttrNames.id" ) );
        _admSpec.setObjType( getClass() );
        return _admSpec;
    }

    protected void initInterfaces()
    {
        try
        {
            addInterface( Creatable.class.toString() );
            addInterface( Deletable.class.toString() );
            addInterface( Relatable.class.toString() );
            addInterface( WithAttrs.class.toString() );
        }
        catch ( AdmObjectException oops )
        {
            Debug.println( "RoleDefinition.initInterfaces(), AdmObjectException - " + oops.toString() );
            System.err.println( oops.toString() );
        }
    }
}
