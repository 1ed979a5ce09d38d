package solsario.adm.dimensions.server.dbio;

import com.serena.dmnet.LCNetClnt;

import java.io.IOException;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimConnectionException;
import solsario.adm.dimensions.exception.DimDatabaseConnectException;
import solsario.adm.dimensions.exception.DimInvalidPropertyException;
import solsario.adm.dimensions.exception.MessageFileNotFoundException;
import solsario.adm.dimensions.exception.MessageNotFoundException;
import solsario.adm.dimensions.server.message.MessageFile;
import solsario.adm.dimensions.system.DimSystem;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.dimensions.util.StringUtils;
import solsario.adm.exception.AdmObjectException;
import solsario.adm.session.Session;

class DBIOThruRPC implements DBIOImp {

    /**
     * Lifecycle values held in m_state: INITIAL until prepareSQL rewrites the SQL (PREPARED),
     * EXECUTED after readStart or a deferred-commit write, GOT_ROW or NO_MORE_ROWS from
     * getNextRow, and CLOSED after close, commit or rollback.
     */
    private static final int INITIAL = 0;
    private static final int PREPARED = 1;
    private static final int EXECUTED = 2;
    private static final int GOT_ROW = 3;
    private static final int NO_MORE_ROWS = 4;
    private static final int CLOSED = 5;

    /**
     * Taken from the session by initConnection in every constructor; commit, rollback and close
     * make no remote call while it is null.
     */
    private LCNetClnt m_conn = null;
    /**
     * -1 means not yet queried; getDBType fills it once and then answers from it.
     */
    private int m_dbType = -1;
    private int m_state;
    /**
     * Handle of the open query, set by readStart and nulled by close; row fetches, column counts
     * and LOB reads all go through it.
     */
    private LCNetClnt.Qid m_query;
    /**
     * Values of the last fetched row; close does not clear it, so getters keep returning that row.
     */
    private Object[] m_current_row;
    private StringBuffer m_SQL;
    /**
     * Kept the same length as m_bindFlags: bindInput(Object, int) is the only place that adds to
     * either, and readStart, write and reset clear both together.
     */
    private ArrayList  m_bindItems;    // list of objects to bind as input parameters
    private ArrayList  m_bindFlags;    // list of bind flags, one per bind item
    /**
     * The letter that must follow ':' in every placeholder; 'Z' for the no-SQL constructors, 'I'
     * otherwise.
     */
    private char	m_paramMarker;
    /**
     * Shared status object passed to every RPC; logSQLError and the error messages read it right
     * after a failed call.
     */
    private LCNetClnt.SQLState sqlState = new LCNetClnt.SQLState();
    private static String s_messagefile = "wcm_sql";

    /**
     * Takes the connection from the session of DimSystem; any exception is written to Debug and
     * rethrown as a DBIOException carrying the original message.
     */
    private synchronized void initConnection() throws DBIOException {
        Session session = null;
        try {
            session = DimSystem.getSystem().getSession();
            m_conn = session.getConnection();
        }
        catch ( Exception e ) {
            Debug.println("SQL: could not get a connection");
            Debug.println(e);
            throw new DBIOException("Error: could not get a database connection. (" + e.getMessage() + ")");
        }
    }

    // Count the number of bind placeholders in the SQL.
    public int getNoToBind() throws DBIOException {
    	// Counts each ':' outside single-quoted literals as one placeholder, skipping its digits;
    	// for "a = :I1 and b = ':x' and c = :I2" the quoted ':x' is skipped and the result is 2. A
    	// ':' followed by anything but m_paramMarker throws.
    	int numArgs = 0;
        int s = m_SQL.length();

        for (int i = 0; i < s; i++) {
        	for (; i < s; i++) {
                char c = m_SQL.charAt(i);
                switch (c) {
                case '\'':  // skip over single quoted '\'' literals
                    ++i;
                    while (i < s && m_SQL.charAt(i) != '\'') ++i;
                    break;
                case ':':  // parameters are ':' and the marker character followed by a number.
                	i++;
                	c = m_SQL.charAt(i);
                	if (c != m_paramMarker ) throw new DBIOException("Invalid parameter marker");
                	for (i++; (i < s) && Character.isDigit(m_SQL.charAt(i)) ; i++);
                	numArgs++;
                }
        	}
        }
        return numArgs;
    }

