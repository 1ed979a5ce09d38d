/*
 * Checks that WithAttrs.Update picks a dedicated command class for types, local and global
 * attribute definitions, attribute blocks and attribute update rules, and what each one writes or
 * refuses. The setup builds product PAYROLL and its lifecycle LC_SRC, which runs DRAFT, REVIEW,
 * DONE with roles AUTHOR and REVIEWER on the transitions. It also builds item type SRC (uid 110)
 * and request type PR (uid 120) with attributes SEVERITY (3) and the sensitive SECRET (4), the
 * attribute block STEPS (130), and the rules object CM_AUR_PR (140) related to PR. Tests set
 * values through the local update helper and check the tables with SQL. Each refusal for lack of
 * privilege is followed by a check that nothing was written.
 */
package solsario.adm.dimensions.cmds.withattrs;

import static org.junit.jupiter.api.Assertions.*;
import static solsario.adm.dimensions.session.TestSession.*;

import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.AdmResult;
import solsario.adm.dimensions.exception.AuthPointInfoRequiredException;
import solsario.adm.dimensions.exception.DimAlreadyExistsException;
import solsario.adm.dimensions.exception.DimInvalidAttrRuleException;
import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.exception.DimInvalidLcStateException;
import solsario.adm.dimensions.objects.AttributeUpdateRule;
import solsario.adm.dimensions.objects.ChangeDocument;
import solsario.adm.dimensions.objects.GlobalAttributeDefinition;
import solsario.adm.dimensions.objects.Item;
import solsario.adm.dimensions.objects.LocalAttributeDefinition;
import solsario.adm.dimensions.objects.Type;
import solsario.adm.dimensions.objects.User;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.userattrs.AttributeBlock;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.session.TestSession;
import solsario.adm.dimensions.system.DimSystem;
import solsario.adm.dimensions.system.PasswordAuthPointInfo;
import solsario.adm.framework.Cmd;

/** WithAttrs.Update of types, attribute definitions, attribute blocks and attribute update rules */
public class UpdateTypeAttrsTest {
  @BeforeAll
  static void open() throws Exception {
    TestSession.open("updatetypetest");
    sql("INSERT INTO product_catalogue (obj_uid, product_id) VALUES (100, 'PAYROLL')");
    // A privilege row scoped to the product PAYROLL, where the other grants in these tests use
    // $GENERIC.
    sql("INSERT INTO user_privileges (user_name, privilege_code, product_id) VALUES ('DMSYS', 305, 'PAYROLL')");
    // the lifecycle LC_SRC: DRAFT -> REVIEW -> DONE, the role REVIEWER moves REVIEW on
    sql("INSERT INTO lifecycle_desc (lifecycle_id) VALUES ('LC_SRC')");
    sql("INSERT INTO life_cycles (lifecycle_id, doc_status, next_doc_status, norm_lc, role) VALUES ('LC_SRC', 'DRAFT', 'REVIEW', 'Y', 'AUTHOR')");
    sql("INSERT INTO life_cycles (lifecycle_id, doc_status, next_doc_status, norm_lc, role) VALUES ('LC_SRC', 'REVIEW', 'DONE', 'Y', 'REVIEWER')");
    sql("INSERT INTO norm_lifecycle (lifecycle_id, status, state_seq_no) VALUES ('LC_SRC', 'DRAFT', 1)");
    sql("INSERT INTO norm_lifecycle (lifecycle_id, status, state_seq_no) VALUES ('LC_SRC', 'REVIEW', 2)");
    sql("INSERT INTO norm_lifecycle (lifecycle_id, status, state_seq_no) VALUES ('LC_SRC', 'DONE', 3)");
    // the item type SRC and the request type PR with their attributes
    sql("INSERT INTO obj_types (type_uid, product_id, type_name, type_flag, lifecycle_id, template2, cntrl)"
      + " VALUES (110, 'PAYROLL', 'SRC', 'I', 'LC_SRC', 0, 'N')");
    sql("INSERT INTO obj_types (type_uid, product_id, type_name, type_flag, lifecycle_id, template2, cntrl)"
      + " VALUES (120, 'PAYROLL', 'PR', 'C', 'LC_SRC', 0, 'N')");
    sql("INSERT INTO global_attributes (attr_no, type_flag, variable_name, attr_class, max_len) VALUES (3, 'C', 'SEVERITY', 'C', 10)");
    sql("INSERT INTO user_obj_attributes (type_uid, attr_no, type_flag, prompt, sensitive) VALUES (120, 3, 'C', 'Severity', 'N')");
    sql("INSERT INTO global_attributes (attr_no, type_flag, variable_name, attr_class, max_len) VALUES (4, 'C', 'SECRET', 'C', 10)");
    sql("INSERT INTO user_obj_attributes (type_uid, attr_no, type_flag, prompt, sensitive) VALUES (120, 4, 'C', 'Secret', 'Y')");
    // the attribute block STEPS of PAYROLL
    sql("INSERT INTO cpl_catalogue (obj_uid, obj_class, obj_id, product_id) VALUES (130, 5, 'STEPS', 'PAYROLL')");
    sql("INSERT INTO cpl_attributes (obj_uid, seq, attr_1, attr_2) VALUES (130, 1, '1', 'Steps')");
    // the rules object of PR with a rule for SEVERITY, role REVIEWER in REVIEW
    sql("INSERT INTO cpl_catalogue (obj_uid, obj_class, obj_id, product_id) VALUES (140, 1, 'CM_AUR_PR', 'PAYROLL')");
    sql("INSERT INTO cpl_rels (obj_uid, related_uid, rel_class) VALUES (120, 140, 1)");
    // Two rule rows for SEVERITY in state REVIEW, both with seq 1. REVIEWER is a role of LC_SRC
    // and its row has attr_6 Y. GHOST is not a role of LC_SRC, and its flags are all N.
    sql("INSERT INTO cpl_attributes (obj_uid, seq, attr_1, attr_2, attr_3, attr_4, attr_5, attr_6)"
      + " VALUES (140, 1, '3', 'REVIEWER', 'REVIEW', 'N', 'N', 'Y')");
    sql("INSERT INTO cpl_attributes (obj_uid, seq, attr_1, attr_2, attr_3, attr_4, attr_5, attr_6)"
      + " VALUES (140, 1, '3', 'GHOST', 'REVIEW', 'N', 'N', 'N')");
  }

