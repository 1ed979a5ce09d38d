/*
 * Stand-in for the server's client library, written from the project's callers
 * in src/ (session/BaseSession, server/dbio/DBIOThruRPC and DBIOViaSQ,
 * server/query/ClientSuperQuery and RetrievedSQ, cmds/withattrs/QueryAttrsWorkSetCmd,
 * cmds/withbody/UploadCmd and DownloadCmd), not from the maker's library.
 */
package com.serena.dmnet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A connection to the server, here an in-process one. The database work goes to an
 * in-memory H2 database in Oracle mode, one per database name of the connection spec,
 * kept for the life of the JVM and created from the schema file schema.sql beside this
 * class. Command lines are not run: they are recorded (getCmdLines) and answered with
 * success; of the server's procedures, GetSymbol answers from symbols.properties and the role
 * section calls find none; SuperQuery requests are turned into SQL by SuperQueryStandIn. No
 * licence is granted.
 */
public class LCNetClnt {

  // Databases created in this JVM
  private static Set created = new HashSet();

  // A file named by a command line that the client reads back afterwards
  private static final Pattern FILE_ARG =
      Pattern.compile("(?:/LOGFILE|USER_FILENAME)\\s*=\\s*(\"(?:@.|[^\"@])*\"|[^\\s,)/]+)");

  // The XML file list of an upload or download, whose files an /XML log reports
  private static final Pattern FILE_LIST =
      Pattern.compile("/USER_FILELIST\\s*=\\s*(\"(?:@.|[^\"@])*\"|[^\\s,)/]+)");

