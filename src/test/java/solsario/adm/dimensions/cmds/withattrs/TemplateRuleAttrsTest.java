/*
 * Checks WithAttrs updates of baseline template rules and release template rules, and reads
 * release rules back with WithAttrs.Query. The setup seeds item type SRC and request type CR,
 * which share lifecycle LC_SRC with its states DRAFT and APPROVED. It also seeds baseline
 * templates ITEMS, REQUESTS and USED, and release rows under REL and SHIPPED. USED and SHIPPED are
 * referenced from the baseline and release catalogues, and the refusal tests depend on that. DOCS
 * and MANUALS are also rows of item_type_groups, so they read back as groups. Every refusal is
 * expected to write nothing.
 */
package solsario.adm.dimensions.cmds.withattrs;

import static org.junit.jupiter.api.Assertions.*;
import static solsario.adm.dimensions.session.TestSession.*;

import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.exception.DimInUseException;
import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.exception.DimInvalidLcStateException;
import solsario.adm.dimensions.exception.DimInvalidRuleException;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.exception.DimNotExistsException;
import solsario.adm.dimensions.objects.BaselineCode;
import solsario.adm.dimensions.objects.BaselineTemplateRule;
import solsario.adm.dimensions.objects.ReleaseTemplateRule;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.session.TestSession;
import solsario.adm.dimensions.system.DimSystem;
import solsario.adm.framework.Cmd;

/** Rules of baseline and release templates updated by WithAttrs.Update, and read back */
public class TemplateRuleAttrsTest {
  /**
   * Attribute names shared by the tests: the minimum status and the status selector of a baseline
   * rule, and the sub directory of a release rule.
   */
  static final String MIN_STATUS = "-AdmAttrNames.blinetr_minstatus";
  static final String SELECTOR = "-AdmAttrNames.blinetr_bline_code_obj";
  static final String SUBDIR = "-AdmAttrNames.reltr_subdir";

  @BeforeAll
  static void open() throws Exception {
    TestSession.open("templateruletest");
    sql("INSERT INTO obj_types (type_uid, product_id, type_name, type_flag, lifecycle_id) VALUES (50, 'PAYROLL', 'SRC', 'I', 'LC_SRC')");
    sql("INSERT INTO obj_types (type_uid, product_id, type_name, type_flag, lifecycle_id) VALUES (51, 'PAYROLL', 'CR', 'C', 'LC_SRC')");
    sql("INSERT INTO norm_lifecycle (lifecycle_id, status, state_seq_no) VALUES ('LC_SRC', 'DRAFT', 1)");
    sql("INSERT INTO norm_lifecycle (lifecycle_id, status, state_seq_no) VALUES ('LC_SRC', 'APPROVED', 2)");
    sql("INSERT INTO baseline_templates_def (template_id, item_type, minimum_status) VALUES ('ITEMS', 'SRC', 'DRAFT')");
    sql("INSERT INTO baseline_templates_def (template_id, chdoc_type, minimum_status) VALUES ('REQUESTS', 'CR', 'DRAFT')");
    sql("INSERT INTO baseline_templates_def (template_id, item_type, minimum_status) VALUES ('USED', 'SRC', 'DRAFT')");
    // A baseline built from template USED, which is why its rules are refused below as in use.
    sql("INSERT INTO bln_catalogue (obj_uid, template_id) VALUES (60, 'USED')");
    sql("INSERT INTO release_template (template_id, part_id, variant, item_type, sub_dir) VALUES ('REL', 'PAYROLL', 'A', 'SRC', 'src')");
    sql("INSERT INTO release_template (template_id, part_id, variant, item_type) VALUES ('REL', 'PAYROLL', 'A', 'DOCS')");
    sql("INSERT INTO item_type_groups (item_type_group) VALUES ('DOCS')");
    // LIB and MANUALS rows have no variant; the tests reach them through ids that omit one.
    sql("INSERT INTO release_template (template_id, part_id, item_type, sub_dir) VALUES ('REL', 'PAYROLL', 'LIB', 'lib')");
    sql("INSERT INTO release_template (template_id, part_id, item_type) VALUES ('REL', 'PAYROLL', 'MANUALS')");
    sql("INSERT INTO item_type_groups (item_type_group) VALUES ('MANUALS')");
    sql("INSERT INTO release_template (template_id, part_id, variant, item_type) VALUES ('SHIPPED', 'PAYROLL', 'A', 'SRC')");
    // SHIPPED appears in release_catalogue, which makes its release rules in use.
    sql("INSERT INTO release_catalogue (template_id) VALUES ('SHIPPED')");
  }

