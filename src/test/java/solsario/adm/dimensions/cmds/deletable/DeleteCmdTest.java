/*
 * Tests the Deletable.Delete command against a database seeded with SQL. Each test inserts rows
 * for the objects to remove and for objects still in use. It checks which Delete subclass AdmCmd
 * picks for the object's class, then runs it and asserts the exact result string and which rows
 * are gone or remain. Sensitive data needs a PasswordAuthPointInfo set on the same command before
 * a second execute succeeds. Objects still in use must be refused with an exception and left
 * untouched. The helper rows returns the selected values joined by single spaces, and an empty
 * string when no row matches.
 */
package solsario.adm.dimensions.cmds.deletable;

import static org.junit.jupiter.api.Assertions.*;
import static solsario.adm.dimensions.session.TestSession.*;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.exception.AuthPointInfoRequiredException;
import solsario.adm.dimensions.exception.DimAlreadyExistsException;
import solsario.adm.dimensions.exception.DimInUseException;
import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.objects.Baseline;
import solsario.adm.dimensions.objects.ChangeDocument;
import solsario.adm.dimensions.objects.FileAreaFilter;
import solsario.adm.dimensions.objects.Item;
import solsario.adm.dimensions.objects.LifeCycle;
import solsario.adm.dimensions.objects.LifeCycleImage;
import solsario.adm.dimensions.objects.PersistentReport;
import solsario.adm.dimensions.objects.PreservationRule;
import solsario.adm.dimensions.objects.PrimedAttributeMapping;
import solsario.adm.dimensions.objects.ReplInwardTransfer;
import solsario.adm.dimensions.objects.Type;
import solsario.adm.dimensions.objects.TypePriming;
import solsario.adm.dimensions.objects.User;
import solsario.adm.dimensions.objects.ValidCMRelationship;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.session.TestSession;
import solsario.adm.dimensions.system.DimSystem;
import solsario.adm.dimensions.system.PasswordAuthPointInfo;
import solsario.adm.framework.Cmd;

/** Deletable.Delete */
public class DeleteCmdTest {
  @BeforeAll
  static void open() throws Exception {
    TestSession.open("deletetest");
    // Product PAYROLL and the DMSYS privilege row are inserted once for the whole class, so every
    // test below builds on them.
    sql("INSERT INTO product_catalogue (obj_uid, product_id) VALUES (100, 'PAYROLL')");
    sql("INSERT INTO user_privileges (user_name, privilege_code, product_id) VALUES ('DMSYS', 305, 'PAYROLL')");
  }

  @AfterAll
  static void close() { DimSystem.getSystem().unregisterSession(); }

  /**
   * Gets the command registered for Deletable.Delete for the object's class and runs it at once,
   * so it only suits deletes that need no arguments set first.
   */
  static Object delete(AdmObject obj) throws Exception {
    return AdmCmd.getCmd("Deletable.Delete", obj).execute();
  }

