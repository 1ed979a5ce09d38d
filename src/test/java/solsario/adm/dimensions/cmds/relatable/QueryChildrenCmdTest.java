/*
 * Exercises the Relatable.QueryChildren, QueryChild and QueryParent commands, and the session's
 * root objects, against rows that open inserts once before any test runs. Every test shares the
 * static session, so the tests that change rows put them back afterwards or add rows under keys no
 * other test queries. Most tests build a command through children, which binds the parent, the
 * child class and the filter. They then set further arguments, run the command and compare the
 * result after ids reduces each base id to a uid or a spec string. close unregisters the session
 * once the class is done.
 */
package solsario.adm.dimensions.cmds.relatable;

import static org.junit.jupiter.api.Assertions.*;
import static solsario.adm.dimensions.session.TestSession.*;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.objects.BaseDatabase;
import solsario.adm.dimensions.objects.Baseline;
import solsario.adm.dimensions.objects.Branch;
import solsario.adm.dimensions.objects.LifeCycle;
import solsario.adm.dimensions.objects.LifeCycleStateTransition;
import solsario.adm.dimensions.objects.LocalAttributeDefinition;
import solsario.adm.dimensions.objects.NetBaseDatabase;
import solsario.adm.dimensions.objects.Part;
import solsario.adm.dimensions.objects.Product;
import solsario.adm.dimensions.objects.Relationship;
import solsario.adm.dimensions.objects.ReplInwardTransfer;
import solsario.adm.dimensions.objects.Requirement;
import solsario.adm.dimensions.objects.RequirementCollection;
import solsario.adm.dimensions.objects.RoleSection;
import solsario.adm.dimensions.objects.SecurityZone;
import solsario.adm.dimensions.objects.Type;
import solsario.adm.dimensions.objects.WorkSet;
import solsario.adm.dimensions.objects.collections.FilterCriterion;
import solsario.adm.dimensions.objects.collections.FilterOrder;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.objects.userattrs.FilterImpl;
import solsario.adm.dimensions.session.TestSession;
import solsario.adm.dimensions.system.DimSystem;
import solsario.adm.dimensions.util.Options;
import solsario.adm.framework.Cmd;

/** Children, parents and the first child of objects, through their relations */
public class QueryChildrenCmdTest {
  /**
   * Set once in open and read by the tests for the current root objects and for the command lines
   * the session has logged.
   */
  static TestSession session;

