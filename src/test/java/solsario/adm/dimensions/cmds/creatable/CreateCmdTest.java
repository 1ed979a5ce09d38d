/*
 * Exercises Creatable.Create and Creatable.Rename on one session opened as createtest, whose
 * fixture rows from open are shared by all tests. Each test gets a command from AdmCmd through
 * create or rename and checks the class the alias resolves to. It then runs the command, reads the
 * new id from the AdmResult user data and compares the rows written using rows queries. Most tests
 * then expect refusals (existing object, missing object, invalid attribute, missing privilege) and
 * end with a query showing that the refused calls changed nothing.
 */
package solsario.adm.dimensions.cmds.creatable;

import static org.junit.jupiter.api.Assertions.*;
import static solsario.adm.dimensions.session.TestSession.*;

import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.AdmResult;
import solsario.adm.dimensions.exception.AuthPointInfoFailedException;
import solsario.adm.dimensions.exception.AuthPointInfoRequiredException;
import solsario.adm.dimensions.exception.DimAlreadyExistsException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.exception.DimNotExistsException;
import solsario.adm.dimensions.objects.Baseline;
import solsario.adm.dimensions.objects.ChangeDocument;
import solsario.adm.dimensions.objects.ChdocRelationshipName;
import solsario.adm.dimensions.objects.Format;
import solsario.adm.dimensions.objects.Item;
import solsario.adm.dimensions.objects.ItemRelationshipType;
import solsario.adm.dimensions.objects.Library;
import solsario.adm.dimensions.objects.LifeCycle;
import solsario.adm.dimensions.objects.LifeCycleState;
import solsario.adm.dimensions.objects.LocalAttributeDefinition;
import solsario.adm.dimensions.objects.NetBaseDatabase;
import solsario.adm.dimensions.objects.Part;
import solsario.adm.dimensions.objects.PrimedAttributeMapping;
import solsario.adm.dimensions.objects.RelationshipName;
import solsario.adm.dimensions.objects.ReplChdocMasterConfig;
import solsario.adm.dimensions.objects.ReplChdocSubordinateConfig;
import solsario.adm.dimensions.objects.Type;
import solsario.adm.dimensions.objects.TypePriming;
import solsario.adm.dimensions.objects.UpdateRulesObject;
import solsario.adm.dimensions.objects.User;
import solsario.adm.dimensions.objects.WorkSet;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.session.TestSession;
import solsario.adm.dimensions.system.DimSystem;
import solsario.adm.dimensions.system.PasswordAuthPointInfo;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.Cmd;

/** Creatable.Create and Creatable.Rename */
public class CreateCmdTest {
  /**
   * Stored in a static field because the replication test uses this session again to set its
   * current root object.
   */
  static TestSession session;

