/*
 * Loads two command files into a CmdSetManagerImpl whose listener is a CmdFactoryImpl set to one
 * category, then asks the factory for commands by alias. The factory is expected to hand out a new
 * command on each call and keep the first class given for an alias. It drops commands from a file
 * of another category unless its category is '*'.
 */
package solsario.adm.framework;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

/** A command file loaded by CmdSetManagerImpl, commands handed out by CmdFactoryImpl */
public class CmdSetTest {
  /**
   * Test.Echo appears twice so the test can check which class wins; the third entry has no alias.
   */
  static final String FML =
      "<fml cat='dimensions'>"
    + "<cmd alias='Test.Echo' class='solsario.adm.framework.EchoCmd'/>"
    + "<cmd alias='Test.Echo' class='solsario.adm.framework.FMLCmd'/>"
    + "<cmd class='solsario.adm.framework.EchoCmd'/></fml>";
  static final String OTHER =
      "<fml cat='other'><cmd alias='Test.Other' class='solsario.adm.framework.EchoCmd'/></fml>";

  static CmdFactoryImpl loadFactory(String category) throws Exception {
    CmdSetManagerImpl mgr = new CmdSetManagerImpl();
    mgr.setFMLProcessor(new FMLApplication(mgr));
    CmdFactoryImpl factory = new CmdFactoryImpl();
    factory.setCategory(category);
    // The factory is added as a listener before the files are read, so it hears of each command
    // they add.
    mgr.addCmdListener(factory);
    mgr.addCommands(new ByteArrayInputStream(FML.getBytes()));
    mgr.addCommands(new ByteArrayInputStream(OTHER.getBytes()));
    return factory;
  }

  @Test
  public void commandFromCommandFile() throws Exception {
    CmdFactoryImpl factory = loadFactory("dimensions");

    Cmd cmd = factory.getCmd("Test.Echo");
    assertTrue(cmd instanceof EchoCmd, "first class per alias wins");
    assertEquals("Test.Echo", cmd.getAlias());
    assertNotSame(cmd, factory.getCmd("Test.Echo"));
    cmd.setAttrValue("-CmdArguments.name", "world");
    assertEquals("world*1", cmd.execute());

    // The name argument's type and its valid set are both checked when it is set, so an Integer
    // and a value outside {world, x} are refused.
    assertThrows(AttrException.class, () -> cmd.setAttrValue("-CmdArguments.name", Integer.valueOf(3)));
    assertThrows(AttrException.class, () -> cmd.setAttrValue("-CmdArguments.name", "moon"));

    assertNotNull(factory.getCmd(EchoCmd.class.getName()), "no alias: the command's own alias");
    assertNull(factory.getCmd("Test.Other"), "another category is filtered out");
    assertNull(factory.getCmd("Test.Unknown"));
    // With category '*' the factory keeps commands of every category.
    assertNotNull(loadFactory("*").getCmd("Test.Other"));
  }
}
