/*
 * Tests updating a user's profile, the password saving flag and preferences, then reads them back
 * through fresh User objects or directly from users_profile and client_data. open() inserts user
 * JOE with uid 50 using bound parameters, and the helpers build the object by name and read single
 * columns. Preferences go in as a Map under user_prefs, and special keys change where they are
 * stored. The privilege test removes privilege 0 and puts it back in a finally block.
 */
package solsario.adm.dimensions.cmds.withattrs;

import static org.junit.jupiter.api.Assertions.*;
import static solsario.adm.dimensions.session.TestSession.*;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.objects.User;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.session.TestSession;
import solsario.adm.dimensions.system.DimSystem;

/** A user's profile, password saving and preferences updated and read back */
public class UserUpdateTest {
  @BeforeAll
  static void open() throws Exception {
    TestSession.open("userupdatetest");
    // :I1 to :I3 bind 50, "JOE" and "Joe", in that order.
    sql("INSERT INTO users_profile (user_uid, user_name, full_user_name) VALUES (:I1, :I2, :I3)", 50L, "JOE", "Joe");
  }

  @AfterAll
  static void close() { DimSystem.getSystem().unregisterSession(); }

  /**
   * A new object is returned on each call, so reads do not see values set on the object that was
   * updated.
   */
  static AdmObject joe() throws Exception {
    return object("JOE", User.class);
  }

  /**
   * Reads one column of JOE's row; the column name is pasted into the SQL, and a null column comes
   * back as null.
   */
  static String profile(String column) throws Exception {
    DBIO q = new DBIO("SELECT " + column + " FROM users_profile WHERE user_uid = 50");
    q.readStart();
    q.read();
    return q.getString(1);
  }

  @Test
  public void profileAndPasswordSaving() throws Exception {
    AdmObject joe = joe();
    joe.setAttrValue("-AdmAttrNames.email", "joe@localhost");
    joe.setAttrValue("-AdmAttrNames.user_full_name", "Joe Bloggs");
    // The password_save and user_prefs names use "AdmAttrnames" with a lower-case n, and are used
    // that way everywhere.
    joe.setAttrValue("-AdmAttrnames.password_save", Boolean.TRUE);
    update(joe, Arrays.asList(new Object[] {"-AdmAttrNames.email", "-AdmAttrNames.user_full_name", "-AdmAttrnames.password_save"}));
    assertEquals("joe@localhost", profile("email_addr"));
    assertEquals("Joe Bloggs", profile("full_user_name"));
    // dept was never set, so it stays null.
    assertNull(profile("dept"), "a name not listed is left alone");

    AdmObject read = joe();
    query(read, "-AdmAttrnames.password_save");
    assertEquals(Boolean.TRUE, read.getAttrValue("-AdmAttrnames.password_save"));
  }

  @Test
  public void preferences() throws Exception {
    AdmObject joe = joe();
    Map prefs = new HashMap();
    prefs.put("editor", "vi");
    joe.setAttrValue("-AdmAttrnames.user_prefs", prefs);
    // This uses the single-name form of update.
    update(joe, "-AdmAttrnames.user_prefs");

    AdmObject read = joe();
    query(read, "-AdmAttrnames.user_prefs");
    // The map read back must equal the one sent, key for key.
    assertEquals(prefs, read.getAttrValue("-AdmAttrnames.user_prefs"));

    joe.setAttrValue("-AdmAttrNames.user_phone", "555 0100");
    // Phone is listed together with the prefs, and the profile column shows it was written in the
    // same update.
    update(joe, Arrays.asList(new Object[] {"-AdmAttrnames.user_prefs", "-AdmAttrNames.user_phone"}));
    assertEquals("555 0100", profile("phone"), "stored with the preferences");
  }

  /**
   * from must supply the extra tables and a WHERE clause, because " AND cd.name" follows it
   * directly. Only rows with row_type 0 are considered, and null is returned when none matches.
   */
  static String pref(String from, String name) throws Exception {
    DBIO q = new DBIO("SELECT cd.value FROM client_data cd" + from + " AND cd.name = :I1 AND cd.row_type = 0");
    q.bindInput(name);
    q.readStart();
    return q.read() ? q.getString(1) : null;
  }

  @Test
  public void publishedAndAdminPreferences() throws Exception {
    AdmObject joe = joe();
    Map prefs = new HashMap();
    // The publishPrefs key sends the other keys to the row joined through sysobj_catalogue with
    // obj_class 99; the key itself is not stored.
    prefs.put("publishPrefs", "");
    prefs.put("theme", "dark");
    joe.setAttrValue("-AdmAttrnames.user_prefs", prefs);
    update(joe, "-AdmAttrnames.user_prefs");
    String published = ", sysobj_catalogue sc WHERE sc.obj_class = 99 AND cd.obj_uid = sc.obj_uid";
    assertEquals("dark", pref(published, "theme"));
    assertNull(pref(published, "publishPrefs"));

    // the administrator's preferences: a value replaced, one added
    for (int i = 0; i < 2; i++) {
      prefs = new HashMap();
      prefs.put("isAdmin", "");
      prefs.put(i == 0 ? "a" : "b", "v" + i);
      prefs.put("a", "v" + i);
      joe.setAttrValue("-AdmAttrnames.user_prefs", prefs);
      update(joe, "-AdmAttrnames.user_prefs");
    }
    // Admin preferences are read from client_data rows with obj_uid 50, JOE's uid.
    assertEquals("v1", pref(" WHERE cd.obj_uid = 50", "a"));
    assertEquals("v1", pref(" WHERE cd.obj_uid = 50", "b"));
  }

  @Test
  public void privilegeAndValues() throws Exception {
    AdmObject joe = joe();
    // dept is listed but no value was set, and the update is refused while privilege 0 is still
    // present.
    assertThrows(DimInvalidAttributeException.class, () -> update(joe, "-AdmAttrNames.user_dept"), "no value given");

    // Removing privilege 0 from DMSYS is what makes the dept update fail below.
    sql("DELETE FROM user_privileges WHERE privilege_code = 0");
    try {
      joe.setAttrValue("-AdmAttrNames.user_dept", "QA");
      assertThrows(DimNoPrivilegeException.class, () -> update(joe, "-AdmAttrNames.user_dept"));
      // The refused update left dept empty.
      assertNull(profile("dept"));
      Map prefs = new HashMap();
      prefs.put("pager", "less");
      joe.setAttrValue("-AdmAttrnames.user_prefs", prefs);
      // Preferences are still saved without privilege 0, and no exception is expected.
      update(joe, "-AdmAttrnames.user_prefs");
    } finally {
      sql("INSERT INTO user_privileges (user_name, privilege_code, product_id) VALUES ('DMSYS', 0, '$GENERIC')");
    }
  }
}