  @BeforeAll
  static void open() throws Exception {
    // Later tests refer to fixture uids by number (110, 111, 120, 121, 130, 200, 210, 220 and
    // 230), so changing one here means changing those tests too.
    session = TestSession.open("createtest");
    // LC_BASE, with the transition DRAFT to OPEN and states numbered 1 and 2, is the lifecycle
    // copied by createLifecycle and given to the SRC type in createType.
    sql("INSERT INTO lifecycle_desc (lifecycle_id, description) VALUES ('LC_BASE', 'base')");
    sql("INSERT INTO life_cycles (lifecycle_id, doc_status, next_doc_status, norm_lc) VALUES ('LC_BASE', 'DRAFT', 'OPEN', 'Y')");
    sql("INSERT INTO norm_lifecycle (lifecycle_id, status, state_seq_no) VALUES ('LC_BASE', 'DRAFT', 1)");
    sql("INSERT INTO norm_lifecycle (lifecycle_id, status, state_seq_no) VALUES ('LC_BASE', 'OPEN', 2)");
    // the product PAYROLL, where DMSYS manages types and libraries
    sql("INSERT INTO product_catalogue (obj_uid, product_id) VALUES (100, 'PAYROLL')");
    sql("INSERT INTO user_privileges (user_name, privilege_code, product_id) VALUES ('DMSYS', 305, 'PAYROLL')");
    sql("INSERT INTO user_privileges (user_name, privilege_code, product_id) VALUES ('DMSYS', 303, 'PAYROLL')");
    // The PRODUCT type of PAYROLL holds the library, node and protection that createType expects
    // to find on a new item type.
    sql("INSERT INTO obj_types (type_uid, product_id, type_name, type_flag, library, node_name, lib_protection)"
      + " VALUES (101, 'PAYROLL', 'PRODUCT', 'P', '/lib/payroll', 'NODE1', 'RW')");
    // A type named SOURCES is refused as already existing because of this group row.
    sql("INSERT INTO item_type_groups (item_type_group) VALUES ('SOURCES')");
    // item types LIB and HDR, the item relationship name DEPENDS
    sql("INSERT INTO obj_types (type_uid, product_id, type_name, type_flag) VALUES (110, 'PAYROLL', 'LIB', 'I')");
    // LIB (110) is also the row that receives the path of the library LIB, and together with HDR
    // (111) it forms the item relationship type checked later.
    sql("INSERT INTO obj_types (type_uid, product_id, type_name, type_flag) VALUES (111, 'PAYROLL', 'HDR', 'I')");
    // DEPENDS gets uid 200, the uid the relationship test passes to object and looks up in
    // item_rel_types.
    sql("INSERT INTO cpl_catalogue (obj_uid, obj_class, obj_id) VALUES (200, 4, 'DEPENDS')");
    // request types PR and TASK with attributes 3 and 4, TASK primed from PR
    sql("INSERT INTO obj_types (type_uid, product_id, type_name, type_flag) VALUES (120, 'PAYROLL', 'PR', 'C')");
    sql("INSERT INTO obj_types (type_uid, product_id, type_name, type_flag) VALUES (121, 'PAYROLL', 'TASK', 'C')");
    // PR has only attribute 3 and TASK only attribute 4, which is why mapping 3 to 4 is accepted
    // and attribute 5 of PR is refused.
    sql("INSERT INTO user_obj_attributes (type_uid, attr_no, type_flag) VALUES (120, 3, 'C')");
    sql("INSERT INTO user_obj_attributes (type_uid, attr_no, type_flag) VALUES (121, 4, 'C')");
    // Priming 210 runs from PR (120) to TASK (121), matching the spec 120:121 used for TypePriming
    // and the priming_uid read back.
    sql("INSERT INTO type_primings (priming_uid, type_uid, related_type_uid) VALUES (210, 120, 121)");
    // the request replication configuration RC1 of this site (base database 30)
    sql("INSERT INTO sysobj_catalogue (obj_uid, obj_class, obj_id, revision) VALUES (300, 61, 'RC1', '0')");
    // attr_1 '30' ties revision 0 of RC1 to base database uid 30, the uid the replication test
    // gives this site.
    sql("INSERT INTO sysobj_attributes (obj_uid, seq, attr_1) VALUES (300, 1, '30')");
    // the request relationship name BLOCKS in PAYROLL, and BLOCKED_BY
    sql("INSERT INTO cpl_catalogue (obj_uid, obj_class, obj_id, product_id) VALUES (220, 3, 'REL_BLOCKS', 'PAYROLL')");
    sql("INSERT INTO cpl_attributes (obj_uid, seq, attr_1) VALUES (220, 1, 'BLOCKS')");
    // Only this catalogue id carries the name BLOCKED_BY in the fixture, because it has no
    // attribute row, and the rename test expects it to block renaming BLOCKS to BLOCKED_BY.
    sql("INSERT INTO cpl_catalogue (obj_uid, obj_class, obj_id, product_id) VALUES (221, 3, 'REL_BLOCKED_BY', 'PAYROLL')");
    // the lifecycle LC_REN: DRAFT -> OPEN (sensitive) -> CLOSED, OPEN is the state of a stage and a rule
    sql("INSERT INTO lifecycle_desc (lifecycle_id, description) VALUES ('LC_REN', 'rename')");
    // LC_REN puts OPEN everywhere a state rename must reach: two transitions, norm_lifecycle,
    // lc_state_info, the REN type's extract_state and the attributes of rule 230.
    sql("INSERT INTO life_cycles (lifecycle_id, doc_status, next_doc_status, norm_lc) VALUES ('LC_REN', 'DRAFT', 'OPEN', 'Y')");
    sql("INSERT INTO life_cycles (lifecycle_id, doc_status, next_doc_status, norm_lc) VALUES ('LC_REN', 'OPEN', 'CLOSED', 'Y')");
    sql("INSERT INTO norm_lifecycle (lifecycle_id, status, state_seq_no) VALUES ('LC_REN', 'DRAFT', 1)");
    sql("INSERT INTO norm_lifecycle (lifecycle_id, status, state_seq_no) VALUES ('LC_REN', 'OPEN', 2)");
    sql("INSERT INTO norm_lifecycle (lifecycle_id, status, state_seq_no) VALUES ('LC_REN', 'CLOSED', 3)");
    sql("INSERT INTO lc_state_info (lifecycle_id, status, sensitive) VALUES ('LC_REN', 'OPEN', 'Y')");
    sql("INSERT INTO obj_types (type_uid, product_id, type_name, type_flag, lifecycle_id, extract_state) VALUES (130, 'PAYROLL', 'REN', 'I', 'LC_REN', 'OPEN')");
    // Type 130 is related to 230 with rel_class 50, and attr_3 and attr_7 of 230 hold OPEN and
    // CLOSED; the rename test expects only the OPEN value to change.
    sql("INSERT INTO cpl_rels (obj_uid, related_uid, rel_class) VALUES (130, 230, 50)");
    sql("INSERT INTO cpl_attributes (obj_uid, seq, attr_1, attr_3, attr_7) VALUES (230, 1, '1', 'OPEN', 'CLOSED')");
  }

