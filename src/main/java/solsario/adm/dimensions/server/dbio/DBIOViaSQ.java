/*
 * Runs one read-only SQL text over an LCNetClnt connection and hands its rows back to the caller.
 * The caller builds the object with the query text and a list of Integer output type codes, calls
 * readStart to send the query, and then calls read repeatedly. Each successful read copies the row
 * into m_current_row, and getString, getLong, getInt and getObject read from that copy, while the
 * blob and clob getters fetch the column after the cached ones straight from the open query.
 * m_state tracks the cursor, and every remote call fills the shared sqlState so the last failure
 * can be reported. readResultList and readAllResults run the whole start, read and close cycle
 * themselves, and the binding, write and transaction methods all throw IllegalStateException.
 */
package solsario.adm.dimensions.server.dbio;

import com.serena.dmnet.LCNetClnt;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimConnectionException;
import solsario.adm.dimensions.exception.DimDatabaseConnectException;
import solsario.adm.dimensions.exception.DimInvalidPropertyException;
import solsario.adm.dimensions.exception.MessageFileNotFoundException;
import solsario.adm.dimensions.exception.MessageNotFoundException;
import solsario.adm.dimensions.system.DimSystem;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

// This class manages the simplest possible support for direct sql select queries.
// No parameter substitution happens, so there is only support for reading.

class DBIOViaSQ implements DBIOImp {
	
	/**
	 * Cursor states held in m_state: read fetches only from EXECUTED or GOT_ROW, and the list
	 * readers restart the query from INITIAL or CLOSED.
	 */
	private final static int INITIAL = 0 ;
	private final static int PREPARED = 1 ; //never assigned
	private final static int EXECUTED = 2 ;
	private final static int GOT_ROW = 3 ;
	private final static int NO_MORE_ROWS = 4 ;
	private final static int CLOSED = 5 ;
	
	
	private LCNetClnt m_conn = null ;
	/**
	 * Cached DBMS type code, where -1 means it has not been fetched yet; getDBType fills it on its
	 * first successful call.
	 */
	private int m_dbType = -1;

	
	private int m_state ;
	/**
	 * Strings returned by rpcDBReadStartSqEx in its holder list, kept only for getSQMLresults.
	 */
	private String[] m_SQMLresults;
	/**
	 * Handle of the open query, null before readStart and after a successful close; it supplies
	 * the column count, the row values and the large-object reads.
	 */
	private LCNetClnt.Qid m_query;

	/**
	 * Copy of the latest fetched row, 0-based while callers pass 1-based positions; it is
	 * allocated at the first row's column count, reused, and still holds the last row after the
	 * cursor ends or closes.
	 */
	private Object[] m_current_row;
	/**
	 * Query text sent unchanged by readStart; setSQL replaces it but does not affect a query that
	 * is already running.
	 */
	private String m_sqml;
	private LCNetClnt.SQLState sqlState = new LCNetClnt.SQLState(); // These are filled in by LCNetClnt and
												// used in subsequent error messages

	private List m_outputTypes = null;

	private void init() {

		m_state = INITIAL ;

		try {
		        // A failure to get a connection is only logged. m_conn then stays null, and
		        // getDBType and readStart report that there is no connection.
		        m_conn = DimSystem.getSystem().getSession().getConnection();	
			
		} catch (Exception e) {
			Debug.println("SQL: could not get a connection");
			Debug.println(e);
		}
		
		m_query = null;
		m_current_row = null;
		sqlState.reset();
	}

	/**
	 * Closes any open query with flags 131072 and then returns to INITIAL, overwriting the CLOSED
	 * state that close sets, so the object can be started again.
	 */
	private void reset() throws DBIOException {
		close(131072);
		m_state = INITIAL ;

		m_query = null;
		m_current_row = null;
		sqlState.reset();
	}
	
	/**
	 * No remote call is made here; outputTypes must hold one Integer per result column, because
	 * readStart casts each element.
	 */
	public DBIOViaSQ(String superquery, List outputTypes) {
		init();
		m_sqml = superquery;
		m_outputTypes = outputTypes;
	}

	public void setSQL(String SQL) {
		m_sqml = SQL;
	}
	
