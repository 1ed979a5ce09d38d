/*
 * Checks updates of file areas, which come out as UA or ULCA command lines, and of file area
 * filters and their rules, which end up in the area_filters and area_filter_rules rows. The lines
 * of the shared session are cleared before each test, so each test compares only what it sent
 * itself. area builds an area object with a type and a status, and update runs a command by alias
 * with an optional new id and the list of attributes to send. Refusals are checked by exception
 * type, by an empty list of lines and by rows left as they were.
 */
package solsario.adm.dimensions.cmds.withattrs;

import static org.junit.jupiter.api.Assertions.*;
import static solsario.adm.dimensions.session.TestSession.*;

import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.cmds.AdmResult;
import solsario.adm.dimensions.exception.DimAlreadyExistsException;
import solsario.adm.dimensions.exception.DimInvalidRuleException;
import solsario.adm.dimensions.exception.DimMandatoryAttributeException;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.exception.DimNotExistsException;
import solsario.adm.dimensions.objects.FileArea;
import solsario.adm.dimensions.objects.FileAreaFilter;
import solsario.adm.dimensions.objects.FileAreaFilterRule;
import solsario.adm.dimensions.objects.Item;
import solsario.adm.dimensions.objects.Type;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.session.TestSession;
import solsario.adm.dimensions.system.DimSystem;
import solsario.adm.framework.Cmd;

/** File areas (UA, ULCA), their filters and filter rules updated */
public class FileAreaAttrsTest {
  /**
   * Kept for getCmdLines, which the tests compare against and clearLines empties.
   */
  static TestSession session;

  @BeforeAll
  static void open() throws Exception {
    session = TestSession.open("fileareatest");
    // DEPLOY starts with filter JAVA, WORK1 and CACHE have no filter, and BUILDHOST is the only
    // node, so NOHOST is refused later.
    sql("INSERT INTO file_areas (area_id, filter_id) VALUES ('DEPLOY', 'JAVA')");
    sql("INSERT INTO file_areas (area_id) VALUES ('WORK1')");
    sql("INSERT INTO file_areas (area_id) VALUES ('CACHE')");
    sql("INSERT INTO network_nodes (node_name) VALUES ('BUILDHOST')");
    sql("INSERT INTO area_filters (filter_uid, filter_id, description) VALUES (70, 'JAVA', 'Java sources')");
    sql("INSERT INTO area_filters (filter_uid, filter_id) VALUES (71, 'DOCS')");
    // Rule 72 belongs to filter 70 and starts with no type_uid.
    sql("INSERT INTO area_filter_rules (area_filter_rule_uid, area_filter_uid, seq, rule_type, file_pattern) VALUES (72, 70, 1, 'INCLUDE', '*.java')");
  }

  @AfterAll
  static void close() { DimSystem.getSystem().unregisterSession(); }

  /**
   * The session and its list of lines outlive each test, so without this the equality checks would
   * also see earlier tests' lines.
   */
  @BeforeEach
  void clearLines() { session.getCmdLines().clear(); }

  /** An area named by its id, with the type and status the update is given; its node and directory are queried */
  static AdmObject area(String id, String type) throws Exception {
    AdmObject ret = object(id, FileArea.class);
    ret.setAttrValue("-AdmAttrNames.type_name", type);
    // In the command line a true status is written as ONLINE and a false one as OFFLINE, but only
    // when status is among the listed attributes.
    ret.setAttrValue("-AdmAttrNames.status", Boolean.TRUE);
    return ret;
  }

  /**
   * A null newId leaves the id unset, and attrNames decides which values are sent.
   */
  static Object update(String alias, AdmObject obj, String newId, String[] attrNames) throws Exception {
    Cmd cmd = AdmCmd.getCmd(alias, obj);
    if (newId != null) cmd.setAttrValue("-AdmAttrNames.id", newId);
    cmd.setAttrValue("-CmdArguments.attributeNames", Arrays.asList(attrNames));
    return cmd.execute();
  }

