package solsario.adm.framework;

import java.util.Hashtable;

import org.w3c.dom.Element;

/**
 * Representation of an AbstractCmdFactory class
 */
public abstract class AbstractCmdFactory extends AbstractService implements CmdFactory, CmdListener {

  /** Maps command aliases to the Cmd classes reported by the
   *  CmdSetManager.  These classes are the templates from which
   *  command objects are instantiated
   */
  private Hashtable _cmdClassFromAlias = new Hashtable();

  /**
   * Registers with the container's CmdSetManager, found by its interface name. Without one, this
   * factory learns of no commands.
   */
  public void onContained(ServiceContainer parent)
                throws ServiceException, Exception
  {
    CmdSetManager cmdSetManager =
      (CmdSetManager)parent.getService((cmdSetManagerClass==null?(cmdSetManagerClass = classForName("solsario.adm.framework.CmdSetManager")):cmdSetManagerClass).getName());

    if (cmdSetManager != null) {
      cmdSetManager.addCmdListener(this);
    }
  }

  /** get the factory category
    * @return the factory category
    */
  public abstract String getCategory();

  /**
   * get a new command object whose alias is known.
   * @param alias Alias of the command
   * @return A new Cmd, which is ready for user initialization, or null.
   */
  public Cmd getCmd(String alias) {
      if (_cmdClassFromAlias == null) { return null; }
      if (! _cmdClassFromAlias.containsKey(alias)) { return null; }

      Cmd cmd = null;
      try {
          // Each call builds a fresh instance through the public no-argument constructor. Any
          // failure is swallowed and yields null. The alias given here replaces the command's
          // default alias.
          cmd = (Cmd)((Class)_cmdClassFromAlias.get(alias)).newInstance();
          if (cmd != null) { cmd.setAlias(alias); }
      } catch (Exception e) { /* do nothing */ }

      return cmd;
  }

  /**
   * get a new command object whose alias is known,
   * except if the given oldCmd supports the CmdReusable interface,
   * in which case, this oldCmd is returned.
   * @param alias Alias of the command
   * @param oldCmd Cmd object to try to reuse
   * @return A Cmd, which is ready for user initialization.
   */
  public Cmd getCmd(String alias, Cmd oldCmd) {
    // A reusable command is handed back as it is, whatever alias was asked for.
    if(oldCmd != null && oldCmd instanceof CmdReusable)
	 { return oldCmd; }
    else 
      { return getCmd(alias); }
  }

  /**
   * This method is the callback for the CmdListener interface
   * load all cmd classes that are in the correct 'cat'
   * @param source The object that generated this event
   * @param cmdClass Class of the available command
   * @param element Element describing the command
   */
  public void cmdAvailable(Object source, Class cmdClass, Element element) {
    if (cmdClass == null || element == null) { return; }

    // Test to see if this is for us or not
    Element ancestor = DomUtils.getParentElement(element);

    // elements without a parent are ignored
    if (ancestor == null) {
      return;
    }

    // First make sure we're in the correct category
    // if the category is * then every 'cat' is accepted
    if (! getCategory().equals("*")) {
      // The category is matched against the 'cat' attribute of the parent element, not the command
      // element.
      if (! ancestor.getAttribute("cat").equals(getCategory())) { return; }
    }
    String alias = element.getAttribute("alias");
    // DOM returns an empty string for a missing attribute. A missing alias therefore falls back to
    // a throwaway instance's own alias. If that instantiation fails, the alias stays empty.
    if (alias == null || alias.length() < 1) {
      Cmd cmd = null;
      try {
        cmd = (Cmd)cmdClass.newInstance();
      } catch (Exception e) { /* do nothing */ }

      if (cmd != null) {
        alias = cmd.getAlias();
      }

      cmd = null;
    }

    // Only load the first one for each alias - NO OVERRIDE/OVERLOADING
    // if already loaded then keep using the first one
    if (_cmdClassFromAlias.containsKey(alias)) { return; }

    _cmdClassFromAlias.put(alias, cmdClass);
  }

  static Class cmdSetManagerClass;
  /**
   * Resolves a class by name, turning a missing class into a NoClassDefFoundError
   * @param className name of a Class
   * @return return a Class with className name
   */
  static Class classForName(String className) {
      try {
          return(Class.forName(className));
      } catch (ClassNotFoundException e) {
          throw(new NoClassDefFoundError(e.getMessage()));
      }
  }
}
