/*
 * Returns the distinct operating-system platform names from the build_targets table, upper-cased,
 * as a list of strings in the order the query reads them.
 */
package solsario.adm.dimensions.cmds.legacy;

import java.util.ArrayList;
import java.util.List;

import solsario.adm.dimensions.cmds.DBIOCmd;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrException;

public class GetOsPlatformsCmd extends DBIOCmd {

  public GetOsPlatformsCmd() throws AttrException {
    setAlias("GetOsPlatformsCmd");

  }

  public Object execute() throws DBIOException, AdmException {

    validateAllAttrs();
    
    List ret = new ArrayList();
    DBIO query = new DBIO("SELECT DISTINCT UPPER(os_platform) FROM build_targets");
    query.readStart();
    // An empty table gives an empty list rather than null.
    while (query.read()) {
    	ret.add(query.getString(1));
    }
    return ret;
    
  }
}