	/**
	 * Returns the stored text; a null text set by the constructor or setSQL makes this throw
	 * NullPointerException.
	 */
	public String viewSQL() {
		return m_sqml.toString();
	}
	
	/**
	 * Releases the open query through rpcDBclose with the caller's flags and marks the object
	 * CLOSED, even when there is no connection or no query. A second call returns at once. A
	 * return other than 1, or any exception, becomes a DBIOException and leaves m_state unchanged,
	 * so a retry calls rpcDBclose again.
	 */
	public void close(int flags) throws DBIOException {
		if (m_state == CLOSED) {
			return;
		}
		if (m_conn != null) {
			try {
				if (m_query != null) {
					int ret = m_conn.rpcDBclose(m_query, flags, sqlState);	
					if (ret != 1) {
						// The DBIOException thrown here is caught by the handler below and
						// wrapped, so the caller sees the SQL message inside the close-failure
						// text.
						logSQLError("Error: LCNetClnt.rpcDBClose() failed.");
						String message = sqlState.getSQLMessage();
						throw new DBIOException(message);
					}
					m_query = null;
				}
			}
			catch (Exception e) {
				throw new DBIOException("Error: Failed to close database connection. (" + e.getMessage() + ")" );
			}
		}
		
		m_state = CLOSED;
	}




	/**
	 * Asks the connection directly, so it throws NullPointerException when no connection was
	 * obtained.
	 */
	public String getCharEncoding() {
		return m_conn.getCharEncoding();
	}
	

	/**
	 * Sends m_sqml with no inputs and one output descriptor per entry in m_outputTypes, and on
	 * success moves to EXECUTED without fetching any row.
	 */
	public void readStart(int flags)
		throws DBIOException, AdmObjectException, DimConnectionException {

		if (m_conn == null) {
			throw new DBIOException("No connection to database");
		}

		// Outputs
		List inArgs = new ArrayList();
		List outArgs = new ArrayList();
		int count = m_outputTypes.size();
		for (int i = 0; i < count; i++) {
		        int outputType = ((Integer)m_outputTypes.get(i)).intValue();
		        // Type code 6 is combined with 0x20000000 and size 0, and every other code with
		        // 0x10000000 and size 1; for example, code 2 becomes 0x10000002 with size 1.
		        if (outputType == 6)
			    outArgs.add(m_conn.newOutput((outputType | 0x20000000), 0));
			else
			    outArgs.add(m_conn.newOutput((outputType | 0x10000000), 1));
		}

		// Timing is taken only when debug output is on.
		boolean isDebug = Debug.isEnabled();
		long t0 = 0;
		if (isDebug) {
			t0 = System.currentTimeMillis();
			String s = "DBIOThruSQ.readStart: SQL [\"" + m_sqml + "\"]";
			Debug.println(s);
		}
			
		try {
		
			// The connection puts the returned string array into this holder as its first element.
			List arrayholder = new ArrayList(1);
			m_query = m_conn.rpcDBReadStartSqEx(m_sqml, flags,
			    inArgs, outArgs, arrayholder, sqlState);
		        // This runs before the m_query null check, so a failed start also replaces
		        // m_SQMLresults.
		        m_SQMLresults = (String[])arrayholder.get(0);

		} catch(java.io.IOException e) {
			// I/O failures are reported as connection problems, kept apart from SQL failures,
			// which come back as a null query.
			throw new DimConnectionException(e);
		}
		if (m_query == null) {
			logSQLError("DBIOThruRPC.readStart: LCNetClnt.rpcDBreadStart() failed");
			String message = "Error: failed to query database. (" + sqlState.getSQLMessage() + ")";
			throw new DBIOException(message);
		}
		
		m_state = EXECUTED ;
		
		if (isDebug) {
			long td = System.currentTimeMillis() - t0;
			Debug.println("DBIOThruSQ.readStart: successful [time taken " + td + " ms]");
		}

	}


