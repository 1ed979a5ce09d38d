package solsario.adm.framework;

/**
 * Hands out new commands by alias
 */
public interface CmdFactory extends Service {
  public Cmd getCmd(String alias);
  public Cmd getCmd(String alias, Cmd oldCmd);
  public String getCategory();
}
