/*
 * Holds one client login to a remote server and the per-class "root" objects that other code reads
 * as its working context. logIn builds a connection spec from its arguments and Options, opens an
 * LCNetClnt connection, checks the license type the server returns, then postLogIn and a series of
 * queryDefRootObj calls fill the default root objects. Two maps keyed by object Class hold
 * defaults and current overrides, and getCurRootObj falls back from the current object to the
 * default one. execute sends raw command strings over the same connection and turns each reply
 * into a success line or an exception. logout closes the connection and drops the maps and cache,
 * so logIn must run again before these lookups are meaningful.
 */
package solsario.adm.dimensions.session;

import com.serena.dmnet.AuthData;
import com.serena.dmnet.AuthPasswordData;
import com.serena.dmnet.DmClntConnectionSpec;
import com.serena.dmnet.LCNetClnt;
import com.serena.dmnet.MSGErrHandler;
import com.serena.dmnet.RemoteCmdRet;

import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.cmds.RPCCmd;
import solsario.adm.dimensions.exception.AuthPointInfoFailedException;
import solsario.adm.dimensions.exception.AuthPointInfoRequiredException;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseCmdException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.exception.DimConnectionException;
import solsario.adm.dimensions.exception.DimDatabaseConnectException;
import solsario.adm.dimensions.exception.DimInvalidPropertyException;
import solsario.adm.dimensions.exception.DimInvalidUserException;
import solsario.adm.dimensions.exception.DimLicenseException;
import solsario.adm.dimensions.exception.DimLoginException;
import solsario.adm.dimensions.exception.DimNoDefaultWorksetException;
import solsario.adm.dimensions.exception.MessageFileNotFoundException;
import solsario.adm.dimensions.exception.MessageNotFoundException;
import solsario.adm.dimensions.objects.BaseDatabase;
import solsario.adm.dimensions.objects.NetBaseDatabase;
import solsario.adm.dimensions.objects.Product;
import solsario.adm.dimensions.objects.SecurityZone;
import solsario.adm.dimensions.objects.User;
import solsario.adm.dimensions.objects.WorkSet;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.objects.core.AdmUidObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.system.AuthPointInfo;
import solsario.adm.dimensions.system.DimSystem;
import solsario.adm.dimensions.system.PasswordAuthPointInfo;
import solsario.adm.dimensions.system.SessionBean;
import solsario.adm.dimensions.util.Cache;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.dimensions.util.Encoding;
import solsario.adm.dimensions.util.Options;
import solsario.adm.dimensions.util.PVCSPath;
import solsario.adm.exception.AdmException;
import solsario.adm.exception.AdmObjectException;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.Cmd;
import solsario.adm.framework.CmdFactory;
import solsario.adm.session.Session;

/**
 * Base session class for Dimensions.
 */
public class BaseSession extends Session implements SessionBean
{

	/**
	 * Set by postLogIn only after a successful login; logout clears the user id and database name
	 * but leaves the host name as it is.
	 */
	private String m_userId;
	private String m_hostName;
	private String m_dbName;

	// OS type of the client machines, these are simpler than LocalNode and
	// RemoteNode
	// because they return a simple identifier for the OS type
	private int m_clientOs;

	// Os type of the server machine
	private int m_serverOs;

	// Represents the encoding that the server is using (so that any response
	// data can be converted back to UTF-8 for use in Java
	private String m_serverCharEncoding;

	/**
	 * Created lazily by setDefRootObj and keyed by the object's runtime Class, so each class holds
	 * at most one default and a later put replaces the earlier one. It can hold a null value for
	 * NetBaseDatabase when that lookup fails.
	 */
	private Map _defRootObjs; // index is object class, value is object

	/**
	 * Current objects that take precedence over the default for the same class in getCurRootObj;
	 * also created lazily and reset to null by logout.
	 */
	private Map _curRootObjs; // index is object class, value is object

	/**
	 * Created on demand by getCache and discarded by logout, so a new login starts with an empty
	 * cache.
	 */
	private Cache _cache; // query cache management object

    /**
     * Assigned only in logIn, so setClientOs, postLogIn and execute all need logIn to have run
     * first.
     */
    private LCNetClnt conn_;

    /**
     * Filled from a catalogue query after login; when the query yields several rows, the values of
     * the last row read are kept.
     */
    private String schemaVersion;    //What schema are we connected to ?
    private String schemaRevision;

