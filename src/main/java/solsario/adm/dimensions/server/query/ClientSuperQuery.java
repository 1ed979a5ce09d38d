package solsario.adm.dimensions.server.query;

import com.serena.dmnet.DmClntConnectionSpec;
import com.serena.dmnet.LCNetClnt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import solsario.adm.dimensions.exception.DimConnectionException;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.dimensions.util.Options;

/** 
 * ClientSuperQuery - handles communication with the RPC interface to the
 * SuperQuery library and related functions.
 * 
 * @see RetrievedSQ
 */
class ClientSuperQuery
{
  /** 
   * retrieve the SQL for the current setup
   */	
  private static final int GET_SQL = 1;
  /** 
   * find out whether the current setup is supported
   */	
  private static final int GET_ISSUPPORTED = 3;
  /** 
   * default order for a certain class
   */	
  private static final int GET_DEFAULTORDER = 4;
  /** 
   * default order flags for a certain class
   */	
  private static final int GET_DEFAULTORDERFLAGS = 5;
  
  /** 
   * optimise by cost only
   */	
  private static final int COST_BASED_OPTIMISATION = 0;

  /** 
   * element name for a query
   */	
  private static final String ELEM_SQ = "sq";
  /** 
   * element name for a request
   */	
  private static final String ELEM_REQ = "rq";
  /** 
   * Element name for a parameter within a request
   */	
  private static final String ELEM_PARAM = "pm";

  /** 
   * Request ID define - add select
   */	
  private static final String RQID_ADDSELECT = "addSelect";
  /** 
   * Request ID define - add select literal
   */	
  private static final String RQID_ADDSELECTLITERAL = "addSelectLiteral";
  /** 
   * Request ID define - add relation
   */	
  private static final String RQID_ADDREL = "addRel";
  /** 
   * Request ID define - add relation sql
   */	
  private static final String RQID_ADDRELSQL = "addRelSQL";
  /** 
   * Request ID define - add where
   */	
  private static final String RQID_ADDWHERE = "addWhere";
  /** 
   * Request ID define - add order
   */	
  private static final String RQID_ADDORDER = "addOrder";
  /** 
   * Request ID define - get item's SQL
   */	
  private static final String RQID_GETITEMSQL = "getItemSql";
  /** 
   * Request ID define - set up flags/object type/scope/scope uid
   */	
  private static final String RQID_SETUPFLAGS = "setupFlags";
  /** 
   * Request ID define - get default order
   */	
  private static final String RQID_GETDEFORDER = "getDefOrder";

  //parameter identifiers
  /** 
   * Parameter ID define - specify an attribute by its string name
   */	
  private static final String PMID_ATTRSTR = "attrStr";
  /** 
   * Parameter ID define - specify an attribute by its number
   */	
  private static final String PMID_ATTRNO = "attrNo";
  /** 
   * Parameter ID define - specify the length of a string parameter
   */	
  private static final String PMID_LEN = "len";
  /** 
   * Parameter ID define - specify flags
   */	
  private static final String PMID_FLAGS = "flags";
  /** 
   * Parameter ID define - specify a literal string value
   */	
  private static final String PMID_LITERAL = "literal";
  /** 
   * Parameter ID define - specify a data type
   */	
  private static final String PMID_TYPE = "type";
  /** 
   * Parameter ID define - specify a string value
   */	
  private static final String PMID_VALSTR = "valStr";
  /** 
   * Parameter ID define - specify one of multiple string values
   */	
  private static final String PMID_MULTIVALSTR = "mulStr";
  /** 
   * Parameter ID define - specify a numeric value
   */	
  private static final String PMID_VALNUM = "valNum";
  /** 
   * Parameter ID define - specify an operator
   */	
  private static final String PMID_OP = "op";
  /** 
   * Parameter ID define - specify the object type the query is being built for
   */	
  private static final String PMID_OBJTYPE = "objType";
  /** 
   * Parameter ID define - specify a spec - for relations, for example
   */	
  private static final String PMID_SPEC = "spec";
  /** 
   * Parameter ID define - specify a UID
   */	
  private static final String PMID_UID = "uid";
  /** 
   * Parameter ID define - specify a relation SQL
   */	
  private static final String PMID_RELSQL = "relSql";
  /** 
   * Parameter ID define - specify a scope
   */	
  private static final String PMID_SCOPE = "scope";
  /** 
   * Parameter ID define - specify a scope UID
   */	
  private static final String PMID_SCOPEUID = "scopeUid";
  /** 
   * Parameter ID define - specify a user UID
   */	
  private static final String PMID_USERUID = "userUid";
  /** 
   * Parameter ID define - specify an optimisation type (0 - cost based)
   */	
  private static final String PMID_OPTTYPE = "optType";
  /** 
   * Parameter ID define - specify whether the default order should be added
   */	
  private static final String PMID_ADDDEF = "addDef";
  /** 
   * Parameter ID define - specify that only the user branch should be queried
   */	
  private static final String PMID_USERBRANCH = "userBranch";
  /** 
   * Parameter ID define - specify that only the workset branch should queried
   */	
  private static final String PMID_WSETBRANCH = "wsetBranch";
  /** 
   * Parameter ID define - specify the type of SQL to get back
   */	
  private static final String PMID_GETSQLTYPE = "getSql";
  /** 
   * Parameter ID define - specify the class for which to get the default order
   */	
  private static final String PMID_CLASS = "class";
  /** 
   * Parameter ID define - specify whether to only return the default order
   * relevant for latest versions in the branch
   */	
  private static final String PMID_BRANCHLATEST = "bLatest";

  /**
   * Parameter ID define - override default column data type
   */	
  private static final String PMID_ATTRTYPE = "attrType";
  	
