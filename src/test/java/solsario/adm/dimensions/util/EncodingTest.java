/*
 * Checks Encoding's escaping against worked values: escapeDMCLI and unescapeDMCLI for command
 * lines, escapeSQL for SQL literals, and escapeSpec with parseSpecList for specs. Each reader is
 * expected to undo its matching escape.
 */
package solsario.adm.dimensions.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Escaping for command lines, SQL literals and specs */
public class EncodingTest {
  @Test
  public void commandLineValuesAreQuotedWhenNeededAndUnescapeBack() {
    // A spec made of letters, digits, ':', '.', '-' and ';' stays bare. A blank, a '/' or an empty
    // value gets quoted, as the next three lines expect.
    assertEquals("P:X.A-SRC;1", Encoding.escapeDMCLI("P:X.A-SRC;1"));
    assertEquals("\"a b\"", Encoding.escapeDMCLI("a b"));
    assertEquals("\"/tmp/x\"", Encoding.escapeDMCLI("/tmp/x"));
    assertEquals("\"\"", Encoding.escapeDMCLI(""));
    // Inside quotes each '"' is preceded by the escape character '@', and a bare '@' is doubled,
    // so "a@b" becomes "a@@b".
    assertEquals("\"say @\"hi@\"\"", Encoding.escapeDMCLI("say \"hi\""));
    assertEquals("a@@b", Encoding.escapeDMCLI("a@b"));
    // unescapeDMCLI must undo both escapeDMCLI and escapeSpec, the empty value included.
    for (String s : new String[] {"say \"hi\"", "a@b", "x y", "A:B", ""}) {
      assertEquals(s, Encoding.unescapeDMCLI(Encoding.escapeDMCLI(s)));
      assertEquals(s, Encoding.unescapeDMCLI(Encoding.escapeSpec(s)));
    }
    // The escape character is shared static state, so the finally block puts '@' back for the
    // other tests. With '\' as the escape, a '@' is no longer doubled.
    Encoding.setDimensionsEscapeChar('\\');
    try {
      assertEquals("\"x\\\"y\"", Encoding.escapeDMCLI("x\"y"));
      assertEquals("a@b", Encoding.escapeDMCLI("a@b"));
    } finally {
      Encoding.setDimensionsEscapeChar('@');
    }
  }

  @Test
  public void sqlLiteralsDoubleTheQuote() {
    assertEquals("O''Brien''s", Encoding.escapeSQL("O'Brien's"));
    assertEquals("plain", Encoding.escapeSQL("plain"));
  }

  @Test
  public void specListsSplitWhatEscapeSpecJoins() {
    assertEquals("PAYROLL", Encoding.escapeSpec("PAYROLL"));
    // Unlike escapeDMCLI, escapeSpec quotes a value holding ':', since ':' separates spec
    // components.
    assertEquals("\"PAYROLL:KEEP_ALL\"", Encoding.escapeSpec("PAYROLL:KEEP_ALL"));
    List parts = Arrays.asList("USER1", "A B", "", "x:y", "q\"r", "e@", "(1,2)");
    StringBuffer spec = new StringBuffer();
    // Joins the parts with ':' as a spec is written. parseSpecList must return the same seven
    // parts, the empty one included.
    for (int i = 0; i < parts.size(); i++)
      spec.append(i > 0 ? ":" : "").append(Encoding.escapeSpec((String) parts.get(i)));
    assertEquals(parts, Encoding.parseSpecList(spec.toString()));
    // blanks separate components unless quoted; blanks around ':' and at the ends are dropped
    assertEquals(Arrays.asList("A", "B", "C"), Encoding.parseSpecList(" A B : C "));
    // Two colons in a row give an empty component, while an empty string gives no component at
    // all.
    assertEquals(Arrays.asList("A", "", "B"), Encoding.parseSpecList("A::B"));
    assertEquals(Arrays.asList("A B"), Encoding.parseSpecList("\"A B\""));
    assertEquals(Arrays.asList(), Encoding.parseSpecList(""));
  }
}
