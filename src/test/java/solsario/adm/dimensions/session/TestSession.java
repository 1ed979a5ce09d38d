package solsario.adm.dimensions.session;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.jupiter.api.function.Executable;

import com.serena.dmnet.DmClntConnectionSpec;
import com.serena.dmnet.LCNetClnt;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.objects.BaseDatabase;
import solsario.adm.dimensions.objects.DimConnection;
import solsario.adm.dimensions.objects.NetBaseDatabase;
import solsario.adm.dimensions.objects.NetConfig;
import solsario.adm.dimensions.objects.Product;
import solsario.adm.dimensions.objects.SecurityZone;
import solsario.adm.dimensions.objects.User;
import solsario.adm.dimensions.objects.WorkSet;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.system.DimSystem;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.Cmd;

/**
 * Tests start behind the licence check: the stand-in grants no licence, so BaseSession.logIn
 * always refuses. This session instead holds a stand-in connection to the database, is
 * registered with DimSystem for the test's thread, and has the root objects and schema version
 * that a login sets. Everything after that is the project's own code.
 */
public class TestSession extends BaseSession {
  public static final String USER = "DMSYS";

  public static TestSession open(String dbName) throws Exception {
    DmClntConnectionSpec spec = new DmClntConnectionSpec();
    spec.setRemoteAuthUser(USER);
    spec.setRemoteAuthDBName(dbName);
    TestSession session = new TestSession();
    set(session, "conn_", LCNetClnt.newConnection(spec));
    DimSystem.getSystem().registerSession(session);

    session.setDefRootObj(object(dbName, BaseDatabase.class));
    session.setDefRootObj(object(USER, User.class));
    session.setDefRootObj(object("localhost", DimConnection.class));
    session.setDefRootObj(object("PCMS_SYS", NetConfig.class));
    DBIO q = new DBIO("SELECT sc.description, sc.revision FROM sysobj_catalogue sc WHERE sc.obj_class=100");
    q.readStart();
    while (q.read()) {
      set(session, "schemaVersion", q.getString(1));
      set(session, "schemaRevision", q.getString(2));
    }
    // the root objects that a login queries, in its order
    session.refreshRootObj(SecurityZone.class);
    session.refreshRootObj(WorkSet.class);
    session.refreshRootObj(Product.class);
    session.refreshRootObj(NetBaseDatabase.class);
    return session;
  }

  /** The command lines the session's code sent to the server */
  public List getCmdLines() {
    return getConnection().getCmdLines();
  }

  /** The last command line the code of the thread's session sent */
  public static String lastCmdLine() {
    List lines = ((TestSession)DimSystem.getSystem().getSession()).getCmdLines();
    return (String)lines.get(lines.size() - 1);
  }

  /** The command refuses a user without privileges */
  public static void refusedWithoutPrivilege(Executable run) throws AdmException {
    TestSession session = (TestSession)DimSystem.getSystem().getSession();
    session.setCurRootObj(object("NOBODY", User.class));
    try {
      assertThrows(DimNoPrivilegeException.class, run);
    } finally {
      session.setCurRootObj(session.getDefRootObj(User.class));
    }
  }

  /** Runs a write, with the binds for :I1..:In */
  public static void sql(String sql, Object... binds) throws AdmException {
    DBIO dbio = new DBIO(sql);
    for (Object b : binds) dbio.bindInput(b);
    dbio.write();
  }

  /** The first column of the query's rows, joined by spaces */
  public static String rows(String sql, Object... binds) throws AdmException {
    DBIO q = new DBIO(sql);
    for (Object b : binds) q.bindInput(b);
    q.readStart();
    StringBuffer ret = new StringBuffer();
    while (q.read()) ret.append(ret.length() > 0 ? " " : "").append(q.getString(1));
    q.close();
    return ret.toString();
  }

  /** The first column of the query's first row, null without rows */
  public static String firstValue(String sql) throws AdmException {
    DBIO q = new DBIO(sql);
    q.readStart();
    String ret = q.read() ? q.getString(1) : null;
    q.close();
    return ret;
  }

  /** The object of the spec */
  public static AdmObject object(String spec, Class c) throws AdmException {
    return AdmHelperCmd.getObject(AdmHelperCmd.newAdmBaseId(spec, c));
  }

  /** The object of the uid */
  public static AdmObject object(long uid, Class c) throws AdmException {
    return AdmHelperCmd.getObject(AdmHelperCmd.newAdmBaseId(uid, c));
  }

  /** An object whose uid and spec are known, as a query gives it */
  public static AdmObject object(long uid, String spec, Class c) throws AdmException {
    return AdmHelperCmd.getObject(AdmHelperCmd.newAdmBaseId(spec, c, null, AdmHelperCmd.newAdmBaseId(uid, c)));
  }

  /** Runs WithAttrs.Update of the object's attributes named */
  public static Object update(AdmObject obj, Object attrNames) throws AdmException {
    Cmd cmd = AdmCmd.getCmd("WithAttrs.Update", obj);
    cmd.setAttrValue("-CmdArguments.attributeNames", attrNames);
    return cmd.execute();
  }

  /** Runs WithAttrs.Query of the object's attributes named */
  public static Object query(AdmObject obj, Object attrNames) throws AdmException {
    Cmd cmd = AdmCmd.getCmd("WithAttrs.Query", obj);
    cmd.setAttrValue("-CmdArguments.attributeNames", attrNames);
    return cmd.execute();
  }

  private static void set(TestSession session, String field, Object value) throws Exception {
    Field f = BaseSession.class.getDeclaredField(field);
    f.setAccessible(true);
    f.set(session, value);
  }
}
