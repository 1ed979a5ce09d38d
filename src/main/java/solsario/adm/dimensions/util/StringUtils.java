package solsario.adm.dimensions.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * String helpers.
 */
public class StringUtils {
  private StringUtils() {
  }

  /**
   * A value fitted to a column: trimmed, then cut to maxLength characters. null stays null.
   */
  public static String adjustValue(String value, int maxLength) {
    return adjustValue(value, maxLength, true);
  }

  /**
   * A value fitted to a column of maxLength characters, trimmed first when trim is set (a
   * blank value becomes ""). null stays null.
   */
  public static String adjustValue(String value, int maxLength, boolean trim) {
    if (value == null)
      return null;
    if (trim)
      value = value.trim();
    if (value.length() > maxLength)
      value = value.substring(0, maxLength);
    return value;
  }

  /**
   * Whether s holds any of the characters in chars.
   */
  public static boolean containsSpecialChars(String s, String chars) {
    for (int i = 0; i < s.length(); i++) {
      if (chars.indexOf(s.charAt(i)) >= 0)
        return true;
    }
    return false;
  }

  /**
   * @return a UTF-8 writer on os, or null if the encoding is not supported
   */
  public static Writer createUTF8EncodingWriter(OutputStream os) {
    try {
      return new OutputStreamWriter(os, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      return null;
    }
  }

  /**
   * @return a UTF-8 reader on is, or null if the encoding is not supported
   */
  public static Reader createUTF8EncodingReader(InputStream is) {
    try {
      return new InputStreamReader(is, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      return null;
    }
  }

  /**
   * The words of a comma or blank separated list; null gives an empty list.
   */
  public static List getAsList(String s) {
    List ret = new Vector();
    if (s != null) {
      StringTokenizer st = new StringTokenizer(s, ", \t");
      while (st.hasMoreTokens())
        ret.add(st.nextToken());
    }
    return ret;
  }

  /**
   * s with every occurrence of from replaced by to.
   */
  public static String replace(String s, String from, String to) {
    StringBuffer sb = new StringBuffer();
    int start = 0;
    int at;
    while ((at = s.indexOf(from, start)) >= 0) {
      sb.append(s, start, at).append(to);
      start = at + from.length();
    }
    return sb.append(s.substring(start)).toString();
  }

  /**
   * s with each ${name} replaced by the system property name; a reference to a property that
   * is not set stays as it is.
   */
  public static String replaceSystemProperties(String s) {
    StringBuffer sb = new StringBuffer();
    int start = 0;
    int at;
    while ((at = s.indexOf("${", start)) >= 0) {
      int end = s.indexOf('}', at + 2);
      if (end < 0)
        break;
      String value = System.getProperty(s.substring(at + 2, end));
      sb.append(s, start, at).append(value != null ? value : s.substring(at, end + 1));
      start = end + 1;
    }
    return sb.append(s.substring(start)).toString();
  }
}