  @AfterAll
  static void close() { DimSystem.getSystem().unregisterSession(); }

  /** Sets the values on the object and updates them */
  static Object update(AdmObject obj, Object... values) throws Exception {
    // The command class is chosen from the object, which the assertions below compare per kind.
    Cmd cmd = AdmCmd.getCmd("WithAttrs.Update", obj);
    String[] names = new String[values.length / 2];
    for (int i = 0; i < values.length; i += 2) {
      names[i / 2] = (String)values[i];
      obj.setAttrValue(names[i / 2], values[i + 1]);
    }
    // Only the names listed here are sent, so any other value already set on obj is not written.
    cmd.setAttrValue("-CmdArguments.attributeNames", Arrays.asList(names));
    return cmd.execute();
  }

  @Test
  public void updateItemType() throws Exception {
    Type src = new Type("PAYROLL", "SRC", Item.class);
    assertEquals(UpdateAttrsTypeCmd.class, AdmCmd.getCmd("WithAttrs.Update", src).getClass());
    // Options 0xFFFF (65535) come back as 40703 (0x9EFF), so the bits 0x6100 are not kept for an
    // item type. The extract state " review " is stored trimmed and upper-cased as REVIEW, and
    // TRUE for buildable is stored as Y.
    AdmResult result = (AdmResult)update(src, "-AdmAttrNames.description", "sources", "-AdmAttrNames.type_options", Integer.valueOf(0xFFFF),
      "-AdmAttrNames.type_extract_state", " review ", "-AdmAttrNames.type_buildable", Boolean.TRUE);
    assertEquals("Operation completed", result.getMessage());
    assertEquals("sources 40703 REVIEW Y", rows("SELECT description || ' ' || template2 || ' ' || extract_state || ' ' || buildable"
      + " FROM obj_types WHERE type_uid=110"), "only the options of item types kept");

    // GONE is not a state of LC_SRC, so the close state is refused.
    assertThrows(DimInvalidAttributeException.class, () -> update(new Type("PAYROLL", "SRC", Item.class),
      "-AdmAttrNames.type_close_state", "GONE"), "not a state of LC_SRC");
    // Enabling CM rules with no states given is refused.
    assertThrows(DimInvalidLcStateException.class, () -> update(new Type("PAYROLL", "SRC", Item.class),
      "-AdmAttrNames.cm_rules_are_enabled", Boolean.TRUE), "CM rules need an action and a close state");
    // Disabling is refused for an item type.
    assertThrows(DimInvalidAttributeException.class, () -> update(new Type("PAYROLL", "SRC", Item.class),
      "-AdmAttrNames.type_disabled", Boolean.TRUE), "only request types are disabled");
    refusedWithoutPrivilege(() -> update(new Type("PAYROLL", "SRC", Item.class), "-AdmAttrNames.description", "x"));
    // After the refusals the description is still sources and cntrl is still N, so CM rules were
    // never switched on.
    assertEquals("sources N", rows("SELECT description || ' ' || cntrl FROM obj_types WHERE type_uid=110"));
  }