 /**
   * Parameter ID define - override encode flag
   */	
  private static final String PMID_ENCODE = "encode";
  
  
  /**
   * the object type for the query - 0 by default
   */	
  private long m_ObjType = 0;
  /**
   * the scope for the query - the work set class (OC_WORKSET, 64) by default
   */	
  private long m_iScope = AdmSchemaServerMappings.OC_WORKSET;
  /**
   * the scope UID for the query - 1 by default
   */	
  private long m_lScopeUid = 1;
  /**
   * query specific flags
   */	
  private long m_iFlags = 0;
  /**
   * the user uid for which the query should be built (-1 implies the current user)
   */	
  private long m_userUid = -1;

  /**
   * the optimisation type to be used
   * 0 - use simple cost based optimisation
   */	
  private int m_OptimisationType = COST_BASED_OPTIMISATION;

  /**
   * defines whether to add the default order to the query or not
   */	
  private int m_addDefault = 0;
  
  /**
   * defines whether to get the SQL (GET_SQL - default) or to find out whether the query is supported (GET_ISSUPPORTED)
   */	
  private int m_getType = GET_SQL;

  /**
   * the client connection used to communicate with the database
   */	
  private LCNetClnt m_clientConn = null;

  /**
   * defines that this connection will use remote java for its communications
   * with the server
   */
  private static final int CLIENT_REMOTEJAVA = (1 << 1);

  /**
   * This defines the header for a query - it includes version information
   */
  private static String SQML_HEADER = "<?xml version=\"1.0\"?><sq ver=\"2\">";
  /**
   * This defines the footer for a query
   */
  private static String SQML_FOOTER = "</sq>";

  /**
   * This is the current query
   */
  private String m_sqml = SQML_HEADER;

  /**
   * A map that contains names of the select clause columns, their associated 
   * object types, data type and decode level. 
   */
  private Vector m_attrMapEntryList = null;

  /**
   * One Integer per output column, in select order: 6 for string output, 2 for long output.
   */
  private List m_outputTypeList = null;
  
  /**
   * Constructor
   *
   * @param con a client connection pointer
   */
  public ClientSuperQuery(LCNetClnt con)
  {
    m_clientConn = con;
    init();
  }

  /**
   * Initialise the superquery construct
   */	
  private void init()
  {
    // Repeats the field initialisers. m_sqml, m_attrMapEntryList and m_clientConn are not touched,
    // so this does not clear a built query.
    m_ObjType = 0;
    m_iScope = AdmSchemaServerMappings.OC_WORKSET;
    m_lScopeUid = 1;
    m_iFlags = 0;
    m_userUid = -1;
    m_OptimisationType = COST_BASED_OPTIMISATION;
    m_addDefault = 0;
    m_getType = GET_SQL;
    m_outputTypeList = new ArrayList();
  }
  /**
   * Set the flags for the query
   * @param flags the flags to set
   */	
  void setFlags(int flags)
  {
    m_iFlags = flags;
  }

  /**
   * Set the object type for the query
   * @param objType the object type to set
   */	
  void setObjectType(long objType)
  {
    m_ObjType = objType;
  }

  /**
   * Set the user uid for the query
   * @param userUid the user uid to set
   */	
  void setUserUid(long userUid)
  {
    m_userUid = userUid;
  }

  /**
   * Get the user uid for the query
   * @return the user uid for the query
   */	
  long getUserUid()
  {
    return m_userUid;
  }

  /**
   * Set the scope for the query
   * @param scope the scope to set
   */	
  void setScope(long scope)
  {
    m_iScope = scope;
  }

  /**
   * Get the scope for the query
   * @return the scope for the query
   */	
  long getScope()
  {
    return m_iScope;
  }

  /**
   * Set the scope uid for the query
   * @param scopeUid the scope uid to set
   */	
  void setScopeUid(long scopeUid)
  {
    m_lScopeUid = scopeUid;
  }

  /**
   * Get the scope uid for the query
   * @return the scope uid for the query
   */	
  long getScopeUid()
  {
    return m_lScopeUid;
  }

  /**
   * Build a parameter
   * @param param the parameter ID to add
   * @param val the value of the parameter ID
   * @param dest the current query
   * @return a string buffer with the parameter appended
   */	
  private StringBuffer buildParamBuffer( String param, String val,
                                         StringBuffer dest )
  {
    /** make sure we've got enough room in this string buffer to do what we
     * want - fill it with what we want and return it.
     */
    dest.ensureCapacity( dest.length() + param.length() + val.length() + 21 );

    /** put all the bits of string that are needed into the string buffer.
     */
    dest.append( "<pm id=\"" ).append( param ).append( "\">" );

    /** Go through the input string, looking for special XML characters ('>','<'
     * etc) which can stuff up the construction of the query. Replace them with the
     * escape sequences for these characters.
     */
    for( int i = 0; i < val.length(); i++ )
    {
      char c = val.charAt( i );
      // Each of the five XML special characters is replaced by its entity, so a value cannot end
      // the pm element or open a new one. For example, a<b&c is appended as a&lt;b&amp;c. The
      // parameter id is not escaped; every caller passes one of the PMID constants.
      switch( c )
      {
          case '"': dest.append( "&quot;" ); break;
          case '&': dest.append( "&amp;" ); break;
          case '\'': dest.append( "&#39;" ); break;
          case '<': dest.append( "&lt;" ); break;
          case '>': dest.append( "&gt;" ); break;
          default:
              dest.append( c ); break;
      }
    }

    dest.append( "</pm>" );
    return dest;
  }

  /**
   * Build a parameter
   * @param param the parameter ID to add
   * @param val the value of the parameter ID
   * @param dest the current query
   * @return a string with the parameter appended
   */	
  private String buildParam( String param, String val, String dest )
  {
    // Each call copies dest into a new buffer, so the cost grows with the query length. The list
    // loops call buildParamBuffer on one buffer instead.
    return buildParamBuffer( param, val, new StringBuffer( dest ) ).toString();
  }