    // Locate each bind placeholder (:<marker><n>) and check whether the bound value is a
    // single value or a List.
    // A single value keeps its position and the placeholder is rewritten as :I<n>.
    // A List replaces "<colName> = <placeholder>" with
    //   <colName> between :I<k> and :I<k+1> and <colName> in (:I<k+2>, :I<k+3>, .. :I<k+n+1>)
    // where the minimum and maximum of the list, followed by each of its elements,
    // are appended as new bind items.
    private void processInputArguments() throws DBIOException, AdmObjectException {
        int s = m_SQL.length();

        int numArgs = 0;
        for (int i = 0; i < s; i++) {
            char c = m_SQL.charAt(i);
            switch (c) {
            case '\'':  // skip over single quoted '\'' literals
                ++i;
                while (i < s && m_SQL.charAt(i) != '\'') ++i;
                break;
            case ':':  // parameters are ':' and the marker character followed by a number.
            	// b marks the ':' so that the whole placeholder, from b up to i, can be replaced
            	// below.
            	int b = i;
            	i++;
            	c = m_SQL.charAt(i);
            	if (c != m_paramMarker ) throw new DBIOException("Invalid parameter marker");
            	i++;
            	// n is read digit by digit, so :Z12 gives 1 then 12, and bind item n-1, the
            	// twelfth, supplies the value.
            	int n = 0;
            	for ( ; i< s; i++){
            		c = m_SQL.charAt(i);
            		if (!Character.isDigit(c)) break;
            		n = 10* n + Character.digit(c,10);
            	}

            // the parameter occupies positions b to i
            if (m_bindItems.get(n-1) instanceof List){
            	List v = (List)m_bindItems.get(n-1); //value
            	// Walks back from the ':' over blanks to a required '=', over blanks to the end of
            	// the column name (e), then over letters, digits, '.', '_' and '$' to its start,
            	// so "t.col_1 = :Z1" yields colName t.col_1 and the replaced span starts at t.
            	b--;
            	//skip blank
            	for (; m_SQL.charAt(b) ==' '; b--);
            	if (m_SQL.charAt(b)!='=') throw new DBIOException("Array bound element must use '='");
            	b--;
            	for (; m_SQL.charAt(b) ==' '; b--);
            	int e = b+1;
            	b--;
            	// walk back to the start of the column name
            	for (;;b--) {
            		c = m_SQL.charAt(b);
            		if ( Character.isLetter(c)|| Character.isDigit(c) || c =='.' || c=='_' || c=='$') continue;
            		break;
            	}
            		b++;
            		String colName = m_SQL.substring(b, e);
            		StringBuffer values = new StringBuffer();
            		// The list must be non-empty and its elements mutually Comparable, since min
            		// and max start from element 0 and are found with compareTo; for [5, 3, 9] min
            		// is 3 and max is 9.
            		Object min = v.get(0);
            		Object max = min;
            		for (int j=0; j< v.size(); j++) {
            			Object o = v.get(j);
            			Comparable co = (Comparable)o;
            			if ( co.compareTo(max) > 0) max = o;
            			if ( co.compareTo(min) < 0) min = o;
            		}
            		if (Debug.isEnabled() && v.size() >= 256) {
            			Debug.println("DBIOThruRPC.processInputArguments: warning input param " + n + " is java.util.List of size " + v.size());
            		}
            		// With the list as item 1 and nothing else bound, this is ":X1 between :I2 and
            		// :I3 and :X2 in (:X3)"; min and max become items 2 and 3, the loop adds 5, 3,
            		// 9 as items 4 to 6, and "id = :Z1" becomes "id between :I2 and :I3 and id in
            		// (:I4,:I5,:I6)".
            		String newSQL = ":X1 between :I"+ (m_bindItems.size()+1) + " and :I"+(m_bindItems.size()+2) +" and :X2 in (:X3)";
            		// The list keeps its own slot, which bindInputs sends as integer 0, so every
            		// other item stays at the number its placeholder names.
            		addInput(min);
            		addInput(max);
            		for (int j=0; j< v.size(); j++) {
            			bindInput(v.get(j));
            			if (j > 0) values.append(',');
            			values.append(":I").append(m_bindItems.size());
            		}
            		numArgs += v.size() + 2;
            		newSQL = StringUtils.replace(newSQL, ":X1", colName);
            		newSQL = StringUtils.replace(newSQL, ":X2", colName);
            		newSQL = StringUtils.replace(newSQL, ":X3", values.toString());
            		m_SQL.replace(b, i, newSQL);
            		i = b + newSQL.length() -1;
            } else {
            	// A plain value keeps its number and only the marker changes, so :Z3 becomes :I3.
            	String newSQL = ":I"+n;
            	m_SQL.replace(b, i, newSQL);
            	numArgs++;
            	i = b+newSQL.length() -1;
            }
            // The buffer length changes with each replacement, so the loop bound is refreshed
            // here.
            s = m_SQL.length(); //update output length!
            break;
        }
        
     }
    }

    /**
     * Sets up a fresh statement: INITIAL state, a connection from the session, no query or cached
     * row, empty bind lists and a cleared SQL state.
     */
    private void init() throws DimDatabaseConnectException, DimInvalidPropertyException, AdmObjectException, DBIOException {
        m_state = INITIAL;
        initConnection();
        m_query = null;
        m_current_row = null;
        m_bindItems = new ArrayList();
        m_bindFlags = new ArrayList();
        sqlState.reset();

    }

    private void init(boolean autoCommit) throws DimDatabaseConnectException, DimInvalidPropertyException, AdmObjectException, DBIOException {
        m_state = INITIAL;
        initConnection();
        m_query = null;
        m_current_row = null;
        m_bindItems = new ArrayList();
        m_bindFlags = new ArrayList();
        sqlState.reset();
    }
    