	/**
	 * The license type returned by the server when logging into a Dimensions database.
	 */
    private int m_licenseType = 0;

	/**
	 * Used by getLicenseTypes when the menu set is null or matches neither tag; the same shared
	 * array is returned rather than a new one.
	 */
	private static final int[] defaultLicenseTypes = { 1, 2 };

	//tags for different menu configurations
	public static final String LOGIN_MENUSET_ALL = "All";
	/**
	 * Compared by getLicenseTypes; the Default tag matches no branch there, so it gets the default
	 * license types just like an unknown tag.
	 */
	public static final String LOGIN_MENUSET_ISSUE = "Issue";
	public static final String LOGIN_MENUSET_DEFAULT = "Default";

	/**
	 * No current BaseDatabase is ever set in this class, so this normally returns the default that
	 * postLogIn builds from the database name.
	 */
	public AdmObject getBaseDatabase() {
		return (BaseDatabase) getCurRootObj(classBaseDatabase == null
                                            ? (classBaseDatabase = loadClass( "solsario.adm.dimensions.objects.BaseDatabase" ))
                                            : classBaseDatabase);
	}

	/**
	 * Two distinct sessions are equal when user, host, database, schema version and schema
	 * revision all match (both null counts as a match) and the client and server OS codes are
	 * equal; the connection, license and root objects are not compared.
	 */
	public boolean equals(Object otherObject) {
		boolean returnValue = false;
		if ((otherObject != null) && (otherObject instanceof BaseSession)) {
			BaseSession otherSession = (BaseSession) otherObject;
			if (this == otherSession)
				returnValue = true;
			else
				{
					if (
							(((m_userId != null) && m_userId.equals( otherSession.m_userId )) || (m_userId == null & otherSession.m_userId == null)) &&
							(((m_hostName != null) && m_hostName.equals( otherSession.m_hostName )) || (m_hostName == null & otherSession.m_hostName == null)) &&
							(((m_dbName != null) && m_dbName.equals( otherSession.m_dbName )) || (m_dbName == null & otherSession.m_dbName == null)) &&
                            (((schemaVersion != null) && schemaVersion.equals( otherSession.schemaVersion )) || (schemaVersion == null & otherSession.schemaVersion == null)) &&
                            (((schemaRevision != null) && schemaRevision.equals( otherSession.schemaRevision )) || (schemaRevision == null & otherSession.schemaRevision == null)) &&
                            (m_clientOs == otherSession.m_clientOs) &&
							(m_serverOs == otherSession.m_serverOs)) {
						returnValue = true;
					}
				}
		}
		return returnValue;
	}

	public String getUserId() {
		return m_userId;
	}

	/**
	 * Usually the default User that postLogIn builds from the upper-cased login id, unless a
	 * current User has been set.
	 */
	public AdmUidObject getDBUser() {
		return (User) getCurRootObj(classUser == null
                                    ? (classUser = loadClass( "solsario.adm.dimensions.objects.User" ))
                                    : classUser);
	}

	/**
	 * Returns the uid of the current work set, or the default one when no current one exists, and
	 * null when neither exists.
	 */
	public AdmUid getWorkSetUid() {
		WorkSet wset = (WorkSet) getCurRootObj(classWorkSet == null
                                               ? (classWorkSet = loadClass( "solsario.adm.dimensions.objects.WorkSet" ))
                                               : classWorkSet);

		if (wset == null)
			return null;
		try {
			return wset.getAdmUid();
		} catch (AdmObjectException e) {
			return null;
		}
	}

    /**
     * A null class is rejected outright; before any default has been stored, the map is null and
     * every lookup returns null.
     */
    @SuppressWarnings("unchecked")
	public synchronized AdmObject getDefRootObj(Class objClass) {
		if (objClass == null)
			throw new NullPointerException();
		if (_defRootObjs == null)
			return null;
		return (AdmObject) _defRootObjs.get(objClass);
	}

	public AdmObject getCurRootObj(Class objClass) {
		return getCurRootObj(objClass, true);
	}

    @SuppressWarnings("unchecked")
	public synchronized AdmObject getCurRootObj(Class objClass, boolean incDefault) {
		if (objClass == null)
			throw new NullPointerException();

		if (_curRootObjs == null)
			return incDefault ? getDefRootObj(objClass) : null;

		AdmObject ret = (AdmObject) _curRootObjs.get(objClass);

		if (ret == null && incDefault)
			ret = getDefRootObj(objClass);

		return ret;
	}