  @AfterAll
  static void close() { DimSystem.getSystem().unregisterSession(); }

  /** A status selector as a query gives it, with its code flag (1 EQS, 3 SUP) */
  static AdmObject selector(String id, String flag) throws Exception {
    // The flag is set by hand as a query would supply it; the update stores it in
    // baseline_templates_def.flag, as the check below shows.
    AdmObject ret = new BaselineCode(id);
    ret.setAttrValue("-AdmAttrNames.blinecode_flag", flag);
    return ret;
  }

  @Test
  public void baselineTemplateRule() throws Exception {
    BaselineTemplateRule rule = new BaselineTemplateRule("ITEMS", "SRC");
    rule.setAttrValue(MIN_STATUS, "APPROVED");
    // SUP with flag 3 ends up stored as flag 3.
    rule.setAttrValue(SELECTOR, selector("SUP", "3"));
    update(rule, Arrays.asList(MIN_STATUS, SELECTOR));
    assertEquals("APPROVED", firstValue("SELECT minimum_status FROM baseline_templates_def WHERE template_id = 'ITEMS'"));
    assertEquals("3", firstValue("SELECT flag FROM baseline_templates_def WHERE template_id = 'ITEMS'"));
  }

  @Test
  public void baselineTemplateRuleRefused() throws Exception {
    BaselineTemplateRule used = new BaselineTemplateRule("USED", "SRC");
    used.setAttrValue(MIN_STATUS, "APPROVED");
    // USED already has a baseline, so changing its rule is refused as in use.
    assertThrows(DimInUseException.class, () -> update(used, Arrays.asList(MIN_STATUS)));

    BaselineTemplateRule rule = new BaselineTemplateRule("ITEMS", "SRC");
    rule.setAttrValue(MIN_STATUS, "CLOSED");
    assertThrows(DimInvalidLcStateException.class, () -> update(rule, Arrays.asList(MIN_STATUS)), "not a state of the lifecycle");
    BaselineTemplateRule none = new BaselineTemplateRule("ITEMS", "DOC");
    none.setAttrValue(MIN_STATUS, "DRAFT");
    // ITEMS has no rule for DOC, so there is nothing to update.
    assertThrows(DimNotExistsException.class, () -> update(none, Arrays.asList(MIN_STATUS)));

    BaselineTemplateRule request = new BaselineTemplateRule("REQUESTS", "CR");
    request.setAttrValue(MIN_STATUS, "APPROVED");
    request.setAttrValue(SELECTOR, selector("LATEST", "2"));
    // Request rules refuse LATEST (flag 2). The whole update is dropped, and the minimum status
    // stays DRAFT even though APPROVED was a valid state.
    assertThrows(DimInvalidRuleException.class, () -> update(request, Arrays.asList(MIN_STATUS, SELECTOR)),
                 "requests' rules take EQS and SUP only");
    assertEquals("DRAFT", firstValue("SELECT minimum_status FROM baseline_templates_def WHERE template_id = 'REQUESTS'"));

    sql("DELETE FROM user_privileges WHERE privilege_code = 3");
    try {
      // rule still carries CLOSED, which on its own raises DimInvalidLcStateException. Expecting
      // DimNoPrivilegeException here therefore means the privilege is checked before the status.
      assertThrows(DimNoPrivilegeException.class, () -> update(rule, Arrays.asList(MIN_STATUS)));
    } finally {
      sql("INSERT INTO user_privileges (user_name, privilege_code, product_id) VALUES ('DMSYS', 3, '$GENERIC')");
    }
  }