    /**
     * Closes any open query with flag 131072 and returns to INITIAL with empty binds, keeping
     * m_SQL and m_conn; callers therefore assign the new SQL before calling it, and close returns
     * at once if already CLOSED.
     */
    private void reset() throws DimDatabaseConnectException, DimInvalidPropertyException, AdmObjectException, DBIOException {
    	//Side effect: closes the query
        close(131072);
        m_state = INITIAL;
        m_query = null;
        m_current_row = null;
        m_bindItems = new ArrayList();
        m_bindFlags = new ArrayList();
        sqlState.reset();    	
    }

    /**
     * Starts with no SQL and marker 'Z', matching the ":Z<n>" names addInput returns; setSQL keeps
     * that marker, while resetSQL switches it to 'I'.
     */
    public DBIOThruRPC() throws DimDatabaseConnectException, DimInvalidPropertyException, AdmObjectException, DBIOException {
        m_SQL = null;
        init();
        m_paramMarker = 'Z';
    }
    
    public DBIOThruRPC(boolean autoCommit) throws DimDatabaseConnectException, DimInvalidPropertyException, AdmObjectException, DBIOException {
        m_SQL = null;
        init(autoCommit);
        m_paramMarker = 'Z';
    }

    /**
     * Text passed here must use :I<n> placeholders.
     */
    public DBIOThruRPC(String query) throws DimInvalidPropertyException, DimDatabaseConnectException, DBIOException, AdmObjectException {
        m_SQL = new StringBuffer(query);
        init();
        m_paramMarker = 'I';
    }

    public DBIOThruRPC(int msgNum) throws MessageFileNotFoundException, MessageNotFoundException, DimDatabaseConnectException, DimInvalidPropertyException, DBIOException, AdmObjectException {
        MessageFile.loadMsgFile(s_messagefile);
        m_SQL = new StringBuffer(MessageFile.getMsg(msgNum).getMsgBody());
        init();
        m_paramMarker = 'I';
    }

    /**
     * Same lookup as the message constructor, then reset closes any open query and clears the
     * binds while the existing connection is reused.
     */
    public void resetMessage(int msgNum) throws MessageFileNotFoundException, MessageNotFoundException, DimDatabaseConnectException, DimInvalidPropertyException, DBIOException, AdmObjectException {
        MessageFile.loadMsgFile(s_messagefile);
        m_SQL = new StringBuffer(MessageFile.getMsg(msgNum).getMsgBody());
        reset();
        m_paramMarker = 'I';
    }

    /**
     * Replaces only the text: state, marker and binds are untouched, and because prepareSQL runs
     * only from INITIAL, text set after the first execution is sent without placeholder rewriting.
     */
    public void setSQL(String SQL) {
        m_SQL = new StringBuffer(SQL);
    }

    /**
     * Restarts with new text; the marker becomes 'I' whatever it was before, so the text must use
     * :I<n> placeholders.
     */
    public void resetSQL(String SQL) throws DBIOException, DimDatabaseConnectException, DimInvalidPropertyException, AdmObjectException {
        m_SQL = new StringBuffer(SQL);
        reset();
        m_paramMarker ='I';
    }

    /**
     * Returns the buffer as it stands, which is the rewritten text once prepareSQL has run.
     */
    public String viewSQL() {
        return m_SQL.toString();
    }

    /**
     * Builds a readable copy for logging: prepares the SQL if still INITIAL, which moves the
     * object to PREPARED, then puts each bound value in place of the first matching :I<n>. Any
     * exception is logged and ret is returned as it stands, null if the failure came before the
     * copy.
     */
    public String getPreparedSQL() {
        String ret = null;
        try {
        	if (m_state == INITIAL) {prepareSQL();}
            ret = m_SQL.toString();
            String search = "";
            for (int i=0; i<m_bindItems.size(); i++) {
                Object o = m_bindItems.get(i);
                search = ":I" +String.valueOf(i+1);
                int z = ret.indexOf(search);
                // Skips matches followed by a digit, so a search for :I1 passes over :I12 and
                // :I10.
                while (z >= 0 && z + search.length() < ret.length() && Character.isDigit(ret.charAt(z + search.length()))) {
                    z = ret.indexOf(search, z + 1);
                }
                if( z >= 0) {
                	String val = null;
                	//form the value to bind.
                	String objval = o.toString();
                	// Values longer than 26 characters keep their first 22 plus "...", so a
                	// 30-character string shows as 25 characters.
                	if (objval.length() > 26) objval = objval.substring(0, 22) + "...";
                	// Strings and date or time values are shown quoted, Integer and Long bare, and
                	// anything else as its class name with the value.
                	if (o instanceof String || o instanceof Date || o instanceof Time || o instanceof Timestamp) {
                		val = "'" + objval + "'"; //just surround in single quotes.
                	} else if (o instanceof Integer || o instanceof Long) {val = objval;
                	} else val = "<"+o.getClass().getName() +" value:"+ objval + ">";
                    ret = ret.substring(0, z) + val + ret.substring(z+search.length());
                }
            }
        } catch (Exception e) {
            Debug.println(e);
        }
        return ret;
    }