  @AfterAll
  static void close() { DimSystem.getSystem().unregisterSession(); }

  /**
   * The arguments alternate attribute name and value, so create(Format.class, "-AdmAttrNames.id",
   * "TEXT") sets one attribute; an odd count throws ArrayIndexOutOfBoundsException. The command
   * comes back unexecuted, so a test can check its class or expect an exception from setting an
   * attribute or from execute.
   */
  static Cmd create(Class c, Object... args) throws Exception {
    Cmd cmd = AdmCmd.getCmd("Creatable.Create", c);
    for (int i = 0; i < args.length; i += 2) cmd.setAttrValue((String)args[i], args[i + 1]);
    return cmd;
  }

  @Test
  public void createLifecycle() throws Exception {
    // Priming from LC_BASE is expected to copy its transition and both of its states into LC_NEW.
    Cmd cmd = create(LifeCycle.class, "-AdmAttrNames.id", "LC_NEW", "-AdmAttrNames.description", "new one",
      "-CmdArguments.PrimeBasedOnChangeDocument", "LC_BASE");
    assertEquals(CreateLifecycleCmd.class, cmd.getClass());
    AdmResult result = (AdmResult)cmd.execute();
    // The result's user data is the new object's AdmBaseId, which here prints as just the
    // lifecycle id.
    AdmBaseId id = (AdmBaseId)result.getUserData();
    assertEquals(LifeCycle.class, id.getObjType());
    assertEquals("LC_NEW", id.toString());
    // The originator written is DMSYS, the user of this session.
    assertEquals("new one DMSYS", rows("SELECT description || ' ' || originator FROM lifecycle_desc WHERE lifecycle_id=:I1", "LC_NEW"));
    assertEquals("DRAFT>OPEN", rows("SELECT doc_status || '>' || next_doc_status FROM life_cycles WHERE lifecycle_id=:I1", "LC_NEW"));
    assertEquals("DRAFT OPEN", rows("SELECT status FROM norm_lifecycle WHERE lifecycle_id=:I1 ORDER BY state_seq_no", "LC_NEW"));

    assertThrows(DimAlreadyExistsException.class, () -> create(LifeCycle.class, "-AdmAttrNames.id", "LC_NEW").execute());
    assertThrows(DimAlreadyExistsException.class, () -> create(LifeCycle.class, "-AdmAttrNames.id", "LC_OTHER",
      "-CmdArguments.PrimeBasedOnChangeDocument", "LC_NONE").execute(), "the lifecycle to copy is missing");
    refusedWithoutPrivilege(() -> create(LifeCycle.class, "-AdmAttrNames.id", "LC_OTHER").execute());
    assertEquals("", rows("SELECT lifecycle_id FROM lifecycle_desc WHERE lifecycle_id=:I1", "LC_OTHER"));
  }