  /**
   * Build a parameter
   * @param param the parameter ID to add
   * @param val the value of the parameter ID
   * @param dest the current query
   * @return a string with the parameter appended
   */	
  private String buildParam( String param, long val, String dest )
  {
    // Numbers take the same path as text, so buildParam("scope", 64, "") yields <pm
    // id="scope">64</pm>. int arguments widen to this overload.
    return buildParamBuffer( param, Long.toString( val ), new StringBuffer( dest ) ).toString();
  }

  /**
   * Setup the flags with information that is required regardless of what
   * request is being run. This includes the object type, the scope, the scope
   * uid, the user uid, the optmisation type to be used and whether the default
   * order is to be added to the query.
   *
   * @param dest the current query
   *
   * @return the updates query
   */
  private String addSetupFlags( String dest )
  {
    // The setup request goes after every other request, just before the footer. Every send path
    // adds it to a copy, never to m_sqml.
    dest = new StringBuffer().append( dest ).append( "<rq id=\"" ).append( RQID_SETUPFLAGS ).append( "\">" ).toString();

    dest = buildParam( PMID_OBJTYPE, m_ObjType, dest );
    dest = buildParam( PMID_SCOPE, m_iScope, dest );
    dest = buildParam( PMID_SCOPEUID, m_lScopeUid, dest );
    dest = buildParam( PMID_FLAGS, m_iFlags, dest );
    dest = buildParam( PMID_USERUID, m_userUid, dest );
    dest = buildParam( PMID_OPTTYPE, m_OptimisationType, dest );
    dest = buildParam( PMID_ADDDEF, m_addDefault, dest );
    // Tells the server which answer to return for the same query: 1 for SQL, 3 for the supported
    // check, 4 for the default order, 5 for the default order flags.
    dest = buildParam( PMID_GETSQLTYPE, m_getType, dest );

    dest = new StringBuffer().append( dest ).append( "</rq>" ).toString();
    return dest;
  }

  /**
   * Add a query select term
   *
   * @param attr the attribute to add
   * @param flags query flags
   * @param userDefAttrName the user defined attribute (@filespec for instance)
   *
   * @return true is successful, false otherwise
   */
  boolean addSelect( int attr, int flags, String userDefAttrName )
  {
    m_sqml = new StringBuffer().append( m_sqml ).append( "<rq id=\"" ).append( RQID_ADDSELECT ).append( "\">" ).toString();
    m_sqml = buildParam( PMID_ATTRNO, attr, m_sqml );
    // Zero flags are left out rather than sent as 0, here and in the other request builders.
    if( flags != 0 )
      m_sqml = buildParam( PMID_FLAGS, flags, m_sqml );
    if( userDefAttrName != null )
      m_sqml = buildParam( PMID_ATTRSTR, userDefAttrName, m_sqml );
    m_sqml = new StringBuffer().append( m_sqml ).append( "</rq>" ).toString();
    // Keeps m_outputTypeList in step with the select columns: entry n gives the output type of the
    // nth column.
    m_outputTypeList.add(getColumnType(attr));
    return true;
  }
  
  /**
   * Get the column Type for the attribute
   * (for identifying how to decode the column value)
   * @param attr the attribute to add
   * @return the column type
   */	
  private Integer getColumnType( int attr )
  {
    // 6 - string output, 2 - long output
    int colType = 6;
    // The listed attribute numbers decode as long (2). Every other attribute, including
    // user-defined ones, decodes as string (6).
    switch (attr)
    {
      case -5275:
      case -5255:
      case -5253:
      case -5186:
      case -5185:
      case -5184:
      case -400:
      case -202:
      case -11:
        colType = 2;
        break;
      default:
        break;
    }
    return (new Integer(colType));
  }
  
  /**
   * Add a literal select term
   *
   * @param literal the literal attribute to add
   * @param flags query flags
   * @param type the data type of the literal
   *
   * @return true is successful, false otherwise
   */
  boolean addSelectLiteral( String literal, int flags, int type )
  {
    // No output type is recorded for a literal. The list only grows through addSelect,
    // addOutPutString and addOutPutLong.
    m_sqml = new StringBuffer().append( m_sqml ).append( "<rq id=\"" ).append( RQID_ADDSELECTLITERAL ).append( "\">" ).toString();
    m_sqml = buildParam( PMID_LITERAL, literal, m_sqml );
    if( flags != 0 )
      m_sqml = buildParam( PMID_FLAGS, flags, m_sqml );
    if( type != 0 )
      m_sqml = buildParam( PMID_TYPE, type, m_sqml );
    m_sqml = new StringBuffer().append( m_sqml ).append( "</rq>" ).toString();
    return true;
  }

  /**
   * Add a where clause to the current query
   *
   * @param attr the attribute for which the where clause is added
   * @param value the value for that attribute in the where clause
   * @param op the operator attribute
   * @param attrType the type of attribute
   *
   * @return true is successful, false otherwise
   */
  boolean addWhere( int attr, String value, int op, int attrType )
  {
    m_sqml = new StringBuffer().append( m_sqml ).append( "<rq id=\"" ).append( RQID_ADDWHERE ).append( "\">" ).toString();
    m_sqml = buildParam( PMID_ATTRNO, attr, m_sqml );
    if( value != null )
      m_sqml = buildParam( PMID_VALSTR, value, m_sqml );
    if( op != 0 )
      m_sqml = buildParam( PMID_OP, op, m_sqml );
    if( attrType != 0 )
      m_sqml = buildParam( PMID_ATTRTYPE, String.valueOf( (char) attrType ), m_sqml );
    m_sqml = new StringBuffer().append( m_sqml ).append( "</rq>" ).toString();
    return true;
  }
  