    @SuppressWarnings("unchecked")
	protected synchronized void setDefRootObj(AdmObject defObject) {
		if (_defRootObjs == null)
			_defRootObjs = new HashMap();

		_defRootObjs.put(defObject.getClass(), defObject);
	}

    @SuppressWarnings("unchecked")
	public synchronized void setCurRootObj(AdmObject curObject) {
		if (_curRootObjs == null)
			_curRootObjs = new HashMap();

		_curRootObjs.put(curObject.getClass(), curObject);
	}

    @SuppressWarnings("unchecked")
	private void queryDefRootObj(Class objClass) throws DimBaseException, AdmException {
		if (objClass.equals(classProduct == null
                            ? (classProduct = loadClass( "solsario.adm.dimensions.objects.Product" ))
                            : classProduct)) {
			// Asks for Product children of the current User that are flagged as default; the User
			// must already be stored, which postLogIn does.
			Cmd cmd = AdmCmd.getCmd("Relatable.QueryChildren",
                                    AdmCmd.getCurRootObj(classUser == null
                                                         ? (classUser = loadClass( "solsario.adm.dimensions.objects.User" ))
                                                         : classUser));

			cmd.setAttrValue("-CmdArguments.SecAdmObjectClass",
                             classProduct == null
                             ? (classProduct = loadClass( "solsario.adm.dimensions.objects.Product" ))
                             : classProduct);
            cmd.setAttrValue("-AdmAttrNames.rel_is_default", Boolean.TRUE);
            List ids = (List)cmd.execute();

			Product prodObj;
			// With no default product returned, the "$GENERIC" product is used instead; otherwise
			// only the first returned id is used.
			if (ids == null || ids.size() == 0) {
				prodObj = (Product) AdmHelperCmd.getObject(AdmHelperCmd.newAdmBaseId(
                                                                                     "$GENERIC",
                                                                                     classProduct == null
                                                                                     ? (classProduct = loadClass( "solsario.adm.dimensions.objects.Product" ))
                                                                                     : classProduct));
			} else
				prodObj = (Product) AdmHelperCmd.getObject((AdmBaseId) ids.get(0));
			setDefRootObj(prodObj);
		} else if (objClass.equals(classWorkSet == null
                                   ? (classWorkSet = loadClass( "solsario.adm.dimensions.objects.WorkSet" ))
                                   : classWorkSet)) {
			// With the default flag set to true, the first element of the reply is read as a Long
			// numeric id; an empty reply falls back to the "$GENERIC:$GLOBAL" work set.
			Cmd cmd = AdmCmd.getCmd("Server.GetCws");
			cmd.setAttrValue("-AdmAttrNames.rel_is_default", Boolean.TRUE);
            List projects = (List)cmd.execute();

			WorkSet wsObj;
			// Only these three attributes are fetched for the work set object.
			String[] wsAttrNames = { "-AdmAttrNames.id", "-AdmAttrNames.product_name", "-AdmAttrNames.wset_user_dir" };
			if (projects == null || projects.size() == 0) {
				wsObj = (WorkSet) AdmHelperCmd.getObject(AdmHelperCmd.newAdmBaseId(
                                                                                   "$GENERIC:$GLOBAL",
                                                                                   classWorkSet == null
                                                                                   ? (classWorkSet = loadClass( "solsario.adm.dimensions.objects.WorkSet" ))
                                                                                   : classWorkSet), Arrays.asList( wsAttrNames ));
			} else
				wsObj = (WorkSet) AdmHelperCmd.getObject(AdmHelperCmd.newAdmBaseId(
                                                                                   ((Long) projects.get(0)).longValue(),
                                                                                   classWorkSet == null
                                                                                   ? (classWorkSet = loadClass( "solsario.adm.dimensions.objects.WorkSet" ))
                                                                                   : classWorkSet), Arrays.asList( wsAttrNames ));
			setDefRootObj(wsObj);
		} else if (objClass.equals(classNetBaseDatabase == null
                                   ? (classNetBaseDatabase = loadClass( "solsario.adm.dimensions.objects.NetBaseDatabase" ))
                                   : classNetBaseDatabase)) {
			// Queries NetBaseDatabase children of the NetConfig root object, which postLogIn
			// stores under the name "PCMS_SYS".
			Cmd cmd = AdmCmd.getCmd("Relatable.QueryChildren",
                                    AdmCmd.getCurRootObj(classNetConfig == null
                                                         ? (classNetConfig = loadClass( "solsario.adm.dimensions.objects.NetConfig" ))
                                                         : classNetConfig));

			cmd.setAttrValue("-CmdArguments.SecAdmObjectClass",
                             classNetBaseDatabase == null
                             ? (classNetBaseDatabase = loadClass( "solsario.adm.dimensions.objects.NetBaseDatabase" ))
                             : classNetBaseDatabase);
            List ids = (List)cmd.execute();
			// Zero or several matches count as failure. The null is put straight into the map
			// because setDefRootObj cannot key a null by its class, and getDefRootObj then returns
			// null for this class.
			if (ids == null || ids.size() != 1) {
				Debug.println("Failed to query NetBaseDatabase object, check pcms_db_details table is correct.");
				if (_defRootObjs == null)
					_defRootObjs = new HashMap();
				_defRootObjs.put(classNetBaseDatabase == null
                                 ? (classNetBaseDatabase = loadClass( "solsario.adm.dimensions.objects.NetBaseDatabase" ))
                                 : classNetBaseDatabase, null);
			} else {
                // Limits which attributes are loaded for the database object.
                List attrNames = new ArrayList();
				attrNames.add("-AdmAttrNames.netbasedb_contact");
				attrNames.add("-AdmAttrNames.netbasedb_root_dir");
				attrNames.add("-AdmAttrNames.cap_replicate");
				attrNames.add("-AdmAttrNames.description");
				attrNames.add("-AdmAttrNames.id");
				attrNames.add("-AdmAttrNames.sender_id");
				attrNames.add("-AdmAttrNames.version");
				NetBaseDatabase dbObj = (NetBaseDatabase) AdmHelperCmd.getObject((AdmBaseId) ids.get(0), attrNames);
				setDefRootObj(dbObj);
			}
		} else if (objClass.equals(classSecurityZone == null
                                   ? (classSecurityZone = loadClass( "solsario.adm.dimensions.objects.SecurityZone" ))
                                   : classSecurityZone)) {
			// The command's result is stored as is as the default security zone.
			Cmd cmd = AdmCmd.getCmd("Server.QuerySecurityZone",
                                    AdmCmd.getCurRootObj(classUser == null
                                                         ? (classUser = loadClass( "solsario.adm.dimensions.objects.User" ))
                                                         : classUser));
			SecurityZone sz = (SecurityZone) cmd.execute();
			setDefRootObj(sz);
		}
	}