  @Test
  public void createType() throws Exception {
    // AdmObjectClass Item makes this an item type; the id string adds the class name after a
    // hyphen.
    Cmd cmd = create(Type.class, "-CmdArguments.AdmObjectClass", Item.class, "-AdmAttrNames.product_name", "PAYROLL",
      "-AdmAttrNames.id", "SRC", "-AdmAttrNames.description", "sources", "-AdmAttrNames.lifecycle_id", "LC_BASE");
    assertEquals(CreateTypeCmd.class, cmd.getClass());
    AdmBaseId id = (AdmBaseId)((AdmResult)cmd.execute()).getUserData();
    assertEquals(Type.class, id.getObjType());
    assertEquals("PAYROLL:SRC-solsario.adm.dimensions.objects.Item", id.toString());
    String uid = rows("SELECT type_uid FROM obj_types WHERE product_id='PAYROLL' AND type_name='SRC' AND type_flag='I'");
    // Besides the given lifecycle and description, the row gets template2 4129 and buildable N
    // without either being passed.
    assertEquals("LC_BASE 4129 sources N", rows("SELECT lifecycle_id || ' ' || template2 || ' ' || description || ' ' || buildable"
      + " FROM obj_types WHERE type_uid=:I1", uid));
    // The type also gets a cpl_catalogue row under its own type_uid, with obj_class 59 and the
    // type name as its id.
    assertEquals("59 SRC", rows("SELECT obj_class || ' ' || obj_id FROM cpl_catalogue WHERE obj_uid=:I1", uid), "the type's entity");
    assertEquals("/lib/payroll NODE1 RW", rows("SELECT library || ' ' || node_name || ' ' || lib_protection FROM obj_types"
      + " WHERE type_uid=:I1", uid), "the library of the product's PRODUCT type");

    // a request type: its own default options and super type, no library copied
    create(Type.class, "-CmdArguments.AdmObjectClass", ChangeDocument.class, "-AdmAttrNames.product_name", "PAYROLL",
      "-AdmAttrNames.id", "CR", "-AdmAttrNames.description", "change requests").execute();
    // For a ChangeDocument type the expected values are template2 2048, super_type 2, library
    // $DATABASE and seq 1, none of them passed in.
    assertEquals("2048 2 $DATABASE 1", rows("SELECT template2 || ' ' || super_type || ' ' || library || ' ' || seq FROM obj_types"
      + " WHERE product_id='PAYROLL' AND type_name='CR' AND type_flag='C'"));
  }

  @Test
  public void createTypeRefusals() throws Exception {
    // The same array is passed twice: the first call creates DOC, and the second meets the
    // existing row.
    Object[] args = {"-CmdArguments.AdmObjectClass", Item.class, "-AdmAttrNames.product_name", "PAYROLL",
      "-AdmAttrNames.id", "DOC", "-AdmAttrNames.description", "docs"};
    create(Type.class, args).execute();
    assertThrows(DimAlreadyExistsException.class, () -> create(Type.class, args).execute());
    assertThrows(DimAlreadyExistsException.class, () -> create(Type.class, "-CmdArguments.AdmObjectClass", Item.class,
      "-AdmAttrNames.product_name", "PAYROLL", "-AdmAttrNames.id", "SOURCES", "-AdmAttrNames.description", "x").execute(),
      "the name of an item type group");
    assertThrows(DimNotExistsException.class, () -> create(Type.class, "-CmdArguments.AdmObjectClass", Baseline.class,
      "-AdmAttrNames.product_name", "PAYROLL", "-AdmAttrNames.id", "BL", "-AdmAttrNames.description", "x",
      "-AdmAttrNames.lifecycle_id", "LC_NONE").execute());
    assertThrows(DimInvalidAttributeException.class, () -> create(Type.class, "-CmdArguments.AdmObjectClass", WorkSet.class,
      "-AdmAttrNames.product_name", "PAYROLL", "-AdmAttrNames.id", "A-B", "-AdmAttrNames.description", "x").execute());
    // Here the exception comes from create itself, while AdmObjectClass is being set to User,
    // before there is anything to execute.
    assertThrows(AttrException.class, () -> create(Type.class, "-CmdArguments.AdmObjectClass", User.class));
    refusedWithoutPrivilege(() -> create(Type.class, "-CmdArguments.AdmObjectClass", Part.class,
      "-AdmAttrNames.product_name", "PAYROLL", "-AdmAttrNames.id", "PT", "-AdmAttrNames.description", "x").execute());
    // Of the five names tried, only DOC was written.
    assertEquals("DOC", rows("SELECT type_name FROM obj_types WHERE product_id='PAYROLL' AND type_name IN ('DOC', 'SOURCES', 'BL', 'A-B', 'PT')"));
  }

