/*
 * Updates the description and the enabled and offline flags of a master replication configuration.
 * internalPreExecute checks the ADMIN_REPL privilege, gathers the three supported attribute names
 * into a set with updateAttrSet while working on a copy of the caller's list, and calls
 * executeUpdate only when that set is non-empty. executeUpdate reads the new values, requires that
 * the configuration exists and is owned by the local site, then issues its SQL through the single
 * DBIO supplied by DBIOTransactionManager. The update date and user are stamped only when a row
 * update actually ran.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.cmds.CmdUtils;
import solsario.adm.dimensions.cmds.helper.DoesExistHelper;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.exception.DimLockedException;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.exception.DimNotExistsException;
import solsario.adm.dimensions.objects.NetBaseDatabase;
import solsario.adm.dimensions.objects.ReplChdocMasterConfig;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUidObject;
import solsario.adm.dimensions.server.core.AdmDmLengths;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.server.dbio.DBIOTransactionManager;
import solsario.adm.dimensions.util.StringUtils;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;

public class UpdateAttrsReplChdocMasterConfigCmd extends UpdateAttrsCmd {


public UpdateAttrsReplChdocMasterConfigCmd() throws AttrException
{
}


/**
 * Once the inherited checks pass, any target object other than a ReplChdocMasterConfig is
 * rejected; other attribute names get only the inherited checks.
 */
public void validateAttr( String name, AttrDef attrDef, Object attrValue  ) throws AttrException
{
	super.validateAttr( name, attrDef, attrValue );
  if ( name.equals( "-CmdArguments.AdmObject" ) )
  {
    if ( !( attrValue instanceof ReplChdocMasterConfig ) )
      throw new AttrException( "Object type is not supported!", attrDef, attrValue );
  }
}


protected List internalPreExecute( AdmObject aAdmObject, List aAllAttrNameList ) throws DBIOException, DimBaseException, AdmException
{
	//Check to see if the user has privilege to execute this command
	if ( !CmdUtils.hasCurrUserAdminPrivilege( "ADMIN_REPL" ) ) {
    throw new DimNoPrivilegeException( "ADMIN_REPL" );
  }
  // The caller's list is copied so that updateAttrSet can work on it without touching
  // aAllAttrNameList; this copy is what gets returned.
  List newAttrNames = new ArrayList( aAllAttrNameList );
  // The first call passes null, and the check below treats a null or empty set as nothing to
  // update, so no database access happens in that case.
  Set s = updateAttrSet( null, newAttrNames, "-AdmAttrNames.description" );
  s = updateAttrSet( s, newAttrNames, "-AdmAttrNames.REPL_IS_ENABLED" );
  s = updateAttrSet( s, newAttrNames, "-AdmAttrNames.REPL_IS_OFFLINE" );

  if ( s != null && !s.isEmpty() )
  {
    executeUpdate( aAdmObject, s );
  }
  return newAttrNames;
}