  @Test
  public void requestTypePhasesInLifecycleOrder() throws Exception {
    // The relate state REVIEW comes after the extract state DRAFT in the lifecycle order, so the
    // whole set is refused.
    assertThrows(DimInvalidLcStateException.class, () -> update(new Type("PAYROLL", "PR", ChangeDocument.class),
      "-AdmAttrNames.cm_rules_are_enabled", Boolean.TRUE, "-AdmAttrNames.type_relate_state", "REVIEW",
      "-AdmAttrNames.type_extract_state", "DRAFT", "-AdmAttrNames.type_freeze_state", "DONE", "-AdmAttrNames.type_close_state", "DONE"),
      "work before analysis");
    // Equal states are accepted: relate and extract are both DRAFT, then freeze REVIEW and close
    // DONE follow in order.
    update(new Type("PAYROLL", "PR", ChangeDocument.class), "-AdmAttrNames.cm_rules_are_enabled", Boolean.TRUE,
      "-AdmAttrNames.type_relate_state", "DRAFT", "-AdmAttrNames.type_extract_state", "DRAFT", "-AdmAttrNames.type_freeze_state", "REVIEW",
      "-AdmAttrNames.type_close_state", "DONE", "-AdmAttrNames.type_perm_update_attrs", "YYYYYYYYY");
    // cntrl becomes Y, but perm_update_attrs, although sent, stays null and shows as -.
    assertEquals("Y DRAFT DRAFT REVIEW DONE -", rows("SELECT cntrl || ' ' || relate_state || ' ' || extract_state || ' ' || freeze_state"
      + " || ' ' || close_state || ' ' || NVL(perm_update_attrs, '-') FROM obj_types WHERE type_uid=120"),
      "the permissions only for consultants");
  }

  @Test
  public void updateLocalAttributeDefinition() throws Exception {
    // The id 120:3 names attribute 3 as defined on type 120.
    AdmObject severity = object("120:3", LocalAttributeDefinition.class);
    assertEquals(UpdateAttrsLocalAttrDefCmd.class, AdmCmd.getCmd("WithAttrs.Update", severity).getClass());
    // The prompt is written to the user_obj_attributes row of type 120. The new name and width go
    // to the global_attributes row instead, which turns SEVERITY into IMPACT with max_len 20.
    update(severity, "-AdmAttrNames.ATTRDEF_PROMPT", "How bad", "-AdmAttrNames.ATTRDEF_ACTUALWIDTH", Integer.valueOf(20),
      "-AdmAttrNames.id", "IMPACT");
    assertEquals("How bad", rows("SELECT prompt FROM user_obj_attributes WHERE type_uid=120 AND attr_no=3"));
    assertEquals("IMPACT 20", rows("SELECT variable_name || ' ' || max_len FROM global_attributes WHERE attr_no=3 AND type_flag='C'"));

    // SECRET is already the name of attribute 4 with the same type flag C, so the rename is
    // refused.
    assertThrows(DimAlreadyExistsException.class, () -> update(object("120:3",
      LocalAttributeDefinition.class), "-AdmAttrNames.id", "SECRET"), "another attribute of request types has the name");
    AdmObject secret = object("120:4", LocalAttributeDefinition.class);
    // Attribute 4 is marked sensitive, so an update without auth point info is refused. The
    // command built below adds a PasswordAuthPointInfo and succeeds.
    assertThrows(AuthPointInfoRequiredException.class, () -> update(secret, "-AdmAttrNames.ATTRDEF_PROMPT", "Hidden"),
      "a sensitive attribute");
    Cmd cmd = AdmCmd.getCmd("WithAttrs.Update", secret);
    // Here attributeNames is given as a single name string rather than a list.
    cmd.setAttrValue("-CmdArguments.attributeNames", "-AdmAttrNames.ATTRDEF_PROMPT");
    cmd.setAttrValue("-CmdArguments.auth_point_info", new PasswordAuthPointInfo("secret"));
    cmd.execute();
    assertEquals("Hidden", rows("SELECT prompt FROM user_obj_attributes WHERE type_uid=120 AND attr_no=4"));
    // The refusal leaves the earlier prompt How bad in place, as the check after it shows.
    refusedWithoutPrivilege(() -> update(object("120:3", LocalAttributeDefinition.class),
      "-AdmAttrNames.ATTRDEF_PROMPT", "x"));
    assertEquals("How bad", rows("SELECT prompt FROM user_obj_attributes WHERE type_uid=120 AND attr_no=3"));
  }

