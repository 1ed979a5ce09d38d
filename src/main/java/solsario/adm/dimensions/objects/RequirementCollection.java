/*
 * Represents a requirement collection whose specification is stored as a complex spec of
 * components and mapped to the id attribute. setAdmSpec splits a plain spec into components while
 * keeping spaces inside a name intact. It wraps the components in AdmComplexSpec or, for twins,
 * AdmComplexSpecTwin, and then fills attributes. Unlike Requirement, no quotes are stripped.
 */
package solsario.adm.dimensions.objects;

import java.util.ArrayList;
import java.util.List;

import solsario.adm.dimensions.cmds.interfaces.WithAttrs;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmComplexSpec;
import solsario.adm.dimensions.objects.core.AdmComplexSpecTwin;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmTwin;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.dimensions.util.Encoding;
import solsario.adm.exception.AdmObjectException;

/**
 * Encapsulation of a Dimensions Requirement Collection.
 */
public class RequirementCollection
        extends AdmUidObjectImpl
{
    private static final String CLASS_NAME_SHORT = "RequirementCollection";

    public String getShortClassName()
    {
        return CLASS_NAME_SHORT;
    }

    private List getSpecComponentAttrNames()
    {
        List ret = new ArrayList();
        ret.add( "-AdmAttrNames.id" );
        return ret;
    }

    public RequirementCollection()
    {
    }

    public RequirementCollection( AdmBaseId admBaseId )
            throws AdmObjectException
    {
        super( admBaseId );
    }

    public RequirementCollection( AdmSpec admSpec )
            throws AdmObjectException
    {
        super( admSpec );
    }

    public RequirementCollection( AdmUid admUid )
            throws AdmObjectException
    {
        super( admUid );
    }

    public RequirementCollection( List specComponents )
            throws AdmObjectException
    {
        // Passing a complex spec means setAdmSpec skips the splitting branch and goes straight to
        // filling attributes.
        setAdmSpec( new AdmComplexSpec( specComponents, RequirementCollection.class ) );
    }

    public void setAdmSpec( AdmSpec admSpec )
            throws AdmObjectException
    {
        super.setAdmSpec( admSpec );
        if ( admSpec == null )
        {
            Debug.println( "Halden: RequirementCollection.setAdmSpec(admSpec == null)" ) ;
            throw new AdmObjectException( "Invalid specification parameter!" );
        }

        if ( !( admSpec instanceof AdmComplexSpec ) )
        {
            // protect embedded spaces from the spec list parser
            String spec = admSpec.getSpec();
            // Spaces become backspace characters before parsing and are restored in each component
            // afterwards. For example, MY COLL travels through the parser as MY\bCOLL and comes
            // back as the single component MY COLL. Any backspace already present in the spec text
            // also comes back as a space.
            spec = spec.replace(' ', '\b');
            List specComponents = Encoding.parseSpecList( spec );

            for(int i = 0; i < specComponents.size(); i++)
            {
                spec = (String)specComponents.get(i);
                spec = spec.replace('\b', ' ');
                specComponents.set(i, spec);
            }

            AdmSpec complexId = null;
            // The restored components feed both the twin and the plain branch, so both see the
            // original spaces.
            if ( admSpec instanceof AdmTwin )
            {
                complexId = new AdmComplexSpecTwin( specComponents, RequirementCollection.class, admSpec.getScopeObjects() );
                ((AdmComplexSpecTwin)complexId).setTwin(((AdmTwin)admSpec).getTwin());
            }
            else
            {
                complexId = new AdmComplexSpec( specComponents, RequirementCollection.class, admSpec.getScopeObjects() );
            }
            super.setAdmSpec( complexId );
        }
        List specAttrNames = getSpecComponentAttrNames();
        // The cast holds for plain input because that spec was replaced above with its complex
        // form.
        List specComponents = ((AdmComplexSpec)getAdmSpec()).getSpecComponents();
        AdmObjectImpl.populateSpecAttrs( this, specComponents, specAttrNames );
    }

    public AdmSpec getAdmSpec()
            throws AdmObjectException
    {
        super.getAdmSpec();
        // The runtime class overrides the type on the shared spec on every read.
        _admSpec.setObjType( getClass() );
        return _admSpec;
    }

    protected void initInterfaces()
    {
        try
        {
            // A failure here is logged and printed only; the caller never sees it.
            addInterface( WithAttrs.class.toString() );
        }
        catch ( AdmObjectException oops )
        {
            Debug.println( "Halden: initInterfaces() AdmObjectException - " + oops.toString() );
            System.err.println( oops.toString() );
        }
    }
}