  @BeforeAll
  static void open() throws Exception {
    // The name given here comes back as the security zone id, and upper-cased inside the base
    // database's sender id, both checked in rootObjectsOfTheSession.
    session = TestSession.open("querychildrentest");
    // Uids are shared across tables on purpose. sysobj_rels 90 and 91 relate object 2 to both
    // products, and only 91 has attr_2 = 'Y', which rootObjectsOfTheSession flips. part_part_rels
    // chain 61 to 63 and 63 to 65, the three levels that recursiveQueriesWalkEveryLevel walks.
    String[] rows = {
      // products, DMSYS's default one PAYROLL
      "INSERT INTO product_catalogue (obj_uid, product_id) VALUES (50, 'PAYROLL')",
      "INSERT INTO product_catalogue (obj_uid, product_id) VALUES (51, 'PAYMENTS')",
      "INSERT INTO sysobj_rels (rel_uid, obj_uid, related_uid) VALUES (90, 2, 51)",
      "INSERT INTO sysobj_rels (rel_uid, obj_uid, related_uid) VALUES (91, 2, 50)",
      "INSERT INTO sysobjrel_attributes (rel_uid, attr_2) VALUES (91, 'Y')",
      // an item type and its attributes
      "INSERT INTO obj_types (type_uid, product_id, type_name, type_flag) VALUES (100, 'PAYROLL', 'SRC', 'I')",
      "INSERT INTO user_obj_attributes (type_uid, attr_no, prompt) VALUES (100, 1, 'Title')",
      "INSERT INTO user_obj_attributes (type_uid, attr_no, prompt) VALUES (100, 2, 'Area')",
      "INSERT INTO user_obj_attributes (type_uid, attr_no, prompt) VALUES (100, 3, 'Owner')",
      // a lifecycle: RAISED -> UNDER WORK (twice, two roles) -> CLOSED (optional)
      "INSERT INTO life_cycles (lifecycle_id, doc_status, next_doc_status, norm_lc, bypass_flag, role) VALUES ('LC1', 'RAISED', 'UNDER WORK', 'Y', 'N', 'DEV')",
      "INSERT INTO life_cycles (lifecycle_id, doc_status, next_doc_status, norm_lc, bypass_flag, role) VALUES ('LC1', 'RAISED', 'UNDER WORK', 'Y', 'N', 'QA')",
      "INSERT INTO life_cycles (lifecycle_id, doc_status, next_doc_status, norm_lc, bypass_flag, role) VALUES ('LC1', 'UNDER WORK', 'CLOSED', 'N', 'B', 'QA')",
      // inward transfers: two of item configurations, one of a baseline configuration
      "INSERT INTO repl_transfers (obj_uid, repl_class, config_id, revision, repl_date, source_id, node_name, db_service, base_db)"
        + " VALUES (70, 56, 'CFG1', '2', SYSDATE-1, 'PAYROLL:WS', 'NODE1', 'DIM10', 'BASE')",
      "INSERT INTO repl_transfers (obj_uid, repl_class, config_id, revision, repl_date, source_id, node_name, db_service, base_db)"
        + " VALUES (71, 56, 'CFG2', '1', SYSDATE-2, 'PAYROLL:WS', 'NODE1', 'DIM10', 'BASE')",
      "INSERT INTO repl_transfers (obj_uid, repl_class, config_id, revision, repl_date, source_id, node_name, db_service, base_db)"
        + " VALUES (72, 58, 'BCFG', '3', SYSDATE-1, 'PAYROLL:BL', 'NODE2', 'DIM10', 'BASE')",
      // a requirement collection holding one requirement
      "INSERT INTO rtm_object (rtm_proj_id, rtm_class_id, rtm_object_id, req_obj_uid) VALUES ('COL1', 1, 1, 80)",
      "INSERT INTO rtm_object (rtm_proj_id, rtm_class_id, rtm_object_id, req_obj_uid) VALUES ('REQ1', 2, 11, 81)",
      "INSERT INTO sysobj_rels (rel_uid, obj_uid, related_uid) VALUES (92, 80, 81)",
      // branches
      "INSERT INTO sysobj_catalogue (obj_uid, obj_class, obj_id, status) VALUES (140, 101, 'main', 'OPEN')",
      "INSERT INTO sysobj_catalogue (obj_uid, obj_class, obj_id, status) VALUES (141, 101, 'old', 'CLOSED')",
      // parts: PAYROLL (the product's top part) > CORE > CALC
      "INSERT INTO part_spec_catalogue (obj_spec_uid, product_id, obj_id, variant) VALUES (60, 'PAYROLL', 'PAYROLL', 'A')",
      "INSERT INTO part_catalogue (obj_uid, obj_spec_uid, revision) VALUES (61, 60, '1')",
      "INSERT INTO part_spec_catalogue (obj_spec_uid, product_id, obj_id, variant) VALUES (62, 'PAYROLL', 'CORE', 'A')",
      "INSERT INTO part_catalogue (obj_uid, obj_spec_uid, revision) VALUES (63, 62, '1')",
      "INSERT INTO part_spec_catalogue (obj_spec_uid, product_id, obj_id, variant) VALUES (64, 'PAYROLL', 'CALC', 'A')",
      "INSERT INTO part_catalogue (obj_uid, obj_spec_uid, revision) VALUES (65, 64, '1')",
      "INSERT INTO part_part_rels (obj_uid, related_uid) VALUES (61, 63)",
      "INSERT INTO part_part_rels (obj_uid, related_uid) VALUES (63, 65)",
    };
    // Each row goes through its own sql call, so a failing insert stops open at that row and the
    // class's tests do not run.
    for (int i = 0; i < rows.length; i++) sql(rows[i]);
  }

  @AfterAll
  static void close() { DimSystem.getSystem().unregisterSession(); }

  /**
   * Builds the command but does not run it, so callers can set more arguments first. A null filter
   * is set as well, and a null filter and an empty FilterImpl give different branch lists in
   * branchesOfTheDatabaseAreTheOpenOnesUnlessTheFilterAsks.
   */
  static Cmd children(AdmObject parent, Class childClass, FilterImpl filter) throws Exception {
    Cmd cmd = AdmCmd.getCmd("Relatable.QueryChildren", parent, childClass);
    cmd.setAttrValue("-CmdArguments.filter", filter);
    return cmd;
  }

