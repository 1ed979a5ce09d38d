/*
 * Tests user-defined attributes: creating definitions on types, fetching them for an item, reading
 * values from per-class attribute tables, and writing them through server command lines. open()
 * seeds product PAYROLL with top part 103, item HELLO of type SRC (uid 110), the types DOC,
 * PRODUCT and CR, and the definitions OWNER and SEVERITY. Commands are looked up by alias through
 * run(), which sets the attribute names and returns the command's result. Updates are checked by
 * comparing the lines the test session records before and after execute, not by reading database
 * rows. Rows inserted by one test stay in the shared database for the others.
 */
package solsario.adm.dimensions.cmds.withattrs;

import static org.junit.jupiter.api.Assertions.*;
import static solsario.adm.dimensions.session.TestSession.*;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.cmds.helper.AttributeHelper;
import solsario.adm.dimensions.exception.DimAlreadyExistsException;
import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.objects.AdmObjectImpl;
import solsario.adm.dimensions.objects.Item;
import solsario.adm.dimensions.objects.ItemFile;
import solsario.adm.dimensions.objects.Part;
import solsario.adm.dimensions.objects.Product;
import solsario.adm.dimensions.objects.Type;
import solsario.adm.dimensions.objects.User;
import solsario.adm.dimensions.objects.userattrs.Attribute;
import solsario.adm.dimensions.objects.userattrs.AttributeDefinition;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.session.TestSession;
import solsario.adm.dimensions.system.DimSystem;
import solsario.adm.framework.Cmd;

/** User-defined attributes, their definitions on types and their values on objects */
public class UserAttrsTest {
  /**
   * Kept so that tests can read the command lines the session records.
   */
  static TestSession session;

  @BeforeAll
  static void open() throws Exception {
    session = TestSession.open("userattrstest");
    sql("INSERT INTO product_catalogue (obj_uid, product_id) VALUES (100, 'PAYROLL')");
    sql("INSERT INTO part_spec_catalogue (obj_spec_uid, product_id, obj_id, variant) VALUES (102, 'PAYROLL', 'PAYROLL', 'A')");
    sql("INSERT INTO part_catalogue (obj_uid, obj_spec_uid, revision) VALUES (103, 102, '1')");
    sql("INSERT INTO obj_types (type_uid, product_id, type_name, type_flag, lifecycle_id) VALUES (110, 'PAYROLL', 'SRC', 'I', 'LC_PART')");
    sql("INSERT INTO obj_types (type_uid, product_id, type_name, type_flag, lifecycle_id) VALUES (111, 'PAYROLL', 'DOC', 'I', 'LC_PART')");
    sql("INSERT INTO obj_types (type_uid, product_id, type_name, type_flag, lifecycle_id) VALUES (113, 'PAYROLL', 'PRODUCT', 'P', 'LC_PART')");
    sql("INSERT INTO item_spec_catalogue (obj_spec_uid, product_id, obj_id, variant, type_uid) VALUES (120, 'PAYROLL', 'HELLO', 'A', 110)");
    // Item revision uid 121 is the obj_uid that the item_attributes rows later attach values to.
    sql("INSERT INTO item_catalogue (obj_uid, obj_spec_uid, revision, type_uid) VALUES (121, 120, '1', 110)");
    // the product's attribute OWNER, held by its top part
    sql("INSERT INTO global_attributes (attr_no, type_flag, variable_name, max_len, attr_type) VALUES (1, 'P', 'OWNER', 25, 1)");
    // Linking attribute 1 to type 113 makes column attr_1 of part 103's row the value of OWNER,
    // JOE.
    sql("INSERT INTO user_obj_attributes (type_uid, attr_no, type_flag, attr_type) VALUES (113, 1, 'P', 1)");
    sql("INSERT INTO part_attributes (obj_uid, seq, attr_1) VALUES (103, 1, 'JOE')");
    // the request type CR's attribute SEVERITY
    sql("INSERT INTO obj_types (type_uid, product_id, type_name, type_flag, lifecycle_id) VALUES (114, 'PAYROLL', 'CR', 'C', 'LC_PART')");
    sql("INSERT INTO global_attributes (attr_no, type_flag, variable_name, attr_class) VALUES (1, 'C', 'SEVERITY', 'I')");
    // The default "3" and the prompt "Severity" are what the attribute helper test reads back.
    sql("INSERT INTO user_obj_attributes (type_uid, attr_no, type_flag, attr_type, prompt, default_value) VALUES (114, 1, 'C', 1, 'Severity', '3')");
  }

  @AfterAll
  static void close() { DimSystem.getSystem().unregisterSession(); }

