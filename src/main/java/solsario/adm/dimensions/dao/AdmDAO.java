package solsario.adm.dimensions.dao;

import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.exception.AdmObjectException;

/**
 * Base of the data access objects: the statements run on one DBIO context
 */
public class AdmDAO {
	protected DBIO dbCtx;

	public AdmDAO(DBIO dbCtx) {
		this.dbCtx = dbCtx;
	}

	/**
	 * @return a new object uid, taken from the uid sequence on this context
	 */
	public long getNewUid() throws DBIOException, DimBaseException, AdmObjectException {
		dbCtx.resetSQL("SELECT obj_uid_seq.NEXTVAL FROM DUAL");
		dbCtx.readStart();
		dbCtx.read(0x20);
		return dbCtx.getLong(1);
	}

	/**
	 * Appends "column=marker" to the SET list for a non-null value, with a leading comma when
	 * addComma is set.
	 * @return whether the next column needs a leading comma
	 */
	public static boolean updateSQL(Object value, StringBuffer buf, boolean addComma, String column, String marker) {
		if (value != null) {
			if (addComma)
				buf.append(',');
			buf.append(column).append('=').append(marker);
			addComma = true;
		}
		return addComma;
	}
}
