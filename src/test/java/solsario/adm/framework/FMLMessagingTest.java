/*
 * Runs commands through FMLMessaging the way a request would. FMLCmd objects name a command alias
 * and a result name, and serializeCommands writes them as FML. The FMLMessaging constructor hands
 * them to FrameWorkMessaging, which gets each command from the root's services, runs it and stores
 * its result under the given name. serializeResults then writes those results back as FML.
 */
package solsario.adm.framework;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Commands serialized to FML, run by FrameWorkMessaging, results documented as FML */
public class FMLMessagingTest {
  @Test
  public void commandsRunThroughMessagingAndResultsAreDocumented() throws Exception {
    FrameWorkService root = new FrameWorkService();
    CmdSetManagerImpl mgr = new CmdSetManagerImpl();
    mgr.setFMLProcessor(new FMLApplication(mgr));
    root.addService(mgr);
    root.addService(new CmdFactoryImpl());
    // Uses the same command file as CmdSetTest, so Test.Echo maps to EchoCmd.
    mgr.addCommands(new java.io.ByteArrayInputStream(CmdSetTest.FML.getBytes()));

    FMLCmd first = new FMLCmd("Test.Echo", "r1");
    first.setAttrValue("-CmdArguments.name", "world");
    first.setAttrValue("-CmdArguments.count", Integer.valueOf(3));
    FMLCmd second = new FMLCmd("Test.Echo", "r2");
    second.setAttrValue("-CmdArguments.name", "x");
    // second still stores its result in r2, but its hideResults element keeps it out of
    // $orderedResults.
    second.setAttrValue("hide", new FMLElement("hideResults", Boolean.TRUE));

    ByteArrayOutputStream request = new ByteArrayOutputStream();
    FMLMessaging writer = new FMLMessaging();
    writer.serializeCommands(Arrays.asList(new Object[] {first, second}), request);
    String xml = request.toString();
    assertTrue(xml.contains("<cmd alias=\"Test.Echo\" put=\"r1\">"), xml);
    assertTrue(xml.contains("<integer name=\"-CmdArguments.count\">3</integer>"), xml);

    FrameWorkMessaging fwm = new FrameWorkMessaging(root);
    // The constructor runs the commands at once, so their results can be read from fwm on the next
    // lines.
    FMLMessaging messaging = new FMLMessaging(Arrays.asList(new Object[] {first, second}), Arrays.asList(new Object[] {fwm}));
    // r1 ran with count 3, while r2 kept the default count 1.
    assertEquals("world*3", fwm.getAttrValue("r1"));
    assertEquals("x*1", fwm.getAttrValue("r2"));
    assertEquals(1, ((List)fwm.getAttrValue("$orderedResults")).size(), "hidden results are not listed");

    ByteArrayOutputStream results = new ByteArrayOutputStream();
    messaging.serializeResults(results);
    assertTrue(results.toString().contains("<result cat=\"cmd\" name=\"r1\"><string>world*3</string></result>"), results.toString());
  }

  @Test
  public void anUnknownCommandIsReported() throws Exception {
    FrameWorkService root = new FrameWorkService();
    root.addService(new CmdFactoryImpl());
    List messaging = Arrays.asList(new Object[] {new FrameWorkMessaging(root)});
    List cmds = Arrays.asList(new Object[] {new FMLCmd("No.Such", "r")});
    // An alias that no factory knows makes the constructor throw, with the alias in the message.
    Exception e = assertThrows(Exception.class, () -> new FMLMessaging(cmds, messaging));
    assertEquals("Unknown command No.Such", e.getMessage());
  }
}