  @Test
  public void sensitiveOnlyUpdateIsStored() throws Exception {
    sql("INSERT INTO global_attributes (attr_no, type_flag, variable_name, attr_class, max_len) VALUES (5, 'C', 'PIN', 'C', 10)");
    sql("INSERT INTO user_obj_attributes (type_uid, attr_no, type_flag, prompt, sensitive) VALUES (120, 5, 'C', 'Pin', 'N')");
    // PIN starts as not sensitive. Turning sensitivity on is the only change sent, and it too
    // carries auth point info.
    AdmObject pin = object("120:5", LocalAttributeDefinition.class);
    pin.setAttrValue("-AdmAttrNames.ATTRDEF_IS_SENSITIVE", Boolean.TRUE);
    Cmd cmd = AdmCmd.getCmd("WithAttrs.Update", pin);
    cmd.setAttrValue("-CmdArguments.attributeNames", "-AdmAttrNames.ATTRDEF_IS_SENSITIVE");
    cmd.setAttrValue("-CmdArguments.auth_point_info", new PasswordAuthPointInfo("secret"));
    cmd.execute();
    assertEquals("Y", rows("SELECT sensitive FROM user_obj_attributes WHERE type_uid=120 AND attr_no=5"));
  }

  @Test
  public void mandatoryUserAttributeIsCommitted() throws Exception {
    sql("INSERT INTO global_attributes (attr_no, type_flag, variable_name, attr_class, max_len) VALUES (9, 'U', 'MOBILE', 'C', 20)");
    sql("INSERT INTO user_obj_attributes (type_uid, attr_no, type_flag) VALUES (11, 9, 'U')");
    // The id 11:9 names the user attribute 9, flag U, on type uid 11.
    update(object("11:9", LocalAttributeDefinition.class),
      "-AdmAttrNames.ATTRDEF_IS_MANDATORY", Boolean.TRUE);
    // Rolls back whatever is still pending. The rule still reads Y afterwards, so the update must
    // have committed its own work.
    new DBIO(false).rollback();
    // The mandatory flag is read from the rule row reached from 11 through cpl_rels; attr_1 holds
    // the attribute number 9 and attr_4 the flag.
    assertEquals("Y", rows("SELECT ca.attr_4 FROM cpl_attributes ca, cpl_rels cr WHERE cr.obj_uid=11 AND cr.rel_class=54"
      + " AND ca.obj_uid=cr.related_uid AND ca.attr_1='9'"), "the rule of the user attribute");
  }

  @Test
  public void updateGlobalAttributeDefinition() throws Exception {
    sql("INSERT INTO global_attributes (attr_no, type_flag, variable_name, attr_class, max_len) VALUES (7, 'I', 'OWNER', 'C', 10)");
    // A global definition is named by its variable name and an object class; OWNER is attribute 7
    // with flag I.
    AdmObject owner = new GlobalAttributeDefinition("OWNER", Item.class);
    assertEquals(UpdateAttrsGlobalAttrDefCmd.class, AdmCmd.getCmd("WithAttrs.Update", owner).getClass());
    // The data type Integer is stored as attr_class I, and the width 8 as max_len.
    update(owner, "-AdmAttrNames.ATTRDEF_DATATYPE", Integer.class, "-AdmAttrNames.ATTRDEF_ACTUALWIDTH", Integer.valueOf(8));
    assertEquals("I 8", rows("SELECT attr_class || ' ' || max_len FROM global_attributes WHERE attr_no=7"));
    // Long is refused as a data type.
    assertThrows(DimInvalidAttributeException.class, () -> update(new GlobalAttributeDefinition("OWNER", Item.class),
      "-AdmAttrNames.ATTRDEF_DATATYPE", Long.class));
    // A name with no global_attributes row is refused with DimAlreadyExistsException, as the test
    // expects.
    assertThrows(DimAlreadyExistsException.class, () -> update(new GlobalAttributeDefinition("NOBODY", Item.class),
      "-AdmAttrNames.ATTRDEF_ACTUALWIDTH", Integer.valueOf(8)), "no such attribute");
    sql("INSERT INTO global_attributes (attr_no, type_flag, variable_name, attr_class, max_len) VALUES (8, 'U', 'PAGER', 'C', 10)");
    // PAGER is a user attribute; the refused update leaves its max_len at 10.
    refusedWithoutPrivilege(() -> update(new GlobalAttributeDefinition("PAGER", User.class),
      "-AdmAttrNames.ATTRDEF_ACTUALWIDTH", Integer.valueOf(8)));
    assertEquals("10", rows("SELECT max_len FROM global_attributes WHERE attr_no=8"));
  }