	/**
	 * Fetches the next row: 1 means a row is ready, -1 means an error, and any other value means
	 * end of data. At the end, flag bit 0x200 decides whether the query stays open in NO_MORE_ROWS
	 * or is closed with flags 0. rpcDBread itself always receives 0, not the caller's flags.
	 */
	private void getNextRow(int flags) throws DBIOException, DimConnectionException
	{
		int ret;
		try {
		        ret = m_conn.rpcDBread(m_query, 0, sqlState);
		} catch(java.io.IOException e) {
			throw new DimConnectionException(e);
		}
		if (ret == 1) { // 1 = ok
			m_state = GOT_ROW ;
		} else if(ret == -1) { // -1 = error
			logSQLError("Error: LCNetClnt.rpcDBread() failed.");	
			String message = "Error: failed to query database. (" + sqlState.getSQLMessage() + ")";
			throw new DBIOException(message);
		} else { // end of data
			// With flags 0, as the list readers pass, the end of data closes the query, so a later
			// readResultList call sees CLOSED and runs the query again.
			if ((flags & 0x200) == 0) {
				close(0);
			} else {
				m_state = NO_MORE_ROWS;
			}
		}
	}


	/**
	 * Copies every column of the fetched row from the query handle, mapping the handle's 1-based
	 * columns to the array's 0-based slots; the array is sized at the first row and never resized.
	 */
	private void cacheCurrentRow() throws DBIOException {
	
		if (m_state != GOT_ROW) {
			throw new DBIOException("Error: no row to cache") ;
		}
		
		int cc = m_query.getColumnCount();
		if (m_current_row == null) {
			m_current_row = new Object[cc];
		}

		for (int i=0;i<cc;i++) {
			m_current_row[i] = m_query.getObject(i+1);
		} 
		
	}


	/**
	 * From INITIAL, NO_MORE_ROWS or CLOSED this returns false without a remote call. When a new
	 * row arrives it is cached, and flag bit 0x20 then closes the query at once: the cached
	 * getters still work, but the blob and clob getters, which need GOT_ROW, fail.
	 */
	public boolean read(int flags) 
		throws DBIOException, DimConnectionException {
		
		if ((m_state == EXECUTED) || (m_state == GOT_ROW)) {
			getNextRow(flags) ;
		}
		if (m_state != GOT_ROW) {
			return false;
		}
	
		cacheCurrentRow();
	
		if ((flags & 0x20) != 0) {
			close(flags);
		} 

		return true;
	}


	/**
	 * Positions are 1-based, and the value comes from the cached row, so it stays readable after
	 * the cursor has ended.
	 */
	public Object getObject(int pos) throws DBIOException {
	
		if (m_current_row == null) {
			throw new DBIOException("Get column when no row available") ;
		}
		if (pos > m_current_row.length) {
			throw new DBIOException("Column index out of range") ;
		}

		return m_current_row[pos-1] ;
	}	
	

	/**
	 * Strings and numbers are returned through toString and null stays null, so an Integer 42
	 * gives "42"; any other column type throws DBIOException.
	 */
	public String getString(int pos) throws DBIOException {
	
		if (m_current_row == null) {
			throw new DBIOException("Get column when no row available") ;
		}
		if (pos > m_current_row.length) {
			throw new DBIOException("Column index out of range") ;
		}

		if (m_current_row[pos-1] == null) {
			return null;
		} else if (m_current_row[pos-1] instanceof String) { 
			return m_current_row[pos-1].toString();
		} else if (m_current_row[pos-1] instanceof Number) { 
			return m_current_row[pos-1].toString();
		} else {
			throw new DBIOException("Result column is wrong type") ;
		}
	}	

	/**
	 * Unlike the cached getters, this reads straight from the open query and so needs GOT_ROW. The
	 * position must be exactly one past the cached columns, for example 4 when rows have 3
	 * columns. It reads len bytes from offset, passing 512 to rpcDBreadBlobBytes, and a null
	 * result is reported as an SQL failure.
	 */
	public byte[] getBlob(int pos, int offset, int len) 
		throws DBIOException, DimConnectionException {
	
		if (m_state != GOT_ROW) {
			throw new DBIOException("Get column when no row available") ;
		}

		if (m_current_row == null) {
			throw new DBIOException("Get column when no row available") ;
		}
		if (pos != m_current_row.length + 1) {
			throw new DBIOException("Column index out of range") ;
		}

		byte[] retVal = null;		
		try {
		
			retVal =  m_conn.rpcDBreadBlobBytes(m_query, 
							    512, 
							    pos, 
							    offset, 
							    len,
							    sqlState);		
		} catch(java.io.IOException e) {
			throw new DimConnectionException(e);
		}
		if (retVal == null) {
			logSQLError("Error: LCNetClnt.rpcDBreadBlobBytes() failed.");	
			String message = "Error: failed to query database. (" + sqlState.getSQLMessage() + ")";
			throw new DBIOException(message);
		}
		
		return retVal;
	}

