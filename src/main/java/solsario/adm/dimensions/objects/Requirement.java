/*
 * Represents a requirement whose specification is held as a complex spec of components, from which
 * the id attribute is filled. setAdmSpec splits any plain spec with Encoding.parseSpecList and
 * wraps the parts in AdmComplexSpec, or AdmComplexSpecTwin for twins, before it maps components to
 * attributes. Surrounding double quotes, used when a name contains spaces, are stripped in the
 * list constructor and for non-twin plain specs. getAdmSpec stamps the runtime class on the shared
 * spec before returning it.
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
 * Encapsulation of a Dimensions Requirement.
 */
public class Requirement
        extends AdmUidObjectImpl
{
    private static final String CLASS_NAME_SHORT = "Requirement";

    public String getShortClassName()
    {
        return CLASS_NAME_SHORT;
    }

    /**
     * Handed to populateSpecAttrs together with the spec components; only the id attribute is
     * listed.
     */
    private List getSpecComponentAttrNames()
    {
        List ret = new ArrayList();
        ret.add( "-AdmAttrNames.id" );
        return ret;
    }

    public Requirement()
    {
    }

    public Requirement( AdmBaseId admBaseId )
            throws AdmObjectException
    {
        super( admBaseId );
    }

    public Requirement( AdmSpec admSpec )
            throws AdmObjectException
    {
        super( admSpec );
    }

    public Requirement( AdmUid admUid )
            throws AdmObjectException
    {
        super( admUid );
    }

    public Requirement( List specComponents )
            throws AdmObjectException
    {
        // Building the complex spec here means the setAdmSpec call below skips the parsing branch
        // and only fills attributes.
        AdmSpec spec = new AdmComplexSpec(specComponents,Requirement.class);

        // if spec name is "obj_name" with embedded spaces, there can be quotes at the beginning and/or end of the spec
        String temp = spec.getSpec();
        // For the spec text "REQ 1" with its quotes, the quote at index 0 is dropped, then the
        // last quote (now at index 5) cuts off the tail, leaving REQ 1. A spec with only an
        // opening quote loses just that quote, because lastIndexOf then returns -1. The cut
        // removes everything from the last quote onward, not just a final character.
        int pos = temp.indexOf('"');
        if (pos == 0)
            temp = temp.substring(1);
        pos = temp.lastIndexOf('"');
        if (pos > 0)
            temp = temp.substring(0, pos);
        spec.setSpec(temp);
        setAdmSpec(spec);
    }

    public void setAdmSpec( AdmSpec admSpec )
            throws AdmObjectException
    {
        super.setAdmSpec( admSpec );
        // The null check follows the superclass call, so the superclass receives the value before
        // the exception is raised.
        if ( admSpec == null )
        {
            Debug.println( "Halden: Requirement .setAdmSpec(admSpec == null)" ) ;
            throw new AdmObjectException( "Invalid specification parameter!" );
        }

        if ( !( admSpec instanceof AdmComplexSpec ) )
        {
            List specComponents = Encoding.parseSpecList( admSpec.getSpec() );
            AdmSpec complexId = null;
            if ( admSpec instanceof AdmTwin )
            {
                // The twin branch keeps the twin reference and the scope objects, but unlike the
                // plain branch it does not strip quotes.
                complexId = new AdmComplexSpecTwin( specComponents, Requirement.class, admSpec.getScopeObjects() );
                ((AdmComplexSpecTwin)complexId).setTwin(((AdmTwin)admSpec).getTwin());
            }
            else
            {
                complexId = new AdmComplexSpec( specComponents, Requirement.class, admSpec.getScopeObjects() );
                // if spec name is "obj_name" with embedded spaces, there can be quotes at the beginning and/or end of the spec
                String temp = complexId.getSpec();
                int pos = temp.indexOf('"');
                if (pos == 0)
                    temp = temp.substring(1);
                pos = temp.lastIndexOf('"');
                if (pos > 0)
                    temp = temp.substring(0, pos);
                complexId.setSpec(temp);
            }
            // Replacing the stored spec with its complex form is what lets the cast to
            // AdmComplexSpec below succeed for plain input.
            super.setAdmSpec( complexId );
        }
        List specAttrNames = getSpecComponentAttrNames();
        List specComponents = ((AdmComplexSpec)getAdmSpec()).getSpecComponents();
        AdmObjectImpl.populateSpecAttrs( this, specComponents, specAttrNames );
    }

    public AdmSpec getAdmSpec()
            throws AdmObjectException
    {
        // The superclass result is discarded, and the type comes from getClass(), so a subclass
        // instance reports its own class.
        super.getAdmSpec();
        _admSpec.setObjType( getClass() );
        return _admSpec;
    }

    protected void initInterfaces()
    {
        try
        {
            // The interface is registered by its class string; a failure is only logged and
            // printed, so the caller never sees it.
            addInterface( WithAttrs.class.toString() );
        }
        catch ( AdmObjectException oops )
        {
            Debug.println( "Halden: initInterfaces() AdmObjectException - " + oops.toString() );
            System.err.println( oops.toString() );
        }
    }
}