  /**
   * Makes results comparable with plain values: an AdmUid becomes its uid as a Long, and any other
   * id is fetched through AdmHelperCmd.getObject and replaced by its spec. A returned list may
   * therefore mix Long and String, for example "100:1" for an attribute definition and 140 for a
   * branch.
   */
  static List ids(List baseIds) throws Exception {
    List ret = new Vector();
    for (int i = 0; i < baseIds.size(); i++) {
      AdmBaseId id = (AdmBaseId)baseIds.get(i);
      ret.add(id instanceof AdmUid ? (Object)Long.valueOf(((AdmUid)id).getUid()) : AdmHelperCmd.getObject(id).getAdmSpec().getSpec());
    }
    return ret;
  }

  @Test
  public void rootObjectsOfTheSession() throws Exception {
    // getCurRootObj gives what the last refresh found, so each change to the rows below is
    // followed by a refresh before the value is read.
    session.refreshRootObj(Product.class);
    assertEquals("PAYROLL", session.getCurRootObj(Product.class).getId(), "the user's default product");
    sql("UPDATE sysobjrel_attributes SET attr_2 = 'N' WHERE rel_uid = 91");
    session.refreshRootObj(Product.class);
    sql("UPDATE sysobjrel_attributes SET attr_2 = 'Y' WHERE rel_uid = 91");
    // The row was set back to 'Y' before this read, yet $GENERIC is expected: the root object
    // keeps the value of the last refresh until the next refresh.
    assertEquals("$GENERIC", session.getCurRootObj(Product.class).getId(), "none is the default");
    assertEquals("$GENERIC:$GLOBAL", session.getCurRootObj(WorkSet.class).getAdmSpec().getSpec());

    // With only the session's own pcms_db_details row the base database is uid 30. Adding row 31
    // and refreshing leaves no single database, so the later read is null even though 31 is
    // deleted before that read.
    session.refreshRootObj(NetBaseDatabase.class);
    AdmObject db = session.getCurRootObj(NetBaseDatabase.class);
    assertEquals(30, ((NetBaseDatabase)db).getUid());
    assertEquals("LOCALHOST:QUERYCHILDRENTEST@DIM10", db.getAttrValue("-AdmAttrNames.sender_id"));
    assertEquals(Boolean.FALSE, db.getAttrValue("-AdmAttrNames.cap_replicate"));
    sql("INSERT INTO pcms_db_details (db_uid, node_name, db_name, db_service) VALUES (31, 'REMOTE', 'OTHER', 'DIM10')");
    session.refreshRootObj(NetBaseDatabase.class);
    sql("DELETE FROM pcms_db_details WHERE db_uid = 31");
    assertNull(session.getCurRootObj(NetBaseDatabase.class), "not one base database: none");

    session.refreshRootObj(SecurityZone.class);
    assertEquals("querychildrentest", session.getCurRootObj(SecurityZone.class).getId());
  }

  @Test
  public void childrenParentAndFirstChild() throws Exception {
    // With no filter, all three attribute definitions of type 100 come back as type uid:attr no,
    // in the order 1, 2, 3.
    AdmObject type = object(100, Type.class);
    Cmd cmd = children(type, LocalAttributeDefinition.class, null);
    assertEquals(Arrays.asList(new Object[] {"100:1", "100:2", "100:3"}), ids((List)cmd.execute()));

    // related ones only, in the filter's order, as relationships from the type
    FilterImpl filter = new FilterImpl(new FilterOrder("-AdmAttrNames.ATTRDEF_PROMPT", FilterImpl.FILTER_DESCENDING));
    // attr no below 3 keeps Title and Area, and sorting by prompt in descending order puts Title
    // (T) before Area (A). The first relationship therefore points at 100:1.
    filter.criteria().add(new FilterCriterion("-AdmAttrNames.ATTRDEF_ATTRNO", Integer.valueOf(3), FilterImpl.FILTER_VALUE_LESS));
    cmd = children(type, LocalAttributeDefinition.class, filter);
    // Results become Relationship objects instead of child ids. Each one's base id holds the
    // parent at index 0 and the child at index 1.
    cmd.setAttrValue("-CmdArguments.relationships", Boolean.TRUE);
    List rels = (List)cmd.execute();
    assertEquals(2, rels.size());
    AdmBaseId rel = ((Relationship)rels.get(0)).getAdmBaseId();
    assertEquals(type.getAdmBaseId(), rel.get(0));
    assertEquals(Arrays.asList(new Object[] {"100:1"}), ids(Arrays.asList(new Object[] {rel.get(1)})), "Title before Area");

    cmd = children(type, LocalAttributeDefinition.class, null);
    // COUNT replaces the children with a one-element list that holds their number, here 3.
    cmd.setAttrValue("COUNT", Boolean.TRUE);
    assertEquals(Arrays.asList(new Object[] {Integer.valueOf(3)}), cmd.execute());

    // QueryChild returns a single base id, not a list. With a filter that matches nothing (attr no
    // 9) it returns null.
    cmd = AdmCmd.getCmd("Relatable.QueryChild", type, LocalAttributeDefinition.class);
    cmd.setAttrValue("-CmdArguments.filter", new FilterImpl(new FilterCriterion("-AdmAttrNames.ATTRDEF_ATTRNO", Integer.valueOf(2))));
    assertEquals("100:2", AdmHelperCmd.getObject((AdmBaseId)cmd.execute()).getAdmSpec().getSpec());
    cmd = AdmCmd.getCmd("Relatable.QueryChild", type, LocalAttributeDefinition.class);
    cmd.setAttrValue("-CmdArguments.filter", new FilterImpl(new FilterCriterion("-AdmAttrNames.ATTRDEF_ATTRNO", Integer.valueOf(9))));
    assertNull(cmd.execute());

    AdmObject attr = object("100:2", LocalAttributeDefinition.class);
    // QueryParent goes the other way, from definition 100:2 to the base id of type 100.
    assertEquals(AdmHelperCmd.newAdmBaseId(100, Type.class), AdmCmd.getCmd("Relatable.QueryParent", attr, Type.class).execute());
  }