  @Test
  public void releaseTemplateRule() throws Exception {
    ReleaseTemplateRule rule = new ReleaseTemplateRule("REL", "PAYROLL", "A", "SRC");
    rule.setAttrValue(SUBDIR, "src/java");
    // Only the SRC row of REL, variant A, changes; the DOCS row under the same template keeps its
    // null sub_dir.
    update(rule, Arrays.asList(SUBDIR));
    assertEquals("src/java", firstValue("SELECT sub_dir FROM release_template WHERE template_id = 'REL' AND item_type = 'SRC'"));

    AdmObject fresh = new ReleaseTemplateRule("REL", "PAYROLL", "A", "SRC");
    // One query command is used for two objects: its second run swaps the object through
    // -CmdArguments.AdmObject and keeps the same attribute names.
    Cmd query = AdmCmd.getCmd("WithAttrs.Query", fresh);
    query.setAttrValue("-CmdArguments.attributeNames", Arrays.asList(new String[] {SUBDIR, "-AdmAttrNames.reltr_itemtypegrp"}));
    query.execute();
    assertEquals("src/java", fresh.getAttrValue(SUBDIR));
    // SRC is absent from item_type_groups, so the group attribute reads null.
    assertNull(fresh.getAttrValue("-AdmAttrNames.reltr_itemtypegrp"), "SRC is a type, not a group");
    AdmObject group = new ReleaseTemplateRule("REL", "PAYROLL", "A", "DOCS");
    query.setAttrValue("-CmdArguments.AdmObject", group);
    query.execute();
    // DOCS is a row of item_type_groups, so it reads back as its own group.
    assertEquals("DOCS", group.getAttrValue("-AdmAttrNames.reltr_itemtypegrp"));
  }

  @Test
  public void releaseTemplateRuleWithoutVariant() throws Exception {
    // The string id REL:PAYROLL;LIB names the rule row that has no variant, and both the update
    // and the query below find it.
    AdmObject rule = object("REL:PAYROLL;LIB", ReleaseTemplateRule.class);
    rule.setAttrValue(SUBDIR, "lib/jars");
    update(rule, Arrays.asList(SUBDIR));
    assertEquals("lib/jars", firstValue("SELECT sub_dir FROM release_template WHERE template_id = 'REL' AND item_type = 'LIB'"));

    AdmObject fresh = object("REL:PAYROLL;LIB", ReleaseTemplateRule.class);
    query(fresh, Arrays.asList(new String[] {SUBDIR}));
    assertEquals("lib/jars", fresh.getAttrValue(SUBDIR));
    AdmObject group = object("REL:PAYROLL;MANUALS", ReleaseTemplateRule.class);
    query(group, Arrays.asList(new String[] {"-AdmAttrNames.reltr_itemtypegrp"}));
    // MANUALS, a group row with no variant, reads back as its own group too.
    assertEquals("MANUALS", group.getAttrValue("-AdmAttrNames.reltr_itemtypegrp"));
  }

  @Test
  public void releaseTemplateRuleRefused() throws Exception {
    ReleaseTemplateRule shipped = new ReleaseTemplateRule("SHIPPED", "PAYROLL", "A", "SRC");
    shipped.setAttrValue(SUBDIR, "bin");
    // SHIPPED is in release_catalogue, so its rules are refused as in use.
    assertThrows(DimInUseException.class, () -> update(shipped, Arrays.asList(SUBDIR)));
    ReleaseTemplateRule none = new ReleaseTemplateRule("REL", "PAYROLL", "B", "SRC");
    none.setAttrValue(SUBDIR, "bin");
    // REL has no rule for variant B.
    assertThrows(DimNotExistsException.class, () -> update(none, Arrays.asList(SUBDIR)));
    ReleaseTemplateRule rule = new ReleaseTemplateRule("REL", "PAYROLL", "A", "DOCS");
    rule.setAttrValue(SUBDIR, "../bin");
    // A sub directory climbing out with .. is refused, and the DOCS row keeps its null sub_dir.
    assertThrows(DimInvalidAttributeException.class, () -> update(rule, Arrays.asList(SUBDIR)), "outside the release");
    assertNull(firstValue("SELECT sub_dir FROM release_template WHERE template_id = 'REL' AND item_type = 'DOCS'"));
  }
}
