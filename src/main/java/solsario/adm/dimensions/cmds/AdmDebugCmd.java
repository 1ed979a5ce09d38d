/*
 * Forwards each call to the wrapped command held in _cmd, adding debug log lines only in execute
 * and setAttrValue. execute logs the alias, the wrapped class and the names of the attributes set,
 * then the returned value or the AdmException. setAttrValue logs each name and value before
 * passing them on.
 */
package solsario.adm.dimensions.cmds;

import java.util.List;

import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.AttrExceptionArray;
import solsario.adm.framework.Cmd;
import solsario.adm.framework.CmdExecutionListener;

/**
 * Wraps a command to write its arguments, result and failure to the debug log; AdmCmd.getCmd
 * hands it out when Options.isLogCmds() is set for the command's alias.
 */
public class AdmDebugCmd implements Cmd {
  /**
   * The wrapped command; alias, attributes, validation state and listeners all live on it.
   */
  private Cmd _cmd;

  public AdmDebugCmd(Cmd cmd) { _cmd = cmd; }

  public Cmd getNestedCmd() { return _cmd; }

  /**
   * The first line lists attribute names only; values show up in the log through setAttrValue
   * calls made after wrapping.
   */
  public Object execute() throws AdmException {
    Debug.println("Cmd " + getAlias() + " (" + _cmd.getClass().getName() + ") " + _cmd.getAllAttrValueNames());
    try {
      Object result = _cmd.execute();
      Debug.println("Cmd " + getAlias() + " returned " + result);
      return result;
    } catch (AdmException e) {
      Debug.println("Cmd " + getAlias() + " failed: " + e);
      throw e;
    }
  }

  /**
   * AdmCmd.getCmd wraps after setting the alias, -CmdArguments.AdmObject and
   * -CmdArguments.SecAdmObjectClass. Those values are therefore not logged here; only later
   * assignments are.
   */
  public void setAttrValue(String name, Object value) throws AttrException {
    Debug.println("Cmd " + getAlias() + " " + name + "=" + value);
    _cmd.setAttrValue(name, value);
  }

  public void setAlias(String alias) { _cmd.setAlias(alias); }
  /**
   * The alias is read from the wrapped command, so every log line shows the alias set on it.
   */
  public String getAlias() { return _cmd.getAlias(); }
  public void cancel() { _cmd.cancel(); }
  public boolean canCancel() { return _cmd.canCancel(); }
  public void addCmdExecutionListener(CmdExecutionListener l) { _cmd.addCmdExecutionListener(l); }
  public void removeCmdExecutionListener(CmdExecutionListener l) { _cmd.removeCmdExecutionListener(l); }
  public Object getAttrValue(String name) throws AttrException { return _cmd.getAttrValue(name); }
  public void setAttrDef(AttrDef attrDef) throws AttrException { _cmd.setAttrDef(attrDef); }
  public void setAttrDef(String name, AttrDef attrDef) throws AttrException { _cmd.setAttrDef(name, attrDef); }
  public AttrDef getAttrDef(String name) throws AttrException { return _cmd.getAttrDef(name); }
  public List getAllAttrDefs() { return _cmd.getAllAttrDefs(); }
  public List getAllAttrValueNames() { return _cmd.getAllAttrValueNames(); }
  public void resetAttrs() { _cmd.resetAttrs(); }
  public void validateAllAttrs() throws AttrException, AttrExceptionArray { _cmd.validateAllAttrs(); }
  public void validateAllAttrs(boolean checkAll) throws AttrException, AttrExceptionArray { _cmd.validateAllAttrs(checkAll); }
  public void validateAttr(String name, AttrDef attrDef, Object value) throws AttrException { _cmd.validateAttr(name, attrDef, value); }
  public void validateCrossDependancies(String name, AttrDef attrDef, Object value) throws AttrException { _cmd.validateCrossDependancies(name, attrDef, value); }
  public void setAttrDefValidationState(String name, boolean state) { _cmd.setAttrDefValidationState(name, state); }
  public boolean getAttrDefValidationState(String name) { return _cmd.getAttrDefValidationState(name); }
}
