/*
 * Updates a subordinate replication configuration: its site, which is written as both a uid and an
 * id column, and its enabled, reference-site, replicates-back and offline flags.
 * internalPreExecute checks ADMIN_REPL, collects the five supported names with updateAttrSet on a
 * copy of the caller's list, and calls executeUpdate only when that set is non-empty.
 * executeUpdate resolves the new values, then requires that the configuration exists, is owned by
 * the local site, names an existing base database if a site is given, and does not duplicate an
 * already defined subordinate site. One SQL UPDATE then sets only the given columns, followed by
 * an update-date and user stamp.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.cmds.CmdUtils;
import solsario.adm.dimensions.cmds.helper.DoesExistHelper;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimAlreadyExistsException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.exception.DimLockedException;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.exception.DimNotExistsException;
import solsario.adm.dimensions.objects.NetBaseDatabase;
import solsario.adm.dimensions.objects.ReplChdocSubordinateConfig;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUidObject;
import solsario.adm.dimensions.server.core.AdmDmLengths;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.server.dbio.DBIOTransactionManager;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.dimensions.util.StringUtils;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;

public class UpdateAttrsReplChdocSubordinateConfigCmd extends UpdateAttrsCmd
{


  public UpdateAttrsReplChdocSubordinateConfigCmd() throws AttrException
  {
  }


  /**
   * After the inherited checks, a target object that is not a ReplChdocSubordinateConfig is
   * rejected.
   */
  public void validateAttr( String name, AttrDef attrDef, Object attrValue  ) throws AttrException
  {
    super.validateAttr( name, attrDef, attrValue );
    if ( name.equals( "-CmdArguments.AdmObject" ) )
    {
      if ( !( attrValue instanceof ReplChdocSubordinateConfig ) )  
      {
        throw new AttrException( "Error: Object type is not supported!", attrDef, attrValue );
      }
    }
  }


  /*
   *  Updates the given attributes of the subordinate replication configuration.
   */
  protected List internalPreExecute( AdmObject aObjAdmObject, List aObjAllAttrNameList  ) throws DBIOException, DimBaseException, AdmException
  {
    /* Check to see if the user has privilege to execute this command */
    if ( !CmdUtils.hasCurrUserAdminPrivilege( "ADMIN_REPL" ) ) {
      throw new DimNoPrivilegeException( "ADMIN_REPL" );
    }
    // This copy is what updateAttrSet works on and what is returned; the caller's list is left
    // untouched.
    List newAttrNames =  new ArrayList( aObjAllAttrNameList );

    Set attrSet = null;
    attrSet  = updateAttrSet( attrSet, newAttrNames, "-AdmAttrNames.REPL_SITE_ID" );
    attrSet  = updateAttrSet( attrSet, newAttrNames, "-AdmAttrNames.REPL_IS_ENABLED" );
    attrSet  = updateAttrSet( attrSet, newAttrNames, "-AdmAttrNames.REPL_IS_REFERENCE_SITE" );

    attrSet  = updateAttrSet( attrSet, newAttrNames, "-AdmAttrNames.REPL_IS_REPLICATES_BACK" );
    attrSet  = updateAttrSet( attrSet, newAttrNames, "-AdmAttrNames.REPL_IS_OFFLINE" );

    // A null set (none of the five names requested) or an empty one skips all database work.
    if ( attrSet != null && !attrSet.isEmpty() )
    {
      executeUpdate( aObjAdmObject, attrSet );
    }
    return newAttrNames;
  }


  private void executeUpdate( AdmObject aObjAdmObject, Set aObjAttrIdSet ) throws DBIOException, DimBaseException, AdmException
  {
    final long configUid = ((AdmUidObject)aObjAdmObject).getUid();

    String configId = aObjAdmObject.getId();
    String revision = (String)AdmHelperCmd.getAttributeValue(aObjAdmObject, "-AdmAttrNames.revision"  );
    // The site id is fitted to DM_L_SITE_ID. A null here, or in any flag below, leaves that column
    // unchanged.
    final String subordinateSiteId = StringUtils.adjustValue( (String)getAttrValue( aObjAdmObject, "-AdmAttrNames.REPL_SITE_ID", aObjAttrIdSet ), AdmDmLengths.DM_L_SITE_ID );

    Boolean isEnabled = (Boolean)getAttrValue( aObjAdmObject, "-AdmAttrNames.REPL_IS_ENABLED", aObjAttrIdSet );
    Boolean isReferenceSite = (Boolean)getAttrValue( aObjAdmObject, "-AdmAttrNames.REPL_IS_REFERENCE_SITE", aObjAttrIdSet );
    final Boolean isReplicatesBack = (Boolean)getAttrValue( aObjAdmObject, "-AdmAttrNames.REPL_IS_REPLICATES_BACK", aObjAttrIdSet );
    Boolean isOffline = (Boolean)getAttrValue( aObjAdmObject, "-AdmAttrNames.REPL_IS_OFFLINE", aObjAttrIdSet );

    // Existence is keyed by id, class code and revision, while the ownership check below uses the
    // uid.
    if ( ! DoesExistHelper.replConfigExists( configId, 61, revision ) ) {
      throw new DimNotExistsException( "Error: this subordinate's definition does not exist." );
    }

    // Only configurations owned by the local site can be updated
    AdmObject thisSite = AdmCmd.getCurRootObj( NetBaseDatabase.class );
    long thisSiteUid = ((AdmUidObject)thisSite).getUid();
    // The ownership test is the same query 1498 used for master configurations, run with this
    // object's uid and the local base database uid.
    if ( !isLocalReplConfig( null, configUid, 61, thisSiteUid ) ) {
      throw new DimLockedException( "Error: remote subordinate replication configuration "+configId+" is not updatable." );
    }

    //Check that the new subordinate site exists
    AdmObject subordinateSiteObj = null;
    if ( subordinateSiteId != null ) {
      try {
        subordinateSiteObj = new NetBaseDatabase( subordinateSiteId );
        // resolving the uid fails if the base database does not exist
        ((AdmUidObject)subordinateSiteObj).getUid();
      }
      catch ( AdmException ae ) {
        // Any AdmException from building the NetBaseDatabase or resolving its uid is logged and
        // reported as DimNotExistsException naming the requested site.
        Debug.println( ae );
        throw new DimNotExistsException( "Error: subordinate base database "+subordinateSiteId+" does not exist." );
      }
    }
    // When no new site is given, the uid comes from the object's current REPL_BASEDB_UID, so
    // placeholder :I1 always has a real value to bind.
    long subordinateSiteUid = subordinateSiteObj != null ? ((AdmUidObject)subordinateSiteObj).getUid() : ((Long)AdmHelperCmd.getAttributeValue(aObjAdmObject, "-AdmAttrNames.REPL_BASEDB_UID" )).longValue();

    //check non-null and valid attribute settings
    if ( subordinateSiteId == null && isEnabled == null && isReplicatesBack == null && isReferenceSite == null && isOffline == null && !aObjAttrIdSet.isEmpty()) {
      throw new DimInvalidAttributeException("Must specify replication configuration attributes to be updated");

    }
    //check that the subordinate site is not already defined for this configuration
    if ( subordinateSiteId != null && isRemoteSubordinateAlreadyDefined( configUid, configId, 61, subordinateSiteUid ) ) {
      throw new DimAlreadyExistsException( "Error: these subordinate site details have already been specified." );
    }

    new DBIOTransactionManager().execute( new DBIOTransactionManager.DBIOTransaction() {
      public void execute( DBIO aDbIo ) throws AdmException
      {
        boolean bDirty = false;
        // The SET clause is built only when at least one of the values is given.
        if ( subordinateSiteId != null || isEnabled != null || isReplicatesBack != null || isReferenceSite != null || isOffline != null ) 
        {
					StringBuffer buf	= new StringBuffer( 512 );
          buf.append( "UPDATE sysobj_attributes SET " ); // start the update SQL
					boolean bAddComma	= false;

					// attr_1 and attr_6 both depend on subordinateSiteId, so they are always set
					// together: attr_1 from the resolved uid (:I1) and attr_6 from the id string
					// (:I4). Example: only a site and isOffline given gives "SET
					// attr_1=:I1,attr_6=:I4,attr_13=:I6 WHERE obj_uid = :I7".
					bAddComma = updateSQL( subordinateSiteId, buf, bAddComma, "attr_1", ":I1" );
					bAddComma = updateSQL( isEnabled, buf, bAddComma, "attr_3", ":I2" );
					bAddComma = updateSQL( isReplicatesBack, buf, bAddComma, "attr_5", ":I3" );
					bAddComma = updateSQL( subordinateSiteId, buf, bAddComma, "attr_6", ":I4" );
					bAddComma = updateSQL( isReferenceSite, buf, bAddComma, "attr_12", ":I5" );
					bAddComma = updateSQL( isOffline, buf, bAddComma, "attr_13", ":I6" );
          buf.append( " WHERE obj_uid = :I7" );

					String queryStr = buf.toString();

          aDbIo.resetSQL( queryStr );
          // All seven values are bound in placeholder order :I1 to :I7 whatever the SET clause
          // holds, with false or "" bound for absent values.
          aDbIo.bindInput( subordinateSiteUid );
          aDbIo.bindInput( isEnabled != null ? isEnabled.booleanValue() : false );
          aDbIo.bindInput( isReplicatesBack != null ? isReplicatesBack.booleanValue() : false );
          aDbIo.bindInput( subordinateSiteId != null ? subordinateSiteId : "" );
          aDbIo.bindInput( isReferenceSite != null ? isReferenceSite.booleanValue() : false );
          aDbIo.bindInput( isOffline != null ? isOffline.booleanValue() : false );
          aDbIo.bindInput( configUid );
          aDbIo.write( 65536 );
          aDbIo.close( 131072 );

          bDirty = true;
        }
				// Because the block above always sets bDirty, the stamp runs whenever any of the
				// five values was given.
				if ( bDirty ) 
				{
          aDbIo.resetSQL( "UPDATE sysobj_catalogue" + " SET update_date=SYSDATE, user_name=:I2" + " WHERE obj_uid=:I1" );
          aDbIo.bindInput( configUid );
          // The class is cached in the static user field on first use and then reused.
          aDbIo.bindInput( AdmCmd.getCurRootObj( user==null ? ( user=loadClass( "solsario.adm.dimensions.objects.User" ) ) : user ).getId() );
          aDbIo.write( 65536 );
          aDbIo.close( 131072 );
				}
      }
    } );
  }


	/**
	 * Adds "column=placeholder" only for a non-null value, with a comma when something was
	 * appended before. The returned flag must be passed on to the next call so that commas stay
	 * correct.
	 */
	private boolean updateSQL( Object aObjValue, StringBuffer aStrBuf, boolean aBAddComma, String aStrColumn, String aStrArgId )
	{
		if ( aObjValue != null ) 
		{
			if ( aBAddComma ) 
			{
				aStrBuf.append( ',' );
			}
			aStrBuf.append( aStrColumn );
			aStrBuf.append( '=' );
			aStrBuf.append( aStrArgId );
			aBAddComma = true;
		}
		return aBAddComma;
	}


	/**
	 * Returns whether query 1498 reads a row for this config uid, class code and site uid. It
	 * reuses and resets a DBIO passed in by the caller, or with null opens and closes its own.
	 */
	private boolean isLocalReplConfig( DBIO aDbIo, long aConfigUid, int aRequestClass, long aSiteUid ) throws AdmException
	{
		boolean isOwned;
    if ( aDbIo != null ) // reuse the given context, otherwise open a new one
    {
      aDbIo.resetMessage( 1498 );
      aDbIo.bindInput( aConfigUid );
      aDbIo.bindInput( aRequestClass ); 
      aDbIo.bindInput( aSiteUid ); 
      aDbIo.readStart();
      isOwned = aDbIo.read( 512 );
      aDbIo.close( 131072 );
    }
    else
    {
	    aDbIo = new DBIO( 1498 );
      aDbIo.bindInput( aConfigUid );
      aDbIo.bindInput( aRequestClass ); 
      aDbIo.bindInput( aSiteUid );
      aDbIo.readStart();
      isOwned = aDbIo.read();
      aDbIo.close();
    }
    return isOwned;
  }


  /**
   * Returns whether query 1571 finds a row for this config id, class code and subordinate base
   * database uid. The config's own uid is also bound, as the last input, and the method opens and
   * closes its own DBIO.
   */
  private boolean isRemoteSubordinateAlreadyDefined( long aConfigUid, String aConfigId, int aDefinitionClass, long aSubordinateBaseDbUid ) throws AdmException
  {
    DBIO aDbIo =  new DBIO( 1571 );
    aDbIo.bindInput( aConfigId );
    aDbIo.bindInput( aDefinitionClass );
    aDbIo.bindInput( aSubordinateBaseDbUid );
    aDbIo.bindInput( aConfigUid );
    aDbIo.readStart();
    boolean defined = aDbIo.read();
    aDbIo.close();
    return defined;
  }

	/**
	 * Static lazy cache for the User class, shared by all instances.
	 */
	static Class user;

 /**
  * Turns ClassNotFoundException into an unchecked NoClassDefFoundError carrying the same message.
  */
 static Class loadClass( String className ) {
   try {
     return Class.forName( className );
   }
   catch ( ClassNotFoundException cnfe ) {
     throw new NoClassDefFoundError( cnfe.getMessage() );
   }
 }
}