  @Test
  public void deleteType() throws Exception {
    // item type OLD with an attribute, a relationship type, a preservation rule and rules
    sql("INSERT INTO obj_types (type_uid, product_id, type_name, type_flag) VALUES (110, 'PAYROLL', 'OLD', 'I')");
    // The catalogue row shares uid 110 with the type, and the delete has to remove it as well.
    sql("INSERT INTO cpl_catalogue (obj_uid, obj_class, obj_id, product_id) VALUES (110, 59, 'OLD', 'PAYROLL')");
    // Attribute 3 is flagged sensitive, which is why the first execute below needs auth point
    // info.
    sql("INSERT INTO user_obj_attributes (type_uid, attr_no, type_flag, sensitive) VALUES (110, 3, 'I', 'Y')");
    // OLD appears here as the sub type of a relationship type, and the delete must clear that row
    // too.
    sql("INSERT INTO item_rel_types (relname_uid, type_uid, sub_type_uid) VALUES (200, 111, 110)");
    sql("INSERT INTO preservation_rules (rule_uid, item_type_uid) VALUES (210, 110)");
    // Object 220 hangs off the type through cpl_rels; its catalogue and attribute rows are
    // expected to go with the type.
    sql("INSERT INTO cpl_rels (obj_uid, related_uid, rel_class) VALUES (110, 220, 50)");
    sql("INSERT INTO cpl_catalogue (obj_uid, obj_class, obj_id) VALUES (220, 50, 'CM_AUR_OLD')");
    sql("INSERT INTO cpl_attributes (obj_uid, seq) VALUES (220, 1)");
    // the item type USED of an item, the default baseline type
    sql("INSERT INTO obj_types (type_uid, product_id, type_name, type_flag) VALUES (111, 'PAYROLL', 'USED', 'I')");
    // An item spec of type 111 puts USED in use, so its delete must be refused.
    sql("INSERT INTO item_spec_catalogue (obj_spec_uid, product_id, obj_id, type_uid) VALUES (300, 'PAYROLL', 'HELLO', 111)");
    // No row refers to type 112, yet the test still expects its delete to be refused.
    sql("INSERT INTO obj_types (type_uid, product_id, type_name, type_flag) VALUES (112, 'PAYROLL', 'BASELINE', 'B')");

    Type old = new Type("PAYROLL", "OLD", Item.class);
    Cmd cmd = AdmCmd.getCmd("Deletable.Delete", old);
    assertEquals(DeleteTypeCmd.class, cmd.getClass());
    // The third argument of assertThrows is only the failure message; the refusal itself comes
    // from the sensitive attribute.
    assertThrows(AuthPointInfoRequiredException.class, () -> cmd.execute(), "attribute 3 is sensitive");
    // The argument is set on the same command object, so the retry reuses the one already resolved
    // to DeleteTypeCmd.
    cmd.setAttrValue("-CmdArguments.auth_point_info", new PasswordAuthPointInfo("secret"));
    assertEquals("Operation Completed", cmd.execute());
    assertEquals("", rows("SELECT type_uid FROM obj_types WHERE type_uid=110"));
    assertEquals("", rows("SELECT obj_uid FROM cpl_catalogue WHERE obj_uid IN (110, 220)"));
    assertEquals("", rows("SELECT type_uid FROM user_obj_attributes WHERE type_uid=110"));
    assertEquals("", rows("SELECT type_uid FROM item_rel_types"));
    assertEquals("", rows("SELECT rule_uid FROM preservation_rules"));
    assertEquals("", rows("SELECT obj_uid FROM cpl_attributes WHERE obj_uid=220"));

    // A type still in use is refused with DimAlreadyExistsException, not with DimInUseException.
    assertThrows(DimAlreadyExistsException.class, () -> delete(new Type("PAYROLL", "USED", Item.class)), "an item is of the type");
    assertThrows(DimAlreadyExistsException.class, () -> delete(new Type("PAYROLL", "BASELINE", Baseline.class)));
    assertThrows(DimInvalidAttributeException.class, () -> delete(new Type("$GENERIC", "USER", User.class)));
    refusedWithoutPrivilege(() -> delete(new Type("PAYROLL", "BASELINE", Baseline.class)));
    // Type 110 is gone, while 111 and 112 survived both the in-use refusals and the unprivileged
    // attempt.
    assertEquals("111 112", rows("SELECT type_uid FROM obj_types WHERE type_uid BETWEEN 110 AND 112 ORDER BY type_uid"));
  }

