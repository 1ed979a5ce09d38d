/*
 * Checks that WithAttrs updates user report definitions, user report files and multi views,
 * against rows the setup writes straight into the tables. Results are read back with SQL through
 * row. Each refused update is expected to throw and also to leave the tables as they were. For the
 * privilege cases, a user_privileges row is deleted and then put back in a finally block, so later
 * tests still run with it. All tests share one session, opened once for the class.
 */
package solsario.adm.dimensions.cmds.withattrs;

import static org.junit.jupiter.api.Assertions.*;
import static solsario.adm.dimensions.session.TestSession.*;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.cmds.AdmResult;
import solsario.adm.dimensions.exception.DimAlreadyExistsException;
import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.objects.MultiView;
import solsario.adm.dimensions.objects.PersistentReport;
import solsario.adm.dimensions.objects.UserReportDefinition;
import solsario.adm.dimensions.objects.UserReportFile;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.session.TestSession;
import solsario.adm.dimensions.system.DimSystem;
import solsario.adm.framework.Cmd;

/** User report definitions and files, and multi views of persistent reports, updated */
public class ReportAttrsTest {
  @BeforeAll
  static void open() throws Exception {
    TestSession.open("reportattrstest");
    sql("INSERT INTO user_report_data (report_name, op_sys, scope, report_desc, prompt_2) VALUES ('LIST', 'UNIX', '*', 'List', 'Product')");
    sql("INSERT INTO cpl_catalogue (obj_uid, obj_class, obj_id, revision) VALUES (90, 42, 'LIST.SH', '1')");
    sql("INSERT INTO cpl_attributes (obj_uid, seq, attr_1) VALUES (90, 1, 'list.txt')");
    sql("INSERT INTO users_queries (obj_uid, obj_id, obj_class, public_query, user_uid) VALUES (91, 'VIEW', 1, 'N', 2)");
    sql("INSERT INTO users_queries (obj_uid, obj_id, obj_class, public_query, user_uid) VALUES (92, 'OPEN ITEMS', 1, 'N', 2)");
    sql("INSERT INTO sysobj_rels (obj_uid, related_uid, rel_class) VALUES (91, 99, 400)");
  }

  @AfterAll
  static void close() { DimSystem.getSystem().unregisterSession(); }

  /**
   * Runs the query and flattens every row into one list, taking columns 1 to columns in order. Two
   * rows of two columns give four entries, and no matching row gives an empty list.
   */
  static List row(String sql, int columns) throws Exception {
    DBIO q = new DBIO(sql);
    q.readStart();
    List ret = new Vector();
    while (q.read()) {
      for (int i = 1; i <= columns; i++) {
        ret.add(q.getString(i));
      }
    }
    return ret;
  }

  @Test
  public void reportDefinitionScopeDescriptionAndPrompts() throws Exception {
    // The id LIST;UNIX matches the seeded row with report_name LIST and op_sys UNIX.
    AdmObject list = object("LIST;UNIX", UserReportDefinition.class);
    list.setAttrValue("-AdmAttrNames.urd_scope", "CTS");
    list.setAttrValue("-AdmAttrNames.description", "Listing");
    list.setAttrValue("-AdmAttrNames.urd_prompt3", "Part");
    // Only the three named attributes are written, so prompt_2, seeded as Product, is still there
    // in the check below.
    update(list, Arrays.asList(new Object[] {"-AdmAttrNames.urd_scope", "-AdmAttrNames.description", "-AdmAttrNames.urd_prompt3"}));
    assertEquals(Arrays.asList(new Object[] {"CTS", "Listing", "Product", "Part"}),
      row("SELECT scope, report_desc, prompt_2, prompt_3 FROM user_report_data WHERE report_name = 'LIST'", 4));

    // a prompt after a gap, a scope not known, a report not there
    list.setAttrValue("-AdmAttrNames.urd_prompt5", "Type");
    // Setting prompt 5 while prompt 4 is unset is refused.
    assertThrows(DimInvalidAttributeException.class, () -> update(list, "-AdmAttrNames.urd_prompt5"));
    list.setAttrValue("-AdmAttrNames.urd_scope", "ALL");
    // ALL is not accepted as a scope.
    assertThrows(DimInvalidAttributeException.class, () -> update(list, "-AdmAttrNames.urd_scope"));
    AdmObject none = object("NONE;UNIX", UserReportDefinition.class);
    none.setAttrValue("-AdmAttrNames.description", "x");
    // A report with no row at all is refused with DimAlreadyExistsException, which is what the
    // test expects.
    assertThrows(DimAlreadyExistsException.class, () -> update(none, "-AdmAttrNames.description"));
    // None of the refused updates wrote anything: scope is still CTS rather than ALL, and prompt_5
    // is still null.
    assertEquals(Arrays.asList(new Object[] {"CTS", null}),
      row("SELECT scope, prompt_5 FROM user_report_data WHERE report_name = 'LIST'", 2));
  }

