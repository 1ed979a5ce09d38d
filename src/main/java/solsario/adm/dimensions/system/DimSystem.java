package solsario.adm.dimensions.system;

import java.io.InputStream;

import solsario.adm.dimensions.util.Debug;
import solsario.adm.framework.CmdFactory;
import solsario.adm.framework.CmdFactoryImpl;
import solsario.adm.framework.CmdSetManagerImpl;
import solsario.adm.framework.FMLApplication;
import solsario.adm.session.Session;

/**
 * The system: the session registered for each thread, and the factory of the commands
 * declared in the command file AdmCommands.fml of this package.
 */
public class DimSystem {
  private static DimSystem c_system = new DimSystem();

  /** the session of each thread */
  private ThreadLocal _session = new ThreadLocal();

  private CmdFactory _admCmdFactory = null;

  public static DimSystem getSystem() { return c_system; }

  /** Make the session the current one of this thread */
  public void registerSession(SessionBean session) { _session.set(session); }
  public void unregisterSession() { _session.remove(); }

  /** @return the current session of this thread, or null */
  public Session getSession() { return (Session)_session.get(); }
  public SessionBean getSessionBean() { return (SessionBean)_session.get(); }

  /**
   * @return the factory of the commands, whose command file is read on the first call
   */
  public synchronized CmdFactory getAdmCmdFactory() {
    if (_admCmdFactory == null) {
      CmdFactoryImpl factory = new CmdFactoryImpl();
      factory.setCategory("dimensions");
      try {
        CmdSetManagerImpl cmdSetManager = new CmdSetManagerImpl();
        cmdSetManager.setFMLProcessor(new FMLApplication(cmdSetManager));
        cmdSetManager.addCmdListener(factory);
        InputStream in = DimSystem.class.getResourceAsStream("AdmCommands.fml");
        try {
          cmdSetManager.addCommands(in);
        } finally {
          in.close();
        }
      } catch (Exception e) {
        Debug.println("Failed to read the command file AdmCommands.fml");
        Debug.println(e);
      }
      _admCmdFactory = factory;
    }
    return _admCmdFactory;
  }
}
