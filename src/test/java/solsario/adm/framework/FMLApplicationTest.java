/*
 * Builds an application from an FML file and checks what it produces. App, the root
 * FrameWorkService, receives each bean and the nested application through its callbacks.
 * getService then finds services by interface name, and a nested service also looks in its parent.
 * The file refers to two more files written to a temporary directory, so their paths are only
 * known at run time.
 */
package solsario.adm.framework;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

/** An FML application builds beans, nested applications and user command sets */
public class FMLApplicationTest {
  /** Root container of the test application; keeps what the application hands it */
  public static class App extends FrameWorkService {
    /**
     * Beans in the order the application built them, so index 1 is the StringBuffer.
     */
    public List beans = new Vector();
    public FrameWorkService nested;
    public void onProcessedBean(Element element, Object bean) throws ServiceException, Exception {
      beans.add(bean);
      super.onProcessedBean(element, bean);
    }
    /**
     * Keeps the nested application's service so the test can query it.
     */
    public void onProcessedFmlApplication(Element element, Object service) { nested = (FrameWorkService)service; }
  }

  @TempDir File dir;

  File write(String name, String text) throws Exception {
    File f = new File(dir, name);
    Files.write(f.toPath(), text.getBytes());
    return f;
  }

  @Test
  public void applicationBuildsBeansServicesAndCommands() throws Exception {
    File cmds = write("user.fml", "<fml cat='user'><cmd alias='User.Echo' class='solsario.adm.framework.FMLCmd'/></fml>");
    File nested = write("nested.fml", "<fml><bean class='solsario.adm.framework.CmdFactoryImpl'/></fml>");
    // The StringBuffer is built with "ab", gets "c" appended and is reversed, so it reads "cba".
    // fmlCommands loads user.fml, and fmlApplication builds nested.fml under this root.
    File app = write("app.fml", "<fml>"
      + "<bean class='solsario.adm.framework.CmdSetManagerImpl'/>"
      + "<bean class='java.lang.StringBuffer'><args><string>ab</string></args>"
      + "<callMethod name='append'><string>c</string></callMethod><callMethod name='reverse'/></bean>"
      + "<fmlCommands>" + cmds.getPath() + "</fmlCommands>"
      + "<fmlApplication>" + nested.getPath() + "</fmlApplication></fml>");

    App root = new App();
    // Setting the processor reads app.fml and builds everything in it before the assertions below.
    root.setFMLProcessor(new FMLApplication(app.getPath(), root));

    assertEquals("cba", root.beans.get(1).toString());
    assertTrue(root.getService(CmdSetManager.class.getName()) instanceof CmdSetManagerImpl);

    boolean found = false;
    // The user command set is expected in the static manager from getFwCmdSetManager; the test
    // compares its elements with FMLCmd.class.
    for (Iterator i = CmdSetManagerImpl.getFwCmdSetManager().iterator(); i.hasNext(); ) {
      found |= (i.next() == FMLCmd.class);
    }
    assertTrue(found, "user commands reach the current command set manager");

    assertNotNull(root.nested);
    assertTrue(root.nested.getService(CmdFactory.class.getName()) instanceof CmdFactoryImpl);
    // The nested service finds its parent's CmdSetManager, while the root does not see the nested
    // CmdFactoryImpl.
    assertNotNull(root.nested.getService(CmdSetManager.class.getName()), "parent's services are found");
    assertNull(root.getService(CmdFactory.class.getName()));
  }
}
