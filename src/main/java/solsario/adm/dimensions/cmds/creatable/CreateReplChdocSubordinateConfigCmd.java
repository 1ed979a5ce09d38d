/*
 * Creates a subordinate site entry under an existing master request replication configuration,
 * optionally with a list of request types to replicate. The constructor declares the accepted
 * attributes, and execute validates them, checks the current user's ADMIN_REPL privilege and
 * confirms the master configuration exists and belongs to the current site. It then writes the new
 * configuration and its type links inside one DBIOTransactionManager transaction. Lookups made
 * before the transaction open their own DBIO, while everything inside it shares the DBIO handed to
 * the transaction. The static Class fields are resolved lazily on first use and cached.
 */
package solsario.adm.dimensions.cmds.creatable;

import java.util.Iterator;
import java.util.List;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.cmds.AdmResult;
import solsario.adm.dimensions.cmds.CmdUtils;
import solsario.adm.dimensions.cmds.DBIOCmd;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimAlreadyExistsException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.exception.DimLockedException;
import solsario.adm.dimensions.exception.DimMandatoryAttributeException;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.exception.DimNotExistsException;
import solsario.adm.dimensions.objects.Type;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUidObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.server.dbio.DBIOTransactionManager;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.CmdArgDef;

/**
 * Command with the alias "Creatable.Create"; callers set attributes by the names declared in the
 * constructor, then call execute once.
 */
public class CreateReplChdocSubordinateConfigCmd extends DBIOCmd {

    /**
     * Declares each attribute with whether it is mandatory, its default where one is given, and
     * its expected Java type, which validateAllAttrs checks against.
     */
    public CreateReplChdocSubordinateConfigCmd() throws AttrException
    {
	setAlias( "Creatable.Create" );

        // Only the master configuration object is mandatory; a null is still rejected again in
        // execute with a specific message.
        setAttrDef( new CmdArgDef( "-AdmAttrNames.REPL_CONFIG_OBJ", true, replChdocMasterConfigClass == null ? (replChdocMasterConfigClass = classForName("solsario.adm.dimensions.objects.ReplChdocMasterConfig")) : replChdocMasterConfigClass ) );

        // The subordinate site defaults to the current root NetBaseDatabase, so omitting it makes
        // the local site the subordinate.
        setAttrDef( new CmdArgDef( "-AdmAttrNames.REPL_BASEDB_OBJ", false, AdmCmd.getCurRootObj(netBaseDatabaseClass == null ? (netBaseDatabaseClass = classForName("solsario.adm.dimensions.objects.NetBaseDatabase")) : netBaseDatabaseClass), netBaseDatabaseClass == null ? (netBaseDatabaseClass = classForName("solsario.adm.dimensions.objects.NetBaseDatabase")) : netBaseDatabaseClass ) );

        // The new subordinate entry is enabled unless the caller says otherwise; the other boolean
        // flags below default to false.
        setAttrDef( new CmdArgDef( "-AdmAttrNames.REPL_IS_ENABLED", false, Boolean.TRUE, booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass ) );

        setAttrDef( new CmdArgDef( "-AdmAttrNames.REPL_IS_REFERENCE_SITE", false, Boolean.FALSE, booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass ) );

        // Null by default, meaning no request types are linked to the new configuration.
        setAttrDef( new CmdArgDef( "-CmdArguments.chdoc_types", false, null, listClass == null ? (listClass = classForName("java.util.List")) : listClass ) );

        setAttrDef( new CmdArgDef( "-AdmAttrNames.REPL_IS_REPLICATES_BACK", false, Boolean.FALSE, booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass ) );

        setAttrDef( new CmdArgDef( "-AdmAttrNames.REPL_IS_OFFLINE", false, Boolean.FALSE, booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass ) );

        // Not meant to be supplied by callers in practice: execute overwrites it with
        // "configId;revision" inside the transaction.
        setAttrDef( new CmdArgDef( "-CmdArguments.int_spec", false, stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass ) );
    }

