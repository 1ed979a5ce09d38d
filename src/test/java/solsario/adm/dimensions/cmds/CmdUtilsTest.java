/*
 * Pins down CmdUtils.compareVersions. Parts compare as numbers, so 9.1 comes before 10.1 although
 * text order would put it after. A missing part counts like 0, and null sorts before any version.
 */
package solsario.adm.dimensions.cmds;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The schema version checks of DeleteTypeCmd and DeleteValidCmRelCmd rest on compareVersions */
public class CmdUtilsTest {

  @Test
  public void versionsCompareNumericallyPartByPart() {
    assertEquals(0, CmdUtils.compareVersions("10.1", "10.1"));
    assertEquals(0, CmdUtils.compareVersions("10.1.0", "10.1"));
    assertTrue(CmdUtils.compareVersions("10.10", "10.1") > 0);
    assertTrue(CmdUtils.compareVersions("9.1", "10.1") < 0);
    assertTrue(CmdUtils.compareVersions("10.1.2", "10.1") > 0);
    assertTrue(CmdUtils.compareVersions(null, "10.1") < 0);
  }
}