  boolean addWhere( String operator )
  {
    m_sqml = new StringBuffer().append( m_sqml ).append( "<rq id=\"" ).append( RQID_ADDWHERE ).append( "\">" ).toString();
   	// Only the string is sent, under attrStr, with no attribute number.
   	m_sqml = buildParam( PMID_ATTRSTR, operator, m_sqml );
    m_sqml = new StringBuffer().append( m_sqml ).append( "</rq>" ).toString();
    return true;
  }
  

  /**
   * Add a where clause to the current query
   *
   * @param attr the attribute for which the where clause is added
   * @param values the values of the attributes in the where clause (this can be
   * a list of ints or Strings)
   * @param op the operator attribute
   *
   * @return true is successful, false otherwise
   */
  boolean addWhere( int attr, List values, int op )
  {
    m_sqml = new StringBuffer().append( m_sqml ).append( "<rq id=\"" ).append( RQID_ADDWHERE ).append( "\">" ).toString();
    m_sqml = buildParam( PMID_ATTRNO, attr, m_sqml );
    // A null or empty list still sends the attribute number and the operator, with no values.
    if( values != null && values.size() > 0 )
    {
      Object firstValue = values.get( 0 );
      StringBuffer bigBuffer = new StringBuffer( m_sqml );
      // The element type is taken from the first value only. Every later value must be of the same
      // kind or the cast throws ClassCastException. A list of neither Numbers nor Strings adds no
      // values.
      if( firstValue instanceof Number )
      {
        // Numbers are narrowed to int, so a Long of 4294967297 is sent as 1.
        for( int i = 0; i < values.size(); i++ )
          bigBuffer = buildParamBuffer( PMID_VALNUM, Integer.toString(((Number) values.get( i )).intValue()), bigBuffer );
      }
      else if( firstValue instanceof String )
      {
        // Strings go as repeated mulStr parameters, one per value, in list order.
        for( int i = 0; i < values.size(); i++ )
          bigBuffer = buildParamBuffer( PMID_MULTIVALSTR, (String)values.get( i ), bigBuffer );
      }

      m_sqml = bigBuffer.toString();
    }

    if( op != 0 )
      m_sqml = buildParam( PMID_OP, op, m_sqml );
    m_sqml = new StringBuffer().append( m_sqml ).append( "</rq>" ).toString();
    return true;
  }

  /**
   * Add a relation to the query
   *
   * @param childObjType the object type for the child
   * @param spec the spec name associated with the relation
   * @param flags query flags
   * @param relType relation type (superseded / derivation / enhancement)
   *
   * @return true if successful, false otherwise
   */
  boolean addRel( long childObjType, String spec, int flags, String relType )
  {
    m_sqml = new StringBuffer().append( m_sqml ).append( "<rq id=\"" ).append( RQID_ADDREL ).append( "\">" ).toString();

    m_sqml = buildParam( PMID_OBJTYPE, childObjType, m_sqml );
    if( spec != null )
      m_sqml = buildParam( PMID_SPEC, spec, m_sqml );
    if( flags != 0 )
      m_sqml = buildParam( PMID_FLAGS, flags, m_sqml );
    if( relType != null )
      m_sqml = buildParam( PMID_VALSTR, relType, m_sqml );

    m_sqml = new StringBuffer().append( m_sqml ).append( "</rq>" ).toString();
    return true;
  }

  /**
   * Add a relation to the query
   *
   * @param childObjType the object type for the child
   * @param uid the item uid associated with the relation
   * @param flags query flags
   * @param relType relation type (superseded / derivation / enhancement)
   *
   * @return true if successful, false otherwise
   */
  boolean addRel( long childObjType, long uid, int flags, String relType )
  {
    m_sqml = new StringBuffer().append( m_sqml ).append( "<rq id=\"" ).append( RQID_ADDREL ).append( "\">" ).toString();

    m_sqml = buildParam( PMID_OBJTYPE, childObjType, m_sqml );
    // A uid of 0 is treated as absent and not sent.
    if( uid != 0 )
      m_sqml = buildParam( PMID_UID, uid, m_sqml );
    if( flags != 0 )
      m_sqml = buildParam( PMID_FLAGS, flags, m_sqml );
    if( relType != null )
      m_sqml = buildParam( PMID_VALSTR, relType, m_sqml );

    m_sqml = new StringBuffer().append( m_sqml ).append( "</rq>" ).toString();
    return true;
  }

  /**
   * Add a relation to the query
   *
   * @param childObjType the object type for the child
   * @param uidSet the item uids associated with the relation
   * @param flags query flags
   * @param relType relation type (superseded / derivation / enhancement)
   *
   * @return true if successful, false otherwise
   */
  boolean addRel( long childObjType, List uidSet, int flags, String relType )
  {
    m_sqml = new StringBuffer().append( m_sqml ).append( "<rq id=\"" ).append( RQID_ADDREL ).append( "\">" ).toString();

    m_sqml = buildParam( PMID_OBJTYPE, childObjType, m_sqml );
    StringBuffer bigBuffer = new StringBuffer( m_sqml );
    // uidSet must be non-null and hold only Long values. Each is narrowed to int, so 4294967297 is
    // sent as 1.
    for( int i = 0; i < uidSet.size(); i++ )
      bigBuffer = buildParamBuffer( PMID_VALNUM, Integer.toString(((Long) uidSet.get( i )).intValue()), bigBuffer );
    m_sqml = bigBuffer.toString();

    if( flags != 0 )
      m_sqml = buildParam( PMID_FLAGS, flags, m_sqml );
    if( relType != null )
      m_sqml = buildParam( PMID_VALSTR, relType, m_sqml );

    m_sqml = new StringBuffer().append( m_sqml ).append( "</rq>" ).toString();
    return true;
  }

