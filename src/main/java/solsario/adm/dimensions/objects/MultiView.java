package solsario.adm.dimensions.objects;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.cmds.interfaces.Creatable;
import solsario.adm.dimensions.cmds.interfaces.Deletable;
import solsario.adm.dimensions.cmds.interfaces.Relatable;
import solsario.adm.dimensions.cmds.interfaces.WithAttrs;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.objects.core.AdmUidObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmException;
import solsario.adm.exception.AdmObjectException;

/**
 * Basic Implementation for Objects of Type MultiView
 */
public class MultiView extends AdmUidObjectImpl
{
    private static final  String CLASS_NAME_SHORT = "MultiView";


    public String getShortClassName()
    {
        return  CLASS_NAME_SHORT;
    }

    /**
     * Layout UIDs run from 1 to 10. getLayoutViewCount also accepts 0.
     */
    public static final int MV_LAYOUT_001_UID = 1;
    public static final int MV_LAYOUT_002_UID = 2;
    public static final int MV_LAYOUT_003_UID = 3;
    public static final int MV_LAYOUT_004_UID = 4;
    public static final int MV_LAYOUT_005_UID = 5;
    public static final int MV_LAYOUT_006_UID = 6;
    public static final int MV_LAYOUT_007_UID = 7;
    public static final int MV_LAYOUT_008_UID = 8;
    public static final int MV_LAYOUT_009_UID = 9;
    public static final int MV_LAYOUT_010_UID = 10;

     /**
     * Returns the number of views contained in the specified layout.
     *
     * @return Integer
     * @throws AdmObjectException
     */
    public static int getLayoutViewCount( int layout) throws AdmObjectException
    {
        int ret;
        // Views per layout: 0 gives 3, 1–2 give 2, 3–5 give 3, 6–9 give 4, and 10 gives 3. Any
        // other value throws.
        switch( layout)
        {
         case 0:
            ret = 3;
            break;
         case MV_LAYOUT_001_UID:
            ret = 2;
            break;
         case MV_LAYOUT_002_UID:
            ret = 2;
            break;
         case MV_LAYOUT_003_UID:
            ret = 3;
            break;
         case MV_LAYOUT_004_UID:
            ret = 3;
            break;
         case MV_LAYOUT_005_UID:
            ret = 3;
            break;
         case MV_LAYOUT_006_UID:
            ret = 4;
            break;
         case MV_LAYOUT_007_UID:
            ret = 4;
            break;
         case MV_LAYOUT_008_UID:
            ret = 4;
            break;
         case MV_LAYOUT_009_UID:
            ret = 4;
            break;
		case MV_LAYOUT_010_UID:
			ret = 3;
			break;
		default:
			throw new AdmObjectException("Invalid layout UID");
		}

        return( ret);
    }

    /**
     * Collects the names of the MVs related to the reports passed as a parameter.
     * Public MVs go to outNamesMvPublic, private MVs of the current user go to outNamesMv.
     * @return true if there are private MVs (belonging to other users) that have at least 
     * 	one report related to the ones passed as a parameter. False otherwise. 
     * @throws AdmException
     */
    public static boolean getMultiViewNamesFromReports
    	( List reports, SortedSet outNamesMv, SortedSet outNamesMvPublic) 
    	throws AdmException
    {
        // The null check comes before clearing, so on this error the caller's sets are left
        // untouched.
        if (reports == null || outNamesMv == null || outNamesMvPublic == null)
        {
        	throw new AdmObjectException("At least one of the inputs is null");
        }
        
        //The return value: if there are private MVs created by different users than
        //the current one, which contain a relationship towards the report
        boolean relatedMvPrivate = false; 
        
        //Cleanup recipients
        outNamesMv.clear();
        // The sets are cleared up front. If a later entry is not a report, the exception leaves
        // the names gathered from earlier reports in them.
        outNamesMvPublic.clear();

        //Current user
    	long userUid = ((AdmUidObject)
    			AdmCmd.getCurRootObj( User.class)).getAdmUid().getUid();
    	
    	//Fill the dependencies between reports and MVs
    	List  <Long> mvUids = null;
    	List  mvBaseIds = null;
    	List  mvObjects = null;
    	Object obj = null;
    	AdmUidObject admUidObj = null;
    	AdmUidObject mvUidObj = null;
    	MultiView mv = null;
		// Only these attributes are fetched. The is_public and user_uid casts below depend on them
		// being loaded.
		List attrNames = new ArrayList();
		attrNames.add( "-AdmAttrNames.object_spec");
		attrNames.add( "-AdmAttrNames.is_public");
		attrNames.add( "-AdmAttrNames.user_uid");

        for (int i = 0; i < reports.size(); i++)
        {
        		obj = reports.get(i);
            // A single non-report anywhere in the list aborts the whole call.
            if (obj == null || !(obj instanceof PersistentReport))
            {
            	//Only reports are accepted as input
            	throw new AdmObjectException
            		("At least one of the selected objects is not a report");
            }
            admUidObj = (AdmUidObject)obj;
            
			mvUids = new ArrayList();
            // Each row's first column is read as the UID of a related MultiView.
            DBIO query = new DBIO( 19137);
            query.bindInput(admUidObj.getUid()); 	//from UID
            query.bindInput(400L); 				//relationship type
            query.readStart();
            while(query.read())
            {
            		mvUids.add(Long.valueOf(query.getLong( 1)));
            }
            query.close();
            
            if (mvUids == null || mvUids.size() <= 0)
            {
            	//No multiview related to the current report. 
            	continue;
            }

            //Get the names from the UIDs, in order to check if the current MV
            //was created by the same user as the current one, or not
            mvBaseIds = new ArrayList();
            for (int j = 0; j < mvUids.size(); j++)
            {
                // The UIDs are turned into base ids so that all related MVs can be fetched in one
                // getObjects call.
                mvBaseIds.add( AdmHelperCmd.newAdmBaseId( 
                    mvUids.get(j).longValue(), MultiView.class));
            }

            mvObjects = AdmHelperCmd.getObjects( mvBaseIds, attrNames);
            
            //Name the MVs
            for (int j = 0; j < mvObjects.size(); j++)
            {
            	mv = (MultiView)mvObjects.get(j);
            	// Null entries returned by getObjects are skipped.
            	if (mv == null)
            	{
            		continue;
            	}
            	// is_public must be a non-null Boolean; a null value throws NullPointerException
            	// when unboxed.
            	if (((Boolean)mv.getAttrValue( "-AdmAttrNames.is_public")).booleanValue())
            	{
            		//Always add the public MVs
            		outNamesMvPublic.add( mv.getDisplayId());
            	}
            	else
            	{
            		// user_uid must be a non-null Long, compared against the current root User's
            		// UID.
            		if (((Long)mv.getAttrValue( "-AdmAttrNames.user_uid")).longValue() == userUid)
            		{
            			//Add only those which belong to the current user
            			outNamesMv.add( mv.getDisplayId());
            		}
            		else
            		{
            			//Private MV, real report owner is a different user than the current one
            			relatedMvPrivate = true;
            		}
            	}
            }
        }
        return( relatedMvPrivate);
    }