    /**
     * Returns at once when CLOSED; otherwise closes the open query with the given flags and marks
     * the object CLOSED even with no connection or query. On a failed close it clears m_query and
     * rolls back, and rollback's own close(0) marks CLOSED; the catch below then wraps that
     * failure or any other exception in a new DBIOException.
     */
    public void close(int flags) throws DBIOException {
        if (m_state == CLOSED) return;
        if (m_conn != null) {
            try {
                if (m_query != null) {
                    int ret = m_conn.rpcDBclose(m_query, flags, sqlState);
                    if (ret != 1) {
                        logSQLError("Error: LCNetClnt.rpcDBClose() failed.");
                        String message = sqlState.getSQLMessage();
                        m_query = null;
                        rollback();
                        throw new DBIOException(message);
                    }
                    m_query = null;
                }
            } catch (Exception e){
                throw new DBIOException("Error: Failed to close database connection. (" + e.getMessage() +")");
            }
        }
        m_state = CLOSED;
    }

    /**
     * A null String binds the text NULL with flag 5, which bindInputs sends as input type 7, the
     * same as a bare null item; any other value, null included, is bound with flag 0.
     */
    public void bindInput(Object value, Class objClass) throws DBIOException, AdmObjectException {
        // The only reason I have included this rigmarole is that it
        // is possible to pass in a null string but no other type of null
        // object (except putting in a non-null and then setting it to null)

        if (value == null) {
            if( String.class.equals(objClass)) {
                bindInput("NULL", 5);
                return;
            }
        }

        // if we get here we haven't returned so send them to bindInput(Obj)
        bindInput(value);
    }

	public String getCharEncoding()
	{
		return m_conn.getCharEncoding();
	}

	/** Bind a byte[] value to a CLOB bind; a null or empty value binds NULL.
	 *  
	 * @param value
	 * @throws DBIOException
	 * @throws AdmObjectException
	 */
	public void bindClob(byte[] value) throws DBIOException, AdmObjectException {
    	// Flag 7 makes bindInputs send the bytes as input type 8.
    	if (value == null || value.length == 0)
	         bindInput("NULL", 5);
		else 
			bindInput((Object)value, 7);
	}
	/** Bind a byte[] value to a BLOB bind; a null or empty value binds NULL.
	 * 
	 * @param value
	 * @throws DBIOException
	 * @throws AdmObjectException
	 */
	public void bindBlob(byte[] value) throws DBIOException, AdmObjectException{
    	// Flag 9 makes bindInputs send the bytes as input type 9.
    	if (value == null || value.length == 0)
   		    bindInput("NULL", 5);
   	    else 
   		    bindInput((Object)value, 9);
   	}

    /**
     * Reads from the open query, so it needs GOT_ROW and a cached row, and pos must be exactly one
     * past the cached columns; after read with flag 0x20 has closed the query it throws. A null
     * reply is logged, rolled back and thrown, while an IOException becomes DimConnectionException
     * without rollback.
     */
    public byte[] getBlob(int pos, int offset, int len) throws DBIOException, AdmObjectException, DimConnectionException {
    	if (m_state != GOT_ROW) throw new DBIOException("Get column when no row available");
        if (m_current_row == null) throw new DBIOException("Get column when no row available");
        if (pos != m_current_row.length +1) throw new DBIOException("Column index out of range");
		byte retVal[];
		try {
			retVal = m_conn.rpcDBreadBlobBytes(m_query, 512, pos, offset, len, sqlState);
		} catch (IOException e) {
			throw new DimConnectionException(e);
		}
        if (retVal != null) return retVal;
        logSQLError("Error: LCNetClnt.rpcDBreadBlobBytes() failed.");
        String message = "Error: failed to query database. (" + sqlState.getSQLMessage() + ")";
        rollback();
        throw new DBIOException(message);
    }

	/**
	 * Same checks and failure handling as getBlob, returning the CLOB column as raw bytes.
	 */
	public byte[] getClobAsBytes(int pos, int offset, int len) throws DBIOException, AdmObjectException, DimConnectionException {
		if (m_state != GOT_ROW) throw new DBIOException("Get column when no row available");
        if (m_current_row == null) throw new DBIOException("Get column when no row available");
        if (pos != m_current_row.length +1) throw new DBIOException("Column index out of range");
        byte[] retVal;
        try {
            retVal = m_conn.rpcDBreadClobBytes(m_query, 512, pos, offset, len, sqlState);
        } catch (IOException e) {
            throw new DimConnectionException(e);
        }
        if ( retVal != null )
                return retVal;
        logSQLError("Error: LCNetClnt.rpcDBreadClobBytes() failed.");
        String message = "Error: failed to query database. (" +
                                sqlState.getSQLMessage() + ")";
        rollback();
        throw new DBIOException(message);
   	}

