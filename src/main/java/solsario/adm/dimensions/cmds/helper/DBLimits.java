package solsario.adm.dimensions.cmds.helper;

import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.server.core.AdmDmLengths;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.exception.AdmObjectException;

/**
 * The limits of the database behind the server: they depend on its type (5 Oracle, 4 DB2 UDB,
 * 2 SQL Server). No statement is run, so the DBIO given may hold an open cursor.
 */
public class DBLimits {
  /**
   * the highest number a global attribute definition may take; the value of attribute n lives in
   * the column attr_n of the *_attributes tables
   */
  private static final int MAX_ATTR_NO = 100;

  private int _maxValidsetValueLength;

  private DBLimits(int maxValidsetValueLength) {
    _maxValidsetValueLength = maxValidsetValueLength;
  }

  /** @return the limits of the database the DBIO works on */
  public static DBLimits getLimits(DBIO ctx) throws DBIOException, DimBaseException, AdmObjectException {
    int dbType = ctx.getDBType();
    if (dbType == 4) {
      return new DBLimits(AdmDmLengths.DM_L_VALID_SET_VALUE_UDB);
    } else if (dbType == 2) {
      return new DBLimits(AdmDmLengths.DM_L_VALID_SET_VALUE_MSSQL);
    }
    return new DBLimits(AdmDmLengths.DM_L_VALID_SET_VALUE_ORACLE);
  }

  /** @return the limits of the current session's database */
  public static DBLimits getLimits() throws DBIOException, DimBaseException, AdmObjectException {
    return getLimits(new DBIO());
  }

  /** @return the length of a valid set value (a column of valid_set_values) */
  public int getMaxValidsetValueLength() {
    return _maxValidsetValueLength;
  }

  /** @return the length of a user attribute value */
  public int getMaxAttrLength() {
    return AdmDmLengths.DM_L_ATTR_VALUE_MAX_LEN;
  }

  /** @return the number of global attribute definitions a scope may hold */
  public int getMaxAttrNo() {
    return MAX_ATTR_NO;
  }
}