  @Test
  public void fileArea() throws Exception {
    AdmObject area = area("DEPLOY", "DEPLOYMENT");
    area.setAttrValue("-AdmAttrNames.description", "Test servers");
    area.setAttrValue("-AdmAttrNames.template_id", "JAVA");
    area.setAttrValue("-AdmAttrNames.area_transfer_post_script", "restart.sh");
    area.setAttrValue("-AdmAttrNames.stage_id", "QA");
    // Type DEPLOYMENT gives UA. The template id is written as /FILTER, and the post script takes
    // the middle of the three /TRANSFER_SCRIPTS slots, with $NONE in the other two. type_name adds
    // no qualifier of its own.
    AdmResult result = (AdmResult)update("WithBody.Update", area, "DEPLOY2", new String[] {"-AdmAttrNames.type_name",
        "-AdmAttrNames.status", "-AdmAttrNames.description", "-AdmAttrNames.template_id",
        "-AdmAttrNames.area_transfer_post_script", "-AdmAttrNames.stage_id"});
    assertEquals(Arrays.asList(new String[] {"UA DEPLOY /NEW_NAME=DEPLOY2 /DESCRIPTION=\"Test servers\" /STATUS=ONLINE"
        + " /FILTER=JAVA /TRANSFER_SCRIPTS=($NONE,restart.sh,$NONE) /STAGE=QA"}), session.getCmdLines());
    // The result's user data is the area's base id.
    assertEquals(area.getAdmBaseId(), result.getUserData());
  }

  @Test
  public void fileAreaQueried() throws Exception {
    AdmObject area = object("DEPLOY", FileArea.class);
    // template_id is read from the area's filter_id (JAVA), while area_directory stays null.
    query(area, Arrays.asList("-AdmAttrNames.template_id", "-AdmAttrNames.area_netnode_name", "-AdmAttrNames.area_directory"));
    assertEquals("JAVA", area.getAttrValue("-AdmAttrNames.template_id"));
    assertNull(area.getAttrValue("-AdmAttrNames.area_directory"), "no table keeps it");
  }

  @Test
  public void workAndLibraryCacheAreas() throws Exception {
    AdmObject work = area("WORK1", "WORK");
    work.setAttrValue("-AdmAttrNames.area_netnode_name", "BUILDHOST");
    work.setAttrValue("-CmdArguments.user_list", Arrays.asList(new String[] {"JOE", "ANN"}));
    // user_list is a command argument rather than an attribute, and is written as /USER_LIST=(JOE,
    // ANN).
    update("WithBody.Update", work, null, new String[] {"-AdmAttrNames.type_name", "-AdmAttrNames.area_netnode_name",
        "-CmdArguments.user_list"});
    AdmObject cache = area("CACHE", "LIBRARY CACHE");
    cache.setAttrValue("-AdmAttrNames.status", Boolean.FALSE);
    // LIBRARY CACHE gives ULCA. The new id equals the old one, so no /NEW_NAME is written.
    update("WithBody.Update", cache, "CACHE", new String[] {"-AdmAttrNames.type_name", "-AdmAttrNames.status"});
    assertEquals(Arrays.asList(new String[] {"UA WORK1 /NETWORK_NODE=BUILDHOST /USER_LIST=(JOE, ANN)",
        "ULCA CACHE /STATUS=OFFLINE"}), session.getCmdLines(), "no rename to the same name");
  }

  @Test
  public void fileAreaRenamedOnly() throws Exception {
    Cmd rename = AdmCmd.getCmd("WithBody.Update", area("WORK1", "WORK"));
    // Only the id is set and no attributeNames are given, yet a rename is still sent, and nothing
    // else.
    rename.setAttrValue("-AdmAttrNames.id", "WORK2");
    rename.execute();
    assertEquals(Arrays.asList(new String[] {"UA WORK1 /NEW_NAME=WORK2"}), session.getCmdLines());
  }

  @Test
  public void fileAreaRefused() throws Exception {
    // GONE has no row. On the last call the node is still NOHOST but is not listed, so the empty
    // directory is what gets refused. Every refusal comes before any line is logged.
    AdmObject area = area("GONE", "WORK");
    assertThrows(DimNotExistsException.class, () -> update("WithBody.Update", area, null, new String[] {"-AdmAttrNames.type_name"}));
    AdmObject work = area("WORK1", "WORK");
    work.setAttrValue("-AdmAttrNames.area_netnode_name", "NOHOST");
    assertThrows(DimNotExistsException.class, () -> update("WithBody.Update", work, null,
        new String[] {"-AdmAttrNames.type_name", "-AdmAttrNames.area_netnode_name"}));
    work.setAttrValue("-AdmAttrNames.area_directory", "");
    assertThrows(DimMandatoryAttributeException.class, () -> update("WithBody.Update", work, null,
        new String[] {"-AdmAttrNames.type_name", "-AdmAttrNames.area_directory"}));
    assertTrue(session.getCmdLines().isEmpty());
  }