	/**
	 * Uses the same state and position rules as getBlob, but returns the character large object as
	 * raw bytes.
	 */
	public byte[] getClobAsBytes(int pos, int offset, int len) 
		throws DBIOException, AdmObjectException, DimConnectionException {
	
		if (m_state != GOT_ROW) {
			throw new DBIOException("Get column when no row available") ;
		}

		if (m_current_row == null) {
			throw new DBIOException("Get column when no row available") ;
		}
		if (pos != m_current_row.length + 1) {
			throw new DBIOException("Column index out of range") ;
		}

		byte[] retVal = null;		
		try {
			retVal =  m_conn.rpcDBreadClobBytes(m_query, 
							    512, 
							    pos, 
							    offset, 
							    len,
							    sqlState);		
		} catch(java.io.IOException e) {
			throw new DimConnectionException(e);
		}
		if (retVal == null) {
			logSQLError("Error: LCNetClnt.rpcDBreadClobBytes() failed.");	
			String message = "Error: failed to query database. (" + sqlState.getSQLMessage() + ")";
			throw new DBIOException(message);
		}
		
		return retVal;
	}

	/**
	 * Uses the same state and position rules as getBlob, but returns the character large object
	 * decoded as a String by the connection.
	 */
	public String getClob(int pos, int offset, int len) 
		throws DBIOException, AdmObjectException, DimConnectionException {
	
		if (m_state != GOT_ROW) {
			throw new DBIOException("Get column when no row available") ;
		}

		if (m_current_row == null) {
			throw new DBIOException("Get column when no row available") ;
		}
		if (pos != m_current_row.length + 1) {
			throw new DBIOException("Column index out of range") ;
		}

		String retVal = null;		
		try {
			retVal =  m_conn.rpcDBreadClob(m_query, 
						       512, 
						       pos, 
						       offset, 
						       len,
						       sqlState);		
		} catch(java.io.IOException e) {
			throw new DimConnectionException(e);
		}
		if (retVal == null) {
			logSQLError("Error: LCNetClnt.rpcDBreadClobBytes() failed.");	
			String message = "Error: failed to query database. (" + sqlState.getSQLMessage() + ")";
			throw new DBIOException(message);
		}
		
		return retVal;
	}

	/**
	 * A null column reads as 0, so callers cannot tell null from zero. Numbers convert through
	 * longValue, and strings are parsed, so a non-numeric string throws NumberFormatException
	 * rather than DBIOException.
	 */
	public long getLong(int pos) throws DBIOException {
	
		if (m_current_row == null) {
			throw new DBIOException("Get column when no row available") ;
		}
		if (pos > m_current_row.length) {
			throw new DBIOException("Column index out of range") ;
		}

		if (m_current_row[pos-1] == null) {
			return 0L;
		} else if (m_current_row[pos-1] instanceof Number) { 
			return ((Number) m_current_row[pos-1]).longValue();
		} else if (m_current_row[pos-1] instanceof String) { 
			return Long.parseLong((String)m_current_row[pos-1]);
		} else {
			throw new DBIOException("Result column is wrong type") ;
		}
	}	


	/**
	 * Converts the same way as getLong but through intValue, so an out-of-range Long wraps; for
	 * example, 2147483648L becomes -2147483648.
	 */
	public int getInt(int pos) throws DBIOException, AdmObjectException {
	
		if (m_current_row == null) {
			throw new DBIOException("Get column when no row available") ;
		}
		if (pos > m_current_row.length) {
			throw new DBIOException("Column index out of range") ;
		}

		if (m_current_row[pos-1] == null) {
			return 0;
		} else if (m_current_row[pos-1] instanceof Number) { 
			return ((Number) m_current_row[pos-1]).intValue();
		} else if (m_current_row[pos-1] instanceof String) { 
			return Integer.parseInt((String)m_current_row[pos-1]);
		} else {
			throw new DBIOException("Result column is wrong type") ;
		}
	}	
	