  /**
   * Add a relation to the query
   *
   * @param childObjType the object type for the child
   * @param relSQL the relation sql associated with the relation
   * @param flags query flags
   * @param relType relation type (superseded / derivation / enhancement)
   *
   * @return true if successful, false otherwise
   */
  boolean addRelSQL( int childObjType, String relSQL, int flags, String relType )
  {
    m_sqml = new StringBuffer().append( m_sqml ).append( "<rq id=\"" ).append( RQID_ADDRELSQL ).append( "\">" ).toString();

    m_sqml = buildParam( PMID_OBJTYPE, childObjType, m_sqml );
    if( relSQL != null )
      m_sqml = buildParam( PMID_RELSQL, relSQL, m_sqml );
    if( flags != 0 )
      m_sqml = buildParam( PMID_FLAGS, flags, m_sqml );
    if( relType != null )
      m_sqml = buildParam( PMID_VALSTR, relType, m_sqml );

    m_sqml = new StringBuffer().append( m_sqml ).append( "</rq>" ).toString();
    return true;
  }

  /**
   * Add a relation to the query
   *
   * @param childObjType The object type for the child
   * @param spec the spec name associated with the relation
   * @param flags query flags
   *
   * @return true if successful, false otherwise
   */
  boolean addRel( long childObjType, String spec, int flags )
  {
    return addRel( childObjType, spec, flags, (String)null );
  }

  /**
   * Add a relation to the query
   *
   * @param childObjType The object type for the child
   * @param uid the item uid associated with the relation
   * @param flags query flags
   *
   * @return true if successful, false otherwise
   */
  boolean addRel( long childObjType, long uid, int flags )
  {
    return addRel( childObjType, uid, flags, (String)null );
  }

  /**
   * Add a relation to the query
   *
   * @param childObjType The object type for the child
   * @param uidSet the item uids associated with the relation
   * @param flags query flags
   *
   * @return true if successful, false otherwise
   */
  boolean addRel( long childObjType, List uidSet, int flags )
  {
    return addRel( childObjType, uidSet, flags, (String)null );
  }

  /**
   * Add a relation to the query
   *
   * @param childObjType The object type for the child
   * @param relSQL the relation sql associated with the relation
   * @param flags query flags
   *
   * @return true if successful, false otherwise
   */
  boolean addRelSQL( int childObjType, String relSQL, int flags )
  {
    return addRelSQL( childObjType, relSQL, flags, (String)null );
  }

  /**
   * Add a relation to the query - this will add a user relationship to the
   * query.
   *
   * @param childObjType the object type for the child
   * @param spec the spec name associated with the relation
   * @param flags query flags
   * @param relNames the names of the relationship associated with the query
   *
   * @return true if successful, false otherwise
   */
  boolean addUserRel( long childObjType, String spec, int flags, List relNames )
  {
    // User relations reuse the addRel request id; the mulStr parameters are what set them apart.
    m_sqml = new StringBuffer().append( m_sqml ).append( "<rq id=\"" ).append( RQID_ADDREL ).append( "\">" ).toString();

    m_sqml = buildParam( PMID_OBJTYPE, childObjType, m_sqml );
    if( spec != null )
      m_sqml = buildParam( PMID_SPEC, spec, m_sqml );
    if( flags != 0 )
      m_sqml = buildParam( PMID_FLAGS, flags, m_sqml );
    if( relNames != null && relNames.size() > 0 )
    {
      String relName = "";
      for( int i = 0; i < relNames.size(); i++ )
      {
        relName = (String)relNames.get( i );
        // Null and empty names are skipped, so a list holding only such entries gives a relation
        // with no names.
        if( relName != null && !relName.equals( "" ) )
          m_sqml = buildParam( PMID_MULTIVALSTR, relName, m_sqml );
      }
    }

    m_sqml = new StringBuffer().append( m_sqml ).append( "</rq>" ).toString();
    return true;
  }

  /**
   * Add a relation to the query - this will add a user relationship to the
   * query.
   *
   * @param childObjType the object type for the child
   * @param uid the item uid associated with the relation
   * @param flags query flags
   * @param relNames the names of the relationship associated with the query
   *
   * @return true if successful, false otherwise
   */
  boolean addUserRel( long childObjType, long uid, int flags, List relNames )
  {
    m_sqml = new StringBuffer().append( m_sqml ).append( "<rq id=\"" ).append( RQID_ADDREL ).append( "\">" ).toString();

    m_sqml = buildParam( PMID_OBJTYPE, childObjType, m_sqml );
    if( uid != 0 )
      m_sqml = buildParam( PMID_UID, uid, m_sqml );
    if( flags != 0 )
      m_sqml = buildParam( PMID_FLAGS, flags, m_sqml );
    if( relNames != null && relNames.size() > 0 )
    {
      String relName = "";
      for( int i = 0; i < relNames.size(); i++ )
      {
        relName = (String)relNames.get( i );
        if( relName != null && !relName.equals( "" ) )
          m_sqml = buildParam( PMID_MULTIVALSTR, relName, m_sqml );
      }
    }

    m_sqml = new StringBuffer().append( m_sqml ).append( "</rq>" ).toString();
    return true;
  }

