/*
 * Tests the WithAttrs.Query and WithAttrs.Get commands against rows that open() seeds once for the
 * whole class: a product, a user with an editor preference, a lifecycle with two states, an item
 * type and a request type, an item, a baseline, a request, a two-column validset and a stage. Each
 * test builds objects with the static object helper, runs query, which returns null on success
 * here, and then reads the values back off the same in-memory objects. Only seeded rows are read,
 * so the tests can run in any order. close() unregisters the session once all of them have run.
 */
package solsario.adm.dimensions.cmds.withattrs;

import static org.junit.jupiter.api.Assertions.*;
import static solsario.adm.dimensions.session.TestSession.*;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.objects.Baseline;
import solsario.adm.dimensions.objects.ChangeDocument;
import solsario.adm.dimensions.objects.Item;
import solsario.adm.dimensions.objects.LifeCycle;
import solsario.adm.dimensions.objects.LifeCycleState;
import solsario.adm.dimensions.objects.Part;
import solsario.adm.dimensions.objects.Product;
import solsario.adm.dimensions.objects.Stage;
import solsario.adm.dimensions.objects.Type;
import solsario.adm.dimensions.objects.User;
import solsario.adm.dimensions.objects.Validset;
import solsario.adm.dimensions.objects.WorkSet;
import solsario.adm.dimensions.objects.collections.AdmObjectListImpl;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.session.TestSession;
import solsario.adm.dimensions.system.DimSystem;
import solsario.adm.framework.Cmd;

/** Attributes of an object or of a list queried with WithAttrs.Query, and WithAttrs.Get */
public class QueryAttrsCmdTest {
  @BeforeAll
  static void open() throws Exception {
    // The session must be open before any sql call. The tests also expect rows that are not
    // inserted here to exist once it is open: user uid 2, lifecycle LC_PART, part uid 5 and
    // workset uid 21.
    TestSession.open("queryattrstest");
    sql("INSERT INTO product_catalogue (obj_uid, product_id, description) VALUES (100, 'PAYROLL', 'Payroll system')");
    sql("INSERT INTO users_profile (user_uid, user_name, full_user_name, email_addr) VALUES (101, 'JOE', 'Joe Bloggs', 'joe@localhost')");
    sql("INSERT INTO client_data (obj_uid, row_type, seq, name, value) VALUES (101, 0, 1, 'editor', 'vi')");
    sql("INSERT INTO lifecycle_desc (lifecycle_id, description) VALUES ('LC_SRC', 'Sources')");
    // This single transition gives LC_SRC its two states, DRAFT and APPROVED; the item test
    // expects them back as APPROVED then DRAFT, not in transition order.
    sql("INSERT INTO life_cycles (lifecycle_id, doc_status, next_doc_status) VALUES ('LC_SRC', 'DRAFT', 'APPROVED')");
    // Type 110 is an item type ('I') with template2 7. Type 112 below is a request type ('C')
    // whose cntrl 'Y' is expected to read back as cm_rules_are_enabled true.
    sql("INSERT INTO obj_types (type_uid, product_id, type_name, type_flag, description, lifecycle_id, template2)"
        + " VALUES (110, 'PAYROLL', 'SRC', 'I', 'Source code', 'LC_SRC', 7)");
    sql("INSERT INTO obj_types (type_uid, product_id, type_name, type_flag, description, lifecycle_id, cntrl, template2)"
        + " VALUES (112, 'PAYROLL', 'CR', 'C', 'Change request', 'LC_SRC', 'Y', 3)");
    sql("INSERT INTO item_spec_catalogue (obj_spec_uid, product_id, obj_id, variant, type_uid) VALUES (120, 'PAYROLL', 'HELLO', 'A', 110)");
    // The revision 'main#2' is expected to yield the item_branch "main", the text before the '#'.
    sql("INSERT INTO item_catalogue (obj_uid, obj_spec_uid, revision, type_uid, description) VALUES (121, 120, 'main#2', 110, 'Greeting')");
    sql("INSERT INTO bln_spec_catalogue (obj_spec_uid, product_id, obj_id) VALUES (130, 'PAYROLL', 'BL1')");
    // The originator JOE is expected to be resolved through users_profile to the full name "Joe
    // Bloggs".
    sql("INSERT INTO bln_catalogue (obj_uid, obj_spec_uid, revision, originator) VALUES (131, 130, '1', 'JOE')");
    sql("INSERT INTO cm_catalogue (ch_uid, ch_doc_id, type_uid) VALUES (140, 'PAYROLL_CR_1', 112)");
    sql("INSERT INTO valid_set_defs (vs_uid, product_id, vs_name, no_cols) VALUES (150, 'PAYROLL', 'COLOURS', 2)");
    // The values are inserted with display_order 2 before 1, yet the test expects RED, BLUE and
    // [1, 2], so the query orders them by display_order rather than by insertion.
    sql("INSERT INTO valid_set_values (vs_uid, display_order, col1, col2) VALUES (150, 2, 'BLUE', 'cold')");
    sql("INSERT INTO valid_set_values (vs_uid, display_order, col1, col2) VALUES (150, 1, 'RED', 'warm')");
    sql("INSERT INTO stage_catalogue (stage_uid, obj_id) VALUES (160, 'DEV')");
    // This links state DRAFT of LC_SRC to stage 160 ('DEV'), and auto_build 'Y' is expected to
    // read back as Boolean.TRUE.
    sql("INSERT INTO stage_lifecycles (lifecycle_id, status, stage_uid, auto_build) VALUES ('LC_SRC', 'DRAFT', 160, 'Y')");
  }

