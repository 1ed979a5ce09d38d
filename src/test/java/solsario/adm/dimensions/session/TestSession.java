package solsario.adm.dimensions.session;

import java.lang.reflect.Field;

import com.serena.dmnet.DmClntConnectionSpec;
import com.serena.dmnet.LCNetClnt;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.objects.BaseDatabase;
import solsario.adm.dimensions.objects.DimConnection;
import solsario.adm.dimensions.objects.NetBaseDatabase;
import solsario.adm.dimensions.objects.NetConfig;
import solsario.adm.dimensions.objects.Product;
import solsario.adm.dimensions.objects.SecurityZone;
import solsario.adm.dimensions.objects.User;
import solsario.adm.dimensions.objects.WorkSet;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.system.DimSystem;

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

    session.setDefRootObj(AdmHelperCmd.getObject(AdmHelperCmd.newAdmBaseId(dbName, BaseDatabase.class)));
    session.setDefRootObj(AdmHelperCmd.getObject(AdmHelperCmd.newAdmBaseId(USER, User.class)));
    session.setDefRootObj(AdmHelperCmd.getObject(AdmHelperCmd.newAdmBaseId("localhost", DimConnection.class)));
    session.setDefRootObj(AdmHelperCmd.getObject(AdmHelperCmd.newAdmBaseId("PCMS_SYS", NetConfig.class)));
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
  public java.util.List getCmdLines() {
    return getConnection().getCmdLines();
  }

  private static void set(TestSession session, String field, Object value) throws Exception {
    Field f = BaseSession.class.getDeclaredField(field);
    f.setAccessible(true);
    f.set(session, value);
  }
}