    /**
     * Runs the checks in a fixed order, cheap argument checks first, then database lookups, then
     * the transactional writes, so a failure before the transaction writes nothing.
     */
    public Object execute() throws DBIOException, DimBaseException, AdmException
    {
        // Standard validation of attribute types etc.
        validateAllAttrs();

	// Check current user has global admin privilege.
	if ( !CmdUtils.hasCurrUserAdminPrivilege( "ADMIN_REPL" ) )
	    throw new DimNoPrivilegeException( "ADMIN_REPL" );

	final AdmObject configObj = (AdmObject) getAttrValue( "-AdmAttrNames.REPL_CONFIG_OBJ" );
	final AdmObject baseDbObj = (AdmObject) getAttrValue( "-AdmAttrNames.REPL_BASEDB_OBJ" );
	// Unchecked List; each element is cast to AdmObject during validation, so a foreign element
	// type fails with ClassCastException there.
	final List typeList = (List) getAttrValue( "-CmdArguments.chdoc_types" );
	final boolean isEnabled = ( (Boolean) getAttrValue( "-AdmAttrNames.REPL_IS_ENABLED" ) ).booleanValue();
	final boolean isReferenceSite = ( (Boolean) getAttrValue( "-AdmAttrNames.REPL_IS_REFERENCE_SITE" ) ).booleanValue();
	final boolean isReplicatesBack = ( (Boolean) getAttrValue( "-AdmAttrNames.REPL_IS_REPLICATES_BACK" ) ).booleanValue();
	final boolean isOffline = ( (Boolean) getAttrValue( "-AdmAttrNames.REPL_IS_OFFLINE" ) ).booleanValue();
	// Stored as the transferred flag on every subordinate row this command writes; it is never
	// taken from the caller.
	final boolean isTransfered = true;

	if ( configObj == null )
	    throw new DimMandatoryAttributeException( "Master replication configuration must be specified." );
        if ( baseDbObj == null )
            throw new DimMandatoryAttributeException( "Subordinate site must be specified." );
        // An empty or absent list skips type validation here and type insertion later.
        if ( typeList != null && typeList.size() > 0 )
        {
            Iterator it = typeList.iterator();
            while ( it.hasNext() )
            {
                AdmObject typeObj = (AdmObject) it.next();
                // A null or non-Type element is reported with the same message as a missing list.
                if ( typeObj == null || !( typeObj instanceof Type ) )
                    throw new DimMandatoryAttributeException( "List of request types to be replicated must be specified." );
                
                //Check that all types are indeed changedoc types
                Class parentClass = (Class) AdmHelperCmd.getAttributeValue( typeObj, "-AdmAttrNames.parent_class" );
                // The type's parent class must be exactly the ChangeDocument class; a subclass or
                // a null parent_class fails the equals test.
                if ( !( changeDocumentClass == null ? (changeDocumentClass = classForName("solsario.adm.dimensions.objects.ChangeDocument")) : changeDocumentClass ).equals( parentClass ) )
                    throw new DimMandatoryAttributeException( "List of request types to be replicated must be specified." );

                //Check that type does not belong to $GENERIC product
                String productId = (String) AdmHelperCmd.getAttributeValue( typeObj, "-AdmAttrNames.product_name" );
                // The product comparison ignores case, so "$generic" is rejected just like
                // "$GENERIC".
                if ( "$GENERIC".equalsIgnoreCase( productId ) )
                {
                    StringBuffer msg = new StringBuffer();
                    msg.append( "Request type $GENERIC:" ).append( typeObj.getId() ).append( " cannot be used to define a replication configuration." );
                    throw new DimInvalidAttributeException( msg.toString() );
                }
            }
        } 

	final String configId = configObj.getId();
        // Returns -1 when no master row matches this id and class code 61, which is turned into a
        // not-exists error.
        long configUid = getMasterConfigUid( configId, 61 );
        if ( configUid == -1L )
        {
            StringBuffer msg = new StringBuffer();
            msg.append( "Master request replication configuration " ).append( configId ).append( " does not exist." );
            throw new DimNotExistsException( msg.toString() );
        }

	// The local site's uid is needed twice: to check ownership of the master configuration and to
	// tell whether the subordinate is the local site.
	final AdmObject thisSite = AdmCmd.getCurRootObj( netBaseDatabaseClass == null ? (netBaseDatabaseClass = classForName("solsario.adm.dimensions.objects.NetBaseDatabase")) : netBaseDatabaseClass );
	long siteUid = ((AdmUidObject) thisSite).getUid();
        // Passing null makes isLocalReplConfig open its own DBIO, since no transaction has started
        // yet.
        if  ( !isLocalReplConfig( null, configUid, 61, siteUid ) ) 
        {
            StringBuffer msg = new StringBuffer();
            msg.append( "Remote master request replication configuration " ).append( configId ).append( " is not updatable." );
            throw new DimLockedException( msg.toString() );            
        }

        //Check that subordinate site exists
        try 
        {
            ((AdmUidObject) baseDbObj).getUid();
        } catch( AdmException ae ) 
        {  
            // Any AdmException from getUid is treated as the subordinate not existing; the
            // original exception is only written to the debug log.
            Debug.println( ae );
            StringBuffer msg = new StringBuffer();
            msg.append( "Subordinate base database " ).append( baseDbObj.getAttrValue( "-AdmAttrNames.sender_id" ) ).append( " does not exist." );
            throw new DimNotExistsException( msg.toString() );
        }

        // Read after the existence check, so getUid below is expected to succeed.
        final String subordinateSiteId = (String) AdmHelperCmd.getAttributeValue( baseDbObj, "-AdmAttrNames.sender_id" );
        final long subordinateSiteUid = ((AdmUidObject) baseDbObj).getUid();
        // Passed to validateConfigData as true when the subordinate is the same database as the
        // current site.
        final boolean isLocalSubordinate = ( subordinateSiteUid == siteUid );

	// Create replication configuration and any supplied request types.
	new DBIOTransactionManager().execute( new DBIOTransactionManager.DBIOTransaction()
	{
	    public void execute( DBIO dbCtx ) throws AdmException
	    {
                // The revision is computed inside the transaction so the max-revision read and the
                // insert use the same DBIO.
                final String revision = getNextConfigRevision( dbCtx, configId, 61 );
                // Records the new configuration's identity on the command, e.g. id "CFG1" with
                // revision "2" gives "CFG1;2".
                setAttrValue( "-CmdArguments.int_spec", (new StringBuffer()).append( configId ).append( ";" ).append( revision ).toString() );
                // Throws before any insert if this id and revision already exist or the
                // subordinate site is already set up for this configuration.
                validateConfigData( dbCtx, configId, revision, subordinateSiteUid, isLocalSubordinate );
                // A fresh uid for the new subordinate row, separate from the master uid found
                // before the transaction; it shadows that outer variable inside this block.
                final long configUid = getNewUid( dbCtx );
                insertConfigData( dbCtx, configUid, configId, revision, subordinateSiteUid, subordinateSiteId, isEnabled, isTransfered, isReplicatesBack, isReferenceSite, isOffline );
                // All types are validated before any type link is inserted, so an already-assigned
                // type stops the loop before any link row is written.
                if ( typeList != null && typeList.size() > 0 )
                {
                    validateTypeData( dbCtx, typeList, configId, revision );
                    insertTypeData( dbCtx, typeList, configUid );
                }
	    }
	}
	);

	AdmResult retResult = new AdmResult( "Operation completed" );
        // Fills the result's base identifier from this command for the ReplChdocSubordinateConfig
        // class.
        AdmCmd.populateBaseIdFromAdmResult( this, retResult, replChdocSubordinateConfigClass == null ? (replChdocSubordinateConfigClass = classForName("solsario.adm.dimensions.objects.ReplChdocSubordinateConfig")) : replChdocSubordinateConfigClass );
        return retResult;
    }