  @Test
  public void childClassesWithCommandsOfTheirOwn() throws Exception {
    // Two LC1 rows differ only by role, yet RAISED:UNDER WORK comes back once.
    AdmObject lifecycle = object("LC1", LifeCycle.class);
    assertEquals(Arrays.asList(new Object[] {"RAISED:UNDER WORK", "UNDER WORK:CLOSED"}),
      ids((List)children(lifecycle, LifeCycleStateTransition.class, null).execute()), "each transition once");
    // Leaving out optional transitions drops UNDER WORK:CLOSED, so the descending order has a
    // single transition to sort.
    FilterImpl filter = new FilterImpl(new FilterCriterion("-AdmAttrNames.lcstatetrans_is_optional", Boolean.FALSE));
    filter.addOrderBy("-AdmAttrNames.lcstatetrans_to_state", FilterImpl.FILTER_DESCENDING);
    assertEquals(Arrays.asList(new Object[] {"RAISED:UNDER WORK"}), ids((List)children(lifecycle, LifeCycleStateTransition.class, filter).execute()));

    // inward transfers of item configurations, the latest first; of baseline ones when asked
    AdmObject db = session.getCurRootObj(BaseDatabase.class);
    // Without a filter only transfers 70 and 71 come back, and 70 (SYSDATE-1) comes before 71
    // (SYSDATE-2). Transfer 72 is left out.
    assertEquals(Arrays.asList(new Object[] {Long.valueOf(70), Long.valueOf(71)}), ids((List)children(db, ReplInwardTransfer.class, null).execute()));
    filter = new FilterImpl();
    // parent_class Baseline selects the baseline transfers instead, which leaves only 72.
    filter.add("-AdmAttrNames.parent_class", Baseline.class);
    List transfers = (List)children(db, ReplInwardTransfer.class, filter).execute();
    assertEquals(Arrays.asList(new Object[] {Long.valueOf(72)}), ids(transfers));
    // The fetched object's spec carries config id BCFG and revision 3 from row 72.
    assertEquals("$GENERIC:BCFG.AAAA-BR;3", AdmHelperCmd.getObject((AdmBaseId)transfers.get(0)).getAdmSpec().getSpec());

    // Collection 80 reaches requirement 81 through sysobj_rels row 92.
    assertEquals(Arrays.asList(new Object[] {Long.valueOf(81)}), ids((List)children(object(80, RequirementCollection.class), Requirement.class, null).execute()));
  }

  @Test
  public void plainTransitionsAreNeitherOptionalNorPending() throws Exception {
    // a transition with no bypass flag at all
    sql("INSERT INTO life_cycles (lifecycle_id, doc_status, next_doc_status, norm_lc, bypass_flag, role) VALUES ('LC2', 'RAISED', 'DONE', 'Y', NULL, 'DEV')");
    // For RAISED:DONE, LC2's only transition, to come back, a NULL bypass flag must read as false
    // for both the optional and the pending criteria.
    FilterImpl filter = new FilterImpl(new FilterCriterion("-AdmAttrNames.lcstatetrans_is_optional", Boolean.FALSE));
    filter.criteria().add(new FilterCriterion("-AdmAttrNames.lcstatetrans_is_pending", Boolean.FALSE));
    assertEquals(Arrays.asList(new Object[] {"RAISED:DONE"}), ids((List)children(object("LC2", LifeCycle.class), LifeCycleStateTransition.class, filter).execute()));
  }