	/**
	 * Same checks and failure handling as getClobAsBytes, but the RPC returns the CLOB text as a
	 * String.
	 */
	public String getClob(int pos, int offset, int len) throws DBIOException, AdmObjectException, DimConnectionException {
		if (m_state != GOT_ROW) throw new DBIOException("Get column when no row available");
        if (m_current_row == null) throw new DBIOException("Get column when no row available");
        if (pos != m_current_row.length +1) throw new DBIOException("Column index out of range");
        String retval;
        try {
            retval = m_conn.rpcDBreadClob(m_query, 512, pos, offset, len, sqlState);
        } catch (IOException e) {
            throw new DimConnectionException(e);
        }
		if ( retval != null) {
			return retval;
		} else {
			logSQLError("Error: LCNetClnt.rpcDBreadClobBytes() failed.");
			String message = "Error: failed to query database. (" +
						sqlState.getSQLMessage() + ")";
			rollback();
			throw new DBIOException(message);
			}
    }
    
    /**
     * Binds with flag 0 and returns the placeholder name that refers to the new item.
     */
    public String addInput(Object value) throws DBIOException, AdmObjectException{
    	return addInput(value, 0);
    }
    
	public void bindInput(Object value) throws DBIOException, AdmObjectException{
    	bindInput(value, 0);
    }
    
    public String addInput(long value) throws DBIOException, AdmObjectException{
    	return addInput(new Long(value), 0);
    }
    
    /**
     * The value is boxed as a Long; bindInputs later sends every Number through intValue().
     */
    public void bindInput(long value) throws DBIOException, AdmObjectException{
    	bindInput(new Long(value), 0);
    }

    /**
     * Appends one item and its flag together, keeping both lists the same length; a List of two or
     * more stays whole for processInputArguments to expand, and nothing is checked until
     * bindInputs runs.
     */
    public void bindInput(Object value, int flags) throws DBIOException, AdmObjectException{
    	// a single element list is bound as its only element
    	if (value instanceof List && ((List)value).size() == 1) {
    		m_bindItems.add(((List)value).get(0));
    	} else {
    		m_bindItems.add(value);
    	}
    	m_bindFlags.add(new Integer(flags));
    }

    /**
     * Returns :Z<n> with n the new item count, so the third value bound yields :Z3; the name
     * matches a placeholder only while the marker is 'Z'.
     */
    public String addInput(Object value, int flags) throws DBIOException, AdmObjectException{
    	bindInput(value, flags);
    	return ":Z" +  Integer.toString(m_bindItems.size());
    }
    
    /**
     * Renders the bound items for the debug log, pairing each with its flag: strings bound with
     * flag 5 in double quotes, other strings in single quotes, numbers bare, and other objects as
     * {class: value}.
     */
    private void bindInputsDebug(StringBuffer sb) {
    	for (Iterator iti = m_bindItems.iterator(), itf=m_bindFlags.iterator(); 
    			iti.hasNext() && itf.hasNext(); ) {
    		Object item = iti.next();
    		int flag = ((Integer)itf.next()).intValue();
    		if (item == null) {
    			sb.append("NULL");
    		} else if (item instanceof String) {
    			sb.append((flag == 5 ? '"' : '\''));
    			sb.append((String)item); // problem if string contains a '
    			sb.append((flag == 5 ? '"' : '\''));
    		} else if (item instanceof Number) {
    			sb.append(item.toString());
    		} else {
    			sb.append('{');
    			sb.append(item.getClass().getName());
    			sb.append(": ");
    			sb.append(item.toString());
    			sb.append('}');
    		}
    		if (iti.hasNext() && itf.hasNext()) {
    			sb.append(", ");
    		}
    	}
    }

	/**
	 * Turns each bound item, in order, into an RPC input on inArgs; the flag is tested before the
	 * item's type, so flags 7 and 9 require a byte[] item, and a type not handled below fails the
	 * whole bind with DBIOException.
	 */
	private void bindInputs(List inArgs) throws DBIOException {
		for (int i = 0; i<m_bindItems.size(); i++ ) {
			Object o = m_bindItems.get(i);
			int bindFlags = ((Integer)m_bindFlags.get(i)).intValue();

			if(bindFlags == 7){
			            inArgs.add(m_conn.newInput(8, (byte[])o));
			} else if (bindFlags == 9) {
				inArgs.add(m_conn.newInput(9, (byte[])o));
			} else if (o instanceof String) {
				if (bindFlags == 5) { 
					inArgs.add(m_conn.newInput(7, (String) o));					
				} else {
					inArgs.add(m_conn.newInput(6, (String) o));					
				}
			} else if (o instanceof Number) {
				// Every Number, Long included, is sent as an int through intValue().
				inArgs.add(m_conn.newInput(2, ((Number)o).intValue()));
			} else if (o instanceof List) {
				inArgs.add(m_conn.newInput(2, 0));
			} else if (o == null ) {
				inArgs.add(m_conn.newInput(7, "NULL"));
			} else {
				// there wasn't a string or number
				throw new DBIOException("Invalid datatype for input binding");
			}
		}
	}