    /**
     * Both checks use class code 61; either hit throws DimAlreadyExistsException.
     */
    private void validateConfigData( DBIO dbCtx, String configId, String revision, long subordinateSiteUid, boolean isLocalSubordinate ) throws AdmException
    {
        // Matches on id, class and the revision just computed.
        if( replConfigExists( dbCtx, configId, 61, revision ) )
        {
            StringBuffer msg = new StringBuffer();
            msg.append( "Configuration name " ).append( configId ).append( " has already been specified." );
            throw new DimAlreadyExistsException( msg.toString() );
        }

	//Check if remote site details have been defined previously. Site details must be unique.
	boolean foundRemoteSubordinate = isRemoteSubordinateAlreadyDefined( dbCtx, configId, 61, subordinateSiteUid );
	// Matches on configuration id, class and subordinate site uid, regardless of revision.
	if ( foundRemoteSubordinate )
        {   
	    throw new DimAlreadyExistsException( "These subordinate site details have already been specified." );
        }
    }

    /**
     * True when the query for message 1497 returns at least one row for this id, class and site
     * uid.
     */
    private boolean isRemoteSubordinateAlreadyDefined( DBIO dbCtx, String configId, int repClass, long baseDbUid ) throws AdmException 
    {      
	dbCtx.resetMessage( 1497 );
	dbCtx.bindInput( configId );
	dbCtx.bindInput( repClass );
	dbCtx.bindInput( baseDbUid );
	dbCtx.readStart();
	boolean defined = dbCtx.read( 512 );
	dbCtx.close( 131072 );
        return defined;
    }