  @AfterAll
  static void close() { DimSystem.getSystem().unregisterSession(); }

  @Test
  public void valuesLandOnTheObjectOrOnEachObjectOfTheList() throws Exception {
    // The object is known only by its id. The query fills in the uid as an AdmUid that carries the
    // class, together with the description.
    AdmObject product = object("PAYROLL", Product.class);
    assertNull(query(product, Arrays.asList("-AdmAttrNames.object_uid", "-AdmAttrNames.description")));
    assertEquals(new AdmUid(100, Product.class), product.getAttrValue("-AdmAttrNames.object_uid"));
    assertEquals("Payroll system", product.getAttrValue("-AdmAttrNames.description"));

    // a list of objects known by uid: one query, each row on its object
    AdmObject dmsys = object(2, User.class);
    AdmObject joe = object(101, User.class);
    // The command is created on joe, so joe is also its AdmObject argument. The next line clears
    // it, because giving both an object and a list is refused (see the second test).
    Cmd cmd = AdmCmd.getCmd("WithAttrs.Query", joe);
    cmd.setAttrValue("-CmdArguments.AdmObject", null);
    cmd.setAttrValue("-CmdArguments.AdmObjectList", new AdmObjectListImpl(Arrays.asList(joe, dmsys)));
    cmd.setAttrValue("-CmdArguments.attributeNames", Arrays.asList("-AdmAttrNames.user_full_name", "-AdmAttrNames.email"));
    // A single execution sets user_full_name on both users and email on joe, each value landing on
    // its own object in the list.
    assertNull(cmd.execute());
    assertEquals("Tool Manager", dmsys.getAttrValue("-AdmAttrNames.user_full_name"));
    assertEquals("Joe Bloggs", joe.getAttrValue("-AdmAttrNames.user_full_name"));
    assertEquals("joe@localhost", joe.getAttrValue("-AdmAttrNames.email"));

    // objects without uids are queried one by one by spec
    List lifecycles = AdmHelperCmd.getObjects(Arrays.asList(AdmHelperCmd.newAdmBaseId("LC_SRC", LifeCycle.class),
        AdmHelperCmd.newAdmBaseId("LC_PART", LifeCycle.class)), Arrays.asList("-AdmAttrNames.description"));
    // getObjects returns the objects in the order of the ids given, so index 0 is LC_SRC and index
    // 1 is LC_PART.
    assertEquals("Sources", ((AdmObject)lifecycles.get(0)).getAttrValue("-AdmAttrNames.description"));
    assertEquals("Lifecycle of parts", ((AdmObject)lifecycles.get(1)).getAttrValue("-AdmAttrNames.description"));

    // WithAttrs.Get: the values in the order asked, queried only when missing or forced
    product.setAttrValue("-AdmAttrNames.description", "changed here");
    // The description was changed only in memory. Get returns that cached "changed here" because
    // the value is present, and reads the id from the spec.
    Cmd get = AdmCmd.getCmd("WithAttrs.Get", product);
    get.setAttrValue("-CmdArguments.attributeNames", Arrays.asList("-AdmAttrNames.description", "-AdmAttrNames.id"));
    assertEquals(Arrays.asList("changed here", "PAYROLL"), get.execute());
    // With forceQuery set, the database value "Payroll system" replaces the cached one, which also
    // shows that the local set never reached the database.
    get.setAttrValue("-CmdArguments.forceQuery", Boolean.TRUE);
    assertEquals(Arrays.asList("Payroll system", "PAYROLL"), get.execute());
  }

