package solsario.adm.framework;

/**
 * A user command file: its &lt;cmd&gt; elements are announced to the current CmdSetManagerImpl
 */
public class UserCommands extends FMLProcessorImpl {
  public UserCommands(String fileName) throws FMLException, Exception {
    super(fileName, CmdSetManagerImpl.getFwCmdSetManager());
  }
}
