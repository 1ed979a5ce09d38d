package solsario.adm.dimensions.cmds;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUidObject;
import solsario.adm.dimensions.system.DimSystem;
import solsario.adm.dimensions.util.Encoding;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.CmdArgDef;

/**
 * A call of a server procedure named by the alias ("GetSymbol", "RPC GetRSNames"), with named
 * arguments of any name. The call goes to the server as the line "&lt;procedure&gt;
 * /&lt;NAME&gt;=&lt;value&gt;..." (objects by their uid); an alias starting with "RPC " gives the
 * server's reply as it is ("SUCCESS: " and the answer), any other gives the bare answer.
 */
public class RPCCmd extends AdmCmd {

  public RPCCmd() throws AttrException {
    super();
  }

  /** Any argument name is taken, defined at its first use */
  public void setAttrValue(String name, Object value) throws AttrException {
    if (name != null && getAttrDef(name) == null) {
      setAttrDef(new CmdArgDef(name, false));
    }
    super.setAttrValue(name, value);
  }

  public Object execute() throws AdmException {
    String alias = getAlias();
    boolean rpc = alias.startsWith("RPC ");
    StringBuffer line = new StringBuffer(rpc ? alias.substring(4) : alias);
    List names = getAllAttrValueNames();
    for (int i = 0; names != null && i < names.size(); i++) {
      String name = (String)names.get(i);
      Object value = getAttrValue(name);
      if (name.startsWith("-") || value == null) {
        continue;
      }
      if (value instanceof AdmUidObject) {
        value = Long.toString(((AdmUidObject)value).getUid());
      } else if (value instanceof AdmObject) {
        value = ((AdmObject)value).getAdmSpec().getSpec();
      }
      line.append(" /").append(name.toUpperCase()).append('=').append(Encoding.escapeDMCLI(value.toString()));
    }
    Map cmds = new HashMap();
    cmds.put("command", line.toString());
    String reply = (String)DimSystem.getSystem().getSessionBean().execute(cmds, null);
    return (rpc ? reply : reply.substring("SUCCESS: ".length()));
  }
}
