package solsario.adm.dimensions.util;

import java.util.List;
import java.util.Vector;

/**
 * Escaping of values placed on a server command line, in SQL literals and in specs.
 * A command-line value that holds a blank or a character the command line gives a meaning to
 * is put in double quotes; a double quote or the escape character inside it gets the escape
 * character in front. The escape character is the server's (symbol PCMS_ESCAPE_CHAR), '@' by
 * default.
 */
public class Encoding {
  private static char escapeChar = '@';

  // Characters that end a value on the command line: qualifiers, lists and attribute values
  private static final String DMCLI_SPECIAL = "\"/,=()[]";
  // A spec also ends a component at ':' (see parseSpecList)
  private static final String SPEC_SPECIAL = DMCLI_SPECIAL + ":";

  private Encoding() {
  }

  public static void setDimensionsEscapeChar(char c) {
    escapeChar = c;
  }

  /**
   * A value as one argument of a command line, e.g. a b -> "a b", x"y -> "x@"y"; A1 stays A1.
   */
  public static String escapeDMCLI(String s) {
    return escape(s, DMCLI_SPECIAL);
  }

  /**
   * Reverses escapeDMCLI and escapeSpec: drops the enclosing quotes and the escape characters.
   */
  public static String unescapeDMCLI(String s) {
    if (s == null)
      return null;
    if (s.length() >= 2 && s.charAt(0) == '"' && s.charAt(s.length() - 1) == '"')
      s = s.substring(1, s.length() - 1);
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == escapeChar && i + 1 < s.length())
        c = s.charAt(++i);
      sb.append(c);
    }
    return sb.toString();
  }

  /**
   * A value inside a quoted SQL literal: each ' is doubled.
   */
  public static String escapeSQL(String s) {
    return s == null ? null : StringUtils.replace(s, "'", "''");
  }

  /**
   * A spec, or one component of a spec, as one argument of a command line or of a spec list:
   * as escapeDMCLI, and a value holding ':' is quoted too. PAYROLL:KEEP_ALL gives
   * "PAYROLL:KEEP_ALL".
   */
  public static String escapeSpec(String s) {
    return escape(s, SPEC_SPECIAL);
  }

  /**
   * Splits a spec into its components, the inverse of joining escapeSpec'd components with ':'.
   * Components end at ':' or at blanks outside double quotes; blanks next to ':' or at either
   * end are dropped, the escape character takes the next character as it is. For example
   * A:"B C":D -> [A, B C, D], A::B -> [A, "", B], "A B" -> [A B], A B -> [A, B].
   */
  public static List parseSpecList(String spec) {
    List ret = new Vector();
    StringBuffer comp = new StringBuffer();
    boolean inComp = false;   // a component has begun
    boolean blank = false;    // blanks seen after the component
    boolean colon = false;    // the last separator was ':'
    boolean quoted = false;
    for (int i = 0; i < spec.length(); i++) {
      char c = spec.charAt(i);
      if (quoted) {
        if (c == escapeChar && i + 1 < spec.length())
          comp.append(spec.charAt(++i));
        else if (c == '"')
          quoted = false;
        else
          comp.append(c);
        continue;
      }
      if (c == ':') {
        ret.add(comp.toString());
        comp.setLength(0);
        inComp = blank = false;
        colon = true;
        continue;
      }
      if (Character.isWhitespace(c)) {
        blank = inComp;
        continue;
      }
      if (blank) {
        ret.add(comp.toString());
        comp.setLength(0);
        blank = false;
      }
      inComp = true;
      colon = false;
      if (c == '"')
        quoted = true;
      else if (c == escapeChar && i + 1 < spec.length())
        comp.append(spec.charAt(++i));
      else
        comp.append(c);
    }
    if (inComp || colon)
      ret.add(comp.toString());
    return ret;
  }

  private static String escape(String s, String special) {
    if (s == null)
      return null;
    boolean quote = s.length() == 0;
    StringBuffer sb = new StringBuffer(s.length() + 2);
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (Character.isWhitespace(c) || special.indexOf(c) >= 0)
        quote = true;
      if (c == '"' || c == escapeChar)
        sb.append(escapeChar);
      sb.append(c);
    }
    return quote ? "\"" + sb + "\"" : sb.toString();
  }
}
