/*
 * Declares a command that takes its arguments as validated attributes, runs through execute, and
 * can report its progress to listeners.
 */
package solsario.adm.framework;

import solsario.adm.exception.AdmException;

/**
 * An executable command with typed, validated arguments
 */
public interface Cmd extends ValidatedAttrContainer {
  public void setAlias(String alias);
  public String getAlias();
  /**
   * FrameWorkMessaging keeps this returned object under the command's put name.
   */
  public Object execute() throws AdmException;
  public void cancel();
  public boolean canCancel();
  public void addCmdExecutionListener(CmdExecutionListener l);
  public void removeCmdExecutionListener(CmdExecutionListener l);
}
