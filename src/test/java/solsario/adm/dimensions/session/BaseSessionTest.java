/*
 * Tests BaseSession login, logout and root objects. logIn is refused here by the licence check or
 * by malformed host and database strings, and the cause is checked. The last test uses a session
 * opened by TestSession to check the default and current root objects. Each test unregisters the
 * session afterwards, so none of them leaves a registered session behind.
 */
package solsario.adm.dimensions.session;

import static org.junit.jupiter.api.Assertions.*;
import static solsario.adm.dimensions.session.TestSession.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.exception.DimLicenseException;
import solsario.adm.dimensions.exception.DimLoginException;
import solsario.adm.dimensions.objects.BaseDatabase;
import solsario.adm.dimensions.objects.Product;
import solsario.adm.dimensions.objects.User;
import solsario.adm.dimensions.objects.WorkSet;
import solsario.adm.dimensions.system.DimSystem;
import solsario.adm.exception.AdmException;

/** Log in (refused by the licence check), log out, root objects */
public class BaseSessionTest {
  @AfterEach
  void unregister() { DimSystem.getSystem().unregisterSession(); }

  /**
   * Expects logIn to throw AdmException and returns its cause. Both the licence refusal and the
   * format errors arrive wrapped in that exception.
   */
  static Throwable refusal(BaseSession session, String host, String db) {
    AdmException e = assertThrows(AdmException.class,
      () -> session.logIn("dmsys", "secret", host, db, null, null, null, null));
    return e.getCause();
  }

  @Test
  public void loginIsRefusedByTheLicenceCheck() throws Exception {
    BaseSession session = new BaseSession();
    Throwable cause = refusal(session, "localhost:671", "sessiontest");
    assertTrue(cause instanceof DimLicenseException, String.valueOf(cause));
    assertEquals("No license was returned.", cause.getMessage());
    // A refused login marks the session expired, and no session stays registered.
    assertTrue(session.isExpired());
    assertNull(DimSystem.getSystem().getSession(), "logIn always unregisters");

    // The session already counts as logged out. Calling logout again still works and leaves the
    // connection unconnected.
    assertTrue(session.isLoggedOut());
    session.logout();
    assertFalse(session.getConnection().connectedToDimensions());
  }

  @Test
  public void malformedHostOrDatabaseIsReported() {
    BaseSession session = new BaseSession();
    // Each malformed part is reported with its own message: the empty host, the non-numeric port,
    // and the database name.
    assertEquals("Invalid server name string format.", refusal(session, ":671", "db").getMessage());
    assertEquals("Invalid port number format.", refusal(session, "localhost:x", "db").getMessage());
    Throwable cause = refusal(session, "localhost", "db@");
    assertTrue(cause instanceof DimLoginException);
    assertEquals("Invalid database name or database connection string format.", cause.getMessage());
  }

  @Test
  public void rootObjectsOfTheSession() throws Exception {
    TestSession session = TestSession.open("sessiontest");
    // The root user and database are those the session was opened with, and the schema version
    // reads 10.1.
    assertEquals(TestSession.USER, AdmCmd.getCurRootObj(User.class).getAdmSpec().getSpec());
    assertEquals("sessiontest", AdmCmd.getCurRootObj(BaseDatabase.class).getAdmSpec().getSpec());
    assertEquals("10.1", session.getSchemaVersion());
    // With no default product, the root product is $GENERIC and the root work set is
    // $GENERIC:$GLOBAL.
    assertEquals("$GENERIC", AdmCmd.getCurRootObj(Product.class).getAdmSpec().getSpec(), "no default product: $GENERIC");
    assertEquals("$GENERIC:$GLOBAL", AdmCmd.getCurRootObj(WorkSet.class).getAdmSpec().getSpec());

    // A current root object takes precedence over the default. getDefRootObj still returns the
    // login user.
    session.setCurRootObj(object("OTHER", User.class));
    assertEquals("OTHER", AdmCmd.getCurRootObj(User.class).getAdmSpec().getSpec(), "the current object wins");
    assertEquals(TestSession.USER, session.getDefRootObj(User.class).getAdmSpec().getSpec());
    // Once the session is unregistered, AdmCmd has no root objects to return.
    DimSystem.getSystem().unregisterSession();
    assertNull(AdmCmd.getCurRootObj(User.class), "no session, no root objects");
  }
}