  /**
   * Add a relation to the query - this will add a user relationship to the
   * query.
   *
   * @param childObjType the object type for the child.
   * @param uidSet the item uids associated with the relation.
   * @param flags query flags
   * @param relNames the names of the relationship associated with the query
   *
   * @return true if successful, false otherwise
   */
  boolean addUserRel( long childObjType, List uidSet, int flags, List relNames )
  {
    m_sqml = new StringBuffer().append( m_sqml ).append( "<rq id=\"" ).append( RQID_ADDREL ).append( "\">" ).toString();

    m_sqml = buildParam( PMID_OBJTYPE, childObjType, m_sqml );
    // Same narrowing as addRel: the Long is cut to int and then widened back to long, so the high
    // bits are lost.
    for( int i = 0; i < uidSet.size(); i++ )
      m_sqml = buildParam( PMID_VALNUM, ((Long) uidSet.get( i )).intValue(), m_sqml );

    if( flags != 0 )
      m_sqml = buildParam( PMID_FLAGS, flags, m_sqml );
    if( relNames != null && relNames.size() > 0 )
    {
      String relName = "";
      for( int i = 0; i < relNames.size(); i++ )
      {
        relName = (String)relNames.get( i );
        if( relName != null && !relName.equals( "" ) )
          m_sqml = buildParam( PMID_MULTIVALSTR, relName, m_sqml );
      }
    }

    m_sqml = new StringBuffer().append( m_sqml ).append( "</rq>" ).toString();
    return true;
  }

  /**
   * Add a relation to the query - this will add a user relationship to the
   * query.
   *
   * @param childObjType The object type for the child
   * @param relSQL the relation sql associated with the relation
   * @param flags query flags
   * @param relNames the names of the relationship associated with the query
   *
   * @return true if successful, false otherwise
   */
  boolean addUserRelSQL( int childObjType, String relSQL, int flags, List relNames )
  {
    m_sqml = new StringBuffer().append( m_sqml ).append( "<rq id=\"" ).append( RQID_ADDRELSQL ).append( "\">" ).toString();

    m_sqml = buildParam( PMID_OBJTYPE, childObjType, m_sqml );
    if( relSQL != null )
      m_sqml = buildParam( PMID_RELSQL, relSQL, m_sqml );
    if( flags != 0 )
      m_sqml = buildParam( PMID_FLAGS, flags, m_sqml );
    // Unlike addUserRel, entries here are not filtered, so every name must be non-null. An empty
    // name is sent as an empty parameter.
    if( relNames != null )
    {
      for( int i = 0; i < relNames.size(); i++ )
        m_sqml = buildParam( PMID_MULTIVALSTR, (String)relNames.get( i ), m_sqml );
    }

    m_sqml = new StringBuffer().append( m_sqml ).append( "</rq>" ).toString();
    return true;
  }

  /**
   * Add an attribute for ordering on to the query
   *
   * @param attr the attribute to order on
   * @param isDescending whether to order descending (otherwise ascending)
   *
   * @return true if successful, false otherwise
   */
  boolean addOrder( int attr, boolean isDescending )
  {
    int flags = 0;
    // 2 - descending, 1 - ascending
    if( isDescending )
      flags = 2;
    else
      flags = 1;
    addOrder( attr, flags );
    return true;
  }

  /**
   * Add an attribute for ordering on to the query
   *
   * @param attr the attribute to order on
   * @param flags ordering flags (descending / ascending)
   *
   * @return true if successful, false otherwise
   */
  boolean addOrder( int attr, int flags )
  {
    m_sqml = new StringBuffer().append( m_sqml ).append( "<rq id=\"" ).append( RQID_ADDORDER ).append( "\">" ).toString();
    m_sqml = buildParam( PMID_ATTRNO, attr, m_sqml );
    if( flags != 0 )
      m_sqml = buildParam( PMID_FLAGS, flags, m_sqml );
    m_sqml = new StringBuffer().append( m_sqml ).append( "</rq>" ).toString();
    return true;
  }
  boolean addOrder( int attr, int flags, int encode )
  {
    m_sqml = new StringBuffer().append( m_sqml ).append( "<rq id=\"" ).append( RQID_ADDORDER ).append( "\">" ).toString();
    m_sqml = buildParam( PMID_ATTRNO, attr, m_sqml );
    if( flags != 0 )
      m_sqml = buildParam( PMID_FLAGS, flags, m_sqml );
    // Encode is always sent, zero included, unlike flags.
    m_sqml = buildParam( PMID_ENCODE, encode, m_sqml );
    m_sqml = new StringBuffer().append( m_sqml ).append( "</rq>" ).toString();
    return true;
  }
  boolean addOrder( int attr, int flags, long encode, String userDefAttrName )
  {
    m_sqml = new StringBuffer().append( m_sqml ).append( "<rq id=\"" ).append( RQID_ADDORDER ).append( "\">" ).toString();
    m_sqml = buildParam( PMID_ATTRNO, attr, m_sqml );
    if( flags != 0 )
      m_sqml = buildParam( PMID_FLAGS, flags, m_sqml );
    m_sqml = buildParam( PMID_ENCODE, encode, m_sqml );
    if( userDefAttrName != null )
      m_sqml = buildParam( PMID_ATTRSTR, userDefAttrName, m_sqml );
    m_sqml = new StringBuffer().append( m_sqml ).append( "</rq>" ).toString();
    return true;
  }

  /**
   * Define the default order to be added to the query
   */	
  void addDefaultOrder()
  {
    // Stays set for every later request. Nothing sets it back to 0 apart from init, which only the
    // constructor runs.
    m_addDefault = 1;
  }