  @Test
  public void attributesNobodyServesAndWrongArgumentsAreRefused() throws Exception {
    AdmObject product = object("PAYROLL", Product.class);
    // Nothing serves ide_tag for a product, so the whole query fails even though description alone
    // would succeed, and the message names the refused attribute.
    DimInvalidAttributeException e = assertThrows(DimInvalidAttributeException.class,
        () -> query(product, Arrays.asList("-AdmAttrNames.description", "-AdmAttrNames.ide_tag")));
    assertTrue(e.getMessage().contains("-AdmAttrNames.ide_tag"), e.getMessage());
    assertThrows(DimInvalidAttributeException.class, () -> query(object("LC_SRC", LifeCycle.class), "-AdmAttrNames.type"),
        "no type lookup for the class");
    // Asking a product for object_uid together with object_spec is refused.
    assertThrows(DimInvalidAttributeException.class,
        () -> query(product, Arrays.asList("-AdmAttrNames.object_uid", "-AdmAttrNames.object_spec")));

    // As above, the command's object is the product, so adding a list makes both arguments present
    // and the command fails with DBIOException.
    Cmd cmd = AdmCmd.getCmd("WithAttrs.Query", product);
    cmd.setAttrValue("-CmdArguments.attributeNames", "-AdmAttrNames.description");
    cmd.setAttrValue("-CmdArguments.AdmObjectList", new AdmObjectListImpl(Arrays.asList(product)));
    assertThrows(DBIOException.class, cmd::execute, "an object and a list");
    // With the object cleared and the list empty there is nothing to query, and this is refused
    // too.
    cmd.setAttrValue("-CmdArguments.AdmObject", null);
    cmd.setAttrValue("-CmdArguments.AdmObjectList", new AdmObjectListImpl(Arrays.asList()));
    assertThrows(DBIOException.class, cmd::execute, "an empty list");
  }