  @Test
  public void deleteLifecycleAndImage() throws Exception {
    // LC_OLD points at image uid 400, whose catalogue row below carries revision 2.
    sql("INSERT INTO lifecycle_desc (lifecycle_id, image_uid) VALUES ('LC_OLD', 400)");
    sql("INSERT INTO life_cycles (lifecycle_id, doc_status, next_doc_status) VALUES ('LC_OLD', 'DRAFT', 'OPEN')");
    sql("INSERT INTO norm_lifecycle (lifecycle_id, status, state_seq_no) VALUES ('LC_OLD', 'DRAFT', 1)");
    // OPEN is flagged sensitive, so deleting the lifecycle itself needs auth point info.
    sql("INSERT INTO lc_state_info (lifecycle_id, status, sensitive) VALUES ('LC_OLD', 'OPEN', 'Y')");
    sql("INSERT INTO stage_lifecycles (lifecycle_id, status, stage_uid) VALUES ('LC_OLD', 'OPEN', 1)");
    sql("INSERT INTO cpl_catalogue (obj_uid, obj_class, obj_id, revision) VALUES (400, 70, 'LC_OLD', '2')");
    sql("INSERT INTO lifecycle_desc (lifecycle_id) VALUES ('LC_USED')");
    // Type DOC refers to LC_USED, which keeps that lifecycle from being deleted.
    sql("INSERT INTO obj_types (type_uid, product_id, type_name, type_flag, lifecycle_id) VALUES (120, 'PAYROLL', 'DOC', 'I', 'LC_USED')");

    AdmObject lc = object("LC_OLD", LifeCycle.class);
    // The image is addressed by its revision "2", scoped under the lifecycle's base id.
    AdmObject image = AdmHelperCmd.getObject(AdmHelperCmd.newAdmBaseId("2", LifeCycleImage.class, lc.getAdmBaseId()));
    assertEquals(DeleteLifecycleImageCmd.class, AdmCmd.getCmd("Deletable.Delete", image).getClass());
    assertEquals("Operation Completed", delete(image));
    // Deleting the image removes its catalogue row but keeps the lifecycle; the next check shows
    // image_uid set to null.
    assertEquals("", rows("SELECT obj_uid FROM cpl_catalogue WHERE obj_uid=400"));
    assertEquals("LC_OLD", rows("SELECT lifecycle_id FROM lifecycle_desc WHERE image_uid IS NULL AND lifecycle_id='LC_OLD'"));
    // A second delete of the same image object fails because its row is already gone.
    assertThrows(DimAlreadyExistsException.class, () -> delete(image), "the image is gone");
    refusedWithoutPrivilege(() -> delete(image));

    Cmd cmd = AdmCmd.getCmd("Deletable.Delete", lc);
    assertEquals(DeleteLifecycleCmd.class, cmd.getClass());
    assertThrows(AuthPointInfoRequiredException.class, () -> cmd.execute(), "OPEN is sensitive");
    cmd.setAttrValue("-CmdArguments.auth_point_info", new PasswordAuthPointInfo("secret"));
    assertEquals("Operation Completed", cmd.execute());
    assertEquals("", rows("SELECT lifecycle_id FROM lifecycle_desc WHERE lifecycle_id='LC_OLD'"));
    // All four state tables must be empty, since LC_OLD was the only lifecycle that had rows in
    // them.
    assertEquals("", rows("SELECT lifecycle_id FROM life_cycles UNION SELECT lifecycle_id FROM norm_lifecycle"
      + " UNION SELECT lifecycle_id FROM lc_state_info UNION SELECT lifecycle_id FROM stage_lifecycles"));

    assertThrows(DimAlreadyExistsException.class, () -> delete(object("LC_USED", LifeCycle.class)), "the type DOC has it");
    refusedWithoutPrivilege(() -> delete(object("LC_USED", LifeCycle.class)));
    assertEquals("LC_USED", rows("SELECT lifecycle_id FROM lifecycle_desc WHERE lifecycle_id='LC_USED'"));
  }

  @Test
  public void deleteFileAreaFilter() throws Exception {
    // Filter 500 owns rule 501 by uid, while the file area refers to USED_FILTER by its id string.
    sql("INSERT INTO area_filters (filter_uid, filter_id) VALUES (500, 'OLD_FILTER')");
    sql("INSERT INTO area_filter_rules (area_filter_rule_uid, area_filter_uid) VALUES (501, 500)");
    sql("INSERT INTO area_filters (filter_uid, filter_id) VALUES (502, 'USED_FILTER')");
    sql("INSERT INTO file_areas (area_id, filter_id) VALUES ('AREA', 'USED_FILTER')");

    AdmObject filter = new FileAreaFilter("OLD_FILTER");
    assertEquals(DeleteFileAreaFilterCmd.class, AdmCmd.getCmd("Deletable.Delete", filter).getClass());
    // Each delete command returns its own wording, and the test pins this exact text.
    assertEquals("Operation completed.", delete(filter));
    assertEquals("USED_FILTER", rows("SELECT filter_id FROM area_filters"));
    assertEquals("", rows("SELECT area_filter_rule_uid FROM area_filter_rules"));
    // An area filter still in use fails with DimInUseException, unlike the types and lifecycles
    // above.
    assertThrows(DimInUseException.class, () -> delete(new FileAreaFilter("USED_FILTER")));
    refusedWithoutPrivilege(() -> delete(new FileAreaFilter("USED_FILTER")));
  }

