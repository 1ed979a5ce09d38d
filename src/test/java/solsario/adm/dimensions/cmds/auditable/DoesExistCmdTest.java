/*
 * Runs Auditable.DoesExist once with a numbered query and once with SQL text, both bound to the
 * same two inputs, against the one valid_set_values row written in open.
 */
package solsario.adm.dimensions.cmds.auditable;

import static org.junit.jupiter.api.Assertions.*;
import static solsario.adm.dimensions.session.TestSession.*;

import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.session.TestSession;
import solsario.adm.dimensions.system.DimSystem;
import solsario.adm.framework.Cmd;

/** Auditable.DoesExist with a message number and with SQL text */
public class DoesExistCmdTest {
  @BeforeAll
  static void open() throws Exception {
    TestSession.open("doesexisttest");
    // The row has vs_uid 7 and display_order 1, so only the inputs 7 and 1 find it.
    sql("INSERT INTO valid_set_values (vs_uid, display_order, col1) VALUES (:I1, :I2, :I3)", 7L, 1L, "x");
  }

  @AfterAll
  static void close() { DimSystem.getSystem().unregisterSession(); }

  static boolean exists(String argName, Object query, long vsUid) throws Exception {
    Cmd cmd = AdmCmd.getCmd("Auditable.DoesExist");
    cmd.setAttrValue(argName, query);
    // The list fills :I1 and :I2 in order: the given vs_uid, then a display_order of 1.
    cmd.setAttrValue("-CmdArguments.sqlInputs", Arrays.asList(new Object[] {Long.valueOf(vsUid), Long.valueOf(1)}));
    return ((Boolean)cmd.execute()).booleanValue();
  }

  @Test
  public void rowPresentAndAbsent() throws Exception {
    // Message number 1171 is expected to answer exactly like the SQL text below for these inputs.
    assertTrue(exists("-CmdArguments.sqlQueryNo", Integer.valueOf(1171), 7));
    assertFalse(exists("-CmdArguments.sqlQueryNo", Integer.valueOf(1171), 8));
    String sql = "SELECT 1 FROM valid_set_values WHERE vs_uid = :I1 AND display_order = :I2";
    assertTrue(exists("-CmdArguments.sqlQueryStr", sql, 7));
    assertFalse(exists("-CmdArguments.sqlQueryStr", sql, 8));
  }
}
