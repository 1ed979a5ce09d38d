package solsario.adm.framework;

import java.util.Arrays;

import solsario.adm.exception.AdmException;

/**
 * A command for the framework tests: echoes its name argument, which must be one of a valid set.
 */
public class EchoCmd extends AbstractCmd {
  public EchoCmd() {
    try {
      CmdArgDef name = new CmdArgDef("-CmdArguments.name", true, String.class);
      name.setValidSet(new java.util.Vector(Arrays.asList(new String[] {"world", "x"})));
      setAttrDef(name);
      setAttrDef(new CmdArgDef("-CmdArguments.count", false, Integer.valueOf(1), Integer.class));
    } catch (AttrException e) { throw new IllegalStateException(e); }
  }

  public Object execute() throws AdmException {
    validateAllAttrs();
    fireExecutionEvent(this, this);
    return getAttrValue("-CmdArguments.name") + "*" + getAttrValue("-CmdArguments.count");
  }
}
