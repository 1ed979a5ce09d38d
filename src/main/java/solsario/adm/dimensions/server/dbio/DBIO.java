/*
 * Every call forwards to one DBIOImp that the constructor picks: server-run SQL (DBIOThruRPC) for
 * the forms with no statement, SQL text or a message number, and DBIOViaSQ for a SuperQuery
 * request with its output types. The forms without flags pass 0 to the flags forms. A caller runs
 * readStart, then read for each row and the getters for its columns. DBIOTransactionManager builds
 * one with autoCommit false and ends it with commit or rollback.
 */
package solsario.adm.dimensions.server.dbio;

import java.util.List;

import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimConnectionException;
import solsario.adm.dimensions.exception.DimDatabaseConnectException;
import solsario.adm.dimensions.exception.DimInvalidPropertyException;
import solsario.adm.dimensions.exception.MessageFileNotFoundException;
import solsario.adm.dimensions.exception.MessageNotFoundException;
import solsario.adm.exception.AdmObjectException;

/**
 * SQL through the server: a numbered message of the message file, SQL text, or a SuperQuery
 * request. The SQL text forms run on the server (DBIOThruRPC), the SuperQuery form through
 * DBIOViaSQ.
 */
public class DBIO {
    /**
     * Set once by the constructor and never replaced, so resetMessage and resetSQL change the
     * statement of the same implementation; a DBIO built for a SuperQuery stays DBIOViaSQ.
     */
    private DBIOImp m_imp;

    /** No SQL yet; the statements come through resetMessage or resetSQL */
    public DBIO() throws DimDatabaseConnectException, DimInvalidPropertyException, AdmObjectException, DBIOException {
        m_imp = new DBIOThruRPC();
    }

    public DBIO(boolean autoCommit) throws DimDatabaseConnectException, DimInvalidPropertyException, AdmObjectException, DBIOException {
        // DBIOTransactionManager passes false here, so the writes of a transaction wait for its
        // commit or rollback.
        m_imp = new DBIOThruRPC(autoCommit);
    }

    public DBIO(String query) throws DimInvalidPropertyException, DimDatabaseConnectException, DBIOException, AdmObjectException {
        m_imp = new DBIOThruRPC(query);
    }

    /** @param msgNum number of the message in the message file wcm_sql */
    public DBIO(int msgNum) throws MessageFileNotFoundException, MessageNotFoundException, DimDatabaseConnectException, DimInvalidPropertyException, DBIOException, AdmObjectException {
        // The message number picks the SQL from the message file; a missing file or message comes
        // out as the two message exceptions this constructor declares.
        m_imp = new DBIOThruRPC(msgNum);
    }

    /**
     * A read-only query from a SuperQuery request
     * @param outputTypes the type of each output column
     */
    public DBIO(String superquery, List outputTypes) {
        // The only constructor that declares no checked exceptions; SuperQuery.readStart calls it
        // with the request text and output types, then calls readStart and getSQMLresults.
        m_imp = new DBIOViaSQ(superquery, outputTypes);
    }

    public void readStart() throws DBIOException, AdmObjectException, DimConnectionException { readStart(0); }
    public boolean read() throws DBIOException, AdmObjectException, DimConnectionException { return read(0); }
    public int write() throws DBIOException, AdmObjectException, DimConnectionException { return write(0); }
    public void close() throws DBIOException { close(0); }
    /** A flag is bound as 'Y' or 'N' */
    public void bindInput(boolean value) throws DBIOException, AdmObjectException { m_imp.bindInput(value ? "Y" : "N"); }

    public void resetMessage(int msgNum) throws MessageFileNotFoundException, MessageNotFoundException, DimDatabaseConnectException, DimInvalidPropertyException, DBIOException, AdmObjectException { m_imp.resetMessage(msgNum); }
    public void resetSQL(String SQL) throws DBIOException, DimDatabaseConnectException, DimInvalidPropertyException, AdmObjectException { m_imp.resetSQL(SQL); }
    public void close(int flags) throws DBIOException { m_imp.close(flags); }
    public void bindInput(Object value, Class objClass) throws DBIOException, AdmObjectException { m_imp.bindInput(value, objClass); }
    /**
     * Unlike the bindInput forms, this returns the String that the implementation gives for the
     * added value.
     */
    public String addInput(Object value) throws DBIOException, AdmObjectException { return m_imp.addInput(value); }
    public void bindInput(Object value) throws DBIOException, AdmObjectException { m_imp.bindInput(value); }
    public void bindInput(long value) throws DBIOException, AdmObjectException { m_imp.bindInput(value); }
    public void bindInput(Object value, int flags) throws DBIOException, AdmObjectException { m_imp.bindInput(value, flags); }
    public void readStart(int flags) throws DBIOException, AdmObjectException, DimConnectionException { m_imp.readStart(flags); }
    public int write(int flags) throws DBIOException, AdmObjectException, DimConnectionException { return m_imp.write(flags); }
    public void commit() throws DBIOException { m_imp.commit(); }
    public void rollback() throws DBIOException { m_imp.rollback(); }
    public boolean read(int flags) throws DBIOException, AdmObjectException, DimConnectionException { return m_imp.read(flags); }
    /**
     * The getters read the current row at column pos, so they come after a read; SuperQuery counts
     * columns from 1 in select order.
     */
    public Object getObject(int pos) throws DBIOException, AdmObjectException { return m_imp.getObject(pos); }
    public String getString(int pos) throws DBIOException, AdmObjectException { return m_imp.getString(pos); }
    public long getLong(int pos) throws DBIOException, AdmObjectException { return m_imp.getLong(pos); }
    public int getInt(int pos) throws DBIOException, AdmObjectException { return m_imp.getInt(pos); }
    public int getDBType() throws DBIOException, DimConnectionException { return m_imp.getDBType(); }
    /**
     * Declares no exceptions; SuperQuery passes the result to generateAttrMap right after
     * readStart.
     */
    public String[] getSQMLresults() { return m_imp.getSQMLresults(); }
}
