/*
 * Checks StringUtils.adjustValue, which trims a value and cuts it to a column width, and
 * StringUtils.replace, which replaces every occurrence of a substring.
 */
package solsario.adm.dimensions.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** StringUtils.adjustValue and replace */
public class StringUtilsTest {
  @Test
  public void adjustValueTrimsAndCutsToTheColumn() {
    assertNull(StringUtils.adjustValue(null, 3));
    // The two-argument form trims first, so "  ABCD " becomes "ABCD" and is then cut to 3. With
    // false the blanks are kept, so " ABCD" cuts to " AB".
    assertEquals("ABC", StringUtils.adjustValue("  ABCD ", 3));
    assertEquals("", StringUtils.adjustValue("   ", 25, true));
    assertEquals(" AB", StringUtils.adjustValue(" ABCD", 3, false));
    assertEquals("ab ", StringUtils.adjustValue("ab ", 240, false));
  }

  @Test
  public void replaceReplacesEveryOccurrence() {
    assertEquals("ID between :I1 and ID in (:I2)",
        StringUtils.replace(StringUtils.replace(":X1 between :I1 and :X1 in (:X3)", ":X1", "ID"), ":X3", ":I2"));
    assertEquals("aXaXa", StringUtils.replace("a.a.a", ".", "X"));
    // The inserted text is not searched again, so replacing "a" by "aa" stops after one step.
    assertEquals("aa", StringUtils.replace("a", "a", "aa"));
    assertEquals("none", StringUtils.replace("none", ":X1", "ID"));
  }
}
