package solsario.adm.dimensions.cmds.auditable;

import java.util.List;

import solsario.adm.dimensions.cmds.DBIOCmd;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.CmdArgDef;

/**
 * Answers Auditable.DoesExist: whether a query finds a row. The query is SQL text
 * (-CmdArguments.sqlQueryStr) or the number of a message (-CmdArguments.sqlQueryNo); the
 * elements of -CmdArguments.sqlInputs are bound to it in list order.
 */
public class DoesExistCmd extends DBIOCmd {
  static Class stringClass;
  static Class integerClass;
  static Class listClass;

  public DoesExistCmd() throws AttrException {
    setAlias("Auditable.DoesExist");
    setAttrDef(new CmdArgDef("-CmdArguments.sqlQueryStr", false, stringClass == null ? stringClass = classForName("java.lang.String") : stringClass));
    setAttrDef(new CmdArgDef("-CmdArguments.sqlQueryNo", false, integerClass == null ? integerClass = classForName("java.lang.Integer") : integerClass));
    setAttrDef(new CmdArgDef("-CmdArguments.sqlInputs", false, listClass == null ? listClass = classForName("java.util.List") : listClass));
  }

  /**
   * @return Boolean.TRUE if the query returns at least one row
   */
  public Object execute() throws DBIOException, DimBaseException, AdmException {
    validateAllAttrs();
    String sql = (String)getAttrValue("-CmdArguments.sqlQueryStr");
    Integer msgNo = (Integer)getAttrValue("-CmdArguments.sqlQueryNo");
    List inputs = (List)getAttrValue("-CmdArguments.sqlInputs");
    if (sql == null && msgNo == null) {
      throw new DBIOException("Must specify a query!");
    }
    // The SQL text wins when both are given.
    DBIO query = (sql != null ? new DBIO(sql) : new DBIO(msgNo.intValue()));
    for (int i = 0; inputs != null && i < inputs.size(); i++) {
      query.bindInput(inputs.get(i));
    }
    query.readStart();
    boolean ret = query.read();
    query.close();
    return Boolean.valueOf(ret);
  }

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
