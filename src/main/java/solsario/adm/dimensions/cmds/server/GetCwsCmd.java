package solsario.adm.dimensions.cmds.server;

import com.serena.dmnet.ProjectContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.exception.DimConnectionException;
import solsario.adm.dimensions.objects.WorkSet;
import solsario.adm.dimensions.system.DimSystem;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.CmdArgDef;

/**
 * Returns the work set of the connection's project context as a list: its uid (Long), then the
 * WorkSet. With rel_is_default the caller takes it as the user's default project, without as the
 * current work set; the client library gives no other answer for either.
 */
public class GetCwsCmd extends AdmCmd {

  public GetCwsCmd() throws AttrException {
    setAlias("Server.GetCws");
    setAttrDef(new CmdArgDef("-AdmAttrNames.rel_is_default", false, Boolean.FALSE, Boolean.class));
  }

  public Object execute() throws AdmException {
    validateAllAttrs();
    // A context that names no project asks for the connection's own.
    ProjectContext outPC = null;
    try {
      outPC = DimSystem.getSystem().getSession().getConnection().rpcQueryProjectContext(new ProjectContext(), new ArrayList());
    } catch (IOException e) {
      throw new DimConnectionException(e);
    }
    WorkSet ws = (WorkSet)getObject(newAdmBaseId(outPC.getProjectProduct() + ":" + outPC.getProjectId(), WorkSet.class));
    List ret = new ArrayList(2);
    ret.add(new Long(ws.getUid()));
    ret.add(ws);
    return ret;
  }
}
