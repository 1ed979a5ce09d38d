package solsario.adm.dimensions.cmds;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import solsario.adm.dimensions.exception.DimBaseCmdException;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.system.DimSystem;
import solsario.adm.dimensions.system.SessionBean;
import solsario.adm.dimensions.util.Cache;
import solsario.adm.dimensions.util.Options;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.Cmd;
import solsario.adm.framework.CmdArgDef;
import solsario.adm.framework.CmdFactory;

/**
 * Base of the commands, and the way to them: a command is found by its alias and by the class
 * of the object it acts on. The command file registers a class for an alias alone (the generic
 * command), and for "alias/Class" and "alias/Class/ChildClass", with the simple names of the
 * object classes.
 */
public abstract class AdmCmd extends AdmHelperCmd {

  public AdmCmd() throws AttrException {
    super();
    // the password given for an authentication point of the server
    setAttrDef(new CmdArgDef("-CmdArguments.auth_point_info", false,
      (authPointInfoClass == null ? (authPointInfoClass = classForName("solsario.adm.dimensions.system.AuthPointInfo")) : authPointInfoClass)));
  }

  /**
   * @return a new command of the alias
   * @exception AdmException if no command has that alias
   */
  public static Cmd getCmd(String alias) throws AdmException {
    return getCmd(alias, null, null, null);
  }

  /**
   * @return a new command of the alias for the object's class (or a superclass), with the
   * object as its -CmdArguments.AdmObject
   */
  public static Cmd getCmd(String alias, AdmObject admObj) throws AdmException {
    return getCmd(alias, admObj, admObj.getClass(), null);
  }

  /**
   * @return a new command of the alias for objects of the class
   */
  public static Cmd getCmd(String alias, Class objClass) throws AdmException {
    return getCmd(alias, null, objClass, null);
  }

  /**
   * @return a new command of the alias for the object's class and the child class, with the
   * object as its -CmdArguments.AdmObject and the child class as -CmdArguments.SecAdmObjectClass
   */
  public static Cmd getCmd(String alias, AdmObject admObj, Class secClass) throws AdmException {
    return getCmd(alias, admObj, admObj.getClass(), secClass);
  }

  private static Cmd getCmd(String alias, AdmObject admObj, Class objClass, Class secClass) throws AdmException {
    CmdFactory factory = DimSystem.getSystem().getAdmCmdFactory();
    Cmd cmd = null;
    for (Class c = objClass; cmd == null && secClass != null && c != null; c = c.getSuperclass()) {
      cmd = factory.getCmd(alias + "/" + c.getSimpleName() + "/" + secClass.getSimpleName());
    }
    for (Class c = objClass; cmd == null && c != null; c = c.getSuperclass()) {
      cmd = factory.getCmd(alias + "/" + c.getSimpleName());
    }
    if (cmd == null) {
      cmd = factory.getCmd(alias);
    }
    if (cmd == null) {
      throw new DimBaseCmdException("No command is registered for " + alias);
    }
    cmd.setAlias(alias);
    if (admObj != null) {
      cmd.setAttrValue("-CmdArguments.AdmObject", admObj);
    }
    if (secClass != null) {
      cmd.setAttrValue("-CmdArguments.SecAdmObjectClass", secClass);
    }
    if (Options.isLogCmds() && ! Options.getLogCmdExclusions().contains(alias)
        && (Options.getLogCmdInclusions().isEmpty() || Options.getLogCmdInclusions().contains(alias))) {
      cmd = new AdmDebugCmd(cmd);
    }
    return cmd;
  }

  /**
   * @return the current, else the default, root object of exactly this class of the session
   * registered for this thread; null without a session
   */
  public static AdmObject getCurRootObj(Class objClass) {
    SessionBean session = DimSystem.getSystem().getSessionBean();
    return (session == null ? null : session.getCurRootObj(objClass));
  }

  /** @return the query cache of the session registered for this thread */
  public static Cache getCache() {
    return DimSystem.getSystem().getSessionBean().getCache();
  }

  /**
   * Put into the result's user data the base id of the object that the command made: from its
   * -CmdArguments.int_spec (and -CmdArguments.int_scope), else the id of its
   * -CmdArguments.AdmObject
   */
  public static void populateBaseIdFromAdmResult(Cmd cmd, AdmResult result, Class objClass) throws AdmException {
    String spec = (String)cmd.getAttrValue("-CmdArguments.int_spec");
    if (spec != null) {
      result.setUserData(newAdmBaseId(spec, objClass, (AdmBaseId)cmd.getAttrValue("-CmdArguments.int_scope")));
    } else if (cmd.getAttrValue("-CmdArguments.AdmObject") != null) {
      result.setUserData(((AdmObject)cmd.getAttrValue("-CmdArguments.AdmObject")).getAdmBaseId());
    }
  }

  /**
   * Moves attrName from the names asked to the set of attributes to update
   * @return the set, made when needed
   */
  protected Set updateAttrSet(Set attrSet, List attrNames, String attrName) {
    if (attrNames.remove(attrName)) {
      if (attrSet == null) {
        attrSet = new HashSet();
      }
      attrSet.add(attrName);
    }
    return attrSet;
  }

  /**
   * @return the object's value of the attribute if it is to be updated, else null
   */
  protected Object getAttrValue(AdmObject admObj, String attrName, Set attrSet) throws AdmException {
    if (attrSet == null || ! attrSet.contains(attrName)) {
      return null;
    }
    return admObj.getAttrValue(attrName);
  }

  /**
   * @return -CmdArguments.attributeNames as a list: a single name is a list of one
   */
  protected List getAttrNameList() throws AttrException {
    Object attrNames = getAttrValue("-CmdArguments.attributeNames");
    if (attrNames instanceof String) {
      List ret = new Vector();
      ret.add(attrNames);
      return ret;
    }
    return (List)attrNames;
  }

  static Class authPointInfoClass;
  // Resolves a class by name, turning a missing class into a NoClassDefFoundError
  static Class classForName(String className) {
    try {
      return(Class.forName(className));
    } catch (ClassNotFoundException e) {
      throw(new NoClassDefFoundError(e.getMessage()));
    }
  }
}