  @Test
  public void fileAreaFilter() throws Exception {
    AdmObject filter = new FileAreaFilter("JAVA");
    filter.setAttrValue("-AdmAttrNames.description", "Java sources and resources");
    // A filter update returns null and changes the area_filters row of JAVA, uid 70.
    assertNull(update("WithAttrs.Update", filter, null, new String[] {"-AdmAttrNames.description"}));
    assertEquals("Java sources and resources", firstValue("SELECT description FROM area_filters WHERE filter_uid = 70"));
    Cmd rename = AdmCmd.getCmd("WithAttrs.Update", filter);
    rename.setAttrValue("-AdmAttrNames.id", "JAVA_SRC");
    rename.execute();
    assertEquals("JAVA_SRC", firstValue("SELECT filter_id FROM area_filters WHERE filter_uid = 70"));
    // After the updates user_name holds DMSYS.
    assertEquals("DMSYS", firstValue("SELECT user_name FROM area_filters WHERE filter_uid = 70"));
  }

  @Test
  public void fileAreaFilterRefused() throws Exception {
    // NONE has no row. Renaming DOCS to its own id counts as already existing, unlike file areas,
    // where the same name simply writes no rename. MANUALS is a free id, but with the privilege
    // rows of code 3 deleted the rename is refused.
    assertThrows(DimNotExistsException.class, () -> update("WithAttrs.Update", new FileAreaFilter("NONE"), "X", new String[0]));
    assertThrows(DimAlreadyExistsException.class, () -> update("WithAttrs.Update", new FileAreaFilter("DOCS"), "DOCS", new String[0]));
    sql("DELETE FROM user_privileges WHERE privilege_code = 3");
    try {
      assertThrows(DimNoPrivilegeException.class, () -> update("WithAttrs.Update", new FileAreaFilter("DOCS"), "MANUALS", new String[0]));
    } finally {
      // The row goes back in finally, so later tests keep the privilege even when the assertion
      // fails.
      sql("INSERT INTO user_privileges (user_name, privilege_code, product_id) VALUES ('DMSYS', 3, '$GENERIC')");
    }
    // None of the three refusals renamed DOCS.
    assertEquals("DOCS", firstValue("SELECT filter_id FROM area_filters WHERE filter_uid = 71"));
  }

  @Test
  public void fileAreaFilterRule() throws Exception {
    // The rule's id is uid 72 with the spec filter uid:rule uid, 70:72.
    AdmObject rule = AdmHelperCmd.getObject(AdmHelperCmd.newAdmBaseId(72, FileAreaFilterRule.class, null,
        AdmHelperCmd.newAdmBaseId("70:72", FileAreaFilterRule.class)));
    AdmObject type = new Type("PAYROLL", "SRC", Item.class);
    // The type is stored by this object uid, 50, as the type_uid read below shows.
    type.setAttrValue("-AdmAttrNames.object_uid", new AdmUid(50, Type.class));
    rule.setAttrValue("-AdmAttrNames.area_filter_rule_seq", Integer.valueOf(2));
    rule.setAttrValue("-AdmAttrNames.file_pattern", "src/*.java");
    rule.setAttrValue("-AdmAttrNames.type", type);
    assertNull(update("WithAttrs.Update", rule, null, new String[] {"-AdmAttrNames.area_filter_rule_seq",
        "-AdmAttrNames.file_pattern", "-AdmAttrNames.type"}));
    // seq and file_pattern take the new values, while rule_type stays INCLUDE because it is not
    // listed.
    assertEquals("2 INCLUDE src/*.java 50", firstValue("SELECT seq || ' ' || rule_type || ' ' || file_pattern || ' ' || type_uid"
        + " FROM area_filter_rules WHERE area_filter_rule_uid = 72"));
    rule.setAttrValue("-AdmAttrNames.file_pattern", "lib/*.java");
    // Only the pattern is listed, so type_uid stays 50.
    update("WithAttrs.Update", rule, null, new String[] {"-AdmAttrNames.file_pattern"});
    assertEquals("lib/*.java 50", firstValue("SELECT file_pattern || ' ' || type_uid FROM area_filter_rules WHERE area_filter_rule_uid = 72"),
                 "the type is kept");

    rule.setAttrValue("-AdmAttrNames.file_pattern", "");
    // Clearing the pattern alone is refused.
    assertThrows(DimInvalidRuleException.class, () -> update("WithAttrs.Update", rule, null, new String[] {"-AdmAttrNames.file_pattern"}),
                 "a rule needs a pattern, a format or a type");
  }
}
