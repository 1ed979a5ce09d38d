/*
 * Tests SuperQuery: an object class is set, and then select, where, relation, order and scope
 * clauses are added. The query is then run and read column by column, or saved and loaded back as
 * a RetrievedSQ. The setup inserts three products, and every test in the class shares them. The
 * work-set test adds item rows of its own under product PA.
 */
package solsario.adm.dimensions.server.query;

import static org.junit.jupiter.api.Assertions.*;
import static solsario.adm.dimensions.session.TestSession.*;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solsario.adm.dimensions.cmds.CmdUtils;
import solsario.adm.dimensions.objects.ChangeDocument;
import solsario.adm.dimensions.objects.Item;
import solsario.adm.dimensions.objects.Product;
import solsario.adm.dimensions.objects.Relationship;
import solsario.adm.dimensions.objects.WorkSet;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.objects.userattrs.FilterImpl;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.session.TestSession;
import solsario.adm.dimensions.system.DimSystem;

/** SuperQuery built, run, saved and loaded against the stand-in */
public class SuperQueryTest {
  @BeforeAll
  static void open() throws Exception {
    TestSession.open("superquerytest");
    // Triples of uid, product id and description.
    String[] products = {"11", "PA", "first", "12", "PB", "second", "13", "PC", "third"};
    for (int i = 0; i < products.length; i += 3) {
      // Inline SQL with :I<n> binds, filled from each triple.
      sql("INSERT INTO product_catalogue (obj_uid, product_id, description) VALUES (:I1, :I2, :I3)",
        Long.parseLong(products[i]), products[i + 1], products[i + 2]);
    }
  }

  @AfterAll
  static void close() { DimSystem.getSystem().unregisterSession(); }

  @Test
  public void queryRunsAndDescribesItsColumns() throws Exception {
    SuperQuery sq = new SuperQuery();
    sq.setObjectType(Product.class);
    sq.addSelect("-AdmAttrNames.object_uid");
    // Product objects can be queried, unlike the Relationship case at the end.
    assertTrue(sq.isSupported());
    // A list value with operator 8 keeps uids 11 and 13 only.
    sq.addWhere("-AdmAttrNames.object_uid", Arrays.asList(new Long[] {Long.valueOf(11), Long.valueOf(13)}), 8);
    List names = Arrays.asList(new String[] {"-AdmAttrNames.object_spec", "-AdmAttrNames.description"});
    // Selects two more attributes, with the attribute map that constructAttrMaps builds for them.
    sq.addSelect(names, CmdUtils.constructAttrMaps(Product.class, names)[0]);
    // Descending on spec puts PC before PA. Each row reads as uid, spec and description.
    sq.addOrder("-AdmAttrNames.object_spec", FilterImpl.FILTER_DESCENDING);
    sq.readStart();
    StringBuffer rows = new StringBuffer();
    while (sq.read()) rows.append(sq.getLong(1)).append(sq.getString(2)).append(sq.getString(3)).append(' ');
    sq.close();
    assertEquals("13PCthird 11PAfirst ", rows.toString());
    // One map entry per selected column, in select order. Each entry gives the column type a
    // reader must use.
    Vector map = sq.getAttrMapList();
    assertEquals(3, map.size());
    assertEquals("-AdmAttrNames.object_uid", ((AttributeMapEntry)map.get(0)).getAttrName());
    assertEquals(AttributeMapEntry.TYPE_UID_ADMUID, ((AttributeMapEntry)map.get(0)).getColumnType());
    assertNull(((AttributeMapEntry)map.get(0)).getObjType(), "the object's own uid names no class");
    assertEquals(AttributeMapEntry.TYPE_UID_ADMSPEC, ((AttributeMapEntry)map.get(1)).getColumnType());
    assertEquals("-AdmAttrNames.description", ((AttributeMapEntry)map.get(2)).getAttrName());
    assertEquals(AttributeMapEntry.TYPE_UID_STRING, ((AttributeMapEntry)map.get(2)).getColumnType());

    // a where on the spec; an attribute without a column comes back unserved
    sq = new SuperQuery();
    sq.setObjectType(Product.class);
    sq.addSelect("-AdmAttrNames.object_uid");
    sq.addWhere("-AdmAttrNames.object_spec", "PB");
    sq.addSelect("-AdmAttrNames.description");
    sq.addSelect("-AdmAttrNames.ide_tag");
    // readStartWithAttrs returns the requested attributes that no column serves (here ide_tag) and
    // still starts the read. Description keeps column 2.
    List unserved = sq.readStartWithAttrs(Arrays.asList(new String[] {"-AdmAttrNames.description", "-AdmAttrNames.ide_tag"}));
    assertEquals(Arrays.asList(new String[] {"-AdmAttrNames.ide_tag"}), unserved);
    assertTrue(sq.read());
    assertEquals(12, sq.getLong(1));
    assertEquals("second", sq.getString(2));
    assertFalse(sq.read());

    // objects of a class that the server cannot query
    sq = new SuperQuery();
    // Relationship queries are not supported, which the caller can check before running one.
    sq.setObjectType(Relationship.class);
    sq.addSelect("-AdmAttrNames.object_spec");
    assertFalse(sq.isSupported());
  }

