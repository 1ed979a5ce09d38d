/*
 * Runs commands against the session opened under rpctest and checks both the reply that execute
 * returns and, through lastCmdLine, the text that was sent.
 */
package solsario.adm.dimensions.cmds;

import static org.junit.jupiter.api.Assertions.*;
import static solsario.adm.dimensions.session.TestSession.*;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solsario.adm.dimensions.cmds.actionable.SuspendCmd;
import solsario.adm.dimensions.exception.DimBaseCmdException;
import solsario.adm.dimensions.objects.Item;
import solsario.adm.dimensions.session.TestSession;
import solsario.adm.dimensions.system.DimSystem;

/** Command lines reach the server through BaseSession.execute */
public class RPCExecCmdTest {
  @BeforeAll
  static void open() throws Exception { TestSession.open("rpctest"); }

  @AfterAll
  static void close() { DimSystem.getSystem().unregisterSession(); }

  @Test
  public void commandLineReachesTheServer() throws Exception {
    SuspendCmd cmd = new SuspendCmd();
    cmd.setAttrValue("-CmdArguments.AdmObject", new Item("PAYROLL", "HELLO C", "A", "SRC", "1"));
    // The Item arguments build the spec PAYROLL:HELLO C.A-SRC;1, which appears quoted after SI on
    // the command line; the reply text comes back as the result.
    assertEquals("SUCCESS: SI \"PAYROLL:HELLO C.A-SRC;1\"", cmd.execute());
    assertEquals("SI \"PAYROLL:HELLO C.A-SRC;1\"", lastCmdLine());
  }

  @Test
  public void failingReplyRaisesTheProjectsException() throws Exception {
    // With no command set, the reply starts with ERROR, and execute turns it into a
    // DimBaseCmdException whose message is the reply text.
    DimBaseCmdException e = assertThrows(DimBaseCmdException.class, () -> new RPCExecCmd().execute());
    assertEquals("ERROR: No command given", e.getMessage());
  }
}