    /**
     * True when a row exists for this exact id, class and revision.
     */
    private boolean replConfigExists( DBIO dbCtx, String configId, int replClass, String revision ) throws DBIOException, DimBaseException, AdmException
    {      
	dbCtx.resetMessage( 1492 );
	dbCtx.bindInput( configId );
	dbCtx.bindInput( replClass );
	dbCtx.bindInput( revision );
	dbCtx.readStart();
	boolean exists = dbCtx.read( 512 );
	dbCtx.close( 131072 );
        return exists;
    }

    /**
     * Derives the next revision as a decimal string from the current maximum: none gives "0", "3"
     * gives "4", and a non-numeric value such as "A" also gives "0".
     */
    private String getNextConfigRevision( DBIO dbCtx, String configId, int replClass ) throws AdmException
    {
        // Null when no row exists for this id and class.
        String revision = getMaxConfigRevision( dbCtx, configId, replClass );
        if( revision == null )
            revision = "0";
        else
        {
            try 
            {
                int rev = Integer.parseInt( revision );
                revision = (new Integer( ++rev )).toString();
            } catch( NumberFormatException nfe ) {
                // A non-numeric revision is logged and restarted at "0" instead of failing the
                // command.
                Debug.println( nfe );          
                revision = "0";
            }
        }

        return revision;
    }

    /**
     * Reads the first column of the first row returned by message 1459, or null when there is no
     * row.
     */
    private String getMaxConfigRevision( DBIO dbCtx, String configId, int replClass ) throws AdmException
    {
        dbCtx.resetMessage( 1459 );
        dbCtx.bindInput( configId );
        dbCtx.bindInput( replClass );
        dbCtx.readStart();
        String lastRevision = dbCtx.read( 512 ) ? dbCtx.getString( 1 ) : null;
        dbCtx.close( 131072 );
        return lastRevision;
    }   