    /**
     * Standard Constructor
     */
    public MultiView()
    {
        super();
    }


    /**
     * Initialize the Object with the parameter
     * @param admBaseId contains the full specification (including type)
     */
    public MultiView( AdmBaseId admBaseId) throws AdmObjectException
    {
        super(admBaseId);
    }


    /**
     * Initialize the Object with the parameter
     * @param admSpec contains the full specification (including type)
     */
     public MultiView( AdmSpec admSpec) throws AdmObjectException
     {
         super(admSpec);
    }


    /**
     * Initialize the Object with the parameter
     * @param admUid
     */
    public MultiView( AdmUid admUid) throws AdmObjectException
    {
        super(admUid);
    }


    /**
     * Initialize Object with user name and id
     *
     */
     public MultiView( String userName, String id) throws AdmObjectException
    {
        // The spec is built as "user:id"; for example, "JSMITH" and "MV1" give "JSMITH:MV1".
        setAdmSpec( new AdmSpec(userName+":"+id, MultiView.class));
    }


    /**
     * Overrides setAdmSpec, sets object atribute & create specification string
     *
     */
    public void setAdmSpec(AdmSpec admSpec) throws AdmObjectException
    {
        super.setAdmSpec(admSpec);

        if (admSpec == null)
        {
            Debug.println("Quill: Type.setAdmSpec(admSpec == null)");
            throw new AdmObjectException("Invalid specification parameter!");
        }

        String spec = admSpec.getSpec();
        // Whatever parseSpec put in product_name is moved to user_name, and product_name is then
        // cleared, because getAdmSpec reads user_name.
        parseSpec(spec, this, true, true, false, false, false);

        try
        {
            setAttrValue("-AdmAttrNames.user_name", getAttrValue("-AdmAttrNames.product_name"));
            setAttrValue("-AdmAttrNames.product_name", null);
        }
        catch (Exception e)
        {
            // Any failure while moving the attribute is reported as "Invalid type", and the
            // original exception is dropped.
            throw new AdmObjectException ("Error: Invalid type");
        }

    }


    /**
     * Gets the AdmSpec for the object
     *
     * @return The AdmSpec for this object
     * @throws AdmObjectException
     */
    public AdmSpec getAdmSpec() throws AdmObjectException
    {
        String userName = (String) getAttrValue("-AdmAttrNames.user_name");
        String id       = (String) getAttrValue("-AdmAttrNames.id");

        String spec = userName+":"+id;

        _admSpec.setSpec(spec);
        _admSpec.setObjType(getClass());

        // Unlike the other types, the base getAdmSpec runs after the spec and type are set, so it
        // still has the last word on _admSpec.
        super.getAdmSpec();

        return _admSpec;
    }


    /**
     * Registers the interfaces supported by this object type.
     */
    protected void initInterfaces()
    {
        try
        {
            addInterface(Creatable.class.toString());
            addInterface(Deletable.class.toString());
            addInterface(Relatable.class.toString());
      		addInterface( WithAttrs.class.toString());
        } // try
        catch (AdmObjectException e)
        {
   			// A failure here is only written to Debug; any interface after the failing one is not
   			// registered.
   			Debug.println("Quill: initInterfaces() AdmObjectException - " + e.toString());
        } // catch
    } // initInterfaces()
} // end of class MultiView
