/*
 * Tests FilterImpl, which holds an ordered collection of criteria and a list of orders. The second
 * test passes a filter to the Relatable.QueryChildren command to narrow and sort the item types of
 * a product. The setup inserts one product and two types straight into the session's database.
 * Every test in the class uses that data, and the session is unregistered after the last test.
 */
package solsario.adm.dimensions.objects.userattrs;

import static org.junit.jupiter.api.Assertions.*;
import static solsario.adm.dimensions.session.TestSession.*;

import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.objects.BaseDatabase;
import solsario.adm.dimensions.objects.Baseline;
import solsario.adm.dimensions.objects.Product;
import solsario.adm.dimensions.objects.Type;
import solsario.adm.dimensions.objects.collections.FilterCriterion;
import solsario.adm.dimensions.objects.collections.FilterOrder;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.session.TestSession;
import solsario.adm.dimensions.system.DimSystem;
import solsario.adm.framework.Cmd;

/** Criteria and orders of a filter, and a relation query narrowed and ordered by one */
public class FilterImplTest {
  /**
   * Inserts product PAYROLL with uid 50, and types SRC (uid 100) and DOC (uid 101) in it.
   */
  @BeforeAll
  static void open() throws Exception {
    TestSession.open("filterimpltest");
    String[] rows = {
      "INSERT INTO product_catalogue (obj_uid, product_id) VALUES (50, 'PAYROLL')",
      "INSERT INTO obj_types (type_uid, product_id, type_name, type_flag) VALUES (100, 'PAYROLL', 'SRC', 'I')",
      "INSERT INTO obj_types (type_uid, product_id, type_name, type_flag) VALUES (101, 'PAYROLL', 'DOC', 'I')",
    };
    for (int i = 0; i < rows.length; i++) sql(rows[i]);
  }

  @AfterAll
  static void close() { DimSystem.getSystem().unregisterSession(); }

  /**
   * Renders each criterion as name=value/flags followed by a space, in iteration order, so one
   * string shows both the order of the criteria and how each was added.
   */
  static String criteria(FilterImpl filter) {
    StringBuffer ret = new StringBuffer();
    for (Iterator it = filter.criteria().iterator(); it.hasNext();) {
      FilterCriterion crit = (FilterCriterion)it.next();
      ret.append(crit.getAttrName()).append('=').append(crit.getValue()).append('/').append(crit.getFlags()).append(' ');
    }
    return ret.toString();
  }

  @Test
  public void criteriaAndOrders() throws Exception {
    FilterImpl filter = new FilterImpl();
    // A Class value is stored by its class name, and a plain add gives flags 8.
    filter.add("-AdmAttrNames.parent_class", Baseline.class);
    // A criterion built with FILTER_IGNORE_CASE and added straight to criteria() renders with
    // flags 4.
    filter.criteria().add(new FilterCriterion("-AdmAttrNames.status", "OPEN", FilterImpl.FILTER_IGNORE_CASE));
    // addRel stores the class name as the attribute and the id as the value, with flags 512.
    filter.addRel(Product.class, "PAYROLL", 0);
    // The criteria collection accepts only FilterCriterion objects: adding a String returns false,
    // and the size stays at 3.
    assertFalse(filter.criteria().add("-AdmAttrNames.id"), "only criteria are taken");
    // An empty attribute name is rejected with IllegalArgumentException.
    assertThrows(IllegalArgumentException.class, () -> filter.add("", "X"));
    assertEquals("-AdmAttrNames.parent_class=solsario.adm.dimensions.objects.Baseline/8 -AdmAttrNames.status=OPEN/4 "
      + "solsario.adm.dimensions.objects.Product=PAYROLL/512 ", criteria(filter), "a class by its name, a relation flagged");

    // The clone compares equal, yet its criteria can change on their own, as the size check below
    // shows.
    FilterImpl copy = (FilterImpl)filter.clone();
    assertEquals(filter, copy);
    Iterator it = copy.criteria().iterator();
    it.next();
    it.next();
    // Removes the second criterion, the status one, through the copy's iterator, and leaves the
    // first and third in their order.
    it.remove();
    assertEquals("-AdmAttrNames.parent_class=solsario.adm.dimensions.objects.Baseline/8 "
      + "solsario.adm.dimensions.objects.Product=PAYROLL/512 ", criteria(copy), "the others stay together");
    assertEquals(3, filter.criteria().size(), "the copy's changes stay in the copy");

    // one order per attribute: a later one replaces it, at the end
    filter.addOrderBy("-AdmAttrNames.id", FilterImpl.FILTER_ASCENDING);
    // At this point the orders list holds id, then status.
    filter.addOrderBy("-AdmAttrNames.status", FilterImpl.FILTER_ASCENDING);
    // A second order on id, added through orders(), drops the ascending one and is appended at the
    // end, so the list becomes status, then id (descending).
    filter.orders().add(new FilterOrder("-AdmAttrNames.id", FilterImpl.FILTER_DESCENDING));
    List orders = (List)filter.orders();
    assertEquals(2, orders.size());
    assertEquals("-AdmAttrNames.status", ((FilterOrder)orders.get(0)).getAttrName());
    assertEquals(FilterImpl.FILTER_DESCENDING, ((FilterOrder)orders.get(1)).getFlags());
    // getOrderBy maps attribute name to flags and follows the order list.
    assertEquals(Integer.valueOf(FilterImpl.FILTER_DESCENDING), filter.getOrderBy().get("-AdmAttrNames.id"));
    // Removing an entry from the list also removes it from the map.
    orders.remove(0);
    assertNull(filter.getOrderBy().get("-AdmAttrNames.status"));
  }

  @Test
  public void aFilterNarrowsAndOrdersARelationQuery() throws Exception {
    // Runs the query under the session's current base database for child objects of class Type.
    AdmObject db = AdmCmd.getCurRootObj(BaseDatabase.class);
    AdmObject product = object(50, Product.class);
    // Sorting descending on id puts SRC (uid 100) ahead of DOC (uid 101), which is the reverse of
    // their uid order.
    FilterImpl filter = new FilterImpl(new FilterOrder("-AdmAttrNames.id", FilterImpl.FILTER_DESCENDING));
    // Passing the product object as a criterion value limits the result to the types of PAYROLL.
    filter.add("-AdmAttrNames.product_name", product);
    Cmd cmd = AdmCmd.getCmd("Relatable.QueryChildren", db, Type.class);
    cmd.setAttrValue("-CmdArguments.filter", filter);
    List types = (List)cmd.execute();
    assertEquals(2, types.size());
    assertEquals(100, ((AdmUid)types.get(0)).getUid(), "SRC before DOC");
    assertEquals(101, ((AdmUid)types.get(1)).getUid());

    // by uid, as the rules of a type find their type
    cmd = AdmCmd.getCmd("Relatable.QueryChildren", db, Type.class);
    // A criterion on object_uid with a Long value matches only type 101.
    cmd.setAttrValue("-CmdArguments.filter", new FilterImpl(new FilterCriterion("-AdmAttrNames.object_uid", Long.valueOf(101))));
    assertEquals(1, ((List)cmd.execute()).size());
  }
}