    /**
     * Writes two rows under the same configUid: first the configuration header (id, class 61,
     * creating user, revision, a null string value), then the subordinate site details and flags.
     */
    private void insertConfigData( DBIO dbCtx, long configUid, String configId, String revision, long subordinateSiteUid, String subordinateSiteId, boolean isEnabled, boolean isTransfered, boolean isReplicatesBack, boolean isReferenceSite, boolean isOffline ) throws AdmException
    {
        // Values are bound positionally, so the bindInput order must match what each statement
        // expects.
        dbCtx.resetMessage( 1461 );
        dbCtx.bindInput( configUid );
        dbCtx.bindInput( configId );
        dbCtx.bindInput( 61L );
        // The creating user is the current root User object's id.
        dbCtx.bindInput( AdmCmd.getCurRootObj( userClass == null ? (userClass = classForName("solsario.adm.dimensions.objects.User")) : userClass).getId() );
        dbCtx.bindInput( revision );
        // A null is bound with its String type, presumably so the driver knows the parameter type.
        dbCtx.bindInput( null, stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass );
        dbCtx.write( 65536 );
        dbCtx.close( 131072 );

	// Same configUid as the header row above, linking the site details to it.
	dbCtx.resetMessage( 1462 );
        dbCtx.bindInput( configUid );
        dbCtx.bindInput( subordinateSiteUid );
        dbCtx.bindInput( null, stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass );
        dbCtx.bindInput( isEnabled );
        dbCtx.bindInput( isTransfered );
        dbCtx.bindInput( isReplicatesBack );
        dbCtx.bindInput( subordinateSiteId );
        dbCtx.bindInput( isReferenceSite );
	dbCtx.bindInput( isOffline );
        dbCtx.write( 65536 );
        dbCtx.close( 131072 );
    }

    /**
     * Runs outside any transaction on its own DBIO and returns -1 when no row matches.
     */
    private long getMasterConfigUid( String configId, int repClass ) throws AdmException
    {
	DBIO dbCtx = new DBIO( 1499 );
        dbCtx.bindInput( configId );
        dbCtx.bindInput( repClass );
        dbCtx.readStart();
        // The no-row value -1 is what execute checks for.
        long configUid = dbCtx.read() ? dbCtx.getLong( 1 ) : -1L;
        dbCtx.close();
	return configUid;
    }

    /**
     * True when message 1498 returns a row for this configuration uid, class and site uid, meaning
     * the configuration is owned by that site.
     */
    private boolean isLocalReplConfig( DBIO dbCtx, long configUid, int replClass, long siteUid ) throws AdmException 
    {
        boolean isOwned = false;
        // Reuses a supplied transaction context; the else branch opens and closes its own DBIO for
        // callers outside a transaction.
        if ( dbCtx != null )
        {
            dbCtx.resetMessage( 1498 );
            dbCtx.bindInput( configUid );
            dbCtx.bindInput( replClass );
            dbCtx.bindInput( siteUid );
            dbCtx.readStart();
            isOwned = dbCtx.read( 512 );
            dbCtx.close( 131072 );
        } else {
            dbCtx = new DBIO( 1498 );
            dbCtx.bindInput( configUid );
            dbCtx.bindInput( replClass );
            dbCtx.bindInput( siteUid );
            dbCtx.readStart();
            isOwned = dbCtx.read();
            dbCtx.close(); 
        }
        return isOwned;
    }
    
    /**
     * True when a row exists linking this type uid, under constant 56, to the given configuration
     * id, revision and class.
     */
    private boolean isTypeAssigned( DBIO dbCtx, long typeUid, String configId, String revision, int repClass ) throws AdmException 
    {
        dbCtx.resetMessage( 1494 );
        dbCtx.bindInput( configId );
        dbCtx.bindInput( revision );
        dbCtx.bindInput( repClass );
        dbCtx.bindInput( typeUid );
        dbCtx.bindInput( 56L );
        dbCtx.readStart();
        boolean isAssigned = dbCtx.read( 512 );
        dbCtx.close( 131072 );
        return isAssigned;
    }