    /**
     * No RPC happens here; since it runs only from INITIAL, the same text is never rewritten
     * twice.
     */
    private void prepareSQL() throws DBIOException, AdmObjectException {
    	// make sure the input arguments are processed before we try to use them
    	processInputArguments();

        // We don't really do anything now other than process the arguments
        // in the SQL string
	    m_state = PREPARED;
	}
		
	/**
	 * Prepares if needed, sends the SQL and all bound inputs to open a query and moves to
	 * EXECUTED, then clears the bind lists so the next statement starts empty. On a null handle it
	 * logs, rolls back and throws before that clearing, so the binds are kept.
	 */
	public void readStart(int flags) throws DBIOException, AdmObjectException, DimConnectionException {
        List inArgs = new ArrayList(m_bindItems.size());
		if (m_state == INITIAL)
		    prepareSQL();
		boolean isDebug = Debug.isEnabled();
		long t0=0;
		if (isDebug) {
			t0 = System.currentTimeMillis();
	    	StringBuffer sb = new StringBuffer();
	    	sb.append("DBIOThruRPC.readStart: SQL [\"").append(m_SQL.toString());
			sb.append("\"], input params [");
			bindInputsDebug(sb);
			sb.append(']');
			Debug.println(sb.toString());
		}
		bindInputs(inArgs);
		try {
		    m_query = m_conn.rpcDBreadStart(m_SQL.toString(), flags, inArgs, sqlState);
		} catch (IOException e) {
			throw new DimConnectionException(e);
		}
        if ( m_query == null ) {
            logSQLError("DBIOThruRPC.readStart: LCNetClnt.rpcDBreadStart() failed");
            String message = "Error: failed to query database. (" + sqlState.getSQLMessage() + ")";
            rollback();
            throw new DBIOException(message);
        }
        m_state = EXECUTED;
		if (isDebug) {
			long td = System.currentTimeMillis() - t0;
			Debug.println("DBIOThruRPC.readStart: successful [time taken " + td + " ms]");
    	}
		m_bindItems.clear();
		m_bindFlags.clear();
	}

	/**
	 * Runs an update and returns the RPC result, where -1 means failure. Only PREPARED or EXECUTED
	 * are accepted, so after an auto-committed write, which leaves the object CLOSED, another
	 * write throws a call sequence error until resetSQL or resetMessage returns it to INITIAL.
	 */
	public int write(int flags) throws DBIOException, AdmObjectException, DimConnectionException{
		List inArgs = new ArrayList(m_bindItems.size());
		if (m_state == INITIAL)
		    prepareSQL();
		if (m_state != PREPARED && m_state != EXECUTED)
			throw new DBIOException("DBIOThruRPC.write: call sequence error");
        bindInputs(inArgs);
		boolean isDebug = Debug.isEnabled();
		long t0=0;
		if (isDebug) {
			t0 = System.currentTimeMillis();
	    	StringBuffer sb = new StringBuffer();
	    	sb.append("DBIOThruRPC.readStart: SQL [\"").append(m_SQL.toString());
			sb.append("\"], input params [");
			bindInputsDebug(sb);
			sb.append(']');
			Debug.println(sb.toString());
		}
        int result;
        try {
            // 0x10000 asks to defer the commit; it is not passed on to the server
            result = m_conn.rpcDBwrite(m_SQL.toString(), flags & (~0x10000), inArgs, sqlState);
        } catch (IOException e) {
			throw new DimConnectionException(e);
		}
        if ( result == -1 ) {
            logSQLError("DBIOThruRPC.write: LCNetClnt.rpcDBwrite() failed");
            String message = "Error: failed to update database. (" + sqlState.getSQLMessage() + ")";
            rollback();
            throw new DBIOException(message);
        }
        // Without 0x10000 the write is committed at once and commit's close(0) leaves the object
        // CLOSED; with it the state becomes EXECUTED so further writes can follow before an
        // explicit commit.
        if (!((flags & 0x10000) != 0)) {
            commit();
        } else {
            m_state = EXECUTED;
        }
		if (isDebug) {
			long td = System.currentTimeMillis() - t0;
			Debug.println("DBIOThruRPC.write: successful [time taken " + td + " ms]");
    	}
		m_bindItems.clear();
		m_bindFlags.clear();
        return result;
	}

	/**
	 * Commits through the connection and, when there is one, closes in finally, so the object is
	 * CLOSED afterwards whether or not the commit succeeded; the DBIOException thrown inside is
	 * caught and rewrapped with the prefix below.
	 */
	public void commit() throws DBIOException {
		if (m_conn != null) {
            try {
                int ret = m_conn.rpcDBcommit(sqlState);
                if (ret == -1) {
                    logSQLError("Error: LCNetClnt.rpcDBCommit() failed.");
                    throw new DBIOException(sqlState.getSQLMessage());
                }
            } catch (Exception e) {
                throw new DBIOException("Error: Failed to commit changes to the database. (" + e.getMessage() +")");
            } finally {
                close(0);
            }
        }
	}