  @Test
  public void reportFileExportName() throws Exception {
    AdmObject file = object(90, UserReportFile.class);
    file.setAttrValue("-AdmAttrNames.urf_export_filename", "listing.txt");
    update(file, "-AdmAttrNames.urf_export_filename");
    // The value is read through a new object fetched by uid 90, not the one just updated, so it
    // comes from the store.
    AdmObject read = AdmHelperCmd.getObject(AdmHelperCmd.newAdmBaseId(90, UserReportFile.class), "-AdmAttrNames.urf_export_filename");
    assertEquals("listing.txt", read.getAttrValue("-AdmAttrNames.urf_export_filename"));

    file.setAttrValue("-AdmAttrNames.urf_export_filename", "");
    // An empty export name is refused.
    assertThrows(DimInvalidAttributeException.class, () -> update(file, "-AdmAttrNames.urf_export_filename"));
    // Removing this privilege row makes the next update fail on privilege; the finally block
    // restores it for the other tests.
    sql("DELETE FROM user_privileges WHERE privilege_code = 205");
    try {
      assertThrows(DimNoPrivilegeException.class, () -> update(file, "-AdmAttrNames.urf_export_filename"));
    } finally {
      sql("INSERT INTO user_privileges (user_name, privilege_code, product_id) VALUES ('DMSYS', 205, '$GENERIC')");
    }
  }

  @Test
  public void multiViewAndItsReports() throws Exception {
    AdmObject view = object(91, MultiView.class);
    // The attributes are set on the command rather than on the view object, and the same command
    // is run a second time below.
    Cmd cmd = AdmCmd.getCmd("WithAttrs.Update", view);
    cmd.setAttrValue("-AdmAttrNames.id", "MY VIEW");
    cmd.setAttrValue("-AdmAttrNames.is_public", Boolean.TRUE);
    // report 93 does not exist: left out
    cmd.setAttrValue("-AdmAttrNames.data", "<mv l=\"2\"><v t=\"r\">92</v><v t=\"r\">93</v></mv>");
    AdmResult result = (AdmResult)cmd.execute();
    // The result hands back the view's base id as its user data.
    assertEquals(view.getAdmBaseId(), result.getUserData());
    assertEquals(Arrays.asList(new Object[] {"MY VIEW", "Y"}), row("SELECT obj_id, public_query FROM users_queries WHERE obj_uid = 91", 2));
    // The new relation row records DMSYS as its user.
    assertEquals(Arrays.asList(new Object[] {"92", "DMSYS"}), row("SELECT related_uid, user_name FROM sysobj_rels WHERE obj_uid = 91 AND rel_class = 400", 2));

    sql("DELETE FROM user_privileges WHERE privilege_code = 208");
    try {
      // The command still asks for a public view, so once this privilege row is gone the rerun is
      // refused.
      assertThrows(DimNoPrivilegeException.class, () -> cmd.execute(), "a public view");
    } finally {
      sql("INSERT INTO user_privileges (user_name, privilege_code, product_id) VALUES ('DMSYS', 208, '$GENERIC')");
    }
  }

  @Test
  public void multiViewNamesOfAReport() throws Exception {
    // report 97 is in a public view of JANE, a view of DMSYS (uid 2) and a private view of JANE
    sql("INSERT INTO users_profile (user_uid, user_name) VALUES (3, 'JANE')");
    sql("INSERT INTO users_queries (obj_uid, obj_id, obj_class, public_query, user_uid) VALUES (94, 'TEAM', 1, 'Y', 3),"
      + " (95, 'MINE', 1, 'N', 2), (96, 'HERS', 1, 'N', 3)");
    sql("INSERT INTO sysobj_rels (obj_uid, related_uid, rel_class) VALUES (94, 97, 400), (95, 97, 400), (96, 97, 400)");
    // TreeSet prints its entries sorted, which keeps the joined string below stable.
    TreeSet mine = new TreeSet(), shared = new TreeSet();
    // The call is expected to return true. A view of uid 2 goes into mine, and a public view of
    // user 3 goes into shared. The private view HERS of user 3 goes into neither set.
    assertTrue(MultiView.getMultiViewNamesFromReports(Arrays.asList(new Object[] {object(97, PersistentReport.class)}), mine, shared));
    assertEquals("[MINE] [TEAM]", mine + " " + shared);
  }
}
