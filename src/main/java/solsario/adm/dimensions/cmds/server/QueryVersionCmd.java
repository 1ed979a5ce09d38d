package solsario.adm.dimensions.cmds.server;

import java.util.ArrayList;
import java.util.List;

import solsario.adm.dimensions.cmds.DBIOCmd;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrException;

/**
 * Returns the versions of the server from its schema row (sysobj_catalogue, class 100), as a list:
 * schema version, schema revision, server version.
 */
public class QueryVersionCmd extends DBIOCmd {

  public QueryVersionCmd() throws AttrException {
    setAlias("Server.QueryVersion");
  }

  public Object execute() throws AdmException {
    validateAllAttrs();
    String schemaVersion = null;
    String schemaRevision = null;
    String version = null;
    DBIO query = new DBIO("SELECT sc.description, sc.revision, sc.obj_id FROM sysobj_catalogue sc WHERE sc.obj_class=100");
    query.readStart();
    // As at login, the last row read gives the answer.
    while (query.read()) {
      schemaVersion = query.getString(1);
      schemaRevision = query.getString(2);
      version = query.getString(3);
    }
    List ret = new ArrayList(3);
    ret.add(schemaVersion);
    ret.add(schemaRevision);
    ret.add(version);
    return ret;
  }
}
