package solsario.adm.framework;

import java.io.InputStream;
import java.util.Iterator;

/**
 * Keeps the set of known commands, read from FML command files
 */
public interface CmdSetManager extends Service {
  public void addCmdListener(CmdListener l);
  public void removeCmdListener(CmdListener l);
  public Iterator iterator();
  public void addCommands(String fileName) throws FMLException, Exception;
  public void addCommands(InputStream in) throws FMLException, Exception;
}