	/**
	 * Starts the query with flags 0 when none is open, then reads every remaining row with flags 0
	 * and collects column pos converted by kind. Because read(0) closes at end of data, the object
	 * is CLOSED afterwards. From GOT_ROW the row already fetched is skipped, and from NO_MORE_ROWS
	 * the result is an empty list.
	 */
	public List readResultList(int pos, Class kind) 
		throws AdmObjectException, DBIOException, DimConnectionException {

		if ((m_state == INITIAL) || (m_state == CLOSED)) {
			readStart(0);
		}

		
		ArrayList ret = new ArrayList();
		// Classes other than String, Long and Integer fall through to getObject, which returns the
		// raw cached value.
		if (kind == String.class) {
	 		while (read(0)) {
		 		ret.add(getString(pos));
		 	}
		 } else if (kind == Long.class) {
			while (read(0)) {
		 		ret.add(new Long(getLong(pos)));
		 	}
		 } else if (kind == Integer.class) {
			while (read(0)) {
		 		ret.add(new Integer(getInt(pos)));
		 	}
		 } else {
		 	while (read(0)) {
		 		ret.add(getObject(pos));
		 	}
		}
		return ret;
		
	}


	public List readResultList(Class kind) 
		throws AdmObjectException, DBIOException, DimConnectionException{
		// Collects only the first column.
		return readResultList(1,kind);		
	}

	
	/**
	 * Builds a column-oriented result with one list per kindArray entry, where list i holds column
	 * i+1 of each row in order. For example, kinds {String, Long} over rows ("a",1) and ("b",2)
	 * give [["a","b"],[1,2]]. It starts and ends the query the same way as readResultList.
	 */
	public List readAllResults(Class[] kindArray) 
		throws AdmObjectException, DBIOException, DimConnectionException{

		if ((m_state == INITIAL) || (m_state == CLOSED)) {
			readStart(0);
		}
				
		int nc = kindArray.length;
		List[] retArray = new ArrayList[nc];
		for(int i=0;i<nc;i++) {
			retArray[i] = new ArrayList();
		}
		
		while (read(0)) {
			for(int pos=0;pos<nc;pos++) {
				Class kind = kindArray[pos];
				List ret = retArray[pos];
				if (kind == String.class) {
	 				ret.add(getString(pos+1));
		 		} else if (kind == Long.class) {
			 		ret.add(new Long(getLong(pos+1)));
			 	} else if (kind == Integer.class) {
			 		ret.add(new Integer(getInt(pos+1)));
			 	} else {
			 		ret.add(getObject(pos+1));
			 	}
			 }
		 }
		 // The outer list is fixed-size and backed by retArray, while the inner lists can still be
		 // changed.
		 return Arrays.asList(retArray);
		 
	}
	

		
	/**
	 * Reads from the query handle, which is null before readStart and after a close.
	 */
	public int getColumnCount() {
		return m_query.getColumnCount();
	}
	
	/**
	 * Labels are built from the index alone without asking the server, so 3 gives "Column3".
	 */
	public String getColumnLabel(int col) {
		return "Column" + col;
	}	
	

	/**
	 * Asks the server once for its DBMS info string, parses it and caches it, so later calls make
	 * no remote call. Only codes 5, 4 and 2 are accepted; any other number, or text that is not an
	 * integer, throws DBIOException and leaves the cache at -1, so the next call asks again.
	 */
	public int getDBType() 
		throws DBIOException, DimConnectionException {
		
		if (m_conn == null) {
			throw new DBIOException("No connection to database");	
		}
		
		if(m_dbType == -1) {
				
			String dbInfoString;
			try {
				dbInfoString = m_conn.rpcDBinfoString("DBMSINFO", 
								      sqlState);
			} catch (java.io.IOException e) {
				throw new DimConnectionException(e);
			}
			if (dbInfoString == null) {
				logSQLError("Error: LCNetClnt.rpcDBinfoString() failed.");
				String message = "Error: failed to query database type. (" + sqlState.getSQLMessage() + ")";
				throw new DBIOException(message);
			}
			
			// Surrounding whitespace is removed first, so a reply of " 5 " parses as 5.
			dbInfoString = dbInfoString.trim();
			try {
				int dbType = Integer.parseInt(dbInfoString);
				if(dbType != 5 && dbType != 4 && dbType != 2){
					throw new DBIOException("Unsupported DBMS type " + dbInfoString);
				}
				m_dbType = dbType;
			} catch (NumberFormatException e) {
				throw new DBIOException("Failed to quert database type");
			}
		}
	
		return m_dbType;		
	}