    /**
     * Throws on the first listed type that is already assigned to this configuration id and
     * revision.
     */
    private void validateTypeData( DBIO dbCtx, List itemTypeList, String configId, String revision ) throws AdmException 
    {
        Iterator it = itemTypeList.iterator();
        while ( it.hasNext() )
        {
            AdmObject typeObj = (AdmObject)it.next();
            String productName = (String) typeObj.getAttrValue( "-AdmAttrNames.product_name" );
            String typeName = (String) typeObj.getAttrValue( "-AdmAttrNames.id" );                
            // Returns -1 for an unknown type; the not-exists error for that case is raised only
            // later, in insertTypeData.
            long typeUid = getChdocTypeUid( dbCtx, productName, typeName );
            boolean isAssigned = isTypeAssigned( dbCtx, typeUid, configId, revision, 61 );            
            if ( isAssigned )
            {
                StringBuffer msg = new StringBuffer();
                msg.append( "The request type " ).append( productName ).append( ":" ).append( typeName ).append( " is already defined for configuration " ).append( configId ).append( "." );
                throw new DimAlreadyExistsException( msg.toString() );
            }
        }
    }
    
    /**
     * Inserts one link row per listed type, each with its own new uid, pointing at the new
     * configuration's uid and recording the current user.
     */
    private void insertTypeData( DBIO dbCtx, List itemTypeList, long configUid ) throws AdmException 
    {
        
        // Looked up once before the loop and reused for every link row.
        String userName = AdmCmd.getCurRootObj( userClass == null ? (userClass = classForName("solsario.adm.dimensions.objects.User")) : userClass ).getId();
        Iterator it = itemTypeList.iterator();
        while ( it.hasNext() )
        {
            AdmObject typeObj = (AdmObject)it.next();
            String productName = (String) typeObj.getAttrValue( "-AdmAttrNames.product_name" );
            String typeName = (String) typeObj.getAttrValue( "-AdmAttrNames.id" );                
            long typeUid = getChdocTypeUid( dbCtx, productName, typeName );
            // An unknown type aborts the loop with DimNotExistsException partway through, after
            // earlier types' links have already been written on this DBIO.
            if ( typeUid == -1L )
            {
                StringBuffer msg = new StringBuffer();
                msg.append( "Request type " ).append( productName ).append( ":" ).append( typeName ).append( " does not exist." );
                throw new DimNotExistsException( msg.toString() );
            }
                
            // Each link row gets a separate uid, so the same type listed twice produces two rows.
            long relUid = getNewUid( dbCtx );
            dbCtx.resetMessage( 1495 );
            dbCtx.bindInput( relUid );
            dbCtx.bindInput( configUid );
            dbCtx.bindInput( typeUid );
            dbCtx.bindInput( 56L );
            dbCtx.bindInput( userName ); 
            dbCtx.write( 65536 );
            dbCtx.close( 131072 );
        }
    }

    /**
     * Finds the uid of a type flagged 'C' for the given product and type name, or -1 when none
     * matches.
     */
    private long getChdocTypeUid( DBIO dbCtx, String productName, String typeName ) throws AdmException 
    {
        // Both inputs are upper-cased before comparison, so "qlarius" matches a stored "QLARIUS"
        // but stored mixed-case values never match.
        dbCtx.resetSQL( "SELECT type_uid FROM obj_types WHERE product_id=UPPER(:I1) AND type_name=UPPER(:I2) AND type_flag='C'" );
        dbCtx.bindInput( productName );
        dbCtx.bindInput( typeName );
        dbCtx.readStart();
        long typeUid = dbCtx.read( 512 ) ? dbCtx.getLong( 1 ) : -1L;
        dbCtx.close( 131072 );
        return typeUid;
    }

    /**
     * These Class caches stay null until first used in one of the null-check expressions, which
     * then resolve and store the class.
     */
    static Class replChdocMasterConfigClass;
    static Class netBaseDatabaseClass;
    static Class booleanClass;
    static Class listClass;
    static Class stringClass;
    static Class changeDocumentClass;
    static Class replChdocSubordinateConfigClass;
    static Class userClass;
    
    
    // Resolves a class by name for the cached class fields above.
    static Class classForName(String name) {
        // A missing class is rethrown as NoClassDefFoundError, an Error that the AdmException
        // handlers in this class do not catch.
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException x) {
            throw new NoClassDefFoundError(x.getMessage());
        }
    }
}