  /**
   * Get the default order to be added to the query for a certain object class
   *
   * @param objClass the object class
   * @param useBranchLatest whether to use the branch latest or not
   *
   * @return default order for the object type
   */
  String[] getDefaultOrder( long objClass, boolean useBranchLatest ) throws DimConnectionException
  {
    String sqml = SQML_HEADER;
    sqml = new StringBuffer().append( sqml ).append( "<rq id=\"" ).append( RQID_GETDEFORDER ).append( "\">" ).toString();
    sqml = buildParam( PMID_CLASS, objClass, sqml );
    sqml = buildParam( PMID_BRANCHLATEST, useBranchLatest ? 1 : 0, sqml );
    sqml = new StringBuffer().append( sqml ).append( "</rq>" ).toString();
    // The request starts from a fresh header, so the requests built up in m_sqml are not sent
    // here. m_getType stays at GET_DEFAULTORDER afterwards.
    m_getType = GET_DEFAULTORDER;
    sqml = addSetupFlags( sqml );
    sqml = new StringBuffer().append( sqml ).append( SQML_FOOTER ).toString();
    try
    {
      String[] results = m_clientConn.rpcSuperQuery( sqml );
      return( results );
    }
    catch( IOException e )
    {
      // IO failures reach the caller as DimConnectionException with the cause kept.
      throw new DimConnectionException(e);
    }
  }

  /**
   * Get the default order flags to be added to the query for a certain object class
   *
   * @param objClass the object class
   * @param useBranchLatest whether to use the branch latest or not
   *
   * @return default order flags for the object type
   */
  String[] getDefaultOrderFlags( long objClass, boolean useBranchLatest ) throws DimConnectionException
  {
    String sqml = SQML_HEADER;
    sqml = new StringBuffer().append( sqml ).append( "<rq id=\"" ).append( RQID_GETDEFORDER ).append( "\">" ).toString();
    sqml = buildParam( PMID_CLASS, objClass, sqml );
    sqml = buildParam( PMID_BRANCHLATEST, useBranchLatest ? 1 : 0, sqml );
    sqml = new StringBuffer().append( sqml ).append( "</rq>" ).toString();
    // Same request as getDefaultOrder. Only the getSql value (GET_DEFAULTORDERFLAGS) differs, so
    // the server tells the two apart by that alone.
    m_getType = GET_DEFAULTORDERFLAGS;
    sqml = addSetupFlags( sqml );
    sqml = new StringBuffer().append( sqml ).append( SQML_FOOTER ).toString();
    try
    {
      String[] results = m_clientConn.rpcSuperQuery( sqml );
      return( results );
    }
    catch( IOException e )
    {
      throw new DimConnectionException(e);
    }
  }

  /**
   * Determine whether the superquery is supported or not. 
   *
   * @return true if supported, false otherwise
   */
  boolean isSupported() throws DimConnectionException
  {
    // Works on a copy so the setup request and footer never become part of m_sqml. The built query
    // can still be extended and sent again.
    String sqmlCopy = m_sqml;
    // m_getType is left at GET_ISSUPPORTED after this call, so a later getSQML sends that value
    // rather than GET_SQL.
    m_getType = GET_ISSUPPORTED;
    sqmlCopy = addSetupFlags( sqmlCopy );
    sqmlCopy = new StringBuffer().append( sqmlCopy ).append( SQML_FOOTER ).toString();

    String[] results;
    try
    {
      results = m_clientConn.rpcSuperQuery( sqmlCopy );
    }
    catch( IOException e )
    {
      throw new DimConnectionException(e);
    }

    boolean retVal = false;
    // The query counts as supported only when the server returns exactly one non-null line whose
    // first character is 'T'. Any other answer, including null or several lines, gives false.
    if( results != null && results.length == 1 && results[0] != null && results[0].charAt( 0 ) == 'T' )
    {
      retVal = true;
    }

    return retVal;
  }

  /**
   * Get the query that has been built up so far.
   *
   * @return the SQL representing the query
   */
  String getSQL() throws DimConnectionException
  {
    String sqmlCopy = m_sqml;
    m_getType = GET_SQL;
    sqmlCopy = addSetupFlags( sqmlCopy );
    sqmlCopy = new StringBuffer().append( sqmlCopy ).append( SQML_FOOTER ).toString();

    // The full request is logged, including every parameter value.
    Debug.println( "SQML sent to server :" + sqmlCopy );
    String[] results;
    try
    {
      results = m_clientConn.rpcSuperQuery( sqmlCopy );
    }
    catch( IOException e )
    {
      Debug.println( "problem retrieving sql from server :" + e );
      throw new DimConnectionException(e);
    }
    
    // A null answer returns an empty string and leaves the attribute map from the previous call
    // untouched.
    if( results == null )
      return "";

	Debug.println( "SQL received from server :" + results[0] );
	for( int xx = 1; xx < results.length; xx++ )
		Debug.println( results[xx] );

    //reading results[1] to results[n] data into a class for future purpose
    generateAttrMap( results );

    // The first line is the SQL. The lines after it describe the select columns and were read by
    // generateAttrMap.
    return results[0];
  }
  /**
	 * Read string (column name, data type, & decode level) from array
	 * and store it in Vector as AttributeMapEntry object. 
	 *
	 */
  public void generateAttrMap( String[] results )
  {

    // The same Vector is cleared and refilled, so a reference taken earlier from
    // getAttrMapEntryList sees the new entries.
    if( m_attrMapEntryList == null )
      m_attrMapEntryList = new Vector();
    else
      m_attrMapEntryList.clear();

    // read the string array from first array location and copy it into another AttributeMapEntry
    for( int i = 1; i < results.length; i++ )
    {
      // Each line after the first is split on spaces into name, class name, column type and decode
      // level, e.g. "NAME java.lang.String 6 0". Missing trailing tokens leave the matching
      // setters uncalled.
      AttributeMapEntry entry = new AttributeMapEntry();
      StringTokenizer st = new StringTokenizer( results[i], " " );
      if( st.hasMoreTokens() )
        entry.setAttrName( st.nextToken() );

      if( st.hasMoreTokens() )
      {
        try
        {
          // A class name that cannot be loaded gives a null object type rather than failing the
          // whole map.
          entry.setObjType( Class.forName( st.nextToken() ) );
        }
        catch( ClassNotFoundException ex )
        {
          entry.setObjType( null );
        }
      }
      // A non-numeric type or decode token throws NumberFormatException out of this method.
      if( st.hasMoreTokens() )
        entry.setColumnType( Long.parseLong( st.nextToken() ) );
      if( st.hasMoreTokens() )
        entry.setColumnDecode( Long.parseLong( st.nextToken() ) );
      m_attrMapEntryList.add( entry );
    }

  }