	//append extra stuff from the SQLState object to error messages if debug is enabled
	private void logSQLError(String message) {
		// sqlState holds whatever the latest remote call filled in, so this is called straight
		// after the failing call and before the message is read again for the exception.
		if (Debug.isEnabled()) {
			Object[] args = 
				new Object[] {"" + sqlState.getSQLCode(), sqlState.getSQLState(), sqlState.getSQLMessage()};
			Debug.println(message + MessageFormat.format(" SQL Code: {0}, SQL State: {1}, SQL Message: {2}", args));
		}

	}
	
	public String[] getSQMLresults() {
	    // Returns the array from the latest readStart, or null before any start.
	    return m_SQMLresults;
	}
	

	//
	//  Unsupported methods
	//

	public int getNoToBind() throws DBIOException {
		// This and the methods below throw the unchecked IllegalStateException rather than a
		// declared exception, so a caller's DBIOException handler does not catch them.
		throw new IllegalStateException ("Invalid function call - programming error");
	}

	public void resetMessage(int msgNum) throws MessageFileNotFoundException, MessageNotFoundException, DimDatabaseConnectException, DimInvalidPropertyException, DBIOException, AdmObjectException {
		throw new IllegalStateException ("Invalid function call - programming error");
	}

	public void resetSQL(String SQL) 
		throws DBIOException, DimDatabaseConnectException, 
		       DimInvalidPropertyException, AdmObjectException {
		throw new IllegalStateException ("Invalid function call - programming error");
	}


	public String getPreparedSQL() {
		throw new IllegalStateException ("Invalid function call - programming error");
	}
	

	public void bindInput(Object value, Class objClass) throws DBIOException, AdmObjectException {
		throw new IllegalStateException ("Invalid function call - programming error");
	}
	

	public void bindClob(byte[] value) throws DBIOException, AdmObjectException {
		throw new IllegalStateException ("Invalid function call - programming error");
	}
	
	public void bindBlob(byte[] value) throws DBIOException, AdmObjectException {
		throw new IllegalStateException ("Invalid function call - programming error");
	}


	public void bindInput(long value) throws DBIOException, AdmObjectException {
		throw new IllegalStateException ("Invalid function call - programming error");
	}


	public String addInput(long value) throws DBIOException, AdmObjectException{
		throw new IllegalStateException ("Invalid function call - programming error");
	}
	
	
	public void bindInput(Object value) throws DBIOException, AdmObjectException {
		throw new IllegalStateException ("Invalid function call - programming error");
	}
	
	
	public String addInput(Object value) throws DBIOException, AdmObjectException{
		throw new IllegalStateException ("Invalid function call - programming error");
	}

	
	public void bindInput(Object value, int flags) throws DBIOException, AdmObjectException {
		throw new IllegalStateException ("Invalid function call - programming error");
	}
	
	
	public String addInput(Object value, int flags) throws DBIOException, AdmObjectException{
		throw new IllegalStateException ("Invalid function call - programming error");
	}
	
	
	public int write(int flags) 
	throws DBIOException, AdmObjectException , DimConnectionException{
		// Writing is refused here, because this class only supports reading.
		throw new IllegalStateException ("Invalid function call - programming error");
	}
	
	
	public void commit() throws DBIOException{
		// Commit and rollback are refused in the same way as writing.
		throw new IllegalStateException ("Invalid function call - programming error");
	}
	

	public void rollback() throws DBIOException {
		throw new IllegalStateException ("Invalid function call - programming error");
	}
}