	/**
	 * Rolls back through the connection and closes in finally, so the object ends CLOSED; like
	 * commit, a failure is rewrapped by the catch.
	 */
	public void rollback() throws DBIOException {
		if (m_conn != null) {
            try {
                int ret = m_conn.rpcDBrollback(sqlState);
                if (ret == -1) {
                    logSQLError("Error: LCNetClnt.rpcDBRollback() failed.");
                    throw new DBIOException(sqlState.getSQLMessage());
                }
            } catch (Exception e) {
                throw new DBIOException ("Error: Failed to rollback changes to the database. (" + e.getMessage() +")");
            } finally {
                close(0);
            }
        }
	}

	/**
	 * Fetches one row into the query handle: 1 means a row (GOT_ROW), -1 a failure that rolls back
	 * and throws, and any other value the end of the result.
	 */
	private void getNextRow(int flags) throws DBIOException, AdmObjectException, DimConnectionException {
        int ret;
        try {
        	// flags are not passed on to the read
            ret = m_conn.rpcDBread(m_query, 0, sqlState);
        } catch (IOException e) {
			throw new DimConnectionException(e);
		}
        if (ret == 1) {
            m_state = GOT_ROW;
        } else if (ret == -1) {
            logSQLError("Error: LCNetClnt.rpcDBread() failed.");
            String message = "Error: failed to query database. (" + sqlState.getSQLMessage() + ")";
            rollback();
            throw new DBIOException(message);
        } else if ((flags & 0x200) == 0) {
        	// No more rows from this select, so get rid of it
        	// unless it's a transient query.
            close(0);
        } else {
        	m_state = NO_MORE_ROWS;
        }
    }

    /**
     * Copies columns 1 to n of the current row into m_current_row, reusing the array when the
     * column count is unchanged; the getters read only this cache, so values stay readable after
     * the query is closed.
     */
    private void cacheCurrentRow() throws DBIOException, AdmObjectException {
        if (m_state != GOT_ROW) {
        	throw new DBIOException("Error: no row to cache");
        }
        int cc = m_query.getColumnCount();
        if (m_current_row == null || m_current_row.length != cc) {
            // If the cache doesn't exist or has the wrong length create it to the correct length
            m_current_row = new Object[cc];
        }
        for (int i=0; i<cc; i++) {
        	m_current_row[i] = m_query.getObject(i+1);
        }
    }

    /**
     * Returns true with a new cached row, or false once the result is exhausted; from PREPARED,
     * NO_MORE_ROWS or CLOSED it makes no fetch and returns false. Flag 0x20 closes the query right
     * after caching.
     */
    public boolean read(int flags) throws DBIOException, AdmObjectException, DimConnectionException {

        // Get the next row unless the query is not executed or has no more rows
        if (m_state == EXECUTED || m_state == GOT_ROW) {
            getNextRow(flags);
        }
        if (m_state != GOT_ROW) return false;

        // cache the row
        cacheCurrentRow();
        if ( ( flags & 0x20 ) != 0 ) {
            close(flags);
        }
        return true;
    }

   /**
    * Columns are 1-based, so pos 1 reads m_current_row[0].
    */
   public Object getObject(int pos) throws DBIOException, AdmObjectException {
        if (m_current_row == null) throw new DBIOException("Get column when no row available");
        if (pos> m_current_row.length) throw new DBIOException("Column index out of range");
        return m_current_row[pos-1];
    }

    /**
     * Strings and Numbers come back as text, e.g. Long 42 as "42"; null stays null and other types
     * throw.
     */
    public String getString(int pos) throws DBIOException, AdmObjectException {
        if (m_current_row == null) throw new DBIOException("Get column when no row available");
        if (pos> m_current_row.length) throw new DBIOException("Column index out of range");
        if (m_current_row[pos-1] == null) return null;
        if (m_current_row[pos-1] instanceof String) return m_current_row[pos-1].toString();
        if (m_current_row[pos-1] instanceof Number) return m_current_row[pos-1].toString();
        throw new DBIOException("Result column is wrong type");
    }

    /**
     * Null reads as 0; String columns go through Long.parseLong, so non-numeric text throws
     * NumberFormatException rather than DBIOException.
     */
    public long getLong(int pos) throws DBIOException, AdmObjectException {
        if (m_current_row == null) throw new DBIOException("Get column when no row available");
        if (pos> m_current_row.length) throw new DBIOException("Column index out of range");
        if (m_current_row[pos-1] == null) return 0L;
        if (m_current_row[pos-1] instanceof Number) return ((Number)m_current_row[pos-1]).longValue();
        if (m_current_row[pos-1] instanceof String) return Long.parseLong((String)m_current_row[pos-1]);
        throw new DBIOException("Result column is wrong type");
    }