  /**
   * Get a map containing names of the retrieved item specs, its associated 
   * object type, its data type and its decode level
   *
   * @return the AttrMap
   */
  Vector getAttrMapEntryList()
  {
    // Null until the first getSQL with a non-null answer. The live Vector is returned.
    return m_attrMapEntryList;
  }

  /**
   * Load a retrieved superquery
   *
   * @param con the client connection point
   * @param queryUid the query uid to load
   *
   * @return the superquery information to build a SuperQuery object from
   */
  static RetrievedSQ load( LCNetClnt con, int queryUid ) throws DimConnectionException
  {
    List tokens = new Vector();
    List values = new Vector();
    RetrievedSQ loaded = null;

    try
    {
      // The call fills tokens and values in place, and RetrievedSQ is built from the two lists as
      // filled.
      con.rpcLoadSuperQuery( queryUid, tokens, values);
      loaded = new RetrievedSQ( tokens, values );
    }
    catch( IOException e )
    {
      throw new DimConnectionException(e);
    }

    return loaded;
  }

  /**
   * Save a superquery
   *
   * @param title the title of the query
   * @param publicQuery public / private
   * @param queryUid the uid of the query to save
   *
   * @return true is successful, false otherwise
   */
  boolean save( String title, boolean publicQuery, int queryUid ) throws DimConnectionException
  {
    boolean result = false;
    // Saved from a copy, so m_sqml is unchanged. m_getType stays GET_SQL afterwards.
    String sqmlCopy = m_sqml;
    m_getType = GET_SQL;
    sqmlCopy = addSetupFlags( sqmlCopy );
    sqmlCopy = new StringBuffer().append( sqmlCopy ).append( SQML_FOOTER ).toString();

    try
    {
      // The object type is passed to the RPC directly as well as inside the setup request.
      int retVal = m_clientConn.rpcSaveSuperQuery( queryUid, m_ObjType, publicQuery, title, sqmlCopy );
      // Only a return code of 0 counts as saved, and any other code gives false. A connection
      // failure throws instead.
      if( retVal == 0 )
        result = true;
    }
    catch( IOException e )
    {
      throw new DimConnectionException(e);
    }

    return result;
  }

  /**
   * Test main program
   */	
  public static void main( String args[] )
  {
    // Test entry point; the connection details come from Options.
    DmClntConnectionSpec cs = new DmClntConnectionSpec();
    LCNetClnt con = null;

    cs.setLocalNode( "localhost" );
    cs.setRemoteNode( Options.getTestHost() );
    cs.setRemoteHost( Options.getTestHost() );
    cs.setRemotePort( Options.getTestPort() );
    cs.setRemoteAuthUser( Options.getTestUser() );
    cs.setRemoteAuthPassword( Options.getTestPassword() );
    cs.setRemoteAuthDBName( Options.getTestBaseDB() );
    cs.setRemoteDBConnAlias( Options.getTestConnAlias() );
    cs.setForceSSL(Options.getForceSSL());

    try
    {
      con = LCNetClnt.newConnection( cs );
      ClientSuperQuery csq = new ClientSuperQuery( con );

      csq.setObjectType( AdmSchemaServerMappings.OC_BASELINE );
      csq.setScope( AdmSchemaServerMappings.OC_WORKSET );
      csq.setScopeUid( 1 );
      csq.addSelect( AdmSchemaServerMappings.SA_ADM_UID, 0, null );
      csq.addSelect( AdmSchemaServerMappings.SA_ADM_SPEC, 0, null );
      List userRels = new ArrayList();
      userRels.add( "rel1" );
      userRels.add( "rel2" );
      csq.addUserRel( AdmSchemaServerMappings.OC_WORKSET, 12345L, 0, userRels );

      String results = csq.getSQL();
      if( results != null )
      {
        System.out.println( "results:" );
        System.out.println( results );
      }
      else
        System.out.println( "no results!" );
      con.close( false );
    }
    catch( Exception ex )
    {
      System.out.println( ex.getMessage() );
    }

    con = null;
    cs = null;
    return;
  }

  /**
   * Unlike getSQMLEx this does not reset m_getType. The getSql parameter carries whatever the last
   * getSQL, isSupported, save or default order call set, or GET_SQL when none has run.
   */
  String getSQML()
  {
    String sqmlCopy = m_sqml;

    sqmlCopy = addSetupFlags( sqmlCopy );
    sqmlCopy = new StringBuffer().append( sqmlCopy ).append( SQML_FOOTER ).toString();

    return sqmlCopy;
  }

  /**
   * Forces GET_SQL before wrapping, so the text matches what getSQL would send.
   */
  String getSQMLEx()
  {
    String sqmlCopy = m_sqml;
	m_getType = GET_SQL;
    sqmlCopy = addSetupFlags( sqmlCopy );
    sqmlCopy = new StringBuffer().append( sqmlCopy ).append( SQML_FOOTER ).toString();

    return sqmlCopy;
  }

  

  void addOutPutString( )
  {
    // Records a string output column (6) without adding a request.
    m_outputTypeList.add(new Integer(6));    
  }
  void addOutPutLong( )
  {
    // Records a long output column (2) without adding a request.
    m_outputTypeList.add(new Integer(2));    
  }
  
  List getOutputTypes(  )
  {
    // The live list is returned, so callers see later additions.
    return m_outputTypeList;
  }


}