  @Test
  public void createItemRelationshipType() throws Exception {
    Type lib = new Type("PAYROLL", "LIB", Item.class);
    Type hdr = new Type("PAYROLL", "HDR", Item.class);
    AdmObject depends = object(200, "DEPENDS", RelationshipName.class);
    Cmd cmd = create(ItemRelationshipType.class, "-AdmAttrNames.reltype_type_obj", lib, "-AdmAttrNames.reltype_sub_type_obj", hdr,
      "-AdmAttrNames.relname_obj", depends, "-AdmAttrNames.rel_is_child_inherit", Boolean.TRUE);
    assertEquals(CreateItemRelTypeCmd.class, cmd.getClass());
    AdmBaseId id = (AdmBaseId)((AdmResult)cmd.execute()).getUserData();
    assertEquals(ItemRelationshipType.class, id.getObjType());
    // The row stores the relationship name, the uids of LIB and HDR, and inherit_flag 2 for
    // rel_is_child_inherit TRUE.
    assertEquals("DEPENDS 110 111 2", rows("SELECT relname || ' ' || type_uid || ' ' || sub_type_uid || ' ' || inherit_flag"
      + " FROM item_rel_types WHERE relname_uid=200"));

    // The same type, subtype and name without the inherit flag still count as a duplicate, so the
    // flag is not part of the match.
    assertThrows(DimAlreadyExistsException.class, () -> create(ItemRelationshipType.class, "-AdmAttrNames.reltype_type_obj", lib,
      "-AdmAttrNames.reltype_sub_type_obj", hdr, "-AdmAttrNames.relname_obj", depends).execute());
    assertThrows(DimInvalidAttributeException.class, () -> create(ItemRelationshipType.class, "-AdmAttrNames.reltype_type_obj", lib,
      "-AdmAttrNames.reltype_sub_type_obj", new Type("PAYROLL", "PR", ChangeDocument.class), "-AdmAttrNames.relname_obj", depends).execute(),
      "a request type");
    refusedWithoutPrivilege(() -> create(ItemRelationshipType.class, "-AdmAttrNames.reltype_type_obj", hdr,
      "-AdmAttrNames.reltype_sub_type_obj", lib, "-AdmAttrNames.relname_obj", depends).execute());
    // One row in item_rel_types: none of the refused calls wrote one.
    assertEquals("1", rows("SELECT COUNT(*) FROM item_rel_types"));
  }

  @Test
  public void createPrimedAttributeMapping() throws Exception {
    AdmObject priming = object("120:121", TypePriming.class);
    Cmd cmd = create(PrimedAttributeMapping.class, "-CmdArguments.AdmObject", priming,
      "-AdmAttrNames.TYPE_PRIMING_FROM_ATTR_OBJ", attr("120:3"), "-AdmAttrNames.TYPE_PRIMING_TO_ATTR_OBJ", attr("121:4"));
    assertEquals(CreatePrimedAttributeMappingCmd.class, cmd.getClass());
    AdmBaseId id = (AdmBaseId)((AdmResult)cmd.execute()).getUserData();
    assertEquals(PrimedAttributeMapping.class, id.getObjType());
    // The id prints as the from and to attribute numbers, 3:4, and its scope is the priming's id.
    assertEquals("3:4", id.toString());
    assertEquals(priming.getAdmBaseId(), id.getScope());
    assertEquals("3>4", rows("SELECT from_attr_no || '>' || to_attr_no FROM primed_attr_mappings WHERE priming_uid=210"));

    // Attribute 3 of PR is refused as a source a second time, even with another target.
    assertThrows(DimAlreadyExistsException.class, () -> create(PrimedAttributeMapping.class, "-CmdArguments.AdmObject", priming,
      "-AdmAttrNames.TYPE_PRIMING_FROM_ATTR_OBJ", attr("120:3"), "-AdmAttrNames.TYPE_PRIMING_TO_ATTR_OBJ", attr("121:10000")).execute(),
      "attribute 3 is mapped already");
    assertThrows(DimInvalidAttributeException.class, () -> create(PrimedAttributeMapping.class, "-CmdArguments.AdmObject", priming,
      "-AdmAttrNames.TYPE_PRIMING_FROM_ATTR_OBJ", attr("120:5"), "-AdmAttrNames.TYPE_PRIMING_TO_ATTR_OBJ", attr("121:4")).execute(),
      "PR has no attribute 5");
    assertThrows(DimInvalidAttributeException.class, () -> create(PrimedAttributeMapping.class, "-CmdArguments.AdmObject", priming,
      "-AdmAttrNames.TYPE_PRIMING_FROM_ATTR_OBJ", attr("120:10000"), "-AdmAttrNames.TYPE_PRIMING_TO_ATTR_OBJ", attr("121:4")).execute(),
      "the detailed description is no source");
    refusedWithoutPrivilege(() -> create(PrimedAttributeMapping.class, "-CmdArguments.AdmObject", priming,
      "-AdmAttrNames.TYPE_PRIMING_FROM_ATTR_OBJ", attr("120:3"), "-AdmAttrNames.TYPE_PRIMING_TO_ATTR_OBJ", attr("121:4")).execute());
    assertEquals("1", rows("SELECT COUNT(*) FROM primed_attr_mappings"));
  }

