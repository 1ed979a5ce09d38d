package solsario.adm.framework;

/**
 * Representation of an CmdFactoryImpl class
 */
public class CmdFactoryImpl extends AbstractCmdFactory  {
  /**
   * "*" accepts every category. Set the category before commands are announced, since classes are
   * filtered only at that moment.
   */
  private String _category = "*";
  public CmdFactoryImpl() { }

  static Class cmdFactoryClass;
  /**
   * The alias is the CmdFactory interface name, so the service is known by that name.
   */
  public String getAlias() { return (cmdFactoryClass==null?(cmdFactoryClass = classForName("solsario.adm.framework.CmdFactory")):cmdFactoryClass).getName(); }

  public void setCategory(String category) { _category = category; }
  public String getCategory() { return _category; }

  // Resolves a class by name, turning a missing class into a NoClassDefFoundError
  static Class classForName(String className) {
    try {
      return(Class.forName(className));
    } catch (ClassNotFoundException e) {
      throw(new NoClassDefFoundError(e.getMessage()));
    }
  }
}
