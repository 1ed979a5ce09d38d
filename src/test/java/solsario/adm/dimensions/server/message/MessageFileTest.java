/*
 * Checks the wcm_sql message file two ways. First, every message number the code uses must be
 * present. Second, every message must prepare, without being run, against a fresh in-memory H2
 * database. For the prepare check, each :I<n> placeholder is rewritten as a JDBC "?", or replaced
 * by the text the callers paste there, so the statement parses as it will at run time. Failures
 * are gathered and asserted once, so one run lists them all.
 */
package solsario.adm.dimensions.server.message;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.serena.dmnet.DmClntConnectionSpec;
import com.serena.dmnet.LCNetClnt;

/**
 * The message file wcm_sql holds every message the code uses, and each message fits the stand-in
 * database: it prepares (without running) against a fresh one.
 */
public class MessageFileTest {

  /**
   * The message numbers of the code: the literals of new DBIO(n) and resetMessage(n), the numbers
   * set as -CmdArguments.sqlQueryNo and the MSG_NO_FOR_* constants of CreateTypeCmd, found with
   * perl -0777 -ne 'print "$1$2$3\n" while /(?:new\s+DBIO|resetMessage)\s*\(\s*(\d+)\s*\)|
   * sqlQueryNo"\s*,\s*(?:new\s+Integer\s*\(\s*)?(\d+)|MSG_NO_FOR_\w+\s*=\s*(\d+)/g' over
   * src/main/java (sort -un).
   */
  private static final int[] USED = {
    1003, 1009, 1012, 1024, 1027, 1028, 1032, 1033, 1039, 1040, 1042, 1043, 1044, 1045, 1046, 1049,
    1050, 1060, 1062, 1073, 1077, 1078, 1085, 1086, 1087, 1088, 1089, 1090, 1091, 1092, 1093, 1094,
    1095, 1100, 1101, 1102, 1108, 1113, 1118, 1119, 1120, 1121, 1122, 1123, 1124, 1125, 1126, 1127,
    1128, 1129, 1130, 1131, 1132, 1133, 1134, 1135, 1142, 1154, 1161, 1162, 1164, 1165, 1166, 1167,
    1168, 1169, 1170, 1171, 1198, 1207, 1208, 1217, 1218, 1225, 1226, 1227, 1228, 1229, 1233, 1237,
    1240, 1241, 1243, 1249, 1250, 1254, 1257, 1278, 1279, 1284, 1293, 1294, 1302, 1317, 1318, 1320,
    1326, 1327, 1328, 1329, 1330, 1331, 1361, 1364, 1365, 1366, 1367, 1373, 1374, 1375, 1376, 1387,
    1391, 1392, 1393, 1394, 1415, 1416, 1417, 1437, 1459, 1461, 1462, 1463, 1464, 1465, 1466, 1492,
    1494, 1495, 1497, 1498, 1499, 1500, 1501, 1537, 1540, 1553, 1554, 1558, 1559, 1560, 1561, 1562,
    1563, 1564, 1570, 1571, 1573, 1576, 1577, 1579, 1580, 1581, 1582, 1590, 1591, 1610, 1611, 1612,
    1613, 1615, 1622, 1623, 1627, 1628, 1632, 1633, 1634, 1635, 1658, 1659, 1660, 1661, 1662, 1663,
    1675, 1678, 1679, 1681, 1682, 1690, 1695, 1696, 1705, 19107, 19133, 19135, 19136, 19137, 19138,
    19139, 19140};

  /** What the callers bind with flag 5 (pasted as text), by "message:placeholder" */
  private static final String[][] RAW = {
    {"1165:2", "254"}, {"1165:3", "PUBLIC"},
    {"1167:3", "254"}, {"1167:4", "PUBLIC"},
    {"1577:4", "PUBLIC"}, {"1577:5", "'PUBLIC'"},
    {"1628:2", "254"},
    {"1540:9", "config_id ASC, repl_date DESC"},
    {"1553:2", "RX"}, {"1554:2", "RX"}};