  /**
   * Specs here are a type uid and an attribute number, so 120:3 is attribute 3 of PR.
   */
  static AdmObject attr(String spec) throws Exception {
    return object(spec, LocalAttributeDefinition.class);
  }

  @Test
  public void createRequestReplicationSubordinate() throws Exception {
    // Uid 30 is the base database named in RC1's attr_1; 31 is a remote site with no row in the
    // fixture.
    AdmObject thisSite = object(30, "LOCALHOST:CREATETEST@DIM10", NetBaseDatabase.class);
    AdmObject remote = object(31, "NODE2:REMOTE@DIM10", NetBaseDatabase.class);
    // Makes the database whose uid RC1 records the session's current root object before any
    // command is looked up.
    session.setCurRootObj(thisSite);
    AdmObject master = object("RC1", ReplChdocMasterConfig.class);
    Cmd cmd = create(ReplChdocSubordinateConfig.class, "-AdmAttrNames.REPL_CONFIG_OBJ", master, "-AdmAttrNames.REPL_BASEDB_OBJ", remote,
      "-CmdArguments.chdoc_types", Arrays.asList(new Object[] {new Type("PAYROLL", "PR", ChangeDocument.class)}));
    assertEquals(CreateReplChdocSubordinateConfigCmd.class, cmd.getClass());
    AdmBaseId id = (AdmBaseId)((AdmResult)cmd.execute()).getUserData();
    assertEquals(ReplChdocSubordinateConfig.class, id.getObjType());
    // The subordinate is stored as revision 1 of RC1, hence the id RC1;1 and a new
    // sysobj_catalogue row with revision '1'.
    assertEquals("RC1;1", id.toString());
    String uid = rows("SELECT obj_uid FROM sysobj_catalogue WHERE obj_id='RC1' AND obj_class=61 AND revision='1'");
    assertEquals("DMSYS", rows("SELECT originator FROM sysobj_catalogue WHERE obj_uid=:I1", uid));
    // attr_1 holds the remote uid 31 and attr_6 its name; the values Y, Y, N, N and N are written
    // without being passed.
    assertEquals("31 Y Y N NODE2:REMOTE@DIM10 N N", rows("SELECT attr_1 || ' ' || attr_3 || ' ' || attr_4 || ' ' || attr_5 || ' '"
      + " || attr_6 || ' ' || attr_12 || ' ' || attr_13 FROM sysobj_attributes WHERE obj_uid=:I1", uid));
    // The PR type given in chdoc_types is linked by its uid 120 with rel_class 56.
    assertEquals("120 56", rows("SELECT related_uid || ' ' || rel_class FROM sysobj_rels WHERE obj_uid=:I1", uid));

    assertThrows(DimAlreadyExistsException.class, () -> create(ReplChdocSubordinateConfig.class, "-AdmAttrNames.REPL_CONFIG_OBJ", master,
      "-AdmAttrNames.REPL_BASEDB_OBJ", remote).execute(), "the site is a subordinate already");
    assertThrows(DimNotExistsException.class, () -> create(ReplChdocSubordinateConfig.class, "-AdmAttrNames.REPL_CONFIG_OBJ",
      object("RC2", ReplChdocMasterConfig.class), "-AdmAttrNames.REPL_BASEDB_OBJ", remote).execute());
    // A type of $GENERIC in chdoc_types is refused as invalid, unlike the PAYROLL type accepted
    // above.
    assertThrows(DimInvalidAttributeException.class, () -> create(ReplChdocSubordinateConfig.class, "-AdmAttrNames.REPL_CONFIG_OBJ", master,
      "-AdmAttrNames.REPL_BASEDB_OBJ", remote, "-CmdArguments.chdoc_types",
      Arrays.asList(new Object[] {new Type("$GENERIC", "PR", ChangeDocument.class)})).execute());
    refusedWithoutPrivilege(() -> create(ReplChdocSubordinateConfig.class, "-AdmAttrNames.REPL_CONFIG_OBJ", master,
      "-AdmAttrNames.REPL_BASEDB_OBJ", thisSite).execute());
    // RC1 still has only revisions 0 and 1 after the refusals.
    assertEquals("0 1", rows("SELECT revision FROM sysobj_catalogue WHERE obj_id='RC1' ORDER BY revision"));
  }