	/**
	 * Only WorkSet has a current-object query. With the default flag set to false, a non-empty
	 * reply is read differently from the default query: the element at index 1 is taken as the
	 * WorkSet object itself, not as an id.
	 */
	private void queryCurRootObj(Class objClass) throws DimBaseException, AdmException {
		if (objClass.equals(classWorkSet == null
                            ? (classWorkSet = loadClass( "solsario.adm.dimensions.objects.WorkSet" ))
                            : classWorkSet)) {
			Cmd cmd = AdmCmd.getCmd("Server.GetCws");
			cmd.setAttrValue("-AdmAttrNames.rel_is_default", Boolean.FALSE);
            List projContext = (List)cmd.execute();
			WorkSet wsObj;

			String[] wsAttrNames = { "-AdmAttrNames.id",
                                     "-AdmAttrNames.product_name",
                                     "-AdmAttrNames.wset_user_dir" };

			if (projContext == null || projContext.size() == 0) {
				wsObj = (WorkSet) AdmHelperCmd.getObject(AdmHelperCmd.newAdmBaseId(
                                                                                   "$GENERIC:$GLOBAL",
                                                                                   classWorkSet == null
                                                                                   ? (classWorkSet = loadClass( "solsario.adm.dimensions.objects.WorkSet" ))
                                                                                   : classWorkSet), Arrays.asList( wsAttrNames ));
			} else {
				wsObj = (WorkSet) projContext.get(1);
			}

			setCurRootObj(wsObj);
		}
	}

	/**
	 * The default is refreshed first, then the current object; for classes other than WorkSet only
	 * the default changes.
	 */
	public void refreshRootObj(Class objClass) throws DimBaseException, AdmException {
        queryDefRootObj(objClass);
		queryCurRootObj(objClass);
	}