  @Test
  public void updateAttributeBlock() throws Exception {
    AdmObject steps = object("PAYROLL:STEPS", AttributeBlock.class);
    assertEquals(UpdateAttrsAttributeBlockCmd.class, AdmCmd.getCmd("WithAttrs.Update", steps).getClass());
    // Setting append only turns attr_1 from 1 to 2, and the prompt replaces Steps in attr_2.
    update(steps, "-AdmAttrNames.attrblock_prompt", "Process steps", "-AdmAttrNames.attrblock_append_only", Boolean.TRUE);
    assertEquals("2 Process steps", rows("SELECT attr_1 || ' ' || attr_2 FROM cpl_attributes WHERE obj_uid=130"));
    // An empty prompt is refused, and neither this nor the privilege refusal changes the stored
    // prompt.
    assertThrows(DimInvalidAttributeException.class, () -> update(object("PAYROLL:STEPS",
      AttributeBlock.class), "-AdmAttrNames.attrblock_prompt", ""), "an empty prompt");
    refusedWithoutPrivilege(() -> update(object("PAYROLL:STEPS", AttributeBlock.class),
      "-AdmAttrNames.attrblock_prompt", "x"));
    assertEquals("Process steps", rows("SELECT attr_2 FROM cpl_attributes WHERE obj_uid=130"));
  }

  @Test
  public void updateAttributeUpdateRule() throws Exception {
    // The id lists the rules object 140, attribute 3, the role REVIEWER and the state REVIEW,
    // matching the seeded row.
    AdmObject rule = object("140:3:REVIEWER:REVIEW", AttributeUpdateRule.class);
    assertEquals(UpdateAttrsAurCmd.class, AdmCmd.getCmd("WithAttrs.Update", rule).getClass());
    // attr_4 and attr_5 start as N and attr_6 as Y. After updateable and mandatory are set, all
    // three read Y.
    update(rule, "-AdmAttrNames.attrrule_is_updateable", Boolean.TRUE, "-AdmAttrNames.attrrule_is_mandatory", Boolean.TRUE);
    assertEquals("Y Y Y", rows("SELECT attr_4 || ' ' || attr_5 || ' ' || attr_6 FROM cpl_attributes WHERE obj_uid=140 AND attr_2='REVIEWER'"));

    // Clearing updateable while mandatory stays set is refused.
    assertThrows(DimInvalidAttrRuleException.class, () -> update(object("140:3:REVIEWER:REVIEW",
      AttributeUpdateRule.class), "-AdmAttrNames.attrrule_is_updateable", Boolean.FALSE), "mandatory but not updateable");
    // The GHOST row exists in the rules object, but LC_SRC has no such role, so any change to that
    // row is refused.
    assertThrows(DimInvalidAttrRuleException.class, () -> update(object("140:3:GHOST:REVIEW",
      AttributeUpdateRule.class), "-AdmAttrNames.attrrule_is_displayable", Boolean.TRUE), "the lifecycle has no role GHOST");
    refusedWithoutPrivilege(() -> update(object("140:3:REVIEWER:REVIEW",
      AttributeUpdateRule.class), "-AdmAttrNames.attrrule_is_mandatory", Boolean.FALSE));
    // The REVIEWER row is unchanged after both the invalid rule and the privilege refusal.
    assertEquals("Y Y Y", rows("SELECT attr_4 || ' ' || attr_5 || ' ' || attr_6 FROM cpl_attributes WHERE obj_uid=140 AND attr_2='REVIEWER'"));
  }
}