  @Test
  public void createFormatLibraryAndRulesObject() throws Exception {
    Cmd cmd = create(Format.class, "-AdmAttrNames.id", "TEXT", "-AdmAttrNames.description", "text files",
      "-AdmAttrNames.mime_type", "text/plain");
    assertEquals(CreateFormatCmd.class, cmd.getClass());
    assertEquals("TEXT", ((AdmResult)cmd.execute()).getUserData().toString());
    // A format is stored as a cpl_catalogue row of obj_class 57, with its mime type in attr_2 of
    // the attribute row with seq 1.
    assertEquals("text files text/plain", rows("SELECT cc.description || ' ' || ca.attr_2 FROM cpl_catalogue cc, cpl_attributes ca"
      + " WHERE cc.obj_id='TEXT' AND cc.obj_class=57 AND ca.obj_uid=cc.obj_uid AND ca.seq=1"));
    assertThrows(DimAlreadyExistsException.class, () -> create(Format.class, "-AdmAttrNames.id", "TEXT").execute());
    // With -CmdArguments.update TRUE the command expects an existing format, so BINARY, which was
    // never created, gives DimNotExistsException.
    assertThrows(DimNotExistsException.class, () -> create(Format.class, "-AdmAttrNames.id", "BINARY",
      "-CmdArguments.update", Boolean.TRUE).execute());
    refusedWithoutPrivilege(() -> create(Format.class, "-AdmAttrNames.id", "BINARY").execute());

    // A library is written onto the obj_types row of the type with the same name in the product:
    // LIB lands on row 110, and library_is_delta TRUE is stored as delta_lib Y.
    cmd = create(Library.class, "-AdmAttrNames.product_name", "PAYROLL", "-AdmAttrNames.id", "LIB",
      "-AdmAttrNames.library_path", "/lib/lib", "-AdmAttrNames.library_is_delta", Boolean.TRUE);
    assertEquals(CreateLibraryCmd.class, cmd.getClass());
    assertEquals("PAYROLL:LIB", ((AdmResult)cmd.execute()).getUserData().toString());
    assertEquals("/lib/lib Y", rows("SELECT library || ' ' || delta_lib FROM obj_types WHERE type_uid=110"));
    // NONE has no type row in PAYROLL, so there is nothing to put the library on.
    assertThrows(DimNotExistsException.class, () -> create(Library.class, "-AdmAttrNames.product_name", "PAYROLL",
      "-AdmAttrNames.id", "NONE", "-AdmAttrNames.library_path", "/x").execute());
    refusedWithoutPrivilege(() -> create(Library.class, "-AdmAttrNames.product_name", "PAYROLL", "-AdmAttrNames.id", "LIB",
      "-AdmAttrNames.library_path", "/x").execute());
    // The path is still the first one after the refused call.
    assertEquals("/lib/lib", rows("SELECT library FROM obj_types WHERE type_uid=110"));

    // The type is passed as an object with uid 121 and the spec PAYROLL:TASK- followed by the
    // ChangeDocument class name, the same form as the Type id string above.
    cmd = create(UpdateRulesObject.class, "-AdmAttrNames.type", object(121, "PAYROLL:TASK-" + ChangeDocument.class.getName(), Type.class));
    assertEquals(CreateUpdateRulesObjectCmd.class, cmd.getClass());
    AdmBaseId id = (AdmBaseId)((AdmResult)cmd.execute()).getUserData();
    assertEquals(UpdateRulesObject.class, id.getObjType());
    // The new rules object is a cpl_catalogue row named CM_AUR_ followed by the type name, with
    // obj_class 1, in the type's product. Type 121 links to it through a cpl_rels row of rel_class
    // 1, and the id is an AdmUid whose uid selects that row.
    assertEquals("CM_AUR_TASK 1 PAYROLL", rows("SELECT cc.obj_id || ' ' || cc.obj_class || ' ' || cc.product_id FROM cpl_catalogue cc, cpl_rels cr"
      + " WHERE cr.obj_uid=121 AND cr.related_uid=cc.obj_uid AND cr.rel_class=1 AND cc.obj_uid=:I1", Long.valueOf(((AdmUid)id).getUid())));
  }