  /**
   * Returns the implementation class because setAttrDef, which is called before updates, is on
   * AdmObjectImpl.
   */
  static AdmObjectImpl object(String spec, Class c) throws Exception {
    return (AdmObjectImpl)AdmHelperCmd.getObject(AdmHelperCmd.newAdmBaseId(spec, c));
  }

  /**
   * Builds a definition whose prompt is the lowercased name and whose width is 40; multi sets
   * whether it holds a list of values.
   */
  static AttributeDefinition def(String name, boolean multi) {
    AttributeDefinition ret = new AttributeDefinition();
    ret.setName(name);
    ret.setPrompt(name.toLowerCase());
    ret.setActualWidth(40);
    ret.setisMultiValued(multi);
    return ret;
  }

  /**
   * attrNames may be a single name or a list, and both forms are used below. The command's result
   * is returned unchanged; it is null for queries and definition updates.
   */
  static Object run(String alias, Object obj, Object attrNames) throws Exception {
    Cmd cmd = AdmCmd.getCmd(alias, (AdmObjectImpl)obj);
    cmd.setAttrValue("-CmdArguments.attributeNames", attrNames);
    return cmd.execute();
  }

  /**
   * Query commands store an Attribute under each name, and this unwraps its value list.
   */
  static List values(AdmObjectImpl obj, String attrName) throws Exception {
    return ((Attribute)obj.getAttrValue(attrName)).getAttrValues();
  }

  @Test
  public void definitionsAreAddedToTypesAndValuesReadAndSet() throws Exception {
    // definitions: a new global one, then the type's own; another type reuses the global one
    AdmObjectImpl src = object("PAYROLL:SRC-solsario.adm.dimensions.objects.Item", Type.class);
    AttributeDefinition colour = def("Colour", false);
    colour.setDefaultValue("GREEN");
    src.setAttrDef("Colour", colour);
    src.setAttrDef("TAGS", def("TAGS", true));
    // Both names are listed, so both definitions are created; the update returns null.
    assertNull(run("WithAttrs.UpdateDefs", src, Arrays.asList("Colour", "TAGS")));
    AdmObjectImpl doc = object("PAYROLL:DOC-solsario.adm.dimensions.objects.Item", Type.class);
    doc.setAttrDef("COLOUR", def("COLOUR", false));
    // DOC's COLOUR differs from SRC's Colour only in case, and the count of two below shows that
    // it reuses the global definition rather than adding a third.
    run("WithAttrs.UpdateDefs", doc, "COLOUR");
    DBIO count = new DBIO("SELECT COUNT(*) FROM global_attributes WHERE type_flag = 'I'");
    count.readStart();
    count.read();
    assertEquals(2, count.getInt(1));

    AdmObjectImpl item = object("PAYROLL:HELLO.A-SRC;1", Item.class);
    // Definitions come back in the order they are asked for, with null where the type has none.
    // Attr numbers 1 and 2 follow the order in which the definitions were created.
    List defs = (List)run("WithAttrs.GetDefs", item, Arrays.asList("colour", "NOSUCH", "TAGS"));
    assertEquals("colour", ((AttributeDefinition)defs.get(0)).getName());
    assertEquals(1, ((AttributeDefinition)defs.get(0)).getAttrNo());
    assertNull(defs.get(1), "the type has no such attribute");
    assertEquals(2, ((AttributeDefinition)defs.get(2)).getAttrNo());
    assertTrue(((AttributeDefinition)defs.get(2)).isMultiValued());

    // values: a single-valued attribute takes the first row; trailing empty values are dropped
    sql("INSERT INTO item_attributes (obj_uid, seq, attr_1, attr_2) VALUES (121, 1, 'RED', 'a')");
    sql("INSERT INTO item_attributes (obj_uid, seq, attr_1, attr_2) VALUES (121, 2, 'BLUE', 'b')");
    sql("INSERT INTO item_attributes (obj_uid, seq, attr_1, attr_2) VALUES (121, 3, NULL, NULL)");
    // object_uid is listed among the names, and the query returns null. COLOUR, being
    // single-valued, takes only seq 1's RED, while TAGS takes a and b and seq 3's nulls are
    // dropped.
    assertNull(run("WithAttrs.Query", item, Arrays.asList("COLOUR", "TAGS", "-AdmAttrNames.object_uid")));
    assertEquals(Arrays.asList("RED"), values(item, "COLOUR"));
    assertEquals(Arrays.asList("a", "b"), values(item, "TAGS"));
    assertEquals(2, ((Attribute)item.getAttrValue("TAGS")).getAttributeDefinition().getAttrNo());
    // A type has no value rows, so querying its attribute yields the definition's default, GREEN.
    run("WithAttrs.Query", src, "COLOUR");
    assertEquals(Arrays.asList("GREEN"), values(src, "COLOUR"), "a type holds the default");

    // values: set through the server's command line
    values(item, "TAGS").add("c d");
    // The update is given the definitions the query returned, under the names it will send.
    item.setAttrDef("COLOUR", ((Attribute)item.getAttrValue("COLOUR")).getAttributeDefinition());
    item.setAttrDef("TAGS", ((Attribute)item.getAttrValue("TAGS")).getAttributeDefinition());
    // Lines recorded before execute are counted so that only this command's lines are compared.
    int lines = session.getCmdLines().size();
    assertEquals("Operation completed", run("WithAttrs.Update", item, Arrays.asList("COLOUR", "TAGS")).toString());
    // One UIA line is expected: the single value appears plain, the multi-valued one in brackets,
    // and the value containing a space in quotes.
    assertEquals(Arrays.asList("UIA PAYROLL:HELLO.A-SRC;1  /ATTRIBUTES=(COLOUR=RED,TAGS=[a,b,\"c d\"])"),
        session.getCmdLines().subList(lines, session.getCmdLines().size()));

    // Colour already exists on SRC, so creating it a second time is refused.
    assertThrows(DimAlreadyExistsException.class, () -> run("WithAttrs.UpdateDefs", src, "Colour"));
    // A system attribute name is not accepted as a user-defined definition.
    assertThrows(DimInvalidAttributeException.class, () -> run("WithAttrs.UpdateDefs", src, "-AdmAttrNames.id"));
  }