private void executeUpdate( AdmObject aAdmObject, Set aAttrIdSet ) throws DBIOException, DimBaseException, AdmException
{
	// The uid keys every SQL statement below and the ownership query.
	long thisConfigUid = ( ( AdmUidObject ) aAdmObject ).getUid();
  List attrValueList = AdmHelperCmd.getAttributeValues(aAdmObject, Arrays.asList( new Object[] { "-AdmAttrNames.id", "-AdmAttrNames.REPL_BASEDB_UID" } ) );
  String configId = (String)attrValueList.get( 0 );
  ((Long)attrValueList.get( 1 ) ).longValue();

  // The description is fitted to DM_L_DESCRIPTION before it is written. A null description,
  // enabled or offline value leaves its column unchanged in the transaction.
  String description = StringUtils.adjustValue( (String)getAttrValue( aAdmObject, "-AdmAttrNames.description", aAttrIdSet ), AdmDmLengths.DM_L_DESCRIPTION, false );

  Boolean isEnabled = (Boolean)getAttrValue( aAdmObject, "-AdmAttrNames.REPL_IS_ENABLED", aAttrIdSet );
  Boolean isOffline = (Boolean)getAttrValue( aAdmObject, "-AdmAttrNames.REPL_IS_OFFLINE", aAttrIdSet );

  // Make sure the master replication configuration exists
  if ( !DoesExistHelper.masterReplConfigExists( configId, 61 ) ) {
    throw new DimNotExistsException( "Master request replication configuration "+configId+" does not exist." );
  }
  // Ownership is tested against the uid of the current base database, so a configuration owned by
  // another site raises DimLockedException.
  AdmObject thisSite = AdmCmd.getCurRootObj( NetBaseDatabase.class );
  long thisSiteUid = ((AdmUidObject)thisSite).getUid();
  if ( ! isLocalReplConfig( null, thisConfigUid, 61, thisSiteUid ) ) {
    throw new DimLockedException( "Remote master request replication configuration "+configId+" is not updatable." );
  }

  //check that to-be-updated attrs are non-null
  if ( null==description && null==isEnabled  && null==isOffline && !aAttrIdSet.isEmpty() ) {
    throw new DimInvalidAttributeException( "Must specify replication configuration attributes to be updated" );
  }

  // All three statements use the one DBIO passed in by the transaction manager, and each is closed
  // before the next resetSQL.
  new DBIOTransactionManager().execute( new DBIOTransactionManager.DBIOTransaction() {
    public void execute( DBIO aDbIo ) throws Exception 
    {
			boolean bDirty = false;
      if ( description != null ) 
      {
        aDbIo.resetSQL( "UPDATE sysobj_catalogue" + " SET description=:I2" + " WHERE obj_uid=:I1" );
        aDbIo.bindInput( thisConfigUid );
        // The String class is loaded once through loadClass and cached in the static stringClass
        // for later calls.
        aDbIo.bindInput( description, stringClass == null ? ( stringClass = loadClass( "java.lang.String" ) ) : stringClass );
        aDbIo.write( 65536 );
        aDbIo.close( 131072 );
        bDirty = true;
      }
      if ( isEnabled != null || isOffline != null ) 
      {
				StringBuffer buf	= new StringBuffer( 512 );
        buf.append( "UPDATE sysobj_attributes SET " ); // start the update SQL
				boolean bAddComma	= false;
				// Example: isEnabled set and isOffline null gives "UPDATE sysobj_attributes SET
				// attr_3=:I1 WHERE obj_uid = :I3". With both set, the clause is
				// "attr_3=:I1,attr_13=:I2".
				bAddComma = updateSQL( isEnabled, buf, bAddComma, "attr_3", ":I1" );
				bAddComma = updateSQL( isOffline, buf, bAddComma, "attr_13", ":I2" );
				buf.append( " WHERE obj_uid = :I3" );

				String queryStr = buf.toString();

        aDbIo.resetSQL( queryStr );
        // Three values are always bound in the order :I1, :I2, :I3, with false for an absent flag,
        // whether or not its column appears in the SET clause.
        aDbIo.bindInput( isEnabled != null ? isEnabled.booleanValue() : false );
        aDbIo.bindInput( isOffline != null ? isOffline.booleanValue() : false );
        aDbIo.bindInput( thisConfigUid );
        aDbIo.write( 65536 );
        aDbIo.close( 131072 );
        bDirty = true;
      }
			// bDirty is true only when one of the updates above ran, so an object that is not
			// written gets no new timestamp or user.
			if ( bDirty ) 
			{
        aDbIo.resetSQL( "UPDATE sysobj_catalogue" + " SET update_date=SYSDATE, user_name=:I2" + " WHERE obj_uid=:I1" );
        aDbIo.bindInput( thisConfigUid );
        // The user name is the id of the current User root object, and its class is cached in
        // userClass the same way as stringClass.
        aDbIo.bindInput( AdmCmd.getCurRootObj( userClass==null ? ( userClass=loadClass( "solsario.adm.dimensions.objects.User" ) ) : userClass ).getId() );
        aDbIo.write( 65536 );
        aDbIo.close( 131072 );
			}
    }
  } );
}


	/**
	 * Appends "column=placeholder" only when the value is non-null, and adds a leading comma when
	 * an earlier column was appended. It returns the new comma flag, which the caller must pass to
	 * the next call.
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
  * Runs query 1498 with the config uid, class code and site uid, and returns whether a row was
  * read. A DBIO passed in by the caller is reset and reused; with null, as executeUpdate passes,
  * it opens and closes its own.
  */
 private boolean isLocalReplConfig( DBIO aDbIo, long aConfigUid, int aRequestClass, long aSiteUid ) throws AdmException {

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
  * A missing class becomes NoClassDefFoundError, an unchecked error, so the anonymous transaction
  * code needs no extra catch.
  */
 static Class loadClass( String className )
 {
   try
   {
     return Class.forName( className );
   }
   catch ( ClassNotFoundException cnfe ) {
     throw new NoClassDefFoundError( cnfe.getMessage() );
   }
 }
 /**
  * Static lazy caches for loadClass results, shared across all instances and filled without
  * synchronization.
  */
 static Class stringClass, userClass;
}