  @Test
  public void everyMessageTheCodeUsesIsInTheFile() throws Exception {
    // Loads the file by resource name before each check.
    MessageFile.loadMsgFile("wcm_sql");
    List missing = new ArrayList();
    for (int i = 0; i < USED.length; i++) {
      // Collects every used number that is not a key of the loaded messages.
      if (!MessageFile.getMessages().containsKey(Integer.valueOf(USED[i]))) missing.add(Integer.valueOf(USED[i]));
    }
    assertEquals(new ArrayList(), missing, "messages missing from wcm_sql");
  }

  @Test
  public void everyMessagePreparesAgainstTheStandInDatabase() throws Exception {
    MessageFile.loadMsgFile("wcm_sql");
    // The client connection is opened on the same database name that the H2 URL below uses, and is
    // closed in the finally block.
    DmClntConnectionSpec spec = new DmClntConnectionSpec();
    spec.setRemoteAuthDBName("MessageFileTest");
    LCNetClnt clnt = new LCNetClnt(spec);
    // In H2 terms, MODE=Oracle accepts Oracle syntax, DB_CLOSE_DELAY=-1 keeps the in-memory
    // database until the JVM ends, and NON_KEYWORDS=VALUE lets VALUE be used as an identifier.
    Connection conn = DriverManager.getConnection(
        "jdbc:h2:mem:MessageFileTest;MODE=Oracle;DB_CLOSE_DELAY=-1;NON_KEYWORDS=VALUE", "sa", "");
    Map raw = new HashMap();
    for (int i = 0; i < RAW.length; i++) raw.put(RAW[i][0], RAW[i][1]);
    List failures = new ArrayList();
    try {
      for (Iterator it = MessageFile.getMessages().values().iterator(); it.hasNext();) {
        Message msg = (Message)it.next();
        try {
          // Only prepares the statement and closes it, so no rows are needed. An SQLException is
          // recorded with its message number, and the loop carries on.
          conn.prepareStatement(toJdbc(msg.getMsgNo(), msg.getMsgBody(), raw)).close();
        } catch (SQLException e) {
          failures.add(msg.getMsgNo() + ": " + e.getMessage());
        }
      }
    } finally {
      // Both connections are closed even when the loop fails.
      conn.close();
      clnt.close(false);
    }
    assertEquals(new ArrayList(), failures, "messages that do not fit the stand-in schema");
  }

  // The SQL with each :I<n> a JDBC parameter, or the text the caller pastes there
  private static String toJdbc(int msgNo, String sql, Map raw) {
    // Copies the SQL character by character. For example, "a = :I12 AND b = ':I1'" with no pasted
    // text becomes "a = ? AND b = ':I1'".
    StringBuffer sb = new StringBuffer();
    boolean quoted = false;
    for (int i = 0; i < sql.length(); i++) {
      char c = sql.charAt(i);
      // Each single quote flips the quoted state, so a placeholder inside a string literal is kept
      // as text.
      if (c == '\'') quoted = !quoted;
      // Only ':' followed by 'I' and a digit starts a placeholder. The bounds test stops the
      // look-ahead from reading past the end of the string.
      if (c != ':' || i + 2 >= sql.length() || sql.charAt(i + 1) != 'I' || !Character.isDigit(sql.charAt(i + 2))) {
        sb.append(c);
        continue;
      }
      int e = i + 2;
      while (e < sql.length() && Character.isDigit(sql.charAt(e))) e++;
      // The key is "message:placeholder", as in RAW. For message 1165, :I2 becomes 254 and :I3
      // becomes PUBLIC.
      String text = (String)raw.get(msgNo + ":" + sql.substring(i + 2, e));
      // Pasted text wins even inside quotes. Otherwise a quoted placeholder stays as written, and
      // an unquoted one becomes "?".
      sb.append(text != null ? text : quoted ? sql.substring(i, e) : "?");
      // Set to the last digit, because the loop's i++ moves past it.
      i = e - 1;
    }
    return sb.toString();
  }
}
