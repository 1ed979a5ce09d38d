/*
 * Declares what DBIO forwards to and both implementations serve: loading a statement, binding
 * inputs, reading rows, writing, and transaction control. DBIO forwards only part of it. The
 * large-value readers, the column metadata, the result-list readers and the SQL-inspection members
 * are not reached through DBIO.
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
 * The SQL access that DBIO hands on to: SQL text run by the server (DBIOThruRPC) or a
 * SuperQuery request (DBIOViaSQ)
 */
interface DBIOImp {
    int getNoToBind() throws DBIOException;
    void resetMessage(int msgNum) throws MessageFileNotFoundException, MessageNotFoundException, DimDatabaseConnectException, DimInvalidPropertyException, DBIOException, AdmObjectException;
    /**
     * setSQL declares no checked exceptions, while resetSQL declares the connection and property
     * failures.
     */
    void setSQL(String SQL);
    void resetSQL(String SQL) throws DBIOException, DimDatabaseConnectException, DimInvalidPropertyException, AdmObjectException;
    String viewSQL();
    String getPreparedSQL();
    void close(int flags) throws DBIOException;
    void bindInput(Object value, Class objClass) throws DBIOException, AdmObjectException;
    String getCharEncoding();
    void bindClob(byte[] value) throws DBIOException, AdmObjectException;
    void bindBlob(byte[] value) throws DBIOException, AdmObjectException;
    /**
     * The three large-value readers take a column position plus an offset and a length;
     * getClobAsBytes and getClob differ only in returning bytes or a String.
     */
    byte[] getBlob(int pos, int offset, int len) throws DBIOException, AdmObjectException, DimConnectionException;
    byte[] getClobAsBytes(int pos, int offset, int len) throws DBIOException, AdmObjectException, DimConnectionException;
    String getClob(int pos, int offset, int len) throws DBIOException, AdmObjectException, DimConnectionException;
    /**
     * Each addInput returns a String, unlike the void bindInput that takes the same argument.
     */
    String addInput(Object value) throws DBIOException, AdmObjectException;
    void bindInput(Object value) throws DBIOException, AdmObjectException;
    String addInput(long value) throws DBIOException, AdmObjectException;
    void bindInput(long value) throws DBIOException, AdmObjectException;
    void bindInput(Object value, int flags) throws DBIOException, AdmObjectException;
    String addInput(Object value, int flags) throws DBIOException, AdmObjectException;
    void readStart(int flags) throws DBIOException, AdmObjectException, DimConnectionException;
    int write(int flags) throws DBIOException, AdmObjectException, DimConnectionException;
    void commit() throws DBIOException;
    void rollback() throws DBIOException;
    boolean read(int flags) throws DBIOException, AdmObjectException, DimConnectionException;
    Object getObject(int pos) throws DBIOException, AdmObjectException;
    String getString(int pos) throws DBIOException, AdmObjectException;
    long getLong(int pos) throws DBIOException, AdmObjectException;
    int getInt(int pos) throws DBIOException, AdmObjectException;
    /**
     * The result-list readers take a Class, or an array of them for readAllResults, and return a
     * List; they declare the same exceptions as read.
     */
    List readResultList(int pos, Class kind) throws AdmObjectException, DBIOException, DimConnectionException;
    List readResultList(Class kind) throws AdmObjectException, DBIOException, DimConnectionException;
    List readAllResults(Class[] kindArray) throws AdmObjectException, DBIOException, DimConnectionException;
    /**
     * getColumnCount and getColumnLabel declare no exceptions.
     */
    int getColumnCount();
    String getColumnLabel(int col);
    int getDBType() throws DBIOException, DimConnectionException;
    /**
     * Declares no exceptions; DBIO passes it straight through, and SuperQuery reads it after
     * readStart.
     */
    String[] getSQMLresults();
}