  @Test
  public void deletePersistentReport() throws Exception {
    // Report 600 has client data and a sysobj_rels row, from 601, that points at it.
    sql("INSERT INTO users_queries (obj_uid, obj_id, public_query) VALUES (600, 'MINE', 'Y')");
    sql("INSERT INTO client_data (obj_uid, row_type, seq) VALUES (600, 1, 1)");
    sql("INSERT INTO sysobj_rels (obj_uid, related_uid, rel_class) VALUES (601, 600, 400)");

    AdmObject report = object(600, PersistentReport.class);
    // The unprivileged attempt runs first, while the report still exists.
    refusedWithoutPrivilege(() -> delete(report));
    assertEquals(DeletePersistentReportCmd.class, AdmCmd.getCmd("Deletable.Delete", report).getClass());
    assertEquals("Operation completed successfully", delete(report));
    // The WHERE binds only to the last SELECT of the union, so users_queries and client_data must
    // be wholly empty.
    assertEquals("", rows("SELECT obj_uid FROM users_queries UNION SELECT obj_uid FROM client_data"
      + " UNION SELECT obj_uid FROM sysobj_rels WHERE related_uid=600"));
  }

  @Test
  public void deletePreservationRule() throws Exception {
    // No rows are inserted for this rule; the test only checks the command line the delete issues,
    // as recorded by lastCmdLine.
    AdmObject rule = object("PAYROLL:KEEP-SRC", PreservationRule.class);
    assertEquals(DeletePreservationRuleCmd.class, AdmCmd.getCmd("Deletable.Delete", rule).getClass());
    delete(rule);
    // The spec PAYROLL:KEEP-SRC is split at the hyphen: the quoted part holds product and id, and
    // SRC becomes the item type qualifier.
    assertEquals("DPRP \"PAYROLL:KEEP\" /ITEM_TYPE=SRC /DELETE", lastCmdLine());
  }

  @Test
  public void deletePrimedAttributeMapping() throws Exception {
    sql("INSERT INTO obj_types (type_uid, product_id, type_name, type_flag) VALUES (130, 'PAYROLL', 'PR', 'C')");
    sql("INSERT INTO obj_types (type_uid, product_id, type_name, type_flag) VALUES (131, 'PAYROLL', 'TASK', 'C')");
    // Priming 700 runs from PR (130) to TASK (131), with mappings 3 to 4 and 5 to 6.
    sql("INSERT INTO type_primings (priming_uid, type_uid, related_type_uid) VALUES (700, 130, 131)");
    sql("INSERT INTO primed_attr_mappings (priming_uid, from_attr_no, to_attr_no) VALUES (700, 3, 4)");
    sql("INSERT INTO primed_attr_mappings (priming_uid, from_attr_no, to_attr_no) VALUES (700, 5, 6)");

    // A priming is addressed by its two type uids as "from:to".
    AdmObject priming = object("130:131", TypePriming.class);
    // A mapping id is "fromAttr:toAttr", scoped under its priming's base id.
    AdmObject mapping = AdmHelperCmd.getObject(AdmHelperCmd.newAdmBaseId("3:4", PrimedAttributeMapping.class, priming.getAdmBaseId()));
    assertEquals(DeletePrimedAttributeMappingCmd.class, AdmCmd.getCmd("Deletable.Delete", mapping).getClass());
    assertEquals("Operation Completed", delete(mapping));
    // Only mapping 5 to 6 remains, shown as "5>6" by the SQL concatenation.
    assertEquals("5>6", rows("SELECT from_attr_no || '>' || to_attr_no FROM primed_attr_mappings"));
    // The reversed id 131:130 matches no priming row, so a mapping under it cannot be found.
    assertThrows(DimAlreadyExistsException.class, () -> delete(AdmHelperCmd.getObject(AdmHelperCmd.newAdmBaseId("5:6",
      PrimedAttributeMapping.class, object("131:130", TypePriming.class).getAdmBaseId()))), "no priming of PR from TASK");
    refusedWithoutPrivilege(() -> delete(AdmHelperCmd.getObject(AdmHelperCmd.newAdmBaseId("5:6", PrimedAttributeMapping.class,
      priming.getAdmBaseId()))));
  }