    /**
     * Same rules as getLong, with Integer.parseInt for String columns.
     */
    public int getInt(int pos) throws DBIOException, AdmObjectException {
        if (m_current_row == null) throw new DBIOException("Get column when no row available");
        if (pos> m_current_row.length) throw new DBIOException("Column index out of range");
        if (m_current_row[pos-1] == null) return 0;
        if (m_current_row[pos-1] instanceof Number) return ((Number)m_current_row[pos-1]).intValue();
        if (m_current_row[pos-1] instanceof String) return Integer.parseInt((String)m_current_row[pos-1]);
        throw new DBIOException("Result column is wrong type");
    }

    /**
     * Collects column pos from every remaining row, starting the query first when INITIAL or
     * CLOSED. A CLOSED object restarts with its already rewritten SQL and whatever inputs are
     * bound now, and reading with flag 0 closes the query at the end.
     */
    public List readResultList(int pos, Class kind) throws AdmObjectException, DBIOException, DimConnectionException {
		if (m_state == INITIAL || m_state == CLOSED) {
			readStart(0);
		}
		ArrayList ret = new ArrayList();
        if (kind == String.class) {
            while (read(0)){
                ret.add(getString(pos));
            }
        } else if (kind == Long.class) {
            while (read(0)){
                ret.add(new Long(getLong(pos)));
            }
        } else if (kind == Integer.class)  {
            while (read(0)){
                ret.add(new Integer(getInt(pos)));
            }
        } else {
            while (read(0)){
                ret.add(getObject(pos));
            }
        }
        return ret;
    }

    /**
     * Reads column 1.
     */
    public List readResultList(Class kind) throws AdmObjectException, DBIOException, DimConnectionException {
		return readResultList(1, kind);
	}

    /**
     * Builds one list per entry of kindArray, with column i+1 going to list i: kinds {String,
     * Long} over rows ("a", 1) and ("b", 2) give [["a", "b"], [1, 2]]. The outer list comes from
     * Arrays.asList and so is fixed-size.
     */
    public List readAllResults(Class[] kindArray) throws AdmObjectException, DBIOException, DimConnectionException {
        if (m_state == INITIAL || m_state == CLOSED) {
            readStart(0);
        }
        int nc = kindArray.length;
        List retArray[] = new ArrayList[nc];
        for (int i = 0; i < nc; i++)
            retArray[i] = new ArrayList();
        while (read(0)) {
        	for (int pos = 0; pos < nc; pos++) {
                Class kind = kindArray[pos];
                List ret = retArray[pos];
                if (kind == String.class) {
                    ret.add(getString(pos+1));
                } else if (kind == Long.class) {
                    ret.add(new Long(getLong(pos+1)));
                } else if (kind == Integer.class)  {
                    ret.add(new Integer(getInt(pos+1)));
                } else {
                    ret.add(getObject(pos+1));
                }
            }
        }
        return Arrays.asList(retArray);
    }

    /**
     * m_query is set by readStart and nulled by close, so this works only while a query is open.
     */
    public int getColumnCount() {
        return m_query.getColumnCount();
    }

    /**
     * The label comes from the index alone, e.g. col 3 gives "Column3".
     */
    public String getColumnLabel(int col) {
        return "Column" + col;
    }

	private static final String sqlMsgFormat = " SQL Code: {0}, SQL State: {1}, SQL Message: {2}";
	
	/**
	 * Asks the server for DBMSINFO once and caches the parsed number; only 2, 4 and 5 are
	 * accepted, and any other value throws without caching, so the next call asks again. A null
	 * reply is logged, rolled back and thrown.
	 */
	public int getDBType() throws DBIOException, DimConnectionException {
           if (m_conn == null) throw new DBIOException("No connection to database");
           if (m_dbType ==  -1) {
               String dbInfoString;
               try {
           	       dbInfoString = m_conn.rpcDBinfoString("DBMSINFO", sqlState);
               } catch (IOException e) {
      			throw new DimConnectionException(e);
               }
               if (dbInfoString == null) {
           	   logSQLError("Error: LCNetClnt.rpcDBinfoString() failed.");
                   String message = "Error: failed to query database type. (" + sqlState.getSQLMessage() + ")";
                   rollback();
                   throw new DBIOException(message);
               }
              dbInfoString = dbInfoString.trim();
              try {
                 int dbType = Integer.parseInt(dbInfoString);
                 if (dbType != 5 && dbType != 4 && dbType != 2) {
                     throw new DBIOException("Unsupported DBMS type " + dbInfoString);
                 } else {
                     m_dbType = dbType;
                 }
              } catch (NumberFormatException e) {
                  throw new DBIOException("Failed to quert database type");
              }

             }
           return m_dbType;
    }

    /**
     * Appends the SQL code, state and message to the text only when debugging is on; callers read
     * sqlState before rollback, which passes the same object to its own RPC.
     */
    private void logSQLError(String message){
		if (Debug.isEnabled()) {
	    	Object[] args = {sqlState.getSQLCode()+"", sqlState.getSQLState(), sqlState.getSQLMessage()};
	    	Debug.println(message + MessageFormat.format(sqlMsgFormat, args));
	    }
    }
	
    public String[] getSQMLresults() {return null;}
	
}