	public Cache getCache() {
		if (_cache == null) {
			_cache = new Cache();
		}
		return _cache;
	}

	/**
	 * Asks the server for the symbol PCMS_ESCAPE_CHAR. Any exception is swallowed, and a null or
	 * empty result falls back to "@"; only the first character is used, so a reply of "#x" sets
	 * '#'.
	 */
	private void setEscapeCharacter() {
		// Get the escape character from the server
        String result = null;
        try {
            CmdFactory factory = DimSystem.getSystem().getAdmCmdFactory();
            RPCCmd cmd = (RPCCmd)factory.getCmd( "GetSymbol" );
            cmd.setAttrValue( "symbol", "PCMS_ESCAPE_CHAR" );
            result = (String)cmd.execute();
        } catch (Exception e) {}

		if (result == null || result.length() == 0) {
            result = "@";
        }

		Encoding.setDimensionsEscapeChar(result.charAt( 0 ));
	}

	public int getClientOs() {
		return m_clientOs;
	}

	public int getServerOs() {
		return m_serverOs;
	}

	/**
	 * Maps the OS name to a numeric identifier with PVCSPath.getOSType and also pushes it to the
	 * open connection.
	 */
	public void setClientOs(String os) {
		// First, see if the client operating system is one that Dimensions
		// already knows and can map
		// to an Operating System identifier
		m_clientOs = PVCSPath.getOSType(os);
        conn_.setClientOS(m_clientOs);
	}

    /**
     * Takes the numeric identifier directly and pushes it to the connection like the string
     * overload.
     */
    public void setClientOs(int os) {
        m_clientOs = os;
        conn_.setClientOS(m_clientOs);
    }

	public String getHostName() {
		return m_hostName;
	}

    /**
     * Delegates with host, alias, client node, license types and application name all null, so
     * each comes from Options or the connection spec defaults. It always returns true, and every
     * failure arrives as an exception.
     */
    public synchronized boolean login(String userID, String password, String databaseName, String databasePassword)
            throws DimInvalidUserException, DimNoDefaultWorksetException, DimDatabaseConnectException,
						DimInvalidPropertyException, DimBaseCmdException, AdmObjectException, AttrException,
						MessageFileNotFoundException, MessageNotFoundException, DBIOException, IOException, AdmException {
		logIn(userID,password,(String)null,databaseName,(String)null,(String)null,(int[])null,(String)null);
		return true;
	}

	/**
	 * Seeds four default root objects by name: the database, the upper-cased user, a connection
	 * object keyed by host, and NetConfig "PCMS_SYS". The DimConnection object must be stored
	 * before it is read back below.
	 */
	private void postLogIn(String userID, String password, String databaseName,
                           String remoteConnAlias, String remoteHost, int remotePort)
            throws Exception, AdmException, DimBaseCmdException, AdmObjectException, AttrException, IOException {
		m_userId = userID;
		m_dbName = databaseName;
		m_hostName = remoteHost;

        // Reset some AdmObject root objects.
		setDefRootObj(AdmHelperCmd.getObject(
                         AdmHelperCmd.newAdmBaseId(databaseName,
                                                   classBaseDatabase == null
                                                   ? (classBaseDatabase = loadClass( "solsario.adm.dimensions.objects.BaseDatabase" ))
                                                   : classBaseDatabase)));

		setDefRootObj(AdmHelperCmd.getObject(
                         AdmHelperCmd.newAdmBaseId(userID.toUpperCase(),
                                                   classUser == null
                                                   ? (classUser = loadClass( "solsario.adm.dimensions.objects.User" ))
                                                   : classUser)));

		setDefRootObj(AdmHelperCmd.getObject(
                         AdmHelperCmd.newAdmBaseId(remoteHost,
                                                   classDimConnection == null
                                                   ? (classDimConnection = loadClass( "solsario.adm.dimensions.objects.DimConnection" ))
                                                   : classDimConnection)));

        setDefRootObj(AdmHelperCmd.getObject(
                         AdmHelperCmd.newAdmBaseId("PCMS_SYS",
                                                   classNetConfig == null
                                                   ? (classNetConfig = loadClass( "solsario.adm.dimensions.objects.NetConfig" ))
                                                   : classNetConfig)));

        // Copies the login details into the stored connection object; the host attribute is
        // "host:port", e.g. "srv" and 671 give "srv:671".
        AdmObject obj = getDefRootObj(classDimConnection == null
                                      ? (classDimConnection = loadClass( "solsario.adm.dimensions.objects.DimConnection" ))
                                      : classDimConnection);

        obj.setAttrValue("-AdmAttrNames.dimconn_osuser", userID);
        obj.setAttrValue("-AdmAttrNames.dimconn_ospasswd", password);
        // The database user attribute receives the database name, and the database password
        // attribute is always null.
        obj.setAttrValue("-AdmAttrNames.dimconn_dbuser", databaseName);
        obj.setAttrValue("-AdmAttrNames.dimconn_dbpasswd", null);
        obj.setAttrValue("-AdmAttrNames.dimconn_pcms_host", (new StringBuffer()).append(remoteHost).append(":").append(remotePort).toString() );
        obj.setAttrValue("-AdmAttrNames.dimconn_two_task",  remoteConnAlias);

		// Both codes start at 6; the server code is then replaced by the server's answer, and the
		// client code stays 6 unless setClientOs is called.
		m_clientOs = 6;
        m_serverOs = 6;

		// TODO: Use better conn of client and server OS
		m_serverOs = conn_.rpcPcmsGetOSType(null);

		// Read back through getServerCharEncoding, which falls back to UTF-8 while this is null.
		m_serverCharEncoding = conn_.getCharEncoding();
	}

