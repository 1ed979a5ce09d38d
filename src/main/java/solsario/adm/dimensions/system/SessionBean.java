package solsario.adm.dimensions.system;

import java.util.Map;

import solsario.adm.dimensions.exception.AuthPointInfoFailedException;
import solsario.adm.dimensions.exception.AuthPointInfoRequiredException;
import solsario.adm.dimensions.exception.DimBaseCmdException;
import solsario.adm.dimensions.exception.DimConnectionException;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Cache;

/**
 * What the commands use of the session registered for their thread
 */
public interface SessionBean {
  public AdmUid getWorkSetUid();
  /** @return the current, else the default, root object of exactly this class */
  public AdmObject getCurRootObj(Class objClass);
  public Cache getCache();
  public String getSchemaVersion();
  /** Run the command line of the map's "command" entry on the server */
  public Object execute(Map cmds, AuthPointInfo authPointInfo)
    throws DimBaseCmdException, AuthPointInfoRequiredException, AuthPointInfoFailedException, DimConnectionException;
}
