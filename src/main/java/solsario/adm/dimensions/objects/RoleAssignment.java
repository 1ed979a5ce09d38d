/*
 * Represents a role assignment identified by a multi-part spec whose components fill the user,
 * role, product, workset, part, capability, type and group attributes. setAdmSpec turns a plain
 * spec into a complex one and then maps its components onto those attributes. getAttrValue
 * intercepts the group uid attribute and returns the group's display name, fetched through AdmCmd,
 * instead of the number. getDisplayId combines the role and user attributes into a readable label.
 */
package solsario.adm.dimensions.objects;

import java.util.List;
import java.util.Vector;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.interfaces.Creatable;
import solsario.adm.dimensions.cmds.interfaces.Deletable;
import solsario.adm.dimensions.cmds.interfaces.Relatable;
import solsario.adm.dimensions.cmds.interfaces.WithAttrs;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmComplexSpec;
import solsario.adm.dimensions.objects.core.AdmComplexSpecTwin;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmTwin;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.dimensions.util.Encoding;
import solsario.adm.exception.AdmException;
import solsario.adm.exception.AdmObjectException;
import solsario.adm.framework.AttrException;

/**
 * Encapsulation of a Dimensions Role Assignment.
 */
public class RoleAssignment
    extends AdmObjectImpl
{
    private static final String CLASS_NAME_SHORT = "Role Assignment";

    public String getShortClassName()
    {
        return CLASS_NAME_SHORT;
    }

    /**
     * This list is handed to populateSpecAttrs together with the spec components. Its last entry
     * is the attribute that getAttrValue later translates into a group name.
     */
    private List getSpecComponentAttrNames()
    {
        List ret = new Vector();
        ret.add( "-AdmAttrNames.role_assign_username" );
        ret.add( "-AdmAttrNames.role_assign_role");
        ret.add( "-AdmAttrNames.role_assign_product" );
        ret.add( "-AdmAttrNames.role_assign_workset" );
        ret.add( "-AdmAttrNames.role_assign_part_id") ;
        ret.add( "-AdmAttrNames.role_assign_part_var" );
        ret.add( "-AdmAttrNames.role_assign_part_pcs" );
        ret.add( "-AdmAttrNames.role_assign_cap" );
        ret.add( "-AdmAttrNames.role_assign_type" );
        ret.add( "-AdmAttrNames.role_assign_group_uid" );
        return ret;
    }

    public RoleAssignment()
    {
    }

    public RoleAssignment( AdmBaseId admBaseId )
        throws AdmObjectException
    {
        super( admBaseId );
    }

    public RoleAssignment( AdmSpec admSpec )
        throws AdmObjectException
    {
        super( admSpec );
    }

    public RoleAssignment( List specComponents )
        throws AdmObjectException
    {
        // A complex spec skips the parsing branch of setAdmSpec and goes straight to filling
        // attributes.
        setAdmSpec( new AdmComplexSpec( specComponents, RoleAssignment.class ) );
    }

    public void setAdmSpec( AdmSpec admSpec )
        throws AdmObjectException
    {
        super.setAdmSpec( admSpec );
        if ( admSpec == null )
        {
            Debug.println( "Marsk: RoleAssignment.setAdmSpec(admSpec == null)" ) ;
            throw new AdmObjectException( "Invalid specification parameter!" );
        }

        if ( !( admSpec instanceof AdmComplexSpec ) ) {
            // Plain specs are split with parseSpecList without any quote or space handling, then
            // wrapped as a twin or plain complex spec carrying the original scope objects.
            List specComponents = Encoding.parseSpecList( admSpec.getSpec() );
            AdmSpec complexId = null;
            if ( admSpec instanceof AdmTwin )
            {
                complexId = new AdmComplexSpecTwin( specComponents, RoleAssignment.class, admSpec.getScopeObjects() );
                ((AdmComplexSpecTwin)complexId).setTwin(((AdmTwin)admSpec).getTwin());
            }
            else
            {
                complexId = new AdmComplexSpec( specComponents, RoleAssignment.class, admSpec.getScopeObjects() );
            }
        super.setAdmSpec( complexId );
        }
        // Attributes are filled after any conversion, so the cast to AdmComplexSpec relies on the
        // replacement above for plain input.
        AdmObjectImpl.populateSpecAttrs( this, ((AdmComplexSpec)getAdmSpec()).getSpecComponents(), getSpecComponentAttrNames() );

    }

    public AdmSpec getAdmSpec()
        throws AdmObjectException
    {
        super.getAdmSpec();
        _admSpec.setObjType( getClass() );
        return _admSpec;
    }

    protected void initInterfaces()
    {
        try
        {
            // Capabilities are registered by interface class string; an exception stops the
            // remaining registrations and is only logged and printed.
            addInterface( Creatable.class.toString() );
            addInterface( Deletable.class.toString() );
            addInterface( Relatable.class.toString() );
            addInterface( WithAttrs.class.toString() );
        }
        catch ( AdmObjectException oops )
        {
            Debug.println( "Marsk: initInterfaces() AdmObjectException - " + oops.toString() );
            System.err.println( oops.toString() );
        }
    }

    public String getDisplayId()
            throws AdmObjectException
    {
        // Produces role (user); for example, role DEV and user user1 give DEV (user1). Both values
        // are read through this class's getAttrValue.
        StringBuffer idStr = new StringBuffer();
        String roleName = this.getAttrValue( "-AdmAttrNames.role_assign_role" ).toString();
        String userName = this.getAttrValue( "-AdmAttrNames.role_assign_username" ).toString();
        idStr.append( roleName );
        idStr.append( " (" );
        idStr.append( userName );
        idStr.append( ")" );
        return idStr.toString();
    }

    public Object getAttrValue( String attrName )
            throws AdmObjectException
    {
        // replace the UID for role_assign_group_uid with the group name for display
        if ( attrName != null && attrName.equals( "-AdmAttrNames.role_assign_group_uid" ) )
        {
            // The raw stored value comes from the superclass. A null value, a value that is
            // neither a String nor a Long, or a uid of 0 all yield an empty string.
            Object value = super.getAttrValue( attrName );

            if ( value == null )
            {
                    return "";
            }
            else
            {
                long groupUid = 0;

                if ( value instanceof String )
                {
                    // A String uid such as 42 is parsed to 42L.
                    groupUid = Long.valueOf( ( String ) value ).longValue();
                }
                else if ( value instanceof Long )
                {
                    groupUid = ( ( Long ) value ).longValue();
                }

                if ( groupUid == 0)
                {
                    return "";
                }
                else
                {
                    // Looks the group up by uid. The fallback text is kept when the lookup throws
                    // any of the caught exceptions, so uid 42 with a failed lookup shows as
                    // unknown baseId (42).
                    AdmBaseId baseId = AdmCmd.newAdmBaseId( groupUid, Group.class );

                    String groupName = "unknown baseId (" + groupUid + ")";

                    try
                    {
                        AdmObject groupObj = AdmCmd.getObject( baseId );
                        groupName = groupObj.getDisplayId();
                    }
                    catch (AttrException e)
                    {
                        e.printStackTrace();
                    }
                    catch (DimBaseException e)
                    {
                        e.printStackTrace();
                    }
                    catch (AdmObjectException e)
                    {
                        e.printStackTrace();
                    }
                    catch (AdmException e)
                    {
                        e.printStackTrace();
                    }

                    return groupName;
                }
            }
        }
        else
        {
            // All other attributes pass through unchanged.
            return super.getAttrValue( attrName );
        }
    }
}