  @Test
  public void renameLifecycleState() throws Exception {
    // The state is identified by its name and by the base id of LC_REN as its scope.
    LifeCycleState open = new LifeCycleState("OPEN", object("LC_REN", LifeCycle.class).getAdmBaseId());
    Cmd cmd = AdmCmd.getCmd("Creatable.Rename", open);
    assertEquals(RenameLifecycleStateCmd.class, cmd.getClass());
    cmd.setAttrValue("-AdmAttrNames.id", "ACTIVE");
    assertThrows(AuthPointInfoRequiredException.class, () -> cmd.execute(), "OPEN is sensitive: the password is asked for");
    // With this auth info the command fails authentication, and the transitions read next show
    // that nothing was renamed.
    cmd.setAttrValue("-CmdArguments.auth_point_info", new PasswordAuthPointInfo(""));
    assertThrows(AuthPointInfoFailedException.class, () -> cmd.execute());
    assertEquals("DRAFT>OPEN OPEN>CLOSED", rows("SELECT doc_status || '>' || next_doc_status FROM life_cycles WHERE lifecycle_id='LC_REN'"
      + " ORDER BY doc_status"));
    // With the accepted password the rename goes through.
    cmd.setAttrValue("-CmdArguments.auth_point_info", new PasswordAuthPointInfo("secret"));
    assertEquals("Operation Completed", cmd.execute());
    // OPEN is replaced everywhere it appeared: in both transitions, in norm_lifecycle at the same
    // position 2, in lc_state_info, in type 130's extract_state and in attr_3 of rule 230, while
    // CLOSED in attr_7 stays.
    assertEquals("ACTIVE>CLOSED DRAFT>ACTIVE", rows("SELECT doc_status || '>' || next_doc_status FROM life_cycles WHERE lifecycle_id='LC_REN'"
      + " ORDER BY doc_status"));
    assertEquals("DRAFT ACTIVE CLOSED", rows("SELECT status FROM norm_lifecycle WHERE lifecycle_id='LC_REN' ORDER BY state_seq_no"));
    assertEquals("ACTIVE", rows("SELECT status FROM lc_state_info WHERE lifecycle_id='LC_REN'"));
    assertEquals("ACTIVE", rows("SELECT extract_state FROM obj_types WHERE type_uid=130"));
    assertEquals("ACTIVE CLOSED", rows("SELECT attr_3 || ' ' || attr_7 FROM cpl_attributes WHERE obj_uid=230"), "the update rule");

    // DRAFT is in the same lifecycle, built from OPEN's scope; it has no lc_state_info row, and
    // these calls pass no auth info.
    LifeCycleState draft = new LifeCycleState("DRAFT", open.getAdmBaseId().getScope());
    assertThrows(DimAlreadyExistsException.class, () -> rename(draft, "CLOSED"), "CLOSED exists");
    // A state missing from the lifecycle raises the general DimBaseException.
    assertThrows(DimBaseException.class, () -> rename(new LifeCycleState("GONE", open.getAdmBaseId().getScope()), "NEW"), "no state GONE");
    refusedWithoutPrivilege(() -> rename(draft, "NEW"));
    assertEquals("DRAFT ACTIVE CLOSED", rows("SELECT status FROM norm_lifecycle WHERE lifecycle_id='LC_REN' ORDER BY state_seq_no"));
  }

  /**
   * Looks the command up, sets the new id and runs it in one step, returning the command's result;
   * used where a test needs no other argument.
   */
  static Object rename(AdmObject obj, String newId) throws Exception {
    Cmd cmd = AdmCmd.getCmd("Creatable.Rename", obj);
    cmd.setAttrValue("-AdmAttrNames.id", newId);
    return cmd.execute();
  }

  @Test
  public void renameRequestRelationshipName() throws Exception {
    // BLOCKS is passed by its uid 220 with the product-qualified name.
    AdmObject blocks = object(220, "PAYROLL:BLOCKS", ChdocRelationshipName.class);
    assertEquals(RenameChdocRelationshipNameCmd.class, AdmCmd.getCmd("Creatable.Rename", blocks).getClass());
    // Renaming changes both the REL_-prefixed catalogue id and the plain name in attr_1.
    assertEquals("Operation Completed", rename(blocks, "STOPS"));
    assertEquals("REL_STOPS STOPS", rows("SELECT cc.obj_id || ' ' || ca.attr_1 FROM cpl_catalogue cc, cpl_attributes ca"
      + " WHERE cc.obj_uid=220 AND ca.obj_uid=cc.obj_uid"));
    assertThrows(DimAlreadyExistsException.class, () -> rename(blocks, "BLOCKED_BY"));
    refusedWithoutPrivilege(() -> rename(blocks, "HALTS"));
    // The id is still REL_STOPS after the refused renames.
    assertEquals("REL_STOPS", rows("SELECT obj_id FROM cpl_catalogue WHERE obj_uid=220"));
  }
}
