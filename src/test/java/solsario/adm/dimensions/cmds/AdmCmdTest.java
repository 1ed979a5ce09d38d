/*
 * Checks how AdmCmd.getCmd picks a command class from an alias and the object it acts on, using
 * the session opened under the name lookuptest. The chosen command carries the object as its
 * -CmdArguments.AdmObject argument. It falls back to a generic class or to the class registered
 * for a superclass, and unknown pairs are refused with DimBaseCmdException. With command logging
 * on, the expected command comes back wrapped in an AdmDebugCmd.
 */
package solsario.adm.dimensions.cmds;

import static org.junit.jupiter.api.Assertions.*;
import static solsario.adm.dimensions.session.TestSession.*;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solsario.adm.dimensions.cmds.deletable.DeleteLifecycleCmd;
import solsario.adm.dimensions.cmds.deletable.DeleteTypeCmd;
import solsario.adm.dimensions.cmds.withattrs.QueryAttrsCmd;
import solsario.adm.dimensions.cmds.withattrs.QueryAttrsItemCmd;
import solsario.adm.dimensions.cmds.withattrs.UpdateAttrsItemCmd;
import solsario.adm.dimensions.cmds.withattrs.UpdateAttrsLifecycleCmd;
import solsario.adm.dimensions.cmds.withattrs.UpdateAttrsTypeCmd;
import solsario.adm.dimensions.exception.DimBaseCmdException;
import solsario.adm.dimensions.objects.Item;
import solsario.adm.dimensions.objects.ItemFile;
import solsario.adm.dimensions.objects.LifeCycle;
import solsario.adm.dimensions.objects.Type;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.session.TestSession;
import solsario.adm.dimensions.system.DimSystem;
import solsario.adm.dimensions.util.Options;
import solsario.adm.framework.Cmd;

/** Commands found by alias and by the class of the object they act on */
public class AdmCmdTest {
  @BeforeAll
  static void open() throws Exception { TestSession.open("lookuptest"); }

  @AfterAll
  static void close() { DimSystem.getSystem().unregisterSession(); }

  @Test
  public void commandOfTheAliasForTheObjectsClass() throws Exception {
    AdmObject item = object("PAYROLL:HELLO.A-SRC;1", Item.class);
    AdmObject type = new Type("PAYROLL", "SRC", Item.class);
    // the type's uid, which updating commands check, as a query would give it
    type.setAttrValue("-AdmAttrNames.object_uid", new AdmUid(5, Type.class));
    AdmObject lifecycle = object("LC_SRC", LifeCycle.class);

    // The same alias gives a different class per object. ItemFile objects get the Item command,
    // and Type and LifeCycle objects share the generic QueryAttrsCmd, while for updating each of
    // the three kinds has its own class.
    Cmd cmd = AdmCmd.getCmd("WithAttrs.Query", item);
    assertEquals(QueryAttrsItemCmd.class, cmd.getClass());
    assertEquals("WithAttrs.Query", cmd.getAlias());
    assertSame(item, cmd.getAttrValue("-CmdArguments.AdmObject"));
    assertEquals(QueryAttrsCmd.class, AdmCmd.getCmd("WithAttrs.Query", type).getClass(), "no class of its own: the generic one");
    assertEquals(QueryAttrsCmd.class, AdmCmd.getCmd("WithAttrs.Query", lifecycle).getClass());
    assertEquals(QueryAttrsItemCmd.class, AdmCmd.getCmd("WithAttrs.Query", object("PAYROLL:HELLO.A-SRC;1", ItemFile.class)).getClass(), "a superclass's command");

    assertEquals(UpdateAttrsItemCmd.class, AdmCmd.getCmd("WithAttrs.Update", item).getClass());
    assertEquals(UpdateAttrsTypeCmd.class, AdmCmd.getCmd("WithAttrs.Update", type).getClass());
    assertEquals(UpdateAttrsLifecycleCmd.class, AdmCmd.getCmd("WithAttrs.Update", lifecycle).getClass());

    assertEquals(DeleteTypeCmd.class, AdmCmd.getCmd("Deletable.Delete", type).getClass());
    assertEquals(DeleteLifecycleCmd.class, AdmCmd.getCmd("Deletable.Delete", lifecycle).getClass());
    // Deletion has classes for types and lifecycles only. An item, and an alias with no
    // registration, are both refused at lookup, before anything is executed.
    assertThrows(DimBaseCmdException.class, () -> AdmCmd.getCmd("Deletable.Delete", item), "items are not deleted by command");
    assertThrows(DimBaseCmdException.class, () -> AdmCmd.getCmd("No.Such.Alias"));

    // setLogCmds is a static switch that every later lookup sees, so the finally block turns it
    // off again even when the assertion fails.
    Options.setLogCmds(true);
    try {
      Cmd logged = AdmCmd.getCmd("WithAttrs.Query", item);
      assertEquals(QueryAttrsItemCmd.class, ((AdmDebugCmd)logged).getNestedCmd().getClass());
    } finally {
      Options.setLogCmds(false);
    }
  }
}