  @Test
  public void typesAndValuesOfAPartAndAUser() throws Exception {
    // the fresh database's top part (type PRODUCT) and user DMSYS (type USER)
    sql("INSERT INTO user_obj_attributes (type_uid, attr_no, type_flag, attr_type) VALUES (10, 1, 'P', 1)");
    sql("INSERT INTO part_attributes (obj_uid, seq, attr_1) VALUES (5, 1, 'ANN')");
    // DEPT takes flag U; type 11 and object 2 are the fresh database's USER type and DMSYS, whose
    // values live in sysobj_attributes.
    sql("INSERT INTO global_attributes (attr_no, type_flag, variable_name, max_len) VALUES (1, 'U', 'DEPT', 25)");
    sql("INSERT INTO user_obj_attributes (type_uid, attr_no, type_flag, attr_type) VALUES (11, 1, 'U', 1)");
    sql("INSERT INTO sysobj_attributes (obj_uid, seq, attr_1) VALUES (2, 1, 'QA')");
    AdmObjectImpl part = object("$GENERIC:$GENERIC.A;1", Part.class);
    // The type is requested together with the value, and its lifecycle id shows which type the
    // part was found to have.
    run("WithAttrs.Query", part, Arrays.asList("-AdmAttrNames.type", "OWNER"));
    assertEquals("LC_PART", ((Type)part.getAttrValue("-AdmAttrNames.type")).getAttrValue("-AdmAttrNames.lifecycle_id"));
    assertEquals(Arrays.asList("ANN"), values(part, "OWNER"));
    AdmObjectImpl user = object(TestSession.USER, User.class);
    // The same check for the user, whose type carries LC_USER.
    run("WithAttrs.Query", user, Arrays.asList("-AdmAttrNames.type", "DEPT"));
    assertEquals("LC_USER", ((Type)user.getAttrValue("-AdmAttrNames.type")).getAttrValue("-AdmAttrNames.lifecycle_id"));
    assertEquals(Arrays.asList("QA"), values(user, "DEPT"));
  }