	/**
	 * Maps a menu set to the accepted license types: "Issue" gives {2, 1}, "All" gives {1}, and
	 * null or any other value gives the shared default {1, 2}.
	 */
	public static int[] getLicenseTypes( final String menuSet ) {
		int[] licenseTypes = defaultLicenseTypes;

		if( menuSet != null ) {
			if( menuSet.equals( LOGIN_MENUSET_ISSUE ) ) {
				licenseTypes = new int[] { 2, 1 };
			} else if( menuSet.equals( LOGIN_MENUSET_ALL ) ) {
				licenseTypes = new int[] { 1 };
			}
		}

		return licenseTypes;
	}

	/**
	 * Runs the whole login: build the spec, resolve node, database, alias, host and port, connect,
	 * check the license, then postLogIn, the schema query, the escape character and the default
	 * root objects. Any failure marks the session expired and surfaces as DimConnectionException
	 * or AdmException.
	 */
	public void logIn( final String userID, final String password, final String hostname,
			final String databaseName, final String datasourceAlias, final String clientNode,
			final int[] licenseTypes, final String appName ) throws DimInvalidUserException,
			DimNoDefaultWorksetException, DimDatabaseConnectException, DimInvalidPropertyException,
			DimBaseCmdException, AdmObjectException, AttrException, MessageFileNotFoundException,
			MessageNotFoundException, DBIOException, IOException, AdmException {
		try {
            // Prevent our use of this connection by another session while we
            // are using it.
            DimSystem.getSystem().registerSession( this );

			DmClntConnectionSpec cs = new DmClntConnectionSpec();
			cs.setCharEncoding( Options.getCharEncoding() );
			cs.setClientCompatFlags( Options.getDimensionsClientCompatFlags() );
			cs.setForceSSL( Options.getForceSSL() );
			cs.setLocalAppName( (appName != null) ? appName : Options.getDimensionsAppName() );
			cs.setLocalAppVer( Options.getDimensionsAppVer() );
			cs.setRemoteAuthUser( userID );
			cs.setRemoteAuthPassword( password );

			// With no types given, the spec's own list is kept for the later license check;
			// otherwise the given list is passed to the spec.
			int[] licTypes = licenseTypes;
			if( licTypes == null ) {
				licTypes = cs.getLicenseTypes();
			} else {
				cs.setLicenseTypes( licTypes );
			}

			// Precedence for the client node is the argument, then Options, then the spec's
			// current local node.
			String clientNodeName = clientNode;
			if( clientNodeName == null ) {
                clientNodeName = Options.getDimensionsClientNode();
				if( clientNodeName == null ) {
                    clientNodeName = cs.getLocalNode();
				} else {
					cs.setLocalNode( clientNodeName );
				}
			} else {
				cs.setLocalNode( clientNodeName );
			}

			// A database string of the form "name@alias" is split at the first '@': "proddb@dsn1"
			// gives "proddb" and "dsn1", and "a@b@c" gives "a" and "b@c". A leading or trailing
			// '@', as in "@dsn" or "db@", is rejected.
			String remoteConnAlias = datasourceAlias;
			int at = databaseName.indexOf( '@' );
			if( at == 0 || at == (databaseName.length() - 1) ) {
				throw new DimLoginException(
						"Invalid database name or database connection string format." );
			}

			String dbName = databaseName;
			if( at != -1 ) {
				remoteConnAlias = dbName.substring( at + 1 );
				dbName = dbName.substring( 0, at );
			}

			// An alias from the database string overrides the datasourceAlias argument; Options
			// supplies it only when both are absent.
			if( remoteConnAlias == null ) {
				remoteConnAlias = Options.getDimensionsConnAlias();
			}

			cs.setRemoteAuthDBName( dbName );
			cs.setRemoteDBConnAlias( remoteConnAlias );
			cs.setRemoteAuthDBPassword( null );

            // "srv:1234" gives host "srv" and port 1234, and "srv" alone gives port 671. A leading
            // or trailing colon, or a non-numeric port, is rejected. With no hostname at all, both
            // host and port come from Options.
            int port;
            String host = hostname;
            if( host != null ) {
                port = 671;
                at = host.indexOf( ':' );
                if( at == 0 || at == (host.length() - 1) ) {
                    throw new DimLoginException( "Invalid server name string format." );
                }
                if( at != -1 ) {
                    String portStr = host.substring( at + 1 );
                    host = host.substring( 0, at );
                    try {
                        port = Integer.parseInt( portStr );
                    } catch( NumberFormatException nfe ) {
                        throw new DimLoginException( "Invalid port number format." );
                    }
                }
            } else {
                host = Options.getDimensionsHost();
                port = Options.getDimensionsPort();
            }
            // The same host value is used as both the remote node and the remote host.
            cs.setRemoteNode( host );
            cs.setRemoteHost( host );
            cs.setRemotePort( port );

            // A failed connection is detected through connectedToDimensions, and the error
            // handler's message becomes the login exception text.
            conn_ = LCNetClnt.newConnection( cs );

            if( !conn_.connectedToDimensions() ) {
                MSGErrHandler err = conn_.getErrorHandler();
                throw new DimLoginException( err.get() );
            }

            // A license type of 0 is treated as no license at all.
            m_licenseType = conn_.getLicenseType();
            if( m_licenseType == 0 ) {
                throw new DimLicenseException( "No license was returned." );
            }

			// The returned type must appear in licTypes; for example, menu set "All" gives {1}, so
			// a server returning 2 fails here.
			boolean licenseFound = false;
			for( int i = 0; i < licTypes.length; i++ ) {
				if( m_licenseType == licTypes[ i ] ) {
					licenseFound = true;
					break;
				}
			}
			if( !licenseFound ) {
				throw new DimLicenseException( "License returned was not of the required type." );
			}

			// Receives the database name with any "@alias" part removed.
			postLogIn( userID, password, dbName, remoteConnAlias, host, port );

            //Work out what kind of release the remote DB is
            String query = "SELECT sc.description, sc.revision FROM sysobj_catalogue sc WHERE sc.obj_class=100";
            DBIO q = new DBIO(query);
            q.readStart();
            while(q.read()){
                schemaVersion = q.getString(1);
                schemaRevision = q.getString(2);
            }

			// The order matters. The SecurityZone and Product queries use the User stored by
			// postLogIn, and the NetBaseDatabase query uses the NetConfig stored there.
			setEscapeCharacter();
			queryDefRootObj( classSecurityZone == null
                             ? ( classSecurityZone = loadClass( "solsario.adm.dimensions.objects.SecurityZone" ))
                             : classSecurityZone);

			queryDefRootObj( classWorkSet == null
                             ? ( classWorkSet = loadClass( "solsario.adm.dimensions.objects.WorkSet" ))
                             : classWorkSet);

			queryDefRootObj(classProduct == null
                            ? (classProduct = loadClass( "solsario.adm.dimensions.objects.Product" ))
                            : classProduct);

            queryDefRootObj( classNetBaseDatabase == null
                             ? ( classNetBaseDatabase = loadClass( "solsario.adm.dimensions.objects.NetBaseDatabase" ))
                             : classNetBaseDatabase);

            // Reached only when every earlier step succeeded.
            setIsLoggedOut( false );
		} catch( ConnectException ce ) {
			setIsExpired();
			throw new DimConnectionException( ce );
		} catch( Exception e ) {
			setIsExpired();
			throw new AdmException( e );
		} finally {
            // Runs on every path, so a failed login never leaves the session registered.
            DimSystem.getSystem().unregisterSession();
		}
	}

