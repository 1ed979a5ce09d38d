/*
 * Represents a role section named by a spec that may carry a product prefix. setAdmSpec parses the
 * spec into attributes and falls back to the $GENERIC product when parsing set none. Unlike
 * RoleDefinition, it keeps the inherited getAdmSpec and interface setup.
 */
package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

/**
 * Encapsulation of a Dimensions Role Section
 */
public class RoleSection
        extends AdmObjectImpl
{
    private static final String CLASS_NAME_SHORT = "Role Section";

    public String getShortClassName()
    {
        return CLASS_NAME_SHORT;
    }

    public RoleSection()
    {
    }

    public RoleSection( AdmBaseId admBaseId )
            throws AdmObjectException
    {
        super( admBaseId );
    }

    public RoleSection(AdmSpec admSpec)
            throws AdmObjectException
    {
        super( admSpec );
    }

    public RoleSection( String roleSectionName )
            throws AdmObjectException
    {
        setAdmSpec( new AdmSpec( roleSectionName, RoleSection.class ) );
    }

    public void setAdmSpec( AdmSpec admSpec )
            throws AdmObjectException
    {
        super.setAdmSpec( admSpec );
        if ( admSpec == null )
        {
            Debug.println( "Marsk: RoleDefinition.setAdmSpec(admSpec == null)" ) ;
            throw new AdmObjectException( "Invalid specification parameter!" );
        }
        try
        {
            // a spec containing a colon carries a product prefix
            int hasColon = admSpec.getSpec().indexOf(':');
            // For example, PROD:SECT parses with the first flag true and SECT with it false. Parse
            // errors are rethrown as AdmObjectException with the message only.
            if(hasColon == -1)
                AdmObjectImpl.parseSpec( admSpec.getSpec(), this, false, true, false, false, false );
            else
                AdmObjectImpl.parseSpec( admSpec.getSpec(), this, true, true, false, false, false );
        }
        catch ( Exception e )
        {
            Debug.println( e );
            throw new AdmObjectException( e.getMessage() );
        }

        // The default applies only when the product name is still null, so a product name already
        // set is kept.
        if( getAttrValue("-AdmAttrNames.product_name") == null ) {
            setAttrValue( "-AdmAttrNames.product_name", "$GENERIC" );
        }
    }
}