  @Test
  public void attributeHelperBuildsTheAttributeOfATypesDefinition() throws Exception {
    // Type CR, seeded in open() as uid 114.
    AdmObjectImpl type = object("PAYROLL:CR-solsario.adm.dimensions.objects.ChangeDocument", Type.class);
    // The definition combines the global row, which supplies the name SEVERITY, with the type's
    // row, which supplies the default and the prompt.
    AttributeDefinition def = AttributeHelper.getOptimizedAttr(type, 1).getAttributeDefinition();
    assertEquals("SEVERITY", def.getName());
    assertEquals(1, def.getAttrNo());
    assertEquals("3", def.getDefaultValue());
    assertFalse(def.isMultiValued());
    // There is no user_obj_attributes row for type 114 and attribute 2, so null is returned.
    assertNull(AttributeHelper.getOptimizedAttr(type, 2), "the type has no attribute 2");

    // all of them, by prompt; a list of values from a column of the definition's valid set
    sql("INSERT INTO valid_set_defs (vs_uid, product_id, vs_name, no_cols) VALUES (60, 'PAYROLL', 'COLOURS', 2)");
    sql("INSERT INTO valid_set_values (vs_uid, display_order, col1, col2) VALUES (60, 1, 'red', 'R')");
    sql("INSERT INTO valid_set_values (vs_uid, display_order, col1, col2) VALUES (60, 2, 'green', 'G')");
    sql("INSERT INTO global_attributes (attr_no, type_flag, variable_name, attr_class) VALUES (3, 'C', 'COLOUR', 'C')");
    // Attribute 3, COLOUR, on CR takes its list of values from column 2 of set 60.
    sql("INSERT INTO user_obj_attributes (type_uid, attr_no, type_flag, attr_type, prompt, vs_uid, lov_column)"
        + " VALUES (114, 3, 'C', 1, 'Colour', 60, 2)");
    // All of the type's definitions, ordered by prompt, so "Colour" comes before "Severity".
    List defs = AttributeHelper.getOptimizedAttrs(type);
    assertEquals(2, defs.size());
    def = (AttributeDefinition)defs.get(0);
    assertEquals("COLOUR", def.getName());
    assertEquals("C", def.getAttrValue("-AdmAttrNames.ATTRDEF_ATTRTYPE"));
    // Column 2 of set 60, in display order, gives R then G.
    assertEquals(Arrays.asList("R", "G"), def.getAttrValue("-AdmAttrNames.ATTRDEF_LOV"));
    def = (AttributeDefinition)defs.get(1);
    assertEquals("Severity", def.getPrompt());
    assertEquals("I", def.getAttrValue("-AdmAttrNames.ATTRDEF_ATTRTYPE"));
    // A definition without a valid set has no list of values.
    assertNull(def.getAttrValue("-AdmAttrNames.ATTRDEF_LOV"));
  }

  @Test
  public void valuesOfOtherObjectsAndOtherForms() throws Exception {
    // a product's values are those of its top part, and set through it
    AdmObjectImpl product = object("PAYROLL", Product.class);
    run("WithAttrs.Query", product, "OWNER");
    assertEquals(Arrays.asList("JOE"), values(product, "OWNER"));
    product.setAttrDef("OWNER", ((Attribute)product.getAttrValue("OWNER")).getAttributeDefinition());
    int lines = session.getCmdLines().size();
    // The update is sent as a UPA line for the top part PAYROLL:PAYROLL.A;1, built from part spec
    // 102 and revision 1.
    run("WithAttrs.Update", product, "OWNER");
    assertEquals("UPA PAYROLL:PAYROLL.A;1  /ATTRIBUTES=(OWNER=JOE)", session.getCmdLines().get(lines));

    // by attribute number; all of them
    product = object("PAYROLL", Product.class);
    // With user_defined_attributes_numbers listed, values are stored under the attribute number
    // "1" instead of the name, so OWNER stays null.
    run("WithAttrs.Query", product, Arrays.asList("OWNER", "-AdmAttrNames.user_defined_attributes_numbers"));
    assertEquals(Arrays.asList("JOE"), values(product, "1"));
    assertNull(product.getAttrValue("OWNER"));
    product = object("PAYROLL", Product.class);
    // user_defined_attributes fetches every attribute of the type, keyed by name.
    run("WithAttrs.Query", product, "-AdmAttrNames.user_defined_attributes");
    assertEquals(Arrays.asList("JOE"), values(product, "OWNER"));

    // an item file in a work set: the work set is named once on each command line
    AdmObjectImpl file = object("PAYROLL:HELLO.A-SRC;1", ItemFile.class);
    // The command is built before the file's description is set, yet the description still appears
    // in the sent line.
    Cmd cmd = AdmCmd.getCmd("WithAttrs.Update", file);
    file.setAttrValue("-AdmAttrNames.description", "Greeting");
    cmd.setAttrValue("-CmdArguments.attributeNames", "-AdmAttrNames.description");
    // The work set is a command argument, not an attribute of the object.
    cmd.setAttrValue("-CmdArguments.Workset", "PAYROLL:WS1");
    lines = session.getCmdLines().size();
    cmd.execute();
    // A single UIA line for the item, with /DESCRIPTION followed by /WORKSET.
    assertEquals(Arrays.asList("UIA PAYROLL:HELLO.A-SRC;1  /DESCRIPTION=Greeting /WORKSET=PAYROLL:WS1"),
        session.getCmdLines().subList(lines, session.getCmdLines().size()));
  }
}