  @Test
  public void deleteReplInwardTransfer() throws Exception {
    // three transfers of one request (spec 801), the oldest two logged in 810 and 811
    sql("INSERT INTO repl_transfers (obj_uid, log_uid, obj_spec_uid, obj_code) VALUES (800, 810, 801, 'RX')");
    // All three transfers share spec 801; 803 is the one the purge below keeps.
    sql("INSERT INTO repl_transfers (obj_uid, log_uid, obj_spec_uid, obj_code) VALUES (802, 811, 801, 'RX')");
    sql("INSERT INTO repl_transfers (obj_uid, log_uid, obj_spec_uid, obj_code) VALUES (803, 812, 801, 'RX')");
    sql("INSERT INTO sysobj_attributes (obj_uid, seq) VALUES (800, 1)");
    sql("INSERT INTO sysobj_attributes (obj_uid, seq) VALUES (802, 1)");
    sql("INSERT INTO sysobj_attributes (obj_uid, seq) VALUES (803, 1)");

    AdmObject transfer = object(800, ReplInwardTransfer.class);
    assertEquals(DeleteReplInwardTransferCmd.class, AdmCmd.getCmd("Deletable.Delete", transfer).getClass());
    // A plain delete removes only transfer 800 and its attribute row.
    assertEquals("Operation Completed", delete(transfer));
    assertEquals("802 803", rows("SELECT obj_uid FROM repl_transfers ORDER BY obj_uid"));
    assertEquals("802 803", rows("SELECT obj_uid FROM sysobj_attributes ORDER BY obj_uid"));

    Cmd purge = AdmCmd.getCmd("Deletable.Delete", object(803, ReplInwardTransfer.class));
    // With remove set, deleting 803 removes the other transfer of spec 801 (802) and keeps 803
    // itself.
    purge.setAttrValue("-CmdArguments.remove", Boolean.TRUE);
    purge.execute();
    assertEquals("803", rows("SELECT obj_uid FROM repl_transfers"), "all but the latest");
    assertEquals("803", rows("SELECT obj_uid FROM sysobj_attributes"));
    // Runs after the purge, so 803 is the only transfer left to try.
    refusedWithoutPrivilege(() -> delete(object(803, ReplInwardTransfer.class)));
  }

  @Test
  public void deleteValidRelationship() throws Exception {
    sql("INSERT INTO obj_types (type_uid, product_id, type_name, type_flag) VALUES (140, 'PAYROLL', 'BUG', 'C')");
    sql("INSERT INTO obj_types (type_uid, product_id, type_name, type_flag) VALUES (141, 'PAYROLL', 'FIX', 'C')");
    sql("INSERT INTO obj_types (type_uid, product_id, type_name, type_flag) VALUES (142, 'PAYROLL', 'CODE', 'I')");
    // BUG has two valid relationships: 900 to the request type FIX and 901 to the item type CODE.
    sql("INSERT INTO valid_cm_rels (rel_uid, type_uid, related_type_uid, type_flag) VALUES (900, 140, 141, 'C')");
    sql("INSERT INTO valid_cm_rels (rel_uid, type_uid, related_type_uid, type_flag) VALUES (901, 140, 142, 'I')");
    // Priming 910 from BUG to FIX, with one mapping, should disappear when relationship 900 is
    // deleted.
    sql("INSERT INTO type_primings (priming_uid, type_uid, related_type_uid) VALUES (910, 140, 141)");
    sql("INSERT INTO primed_attr_mappings (priming_uid, from_attr_no, to_attr_no) VALUES (910, 1, 2)");

    AdmObject rel = validRel("FIX", ChangeDocument.class);
    assertEquals(DeleteValidCmRelCmd.class, AdmCmd.getCmd("Deletable.Delete", rel).getClass());
    assertEquals("Operation Completed", delete(rel));
    assertEquals("901", rows("SELECT rel_uid FROM valid_cm_rels"));
    // Both tables must be empty, so the delete removed the priming row and its mapping row.
    assertEquals("", rows("SELECT priming_uid FROM type_primings UNION SELECT priming_uid FROM primed_attr_mappings"),
      "the priming of a request type goes with it");
    refusedWithoutPrivilege(() -> delete(validRel("CODE", Item.class)));
    // The unprivileged attempt on the CODE relationship left row 901 in place.
    assertEquals("901", rows("SELECT rel_uid FROM valid_cm_rels"));
  }

  /** The valid relationship of PAYROLL:BUG to a type */
  static AdmObject validRel(String typeName, Class typeClass) throws Exception {
    // typeClass.getName() gives the fully qualified class name, e.g.
    // "PAYROLL:BUG:PAYROLL:FIX:solsario.adm.dimensions.objects.ChangeDocument".
    return object("PAYROLL:BUG:PAYROLL:" + typeName + ":" + typeClass.getName(), ValidCMRelationship.class);
  }
}
