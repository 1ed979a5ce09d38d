package solsario.adm.dimensions.server.dbio;

import solsario.adm.exception.AdmException;

/**
 * Runs the statements of one transaction on one DBIO: committed when they all succeed, rolled
 * back when one fails.
 */
public class DBIOTransactionManager {
    /** The statements of a transaction, written with deferred commit on the given DBIO */
    public static interface DBIOTransaction {
        public void execute(DBIO dbio) throws Exception;
    }

    /**
     * @exception AdmException the failure of the transaction, after the rollback; other
     * exceptions are wrapped
     */
    public void execute(DBIOTransaction transaction) throws AdmException {
        DBIO dbio = new DBIO(false);
        try {
            transaction.execute(dbio);
            dbio.commit();
        } catch (Exception e) {
            try {
                dbio.rollback();
            } catch (AdmException re) { /* the first failure is reported */ }
            if (e instanceof AdmException) {
                throw (AdmException)e;
            }
            throw new AdmException(e);
        }
    }
}