  @Test
  public void workSetScopeKeepsTheItemsItHolds() throws Exception {
    // Items 33 and 34 are both in PA, but only item 33 has an export row for work set 21.
    sql("INSERT INTO obj_types (type_uid, product_id, type_name, type_flag) VALUES (30, 'PA', 'SRC', 'I')");
    sql("INSERT INTO item_spec_catalogue (obj_spec_uid, product_id, obj_id, variant, type_uid) VALUES (31, 'PA', 'A', 'X', 30)");
    sql("INSERT INTO item_spec_catalogue (obj_spec_uid, product_id, obj_id, variant, type_uid) VALUES (32, 'PA', 'B', 'X', 30)");
    sql("INSERT INTO item_catalogue (obj_uid, obj_spec_uid, revision, type_uid) VALUES (33, 31, '1', 30)");
    sql("INSERT INTO item_catalogue (obj_uid, obj_spec_uid, revision, type_uid) VALUES (34, 32, '1', 30)");
    sql("INSERT INTO item_exports (obj_uid, workset_uid, user_filename) VALUES (33, 21, 'a.c')");
    SuperQuery sq = new SuperQuery();
    sq.setObjectType(Item.class);
    // Limiting the query to work set 21 leaves only the item exported to it.
    sq.setScope(new AdmUid(21, WorkSet.class));
    sq.addSelect("-AdmAttrNames.object_spec");
    sq.readStart();
    assertTrue(sq.read());
    // Spec form product:id.variant-type;revision.
    assertEquals("PA:A.X-SRC;1", sq.getString(1));
    assertFalse(sq.read(), "the work set does not hold PA:B.X-SRC;1");
    sq.close();
  }

  @Test
  public void savedQueryLoadsBackWithItsClauses() throws Exception {
    SuperQuery sq = new SuperQuery();
    sq.setObjectType(ChangeDocument.class);
    sq.addSelect("-AdmAttrNames.status");
    sq.addWhere("-AdmAttrNames.status", "OPEN");
    sq.addRel(object(12, Product.class));
    sq.addOrder("-AdmAttrNames.create_date", FilterImpl.FILTER_DESCENDING);
    // A scope uid above the int range tests that it is saved and loaded as a long.
    sq.setScope(new AdmUid(5000000000L, WorkSet.class));
    // save returns true when the query is stored.
    assertTrue(sq.save("open requests", false, 0));

    // Finds the saved uid by name and class 8. The loaded query reports 8 as its object type as
    // well.
    DBIO uid = new DBIO("SELECT obj_uid FROM users_queries WHERE obj_id = :I1 AND obj_class = :I2");
    uid.bindInput("open requests");
    uid.bindInput(8);
    uid.readStart();
    assertTrue(uid.read());
    RetrievedSQ loaded = SuperQuery.load(uid.getInt(1));
    uid.close();

    assertEquals(8, loaded.getObjectType());
    assertEquals(5000000000L, loaded.getScopeUid());
    // Attributes come back as numbers: -8 for status and -401 for create_date.
    assertEquals(-8, ((RetrievedSQ.SelectClause)loaded.getSelects().get(0)).getAttrNo());
    RetrievedSQ.WhereClause where = (RetrievedSQ.WhereClause)loaded.getWheres().get(0);
    assertEquals(-8, where.getAttrNo());
    // A plain addWhere is saved with operator 8 and its single value as a one-element list.
    assertEquals(8, where.getLogicalOp());
    assertEquals(Arrays.asList(new String[] {"OPEN"}), where.getValues());
    RetrievedSQ.RelClause rel = (RetrievedSQ.RelClause)loaded.getRels().get(0);
    // The relation comes back as the product's class number and uid, both 12.
    assertEquals(12, rel.getObjType());
    assertEquals(12, rel.getUid());
    RetrievedSQ.OrderClause order = (RetrievedSQ.OrderClause)loaded.getOrders().get(0);
    assertEquals(-401, order.getAttrNo());
    assertEquals(FilterImpl.FILTER_DESCENDING, order.getFlags());

    // An unknown uid gives an empty result and not an exception.
    assertEquals(0, SuperQuery.load(4711).getSelects().size(), "no query saved under the uid");
  }
}