  @Test
  public void branchesOfTheDatabaseAreTheOpenOnesUnlessTheFilterAsks() throws Exception {
    AdmObject db = session.getCurRootObj(BaseDatabase.class);
    // No filter gives only the OPEN branch 140. A status criterion replaces that default and gives
    // the CLOSED branch 141, and an empty filter applies no status at all.
    assertEquals(Arrays.asList(new Object[] {Long.valueOf(140)}), ids((List)children(db, Branch.class, null).execute()));
    assertEquals(Arrays.asList(new Object[] {Long.valueOf(141)}),
      ids((List)children(db, Branch.class, new FilterImpl(new FilterCriterion("-AdmAttrNames.status", "CLOSED"))).execute()));
    assertEquals(Arrays.asList(new Object[] {Long.valueOf(140), Long.valueOf(141)}),
      ids((List)children(db, Branch.class, new FilterImpl()).execute()), "an empty filter: every status");
  }

  @Test
  public void roleSectionsOfATypeAreTheServersAnswer() throws Exception {
    // a type has no status: the server is asked with the type only; the stand-in's server names none
    AdmObject type = object(100, Type.class);
    assertEquals(0, ((List)children(type, RoleSection.class, null).execute()).size());
    Cmd cmd = children(type, RoleSection.class, null);
    // After this run, the last two logged lines are the names request for type 100 and then the
    // attributes request for role $DEFAULT as user DMSYS. Neither carries /STATUS, because a type
    // has no status.
    cmd.setAttrValue("-AdmAttrNames.rel_is_default", Boolean.TRUE);
    cmd.execute();
    List lines = session.getCmdLines();
    assertEquals("GetRSNames /TYPEOBJECT=100", lines.get(lines.size() - 2));
    String line = (String)lines.get(lines.size() - 1);
    assertTrue(line.startsWith("GetRSAttrs /") && line.contains(" /ROLE=$DEFAULT") && line.contains(" /USER=DMSYS")
      && line.contains(" /TYPEOBJECT=100") && !line.contains("/STATUS"), line);

    // several objects: $ALL, without asking
    cmd = children(type, RoleSection.class, null);
    cmd.setAttrValue("-CmdArguments.multiple", Boolean.TRUE);
    assertEquals("$ALL", ((AdmBaseId)((List)cmd.execute()).get(0)).toString());
    assertEquals(lines.size(), session.getCmdLines().size());
  }

  @Test
  public void recursiveQueriesWalkEveryLevel() throws Exception {
    // a product's parts come from one statement, each with the part above it (-1: none)
    Cmd cmd = children(object(50, Product.class), Part.class, null);
    cmd.setAttrValue("-CmdArguments.recursive", Boolean.TRUE);
    cmd.setAttrValue("-CmdArguments.relationships", Boolean.TRUE);
    List rels = (List)cmd.execute();
    Map parents = new TreeMap();
    // Maps each child spec to the uid of its parent, with -1 for the top part PAYROLL. The TreeMap
    // sorts by spec, so the string compared below does not depend on the order of the results.
    for (int i = 0; i < rels.size(); i++) {
      AdmBaseId rel = ((Relationship)rels.get(i)).getAdmBaseId();
      parents.put(AdmHelperCmd.getObject((AdmBaseId)rel.get(1)).getAdmSpec().getSpec(), ids(Arrays.asList(new Object[] {rel.get(0)})).get(0));
    }
    assertEquals("{PAYROLL:CALC.A;1=63, PAYROLL:CORE.A;1=61, PAYROLL:PAYROLL.A;1=-1}", parents.toString());

    // any other class level by level
    cmd = children(object(61, Part.class), Part.class, null);
    // Starting from part 61 without relationships, the recursion returns 63 and then 65, the child
    // of 63.
    cmd.setAttrValue("-CmdArguments.recursive", Boolean.TRUE);
    assertEquals(Arrays.asList(new Object[] {Long.valueOf(63), Long.valueOf(65)}), ids((List)cmd.execute()));
  }

  @Test
  public void loggedCommandsDoNotRunThemselvesAgain() throws Exception {
    // Options holds this flag for every test. The finally turns logging off again even when the
    // assertion fails, so later tests run unlogged.
    Options.setLogCmds(true);
    try {
      assertEquals(3, ((List)children(object(100, Type.class), LocalAttributeDefinition.class, null).execute()).size());
    } finally {
      Options.setLogCmds(false);
    }
  }
}