  // The server's symbols (symbols.properties beside this class)
  private static final Properties SYMBOLS = new Properties();
  static {
    try {
      InputStream in = LCNetClnt.class.getResourceAsStream("symbols.properties");
      SYMBOLS.load(in);
      in.close();
    } catch (IOException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  private Connection conn;
  // The user of the connection spec
  String user;
  private MSGErrHandler errh = new MSGErrHandler();
  private List cmdLines = new Vector();

  public LCNetClnt(DmClntConnectionSpec spec) throws IOException {
    String db = spec.remoteAuthDBName;
    user = spec.remoteAuthUser;
    try {
      conn = DriverManager.getConnection("jdbc:h2:mem:" + db + ";MODE=Oracle;DB_CLOSE_DELAY=-1;NON_KEYWORDS=VALUE", "sa", "");
      conn.setAutoCommit(false);
      synchronized (created) {
        if (!created.contains(db)) {
          Statement st = conn.createStatement();
          st.execute("RUNSCRIPT FROM 'classpath:com/serena/dmnet/schema.sql'");
          st.close();
          conn.commit();
          created.add(db);
        }
      }
    } catch (SQLException e) {
      throw new IOException("Cannot connect to database " + db + ": " + e.getMessage(), e);
    }
  }

  public static LCNetClnt newConnection(DmClntConnectionSpec spec) throws IOException {
    return new LCNetClnt(spec);
  }

  public boolean connectedToDimensions() {
    return conn != null;
  }

  public MSGErrHandler getErrorHandler() {
    return errh;
  }

  /**
   * The stand-in grants no licence: always 0.
   */
  public int getLicenseType() {
    return 0;
  }

  public void close(boolean expireOnServer) {
    try {
      if (conn != null) conn.close();
    } catch (SQLException e) {
    }
    conn = null;
  }

  /**
   * The stand-in serves every client OS alike.
   */
  public void setClientOS(int os) {
  }

  public String getCharEncoding() {
    return "UTF-8";
  }

  /**
   * The server's OS: 6, the default OS id of the client.
   */
  public int rpcPcmsGetOSType(Object arg) {
    return 6;
  }

  /**
   * Records the command line and answers success carrying it; a blank line fails. A file that the line names
   * for the client to read back (/LOGFILE, USER_FILENAME; not the file a UI line sends) is written, if it
   * does not exist yet: for /XML logs a log element, with a file-action per file of the /USER_FILELIST holding
   * that file's elements; else an empty file.
   */
  public RemoteCmdRet rpcPcmsRemoteCmd(String cmd, AuthData auth) throws IOException {
    cmdLines.add(cmd);
    if (cmd == null || cmd.trim().length() == 0) {
      errh.message = "No command given";
      return new RemoteCmdRet(null, 0);
    }
    errh.message = "";
    // Calls of server procedures: a symbol from the server's settings; no role sections
    if (cmd.startsWith("GetSymbol ")) {
      Matcher symbol = Pattern.compile("/SYMBOL=(\\S+)").matcher(cmd);
      String value = (symbol.find() ? SYMBOLS.getProperty(symbol.group(1)) : null);
      if (value == null) errh.message = "Unknown symbol";
      return new RemoteCmdRet(value, 0);
    }
    if (cmd.startsWith("GetRSAttrs ") || cmd.startsWith("GetRSNames ")) {
      return new RemoteCmdRet("", 0);
    }
    Matcher m = FILE_ARG.matcher(cmd);
    // a UI line sends its file: nothing is written for it
    while (!cmd.startsWith("UI ") && m.find()) {
      File file = new File(unescape(m.group(1)));
      if (file.exists()) continue;
      if (m.group().startsWith("/LOGFILE") && cmd.indexOf("/XML") >= 0) {
        Matcher list = FILE_LIST.matcher(cmd);
        writeLog(file, list.find() ? unescape(list.group(1)) : null);
        continue;
      }
      new FileOutputStream(file).close();
    }
    errh.message = "";
    return new RemoteCmdRet(cmd, 0);
  }

  /**
   * The command lines given to rpcPcmsRemoteCmd on this connection, in order.
   */
  public List getCmdLines() {
    return cmdLines;
  }

  // An /XML log: each file element of the file list (if any) as a file-action
  private static void writeLog(File log, String fileList) throws IOException {
    try {
      DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
      Document doc = builder.newDocument();
      Element root = doc.createElement("log");
      doc.appendChild(root);
      NodeList files = (fileList == null ? null : builder.parse(new File(fileList)).getElementsByTagName("file"));
      for (int i = 0; files != null && i < files.getLength(); i++)
        root.appendChild(doc.renameNode(doc.importNode(files.item(i), true), null, "file-action"));
      TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(log));
    } catch (Exception e) {
      throw new IOException("Cannot write the log " + log + ": " + e.getMessage(), e);
    }
  }

  // A command-line value: enclosing quotes dropped, '@' escapes the next character
  private static String unescape(String s) {
    if (!s.startsWith("\"")) return s;
    StringBuffer sb = new StringBuffer();
    for (int i = 1; i < s.length() - 1; i++) {
      char c = s.charAt(i);
      if (c == '@') c = s.charAt(++i);
      sb.append(c);
    }
    return sb.toString();
  }

  /**
   * The context asked for comes back as it is; one that names no project gets the connection's
   * current project, which is the global project of a fresh database.
   */
  public ProjectContext rpcQueryProjectContext(ProjectContext in, List rootProjects) throws IOException {
    if (in.getProjectId() == null) {
      in.setProjectProduct("$GENERIC");
      in.setProjectId("$GLOBAL");
    }
    return in;
  }

  /**
   * The stand-in knows no default requests: "".
   */
  public String rpcPcmsGetWsDefChdoc(String worksetSpec) throws IOException {
    return "";
  }

  /**
   * "5": the SQL is Oracle's.
   */
  public String rpcDBinfoString(String what, SQLState state) throws IOException {
    state.reset();
    if ("DBMSINFO".equals(what)) return "5";
    state.message = "Unknown information " + what;
    return null;
  }

  /**
   * An input value: types 2 int, 6 string, 7 literal text (pasted into the SQL), 8 CLOB
   * bytes, 9 BLOB bytes.
   */
  public Object newInput(int type, String value) {
    return new Arg(type, value);
  }

  public Object newInput(int type, int value) {
    return new Arg(type, Integer.valueOf(value));
  }

  public Object newInput(int type, byte[] value) {
    return new Arg(type, value);
  }

  public Object newOutput(int type, int n) {
    return new Arg(type, Integer.valueOf(n));
  }

  /**
   * Runs a select; null on failure.
   */
  public Qid rpcDBreadStart(String sql, int flags, List in, SQLState state) throws IOException {
    state.reset();
    PreparedStatement st = null;
    try {
      st = prepare(sql, in);
      return new Qid(st, st.executeQuery());
    } catch (Exception e) {
      state.set(e);
      try {
        if (st != null) st.close();
      } catch (SQLException e2) {
      }
      return null;
    }
  }

  /**
   * 1 for a row (left in the Qid), 0 at the end, -1 on failure.
   */
  public int rpcDBread(Qid qid, int flags, SQLState state) throws IOException {
    state.reset();
    try {
      return qid.next() ? 1 : 0;
    } catch (SQLException e) {
      state.set(e);
      return -1;
    }
  }

  /**
   * Runs an insert, update, delete or DDL statement, without commit: the rows affected,
   * -1 on failure.
   */
  public int rpcDBwrite(String sql, int flags, List in, SQLState state) throws IOException {
    state.reset();
    PreparedStatement st = null;
    try {
      st = prepare(sql, in);
      return st.executeUpdate();
    } catch (Exception e) {
      state.set(e);
      return -1;
    } finally {
      try {
        if (st != null) st.close();
      } catch (SQLException e) {
      }
    }
  }

  public int rpcDBcommit(SQLState state) {
    state.reset();
    try {
      conn.commit();
      return 1;
    } catch (SQLException e) {
      state.set(e);
      return -1;
    }
  }

  public int rpcDBrollback(SQLState state) {
    state.reset();
    try {
      conn.rollback();
      return 1;
    } catch (SQLException e) {
      state.set(e);
      return -1;
    }
  }

  /**
   * 1 when closed.
   */
  public int rpcDBclose(Qid qid, int flags, SQLState state) {
    state.reset();
    try {
      qid.st.close();
      return 1;
    } catch (SQLException e) {
      state.set(e);
      return 0;
    }
  }

  /**
   * len bytes from offset (0-based) of the BLOB column pos of the current row; null on
   * failure.
   */
  public byte[] rpcDBreadBlobBytes(Qid qid, int flags, int pos, int offset, int len, SQLState state) throws IOException {
    state.reset();
    try {
      return part(qid.rs.getBytes(pos), offset, len);
    } catch (SQLException e) {
      state.set(e);
      return null;
    }
  }

  /**
   * len bytes from offset (0-based) of the CLOB column pos of the current row, in UTF-8;
   * null on failure.
   */
  public byte[] rpcDBreadClobBytes(Qid qid, int flags, int pos, int offset, int len, SQLState state) throws IOException {
    state.reset();
    try {
      String s = qid.rs.getString(pos);
      return part(s == null ? new byte[0] : s.getBytes("UTF-8"), offset, len);
    } catch (SQLException e) {
      state.set(e);
      return null;
    }
  }

  /**
   * len characters from offset (0-based) of the CLOB column pos of the current row; null
   * on failure.
   */
  public String rpcDBreadClob(Qid qid, int flags, int pos, int offset, int len, SQLState state) throws IOException {
    state.reset();
    try {
      String s = qid.rs.getString(pos);
      if (s == null) return "";
      int from = Math.min(offset, s.length());
      return s.substring(from, Math.min(from + len, s.length()));
    } catch (SQLException e) {
      state.set(e);
      return null;
    }
  }

  private static byte[] part(byte[] b, int offset, int len) {
    if (b == null) return new byte[0];
    int from = Math.min(offset, b.length);
    byte[] ret = new byte[Math.min(len, b.length - from)];
    System.arraycopy(b, from, ret, 0, ret.length);
    return ret;
  }

  /**
   * The answer to a SuperQuery request (see SuperQueryStandIn.answer)
   */
  public String[] rpcSuperQuery(String sqml) throws IOException {
    return SuperQueryStandIn.answer(this, sqml);
  }

  /**
   * Runs a SuperQuery request; its SQL and column lines go into the holder. Null on failure.
   */
  public Qid rpcDBReadStartSqEx(String sqml, int flags, List in, List out, List arrayholder, SQLState state) throws IOException {
    return SuperQueryStandIn.readStart(this, sqml, flags, arrayholder, state);
  }

  /**
   * The saved SuperQuery request with the uid into the lists; they stay empty when none is saved.
   */
  public void rpcLoadSuperQuery(int uid, List tokens, List values) throws IOException {
    SuperQueryStandIn.load(this, uid, tokens, values);
  }

  /**
   * Saves the SuperQuery request under the uid (0: a new one): 0 when saved, -1 on failure.
   */
  public int rpcSaveSuperQuery(int uid, long objType, boolean isPublic, String title, String sqml) throws IOException {
    return SuperQueryStandIn.save(this, uid, objType, isPublic, title, sqml);
  }

  /**
   * The SQL with its :I<n> placeholders made JDBC parameters, in order of appearance, each
   * bound to input n. Literal text inputs are pasted in their place, inside quotes too.
   */
  private PreparedStatement prepare(String sql, List in) throws SQLException, IOException {
    StringBuffer sb = new StringBuffer();
    List binds = new ArrayList();
    boolean quoted = false;
    int s = sql.length();
    for (int i = 0; i < s; i++) {
      char c = sql.charAt(i);
      if (c == '\'') quoted = !quoted;
      if (c != ':' || i + 2 >= s || sql.charAt(i + 1) != 'I' || !Character.isDigit(sql.charAt(i + 2))) {
        sb.append(c);
        continue;
      }
      int e = i + 2;
      while (e < s && Character.isDigit(sql.charAt(e))) e++;
      Arg arg = (Arg)in.get(Integer.parseInt(sql.substring(i + 2, e)) - 1);
      if (arg.type == 7) {
        sb.append(arg.value);
      } else if (quoted) {
        sb.append(sql.substring(i, e));
      } else {
        sb.append('?');
        binds.add(arg);
      }
      i = e - 1;
    }
    PreparedStatement st = conn.prepareStatement(sb.toString());
    for (int i = 0; i < binds.size(); i++) {
      Arg arg = (Arg)binds.get(i);
      if (arg.type == 2) st.setInt(i + 1, ((Integer)arg.value).intValue());
      else if (arg.type == 8) st.setString(i + 1, new String((byte[])arg.value, "UTF-8"));
      else if (arg.type == 9) st.setBytes(i + 1, (byte[])arg.value);
      else st.setString(i + 1, (String)arg.value);
    }
    return st;
  }

  // An input or output of a DB call
  private static class Arg {
    int type;
    Object value;

    Arg(int type, Object value) {
      this.type = type;
      this.value = value;
    }
  }

  /**
   * An open select and its current row. The row holds the columns before the first
   * BLOB or CLOB column, as String, Number or null (dates as text such as
   * 01-JAN-2024 13:45:00); the LOB columns are read through rpcDBreadBlobBytes and the
   * CLOB calls.
   */
  public static class Qid {
    private PreparedStatement st;
    private ResultSet rs;
    private int[] types;
    private Object[] row;

    Qid(PreparedStatement st, ResultSet rs) throws SQLException {
      this.st = st;
      this.rs = rs;
      ResultSetMetaData md = rs.getMetaData();
      int n = 0;
      while (n < md.getColumnCount() && !isLob(md.getColumnType(n + 1))) n++;
      types = new int[n];
      for (int i = 0; i < n; i++) types[i] = md.getColumnType(i + 1);
    }

    private static boolean isLob(int type) {
      return type == Types.BLOB || type == Types.CLOB || type == Types.NCLOB;
    }

    boolean next() throws SQLException {
      if (!rs.next()) return false;
      row = new Object[types.length];
      for (int i = 0; i < types.length; i++) {
        Object o;
        if (types[i] == Types.DATE || types[i] == Types.TIMESTAMP || types[i] == Types.TIME
            || types[i] == Types.TIMESTAMP_WITH_TIMEZONE) {
          java.sql.Timestamp t = rs.getTimestamp(i + 1);
          o = t == null ? null : new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.US).format(t).toUpperCase();
        } else {
          o = rs.getObject(i + 1);
          if (o != null && !(o instanceof Number)) o = rs.getString(i + 1);
        }
        row[i] = o;
      }
      return true;
    }

    public int getColumnCount() {
      return types.length;
    }

    public Object getObject(int col) {
      return row[col - 1];
    }
  }

  /**
   * The outcome of the last DB call: SQL code, SQL state and message of its failure.
   */
  public static class SQLState {
    private int code;
    private String state;
    private String message;

    public SQLState() {
    }

    public void reset() {
      code = 0;
      state = null;
      message = null;
    }

    void set(Exception e) {
      if (e instanceof SQLException) {
        code = ((SQLException)e).getErrorCode();
        state = ((SQLException)e).getSQLState();
      } else {
        code = -1;
      }
      message = e.getMessage();
    }

    public int getSQLCode() {
      return code;
    }

    public String getSQLState() {
      return state;
    }

    public String getSQLMessage() {
      return message;
    }
  }
}