	/**
	 * Does nothing if logIn never created a connection. It closes with server-side expiry while
	 * still connected and frees only client resources otherwise, then drops the cached identity
	 * and state. conn_ itself stays assigned.
	 */
	public synchronized void logout() {
		if (conn_ == null) return;

        //If initial login failed the connection could still be open, and the server will close it on timeout.
		if (conn_.connectedToDimensions()) {
            //Expire on the server
            conn_.close(true);
        } else {
            //Server doesn't know about connection - free up client side resources.
		    conn_.close(false);
        }
        setIsLoggedOut(true);

        //All these objects are out of date now we've logged out.
        m_userId = null;
		m_dbName = null;
		_defRootObjs = null;
		_curRootObjs = null;
		_cache = null;
	}

    @SuppressWarnings("unchecked")
	public Object execute(Map cmds, AuthPointInfo authPointInfo)
              throws DimBaseCmdException,
                     AuthPointInfoRequiredException,
                     AuthPointInfoFailedException,
                     DimConnectionException {

		String line = null;
		MSGErrHandler errh = null;

        AuthData authData = null;
        if(authPointInfo != null && (authPointInfo instanceof PasswordAuthPointInfo)) {
            AuthPasswordData authPasswordData = new AuthPasswordData();
            authPasswordData.setPassword((String)((PasswordAuthPointInfo)authPointInfo).getData());
            authData = authPasswordData;
        }

		Iterator it = cmds.entrySet().iterator();
		RemoteCmdRet ret =null;

		while (it.hasNext()) {
			Map.Entry ent = (Map.Entry) it.next();

			String name = (String) ent.getKey();
			String val = (String) ent.getValue();

			if (name.equals("command")) {
				try {
					// An I/O failure here is reported as a connection problem, not a command
					// failure.
					ret = conn_.rpcPcmsRemoteCmd(val, authData);
				} catch (IOException e) {
					throw new DimConnectionException(e); //the connection has probably died or something.
				}

                // A null success line marks the command as failed and is handled after the loop.
                line = ret.getSuccess();

                // Message text appears to be available via a side effect on the connection's error handler.
                errh = conn_.getErrorHandler();
			}//command is the only key
		}//while

        // On success the result is "SUCCESS: " followed by the handler's message and then the
        // success line.
        String message = errh.get();
        if (line != null){
			line = "SUCCESS: " + message + line;
		} else{
			//This indicates some sort of failure within the C server - mark it up as such.
        	if(ret.getSignatureCode() == 1) {
				throw new AuthPointInfoRequiredException("ERROR: " + message);
			} else if(ret.getSignatureCode() == -1) {
				throw new AuthPointInfoFailedException("ERROR: " + message);
			} else {
				throw new DimBaseCmdException("ERROR: " + message );
			}
		}

		return line;
	}


