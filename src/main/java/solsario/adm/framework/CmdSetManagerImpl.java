package solsario.adm.framework;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * This class is an representation of the Singleton CmdSetManagerImpl
 * that keeps track of the current set of acceptable operations
 * (the set of known objects).
 */
public class CmdSetManagerImpl extends AbstractService implements CmdSetManager, FMLListener
{
  /**
   * singleton instance of this class
   */
  private static CmdSetManagerImpl _fwCmdSetManager = null;

  /**
   * Command classes keyed by the Element that declared them
   */
  private Hashtable _cmdClasses = new Hashtable();

  /** List of CmdListener that are registered with this class */
  private List _cmdListeners = new Vector();

  /** Establishes the singleton "current" instance of this class */
  private static void setFwCmdSetManager(CmdSetManagerImpl fwCmdSetManager) {
    _fwCmdSetManager = fwCmdSetManager;
  }

  /** Get the singleton "current" instance of this class
   * @return a singleton instance of this object
   */
  public static CmdSetManagerImpl getFwCmdSetManager() {
    return _fwCmdSetManager;
  }

  public String getAlias() { return (cmdSetManagerClass==null?(cmdSetManagerClass = classForName("solsario.adm.framework.CmdSetManager")):cmdSetManagerClass).getName(); }

  /** Create a basic version of this singleton.  The first instance
    * created becomes the singleton
    * @throws FMLException */
  public CmdSetManagerImpl()
    throws FMLException
  {
    // Only the first instance becomes the singleton. Later instances still work but are not
    // returned by getFwCmdSetManager.
    if (getFwCmdSetManager() == null) {
      // set the singleton to reference this object
      setFwCmdSetManager(this);
    }

  }

  /**
   * @return <code>Iterator</code> to the list of allowable operations
   */
  public Iterator iterator() {
    if (_cmdClasses == null) { return null; }

    Class command = null;
    ArrayList commands = new ArrayList();
    // One class declared by two elements appears twice. Order is unspecified.
    Enumeration enumCommands = _cmdClasses.elements();
    if (enumCommands != null) {
      while (enumCommands.hasMoreElements()) {
        command = (Class)enumCommands.nextElement();
        if (command != null) {
          commands.add(command);
        }
      }
    }
    return commands.iterator();
  }

  /**
   * Registers a <code>CmdListener</code> and immediately notifies it
   * of every command already known
   * @param l <code>CmdListener</code> to add to receive notification of
   *          cmdAvailable events
   */
  public void addCmdListener(CmdListener l) {
    if (_cmdListeners == null) { return; }
    // A new listener is first given every command already known, then later ones through
    // fireCmdAvailable. It may see one class under several elements.
    _cmdListeners.add(l);

    // need to loop through all cmdclasses and fire for each
    Element element = null;
    for (Enumeration e = _cmdClasses.keys(); e.hasMoreElements(); ) {
      element = (Element)e.nextElement();
      l.cmdAvailable(this, (Class)_cmdClasses.get(element), element);
    }

  }

  /**
   * Remove a registered CmdListener
   * @param l <code>CmdListener</code> to remove from our list
   *          of listeners created through the <code>addCmdListener()</code>
   */
  public void removeCmdListener(CmdListener l) {
    if (_cmdListeners == null) { return; }
    _cmdListeners.remove(l);
  }

  /**
   * Method used to add executable commands from other places.
   * Does nothing if there is no FML processor
   * @param fileName <code>String</code> name of FML file to load and add
   */
  public void addCommands(String fileName) throws FMLException, Exception {
    // Without an FML processor, the call returns quietly and loads nothing.
    if (getFMLProcessor() == null) { return; }
    getFMLProcessor().loadFML(fileName);
  }

  /**
   * Method used to add executable commands from other places.
   * Does nothing if there is no FML processor
   * @param in The <code>InputStream</code> which points to FML data that
   * should be added
   */
  public void addCommands(InputStream in) throws FMLException, Exception {
      if (getFMLProcessor() == null) { return; }

      getFMLProcessor().loadFML(in);
  }

  /** Call back from the FMLListener interface methods.  This
    * will handle processed command objects, which are the real
    * objects that are available within the system.
    * @param element Element that represents the command tag
    * @param object Class that represents a Command object
    */
  public void onProcessedCmd(Element element, Object object) {
    // keep track of what we have and
    _cmdClasses.put(element, object);

    // The element is stored before listeners are told. The object must be a Class; anything else
    // is stored and then fails the cast here.
    fireCmdAvailable((Class)object, element);
  }

  /**
   * Fires an event to all register CmdListener objects for
   * the particular cmd classes.
   */
  protected void fireCmdAvailable(Class cmdClass, Element element) {
      // Listeners are notified in registration order, and one that throws stops the rest.
      Object[] listeners = _cmdListeners.toArray();
      for (int i = 0; i < listeners.length; i++) {
        ((CmdListener)listeners[i]).cmdAvailable(this, cmdClass, element);
      }
  }

  static Class cmdSetManagerClass;
  /**
   * Resolves a class by name, turning a missing class into a NoClassDefFoundError
   * @param className name of a Class
   * @return    return a Class with className name
   */
  static Class classForName(String className) {
      try {
          return(Class.forName(className));
      } catch (ClassNotFoundException e) {
          throw(new NoClassDefFoundError(e.getMessage()));
      }
  }

}
