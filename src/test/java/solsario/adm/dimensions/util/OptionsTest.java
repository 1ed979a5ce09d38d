package solsario.adm.dimensions.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** Options reads Dimensions.properties from the classpath (src/test/resources) */
public class OptionsTest {
  @Test
  public void settingsComeFromThePropertiesFileOrTheirDefaults() {
    // ${...} expands a system property; "no" turns the product suffix off
    assertEquals("RULE_" + System.getProperty("java.specification.version"), Options.getDimensionsUploadRuleID(42));
    assertEquals(Arrays.asList("QueryAttrsCmd", "GetSymbolCmd"), Options.getLogCmdExclusions());
    assertEquals(30, Options.getCacheTimeout());
    // keys not in the file
    assertEquals(" ", Options.getOptimiserHint());
    assertFalse(Options.isLogRpc());
    assertEquals(0, Options.getLogCmdInclusions().size());
  }
}
