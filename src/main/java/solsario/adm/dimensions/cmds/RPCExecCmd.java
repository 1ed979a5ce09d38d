package solsario.adm.dimensions.cmds;

import java.util.HashMap;
import java.util.Map;

import solsario.adm.dimensions.system.AuthPointInfo;
import solsario.adm.dimensions.system.DimSystem;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.dimensions.util.Options;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrException;

/**
 * A command that runs a command line on the server: subclasses build the line in _cmdStr
 */
public class RPCExecCmd extends AdmCmd {
  /** the command line to run */
  protected String _cmdStr = null;

  public RPCExecCmd() throws AttrException {
    super();
  }

  /**
   * Run _cmdStr through the session registered for this thread
   * @return the server's reply, "SUCCESS: " and its text
   * @exception AdmException the server's failure (DimBaseCmdException)
   */
  public Object execute() throws AdmException {
    if (Options.isLogRpc()) {
      Debug.println("RPC " + _cmdStr);
    }
    Map cmds = new HashMap();
    cmds.put("command", _cmdStr);
    return DimSystem.getSystem().getSessionBean().execute(cmds, (AuthPointInfo)getAttrValue("-CmdArguments.auth_point_info"));
  }
}
