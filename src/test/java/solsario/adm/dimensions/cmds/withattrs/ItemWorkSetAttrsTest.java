/*
 * Checks that item and work set updates take the expected routes. The description and format of
 * PAYROLL:HELLO.A-SRC;1 go into one UIA command line. Its checkout path is written to the
 * item_exports row of work set 21 and is refused once no such row exists. Work set flags and the
 * lock come out as two UWA lines, flags first.
 */
package solsario.adm.dimensions.cmds.withattrs;

import static org.junit.jupiter.api.Assertions.*;
import static solsario.adm.dimensions.session.TestSession.*;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.objects.Item;
import solsario.adm.dimensions.objects.WorkSet;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.session.TestSession;
import solsario.adm.dimensions.system.DimSystem;

/** Items and work sets updated: command lines, the extraction cache, the lock */
public class ItemWorkSetAttrsTest {
  /**
   * Kept so the tests can read the recorded command lines; nothing in this class clears them, so
   * they build up across tests.
   */
  static TestSession session;

  @BeforeAll
  static void open() throws Exception {
    session = TestSession.open("itemworksetattrstest");
    // Type 80, spec 81 and revision 82 chain by uid into PAYROLL:HELLO.A-SRC;1: product PAYROLL,
    // id HELLO, variant A, type SRC, revision 1.
    sql("INSERT INTO obj_types (type_uid, product_id, type_name, type_flag) VALUES (80, 'PAYROLL', 'SRC', 'I')");
    sql("INSERT INTO item_spec_catalogue (obj_spec_uid, product_id, obj_id, variant, type_uid) VALUES (81, 'PAYROLL', 'HELLO', 'A', 80)");
    sql("INSERT INTO item_catalogue (obj_uid, obj_spec_uid, revision, type_uid) VALUES (82, 81, '1', 80)");
    // the item is extracted into the global work set (uid 21), the session's work set
    sql("INSERT INTO item_exports (obj_uid, workset_uid, user_filename) VALUES (82, 21, 'hello.c')");
  }

  @AfterAll
  static void close() { DimSystem.getSystem().unregisterSession(); }

  @Test
  public void itemDescriptionFormatAndCheckoutPath() throws Exception {
    AdmObject item = object("PAYROLL:HELLO.A-SRC;1", Item.class);
    item.setAttrValue("-AdmAttrNames.description", "Hello world");
    item.setAttrValue("-AdmAttrNames.format", "TEXT");
    item.setAttrValue("-AdmAttrNames.checkout_full_path", "/home/joe/hello.c");
    update(item, Arrays.asList(new Object[] {"-AdmAttrNames.description", "-AdmAttrNames.format", "-AdmAttrNames.checkout_full_path"}));
    // The checkout path is left out of the command line, and the match is exact, double space
    // included.
    assertEquals("UIA PAYROLL:HELLO.A-SRC;1  /FORMAT=TEXT /DESCRIPTION=\"Hello world\"", lastCmdLine());
    DBIO q = new DBIO("SELECT user_filename FROM item_exports WHERE obj_uid = 82 AND workset_uid = 21");
    q.readStart();
    q.read();
    assertEquals("/home/joe/hello.c", q.getString(1));

    // With the extraction row gone, the checkout path still set on the item has nowhere to be
    // stored.
    sql("DELETE FROM item_exports");
    assertThrows(DimInvalidAttributeException.class, () -> update(item, "-AdmAttrNames.checkout_full_path"), "not extracted");
  }

  @Test
  public void workSetFlagsAndLock() throws Exception {
    AdmObject ws = object("$GENERIC:$GLOBAL", WorkSet.class);
    ws.setAttrValue("-AdmAttrNames.wset_is_branch", Boolean.FALSE);
    ws.setAttrValue("-AdmAttrNames.wset_is_enforced_rev", Boolean.TRUE);
    ws.setAttrValue("-AdmAttrNames.locked", Boolean.TRUE);
    // Only the lines added after this count are compared, whatever earlier tests recorded.
    int before = session.getCmdLines().size();
    update(ws, Arrays.asList(new Object[] {"-AdmAttrNames.wset_is_branch", "-AdmAttrNames.wset_is_enforced_rev", "-AdmAttrNames.locked"}));
    List lines = session.getCmdLines();
    // wset_is_branch false gives /TRUNK and wset_is_enforced_rev true gives /AUTO_REV in one line;
    // the lock follows as a line of its own.
    assertEquals(Arrays.asList(new Object[] {"UWA $GENERIC:$GLOBAL  /TRUNK /AUTO_REV", "UWA $GENERIC:$GLOBAL /LOCK"}),
      lines.subList(before, lines.size()), "the flags, then the lock");
  }
}
