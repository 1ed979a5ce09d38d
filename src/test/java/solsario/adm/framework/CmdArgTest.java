/*
 * Checks argument handling in AbstractCmd through EchoCmd. validateAllAttrs gathers every failing
 * argument into one AttrExceptionArray, and execute runs that validation first. fireExecutionEvent
 * combines the values its execution listeners return.
 */
package solsario.adm.framework;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Argument definitions, validation and execution listeners */
public class CmdArgTest {
  @Test
  public void validateAllAttrsCollectsEveryFailure() throws Exception {
    EchoCmd cmd = new EchoCmd();
    assertEquals(1, cmd.getRequiredCmdArgDefs().size());
    // Only the name is mandatory; it is unset, so execute fails in validation before building any
    // result.
    AttrExceptionArray e = assertThrows(AttrExceptionArray.class, () -> cmd.execute());
    assertTrue(((AttrException)e.getExceptions().get(0)).getMessage().startsWith("Mandatory value not specified"));

    // two failures at once: the mandatory name unset, the count defaulting to a wrong type
    cmd.setAttrDef(new CmdArgDef("-CmdArguments.count", false, "one", Integer.class));
    AttrExceptionArray all = assertThrows(AttrExceptionArray.class, () -> cmd.validateAllAttrs());
    assertEquals(2, all.getExceptions().size());
    // With false, validation stops at the first failure and throws a single AttrException instead
    // of the array.
    assertThrows(AttrException.class, () -> cmd.validateAllAttrs(false));

    cmd.setAttrValue("-CmdArguments.name", "x");
    cmd.setAttrValue("-CmdArguments.count", Integer.valueOf(2));
    cmd.validateAllAttrs();
    // An argument that has no definition reports false as its validation state.
    assertFalse(cmd.getAttrDefValidationState("-CmdArguments.unknown"));
    // execute returns name*count, so "x" and 2 give "x*2".
    assertEquals("x*2", cmd.execute());
  }

  @Test
  public void executionListenersCombineTheirStatus() throws Exception {
    EchoCmd cmd = new EchoCmd();
    // Three listeners answer 1, 1 and 2. Each is asked once, and here the 2 decides the combined
    // status.
    final int[] answers = {1, 1, 2};
    final int[] asked = {0};
    for (int i = 0; i < answers.length; i++) {
      final int answer = answers[i];
      // Each lambda captures its own answer; asked counts the calls across all of them.
      cmd.addCmdExecutionListener((source, c, data, status) -> { asked[0]++; return answer; });
    }
    assertEquals(2, cmd.fireExecutionEvent(this, cmd), "2 decides for all");
    assertEquals(3, asked[0]);

    EchoCmd other = new EchoCmd();
    other.addCmdExecutionListener((source, c, data, status) -> 1);
    other.addCmdExecutionListener((source, c, data, status) -> 0);
    // Listeners answering 1 and 0 disagree, which gives 0; a command with no listener also gives
    // 0.
    assertEquals(0, other.fireExecutionEvent(this, other), "disagreement gives 0");
    assertEquals(0, new EchoCmd().fireExecutionEvent(this, cmd), "no listener");
  }
}