  @Test
  public void classesWithCommandsOfTheirOwn() throws Exception {
    AdmObject joe = object("JOE", User.class);
    // The attribute names spelled with "AdmAttrnames" are used exactly as they stand.
    // password_save comes back FALSE, and user_prefs is a map built from JOE's client_data row,
    // where editor maps to "vi".
    assertNull(query(joe, Arrays.asList("-AdmAttrNames.object_uid", "-AdmAttrnames.password_save", "-AdmAttrnames.user_prefs")));
    assertEquals(new AdmUid(101, User.class), joe.getAttrValue("-AdmAttrNames.object_uid"));
    assertEquals(Boolean.FALSE, joe.getAttrValue("-AdmAttrnames.password_save"));
    assertEquals("vi", ((Map)joe.getAttrValue("-AdmAttrnames.user_prefs")).get("editor"));

    // Part uid 5 and workset uid 21 are not seeded in open(); each is looked up by its spec.
    AdmObject part = object("$GENERIC:$GENERIC.A;1", Part.class);
    assertNull(query(part, "-AdmAttrNames.object_uid"));
    assertEquals(new AdmUid(5, Part.class), part.getAttrValue("-AdmAttrNames.object_uid"));
    AdmObject workset = object("$GENERIC:$GLOBAL", WorkSet.class);
    assertNull(query(workset, "-AdmAttrNames.object_uid"));
    assertEquals(new AdmUid(21, WorkSet.class), workset.getAttrValue("-AdmAttrNames.object_uid"));
    AdmObject baseline = object(131, Baseline.class);
    // The baseline is known only by uid 131. The query rebuilds its spec as product:id
    // ("PAYROLL:BL1") from bln_spec_catalogue, and the originator's full name comes from
    // users_profile.
    assertNull(query(baseline, Arrays.asList("-AdmAttrNames.object_spec", "-AdmAttrNames.originator_full_name")));
    assertEquals("PAYROLL:BL1", baseline.getAdmSpec().getSpec());
    assertEquals("Joe Bloggs", baseline.getAttrValue("-AdmAttrNames.originator_full_name"));

    // an item: its uid, branch, the states of its type's lifecycle, and its type
    AdmObject item = object("PAYROLL:HELLO.A-SRC;main#2", Item.class);
    assertNull(query(item, Arrays.asList("-AdmAttrNames.object_uid", "-AdmAttrNames.item_branch", "-AdmAttrNames.lifecycle_states",
        "-AdmAttrNames.type")));
    assertEquals(new AdmUid(121, Item.class), item.getAttrValue("-AdmAttrNames.object_uid"));
    assertEquals("main", item.getAttrValue("-AdmAttrNames.item_branch"));
    assertEquals(Arrays.asList("APPROVED", "DRAFT"), item.getAttrValue("-AdmAttrNames.lifecycle_states"));
    Type type = (Type)item.getAttrValue("-AdmAttrNames.type");
    assertEquals(110, type.getUid());
    // A type's spec is product:name followed by '-' and the name of the class whose type it is, so
    // the same type name can exist for items and for requests.
    assertEquals("PAYROLL:SRC-solsario.adm.dimensions.objects.Item", type.getAdmSpec().getSpec());
    assertEquals("LC_SRC", type.getAttrValue("-AdmAttrNames.lifecycle_id"));
    assertEquals(Integer.valueOf(7), type.getAttrValue("-AdmAttrNames.type_template2"));

    // the type of a request, whose product and type name come from the server
    AdmObject request = object(140, ChangeDocument.class);
    // The request is known only by uid 140. Its type is found through type_uid 112, which supplies
    // the product, the name, the cntrl flag and template2.
    assertNull(query(request, "-AdmAttrNames.type"));
    type = (Type)request.getAttrValue("-AdmAttrNames.type");
    assertEquals("PAYROLL:CR-solsario.adm.dimensions.objects.ChangeDocument", type.getAdmSpec().getSpec());
    assertEquals(Boolean.TRUE, type.getAttrValue("-AdmAttrNames.cm_rules_are_enabled"));
    assertEquals(Integer.valueOf(3), type.getAttrValue("-AdmAttrNames.type_template2"));

    // The state is built directly from its name and lifecycle instead of through the object
    // helper.
    AdmObject state = new LifeCycleState("DRAFT", new LifeCycle("LC_SRC"));
    assertNull(query(state, Arrays.asList("-AdmAttrNames.auto_build", "-AdmAttrNames.stage_obj")));
    assertEquals(Boolean.TRUE, state.getAttrValue("-AdmAttrNames.auto_build"));
    assertEquals("DEV", ((Stage)state.getAttrValue("-AdmAttrNames.stage_obj")).getId());

    AdmObject validset = object("PAYROLL:COLOURS", Validset.class);
    assertNull(query(validset, Arrays.asList("-AdmAttrNames.validset_num_cols", "-AdmAttrNames.validset_column1_values",
        "-AdmAttrNames.validset_display_order")));
    assertEquals(Integer.valueOf(2), validset.getAttrValue("-AdmAttrNames.validset_num_cols"));
    assertEquals(Arrays.asList("RED", "BLUE"), validset.getAttrValue("-AdmAttrNames.validset_column1_values"));
    assertEquals(Arrays.asList(Integer.valueOf(1), Integer.valueOf(2)), validset.getAttrValue("-AdmAttrNames.validset_display_order"));
  }
}
