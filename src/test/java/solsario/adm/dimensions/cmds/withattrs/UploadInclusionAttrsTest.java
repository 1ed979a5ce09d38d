/*
 * Tests updating and reading attributes of upload inclusion rules and upload projects against a
 * database seeded once in open(). One rule belongs to project 42 and one global rule belongs to
 * project 0, and the session user DMSYS is given privilege 313 on PAYROLL. Updates go through
 * update() with a list of attribute names. Results are checked both through getObject and by
 * reading the table directly. The privilege test deletes privilege rows and restores them in a
 * finally block, so the other tests, whose order JUnit does not fix, still run with them.
 */
package solsario.adm.dimensions.cmds.withattrs;

import static org.junit.jupiter.api.Assertions.*;
import static solsario.adm.dimensions.session.TestSession.*;

import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.objects.Format;
import solsario.adm.dimensions.objects.Item;
import solsario.adm.dimensions.objects.Type;
import solsario.adm.dimensions.objects.UploadInclusion;
import solsario.adm.dimensions.objects.UploadProject;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.session.TestSession;
import solsario.adm.dimensions.system.DimSystem;

/** An upload rule's format, type and part updated and read back */
public class UploadInclusionAttrsTest {
  @BeforeAll
  static void open() throws Exception {
    TestSession.open("uploadinclusionattrstest");
    // Project uid 42 is what the rule's project column and the spec "42:..." refer to, and it is
    // the value spec_uid is expected to return.
    sql("INSERT INTO upload_projects (project_uid, product_id, project_id) VALUES (42, 'PAYROLL', 'UPL')");
    // The part PAYROLL.A and seq 3 are set here but never updated, so reading them back shows that
    // columns outside the update list keep their values.
    sql("INSERT INTO upload_inclusions (ext, project, item_id, seq, format, item_type, part) VALUES ('$$c', '42', 'HELLO', 3, 'BINARY', 'OBJ', 'PAYROLL.A')");
    sql("INSERT INTO upload_inclusions (ext, project, item_id, seq, format) VALUES ('$$h', '0', 'HDR', 1, 'BINARY')");
    // Privilege code 313 is the row the privilege test deletes to make the project rule's update
    // fail.
    sql("INSERT INTO user_privileges (user_name, privilege_code, product_id) VALUES ('DMSYS', 313, 'PAYROLL')");
  }

  @AfterAll
  static void close() { DimSystem.getSystem().unregisterSession(); }

  @Test
  public void formatAndTypeOfARule() throws Exception {
    AdmObject rule = object("42:HELLO;c", UploadInclusion.class);
    // The format is set as a base id and the type as a Type's base id, not as plain strings.
    rule.setAttrValue("-AdmAttrNames.uplinc_format", AdmHelperCmd.newAdmBaseId("TEXT", Format.class));
    rule.setAttrValue("-AdmAttrNames.uplinc_type", new Type("PAYROLL", "SRC", Item.class).getAdmBaseId());
    // Only these two attribute names are passed to the update.
    update(rule, Arrays.asList(new Object[] {"-AdmAttrNames.uplinc_format", "-AdmAttrNames.uplinc_type"}));

    // A fresh object is fetched from a new base id, so the values come from the database and not
    // from rule.
    AdmObject read = AdmHelperCmd.getObject(AdmHelperCmd.newAdmBaseId("42:HELLO;c", UploadInclusion.class),
      Arrays.asList(new Object[] {"-AdmAttrNames.uplinc_format", "-AdmAttrNames.uplinc_seq", "-AdmAttrNames.uplinc_part_id"}));
    assertEquals("TEXT", ((AdmBaseId)read.getAttrValue("-AdmAttrNames.uplinc_format")).toString());
    assertEquals(Long.valueOf(3), read.getAttrValue("-AdmAttrNames.uplinc_seq"));
    assertEquals("PAYROLL.A", read.getAttrValue("-AdmAttrNames.uplinc_part_id"), "the part not listed is kept");
    // The type is checked with SQL because the read list above does not include it; after the
    // update the row should hold "SRC".
    DBIO q = new DBIO("SELECT item_type FROM upload_inclusions WHERE item_id = 'HELLO'");
    q.readStart();
    q.read();
    assertEquals("SRC", q.getString(1));
  }

  @Test
  public void specUidOfAProjectReadWithItsDescription() throws Exception {
    AdmObject project = object("PAYROLL:UPL;c", UploadProject.class);
    // The description is requested alongside spec_uid, and spec_uid is expected to equal the
    // seeded project_uid 42.
    query(project, Arrays.asList(new Object[] {"-AdmAttrNames.description", "-AdmAttrNames.spec_uid"}));
    assertEquals(Long.valueOf(42), project.getAttrValue("-AdmAttrNames.spec_uid"));
  }

  @Test
  public void privilegeOfProjectAndGlobalRules() throws Exception {
    // Both code 313 on PAYROLL and code 7 are removed, so each refusal's message shows which
    // privilege that kind of rule asks for.
    sql("DELETE FROM user_privileges WHERE privilege_code = 313");
    sql("DELETE FROM user_privileges WHERE privilege_code = 7");
    try {
      AdmObject rule = object("42:HELLO;c", UploadInclusion.class);
      rule.setAttrValue("-AdmAttrNames.uplinc_part", "PAYROLL");
      // A project rule's refusal names APP_PROJECTUPLOADMAN in its message.
      DimNoPrivilegeException e = assertThrows(DimNoPrivilegeException.class, () -> update(rule, "-AdmAttrNames.uplinc_part"));
      assertTrue(e.getMessage().contains("APP_PROJECTUPLOADMAN"), e.getMessage());
      // Project 0 marks the global rule seeded with item HDR; its refusal names ADMIN_UPLOADMAN
      // instead.
      AdmObject global = object("0:HDR;h", UploadInclusion.class);
      global.setAttrValue("-AdmAttrNames.uplinc_part", "PAYROLL");
      e = assertThrows(DimNoPrivilegeException.class, () -> update(global, "-AdmAttrNames.uplinc_part"));
      assertTrue(e.getMessage().contains("ADMIN_UPLOADMAN"), e.getMessage());
    } finally {
      // Both rows are inserted back even when an assertion fails, including code 7 on $GENERIC.
      sql("INSERT INTO user_privileges (user_name, privilege_code, product_id) VALUES ('DMSYS', 313, 'PAYROLL')");
      sql("INSERT INTO user_privileges (user_name, privilege_code, product_id) VALUES ('DMSYS', 7, '$GENERIC')");
    }
  }
}