    public LCNetClnt getConnection(){
        return conn_;
    }

    public String getSchemaVersion(){
        return schemaVersion;
    }

    public String getSchemaRevision(){
        return schemaRevision;
    }

    /**
     * Logs out when the session is garbage collected so the connection is closed; any exception is
     * printed, not propagated.
     */
    public synchronized void finalize() {
        try {
            logout();
        } catch (Exception e ) {
            e.printStackTrace();
        }
    }

    public int getLicenseType() {
        return m_licenseType;
    }

    /**
     * Returns "UTF-8" until postLogIn has read the server's encoding.
     */
    public String getServerCharEncoding() {
        return ((m_serverCharEncoding == null) ? "UTF-8" : m_serverCharEncoding);
    }


    /**
     * Resolves a class by name and turns the checked ClassNotFoundException into
     * NoClassDefFoundError, so callers in field initialisers and ternaries need not declare it.
     */
    static Class loadClass( final String className ) {
        try {
            return Class.forName( className );
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Shared by all sessions and filled on first use by the "field == null ? (field =
     * loadClass(...)) : field" expressions throughout this class, so each name is resolved once
     * and then reused.
     */
    static Class classBaseDatabase;
    static Class classUser;
    static Class classWorkSet;
    static Class classProduct;
    static Class classNetBaseDatabase;
    static Class classNetConfig;
    static Class classSecurityZone;
    static Class classDimConnection;

}
